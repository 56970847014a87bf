/*
 * Stores one company's own version of an order mode as a row of table
 * companyanalyticordermodecompanyspecific. Each row links a company id and an order mode id to a
 * purchase-order minimum, three parameter-default references and three group values.
 * createFromResultSet reads a row and builds the object; the constructor hands most values to the
 * parent and keeps only the two ids here. getQueryBuilder fixes the column order, and
 * getPreparedStatement binds values in that same order before the id. getV and getMetaData must
 * stay in step, because the basic layout produces six cells for six columns.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CompanyAnalyticOrderModeCompanySpecific extends CompanyAnalyticOrderMode
{
	/**
	 * Both layout ids come from the class hash code, so they are only stable within one running
	 * JVM; the +1 gives the toString-only layout a separate value from the basic one.
	 */
	public static final int MDI_BASIC = CompanyAnalyticOrderModeCompanySpecific.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CompanyAnalyticOrderModeCompanySpecific.class.hashCode()+1;
	
	private Integer companyId = null;
	private Integer companyAnalyticOrderModeId = null;
	
	public CompanyAnalyticOrderModeCompanySpecific(Integer id, Integer companyId,
		Integer companyAnalyticOrderModeId, Double minAmountToCreatePurchaseOrder,
		Integer companyAnalyticParameterDefaultsGroup1,
		Integer companyAnalyticParameterDefaultsGroup2,
		Integer companyAnalyticParameterDefaultsGroup3, 
		Integer analyticSellingModeId,
		Boolean productTypeRanking,
		Integer group1, Integer group2, Integer group3)
	{
		// The parent's second and third arguments receive null and false; the company and order
		// mode ids are kept in this subclass instead.
		super(id, null, false, minAmountToCreatePurchaseOrder, companyAnalyticParameterDefaultsGroup1,
			companyAnalyticParameterDefaultsGroup2, companyAnalyticParameterDefaultsGroup3, 
			analyticSellingModeId, productTypeRanking, group1, group2, group3);
		this.companyId = companyId;
		this.companyAnalyticOrderModeId = companyAnalyticOrderModeId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// When updateOrInsert is 2, no column values are bound and the id goes to index 1.
		// Otherwise nine values fill indexes 1 to 9 and the id goes to index 10.
		if(updateOrInsert != 2)
		{
			// The binding order must match the addColumn order in getQueryBuilder exactly, or
			// values land in the wrong columns.
			Utils.psSetParam(ps, i++, companyId);
			Utils.psSetParam(ps, i++, companyAnalyticOrderModeId);
			Utils.psSetParam(ps, i++, minAmountToCreatePurchaseOrder);
			Utils.psSetParam(ps, i++, companyAnalyticParameterDefaultsGroup1);
			Utils.psSetParam(ps, i++, companyAnalyticParameterDefaultsGroup2);
			Utils.psSetParam(ps, i++, companyAnalyticParameterDefaultsGroup3);
			Utils.psSetParam(ps, i++, group1);
			Utils.psSetParam(ps, i++, group2);
			Utils.psSetParam(ps, i++, group3);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// These nine columns, followed by the id where-column, define the parameter positions that
		// getPreparedStatement fills.
		QueryBuilderNew qb = new QueryBuilderNew("companyanalyticordermodecompanyspecific");
		qb.addColumn("companyId");
		qb.addColumn("companyAnalyticOrderModeId");
		qb.addColumn("minAmountToCreatePurchaseOrder");
		qb.addColumn("companyAnalyticParameterDefaultsGroup1");
		qb.addColumn("companyAnalyticParameterDefaultsGroup2");
		qb.addColumn("companyAnalyticParameterDefaultsGroup3");
		qb.addColumn("group1");
		qb.addColumn("group2");
		qb.addColumn("group3");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// Six cells go in the same order as columns tc0 to tc5. The first cell is the object
		// itself, which the Id column displays through toString.
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(companyId);
			v.addElement(companyAnalyticOrderModeId);
			v.addElement(companyAnalyticParameterDefaultsGroup1);
			v.addElement(companyAnalyticParameterDefaultsGroup2);
			v.addElement(companyAnalyticParameterDefaultsGroup3);
		}
		else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
			v.addElement(this);
		return v;
	}
	
	public String toString()
	{
		// The Id column shows this object, so the displayed text is the row id.
		return String.valueOf(id);
	}

	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>",
			CompanyAnalyticOrderModeCompanySpecific.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>companyId</html>", 
			Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>companyAnalyticOrderModeId</html>", 
			Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>companyAnalyticParameterDefaultsGroup1</html>", 
			Integer.class, null, 0, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>companyAnalyticParameterDefaultsGroup2</html>", 
			Integer.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>companyAnalyticParameterDefaultsGroup3</html>", 
			Integer.class, null, 0, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);

		// Column 0 holds the row object itself rather than a plain value, so a selected row can be
		// mapped back to this object.
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CompanyAnalyticOrderModeCompanySpecific createFromResultSet(ResultSet rs)
	throws SQLException
	{
		// rs.getInt returns 0 for a SQL NULL id. The other fields go through Utils helpers, which
		// keep them as objects.
		int id = rs.getInt("id");
		Integer companyId = Utils.resultSetGetInteger(rs, "companyId");
		Integer companyAnalyticOrderModeId = Utils.resultSetGetInteger(rs, "companyAnalyticOrderModeId");
		Double minAmountToCreatePurchaseOrder = Utils.resultSetGetDouble(rs, "minAmountToCreatePurchaseOrder");
		Integer companyAnalyticParameterDefaultsGroup1 = Utils.resultSetGetInteger(rs, "companyAnalyticParameterDefaultsGroup1");
		Integer companyAnalyticParameterDefaultsGroup2 = Utils.resultSetGetInteger(rs, "companyAnalyticParameterDefaultsGroup2");
		Integer companyAnalyticParameterDefaultsGroup3 = Utils.resultSetGetInteger(rs, "companyAnalyticParameterDefaultsGroup3");
		Integer analyticSellingModeId = Utils.resultSetGetInteger(rs, "analyticSellingModeId");
		Boolean productTypeRanking = Utils.resultSetGetBooleanTrueIfNull(rs, "productTypeRanking");
		Integer group1 = Utils.resultSetGetInteger(rs, "group1");
		Integer group2 = Utils.resultSetGetInteger(rs, "group2");
		Integer group3 = Utils.resultSetGetInteger(rs, "group3");
		return new CompanyAnalyticOrderModeCompanySpecific(id, companyId, companyAnalyticOrderModeId,
			minAmountToCreatePurchaseOrder, companyAnalyticParameterDefaultsGroup1,
			companyAnalyticParameterDefaultsGroup2, companyAnalyticParameterDefaultsGroup3, 
			analyticSellingModeId, productTypeRanking, group1, group2, group3);
	}
	
	/**
	 * Unboxing companyId throws a NullPointerException if the object was built with a null company
	 * id.
	 */
	public int getCompanyId()
	{
		return companyId;
	}

	/**
	 * Delegates unchanged to the parent for the reorder group number given.
	 */
	protected CompanyAnalyticParameters getCompanyAnalyticParametersObject(Integer reorderGroup)
	{
		return super.getCompanyAnalyticParametersObject(reorderGroup);
	}
}
