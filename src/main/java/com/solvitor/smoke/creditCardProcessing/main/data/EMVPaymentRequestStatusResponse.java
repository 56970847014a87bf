/*
 * Tracks one EMV payment request as the gateway reports on it. update copies each polled
 * CCPPaymentStatus into the fields, and setException records a failure in the same fields. A
 * change of status, result code, result, error or error code, and every recorded exception, calls
 * saveToDatabase, which nulls the id and calls updateOrInsert when the usaepaySaveGatewayResponses
 * setting is on. getPreparedStatement binds fields in the same order getQueryBuilder lists
 * columns, and createFromResultSet reads them back by name. Approval, status text and close-button
 * decisions go to Processor with creditCardAccountId, and createPayment turns an approved
 * response, or a manual payment from setComplete, into a PaymentCreditDebit.
 */
package com.solvitor.smoke.creditCardProcessing.main.data;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

/**
 * Holds the status of an EMV payment request as reported by the gateway,
 * optionally saves each change of it to the database, and creates the
 * resulting payment once the request is approved.
 */
public class EMVPaymentRequestStatusResponse extends HBObjectDB
{
	/**
	 * Identity hash of the Class object, so the value can differ from one JVM run to the next; it
	 * is what getBasicMetaDataIndex returns.
	 */
	public static final int MDI_BASIC = EMVPaymentRequestStatusResponse.class.hashCode();
	
	/**
	 * IF NON-NULL THIS PAYMENT IS NOT CHARGED TO THE CUSTOMER WITH THE CREDIT CARD READER
	 * 
	 * I.E. THIS IS USED TO STORE A MANUALLY INPUTTED CREDIT CARD PAYMENT
	 */
	private PaymentCreditDebit manuallyInputtedPayment = null;
	//######################################
	//
	//INPUT FIELDS PERTAINING TO DATABASE
	//
	//######################################
	private DateTime dateTime = new DateTime();
	//######################################
	//
	//INPUT FIELDS PERTAINING TO PAYMENT STATUS
	//
	//######################################
	private String requestKey = null;
	/**
	 * Null until the first update or setComplete; update treats any difference from the stored
	 * value, including from null, as a reason to save.
	 */
	private String status = null;
	//######################################
	//
	//INPUT FIELDS PERTAINING TO TRANSACTION HISTORY
	//
	//######################################
	private String tranKey = null;
	//######################################
	//
	//INPUT FIELDS PERTAINING TO Transaction
	//
	//######################################
	private String batchKey = null;
	/**
	 * -1 means no reference number has been parsed yet; update keeps the previous value when the
	 * gateway sends null or a non-numeric string.
	 */
	private long refNum = -1;
	private String lastFour = null;
	/**
	 * Stays 0 until a parseable amount arrives; getMajor formats this value in the approval text
	 * and createPayment uses it as the payment amount.
	 */
	private double authAmount = 0;
	private String authCode = null;
	private String entryMode = null;
	private boolean isSignatureRequired = false;
	/**
	 * update replaces this and the result, error and error-code fields only with a non-null value
	 * that differs from the stored one, so a null from the gateway never clears them.
	 */
	private String resultCode = null;
	private String result = null;
	private String error = null;
	private String errorCode = null;
	/**
	 * Simple class name of the exception passed to setException, for example UnknownHostException.
	 */
	private String exception = null;
	/**
	 * toString of the last CCPPaymentStatus passed to update; it is replaced on every non-null
	 * update, even when nothing else changed and no save follows.
	 */
	private String responseObject = null;
	
	/**
	 * Passed as the first argument to every Processor call here and stored in its own column.
	 */
	private Integer creditCardAccountId = null;
	
	/**
	 * Used by createFromResultSet to rebuild a saved row; manuallyInputtedPayment has no column
	 * and stays null.
	 */
	public EMVPaymentRequestStatusResponse(Integer id, DateTime dateTime, String requestKey, String status, 
			String batchKey, String tranKey, long refNum, 
			String lastFour, double authAmount, 
			String authCode, String entryMode, boolean isSignatureRequired, 
			String resultCode, String result, 
			String error, 
			String errorCode, 
			String exception, 
			String responseObject,
			Integer creditCardAccountId) 
	{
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
	 * Starts a request with no id and every field at its default, such as refNum -1 and status
	 * null, so the first update counts as a status change and saves.
	 */
	public EMVPaymentRequestStatusResponse(Integer creditCardAccountId) 
	{
		super(null);
		this.creditCardAccountId = creditCardAccountId;
	}
	
	public String getTranKey() 
	{
		return tranKey;
	}
	
	/**
	 * Merges one gateway poll into this object and saves only when something tracked changed. The
	 * save flag is set by a new status or by a new non-null result code, result, error or error
	 * code; keys, amounts, last four and entry mode are copied without setting it. Example: two
	 * polls with the same status and the same transaction data save once, on the first. A null
	 * argument does nothing.
	 */
	public void update(CCPPaymentStatus ccpPaymentStatus)
	{
		boolean fromEMVsToTheServerAndBack = false;
		if(ccpPaymentStatus != null)
		{
			//######################################
			//
			//INPUT FIELDS PERTAINING TO PAYMENT STATUS
			//
			//######################################
			if(this.status == null || ! this.status.equals(ccpPaymentStatus.getStatus()) )
			{
				// A null stored status always compares as changed, so the first poll sets the save
				// flag even if the gateway status is itself null.
				fromEMVsToTheServerAndBack = true; 
				this.status = ccpPaymentStatus.getStatus();
			}
			// Overwritten on every poll, even with null, without setting the save flag.
			this.requestKey = ccpPaymentStatus.getKey();
			//######################################
			//
			//INPUT FIELDS PERTAINING TO TRANSACTION HISTORY
			//
			//######################################
			CCPTransaction tr = ccpPaymentStatus.getTransaction();
			// Without a transaction only status, requestKey and responseObject change; every
			// transaction-derived field keeps its earlier value.
			if(tr != null)
			{
				//Batch
				if(tr.getBatchKey() != null)
				{
					this.batchKey = tr.getBatchKey();
				}
				
				String refNum = tr.getRefNum();
				if(refNum != null)
				{
					try
					{
						// On a non-numeric value the error is logged and the previous refNum,
						// initially -1, is kept.
						this.refNum = Long.parseLong(refNum);
					}catch (NumberFormatException ex)
					{
						LOGGER.error("COULD NOT PARSE REFERENCE NUMBER FOR CREDIT TRANSACTION. VALUE=" + refNum);
					}
				}
				
				String authAmount = tr.getAuthAmount();
				try
				{
					if(authAmount != null)
					{
						this.authAmount = Double.parseDouble(authAmount);
					}
				}catch(NumberFormatException ex)
				{
					// refNum here is the local string from the transaction, which shadows the
					// field.
					LOGGER.error("COULD NOT PARSE AUTH AMOUNT FOR CREDIT TRANSACTION. REF NUM = " + refNum);
				}
				
				String authCode = tr.getAuthCode();
				if(authCode != null)
				{
					this.authCode = authCode;
				}
				
				// Replaced on every poll with a transaction, including by null.
				this.tranKey = tr.getKey();
				
				//###############################################
				//
				//TRANSACTION FIELDS
				//
				//###############################################
				this.isSignatureRequired = true;
				// A missing flag from the gateway means a signature is required, and that default
				// is reapplied on every poll that carries a transaction.
				Boolean signatureRequired = tr.getSignatureRequired();
				if(signatureRequired != null)
				{
					this.isSignatureRequired = signatureRequired;
				}
				// RESULT CODES: HANDLE LOGIC TO DETERMINE IF THE RESULT CODE HAS CHANGED
				String resultCode = tr.getResultCode();
				// Only a non-null code that differs from the stored one sets the flag, so a
				// repeated code does not save again.
				if(resultCode != null && ! resultCode.equals(this.resultCode))
				{
					fromEMVsToTheServerAndBack = true;
					this.resultCode = resultCode;
					
				}
				String result = tr.getResult();
				
				if(result != null && ! result.equals(this.result))
				{
					fromEMVsToTheServerAndBack = true;
					this.result = result;
				}
				
				String error = tr.getError();
				if(error != null && ! error.equals(this.error))
				{
					fromEMVsToTheServerAndBack = true;
					this.error = error;
				}
				
				String errorCode = tr.getErrorCode();
				if(errorCode != null && ! errorCode.equals(this.errorCode))
				{
					fromEMVsToTheServerAndBack = true;
					this.errorCode = errorCode;
					//REPLACE 00000 WITH EMPTY
					if(this.errorCode.equals("00000"))
					{
						// A code of 00000 is stored as null; because null differs from 00000, a
						// later poll that sends 00000 again passes the check above and saves
						// again.
						this.errorCode = null;
					}
				}
				
				// Overwritten unconditionally, so a null from the transaction replaces the stored
				// last four and entry mode.
				this.lastFour = tr.getLastFour();
				this.entryMode = tr.getEntryMode();
				
			}
			//######################################
			//
			//INPUT FIELDS PERTAINING TO RESPONSE OBJECT
			//
			//######################################
			this.responseObject = ccpPaymentStatus.toString();
			
			// Runs after responseObject is set, so the saved row carries the string of the poll
			// that caused the save.
			if(fromEMVsToTheServerAndBack == true)
			{
				saveToDatabase();
			}
		}
	}
	
	/**
	 * Binds parameters in the order getQueryBuilder adds columns: 18 column values, then for an
	 * update (1) the id last for the WHERE clause, 19 in all. Adding, removing or moving a column
	 * in one method needs the same change in the other.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{
		PreparedStatement ps = null;
		//1 = UPDATE, 0 = INSERT
		if(updateOrInsert == 1)
		{
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		}else if(updateOrInsert == 0)
		{
			// RETURN_GENERATED_KEYS makes the generated id of the inserted row retrievable from
			// the statement.
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(),Statement.RETURN_GENERATED_KEYS);
		}
		int i =1;
		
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
		
		if(updateOrInsert == 1)
		{
			Utils.psSetParam(ps, i++, this.getId());
		}
		
		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder() 
	{
		// creditCardAccountId is written here and read back in createFromResultSet.
		QueryBuilder qb = new QueryBuilder("emvpaymentrequeststatusresponse");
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
		// id is the WHERE column of the update statement, matching the id bound last in
		// getPreparedStatement.
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) 
	{
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() 
	{
		return MDI_BASIC;
	}
	
	public double getAuthAmount() 
	{
		return authAmount;
	}
	
	public long getRefNum() 
	{
		return refNum;
	}
	
	public String getLastFour() 
	{
		return lastFour;
	}
	
	public String getEntryMode() 
	{
		return entryMode;
	}
	
	public boolean isSignatureRequired() 
	{
		return isSignatureRequired;
	}

	public String getRequestKey() 
	{
		return requestKey;
	}
	
	public String getResult() 
	{
		return result;
	}
	
	/**
	 * Sets the status without calling saveToDatabase, so the change is not written; a non-null
	 * payment makes createPayment return it without any approval check.
	 */
	public void setComplete(String status, PaymentCreditDebit manuallyInputtedPayment) 
	{
		//LATCH THE STATUS TO COMPLETE
		this.status = status;
		this.manuallyInputtedPayment = manuallyInputtedPayment;
	}
	
	/**
	 * Writes only when the usaepaySaveGatewayResponses setting is true, otherwise changes stay in
	 * memory; the id is nulled before each write, so no id from an earlier save is passed to
	 * updateOrInsert.
	 */
	private void saveToDatabase() 
	{
		if(SMoKEMetaData.usaepaySaveGatewayResponses() == true)
		{
			this.id = null;
			this.updateOrInsert(SmokeUtils.getDB());
		}
	}
	
	public String getResultCode() 
	{
		return resultCode;
	}
	
	public String getAuthCode() 
	{
		return authCode;
	}
	
	/**
	 * Delegates to Processor with this account id; the ExceptionProcessing it may throw is what
	 * getMajor and getMinor turn into display text.
	 */
	public boolean isApproved(double amount) throws ExceptionProcessing
	{
		return Processor.isApprovedStatus(this.creditCardAccountId, amount, this);
	}
	
	public boolean waitForDifferentResult()
	{
		return Processor.waitForDifferentResult(this.creditCardAccountId, this);
	}
	
	public boolean showCloseButton()
	{
		return Processor.showCloseButton(this.creditCardAccountId, this);
	}
	
	/**
	 * Picks the main status line by priority: approval text first, then the result of a thrown
	 * ExceptionProcessing, then the error, then Processor's text for the status, else the starting
	 * text. Example: an error plus an approved status shows "Approved for" and authAmount
	 * formatted by Constants.CURRENCY, not the error.
	 */
	public String getMajor()
	{
		String s = "Starting new transaction...";
		
		if(error != null)
		{
			s = error;
		}else
		{
			if(status != null)
			{
				s = Processor.getStatusString(this.creditCardAccountId, this.status);	
			}
		}
		
		boolean approved = false;
		try 
		{
			approved = Processor.isApprovedStatus(this.creditCardAccountId, this.authAmount, this);
			if(approved)
			{
				s = "Approved for " + Constants.CURRENCY.format(this.authAmount) + "!";
			}
		} catch (ExceptionProcessing e) 
		{
			s = e.getResult();
		}
		
		return s;
	}
	
	/**
	 * Shows the auth code only when approved, the exception's error when the check throws, and an
	 * empty string otherwise.
	 */
	public String getMinor()
	{
		String s = "";
		
		boolean approved = false;
		try 
		{
			approved = Processor.isApprovedStatus(this.creditCardAccountId, this.authAmount, this);
			if(approved)
			{
				s = "[AUTH CODE: " + this.authCode + "]";
			}
		} catch (ExceptionProcessing e) 
		{
			s = e.getError();
		}
		
		return s;
	}
	
	/**
	 * A manual payment stored by setComplete is returned as is; otherwise a payment is built from
	 * the stored gateway fields only if Processor approves the given amount, and null is returned
	 * when it does not. The payment amount is authAmount, not the amount argument.
	 */
	public PaymentCreditDebit createPayment(HBUser user, double amount)
			throws ExceptionProcessing
	{
		PaymentCreditDebit payment = null;
		if(this.manuallyInputtedPayment != null)
		{
			payment = this.manuallyInputtedPayment;
		}else
		{
			boolean approved = isApproved(amount);
			if(approved)
			{
				payment = new PaymentCreditDebit(null,
						null,
						user.getId(),
						this.authAmount,
						0,
						null,
						this.lastFour, 
						this.tranKey,
						this.batchKey,
						this.refNum,
						this.authCode,
						this.entryMode,
						this.isSignatureRequired,
						this.creditCardAccountId);
			}
		}
		return payment;
		
	}

	public String getStatus() {
		return status;
	}
	
	/**
	 * The message is cut to 998 characters and upper-cased. It becomes both result and error and
	 * is saved as a new row. A null message falls back to the exception's description.
	 */
	public void setException(Exception exceptionObject)
	{
		// The result code is whatever Processor maps the generic error code to for this account.
		this.resultCode = Processor.getResultCode(this.creditCardAccountId, CreditCardProcessingConstants.RESULT_CODE_ERROR);
		
		String resultMessage = exceptionObject.getMessage();
		if(exceptionObject instanceof ExceptionSmokeBasic)
		{
			// For ExceptionSmokeBasic the message without HTML is used instead of getMessage.
			resultMessage = ((ExceptionSmokeBasic)exceptionObject).getMessageWithOutHTML();
		}
		if(resultMessage == null)
		{
			resultMessage = exceptionObject.toString();
		}
		
		if(resultMessage.length() > 998)
		{
			resultMessage = resultMessage.substring(0,998);
		}
		this.result = resultMessage.toUpperCase();
		this.exception = exceptionObject.getClass().getSimpleName();
		// The host check compares against the already upper-cased result, so only a message equal
		// to that host, ignoring case, gets the prefix; the prefix itself stays mixed case.
		if(exception.equals("UnknownHostException"))
		{
			if(this.result.equals("WWW.USAEPAY.COM"))
			{
				this.result = "Unable to connect to: " + this.result;
			}
		}
		
		this.error = this.result;
		
		// Saves unconditionally, unlike update, which saves only on a change.
		saveToDatabase();
		
	}

	public String getException() 
	{
		return exception;
	}

	public String getError() 
	{
		return error;
	}
	
	public String getErrorCode() 
	{
		return errorCode;
	}
	
	/**
	 * Clears only exception and error; result and resultCode keep the values set by setException,
	 * and nothing is saved.
	 */
	public void clearException()
	{
		this.exception = null;
		this.error = null;
	}

	/**
	 * Reads the same columns getQueryBuilder writes, by name; a null isSignatureRequired becomes
	 * false here, while update defaults a missing flag to true.
	 */
	public static EMVPaymentRequestStatusResponse createFromResultSet(ResultSet rs) throws SQLException
	{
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
		boolean isSignatureRequired = Utils.resultSetGetBooleanFalseIfNull(rs, "isSignatureRequired");
		
		String resultCode = Utils.resultSetGetString(rs, "resultCode");
		String result = Utils.resultSetGetString(rs, "result");
		String error = Utils.resultSetGetString(rs, "error");
		String errorCode = Utils.resultSetGetString(rs, "errorCode");
		String exception = Utils.resultSetGetString(rs, "exception");
		String responseObject = Utils.resultSetGetString(rs, "responseObject");
		
		Integer creditCardAccountId = Utils.resultSetGetInteger(rs, "creditCardAccountId");
		
		EMVPaymentRequestStatusResponse e = new EMVPaymentRequestStatusResponse(id, dateTime, requestKey, 
				status, 
				batchKey, 
				tranKey, 
				refNum, 
				lastFour, 
				authAmount, 
				authCode, 
				entryMode, 
				isSignatureRequired, 
				resultCode, 
				result, 
				error, 
				errorCode, 
				exception, 
				responseObject,
				creditCardAccountId);
		
		return e;
	}
}
