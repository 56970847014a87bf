/*
 * Tracks one loyalty account's progress on one punchcard, grouping purchases by the card item they
 * counted toward, with one PunchcardItemEntry per group; getV turns this into table rows.
 * setPunchCard must be called before getV, which reads the card's per-item and total requirements.
 * The card id and name given to the constructor are kept separately from that card object.
 */
package com.solvitor.smoke.pos.data.misc.promotion.punchcard;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class PunchcardForUser extends HBObject
{
	public static int MDI_BASIC = PunchcardForUser.class.hashCode();
	/**
	 * One above MDI_BASIC, so the two layouts stay distinct while both derive from the same class
	 * hash.
	 */
	public static int MDI_BASIC_SIMPLE = PunchcardForUser.class.hashCode() + 1;
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private String punchCardName = null;
	private int punchCardId = -1;
	private HBAccount account = null;
	private LinkedHashMap<Integer, PunchcardItemEntry> entries = new LinkedHashMap<Integer, PunchcardItemEntry>();

	public PunchcardForUser(String punchCardName, int punchCardId, HBAccount account)
	{
		this.punchCardName = punchCardName;
		this.punchCardId = punchCardId;
		this.account = account;
	}

	/**
	 * Reads the account's display string, so account must be non-null. The static overload yields
	 * the same key from plain strings, e.g. "Card" and "Acct" give "Card-Acct".
	 */
	public String getKeyForPunchcard()
	{
		return punchCardName + "-" + account.getDisplayString(true);
	}

	public static String getKeyForPunchcard(String punchCardName, String accountDisplayString)
	{
		return punchCardName + "-" + accountDisplayString;
	}

	public void addEntry(int punchCardItemId, int punchCardItemEntryId, int transactionId, int itemId, double cost)
	{
		// The first purchase for a card item creates its group and later ones add to it; putting
		// the same object back keeps the LinkedHashMap's original insertion order.
		PunchcardItemEntry existing = entries.get(punchCardItemId);
		if(null == existing)
		{
			existing = new PunchcardItemEntry(punchCardItemId);
		}

		existing.addEntry(punchCardItemEntryId, transactionId, itemId, cost);

		entries.put(punchCardItemId, existing);
	}

	private Punchcard punchCard = null;
	public void setPunchCard(Punchcard punchCard)
	{
		this.punchCard = punchCard;
	}

	public int getPunchCardId()
	{
		return punchCardId;
	}

	@Override
	public String toString()
	{
		return getKeyForPunchcard();
	}

	public HBAccount getLoyaltyMember()
	{
		return account;
	}

	public PunchcardItemEntry getEntry(int punchCardItemId)
	{
		return entries.get(punchCardItemId);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		v.addElement(this);

		int totalCount = 0;
		int requiredCount = 0;
		int itemsRequired = punchCard.getItemsRequired();

		double totalSpent = 0.00d;

		for(PunchcardItemEntry e : entries.values())
		{
			int q = e.getQuantity();

			totalCount += q;
			totalSpent += e.getTotalCost();

			// Purchases beyond a card item's requirement still count toward totalCount and
			// totalSpent but are capped in requiredCount. E.g. a card needing 3 of item A and 2 of
			// brand B, with 5 A and 1 B bought, gives requiredCount 3 + 1 = 4 and totalCount 6.
			int requiredCountForPunchCardItemId = punchCard.getCountRequiredForItem(e.getPunchCardItemId());
			if(q <= requiredCountForPunchCardItemId)
			{
				requiredCount += q;
			}
			else
			{
				requiredCount += requiredCountForPunchCardItemId;
			}
		}

		// Only the basic layout gets the count and spend columns; any other index, such as
		// MDI_BASIC_SIMPLE, gets just the card and completion, matching its two columns.
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(itemsRequired);
			v.addElement(requiredCount);
			v.addElement(totalCount);
			v.addElement(totalSpent);
		}

		// Completion is a fraction, not a percentage: the example above gives 4 / 5 = 0.8. A card
		// with no required items makes this double division give NaN instead of throwing.
		double percentageComplete = ((double)requiredCount) / ((double)itemsRequired);
		v.addElement(percentageComplete);

		return v;
	}

	/**
	 * Column order in each layout must match the values getV appends for the same index; any
	 * unknown index returns null.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn punchCardColumn = new HBTableColumn("<html><center>Punch<br>Card</html>", PunchcardForUser.class, null, 2, 600);
			HBTableColumn itemsRequiredColumn = new HBTableColumn("<html><center>Items<br>Required</html>", Integer.class, null, 0, 200);
			HBTableColumn itemsPurchasedColumn = new HBTableColumn("<html><center>Items<br>Purchased</html>", Integer.class, null, 0, 200);
			HBTableColumn totalItemsColumn = new HBTableColumn("<html><center>Total<br>Items</html>", Integer.class, null, 0, 200);
			HBTableColumn totalSpentColumn = new HBTableColumn("<html><center>Total<br>Spent</html>", Double.class, 0, 4, 200);
			HBTableColumn percentCompleteColumn = new HBTableColumn("<html><center>%<br>Complete</html>", Double.class, 3, 4, 200);

			punchCardColumn.setAsObjectColumn();

			data.addColumn(punchCardColumn);
			data.addColumn(itemsRequiredColumn);
			data.addColumn(itemsPurchasedColumn);
			data.addColumn(totalItemsColumn);
			data.addColumn(totalSpentColumn);

			data.addColumn(percentCompleteColumn);

			data.setSetAutoCreateRowSorter(true);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		else if(metaDataIndex == MDI_BASIC_SIMPLE)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn punchCardColumn = new HBTableColumn("<html><center>Punch<br>Card</html>", PunchcardForUser.class, null, 2, 300);
			HBTableColumn percentCompleteColumn = new HBTableColumn("<html><center>%<br>Complete</html>", Double.class, 3, 4, 200);

			punchCardColumn.setAsObjectColumn();

			data.addColumn(punchCardColumn);
			data.addColumn(percentCompleteColumn);

			data.setSetAutoCreateRowSorter(true);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		return null;
	}
}
