/*
 * Shows membership discount levels in a table and lets the user pick one, which a caller reads
 * through getDiscountLevel after the dialog closes. The constructor lays out the components at
 * fixed positions and fills the table through loadTable, and toggling the Active Only box reloads
 * it. The Select button and a double-click both run selectDiscountLevel, which stores the choice
 * and closes. Cancel goes through the overridden close, which clears the choice so the caller sees
 * null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.Membership;
import com.solvitor.smoke.pos.data.customers.MembershipLevels;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogDiscountLevelSelector extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 9120173190170441476L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableMemberships;
	/**
	 * Holds the result for getDiscountLevel; null means nothing usable was chosen or the dialog
	 * was cancelled.
	 */
	private Membership membership = null;
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	private HBButton btnNewButton = new HBButton("Select");
	private HBButton btnCancel = new HBButton("Cancel");
	
	public DialogDiscountLevelSelector(HBUser user) {
		super(user);
		
		setTitle("Discount Levels");
		setBounds(100, 100, 528, 694);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		
		// Passing this as the callback is what routes table clicks to the doSomethingWhen methods
		// below.
		HBTableMetaData data = Membership.getMetaData(user, this, Membership.MDI_BASIC_ACTIVE);
		tableMemberships = new HBTable(data);
		scrollPane_1.setViewportView(tableMemberships);
		scrollPane_1.setBounds(20, 42, 484, 544);
		contentPanel.add(scrollPane_1);
		
		HBLabel lblDiscountLevels = new HBLabel("Discount Levels");
		lblDiscountLevels.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblDiscountLevels.setBounds(20, 11, 263, 32);
		contentPanel.add(lblDiscountLevels);
	
		
		chckbxActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadTable();
			}
		});
		// The box starts checked, so the first loadTable call asks MembershipLevels.getMemberships
		// for true.
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		chckbxActiveOnly.setBounds(378, 12, 126, 27);
		contentPanel.add(chckbxActiveOnly);
		
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectDiscountLevel();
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
		
		loadTable();
	}

	@Override
	protected void close() {
		// Clearing here makes a Cancel return null; selectDiscountLevel calls super.close instead,
		// so its stored choice is kept.
		membership = null;
		super.close();
	}
	
	public Membership getDiscountLevel() {
		return membership;
	}
	
	private void loadTable() {
		// The selected row's id is read before clear, so the same membership stays selected after
		// a reload. For example, if id 7 was selected and comes third in the new list,
		// indexToSelect becomes 2. If the id is no longer listed, or nothing was selected, row 0
		// is selected.
		Integer membershipIdToSelect = null;
		HBObject hbo = tableMemberships.getSelectedObject();
		
		if (hbo != null) {
			Membership m = (Membership)hbo;
			membershipIdToSelect = m.getId();
		}
		
		int indexToSelect = 0;
		int count = 0;
		
		tableMemberships.clear();
		
		for (Membership m : MembershipLevels.getMemberships(chckbxActiveOnly.isSelected()).values()) {
			
			// Nothing can be selected during the very first load, because the table starts empty.
			if (membershipIdToSelect != null && m.getId().equals(membershipIdToSelect))
				indexToSelect = count;
			
			tableMemberships.addRow(m);
			count++;
		}
		Utils.selectRow(tableMemberships, indexToSelect);
	}
	
	private void selectDiscountLevel() {
		membership = null;
		HBObject hbo = tableMemberships.getSelectedObject();
		
		if (hbo != null) {
			membership = (Membership)hbo;
			
			// A membership whose makeBackgroundGray returns true counts as not selectable, so the
			// result is null even though the dialog still closes.
			if (membership.makeBackgroundGray()) {
				membership = null;
			}
		}
		
		// This uses super.close rather than close, since the override would wipe the membership
		// just stored.
		super.close();
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * A double-click acts the same as pressing Select.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		selectDiscountLevel();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
