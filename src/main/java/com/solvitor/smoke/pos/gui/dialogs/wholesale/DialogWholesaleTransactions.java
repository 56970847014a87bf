/*
 * Shows one wholesale account's payments, purchase orders and invoices between two chosen dates,
 * with a running balance. The constructor places the fixed-position widgets, then, only when a
 * user is given, sets the start date, creates the table and loads it. load merges the fetched
 * lists into one key-sorted map, computes each row's running balance and keeps the final total in
 * a field that email passes on. Changing either date panel calls back into load, which clears and
 * refills the table; View opens the selected row as an invoice editor or a payment summary.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.data.wholesale.WholesaleTransaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Serves as its own table callback and date-change callback; the table callbacks are empty, so
 * only date changes trigger work.
 */
public class DialogWholesaleTransactions extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = 8215874448237912382L;

	/**
	 * Local database handle, taken once when the dialog is created and used by every fetch in
	 * load.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private WholesaleAccount wa = null;

	/**
	 * With a null user only the widgets are built: the table stays unset and no data is loaded.
	 */
	public DialogWholesaleTransactions(HBUser user, WholesaleAccount wa) {
		super(user);
		this.wa = wa;
		buildGUI();
		if (user != null) {
			setupGUI();
			setupTables();
			load();
		}
	}

	private void setupTables() {
		// Columns come from the transaction metadata in its basic form, with this dialog as the
		// callback for row events.
		tablePayments = new HBTable(WholesaleTransaction.getMetaData(user, this, WholesaleTransaction.MDI_BASIC));
		spPayments.setViewportView(tablePayments);
	}

	private void setupGUI() {
		// The first load covers the first day of sales up to the end panel's starting value, the
		// current time.
		startDate.setDate(SmokeUtils.getFirstDayOfSales());
	}

	private HBPanel contentPane;
	private HBLabel lblWholesaleAccount = new HBLabel("<Wholesale Account>");
	private HBTable tablePayments;
	private HBLabel lblStatsPayments = new HBLabel("Total = ");
	/**
	 * Panel ids 1 and 2 reach datesWereChanged, which ignores them and reloads either way.
	 */
	private PanelDateComponent startDate = new PanelDateComponent(1, null, true, false, false);
	private PanelDateComponent endDate = new PanelDateComponent(2, new DateTime(), true, false, true);
	private JScrollPane spPayments = new JScrollPane();

	private void buildGUI() {
		setTitle("Wholesale Account Transactions");
		setBounds(1, 1, 1201, 1000);
		contentPane = new HBPanel(new Object());
		// With a null layout each widget is placed only by the absolute bounds set below.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnOk = new HBButton("Close");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnOk.setBounds(988, 838, 179, 49);
		contentPane.add(btnOk);
		
		lblWholesaleAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblWholesaleAccount.setFont(new Font("Tahoma", Font.BOLD, 24));
		lblWholesaleAccount.setBounds(21, 11, 957, 49);
		contentPane.add(lblWholesaleAccount);
		spPayments.setBounds(21, 196, 957, 691);
		contentPane.add(spPayments);
		
		lblStatsPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatsPayments.setBounds(703, 169, 275, 16);
		contentPane.add(lblStatsPayments);
		
		HBLabel lblWholesaleAccount_1 = new HBLabel("Transactions");
		lblWholesaleAccount_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblWholesaleAccount_1.setFont(new Font("Tahoma", Font.BOLD, 24));
		lblWholesaleAccount_1.setBounds(21, 60, 957, 29);
		contentPane.add(lblWholesaleAccount_1);
		
		startDate.setBounds(150, 100, 345, 55);
		contentPane.add(startDate);
		// Both date panels report changes to this dialog.
		startDate.setCallback(this);
		endDate.setBounds(505, 100, 350, 55);
		contentPane.add(endDate);
		endDate.setCallback(this);
		
		HBButton btnOk_1 = new HBButton("Email");
		btnOk_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				email();
			}
		});
		btnOk_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk_1.setBounds(988, 256, 179, 49);
		contentPane.add(btnOk_1);
		
		HBButton btnView = new HBButton("View");
		btnView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view();
			}
		});
		btnView.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnView.setBounds(988, 196, 179, 49);
		contentPane.add(btnView);
	}

	protected void email() {
		// Sends the current range, the table and the balance from the last load; the balance is
		// not recomputed here.
		wa.sendAccountStatus(user, startDate.getDateTime(), endDate.getDateTime(), balance, tablePayments);
	}

	/**
	 * Sum of the amounts of all loaded transactions, reset and rebuilt on each load.
	 */
	double balance = 0;
	protected void view() {
		// Rows are WholesaleTransaction objects, so the selection is cast back to that type; an
		// invoice is shown in preference to a payment when both are set.
		HBObject hbo = tablePayments.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageError("Must select a row.");
		} else {
			WholesaleTransaction wt = (WholesaleTransaction)hbo;
			WholesaleInvoice wi = wt.getInvoice();
			WholesalePayment wp = wt.getPayment();
			if (wi != null) {
				DialogWholesaleInvoiceEditor d = new DialogWholesaleInvoiceEditor(user, wi);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} else if (wp != null) {
				// Lines are joined with <br> breaks, and the payment type code is looked up in the
				// payment type map for its label.
				String m = "Wholesale Payment<br>";
				m += wp.getDisplayString1()+"<br>";
				m += "Amount: "+Constants.CURRENCY.format(wp.getAmount()) +"<br>";
				m += "Date: "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(wp.getDate()) +"<br>";
				m += "Method: "+SMoKEMetaData.getPaymentTypes().get(wp.getPaymentType());
				Utils.showMessageInformation(m);
			} else {
				// Reached when the transaction carries neither an invoice nor a payment.
				Utils.showMessageError("COULD NOT LOAD. CONTACT SUPPORT! ERROR-WT-2516");
			}
		}
	}

	
	/**
	 * Rebuilds the table from scratch for the account and the current date range; does nothing
	 * when no account is set.
	 */
	private void load() {
		if (wa != null) {
			lblWholesaleAccount.setText(wa.getName());
			double paymentsTotal = 0;
			tablePayments.clear();
			// Keyed by each transaction's key so all sources can be merged into one map and sorted
			// into one order.
			LinkedHashMap<Long, WholesaleTransaction> trans = new LinkedHashMap<Long, WholesaleTransaction>();
			LinkedList<WholesalePayment> payments = db.wholesaleAccountGetPayments(wa, startDate.getDateTime(), endDate.getDateTime(), null, null, false);
			for (WholesalePayment p : payments) {
				WholesaleTransaction wt = new WholesaleTransaction(p);
				long key = wt.getKey();
				// bump the key until it is free so transactions with equal keys are all kept
				boolean exists = true;
				while (exists) {
					exists = trans.containsKey(key);
					if (exists) { key++; }
				}
				trans.put(key, wt);
			} 
			// Purchase orders are added only for accounts that have a company id for purchase
			// orders.
			if (wa != null && wa.getCompanyIdUsedForPurchaseOrders() != null) {
				LinkedList<WholesalePayment> orders = db.wholesaleAccountTradesGetPOs(wa, startDate.getDateTime(), endDate.getDateTime());
				for (WholesalePayment wp : orders) {
					WholesaleTransaction wt = new WholesaleTransaction(wp);
					// Example: if keys 500 and 501 are already taken, another transaction with key
					// 500 is stored under 502.
					long key = wt.getKey();
					boolean exists = true;
					while (exists) {
						exists = trans.containsKey(key);
						if (exists) { key++; }
					}
					trans.put(key, wt);
				} 
			}
			Integer idForSearch = null;
			// An id below zero is searched as null instead of as the number.
			if (wa.getId() > -1) { idForSearch = wa.getId(); }
			// Like payments and orders, invoices are fetched for the selected start and end dates.
			LinkedHashMap<Integer, WholesaleInvoice> invoices = db.getInvoices(idForSearch, null, startDate.getDateTime(), endDate.getDateTime(), true);
			for (WholesaleInvoice i : invoices.values()) {
				WholesaleTransaction wt = new WholesaleTransaction(i);
				long key = wt.getKey();
				boolean exists = true;
				while (exists) {
					exists = trans.containsKey(key);
					if (exists) { key++; }
				}
				trans.put(key, wt);
			}
			// The sorted key order is the order the balance accumulates in; a transaction whose
			// key was bumped lands after the one that held its key.
			trans = Utils.sortByKey(trans);
			balance = 0;
			// Each row stores the balance after its own amount: amounts 50 and -20 give balances
			// 50 and 30, and the label then shows 30.
			for (WholesaleTransaction tran : trans.values()) {
				balance += tran.getAmount();
				tran.setBalance(balance);
				tablePayments.addRow(tran);
			}
			lblStatsPayments.setText("Count = "+tablePayments.getRowCount() + "  |  Balance = "+Constants.CURRENCY.format(balance));
			// Selects the last row, the one holding the final balance.
			Utils.selectLastRow(tablePayments);
		}
	}

	/**
	 * Table row events need no handling in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {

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
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Reloads with both panels' current dates; the id and new value are not used.
		load();
	}
}
