/*
 * Lets the user copy a list of checklist items to other day-and-shift slots. The constructor
 * places fourteen checkboxes, one per day with Open and Close, and indexes them by label. It then
 * ticks and locks the box for the first item's own slot. OK runs complete(), which stores a copy
 * of every item for each other ticked slot and then closes. Cancel closes without writing
 * anything.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.checklist;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.misc.checklist.CheckListItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class DialogDOWSelector extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 6983993586455216249L;
	/**
	 * Items to be copied. The constructor reads getFirst() from this list, so it must not be
	 * empty.
	 */
	private LinkedList<CheckListItem> items = new LinkedList<CheckListItem>();
	private final JPanel panel = new JPanel();
	private final JCheckBox chckbxNewCheckBox = new JCheckBox("Sunday Open");
	private final JCheckBox chckbxSundayClose = new JCheckBox("Sunday Close");
	private final JCheckBox chckbxMondayopen = new JCheckBox("Monday Open");
	private final JCheckBox chckbxMondayClose = new JCheckBox("Monday Close");
	private final JCheckBox chckbxTuesdayOpen = new JCheckBox("Tuesday Open");
	private final JCheckBox chckbxTuesdayClose = new JCheckBox("Tuesday Close");
	private final JCheckBox chckbxWednesdayOpen = new JCheckBox("Wednesday Open");
	private final JCheckBox chckbxWednesdayClose = new JCheckBox("Wednesday Close");
	private final JCheckBox chckbxThursdayOpen = new JCheckBox("Thursday Open");
	private final JCheckBox chckbxThursdayClose = new JCheckBox("Thursday Close");
	private final JCheckBox chckbxFridaOpen = new JCheckBox("Friday Open");
	private final JCheckBox chckbxFridayClose = new JCheckBox("Friday Close");
	private final JCheckBox chckbxSaturdayOpen = new JCheckBox("Saturday Open");
	private final JCheckBox chckbxSaturdayClose = new JCheckBox("Saturday Close");
	private final JButton btnOk = new JButton("OK");
	private final JButton btnCancel = new JButton("Cancel");
	/**
	 * Maps each label, such as "Monday Open", to its checkbox. complete() splits these keys back
	 * into a day and an Open/Close part.
	 */
	private HashMap<String, JCheckBox> checkboxes = new HashMap<String, JCheckBox>();

	/**
	 * Create the dialog.
	 */
	public DialogDOWSelector(HBUser user, LinkedList<CheckListItem> items) {
		super(user);
		this.items = items;
		setTitle("Select others...");
		setBounds(100, 100, 152, 488);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		// The panel has no layout manager, so each setBounds call fixes a position. The checkboxes
		// sit 26 px apart, starting at y=7.
		panel.setLayout(null);
		chckbxNewCheckBox.setBounds(6, 7, 128, 23);
		panel.add(chckbxNewCheckBox);
		chckbxSundayClose.setBounds(6, 33, 128, 23);
		panel.add(chckbxSundayClose);
		chckbxMondayopen.setBounds(6, 59, 128, 23);
		panel.add(chckbxMondayopen);
		chckbxMondayClose.setBounds(6, 85, 128, 23);
		panel.add(chckbxMondayClose);
		chckbxTuesdayOpen.setBounds(6, 111, 128, 23);
		panel.add(chckbxTuesdayOpen);
		chckbxTuesdayClose.setBounds(6, 137, 128, 23);
		panel.add(chckbxTuesdayClose);
		chckbxWednesdayOpen.setBounds(6, 163, 128, 23);
		panel.add(chckbxWednesdayOpen);
		chckbxWednesdayClose.setBounds(6, 189, 128, 23);
		panel.add(chckbxWednesdayClose);
		chckbxThursdayOpen.setBounds(6, 215, 128, 23);
		panel.add(chckbxThursdayOpen);
		chckbxThursdayClose.setBounds(6, 241, 128, 23);
		panel.add(chckbxThursdayClose);
		chckbxFridaOpen.setBounds(6, 267, 128, 23);
		panel.add(chckbxFridaOpen);
		chckbxFridayClose.setBounds(6, 293, 128, 23);
		panel.add(chckbxFridayClose);
		chckbxSaturdayOpen.setBounds(6, 319, 128, 23);
		panel.add(chckbxSaturdayOpen);
		chckbxSaturdayClose.setBounds(6, 345, 128, 23);
		panel.add(chckbxSaturdayClose);
		
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				complete();
			}
		});
		btnOk.setBounds(10, 375, 124, 33);
		panel.add(btnOk);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();  
			}
		});
		btnCancel.setBounds(10, 416, 124, 33);
		panel.add(btnCancel);
		
		// No box sets an action command, so getActionCommand falls back to the button text. The
		// key is therefore the visible label.
		checkboxes.put(chckbxNewCheckBox.getActionCommand(), chckbxNewCheckBox);
		checkboxes.put(chckbxSundayClose.getActionCommand(), chckbxSundayClose);
		checkboxes.put(chckbxMondayopen.getActionCommand(), chckbxMondayopen);
		checkboxes.put(chckbxMondayClose.getActionCommand(), chckbxMondayClose);
		checkboxes.put(chckbxTuesdayOpen.getActionCommand(), chckbxTuesdayOpen);
		checkboxes.put(chckbxTuesdayClose.getActionCommand(), chckbxTuesdayClose);
		checkboxes.put(chckbxWednesdayOpen.getActionCommand(), chckbxWednesdayOpen);
		checkboxes.put(chckbxWednesdayClose.getActionCommand(), chckbxWednesdayClose);
		checkboxes.put(chckbxThursdayOpen.getActionCommand(), chckbxThursdayOpen);
		checkboxes.put(chckbxThursdayClose.getActionCommand(), chckbxThursdayClose);
		checkboxes.put(chckbxFridaOpen.getActionCommand(), chckbxFridaOpen);
		checkboxes.put(chckbxFridayClose.getActionCommand(), chckbxFridayClose);
		checkboxes.put(chckbxSaturdayOpen.getActionCommand(), chckbxSaturdayOpen);
		checkboxes.put(chckbxSaturdayClose.getActionCommand(), chckbxSaturdayClose);
		
		// Builds the key as day + " " + openClose; for example "Tuesday" and "Close" give "Tuesday
		// Close". These values must match a label exactly for a checkbox to be found.
		JCheckBox cb = checkboxes.get(
				items.getFirst().getDow() + " " + 
				items.getFirst().getOpenClose()			
				);
		
		cb.setSelected(true);
		// Disabling the box means complete() skips it, because complete() requires isEnabled(). As
		// a result, items are never copied back onto the slot they came from.
		cb.setEnabled(false);
	}

	/**
	 * For each ticked, enabled box, the label is split on the space into parts[0] (the day) and
	 * parts[1] (Open or Close). Each item is rebuilt with that day and shift but keeps its text,
	 * order and active flag. The first constructor argument is null. For example, three items with
	 * "Monday Open" and "Friday Close" ticked give six updateOrInsert calls. HashMap gives no
	 * fixed order, so the slots are not visited in weekday order.
	 */
	protected void complete() {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		for (JCheckBox cb : checkboxes.values()) {
			if (cb.isEnabled() && cb.isSelected()) {
				String action = cb.getActionCommand();
				String[] parts = action.split(" ");
				for (CheckListItem item : items) {
					CheckListItem newItem = new CheckListItem(
							null,
							parts[0],
							item.getText(),
							item.getOrderInList(),
							item.isActive(),
							parts[1]
							);
					newItem.updateOrInsert(db);
				}
			}
		}
		// Also reached when no box is ticked, in which case the dialog closes without writing
		// anything.
		close();
	}

}
