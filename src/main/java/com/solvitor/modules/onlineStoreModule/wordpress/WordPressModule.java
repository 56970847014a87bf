/*
 * Calls a WordPress site's REST API under wp-json/wp/v2 to read, list and update pages and to list
 * and upload media files. Each request method first checks Internet access, builds its URL from
 * the site's address plus an endpoint path, and sends a blocking call through the one shared
 * OkHttp client. It maps the JSON reply with Jackson, ignoring fields the target class does not
 * declare. Errors are caught inside the methods, which then return null or an empty list instead
 * of throwing, and mediaAdd also writes a failure report. The site, client and front page id are
 * set once in the constructor and shared by every call.
 */
package com.solvitor.modules.onlineStoreModule.wordpress;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wordpress.data.WPMedia;
import com.solvitor.modules.onlineStoreModule.wordpress.dataOriginal.WP_Page;
import com.solvitor.modules.onlineStoreModule.wordpress.tools.InterceptorAuthorizationWordpress;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WordPressModule {

    private static final Logger LOGGER = LogManager.getLogger();
    private ECommSite eCommSite = null;

    private static final String ENDPOINT_WORDPRESS = "wp-json/wp/v2";
    private static final String ENDPOINT_WORDPRESS_PAGES = ENDPOINT_WORDPRESS + "/pages";
    private static final String ENDPOINT_WORDPRESS_MEDIA = ENDPOINT_WORDPRESS + "/media";
    private static final String ENDPOINT_WORDPRESS_SETTINGS = ENDPOINT_WORDPRESS + "/settings";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    // OK HTTP Client
    private OkHttpClient client = null;
    /**
     * Response header in which WordPress reports how many result pages a collection has;
     * pagesListAll reads it to know when to stop.
     */
    public static final String HEADER_X_WP_TotalPages = "X-WP-TotalPages";

    // Id of the site's front page
    private Long frontPageId = null;

    /**
     * Manual entry point: uploads one local image to the site with id 1, using the same text for
     * title, alt text, caption and description, and logs the id the server assigns.
     */
    public static void main(String[] args) {

        WordPressModule wp = new WordPressModule(ECommSiteFactory.getECommSiteById(1));
        String filename = "C:\\Users\\user\\Desktop\\delete me\\sample.jpg";
        WPMedia m = wp.mediaAdd(new File(filename), "THIS IS MY TEXT");
        LOGGER.info(m.getId());
    }

    /**
     * The front page id is fixed at 2 here. The client gets a 60 second read timeout and an
     * interceptor made from the site, so every request built in this class passes through that
     * interceptor before it is sent.
     */
    public WordPressModule(ECommSite eCommSite) {

        this.frontPageId = 2L;
        this.eCommSite = eCommSite;
        client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new InterceptorAuthorizationWordpress(eCommSite))
                .build();
    }

    // Returns whether we connected to the Internet or not.
    private boolean connectedToInternet() {
        return SmokeUtils.isConnectedToInternet();
    }

    /**
     * Round trip on the front page: fetch it by frontPageId, replace its HTML title with
     * "Welcome!", and PUT the whole object back through pageUpdate.
     */
    private void updateFrontPage() {
        WP_Page page = pageGet(frontPageId);
        page.setTitleHTML("Welcome!");
        pageUpdate(page);
        LOGGER.info(page);
    }

    // Gets a page data with the specific page id
    private WP_Page pageGet(Long pageId) {

        // Stays null when offline or when the request or JSON mapping throws an IOException, so
        // callers must handle a null page.
        WP_Page page = null;
        if (connectedToInternet()) {
            // Item URL is the pages endpoint followed by "/" and the id, e.g. ".../pages/2" for
            // the front page.
            String url = eCommSite.getWebsiteAddress(true) + ENDPOINT_WORDPRESS_PAGES + "/" + pageId;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                ObjectMapper om = new ObjectMapper();
                // Unknown properties are ignored so that fields WordPress returns but WP_Page does
                // not declare don't abort the mapping; the same setting is used for every reply in
                // this class.
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                page = om.readValue(json, new TypeReference<WP_Page>() { });
                LOGGER.info(json);
                LOGGER.info(page);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return page;
    }

    // Displays all pages information
    private void pagesListAll() {

        // Logs the raw JSON and each mapped page of every result page of the pages collection;
        // nothing is returned.
        if (connectedToInternet()) {
            Integer pageNumber = 1;
            // Starts at 1 so the first request always runs; the real count from the
            // X-WP-TotalPages header replaces it after each response. With a header of 3 the loop
            // requests the plain URL (WordPress serves page 1 without a parameter), then page=2,
            // then page=3.
            int totalPages = 1;
            String url = eCommSite.getWebsiteAddress(true) + ENDPOINT_WORDPRESS_PAGES;
            while (pageNumber <= totalPages) {

                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                if (pageNumber > 1) {
                    httpBuilder.addQueryParameter("page", String.valueOf(pageNumber));
                }

                Request request = new Request.Builder()
                        .url(httpBuilder.build())
                        .build();
                Call call = client.newCall(request);
                try {
                    Response response = call.execute();
                    String totalPagesString = response.headers().get(HEADER_X_WP_TotalPages);
                    totalPages = Integer.parseInt(totalPagesString);
                    String json = response.body().string();
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    List<WP_Page> pages = om.readValue(json, new TypeReference<List<WP_Page>>() { });
                    LOGGER.info(json);
                    for (WP_Page p : pages) {
                        LOGGER.info(p);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Incremented outside the try so a failed request still advances and the loop
                // ends.
                pageNumber++;
            }
        }
    }

    /**
     * PUTs the serialized page to its item URL and returns the id from the server's reply, or null
     * when offline or when the call or mapping throws an IOException.
     */
    private Long pageUpdate(WP_Page page) {

        Long id = null;

        if (connectedToInternet()) {

            String url = eCommSite.getWebsiteAddress(true) + ENDPOINT_WORDPRESS_PAGES + "/" + page.getId();

            LOGGER.info("UPDATE PRODUCT URL: " + url);

            try {

                ObjectMapper om = new ObjectMapper();

                // Object -> JSON String
                String bodyString = om.writeValueAsString(page);

                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                // context=edit asks WordPress to answer with the page's edit-context fields.
                httpBuilder.addQueryParameter("context", "edit");

                RequestBody body = RequestBody.create(JSON, bodyString);
                Request request = new Request.Builder()
                        .url(httpBuilder.build())
                        .put(body)
                        .build();

                Call call = client.newCall(request);
                Response response = call.execute();

                // Get the JSON answer from the server and then...
                String json = response.body().string();
                // JSON -> Object
                ObjectMapper om2 = new ObjectMapper();
                om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                WP_Page updatedObject = om2.readValue(json, new TypeReference<WP_Page>() { });
                // The returned id comes from the server's reply, not from the page passed in.
                id = updatedObject.getId();

            } catch (IOException e) {
                LOGGER.info("Endpoint Url: " + url);
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Fetches the media collection in one request with no page parameter, so only the first result
     * page the server returns is read. Returns an empty list when offline or on IOException.
     */
    public List<WPMedia> mediaGetAll() {

        List<WPMedia> medias = new ArrayList<>();

        if (connectedToInternet()) {

            String url = eCommSite.getWebsiteAddress(true) + ENDPOINT_WORDPRESS_MEDIA;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                ObjectMapper om = new ObjectMapper();
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                medias = om.readValue(json, new TypeReference<List<WPMedia>>() { });
                LOGGER.info(json);
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (WPMedia m : medias) {
                LOGGER.info(m.getId());
                LOGGER.info(m.getSourceUrl());
            }
        }

        return medias;
    }

    /**
     * Uploads a file as a new media item and returns the item the server creates, or null when
     * offline or on any failure. The file bytes form the raw request body and all metadata travels
     * in query parameters, with the one title string reused for alt text, title, caption and
     * description. Each failure path writes a report through Utils.writeStringAndOpenFile.
     */
    public WPMedia mediaAdd(File file, String title) {

        WPMedia newMediaObject = null;

        if (connectedToInternet()) {

            try {

                String url = eCommSite.getWebsiteAddress(true) + ENDPOINT_WORDPRESS_MEDIA;
                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                httpBuilder.addQueryParameter("alt_text", title);
                httpBuilder.addQueryParameter("title", title);
                httpBuilder.addQueryParameter("comment_status", "closed");
                httpBuilder.addQueryParameter("caption", title);
                httpBuilder.addQueryParameter("description", title);

                String ext = Utils.getFileExtension(file);
                byte[] bytes = Utils.getBytesForFile(file);

                // The body's media type is "image/" followed by whatever Utils.getFileExtension
                // returns, and the Content-Disposition header gives the server the file's name.
                Request request = new Request.Builder()
                        .addHeader("Content-Disposition", "form-data; filename=\"" + file.getName() + "\"")
                        .url(httpBuilder.build())
                        .post(RequestBody.create(MediaType.parse("image/" + ext), bytes))
                        .build();

                Call call = client.newCall(request);
                try {

                    // Get the JSON answer from the server and then...
                    Response response = call.execute();
                    String json = response.body().string();
                    LOGGER.info(json);

                    // For a non-2xx reply the report adds the HTTP status message when there is
                    // one, then the site's "message" field from the JSON or, if that is absent,
                    // the raw JSON.
                    if (!response.isSuccessful()) {

                        LinkedList<String> linesToPrint = new LinkedList<>();
                        linesToPrint.add("Failed to upload image.");
                        linesToPrint.add("");
                        linesToPrint.add("Image size might too large.");
                        linesToPrint.add("");
                        linesToPrint.add("Item: " + title);
                        linesToPrint.add("File: " + file.getAbsolutePath());

                        if (response.message() != null && response.message().length() > 0) {
                            linesToPrint.add("");
                            linesToPrint.add("Response Message:" + response.message());
                        }

                        String error = getError(json);
                        if (error != null) {
                            linesToPrint.add("");
                            linesToPrint.add("Site Error: " + error);
                        } else {
                            linesToPrint.add("");
                            linesToPrint.add("JSON FOR DEV:" + json);
                        }

                        Utils.writeStringAndOpenFile("Image Upload Failed", linesToPrint);

                    } else {

                        // JSON -> Object
                        ObjectMapper om2 = new ObjectMapper();
                        om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        newMediaObject = om2.readValue(json, new TypeReference<WPMedia>() { });
                    }

                } catch (IOException e) {

                    // Reached when the call itself or the JSON mapping throws; the report carries
                    // the exception's message.
                    LinkedList<String> linesToPrint = new LinkedList<>();
                    linesToPrint.add("Failed to upload image.");
                    linesToPrint.add("");
                    linesToPrint.add("Image size might too large.");
                    linesToPrint.add("");
                    linesToPrint.add("Item: " + title);
                    linesToPrint.add("File: " + file.getAbsolutePath());
                    linesToPrint.add("");
                    linesToPrint.add("Reason: " + e.getMessage());
                    Utils.writeStringAndOpenFile("Image Upload Failed", linesToPrint);
                }

                if (newMediaObject != null) {
                    LOGGER.info("Media Object Id: " + newMediaObject.getId());
                    LOGGER.info("Media Object Source URL: " + newMediaObject.getSourceUrl());
                } else {
                    LOGGER.error("UPLOAD FAILED.");
                }

            } catch (Exception e) {

                // Catches any exception from the outer try that the inner IOException handler does
                // not, and writes the same kind of report with the exception's message.
                LinkedList<String> linesToPrint = new LinkedList<>();
                linesToPrint.add("Failed to upload image.");
                linesToPrint.add("");
                linesToPrint.add("Image size might too large.");
                linesToPrint.add("");
                linesToPrint.add("Item: " + title);
                linesToPrint.add("File: " + file.getAbsolutePath());
                linesToPrint.add("");
                linesToPrint.add("Reason: " + e.getMessage());
                Utils.writeStringAndOpenFile("Image Upload Failed", linesToPrint);
            }
        }

        return newMediaObject;
    }

    /**
     * Extracts the "message" field of a WordPress error reply; returns null for null input or when
     * that field is missing. Only used for failed uploads in mediaAdd.
     */
    private String getError(String jsonString) {

        String error = null;

        if (null != jsonString) {
            JsonObject obj = Utils.getJsonObject(jsonString);

            // The code field is not read.
            JsonElement message = obj.get("message");
            if (message != null) {
                error = message.getAsString();
            }
        }

        return error;
    }
}
