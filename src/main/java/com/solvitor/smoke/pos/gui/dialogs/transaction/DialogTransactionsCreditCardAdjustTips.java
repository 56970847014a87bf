/*
 * Shows one business day's credit card transactions in two tabs, one with a positive tip and one
 * without, plus gratuity line items in a third tab, and keeps running totals in the tab titles and
 * labels below. The constructor builds the components, adds the tabs in type order and, only when
 * a user is given, gets the database, wires the date panel and loads the data. The Adjust Tip and
 * Reprint Receipt buttons act on the selected row of the table stored under their type in the
 * tables map. Changing the date in the date panel calls back datesWereChanged, which reloads all
 * three tables and recomputes every total.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.CreditCardTransaction;
import com.solvitor.smoke.pos.data.transaction.TipEntry;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemBasic;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.eclipse.wb.swing.FocusTraversalOnArray;
import org.joda.time.DateTime;

public class DialogTransactionsCreditCardAdjustTips extends SMoKEDialogWithEscape implements CallbackHBTable,
		CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * Each title ends in an open bracket; updateTotalTips appends the row count, amounts and the
	 * closing bracket before setting it as the tab title.
	 */
	private static final String TITLE_CREDIT_CARD_TIPS_UNAPPLIED = "<html><center>Credit Card Transactions without a Tip"
			+ "<br>[";

	private static final String TITLE_CREDIT_CARD_TIPS_APPLIED = "<html><center>Credit Card Tipped Transactions"
			+ "<br>[";

	private static final String TITLE_AUTOMATIC_GRATUITY = "<html><center>Automatic/Manual Added Gratuity"
			+ "<br>[";

	/**
	 * These values are the tab indexes, the TITLES indexes and the keys of the tables map, so the
	 * order of the addTab calls in the constructor must match them.
	 */
	private static final int TYPE_CREDIT_CARD_TIPS_UNAPPLIED = 0;
	private static final int TYPE_CREDIT_CARD_TIPS_APPLIED = TYPE_CREDIT_CARD_TIPS_UNAPPLIED + 1;
	private static final int TYPE_AUTOMATIC_GRATUITY = TYPE_CREDIT_CARD_TIPS_APPLIED + 1;

	private static final String[] TITLES = {TITLE_CREDIT_CARD_TIPS_UNAPPLIED,
			TITLE_CREDIT_CARD_TIPS_APPLIED,
			TITLE_AUTOMATIC_GRATUITY};

	private DatabaseAccessLocal db;

	private final HBPanel contentPanel = new HBPanel(new Object());

	/**
	 * The placeholder text stays until updateTotalTips sets the real amount.
	 */
	private HBLabel lblTips = new HBLabel("$0,000.00");
	private HBLabel lblTipsEmployee = new HBLabel("$0,000.00");
	private HBLabel lblCommissionEmployee = new HBLabel("$0,000.00");

	private PanelDateComponent startPanel;

	/**
	 * buildGUI replaces this instance with a subclass that recolours tabs, so tabs may only be
	 * added after buildGUI has run.
	 */
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);

	private HBPanel pAutomaticGratuity = new HBPanel(0);
	private HBPanel pCreditCardTipsApplied = new HBPanel(0);
	private HBPanel pCreditCardTipsUnapplied = new HBPanel(0);
	private HBTable tTipsCreditCardUnapplied;
	private HBTable tTipsCreditCardApplied;
	private HBTable tTipsAutomaticGratuity;

	/**
	 * Filled in setupGUI, so it stays empty when the dialog is built without a user, and the
	 * button handlers look their table up here.
	 */
	private HashMap<Integer, HBTable> tables = new HashMap<Integer, HBTable>();

	/**
	 * This text remains when the assignment mode from AutomaticTipCalculator is neither 1 nor 2.
	 */
	private HBLabel lblTipsHowToAdjust = new HBLabel("Tips are not setup!?");

	/**
	 * Create the dialog.
	 */
	public DialogTransactionsCreditCardAdjustTips(HBUser user) {
		super(user);

		// Must precede the addTab calls, because buildGUI creates the tabbed pane that receives
		// the tabs.
		buildGUI();

		tabbedPane.addTab(TITLES[TYPE_CREDIT_CARD_TIPS_UNAPPLIED], null, pCreditCardTipsUnapplied, null);
		tabbedPane.addTab(TITLES[TYPE_CREDIT_CARD_TIPS_APPLIED], null, pCreditCardTipsApplied, null);
		tabbedPane.addTab(TITLES[TYPE_AUTOMATIC_GRATUITY], null, pAutomaticGratuity, null);

		// Without a user only the layout exists: there is no database, no table map and no loaded
		// data.
		if (user != null) {
			db = SmokeUtils.getDB();

			setupGUI();
			loadTables();

		}

	}

	private void setupGUI() {
		// Starts on the reporting day; registering this dialog as callback makes any date change
		// trigger a reload. Only admin users see the panel, so other users always stay on the
		// reporting day.
		startPanel.setDate(SmokeUtils.getDayForReporting());
		startPanel.setBorderWidth(1);
		startPanel.setCallback(this);
		startPanel.setVisible(user.isAdminUser());

		tabbedPane.setFont(new Font("Calibri", Font.BOLD | Font.ITALIC, 25));

		tables.put(TYPE_CREDIT_CARD_TIPS_UNAPPLIED, tTipsCreditCardUnapplied);
		tables.put(TYPE_CREDIT_CARD_TIPS_APPLIED, tTipsCreditCardApplied);
		tables.put(TYPE_AUTOMATIC_GRATUITY, tTipsAutomaticGratuity);

		// Mode 2 credits a tip to the user who enters it, mode 1 splits it across the employees
		// clocked in at transaction time.
		if (AutomaticTipCalculator.getHowToAssign().equals(2)) {
			lblTipsHowToAdjust
					.setText(true, "<center>Tips are set to be applied to the user who inputs the tip.");
		} else if (AutomaticTipCalculator.getHowToAssign().equals(1)) {
			lblTipsHowToAdjust
					.setText(true,
							"<center>Tips are set to be split between all employees that"
									+ "<br>were clocked in at the time of the transaction.");
		}

		lblTipsHowToAdjust.setFontColorToYellow();
	}

	private void buildGUI() {
		setTitle("Tips For Day");
		setBounds(1, 1, 1900, 1000);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		startPanel = new PanelDateComponent("DAY OF SALES", null, true, true, false);
		startPanel.setBounds(916, 839, 221, 55);
		contentPanel.add(startPanel);

		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFontSize(30);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
			}
		});
		cancelButton.setBounds(1589, 850, 278, 98);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");

		// Inverts the colours for the selected tab: it gets primary-colour text on white, while
		// the other tabs get white text on the primary colour.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP) {

			private static final long serialVersionUID = -5760906189242288133L;

			@Override
			public Color getForegroundAt(int index) {
				if (getSelectedIndex() == index) {
					return HBLNFSettings.SYSTEM_COLOR_PRIMARY;
				}

				return Color.WHITE;
			}

			@Override
			public Color getBackgroundAt(int index) {
				if (getSelectedIndex() == index) {
					return Color.WHITE;
				}

				return HBLNFSettings.SYSTEM_COLOR_PRIMARY;
			}
		};
		tabbedPane.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);

		tabbedPane.setBounds(22, 22, 1845, 806);
		contentPanel.add(tabbedPane);

		pCreditCardTipsApplied.setLayout(null);
		// Shared height for the three scroll panes so all tab tables line up.
		int height = 710;

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 11, 1587, height);
		pCreditCardTipsApplied.add(scrollPane);

		// Both credit card tables use the same column metadata, and this dialog is passed as their
		// table callback.
		tTipsCreditCardApplied = new HBTable(TipEntry.getMetaData(user, this,
				TipEntry.MDI_CREDIT_CARD_TRANSACTION));
		scrollPane.setViewportView(tTipsCreditCardApplied);

		HBButton btnAdjustTip = new HBButton("Adjust<br>Tip");
		btnAdjustTip.setBounds(1607, 11, 223, 174);
		pCreditCardTipsApplied.add(btnAdjustTip);
		btnAdjustTip.setFontSize(55);
		btnAdjustTip.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				adjustTip(TYPE_CREDIT_CARD_TIPS_APPLIED);
			}
		});

		HBButton btnReprintReceipt = new HBButton("Reprint<br>Receipt");
		btnReprintReceipt.setBounds(1607, 196, 223, 96);
		pCreditCardTipsApplied.add(btnReprintReceipt);
		btnReprintReceipt.setFontSize(30);
		btnReprintReceipt.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				reprintReceipt(TYPE_CREDIT_CARD_TIPS_APPLIED);
			}
		});

		HBButton btnOpendrawer = new HBButton("Open Drawer");
		btnOpendrawer.setBounds(1607, 707, 223, 43);
		pCreditCardTipsApplied.add(btnOpendrawer);
		btnOpendrawer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				openDrawer();
			}
		});

		// The tab without tips gets its own Open Drawer button, placed slightly higher than the
		// one on the tipped tab.
		HBButton btnOpendrawer2 = new HBButton("Open Drawer");
		btnOpendrawer2.setBounds(1607, 679, 223, 43);
		pCreditCardTipsUnapplied.add(btnOpendrawer2);
		btnOpendrawer2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openDrawer();
			}
		});

		pCreditCardTipsUnapplied.setLayout(null);

		JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setBounds(10, 11, 1587, height);
		pCreditCardTipsUnapplied.add(scrollPane2);

		tTipsCreditCardUnapplied = new HBTable(TipEntry.getMetaData(user, this,
				TipEntry.MDI_CREDIT_CARD_TRANSACTION));
		scrollPane2.setViewportView(tTipsCreditCardUnapplied);

		HBButton btnAdjustTip2 = new HBButton("Adjust<br>Tip");
		btnAdjustTip2.setBounds(1607, 11, 223, 174);
		pCreditCardTipsUnapplied.add(btnAdjustTip2);
		btnAdjustTip2.setFontSize(55);
		btnAdjustTip2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				adjustTip(TYPE_CREDIT_CARD_TIPS_UNAPPLIED);
			}
		});

		HBButton btnReprintReceipt2 = new HBButton("Reprint<br>Receipt");
		btnReprintReceipt2.setBounds(1607, 196, 223, 96);
		pCreditCardTipsUnapplied.add(btnReprintReceipt2);
		btnReprintReceipt2.setFontSize(30);
		btnReprintReceipt2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				reprintReceipt(TYPE_CREDIT_CARD_TIPS_UNAPPLIED);
			}
		});

		// The gratuity tab has only a narrower table and no Adjust or Reprint buttons, so its type
		// is never passed to adjustTip or reprintReceipt.
		pAutomaticGratuity.setLayout(null);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 11, 1164, height);
		pAutomaticGratuity.add(scrollPane_1);

		tTipsAutomaticGratuity = new HBTable(TipEntry.getMetaData(user, this,
				TipEntry.MDI_AUTOMATIC_GRATUITY));
		scrollPane_1.setViewportView(tTipsAutomaticGratuity);

		HBPanel pTotals = new HBPanel(0);
		pTotals.setBorderWidth(1);
		pTotals.setBounds(22, 839, 884, 109);
		contentPanel.add(pTotals);
		pTotals.setLayout(null);

		HBLabel lblTotalTips = new HBLabel("Total Tips:");
		lblTotalTips.setBounds(10, 21, 225, 16);
		pTotals.add(lblTotalTips);
		lblTotalTips.setHorizontalAlignment(SwingConstants.CENTER);

		lblTips.setBounds(10, 41, 225, 55);
		pTotals.add(lblTips);
		lblTips.setHorizontalAlignment(SwingConstants.CENTER);
		lblTips.setFontSize(45);

		HBLabel label = new HBLabel("Your Tips:");
		label.setBounds(245, 21, 225, 16);
		pTotals.add(label);
		label.setHorizontalAlignment(SwingConstants.CENTER);

		lblTipsEmployee.setBounds(245, 41, 225, 55);
		pTotals.add(lblTipsEmployee);
		lblTipsEmployee.setHorizontalAlignment(SwingConstants.CENTER);
		lblTipsEmployee.setFontSize(45);
		lblCommissionEmployee.setHorizontalAlignment(SwingConstants.CENTER);
		lblCommissionEmployee.setBounds(486, 41, 225, 55);
		lblCommissionEmployee.setFontSize(45);
		pTotals.add(lblCommissionEmployee);

		HBLabel label_1 = new HBLabel("Your Commission:");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setBounds(486, 21, 225, 16);
		pTotals.add(label_1);

		HBButton btnViewCommissions = new HBButton("View<br>Commissions");
		btnViewCommissions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewCommissions();
			}
		});
		btnViewCommissions.setFontSize(18);
		btnViewCommissions.setBorderWidth(2);
		btnViewCommissions.setBounds(721, 41, 148, 55);
		pTotals.add(btnViewCommissions);

		lblTipsHowToAdjust.setFontSize(20);
		lblTipsHowToAdjust.setHorizontalAlignment(SwingConstants.CENTER);
		lblTipsHowToAdjust.setBounds(916, 900, 660, 48);
		contentPanel.add(lblTipsHowToAdjust);
		// Only Close and the tipped tab's Adjust Tip button are in the focus cycle.
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{cancelButton, btnAdjustTip}));

	}

	protected void openDrawer() {
		SmokeUtils.openDrawer(new OpenDrawerParams(user,
				"Adjusting Tips - Physically open drawer", null, null, true));
	}

	/**
	 * Uses the same adjusted date as the commission label in updateTotalTips, so the viewer covers
	 * the same day.
	 */
	protected void viewCommissions() {
		DialogTransactionCommissionViewerForUser d = new DialogTransactionCommissionViewerForUser(
				user, user, getSelectedDateForDayOfSales());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * With no selected row a message is shown instead; a missing printer is reported through the
	 * exception's own handle method rather than thrown on.
	 */
	protected void reprintReceipt(int tableIndex) {
		HBObject hbo = tables.get(tableIndex).getSelectedObject();
		if (hbo != null) {
			TipEntry t = (TipEntry) hbo;
			int transID = t.getTransactionId();
			try {
				SmokeUtils.reprintReceiptX(transID);
			} catch (ExceptionPrinterMissing e) {
				e.handle();
			}
		} else {
			JOptionPane.showMessageDialog(this,
					"Must select a transaction.");
		}
	}

	/**
	 * The new transaction is read from the tip dialog as soon as setVisible returns and written
	 * into the same row. A row whose tip goes from zero to positive stays in its current table
	 * until the next loadTables call sorts it again.
	 */
	protected void adjustTip(int tableIndex) {
		HBObject hbo = tables.get(tableIndex).getSelectedObject();
		if (hbo != null) {
			TipEntry t = (TipEntry) hbo;
			DialogSetNewTipAmount d = new DialogSetNewTipAmount(user,
					t.getCreditCardTransaction());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			t.setCreditCardTransaction(d.getCreditCardTransaction());
			tables.get(tableIndex).updateSelectedRow(t);
			updateTotalTips();
		} else {
			JOptionPane.showMessageDialog(this,
					"Must select a transaction.");
		}
	}

	/**
	 * Sums tips over the three tables: total adds getTip() of every row, totalForUser adds
	 * getTip(user.getId()). The per-tab sums and counts also cover every row in that tab, not only
	 * the user's share. Each tab title is rebuilt from its base title; the commission label comes
	 * from a database query for the selected day.
	 */
	private void updateTotalTips() {
		double total = 0.00;
		double totalForUser = 0.00;
		double totalForUserCreditCardUnapplied = 0.00;
		double totalForUserCreditCardApplied = 0.00;
		double totalForUserAutomaticGratuity = 0.00;
		int countForUserCreditCardUnapplied = 0;
		int countForUserCreditCardApplied = 0;
		int countForUserAutomaticGratuity = 0;

		for (HBObject hbo : tTipsCreditCardUnapplied.getObjects()) {
			TipEntry te = (TipEntry) hbo;
			total += te.getTip();
			totalForUser += te.getTip(user.getId());
			totalForUserCreditCardUnapplied += te.getTip();
			countForUserCreditCardUnapplied++;
		}

		String sUnapplied = TITLES[TYPE_CREDIT_CARD_TIPS_UNAPPLIED]
				+ countForUserCreditCardUnapplied;

		// Unlike the other two tabs, the amount and average appear here only when the sum is
		// positive, because this tab is loaded with zero tips and gains an amount only after a tip
		// is adjusted. With no positive sum the title ends as, for example, "[5]".
		if (totalForUserCreditCardUnapplied > 0) {
			sUnapplied += " @ "
					+ Constants.CURRENCY.format(totalForUserCreditCardUnapplied)
					+ " | AVG="
					+ Constants.CURRENCY.format(totalForUserCreditCardUnapplied
					/ countForUserCreditCardUnapplied);
		}

		sUnapplied += "]";
		tabbedPane.setTitleAt(TYPE_CREDIT_CARD_TIPS_UNAPPLIED, sUnapplied);

		for (HBObject hbo : tTipsCreditCardApplied.getObjects()) {
			TipEntry te = (TipEntry) hbo;
			total += te.getTip();
			totalForUser += te.getTip(user.getId());
			totalForUserCreditCardApplied += te.getTip();
			countForUserCreditCardApplied++;
		}

		String sApplied = TITLES[TYPE_CREDIT_CARD_TIPS_APPLIED]
				+ countForUserCreditCardApplied
		+ " @ "
		+ Constants.CURRENCY.format(totalForUserCreditCardApplied);

		// The count check keeps the average from dividing by zero; three rows summing to 30.00
		// give an average of 10.00 appended after the formatted total.
		if (countForUserCreditCardApplied > 0) {
			sApplied += " | AVG="
					+ Constants.CURRENCY.format(totalForUserCreditCardApplied
					/ countForUserCreditCardApplied);
		}

		sApplied += "]";
		tabbedPane.setTitleAt(TYPE_CREDIT_CARD_TIPS_APPLIED, sApplied);

		for (HBObject hbo : tTipsAutomaticGratuity.getObjects()) {
			TipEntry te = (TipEntry) hbo;
			total += te.getTip();
			totalForUser += te.getTip(user.getId());
			totalForUserAutomaticGratuity += te.getTip();
			countForUserAutomaticGratuity++;
		}

		String sAutomaticGratuity = TITLES[TYPE_AUTOMATIC_GRATUITY]
				+ countForUserAutomaticGratuity
		+ " @ "
		+ Constants.CURRENCY.format(totalForUserAutomaticGratuity);
		if (countForUserAutomaticGratuity > 0) {
			sAutomaticGratuity += " | AVG="
					+ Constants.CURRENCY.format(totalForUserAutomaticGratuity
					/ countForUserAutomaticGratuity);

		}

		sAutomaticGratuity += "]";
		tabbedPane.setTitleAt(TYPE_AUTOMATIC_GRATUITY, sAutomaticGratuity);

		lblTips.setText(Constants.CURRENCY.format(total));
		lblTipsEmployee.setText(Constants.CURRENCY.format(totalForUser));

		// The commission window starts at the reporting day derived from the adjusted date and
		// ends exactly one day later.
		DateTime selectedDate = getSelectedDateForDayOfSales();

		DateTime start = SmokeUtils.getDayForReporting(selectedDate
				.getMillis());
		DateTime end = start.plusDays(1);

		LOGGER.info("startPanel.getDateTime() = " + startPanel.getDateTime());
		LOGGER.info("start = " + start);
		LOGGER.info("end = " + end);

		Double commissionForUser = db.commissionGetForShift(user.getId(),
				start, end);

		lblCommissionEmployee
				.setText(Constants.CURRENCY.format(commissionForUser));

	}

	/**
	 * Shifts midnight of the chosen date by the start-of-business hour plus ten minutes; with a
	 * start hour of 4 this gives 04:10 on that date, so the moment falls inside that business day.
	 */
	private DateTime getSelectedDateForDayOfSales() {
		return startPanel
				.getDateTime()
				.plusHours(SmokeUtils.getStartOfBusinessDay())
				.plusMinutes(10);
	}

	/**
	 * Clears and refills all three tables for the date in the date panel, then recomputes titles
	 * and totals. A wait cursor is shown while the database work runs.
	 */
	private void loadTables() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		tTipsCreditCardApplied.clear();
		tTipsCreditCardUnapplied.clear();
		tTipsAutomaticGratuity.clear();

		// The same date is passed as both start and end to the employee hours and gratuity
		// queries.
		DateTime dateTime = startPanel.getDateTime();

		// Zero out tips from all employees.
		for (EmployeeHours eh : db.getEmployeeHoursForDate(dateTime, dateTime,
				null)) {
			eh.setCreditTips(0.00);
			// Each employee record is written back at once, before any transaction is loaded.
			eh.updateOrInsert(db);
		}

		LOGGER.info(dateTime);

		LinkedList<CreditCardTransaction> transactions = db
				.loadCreditCardTransactions(dateTime);

		LOGGER.info(transactions.size() + " Credit Transactions");

		for (CreditCardTransaction t : transactions) {
			// A tip above zero puts the row in the tipped table; zero or a negative tip puts it in
			// the table without tips.
			if (t.getTip() > 0) {
				tTipsCreditCardApplied.addRow(new TipEntry(t));
			} else {
				tTipsCreditCardUnapplied
						.addRow(new TipEntry(t));
			}

		}

		LOGGER.info(tTipsCreditCardApplied.getRowCount() + " With Tip");
		LOGGER.info(tTipsCreditCardUnapplied.getRowCount()
				+ " Without Tip");

		LinkedList<TransactionLineItemBasic> transactionsGratuity = db
				.getGratuity(dateTime, dateTime, null);

		LOGGER.info(transactionsGratuity.size()
				+ " Auto Grat Credit Transactions");

		for (TransactionLineItemBasic t : transactionsGratuity) {
			tTipsAutomaticGratuity.addRow(new TipEntry(t));
		}

		// Runs after all three tables are filled so the titles and labels count every row.
		updateTotalTips();

		// Preselecting the last row of each credit card table lets Adjust Tip and Reprint Receipt
		// work without a click; the gratuity table is left without a selection.
		Utils.selectLastRow(tTipsCreditCardApplied);
		Utils.selectLastRow(tTipsCreditCardUnapplied);
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Table events need no handling: the buttons read the current selection when clicked.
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
	 * The id and new date are ignored; loadTables reads the date straight from the date panel.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {

		loadTables();
	}

}
