/*
 * Implements the processor contract for a card account whose payments are taken outside the
 * system. Only process does real work: it opens a DialogStandaloneProcessor for the user, card
 * account id and amount, then returns whatever payment the dialog holds. The CreditCardAccount
 * given to the constructor is used only to answer getCreditCardAccountId. Every other operation
 * gives a fixed answer, such as null, false, true from validatePayment or 2 from getGatewayId.
 * doTransactionCustomerAccount throws ExceptionSmokeBasic, reoccuringPaymentAdd shows an error
 * message and paymentMethodAdd does nothing. No field changes after construction, so calls may
 * come in any order.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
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
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.standalone.DialogStandaloneProcessor;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class CreditCardProcessorStandalone implements CreditCardProcessorInterface {
	/**
	 * Being static final, the system name is read from SMoKEMetaData once, when the class
	 * initializes. A later change to that name does not reach this message. The text contains br
	 * markup for line breaks.
	 */
	private static final String EXCEPTION_MESSAGE = "This functionality is not available with Standalone procesing.<br><br>Contact " + SMoKEMetaData.getSystemName() + " for an integrated solution.";
	/**
	 * Held only to answer getCreditCardAccountId. If the constructor receives null, that method
	 * throws NullPointerException.
	 */
	private CreditCardAccount creditCardAccount = null;
	
	public CreditCardProcessorStandalone(CreditCardAccount creditCardAccount) {
		this.creditCardAccount = creditCardAccount; 
	}
	/**
	 * Always throws ExceptionSmokeBasic through throwException. The trailing return null is never
	 * reached; it only satisfies the compiler's requirement that the method return a value.
	 */
	@Override public CCPTransaction doTransactionCustomerAccount(String contactId, String accountVaultId, double amount, String description) throws ExceptionSmokeBasic {throwException(); return null;}
	/**
	 * The dialog is positioned over the window SmokeUtils reports as active and then shown. Its
	 * payment is read as soon as setVisible returns, so whatever the dialog holds at that moment
	 * is returned, possibly null.
	 */
	@Override
	public PaymentCredit process(HBUser user, Integer creditCardAccountId, Integer accountId, double amount, String transactionApiId)  throws ExceptionProcessing {
		DialogStandaloneProcessor d = new DialogStandaloneProcessor(user, creditCardAccountId, amount);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		return d.getPayment();
	}
	/**
	 * Accepts every payment for every amount; neither argument is inspected.
	 */
	@Override
	public boolean validatePayment(PaymentCredit pc, double amount) throws ExceptionProcessing {
		return true;
	}
	/**
	 * A constant with no lookup, so every instance reports the same gateway id.
	 */
	@Override
	public Integer getGatewayId() {
		return 2;
	}
	/**
	 * Always throws ExceptionSmokeBasic carrying EXCEPTION_MESSAGE with true as the second
	 * constructor argument; it never returns normally.
	 */
	private Object throwException() throws ExceptionSmokeBasic {throw new ExceptionSmokeBasic(EXCEPTION_MESSAGE,true);}
	@Override public Integer getCreditCardAccountId() {return this.creditCardAccount.getId();}
	/**
	 * From here through processManuallyGetResponse, the lookups, payment requests, refunds, batch
	 * queries and customer calls return null instead of throwing. Callers that reach this
	 * implementation must null-check these results.
	 */
	@Override public CCPPaymentStatus paymentStart(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException {return null;}
	@Override public CCPPaymentStatus paymentGetStatus(String requestKey) throws ExceptionSmokeBasic, IOException {return null;}
	@Override public CCPPaymentStatus paymentCancel(String requestKey) throws ExceptionSmokeBasic, IOException {return null;}
	@Override public CCPPaymentStatus doTransactionEMV(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException {return null;}
	@Override public CCPTransaction doTransaction(CCPInput cci, double amount, Integer accountId) throws ExceptionSmokeBasic {return null;}
	@Override public CCPCreditCardTransactionObject getTransaction(Long refNum) {return null;}
	@Override public CCPCreditCardTransactionObject getTransaction(String tranKey) {return null;}
	@Override public CCPManualCreditCardDetails processRefund(String tranKey, double refundAmount) throws ExceptionSmokeBasic {return null;}	
	@Override public CCPBatchStatus batchGetStatus(String batchKey) throws ExceptionSmokeBasic {return null;}
	@Override public CCPBatchStatus batchGetStatusCurrent() throws ExceptionSmokeBasic {return null;}
	/**
	 * These batch total and transaction methods drop the throws clause the interface declares.
	 * That is allowed for an override, and callers using this class directly need no catch.
	 */
	@Override public CCPCreditCardAccountTotals getTotalsForBatch(String batchKey) {return null;}
	@Override public CCPCreditCardAccountTotals getTotalsForCurrentBatch() {return null;}
	@Override public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForCurrentBatch() {return null;}
	@Override public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForBatch(String key) {return null;}
	@Override public ResultAndError applyTip(String lastFour, String tranKey, String refNum, double originalAmount, double tip) {return null;}
	/**
	 * setTransactionId and the void and unvoid methods always report false, and nothing is stored
	 * or sent.
	 */
	@Override public boolean setTransactionId(String tranKey, Integer transactionId) {return false;}
	@Override public boolean voidTransaction(String tranKey) throws ExceptionSmokeBasic {return false;}
	@Override public boolean unvoidTransaction(String tranKey) throws ExceptionSmokeBasic {return false;}
	/**
	 * Always false, whatever the state of the account.
	 */
	@Override public boolean isConnected() {return false;}
	@Override public String customerAdd(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {return null;}
	@Override public CCPCustomer customerGet(String payId) throws ExceptionSmokeBasic {return null;}
	@Override public List<CCPPaymentMethod> customerPaymentMethodsGet(String payaCustomerId) throws ExceptionSmokeBasic {return null;}
	@Override public boolean paymentMethodDelete(String payaCustomerId, String creditCardTokenId) throws ExceptionSmokeBasic {return false;}
	/**
	 * Returns silently without storing anything, whereas reoccuringPaymentAdd at least shows the
	 * user a message.
	 */
	@Override public void paymentMethodAdd(HBUser user, CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {}	
	@Override public LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {return null;}
	@Override public List<CCPBillingSchedule> billingScheduleGet(String payId) throws ExceptionSmokeBasic {return null;}
	/**
	 * The return type is narrowed to PaymentCreditRetail, which an override may do for a subtype
	 * of PaymentCredit. The value is still always null.
	 */
	@Override public PaymentCreditRetail processManuallyGetPayment(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {return null;}
	@Override public EMVPaymentRequestStatusResponse processManuallyGetResponse(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {return null;}
	/**
	 * Every response counts as not approved for any amount, and no close button or further wait is
	 * signalled.
	 */
	@Override public boolean isApprovedStatus(double amount, EMVPaymentRequestStatusResponse ersr) throws ExceptionProcessing {return false;}
	@Override public boolean showCloseButton(EMVPaymentRequestStatusResponse ersr) {return false;}
	@Override public boolean waitForDifferentResult(EMVPaymentRequestStatusResponse response) {return false;}
	@Override public String getResultCode(String resultCodeError) {return null;}
	@Override public String getStatusString(String status) {return null;}	
	@Override public boolean batchClose() throws ExceptionSmokeBasic {return false;}
	/**
	 * Shows an error dialog and returns normally. Unlike doTransactionCustomerAccount, it throws
	 * nothing, so the caller carries on after the message.
	 */
	@Override public void reoccuringPaymentAdd(HBUser user, CreditCardAccountCustomer ccac) {
		Utils.showMessageError("Not available for Standalone.<br><br>If you need this function, contact Support for switching to Paya Connect.");
	}
	/**
	 * Reports that the batch cannot be closed, which agrees with batchClose always returning
	 * false.
	 */
	@Override public boolean isAbleToCloseBatch() {return false;}
	@Override public LinkedHashMap<String, CCPBatchStatus> getBatches(boolean getAll) {return null;}
	/**
	 * Returns refusal text, never null, whatever the payment.
	 */
	@Override public String isAbleToDeletePayment() {return "This is not enabled for Stand Alone Processing.";}
	
}
