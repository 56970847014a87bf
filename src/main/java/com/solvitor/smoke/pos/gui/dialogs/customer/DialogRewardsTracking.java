/*
 * Displays the rewards tracking history (point entries, bonuses, rewards and welcome rewards) for
 * one customer account or for all accounts, filtered by a date range and by entry type, and offers
 * actions to view an entry, add or remove points and convert points to coupons. The constructor
 * stores the account filter, then buildGUI creates and lays out the components, setupGUI loads the
 * initial filter values and attaches listeners, and refresh queries the database. The account
 * field and the four type checkboxes are the shared filter state that refresh reads. Changes to
 * the filters and returns from the child dialogs call refresh, which reloads the table and the
 * three total labels from one RewardInformation result.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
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
import com.solvitor.smoke.pos.data.customers.RewardInformation;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.customers.RewardsTracking;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsBonusAdd;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsViewer;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogRewardsTracking extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange{

	/**
	 * Database handle that refresh uses for its query; the delete statements in bonusPointsRemove
	 * fetch their own handle from SmokeUtils instead.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableEntries;
	private HBButton btnViewAccount = new HBButton("View<br>Reward<br>Information");
	private JTextField txtCustomer;
	private PanelDateComponent panelDateStart =  new PanelDateComponent(1,(DateTime)null,true,true,false);
	private PanelDateComponent panelDateEnd =  new PanelDateComponent(2,(DateTime)null,true,true,true);
	/**
	 * Current customer filter; null means all accounts, in which case refresh asks for
	 * confirmation before loading.
	 */
	private HBAccount account = null;
	private HBCheckBox chckbxTransactions = new HBCheckBox("Transactions");
	private HBCheckBox chckbxBonuses = new HBCheckBox("Bonuses");
	private HBCheckBox chckbxRewards = new HBCheckBox("Rewards");
	private HBCheckBox chckbxWelcomeRewards = new HBCheckBox("Welcome Rewards");
	private HBLabel lblCurrentPoints = new HBLabel("<Current Points>");
	private HBLabel lblTotalRewardsCount = new HBLabel("<Total Rewards Count>");
	private HBLabel lblTotalPointsReceived = new HBLabel("<Total Points Received>");
	private HBButton btnBonusPointsRemove = new HBButton("Remove<br>Bonus<br>Points");
	
	/**
	 * Passes null dates and null types, so setupGUI falls back to the first day of sales through
	 * now, with all four types checked.
	 */
	public DialogRewardsTracking(HBUser user, HBAccount accountFilter) {
		this(user, accountFilter, null, null,null);
	}
	
	/**
	 * buildGUI must run before setupGUI because setupGUI writes into txtCustomer, which buildGUI
	 * creates. setupGUI must run before refresh so the first query sees the requested dates and
	 * types.
	 */
	public DialogRewardsTracking(HBUser user, HBAccount accountFilter, DateTime startDateFilter, DateTime endDateFilter, ArrayList<Integer> typeFilters) {
		super(user);
		this.account = accountFilter;
		buildGUI();
		setupGUI(startDateFilter,endDateFilter, typeFilters);
		refresh();
	}
	private void setupGUI(DateTime startDate, DateTime endDate, ArrayList<Integer> types) {
		if(account != null) {
			txtCustomer.setText(account.toString());
		}
		chckbxTransactions.setSelected(true);
		chckbxBonuses.setSelected(true);
		chckbxRewards.setSelected(true);
		chckbxWelcomeRewards.setSelected(true);
		// A non-null list first clears all four boxes and then checks one for each known code, so
		// [2] leaves only Bonuses checked. Codes outside 0 to 3 are ignored. An empty list leaves
		// every box unchecked, so the first refresh fails in getTypeFilters and shows "Must select
		// at least one type."
		if(types != null) {
			chckbxTransactions.setSelected(false);
			chckbxBonuses.setSelected(false);
			chckbxRewards.setSelected(false);
			chckbxWelcomeRewards.setSelected(false);
			
			for(Integer type: types) {
				// The code-to-checkbox mapping is 0 for transactions, 1 for rewards, 2 for bonuses
				// and 3 for welcome rewards; getTypeFilters uses the same codes in reverse.
				if(type == 0) {
					chckbxTransactions.setSelected(true);
				}else if(type == 2) {
					chckbxBonuses.setSelected(true);
				}else if(type == 1) {
					chckbxRewards.setSelected(true);
				}else if(type == 3) {
					chckbxWelcomeRewards.setSelected(true);
				}
			}
		}
		
		// Without a start date, the range starts at the first day of sales; without an end date,
		// it ends now.
		if(startDate != null) {
			panelDateStart.setDate(startDate);
		}else {
			panelDateStart.setDate(SmokeUtils.getFirstDayOfSales());
		}
		
		if(endDate != null) {
			panelDateEnd.setDate(endDate);
		}else {
			panelDateEnd.setDate(new DateTime());
		}
		// Attaches the dialog as the date callback only after both dates are set, so that later
		// date edits trigger datesWereChanged and reload.
		panelDateStart.setCallback(this);
		panelDateEnd.setCallback(this);
		
		// Each type checkbox reloads on toggle. Unchecking the last checked box makes refresh
		// report an error and keep the previous rows on screen.
		chckbxTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		
		chckbxBonuses.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		
		chckbxRewards.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		
		chckbxWelcomeRewards.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		
	}
	/**
	 * Lays out the components with a null layout at fixed pixel bounds inside a 1700 by 1000
	 * dialog, so moving a component means editing its setBounds numbers.
	 */
	private void buildGUI() {
		setTitle("Rewards Tracking");
		setBounds(1, 1, 1700, 1000);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(1474, 830, 195, 119);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 203, 1437, 746);
		contentPanel.add(scrollPane);
		
		// Passes this dialog, which implements CallbackHBTable, along with the table metadata, so
		// that row selection and clicks arrive in the doSomethingWhenTable methods below.
		HBTableMetaData data = RewardsTracking.getMetaData(user, this,RewardsTracking.MDI_BASIC);
		tableEntries = new HBTable(data);
		scrollPane.setViewportView(tableEntries);
		btnViewAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				view();
			}
		});
		btnViewAccount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewAccount.setBounds(1474, 203, 195, 119);
		contentPanel.add(btnViewAccount);
		// The view and remove buttons start disabled; doSomethingWhenTableIsSelected enables them
		// once a row is selected.
		btnViewAccount.setEnabled(false);
		
		HBPanel panelFilterDate = new HBPanel("Filter By Date",false,true);
		panelFilterDate.setBounds(24, 23, 259, 169);
		panelFilterDate.setLayout(null);
		contentPanel.add(panelFilterDate);
		
		
		panelDateStart.setBounds(20, 26, 221, 55);
		panelFilterDate.add(panelDateStart);
		
		panelDateEnd.setBounds(20, 92, 221, 55);
		panelFilterDate.add(panelDateEnd);
		
		HBPanel panelFilterCustomer = new HBPanel("Filter By Customer",false,true);
		panelFilterCustomer.setBounds(293, 23, 495, 168);
		panelFilterCustomer.setLayout(null);
		contentPanel.add(panelFilterCustomer);
		
		txtCustomer = new JTextField();
		txtCustomer.setBounds(26, 34, 444, 50);
		panelFilterCustomer.add(txtCustomer);
		txtCustomer.setHorizontalAlignment(SwingConstants.CENTER);
		txtCustomer.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtCustomer.setEditable(false);
		txtCustomer.setColumns(10);
		
		HBButton button = new HBButton("Filter by<br>Customer");
		button.setBounds(26, 94, 221, 50);
		panelFilterCustomer.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				filterByCustomer();
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		HBButton button_1 = new HBButton("Clear<br>Customer");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearCustomer();
			}
		});
		button_1.setBounds(257, 94, 213, 50);
		panelFilterCustomer.add(button_1);
		button_1.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		HBPanel panel = new HBPanel("Filter By Types",false,true);
		panel.setLayout(null);
		panel.setBounds(798, 23, 166, 168);
		contentPanel.add(panel);
		
		
		chckbxTransactions.setBounds(21, 30, 119, 30);
		panel.add(chckbxTransactions);
		
		
		chckbxBonuses.setBounds(21, 63, 119, 30);
		panel.add(chckbxBonuses);
		
		
		chckbxRewards.setBounds(21, 96, 119, 30);
		panel.add(chckbxRewards);
		
		chckbxWelcomeRewards.setSelected(true);
		chckbxWelcomeRewards.setBounds(21, 129, 131, 30);
		panel.add(chckbxWelcomeRewards);
		
		HBLabel label = new HBLabel(true, true,"Current Balance:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(25);
		label.setBounds(1301, 23, 207, 30);
		contentPanel.add(label);
		
		HBLabel label_1 = new HBLabel(true, true,"All Time Points:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setFontSize(25);
		label_1.setBounds(1301, 64, 207, 30);
		contentPanel.add(label_1);
		
		HBLabel label_2 = new HBLabel(true, true,"All Time Rewards:");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setFontSize(25);
		label_2.setBounds(1301, 105, 207, 30);
		contentPanel.add(label_2);
		
		
		lblTotalRewardsCount.setFontSize(25);
		lblTotalRewardsCount.setBounds(1511, 105, 158, 30);
		contentPanel.add(lblTotalRewardsCount);
		
		
		lblTotalPointsReceived.setFontSize(25);
		lblTotalPointsReceived.setBounds(1511, 64, 158, 30);
		contentPanel.add(lblTotalPointsReceived);
		
		lblCurrentPoints.setFontSize(25);
		lblCurrentPoints.setBounds(1511, 23, 158, 30);
		contentPanel.add(lblCurrentPoints);
		
		HBButton button_2 = new HBButton("Add<br>Bonus<br>Points");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				bonusPointsAdd();
			}
		});
		button_2.setFont(new Font("Tahoma", Font.PLAIN, 20));
		button_2.setBounds(1474, 333, 195, 119);
		contentPanel.add(button_2);
		
		
		btnBonusPointsRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				bonusPointsRemove();
			}
		});
		btnBonusPointsRemove.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnBonusPointsRemove.setBounds(1474, 463, 195, 119);
		btnBonusPointsRemove.setEnabled(false);
		contentPanel.add(btnBonusPointsRemove);
		
		HBButton button_2_1 = new HBButton("Convert<br>Points<br>to Coupons");
		button_2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				convertToCoupons();
			}
		});
		button_2_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
		button_2_1.setBounds(991, 23, 195, 119);
		contentPanel.add(button_2_1);
	}
	/**
	 * Looks up the account's rewards program by its id and asks that program for the account's
	 * current reward information, then passes both to the conversion dialog. Afterwards refresh
	 * reloads the table and the balance labels.
	 */
	protected void convertToCoupons() {
		if(account != null) {
			RewardsProgram rp = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
			RewardInformation ri = rp.getReward(account);
			DialogRewardsProgramConvertPoints d = new DialogRewardsProgramConvertPoints(user,account, ri,rp);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			refresh();
		}else {
			Utils.showMessageError("Must select an account.");
		}
		
	}
	/**
	 * Despite its name, this handles any selected entry and branches on the entry type code. A
	 * bonus (2) deletes only its tracking row. A reward (1) also deletes the coupon whose id is
	 * the row's reference id. A transaction entry (0) deletes only the tracking row and keeps the
	 * sale. Any other type, such as a welcome reward (3), is refused with a message. Each branch
	 * asks for confirmation and reloads only on Yes.
	 */
	protected void bonusPointsRemove() {
		HBObject hbo = tableEntries.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else {
			RewardsTracking rt = (RewardsTracking)hbo;
			if(rt.getType() == 2) {
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this bonus?", "Remove?", JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION) {
					SmokeUtils.getDB().executeUpdateOrDelete("delete from rewardtracking where id = " + rt.getId());
					refresh();
				}
				
			}else if(rt.getType() == 1) {
				int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to remove this reward?"
														+ "<br><br>This will also delete the coupon associated.", "Remove?",JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION) {
					SmokeUtils.getDB().executeUpdateOrDelete("delete from rewardtracking where id = " + rt.getId());
					// For reward rows, the reference id holds the id of the coupon that the reward
					// created, so deleting it removes the coupon together with the tracking row.
					SmokeUtils.getDB().executeUpdateOrDelete("delete from coupon where id = " + rt.getReferenceId());
					refresh();
				}
				
			}else if(rt.getType() == 0) {
				int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to remove these reward points?"
						+ "<br><br>This DOES NOT delete the transaction associated.", "Remove?",JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION) {
					SmokeUtils.getDB().executeUpdateOrDelete("delete from rewardtracking where id = " + rt.getId());
					refresh();
				}
			}else {
				JOptionPane.showMessageDialog(this, "<html>Can not remove this reward tracking entry"
												+ "<br><br>Contact Support!"
												+ "<br><br>REFERENCE:RT-1582");
			}
			
		}
	}
	/**
	 * Bonus points are added per account, so this needs the customer filter to be set. The table
	 * is reloaded after the add dialog returns.
	 */
	protected void bonusPointsAdd() {
		if(account == null) {
			JOptionPane.showMessageDialog(this, "Must select an account first.");
		}else {
			DialogRewardsBonusAdd d = new DialogRewardsBonusAdd(user, account);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			refresh();
			
		}
	}
	/**
	 * Clearing the account makes the following refresh a query across all accounts, which first
	 * prompts the user to continue.
	 */
	protected void clearCustomer() {
		account = null;
		txtCustomer.setText("");
		refresh();
	}
	/**
	 * A null result from the account finder keeps the previous account filter unchanged and only
	 * shows a message; no reload happens.
	 */
	protected void filterByCustomer() {
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		if(a != null) {
			account = a;
			txtCustomer.setText(account.toString());
			refresh();
		}else {
			JOptionPane.showMessageDialog(this, "Could not locate customer.");
		}
	}
	/**
	 * Opens the viewer for the selected tracking entry; this is also reached by double-clicking a
	 * row.
	 */
	protected void view() {
		HBObject hbo = tableEntries.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else {
			RewardsTracking rt = (RewardsTracking)hbo;
			DialogRewardsViewer d = new DialogRewardsViewer(user, rt);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		
	}
	/**
	 * Ties both row actions to whether any row is selected, whatever its type; bonusPointsRemove
	 * decides later which types can be removed.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		btnViewAccount.setEnabled(selectedObject != null);
		btnBonusPointsRemove.setEnabled(selectedObject != null);
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	/**
	 * Double-clicking a row behaves the same as pressing the View Reward Information button.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		view();
		
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	
	/**
	 * Type filters are read before anything else, so an empty selection throws and skips both the
	 * prompt and the query. load starts at 0, which equals JOptionPane.YES_OPTION, so with an
	 * account set the query runs without asking. Without an account, choosing No leaves the table
	 * and labels as they were. The wait cursor is reset both in the catch and after it, so it
	 * clears on success and on failure.
	 */
	private void refresh(){
		try {
			ArrayList<Integer> typeFilters = getTypeFilters();
			int load=0;
			if(account == null) {
				load = JOptionPane.showConfirmDialog(this, "<html>No account selected.<br><br>"
						+ "This could take a moment.<br><br>"
						+ "Suggestion: Filter the date range to a reasonable period.<br><br>"
						+ "Continue?", "Adjust?", JOptionPane.YES_NO_OPTION);
			}
			Utils.setWaitCursor(this);
			if(load == JOptionPane.YES_OPTION) {
				// When no account is selected, both the rewards program and the account id are
				// passed as null, and the query covers every account in the date range.
				Integer accountIdFilter = null;
				if(account != null) {
					accountIdFilter = account.getId();
				}
				
				RewardInformation ri = db.rewardsInformationGet(account == null ? null : account.getRewardsProgram(), accountIdFilter, panelDateStart.getDateTime(), panelDateEnd.getDateTime(), typeFilters, true);
				// The table rows and all three labels come from the same RewardInformation, so the
				// totals match the filters currently shown.
				tableEntries.addRows(true, ri.getRewardsTracking());
				lblCurrentPoints.setText(String.valueOf(ri.getCurrentPoints()));
				lblTotalPointsReceived.setText(String.valueOf(ri.getTotalPointsReceived()));
				lblTotalRewardsCount.setText(String.valueOf(ri.getTotalRewardsCount()));
			}
			
			
		} catch (ExceptionSmokeBasic e1) {
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, e1.getMessage());
		}
		Utils.setDefaultCursor(this);
		
	}
	
	/**
	 * Converts the checked boxes into type codes in the order 0, 2, 1, 3; for example,
	 * Transactions plus Rewards gives [0, 1]. When the number of checked boxes equals
	 * RewardsProgram.TYPES.length, the method returns null instead of the full list. When none are
	 * checked, it throws, and refresh shows the exception's message.
	 */
	private ArrayList<Integer> getTypeFilters() throws ExceptionSmokeBasic {
		ArrayList<Integer> typeFilter = new ArrayList<Integer>();
		if(chckbxTransactions.isSelected()) {
			typeFilter.add(0);
		}
		if(chckbxBonuses.isSelected()) {
			typeFilter.add(2);
		}
		if(chckbxRewards.isSelected()) {
			typeFilter.add(1);
		}
		if(chckbxWelcomeRewards.isSelected()) {
			typeFilter.add(3);
		}
		if(typeFilter.size() == RewardsProgram.TYPES.length) {
			typeFilter = null;
		}else if(typeFilter.size() == 0) {
			throw new ExceptionSmokeBasic("Must select at least one type.");
		}
		return typeFilter;
	}
	/**
	 * Either date picker reloads with the new range; dateId and newDate are not read because
	 * refresh takes both dates straight from the panels.
	 */
	@Override
	public void datesWereChanged(int dateId, DateTime newDate) {
		refresh();
	}
	
}
