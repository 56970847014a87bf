/*
 * Represents one item on an employee's smoke list: the item and SKU, a priority and, once smoked,
 * the transaction, time, rating, review, strength and body. Rows are written through
 * getQueryBuilder and getPreparedStatement, which must bind values in the same column order. They
 * are read back through createFromResultSet, which also expects joined brandName and itemName
 * columns. getV and getMetaData build a table row and its matching headers for the same metadata
 * index, adding the smoked date and rating only for MDI_BASIC_WITHOUT_SUS. Retail price, points
 * required, the item and its employee discount are looked up on first use and cached in fields.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscount;
import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscountCalculator;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EmployeeSmokeList extends HBObjectDB implements Comparable<EmployeeSmokeList>
{
	// Metadata indexes come from the class's identity hash code, so they are distinct within one
	// run but are not fixed numbers; MDI_BASIC_WITHOUT_SUS is that hash plus two and selects the
	// wider eight-column layout.
	public static final int MDI_BASIC = EmployeeSmokeList.class.hashCode();	
	public static final int MDI_BASIC_WITHOUT_SUS = EmployeeSmokeList.class.hashCode() + 2;

	private Integer employeeId = null;
	private Integer itemSkuId = null;
	private Integer itemId = null;
	private Integer priority = null;
	private DateTime dateTime = null;
	private Integer transactionId = null;
	private Double  rating = null;
	private String  review = null;
	private Boolean visibleToCustomer = false;
	private Integer strength = 4;
	private Integer body = 4;
	private String brand = null;
	private String name = null;
	
	// Full constructor used when loading a row; every field is taken as given, so null arguments
	// for visibleToCustomer, strength or body replace the field defaults of false and 4.
	public EmployeeSmokeList(Integer id, String brand, String name, Integer employeeId, Integer itemSkuId, Integer itemId, Integer priority, DateTime datetime, Integer transactionid, Double rating, String review, Boolean visibleToCustomer, Integer strength, Integer body)
	{
		super(id);
		this.brand = brand;
		this.name = name;
		this.employeeId = employeeId;
		this.itemSkuId = itemSkuId;
		this.itemId = itemId;
		this.priority = priority;
		this.dateTime = datetime;
		this.transactionId = transactionid;
		this.rating = rating;
		this.review = review;
		this.visibleToCustomer = visibleToCustomer;
		this.strength = strength;
		this.body = body;
	}
	// Creates an unsaved entry with no id; the parameter order is employeeId, itemId, itemSkuId,
	// unlike the field order. Transaction, time, rating and review stay null, visibleToCustomer
	// stays false and strength and body start at 4.
	public EmployeeSmokeList(Integer employeeId,Integer itemId,Integer itemSkuId, int priority)
	{
		super(null);
		this.employeeId = employeeId;
		this.itemSkuId = itemSkuId;
		this.itemId = itemId;
		this.priority = priority;
	}
	// The statement comes from the base class; the eleven values are bound in the same order as
	// the columns added in getQueryBuilder, so reordering either list alone shifts every value
	// into the wrong column.
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// When updateOrInsert is 2 no column values are bound, so the id passed to
		// setIdToPreparedSet goes to index 1 instead of index 12.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, this.employeeId);
			Utils.psSetParam(ps, i++, this.itemSkuId);
			Utils.psSetParam(ps, i++, this.itemId);
			Utils.psSetParam(ps, i++, this.priority);
			Utils.psSetParamAsTimestamp(ps, i++, this.dateTime);
			Utils.psSetParam(ps, i++, this.transactionId);
			Utils.psSetParam(ps, i++, this.rating);
			Utils.psSetParam(ps, i++, this.review);
			Utils.psSetParam(ps, i++, this.visibleToCustomer);
			Utils.psSetParam(ps, i++, this.strength);
			Utils.psSetParam(ps, i++, this.body);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("employeesmokelist");
		qb.addColumn("employeeId");
		qb.addColumn("itemSkuId");
		qb.addColumn("itemId");
		qb.addColumn("priority");
		qb.addColumn("datetime");
		qb.addColumn("transactionid");
		qb.addColumn("rating");
		qb.addColumn("review");
		qb.addColumn("visibleToCustomer");
		qb.addColumn("strength");
		qb.addColumn("body");
		// The id is the only WHERE column, matching the single id parameter bound last in
		// getPreparedStatement.
		qb.addWhereColumn("id");
		return qb;
	}
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	// Sorts by ascending priority, so priority 1 comes before priority 3 whatever the names, and
	// two entries at priority 2 are ordered by name.
	public int compareTo(EmployeeSmokeList compare) 
	{
		// Priorities are Integer objects, so they are compared by value; equal or null priorities
		// fall through to ordering by name.
		if (this.priority != null && compare.priority != null && !this.priority.equals(compare.priority)) {
			return this.priority.compareTo(compare.priority);
		}
		// A null name sorts before any non-null name, and two null names compare equal.
		if (this.name == null || compare.name == null) {
			return this.name == null ? (compare.name == null ? 0 : -1) : 1;
		}
		return this.name.compareTo(compare.name);
	}
	// Each element's position matches the column at the same position in getMetaData for the same
	// index; reading retail and points required triggers the item and discount lookups.
	public Vector<Object> getV(int vectorToGet) 
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(this); //0
		v.addElement(this.priority); //1
		v.addElement(this.brand); //2
		v.addElement(this.name); //3
		v.addElement(getRetail()); //4
		v.addElement(getPointsRequired()); //5
		// The smoked date and rating are added only for MDI_BASIC_WITHOUT_SUS, matching the two
		// columns getMetaData adds for that index.
		if (vectorToGet == MDI_BASIC_WITHOUT_SUS) {
			v.addElement(this.dateTime); //6
			v.addElement(this.rating); //7
		}	
		return v;
	}
	// Takes the price from the item's SKU, trying getTransactionSku(true) and then
	// getTransactionSku(false); if neither returns a SKU the price stays 1000.0. The value is
	// cached on the first call, and nothing in this class clears it.
	public Double getRetail()
	{
		if (this.retail == null) {
			this.retail = 1000.0;
			ItemSku is = getItem().getTransactionSku(true);
			if (is != null) {
				this.retail = is.getRetail();
			} else {
				is = getItem().getTransactionSku(false);
				if (is != null) {
					this.retail = is.getRetail();
				}
			}
		}
		return this.retail;
	}
	// Caches filled on first use by getRetail, getPointsRequired, getItem and getEmployeeDiscount.
	private Double retail = null;
	private Integer pointsRequired = null;
	private HBItem item = null;
	private EmployeeDiscount ed = null;
	// Loads the item by itemId from the database on the first call and reuses it afterwards.
	private HBItem getItem()
	{
		if (this.item == null) {
			this.item = SmokeUtils.getDB().itemGetFromId(this.itemId);
		}
		return this.item;
	}
	// Computes the discount from the item's brand, product type and the retail of
	// getTransactionSku(false) only, which can differ from the price getRetail shows. With no such
	// SKU, ed stays null, so the lookup is repeated on every call.
	public EmployeeDiscount getEmployeeDiscount()
	{
		if (this.ed == null) {
			HBItem item = getItem();
			ItemSku is = item.getTransactionSku(false);
			if (is != null) {
				this.ed = EmployeeDiscountCalculator.getDiscount(this.itemId, item.getBrandId(), item.getProductTypeId(), is.getRetail());
			}
		}
		return ed;
	}
	// Points come from the employee discount, or 99999 when there is none. Either result is
	// cached, so a 99999 fallback is kept even if a later discount lookup succeeds.
	private int getPointsRequired()
	{
		if (this.pointsRequired == null) {
			EmployeeDiscount ed = getEmployeeDiscount();
			this.pointsRequired = 99999;
			if (ed != null) {
				this.pointsRequired = ed.getPointsRequired();
			}
		}
		return this.pointsRequired;
	}
	// Builds the headers for getV's row; for each index this column list must stay in step with
	// getV's element order. Column 0 is the object column holding the entry itself;
	// MDI_BASIC_WITHOUT_SUS adds the smoked date and a Review column that shows the rating.
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) 
	{
		HBTableMetaData data =  new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", EmployeeSmokeList.class, null, 0, 20);
		HBTableColumn t1 = new HBTableColumn("<html><center>&nbsp;<br>Priority</html>", Integer.class, null, 0, 50);
		HBTableColumn t2 = new HBTableColumn("<html><center>Brand</html>", String.class, null, 2, 350);
		HBTableColumn t3 = new HBTableColumn("<html><center>Item</html>", String.class, null, 2, 350);
		HBTableColumn t4 = new HBTableColumn("<html><center>Retail<br>Price<html>", Double.class, 0, 4, 50);
		HBTableColumn t5 = new HBTableColumn("<html><center>Points<br>Required<html>", Double.class, null, 0, 50);
		t0.setAsObjectColumn();
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);
		data.addColumn(t5);
		if (metaDataIndex == EmployeeSmokeList.MDI_BASIC_WITHOUT_SUS) {		
			HBTableColumn t6 = new HBTableColumn("<html><center>Smoked</html>", DateTime.class, 72, 0, 170);
			HBTableColumn t7 = new HBTableColumn("<html><center>Review<html>", Double.class, null, 0, 50);
			data.addColumn(t6);
			data.addColumn(t7);
		}
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	// Reads one joined row: besides the table's own columns, the query must supply brandName and
	// itemName, which getQueryBuilder never writes. A null strength or body comes back as null and
	// overrides the defaults of 4.
	public static EmployeeSmokeList createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		Integer employeeId = Utils.resultSetGetInteger(rs, "employeeId");
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSkuId");
		Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
		Integer priority = Utils.resultSetGetInteger(rs, "priority");
		DateTime datetime = Utils.resultSetGetDateTimeFromTimestamp(rs, "datetime");
		Integer transactionid = Utils.resultSetGetInteger(rs, "transactionid");
		Double rating = Utils.resultSetGetDouble(rs, "rating");
		String review = Utils.resultSetGetString(rs, "review");
		Boolean visibleToCustomer = Utils.resultSetGetBoolean(rs, "visibleToCustomer");
		Integer strength = Utils.resultSetGetInteger(rs, "strength");
		Integer body = Utils.resultSetGetInteger(rs, "body");
		String brand = Utils.resultSetGetString(rs, "brandName");
		String name = Utils.resultSetGetString(rs, "itemName");

		return new EmployeeSmokeList(id, brand, name, employeeId, itemSkuId, itemId, priority, datetime, transactionid, rating, review, visibleToCustomer, strength, body);
	}
	
	// Appends a heading with brand and name, the smoked date, the rating, and the review or a
	// placeholder, then two line breaks. dateTime must be set because getMillis is called on it; a
	// null rating prints as the text null.
	public HTMLEmail getHTML(HTMLEmail html)
	{
		html.addLine(this.brand + " " + this.name, 0, true, "h7", null);
		html.addLineBold("Date smoked: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(this.dateTime.getMillis()));
		html.addLineBold("Rating: " + this.rating);
		if (this.review != null) {
			html.addLine(this.review);
		} else {
			html.addLine("Not reviewed yet.");
		}
		html.addLineBreak();
		html.addLineBreak();
		return html;
	}

	//Gets
	public Integer getEmployeeId() 
	{	
		return employeeId;
	}
	public Integer getItemSkuId() 
	{
		return itemSkuId;
	}
	
	public Integer getItemId() 
	{
		return itemId;
	}
	public Integer getPriority() 
	{
		return priority;
	}
	public DateTime getDateTime() 
	{
		return dateTime;
	}
	
	public Double getRating() 
	{
		return rating;
	}
	public String getReview() 
	{
		return review;
	}
	public Boolean getVisibleToCustomer() 
	{
		return visibleToCustomer;
	}
	public Integer getStrength() 
	{
		return strength;
	}
	public Integer getBody()
	{
		return body;
	}
	public String getBrand() 
	{
		return brand;
	}
	public String getName() 
	{
		return name;
	}

	//Sets
	public void setPriority(Integer priority) 
	{
		this.priority = priority;
	}
	
	// Links the entry to the sale in which it was smoked, taking both the transaction id and its
	// timestamp.
	public void setTransactionInformation(Transaction trans)
	{
		this.transactionId = trans.getId();
		this.dateTime = trans.getTimestamp();
	}
	
	public void setRating(Double rating) 
	{
		this.rating = rating;
	}
	public void setReview(String review) 
	{
		this.review = review;
	}
	
	public String toString()
	{
		return String.valueOf(this.id);
	}
	public Integer getTransactionId()
	{
		return this.transactionId;
	}

	public void setBody(Integer body) 
	{
		this.body = body;
	}
	public void setStrength(Integer strength) 
	{
		this.strength = strength;
	}


}
