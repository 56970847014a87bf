/*
 * Exception for an address check that came back with suggested corrections. The parent turns the
 * response status into a code and message. This class keeps the whole response so callers can
 * build HTML advice from it or log the suggested address fields.
 */
package com.solvitor.modules.smsModule.exceptions;

import com.solvitor.modules.smsModule.data.api.xml.AddressErrorDescription;
import com.solvitor.modules.smsModule.data.api.xml.RecommendedAddress;
import com.solvitor.modules.smsModule.data.api.xml.SiteResponseWithRecommendations;

public class ToroExceptionSMSWithAddressRecommendations extends ToroExceptionSMSBasic {

	private static final long serialVersionUID = -6732558473301927649L;

	private SiteResponseWithRecommendations recommendations = null;

	public ToroExceptionSMSWithAddressRecommendations(SiteResponseWithRecommendations srwr) {
		super(srwr.getResponseStatus());
		recommendations = srwr;
	}

	public SiteResponseWithRecommendations getRecommendations() {
		return recommendations;
	}

	/**
	 * Builds HTML: the inconsistency text with newlines turned into <br>, then the recommended
	 * address as a street line and a city line, for example "...<br>12 Oak St<br>Springfield, IL
	 * 62704".
	 */
	public String getAddressRecommendations() {
		AddressErrorDescription aed = recommendations.getAddressErrorDescription();
		String s = aed.getAddressInconsistencies();
		s = s.replaceAll("\n", "<br>");

		RecommendedAddress ra = aed.getRecommendedAddress();

		s += "<br><br>Try making the address look like this:";

		s += "<br>" + ra.getHouseNumber();
		s += " " + ra.getStreetName();
		s += " " + ra.getStreetSuffix();
		s += "<br>" + ra.getCity();
		s += ", " + ra.getStateCode();
		s += " " + ra.getZip();
		return s;
	}

	public void log() {
		AddressErrorDescription aed = recommendations.getAddressErrorDescription();
		LOGGER.info(aed.getAddressInconsistencies());

		RecommendedAddress ra = aed.getRecommendedAddress();
		LOGGER.info(ra.getAddressLine1());
		LOGGER.info(ra.getHouseNumber());
		LOGGER.info(ra.getStreetName());
		LOGGER.info(ra.getStreetSuffix());
		LOGGER.info(ra.getCity());
		LOGGER.info(ra.getStateCode());
		LOGGER.info(ra.getZip());
		LOGGER.info(ra.getPlusFour());
		LOGGER.info(ra.getCountry());
	}
}
