/*
 * Shows item sales for a date range, filtered by product type and a row limit, and lists the
 * customer accounts that bought whichever items are selected. The constructor lays out the
 * widgets, and when a user is given it fills in the dates and the product-type combo, then runs
 * refresh. Refresh queries the database and fills the item table, with a Total row inserted first.
 * Selecting item rows runs loadAccounts, which queries account sales for the selected item ids
 * over the same dates. Date edits, combo changes and the Refresh button all rerun refresh, and
 * context menus open transaction dialogs for the selected item or account.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.AccountSales;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForBrand;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesWithBrandAndCompany;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DialogReportTopItemsWithCustomers extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange,CallbackHBTable{

	private static final long serialVersionUID = -2748812806867049920L;
	/**
	 * Captured once when the dialog is built, but only refresh uses it; viewSalesForItem and
	 * loadAccounts call SmokeUtils.getDB() again.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableItems;
	private HBTable tableAccounts;
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Start",(DateTime)null,true,true,false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("End",(DateTime)null,true,true,true);
	private HBComboBox<ProductType> cboProductTypes = new HBComboBox<>("Product Type");
	private HBTextField txtLimit = new HBTextField("Number of Items",1,null,true,false,true);
	private final HBLabel lblLimit = new HBLabel("Limit");
	private final HBLabel lblNewLabel = new HBLabel("Top Customers for Timeframe for Selected Items");
	private HBLabel lblItems = new HBLabel("Items Loaded");
	/**
	 * Create the dialog.
	 */
	public DialogReportTopItemsWithCustomers(HBUser user, DateTime start, DateTime end) {
		super(user);
		
		buildGUI();
		// With a null user only the layout exists, so there are no dates, no combo entries, no
		// combo listener and no data load.
		if (user != null){
			setupGUI(start,end,ProductType.getDefaultProductTypeId());
			refresh();
		}
	}
	/**
	 * Fills in any missing dates, loads the combo, selects the given product type, and only then
	 * attaches the combo listener.
	 */
	private void setupGUI(DateTime start,DateTime end,Integer productTypeFilter) {
		panelDateComponentStart.setCallback(this);
		panelDateComponentEnd.setCallback(this);
		panelDateComponentEnd.setAllowFutureDateTimes();
		
		txtLimit.setObject(20);
		// The day of month is at most 6 inside this branch, so going back 10 days always lands in
		// the previous month. For example, the 3rd of a month moves into the prior month, the end
		// becomes that month's last day, and start below becomes its first day.
		if (end == null){
			end = new DateTime();
			//If the current date is near the start of the month then we assume that the person wants to see the month before
			if (end.getDayOfMonth() < 7){
				end = end.minusDays(10);
				end = Utils.getLastDayOfMonth(end,true); 
			}
		}
		if (start == null){
			start = Utils.getFirstDateOfMonth(end);
		}
		
		panelDateComponentStart.setDate(start);
		panelDateComponentEnd.setDate(end);
		
		// The catch-all entry is added before the active types, so it is the first item in the
		// list.
		cboProductTypes.addItem(ProductType.getAllProductTypeObject());
		for (ProductType pt : ProductType.getProductTypesActiveOnly().values()){
			cboProductTypes.addItem(pt);
		}
		cboProductTypes.setSelectedHBObjectId(productTypeFilter);
		
		// Attached after the combo is filled and its selection is set, so those setup steps do not
		// trigger refresh; JComboBox fires action events when adding the first item changes the
		// selection.
		cboProductTypes.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
	}
	
	private void buildGUI() {
		setTitle("Item Transactions");
		setBounds(0, 0, 1463, 1000);
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setBounds(10, 168, 646, 700);
		contentPanel.add(scrollPane2);
		// Multiple selection lets loadAccounts send several item ids in one query.
		HBTableMetaData data = ItemSalesWithBrandAndCompany.getMetaData(user,this,ItemSalesWithBrandAndCompany.MDI_WITHOUT_COMPANY);
		data.setSelectionModeMultiple();
		tableItems = new HBTable(data);

		scrollPane2.setViewportView(tableItems);

		{			
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(10, 879, 924, 80);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			okButton.setActionCommand("OK");
			// As the root pane's default button, pressing Enter closes the dialog.
			getRootPane().setDefaultButton(okButton);
		}
		
		panelDateComponentStart.setBounds(10, 11, 218, 57);
		contentPanel.add(panelDateComponentStart);
		
		// The callbacks are also registered here, so the date panels are wired even when setupGUI
		// is skipped for a null user.
		panelDateComponentStart.setCallback(this);
		panelDateComponentEnd.setBounds(238, 11, 218, 57);
		contentPanel.add(panelDateComponentEnd);
		
		panelDateComponentEnd.setCallback(this);
		
		HBPanel panel = new HBPanel("Product Type Filter",true);
		panel.setLayout(null);
		panel.setBounds(10, 79, 218, 55);
		contentPanel.add(panel);
		cboProductTypes.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboProductTypes.setBounds(10, 18, 198, 25);
		panel.add(cboProductTypes);
		
		HBPanel panel_1 = new HBPanel("Limit Filter",true);
		panel_1.setLayout(null);
		panel_1.setBounds(238, 79, 218, 55);
		contentPanel.add(panel_1);
		
		txtLimit.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtLimit.setBounds(58, 18, 50, 25);
		panel_1.add(txtLimit);
		
		lblLimit.setFontSize(18);
		lblLimit.setBounds(10, 17, 46, 25);
		panel_1.add(lblLimit);
		
		HBButton btnRefresh = new HBButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		btnRefresh.setSmallButton();
		btnRefresh.setBounds(119, 17, 89, 25);
		panel_1.add(btnRefresh);
		
		JScrollPane scrollPane2_1 = new JScrollPane();
		scrollPane2_1.setBounds(666, 201, 771, 667);
		contentPanel.add(scrollPane2_1);
		
		// This table is filled only by loadAccounts, so it stays empty until item rows are
		// selected.
		tableAccounts = new HBTable(AccountSales.getMetaData(user,this,AccountSales.MDI_BASIC));
		scrollPane2_1.setViewportView(tableAccounts);
		
		lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel.setFontSize(18);
		lblNewLabel.setBounds(666, 168, 646, 22);
		contentPanel.add(lblNewLabel);
		
		lblItems.setVerticalAlignment(SwingConstants.TOP);
		lblItems.setFontSize(18);
		lblItems.setBounds(10, 145, 646, 22);
		contentPanel.add(lblItems);
		
		JMenuItem viewSalesForItem = new JMenuItem("View Sales For Item");
		viewSalesForItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSalesForItem();
			}
		});
		tableItems.appendMenuItem(viewSalesForItem);
		
		JMenuItem viewSalesForAccount = new JMenuItem("View Sales For Account");
		viewSalesForAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSalesForAccount();
			}
		});
		tableAccounts.appendMenuItem(viewSalesForAccount);
	}
	
	
	
	/**
	 * Opens the transactions dialog for the account in the selected row, using the dialog's
	 * current start and end dates.
	 */
	protected void viewSalesForAccount() {
		AccountSales as = (AccountSales)tableAccounts.getSelectedObject();
		DialogTransactions d = new DialogTransactions(user,
				panelDateComponentStart.getDateTime(),
				panelDateComponentEnd.getDateTime(),
				as.getAccount(),null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	
	
	
	/**
	 * Table rows hold sales summaries rather than items, so the item is fetched by its id before
	 * the item transactions dialog opens for the same dates.
	 */
	protected void viewSalesForItem() {
		ItemSalesWithBrandAndCompany itemSales = (ItemSalesWithBrandAndCompany)tableItems.getSelectedObject();
		HBItem item = SmokeUtils.getDB().itemGetFromId(itemSales.getItemId());
		DialogReportItemTransactions d = new DialogReportItemTransactions(user,
				panelDateComponentStart.getDateTime(),
				panelDateComponentEnd.getDateTime(),
				item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	/**
	 * Reloads the item table from the current dates, product-type filter and limit, and sets the
	 * wait cursor for the duration.
	 */
	private void refresh() {
		Utils.setWaitCursor(this);
		
		DateTime start = panelDateComponentStart.getDateTime();
		DateTime end = panelDateComponentEnd.getDateTime();
		// Stays 0 unless both dates are set. For example, start on the 1st and end on the 28th
		// gives 27, because Joda counts whole days between them.
		int days = 0;
		if (start != null && end != null){
			days = Days.daysBetween(start, end).getDays();
		}
		
		tableItems.clear();
		
		ProductType pt = cboProductTypes.getSelectedObject();
		Integer productTypeFilter = pt.getId();
		
		// If validateInteger throws ExceptionSaveProblem, the limit stays at 20.
		Integer limit = 20;
		try {
			limit = txtLimit.validateInteger();
		} catch (ExceptionSaveProblem e){
			//Keep the default limit
		}
		LinkedHashMap<Integer,ItemSalesWithBrandAndCompany> itemSalesWithBrandAndCompany = db.reportByBrand(new HBInterval(start,end),
				productTypeFilter,
				null,
				limit, 
				0,
				false);
		
		// The running total starts at zero and adds each result row in the loop below.
		ItemSalesWithBrandAndCompany total = new ItemSalesWithBrandAndCompany(true,
				null,
				null,"Total",//brand id,name
				null,"Total",//company
				null,"Total",//production unit
				0,null,//Item unit
				0.0,
				0.0,
				0.0,
				0,
				0);
		
		ItemSalesForBrand totalBrand = new ItemSalesForBrand(null,"Total",null,"Total");
		ItemSalesForProductType totalProductType = new ItemSalesForProductType(null,"Total",days);
		// Iteration follows the LinkedHashMap's insertion order, so rows appear in the order the
		// query returned them.
		for (ItemSalesWithBrandAndCompany is : itemSalesWithBrandAndCompany.values()){
			total.addData(is);
			totalBrand.addItemData(is);
			totalProductType.addItemData(is);
			tableItems.addRow(is);
		}
		// Inserted after the loop so that it sits at the top. The row count therefore includes it:
		// 20 items loaded displays "21 Items Loaded".
		tableItems.insertRow(0, total);
		
		lblItems.setText(tableItems.getRowCount() + " Items Loaded");
		// The cursor is restored only when everything above completes without throwing.
		Utils.setDefaultCursor(this);
	}
	
	
	
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		refresh();
	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event,HBObject selectedObject,HBObject selectedCellObject) {
		// Only selection changes in the item table reload accounts. Selections in the account
		// table pass through this method and are ignored.
		if (table.getUniqueKeyForTable() == tableItems.getUniqueKeyForTable()){
			loadAccounts();
			// The selected count comes straight from the table, so a selected Total row is counted
			// too.
			lblItems.setText(tableItems.getRowCount() + " Items Loaded | " + tableItems.getSelectedRowCount() + " Items Selected");
		}
	}
	/**
	 * Replaces the account rows with sales for every selected item id between the current start
	 * and end dates.
	 */
	private void loadAccounts() {
		tableAccounts.clear();
		
		DateTime start = panelDateComponentStart.getDateTime();
		DateTime end = panelDateComponentEnd.getDateTime();
		
		// Called on each selection change of the item table, so every change in selection runs a
		// fresh query.
		LinkedList<AccountSales> accounts = SmokeUtils.getDB().accountSales(tableItems.getSelectedObjectIds(),start,end);
		for (AccountSales a : accounts){
			tableAccounts.addRow(a);
		}
	}
	
	/**
	 * Required by CallbackHBTable and left empty. Double clicks do nothing here, and item actions
	 * go through the context menus instead.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject) {

	}
	/**
	 * Left empty, so single clicks do nothing beyond the selection handling above.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject) {

	}
	/**
	 * Left empty, so drag and drop on either table has no effect here.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
	
	

}
