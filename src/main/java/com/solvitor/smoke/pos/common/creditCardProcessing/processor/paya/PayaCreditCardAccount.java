/*
 * Wraps a generic credit card account as a gateway account whose five generic input slots hold the
 * user id, API key, location id, product transaction id and hash key. It builds signed links to
 * the gateway's hosted card-storage form and payment form. Each link carries a timestamp in
 * seconds, an HMAC-SHA256 of user id plus timestamp keyed by the hash key, and the JSON request as
 * lowercase hex. The base URL and developer id both depend on the live flag, and the base URL can
 * be overridden in properties. Static label methods supply the captions for the five input fields.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorInterface;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorPaya;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;

import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

public class PayaCreditCardAccount extends CreditCardAccount {
	
	/**
	 * Copies the generic account through the superclass, so all values read below come from the
	 * inherited input slots.
	 */
	public PayaCreditCardAccount(CreditCardAccount cca) {
		super(cca);
	}
	
	/**
	 * Identity hash of the class object, so it is fixed within one run but not guaranteed to be
	 * the same across runs.
	 */
	public static final int MDI_BASIC = PayaCreditCardAccount.class.hashCode();
	
	/**
	 * Input slots map as follows: input1 is the user id, input2 the API key, input3 the location
	 * id, input4 the product transaction id and input5 the hash key.
	 */
	public String getUserId() {
		return getInput1();
	}
	
	public String getUserApiKey() {
		return getInput2();
	}
	
	public String getLocationId() {
		return getInput3();
	}

	public String getProductTransactionId() {
		return getInput4();
	}
	
	public String getUserHashKey() {
		return getInput5();
	}
	
	public void print() {
		LOGGER.info("EXEPECTED GATEWAY = " + CreditCardProcessingConstants.GATEWAYS[1] + " [id = 1]");
		String s1 = "";
		// A null gateway id is reported in words instead of being used as an index into GATEWAYS.
		if (getGatewayId() != null) {
			s1 = "ACTUAL GATEWAY = " + CreditCardProcessingConstants.GATEWAYS[getGatewayId()] + " [id = " + getGatewayId() + "]";
		} else {
			s1 = "ACTUAL GATEWAY = GATEWAY ID IS NULL!";
		}
		LOGGER.info(s1);
		if (isLive()) {
			LOGGER.info("EXPECTED CONNECTION URL (PRODUCTION) = https://api.payaconnect.com/v2/");
		} else {
			LOGGER.info("   EXPECTED CONNECTION URL (SANDBOX) = https://api.sandbox.payaconnect.com/v2/");
		}
		LOGGER.info("               ACTUAL CONNECTION URL = " + getConnectionUrl());
		LOGGER.info("NAME = " + getName());
		LOGGER.info("LIVE = " + isLive());
		LOGGER.info("DEVELOPER ID = " + getDeveloperId());
		LOGGER.info("USER ID = " + getUserId());
		// Only the API key and the hash key are masked; the ids are logged as they are.
		LOGGER.info("USER API KEY = " + Utils.mask(getUserApiKey()));
		LOGGER.info("USER HASH KEY = " + Utils.mask(getUserHashKey()));
		LOGGER.info("LOCATION ID = " + getLocationId());
		LOGGER.info("PRODUCT TRANSACTION ID = " + getProductTransactionId());
	}

	/**
	 * Not Implemented
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * The developer id sent in every link is chosen only by the live flag.
	 */
	public String getDeveloperId() {
		if (isLive()) {
			return "YOUR_PAYA_LIVE_DEVELOPER_ID";
		} else {
			return "YOUR_PAYA_SANDBOX_DEVELOPER_ID";
		}
	}
	
	/**
	 * Reads the live or sandbox setting and falls back to the PayaConstants default when it is
	 * missing; endpoint names are appended with no separator, so this value must supply any
	 * trailing slash.
	 */
	public String getConnectionUrl() {
		if (isLive()) {
			return SMoKEProperties.getStringValueSpecifyValueIfMissing(PayaConstants.SETTING_URL_PRODUCTION, PayaConstants.URL_PRODUCTION);
		} else {
			return SMoKEProperties.getStringValueSpecifyValueIfMissing(PayaConstants.SETTING_URL_SANDBOX, PayaConstants.URL_SANDBOX);
		}
	}
	public static String getTitle() {
		return "Paya REST API";
	}
	
	/**
	 * The labels contain br tags, so they only break lines where the caller renders them as HTML.
	 */
	public static String getInput1Label() {
		return "Paya<br>User Id";
	}
	
	public static String getInput2Label() {
		return "Paya<br>User API Key";
	}
	
	public static String getInput3Label() {
		return "Paya<br>Location Id";
	}

	public static String getInput4Label() {
		return "Paya Product<br>Transaction Id";
	}
	
	public static String getInput5Label() {
		return "Paya<br>User Hash Key";
	}
	
	public String getAccountVaultURL(CreditCardAccountCustomer ccac) throws ExceptionSmokeBasic {
		String link = null;
		try {
			String endpoint = "accountform";
			
			// Seconds since the epoch, e.g. 1234567890 ms gives "1234567"; the same string is
			// signed and sent as the timestamp parameter.
			long epoch = System.currentTimeMillis() / 1000;
			String timestamp = Long.toString(epoch);
			LOGGER.info("Timestamp: " + timestamp);
			// Signed text is the user id followed directly by the timestamp, e.g. "u1" and
			// "1234567" give "u11234567".
			String data = getUserId() + timestamp;
			String hashKey = encode(getUserHashKey(), data);
			// Appending the current millis makes each vault API id differ between calls for the
			// same customer.
			String accountVaultAPIID = ccac.getAccountVaultAPIID() + "-" + System.currentTimeMillis();
			String cRequest = "{"
					+ "    \"accountvault\": {"
					+ "        \"payment_method\": \"cc\", "
					+ "        \"location_id\": \"@locationID\","
					+ "        \"account_vault_api_id\": \"@accountVaultAPIID\","
					+ "        \"contact_id\": \"@contactID\","
					+ "        \"title\": \"@Title\","
					+ "        \"account_holder_name\": \"@accountHolderName\","
					+ "        \"show_account_holder_name\": 1,"
					+ "        \"show_street\": 1,"
					+ "        \"show_zip\": 1,"
					+ "        \"stylesheet_url\": \"\","
					+ "        \"display_close_button\": 1,"
					+ "        \"parent_close\": 1,"
					+ "        \"parent_close_delay\": 120,"
					+ "        \"parent_origin\": null,"
					+ "        \"redirect_url_on_approval\": \"https://www.google.com\","
					+ "        \"redirect_url_delay\": 120"
					+ "    }"
					+ "}";
			String accountName = ccac.getName();
			// Truncating to 24 characters before adding "-Payment" keeps the title at most 32
			// characters.
			if (accountName.length() > 24) {
				accountName = Utils.stringGetFirstCharacters(accountName, 24);
			}
			String storedPaymentName = accountName + "-" + "Payment";
			// The holder name uses the full, untruncated name. A null value from any getter or
			// from jsonEscape makes String.replace throw, and that exception is rethrown below as
			// ExceptionSmokeBasic.
			String request = cRequest.replace("@locationID", getLocationId()).replace("@contactID", ccac.getCreditCardCustomerKey()).replace("@accountVaultAPIID", accountVaultAPIID).replace("@accountHolderName", jsonEscape(ccac.getName())).replace("@Title", jsonEscape(storedPaymentName));
			LOGGER.info("Request:");
			LOGGER.info(request);
			// Each UTF-8 byte becomes two hex characters, e.g. "{" becomes "7b".
			String hexReq = toHexString(request.getBytes("UTF-8"));

			link = getConnectionUrl() + endpoint + "?developer-id=" + getDeveloperId() + "&hash-key=" + hashKey + "&user-id=" + getUserId() + "&timestamp=" + timestamp + "&data=" + hexReq;
		} catch(Exception ex) {
			// Only the message is kept, so the original exception type and stack trace are lost to
			// the caller.
			throw new ExceptionSmokeBasic(ex.getMessage());
		}
		return link;
	}
	
	/**
	 * Returns a pair whose key is the transaction API id and whose value is the signed payform
	 * link. Failures are shown in a dialog instead of being thrown, leaving the value "" or the
	 * whole pair null if the error comes before the pair is built.
	 */
	public KeyValuePair getPaymentFormURL(double transactionAmount, CreditCardAccountCustomer ccac) {
		KeyValuePair kvp = null;
		try {
			long epoch = System.currentTimeMillis() / 1000;
			String timestamp = Long.toString(epoch);
			LOGGER.info("Timestamp: " + timestamp);
			// Timestamp-based ids are the default; they are replaced by a generated id only when
			// the processor registered for this account's id is a CreditCardProcessorPaya.
			String transactionAPIID = "StorePOS-" + timestamp;
			String orderNumber = "StorePOS-" + timestamp;
			CreditCardProcessorInterface ccpi = Processor.getProcessor(id);
			if (ccpi != null && ccpi instanceof CreditCardProcessorPaya) {
				transactionAPIID = Utils.getNewTransactionApiId();
				orderNumber = transactionAPIID;
			}
			// The pair is created before the link, so the caller still gets the id if a later step
			// fails.
			kvp = new KeyValuePair(transactionAPIID, "");
			String endpoint = "payform";
			String data = getUserId() + timestamp;
			String hashKey = encode(getUserHashKey(), data);

			String cRequest = "{"
					+ "    \"transaction\":{"
					+ "        \"payment_method\": \"cc\","
					+ "        \"entry_method\": \"manual\","
					+ "        \"action\": \"sale\","
					+ "        \"transaction_amount\": \"@transactionAmount\","
					+ "        \"location_id\": \"@locationID\","
					+ "        \"transaction_api_id\": \"@transactionAPIID\","
					+ "        \"product_transaction_id\": \"@productTransactionID\","
					+ "        \"order_num\": \"@orderNumber\",";
			if (ccac != null) {
				cRequest += "        \"contact_id\": \"" + ccac.getCreditCardCustomerKey() + "\",";
				cRequest += "        \"account_holder_name\": \"" + jsonEscape(ccac.getName()) + "\",";
				// 0 = retail customer, 1 = wholesale customer
				if (ccac.getCustomerType().equals(0)) {
					HBAccount a = ccac.getCustomerAccount();
					Address address = a.getAddress();
					if (address != null) {
						cRequest += "        \"billing_street\": \"" + jsonEscape(address.getStreet1()) + "\",";
						cRequest += "        \"billing_zip\": \"" + jsonEscape(address.getZip()) + "\",";
					}
				} else if (ccac.getCustomerType().equals(1)) {
					WholesaleAccount wholesaleAccount = ccac.getWholesaleAccount();
					if (wholesaleAccount != null) {
						if (wholesaleAccount.getAddressBilling() != null) {
							cRequest += "        \"billing_street\": \"" + jsonEscape(wholesaleAccount.getAddressBilling().getStreet1()) + "\",";
							cRequest += "        \"billing_zip\": \"" + jsonEscape(wholesaleAccount.getAddressBilling().getZip()) + "\",";
						}
					}
				}
			}
			cRequest += "        \"stylesheet_url\": \"\","
					+ "        \"parent_close\": true,"
					+ "        \"parent_close_delay\": 120,"
					+ "        \"display_close_button\": 0,"
					+ "        \"require_zip\": 1,"
					+ "        \"require_street\": 1,"
					+ "        \"show_street\": 1,"
					+ "        \"show_zip\": 1"
					+ "    }"
					+ "}";
			// String.valueOf on the double gives e.g. "12.5" for 12.5 and "10.0" for 10, but
			// switches to exponent form at ten million, giving "1.0E7".
			String request = cRequest.replace("@locationID", getLocationId()).replace("@productTransactionID", getProductTransactionId()).replace("@transactionAPIID", transactionAPIID).replace("@orderNumber", orderNumber).replace("@transactionAmount", String.valueOf(transactionAmount));
			LOGGER.info("Request:");
			LOGGER.info(request);
			String hexReq = toHexString(request.getBytes("UTF-8"));
			String link = getConnectionUrl() + endpoint + "?developer-id=" + getDeveloperId() + "&hash-key=" + hashKey + "&user-id=" + getUserId() + "&timestamp=" + timestamp + "&data=" + hexReq;
			kvp.setValue(link);
		} catch(Exception ex) {
			// The exception is not rethrown, so callers must check the returned pair to detect
			// failure.
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), ex.getMessage());
		}
		return kvp;
	}
	
	/**
	 * The key and the data are both taken as UTF-8; the 32-byte digest becomes a 64-character
	 * lowercase hex string.
	 */
	public static String encode(String key, String data) throws Exception {
	    Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
	    SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
	    sha256_HMAC.init(secret_key);
	    return toHexString(sha256_HMAC.doFinal(data.getBytes("UTF-8")));
	}

	/**
	 * Bytes are formatted as unsigned two-digit lowercase hex, e.g. -1 gives "ff" and 10 gives
	 * "0a"; an empty array gives "".
	 */
	public static String toHexString(byte[] ba) {
		StringBuilder str = new StringBuilder();
		for(int i = 0; i < ba.length; i++)
			str.append(String.format("%02x", ba[i]));
		return str.toString();
	}

	// Escapes backslashes and quotes so the value stays a single JSON string
	private static String jsonEscape(String value) {
		// Null passes through unchanged, so callers that feed the result into String.replace fail
		// on it.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again, e.g. a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
