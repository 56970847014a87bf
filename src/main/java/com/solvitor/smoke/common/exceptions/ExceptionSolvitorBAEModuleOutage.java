/*
 * Exception for a failing module that records its id, the throwing function, a line label, the
 * cause and a user message. getMessage wraps that message in html tags. process, given the
 * caller's name, acts only while ModuleFactory still allows the module: it sends a report to
 * support, shows a dialog, then disables the module.
 */
package com.solvitor.smoke.common.exceptions;

import com.solvitor.Utils;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.common.SmokeUtils;

import javax.swing.JOptionPane;

public class ExceptionSolvitorBAEModuleOutage extends Exception {

	private static final long serialVersionUID = -50536335618870073L;

	private Integer moduleId = null;
	private String  functionThrowing = null;
	private String line = null;
	private Exception e = null;
	private String messageForUser = null;
	
	public ExceptionSolvitorBAEModuleOutage (int moduleId, String functionThrowing, String line, Exception e, String messageForUser) {
		super(messageForUser);
		this.moduleId = moduleId;
		this.functionThrowing = functionThrowing;
		this.line = line;
		this.e = e;
		this.messageForUser = messageForUser;
	}
	
	@Override
	public String getMessage () {
		return ("<html>" + super.getMessage() + "</html>");
	}
	
	public String getMessageWithOutHTML () {
		return (super.getMessage());
	}
	
	
	public void process (String functionReporting) {
		if (ModuleFactory.allowModuleToBeUsed(moduleId) == true) {
			String s = "DEACTIVATING MODULE";
			String moduleName = ModuleFactory.getModuleName (moduleId);
			s = s + "Module: " + moduleName;
			s = s + "\r\n";
			s = s + "f(x) Throw: " + functionThrowing;
			s = s + "\r\n";
			s = s + "line: " + line;
			s = s + "\r\n";
			s = s + "f(x) Reporting: " + functionReporting;
			// The cause's message and stack trace are appended only when a cause was supplied.
			if (e != null) {
				s = s + "\r\n";
				s = s + e.getMessage();
				s = s + "\r\n";
				s = s + Utils.getStringFromExceptionStackTrace(e);
			}
			SmokeUtils.sendTextMessageToSupport("Deactivating Module", s);
			
			// showMessageDialog blocks until the user closes it, so the module is disabled only
			// after that.
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Deactivating " + moduleName + "<br><br>" + messageForUser);
			
			ModuleFactory.disableModule(moduleId, messageForUser);
		}
	}
}
