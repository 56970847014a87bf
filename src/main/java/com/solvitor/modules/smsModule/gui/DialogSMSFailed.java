/*
 * Shows a dialog with two account tables side by side: the left one is filled from the first list
 * and the right one from the second, each headed by a label giving its row count. The constructor
 * builds the fixed layout, enlarges the label fonts, then loads both lists. Both tables are built
 * from one metadata object, which also takes this dialog as its table callback, but every callback
 * method here has an empty body.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogSMSFailed extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 8042018565217930891L;
	/**
	 * The content panel gets a null layout in buildGUI, so every child must be placed with
	 * setBounds or it will not show correctly.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableIn;
	private HBLabel lblCountOptedIn = new HBLabel();
	private HBLabel lblCountOptedOut = new HBLabel();
	private HBTable tableOut;

	/**
	 * buildGUI must run before load, because load uses tableIn and tableOut, which stay null until
	 * buildGUI creates them.
	 */
	public DialogSMSFailed(HBUser user, LinkedList<HBAccount> listAccountsContainingSomeValidNumber, LinkedList<HBAccount> listAccountsNotContainingAValidNumber) {
		super(user);
		
		buildGUI();
		setupGUI();
		load(listAccountsContainingSomeValidNumber,listAccountsNotContainingAValidNumber);
	}

	private void setupGUI() {
		lblCountOptedIn.setFontSize(22);
		lblCountOptedOut.setFontSize(22);
	}

	/**
	 * Each table is cleared before rows are added, and the labels read getRowCount afterwards. For
	 * example, lists of 3 and 0 accounts give "3 Opted In Accounts" and "0 Opted Out Accounts". A
	 * null list throws NullPointerException in the for-each loop.
	 */
	private void load(LinkedList<HBAccount> listAccountsContainingSomeValidNumber, LinkedList<HBAccount> listAccountsNotContainingAValidNumber) {
		
		tableIn.clear();
		tableOut.clear();
		
		for (HBAccount acc : listAccountsContainingSomeValidNumber) tableIn.addRow(acc);
		for (HBAccount acc : listAccountsNotContainingAValidNumber) tableOut.addRow(acc);
		
		lblCountOptedIn.setText(tableIn.getRowCount() + " Opted In Accounts");
		lblCountOptedOut.setText(tableOut.getRowCount() + " Opted Out Accounts");
		
	}

	private void buildGUI() {
		setTitle("Opted in vs Opted Out");
		// The two columns are 585 wide, at x=24 and x=619, so the right one ends at 1204, the same
		// right edge as the Close button (1028 + 176).
		setBounds(1, 1, 1234, 895);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		{
			HBButton cancelButton = new HBButton("Close");
			cancelButton.setBounds(1028, 803, 176, 42);
			contentPanel.add(cancelButton);
			cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			cancelButton.setActionCommand("Close");
		}
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(24, 53, 585, 739);
		contentPanel.add(scrollPane);
		
		// both tables share the same account metadata
		HBTableMetaData md = HBAccount.getMetaData(user,this,HBAccount.MDI_BASIC_NAME_AND_NUMBER);
		// Multiple selection is set on the shared metadata, so it applies to the tables built from
		// it on both sides.
		md.setSelectionModeMultiple();
		tableIn = new HBTable(md);
		scrollPane.setViewportView(tableIn);
		lblCountOptedIn.setBounds(24, 11, 585, 42);
		
		contentPanel.add(lblCountOptedIn);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(619, 53, 585, 739);
		contentPanel.add(scrollPane_1);
		
		tableOut = new HBTable(md);
		scrollPane_1.setViewportView(tableOut);
		lblCountOptedOut.setBounds(619, 11, 585, 42);
		
		contentPanel.add(lblCountOptedOut);
	}

	/**
	 * The four callback overrides have empty bodies, so table selection, clicks and drag-and-drop
	 * trigger no action in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent arg0, HBObject selectedObject, HBObject selectedValue) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable t, MouseEvent e, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable t, MouseEvent e, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable t) {
	}

}
