/*
 * Connects the point-of-sale payment interface to a card gateway's REST API through Retrofit,
 * using an OkHttp client and a Jackson converter. The constructor copies credentials from the
 * credit card account and builds the HTTP stack, and sets connected only when that succeeds. Each
 * remote method builds a request object and executes the call synchronously. It then passes the
 * Response to a process helper, which returns the body on success or throws ExceptionSmokeBasic
 * built by parseError. Results are mapped into CCP domain objects, and process, validatePayment
 * and isApprovedStatus drive and check the terminal and hosted-form payment flows.
 */
package com.solvitor.smoke.creditCardProcessing.main;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.creditCardProcessing.main.data.Errors;
import com.solvitor.smoke.creditCardProcessing.main.data.PayaRestAPIError;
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
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.processor.paya.gui.DialogPayaEMV;
import com.solvitor.smoke.creditCardProcessing.processor.paya.gui.DialogPayaFormHosted;
import com.solvitor.smoke.creditCardProcessing.processor.paya.gui.DialogPayaPaymentMethodAdd;
import com.solvitor.smoke.creditCardProcessing.processor.paya.gui.tasks.TaskPayaProcessEMV;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.interfacing.PayaInterceptorQueryParams;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.interfacing.PayaRestService;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.accountVault.AccountVaultResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.accountVault.Accountvault;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.BatchesResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.ResponseBatchTransactions;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.TransactionBatch;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.contact.RequestResponseContact;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation.LocationInformationResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation.Locationinfo;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.reoccurring.Recurring;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.reoccurring.RecurringResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRequest;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRouterRequest;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRouterResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionAdjustRequest;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionAdjustment;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionForResponse;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.misc.KeyValuePair;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDigitalSignature;

import java.awt.Component;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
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
 * Remote calls need payaRestService and retrofit, and both are assigned only in the constructor's
 * connected branch, so callers should check isConnected first.
 */
public class CreditCardProcessorPaya implements CreditCardProcessorInterface {
	/**
	 * Copied from the account in the constructor. These stay null when the account lacks its
	 * vitals.
	 */
	private String CONNECTION_URL = null;
	private String USER_ID = null;
	private String USER_API_KEY = null;
	private String USER_HASH_KEY = null;
	/**
	 * LOCATION_ID and PRODUCT_TRANSACTION_ID are sent in every transaction and contact request
	 * built below.
	 */
	private String LOCATION_ID = null;
	private String PRODUCT_TRANSACTION_ID = null;

	/**
	 * Its level is set to NONE in the constructor, so the interceptor is in the chain but logs
	 * nothing.
	 */
	private HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
	private PayaRestService payaRestService = null;
	private Retrofit retrofit = null;

	/**
	 * Becomes true only after the Retrofit service exists, which makes isConnected a guard for
	 * every remote method.
	 */
	private boolean connected = false;

	/**
	 * The account id used to tag every mapped transaction, payment status and batch comes from
	 * this wrapper. Methods that call getId on it need a non-null account at construction.
	 */
	private PayaCreditCardAccount pcca = null;
	private OkHttpClient client = null;

	/**
	 * Loaded from the database even when no account is given. getNewTransactionApiId builds its
	 * word codes from it.
	 */
	private LinkedList<String> wordList = null;

	/**
	 * A null account, or one without vitals, leaves the instance unconnected with no REST service,
	 * and the reason is only logged.
	 */
	public CreditCardProcessorPaya(CreditCardAccount cca) {
		wordList = SmokeUtils.getDB().couponWordListGet(null);
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);
		LOGGER.debug(toString());

		if (cca != null) {
			this.pcca = new PayaCreditCardAccount(cca);
			LOGGER.debug("Credit Card Account Parameters Retrieved...");
			LOGGER.debug("Account: " + this.pcca.getTypeString());

			// hasVitals gates the whole network setup. Without it nothing below is built and
			// connected stays false.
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

				if (client == null) {
					// The query-parameter interceptor adds the user id, API key and developer id
					// to every request.
					// Reads and whole calls may take up to 300 seconds because an EMV transaction
					// waits on the terminal. A connection attempt gives up after 20 seconds.
					client = new OkHttpClient.Builder()
							.addInterceptor(new PayaInterceptorQueryParams(USER_ID, USER_API_KEY, pcca.getDeveloperId()))
							.addInterceptor(logging)
							.readTimeout(300L, TimeUnit.SECONDS)
							.callTimeout(300L, TimeUnit.SECONDS)
							.connectTimeout(20L, TimeUnit.SECONDS).build();
				}

				// Turning off FAIL_ON_UNKNOWN_PROPERTIES lets responses that carry fields the
				// POJOs lack still deserialize instead of failing the call.
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

				// Retrofit rejects a base URL whose path does not end in a slash, so the
				// configured connection URL must follow that form or construction throws.
				retrofit = new Retrofit.Builder()
						.baseUrl(CONNECTION_URL)
						.client(client)
						.addConverterFactory(JacksonConverterFactory.create(objectMapper)).build();

				// Every endpoint used in this class goes through this generated PayaRestService
				// proxy.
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

	/**
	 * Charges a card already stored in the customer's vault. An amount of zero or less skips the
	 * network call and returns null, for example amount 0.0 gives null.
	 */
	@Override
	public CCPTransaction doTransactionCustomerAccount(String customerId, String accountVaultId, double amount, String memo) throws ExceptionSmokeBasic {
		CCPTransaction ccpTransaction = null;

		if (amount > 0) {
			PayaTransactionRequest ctr = new PayaTransactionRequest(LOCATION_ID, PRODUCT_TRANSACTION_ID, customerId, accountVaultId, amount, memo);
			try {
				Call<PayaTransactionResponse> call = payaRestService.doTransactionCustomerKey(ctr);
				// An HTTP error status becomes an ExceptionSmokeBasic inside
				// processResponsePaymentStatus. The next catch rethrows it unchanged, while
				// transport IOExceptions are wrapped with their message.
				PayaTransactionResponse tr = processResponsePaymentStatus(call.execute());
				ccpTransaction = tr.getCCPTransaction(getCreditCardAccountId());
			} catch (ExceptionSmokeBasic e) {
				throw e;
			} catch (IOException e) {
				throw new ExceptionSmokeBasic(e.getMessage());
			}
		}
		return ccpTransaction;
	}

	@Override
	public CCPTransaction doTransaction(CCPInput cci, double totalAmount, Integer accountId) throws ExceptionSmokeBasic {
		CCPTransaction ccpTransaction = null;

		PayaTransactionRequest tr = new PayaTransactionRequest(LOCATION_ID, PRODUCT_TRANSACTION_ID, cci, totalAmount, accountId);
		try {
			Call<PayaTransactionResponse> call = payaRestService.doTransaction(tr);
			PayaTransactionResponse response = processResponsePaymentStatus(call.execute());
			ccpTransaction = response.getCCPTransaction(getCreditCardAccountId());
			LOGGER.info("USA ePay - Receiving Transaction Result - " + cci.getLastFour() + " - " + Constants.CURRENCY.format(totalAmount) + " -> " + ccpTransaction.getKey());
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
		return ccpTransaction;
	}

	/**
	 * Shared unwrapping for every PayaTransactionResponse call. It returns the body on a 2xx
	 * status and otherwise throws with the gateway's parsed error text.
	 */
	private PayaTransactionResponse processResponsePaymentStatus(Response<PayaTransactionResponse> response) throws ExceptionSmokeBasic, IOException {
		PayaTransactionResponse ptr = null;

		if (response.isSuccessful()) {
			ptr = response.body();
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}

		return ptr;
	}

	/**
	 * Sends the terminal transaction through the router endpoint and blocks until it answers. The
	 * OkHttp read and call timeouts of 300 seconds bound how long a card holder can take at the
	 * device.
	 */
	@Override
	public CCPPaymentStatus doTransactionEMV(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic {
		pcca.print();
		CCPPaymentStatus ccpPaymentStatus = null;

		PayaTransactionRouterRequest request = new PayaTransactionRouterRequest(LOCATION_ID, PRODUCT_TRANSACTION_ID, paymentRequest);

		Call<PayaTransactionRouterResponse> psrCall = payaRestService.paymentStart(request);
		// request() is available before execute, so the target URL is logged even when the call
		// later fails.
		LOGGER.info(psrCall.request().url());

		try {
			PayaTransactionRouterResponse ptr = processResponsePayaTransactionRouter(psrCall);
			ccpPaymentStatus = parseIntoPaymentStatus(ptr);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			// SocketTimeoutException is an IOException subclass. It is singled out so the operator
			// sees a retry message instead of a raw socket message.
			if (e instanceof SocketTimeoutException) {
				e.printStackTrace();
				throw new ExceptionSmokeBasic("A Paya timeout has occurred. Please try again");
			} else {
				e.printStackTrace();
				throw new ExceptionSmokeBasic(e.getMessage());
			}
		}

		return ccpPaymentStatus;
	}

	/**
	 * Tags the status with the account id from pcca so callers can tell which account processed
	 * it.
	 */
	private CCPPaymentStatus parseIntoPaymentStatus(PayaTransactionRouterResponse psr) {
		CCPPaymentStatus ps = psr.getPaymentStatus(pcca.getId());
		return ps;
	}

	/**
	 * Executes the call once and reads its error body before the success path. In Retrofit a
	 * non-null error body means a non-2xx response, so this throws with the parsed error.
	 */
	private PayaTransactionRouterResponse processResponsePayaTransactionRouter(Call<PayaTransactionRouterResponse> psrCall) throws ExceptionSmokeBasic, IOException {
		PayaTransactionRouterResponse ptr = null;
		Response<PayaTransactionRouterResponse> response = psrCall.execute();

		if (response.errorBody() != null) {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}
		LOGGER.info(response);
		ptr = processResponsePayaTransactionRouter(response);
		return ptr;
	}

	/**
	 * Overload taking the executed Response. It mirrors processResponsePaymentStatus for router
	 * responses.
	 */
	private PayaTransactionRouterResponse processResponsePayaTransactionRouter(Response<PayaTransactionRouterResponse> response) throws ExceptionSmokeBasic, IOException {
		PayaTransactionRouterResponse ptr = null;

		if (response.isSuccessful()) {
			ptr = response.body();
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}

		return ptr;
	}

	@Override
	public CCPCreditCardTransactionObject getTransaction(Long refNum) {
		return null;
	}

	/**
	 * Looks up a transaction by the client-generated transaction API id, the kind of id
	 * getNewTransactionApiId and the hosted form supply. Only the first match is used.
	 */
	public CCPCreditCardTransactionObject getTransactionByTransactionAPIId(String transactionAPIId) throws ExceptionSmokeBasic {
		CCPCreditCardTransactionObject ccto = null;

		Call<ResponseBatchTransactions> transactionCall = payaRestService.getTransactionByTransactionAPIId(transactionAPIId);
		try {
			ResponseBatchTransactions tr = processResponseBatchTransaction(transactionCall.execute());
			ccto = buildCreditCardTransactionObject(pcca.getId(), tr);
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
			ccto = buildCreditCardTransactionObject(pcca.getId(), tr);
		} catch (Exception e) {
			LOGGER.info("REST Exception: " + e.getMessage());
		}

		return ccto;
	}

	/**
	 * Null-tolerant wrapper. A null response gives a null result instead of an exception.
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
	 * Only the first transaction of the list is mapped. An empty or absent list gives null.
	 */
	static CCPCreditCardTransactionObject buildCreditCardTransactionObject(Integer creditCardAccountId, ResponseBatchTransactions payaTransactionResponse) {
		CCPCreditCardTransactionObject ccto = null;

		if (payaTransactionResponse != null) {
			if (payaTransactionResponse.getTransactions() != null && payaTransactionResponse.getTransactions().size() > 0) {
				TransactionForResponse tfr = payaTransactionResponse.getTransactions().get(0);
				ccto = buildCreditCardTransactionObject(creditCardAccountId, tfr);
			}
		}

		return ccto;
	}

	/**
	 * Maps one gateway transaction onto the positional CCPCreditCardTransactionObject constructor.
	 * refNum and expDate stay null and account stays empty, because the response supplies none of
	 * them here.
	 */
	static CCPCreditCardTransactionObject buildCreditCardTransactionObject(Integer creditCardAccountId, TransactionForResponse tfr) {
		CCPCreditCardTransactionObject ccto = null;

		if (tfr != null) {
				// TODO: Finish adding transaction to ccto
				String avsResultCode = "";
				String avsResult = "";
				String avsCode = tfr.getAvs();
				String tranType = "Sale";
				String refNum = null;
				String transactionId = tfr.getTransactionApiId();
				Integer createdDate = tfr.getCreatedTs();

				// The created timestamp is turned into a Long and formatted with
				// PayaConstants.FORMAT_DATE. The raw value and the formatted text are logged
				// together so the conversion can be checked.
				String date = PayaConstants.FORMAT_DATE.format(Long.parseLong(String.valueOf(createdDate)));
				LOGGER.info(createdDate + " -> " + date);
				// A missing or non-numeric tip is treated as zero, because both
				// NumberFormatException and NullPointerException from parseDouble are caught.
				double tip = 0;
				try {
					tip = Double.parseDouble(tfr.getTipAmount());
				} catch (NumberFormatException | NullPointerException e) {

				}
				// Stored amount is the total minus the tip, passed through Utils.round. For
				// example, a transaction amount of "25.00" with a tip of "5.00" gives 20.0. So
				// validatePayment compares against the pre-tip amount.
				double amount = Utils.round(Double.parseDouble(tfr.getTransactionAmount()) - tip);
				// Masks the middle of the card. First six 411111 and last four 1111 give
				// 411111XXXXXX1111.
				String cardNumber = tfr.getFirstSix() + "XXXXXX" + tfr.getLastFour();
				String expDate = null;
				String description = tfr.getTransactionApiId();
				String account = "";
				Integer payaStatusId = tfr.getStatusId();
				String status = PayaConstants.getStatusString(String.valueOf(payaStatusId));
				boolean settled = tfr.isSettled();
				boolean voidable = tfr.isVoidable();
				boolean refundable = tfr.isRefundable();
				boolean completable = tfr.isCompletable();
				// Only two codes come out: S when the gateway marks the transaction settled, and U
				// otherwise.
				String statusCode = "U";
				if (settled)
					statusCode = "S";
				String authCode = tfr.getAuthCode();
				// Reason and status ids are turned into Strings so the PayaConstants lookup tables
				// can map them to display text.
				String resultCode = PayaConstants.getReasonCodeString(String.valueOf(tfr.getReasonCodeId()));
				String nameOnCard = tfr.getAccountHolderName();
				String tranKey = tfr.getId();
				String batchKey = tfr.getBatch();

				// Type comes from the status id. 101 becomes Sale, 111 becomes Refund, 201 becomes
				// Voided, and any other id, null included, becomes Unknown.
				String payaStatusIdString = String.valueOf(payaStatusId);
				String type = "Unknown";
				if (payaStatusIdString.equals("101"))
					type = "Sale";
				else if (payaStatusIdString.equals("111"))
					type = "Refund";
				else if (payaStatusIdString.equals("201"))
					type = "Voided";

				String customerKey = tfr.getCustomerId();

				// Arguments are positional, so adding a field means matching the constructor's
				// order exactly. Note that tranKey is the gateway's record id while transactionId
				// is the API id.
				ccto = new CCPCreditCardTransactionObject(creditCardAccountId, type, tranKey, batchKey, customerKey, refNum, transactionId, date, amount, tip, cardNumber, expDate, description, account, status, statusCode, authCode, resultCode,	avsResultCode, nameOnCard, refundable, voidable, settled, completable);
		}

		return ccto;
	}

	@Override
	public CCPManualCreditCardDetails processRefund(String tranKey, double refundAmount) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public boolean batchClose() throws ExceptionSmokeBasic {
		return false;
	}

	/**
	 * The result starts as FAILED with a support message, and only its result text changes below,
	 * so the message part is the same on every outcome.
	 */
	@Override
	public ResultAndError applyTip(String tranKey, String transactionId, double originalAmount, double tip) {
		ResultAndError result = new ResultAndError("FAILED", "Failed to set tip. Contact " + SMoKEMetaData.getSystemName() + " Support.");
		// The adjustment carries the new total and the tip as strings. originalAmount 20.0 with
		// tip 5.0 sends "25.0" and "5.0".
		TransactionAdjustment transaction = new TransactionAdjustment(String.valueOf(originalAmount + tip), String.valueOf(tip));
		TransactionAdjustRequest transactionAdjustRequest = new TransactionAdjustRequest(transaction);
		Call<PayaTransactionResponse> transactionAdjustCall = payaRestService.adjustTransaction(tranKey, transactionAdjustRequest);

		try {
			Response<PayaTransactionResponse> r = transactionAdjustCall.execute();
			PayaTransactionResponse tr = processResponsePaymentStatus(r);
			// After the adjust, status 101, the approved status used in validatePayment, reports
			// Approved. Any other status reports Error.
			String statusId = String.valueOf(tr.getTransaction().getStatusId());
			if (statusId.equals("101"))
				result.setResult("Approved");
			else
				result.setResult("Error");
		} catch (ExceptionSmokeBasic e) {
			result.setResult(e.getMessage());
		} catch (IOException e) {
			result.setResult(e.getMessage());
		}
		return result;
	}

	@Override
	public boolean setTransactionId(String tranKey, Integer transactionId) {
		return false;
	}

	@Override
	public boolean voidTransaction(String tranKey) throws ExceptionSmokeBasic {
		return false;
	}

	@Override
	public boolean unvoidTransaction(String tranKey) throws ExceptionSmokeBasic {
		return false;
	}

	@Override
	public boolean isConnected() { return connected; }

	/**
	 * Creates a contact under LOCATION_ID and returns the gateway's contact id. It returns null
	 * when the success body or its contact is missing.
	 */
	@Override
	public String customerAdd(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
		String customerKey = null;

		try {
			RequestResponseContact requestContact = new RequestResponseContact(LOCATION_ID, ccac);
			LOGGER.info("Adding Customer to Paya - " + ccac.getName() + " [id=" + ccac.getSolvitorBAEId() + "] to LOCATION ID: " + requestContact.getContact().getLocationId());
			Call<RequestResponseContact> call = payaRestService.customerAdd(requestContact);
			Response<RequestResponseContact> response = call.execute();
			RequestResponseContact contactResult = processRequestResponseContact(response);

			if (contactResult != null && contactResult.getContact() != null){
				customerKey = contactResult.getContact().getId();
			}
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}

		return customerKey;
	}

	/**
	 * Returns null when the body or its contact is absent, and throws ExceptionSmokeBasic on an
	 * HTTP error status or a transport failure.
	 */
	@Override
	public CCPCustomer customerGet(String customerKey) throws ExceptionSmokeBasic {
		CCPCustomer ccp = null;

		try {
			Call<RequestResponseContact> call = payaRestService.customerGet(customerKey);
			RequestResponseContact response = processRequestResponseContact(call.execute());
			if (response != null && response.getContact() != null) {
				ccp = response.getContact().getCCPCustomer();
			}
		} catch (ExceptionSmokeBasic e) {
			throw e;
		} catch (IOException e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}

		return ccp;
	}

	/**
	 * Same success-or-throw unwrapping as the other process helpers, here for contact requests and
	 * responses.
	 */
	private RequestResponseContact processRequestResponseContact(Response<RequestResponseContact> response) throws ExceptionSmokeBasic, IOException {
		RequestResponseContact o =  null;

		if (response.isSuccessful()){
			o = response.body();
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}

		return o;
	}

	/**
	 * Always returns a list and never null. It is empty when the response or its account vault
	 * list is missing, and otherwise holds one payment method per vault entry in response order.
	 */
	@Override
	public List<CCPPaymentMethod> customerPaymentMethodsGet(String customerKey) throws ExceptionSmokeBasic {
		ArrayList<CCPPaymentMethod> list = new ArrayList<>();

		try {
			Call<AccountVaultResponse> call = payaRestService.customerPaymentMethodsGet(customerKey);
			AccountVaultResponse response = processAccountVaultResponse(call.execute());

			if (response != null && response.getAccountvaults() != null) {
				for (Accountvault av : response.getAccountvaults()) {
					list.add(av.getCCPPaymentMethod());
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
	 * Unwraps vault responses. A non-2xx status throws with the parsed error.
	 */
	private AccountVaultResponse processAccountVaultResponse(Response<AccountVaultResponse> response) throws ExceptionSmokeBasic, IOException {
		AccountVaultResponse o =  null;

		if (response.isSuccessful()){
			o = response.body();
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}

		return o;
	}

	@Override
	public boolean paymentMethodDelete(String customerKey, String paymentMethodKey) throws ExceptionSmokeBasic {
		return false;
	}

	/**
	 * Adding a payment method happens entirely in the dialog. This method makes no REST call
	 * itself and returns nothing about the outcome.
	 */
	@Override
	public void paymentMethodAdd(HBUser user, CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
		DialogPayaPaymentMethodAdd d = new DialogPayaPaymentMethodAdd(user, ccac);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
	}

	@Override
	public LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
		return null;
	}

	/**
	 * Always returns a list, which is empty when there are no recurring entries. Each Recurring is
	 * converted by its own getCCPBillingSchedule.
	 */
	@Override
	public List<CCPBillingSchedule> billingScheduleGet(String customerKey) throws ExceptionSmokeBasic {
		ArrayList<CCPBillingSchedule> list = new ArrayList<>();

		try {
			Call<RecurringResponse> call = payaRestService.customerReoccurringsGet(customerKey);
			RecurringResponse response = processRecurringResponse(call.execute());

			if (response != null && response.getRecurrings() != null) {
				for (Recurring r : response.getRecurrings()) {
					list.add(r.getCCPBillingSchedule());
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
	 * Unwraps recurring-billing responses. A non-2xx status throws with the parsed error.
	 */
	private RecurringResponse processRecurringResponse(Response<RecurringResponse> response) throws ExceptionSmokeBasic, IOException {
		RecurringResponse o =  null;

		if (response.isSuccessful()){
			o = response.body();
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}

		return o;
	}

	/**
	 * Chooses how to take a card payment. A sandbox or card-present account uses the terminal
	 * dialog when EMV is activated, and the hosted manual form otherwise. A card-not-present
	 * account always uses the hosted form. Any other account type yields null.
	 */
	@Override
	public PaymentCreditDebit process(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		PaymentCreditDebit pcd = null;
		EMVPaymentRequestStatusResponse result = null;

		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);

		if (cca.isSandbox() || cca.isCardPresentAccount()) {
			if (SMoKEMetaData.emvActivated()) {
				CreditCardDevice defaultDevice = SMoKEMetaData.getDefaultCreditCardDeviceForStation();
				// In sandbox a warning is shown, and the first device from the database for this
				// account replaces the station default when one exists.
				if (cca.isSandbox()) {
					JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>WARNING: THIS IS PROCESSING ON SANDBOX<br><br>This is being processed as a test transaction.<br><br>Contact Support if you are seeing this and do not proceed.<br><br>You will not get money from the card.");
					LinkedList<CreditCardDevice> devices = SmokeUtils.getDB().creditCardDevicesGet(creditCardAccountId, true, -1);
					if (devices.size() > 0)
						defaultDevice = devices.get(0);
				}
				// A fresh, unused transaction API id is handed to the terminal task so the
				// transaction can later be found by that id.
				String transactionApiId = getNewTransactionApiId();
				TaskPayaProcessEMV task = new TaskPayaProcessEMV(this, defaultDevice, accountId, amount, transactionApiId);
				DialogPayaEMV d = new DialogPayaEMV(user, task);
				d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
				d.setVisible(true);
				result = d.getResult();
				if (null != result)
					pcd = result.createPayment(user, amount);
				else
					LOGGER.error("RESULT IS NULL!");
			} else {
				result = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
			}
		} else if (cca.isCardNotPresentAccount()) {
			result = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
		}

		// Any non-null result from either path is turned into a payment for the requested amount.
		// A null result returns a null payment.
		if (null != result)
			pcd = result.createPayment(user, amount);

		return pcd;
	}

	/**
	 * Builds candidate ids from a word code (word list, 3, "-"), a hyphen and a four-digit number.
	 * It retries until no stored EMV payment request uses the same key.
	 */
	public String getNewTransactionApiId() {
		String transactionApiId = null;
		while (transactionApiId == null) {
			transactionApiId = Utils.generateWordCode(wordList, 3, "-") + "-" + Utils.generateCodeAllNumbers(4);
			if (SmokeUtils.getDB().emvPaymentRequestStatusResponseGetByRequestKey(transactionApiId) != null)
				transactionApiId = null;
		}
		return transactionApiId;
	}

	/**
	 * A null payment returns false. Manual entries with no transaction key are accepted without a
	 * lookup. Every other payment is fetched from the gateway and must pass each check below, or
	 * an ExceptionProcessing with its own error code is thrown.
	 */
	@Override
	public boolean validatePayment(PaymentCreditDebit pcd, double amount) throws ExceptionProcessing {
		LOGGER.info("Validating Payment -> " + pcd);
		boolean success = false;

		if (pcd != null) {
			pcd.getCreditCardAccountId();
			boolean proceed = true;
			// The entry mode must equal CCPInput.getEntryModeString(0) and the key must be null.
			// Only that pair skips the remote check.
			if (pcd.getTranKey() == null && pcd.getEntryMode().equals(CCPInput.getEntryModeString(0))) {
				proceed = false;
				success = true;
			} if (proceed) {
				CCPCreditCardTransactionObject ccto = getTransaction(pcd.getTranKey());
				if (ccto == null)
					throw new ExceptionProcessing("Unable to locate credit card payment in Paya Batch!", "<html>Check batch and reprocess if it does not exist.<br><br>ERR-PayaCV-1245");

				// The auth code must be present and non-empty.
				if (ccto.getAuthCode() == null || ccto.getAuthCode().length() <= 0)
					throw new ExceptionProcessing("Missing Auth Code!", "<html>Check batch and reprocess if it does not exist.<br><br>ERR-PayaCV-1244");

				// The status text must equal the text PayaConstants gives for 101.
				if (ccto.getStatus() == null || !ccto.getStatus().equals(PayaConstants.getStatusString("101")))
					throw new ExceptionProcessing("Transaction Not Approved!", "ERR-PayaCV-1243");

				// Exact double comparison against the net, pre-tip amount. Gateway 20.00 against
				// expected 20.00 passes, while 20.00 against 20.01 throws ERR-PayaCV-1242.
				if (ccto.getAmount() != amount)
					throw new ExceptionProcessing("Wrong Amount!", "<html>Amount authorized was " + Constants.CURRENCY.format(ccto.getAmount()) + ".<br><br>" + Constants.CURRENCY.format(amount) + " was expected!<br><br>ERR-PayaCV-1242");

				// The locally recorded payment must match the expected amount as well, so a
				// gateway match alone is not enough.
				if (pcd.getAmount() != amount)
					throw new ExceptionProcessing("Wrong Amount!", "<html>SolvitorBAE only registered a " + Constants.CURRENCY.format(pcd.getAmount()) + "payment.<br><br>" + Constants.CURRENCY.format(amount) + " was expected!<br><br>ERR-PayaCV-1241");

				success = true;
			}
		}
		return success;
	}

	@Override
	public Integer getGatewayId() {
		return 1;
	}

	/**
	 * Converts the error body with the same Jackson converter Retrofit uses. Gateway error details
	 * are used when present. Otherwise it falls back to the HTTP reason phrase and status code,
	 * and a conversion IOException returns an empty RestAPIError. An OkHttp body can be read once,
	 * so call this once per response.
	 */
	public static RestAPIError parseError(Retrofit retrofit, Response<?> response) {
		Converter<ResponseBody, PayaRestAPIError> converter = retrofit.responseBodyConverter(PayaRestAPIError.class, new Annotation[0]);
		RestAPIError error = new RestAPIError();

		try {
			PayaRestAPIError errorResult = converter.convert(response.errorBody());
			if (errorResult.getErrors() != null) {
				Errors errors = errorResult.getErrors();
				error.setError(errors.toString());
			}
			if (error.getError() == null) {
				error.setError(response.raw().message());
				error.setErrorcode(response.raw().code());
			}
		} catch (IOException e) {
			error = new RestAPIError();
		}

		return error;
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
		// Needs a non-null account at construction, because pcca is only created there.
		return pcca.getId();
	}

	/**
	 * Returns false for any status other than 101 and does not throw. With 101, a result other
	 * than "1000" throws with the result and error codes. An approved result must also match the
	 * amount exactly and carry an auth code.
	 */
	@Override
	public boolean isApprovedStatus(double amount, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) throws ExceptionProcessing {
		boolean approved = false;

		if (emvPaymentRequestStatusResponse.getStatus() != null && emvPaymentRequestStatusResponse.getStatus().equals("101")) {
			if (!emvPaymentRequestStatusResponse.getResult().equals("1000")) {
				LOGGER.error("Result code is not APPROVED (1000). Value: " + emvPaymentRequestStatusResponse.getResult());
				String result = emvPaymentRequestStatusResponse.getResult() + " [RC=" + emvPaymentRequestStatusResponse.getResultCode() + "]";
				String error = emvPaymentRequestStatusResponse.getError() + " [EC=" + emvPaymentRequestStatusResponse.getErrorCode() + "]";
				throw new ExceptionProcessing(result, error);
			} else {
				// CHECK AMOUNT
				if (amount != emvPaymentRequestStatusResponse.getAuthAmount()) {
					LOGGER.error("Wrong amount approved! => Expected: " + Constants.CURRENCY.format(amount) + " | Received: " + Constants.CURRENCY.format(emvPaymentRequestStatusResponse.getAuthAmount()) + "!");
					throw new ExceptionProcessing("Wrong Amount!", "Requested = " + Constants.CURRENCY.format(amount) + " | Processed = " + Constants.CURRENCY.format(emvPaymentRequestStatusResponse.getAuthAmount()));
				} else if (emvPaymentRequestStatusResponse.getAuthCode() == null || emvPaymentRequestStatusResponse.getAuthCode().length() <= 0) {
					LOGGER.error("Missing Auth Code!");
					throw new ExceptionProcessing("Missing Auth Code!", "");
				}
				approved = true;
			}
		}

		return approved;
	}

	/**
	 * The close button is offered when an exception was recorded, on statuses 301, 331 or 201, or
	 * on 101 when an error code is present. Everything else keeps it hidden.
	 */
	@Override
	public boolean showCloseButton(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		if (emvPaymentRequestStatusResponse.getException() != null) {
			return true;
		} else if (emvPaymentRequestStatusResponse.getStatus().equals("301") ||
				emvPaymentRequestStatusResponse.getStatus().equals("331") ||
				emvPaymentRequestStatusResponse.getStatus().equals("201")) {
			return true;
		} else if (emvPaymentRequestStatusResponse.getStatus().equals("101") && emvPaymentRequestStatusResponse.getErrorCode() != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean waitForDifferentResult(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		return false;
	}

	/**
	 * Passes E, D and A through unchanged. Any other code, including lower-case ones, maps to the
	 * placeholder "<UNMAPPED_RESULT_CODE>".
	 */
	@Override
	public String getResultCode(String paaResultCode) {
		String resultCode = "<UNMAPPED_RESULT_CODE>";

		if (paaResultCode.equals("E")) {
			resultCode = "E";
		} else if (paaResultCode.equals("D")) {
			resultCode = "D";
		} else if (paaResultCode.equals("A")) {
			resultCode = "A";
		}

		return resultCode;
	}

	@Override
	public String getStatusString(String statusCode) {
		return PayaConstants.getStatusString(statusCode);
	}

	@Override
	public PaymentCreditDebit processManuallyGetPayment(HBUser user, Integer creditCardAccountId, Integer accountId, double totalAmount) throws ExceptionProcessing {
		JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "NOT YET IMPLEMENTED. PAYA-54");
		return null;
	}

	/**
	 * Runs the hosted payment form. Card-present accounts first need a digital signature. The
	 * gateway then supplies a transaction API id and form URL, and the form dialog returns the
	 * card input that becomes a completed status.
	 */
	@Override
	public EMVPaymentRequestStatusResponse processManuallyGetResponse(HBUser user, Integer creditCardAccountId, Integer accountId, double totalAmount) throws ExceptionProcessing {
		Component parentWindow = SmokeUtils.getActiveWindow();
		EMVPaymentRequestStatusResponse emvResult = null;

		CCPInput cci = null;
		try {
			// The input object exists before the dialogs. If an ExceptionSaveProblem is caught,
			// the input is cleared so nothing reaches the completion step below.
			cci = new CCPInput(creditCardAccountId, null, null, null, null, null, false);
			CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);

			if (cca.isCardPresentAccount()) {
				// Bypassing the terminal on a card-present account requires a signature, and
				// declining it aborts with "Transaction not processed.".
				DialogDigitalSignature d = new DialogDigitalSignature(user, DigitalSignature.TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, null);
				d.setLocationRelativeTo(parentWindow);
				d.setVisible(true);

				DigitalSignature ds = d.getDigitalSignature();
				if (ds == null)
					throw new ExceptionSaveProblem("Transaction not processed.");

				cci.addDigitalSignature(ds);
			}

			// Wraps the account looked up for creditCardAccountId, not this instance's pcca, so
			// the form is created for the requested account.
			PayaCreditCardAccount pcca = new PayaCreditCardAccount(cca);
			// The pair's key is the transaction API id and its value is the form URL.
			KeyValuePair kvp = pcca.getPaymentFormURL(totalAmount, null);
			// The suffix tells the failures apart. A null pair shows ERR-CCMAN-652, and an empty
			// URL shows ERR-CCMAN-651.
			String message = "Unable to create link. Unable to process manually. Contact Support! ERR-CCMAN-65";

			if (kvp == null)
				throw new ExceptionSaveProblem(message + "2");

			String paymentFormURL =  kvp.getValue().toString();
			String transactionAPIID = kvp.getKey().toString();

			if (paymentFormURL == null || paymentFormURL.length() <= 0)
				throw new ExceptionSaveProblem(message + "1");

			DialogPayaFormHosted d = new DialogPayaFormHosted(user, paymentFormURL, transactionAPIID, cci, totalAmount);
			d.setLocationRelativeTo(parentWindow);
			d.setVisible(true);
			// The dialog's returned input replaces cci. When it returns null, no status is
			// produced.
			cci = d.getCreditCardInformation();

		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(parentWindow, ex.getMessage());
			cci = null;
		}

		// A completed status uses the status text for 101 and a payment built from the card
		// input's key, batch, reference, auth code and entry mode.
		if (cci != null) {
			emvResult = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
			emvResult.setComplete(
					PayaConstants.getStatusString("101"),
					new PaymentCreditDebit(null, null, user.getId(), totalAmount, 0, null, cci.getLastFour(), cci.getTranKey(), cci.getBatchKey(), cci.getRefNum(), cci.getAuthCode(), cci.getEntryMode(), true, cci.getCreditCardAccountId())
			);
		}

		return emvResult;
	}

	/**
	 * Totals come from the same map getTransactionsForBatch returns, which is empty when the
	 * lookup fails.
	 */
	@Override
	public CCPCreditCardAccountTotals getTotalsForBatch(String batchKey) {
		return new CCPCreditCardAccountTotals(pcca.getId(), batchKey, getTransactionsForBatch(batchKey));
	}

	@Override
	public CCPCreditCardAccountTotals getTotalsForCurrentBatch() {
		// The batch key is taken from the first transaction in insertion order. With no
		// transactions it stays null.
		LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = getTransactionsForCurrentBatch();
		String batchKey = null;
		if (transactions.size() > 0) {
			batchKey = transactions.values().iterator().next().getBatchKey();
		}
		return new CCPCreditCardAccountTotals(pcca.getId(), batchKey, transactions);
	}

	/**
	 * Returns null when the batch is missing or its lookup failed, because getBatch swallows
	 * errors. The current-batch variant throws in that case instead.
	 */
	@Override
	public CCPBatchStatus batchGetStatus(String batchId) throws ExceptionSmokeBasic {
		TransactionBatch b = getBatch(batchId);
		if (b == null)
			return null;
		return buildBatchStatus(b);
	}

	@Override
	public CCPBatchStatus batchGetStatusCurrent() throws ExceptionSmokeBasic {
		TransactionBatch b = getCurrentBatch();
		if (b == null)
			throw new ExceptionSmokeBasic("Unable to retrieve the current batch from Paya.");
		return buildBatchStatus(b);
	}

	private CCPBatchStatus buildBatchStatus(TransactionBatch b) {
		CCPBatchStatus bs = new CCPBatchStatus(pcca.getId(), b.getBatchNum(), b.getCreatedTs(), b.getIsOpen(), b.getBatchCloseTs());
		return bs;
	}

	/**
	 * Takes the first batch the current-batch endpoint returns. Errors are printed and turned into
	 * null.
	 */
	private TransactionBatch getCurrentBatch() {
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
	 * Same pattern by batch number. Only the first returned batch is used.
	 */
	private TransactionBatch getBatch(String batchNum) {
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

	/**
	 * Null when there is no current batch. getTransactionsForBatch then returns an empty map
	 * without a call.
	 */
	private String getCurrentBatchNumber() {
		String batchNumber = null;
		TransactionBatch batch = getCurrentBatch();

		if (batch != null) {
			batchNumber = String.valueOf(batch.getBatchNum());
		}

		return batchNumber;
	}

	private LocationInformationResponse processLocationInformationResponse(Response<LocationInformationResponse> response) throws ExceptionSmokeBasic, IOException {
		LocationInformationResponse r = null;

		if (response.isSuccessful()) {
			r = response.body();
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}

		return r;
	}

	/**
	 * Unwraps batch list responses. A non-2xx status throws with the parsed error.
	 */
	private BatchesResponse processResponseBatches(Response<BatchesResponse> response) throws ExceptionSmokeBasic, IOException {
		BatchesResponse ptr = null;

		if (response.isSuccessful()) {
			ptr = response.body();
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}

		return ptr;
	}

	/**
	 * Shared by the batch transaction list and the lookup by transaction API id.
	 */
	private ResponseBatchTransactions processResponseBatchTransaction(Response<ResponseBatchTransactions> response) throws ExceptionSmokeBasic, IOException {
		ResponseBatchTransactions ptr = null;

		if (response.isSuccessful()) {
			ptr = response.body();
		} else {
			RestAPIError error = parseError(retrofit, response);
			throw new ExceptionSmokeBasic(error.toString(), false);
		}

		return ptr;
	}

	@Override
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForCurrentBatch() {
		return getTransactionsForBatch(getCurrentBatchNumber());
	}

	/**
	 * Keyed by each transaction's tranKey in response order, and a repeated key keeps the later
	 * entry. Any exception is logged and the map built so far is returned, so a failure can yield
	 * a partial or empty map.
	 */
	@Override
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForBatch(String batchNumber) {
		LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = new LinkedHashMap<String, CCPCreditCardTransactionObject>();
		if (null != batchNumber) {
			try {
				Call<ResponseBatchTransactions> response = payaRestService.getBatchTransactions(batchNumber);
				ResponseBatchTransactions btr = processResponseBatchTransaction(response.execute());
				for (TransactionForResponse to : btr.getTransactions()) {
					LOGGER.info("Retrieving a-> " + to.getId() + " | Type Code:  to.getTrantypeCode()");
					CCPCreditCardTransactionObject ccto = buildCreditCardTransactionObject(pcca.getId(), to);
					transactions.put(ccto.getTranKey(), ccto);
					LOGGER.info("TRANSACTION: " + ccto);
				}
				LOGGER.info(transactions.size());
			} catch (Exception e) {
				LOGGER.info("Rest Exception: " + e.getMessage());
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}

		return transactions;
	}

	/**
	 * Fetches location records and only logs each name. Failures are printed and nothing is
	 * returned.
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
}
