/*
 * Declares the contract that a credit card processor back end fulfils for the point-of-sale code.
 * It covers starting, polling and cancelling terminal payment requests, running and looking up
 * transactions, refunds, tips, voids, batch status, totals and closing, and stored customers,
 * payment methods and billing schedules. Callers hold an implementation behind this type, so the
 * processor can be swapped without changing them. CreditCardProcessorStandalone in this package is
 * one such implementation: it takes a payment through a dialog and answers most other calls with
 * fixed values.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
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
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface CreditCardProcessorInterface {
	/**
	 * Fields in an interface are implicitly public, static and final, so this single Log4j logger
	 * is shared by every implementing class and is reachable as
	 * CreditCardProcessorInterface.LOGGER.
	 */
	public static final Logger LOGGER = LogManager.getLogger();

	public Integer getCreditCardAccountId();
	/**
	 * The four payment-request methods are the only ones that also declare IOException, so callers
	 * must handle both it and ExceptionSmokeBasic.
	 */
	public CCPPaymentStatus paymentStart(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException;
	public CCPPaymentStatus paymentGetStatus(String requestKey) throws ExceptionSmokeBasic, IOException;
	public CCPPaymentStatus paymentCancel(String requestKey) throws ExceptionSmokeBasic, IOException;
	public CCPPaymentStatus doTransactionEMV(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException;
	public CCPTransaction doTransactionCustomerAccount(String contactId, String accountVaultId, double amount, String description) throws ExceptionSmokeBasic;
	public CCPTransaction doTransaction(CCPInput cci, double amount, Integer accountId) throws ExceptionSmokeBasic;
	/**
	 * The two getTransaction overloads are chosen by the argument's static type, Long or String; a
	 * bare null literal argument does not compile because both overloads match.
	 */
	public CCPCreditCardTransactionObject getTransaction(Long refNum);
	public CCPCreditCardTransactionObject getTransaction(String tranKey);
	public CCPManualCreditCardDetails processRefund(String tranKey, double refundAmount) throws ExceptionSmokeBasic;	
	public CCPBatchStatus batchGetStatus(String batchKey) throws ExceptionSmokeBasic;
	public CCPBatchStatus batchGetStatusCurrent() throws ExceptionSmokeBasic;
	/**
	 * A LinkedHashMap keyed by String keeps the order in which the implementation inserted the
	 * entries, so callers iterating it see that order.
	 */
	public LinkedHashMap<String, CCPBatchStatus> getBatches(boolean getAll) throws ExceptionSmokeBasic;
	public CCPCreditCardAccountTotals getTotalsForBatch(String batchKey) throws ExceptionSmokeBasic;
	public CCPCreditCardAccountTotals getTotalsForCurrentBatch() throws ExceptionSmokeBasic;
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForCurrentBatch() throws ExceptionSmokeBasic;
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForBatch(String key) throws ExceptionSmokeBasic;
	/**
	 * No checked exception is declared, so an implementation has to report failure inside the
	 * returned ResultAndError or through an unchecked exception.
	 */
	public ResultAndError applyTip(String lastFour, String tranKey, String refNum, double originalAmount, double tip);
	/**
	 * setTransactionId and the void and unvoid methods report their outcome as a boolean. The void
	 * and unvoid methods can also throw ExceptionSmokeBasic.
	 */
	public boolean setTransactionId(String tranKey, Integer transactionId);
	public boolean voidTransaction(String tranKey) throws ExceptionSmokeBasic;
	public boolean unvoidTransaction(String tranKey) throws ExceptionSmokeBasic;
	public boolean isConnected();
	public String customerAdd(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic;
	public CCPCustomer customerGet(String payaCustomerId) throws ExceptionSmokeBasic;
	public List<CCPPaymentMethod> customerPaymentMethodsGet(String payaCustomerId) throws ExceptionSmokeBasic;
	public boolean paymentMethodDelete(String payaCustomerId, String creditCardTokenId) throws ExceptionSmokeBasic;
	public void paymentMethodAdd(HBUser user, CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic;	
	public LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic;
	public List<CCPBillingSchedule> billingScheduleGet(String payaCustomerId) throws ExceptionSmokeBasic;
	/**
	 * The processing and validation methods from here to isApprovedStatus throw
	 * ExceptionProcessing rather than ExceptionSmokeBasic, so they need their own catch blocks.
	 */
	public PaymentCredit process(HBUser user, Integer creditCardAccountId, Integer accountId, double amount, String transactionApiId) throws ExceptionProcessing;
	/**
	 * The return types here are PaymentCredit and EMVPaymentRequestStatusResponse. An
	 * implementation may narrow the first to a subtype, as the standalone class does with
	 * PaymentCreditRetail.
	 */
	public PaymentCredit processManuallyGetPayment(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing;
	public EMVPaymentRequestStatusResponse processManuallyGetResponse(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing;
	public boolean validatePayment(PaymentCredit pc, double amount) throws ExceptionProcessing;
	public Integer getGatewayId();
	/**
	 * These three methods all take an EMVPaymentRequestStatusResponse, and isApprovedStatus also
	 * takes the amount being charged.
	 */
	public boolean isApprovedStatus(double amount, EMVPaymentRequestStatusResponse ersr) throws ExceptionProcessing;
	public boolean showCloseButton(EMVPaymentRequestStatusResponse ersr);
	public boolean waitForDifferentResult(EMVPaymentRequestStatusResponse ersr);
	public String getResultCode(String resultCodeError);
	public String getStatusString(String tranType);	
	public boolean batchClose() throws ExceptionSmokeBasic;
	public void reoccuringPaymentAdd(HBUser user, CreditCardAccountCustomer ccac);
	public boolean isAbleToCloseBatch();
	/**
	 * Returns a String rather than a boolean. The standalone implementation returns message text
	 * here.
	 */
	public String isAbleToDeletePayment();
	

}
