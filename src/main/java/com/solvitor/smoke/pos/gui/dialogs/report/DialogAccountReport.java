/*
 * Shows a dialog that compares statistics for a set of accounts across two date periods, side by
 * side in one table. Each period has its own start and end date panels and a group of preset
 * buttons. A preset click, or a manual date edit reported back through datesWereChanged, sets that
 * period's dates and label. It then rebuilds the table headers and reloads the rows. Loading runs
 * through TaskLoadAccountStatistics inside a progress dialog, and it starts only once both periods
 * have a label. The product type combo and two checkboxes also trigger a reload, and the selected
 * rows can be opened or sent an SMS.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.modules.smsModule.data.SMSCampaign;
import com.solvitor.modules.smsModule.gui.AccountQueryToolSearchAccountsParams;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountStatistic;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadAccountStatistics;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Acts as the date-change callback for its four date panels and as the table callback, although
 * every table event handler is left empty.
 */
public class DialogAccountReport extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = 1640933388543554411L;
	private static final int PERIOD_1_START = 1;
	private static final int PERIOD_1_END = 2;
	private static final int PERIOD_2_START = 3;
	private static final int PERIOD_2_END = 4;
	
	/**
	 * Holds the account ids to report on; addSpecificAccounts replaces the whole object with the
	 * query tool's result.
	 */
	private AccountQueryToolSearchAccountsParams params;
	
	/**
	 * One preset group per period; both groups use the same button ids, and the switched id of
	 * each is passed to the load task.
	 */
	private HBButtonGroupForHBButtonNew buttonsPeriod1 = new HBButtonGroupForHBButtonNew();
	private HBButtonGroupForHBButtonNew buttonsPeriod2 = new HBButtonGroupForHBButtonNew();

	private final HBPanel contentPanel = new HBPanel();
	private HBTable table;
	/**
	 * Start panels begin empty and end panels begin at the current time.
	 */
	private PanelDateComponent startPanel = new PanelDateComponent("Start", null, true, true, false);
	private PanelDateComponent endPanel = new PanelDateComponent("End", new DateTime(), true, true, true);
	private HBButton btnViewSinceMembershipBegan = new HBButton("Since<br>Membership");
	private HBButton btnViewLastYear = new HBButton("View<br>Last Year");
	private HBButton btnViewLast6Months = new HBButton("View Last<br>6 Months");
	private HBButton btnViewLast30Days = new HBButton("View Last<br>30 Days");
	private HBButton btnViewAllTime = new HBButton("View<br>All Time");
	private PanelDateComponent startPanel_1 = new PanelDateComponent("Start", null, true, true, false);
	private PanelDateComponent endPanel_1 = new PanelDateComponent("End", new DateTime(), true, true, true);
	private HBButton btnViewAllTime_1 = new HBButton("View<br>All Time");
	private HBButton btnViewSinceMembershipBegan_1 = new HBButton("Since<br>Membership");
	private HBButton btnViewLast6Months_1 = new HBButton("View Last<br>6 Months");
	private HBButton btnViewLast30Days_1 = new HBButton("View Last<br>30 Days");
	private HBButton btnViewLastYear_1 = new HBButton("View<br>Last Year");
	private JComboBox<ProductType> cboProductType = new JComboBox<ProductType>();
	private HBButton cancelButton = new HBButton("Close");
	private JScrollPane scrollPane = new JScrollPane();
	private HBPanel panelPeriod1;
	
	/**
	 * Order matters here. buildGUI creates the table that rebuildTable needs. setupGUI wires
	 * listeners and adds the buttons to their groups, which unswitchAll then clears so no preset
	 * starts selected. The final rebuildTable applies the side-by-side checkbox state that the
	 * initial basic metadata in buildGUI ignored. No data loads yet, because both period labels
	 * are still null.
	 */
	public DialogAccountReport(HBUser user, HashSet<Integer> accountIds) {
		super(user);
		params = new AccountQueryToolSearchAccountsParams();
		params.setAccountIds(accountIds);
		buildGUI();
		setupGUI();
		buttonsPeriod1.unswitchAll();
		buttonsPeriod2.unswitchAll();
		rebuildTable();
	}

	/**
	 * Toggling side-by-side changes the column layout, so it rebuilds the table before reloading;
	 * the exclude box changes only the rows, so it just reloads.
	 */
	private HBCheckBox cbExcludeAccountsWithNoSales = new HBCheckBox("Exclude Accounts With No Sales");
	private HBCheckBox cbPutDataColumnsSideBySide = new HBCheckBox("Put Data Columns Side by Side for Periods");
	
	private void setupGUI() {
		
		cbPutDataColumnsSideBySide.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rebuildTable();
				refreshData();
			}
		});
		
		cbExcludeAccountsWithNoSales.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshData();
			}
		});
		
		cbExcludeAccountsWithNoSales.setProperty("ACCOUNT_STATS_EXCLUDE_ACCOUNTS_WITH_NO_SALES", true);
		cbPutDataColumnsSideBySide.setProperty("ACCOUNT_STATS_PUT_DATA_COLUMNS_SIDE_BY_SIDE", true);
		
		// Ids 1 and 2 belong to period 1 (end, start) and ids 3 and 4 to period 2;
		// datesWereChanged splits on id > 2.
		endPanel.setCallback(this);
		startPanel.setCallback(this);
		endPanel_1.setCallback(this);
		startPanel_1.setCallback(this);
		
		endPanel.setIdForDatePanel(1);
		startPanel.setIdForDatePanel(2);
		endPanel_1.setIdForDatePanel(3);
		startPanel_1.setIdForDatePanel(4);
		
		// The combo's first entry comes from getAllProductTypeObject, followed by the active
		// types. If the CIGARX type is among them, its index is remembered and selected.
		Integer indexToSelect = null;
		cboProductType.addItem(ProductType.getAllProductTypeObject());
		for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
			cboProductType.addItem(pt);
			if(pt.getId().intValue() == Constants.PRODUCT_TYPE_ID_CIGARX) {
				indexToSelect = cboProductType.getItemCount() - 1;
			}
		}
		if(indexToSelect != null) {
			cboProductType.setSelectedIndex(indexToSelect);
		}
		// The listener is added after setSelectedIndex, so the initial selection does not fire a
		// reload.
		cboProductType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				refreshData();	
			}
		});
		
		addListeners();
	}

	/**
	 * Chooses the column metadata from the side-by-side checkbox and passes in the current period
	 * labels, so the headers always reflect the latest presets or "Custom".
	 */
	protected void rebuildTable() {
		int mdi = AccountStatistic.MDI_BASIC;
		if(cbPutDataColumnsSideBySide.isSelected()) {
			mdi = AccountStatistic.MDI_DATA_SIDE_BY_SIDE;
		}
		HBTableMetaData data = AccountStatistic.getMetaData(user, this, mdi, period1LabelToDisplay, period2LabelToDisplay);
		table.rebuild(data);
	}

	/**
	 * Button ids map each preset to a period choice the load task receives: 0 since membership, 1
	 * all time, 2 last year, 3 last 6 months, 4 last 30 days. The same mapping is used for period
	 * 2.
	 */
	private void addListeners() {
			
		btnViewSinceMembershipBegan.setButtonId(0);
		btnViewLastYear.setButtonId(2);
		btnViewLast6Months.setButtonId(3);
		btnViewLast30Days.setButtonId(4);
		btnViewAllTime.setButtonId(1);
		btnViewSinceMembershipBegan_1.setButtonId(0);
		btnViewLastYear_1.setButtonId(2);
		btnViewLast6Months_1.setButtonId(3);
		btnViewLast30Days_1.setButtonId(4);
		btnViewAllTime_1.setButtonId(1);
		
		btnViewSinceMembershipBegan.setSmallButton();
		btnViewAllTime.setSmallButton();
		btnViewLastYear.setSmallButton();
		btnViewLast6Months.setSmallButton();
		btnViewLast30Days.setSmallButton();
		
		btnViewSinceMembershipBegan_1.setSmallButton();
		btnViewAllTime_1.setSmallButton();
		btnViewLastYear_1.setSmallButton();
		btnViewLast6Months_1.setSmallButton();
		btnViewLast30Days_1.setSmallButton();
		
		
		// Period 1 buttons pass 1 and period 2 buttons pass 2, which setDateAndRefresh uses to
		// pick the date panels and label to change.
		btnViewLast6Months.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewLast6Months(1, btnViewLast6Months);
			}
		});

		btnViewLast30Days.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewLast30Days(1, btnViewLast30Days);
			}
		});

		btnViewAllTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewAllTime(1, btnViewAllTime);
			}
		});

		btnViewSinceMembershipBegan.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewSinceMembershipBegan(1, btnViewSinceMembershipBegan);
			}
		});

		btnViewLastYear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewLastYear(1, btnViewLastYear);
			}
		});
		
		btnViewLast6Months_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewLast6Months(2, btnViewLast6Months_1);
			}
		});

		btnViewLast30Days_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewLast30Days(2, btnViewLast30Days_1);
			}
		});

		btnViewAllTime_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewAllTime(2, btnViewAllTime_1);
			}
		});

		btnViewSinceMembershipBegan_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewSinceMembershipBegan(2, btnViewSinceMembershipBegan_1);
			}
		});

		btnViewLastYear_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewLastYear(2, btnViewLastYear_1);
			}
		});
		
		// Adding a button to a group can throw ExceptionSmokeBasic; the error is shown, and any
		// buttons after the failing one are not added.
		try {
			buttonsPeriod1.add(btnViewSinceMembershipBegan);
			buttonsPeriod1.add(btnViewLastYear);
			buttonsPeriod1.add(btnViewLast6Months);
			buttonsPeriod1.add(btnViewLast30Days);
			buttonsPeriod1.add(btnViewAllTime);

			buttonsPeriod2.add(btnViewSinceMembershipBegan_1);
			buttonsPeriod2.add(btnViewLastYear_1);
			buttonsPeriod2.add(btnViewLast6Months_1);
			buttonsPeriod2.add(btnViewLast30Days_1);
			buttonsPeriod2.add(btnViewAllTime_1);
			
		}catch(ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Lays out every component at fixed pixel positions for a 1920 by 1000 dialog.
	 */
	private void buildGUI() {

		setTitle("Account Statistics");
		setBounds(1, 1, 1920, 1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, each child needs explicit bounds or it will not appear.
		contentPanel.setLayout(null);

		scrollPane.setBounds(10, 217, 1884, 675);
		contentPanel.add(scrollPane);

		HBLabel lblWishList = new HBLabel("Account Comparison Statistics");
		

		// The table is first built with basic metadata and null period labels; the constructor
		// rebuilds it after setupGUI.
		HBTableMetaData data = AccountStatistic.getMetaData(user, this, AccountStatistic.MDI_BASIC, period1LabelToDisplay, period2LabelToDisplay);
		table = new HBTable(data);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scrollPane.setViewportView(table);

		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 30));
		cancelButton.setBounds(1536, 903, 358, 47);
		contentPanel.add(cancelButton);

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");
		lblWishList.setHorizontalAlignment(SwingConstants.CENTER);
		lblWishList.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblWishList.setBounds(10, 11, 1884, 33);
		contentPanel.add(lblWishList);
		btnViewLast6Months.setFontSize(16);
		btnViewLast30Days.setFontSize(16);
		btnViewAllTime.setFontSize(16);
		
		HBLabel lblProductTypeFilter = new HBLabel(true, "<P ALIGN=\"right\">Product Type<br>Filter");
		lblProductTypeFilter.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeFilter.setBounds(1164, 64, 116, 47);
		contentPanel.add(lblProductTypeFilter);
		cboProductType.setFont(new Font("Tahoma", Font.PLAIN, 26));
		cboProductType.setBounds(1290, 64, 313, 45);
		contentPanel.add(cboProductType);
		btnViewSinceMembershipBegan.setFontSize(16);
		
		HBButton btnEditaccount = new HBButton("View Account");
		btnEditaccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAccount();
			}
		});
		btnEditaccount.setBounds(10, 903, 334, 47);
		contentPanel.add(btnEditaccount);
		
		

		// Both period panels use identical inner coordinates, so their date panels and preset
		// buttons line up at the same offsets.
		panelPeriod1 = new HBPanel("Comparison Period 1", true, true);
		panelPeriod1.setBounds(10, 55, 567, 151);
		
		contentPanel.add(panelPeriod1);
		panelPeriod1.setLayout(null);
		startPanel.setBounds(10, 26, 221, 60);
		
		panelPeriod1.add(startPanel);
		endPanel.setBounds(10, 85, 221, 55);
		
		panelPeriod1.add(endPanel);
		btnViewLastYear.setFontSize(16);

		HBPanel panelPeriod2 = new HBPanel("Comparison Period 2", true, true);
		panelPeriod2.setBounds(587, 55, 567, 151);
		contentPanel.add(panelPeriod2);
		panelPeriod2.setLayout(null);
		startPanel_1.setBounds(10, 26, 221, 60);
		panelPeriod2.add(startPanel_1);

		endPanel_1.setBounds(10, 85, 221, 55);
		panelPeriod2.add(endPanel_1);
		btnViewAllTime_1.setFontSize(16);
		
		btnViewAllTime_1.setBounds(241, 33, 91, 47);
		panelPeriod2.add(btnViewAllTime_1);
		btnViewSinceMembershipBegan_1.setFontSize(16);
		
		btnViewSinceMembershipBegan_1.setBounds(342, 33, 212, 47);
		panelPeriod2.add(btnViewSinceMembershipBegan_1);
		btnViewLast6Months_1.setFontSize(16);
		
		btnViewLast6Months_1.setBounds(342, 91, 101, 47);
		panelPeriod2.add(btnViewLast6Months_1);
		btnViewLast30Days_1.setFontSize(16);
		
		btnViewLast30Days_1.setBounds(453, 91, 101, 47);
		panelPeriod2.add(btnViewLast30Days_1);
		btnViewLastYear_1.setFontSize(16);
		
		btnViewLastYear_1.setBounds(241, 91, 91, 47);
		panelPeriod2.add(btnViewLastYear_1);
		
		btnViewLastYear.setBounds(241, 91, 91, 47);
		panelPeriod1.add(btnViewLastYear);
		
		btnViewAllTime.setBounds(241, 33, 91, 47);
		panelPeriod1.add(btnViewAllTime);
		
		btnViewSinceMembershipBegan.setBounds(342, 33, 212, 47);
		panelPeriod1.add(btnViewSinceMembershipBegan);
		
		btnViewLast6Months.setBounds(342, 91, 101, 47);
		btnViewLast30Days.setBounds(453, 91, 101, 47);
		
		panelPeriod1.add(btnViewLast6Months);
		panelPeriod1.add(btnViewLast30Days);
		cbExcludeAccountsWithNoSales.setBounds(1194, 118, 278, 23);
		contentPanel.add(cbExcludeAccountsWithNoSales);
		cbPutDataColumnsSideBySide.setBounds(1194, 144, 313, 23);
		contentPanel.add(cbPutDataColumnsSideBySide);
		
		// Opens the account query tool to change which accounts the report covers.
		HBButton btnViewSinceMembershipBegan_1_1 = new HBButton("Add<br>Specific<br>Accounts");
		btnViewSinceMembershipBegan_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSpecificAccounts();
			}
		});
		btnViewSinceMembershipBegan_1_1.setFontSize(16);
		btnViewSinceMembershipBegan_1_1.setButtonId(0);
		btnViewSinceMembershipBegan_1_1.setBounds(1682, 64, 212, 142);
		contentPanel.add(btnViewSinceMembershipBegan_1_1);
		
		HBButton btnEditaccount_1 = new HBButton("Send SMS to Selected Accounts");
		btnEditaccount_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendSMSToSelectedAccounts();
			}
		});
		btnEditaccount_1.setBounds(796, 903, 334, 47);
		contentPanel.add(btnEditaccount_1);
	}

	/**
	 * Sends to the ids of the selected table rows; with none selected it shows an error and sends
	 * nothing.
	 */
	protected void sendSMSToSelectedAccounts() {
		LinkedList<Integer> accountIds = table.getSelectedObjectIds();
		if(accountIds.size() == 0) {
			Utils.showMessageError("No Accounts are selected.");
		}else {
			
			// The campaign name gets the current time so repeated sends from this report can be
			// told apart.
			String name = "Account Statistics Comparison Report - " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(System.currentTimeMillis());
			// The <FIRST_NAME> token is kept literally in the message handed to SMSCampaign.send.
			String smsMessage = "Hi <FIRST_NAME>! Thank you for your amazing support! We truly appreciate it!";
			
			SMSCampaign.send(this, user, SmokeUtils.getDB(), name, smsMessage, accountIds);
			
		}
		
		
	}

	
	
	/**
	 * The query tool receives the current params and returns the params to use, and the report
	 * then reloads with them.
	 */
	protected void addSpecificAccounts() {
		params = MiscFunctions.accountsQueryTool(user, params);
		refreshData();
	}

	/**
	 * Selected rows are AccountStatistic objects, so the cast lets the row open its own account
	 * view.
	 */
	protected void viewAccount() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			AccountStatistic as = (AccountStatistic) hbo;
			as.viewAccount(this, user);
		} else {
			Utils.showMessageError("Must select a row.");
		}
	}

	/**
	 * Both the since-membership and all-time presets clear the start date and end at now, and
	 * differ here only in label. The task tells them apart by the switched button id.
	 */
	protected void viewSinceMembershipBegan(int period, HBButton button) {
		setDateAndRefresh(period, "Since Member", null, new DateTime());
	}

	protected void viewAllTime(int period, HBButton button) {
		setDateAndRefresh(period, "1st Visit", null, new DateTime());
	}

	/**
	 * Uses Joda date arithmetic, so on a month-end day minusMonths moves to the last valid day of
	 * the target month rather than overflowing.
	 */
	protected void viewLastYear(int period, HBButton button) {
		setDateAndRefresh(period, "Last Year", new DateTime().minusYears(1), new DateTime());
	}

	protected void viewLast6Months(int period, HBButton button) {
		setDateAndRefresh(period, "Last 6M", new DateTime().minusMonths(6), new DateTime());
	}

	/**
	 * Calendar days are counted from the current moment, so the start keeps the current time of
	 * day.
	 */
	protected void viewLast30Days(int period, HBButton button) {
		setDateAndRefresh(period, "Last 30D", new DateTime().minusDays(30), new DateTime());
	}

	/**
	 * A null label means the period has not been chosen yet; refreshData does nothing until both
	 * are set.
	 */
	private String period1LabelToDisplay = null;
	private String period2LabelToDisplay = null;
	
	/**
	 * Gathers the product filter, the two preset ids, the four panel dates and the labels, then
	 * runs the load task in a progress dialog that fills the table.
	 */
	private void refreshData() {
		if(period1LabelToDisplay != null && period2LabelToDisplay != null) {
			Utils.setWaitCursor(this);
			
			// If the selected product type has no id, the list stays null, so no product type ids
			// are passed to the task.
			ArrayList<Integer> productTypeIds = null;
			ProductType pt = (ProductType) cboProductType.getSelectedItem();
			if(pt.getId() != null) {
				productTypeIds = new ArrayList<Integer>();
				productTypeIds.add(pt.getId());
			}
			
			// Existing rows are cleared first so the task fills an empty table.
			table.clear();
			TaskLoadAccountStatistics t = new TaskLoadAccountStatistics(params.getAccountIds(), buttonsPeriod1.getSwitchedButtonId(), buttonsPeriod2.getSwitchedButtonId(), 
									cbExcludeAccountsWithNoSales.isSelected(), table, period1LabelToDisplay, startPanel.getDateTime(), endPanel.getDateTime(), 
									period2LabelToDisplay, startPanel_1.getDateTime(), endPanel_1.getDateTime(), productTypeIds);
			t.setLogTaskUpdates(false);
			DialogProgressBar d = new DialogProgressBar(user, t, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The default cursor is restored after setVisible on the progress dialog returns.
			Utils.setDefaultCursor(this);
		}
	}

	/**
	 * Works out the period from the panel id: 1 or 2 means period 1, and 3 or 4 means period 2.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		int period = 1;
		if (id > 2) {
			period = 2;
		}
		if(period == 1) {
			// A manual edit turns off that period's preset button and labels the period "Custom".
			// After that the task gets no preset id for it, only the panel dates. The table is
			// rebuilt so the column headers show "Custom".
			buttonsPeriod1.unswitchAll();
			period1LabelToDisplay = "Custom";
		}else {
			buttonsPeriod2.unswitchAll();
			period2LabelToDisplay = "Custom";
		}
		
		rebuildTable();
		refreshData();
	}

	/**
	 * A null start date leaves the start panel empty, which the all-time and since-membership
	 * presets rely on.
	 */
	private void setDateAndRefresh(int period, String periodLabel, DateTime dateTimeStart, DateTime dateTimeEnd) {
		if (period == 1) {
			startPanel.setDate(dateTimeStart);
			endPanel.setDate(dateTimeEnd);
			period1LabelToDisplay = periodLabel;
			
		} else {
			startPanel_1.setDate(dateTimeStart);
			endPanel_1.setDate(dateTimeEnd);
			period2LabelToDisplay = periodLabel;
		}
		// The table is rebuilt before the reload so the new label is already in the headers when
		// the task fills the rows.
		rebuildTable();
		refreshData();
	}

	/**
	 * Table selection, clicks and drag-and-drop are ignored; row actions go through the buttons
	 * instead.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	/**
	 * Adds nothing to the parent close.
	 */
	@Override
	protected void close() {
		super.close();
	}
}
