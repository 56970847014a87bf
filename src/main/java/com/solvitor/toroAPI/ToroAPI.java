/*
 * Client for a remote HTTP JSON service that lists master brands and items and reads or writes
 * issue reports and their notes. A request method sends only when connectedToInternet reports the
 * service reachable; that check re-probes at most once per ten minutes and caches the answer in
 * instance fields. GET calls build the URL from BASE_URL plus an endpoint path and either optional
 * query parameters or an id. The two writes serialize the object with the shared ObjectMapper and
 * go through sendPost. When offline, or when an IOException is thrown, a method returns an empty
 * map or list or null instead of throwing.
 */
package com.solvitor.toroAPI;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.toroAPI.data.IssueReportAPI;
import com.solvitor.toroAPI.data.IssueReportNoteAPI;
import com.solvitor.toroAPI.data.MasterBrandAPI;
import com.solvitor.toroAPI.data.MasterItemAPI;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ToroAPI {

    /**
     * Fetches items for brand 2 with no other filter and logs each one between two row counts.
     */
    public static void main(String... args) {
        SmokeUtils.getDatabaseGlobal();

        ToroAPI api = new ToroAPI();

        String searchField = "lookupName";
        String searchText = null;
        boolean exactMatch = false;
        boolean availableOnly = false;
        HashSet<Integer> masterIdsToLoad = null;
        Integer brandId = 2;

        LinkedHashMap<Integer, MasterItemAPI> items =
                api.masterItemGet(brandId, availableOnly, searchText, masterIdsToLoad);

        logResult("RECEIVED " + items.size() + " ROWS");

        for (MasterItemAPI item : items.values()) {
            logResult(item);
        }

        logResult("RECEIVED " + items.size() + " ROWS");
    }

    /**
     * Logs null as an error and any other value through its toString at info level.
     */
    private static void logResult(Object value) {
        if (value == null) {
            LOGGER.error("NO RESULT!");
        } else {
            LOGGER.info(value.toString());
        }
    }
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String BASE_URL = "http://api-server.example:8080/";

    private static final String ENDPOINT_MASTER_BRAND = "masterBrand/";
    private static final String ENDPOINT_MASTER_ITEM = "masterItem/";
    private static final String ENDPOINT_ISSUE_REPORTS = "issueReports/";
    private static final String ENDPOINT_ISSUE_REPORT_NOTES = "issueReportNotes/";
    /**
     * Shared by all requests; the constructor builds it with the authorization interceptor.
     */
    private OkHttpClient client = null;
    /**
     * Shared by every read and write, so the constructor's configuration applies to all parsing.
     */
    private ObjectMapper om = new ObjectMapper();
    /**
     * Starts ten hours in the past, so the first connectedToInternet call is already outside the
     * ten-minute window and probes at once.
     */
    private DateTime lastCheckedDateTime = new DateTime().minusHours(10);
    /**
     * Cached result of the last probe, false until the first probe runs.
     */
    private boolean apiAvailable = false;

    /**
     * Probes only when the last check is more than ten minutes old, then stamps the time;
     * otherwise it returns the cached flag. Example: a probe at minute 0 is reused by calls at
     * minute 5 and minute 10, and a call at minute 11 probes again.
     */
    private boolean connectedToInternet() {
        //check for connection every 10 minutes max
        DateTime nowMinus10Minutes = new DateTime().minusMinutes(10);
        if (this.lastCheckedDateTime.isBefore(nowMinus10Minutes)) {
            this.apiAvailable = ThreadCheckInternet.isApiAvailable(BASE_URL);
            this.lastCheckedDateTime = new DateTime();
        }
        return apiAvailable;
    }

    /**
     * Limits the client to HTTP/1.1 and registers the interceptor keyed by the store id, so every
     * call through client carries the Authorization header.
     */
    public ToroAPI() {

        client = new OkHttpClient.Builder()
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .addInterceptor(new ToroAPIInterceptorAuthorization(SmokeUtils.getStoreId(), "XXX"))
                .build();
        // Without this, any JSON field the data classes do not declare would make readValue throw,
        // and the calling method would return its empty result.
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Null search values and a false exactMatch add no query parameters, so only availableOnly can
     * filter the list.
     */
    public LinkedHashMap<Integer, MasterBrandAPI> masterBrandGetAll(boolean availableOnly) {
        return masterBrandGet(null, null, false, availableOnly);
    }

    public LinkedHashMap<Integer, MasterBrandAPI> masterBrandGet(
            String searchField, String searchText, boolean exactMatch, boolean availableOnly
    ) {
        // Keyed by each brand's id in response order; a repeated id keeps its first position but
        // takes the later object.
        LinkedHashMap<Integer, MasterBrandAPI> brands = new LinkedHashMap<>();
        if (this.connectedToInternet()) {
            String url = BASE_URL + ENDPOINT_MASTER_BRAND;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            // Each filter is sent only when set, and a false boolean is left out entirely rather
            // than sent as false.
            if (searchField != null) {
                httpBuilder.addQueryParameter("searchField", searchField);
            }
            if (searchText != null) {
                httpBuilder.addQueryParameter("searchText", searchText);
            }
            if (exactMatch) {
                httpBuilder.addQueryParameter("exactMatch", String.valueOf(exactMatch));
            }
            if (availableOnly) {
                httpBuilder.addQueryParameter("availableOnly", String.valueOf(availableOnly));
            }

            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                // The body is read whatever the status code, so a non-JSON error body makes
                // readValue throw into the catch below.
                String json = response.body().string();
                List<MasterBrandAPI> brandList = om.readValue(json, new TypeReference<List<MasterBrandAPI>>() {
                });
                for (MasterBrandAPI brand : brandList) {
                    brands.put(brand.getId(), brand);
                }
            } catch (IOException e) {
                // The error is only printed, so the caller gets the empty map and cannot tell a
                // failure from no matches.
                e.printStackTrace();
            }
        }
        return brands;
    }

    public LinkedHashMap<Integer, MasterItemAPI> masterItemGet(
            Integer brandId, boolean availableOnly, String searchText, HashSet<Integer> masterIdsToLoad) {
        LinkedHashMap<Integer, MasterItemAPI> items = new LinkedHashMap<>();
        if (this.connectedToInternet()) {
            String url = BASE_URL + ENDPOINT_MASTER_ITEM;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

            if (brandId != null) {
                httpBuilder.addQueryParameter("brandId", String.valueOf(brandId));
            }
            if (availableOnly) {
                httpBuilder.addQueryParameter("availableOnly", String.valueOf(availableOnly));
            }
            if (searchText != null) {
                httpBuilder.addQueryParameter("searchText", searchText);
            }
            // An empty set is treated like null. Otherwise the set is sent through toString, so
            // ids 3 and 7 become a single parameter such as "[3, 7]", in HashSet order.
            if (masterIdsToLoad != null && !masterIdsToLoad.isEmpty()) {
                httpBuilder.addQueryParameter("masterIdsToLoad", masterIdsToLoad.toString());
            }

            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                List<MasterItemAPI> itemList = om.readValue(json, new TypeReference<List<MasterItemAPI>>() {
                });
                for (MasterItemAPI item : itemList) {
                    items.put(item.getId(), item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public MasterBrandAPI masterBrandGetById(Integer id) {
        MasterBrandAPI objectFromAPI = null;
        if (this.connectedToInternet()) {
            // The id becomes the last path segment, e.g. id 5 requests masterBrand/5; the result
            // is null when offline or on failure.
            String url = BASE_URL + ENDPOINT_MASTER_BRAND + id;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                objectFromAPI = om.readValue(json, new TypeReference<MasterBrandAPI>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return objectFromAPI;
    }

    public IssueReportAPI issueReportGet(Integer id) {
        IssueReportAPI objectFromAPI = null;
        // A null id skips both the connectivity check and the request and returns null.
        if (id != null && this.connectedToInternet()) {
            String url = BASE_URL + ENDPOINT_ISSUE_REPORTS + id;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                objectFromAPI = om.readValue(json, new TypeReference<IssueReportAPI>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return objectFromAPI;
    }

    /**
     * Posts the serialized report to the issue-reports collection and returns the object parsed
     * from the reply.
     */
    public IssueReportAPI issueReportUpdateOrInsert(IssueReportAPI issueReport) {
        IssueReportAPI objectFromAPI = null;
        if (this.connectedToInternet()) {
            boolean success = false;
            try {
                String url = BASE_URL + ENDPOINT_ISSUE_REPORTS;
                String bodyString = om.writeValueAsString(issueReport);
                Response response = sendPost(url, bodyString);
                String json = response.body().string();

                // The reply is parsed only on a 2xx status; any other status logs the body and
                // returns null, as happens offline or on an exception.
                success = response.isSuccessful();
                if(success) {
                    objectFromAPI = om.readValue(json, new TypeReference<IssueReportAPI>() {
                    });
                } else {
                    LOGGER.error(json);
                }

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return objectFromAPI;
    }

    public IssueReportNoteAPI issueReportNoteGetLast(Integer issueReportId) {
        IssueReportNoteAPI objectFromAPI = null;
        if (issueReportId != null && this.connectedToInternet()) {
            // Requests a trailing last segment under the report, e.g. id 9 gives
            // issueReports/9/last, and returns one note or null.
            String url = BASE_URL + ENDPOINT_ISSUE_REPORTS + issueReportId + "/last";
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                objectFromAPI = om.readValue(json, new TypeReference<IssueReportNoteAPI>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return objectFromAPI;
    }

    public LinkedList<IssueReportNoteAPI> issueReportNoteGet(Integer issueReportId) {
        // Starts empty, so a null id, being offline or a failure all yield an empty list; on
        // success the parsed list replaces it.
        LinkedList<IssueReportNoteAPI> objectFromAPI = new LinkedList<>();
        if (issueReportId != null && this.connectedToInternet()) {
            String url = BASE_URL + ENDPOINT_ISSUE_REPORT_NOTES + issueReportId;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                objectFromAPI = om.readValue(json, new TypeReference<LinkedList<IssueReportNoteAPI>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return objectFromAPI;
    }

    /**
     * Same flow as issueReportUpdateOrInsert, but posted to the notes endpoint.
     */
    public IssueReportNoteAPI issueReportNoteUpdateOrInsert(IssueReportNoteAPI issueReport) {
        IssueReportNoteAPI objectFromAPI = null;
        if (this.connectedToInternet()) {
            boolean success = false;
            try {
                String url = BASE_URL + ENDPOINT_ISSUE_REPORT_NOTES;
                String bodyString = om.writeValueAsString(issueReport);
                Response response = sendPost(url, bodyString);
                String json = response.body().string();

                success = response.isSuccessful();
                if(success) {
                    objectFromAPI = om.readValue(json, new TypeReference<IssueReportNoteAPI>() {
                    });
                } else {
                    LOGGER.error(json);
                }

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return objectFromAPI;
    }

    /**
     * Sends bodyString as a JSON POST and returns the raw response; callers read the body and
     * check the status themselves, and network IOExceptions reach their catch blocks.
     */
    private Response sendPost(String url, String bodyString) throws IOException {
        RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Call call = client.newCall(request);
        return call.execute();
    }

}
