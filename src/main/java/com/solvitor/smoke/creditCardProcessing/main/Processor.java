/*
 * Routes credit card operations to a gateway handler for each account, chosen by the account's
 * gateway id. The accounts and handlers are loaded lazily into static maps the first time any
 * lookup runs. Nearly every public method calls getProcessor, which triggers load, finds the
 * handler for an account id and delegates to it. Most of them catch a lookup failure, show its
 * message in a dialog and return null, false or a placeholder string. The card-present and
 * card-not-present account ids are static state: load reads them from properties, and the setters
 * write the properties and then call reload to rebuild the handler map. Switches on the gateway id
 * also supply titles, input labels and help for account setup screens.
 */
package com.solvitor.smoke.creditCardProcessing.main;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.Utils;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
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
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.processor.standalone.StandaloneCreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskClosingBatch;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Processor {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Account id used for card-present sales. It is null until load runs, and each load reads it
	 * again from the stored property, defaulting to 1 when the property is missing.
	 */
	public static Integer CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = null;
	/**
	 * Account id used for card-not-present sales, read during load the same way but defaulting to
	 * 2 when its property is missing.
	 */
	public static Integer CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = null;

	/**
	 * Handler for each credit card account id; null means not yet loaded, and reload sets it back
	 * to null to force a rebuild. An account whose gateway id is null or not 0, 1 or 2 gets no
	 * entry, so getProcessor throws for it.
	 */
	private static HashMap<Integer, CreditCardProcessorInterface> processors = null;
	/**
	 * All accounts from the database, keyed by id and kept in the map's insertion order.
	 */
	private static LinkedHashMap<Integer, CreditCardAccount> creditCardAccounts = null;

	/**
	 * Returns the cached field itself, so any change a caller makes to the map affects every later
	 * lookup in this class.
	 */
	public static LinkedHashMap<Integer, CreditCardAccount> getCreditCardAccounts() {
		load();
		return creditCardAccounts;
	}

	public static CreditCardAccount getCreditCardAccountById(Integer creditCardAccountId) {
		load();
		return creditCardAccounts.get(creditCardAccountId);
	}

	/**
	 * Resolves through the card-present id read during load, and returns null if no loaded account
	 * has that id.
	 */
	public static CreditCardAccount getCardPresentAccount() {
		load();
		return getCreditCardAccountById(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
	}

	public static CreditCardAccount getCardNotPresentAccount() {
		load();
		return getCreditCardAccountById(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
	}

	/**
	 * Reads the handler map directly without getProcessor's null check, so an id with no handler
	 * yields null instead of an exception.
	 */
	public static CreditCardProcessorInterface getProcessorInterfaceCardPresent_ONLY_CALL_FOR_TESTING() {
		load();
		return processors.get(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
	}

	/**
	 * Builds both caches only when either one is null; otherwise it returns at once, which keeps
	 * the call at the top of every public method cheap. The steps run in order: the accounts are
	 * fetched, the two ids are read, a handler is constructed for each account, and the station's
	 * default terminal is reloaded last.
	 */
	private static void load() {
		if (processors == null || creditCardAccounts == null) {
			processors = new HashMap<>();
			creditCardAccounts = SmokeUtils.getDB().creditCardAccountGetAll(null, null, true);

			// Both ids are cleared before the properties are read again, so values from an earlier
			// load are not carried over.
			CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = null;
			CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = null;
			try {
				CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = SMoKEProperties.getIntegerValue("credit_card_processor_card_present");
			} catch (ExceptionPropertyMissing e) {
				CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = 1;
				SMoKEProperties.setValue("credit_card_processor_card_present", CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
				e.printStackTrace();
			}
			try {
				CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = SMoKEProperties.getIntegerValue("credit_card_processor_card_not_present");
			} catch (ExceptionPropertyMissing e) {
				CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = 2;
				SMoKEProperties.setValue("credit_card_processor_card_not_present", CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
				e.printStackTrace();
			}

			// Each account goes to constructProcessor, which fills processors keyed by account id.
			for (CreditCardAccount cca : creditCardAccounts.values()) {
				constructProcessor(cca);
			}

			if (ConstantsForDevelopment.CREDIT_CARD_PROCESSING_ON_SANDBOX) {
			}

			LOGGER.info("CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = " + CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			LOGGER.info("CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = " + CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);

			// Runs only after the accounts, ids and handlers are in place.
			SMoKEMetaData.reloadDefaultCreditCardTerminalForStation();
		}
	}

	/**
	 * Maps gateway ids 0, 1 and 2 to their handler classes and stores the new handler under the
	 * account's id; a null or any other gateway id is skipped without notice. For example, an
	 * account with id 5 and gateway id 1 leaves processors.get(5) returning a new gateway-1
	 * handler built from that account.
	 */
	private static void constructProcessor(CreditCardAccount cca) {
		if (cca.getGatewayId() != null) {
			if (cca.getGatewayId().equals(0)) {
				CreditCardProcessorUSAePay usaepay = new CreditCardProcessorUSAePay(cca);
				processors.put(cca.getId(), usaepay);
			} else if (cca.getGatewayId().equals(1)) {
				CreditCardProcessorPaya paya = new CreditCardProcessorPaya(cca);
				processors.put(cca.getId(), paya);
			} else if (cca.getGatewayId().equals(2)) {
				CreditCardProcessorStandalone standalone = new CreditCardProcessorStandalone(cca);
				processors.put(cca.getId(), standalone);
			}
		}
	}

	/**
	 * Clearing only processors is enough to make load run again, because load checks both maps for
	 * null; the account map and both ids are then read again from the database and properties.
	 */
	public static void reload() {
		processors = null;
		load();
	}

	/**
	 * Single lookup point for the delegating methods: it makes sure the caches are loaded, and
	 * throws ExceptionSmokeBasic when no handler exists for the id, which includes a null id and
	 * any account skipped by constructProcessor.
	 */
	public static CreditCardProcessorInterface getProcessor(Integer creditCardAccountId) throws ExceptionSmokeBasic {
		load();
		CreditCardProcessorInterface ccpi = processors.get(creditCardAccountId);
		if (ccpi == null) {
			throw new ExceptionSmokeBasic("Cannot locate credit card processor account. [REF=" + creditCardAccountId + "] [ERR CCPROC-69]");
		}
		return ccpi;
	}

	/**
	 * Runs the payment through the account's handler. When an internet connection is detected, the
	 * same handler then validates the result against the amount, and a failed validation turns the
	 * result into null. Offline, a dialog warns the user and the unvalidated payment is returned.
	 * A lookup failure is rethrown as ExceptionProcessing with an empty second argument instead of
	 * being shown in a dialog.
	 */
	public static PaymentCreditDebit process(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			PaymentCreditDebit payment = ccpi.process(user, creditCardAccountId, accountId, amount);

			if (SmokeUtils.isConnectedToInternet()) {
				if (ccpi.validatePayment(payment, amount)) {
					return payment;
				} else {
					return null;
				}
			} else {
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>" + SMoKEMetaData.getSystemName() + " typically validates every payment; however, due to lack of <br>internet connectivity, this payment will NOT be validated.");
				return payment;
			}
		} catch (ExceptionSmokeBasic e) {
			throw new ExceptionProcessing(e.getMessage(), "");
		}
	}

	/**
	 * Unlike most delegators here, this one lets the lookup exception reach the caller.
	 */
	public static boolean setTransactionId(Integer creditCardAccountId, String tranKey, int transactionId) throws ExceptionSmokeBasic {
		CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
		return ccpi.setTransactionId(tranKey, transactionId);
	}

	/**
	 * Returns false without consulting the handler when there is no internet. A lookup failure
	 * also yields false, and its dialog appears only when showError is true.
	 */
	public static boolean isConnected(Integer creditCardAccountId, boolean showError) {
		boolean connected = false;

		try {
			if (SmokeUtils.isConnectedToInternet()) {
				CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
				connected = ccpi.isConnected();
			}
		} catch (ExceptionSmokeBasic e) {
			if (showError) {
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
			}
		}

		return connected;
	}

	/**
	 * Pattern shared by most delegators below: look up the handler and delegate to it; on an
	 * ExceptionSmokeBasic, show its message in a dialog and return the initial value, null here.
	 * Unchecked exceptions from the handler are not caught.
	 */
	public static CCPCustomer customerGet(Integer creditCardAccountId, String customerKey) {
		CCPCustomer ccp = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			ccp = ccpi.customerGet(customerKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return ccp;
	}

	public static List<CCPPaymentMethod> customerPaymentMethodsGet(Integer creditCardAccountId, String customerKey) {
		List<CCPPaymentMethod> ccp = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			ccp = ccpi.customerPaymentMethodsGet(customerKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return ccp;
	}

	public static List<CCPBillingSchedule> billingScheduleGet(Integer creditCardAccountId, String customerKey) {
		List<CCPBillingSchedule> ccp = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			ccp = ccpi.billingScheduleGet(customerKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return ccp;
	}

	/**
	 * Returns the handler's string result, or null when the lookup fails.
	 */
	public static String customerAdd(Integer creditCardAccountId, CreditCardAccountCustomer ccac) {
		String key = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			key = ccpi.customerAdd(ccac);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return key;
	}

	public static boolean paymentMethodDelete(Integer creditCardAccountId, String customerKey, String paymentMethodKey) {
		boolean success = false;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			success = ccpi.paymentMethodDelete(customerKey, paymentMethodKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return success;
	}


	/**
	 * The two overloads find a transaction by numeric reference or by string key; both return null
	 * when the lookup fails.
	 */
	public static CCPCreditCardTransactionObject getTransaction(int creditCardAccountId, Long refNum) {
		CCPCreditCardTransactionObject ccto = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			ccto = ccpi.getTransaction(refNum);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return ccto;
	}

	public static CCPCreditCardTransactionObject getTransaction(int creditCardAccountId, String tranKey) {
		CCPCreditCardTransactionObject ccto = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			ccto = ccpi.getTransaction(tranKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return ccto;
	}

	public static boolean unvoidTransaction(int creditCardAccountId, String tranKey) {
		boolean success = false;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			success = ccpi.unvoidTransaction(tranKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return success;
	}

	/**
	 * The account id comes from the customer object itself rather than from a separate parameter.
	 */
	public static void paymentMethodAdd(HBUser user, CreditCardAccountCustomer ccac) {
		try {
			CreditCardProcessorInterface ccpi = getProcessor(ccac.getCreditCardAccountId());
			ccpi.paymentMethodAdd(user, ccac);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
	}

	public static boolean voidTransaction(int creditCardAccountId, String tranKey) {
		boolean success = false;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			success = ccpi.voidTransaction(tranKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return success;
	}

	/**
	 * Returns null when the account has no handler. The amount is a boxed Double, so a null amount
	 * reaches the handler unchanged.
	 */
	public static CCPManualCreditCardDetails processRefund(int creditCardAccountId, String tranKeyFromTransactionBeingRefunded, Double paymentAmount) throws Exception {
		CCPManualCreditCardDetails mccd = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			mccd = ccpi.processRefund(tranKeyFromTransactionBeingRefunded, paymentAmount);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return mccd;
	}

	/**
	 * The result is null when the lookup fails, so callers must check for null before reading the
	 * ResultAndError.
	 */
	public static ResultAndError applyTip(int creditCardAccountId, String tranKey, String refNumAsString, double total, Double tip) {
		ResultAndError r = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			r = ccpi.applyTip(tranKey, refNumAsString, total, tip);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return r;
	}

	/**
	 * Only the gateway-0 handler class provides a customer map. For any other handler the result
	 * is null, the same as when the lookup fails.
	 */
	public static HashMap<Integer, String> customerMap(int creditCardAccountId) {
		HashMap<Integer, String> map = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			if (ccpi instanceof CreditCardProcessorUSAePay) {
				map = ((CreditCardProcessorUSAePay) ccpi).customerMap();
			}
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return map;
	}

	public static CCPBatchStatus batchGetStatus(Integer creditCardAccountId, String batchKey) {
		CCPBatchStatus bs = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			bs = ccpi.batchGetStatus(batchKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return bs;
	}

	/**
	 * Lookup failures propagate here instead of being shown in a dialog, so callers handle the
	 * error themselves.
	 */
	public static CCPBatchStatus batchGetStatusCurrent(Integer creditCardAccountId) throws ExceptionSmokeBasic {
		CCPBatchStatus bs = null;

		CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
		bs = ccpi.batchGetStatusCurrent();

		return bs;
	}

	public static CCPCreditCardAccountTotals getTotalsForCurrentBatch(Integer creditCardAccountId) {
		CCPCreditCardAccountTotals r = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			r = ccpi.getTotalsForCurrentBatch();
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return r;
	}

	public static CCPCreditCardAccountTotals getTotalsForBatch(Integer creditCardAccountId, String batchKey) {
		CCPCreditCardAccountTotals r = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			r = ccpi.getTotalsForBatch(batchKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return r;
	}

	/**
	 * The GUI path retries and may throw. The plain path returns the handler's own result and
	 * throws from getProcessor when the account has no handler; it does not use the user.
	 */
	public static boolean closeBatch(HBUser user, int creditCardAccountId, boolean showGUI) throws ExceptionSmokeBasic {

		if (showGUI) {
			return closeBatchWithGUI(user, creditCardAccountId);
		} else {
			return closeBatchWithoutGUI(creditCardAccountId);
		}

	}

	/**
	 * Runs a fresh closing task inside a progress dialog, up to 10 times, until a task reports
	 * success. Each attempt's outcome is read from its own task right after setVisible returns.
	 */
	private static boolean closeBatchWithGUI(HBUser user, int creditCardAccountId) throws ExceptionSmokeBasic {
		LOGGER.info("Closing Batch via SolvitorBAE");
		boolean didBatchCloseProperly = false;
		int attemptsToCloseBatch = 0;

		String error = null;
		while (!didBatchCloseProperly) {
			LOGGER.info("Closing Batch Attempt #" + (attemptsToCloseBatch + 1));

			TaskClosingBatch t = new TaskClosingBatch(user, creditCardAccountId);
			DialogProgressBar d = new DialogProgressBar(user, t);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);

			didBatchCloseProperly = t.didBatchCloseSuccessfully();
			// Only a failure that carries a message replaces the saved error, so an attempt
			// without a message keeps the earlier one.
			if (!didBatchCloseProperly && t.getErrorMessage() != null) {
				error = t.getErrorMessage();
			}
			attemptsToCloseBatch++;
			// The counter is checked after it is incremented, so attempts 1 through 10 run and the
			// loop stops after the tenth.
			if (attemptsToCloseBatch == 10) {
				LOGGER.error("Batch Closed to fail, and done trying...");
				break;
			}
		}

		LOGGER.info("Batch Closed = " + didBatchCloseProperly);
		// After a final failure, users are notified by text message and an exception carrying the
		// last error, joined with HTML breaks, is thrown. This method therefore only ever returns
		// true.
		if (!didBatchCloseProperly) {
			SmokeUtils.sendMessageToUsersAsText("failed_to_close_batch", "FAILED TO CLOSE BATCH @ " + SmokeUtils.getStore().getName(), "Issues closing the batch at " + SmokeUtils.getStore().getName());

			String s = "Failed to close out the credit card batch. Please contact support and a manager.";
			if (error != null) {
				s += "<br><br>" + error;
			}
			throw new ExceptionSmokeBasic(s);
		}

		return didBatchCloseProperly;
	}

	private static boolean closeBatchWithoutGUI(int creditCardAccountId) throws ExceptionSmokeBasic {
		CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
		boolean success = ccpi.batchClose();

		return success;
	}

	/**
	 * Charges a stored customer payment method, and returns null when the lookup fails.
	 */
	public static CCPTransaction doTransactionCustomerAccount(Integer creditCardAccountId, String customerKey, String paymentMethodKey, double amount, String description) {
		CCPTransaction r = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			r = ccpi.doTransactionCustomerAccount(customerKey, paymentMethodKey, amount, description);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return r;
	}

	public static CCPTransaction doTransaction(Integer creditCardAccountId, CCPInput cci, double amount, Integer accountId) {
		CCPTransaction r = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			r = ccpi.doTransaction(cci, amount, accountId);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return r;
	}

	public static LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(Integer creditCardAccountId, CreditCardAccountCustomer ccac) {
		LinkedList<CCPCreditCardTransactionObject> cctos = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			cctos = ccpi.customerHistoryGet(ccac);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return cctos;
	}


	/**
	 * Each id is set from its account, or to null when the account is null, and written to
	 * properties before reload rebuilds everything. Because load reads the ids back from those
	 * properties, writing them first is what makes the new choice persist through the reload.
	 */
	public static void setCreditCardAccounts(CreditCardAccount ccaPresent, CreditCardAccount ccaNotPresent) {
		if (ccaPresent != null) {
			CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = ccaPresent.getId();
		} else {
			CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = null;
		}
		SMoKEProperties.setValue("credit_card_processor_card_present", CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);

		if (ccaNotPresent != null) {
			CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = ccaNotPresent.getId();
		} else {
			CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = null;
		}
		SMoKEProperties.setValue("credit_card_processor_card_not_present", CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);

		reload();
	}

	/**
	 * Same as above for the card-present id only; reload reads the card-not-present id back from
	 * its property unchanged.
	 */
	public static void setCreditCardAccountCardPresent(Integer ccaId) {
		if (ccaId != null) {
			CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = ccaId;
		} else {
			CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = null;
		}
		SMoKEProperties.setValue("credit_card_processor_card_present", CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);

		reload();
	}

	/**
	 * Opens one browser page for each key. Only gateway id 0 has a console address, picked by the
	 * account's sandbox flag; any other gateway gets a message dialog instead.
	 */
	public static void viewTransactionsWithProcessor(Integer creditCardAccountId, ArrayList<String> keys) {
		if (keys == null || keys.size() == 0) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "No transaction keys are available.");
			return;
		}
		CreditCardAccount cca = getCreditCardAccountById(creditCardAccountId);

		String url = null;
		if (cca.getGatewayId().equals(0)) {
			url = "https://secure.usaepay.com/_console/batchmanager#/detail/";
			if (cca.isSandbox()) {
				url = "https://sandbox.usaepay.com/_console/batchmanager#/detail/";
			}
		}

		if (url != null) {
			for (String key : keys) {
				// Each key is appended to the base address, so three keys open three pages.
				Utils.launchWebsite(SmokeUtils.getActiveWindow(), url + key);
			}
		} else {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Unable to view transactions with Paya.");
		}

	}

	/**
	 * A lookup failure is shown in a dialog and then handled by the null check below, which
	 * returns false. ExceptionProcessing from the handler is left to the caller.
	 */
	public static boolean isApprovedStatus(Integer creditCardAccountId, double amount, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) throws ExceptionProcessing {
		boolean isApprovedStatus = false;
		CreditCardProcessorInterface ccpi = null;
		try {
			ccpi = getProcessor(creditCardAccountId);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		if (ccpi != null) {
			isApprovedStatus = ccpi.isApprovedStatus(amount, emvPaymentRequestStatusResponse);
		}

		return isApprovedStatus;
	}

	public static boolean showCloseButton(Integer creditCardAccountId, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		boolean showCloseButton = false;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			showCloseButton = ccpi.showCloseButton(emvPaymentRequestStatusResponse);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return showCloseButton;
	}

	public static boolean waitForDifferentResult(Integer creditCardAccountId, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		boolean waitForDifferentResult = false;
		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			waitForDifferentResult = ccpi.waitForDifferentResult(emvPaymentRequestStatusResponse);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return waitForDifferentResult;
	}

	/**
	 * Starts with a placeholder text, so a lookup failure still returns a non-null string.
	 */
	public static String getResultCode(Integer creditCardAccountId, String resultCodeError) {
		String processorResultCode = "<UNMAPPED_RESULT_CODE>";
		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			processorResultCode = ccpi.getResultCode(resultCodeError);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return processorResultCode;
	}

	public static String getStatusString(Integer creditCardAccountId, String status) {
		String statusString = "<UNMAPPED_RESULT_CODE>";
		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			statusString = ccpi.getStatusString(status);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return statusString;
	}

	/**
	 * Returns the static title of the account class for gateway ids 0, 1 and 2, and null for any
	 * other id.
	 */
	public static String getTitle(Integer gatewayId) {
		if (gatewayId == 0) {
			return USAePayCreditCardAccount.getTitle();
		} else if (gatewayId == 1) {
			return PayaCreditCardAccount.getTitle();
		} else if (gatewayId == 2) {
			return StandaloneCreditCardAccount.getTitle();
		}

		return null;
	}

	/**
	 * Input labels exist only for gateway ids 0 and 1. Gateway id 2 and any other id yield null
	 * here and in the four label methods that follow.
	 */
	public static String getInput1Label(Integer gatewayId) {
		if (gatewayId == 0) {
			return USAePayCreditCardAccount.getInput1Label();
		} else if (gatewayId == 1) {
			return PayaCreditCardAccount.getInput1Label();
		}
		return null;
	}

	public static String getInput2Label(Integer gatewayId) {
		if (gatewayId == 0) {
			return USAePayCreditCardAccount.getInput2Label();
		} else if (gatewayId == 1) {
			return PayaCreditCardAccount.getInput2Label();
		}
		return null;
	}

	public static String getInput3Label(Integer gatewayId) {
		if (gatewayId == 0) {
			return USAePayCreditCardAccount.getInput3Label();
		} else if (gatewayId == 1) {
			return PayaCreditCardAccount.getInput3Label();
		}
		return null;
	}

	public static String getInput4Label(Integer gatewayId) {
		if (gatewayId == 0) {
			return USAePayCreditCardAccount.getInput4Label();
		} else if (gatewayId == 1) {
			return PayaCreditCardAccount.getInput4Label();
		}
		return null;
	}

	public static String getInput5Label(Integer gatewayId) {
		if (gatewayId == 0) {
			return USAePayCreditCardAccount.getInput5Label();
		} else if (gatewayId == 1) {
			return PayaCreditCardAccount.getInput5Label();
		}
		return null;
	}

	/**
	 * Gateways other than 0 and 1 return false.
	 */
	public static boolean allowBatchClosingSelection(Integer gatewayId) {
		if (gatewayId == 0) {
			return USAePayCreditCardAccount.allowBatchClosingSelection();
		} else if (gatewayId == 1) {
			return PayaCreditCardAccount.allowBatchClosingSelection();
		}
		return false;
	}

	/**
	 * Builds the payment from the manual-entry response, so a null response gives a null payment.
	 * Lookup failures surface as ExceptionProcessing from processManuallyGetResponse.
	 */
	public static PaymentCreditDebit processManuallyGetPayment(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		PaymentCreditDebit pcd = null;
		EMVPaymentRequestStatusResponse emvResult = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
		if (emvResult != null) {
			pcd = emvResult.createPayment(user, amount);
		}
		return pcd;
	}

	/**
	 * As in process, a lookup failure is rethrown as ExceptionProcessing, but here its second
	 * argument is HB-14369.
	 */
	public static EMVPaymentRequestStatusResponse processManuallyGetResponse(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		EMVPaymentRequestStatusResponse emvResult = null;

		try {
			CreditCardProcessorInterface ccpi = getProcessor(creditCardAccountId);
			emvResult = ccpi.processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
		} catch (ExceptionSmokeBasic e) {
			throw new ExceptionProcessing(e.getMessage(), "HB-14369");
		}

		return emvResult;
	}

	/**
	 * Wraps the account in its gateway-specific account object and lets that class's static help
	 * method produce the value. Gateways other than 0 and 1 show an error dialog and return null.
	 */
	public static String getHelpInput4(Component c, HBUser user, CreditCardAccount cca) {
		String input4 = null;

		if (cca.getGatewayId() == 0) {
			input4 = USAePayCreditCardAccount.getHelpInput4(c, user, new USAePayCreditCardAccount(cca));
		} else if (cca.getGatewayId() == 1) {
			input4 = PayaCreditCardAccount.getHelpInput4(c, user, new PayaCreditCardAccount(cca));
		} else {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "THIS SHOULD NEVER HAPPEN. CONTACT SUPPORT IMMEDIATELY. ERR-412517");
		}

		return input4;
	}

	/**
	 * Returns false both for an unknown id and for an account whose active flag is off; no handler
	 * needs to exist for the account.
	 */
	public static boolean isCreditCardAccountActive(Integer creditCardAccountId) {
		load();
		CreditCardAccount cca = creditCardAccounts.get(creditCardAccountId);
		return (cca != null && cca.isActive());
	}
}
