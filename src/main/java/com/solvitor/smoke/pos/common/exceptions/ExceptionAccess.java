/*
 * Carries an access failure with a numeric type code, the user involved and a message, and can
 * report it. handle() builds a text report of the store, station, attempting user and everyone
 * currently clocked in, logs it and sends it to the admin users as a text message.
 */
package com.solvitor.smoke.pos.common.exceptions;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExceptionAccess extends Exception {
	private static final Logger LOGGER = LogManager.getLogger();
		
	private static final long serialVersionUID = -963715760168409894L;
	private int messageType = TYPE_UNKNOWN;	
	private HBUser user = null;
	/**
	 * Kept here and returned by getMessage, because the message is never passed to the Exception
	 * superclass.
	 */
	private String message = "";
	
	public static final int TYPE_UNKNOWN = 0;
	public static final int INVALID_PASSWORD = 1;
	public static final int INACTIVE_USER = 2;
	public static final int ACCESS_REQUEST_WRONG_FUNCTION_ID = 3;
	public static final int ACCESS_REQUEST_ALREADY_PROCESSED = 4;
	public static final int ACCESS_REQUEST_MISSING = 5;
	
	/**
	 * Looks the user up by id through SMoKEMetaData; handle() copes with a null user.
	 */
	public ExceptionAccess(int messageType, int userIdProcessing, String message) {
		this(messageType, SMoKEMetaData.getUserById(userIdProcessing), message);
	}
	public ExceptionAccess(int messageType, HBUser user, String message ) {
		this.message = message;
		this.user = user;
		this.messageType = messageType;
	}
	
	public int getMessageType() {
		return messageType;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
	
	public HBUser getUser() {
		return user;
	}
	
	public void handle() {
		// With no user, the report falls back to a placeholder that includes the message; with a
		// user, its toString replaces this, so the message is left out.
		String userName = "Could not load user.\r\n" + message + "\r\n";
		if (user != null) {
			userName = user.toString();
		}
		String s = "An inactive user has attempted to access " + SMoKEMetaData.getSystemName() + "\r\n";
		s += "Store: " + SmokeUtils.getStore().getName() + "\r\n"; 
		s += "Station: " + SmokeUtils.getStation().getComputerName() +"\r\n\r\n";
		
		s += "User Attempting: " + userName + "\r\n\r\n";
		
		LinkedHashMap<Integer, HBUser> usersClockedIn = SmokeUtils.getEmployeesClockedInCurrently();
		// An empty map gives a single closing line instead of the heading and list.
		if (usersClockedIn.size() >0) {
			s += "Other Clocked In Users:\r\n";
			for (HBUser userClockedIn : usersClockedIn.values()) {
				s += userClockedIn.toString() + "\r\n";
			}
		} else {
			s += "No Users Clocked In Right Now.";
		}
		
		LOGGER.info(s);
		
		SmokeUtils.sendTextMessageFromEmailToAdminUsers(false, "INACTIVE USER ATTEMPTED ACCESS!", s);
	}
}
