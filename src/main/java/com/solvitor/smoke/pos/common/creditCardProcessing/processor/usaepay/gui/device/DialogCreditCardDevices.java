/*
 * Lets the user pick one credit card device for a given account from a table and returns the
 * choice to the caller. The constructor builds the table, stores the account id and the current
 * device, then loads that account's devices and preselects the current one. Select, or a
 * double-click on a row, stores the chosen device and hides the dialog. Cancel clears the device
 * instead, so once the dialog is hidden getCreditCardDevice returns either the pick or null. The
 * table reports selection changes back here through CallbackHBTable, which keeps the Select button
 * enabled only while a row is selected.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.device;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogCreditCardDevices extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 432522456808552398L;
	
	private Integer creditCardAccountId = null;
	private CreditCardDevice creditCardDevice = null;
	
	private HBPanel contentPane;
	private HBTable table;
	private HBButton btnSelect = new HBButton("Select");
	
	public DialogCreditCardDevices(HBUser user, Integer creditCardAccountId, CreditCardDevice ccd) {
		super(user);
		// buildGUI must run first because loadCreditCardDevices fills the table it creates. The
		// two fields are set before loading because the query needs the account id and the
		// preselection needs the device.
		buildGUI();
		this.creditCardAccountId = creditCardAccountId;
		creditCardDevice = ccd;
		loadCreditCardDevices();
	}

	private void loadCreditCardDevices() {
		// Clearing first keeps a repeated load from duplicating rows.
		table.clear();
		LinkedList<CreditCardDevice> creditCardDevices = SmokeUtils.getDB().creditCardDevicesGet(creditCardAccountId, true, null);
		for(CreditCardDevice ccd: creditCardDevices) {
			table.addRow(ccd);
		}
		// Selects the row matching the device passed in, so the picker opens on the current
		// choice.
		table.selectObjectWithId(creditCardDevice);
	}
	
	/**
	 * Create the dialog's components.
	 */
	private void buildGUI() {
		setTitle("Credit Card Devices");
		setBounds(100, 100, 938, 438);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(687, 329, 106, 56);
		contentPane.add(btnClose);
		
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		btnSelect.setBounds(803, 329, 106, 56);
		contentPane.add(btnSelect);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(24, 27, 885, 291);
		contentPane.add(scrollPane);
		
		table = new HBTable(CreditCardDevice.getMetaData(user, this, CreditCardDevice.MDI_BASIC));
		scrollPane.setViewportView(table);
	}

	protected void select() {
		HBObject hbo = table.getSelectedObject();
		if(hbo != null) {
			creditCardDevice = (CreditCardDevice) hbo;
			setVisible(false);
		} else {
			// With no row selected, the stored device keeps its previous value and the dialog
			// stays open.
			JOptionPane.showMessageDialog(this, "Must select a device.");
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		btnSelect.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		select();
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	public CreditCardDevice getCreditCardDevice() {
		return creditCardDevice;
	}
	
	@Override
	protected void close() {
		// Clearing the field marks the dialog as cancelled for callers of getCreditCardDevice.
		creditCardDevice = null;
		setVisible(false);
	}
}
