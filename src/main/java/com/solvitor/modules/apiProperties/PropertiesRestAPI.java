package com.solvitor.modules.apiProperties;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Reads the global properties (settings shared by every store) from the properties service. The
 * service's address is the url_properties_api setting; it answers GET properties/{name} with one
 * APIProperty and GET properties?group={group} with the list of a group. A property that cannot
 * be read gives the default the caller passes.
 */
public class PropertiesRestAPI {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final String PROPERTY_URL_PROPERTIES_API = "url_properties_api";

	interface PropertiesService {
		@GET("properties/{name}")
		Call<APIProperty> propertyGet(@Path("name") String name);

		@GET("properties")
		Call<List<APIProperty>> propertiesGet(@Query("group") String group);
	}

	private static PropertiesService service = null;
	private static String serviceUrl = null;

	private PropertiesRestAPI() {
	}

	/**
	 * Null when the service address is not set.
	 */
	private static PropertiesService getService() {
		// Read on every call, so a changed setting takes effect without a restart.
		String url = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_PROPERTIES_API);
		if (url == null) {
			LOGGER.info("No " + PROPERTY_URL_PROPERTIES_API + " set; global properties use their defaults.");
			return null;
		}
		// Retrofit rejects a base URL not ending in "/", so one is added.
		if (!url.endsWith("/")) {
			url += "/";
		}
		// Rebuilt only when the address changes; comparing after the slash is added keeps "x" and
		// "x/" as one.
		if (service == null || !url.equals(serviceUrl)) {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(url)
					.addConverterFactory(JacksonConverterFactory.create())
					.build();
			service = retrofit.create(PropertiesService.class);
			serviceUrl = url;
		}
		return service;
	}

	public static String getGlobalProperty(String name, String defaultValue) {
		String value = defaultValue;
		try {
			PropertiesService ps = getService();
			if (ps != null) {
				Response<APIProperty> response = ps.propertyGet(name).execute();
				// A property present with no value counts as not found and the default is kept.
				if (response.isSuccessful() && response.body() != null && response.body().getValue() != null) {
					value = response.body().getValue();
				} else {
					LOGGER.info("GLOBAL PROPERTY " + name + " NOT FOUND [" + response.code() + "]");
				}
			}
		} catch (IOException | RuntimeException e) {
			LOGGER.error("GLOBAL PROPERTY " + name + " -> " + e.getMessage());
		}
		return value;
	}

	/**
	 * "true", "yes" and "1" are true, any other value false; a property that cannot be read gives
	 * the default.
	 */
	public static boolean getGlobalPropertyAsBoolean(String name, boolean defaultValue) {
		String value = getGlobalProperty(name, null);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		// Only the exact text "1" counts as numeric true; " TRUE " is true after trimming.
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
	}

	/**
	 * The properties of the group keyed by name; empty when they cannot be read.
	 */
	public static LinkedHashMap<String, APIProperty> getGlobalProperties(String group) {
		LinkedHashMap<String, APIProperty> properties = new LinkedHashMap<>();
		try {
			PropertiesService ps = getService();
			if (ps != null) {
				Response<List<APIProperty>> response = ps.propertiesGet(group).execute();
				if (response.isSuccessful() && response.body() != null) {
					for (APIProperty p : response.body()) {
						// A repeated name keeps its first position and takes the later value.
						properties.put(p.getName(), p);
					}
				} else {
					LOGGER.info("GLOBAL PROPERTIES " + group + " NOT FOUND [" + response.code() + "]");
				}
			}
		} catch (IOException | RuntimeException e) {
			LOGGER.error("GLOBAL PROPERTIES " + group + " -> " + e.getMessage());
		}
		return properties;
	}
}
