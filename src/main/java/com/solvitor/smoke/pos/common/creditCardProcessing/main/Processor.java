/*
 * Loads credit card accounts from the local database and builds one processor object per account,
 * keyed by account id. Payment, customer, batch, tip, refund and terminal-status requests for an
 * account id are routed to that processor. All state is static and filled lazily: the first lookup
 * calls load(), and reload() drops the processor map so the next load rebuilds both maps and
 * re-reads the card-present and card-not-present account ids from properties. Most routing methods
 * catch a failed lookup, show it in a dialog and return null, false or a placeholder; a few
 * rethrow or wrap it instead. Batch closing can run behind a progress dialog with up to ten
 * attempts.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.TaskCheckCardOnFileTransactions;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.standalone.StandaloneCreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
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
	 * Account id used for card-present payments. It is null until the first load. load() reads it
	 * from the "credit_card_processor_card_present" property and falls back to 1, writing that
	 * default back, when the property is missing. The setters below change it, persist it and then
	 * reload.
	 */
	public static Integer CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = null;
	/**
	 * Card-not-present counterpart of the field above; load() falls back to 2 when its property is
	 * missing.
	 */
	public static Integer CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = null;

	/**
	 * Processor per credit card account id. A null value marks "not loaded" and makes the next
	 * load() rebuild everything. Only accounts whose gateway id is 0, 1 or 2 get an entry.
	 */
	private static HashMap<Integer, CreditCardProcessorInterface> processors = null;
	/**
	 * Accounts as returned by the database query. LinkedHashMap keeps their query order for
	 * callers that iterate it.
	 */
	private static LinkedHashMap<Integer, CreditCardAccount> creditCardAccounts = null;

	/**
	 * Returns the shared map itself, so a caller that changes it changes what every later lookup
	 * in this class sees.
	 */
	public static LinkedHashMap<Integer, CreditCardAccount> getCreditCardAccounts() {
		load();
		return creditCardAccounts;
	}

	/**
	 * Returns null for an id with no account, including a null id.
	 */
	public static CreditCardAccount getCreditCardAccountById(Integer creditCardAccountId) {
		load();
		return creditCardAccounts.get(creditCardAccountId);
	}

	public static CreditCardAccount getCardPresentAccount() {
		load();
		return getCreditCardAccountById(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
	}
	/**
	 * Maps the card-present account's gateway id to a display name by indexing GATEWAYS. The fixed
	 * fallback string is returned when no card-present account is configured or loaded.
	 */
	public static String getCardPresentAccountType() {
		String type = "CC UNKNONWN";
		CreditCardAccount cca = Processor.getCardPresentAccount();
		if (cca != null) {
			type = CreditCardProcessingConstants.GATEWAYS[cca.getGatewayId()];
		}
		return type;
	}

	public static CreditCardAccount getCardNotPresentAccount() {
		load();
		return getCreditCardAccountById(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
	}
	/**
	 * Unlike getProcessor, this returns null rather than throwing when the card-present account
	 * has no processor.
	 */
	public static CreditCardProcessorInterface getProcessorInterfaceCardPresent_ONLY_CALL_FOR_TESTING() {
		load();
		return processors.get(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
	}

	public static void reload() {
		reload((DatabaseAccessLocal) null);
	}

	/**
	 * Only the splash screen's database is used. The splash itself is not passed on, so no
	 * per-account progress text is shown during this reload.
	 */
	public static void reload(SplashScreen splash) {
		DatabaseAccessLocal db = null;
		if (splash != null) {
			db = splash.getDb();
		}
		Processor.reload(db);
	}

	/**
	 * Clearing processors is enough to force a rebuild, because load() rebuilds when either map is
	 * null; the accounts map is then replaced as well.
	 */
	public static void reload(DatabaseAccessLocal db) {
		processors = null;
		load(null,db);
	}

	private static void load() {
		load(null,null);
	}

	/**
	 * Chooses the database in this order: the given db, then the splash's db, then the shared one
	 * from SmokeUtils. After both maps and ids are set, it builds processors, reloads the
	 * station's default terminal and starts a background card-on-file check. Each full load or
	 * reload repeats all of these steps.
	 */
	private static void load(SplashScreen splash, DatabaseAccessLocal db) {
		if (processors == null || creditCardAccounts == null) {

			if (db == null && splash != null) {
				db = splash.getDb();
			}
			if (db == null) {
				db = SmokeUtils.getDB();
			}

			// Once both maps are non-null, any load() call returns at once, so calls made while
			// the rest of this block runs do not start a second load.
			processors = new HashMap<Integer, CreditCardProcessorInterface>();
			creditCardAccounts = db.creditCardAccountGetAll(null, null, true);
			// Resets both ids before reading the properties, so an id from an earlier load never
			// survives a reload.
			CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = null;
			CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = null;
			try {
				CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = SMoKEProperties.getIntegerValue("credit_card_processor_card_present");
			} catch (ExceptionPropertyMissing e) {
				// On a missing property the default is stored back into properties, so the next
				// load finds it and does not take this path again.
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

			// Builds processors in the accounts' iteration order. Accounts with a null or
			// unrecognised gateway id are skipped, and getProcessor later throws for them.
			for (CreditCardAccount cca : creditCardAccounts.values()) {

				if (splash != null) {
					splash.setSubTask("Loading "+cca.getName());
				}
				
				Processor.constructProcessor(cca);

			}
			
			if (ConstantsForDevelopment.CREDIT_CARD_PROCESSING_ON_SANDBOX) {
			}

			LOGGER.info("CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = "+CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			LOGGER.info("CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT = "+CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
		
			// Runs only after both account ids are final, because the station's default terminal
			// is reloaded from the new configuration.
			SMoKEMetaData.reloadDefaultCreditCardTerminalForStation();
			
			// Starts a new background thread on every full load or reload, not just the first one.
			checkBatchForCardOnFileTransactions();
		}
	}

	/**
	 * Gateway id 0, 1 and 2 each select one processor implementation. put() replaces any earlier
	 * processor for the same account id.
	 */
	private static void constructProcessor(CreditCardAccount cca) {
		if (cca.getGatewayId() != null) {
			if (cca.getGatewayId().equals(0)) {//USA ePAY
				CreditCardProcessorUSAePay usaepay = new CreditCardProcessorUSAePay(cca);
				Processor.processors.put(cca.getId(), usaepay);
			} else if (cca.getGatewayId().equals(1)) {//PAYA
				CreditCardProcessorPaya paya = new CreditCardProcessorPaya(cca);
				Processor.processors.put(cca.getId(), paya);
			}else if (cca.getGatewayId().equals(2)) {//STANDALONE
				CreditCardProcessorStandalone standalone = new CreditCardProcessorStandalone(cca);
				Processor.processors.put(cca.getId(), standalone);
			}
		}
	}

	/**
	 * Loads on demand and throws when no processor exists for the id. For example, id 7 with
	 * gateway id 5 has no processor, so the message carries "[REF=7]".
	 */
	public static CreditCardProcessorInterface getProcessor(Integer creditCardAccountId) throws ExceptionSmokeBasic {
		load();
		CreditCardProcessorInterface ccpi = processors.get(creditCardAccountId);
		if (ccpi == null) {
			throw new ExceptionSmokeBasic("Cannot locate credit card processor account. [REF="+creditCardAccountId+"] [ERR CCPROC-69]");
		}
		return ccpi;
	}

	/**
	 * Only the gateway-1 processor can look a payment up by its API id. Offline, other gateways, a
	 * failed lookup or a processing error all return null; errors are printed to the stack trace
	 * rather than shown.
	 */
	public static PaymentCreditRetail doesPaymentExistWithApiId(HBUser user, Integer creditCardAccountId, double amount, String transactionApiId) {
		PaymentCreditRetail o = null;
		if (SmokeUtils.isConnectedToInternet()) {
			try {
				CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
				if (ccpi instanceof CreditCardProcessorPaya) {
					CreditCardProcessorPaya paya = (CreditCardProcessorPaya) ccpi;
					o = paya.checkForPayment(user, transactionApiId, amount);
				}
			} catch (ExceptionSmokeBasic e) {
				e.printStackTrace();
			} catch (ExceptionProcessing e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	/**
	 * Charges through the account's processor. When online, the payment is returned only if the
	 * processor validates it against the amount, and null otherwise. When offline, a warning
	 * dialog is shown and the payment is returned unvalidated. A failed lookup becomes an
	 * ExceptionProcessing with an empty second argument.
	 */
	public static PaymentCredit process(HBUser user, Integer creditCardAccountId, Integer accountId, double amount, String transactionApiId) throws ExceptionProcessing {
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			PaymentCredit payment = ccpi.process(user, creditCardAccountId, accountId, amount, transactionApiId);

			if (SmokeUtils.isConnectedToInternet()) {
				if (ccpi.validatePayment(payment, amount)) {
					return payment;
				} else {
					return null;
				}
			} else {
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>"+SMoKEMetaData.getSystemName()+" typically validates every payment; however, due to lack of <br>internet connectivity, this payment will NOT be validated.");
				return payment;
			}
		} catch (ExceptionSmokeBasic e) {
			throw new ExceptionProcessing(e.getMessage(), "");
		}
	}

	/**
	 * Lookup failures propagate to the caller here instead of being shown in a dialog.
	 */
	public static boolean setTransactionId(Integer creditCardAccountId, String tranKey, int transactionId) throws ExceptionSmokeBasic {
		CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
		return ccpi.setTransactionId(tranKey, transactionId);
	}

	/**
	 * Checks internet access first, so when offline it returns false without looking up the
	 * processor. A lookup error is shown only when showError is true and also yields false.
	 */
	public static boolean isConnected(Integer creditCardAccountId, boolean showError) {
		boolean connected = false;
		try {
			if (SmokeUtils.isConnectedToInternet()) {
				CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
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
	 * Pattern shared by most routing methods below: look up the processor, delegate, and on a
	 * failed lookup show the message in a dialog and return the initial value (null here).
	 */
	public static CCPCustomer customerGet(Integer creditCardAccountId, String customerKey) {
		CCPCustomer ccp = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			ccp = ccpi.customerGet(customerKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return ccp;
	}
	
	/**
	 * Returns null, not an empty list, when the lookup fails.
	 */
	public static List<CCPPaymentMethod> customerPaymentMethodsGet(Integer creditCardAccountId, String customerKey) {
		List<CCPPaymentMethod> ccp = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			ccp = ccpi.customerPaymentMethodsGet(customerKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return ccp;
	}
	
	/**
	 * Returns null, not an empty list, when the lookup fails.
	 */
	public static List<CCPBillingSchedule> billingScheduleGet(Integer creditCardAccountId, String customerKey) {
		List<CCPBillingSchedule> ccp = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			ccp = ccpi.billingScheduleGet(customerKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return ccp;
	}

	/**
	 * Returns the key produced by the processor for the new customer, or null when the lookup
	 * fails.
	 */
	public static String customerAdd(Integer creditCardAccountId, CreditCardAccountCustomer ccac) {
		String key = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			key = ccpi.customerAdd(ccac);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return key;
	}

	/**
	 * Returns the processor's message string. Null also results when the lookup fails, so a null
	 * result does not by itself say that deletion is allowed.
	 */
	public static String isAbleToDeletePayment(Integer creditCardAccountId) {
		String message = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			message = ccpi.isAbleToDeletePayment();
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return message;
	}

	/**
	 * False means either that the processor reported failure or that the lookup failed; the dialog
	 * appears only in the second case.
	 */
	public static boolean paymentMethodDelete(Integer creditCardAccountId, String customerKey, String paymentMethodKey) {
		boolean success = false;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			success = ccpi.paymentMethodDelete(customerKey, paymentMethodKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return success;
	}

	/**
	 * Overload that finds the transaction by a numeric reference number instead of by transaction
	 * key.
	 */
	public static CCPCreditCardTransactionObject getTransaction(int creditCardAccountId, Long refNum) {
		CCPCreditCardTransactionObject ccto = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			ccto = ccpi.getTransaction(refNum);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return ccto;
	}

	/**
	 * Overload that finds the transaction by transaction key.
	 */
	public static CCPCreditCardTransactionObject getTransaction(int creditCardAccountId, String tranKey) {
		CCPCreditCardTransactionObject ccto = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			ccto = ccpi.getTransaction(tranKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return ccto;
	}

	/**
	 * False when the lookup fails or the processor reports that the unvoid did not succeed.
	 */
	public static boolean unvoidTransaction(int creditCardAccountId, String tranKey) {
		boolean success = false;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			success = ccpi.unvoidTransaction(tranKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return success;
	}

	/**
	 * No result is returned; a failed lookup shows its message and nothing is added.
	 */
	public static void paymentMethodAdd(HBUser user, CreditCardAccountCustomer ccac) {
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(ccac.getCreditCardAccountId());
			ccpi.paymentMethodAdd(user, ccac);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
	}

	/**
	 * Same lookup-and-delegate pattern as paymentMethodAdd, using the account id stored in the
	 * customer object.
	 */
	public static void reoccuringPaymentAdd(HBUser user, CreditCardAccountCustomer ccac) {
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(ccac.getCreditCardAccountId());
			ccpi.reoccuringPaymentAdd(user, ccac);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
	}

	/**
	 * False when the lookup fails or the processor reports that the void did not succeed.
	 */
	public static boolean voidTransaction(int creditCardAccountId, String tranKey) {
		boolean success = false;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			success = ccpi.voidTransaction(tranKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return success;
	}

	/**
	 * Only lookup failures are caught here. Anything else the processor throws reaches the caller
	 * through the broad throws clause.
	 */
	public static CCPManualCreditCardDetails processRefund(int creditCardAccountId, String tranKeyFromTransactionBeingRefunded, Double paymentAmount) throws Exception {
		CCPManualCreditCardDetails mccd = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			mccd = ccpi.processRefund(tranKeyFromTransactionBeingRefunded, paymentAmount);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return mccd;
	}

	/**
	 * Total and tip are passed through Utils.round before they reach the processor.
	 */
	public static ResultAndError applyTip(int creditCardAccountId, String lastFour, String tranKey, String refNumAsString, double total, Double tip) {
		ResultAndError r = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			r = ccpi.applyTip(lastFour, tranKey, refNumAsString, Utils.round(total), Utils.round(tip));
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return r;
	}

	/**
	 * Only the gateway-0 processor provides this map; every other processor, and a failed lookup,
	 * gives null.
	 */
	public static HashMap<Integer, String> customerMap(int creditCardAccountId) {
		HashMap<Integer, String> map = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			if (ccpi instanceof CreditCardProcessorUSAePay) {
				map = ((CreditCardProcessorUSAePay)ccpi).customerMap();
			}
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return map;
	}

	public static CCPBatchStatus batchGetStatus(Integer creditCardAccountId, String batchKey) {
		CCPBatchStatus bs = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			bs = ccpi.batchGetStatus(batchKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return bs;
	}

	/**
	 * Lookup failures propagate to the caller. checkIfBatchIsAlreadyOpened relies on that to
	 * detect "no open batch".
	 */
	public static CCPBatchStatus batchGetStatusCurrent(Integer creditCardAccountId) throws ExceptionSmokeBasic {
		CCPBatchStatus bs = null;
		CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
		bs = ccpi.batchGetStatusCurrent();		
		return bs;
	}

	/**
	 * The catch rethrows the same exception, so a failed lookup reaches the caller unchanged.
	 */
	public static CCPCreditCardAccountTotals getTotalsForCurrentBatch(Integer creditCardAccountId) throws ExceptionSmokeBasic {
		CCPCreditCardAccountTotals r = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			r = ccpi.getTotalsForCurrentBatch();
			return r;
		} catch (ExceptionSmokeBasic e) {
			throw e;
		}		
	}
	
	public static CCPCreditCardAccountTotals getTotalsForBatch(Integer creditCardAccountId, String batchKey) {
		CCPCreditCardAccountTotals r = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			r = ccpi.getTotalsForBatch(batchKey);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return r;
	}

	/**
	 * getAll is passed straight to the processor; null is returned when the lookup fails.
	 */
	public static LinkedHashMap<String, CCPBatchStatus> getBatches(Integer creditCardAccountId, boolean getAll) {
		LinkedHashMap<String, CCPBatchStatus> batches = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			batches = ccpi.getBatches(getAll);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return batches;
	}

	/**
	 * The GUI path retries and throws after repeated failure. The non-GUI path makes one attempt
	 * and returns the processor's result.
	 */
	public static boolean closeBatch(HBUser user, int creditCardAccountId, boolean showGUI) throws ExceptionSmokeBasic {
		if (showGUI) {
			return closeBatchWithGUI(user, creditCardAccountId);
		} else {
			return closeBatchWithoutGUI(creditCardAccountId);
		}
	}

	/**
	 * Runs up to ten attempts, each one a fresh TaskClosingBatch shown in a progress dialog. The
	 * last non-null task error is kept. If all ten attempts fail, a text message is sent to users
	 * and an exception carrying that error is thrown. As a result this method only ever returns
	 * true.
	 */
	private static boolean closeBatchWithGUI(HBUser user, int creditCardAccountId) throws ExceptionSmokeBasic {
		LOGGER.info("Closing Batch via BrightTill");
		boolean batchClosedSuccessfully = false;
		int attemptsToCloseBatch = 0;
		String error = null;
		while (!batchClosedSuccessfully) {
			LOGGER.info("Closing Batch Attempt #"+(attemptsToCloseBatch+1));
			TaskClosingBatch t = new TaskClosingBatch(user, creditCardAccountId);
			DialogProgressBar d = new DialogProgressBar(user, t);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);
			// The outcome is read as soon as setVisible returns.
			batchClosedSuccessfully = t.didBatchCloseSuccessfully();

			if (batchClosedSuccessfully) {
				//success!
			} else {
				if (t.getErrorMessage() != null) {
					error = t.getErrorMessage();
				}
			}
			attemptsToCloseBatch++;

			// The counter is raised after each attempt, so the loop breaks after the tenth
			// failure; for example, after attempts 1 to 10 all fail, the count reaches 10 and the
			// loop stops.
			if (attemptsToCloseBatch == 10) {
				LOGGER.error("Batch Closed to fail, and done trying...");
				break;
			}
		}

		LOGGER.info("Batch Closed = "+batchClosedSuccessfully);

		if (!batchClosedSuccessfully) {
			SmokeUtils.sendMessageToUsersAsText("failed_to_close_batch", "FAILED TO CLOSE BATCH @ "+SmokeUtils.getStore().getName(), "Issues closing the batch at "+SmokeUtils.getStore().getName());
			String s = "Failed to close out the credit card batch. Please contact support and a manager.";
			if (error != null) {
				// The last processor error is appended below the generic text, using an HTML line
				// break.
				s += "<br><br>"+error;
			}
			throw new ExceptionSmokeBasic(s);
		}

		return batchClosedSuccessfully;
	}
	
	/**
	 * One attempt only, with no dialog, retry or user notification; a false result is returned as
	 * is.
	 */
	private static boolean closeBatchWithoutGUI(int creditCardAccountId) throws ExceptionSmokeBasic {
		CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
		return ccpi.batchClose();
	}

	/**
	 * Charges a stored payment method of a stored customer. Null is returned when the lookup
	 * fails.
	 */
	public static CCPTransaction doTransactionCustomerAccount(Integer creditCardAccountId, String customerKey, String paymentMethodKey, double amount, String description) {
		CCPTransaction r = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			r = ccpi.doTransactionCustomerAccount(customerKey, paymentMethodKey, amount, description);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return r;
	}
	
	/**
	 * Null is returned when the lookup fails; accountId is passed through unchanged to the
	 * processor.
	 */
	public static CCPTransaction doTransaction(Integer creditCardAccountId, CCPInput cci, double amount, Integer accountId) {
		CCPTransaction r = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			r = ccpi.doTransaction(cci, amount, accountId);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return r;
	}

	/**
	 * Returns null, not an empty list, when the lookup fails.
	 */
	public static LinkedList<CCPCreditCardTransactionObject> customerHistoryGet(Integer creditCardAccountId, CreditCardAccountCustomer ccac) {
		LinkedList<CCPCreditCardTransactionObject> cctos = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			cctos = ccpi.customerHistoryGet(ccac);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return cctos;
	}

	/**
	 * Each id may become null. Both are written to properties before the reload, and load() then
	 * reads them back from properties, so the stored values are what take effect.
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
		
		Processor.reload();
		
	}
	/**
	 * Changes only the card-present id. Because reload re-reads both ids, the card-not-present id
	 * comes from its stored property again.
	 */
	public static void setCreditCardAccountCardPresent(Integer ccaId) {
		if (ccaId != null) {
			CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = ccaId;
		} else {
			CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT = null;
		}
		SMoKEProperties.setValue("credit_card_processor_card_present", CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
		Processor.reload();
	}

	/**
	 * Opens one browser page per key by appending the key to a console URL. That URL depends on
	 * the account's gateway and, for gateway 0, on its sandbox flag. Other gateways get a message
	 * telling the user to use the processor's own site.
	 */
	public static void viewTransactionsWithProcessor(Integer creditCardAccountId, ArrayList<String> keys) {
		if (keys == null || keys.size() == 0) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "No transaction keys are available.");
		} else {
			
			CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
			
			String url = null;
			if (cca.isUSAePay()) {
				url = "https://secure.usaepay.com/_console/batchmanager#/detail/";
				if (cca.isSandbox()) {
					url = "https://sandbox.usaepay.com/_console/batchmanager#/detail/";
				}
			} else if (cca.isPaya()) {
				url = "https://merchant.payaconnect.example/#/transactiondetailfull/";				
			}
			
			if (url != null) {
				for (String key : keys) {					
					Utils.launchWebsite(SmokeUtils.getActiveWindow(), url+key);
				}
			} else {
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Unable to view transactions with your Processor. Must go to their site on your own.");
			}
		}
	}
	/**
	 * A failed lookup is shown and yields false. Only the processor's own check can throw
	 * ExceptionProcessing.
	 */
	public static boolean isApprovedStatus(Integer creditCardAccountId, double amount, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) throws ExceptionProcessing {
		boolean isApprovedStatus = false;
		CreditCardProcessorInterface ccpi = null;
		try {
			ccpi = Processor.getProcessor(creditCardAccountId);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		if (ccpi != null) {
			isApprovedStatus = ccpi.isApprovedStatus(amount, emvPaymentRequestStatusResponse);
		}
		return isApprovedStatus;
	}

	/**
	 * False when the lookup fails.
	 */
	public static boolean showCloseButton(Integer creditCardAccountId, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		boolean showCloseButton = false;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			showCloseButton = ccpi.showCloseButton(emvPaymentRequestStatusResponse);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return showCloseButton;
	}

	/**
	 * False when the lookup fails.
	 */
	public static boolean waitForDifferentResult(Integer creditCardAccountId, EMVPaymentRequestStatusResponse emvPaymentRequestStatusResponse) {
		boolean waitForDifferentResult = false;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			waitForDifferentResult = ccpi.waitForDifferentResult(emvPaymentRequestStatusResponse);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return waitForDifferentResult;
	}

	/**
	 * Falls back to the placeholder text when the lookup fails.
	 */
	public static String getResultCode(Integer creditCardAccountId, String resultCodeError) {
		String processorResultCode = "<UNMAPPED_RESULT_CODE>";
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			processorResultCode = ccpi.getResultCode(resultCodeError);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return processorResultCode;
	}

	/**
	 * Falls back to the same placeholder as getResultCode when the lookup fails.
	 */
	public static String getStatusString(Integer creditCardAccountId, String status) {
		String statusString = "<UNMAPPED_RESULT_CODE>";
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			statusString = ccpi.getStatusString(status);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}
		return statusString;
	}

	/**
	 * Static gateway-id dispatch that needs no loaded account. gatewayId must be non-null because
	 * intValue() is called on it. Unknown ids give null.
	 */
	public static String getTitle(Integer gatewayId) {
		if (gatewayId.intValue() == 0) {
			return USAePayCreditCardAccount.getTitle();
		} else if (gatewayId.intValue() == 1) {
			return PayaCreditCardAccount.getTitle();		
		} else if (gatewayId.intValue() == 2) {
			return StandaloneCreditCardAccount.getTitle();		
		} else {
			return null;
		}
	}
	
	/**
	 * Only gateways 0 and 1 define this label; gateway 2 gets null just as unknown ids do.
	 */
	public static String getInput1Label(Integer gatewayId) {
		if (gatewayId.intValue() == 0) {
			return USAePayCreditCardAccount.getInput1Label();
		} else if (gatewayId.intValue() == 1) {
			return PayaCreditCardAccount.getInput1Label();		
		} else {
			return null;
		}
	}
	
	/**
	 * Same dispatch as getInput1Label: gateways 0 and 1 only, and null otherwise.
	 */
	public static String getInput2Label(Integer gatewayId) {
		if (gatewayId.intValue() == 0) {
			return USAePayCreditCardAccount.getInput2Label();
		} else if (gatewayId.intValue() == 1) {
			return PayaCreditCardAccount.getInput2Label();		
		} else {
			return null;
		}
	}
	
	/**
	 * Same dispatch as getInput1Label: gateways 0 and 1 only, and null otherwise.
	 */
	public static String getInput3Label(Integer gatewayId) {
		if (gatewayId.intValue() == 0) {
			return USAePayCreditCardAccount.getInput3Label();
		} else if (gatewayId.intValue() == 1) {
			return PayaCreditCardAccount.getInput3Label();		
		} else {
			return null;
		}
	}
	
	/**
	 * Same dispatch as getInput1Label: gateways 0 and 1 only, and null otherwise.
	 */
	public static String getInput4Label(Integer gatewayId) {
		if (gatewayId.intValue() == 0) {
			return USAePayCreditCardAccount.getInput4Label();
		} else if (gatewayId.intValue() == 1) {
			return PayaCreditCardAccount.getInput4Label();		
		} else {
			return null;
		}
	}
	
	/**
	 * Same dispatch as getInput1Label: gateways 0 and 1 only, and null otherwise.
	 */
	public static String getInput5Label(Integer gatewayId) {
		if (gatewayId.intValue() == 0) {
			return USAePayCreditCardAccount.getInput5Label();
		} else if (gatewayId.intValue() == 1) {
			return PayaCreditCardAccount.getInput5Label();		
		} else {
			return null;
		}
	}

	/**
	 * Gateway 2 and unknown ids get false.
	 */
	public static boolean allowBatchClosingSelection(Integer gatewayId) {
		if (gatewayId.intValue() == 0) {
			return USAePayCreditCardAccount.allowBatchClosingSelection();
		} else if (gatewayId.intValue() == 1) {
			return PayaCreditCardAccount.allowBatchClosingSelection();		
		} else {
			return false;
		}
	}

	/**
	 * Builds a PaymentCredit from the manual-entry response. A null response gives a null payment,
	 * with no exception.
	 */
	public static PaymentCredit processManuallyGetPayment(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		PaymentCredit pcd = null;
		EMVPaymentRequestStatusResponse emvResult = processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
		if (emvResult != null) {
			pcd = emvResult.createPayment(user, creditCardAccountId, amount);
		}
		return pcd;
	}

	/**
	 * A failed lookup is wrapped in ExceptionProcessing with a fixed reference code.
	 */
	public static EMVPaymentRequestStatusResponse processManuallyGetResponse(HBUser user, Integer creditCardAccountId, Integer accountId, double amount) throws ExceptionProcessing {
		EMVPaymentRequestStatusResponse emvResult = null;
		try {
			CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
			emvResult = ccpi.processManuallyGetResponse(user, creditCardAccountId, accountId, amount);
			
		} catch (ExceptionSmokeBasic e) {
			throw new ExceptionProcessing(e.getMessage(), "HB-14369");
		}
		return emvResult;
	}

	/**
	 * Wraps the account in the gateway-specific account type before asking for help text. Any
	 * gateway other than 0 or 1 shows an error dialog and returns null.
	 */
	public static String getHelpInput4(Component c, HBUser user, CreditCardAccount cca) {
		String input4 = null;
		if (cca.getGatewayId().intValue() == 0) {
			input4 = USAePayCreditCardAccount.getHelpInput4(c, user, new USAePayCreditCardAccount(cca));
		} else if (cca.getGatewayId().intValue() == 1) {
			input4 = PayaCreditCardAccount.getHelpInput4(c, user, new PayaCreditCardAccount(cca));
		} else {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "THIS SHOULD NEVER HAPPEN. CONTACT SUPPORT IMMEDIATELY. ERR-412517");			
		}
		return input4;
	}

	/**
	 * Reads the accounts map directly without calling load(), so it needs an earlier load. Unknown
	 * ids and inactive accounts both give false.
	 */
	public static boolean isCreditCardAccountActive(Integer creditCardAccountId) {
		CreditCardAccount cca = creditCardAccounts.get(creditCardAccountId);
		return cca != null && cca.isActive();
	}
	
	public static void checkBatchForCardOnFileTransactions() {
		checkBatchForCardOnFileTransactions(null);
	}



	/**
	 * Starts a new named thread on every call and returns at once; the component may be null.
	 */
	public static void checkBatchForCardOnFileTransactions(Component c) {
		TaskCheckCardOnFileTransactions t = new TaskCheckCardOnFileTransactions(c);
		Thread thread = new Thread(t);
		thread.setName(t.getMajorTaskDescription());
		thread.start();
	}



	/**
	 * Asks for the card-present account's current batch. If the batch is open, the user is either
	 * offered to close it or only warned, depending on whether the processor can close batches.
	 * Any ExceptionSmokeBasic from the status call, including a failed lookup, is logged as "no
	 * open batch".
	 */
	public static void checkIfBatchIsAlreadyOpened(HBUser u, int transactionCount) throws ExceptionSmokeBasic {
		try {
			CCPBatchStatus bs = Processor.batchGetStatusCurrent(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			if (bs != null && bs.isOpen()) {
				Component c = SmokeUtils.getActiveWindow();

				// Looks the processor up again by the card-present account's own id, which is the
				// same as CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT when that account exists.
				if (getProcessor(Processor.getCardPresentAccount().getId()).isAbleToCloseBatch()) {
					int fb = JOptionPane.showConfirmDialog(c, "<html>There is currently a Credit Card Batch that is open.<br><br>"
							+ "1) The batch failed to close last night. Typically click YES here.<br>"
							+ "2) You did transactions today without opening the drawer. Typically click NO here.<br>"
							+ "<br>Do you want to close the existing batch and start a new one?"
							, "Close Batch?", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.YES_OPTION) {
						try {
							// Goes through the GUI path, so up to ten attempts can run. After a
							// final failure its message is shown here and not passed further up.
							Processor.closeBatch(u, CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, true);
						} catch (ExceptionSmokeBasic e) {
							JOptionPane.showMessageDialog(c, e.getMessage());
						}
					}
				} else {
					// The processor cannot close the batch from here, so only advise the user
					if (transactionCount > 0) {
						// The message includes the count; for example, 3 reads "It appears that
						// you have done 3 transactions today."
						Utils.showMessageWarning(c, "There is currently a Credit Card Batch that is open.<br><br>"
								+ "Either the batch failed to close last night,<br>"
								+ "transactions were completed today without opening the drawer.<br>"
								+ "<br>It appears that you have done "+transactionCount+" transactions today.<br>"
								+ "<br>For future reference, it is advised to open the drawer first.");
					} else { 
						// With no transactions today, the open batch is treated as a failed close,
						// and the user is advised to close it on the processor's website.
						Utils.showMessageWarning(c, "There is currently a Credit Card Batch that is open.<br><br>"
								+ "Either the batch failed to close last night,<br>"
								+ "transactions were completed today without opening the drawer.<br>"
								+ "<br>It does not appear that you have done any transactions today.<br>"
								+ "<br>This typically means your batch failed to close. Recommendation<br>"
								+ "is to close the batch on your Credit Card Processors website.");
					}
				}
			}

		} catch (ExceptionSmokeBasic e) {
			LOGGER.info("Credit card processor does not have an open batch.");
		}
	}


}
