/*
 * Holds one recipient entry of a message: its own id, the message id, read and flag state, and the
 * user and store ids, all set once by the constructor.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

public class MessageRecipient
{
	
	private int id=-1;
	private int messageId=-1;
	private boolean read=false;
	private boolean flagged=false;
	private int userId=-1;
	private int storeId=-1;
	
	
	public MessageRecipient(int id, int messageId, boolean read, boolean flagged, int userId, int storeId)
	{
		this.id = id;
		this.messageId = messageId;
		this.read = read;
		this.flagged = flagged;
		this.userId = userId;
		this.storeId = storeId;
	}

	

}
