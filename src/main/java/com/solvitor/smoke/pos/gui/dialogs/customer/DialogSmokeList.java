/*
 * Shows an account's most-bought items and brands over a chosen date range, with a product type
 * filter and a statistics panel that can be hidden or shown, in either a customer mode or an
 * employee mode. The constructor stores the account and mode, builds the fixed-position layout,
 * applies the visibility rules for the mode and fills the product type combo, then loads the last
 * year. Each preset range button, date panel change and combo change leads into refreshData. It
 * rebuilds both tables and all statistics labels from a SmokeListItemModel and a separate brand
 * query. Selecting a row stores the matching HBItem, which Select keeps for getSelectedItem and
 * close clears.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.SmokeListBrand;
import com.solvitor.smoke.pos.data.customers.SmokeListItem;
import com.solvitor.smoke.pos.data.customers.SmokeListItemModel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * The dialog is its own callback for both date panels (datesWereChanged) and both tables (the
 * doSomethingWhen methods), so every date, selection and click event comes back into this
 * instance.
 */
public class DialogSmokeList extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = 447260519230859597L;
	/**
	 * Caps the item rows loaded in customer mode; employee mode passes null instead, so the item
	 * list has no cap.
	 */
	private static final int LIMIT = 10;
	private HBAccount account = null;
	/**
	 * Holds the five preset range buttons, filled in setupGUI, so updateButtons can recolor them
	 * as a group; btnViewStats is not in it and keeps its own color.
	 */
	private ArrayList<HBButton> buttons = new ArrayList<HBButton>();
	private boolean employeeMode = false;
	/**
	 * Set whenever an item row is selected and cleared by close(), so after the dialog closes it
	 * holds an item only if Select was used.
	 */
	private HBItem selectedItem = null;

	private final HBPanel contentPanel = new HBPanel();
	private HBTable tableItems;
	private HBTable tableBrands;
	private HBLabel lblCustomerName = new HBLabel("Customer Name");
	/**
	 * Both date panels start at one year ago to now, but the constructor then calls viewLastYear,
	 * which sets both dates again and loads the data.
	 */
	private PanelDateComponent startPanel = new PanelDateComponent("Start", new DateTime().minusYears(1), true, true, false);
	private PanelDateComponent endPanel = new PanelDateComponent("End", new DateTime(), true, true, true);

	// entire stats panel
	private HBPanel panelStats = new HBPanel("Customer Statistics", true);
	
	// stats
	private HBLabel lblDaysInPeriod = new HBLabel("");
	private HBLabel lblAveragePerDay = new HBLabel("");
	private HBLabel lblTotalTransactions = new HBLabel("");
	private HBLabel lblTotalTransactionsTakeout = new HBLabel("");
	private HBLabel lblTotalTransactionsStay = new HBLabel("");
	private HBLabel lblTotalItems = new HBLabel("");
	private HBLabel lblTotalRetail = new HBLabel("");
	
	private HBLabel lblAverageRetailPerItem = new HBLabel("");
	private HBLabel lblAverageRetailPerDay = new HBLabel();
	private HBLabel lblPeriod = new HBLabel();
	
	private HBLabel lblAverageTransaction = new HBLabel();
	private HBLabel lblAverageItemsPerTransaction = new HBLabel("");
	private HBLabel lblItemDiscounts = new HBLabel();
	
	private HBLabel lblCouponCount = new HBLabel();
	private HBLabel lblCouponValue = new HBLabel();
	private HBLabel lblTotalDiscounts = new HBLabel();

	private HBButton btnViewSinceMembershipBegan = new HBButton("Since Membership Began");
	private HBButton btnViewLastYear = new HBButton("View Last Year");
	private HBButton btnViewLast6Months = new HBButton("View Last 6 Months");
	private HBButton btnViewLast30Days = new HBButton("View Last 30 Days");
	private HBButton btnViewAllTime = new HBButton("View All Time");
	private HBButton btnViewStats = new HBButton("View Customer Statistics");

	private JComboBox<ProductType> cboProductType = new JComboBox<ProductType>();

	private HBButton cancelButton = new HBButton("Close");
	private HBButton btnSelect = new HBButton("Select");
	private JScrollPane scrollPane = new JScrollPane();
	private HBLabel lblListByBrand = new HBLabel("List By Brand:");
	private JScrollPane spBrand = new JScrollPane();
	private HBButton btnEditaccount = new HBButton("Edit<br>Account");

	/**
	 * Create the dialog.
	 */
	public DialogSmokeList(HBUser user, HBAccount account, boolean employeeMode, boolean useForSelection) {
		// The order matters: account and employeeMode are read inside buildGUI, buildGUI creates
		// tableItems before setupGUI uses it, and setupGUI must fill the combo before
		// viewLastYear, because refreshData casts the combo's selected item and reads its id.
		super(user);
		this.account = account;
		this.employeeMode = employeeMode;
		buildGUI();
		setupGUI(useForSelection);
		viewLastYear();
	}

	private void setupGUI(boolean useForSelection) {
		
		// setup buttons
		buttons.add(btnViewAllTime);
		buttons.add(btnViewLast6Months);
		buttons.add(btnViewLast30Days);
		buttons.add(btnViewLastYear);
		buttons.add(btnViewSinceMembershipBegan);
		
		// employee mode
		panelStats.setVisible(false);
		// Customer mode hides the menu bar, the brand list and the statistics button, and shows
		// Select only when the caller asked for selection. It also shrinks the dialog from 1034 to
		// 619 pixels high, cutting off the area from y 588 down where the now-hidden brand list
		// sits.
		if(!employeeMode) {
			super.setNoMenuBar();
			btnSelect.setVisible(useForSelection);
			setBounds(100, 100, 1528, 619);
			lblListByBrand.setVisible(false);
			spBrand.setVisible(false);
			btnViewStats.setVisible(false);
		}else {
			btnSelect.setVisible(false);
		}
		
		// product type filter
		Integer indexToSelect = null;
		// This entry is added first, so with a default combo model it is the selected entry unless
		// the cigar type below is found.
		cboProductType.addItem(ProductType.getAllProductTypeObject());
		for(ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
			// Customers see only product types that are not system types; employees see every
			// active type.
			if(!employeeMode) {
				if(!pt.isSystemProductType()) {
					cboProductType.addItem(pt);
				}
			}else {
				cboProductType.addItem(pt);	
			}
			// When the loop reaches the type whose id equals Constants.PRODUCT_TYPE_ID_CIGARX, it
			// records the combo's last index at that moment, and that entry is selected after the
			// loop.
			if(pt.getId().intValue()==Constants.PRODUCT_TYPE_ID_CIGARX) {
				indexToSelect = cboProductType.getItemCount()-1;
			}
		}
		if(indexToSelect != null) {
			cboProductType.setSelectedIndex(indexToSelect);
		}
		
		// The listener is attached only after the combo is filled and preselected, so addItem and
		// setSelectedIndex do not trigger a refresh before the constructor's own first load.
		cboProductType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				refreshData(null);
			}
		});
		
		// disable right click
		if(!employeeMode) {
			// Right-click on the item table is turned off only for customers; employees keep
			// whatever HBTable offers by default.
			tableItems.disableRightClick();
		}
		
		// The Edit Account button shows only for users whose id is zero or greater.
		btnEditaccount.setVisible(user.getId().intValue() >= 0);
	}
	
	private void buildGUI() {
		setTitle("Account Favorites");
		setBounds(100, 100, 1528, 1034);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component is placed by its setBounds call, so resizing the
		// dialog does not reflow anything.
		contentPanel.setLayout(null);
		
		scrollPane.setBounds(10, 232, 1124, 332);
		contentPanel.add(scrollPane);
		
		HBLabel lblWishList = new HBLabel("SMoKE List");
		
		// The item table and the brand table (built further down) share this metadata index and
		// sorter flag: customer metadata without sorting by default, employee metadata with
		// click-to-sort rows.
		int metaDataIndex = SmokeListItem.MDI_CUSTOMER;
		boolean autoSorter = false;
		if(this.employeeMode) {
			metaDataIndex = SmokeListItem.MDI_EMPLOYEE;
			autoSorter = true;
		}
		HBTableMetaData data = SmokeListItem.getMetaData(user, this, metaDataIndex);
		data.setSetAutoCreateRowSorter(autoSorter);
		tableItems = new HBTable(data);
		scrollPane.setViewportView(tableItems);
		
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 30));
		cancelButton.setBounds(1144, 509, 358, 55);
		contentPanel.add(cancelButton);

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");
		lblCustomerName.setHorizontalAlignment(SwingConstants.CENTER);
		lblCustomerName.setFont(new Font("Tahoma", Font.PLAIN, 42));
		lblCustomerName.setBounds(10, 11, 1144, 45);
		contentPanel.add(lblCustomerName);
		lblWishList.setHorizontalAlignment(SwingConstants.CENTER);
		lblWishList.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblWishList.setBounds(10, 56, 1144, 33);
		contentPanel.add(lblWishList);
		// account must already be set, because the constructor calls buildGUI after assigning it.
		lblCustomerName.setText(account.toString());
		
		startPanel.setBounds(10, 85, 221, 60);
		contentPanel.add(startPanel);
		
		endPanel.setBounds(10, 144, 221, 55);
		contentPanel.add(endPanel);
		// Registering this dialog makes any date picked in either panel call datesWereChanged and
		// reload with a custom range.
		startPanel.setCallback(this);
		endPanel.setCallback(this);
		
		btnViewLastYear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewLastYear();
			}
		});
		btnViewLastYear.setBounds(241, 150, 214, 47);
		contentPanel.add(btnViewLastYear);
		
		btnViewLast6Months.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewLast6Months();
			}
		});
		btnViewLast6Months.setBounds(465, 150, 214, 47);
		contentPanel.add(btnViewLast6Months);
		
		btnViewLast30Days.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewLast30Days();
			}
		});
		btnViewLast30Days.setBounds(689, 150, 214, 47);
		contentPanel.add(btnViewLast30Days);
		
		btnViewAllTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewAllTime();
			}
		});
		btnViewAllTime.setBounds(241, 92, 214, 47);
		contentPanel.add(btnViewAllTime);
		panelStats.setBounds(1144, 11, 358, 406);
		contentPanel.add(panelStats);
		panelStats.setLayout(null);
		
		lblTotalItems.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalItems.setBounds(156, 158, 112, 20);
		panelStats.add(lblTotalItems);
		
		lblAverageRetailPerItem.setHorizontalAlignment(SwingConstants.LEFT);
		lblAverageRetailPerItem.setBounds(156, 220, 112, 20);
		panelStats.add(lblAverageRetailPerItem);
		
		lblTotalRetail.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalRetail.setBounds(156, 140, 112, 20);
		panelStats.add(lblTotalRetail);
		
		lblAveragePerDay.setHorizontalAlignment(SwingConstants.LEFT);
		lblAveragePerDay.setBounds(156, 180, 112, 20);
		panelStats.add(lblAveragePerDay);
		
		HBLabel lblItemCount = new HBLabel("Item Count:");
		lblItemCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemCount.setBounds(21, 160, 125, 20);
		panelStats.add(lblItemCount);
		
		HBLabel lblAverageRetailitem = new HBLabel("Average Retail/Item:");
		lblAverageRetailitem.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageRetailitem.setBounds(21, 220, 125, 20);
		panelStats.add(lblAverageRetailitem);
		
		HBLabel lblTotalRetailLabel = new HBLabel("Total Retail:");
		lblTotalRetailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalRetailLabel.setBounds(21, 140, 125, 20);
		panelStats.add(lblTotalRetailLabel);
		
		HBLabel lblAvgItemsPerDay = new HBLabel("Average Items/Day:");
		lblAvgItemsPerDay.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAvgItemsPerDay.setBounds(21, 180, 125, 20);
		panelStats.add(lblAvgItemsPerDay);
		
		HBLabel lblDaysInPeriodLabel = new HBLabel("Days In Period:");
		lblDaysInPeriodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDaysInPeriodLabel.setBounds(20, 60, 125, 20);
		panelStats.add(lblDaysInPeriodLabel);
		
		lblDaysInPeriod.setHorizontalAlignment(SwingConstants.LEFT);
		lblDaysInPeriod.setBounds(154, 60, 112, 20);
		panelStats.add(lblDaysInPeriod);
		
		HBLabel lblAverageRetailday = new HBLabel("Average Retail/Day:");
		lblAverageRetailday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageRetailday.setBounds(21, 240, 125, 20);
		panelStats.add(lblAverageRetailday);

		lblAverageRetailPerDay.setHorizontalAlignment(SwingConstants.LEFT);
		lblAverageRetailPerDay.setBounds(156, 240, 112, 20);
		panelStats.add(lblAverageRetailPerDay);
		
		HBLabel lblPeriod_1 = new HBLabel("Period:");
		lblPeriod_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPeriod_1.setBounds(20, 20, 125, 40);
		panelStats.add(lblPeriod_1);
		
		lblPeriod.setHorizontalAlignment(SwingConstants.LEFT);
		lblPeriod.setBounds(155, 20, 193, 40);
		panelStats.add(lblPeriod);
		
		// Hiding the stats only swaps visibility. The labels keep the values set by the last
		// refresh, so showing the panel again needs no reload.
		HBButton btnHideStats = new HBButton("<html><center>Hide Stats</html>");
		btnHideStats.setBorderWidth(1);
		btnHideStats.setFontSize(18);
		btnHideStats.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				hideCustomerStats();
			}
		});
		btnHideStats.setBounds(19, 363, 321, 27);
		panelStats.add(btnHideStats);
		
		HBLabel label_1 = new HBLabel("Transaction Count:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(19, 80, 125, 20);
		panelStats.add(label_1);
		
		lblTotalTransactions.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalTransactions.setBounds(154, 80, 112, 20);
		panelStats.add(lblTotalTransactions);
		
		HBLabel lblAverageRetailday_1 = new HBLabel("Average Transaction:");
		lblAverageRetailday_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageRetailday_1.setBounds(10, 260, 136, 20);
		panelStats.add(lblAverageRetailday_1);
		
		lblAverageTransaction.setHorizontalAlignment(SwingConstants.LEFT);
		lblAverageTransaction.setBounds(156, 260, 112, 20);
		panelStats.add(lblAverageTransaction);
		
		HBLabel label_3_1 = new HBLabel("Average Items/Trans:");
		label_3_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3_1.setBounds(10, 200, 136, 20);
		panelStats.add(label_3_1);
		
		lblAverageItemsPerTransaction.setHorizontalAlignment(SwingConstants.LEFT);
		lblAverageItemsPerTransaction.setBounds(156, 200, 112, 20);
		panelStats.add(lblAverageItemsPerTransaction);
		
		// The text passed to the constructor is replaced at once, so the label shows "Discounts on
		// Items:"; the three labels below follow the same pattern.
		HBLabel lblAverageRetailday_1_1 = new HBLabel("Average Transaction:");
		lblAverageRetailday_1_1.setText("Discounts on Items:");
		lblAverageRetailday_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageRetailday_1_1.setBounds(10, 320, 136, 20);
		panelStats.add(lblAverageRetailday_1_1);
		
		lblItemDiscounts.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemDiscounts.setBounds(156, 320, 112, 20);
		panelStats.add(lblItemDiscounts);
		
		lblCouponCount.setHorizontalAlignment(SwingConstants.LEFT);
		lblCouponCount.setBounds(156, 280, 112, 20);
		panelStats.add(lblCouponCount);
		
		HBLabel lblAverageRetailday_1_1_1 = new HBLabel("Average Transaction:");
		lblAverageRetailday_1_1_1.setText("Coupons Used:");
		lblAverageRetailday_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageRetailday_1_1_1.setBounds(10, 280, 136, 20);
		panelStats.add(lblAverageRetailday_1_1_1);
		
		lblCouponValue.setHorizontalAlignment(SwingConstants.LEFT);
		lblCouponValue.setBounds(156, 300, 112, 20);
		panelStats.add(lblCouponValue);
		
		HBLabel lblAverageRetailday_1_1_1_1 = new HBLabel("Average Transaction:");
		lblAverageRetailday_1_1_1_1.setText("Coupon Value:");
		lblAverageRetailday_1_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageRetailday_1_1_1_1.setBounds(10, 300, 136, 20);
		panelStats.add(lblAverageRetailday_1_1_1_1);
		
		HBLabel lblAverageRetailday_1_1_2 = new HBLabel("Average Transaction:");
		lblAverageRetailday_1_1_2.setText("Total Discounts:");
		lblAverageRetailday_1_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageRetailday_1_1_2.setBounds(10, 340, 136, 20);
		panelStats.add(lblAverageRetailday_1_1_2);
		
		lblTotalDiscounts.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalDiscounts.setBounds(156, 340, 112, 20);
		panelStats.add(lblTotalDiscounts);
		
		HBLabel label_1_1 = new HBLabel("Takeout Count:");
		label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1.setBounds(21, 100, 125, 20);
		panelStats.add(label_1_1);
		
		lblTotalTransactionsTakeout.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalTransactionsTakeout.setBounds(156, 100, 112, 20);
		panelStats.add(lblTotalTransactionsTakeout);
		
		HBLabel label_1_1_1 = new HBLabel("Stay Count:");
		label_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1_1.setBounds(21, 120, 125, 20);
		panelStats.add(label_1_1_1);
		
		lblTotalTransactionsStay.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalTransactionsStay.setBounds(156, 120, 112, 20);
		panelStats.add(lblTotalTransactionsStay);
		
		btnViewStats.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewCustomerStats();
			}
		});
		// Occupies exactly the stats panel's bounds, so clicking anywhere in that area while the
		// panel is hidden asks to show it.
		btnViewStats.setBounds(1144, 11, 358, 406);
		contentPanel.add(btnViewStats);
		
		spBrand.setBounds(10, 609, 1124, 372);
		contentPanel.add(spBrand);
		
		// The brand table has the same callback and metaDataIndex as the item table, so its
		// selection and double-click events also reach this dialog.
		HBTableMetaData data2 = SmokeListBrand.getMetaData(user, this, metaDataIndex);
		data2.setSetAutoCreateRowSorter(autoSorter);
		tableBrands = new HBTable(data2);
		spBrand.setViewportView(tableBrands);
		
		HBLabel lblListByItem = new HBLabel("List By Item:");
		lblListByItem.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblListByItem.setBounds(10, 210, 271, 20);
		contentPanel.add(lblListByItem);
		
		lblListByBrand.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblListByBrand.setBounds(10, 588, 271, 20);
		contentPanel.add(lblListByBrand);
		
		// Select and double-clicking an item row in customer mode both go through select(), so the
		// "no item" check lives in one place.
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				select();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnSelect.setActionCommand("Cancel");
		btnSelect.setBounds(1144, 443, 358, 55);
		contentPanel.add(btnSelect);
		
		HBLabel lblProductTypeFilter = new HBLabel(true, "<P ALIGN=\"right\">Product Type<br>Filter");
		lblProductTypeFilter.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeFilter.setBounds(692, 92, 116, 47);
		contentPanel.add(lblProductTypeFilter);
		cboProductType.setFont(new Font("Tahoma", Font.PLAIN, 26));
		cboProductType.setBounds(818, 92, 313, 45);
		contentPanel.add(cboProductType);
		
		btnViewSinceMembershipBegan.setFontSize(16);
		btnViewSinceMembershipBegan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSinceMembershipBegan();
			}
		});
		btnViewSinceMembershipBegan.setBounds(465, 92, 214, 47);
		contentPanel.add(btnViewSinceMembershipBegan);
		
		btnEditaccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAccount();
			}
		});
		btnEditaccount.setFontSize(14);
		btnEditaccount.setBounds(10, 11, 91, 47);
		contentPanel.add(btnEditaccount);
	}

	protected void viewAccount() {
		// Opens the account with this dialog as parent; the displayed list is not reloaded
		// afterwards.
		account.view(this, user);
	}

	protected void select() {
		// selectedItem is null until a row in the item table is selected, and close() resets it,
		// so the user has to pick a row first.
		if(selectedItem == null) {
			JOptionPane.showMessageDialog(this, "Must select an Item.");
		}else {
			// Hides the dialog instead of calling close(), so selectedItem is kept and
			// getSelectedItem returns the pick to the caller.
			setVisible(false);
		}
	}

	protected void hideCustomerStats() {
		panelStats.setVisible(false);
		btnViewStats.setVisible(true);
	}

	protected void viewCustomerStats() {
		// Showing the statistics depends on SystemAccess.allowed with id 88 for the current user;
		// without that permission only a message appears and the panel stays hidden.
		if(SystemAccess.allowed(88, user).isTrue()) {
			panelStats.setVisible(true);
			btnViewStats.setVisible(false);
		}else {
			JOptionPane.showMessageDialog(this, "Functionality not available yet.");
		}
	}

	/**
	 * Every preset button goes back to the dark shadow color first, then only the given one is
	 * highlighted; passing null, as datesWereChanged does, leaves none highlighted.
	 */
	private void updateButtons(HBButton button) {
		for(HBButton b : buttons) {
			b.setBackground(SystemColor.controlDkShadow);
		}
		if(button != null) {
			button.setBackground(Constants.COLOR_SELECTED);
		}
	}

	protected void viewSinceMembershipBegan() {
		// When the account has no membership start date, the range falls back to
		// SmokeUtils.getFirstDayOfSales and the user is told to add the date. The load still goes
		// ahead with the fallback.
		DateTime membershipStart = account.getImportantDate(AccountImportantDate.D_MEMBERSHIP_START);
		if(null==membershipStart) {
			membershipStart = SmokeUtils.getFirstDayOfSales();
			Utils.showMessageError(
					"No Membership Start date on file for this account.<br>"
					+ "<br>Edit account to add this date.<br><br>Using store open date.");
		}
		// The period label embeds the start date. For a membership that began on a given day, the
		// stats panel shows "Since Membership" on one line and that date, in the dashed
		// human-readable format, on the next.
		setDateAndRefresh(
				"Since Membership<br>" + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(membershipStart.getMillis()), 
				membershipStart, 
				new DateTime());
		updateButtons(btnViewSinceMembershipBegan);
	}
	
	protected void viewAllTime() {
		DateTime firstSale = SmokeUtils.getFirstDayOfSales();
		// Starts from the account's first sale when the database has one and falls back to the
		// store's first day of sales otherwise, with no message, unlike viewSinceMembershipBegan.
		DateTime customerFirstSale = SmokeUtils.getDB().getFirstSaleForAccount(account.getId());
		if(customerFirstSale != null) {
			firstSale = customerFirstSale;
		}
		setDateAndRefresh(
				"Since 1st Visit<br>" + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(firstSale.getMillis()), 
				firstSale, 
				new DateTime());
		updateButtons(btnViewAllTime);
	}
	
	protected void viewLastYear() {
		// Each preset computes "now" when clicked, so clicking again later moves both ends forward
		// to the current time.
		setDateAndRefresh(
				"Last Year", 
				new DateTime().minusYears(1), 
				new DateTime());
		updateButtons(btnViewLastYear);
	}
	
	protected void viewLast6Months() {
		setDateAndRefresh(
				"Last 6 Months", 
				new DateTime().minusMonths(6), 
				new DateTime());
		updateButtons(btnViewLast6Months);
	}
	
	protected void viewLast30Days() {
		setDateAndRefresh(
				"Last 30 Days", 
				new DateTime().minusDays(30), 
				new DateTime());
		updateButtons(btnViewLast30Days);
	}

	private void setDateAndRefresh(String periodLabel, DateTime dateTimeStart, DateTime dateTimeEnd) {
		// Both panels are set before refreshData, because refreshData reads the range back from
		// startPanel and endPanel rather than from these parameters.
		startPanel.setDate(dateTimeStart);
		endPanel.setDate(dateTimeEnd);
		refreshData(periodLabel);
	}

	/**
	 * Clears and rebuilds both tables and all statistics labels in one pass. A null
	 * periodLabelToDisplay, as sent by the combo listener, is passed unchanged into
	 * SmokeListItemModel, and lblPeriod shows whatever the model returns for it.
	 */
	private void refreshData(String periodLabelToDisplay) {
		Utils.setWaitCursor(this);
		
		// product type filter
		ArrayList<Integer> productTypeIds = null;
		ProductType pt = (ProductType) cboProductType.getSelectedItem();
		if(pt.getId() != null) {
			productTypeIds = new ArrayList<Integer>();
			productTypeIds.add(pt.getId());
		}
		
		LOGGER.info("Loading SMoKE List | Account: " + account.toString() + " | Start: " + startPanel.getDateTime() + " | End: " + endPanel.getDateTime() + " | Product Type Ids: " + productTypeIds);

		// reset table 1
		tableItems.clear();
		// Customer mode shows at most LIMIT (10) item rows; null lifts the cap for employees.
		Integer limit = LIMIT;
		if(employeeMode) {
			limit = null;
		}
		// The model computes the item rows and every figure shown in the stats panel for the
		// account, range, limit and type filter. The later labels read only from this one object.
		SmokeListItemModel smokeListItemModel = new SmokeListItemModel(
				periodLabelToDisplay, 
				account.getId(), 
				startPanel.getDateTime(), 
				endPanel.getDateTime(), 
				limit,
				productTypeIds, 
				false, 
				false);
		for(SmokeListItem sli : smokeListItemModel.getItems()) {
			tableItems.addRow(sli);
		}
		
		tableBrands.clear();
		ArrayList<SmokeListBrand> brands = new ArrayList<SmokeListBrand>();
		
		// reset table 2
		brands = SmokeUtils.getDB().getSmokeListBrands(
				account.getId(), 
				startPanel.getDateTime(), 
				endPanel.getDateTime(), 
				productTypeIds);
		for(SmokeListBrand slb : brands) {
			tableBrands.addRow(slb);
		}
		
		// update stats
		if(smokeListItemModel != null) {
			// The stats labels are filled on every refresh even while the panel is hidden. Counts
			// and averages print with String.valueOf, while money values go through
			// Constants.CURRENCY.
			lblPeriod.setText(true, smokeListItemModel.getPeriodLabel());
			lblDaysInPeriod.setText(String.valueOf(smokeListItemModel.getDays()));
			lblTotalTransactions.setText(String.valueOf(smokeListItemModel.getTransactionCount()));
			lblTotalTransactionsTakeout.setText(smokeListItemModel.getTransactionCountTakeoutLabel());
			lblTotalTransactionsStay.setText(smokeListItemModel.getTransactionCountStayLabel());
			lblTotalItems.setText(String.valueOf(smokeListItemModel.getItemCount()));
			lblAveragePerDay.setText(String.valueOf(smokeListItemModel.getAverageItemsPerDay()));
			lblAverageItemsPerTransaction.setText(String.valueOf(smokeListItemModel.getAverageItemsPerTransaction()));
			lblAverageRetailPerItem.setText(Constants.CURRENCY.format(smokeListItemModel.getAverageRetailPerItem()));
			lblTotalRetail.setText(Constants.CURRENCY.format(smokeListItemModel.getTotal()));
			lblAverageRetailPerDay.setText(Constants.CURRENCY.format(smokeListItemModel.getAverageRetailPerDay()));
			lblAverageTransaction.setText(Constants.CURRENCY.format(smokeListItemModel.getAverageTransaction()));
			lblItemDiscounts.setText(Constants.CURRENCY.format(smokeListItemModel.getItemDiscounts()));
			lblCouponCount.setText(String.valueOf(smokeListItemModel.getCouponCount()));
			lblCouponValue.setText(Constants.CURRENCY.format(smokeListItemModel.getCouponDollarDiscount()));
			lblTotalDiscounts.setText(Constants.CURRENCY.format(smokeListItemModel.getTotalDiscounts()));
		}
		
		// Restores the cursor set by setWaitCursor at the start of the refresh.
		Utils.setDefaultCursor(this);
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// A date picked by hand no longer matches any preset, so all preset highlights are cleared
		// and the stats period is labeled "Custom Period".
		updateButtons(null);
		refreshData("Custom Period");
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Both tables report to this callback. Only SmokeListItem rows are handled, so a
		// selection in the brand table is ignored.
		if(selectedObject instanceof SmokeListItem) {
			SmokeListItem sli = (SmokeListItem) selectedObject;
			// Only the item id comes from the row; the full HBItem is read from the database on
			// every selection change, so selectedItem reflects the stored item rather than the
			// list row.
			this.selectedItem = SmokeUtils.getDB().itemGetFromId(sli.getItemId());
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-click selects only on a table built with SmokeListItem.MDI_CUSTOMER metadata. In
		// employee mode the item table uses MDI_EMPLOYEE, so double-clicking there does nothing.
		if(table.getMetaDataIndex() == SmokeListItem.MDI_CUSTOMER) {
			select();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	/**
	 * Returns null unless a row was selected and the dialog was hidden through select() rather
	 * than closed.
	 */
	public HBItem getSelectedItem() {
		return selectedItem;
	}
	
	@Override
	protected void close() {
		// Clearing the pick before closing tells a caller of getSelectedItem that the dialog was
		// dismissed without a selection.
		selectedItem = null;
		super.close();
	}
}
