/*
 * Caches the carrier list from the database on first use and turns a phone number plus carrier
 * name into an email address for a text message. The suffix is chosen by message length: the long
 * one if subject plus message exceed 140 characters.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.LinkedHashMap;

public class PhoneServiceProviderFactory {

	private static LinkedHashMap<String, PhoneServiceProvider> serviceProviders = null;
	private static String[] serviceProviderNames = new String[0];

	public static final int EMAIL_FOR_SHORT_REPORT = 0;
	public static final int EMAIL_FOR_LONG_REPORT = 1;

	/**
	 * Runs the database query only while the cache is null; the names array follows the
	 * LinkedHashMap's insertion order.
	 */
	private static void load() {
		if (serviceProviders == null) {
			serviceProviders = SmokeUtils.getDB().getServiceProviders();
			serviceProviderNames = new String[serviceProviders.size()];
			int i = 0;
			for (String spn : serviceProviders.keySet()) {
				serviceProviderNames[i++] = spn;
			}
		}
	}

	public static String[] getServiceProviderNames() {
		load();
		return serviceProviderNames;

	}

	public static LinkedHashMap<String, PhoneServiceProvider> getServiceProviders() {
		load();
		return serviceProviders;

	}

	public static String getEmailForTextMessage(String subject, String message, long phoneNumber,
			String phoneServiceProvider) {
		String address = null;
		// Zero or negative numbers, unknown carriers or a missing suffix all give null.
		if (phoneNumber > 0) {
			String domain = getDomainAddressForTextMessage(subject, message, phoneServiceProvider);
			if (domain != null) {
				// The number's digits are concatenated directly before the stored suffix, so the
				// suffix must carry its own separator.
				address = phoneNumber + domain;
			}
		}
		return address;
	}

	public static String getDomainAddressForTextMessage(String subject, String message, String phoneServiceProvider) {
		String domainAddress = null;
		int longOrShort = useShortOrLongAddressForTextMessage(subject, message);
		// An unknown carrier name gives a null lookup and thus a null domain.
		PhoneServiceProvider serviceProviderDomain = getServiceProviders().get(phoneServiceProvider);
		if (serviceProviderDomain != null) {
			if (longOrShort == EMAIL_FOR_LONG_REPORT) {
				domainAddress = serviceProviderDomain.getMms();
			} else if (longOrShort == EMAIL_FOR_SHORT_REPORT) {
				domainAddress = serviceProviderDomain.getSms();
			}
		}
		return domainAddress;
	}

	public static int useShortOrLongAddressForTextMessage(String subject, String message) {
		int shortOrLong = EMAIL_FOR_SHORT_REPORT;
		int length = 0;
		if (message != null) {
			length += message.length();
		}
		if (subject != null) {
			length += subject.length();
		}
		// Null parts count as zero. Example: a 40-character subject plus a 101-character message
		// is 141, so the long suffix is used; exactly 140 stays short.
		if (length > 140) {
			shortOrLong = EMAIL_FOR_LONG_REPORT;
		}
		return shortOrLong;
	}

}
