/*
 * Checked exception for the SMS module that carries an optional numeric error code alongside its
 * message. A code given as an int is turned into fixed user-facing text through a static table
 * that is built on first use. A Bandwidth Iris ResponseStatus is split into its numeric code and
 * its description. getMessage puts the stored code on an HTML line ahead of the text and, unless
 * addHTML was turned off, wraps everything in html tags, so an HTML-capable display shows the line
 * breaks.
 */
package com.solvitor.modules.smsModule.exceptions;

import com.bandwidth.iris.sdk.model.ResponseStatus;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ToroExceptionSMSBasic extends Exception {

	/**
	 * Protected so that subclasses, such as the address-recommendation exception, can log through
	 * it.
	 */
	protected static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 8014176627424623965L;
	/**
	 * Stays null until the first int-code constructor triggers loadErrorCodeMessages; it is then
	 * built once and reused by every later lookup.
	 */
	private static HashMap<Integer, String> errorCodeMessages = null;

	/**
	 * Codes that can be checked against a ResponseStatus with isThisError.
	 */
	public static final int BW_ERROR_CODE_SITE_EXISTS_WITH_ID = 12015;
	public static final int BW_ERROR_CODE_SITE_UNVERIFIABLE_ADDRESS = 12112;
	public static final int BW_ERROR_CODE_SITE_UNVERIFIABLE_ADDRESS_BAD_ADDRESS_TRY_NEW_FORMAT = 12113;
	public static final int BW_ERROR_CODE_TERMINATION_HOSTS_NOT_ALLOWED = 13587;

	/**
	 * Module-defined codes; each one has an entry in errorCodeMessages, which getMessageForCode
	 * turns into text.
	 */
	public static final int TORO_ERROR_CODE_MESSAGE_IS_TOO_LONG = 1;
	public static final int TORO_ERROR_BRAND_FAILED_TO_PARSE = 2;
	public static final int TORO_ERROR_BRAND_FAILED_TO_CREATE = 3;
	public static final int TORO_ERROR_BRAND_ALREADY_REGISTERED = 4;
	public static final int TORO_ERROR_BRAND_IS_NOT_REGISTERED = 5;
	public static final int TORO_ERROR_BRAND_IS_NOT_VERIFIED = 6;
	public static final int TORO_ERROR_BRAND_FAILED_TO_RETRIEVE = 7;
	public static final int TORO_ERROR_CAMPAIGN_FAILED_TO_CREATE = 8;
	public static final int TORO_ERROR_NO_PHONE_NUMBER = 9;
	public static final int TORO_ERROR_CAMPAIGN_NOT_CREATED = 10;
	public static final int TORO_ERROR_CAMPAIGN_FAILED_TO_RETRIEVE = 11;
	public static final int TORO_ERROR_CAMPAIGN_MUST_BE_VERIFIED_TO_LINK_NUMBER = 12;
	public static final int TORO_ERROR_CAMPAIGN_ALREADY_REGISTERED = 13;
	public static final int TORO_ERROR_NUMBER_PURCHASE_FAILED = 14;
	public static final int TORO_ERROR_LOCATION_CREATE_FAILED_TO_ENABLE_SMS = 15;
	public static final int TORO_ERROR_LOCATION_CREATE_FAILED_TO_ENABLE_MMS = 16;
	public static final int TORO_ERROR_LOCATION_CREATE_NO_SITE_ID_PASSED_IN = 17;
	public static final int TORO_ERROR_LOCATION_CREATE_NO_SITE_RETRIEVED = 18;
	public static final int TORO_ERROR_PHONE_NUMBER_FAILED_TO_LINK_TO_CAMPAIGN = 19;
	public static final int TORO_ERROR_PHONE_NUMBER_LINKING_TO_CAMPAIGN_PARSING_ISSUE = 20;
	public static final int TORO_ERROR_CAMPAIGN_FAILED_TO_PARSE = 21;
	public static final int TORO_ERROR_ENDPOINT_DOES_NOT_EXIST = 22;
	public static final int TORO_ERROR_TCR_API_NOT_RESPONDING = 23;

	/**
	 * Defaults to true; of the constructors shown, only the two that take a boolean change it.
	 */
	protected boolean addHTML = true;
	/**
	 * Null when no code was given or when a ResponseStatus code was not numeric;
	 * getErrorCodeString then adds nothing.
	 */
	private Integer errorCode = null;

	public ToroExceptionSMSBasic(String message) {
		super(message);
	}

	/**
	 * The message comes entirely from the table; an unlisted code such as 99 yields "Unknown Error
	 * Code: 99".
	 */
	public ToroExceptionSMSBasic(int errorCode) {
		super(getMessageForCode(errorCode));
		this.errorCode = errorCode;
	}

	/**
	 * Builds the table text, a blank HTML line, then the caller's detail. Java picks this overload
	 * for an int argument and the Integer overload below for an Integer object, and only this one
	 * consults the table.
	 */
	public ToroExceptionSMSBasic(int errorCode, String message) {
		super(getMessageForCode(errorCode) + "<br><br>" + message);
		this.errorCode = errorCode;

	}

	/**
	 * loadErrorCodeMessages must run before the lookup, because the static table stays null until
	 * then; this runs inside the super call, before the instance exists.
	 */
	private static String getMessageForCode(int errorCode) {
		loadErrorCodeMessages();
		String message = errorCodeMessages.get(errorCode);
		if (message == null) message = "Unknown Error Code: " + errorCode;
		return message;
	}

	private static void loadErrorCodeMessages() {
		// The table is filled on the first call only; LinkedHashMap keeps the entries in code
		// order.
		if (errorCodeMessages == null) {
			errorCodeMessages = new LinkedHashMap<Integer, String>();
			// @formatter:off
			errorCodeMessages.put(
					TORO_ERROR_CODE_MESSAGE_IS_TOO_LONG,
					"Message must be less than 2048 characters.");
			errorCodeMessages.put(
					TORO_ERROR_BRAND_FAILED_TO_PARSE,
					"Store Registration created successfully. Failed to parse Brand. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_BRAND_FAILED_TO_CREATE,
					"Store Registration failed. Not created.");
			errorCodeMessages.put(
					TORO_ERROR_BRAND_ALREADY_REGISTERED,
					"Store Registration is already complete!");
			errorCodeMessages.put(
					TORO_ERROR_BRAND_IS_NOT_REGISTERED,
					"Store must be registered prior to registering Campaign.");
			errorCodeMessages.put(
					TORO_ERROR_BRAND_IS_NOT_VERIFIED,
					"Store registration must be VERIFIED prior to registering Campaign");
			errorCodeMessages.put(
					TORO_ERROR_BRAND_FAILED_TO_RETRIEVE,
					"Failed to retrieve Store registration. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_CAMPAIGN_FAILED_TO_CREATE,
					"Failed to register your Campaign. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_NO_PHONE_NUMBER,
					"No phone number has been added to your account. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_CAMPAIGN_NOT_CREATED,
					"Campaign has not been created yet. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_CAMPAIGN_FAILED_TO_RETRIEVE,
					"Failed to retrieve Store Campaign. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_CAMPAIGN_MUST_BE_VERIFIED_TO_LINK_NUMBER,
					"Campaign must be VERIFIED to link Phone Number. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_CAMPAIGN_ALREADY_REGISTERED,
					"Store Campaign Registration is already complete!");
			errorCodeMessages.put(
					TORO_ERROR_NUMBER_PURCHASE_FAILED,
					"Failed to purchase phone number. There are no phone numbers available with this area code. Numbers are reloaded daily. This will probably fail again, so try again early in the day. To try again, click 'Get Phone Number'.");
			errorCodeMessages.put(
					TORO_ERROR_LOCATION_CREATE_FAILED_TO_ENABLE_SMS,
					"Failed to enable SMS when creating Location. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_LOCATION_CREATE_FAILED_TO_ENABLE_MMS,
					"Failed to enable MMS when creating Location. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_LOCATION_CREATE_NO_SITE_ID_PASSED_IN,
					"Location Creation Failure. No Site Id Param. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_LOCATION_CREATE_NO_SITE_RETRIEVED,
					"Location Creation Failure. No Site Retrieved for Param. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_PHONE_NUMBER_FAILED_TO_LINK_TO_CAMPAIGN,
					"Phone number failed to link to Campaign. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_PHONE_NUMBER_LINKING_TO_CAMPAIGN_PARSING_ISSUE,
					"Phone number linking to Campaign had parsing issues. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_CAMPAIGN_FAILED_TO_PARSE,
					"Campaign failed to parse. Contact Support!");
			errorCodeMessages.put(
					TORO_ERROR_ENDPOINT_DOES_NOT_EXIST,
					"Cannot access TORO SMS API Endpoint.");
			errorCodeMessages.put(
					TORO_ERROR_TCR_API_NOT_RESPONDING,
					"TCR API is inaccessible.");
			// @formatter:on
		}
	}

	/**
	 * Uses the message exactly as given; the code is stored and shown only through
	 * getErrorCodeString, never looked up.
	 */
	public ToroExceptionSMSBasic(Integer errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ToroExceptionSMSBasic(Integer errorCode, String message, boolean addHTML) {
		super(message);
		this.errorCode = errorCode;
		this.addHTML = addHTML;
	}

	public ToroExceptionSMSBasic(String message, boolean addHTML) {
		super(message);
		this.addHTML = addHTML;
	}

	/**
	 * The ResponseStatus code string is handled two ways. A numeric code is dropped from the text
	 * and stored in errorCode; any other code stays in the text. Example: code "12015" with
	 * description D gives message D and errorCode 12015, so getMessage returns "<html>SMS Error
	 * Code: 12015<br>D</html>". A non-numeric code X gives "X - D" with errorCode null.
	 */
	public ToroExceptionSMSBasic(ResponseStatus responseStatus) {
		super(processErrorCodeToStringIfItCantBeAnInteger(responseStatus.getErrorCode()) + responseStatus.getDescription());
		errorCode = convertErrorCode(responseStatus.getErrorCode());
	}

	// Remove Error Code if it itsn't a real int value:
	private static String processErrorCodeToStringIfItCantBeAnInteger(String errorCodeString) {
		Integer errorCode = convertErrorCode(errorCodeString);

		if (errorCode != null) {
			// Means it actually is an int:
			errorCodeString = "";
		} else {
			// Means its wasn't an int, put it in the string:
			errorCodeString += " - ";
		}

		return errorCodeString;
	}

	/**
	 * Returns null instead of throwing when the text is null or not a parseable int, for example
	 * "12A"; callers read null as non-numeric.
	 */
	private static Integer convertErrorCode(String errorCodeString) {
		Integer errorCode = null;
		try {
			errorCode = Integer.parseInt(errorCodeString);
		} catch (NumberFormatException nfe) {
		}
		return errorCode;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	/**
	 * Empty when no code is stored, so a message without a code gets no prefix line.
	 */
	public String getErrorCodeString() {
		String s = "";
		if (errorCode != null) s = "SMS Error Code: " + errorCode + "<br>";
		return s;
	}

	@Override
	public String getMessage() {
		// super.getMessage is used so the raw text is read without recursing into this override.
		if (addHTML)
			return "<html>"
					+ getErrorCodeString()
					+ super.getMessage()
					+ "</html>";
		else
			return getErrorCodeString() + super.getMessage();
	}

	/**
	 * Never adds the html wrapper, whatever addHTML says; the code prefix and any embedded <br>
	 * tags still remain.
	 */
	public String getMessageWithOutHTML() {
		return getErrorCodeString() + super.getMessage();
	}

	/**
	 * Compares the decimal form by exact string match, so 12015 matches "12015" but not "012015"
	 * or " 12015".
	 */
	public static boolean isThisError(ResponseStatus rs, int errorCode) {
		String errorCodeString = String.valueOf(errorCode);

		return rs.getErrorCode().equals(errorCodeString);
	}

}
