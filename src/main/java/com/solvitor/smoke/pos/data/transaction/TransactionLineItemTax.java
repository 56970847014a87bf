/*
 * Represents one sales tax applied to one transaction line item and saves it through HBObjectDB.
 * getQueryBuilder names seven columns, and getPreparedStatement binds values in that same order;
 * an update also binds the id last. setTableIndex chooses which table name the builder uses, so it
 * must be set before any statement is built. Applicability lives only in memory and drives sort
 * order, row color and tooltip. getMetaData and getV render a ten-column table, pulling tax
 * details from the shared SalesTax map.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class TransactionLineItemTax extends HBObjectDB implements Comparable<TransactionLineItemTax>
{
	public final static int MDI_BASIC = TransactionLineItemTax.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() { return MDI_BASIC; }

	private Integer transactionLineItemId = null;
	private Integer taxId = null;
	private Integer numberOfItems = null;
	private Integer productType = null;
	private Double amountForCalculation = null;
	private Double taxToCompound = null;
	private Double taxAmount = null;
	/**
	 * Neither applicable nor notApplicableReason is a query column or read by createFromResultSet.
	 * A row reloaded from the database is therefore always applicable.
	 */
	private Boolean applicable = true;
	private String notApplicableReason = null;

	public TransactionLineItemTax(Integer id, Integer transactionLineItemId, Integer taxId, Integer numberOfItems, Integer productType,  Double amountForCalculation, Double taxToCompound, Double taxAmount)
	{
		super(id);
		this.transactionLineItemId = transactionLineItemId;
		this.taxId  = taxId;
		this.numberOfItems = numberOfItems;
		this.productType = productType;
		this.amountForCalculation = amountForCalculation;
		this.taxToCompound = taxToCompound;
		this.taxAmount = taxAmount;
	}

	/**
	 * Only 1 (update) and 0 (insert, with generated keys requested) are handled.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		// Parameters 1 to 7 must follow the addColumn order in getQueryBuilder. Reordering either
		// side writes values into the wrong columns.
		int i = 1;
		Utils.psSetParam(ps, i++, getTransactionLineItemId());
		Utils.psSetParam(ps, i++, getTaxId());
		Utils.psSetParam(ps, i++, numberOfItems);
		Utils.psSetParam(ps, i++, productType);
		Utils.psSetParam(ps, i++, amountForCalculation);
		Utils.psSetParam(ps, i++, taxToCompound);
		Utils.psSetParam(ps, i++, getTaxAmount());

		if (updateOrInsert == 1)
		{
			// Parameter 8 is the id, used for the "id" where column set in getQueryBuilder.
			ps.setInt(i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// tableIndex defaults to 0 and selects the table name for both reads and writes. A later
		// setTableIndex call affects only builders created afterwards.
		String tableName = QueryConstants.TRANSACTION_ITEM_TAX_TABLES[tableIndex];
		QueryBuilderNew qb = new QueryBuilderNew(tableName);
		qb.addColumn("transactionLineItemId");
		qb.addColumn("taxId");
		qb.addColumn("numberOfItems");
		qb.addColumn("productType");
		qb.addColumn("amountForCalculation");
		qb.addColumn("taxToCompound");
		qb.addColumn("taxAmount");
		qb.setWhereColumn("id");
		return qb;
	}

	public static  TransactionLineItemTax createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer transactionLineItemId = Utils.resultSetGetInteger(rs, "transactionLineItemId");
		Integer taxId = Utils.resultSetGetInteger(rs, "taxId");
		Integer numberOfItems = Utils.resultSetGetInteger(rs, "numberOfItems");
		Integer productType = Utils.resultSetGetInteger(rs, "productType");
		Double amountForCalculation = Utils.resultSetGetDouble(rs, "amountForCalculation");
		// Unlike the other doubles, this one goes through the ZeroIfNull helper. getV unboxes it
		// when adding it to amountForCalculation.
		Double taxToCompound = Utils.resultSetGetDoubleZeroIfNull(rs, "taxToCompound");
		Double taxAmount = Utils.resultSetGetDouble(rs, "taxAmount");
		return new TransactionLineItemTax(id, transactionLineItemId, taxId, numberOfItems, productType, amountForCalculation, taxToCompound, taxAmount);
	}

	public Integer getTransactionLineItemId() { return transactionLineItemId; }
	public Integer getTaxId() { return taxId; }
	public Double getTaxAmount() { return taxAmount; }

	@Override
	public String toString()
	{
		// Also used for the "Tax Amount For This Line Item" cell, because getV places this object
		// there.
		return Constants.CURRENCY.format(taxAmount);
	}

	/**
	 * Returns null for any index other than MDI_BASIC. The ten columns line up with the ten values
	 * getV adds.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn 
			t0 = new HBTableColumn("<html><center>Sales<br>Tax",    String.class, null,                             2, 200),
			t1 = new HBTableColumn("Type",    String.class, null,                             0, 100),
			t1a = new HBTableColumn("Apply To",    String.class, null,                             0, 100),
			t1b = new HBTableColumn("<html><center>Item Amount<br>For Calculation",    Double.class, 0, 4 , 70),
			t1c = new HBTableColumn("<html><center>Tax Amount<br>To Compound",    Double.class, 0, 4 , 70),
			t1d = new HBTableColumn("<html><center>Total<br>For Calculation",    Double.class, 0, 4 , 70),
			t2 = new HBTableColumn("Percentage",    Double.class, 4, 4 , 70),
			t3 = new HBTableColumn("<html><center>Amount<br>Per Item",    Double.class, 0, 4 , 70),
			t3a = new HBTableColumn("<html><center>Number<br>of Items",    Integer.class, null,                            0, 50),
			t4 = new HBTableColumn("<html><center>Tax Amount<br>For This Line Item", TransactionLineItemTax.class, null, 4, 70);
			t4.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t1a);
			data.addColumn(t1b);
			data.addColumn(t1c);
			data.addColumn(t1d);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t3a);
			data.addColumn(t4);

			data.setFontSize(30);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC)
		{
			// taxId must be present in the sales-tax map, because st is dereferenced right away.
			// The tax's type and apply-to type index the display arrays.
			SalesTax st = SMoKEMetaData.getSalesTaxMap().get(taxId);
			v.addElement(st.getReceiptName()); //t0
			v.addElement(SalesTax.TYPE_ARRAY[st.getTaxType()]); //t1
			v.addElement(SalesTax.APPLY_TO_TYPE_ARRAY[st.getApplyToType()]); //t1a
			v.addElement(amountForCalculation); //t1b
			v.addElement(taxToCompound); //t1c
			// "Total For Calculation" is derived as the sum of the two values, so 10.00 and 0.50
			// show 10.50.
			v.addElement(amountForCalculation + taxToCompound); //t1d
			// st.getTax() goes under "Amount Per Item" for type 2 and under "Percentage" for type
			// 1. For any other type both cells stay empty. For example, type 1 with tax 7 shows 7
			// under Percentage.
			if (st.getTaxType().intValue() == 2)
			{
				v.addElement(null);          //t2
				v.addElement(st.getTax());   //t3
			}
			else if (st.getTaxType().intValue() == 1)
			{
				v.addElement(st.getTax());   //t2
				v.addElement(null);          //t3
			}
			else
			{
				v.addElement(null); //t2
				v.addElement(null); //t3
			}
			v.addElement(numberOfItems); //t3a
			v.addElement(this); //t4
		}
		else
		{
			// Any other index yields a single placeholder cell instead of ten values.
			v.addElement("WRONG CONFIG");
		}
		return v;
	}

	public void setTransactionLineItemId(Integer transactionLineItemId) { this.transactionLineItemId = transactionLineItemId; }

	private int tableIndex = 0;
	public void setTableIndex(int tableIndex) { this.tableIndex = tableIndex; }

	/**
	 * Sets the three computed values together, so the displayed calculation and the stored amount
	 * come from one computation.
	 */
	public void setTaxAmount(Double amountForCalculation, Double taxToCompound, Double taxAmount)
	{
		this.amountForCalculation = amountForCalculation;
		this.taxToCompound = taxToCompound;
		this.taxAmount = taxAmount;
	}

	/**
	 * There is no method to restore applicability once it has been cleared.
	 */
	public void setNotApplicable(String reason) {
		this.applicable= false;
		notApplicableReason = reason;
	}

	@Override
	public int compareTo(TransactionLineItemTax o) {
		// Comparing o to this reverses Boolean order, so applicable taxes sort first and ties go
		// by taxId ascending. For example, an applicable tax 5 sorts before a not-applicable tax
		// 2.
		int c = o.applicable.compareTo(this.applicable);
		if (c==0) {
			return this.taxId.compareTo(o.taxId);
		} else {
			return c;
		}
	}

	public boolean isAppliable() {
		return applicable;
	}

	@Override
	public Color getBackgroundColor()
	{
		// Gray for a not-applicable tax takes priority over gold for a compounding tax. null
		// leaves the table's default color.
		if (!applicable) {
			return Constants.GRAY;
		}
		if (taxToCompound != null && taxToCompound > 0)
		{
			return Constants.PURDUE_GOLD;
		}
		return null;
	}
	
	@Override
	public String getToolTip()
	{
		// Extends the base tooltip. For an applicable, compounding tax it lists the names of the
		// taxes it compounds on, each looked up in the map. The reason line is appended whenever
		// setNotApplicable has been called.
		String s = super.getToolTip();
		if (applicable) {
			s += "<br>Tax Applied";
			if (taxToCompound != null && taxToCompound > 0)
			{
				SalesTax st = SMoKEMetaData.getSalesTaxMap().get(taxId);
				if (st != null)
				{
					s += "<br><br>" + st.getName() + " is a compounding tax.";
					s += "<br>The following taxes are compounded into this tax:";
					for (Integer i : st.getCompoundTaxOn())
					{
						s += "<br>" + SMoKEMetaData.getSalesTaxMap().get(i).getName();
					}
				}
			}
		} else  {
			s+= "<br>Tax NOT Applied";
		}
		if (notApplicableReason != null) {
			s += "<br>Reason: " + notApplicableReason;
		}
		return s;
	}
}
