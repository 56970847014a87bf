/*
 * Connects the program's card-processor interface to the USAePay REST API v2 through Retrofit,
 * OkHttp and Jackson. The constructor wraps the supplied account and picks the production or
 * sandbox base URL. It builds one HTTP client carrying an interceptor given the API key and pin,
 * and creates the REST service only when the account has its vitals. Gateway methods build a
 * request object, execute the Retrofit call synchronously and pass the Response to a matching
 * processResponse helper, which returns the body on success or turns the error body into an
 * ExceptionSmokeBasic through parseError. Results are then mapped into the program's CCP types,
 * and the process methods drive Swing dialogs for terminal or keyed payments and check the outcome
 * against the expected amount.
 */
package com.solvitor.smoke.creditCardProcessing.main;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.creditCardProcessing.main.data.RestAPIError;
import com.solvitor.smoke.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPPaymentRequest;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.AVSCode;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.creditCardProcessing.main.gui.tools.DialogEmvReminderToTap;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.DialogUSAePayEMV;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.creditCardOnFile.DialogUSAePayPaymentMethodAdd;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayForm;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayFormHostedRefNum;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.tasks.TaskUSAePayProcessEMV;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.emvPayments.USAePayPaymentRequest;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.emvPayments.USAePayPaymentRequestStatus;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.StatusResponse;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.batch.ResponseBatchStatus;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.batch.ResponseBatchTransactions;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.BillingSchedule;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.Customer;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.CustomerRequest;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.CustomerTransactionRequest;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.PaymentMethod;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseAllCustomers;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseBillingSchedules;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomer;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomerPaymentMethods;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomerTransactions;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.RefundRequest;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.ResponseRefund;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionAdjustRequest;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionRequest;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionVoidRequest;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionVoidResponse;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.USAePayTransactionResponse;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Avs;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Batch;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Creditcard;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Transaction;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayConstants;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayInterceptor;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayRestService;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDigitalSignature;

import java.awt.Component;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * One instance holds the account wrapper, the Retrofit instance and the generated REST service,
 * and every gateway method shares them. None of them is reassigned after construction, so a
 * processor built from an account without vitals stays unconnected for its whole life.
 */
public class CreditCardProcessorUSAePay implements CreditCardProcessorInterface {

	
	// USAePay REST endpoints
	private static final String URL_PRODUCTION = "https://www.usaepay.com/api/v2";
	/**
	 * Chosen in the constructor when the account is not live.
	 */
	private static final String URL_SANDBOX = "https://sandbox.usaepay.com/api/v2";

	/* CUSTOM MEMBERS */
	private String CONNECTION_URL = null;
	/**
	 * Copied from the account only to be handed to the interceptor on the HTTP client, which is
	 * the only place they are read.
	 */
	private String API_KEY = null;
	private String API_PIN = null;
	/**
	 * One logging interceptor per processor; the constructor sets its level before it is added to
	 * the client.
	 */
	private HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
	/**
	 * Stays null unless the constructor reached the vitals branch, so gateway methods depend on
	 * isConnected() being true first.
	 */
	private USAePayRestService usaepayRestService = null;
	/**
	 * Kept as a field because parseError needs its registered converters to decode error bodies
	 * with the same Jackson setup used for successes.
	 */
	private Retrofit retrofit = null;
	/**
	 * Set true only as the last step of a fully built client, so it also signals that
	 * usaepayRestService is non-null.
	 */
	private boolean connected = false;
	
	/**
	 * Source of the account id stamped on every transaction, batch status and payment status built
	 * here.
	 */
	private USAePayCreditCardAccount ucca = null;
	
	/**
	 * A null account leaves every connection field null and connected false, with only a debug
	 * line logged.
	 */
	public CreditCardProcessorUSAePay (CreditCardAccount creditCardAccount) {
		
		// HTTP logging level (request bodies carry card data)
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

		if (creditCardAccount != null) {
			ucca = new USAePayCreditCardAccount (creditCardAccount);
			LOGGER.debug ("Credit Card Account Parameters Retrieved...");
			LOGGER.debug ("   Account: " + ucca.getTypeString());

			
			// Without vitals no client is built; the else branch only logs the configuration it
			// found.
			if (ucca.hasVitals()) {
				if (ucca.isLive()) {
					CONNECTION_URL = URL_PRODUCTION;
				} else {
					CONNECTION_URL = URL_SANDBOX;
				}
				// Key and pin are read before the client is built because the interceptor takes
				// them at construction.
				API_KEY = ucca.getAPIKey();
				API_PIN = ucca.getAPIPin();
				
				// Ensure that the base URL ends with a '/'
				if (CONNECTION_URL != null && !CONNECTION_URL.endsWith("/")) {
					// Retrofit rejects a base URL that does not end in a slash. Relative service
					// paths also resolve against it, so a base ending in v2 becomes v2/ and calls
					// land under v2 instead of replacing it.
					CONNECTION_URL += "/";
				}
				LOGGER.debug ("   " + CONNECTION_URL);
				// Timeout
				Integer timeout = ucca.getTimeout();
				// The account may carry no timeout; the shared default then becomes the whole-call
				// timeout in seconds.
				if (timeout == null) {
					timeout = CreditCardProcessingConstants.DEFAULT_TIMEOUT;
				}

				//single instance of this class knows the http client
				OkHttpClient client =
						new OkHttpClient.Builder()
						.addInterceptor(new USAePayInterceptor(API_KEY, API_PIN))
						.addInterceptor(logging)
						.callTimeout(timeout, TimeUnit.SECONDS)
						.build();
				// This mapper feeds the Jackson converter used for both success bodies and error
				// bodies.
				ObjectMapper objectMapper = new ObjectMapper();
				// Fields the gateway returns that the POJOs lack are ignored, so added response
				// fields do not turn into parse failures.
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				
				// Built only after CONNECTION_URL has its trailing slash.
				retrofit = new Retrofit.Builder()
						.baseUrl(CONNECTION_URL)
						.client(client)
						.addConverterFactory(JacksonConverterFactory.create(objectMapper))
						.build();
				// Retrofit generates the implementation of the service interface; all gateway
				// calls below go through it.
				usaepayRestService = retrofit.create(USAePayRestService.class);

				// Reached only after the service exists, so isConnected() true means calls can be
				// made.
				connected = true;

			} else {
				// Logs which piece is present so a missing key, pin or gateway id can be spotted;
				// connected stays false.
				LOGGER.debug ("Credit Card Account Parameters Found but Missing Vitals...");
				LOGGER.debug ("   GATEWAY ID: "  + ucca.getGatewayId());
				LOGGER.debug ("   LIVE: "  + ucca.isLive());
				if (ucca.isLive()) {
					LOGGER.debug ("   URL PRODUCTION: " + URL_PRODUCTION);
				} else {
					LOGGER.debug ("   URL SANDBOX: " + URL_SANDBOX);
				}
				ucca.print();
			}
		} else {
			// The processor is still created, but every gateway method needs the REST service that
			// was never built.
			LOGGER.debug ("Credit Card Account Parameters Not Found...");
		}
	}

	
	
	
	
		
	//=================================================================================================================
	//====================================== PROCESSING METHODS =======================================================
	//=================================================================================================================
	
	@Override
	public CCPPaymentStatus paymentStart (CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException {

		// USAePayPaymentRequest
		USAePayPaymentRequest usaePayPaymentRequest = new USAePayPaymentRequest (paymentRequest);

		// Send request to USA ePay
		Call<USAePayPaymentRequestStatus> psrCall = usaepayRestService.paymentStart (usaePayPaymentRequest);
		// Executes the call on the current thread; any non-2xx reply arrives as an
		// ExceptionSmokeBasic holding the parsed error.
		USAePayPaymentRequestStatus psr = processResponsePaymentStatus (psrCall);

		// POJO
		CCPPaymentStatus ps = parseIntoPaymentStatus (psr);
		
		return ps;
	}
	
	/**
	 * Looks up a payment request by the key returned from paymentStart and maps its current status
	 * the same way.
	 */
	@Override
	public CCPPaymentStatus paymentGetStatus (String requestKey) throws ExceptionSmokeBasic, IOException {

		// Send request to USA ePay

		Call<USAePayPaymentRequestStatus> psrCall = usaepayRestService.paymentGetStatus (requestKey);
		// Same synchronous path as paymentStart, so errors surface identically.
		USAePayPaymentRequestStatus psr = processResponsePaymentStatus (psrCall);
		
		// POJO
		CCPPaymentStatus ps = parseIntoPaymentStatus (psr);
		
		return ps;
	}
	
	/**
	 * Asks the gateway to cancel the payment request identified by requestKey; the reply is mapped
	 * like any other status.
	 */
	@Override
	public CCPPaymentStatus paymentCancel (String requestKey) throws ExceptionSmokeBasic, IOException {
		
		// Send request to USA ePay
		Call<USAePayPaymentRequestStatus> psrCall = usaepayRestService.paymentCancel (requestKey);
		USAePayPaymentRequestStatus psr = processResponsePaymentStatus (psrCall);
		
		// POJO
		CCPPaymentStatus ps = parseIntoPaymentStatus (psr);
		
		return ps;
	}
	
	/**
	 * Copies the gateway payment-request status into a CCPPaymentStatus, flattening the nested
	 * transaction, batch key and card fields.
	 */
	private CCPPaymentStatus parseIntoPaymentStatus (USAePayPaymentRequestStatus psr) {

		// Init
		CCPPaymentStatus ps = new CCPPaymentStatus ();
		
		// Set payment request status props
		ps.setKey (psr.getKey());
		ps.setStatus (psr.getStatus());
		ps.setType (psr.getType());
		ps.setExpiration (psr.getExpiration());
		
		// Transaction
		CCPTransaction t = new CCPTransaction (ucca.getId());
		// The transaction part can be absent, for example while a request is still pending.
		Transaction tranResult = psr.getTransaction();
		
		// When there is no transaction, the CCPPaymentStatus still gets an empty CCPTransaction
		// carrying only the account id, so callers never see a null transaction here.
		if (tranResult != null) {
			t.setType (tranResult.getType());
			t.setKey (tranResult.getKey());
			t.setRefNum (tranResult.getRefnum());
			t.setIsDuplicate (tranResult.getIsDuplicate());
			t.setResultCode (tranResult.getResultCode());
			t.setResult (tranResult.getResult());
			t.setAuthCode (tranResult.getAuthcode());
			t.setError (tranResult.getError());
			t.setErrorCode (tranResult.getErrorCode());
			t.setIccdata (tranResult.getIccdata());
			t.setProcRefnum (tranResult.getProcRefnum());
			
			// The batch is optional, so the batch key is left unset rather than read through a
			// null.
			if (tranResult.getBatch() != null) {
				t.setBatchKey (tranResult.getBatch().getKey());
			}
			
			// Credit Card Data
			Creditcard creditCard = tranResult.getCreditcard();
			// Card details are optional; without them last four and entry mode stay unset.
			if (creditCard != null) {
				// Last Four
				String lastFour = creditCard.getNumber();
				// Keeps only the trailing four characters, so a masked number ending in 1234
				// becomes 1234; a value of four characters or fewer is kept whole.
				if (lastFour.length() > 4) {
					lastFour = lastFour.substring (lastFour.length() - 4);
				}
	
				// Entry Mode
				String entryMode = "UNKNOWN";
				// A missing entry mode is reported as UNKNOWN instead of null.
				String entryModeObject = creditCard.getEntryMode();
				if (entryModeObject != null) {
					entryMode = entryModeObject;
				}
	
				// Set
				t.setLastFour (lastFour);
				t.setEntryMode (entryMode);
			}
			
			// These fields are copied whether or not card data was present.
			t.setAuthAmount (tranResult.getAuthAmount());
			t.setSignatureRequired (tranResult.getSignatureRequired());
			t.setTrantype(tranResult.getTrantype());
			t.setComplete(tranResult.getComplete());
		}
		
		// Attached even when empty, matching the null-transaction case above.
		ps.setTransaction (t);
		
		return ps;
	}

	//=================================================================================================================
	//====================================== PARSING METHODS ==========================================================
	//=================================================================================================================
	private USAePayPaymentRequestStatus processResponsePaymentStatus (Call<USAePayPaymentRequestStatus> psrCall) throws ExceptionSmokeBasic, IOException {
		
		// The blocking execute() happens here, so callers must not run these methods on a thread
		// that cannot wait for network I/O.
		USAePayPaymentRequestStatus psr = processResponsePaymentStatus (psrCall.execute());

		return psr;
	}
	
	/**
	 * Shared success and failure handling for every payment-request status reply.
	 */
	private USAePayPaymentRequestStatus processResponsePaymentStatus (Response<USAePayPaymentRequestStatus> response) throws ExceptionSmokeBasic, IOException {
		USAePayPaymentRequestStatus psr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			// Log rate limit
			String rateLimit = response.headers().get("X-Rate-Limit");
			// The rate-limit header is logged as-is and is null when the gateway omits it.
			LOGGER.info (rateLimit);

			// The decoded body is returned without further checks, so callers receive whatever the
			// converter produced.
			psr = response.body();
    		
    		return psr;

    	} else {
			// Decodes the error body into RestAPIError; its text becomes the exception message.
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}
	
	
	/**
	 * Same pattern as the payment-status helper, but for single-transaction replies used by
	 * lookups, adjustments and sales.
	 */
	private USAePayTransactionResponse processTransactionResponse (Response<USAePayTransactionResponse> response) throws ExceptionSmokeBasic, IOException {
		USAePayTransactionResponse tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			// Log rate limit
			String rateLimit = response.headers().get("X-Rate-Limit");
			LOGGER.info (rateLimit);

			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}
	
	/**
	 * Void and unvoid replies; unlike the other helpers, the rate-limit header is not logged here.
	 */
	private TransactionVoidResponse processTransactionVoidResponse (Response<TransactionVoidResponse> response) throws ExceptionSmokeBasic, IOException {
		TransactionVoidResponse tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}
	
	/**
	 * Used by customerAdd and customerGet; a successful reply is returned even if its body is
	 * null.
	 */
	private ResponseCustomer processResponseCustomer (Response<ResponseCustomer> response) throws ExceptionSmokeBasic, IOException {
		ResponseCustomer tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}

	/**
	 * Converts the batch body straight into a CCPBatchStatus stamped with this account's id; an
	 * empty body yields null rather than an exception.
	 */
	private CCPBatchStatus processResponseBatchStatus (Response<ResponseBatchStatus> response) throws ExceptionSmokeBasic, IOException {
		CCPBatchStatus bs = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			ResponseBatchStatus responseBatchStatus = response.body();
    		if (responseBatchStatus != null) {
    			// Key, opened time, status and scheduled time go through the constructor; totals
    			// and counts are set afterwards.
    			bs = new CCPBatchStatus (ucca.getId(), responseBatchStatus.getKey(), responseBatchStatus.getOpened(), responseBatchStatus.getStatus(), responseBatchStatus.getScheduled());
    			bs.setType (responseBatchStatus.getType());
    			bs.setBatchRefNum (responseBatchStatus.getBatchrefnum());
    			bs.setTotalAmount (responseBatchStatus.getTotalAmount());
    			bs.setTotalCount (responseBatchStatus.getTotalCount());
    			bs.setSalesAmount (responseBatchStatus.getSalesAmount());
    			bs.setSalesCount (responseBatchStatus.getSalesCount());
    			bs.setVoidsAmount (responseBatchStatus.getVoidsAmount());
    			bs.setVoidsCount (responseBatchStatus.getVoidsCount());
    			bs.setRefundsAmount (responseBatchStatus.getRefundsAmount());
    			bs.setRefundsCount (responseBatchStatus.getRefundsCount());
    			bs.setSequence (responseBatchStatus.getSequence());
    		}
    		
    		return bs;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}
	
	/**
	 * Batch transaction lists, current or by key, with rate-limit logging like the transaction
	 * helper.
	 */
	private ResponseBatchTransactions processResponseBatchTransaction (Response<ResponseBatchTransactions> response) throws ExceptionSmokeBasic, IOException {
		ResponseBatchTransactions tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
    		
			// Log rate limit
			String rateLimit = response.headers().get("X-Rate-Limit");
			LOGGER.info (rateLimit);

			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}

	//=================================================================================================================
	//====================================== TRANSACTION METHODS ======================================================
	//=================================================================================================================
	@Override
	public CCPManualCreditCardDetails processRefund (String tranKey, double refundAmount) throws ExceptionSmokeBasic {
		// Null on entry; on every path that does not throw, it is replaced by a built details
		// object.
		CCPManualCreditCardDetails refRefund = null;
		
		try {
			// The command text tells the gateway this is a refund against the given transaction
			// key for refundAmount.
			RefundRequest rr = new RefundRequest ("refund", String.valueOf (tranKey), refundAmount);
			Call<ResponseRefund> call = usaepayRestService.refundTransaction (rr);
			// HTTP-level failures throw here, before the result code is read.
			ResponseRefund response = processResponseRefund (call.execute());
			
			// Not approved
			if (!response.getResultCode().equals("A")) {
				// A reply that arrived but carries any result code other than A is turned into an
				// HTML error showing the card result and code.
				throw new ExceptionSmokeBasic ("<html>Refund failed!<br><br>Card " + response.getResult() + "<br>Reason: " + response.getResultCode() + "</html>");
			}
			
			String batchKey = null;
			// A refund may come back without a batch, in which case the batch key stays null.
			if (response.getBatch() != null) {
				batchKey = response.getBatch().getKey();
			}
			
			// Ref num as number when possible
			String refNumber = response.getRefnum();
			// A numeric ref num such as 3101234567 is stored as a Long; a non-numeric one leaves
			// it null and the refund still succeeds.
			Long refNumberLong = null;
			try {
				refNumberLong = Long.parseLong (refNumber);
			} catch (NumberFormatException e) {}
			
			// Carries the ref num, auth code, transaction key and batch key back to the caller.
			refRefund = new CCPManualCreditCardDetails (ucca.getId(), null, refNumberLong, response.getAuthcode(), response.getKey(), batchKey);
			LOGGER.info ("REF SET");
			
			return refRefund;
		} catch (ExceptionSmokeBasic e) {
			// Gateway and approval errors pass through unchanged, while I/O failures are rewrapped
			// below so callers deal with one exception type.
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}

	@Override
	public CCPCreditCardTransactionObject getTransaction (String transactionId) {
		// Any failure in either lookup is logged and swallowed, so null means not found or not
		// reachable.
		CCPCreditCardTransactionObject ccto = null;
		
		// Try as ref num first
		try {
			// An all-digit id such as 3101234567 is tried first as a ref num; an id with letters
			// throws here and goes straight to the key lookup.
			Long refNum = Long.parseLong (transactionId);
			// If the ref-num lookup fails and returns null, the same text is retried below as a
			// transaction key.
			ccto = getTransaction (refNum);
		} catch (NumberFormatException e) {}
		
		// Otherwise as tran key
		if (ccto == null) {
			try {
				LOGGER.info ("Retrieving USAePay TranKey: " + transactionId);
				// The transaction key is sent as the path value of the get-transaction call.
				Call<USAePayTransactionResponse> response = usaepayRestService.getTransaction (transactionId);
				USAePayTransactionResponse tr = processTransactionResponse (response.execute());
				ccto = buildCreditCardTransactionObject (ucca.getId(), tr);
			} catch (Exception e) {
				LOGGER.info ("REST Exception: " + e.getMessage());
			}
		}
		
		return ccto;
	}

	/**
	 * Fetches by ref num; errors are logged and the method returns null instead of throwing.
	 */
	@Override
	public CCPCreditCardTransactionObject getTransaction (Long refNum) {
		CCPCreditCardTransactionObject ccto = null;
		
		try {
			LOGGER.info ("Retrieving USAePay RefNum #" + refNum);
			// The number is sent as text because the service method takes a string.
			Call<USAePayTransactionResponse> response = usaepayRestService.getTransactionViaRefNum (String.valueOf (refNum));
			USAePayTransactionResponse tr = processTransactionResponse (response.execute());
			ccto = buildCreditCardTransactionObject (ucca.getId(), tr);
		} catch (Exception e) {
			LOGGER.info ("Soap Exception: " + e.getMessage());
		}
		
		return ccto;
	}

	/**
	 * Static so the batch and customer-history loops can map gateway transactions without extra
	 * state; a null input gives a null result.
	 */
	static CCPCreditCardTransactionObject buildCreditCardTransactionObject (Integer creditCardAccountId, USAePayTransactionResponse tr) {
		CCPCreditCardTransactionObject ccto = null;
		
		if (tr != null) {
			// AVS
			String avsResultCode = "";
			String avsResult = "";
			Avs avs = tr.getAvs();
			// AVS data is optional; without it both AVS fields stay empty strings.
			if (avs != null) {
				avsResultCode = tr.getAvs().getResultCode();
				avsResult = tr.getAvs().getResult();
				AVSCode.getAvsMeaning (avsResultCode, avsResult);
			}
			
			String tranType = tr.getTrantype();
			String refNum = tr.getRefnum();
			String transactionId = tr.getOrderid();
			String date = tr.getCreated();
			
			// Amount excludes tip
			double tip = 0.0;
			// A tip that does not parse as a number counts as zero.
			try {
				tip = Double.parseDouble (tr.getAmountDetail().getTip());
			} catch (NumberFormatException e) {}
			// The stored amount excludes the tip: a total of 25.00 with a 5.00 tip gives 20.0,
			// rounded by Utils.round. validatePayment later compares this figure exactly.
			double amount = Utils.round (Double.parseDouble (tr.getAmount()) - tip);
			
			String cardNumber = tr.getCreditcard().getNumber();
			String expDate = tr.getCreditcard().getExpiration();
			String description = tr.getDescription();
			String account = "";
			String status = tr.getStatus();
			String usaEPayStatusCode = tr.getStatusCode();
			// Both branches below copy the gateway status code, so statusCode always ends equal to
			// it; S is what marks a settled transaction.
			String statusCode = "U";
			if (usaEPayStatusCode.equals("S")) {
				statusCode = "S";
			} else {
				statusCode = usaEPayStatusCode;
			}
			String authCode = tr.getAuthcode();
			String resultCode = tr.getResultCode();
			String nameOnCard = tr.getCreditcard().getCardholder();
			String tranKey = tr.getKey();
			
			String batchKey = null;
			Batch batch = tr.getBatch();
			if (batch != null) {
				batchKey = batch.getKey();
			}
			
			// Type
			String type = "Unknown";
			if (tranType.equals("Credit Card Refund (Credit)")) {
				type = "Refund";
			} else if (tranType.equals("Credit Card Sale")) {
				type = "Sale";
			} else if (tranType.equals("Voided Credit Card Sale")) {
				type = "Voided";
			}
			
			// Allowed actions
			boolean settled = statusCode.equals("S");
			boolean voidable = !settled;
			if (voidable && type == "Voided") {
				voidable = false;
			}
			boolean refundable = true;
			if (refundable && type == "Refund") {
				refundable = false;
			}
			boolean completable = false;
			
			// The card number is passed through as the gateway returned it, and the statement
			// descriptor account is always empty.
			ccto = new CCPCreditCardTransactionObject (creditCardAccountId, type, tranKey, batchKey, null, refNum, transactionId, date, amount, tip, cardNumber, expDate, description, account, status, statusCode, authCode, resultCode, avsResultCode, nameOnCard, refundable, voidable, settled, completable);
		}
		
		return ccto;
	}

	@Override
	public CCPCreditCardAccountTotals getTotalsForBatch (String batchKey) {
		// Totals are built from the filtered transaction map returned by getTransactionsForBatch.
		return new CCPCreditCardAccountTotals (ucca.getId(), batchKey, getTransactionsForBatch (batchKey));
	}

	@Override
	public CCPCreditCardAccountTotals getTotalsForCurrentBatch () {
		// The current-batch list is fetched first, because the batch key is taken from its
		// contents.
		LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = getTransactionsForCurrentBatch();
		
		String batchKey = null;
		if (transactions.size() > 0) {
			// The key comes from the first transaction; an empty batch gives a null key to the
			// totals object.
			batchKey = transactions.values().iterator().next().getBatchKey();
		}
		
		return new CCPCreditCardAccountTotals (ucca.getId(), batchKey, transactions);
	}

	@Override
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForCurrentBatch () {
		// Null selects the gateway's current-batch endpoint in getTransactionsForBatch.
		return getTransactionsForBatch (null);
	}

	@Override
	public ResultAndError applyTip (String tranKey, String refNum, double originalAmount, double tip) {
		// Starts as FAILED with a support message. A gateway reply overwrites only the result, and
		// an exception overwrites only the error, so the support text stays when the call
		// succeeds.
		ResultAndError result = new ResultAndError ("FAILED", "Failed to set tip. Contact " + SMoKEMetaData.getSystemName() + " Support.");
		
		try {
			USAePayTransactionResponse tr = null;
			// The adjustment request carries both the original amount and the tip, identified by
			// key and ref num.
			TransactionAdjustRequest tar = new TransactionAdjustRequest (tranKey, refNum, originalAmount, tip);
			Call<USAePayTransactionResponse> response = usaepayRestService.adjustTransaction (tar);
			tr = processTransactionResponse (response.execute());
			
			// The result text maps to Approved, Error or Unknown; nothing else in the reply is
			// inspected.
			if (tr.getResult().equals("Approved")) {
				result.setResult ("Approved");
			} else if (tr.getResult().equals("Error")) {
				result.setResult ("Error");
			} else {
				result.setResult ("Unknown");
			}
			
			LOGGER.info ("    Applying " + tip + " tip");
			LOGGER.info ("      RefNum: " + refNum);
			LOGGER.info ("      tranKey: " + tranKey);
			LOGGER.info ("      Result: " + tr.getResult());
		} catch (ExceptionSmokeBasic | IOException e) {
			result.setError (e.getMessage());
		}
		
		return result;
	}

	@Override
	public boolean setTransactionId (String tranKey, Integer transactionId) {
		// Stays false for a null key, for any exception, and when the reply lacks a key.
		boolean success = false;
		
		if (tranKey != null) {
			try {
				// Reuses the adjust endpoint with the program's transaction id instead of a tip.
				TransactionAdjustRequest tar = new TransactionAdjustRequest (tranKey, transactionId);
				Call<USAePayTransactionResponse> response = usaepayRestService.adjustTransaction (tar);
				USAePayTransactionResponse tr = processTransactionResponse (response.execute());
				if (tr != null && tr.getKey() != null) {
					// Success means the gateway echoed back the same transaction key that was
					// sent.
					success = tr.getKey().equals(tranKey);
				}
			} catch (ExceptionSmokeBasic | IOException e) {}
		}
		
		return success;
	}

	@Override
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForBatch (String batchNumber) {
		// Insertion-ordered and keyed by transaction key. A duplicate key keeps its first position
		// but takes the later value, and an exception part-way returns whatever was added before
		// it.
		LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = new LinkedHashMap<String, CCPCreditCardTransactionObject> ();
		
		try {
			// Current batch when no batch given
			Call<ResponseBatchTransactions> response = null;
			// A null batch number selects the current open batch instead of a specific one.
			if (null == batchNumber) {
				response = usaepayRestService.getBatchTransactionsCurrent();
			} else {
				response = usaepayRestService.getBatchTransactions (batchNumber);
			}
			// The reply holds both a total count and the data page; both sizes are logged.
			ResponseBatchTransactions btr = processResponseBatchTransaction (response.execute());
			LOGGER.info (btr.getTotal());
			LOGGER.info (btr.getData().size());
			
			for (USAePayTransactionResponse to : btr.getData()) {
				LOGGER.info ("Retrieving -> " + to.getKey() + " | Type Code: " + to.getTrantypeCode());
				if (to.getKey().equals("bnftqhqyrd50s8q")) {
					LOGGER.info ("Retrieving -> " + to.getKey() + " | Type Code: " + to.getTrantypeCode());
				}
				
				// Only approved transactions of the listed type codes
				if (!to.getTrantypeCode().equals("C") && !to.getTrantypeCode().equals("S")
						&& !to.getTrantypeCode().equals("V") && !to.getTrantypeCode().equals("Z")
						&& !to.getTrantypeCode().equals("D") && !to.getTrantypeCode().equals("N")
						&& !to.getTrantypeCode().equals("W") || !to.getResultCode().equals("A")) {
					// With && binding tighter than ||, an entry is skipped when its type code is
					// outside C, S, V, Z, D, N, W or its result code is not A. Code S with result
					// A is kept, S with D is skipped, and any other code is skipped regardless of
					// result.
					continue;
				}
				
				// Each kept entry is mapped with this processor's account id.
				CCPCreditCardTransactionObject ccto = buildCreditCardTransactionObject (ucca.getId(), to);
				transactions.put (ccto.getTranKey(), ccto);
				LOGGER.info ("TRANSACTION: " + ccto);
			}
			
			LOGGER.info (transactions.size());
		} catch (Exception e) {
			// Any failure, including a null list, is logged and the map built so far is returned.
			LOGGER.info ("Rest Exception: " + e.getMessage());
		}
		
		return transactions;
	}

	@Override
	public boolean voidTransaction (String tranKey) throws ExceptionSmokeBasic {
		boolean success = false;
		
		LOGGER.debug ("USA ePay - Voiding Tran Key " + tranKey);
		// Uses the string lookup, so a numeric ref num also works as the argument.
		CCPCreditCardTransactionObject ccto = getTransaction (tranKey);
		
		if (ccto == null) {
			LOGGER.debug ("USA ePay - Voiding Tran Key " + tranKey + " - Can't find transaction on USAePay.");
			// A missing transaction is an error rather than a false return, so callers can show
			// the message.
			throw new ExceptionSmokeBasic ("<html>Can't find the transaction on USAePay.<br><br>Ref Num = " + tranKey);
		}
		
		// Not settled yet
		if (!ccto.getStatusCode().equals("S")) {
			// Only unsettled transactions, whose status code is not S, can be voided; settled ones
			// fall through to the refund advice below.
			try {
				LOGGER.debug ("USA ePay - Voiding Tran Key " + tranKey + " - Processing Void");
				// The first argument is 0 here and 1 in unvoidTransaction; that is the only
				// difference between the two requests sent to the same endpoint.
				TransactionVoidRequest tvr = new TransactionVoidRequest (0, tranKey, null);
				Call<TransactionVoidResponse> call = usaepayRestService.voidTransaction (tvr);
				TransactionVoidResponse response = processTransactionVoidResponse (call.execute());
				// Only an Approved result counts as success; any other result returns false
				// without throwing.
				success = response.getResult().equals("Approved");
				LOGGER.debug ("USA ePay - Voiding Tran Key " + tranKey + " - Void Success = " + success);
				
				return success;
			} catch (ExceptionSmokeBasic e) {
				throw e;
			} catch (IOException e) {
				throw new ExceptionSmokeBasic (e.getMessage());
			}
		}
		
		LOGGER.debug ("USA ePay - Voiding Tran Key " + tranKey + " - Can't void this transaction because it has already been settled. The batch was closed.");
		// Reached only when the transaction is settled.
		throw new ExceptionSmokeBasic ("Can't void this transaction because it has already been settled. The batch was closed. Try a refund.");
	}

	@Override
	public boolean unvoidTransaction (String tranKey) throws ExceptionSmokeBasic {
		boolean success = false;
		
		LOGGER.debug ("USA ePay - Unvoiding Tran Key " + tranKey);
		// Same lookup and settled check as voidTransaction, so the two methods fail in the same
		// places.
		CCPCreditCardTransactionObject ccto = getTransaction (tranKey);
		
		if (ccto == null) {
			LOGGER.debug ("USA ePay - Unvoiding Tran Key " + tranKey + " - Can't find transaction on USAePay.");
			throw new ExceptionSmokeBasic ("<html>Can't find the transaction on USAePay.<br><br>Tran Key = " + tranKey);
		}
		
		// Not settled yet
		if (!ccto.getStatusCode().equals("S")) {
			try {
				LOGGER.debug ("USA ePay - Unvoiding Tran Key " + tranKey + " - Processing Unvoid");
				// The same void endpoint with the flag set to 1 reverses a void on an open batch.
				TransactionVoidRequest tvr = new TransactionVoidRequest (1, tranKey, null);
				Call<TransactionVoidResponse> call = usaepayRestService.voidTransaction (tvr);
				TransactionVoidResponse response = processTransactionVoidResponse (call.execute());
				success = response.getResult().equals("Approved");
				LOGGER.debug ("USA ePay - Unvoiding Tran Key " + tranKey + " - Unvoid Success = " + success);
				
				return success;
			} catch (ExceptionSmokeBasic e) {
				throw e;
			} catch (IOException e) {
				throw new ExceptionSmokeBasic (e.getMessage());
			}
		}
		
		LOGGER.debug ("USA ePay - Unvoiding Tran Key " + tranKey + " - Can't unvoid this transaction because it has already been settled. The batch was closed.");
		// A settled transaction cannot be unvoided through this API; the message points the user
		// to the gateway's own web portal.
		throw new ExceptionSmokeBasic ("Can't unvoid this transaction because it has already been settled. The batch was closed. Log into secure.usaepay.com and find voided transaction and do quick sale.");
	}


	//=================================================================================================================
	//====================================== ERROR PARSING ============================================================
	//=================================================================================================================
	/**
	 * Parses out error in REST API
	 */
	public static RestAPIError parseError(Retrofit retrofit, Response<?> response) {
	    // Uses the Retrofit instance's converters, which here means the Jackson mapper that
	    // ignores unknown fields.
	    Converter<ResponseBody, RestAPIError> converter =
	            retrofit
	                    .responseBodyConverter(RestAPIError.class, new Annotation[0]);
	    RestAPIError error;

	    try {
	        // If the error body cannot be read or decoded, an empty RestAPIError is returned, so
	        // the caller's exception message may carry no gateway detail.
	        error = converter.convert(response.errorBody());
	    } catch (IOException e) {
	        return new RestAPIError();
	    }

	    return error;
	}

	
	//=================================================================================================================
	//====================================== CUSTOMER & BATCH METHODS =================================================
	//=================================================================================================================
	@Override
	public String customerAdd (CreditCardAccountCustomer uccac) throws ExceptionSmokeBasic {
		// Null when the gateway returns an empty body; otherwise the new customer's key.
		String customerKey = null;
		
		try {
			CustomerRequest cr = new CustomerRequest (uccac);
			Call<ResponseCustomer> call = usaepayRestService.customerAdd (cr);
			ResponseCustomer response = processResponseCustomer (call.execute());
			if (response != null) {
				customerKey = response.getKey();
			}
			
			return customerKey;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}

	@Override
	public CCPBatchStatus batchGetStatus (String batchKey) throws ExceptionSmokeBasic {
		CCPBatchStatus bs = null;
		
		// A null key returns null without any gateway call.
		if (batchKey != null) {
			try {
				Call<ResponseBatchStatus> call = usaepayRestService.getBatch (batchKey);
				bs = processResponseBatchStatus (call.execute());
			} catch (ExceptionSmokeBasic e) {
				throw e;
			} catch (IOException e) {
				throw new ExceptionSmokeBasic (e.getMessage());
			}
		}
		
		return bs;
	}

	@Override
	public CCPBatchStatus batchGetStatusCurrent () throws ExceptionSmokeBasic {
		CCPBatchStatus bs = null;
		
		try {
			// Asks for the open batch without needing its key.
			Call<ResponseBatchStatus> call = usaepayRestService.getBatchCurrent();
			bs = processResponseBatchStatus (call.execute());
			
			return bs;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}

	@Override
	public boolean batchClose () throws ExceptionSmokeBasic {
		// No close command is sent here; the result only reports whether the current batch's
		// status text is closing.
		boolean closed = false;
		
		CCPBatchStatus batchStatus = batchGetStatusCurrent();
		if (batchStatus != null) {
			closed = batchStatus.getStatus().equals("closing");
		}
		
		return closed;
	}

	@Override
	public CCPCustomer customerGet (String customerKey) throws ExceptionSmokeBasic {
		// Null if the reply body is empty; otherwise the body's own conversion to CCPCustomer.
		CCPCustomer ccp = null;
		
		try {
			Call<ResponseCustomer> call = usaepayRestService.customerGet (customerKey);
			ResponseCustomer response = processResponseCustomer (call.execute());
			if (response != null) {
				ccp = response.getCCPCustomer();
			}
			
			return ccp;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}

	@Override
	public boolean isConnected () {
		// True only when the constructor built the REST service; gateway methods rely on this.
		return connected;
	}

	
	//=================================================================================================================
	//====================================== CONFIRMATION METHODS =====================================================
	//=================================================================================================================
	@Override
	public boolean paymentMethodDelete (String customerKey, String paymentMethodKey) throws ExceptionSmokeBasic {
		// True only when the status reply reports success; HTTP failures throw instead of
		// returning false.
		boolean b = false;
        try {
    		Call<StatusResponse> call = usaepayRestService.customerPaymentMethodsDelete(customerKey, paymentMethodKey);
    		StatusResponse response = processStatusResponse (call.execute());
    		if (response.isSuccess()) {
    			b = true;
    		}
    		
    		return b;
        } catch (ExceptionSmokeBasic e) {
        	throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}

	/**
	 * Same success and error handling as the other helpers, for replies that carry only a status.
	 */
	private StatusResponse processStatusResponse (Response<StatusResponse> response) throws ExceptionSmokeBasic, IOException {
		StatusResponse tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			tr = response.body();
			
    		return tr;
    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}

	//=================================================================================================================
	//====================================== LAUNCHER ================================================================
	//=================================================================================================================
	@Override
	public void paymentMethodAdd (HBUser user, CreditCardAccountCustomer uccac) throws ExceptionSmokeBasic {
		// Dialog
		DialogUSAePayPaymentMethodAdd d = new DialogUSAePayPaymentMethodAdd (user, uccac);
		// Centred on the active window; whatever the dialog does with the customer happens inside
		// it.
		d.setLocationRelativeTo (SmokeUtils.getActiveWindow());
		d.setVisible (true);
	}

	//=================================================================================================================
	//====================================== PAYMENT METHODS & HISTORY ================================================
	//=================================================================================================================
	
	private ResponseCustomerPaymentMethods processResponseCustomerPaymentMethod (Response<ResponseCustomerPaymentMethods> response) throws ExceptionSmokeBasic, IOException {
		// The payment-method list reply, returned unchanged on success.
		ResponseCustomerPaymentMethods tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}

	/**
	 * Creation replies arrive as a list; the first element is used and an empty or null list gives
	 * null.
	 */
	private PaymentMethod processResponseCustomerPaymentMethodCreation (Response<List<PaymentMethod>> response) throws ExceptionSmokeBasic, IOException {

		PaymentMethod pm = null;
		List<PaymentMethod> tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			tr = response.body();
			// Returned as a list; the first entry is used
			if (tr != null && tr.size() > 0) {
				pm = tr.get (0);
			}
    		
    		return pm;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}
	
	@Override
	public LinkedList<CCPCreditCardTransactionObject> customerHistoryGet (CreditCardAccountCustomer uccac) throws ExceptionSmokeBasic {

		// Each gateway transaction is mapped with this processor's account id, not an id from the
		// customer record.
		LinkedList<CCPCreditCardTransactionObject> transactions = new LinkedList<CCPCreditCardTransactionObject> ();
        try {
    		Call<ResponseCustomerTransactions> call = usaepayRestService.customerTransactionsGet (uccac.getCreditCardCustomerKey());
    		// HTTP failures throw here, so a partial history is never returned.
    		ResponseCustomerTransactions response = processResponseCustomerTransactions (call.execute());
    		
    		for (USAePayTransactionResponse tr : response.getTransactions() ) {
        		CCPCreditCardTransactionObject ccto = buildCreditCardTransactionObject (ucca.getId(), tr);
    			transactions.add (ccto);
    		}
		} catch (ExceptionSmokeBasic e) {
        	throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
        
		LOGGER.info ("getCustomerHistory() -> " + transactions.size() + " transactions");

		return transactions;
	}
	
	private ResponseCustomerTransactions processResponseCustomerTransactions (Response<ResponseCustomerTransactions> response) throws ExceptionSmokeBasic, IOException {
		ResponseCustomerTransactions tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
    		
			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}
	
	@Override
	public List<CCPBillingSchedule> billingScheduleGet (String customerKey) throws ExceptionSmokeBasic {
		// Null when the gateway sends no schedule list, and an empty list when it sends an empty
		// one; callers must handle both.
		List<CCPBillingSchedule> billingSchedules = null;

		try {
			Call<ResponseBillingSchedules> call = usaepayRestService.customerBillingSchedulesGet (customerKey);
    		ResponseBillingSchedules response = processResponseBillingSchedules (call.execute());
			
    		// Each USAePay schedule converts itself through getCCPBillingSchedule.
    		List<BillingSchedule> billingSchedulesUSAePay = response.getBillingSchedule();
    		if (billingSchedulesUSAePay != null) {
    			billingSchedules = new ArrayList<CCPBillingSchedule> ();
    			for (BillingSchedule bs : billingSchedulesUSAePay) {
    				billingSchedules.add (bs.getCCPBillingSchedule());
    			}
    		}
			
			return billingSchedules;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}
	
	/**
	 * Billing-schedule replies, returned unchanged on success.
	 */
	private ResponseBillingSchedules processResponseBillingSchedules (Response<ResponseBillingSchedules> response) throws ExceptionSmokeBasic, IOException {
		ResponseBillingSchedules tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
    		
			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}
	
	@Override
	public List<CCPPaymentMethod> customerPaymentMethodsGet (String customerKey) throws ExceptionSmokeBasic {

		LOGGER.info ("Loading payment methods for USAePay Customer Key: " + customerKey);
		// Null versus empty follows the same rule as billingScheduleGet.
		List<CCPPaymentMethod> paymentMethods = null;
		
        try {
    		Call<ResponseCustomerPaymentMethods> call = usaepayRestService.customerPaymentMethodsGet(customerKey);
    		ResponseCustomerPaymentMethods response = processResponseCustomerPaymentMethod (call.execute());
    		List<PaymentMethod> paymentMethodsUSAePay = response.getPaymentMethod();
    		
    		if (paymentMethodsUSAePay != null) {
    			paymentMethods = new ArrayList<CCPPaymentMethod> ();
    			for (PaymentMethod pm : paymentMethodsUSAePay) {
    				paymentMethods.add (pm.getCCPPaymentMethod());
    			}
    		}
    		
    		return paymentMethods;
    		
		} catch (ExceptionSmokeBasic e) {
        	throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}

	/**
	 * All-customers replies, used only by customerMap.
	 */
	private ResponseAllCustomers processResponseAllCustomers (Response<ResponseAllCustomers> response) throws ExceptionSmokeBasic, IOException {
		ResponseAllCustomers tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}

	/**
	 * Refund replies, used by processRefund before the approval check.
	 */
	private ResponseRefund processResponseRefund (Response<ResponseRefund> response) throws ExceptionSmokeBasic, IOException {
		ResponseRefund tr = null;
		
    	// Succeeded
		if (response.isSuccessful()) {
			tr = response.body();
    		
    		return tr;

    	} else {
			RestAPIError error = parseError (retrofit, response);
			throw new ExceptionSmokeBasic (error.toString(), false);
    	}
	}

	/**
	 * Maps numeric customer ids to USAePay customer keys.
	 */
	public HashMap<Integer, String> customerMap () throws ExceptionSmokeBasic {
		// Maps numeric customer ids to gateway keys. Ids such as A-17, and null ids, fail parseInt
		// and are skipped, while 1042 becomes key 1042. If two customers share a number, the later
		// one in the list wins.
		HashMap<Integer, String> customers = new HashMap<Integer, String> ();
		
		try {
			Call<ResponseAllCustomers> call = usaepayRestService.customerGetAll();
			ResponseAllCustomers response = processResponseAllCustomers (call.execute());
			for (Customer c : response.getCustomers()) {
				// Skip non-numeric customer ids
				try {
					customers.put (Integer.parseInt (c.getCustid()), c.getKey());
				} catch (NumberFormatException e) {}
			}
			
			return customers;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}
	
	//=================================================================================================================
	//====================================== COMMAND METHODS ==========================================================
	//=================================================================================================================
	@Override
	public CCPTransaction doTransactionCustomerAccount (String customerKey, String paymentMethodKey, double amount, String description) throws ExceptionSmokeBasic {
		// A zero or negative amount returns null without contacting the gateway.
		CCPTransaction ccpTR = null;
		
		if (amount > 0.0) {
			CustomerTransactionRequest ctr = new CustomerTransactionRequest ();
			ctr.setCustkey (customerKey);
			// The amount is sent as Java's double text, so 12.5 becomes 12.5 and 20 becomes 20.0.
			ctr.setAmount (String.valueOf (amount));
			// This command charges a stored payment method of an existing customer rather than raw
			// card data.
			ctr.setCommand ("customer:sale");
			ctr.setPaymethodKey (paymentMethodKey);
			ctr.setDescription (description);
			
			try {
				Call<USAePayTransactionResponse> call = usaepayRestService.doTransactionCustomerKey (ctr);
				USAePayTransactionResponse tr = processTransactionResponse (call.execute());
				// The reply converts itself into a CCPTransaction stamped with this account's id.
				ccpTR = tr.getCCPTransaction (ucca.getId());
			} catch (ExceptionSmokeBasic e) {
				throw e;
			} catch (IOException e) {
				throw new ExceptionSmokeBasic (e.getMessage());
			}
		}
		
		return ccpTR;
	}
	
	/** Processes a sale from swiped or manually keyed card data.
	 *  
	 * @param cci card input
	 * @param originalAmount amount to charge
	 * @param accountId account the sale is made for, may be null
	 * @return the processed transaction
	 * @throws ExceptionSmokeBasic
	 */
	@Override
	public CCPTransaction doTransaction (CCPInput cci, double originalAmount, Integer accountId) throws ExceptionSmokeBasic {

		// Builds a sale from either swiped track data or keyed number and expiry, then sends it
		// synchronously.
		CCPTransaction ccpTransactionResponse = null;

		// Build Transaction Request
		TransactionRequest tr = new TransactionRequest ();

		// Command
		tr.setCommand("sale");

		// Customer ID
		if (null != accountId) {
			LOGGER.debug ("USA ePay - Customer ID - Setting");
			// The account number travels only in the comments field, prefixed by the system name.
			tr.setComments(SMoKEMetaData.getSystemName() + " Account #:" + accountId);
			LOGGER.debug ("USA ePay - Customer ID - " + accountId);
		}
		
		// Amount
		LOGGER.debug ("USA ePay - Amount - Setting");
		// Sent as the double's text, so 20.0 goes out as 20.0.
		tr.setAmount(String.valueOf(originalAmount));
		LOGGER.debug ("USA ePay - Amount - " + originalAmount);
		
		// DESCRIPTION
		LOGGER.debug ("USA ePay - Description - Setting");
		// The readable name, or a keyed fallback, gets the current date and time appended so each
		// description differs.
		String description = cci.getNameReadable();
		if (null == description) {
			description = "Manually Keyed. Name Unavailable.";
		}
		description = description + " - " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(System.currentTimeMillis());
		tr.setDescription(description);
		LOGGER.debug ("USA ePay - Description - " + description);
		
		// Invoice ID & Order ID - taken from the current time
		LOGGER.debug ("USA ePay - Invoice & Order ID - Setting");
		// The id is the five digits before the last digit of the current milliseconds, so a value
		// ending in 123456 yields 12345. These digits repeat every million milliseconds.
		long time= System.currentTimeMillis();
		String timeString = String.valueOf (time);
		String transactionString = timeString.substring(timeString.length() - 6, timeString.length() - 1);
		tr.setInvoice(transactionString);
		tr.setOrderid(transactionString);
		LOGGER.debug ("USA ePay - Invoice & Order ID - " + transactionString);
		
		// MANUAL
		Creditcard cc = new Creditcard();
		// The cardholder name is sent only for keyed entries; track data carries its own.
		if (cci.getMagStripe() == null) {
			LOGGER.debug ("USA ePay - Account Holder - Setting");
			cc.setCardholder(cci.getCardholderName());
			LOGGER.debug ("USA ePay - Account Holder - " + cci.getCardholderName());
		} 

        // Credit Card - Not Encrypted - MAG STRIPE
		if (cci.getMagStripe() != null) {
			LOGGER.debug ("USA ePay - Not Encrypted - Mag Stripe - Setting");
	        // Track data replaces number and expiry entirely; the two entry paths are exclusive.
	        cc.setMagstripe(cci.getMagStripe());
			LOGGER.debug ("USA ePay - Not Encrypted - Mag Stripe - Set!");

        // Credit Card - Not Encrypted - Manually Keyed
		} else {
			LOGGER.debug ("USA ePay - No Mag Stripe - Manually Keyed - Setting");
			// The keyed path sends the full number and the expiry from the input.
			cc.setNumber(cci.getCardNumber());
			
	        // Credit Card - Exp Date
			cc.setExpiration(cci.getCardExpirationDate());
			LOGGER.debug ("USA ePay - No Mag Stripe - Manually Keyed - Set!");
		}

        // Credit Card - AvsStreet
        // Credit Card - AVSPostalCode
		if (cci.getAvsStreet() != null && cci.getAvsZip() != null) {
			// AVS is attached only when both street and zip are present; either one alone is
			// dropped.
			LOGGER.debug ("USA ePay - AVS - Setting");
			cc.setAvsStreet (cci.getAvsStreet ());
			cc.setAvsPostalcode (cci.getAvsZip ());
			
			// Logging
			LOGGER.info ("AVS Zip Code Passed In = " + cci.getAvsZip());
			LOGGER.info ("AVS Zip Code In USAePay Object= " + cc.getAvsPostalcode());
		}

        // Credit Card - Card Code
		if (cci.getCardCode () != null) {
			// The card code is optional and sent only when given.
			LOGGER.debug ("USA ePay - Card Code - Setting");
			cc.setCvc(cci.getCardCode ());
			
			// Logging
			LOGGER.info ("Card Code In USAePay Object set");
		}

		// MANUAL/EMV - Card Present
		LOGGER.debug ("USA ePay - Card Present - Setting");
		// The card-present flag is logged but not placed in the request.
		LOGGER.debug ("USA ePay - Card Present - " + cci.getCardPresent());

        // Transaction Details
		LOGGER.debug ("USA ePay - Transaction Details - Setting");
		// The card object must be attached before sending, or the sale carries no card data.
		tr.setCreditcard(cc);
		LOGGER.debug ("USA ePay - Transaction Details - Set!");
		
        // Logging
		LOGGER.info ("USA ePay - Sending Transaction - " + cci.getLastFour() + " - " + Constants.CURRENCY.format(originalAmount));
		try {
			Call<USAePayTransactionResponse> call = usaepayRestService.doTransaction(tr);
			// The blocking call happens here; HTTP errors become ExceptionSmokeBasic and I/O
			// errors are rewrapped below.
			USAePayTransactionResponse response = processTransactionResponse (call.execute());
			ccpTransactionResponse = response.getCCPTransaction(ucca.getId());
					
			// Logging
			LOGGER.info ("USA ePay - Receiving Transaction Result - " + cci.getLastFour() + " - " + Constants.CURRENCY.format(originalAmount));

			return ccpTransactionResponse;
		} catch (ExceptionSmokeBasic e) {
        	throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic (e.getMessage());
		}
	}

	/**
	 * Calling payments from the Interface
	 */
	@Override
	public PaymentCreditDebit process (HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {

		// Variables
		EMVPaymentRequestStatusResponse result = null;
		// Null is returned when no path produced a result, such as a cancelled dialog or an
		// account that is neither card-present nor card-not-present.
		PaymentCreditDebit pcd = null;
        
        // Calling Processor
		CreditCardAccount ucca = Processor.getCreditCardAccountById(creditCardAccountId);

		// Card Present + Bypass
	    if (ucca.isSandbox() || ucca.isCardPresentAccount()) {

			// Validate internet
			if (SMoKEMetaData.emvActivated() == false || SmokeUtils.isConnectedToInternet() == false) {
				// With EMV turned off or no internet, card-present and sandbox accounts fall back
				// to the keyed form.
				result = processManuallyGetResponse (user, creditCardAccountId, accountId, amount);

			// Card Present + Proceed
			} else {
				// The station's default terminal is used unless the sandbox branch below replaces
				// it.
				CreditCardDevice defaultDevice = SMoKEMetaData.getDefaultCreditCardDeviceForStation();
				
				if (ucca.isSandbox()) {
					// Sandbox runs show a warning and take the first device listed for this
					// account, if there is one.
					JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(),"<html>WARNING: THIS IS PROCESSING ON SANDBOX<br><br>This is being processed as a test transaction.<br><br>Contact Support if you are seeing this and do not proceed.<br><br>You will not get money from the card.");
					// Figure out what device to use
					LinkedList<CreditCardDevice> devices = SmokeUtils.getDB().creditCardDevicesGet (creditCardAccountId, true, -1);
					if (devices.size() > 0) {
						defaultDevice = devices.get (0);
					}
				}

				// The task gets this processor, so its gateway calls use this instance's client.
				TaskUSAePayProcessEMV task = new TaskUSAePayProcessEMV (this, defaultDevice, accountId, amount);

				// EMV Reminder
				String userKey = user.getLastName() + "-" + user.getFirstName() + "-" + user.getId();
				userKey = userKey.toLowerCase();
				String propShowEmvReminder = "emv_reminder-" + userKey;
				String propShowEmvReminderCount = "emv_reminder_count-" + userKey;
				boolean showEmvReminder = SMoKEProperties.getBooleanValueFalseIfMissing(propShowEmvReminder);
				Integer showEmvReminderCount = SMoKEProperties.getIntegerValueZeroIfMissing(propShowEmvReminderCount);
				// The reminder is forced for a user's first ten counts even if their flag is
				// false; after that, the stored flag decides.
				if (showEmvReminderCount < 10) {
					showEmvReminder = true;
				}
				
				if (showEmvReminder) {
					// The dialog receives both property names, so it can update them.
					DialogEmvReminderToTap d = new DialogEmvReminderToTap (user, propShowEmvReminder, propShowEmvReminderCount);
					d.setLocationRelativeTo (SmokeUtils.getActiveWindow());
					d.setVisible (true);
				}
			
				// EMV
				DialogUSAePayEMV d = new DialogUSAePayEMV (user, task);
				d.setLocationRelativeTo (SmokeUtils.getActiveWindow());
				// The result is read only after setVisible returns.
				d.setVisible(true);

				// Completed
				result = d.getResult();
			}

	    // Card Not Present
	    } else {
	    	if (ucca.isCardNotPresentAccount()) {
				result = processManuallyGetResponse (user, creditCardAccountId, accountId, amount);
	    	}
		}

		// Create PCD from EMV Receipt
		if (null != result) {
			// The status response builds the payment for this user and the requested amount.
			pcd = result.createPayment (user, amount);
		}
		
		return pcd;
	}

	@Override
	public PaymentCreditDebit processManuallyGetPayment (HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
    	// Initialize
    	PaymentCreditDebit pcd = null;
    	
    	// Dialog to Gather
        EMVPaymentRequestStatusResponse emvResult = processManuallyGetResponse (user, creditCardAccountId, accountId, amount);
        
        // Pull payment
        if (emvResult != null) {
            // Null when the keyed dialog path was cancelled or failed.
            pcd = emvResult.createPayment (user, amount);
        }
        
        return pcd;
	}
	
	@Override
	public EMVPaymentRequestStatusResponse processManuallyGetResponse (HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		// The active window is captured once and used as parent for every dialog in this flow.
		Component parentWindow = SmokeUtils.getActiveWindow();
		EMVPaymentRequestStatusResponse emvResult = null;

		CCPInput cci = null;
	    try {
			// A blank input for this account; the dialogs below fill in the card details.
			cci = new CCPInput (creditCardAccountId, null, null, null, null, null, false);
			
			CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
			// Sign Card Present
			if (cca.isCardPresentAccount()) {
				// Keying a card on a card-present account requires a signature first; closing
				// without one aborts through ExceptionSaveProblem.
				DialogDigitalSignature d = new DialogDigitalSignature (user, DigitalSignature.TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, null);
				d.setLocationRelativeTo (parentWindow);
				d.setVisible (true);
				
				DigitalSignature ds = d.getDigitalSignature();
				if (ds == null) {
					throw new ExceptionSaveProblem ("Transaction not processed.");
				}
				cci.addDigitalSignature (ds);
			}

			// A fresh wrapper of the looked-up account, used only to read the payment form URL.
			USAePayCreditCardAccount ucca = new USAePayCreditCardAccount (cca);

			// Hosted payment form when a payment form URL is configured
			if (ucca.getPaymentFormURL() != null && ucca.getPaymentFormURL().length() > 0) {
		        // A configured, non-empty payment form URL selects the hosted form; otherwise the
		        // in-app form below is used.
		        DialogUSAePayPayFormHostedRefNum d = new DialogUSAePayPayFormHostedRefNum (user, cci, amount);
		        d.setLocationRelativeTo (parentWindow);
		        d.setVisible (true);

		        // The dialog returns the filled input, or null if nothing was processed.
		        cci = d.getCreditCardInformation();
			}
			else {
		        DialogUSAePayPayForm d = new DialogUSAePayPayForm (user, cci, amount);
		        d.setLocationRelativeTo (parentWindow);
		        d.setVisible (true);
	
		        cci = d.getCreditCardInformation();
			}
		} catch (ExceptionSaveProblem ex) {
			// An aborted signature clears the input and shows the reason, so no response is built.
			cci = null;
			JOptionPane.showMessageDialog(parentWindow, ex.getMessage());
		}

	    // Convert to processed status
        if (cci != null) {
        	// Marked as transaction complete with a payment built from the input's last four,
        	// keys, ref num, auth code and entry mode.
        	emvResult = new EMVPaymentRequestStatusResponse (cci.getCreditCardAccountId());
        	emvResult.setComplete("transaction complete", new PaymentCreditDebit (
				null, null, user.getId(), amount, 0, null, cci.getLastFour(), cci.getTranKey(), cci.getBatchKey(), cci.getRefNum(), cci.getAuthCode(), cci.getEntryMode(), true, cci.getCreditCardAccountId()));
        }
        
        return emvResult;
	}
	
	@Override
	public boolean validatePayment (PaymentCreditDebit pcd, double amount) throws ExceptionProcessing {
		// A null payment returns false; a keyed entry with ref num 0 and entry mode code 0 returns
		// true without a gateway check.
		boolean success = false;
		
		if (pcd != null) {
			
			// Account Id
			int creditCardAccountId = pcd.getCreditCardAccountId();

			// Check the transaction in USA ePay
			boolean proceed = true;
			
			// No Ref Num that is manually processed
			if (pcd.getRefNum().longValue() == 0l && pcd.getEntryMode().equals(CCPInput.getEntryModeString(0))) {
				// Such payments have nothing to look up at the gateway, so they are accepted as
				// they stand.
				proceed = false;
				success = true;								
			}
			
			if (proceed) {
				// The lookup goes through Processor by transaction key, so it reaches this
				// account's gateway through the shared entry point.
				CCPCreditCardTransactionObject ccto = Processor.getTransaction(creditCardAccountId, pcd.getTranKey());
	
				// no transaction
				if (ccto == null) {
					throw new ExceptionProcessing ("Unable to locate credit card payment in USAePay Batch!", "<html>Check batch and reprocess if it does not exist.<br><br>ERR-CV-1245");
				// no auth code
				} else if (ccto.getAuthCode() == null || ccto.getAuthCode().length() <= 0) {
					throw new ExceptionProcessing ("Missing Auth Code!", "<html>Check batch and reprocess if it does not exist.<br><br>ERR-CV-1244");
				// no approved
				} else if (ccto.getResultCode() == null || !ccto.getResultCode().equals("A")) {
					throw new ExceptionProcessing ("Transaction Not Approved!", "ERR-CV-1243");
				// wrong amount
				} else if (ccto.getAmount() != amount) {
					// Amounts are compared exactly. The gateway figure excludes the tip, so a
					// 20.00 sale with a 3.00 tip is checked as 20.00.
					throw new ExceptionProcessing ("Wrong Amount!", "<html>Amount authorized was " + Constants.CURRENCY.format (ccto.getAmount()) + ".<br><br>" + Constants.CURRENCY.format(amount) + " was expected!<br><br>ERR-CV-1242");
				// wrong amount
				} else if (pcd.getAmount() != amount) {
					// The second check compares the payment recorded locally with the expected
					// amount.
					throw new ExceptionProcessing ("Wrong Amount!", "<html>Registerly only registered a " + Constants.CURRENCY.format (pcd.getAmount()) + "payment.<br><br>" + Constants.CURRENCY.format(amount) + " was expected!<br><br>ERR-CV-1241");
				// SUCCESS
				} else {
					success = true;
				}
			}
		}

		return success;
	}
	
	@Override
	public boolean isApprovedStatus (double amount, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) throws ExceptionProcessing {
		
		// Only the transaction complete status is judged; any other status returns false without
		// throwing.
		boolean approved = false;

		// LOGIC: Approval
		LOGGER.info ("STATUS = " + emvPaymentRequestStatusResponse.getStatus());
		
		// Completed transaction
		if (emvPaymentRequestStatusResponse.getStatus() != null && emvPaymentRequestStatusResponse.getStatus().equals("transaction complete")) {
			// Declined
			if (!emvPaymentRequestStatusResponse.getResultCode().equals("A")) {
				// The message pairs the result text with RC and the error text with EC, for
				// example "Declined [RC=D]" for result Declined with code D.
				String result = emvPaymentRequestStatusResponse.getResult() + " [RC=" + emvPaymentRequestStatusResponse.getResultCode() + "]";
				String error = emvPaymentRequestStatusResponse.getError() + " [EC=" + emvPaymentRequestStatusResponse.getErrorCode() + "]";
				throw new ExceptionProcessing (result, error);
			
			// Must match amounts
			} else if (amount != emvPaymentRequestStatusResponse.getAuthAmount()) {
				// Requested and authorised amounts must be equal, compared as doubles.
				throw new ExceptionProcessing ("Wrong Amount!", "Requested = " + Constants.CURRENCY.format(amount) + " | Processed = " + Constants.CURRENCY.format(emvPaymentRequestStatusResponse.getAuthAmount()));
			
			// Must have an auth code
			} else if (emvPaymentRequestStatusResponse.getAuthCode() == null || emvPaymentRequestStatusResponse.getAuthCode().length() <= 0) {
				throw new ExceptionProcessing ("Missing Auth Code!", "");
			
			} else {
				approved = true;
			}
		}

		return approved;
	}

	@Override
	public Integer getGatewayId() {
		
		// Null when the processor was built without an account.
		Integer gatewayId = null;
		
		if (ucca != null) {
			gatewayId = ucca.getGatewayId();
		}
		
		return gatewayId;
	}

	@Override
	public CCPPaymentStatus doTransactionEMV(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException {

		// USAePay terminal payments go through paymentStart and its status polling instead, so
		// this always throws.
		throw new ExceptionSmokeBasic ("Unable to use this functionality via USAePay.<br><br>View 'paymentStart' instead.");
		

	}
	
	@Override
	public Integer getCreditCardAccountId(){
		// Needs a processor built with an account, since ucca is null otherwise.
		return ucca.getId();
	}

	@Override
	public boolean showCloseButton(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		
		// Show close
		if (emvPaymentRequestStatusResponse.getException() != null) {
			// An exception on the response always offers close, before the status is read.
			return true;
		
		// Show close after these statuses
		} else if (emvPaymentRequestStatusResponse.getStatus().equals("canceled") ||
				   emvPaymentRequestStatusResponse.getStatus().equals("transaction failed") ||
				   emvPaymentRequestStatusResponse.getStatus().equals("transaction canceled") ||
				   emvPaymentRequestStatusResponse.getStatus().equals("timeout") ) {
			return true;
		
		// Show close after error code is not null on transaction complete
		} else if (emvPaymentRequestStatusResponse.getStatus().equals("transaction complete")  &&
				emvPaymentRequestStatusResponse.getErrorCode() != null) {
			return true;
		
		} else {
			return false;
		}
	}
	
	@Override
	public boolean waitForDifferentResult (EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		
		// Keep waiting until a done status is reached
		boolean wait = true;
		
		// A null status keeps waiting; any status found in STATUS_DONE stops the wait.
		if (emvPaymentRequestStatusResponse.getStatus() != null) {
	        for (String doneStatus : USAePayConstants.STATUS_DONE) {
				if (emvPaymentRequestStatusResponse.getStatus().equals(doneStatus)) {
					wait = false;
				}
	        }
		}
		
		return wait;
	}

	@Override
	public String getResultCode(String rc) {

		// Only E, D and A pass through unchanged; any other code becomes the unmapped marker text.
		String resultCode = "<UNMAPPED_RESULT_CODE>";
		
		// Error
		if (rc.equals("E")) {
			resultCode = "E";
		
		// Declined
		} else if (rc.equals("D")) {
			resultCode = "D";

		// Approved
		} else if (rc.equals("A")) {
			resultCode = "A";
		}
		
		return resultCode;
	}

	@Override
	public String getStatusString(String status) {

		// Statuses listed in STATUS_DONE get a trailing "!" and all others get "...", after the
		// first letter is capitalised by Utils.
		boolean done = false;
		
        for (String s : USAePayConstants.STATUS_DONE) {
        	// If a match, we're done!
			if (status.equals(s)) {
				done = true;
				break;
			}
        }
        
        status = Utils.capatalizeFirstLetter(status);
        
        if (!done) {
        	status = status + "...";
        } else {
        	status = status + "!";
        }
        
		return status;
	}

}
