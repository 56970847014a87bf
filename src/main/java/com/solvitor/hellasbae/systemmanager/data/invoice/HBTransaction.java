/*
 * Represents an invoice or a payment for a store, used to fill transaction tables. It returns null
 * from getQueryBuilder and getPreparedStatement, so it builds no SQL of its own. Three metadata
 * indexes choose among column layouts in getMetaData, and getV branches on the same indexes to
 * fill each row. The type field holds an invoice type code for invoices and a payment type code
 * that indexes PAYMENT_ID_TYPES for payments. A missing type is defaulted by the constructor.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class HBTransaction extends HBObjectDB
{
	/**
	 * Three consecutive keys derived from the class identity hash, valid only within one run.
	 */
	public static final int MDI_BASIC = HBTransaction.class.hashCode();
	public static final int MDI_SUPPORT = HBTransaction.class.hashCode() + 1;
	public static final int MDI_UNCLEARED_PAYMENTS = HBTransaction.class.hashCode() + 2;

	public static final int TRANSACTION_TYPE_INVOICE = 0;
	public static final int TRANSACTION_TYPE_PAYMENT = 1;

	/**
	 * The invoice type constants are negative; toString passes any non-zero invoice type to
	 * ModuleFactory for a prefix.
	 */
	public static final int INVOICE_TYPE_MISCELLANEOUS = -1;
	public static final int INVOICE_TYPE_SMS_CURRENT_USAGE = -2;
	public static final int INVOICE_TYPE_SUPPLIES = -3;
	public static final int INVOICE_TYPE_LICENSE = -4;

	public static final int PAYMENT_TYPE_OTHER = 0;
	public static final int PAYMENT_TYPE_CASH = 1;
	public static final int PAYMENT_TYPE_CREDIT = 2;
	public static final int PAYMENT_TYPE_PAYPAL = 3;
	public static final int PAYMENT_TYPE_VENMO = 4;
	public static final int PAYMENT_TYPE_COMP = 5;
	public static final int PAYMENT_TYPE_CHECK = 6;
	public static final int PAYMENT_TYPE_CHECK_VIRTUAL = 7;
	/**
	 * Indexed by the PAYMENT_TYPE codes 0 to 7, for example 2 gives CREDIT.
	 */
	public static final String[] PAYMENT_ID_TYPES = {"OTHER", "CASH", "CREDIT", "PAYPAL", "VENMO", "COMP", "CHECK", "VIRTUAL CHECK"};

	public static final String TOTAL_PRICE = "Total Price";

	protected Integer storeId = null;

	protected DateTime date = null;

	private String description = null;

	protected Double total = null;

	protected Integer transactionType = null;

	protected Integer type = null;

	protected String notes = null;

	private String storeName = null;

	public HBTransaction(Integer id, Integer transactionType, Integer type, Integer storeId, String dateString, String description, Double total, String notes)
	{
		super(id);
		this.transactionType = transactionType;
		// A null type becomes -1 for an invoice and 0 for a payment; for any other transaction
		// type it stays null. The comparisons unbox transactionType, so a null transactionType
		// together with a null type throws.
		if(type == null)
		{
			if(transactionType == HBTransaction.TRANSACTION_TYPE_INVOICE)
			{
				this.type = INVOICE_TYPE_MISCELLANEOUS;
			}
			else
			{
				if(transactionType == HBTransaction.TRANSACTION_TYPE_PAYMENT)
				{
					this.type = PAYMENT_TYPE_OTHER;
				}
			}
		}
		else
		{
			this.type = type;
		}

		this.storeId = storeId;
		if( dateString != null)
		{
			// The date is parsed with the full-date format; a null string leaves date null.
			this.date = Utils.parseDateTime(Constants.TIME_FORMAT_FULL_DATE, dateString);
		}
		this.description = description;
		this.total = total;
		this.notes = notes;
	}

	public Double getTotal()
	{
		return(total);
	}

	public void setType(Integer typeParam)
	{
		this.type = typeParam;
	}

	public Integer getType()
	{
		return(type);
	}


	public String getNotes()
	{
		return(notes);
	}

	@Override
	public String toString()
	{
		// For example, payment 5 with type 2 reads "Payment #5 | CREDIT", and invoice 12 with type
		// 0 reads "Invoice #12". With a null id only the word is returned.
		String s = "";
		if(transactionType != null)
		{
			if(transactionType.equals(HBTransaction.TRANSACTION_TYPE_INVOICE))
			{
				s = "Invoice";
			}
			else
			{
				if(transactionType.equals(HBTransaction.TRANSACTION_TYPE_PAYMENT))
				{
					s = "Payment";
				}
			}
		}
		if(id != null)
		{
			// Unlike the null-checked tests above, this comparison unboxes transactionType, so it
			// must be non-null whenever id is set. getType must be non-null as well.
			if(transactionType == HBTransaction.TRANSACTION_TYPE_INVOICE)
			{
				s+= " #" + id;
				if(this.getType() != 0) 
				{
					s+= " | " + ModuleFactory.getModuleInvoicePrefix(this.getType());
				}
			}
			else
			{
				if(transactionType == HBTransaction.TRANSACTION_TYPE_PAYMENT)
				{
					s += " #" + id + " | " + PAYMENT_ID_TYPES[this.getType()];
				}
			}
		}
		return(s);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// The uncleared-payments row is date, the transaction, store name and total, the same
		// order as that layout's four columns.
		if(metaDataIndex == MDI_UNCLEARED_PAYMENTS)
		{
			v.addElement(date);
			v.addElement(this);
			v.addElement(getStoreName());
			v.addElement(total);
		}
		else
		{
			v.addElement(date);
			v.addElement(this);
			v.addElement(description);
			if(metaDataIndex == MDI_SUPPORT)
			{
				v.addElement(getStoreName());
			}
			v.addElement(total);
		}

		return(v);
	}

	/**
	 * The name is looked up once and cached; setStoreId does not clear it, so a later store change
	 * keeps showing the old name.
	 */
	public String getStoreName()
	{
		if(storeName == null)
		{
			storeName = SmokeUtils.getDatabaseGlobal().storeGetById(storeId).getName();
		}
		return(storeName);
	}

	public Integer getStoreId()
	{
		return(storeId);
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tDateInvoice = new HBTableColumn("<html><center>Invoice / Payment<br>Date</html>", DateTime.class, 67, 0, 80);
		HBTableColumn tDate = new HBTableColumn("<html><center>Due<br>Date</html>", DateTime.class, 67, 0, 80);
		HBTableColumn t0 = new HBTableColumn("<html><center>ID</html>", HBTransaction.class, null, 2, 120);
		HBTableColumn t1 = new HBTableColumn("<html><center>Type</html>", String.class, null, 2, 200);
		HBTableColumn tStoreName = new HBTableColumn("<html><center>Store<br>Name</html>", String.class, null, 2, 200);
		HBTableColumn t2 = new HBTableColumn("<html><center>Amount</html>", Double.class, 0, 4, 100);
		// This layout drops the due-date and type columns and always shows the store name.
		if(metaDataIndex == MDI_UNCLEARED_PAYMENTS)
		{
			data.addColumn(tDateInvoice);
			data.addColumn(t0);
			data.addColumn(tStoreName);
			data.addColumn(t2);
		}
		else
		{
			data.addColumn(tDateInvoice);
			data.addColumn(tDate);
			data.addColumn(t0);
			data.addColumn(t1);

			if(metaDataIndex == MDI_SUPPORT)
			{
				data.addColumn(tStoreName);
			}
			data.addColumn(t2);
		}
		t0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return(data);
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// Returns null, so this class gives no query of its own for saving.
		return(null);
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return(MDI_BASIC);
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		// Returns null for every mode, matching the missing query builder.
		return(null);
	}

	public void setDate(DateTime date)
	{
		this.date = date;
	}

	public String getDescription()
	{
		return(description);
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Integer getTransactionType()
	{
		return(transactionType);
	}

	public void setTransactionType(Integer transactionType)
	{
		this.transactionType = transactionType;
	}

	public DateTime getDate()
	{
		return(date);
	}

	public void setStoreId(Integer storeId)
	{
		this.storeId = storeId;
	}

	public void setTotal(Double total)
	{
		this.total = total;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}
	
	/**
	 * A one-way flag: set by setDevIsViewing and never cleared by any method here.
	 */
	private boolean devIsViewing = false;
	public void setDevIsViewing()
	{
		this.devIsViewing = true;
	}
	
	public boolean isDevViewing()
	{
		return(this.devIsViewing);
	}


}
