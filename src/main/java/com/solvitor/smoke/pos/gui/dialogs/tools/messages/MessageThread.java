/*
 * Groups the messages of one thread, keyed by message id, and keeps a summary of them: whether any
 * message is unread and how many, whether any is flagged or archived, and the time of the latest
 * message. addMessage and setMessages update this summary step by step, while resetFlags and
 * updateMessage rebuild it from scratch with updateStatusOfThread. compareTo sorts threads with
 * unread messages first and then by newest last message. getV and getMetaData define a
 * three-column table row.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.table.DefaultTableCellRenderer;

import org.joda.time.DateTime;

public class MessageThread
		extends HBObject implements Comparable<MessageThread>
{

	/**
	 * Like the message index, this value comes from the class hash, so it works only as an
	 * in-process key.
	 */
	public static final int	MDI_BASIC	= MessageThread.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private String							subject				= null;
	private DateTime						dateTimeStarted		= null;
	/**
	 * The constructor always replaces this default with its dateTime argument, and addMessage
	 * moves it forward only when a later message arrives.
	 */
	private DateTime						dateTimeLastMessage	= new DateTime(1979, 1, 1,1,1,1);
	private LinkedHashMap<Integer, MessageInternal>	messages			= new LinkedHashMap<Integer, MessageInternal>();
	private boolean							hasFlagged			= false;
	private boolean							hasUnread			= false;
	private boolean							isArchived			= false;
	private int								unreadMessages		= 0;
	private LinkedHashMap<String, HBUserGlobal> recipients = new LinkedHashMap<String, HBUserGlobal>(); 


	/**
	 * hasFlagged is applied only when it is non-null. The dateTime argument becomes the
	 * last-message time used for sorting and display.
	 */
	public MessageThread(final int id, final String subject, final DateTime dateTime, final LinkedHashMap<String, HBUserGlobal> recipients, final Boolean hasFlagged, final Boolean hasUnread)
	{
		super(id);
		this.subject = subject;
		this.dateTimeLastMessage = dateTime;
		this.recipients = recipients;
		if (hasFlagged != null)
		{
			this.hasFlagged = hasFlagged;
		}
	}


	/**
	 * Merges one message into the summary. The map put replaces an entry with the same id, but the
	 * counters still go up, so adding the same unread message twice counts it twice. Flags are
	 * only ever switched on here, and the last-message time only moves later.
	 */
	public void addMessage(final MessageInternal message)
	{
		this.messages.put(message.getId(), message);
		if (!message.isRead())
		{
			this.hasUnread = true;
			this.unreadMessages++;
		}
		if (message.isFlagged())
		{
			this.hasFlagged = true;
		}
		if (message.isArchived())
		{
			this.isArchived = true;
		}

		if (message.getDateTime().isAfter(this.dateTimeLastMessage))
		{
			this.dateTimeLastMessage = message.getDateTime();
		}
	}


	/**
	 * Replaces the whole map and rebuilds the flags and unread count from it. The last-message
	 * time is left unchanged.
	 */
	public void resetFlags(final LinkedHashMap<Integer, MessageInternal> messages)
	{
		this.messages = messages;
		updateStatusOfThread();

	}


	/**
	 * Clears every summary field before counting, so the result depends only on the current map.
	 * For example, three messages with two unread and one flagged give hasUnread true, a count of
	 * 2 and hasFlagged true.
	 */
	private void updateStatusOfThread()
	{
		this.hasUnread = false;
		this.hasFlagged = false;
		this.isArchived = false;
		this.unreadMessages = 0;
		for (final MessageInternal message : this.messages.values())
		{
			if (!message.isRead())
			{
				this.hasUnread = true;
				this.unreadMessages++;
			}
			if (message.isFlagged())
			{
				this.hasFlagged = true;
			}
			if (message.isArchived())
			{
				this.isArchived = true;
			}
		}

	}


	/**
	 * A thread with unread messages shows its subject in bold HTML.
	 */
	public String getSubject()
	{
		if (this.hasUnread)
		{
			return "<html><b>" + this.subject + "</html>";
		}
		return this.subject;
	}


	public DateTime getDateTime()
	{
		return this.dateTimeStarted;
	}


	public LinkedHashMap<Integer, MessageInternal> getMessages()
	{
		return this.messages;
	}


	public boolean hasFlagged()
	{
		return this.hasFlagged;
	}


	public boolean hasUnread()
	{
		return this.hasUnread;
	}


	public LinkedHashMap<String, HBUserGlobal> getRecipients()
	{
		return this.recipients;
	}


	public int getUnreadMessageCount()
	{
		return this.unreadMessages;
	}


	@Override
	public String toString()
	{
		if (this.hasUnread)
		{
			return "<html><b>" + this.id + "</html>";
		}
		return String.valueOf(id);
	}


	/**
	 * Unread threads sort first: if this thread is unread and o is not, false compared with true
	 * gives -1, which places this one earlier. Ties are then broken by the later last-message time
	 * coming first.
	 */
	@Override
	public int compareTo(final MessageThread o)
	{
		if (this.hasUnread != o.hasUnread)
		{
			return new Boolean(o.hasUnread).compareTo(new Boolean(this.hasUnread));
		}
		return o.dateTimeLastMessage.compareTo(this.dateTimeLastMessage);
	}


	/**
	 * Sets only the flag; the unread count stays as it was.
	 */
	public void setUnread()
	{
		this.hasUnread = true;
	}


	/**
	 * Adds to the existing map through addMessage instead of replacing it, unlike resetFlags.
	 */
	public void setMessages(final LinkedHashMap<Integer, MessageInternal> messagesForThread)
	{
		for (MessageInternal m:messagesForThread.values()) {
			addMessage(m);
		}
	}


	public boolean isArchived()
	{
		return isArchived;
	}


	public void setArchived(boolean isArchived)
	{
		this.isArchived = isArchived;
	}


	/**
	 * The row order is the thread itself for the hidden ID column, then the last-message time,
	 * then the subject, which is bold when the thread has unread messages.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		final Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(this.dateTimeLastMessage);
		v.addElement(getSubject());
		return v;
	}


	/**
	 * Flagged is checked first, so a flagged unread thread is purple. This is the opposite order
	 * from MessageInternal, where unread wins.
	 */
	@Override
	public Color getBackgroundColor()
	{
		if (this.hasFlagged) {
			return Constants.PURPLE;
		}
		
		if (this.hasUnread) {
			return Constants.YELLOW;
		}
		
		return null;
	}


	/**
	 * Returns null for any index other than MDI_BASIC.
	 */
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{

			final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			final HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;", MessageThread.class, null, null, 40);
			final HBTableColumn t1 = new HBTableColumn("<html><center>Last Message<br>in Thread", DateTime.class, 70, null, 200);
			final HBTableColumn t2 = new HBTableColumn("<html><center>Subject", String.class, null, DefaultTableCellRenderer.LEFT, 500);

			data.setFontSize(12);
			t0.setAsObjectColumn();
			t0.setHidden();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);

			return data;
		}
		return null;
	}


	/**
	 * Replaces the stored message with the same id, then rebuilds the thread summary from the
	 * whole map.
	 */
	public void updateMessage(MessageInternal m) {
		m=this.messages.put(m.getId(), m);
		updateStatusOfThread();
	}
}
