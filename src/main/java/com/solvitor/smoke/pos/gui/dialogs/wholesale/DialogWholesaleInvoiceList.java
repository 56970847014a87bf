/*
 * Lets a user spread the unallocated amount of one wholesale payment over invoices they select
 * from one account's open invoices. When the account has a positive initial balance, it is offered
 * as a pseudo-invoice with id -1. The constructor builds the fixed-position layout, then creates
 * the table, fills it and computes the selection summary. Table selection events come back through
 * the callback methods and refresh the summary labels. On Select, checkAllocations turns the
 * selected rows into payment-invoice links capped by the payment amount, and select saves them and
 * updates each invoice's paid status before hiding the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoiceWithPayments;
import com.solvitor.smoke.pos.data.wholesale.WholesalePaymentInvoice;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogWholesaleInvoiceList extends SMoKEDialogWithEscape implements CallbackHBTable{

	private static final long serialVersionUID = -7774378109739068962L;
	private WholesaleAccount wholesaleAccount = null;
	/**
	 * Upper limit for the sum of all links created here; stored as an absolute value, so a
	 * negative amount passed in behaves like its positive counterpart.
	 */
	private double paymentUnallocated = 0;
	/**
	 * Payment id written into every WholesalePaymentInvoice built by checkAllocations.
	 */
	private Integer wholesalePaymentId = null;

	private HBPanel contentPane = new HBPanel(new Object());
	private HBTable tableInvoices;
	private HBCheckBox cbInvoicedOnly = new HBCheckBox("INVOICED ONLY");
	private HBLabel lblWholesaleAccount = new HBLabel("<Wholesale Account>");
	private HBLabel lblInvoiceCount = new HBLabel("");
	private HBLabel lblInvoiceTotal = new HBLabel("");
	private HBLabel lblRemainingBalance = new HBLabel("");
	private HBLabel lblWarning = new HBLabel("The selected invoices are more than the payment. Only the amount of the payment will be applied.");
	private HBButton btnLinkInvoicesToInitialBalance = new HBButton("Link<br>Payment<br>To Initial Balance");
	private JScrollPane spInvoices = new JScrollPane();

	
	/**
	 * buildGUI always runs, but the table, its rows and the summary only come into being when a
	 * user is given. Order matters: setupGUI ticks the filter box before the first load,
	 * setupTables creates the table that loadInvoices fills, and invoiceSelected runs last so the
	 * labels show the empty-selection state (total 0, unallotted = full payment).
	 */
	public DialogWholesaleInvoiceList(HBUser user, WholesaleAccount wholesaleAccount, int wholesalePaymentId, double paymentUnallocated) {
		super(user);
		this.wholesaleAccount = wholesaleAccount;
		this.paymentUnallocated = Utils.convertToAbsoluteValue(paymentUnallocated);
		this.wholesalePaymentId = wholesalePaymentId;
		buildGUI();
		if(user != null){
			setupGUI();
			setupTables();
			loadInvoices();
			invoiceSelected();
		}
	}


	private void setupTables() {
		// Passing this as the callback routes table selection events to
		// doSomethingWhenTableIsSelected, which checks for the MDI_BASIC metadata index used here.
		tableInvoices = new HBTable(WholesaleInvoiceWithPayments.getMetaData(user, this,WholesaleInvoiceWithPayments.MDI_BASIC));
		spInvoices.setViewportView(tableInvoices);
		
	}


	private void setupGUI() {
		lblWholesaleAccount.setText(wholesaleAccount.getName());
		cbInvoicedOnly.setSelected(true);
	}


	private void buildGUI() {
		setTitle("Wholesale Payment Linker");	
		setBounds(1, 1, 851, 1001);
		setContentPane(contentPane);
		// Null layout: every component is placed by the explicit pixel bounds below, so resizing
		// the dialog does not reflow them.
		contentPane.setLayout(null);
		
		spInvoices.setBounds(25, 179, 796, 643);
		contentPane.add(spInvoices);

		// Toggling the filter reloads the table, which clears the current selection along with the
		// rows.
		cbInvoicedOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadInvoices();
			}
		});

		cbInvoicedOnly.setBounds(25, 149, 185, 23);
		contentPane.add(cbInvoicedOnly);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(25, 887, 394, 58);
		contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Enter triggers Close, not Select, so an accidental key press saves nothing.
		getRootPane().setDefaultButton(btnClose);
		
		lblInvoiceCount.setFontSize(18);
		lblInvoiceCount.setHorizontalAlignment(SwingConstants.CENTER);
		lblInvoiceCount.setBounds(25, 50, 796, 25);
		contentPane.add(lblInvoiceCount);
		
		lblWholesaleAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblWholesaleAccount.setFontSize(22);
		lblWholesaleAccount.setBounds(25, 11, 798, 37);
		contentPane.add(lblWholesaleAccount);
		
		lblInvoiceTotal.setHorizontalAlignment(SwingConstants.CENTER);
		lblInvoiceTotal.setFontSize(18);
		lblInvoiceTotal.setBounds(25, 75, 796, 25);
		contentPane.add(lblInvoiceTotal);
		
		lblRemainingBalance.setHorizontalAlignment(SwingConstants.CENTER);
		lblRemainingBalance.setFontSize(18);
		lblRemainingBalance.setBounds(27, 100, 796, 25);
		contentPane.add(lblRemainingBalance);
		
		// Shown by invoiceSelected only while the selected remaining amounts exceed the payment.
		lblWarning.setHorizontalAlignment(SwingConstants.CENTER);
		lblWarning.setFontSize(18);
		lblWarning.setBounds(25, 125, 796, 25);
		lblWarning.setFontColorToYellow();
		contentPane.add(lblWarning);
		
		HBButton btnSelect = new HBButton("Select");
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		btnSelect.setBounds(427, 887, 394, 58);
		contentPane.add(btnSelect);
		
		HBLabel lblNote = new HBLabel("Note: Hold down CRTL to select multiple rows.");
		lblNote.setHorizontalAlignment(SwingConstants.CENTER);
		lblNote.setFontSize(18);
		lblNote.setBounds(25, 822, 796, 58);
		lblNote.setFontColorToYellow();
		contentPane.add(lblNote);
		
		btnLinkInvoicesToInitialBalance.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				linkPaymentToInitialBalance();
			}
		});
		btnLinkInvoicesToInitialBalance.setFontSize(20);
		btnLinkInvoicesToInitialBalance.setBounds(520, 599, 151, 112);
		contentPane.add(btnLinkInvoicesToInitialBalance);		
	}


	/**
	 * Saves nothing unless checkAllocations returns a list; on null the dialog stays open so the
	 * selection can be changed. Links are all written first, then each invoice is reloaded so
	 * getRemaining and getPaymentTotal reflect the new links before its status is set.
	 */
	protected void select() {
		LinkedList<WholesalePaymentInvoice> allocations = checkAllocations();
		if(allocations != null){
			DatabaseAccessLocal db = SmokeUtils.getDB();
			for(WholesalePaymentInvoice wpi : allocations){
				wpi.updateOrInsert(db);
			}
			for(WholesalePaymentInvoice wpi : allocations){
				WholesaleInvoiceWithPayments invoice = WholesaleInvoiceWithPayments.load(wholesaleAccount, wpi.getInvoiceId());
				// The initial balance (-1) is no invoice: it loads as null and has no status to change.
				if(invoice == null){
					continue;
				}
				// A partially paid invoice only moves on to PAID when the new links cleared it;
				// one still owing keeps its status.
				if(invoice.getStatus().equals("PARTIAL PAYMENT")){
					if(invoice.getRemaining() == 0){
						Utils.showMessageInformation(this, "Invoice #" + invoice.getId() + " is fully paid.<br><br>TORO is changing status to 'PAID'.", "Mark as Paid");
						db.wholesaleInvoiceSetPaid(invoice.getId());
					}
				} else if(!invoice.getStatus().equals("PAID")){
					if(invoice.getRemaining() == 0){
						Utils.showMessageInformation(this, "Invoice #" + invoice.getId() + " is fully paid.<br><br>TORO is changing status to 'PAID'.", "Mark as Paid");
						db.wholesaleInvoiceSetPaid(invoice.getId());
					} else {
						if(invoice.getPaymentTotal() > 0){
							Utils.showMessageInformation(this, "Mark as Partially Paid","Invoice #" + invoice.getId() + " is has payment, but still a balance due.<br><br>TORO is changing status to 'PARTIALLY PAID'.");
							db.wholesaleInvoiceSetPartiallyPaid(invoice.getId());
						}
					}
				}
			}
			setVisible(false);
		}
	}


	/**
	 * Walks the selected rows in the order the table returns them, giving each its full remaining
	 * amount while the payment covers it, then the leftover to the first row it cannot cover.
	 * Example: payment 100, rows owing 60, 50, 30: 60 is linked (40 left), then 40 of the 50 (0
	 * left), then the 30 row hits zero, so a message lists the two planned links and null is
	 * returned.
	 */
	private LinkedList<WholesalePaymentInvoice> checkAllocations() {
		double amountRemaining = paymentUnallocated;
		LinkedList<WholesalePaymentInvoice> allocations = new LinkedList<WholesalePaymentInvoice>();

		for(HBObject hbo : tableInvoices.getSelectedObjects()){
			WholesaleInvoiceWithPayments wiwp = (WholesaleInvoiceWithPayments) hbo;
			if(amountRemaining >= wiwp.getRemaining()){
				WholesalePaymentInvoice wpi = new WholesalePaymentInvoice(null,
						wholesalePaymentId, 
						wiwp.getId(),
						wiwp.getRemaining(),
						user.getId(),
						"Linked on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()));
				allocations.add(wpi);
				amountRemaining = amountRemaining - wiwp.getRemaining();
			} else if(amountRemaining <= wiwp.getRemaining()){
				if(amountRemaining == 0){
					String s = "<html>Too many invoices selected.<br><br>Payment allocated as follows:<br>";
					for(WholesalePaymentInvoice allocation : allocations){
						s += Constants.ORDER_TYPES[2] + allocation.getInvoiceId() + " -> " + Constants.CURRENCY.format(allocation.getAmount()) + "<br>";
					}
					JOptionPane.showMessageDialog(this, s);
					// Null makes select write nothing, including the links already planned above.
					return null;
				}
				WholesalePaymentInvoice wpi = new WholesalePaymentInvoice(null, wholesalePaymentId, 
						wiwp.getId(),
						amountRemaining,
						user.getId(),
						"Linked on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()));
				allocations.add(wpi);
				// Later rows then reach the zero branch, so one partial allocation is the most a
				// selection can get.
				amountRemaining = 0;
			}
		}
		return allocations;
	}


	/**
	 * Example: payment 100 with rows owing 60 and 50 selected gives a total of 110; unallotted
	 * would be -10, so it shows 0 in green and the warning appears. Selecting only the 60 row
	 * shows 40 in yellow with no warning.
	 */
	protected void invoiceSelected() {
		double total = 0;
		for(HBObject hbo : tableInvoices.getSelectedObjects()){
			WholesaleInvoiceWithPayments wi = (WholesaleInvoiceWithPayments) hbo;
			total += wi.getRemaining();
		}
		lblInvoiceTotal.setText("Selected Total: " + Constants.CURRENCY.format(total));
		lblInvoiceCount.setText("Selected Count: " + tableInvoices.getSelectedRowCount());
		double unallotted = paymentUnallocated - total;
		if(unallotted < 0){
			unallotted = 0 ;
			lblWarning.setVisible(true);
		} else {
			lblWarning.setVisible(false);
		}
		lblRemainingBalance.setText("Unallotted Amount: " + Constants.CURRENCY.format(unallotted));
		if(unallotted == 0){
			lblRemainingBalance.setFontColorToGreen();
		} else {
			lblRemainingBalance.setFontColorToYellow();
		}
	}


	/**
	 * The initial-balance row, when present, is always added first and ignores both the status
	 * filter and the remaining-amount test applied to real invoices.
	 */
	private void loadInvoices() {
		Utils.setWaitCursor(this);
		tableInvoices.clear();
		if(wholesaleAccount.getInitialBalance() > 0){
			LinkedHashMap<Integer, WholesaleInvoiceWithPayments> initBalanceMap = new LinkedHashMap<Integer, WholesaleInvoiceWithPayments>();
			WholesaleInvoiceWithPayments wiwpInitialBalance = 
					new WholesaleInvoiceWithPayments(-1, wholesaleAccount.getInitialBalance(), "INVOICED");
			initBalanceMap.put(-1, wiwpInitialBalance);

			initBalanceMap = SmokeUtils.getDB().getInvoicePaymentLinks(wholesaleAccount.getId(),initBalanceMap);
			// The row added is the object built above, not one read back from the map the database
			// call returned.
			tableInvoices.addRow(wiwpInitialBalance);
		}
		boolean verifiedOnly = cbInvoicedOnly.isSelected();
		String statusFilter = null;
		// With the box unticked a null filter is passed, so invoice status is not restricted here.
		if(verifiedOnly){
			statusFilter = "INVOICED";
		}
		LinkedHashMap<Integer, WholesaleInvoiceWithPayments> invoices = WholesaleInvoiceWithPayments.load(wholesaleAccount,statusFilter,null);
		for(WholesaleInvoiceWithPayments wiwp : invoices.values()){
			// Invoices with nothing left to pay are hidden, so only rows that can take a payment
			// are offered.
			if(wiwp.getRemaining() > 0){
				tableInvoices.addRow(wiwp);
			}
		}
		Utils.setDefaultCursor(this);
	}


	protected void linkPaymentToInitialBalance() {

	}


	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Any selection change in the invoice table recomputes the totals, count, unallotted
		// amount and warning.
		if(table.getMetaDataIndex() == WholesaleInvoiceWithPayments.MDI_BASIC){
			invoiceSelected();
		}
	}


	/**
	 * Part of the table callback contract; double clicks, single clicks and drag-and-drop do
	 * nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}


	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {

	}


	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
