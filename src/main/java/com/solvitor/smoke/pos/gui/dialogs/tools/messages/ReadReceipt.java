/*
 * Records when one user read one message; a null dateTime means the message has not been read yet.
 * getV turns a receipt into a two-cell table row.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.util.Vector;

import org.joda.time.DateTime;

public class ReadReceipt
{

	private int			id			= -1;
	private int			messageId	= -1;
	private DateTime	dateTime	= null;
	private HBUserGlobal		user		= null;


	public ReadReceipt(final int id, final int messageId, final DateTime dateTime, final HBUserGlobal user)
	{
		this.id = id;
		this.messageId = messageId;
		this.dateTime = dateTime;
		this.user = user;
	}


	public int getId()
	{
		return id;
	}


	public int getMessageId()
	{
		return messageId;
	}


	public DateTime getDateTime()
	{
		return dateTime;
	}


	public HBUserGlobal getUser()
	{
		return user;
	}
	
	/**
	 * Gives the user's name and either the formatted read time or "NOT READ". The user must be
	 * non-null, because getName is called without a check.
	 */
	public Vector<Object> getV() {
	Vector<Object> v = new Vector<>();
	v.addElement(user.getName());
	if (dateTime==null) {
		v.addElement("NOT READ");
	} else {
		v.addElement(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(dateTime.getMillis()));
	}
	return v;
	}

}
