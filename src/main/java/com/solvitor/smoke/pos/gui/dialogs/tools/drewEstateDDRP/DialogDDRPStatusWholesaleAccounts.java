/*
 * Reports, for one wholesale account and a date range, how Drew Estate sales split between DDRP
 * items and the brand's regular items, and how far that split is from a 30% DDRP target. The
 * constructor builds an absolutely positioned form and loads the DDRP item ids, the brand ids and
 * the account list once. Pressing Calculate runs load, which fetches the account's invoices for
 * the picked dates, sums their order-detail lines into the two buckets and fills the amount,
 * percentage and target labels. Changing either date, through the date-change callback, turns the
 * Calculate button red to show that the figures no longer match the dates until load runs again.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInventoryInvoiceViewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Modal dialog that is also the callback for both date pickers, so a date change reaches
 * datesWereChanged below.
 */
public class DialogDDRPStatusWholesaleAccounts extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange {
	private static final Logger LOGGER = LogManager.getLogger();
	
	
	
	
	private static final long serialVersionUID = 5643471893494914926L;
	private JPanel contentPane;
	
	/**
	 * The local database supplies the accounts, the invoices and their order details; the global
	 * database supplies the DDRP and brand id sets.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private DatabaseAccessGlobal globalDb = SmokeUtils.getDatabaseGlobal();
	
	/**
	 * Item ids counted as DDRP; load checks this set before the brand set.
	 */
	private HashSet<Integer> ddrpItems = new HashSet<Integer>();
	/**
	 * Brand ids whose non-DDRP items count as regular items; lines from other brands are left out
	 * of every total.
	 */
	private LinkedHashSet<Integer> drewBrands = new LinkedHashSet<Integer>();
	private PanelDateComponent datePickerStart = null;
	private PanelDateComponent datePickerEnd = null;
	private JLabel lblSubtotal;
	/**
	 * Filled from the local database at the end of the constructor; load reads the selected
	 * account from here.
	 */
	private JComboBox<WholesaleAccount> cboWholesaleAccount = new JComboBox<WholesaleAccount>();
	private JLabel lblReturns;
	private JLabel lblTotal;
	private JLabel lblTotalPurchaseOrders;
	private JLabel lblTotalPurchaseOrders_1;
	private JLabel lblTotalPurchaseOrders_2;
	private JButton btnViewPos;
	private JLabel lblTotalRegularItems;
	private JLabel lblRegularItems;
	private JLabel lblTotalDdrp;
	private JLabel lblDDRP;
	private JLabel label_4;
	private JLabel lblTotal2;
	private JLabel lblPercentRegular;
	private JLabel lblPercentDDRP;
	private JLabel lblPercentTotal;
	private JLabel lblPercentShipping;
	private JButton btnRefresh;
	private JLabel lblRegularItems_1;
	private JLabel lblStatus;
	private JLabel lblNeeded;
	private JLabel label_3;
	
	
	/**
	 * Create the dialog.
	 */
	public DialogDDRPStatusWholesaleAccounts(HBUser user) {
		super(user);
		
		// Both id sets are read only here, so changes made while the dialog is open are not seen
		// until it is opened again.
		this.ddrpItems = globalDb.getDrewEstateDDRPItems();
		this.drewBrands = globalDb.getDrewEstateBrands();
		
		setTitle("Drew Estate DDRP for Wholesale Accounts");
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(10, 10, 489, 701);
		getContentPane().setLayout(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// A null layout means every component below is placed by its setBounds rectangle, so
		// moving or resizing one means editing its numbers by hand.
		contentPane.setLayout(null);
		
		JButton btnClose = new JButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnClose.setBounds(246, 582, 226, 79);
		contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setActionCommand("OK");
		
		
		getRootPane().setDefaultButton(btnClose);
		
		// The default range runs from the first date of the current year up to now.
		DateTime end = new DateTime();
		DateTime start = Utils.getFirstDateOfYear(end.getYear());
		datePickerStart = new PanelDateComponent("From", start, false, true, false);
		datePickerStart.setCallback(this);
		datePickerStart.setBounds(5, 0, 223, 55);
		contentPane.add(datePickerStart);
		
		
		datePickerEnd = new PanelDateComponent("To",end, false, true, true);
		datePickerEnd.setCallback(this);
		datePickerEnd.setBounds(254, 0, 223, 55);
		contentPane.add(datePickerEnd);
		
		// Subtotal
		lblSubtotal = new JLabel("");
		lblSubtotal.setBounds(260, 247, 119, 22);
		contentPane.add(lblSubtotal);
		lblSubtotal.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Total
		lblTotal = new JLabel("");
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblTotal.setBounds(260, 313, 119, 22);
		contentPane.add(lblTotal);
		
		// Returns
		lblReturns = new JLabel("");
		lblReturns.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReturns.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblReturns.setBounds(260, 280, 119, 22);
		contentPane.add(lblReturns);
		
		// Label: Total Purchase Orders
		lblTotalPurchaseOrders = new JLabel("Total Purchase Orders:");
		lblTotalPurchaseOrders.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPurchaseOrders.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblTotalPurchaseOrders.setBounds(5, 247, 245, 22);
		contentPane.add(lblTotalPurchaseOrders);
		
		// Label: Total Returns
		lblTotalPurchaseOrders_1 = new JLabel("Total Returns:");
		lblTotalPurchaseOrders_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPurchaseOrders_1.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblTotalPurchaseOrders_1.setBounds(5, 280, 245, 22);
		contentPane.add(lblTotalPurchaseOrders_1);
		
		// Label: Total
		lblTotalPurchaseOrders_2 = new JLabel("Total:");
		lblTotalPurchaseOrders_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPurchaseOrders_2.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblTotalPurchaseOrders_2.setBounds(5, 313, 245, 22);
		contentPane.add(lblTotalPurchaseOrders_2);
		
		// View Invoices
		btnViewPos = new JButton("View Invoices");
		btnViewPos.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewPos.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				viewInvoices();
			}
		});
		btnViewPos.setBounds(10, 583, 226, 78);
		contentPane.add(btnViewPos);
		
		// Regular Items
		lblTotalRegularItems = new JLabel("Total Regular Items:");
		lblTotalRegularItems.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalRegularItems.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblTotalRegularItems.setBounds(5, 371, 245, 22);
		contentPane.add(lblTotalRegularItems);
		
		// Regular Items - Total
		lblRegularItems = new JLabel("");
		lblRegularItems.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRegularItems.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblRegularItems.setBounds(260, 371, 119, 22);
		contentPane.add(lblRegularItems);
		
		// DDRP
		lblTotalDdrp = new JLabel("Total DDRP:");
		lblTotalDdrp.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalDdrp.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblTotalDdrp.setBounds(5, 404, 245, 22);
		contentPane.add(lblTotalDdrp);
		
		// DDRP - Total
		lblDDRP = new JLabel("");
		lblDDRP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDDRP.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblDDRP.setBounds(260, 404, 119, 22);
		contentPane.add(lblDDRP);
		
		// Total
		label_4 = new JLabel("Total:");
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setFont(new Font("Tahoma", Font.BOLD, 18));
		label_4.setBounds(5, 437, 245, 22);
		contentPane.add(label_4);
		
		// Total - Total
		lblTotal2 = new JLabel("");
		lblTotal2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal2.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblTotal2.setBounds(260, 437, 119, 22);
		contentPane.add(lblTotal2);
		
		// Regular Items 
		lblPercentRegular = new JLabel("");
		lblPercentRegular.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPercentRegular.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblPercentRegular.setBounds(389, 371, 83, 22);
		contentPane.add(lblPercentRegular);
		
		// DDRP 
		lblPercentDDRP = new JLabel("");
		lblPercentDDRP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPercentDDRP.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblPercentDDRP.setBounds(389, 404, 83, 22);
		contentPane.add(lblPercentDDRP);
		
		// Total
		lblPercentTotal = new JLabel("");
		lblPercentTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPercentTotal.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblPercentTotal.setBounds(389, 437, 83, 22);
		contentPane.add(lblPercentTotal);
		
		
		// Shipping
		lblPercentShipping = new JLabel("");
		lblPercentShipping.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPercentShipping.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblPercentShipping.setBounds(389, 437, 83, 22);
		contentPane.add(lblPercentShipping);
		
		// Refresh
		btnRefresh = new JButton("Calculate");
		btnRefresh.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				load();
			}
		});
		btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnRefresh.setActionCommand("OK");
		btnRefresh.setBounds(10, 150, 462, 70);
		contentPane.add(btnRefresh);
		
		datePickerEnd.setCallback(this);
		datePickerStart.setCallback(this);
		
		// Starts red so the labels stay empty until the user presses Calculate; load clears the
		// colour and datesWereChanged sets it again.
		btnRefresh.setBackground(Constants.RED);
		
		
		
		cboWholesaleAccount.setBounds(10, 66, 462, 55);
		contentPane.add(cboWholesaleAccount);
		
		// DDRP Target
		lblRegularItems_1 = new JLabel("DDRP Target %:");
		lblRegularItems_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRegularItems_1.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblRegularItems_1.setBounds(5, 499, 245, 22);
		contentPane.add(lblRegularItems_1);
		
		// Needed
		lblStatus = new JLabel("Regular Items Needed:");
		lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblStatus.setBounds(5, 532, 245, 22);
		contentPane.add(lblStatus);
		
		// Needed - Value
		lblNeeded = new JLabel("");
		lblNeeded.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNeeded.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblNeeded.setBounds(260, 532, 119, 22);
		contentPane.add(lblNeeded);
		
		// DDRP Target %
		label_3 = new JLabel("30%");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setFont(new Font("Tahoma", Font.BOLD, 18));
		label_3.setBounds(260, 499, 119, 22);
		contentPane.add(label_3);
		
		
		// Accounts are added in the order the returned map's values give them.
		for (WholesaleAccount wa : db.getWholesaleAccounts(false).values()){
			cboWholesaleAccount.addItem(wa);
		}
		
		// Selects the first account when there is one, so load has an item to read.
		if (cboWholesaleAccount.getItemCount() > 0){
			cboWholesaleAccount.setSelectedIndex(0);
		}
		
	}


	/**
	 * Opens the invoice viewer for the same user, placed over this dialog; it receives neither the
	 * selected account nor the dates.
	 */
	protected void viewInvoices() {
		DialogWholesaleInventoryInvoiceViewer d = new DialogWholesaleInventoryInvoiceViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
	}


	/**
	 * Recomputes every figure from the database; it is only triggered by the Calculate button, and
	 * a date change alone does not call it.
	 */
	private void load() {
		// Clearing the red background marks the shown figures as matching the current inputs.
		btnRefresh.setBackground(null);
		
		Utils.setWaitCursor(this);
		// Reset first so the labels never keep the figures of an earlier run while this one works.
		lblReturns.setText("$0.00");
		lblSubtotal.setText("$0.00");
		lblTotal.setText("$0.00");
		
		WholesaleAccount wa = (WholesaleAccount) cboWholesaleAccount.getSelectedItem();
		Integer idForSearch = null;
		
		// An id of -1 or lower leaves the account filter as null when it is passed to getInvoices.
		if (wa.getId() > -1){
			idForSearch = wa.getId();
		}
		
		
		// Invoices of the chosen account whose dates fall in the picked range.
		LinkedHashMap<Integer, WholesaleInvoice> wis = db.getInvoices(idForSearch, null , datePickerStart.getDateTime(), datePickerEnd.getDateTime(), false);
		double total = 0;
		double totalReturns = 0;
		
		
		double totalNonDDRP = 0;
		double totalDDRP = 0;
		
		// Each invoice's lines are read with their own query, so the time this loop takes grows
		// with the number of invoices.
		for (WholesaleInvoice wi : wis.values()) {
			
			try {
				// A failure here shows an error for this invoice and the loop goes on to the next
				// one, so the totals then leave out that invoice's lines.
				LinkedList<OrderDetails> ods = db.orderDetailsGetForParentId(2, wi.getId());
				
				
				for (OrderDetails od : ods){
					// An item that is in the DDRP set and also belongs to a Drew brand is counted
					// only as DDRP, because this check comes first.
					if (ddrpItems.contains(od.getItemId())){
						totalDDRP += od.getTotalAmount();
						
					} else if (drewBrands.contains(od.getBrandId())){
						totalNonDDRP += od.getTotalAmount();
					}
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}
			
		
		}
		
		// For example 600 in DDRP lines and 400 in regular lines give a total of 1000.
		total = totalDDRP + totalNonDDRP ;
		lblSubtotal.setText(Constants.CURRENCY.format(Utils.round(total)));
		lblReturns.setText(Constants.CURRENCY.format(Utils.round(totalReturns)));
		lblTotal.setText(Constants.CURRENCY.format(Utils.round(total - totalReturns)));
		
		lblRegularItems.setText(Constants.CURRENCY.format(Utils.round(totalNonDDRP)));
		lblDDRP.setText(Constants.CURRENCY.format(Utils.round(totalDDRP)));
		lblTotal2.setText(Constants.CURRENCY.format(Utils.round(totalDDRP + totalNonDDRP)));
		
		double pReg = 0, pDDRP = 0;
		
		// With no matching sales both percentages stay 0, which also avoids dividing by zero.
		if (total > 0){
			pReg = Utils.round((totalNonDDRP / total) * 100);
			pDDRP = Utils.round((totalDDRP / total) * 100);
		}
		// Each percentage is rounded on its own before the two are added.
		double pTotal =  pReg +pDDRP ;
		
		
		lblPercentRegular.setText(pReg + "%");
		lblPercentDDRP.setText(pDDRP + "%");
		lblPercentTotal.setText(pTotal + "%");
		
		// Compares the rounded percentage, so exactly 30 falls through to the else branch and
		// shows 0 DDRP available. Example: DDRP 600 and regular 400 give a total of 1000 and 60%;
		// needed = (0.70 × 1000 − 400) / 0.30 = 1000, and after adding it 600 / 2000 is 30%.
		if (pDDRP > 30){
			// How much in regular items is needed to bring DDRP down to the 30% target?
			double needed = ((.70 * total) - totalNonDDRP) / .30;
			lblStatus.setText("Regular Items Needed:");
			lblNeeded.setText(Constants.CURRENCY.format(needed));
		} else {
			// How much more in DDRP items fits before reaching the 30% target?
			double ddrpAvailable = ((.30 * total) - totalDDRP) / .70;
			// Example: DDRP 200 and regular 800 give a total of 1000 and 20%; available = (0.30 ×
			// 1000 − 200) / 0.70 ≈ 142.86, and 342.86 / 1142.86 is 30%. A zero total gives (0 − 0)
			// / 0.70 = 0.
			lblStatus.setText("DDRP Available:");
			lblNeeded.setText(Constants.CURRENCY.format(ddrpAvailable));
		}
		
		// Restores the cursor only after the labels are set, so the wait cursor covers the whole
		// set of database reads.
		Utils.setDefaultCursor(this);
		
	}





	/**
	 * The id and the new date are ignored; any change to either picker only marks the figures as
	 * needing another Calculate.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		btnRefresh.setBackground(Constants.RED);
	}
}
