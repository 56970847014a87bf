/*
 * Shows one customer account's transaction items in a table, with totals for all loaded rows and
 * for the rows currently selected. The constructor stores the account and an optional set of item
 * ids to hide, lays out the dialog, sets which controls are visible, then loads rows from the
 * local database. The paid-filter checkbox and the delete button reload through that same path.
 * Every selection change, and every trial selection made while searching for a target amount, runs
 * updateTotals, which refreshes the selected-items panel and returns the selected total. A caller
 * reads getSelectedItems after the dialog closes, and only the add-to-transaction button leaves
 * items there to read.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableTransactionItem;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTaxOnItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Allows a user to view a customers account and totals.
 * <br><br>
 * Note: items whose ids are in itemsToNotDisplay are not displayed.
 */
public class DialogAccountUnpaidItemsViewer extends SMoKEDialogWithEscape implements CallbackJTableTransactionItem {

	private static final long serialVersionUID = 8215874448237912382L;
	
	/**
	 * Database handle used both to load the account's items and to delete them.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * Holds the items captured by the add button. It starts empty, is replaced by the table's
	 * selection in setSelectedItems, and is set to null by close(), after which getSelectedItems
	 * returns an empty list.
	 */
	private LinkedHashMap<Integer, TransactionItem> itemsSelected = new LinkedHashMap<Integer, TransactionItem>();
	
	private HBAccount account = null;
	
	private HBPanel contentPane;
	private HBTableTransactionItem tableItems;
	private JLabel lblAccount = new JLabel("Account");
	private JLabel lblLines = new JLabel("0");
	private JLabel lblItemCount = new JLabel("0");
	private JLabel lblDiscount = new JLabel("discount");
	private JLabel lblSubTotal = new JLabel("$0.00");
	private JLabel lblTax = new JLabel("$0.00");
	private JLabel lblTotal = new JLabel("total");
	private JLabel lblSelectedLines = new JLabel("0");
	private JLabel lblSelectedItemCount = new JLabel("0");
	private JLabel lblSelectedDiscount = new JLabel("$0.00");
	private JLabel lblSelectedSubtotal = new JLabel("$0.00");
	private JLabel lblSelectedTax = new JLabel("$0.00");
	private JLabel lblSelectedTotal = new JLabel("$0.00");
	private JCheckBox chckbxOnlyShowItemsNotPaidYet = new JCheckBox("Only show items not paid for yet");
	/**
	 * Ids of transaction items that loadItemsForAccount leaves out of both the table and the All
	 * Items totals. Null means nothing is hidden.
	 */
	private HashSet<Integer> itemsToNotDisplay = null;
	private HBButton btnAddSelectedToTransaction = new HBButton("Add Selected" +
			"<br>" +
			"Items" +
			"<br>" +
			"To Transaction");
	
	public DialogAccountUnpaidItemsViewer(HBUser user, HBAccount account,
			boolean allowTransactionToBeAddedToTransaction,
			HashSet<Integer> itemsToNotDisplay) {
		
		super(user);

		// The account must be set before buildGUI, which logs it, and before loadItemsForAccount,
		// which queries by its id.
		this.account = account;
		this.itemsToNotDisplay = itemsToNotDisplay;
		
		
		buildGUI();
		setupGUI(allowTransactionToBeAddedToTransaction);
		
		// The first load runs after buildGUI has ticked the checkbox, so it starts with only
		// unpaid items. Swing's setSelected does not fire the checkbox's action listener, so
		// ticking it does not trigger an extra load.
		loadItemsForAccount();
		

	}
	
	private void setupGUI(boolean allowTransactionToBeAddedToTransaction) {		
		// Registers the delete-from-account access code with the dialog. deleteSelectedItems
		// checks this same code before removing anything.
		this.addAccesses(AC.AC_DELETE_ITEM_ON_HOLD_FROM_ACCOUNT);
		
		// In add-to-transaction mode the add button is shown and the paid/unpaid toggle is hidden,
		// so the list stays limited to unpaid items. In plain viewing mode it is the other way
		// round.
		this.btnAddSelectedToTransaction.setVisible(allowTransactionToBeAddedToTransaction);
		this.chckbxOnlyShowItemsNotPaidYet.setVisible(!allowTransactionToBeAddedToTransaction);
		
	}

	/**
	 * Builds an absolute-positioned layout: the table on the left, and the two stat panels and the
	 * action buttons in a column on the right. It also wires each button to its handler method.
	 */
	private void buildGUI() {
		LOGGER.info("Transaction Viewer for " + this.account.toString());
		setBounds(100, 100, 1817, 1040);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout every component needs explicit bounds, so moving or resizing one
		// means editing its setBounds call.
		contentPane.setLayout(null);
		
		lblAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblAccount.setForeground(Color.WHITE);
		lblAccount.setBounds(20, 16, 1601, 86);
		contentPane.add(lblAccount);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 137, 1591, 852);
		contentPane.add(scrollPane);
		
		// Passes this dialog as the table's callback, so row selections, clicks and double clicks
		// arrive at the doSomethingWhen methods below.
		tableItems = new HBTableTransactionItem(TransactionItem.getMetaData(user,
				this, TransactionItem.MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_WITH_DATE)); 
		tableItems.setFillsViewportHeight(true);
		scrollPane.setViewportView(tableItems);
		
		btnAddSelectedToTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectedItems();
			}
		});
		
		HBButton btnOk = new HBButton("Close");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnOk.setBounds(1621, 940, 169, 49);
		contentPane.add(btnOk);
		btnAddSelectedToTransaction.setFontSize(18);
		btnAddSelectedToTransaction.setBounds(1621, 590, 169, 94);
		contentPane.add(btnAddSelectedToTransaction);
		
		HBButton btnPrintReceipt = new HBButton("Print Receipt");
		btnPrintReceipt.setBounds(1621, 880, 169, 49);
		contentPane.add(btnPrintReceipt);
		btnPrintReceipt.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		HBButton btnchangesalesemployee = new HBButton("<html>" +
				"<center>Change<br>Sales<br>Employee</html>");
		btnchangesalesemployee.setBounds(1621, 726, 169, 94);
		contentPane.add(btnchangesalesemployee);
		btnchangesalesemployee.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		// The All Items panel is filled by loadItemsForAccount from the loaded rows. The Selected
		// Items panel below it is filled by updateTotals.
		HBPanel panelAllStats = new HBPanel(
				2,
				Color.WHITE, "All Items", 14);
		panelAllStats.setBounds(1621, 16, 169, 176);
		contentPane.add(panelAllStats);
		panelAllStats.setLayout(null);
		lblTotal.setBounds(84, 143, 71, 16);
		panelAllStats.add(lblTotal);
		lblTotal.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblTotal.setForeground(Color.WHITE);
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		
		JLabel lblTotalCaption = new JLabel("~Total:");
		lblTotalCaption.setBounds(10, 143, 71, 16);
		panelAllStats.add(lblTotalCaption);
		lblTotalCaption.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblTotalCaption.setForeground(Color.WHITE);
		lblTotalCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		
		JLabel lblDiscountCaption = new JLabel("Discount:");
		lblDiscountCaption.setBounds(10, 70, 71, 16);
		panelAllStats.add(lblDiscountCaption);
		lblDiscountCaption.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblDiscountCaption.setForeground(Color.WHITE);
		lblDiscountCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblDiscount.setBounds(84, 70, 71, 16);
		panelAllStats.add(lblDiscount);
		lblDiscount.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblDiscount.setForeground(Color.WHITE);
		lblDiscount.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblItemCount.setBounds(84, 46, 71, 16);
		panelAllStats.add(lblItemCount);
		lblItemCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemCount.setForeground(Color.WHITE);
		lblItemCount.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		JLabel lblItems = new JLabel("Items");
		lblItems.setBounds(21, 46, 56, 16);
		panelAllStats.add(lblItems);
		lblItems.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItems.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblItems.setForeground(Color.WHITE);
		
		JLabel lblLinesLabel = new JLabel("Lines:");
		lblLinesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLinesLabel.setForeground(Color.WHITE);
		lblLinesLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblLinesLabel.setBounds(21, 24, 56, 16);
		panelAllStats.add(lblLinesLabel);
		
		lblLines.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLines.setForeground(Color.WHITE);
		lblLines.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblLines.setBounds(84, 24, 71, 16);
		panelAllStats.add(lblLines);
		
		lblSubTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSubTotal.setForeground(Color.WHITE);
		lblSubTotal.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblSubTotal.setBounds(84, 95, 71, 16);
		panelAllStats.add(lblSubTotal);
		
		JLabel lblSubTotalCaption = new JLabel("Subtotal:");
		lblSubTotalCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSubTotalCaption.setForeground(Color.WHITE);
		lblSubTotalCaption.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblSubTotalCaption.setBounds(10, 95, 71, 16);
		panelAllStats.add(lblSubTotalCaption);
		
		JLabel lblTaxCaption = new JLabel("~Tax:");
		lblTaxCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTaxCaption.setForeground(Color.WHITE);
		lblTaxCaption.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblTaxCaption.setBounds(10, 119, 71, 16);
		panelAllStats.add(lblTaxCaption);
		
		
		lblTax.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTax.setForeground(Color.WHITE);
		lblTax.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblTax.setBounds(84, 119, 71, 16);
		panelAllStats.add(lblTax);
		
		HBPanel panelSelectedStats = new HBPanel(
				2,
				Color.WHITE, "Selected Items", 14);
		panelSelectedStats.setBounds(1621, 203, 169, 176);
		contentPane.add(panelSelectedStats);
		panelSelectedStats.setLayout(null);
		
		JLabel lblSelectedItemsCaption = new JLabel("Items");
		lblSelectedItemsCaption.setBounds(21, 47, 56, 16);
		panelSelectedStats.add(lblSelectedItemsCaption);
		lblSelectedItemsCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedItemsCaption.setForeground(Color.WHITE);
		lblSelectedItemsCaption.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		
		lblSelectedItemCount.setBounds(84, 47, 71, 16);
		panelSelectedStats.add(lblSelectedItemCount);
		lblSelectedItemCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedItemCount.setForeground(Color.WHITE);
		lblSelectedItemCount.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		
		lblSelectedDiscount.setBounds(84, 71, 71, 16);
		panelSelectedStats.add(lblSelectedDiscount);
		lblSelectedDiscount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedDiscount.setForeground(Color.WHITE);
		lblSelectedDiscount.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		JLabel lblSelectedDiscountCaption = new JLabel("Discount:");
		lblSelectedDiscountCaption.setBounds(10, 71, 71, 16);
		panelSelectedStats.add(lblSelectedDiscountCaption);
		lblSelectedDiscountCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedDiscountCaption.setForeground(Color.WHITE);
		lblSelectedDiscountCaption.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		JLabel lblSelectedSubtotalLabel = new JLabel("Subtotal:");
		lblSelectedSubtotalLabel.setBounds(10, 95, 71, 16);
		panelSelectedStats.add(lblSelectedSubtotalLabel);
		lblSelectedSubtotalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedSubtotalLabel.setForeground(Color.WHITE);
		lblSelectedSubtotalLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		lblSelectedSubtotal.setBounds(84, 95, 71, 16);
		panelSelectedStats.add(lblSelectedSubtotal);
		lblSelectedSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedSubtotal.setForeground(Color.WHITE);
		lblSelectedSubtotal.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		JLabel lblTotalLabel = new JLabel("~Total:");
		lblTotalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalLabel.setForeground(Color.WHITE);
		lblTotalLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblTotalLabel.setBounds(10, 143, 71, 16);
		panelSelectedStats.add(lblTotalLabel);
		
		
		lblSelectedTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedTotal.setForeground(Color.WHITE);
		lblSelectedTotal.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblSelectedTotal.setBounds(84, 143, 71, 16);
		panelSelectedStats.add(lblSelectedTotal);
		
		
		lblSelectedTax.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedTax.setForeground(Color.WHITE);
		lblSelectedTax.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblSelectedTax.setBounds(84, 119, 71, 16);
		panelSelectedStats.add(lblSelectedTax);
		
		JLabel lblTaxLabel = new JLabel("~Tax:");
		lblTaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTaxLabel.setForeground(Color.WHITE);
		lblTaxLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblTaxLabel.setBounds(10, 119, 71, 16);
		panelSelectedStats.add(lblTaxLabel);
		
		JLabel lblSelectedLinesCaption = new JLabel("Lines:");
		lblSelectedLinesCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedLinesCaption.setForeground(Color.WHITE);
		lblSelectedLinesCaption.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblSelectedLinesCaption.setBounds(21, 25, 56, 16);
		panelSelectedStats.add(lblSelectedLinesCaption);
		
		
		lblSelectedLines.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectedLines.setForeground(Color.WHITE);
		lblSelectedLines.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblSelectedLines.setBounds(84, 25, 71, 16);
		panelSelectedStats.add(lblSelectedLines);
		
		HBButton btnRandomlySelecttoFindSpecificAmount = new HBButton("<html>" +
				"<center>Randomly Select" +
				"<br>" +
				"To Find<br>Specific Amount</html>");
		btnRandomlySelecttoFindSpecificAmount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				randomlySelect();
			}
		});
		btnRandomlySelecttoFindSpecificAmount.setFontSize(18);
		btnRandomlySelecttoFindSpecificAmount.setBounds(1623, 493, 167, 86);
		contentPane.add(btnRandomlySelecttoFindSpecificAmount);
		
		// Toggling the checkbox reloads from the database with the new paid filter.
		chckbxOnlyShowItemsNotPaidYet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadItemsForAccount();
			}
		});
		chckbxOnlyShowItemsNotPaidYet.setBackground(contentPane.getBackground());
		chckbxOnlyShowItemsNotPaidYet.setForeground(Color.WHITE);
		chckbxOnlyShowItemsNotPaidYet.setFont(new Font("Tahoma", Font.BOLD, 11));
		chckbxOnlyShowItemsNotPaidYet.setBounds(20, 109, 213, 23);
		contentPane.add(chckbxOnlyShowItemsNotPaidYet);
		
		chckbxOnlyShowItemsNotPaidYet.setSelected(true);
		
		HBButton btnDeleteSelectedItems = new HBButton("<html>" +
				"<center>Delete" +
				"<br>" +
				"Selected<br>From Account</html>");
		btnDeleteSelectedItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteSelectedItems();
			}
		});
		btnDeleteSelectedItems.setBounds(1621, 388, 169, 94);
		contentPane.add(btnDeleteSelectedItems);
		
		btnchangesalesemployee.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				changeSalesPerson();
			}
		});
		
		btnPrintReceipt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reprintReceipt();
			}
		});
	}
	
	/**
	 * Asks for confirmation showing the number of selected rows, then checks the access code; rows
	 * are deleted from the account item table only if both pass. A failed delete shows an error
	 * naming the item, and the loop carries on with the rest. The table is then reloaded, so
	 * deleted rows disappear and the totals are recomputed. With nothing selected, the prompt
	 * reads zero items and a yes only reloads.
	 */
	protected void deleteSelectedItems() {
		LinkedList<HBObject> hbos = tableItems.getSelectedObjects();

		
		
		int response = Utils.getUserResponseYesOrNo(DialogAccountUnpaidItemsViewer.this,
				"Delete?",
				"Are you sure you want to delete these "
				+ hbos.size() + " items from this customers account?");

		if(response == JOptionPane.YES_OPTION) {
			if(SystemAccess.checkAndProcessFailure(AC.AC_DELETE_ITEM_ON_HOLD_FROM_ACCOUNT,
					DialogAccountUnpaidItemsViewer.this.user)) {
				for(HBObject hbo : hbos) {
					boolean deleted = this.db.hbObjectDelete("accountitem", hbo);
					if(!deleted) {
						Utils.showMessageError("Failed to delete item!" +
								"<br><br>" +
								"Item Name: "+ hbo);
					}
				}
				
				loadItemsForAccount();
				
			}			
		}
	}

	/**
	 * Selects a set of rows whose total comes as close as possible to a requested amount without
	 * going over it. If the whole table totals no more than the amount, every row simply stays
	 * selected. Otherwise three greedy candidates are built, each seeded with the single row that
	 * alone comes closest under the amount. Candidate one adds rows in table order over ten passes
	 * of addAnotherRow. Candidate two repeatedly adds whichever row gives the smallest new total,
	 * and candidate three whichever gives the largest. The candidate with the highest total is
	 * then reselected.
	 */
	protected void randomlySelect() {
		Utils.setWaitCursor(this);
		DialogDoubleInput d = new DialogDoubleInput(
				this.user, "How much would you like to select?",
				null, 0d, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null result means the input dialog gave no number, so the selection is left alone and
		// only the cursor is reset.
		Double amountObject = d.getInputtedDouble();
		if(amountObject != null) {
			double amount = amountObject.doubleValue();
			
			this.tableItems.selectAll();
			// Selecting every row and reading the total checks whether everything already fits, in
			// which case no search is needed.
			double all = updateTotals();
			if(all > amount) {
				this.tableItems.clearSelection();
				
				int iterations = 0;
				// The selection was just cleared, so each probe measures one row on its own. A
				// result of -1 means no single row reaches a positive total at or under the
				// amount, and all three candidates then start empty.
				int largestRowCloseToTotal = findItemLargesUnselectedItem(amount);
				if(largestRowCloseToTotal > -1) {
					Utils.selectRow(this.tableItems, largestRowCloseToTotal);
				}
				

				LOGGER.trace("Looking for highest price item under the amount desired.");
				// Repeated passes give earlier-rejected rows another try. Once a pass adds
				// nothing, the remaining passes change nothing either.
				while(iterations < 10) {
					LOGGER.trace("Iteration " + iterations+ " - Adding more rows to get closer to the total.");
					addAnotherRow(amount);
					iterations++;
				}
				int[] option1 = this.tableItems.getSelectedRows();
				double option1Total = updateTotals();
				this.tableItems.clearSelection();
				iterations = 0;
				
				if(largestRowCloseToTotal > -1) {
					Utils.selectRow(this.tableItems, largestRowCloseToTotal);
				}

			
				int row = 0;
				// Each iteration adds at most one row, so rowCount iterations are enough to
				// exhaust the table. Once no row fits, the finder returns -1 and the remaining
				// iterations do nothing.
				while(iterations < this.tableItems.getRowCount()) {
					row = findItemSmallestUnselectedItem(amount);
					if(row > -1) {
						Utils.selectRow(this.tableItems, row, true);
					}
					iterations++;
				}
				int[] option2 = this.tableItems.getSelectedRows();
				double option2Total = updateTotals();
				this.tableItems.clearSelection();
				iterations = 0;
				
				if(largestRowCloseToTotal > -1) {
					Utils.selectRow(this.tableItems, largestRowCloseToTotal);
				}
				
				
				row = 0;
				while(iterations < this.tableItems.getRowCount()) {
					row = findItemLargesUnselectedItem(amount);
					if(row > -1) {
						Utils.selectRow(this.tableItems, row, true);
					}
					iterations++;
				}
				int[] option3 = this.tableItems.getSelectedRows();
				double option3Total = updateTotals();
				
				// Worked example, assuming each row adds its own total: amount 50, rows totalling
				// 30, 25, 15 and 10. Every candidate is seeded with 30. Option 1 tries 25 (55,
				// dropped), then 15 (45, kept), then 10 (55, dropped), ending at 45. Option 2 adds
				// the smallest fit, 10, reaching 40, after which nothing else fits. Option 3 adds
				// the largest fit, 15, reaching 45. The tie between options 1 and 3 is decided by
				// the order the sort returns them in.
				HashMap<Integer, Double> values = new HashMap<Integer, Double>();
				values.put(1, option1Total);
				values.put(2, option2Total);
				values.put(3, option3Total);
				
				// Sorting by total in descending order puts the highest-total candidate first.
				// Every candidate stays at or under the amount, so the highest total is also the
				// closest.
				values = (HashMap<Integer, Double>) Utils.sortByValueDescending(values);
				Integer bestOption = values.keySet().iterator().next();
				
				
				
				if(bestOption == 1) {
					Utils.selectRows(this.tableItems, option1);
				} else if(bestOption == 2) {
					Utils.selectRows(this.tableItems, option2);
				} else if(bestOption == 3) {
					Utils.selectRows(this.tableItems, option3);
				}
				
			}
		}
		Utils.setDefaultCursor(this);
	}

	
	/**
	 * Adds each unselected row to the selection, keeping it only if the
	 * selected total stays below the amount.
	 * @param amount the total the selection has to stay below
	 */
	private void addAnotherRow(double amount) {
		// Rows are tried in table order, and each is kept only if the running total stays strictly
		// under the amount. A row that lands exactly on the amount is therefore rejected here,
		// unlike the at-or-under test in the finder methods. The outcome depends on row order,
		// since an early row that is kept can block a later one.
		for(int row = 0; row < this.tableItems.getRowCount(); row++) {
			if(!this.tableItems.isRowSelected(row)) {		
				Utils.selectRow(this.tableItems, row, true);
				double value = updateTotals();
				if(!(value < amount)){
					Utils.unselectRow(this.tableItems, row);
				}
			}
		}
	}

	/**
	 * Returns the unselected row whose addition to the current selection gives the largest total
	 * still at or under the amount, or -1 if no row does. Each candidate is selected, measured
	 * with updateTotals, and unselected again, so the selection is unchanged on return but the
	 * selected-items labels are rewritten on every probe. Because the best value starts at zero,
	 * an addition that leaves the total at zero or below never wins.
	 */
	private int findItemLargesUnselectedItem(double amount) {
		int rowToSelect = -1;
		double largestValue = 0d;
		for(int row = 0; row < this.tableItems.getRowCount(); row++) {
			if(!this.tableItems.isRowSelected(row)) {
				Utils.selectRow(this.tableItems, row, true);
				double value = updateTotals();
				Utils.unselectRow(this.tableItems, row);
				if(value <= amount) {
					if(value > largestValue) {	
						largestValue = value;
						rowToSelect = row;
					}
				}
			}
		}            
		
		return rowToSelect;
	}

	/**
	 * Works like findItemLargesUnselectedItem but keeps the smallest resulting total at or under
	 * the amount. The best value starts at Double.MAX_VALUE so that any fitting row can win, and
	 * -1 means no unselected row fits.
	 */
	private int findItemSmallestUnselectedItem(double amount) {
		int rowToSelect = -1;
		double smallestValue = Double.MAX_VALUE;
		for(int row = 0; row < this.tableItems.getRowCount(); row++) {
			if(!this.tableItems.isRowSelected(row)) {
				Utils.selectRow(this.tableItems, row, true);
				double value = updateTotals();
				Utils.unselectRow(this.tableItems, row);
				if(value <= amount) {
					if(value < smallestValue) {
						smallestValue = value;
						rowToSelect = row;
					}
				}
			}
		}            
		return rowToSelect;
	}

	/**
	 * Captures the table's selection and then calls super.close() directly. Calling the overridden
	 * close() instead would set the captured items back to null before the caller could read them.
	 */
	protected void setSelectedItems() {
		this.itemsSelected = tableItems.getItemsSelected();
		super.close();
	}

	/**
	 * Finds the earliest and latest dates among the selected items and passes that range to the
	 * table's sales-employee change. The minimum starts at the current time and the maximum at a
	 * fixed earlier moment. The call is therefore made only when some selected item is dated
	 * before now and some item is dated after that fixed moment. With nothing selected, neither
	 * flag is set and nothing happens.
	 */
	@Override
	public void changeSalesPerson() {
				int table = 3;
				
				DateTime min = new DateTime();
				DateTime max = new DateTime(1979, 07, 9, 0, 0);
				
				boolean minAdjusted = false;
				boolean maxAdjusted = false;
				
				for(TransactionItem ti : this.tableItems.getItemsSelected().values()) {
					if(ti.getDateTime().isBefore(min)) {
						min = ti.getDateTime();
						minAdjusted = true;
					}
					if(ti.getDateTime().isAfter(max)) {
						max = ti.getDateTime();
						maxAdjusted = true;
					}
				}
				
				if(minAdjusted && maxAdjusted) {
					this.tableItems.changeSalesEmp(this,
							min,
							max,
							table,
							user);
				}
	}

	protected void reprintReceipt() {
		JOptionPane.showMessageDialog(this, "Feature currently unavailable.");
	}
	
	/**
	 * Refreshes the header text, re-queries the account's items with the checkbox deciding whether
	 * only unpaid ones come back, and rebuilds the table. Only rows that pass shouldItemBeAdded go
	 * into both the table and the TransactionNumbers accumulator, so the All Items panel always
	 * matches the visible rows.
	 */
	private void loadItemsForAccount() {
		lblAccount.setText("<html><center>" +
				this.account.toString() + "<br>" +
				this.account.getAccountId() + "<br>" +
				this.account.getPhoneNumber() +
				"<html>");
		
						
		LinkedList<TransactionItem> trans = db.accountTransactionItemsGet( this.account.getId(), this.chckbxOnlyShowItemsNotPaidYet.isSelected() );
		// Clearing first stops a reload, after a toggle or a delete, from appending onto the old
		// rows.
		this.tableItems.clear();
		TransactionNumbers tn = new TransactionNumbers(false);
		
		for(TransactionItem ti : trans) {
			if(shouldItemBeAdded(ti)) {
				tn.addTransactionItem(ti);
				tableItems.addItem("unpaid items for account", ti);
			}
		}
		
		this.lblLines.setText(String.valueOf(tn.getLines()));
		this.lblItemCount.setText(String.valueOf(tn.getQuantity()));
		this.lblDiscount.setText(Constants.CURRENCY.format(tn.getDiscount()));
		this.lblSubTotal.setText(Constants.CURRENCY.format(tn.getSubTotal()));
		this.lblTax.setText(Constants.CURRENCY.format(tn.getSalesTax()));
		this.lblTotal.setText(Constants.CURRENCY.format(tn.getTotal()));	
		
		//manually select the first row
		Utils.selectFirstRow(this.tableItems);
	}
	
	/**
	 * Returns false only when an exclusion set was given and it contains this item's id.
	 */
	private boolean shouldItemBeAdded(TransactionItem ti) {
		boolean add = true;
		if(this.itemsToNotDisplay != null) {
			if(this.itemsToNotDisplay.contains(ti.getId())) {
				add = false;
			} 
		}
		
		return add;
	}
	
	/**
	 * Copies the captured items into a new list, keeping the order they were captured in. After
	 * close() the field is null, so this returns an empty list, the same result as adding with
	 * nothing selected.
	 */
	public LinkedList<TransactionItem> getSelectedItems() {
		LinkedList<TransactionItem> items = new LinkedList<TransactionItem>();
		
		if(this.itemsSelected != null) {
			for(TransactionItem ti : this.itemsSelected.values()) {
				items.add(ti);
			}
		}
		return items;
	}
	
	/**
	 * Clearing the captured items here means that closing through this method returns nothing to
	 * the caller, unlike the add button's path.
	 */
	@Override
	protected void close() {
		this.itemsSelected = null;
		super.close();
	}

	/**
	 * Every selection change refreshes the Selected Items panel; the total that updateTotals
	 * returns is ignored here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		updateTotals();
	}

	/**
	 * Recomputes the Selected Items panel from the table's current selection and returns its
	 * total. randomlySelect and its helpers use that return value to score each trial selection,
	 * so this runs many times per search. With no rows selected it skips the log line but still
	 * rewrites the panel.
	 */
	private double updateTotals() {
		int[] rows = this.tableItems.getSelectedRows();
		if(rows.length > 0) {
			LOGGER.info("SELECTING -> " + Utils.convertArrayOfIntegersToString(rows));
		}
		TransactionNumbers tn = this.tableItems.getTransactionNumbers(false, false);	
		this.lblSelectedLines.setText(String.valueOf(tn.getLines()));
		this.lblSelectedItemCount.setText(String.valueOf(tn.getQuantity()));
		this.lblSelectedDiscount.setText(Constants.CURRENCY.format(tn.getDiscount()));
		this.lblSelectedSubtotal.setText(Constants.CURRENCY.format(tn.getSubTotal()));
		this.lblSelectedTax.setText(Constants.CURRENCY.format(tn.getSalesTax()));
		this.lblSelectedTotal.setText(Constants.CURRENCY.format(tn.getTotal()));	
		
		
		return tn.getTotal();
	}
	
	/**
	 * Opens details for the item behind the double-clicked row, using its item id rather than the
	 * transaction item's own id. The cast relies on the table holding only TransactionItem rows,
	 * which is what loadItemsForAccount adds.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		TransactionItem ti = (TransactionItem) selectedObject;
		tableItems.viewItemDetails(ti.getItemId());
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		//do nothing
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		//do nothing
	}

	/**
	 * Shows tax details for the table's currently selected item in a dialog positioned over this
	 * one.
	 */
	@Override
	public void viewTaxOnItem() {
		TransactionItem item = this.tableItems.getSelectedItem();
		DialogViewTaxOnItem d = new DialogViewTaxOnItem(this.user, item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

}
