/*
 * A Swing dialog that shows one tab: its ID, name, card, location, line items, payments and totals
 * computed from the items. It also offers four actions: print the tab, view its trace log, move
 * selected items to another tab, and a change-salesperson button. The constructor lays out every
 * component with absolute bounds and then calls loadTab. loadTab fills both tables and passes the
 * summed payments to updateAmounts. A successful move rewrites the stored line items of both tabs
 * and sets a flag that the caller reads through isReloadTabsRequired once the dialog is hidden.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Read-only viewer for a single Tab that also acts as the item table's callback, so selection and
 * double-clicks on that table reach the overrides at the end of this class.
 */
public class DialogTabViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 8215874448237912382L;

	/**
	 * Becomes true only after moveSelectedItemsToANewTab has rewritten both tabs in the database,
	 * so the caller knows its tab list is stale.
	 */
	private boolean reloadTabsRequired = false;

	/**
	 * The tab on display; loadTab reads it, and a move removes items from its item list in memory
	 * before re-inserting the remainder.
	 */
	private Tab tab = null;
	private HBPanel contentPane = new HBPanel(new Object());

	private HBTable tableItems;
	private HBLabel lblId = new HBLabel();
	private HBLabel lblName = new HBLabel();
	private HBLabel lblCard = new HBLabel();
	private HBLabel lblLocation = new HBLabel();

	/**
	 * These placeholder texts, like the two zero values below, are always replaced by
	 * updateAmounts during construction.
	 */
	private HBLabel lblSubtotal = new HBLabel("subtotal");
	private HBLabel lblDiscount = new HBLabel("discount");
	private HBLabel lblTax = new HBLabel("tax");
	private HBLabel lblTotal = new HBLabel("total");
	private HBLabel lblPayments = new HBLabel("0.0");
	private HBLabel lblAmountDue = new HBLabel("0.0");

	/**
	 * Its enabled state follows the item table selection through doSomethingWhenTableIsSelected.
	 */
	private HBButton btnChangeSalesPerson = new HBButton("<html><center>Change<br>Sales<br>Person</html>");

	private JTable tablePayments;

	/**
	 * When null, the constructor hides the move-items button.
	 */
	private CallbackMainFunctions callback = null;

	/**
	 * Create the dialog.
	 */
	public DialogTabViewer(HBUser user, Tab tab, CallbackMainFunctions callback) {
		// The user handed to the superclass is the user field later passed to child dialogs,
		// metadata and trace logging.
		super(user);
		this.tab = tab;
		this.callback = callback;
		setTitle("View Tab");
		setBounds(100, 100, 1048, 738);
		setContentPane(contentPane);
		// A null layout means every component below must be given explicit bounds or it will not
		// appear.
		contentPane.setLayout(null);

		HBButton btnOk = new HBButton("Close");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setBounds(829, 561, 187, 124);
		contentPane.add(btnOk);

		JScrollPane scrollPaneItems = new JScrollPane();
		scrollPaneItems.setBounds(22, 195, 788, 337);
		contentPane.add(scrollPaneItems);

		// Passing this as the callback is what routes item-table selection and double-click events
		// to the CallbackHBTable methods below.
		HBTableMetaData data = TransactionItem.getMetaData(user, this, TransactionItem.MDI_TRANSACTION_LINE_ITEM_NO_BRAND_NO_DATE);
		tableItems = new HBTable(data);
		tableItems.setFillsViewportHeight(true);
		scrollPaneItems.setViewportView(tableItems);

		HBLabel lblItems = new HBLabel("Items");
		lblItems.setBounds(22, 179, 56, 16);
		contentPane.add(lblItems);

		JScrollPane scrollPanePayments = new JScrollPane();
		scrollPanePayments.setBounds(22, 561, 788, 124);
		contentPane.add(scrollPanePayments);

		tablePayments = new JTable();
		// The model keeps six columns, with column 0 holding the Payment object itself; loadTab
		// later removes that column from the view only, so the model still carries the object.
		tablePayments.setModel(new DefaultTableModel(
		// @formatter:off
				new Object[][] {}, new String[] { "Payment", //$NON-NLS-1$
						"Type", //$NON-NLS-1$
						"Amount", //$NON-NLS-1$
						"", //$NON-NLS-1$
						"", //$NON-NLS-1$
						"", //$NON-NLS-1$
				}

		) {
			private static final long serialVersionUID = 1296135822652050686L;
			// Indexed by model column, so the hidden Payment column keeps its entry and the
			// indexes stay aligned.
			Class<?>[] columnTypes = new Class[] { Object.class, String.class, String.class, String.class, String.class, String.class, };
			// @formatter:on

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// Every payment cell is read-only; the table is display-only.
				return false;
			}
		});
		tablePayments.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tablePayments.setFillsViewportHeight(true);
		scrollPanePayments.setViewportView(tablePayments);

		HBButton btnPrintReceipt = new HBButton("<html><center>Print<br>Tab</html>");
		btnPrintReceipt.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnPrintReceipt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reprintReceipt();
			}
		});
		btnPrintReceipt.setBounds(829, 32, 187, 152);
		contentPane.add(btnPrintReceipt);

		HBLabel lblPaymentTableHeader = new HBLabel("Payments");
		lblPaymentTableHeader.setBounds(22, 543, 92, 16);
		contentPane.add(lblPaymentTableHeader);

		HBPanel panelFinancialInformation = new HBPanel();
		panelFinancialInformation.setAsSecondary();
		panelFinancialInformation.setBounds(559, 21, 251, 163);
		contentPane.add(panelFinancialInformation);
		panelFinancialInformation.setLayout(null);

		HBLabel lblSubTotalTitle = new HBLabel("Sub Total:");
		lblSubTotalTitle.setBounds(10, 17, 113, 22);
		panelFinancialInformation.add(lblSubTotalTitle);
		lblSubTotalTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblSubTotalTitle.setHorizontalAlignment(SwingConstants.RIGHT);

		lblSubtotal.setBounds(133, 17, 99, 22);
		panelFinancialInformation.add(lblSubtotal);
		lblSubtotal.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblDiscountTitle = new HBLabel("Discount:");
		lblDiscountTitle.setBounds(10, 42, 113, 22);
		panelFinancialInformation.add(lblDiscountTitle);
		lblDiscountTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblDiscountTitle.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblTaxTitle = new HBLabel("Tax:");
		lblTaxTitle.setBounds(10, 64, 113, 22);
		panelFinancialInformation.add(lblTaxTitle);
		lblTaxTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblTaxTitle.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblTotalTitle = new HBLabel("Total:");
		lblTotalTitle.setBounds(10, 86, 113, 22);
		panelFinancialInformation.add(lblTotalTitle);
		lblTotalTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblTotalTitle.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblPaymentsLabel = new HBLabel("Payments:");
		lblPaymentsLabel.setBounds(10, 108, 113, 22);
		panelFinancialInformation.add(lblPaymentsLabel);
		lblPaymentsLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblPaymentsLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblAmountDueLabel = new HBLabel("Amount Due:");
		lblAmountDueLabel.setBounds(10, 130, 113, 22);
		panelFinancialInformation.add(lblAmountDueLabel);
		lblAmountDueLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblAmountDueLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lblDiscount.setBounds(133, 42, 99, 22);
		panelFinancialInformation.add(lblDiscount);
		lblDiscount.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblDiscount.setHorizontalAlignment(SwingConstants.RIGHT);

		lblTax.setBounds(133, 64, 99, 22);
		panelFinancialInformation.add(lblTax);
		lblTax.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblTax.setHorizontalAlignment(SwingConstants.RIGHT);

		lblTotal.setBounds(133, 86, 99, 22);
		panelFinancialInformation.add(lblTotal);
		lblTotal.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);

		lblPayments.setBounds(133, 108, 99, 22);
		panelFinancialInformation.add(lblPayments);
		lblPayments.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblPayments.setHorizontalAlignment(SwingConstants.RIGHT);

		lblAmountDue.setBounds(133, 130, 99, 22);
		panelFinancialInformation.add(lblAmountDue);
		lblAmountDue.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblAmountDue.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblNameLabel = new HBLabel("Name:");
		lblNameLabel.setBounds(22, 47, 103, 25);
		contentPane.add(lblNameLabel);
		lblNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lblName.setBounds(135, 47, 421, 25);
		contentPane.add(lblName);
		lblName.setFont(new Font("Tahoma", Font.PLAIN, 20));

		lblCard.setBounds(135, 72, 421, 25);
		contentPane.add(lblCard);
		lblCard.setFont(new Font("Tahoma", Font.PLAIN, 20));

		HBLabel lblCardTypeLabel = new HBLabel("Card Type:");
		lblCardTypeLabel.setBounds(22, 72, 103, 25);
		contentPane.add(lblCardTypeLabel);
		lblCardTypeLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblCardTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblLocationLabel = new HBLabel("Location:");
		lblLocationLabel.setBounds(22, 100, 103, 25);
		contentPane.add(lblLocationLabel);
		lblLocationLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblLocationLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lblLocation.setBounds(135, 100, 421, 25);
		contentPane.add(lblLocation);
		lblLocation.setFont(new Font("Tahoma", Font.PLAIN, 20));

		HBButton btnmoveSelecteditemsTo = new HBButton("<html><center>Move Selected<br>Items to a<br>New Tab</html>");
		btnmoveSelecteditemsTo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveSelectedItemsToANewTab();
			}
		});
		btnmoveSelecteditemsTo.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnmoveSelecteditemsTo.setBounds(829, 195, 187, 152);
		contentPane.add(btnmoveSelecteditemsTo);

		HBLabel lblIdlabel = new HBLabel("ID:");
		lblIdlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIdlabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblIdlabel.setBounds(22, 21, 103, 25);
		contentPane.add(lblIdlabel);

		lblId.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblId.setBounds(135, 21, 421, 25);
		contentPane.add(lblId);

		HBButton btnviewtrace = new HBButton("<html><center>View<br>Logs</html>");
		btnviewtrace.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				viewTrace();
			}
		});
		btnviewtrace.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnviewtrace.setBounds(829, 458, 187, 74);
		contentPane.add(btnviewtrace);

		btnChangeSalesPerson.setFontSize(18);
		btnChangeSalesPerson.setBounds(829, 358, 187, 89);
		contentPane.add(btnChangeSalesPerson);

		//@formatter:off
		tablePayments.getColumnModel().getColumn(1).setPreferredWidth(75);
		// These widths are set on TableColumn objects before column 0 is removed in loadTab, so
		// they stay attached to the type, amount and detail columns after the removal.
		tablePayments.getColumnModel().getColumn(2).setPreferredWidth(75);
		tablePayments.getColumnModel().getColumn(3).setPreferredWidth(175);
		tablePayments.getColumnModel().getColumn(4).setPreferredWidth(200);
		tablePayments.getColumnModel().getColumn(5).setPreferredWidth(600);
		//@formatter:on

		if (callback == null) {
			// Moving needs a main-functions callback context, so the action is offered only when
			// one was supplied.
			btnmoveSelecteditemsTo.setVisible(false);
		}

		// Must run last, because it fills the tables and labels that are created above.
		loadTab();
	}

	protected void viewTrace() {
		// A null result means no trace is recorded for this tab ID, and the user gets a message
		// instead of an empty viewer.
		Trace trace = SmokeUtils.getDB().getTraceForTab(tab.getId());
		if (null != trace) {
			DialogViewTraceDetails d = new DialogViewTraceDetails(user, trace);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "No trace information is available.");
		}
	}

	protected void moveSelectedItemsToANewTab() {
		// Row indexes are read before anything changes, so they still match the rows passed to
		// getObject in the loop below.
		int[] selectedRows = tableItems.getSelectedRows();
		if (selectedRows.length == 0) {
			JOptionPane.showMessageDialog(this, "Must select at least one item.");
		} else {
			// The options dialog receives the source tab's birthday details; the chosen tab is
			// read as soon as setVisible returns, and null means nothing was chosen, so the method
			// does nothing further.
			DialogTabMovingItemsOptions d = new DialogTabMovingItemsOptions(user, tab.getBirthday(), tab.getBirthdayAcquiredBy(),
					tab.getBirthdayAcquiredByUser());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Tab tabToMoveItemsTo = d.getSelectedTab();
			if (tabToMoveItemsTo != null) {
				DatabaseAccessLocal db = SmokeUtils.getDB();
				// Reloads the chosen tab with its details so its existing items are in memory
				// before moved items are appended; if no open tab comes back, the move is
				// abandoned without touching the database.
				LinkedList<Tab> tabs = db.loadOpenTabWithDetails(tabToMoveItemsTo.getId(), false, true, false);
				if (tabs.size() > 0) {
					tabToMoveItemsTo = tabs.get(0);

					if (null != tabToMoveItemsTo) {
						LinkedList<TransactionItem> itemsForNewTab = new LinkedList<TransactionItem>();

						// collect the selected items
						for (int i = 0; i < selectedRows.length; i++) {
							// Every selected object is collected before any removal from the
							// source tab, because removing first would shift which item each row
							// index refers to.
							TransactionItem item = (TransactionItem) tableItems.getObject(selectedRows[i]);
							itemsForNewTab.add(item);
						}

						// Both tabs' stored items are deleted here and then rebuilt entirely from
						// the in-memory lists below. A failure partway through this block would
						// leave the database holding only the items already re-inserted.
						db.deleteTabItems(tab.getId());
						db.deleteTabItems(tabToMoveItemsTo.getId());

						// A sequence number for the trace entries of moved items only; moving
						// three items logs them as 1, 2 and 3.
						int transactionLineNumber = 1;
						for (TransactionItem item : itemsForNewTab) {
							// Removing the item from the source list here is what keeps it out of
							// the source re-insert loop below.
							tab.getItems().remove(item);
							TraceLog.createItemMovedFromOneTabToAnother(db, user.getId(), transactionLineNumber++, item, tab, tabToMoveItemsTo);
							// The item's original date-time is passed back in, so only its parent
							// tab changes.
							item.setParentId(tabToMoveItemsTo.getId(), item.getDateTime());
							tabToMoveItemsTo.addItem(item);
						}

						for (TransactionItem item : tab.getItems()) {
							// Every item still on the source tab is written back with its
							// serialized form.
							db.transactionLineItemInsert(2, item, item.getSerializedItem());
						}

						for (TransactionItem item : tabToMoveItemsTo.getItems()) {
							// The destination list now holds its earlier items plus the moved
							// ones, so all of them are written back.
							db.transactionLineItemInsert(2, item, item.getSerializedItem());
						}

						// The flag is set before the dialog hides, so the caller sees it as soon
						// as the dialog closes.
						reloadTabsRequired = true;
						setVisible(false);
					}
				}

			}
		}
	}

	public boolean isReloadTabsRequired() {
		return reloadTabsRequired;
	}

	protected void reprintReceipt() {
		try {
			// A missing printer surfaces as ExceptionPrinterMissing, which handles its own
			// reporting.
			SmokeUtils.printTabX(tab);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}

	/**
	 * Totals are rebuilt from the rows actually in the item table rather than read from the tab.
	 * Amount due is the total minus payments: a total of 50.00 with 20.00 paid shows 30.00 due,
	 * and overpayment gives a negative amount.
	 */
	private void updateAmounts(double paymentsTotal) {
		TransactionNumbers tn = new TransactionNumbers(false);
		for (int i = 0; i < tableItems.getRowCount(); i++) {
			TransactionItem item = (TransactionItem) tableItems.getObject(i);
			// Each row's item is accumulated, so subtotal, discount, tax and total all come from
			// the same pass.
			tn.addTransactionItem(item);
		}

		lblTotal.setText(Constants.CURRENCY.format(tn.getTotal()));
		lblDiscount.setText(Constants.CURRENCY.format(tn.getDiscount()));
		lblPayments.setText(Constants.CURRENCY.format(paymentsTotal));
		lblAmountDue.setText(Constants.CURRENCY.format(tn.getTotal() - paymentsTotal));
		lblSubtotal.setText(Constants.CURRENCY.format(tn.getSubTotal()));
		lblTax.setText(Constants.CURRENCY.format(tn.getSalesTax()));
	}

	private void loadTab() {
		lblId.setText(String.valueOf(tab.getId()));
		lblName.setText(tab.getTabName());
		// A tab without a card shows an empty label rather than failing on null text.
		if (tab.getCardForTab() != null) {
			lblCard.setText(tab.getCardForTab());
		} else {
			lblCard.setText(""); //$NON-NLS-1$
		}
		// The location label uses the same null-to-empty rule as the card label.
		if (tab.getTabLocationX() != null) {
			lblLocation.setText(tab.getTabLocationX());
		} else {
			lblLocation.setText(""); //$NON-NLS-1$
		}
		// Items are added in the tab's own order, which is the order updateAmounts later walks.
		for (TransactionItem ti : tab.getItems()) {
			tableItems.addRow(ti);
		}
		double tips = 0;
		double totalPayments = 0;
		DefaultTableModel modelPayments = (DefaultTableModel) tablePayments.getModel();
		// Each payment becomes one row: the object, the type name looked up from its type code,
		// the formatted amount, then detail cells that depend on its subclass. DefaultTableModel
		// pads shorter rows to six columns with nulls, so payments with fewer details show blank
		// cells.
		for (Payment payment : tab.getPayments()) {
			Vector<Object> v = new Vector<>();
			v.addElement(payment);
			v.addElement(SMoKEMetaData.getPaymentTypes().get(payment.getPaymentType()));
			v.addElement(Constants.CURRENCY.format(payment.getAmount()));

			// Complimentary payments fill all three detail cells, leaving the middle one empty.
			if (payment instanceof PaymentComplimentary) {
				PaymentComplimentary comp = (PaymentComplimentary) payment;
				v.addElement("Emp Id" + comp.getUserId());
				v.addElement("");
				v.addElement("Notes: " + comp.getNotes());
			} else if (payment instanceof PaymentCreditRetail) {
				PaymentCreditRetail pcd = (PaymentCreditRetail) payment;
				v.addElement("Last Four = " + pcd.getCreditCardLastFour());
				// A credit payment without a processor reference still gets a visible placeholder
				// in its second detail cell.
				if (pcd.getReferenceId() != null) {
					v.addElement("Processor ID = " + pcd.getReferenceId());
				} else {
					v.addElement("NO REF NUM AVAILABLE");
				}
				v.addElement("Tip Amount = " + Constants.CURRENCY.format(pcd.getTipAmount()));
				// Tips are summed separately and are not added to totalPayments.
				tips += pcd.getTipAmount();
			} else if (payment instanceof PaymentAccountCredit) {
				PaymentAccountCredit pa = (PaymentAccountCredit) payment;
				// Account and gift-certificate payments fill only the first detail cell.
				v.addElement("Account Id = " + pa.getAccountString());
			} else if (payment instanceof PaymentGiftCertificate) {
				PaymentGiftCertificate pgc = (PaymentGiftCertificate) payment;
				v.addElement("Gift Cert = " + pgc.getGiftCardId());
			} else if (payment instanceof PaymentOther) {
				PaymentOther pp = (PaymentOther) payment;
				// For this subclass the stored notes are shown under a fixed prefix.
				v.addElement("PayPal Id = " + pp.getNotes());
			}
			modelPayments.addRow(v);

			// Only the base amount counts toward payments; a 40.00 card payment with a 5.00 tip
			// adds 40.00 here.
			totalPayments += payment.getAmount();
		}

		// hide the column holding the payment object itself
		tablePayments.getColumnModel().removeColumn(tablePayments.getColumnModel().getColumn(0));

		// Runs after every payment is summed, so the amount-due label reflects all of them.
		updateAmounts(totalPayments);
	}

	private void okSelected() {
		// Closing only hides the dialog, so the caller can still read isReloadTabsRequired
		// afterward.
		setVisible(false);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// The button is enabled whenever at least one item row is selected, and disabled when the
		// selection empties.
		btnChangeSalesPerson.setEnabled(table.getSelectedRows().length > 0);
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Opens the details for the double-clicked item's ID through the items table.
		tableItems.viewItemDetails(selectedObject.getItemId());
	}

	/**
	 * Dropping onto the table has no effect in this viewer.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	/**
	 * Single clicks need no handling, since selection changes already come through
	 * doSomethingWhenTableIsSelected.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
}
