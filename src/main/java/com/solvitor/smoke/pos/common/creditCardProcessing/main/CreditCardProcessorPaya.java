/*
 * Adapts a card gateway's REST API to the processor interface the point of sale uses. It covers
 * terminal sales, charges against stored customer accounts, tip adjustments, voids, customer and
 * payment-method lookups, recurring schedules and batch reports. The constructor builds one OkHttp
 * client and Retrofit service from the account settings, and the network methods use that service
 * without a null check. Each call runs synchronously on the caller's thread and goes through a
 * processResponse helper, which returns the body or throws with a message from parseError; gateway
 * JSON objects are then mapped into the CCP data types. In process, a sale takes either a terminal
 * dialog or a hosted payment form, and both paths end in an EMVPaymentRequestStatusResponse from
 * which the stored payment is created.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.Errors;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.PayaRestAPIError;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.RestAPIError;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaCreditCardDeviceSelector;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaEMV;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaEMVv2;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaFormHosted;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaPaymentMethodAdd;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.PayaPaymentParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.TaskPayaProcessEMV;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaInterceptorQueryParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaRestService;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.accountVault.AccountVaultResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.accountVault.Accountvault;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.BatchesResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.ResponseBatchTransactions;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.TransactionBatch;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.contact.RequestResponseContact;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation.LocationInformationResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation.Locationinfo;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.reoccurring.Recurring;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.reoccurring.RecurringResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRouterRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRouterResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionAdjustRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionAdjustment;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionForResponse;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.store.FailedTip;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDigitalSignature;

import java.awt.Component;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.annotation.Annotation;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Credentials, the HTTP client and the service are set only in the constructor. To pick up changed
 * account settings, a new instance must be built.
 */
public class CreditCardProcessorPaya implements CreditCardProcessorInterface {
    /**
     * Base URL handed to Retrofit, which rejects a base URL that does not end in a slash. It stays
     * null when the account lacks its vital fields.
     */
    private String CONNECTION_URL = null;
    /**
     * The user id and API key are given to the query-parameter interceptor when the client is
     * built. Changing these fields afterwards does not change what requests send.
     */
    private String USER_ID = null;
    private String USER_API_KEY = null;
    private String USER_HASH_KEY = null;
    /**
     * The location id goes into transaction, terminal and contact requests. The product
     * transaction id goes into transaction and terminal requests.
     */
    private String LOCATION_ID = null;
    private String PRODUCT_TRANSACTION_ID = null;

    /**
     * One logging interceptor shared by the client; the constructor sets its level before the
     * client is built.
     */
    private HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

    /**
     * Stays null unless the account has vitals. The network methods must only be called when
     * isConnected returns true, or they fail on this null reference.
     */
    private PayaRestService payaRestService = null;
    /**
     * Kept after construction so parseError can ask the same instance for a Jackson converter when
     * decoding error bodies.
     */
    private Retrofit retrofit = null;

    /**
     * Set to true only after the service is created; isConnected returns it.
     */
    private boolean connected = false;

    /**
     * Wrapper around the account. getCreditCardAccountId, the lookup methods and the batch
     * builders all read its id, so an instance built with a null account cannot use them.
     */
    private PayaCreditCardAccount pcca = null;
    private OkHttpClient client = null;

    /**
     * With a null account, or an account missing its vitals, the instance stays unconnected and
     * service is never created. A null account also leaves pcca null.
     */
    public CreditCardProcessorPaya(CreditCardAccount creditCardAccount) {
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        LOGGER.debug(toString());

        if (creditCardAccount != null) {
            pcca = new PayaCreditCardAccount(creditCardAccount);
            LOGGER.debug("Credit Card Account Parameters Retrieved...");
            LOGGER.debug("Account: " + pcca.getTypeString());
            // hasVitals decides whether anything below runs. Without it, no credential field is
            // copied and no client is built.
            if (pcca.hasVitals()) {
                CONNECTION_URL = pcca.getConnectionUrl();
                LOGGER.debug(CONNECTION_URL);

                USER_ID = pcca.getUserId();
                USER_API_KEY = pcca.getUserApiKey();
                LOCATION_ID = pcca.getLocationId();
                PRODUCT_TRANSACTION_ID = pcca.getProductTransactionId();
                USER_HASH_KEY = pcca.getUserHashKey();

                LOGGER.info("PAYA - CALL & READ TIMEOUT = 300 SECONDS");
                LOGGER.info("PAYA - CONNECTION TIMEOUT = 20 SECONDS");
                LOGGER.debug("PAYA - CONNECTION_URL = " + CONNECTION_URL);

                pcca.print();

                // The query-param interceptor is added first so the user id, API key and developer
                // id are on every request before the logging interceptor sees it; the NONE logging
                // level means request URLs and bodies are not written to the log.
                if (client == null) {
                    // Read and whole-call timeouts of 300 seconds leave room for a terminal to
                    // wait on the cardholder, while a connection attempt gives up after 20
                    // seconds. A read timeout surfaces as SocketTimeoutException, which
                    // doTransactionEMV turns into a try-again message.
                    client = new OkHttpClient.Builder()
                            .addInterceptor(new PayaInterceptorQueryParams(USER_ID, USER_API_KEY, pcca.getDeveloperId()))
                            .addInterceptor(logging)
                            .readTimeout(300, TimeUnit.SECONDS)
                            .callTimeout(300, TimeUnit.SECONDS)
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .build();
                }

                // Because unknown properties are ignored, fields in the gateway JSON with no
                // matching property in the response classes do not make deserialisation throw.
                ObjectMapper objectMapper = new ObjectMapper();
                // Set our properties as desired
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                // The service, the authenticated client and the converter are tied together here.
                // parseError later takes its error converter from this same Retrofit instance, so
                // error bodies are decoded with this mapper.
                retrofit = new Retrofit.Builder()
                        .baseUrl(CONNECTION_URL)
                        .client(client)
                        .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                        .build();

                payaRestService = retrofit.create(PayaRestService.class);
                connected = true;
            } else {
                LOGGER.debug("Credit Card Account Parameters Found but Missing Vitals...");
                pcca.print();
            }
        } else {
            LOGGER.debug("Credit Card Account Parameters Not Found...");
        }
    }

    @Override
    public CCPTransaction doTransactionCustomerAccount(String contactId, String accountVaultId, double amount, String description) throws ExceptionSmokeBasic {
        CCPTransaction ccpTransaction = null;
        if (amount > 0) {
            PayaTransactionRequest ctr = new PayaTransactionRequest(LOCATION_ID,
                    PRODUCT_TRANSACTION_ID,
                    contactId,
                    accountVaultId,
                    amount,
                    description);

            try {
                // An HTTP error status becomes an ExceptionSmokeBasic inside
                // processResponsePaymentStatus and is rethrown unchanged. Network I/O failures are
                // rewrapped with their message only.
                Call<PayaTransactionResponse> call = payaRestService.doTransactionCustomerKey(ctr);
                PayaTransactionResponse tr = processResponsePaymentStatus(call.execute());
                ccpTransaction = tr.getCCPTransaction(this.getCreditCardAccountId());
            } catch (ExceptionSmokeBasic e) {
                throw e;
            } catch (IOException e) {
                throw new ExceptionSmokeBasic(e.getMessage());
            }
        }
        return ccpTransaction;
    }

    @Override
    public CCPTransaction doTransaction(CCPInput cci, double amount, Integer accountId) throws ExceptionSmokeBasic {
        CCPTransaction ccpTransaction = null;

        PayaTransactionRequest tr = new PayaTransactionRequest(LOCATION_ID,
                PRODUCT_TRANSACTION_ID,
                cci,
                amount,
                accountId);

        try {
            Call<PayaTransactionResponse> call = payaRestService.doTransaction(tr);
            PayaTransactionResponse response = processResponsePaymentStatus(call.execute());
            ccpTransaction = response.getCCPTransaction(this.getCreditCardAccountId());

            // The log line carries only the last four digits, the formatted amount and the
            // returned key.
            LOGGER.info("USA ePay - Receiving Transaction Result - " + cci.getLastFour() + " - " + Constants.CURRENCY.format(amount) + " -> " + ccpTransaction.getKey());
        } catch (ExceptionSmokeBasic e) {
            throw e;
        } catch (IOException e) {
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        return ccpTransaction;
    }

    /**
     * On a 2xx status, returns the decoded body, which is null when the body is empty. On any
     * other status, throws with the text parseError built from the error body, passing false as
     * the second exception argument.
     */
    private PayaTransactionResponse processResponsePaymentStatus(Response<PayaTransactionResponse> response) throws ExceptionSmokeBasic, IOException {
        PayaTransactionResponse ptr = null;
        if (response.isSuccessful()) {
            ptr = response.body();
        } else {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            throw new ExceptionSmokeBasic(error.toString(), false);
        }

        return ptr;
    }

    @Override
    public CCPPaymentStatus doTransactionEMV(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic {
        pcca.print();

        CCPPaymentStatus ccpPaymentStatus = null;

        PayaTransactionRouterRequest request = new PayaTransactionRouterRequest(LOCATION_ID, PRODUCT_TRANSACTION_ID, paymentRequest);
        Call<PayaTransactionRouterResponse> psrCall = payaRestService.paymentStart(request);
        // The URL is logged before execution; request() builds the HTTP request without sending
        // it.
        LOGGER.info(psrCall.request().url());
        try {
            PayaTransactionRouterResponse ptr = processResponsePayaTransactionRouter(psrCall);

            ccpPaymentStatus = parseIntoPaymentStatus(ptr);
        } catch (ExceptionSmokeBasic e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            // SocketTimeoutException is a subclass of InterruptedIOException, so it must be tested
            // first. Swapping the two tests would report read timeouts as cancellations.
            if (e instanceof SocketTimeoutException){
                e.printStackTrace();
                throw new ExceptionSmokeBasic("A Paya timeout has occurred. Please try again");
            } else if (e instanceof InterruptedIOException) {
                // Any other interrupted I/O gets code 846245 and a message saying the terminal may
                // still be processing and must be cancelled there.
                throw new ExceptionSmokeBasic(Integer.valueOf(846245), "Canceled in " + SMoKEMetaData.getSystemName() + "!<br>May still be processing on terminal. Cancel on terminal.");
            }

            e.printStackTrace();
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        return ccpPaymentStatus;
    }

    /**
     * Delegates to the router response, passing this account's id so the resulting status is
     * tagged with it.
     */
    private CCPPaymentStatus parseIntoPaymentStatus(PayaTransactionRouterResponse psr) {
        CCPPaymentStatus ps = null;

        ps = psr.getPaymentStatus(pcca.getId());

        return ps;
    }

    /**
     * Executes the call, then checks the error body before the success check. In Retrofit the
     * error body is non-null only for unsuccessful responses, so every failure throws here with
     * the numeric code from parseError. The overload below cannot carry that code.
     */
    private PayaTransactionRouterResponse processResponsePayaTransactionRouter(Call<PayaTransactionRouterResponse> psrCall) throws ExceptionSmokeBasic, IOException {
        PayaTransactionRouterResponse ptr = null;
        Response<PayaTransactionRouterResponse> response = psrCall.execute();
        if (response.errorBody() != null) {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            // The code chosen by getErrorCode travels inside the exception. For example, a
            // cardholder-cancel message arrives as 846243 rather than as the HTTP status.
            throw new ExceptionSmokeBasic(Integer.valueOf(error.getErrorcode()), error.toString(), false);
        }
        LOGGER.info(response);
        ptr = processResponsePayaTransactionRouter(response);

        return ptr;
    }

    /**
     * Returns the body on success. When reached through the Call overload, failures have already
     * thrown, so this error branch runs only when the overload is called directly.
     */
    private PayaTransactionRouterResponse processResponsePayaTransactionRouter(Response<PayaTransactionRouterResponse> response) throws ExceptionSmokeBasic, IOException {
        PayaTransactionRouterResponse ptr = null;
        if (response.isSuccessful()) {
            ptr = response.body();
        } else {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            throw new ExceptionSmokeBasic(error.toString(), false);
        }

        return ptr;
    }

    @Override
    public CCPCreditCardTransactionObject getTransaction(Long refNum) {
        return null;
    }

    //Only works if you have a Transaction API Id
    public CCPCreditCardTransactionObject getTransactionByTransactionAPIId(String transactionAPIId) throws ExceptionSmokeBasic {
        CCPCreditCardTransactionObject ccto = null;

        Call<ResponseBatchTransactions> transactionCall = payaRestService.getTransactionByTransactionAPIId(transactionAPIId);
        try {
            ResponseBatchTransactions tr = processResponseBatchTransaction(transactionCall.execute());
            ccto = buildCreditCardTransactionObject(this.pcca.getId(), tr);
        } catch (Exception e) {
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        return ccto;
    }

    @Override
    public CCPCreditCardTransactionObject getTransaction(String transactionId) {
        CCPCreditCardTransactionObject ccto = null;

        Call<PayaTransactionResponse> transactionCall = payaRestService.getTransaction(transactionId);
        try {
            PayaTransactionResponse tr = processResponsePaymentStatus(transactionCall.execute());
            ccto = buildCreditCardTransactionObject(this.pcca.getId(), tr);
        } catch (Exception e) {
            LOGGER.info("REST Exception: " + e.getMessage());
        }

        return ccto;
    }


    /**
     * A null response gives null; otherwise the wrapped transaction is passed to the converter
     * below.
     */
    static CCPCreditCardTransactionObject buildCreditCardTransactionObject(Integer creditCardAccountId, PayaTransactionResponse payaTransactionResponse) {
        CCPCreditCardTransactionObject ccto = null;
        if (payaTransactionResponse != null) {
            TransactionForResponse tfr = payaTransactionResponse.getTransaction();
            ccto = buildCreditCardTransactionObject(creditCardAccountId, tfr);
        }
        return ccto;
    }

    /**
     * Converts only the first entry of a search result. A missing or empty list gives null.
     */
    static CCPCreditCardTransactionObject buildCreditCardTransactionObject(Integer creditCardAccountId, ResponseBatchTransactions payaTransactionResponse) {
        CCPCreditCardTransactionObject ccto = null;
        if (payaTransactionResponse != null) {
            //there should only be one in here...
            if (payaTransactionResponse.getTransactions() != null && payaTransactionResponse.getTransactions().size() > 0) {
                TransactionForResponse tfr = payaTransactionResponse.getTransactions().get(0);
                ccto = buildCreditCardTransactionObject(creditCardAccountId, tfr);
            }
        }
        return ccto;
    }



    /**
     * Builds the point-of-sale transaction object from one gateway transaction. refNum, expDate,
     * account and the AVS fields stay empty or null, and the transaction type starts as Sale but
     * is not used. The API id serves as both transaction id and description, and the gateway
     * record id becomes the tran key.
     */
    static CCPCreditCardTransactionObject buildCreditCardTransactionObject(Integer creditCardAccountId, TransactionForResponse tfr) {
        CCPCreditCardTransactionObject ccto = null;
        if (tfr != null) {
            String avsResultCode = "";
            String avsResult = "";
            tfr.getAvs();
            String tranType = "Sale";
            String refNum = null;
            String transactionId = tfr.getTransactionApiId();
            Integer createdDate = tfr.getCreatedTs();
            // The created timestamp goes through Utils.unixTimeToDateTime and is formatted with
            // the gateway date format.
            String date = PayaConstants.FORMAT_DATE.format(Utils.unixTimeToDateTime(createdDate).getMillis());

            double tip = 0;
            // A null or non-numeric tip counts as 0, since both NumberFormatException and the
            // NullPointerException from parsing null are caught. The gateway amount includes the
            // tip, so an amount of 25.00 with tip 5.00 yields amount 20.0 and tip 5.0. With a null
            // tip, the amount stays 25.0.
            try {
                tip = Double.parseDouble(tfr.getTipAmount());
            } catch (NumberFormatException | NullPointerException e) {
                //
            }

            //the transaction amount includes the tip, so subtract it
            double amount = Utils.round(Double.valueOf(Double.parseDouble(tfr.getTransactionAmount()) - tip));
            // Six X characters replace the middle digits, so first six 123456 and last four 7890
            // give 123456XXXXXX7890. A null part prints as the text null.
            String cardNumber = tfr.getFirstSix() + "XXXXXX" + tfr.getLastFour();
            String expDate = null;
            String description = tfr.getTransactionApiId();
            String account = "";
            // The numeric status id drives both the status text looked up in PayaConstants and the
            // type mapping below.
            Integer payaStatusId = tfr.getStatusId();
            String status = PayaConstants.getStatusString(String.valueOf(payaStatusId));
            boolean settled = tfr.isSettled();
            boolean voidable = tfr.isVoidable();
            boolean refundable = tfr.isRefundable();
            boolean completable = tfr.isCompletable();

            // The status code is S when the gateway marks the transaction settled, and U in every
            // other case.
            String statusCode = "U";
            if (settled) {
                statusCode = "S";
            }
            String authCode = tfr.getAuthCode();
            // The reason code id is turned into text before lookup, so a null id is looked up as
            // the text null.
            String resultCode = PayaConstants.getReasonCodeString(String.valueOf(tfr.getReasonCodeId()));
            String nameOnCard = tfr.getAccountHolderName();
            String tranKey = tfr.getId();
            String batchKey = tfr.getBatch();
            String payaStatusIdString = String.valueOf(payaStatusId);
            // Status 101 gives Sale, 111 gives Refund, 201 gives Voided and anything else Unknown.
            // The id is compared as decimal text, so a null id becomes the text null and falls to
            // Unknown.
            String type = "Unknown";
            if (payaStatusIdString.equals("101")) {
                type = "Sale";
            } else if (payaStatusIdString.equals("111")) {
                type = "Refund";
            } else if (payaStatusIdString.equals("201")) {
                type = "Voided";
            }

            String customerKey = tfr.getContactId();

            ccto = new CCPCreditCardTransactionObject(creditCardAccountId, type, tranKey, batchKey, customerKey, refNum, transactionId, date, amount, tip, cardNumber,
                    expDate, description, account, status, statusCode, authCode, resultCode, avsResultCode, nameOnCard,
                    refundable, voidable, settled, completable);

            // The three EMV receipt fields are added as key-value data only when the gateway
            // returned receipt data. applyTip later reads this data back as failed-tip
            // information.
            if (tfr.getEmvReceiptData() != null) {
                String APPLAB = tfr.getEmvReceiptData().getApplab();
                String APPN = tfr.getEmvReceiptData().getAppn();
                String CVM = tfr.getEmvReceiptData().getCvm();

                ccto.addKeyValueData("APPLAB", APPLAB);
                ccto.addKeyValueData("APPN", APPN);
                ccto.addKeyValueData("CVM", CVM);
            }
        }
        return ccto;
    }

    @Override
    public CCPManualCreditCardDetails processRefund(String tranKey, double refundAmount) throws ExceptionSmokeBasic {
        throw new ExceptionSmokeBasic("Unable to refund cards via Paya.<br><br>Refund the card on your Paya site.");
    }

    @Override
    public boolean batchClose() throws ExceptionSmokeBasic {
        return false;
    }

    @Override
    public ResultAndError applyTip(String lastFour, String tranKey, String transactionIdX, double originalAmount, double tip) {
        // Starts as a failure with a support message. Only the result text is changed below, so
        // the error text stays that message whatever happens.
        ResultAndError result = new ResultAndError("FAILED", "Failed to set tip. Contact " + SMoKEMetaData.getSystemName() + " Support.");

        TransactionAdjustment transaction = new TransactionAdjustment(String.valueOf(Utils.round(Double.valueOf(originalAmount+tip))), String.valueOf(tip));
        TransactionAdjustRequest transactionAdjustRequest = new TransactionAdjustRequest(transaction);
        Call<PayaTransactionResponse> transactionAdjustCall = payaRestService.adjustTransaction(tranKey, transactionAdjustRequest);
        String error = null;
        try {
            Response<PayaTransactionResponse> response = transactionAdjustCall.execute();
            PayaTransactionResponse tr = processResponsePaymentStatus(response);

            // Only status 101 after the adjustment counts as a valid tip. Any other status sets
            // the result to Error and logs the transaction's full details.
            String statusId = String.valueOf(tr.getTransaction().getStatusId());
            if (statusId.equals("101")) {
                //SUCCESS - Valid Tip Adjustment
                result.setResult("Approved");
            } else {
                result.setResult("Error");
                // The error id is the current epoch milliseconds. It is logged here and stored in
                // the failed-tip record so the two can be matched.
                error = String.valueOf(System.currentTimeMillis());
                LOGGER.error("FAILED TO SET TIP | ERROR ID: " + error);
                LOGGER.error(tr.getTransaction().getFullDetails());
            }
        } catch (ExceptionSmokeBasic e) {
            result.setResult(e.getMessage());
            error = String.valueOf(System.currentTimeMillis());
            LOGGER.error("FAILED TO SET TIP | ERROR ID: " + error);
            e.printStackTrace();
        } catch (IOException e) {
            result.setResult(e.getMessage());
            error = String.valueOf(System.currentTimeMillis());
            LOGGER.error("FAILED TO SET TIP | ERROR ID: " + error);
            e.printStackTrace();
        }

        //Add record
        if (error != null) {
            // A failed tip is saved locally first, then, when online, written to the global
            // database and sent. Any exception here is swallowed so the tip result is still
            // returned.
            try {
                DatabaseAccessLocal dbLocal = SmokeUtils.getDB();
                String information = "No Information Retrieved";
                try {
                    // Re-reads the transaction for context. getTransaction returns null instead of
                    // throwing on REST errors, and the empty catch covers anything else, leaving
                    // the default information text.
                    CCPCreditCardTransactionObject ccto = getTransaction(tranKey);
                    if (ccto != null) {
                        information = ccto.getKeyValueDataAsString();
                    }
                } catch (Exception e) { }
                FailedTip ft = new FailedTip(SmokeUtils.getStoreId(),
                        tranKey,
                        lastFour,
                        Double.valueOf(originalAmount),
                        Double.valueOf(tip),
                        information,
                        error);
                ft.updateOrInsert(dbLocal);

                if (SmokeUtils.isConnectedToInternet()){
                    //send to global and set sent
                    ft.setId(null);
                    ft.updateOrInsert(SmokeUtils.getDatabaseGlobal());
                    ft.send(dbLocal);
                }
            } catch (Exception e) {
                //
            }
        }

        return result;
    }

    @Override
    public boolean setTransactionId(String tranKey, Integer transactionId) {
        return false;
    }

    @Override
    public boolean voidTransaction(String tranKey) throws ExceptionSmokeBasic {
        boolean success = false;

        TransactionAdjustment transaction = new TransactionAdjustment("void");
        TransactionAdjustRequest transactionAdjustRequest = new TransactionAdjustRequest(transaction);
        Call<PayaTransactionResponse> transactionAdjustCall = payaRestService.adjustTransaction(tranKey, transactionAdjustRequest);
        try {
            Response<PayaTransactionResponse> response = transactionAdjustCall.execute();
            PayaTransactionResponse tr = processResponsePaymentStatus(response);
            String statusId = String.valueOf(tr.getTransaction().getStatusId());
            success = statusId.equals("201");
        } catch (ExceptionSmokeBasic e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public boolean unvoidTransaction(String tranKey) throws ExceptionSmokeBasic {
        return false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String customerAdd(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
        String customerKey = null;

        try {
            RequestResponseContact requestContact = new RequestResponseContact(LOCATION_ID, ccac);
            LOGGER.info("Adding Customer to Paya Customers - " + ccac.getName() + " [id=" + ccac.getSolvitorBAEId() + "] to LOCATION ID: " + requestContact.getContact().getLocationId());
            Call<RequestResponseContact> call = payaRestService.customerAdd(requestContact);
            Response<RequestResponseContact> response = call.execute();
            RequestResponseContact contactResult = processRequestResponseContact(response);
            if (contactResult != null && contactResult.getContact() != null) {
                customerKey = contactResult.getContact().getId();
            }
        } catch (ExceptionSmokeBasic e) {
            throw e;
        } catch (IOException e) {
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        return customerKey;
    }

    @Override
    public CCPCustomer customerGet(String customerKey) throws ExceptionSmokeBasic {
        CCPCustomer ccp = null;
        try {
            LOGGER.info("Loading " + customerKey);
            Call<RequestResponseContact> call = payaRestService.customerGet(customerKey);
            RequestResponseContact response = processRequestResponseContact(call.execute());

            if (response != null) {
                if (response.getContact() != null) {
                    ccp = response.getContact().getCCPCustomer();
                }
            }
        } catch (ExceptionSmokeBasic e) {
            throw e;
        } catch (IOException e) {
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        return ccp;
    }

    /**
     * Same shape as the other response helpers, except that it passes true as the second exception
     * argument where they pass false.
     */
    private RequestResponseContact processRequestResponseContact(Response<RequestResponseContact> response) throws ExceptionSmokeBasic, IOException {
        RequestResponseContact o = null;
        if (response.isSuccessful()) {
            o = response.body();
        } else {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            throw new ExceptionSmokeBasic(error.toString(), true);
        }
        return o;
    }

    @Override
    public List<CCPPaymentMethod> customerPaymentMethodsGet(String customerKey) throws ExceptionSmokeBasic {
        ArrayList<CCPPaymentMethod> list = new ArrayList<>();
        try {
            Call<AccountVaultResponse> call = payaRestService.customerPaymentMethodsGet(customerKey);
            AccountVaultResponse response = processAccountVaultResponse(call.execute());

            if (response != null) {
                if (response.getAccountvaults() != null) {
                    for (Accountvault av : response.getAccountvaults()) {
                        list.add(av.getCCPPaymentMethod());
                    }
                }
            }
        } catch (ExceptionSmokeBasic e) {
            throw e;
        } catch (IOException e) {
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        return list;
    }

    /**
     * Returns the account-store body on success and throws the parseError text otherwise.
     */
    private AccountVaultResponse processAccountVaultResponse(Response<AccountVaultResponse> response) throws ExceptionSmokeBasic, IOException {
        AccountVaultResponse o = null;
        if (response.isSuccessful()) {
            o = response.body();
        } else {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            throw new ExceptionSmokeBasic(error.toString(), false);
        }
        return o;
    }

    @Override
    public boolean paymentMethodDelete(String customerKey, String paymentMethodKey) throws ExceptionSmokeBasic {
        boolean success = false;
        try {
            Call<AccountVaultResponse> call = payaRestService.customerPaymentMethodsDelete(paymentMethodKey);
            AccountVaultResponse response = processAccountVaultResponse(call.execute());

            if (response != null) {
                success = true;
            }
        } catch (ExceptionSmokeBasic e) {
            throw e;
        } catch (IOException e) {
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        return success;
    }

    @Override
    public void paymentMethodAdd(HBUser user, CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
        DialogPayaPaymentMethodAdd d = new DialogPayaPaymentMethodAdd(user, ccac);
        d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
        d.setVisible(true);
    }

    @Override
    public void reoccuringPaymentAdd(HBUser user, CreditCardAccountCustomer ccac) {
        Utils.showMessageInformation("We will now launch your Login to your backend Paya site.<br><br>Please login and then come back here...");
        Utils.launchWebsite(SmokeUtils.getActiveWindow(), "https://payments-portal.example");
        Utils.showMessageInformation("We will now open up the window for setting up a reoccuring billing item.");
        Utils.launchWebsite(SmokeUtils.getActiveWindow(), "https://payments-portal.example/#/contacts/recurrings/add/" + ccac.getCreditCardCustomerKey());
    }

    @Override
    public LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
        return null;
    }


    @Override
    public List<CCPBillingSchedule> billingScheduleGet(String customerKey) throws ExceptionSmokeBasic {
        ArrayList<CCPBillingSchedule> list = new ArrayList<>();
        try {
            Call<RecurringResponse> call = payaRestService.customerReoccurringsGet(customerKey);
            RecurringResponse response = processRecurringResponse(call.execute());

            if (response != null) {
                if (response.getRecurrings() != null) {
                    for (Recurring r : response.getRecurrings()) {
                        list.add(r.getCCPBillingSchedule());
                    }
                }
            }
        } catch (ExceptionSmokeBasic e) {
            throw e;
        } catch (IOException e) {
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        return list;
    }

    /**
     * Returns the recurring-schedule body on success and throws the parseError text otherwise.
     */
    private RecurringResponse processRecurringResponse(Response<RecurringResponse> response) throws ExceptionSmokeBasic, IOException {
        RecurringResponse o = null;
        if (response.isSuccessful()) {
            o = response.body();
        } else {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            throw new ExceptionSmokeBasic(error.toString(), false);
        }
        return o;
    }

    @Override
    public PaymentCredit process(HBUser user, Integer creditCardAccountId, Integer accountId, double amount, String transactionApiId) throws ExceptionProcessing {
        PaymentCredit pcd = null;
        EMVPaymentRequestStatusResponse result = null;
        CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
        if (cca.isSandbox() || cca.isRetailAccount()) {
            if (SMoKEMetaData.emvActivated()) {
                CreditCardDevice defaultDevice = SMoKEMetaData.getDefaultCreditCardDeviceForStation();
                // Sandbox accounts warn the user, then replace the station default with the first
                // device stored for this account when one exists. Otherwise the station default is
                // kept.
                if (cca.isSandbox()) {
                    //we need to find a device that matches
                    JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>WARNING: THIS IS PROCESSING ON SANDBOX<br><br>This is being processed as a test transaction.<br><br>Contact Support if you are seeing this and do not proceed.<br><br>You will not get money from the card.");

                    LinkedHashSet<Integer> ccds = new LinkedHashSet<>();
                    ccds.add(-1);
                    LinkedList<CreditCardDevice> devices = SmokeUtils.getDB().creditCardDevicesGet(creditCardAccountId, true, ccds);
                    if (devices.size() > 0) {
                        defaultDevice = devices.get(0);
                    }
                }

                // A missing device stops here with a processing exception, before the property is
                // read or any dialog opens.
                if (defaultDevice == null) {
                    throw new ExceptionProcessing("Not Processed", "Failed to find default credit card terminal for station.");
                }

                // A missing property reads as false, so the v1 path is the default.
                boolean useV2 = SMoKEProperties.getBooleanValueFalseIfMissing("PAYA_USE_V2_PROCESSING");
                if (useV2) {
                    //with more than one terminal on the station, let the user choose one
                    Station s = SmokeUtils.getStation();
                    // When the station has more than one device, the user picks one. Closing the
                    // selector without a choice leaves the device null, so no dialog runs and the
                    // result stays null.
                    if (s.getCreditCardDevices().size() > 1) {
                        //choice
                        DialogPayaCreditCardDeviceSelector dSelector = new DialogPayaCreditCardDeviceSelector(user, s);
                        dSelector.setLocationRelativeTo(SmokeUtils.getActiveWindow());
                        dSelector.setVisible(true);

                        if (dSelector.getCreditCardDevice() != null) {
                            defaultDevice = dSelector.getCreditCardDevice();
                        } else {
                            defaultDevice = null; //got cancelled or cancelled on terminal
                        }
                    }

                    if (defaultDevice != null) {
                        PayaPaymentParams payaPaymentParams = new PayaPaymentParams(this,
                                defaultDevice,
                                accountId,
                                amount,
                                transactionApiId);

                        // The dialog runs the terminal exchange; its result is read only after
                        // setVisible returns.
                        DialogPayaEMVv2 d = new DialogPayaEMVv2(user, payaPaymentParams);

                        d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
                        d.setVisible(true);
                        result = d.getResult();
                    }

                } else {
                    TaskPayaProcessEMV task = new TaskPayaProcessEMV(this,
                            defaultDevice,
                            accountId,
                            amount,
                            transactionApiId);

                    DialogPayaEMV d = new DialogPayaEMV(user, task);

                    d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
                    d.setVisible(true);
                    result = d.getResult();

                    // Every v1 use sends a text notice to support naming the store.
                    SmokeUtils.sendTextMessageToSupport("USING PAYA V1", "USING V1 PAYA\nStore: " + SmokeUtils.getStore().getName());
                }

                if (null != result) {
                    pcd = result.createPayment(user, creditCardAccountId, amount);
                } else {
                    LOGGER.error("RESULT IS NULL!");
                }

            } else {
                // Without EMV, retail and sandbox accounts fall back to the hosted payment form.
                result = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
            }
        } else if (cca.isCardNotPresentAccount()) {
            result = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
        }

        if (null != result) {
            pcd = result.createPayment(user, creditCardAccountId, amount);
        }

        return pcd;
    }

    /**
     * Same query as the public API-id lookup, but failures are logged and give null instead of
     * throwing. checkForPayment treats that null as a payment not found.
     */
    private CCPCreditCardTransactionObject getTransactionByTransactionApiId(String transactionApiId) {
        CCPCreditCardTransactionObject ccto = null;

        Call<ResponseBatchTransactions> transactionCall = payaRestService.getTransactionByTransactionApiId(transactionApiId);
        try {
            ResponseBatchTransactions tr = processResponseBatchTransaction(transactionCall.execute());
            ccto = buildCreditCardTransactionObject(this.pcca.getId(), tr);
        } catch (Exception e) {
            LOGGER.info("REST Exception: " + e.getMessage());
        }

        return ccto;
    }

    /**
     * Confirms a payment made under a known API id, then builds a retail payment from the gateway
     * record. The checks run in order: found, non-empty auth code, approved status text, then
     * exact amount; the first that fails throws with its ERR code. A null API id skips every check
     * and returns null.
     */
    public PaymentCreditRetail checkForPayment(HBUser user, String transactionApiId, double amount) throws ExceptionProcessing {
        LOGGER.info("Validating Payment -> " + transactionApiId + " for " + amount);
        PaymentCreditRetail pcd = null;

        if (transactionApiId != null) {
            CCPCreditCardTransactionObject ccto = getTransactionByTransactionApiId(transactionApiId);
            if (ccto == null) {
                throw new ExceptionProcessing("Unable to locate credit card payment in Paya Batch!", "<html>Check batch and reprocess if it does not exist." + "<br>" + "<br>" + "ERR-PayaCV-1245");
            } else {
                //Authorized?
                if (ccto.getAuthCode() == null || ccto.getAuthCode().length() <= 0) {
                    throw new ExceptionProcessing("Missing Auth Code!", "<html>Check batch and reprocess if it does not exist." + "<br>" + "<br>" + "ERR-PayaCV-1244");
                } else if (ccto.getStatus() == null || !ccto.getStatus().equals(PayaConstants.getStatusString("101"))) {
                    throw new ExceptionProcessing("Transaction Not Approved!", "ERR-PayaCV-1243");
                } else if (ccto.getAmount() != amount) {
                    throw new ExceptionProcessing("Wrong Amount!", "<html>Amount authorized was " + Constants.CURRENCY.format(ccto.getAmount()) + "." + "<br>" + "<br>" + Constants.CURRENCY.format(amount) + " was expected!" + "<br>" + "<br>" + "ERR-PayaCV-1242");
                }

                pcd = ccto.getPaymentObject(user);
            }
        }

        return pcd;
    }

    @Override
    public boolean validatePayment(PaymentCredit pcd, double amount) throws ExceptionProcessing {
        LOGGER.info("Validating Payment -> " + pcd);
        boolean success = false;
        if (pcd != null) {
            pcd.getCreditCardAccountId();
            boolean proceed = true;
            if (pcd.getReferenceId() == null && pcd.getEntryMode().equals(CCPInput.getEntryModeString(0))) {
                //manual entry
                proceed = false;
                success = true;
            }

            if (proceed) {
                // A null reference id with any other entry mode still reaches this lookup, which
                // then fails to find a transaction.
                CCPCreditCardTransactionObject ccto = getTransaction(pcd.getReferenceId());
                if (ccto == null) {
                    throw new ExceptionProcessing("Unable to locate credit card payment in Paya Batch!", "<html>Check batch and reprocess if it does not exist." + "<br>" + "<br>" + "ERR-PayaCV-1245");
                } else {
                    if (ccto.getAuthCode() == null || ccto.getAuthCode().length() <= 0) {
                        throw new ExceptionProcessing("Missing Auth Code!", "<html>Check batch and reprocess if it does not exist." + "<br>" + "<br>" + "ERR-PayaCV-1244");
                    } else if (ccto.getStatus() == null || !ccto.getStatus().equals(PayaConstants.getStatusString("101"))) {
                        throw new ExceptionProcessing("Transaction Not Approved!", "ERR-PayaCV-1243");
                    } else if (ccto.getAmount() != amount) {
                        throw new ExceptionProcessing("Wrong Amount!", "<html>Amount authorized was " + Constants.CURRENCY.format(ccto.getAmount()) + "." + "<br>" + "<br>" + Constants.CURRENCY.format(amount) + " was expected!" + "<br>" + "<br>" + "ERR-PayaCV-1242");
                    } else if (pcd.getAmount() != amount) {
                        throw new ExceptionProcessing("Wrong Amount!", "<html>StorePOS only registered a " + Constants.CURRENCY.format(ccto.getAmount()) + "payment.<br><br>" + Constants.CURRENCY.format(amount) + " was expected!" + "<br>" + "<br>" + "ERR-PayaCV-1241");
                    } else {
                        success = true;
                    }
                }
            }
        }
        return success;
    }

    @Override
    public Integer getGatewayId() {
        return 1;
    }

    /**
     * Converts the error body of a failed response into a RestAPIError.
     * @param retrofit
     * @param response
     * @return
     */
    public static RestAPIError parseError(Retrofit retrofit, Response<?> response) {
        // The converter comes from the same Retrofit instance, so error bodies decode with the
        // mapper that ignores unknown fields.
        Converter<ResponseBody, PayaRestAPIError> converter = retrofit.responseBodyConverter(PayaRestAPIError.class, new Annotation[0]);

        RestAPIError error = new RestAPIError();

        try {
            // An OkHttp response body can be read only once, and converting it here consumes it.
            // An I/O failure returns a fresh default error.
            PayaRestAPIError errorResult = converter.convert(response.errorBody());
            if (errorResult.getErrors() != null){
                Errors errors = errorResult.getErrors();
                error.setError(errors.toString());

                // When structured errors are present, their text is checked against the two
                // messages known to getErrorCode. Otherwise the HTTP status is kept, so an HTTP
                // 422 with other errors gets code 422.
                Integer errorCode = getErrorCode(errors.toString(), response.raw().code());
                error.setErrorcode(errorCode);
            }

            // Properties outside the error model are only logged; they do not affect the returned
            // error.
            for (Map.Entry<String, Object> e : errorResult.getAdditionalProperties().entrySet()) {
                LOGGER.info(e.getKey() + " -> " + e.getValue());
            }

            //If the main error message hasn't been set by .errors -> then lets set response.raw().message()
            if (error.getError() == null){
                // Without structured errors, the HTTP reason phrase becomes the message and goes
                // through the same code mapping.
                error.setError(response.raw().message());

                Integer errorCode = getErrorCode(response.raw().message(), response.raw().code());
                error.setErrorcode(errorCode);
            }
        } catch (IOException e) {
            //Just return the default error....
            return new RestAPIError();
        }

        return error;
    }

    /**
     * The exact cardholder-cancel message gives 846243, and any message starting with the
     * device-busy prefix gives 846244. Any other text keeps the HTTP status passed in, so a 400
     * response with unrelated text stays 400.
     */
    private static Integer getErrorCode(String string, int defaultErrorCode) {
        Integer errorCode = defaultErrorCode;

        if (string.equals("Paya Error<br>Cardholder Canceled Transaction")) {
            errorCode = 846243;
        } else if (string.startsWith("Paya Error<br>Device busy")) {
            errorCode = 846244;
        }

        return errorCode;
    }

    @Override
    public CCPPaymentStatus paymentStart(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException {
        throw new ExceptionSmokeBasic("Unable to use this functionality via Paya.<br><br>View 'doTransactionEMV' instead.");
    }

    @Override
    public CCPPaymentStatus paymentGetStatus(String requestKey) throws ExceptionSmokeBasic, IOException {
        throw new ExceptionSmokeBasic("Unable to use this functionality via Paya.<br><br>View 'doTransactionEMV' instead.");
    }

    @Override
    public CCPPaymentStatus paymentCancel(String requestKey) throws ExceptionSmokeBasic, IOException {
        throw new ExceptionSmokeBasic("Unable to cancel transactions via Paya.<br><br>Please cancel on terminal.");
    }

    @Override
    public Integer getCreditCardAccountId() {
        return this.pcca.getId();
    }

    @Override
    public boolean isApprovedStatus(double amount, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) throws ExceptionProcessing {
        boolean approved = false;
        if (emvPaymentRequestStatusResponse.getStatus() != null) {
            if (emvPaymentRequestStatusResponse.getStatus().equals("101")) {
                if (!emvPaymentRequestStatusResponse.getResult().equals("1000")) {
                    LOGGER.error("Result code is not APPROVED (1000). Value: " + emvPaymentRequestStatusResponse.getResult());
                    // The first exception text pairs the result with its result code and the
                    // second pairs the error with its error code, each in brackets.
                    String result = emvPaymentRequestStatusResponse.getResult() + " [RC=" + emvPaymentRequestStatusResponse.getResultCode() + "]";
                    String error = emvPaymentRequestStatusResponse.getError() + " [EC=" + emvPaymentRequestStatusResponse.getErrorCode() + "]";
                    throw new ExceptionProcessing(result, error);
                } else if (amount != emvPaymentRequestStatusResponse.getAuthAmount()) {
                    LOGGER.error("Wrong amount approved! => Expected: " + Constants.CURRENCY.format(amount) + " | Received: " + Constants.CURRENCY.format(emvPaymentRequestStatusResponse.getAuthAmount()) + "!");
                    throw new ExceptionProcessing("Wrong Amount!", "Requested = " + Constants.CURRENCY.format(amount) + " | " + "Processed = " + Constants.CURRENCY.format(emvPaymentRequestStatusResponse.getAuthAmount()));
                } else if (emvPaymentRequestStatusResponse.getAuthCode() == null || emvPaymentRequestStatusResponse.getAuthCode().length() <= 0) {
                    LOGGER.error("Missing Auth Code!");
                    throw new ExceptionProcessing("Missing Auth Code!", "");
                } else {
                    approved = true;
                }
            }
        }

        return approved;
    }

    @Override
    public boolean showCloseButton(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
        if (emvPaymentRequestStatusResponse.getException() != null) {
            return true;
        } else {
            if (emvPaymentRequestStatusResponse.getStatus().equals("301") || emvPaymentRequestStatusResponse.getStatus().equals("331")) {
                //Information, Unable to Cancel
                return true;
            } else if (emvPaymentRequestStatusResponse.getStatus().equals("201")) {
                //Canceled
                return true;
            } else if (emvPaymentRequestStatusResponse.getStatus().equals("101") && emvPaymentRequestStatusResponse.getErrorCode() != null) {
                //SUCCESS
                //SOMETHING IS WRONG - Show Close Button and Alert User of a Potential Issue
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean waitForDifferentResult(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
        return false;
    }

    @Override
    public String getResultCode(String rc) {
        String resultCode = "<UNMAPPED_RESULT_CODE>";

        if (rc.equals("E")) {
            resultCode = "E";// Error
        } else if (rc.equals("D")) {
            resultCode = "D";// Declined
        } else if (rc.equals("A")) {
            resultCode = "A";// Accepted
        }
        return resultCode;
    }

    @Override
    public String getStatusString(String status) {
        return PayaConstants.getStatusString(status);
    }

    @Override
    public PaymentCreditRetail processManuallyGetPayment(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
        JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "NOT YET IMPLEMENTED. PAYA-54");
        return null;
    }

    @Override
    public EMVPaymentRequestStatusResponse processManuallyGetResponse(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
        Component parentWindow = SmokeUtils.getActiveWindow();
        EMVPaymentRequestStatusResponse emvResult = null;
        CCPInput cci = null;
        CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
        try {
            // Card input starts with the account id and null or false for everything else; the
            // form dialog later returns the filled version.
            cci = new CCPInput(creditCardAccountId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false);

            //Now launch Digital Signature
            if (cca.isRetailAccount()) {
                // Retail accounts skipping the terminal need a signature. Closing the dialog
                // without one aborts with "Transaction not processed."
                DialogDigitalSignature d = new DialogDigitalSignature(user, DigitalSignature.TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, null, false);
                d.setLocationRelativeTo(parentWindow);
                d.setVisible(true);

                DigitalSignature ds = d.getDigitalSignature();
                if (ds == null) {
                    throw new ExceptionSaveProblem("Transaction not processed.");
                } else {
                    cci.addDigitalSignature(ds);
                }
            }

            // A fresh wrapper is built from the account looked up by id, so the form URL belongs
            // to creditCardAccountId rather than to this instance's account.
            PayaCreditCardAccount pcca = new PayaCreditCardAccount(cca);

            // The pair's key becomes the transaction API id and its value the form URL. A null
            // pair throws the message ending in 2, and an empty URL the one ending in 1.
            KeyValuePair kvp = pcca.getPaymentFormURL(amount, null);
            String message = "Unable to create link. Unable to process manually. Contact Support! ERR-CCMAN-65";
            if (kvp == null) {
                throw new ExceptionSaveProblem(message + "2");
            }

            String paymentFormURL = kvp.getValue().toString();
            String transactionAPIID = kvp.getKey().toString();

            if (paymentFormURL == null || paymentFormURL.length() <= 0) {
                throw new ExceptionSaveProblem(message + "1");
            } else {
                DialogPayaFormHosted d = new DialogPayaFormHosted(user, paymentFormURL, transactionAPIID, cci, amount);
                d.setLocationRelativeTo(parentWindow);
                d.setVisible(true);

                // A null card input from the dialog means no payment is created below and null is
                // returned.
                cci = d.getCreditCardInformation();
            }
        } catch (ExceptionSaveProblem ex) {
            cci = null;
            JOptionPane.showMessageDialog(parentWindow, ex.getMessage());
        }

        if (cci != null) {
            emvResult = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
            PaymentCredit p = null;
            // Retail accounts get a PaymentCreditRetail and all others a PaymentCreditCNP, built
            // from the same arguments.
            if (cca.isRetailAccount()) {
                p = new PaymentCreditRetail(null,
                        null,
                        user.getId(),
                        amount,
                        0,
                        null,
                        cci.getLastFour(),
                        cci.getTranKey(),
                        cci.getBatchKey(),
                        cci.getRefNum(),
                        cci.getAuthCode(),
                        cci.getEntryMode(),
                        true,
                        cci.getCreditCardAccountId());
            } else {
                p = new PaymentCreditCNP(null,
                        null,
                        user.getId(),
                        amount,
                        0,
                        null,
                        cci.getLastFour(),
                        cci.getTranKey(),
                        cci.getBatchKey(),
                        cci.getRefNum(),
                        cci.getAuthCode(),
                        cci.getEntryMode(),
                        true,
                        cci.getCreditCardAccountId());
            }
            // The response is marked complete with the approved status text and the payment;
            // process then calls createPayment on it.
            emvResult.setComplete(PayaConstants.getStatusString("101"), p);
        }

        return emvResult;
    }

    /**
     * Totals are calculated from the transactions of the batch
     * @param batchKey
     * @return
     */
    @Override
    public CCPCreditCardAccountTotals getTotalsForBatch(String batchKey) {
        return new CCPCreditCardAccountTotals(this.pcca.getId(), batchKey, this.getTransactionsForBatch(batchKey));
    }

    @Override
    public CCPCreditCardAccountTotals getTotalsForCurrentBatch() {
        LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = this.getTransactionsForCurrentBatch();
        String batchKey = null;
        if (transactions.size() > 0) {
            batchKey = transactions.values().iterator().next().getBatchKey();
        }
        return new CCPCreditCardAccountTotals(this.pcca.getId(), batchKey, transactions);
    }

    @Override
    public CCPBatchStatus batchGetStatus(String batchKey) throws ExceptionSmokeBasic {
        TransactionBatch b = getBatch(batchKey);
        if (b == null) {
            return null;
        }
        return buildBatchStatus(b);
    }

    public static int BATCHES_TO_GET = 10000000;

    /**
     * Loads either all batches or those of the last two weeks, keyed by batch id.
     * @return
     */
    @Override
    public LinkedHashMap<String, CCPBatchStatus> getBatches(boolean getAll) {
        LinkedHashMap<String, CCPBatchStatus> batches = new LinkedHashMap<>();
        Call<BatchesResponse> batchesResponseCall = null;
        if (getAll) {
            batchesResponseCall = payaRestService.getBatchesAll();
        } else {
            batchesResponseCall = payaRestService.getBatchesLast2Weeks();
        }
        try {
            BatchesResponse br = processResponseBatches(batchesResponseCall.execute());
            for (TransactionBatch tb : br.getTransactionbatches()) {
                batches.put(tb.getId(), buildBatchStatus(tb));
            }
        } catch (ExceptionSmokeBasic | IOException e) {
            e.printStackTrace();
        }
        return batches;
    }

    @Override
    public CCPBatchStatus batchGetStatusCurrent() throws ExceptionSmokeBasic {
        TransactionBatch b = getCurrentBatch();
        if (b == null) {
            throw new ExceptionSmokeBasic("Unable to load the current batch.");
        }
        return buildBatchStatus(b);
    }

    /**
     * Batch timestamps are unix seconds, multiplied by 1000 for DateTime; for example 1,000
     * becomes 1,000,000 ms.
     */
    private CCPBatchStatus buildBatchStatus(TransactionBatch b) {
        // The created time must be present, but a null close time simply leaves closed null.
        DateTime opened = new DateTime(b.getCreatedTs() * 1000L);
        DateTime closed = null;
        if (b.getBatchCloseTs() != null) {
            closed = new DateTime(b.getBatchCloseTs() * 1000L);
        }

        return new CCPBatchStatus(this.pcca.getId(), b.getBatchNum(), b.getId(), opened, b.getIsOpen(), closed);
    }

    /**
     * The first entry of the current-batch query is used. An empty list, or any printed failure,
     * gives null.
     */
    private com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.TransactionBatch getCurrentBatch() {
        TransactionBatch batch = null;
        Call<BatchesResponse> batchesResponseCall = payaRestService.getBatchCurrent();
        try {
            BatchesResponse br = processResponseBatches(batchesResponseCall.execute());
            if (br.getTransactionbatches().size() > 0) {
                batch = br.getTransactionbatches().get(0);
            }
        } catch (ExceptionSmokeBasic | IOException e) {
            e.printStackTrace();
        }
        return batch;
    }

    /**
     * The argument goes straight to the batch query, and the first entry returned is used.
     * Failures print and give null.
     */
    private com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.TransactionBatch getBatch(String batchNum) {
        TransactionBatch batch = null;
        Call<BatchesResponse> batchesResponseCall = payaRestService.getBatch(batchNum);
        try {
            BatchesResponse br = processResponseBatches(batchesResponseCall.execute());
            if (br.getTransactionbatches().size() > 0) {
                batch = br.getTransactionbatches().get(0);
            }
        } catch (ExceptionSmokeBasic | IOException e) {
            e.printStackTrace();
        }
        return batch;
    }

    //this one will get the current batch number
    private String getCurrentBatchNumber() {
        String batchNumber = null;
        TransactionBatch batch = getCurrentBatch();
        if (batch != null) {
            // Null when no current batch loads, which makes getTransactionsForCurrentBatch return
            // an empty map without a query.
            batchNumber = String.valueOf(batch.getBatchNum());
        }
        return batchNumber;
    }

    /**
     * Returns the location body on success and throws the parseError text otherwise.
     */
    private LocationInformationResponse processLocationInformationResponse(Response<LocationInformationResponse> response) throws ExceptionSmokeBasic, IOException {
        LocationInformationResponse r = null;
        if (response.isSuccessful()) {
            r = response.body();
        } else {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            throw new ExceptionSmokeBasic(error.toString(), false);
        }
        return r;
    }

    /**
     * Returns the batch list body on success and throws the parseError text otherwise.
     */
    private BatchesResponse processResponseBatches(Response<BatchesResponse> response) throws ExceptionSmokeBasic, IOException {
        BatchesResponse ptr = null;
        if (response.isSuccessful()) {
            ptr = response.body();
        } else {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            throw new ExceptionSmokeBasic(error.toString(), false);
        }

        return ptr;
    }

    /**
     * Returns the transaction search body on success and throws the parseError text otherwise.
     */
    private ResponseBatchTransactions processResponseBatchTransaction(Response<ResponseBatchTransactions> response) throws ExceptionSmokeBasic, IOException {
        ResponseBatchTransactions ptr = null;
        if (response.isSuccessful()) {
            ptr = response.body();
        } else {
            RestAPIError error = CreditCardProcessorPaya.parseError(retrofit, response);
            throw new ExceptionSmokeBasic(error.toString(), false);
        }

        return ptr;
    }

    @Override
    public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForCurrentBatch() {
        // Looks up the current batch number first, so this makes two requests, or one when no
        // current batch is found.
        return getTransactionsForBatch(this.getCurrentBatchNumber());
    }

    @Override
    public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForBatch(String batchNumber) {
        LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = new LinkedHashMap<>();
        if (null != batchNumber) {
            try {
                Call<ResponseBatchTransactions> response = payaRestService.getBatchTransactions(batchNumber);
                ResponseBatchTransactions btr = processResponseBatchTransaction(response.execute());
                for (TransactionForResponse to : btr.getTransactions()) {
                    LOGGER.info("Retrieving -> " + to.getId() + " | Status: " + to.getStatusId());

                    CCPCreditCardTransactionObject ccto = buildCreditCardTransactionObject(this.pcca.getId(), to);
                    transactions.put(ccto.getTranKey(), ccto);

                    LOGGER.info("TRANSACTION: " + ccto);
                }

                LOGGER.info(transactions.size());
            } catch (Exception e) {
                LOGGER.info("Rest Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }

        return transactions;
    }

    /**
     * Only logs each location's name. Nothing is returned, and failures are printed.
     */
    public void locationInformation() {
        Call<LocationInformationResponse> locationInformationResponseCall = payaRestService.locationInformation();
        try {
            LocationInformationResponse lir = processLocationInformationResponse(locationInformationResponseCall.execute());
            for (Locationinfo li : lir.getLocationinfos()) {
                LOGGER.info(li.getName());
            }
        } catch (ExceptionSmokeBasic | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAbleToCloseBatch() {
        return false;
    }

    @Override
    public String isAbleToDeletePayment() {
        return null;
    }
}
