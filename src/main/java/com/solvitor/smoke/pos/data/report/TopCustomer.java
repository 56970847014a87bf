/*
 * Carries per-account sales figures for a top customers table: name, discount level, transaction
 * count and total, average ticket and last transaction date. getV emits the values in the order of
 * the eight columns from getMetaData. The discount level id is resolved lazily to a Membership,
 * and both the level-name column and the row background colour are taken from it.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.smoke.pos.data.customers.Membership;
import com.solvitor.smoke.pos.data.customers.MembershipLevels;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class TopCustomer extends HBObject
{
	public static final int MDI_BASIC = TopCustomer.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}

	private String firstName = null;
	private String lastName = null;
	/**
	 * Nullable; null means no discount level, which leads to no membership and a yellow row.
	 */
	private Integer discountLevel = null;
	private int transactionCount = 0;
	private double transactionTotal = 0d;
	private double averageTicket = 0d;
	private DateTime lastTransaction = null;
	
	public TopCustomer(Integer accountId, String firstName, String lastName, Integer discountLevel, int transactionCount, double transactionTotal, double averageTicket, DateTime lastTransaction)
	{	super(accountId);
		this.firstName = firstName;
		this.lastName = lastName;
		this.discountLevel = discountLevel;
		this.transactionCount = transactionCount;
		this.transactionTotal = transactionTotal;
		this.averageTicket = averageTicket;
		this.lastTransaction = lastTransaction;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{	Vector<Object> v = new Vector<Object>();
		
		// metaDataIndex is ignored, so every index gets the same eight elements, starting with the
		// object itself for the ID column.
		v.addElement(this);
		v.addElement(firstName);
		v.addElement(lastName);
		// The name column is left empty when there is no membership, which includes level 1
		// because getMembership maps it to null.
		String discountLevelName = "";
		Membership m = getMembership();
		if(m!=null)
			discountLevelName = m.getName();
		v.addElement(discountLevelName);
		v.addElement(transactionCount);
		v.addElement(transactionTotal);
		v.addElement(averageTicket);
		v.addElement(lastTransaction);
		
		return v;
	}
	
	/**
	 * Cache for getMembership; a null result is not cached, so the level is looked up again on
	 * each call when it resolves to level 1.
	 */
	private Membership membership = null;
	private Membership getMembership()
	{	if(membership==null && discountLevel!=null)
		{	membership = MembershipLevels.getMembership(discountLevel);
			// If the customer's membership is the one with id 1
			// then set it to null so there are no color indicators
			if(membership.getId().equals(1))
				membership = null;
		}
		return membership;
	}
	
	/**
	 * The three colours are exclusive: no membership gives yellow, an active non-membership level
	 * gray, an active membership green; an inactive level gives none of them.
	 */
	@Override
	public boolean makeBackgroundGray()
	{	Membership m = getMembership();
		return m!=null && m.isActive() && !m.isMembership();
	}
	@Override
	public boolean makeBackgroundGreen()
	{	Membership m = getMembership();
		return m!=null && m.isActive() && m.isMembership();
	}
	@Override
	public boolean makeBackgroundYellow()
	{	Membership m = getMembership();
		return m==null;
	}
	
	/**
	 * The ID column shows the account id as text.
	 */
	@Override
	public String toString() {return String.valueOf(getId());}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{	if(metaDataIndex==MDI_BASIC)
		{	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// Headers are HTML so that br tags can split them over several lines.
			HBTableColumn t0 = new HBTableColumn("<html><center>ID<br>&nbsp;<br>&nbsp;", TopCustomer.class, null, 0, 50);
			HBTableColumn t1 = new HBTableColumn("<html><center>First Name", String.class, null, 0, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Last Name", String.class, null, 0, 200);
			HBTableColumn tDiscountLevel = new HBTableColumn("<html><center>Discount Level", String.class, null, 0, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Transaction<br>Count", Integer.class, null, 0, 100);
			HBTableColumn t4 = new HBTableColumn("<html><center>Transaction<br>Total", Double.class, 0, 4, 100);
			HBTableColumn t5 = new HBTableColumn("<html><center>Average<br>$/Ticket", Double.class, 0, 4, 100);
			HBTableColumn t6 = new HBTableColumn("<html><center>Last<br>Transaction", DateTime.class, 70, 0, 200);
			
			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(tDiscountLevel);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			
			data.setFontSize(12);
			// Several rows can be selected at once, unlike the single-selection survey tables.
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			return data;
		}
		return null;
	}
	
	/**
	 * The object id is the account id passed to the constructor.
	 */
	@Override
	public Integer getAccountIdInteger()
	{	return id; 
	}
}
