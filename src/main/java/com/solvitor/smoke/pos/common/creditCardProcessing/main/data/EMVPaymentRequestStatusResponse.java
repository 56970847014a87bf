/*
 * Holds the latest known state of one card payment request and persists it as a row of the
 * emvpaymentrequeststatusresponse table. update copies a gateway CCPPaymentStatus and its
 * transaction into the fields, and saves only when status, result code, result, error or error
 * code changed. setException records a failure the same way and always tries to save. Approval,
 * display text and the final PaymentCredit are decided by Processor from creditCardAccountId
 * together with this object. Rows come back through createFromResultSet and the full constructor,
 * and the column list in getQueryBuilder must stay in step with the binding order in
 * getPreparedStatement.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

public class EMVPaymentRequestStatusResponse extends HBObjectDB {
	/**
	 * Taken from the class object's identity hash, so it identifies this type within one run but
	 * is not a fixed number.
	 */
	public static final int MDI_BASIC = EMVPaymentRequestStatusResponse.class.hashCode();
	
	/**
	 * Once setComplete sets this, createPayment returns it as is and skips the approval check.
	 */
	private PaymentCredit		manuallyInputtedPayment = null;
	
	/**
	 * Defaults to the moment of creation; the full constructor replaces it with the stored value.
	 */
	private DateTime			dateTime = new DateTime();
	private String				requestKey = null;
	private String				status = null;
	private String				tranKey = null;
	private String				batchKey = null;
	/**
	 * Stays -1 until a parsable reference number arrives; a failed parse keeps the previous value.
	 */
	private long				refNum = -1;
	private String				lastFour = null;
	private double				authAmount = 0;
	private String				authCode = null;
	private String				entryMode = null;
	private boolean				isSignatureRequired = false;
	private String				resultCode = null;
	private String				result = null;
	private String				error = null;
	private String				errorCode = null;
	private String				exception = null;
	/**
	 * Set only for ExceptionSmokeBasic in setException and not among the saved columns, so objects
	 * read back from the database have it null.
	 */
	private Integer				exceptionErrorCode = null;
	/**
	 * The toString text of the last gateway status passed to update, saved as a column.
	 */
	private String				responseObject = null;
	private Integer				creditCardAccountId = null;

	/**
	 * Used by createFromResultSet. batchKey comes before tranKey here, the reverse of the column
	 * order, so positional arguments must follow this list.
	 */
	public EMVPaymentRequestStatusResponse(Integer id, DateTime dateTime, String requestKey, String status,
			String batchKey, String tranKey, long refNum, String lastFour, double authAmount, String authCode,
			String entryMode, boolean isSignatureRequired, String resultCode, String result, String error,
			String errorCode, String exception, String responseObject, Integer creditCardAccountId) {
		super(id);
		
		this.dateTime = dateTime;
		this.requestKey = requestKey;
		this.status = status;
		this.batchKey = batchKey;
		this.tranKey = tranKey;
		this.refNum = refNum;
		this.lastFour = lastFour;
		this.authAmount = authAmount;
		this.authCode = authCode;
		this.entryMode = entryMode;
		this.isSignatureRequired = isSignatureRequired;
		this.resultCode = resultCode;
		this.result = result;
		this.error = error;
		this.errorCode = errorCode;
		this.exception = exception;
		this.responseObject = responseObject;
		this.creditCardAccountId = creditCardAccountId;
	}
	
	/**
	 * Starts an unsaved response with a null id; the other fields keep their defaults until update
	 * or setException fills them.
	 */
	public EMVPaymentRequestStatusResponse(Integer creditCardAccountId) {
		super(null);
		
		this.creditCardAccountId = creditCardAccountId;
		
	}
	
	public String getTranKey() {
		return tranKey;
	}

	public void update(CCPPaymentStatus ccpPaymentStatus) {
		
		boolean save = false;
		
		if (ccpPaymentStatus != null) {
			// A first status, even when the old one is null, counts as a change and triggers a
			// save.
			if (status == null || !status.equals(ccpPaymentStatus.getStatus())) {
				save = true;
				status = ccpPaymentStatus.getStatus();
			}
						
			// The request key is replaced on every call but never counts as a change on its own.
			requestKey = ccpPaymentStatus.getKey();
					
			CCPTransaction tr = ccpPaymentStatus.getTransaction();
			if (tr != null) {
				if (tr.getBatchKey() != null)
					batchKey = tr.getBatchKey();
				
				String refNumString = tr.getRefNum();
				if (refNumString != null) {
					try {
						// For example, "12345" gives refNum 12345, while "abc" is only logged.
						refNum = Long.parseLong(refNumString);
					} catch (NumberFormatException e) {
						LOGGER.error("COULD NOT PARSE REFERENCE NUMBER FOR CREDIT TRANSACTION. VALUE=" + refNumString);
					}
				}
				
				String authAmountObject = tr.getAuthAmount();
				try {
					if (authAmountObject != null)
						authAmount = Double.parseDouble(authAmountObject);						
				} catch (NumberFormatException e) {
					// The log line reports the reference number rather than the bad amount text;
					// on failure authAmount keeps its earlier value.
					LOGGER.error("COULD NOT PARSE AUTH AMOUNT FOR CREDIT TRANSACTION. REF NUM = " + refNumString);
				}
				
				String authCodeObject = tr.getAuthCode();
				if (authCodeObject != null)
					authCode = authCodeObject;
				
				// tranKey, lastFour and entryMode are overwritten even with null and never trigger
				// a save.
				tranKey = tr.getKey();
				
				// assume a signature is required unless the transaction says otherwise
				isSignatureRequired = true;

				Boolean signatureRequiredObject = tr.getSignatureRequired();
				if (signatureRequiredObject != null)
					isSignatureRequired = signatureRequiredObject;
			
				String resultCodeObject = tr.getResultCode();
				// The same pattern repeats below: only a non-null value that differs from the
				// stored one is copied and marks the record for saving.
				if (resultCodeObject != null) {
					if (!resultCodeObject.equals(resultCode)) {
						save = true;
						resultCode = resultCodeObject;
					}					
				}
				
				String resultObject = tr.getResult();
				if (resultObject != null) {
					if (!resultObject.equals(result)) {
						save = true;
						result = resultObject;
					}
				}
				
				String errorObject = tr.getError();
				if (errorObject != null) {
					if (!errorObject.equals(error)) {
						save = true;
						error = errorObject;
					}
				}
				
				String errorCodeObject = tr.getErrorCode();
				if (errorCodeObject != null) {
					if (!errorCodeObject.equals(errorCode)) {
						save = true;
						errorCode = errorCodeObject;
						// "00000" or "" still counts as a change, but it is stored as null, so
						// later callers see no error code.
						if (errorCode.equals("00000") || errorCode.equals(""))
							errorCode = null;
					}
				}

				lastFour = tr.getLastFour();
				entryMode = tr.getEntryMode();

			}
			
			responseObject = ccpPaymentStatus.toString();
			
			// At most one save per call, however many fields changed.
			if (save)
				saveToDatabase();
		}
		// Logs even when the status argument is null and nothing changed.
		LOGGER.info(this);
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		
		// 1 = update, 0 = insert
		if (updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0)	
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
			
		// Parameters 1 to 18 must follow the exact column order in getQueryBuilder, or values land
		// in the wrong columns.
		int i = 1;
		
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		Utils.psSetParam(ps, i++, requestKey);
		Utils.psSetParam(ps, i++, status);
		Utils.psSetParam(ps, i++, refNum);
		Utils.psSetParam(ps, i++, tranKey);
		Utils.psSetParam(ps, i++, batchKey);
		Utils.psSetParam(ps, i++, lastFour);
		Utils.psSetParam(ps, i++, authAmount);
		Utils.psSetParam(ps, i++, authCode);
		Utils.psSetParam(ps, i++, entryMode);
		Utils.psSetParam(ps, i++, isSignatureRequired);
		Utils.psSetParam(ps, i++, resultCode);
		Utils.psSetParam(ps, i++, result);
		Utils.psSetParam(ps, i++, error);
		Utils.psSetParam(ps, i++, errorCode);
		Utils.psSetParam(ps, i++, exception);
		Utils.psSetParam(ps, i++, responseObject);
		Utils.psSetParam(ps, i++, creditCardAccountId);

		// For an update, id is bound as parameter 19 for the where column "id".
		if (updateOrInsert == 1)
			Utils.psSetParam(ps, i++, getId());
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("emvpaymentrequeststatusresponse");
		qb.addColumn("dateTime");
		qb.addColumn("requestKey");
		qb.addColumn("status");
		qb.addColumn("refNum");
		qb.addColumn("tranKey");
		qb.addColumn("batchKey");
		qb.addColumn("lastFour");
		qb.addColumn("authAmount");
		qb.addColumn("authCode");
		qb.addColumn("entryMode");
		qb.addColumn("isSignatureRequired");
		qb.addColumn("resultCode");
		qb.addColumn("result");
		qb.addColumn("error");
		qb.addColumn("errorCode");
		qb.addColumn("exception");
		qb.addColumn("responseObject");
		qb.addColumn("creditCardAccountId");
		// The where column is only used by the update statement built from this.
		qb.setWhereColumn("id");
		
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return EMVPaymentRequestStatusResponse.MDI_BASIC;
	}

	public double getAuthAmount() {
		return authAmount;
	}

	public long getRefNum() {
		return refNum;
	}

	public String getLastFour() {
		return lastFour;
	}

	public String getEntryMode() {
		return entryMode;
	}

	public boolean isSignatureRequired() {
		return isSignatureRequired;
	}

	public String getRequestKey() {
		return requestKey;
	}
	
	public String getResult() {
		return result;
	}

	/**
	 * Only sets fields and does not save; status here can differ from what the gateway last
	 * reported.
	 */
	public void setComplete(String statusParam, PaymentCredit manuallyInputtedPaymentParam) {
		status = statusParam;
		manuallyInputtedPayment = manuallyInputtedPaymentParam;
	}

	private void saveToDatabase() {
		if (SMoKEMetaData.usaepaySaveGatewayResponses()) {
			// Clearing id before each write means the call starts without a row id. Nothing is
			// written unless the metadata setting for saving gateway responses is on.
			id = null;
			updateOrInsert(SmokeUtils.getDB());
		}
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	/**
	 * Approval depends on the stored account and on the amount passed in, both judged by
	 * Processor.
	 */
	public boolean isApproved(double amount) throws ExceptionProcessing {		
		return Processor.isApprovedStatus(creditCardAccountId, amount, this);
	}
	
	public boolean waitForDifferentResult() {
		return Processor.waitForDifferentResult(creditCardAccountId, this);
	}
	
	public boolean showCloseButton() {
		return Processor.showCloseButton(creditCardAccountId, this);
	}
	
	/**
	 * Picks a headline in this order: default text, then error, then the mapped status string. An
	 * approval replaces all of these, and an ExceptionProcessing replaces them with its result.
	 * For example, with error "TIMEOUT" and no approval, the headline is "TIMEOUT".
	 */
	public String getMajor() {
		String s = "Starting new transaction...";

		if (error != null)
			s = error;
		else if (status != null) {
			s = Processor.getStatusString(creditCardAccountId, status);
		}
		
		boolean approved = false;
		
		try {
			// Checks approval against authAmount, not against a requested amount.
			approved = Processor.isApprovedStatus(creditCardAccountId, authAmount, this);
			if (approved)
				s = "Approved for " + Constants.CURRENCY.format(authAmount) + "!";
		} catch (ExceptionProcessing e) {
			s = e.getResult();
		}
		
		return s;
	}
	
	/**
	 * Empty unless approved, in which case it shows the auth code; a processing exception shows
	 * its error text instead.
	 */
	public String getMinor() {
		String s = "";
		
		boolean approved = false;
		
		try {
			approved = Processor.isApprovedStatus(creditCardAccountId, authAmount, this);
			if (approved)
				s = "[AUTH CODE: " + authCode + "]";
		} catch (ExceptionProcessing e) {
			s = e.getError();
		}
		
		return s;
	}
	
	/**
	 * Looks up the account by the int parameter, while isApproved uses the field
	 * creditCardAccountId. The payment is built for authAmount rather than the amount argument,
	 * and the method returns null when the request is not approved.
	 */
	public PaymentCredit createPayment(HBUser user, int creditCardAccountId, double amount) throws ExceptionProcessing {
		if (manuallyInputtedPayment != null)
			return manuallyInputtedPayment;
		else if (isApproved(amount)) {
			CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
			
			// Retail accounts get a PaymentCreditRetail; every other account type gets a
			// PaymentCreditCNP.
			if (cca.isRetailAccount()) {
				return new PaymentCreditRetail(null, null, user.getId(), authAmount, 0.00, null, lastFour, tranKey, batchKey, refNum,
						authCode, entryMode, isSignatureRequired, creditCardAccountId);	
			}
			else {
				return new PaymentCreditCNP(null, null, user.getId(), authAmount, 0.00, null, lastFour, tranKey, batchKey, refNum,
						authCode, entryMode, isSignatureRequired, creditCardAccountId);	
			}
		}
		else {
			return null;
		}
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setException(Exception exceptionObject)	{
		// The generic error code is mapped to the account's own code through Processor.
		resultCode = Processor.getResultCode(creditCardAccountId, CreditCardProcessingConstants.RESULT_CODE_ERROR);

    	String resultMessage = exceptionObject.getMessage();
		// For ExceptionSmokeBasic, the HTML-free message and its error code are used instead of
		// getMessage.
		if (exceptionObject instanceof ExceptionSmokeBasic) {
			ExceptionSmokeBasic ex = (ExceptionSmokeBasic) exceptionObject;
			resultMessage = ex.getMessageWithOutHTML();
			exceptionErrorCode = ex.getErrorCode();
		}		
		// The message is cut to 998 characters before upper-casing, presumably to fit the column.
		// A null message is replaced by the exception's own description.
		if (resultMessage == null)
			resultMessage = exceptionObject.toString();
		resultMessage = Utils.stringShorten(resultMessage, 998);
    	result = resultMessage.toUpperCase();
    	
    	exception = exceptionObject.getClass().getSimpleName();
    	
    	if (exception.equals("UnknownHostException") && result.equals("WWW.USAEPAY.COM"))
    		result = "Unable to connect to: " + result; 
    	
    	// error mirrors result, so getMajor shows this message as the headline.
    	error = result;
    	
    	LOGGER.info(this);
    	
    	// Unlike update, this saves without checking for changes, subject to the same metadata
    	// setting.
    	saveToDatabase();
	}
	
	public String getException() {
		return exception;
	}
	
	public Integer getExceptionErrorCode() {
		return exceptionErrorCode;
	}
	
	public String getError() {
		return error;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Leaves result and resultCode as they were; only the exception name and error text are
	 * cleared.
	 */
	public void clearException() {
		exception = null;
		error = null;
	}
	
	public static EMVPaymentRequestStatusResponse createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		String requestKey = Utils.resultSetGetString(rs, "requestKey");
		String status = Utils.resultSetGetString(rs, "status");
		String tranKey = Utils.resultSetGetString(rs, "tranKey");
		String batchKey = Utils.resultSetGetString(rs, "batchKey");
		long refNum = Utils.resultSetGetLong(rs, "refNum");
		String lastFour = Utils.resultSetGetString(rs, "lastFour");
		double authAmount = Utils.resultSetGetDouble(rs, "authAmount");
		String authCode = Utils.resultSetGetString(rs, "authCode");
		String entryMode = Utils.resultSetGetString(rs, "entryMode");
		// A null column reads back as false, whereas update assumes true when the gateway gives no
		// value.
		boolean isSignatureRequired = Utils.resultSetGetBooleanFalseIfNull(rs, "isSignatureRequired");
		String resultCode = Utils.resultSetGetString(rs, "resultCode");
		String result = Utils.resultSetGetString(rs, "result");
		String error = Utils.resultSetGetString(rs, "error");
		String errorCode = Utils.resultSetGetString(rs, "errorCode");
		String exception = Utils.resultSetGetString(rs, "exception");
		String responseObject = Utils.resultSetGetString(rs, "responseObject");
		Integer creditCardAccountId = Utils.resultSetGetInteger(rs, "creditCardAccountId");
		
		return new EMVPaymentRequestStatusResponse(id, dateTime, requestKey, status, batchKey,
																				tranKey, refNum, lastFour, authAmount, authCode,
																				entryMode, isSignatureRequired, resultCode, result,
																				error, errorCode, exception, responseObject, creditCardAccountId);
	}

	/**
	 * Used by the log calls in update and setException. refNum, lastFour, amount and keys other
	 * than requestKey are left out.
	 */
	@Override
	public String toString() {
		return "EMVPaymentRequestStatusResponse [dateTime=" + dateTime
				+ ", requestKey=" + requestKey + ", status=" + status
				+ ", authCode="	+ authCode 
				+ ", resultCode=" + resultCode
				+ ", result=" + result
				+ ", error=" + error
				+ ", errorCode=" + errorCode
				+ ", exception=" + exception
				+ "]";
	}

}
