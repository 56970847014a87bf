/*
 * Shows the payments recorded against one wholesale account within a start/end date range, along
 * with purchase-order rows when the account has a company used for purchase orders, and a detail
 * panel for the selected payment. Components are laid out first, then the tables are created, then
 * the data is loaded, so the table fields exist only after that middle step. The current account,
 * the two date panels and the payments table are shared state. Adding, removing, annotating or
 * linking a payment writes through the database and then refreshes the table and the detail panel.
 * Table selection and date edits reach this dialog through its two callback interfaces.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.data.wholesale.WholesalePaymentInvoice;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPayment;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Selecting a row in a table drives the detail panel and the button states, and editing a date
 * drives a full reload.
 */
public class DialogWholesalePayments extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = 8215874448237912382L;

	/**
	 * Several methods call SmokeUtils.getDB() again instead of using this handle, so both paths
	 * must reach the same database.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * The account currently shown. load() asks for one while it is null. An id of -1 switches the
	 * payments table to the metadata variant that includes an account column.
	 */
	private WholesaleAccount wa = null;
	
	private HBPanel contentPane;
	private HBLabel lblWholesaleAccount = new HBLabel("<Wholesale Account>");
	
	/**
	 * Both tables stay null until setupGUI runs, which happens only when a user is given, so load
	 * and the table actions need a non-null user.
	 */
	private HBTable tablePayments;
	private HBTable tablePaymentInvoiceLinks;
	private HBLabel lblStatsPayments = new HBLabel("Total = ");
	
	private HBButton btnPaymentRemove = new HBButton("-");
	private HBButton btnAddNotes = new HBButton("Add<br>Notes");
	private HBButton btnViewPurchaseOrder = new HBButton("View<br>Purchase<br>Order");
	private HBButton btnLinkInvoicesToPayment = new HBButton("Link<br>Payment<br>To Invoices");
	
	private HBLabel lblPaymentDate = new HBLabel("");
	private HBLabel lblPaymentType = new HBLabel("");
	private HBLabel lblPaymentAmount = new HBLabel("");
	private HBLabel lblUnallottedBalance = new HBLabel("");
	private HBLabel lblAccount = new HBLabel("");
	
	/**
	 * The ids 1 and 2 are passed back to datesWereChanged, which ignores them. A null end date is
	 * treated as "now" by export and the week-navigation methods.
	 */
	private PanelDateComponent startDatePanel = new PanelDateComponent(1, null, true, false, false);
	private PanelDateComponent endDatePanel = new PanelDateComponent(2, null, true, false, true);

	/**
	 * The placeholder text is replaced with the real balance on every load().
	 */
	private HBLabel lblBalanceDue = new HBLabel(true, "<center>Balance Due<br>$999,999.99");
	private JScrollPane spPayments = new JScrollPane();
	private JScrollPane spPaymentInvoiceLinks = new JScrollPane();
	
	/**
	 * buildGUI must run before setupGUI, because setupGUI fills the scroll panes that buildGUI
	 * already placed. load() must come last, because it needs the tables.
	 */
	public DialogWholesalePayments(HBUser user, WholesaleAccount wa) {
		super(user);
		this.wa = wa;
		buildGUI();
		if (user != null) {
			setupGUI();
			load();
		}
	}

	/**
	 * The tables start with the basic metadata, and load() rebuilds them with the variant chosen
	 * for the account. The start date is set to the first day of sales so the first load covers
	 * the whole history. The action buttons stay disabled until a payment row is selected.
	 */
	private void setupGUI() {
		tablePayments = new HBTable(WholesalePayment.getMetaData(user, this, WholesalePayment.MDI_BASIC));
		spPayments.setViewportView(tablePayments);
		
		tablePaymentInvoiceLinks = new HBTable(WholesalePaymentInvoice.getMetaData(user, this, WholesalePaymentInvoice.MDI_BASIC));
		spPaymentInvoiceLinks.setViewportView(tablePaymentInvoiceLinks);
		
		startDatePanel.setDate(SmokeUtils.getFirstDayOfSales());
		
		btnPaymentRemove.setEnabled(false);
		btnAddNotes.setEnabled(false);
		btnViewPurchaseOrder.setEnabled(false);
		btnLinkInvoicesToPayment.setEnabled(false);
	}
	
	/**
	 * The null layout means every component is placed by fixed pixel bounds. Resizing the dialog
	 * will not reflow anything.
	 */
	private void buildGUI() {
		setTitle("Wholesale Account Payments");
		setBounds(1, 1, 1851, 1000);
		
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnOk = new HBButton("Close");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnOk.setBounds(1133, 898, 692, 49);
		contentPane.add(btnOk);
		
		lblWholesaleAccount.setHorizontalAlignment(HBLabel.CENTER);
		lblWholesaleAccount.setFont(new Font("Tahoma", Font.BOLD, 24));
		lblWholesaleAccount.setBounds(21, 21, 817, 49);
		contentPane.add(lblWholesaleAccount);
		
		spPayments.setBounds(21, 218, 957, 669);
		contentPane.add(spPayments);
		
		HBLabel lblPayment = new HBLabel("Payments");
		lblPayment.setBounds(21, 191, 140, 23);
		contentPane.add(lblPayment);
		
		lblStatsPayments.setHorizontalAlignment(HBLabel.RIGHT);
		lblStatsPayments.setBounds(703, 191, 275, 23);
		contentPane.add(lblStatsPayments);
		
		HBButton btnPaymentAdd = new HBButton("+");
		btnPaymentAdd.setFontSize(50);
		btnPaymentAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPayment();

			}
		});
		btnPaymentAdd.setBounds(988, 152, 112, 112);
		contentPane.add(btnPaymentAdd);
		
		btnPaymentRemove.setFontSize(50);
		btnPaymentRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePayment();
			}
		});
		btnPaymentRemove.setBounds(989, 275, 111, 112);
		contentPane.add(btnPaymentRemove);
		
		btnAddNotes.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				addNotes();
			}
		});
		btnAddNotes.setFontSize(20);
		btnAddNotes.setBounds(988, 519, 111, 112);
		contentPane.add(btnAddNotes);
		
		HBButton btnNewButton = new HBButton("Change Account");
		btnNewButton.setFontSize(14);
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeAccount();
			}
		});
		btnNewButton.setBounds(848, 21, 130, 47);
		contentPane.add(btnNewButton);
		
		btnViewPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPurchaseOrder();
			}
		});
		btnViewPurchaseOrder.setFontSize(20);
		btnViewPurchaseOrder.setBounds(989, 775, 111, 112);
		contentPane.add(btnViewPurchaseOrder);
		
		HBPanel panel = new HBPanel("Payment Information");
		panel.setBounds(1133, 152, 692, 735);
		contentPane.add(panel);
		panel.setLayout(null);
		
		spPaymentInvoiceLinks.setBounds(24, 174, 647, 409);
		panel.add(spPaymentInvoiceLinks);
		
		btnLinkInvoicesToPayment.setBounds(24, 599, 486, 112);
		panel.add(btnLinkInvoicesToPayment);
		btnLinkInvoicesToPayment.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				linkPaymentToInvoices();
			}
		});
		btnLinkInvoicesToPayment.setFontSize(20);
		
		HBLabel lblPaymentDateLabel = new HBLabel("Date:");
		lblPaymentDateLabel.setHorizontalAlignment(HBLabel.RIGHT);
		lblPaymentDateLabel.setBounds(26, 55, 112, 24);
		panel.add(lblPaymentDateLabel);
		
		lblPaymentDate.setBounds(148, 55, 229, 24);
		panel.add(lblPaymentDate);
		
		HBLabel lblTypeLabel = new HBLabel("Type:");
		lblTypeLabel.setHorizontalAlignment(HBLabel.RIGHT);
		lblTypeLabel.setBounds(26, 78, 112, 24);
		panel.add(lblTypeLabel);
		
		lblPaymentType.setBounds(148, 78, 229, 24);
		panel.add(lblPaymentType);
		
		HBLabel lblAmountLabel = new HBLabel("Amount:");
		lblAmountLabel.setHorizontalAlignment(HBLabel.RIGHT);
		lblAmountLabel.setBounds(26, 102, 112, 24);
		panel.add(lblAmountLabel);
		
		lblPaymentAmount.setBounds(148, 102, 229, 24);
		panel.add(lblPaymentAmount);
		
		HBLabel lblUnallottedLabel = new HBLabel("Unallotted:");
		lblUnallottedLabel.setHorizontalAlignment(HBLabel.RIGHT);
		lblUnallottedLabel.setBounds(26, 126, 112, 24);
		panel.add(lblUnallottedLabel);
		
		lblUnallottedBalance.setBounds(148, 126, 229, 24);
		panel.add(lblUnallottedBalance);
		
		HBLabel lblAccountLabel = new HBLabel("Account:");
		lblAccountLabel.setHorizontalAlignment(HBLabel.RIGHT);
		lblAccountLabel.setBounds(26, 32, 112, 24);
		panel.add(lblAccountLabel);
		
		lblAccount.setBounds(148, 32, 229, 24);
		panel.add(lblAccount);
		
		// Registering this dialog as the callback makes any edit to either date panel call
		// datesWereChanged, which reloads the table.
		startDatePanel.setBounds(21, 70, 345, 55);
		contentPane.add(startDatePanel);
		startDatePanel.setCallback(this);
		endDatePanel.setBounds(21, 125, 340, 55);
		contentPane.add(endDatePanel);
		endDatePanel.setCallback(this);
		
		HBButton btnViewPreviousWeek = new HBButton("View<br>Previous Week");
		btnViewPreviousWeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPreviousWeek();
			}
		});
		btnViewPreviousWeek.setFontSize(14);
		btnViewPreviousWeek.setBounds(373, 76, 195, 104);
		contentPane.add(btnViewPreviousWeek);
		
		HBButton btnViewCurrentWeek = new HBButton("View<br>Current Week");
		btnViewCurrentWeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewCurrentWeek();
			}
		});
		btnViewCurrentWeek.setFontSize(14);
		btnViewCurrentWeek.setBounds(578, 76, 195, 104);
		contentPane.add(btnViewCurrentWeek);
		
		HBButton btnViewNextWeek = new HBButton("View<br>Next Week");
		btnViewNextWeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewNextWeek();
			}
		});
		btnViewNextWeek.setFontSize(14);
		btnViewNextWeek.setBounds(783, 76, 195, 104);
		contentPane.add(btnViewNextWeek);
		
		lblBalanceDue.setHorizontalAlignment(HBLabel.CENTER);
		lblBalanceDue.setFont(new Font("Tahoma", Font.BOLD, 24));
		lblBalanceDue.setBounds(1133, 21, 692, 104);
		contentPane.add(lblBalanceDue);
		
		HBButton btnExport = new HBButton("Export");
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		btnExport.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnExport.setBounds(21, 898, 202, 49);
		contentPane.add(btnExport);
	}
	
	/**
	 * A null file means the save chooser was cancelled, and nothing is written or sent. The start
	 * date is dereferenced without a null check, so the start panel must hold a date. The same
	 * HTML is written to the file and then offered for email or print.
	 */
	protected void export() {
		File fileToSaveTo = Utils.getHTMLFileToSave();
		
		if (fileToSaveTo != null) {
			HTMLEmail html = new HTMLEmail();
			
			String fontSmall = "h7";
			String fontLarge = "h6";
			
			html.addLine(SmokeUtils.getStore().getName(), 0, true, fontLarge, null);
			html.addLine("Wholesale Payment History", 0, true, fontLarge, null);
			
			DateTime endDate = endDatePanel.getDateTime();
			if (endDate == null) {
				endDate = new DateTime();
			}
			
			html.addLine(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(startDatePanel.getDateTime().getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(endDate.getMillis()), 0, false, fontSmall, null);
			html.addLineBreak();
			html.addLine(wa.getName(), 0, true, fontSmall, null);
			// The total and the balance are negated for display, because payments are stored as
			// negative amounts. For example, rows of -150 and -50 leave -200 in the label, which
			// prints as $200.00.
			html.addLine("Total Payments: " + Constants.CURRENCY.format(-1.0 * lblStatsPayments.getObjectInLabelAsDouble()), 0, true, fontSmall, null);
			html.addLine("Balance Due: " + Constants.CURRENCY.format(-1.0 * wa.getBalance()), 0, true, fontSmall, null);
			html.addLineBreak();
			
			// The table is exported exactly as currently shown, including any purchase-order rows
			// added by load().
			HTMLTable htmlTable = Utils.buildHTML(tablePayments, false, null);
			html.addTable(htmlTable);
			
			html.addLineBreak();
			html.addLineBreak();
			html.addLine("Created on " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(new DateTime().getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(endDate.getMillis()) + " by " + user.toString(), 0, false, "h8", null);
			
			Utils.writeString(fileToSaveTo, html.getEmailContent());
			
			Utils.emailOrPrint(user, this, "Wholesale Payment History", "Wholesale Payment History", html.getEmailContent(), null, 0, null);
		}
	}

	/**
	 * Shifts the end date with Utils.getPreviousDayOfWeek. A result in the future clears the end
	 * panel so the range stays open-ended. The start is the end minus six days, moved to the start
	 * of that day. An end on the 14th therefore gives a start of the 8th at midnight, seven
	 * calendar days inclusive.
	 */
	protected void viewPreviousWeek() {
		DateTime endDate = endDatePanel.getDateTime();
		if (endDate == null) {
			endDate = new DateTime();
		}
		// The shifted value is still used to derive the start date, even when the end panel is
		// cleared because the result is in the future.
		endDate = Utils.getPreviousDayOfWeek(endDate, 7, false, true);
		
		DateTime now = new DateTime();
		if (endDate.isAfter(now)) {
			endDatePanel.setDate(null);
		} else {
			endDatePanel.setDate(endDate);
		}

		DateTime startDate = endDate.minusDays(6);
		startDate = Utils.getStartOfDayForDate(startDate);
		
		startDatePanel.setDate(startDate);
		
		LOGGER.info(startDate + " - " + endDate);
		
		load();
	}
	
	/**
	 * Mirrors viewPreviousWeek but moves forward with Utils.getNextDayOfWeek. A future end clears
	 * the end panel, and the start is again six days back at the start of day.
	 */
	protected void viewNextWeek() {
		DateTime endDate = endDatePanel.getDateTime();
		if (endDate == null) {
			endDate = new DateTime();
		}
		
		endDate = Utils.getNextDayOfWeek(endDate, 7, false, true);
		
		DateTime now = new DateTime();
		if (endDate.isAfter(now)) {
			endDatePanel.setDate(null);
		} else {
			endDatePanel.setDate(endDate);
		}
		
		DateTime startDate = endDate.minusDays(6);
		startDate = Utils.getStartOfDayForDate(startDate);
		
		startDatePanel.setDate(startDate);
		
		LOGGER.info(startDate + " - " + endDate);
		
		load();
	}

	/**
	 * The end panel is cleared so the range runs to the present. The start comes from
	 * Utils.getPreviousDayOfWeek called with no reference date. The local end date is used only in
	 * the log line.
	 */
	protected void viewCurrentWeek() {
		DateTime endDate = endDatePanel.getDateTime();
		if (endDate == null) {
			endDate = new DateTime();
		}
		
		endDatePanel.setDate(null);
		
		DateTime startDate = Utils.getPreviousDayOfWeek(null, 1, true, false);
		startDate = Utils.getStartOfDayForDate(startDate);
		
		startDatePanel.setDate(startDate);
		
		LOGGER.info(startDate + " - " + endDate);
		
		load();
	}

	/**
	 * Only payment rows are acted on. The row's id is passed as the purchase order id, so this
	 * works only for rows loaded by wholesaleAccountTradesGetPOs.
	 */
	protected void viewPurchaseOrder() {
		if (tablePayments.getSelectedObject() != null && 
				tablePayments.getSelectedObject() instanceof WholesalePayment) {
			WholesalePayment o = (WholesalePayment)tablePayments.getSelectedObject();
			// payment type 500 marks a purchase-order entry
			if (o.getPaymentType().intValue() == 500) {
				PurchaseOrder po = SmokeUtils.getDB().getPurchaseOrderById(o.getId());
				DialogInventoryPurchaseOrderEditor d = new DialogInventoryPurchaseOrderEditor(user, po, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}

	/**
	 * Shows the account dialog modally. A null result keeps the current account and returns false.
	 * A new account replaces the current one and triggers a reload.
	 */
	protected boolean changeAccount() {
		boolean success = false;
		DialogWholesaleAccountManagement d = new DialogWholesaleAccountManagement(user, wa, true, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		WholesaleAccount newWA = d.getWholesaleAccount();
		if (newWA != null){
			wa = newWA;
			load();
			success = true;
		}
		return success;
	}

	/**
	 * A null text from the input dialog means it was cancelled. Otherwise the notes are saved
	 * immediately, and only the selected row is refreshed rather than the whole table.
	 */
	protected void addNotes() {
		HBObject hbo = tablePayments.getSelectedObject();
		if (hbo != null) {
			WholesalePayment wp = (WholesalePayment)hbo;
			DialogTextInput d = new DialogTextInput(user, "Payment Notes", "What are the notes?", wp.getNotes());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			String notes = d.getText();
			if (notes != null) {
				wp.setNotes(notes);
				wp.updateOrInsert(db);
				tablePayments.updateSelectedRow(wp);
			}
		}else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * The links are taken from the link table, which loadPayment filled for the selected payment.
	 * The payment is deleted first and then each of its links. A reload and a cleared detail panel
	 * follow, because the deleted row is no longer valid.
	 */
	protected void removePayment() {
		HBObject hbo = tablePayments.getSelectedObject();
		if (hbo != null) {
			WholesalePayment wp = (WholesalePayment)hbo;
			
			// The links are copied into their own list because load() and loadPayment(null) later
			// clear the link table.
			ArrayList<WholesalePaymentInvoice> paymentInvoiceLinks = new ArrayList<WholesalePaymentInvoice>();
			for (HBObject hboPIL : tablePaymentInvoiceLinks.getObjects()) {
				paymentInvoiceLinks.add((WholesalePaymentInvoice)hboPIL);
			}
			String s = "";
			if (paymentInvoiceLinks.size() > 0) {
				s = "<br><br>This will also remove payments from " + paymentInvoiceLinks.size() + " invoices";
			}
			
			int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to delete this payment of " + Constants.CURRENCY.format(wp.getAmount()) + "?" + s, "Delete?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				wp.delete(db);
				
				for (WholesalePaymentInvoice wpi : paymentInvoiceLinks) {
					wpi.delete(db);
				}
				
				JOptionPane.showMessageDialog(this, "Payment removed!");
				
				load();
				loadPayment(null);
			}
		}else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Entry takes two steps: an amount prompt, then DialogAddPayment to choose how it was paid.
	 * Cancelling either step saves nothing. Notes and card fields depend on the payment subclass,
	 * and other kinds keep empty notes. The stored amount is negated, so a payment of 100.00 is
	 * saved as -100.00.
	 */
	protected void addPayment() {
		DialogDoubleInput dPayment = new DialogDoubleInput(user, "What is the payment amount?", Double.valueOf(0.0), null);
		dPayment.setLocationRelativeTo(this);
		dPayment.setVisible(true);
		Double amount = dPayment.getInputtedDouble();
		
		if (amount != null) {
			// Only a cash payment sets this, and the drawer opens after the link dialog has
			// closed.
			boolean open = false;
			DialogAddPayment d = new DialogAddPayment(user, wa, amount);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Payment p = d.getPayment();
			if (p != null) {
				String notes = "";
				Integer creditCardAccountId = null;
				String tranKey = null;
				String batchKey = null;
				
				if (p instanceof PaymentCreditRetail) {
					PaymentCreditRetail pcd = (PaymentCreditRetail)p;
					notes = pcd.getNotes();
					
					creditCardAccountId = pcd.getCreditCardAccountId(); 
					tranKey = pcd.getTranKey(); 
					batchKey = pcd.getBatchKey();
				} else if (p instanceof PaymentCash) {
					notes = "Cash Payment";
					open = true;
				}else if (p instanceof PaymentOther) {
					PaymentOther pp = (PaymentOther)p;
					notes = pp.toString();
				}
				
				// The id is null so that updateOrInsert inserts a new record. The date is the
				// moment of entry, not a date taken from the date panels.
				WholesalePayment wp = new WholesalePayment(null, wa.getId(), new DateTime(), creditCardAccountId, 
						batchKey, tranKey, Integer.valueOf(p.getPaymentType()), Double.valueOf(-1.0 * p.getAmount()), 
						notes);
				wp.updateOrInsert(db);
				
				// The wait cursor covers both the reload and the link dialog, and is restored only
				// after linking finishes.
				Utils.setWaitCursor(this);
				load();
				// Selecting the new row first lets linkPaymentToInvoices find it as the selected
				// object. This works only if the row falls inside the current date range.
				tablePayments.selectObjectWithId(wp.getId());
				
				Utils.showMessageInformation("Link the payment to the Invoice that the it should be applied to.");
				linkPaymentToInvoices();
				
				Utils.setDefaultCursor(this);
			} else {
				LOGGER.info("NO PAYMENT!");
			}
			if (open) {
				SmokeUtils.openDrawer(d.getOpenDrawerParams());
			}
		}
	}

	/**
	 * If no account exists and the user picks none, nothing is reloaded and the table keeps its
	 * earlier rows. The metadata is rebuilt on every call so the account column follows the
	 * current account. Payments and purchase-order rows share one table, one count and one total,
	 * which is the plain sum of getAmount over every row.
	 */
	private void load() {
		if (wa == null) {
			changeAccount();
		}
		
		if (wa != null) {
			int index = WholesalePayment.MDI_BASIC;
			if (wa.getId().equals(-1)) {
				index = WholesalePayment.MDI_BASIC_WITH_ACCOUNT;
			}
			
			tablePayments.rebuild(WholesalePayment.getMetaData(user, this, index));
			
			lblWholesaleAccount.setText(wa.getName());

			double paymentsTotal = 0.0;
			
			// The table is cleared explicitly so rows from the previous range or account never mix
			// with the new results.
			tablePayments.clear();
			LinkedList<WholesalePayment> payments = db.wholesaleAccountGetPayments(wa, startDatePanel.getDateTime(), endDatePanel.getDateTime(), null, null, false);
			for (WholesalePayment p : payments) {
				tablePayments.addRow(p);
				paymentsTotal += p.getAmount();
			}
			
			if (wa != null && wa.getCompanyIdUsedForPurchaseOrders() != null) {
				LinkedList<WholesalePayment> orders = db.wholesaleAccountTradesGetPOs(wa, startDatePanel.getDateTime(), endDatePanel.getDateTime());
				for (WholesalePayment wp : orders) {
					tablePayments.addRow(wp);
					paymentsTotal += wp.getAmount();
				}
			}
			
			
			// The raw total is stored in the label alongside its text so that export can read it
			// back as a number.
			lblStatsPayments.setObjectInLabel(paymentsTotal, "Count = " + tablePayments.getRowCount() + "  |  Total = " + Constants.CURRENCY.format(paymentsTotal));
	
			lblBalanceDue.setText(true, "<center>Balance Due<br>" + Constants.CURRENCY.format(wa.getBalance()));
		}
	}

	/**
	 * The metadata-index check limits this handler to the payments table. The view-purchase-order
	 * button is enabled only for type 500 rows. Deselecting a row disables the buttons but leaves
	 * the detail panel showing the last payment.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (WholesalePayment.MDI_BASIC == table.getMetaDataIndex() || WholesalePayment.MDI_BASIC_WITH_ACCOUNT == table.getMetaDataIndex()) {
			btnPaymentRemove.setEnabled(tablePayments.getSelectedObject() != null);
			btnAddNotes.setEnabled(tablePayments.getSelectedObject() != null);
			btnLinkInvoicesToPayment.setEnabled(tablePayments.getSelectedObject() != null);
			btnViewPurchaseOrder.setEnabled(false);
			if (tablePayments.getSelectedObject() != null && tablePayments.getSelectedObject() instanceof WholesalePayment) {
				WholesalePayment o = (WholesalePayment)tablePayments.getSelectedObject();
				if (o.getPaymentType().intValue() == 500) {
					btnViewPurchaseOrder.setEnabled(true);
				}
			}
			
			if (tablePayments.getSelectedObject() != null && tablePayments.getSelectedObject() instanceof WholesalePayment) {
				WholesalePayment wp = (WholesalePayment)tablePayments.getSelectedObject();
				loadPayment(wp);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}


	/**
	 * A fully allotted payment is rejected with a message. The account is looked up from the
	 * payment itself, because in the all-accounts view the row may belong to a different account
	 * than wa. After the modal dialog closes, the payment is re-read from the database so the row
	 * and the detail panel show the new allotments.
	 */
	protected void linkPaymentToInvoices() {
		if (tablePayments.getSelectedObject() != null && tablePayments.getSelectedObject() instanceof WholesalePayment) {
			WholesalePayment wp = (WholesalePayment)tablePayments.getSelectedObject();
			
			if (wp.balanceFullyAllotted()) {
				JOptionPane.showMessageDialog(this, "The entire balance of this payment is already allotted to invoices.");
			} else {
				WholesaleAccount waToUse = SmokeUtils.getDB().getWholesaleAccount(wp.getWholesaleAccountId());
				
				DialogWholesaleInvoiceList d = new DialogWholesaleInvoiceList(user, waToUse, wp.getId(), wp.getUnallotted());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
					
				wp = SmokeUtils.getDB().wholesaleAccountGetPaymentById(wp.getId());
				tablePayments.updateSelectedRow(wp);
				loadPayment(wp);
			}
		}
	}

	/**
	 * Passing null blanks every detail label and leaves the link table empty. Otherwise the links,
	 * the account name and the unallotted amount are all read fresh for the given payment.
	 */
	private void loadPayment(WholesalePayment wp) {
		tablePaymentInvoiceLinks.clear();
		
		if (wp != null) {
			for (WholesalePaymentInvoice wpi : wp.getLinks()) {
				tablePaymentInvoiceLinks.addRow(wpi);
			}
			
			lblAccount.setText(SmokeUtils.getDB().getWholesaleAccount(wp.getWholesaleAccountId()).getName());
			lblPaymentDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(wp.getDate().getMillis()));
			// The payment type code is mapped to its display name through the shared metadata
			// table.
			lblPaymentType.setText(SMoKEMetaData.getPaymentTypes().get(wp.getPaymentType()));
			lblPaymentAmount.setText(Constants.CURRENCY.format(wp.getAmount()));
			lblUnallottedBalance.setText(Constants.CURRENCY.format(wp.getUnallotted()));
		} else {
			lblAccount.setText("");
			lblPaymentDate.setText("");
			lblPaymentType.setText("");
			lblPaymentAmount.setText("");
			lblUnallottedBalance.setText("");
		}
	}

	/**
	 * Both the panel id and the new date are ignored, because load() reads the two date panels
	 * directly.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		load();
	}
}
