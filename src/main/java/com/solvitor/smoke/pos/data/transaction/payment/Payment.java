/*
 * Abstract base for one payment on a transaction: holds the user, transaction, numeric payment
 * type and amount, and saves them to the transactionpayment table. It also supplies rows for two
 * table layouts. getV picks the layout by metadata index; for the completed-transaction view it
 * checks the concrete subclass and adds up to three detail cells, and getMetaData declares the
 * matching columns. getToolTip reuses that view's row, so changing the detail order also changes
 * tooltips.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public abstract class Payment extends HBObjectDB implements Serializable {
	public static final int MDI_BASIC = Payment.class.hashCode();
	/**
	 * Adding 1 keeps the two layout indexes apart, since both come from the same hash.
	 */
	public static final int MDI_VIEW_COMPLETED_TRANSACTION = Payment.class.hashCode() + 1;

	// begin serializable
	private static final long serialVersionUID = 1850565195202757035L;

	public static final String PAYMENT_CASH = "Cash";
	public static final String PAYMENT_CREDIT_RETAIL = "Credit Card [Retail]";
	public static final String PAYMENT_CREDIT_CNP = "Credit Card [CNP]";
	public static final String PAYMENT_CREDIT_ONLINE = "Credit Card [Online]";
	public static final String PAYMENT_CREDIT_CARD_ON_FILE_RETAIL = "Credit Card On File [Retail]";
	public static final String PAYMENT_CREDIT_CARD_ON_FILE_CNP = "Credit Card On File [CNP]";
	public static final String PAYMENT_GIFT_CARD = "Gift Card";
	public static final String PAYMENT_VIRTUAL_GIFT_CARD = "Virtual Gift Card";
	public static final String PAYMENT_ACCOUNT_HOLD = "Account Hold";
	public static final String PAYMENT_COMP_EMPLOYEE = "Comp Employee";
	public static final String PAYMENT_COMP_STORE = "Comp Store";
	public static final String PAYMENT_PAYROLL = "Payroll";
	public static final String PAYMENT_SWIPE_SIMPLE = "Swipe Simple";
	public static final String PAYMENT_CHECK = "Check";
	public static final String PAYMENT_PAYPAL = "PayPal";
	public static final String PAYMENT_VENMO = "Venmo";
	public static final String PAYMENT_CASH_APP = "Cash App";
	public static final String PAYMENT_OTHER = "Other";
	public static final String PAYMENT_TRADE_WITH_WHOLESALE_ACCOUNT = "Trade With Wholesale Account";
	public static final String PAYMENT_COMPANY_CREDIT = "Company Credit";
	public static final String PAYMENT_COD = "COD";

	// database tables
	private Integer transactionId = null;
	/**
	 * A numeric id that getPaymentTypeString resolves to a display name through SMoKEMetaData.
	 */
	private int paymentType = 0;
	private Integer userId = null;
	/**
	 * Protected, so subclasses can read and change the amount directly.
	 */
	protected double amount = 0d;
	
	public Payment(Integer id, Integer transactionId, Integer userId, int paymentType, double amount) {
		super(id);
		this.transactionId = transactionId;
		this.userId = userId;
		this.paymentType = paymentType;
		this.amount = amount;
	}
	
	public Integer getUserId() {
		return userId;
	}
	
	public void setTransactionId(Integer transactionId) {
		this.transactionId = transactionId;
	}

	public int getPaymentType() {
		return paymentType;
	}
	
	public double getAmount() {
		return amount;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> row = new Vector<Object>();
		
		if(metaDataIndex == MDI_BASIC) {
			row.addElement(this);
			// A payment without a user shows UNKNOWN in the Employee column.
			if(userId != null) {
				row.addElement(SMoKEMetaData.getUserById(userId));
			}
			else {
				row.addElement("UNKNOWN");
			}
			row.addElement(amount);
		}
		else if(metaDataIndex == MDI_VIEW_COMPLETED_TRANSACTION) {
			// Fills the payment object, type name and amount, then one to three detail cells from
			// the first instanceof branch that matches. A subclass with no branch here gets no
			// detail cells.
			row.addElement(this);
			row.addElement(getPaymentTypeString());
			row.addElement(getAmount());
			
			if(this instanceof PaymentComplimentary) {
				PaymentComplimentary comp = (PaymentComplimentary)this;
				row.addElement("Emp Id: " + SMoKEMetaData.getUserById(comp.getUserId()).getEmpId());
				row.addElement("");
				String notes = comp.getNotes();
				// Null notes are shown as an empty value after "Notes: ".
				if(notes == null) {
					notes = "";
				}
				row.addElement("Notes: " + notes);
			}
			else if(this instanceof PaymentCreditRetail) {
				PaymentCreditRetail pcd = (PaymentCreditRetail)this;
				row.addElement("Last Four: " + pcd.getCreditCardLastFour());
				row.addElement(pcd.getReferenceInformation());
				row.addElement("Tip Amount = " + Constants.CURRENCY.format(pcd.getTipAmount()));
			}
			else if(this instanceof PaymentCreditCNP) {
				PaymentCreditCNP pcd = (PaymentCreditCNP)this;
				row.addElement("Last Four = " + pcd.getCreditCardLastFour());
				row.addElement(pcd.getReferenceInformation());
				row.addElement("Tip Amount = " + Constants.CURRENCY.format(pcd.getTipAmount()));
			}
			else if(this instanceof PaymentCreditOnline) {
				PaymentCreditOnline pcd = (PaymentCreditOnline)this;
				row.addElement("Last Four = " + pcd.getCreditCardLastFour());
				row.addElement(pcd.getReferenceInformation());
				row.addElement("Online Store");
			}
			else if(this instanceof PaymentAccountCredit) {
				PaymentAccountCredit pa = (PaymentAccountCredit)this;
				// Account credit payments add a single detail cell.
				row.addElement("Account Id = " + pa.getAccountString());
			}
			else if(this instanceof PaymentGiftCertificate) {
				PaymentGiftCertificate pgc = (PaymentGiftCertificate)this;
				row.addElement("Gift Card = " + pgc.getGiftCardId());
			}
			else if(this instanceof PaymentOther) {
				PaymentOther pp = (PaymentOther)this;
				
				row.addElement(pp.getRefNumDisplay());
				// Formats the payment date through its epoch milliseconds, using the full
				// human-readable date and time format.
				row.addElement("Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(pp.getDateOfPayment().getMillis()));
				row.addElement("Notes: " + pp.getNotes());
			}
		}
		return row;
	}
	
	public String getPaymentTypeString() {
		return SMoKEMetaData.getPaymentTypes().get(getPaymentType());
	}
	
	/**
	 * Reverse of getPaymentTypeString: goes from a display name back to the type id.
	 */
	public static Integer getPaymentTypeId(String paymentTypeString) {
		return SMoKEMetaData.getPaymentTypeIDs().get(paymentTypeString);
	}
	
	/**
	 * Builds the columns in the same order that getV fills them for the given index; any other
	 * index returns null.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
	
			HBTableColumn typeColumn = new HBTableColumn("Type", Payment.class, null, 2, 115);
			HBTableColumn employeeColumn = new HBTableColumn("Employee", String.class, null, 2, 115);
			HBTableColumn amountColumn = new HBTableColumn("Amount", Double.class, 0, 4, 165);
	
			data.addColumn(typeColumn);
			data.addColumn(employeeColumn);
			data.addColumn(amountColumn);
		
			// column preferences
			typeColumn.setAsObjectColumn();
	
			return data;
		}
		else if(metaDataIndex == MDI_VIEW_COMPLETED_TRANSACTION) {

			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
	
			HBTableColumn typeColumn = new HBTableColumn("Type", Payment.class, null, 2, 1);
			HBTableColumn typeStringColumn = new HBTableColumn("Type", String.class, null, 2, 150);
			HBTableColumn amountColumn = new HBTableColumn("Amount", Double.class, 0, 4, 125);
			HBTableColumn detailColumn1 = new HBTableColumn(" ", String.class, null, 2, 300);
			HBTableColumn detailColumn2 = new HBTableColumn(" ", String.class, null, 2, 300);
			HBTableColumn detailColumn3 = new HBTableColumn(" ", String.class, null, 2, 600);
	
			data.addColumn(typeColumn);
			data.addColumn(typeStringColumn);
			data.addColumn(amountColumn);
			data.addColumn(detailColumn1);
			data.addColumn(detailColumn2);
			data.addColumn(detailColumn3);
	
			// column preferences
			typeColumn.setAsObjectColumn();
	
			return data;
		}
		else {
			return null;
		}

	}
	
	/**
	 * Abstract, so each subclass supplies its own text; getV puts the payment object itself in the
	 * first cell of both layouts.
	 */
	public abstract String toString();
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		if(updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if(updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		
		int i=1;
		Utils.psSetParam(ps, i++, userId);
		Utils.psSetParam(ps, i++, transactionId);
		Utils.psSetParam(ps, i++, paymentType);
		Utils.psSetParam(ps, i++, amount);
		if(updateOrInsert == 1) {
			Utils.psSetParam(ps, i++, getId()); // for the WHERE clause (must come AFTER the 'SET')
		}
		
		return ps;

	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// The paymentType field is stored in the paymentMethod column.
		QueryBuilderNew qb = new QueryBuilderNew("transactionpayment");
		qb.addColumn("userId");
		qb.addColumn("transactionId");
		qb.addColumn("paymentMethod");
		qb.addColumn("amount");
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public String getToolTip() {
		
		// Appends the last cell of the completed-transaction row. That cell is the notes for
		// complimentary and other payments, and the tip for retail and CNP credit. It is "Online
		// Store" for online credit, and the account or card text for those two types. Any other
		// subclass shows its amount.
		String tt = super.getToolTip();

		Vector<Object> v = getV(MDI_VIEW_COMPLETED_TRANSACTION);
		tt += "<br>";
		tt += v.get(v.size() - 1);

		return tt;
	}
}
