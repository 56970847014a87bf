/*
 * Shows one employee's sales over a date interval: hours, payroll, total sales and sales per hour,
 * plus tables of sales by item, by product type and by brand within one chosen product type. The
 * constructor builds the absolute-positioned layout and presets the dates to the current quarterly
 * period. It then fills the product-type combo and calls load(), which queries the local database
 * and rebuilds every label and table. load() runs again whenever the dates change, a period or
 * employee is picked, or the combo selection changes. Access 143 decides whether the statistics
 * panel and employee picker are shown, and which table column set is used.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.reporting.SalesForBrand;
import com.solvitor.smoke.pos.data.reporting.SalesForItem;
import com.solvitor.smoke.pos.data.reporting.SalesForProductType;
import com.solvitor.smoke.pos.data.reporting.UserSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogPeriodSelector;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * Also acts as the callback for its three tables and both date panels. The table hooks do nothing,
 * so the tables only display data.
 */
public class DialogUserReport extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = 6420171609808170897L;

	/**
	 * Every query in load() and the quarterly period lookup in buildGUI go through this
	 * connection.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * The employee whose figures are shown. buildGUI and load() call getName() and getId() on it,
	 * so it must be non-null before construction finishes. userSet() can replace it later.
	 */
	private HBUser userReviewing = null;
	/**
	 * Set once in the constructor from access 143, before buildGUI reads it. Changing it later
	 * would not rebuild the tables or change panel visibility.
	 */
	private boolean showSensitiveInformation = false;

	private PanelDateComponent panelDateEnd = new PanelDateComponent(2, null, false, true, true);
	private PanelDateComponent panelDateStart = new PanelDateComponent(1, null, false, true, false);


	private HBButton btnSetUser = new HBButton("Set Employee");

	/**
	 * Set from the quarterly lookup in buildGUI and from selectPeriod(). Only its description and
	 * dates are read; load() reads the dates back from the date panels.
	 */
	private PeriodRankingEntry period = null;

	private HBTable tableTopSales;
	private HBTable tableProductTypes;
	private HBTable tableBrands;

	private HBLabel lblUserFilter = new HBLabel();
	private HBLabel lblPeriod = new HBLabel();

	private HBLabel lblItemsSold = new HBLabel("");
	private HBLabel lblSales = new HBLabel("");
	private HBLabel lblHours = new HBLabel("");
	private HBLabel lblSalesPerHour = new HBLabel("");
	private HBLabel lblPayroll = new HBLabel("");
	/**
	 * Holds the hours, payroll, items, sales and sales-per-hour labels. It is hidden unless
	 * sensitive information is allowed.
	 */
	private HBPanel panelStats = new HBPanel("Statistics", true);




	private HBComboBox<ProductType> cboProductTypes = new HBComboBox<ProductType>("Product Type");

	/**
	 * The steps run in a fixed order. userReviewing and showSensitiveInformation must be set
	 * before buildGUI, which uses the name for the title and the flag for table metadata and
	 * visibility. load() must come last because it fills tables that buildGUI creates.
	 */
	public DialogUserReport(HBUser user, HBUser userReviewing) {
		super(user);
		super.addAccesses(143);
		this.userReviewing = userReviewing;
		showSensitiveInformation = SystemAccess.allowed(143, user).isTrue();
		buildGUI();
		setupGUI();
		load();
	}

	/**
	 * Only active product types are offered. The stored default type is preselected, so the brand
	 * table starts filtered by it.
	 */
	private void setupGUI() {
		Integer ptToSelect = ProductType.getDefaultProductTypeId();

		for (ProductType pt: ProductType.getProductTypesActiveOnly().values()) {
			cboProductTypes.addItem(pt);
		}
		cboProductTypes.setSelectedHBObjectId(ptToSelect);
		// The listener is attached only after the items and selection are set, so filling the
		// combo cannot reach load() through it. The constructor calls load() itself afterwards.
		cboProductTypes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
	}

	/**
	 * A modal period picker. A null result means no choice, and the current dates and label are
	 * kept.
	 */
	protected void selectPeriod() {
		DialogPeriodSelector d = new DialogPeriodSelector(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		PeriodRankingEntry pre = d.getPeriod();
		if (pre != null) {
			this.period = pre;
			panelDateStart.setDate(pre.getStart());
			panelDateEnd.setDate(pre.getEnd());
			// The description is written after both dates are set, so it replaces any "Custom
			// Interval" text that a date change may have produced.
			lblPeriod.setText(this.period.getDescription());
			load();
		}
	}


	/**
	 * Employee picker limited to one person. The filter changes and the report reloads only when
	 * exactly one user comes back; cancelling or an empty result keeps the previous employee.
	 */
	protected void userSet() {

		DialogSelectEmployeeList d = new DialogSelectEmployeeList(this.user, null, false, new LinkedHashMap<String, HBUserGlobal>(), new LinkedHashMap<String, HBUserGlobal>(), "Select a user to use as a filter");
		d.setMaxEmployees(1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		LinkedHashSet<HBUser> users = d.getUsersLocal();
		if (users != null && users.size() == 1) {
			this.userReviewing = users.iterator().next();
			load();
		}
	}

	/**
	 * Rebuilds the whole report for userReviewing between the two panel dates. Each table is
	 * cleared and starts with a totals row, then gets one row per entry. When the employee has no
	 * sales in the interval, the sales figure is 0 and each table holds only its totals row.
	 */
	private void load() {
		Utils.setWaitCursor(this);

		this.lblUserFilter.setText(this.userReviewing.getName());

		DateTime start = panelDateStart.getDateTime();
	    DateTime end = panelDateEnd.getDateTime();
		LinkedList<Integer> users = new LinkedList<Integer>();
		users.add(this.userReviewing.getId());
		// The query takes a list of user ids, but only this employee's id is passed, so at most
		// the one matching entry is read from the result.
		HashMap<Integer, UserSales> salesForUser = db.getSalesForUsersForInterval(users, new HBInterval(start, end));
		UserSales userSales = salesForUser.get(this.userReviewing.getId());

		double sales = 0;
		if (userSales != null) {
			sales = userSales.getTotalSales();
		}

		// The key of the returned pair is read as total hours and the value as payroll. Both are
		// cast to Double.
		KeyValuePair kvp = db.getEmployeeHoursTotal(start, end, this.userReviewing.getId());
		double hours = (Double) kvp.getKey();
		this.lblHours.setText(String.valueOf(hours));
		this.lblPayroll.setText(Constants.CURRENCY.format((Double) kvp.getValue()));
		this.lblSales.setText(Constants.CURRENCY.format(sales));

		double overallItemAmount = 0;
		int overallItemQuantity = 0;
		HashMap<Integer, SalesForItem> topSales = new LinkedHashMap<Integer, SalesForItem>();
		HashMap<Integer, SalesForProductType> salesForProductType = new LinkedHashMap<Integer, SalesForProductType>();
		this.lblItemsSold.setText("0");
		if (userSales != null) {

			salesForProductType = userSales.getSalesForProductType();

			// Items Sold comes from the sales summary's own count, not from the per-item
			// quantities summed below.
			this.lblItemsSold.setText(String.valueOf(userSales.getTotalItemsSold()));
			topSales = userSales.getSalesForItems();
			// Sums amount and quantity over all item rows. For example, items with amounts 30 and
			// 70 and quantities 2 and 5 give 100 and 7.
			for (SalesForItem sfi: topSales.values()) {
				overallItemAmount += sfi.getAmount();
				overallItemQuantity += sfi.getQuantity();
			}
		}



		// Total sales divided by hours, rounded, then formatted as currency. For example, 500 in
		// sales over 20 hours shows 25.
		this.lblSalesPerHour.setText(Constants.CURRENCY.format(Utils.round(sales / hours)));
		this.tableTopSales.clear();

		// The totals row has no item data, only the summed quantity and amount. It gets the same
		// totals as every item row below, so in the example above it carries 7 and 100.
		SalesForItem sfiTotal = new SalesForItem(null, null, null, overallItemQuantity, overallItemAmount);
		sfiTotal.setTotals(overallItemAmount, overallItemQuantity);
		tableTopSales.addRow(sfiTotal);

		for (SalesForItem sfi: topSales.values()) {
			// Each row receives the overall amount and quantity, so with the example sums every
			// item row gets setTotals(100, 7).
			sfi.setTotals(overallItemAmount, overallItemQuantity);
			tableTopSales.addRow(sfi);
		}



		this.tableProductTypes.clear();
		double overallProductTypeAmount = 0;
		int overallProductTypeQuantity = 0;

		// Summed the same way as the items, over the product-type breakdown. It stays 0 when the
		// employee had no sales.
		for (SalesForProductType sfpt: salesForProductType.values()) {
			overallProductTypeAmount += sfpt.getAmount();
			overallProductTypeQuantity += sfpt.getQuantity();
		}

		SalesForProductType sfptTotal = new SalesForProductType(null, overallProductTypeQuantity, overallProductTypeAmount);
		sfptTotal.setTotals(overallProductTypeAmount, overallProductTypeQuantity);
		this.tableProductTypes.addRow(sfptTotal);
		for (SalesForProductType sfpt: salesForProductType.values()) {
			sfpt.setTotals(overallProductTypeAmount, overallProductTypeQuantity);
			this.tableProductTypes.addRow(sfpt);
		}

		this.tableBrands.clear();
		ProductType pt = this.cboProductTypes.getSelectedObject();
		HashMap<Integer, SalesForBrand> salesForPriorityBrand = new LinkedHashMap<Integer, SalesForBrand>();
		// Brands are filled only when there are sales and a product type is selected. Otherwise
		// the empty map leaves just the TOTALS row.
		if (userSales != null && pt != null) {
			salesForPriorityBrand = userSales.getSalesForBrand(pt.getId());
		}

		double overallBrandAmount = 0;
		int overallBrandQuantity = 0;
		for (SalesForBrand sfb: salesForPriorityBrand.values()) {
			overallBrandAmount += sfb.getAmount();
			overallBrandQuantity += sfb.getQuantity();
		}
		// Unlike the other two totals rows, this one takes its figures through
		// setQuantityAndAmount rather than setTotals.
		SalesForBrand sfbTotal = new SalesForBrand("TOTALS", -1);
		sfbTotal.setQuantityAndAmount(overallBrandQuantity, overallBrandAmount);
		this.tableBrands.addRow(sfbTotal);

		for (SalesForBrand sfb: salesForPriorityBrand.values()) {
			sfb.setTotals(overallBrandAmount, overallBrandQuantity);
			this.tableBrands.addRow(sfb);
		}

		// Restores the cursor set at the start of load().
		Utils.setDefaultCursor(this);
	}



	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	/**
	 * Any edit to either date panel makes the report a custom interval. The period field keeps its
	 * last entry, but the label no longer shows it.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		this.lblPeriod.setText("Custom Interval");
		load();
	}

	/**
	 * Uses absolute positioning throughout, so every component's place comes only from its
	 * setBounds values.
	 */
	private void buildGUI() {


		setBounds(1, 1, 1664, 792);
		this.setTitle("Employee Report - " + this.userReviewing.getName());

		HBPanel panel = new HBPanel(new Object());
		panel.setLayout(null);
		setContentPane(panel);

		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1431, 687, 205, 55);
		panel.add(btnClose);

		panelDateStart.setBackground(Color.DARK_GRAY);
		panelDateStart.setBounds(1200, 11, 224, 55);
		panel.add(panelDateStart);

		panelDateEnd.setBounds(1421, 11, 224, 55);
		panel.add(panelDateEnd);

		btnSetUser.setBounds(473, 19, 114, 47);
		panel.add(btnSetUser);
		btnSetUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				userSet();
			}
		});
		btnSetUser.setFontSize(14);
		btnSetUser.setBorderWidth(2);

		this.lblUserFilter.setHorizontalAlignment(SwingConstants.CENTER);
		lblUserFilter.setBounds(22, 24, 441, 35);
		panel.add(lblUserFilter);
		lblUserFilter.setFontSize(30);

		HBButton btnSelectPeriodInterval = new HBButton("Select Period");
		btnSelectPeriodInterval.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectPeriod();
			}
		});
		btnSelectPeriodInterval.setFontSize(14);
		btnSelectPeriodInterval.setBorderWidth(2);
		btnSelectPeriodInterval.setBounds(1075, 19, 114, 45);
		panel.add(btnSelectPeriodInterval);
		this.lblPeriod.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblPeriod.setText(null);
		lblPeriod.setFontSize(30);
		lblPeriod.setBounds(624, 24, 441, 35);
		panel.add(lblPeriod);


		// setup quarterly period range
		this.period = db.periodRankingEntryGetCurrentForType("QUARTERLY");
		this.lblPeriod.setText(this.period.getDescription());
		this.panelDateStart.setDate(period.getStart());
		this.panelDateEnd.setDate(period.getEnd());

		// The callbacks are registered only after the initial dates are set. Those setDate calls
		// therefore cannot reach datesWereChanged and load() before the tables below exist.
		this.panelDateStart.setCallback(this);
		this.panelDateEnd.setCallback(this);

		HBPanel panelSalesByItems = new HBPanel("Sales by Items", true);
		panelSalesByItems.setBounds(22, 77, 881, 327);
		panel.add(panelSalesByItems);
		panelSalesByItems.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 25, 861, 291);
		panelSalesByItems.add(scrollPane);


		// The metadata variant is MDI_BASIC plus 1 when sensitive information is allowed and plus
		// 0 otherwise. The product-type and brand tables choose their variant the same way.
		HBTableMetaData data = SalesForItem.getMetaData(user, this, SalesForItem.MDI_BASIC + BooleanUtils.toInteger(showSensitiveInformation));
		this.tableTopSales = new HBTable(data);
		scrollPane.setViewportView(tableTopSales);


		panelStats.setLayout(null);
		panelStats.setBounds(913, 415, 224, 201);
		panel.add(panelStats);

		lblHours.setBounds(97, 28, 65, 22);
		panelStats.add(lblHours);
		lblHours.setText("0");

		HBLabel lblHoursLabel = new HBLabel("Hours:");
		lblHoursLabel.setBounds(22, 28, 65, 22);
		panelStats.add(lblHoursLabel);
		lblHoursLabel.setHorizontalAlignment(SwingConstants.RIGHT);



		HBLabel lblItemsSoldLabel = new HBLabel("");
		lblItemsSoldLabel.setBounds(10, 93, 77, 22);
		panelStats.add(lblItemsSoldLabel);
		lblItemsSoldLabel.setText("Items Sold:");
		lblItemsSoldLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		HBPanel panelProductTypes = new HBPanel("Sales By Product Type", true);
		panelProductTypes.setLayout(null);
		panelProductTypes.setBounds(913, 77, 726, 327);
		panel.add(panelProductTypes);


		JScrollPane scrollPaneProductTypes = new JScrollPane();
		scrollPaneProductTypes.setBounds(10, 25, 706, 291);
		panelProductTypes.add(scrollPaneProductTypes);
		this.tableProductTypes = new HBTable(SalesForProductType.getMetaData(user, this, SalesForProductType.MDI_BASIC + BooleanUtils.toInteger(showSensitiveInformation)));
		scrollPaneProductTypes.setViewportView(tableProductTypes);
		lblItemsSold.setBounds(97, 93, 65, 22);
		panelStats.add(lblItemsSold);

		lblSales.setBounds(97, 126, 114, 22);
		panelStats.add(lblSales);

		HBLabel lblSalesLabel = new HBLabel("");
		lblSalesLabel.setBounds(22, 126, 65, 22);
		panelStats.add(lblSalesLabel);
		lblSalesLabel.setText("Sales:");
		lblSalesLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lblSalesPerHour.setBounds(97, 159, 65, 22);
		panelStats.add(lblSalesPerHour);

		HBLabel lblSalesPerHourLabel = new HBLabel("Sales/Hour");
		lblSalesPerHourLabel.setBounds(22, 159, 65, 22);
		panelStats.add(lblSalesPerHourLabel);
		lblSalesPerHourLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblPayrollLabel = new HBLabel("Payroll:");
		lblPayrollLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPayrollLabel.setBounds(22, 61, 65, 22);
		panelStats.add(lblPayrollLabel);

		lblPayroll.setBounds(97, 61, 114, 22);
		panelStats.add(lblPayroll);

		HBPanel panelBrands = new HBPanel("Sales by Brand for Selected Product Type", true);
		panelBrands.setLayout(null);
		panelBrands.setBounds(22, 415, 881, 327);
		panel.add(panelBrands);

		JScrollPane scrollPaneBrands = new JScrollPane();
		scrollPaneBrands.setBounds(10, 49, 861, 267);
		panelBrands.add(scrollPaneBrands);

		HBTableMetaData dataBrands = SalesForBrand.getMetaData(user, this, SalesForBrand.MDI_BASIC + BooleanUtils.toInteger(showSensitiveInformation));
		this.tableBrands = new HBTable(dataBrands);
		scrollPaneBrands.setViewportView(tableBrands);

		HBLabel lblProductType = new HBLabel("Hours:");
		lblProductType.setText("Product Type:");
		lblProductType.setHorizontalAlignment(SwingConstants.LEFT);
		lblProductType.setBounds(10, 24, 95, 22);
		panelBrands.add(lblProductType);

		cboProductTypes.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboProductTypes.setBounds(115, 24, 260, 22);
		panelBrands.add(cboProductTypes);


		HBButton btnSetDefaultProduct = new HBButton("Set Default Product Type");
		btnSetDefaultProduct.setFontSize(14);
		btnSetDefaultProduct.setBorderWidth(2);
		btnSetDefaultProduct.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setDefaultProductType();
			}
		});
		btnSetDefaultProduct.setBounds(638, 15, 233, 31);
		panelBrands.add(btnSetDefaultProduct);


		// Without access 143, the employee stays fixed to the one passed in and the hours, payroll
		// and sales figures are hidden. The tables still show, using their basic columns.
		btnSetUser.setVisible(showSensitiveInformation);
		panelStats.setVisible(showSensitiveInformation);
	}

	/**
	 * A null result leaves the current selection. Otherwise the combo is pointed at the returned
	 * type; any reload then depends on whether that selection change fires the combo's action
	 * listener.
	 */
	protected void setDefaultProductType() {
		ProductType pt = ProductType.setDefaultProductType(this, user);
		if (pt != null) {
			this.cboProductTypes.setSelectedHBObjectId(pt.getId());
		}
	}
}
