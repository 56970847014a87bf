/*
 * Adapts the point-of-sale credit card interface to a REST payment gateway reached through
 * Retrofit and OkHttp. The constructor builds one Retrofit service from the account's key, PIN,
 * live or sandbox URL and timeout. Nearly every remote method follows one path: build a request
 * object, execute the call synchronously, pass the Response to a matching process helper, then map
 * the gateway JSON into the app's CCP objects. Each helper returns the body on success or throws
 * with the parsed error. Swing dialogs collect EMV, keyed card and signature input for the payment
 * methods, and the validation methods check the result against the gateway's record.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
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
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.AVSCode;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogEmvReminderToTap;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.DialogUSAePayEMV;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.creditCardOnFile.DialogUSAePayPaymentMethodAdd;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayForm;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayFormHostedRefNum;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.emvPayments.USAePayPaymentRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.emvPayments.USAePayPaymentRequestStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.StatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.batch.ResponseBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.batch.ResponseBatchTransactions;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.BillingSchedule;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.Customer;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.CustomerRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.CustomerTransactionRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.PaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseAllCustomers;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseBillingSchedules;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomerPaymentMethods;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomerTransactions;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.RefundRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.ResponseRefund;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionAdjustRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionVoidRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionVoidResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.USAePayTransactionResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Avs;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Batch;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Creditcard;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Transaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayInterceptor;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayRestService;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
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

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Remote calls work only when the constructor found complete account vitals; otherwise the
 * Retrofit instance and the service proxy stay null.
 */
public class CreditCardProcessorUSAePay implements CreditCardProcessorInterface {

	/**
	 * Built-in base URLs, used when no setting overrides the production or sandbox URL; they are
	 * also logged when vitals are missing.
	 */
	private static final String URL_SANDBOX = "https://sandbox.usaepay.com/api/v2";
	private static final String URL_PRODUCTION = "https://www.usaepay.com/api/v2";
	/**
	 * Chosen in the constructor and always ends with a slash once set, because Retrofit rejects a
	 * base URL whose path lacks one.
	 */
	private String CONNECTION_URL = null;
	private String API_KEY = null;
	private String API_PIN = null;
	/**
	 * Shared by the OkHttp client; at BASIC level it logs request and response lines but not
	 * headers or bodies.
	 */
	private HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
	private USAePayRestService usaepayRestService = null;
	/**
	 * Kept after construction so the error helpers can get its Jackson body converter for
	 * RestAPIError.
	 */
	private Retrofit retrofit = null;
	/**
	 * True only after the service proxy exists; isConnected exposes it.
	 */
	private boolean connected = false;
	/**
	 * Null when no account was passed in; the id used by every mapping method comes from here.
	 */
	private USAePayCreditCardAccount ucca = null;
	
	/**
	 * Builds the HTTP stack only when an account is given and has its vitals; a missing account or
	 * missing vitals only logs, and the instance stays disconnected.
	 */
	public CreditCardProcessorUSAePay(CreditCardAccount creditCardAccount) {
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
		if( creditCardAccount != null ) {
			ucca = new USAePayCreditCardAccount(creditCardAccount);
			LOGGER.debug("Credit Card Account Parameters Retrieved...");
			LOGGER.debug("   Account: "+ucca.getTypeString());
			if( ucca.hasVitals() ) {
				if( ucca.isLive() ) {
					// A setting, when present, overrides the built-in URL for the chosen
					// environment.
					CONNECTION_URL = SMoKEProperties.getStringValueSpecifyValueIfMissing(USAePayConstants.SETTING_URL_PRODUCTION, URL_PRODUCTION);
				} else {
					CONNECTION_URL = SMoKEProperties.getStringValueSpecifyValueIfMissing(USAePayConstants.SETTING_URL_SANDBOX, URL_SANDBOX);
				}
				API_KEY = ucca.getAPIKey();
				API_PIN = ucca.getAPIPin();
				// A configured value ending in api/v2 becomes api/v2/, so relative endpoint paths
				// resolve beneath it instead of replacing its last segment.
				if( CONNECTION_URL != null && !CONNECTION_URL.endsWith("/") ) 
					CONNECTION_URL += "/";
				LOGGER.debug("   "+CONNECTION_URL);
				Integer timeout = ucca.getTimeout();
				// A null account timeout falls back to the shared default, which is passed to
				// callTimeout in seconds.
				if( timeout == null ) timeout = CreditCardProcessingConstants.DEFAULT_TIMEOUT;
				// Interceptors run in the order they are added, so the key-and-PIN interceptor
				// handles each request before the logger sees it; callTimeout bounds the whole
				// call, from connecting to reading the body.
				OkHttpClient client = new OkHttpClient.Builder()
						.addInterceptor(new USAePayInterceptor(API_KEY, API_PIN))
						.addInterceptor(logging)
						.callTimeout(timeout, TimeUnit.SECONDS)
						.build();
				ObjectMapper objectMapper = new ObjectMapper();
				// Unknown JSON fields in gateway responses are ignored instead of failing
				// deserialization, so extra fields do not break the response POJOs.
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				retrofit = new Retrofit.Builder()
						.baseUrl(CONNECTION_URL)
						.client(client)
						.addConverterFactory(JacksonConverterFactory.create(objectMapper))
						.build();
				usaepayRestService = retrofit.create(USAePayRestService.class);
				connected = true;
			} else {
				LOGGER.debug("Credit Card Account Parameters Found but Missing Vitals...");
				LOGGER.debug("   GATEWAY ID: "+ucca.getGatewayId());
				LOGGER.debug("   LIVE: "+ucca.isLive());
				if( ucca.isLive() ) {
					LOGGER.debug("   URL PRODUCTION: "+URL_PRODUCTION);
				} else {
					LOGGER.debug("   URL SANDBOX: "+URL_SANDBOX);
				}
				// Prints the wrapped account settings so the missing vital can be seen in the log.
				ucca.print();
			}
		} else {
			LOGGER.debug("Credit Card Account Parameters Not Found...");
		}
	}
	
	/**
	 * Starts a terminal payment: the generic request is converted to the gateway's request shape,
	 * sent and checked, and the status is mapped back. A non-2xx reply surfaces as
	 * ExceptionSmokeBasic and a network failure as IOException.
	 */
	@Override
	public CCPPaymentStatus paymentStart(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException  {
		LOGGER.info("Starting Payment -> "+paymentRequest);
		USAePayPaymentRequest usaePayPaymentRequest = new USAePayPaymentRequest(paymentRequest);
		Call<USAePayPaymentRequestStatus> psrCall = usaepayRestService.paymentStart(usaePayPaymentRequest);
		USAePayPaymentRequestStatus psr = processResponsePaymentStatus(psrCall);
		CCPPaymentStatus ps = parseIntoPaymentStatus(psr);
		LOGGER.info("Payment Status -> "+ps);
		return ps;
	}
	
	/**
	 * Uses the same process-and-map steps as paymentStart, keyed by the request key that
	 * paymentStart returned.
	 */
	@Override
	public CCPPaymentStatus paymentGetStatus(String requestKey) throws ExceptionSmokeBasic, IOException {
		LOGGER.info("Getting Status -> "+requestKey);
		Call<USAePayPaymentRequestStatus> psrCall = usaepayRestService.paymentGetStatus(requestKey);
		USAePayPaymentRequestStatus psr = processResponsePaymentStatus(psrCall);
		CCPPaymentStatus ps = parseIntoPaymentStatus(psr);
		LOGGER.info("Payment Status -> "+ps);
		return ps;
	}
	
	/**
	 * A cancel also returns a status, so the caller sees the state the gateway reports after
	 * cancelling.
	 */
	@Override
	public CCPPaymentStatus paymentCancel(String requestKey) throws ExceptionSmokeBasic, IOException {
		LOGGER.info("Canceling Payment -> "+requestKey);
		Call<USAePayPaymentRequestStatus> psrCall = usaepayRestService.paymentCancel(requestKey);
		USAePayPaymentRequestStatus psr = processResponsePaymentStatus(psrCall);
		CCPPaymentStatus ps = parseIntoPaymentStatus(psr);
		LOGGER.info("Payment Status -> "+ps);
		return ps;
	}
	
	/**
	 * Copies the request-level fields, then always attaches a CCPTransaction for this account. If
	 * the gateway has not produced a transaction yet, that object holds only the account id.
	 */
	private CCPPaymentStatus parseIntoPaymentStatus(USAePayPaymentRequestStatus psr) {
		CCPPaymentStatus ps = new CCPPaymentStatus();
		ps.setKey(psr.getKey());
		ps.setStatus(psr.getStatus());
		ps.setType(psr.getType());
		ps.setExpiration(psr.getExpiration());
		CCPTransaction t = new CCPTransaction(ucca.getId());
		Transaction tranResult = psr.getTransaction();
		if( tranResult != null ) {
			t.setType(tranResult.getType());
			t.setKey(tranResult.getKey());
			t.setRefNum(tranResult.getRefnum());
			t.setIsDuplicate(tranResult.getIsDuplicate());
			t.setResultCode(tranResult.getResultCode());
			t.setResult(tranResult.getResult());
			t.setAuthCode(tranResult.getAuthcode());
			t.setError(tranResult.getError());
			t.setErrorCode(tranResult.getErrorCode());
			t.setIccdata(tranResult.getIccdata());
			t.setProcRefnum(tranResult.getProcRefnum());
			// Batch is optional in the response; only its key is kept.
			if( tranResult.getBatch() != null )
				t.setBatchKey(tranResult.getBatch().getKey());
			Creditcard creditCard = tranResult.getCreditcard();
			if( creditCard != null ) {
				String lastFour = creditCard.getNumber();
				// Keeps the last four characters of the masked number, so a 16-character value
				// ending in 1234 gives 1234; values of four characters or fewer pass through
				// unchanged.
				if( lastFour.length() > 4 ) {
					lastFour = lastFour.substring(lastFour.length()-4);
				}
				// A missing entry mode is recorded as UNKNOWN rather than null.
				String entryMode = "UNKNOWN";
				String entryModeObject = creditCard.getEntryMode();
				if( entryModeObject != null ) entryMode = entryModeObject;
				t.setLastFour(lastFour);
				t.setEntryMode(entryMode);
			}
			t.setAuthAmount(tranResult.getAuthAmount());
			t.setSignatureRequired(tranResult.getSignatureRequired());
			t.setTrantype(tranResult.getTrantype());
			t.setComplete(tranResult.getComplete());
		}
		ps.setTransaction(t);
		return ps;
	}
	
	private USAePayPaymentRequestStatus processResponsePaymentStatus(Call<USAePayPaymentRequestStatus> psrCall) throws ExceptionSmokeBasic, IOException {
		return processResponsePaymentStatus(psrCall.execute());
	}
	
	/**
	 * Shared success check for the payment-status calls. On a 2xx reply it logs the X-Rate-Limit
	 * header and returns the body, which may be null; otherwise the parsed error body becomes the
	 * exception message.
	 */
	private USAePayPaymentRequestStatus processResponsePaymentStatus(Response<USAePayPaymentRequestStatus> response) throws ExceptionSmokeBasic, IOException {
		USAePayPaymentRequestStatus psr = null;
		if( response.isSuccessful() ) {
			String rateLimit = response.headers().get("X-Rate-Limit");
			LOGGER.info(rateLimit);
			psr = response.body();
			return psr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	/**
	 * Same pattern as the status helper, for transaction responses; lookups, adjustments and sales
	 * all go through it.
	 */
	private USAePayTransactionResponse processTransactionResponse(Response<USAePayTransactionResponse> response) throws ExceptionSmokeBasic, IOException {
		USAePayTransactionResponse tr = null;
		if( response.isSuccessful() ) {
			String rateLimit = response.headers().get("X-Rate-Limit");
			LOGGER.info(rateLimit);
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	/**
	 * Void and unvoid share this helper; unlike the transaction helper it does not log the
	 * rate-limit header.
	 */
	private TransactionVoidResponse processTransactionVoidResponse(Response<TransactionVoidResponse> response) throws ExceptionSmokeBasic, IOException {
		TransactionVoidResponse tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	private ResponseCustomer processResponseCustomer(Response<ResponseCustomer> response) throws ExceptionSmokeBasic, IOException {
		ResponseCustomer tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	/**
	 * Converts the batch body into CCPBatchStatus and returns null for an empty body. Timestamps
	 * are read with the pattern yyyy-MM-dd HH:mm:ss in the default time zone. A scheduled value of
	 * never, or no value at all, leaves scheduled null.
	 */
	private CCPBatchStatus processResponseBatchStatus(Response<ResponseBatchStatus> response) throws ExceptionSmokeBasic, IOException {
		CCPBatchStatus bs = null;
		if( response.isSuccessful() ) {
			ResponseBatchStatus responseBatchStatus = response.body();
			if( responseBatchStatus != null ) {
				DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
				DateTime opened = null;
				DateTime scheduled = null;
				opened = DateTime.parse(responseBatchStatus.getOpened(), dateTimeFormatter);
				String scheduledString = responseBatchStatus.getScheduled();
				if( scheduledString != null && !scheduledString.equals("never")) {
					scheduled = DateTime.parse(scheduledString, dateTimeFormatter);
				}
				bs = new CCPBatchStatus(ucca.getId(), responseBatchStatus.getKey(), opened, responseBatchStatus.getStatus(), scheduled);
				bs.setType(responseBatchStatus.getType());
				bs.setBatchRefNum(responseBatchStatus.getBatchrefnum());
				bs.setTotalAmount(responseBatchStatus.getTotalAmount());
				bs.setTotalCount(responseBatchStatus.getTotalCount());
				bs.setSalesAmount(responseBatchStatus.getSalesAmount());
				bs.setSalesCount(responseBatchStatus.getSalesCount());
				bs.setVoidsAmount(responseBatchStatus.getVoidsAmount());
				bs.setVoidsCount(responseBatchStatus.getVoidsCount());
				bs.setRefundsAmount(responseBatchStatus.getRefundsAmount());
				bs.setRefundsCount(responseBatchStatus.getRefundsCount());
				bs.setSequence(responseBatchStatus.getSequence());
			}
			return bs;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	/**
	 * If the current batch was requested, any error is reported with a fixed message about closed
	 * batches instead of the gateway text; a named batch keeps the parsed error.
	 */
	private ResponseBatchTransactions processResponseBatchTransaction(boolean currentBatch, Response<ResponseBatchTransactions> response) throws ExceptionSmokeBasic, IOException {
		ResponseBatchTransactions tr = null;
		if( response.isSuccessful() ) {
			String rateLimit = response.headers().get("X-Rate-Limit");
			LOGGER.info(rateLimit);
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			if( currentBatch ) {
				throw new ExceptionSmokeBasic("All Batches are closed. No changes can be made to the Batch.", false);
			} else {
				throw new ExceptionSmokeBasic(error.toString(), false);
			}
		}
	}
	
	/**
	 * Sends a refund command for the key and amount. Any result code other than A throws with the
	 * card result and the code. On approval the reference number is parsed into a Long and
	 * returned with the auth code, key and batch key. An IOException is rewrapped, so callers see
	 * only ExceptionSmokeBasic.
	 */
	@Override
	public CCPManualCreditCardDetails processRefund(String tranKey, double refundAmount) throws ExceptionSmokeBasic {
		CCPManualCreditCardDetails refRefund = null;
		try {
			RefundRequest rr = new RefundRequest("refund", String.valueOf(tranKey), refundAmount);
			Call<ResponseRefund> call = usaepayRestService.refundTransaction(rr);
			ResponseRefund response = processResponseRefund(call.execute());
			if( !response.getResultCode().equals("A") ) {
				throw new ExceptionSmokeBasic("<html>Refund failed!<br><br>Card "+response.getResult()+"<br>Reason: "+response.getResultCode()+"</html>");						
			} else {
				String batchKey = null;
				if( response.getBatch() != null ) {
					batchKey = response.getBatch().getKey();
				}
				String refNumber = response.getRefnum();
				Long refNumberLong = null;
				// A non-numeric or missing reference number becomes null rather than aborting a
				// refund the gateway has already approved.
				try {
					refNumberLong = Long.parseLong(refNumber);
				} catch (NumberFormatException e) {
					// Don't have one.
				}
				refRefund = new CCPManualCreditCardDetails(ucca.getId(), null, refNumberLong, response.getAuthcode(), response.getKey(), batchKey); 
				LOGGER.info("REF SET");
			}
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
		return refRefund;
	}
	
	/**
	 * Resolves an id that may be either a reference number or a transaction key. Input that parses
	 * as a long is tried as a reference number first; if that lookup gives null, the same string
	 * is tried as a key. Every failure is logged and swallowed, so null means not found or not
	 * reachable.
	 */
	@Override
	public CCPCreditCardTransactionObject getTransaction(String transactionId) {
		CCPCreditCardTransactionObject ccto = null;
		// First try it as a number.
		try {
			Long refNum = Long.parseLong(transactionId);
			ccto = getTransaction(refNum);
		} catch (NumberFormatException e) {
			// Can't get later if number format exception happens.
		}
		// Now try it as an usaEPay tran key.
		if( ccto == null ) {
			try {
				LOGGER.info("Retrieving USAePay TranKey: "+transactionId);
				Call<USAePayTransactionResponse> response = usaepayRestService.getTransaction(transactionId);
				USAePayTransactionResponse tr = processTransactionResponse(response.execute());
				ccto = buildCreditCardTransactionObject(ucca.getId(), tr);
			} catch (Exception e) {
				LOGGER.info("REST Exception: "+e.getMessage());
			}
		}
		return ccto;
	}

	/**
	 * Looks up by reference number. Errors, including HTTP errors the helper turns into
	 * exceptions, are logged and give null.
	 */
	@Override
	public CCPCreditCardTransactionObject getTransaction(Long refNum) {
		CCPCreditCardTransactionObject ccto = null;	
		try {
			LOGGER.info("Retrieving USAePay RefNum #"+refNum);
			Call<USAePayTransactionResponse> response = usaepayRestService.getTransactionViaRefNum(String.valueOf(refNum));
			USAePayTransactionResponse tr = processTransactionResponse(response.execute());
			ccto = buildCreditCardTransactionObject(ucca.getId(), tr);
		} catch (Exception e) {
			LOGGER.info("Soap Exception: "+e.getMessage());
		}
		return ccto;
	}
	
	/**
	 * Maps one gateway transaction into the app's transaction object and needs only the account
	 * id; null input gives null.
	 */
	static CCPCreditCardTransactionObject buildCreditCardTransactionObject(Integer creditCardAccountId, USAePayTransactionResponse tr) {
		CCPCreditCardTransactionObject ccto = null;
		if( tr != null ) {
			String avsResultCode = "";
			String avsResult = "";
			Avs avs = tr.getAvs();
			if( avs != null ) {
				avsResultCode = tr.getAvs().getResultCode();
				avsResult = tr.getAvs().getResult();
				AVSCode.getAvsMeaning(avsResultCode, avsResult);
			}
			String tranType = tr.getTrantype();
			String refNum = tr.getRefnum(); // Number to do void or refund.
			String transactionId = tr.getOrderid();  // Number we assigned.
			String date = tr.getCreated();
			double tip = 0;
			// The tip is taken out of the total: an amount of 25.00 with a tip of 5.00 yields 20.0
			// as the amount and 5.0 as the tip. A tip that will not parse counts as 0.
			if( tr.getAmountDetail() != null && tr.getAmountDetail().getTip() != null) {
				try {
					tip = Double.parseDouble(tr.getAmountDetail().getTip());
				} catch (NumberFormatException e) {
					// Just leave as zero.
				}
			}
			double amount = Utils.round(Double.parseDouble(tr.getAmount())-tip);
			String cardNumber = tr.getCreditcard().getNumber();
			String expDate = tr.getCreditcard().getExpiration();
			String description = tr.getDescription();
			String account =  "";
			String status = tr.getStatus();
			
			// The gateway status code is carried over unchanged in both branches; only S is
			// treated as settled below.
			String usaEPayStatusCode = tr.getStatusCode();
			String statusCode = "U";
			if( usaEPayStatusCode.equals("S")) {
				statusCode = "S"; // Settled.
			} else {
				statusCode = usaEPayStatusCode; // Unsettled.
			}
			String authCode = tr.getAuthcode();
			String resultCode = tr.getResultCode(); // 'A' approved | 'E' error | 'D' decline
			String nameOnCard = tr.getCreditcard().getCardholder();
			String tranKey = tr.getKey();
			String batchKey = null;
			Batch batch = tr.getBatch();
			if( batch != null ) {
				batchKey = batch.getKey();
			}
			// Only three transaction type texts are recognised. Anything else stays Unknown, and
			// an unsettled Unknown transaction is still voidable and refundable.
			String type = "Unknown";
			if( tranType.equals("Credit Card Refund (Credit)")) {
				type = "Refund";
			} else if ( tranType.equals("Credit Card Sale")) {
				type = "Sale";
			} else if( tranType.equals("Voided Credit Card Sale")) {
				type = "Voided";
			}
			// Settled transactions cannot be voided, voided ones cannot be voided again and
			// refunds are never refundable; completable is always false for this gateway.
			boolean settled = (statusCode.equals("S"));
			boolean voidable = !settled;
			if (voidable && type == "Voided")
				voidable = false;
			boolean refundable = true;
			if (refundable && type == "Refund")
				refundable = false;
			boolean completable = false;
			ccto = new CCPCreditCardTransactionObject(creditCardAccountId, type, tranKey, batchKey, null, refNum, transactionId, date, amount, tip, 
					cardNumber, expDate, description, account, status, statusCode, authCode, resultCode, 
					avsResultCode, nameOnCard, 
					refundable, voidable, settled, completable);
		}
		return ccto;
	}

	/**
	 * Totals are built from the filtered, approved-only transaction map that
	 * getTransactionsForBatch returns.
	 */
	@Override
	public CCPCreditCardAccountTotals getTotalsForBatch(String batchKey) throws ExceptionSmokeBasic {
		return new CCPCreditCardAccountTotals(ucca.getId(), batchKey, getTransactionsForBatch(batchKey));
	}

	@Override
	public CCPCreditCardAccountTotals getTotalsForCurrentBatch() throws ExceptionSmokeBasic {
		// The batch key comes from the first transaction in insertion order; an empty current
		// batch gives a null key.
		LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = getTransactionsForCurrentBatch();
		String batchKey = null;
		if( transactions.size() > 0 ) {
			batchKey = transactions.values().iterator().next().getBatchKey();
		}
		return new CCPCreditCardAccountTotals(ucca.getId(), batchKey, transactions);
	}
	
	@Override
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForCurrentBatch() throws ExceptionSmokeBasic {
		// A null batch number selects the current-batch endpoint.
		return getTransactionsForBatch(null);
	}
	
	/**
	 * Adjusts an existing transaction to add a tip. The result starts as FAILED with a support
	 * message. If the call throws, only the error text is replaced and the result stays FAILED;
	 * otherwise the gateway result is recorded as Approved, Error or Unknown.
	 */
	@Override
	public ResultAndError applyTip(String lastFour, String tranKey, String refNum, double originalAmount, double tip) {
		ResultAndError result = new ResultAndError("FAILED", "Failed to set tip. Contact "+SMoKEMetaData.getSystemName()+" Support.");
		try {
			USAePayTransactionResponse tr = null;
			TransactionAdjustRequest tar = new TransactionAdjustRequest(tranKey, refNum, originalAmount, tip);
			Call<USAePayTransactionResponse> response = usaepayRestService.adjustTransaction(tar);
			tr = processTransactionResponse(response.execute());
			if( tr.getResult().equals("Approved")) {
				result.setResult("Approved");
			} else if( tr.getResult().equals("Error")) {
				result.setResult("Error");
			} else {
				result.setResult("Unknown");
			}
			LOGGER.info("    Applying "+tip+" tip");
			LOGGER.info("      RefNum: "+refNum);
			LOGGER.info("      tranKey: "+tranKey);
			LOGGER.info("      Result: "+tr.getResult());
		} catch (ExceptionSmokeBasic | IOException e) {
			result.setError(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Writes the app's transaction id onto the gateway record. Success requires the response to
	 * echo the same key. A null key makes no call, and gateway or network errors give false.
	 */
	@Override
	public boolean setTransactionId(String tranKey, Integer transactionId) {
		boolean success = false;
		if( tranKey != null ) {
			try {
				TransactionAdjustRequest tar = new TransactionAdjustRequest(tranKey, transactionId);
				Call<USAePayTransactionResponse> response = usaepayRestService.adjustTransaction(tar);
				USAePayTransactionResponse tr = processTransactionResponse(response.execute());
				if( tr != null && tr.getKey() != null) {
					success = (tr.getKey().equals(tranKey));					
				}
			} catch (ExceptionSmokeBasic | IOException e) {
				// Do nothing but default to success false. 
			}
		}
		return success;
	}
	
	/**
	 * Fetches a batch's transactions and keeps only approved ones (result code A) whose type code
	 * is C, S, V, Z, D, N or W. They are keyed by transaction key in gateway order, and a repeated
	 * key keeps the later entry. Any exception is logged and rethrown as ExceptionSmokeBasic with
	 * its message.
	 */
	@Override
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForBatch(String batchNumber) throws ExceptionSmokeBasic {
		LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = new LinkedHashMap<>();
        try
        {
        	Call<ResponseBatchTransactions> response = null;
        	if( null == batchNumber ) {
        		response = usaepayRestService.getBatchTransactionsCurrent();
        	} else {
        		response = usaepayRestService.getBatchTransactions(batchNumber);
        	}
        	// Tells the helper whether the current batch was requested, so it can substitute the
        	// closed-batch message on failure.
        	ResponseBatchTransactions btr = processResponseBatchTransaction(null == batchNumber, response.execute());
            LOGGER.info(btr.getTotal());
            LOGGER.info(btr.getData().size());
            for( USAePayTransactionResponse to : btr.getData() ) {
            	LOGGER.info("Retrieving -> "+to.getKey()+" | Type Code: "+to.getTrantypeCode());
            	if( (to.getTrantypeCode().equals("C") || to.getTrantypeCode().equals("S") || to.getTrantypeCode().equals("V") || to.getTrantypeCode().equals("Z")  
            			 || to.getTrantypeCode().equals("D") || to.getTrantypeCode().equals("N") || to.getTrantypeCode().equals("W"))
            			&& to.getResultCode().equals("A")  ) {
            		CCPCreditCardTransactionObject ccto = buildCreditCardTransactionObject(ucca.getId(), to);
	        		transactions.put(ccto.getTranKey(), ccto);
	        		LOGGER.info("TRANSACTION: "+ccto);        		
            	}
            }
            LOGGER.info(transactions.size());
            return transactions;
        } catch(Exception e) {
       		LOGGER.error(e.getMessage());
               throw new ExceptionSmokeBasic(e.getMessage());
        }
	}
	
	/**
	 * Looks the transaction up first, using getTransaction's reference-number-then-key resolution,
	 * and refuses a settled one with an exception that suggests a refund. For an unsettled one it
	 * sends the void and returns true only when the result text is Approved, so a declined void
	 * returns false instead of throwing.
	 */
	@Override
	public boolean voidTransaction(String tranKey) throws ExceptionSmokeBasic
    {
		boolean success = false;
		LOGGER.debug("USA ePay - Voiding Tran Key "+tranKey);
		CCPCreditCardTransactionObject ccto = getTransaction(tranKey);
		if( ccto == null ) {
			LOGGER.debug("USA ePay - Voiding Tran Key "+tranKey+" - Can't find transaction on USAePay.");
			throw new ExceptionSmokeBasic("<html>Can't find the transaction on USAePay.<br><br>Ref Num = "+tranKey);
		}
		if( !ccto.getStatusCode().equals("S") ) {
            try
            {
            	LOGGER.debug("USA ePay - Voiding Tran Key "+tranKey+" - Processing Void");

            	// The first constructor argument is 0 here and 1 in unvoidTransaction; that is the
            	// only difference between the two requests.
            	TransactionVoidRequest tvr = new TransactionVoidRequest(0, tranKey, null);
                Call<TransactionVoidResponse> call = usaepayRestService.voidTransaction(tvr);
                TransactionVoidResponse response = processTransactionVoidResponse(call.execute());
                success = response.getResult().equals("Approved");
                LOGGER.debug("USA ePay - Voiding Tran Key "+tranKey+" - Void Success = "+success);
        		return success;
            } catch (ExceptionSmokeBasic e) {
            	throw e;
            } catch (IOException e) {
            	throw new ExceptionSmokeBasic(e.getMessage());
            }
		} else {
			LOGGER.debug("USA ePay - Voiding Tran Key "+tranKey+" - Can't void this transaction because it has already been settled. The batch was closed.");
			throw new ExceptionSmokeBasic("Can't void this transaction because it has already been settled. The batch was closed. Try a refund.");
		}
	}
	
	/**
	 * Mirrors voidTransaction with the reverse request. A settled transaction cannot be unvoided,
	 * and the exception points the user to a new sale instead.
	 */
	@Override
	public boolean unvoidTransaction(String tranKey) throws ExceptionSmokeBasic
    {
		boolean success = false;
		LOGGER.debug("USA ePay - Unvoiding Tran Key "+tranKey);
		CCPCreditCardTransactionObject ccto = getTransaction(tranKey);
		if( ccto == null ) {
			LOGGER.debug("USA ePay - Unvoiding Tran Key "+tranKey+" - Can't find transaction on USAePay.");
			throw new ExceptionSmokeBasic("<html>Can't find the transaction on USAePay.<br><br>Tran Key = "+tranKey);
		}
		if( !ccto.getStatusCode().equals("S") ) {
            try
            {
            	LOGGER.debug("USA ePay - Unvoiding Tran Key "+tranKey+" - Processing Unvoid");

                TransactionVoidRequest tvr = new TransactionVoidRequest(1, tranKey, null);
                Call<TransactionVoidResponse> call = usaepayRestService.voidTransaction(tvr);
                TransactionVoidResponse response = processTransactionVoidResponse(call.execute());
                success = response.getResult().equals("Approved");
                LOGGER.debug("USA ePay - Unvoiding Tran Key "+tranKey+" - Unvoid Success = "+success);
        		return success;
            } catch (ExceptionSmokeBasic e) {
            	throw e;
            } catch (IOException e) {
            	throw new ExceptionSmokeBasic(e.getMessage());
            }
		} else {
			LOGGER.debug("USA ePay - Unvoiding Tran Key "+tranKey+" - Can't unvoid this transaction because it has already been settled. The batch was closed.");
			throw new ExceptionSmokeBasic("Can't unvoid this transaction because it has already been settled. The batch was closed. Log into secure.usaepay.com and find voided transaction and do quick sale.");
		}
	}
	
	/**
	 * Reuses the Jackson converter registered on the given Retrofit instance to read the error
	 * body as RestAPIError. If reading fails the caller gets an empty RestAPIError, so building
	 * the thrown message does not raise a second exception.
	 */
	public static RestAPIError parseError(retrofit2.Retrofit retrofit, retrofit2.Response<?> response) {
	    Converter<ResponseBody, RestAPIError> converter = retrofit.responseBodyConverter(RestAPIError.class, new Annotation[0]);
	    RestAPIError error;
	    try {
	        error = converter.convert(response.errorBody());
	    } catch (IOException e) {
	        return new RestAPIError();
	    }
	    return error;
	}
	
	/**
	 * Creates a customer record from the app-side customer and returns the gateway's customer key,
	 * or null when the success body is empty.
	 */
	@Override
	public String customerAdd(CreditCardAccountCustomer uccac) throws ExceptionSmokeBasic {
		String customerKey = null;
		try {
			CustomerRequest cr = new CustomerRequest(uccac);
			Call<ResponseCustomer> call = usaepayRestService.customerAdd(cr);
			ResponseCustomer response = processResponseCustomer(call.execute());
			if( response != null ) {
				customerKey = response.getKey();
			} 
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
		return customerKey;
	}
	
	/**
	 * A null batch key returns null without contacting the gateway.
	 */
	@Override
	public CCPBatchStatus batchGetStatus(String batchKey) throws ExceptionSmokeBasic {
		CCPBatchStatus bs = null;
		if( batchKey != null ) {
			try {
				Call<ResponseBatchStatus> call = usaepayRestService.getBatch(batchKey);
				Response<ResponseBatchStatus> response = call.execute();
				bs = processResponseBatchStatus(response);
			} catch (ExceptionSmokeBasic e) {
				throw e;
			} catch (IOException e) {
				throw new ExceptionSmokeBasic(e.getMessage());
			}
		}
		return bs;
	}
	
	@Override
	public CCPBatchStatus batchGetStatusCurrent() throws ExceptionSmokeBasic {
		CCPBatchStatus bs = null;
		try {
			Call<ResponseBatchStatus> call = usaepayRestService.getBatchCurrent();
			bs = processResponseBatchStatus(call.execute());
			return bs;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}
	
	/**
	 * The result comes only from the current batch status: true when it reads closing, false when
	 * it reads anything else or no batch body comes back.
	 */
	@Override
	public boolean batchClose() throws ExceptionSmokeBasic {
		boolean closed = false;
		CCPBatchStatus batchStatus = batchGetStatusCurrent();
		if( batchStatus != null ) {
			closed = batchStatus.getStatus().equals("closing");
		}
		return closed;
	}
	
	/**
	 * A null body gives null; the field mapping is done by ResponseCustomer.getCCPCustomer.
	 */
	@Override
	public CCPCustomer customerGet(String customerKey) throws ExceptionSmokeBasic {
		CCPCustomer ccp = null;
		try {
			Call<ResponseCustomer> call = usaepayRestService.customerGet(customerKey);
			ResponseCustomer response = processResponseCustomer(call.execute());
			if( response != null ) {
				ccp = response.getCCPCustomer();
			}
			return ccp;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}
	
	@Override
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * Returns null, not an empty list, when the response has no payment-method list; each entry
	 * converts itself with getCCPPaymentMethod.
	 */
	@Override
	public List<CCPPaymentMethod> customerPaymentMethodsGet(String customerKey) throws ExceptionSmokeBasic {
		LOGGER.info("Loading payment methods for USAePay Customer Key: "+customerKey);
		List<CCPPaymentMethod> paymentMethods = null;
		try {
			Call<ResponseCustomerPaymentMethods> call = usaepayRestService.customerPaymentMethodsGet(customerKey);
			ResponseCustomerPaymentMethods response = processResponseCustomerPaymentMethod(call.execute());
			List<PaymentMethod> paymentMethodsUSAePay = response.getPaymentMethod();
			if( paymentMethodsUSAePay != null ) {
				paymentMethods = new ArrayList<>();
				for( PaymentMethod pm : paymentMethodsUSAePay ) {
					paymentMethods.add(pm.getCCPPaymentMethod());
				}
			}
			return paymentMethods;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}
	
	/**
	 * True only when the status body reports success; HTTP errors throw instead of returning
	 * false.
	 */
	@Override
	public boolean paymentMethodDelete(String customerKey, String paymentMethodKey) throws ExceptionSmokeBasic {
		boolean b = false;
		try {
			Call<StatusResponse> call = usaepayRestService.customerPaymentMethodsDelete(customerKey, paymentMethodKey);
			StatusResponse response = processStatusResponse(call.execute());
			if( response.isSuccess() ) {
				b = true;
			}
			return b;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}
	
	/**
	 * Plain success check for status-only responses, without rate-limit logging.
	 */
	private StatusResponse processStatusResponse(Response<StatusResponse> response) throws ExceptionSmokeBasic, IOException {
		StatusResponse tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	/**
	 * Opens the add dialog over the active window; nothing is read back from it here.
	 */
	@Override
	public void paymentMethodAdd(HBUser user, CreditCardAccountCustomer uccac) throws ExceptionSmokeBasic {
		DialogUSAePayPaymentMethodAdd d = new DialogUSAePayPaymentMethodAdd(user, uccac);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
	}
	
	private ResponseCustomerPaymentMethods processResponseCustomerPaymentMethod(Response<ResponseCustomerPaymentMethods> response) throws ExceptionSmokeBasic, IOException {
		ResponseCustomerPaymentMethods tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	@SuppressWarnings("unused")
	private PaymentMethod processResponseCustomerPaymentMethodCreation(Response<List<PaymentMethod>> response) throws ExceptionSmokeBasic, IOException {
		PaymentMethod pm = null;
		List<PaymentMethod> tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();
			if( tr != null && tr.size() > 0 ) pm = tr.get(0);
			return pm;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	/**
	 * Builds one transaction object for each entry in the customer's history, in gateway order.
	 * Unlike the batch reads, it applies no type or result filter.
	 */
	@Override
	public LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(CreditCardAccountCustomer uccac) throws ExceptionSmokeBasic {
		LinkedList<CCPCreditCardTransactionObject> transactions = new LinkedList<>();
		try {
			Call<ResponseCustomerTransactions> call = usaepayRestService.customerTransactionsGet(uccac.getCreditCardCustomerKey());
			ResponseCustomerTransactions response = processResponseCustomerTransactions(call.execute());
			for( USAePayTransactionResponse tr : response.getTransactions() ) {
				CCPCreditCardTransactionObject ccto = buildCreditCardTransactionObject(ucca.getId(), tr);
				transactions.add(ccto);
			}
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
		LOGGER.info("getCustomerHistory() -> "+transactions.size()+" transactions");
		return transactions;
	}
	
	private ResponseCustomerTransactions processResponseCustomerTransactions(Response<ResponseCustomerTransactions> response) throws ExceptionSmokeBasic, IOException {
		ResponseCustomerTransactions tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();				
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	private ResponseBillingSchedules processResponseBillingSchedules(Response<ResponseBillingSchedules> response) throws ExceptionSmokeBasic, IOException {
		ResponseBillingSchedules tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	/**
	 * As with payment methods, null means the response held no schedule list, while an empty list
	 * means it held an empty one.
	 */
	@Override
	public List<CCPBillingSchedule> billingScheduleGet(String customerKey) throws ExceptionSmokeBasic {
		List<CCPBillingSchedule> billingSchedules = null;
		try {
			Call<ResponseBillingSchedules> call = usaepayRestService.customerBillingSchedulesGet(customerKey);
			ResponseBillingSchedules response = processResponseBillingSchedules(call.execute());
			List<BillingSchedule> billingSchedulesUSAePay = response.getBillingSchedule();
			if( billingSchedulesUSAePay != null ) {
				billingSchedules = new ArrayList<>();
				for( BillingSchedule bs : billingSchedulesUSAePay ) {
					billingSchedules.add(bs.getCCPBillingSchedule());
				}
			}
			return billingSchedules;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}
	
	private ResponseAllCustomers processResponseAllCustomers(Response<ResponseAllCustomers> response) throws ExceptionSmokeBasic, IOException {
		ResponseAllCustomers tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	private ResponseRefund processResponseRefund(Response<ResponseRefund> response) throws ExceptionSmokeBasic, IOException {
		ResponseRefund tr = null;
		if( response.isSuccessful() ) {
			tr = response.body();
			return tr;
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
	}
	
	/**
	 * Maps the app's numeric customer id to the gateway customer key. Records whose custid does
	 * not parse as an int are skipped, and a repeated id keeps the last key seen.
	 */
	public HashMap<Integer, String> customerMap() throws ExceptionSmokeBasic {
		HashMap<Integer, String> customers = new HashMap<>();
		try {
			Call<ResponseAllCustomers> call = usaepayRestService.customerGetAll();
			ResponseAllCustomers response = processResponseAllCustomers(call.execute());
			for( Customer c : response.getCustomers() ) {
				try {
					customers.put(Integer.parseInt(c.getCustid()), c.getKey());					
				} catch (NumberFormatException e) {
					// Don't have a user ID so skip record.
				}
			}
			return customers;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}

	/**
	 * Charges a stored payment method with a customer:sale command. A zero or negative amount
	 * returns null without any call. The amount is sent as its Java string form, so 12.5 goes out
	 * as 12.5.
	 */
	@Override
	public CCPTransaction doTransactionCustomerAccount(String customerKey, String paymentMethodKey, double amount, String description) throws ExceptionSmokeBasic {
		CCPTransaction ccpTR = null;
		if( amount > 0) {
			CustomerTransactionRequest ctr = new CustomerTransactionRequest();
			ctr.setCustkey(customerKey);
			ctr.setAmount(String.valueOf(amount));
			ctr.setCommand("customer:sale");
			ctr.setPaymethodKey(paymentMethodKey);
			ctr.setDescription(description);
			try {
				Call<USAePayTransactionResponse> call = usaepayRestService.doTransactionCustomerKey(ctr); 
				USAePayTransactionResponse tr = processTransactionResponse(call.execute());
				ccpTR = tr.getCCPTransaction(ucca.getId());
			} catch (ExceptionSmokeBasic e) {
				throw e;
			} catch (IOException e) {
				throw new ExceptionSmokeBasic(e.getMessage());
			}
		}
		return ccpTR;
	}
	
	/**
	 * Builds and sends a sale from card input. The description is the readable name, or a fixed
	 * fallback, followed by a timestamp. Card data is either the raw mag stripe or the keyed
	 * number and expiration, with AVS and CVC added when supplied. The reply is converted using
	 * this account's id.
	 */
	@Override
	public CCPTransaction doTransaction(CCPInput cci, double amount, Integer accountId) throws ExceptionSmokeBasic {
		CCPTransaction ccpTransactionResponse = null;

		TransactionRequest tr = new TransactionRequest(); 
		tr.setCommand("sale");
		// The account number goes into the free-text comments field, not a structured customer
		// field.
		if( null != accountId ) {
			LOGGER.debug("USA ePay - Customer ID - Setting");
			tr.setComments(SMoKEMetaData.getSystemName()+" Account #:"+accountId);
			LOGGER.debug("USA ePay - Customer ID - "+accountId);
		}
		LOGGER.debug("USA ePay - Amount - Setting");
		tr.setAmount(String.valueOf(amount));
		LOGGER.debug("USA ePay - Amount - "+amount);
		LOGGER.debug("USA ePay - Description - Setting");
		String description = cci.getNameReadable();
		if( null == description ) description = "Manually Keyed. Name Unavailable.";
		description += " - "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(System.currentTimeMillis());
		tr.setDescription(description);
		LOGGER.debug("USA ePay - Description - "+description);
		
		LOGGER.debug("USA ePay - Invoice & Order ID - Setting");
		// Invoice and order id are taken from the digits of the current time.
		long time = System.currentTimeMillis();
		String timeString = String.valueOf(time);
		// Five digits of the clock are taken and the last millisecond digit is dropped, so a time
		// ending in ...123456 gives 12345. The value therefore cycles every 1,000,000
		// milliseconds.
		String transactionString = timeString.substring(timeString.length()-6, timeString.length()-1);
		tr.setInvoice(transactionString);
		tr.setOrderid(transactionString);
		LOGGER.debug("USA ePay - Invoice & Order ID - "+transactionString);
		Creditcard cc = new Creditcard();
		// A cardholder name is sent only when no mag stripe is present.
		if( cci.getMagStripe() == null ) { 
			LOGGER.debug("USA ePay - Account Holder - Setting");
			cc.setCardholder(cci.getCardholderName());				
			LOGGER.debug("USA ePay - Account Holder - "+cci.getCardholderName());
		}
		if( cci.getMagStripe() != null ) {
			LOGGER.debug("USA ePay - Not Encrypted - Mag Stripe - Setting");
			cc.setMagstripe(cci.getMagStripe());
			LOGGER.debug("USA ePay - Not Encrypted - Mag Stripe - Set!");
		} else {
			LOGGER.debug("USA ePay - No Mag Stripe - Manually Keyed - Setting");
			cc.setNumber(cci.getCardNumber());
			cc.setExpiration(cci.getCardExpirationDate());
			LOGGER.debug("USA ePay - No Mag Stripe - Manually Keyed - Set!");
		}
		// AVS fields are sent only when both street and zip are present; either one alone is
		// dropped.
		if( cci.getAvsStreet() != null && cci.getAvsZip() != null ) {
			LOGGER.debug("USA ePay - AVS - Setting");
			cc.setAvsStreet(cci.getAvsStreet());
	        cc.setAvsPostalcode(cci.getAvsZip());
	        LOGGER.info("AVS Zip Code Passed In = "+cci.getAvsZip());
	        LOGGER.info("AVS Zip Code In USAePay Object= "+cc.getAvsPostalcode());
		}
        if( cci.getCardCode() != null ) {
        	LOGGER.debug("USA ePay - Card Code - Setting");
        	cc.setCvc(cci.getCardCode());
        	LOGGER.info("Card Code In USAePay Object= ***");
        }
        // Card-present is only logged; it is not copied into the request.
        LOGGER.debug("USA ePay - Card Present - Setting");
        LOGGER.debug("USA ePay - Card Present - "+cci.getCardPresent());
        LOGGER.debug("USA ePay - Transaction Details - Setting");
		tr.setCreditcard(cc);
		LOGGER.debug("USA ePay - Transaction Details - Set!");
		LOGGER.info("USA ePay - Sending Transaction - "+cci.getLastFour()+" - "+Constants.CURRENCY.format(amount));
		try {
			Call<USAePayTransactionResponse> call = usaepayRestService.doTransaction(tr);
			USAePayTransactionResponse response = processTransactionResponse(call.execute());
			ccpTransactionResponse = response.getCCPTransaction(ucca.getId());
			LOGGER.info("USA ePay - Receiving Transaction Result - "+cci.getLastFour()+" - "+Constants.CURRENCY.format(amount));
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
		return ccpTransactionResponse;
	}
	
	/**
	 * Chooses how to take a card payment for the account. Sandbox and retail accounts use the EMV
	 * terminal dialog when EMV is activated and the internet is reachable, and the manual form
	 * otherwise. Card-not-present accounts always use the manual form, and any other account type
	 * gets null. A result that is not null becomes a PaymentCredit through createPayment.
	 */
	@Override
	public PaymentCredit process(HBUser user, Integer creditCardAccountId, Integer accountId, double amount, String transactionApiId) throws ExceptionProcessing {
		EMVPaymentRequestStatusResponse result = null;
		PaymentCredit pcd = null;
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
		if( cca.isSandbox() || cca.isRetailAccount() ) {
			if( SMoKEMetaData.emvActivated() && SmokeUtils.isConnectedToInternet() ) {
				// Reminder settings are stored per user under lower-case keys built from last
				// name, first name and id; for a user with id 7 the key is
				// emv_reminder-<last>-<first>-7.
				String userKey = user.getLastName()+"-"+user.getFirstName()+"-"+user.getId();
				userKey = userKey.toLowerCase();
				String propShowEmvReminder = "emv_reminder-"+userKey;
				String propShowEmvReminderCount = "emv_reminder_count-"+userKey;
				boolean showEmvReminder = SMoKEProperties.getBooleanValueFalseIfMissing(propShowEmvReminder);
				Integer showEmvReminderCount = SMoKEProperties.getIntegerValueZeroIfMissing(propShowEmvReminderCount);
				// The reminder is forced while the stored count is below 10, that is for counts 0
				// through 9, whatever the stored flag says; from 10 on, only the flag decides.
				if( showEmvReminderCount < 10 ) {
					showEmvReminder = true;
				}
				if( showEmvReminder ) {
					DialogEmvReminderToTap d = new DialogEmvReminderToTap(user, propShowEmvReminder, propShowEmvReminderCount);
					d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d.setVisible(true);										
				}
				LOGGER.info("Creating EMV Dialog");
				// The EMV dialog receives this processor and the account; its result is read as
				// soon as setVisible returns.
				DialogUSAePayEMV d = new DialogUSAePayEMV(user, this, cca, accountId, amount);
				d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
				d.setVisible(true);
				result = d.getResult();					
			} else {
				result = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
			}
		} else if( cca.isCardNotPresentAccount() ) { 
			result = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
		}
		if( null != result ) {
			pcd = result.createPayment(user, creditCardAccountId, amount);
		}
		return pcd;
	}
	
	/**
	 * Same routing as process, without the transaction API id. The local ucca here is the generic
	 * account and hides the field of the same name.
	 */
	public PaymentCredit processOLD(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		EMVPaymentRequestStatusResponse result = null;
		PaymentCredit pcd = null;
		CreditCardAccount ucca = Processor.getCreditCardAccountById(creditCardAccountId);
		if( ucca.isSandbox() || ucca.isRetailAccount() ) {
			if( SMoKEMetaData.emvActivated() && SmokeUtils.isConnectedToInternet() ) {
				String userKey = user.getLastName()+"-"+user.getFirstName()+"-"+user.getId();
				userKey = userKey.toLowerCase();
				String propShowEmvReminder = "emv_reminder-"+userKey;
				String propShowEmvReminderCount = "emv_reminder_count-"+userKey;
				boolean showEmvReminder = SMoKEProperties.getBooleanValueFalseIfMissing(propShowEmvReminder);
				Integer showEmvReminderCount = SMoKEProperties.getIntegerValueZeroIfMissing(propShowEmvReminderCount);
				if( showEmvReminderCount < 10 ) {
					showEmvReminder = true;
				}
				if( showEmvReminder ) {
					DialogEmvReminderToTap d = new DialogEmvReminderToTap(user, propShowEmvReminder, propShowEmvReminderCount);
					d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d.setVisible(true);										
				}
				LOGGER.info("Creating EMV Dialog");
				DialogUSAePayEMV d = new DialogUSAePayEMV(user, this, ucca, accountId, amount);
				d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
				d.setVisible(true);
				result = d.getResult();					
			} else {
				result = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
			}
		} else if( ucca.isCardNotPresentAccount() ) { 
			result = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
		}
		if( null != result ) {
			pcd = result.createPayment(user, creditCardAccountId, amount);
		}
		return pcd;
	}
	
	/**
	 * Manual path only: runs the keyed-entry flow and turns a result into a PaymentCredit, or
	 * returns null when no card input came back.
	 */
	@Override
	public PaymentCredit processManuallyGetPayment(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		PaymentCredit pcd = null;
		EMVPaymentRequestStatusResponse emvResult = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
		if( emvResult != null ) {
			pcd = emvResult.createPayment(user, creditCardAccountId, amount);
		}
		return pcd;
	}
	
	/**
	 * Collects card input through dialogs and wraps it as a completed status response. Retail
	 * accounts must first capture a digital signature for bypassing EMV; a missing signature shows
	 * a message and yields null. Accounts with a hosted payment form URL use the hosted dialog,
	 * and others use the plain form. If a dialog hands back null input, the result is null.
	 */
	@Override
	public EMVPaymentRequestStatusResponse processManuallyGetResponse(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		Component parentWindow = SmokeUtils.getActiveWindow();
		EMVPaymentRequestStatusResponse emvResult = null;
		CCPInput cci = null;
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
		try {
			// Starts from an empty input bound to the account; whatever the form dialog returns
			// replaces it.
			cci = new CCPInput(creditCardAccountId, null, null, null, null, null, false);
			if( cca.isRetailAccount() ) {
				DialogDigitalSignature d = new DialogDigitalSignature(user, DigitalSignature.TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, null, false);
				d.setLocationRelativeTo(parentWindow);
				d.setVisible(true);
				DigitalSignature ds = d.getDigitalSignature();
				if( ds == null ) throw new ExceptionSaveProblem("Transaction not processed.");
				cci.addDigitalSignature(ds);
			}
			USAePayCreditCardAccount ucca = new USAePayCreditCardAccount(cca);
			if( ucca.getPaymentFormURL() != null && ucca.getPaymentFormURL().length() > 0 ) {
				DialogUSAePayPayFormHostedRefNum d = new DialogUSAePayPayFormHostedRefNum(user, cci, amount);
				d.setLocationRelativeTo(parentWindow);
				d.setVisible(true);
				cci = d.getCreditCardInformation();
			} else {
				DialogUSAePayPayForm d = new DialogUSAePayPayForm(user, cci, amount);
				d.setLocationRelativeTo(parentWindow);
				d.setVisible(true);
				cci = d.getCreditCardInformation();
			}
		} catch (ExceptionSaveProblem ex) {
			cci = null;
			JOptionPane.showMessageDialog(parentWindow, ex.getMessage());
		}
		// The payment subclass follows the account type, retail or card-not-present, with tip 0.
		// The status text matches the completed status that isApprovedStatus and showCloseButton
		// test for.
		if( cci != null ) {
			emvResult = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
			PaymentCredit p = null;
			if( cca.isRetailAccount() ) {
				p = new PaymentCreditRetail(null, null, user.getId(), amount, 0, null, cci.getLastFour(), 
						cci.getTranKey(), cci.getBatchKey(), cci.getRefNum(), cci.getAuthCode(), cci.getEntryMode(), true, cci.getCreditCardAccountId());
			} else {
				p = new PaymentCreditCNP(null, null, user.getId(), amount, 0, null, cci.getLastFour(), 
						cci.getTranKey(), cci.getBatchKey(), cci.getRefNum(), cci.getAuthCode(), cci.getEntryMode(), true, cci.getCreditCardAccountId());
			}
			emvResult.setComplete("transaction complete", p);
		}
		return emvResult;
	}
	
	/**
	 * Checks a recorded payment against the gateway's copy. A null payment gives false. A payment
	 * with reference number 0 and the entry mode for index 0 passes without a lookup. Otherwise
	 * the transaction must exist and have an auth code and result code A, and both amounts must
	 * equal the expected one; each failed check throws its own message.
	 */
	@Override
	public boolean validatePayment(PaymentCredit pcd, double amount) throws ExceptionProcessing {
		boolean success = false;
		if( pcd != null ) {
			int creditCardAccountId = pcd.getCreditCardAccountId();
			boolean proceed = true;
			if( pcd.getRefNum() == 0 && pcd.getEntryMode().equals(CCPInput.getEntryModeString(0))) {
				proceed = false;
				success = true;
			}
			if( proceed ) {
				CCPCreditCardTransactionObject ccto = Processor.getTransaction(creditCardAccountId, pcd.getTranKey());
				if( ccto == null ) {
					throw new ExceptionProcessing("Unable to locate credit card payment in USAePay Batch!", "<html>Check batch and reprocess if it does not exist.<br><br>ERR-CV-1245");
				} else {
					if( ccto.getAuthCode() == null || ccto.getAuthCode().length() <= 0 ) {
						throw new ExceptionProcessing("Missing Auth Code!", "<html>Check batch and reprocess if it does not exist.<br><br>ERR-CV-1244");
					} else if( ccto.getResultCode() == null || !ccto.getResultCode().equals("A") ){
						throw new ExceptionProcessing("Transaction Not Approved!", "ERR-CV-1243");
					} else if( !Constants.CURRENCY.format(ccto.getAmount()).equals(Constants.CURRENCY.format(amount)) ) {
						throw new ExceptionProcessing("Wrong Amount!", "<html>Amount authorized was "+Constants.CURRENCY.format(ccto.getAmount())+".<br><br>"+Constants.CURRENCY.format(amount)+" was expected!<br><br>ERR-CV-1242");
					} else if( !Constants.CURRENCY.format(pcd.getAmount()).equals(Constants.CURRENCY.format(amount)) ) {
						throw new ExceptionProcessing("Wrong Amount!", "<html>AcmePOS only registered a "+Constants.CURRENCY.format(pcd.getAmount())+"payment.<br><br>"+Constants.CURRENCY.format(amount)+" was expected!<br><br>ERR-CV-1241");
					} else {
						success = true;
					}
				}
			}
		}
		return success;
	}
	
	/**
	 * Only a status of transaction complete can approve; any other status returns false without an
	 * error. A complete status then throws on a result code other than A, on an authorised amount
	 * not exactly equal as a double to the requested one, or on a missing auth code.
	 */
	@Override
	public boolean isApprovedStatus(double amount, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) throws ExceptionProcessing {
		boolean approved = false;
		LOGGER.info("STATUS = "+emvPaymentRequestStatusResponse.getStatus());
		if( emvPaymentRequestStatusResponse.getStatus() != null && emvPaymentRequestStatusResponse.getStatus().equals("transaction complete") ) {
			if( !emvPaymentRequestStatusResponse.getResultCode().equals("A") ) {
				String result = emvPaymentRequestStatusResponse.getResult()+" [RC="+emvPaymentRequestStatusResponse.getResultCode()+"]";
				String error = emvPaymentRequestStatusResponse.getError()+" [EC="+emvPaymentRequestStatusResponse.getErrorCode()+"]";
				throw new ExceptionProcessing(result, error);
			} else if(amount != emvPaymentRequestStatusResponse.getAuthAmount()) {
				throw new ExceptionProcessing("Wrong Amount!", "Requested = "+Constants.CURRENCY.format(amount)+" | Processed = "+Constants.CURRENCY.format(emvPaymentRequestStatusResponse.getAuthAmount()));
			} else if (emvPaymentRequestStatusResponse.getAuthCode() == null || emvPaymentRequestStatusResponse.getAuthCode().length() <= 0) {
				throw new ExceptionProcessing("Missing Auth Code!","");
			} else {
				approved = true;
			}
		}
		return approved;
	}

	/**
	 * Returns null when the processor was built without an account.
	 */
	@Override
	public Integer getGatewayId() {
		Integer gatewayId = null;
		if( ucca != null ) {
			gatewayId = ucca.getGatewayId();
		}
		return gatewayId;
	}
	
	/**
	 * EMV sales go through paymentStart on this gateway, so this entry point always throws.
	 */
	@Override
	public CCPPaymentStatus doTransactionEMV(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException {
		throw new ExceptionSmokeBasic("Unable to use this functionality via USAePay.<br><br>View 'paymentStart' instead.");
	}

	@Override
	public Integer getCreditCardAccountId() {
		return ucca.getId();
	}

	/**
	 * True when the response holds an exception, when the status is one of four failure or timeout
	 * texts, or when a completed status carries an error code; otherwise false.
	 */
	@Override
	public boolean showCloseButton(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		if( emvPaymentRequestStatusResponse.getException() != null ) {
			return true;
		}
		if( emvPaymentRequestStatusResponse.getStatus().equals("canceled") 
				|| emvPaymentRequestStatusResponse.getStatus().equals("transaction failed") 
				|| emvPaymentRequestStatusResponse.getStatus().equals("transaction canceled") 
				|| emvPaymentRequestStatusResponse.getStatus().equals("timeout")) {
			return true;
		}
		if( emvPaymentRequestStatusResponse.getStatus().equals("transaction complete") && emvPaymentRequestStatusResponse.getErrorCode() != null ) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps waiting while the status is null or matches nothing in STATUS_DONE; a match with any
	 * done status stops the wait.
	 */
	@Override
	public boolean waitForDifferentResult(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		boolean wait = true;
		if( emvPaymentRequestStatusResponse.getStatus() != null ) {
			for( String doneStatus : USAePayConstants.STATUS_DONE ) {
				if( emvPaymentRequestStatusResponse.getStatus().equals(doneStatus)) {
					wait = false;
				}
			}
		}
		return wait;
	}

	/**
	 * Passes A, D and E through unchanged and turns any other code into a fixed unmapped marker.
	 */
	@Override
	public String getResultCode(String rc) {
		String resultCode = "<UNMAPPED_RESULT_CODE>";
		if( rc.equals("E") ) {
			resultCode = "E";
		} else if( rc.equals("D") ) {
			resultCode = "D";
		} else if( rc.equals("A") ) {
			resultCode = "A";
		}
		return resultCode;
	}

	/**
	 * Formats a status for display: after Utils.capatalizeFirstLetter, statuses in STATUS_DONE get
	 * an exclamation mark and all others an ellipsis.
	 */
	@Override
	public String getStatusString(String status) {
		boolean done = false;
		for( String s : USAePayConstants.STATUS_DONE) {
			if( status.equals(s) ) {
				done = true;
				break;
			}
		}
		status = Utils.capatalizeFirstLetter(status);
		if( !done ) {
			status += "...";
		} else {
			status += "!";
		}
		return status;
	}

	/**
	 * Recurring payments are not offered for this gateway; the call only shows an error message.
	 */
	@Override
	public void reoccuringPaymentAdd(HBUser user, CreditCardAccountCustomer ccac) {
		Utils.showMessageError("Not available for USAePay.<br><br>If you need this function, contact Support for switching to Paya Connect.");		
	}

	@Override
	public boolean isAbleToCloseBatch() {
		return true;
	}

	@Override
	public LinkedHashMap<String, CCPBatchStatus> getBatches(boolean getAll) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public String isAbleToDeletePayment() {
		return null;
	}
}
