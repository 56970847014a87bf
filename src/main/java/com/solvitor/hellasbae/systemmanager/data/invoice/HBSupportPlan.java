/*
 * Models a support plan stored in the hbSupportPlan table, together with the invoice items that
 * belong to it. getMetaData defines the columns of a single-selection table, and getV supplies one
 * plan's row for it. Saving binds fields in the column order that getQueryBuilder lists.
 * updateOrInsert saves the plan first, then stamps each invoice item with the plan's id and saves
 * it. createFromResultSet rebuilds a plan from one row and loads its items in a second lookup.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class HBSupportPlan extends HBObjectDB
{
	/**
	 * Derived from the class identity hash, so it only works as an in-process key for choosing a
	 * column layout, not as a value to store.
	 */
	public static final int MDI_BASIC = HBSupportPlan.class.hashCode();

	/**
	 * Billing codes 0 to 2 index BILLING_FREQUENCY; -1 marks an unknown frequency and has no
	 * label.
	 */
	public static final int BILLING_FREQUENCY_UNKNOWN = -1;
	public static final int BILLING_FREQUENCY_STARTUP_ONLY = 0;
	public static final int BILLING_FREQUENCY_MONTHLY = 1;
	public static final int BILLING_FREQUENCY_ANNUAL = 2;
	public static final String[] BILLING_FREQUENCY = {"Initial", "Monthly", "Annual"};

	/**
	 * Codes 0 and 1 index WHEN_TO_CREATE_INVOICE; -1 has no label.
	 */
	public static final int WHEN_TO_CREATE_INVOICE_UNKNOWN = -1;
	public static final int WHEN_TO_CREATE_INVOICE_START_OF_MONTH = 0;
	public static final int WHEN_TO_CREATE_INVOICE_WHEN_MONTH_IS_OVER = 1;
	public static final String[] WHEN_TO_CREATE_INVOICE = {"Start of Month", "End of Month"};

	private String name = null;
	private String description = null;
	private Integer moduleId = null;
	private Integer billingFrequency = null;
	private Integer whenToCreateInvoice = null;
	private boolean active = true;
	private LinkedList<HBSupportPlanInvoiceItem> invoiceItems = new LinkedList<HBSupportPlanInvoiceItem>();

	/**
	 * The item list is kept by reference, so later changes to the caller's list are seen by
	 * updateOrInsert.
	 */
	public HBSupportPlan(Integer id, String name, String description, Integer moduleId, Integer billingFrequency, Integer whenToCreateInvoice, boolean active, LinkedList<HBSupportPlanInvoiceItem> invoiceItems)
	{
		super(id);
		this.name = name;
		this.description = description;
		this.moduleId = moduleId;
		this.billingFrequency = billingFrequency;
		this.whenToCreateInvoice = whenToCreateInvoice;
		this.active = active;
		this.invoiceItems = invoiceItems;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// The plan itself fills the second cell, so the table shows its name through toString.
		Vector<Object> v = new Vector<Object>();
		v.addElement(id);
		v.addElement(this);
		// The third cell is added only for this index, matching the extra column that getMetaData
		// adds for the same index.
		if(metaDataIndex == StoreSupportPlan.MDI_BASIC)
		{
			v.addElement(getBillingFrequencyDisplay());
		}
		return(v);
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn t0 = new HBTableColumn("<html><center>Support<br>Plan Id</html>", Integer.class, null, 2, 50);
		HBTableColumn t1 = new HBTableColumn("<html><center>Support<br>Plan</html>", HBSupportPlan.class, null, 2, 1000);

		data.addColumn(t0);
		data.addColumn(t1);
		if(metaDataIndex == StoreSupportPlan.MDI_BASIC)
		{
			HBTableColumn t2 = new HBTableColumn("<html><center>Billing<br>Frequency</html>", String.class, null, 2, 600);
			data.addColumn(t2);
		}
		t1.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return(data);
	}

	public String getName()
	{
		return(name);
	}

	public String getDescription()
	{
		return(description);
	}

	public Integer getModuleId()
	{
		return(moduleId);
	}

	public Integer getBillingFrequency()
	{
		return(billingFrequency);
	}

	public String getBillingFrequencyDisplay()
	{
		// Indexes the label array directly, so a code of -1 throws ArrayIndexOutOfBoundsException
		// and a null code throws NullPointerException on unboxing.
		return(BILLING_FREQUENCY[billingFrequency]);
	}


	public String getWhenToCreateInvoiceDisplay()
	{
		// Same direct indexing as the billing label: only 0 and 1 are valid.
		return(WHEN_TO_CREATE_INVOICE[whenToCreateInvoice]);
	}

	public Integer getWhenToCreateInvoice()
	{
		return(whenToCreateInvoice);
	}

	public boolean isActive()
	{
		return(active);
	}


	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setModuleId(Integer moduleId)
	{
		this.moduleId = moduleId;
	}

	public void setBillingFrequency(Integer billingFrequency)
	{
		this.billingFrequency = billingFrequency;
	}

	public void setWhenToCreateInvoice(Integer whenToCreateInvoice)
	{
		this.whenToCreateInvoice = whenToCreateInvoice;
	}


	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setInvoiceItems(LinkedList<HBSupportPlanInvoiceItem> invoiceItems)
	{
		this.invoiceItems = invoiceItems;
	}

	public LinkedList<HBSupportPlanInvoiceItem> getInvoiceItems()
	{
		return(invoiceItems);
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		// The parameters run 1 to 6 in getQueryBuilder's column order; moving a column in one
		// place means moving it in the other.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// In mode 2 the six field binds are skipped and the id goes to parameter 1; otherwise i
		// reaches 7 and the id is bound there.
		if(updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, moduleId);
			Utils.psSetParam(ps, i++, billingFrequency);
			Utils.psSetParam(ps, i++, whenToCreateInvoice);
			Utils.psSetParam(ps, i++, active);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return(ps);
	}

	@Override
	public String toString()
	{
		return(name);
	}

	/**
	 * The placeholder has a null id, an empty item list and billing code -1, so it has no billing
	 * label.
	 */
	public static HBSupportPlan getNoPlanObject()
	{
		HBSupportPlan supportPlan = new HBSupportPlan(null, "NO PLAN SELECTED", "NO PLAN SELECTED", null, HBSupportPlan.BILLING_FREQUENCY_UNKNOWN, HBSupportPlan.WHEN_TO_CREATE_INVOICE_START_OF_MONTH, true, new LinkedList<HBSupportPlanInvoiceItem>());
		return(supportPlan);
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The column order here fixes the bind order in getPreparedStatement, and id is used as
		// the key for the WHERE clause.
		QueryBuilderNew qb = new QueryBuilderNew("hbSupportPlan");
		qb.setTableName("hbSupportPlan");
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("moduleId");
		qb.addColumn("billingFrequency");
		qb.addColumn("whenToCreateInvoice");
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
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		// The plan must be saved before its items, because each item takes its plan id from this
		// result.
		HBResults hbr = super.updateOrInsert(db);
		// The result of each item save is ignored; only the plan's result is returned.
		for(HBSupportPlanInvoiceItem spii : invoiceItems)
		{
			spii.setHbSupportPlanId(hbr.getId());
			spii.updateOrInsert(db);
		}

		return(hbr);
	}

	public static HBSupportPlan createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String name = Utils.resultSetGetString(rs, "name");
		String description = Utils.resultSetGetString(rs, "description");
		Integer moduleId = Utils.resultSetGetInteger(rs, "moduleId");
		Integer billingFrequency = Utils.resultSetGetInteger(rs, "billingFrequency");
		Integer whenToCreateInvoice = Utils.resultSetGetInteger(rs, "whenToCreateInvoice");
		boolean active = Utils.resultSetGetBoolean(rs, "active");
		// Each plan loaded this way makes one more database call for its items, keyed by the plan
		// id just read.
		LinkedList<HBSupportPlanInvoiceItem> invoiceItems = SmokeUtils.getDatabaseGlobal().hbSupportPlanInvoiceItemsGet(id);
		return(new HBSupportPlan(id, name, description, moduleId, billingFrequency, whenToCreateInvoice, active, invoiceItems));
	}


}
