/*
 * Shows a table of customer reward point totals with a grand total above it, and opens the account
 * behind a selected row. The constructor lays out the fixed-position controls first. Only when a
 * user is given does it build the table from RewardsTotal metadata and fill it through a
 * progress-bar task. That task loads the rows into the table and also supplies the outstanding
 * total shown in the label. The selected row is read when View Account is pressed; the table
 * callbacks do nothing.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsTotal;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadRewardsTracking;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogRewardsPointsStatus extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = -3202300485979852295L;
	private HBPanel contentPane = new HBPanel(new Object());
	private HBTable table;
	/**
	 * Starts at 0 and is replaced once loading finishes, using the task's total.
	 */
	private HBLabel lblBalance = new HBLabel(true, true, "Total Outstanding Rewards Points: 0");

	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * Create the dialog.
	 */
	public DialogRewardsPointsStatus(HBUser user) {
		super(user);

		buildGUI();

		// With a null user no table is built or loaded, so the scroll pane stays empty.
		if (user != null) {
			
			table = new HBTable(RewardsTotal.getMetaData(user, this, RewardsTotal.MDI_BASIC));
			scrollPane.setViewportView(table);
			loadAccounts();
		}
	}
	
	private void buildGUI() {
		setTitle("View Outstanding Rewards Points");
		setBounds(100, 100, 1348, 594);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(HBLNFSettings.FONT_24);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		btnCancel.setBounds(1130, 462, 175, 66);
		contentPane.add(btnCancel);
		
		scrollPane.setBounds(24, 53, 1095, 398);
		contentPane.add(scrollPane);
		
		HBButton btnViewAccount = new HBButton("View Account");
		btnViewAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAccount();
			}
		});
		btnViewAccount.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnViewAccount.setBounds(1130, 53, 175, 66);
		contentPane.add(btnViewAccount);
		lblBalance.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblBalance.setBounds(661, 11, 458, 36);
		contentPane.add(lblBalance);
		
		
		// Widens the vertical scroll bar to 50 pixels; the huge preferred height leaves the actual
		// height to the scroll pane.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
	}

	protected void viewAccount() {
		// getSelectedRow returns -1 when nothing is selected, which falls through to the message
		// below.
		int row = table.getSelectedRow();
		if (row > -1) {
			RewardsTotal rt = (RewardsTotal)table.getObject(row);
			// The table row holds only a summary, so the full account is fetched from the database
			// by its id before the account dialog opens.
			HBAccount account = SmokeUtils.getDB().getAccountWithDetails(rt.getAccountIdInteger());
			DialogAccountInformation d = new DialogAccountInformation(user, account);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		
	}

	private void loadAccounts() {
		// The task is given the table so it can fill the rows itself; the label below reads the
		// task's total after the progress dialog's setVisible call returns.
		TaskLoadRewardsTracking t = new TaskLoadRewardsTracking(table);
		DialogProgressBar d = new DialogProgressBar(user, t);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		lblBalance.setText(true, true, "Total Outstanding Rewards Points: " + t.getTotalOutstandingPoints());
	}
	
	private void exit() {
		// Closing only disposes this dialog; nothing is saved.
		super.dispose();
	}

	/**
	 * Required by CallbackHBTable and left empty, because selection is read only when View Account
	 * is pressed.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

}
