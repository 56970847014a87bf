/*
 * Lists the online store inventory sync options in a table and lets the user change the setting of
 * the selected one. The constructor builds the layout, creating the table from metadata that is
 * given this dialog, then fills it from OnlineStoreInventorySyncModule.getOptions(). Selecting a
 * row enables the toggle button. Pressing it asks for a choice from SYNC_OPTIONS, stores the
 * choice on the option, refreshes the row and passes it to
 * OnlineStoreInventorySyncModule.updateSetting.
 */
package com.solvitor.modules.onlineStoreModule.gui;

import com.solvitor.modules.onlineStoreInventorySyncModule.OnlineStoreInventorySyncModule;
import com.solvitor.modules.onlineStoreInventorySyncModule.OnlineStoreInventorySyncOption;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogOnlineStoreSyncRules extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 7073729169595887172L;
	
	private HBPanel contentPane = new HBPanel(new Object());
	private HBTable tableAutomaticSyncSettings;
	/**
	 * Starts disabled and is enabled only while the table has a selected row.
	 */
	private HBButton btnToggleSync = new HBButton("*");

	/**
	 * Create the dialog.
	 */
	public DialogOnlineStoreSyncRules(HBUser user) {
		
		super(user);
		
		// setupGUI fills the table that buildGUI creates, so this order must stay.
		buildGUI();
		
		setupGUI();
	}
	
	private void setupGUI() {
		
		// Clearing first means a repeat call replaces the rows instead of appending duplicates.
		tableAutomaticSyncSettings.clear();
		
		for(OnlineStoreInventorySyncOption osiso : OnlineStoreInventorySyncModule.getOptions()) {
			tableAutomaticSyncSettings.addRow(osiso);
		}
	}

	private void buildGUI() {
		
		setTitle("Online Store Sync");
		
		setBounds(1, 1, 623, 529);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(25, 399, 562, 65);
		contentPane.add(btnClose);
		
		JScrollPane scrollPaneSyncSettings = new JScrollPane();
		scrollPaneSyncSettings.setBounds(25, 72, 487, 316);
		contentPane.add(scrollPaneSyncSettings);
		
		tableAutomaticSyncSettings = new HBTable(OnlineStoreInventorySyncOption.getMetaData(user, this, OnlineStoreInventorySyncOption.MDI_BASIC));
		
		scrollPaneSyncSettings.setViewportView(tableAutomaticSyncSettings);
		
		btnToggleSync.setBounds(522, 72, 65, 35);
		contentPane.add(btnToggleSync);
		
		btnToggleSync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleSync();
			}
		});
		btnToggleSync.setFontSize(28);
		btnToggleSync.setEnabled(false);
		btnToggleSync.setBorderWidth(2);
		
		HBLabel lblTitle = new HBLabel("Sync Rules");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(45);
		lblTitle.setBounds(25, 11, 564, 50);
		contentPane.add(lblTitle);
	}

	protected void toggleSync() {
		
		// The selection is cast to OnlineStoreInventorySyncOption below, so the table must hold
		// only those objects.
		HBObject selected = tableAutomaticSyncSettings.getSelectedObject();
		
		if(selected == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else {
			
			OnlineStoreInventorySyncOption option = (OnlineStoreInventorySyncOption)selected;
			// buttons[1] is preselected, so SYNC_OPTIONS needs at least two entries; the index of
			// the pressed button is the value that gets saved.
			String[] buttons = OnlineStoreInventorySyncModule.SYNC_OPTIONS;
			
			int choice = -1;
			
			// keep asking until the user picks an option instead of closing the dialog
			while(choice == -1) {
				
				// showOptionDialog returns -1 when closed without a choice, otherwise the index of
				// the pressed button in buttons.
				choice = JOptionPane.showOptionDialog(this, 
						"How do you want to handle the sychronizing of items with online store?",
						"Auto Sync of Items", 
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						buttons, buttons[1]);
			}
			
			// The same index is stored on the option, shown in its row and saved through
			// updateSetting. Running instances keep their old behavior until restarted, which the
			// following message asks for.
			option.setSetting(choice);
			
			tableAutomaticSyncSettings.updateSelectedRow(option);
			
			OnlineStoreInventorySyncModule.updateSetting(option, choice);
			
			JOptionPane.showMessageDialog(this, "All " + SMoKEMetaData.getSystemName() + " instances running on this computer and others must be restarted to pickup this change.");
		}
	}

	/**
	 * Only the MDI_BASIC table controls the button, and it is disabled again whenever the
	 * selection becomes null.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
		if(table.getMetaDataIndex() == OnlineStoreInventorySyncOption.MDI_BASIC) {
			btnToggleSync.setEnabled(selectedObject != null);
		}
	}

	/**
	 * Single clicks, double clicks and drag-and-drop need no handling here; these bodies exist
	 * only because CallbackHBTable declares them.
	 */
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
