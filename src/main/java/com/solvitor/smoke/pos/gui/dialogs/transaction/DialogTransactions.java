/*
 * A Swing dialog that lists store transactions for a date range. The list can be narrowed by
 * account or tax-exempt organization, by the last four card digits, by station and by payment
 * type, and it offers actions on selected rows: view, reprint, delete, convert cash to store comp,
 * reprocess commissions and email. The constructor runs setVariables, buildGUI, buildTables and
 * initGUI in that order. Filter changes only call refresh(), which turns the Refresh button red.
 * Loading happens in refreshTransactions, which rebuilds the table columns from the column
 * checkboxes and calls updateTransactions. That method runs TaskGetTransactions behind a progress
 * bar, totals payments per type into the checkbox labels, fills the stats table and counts voided
 * transactions. Selecting rows recomputes a second "Selected" stats row through checkTransaction.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.transaction.TaxExemptOrganization;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionStats;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionCalculator;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTaxExemptOrganizationManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailTransactions;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Acts as the callback for its own tables (selection and double-click) and for both date panels
 * (datesWereChanged), so user actions on those components come back into the methods below.
 */
public class DialogTransactions extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange{
	
	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * Opens the dialog standalone for a user obtained from SystemAccess; with no dates given, both
	 * ends default to the reporting day.
	 */
	public static void main(String... args){
		DialogTransactions dialog = new DialogTransactions(SystemAccess.getKosta());
		dialog.setVisible(true);
	}
	
	/**
	 * Fetched once per dialog; used for the station list, item-name lookups, receipt items,
	 * deletes and payment rewrites.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	private HBTable table;
	/**
	 * When selected, any change to the start date copies the start into the end (datesWereChanged
	 * with id 1); buildGUI replaces this label text and initGUI restores the checked state from a
	 * per-user property.
	 */
	private HBCheckBox chckbxMakeEndMatchStart = new HBCheckBox("Adjust start, set End to same");
	/**
	 * The first constructor argument (1 here, 2 for endPanel) is the id these panels report to
	 * datesWereChanged, matching the type values used by adjustDate.
	 */
	private PanelDateComponent startPanel = new PanelDateComponent(1, new DateTime(), true, true, false);
	private PanelDateComponent endPanel = new PanelDateComponent(2, new DateTime(), true, true, true);

	private HBAccount account;
	private TaxExemptOrganization taxExemptOrganization;
	
	/**
	 * When non-null, initGUI selects only these payment-type names and the constructor loads data
	 * at once instead of just marking it stale.
	 */
	private ArrayList<String> paymentTypesToSelect;
	
	private HBCheckBox cbCash 							= new HBCheckBox("Cash");
	private HBCheckBox cbCreditRetail 					= new HBCheckBox("Credit Card [Retail]");
	private HBCheckBox cbCreditCNP 						= new HBCheckBox("Credit Card [CNP]");
	private HBCheckBox cbCreditOnline 					= new HBCheckBox("Credit Card [Online]");
	private HBCheckBox cbCompEmployee 					= new HBCheckBox("Comp Employee");
	private HBCheckBox cbAccount 						= new HBCheckBox("Account");
	private HBCheckBox cbGiftCertificate 				= new HBCheckBox("Gift Card");
	private HBCheckBox cbPayPal 						= new HBCheckBox("PayPal");
	private HBCheckBox cbCheck 							= new HBCheckBox("Check");
	private HBCheckBox cbVenmo							= new HBCheckBox("Venmo");
	private HBCheckBox cbOther 							= new HBCheckBox("Other");
	private HBCheckBox cbCompStore 						= new HBCheckBox("Comp Store");
	private HBCheckBox cbSimpleSwipe 					= new HBCheckBox("Simple Swipe");
	private HBCheckBox cbCashApp 						= new HBCheckBox("Cash App");
	/**
	 * Filled in initGUI, keyed by payment-type name as used in SMoKEMetaData; it drives
	 * select/unselect all, getPaymentsTypes and the total labels written by updateTransactions.
	 * The keys "Swipe Simple" and "Virtual Gift Card" map to cbSimpleSwipe and cbAccount.
	 */
	private HashMap<String, HBCheckBox> checkboxesForPaymentTypes = new HashMap<>();

	private HBButton btndeleteTransaction = new HBButton("<html><center>Delete<br>Transaction</html>");
	private HBButton btnEmailTransactions = new HBButton("Email Transactions");
	
	private HBPanel panelCustomer;
	private HBPanel panelTaxExemptOrganizations;
	private HBPanel panelPaymentTypes;
	private HBPanel panelDateRange;
	private final HBButton btnViewTransaction = new HBButton("View Transaction");
	
	private HBButton btnPrintReceipt = new HBButton("Reprint Receipt");
	private JTextField txtLastFour;
	private HBButton btnViewVoidedTransactions = new HBButton("<html><center>View<br>Voided Transactions<br>For Date Range</html>");
	private LinkedHashMap<Integer, Transaction> voidedTransactions = null;
	private JTextField txtCustomer;
	private HBButton btnRefresh = new HBButton("<html><center>Refresh<br>Transactions</html>");
	private JTextField txtTaxExemptOrganization;
	
	/**
	 * Column checkboxes: each one's state is passed, in this order, to getMetaData and to every
	 * setShowParams call, and toggling any of them reloads the table immediately.
	 */
	private HBCheckBox cbLoadPaymentDetails 		= new HBCheckBox("Payment Details");;
	private HBCheckBox cbLoadItemDetails 			= new HBCheckBox("Item Details");;
	private HBCheckBox cbLoadAccountInformation 	= new HBCheckBox("Account Info");;
	private HBCheckBox cbLoadEmployeeInformation 	= new HBCheckBox("Employee Info");;
	private HBCheckBox cbLoadCostAndProfit 			= new HBCheckBox("Cost & Profit");;
	private HBCheckBox cbLoadTips 					= new HBCheckBox("Tips");;
	private HBCheckBox cbLoadCommission 			= new HBCheckBox("Commission");;

	/**
	 * Re-entry guard for the transaction-table selection callback, because checkTransaction can
	 * replace rows and Utils.selectRows reselects them, both of which can fire selection events
	 * again.
	 */
	private boolean checkingRows = false;
	private HBButton btnChangeTostoreComp = new HBButton("Change to<br>Store Comp");
	/**
	 * Cache from item id to item name so checkTransaction queries the database at most once per id
	 * while the dialog is open.
	 */
	private HashMap<Integer, String> itemNames = new HashMap<>();
	/**
	 * Small unlabeled button in the corner of the payment panel that toggles the Comp Store
	 * checkbox (see showCompStore).
	 */
	private HBButton btnShowCompStore = new HBButton("");
	private HBPanel panelColumnsToShow;
	private HBPanel panelParameters;
	private HBTable tableStations;
	
	private JScrollPane spTransactions = new JScrollPane();
	private JScrollPane spStations = new JScrollPane();
	private JScrollPane pStats = new JScrollPane();
	private HBTable tStats;

	/**
	 * Create the dialog.
	 */
	public DialogTransactions(HBUser user) {
		// Both start and end default to the reporting day given by SmokeUtils.
		this(user, SmokeUtils.getDayForReporting(), SmokeUtils.getDayForReporting(), null, null, null);
	}
	public DialogTransactions(HBUser user, DateTime start, DateTime end) {
		this(user, start, end, null, null, null);
	}
	public DialogTransactions(HBUser user, HBAccount account) {
		this(user, SmokeUtils.getDayForReporting(), SmokeUtils.getDayForReporting(), account, null, null);
	}
	public DialogTransactions(HBUser user, DateTime start, DateTime end, ArrayList<String> paymentTypesToSelect) {
		this(user, start, end, null, null, paymentTypesToSelect);
	}
	public DialogTransactions(HBUser user, DateTime start, DateTime end, HBAccount account, TaxExemptOrganization taxExemptOrganization) {
		this(user, start, end, account, taxExemptOrganization, null);
	}
	/**
	 * Without a user only the layout is built: no tables, no saved settings and no data. Null
	 * dates fall back to the current time.
	 */
	public DialogTransactions(HBUser user, DateTime start, DateTime end, HBAccount account, TaxExemptOrganization taxExemptOrganization, ArrayList<String> paymentTypesToSelect) {
		super(user);
		
		// Both operands are the same test, so this is simply user != null.
		boolean hasUser = user != null && user != null;
		if(hasUser){
			addAccesses(AC.AC_TRANSACTION_VIEW_COST_AND_PROFIT);
			
			if(start == null){
				start = new DateTime();
			}
			if(end == null){
				end = new DateTime();
			}
			setVariables(account, taxExemptOrganization, paymentTypesToSelect);
		}
		// buildGUI must run before buildTables and initGUI, because those fill components created
		// and placed here; initGUI also needs tableStations from buildTables.
		buildGUI();
		if(hasUser){
			buildTables();
			initGUI(start, end);
			
			// With no preselected payment types the data is only marked stale (red Refresh button)
			// and the user must press Refresh; with preselected types it loads straight away.
			if(paymentTypesToSelect == null){
				refresh();
			} else {
				refreshTransactions();
			}
			// Runs after initGUI has restored the saved checkbox states, so Tips is forced off and
			// disabled when Payment Details is off.
			updateTipCheckBox();
		}
	}
	
	/**
	 * Creates the three tables and puts them into scroll panes placed by buildGUI. The transaction
	 * table starts with whatever the column checkboxes hold at this point; refreshTransactions
	 * rebuilds its columns before every load. Only the station table and the transaction table
	 * report back to this dialog; the stats table is given no callback.
	 */
	private void buildTables(){
		HBTableMetaData data = getMetaData();
		
		table = new HBTable(data);
		spTransactions.setViewportView(table);
		
		tableStations = new HBTable(Station.getMetaData(user, this, Station.MDI_BASIC));
		spStations.setViewportView(tableStations);
		
		tStats = new HBTable(TransactionStats.getMetaData(user, null, TransactionStats.MDI_BASIC_WITH_TIPS));
		pStats.setViewportView(tStats);
	}
	
	private void setVariables(HBAccount account, TaxExemptOrganization taxExemptOrganization, ArrayList<String> paymentTypesToSelect){
		this.account = account;
		this.taxExemptOrganization = taxExemptOrganization;
		
		this.paymentTypesToSelect = paymentTypesToSelect;
	}

	/**
	 * Lays out every component at fixed pixel bounds (null layouts) and wires button listeners; it
	 * loads no data. Listeners on the payment checkboxes are added later in initGUI.
	 */
	private void buildGUI(){
		setTitle("Transaction List");
		setBounds(1, 1, 1900, 1000);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		spTransactions.setBounds(26, 204, 1637, 619);
		contentPanel.add(spTransactions);
		
		panelParameters = new HBPanel(0);
		panelParameters.setBounds(26, 11, 1644, 175);
		contentPanel.add(panelParameters);
		panelParameters.setLayout(null);
			
		
		// Occupies almost the same bounds as panelTaxExemptOrganizations; initGUI makes just one
		// of the two visible.
		panelCustomer = new HBPanel("Filter by Account", true);
		panelCustomer.setBounds(339, 5, 244, 169);
		panelParameters.add(panelCustomer);
		panelCustomer.setLayout(null);
			
			txtCustomer = new JTextField();
			txtCustomer.setHorizontalAlignment(SwingConstants.CENTER);
			txtCustomer.setFont(new Font("Consolas", Font.PLAIN, 16));
			txtCustomer.setEditable(false);
			txtCustomer.setColumns(10);
			txtCustomer.setBounds(12, 26, 221, 26);
			panelCustomer.add(txtCustomer);
			
			HBButton btnfilterByphoneNumber = new HBButton("Select<br>Account");
			btnfilterByphoneNumber.setBorderWidth(2);
			btnfilterByphoneNumber.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					filterByPhone();
				}
			});
			btnfilterByphoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 16));
			btnfilterByphoneNumber.setBounds(12, 63, 106, 74);
			panelCustomer.add(btnfilterByphoneNumber);
			
			HBButton btnclearphone = new HBButton("Clear<br>Account");
			btnclearphone.setBorderWidth(2);
			btnclearphone.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearPhone();
				}
			});
			btnclearphone.setFont(new Font("Tahoma", Font.PLAIN, 16));
			btnclearphone.setBounds(128, 63, 105, 74);
			panelCustomer.add(btnclearphone);
			
			HBLabel lblLastCc = new HBLabel("Last 4 CC");
			lblLastCc.setBounds(12, 148, 62, 16);
			panelCustomer.add(lblLastCc);
			
			// Read by updateTransactions and by the void check in viewTransaction; only a value of
			// exactly four characters after trimming is used as a filter, anything else means no
			// card filter.
			txtLastFour = new JTextField();
			txtLastFour.setBounds(72, 143, 43, 19);
			panelCustomer.add(txtLastFour);
			txtLastFour.setColumns(10);
		
		panelDateRange = new HBPanel("Filter by Date Range", true);
		panelDateRange.setBounds(0, 5, 334, 169);
		panelParameters.add(panelDateRange);
		
		panelPaymentTypes = new HBPanel("Filter by Payment Types", true);
		panelDateRange.setLayout(null);
		
		startPanel.setBounds(56, 21, 221, 55);
		panelDateRange.add(startPanel);
		
		endPanel.setBounds(56, 81, 221, 55);
		panelDateRange.add(endPanel);
		panelPaymentTypes.setBounds(816, 5, 657, 170);
		panelParameters.add(panelPaymentTypes);
		panelPaymentTypes.setLayout(null);
		
		cbCreditRetail.setBounds(16, 39, 234, 23);
		panelPaymentTypes.add(cbCreditRetail);
		
		cbCreditCNP.setBounds(16, 59, 234, 23);
		panelPaymentTypes.add(cbCreditCNP);
		
		HBButton btnunselectall = new HBButton("Unselect<br>All", 2);
		btnunselectall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unselectAllPayments();
			}
		});
		btnunselectall.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnunselectall.setBounds(492, 61, 155, 35);
		panelPaymentTypes.add(btnunselectall);
		
		HBButton btnselectall = new HBButton("Select<br>All", 2);
		btnselectall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAllPayments();
			}
		});
		btnselectall.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnselectall.setBounds(492, 21, 155, 35);
		panelPaymentTypes.add(btnselectall);
		
		
		btnShowCompStore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCompStore();
			}
		});
		btnShowCompStore.setBounds(629, 144, 18, 15);
		// The button ends up on the panel either way; showCompStore repeats the same access check
		// on each click.
		HBAccess hba = SystemAccess.allowed(15, user);
		if(hba.isTrue()){
			panelPaymentTypes.add(btnShowCompStore);
		}
		panelPaymentTypes.add(btnShowCompStore);
		
		HBPanel panelStats = new HBPanel();
		panelStats.setBounds(26, 831, 1637, 117);
		contentPanel.add(panelStats);
		panelStats.setLayout(null);
		
		HBButton btnFindTransactionBy = new HBButton("Find By Transaction ID");
		btnFindTransactionBy.setBounds(20, 30, 333, 46);
		panelStats.add(btnFindTransactionBy);
		btnFindTransactionBy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				loadTransactionByID();
			}
		});
		btnFindTransactionBy.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		HBButton btnFindTransactionBy_1 = new HBButton("Reprocess Commissions<br>for Selected Transactions");
		btnFindTransactionBy_1.setFontSize(12);
		btnFindTransactionBy_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reprocessTransactionCommissions();
			}
		});
		btnFindTransactionBy_1.setBounds(500, 30, 196, 46);
		panelStats.add(btnFindTransactionBy_1);
		
		pStats.setBounds(940, 15, 687, 90);
		panelStats.add(pStats);
		// The reprocess button is shown only to admin or developer users.
		btnFindTransactionBy_1.setVisible(SystemAccess.userIsAdminOrDev(user));
		btndeleteTransaction.setFontSize(18);
		btndeleteTransaction.setBounds(1673, 777, 200, 74);
		contentPanel.add(btndeleteTransaction);
		btndeleteTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				deleteTransactions();
			}
		});
		btnViewTransaction.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewTransaction();
			}
		});
		btnViewTransaction.setBounds(1673, 518, 200, 71);
		contentPanel.add(btnViewTransaction);
		
		btnPrintReceipt.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnPrintReceipt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reprintReceipt();
			}
		});
		btnPrintReceipt.setBounds(1673, 600, 200, 71);
		btnPrintReceipt.setButtonTypePrintReceipt();
		contentPanel.add(btnPrintReceipt);
		
		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cancelButton.setBounds(1673, 861, 200, 84);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");
		
		btnViewVoidedTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewVoidedTransactions(true);
			}
		});
		btnViewVoidedTransactions.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewVoidedTransactions.setBounds(1673, 204, 200, 105);
		contentPanel.add(btnViewVoidedTransactions);
		btnEmailTransactions.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnEmailTransactions.setBounds(1673, 436, 200, 71);
		contentPanel.add(btnEmailTransactions);
		

		btnEmailTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				emailTransactions();
			}
		});
		
		
		// Date changes in either panel call datesWereChanged, which syncs the end date, flags end
		// before start, and marks data stale.
		startPanel.setCallback(this);
		endPanel.setCallback(this);	
		chckbxMakeEndMatchStart.setText("When adjusting Start, set End to match");
		chckbxMakeEndMatchStart.setFont(new Font("Arial", Font.PLAIN, 11));
		chckbxMakeEndMatchStart.setBounds(56, 143, 221, 19);
		panelDateRange.add(chckbxMakeEndMatchStart);
		
		// Each arrow button shifts its date by one day through adjustDate: type 1 is the start
		// panel, 2 the end panel.
		HBButton btnStartPrevious = new HBButton("<", 2, false, false);
		btnStartPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustDate(1, -1);
			}
		});
		btnStartPrevious.setBounds(10, 28, 46, 46);
		panelDateRange.add(btnStartPrevious);
		
		HBButton btnEndPrevious = new HBButton("<", 2, false, false);
		btnEndPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustDate(2, -1);
			}
		});
		btnEndPrevious.setBounds(10, 89, 46, 46);
		panelDateRange.add(btnEndPrevious);
		
		HBButton btnStartNext = new HBButton(">", 2, false, false);
		btnStartNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustDate(1, 1);
			}
		});
		btnStartNext.setBounds(276, 28, 46, 46);
		panelDateRange.add(btnStartNext);
		
		HBButton btnEndNext = new HBButton(">", 2, false, false);
		btnEndNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustDate(2, 1);
			}
		});
		btnEndNext.setBounds(276, 89, 46, 46);
		panelDateRange.add(btnEndNext);
		
		panelTaxExemptOrganizations = new HBPanel("Filter by Tax Exempt Organization", true);
		panelTaxExemptOrganizations.setBounds(339, 5, 251, 169);
		panelParameters.add(panelTaxExemptOrganizations);
		panelTaxExemptOrganizations.setLayout(null);
					
			txtTaxExemptOrganization = new JTextField();
			txtTaxExemptOrganization.setHorizontalAlignment(SwingConstants.CENTER);
			txtTaxExemptOrganization.setFont(new Font("Consolas", Font.PLAIN, 16));
			txtTaxExemptOrganization.setEditable(false);
			txtTaxExemptOrganization.setColumns(10);
			txtTaxExemptOrganization.setBounds(12, 26, 221, 26);
			panelTaxExemptOrganizations.add(txtTaxExemptOrganization);
			
			HBButton btnfilterBytaxExempt = new HBButton("Select<br>TEO");
			btnfilterBytaxExempt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					filterByTaxExemptOrg();
				}
			});
			btnfilterBytaxExempt.setFont(new Font("Tahoma", Font.PLAIN, 16));
			btnfilterBytaxExempt.setBounds(12, 63, 110, 74);
			panelTaxExemptOrganizations.add(btnfilterBytaxExempt);
			
			HBButton btncleartaxExemptOrg = new HBButton("Clear<br>TEO");
			btncleartaxExemptOrg.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearTaxExemptOrg();
				}
			});
			btncleartaxExemptOrg.setFont(new Font("Tahoma", Font.PLAIN, 16));
			btncleartaxExemptOrg.setBounds(132, 63, 101, 74);
			panelTaxExemptOrganizations.add(btncleartaxExemptOrg);
		
		HBPanel panelStations = new HBPanel("Filter by Station", true);
		panelStations.setBounds(593, 5, 217, 169);
		panelParameters.add(panelStations);
		panelStations.setLayout(null);
		
		spStations.setBounds(10, 16, 197, 122);
		panelStations.add(spStations);
		
		HBButton btnAllStations = new HBButton("All Stations");
		btnAllStations.setSmallButton();
		btnAllStations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears the station selection and marks data stale; it does not reload.
				tableStations.clearSelection();
				refresh();
			}
		});
		btnAllStations.setBounds(10, 138, 197, 23);
		panelStations.add(btnAllStations);
		
		panelColumnsToShow = new HBPanel("Columns to Display", true);
		panelColumnsToShow.setBounds(1483, 5, 151, 169);
		panelColumnsToShow.setLayout(null);
		panelParameters.add(panelColumnsToShow);
		
		cbLoadPaymentDetails.setBounds(10, 18, 134, 20);
		panelColumnsToShow.add(cbLoadPaymentDetails);
		cbLoadItemDetails.setBounds(10, 38, 134, 20);
		panelColumnsToShow.add(cbLoadItemDetails);
		cbLoadAccountInformation.setBounds(10, 58, 134, 20);
		panelColumnsToShow.add(cbLoadAccountInformation);
		cbLoadEmployeeInformation.setBounds(10, 78, 134, 20);
		panelColumnsToShow.add(cbLoadEmployeeInformation);
		cbLoadCostAndProfit.setBounds(10, 98, 134, 20);
		panelColumnsToShow.add(cbLoadCostAndProfit);
		cbLoadTips.setBounds(10, 118, 134, 20);
		panelColumnsToShow.add(cbLoadTips);
		cbLoadCommission.setBounds(10, 138, 134, 20);
		panelColumnsToShow.add(cbLoadCommission);
		
		// Unlike the filters, the column checkboxes reload at once, because the table's column set
		// (metadata) changes.
		cbLoadTips.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshTransactions();
			}
		});
		cbLoadCommission.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshTransactions();
			}
		});
		cbLoadCostAndProfit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshTransactions();
			}
		});
		cbLoadEmployeeInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshTransactions();
			}
		});
		cbLoadAccountInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshTransactions();
			}
		});
		cbLoadItemDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshTransactions();
			}
		});
		cbLoadPaymentDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The Tips state is updated before reloading, since the tips column is only
				// offered when payment details are loaded.
				updateTipCheckBox();
				refreshTransactions();
			}
		});
		
		// The Refresh button turns red (refresh()) whenever filters change, and
		// refreshTransactions resets it to the default color when it loads.
		btnRefresh.setBounds(1673, 22, 200, 161);
		contentPanel.add(btnRefresh);
		btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 30));
		
		HBButton button = new HBButton("View<br>All Voided<br>Transactions");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ignores the selected range: viewVoidedTransactions(false) uses the year up to
				// now.
				viewVoidedTransactions(false);
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 18));
		button.setBounds(1673, 320, 200, 105);
		contentPanel.add(button);
		
		btnChangeTostoreComp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeToStoreComp();
			}
		});
		btnChangeTostoreComp.setBounds(1673, 682, 200, 84);
		contentPanel.add(btnChangeTostoreComp);
		
		
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshTransactions();
			}
		});
		// Payment checkboxes sit in two columns inside panelPaymentTypes; their texts are later
		// replaced with type names and totals by updateTransactions.
		cbGiftCertificate.setBounds(16, 122, 234, 23);
		panelPaymentTypes.add(cbGiftCertificate);
		cbCash.setBounds(16, 19, 234, 23);
		panelPaymentTypes.add(cbCash);
		cbAccount.setBounds(16, 144, 234, 22);
		panelPaymentTypes.add(cbAccount);
		cbPayPal.setBounds(252, 39, 234, 23);
		panelPaymentTypes.add(cbPayPal);
		cbCompEmployee.setBounds(252, 121, 234, 23);
		panelPaymentTypes.add(cbCompEmployee);
		cbCreditOnline.setBounds(16, 79, 234, 23);
		panelPaymentTypes.add(cbCreditOnline);
		cbCompStore.setBounds(252, 144, 234, 22);
		panelPaymentTypes.add(cbCompStore);
		cbCheck.setBounds(252, 20, 234, 23);
		panelPaymentTypes.add(cbCheck);
		cbVenmo.setBounds(252, 59, 234, 23);
		panelPaymentTypes.add(cbVenmo);
		cbOther.setBounds(252, 99, 234, 23);
		panelPaymentTypes.add(cbOther);
		cbSimpleSwipe.setBounds(16, 100, 234, 23);
		panelPaymentTypes.add(cbSimpleSwipe);
		cbCashApp.setBounds(252, 79, 234, 23);
		panelPaymentTypes.add(cbCashApp);
	}
	
	/**
	 * WHATEVER WAS SELECTED ON SCREEN, RECALCULATE COMMISSION
	 */
	protected void reprocessTransactionCommissions() {
		// Asks once, then recalculates commission for each selected object id in turn on the event
		// thread under a wait cursor; the table rows are not reloaded afterwards.
		int response = Utils.getUserResponseYesOrNo(this, "Reprocess Commissions", "Are you sure you want to reprocess commissions on the selected transactions?");
		if(response == JOptionPane.YES_OPTION){
			Utils.setWaitCursor(this);
			CommissionCalculator calculator = new CommissionCalculator();
			for(HBObject hbo : table.getSelectedObjects()){
				calculator.recalculateCommissionForTransaction(hbo.getId());
			}
			Utils.setDefaultCursor(this);
		}
	}
	/**
	 * IF NOT SHOWING PAYMENT DETAILS, SET SHOW TIPS TO FALSE AND DISABLE IT, OTHERWISE ENABLE IT
	 */
	protected void updateTipCheckBox() {
		// Re-enabled first so that turning Payment Details back on makes Tips clickable again;
		// when details are off, Tips is also unchecked so getMetaData drops the tips column.
		cbLoadTips.setEnabled(true);
		if(!cbLoadPaymentDetails.isSelected()){
			cbLoadTips.setSelected(false);
			cbLoadTips.setEnabled(false);
		}
	}
	/**
	 * META DATA WITH THE COLUMNS INDICATED
	 */
	private HBTableMetaData getMetaData(){
		// The seven flags follow a fixed order (payment, item, account, employee, cost and profit,
		// tips, commission); the setShowParams calls in this class pass them in the same order and
		// must stay in step.
		return Transaction.getMetaData(user, this, Transaction.MDI_BASIC,
				cbLoadPaymentDetails.isSelected(),
				cbLoadItemDetails.isSelected(),
				cbLoadAccountInformation.isSelected(),
				cbLoadEmployeeInformation.isSelected(),
				cbLoadCostAndProfit.isSelected(),
				cbLoadTips.isSelected(),
				cbLoadCommission.isSelected()
				);
	}
	/**
	 * MOVE THE START OR END DATE BY THE GIVEN NUMBER OF DAYS
	 */
	protected void adjustDate(int type, int amount) {
		// Both go through datesWereChanged so end-sync and range checks run.
		if(type == 1 /* Start */){
			// For a negative amount this subtracts its absolute value, for example -1 gives
			// minusDays(1); any type other than 1 or 2 does nothing.
			DateTime start = startPanel.getDateTime();
			if(amount < 0){
				start = start.minusDays(Math.abs(amount));
			} else {
				start = start.plusDays(amount);
			}
			startPanel.setDate(start);
			datesWereChanged(type, null);
		} else if(type == 2 /* End */){
			DateTime end = endPanel.getDateTime();
			if(amount < 0){
				end = end.minusDays(Math.abs(amount));
			} else {
				end = end.plusDays(amount);
			}
			endPanel.setDate(end);
			datesWereChanged(type, null);
		}
	}
	/**
	 * TOGGLE COMP STORE VISIBILITY IF ALLOWED, OTHERWISE RESELECT PAYMENTS
	 */
	protected void showCompStore(){
		// With access, visibility and selection flip together: the first click shows and checks
		// Comp Store, the next hides and unchecks it. Without access it leaves all boxes
		// unselected when none was selected, and otherwise selects every payment box. It does not
		// mark data stale.
		HBAccess hba = SystemAccess.allowed(15, user);
		if(hba.isTrue()){
			cbCompStore.setVisible(!cbCompStore.isVisible());
			cbCompStore.setSelected(cbCompStore.isVisible());
		} else {
			ArrayList<Integer> payments = getPaymentsTypes();
			if(payments == null){
				unselectAllPayments();
			} else {
				selectAllPayments();
			}
		}
	}
	
	/**
	 * Restores per-user settings, applies access rules, assigns payment-type ids to the
	 * checkboxes, sets the initial payment selection and fills the station table. It runs once
	 * from the constructor, after buildTables.
	 */
	private void initGUI(DateTime start, DateTime end){
		
		//QUICK SET TO END
		endPanel.setDate(end);
		//QUICK START DATE
		startPanel.setDate(start);
		
		//CHECKBOX VALUES FROM PROPERTIES
		cbLoadPaymentDetails.setProperty("PROPERTY_TRANSACTION_VIEWER_PAYMENT_DETAILS-" + user.getEmail(), true);
		cbLoadItemDetails.setProperty("PROPERTY_TRANSACTION_VIEWER_ITEM_DETAILS-" + user.getEmail(), true);
		cbLoadAccountInformation.setProperty("PROPERTY_TRANSACTION_VIEWER_ACCOUNT_INFORMATION-" + user.getEmail(), true);
		cbLoadEmployeeInformation.setProperty("PROPERTY_TRANSACTION_VIEWER_EMPLOYEE_INFORMATION-" + user.getEmail(), true);
		cbLoadCostAndProfit.setProperty("PROPERTY_TRANSACTION_VIEWER_COST_AND_PROFIT-" + user.getEmail(), true);
		cbLoadTips.setProperty("PROPERTY_TRANSACTION_VIEWER_LOAD_TIPS-" + user.getEmail(), true);
		cbLoadCommission.setProperty("PROPERTY_TRANSACTION_VIEWER_LOAD_COMMISSION-" + user.getEmail(), true);
		
		//SYNC DATES SETTING
		chckbxMakeEndMatchStart.setProperty("PROPERTY_TRANSACTION_VIEWER_SYNC_DATES-" + user.getEmail(), true);
		
		// Users without cost and profit access never see that column, whatever their saved
		// property says, because the box is hidden and unchecked here.
		HBAccess hbaCostProfit = SystemAccess.allowed(AC.AC_TRANSACTION_VIEW_COST_AND_PROFIT, user);
	    if (hbaCostProfit.isTrue()) {
	  	  cbLoadCostAndProfit.setVisible(true);
	    } else {
	  	  cbLoadCostAndProfit.setVisible(false);
	  	  cbLoadCostAndProfit.setSelected(false);
	    }
		
		
		// Email is offered only when the dialog was opened for an account; selecting another
		// account through filterByPhone hides the button again.
		btnEmailTransactions.setVisible(account != null);
		// Exactly one filter panel is shown: the tax-exempt one when the dialog was opened with an
		// organization, otherwise the account panel.
		panelTaxExemptOrganizations.setVisible(taxExemptOrganization != null);
		panelCustomer.setVisible(taxExemptOrganization == null);
		
		//SET ACTION COMMANDS (so that we don't have to look for words/names to do object calcualtions with
		cbCreditRetail.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]")));
		cbCreditCNP.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [CNP]")));
		cbCreditOnline.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Online]")));
		cbGiftCertificate.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card")));
		cbCash.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Cash")));
		cbCheck.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Check")));
		cbVenmo.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Venmo")));
		cbSimpleSwipe.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Swipe Simple")));
		cbCashApp.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Cash App")));
		cbOther.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Other")));
		cbCompStore.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Comp Store")));
		cbPayPal.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("PayPal")));
		cbCompEmployee.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee")));
		cbAccount.setActionCommand(String.valueOf(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card")));
		
		//LATER WE'LL ADJUST ALL THE CHECKBOXES - TEXT OF ALL PAYMENT CHECKBOXES
		checkboxesForPaymentTypes.put("Credit Card [Retail]", 		cbCreditRetail);
		checkboxesForPaymentTypes.put("Credit Card [CNP]", 			cbCreditCNP);
		checkboxesForPaymentTypes.put("Credit Card [Online]", 		cbCreditOnline);
		checkboxesForPaymentTypes.put("Gift Card", 					cbGiftCertificate);
		checkboxesForPaymentTypes.put("Cash", 						cbCash);
		checkboxesForPaymentTypes.put("Check", 						cbCheck);
		checkboxesForPaymentTypes.put("Venmo", 						cbVenmo);
		checkboxesForPaymentTypes.put("Swipe Simple", 				cbSimpleSwipe);
		checkboxesForPaymentTypes.put("Cash App", 					cbCashApp);
		checkboxesForPaymentTypes.put("Other", 						cbOther);
		checkboxesForPaymentTypes.put("Comp Store", 				cbCompStore);
		checkboxesForPaymentTypes.put("Comp Employee", 				cbCompEmployee);
		checkboxesForPaymentTypes.put("PayPal", 					cbPayPal);
		checkboxesForPaymentTypes.put("Virtual Gift Card", 			cbAccount);
		
		// Comp Store starts hidden and unchecked; selectAllPayments keeps it unchecked while it
		// stays hidden.
		cbCompStore.setSelected(false);
		cbCompStore.setVisible(false);
		
		// Default selection is every payment type except Comp Store. With a preset list, all boxes
		// are cleared and each listed name is checked and shown; names without a checkbox are
		// ignored, and Comp Store is checked and shown only for users passing the same access
		// check used in buildGUI.
		if(paymentTypesToSelect == null){
			cbCash.setSelected(true);
			cbCreditRetail.setSelected(true);
			cbCreditCNP.setSelected(true);
			cbCreditOnline.setSelected(true);
			cbCheck.setSelected(true);
			cbGiftCertificate.setSelected(true);
			cbPayPal.setSelected(true);
			cbVenmo.setSelected(true);
			cbSimpleSwipe.setSelected(true);
			cbCashApp.setSelected(true);
			cbOther.setSelected(true);
			cbAccount.setSelected(true);
			cbCompEmployee.setSelected(true);
		} else {
			for(HBCheckBox cb : checkboxesForPaymentTypes.values()){
				cb.setSelected(false);
			}
			
			for(String paymentType : paymentTypesToSelect){
				HBCheckBox cb = checkboxesForPaymentTypes.get(paymentType);
				if(cb != null){
					boolean show = true;
					if(paymentType.equals("Comp Store")){
						HBAccess compStoreAccess = SystemAccess.allowed(15, user);
						show = compStoreAccess.isTrue();
					}
					cb.setSelected(show);
					cb.setVisible(show);
				}
			}
		}
		
		// Stations with negative ids are listed only when the user or this station is a developer
		// one.
		boolean userIsDev = SystemAccess.userIsDev(user), stationIsDev = Utils.isThisStationDev(), dev = userIsDev || stationIsDev;
		//SET UP ALL THE STATIONS
		for(Station s : db.stationGetAll()){
			if(!dev && s.getId() < 0){
				continue;
			}
			s.setToStringIndex(Station.MDI_BASIC);
			tableStations.addRow(s);
		}
		
		btndeleteTransaction.setVisible(SmokeUtils.allowTransactionDelete(user));
		
		// The store-comp conversion button appears only when the store id equals 1 and the user is
		// a developer.
		if(SmokeUtils.getStoreId().equals(1) && userIsDev){
			btnChangeTostoreComp.setVisible(true);
		} else {
			btnChangeTostoreComp.setVisible(false);
		}
		
		// Without this access the date panel is hidden, so loads use the dates passed to the
		// constructor.
		HBAccess dateRangeAccess = SystemAccess.allowed(43, user);
        panelDateRange.setVisible(dateRangeAccess.isTrue());
        
		if(null != account){
			txtCustomer.setText(account.toString());
		}
		
		if(null != taxExemptOrganization){
			txtTaxExemptOrganization.setText(taxExemptOrganization.getName());
		}
		
		// Clicking a payment type only marks data stale; the user applies the change with Refresh.
		for(HBCheckBox cb : checkboxesForPaymentTypes.values()){
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event){
					refresh();
				}
			});
		}
		
		// The voided button stays hidden until the first load, where updateTransactions shows it
		// and sets its count.
		btnViewVoidedTransactions.setText("<html><center>No<br>Voided Transactions<br>For Date Range</html>");
		btnViewVoidedTransactions.setVisible(false);
		
		//ALLOW FUTURE DATE TIMES AT ALL
		endPanel.setAllowFutureDateTimes();
	}
	
  /**
   * Opens the organization picker preselected with the current one; if it returns nothing, a
   * message is shown and the current filter is kept.
   */
  protected void filterByTaxExemptOrg() {
	  	DialogTaxExemptOrganizationManagement dialog = new DialogTaxExemptOrganizationManagement(user, taxExemptOrganization, true);
	  	dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if(dialog.getTaxExemptOrganization() != null){
			this.taxExemptOrganization = dialog.getTaxExemptOrganization();
			txtTaxExemptOrganization.setText(taxExemptOrganization.getName());
			refresh();
		}else {
			JOptionPane.showMessageDialog(this, "Could not locate tax exempt organization.");
		}	
	}
  	protected void clearTaxExemptOrg() {
  		// Unlike clearPhone, which sets the account to null, this sets a shared Constants value,
  		// so loads still pass that object's id as the organization filter.
  		this.taxExemptOrganization = Constants.ALL_TAX_EXEMPT_ORGS;
		txtTaxExemptOrganization.setText(taxExemptOrganization.getName());
		refresh();
	}
	/**
	 * A cancelled input (null) does nothing; otherwise the transaction is loaded by number and
	 * opened in the viewer, or a message is shown if none is found.
	 */
	protected void loadTransactionByID(){
		DialogIntegerInput dialog = new DialogIntegerInput(user, "What is the transaction number?");
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		Integer inputted = dialog.getInputtedInteger();
		if(inputted != null){
			Transaction trans = SmokeUtils.getTransactionById(inputted);
			if(null != trans){
				DialogTransactionViewer viewer = new DialogTransactionViewer(user, trans);
				viewer.setLocationRelativeTo(this);
				viewer.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(this, "Could not find transaction #" + inputted);
			}
		}
	}
  
  	/**
  	 * With the account null, later loads pass no account id and use reference type 1.
  	 */
  	protected void clearPhone() {
  		this.account = null;
  		txtCustomer.setText("");
  		refresh();
	}
  	
	/**
	 * Opens the account finder; a chosen account becomes the filter and hides the email button,
	 * while no choice shows a message and keeps the old filter.
	 */
	protected void filterByPhone(){
		HBAccount selected = MiscFunctions.accountFinderSelect(user);
	    if (selected != null) {
	      this.account = selected;
	      btnEmailTransactions.setVisible(false);
	      txtCustomer.setText(account.toString());
	      refresh();
	    } else {
	      JOptionPane.showMessageDialog(this, "Could not locate customer.");
	    }	
	}
	
	protected void viewVoidedTransactions(boolean useDateRangeAlreadySelected) {
		// Defaults to the year ending now; with true it takes the range from the two date panels
		// instead.
		DateTime end = new DateTime(), start = end.minusYears(1);
		
		if(useDateRangeAlreadySelected){
			end = endPanel.getDateTime();
			start = startPanel.getDateTime();
		}
		
		DialogTransactionsVoided dialog = new DialogTransactionsVoided(user, 
				start, end, 
				voidedTransactions,
				cbLoadPaymentDetails.isSelected(),
				cbLoadItemDetails.isSelected(),
				cbLoadAccountInformation.isSelected(),
				cbLoadEmployeeInformation.isSelected(),
				cbLoadCostAndProfit.isSelected(),
				cbLoadTips.isSelected(),
				cbLoadCommission.isSelected());
		
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
	
	/**
	 * TOTALS OF THE SELECTED ROWS; FILLS IN MISSING ITEM NAMES ALONG THE WAY
	 */
	protected TransactionStats checkTransaction(){
		// Sums total, discount and tip over the selected rows, treating a null tip as zero; for
		// example totals 12.50 and 7.25 with tips 2.00 and null give sales 19.75, tips 2.00, total
		// 21.75 and count 2. Unlike the "All" row, it does not exclude account-increase or
		// membership transactions from sales.
		double sales = 0, discounts = 0, tips = 0;
		int[] rows = table.getSelectedRows();
		if(rows.length > 0){
			for(int row : rows){
				Transaction trans = (Transaction)table.getObject(row);
				sales += trans.getTotal();
				discounts += trans.getDiscount();
				
				if(trans.getTip() != null){
					tips += trans.getTip();
				}
				
				boolean updated = false;
				// Items without a name get it from the cache or the database and are saved with
				// the transaction timestamp, so this read of the totals also writes to the
				// database.
				for(TransactionItem ti : trans.getItems()){
					if(ti.getItemName() == null){
						String name = itemNames.get(ti.getItemId());
						if(name == null){
							name = db.getItemName(ti.getItemId(), true);
							itemNames.put(ti.getItemId(), name);
						}
						ti.setDateTime(trans.getTimestamp());
						ti.setItemName(name);
						db.transactionItemUpdateNameAndDateTime(ti.getId(), name, trans.getTimestamp());
						updated = true;
					}
				}
				if(updated){
					// The row is reloaded to pick up the saved names; the fresh object needs
					// setShowParams again so it shows the same columns as the rest of the table.
					trans = SmokeUtils.getTransactionById(trans.getTransactionId());
					trans.setShowParams(cbLoadPaymentDetails.isSelected(),
							cbLoadItemDetails.isSelected(),
							cbLoadAccountInformation.isSelected(),
							cbLoadEmployeeInformation.isSelected(),
							cbLoadCostAndProfit.isSelected(),
							cbLoadTips.isSelected(),
							cbLoadCommission.isSelected());
					table.updateRow(row, trans);
				}
			}
		}
		
		sales = Utils.round(sales);
		discounts = Utils.round(discounts);
		tips = Utils.round(tips);
		double total = Utils.round(sales + tips);
		
		return new TransactionStats("Selected", rows.length, sales, discounts, tips, total);
	}
	
	protected void viewTransaction(){
		// Reloads the selected transaction by id before opening the viewer, then takes the
		// viewer's possibly edited copy back for the table. Only the first matching outcome is
		// handled, checked in this order: voided, account changed, commission recalculated,
		// payments changed, deleted.
		int row = table.getSelectedRow();
		if(row < 0){
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			Transaction trans = (Transaction) table.getSelectedObject();
			trans = SmokeUtils.getTransactionById(trans.getTransactionId());
			if(null != trans){
				DialogTransactionViewer dialog = new DialogTransactionViewer(user, trans);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				trans = dialog.getTransaction();
				trans.setShowParams(cbLoadPaymentDetails.isSelected(),
						cbLoadItemDetails.isSelected(),
						cbLoadAccountInformation.isSelected(),
						cbLoadEmployeeInformation.isSelected(),
						cbLoadCostAndProfit.isSelected(),
						cbLoadTips.isSelected(),
						cbLoadCommission.isSelected());
				
				if(dialog.transactionWasVoided()){
					// The voided row leaves the table, and the voided count is recomputed for the
					// panel range with the account, organization and card filters but without
					// payment-type or station filters.
					table.removeRow(row);
					// CHECK FOR VOIDED TRANSACTIONS
					DateTime start = startPanel.getDateTime();
					DateTime end = endPanel.getDateTime();
					
					Integer accountId = null;
					if(account != null){
						accountId = account.getId();
					}
					
					Integer taxExemptOrganizationId = null;
					if(taxExemptOrganization != null){
						taxExemptOrganizationId = taxExemptOrganization.getId();
					}
					
					String lastFourOfCreditCard = txtLastFour.getText().trim();
					if(lastFourOfCreditCard.length() != 4){
						lastFourOfCreditCard = null;
					}
					
					// Reference type is 0 when filtering by account and 1 otherwise, the same rule
					// updateTransactions uses.
					int referenceType = 1;
					if(accountId != null){
						referenceType = 0;
	    			} 
	    			
	    			TaskGetTransactions task = new TaskGetTransactions("Loading Voided Transactions", 
	    					accountId, 
	    					referenceType,
	    					taxExemptOrganizationId,
	    					lastFourOfCreditCard,
	    					start, 
	    					end, 
	    					null, 
	    					null, 
	    					1, 
	    					null, 
	    					null, 
	    					null, 
	    					null, 
	    					null, 
	    					true,
	    					false,
	    					true);
	    			
	    			//LOAD THE VOIDED TRANSACTIONS BEHIND A PROGRESS BAR
					DialogProgressBar voidedProgressBar = new DialogProgressBar(user, task, true);
					voidedProgressBar.setLocationRelativeTo(this);
					voidedProgressBar.setVisible(true);
					// This local holds the count result only; the button text and enabled state
					// are the only things updated from it.
					LinkedHashMap<Integer, Transaction> voidedTransactions = task.getTransactions();
	    			
	    			if(voidedTransactions.size() > 0){
	    				btnViewVoidedTransactions.setText("<html><center>View<br>" + voidedTransactions.size() + "<br>Voided Transactions<br>For Date Range</html>");
	    				btnViewVoidedTransactions.setEnabled(true);
	    			} else {
	    				btnViewVoidedTransactions.setText("<html><center>No<br>Voided Transactions<br>For Date Range</html>");
	    				btnViewVoidedTransactions.setEnabled(false);
	    			}
				} else if(dialog.accountChanged()){
					table.updateRow(row, trans);
				} else if(dialog.commissionRecalculated()){
					table.updateRow(row, trans);
				} else if(dialog.transactionPaymentsChanged()){
					table.updateRow(row, trans);
					// Payment edits change the per-type totals, so data is marked stale and the
					// user is told to press Refresh.
					refresh();
					JOptionPane.showMessageDialog(this, "Transaction was updated successfully.\n\nClick REFRESH to update payment totals at top.");
				} else if(dialog.transactionDeleted()){
					table.removeRow(row);
					refresh();
				}
			}
		}
	}
	
	/**
	 * PRINT RECEIPT
	 */
	protected void reprintReceipt() {
		int row = table.getSelectedRow();
		if(row < 0){
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			Transaction trans = (Transaction) table.getSelectedObject();
			// Items are fetched from the database first because rows loaded without item details
			// may not carry them; a missing printer is handled by the exception itself.
			trans.setItems(db.transactionItemsGet(0, trans.getId()));
			try {
				SmokeUtils.reprintReceiptX(trans);
			} catch (ExceptionPrinterMissing e) {
				e.handle();
			}
		}
	}
	
	protected void emailTransactions(){
		// Does nothing without an account filter; the button is only visible in that case anyway.
		if(account != null){
			DialogEmailTransactions dialog = new DialogEmailTransactions(user, account);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}
	
	protected void deleteTransactions(){
		// Without this access the click does nothing and shows no message.
		HBAccess a = SystemAccess.allowed(30, user);
		if(a.isTrue()){
			int paymentTypeCash = SMoKEMetaData.getPaymentTypeIDs().get("Cash");

			StringBuffer sb = new StringBuffer();
			
			for(HBObject hbo : table.getSelectedObjects()){
				Transaction t = (Transaction)hbo;
				int nonCashPayments = 0;
				// Counts every payment whose type is not cash; for example one card payment and
				// two gift card payments give 3, and the transaction is listed as "Trans Id #id -
				// 3" in the warning.
				for(int paymentType : SMoKEMetaData.getPaymentTypeIDs().values()){
					if(paymentType != paymentTypeCash){
						LinkedList<Payment> payments = t.getPayments().get(paymentType);
						if(payments != null && payments.size() > 0){
							nonCashPayments += payments.size();
						}
					}
				}
				if(nonCashPayments > 0){
					sb.append("Trans Id #" + t.getId() + " - " + nonCashPayments + "<br>");
				}
			}
			// With only cash payments selected the warning is skipped, but the second confirmation
			// with the row count is always asked.
			int response = JOptionPane.YES_OPTION;
			if(sb.length() > 0){
				String message = "<html>The following transactions have 1 or more payments that need extra attention before being deleted.<br><br>- Deleting a credit card payment will cause sync issues, be sure to void on USAePay Backend.<br>- Deleting a gift certificate or account payment will affect those balances.<br><br>Are you sure you want to delete these transactions?<br>" + sb.toString();
				response = JOptionPane.showConfirmDialog(this, message, "Are you sure?", JOptionPane.YES_NO_OPTION);
			}
			
			if(response == JOptionPane.YES_OPTION){
				int[] rows = table.getSelectedRows();
				if(rows.length > 0){
					int confirmation = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete " + rows.length + " transactions?", "Delete?", JOptionPane.YES_NO_OPTION);
					if(confirmation == JOptionPane.YES_OPTION){
						Utils.setWaitCursor(this);
						for(Integer row : rows){
							Transaction trans = (Transaction)table.getObject(row);
							// Each row is deleted only if SmokeUtils.checkGiftCertificates returns
							// true for it.
							if (SmokeUtils.checkGiftCertificates(trans)) {
								db.deleteTransaction(trans.getTransactionId(),  0);
							}
						}
						Utils.setDefaultCursor(this);
						Utils.removeRowsAndSelectNewRow(table, rows);
					}
				} else {
					JOptionPane.showMessageDialog(this, "Must select one or more rows.");
				}
			}
		}
	}
	
	protected void changeToStoreComp(){
		// Same access check, warning and double confirmation as deleteTransactions, but each
		// accepted row's cash payments are converted by adjustTransaction instead of the
		// transaction being deleted.
		HBAccess a = SystemAccess.allowed(30, user);
		if(a.isTrue()){
			int paymentTypeCash = SMoKEMetaData.getPaymentTypeIDs().get("Cash");

			StringBuffer sb = new StringBuffer();
			
			for(HBObject hbo : table.getSelectedObjects()){
				Transaction t = (Transaction)hbo;
				int nonCashPayments = 0;
				for(int paymentType : SMoKEMetaData.getPaymentTypeIDs().values()){
					if(paymentType != paymentTypeCash){
						LinkedList<Payment> payments = t.getPayments().get(paymentType);
						if(payments != null && payments.size() > 0){
							nonCashPayments += payments.size();
						}
					}
				}
				if(nonCashPayments > 0){
					sb.append("Trans Id #" + t.getId() + " - " + nonCashPayments + "<br>");
				}
			}
			int response = JOptionPane.YES_OPTION;
			if(sb.length() > 0){
				String message = "<html>The following transactions have 1 or more payments that need extra attention before being adjusted.<br><br>- Adjusting a credit card payment will cause sync issues, be sure to void on USAePay Backend.<br>- Adjusting a gift certificate or account payment will affect those balances.<br><br>Are you sure you want to adjust these transactions?<br>" + sb.toString();
				response = JOptionPane.showConfirmDialog(this, message, "Are you sure?", JOptionPane.YES_NO_OPTION);
			}
			
			if(response == JOptionPane.YES_OPTION){
				int[] rows = table.getSelectedRows();
				if(rows.length > 0){
					int confirmation = JOptionPane.showConfirmDialog(this, "Are you sure you want to adjust " + rows.length + " transactions?", "Delete?", JOptionPane.YES_NO_OPTION);
					if(confirmation == JOptionPane.YES_OPTION){
						Utils.setWaitCursor(this);
						
						for(Integer row : rows){
							Transaction trans = (Transaction)table.getObject(row);
							if (SmokeUtils.checkGiftCertificates(trans)) {
								adjustTransaction(trans);
							}
						}
						Utils.setDefaultCursor(this);
						Utils.removeRowsAndSelectNewRow(table, rows);
					}
				} else {
					JOptionPane.showMessageDialog(this, "Must select one or more rows.");
				}
			}
		}
	}
	
	/**
	 * Replaces each cash payment with a Comp Store complimentary payment of the same amount, for
	 * example cash 20.00 and 5.00 become two comp payments of 20.00 and 5.00, leaving non-cash
	 * payments as they are. Returns false when the transaction has no cash list, and true once at
	 * least one payment is converted.
	 */
	private boolean adjustTransaction(Transaction trans){
		boolean success = false;
		// first, change payment types to store comp
		LinkedList<Payment> cashPayments = trans.getPayments().get(SMoKEMetaData.getPaymentTypeIDs().get("Cash"));
		if(cashPayments == null){
			return success;
		}
		for(Payment paymentToChange : cashPayments){
			PaymentComplimentary newPayment = new PaymentComplimentary(null, trans.getId(), user.getId(), SMoKEMetaData.getPaymentTypeIDs().get("Comp Store"),  paymentToChange.getAmount(), null);
			// delete previous payment
			db.deleteTransactionPayment(paymentToChange.getId());
			// The old payment is deleted before the new one is written; the comp record is
			// inserted last because it uses the id read from newPayment after updateOrInsert.
			newPayment.setTransactionId(trans.getTransactionId());
			newPayment.updateOrInsert(db);
			db.insertPaymentComp(newPayment.getId(),  user.getId(), newPayment.getNotes(), newPayment.getPaymentType());
			success = true;
		}
		return success;
	}
	
	private void updateTransactions(DateTime start, DateTime end) {
		// JOptionPane.YES_OPTION is 0, so the block below runs on every call.
		int feedback = 0;
      if (feedback == JOptionPane.YES_OPTION) {
        btnViewVoidedTransactions.setVisible(true);
        Integer accountId = null;
        if (account != null) {
          accountId = account.getId();
        }
        
        Integer taxExemptOrganizationId = null;
        if(taxExemptOrganization != null){
          taxExemptOrganizationId = taxExemptOrganization.getId();
        }
        
        // getPaymentsTypes returns null when no payment type is checked, which stops the load with
        // a message.
        ArrayList<Integer> paymentsToInclude = getPaymentsTypes();
        if(paymentsToInclude == null){
      	  JOptionPane.showMessageDialog(this, "Must select at least one payment method.");
        } else {
      	  
      	  LinkedList<Integer> stationsToInclude = tableStations.getSelectedObjectIds();
          if(stationsToInclude == null){
        	  JOptionPane.showMessageDialog(this, "Must select at least one station.");
          } else {
	          
		      String log = "Loading transactions... " +
		        "[Date Range=" + Constants.TIME_FORMAT_FULL_DATE.format(start.getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE.format(end.getMillis()) + "] ";
		      
		      if(paymentsToInclude != null){
		    	  log += "[Payments=" + paymentsToInclude.toString() + "] ";
		      }
		      
		      if(account != null){
		    	  log += "[Account=" + account + "]";
		      } else {
		    	  log += "[No Account Set.]";
		      }
		      LOGGER.info(log);
          
          	String lastFourOfCreditCard = txtLastFour.getText().trim();
          	if(lastFourOfCreditCard.length() != 4){
          		lastFourOfCreditCard = null;
          	}
          	
          	// Reference type 0 when an account id is given, else 1; the same value is passed to
          	// the voided-transaction task below.
          	int referenceType = 1;
  			if(accountId != null){
  				referenceType = 0;
      		} 
  			
  			//USES DATE RANGE TO LOOK UP DATABASE
  			TaskGetTransactions taskGetTransactions = new TaskGetTransactions("Loading Transactions", 
  					accountId, 
  					referenceType, 
  					taxExemptOrganizationId,
  					lastFourOfCreditCard,
  					start, 
  					end,
  					null, 
  					null, 
  					0, 
  					paymentsToInclude, 
  					stationsToInclude,
  					null, 
  					null, 
  					null,
  					cbLoadPaymentDetails.isSelected(),
  					cbLoadItemDetails.isSelected(),
  					false);
              
          	//LOAD THE TRANSACTIONS BEHIND A PROGRESS BAR
			DialogProgressBar progressBarGetTransactions = new DialogProgressBar(user, taskGetTransactions, true);
			progressBarGetTransactions.setLocationRelativeTo(this);
			progressBarGetTransactions.setVisible(true);
			LinkedHashMap<Integer, Transaction> transactions = taskGetTransactions.getTransactions();
          
            table.clear();
            double discounts = 0, sales = 0, tips = 0;
            
            table.removeAll();
            
            //ALL TRANSACTIONS LOADED FROM DATABASE
            //LINKEDHASHMAP WILL ITERATE THROUGH THEM IN THE SAME ORDER.
            //SO ITEMS WILL BE THEN ADDED INTO THE TABLE TO SHOW THROUGH A METADATA OBJECT IN THE CORRECT ORDER.
            int count = 0;
            //STORES THE KEYS AS POSSIBLE PAYMENTS FROM META DATA AND SETS AMOUNT TO ZERO
            HashMap<Integer, Double> totalPayments = new HashMap<>();
            for(Integer p : SMoKEMetaData.getPaymentTypeIDs().values()){
            	totalPayments.put(p, 0d);
            }
            
            for (Transaction t : transactions.values()) {
            	//TOTAL UP THE PAYMENTS OF EACH PAYMENT TYPE
            	HashMap<Integer, LinkedList<Payment>> payments = t.getPayments();
            	for(Map.Entry<Integer, LinkedList<Payment>> payment : payments.entrySet()){
            		double tot = totalPayments.get(payment.getKey());
            		for(Payment p : payment.getValue()){
            			// Null entries inside a payment list are skipped when summing.
            			if(p != null){	
            				tot += p.getAmount();
            			}
            		}
            		totalPayments.put(payment.getKey(), tot);
				}
            	
				t.setShowParams(cbLoadPaymentDetails.isSelected(),
						cbLoadItemDetails.isSelected(),
						cbLoadAccountInformation.isSelected(),
						cbLoadEmployeeInformation.isSelected(),
						cbLoadCostAndProfit.isSelected(),
						cbLoadTips.isSelected(),
						cbLoadCommission.isSelected());
					table.addRow(t);
					discounts += t.getDiscount();
					if(t.getTip() != null){
						tips += t.getTip();
					}
					// Account-increase and membership transactions are left out of sales, but
					// their discounts and tips are still counted.
					if(!t.isAccountIncreaseOrMembership()){
						sales += t.getTotal();
					}
					count++;
            }
            
            //ADJUST TEXTS OF button
            if(cbLoadPaymentDetails.isSelected()){
            	for(HBCheckBox checkBox : checkboxesForPaymentTypes.values()){
            		int actionCommand = Integer.parseInt(checkBox.getActionCommand());
            		String paymentType = Utils.padRight(17, SMoKEMetaData.getPaymentTypes().get(actionCommand).replace("Credit Card", "CC"), ".");
            		String amount = Utils.padLeft(12, Constants.CURRENCY.format(totalPayments.get(actionCommand)), ".");
            		checkBox.setText(paymentType + amount);
            	}
        	} else {
            	for(HBCheckBox checkBox : checkboxesForPaymentTypes.values()){
            		int actionCommand = Integer.parseInt(checkBox.getActionCommand());
            		String paymentType = SMoKEMetaData.getPaymentTypes().get(actionCommand);
            		checkBox.setText(paymentType);
            	}
            }
            
            tips 		= Utils.round(tips);
            discounts 	= Utils.round(discounts);
            sales		= Utils.round(sales);
            LOGGER.info("Match Date Range="+transactions.size()
					 +"  Match Payment Filter=" + count
					 +"  Discounts=" + discounts
					 +"  Sales=" + sales);
            
            // Row 0 of the stats table is this "All" row; the selection callback keeps at most one
            // more row after it for the current selection.
            TransactionStats tStatsAll = new TransactionStats("All",  count,  sales, discounts, tips, tips + sales);
            tStats.clear();
            tStats.addRow(tStatsAll);
            
            // If the main load was cancelled, the voided count is not loaded and the button keeps
            // its previous text.
            if(!taskGetTransactions.wasCanceled()){
        		// CHECK FOR VOIDED TRANSACTIONS
  			TaskGetTransactions taskVoided = new TaskGetTransactions("Loading Voided Trans...", 
  					accountId, 
  					referenceType, 
  					taxExemptOrganizationId,
  					lastFourOfCreditCard,
  					start, 
  					end, 
  					null, 
  					null, 
  					1, 
  					paymentsToInclude, 
  					stationsToInclude, 
  					null, 
  					null, 
  					null, 
  					cbLoadPaymentDetails.isSelected(),
  					cbLoadItemDetails.isSelected(),
  					false);
  			
  			//LOAD THE VOIDED TRANSACTIONS BEHIND A PROGRESS BAR
  			DialogProgressBar voidedProgressBar = new DialogProgressBar(user, taskVoided, true);
  			voidedProgressBar.setLocationRelativeTo(this);
  			voidedProgressBar.setVisible(true);
  			// The count of these transactions sets the voided button text and enables it; with
  			// none found it is disabled.
  			LinkedHashMap<Integer, Transaction> voidedTransactions = taskVoided.getTransactions();
              
              if(voidedTransactions.size() > 0){
                  btnViewVoidedTransactions.setText("<html><center>View<br>" + voidedTransactions.size() + "<br>Voided Transactions<br>For Date Range</html>");
                  btnViewVoidedTransactions.setEnabled(true);
              } else {
                  btnViewVoidedTransactions.setText("<html><center>No<br>Voided Transactions<br>For Date Range</html>");
                  btnViewVoidedTransactions.setEnabled(false);
                }
          	}
        }
        }
      }
    }

    /**
     * Comp Store ends up checked only while it is visible, so a hidden Comp Store box is never
     * included in a load.
     */
    private void selectAllPayments(){
    	for(HBCheckBox checkBox : checkboxesForPaymentTypes.values()){
    		checkBox.setSelected(true);
    	}
		cbCompStore.setSelected(cbCompStore.isVisible());
    }
    
    private void unselectAllPayments(){
    	for(HBCheckBox checkBox : checkboxesForPaymentTypes.values()){
    		checkBox.setSelected(false);
    	}
    }
    
    /**
     * Collects the ids of the checked payment boxes. A box whose action command does not parse
     * shows an error naming its text and command and is left out. Returns null rather than an
     * empty list when nothing is checked.
     */
    private ArrayList<Integer> getPaymentsTypes(){
    	ArrayList<Integer> paymentsToInclude = new ArrayList<>();
        for(HBCheckBox checkBox : checkboxesForPaymentTypes.values()){
        	if(checkBox.isSelected()){
        		try {
	        		int paymentId = Integer.parseInt(checkBox.getActionCommand());
	        		paymentsToInclude.add(paymentId);
        		} catch(NumberFormatException ex){
        			JOptionPane.showMessageDialog(this, "<html>ERROR SHOWING PAYMENTS. CONTACT SUPPORT. ERR-TRAN2358<br><br>TYPE: " + checkBox.getText() + "<br>ACTION: " + checkBox.getActionCommand());
        		}
        	}
        }
        
        if(paymentsToInclude.size() == 0){
        	return null;
        } else {
        	return paymentsToInclude;
        }
    }
    
    /**
     * Only marks the data as stale by turning Refresh red; nothing is loaded until
     * refreshTransactions runs.
     */
    private void refresh(){
    	btnRefresh.setBackground(Constants.RED);
    }

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		if(id == 1){
			if(chckbxMakeEndMatchStart.isSelected()){
				endPanel.setDate(startPanel.getDateTime());
			}
		}
		
		endPanel.clearError();
		if(endPanel.getDateTime().isBefore(startPanel.getDateTime())){
			endPanel.setError();
		}
		
		refresh();
	}
	
	/**
	 * For example, with the start one day after the end it flags the end panel, shows a message
	 * and loads nothing. Otherwise it clears the stale color, rebuilds the columns from the
	 * checkboxes and loads.
	 */
	private void refreshTransactions(){
		DateTime start = startPanel.getDateTime();
    	DateTime end = endPanel.getDateTime();
    	endPanel.clearError();
    	if(end.isBefore(start)){
    		endPanel.setError();
    		JOptionPane.showMessageDialog(this, "End date must be after Start Date.");
    	} else {
	    	btnRefresh.setBackgroundToDefault();
	    	table.rebuild(getMetaData());
	    	updateTransactions(start, end);
    	}
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if(table.getMetaDataIndex() == Station.MDI_BASIC){
			refresh();
		} else if(table.getMetaDataIndex() == Transaction.MDI_BASIC){
			if(!checkingRows){
				checkingRows = true;
				int[] rows = table.getSelectedRows();
				TransactionStats ts = checkTransaction();
				// The selection is reapplied because checkTransaction may have replaced rows with
				// updateRow.
				Utils.selectRows(table, rows);
				if(tStats.getRowCount() == 2){
					tStats.removeRow(1);
				}
				tStats.addRow(ts);
				checkingRows = false;
			}
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-clicking a transaction row opens it just like View Transaction.
		if(table.getMetaDataIndex() == Transaction.MDI_BASIC){
			viewTransaction();
		}
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	
}
