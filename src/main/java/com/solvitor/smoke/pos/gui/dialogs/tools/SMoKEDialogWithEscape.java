/*
 * SMoKEDialog variant in which Escape closes the window through close(). Every constructor
 * forwards unchanged, so access checks and the Help menu behave as in SMoKEDialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class SMoKEDialogWithEscape extends SMoKEDialog {

	private static final long serialVersionUID = 8349368682768388491L;

	public SMoKEDialogWithEscape(HBUser user) {
		super(user);
	}

	public SMoKEDialogWithEscape(HBUser user, boolean addHelpMenuBar) {
		super(user, addHelpMenuBar);
	}

	public SMoKEDialogWithEscape(JDialog parent, boolean modal, HBUser user) {
		super(parent, modal, user);
	}

	/**
	 * JDialog calls this during construction; binding Escape WHEN_IN_FOCUSED_WINDOW makes it work
	 * whichever component has focus, and close() still passes through the overridden setVisible.
	 */
	@Override
	protected JRootPane createRootPane() {
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				SMoKEDialogWithEscape.this.close();
			}
		};
		JRootPane rootPane = new JRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}
}
