/*
 * Holds the fixed values the Paya REST client shares: setting keys with default base URLs,
 * credential keys, timeouts, action and result strings, app error codes, and tables that turn
 * codes into readable text. The three lookup methods each scan one two-column table in order,
 * compare column 0 with the given code using equals, and return column 1 of the first matching
 * row. When nothing matches, each returns the text in the table's last row, so that row must stay
 * last. A code listed twice always resolves to its earlier row.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing;

import java.text.SimpleDateFormat;

public class PayaConstants {

  /**
   * Only the name of the setting is held here, not its value.
   */
  public final static String USE_V2_PROCESSING = "PAYA_USE_V2_PROCESSING";

  /**
   * Both defaults end in /v2/ with a trailing slash, so relative endpoint paths such as
   * transactions resolve under the v2 API rather than replacing its last segment.
   */
  public final static String URL_PRODUCTION = "https://api.payaconnect.com/v2/";
  public final static String URL_SANDBOX = "https://api.sandbox.payaconnect.com/v2/";
  /**
   * Settings (SMoKEProperties) that hold the base URL of the REST API; when missing, URL_PRODUCTION
   * and URL_SANDBOX are used.
   */
  public final static String SETTING_URL_PRODUCTION = "PAYA_URL_PRODUCTION";
  /**
   * Sandbox counterpart of SETTING_URL_PRODUCTION, paired with URL_SANDBOX as its fallback.
   */
  public final static String SETTING_URL_SANDBOX = "PAYA_URL_SANDBOX";

  //security keys provided by Paya
  public final static String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
  /**
   * The sandbox key is separate from the production key, so it has to be chosen together with the
   * sandbox URL.
   */
  public final static String DEVELOPER_KEY_SANDBOX = "YOUR_SANDBOX_DEVELOPER_KEY";

  //timeouts
  public final static long TIMEOUT_CALL_READ = 300L;
  /**
   * The numbers carry no unit; whoever applies them to the HTTP client sets it. A slow response is
   * allowed 300 against 20 for a slow connect.
   */
  public final static long TIMEOUT_CONNECT = 20L;

  /**
   * Values for the transaction action, kept lowercase exactly as written.
   */
  public final static String ACTION_SALE = "sale";
  public final static String ACTION_TIP_ADJUST = "tipadjust";
  public final static String ACTION_VOID = "void";

  public final static String PAYMENT_METHOD_CREDIT_CARD = "cc";

  /**
   * STATUS_UNKNOWN and RESULT_UNKNOWN hold the same text but are separate constants, so either can
   * change without affecting the other.
   */
  public final static String STATUS_UNKNOWN = "UNKNOWN";
  public final static String RESULT_UNKNOWN = "UNKNOWN";
  /**
   * Result codes are single letters and are compared as Strings, not chars.
   */
  public final static String RESULT_CODE_APPROVED = "A";
  public final static String RESULT_CODE_DECLINED = "D";
  public final static String RESULT_CODE_ERROR = "E";

  //transaction status
  public final static String STATUS_SALE = "101";
  /**
   * Status codes are numeric text kept as Strings, so getStatusString matches them with equals;
   * "101" and 101 would not match.
   */
  public final static String STATUS_AUTH_ONLY = "102";
  public final static String STATUS_REFUND = "111";
  public final static String STATUS_AVS_ONLY = "121";
  public final static String STATUS_PENDING_ORIGINATION = "131";
  public final static String STATUS__ORIGINATING = "132";
  public final static String STATUS_ORIGINATED = "133";
  public final static String STATUS_SETTLED = "134";
  public final static String STATUS_SETTLED_DEPRACATED = "191";
  public final static String STATUS_VOIDED = "201";
  public final static String STATUS_DECLINED = "301";
  public final static String STATUS_CHARGE_BACK = "331";

  //transaction status
  public final static String[][] STATUS = {
          {STATUS_SALE, "Sale Approved"},
          {STATUS_AUTH_ONLY, "No Sale - Auth Only"},
          {STATUS_REFUND, "Refunded"},
          {STATUS_AVS_ONLY, "No Sale - AVS Check Only"},
          {STATUS_PENDING_ORIGINATION, "No Sale - Pending Origination"},
          {STATUS__ORIGINATING, "No Sale - Originating"},
          {STATUS_ORIGINATED, "No Sale - Originated"},
          {STATUS_SETTLED, "Settled"},
          {STATUS_SETTLED_DEPRACATED, "Settled - Depracated"},
          {STATUS_VOIDED, "Voided"},
          {STATUS_DECLINED, "Declined"},
          {STATUS_CHARGE_BACK, "Charged Back"},
          {"U", STATUS_UNKNOWN}
  };

  //These statuses define a transaction as complete
  public final static String[] STATUS_DONE = {
          STATUS_SALE
  };

  /**
   * Rows are {code, text}. "B" appears twice, so getEntryMode("B") returns the first row. "U" must
   * remain the last row because it is the fallback: getEntryMode("X") returns "HB UNKNOWN".
   */
  public final static String[][] ENTRY_MODES = {
          {"B", "Bar Code"},
          {"S", "Swiped"},
          {"B", "Bar Code"},
          {"K", "Keyed"},
          {"C", "Chip Card Read (ICC)"},
          {"P", "Proximity (Contactless)"},
          {"F", "Fallback (Invalid Chip Read)"},
          {"U", "HB UNKNOWN"}
  };

  /**
   * This code is the key of two REASON_CODES rows, so getReasonCodeString("1000") always returns
   * the first one, "CC - Approved", and never "ACH - Accepted".
   */
  public final static String REASON_CODE_COMPLETE = "1000";

  //Reason codes
  public final static String[][] REASON_CODES = {
          {"0", "N/A"},
          {REASON_CODE_COMPLETE, "CC - Approved"},
          {REASON_CODE_COMPLETE, "ACH - Accepted"},
          {"1001", "AuthCompleted"},
          {"1002", "Forced"},
          {"1003", "AuthOnly Declined"},
          {"1004", "Validation Failure (System Run Trx)"},
          {"1005", "Processor Response Invalid"},
          {"1200", "Voided"},
          {"1201", "Partial Approval"},
          {"1500", "Generic Decline"},
          {"1510", "Call"},
          {"1518", "Transaction Not Permitted - Terminal"},
          {"1520", "Pickup Card"},
          {"1530", "Retry Trx"},
          {"1531", "Communication Error"},
          {"1540", "Setup Issue, contact Support"},
          {"1541", "Device is not signature capable"},
          {"1588", "Data could not be de-tokenized"},
          {"1599", "Other Reason"},
          {"1601", "Generic Decline"},
          {"1602", "Call"},
          {"1603", "No Reply"},
          {"1604", "Pickup Card - No Fraud"},
          {"1605", "Pickup Card - Fraud"},
          {"1606", "Pickup Card - Lost"},
          {"1607", "Pickup Card - Stolen"},
          {"1608", "Account Error"},
          {"1609", "Already Reversed"},
          {"1610", "Bad PIN"},
          {"1611", "Cashback Exceeded"},
          {"1612", "Cashback Not Available"},
          {"1613", "CID Error"},
          {"1614", "Date Error"},
          {"1615", "Do Not Honor"},
          {"1616", "Insufficient Funds"},
          {"1617", "Exceeded Withdrawal Limit"},
          {"1618", "Invalid Service Code"},
          {"1619", "Exceeded activity limit"},
          {"1620", "Violation"},
          {"1621", "Encryption Error"},
          {"1622", "Card Expired"},
          {"1623", "Renter"},
          {"1624", "Security Violation"},
          {"1625", "Card Not Permitted"},
          {"1626", "Trans Not Permitted"},
          {"1627", "System Error"},
          {"1628", "Bad Merchant ID"},
          {"1629", "Duplicate Batch (Already Closed)"},
          {"1630", "Batch Rejected"},
          {"1631", "Account Closed"},
          {"1650", "Contact Support"},
          {"1651", "Max Sending - Throttle Limit Hit (ACH only)"},
          {"1652", "Max Attempts Exceeded"},
          {"1653", "Contact Support"},
          {"1654", "Voided - Online Reversal Failed"},
          {"1655", "Decline (AVS Auto Reversal)"},
          {"1656", "Decline (CVV Auto Reversal)"},
          {"1657", "Decline (Partial Auth Auto Reversal)"},
          {"1658", "Expired Authorization"},
          {"1659", "Declined - Partial Approval not Supported"},
          {"1660", "Bank Account Error, please delete and re-add Account Vault"},
          {"1661", "Declined AuthIncrement"},
          {"1662", "Auto Reversal - Processor can't settle"},
          {"1663", "Manager Needed (Needs override transaction)"},
          {"1664", "Account Vault Not Found: Sharing Group Unavailable"},
          {"1665", "Contact Not Found: Sharing Group Unavailable"},
          {"1701", "Chip Reject"},
          {"1800", "Incorrect CVV"},
          {"1801", "Duplicate Transaction"},
          {"1802", "MID/TID Not Registered"},
          {"1803", "Stop Recurring"},
          {"1804", "No Transactions in Batch"},
          {"1805", "Batch Does Not Exist"},
          {"U", "HB UNKNOWN"}
  };

  //date format used by Paya
  public final static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  //lookups fall back to the last (unknown) entry when nothing matches
  public static String getEntryMode(final String entryModeToFind) {
    // equals is called on the table's code, not the argument, so a null argument matches no row
    // and falls through to the last row instead of throwing.
    for (final String[] entryMode : PayaConstants.ENTRY_MODES) {
      if (entryMode[0].equals(entryModeToFind)) {
        return entryMode[1];
      }
    }
    // For example, getEntryMode("K") returns "Keyed", while getEntryMode("Z") reaches this line
    // and returns "HB UNKNOWN".
    return PayaConstants.ENTRY_MODES[PayaConstants.ENTRY_MODES.length - 1][1];
  }

  /**
   * Same scan over STATUS. getStatusString("201") returns "Voided"; an unlisted code such as
   * "999", or null, returns the last row's text, the value of STATUS_UNKNOWN.
   */
  public static String getStatusString(final String statusToFind) {
    for (final String[] status : PayaConstants.STATUS) {
      if (status[0].equals(statusToFind)) {
        return status[1];
      }
    }
    return PayaConstants.STATUS[PayaConstants.STATUS.length - 1][1];
  }

  /**
   * Same scan over REASON_CODES. getReasonCodeString("1616") returns "Insufficient Funds", and
   * "1500" and "1601" both return "Generic Decline" from separate rows.
   */
  public static String getReasonCodeString(final String reasonToFind) {
    for (final String[] reason : PayaConstants.REASON_CODES) {

      if (reason[0].equals(reasonToFind)) {

        return reason[1];

      } //end if

    } //end for

    // Reached for null or any unlisted code, for example "9999", which returns "HB UNKNOWN".
    return PayaConstants.REASON_CODES[PayaConstants.REASON_CODES.length - 1][1];
  }

  /**
   * CNP_PAYMENT_METHOD and CNP_META_SAGE_RESULTS are names. The four keys after them are field
   * names, and CNP_META_SAGE_RESULTS_CARD_NUMBER contains a space and capitals, so it must match
   * exactly as written.
   */
  public final static String CNP_PAYMENT_METHOD = "sagepaymentsusaapi";
  public final static String CNP_META_SAGE_RESULTS = "_sageresult";
  public final static String CNP_META_SAGE_RESULTS_TRANSACTION_KEY = "reference";
  public final static String CNP_META_SAGE_RESULTS_AUTH_CODE = "code";
  public final static String CNP_META_SAGE_RESULTS_AVS_RESULT = "avsResult";
  public final static String CNP_META_SAGE_RESULTS_CARD_NUMBER = "Card Number";

  //custom error codes used by the app
  public final static int ERROR_CARDHOLDER_CANCELED_TRANSACTION_CODE = 846243;
  /**
   * The three app error codes are consecutive, 846243 to 846245; the first two pair with the
   * message strings below.
   */
  public final static int ERROR_DEVICE_BUSY_CODE = 846244;
  public final static int ERROR_TORO_CANCELED = 846245;

  //custom errors thrown by the app
  public final static String ERROR_CARDHOLDER_CANCELED_TRANSACTION = "Paya Error<br>Cardholder Canceled Transaction";
  /**
   * Both messages contain an HTML line break, which splits them into a heading and a detail line
   * wherever the text is rendered as HTML.
   */
  public final static String ERROR_DEVICE_BUSY = "Paya Error<br>Device busy";


} //end class
