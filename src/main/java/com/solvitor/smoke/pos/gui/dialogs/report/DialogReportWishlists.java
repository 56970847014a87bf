/*
 * Shows wish list statistics: the count of active accounts, the accounts with a wish list and
 * their share, the wish list item quantity up to the end date, and items sold from wish lists with
 * their revenue in the date range. Nothing is computed when the dialog opens; the Calculate button
 * runs calculate, which queries the database and fills the labels. Changing either date only turns
 * the button red, and calculate resets it to its default, so a red button means the figures shown
 * do not match the current dates.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Listens to both date panels through datesWereChanged.
 */
public class DialogReportWishlists  extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = -3352006173054681305L;
	private static final Logger LOGGER = LogManager.getLogger();

	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	// GUI objects
	private final HBPanel contentPanel = new HBPanel(new Object());
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Start", (DateTime)null,true,true,false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("End", (DateTime)null,true,true,true);

	/**
	 * Value labels stay empty until calculate fills them.
	 */
	private HBLabel lblCustomersWithList = new HBLabel();
	private HBLabel lblNumberOfCustomers = new HBLabel();


	private HBLabel lblItemsSold = new HBLabel();
	private HBLabel lblRevenueGenerated = new HBLabel();
	private HBLabel lblNumberItemsOnWishLists = new HBLabel();


	private HBButton btnCalculate = new HBButton("Calculate");
	
	

	/**
	 * Create the dialog.
	 */
	public DialogReportWishlists(HBUser user,DateTime start,DateTime end) {
		super(user);
		buildGUI();
		setupGUI(start,end);
		// Red marks the figures as not yet calculated for the current dates.
		btnCalculate.setBackgroundRed();
	}
	

	private void setupGUI(DateTime start, DateTime end) {
		panelDateComponentStart.setCallback(this);
		panelDateComponentEnd.setCallback(this);

		// Dates are set as given, with no default applied for null.
		panelDateComponentStart.setDate(start);
		panelDateComponentEnd.setDate(end);

	}

	private void calculate() {
		// Reads both dates at click time. The account and wish list counts ignore the dates, the
		// item quantity uses only the end date, and the purchase stats use both.
		Utils.setWaitCursor(this);

		DateTime start = panelDateComponentStart.getDateTime();
		DateTime end = panelDateComponentEnd.getDateTime();

		// Only active accounts form the denominator of the percentage.
		int totalCustomers = db.getIntegerResult("select count(*) from account where isactive = 1");
		// Counts each account once however many wish list rows it has, and is not restricted to
		// active accounts.
		int customersWithWishlists = db.getIntegerResult("select count(distinct(accountid)) from wishlist");

		// Percentage of customers with a wishlist to active accounts, e.g. 25 of 200 gives 12.5 before
		// rounding. The label then adds a percent sign to this value. With zero active accounts
		// the division gives NaN or Infinity instead of throwing.
		double percent =  Utils.round(100 * customersWithWishlists /(double) totalCustomers);

		//Get number of individual items on all wish lists.
		int wishlistItems = db.getIntegerResult("select sum(quantity) from wishlist where dateAdded <= ?", end,null,true);

		lblNumberOfCustomers.setText(String.valueOf(totalCustomers));
		// Shows the count followed by the bracketed percentage.
		lblCustomersWithList.setText(customersWithWishlists +  " [" + percent + "%]");
		lblNumberItemsOnWishLists.setText(String.valueOf(wishlistItems));

		// The key is shown as items sold and the value as revenue for the interval; the casts
		// require an Integer key and a Double value.
		KeyValuePair kvp = SmokeUtils.getDB().getWishListItemPurchaseStats(new HBInterval(start, end), null);
		int count = (int) kvp.getKey();
		double total =  (double) kvp.getValue();
		lblItemsSold.setText(String.valueOf(count));
		lblRevenueGenerated.setText(Constants.CURRENCY.format(total));

		// Clears the stale marker once every label has been refreshed.
		btnCalculate.setBackgroundToDefault();
		Utils.setDefaultCursor(this);

	}

	/**
	 * Uses a null layout with fixed pixel bounds; each right-aligned caption sits to the left of
	 * the value label it names.
	 */
	private void buildGUI() {
		setTitle("Wish List Statistics");
		setBounds(100, 100, 655, 250);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(483, 154, 146, 45);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			okButton.setActionCommand("OK");
		}
		lblNumberOfCustomers.setHorizontalAlignment(SwingConstants.LEFT);
		lblNumberOfCustomers.setBounds(184, 89, 90, 20);
		contentPanel.add(lblNumberOfCustomers);
		lblCustomersWithList.setHorizontalAlignment(SwingConstants.LEFT);
		lblCustomersWithList.setBounds(184, 109, 100, 20);
		contentPanel.add(lblCustomersWithList);
		
		HBLabel label = new HBLabel("# of Wish Lists:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(20, 109, 153, 20);
		contentPanel.add(label);
		
		HBLabel lblNumberOfCustomers_1 = new HBLabel("# of Accounts:");
		lblNumberOfCustomers_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNumberOfCustomers_1.setBounds(10, 89, 164, 20);
		contentPanel.add(lblNumberOfCustomers_1);

		panelDateComponentStart.setBounds(21, 20, 221, 55);
		contentPanel.add(panelDateComponentStart);

		panelDateComponentEnd.setBounds(252, 20, 221, 55);
		contentPanel.add(panelDateComponentEnd);
		
		btnCalculate.setBounds(483, 31, 146, 44);
		contentPanel.add(btnCalculate);
		
		HBLabel label_2 = new HBLabel("Items Sold:");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(21, 149, 153, 20);
		contentPanel.add(label_2);
		lblItemsSold.setText("");

		lblItemsSold.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemsSold.setBounds(184, 149, 100, 20);
		contentPanel.add(lblItemsSold);
		
		HBLabel label_1 = new HBLabel("Revenue Generated:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(21, 169, 153, 20);
		contentPanel.add(label_1);
		lblRevenueGenerated.setText("");
		lblRevenueGenerated.setHorizontalAlignment(SwingConstants.LEFT);
		lblRevenueGenerated.setBounds(184, 169, 100, 20);
		contentPanel.add(lblRevenueGenerated);
		
		HBLabel label_3 = new HBLabel("# of Wish List Items:");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(21, 129, 153, 20);
		contentPanel.add(label_3);
		lblNumberItemsOnWishLists.setHorizontalAlignment(SwingConstants.LEFT);
		lblNumberItemsOnWishLists.setBounds(184, 129, 100, 20);
		contentPanel.add(lblNumberItemsOnWishLists);
		
		// Calculation runs only from this button, never on a date change.
		btnCalculate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
	}


	/**
	 * Does not recalculate; it only marks the figures shown as stale by turning the button red.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		btnCalculate.setBackgroundRed();
	}

}
