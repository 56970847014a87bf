/*
 * Integer codes for gateways, processors, account types and card-processing methods, each equal to
 * its position in the name array declared beside it, plus the string codes used for result codes,
 * transaction results, transaction types and statuses, and a default timeout.
 */
package com.solvitor.smoke.creditCardProcessing.main.data;

public class CreditCardProcessingConstants 
{
	/**
	 * Gateway codes 0 to 2 index GATEWAYS, so the names there must stay in the same order as these
	 * values; for example GATEWAY_PAYA is 1 and GATEWAYS[1] is "Paya Connect".
	 */
	public static final int GATEWAY_USA_EPAY = 0;
	public static final int GATEWAY_PAYA = 1;
	public static final int GATEWAY_STANDALONE = 2;
	public static final String[] GATEWAYS = {"USAePay", "Paya Connect", "Standalone"};
	
	public static final int PROCESSOR_STANDALONE = 0;
	/**
	 * Evaluates to 1 (0 + 1), which is the index of "North American Bancard" in PROCESORS.
	 */
	public static final int PROCESSOR_NORTH_AMERICAN_BANCARD = GATEWAY_USA_EPAY + 1;
	public static final String[] PROCESORS = {"Standalone", "North American Bancard"};
	
	public static final String RESULT_CODE_UNKNOWN_RESULT_CODE = "<UNMAPPED_RESULT_CODE>";
	public static final String RESULT_CODE_APPROVED = "A";
	public static final String RESULT_CODE_DECLINED = "D";
	public static final String RESULT_CODE_ERROR = "E";
	
	public static final String TRANSACTION_RESULT_UNKNOWN = "Unknown";
	public static final String TRANSACTION_RESULT_APPROVED = "Approved";
	public static final String TRANSACTION_RESULT_ERROR = "Error";
	
	public static final String TRANS_TYPE_UNKNOWN = "Unknown";
	public static final String TRANS_TYPE_SALE = "Sale";
	public static final String TRANS_TYPE_REFUND = "Refund";
	public static final String TRANS_TYPE_VOIDED = "Voided";
	
	public static final String TRANS_STATUS_CODE_SETTLED = "S";
	public static final String TRANS_STATUS_CODE_UNKNOWN = "U";
	
	public static final Integer DEFAULT_TIMEOUT = 45;
	
	public static final String[] CREDIT_CARD_ACCOUNT_TYPE_NAMES = {"Sandbox", "Retail", "Card Not Present"};
	public static final int CREDIT_CARD_ACCOUNT_TYPE_SANDBOX = 0;
	/**
	 * Chained +1 from the sandbox value gives 0, 1 and 2, lining up with
	 * CREDIT_CARD_ACCOUNT_TYPE_NAMES; the card-present value 1 picks the name "Retail".
	 */
	public static final int CREDIT_CARD_ACCOUNT_TYPE_CARD_PRESENT = CREDIT_CARD_ACCOUNT_TYPE_SANDBOX + 1;
	public static final int CREDIT_CARD_ACCOUNT_TYPE_CARD_NOT_PRESENT = CREDIT_CARD_ACCOUNT_TYPE_CARD_PRESENT + 1;
	
	public static final String[] CREDIT_CARD_PROCESSING_METHODS = {
			"Manually Input", 
			"EMV Chip Reader",
	};
	public static final int CREDIT_CARD_PROCESSING_METHODS_MANUALLY_INPUT = 0;
	/**
	 * Evaluates to 1, the index of "EMV Chip Reader" in CREDIT_CARD_PROCESSING_METHODS.
	 */
	public static final int CREDIT_CARD_PROCESSING_METHODS_EMV_CHIP_READER = CREDIT_CARD_PROCESSING_METHODS_MANUALLY_INPUT + 1;	
}
