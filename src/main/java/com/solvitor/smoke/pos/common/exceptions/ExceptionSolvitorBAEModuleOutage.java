/*
 * Records a module failure together with where it was thrown and its cause, and process() switches
 * that module off. If the module is still allowed, it sends support a report of the store, the
 * module, the throwing and reporting functions and the cause's stack trace. It then shows the user
 * a dialog and disables the module with the user message. getMessage always wraps the text in html
 * tags.
 */
package com.solvitor.smoke.pos.common.exceptions;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.store.Store;

import javax.swing.JOptionPane;

public class ExceptionSolvitorBAEModuleOutage extends Exception {
	private static final long serialVersionUID = -50536335618870073L;

	private Integer moduleId = null;
	private String functionThrowing = null;
	private String line = null;
	private Exception e = null;
	private String messageForUser = null; 

	public ExceptionSolvitorBAEModuleOutage(int moduleId, String functionThrowing, String line, Exception e, String messageForUser) {
		super(messageForUser);
		this.moduleId  = moduleId;
		this.functionThrowing = functionThrowing;
		this.line = line;
		this.e = e;
		this.messageForUser  = messageForUser;
	}

	@Override
	public String getMessage() {
		return "<html>" + super.getMessage() + "</html>";
	}

	public String getMessageWithOutHTML() {
		return super.getMessage();
	}

	public String getLine() {
		return line;
	}

	public Integer getModuleId() {
		return moduleId;
	}

	public void process(String functionReporting) {
		// Skipped entirely when the module is already not allowed, so no report, dialog or disable
		// takes place.
		if (ModuleFactory.allowModuleToBeUsed(moduleId)) {
			String s = "DEACTIVATING MODULE";
			
			String moduleName = ModuleFactory.getModuleName(moduleId);
			
			Store store = SmokeUtils.getStore();
			s += "\r\n";
			s += "Store: [" + store.getId() + "] " + store.getName();
			s += "\r\n";
			s += "Module: " + moduleName;
			s += "\r\n";
			s += "f(x) Throw: " + functionThrowing;
			s += "\r\n";
			s += "line: " + line;
			s += "\r\n";
			s += "f(x) Reporting: " + functionReporting;
			
			// Without a cause, the report ends at the reporting function line.
			if (e != null) {
				s+= "\r\n";
				s  += e.getMessage();
				s += "\r\n";
				s  += Utils.getStringFromExceptionStackTrace(e);
				
			}
			SmokeUtils.sendTextMessageToSupport("Deactivating Module", s);

			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Deactivating " + moduleName + "<br><br>" + messageForUser);
			// Runs after the modal dialog returns, so the module is disabled only once the user
			// has dismissed it.
			ModuleFactory.disableModule(moduleId, messageForUser);
		}
	}
}
