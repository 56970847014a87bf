/*
 * Checked exception for a refused access attempt that carries an integer reason code and a
 * message.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionAccess extends Exception {
	private static final long	serialVersionUID					= -963715760168409894L;
	private int					messageType							= 0;
	private String				message								= "";
	
	/**
	 * Reason codes for messageType; the constructor accepts any int, so a caller can pass a value
	 * outside this set.
	 */
	public static final int		INVALID_PASSWORD					= 1;
	public static final int		INACTIVE_USER						= 2;
	public static final int		ACCESS_REQUEST_WRONG_FUNCTION_ID	= 3;
	public static final int		ACCESS_REQUEST_ALREADY_PROCESSED	= 4;
	public static final int		ACCESS_REQUEST_MISSING				= 5;
	
	public ExceptionAccess (int messageType, String message) {
		this.message = message;
		this.messageType = messageType;
	}
	
	public int getMessageType () {
		return (messageType);
	}
	
	@Override
	public String getMessage () {
		return (message);
	}
}
