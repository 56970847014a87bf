/*
 * Looks up phone numbers through a REST service whose base URL and account id come from SMSModule.
 * Requests go over HTTP/1.1 through an OkHttp client that carries an authorization interceptor.
 * phoneNumberLookup POSTs a single number and returns the parsed reply. phoneNumberLookupRequest
 * GETs the outcome of an earlier lookup by its request id and writes the provider and a mobile
 * flag into the CellProviderLookup it was given. Both methods first call initialized(), which
 * builds the client and configures the mapper once. I/O and JSON errors are printed rather than
 * thrown, so callers get an unchanged object or null.
 */
package com.solvitor.modules.smsModule.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.api.interceptors.SMSInterceptorAuthorization;
import com.solvitor.modules.smsModule.data.api.CellProviderLookup;
import com.solvitor.modules.smsModule.data.api.phoneNumberLookup.NumberLookup;
import com.solvitor.modules.smsModule.data.api.phoneNumberLookup.NumberLookupRequest;
import com.solvitor.modules.smsModule.data.api.phoneNumberLookup.NumberLookupResponse;
import com.solvitor.modules.smsModule.data.api.phoneNumberLookup.Result;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BW_API_Rest_Numbers {

    private final static Logger LOGGER = LogManager.getLogger();

    /**
     * Read only through initialized(), so the client is built once and never rebuilt after this
     * turns true.
     */
    private boolean initialized_NEVER_CHECK_DIRECTLY = false;

    /**
     * These static finals are computed from SMSModule once, when the class loads, so later setting
     * changes do not alter the URLs.
     */
    private final static String BASE_URL = SMSModule.getBW_NumbersURL();
    private final static String ENDPOINT_ACCOUNTS = "accounts/" + SMSModule.getBW_AccountId()+"/";
    private final static String ENDPOINT_PHONE_NUMBER_LOOKUP = ENDPOINT_ACCOUNTS+"tnlookup";

    private OkHttpClient client = null;
    private ObjectMapper om = new ObjectMapper();

    public BW_API_Rest_Numbers() {
        initialized();
    }

    public boolean initialized() {
        if (!initialized_NEVER_CHECK_DIRECTLY) {
            client = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .addInterceptor(new SMSInterceptorAuthorization())
                    .build();

            // Response fields with no matching property are ignored, so extra fields from the
            // service do not make parsing fail.
            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            initialized_NEVER_CHECK_DIRECTLY = true;
        }
        return initialized_NEVER_CHECK_DIRECTLY;
    }

    public CellProviderLookup phoneNumberLookupRequest(CellProviderLookup cpl) throws ToroExceptionSMSBasic {
        if (initialized()) {
            String url = BASE_URL + ENDPOINT_PHONE_NUMBER_LOOKUP+"/"+cpl.getRequestId();
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                        Call call = client.newCall(request);
                        Response response = call.execute();
                        // The body is read and parsed whatever the HTTP status code is.
                        String json = response.body().string();
                        LOGGER.info(json);

                        NumberLookupRequest nlr = om.readValue(json,  new TypeReference<NumberLookupRequest>(){});
                        if(nlr != null){
                            String status = nlr.getStatus();
                            // Calls equals on the expected status, so a response with no status
                            // field does not match.
                            if(CellProviderLookup.STATUS_STRINGS[1].equals(status)){
                                List<Result> r = nlr.getResult();
                                if(r != null){
                                    // Only a reply with exactly one result updates cpl; zero or
                                    // several results leave it as it was.
                                    if(r.size() == 1){
                                        Result result = r.get(0);
                                        String lineProvider = result.getLineProvider();
                                        String lineType = result.getLineType();
                                        boolean mobile = false;
                                        if(lineType != null){
                                            // The match is exact and case-sensitive, and a missing
                                            // line type counts as not mobile.
                                            mobile = lineType.equals("Mobile");
                                        }
                                        cpl.update(1, lineProvider, mobile);
                                    }
                                }
                            }
                        }

            } catch (JsonProcessingException e) {
                e.printStackTrace();;
            } catch (IOException e) {
                e.printStackTrace();;
            }
        }
        // Returns the same object that was passed in, whether it was updated or not.
        return cpl;
    }

    public NumberLookupResponse phoneNumberLookup(Long phoneNumber) throws ToroExceptionSMSBasic {
        // Stays null when the client is not initialized or when any request or parse step throws.
        NumberLookupResponse nlr = null;
        if (initialized()) {
            String url = BASE_URL + ENDPOINT_PHONE_NUMBER_LOOKUP;

            NumberLookup nl = new NumberLookup();

            // numbers are sent with the +1 country prefix
            List<String> tns = new ArrayList<>();
            // The number is concatenated as digits, so 2155551234 is sent as "+12155551234".
            tns.add("+1"+phoneNumber);
            nl.setTns(tns);

            try {
                // The body is the NumberLookup serialized by the mapper, holding a single-entry
                // list of numbers.
                String bodyString = om.writeValueAsString(nl);

                LOGGER.info("URL -> "+url);
                LOGGER.info("BODY -> "+bodyString);

                RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                Call call = client.newCall(request);
                Response response = call.execute();
                String json = response.body().string();
                LOGGER.info(json);

                nlr = om.readValue(json,  new TypeReference<NumberLookupResponse>(){});

            } catch (JsonProcessingException e) {
                e.printStackTrace();;
            } catch (IOException e) {
                e.printStackTrace();;
            }

        }
        return nlr;
    }
}
