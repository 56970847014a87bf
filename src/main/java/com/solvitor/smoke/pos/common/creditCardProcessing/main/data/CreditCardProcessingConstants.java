/*
 * Fixed codes and display labels for card processing: account types, gateways, processors, gateway
 * result codes and transaction text. Each group of int codes is also a position in the name array
 * next to it, so a stored code can be shown as its label.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data;

public class CreditCardProcessingConstants {
	/**
	 * Indexed by the CREDIT_CARD_ACCOUNT_TYPE_* ints below. For example, CARD_NOT_PRESENT = 2
	 * gives "Card Not Present" here and "CNP" in the short array.
	 */
	public static final String		CREDIT_CARD_ACCOUNT_TYPE_NAMES[] = {"Sandbox", "Retail", "Card Not Present"};
	public static final String		CREDIT_CARD_ACCOUNT_TYPE_NAMES_SHORT[] = {"SANDBOX!", "Retail", "CNP"};
	public static final int			CREDIT_CARD_ACCOUNT_TYPE_SANDBOX = 0;
	public static final int			CREDIT_CARD_ACCOUNT_TYPE_CARD_PRESENT = 1;
	public static final int			CREDIT_CARD_ACCOUNT_TYPE_CARD_NOT_PRESENT = 2;
	
	public static final int			GATEWAY_USA_EPAY = 0;
	public static final int			GATEWAY_PAYA = 1;
	public static final int			GATEWAY_STANDALONE = 2;

	/**
	 * Positions match the GATEWAY_* ints above, so GATEWAY_PAYA = 1 selects "Paya Connect".
	 */
	public static final String		GATEWAYS[] = {"USAePay", "Paya Connect", "Standalone"};
	public static final int			PROCESSOR_STANDALONE = 0;
	public static final int			PROCESSOR_NORTH_AMERICAN_BANCARD = 1;
	
	/**
	 * Positions match the PROCESSOR_* ints, so PROCESSOR_NORTH_AMERICAN_BANCARD = 1 selects "North
	 * American Bancard".
	 */
	public static final String		PROCESORS[] = {"Standalone", "North American Bancard"};
	
	public static final String		RESULT_CODE_UNKNOWN_RESULT_CODE = "<UNMAPPED_RESULT_CODE>";
	/**
	 * Generic single-letter codes. EMVPaymentRequestStatusResponse maps RESULT_CODE_ERROR through
	 * Processor.getResultCode before storing it.
	 */
	public static final String		RESULT_CODE_APPROVED = "A";
	public static final String		RESULT_CODE_DECLINED = "D";
	public static final String		RESULT_CODE_ERROR = "E";
	
	public static final String		TRANSACTION_RESULT_UNKNOWN = "Unknown";
	public static final String		TRANSACTION_RESULT_APPROVED = "Approved";
	public static final String		TRANSACTION_RESULT_ERROR = "Error";
	
	public static final String		TRANS_TYPE_UNKNOWN = "Unknown";
	public static final String		TRANS_TYPE_SALE = "Sale";
	public static final String		TRANS_TYPE_REFUND = "Refund";
	public static final String		TRANS_TYPE_VOIDED = "Voided";
	
	public static final String		TRANS_STATUS_CODE_SETTLED = "S";
	public static final String		TRANS_STATUS_CODE_UNKNOWN = "U";
	
	public static final Integer		DEFAULT_TIMEOUT = 45;
	
	/**
	 * Positions match the two CREDIT_CARD_PROCESSING_METHODS_* ints below.
	 */
	public static final String		CREDIT_CARD_PROCESSING_METHODS[] = {"Manually Input", "EMV Chip Reader"};
	public static final int	CREDIT_CARD_PROCESSING_METHODS_MANUALLY_INPUT = 0;
	public static final int	CREDIT_CARD_PROCESSING_METHODS_EMV_CHIP_READER = 1;
}
