/*
 * Gathers SMS consent statistics for one inviting user, or for the TOTAL row when the user is
 * null, optionally split into takeout or stay. The constructor reads two transaction counts for
 * the date range from the database and seeds one counter per consent status. After that,
 * addConsent filters each consent by the takeout flag and adds it to its status counter. getV
 * turns the counters and the transaction counts into one table row, whose cells must line up with
 * the columns built by getMetaData.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.tools.StatIntDoubleCounter;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class AccountConsentStatisticsByUser extends HBObject
{
	/**
	 * Built from the class hash code and returned by getBasicMetaDataIndex.
	 */
	public final static int MDI_BASIC               = AccountConsentStatisticsByUser.class.hashCode();
	public final static int VECTOR_TOTAL_BY_USER       = AccountConsentStatisticsByUser.class.hashCode() + 1;
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	
	/**
	 * Null means no takeout filter: every consent is counted, buildKey adds no suffix and the row
	 * is drawn gray.
	 */
	private Boolean takeout = null;
	/**
	 * Null stands for the TOTAL row, so the constructor passes a null user id and the counts cover
	 * all users.
	 */
	private HBUser user = null;
	private int transactionCountWithAccount = 0;
	private int transactionCountTotal = 0;
	
	private LinkedList<AccountConsent> consents = new LinkedList<AccountConsent>();
	private LinkedHashMap<Integer, StatIntDoubleCounter> stats = new LinkedHashMap<Integer, StatIntDoubleCounter>();
	
	public AccountConsentStatisticsByUser(HBUser user, DateTime start, DateTime end, Boolean takeout)
	{
		this.user = user;
		this.takeout = takeout;
		
		Integer userId = null;
		if (user != null)
			userId = user.getId();
		
		this.transactionCountTotal = SmokeUtils.getDB().getTransactionCount(start, end, null, null, null, userId, takeout);
		// Differs from the call above only by passing true as the fourth argument; getV subtracts
		// this count from the total.
		this.transactionCountWithAccount = SmokeUtils.getDB().getTransactionCount(start, end, null, true, null, userId, takeout);
		
		// insertion order defines the column order in getV
		stats.put(-1, new StatIntDoubleCounter());
		// Keys -1 to 4 must cover every value getSMSConsentStatus can return, because addConsent
		// uses the looked-up counter without a null check.
		stats.put(0, new StatIntDoubleCounter());
		stats.put(1, new StatIntDoubleCounter());
		stats.put(2, new StatIntDoubleCounter());
		stats.put(3, new StatIntDoubleCounter());
		stats.put(4, new StatIntDoubleCounter());
	}
	
	public void addConsent(AccountConsent c)
	{
		// With a null filter every consent passes; otherwise only consents whose invite takeout
		// flag matches it are counted.
		if (takeout == null || takeout == c.getInviteTakeout())
		{
			StatIntDoubleCounter stat = stats.get(c.getSMSConsentStatus());
			stat.addValues(1, c.getInviteTransactionAmount());
			// Putting an existing key back keeps its LinkedHashMap position, so the column order
			// does not change.
			stats.put(c.getSMSConsentStatus(), stat);
			
			// Kept so hasEntries can tell whether any consent passed the filter.
			consents.add(c);
		}
	}
	
	@Override
	public String toString()
	{
		return buildKey(user, takeout);
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		// First cell is the object itself, matching the object column set up in getMetaData.
		v.addElement(this);
		
		// The denominator is the sum over all statuses; for example, counts 1 and 3 give 4, so the
		// second status is shown as 3 of 4.
		int countTotal = 0;
		for (StatIntDoubleCounter stat : stats.values())
			countTotal += stat.getCount();
		
		for (StatIntDoubleCounter stat : stats.values())
		{
			// Must be set before getCountWithPercentage is read in the next step.
			stat.setCountTotal(countTotal);
			
			v.addElement(stat.getCountWithPercentage());
			v.addElement(stat.getAmountAverage());
		}
		
		// For example, 50 total and 20 with an account gives 30, shown as 30 with 30/50 formatted
		// by Constants.PERCENTAGE.
		int transactionCountWithoutAccount = transactionCountTotal - transactionCountWithAccount;
		
		v.addElement(transactionCountWithoutAccount + " [" + Constants.PERCENTAGE.format((double) transactionCountWithoutAccount / (double) transactionCountTotal) + "]");
		v.addElement(transactionCountWithAccount + " [" + Constants.PERCENTAGE.format((double) transactionCountWithAccount / (double) transactionCountTotal) + "]");
		v.addElement(transactionCountTotal);
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn t0 = new HBTableColumn("Inviting<br>User", AccountConsentStatisticsByUser.class, null, 2, 300);
		HBTableColumn t1 = new HBTableColumn("<html><center>Unknown<br><br>Count", String.class, null, 2, 100);
		HBTableColumn t2 = new HBTableColumn("<html><center>Unknown<br><br>Avg Tran", Double.class, 0, 0, 100);
		
		t0.setAsObjectColumn();
		
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		
		// The Unknown pair lines up with key -1, and each STATUS label lines up with the next key
		// from 0 to 4, so the header and the row stay aligned only while STATUS has five labels.
		for (String s : SMSConsent.STATUS)
		{
			HBTableColumn t1a = new HBTableColumn("<html><center>" + s + "<br><br>Count", String.class, null, 4, 100);
			HBTableColumn t2a = new HBTableColumn("<html><center>" + s + "<br><br>Avg Trans", Double.class, 0, 4, 100);
		
			data.addColumn(t1a);
			data.addColumn(t2a);
		}
		
		HBTableColumn t3 = new HBTableColumn("<html><center>Transactions<br>Without Account", String.class, null, 0, 100);
		HBTableColumn t4 = new HBTableColumn("<html><center>Transactions<br>With Account", String.class, null, 0, 100);
		HBTableColumn t5 = new HBTableColumn("<html><center>Transactions<br>Total", String.class, null, 0, 100);
		
		data.addColumn(t3);
		data.addColumn(t4);
		data.addColumn(t5);
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
	
	public String getKey()
	{
		return toString();
	}

	
	/**
	 * Examples: a null user with true gives "TOTAL [TAKEOUT]"; a user with false gives that user's
	 * text plus " [STAY]"; a null takeout adds nothing.
	 */
	public static String buildKey(HBUser user, Boolean takeout)
	{
		String s = "";
		
		if (user == null)
			s += "TOTAL";
		else
			s += user;
		
		if (takeout != null)
		{
			if (takeout)
				s += " [TAKEOUT]";
			else
				s += " [STAY]";
		}
		
		return s;
	}
	
	public boolean hasEntries()
	{
		return consents.size() > 0;
	}
	
	@Override
	public boolean makeBackgroundGray()
	{
		return takeout == null;
	}
}
