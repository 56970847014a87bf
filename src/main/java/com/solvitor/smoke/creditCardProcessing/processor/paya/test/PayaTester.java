/*
 * Manual harness for the Paya card-present processor. The constructor asks Processor for the
 * card-present interface and keeps it only when it is a CreditCardProcessorPaya. Each private
 * method runs one operation and prints or logs the outcome: location lookup, payment through
 * Processor, vault or keyed-card charge, customer add or fetch, or transaction lookup. main runs
 * only the location lookup.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.test;

import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.CreditCardProcessorInterface;
import com.solvitor.smoke.creditCardProcessing.main.CreditCardProcessorPaya;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PayaTester {
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Stays null when the configured card-present processor is not Paya; methods that call through
	 * p need a Paya processor configured.
	 */
	private CreditCardProcessorPaya p = null;

	public static void main(String[] args) {
		PayaTester t = new PayaTester();
		 t.locationInfo();
	}

	public PayaTester() {
		CreditCardProcessorInterface ccpi = Processor.getProcessorInterfaceCardPresent_ONLY_CALL_FOR_TESTING();
		if (ccpi instanceof CreditCardProcessorPaya) {
			p = (CreditCardProcessorPaya) ccpi;
		}
	}
	
	private void locationInfo() {
		p.locationInformation();
	}

	/**
	 * Goes through Processor.process on the card-present account instead of through p, so it does
	 * not depend on p. A null payment prints as a failure, and processing errors print their stack
	 * trace.
	 */
	private void doTransactionViaMockTerminal(double amount) {	
		System.out.println("ATTEMPTING TO PROCESS -> "+amount);
		try {
			PaymentCreditDebit pcd = Processor.process(SystemAccess.getKosta(),
					Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, null, amount);
			if (pcd != null) {
				System.out.println(pcd.getAmount() + " PAYMENT RECEIVED!");
			} else {
				System.out.println("TRAN FAILED");
			}
		} catch (ExceptionProcessing e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Charges a fixed 22.00 to a stored account vault entry with no contact id, and adds the
	 * system name to the description.
	 */
	private void doTransactionFromAccountVault(String accountVaultId) {
		double amount = 22.00;
		String description = " TESTING 123 " + SMoKEMetaData.getSystemName();
		String contactId = null;
		try {
			CCPTransaction status = p.doTransactionCustomerAccount(contactId, accountVaultId, amount, description);
			LOGGER.info(status);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a keyed-card input with no account ids and no mag stripe data, then charges 1.00
	 * through p.
	 */
	private void myDoTransaction() {
		try {
			Integer accountId = null;
			double amount = 1.00;
			Integer creditCardAccountId = null;

			String cardholderName = "JANE DOE";
			String cardNumber = "4111111111111111";
			String magStripe = null;
			boolean isLastFourOnly = false;
			String cardExpirationDate = "1023";

			CCPInput cci = new CCPInput(creditCardAccountId, cardholderName, cardNumber, cardExpirationDate, magStripe,
					isLastFourOnly);

			CCPTransaction status = p.doTransaction(cci, amount, accountId);
			LOGGER.info(status);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a customer built from fixed values and prints the identifier string the processor
	 * returns.
	 */
	private void addCustomer() {
		try {
			CreditCardAccountCustomer ccac = new CreditCardAccountCustomer(null, Integer.valueOf(0),
					Integer.valueOf(27), null, null);
			String c = p.customerAdd(ccac);
			System.out.println(c);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
	}

	private void getCustomer(String customerId) {
		try {
			CCPCustomer c = p.customerGet(customerId);
			System.out.println(c);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the transaction up under the card-present account's id. The result is used without a
	 * null check, so the id must match an existing transaction.
	 */
	private void getTransaction(String string) {
		CCPCreditCardTransactionObject ccto = Processor
				.getTransaction(Processor.getCardPresentAccount().getId(), string);
		ccto.printDebugInfo();
	}
}
