/*
 * Shows a store's invoices and payments in one table, ordered by key, with a running total and
 * labels for the total due and total savings. The constructor lays out fixed-position components,
 * falls back to the global store when none is given, seeds the type filter, loads the rows, and
 * then adds the invoice types found while loading. Changing the filter calls load again, and load
 * ends with updateTotals. Table selection and double-click events come back through the
 * CallbackHBTableSorted methods, which enable the view button or open an invoice viewer or a
 * payment summary.
 */
package com.solvitor.hellasbae.systemmanager.gui.invoice;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoiceAndPaymentWithRunningTotal;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPayment;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.voiceModule.tools.VoiceModuleBilling;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableSorted;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogInvoicesAndSMSUsage extends SMoKEDialogWithEscape implements CallbackHBTableSorted
{
	private static final long serialVersionUID = 821883268181877482L;
	
	private Store store = null;
	private static final String EVERYTHING = "Everything";
	private static final String PAYMENTS = "Payments";
	/**
	 * A null id is the "no filter" value: load then fetches both invoices and payments, and
	 * updateTotals computes totals only in this case.
	 */
	private static final Integer ID_EVERYTHING = null;
	/**
	 * Selecting -1 fetches only payments in load, and the rows are then kept only when isPayment
	 * is true.
	 */
	private static final Integer ID_PAYMENTS = -1;

	private HBPanel contentPane;
	private HBTable table;
	
	private HBButton btnView = new HBButton("View<br>Selected<br>Invoice");
	private HBLabel lblDue = new HBLabel("");
	private HBLabel lblDiscounts = new HBLabel("");
	private HBLabel lblInvoices = new HBLabel("");
	private HBComboBox<HBObjectString> cboTypes = new HBComboBox<>("Type To View");
	/**
	 * Filled by load and keyed by invoice type, so a type seen on many invoices gives one entry;
	 * insertion order decides the order of the combo items.
	 */
	private LinkedHashMap<Integer, HBObjectString> types = new LinkedHashMap<Integer, HBObjectString>();

	public DialogInvoicesAndSMSUsage(HBUser user)
	{
		this(user, null);
	}
	
	/**
	 * The GUI is always built, but data is loaded only for a non-null user, so a null-user dialog
	 * stays empty and may keep a null store.
	 */
	public DialogInvoicesAndSMSUsage(HBUser user, Store store)
	{
		super(user);
		
		this.store = store;
		
		buildGUI();
		
		if (user != null)
		{
			if (this.store == null)
			{
				this.store = SmokeUtils.getStore();
			}
			
			// setupGUI must come before load, because load reads the selected combo id; loadTypes
			// comes after load because load fills the types map it reads.
			setupGUI();
			load();
			loadTypes();
		}
	}
	
	protected void invoicePay()
	{
		try 
		{
			DialogInvoicePaymentHelper d = new DialogInvoicePaymentHelper(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} 
		catch (ExceptionSmokeBasic e) 
		{
			Utils.showMessageError(e);
		}
	}

	private void loadTypes() 
	{
		for (HBObjectString type : types.values())
		{
			cboTypes.addItem(type);
		}
	}

	private void setupGUI() 
	{
		cboTypes.addItem(new HBObjectString(ID_EVERYTHING, EVERYTHING));
		cboTypes.addItem(new HBObjectString(ID_PAYMENTS, PAYMENTS));
		
		cboTypes.setSelectedIndex(0);
		lblInvoices.setText(true, SMoKEMetaData.getSystemName() + " Invoices & Payments");
	}

	private void buildGUI() 
	{
		setTitle("Invoices & Payments");
		setBounds(1, 1, 1900, 1000);
		// A null layout means every component is placed by the absolute setBounds values below,
		// sized for the 1900 by 1000 window.
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1677, 898, 193, 51);
		contentPane.add(btnCancel);
		
		btnCancel.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}
		});
		
		JScrollPane spTableInvoices = new JScrollPane();
		spTableInvoices.setBounds(22, 111, 1645, 838);
		contentPane.add(spTableInvoices);
		
		// Passing this as the callback makes the table report selection, double-click and sort
		// events to the overrides in this class.
		table = new HBTable(HBInvoiceAndPaymentWithRunningTotal.getMetaData(user, this, HBInvoiceAndPaymentWithRunningTotal.MDI_BASIC));
		spTableInvoices.setViewportView(table);
		
		lblInvoices.setFontSize(40);
		lblInvoices.setHorizontalAlignment(SwingConstants.CENTER);
		lblInvoices.setBounds(22, 11, 1176, 89);
		contentPane.add(lblInvoices);
		
		btnView.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Passing null makes viewInvoiceOrPayment use the current table selection.
				viewInvoiceOrPayment(null);
			}
		});
		
		btnView.setBounds(1677, 111, 193, 105);
		contentPane.add(btnView);
		
		HBButton button_1 = new HBButton("Preview<br>Next<br>Month<br>Invoice");
		button_1.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewCurrentSMSInvoice();
			}
		});
		
		button_1.setBounds(1677, 416, 193, 139);
		contentPane.add(button_1);
		
		lblDue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDue.setFontSize(30);
		lblDue.setBounds(1542, 11, 328, 37);
		contentPane.add(lblDue);
		
		cboTypes.setBounds(1262, 57, 270, 43);
		contentPane.add(cboTypes);
		
		HBLabel lblTypestoShow = new HBLabel(true, true, "Types<br>To Show");
		lblTypestoShow.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTypestoShow.setBounds(1198, 57, 54, 43);
		contentPane.add(lblTypestoShow);
		
		lblDiscounts.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDiscounts.setFontSize(30);
		lblDiscounts.setBounds(1122, 11, 410, 37);
		contentPane.add(lblDiscounts);
		
		lblDiscounts.setFontColorToGreen();
		cboTypes.setFont(new Font("Tahoma", Font.PLAIN, 30));
		
		HBButton btnInvoicesPay = new HBButton(true, "Pay Invoices");
		btnInvoicesPay.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				invoicePay();
			}
		});
		btnInvoicesPay.setBounds(1677, 59, 193, 41);
		contentPane.add(btnInvoicesPay);
		
		// Every change of the filter rebuilds the table from the database.
		cboTypes.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				load();
			}
		});
	}
	
	private void viewCurrentSMSInvoice()
	{
		// GET CURRENT SMS INVOICE
		try 
		{
			HBInvoice current = new VoiceModuleBilling().getUsageCurrentMonth();
			loadInvoice(current);
		} 
		catch (ExceptionSmokeBasic e2) 
		{
			// FAILED
			JOptionPane.showMessageDialog(this, "FAILED TO GET CURRENT USAGE. CONTACT SUPPORT! ERR: SMS-161");
			// Besides the message box, a text is sent to support with the store name so the
			// failure is reported even if the user does not call.
			SmokeUtils.sendTextMessageToSupport("Failed to get Current Usage", store.getName() + "\n\nFailed to get current month usage. ERR: SMS-161");
		}
	}
	
	protected void viewInvoiceOrPayment(HBObject hbo) 
	{
		if (hbo == null)
		{
			// A null argument falls back to the selected row, so the button and a double-click
			// share this path.
			hbo = table.getSelectedObject();
		}
		
		if (hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Select an invoice.");
		}
		else if (hbo instanceof HBInvoiceAndPaymentWithRunningTotal)
		{
			HBInvoiceAndPaymentWithRunningTotal i = (HBInvoiceAndPaymentWithRunningTotal) hbo;
			
			// An invoice takes precedence; a row with neither an invoice nor a payment does
			// nothing.
			if (i.getInvoice() != null)
			{
				loadInvoice(i.getInvoice());
			}
			else if (i.getPayment() != null)
			{
				loadPayment(i.getPayment());
			}
		}
	}

	private void loadPayment(HBPayment payment)
	{
		// Builds HTML so the message box shows the payment, its date, its amount and any notes on
		// separate lines.
		StringBuffer sb = new StringBuffer();
		
		sb.append(payment.toString());
		sb.append("<br>");
		
		sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(payment.getPaymentDate().getMillis()));
		sb.append("<br>");
		
		sb.append(Constants.CURRENCY.format(payment.getTotal()));
		sb.append("<br>");
		sb.append("<br>");
		
		// The notes line is only added when notes exist, which avoids printing "Notes: null".
		if (payment.getNotes() != null)
		{
			sb.append("Notes: " + payment.getNotes());
		}
		
		JOptionPane.showMessageDialog(this, "<html>" + sb.toString() + "</html>");
	}

	private void load() 
	{
		Integer showThese = cboTypes.getSelectedHBObjectId();
		
		table.clear();
		
		LinkedList<HBInvoice> invoices = new LinkedList<>();
		LinkedList<HBPayment> payments = new LinkedList<>();
		
		// Invoices are fetched for the null filter or for any selected invoice type. For example,
		// a selected invoice type fetches only invoices, which are then narrowed to that type
		// below.
		if (showThese == null || showThese.equals(ID_PAYMENTS) 
				== false)
		{
			invoices = SmokeUtils.getDatabaseGlobal().invoiceGet(store.getId(), null, null);
		}
		
		if (showThese == null || showThese.equals(ID_PAYMENTS))
		{
			payments = SmokeUtils.getDatabaseGlobal().hbPaymentGet(store.getId());
		}
		
		// Rows are keyed by getKey, so two items with the same key keep only the last one put.
		HashMap<String, HBInvoiceAndPaymentWithRunningTotal> invoicesAndPayments = new HashMap<>();
		for (HBInvoice invoice : invoices)
		{
			// The running total starts at 0 and is only set by updateTotals in the unfiltered
			// view.
			HBInvoiceAndPaymentWithRunningTotal i = new HBInvoiceAndPaymentWithRunningTotal(invoice, 0);
			
			invoicesAndPayments.put(i.getKey(), i);
			
			// Records each invoice type so it can be offered as a filter, labelled with the module
			// name plus " Invoice".
			types.put(i.getType(), new HBObjectString(i.getType(), ModuleFactory.getModuleName(i.getType()) + " Invoice"));
		}
		for (HBPayment payment : payments)
		{
			HBInvoiceAndPaymentWithRunningTotal p = new HBInvoiceAndPaymentWithRunningTotal(payment, 0);
			invoicesAndPayments.put(p.getKey(), p);
		}
		
		// Rows are added in the iteration order of the map returned by Utils.sortByKey.
		invoicesAndPayments = (HashMap<String, HBInvoiceAndPaymentWithRunningTotal>) Utils.sortByKey(invoicesAndPayments);
		for (HBInvoiceAndPaymentWithRunningTotal ip : invoicesAndPayments.values())
		{
			if (showThese == null)
			{
				table.addRow(ip);
			}
			else
			{
				if (ip.isPayment() && showThese.equals(ID_PAYMENTS))
				{
					table.addRow(ip);
				}
				else if (ip.isInvoice() && showThese.equals(ip.getType()))
				{
					table.addRow(ip);
				}
			}
		}
		
		// Totals are computed before the last row is selected, because updateTotals clears and
		// re-adds the rows.
		updateTotals();
		
		if (table.getRowCount() > 0)
		{
			Utils.selectLastRow(table);
		}
	}

	private void loadInvoice(HBInvoice invoice) 
	{
		if (invoice.getLineItems().size() == 0)
		{
			// Line items are fetched lazily when the invoice has none and are stored on the
			// invoice, so a later view reuses them.
			invoice.setLineItems(SmokeUtils.getDatabaseGlobal().hbLineItemGet("hbInvoiceLineItem", invoice.getId()));
		}
		
		DialogInvoiceViewer d = new DialogInvoiceViewer(user, invoice);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) 
	{
		// Disabled first so that a cleared selection or a row of another type leaves the button
		// off.
		btnView.setEnabled(false);
		
		if (selectedObject != null && selectedObject instanceof HBInvoiceAndPaymentWithRunningTotal)
		{
			btnView.setEnabled(true);
			
			HBInvoiceAndPaymentWithRunningTotal i = (HBInvoiceAndPaymentWithRunningTotal) selectedObject;
			if (i.getInvoice() != null)
			{
				btnView.setText("View<br>Invoice", true);
			}
			else 
			{
				btnView.setText("View<br>Payment", true);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) 
	{
		// Only reacts for the basic metadata index the table was built with.
		if (table.getMetaDataIndex() == HBInvoiceAndPaymentWithRunningTotal.MDI_BASIC)
		{
			viewInvoiceOrPayment(selectedObject);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	private void updateTotals() 
	{
		Integer showThese = cboTypes.getSelectedHBObjectId();
		
		// In a filtered view, running totals and labels keep their previous values, because a sum
		// over one type alone would not be a balance.
		if (showThese == null)
		{
			double total = 0;
			double discounts = 0;
			LinkedList<HBInvoiceAndPaymentWithRunningTotal> items = new LinkedList<>();
			
			for (int i = 0; i < table.getRowCount(); i++)
			{
				HBObject hbo =  table.getObject(i);
				HBInvoiceAndPaymentWithRunningTotal invoiceOrPayment = (HBInvoiceAndPaymentWithRunningTotal) hbo;
				// Sums each row's value as returned by getInvoiceOrPaymentTotal, in table order.
				// For example, rows of 50, 30 and -80 get running totals of 50, 80 and 0, and
				// Total Due shows 0 in green.
				total += invoiceOrPayment.getInvoiceOrPaymentTotal();
				discounts += invoiceOrPayment.getDiscount(); 
				invoiceOrPayment.setRunningTotal(total);
				items.add(invoiceOrPayment);
			}
			
			// The rows are rebuilt from the same objects so the table shows the running totals
			// just set on them.
			table.clear();
			
			for (HBInvoiceAndPaymentWithRunningTotal i : items)
			{
				table.addRow(i);
			}
			
			// The savings label is hidden unless some discount was summed.
			lblDiscounts.setVisible(discounts > 0);
			lblDiscounts.setText("Total Savings: " + Constants.CURRENCY.format(discounts));
			
			lblDue.setText("Total Due: " + Constants.CURRENCY.format(total));
			// A zero or negative balance counts as nothing owed and is shown in green; any
			// positive balance is shown in red.
			if (total <= 0)
			{
				lblDue.setFontColorToGreen();
			}
			else
			{
				lblDue.setFontColorToRed();
			}
		}
	}

	@Override
	public void sorted(HBTable table) {}
}
