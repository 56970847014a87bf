/*
 * Swing dialog that lists e-commerce site records in an HBTable and lets the user add or edit
 * them. It also opens the sync-rule and fraud-detection settings dialogs. The constructor builds
 * the components and then calls load, which refills the table from ECommSiteFactory, filtered by
 * the Show Active Only checkbox. The New and Edit buttons, and a double-click on a row, open
 * DialogECommSiteEditor and write the site it returns back into the table. Closing asks
 * ECommSiteFactory to reload before the base close runs.
 */
package com.solvitor.modules.onlineStoreModule.gui.settings;

import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.DialogOnlineStoreFraudDetectionAssistanceModuleSettings;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreSyncRules;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogECommSites extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableProductType;
	private HBButton btnEdit;
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");
	
	public DialogECommSites (HBUser user) {
		super(user);
		// buildGUI must run first, because load uses tableProductType, which is only created
		// there.
		buildGUI();
		load();
	}
	
	private void buildGUI() {
		setTitle("ECommerce Site Viewer");
		setBounds(100, 100, 1143, 448);
		setContentPane(this.contentPanel);
		// With a null layout, every control is placed by the absolute setBounds coordinates below,
		// so resizing the dialog or adding a control means changing those numbers by hand.
		this.contentPanel.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(964, 337, 144, 46);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 54, 929, 272);
		contentPanel.add(scrollPane);

		// Passing this as the callback routes table events to the doSomethingWhen methods below;
		// MDI_BASIC picks the column set.
		HBTableMetaData data = ECommSite.getMetaData(user, this, ECommSite.MDI_BASIC);

		tableProductType = new HBTable(data);
		scrollPane.setViewportView(tableProductType);

		this.btnEdit = new HBButton(Integer.valueOf(9));
		this.btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.btnEdit.setBounds(964, 159, 144, 94);
		this.contentPanel.add(this.btnEdit);
		this.btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editProductType();
			}
		});
		this.btnEdit.setActionCommand("OK");

		HBButton btnNew = new HBButton(Integer.valueOf(8));
		btnNew.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				newProductType();
			}
		});
		btnNew.setActionCommand("OK");
		btnNew.setBounds(964, 54, 144, 94);
		contentPanel.add(btnNew);
		
		
		
		// Starts checked, so the first load from the constructor lists only active sites; each
		// toggle calls load again to rebuild the table with the new filter.
		this.chckbxShowActiveOnly.setSelected(true);
		this.chckbxShowActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				load();				
			}
		});
		this.chckbxShowActiveOnly.setBounds(22, 24, 137, 23);
		this.contentPanel.add(this.chckbxShowActiveOnly);
		
		HBButton btnCancel_1 = new HBButton("Setup Sync Rules");
		btnCancel_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupSyncRules();
			}
		});
		btnCancel_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel_1.setBounds(22, 337, 374, 46);
		contentPanel.add(btnCancel_1);
		
		HBButton btnSetupItemRules_1 = new HBButton("Setup Fraud Detection Rules");
		btnSetupItemRules_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupFraudRules();
			}
		});
		
		btnSetupItemRules_1.setBounds(406, 337, 374, 46);
		this.contentPanel.add(btnSetupItemRules_1);
	}
	
	protected void setupFraudRules() {
		DialogOnlineStoreFraudDetectionAssistanceModuleSettings d = new DialogOnlineStoreFraudDetectionAssistanceModuleSettings(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	protected void setupSyncRules() {
		DialogOnlineStoreSyncRules d = new DialogOnlineStoreSyncRules(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void newProductType() {
		// A null site asks the editor for a new record. The result is read as soon as setVisible
		// returns; a null result leaves the table unchanged, otherwise the site is appended as a
		// new row.
		DialogECommSiteEditor d = new DialogECommSiteEditor(this.user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		ECommSite ptUpdated = d.geteCommSite();

		if (ptUpdated != null) {
			tableProductType.addRow(ptUpdated);
		}
	}

	protected void editProductType() {
		int row = this.tableProductType.getSelectedRow();

		// getSelectedRow is negative when nothing is selected, so the user is told to pick a row
		// instead of the editor opening.
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			ECommSite pt = (ECommSite) this.tableProductType.getObject(row);

			DialogECommSiteEditor d = new DialogECommSiteEditor(this.user, pt);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			ECommSite ptUpdated = d.geteCommSite();

			if (ptUpdated != null) {
				// Replaces the row in place and selects it again so the edited site stays
				// highlighted; a null editor result leaves the row as it was.
				tableProductType.updateRow(row, ptUpdated);
				this.tableProductType.setRowSelectionInterval(row, row);
			}
		}
	}

	private void load() {
		// Clearing first keeps repeated loads, such as one per checkbox toggle, from duplicating
		// rows.
		this.tableProductType.clear();

		for (ECommSite ecs : ECommSiteFactory.getEcommSites(this.chckbxShowActiveOnly.isSelected()).values()) {
			this.tableProductType.addRow(ecs);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Ignores selectedObject and goes through editProductType, which reads the selected row
		// itself.
		editProductType();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	protected void close() {
		// Runs after any additions or edits made in this dialog, before the base close.
		ECommSiteFactory.reload();
		
		super.close();
	}
}
