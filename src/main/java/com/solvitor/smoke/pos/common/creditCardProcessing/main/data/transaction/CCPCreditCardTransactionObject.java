/*
 * Holds a single card transaction record with an extra map of key/value data, shows it as a table
 * row and converts it into a PaymentCreditRetail. getMetaData and getV line up column by column:
 * the object itself (rendered through toString as the transaction id), type, date, amount, card
 * number and status. isTipAdjustable reads the CVM entry of the map, so addKeyValueData must run
 * before it. isApprovedSale looks up the account through Processor and caches its answer after the
 * first call.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.FailedTip;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CCPCreditCardTransactionObject extends HBObject
{
	/**
	 * Taken from the class object's identity hash, so it is valid only within one running JVM;
	 * getMetaData recognises no other index.
	 */
	public static final int MDI_BASIC = CCPCreditCardTransactionObject.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Used for the account lookup in isApprovedSale and passed into the payment object built by
	 * getPaymentObject.
	 */
	private Integer creditCardAccountId = null;

	private String type = null;
	private String tranKey = null;
	private String batchKey = null;
	private String customerKey = null;
	private String refNum = null;
	private String transactionId = null;
	private String date = null;
	/**
	 * The amount does not include the tip; getAmountWithTip adds the two together.
	 */
	private double amount = 0.0;
	private double tip = 0.00;
	private String cardNumber = null;
	private String expDate = null;
	private String description = null;
	private String account = null;
	private String status = null;
	private String statusCode = null;
	private String authCode = null;
	private String resultCode = null;
	private String avsCode = null;
	private String nameOnCard = null;
	private boolean refundable = false;
	private boolean voidable = false;
	private boolean settled = true;
	private boolean completable = false;

    //Known possible keys of the key/value data:
    public static final String KEY_APPLAB = "APPLAB";
    /**
     * Keys for the key/value map; isTipAdjustable reads KEY_CVM.
     */
    public static final String KEY_APPN = "APPN";
    public static final String KEY_CVM = "CVM";

    public CCPCreditCardTransactionObject(Integer creditCardAccountId, String type, String tranKey, String batchKey, String customerKey, String refNum, String transactionId, String date, double amount, double tip, String cardNumber, String expDate, String description, String account, String status, String statusCode, String authCode, String resultCode, String avsCode, String nameOnCard, boolean refundable, boolean voidable, boolean settled, boolean completable)
	{
		this.creditCardAccountId = creditCardAccountId;
		this.type = type;
		this.tranKey = tranKey;
		this.batchKey = batchKey;
		this.customerKey = customerKey;
		this.transactionId = transactionId;
		this.refNum = refNum;
		this.date = date;
		this.amount = amount;
		this.tip = tip;
		this.cardNumber = cardNumber;
		this.expDate = expDate;
		this.description = description;
		this.account = account;
		this.status = status;
		this.statusCode = statusCode;
		this.authCode = authCode;
		this.resultCode = resultCode;
		this.avsCode = avsCode;
		this.nameOnCard = nameOnCard;
		this.refundable = refundable;
		this.voidable = voidable;
		this.settled = settled;
		this.completable = completable;
	}
	
	public double getAmount()
	{
		return amount;
	}
	
	public double getTip()
	{
		return tip;
	}
	
	/**
	 * Plain double addition, so 10.0 plus 2.5 gives 12.5, but sums of decimal fractions can carry
	 * small binary rounding errors.
	 */
	public double getAmountWithTip()
	{
		return amount+tip;
	}
	
	public String getRefNum()
	{
		return refNum;
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getTranKey()
	{
		return tranKey;
	}
	
	public String getBatchKey()
	{
		return batchKey;
	}
	
	public String getCardNumber()
	{
		return cardNumber;
	}
	
	public String getExpDate()
	{
		return expDate;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getAccount()
	{
		return account;
	}
	
	public String getCustomerKey()
	{
		return customerKey;
	}
	
	/**
	 * Needs at least four characters: "abcd1234" has length 8, so substring(4, 8) gives "1234". A
	 * null number or one shorter than four characters returns null.
	 */
	public String getLastFour()
	{
		String lastFour = null;
		if(cardNumber != null && cardNumber.length() > 3)
		{
			lastFour = cardNumber.substring(cardNumber.length()-4, cardNumber.length());
		}
		return lastFour;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(type);
		v.addElement(date);
		// The amount is boxed to a Double to match the Double amount column, and the tip is left
		// out of it.
		v.addElement(amount);
		v.addElement(cardNumber);
		v.addElement(status);
		return v;
	}

	@Override
	public String toString()
	{
		// String.valueOf turns a null transaction id into the text "null" instead of throwing.
		return String.valueOf(transactionId);
	}
	
	/**
	 * Any index other than MDI_BASIC returns null, so callers must pass MDI_BASIC or handle a null
	 * result.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// This column holds the row object, so the value shown in it is toString, the
			// transaction id.
			HBTableColumn referenceColumn = new HBTableColumn("<html><center>USAePay<br>Reference<br>Number</html>", 	CCPCreditCardTransactionObject.class, 	null, 			2, 	200);
			HBTableColumn typeColumn = new HBTableColumn("<html><center>Type</html>", 		String.class, 			null, 			2, 	300);
			HBTableColumn dateColumn = new HBTableColumn("<html><center>Date</html>", 		String.class, 			null, 			0, 	300);
			HBTableColumn amountColumn = new HBTableColumn("<html><center>Amount</html>", 	Double.class, 			0, 				4, 	200);
			HBTableColumn cardNumberColumn = new HBTableColumn("<html><center>Card<br>Number</html>", String.class, null, 0, 		300);
			HBTableColumn statusColumn = new HBTableColumn("<html><center>Status</html>", 	String.class, 			null, 			2, 	500);
			
			referenceColumn.setAsObjectColumn();
			
			data.addColumn(referenceColumn);
			data.addColumn(typeColumn);
			data.addColumn(dateColumn);
			data.addColumn(amountColumn);
			data.addColumn(cardNumberColumn);
			data.addColumn(statusColumn);
			
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else
		{
			return null;
		}
	}
	
	public DateTime getDate()
	{
		// Parses the stored text with the SQL timestamp pattern on each call; the text itself is
		// kept unchanged.
		return Utils.parseDateTime(Constants.TIME_FORMAT_SQL_TIMESTAMP, date);
	}
	
	public String getAuthCode()
	{
		return authCode;
	}
	
	public String getResultCode()
	{
		return resultCode;
	}
	
	public String getAvsCode()
	{
		return avsCode;
	}
	
	public String getNameOnCard()
	{
		return nameOnCard;
	}
	
	public String getStatusCode()
	{
		return statusCode;
	}
	
	public Integer getCreditCardAccountId()
	{
		return creditCardAccountId;
	}

	public void printDebugInfo()
	{
		LOGGER.info("transactionId = "+transactionId);
		LOGGER.info("      tranKey = "+tranKey);	
		LOGGER.info("\t    status = "+status);
		LOGGER.info("\tstatusCode = "+statusCode);
		LOGGER.info("\tresultCode = "+resultCode);
		LOGGER.info("\t\t  type = "+type);
	}

	/**
	 * The map is created with each instance even though it is declared below the constructor,
	 * because field initializers run before the constructor body. Putting a key a second time
	 * replaces its value, and a missing key reads back as null.
	 */
	private HashMap<String, String> keyValueData = new HashMap<String, String>();

	public void addKeyValueData(String key, String value)
	{
		keyValueData.put(key, value);
	}

	public String getKeyValueData(String key)
	{
		return keyValueData.get(key);
	}

	public String getKeyValueDataAsString()
	{
		// Each entry becomes "key = value" followed by CR LF. For example, a map holding only
		// CVM=A gives "CVM = A\r\n", and an empty map gives "". HashMap sets no order, so the line
		// order can vary.
		String s = "";
		for(Map.Entry<String, String> kvd : keyValueData.entrySet())
		{
			s += kvd.getKey() + " = " + kvd.getValue() + "\r\n";
		}
		return s;
	}

	public boolean isTipAdjustable()
	{
		// The default is adjustable. When there is no CVM entry, the value is null,
		// equalsIgnoreCase(null) is false for every element, and true is returned.
		boolean tipAdjustable = true;
        String value = getKeyValueData(KEY_CVM);
		for(String s : FailedTip.KNOWN_NON_ADJUSTABLE_VALUES)
		{
			if(s.equalsIgnoreCase(value))
			{
				tipAdjustable = false;
			}
		}
		return tipAdjustable;
	}

	/**
	 * The locals named transactionId and refNum hide the fields, so the payment gets null for
	 * both, as well as a null id. The entry mode is empty and no signature is required; only the
	 * amounts, last four, keys, auth code and account id come from this transaction.
	 */
	public PaymentCreditRetail getPaymentObject(HBUser user)
	{
		Integer id = null;
		Integer transactionId = null;
		// A null user throws a NullPointerException here. Its id fills both the user field and the
		// tip-entry field of the payment.
		int userId = user.getId();
		Integer tipInputtedByUserId = user.getId();
		String creditCardLastFour = this.getLastFour();
		Long refNum = null;
		String entryMode = "";
		boolean isSignatureRequired = false;

		return new PaymentCreditRetail(id, transactionId, userId, amount, tip, tipInputtedByUserId, creditCardLastFour, tranKey, batchKey, refNum, authCode, entryMode, isSignatureRequired, creditCardAccountId);
	}

	/**
	 * Null means not yet computed; after the first call the stored answer is returned without
	 * repeating the lookup or the logging.
	 */
	private Boolean isApprovedSale = null;
	public boolean isApprovedSale()
	{
		if(isApprovedSale == null)
		{
			// If the account is neither of the two checked kinds, the type is compared with "XXX",
			// so the result is false unless the type is that exact text.
			String approvedType = "XXX";

			// The account is looked up again for the second check, and a null lookup result throws
			// here. Both kinds of account expect the type "Sale".
			if(Processor.getCreditCardAccountById(creditCardAccountId).isPaya())
			{
				approvedType = "Sale";
			}
			else if(Processor.getCreditCardAccountById(creditCardAccountId).isUSAePay())
			{
				approvedType = "Sale";
			}
			LOGGER.info("CCTO TYPE: "+getType());
			LOGGER.info("EXPECTED TYPE: Sale");
			// A null type throws a NullPointerException here before anything is cached, so the
			// next call tries again.
			isApprovedSale = getType().equals(approvedType);
		}
		return isApprovedSale;
	}
}
