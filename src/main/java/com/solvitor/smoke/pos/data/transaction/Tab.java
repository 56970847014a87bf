/*
 * Represents one customer tab: its name, location, card left on file, running total, start time,
 * birthday capture details, notes and linked account, plus the items and payments loaded onto it.
 * It persists through the HBObjectDB contract: getQueryBuilder names the tab table columns, and
 * getPreparedStatement binds values in that same order, adding the id last for updates.
 * getMetaData and getV describe and fill a single-selection table row for listing tabs. The static
 * card helpers warn staff to return a customer's card whenever a real card is on file.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Component;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Tab extends HBObjectDB implements Comparable<Tab>
{
	/**
	 * Uses the class hash code as a table-layout key, so getMetaData answers only for this value
	 * and returns null for any other index.
	 */
	public static final int MDI_BASIC = Tab.class.hashCode();

	public static final String OTHER = "Other";
	public static final String OTHER_DISPLAY_TEXT = "<html><center>Provide<br>Description</html>";
	/**
	 * Card values meaning no physical card is held; showCardMessage compares against these exact
	 * strings.
	 */
	private static final String CARD_NO_CARD = "NO CARD";
	private static final String CARD_LOYALTY_ACCOUNT = "Loyalty Account";

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * Numeric employee key stored in the database; employeeIdString is the display form used for
	 * sorting and in the table.
	 */
	private Integer employeeId = null;
	private String employeeIdString = null;
	private String tabName = null;
	private String tabLocation = null;
	private String tabCard = null;
	private String tabCardFiledUnder = null;
	private double total = 0.0;
	private DateTime date = null;
	private LinkedList<TransactionItem> items = new LinkedList<TransactionItem>();
	private LinkedList<Payment> payments = new LinkedList<Payment>();
	/**
	 * Counts units by quantity, not list entries, and is kept in step by addItem and setItems.
	 */
	private int itemCount = 0;
	private int paymentCount = 0;
	private Date birthday = null;
	private String birthdayAcquiredBy = null;
	private Integer birthdayAcquiredByUser = null;

	private Integer traceId = null;

	private Integer accountId = null; // this is a database link

	private String notes = null;

	/**
	 * Takes every persisted field as stored; items and payments start empty, and the item and
	 * payment counts stay 0 until items or payments are added or set.
	 */
	public Tab(
			Integer id,
			Integer accountId,
			Integer employeeId,
			String empIdString,
			String tabName,
			String tabLocation,
			String tabCard,
			String tabCardFiledUnder,
			double total,
			DateTime date,
			Date birthday,
		    String birthdayAcquiredBy,
			Integer birthdayAquiredByUser,
			Integer traceId,
			String notes
	)
	{
		super(id);
		this.employeeId = employeeId;
		this.employeeIdString = empIdString;
		this.tabName = tabName;
		this.tabLocation = tabLocation;
		this.tabCard = tabCard;
		this.tabCardFiledUnder = tabCardFiledUnder;
		this.total = total;
		this.date = date;
		this.birthday = birthday;
		this.birthdayAcquiredBy = birthdayAcquiredBy;
		this.birthdayAcquiredByUser = birthdayAquiredByUser;
		this.traceId = traceId;
		this.accountId = accountId;
		this.notes = notes;
		
	}
	
	public Integer getEmployeeId()
	{
		return employeeId;
	}

	public void addItem(TransactionItem item)
	{
		items.add(item);
		// Quantity is added, so an item with quantity 3 raises itemCount by 3.
		itemCount += item.getQuantity();
	}

	public LinkedList<TransactionItem> getItems()
	{
		return items;
	}

	public void addPayment(Payment payment)
	{
		payments.add(payment);
		// The count is reset to the list size after each add rather than incremented.
		paymentCount = payments.size();
	}

	public LinkedList<Payment> getPayments()
	{
		return payments;
	}

	public String getTabName()
	{
		return tabName;
	}

	public String getTabLocationX()
	{
		return tabLocation;
	}

	public String getCardForTab()
	{
		return tabCard;
	}

	public String toString()
	{
		return tabName;
	}

	public void setItems(LinkedList<TransactionItem> items)
	{
		this.items = items;
		// Recounted from scratch because the whole list is replaced; e.g. items with quantities 2
		// and 1 give 3.
		itemCount = 0;
		for (TransactionItem i : items)
		{
			itemCount += i.getQuantity();
		}
	}

	/**
	 * Get the value of total.
	 * 
	 * @return value of total.
	 */
	public double getTotal()
	{
		return total;
	}

	/**
	 * Set the value of tabName.
	 * 
	 * @param v Value to assign to tabName.
	 */
	public void setTabName(String v)
	{
		this.tabName = v;
	}

	/**
	 * Set the value of tabLocation.
	 * 
	 * @param v Value to assign to tabLocation.
	 */
	public void setTabLocationX(String v)
	{
		this.tabLocation = v;
	}

	/**
	 * Set the value of tabCard.
	 * 
	 * @param v Value to assign to tabCard.
	 */
	public void setTabCardX(String v)
	{
		this.tabCard = v;
	}

	public void setPayments(LinkedList<Payment> payments)
	{
		this.payments = payments;
	}

	/**
	 * Besides the numeric id, refreshes the display id from the user lookup, falling back to
	 * "UNKNOWN" when no user matches, so sorting and the table follow the new employee.
	 */
	public void setEmpId(int empId)
	{
		this.employeeId = empId;
		HBUser u = SMoKEMetaData.getUserById(empId);
		if (null != u)
		{
			this.employeeIdString = u.getEmpId();
		}
		else
		{
			this.employeeIdString = "UNKNOWN";
		}
	}

	/**
	 * Orders tabs by employee display id, then by tab name; both fields must be non-null on both
	 * tabs for the comparison to run.
	 */
	public int compareTo(Tab o)
	{
		int sort = this.employeeIdString.compareTo(o.employeeIdString);
		if (sort == 0)
		{
			sort = this.tabName.compareTo(o.tabName);
		}
		return sort;
	}

	public DateTime getDate()
	{
		return date;
	}

	public void setTotal(double total)
	{
		this.total = total;
	}

	public void setPaymentCount(int paymentCount)
	{
		this.paymentCount = paymentCount;
	}

	public Date getBirthday()
	{
		return birthday;
	}

	public String getBirthdayAcquiredBy()
	{
		return birthdayAcquiredBy;
	}

	public Integer getBirthdayAcquiredByUser()
	{
		return birthdayAcquiredByUser;
	}

	public void setBirthday(Date birthday)
	{
		this.birthday = birthday;
	}

	public void setBirthdayAcquiredBy(String birthdayAcquiredBy)
	{
		this.birthdayAcquiredBy = birthdayAcquiredBy;
	}

	public void setBirthdayAcquiredByUser(Integer v)
	{
		this.birthdayAcquiredByUser = v;
	}

	public Integer getTraceId()
	{
		return traceId;
	}

	public Integer getAccountId()
	{
		return accountId;
	}

	public void setAccountId(Integer i)
	{
		this.accountId = i;
	}

	public String getTabCardFiledUnderLetter()
	{
		return tabCardFiledUnder;
	}

	public int getItemCount()
	{
		return itemCount;
	}

	/**
	 * Values follow the column order of getMetaData; the notes text fills the Has Notes column and
	 * is left off when notes are null or empty, giving a six-value row.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.add(id);
		v.add(employeeIdString);
		// The tab itself fills the Name column, which is marked as an object column, so the cell
		// shows toString, the tab name.
		v.add(this);
		v.add(tabLocation);
		v.add(tabCard);
		v.add(total);
		if (notes != null && notes.length() > 0)
			v.add(notes);

		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("ID", Integer.class, null, 2, 20);
			HBTableColumn t1 = new HBTableColumn("Employee", String.class, null, 0, 100);
			HBTableColumn t2 = new HBTableColumn("Name", Tab.class, null, 2, 500);
			HBTableColumn t3 = new HBTableColumn("Location", String.class, null, 2, 300);
			HBTableColumn t4 = new HBTableColumn("Card", String.class, null, 2, 300);
			HBTableColumn t5 = new HBTableColumn("Total", Double.class, 0, 4, 200);
			HBTableColumn t6 = new HBTableColumn("Has Notes", String.class, null, 4, 200);
			t2.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.setSetAutoCreateRowSorter(true);
			data.setFontSize(30);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else
		{
			return null;
		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		// 1 = update, 0 = new insert
		if (updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0)
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		// Parameter order must match the column order in getQueryBuilder exactly; the trailing
		// numbers give each value's zero-based position.
		int index = 1;
		Utils.psSetParam(ps, index++, getTabName());// 0
		Utils.psSetParam(ps, index++, getTabCardFiledUnderLetter());// 1
		Utils.psSetParam(ps, index++, getTabLocationX());// 2
		Utils.psSetParam(ps, index++, getCardForTab());// 3
		Utils.psSetParam(ps, index++, getTotal());// 4
		Utils.psSetParam(ps, index++, getEmployeeId()); // 5
		Utils.psSetParamAsTimestamp(ps, index++, getDate());// 6
		Utils.psSetParam(ps, index++, getBirthday()); // 7
		Utils.psSetParam(ps, index++, getBirthdayAcquiredBy()); // 8
		Utils.psSetParam(ps, index++, getBirthdayAcquiredByUser()); // 9
		Utils.psSetParam(ps, index++, getTraceId()); // 10
		Utils.psSetParam(ps, index++, getAccountId()); // 11
		Utils.psSetParam(ps, index++, notes); //12

		// For updates the id is bound after the thirteen columns to fill the where clause on id.
		if (updateOrInsert == 1)
			Utils.psSetParam(ps, index++, this.getId()); // 13
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("tab");
		qb.addColumn("name");
		qb.addColumn("cardFiledUnder");
		qb.addColumn("location");
		qb.addColumn("card");
		qb.addColumn("total");
		qb.addColumn("empId");
		qb.addColumn("date");
		qb.addColumn("birthday");
		qb.addColumn("birthdayAcquiredby");
		qb.addColumn("birthdayAcquiredByUser");
		qb.addColumn("traceId");
		qb.addColumn("accountId");
		qb.addColumn("notes");
		qb.addWhereColumn("id");
		return qb;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String v)
	{
		this.notes = v;
	}

	public String getToolTip()
	{
		// Starts with two breaks so it can be appended after other HTML text; date must be set,
		// since its millis are read directly.
		String s = "<br><br>"
				+ "Tab Started on: "
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE
						.format(date.getMillis());
		s += "<br>Tab Started by: " + SMoKEMetaData.getUserName(employeeId);

		// An empty notes string still adds the Notes line; only null skips it.
		if (notes != null)
			s += "<br><br>Notes: " + notes;

		return s;
	}

	// Uses this tab's own name and card details; the static overload takes them explicitly.
	public void showCardOnFileMessage(JFrame f)
	{
		Tab.showCardOnFileMessage(f, this.tabName, this.tabCard, this.tabCardFiledUnder, false);

	}

	/**
	 * Shows a warning only when getCardMessageToUser returns text, that is, when a real card is on
	 * file.
	 */
	public static void showCardOnFileMessage(Component c, String name, String card, String cardFiledUnder,
											 boolean nonCreditPayment)
	{
		String s = getCardMessageToUser(name, card, cardFiledUnder, nonCreditPayment);
		if (s != null)
		{
			Utils.showMessageWarning(c, s);
		}
	}

	private static boolean showCardMessage(String card)
	{
		// Only a real card on file triggers the reminder; no card or a loyalty account does not.
		boolean show = false;
		if (card != null && !card.equals(CARD_NO_CARD) && !card.equals(CARD_LOYALTY_ACCOUNT))
			show = true;

		return show;
	}

	/**
	 * Returns null when no message should be shown; when nonCreditPayment is true a sharper
	 * opening line is put before the card details, and the text uses HTML line breaks as
	 * getToolTip does.
	 */
	private static String getCardMessageToUser(String name, String card, String cardFiledUnder,
			boolean nonCreditPayment)
	{
		if (showCardMessage(card))
		{
			String s = "";
			if (nonCreditPayment)
			{
				s = "Slow down! They gave you a card and aren't using it as a payment method.<br><br>";
			}
			s += "Ensure you have returned their card to the customer!<br><br>"
					+ "Name: " + name
					+ "<br>Card: " + card
					+ "<br>Card Filed Under: " + cardFiledUnder;
			return s;
		}
		return null;
	}

}
