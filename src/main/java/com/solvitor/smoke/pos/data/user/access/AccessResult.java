/*
 * Carries the outcome of an access check: whether it is allowed, the access level it required, and
 * a note.
 */
package com.solvitor.smoke.pos.data.user.access;

public class AccessResult
{
	private boolean allowed = false;
	private int accessLevelRequired = -1;
	private String note = null;
	
	public AccessResult(boolean allowed, int accessLevelRequired, String note)
	{
		this.allowed = allowed;
		this.accessLevelRequired = accessLevelRequired;
		this.note = note;
	}
	
	public boolean isAllowed() {return allowed;}
	public int getAccessLevelRequired(){return accessLevelRequired;}
	public String getNote() {return note;}

}
