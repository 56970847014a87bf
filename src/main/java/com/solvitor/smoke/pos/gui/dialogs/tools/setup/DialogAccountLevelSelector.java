/*
 * Lets a user pick one account level from a table, with a check box that switches between active
 * levels only and all levels and reloads the table on each change. The Select button and a
 * double-click on a row both go through selectAccountLevel, which stores the chosen level and
 * closes. Cancel and the overridden close clear the result first, so getAccountLevel returns null
 * unless an acceptable row was picked. Callers read getAccountLevel once the dialog has closed.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAccountLevelSelector extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 9120173190170441476L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * The chosen level; null until a Select or double-click succeeds, and null again after any
	 * cancel or close.
	 */
	private AccountLevel membership = null;
	private HBTable tableMemberships;
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	private HBButton btnNewButton = new HBButton("Select");
	private HBButton btnCancel = new HBButton("Cancel");
	
	public DialogAccountLevelSelector(HBUser user) {
		super(user);
		this.setTitle("Account Levels");
		this.setBounds(100, 100, 528, 694);
		this.contentPanel.setLayout(null);
		
		this.setContentPane(contentPanel);
		
		JScrollPane scrollPane_1 = new JScrollPane();

		// This dialog is handed to the table metadata as its CallbackHBTable.
		HBTableMetaData data = AccountLevel.getMetaData(user, this, AccountLevel.MDI_BASIC_ACTIVE);
		tableMemberships = new HBTable(data);
		scrollPane_1.setViewportView(tableMemberships);
		scrollPane_1.setBounds(20, 42, 484, 544);
		contentPanel.add(scrollPane_1);
		
		HBLabel lblAccountLevels = new HBLabel("Account Levels");
		lblAccountLevels.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblAccountLevels.setBounds(20, 11, 263, 32);
		contentPanel.add(lblAccountLevels);
		
		chckbxActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				loadTable();
			}
		});
		// Starts ticked so the first load lists active levels only.
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		chckbxActiveOnly.setBounds(378, 12, 126, 27);
		contentPanel.add(chckbxActiveOnly);
		
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAccountLevel();
			}
		});
		btnNewButton.setBounds(267, 597, 237, 49);
		contentPanel.add(btnNewButton);
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(20, 597, 237, 49);
		contentPanel.add(btnCancel);
		// Fills the table only after the check box state is set, since loadTable reads it.
		loadTable();
	}
	
	@Override
	protected void close()
	{
		// Clearing the result before closing means Cancel, and any other route through close,
		// hands back no level.
		membership = null;
		super.close();
	}

	public AccountLevel getAccountLevel()
	{
		return membership;
	}

	private void loadTable()
	{
		Integer membershipIdToSelect = null;
		// Remembers the current selection by id so it survives the reload; for example, if the
		// level with id 7 lands at position 3 in the new list, row 3 is selected again.
		HBObject hbo = this.tableMemberships.getSelectedObject();
		if(hbo != null)
		{
			AccountLevel m = (AccountLevel) hbo;
			membershipIdToSelect = m.getId();
		}
		// Falls back to the first row when nothing was selected or the old level is missing from
		// the new list.
		int indexToSelect = 0;
		int count = 0;
		this.tableMemberships.clear();

		for(AccountLevel m : AccountLevels.getAccountLevels(chckbxActiveOnly.isSelected()).values())
		{
			if(membershipIdToSelect != null && m.getId().equals(membershipIdToSelect))
				indexToSelect = count;
			this.tableMemberships.addRow(m);
			count++;
		}

		Utils.selectRow(tableMemberships, indexToSelect);
	}

	private void selectAccountLevel()
	{
		this.membership = null;
		HBObject hbo = tableMemberships.getSelectedObject();
		if(hbo != null)
		{
			membership = (AccountLevel) hbo;
			// A level for which makeBackgroundGray returns true is rejected, leaving the result
			// null.
			if(membership.makeBackgroundGray())
				membership = null;
		}
		// Calls super.close directly because the overridden close would wipe the level just
		// chosen.
		super.close();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,	ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, 	MouseEvent mouseEvent, HBObject selectedObject)
	{}

	/**
	 * A double-click on a row selects it exactly as the Select button does.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, 	MouseEvent mouseEvent, HBObject selectedObject)
	{
		selectAccountLevel();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{}
}
