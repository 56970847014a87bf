/*
 * Wraps the outcome of an access check as a boolean. The public constructor makes an allowed
 * (true) object. The private constructor, reached through buildFalseAcccessObject, makes a denied
 * (false) object that carries the user, function id, names and an HTML denial message.
 * buildFalseAcccessObject looks up the group and function names for the id and registers a
 * placeholder function when none is found. processFailure opens a dialog that may grant access for
 * a denied object, and needsAccessIdAssigned reports a window with no assigned id to support.
 */
package com.solvitor.smoke.pos.data.user.access;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessLevelsFailure;

import java.util.LinkedHashSet;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.BooleanUtils;

public class HBAccess extends HBBoolean
{
	/**
	 * Empty for an allowed object; a denied object gets HTML listing the group name, function name
	 * and function id as the reference.
	 */
	private String message = "";
	private int functionId = -1;
	private String groupName = null;
	private String functionName = null;
	private HBUser user = null;
	
	public HBAccess()
	{
		// An allowed object has no user or names, and its functionId stays -1.
		super(Boolean.valueOf(true));
	}
	
	private HBAccess(HBUser user, int functionId, String groupName, String functionName)
	{
		super(Boolean.valueOf(false));
		this.user = user;
		this.functionId = functionId;
		this.groupName = groupName;
		this.functionName = functionName;
		this.message = "<html>Sorry, you do not have access to this function.<br><br>Talk to the owner of your " +
"store if you think you need it.<br><br>Give them this information:<br>Group Name: " + groupName + "<br>Function Name: " + functionName + "<br>Reference ID: " + functionId + "</html>";
	}


	public HBUser getUser(){return user;}
	public String getMessage(){return message;}
	public int getFunctionId(){return functionId;}
	public String getGroupName(){return groupName;}
	public String getFunctionName(){return functionName;}
	
	/**
	 * Renders the wrapped boolean b as "true" or "false".
	 */
	public String toString()
	{
		return BooleanUtils.toStringTrueFalse(b);
	}
	
	/**
	 * <ul><li>Displays a dialog that allows access to be granted</li>
	 * <li>If this is not possible, displays an error to the user with {@link ExceptionSmokeBasic#getMessage()}</li></ul>
	 * @param access The HBAccess object that was returned.
	 * @return true if access was granted in the dialog
	 */
	public static boolean processFailure(HBAccess access)
	{
		// Stays false if the dialog constructor throws ExceptionSmokeBasic; that exception's
		// message is shown instead.
		boolean granted = false;
		
		try
		{
			DialogAccessLevelsFailure dialog = new DialogAccessLevelsFailure(access.getUser(), access);
			dialog.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			dialog.setVisible(true);
			
			granted = dialog.isGranted();
		}
		catch (ExceptionSmokeBasic e)
		{
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

		return granted;
		
	}

	public static HBAccess buildFalseAcccessObject(HBUser user, int functionId)
	{
		// A null result means the local database has no names for this function id.
		KeyValuePair kvp = getGroupNameAndFunctionNameForFunctionId(functionId);
		
		if(null == kvp)
		{
			// The placeholder is "U-" followed by the current time in milliseconds; it serves as
			// both the simple and the full name, and the description records the id.
			String functionName = "U-" + System.currentTimeMillis();
			insertNewAccess(functionId, -100, functionName, functionName, "functionId="+functionId);
			
			// The group is "NEEDS INFORMATION" and the function name is the placeholder, so the
			// denial message can still be built.
			kvp = new KeyValuePair("NEEDS INFORMATION", functionName);
		}

		// The pair's key becomes the group name and its value becomes the function name.
		return new HBAccess(user, functionId, kvp.getKey().toString(), kvp.getValue().toString());
	}
	
	public static void insertNewAccess(int id, int accessFunctionGroupId, String simpleName, String fullName, String description)
	{
		// The same AccessFunction is inserted into the local database first and then into the
		// global one.
		AccessFunction accessFunction = new AccessFunction(Integer.valueOf(id), accessFunctionGroupId, simpleName, fullName, description, 0);
		SmokeUtils.getDB().accessFunctionInsert(accessFunction);
		SmokeUtils.getDatabaseGlobal().accessFunctionInsert(accessFunction);
	}
	
	private static KeyValuePair getGroupNameAndFunctionNameForFunctionId(int functionId)
	{
		return SmokeUtils.getDB().accessLevelFunctionGetNameForId(functionId);
	}

	
	/**
	 * Sends a message to support and pops up a message for a function that does not have access assigned
	 * @param name
	 * @param functionId
	 */
	public static void needsAccessIdAssigned(String name, int functionId)
	{
		// showMessageDialog is modal, so the support message is sent only after the user dismisses
		// this error.
		JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>There is no access allowed to this window.<br><br>Please contact support so this can be fixed.", "All Access Denied!", JOptionPane.ERROR_MESSAGE);
		
		LinkedHashSet<String> to = new LinkedHashSet<String>();
		to.add(Constants.KOSTA_CELL_EMAIL_LONG);
		
		// The body puts the passed function id next to the id SystemAccess derives from the name,
		// and adds the store name.
		MessageExternal email = new MessageExternal(false, to, null, null, "NO ACCESS ALLOWED TO WINDOW", "Window needs WINDOW_ACCESS_ID put in database.\n\nName: " + name + "\nPassed Function Id: " + functionId + "\nExpected Function Id: " + SystemAccess.getAccessFunctionIdForString(name) + "\nStore: " + SmokeUtils.getStore().getName());
		
		SmokeUtils.sendTextMessageToSupport(email);
	}



	
	

}
