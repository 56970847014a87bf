/*
 * Holds one payment line of a refund: its type, amount, the original transaction's references and
 * the processor's results once the refund runs. getV and getMetaData together show it as a
 * three-column table row, with the row object itself in the first column. getPreparedStatement and
 * getQueryBuilder together insert it into the refundpayment table, and their parameter and column
 * orders must stay aligned. getKey and the two buildKey overloads build a text key from the
 * payment type name, the transaction id and a type-specific detail. addPaymentAmount and
 * subtractPaymentAmount adjust a running amount and round it after each change.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

@SuppressWarnings("serial")
public class RefundPayment extends HBObjectDB {

	/**
	 * Class.hashCode is identity-based, so this index can differ between JVM runs and is only good
	 * as an in-memory layout id; getMetaData returns null for any other index.
	 */
	public static final int MDI_BASIC  = RefundPayment.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	//TABLE - refundpayment
	private Integer 	refundId 						= null;
	private Integer     paymentType 					= null;
	/**
	 * Defaults to empty rather than null because toString returns it and getV calls equals on it.
	 */
	private String 		paymentTypeString 				= "";
	private Double 		paymentAmount 					= null;
	private Integer 	transactionId 					= null;
	/**
	 * Appended to the key for retail credit card payments and shown in their details text.
	 */
	private String 		tranKeyFromTransactionBeingRefunded = null;

	/**
	 * Both reference numbers can only be set through the constructor and are written on insert.
	 */
	private Long 		refNumFromTransactionBeingRefunded= null;
	private Long 		refNumFromRefund				= null;
	private String 		lastFourFromTransactionBeingRefunded = null;
	/**
	 * The refund tran key and auth code are filled together by setRefundResults.
	 */
	private String 		tranKeyFromRefund			= null;
	private String 		authCodeFromRefund			= null;
	private String 		giftCertificateId 			= null;
	private Integer 	accountId 						= null;
	private String 		accountName 					= null;

	//CONSTRUCTORS
	public RefundPayment(Integer id, 
			Integer 	refundId,
			Integer 	paymentType,
			String 		paymentTypeString,
			Double 		paymentAmount,
			Integer 	transactionId,
			String 		tranKeyFromTransactionBeingRefunded,
			String 		lastFourFromTransactionBeingRefunded,
			String 		giftCertificateId,
			Integer		accountId,
			String		accountName,
			String 		tranKeyFromRefund,
			String 		authCodeFromRefund,
			Long 		refNumFromTransactionBeingRefunded,
			Long 		refNumFromRefund) {
		// The id goes to the HBObjectDB base; every other argument is stored as given, without
		// checks.
		super(id);
		this.refundId = refundId;
		this.paymentType = paymentType;
		this.paymentTypeString = paymentTypeString;
		this.paymentAmount = paymentAmount;
		this.transactionId = transactionId;
		this.tranKeyFromTransactionBeingRefunded = tranKeyFromTransactionBeingRefunded;
		this.lastFourFromTransactionBeingRefunded = lastFourFromTransactionBeingRefunded;
		this.tranKeyFromRefund = tranKeyFromRefund;
		this.authCodeFromRefund = authCodeFromRefund;
		this.giftCertificateId = giftCertificateId;
		this.accountId = accountId;
		this.accountName = accountName;
		this.refNumFromTransactionBeingRefunded = refNumFromTransactionBeingRefunded;
		this.refNumFromRefund = refNumFromRefund;
	}
	
    
    public void addPaymentAmount(double paymentAmount) {
        // A null amount counts as zero, so a fresh line can accumulate, e.g. null then add 12.5
        // gives 12.5.
        if(this.paymentAmount==null) {
            this.paymentAmount = 0.0;
        }            
        this.paymentAmount = this.paymentAmount + paymentAmount;            
        // Rounding on every call keeps the stored value in rounded form, so the raw double sum 0.1
        // + 0.2 = 0.30000000000000004 goes through Utils.round before being kept.
        this.paymentAmount = Utils.round(this.paymentAmount);
    }
    
    /**
     * Removes what was already refunded on an earlier return; there is no floor, so 5.0 minus 7.5
     * stores -2.5.
     */
    public void subtractPaymentAmount(double paymentOnPreviousReturn) {
        if(paymentAmount == null) {
            paymentAmount = 0.0;
        }
        paymentAmount = paymentAmount - paymentOnPreviousReturn;
        paymentAmount = Utils.round(paymentAmount);
    }

	//OTHER METHODS
	
	public Integer getRefundId() {
		return refundId;
	}

	public void setRefundId(Integer refundId) {
		this.refundId = refundId;
	}
	public Integer getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}

	public String getPaymentTypeString() {
		return paymentTypeString;
	}

	public void setPaymentTypeString(String paymentTypeString) {
		this.paymentTypeString = paymentTypeString;
	}

	public Double getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(Double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	@Override
	public Integer getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(Integer transactionId) {
		this.transactionId = transactionId;
	}

    public Long getRefNumFromTransactionBeingRefunded() {
        return refNumFromTransactionBeingRefunded;
    }
    
    public Long getRefNumFromRefund() {
        return refNumFromRefund;
    }
    

    public String getTranKeyFromTransactionBeingRefunded() {
		return tranKeyFromTransactionBeingRefunded;
	}

	public void setTranKeyFromTransactionBeingRefunded(String tranKeyFromTransactionBeingRefunded) {
		this.tranKeyFromTransactionBeingRefunded = tranKeyFromTransactionBeingRefunded;
	}

	public String getLastFourFromTransactionBeingRefunded() {
		return lastFourFromTransactionBeingRefunded;
	}

	public void setLastFourFromTransactionBeingRefunded(String lastFourFromTransactionBeingRefunded) {
		this.lastFourFromTransactionBeingRefunded = lastFourFromTransactionBeingRefunded;
	}
	
	public String getTranKeyFromRefund() {
		return tranKeyFromRefund;
	}

	/**
	 * Only the tran key and auth code come from the processor result; refNumFromRefund keeps its
	 * constructed value. refundResult must not be null.
	 */
	public void setRefundResults(CCPManualCreditCardDetails refundResult) {
	    this.tranKeyFromRefund = refundResult.getTranKey();
	    this.authCodeFromRefund = refundResult.getAuthCode();
	}

    public String getGiftCertificateId() {
		return giftCertificateId;
	}

	public void setGiftCertificateId(String giftCertificateId) {
		this.giftCertificateId = giftCertificateId;
	}

    public Integer getAccountId() {
        return accountId;
    }
    
    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }
    
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getKey() {
	    
	    // Delegates with this object's own fields, so equal fields always give equal keys.
	    return buildKey(paymentType, transactionId, tranKeyFromTransactionBeingRefunded, accountId);	    
	}
	
	public static String buildKey(Integer paymentType, Integer transactionId, String tranKeyFromTransactionBeingRefunded, Integer accountId) {
	    
	    // Maps the numeric type to its display name; the name must be found, since the String
	    // overload calls equals on it.
	    String key = SMoKEMetaData.getPaymentTypes().get(paymentType);
	    return buildKey(key, transactionId, tranKeyFromTransactionBeingRefunded, accountId);
	}
	
	public static String buildKey(String paymentType, Integer transactionId, String tranKeyFromTransactionBeingRefunded, Integer accountId) {
	    
	    // Example: "Credit Card [Retail]", transaction 42, tran key "T9" gives "Credit Card
	    // [Retail]-42-T9"; "Virtual Gift Card" with no transaction and account 7 gives "Virtual
	    // Gift Card-7".
	    String key = paymentType;

	    if(transactionId != null) {
	        key += "-" + transactionId;
	    }
	    
	    // The tran key keeps separate keys for two card payments against the same transaction; a
	    // null tran key adds the text "-null".
	    if(paymentType.equals("Credit Card [Retail]")){	        
	        key += "-" + tranKeyFromTransactionBeingRefunded;
	        
	    } else if(paymentType.equals("Virtual Gift Card") && accountId != null){	        
	        key += "-" + accountId;
	    }
	    return key;
	}
	
    @Override
    public String toString() {
        // The table's object column shows the row through this text.
        return paymentTypeString;
    }
    
    @Override
    public Vector<Object> getV(int vectorToGet) {       
        // The element order (row object, amount, details) must match the column order in
        // getMetaData.
        Vector<Object> v = new Vector<Object>();
        v.addElement(this);
        v.addElement(paymentAmount);
        if(paymentTypeString.equals("Gift Card")) {
            if(giftCertificateId != null) {
                v.addElement("Gift Certificate ID = " + giftCertificateId);
            } else {
                v.addElement("");
            }
        } else if(paymentTypeString.equals("Virtual Gift Card")) {
            if(accountName != null) {
                v.addElement("Account = " + accountName);
            } else {
                v.addElement("");
            }
        } else if(paymentTypeString.equals("Credit Card [Retail]")) {
            // Example: last four "1234" and tran key "T9" give "Last Four = 1234 | Tran Key = T9";
            // with both null the details cell is empty.
            String notes = "";
            if(lastFourFromTransactionBeingRefunded != null) {
                notes += "Last Four = " + lastFourFromTransactionBeingRefunded;
            }
            if(tranKeyFromTransactionBeingRefunded != null) {
                notes += " | Tran Key = " + tranKeyFromTransactionBeingRefunded;
            }
            v.addElement(notes);
        } else {
            v.addElement("");
        }
        return v;
    }	

	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		HBTableMetaData data = null;
		if(metaDataIndex==RefundPayment.MDI_BASIC) {
			data = new HBTableMetaData(user,callback,metaDataIndex);
			// Column 0 holds the RefundPayment itself and renders through toString.
			HBTableColumn t0 = new HBTableColumn("<html><center>Payment<br>Type</html>", RefundPayment.class, null, 0, 1);
			HBTableColumn t1 = new HBTableColumn("Amount", Double.class, 0, 4, 165);
			HBTableColumn t2 = new HBTableColumn("Details", String.class, null, 2, 345);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			return data;
		}else {
			return null;
		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db,int updateOrInsert) throws SQLException {
		PreparedStatement ps=null;
		// only inserts are supported
		if(updateOrInsert==0){
			// Only code 0 (insert) builds a statement, with generated keys requested; any other
			// code returns null.
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(),Statement.RETURN_GENERATED_KEYS);
			int i=1;
            // Bind order must match the column order in getQueryBuilder. The record id,
            // transactionId, type string, last four and account name are not written.
            Utils.psSetParam(ps,i++,getRefundId());		
            Utils.psSetParam(ps,i++,getPaymentType());		
            Utils.psSetParam(ps,i++,getPaymentAmount());
            Utils.psSetParam(ps,i++,refNumFromTransactionBeingRefunded);
            Utils.psSetParam(ps,i++,refNumFromRefund);
            Utils.psSetParam(ps,i++,authCodeFromRefund);
            Utils.psSetParam(ps,i++,getGiftCertificateId());
            Utils.psSetParam(ps,i++,getAccountId());
            Utils.psSetParam(ps,i++,tranKeyFromTransactionBeingRefunded);
            Utils.psSetParam(ps,i++,tranKeyFromRefund);
		}
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// A new builder is made on every call. No where column is set, because only inserts are
		// built.
		QueryBuilderNew qb = new QueryBuilderNew("refundpayment");
		qb.addColumn("refundId");
		qb.addColumn("paymentType");
		qb.addColumn("paymentAmount");
		qb.addColumn("refNumFromTransactionBeingRefunded");
		qb.addColumn("refNumFromRefund");
		qb.addColumn("authCodeFromRefund");
		qb.addColumn("giftCertificateId");
		qb.addColumn("accountId");
		qb.addColumn("tranKeyFromTransactionsBeingRefunded");
		qb.addColumn("tranKeyFromRefund");
		return qb;
	}
}
