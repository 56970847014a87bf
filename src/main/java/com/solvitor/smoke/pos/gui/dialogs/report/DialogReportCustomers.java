/*
 * Shows a customer sales report for a chosen date range, split by account-level groups, with a
 * list of top, bottom or no-sale accounts below it. The constructor builds a fixed-position
 * layout, wires the listeners and default dates, and preloads the level filter. It then refreshes
 * through datesWereChanged, which rebuilds the stats table and finally calls loadTopCustomers.
 * Selecting a stats row narrows the account list to that group through the same loadTopCustomers
 * path. Selected accounts can be sent an SMS campaign or opened one at a time. Editing the limit
 * or the level filter only turns Refresh red, while the radio buttons and date panels recompute at
 * once.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.modules.smsModule.data.SMSCampaign;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.reporting.TopCustomer;
import com.solvitor.smoke.pos.data.reporting.StatsByCustomerGroup;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogAccountLevelSelector;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Registers itself as the date panels' change callback and as the table callback, so date edits
 * and table selections all arrive at the overrides at the bottom.
 */
public class DialogReportCustomers extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = 3373001310935121999L;
	private HBRadioButton rbAccountsTop = new HBRadioButton("Top Accounts");
	private HBRadioButton rdAccountsBottom = new HBRadioButton("Bottom Accounts");
	private HBRadioButton rbAccountsNoSales = new HBRadioButton("Accounts With No Sales");
	/**
	 * Holds the three report-mode radio buttons; loadTopCustomers reads their selected state
	 * directly rather than asking the group.
	 */
	private HBButtonGroupForRadioButton buttonGroup = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton buttonCustomerStatus = new HBButtonGroupForRadioButton();
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel contentPanel = new HBPanel(new Object());
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Start", (DateTime)null, true, true, false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("End", (DateTime)null, true, true, true);
	private HBLabel lblAccountsWithList = new HBLabel();
	private JScrollPane scrollPane_1 = new JScrollPane();
	/**
	 * Stays null until buildGUI creates it, so nothing may touch it before buildGUI has run.
	 */
	private HBTable tableTopAccounts = null;
	private HBLabel lblAccountsSelected = new HBLabel("0 Selected");
	/**
	 * Parsed by validateInteger on every reload; setupGUI seeds it with 10000.
	 */
	private HBTextField txtLimit = new HBTextField("Accounts to Retrieve", 1, null, false, false, false);
	private HBLabel lblAccountsLabel = new HBLabel("Top Accounts For Period");
	private HBPanel panel;
	private HBButton btnRefresh = new HBButton("Refresh");
	/**
	 * Each row is an AccountLevel; each one becomes its own stats row, and together they supply
	 * the account ids for the Other Accounts group.
	 */
	private HBTable tableAccountLevelFilter;
	private HBButton btnAccountLevelFilterAdd = new HBButton("+");
	private HBButton btnAccountLevelFilterRemove = new HBButton("-");
	/**
	 * Created in buildGUI; the mode depends on the track_takeout property.
	 */
	private HBTable tableStats;
	

	/**
	 * buildGUI must come first because setupGUI and the level loop both use tables it creates, and
	 * they would hit null otherwise. refresh runs last so the first stats pass already sees the
	 * preloaded levels.
	 */
	public DialogReportCustomers(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
	
		// Only levels that are both active and membership are preloaded; the user can add or
		// remove levels later with the + and - buttons.
		for (AccountLevel al : SmokeUtils.getDB().getAccountLevels().values()) {
			if (al.isActive() && al.isMembership()) {
				tableAccountLevelFilter.addRow(al);
				LOGGER.info("ADDING ACCOUNT LEVEL -> " + al.getName());
			}
		}
		
		
		
		refresh();
		
		
	}
	
	/**
	 * Sets the default range to one month back from now through now, and makes Top Accounts the
	 * default mode.
	 */
	private void setupGUI() {
		DateTime now = new DateTime();
		panelDateComponentStart.setCallback(this);
		panelDateComponentEnd.setCallback(this);
		panelDateComponentStart.setDate(now.minusMonths(1));
		panelDateComponentEnd.setDate(now);
		buttonGroup.add(rdAccountsBottom);
		buttonGroup.add(rbAccountsTop);
		buttonGroup.add(rbAccountsNoSales);
		buttonGroup.setSelectedButtonId(rbAccountsTop.getId());
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdClicked();
			}
		};
		buttonGroup.addActionListenerToAll(al);
		
		ActionListener al2 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdSalesClicked();
			}
		};
		buttonCustomerStatus.addActionListenerToAll(al2);
	
		// Typing a new limit does not reload; it only marks Refresh red so the user knows the
		// shown data is stale.
		txtLimit.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				btnRefresh.setBackgroundRed();
			}
		});
		
		txtLimit.setObject(10000);
		
		
		
		tableStats.setUniqueKeyForTable(0);
	}
	/**
	 * The -1 id and null date are placeholders, because datesWereChanged ignores both arguments
	 * and reads the two date panels itself.
	 */
	private void refresh() {
		datesWereChanged(-1, null);
		
	}

	/**
	 * Names the campaign from the selected mode text plus the range, for example "Top Accounts
	 * [start-end]" in the slash date format. The message keeps the <FIRST_NAME> placeholder as
	 * text, and the ids come from the selected rows in selection order; with no selection an empty
	 * list is passed.
	 */
	protected void createCampaignWithSelectedAccounts() {
		DateTime start = panelDateComponentStart.getDateTime();
		
		DateTime end = panelDateComponentEnd.getDateTime();
		String name = buttonGroup.getSelectedButtonText()+ " [" + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(start.getMillis())
				+ "-" + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(end.getMillis()) + "]";

		
		
		
		String smsMessage = "Hi <FIRST_NAME>! Thank you for your amazing support! We truly appreciate it!";
		
				
		LinkedList<Integer> accountIds = new LinkedList<Integer>();
		LinkedList<HBObject> selected = tableTopAccounts.getSelectedObjects();
		for (HBObject hbo : selected) {
			TopCustomer tc = (TopCustomer)hbo;
			accountIds.add(tc.getId());
		}
		
		SMSCampaign.send(this, user, db, name, smsMessage, accountIds);
		
	}

	/**
	 * Concatenates the account ids of every level in the filter table. An account linked to two
	 * levels appears twice, since nothing removes duplicates.
	 */
	private LinkedList<Integer> getAccountIdsForAllAccountLevelsInTable() {
		ArrayList<AccountLevel> accountLevels = new ArrayList<AccountLevel>();
		LinkedList<Integer> accountIds = new LinkedList<Integer>();
			
		for (HBObject hbo : tableAccountLevelFilter.getObjects()) {
			AccountLevel m = (AccountLevel)hbo;
			accountLevels.add(m);
			
			accountIds.addAll(
					db.getAccountIdsAssociatedWithAccountLevel(m.getId()));
		}
		return accountIds;
	}
	/**
	 * Label for the all-accounts group; it is also handed to the breakout dialog. It changes to
	 * "Other Accounts" once the filter levels yield any ids and is never set back.
	 */
	private String groupNameAccounts = "Account";
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		Utils.setWaitCursor(this);
		
		int totalAccounts = db.getIntegerResult("select count(*) from account where isactive = 1");
		int AccountsWithWishlists = db.getIntegerResult("select count(distinct(accountid)) from wishlist");
		// The ratio is accounts with a wish list over active accounts, as a percent. For example, 25 of 200
		// gives 12.5 before Utils.round.
		double percent = Utils.round((double)AccountsWithWishlists * 100 / totalAccounts);

		lblAccountsWithList.setBounds(374, 70, 84, 17);
		contentPanel.add(lblAccountsWithList);
		lblAccountsWithList.setText(AccountsWithWishlists + " [" + percent + "%]");
		
		
		
		// The local btnRefresh shadows the field, so this breakout button is separate from the
		// Refresh button and its red state.
		if (SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout")) {
			HBButton btnRefresh = new HBButton("Breakout in more Comparison Friendly View");
			btnRefresh.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					toyWithSalesProjections();
				}
			});

			btnRefresh.setBounds(1129, 381, 727, 104);
			contentPanel.add(btnRefresh);
		}

		DateTime start = panelDateComponentStart.getDateTime();
		
		DateTime end = panelDateComponentEnd.getDateTime();
		
		// Cleared first so the rows are always rebuilt in the order above, never appended to old
		// ones.
		tableStats.clear();
		ArrayList<StatsByCustomerGroup> stats = new ArrayList<StatsByCustomerGroup>();
		
		// iterate thru ONE customer level at a time, showing the total for that discount level.
		for (HBObject hbo : tableAccountLevelFilter.getObjects()) {
			AccountLevel m = (AccountLevel)hbo;
			
			StatsByCustomerGroup accountWithAccountLevels = new StatsByCustomerGroup(StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL, m.getName(), db.getAccountIdsAssociatedWithAccountLevel(m.getId()), start, end);
			
		
			tableStats.addRow(accountWithAccountLevels);
			
			stats.add(accountWithAccountLevels);
		
		}
		
		// A level subtotal appears only for two or more levels; with one level it would repeat
		// that level's row.
		if (stats.size() > 1) {
			StatsByCustomerGroup discountLevelTotal = new StatsByCustomerGroup(StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL, "Discount Level Total", stats);
			tableStats.addRow(discountLevelTotal);
		}
		

		LinkedList<Integer> accountIds = getAccountIdsForAllAccountLevelsInTable();
		if (accountIds.size() > 0) {
			groupNameAccounts = "Other Accounts";
		}
		StatsByCustomerGroup scgAccount = new StatsByCustomerGroup(StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT, groupNameAccounts, accountIds, start, end);
		tableStats.addRow(scgAccount);
		
		
		// Combines the per-level rows with the accounts row but not the Discount Level Total, so
		// level figures are not counted twice.
		ArrayList<StatsByCustomerGroup> statsForOverallTotal = new ArrayList<StatsByCustomerGroup>();
		statsForOverallTotal.addAll(stats);
		statsForOverallTotal.add(scgAccount);
		
		// All Accounts is added only when levels exist; without them it would match the single
		// Account row.
		if (stats.size() > 0) {
			StatsByCustomerGroup scgTotalAllAccounts = new StatsByCustomerGroup(StatsByCustomerGroup.GROUP_TYPE_TOTALS, "All Accounts", statsForOverallTotal);
		
			tableStats.addRow(scgTotalAllAccounts);
		}
		
		
		// Receives the same level account ids as the accounts row, and it is added to the overall
		// list after All Accounts has already been built from it.
		StatsByCustomerGroup scgNoAccount = new StatsByCustomerGroup(StatsByCustomerGroup.GROUP_TYPE_NO_ACCOUNT, "No Account", accountIds, start, end);
		tableStats.addRow(scgNoAccount);
		
		statsForOverallTotal.add(scgNoAccount);
		// The null group type marks the grand total, and loadTopCustomers applies no drill-down
		// for such a row.
		StatsByCustomerGroup scgTotal2 = new StatsByCustomerGroup(null, "Total", statsForOverallTotal);
		tableStats.addRow(scgTotal2);
		 
		
		loadTopCustomers();
		Utils.setDefaultCursor(this);
	}
	

	/**
	 * Hands the breakout dialog the current range, the filter levels, the live stats table and the
	 * current group label.
	 */
	protected void toyWithSalesProjections() {
		DialogReportCustomersBreakoutTypes d = new DialogReportCustomersBreakoutTypes(user, panelDateComponentStart.getDateTime(), panelDateComponentEnd.getDateTime(), getAccountLevels(), tableStats, groupNameAccounts);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Returns the filter table's levels in row order, as a new list.
	 */
	private LinkedList<AccountLevel> getAccountLevels() {
		LinkedList<AccountLevel> accountLevels = new LinkedList<AccountLevel>();
		
		 for (HBObject hbo : tableAccountLevelFilter.getObjects()) {
			 AccountLevel al = (AccountLevel)hbo;
			 accountLevels.add(al);
		 }
		
		return accountLevels;
	}

	/**
	 * Reloads the account list from the mode radios, the limit and any selected stats row.
	 */
	private void loadTopCustomers() {
		Utils.setWaitCursor(this);
		tableTopAccounts.clear();
		
		DateTime start = panelDateComponentStart.getDateTime();

		DateTime end = panelDateComponentEnd.getDateTime();
		
		Integer limit = null;

		try {
			// An invalid limit leaves limit null after printing the error, and null is still
			// passed to the report queries.
			limit = txtLimit.validateInteger();
		} catch (ExceptionSaveProblem e) {
			e.printStackTrace();
		}
		
		// getTop is false in both Bottom and No Sales modes; the no-sales branch below ignores it.
		boolean getTop = rbAccountsTop.isSelected();
		boolean getNoTransactions = rbAccountsNoSales.isSelected();
		
		// if we are in a drill down mode, put the account ids in here.
		LinkedList<Integer> accountIds = null;
		Boolean useAccountIdsRequireOrNot = null;
		
		// Drill-down mapping: a level row gives its ids with require=true; an Account or Other
		// Accounts row gives its ids with require=false; No Account gives null ids with
		// require=false; total rows or no selection give null for both.
		HBObject hbo = tableStats.getSelectedObject();
		if (hbo != null) {
			StatsByCustomerGroup scg = (StatsByCustomerGroup)hbo;
			if (scg.getGroupType() != null) {
				if (scg.getGroupType() == StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL || scg.getGroupType() == StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT) {
					accountIds = scg.getAccountIds();
				}
				if (scg.getGroupType() == StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL) {
					useAccountIdsRequireOrNot = true;
				} else if (scg.getGroupType() == StatsByCustomerGroup.GROUP_TYPE_NO_ACCOUNT || scg.getGroupType() == StatsByCustomerGroup.GROUP_TYPE_HAS_ACCOUNT) {
					useAccountIdsRequireOrNot = false;
				}
			}
		}
		
		
		// The no-sales query takes only the ids and the limit; the require flag and top/bottom
		// choice apply to the other query alone.
		if (getNoTransactions) {
			LinkedList<TopCustomer> accountsNoSales = db.reportAccountsWithNoSales(start, end, accountIds, limit);
			for (TopCustomer ans : accountsNoSales) {
				tableTopAccounts.addRow(ans);
			}
		} else {
			LinkedList<TopCustomer> topAccounts = db.reportTopAccounts(start, end, useAccountIdsRequireOrNot, accountIds, limit, getTop);
			for (TopCustomer tc : topAccounts) {
				tableTopAccounts.addRow(tc);
			}			
		}
		
		
		// The label uses the loaded row count, for example 25 rows in top mode gives "Top 25
		// Accounts" and in no-sales mode "25 Accounts With No Sales".
		String s = "Bottom ";
		if (getTop) {
			s = "Top ";
		}
		
		if (getNoTransactions) {
			s = tableTopAccounts.getRowCount() + " Accounts With No Sales";
		} else {
			s = s + tableTopAccounts.getRowCount() + " Accounts";
		}
		lblAccountsLabel.setText(s);
		Utils.setDefaultCursor(this);
	}

	/**
	 * Uses a null layout, so every component is placed with absolute bounds inside the 1900 by
	 * 1000 dialog. Each HBTable gets this dialog, which implements CallbackHBTable, when it is
	 * created.
	 */
	private void buildGUI() {
		setTitle("Customer Report");
		
		setBounds(1, 1, 1900, 1000);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			HBButton okButton = new HBButton("Close");
			okButton.setFont(new Font("Dialog", Font.PLAIN, 28));
			okButton.setBounds(926, 864, 193, 85);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			okButton.setActionCommand("OK");
			
			
			panelDateComponentStart.setBounds(21, 11, 221, 55);
			contentPanel.add(panelDateComponentStart);
			
			panelDateComponentEnd.setBounds(259, 11, 221, 55);
			contentPanel.add(panelDateComponentEnd);
			
			
			
			scrollPane_1.setBounds(21, 409, 1098, 444);
			
			
			contentPanel.add(scrollPane_1);
			
			tableTopAccounts = new HBTable(TopCustomer.getMetaData(user, this, TopCustomer.MDI_BASIC));
			scrollPane_1.setViewportView(tableTopAccounts);
			
			lblAccountsLabel.setHorizontalAlignment(SwingConstants.CENTER);
			lblAccountsLabel.setBounds(21, 374, 1098, 32);
			contentPanel.add(lblAccountsLabel);
			tableTopAccounts.setAutoCreateRowSorter(true);
			HBButton button = new HBButton("Create SMS Campaign<br>With Selected Accounts");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createCampaignWithSelectedAccounts();
				}
			});
			button.setFont(new Font("Dialog", Font.PLAIN, 28));
			button.setActionCommand("OK");
			button.setBounds(21, 864, 396, 85);
			contentPanel.add(button);
			
			lblAccountsSelected.setHorizontalAlignment(SwingConstants.RIGHT);
			lblAccountsSelected.setBounds(918, 374, 201, 32);
			contentPanel.add(lblAccountsSelected);
			
			panel = new HBPanel("Retrieval Specs",true);
			panel.setBounds(490, 11, 629, 104);
			contentPanel.add(panel);
			panel.setLayout(null);
			rbAccountsTop.setBounds(17, 20, 144, 13);
			
			
			panel.add(rbAccountsTop);
			
			rdAccountsBottom.setBounds(17, 36, 144, 13);
			panel.add(rdAccountsBottom);
			
			rbAccountsNoSales.setBounds(17, 52, 186, 13);
			
			panel.add(rbAccountsNoSales);
			
			HBLabel label_2 = new HBLabel("Retrieval Limit");
			label_2.setBounds(17, 72, 84, 17);
			panel.add(label_2);
			label_2.setHorizontalAlignment(SwingConstants.RIGHT);
			
			
			txtLimit.setColumns(10);
			
			
			btnRefresh.setFontSize(30);
			btnRefresh.setBorderWidth(2);
			
			btnRefresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshClicked();
				}
			});
			btnRefresh.setBounds(398, 20, 221, 75);
			panel.add(btnRefresh);
			
			txtLimit.setBounds(111, 65, 73, 27);
			panel.add(txtLimit);
			txtLimit.setHorizontalAlignment(SwingConstants.CENTER);
			
				
						
			JScrollPane scrollPane_2 = new JScrollPane();
			scrollPane_2.setBounds(209, 17, 133, 78);
			panel.add(scrollPane_2);
			tableAccountLevelFilter = new HBTable(AccountLevel.getMetaData(user, this, AccountLevel.MDI_BASIC));
			scrollPane_2.setViewportView(tableAccountLevelFilter);
						
			btnAccountLevelFilterAdd.setBounds(352, 20, 36, 36);
			panel.add(btnAccountLevelFilterAdd);
			btnAccountLevelFilterAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					accountLevelAdd();
				}
			});
			int fontSize = 35;
			btnAccountLevelFilterAdd.setFontSize(fontSize);
			btnAccountLevelFilterAdd.setBorderWidth(1);

						
			btnAccountLevelFilterRemove.setBounds(352, 59, 36, 36);
			panel.add(btnAccountLevelFilterRemove);
			btnAccountLevelFilterRemove.setFontSize(fontSize);
			btnAccountLevelFilterRemove.setBorderWidth(1);
			btnAccountLevelFilterRemove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					accountLevelRemove();
				}
			});
			HBButton button_1 = new HBButton("View Selected<br>Account");
			button_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewSelectedAccounts();
				}
			});
			button_1.setFont(new Font("Dialog", Font.PLAIN, 28));
			button_1.setActionCommand("OK");
			button_1.setBounds(525, 864, 277, 85);
			contentPanel.add(button_1);
			
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(21, 126, 1835, 244);
			contentPanel.add(scrollPane);
			// Shows only totals columns unless track_takeout is on, the same switch that adds the
			// breakout button in datesWereChanged.
			int mdi = StatsByCustomerGroup.MDI_JUST_TOTALS;
			if (SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout")) {
				mdi = StatsByCustomerGroup.MDI_BASIC;
			}
			tableStats = new HBTable(StatsByCustomerGroup.getMetaData(user, this, mdi));
			
			
			scrollPane.setViewportView(tableStats);
			
			HBLabel label = new HBLabel("# of Wish Lists:");
			label.setBounds(269, 70, 95, 17);
			contentPanel.add(label);
			label.setVerticalAlignment(SwingConstants.TOP);
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			lblAccountsWithList.setHorizontalAlignment(SwingConstants.LEFT);
			lblAccountsWithList.setVerticalAlignment(SwingConstants.TOP);
		}
	}

	/**
	 * A response of 0 counts as confirmation. Removing a level does not recompute the stats; it
	 * only marks Refresh red.
	 */
	protected void accountLevelRemove()  {
		if (tableAccountLevelFilter.getSelectedRowCount() > 0) {
			if (Utils.getUserResponseYesOrNo(this, "Delete?","Are you sure you want to remove this discount level?") == 0) {
				tableAccountLevelFilter.removeSelectedRow();
				btnRefresh.setBackgroundRed();
			}
		} else {
			Utils.showMessageError("Must select a row");
		}
		
		
		
	}

	/**
	 * The chosen level is read right after setVisible returns, and a null result leaves the filter
	 * unchanged. The new level is used only after Refresh is clicked.
	 */
	protected void accountLevelAdd() {
		DialogAccountLevelSelector d = new DialogAccountLevelSelector(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		AccountLevel m = d.getAccountLevel();
		if (m != null) {
			tableAccountLevelFilter.addRow(m);
			btnRefresh.setBackgroundRed();
		}

	}
	/**
	 * Uses the single selected row and re-reads the full account by id, so a missing account shows
	 * an error instead of opening the dialog.
	 */
	protected void viewSelectedAccounts() {
		HBObject hbo = tableTopAccounts.getSelectedObject();
		if (hbo != null) {
			TopCustomer tc = (TopCustomer)hbo;
			HBAccount a = SmokeUtils.getDB().accountGetById(tc.getId());
			if (a != null) {
				DialogAccountInformation d = new DialogAccountInformation(user, a);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(this, "Unable to retrieve the customer.");
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a customer.");
		}
	}
	/**
	 * Clears the red stale marker before recomputing, so the button is back to its default colour
	 * once the data matches the inputs.
	 */
	protected void refreshClicked() {
		btnRefresh.setBackgroundToDefault();
		refresh();
	}
	/**
	 * Changing the report mode recomputes at once, unlike limit or filter edits.
	 */
	protected void rdClicked() {
		refresh();
		
		
	}

	protected void rdSalesClicked() {
		refresh();
	}


	/**
	 * Takes no action; the method is required by CallbackHBTable.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * Tells the tables apart by metadata index. Selecting account rows only updates the count
	 * label, while selecting a stats row reloads the account list with that group's drill-down.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == tableTopAccounts.getMetaDataIndex()) {
			lblAccountsSelected.setText(table.getSelectedRowCount() + " Selected");
		} else if (table.getMetaDataIndex() == tableStats.getMetaDataIndex()) {
			loadTopCustomers();
		}
	}

	/**
	 * Takes no action; the table callback needs this override, but no table here supports drag and
	 * drop.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	/**
	 * Takes no action; single clicks are handled through the selection callback above.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	
	

}
