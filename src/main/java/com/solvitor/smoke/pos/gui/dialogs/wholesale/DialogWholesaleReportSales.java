/*
 * Shows a wholesale sales report. A search field, a representative box and an "Active Only" box
 * narrow the account table. The filter table holds brand or item filters, and the report table
 * lists item sales for the selected accounts within the start and end dates. Changing the search,
 * rep or active flag calls loadAccounts, which rebuilds the account list and empties the report.
 * Selecting accounts, adding or removing filters, or changing a date calls loadSales, which
 * requeries sales, flags the accounts that had sales and rebuilds the report with totals. All
 * three tables are created in setupGUI, and that only runs when a user is given.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemBrandProductTypeFilter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserBase;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountItemSales;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelectUpdated;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogWholesaleReportSales extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange
{
	private static final long serialVersionUID = -5940439158896124544L;

	/**
	 * Opens the dialog on its own, using the user returned by SystemAccess.getKosta().
	 */
	public static void main(String ...args)
	{
		DialogWholesaleReportSales d = new DialogWholesaleReportSales(SystemAccess.getKosta());
		d.setVisible(true);
	}
	
	/**
	 * Used for the account query; the user list and the sales query call SmokeUtils.getDB()
	 * directly instead.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * The three tables stay null until setupGUI creates them with their metadata.
	 */
	private HBTable tAccounts;
	private HBTable tFilters;
	private HBTable tReport;
	private JTextField txtSearch;
	private HBLabel lblWholesaleAccounts = new HBLabel("Wholesale Accounts");
	private JComboBox<HBUserBase> cboRepresentativeFilter = new JComboBox<HBUserBase>();
	private HBButton btnSelect = new HBButton("Select");
	private final HBLabel lblParent = new HBLabel("Accounts with this background color are Parent Accounts");
	private final HBLabel lblSub = new HBLabel("Accounts with this background color are Sub Accounts");
	private JScrollPane spReport = new JScrollPane();
	private JScrollPane spAccounts = new JScrollPane();
	private JScrollPane spItems = new JScrollPane();
	private HBCheckBox cbActiveOnly = new HBCheckBox("Active Only");
	private PanelDateComponent startPanel;
	private PanelDateComponent endPanel;
	
	public DialogWholesaleReportSales(HBUser user)
	{
		super(user);
		// The ids 1 and 2 come back to datesWereChanged, which ignores them because either date
		// change triggers the same reload.
		startPanel = new PanelDateComponent(1, (DateTime)null, true, true, false);
		endPanel= new PanelDateComponent(2, (DateTime)null, true, true, true);
		buildGUI();
		// Without a user, only the layout is built and no tables exist, so loading must be
		// skipped.
		if (user != null)
		{
			setupGUI();
			loadAccounts();
		}
	}
	private void setupGUI()
	{
		cbActiveOnly.setSelected(true);
		// The default range starts 30 days before now.
		startPanel.setDate(new DateTime().minusDays(30));
		tReport = new HBTable(WholesaleAccountItemSales.getTableMetaData(user, this, WholesaleAccountItemSales.MDI_WHOLESALE_ITEM_SALES));
		spReport.setViewportView(tReport);
		HBTableMetaData data = ItemBrandProductTypeFilter.getMetaData(user, this, ItemBrandProductTypeFilter.MDI_BASIC);
		tFilters = new HBTable(data);
		spItems.setViewportView(tFilters);
		tAccounts = new HBTable(WholesaleAccount.getTableMetaData(user, this, WholesaleAccount.MDI_WHOLESALE_NAME_AND_MATCHES_FILTER));
		spAccounts.setViewportView(tAccounts);

		cboRepresentativeFilter.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// The first entry is the "all" user; loadAccounts sends its null id on as no rep filter.
		cboRepresentativeFilter.addItem(HBUserGlobal.getAllUser());
		LinkedHashMap<Integer, HBUser> usersForStore = SmokeUtils.getDB().usersGetAll(true);
		// Users whose first name equals "PANIC" are left out of the box.
		for (HBUser u : usersForStore.values())
			if (!u.getFirstName().equals("PANIC"))
				cboRepresentativeFilter.addItem(u);
		// The listener is added after the box is filled, so the selection set by adding the first
		// entry does not call loadAccounts before the constructor does.
		cboRepresentativeFilter.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				loadAccounts();
			}});
		
		// Callbacks are registered last, after the tables exist, so a date change can only reach
		// loadSales once the report and account tables are built.
		startPanel.setCallback(this);
		endPanel.setCallback(this);

	}
	private void buildGUI()
	{
		setTitle("Wholesale Account Sales Report");
		setBounds(1, 1, 1900, 1000);
		
		//Content Panel
		HBPanel contentPanel = new HBPanel(new Object());
		// Null layout: every component below is placed by absolute setBounds inside the 1900 by
		// 1000 window.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1759, 856, 104, 56);
		contentPanel.add(btnClose);
		
		lblWholesaleAccounts.setFontSize(15);
		lblWholesaleAccounts.setBounds(23, 120, 306, 16);
		contentPanel.add(lblWholesaleAccounts);
		
		HBLabel label = new HBLabel("Search");
		label.setFontSize(15);
		label.setBounds(23, 21, 49, 16);
		contentPanel.add(label);
		
		txtSearch = new JTextField();
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Runs on every key release, so each keystroke requeries the accounts and empties the
		// report.
		txtSearch.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent keyEvent)
			{
				loadAccounts();
			}});
		txtSearch.setBounds(76, 21, 571, 40);
		contentPanel.add(txtSearch);
		txtSearch.setColumns(10);
		
		HBLabel lblRepFilter = new HBLabel(true, true, "Rep<br>Filter");
		lblRepFilter.setFontSize(15);
		lblRepFilter.setBounds(23, 67, 49, 40);
		contentPanel.add(lblRepFilter);
		
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(1759, 789, 104, 56);
		contentPanel.add(btnSelect);
		
		lblParent.setBounds(23, 910, 360, 40);
		lblParent.setFontColor(WholesaleAccount.ACCOUNT_TYPE_PARENT_COLOR);
		contentPanel.add(lblParent);
		
		lblSub.setBounds(412, 910, 344, 40);
		lblSub.setFontColor(WholesaleAccount.ACCOUNT_TYPE_SUB_COLOR);
		contentPanel.add(lblSub);
		spAccounts.setBounds(23, 158, 350, 754);
		contentPanel.add(spAccounts);
		
		
		spItems.setBounds(886, 31, 571, 155);
		contentPanel.add(spItems);
		
		HBLabel lblWholesaleAccounts_1 = new HBLabel("Items");
		lblWholesaleAccounts_1.setFontSize(15);
		lblWholesaleAccounts_1.setBounds(886, 11, 306, 16);
		contentPanel.add(lblWholesaleAccounts_1);
		// Toggling the box rebuilds the account list under the new active-only flag.
		cbActiveOnly.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadAccounts();
			}
		});
		cbActiveOnly.setBounds(23, 137, 175, 23);
		contentPanel.add(cbActiveOnly);
		
		startPanel.setBounds(657, 11, 221, 55);
		contentPanel.add(startPanel);
		
		
		endPanel.setBounds(657, 71, 221, 55);
		contentPanel.add(endPanel);
		
		HBButton btnItemAdd = new HBButton("+");
		btnItemAdd.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				itemAdd();
			}});
		btnItemAdd.setBounds(1467, 31, 56, 40);
		contentPanel.add(btnItemAdd);
		
		HBButton btnItemRemove = new HBButton("-");
		btnItemRemove.setBounds(1467, 76, 56, 45);
		contentPanel.add(btnItemRemove);
		spReport.setBounds(393, 197, 1356, 715);
		
		contentPanel.add(spReport);
		cboRepresentativeFilter.setBounds(76, 67, 571, 40);
		contentPanel.add(cboRepresentativeFilter);
		btnItemRemove.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				itemRemove();
			}});

	}
	
	/**
	 * Brand of the last item picked through the item path; it is passed to the next item pick.
	 */
	private Integer lastBrand = null;
	protected void itemAdd()
	{
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Add a Brand");
		buttons.add("Add a Specific Item");
		// The answer is the index of the chosen button, so 0 means brand and any other result
		// takes the item path.
		int fb = Utils.getUserResponseCustom(this, "What to add?", "How do you want want to filter?", buttons, 0);
		
		if (fb == 0)
		{
			DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(user, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Brand b = d.getBrand();
			if (b != null)
			{
				// A brand filter sets only the third constructor argument, the brand id, while an
				// item filter sets only the first, the item id.
				ItemBrandProductTypeFilter filter = new ItemBrandProductTypeFilter(null, null, b.getId(), null);
				tFilters.addRow(filter);
				loadSales();
			}
		}
		else
		{
			// A null list means nothing was picked; no rows are added and the report is not
			// reloaded.
			LinkedList<HBItem> items = MiscFunctions.getItems(user, lastBrand);
			if (items != null)
			{
				for (HBItem item : items)
				{
					// When the loop ends, this holds the brand of the last item in the list.
					lastBrand = item.getBrandId();
					ItemBrandProductTypeFilter filter = new ItemBrandProductTypeFilter(item.getId(), null, null ,null);
					tFilters.addRow(filter);
				}
				loadSales();
			}
		}
	}

	protected void itemRemove()
	{
		// The null check only tests that a row is selected; removeSelectedRows then drops every
		// selected row before the report is rebuilt.
		HBObject hbo = tFilters.getSelectedObject();
		if (hbo == null)
			Utils.showMessageError("Must select a row.");
		else
		{
			tFilters.removeSelectedRows();
			loadSales();
		}
	}

	@SuppressWarnings("unused")
	private WholesaleAccount getSelectedWholesaleAccount()
	{
		WholesaleAccount wa = null;
		HBObject hbo = tReport.getSelectedObject();
		if (hbo != null)
			wa = (WholesaleAccount)hbo;
		return wa;
	}


	@Override
	protected void close()
	{
		super.close();
	}
	/**
	 * Clears the report as well as the accounts, because the report belongs to the account
	 * selection that is being replaced.
	 */
	private void loadAccounts()
	{
		tReport.clear();
		tAccounts.clear();
		String search = txtSearch.getText();
		// An empty search becomes null, so no text filter is applied.
		if (search.length() == 0)
			search = null;
		HBUserBase userFilter = cboRepresentativeFilter.getItemAt(cboRepresentativeFilter.getSelectedIndex());
		Integer userIdFilter = null;
		// The "all" entry has a null id, which leaves userIdFilter null and returns accounts for
		// every rep.
		if (userFilter.getId() != null)
			userIdFilter = userFilter.getId();
		
		// Arguments are the active-only flag, the search text and the rep id; the last two are
		// passed as null.
		LinkedHashMap<Integer, WholesaleAccount> was = db.getWholesaleAccounts(cbActiveOnly.isSelected(), search, userIdFilter, null, null);
		for (WholesaleAccount w : was.values())
			tAccounts.addRow(w);
		
		// The label shows the number of rows actually added, for example "12 Wholesale Accounts".
		lblWholesaleAccounts.setText("" + tAccounts.getRowCount() + " Wholesale Accounts");
	}
	/**
	 * Re-entry guard: while it is set, calls to loadSales return at once, so table updates made
	 * inside a pass cannot start a second pass.
	 */
	boolean updatingTable = false;
	private void loadSales()
	{
		if (!updatingTable)
		{
			updatingTable = true;
			
			// Every account's match flag is cleared first, so only accounts with sales in this
			// pass end up flagged.
			for (HBObject hbo : tAccounts.getObjects())
			{
				WholesaleAccount wa = (WholesaleAccount)hbo;
				wa.setMatchesFilter(false);
			}
			tAccounts.updateAllRows();
			
			tReport.clear();
			DateTime start = startPanel.getDateTime();
			DateTime end = endPanel.getDateTime();
			LinkedList<HBObject> filters = tFilters.getObjects();
			// Only the selected accounts' ids limit the sales query, together with the item ids
			// and the dates.
			LinkedList<Integer> accountIds = tAccounts.getSelectedObjectIds();
			LOGGER.info("Filter Count ="+filters.size());
			LOGGER.info("accountIds ="+accountIds);
			LinkedList<Integer> itemIds = new LinkedList<Integer>();
			// Collects the item ids from every filter row into one list, so later size checks
			// count ids, not filter rows.
			for (HBObject hbo : filters)
			{
				ItemBrandProductTypeFilter filter = (ItemBrandProductTypeFilter)hbo;
				itemIds.addAll(filter.getItemIds());
			}
			
			LinkedHashMap<String, WholesaleAccountItemSales> waiss = SmokeUtils.getDB().wholesaleAccountItemSalesGet(itemIds, accountIds, start, end); 
			LinkedHashMap<WholesaleAccount, LinkedList<WholesaleAccountItemSales>> accounts = new LinkedHashMap<WholesaleAccount, LinkedList<WholesaleAccountItemSales>>();
			
			//Add salesItems to accounts
			for (WholesaleAccountItemSales wais : waiss.values())
			{
				// Sales are grouped under the account object that getWholesaleAccount returns for
				// their id; a null result becomes a null key, handled below.
				WholesaleAccount wa = WholesaleAccount.getWholesaleAccount(wais.getAccountId());
				LinkedList<WholesaleAccountItemSales> salesForAccount = accounts.get(wa);
				if (salesForAccount == null)
					salesForAccount = new LinkedList<WholesaleAccountItemSales>();
				salesForAccount.add(wais);
				accounts.put(wa, salesForAccount);
			}
			// The map is replaced with a copy sorted by account, so the report lists accounts in
			// that order rather than in query order.
			accounts = Utils.sortByKey(accounts);
			
			//Check Accounts Matches Filters
			WholesaleAccountItemSales waisOverallTotal = new WholesaleAccountItemSales();
			HashSet<Integer> waWithSalesIds = new HashSet<Integer>();
			// Null accounts and accounts with a null id are skipped, so they are never flagged in
			// the account table.
			for (WholesaleAccount waWithSales : accounts.keySet())
				if (waWithSales != null)
					if (waWithSales.getId() != null)
						waWithSalesIds.add(waWithSales.getId());
			for (HBObject hbo : tAccounts.getObjects())
			{
				WholesaleAccount wa = (WholesaleAccount)hbo;
				if (waWithSalesIds.contains(wa.getId()))
					wa.setMatchesFilter(true);							
			}
			// Redraws the account rows so the new match flags show.
			tAccounts.updateAllRows();

			for (Map.Entry<WholesaleAccount, LinkedList<WholesaleAccountItemSales>> e : accounts.entrySet())
			{
				WholesaleAccount wa = e.getKey();
				Integer accountId = null;
				if (wa != null)
					accountId = wa.getId();
				// Holds one account's summed sales; a null account gives a total with a null id.
				WholesaleAccountItemSales waisTotal = new WholesaleAccountItemSales(accountId);
				for (WholesaleAccountItemSales wais : e.getValue())
				{
					tReport.addRow(wais);
					waisTotal.add(wais);
				}
				// With exactly one item id, no per-account total row is added. Example: two
				// filters, and account A has sales rows A1 and A2. The rows go A1, A2, then A's
				// total, then the next account, and the overall total comes last.
				if (itemIds.size() != 1)
					tReport.addRow(waisTotal);
				if (tReport.getRowCount() > 0)
					waisOverallTotal.add(waisTotal);
			}
			// The grand total row is added only when the report has at least one row, so an empty
			// result stays empty.
			if (tReport.getRowCount() > 0)
				tReport.addRow(waisOverallTotal);
			// The flag is cleared only at the end of a full pass.
			updatingTable = false;
		}
	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Only selection changes in the account table reload sales; selections in the filter or
		// report tables are ignored.
		if (table.getMetaDataIndex() == tAccounts.getUniqueKeyForTable())
			loadSales();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{}
	/**
	 * Fires for either date panel; the id and new date are not used because loadSales reads both
	 * panels itself.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime)
	{
		loadSales();
	}
}
