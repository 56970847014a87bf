/*
 * Shows the billing schedules that the card processor holds for one card-on-file customer, and
 * lets the user add another. The constructor lays out the window first. Only when a user is given
 * does it then build the table, with dev or basic columns, and fill it. Loading and adding both
 * re-read the customer from the database, using the passed-in customer as the key, then query
 * Processor with that record's account id and customer key. Adding requires at least one payment
 * method and ends with a full reload, while selecting a table row enables the remove button.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements the table callback only so that row selection can drive the remove button; the
 * single-click, double-click and drag-and-drop callbacks do nothing.
 */
public class DialogBillingSchedules extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 1852943172201296167L;
	private HBTable table;
	/**
	 * Kept as a field rather than a local because the selection callback must reach it after
	 * buildGUI returns; it starts disabled until a row is selected.
	 */
	private HBButton btnBillingSchedulesRemove = new HBButton("-");
	/**
	 * Customer passed in by the caller and used as a lookup key (customer type, BAE id, account
	 * id), since load and billingScheduleAdd fetch a fresh record from the database instead of
	 * using this object directly.
	 */
	private CreditCardAccountCustomer ccac = null;
    /**
     * Created with the field so that buildGUI can position it before buildTables fills its
     * viewport with the table.
     */
    private JScrollPane spTable = new JScrollPane();

	public DialogBillingSchedules(HBUser _user, CreditCardAccountCustomer _ccac)
	{
		super(_user);
		ccac = _ccac;
		buildGUI();
		// buildGUI has already run, so the scroll pane is placed. With a null user the table is
		// never created and load must not run, since both dereference table.
		if (_user != null)
		{
			buildTables();
			load();
		}		
	}

	private void buildTables()
	{
		// Developers see the dev-mode column set and everyone else sees the basic one.
		int metaDataIndex = CCPBillingSchedule.MDI_BASIC;
		if (SystemAccess.userIsDev(user))
			metaDataIndex = CCPBillingSchedule.MDI_BASIC_DEV_MODE;
		
		table = new HBTable(CCPBillingSchedule.getTableMetaData(user, this, metaDataIndex));

		spTable.setViewportView(table);		
	}

	private void load()
	{
		// Clearing first means the reload after an add replaces the rows instead of appending
		// duplicates of the existing schedules.
		table.clear();				
		try
		{
			LOGGER.info("Retrieving customer billing schedules...");			
			// This local shadows the field: it holds the freshly read database record, not the
			// caller's object.
			CreditCardAccountCustomer ccac = getCreditCardAccountForSelectedCreditCardAccount();
			if (ccac != null)
			{
				List<CCPBillingSchedule> billingSchedules = Processor.billingScheduleGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
				LOGGER.info("Customer " + ccac.getCreditCardCustomerKey() + " has " + billingSchedules.size() + " billing schedules");
				for (CCPBillingSchedule bs : billingSchedules)
					table.addRow(bs);
			}
		}
		catch (Exception e)
		{
			// Any failure during lookup or retrieval is shown as the exception's message, and the
			// table keeps whatever rows were added before it.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Looks the customer up again by the field's customer type, BAE id and account id, with null
	 * passed for the third criterion. It returns null when the field is null; otherwise it returns
	 * whatever the database call returns.
	 */
	private CreditCardAccountCustomer getCreditCardAccountForSelectedCreditCardAccount()
	{
		CreditCardAccountCustomer creditCardAccountCustomer = null;
		
		Integer customerType = null;    		
		Integer solvitorBAEId = null; 
		
		if (ccac != null)
    	{
			customerType = ccac.getCustomerType();
    		solvitorBAEId = ccac.getSolvitorBAEId();

    		creditCardAccountCustomer = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(customerType, solvitorBAEId, null, ccac.getCreditCardAccountId());
    	}    	
		return creditCardAccountCustomer;
	}

	private void buildGUI()
	{		
		setTitle("Credit Card Account - Billing Schedules");
		setBounds(100, 100, 1207, 596);		

		HBPanel contentPanel = new HBPanel(new Object());
		// With a null layout every component below is placed by setBounds, so moving or resizing
		// one means editing its pixel bounds by hand.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnClose.setBounds(1087, 473, 83, 60);		
		contentPanel.add(btnClose);
		
		HBLabel lblCompaniesToOrder = new HBLabel("Billing Schedules");
		lblCompaniesToOrder.setFontSize(15);
		lblCompaniesToOrder.setBounds(25, 11, 306, 26);
		contentPanel.add(lblCompaniesToOrder);

		spTable.setBounds(25, 40, 1052, 493);
		contentPanel.add(spTable);		
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(60);
		btnAdd.setBounds(1087, 40, 83, 83);
		contentPanel.add(btnAdd);		
		
		btnBillingSchedulesRemove.setFontSize(60);
		btnBillingSchedulesRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				billingScheduleRemove();
			}
		});
		btnBillingSchedulesRemove.setEnabled(false);
		btnBillingSchedulesRemove.setBounds(1087, 134, 83, 83);
		contentPanel.add(btnBillingSchedulesRemove);
		
		CreditCardAccount cca = Processor.getCreditCardAccountById(ccac.getCreditCardAccountId());
		if (cca.getGatewayId().equals(1) && ccac.getCustomerType().equals(0)) 
		{
		}

		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				billingScheduleAdd();				
			}
		});
	}

	protected void billingScheduleRemove()
	{
		JOptionPane.showMessageDialog(this, "Coming soon...");		
	}

	/**
	 * Stops with a message when no customer record is found, or when the processor returns a null
	 * or empty payment-method list. Otherwise it hands off to Processor.reoccuringPaymentAdd and
	 * then calls load, so the table shows the schedules as they stand afterward.
	 */
	protected void billingScheduleAdd()
	{
		CreditCardAccountCustomer ccac = getCreditCardAccountForSelectedCreditCardAccount();
		if (ccac == null)
		{
			JOptionPane.showMessageDialog(this, "No account located. ERR-34115");
		}
		else
		{
	    	List<CCPPaymentMethod> ccp = Processor.customerPaymentMethodsGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
	    	if (ccp != null && ccp.size() > 0)
	    	{
	    		Processor.reoccuringPaymentAdd(user, ccac);
	    		load();
	    	}
	    	else 
	    		Utils.showMessageError("Must first add a payment method.");
		}
	}		

	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Enabled only while a row is selected; clearing the selection passes a null object and
		// disables the button again.
		btnBillingSchedulesRemove.setEnabled(selectedObject != null);
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table,	MouseEvent mouseEvent, HBObject selectedObject) {}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table,	MouseEvent mouseEvent, HBObject selectedObject) {}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
