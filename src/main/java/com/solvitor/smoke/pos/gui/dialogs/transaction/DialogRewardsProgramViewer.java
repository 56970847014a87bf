/*
 * Shows every rewards program, or only the active ones, in a table and lets the user create, edit
 * or mark one as the default, with further buttons opening separate setup dialogs. The "Show
 * Active Only" checkbox is read by load(), which rebuilds the table from RewardsProgramFactory and
 * is run again after each change that can alter the list or the default flag. Table events come
 * back through the CallbackHBTable methods at the end of the class, and a double-click opens the
 * same edit path as the edit button.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogRewardsProgramViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableRewardsProgram;
	private HBButton btnEdit;
	/**
	 * Starts selected, so the constructor's closing load lists only active programs; each click on
	 * it rebuilds the table with the new filter.
	 */
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");

	public DialogRewardsProgramViewer(HBUser user) {
		super(user);
		setTitle("Rewards Program Viewer");
		setBounds(100, 100, 1308, 862);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(1013, 694, 258, 101);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 54, 978, 741);
		contentPanel.add(scrollPane);

		// The dialog itself is handed to the metadata; as a CallbackHBTable it is what the table's
		// event methods below are called on.
		HBTableMetaData data = RewardsProgram.getMetaData(user, this,RewardsProgram.MDI_BASIC);
		tableRewardsProgram = new HBTable(data);
		scrollPane.setViewportView(tableRewardsProgram);

		btnEdit = new HBButton(9);
		btnEdit.setBounds(1083, 54, 60, 60);
		contentPanel.add(btnEdit);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editRewardsProgram();
			}
		});
		btnEdit.setActionCommand("OK");

		HBButton btnNew = new HBButton(8);
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newRewardsProgram();
			}
		});
		btnNew.setActionCommand("OK");
		btnNew.setBounds(1013, 54, 60, 60);
		contentPanel.add(btnNew);
		
		chckbxShowActiveOnly.setSelected(true);
		chckbxShowActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		chckbxShowActiveOnly.setBounds(22, 24, 137, 23);
		contentPanel.add(chckbxShowActiveOnly);
		
		HBButton btnSetupCouponWordList = new HBButton("Setup Coupon Word List");
		btnSetupCouponWordList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupCouponWordList();
			}
		});
		btnSetupCouponWordList.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSetupCouponWordList.setBounds(1013, 550, 258, 101);
		contentPanel.add(btnSetupCouponWordList);
		
		HBButton btnBirthdayRewardsProgram = new HBButton("Setup<br>Birthday<br>Rewards<br>Program");
		btnBirthdayRewardsProgram.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupBirthdayRewardsProgram();
			}
		});
		btnBirthdayRewardsProgram.setBounds(1013, 216, 258, 119);
		contentPanel.add(btnBirthdayRewardsProgram);
		
		HBButton btnSetDefault = new HBButton("Set Default");
		btnSetDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDefault();
			}
		});
		btnSetDefault.setActionCommand("OK");
		btnSetDefault.setBounds(1013, 126, 130, 60);
		contentPanel.add(btnSetDefault);
		
		HBButton btnAnniversary = new HBButton("Setup<br>Anniversary<br>&<br>Significant Other Birthday<br>Reminder Messages");
		btnAnniversary.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupAnniversaryAndSignificantOtherBirthdayReminderMessages();
			}
		});
		btnAnniversary.setBounds(1013, 346, 258, 147);
		contentPanel.add(btnAnniversary);
		

		// Runs last because load reads the checkbox state set above and fills the table built
		// earlier in the constructor.
		load();
	}

	protected void setupAnniversaryAndSignificantOtherBirthdayReminderMessages() {
		DialogRewardsProgramAnniversarySignificantOther d = new DialogRewardsProgramAnniversarySignificantOther(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupCouponWordList() {
		DialogCouponWordList d = new DialogCouponWordList(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupBirthdayRewardsProgram() {
		DialogRewardsProgramBirthday d = new DialogRewardsProgramBirthday(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Passing null opens the editor for a new program; the result is read once setVisible returns,
	 * and a null result means nothing was created.
	 */
	protected void newRewardsProgram() {
		DialogRewardsProgram d = new DialogRewardsProgram(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		RewardsProgram rpUpdated = d.getRewardsProgram();
		if (rpUpdated != null) {
			// The new row is appended directly rather than through load, so the active-only filter
			// is not reapplied until the next reload.
			tableRewardsProgram.addRow(rpUpdated);
		}
	}

	/**
	 * Requires a selected row whose program is active; on success the factory records the new
	 * default by id and the table is reloaded so its default marking is refreshed.
	 */
	protected void setDefault() {
		Integer id = tableRewardsProgram.getSelectedObjectId();
		if (id == null) {
			Utils.showMessageError("Must select a row.");
		} else {
			RewardsProgram rp = (RewardsProgram) tableRewardsProgram.getObjectWithId(id);
			if(!rp.isActive()){
				Utils.showMessageError("Must set Reward Program to Active for it to be the Default.");	
			}else{
			RewardsProgramFactory.setDefault(id);
			load();
			}
		}

	}

	/**
	 * Rows whose program reports makeBackgroundGray() as true are refused with the 'System Rewards
	 * Program' message; any other selected row opens in DialogRewardsProgram.
	 */
	protected void editRewardsProgram() {
		Integer id = tableRewardsProgram.getSelectedObjectId();
		if (id == null) {
			Utils.showMessageError("Must select a row.");
		} else {
			RewardsProgram rp = (RewardsProgram) tableRewardsProgram.getObjectWithId(id);
			if (!rp.makeBackgroundGray()) {
				DialogRewardsProgram d = new DialogRewardsProgram(user, rp);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				RewardsProgram rpUpdated = d.getRewardsProgram();
				if(rpUpdated != null){
					// A program saved as default but no longer active gets the default reset by
					// passing id 0, so an inactive program is not left as the default.
					if(rpUpdated.isDefault() && !rpUpdated.isActive()){
						RewardsProgramFactory.setDefault(0);
					}
					load();
					// Reselects the edited row by id after the reload, since load rebuilds every
					// row.
					tableRewardsProgram.selectObjectWithId(id);
				}
			} else {
				JOptionPane.showMessageDialog(this, "Unable to edit 'System Rewards Program'.");
			}
		}
	}

	/**
	 * Remembers the selected id before clearing, refills from the factory using the checkbox as
	 * the active-only flag, then tries to select that id again.
	 */
	private void load() {
		Integer id = tableRewardsProgram.getSelectedObjectId();
		tableRewardsProgram.clear();
		for (RewardsProgram pt : RewardsProgramFactory.getRewardsPrograms(chckbxShowActiveOnly.isSelected()).values()) {
			tableRewardsProgram.addRow(pt);

		}
		tableRewardsProgram.selectObjectWithId(id);
	}

	/**
	 * Only the double-click callback acts; selection, single-click and drag-and-drop events are
	 * ignored.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Runs the same checks as the edit button, including the "Must select a row." error when
		// nothing is selected.
		editRewardsProgram();
	}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
