/*
 * Opens a test dialog for a user taken from SystemAccess. The dialog shows a label and one button.
 * Pressing the button asks RewardsProgramCustomerData for that user's account, with this dialog as
 * the parent. go runs after buildGUI and is empty.
 */
package com.peltaNix;

import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.RewardsProgramCustomerData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class DialogTester extends SMoKEDialog {
	private static final long serialVersionUID = -4381631159819556130L;
	private HBPanel contentPane;

	public static void main(String... args) {
		HBUser user = SystemAccess.getKosta();
		new DialogTester(user).setVisible(true);
	}

	private HBLabel lbl;

	public DialogTester(HBUser user) {
		super(user);
		lbl = new HBLabel("Testing windosssw");
		buildGUI();
		go();
	}

	private void go() {

	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI() {

		/*
		 * Set dialog settings and add required panels.
		 */
		this.setTitle("TEST DIALOG");
		this.setBounds(0, 0, 888, 340);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// Absolute positioning, so each component added below sets its own bounds.
		contentPane.setLayout(null);

		lbl.setBounds(178, 46, 521, 121);
		contentPane.add(lbl);

		JButton btnNewButton = new JButton("New button");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSometing();
			}
		});
		btnNewButton.setBounds(120, 149, 305, 103);
		contentPane.add(btnNewButton);
	}

	protected void doSometing() {
		// Fetches the user from SystemAccess again on each click instead of using the user passed
		// to the constructor.
		RewardsProgramCustomerData.getData(this, SystemAccess.getKosta(), SystemAccess.getKosta().getAccount());
	}
}
