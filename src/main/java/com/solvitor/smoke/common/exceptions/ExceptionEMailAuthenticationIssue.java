/*
 * Checked exception that carries a message and a site string; launch passes that site, with the
 * currently active window, to Utils.launchWebsite.
 */
package com.solvitor.smoke.common.exceptions;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;

public class ExceptionEMailAuthenticationIssue extends Exception {

	private static final long serialVersionUID = 4903601712119516677L;
	
	/**
	 * Holds whatever the constructor received, null included.
	 */
	private String authenticationSite = null;
	
	public ExceptionEMailAuthenticationIssue(String message, String authenticationSite) {
		super(message);
		this.authenticationSite = authenticationSite;
	}
	
	public String getAuthenticationSite() {
		return authenticationSite;
	}
	
	public void launch() {
		Utils.launchWebsite(SmokeUtils.getActiveWindow(), authenticationSite);
	}

}
