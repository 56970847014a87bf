/*
 * Tallies one account's purchases against one punch card for a progress table. Purchases arrive
 * through addEntry and are grouped per punchcard item id into PunchcardItemEntry objects, kept in
 * first-seen order. setPunchCard must be called before getV, which reads the card's targets to
 * compute the counts, total spend and completion fraction that fill the six columns declared by
 * getMetaData.
 */
package com.solvitor.smoke.pos.data.promotion;

import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardItemEntry;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class PunchcardForUser extends HBObject
{
	public static int MDI_BASIC = PunchcardForUser.class.hashCode();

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

	public String getKeyForPunchcard()
	{
		// The key joins the card name and the account display string with a hyphen; the static
		// overload below builds the same key without an instance.
		return this.punchCardName + "-" + this.account.getDisplayString(true);
	}

	public static String getKeyForPunchcard(String punchCardName, String accountDisplayString)
	{
		return punchCardName + "-" + accountDisplayString;
	}

	public void addEntry(int punchCardItemId, int punchCardItemEntryId, int transactionId, int itemId, double cost)
	{
		// Purchases for the same punchcard item id build up in one entry object; re-putting an
		// existing key keeps its place in the insertion order.
		PunchcardItemEntry existing = this.entries.get(punchCardItemId);

		if (null == existing)
		{
			existing = new PunchcardItemEntry(punchCardItemId);
		}
		existing.addEntry(punchCardItemEntryId, transactionId, itemId, cost);

		this.entries.put(punchCardItemId, existing);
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
		return this.account;
	}

	public PunchcardItemEntry getEntry(int punchCardItemId)
	{
		return this.entries.get(punchCardItemId);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		int totalCount = 0;
		int requiredCount = 0;
		// Needs the card set through setPunchCard; with no card this dereferences null.
		int itemsRequired = this.punchCard.getItemsRequired();
		v.addElement(itemsRequired);

		double totalSpent = 0;

		for (PunchcardItemEntry e : this.entries.values())
		{
			int q = e.getQuantity();
			totalCount += q;
			totalSpent += e.getTotalCost();

			int requiredCountForPunchCardItemId = this.punchCard.getCountRequiredForItem(e.getPunchCardItemId());

			// Each entry counts toward progress only up to its required quantity: with 3 required
			// and 5 bought, requiredCount gains 3 while totalCount gains 5.
			if (q <= requiredCountForPunchCardItemId)
			{
				requiredCount += q;
			}
			else
			{
				requiredCount += requiredCountForPunchCardItemId;
			}
		}

		v.addElement(requiredCount);

		v.addElement(totalCount);

		v.addElement(totalSpent);

		// For example, 4 counted of 5 required gives 0.8; a card requiring 0 items gives NaN or
		// Infinity from the floating-point division.
		double percentageComplete = ((double) requiredCount) / ((double) itemsRequired);

		v.addElement(percentageComplete);

		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			// Column order matches the element order of getV: the object itself, items required,
			// capped count, total count, total spent and fraction complete.
			HBTableColumn t0 = new HBTableColumn("<html><center>Punch<br>Card</html>", PunchcardForUser.class, null, 2, 600);
			HBTableColumn t1 = new HBTableColumn("<html><center>Items<br>Required</html>", Integer.class, null, 0, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Items<br>Purchased</html>", Integer.class, null, 0, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Total<br>Items</html>", Integer.class, null, 0, 200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Total<br>Spent</html>", Double.class, 0, 4, 200);
			HBTableColumn t5 = new HBTableColumn("<html><center>%<br>Complete</html>", Double.class, 3, 4, 200);

			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);

			data.setSetAutoCreateRowSorter(true);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}

		return null;
	}

}
