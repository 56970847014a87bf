/*
 * A Swing dialog for managing the billing of customer stores, with a store table on the left that
 * drives a purchase-order table, an invoice/payment table and two groups of total labels.
 * Selecting store rows reaches doSomethingWhenTableIsSelected, which calls load to refill both
 * right-hand tables from every selected store and sum their totals. The actions that create or
 * edit records (add payment, new purchase order, double-click edits) call load with a store id and
 * reload=true, so that store is reselected and its data refetched. The loading flag blocks nested
 * calls to load while one is running. Several of these actions clear the flag before calling load.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoiceAndPaymentWithRunningTotal;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoiceEmail;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPayment;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrder;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBStore;
import com.solvitor.hellasbae.systemmanager.gui.DialogPaymentEdit;
import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoiceViewer;
import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoicesAndSMSUsage;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogSolvitorBAECustomerManagement extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 4082653081982050887L;

	/**
	 * When non-null, loadStores lists only this store. showAllStores sets it back to null to list
	 * every store.
	 */
	private Integer storeId = null;
	/**
	 * Only assigned when the constructor gets a non-null user. loadStores and
	 * addLateFeesToSelectedStores read it directly.
	 */
	private DatabaseAccessGlobal dbG = null;
	private HBPanel contentPane;
	private HBTable tableOrders;
	/**
	 * Checked by default in buildGUI. load passes its state to HBStore.getOrders to filter the
	 * orders table.
	 */
	private HBCheckBox chckbxOnlyShowPurchaseOrdersWithoutInvoice = new HBCheckBox("Only Show Purchase Orders Without Invoice");
	private HBTable tableInvoicesPayments;
	private HBLabel lblTotalInvoices = new HBLabel("");
	private HBLabel lblTotalPayments = new HBLabel("");
	private HBLabel lblTotalDue = new HBLabel("");
	private HBLabel lblTotalInvoices2 = new HBLabel("");
	private HBLabel lblTotalCost = new HBLabel("");
	private HBLabel lblTotalProfit = new HBLabel("");
	private HBTable tableStores;
	/**
	 * Read only in the all-stores branch of loadStores. Toggling it rebuilds the store list.
	 */
	private HBCheckBox cbOnlyShowPastDueAccounts = new HBCheckBox("Only Show Past Due Accounts");
	/**
	 * Create the dialog.
	 */
	public DialogSolvitorBAECustomerManagement(HBUser user, Integer storeId)
	{
		super(user);
		
		this.storeId = storeId;
		
		// The tables must exist before loadStores or any listener touches them, so the GUI is
		// built first.
		buildGUI();
		
		// With a null user no database handle is fetched and no stores are loaded, so the dialog
		// opens with empty tables.
		if (user != null)
		{
			dbG = SmokeUtils.getDatabaseGlobal();
			
			cbOnlyShowPastDueAccounts.setProperty("CRM_CUSTOMER_MANAGEMENT_ONLY_SHOW_PAST_DUE", true);
			cbOnlyShowPastDueAccounts.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					loadStores();
				}
			});
			
			loadStores();
		}
		
	}

	private void showAllStores()
	{
		storeId = null;
		loadStores();
	}
	
	/**
	 * Rebuilds the store table, either as the single store given by storeId or as a placeholder
	 * row followed by all stores. It then selects the first row so the dependent tables can be
	 * filled for it.
	 */
	private void loadStores()
	{
		tableStores.clear();
		
		if (storeId != null)
		{
			Store s = dbG.storeGetById(storeId);
			// An unknown id leaves the table empty and only shows an error. No fallback to all
			// stores happens.
			if (s == null) Utils.showMessageError("Could not find a Store with an ID of " + storeId	 +"!");
			else tableStores.addRow(new HBStore(s));
		}
		else
		{
			// The placeholder is added before the loop and is not subject to the past-due filter,
			// so in this branch it is always row 0. Other methods skip rows whose id is null.
			tableStores.addRow(new HBStore(Store.getAllStoreObject()));
			
			for (Store s :	dbG.storeGetAll().values())
			{
				HBStore hbS = new HBStore(s);
				// The past-due filter applies only here. A single store chosen by id is shown
				// whether or not it is past due.
				if (cbOnlyShowPastDueAccounts.isSelected())
				{
					if (hbS.isPastDue()) tableStores.addRow(hbS);
				}
				else tableStores.addRow(hbS);
			}
		}
		Utils.selectFirstRow(tableStores);
	}

	/**
	 * Create the GUI
	 */
	private void buildGUI()
	{
		// The content pane uses a null layout, so every component is placed with fixed pixel
		// bounds sized for a 1920x1000 window.
		setTitle("Store Invoices");
		setBounds(1, 1, 1920, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(820, 896, 989, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) { close(); }
		});
		
		JScrollPane spTableOrders = new JScrollPane();
		spTableOrders.setBounds(22, 424, 728, 461);
		contentPane.add(spTableOrders);
		
		// The MDI_SUPPORT index is what doSomethingWhenTableIsDoubleClicked checks to recognise
		// this table.
		tableOrders = new HBTable(HBPurchaseOrder.getMetaData(user, this, HBPurchaseOrder.MDI_SUPPORT));
		spTableOrders.setViewportView(tableOrders);
		
		HBLabel lblOrders = new HBLabel("TORO Purchase Orders");
		lblOrders.setBounds(22, 404, 188, 21);
		contentPane.add(lblOrders);
		
		// Toggling re-runs load with no store to select and no reload, so only the cached orders
		// are filtered again.
		chckbxOnlyShowPurchaseOrdersWithoutInvoice.setSelected(true);
		chckbxOnlyShowPurchaseOrdersWithoutInvoice.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) { load(null, false); }
		});
		chckbxOnlyShowPurchaseOrdersWithoutInvoice.setBounds(438, 404, 312, 23);
		contentPane.add(chckbxOnlyShowPurchaseOrdersWithoutInvoice);
		
		JScrollPane spTableInvoices = new JScrollPane();
		spTableInvoices.setBounds(820, 208, 989, 677);
		contentPane.add(spTableInvoices);
		
		// Multiple selection is required because delete and sendReceipt act on every selected
		// invoice or payment row. The MDI_BASIC_WITHOUT_RUNNING_TOTAL index routes double-clicks
		// on this table.
		HBTableMetaData metaDataPayments = HBInvoiceAndPaymentWithRunningTotal.getMetaData(user, this, HBInvoiceAndPaymentWithRunningTotal.MDI_BASIC_WITHOUT_RUNNING_TOTAL);
		metaDataPayments.setSelectionModeMultiple();
		tableInvoicesPayments = new HBTable(metaDataPayments);
		spTableInvoices.setViewportView(tableInvoicesPayments);
		
		HBLabel label = new HBLabel("TORO Invoices");
		label.setBounds(821, 188, 188, 21);
		contentPane.add(label);
		
		// The left column shows invoices, payments and due, and the right column repeats the
		// invoice total next to cost and profit. load fills both columns.
		HBPanel panelTotals = new HBPanel("Overall Financials");
		panelTotals.setBounds(1132, 25, 685, 144);
		contentPane.add(panelTotals);
		panelTotals.setLayout(null);
		
		HBLabel labelTotalInvoices_1 = new HBLabel("Total Invoices");
		labelTotalInvoices_1.setFontSize(20);
		labelTotalInvoices_1.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalInvoices_1.setBounds(21, 31, 150, 25);
		panelTotals.add(labelTotalInvoices_1);
		
		HBLabel lblTotalPayments_1 = new HBLabel("Total Payments");
		lblTotalPayments_1.setFontSize(20);
		lblTotalPayments_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPayments_1.setBounds(21, 67, 150, 25);
		panelTotals.add(lblTotalPayments_1);
		
		HBLabel lblTotalDue_1 = new HBLabel("Total Due");
		lblTotalDue_1.setFontSize(20);
		lblTotalDue_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalDue_1.setBounds(21, 103, 150, 25);
		panelTotals.add(lblTotalDue_1);
		
		lblTotalInvoices.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalInvoices.setBounds(181, 31, 131, 25);
		panelTotals.add(lblTotalInvoices);
		lblTotalInvoices.setFontSize(20);
		
		lblTotalPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPayments.setBounds(181, 67, 131, 25);
		panelTotals.add(lblTotalPayments);
		lblTotalPayments.setFontSize(20);
		
		lblTotalDue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalDue.setBounds(181, 103, 131, 25);
		panelTotals.add(lblTotalDue);
		lblTotalDue.setFontSize(20);
		
		HBLabel label_1 = new HBLabel("Total Invoices");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setFontSize(20);
		label_1.setBounds(360, 31, 150, 25);
		panelTotals.add(label_1);
		
		lblTotalInvoices2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalInvoices2.setFontSize(20);
		lblTotalInvoices2.setBounds(520, 31, 131, 25);
		panelTotals.add(lblTotalInvoices2);
		
		HBLabel label_3 = new HBLabel("Total Cost");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setFontSize(20);
		label_3.setBounds(360, 67, 150, 25);
		panelTotals.add(label_3);
		
		lblTotalCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalCost.setFontSize(20);
		lblTotalCost.setBounds(520, 67, 131, 25);
		panelTotals.add(lblTotalCost);
		
		HBLabel label_5 = new HBLabel("Total Profit");
		label_5.setHorizontalAlignment(SwingConstants.RIGHT);
		label_5.setFontSize(20);
		label_5.setBounds(360, 103, 150, 25);
		panelTotals.add(label_5);
		
		lblTotalProfit.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalProfit.setFontSize(20);
		lblTotalProfit.setBounds(520, 103, 131, 25);
		panelTotals.add(lblTotalProfit);
		
		HBButton button = new HBButton("New Purchase Order");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				purchaseOrderNew();
			}
		});
		button.setBounds(22, 896, 300, 50);
		contentPane.add(button);
		
		HBButton button_1 = new HBButton("Add<br>Payment");
		button_1.setBorderWidth(2);
		button_1.setFontSize(12);
		button_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addPayment();
			}
		});
		button_1.setBounds(1819, 208, 72, 50);
		contentPane.add(button_1);
		
		HBButton button_2 = new HBButton("Delete");
		button_2.setBorderWidth(2);
		button_2.setFontSize(12);
		button_2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				delete();
			}
		});
		button_2.setBounds(1819, 373, 72, 50);
		contentPane.add(button_2);
		
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 53, 530, 340);
		contentPane.add(scrollPane);
		
		// MDI_BASIC is the only index that makes the selection callback call load. Multiple
		// selection lets load sum several stores, and lets the bulk actions work on many stores at
		// once.
		HBTableMetaData metaData = HBStore.getMetaData(user, this, HBStore.MDI_BASIC);
		metaData.setSelectionModeMultiple();
		tableStores = new HBTable(metaData);
		scrollPane.setViewportView(tableStores);
		
		HBButton btnViewSupportPlan = new HBButton("View<br>Support Plan<br>&<br>Modules");
		btnViewSupportPlan.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				viewSupportPlansAndModules();
			}
		});
		btnViewSupportPlan.setBounds(562, 28, 188, 131);
		contentPane.add(btnViewSupportPlan);
		
		HBButton btnSendBalanceToStore = new HBButton("Send Balance<br>to Store");
		btnSendBalanceToStore.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				sendBalanceToStore();
			}
		});
		btnSendBalanceToStore.setBounds(562, 266, 188, 57);
		contentPane.add(btnSendBalanceToStore);
		
		HBButton button_4 = new HBButton("See Store View<br>of Invoices");
		button_4.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewAsStore();
			}
		});
		button_4.setBounds(562, 334, 188, 57);
		contentPane.add(button_4);
		
		HBButton button_5 = new HBButton("Get Admin User Emails");
		button_5.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				getAllAdminUsers();
			}
		});
		button_5.setBounds(760, 25, 368, 57);
		contentPane.add(button_5);
		
		HBButton button_2_1 = new HBButton("Save<br>All<br>Invoices");
		button_2_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveAllInvoices();
			}
		});
		button_2_1.setFontSize(12);
		button_2_1.setBorderWidth(2);
		button_2_1.setBounds(1819, 828, 72, 57);
		contentPane.add(button_2_1);
		
		HBButton btnSendBalanceToStore_1 = new HBButton("Add Late Fees<br>to Selected Stores");
		btnSendBalanceToStore_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addLateFeesToSelectedStores();
			}
		});
		btnSendBalanceToStore_1.setBounds(562, 188, 188, 57);
		contentPane.add(btnSendBalanceToStore_1);
		
		cbOnlyShowPastDueAccounts.setBounds(22, 23, 215, 23);
		contentPane.add(cbOnlyShowPastDueAccounts);
		
		HBButton button_1_1 = new HBButton("Bulk<br>Clear<br>Payment<br>Tool");
		button_1_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				bulkClearPaymentTool();
			}
		});
		button_1_1.setFontSize(12);
		button_1_1.setBorderWidth(2);
		button_1_1.setBounds(1819, 531, 72, 50);
		contentPane.add(button_1_1);
		
		HBButton btnViewSupportPlan_1 = new HBButton("Show All Stores/Refresh");
		btnViewSupportPlan_1.setSmallButton();
		btnViewSupportPlan_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { showAllStores(); }
		});
		btnViewSupportPlan_1.setBounds(307, 25, 245, 21);
		contentPane.add(btnViewSupportPlan_1);
		
		HBButton button_1_2 = new HBButton("Send<br>Receipt");
		button_1_2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				sendReceipt();
			}
		});
		button_1_2.setFontSize(12);
		button_1_2.setBorderWidth(2);
		button_1_2.setBounds(1819, 269, 72, 50);
		contentPane.add(button_1_2);
	}

	/**
	 * Opens the bulk payment clearing dialog. It does not reload this dialog's tables afterwards.
	 */
	protected void bulkClearPaymentTool()
	{
		DialogPaymentClearTool d = new DialogPaymentClearTool(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Requires one real store. Both no selection and a row whose id is null, such as the
	 * placeholder, give the same message.
	 */
	protected void viewAsStore()
	{
		HBObject hbo = tableStores.getSelectedObject();
		if (hbo != null)
		{
			HBStore hbStore = (HBStore)hbo;
			if (hbStore.getId() != null)
			{
				DialogInvoicesAndSMSUsage d = new DialogInvoicesAndSMSUsage(user, hbStore.getStore());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
			else JOptionPane.showMessageDialog(this, "Must select a store.");
		}
		else JOptionPane.showMessageDialog(this, "Must select a store.");
	}
	
	/**
	 * Builds one string of entries of the form "First Last - Store <email>", separated by ", ",
	 * logs it and puts it on the clipboard.
	 */
	private void getAllAdminUsers()
	{
		LinkedList<HBObject> hbos = tableStores.getObjects();
		// The choice dialog appears only when rows are selected. Any answer other than index 0
		// keeps every row in the table.
		if (tableStores.getSelectedRowCount() > 0)
		{
			ArrayList<String> buttons = new ArrayList<String>();
			buttons.add("SELECTED STORES");
			buttons.add("ALL STORES IN TABLE");
			int fb = Utils.getUserResponseCustom(this, "?", "Which emails to get?", buttons, 0);
			if (fb == 0)
			{
				hbos = tableStores.getSelectedObjects();
			}
		}
		
		if (hbos.size() > 0)
		{
			String s = "";
			for (HBObject hbo : hbos)
			{
				HBStore hbStore = (HBStore)hbo;
				// Rows with a null id, such as the placeholder, are skipped, so they add no
				// emails.
				if (hbStore.getId() != null)
				{
					for (HBUserGlobal user : hbStore.getAdminUsers().values())
					{
						s += user.getFirstName() + " " + user.getLastName() + " - " + hbStore.getName() + " <" + user.getEmail() + ">, ";
					}
				}
			}
			// Drops the trailing ", ", so "A B - S <a@x>, " becomes "A B - S <a@x>". An empty
			// result is left as it is.
			if (s.length() > 3) s = Utils.stringRemoveCharactersFromEnd(s, 2);
			LOGGER.info(s);
			Utils.putStringOnClipboard(s);
		}
	}

	/**
	 * Sends balance statements to the selected stores or, when none are selected, to every row in
	 * the table. It then reports how many succeeded and lists the stores that had no recipients.
	 */
	protected void sendBalanceToStore()
	{
		LinkedList<HBObject> hbos = tableStores.getSelectedObjects();
		if (hbos == null || hbos.size() == 0)
		{
			hbos = tableStores.getObjects();
			HBObject hbo = hbos.get(0);
			// Only the first row is checked, since the placeholder is added as row 0 when all
			// stores are listed.
			if (hbo.getId() == null) hbos.remove(0);
		}		
		
		int success = 0;
		LinkedList<HBStore> storesFailed = new LinkedList<HBStore>();
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Send Balance Statements?", "Do you want to send balance statements to " + hbos.size() + " stores?"))
		{
			for (HBObject hbo : hbos)
			{
				HBStore hbStore = (HBStore)hbo;
				LinkedHashSet<String> emails = hbStore.sendBalance();
				// A null set from sendBalance counts as a failure. For example, 5 stores with one
				// failure report "4 of 5" and then list the failed store.
				if (emails != null) success++;
				else storesFailed.add(hbStore);
			}
			Utils.showMessageInformation(success + " of " + hbos.size() + " Stores Received Balance Statements!");
			
			if (storesFailed.size() > 0)
			{
				String failed = "";
				for (HBStore s : storesFailed) failed += s.getStore() + "<br>";
				failed = "The following stores don't have anyone on file to receive invoices:<br>" + failed;
				Utils.showMessageError(failed);
			}
		}
	}

	/**
	 * The local storeId hides the field. It stays null when nothing is selected, in which case the
	 * dialog opens without a store.
	 */
	protected void viewSupportPlansAndModules()
	{
		Integer storeId = null;
		HBObject hbo = tableStores.getSelectedObject();
		if (hbo != null)
		{
			HBStore hbStore = (HBStore)hbo;
			storeId = hbStore.getStore().getId();
		}
		
		// Only developer users get the dialog. For anyone else the button does nothing.
		if (SystemAccess.userIsDev(user))
		{
			DialogSolvitorBAECustomerManagementModulesAndSupportPlans d = new DialogSolvitorBAECustomerManagementModulesAndSupportPlans(user, storeId);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Keys the selected rows 0..n-1 in selection-list order and sorts the keys in reverse, so they
	 * are sent last-first. For example, rows A, B, C keyed 0, 1, 2 are sent C, B, A.
	 */
	@SuppressWarnings("unchecked")
	protected void sendReceipt()
	{
		LinkedList<HBObject> invoicesPayments = tableInvoicesPayments.getSelectedObjects();
		
		LinkedHashMap<Integer, HBInvoiceAndPaymentWithRunningTotal> listToPrint = new LinkedHashMap<Integer, HBInvoiceAndPaymentWithRunningTotal>();
		int i = 0;
		for (HBObject hbo : invoicesPayments)
		{
			HBInvoiceAndPaymentWithRunningTotal invoiceOrPayment = (HBInvoiceAndPaymentWithRunningTotal)hbo;
			listToPrint.put(i++, invoiceOrPayment);
		}
		listToPrint = Utils.sortByKeyReversed(listToPrint);
		
		// SEND THE MESSAGE
		for (HBInvoiceAndPaymentWithRunningTotal trans : listToPrint.values())
		{
			trans.send();
		} 
	}

	/**
	 * Deletes selected invoices or payments. A single row of either kind is allowed after a
	 * confirmation. In a multiple selection, only invoices with a zero total or a monthly-charge
	 * line item qualify, and the user is offered to delete just those. A final confirmation comes
	 * before any database delete.
	 */
	protected void delete()
	{
		LinkedList<HBObject> invoicesPayments = tableInvoicesPayments.getSelectedObjects();
		
		// TEST THAT ALL ARE INVOICES ONLY, DON'T DELETE THINGS THAT AREN'T INVOICES!!!!!
		StringBuffer sb = new StringBuffer();
		LinkedList<HBInvoiceAndPaymentWithRunningTotal> invoices = new LinkedList<HBInvoiceAndPaymentWithRunningTotal>();
		boolean proceed = true;
		// A lone payment or a lone invoice skips the monthly-invoice checks. The user is asked
		// once here and again below.
		if (invoicesPayments.size() == 1)
		{
			HBInvoiceAndPaymentWithRunningTotal invoiceOrPayment = (HBInvoiceAndPaymentWithRunningTotal)invoicesPayments.get(0);
			if (invoiceOrPayment.getInvoice() == null)
			{
				proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Proceed?", "ARE YOU SURE YOU WANT TO DELETE THIS PAYMENT???");
				if (proceed) invoices.add(invoiceOrPayment);
			}
			else
			{
				proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Proceed?", "ARE YOU SURE YOU WANT TO DELETE THIS INVOICE???");
				if (proceed) invoices.add(invoiceOrPayment);
			}
		}
		else
		{
			for (HBObject hbo : invoicesPayments)
			{
				HBInvoiceAndPaymentWithRunningTotal invoiceOrPayment = (HBInvoiceAndPaymentWithRunningTotal)hbo;
				
				// In a multiple selection payments are never deletable. They are only listed in
				// the message.
				if (invoiceOrPayment.getInvoice() == null) 
				{
					proceed = false;
					sb.append("PAYMENT-" + invoiceOrPayment.getId() + " is a Payment.<br>");
				}
				else
				{				
					HBInvoice hbi = invoiceOrPayment.getInvoice();
					int count = 0;
					// CHECK FOR THE MONTHLY CHARGE LINE ITEM
					if (hbi.getStoreId().equals(5))
					{
						// The line item id that marks the monthly charge depends on whether the
						// invoice belongs to store 5. Each invoice costs one count query.
						count = SmokeUtils.getDatabaseGlobal().getIntegerResult("select count(*) from hbInvoiceLineItem where pId = ? and itemId = 3", hbi.getId());	
					}
					else
					{
						count = SmokeUtils.getDatabaseGlobal().getIntegerResult("select count(*) from hbInvoiceLineItem where pId = ? and itemId = 30", hbi.getId());
					}
					
					// A zero-total invoice qualifies even without the monthly line item.
					if (invoiceOrPayment.getInvoiceOrPaymentTotal() == 0) invoices.add(invoiceOrPayment);
					else if (count > 0) invoices.add(invoiceOrPayment);
					else 
					{
						proceed = false;
						sb.append("INV-" + invoiceOrPayment.getId() + " is not a regular Monthly Invoice.<br>");
					}
				}
			}
		}

		// Reached when some rows were rejected but at least one qualifies. For example, selecting
		// INV-10 (monthly) and PAYMENT-7 lists PAYMENT-7 and asks whether to delete only INV-10.
		// If every row was rejected, proceed stays false and nothing is deleted.
		if (!proceed && invoices.size() > 0)
		{
			String s = "Can't Delete the Following:<br>" + sb.toString();
			proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Proceed?", "Delete those that are deletable?<br><br>" + s);
		}
		
		if (proceed)
		{
			// PROMPT
			int fb = JOptionPane.showConfirmDialog(this, "<html>You are about to delete " + invoices.size() + " Invoices?" + "<br><br>Are you sure you want to delete?", "Delete?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION)
			{
				for (HBInvoiceAndPaymentWithRunningTotal invoiceOrPayment : invoices)
				{
					// Each deleted record also removes one selected row from the table instead of
					// reloading the table from the database.
					if (invoiceOrPayment.getInvoice() != null)
					{
						HBInvoice hbi = invoiceOrPayment.getInvoice();
						hbi.delete(SmokeUtils.getDatabaseGlobal());
						tableInvoicesPayments.removeSelectedRow(true);
					}
					else if (invoiceOrPayment.getPayment() != null)
					{
						HBPayment hbp = invoiceOrPayment.getPayment();
						hbp.delete(SmokeUtils.getDatabaseGlobal());
						tableInvoicesPayments.removeSelectedRow(true);
					}
				} 
			}
		}
	}

	/**
	 * Opens a new payment, prefilled with the selected store when its id is positive, so the
	 * placeholder gives a payment with no store. After a save, the payment's store is reselected
	 * and reloaded.
	 */
	protected void addPayment()
	{
		Store s = null;
		HBObject hbo = tableStores.getSelectedObject();
		if (hbo != null)
		{
			HBStore hbStore = (HBStore)hbo;
			if (hbStore.getId() != null && hbStore.getId().intValue() > 0)
			{
				s = hbStore.getStore();
			}
		}
		
		Integer storeId = null;
		if (s != null) storeId = s.getId();
		
		HBPayment payment = new HBPayment(storeId);
		DialogPaymentEdit d = new DialogPaymentEdit(user, payment);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		payment = d.getPayment();
		if (payment != null)
		{
			// Clears the guard so this refresh is not skipped.
			loading = false;
			load(payment.getStoreId(), true);
		}
	}

	/**
	 * Needs a selected store with an id. Otherwise ExceptionSmokeBasic is thrown and shown in the
	 * catch. After an order type is chosen and the viewer returns a purchase order, that store is
	 * reloaded.
	 */
	protected void purchaseOrderNew()
	{
		try
		{
			Integer storeId = null;
			HBObject hbo = tableStores.getSelectedObject();
			if (hbo != null)
			{
				HBStore store = (HBStore)hbo;
				storeId = store.getId();
			}
				
			if (storeId == null) throw new ExceptionSmokeBasic("Must select a store.");
			
			DialogSelectorOrderType d2 = new DialogSelectorOrderType(user);
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			Integer orderType = d2.getOrderType();
			
			
			HBPurchaseOrder po = new HBPurchaseOrder(null, storeId, orderType);
			DialogPurchaseOrderViewer d = new DialogPurchaseOrderViewer(user, po);
			
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// A null result means nothing was kept, so no reload happens.
			po = d.getPurchaseOrder();
			if (po != null)
			{
				storeId = po.getStoreId();
				load(storeId, true);
			}
		}
		catch (ExceptionSmokeBasic e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * Asks for a fee date, then applies a late fee to each selected store, optionally emailing the
	 * invoice. The rows are then refreshed in place.
	 */
	protected void addLateFeesToSelectedStores()
	{
		// PROMPT FOR DATE
		DialogSelectDateTime d = new DialogSelectDateTime(user, DateTime.now(), false, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		DateTime dateTime = d.getDateTime();
		// A null date ends the method without changes.
		if (dateTime != null)
		{// PROMPT FOR EMAIL
			LinkedList<HBObject> hbos = tableStores.getSelectedObjects();
			boolean sendInvoiceViaEmail = false;
			// The email question is asked only when stores are selected. With none, the loop below
			// does nothing.
			if (hbos.size() > 0) sendInvoiceViaEmail = Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Send?", "Do you want to send an email of the invoice?");
			
			for (HBObject hbo : hbos)
			{
				HBStore hbStore = (HBStore)hbo;
				hbStore.addLateFee(dbG, user, dateTime, sendInvoiceViaEmail);
			}
			
			// Redraws the existing rows rather than rebuilding the store list, so the past-due
			// filter is not applied again.
			tableStores.updateAllRows();
		}
	}

	/**
	 * Guard against nested calls to load. It is set for the whole body and reset at its end, and
	 * callers that must force a refresh clear it first.
	 */
	private boolean loading = false;
	/**
	 * Optionally reselects storeToSelect, clears both right-hand tables, then fills them from
	 * every selected store, reloading each first when reload is true, and writes the summed totals
	 * to the labels.
	 */
	private void load(Integer storeToSelect, boolean reload)
	{
		if (!loading)
		{
			loading = true;
			
			LOGGER.info("LOADING - Store ID to Select: " + storeToSelect + " | FORCE RELOAD: " + reload);
			
			Integer indexToSelect = null;
			int count = 0;
			if (storeToSelect != null)
			{
				for (HBObject hbo : tableStores.getObjects())
				{
					// If several rows share the id, the last match wins.
					if (storeToSelect.equals(hbo.getId()))
					{
						indexToSelect = count;
					}
					count++;
				}
			}
	
			// SELECT THE PROPER STORE IN THE LEFT TABLE (if given)
			if (indexToSelect != null) Utils.selectRow(tableStores, indexToSelect);
			
			// LOAD ALL SELECTED STORES
			LinkedList<HBObject> hbos = tableStores.getSelectedObjects();
			tableOrders.clear();
			tableInvoicesPayments.clear();
			
			double totalInvoices = 0;
			double totalPayments = 0;
			double totalDue = 0;
			double totalCosts = 0;
			double totalProfits = 0;
			for (HBObject hbo : hbos)
			{
				HBStore hbStore = (HBStore)hbo;
				// Refetches this store's data before its orders, invoices and totals are read.
				// Without it, cached values are shown.
				if (reload) hbStore.reload();
				
				for (HBPurchaseOrder order : hbStore.getOrders(chckbxOnlyShowPurchaseOrdersWithoutInvoice.isSelected()))
				{
					tableOrders.addRow(order);
				}
				
				// Runs after each store, so the first row of the combined table ends up selected.
				if (tableOrders.getRowCount() > 0) Utils.selectFirstRow(tableOrders);
				
				for (HBInvoiceAndPaymentWithRunningTotal invoiceOrPayment : hbStore.getInvoicesAndPayments())
				{
					invoiceOrPayment.setDevIsViewing();
					tableInvoicesPayments.addRow(invoiceOrPayment);
				}
				
				if (tableInvoicesPayments.getRowCount() > 0) Utils.selectFirstRow(tableInvoicesPayments);
				
				totalInvoices += hbStore.getTotalInvoices();
				totalPayments += hbStore.getTotalPayments();
				// The payment total is added to the invoice total. For example, invoices 500 and
				// payments -200 give a due of 300.
				totalDue += (hbStore.getTotalInvoices() + hbStore.getTotalPayments());
				totalCosts += hbStore.getTotalCosts();
				totalProfits += hbStore.getTotalProfits();
			}
			
			lblTotalInvoices.setText(Constants.CURRENCY.format(totalInvoices));
			lblTotalPayments.setText(Constants.CURRENCY.format(totalPayments));
			lblTotalDue.setText(Constants.CURRENCY.format(totalDue));
			
			lblTotalInvoices2.setText(Constants.CURRENCY.format(totalInvoices));
			lblTotalCost.setText(Constants.CURRENCY.format(totalCosts));
			lblTotalProfit.setText(Constants.CURRENCY.format(totalProfits));
			
			loading = false;
		}		
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,	HBObject selectedObject, HBObject selectedCellObject)
	{
		// Only the store table reloads. Selection changes in the other two tables are ignored.
		if (table.getMetaDataIndex() == HBStore.MDI_BASIC)
		{
			load(null, false);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }

	/**
	 * Dispatches on the table's metadata index. A purchase order opens its viewer and reloads on
	 * changes. An invoice opens its viewer, then rebuilds the store list and reloads its store. A
	 * payment opens the payment editor and reloads on save.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// PURCHASE ORDER VIEWER
		if (table.getMetaDataIndex() == HBPurchaseOrder.MDI_SUPPORT)
		{
			if (selectedObject instanceof HBPurchaseOrder)
			{
				HBPurchaseOrder hbpo = (HBPurchaseOrder)selectedObject;
				// GET THE LINE ITEMS
				if (hbpo.getLineItems().size() == 0) hbpo.setLineItems(SmokeUtils.getDatabaseGlobal().hbLineItemGet("hbPurchaseOrderLineItem", hbpo.getId()));
				
				try
				{
					DialogPurchaseOrderViewer d = new DialogPurchaseOrderViewer(user, hbpo);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					
					// IF CHANGES WERE MADE
					if (d.changesMade())
					{
						//	RELOAD
						load(hbpo.getStoreId(), true);
					}
				}
				catch (ExceptionSmokeBasic e)
				{
					JOptionPane.showMessageDialog(this, e.getMessage());
					// Errors from the viewer are shown, and no reload follows.
					return;
				}				
			}
		}
		else if (table.getMetaDataIndex() == HBInvoiceAndPaymentWithRunningTotal.MDI_BASIC_WITHOUT_RUNNING_TOTAL)
		{
			if (selectedObject instanceof HBInvoiceAndPaymentWithRunningTotal)
			{
				HBInvoiceAndPaymentWithRunningTotal invoiceOrPayment = (HBInvoiceAndPaymentWithRunningTotal)selectedObject;
				if (invoiceOrPayment.getInvoice() != null)
				{
					HBInvoice hbi = invoiceOrPayment.getInvoice();
					if (hbi.getLineItems().size() == 0) hbi.setLineItems(SmokeUtils.getDatabaseGlobal().hbLineItemGet("hbInvoiceLineItem", hbi.getId()));
					
					DialogInvoiceViewer d = new DialogInvoiceViewer(user, hbi);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					
					// Rebuilds the store list first, so a changed past-due state is reflected. The
					// guard is then cleared and the invoice's store is reloaded only if the store
					// table still has a selected row with an id.
					loadStores();
					loading = false;
					if (tableStores.getSelectedObjectId() != null) load(hbi.getStoreId(), true);
				}
				else if (invoiceOrPayment.getPayment() != null)
				{
					DialogPaymentEdit d = new DialogPaymentEdit(user, invoiceOrPayment.getPayment());
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					HBPayment payment = d.getPayment();
					
					// A null payment means the editor was left without saving, so nothing is
					// reloaded.
					if (payment != null)
					{
						loading = false;
						load(payment.getStoreId(), true);
					}
				}
			}	
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
	
	/**
	 * Writes the email HTML of every invoice row in the invoice table to root/<storeName>/, named
	 * HBI-<storeName>-<id>-<creation date>. It then opens root with the system's default program.
	 */
	protected void saveAllInvoices()
	{		
		String root = "./data/temp/hbInvoices/";

		// Stays empty when no store is selected, so the files go straight under root.
		String storeName = "";
		HBObject hboStore = tableStores.getSelectedObject();
		if (hboStore != null)
		{
			HBStore hbStore = (HBStore)hboStore;
			storeName = hbStore.getName();
		}
		
		for (HBObject hbo : tableInvoicesPayments.getObjects())
		{
			HBInvoiceAndPaymentWithRunningTotal invoiceOrPayment = (HBInvoiceAndPaymentWithRunningTotal)hbo;
			if (invoiceOrPayment.getInvoice() != null)
			{
				HBInvoice hbi = invoiceOrPayment.getInvoice();
				// GET THE LINE ITEMS
				if (hbi.getLineItems().size() == 0) hbi.setLineItems(SmokeUtils.getDatabaseGlobal().hbLineItemGet("hbInvoiceLineItem", hbi.getId()));
				
				// CREATE EMAIL
				HBInvoiceEmail message = hbi.getInvoiceEmail();
				String content = message.getEmailContent(false);
				
				String filename = "HBI-" + storeName + "-" + hbi.getId() + "-" + Constants.TIME_FORMAT_FULL_DATE.format(hbi.getCreationDateTime().getMillis());
				// Only the file name is cleaned. The store name also forms the folder part of the
				// path.
				filename = Utils.cleanStringOfInvalidFilenameSymbols(filename);
				String path = root + storeName + "/" + filename + ".html";
				
				File file = new File(path);
				// Creates the store folder and any missing parents before writing.
				file.getParentFile().mkdirs();
				Utils.writeString(file, content);
			}
		}
		
		File f = new File(root);
		Utils.openAFileWithSystemDefaultProgram(f.getAbsolutePath());
		LOGGER.info("INVOICES CAN BE FOUND AT: " + f.getAbsolutePath());
	}
}
