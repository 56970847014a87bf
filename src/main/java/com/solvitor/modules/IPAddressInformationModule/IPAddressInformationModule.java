package com.solvitor.modules.IPAddressInformationModule;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.store.Store;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Looks up where an IP address is through the IP address information service. The service's
 * address is the url_ip_address_information setting; the address to look up is added to it as
 * the last path segment (GET <url>/<ip>).
 */
public class IPAddressInformationModule {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final String PROPERTY_URL_IP_ADDRESS_INFORMATION = "url_ip_address_information";

	/**
	 * Reference types of a lookup.
	 */
	public static final int REFERENCE_TYPE_SYSTEM = 0;
	public static final int REFERENCE_TYPE_ONLINE_STORE_ORDER = 1;

	private static final String COUNTRY_CODE_STORE = "US";

	private static OkHttpClient client = null;

	private IPAddressInformationModule() {
	}

	/**
	 * Looks the address up for a record of the given reference type (1 = online store order) and id.
	 * Returns null when the service answers that it cannot place the address.
	 */
	public static IPAddressInformation check(String ipAddress, int referenceType, Integer referenceId) throws ExceptionSmokeBasic {
		LOGGER.info("IP ADDRESS LOOKUP -> " + ipAddress + " [type=" + referenceType + " id=" + referenceId + "]");
		// Reference type and id only go to the log; the lookup is the same for every caller.
		IPAddressInformation ipai = lookup(ipAddress);
		// A "fail" reply is not an error here: the caller gets null and the reason is logged.
		if (ipai != null && !ipai.isSuccess()) {
			LOGGER.info("IP ADDRESS NOT LOCATED -> " + ipAddress + " " + ipai.getMessage());
			ipai = null;
		}
		return ipai;
	}

	/**
	 * A lookup that belongs to no record, such as the address of a store being set up.
	 */
	public static IPAddressInformation systemLevelCheckOnly(String ipAddress) throws ExceptionSmokeBasic {
		IPAddressInformation ipai = lookup(ipAddress);
		// Unlike check, a reply that cannot place the address throws, with the service's message.
		if (ipai == null || !ipai.isSuccess()) {
			throw new ExceptionSmokeBasic("Could not locate IP Address " + ipAddress + (ipai == null ? "" : ": " + ipai.getMessage()));
		}
		return ipai;
	}

	/**
	 * 0 when the address is in the store's state, 0.25 elsewhere in the store's country, 1
	 * outside it.
	 */
	public static Double getRiskForCountry(IPAddressInformation ipai) {
		double risk = 1.0;
		// Without a lookup the risk stays 1. The state test compares the store state with region,
		// e.g. "TX" with "TX" gives 0.
		if (ipai != null && COUNTRY_CODE_STORE.equalsIgnoreCase(ipai.getCountryCode())) {
			risk = 0.25;
			Store store = SmokeUtils.getStore();
			if (store != null && store.getState() != null && store.getState().equalsIgnoreCase(ipai.getRegion())) {
				risk = 0.0;
			}
		}
		return risk;
	}

	private static IPAddressInformation lookup(String ipAddress) throws ExceptionSmokeBasic {
		if (ipAddress == null || ipAddress.trim().length() == 0) {
			throw new ExceptionSmokeBasic("No IP Address to look up.");
		}
		String base = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_IP_ADDRESS_INFORMATION);
		if (base == null) {
			throw new ExceptionSmokeBasic("No " + PROPERTY_URL_IP_ADDRESS_INFORMATION + " set; the IP Address cannot be looked up.");
		}
		HttpUrl baseUrl = HttpUrl.parse(base);
		if (baseUrl == null) {
			throw new ExceptionSmokeBasic(PROPERTY_URL_IP_ADDRESS_INFORMATION + " is not a web address: " + base);
		}
		// addPathSegment encodes the address as one segment and appends it whether or not the base
		// ends in a slash.
		HttpUrl url = baseUrl.newBuilder().addPathSegment(ipAddress.trim()).build();
		Request request = new Request.Builder().url(url).get().build();
		Call call = getClient().newCall(request);
		IPAddressInformation ipai = null;
		try (Response response = call.execute()) {
			// The body is read before the status check so a failed reply's text goes into the
			// exception.
			String json = response.body().string();
			LOGGER.info(url + " -> " + json);
			if (!response.isSuccessful()) {
				throw new ExceptionSmokeBasic("IP Address lookup failed [" + response.code() + "] " + json);
			}
			ObjectMapper om = new ObjectMapper();
			om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			ipai = om.readValue(json, IPAddressInformation.class);
			// Filled from the input so getLocation never starts with "null".
			if (ipai.getQuery() == null) {
				ipai.setQuery(ipAddress.trim());
			}
		} catch (IOException e) {
			// Network and parse failures alike become ExceptionSmokeBasic.
			throw new ExceptionSmokeBasic("IP Address lookup failed: " + e.getMessage());
		}
		return ipai;
	}

	private static OkHttpClient getClient() {
		if (client == null) {
			// Built once and shared; reads wait up to 30 seconds.
			client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
		}
		return client;
	}
}
