/*
 * Represents one invoice item on a support plan, stored in the hbSupportPlanInvoiceItem table. It
 * holds only the invoice item's id and loads the full InvoiceItem on first use. That object is
 * cached and supplies both the display name and the unit price. The owning plan sets
 * hbSupportPlanId just before it saves each item, so a new plan's id reaches its items.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class HBSupportPlanInvoiceItem extends HBObjectDB
{
	/**
	 * An in-process key built from the class identity hash, like the plan's key.
	 */
	public static final int MDI_BASIC = HBSupportPlanInvoiceItem.class.hashCode();
	
	private Integer invoiceItemId = null;
	/**
	 * The default of 1 is always replaced by the constructor argument, even when that argument is
	 * null.
	 */
	private Integer itemQuantity = 1; 
	private String notes = null;
	private boolean previousMonth = false;
	private boolean active = false;
	private Integer hbSupportPlanId = null;
	private String invoiceItemName = null;

	public HBSupportPlanInvoiceItem(Integer id, Integer invoiceItemId, Integer itemQuantity, String notes, boolean previousMonth, boolean active, Integer hbSupportPlanId)
	{
		super(id);
		this.invoiceItemId = invoiceItemId;
		this.itemQuantity = itemQuantity;
		this.notes = notes;
		this.previousMonth = previousMonth;
		this.active = active;
		this.hbSupportPlanId = hbSupportPlanId;
	}

	/**
	 * The binding order is invoiceItemId, itemQuantity, notes, hbSupportPlanId, previousMonth,
	 * active, the column order of getQueryBuilder.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if(updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, invoiceItemId);
			Utils.psSetParam(ps, i++, itemQuantity);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, hbSupportPlanId);
			Utils.psSetParam(ps, i++, previousMonth);
			Utils.psSetParam(ps, i++, active);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return(ps);
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("hbSupportPlanInvoiceItem");
		qb.addColumn("invoiceItemId");
		qb.addColumn("itemQuantity");
		qb.addColumn("notes");
		qb.addColumn("hbSupportPlanId");
		qb.addColumn("previousMonth");
		qb.addColumn("active");
		qb.setWhereColumn("id");
		return(qb);
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return(MDI_BASIC);
	}

	@Override
	public Integer getItemId()
	{
		return(invoiceItemId);
	}

	public Integer getItemQuantity()
	{
		return(itemQuantity);
	}

	public boolean isPreviousMonth()
	{
		return(previousMonth);
	}

	/**
	 * A null previousMonth is read as false, while a null active is read as true, because the two
	 * fields use different null-handling helpers.
	 */
	public static HBSupportPlanInvoiceItem createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer invoiceItemId = Utils.resultSetGetInteger(rs, "invoiceItemId");
		Integer itemQuantity = Utils.resultSetGetInteger(rs, "itemQuantity");
		String notes = Utils.resultSetGetString(rs, "notes");
		boolean previousMonth = Utils.resultSetGetBooleanFalseIfNull(rs, "previousMonth");
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		Integer hbSupportPlanId = Utils.resultSetGetInteger(rs, "hbSupportPlanId");
		return(new HBSupportPlanInvoiceItem(id, invoiceItemId, itemQuantity, notes, previousMonth, active, hbSupportPlanId));
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// Row cells are the item itself (shown through its cached name), the quantity, the unit
		// price and the line total.
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		v.add(this.itemQuantity);
		InvoiceItem ii = this.getInvoiceItem();
		if(ii != null)
		{
			v.add(ii.getPricePerItem());
			// The line total is the unit price times the quantity, for example 25.0 × 3 = 75.0. A
			// null quantity would throw on unboxing here.
			v.add(ii.getPricePerItem() * this.itemQuantity);
		}
		else
		{
			v.add(null);
			v.add(null);
			v.add(null);
		}
		return(v);
	}	
	
	@Override
	public String toString()
	{
		return(getInvoiceItemName());
	}
	
	/**
	 * Null means not yet loaded, so if the lookup finds nothing the database is queried again on
	 * every call.
	 */
	private InvoiceItem invoiceItem = null;
	
	public InvoiceItem getInvoiceItem()
	{
		if(this.invoiceItem == null)
		{
			// The lookup uses the invoice item id as it stands, so changing that id would not
			// refresh a cached item.
			this.invoiceItem = SmokeUtils.getDatabaseGlobal().invoiceItemGetById(this.invoiceItemId);
		}
		return(this.invoiceItem);
	}
	
	public Integer getInvoiceItemId()
	{
		return(this.invoiceItemId);
	}
	
	/**
	 * Falls back to UNKNOWN- plus the id, for example UNKNOWN-42. That fallback is cached too, so
	 * an item found later will not replace it.
	 */
	private String getInvoiceItemName()
	{
		if(this.invoiceItemName == null)
		{
			InvoiceItem ii = this.getInvoiceItem();
			if(ii != null)
			{
				this.invoiceItemName = ii.getCustomerDescription();
			}
			else
			{
				this.invoiceItemName = "UNKNOWN-" + this.invoiceItemId;
			}
		}
		return(this.invoiceItemName);
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn t0 = new HBTableColumn("<html><center>Invoice<br>Item</html>", HBSupportPlan.class, null, 2, 500);
		HBTableColumn t1 = new HBTableColumn("<html><center>Quantity</html>", Integer.class, null, 2, 100);
		// Both money columns are Double, to match the price and total that getV places in cells 3
		// and 4.
		HBTableColumn t2 = new HBTableColumn("<html><center>$/item</html>", Double.class, 0, 2, 100);
		HBTableColumn t3 = new HBTableColumn("<html><center>Total</html>", Double.class, 0, 2, 100);
		
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		t0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return(data);
	}

	public String getNotes()
	{
		return(this.notes);
	}

	/**
	 * Called by the owning plan's updateOrInsert so the foreign key is bound as hbSupportPlanId.
	 */
	public void setHbSupportPlanId(Integer hbSupportPlanId)
	{
		this.hbSupportPlanId = hbSupportPlanId;
	}

}
