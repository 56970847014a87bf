/*
 * Shows a one-day sales report in a dialog: retail, wholesale, tabs, tips, total, the retail
 * transaction count and average, and a table of sales split by payment type. The constructor lays
 * out the widgets first, then creates the table and calls load, but only when a user is given.
 * load fetches the totals for a day, fills the labels, and then calls buildTablePaymentType to
 * rebuild the table from database queries. The previous and next buttons and the date panel
 * callback all call load again with a new date. The table must exist before load runs, because
 * buildTablePaymentType clears and refills it.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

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
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.TypeSalesPayment;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogTotalReport extends SMoKEDialogWithEscape implements
		CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = -1431392362995242637L;

	/**
	 * Opens the dialog for the user from SystemAccess.getKosta() with a null date, so load falls
	 * back to the current reporting day.
	 */
	public static void main(String... args) {
		DialogTotalReport d = new DialogTotalReport(SystemAccess.getKosta(),
				null);
		d.setVisible(true);
	}

	/**
	 * Database access that buildTablePaymentType uses for the payment-type and wholesale queries.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel contentPanel = new HBPanel(new Object());

	/**
	 * Created only in the constructor, and only when the user is non-null; load relies on it being
	 * set.
	 */
	private HBTable table;

	private HBLabel lblSales = new HBLabel("$0.00");
	private HBLabel lblWholesale = new HBLabel("$0.00");
	private HBLabel lblTabs = new HBLabel("$0.00");
	private HBLabel lblTotal = new HBLabel("$0.00");
	/**
	 * Holds the day currently shown; adjustDate and viewTransactions read it, and its callback is
	 * this dialog, set in buildGUI.
	 */
	private PanelDateComponent panelDateComponent = new PanelDateComponent(
			"Date of Sales", null, true, true, false);
	private HBLabel lblSalesLabel = new HBLabel("Retail:");
	private HBLabel lblTabsLabel = new HBLabel("Tabs:");
	private HBLabel lblTips = new HBLabel("$0.00");
	private HBLabel lblTransCount = new HBLabel("");
	private HBLabel lblTransAvg = new HBLabel("");
	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * With a null user the layout is built but no table is created and nothing is loaded, so the
	 * labels keep their placeholder text.
	 */
	public DialogTotalReport(HBUser user, DateTime dateTime) {
		super(user);
		buildGUI();
		if (user != null) {
			HBTableMetaData data = TypeSalesPayment.getMetaData(user, this,
					TypeSalesPayment.MDI_BASIC);
			table = new HBTable(data);
			scrollPane.setViewportView(table);
			load(dateTime);
		}
	}

	/**
	 * Chooses whether tabs are loaded. With a null date the current reporting day is used and tabs
	 * are always loaded. With a given date, tabs load only when that date is exactly equal, time
	 * included, to the reporting day minus five hours.
	 */
	private void load(DateTime dateTime) {
		boolean loadTabs = true;
		if (dateTime == null) {
			dateTime = SmokeUtils.getDayForReporting();
		} else {
			DateTime todaysDateTime = SmokeUtils.getDayForReporting().minusHours(
					5);
			loadTabs = dateTime.equals(todaysDateTime);
		}

		// After the report is built, the date panel is reset to the day the report itself uses, so
		// the shown date matches the figures.
		StoreReportPeriodic totalReport = new StoreReportPeriodic(dateTime,
				loadTabs, false, null, false);
		panelDateComponent.setDate(totalReport.getDayForReporting());
		setTitle("Daily Report");
		// When the report skipped tabs, the tab amount is blanked and its caption hidden, so no
		// stale value from an earlier day remains.
		if (totalReport.isLoadTabs()) {
			lblTabs.setText(Constants.CURRENCY.format(totalReport.getTotalTab()));
			lblTabsLabel.setVisible(true);
		} else {
			lblTabs.setText("");
			lblTabsLabel.setVisible(false);
		}
		lblSales.setText(Constants.CURRENCY.format(totalReport
				.getTotalSales()));
		// Wholesale is shown as an absolute value, so a negative stored total still displays as a
		// positive amount.
		lblWholesale.setText(Constants.CURRENCY.format(Utils
				.convertToAbsoluteValue(totalReport.getTotalSalesWholesale())));
		lblTips.setText(Constants.CURRENCY.format(totalReport.getTips()));
		lblTotal.setText(Constants.CURRENCY.format(totalReport.getTotal()));
		lblTransCount.setText(String.valueOf(totalReport.getTransactionCount()));
		lblTransAvg.setText(Constants.CURRENCY.format(totalReport
				.getTransactionAverage()));

		buildTablePaymentType(totalReport);
	}

	/**
	 * Uses a null layout, so each component is placed by setBounds inside the 454x799 window. Rows
	 * run top to bottom as retail, wholesale, total, tabs, tips, count, average, the payment table
	 * and two buttons, and moving one means editing its bounds by hand.
	 */
	private void buildGUI() {
		setBounds(100, 100, 454, 799);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton okButton = new HBButton("Close");
		okButton.setBounds(20, 693, 395, 46);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		okButton.setActionCommand("OK");

		lblSalesLabel.setBounds(20, 85, 166, 39);
		contentPanel.add(lblSalesLabel);
		lblSalesLabel.setFontSize(32);
		lblSalesLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lblTabsLabel.setBounds(20, 205, 166, 39);
		contentPanel.add(lblTabsLabel);
		lblTabsLabel.setFontSize(32);
		lblTabsLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblTotalLabel = new HBLabel("Total:");
		lblTotalLabel.setBounds(20, 155, 166, 39);
		contentPanel.add(lblTotalLabel);
		lblTotalLabel.setFontSize(32);
		lblTotalLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lblTotal.setBounds(196, 155, 207, 39);
		contentPanel.add(lblTotal);
		lblTotal.setFontSize(32);
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);

		lblTabs.setBounds(196, 205, 207, 39);
		contentPanel.add(lblTabs);
		lblTabs.setFontSize(32);
		lblTabs.setHorizontalAlignment(SwingConstants.RIGHT);

		lblSales.setBounds(196, 85, 207, 39);
		contentPanel.add(lblSales);
		lblSales.setFontSize(32);
		lblSales.setHorizontalAlignment(SwingConstants.RIGHT);

		scrollPane.setBounds(20, 429, 395, 196);
		contentPanel.add(scrollPane);

		// Steps the shown day back by one and reloads; the ">" button below does the same one day
		// forward.
		HBButton buttonPrevious = new HBButton("<", 2, false,
				false);
		buttonPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				adjustDate(-1);
			}
		});
		buttonPrevious.setBounds(36, 19, 67, 55);
		contentPanel.add(buttonPrevious);
		panelDateComponent.setBounds(110, 19, 221, 55);
		contentPanel.add(panelDateComponent);

		HBButton buttonNext = new HBButton(">", 2, false, false);
		buttonNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				adjustDate(1);
			}
		});
		buttonNext.setBounds(333, 19, 67, 55);
		contentPanel.add(buttonNext);
		// Registers this dialog so that a date picked in the panel reaches datesWereChanged and
		// reloads the report.
		panelDateComponent.setCallback(this);

		HBLabel lblTransCountLabel = new HBLabel(true, true,
				"Retail Trans<br>Count:");
		lblTransCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransCountLabel.setFontSize(18);
		lblTransCountLabel.setBounds(20, 320, 166, 39);
		contentPanel.add(lblTransCountLabel);

		// Placeholder only; load replaces it with a plain number, not a currency value.
		lblTransCount.setText("$0.00");
		lblTransCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransCount.setFontSize(32);
		lblTransCount.setBounds(196, 320, 207, 39);
		contentPanel.add(lblTransCount);

		HBLabel lblTransAvgLabel = new HBLabel(true, true,
				"Retail Trans<br>Avg:");
		lblTransAvgLabel.setVerticalAlignment(SwingConstants.TOP);
		lblTransAvgLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransAvgLabel.setFontSize(18);
		lblTransAvgLabel.setBounds(20, 362, 166, 46);
		contentPanel.add(lblTransAvgLabel);

		lblTransAvg.setText("$0.00");
		lblTransAvg.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransAvg.setFontSize(32);
		lblTransAvg.setBounds(196, 362, 207, 39);
		contentPanel.add(lblTransAvg);

		HBButton btnViewTransactions = new HBButton("View Retail Transactions");
		btnViewTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewTransactions();
			}
		});
		btnViewTransactions.setActionCommand("OK");
		btnViewTransactions.setBounds(20, 636, 395, 46);
		contentPanel.add(btnViewTransactions);

		HBLabel lblTipsLabel = new HBLabel("Tips:");
		lblTipsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTipsLabel.setFontSize(32);
		lblTipsLabel.setBounds(20, 257, 166, 39);
		contentPanel.add(lblTipsLabel);

		lblTips.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTips.setFontSize(32);
		lblTips.setBounds(196, 257, 207, 39);
		contentPanel.add(lblTips);

		lblWholesale.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWholesale.setFontSize(32);
		lblWholesale.setBounds(196, 121, 207, 39);
		contentPanel.add(lblWholesale);

		HBLabel lblWholesaleLabel = new HBLabel("Wholesale:");
		lblWholesaleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWholesaleLabel.setFontSize(32);
		lblWholesaleLabel.setBounds(20, 121, 166, 39);
		contentPanel.add(lblWholesaleLabel);
	}

	/**
	 * Passes the same date as both start and end, so the transactions dialog covers only the shown
	 * day.
	 */
	protected void viewTransactions() {
		DialogTransactions d = new DialogTransactions(user,
				panelDateComponent.getDateTime(),
				panelDateComponent.getDateTime());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * A negative amount subtracts its absolute value in days, and anything else adds days; zero
	 * leaves the date unchanged but still reloads. For example, -1 on the 10th gives the 9th,
	 * which load then treats as a given date under its tabs rule.
	 */
	protected void adjustDate(int amount) {
		DateTime start = panelDateComponent.getDateTime();
		if (amount < 0) {
			start = start.minusDays(Math.abs(amount));
		} else {
			start = start.plusDays(amount);
		}
		panelDateComponent.setDate(start);

		load(start);
	}

	/**
	 * Groups the day's sales by payment type ID against the ID of "Gift Card": types with a lower
	 * ID count as revenue, while Gift Card and higher IDs count as no revenue. Wholesale comes
	 * from payments in the 24 hours after the report day. It returns retail plus wholesale, which
	 * equals the retail total when there is no wholesale.
	 */
	private double buildTablePaymentType(StoreReportPeriodic totalReport) {
		LinkedHashMap<String, Double> paymentTypeMap = new LinkedHashMap<String, Double>();
		// Keyed by payment type name. Start and end are the same day, and the rows keep the map's
		// insertion order within each group.
		paymentTypeMap = db.getSalesByPaymentType(
				totalReport.getDayForReporting(),
				totalReport.getDayForReporting());

		LOGGER.info("");
		double totalWholesale = Utils.convertToAbsoluteValue(db
				.wholesaleAccountGetPaymentsTotal(null,
						totalReport.getDayForReporting(), totalReport
								.getDayForReporting().plusHours(24), null));

		// Payment types ordered before "Gift Card" count as revenue
		double totalRetailRevenue = 0;
		double totalRetailNoRevenue = 0;
		for (Map.Entry<String, Double> e : paymentTypeMap.entrySet()) {
			// Every returned name, and "Gift Card" itself, must be in getPaymentTypeIDs; a missing
			// name yields null, and unboxing it in the comparison throws NullPointerException.
			Integer id = SMoKEMetaData.getPaymentTypeIDs().get(e.getKey());
			if (id < SMoKEMetaData.getPaymentTypeIDs().get(
					"Gift Card")) {
				totalRetailRevenue += e.getValue();
			} else {
				totalRetailNoRevenue += e.getValue();
			}
		}

		LinkedList<TypeSalesPayment> payments = new LinkedList<TypeSalesPayment>();
		LinkedList<TypeSalesPayment> paymentsNoRevenue = new LinkedList<TypeSalesPayment>();
		// The group sums are rounded before being added, so the grand total is a sum of rounded
		// parts. Example: Cash 100 and Credit 50 below the Gift Card ID, and Gift Card 20, give
		// revenue 150, no revenue 20 and totalRetail 170.
		totalRetailRevenue = Utils.round(totalRetailRevenue);
		totalRetailNoRevenue = Utils.round(totalRetailNoRevenue);

		double totalRetail = Utils.round(totalRetailRevenue
				+ totalRetailNoRevenue);

		for (Map.Entry<String, Double> e : paymentTypeMap.entrySet()) {
			Integer id = SMoKEMetaData.getPaymentTypeIDs().get(e.getKey());
			// Each row keeps its unrounded amount and gets the retail total, not the overall
			// total, as its overall total.
			TypeSalesPayment tsp = new TypeSalesPayment(id, e.getKey(), null,
					e.getValue());
			tsp.setOverallTotal(totalRetail);
			if (id < SMoKEMetaData.getPaymentTypeIDs().get(
					"Gift Card")) {
				payments.add(tsp);
			} else {
				paymentsNoRevenue.add(tsp);
			}
		}

		// Clearing first makes each reload replace the rows. The order is: no-revenue rows, then
		// their subtotal (only if any exist), then revenue rows, then the revenue subtotal, which
		// is always added, even as zero for an empty day.
		table.clear();
		for (TypeSalesPayment tsp : paymentsNoRevenue) {
			table.addRow(tsp);
		}
		if (paymentsNoRevenue.size() > 0) {
			TypeSalesPayment tspTotalRetailNoRevenue = new TypeSalesPayment(
					Integer.MAX_VALUE, "Retail No Revenue", null,
					totalRetailNoRevenue);
			tspTotalRetailNoRevenue.setOverallTotal(totalRetail);
			table.addRow(tspTotalRetailNoRevenue);
		}

		for (TypeSalesPayment tsp : payments) {
			table.addRow(tsp);
		}

		TypeSalesPayment tspTotalRetail = new TypeSalesPayment(null,
				"Retail Revenue", null, totalRetailRevenue);
		tspTotalRetail.setOverallTotal(totalRetail);
		table.addRow(tspTotalRetail);

		// Continuing the example, wholesale 30 gives 200. The wholesale row uses this overall
		// figure as its total, unlike the retail rows, which use 170.
		double totalOverall = totalRetail + totalWholesale;
		// The wholesale and overall rows appear only when wholesale is non-zero.
		if (totalWholesale != 0) {
			TypeSalesPayment tspTotalWholesale = new TypeSalesPayment(null,
					"Wholesale Total", null, totalWholesale);
			tspTotalWholesale.setOverallTotal(totalOverall);
			table.addRow(tspTotalWholesale);

			TypeSalesPayment tspTotalOverall = new TypeSalesPayment(null,
					"Overall Total", 0, totalOverall);
			table.addRow(tspTotalOverall);
		}
		return totalOverall;
	}

	/**
	 * The table callbacks from CallbackHBTable have empty bodies, so selecting, clicking,
	 * double-clicking or dragging rows does nothing.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	/**
	 * The id is ignored. The picked date is always non-null here, so load applies its rule for
	 * tabs on a given date.
	 */
	@Override
	public void datesWereChanged(int id, DateTime dateTime) {
		load(dateTime);
	}
}
