/*
 * Checked exception for an email authentication problem that remembers the site where the user can
 * authenticate; launch() opens that site from the active window.
 */
package com.solvitor.smoke.pos.common.exceptions;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

public class ExceptionEMailAuthenticationIssue extends Exception {
	private static final long serialVersionUID = 4903601712119516677L;
	private String authenticationSite = null;
	public ExceptionEMailAuthenticationIssue(String message, String authenticationSite) {
		super(message);
		this.authenticationSite = authenticationSite;
	}
	
	public String getAuthenticationSite() {
		return authenticationSite;
	}
	
	/**
	 * Uses the site given at construction, which is null only if the caller passed null.
	 */
	public void launch() {
		Utils.launchWebsite(SmokeUtils.getActiveWindow(), authenticationSite);
	}
	
}
