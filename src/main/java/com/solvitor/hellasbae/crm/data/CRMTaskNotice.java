/*
 * Records one reminder notice for a task: the task id and the time of the notice, kept in the
 * crmTaskNotice table. CRMTask reads the latest notice to hold back repeated reminders. This type
 * supplies the row mapping, the bind order and a simple three-column table view.
 */
package com.solvitor.hellasbae.crm.data;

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

import org.joda.time.DateTime;

public class CRMTaskNotice extends HBObjectDB
{
static final public int MDI_BASIC = CRMTaskNotice.class.hashCode();
static final public int MDI_BASIC_TO_STRING_ONLY = CRMTaskNotice.class.hashCode() + 1;

private Integer crmTaskId = null;
private DateTime dateTime = null;

public CRMTaskNotice(Integer id, Integer crmTaskId, DateTime dateTime)
{
    super(id);
    this.crmTaskId = crmTaskId;
    this.dateTime = dateTime;
}

@Override
public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
{
	PreparedStatement ps;
	ps = buildPreparedStatement(db, updateOrInsert);

	// The two fields fill indexes 1 and 2 in getQueryBuilder's column order and index 3 is passed
	// on for the id; mode 2 passes index 1 straight to setIdToPreparedSet.
	int i = 1;
	if (updateOrInsert != 2)
	{
		Utils.psSetParam(ps, i++, this.crmTaskId);
		Utils.psSetParamAsTimestamp(ps, i++, this.dateTime);
	}
	super.setIdToPreparedSet(ps, i++, updateOrInsert);
	return ps;
}

@Override
public QueryBuilderNew getQueryBuilder()
{
    QueryBuilderNew qb = new QueryBuilderNew("crmTaskNotice");
	qb.addColumn("crmTaskId");
	qb.addColumn("dateTime");
	qb.addWhereColumn("id");

	return qb;
}

@Override
public Vector<Object> getV(int metaDataIndex)
{
	// MDI_BASIC gives the notice, the task id and the time, in the column order getMetaData uses;
	// the to-string index gives only the notice.
	Vector<Object> v = new Vector();
	if (metaDataIndex == MDI_BASIC)
	{
	    v.addElement(this);
		v.addElement(crmTaskId);
	    v.addElement(dateTime);
	}

	else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
	{
	    v.addElement(this);
	}

	return v;
}

@Override
public String toString()
{
    // The Id column holds the notice object, so this id is what that column shows.
    return String.valueOf(this.id);
}

@Override
public int getBasicMetaDataIndex()
{
	return MDI_BASIC;
}

static public HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
{
	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

	// The same three columns are added whatever metaDataIndex is passed.
	HBTableColumn tcId = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CRMTaskNotice.class, null, 0, 50);
	HBTableColumn tcCrmTaskId = new HBTableColumn("<html><center>crmTaskId</html>", Integer.class, null, 0, 50);
	HBTableColumn tcDateTime = new HBTableColumn("<html><center>dateTime</html>", DateTime.class, 70, 2, 50);

	data.addColumn(tcId);
	data.addColumn(tcCrmTaskId);
	data.addColumn(tcDateTime);
	
	tcId.setAsObjectColumn();

	data.setFontSize(12);
	data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	return data;
}

static public CRMTaskNotice createFromResultSet(ResultSet rs) throws SQLException
{
	int id = rs.getInt("id");
	Integer crmTaskId = Utils.resultSetGetInteger(rs, "crmTaskId");
	// Read back from a timestamp, matching psSetParamAsTimestamp in getPreparedStatement.
	DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");

	return new CRMTaskNotice(id, crmTaskId, dateTime);
}

public DateTime getDateTime()
{
    return this.dateTime;
}


}
