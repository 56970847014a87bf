/*
 * Calls the barcode lookup service for a barcode and maps its JSON answer onto this class so the
 * product list can be read. The static getProducts builds the request URL from the settings, makes
 * a blocking GET call and parses the body with Jackson. It returns the product list, or an empty
 * list on any missing setting, blank barcode, error status or failed request.
 */
package com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reply of the barcode lookup service: the products found for a barcode. The service's products
 * address is the url_barcode_lookup setting; the barcode goes as the query parameter barcode and
 * the barcode_lookup_api_key setting, when set, as key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BarcodeLookupResponse {

    private static final Logger LOGGER = LogManager.getLogger();

    public static final String PROPERTY_URL_BARCODE_LOOKUP = "url_barcode_lookup";
    public static final String PROPERTY_BARCODE_LOOKUP_API_KEY = "barcode_lookup_api_key";

    /**
     * The same JSON name is set on the field, the getter and the setter, so Jackson maps
     * "products" to this list.
     */
    @JsonProperty("products")
    private List<Product> products;

    @JsonProperty("products")
    public List<Product> getProducts() {
        return products;
    }

    @JsonProperty("products")
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * The products found for the barcode; empty when none are found, the service is not set or
     * cannot be reached.
     */
    public static List<Product> getProducts(String barcode) {
        List<Product> products = new ArrayList<>();
        String base = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_BARCODE_LOOKUP);
        // An unparsable address is treated the same as a missing one.
        HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
        if (baseUrl == null) {
            LOGGER.info("No " + PROPERTY_URL_BARCODE_LOOKUP + " set; cannot look up barcode " + barcode);
        } else if (barcode != null && barcode.trim().length() > 0) {
            // The barcode is trimmed and sent as a query parameter, e.g. " 012345 " becomes
            // ?barcode=012345, and key=... is added after it when set.
            HttpUrl.Builder url = baseUrl.newBuilder().addQueryParameter("barcode", barcode.trim());
            String key = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_BARCODE_LOOKUP_API_KEY);
            if (key != null) {
                url.addQueryParameter("key", key);
            }
            Request request = new Request.Builder().url(url.build()).get().build();
            // A new client is created for every lookup.
            Call call = new OkHttpClient().newCall(request);
            try (Response response = call.execute()) {
                // The body is read in full before the status is checked, so an error reply can be
                // logged with its text.
                String json = response.body().string();
                if (response.isSuccessful()) {
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // A reply that is not valid JSON throws an exception from Jackson that is a
                    // kind of IOException, so it is logged below and the empty list is returned.
                    BarcodeLookupResponse blr = om.readValue(json, BarcodeLookupResponse.class);
                    // A reply with no products field keeps the empty list instead of returning
                    // null.
                    if (blr.getProducts() != null) {
                        products = blr.getProducts();
                    }
                } else {
                    LOGGER.info("BARCODE LOOKUP " + barcode + " [" + response.code() + "] " + json);
                }
            } catch (IOException e) {
                LOGGER.error("BARCODE LOOKUP " + barcode + " FAILED -> " + e.getMessage());
            }
        }
        return products;
    }
}
