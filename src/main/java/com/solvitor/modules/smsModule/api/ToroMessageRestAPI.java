/*
 * Client for a message-store REST server whose base URL comes from SMSModule settings. It reads
 * stored SMS messages, counts them, sends partial changes, and posts outbound message JSON. Every
 * read goes through getMessagesJSON, which builds the GET URL and query parameters. getMessages,
 * getMessage and getMessageCount then parse that text into a map, a single object or an int.
 * initialized() builds the client and mapper, but it reports ready only once a base URL exists, so
 * it repeats that setup on every call until then. Failures are logged or printed, and callers
 * receive an empty map, null, 0, false, or their own input back.
 */
package com.solvitor.modules.smsModule.api;

import com.bandwidth.sdk.model.Message;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.api.interceptors.TOROSMSInterceptorAuthorization;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessageCount;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

public class ToroMessageRestAPI {

    private final static Logger LOGGER = LogManager.getLogger();

    public static void main(String[] args) {
        // The demo runs only when SystemAccess.isSMoKEManayunk() is true; it fetches one message
        // by a fixed id and logs it.
        if (SystemAccess.isSMoKEManayunk()) {
            ToroMessageRestAPI api = new ToroMessageRestAPI();

            LOGGER.info("***************");
            LOGGER.info("***************");
            LOGGER.info("***************");
            LOGGER.info("***************");
            LOGGER.info("***************");
            LOGGER.info("***************");

            ToroSmsMessage tsm = null;

            String messageId = null;

            messageId = "a5676050-3baa-413b-b2c0-8cb221fe7878";
            tsm = api.getMessage(messageId);
            tsm.log();

        } else {
            LOGGER.info("ONLY WORKS FOR SMoKE");
        }
    }


    /**
     * The count and the message list come from two separate requests, so the logged count can
     * differ from the number of messages listed.
     */
    private void test(Long phoneNo) {
        LOGGER.info("=======================");

        if (phoneNo != null) {
            LOGGER.info("GETTING ALL MESSAGES FOR " + phoneNo);
        } else {
            LOGGER.info("GETTING ALL MESSAGES FOR STORE");
        }

        LOGGER.info("RETRIEVING " + getMessageCount(phoneNo, true) + " MESSAGES");

        HashMap<String, ToroSmsMessage> messages = getMessages(phoneNo, true);
        for (ToroSmsMessage m : messages.values()) {
            LOGGER.info(m.getId());
            LOGGER.info("    " + m.getText());
        }
        LOGGER.info("=======================");
    }


    /**
     * Stays false until a base URL is configured, so each call before that rebuilds the client and
     * reconfigures the mapper.
     */
    private boolean initialized_NEVER_CHECK_DIRECTLY = false;

    private final static String ENDPOINT_MESSAGES = "store/messages";

    private final static String ENDPOINT_MESSAGES_OUTBOUND = ENDPOINT_MESSAGES+"/outbound";

    private OkHttpClient client = null;
    private ObjectMapper om = new ObjectMapper();

    public ToroMessageRestAPI() {
        initialized();
    }

    private String getBaseURL(){
        return SMSModule.getSMSMessageServerURL();
    }

    public boolean initialized() {
        if (!initialized_NEVER_CHECK_DIRECTLY) {
            client = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .addInterceptor(new TOROSMSInterceptorAuthorization())
                    .build();

            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // With JavaTimeModule registered and this setting off, java.time values are written as
            // ISO-8601 text rather than numeric timestamps.
            om.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            om.registerModule(new JavaTimeModule());

            // getBaseURL() is null until a setting names the server; until then nothing is sent.
            if (getBaseURL() != null) {
                initialized_NEVER_CHECK_DIRECTLY = true;
            }
        }
        return initialized_NEVER_CHECK_DIRECTLY;
    }

    /**
     * Returns the raw response text, or null when not initialized, when the status is not 2xx, or
     * after a non-host I/O error.
     */
    private String getMessagesJSON(String messageId, Long phoneNo, boolean unreadOnly, boolean unprocessedOnly, boolean count) throws ToroExceptionSMSBasic {
        String json = null;
        if (initialized()) {

            String url = getBaseURL() + ENDPOINT_MESSAGES;
            if (messageId != null) {
                // For example, id "abc" gives base + "store/messages/abc".
                url += "/" + messageId;
            }

            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            // Parameters are added only when set, e.g. phoneNo 2155551234 with unreadOnly gives
            // "?phoneNo=2155551234&unreadOnly=true".
            if (phoneNo != null) {
                httpBuilder.addQueryParameter("phoneNo", String.valueOf(phoneNo));
            }
            if (unreadOnly) {
                httpBuilder.addQueryParameter("unreadOnly", String.valueOf(unreadOnly));
            }
            if (unprocessedOnly) {
                httpBuilder.addQueryParameter("unprocessedOnly", String.valueOf(unprocessedOnly));
            }
            if (count) {
                httpBuilder.addQueryParameter("count", String.valueOf(count));
            }

            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    json = response.body().string();
                } else {
                    LOGGER.error("URL: " + httpBuilder);
                    LOGGER.error("CODE: " + response.code());
                    LOGGER.error("CODE: " + response.message());
                    LOGGER.error("UNSUCCESSFUL RESPONSE FROM TORO SMS API. URL -> " + httpBuilder);
                    // The unused body is closed here because it is never read on this branch.
                    response.close();
                }
            } catch (UnknownHostException e) {
                // Only an unknown host escapes as an exception (code 22, carrying the URL); the
                // callers in this class catch it and log it.
                throw new ToroExceptionSMSBasic(22, url);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return json;
    }

    public LinkedHashMap<String, ToroSmsMessage> getMessagesUnprocessed() {
        // No phone filter is applied, so this asks for unprocessed messages across the whole
        // store.
        return getMessages(null, false, true);
    }

    public LinkedHashMap<String, ToroSmsMessage> getMessages(Long phoneNo, boolean unreadOnly) {
        return getMessages(phoneNo, unreadOnly, false);
    }

    private LinkedHashMap<String, ToroSmsMessage> getMessages(Long phoneNo, boolean unreadOnly, boolean unprocessedOnly) {
        // The LinkedHashMap keeps server order; a repeated message id replaces the earlier value
        // but keeps its first position.
        LinkedHashMap<String, ToroSmsMessage> messages = new LinkedHashMap<>();

        String json = null;
        try {
            json = getMessagesJSON(null, phoneNo, unreadOnly, unprocessedOnly, false);

            if (json != null) {
                List<ToroSmsMessage> messagesList = om.readValue(json, new TypeReference<List<ToroSmsMessage>>() {
                });
                for (ToroSmsMessage m : messagesList) {
                    messages.put(m.getMessageId(), m);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ToroExceptionSMSBasic toroExceptionSMSBasic) {
            LOGGER.error(toroExceptionSMSBasic.getMessageWithOutHTML());
        }

        return messages;
    }

    public ToroSmsMessage getMessage(String messageId) {

        ToroSmsMessage message = null;
        // A null id returns null without sending any request.
        if (messageId != null) {
            try {
                String json = getMessagesJSON(messageId, null, false, false, false);

                if (json != null) {
                    message = om.readValue(json, new TypeReference<ToroSmsMessage>() {
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ToroExceptionSMSBasic toroExceptionSMSBasic) {
                LOGGER.error(toroExceptionSMSBasic.getMessageWithOutHTML());
            }
        }

        return message;
    }

    public int getMessageCount(Long phoneNo, boolean unreadOnly) {
        int count = 0;
        try {
            // count=true makes the server reply with a count object instead of a list; any failure
            // leaves the result at 0.
            String json = getMessagesJSON(null, phoneNo, unreadOnly, false, true);

            if (json != null) {
                ToroSmsMessageCount countObject = om.readValue(json, new TypeReference<ToroSmsMessageCount>() {
                });
                if (countObject != null) {
                    count = countObject.getCount();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ToroExceptionSMSBasic toroExceptionSMSBasic) {
            LOGGER.error(toroExceptionSMSBasic.getMessageWithOutHTML());
        }

        return count;
    }

    /*

        Sends only the changes of the sms object (like read, unread, processed etc)
        and returns the message as stored after the update.

     */
    public ToroSmsMessage applyChanges(ToroSmsMessage sms) {
        if (!initialized()) {
            // Without a base URL the input is returned untouched and nothing is sent.
            return sms;
        }
        String url = getBaseURL() + ENDPOINT_MESSAGES + "/" + sms.getMessageId();
        LOGGER.info("URL -> " + url);

        try {
            // Only the pending changes are serialized, and they are sent by PUT to
            // "store/messages/<messageId>".
            String bodyString = om.writeValueAsString(sms.getChanges());
            LOGGER.info("APPLY CHANGES -> " + bodyString);

            RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);

            Request request = new Request.Builder()
                    .url(url)
                    .put(body)
                    .build();

            Call call = client.newCall(request);
            Response response = call.execute();
            String json = response.body().string();
            LOGGER.info(json);

            // On a 2xx status the server's copy replaces sms; otherwise the caller's object is
            // returned as it was.
            if (response.isSuccessful()) {
                sms = om.readValue(json, new TypeReference<ToroSmsMessage>() {
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sms;
    }

    public boolean updateMessageText(Message m){
       // If serialization fails, jsonForMessage returns null and the overload below returns false
       // without sending.
       return updateMessageText(jsonForMessage(m));
    }

    public boolean updateMessageText(String messageResponseJSON) {
        boolean success = false;
        if (messageResponseJSON != null && initialized()) {
            try {
                String url = getBaseURL() + ENDPOINT_MESSAGES_OUTBOUND;
                RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, messageResponseJSON);
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                Call call = client.newCall(request);
                // try-with-resources closes the response on both branches.
                try (Response response = call.execute()) {

                    // Only exactly 200 counts as success, so other 2xx codes such as 201 or 204
                    // return false.
                    if (response.code() == 200) {
                        success = true;
                    } else {
                        LOGGER.error("RESPONSE CODE: "+response.code()+" -> "+response.networkResponse().toString());
                        LOGGER.error("Failed to update outbound message text to TORO SMS API");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public String jsonForMessage(Message m){
        try {
            // Uses the same mapper settings as the other requests, so dates in the Message are
            // written as ISO text; returns null if writing fails.
            return om.writeValueAsString(m);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
