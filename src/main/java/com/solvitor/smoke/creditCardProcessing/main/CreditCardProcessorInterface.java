/*
 * Contract for a card processing back end. It covers request-key payments and direct or
 * stored-customer charges, lookups and refunds by key or reference number, and batch status,
 * totals and closing. It also covers tips, voids, customer vault records, and the process calls
 * that yield a PaymentCreditDebit or an EMV status response. Most operations signal failure
 * through ExceptionSmokeBasic, the process family through ExceptionProcessing, and several lookups
 * declare no checked exception at all.
 */
package com.solvitor.smoke.creditCardProcessing.main;

import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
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
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface CreditCardProcessorInterface {

	/**
	 * Interface fields are implicitly public static final, so every implementer shares this one
	 * logger; getLogger with no argument names it after the calling class, here the interface.
	 */
	public final static Logger LOGGER = LogManager.getLogger ();

	// Credit Card Account
	
	public Integer getCreditCardAccountId();
	
	// Transaction Processing
	
	public CCPPaymentStatus paymentStart(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException;
	
	/**
	 * Status is looked up by a request key rather than by the request object; paymentCancel takes
	 * the same kind of key.
	 */
	public CCPPaymentStatus paymentGetStatus(String requestKey) throws ExceptionSmokeBasic, IOException;

	public CCPPaymentStatus paymentCancel(String requestKey) throws ExceptionSmokeBasic, IOException;
	
	public CCPPaymentStatus doTransactionEMV(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException;
	
	/**
	 * Charges a contact's stored account vault entry for an amount instead of card input supplied
	 * by the caller.
	 */
	public CCPTransaction doTransactionCustomerAccount (String contactId, String accountVaultId, double amount, String description) throws ExceptionSmokeBasic;

	/**
	 * Charges card input directly, tied to a local Integer account id.
	 */
	public CCPTransaction doTransaction(CCPInput cci, double amount, Integer accountId) throws ExceptionSmokeBasic;
	
	
	/**
	 * Two lookup overloads, one by numeric reference number and one by string transaction key;
	 * neither declares a checked exception.
	 */
	public CCPCreditCardTransactionObject getTransaction(Long refNum);
	
	public CCPCreditCardTransactionObject getTransaction (String tranKey);
	
	/**
	 * Refunds by transaction key and returns card details rather than a boolean.
	 */
	public CCPManualCreditCardDetails processRefund (String tranKey, double refundAmount) throws ExceptionSmokeBasic;
	
	// Batch Details
	
	public CCPBatchStatus batchGetStatus(String batchKey) throws ExceptionSmokeBasic;
	
	/**
	 * Current-batch counterpart of batchGetStatus, which needs an explicit batch key.
	 */
	public CCPBatchStatus batchGetStatusCurrent() throws ExceptionSmokeBasic;
	
	public boolean batchClose() throws ExceptionSmokeBasic;

	public CCPCreditCardAccountTotals getTotalsForBatch(String batchKey);
	
	/**
	 * Keyed and current-batch pairs recur for totals and transaction maps; none of the four
	 * declares a checked exception.
	 */
	public CCPCreditCardAccountTotals getTotalsForCurrentBatch();
	
	/**
	 * LinkedHashMap keeps insertion order under string keys; the standalone implementation returns
	 * null here, so callers must handle null.
	 */
	public LinkedHashMap<String,CCPCreditCardTransactionObject> getTransactionsForCurrentBatch ();
	
	public LinkedHashMap<String,CCPCreditCardTransactionObject> getTransactionsForBatch(String batchKey);
	
	/**
	 * Takes both identifiers and the original amount, and reports the outcome through
	 * ResultAndError instead of throwing.
	 */
	public ResultAndError applyTip (String tranKey, String refNum, double originalAmount, double tip);
	
	/**
	 * Links a back-end transaction key to a local Integer transaction id and reports success as a
	 * boolean.
	 */
	public boolean setTransactionId (String tranKey, Integer transactionId);
	
	/**
	 * Void and unvoid form a pair on the same transaction key and both answer with a boolean.
	 */
	public boolean voidTransaction(String tranKey) throws ExceptionSmokeBasic;
	
	public boolean unvoidTransaction(String tranKey) throws ExceptionSmokeBasic;
	
	public boolean isConnected ();
	
	// Credit Card Customer
	
	public String customerAdd(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic;

	public CCPCustomer customerGet(String customerKey) throws ExceptionSmokeBasic;
	
	public List<CCPPaymentMethod> customerPaymentMethodsGet(String customerKey) throws ExceptionSmokeBasic;
	
	public boolean paymentMethodDelete(String customerKey, String paymentMethodKey) throws ExceptionSmokeBasic;
	
	public void paymentMethodAdd(HBUser user, CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic;
	
	public LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic;
	
	public List<CCPBillingSchedule> billingScheduleGet(String customerKey) throws ExceptionSmokeBasic;
	
	/**
	 * The three process variants take the same user, card account, account and amount, but return
	 * either a payment or a raw EMV status response.
	 */
	public PaymentCreditDebit process (HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing;
	
	public PaymentCreditDebit processManuallyGetPayment (HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing;
	
	public EMVPaymentRequestStatusResponse processManuallyGetResponse (HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing;
	
	/**
	 * Checks a payment produced by the process family against the expected amount.
	 */
	public boolean validatePayment (PaymentCreditDebit pcd, double amount) throws ExceptionProcessing;
	
	/**
	 * Numeric identity of the back end; the standalone implementation always answers 2.
	 */
	public Integer getGatewayId ();
	
	/**
	 * These three read an EMVPaymentRequestStatusResponse, such as one from
	 * processManuallyGetResponse, to decide approval, dialog buttons and whether to keep waiting.
	 */
	public boolean isApprovedStatus(double amount, EMVPaymentRequestStatusResponse response) throws ExceptionProcessing;

	public boolean showCloseButton (EMVPaymentRequestStatusResponse response);

	public boolean waitForDifferentResult(EMVPaymentRequestStatusResponse prsr);
	
	/**
	 * These two map back-end codes to display strings.
	 */
	public String getResultCode (String resultCodeError);
	
	public String getStatusString (String status);
}
