/*
 * Maps one row of the repcontacttimeallotment table, which holds a time allotment in minutes for a
 * rep contact and a company, to and from an object that can be shown as a table row.
 * getQueryBuilder names the columns and getPreparedStatement binds values in that same order.
 * createFromResultSet rebuilds an object from a query row. getMetaData and getV describe and fill
 * a two-column Company/Minutes table. The company is held as an id and loaded from the database on
 * first use, and the loaded object is cached.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RepInteractionTimeAllotment extends HBObjectDB {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Both indexes come from the class hash code, so their values can vary between runs, but the
	 * +1 keeps the two apart; getV branches on them.
	 */
	public final static int MDI_BASIC = RepInteractionTimeAllotment.class.hashCode(); //company, minutes
	public final static int MDI_BASIC_TO_STRING_ONLY = RepInteractionTimeAllotment.class.hashCode()+1; //company only

	private Integer repContactId = null;
	private Integer companyId = null;
	private Double timeAllotment = null;
	
	public RepInteractionTimeAllotment(Integer id, Integer repContactId, Integer companyId, Double timeAllotment) {
		super(id);
		this.repContactId = repContactId;
		this.companyId = companyId;
		this.timeAllotment = timeAllotment;
	}



	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Values are bound in the column order of getQueryBuilder (repContactId, companyId,
		// timeAllotment). The id then goes at the next index: 4 for modes other than 2, and 1 for
		// mode 2.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i=1;
		// mode 2 only needs the id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, repContactId);
			Utils.psSetParam(ps, i++, companyId);
			Utils.psSetParam(ps, i++, timeAllotment);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}



	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("repcontacttimeallotment");
		qb.addColumn("repContactId");
		qb.addColumn("companyId");
		qb.addColumn("timeAllotment");
		qb.addWhereColumn("id");
		return qb;
	}


	/**
	 * The row order must match the columns of getMetaData. The object itself fills the Company
	 * column and is rendered through toString. An index matching neither constant gives an empty
	 * vector.
	 */
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex==MDI_BASIC) {
			v.addElement(this);
			v.addElement(timeAllotment);
		} else if (metaDataIndex==MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}


	/**
	 * The name comes through getCompany, which may query the database. "UNKNOWN" is returned when
	 * companyId is null or the lookup finds no company.
	 */
	public String toString() {
		Company c = getCompany();
		String s;
		if (c==null) {
			s = "UNKNOWN";
		} else {
			s = c.getName();
		}
		return s;
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Both columns are added whatever metaDataIndex is given; the index is only passed to
	 * HBTableMetaData. Column 0 is marked as an object column because it holds the allotment
	 * itself, not a string.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
	
		HBTableColumn tc0 = new HBTableColumn("<html><center>Company</html>", RepInteractionTimeAllotment.class, null, 2, 500);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Minutes</html>", Double.class, null, 0, 100);
	
		data.addColumn(tc0);
		data.addColumn(tc3);
		
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}


	/**
	 * The column labels must match the names used in getQueryBuilder.
	 */
	public static RepInteractionTimeAllotment createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer repContactId = Utils.resultSetGetInteger(rs, "repContactId");
		Integer companyId = Utils.resultSetGetInteger(rs, "companyId");
		Double timeAllotment = Utils.resultSetGetDouble(rs, "timeAllotment");

		return new RepInteractionTimeAllotment(id, repContactId, companyId, timeAllotment);
	}



	/**
	 * @return the repContactId
	 */
	public Integer getRepContactId() {
		return repContactId;
	}



	/**
	 * @param repContactId the repContactId to set
	 */
	public void setRepInteractionId(Integer repContactId) {
		this.repContactId = repContactId;
	}



	/**
	 * @return the timeAllotment
	 */
	public Double getTimeAllotment() {
		return timeAllotment;
	}



	/**
	 * @param timeAllotment the timeAllotment to set
	 */
	public void setTimeAllotment(Double timeAllotment) {
		this.timeAllotment = timeAllotment;
	}


	/**
	 * Caches the company for companyId; it is filled by setCompany or lazily by getCompany.
	 */
	private Company companyObject = null;


	/**
	 * @param companyObjectParam the companyObject to set
	 */
	public void setCompany(Company companyObjectParam) {
		// Assigning the object also updates companyId, so the stored id and the cached company
		// stay in step. Passing null clears both.
		this.companyObject = companyObjectParam;
		if (companyObject == null) {
			companyId = null;
		} else {
			companyId = companyObjectParam.getId();
		}
	}



	/**
	 * @return the companyObject
	 */
	public Company getCompany() {
		// The cache is used only when set. If the lookup returns null, the query is repeated on
		// every call.
		if (companyObject==null && companyId!=null) {
			companyObject = SmokeUtils.getDB().getCompany(companyId);
		}
		return companyObject;
	}
	
	/**
	 * @return the companyId
	 */
	public Integer getCompanyId() {
		return companyId;
	}

}
