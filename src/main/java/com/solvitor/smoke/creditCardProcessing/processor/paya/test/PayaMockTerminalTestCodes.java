/*
 * Holds named double constants, each a distinct amount, grouped by integer part: 2.x for partial
 * authorization, 5.x and 6.x for the numbered 15xx and 16xx response codes plus three connection
 * outcomes, 7.x for card-entry and terminal timeout cases, and 8.0 for a delayed response. Two
 * arrays gather them for iteration. RC_TEST_CODES_EMV holds the connection outcomes and every 7.x
 * value, while RC_TEST_CODES holds every constant in declaration order.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.test;

/**
 * Only static constants live here, so callers read them without creating an instance.
 */
public class PayaMockTerminalTestCodes {
	
	/**
	 * Numbered names share one pattern: the second digit of the code becomes the whole part and
	 * the last two digits become the fraction, so 1201 gives 2.01 and 1616 gives 6.16.
	 */
	public static final double RC_1201_PARTIAL_AUTH = 2.01;

	/**
	 * Trailing zeros vanish from a double literal, so 1510 appears as 5.1 (that is 5.10) and 1500
	 * appears as 5.0.
	 */
	public static final double RC_1500_DENY=5.0;
	public static final double RC_1510_CALL=5.1;
	public static final double RC_1520_PKUP=5.2;
	public static final double RC_1530_RETRY=5.3;
	public static final double RC_1540_SETUP=5.4;
	
	/**
	 * The 16xx series runs without gaps from 1601 to 1631, giving 6.01 through 6.31; 1610, 1620
	 * and 1630 are written as 6.1, 6.2 and 6.3.
	 */
	public static final double RC_1601_GENERICFAIL=6.01;
	public static final double RC_1602_CALL=6.02;
	public static final double RC_1603_NOREPLY=6.03;
	public static final double RC_1604_PICKUP_NOFRAUD=6.04;
	public static final double RC_1605_PICKUP_FRAUD=6.05;
	public static final double RC_1606_PICKUP_LOST=6.06;
	public static final double RC_1607_PICKUP_STOLEN=6.07;
	public static final double RC_1608_ACCTERROR=6.08;
	public static final double RC_1609_ALREADY_REVERSED=6.09;
	public static final double RC_1610_BAD_PIN=6.1;
	public static final double RC_1611_CASHBACK_EXCEEDED=6.11;
	public static final double RC_1612_CASHBACK_NOAVAIL=6.12;
	public static final double RC_1613_CID_ERROR=6.13;
	public static final double RC_1614_DATE_ERROR=6.14;
	public static final double RC_1615_DO_NOT_HONOR=6.15;
	public static final double RC_1616_INSUFFICIENT_FUNDS=6.16;
	public static final double RC_1617_EXCEED_WITHDRAWAL_LIMIT=6.17;
	public static final double RC_1618_INVALID_SERVICE_CODE=6.18;
	public static final double RC_1619_EXCEED_ACTIVITY_LIMIT=6.19;
	public static final double RC_1620_VIOLATION=6.2;
	public static final double RC_1621_ENCRYPTION_ERROR=6.21;
	public static final double RC_1622_CARD_EXPIRED=6.22;
	public static final double RC_1623_REENTER=6.23;
	public static final double RC_1624_SECURITY_VIOLATION=6.24;
	public static final double RC_1625_NOT_PERMITTED_CARD=6.25;
	public static final double RC_1626_NOT_PERMITTED_TRAN=6.26;
	public static final double RC_1627_SYSTEM_ERROR=6.27;
	public static final double RC_1628_BAD_MERCH_ID=6.28;
	public static final double RC_1629_DUPLICATE_BATCH=6.29;
	public static final double RC_1630_REJECTED_BATCH=6.3;
	public static final double RC_1631_ACCOUNT_CLOSED =6.31;
	
	
	/**
	 * This value leaves the pattern: its name carries 1500, the same code as RC_1500_DENY, but its
	 * value is 8.0, so the two stay distinguishable.
	 */
	public static final double RC_1500_DELAYED_RESPONSE=8.0;
	/**
	 * These three unnumbered values sit between the 5.x response codes without colliding with any
	 * of them: 5.01 comes after 5.0, 5.31 after 5.3, and 5.99 above 5.4.
	 */
	public static final double RC_CONNECT_ERROR = 5.01;
	public static final double RC_TIMEOUT = 5.31;
	public static final double RC_ABORTED = 5.99;
	
	/**
	 * The 7.1 to 7.21 block covers card-entry modes: keyed, swiped debit and credit, and EMV
	 * contact and contactless with different cardholder verification. Here 7.2 means 7.20.
	 */
	public static final double RC_KEYED_RANDOM_CARD_TYPE = 7.1;
	public static final double RC_SWIPED_DEBIT_PIN = 7.11;
	public static final double RC_SWIPED_CREDIT_SIGNATURE = 7.12;
	public static final double RC_SWIPED_CREDIT_NO_SIGNATURE = 7.13;
	public static final double RC_EMV_CONTACT_CREDIT_NO_CVM = 7.14;
	public static final double RC_EMV_CONTACT_CREDIT_SIGNATURE_CVM = 7.15;
	public static final double RC_EMV_CONTACT_CREDIT_PIN_CVM = 7.16;
	public static final double RC_EMV_CONTACT_DEBIT_PIN_CVM = 7.17;
	public static final double RC_EMV_NO_CONTACT_CREDIT_NO_CVM=7.18;
	public static final double RC_EMV_NO_CONTACT_CREDIT_SIGNATURE_CVM=7.19;
	public static final double RC_EMV_NO_CONTACT_CREDIT_PIN_CVM=7.2;
	public static final double RC_EMV_NO_CONTACT_DEBIT_PIN_CVM=7.21;
	/**
	 * Values 7.50 to 7.57 pair an entry mode, keyed or swiped, with one of four card brands, in
	 * the same brand order for each mode.
	 */
	public static final double RC_EMV_KEYED_VISA=7.5;
	public static final double RC_EMV_KEYED_MC=7.51;
	public static final double RC_EMV_KEYED_AMEX=7.52;
	public static final double RC_EMV_KEYED_DISC=7.53;
	public static final double RC_EMV_SWIPED_VISA=7.54;
	public static final double RC_EMV_SWIPED_MC=7.55;
	public static final double RC_EMV_SWIPED_AMEX=7.56;
	public static final double RC_EMV_SWIPED_DISC=7.57;
	/**
	 * Values 7.70 to 7.76 are timeout cases: the transaction and overall request, then single
	 * input steps such as card, PIN, tip or cashback, and signature input or storage.
	 */
	public static final double RC_TRANSACTION_TIMEOUT=7.7;
	public static final double RC_OVERALL_REQUEST_TIMEOUT=7.71;
	public static final double RC_TIMEOUT_CARD_ENTRY =7.72;
	public static final double RC_TIMEOUT_PIN_ENTRY=7.73;
	public static final double RC_TIP_CASHBACK_TIMEOUT =7.74;
	public static final double RC_TIMEOUT_SIGNATURE_INPUT =7.75;
	public static final double RC_TIMEOUT_SIGNATURE_STORAGE=7.76;
	
	/**
	 * Thirty entries: the three connection outcomes followed by all twenty-seven 7.x constants,
	 * leaving out partial authorization, the numbered 15xx and 16xx codes and the delayed
	 * response.
	 */
	public static final double [] RC_TEST_CODES_EMV = {
			RC_CONNECT_ERROR,
			RC_TIMEOUT,
			RC_ABORTED,
			
			RC_KEYED_RANDOM_CARD_TYPE,
			RC_SWIPED_DEBIT_PIN,
			RC_SWIPED_CREDIT_SIGNATURE,
			RC_SWIPED_CREDIT_NO_SIGNATURE,
			RC_EMV_CONTACT_CREDIT_NO_CVM,
			RC_EMV_CONTACT_CREDIT_SIGNATURE_CVM,
			RC_EMV_CONTACT_CREDIT_PIN_CVM,
			RC_EMV_CONTACT_DEBIT_PIN_CVM,
			RC_EMV_NO_CONTACT_CREDIT_NO_CVM,
			RC_EMV_NO_CONTACT_CREDIT_SIGNATURE_CVM,
			RC_EMV_NO_CONTACT_CREDIT_PIN_CVM,
			RC_EMV_NO_CONTACT_DEBIT_PIN_CVM,
			RC_EMV_KEYED_VISA,
			RC_EMV_KEYED_MC,
			RC_EMV_KEYED_AMEX,
			RC_EMV_KEYED_DISC,
			RC_EMV_SWIPED_VISA,
			RC_EMV_SWIPED_MC,
			RC_EMV_SWIPED_AMEX,
			RC_EMV_SWIPED_DISC,
			
			RC_TRANSACTION_TIMEOUT,
			RC_OVERALL_REQUEST_TIMEOUT,
			RC_TIMEOUT_CARD_ENTRY,
			RC_TIMEOUT_PIN_ENTRY,
			RC_TIP_CASHBACK_TIMEOUT,
			RC_TIMEOUT_SIGNATURE_INPUT,
			RC_TIMEOUT_SIGNATURE_STORAGE,
	};
	
	/**
	 * Lists every constant declared above, 68 distinct values in 69 slots, because RC_1500_DENY
	 * appears twice; a loop over this array visits that amount twice.
	 */
	public static final double [] RC_TEST_CODES = {
			RC_1201_PARTIAL_AUTH,
			RC_1500_DENY,
			RC_1500_DENY,
			RC_1510_CALL,
			RC_1520_PKUP,
			RC_1530_RETRY,
			RC_1540_SETUP,
			RC_1601_GENERICFAIL,
			RC_1602_CALL,
			RC_1603_NOREPLY,
			RC_1604_PICKUP_NOFRAUD,
			RC_1605_PICKUP_FRAUD,
			RC_1606_PICKUP_LOST,
			RC_1607_PICKUP_STOLEN,
			RC_1608_ACCTERROR,
			RC_1609_ALREADY_REVERSED,
			RC_1610_BAD_PIN,
			RC_1611_CASHBACK_EXCEEDED,
			RC_1612_CASHBACK_NOAVAIL,
			RC_1613_CID_ERROR,
			RC_1614_DATE_ERROR,
			RC_1615_DO_NOT_HONOR,
			RC_1616_INSUFFICIENT_FUNDS,
			RC_1617_EXCEED_WITHDRAWAL_LIMIT,
			RC_1618_INVALID_SERVICE_CODE,
			RC_1619_EXCEED_ACTIVITY_LIMIT,
			RC_1620_VIOLATION,
			RC_1621_ENCRYPTION_ERROR,
			RC_1622_CARD_EXPIRED,
			RC_1623_REENTER,
			RC_1624_SECURITY_VIOLATION,
			RC_1625_NOT_PERMITTED_CARD,
			RC_1626_NOT_PERMITTED_TRAN,
			RC_1627_SYSTEM_ERROR,
			RC_1628_BAD_MERCH_ID,
			RC_1629_DUPLICATE_BATCH,
			RC_1630_REJECTED_BATCH,
			RC_1631_ACCOUNT_CLOSED,
			RC_1500_DELAYED_RESPONSE,
			RC_CONNECT_ERROR,
			RC_TIMEOUT,
			RC_ABORTED,
			
			RC_KEYED_RANDOM_CARD_TYPE,
			RC_SWIPED_DEBIT_PIN,
			RC_SWIPED_CREDIT_SIGNATURE,
			RC_SWIPED_CREDIT_NO_SIGNATURE,
			RC_EMV_CONTACT_CREDIT_NO_CVM,
			RC_EMV_CONTACT_CREDIT_SIGNATURE_CVM,
			RC_EMV_CONTACT_CREDIT_PIN_CVM,
			RC_EMV_CONTACT_DEBIT_PIN_CVM,
			RC_EMV_NO_CONTACT_CREDIT_NO_CVM,
			RC_EMV_NO_CONTACT_CREDIT_SIGNATURE_CVM,
			RC_EMV_NO_CONTACT_CREDIT_PIN_CVM,
			RC_EMV_NO_CONTACT_DEBIT_PIN_CVM,
			RC_EMV_KEYED_VISA,
			RC_EMV_KEYED_MC,
			RC_EMV_KEYED_AMEX,
			RC_EMV_KEYED_DISC,
			RC_EMV_SWIPED_VISA,
			RC_EMV_SWIPED_MC,
			RC_EMV_SWIPED_AMEX,
			RC_EMV_SWIPED_DISC,
			
			RC_TRANSACTION_TIMEOUT,
			RC_OVERALL_REQUEST_TIMEOUT,
			RC_TIMEOUT_CARD_ENTRY,
			RC_TIMEOUT_PIN_ENTRY,
			RC_TIP_CASHBACK_TIMEOUT,
			RC_TIMEOUT_SIGNATURE_INPUT,
			RC_TIMEOUT_SIGNATURE_STORAGE,
	};
}
