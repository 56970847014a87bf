/*
 * Processor for card payments handled outside any integrated back end. process shows a
 * DialogStandaloneProcessor near the active window and returns whatever payment it yields, and
 * validatePayment accepts that payment without checks. The remaining operations return null, false
 * or nothing, except doTransactionCustomerAccount, which throws an html-wrapped message.
 * getCreditCardAccountId reads the account given to the constructor, and getGatewayId reports 2.
 */
package com.solvitor.smoke.creditCardProcessing.main;

import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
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
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.creditCardProcessing.processor.standalone.DialogStandaloneProcessor;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class CreditCardProcessorStandalone implements CreditCardProcessorInterface {

	/**
	 * Built once when the class loads, so the system name is read at that moment; the <br> tags
	 * render because ExceptionSmokeBasic wraps the text in html when addHTML is true.
	 */
	private static final String EXCEPTION_MESSAGE = "This functionality is not available with Standalone procesing.<br><br>Contact " + SMoKEMetaData.getSystemName() + " for an integrated solution.";
	/**
	 * Read only by getCreditCardAccountId; a null account passed to the constructor makes that
	 * call throw NullPointerException.
	 */
	private CreditCardAccount creditCardAccount = null;

	public CreditCardProcessorStandalone (CreditCardAccount creditCardAccount) {
		this.creditCardAccount = creditCardAccount;
	}
	
	@Override
	public CCPTransaction doTransactionCustomerAccount(String contactId, String accountVaultId, double amount, String description) throws ExceptionSmokeBasic {
		// throwException always throws, so the return below never runs; it is needed because the
		// throw happens inside another method.
		throwException();
		return (null);
	}

	/**
	 * Never returns normally; each call throws a new ExceptionSmokeBasic with html wrapping on.
	 */
	private Object throwException () throws ExceptionSmokeBasic {
		throw (new ExceptionSmokeBasic (EXCEPTION_MESSAGE, true));
	}

	@Override
	public Integer getCreditCardAccountId() {
		return (this.creditCardAccount.getId());
	}

	@Override
	public CCPPaymentStatus paymentStart(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException {
		// Returns null without throwing, so callers of the payment-request methods must check the
		// status for null before using it.
		return null;
	}

	@Override
	public CCPPaymentStatus paymentGetStatus(String requestKey) throws ExceptionSmokeBasic, IOException {
		return null;
	}
	
	@Override
	public CCPPaymentStatus paymentCancel(String requestKey) throws ExceptionSmokeBasic, IOException {
		return null;
	}

	@Override
	public CCPPaymentStatus doTransactionEMV(CCPPaymentRequest paymentRequest) throws ExceptionSmokeBasic, IOException {
		return null;
	}
	
	@Override
	public CCPTransaction doTransaction(CCPInput cci, double amount, Integer accountId) throws ExceptionSmokeBasic {
		// Like the lookups, refund and batch queries below, it answers null instead of raising
		// ExceptionSmokeBasic.
		return null;
	}

	@Override
	public CCPCreditCardTransactionObject getTransaction(Long refNum) {
		return null;
	}

	@Override
	public CCPCreditCardTransactionObject getTransaction(String tranKey) {
		return null;
	}

	@Override
	public CCPManualCreditCardDetails processRefund(String tranKey, double refundAmount) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public CCPBatchStatus batchGetStatus(String batchKey) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public CCPBatchStatus batchGetStatusCurrent() throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public boolean batchClose() throws ExceptionSmokeBasic {
		// False from every boolean operation here means nothing was closed, voided, linked or
		// deleted.
		return false;
	}

	@Override
	public CCPCreditCardAccountTotals getTotalsForBatch(String batchKey) {
		return null;
	}

	@Override
	public CCPCreditCardAccountTotals getTotalsForCurrentBatch() {
		return null;
	}

	@Override
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForCurrentBatch() {
		return null;
	}

	@Override
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsForBatch(String batchKey) {
		return null;
	}

	@Override
	public ResultAndError applyTip(String tranKey, String refNum, double originalAmount, double tip) {
		return null;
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
	public boolean isConnected() {
		// Always reports not connected, whatever the account.
		return false;
	}

	@Override
	public String customerAdd(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public CCPCustomer customerGet(String customerKey) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public List<CCPPaymentMethod> customerPaymentMethodsGet(String customerKey) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public boolean paymentMethodDelete(String customerKey, String paymentMethodKey) throws ExceptionSmokeBasic {
		return false;
	}

	@Override
	public void paymentMethodAdd(HBUser user, CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
	}

	@Override
	public LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public List<CCPBillingSchedule> billingScheduleGet(String customerKey) throws ExceptionSmokeBasic {
		return null;
	}

	@Override
	public PaymentCreditDebit process(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		// The dialog receives the user, the card account id and the amount.
		DialogStandaloneProcessor d = new DialogStandaloneProcessor (user, creditCardAccountId, amount);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		// The payment is read as soon as setVisible returns and handed back without checks.
		PaymentCreditDebit pcd = d.getPayment();
		return (pcd);
	}

	@Override
	public boolean validatePayment(PaymentCreditDebit pcd, double amount) throws ExceptionProcessing {
		// Accepts any payment and amount, null included, without inspecting either.
		return (true);
	}

	@Override
	public PaymentCreditDebit processManuallyGetPayment(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		return null;
	}

	@Override
	public EMVPaymentRequestStatusResponse processManuallyGetResponse(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		return null;
	}

	@Override
	public Integer getGatewayId() {
		// Always 2, whatever account the constructor received.
		return (2);
	}

	@Override
	public boolean waitForDifferentResult(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		// False means the caller should not wait for another status response.
		return false;
	}
	
	@Override
	public String getResultCode(String resultCodeError) {
		return null;
	}

	@Override
	public String getStatusString(String status) {
		return null;
	}

	@Override
	public boolean isApprovedStatus(double amount, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) throws ExceptionProcessing {
		// Always false for any amount or response, null included.
		return (false);
	}
	
	@Override
	public boolean showCloseButton(EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		// Always false, so no close button is shown for any response.
		return (false);
	}

}
