package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.util.LinkedList;

/**
 * Counts read and unread receipts while excluding the sender's own receipt. The stored list still
 * includes every receipt.
 */
public class ReadReceiptCount
{

	private int					read	= 0;
	private int					unread	= 0;
	private LinkedList<ReadReceipt>	receipts = new LinkedList<>();


	public ReadReceiptCount(final HBUserGlobal fromUser, final LinkedList<ReadReceipt> receipts)
	{
		this.receipts = receipts;
		for (final ReadReceipt rr : receipts)
		{
			// Each receipt's user must be non-null, otherwise isNotSameUser throws. A sender that no
			// longer exists (null) skips no receipt.
			if (fromUser == null || rr.getUser().isNotSameUser(fromUser))
			{
				// A present timestamp counts as read and a null timestamp counts as unread, for
				// example three receipts with timestamps and one without give read=3 and unread=1.
				if (rr.getDateTime() != null)
				{
					this.read++;
				}
				else
				{
					this.unread++;
				}
			}
		}
	}


	public int getRead()
	{
		return this.read;
	}


	public int getUnread()
	{
		return this.unread;
	}


	public LinkedList<ReadReceipt> getReceipts()
	{
		return this.receipts;
	}

}
