/*
 * Holds one SQL statement stored as a row of the updateQueries table, tagged with an update id, a
 * version id and a run order, and flagged as either a plain update/insert statement or
 * stored-routine text. Rows are read with createFromResultSet and written through the base class,
 * which takes its column list from getQueryBuilder and its bound values, in that same order, from
 * getPreparedStatement. getQuery returns update/insert text unchanged and reshapes routine text
 * into a bare CREATE statement. Other helpers inspect the text to build a matching drop-procedure
 * or drop-table statement, or to split out the table and column of a dropped column.
 */
package com.solvitor.hellasbae.issueReport.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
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

public class QueryToRunForUpdate extends HBObjectDB {
	
	/**
	 * These two metadata indexes pick the table layout used by getV and getMetaData; both come
	 * from the class hash code, and the query-only layout is one above the basic one.
	 */
	public static final int MDI_BASIC				= QueryToRunForUpdate.class.hashCode();
	public static final int MDI_BASIC_QUERY_ONLY	= QueryToRunForUpdate.class.hashCode() + 1;
	
	@Override
	public int getBasicMetaDataIndex() { return MDI_BASIC; }
	
	private int updateId				= -1;
	private int versionId				= -1;
	private int orderToRun				= -1;
	private String query				= null;
	private String description			= null;
	/**
	 * Defaults to true; false marks stored-routine text, which changes how getQuery and cleanQuery
	 * treat the query.
	 */
	private boolean updateInsertQuery	= true;

	public QueryToRunForUpdate(Integer id, int updateId, int versionId, int orderToRun, String query, String description, boolean updateInsertQuery) {
		super(id);
		
		this.updateId = updateId;
		this.versionId = versionId;
		this.orderToRun = orderToRun;
		this.query = query;
		this.description = description;
		this.updateInsertQuery = updateInsertQuery;
	}

	public int getUpdateId() { return updateId; }
	public void setUpdateId(int updateId) { this.updateId = updateId; }

	public int getVersionId() { return versionId; }
	public void setVersionId(int versionId) { this.versionId = versionId; }

	public int getOrderToRun() { return orderToRun; }
	public void setOrderToRun(int orderToRun) { this.orderToRun = orderToRun; }
	
	/**
	 * For routine text, getQuery removes delimiter markers and definer clauses, trims the text and
	 * prefixes CREATE when it doesn't already start with it (ignoring case). A null query is
	 * returned as null.
	 */
	public String getQuery() { 
		if (updateInsertQuery) return query; else {
			String q = query;
			
			if (q != null) {
				q = q.replaceAll("DELIMITER $$CREATE DEFINER=root@localhost", " ");
				q = q.replaceAll("DELIMITER ;", " ");
				q = q.replaceAll("DELIMITER", " ");
				q = q.replaceAll("\\$\\$", " ");
				q = q.replaceAll("DEFINER=root@localhost", "DEFINER=hellasbae@localhost");
				q = q.replaceAll("DEFINER=hellasbae@localhost", "");
				q = q.trim();
				
				if (!q.toUpperCase().startsWith("CREATE")) q = "CREATE " + q;
				if (q.toUpperCase().startsWith("DROP PROCEDURE")) q = q.replaceAll("DROP PROCEDURE", "DROP PROCEDUREDEFINER=root@localhost");
			}
			
			return q;
		}
	}
	
	public void setQuery(String query) { this.query = query; }
	
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	
	public boolean isUpdateInsertQuery() { return updateInsertQuery; }
	
	/**
	 * Returns the raw stored text rather than getQuery, so a table cell holding this object shows
	 * the query as saved.
	 */
	@Override
	public String toString() { return query; }
	
	/**
	 * Normalizes SQL before it is stored: it removes schema qualifiers and backticks, turns line
	 * breaks into one space and shrinks runs of spaces, so four spaces become two after the first
	 * pass and one after the second. A null text throws NullPointerException at trim.
	 */
	public static String cleanQuery(String text, boolean updateInsertQuery) throws ExceptionSaveProblem {
		String queryText = text.trim().replaceAll("`smoke`.", "");
		queryText = queryText.replaceAll("`hellasbae`.", "");
		queryText = queryText.replaceAll("`", "");
		
		queryText = queryText.replaceAll("[\\r\\n]+", " ");
		queryText = queryText.replaceAll("   ", " ");
		queryText = queryText.replaceAll("  ", " ");
		
		// Update/insert text must hold one statement: two or more semicolons throw, and none gets
		// one appended, so 'UPDATE t SET a=1' becomes 'UPDATE t SET a=1;'.
		if (updateInsertQuery) {
			int semiColonCount = getSemiColonCount(queryText);
			if (semiColonCount > 1) throw new ExceptionSaveProblem("There appears to " + semiColonCount + " semicolons. A query can only have one.");
			
			if (semiColonCount == 0) queryText += ";";
		}
		
		return queryText;
	}
	
	public static int getSemiColonCount(String text) { return Utils.getNumberOfTimesAStringAppears(text, ";"); }
	public static boolean hasTooManySemiColons(String text) { return (getSemiColonCount(text) > 1); }
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		
		if (metaDataIndex == MDI_BASIC) {
			v.add(updateId);
			v.add(this);
			v.add(description);
		} else if (metaDataIndex == MDI_BASIC_QUERY_ONLY) {
			v.add(this);
		}

		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tUpdateId		= new HBTableColumn("<html><center>Update Id</html>", Integer.class, null, 2, 50);
		HBTableColumn tObject		= new HBTableColumn("<html><center>Query</html>", QueryToRunForUpdate.class, null, 2, 700);
		HBTableColumn tDescription	= new HBTableColumn("<html><center>Description</html>", String.class, null, 2, 700);
		
		tObject.setAsObjectColumn();
		
		if (metaDataIndex == MDI_BASIC) {
			data.addColumn(tUpdateId);
			data.addColumn(tObject);
			data.addColumn(tDescription);
		} else if (metaDataIndex == MDI_BASIC_QUERY_ONLY) {
			data.addColumn(tObject);
		}
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
	

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		// 2 = delete: only the id is bound
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, updateId);
			Utils.psSetParam(ps, i++, versionId);
			Utils.psSetParam(ps, i++, orderToRun);
			Utils.psSetParam(ps, i++, query);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, updateInsertQuery);
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);

		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// This column order fixes parameter positions 1 to 6 in getPreparedStatement, so changing
		// one means changing the other.
		QueryBuilderNew qb = new QueryBuilderNew("updateQueries");
		
		qb.addColumn("updateId");
		qb.addColumn("versionId");
		qb.addColumn("orderToRun");
		qb.addColumn("query");
		qb.addColumn("description");
		qb.addColumn("updateInsertQuery");
		
		qb.setWhereColumn("id");
		
		return qb;
	}
	
	public static QueryToRunForUpdate createFromResultSet(ResultSet rs) throws SQLException {
		int id					= rs.getInt("id");
		int updateId			= rs.getInt("updateId");
		int versionId			= rs.getInt("versionId");
		int orderToRun			= rs.getInt("orderToRun");
		String queryText		= rs.getString("query");
		String description		= rs.getString("description");
		Boolean updateInsertQuery = true;
		
		updateInsertQuery = Utils.resultSetGetBooleanTrueIfNull(rs, "updateInsertQuery");
		
		return new QueryToRunForUpdate(id, updateId, versionId, orderToRun, queryText, description, updateInsertQuery);
	}

	/**
	 * Only text beginning with DELIMITER yields a name; the name runs from after "PROCEDURE " up
	 * to "()". The stored text is read as saved, not via getQuery, so the DELIMITER is still present.
	 */
	public String getStoredProcedureName() {
		String q = query;
		
		// A null query throws NullPointerException here. The 10 skipped below is the length of
		// 'PROCEDURE ', so 'DELIMITER $$ CREATE PROCEDURE doIt() BEGIN' leaves 'doIt() BEGIN', and
		// cutting at '()' keeps 'doIt'.
		if (q.startsWith("DELIMITER")) {
			q = q.substring(q.indexOf("PROCEDURE ") + 10);
			q = Utils.stringShorten(q, q.indexOf("()"));

			return q;
		}
		
		return null;
	}
	
	/**
	 * Builds a new drop-if-exists statement for this routine, with a null id and update id -1,
	 * that takes over this query's current run order. It then moves this query one step later and
	 * saves it to the global database, so an order of 5 gives the drop 5 and this query 6. Returns
	 * null, changing nothing, when no procedure name is found.
	 */
	public QueryToRunForUpdate getDropStatement() {
		QueryToRunForUpdate q = null;
		
		String spName = getStoredProcedureName();
		if (spName != null) {
			q = new QueryToRunForUpdate(null, -1, versionId, orderToRun, "drop procedure if exists " + spName, "Drop Statement for Stored Procedure " + spName + "()", true);
			orderToRun++;
			updateOrInsert(SmokeUtils.getDatabaseGlobal());
		}
		
		return q;
	}
	
	public static final String CREATE_TABLE = "CREATE TABLE ";
	
	public boolean isCreateTable() {
		// A case-insensitive test on the raw stored text; a null query throws
		// NullPointerException.
		return query.toUpperCase().startsWith(CREATE_TABLE);
	}
	
	public static final String DROP_COLUMN = " DROP COLUMN ";
	public static final String ALTER_TABLE = "ALTER TABLE ";
	/**
	 * The spaces around DROP_COLUMN mean the phrase must appear as separate words; the test
	 * ignores case.
	 */
	public boolean isDropColumn() {
		return 
				query.toUpperCase().startsWith(ALTER_TABLE) 
				&& query.toUpperCase().contains(DROP_COLUMN);					
	}
	
	/**
	 * Uses getQuery and takes the table name as the text between 'CREATE TABLE ' and the next
	 * space, so 'CREATE TABLE items (id int);' yields 'DROP TABLE IF EXISTS items'. Other
	 * statements give null, and a name with no space after it throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getDropTableStatement() {
		String dropTableStatement = null;
		String q = getQuery();
		
		if (q.toUpperCase().startsWith(CREATE_TABLE)) {
			q = q.substring(CREATE_TABLE.length());
			String tableName = q.substring(0, q.indexOf(" "));
			
			dropTableStatement = "DROP TABLE IF EXISTS " + tableName;
		}
		
		return dropTableStatement;
	}
	
	/**
	 * Splits an ALTER TABLE ... DROP COLUMN statement into a table part and a column part. For
	 * 'ALTER TABLE items DROP COLUMN price;' the prefix and semicolon go, leaving 'items DROP
	 * COLUMN price', so the pair is items and price. Text without the phrase gives two empty
	 * strings.
	 */
	public KeyValuePair getTableAndColumn() {
		String sandbox = getQuery();

		if (sandbox.toUpperCase().startsWith(ALTER_TABLE)) sandbox = sandbox.substring(ALTER_TABLE.length());

		String tableName = "";
		String columnName = "";

		sandbox = sandbox.replaceAll(";", "");
		
		int indexSplit = sandbox.toUpperCase().indexOf(DROP_COLUMN);
		if (indexSplit > -1) {
			tableName = sandbox.substring(0, indexSplit);
			columnName = sandbox.substring(indexSplit + DROP_COLUMN.length());
		}
		
		return new KeyValuePair(tableName, columnName);
	}
}
