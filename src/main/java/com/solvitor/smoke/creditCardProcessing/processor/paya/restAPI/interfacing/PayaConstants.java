/*
 * Holds the fixed values the Paya REST layer uses: base URLs, keys, timeouts, action and
 * payment-method strings, result codes, status codes, and code-to-text tables for status, entry
 * mode and reason code. The three lookup methods scan their table from the top and return the text
 * of the first row whose code equals the argument. Otherwise they return the last row's text, so
 * each table must keep its unknown row last. A shared date pattern and the card-not-present meta
 * keys also live here.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.interfacing;

import java.text.SimpleDateFormat;

public class PayaConstants
{

	/**
	 * Both base URLs end in a slash, so that relative paths such as those in PayaRestService
	 * resolve beneath the version segment instead of replacing it.
	 */
	public static final String URL_PRODUCTION = "https://api.payaconnect.com/v2/";
	
	public static final String URL_SANDBOX = "https://api.sandbox.payaconnect.com/v2/";
	
	public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
	
	public static final String DEVELOPER_KEY_SANDBOX = "YOUR_SANDBOX_DEVELOPER_KEY";
	
	public static final long TIMEOUT_CALL_READ = 300;
	public static final long TIMEOUT_CONNECT = 20;
	
	public static final String ACTION_SALE = "sale";
	public static final String ACTION_TIP_ADJUST = "tipadjust";
	public static final String PAYMENT_METHOD_CREDIT_CARD = "cc";

	public static final String STATUS_UNKNOWN = "UNKNOWN";
	public static final String RESULT_UNKNOWN = "UNKNOWN";
	/**
	 * These single-letter result codes have no rows in STATUS, so getStatusString("A") returns the
	 * fallback "UNKNOWN".
	 */
	public static final String RESULT_CODE_APPROVED = "A";
	public static final String RESULT_CODE_DECLINED = "D";
	public static final String RESULT_CODE_ERROR = "E";
	
	/**
	 * Each three-digit status code has a row in STATUS, so getStatusString("301") returns
	 * "Declined".
	 */
	public static final String STATUS_SALE = "101";
	public static final String STATUS_AUTH_ONLY = "102";
	public static final String STATUS_REFUND = "111";
	public static final String STATUS_AVS_ONLY = "121";
	public static final String STATUS_PENDING_ORIGINATION = "131";
	public static final String STATUS__ORIGINATING = "132";
	public static final String STATUS_ORIGINATED = "133";
	public static final String STATUS_SETTLED = "134";
	public static final String STATUS_SETTLED_DEPRACATED = "191";
	public static final String STATUS_VOIDED = "201";
	public static final String STATUS_DECLINED = "301";
	public static final String STATUS_CHARGE_BACK = "331";
	
	/**
	 * Rows are {code, text}. The final "U" row is returned for any code not found, including null,
	 * because status[0].equals(null) is false for every row.
	 */
	public static final String[][] STATUS = 
		{
				{STATUS_SALE        , 	"Sale Approved" },
		        {STATUS_AUTH_ONLY   ,		"No Sale - Auth Only"},
		        {STATUS_REFUND      ,		"Refunded"},
		        {STATUS_AVS_ONLY    ,		"No Sale - AVS Check Only"},
		        {STATUS_PENDING_ORIGINATION,"No Sale - Pending Origination"},
		        {STATUS__ORIGINATING,		"No Sale - Originating"},
		        {STATUS_ORIGINATED,			"No Sale - Originated"},
		        {STATUS_SETTLED    ,		"Settled"},
		        {STATUS_SETTLED_DEPRACATED, "Settled - Depracated"},
		        {STATUS_VOIDED     ,		"Voided"},
		        {STATUS_DECLINED   ,		"Declined"},
		        {STATUS_CHARGE_BACK,		"Charged Back"},
		        {"U",						"UNKNOWN" },
		};
	
	/**
	 * Holds only STATUS_SALE, so a membership test against it accepts status 101 and no other.
	 */
	public static final String[] STATUS_DONE =
		{
				STATUS_SALE
		};
	
	/**
	 * Lookups stop at the first matching row, so for the repeated "B" code only the first row is
	 * ever returned; unmatched modes get the final "HB UNKNOWN".
	 */
	public static final String[][] ENTRY_MODES =
		{
			{"B", "Bar Code"},
			{"S", "Swiped"},
			{"B", "Bar Code"},
			{"K", "Keyed"},
			{"C", "Chip Card Read (ICC)"},
			{"P", "Proximity (Contactless)"},
			{"F", "Fallback (Invalid Chip Read)"},
			{"U", "HB UNKNOWN" },
		};


	public static final String REASON_CODE_COMPLETE = "1000";
	/**
	 * REASON_CODE_COMPLETE keys both a card row and an ACH row, and getReasonCodeString("1000")
	 * always returns the first of them, "CC - Approved". Some different codes share a text, for
	 * example 1500 and 1601 both give "Generic Decline".
	 */
	public static final String[][] REASON_CODES =
		{
			{"0",    "N/A"},
			{REASON_CODE_COMPLETE,     	 "CC - Approved"},
			{REASON_CODE_COMPLETE,     	 "ACH - Accepted"},
			{"1001",   	 "AuthCompleted"},
			{"1002",   	 "Forced"},
			{"1003",   	 "AuthOnly Declined"},
			{"1004",   	 "Validation Failure (System Run Trx)"},
			{"1005",   	 "Processor Response Invalid"},
			{"1200",   	 "Voided"},
			{"1201",   	 "Partial Approval"},
			{"1500",   	 "Generic Decline"},
			{"1510",   	 "Call"},
			{"1518",   	 "Transaction Not Permitted - Terminal"},
			{"1520",   	 "Pickup Card"},
			{"1530",   	 "Retry Trx"},
			{"1531",   	 "Communication Error"},
			{"1540",   	 "Setup Issue, contact Support"},
			{"1541",   	 "Device is not signature capable"},
			{"1588",   	 "Data could not be de-tokenized"},
			{"1599",   	 "Other Reason"},
			{"1601",   	 "Generic Decline"},
			{"1602",   	 "Call"},
			{"1603",   	 "No Reply"},
			{"1604",   	 "Pickup Card - No Fraud"},
			{"1605",   	 "Pickup Card - Fraud"},
			{"1606",   	 "Pickup Card - Lost"},
			{"1607",   	 "Pickup Card - Stolen"},
			{"1608",   	 "Account Error"},
			{"1609",   	 "Already Reversed"},
			{"1610",   	 "Bad PIN"},
			{"1611",   	 "Cashback Exceeded"},
			{"1612",   	 "Cashback Not Available"},
			{"1613",   	 "CID Error"},
			{"1614",   	 "Date Error"},
			{"1615",   	 "Do Not Honor"},
			{"1616",   	 "Insufficient Funds"},
			{"1617",   	 "Exceeded Withdrawal Limit"},
			{"1618",   	 "Invalid Service Code"},
			{"1619",   	 "Exceeded activity limit"},
			{"1620",   	 "Violation"},
			{"1621",   	 "Encryption Error"},
			{"1622",   	 "Card Expired"},
			{"1623",   	 "Renter"},
			{"1624",   	 "Security Violation"},
			{"1625",   	 "Card Not Permitted"},
			{"1626",   	 "Trans Not Permitted"},
			{"1627",   	 "System Error"},
			{"1628",   	 "Bad Merchant ID"},
			{"1629",   	 "Duplicate Batch (Already Closed)"},
			{"1630",   	 "Batch Rejected"},
			{"1631",   	 "Account Closed"},
			{"1650",   	 "Contact Support"},
			{"1651",   	 "Max Sending - Throttle Limit Hit (ACH only)"},
			{"1652",   	 "Max Attempts Exceeded"},
			{"1653",   	 "Contact Support"},
			{"1654",   	 "Voided - Online Reversal Failed"},
			{"1655",   	 "Decline (AVS Auto Reversal)"},
			{"1656",   	 "Decline (CVV Auto Reversal)"},
			{"1657",   	 "Decline (Partial Auth Auto Reversal)"},
			{"1658",   	 "Expired Authorization"},
			{"1659",   	 "Declined - Partial Approval not Supported"},
			{"1660",   	 "Bank Account Error, please delete and re-add Account Vault"},
			{"1661",   	 "Declined AuthIncrement"},
			{"1662",   	 "Auto Reversal - Processor can't settle"},
			{"1663",   	 "Manager Needed (Needs override transaction)"},
			{"1664",   	 "Account Vault Not Found: Sharing Group Unavailable"},
			{"1665",   	 "Contact Not Found: Sharing Group Unavailable"},
			{"1701",   	 "Chip Reject"},
			{"1800",   	 "Incorrect CVV"},
			{"1801",   	 "Duplicate Transaction"},
			{"1802",   	 "MID/TID Not Registered"},
			{"1803",   	 "Stop Recurring"},
			{"1804",   	 "No Transactions in Batch"},
			{"1805",   	 "Batch Does Not Exist"},
			{"U",		 "HB UNKNOWN" },
		};


	/**
	 * HH is the 24-hour field, so 2 pm formats as 14. This single instance is shared by every
	 * caller.
	 */
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	// card-not-present meta keys
	public static final String CNP_PAYMENT_METHOD = "sagepaymentsusaapi";
	public static final String CNP_META_SAGE_RESULTS = "_sageresult";
	public static final String CNP_META_SAGE_RESULTS_TRANSACTION_KEY = "reference";
	public static final String CNP_META_SAGE_RESULTS_AUTH_CODE = "code";
	public static final String CNP_META_SAGE_RESULTS_AVS_RESULT = "avsResult";
	/**
	 * This key contains a space and must be matched exactly as written.
	 */
	public static final String CNP_META_SAGE_RESULTS_CARD_NUMBER = "Card Number";
	
	// lookups fall back to the last (unknown) entry
	public static String getEntryMode(String entryModeToFind)
	{
		// Each row code's equals is called with the argument, so a null argument matches nothing
		// and falls through to the fallback row.
		for( String[] entryMode : ENTRY_MODES)
			if(entryMode[0].equals(entryModeToFind))
				return entryMode[1];
		
		// Index length-1 picks the trailing "U" row, which gives "HB UNKNOWN".
		return ENTRY_MODES[ENTRY_MODES.length-1][1];
	}
	
	public static String getStatusString(String statusToFind)
	{
		for( String[] status : STATUS)
			if(status[0].equals(statusToFind))
				return status[1];

		// An unlisted code such as "999" gets "UNKNOWN" from the trailing "U" row.
		return STATUS[STATUS.length-1][1];
	}

	public static String getReasonCodeString(String reasonToFind)
	{
		// The first match wins, which decides the result for the repeated 1000 rows; an unmatched
		// code such as "1999" falls through to "HB UNKNOWN".
		for( String[] reason : REASON_CODES)
			if(reason[0].equals(reasonToFind))
				return reason[1];

		return REASON_CODES[REASON_CODES.length-1][1];
	}
}
