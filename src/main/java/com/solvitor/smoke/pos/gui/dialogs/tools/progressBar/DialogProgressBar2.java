/*
 * Shows a modal, borderless dialog holding one percentage-painted progress bar on a shaded panel,
 * with no task attached; its start method only switches to the wait cursor.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class DialogProgressBar2 extends SMoKEDialog {
	private static final long serialVersionUID = -5787338449643317438L;
	private JProgressBar progressBar = new JProgressBar();
	private final JPanel contentPanel = new JPanel();

	public DialogProgressBar2(HBUser user) {
		super(user);
		this.setType(Type.UTILITY);
		this.setUndecorated(true);
		// Modal, so showing it blocks the caller until the dialog is hidden or disposed.
		this.setModal(true);

		setBounds(100, 100, 533, 435);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Constants.COLOR_CONTROL_SHADOW);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		progressBar.setStringPainted(true);
		progressBar.setBounds(10, 126, 507, 89);
		contentPanel.add(progressBar);

		this.pack();
		this.start();
	}

	/**
	 * Only sets the wait cursor; nothing in this class restores it or changes the bar's value.
	 */
	public void start() {
		// Set waiting cursor
		Utils.setWaitCursor(this);
	}
}
