/*
 * Holds one stored SQL statement belonging to an update, with a version, a run order, a
 * description and a flag that tells plain statements apart from stored-procedure definitions. Rows
 * come from createFromResultSet and are written back through getQueryBuilder and
 * getPreparedStatement, which use the same six data columns in the same order. cleanQuery
 * normalizes text before saving, and getQuery reshapes procedure text again when it is read. For a
 * procedure entry, getDropStatement builds a matching drop statement and moves this entry one
 * place later in the run order.
 */
package com.solvitor.issueReport.data;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class QueryToRunForUpdate extends HBObjectDB{
	public static final int MDI_BASIC = QueryToRunForUpdate.class.hashCode();
	/**
	 * One above MDI_BASIC; getV and getMetaData both branch on these two indices and must add
	 * columns in the same order.
	 */
	public static final int MDI_BASIC_QUERY_ONLY = QueryToRunForUpdate.class.hashCode()+1;
	public @Override
	int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	private int updateId = -1;
	private int versionId = -1;
	private int orderToRun = -1;
	private String query = null;
	private String description = null;
	/**
	 * True for ordinary statements; false marks a stored-procedure definition, which changes how
	 * getQuery and cleanQuery treat the text.
	 */
	private boolean updateInsertQuery = true;
	public QueryToRunForUpdate(Integer id, int updateId, int versionId, int orderToRun, String query, String description, boolean updateInsertQuery) {
		super(id);
		this.updateId = updateId;
		this.versionId = versionId;
		this.orderToRun = orderToRun;
		this.query = query;
		this.description = description;
		this.updateInsertQuery = updateInsertQuery;
	}
	public int getUpdateId() {
		return updateId;
	}
	public void setUpdateId(int updateId) {
		this.updateId = updateId;
	}
	public int getVersionId() {
		return versionId;
	}
	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}
	public int getOrderToRun() {
		return orderToRun;
	}
	public void setOrderToRun(int orderToRun) {
		this.orderToRun = orderToRun;
	}
	public String getQuery() {
		if(updateInsertQuery) {
			// Ordinary statements are returned as stored, so string literals in them keep their
			// case.
			return query;
		} else {
			// Procedure text is reshaped into a bare CREATE statement: delimiter markers and $$
			// separators become spaces, definer clauses are removed, and the result is trimmed.
			String q = query;
			//cleanup query
			if(q != null) {
				
				q = q.replaceAll("DELIMITER $$CREATE DEFINER=root@localhost", " ");
				q = q.replaceAll("DELIMITER ;"," ");
				q = q.replaceAll("DELIMITER", " ");
				q = q.replaceAll("\\$\\$"," ");
				q = q.replaceAll("DEFINER=root@localhost","DEFINER=hellasbae@localhost");
				q = q.replaceAll("DEFINER=hellasbae@localhost", "");
				q = q.trim();
				// The CREATE check ignores case, so text already starting with create is left as
				// is.
				if(!q.toUpperCase().startsWith("CREATE")) {
					q = "CREATE " + q;
				}
				if(q.toUpperCase().startsWith("DROP PROCEDURE")) {
					q = q.replaceAll("DROP PROCEDURE", "DROP PROCEDUREDEFINER=root@localhost");
				}
			}
			return q;
		}
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	public boolean isUpdateInsertQuery() {
		return updateInsertQuery;
	}
	public String toString() {
		return query;
	}
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// MDI_BASIC gives three cells and the query-only view gives one; any other index returns
		// an empty vector.
		if(metaDataIndex == MDI_BASIC) {
			v.add(updateId);
			v.add(this);
			v.add(description);
		}
		else if(metaDataIndex == MDI_BASIC_QUERY_ONLY) {
			v.add(this);
		}
		
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tUpdateId = new HBTableColumn("<html><center>Update Id</html>", Integer.class, null, 2, 50);
		HBTableColumn tObject = new HBTableColumn("<html><center>Query</html>", QueryToRunForUpdate.class, null, 2, 700);
		HBTableColumn tDescription = new HBTableColumn("<html><center>Description</html>", String.class, null, 2, 700);
		tObject.setAsObjectColumn();
		// Unlike getV's empty result, an unknown index still returns metadata, just with no
		// columns.
		if(metaDataIndex == MDI_BASIC) {
			data.addColumn(tUpdateId);
			data.addColumn(tObject);
			data.addColumn(tDescription);
		}
		else if(metaDataIndex == MDI_BASIC_QUERY_ONLY) {
			data.addColumn(tObject);
		}
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement( db,  updateOrInsert);
		int i = 1;
		// 2 = delete, which only needs the id
		if(updateOrInsert != 2){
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
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("updateQueries");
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
		// Columns are read by name, so the result set must carry id plus every column listed in
		// getQueryBuilder.
		int id = rs.getInt("id");
		int updateId = rs.getInt("updateId");
		int versionId = rs.getInt("versionId");
		int orderToRun = rs.getInt("orderToRun");
		String queryText = rs.getString("query");
		String description = rs.getString("description");
		Boolean updateInsertQuery = true;
		//defaults to true when the updateInsertQuery value is null
		updateInsertQuery = Utils.resultSetGetBooleanTrueIfNull(rs, "updateInsertQuery");
		QueryToRunForUpdate queryToRunForUpdate = new QueryToRunForUpdate(id, updateId, versionId, orderToRun, queryText, description, updateInsertQuery);
		return queryToRunForUpdate;
	}
	public static String cleanQuery(String text, boolean updateInsertQuery) throws ExceptionSaveProblem {
		// text must be non-null. Schema prefixes and all backticks are removed, and line breaks
		// collapse to single spaces; for example, "UPDATE `smoke`.`t`\nSET a=1" becomes "UPDATE t
		// SET a=1".
		String queryText =text.trim().replaceAll("`smoke`.", "");
		queryText = queryText.replaceAll("`hellasbae`.","");
		queryText = queryText.replaceAll("`", "");
		queryText = queryText.replaceAll("[\\r\\n]+", " ");
		queryText = queryText.replaceAll("   ", " ");
		queryText = queryText.replaceAll("  ", " ");
		
		// Only plain statements are checked: more than one semicolon is rejected, and a statement
		// with none gets one appended, so "UPDATE t SET a=1" is saved as "UPDATE t SET a=1;".
		// Procedure bodies keep their inner semicolons.
		if(updateInsertQuery) {
			//need to make sure there is only one and only one semicolon
			//if no semicolon add it
			int semiColonCount = QueryToRunForUpdate.getSemiColonCount(queryText);
			if(semiColonCount > 1) {
				throw new ExceptionSaveProblem("There appears to " + semiColonCount + " semicolons. A query can only have one.");
			}
			if(semiColonCount == 0) {
				queryText = queryText + ";";
			}
		}
		return queryText;
	}
	public static int getSemiColonCount(String text) {
		return Utils.getNumberOfTimesAStringAppears(text, ";");
	}
	public static boolean hasTooManySemiColons(String text) {
		return (getSemiColonCount(text) > 1);
	}
	public String getStoredProcedureName() {
		String q = query;
		// The stored text still holds "DELIMITER" for procedure definitions, so this branch
		// matches those.
		if(q.startsWith("DELIMITER")) {
			//delimiter $$create definer=`root`@`localhost` procedure `loadBAEIssueReportInformationRORev1`()
			q = q.substring(q.indexOf("PROCEDURE ") + 10);
			q = q.substring(0,q.indexOf("()"));
			return q;
		}
		return null;
	}
	public QueryToRunForUpdate getDropStatement() {
		QueryToRunForUpdate q=null;
		String spName = getStoredProcedureName();
		if(spName != null) {
			// The drop statement has no id or update id and takes this entry's current order, so
			// it runs just before the procedure; it is not saved here.
			q = new QueryToRunForUpdate(null, -1, versionId, orderToRun, "drop procedure if exists " + spName, "Drop Statement for Stored Procedure "+spName+"()", true);
			// This entry moves one slot later and is written back at once through updateOrInsert.
			orderToRun++;
			this.updateOrInsert(SmokeUtils.getDatabaseSupport());
		}
		return q;
		
	}
}
