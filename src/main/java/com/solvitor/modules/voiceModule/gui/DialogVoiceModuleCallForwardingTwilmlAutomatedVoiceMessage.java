/*
 * Shows automated voice messages in a table and lets the user add, edit or remove them. The
 * constructor runs buildGUI, setupGUI, addListeners and loadAVM in that order. The table is filled
 * from the database, and the "Only Show Active" checkbox is passed into the query and triggers a
 * full reload when clicked. Add and edit open the edit dialog and apply its non-null result to the
 * table in place instead of reloading. The table reports selection changes back to this dialog
 * through CallbackHBTable, which enables Edit and Remove only while a row is selected.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessage;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessage extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -5460932345095062483L;
	private HBPanel contentPane;
	
	private HBCheckBox chckbxAVMOnlyShowActive = new HBCheckBox("Only Show Active");
	private HBButton btnAVMEdit = new HBButton("*");
	private HBButton btnAVMRemove = new HBButton("-");
	private HBTable tableAVM;
	
	public DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessage(HBUser user)
	{
		super(user);
		
		// This must run first because it creates tableAVM, which loadAVM dereferences.
		buildGUI();
		setupGUI();
		addListeners();
		// The initial load runs explicitly after setupGUI has ticked the checkbox, so the first
		// list holds only active messages.
		loadAVM();
	}

	private void addListeners() {
		chckbxAVMOnlyShowActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Each click re-queries the database with the new checkbox state and rebuilds
				// every row.
				loadAVM();
			}
		});
	}

	
	
	private void setupGUI() {
		// Edit and Remove start disabled; doSomethingWhenTableIsSelected turns them on once a row
		// is selected.
		btnAVMEdit.setEnabled(false);
		btnAVMRemove.setEnabled(false);
		chckbxAVMOnlyShowActive.setSelected(true);
	}
	
	
	private void loadAVM() {
		// The table is cleared first so that repeated reloads do not stack duplicate rows.
		tableAVM.clear();
		LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(chckbxAVMOnlyShowActive.isSelected());
		// Rows follow the LinkedHashMap's insertion order, which is the order the database call
		// filled it.
		for(TwimlAutomatedVoiceMessage avm : avms.values())
			tableAVM.addRow(avm);
	}

	private void buildGUI()
	{
		this.setTitle("Phone Numbers for Call Forwarding");
		this.setBounds(1, 10, 841, 564);
		contentPane = new HBPanel(new Object());
		this.setContentPane(contentPane);
		// With a null layout, every component below is placed by its absolute setBounds values.
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {close();}
		});
		btnClose.setBounds(646, 435, 106, 68);
		contentPane.add(btnClose);
		
		
		chckbxAVMOnlyShowActive.setBounds(615, 46, 137, 22);
		contentPane.add(chckbxAVMOnlyShowActive);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(24, 75, 728, 349);
		contentPane.add(scrollPane);
		
		// This dialog is passed into the metadata, and it implements CallbackHBTable for the
		// selection and click handlers below.
		tableAVM = new HBTable(TwimlAutomatedVoiceMessage.getMetaData(user, this, TwimlAutomatedVoiceMessage.MDI_BASIC));
		scrollPane.setViewportView(tableAVM);
		
		HBLabel lblTitle = new HBLabel();
		lblTitle.setText("Automated Voice Messages");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(30);
		lblTitle.setBounds(24, 21, 728, 43);
		contentPane.add(lblTitle);
		
		HBButton btnAVMAdd = new HBButton("+");
		btnAVMAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {avmAdd();}
		});
		btnAVMAdd.setFontSize(14);
		btnAVMAdd.setBorderWidth(2);
		btnAVMAdd.setBounds(762, 75, 48, 48);
		contentPane.add(btnAVMAdd);
		
		
		btnAVMEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {avmEdit();}
		});
		btnAVMEdit.setFontSize(14);
		btnAVMEdit.setEnabled(false);
		btnAVMEdit.setBorderWidth(2);
		btnAVMEdit.setBounds(762, 134, 48, 48);
		contentPane.add(btnAVMEdit);
		
		
		btnAVMRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {avmRemove();}
		});
		btnAVMRemove.setFontSize(14);
		btnAVMRemove.setEnabled(false);
		btnAVMRemove.setBorderWidth(2);
		btnAVMRemove.setBounds(762, 193, 48, 48);
		contentPane.add(btnAVMRemove);
	}

	/**
	 * Passing null asks the edit dialog for a new message. A non-null result is inserted at row 0
	 * without a reload, so it shows first whatever the checkbox or database order would give.
	 */
	protected void avmAdd() {
		DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit dialog = new DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit(user, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// A null result means the edit dialog produced no message, so the table is left unchanged.
		if (dialog.getTwimlAutomatedVoiceMessage()!=null)
			tableAVM.insertRow(0, dialog.getTwimlAutomatedVoiceMessage());
	}

	/**
	 * This is reached from the "*" button and from a double-click. With no selection it only shows
	 * a message; otherwise a non-null result replaces the selected row.
	 */
	private void avmEdit() {
		HBObject hbo = tableAVM.getSelectedObject();
		if (hbo == null)
			JOptionPane.showMessageDialog(this, "Must select a row.");
		else
		{
			TwimlAutomatedVoiceMessage avm = (TwimlAutomatedVoiceMessage) hbo;
			
			DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit dialog = new DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit(user, avm);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.getTwimlAutomatedVoiceMessage()!=null)
				tableAVM.updateSelectedRow(dialog.getTwimlAutomatedVoiceMessage());	
		}		
	}

	/**
	 * System messages are refused outright, and others are deleted only after the user answers
	 * Yes.
	 */
	protected void avmRemove() {
		HBObject hbo = tableAVM.getSelectedObject();
		
		if (hbo == null)
			JOptionPane.showMessageDialog(this, "Must select a row.");
		else 
		{
			TwimlAutomatedVoiceMessage avm = (TwimlAutomatedVoiceMessage) hbo;
			
			if (avm.isSystem())
			{
				JOptionPane.showMessageDialog(this, "System Automated Voice Messages can not be removed. Sorry!");
			} else {
				int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete '" + avm.getName() + "' Automated Voice Message?", "Remove?", JOptionPane.YES_NO_OPTION);
				if (result==JOptionPane.YES_OPTION)
				{
					// The database delete runs before the row is dropped, so the row stays if the
					// delete call throws.
					avm.delete(SmokeUtils.getDB());
					tableAVM.removeSelectedRow();
				}
			}
				
		}					
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) 
	{
		// Both buttons track the selection, so clearing it disables them again.
		boolean enable = (selectedObject != null);
		btnAVMEdit.setEnabled(enable);
		btnAVMRemove.setEnabled(enable);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click does the same as the "*" button.
		avmEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
