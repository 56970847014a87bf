/*
 * Represents one membership payment row in the membershippaid table: the account, payment date,
 * membership level, transaction and note. Rows are read by createFromResultSet and written through
 * getPreparedStatement. getPreparedStatement binds values in the order getQueryBuilder lists the
 * columns, with the id last for the where clause. getV and getMetaData work together to show the
 * object in a table: the vector's element order matches the column order, and the object itself
 * sits in the first, object-typed column.
 */
package com.solvitor.smoke.pos.data.customers;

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

public class MembershipPaid extends HBObjectDB {

  /**
   * Both keys come from the class object's identity hash, so each record class gets its own
   * indexes, but the values hold only within one running JVM; the second key is the first plus
   * one.
   */
  public static final int MDI_BASIC = MembershipPaid.class.hashCode();
  public static final int MDI_BASIC_TO_STRING_ONLY = MembershipPaid.class.hashCode() + 1;

  private Integer accountId = null;
  private DateTime date = null;
  private Integer membershipLevel = null;
  private Integer transactionId = null;
  private String note = null;

  public MembershipPaid(Integer id, Integer accountId, DateTime date, Integer membershipLevel, Integer transactionId,
      String note) {
    super(id);
    this.accountId = accountId;
    this.date = date;
    this.membershipLevel = membershipLevel;
    this.transactionId = transactionId;
    this.note = note;
  }

  @Override
  public PreparedStatement getPreparedStatement(final Connection db, final int updateOrInsert) throws SQLException {
    final PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
    // JDBC parameters are 1-based; with all five fields bound the id lands at index 6, while in
    // mode 2 it is bound at index 1.
    int i = 1;

    // mode 2 binds only the id
    if (updateOrInsert != 2) {
      Utils.psSetParam(ps, i++, accountId);
      Utils.psSetParamAsDate(ps, i++, date);
      Utils.psSetParam(ps, i++, membershipLevel);
      Utils.psSetParam(ps, i++, transactionId);
      Utils.psSetParam(ps, i++, note);
    }
    super.setIdToPreparedSet(ps, i++, updateOrInsert);
    return ps;
  }

  @Override
  public QueryBuilderNew getQueryBuilder() {
    // Column order here must match the bind order in getPreparedStatement and the names read in
    // createFromResultSet.
    final QueryBuilderNew qb = new QueryBuilderNew("membershippaid");
    qb.addColumn("accountId");
    qb.addColumn("date");
    qb.addColumn("membershipLevel");
    qb.addColumn("transactionId");
    qb.addColumn("note");
    qb.addWhereColumn("id");
    return qb;
  }

  @Override
  public Vector<Object> getV(final int metaDataIndex) {
    final Vector<Object> v = new Vector<Object>();
    // Only the two keys are recognized; any other index yields an empty vector.
    if (metaDataIndex == MDI_BASIC) {
      // The object itself fills the Id column, which getMetaData marks as the object column and
      // which displays through toString.
      v.addElement(this);
      v.addElement(accountId);
      v.addElement(date);
      v.addElement(membershipLevel);
      v.addElement(transactionId);
      v.addElement(note);
    } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
      v.addElement(this);
    }
    return v;
  }

  @Override
  public String toString() {
    return String.valueOf(id);
  }

  @Override
  public int getBasicMetaDataIndex() {
    return MDI_BASIC;
  }

  public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex) {
    final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
    HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", MembershipPaid.class, null, 0, 50);
    HBTableColumn tc1 = new HBTableColumn("<html><center>accountId</html>", Integer.class, null, 0, 50);
    HBTableColumn tc2 = new HBTableColumn("<html><center>date</html>", DateTime.class, 67, 2, 50);
    HBTableColumn tc3 = new HBTableColumn("<html><center>membershipLevel</html>", Integer.class, null, 0, 50);
    HBTableColumn tc4 = new HBTableColumn("<html><center>transactionId</html>", Integer.class, null, 0, 50);
    HBTableColumn tc5 = new HBTableColumn("<html><center>note</html>", String.class, null, 2, 50);
    data.addColumn(tc0);
    data.addColumn(tc1);
    data.addColumn(tc2);
    data.addColumn(tc3);
    data.addColumn(tc4);
    data.addColumn(tc5);
    tc0.setAsObjectColumn();
    data.setFontSize(12);
    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    return data;
  }

  public static MembershipPaid createFromResultSet(final ResultSet rs) throws SQLException {
    // getInt reports SQL NULL as 0, so a missing id becomes 0; the other fields are read through
    // the Utils helpers under the column names used in getQueryBuilder.
    final int id = rs.getInt("id");
    final Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
    final DateTime date = Utils.resultSetGetDateTimeFromDate(rs, "date");
    final Integer membershipLevel = Utils.resultSetGetInteger(rs, "membershipLevel");
    final Integer transactionId = Utils.resultSetGetInteger(rs, "transactionId");
    final String note = Utils.resultSetGetString(rs, "note");

    return new MembershipPaid(id, accountId, date, membershipLevel, transactionId, note);
  }

  public Integer getAccountId() {
    return accountId;
  }

  public void setAccountId(final Integer accountId) {
    this.accountId = accountId;
  }

  public DateTime getDate() {
    return date;
  }

  public Integer getMembershipLevel() {
    return membershipLevel;
  }

  @Override
  public Integer getTransactionId() {
    return transactionId;
  }

  public String getNote() {
    return note;
  }

  /**
   * The expiry is not stored; AccountLevel computes it from the payment date on each call.
   */
  public DateTime getValidThru() {
    return AccountLevel.getValidThruForDate(date);
  }

}
