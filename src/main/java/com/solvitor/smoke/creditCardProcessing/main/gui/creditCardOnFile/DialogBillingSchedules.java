/*
 * Shows the billing schedules of one credit-card account customer in a table. The constructor
 * stores the customer, builds the window and then calls load. load re-reads that customer from the
 * database and asks Processor for its schedules by account id and customer key. It adds one table
 * row per schedule. The table reports selection changes back to this dialog, which enables the
 * remove button only while a row is selected.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.creditCardOnFile;

import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogBillingSchedules extends SMoKEDialogWithEscape implements CallbackHBTable{

	private static final long serialVersionUID = 1852943172201296167L;
	
	private HBTable table;
	/**
	 * Kept as a field so the table selection callback can toggle its enabled state.
	 */
	private HBButton btnBillingSchedulesRemove = new HBButton("-");
	/**
	 * Must be non-null: buildGUI reads its account id without a check, so a null customer throws
	 * during construction.
	 */
	private CreditCardAccountCustomer ccac = null;

	public DialogBillingSchedules(HBUser user, CreditCardAccountCustomer ccac) {
		super(user);
		this.ccac = ccac;
		// buildGUI must run first because it creates the table that load clears and fills.
		buildGUI();
		load();
	}
	
	private void load() {
		// Clearing first means a repeated load replaces the rows instead of appending duplicates.
		table.clear();
		try {
			LOGGER.info("Retrieving customer billing schedules...");
			// The local variable shadows the field and holds the database copy, not the passed-in
			// object; a null lookup result leaves the table empty.
			CreditCardAccountCustomer ccac = getCreditCardAccountForSelectedCreditCardAccount();
			if(ccac!=null) {
				// Schedules are fetched by the stored account id and customer key, so they match
				// the database record and not necessarily the caller's object.
				List<CCPBillingSchedule> billingSchedules = Processor.billingScheduleGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
				LOGGER.info("Customer "+ccac.getCreditCardCustomerKey()+" has "+billingSchedules.size()+" billing schedules");
				for(CCPBillingSchedule bs:billingSchedules)
					table.addRow(bs);
			}
		}catch(Exception e) {
			// Any exception from the lookup or the fetch ends up here, and rows added before the
			// failure stay in the table.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * Looks up the stored customer by customer type, the getSolvitorBAEId value and account id from
	 * the passed-in customer; returns null when no customer was passed in.
	 */
	private CreditCardAccountCustomer getCreditCardAccountForSelectedCreditCardAccount() {
		CreditCardAccountCustomer creditCardAccountCustomer = null;
		Integer customerType = null;
		Integer solvitorBAEId = null;
		if(ccac!=null) {
			customerType = ccac.getCustomerType();
			solvitorBAEId = ccac.getSolvitorBAEId();
			// The lookup key is the three values customer type, solvitorBAEId and account id taken
			// from the passed-in customer.
			creditCardAccountCustomer = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(customerType,solvitorBAEId,ccac.getCreditCardAccountId());
		}
		return creditCardAccountCustomer;
	}

	private void buildGUI() {
		setTitle("Credit Card Account - Billing Schedules");
		setBounds(100, 100, 771, 585);
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnClose.setBounds(661, 473, 83, 60);
		contentPanel.add(btnClose);
		
		HBLabel lblCompaniesToOrder = new HBLabel("Billing Schedules");
		lblCompaniesToOrder.setFontSize(15);
		lblCompaniesToOrder.setBounds(25, 11, 306, 26);
		contentPanel.add(lblCompaniesToOrder);
		
		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(25, 40, 624, 493);
		contentPanel.add(scrollPane_3);
		
		// Passing this as the callback routes table clicks and selection events to the
		// doSomethingWhen methods below.
		table = new HBTable(CCPBillingSchedule.getTableMetaData(user, this, CCPBillingSchedule.MDI_BASIC));
		scrollPane_3.setViewportView(table);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(60);
		btnAdd.setBounds(661, 40, 83, 83);
		contentPanel.add(btnAdd);
		
		btnBillingSchedulesRemove.setFontSize(60);
		btnBillingSchedulesRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				billingScheduleRemove();
			}
		});
		// Starts disabled because nothing is selected until the user picks a row.
		btnBillingSchedulesRemove.setEnabled(false);
		btnBillingSchedulesRemove.setBounds(661, 134, 83, 83);
		contentPanel.add(btnBillingSchedulesRemove);
		
		CreditCardAccount cca = Processor.getCreditCardAccountById(ccac.getCreditCardAccountId());
		
		if(cca.getGatewayId().equals(1) && ccac.getCustomerType().equals(0)) {
			
		}
		
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				billingScheduleAdd();
			}
		});
	}

	protected void billingScheduleRemove() {
		JOptionPane.showMessageDialog(this, "Coming soon...");
	}

	protected void billingScheduleAdd() {
		JOptionPane.showMessageDialog(this, "Coming soon...");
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

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// A selection that yields no object, such as clearing the selection, disables remove
		// again.
		btnBillingSchedulesRemove.setEnabled(selectedObject!=null);
	}
}
