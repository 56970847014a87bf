/*
 * Maps one row of the smsMDR table to an HBObjectDB that can save itself and show itself in an
 * HBTable. Each row is a monthly report record with a status, a file name and a billed flag.
 * getQueryBuilder lists the columns, getPreparedStatement binds the field values in that same
 * order, and createFromResultSet reads a row back. getV and getMetaData supply a table row and its
 * matching column headers. Setters change only memory, while setImported and the manual-import
 * constructor also write to the database.
 */
package com.solvitor.modules.smsModule.billing;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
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
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SmsMDR extends HBObjectDB {


	/**
	 * Built from the class's identity hash code, so the value can differ between JVM runs. It only
	 * tells this class's two table layouts apart within one run and should not be stored.
	 */
	public static final int MDI_BASIC = SmsMDR.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = SmsMDR.class.hashCode()+1;
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Statuses compared by the is... checks: RECEIVED while the report is being created, COMPLETED
	 * when it is ready to download, then DOWNLOADED and IMPORTED.
	 */
	private static final String REPORT_STATUS_RECEIVED = "RECEIVED";
	private static final String REPORT_STATUS_COMPLETED = "COMPLETED";
	private static final String REPORT_STATUS_DOWNLOADED = "DOWNLOADED";
	private static final String REPORT_STATUS_IMPORTED = "IMPORTED";


	private Integer year = null;
	private Integer month = null;
	private String type = null;
	private String status = null;
	private String description = null;
	private String reportId = null;
	private String filename = null;
	private boolean billed = false;

	/**
	 * Records a manually imported file for the given month as already downloaded and writes it to
	 * the global database at once, so constructing one has a side effect.
	 */
	public SmsMDR(int year, int month, String filename)
	{
		super(null);

		this.year = year;
		this.month = month;
		this.type = "MDR";
		this.status = "DOWNLOADED";
		this.description = "Manual Import";
		this.reportId = "MANUAL";
		this.filename = filename;
		this.billed = false;
		this.updateOrInsert(SmokeUtils.getDatabaseGlobal());
	}


	/**
	 * Builds an object from stored values without touching the database; createFromResultSet uses
	 * it.
	 */
	public SmsMDR(Integer id, Integer year, Integer month, String type, String status, String description, String reportId, String filename, boolean billed)
	{
		super(id);
		this.year = year;
		this.month = month;
		this.type = type;
		this.status = status;
		this.description = description;
		this.reportId = reportId;
		this.filename = filename;
		this.billed = billed;
	}


	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Binding must follow the column order of getQueryBuilder, so a column added there needs a
		// matching bind here at the same position.
		PreparedStatement ps = buildPreparedStatement(db,updateOrInsert);
		int i = 1;

		// mode 2 binds only the where clause
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, this.year);
			Utils.psSetParam(ps, i++, this.month);
			Utils.psSetParam(ps, i++, this.type);
			Utils.psSetParam(ps, i++, this.status);
			Utils.psSetParam(ps, i++, this.description);
			Utils.psSetParam(ps, i++, this.reportId);
			Utils.psSetParam(ps, i++, this.filename);
			Utils.psSetParam(ps, i++, this.billed);
		}
		// The id for the where clause is bound after the value parameters, at the next index.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}


	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("smsMDR");
		qb.addColumn("year");
		qb.addColumn("month");
		qb.addColumn("type");
		qb.addColumn("status");
		qb.addColumn("description");
		qb.addColumn("reportId");
		qb.addColumn("filename");
		qb.addColumn("billed");
		// id is the only where column, which is why getPreparedStatement binds it last.
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		// Element order matches the columns from getMetaData: first the object itself for the id
		// column, then the fields in order.
		if (metaDataIndex == SmsMDR.MDI_BASIC )
		{
			v.addElement(this);
			v.addElement(this.year);
			v.addElement(this.month);
			v.addElement(this.type);
			v.addElement(this.status);
			v.addElement(this.description);
			v.addElement(this.reportId);
			v.addElement(this.filename);
			v.addElement(Boolean.valueOf(this.billed));
		}
		else if (metaDataIndex == SmsMDR.MDI_BASIC_TO_STRING_ONLY )
		{
			v.addElement(this);
		}

		return v;
	}

	@Override
	public String toString() {
		return "SmsMDR [year=" + year + ", month=" + month + ", type=" + type + ", status=" + status + ", description="
				+ description + ", reportId=" + reportId + ", filename=" + filename + ", billed=" + billed + "]";
	}

	@Override
	public int getBasicMetaDataIndex() {
		return SmsMDR.MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// The first column holds the SmsMDR itself and is marked as the object column below, which
		// is why getV puts this first.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", SmsMDR.class, null, new Integer(0), new Integer(50));
		HBTableColumn tc1 = new HBTableColumn("<html><center>year</html>", String.class, null, new Integer(2), new Integer(50));
		HBTableColumn tc2 = new HBTableColumn("<html><center>month</html>", String.class, null, new Integer(2), new Integer(50));
		HBTableColumn tc3 = new HBTableColumn("<html><center>type</html>", String.class, null, new Integer(2), new Integer(50));
		HBTableColumn tc4 = new HBTableColumn("<html><center>status</html>", String.class, null, new Integer(2), new Integer(50));
		HBTableColumn tc5 = new HBTableColumn("<html><center>description</html>", String.class, null, new Integer(2), new Integer(50));
		HBTableColumn tc6 = new HBTableColumn("<html><center>reportId</html>", String.class, null, new Integer(2), new Integer(50));
		HBTableColumn tc7 = new HBTableColumn("<html><center>filename</html>", String.class, null, new Integer(0), new Integer(50));
		HBTableColumn tc8 = new HBTableColumn("<html><center>billed</html>", Boolean.class, null, new Integer(0), new Integer(50));

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		data.addColumn(tc8);

		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}


	public static SmsMDR createFromResultSet(ResultSet rs) throws SQLException {

		// Read as a primitive int, so a null id becomes 0 under JDBC getInt.
		int id = rs.getInt("id");

		Integer year = Utils.resultSetGetInteger(rs, "year");
		Integer month = Utils.resultSetGetInteger(rs, "month");
		String type = Utils.resultSetGetString(rs, "type");
		String status = Utils.resultSetGetString(rs, "status");
		String description = Utils.resultSetGetString(rs, "description");
		String reportId = Utils.resultSetGetString(rs, "reportId");
		String filename = Utils.resultSetGetString(rs, "filename");
		Boolean billed = Utils.resultSetGetBoolean(rs, "billed");

		return new SmsMDR(id, year, month, type, status, description, reportId, filename,billed.booleanValue());
	}


	public Integer getYear() {
		return year;
	}


	public void setYear(Integer year) {
		this.year = year;
	}


	public Integer getMonth() {
		return month;
	}


	public void setMonth(Integer month) {
		this.month = month;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getReportId() {
		return reportId;
	}


	public void setReportId(String reportId) {
		this.reportId = reportId;
	}


	public String getFilename() {
		return filename;
	}


	/**
	 * Also marks the report as DOWNLOADED, but only in memory; the caller must save it.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
		this.status = REPORT_STATUS_DOWNLOADED;
	}


	/**
	 * Unlike the setters, this saves the new status at once through updateOrInsert.
	 */
	public void setImported(DatabaseAccessGlobal dbG) {
		this.status = REPORT_STATUS_IMPORTED;
		this.updateOrInsert(dbG);
	}


	public boolean isBilled() {
		return billed;
	}


	public void setBilled(boolean billed) {
		this.billed = billed;
	}

	/**
	 * True only for COMPLETED; a null status makes all four checks false.
	 */
	public boolean isReadyForDownload()
	{
		return this.status != null && this.status.equals(REPORT_STATUS_COMPLETED);
	}

	/**
	 * An imported report also counts as downloaded.
	 */
	public boolean isAlreadyDownloaded()
	{
		return this.status != null && (this.status.equals(REPORT_STATUS_DOWNLOADED) || this.isAlreadyImported());
	}

	public boolean isAlreadyImported()
	{
		return this.status != null && this.status.equals(REPORT_STATUS_IMPORTED);
	}

	public boolean isBeingCreated()
	{
		return this.status != null && this.status.equals(REPORT_STATUS_RECEIVED);
	}
}
