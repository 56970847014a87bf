/*
 * Shows a report window that compares sales figures across years: each selected year is a column
 * and each period (a day slot, a week, a month or a quarter) is a row, with every cell compared
 * against the previous year in the row that had a figure. The constructor builds the components
 * and, when given a user, fills the year list, precomputes per-year week, month and quarter
 * intervals, wires the metric buttons and listeners, and runs the first report. doReport loads
 * only the visible tab and then sets that tab's flag, so returning to the tab does not reload it;
 * listeners that change inputs clear the relevant flags first. The daily tab holds DayInformation
 * cells in an HBTable and feeds the side panels when a cell is selected. The other tabs fill
 * DefaultTableModels with Value cells drawn by a comparing renderer. loadingData suppresses
 * selection callbacks while a load runs.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackEventAdded;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.helpers.ComparingTableCellsRenderer;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformationRow;
import com.solvitor.smoke.pos.data.misc.reporting.DayReport;
import com.solvitor.smoke.pos.data.reporting.DailySales;
import com.solvitor.smoke.pos.data.reporting.DailySalesAverageTransactionAndTransactionCount;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.reporting.SalesNumbersStatistics;
import com.solvitor.smoke.pos.data.reporting.Value;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Acts as the daily table's selection callback (through CallbackHBTable) and as the event panel's
 * callback (through CallbackEventAdded), so both route back into this dialog.
 */
public class DialogReportSalesProfitLive extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackEventAdded {

	private static final long				serialVersionUID					= 6677016178847164984L;
	/**
	 * Database access taken from SmokeUtils in the constructor and used by every loader.
	 */
	private DatabaseAccessLocal	db;
	/**
	 * Per-day report figures keyed by the day's DateTime, loaded once in the constructor;
	 * loadDaily reads sales, tax, profit, tickets and comps from it for each day cell.
	 */
	private HashMap<DateTime, DayReport>	dayReportsSP;
	/**
	 * Created in buildGUI before anything else uses it; setupButtons, doReport and daySelected all
	 * call into it, so it must exist before they run.
	 */
	private PanelReportEventOccurrance		panelEventOccurrance				= null;
	/**
	 * Metric selector whose button ids 1 to 6 are assigned in setupButtons; its selected id is the
	 * "type" passed to every loader. A new metric changes every tab's figures, so this listener
	 * clears all four loaded flags before reloading the visible tab.
	 */
	private HBButtonGroupForHBButtonNew		buttons = new HBButtonGroupForHBButtonNew(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			dailySearch = false;
			monthlySearch = false;
			weeklySearch = false;
			quarterlySearch = false;
			doReport();
			
		}
		
	}, Constants.RED, false);
	
	
	/**
	 * True only while doReport is rebuilding tables; selection callbacks check it so that rows
	 * added or reselected during a load do not update the day panel mid-build.
	 */
	private boolean							loadingData							= false;
	/**
	 * Per-tab "already loaded" flags for tabs 2, 1, 3 and 0. doReport skips a tab whose flag is
	 * set, and input listeners reset the flags of the tabs their change affects.
	 */
	private boolean							monthlySearch						= false;
	private boolean							weeklySearch						= false;
	private boolean							quarterlySearch						= false;
	private boolean							dailySearch							= false;
	/**
	 * Year to (ISO week number to seven-day interval), built for every year in the list by
	 * buildArrays; loadWeekly looks up the interval for each week row.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, HBInterval>>	weeks	= new LinkedHashMap<>();
	/**
	 * Year to (month number to interval). buildArrays puts only months that have already started,
	 * so a later month has no entry and shows as "N/A".
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, HBInterval>>	months	= new LinkedHashMap<Integer, LinkedHashMap<Integer, HBInterval>>();
	/**
	 * Year to (quarter number to Quarter), holding only quarters already started, by the same rule
	 * as the months map.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, Quarter>>		quarters= new LinkedHashMap<>();
	private final HBPanel							contentPanel					= new HBPanel(new Object());
	private JTabbedPane								tabbedPane							= new JTabbedPane(JTabbedPane.TOP);
	private DefaultListModel<Integer>						yearsModel							= new DefaultListModel<>();
	private JList<Integer>									listYears							= new JList<Integer>(yearsModel);

	/**
	 * Product type checkboxes created in initGUI; getSelectedProductTypes reads their action
	 * commands, which hold the product type ids.
	 */
	private ArrayList<JCheckBox>					checkboxes						= new ArrayList<>();
	private HBButton								btnProfit							= new HBButton("Profit", JLabel.LEFT);
	private HBButton								btnSales								= new HBButton("Sales", JLabel.LEFT);
	private HBButton								btnSalesWithTax							= new HBButton("<html><center>Sales<br>With Tax</html>", JLabel.LEFT);
	private HBButton								btnAverageTicket							= new HBButton("Average Ticket", JLabel.LEFT);
	private HBButton btnTicketCount	= new HBButton("Ticket Count", JLabel.LEFT);
	private HBButton								btnComps						= new HBButton("Comps",JLabel.LEFT);

	private JComboBox<String>								comboBox							= new JComboBox<String>();
	private HBPanel									panelWeekly							= new HBPanel();
	private JScrollPane								scrollPaneWeeklyTotal				= new JScrollPane();
	private JTable									tableWeeklyTotal					= new JTable();
	private HBPanel									panelMonthly						= new HBPanel();
	private JScrollPane								scrollPaneMonthlySales;
	private JScrollPane								scrollPaneMonthlyProfit;
	private JTable									tableMonthlyTotalSales;
	private HBPanel									panelQuarterly						= new HBPanel();
	private JScrollPane								scrollPaneQuarterlySales			= new JScrollPane();
	private JTable									tableQuarterlySales;
	private HBPanel									panelDaily							= new HBPanel();
	private JScrollPane								scrollPaneDailySales				= new JScrollPane();
	private HBTable									tableDailySales;
	private JScrollPane								spYearsToShow						= new JScrollPane();
	private HBPanel									panelDailyStats = new HBPanel();
	private JScrollPane spDailyStatsTotals = new JScrollPane();
	private JTable tableDailyStatsTotals = new JTable();
	private JScrollPane spDailyStatsAverages = new JScrollPane();
	private JTable tableDailyStatsAverages = new JTable();
	private JScrollPane						spDailyStatsAverageTransaction				= new JScrollPane();
	private JTable							tableDailyStatsAverageTransaction			= new JTable();
	private JScrollPane						spDailyStatsTransactionCount				= new JScrollPane();
	private JTable							tableDailyStatsTransactionCount				= new JTable();
	
	/**
	 * Year to number of days with sales, reloaded by buildArrays and used for the "Days of Sales"
	 * and "Avg/Day" rows; a missing year is treated as 0 or skipped, depending on the caller.
	 */
	private HashMap<Integer, Integer>				daysOfSalesForYear;
	
	private HBLabel	lblSales = new HBLabel();
	private HBLabel	lblSalesWithTax = new HBLabel();
	private HBLabel	lblProfit = new HBLabel();
	private HBLabel	lblTicketCount = new HBLabel();
	private HBLabel	lblAverageTicket = new HBLabel();
	private HBLabel	lblSalesGrowth = new HBLabel();
	private HBLabel	lblSalesWithTaxGrowth = new HBLabel();
	private HBLabel lblProfitGrowth = new HBLabel();
	private final HBPanel panel = new HBPanel("Comparison Stats for Day");
	private HBLabel lblGrowth;
	private HBCheckBox	cbShowDate;
	private HBCheckBox cbShowGrowth;
	private HBCheckBox cbShowAsterickForDaysWithTags;
	private HBPanel panelDate;
	private HBButton btnPredictions;

	/**
	 * Builds the window, then loads data only when a user is given: buildGUI creates
	 * panelEventOccurrance and the tables, which initGUI, setupButtons and doReport all need, so
	 * the order cannot change. With a null user the window is only laid out.
	 */
	public DialogReportSalesProfitLive(HBUser user) {
		super(user);
		db = SmokeUtils.getDB();
		daysOfSalesForYear = new HashMap<>();
		dayReportsSP = db.statsDaily();
		lblGrowth = new HBLabel(true,"<center>Growth Compared to");
		cbShowDate = new HBCheckBox("Show Date");
		cbShowGrowth = new HBCheckBox("Show Growth/Loss");
		cbShowAsterickForDaysWithTags = new HBCheckBox("Show Asterick For Days With Tags");
		panelDate = new HBPanel("Years and Numbers to Compare");
		btnPredictions = new HBButton("2023 Prediction -> $1,000,000.00");

		buildGUI();
		if (user != null) {
			initGUI();
			setupButtons();
			addListeners();
			doReport();
		}
	}

	/**
	 * Year list changes only clear the flags; the new years are loaded on the next doReport, for
	 * example from Refresh, a tab switch or a metric button.
	 */
	private void addListeners() {
		listYears.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				monthlySearch = false;
				weeklySearch = false;
				dailySearch = false;
				quarterlySearch = false;
			}
		});
		// The three display checkboxes only change how daily cells are rendered, so they clear
		// just the daily flag and reload.
		cbShowDate.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dailySearch = false;
				doReport();
			}
		});
		cbShowGrowth.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dailySearch = false;
				doReport();
			}
		});
		cbShowAsterickForDaysWithTags.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dailySearch = false;
				doReport();
			}
		});
		// A different starting weekday shifts every daily row, and the weekly, monthly and
		// quarterly tabs are also marked for reload.
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dailySearch = false;
				monthlySearch = false;
				weeklySearch = false;
				quarterlySearch = false;
				doReport();
			}
		});

		// Switching tabs runs doReport, which loads the newly visible tab only if its flag is
		// clear.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				doReport();
			}
		});
	}

	/**
	 * Checks the display options by default, creates the product type checkboxes, fills the year
	 * list from the first sales year up to the current year, selects the newest years, and
	 * precomputes the period intervals.
	 */
	private void initGUI() {
		cbShowDate.setSelected(true);
		cbShowGrowth.setSelected(true);
		cbShowAsterickForDaysWithTags.setSelected(true);
		int y = 0;
		// Checkboxes are placed four per column, 20 pixels apart, starting at x 340: when y
		// reaches 80 it wraps to 0 and x moves right by the width, so the fifth box starts a
		// second column at x 460.
		int x = 340;
		int width = 120;
		for (Map.Entry<Integer, ProductType> entrySet : ProductType.getProductTypesActiveOnly().entrySet()) {
			JCheckBox chkbox = new JCheckBox(entrySet.getValue().getName());
			chkbox.setActionCommand(String.valueOf(entrySet.getKey()));
			chkbox.setBounds(x, y, width, 23);
			chkbox.setSelected(true);
			chkbox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					monthlySearch = false;
					weeklySearch = false;
					dailySearch = false;
					quarterlySearch = false;
				}
			});
			// The checkboxes are created disabled and hidden; they are still added to the list
			// that getSelectedProductTypes reads, and they start selected, so the selection counts
			// as "all".
			chkbox.setEnabled(false);
			chkbox.setVisible(false);
			panelDate.add(chkbox);
			checkboxes.add(chkbox);
			
			y += 20;
			if (y == 80) {
				y = 0;
				x += width;
			}
		}

		int firstYear = SmokeUtils.getFirstYearOfSales();
		// For the store id 20 the year list starts at 2023, whatever the first sales year is.
		if (SmokeUtils.getStoreId() == 20) {
			firstYear = 2023;
		}
		int lastYear = new DateTime().getYear();
		for (int y1 = firstYear; y1 <= lastYear; y1++) {
			yearsModel.addElement(y1);
		}	
		// Selects up to the four newest years. With 2015 to 2024 (ten entries) end is 9 and start
		// is 6, so 2021 to 2024 are selected; with four or fewer entries end - 3 is not above 0,
		// so every year is selected.
		int end = yearsModel.size()-1;
		int start = 0;
		if ((end-3) > 0) {
			start = (end-3);
		}
		listYears.setSelectionInterval(start, end);

		// Intervals are built for every listed year, not just the selected ones, so changing the
		// selection later needs no rebuild.
		buildArrays();
	}

	private LinkedList<Integer> getYears() {
		return getYears(false);
	}

	/**
	 * Returns years in list index order; the model was filled in ascending order and
	 * getSelectedIndices is ascending, so loaders iterate oldest to newest. Their "previous year"
	 * comparisons depend on that order.
	 */
	private LinkedList<Integer> getYears(boolean allYears){
		LinkedList<Integer> years = new LinkedList<>();
		if (allYears) {
			for (int i = 0; i < listYears.getModel().getSize(); i++) {
				years.add(yearsModel.getElementAt(i));
			}
		} else {
			for (int i : listYears.getSelectedIndices()) {
				years.add(yearsModel.getElementAt(i));
			}
		}
		return years;
	}


	/**
	 * Refreshes the days-of-sales counts and fills the weeks, months and quarters maps for every
	 * year in the list. Months and quarters are kept only when their start is before the current
	 * instant; weeks are kept whole, and loadWeekly checks the start time itself.
	 */
	private void buildArrays() {
		daysOfSalesForYear = db.getDaysOfSalesPerYear();
		DateTime now = new DateTime();
		for (int y : getYears(true)) {
			weeks.put(y, buildWeeksForYear(y));
			LinkedHashMap<Integer, HBInterval> monthsForYear = new LinkedHashMap<>();
			for (int m = 1; m <= 12; m++) {
				HBInterval interval = Month.getInterval(y, m);
				if (interval.getStartMillis() < now.getMillis()) {
					monthsForYear.put(m, interval);
				}
			}
			months.put(y, monthsForYear);
			
			LinkedHashMap<Integer, Quarter> quartersForYear = new LinkedHashMap<>();
			for (int q = 1; q <= 4; q++) {
				Quarter quarter = Quarter.getQuarterForQuarterNumber(y, q);
				if (quarter.getInterval().getStartMillis() < now.getMillis()) {
					quartersForYear.put(q, quarter);
				}
			}
			quarters.put(y, quartersForYear);
		}
	}

	/**
	 * Maps each ISO week number of a weekyear to a Monday-to-Monday interval. Starting from the
	 * Monday of week 1 of the weekyear of Utils.getFirstMonday(year), it steps seven days at a
	 * time until the week number returns to 1, which is week 1 of the next weekyear and is not
	 * stored. For the weekyear 2020, week 1 begins Monday 30 December 2019 and the keys run 1 to
	 * 53.
	 */
	private LinkedHashMap<Integer, HBInterval> buildWeeksForYear(int year) {
		LinkedHashMap<Integer, HBInterval> weeks = new LinkedHashMap<>();
		DateTime dt = Utils.getFirstMonday(year);
		DateTime dm = dt.withWeekOfWeekyear(1).withDayOfWeek(DateTimeConstants.MONDAY);
		HBInterval d14 = new HBInterval(dm, dm.plusDays(7));
		int	weekOfYear = dm.getWeekOfWeekyear();
		weeks.put(weekOfYear, d14);
		dm = dm.plusDays(7);
		weekOfYear = dm.getWeekOfWeekyear();
		// The loop needs weekOfYear from the previous step; the inner check stops week 1 of the
		// next weekyear from replacing the entry stored before the loop.
		while (weekOfYear != 1) {
			HBInterval interval = new HBInterval(dm, dm.plusDays(7));
			weekOfYear = dm.getWeekOfWeekyear();
			if (weekOfYear > 1) {
				weeks.put(weekOfYear, interval);
			}
			dm = dm.plusDays(7);
		}
		return weeks;
	}
	
	
	/**
	 * Fills the comparison panel for a selected day cell, or hides the panels for null or non-day
	 * objects. It does nothing while loadingData is set.
	 */
	protected void daySelected(HBObject hbo) {
		if (!loadingData) {
			if (hbo != null && (hbo instanceof DayInformation)) {
				panelEventOccurrance.setVisible(true);
				panel.setVisible(true);
				DayInformation di = (DayInformation) hbo;
				panelEventOccurrance.setValue(di);
				// Compare ids 1, 2 and 3 match the Sales, Sales With Tax and Profit button ids
				// from setupButtons. Switching the id makes getNumberToUse and the growth label
				// report that metric for the same day.
				di.setCompareOn(1);
				lblSales.setText(Constants.CURRENCY.format(di.getNumberToUse()));
				lblSalesGrowth.setText(di.getGrowthLabel(false));
				if (di.isGrowth()) {
					lblSalesGrowth.setFontColorToGreen();
				} else {
					lblSalesGrowth.setFontColorToRed();
				}
				
				di.setCompareOn(2);
				lblSalesWithTax.setText(Constants.CURRENCY.format(di.getNumberToUse()));
				lblSalesWithTaxGrowth.setText(di.getGrowthLabel(false));
				if (di.isGrowth()) {
					lblSalesWithTaxGrowth.setFontColorToGreen();
				} else {
					lblSalesWithTaxGrowth.setFontColorToRed();
				}
				
				di.setCompareOn(3);
				lblProfit.setText(Constants.CURRENCY.format(di.getNumberToUse()));
				lblProfitGrowth.setText(di.getGrowthLabel(false));
				if (di.isGrowth()) {
					lblProfitGrowth.setFontColorToGreen();
				} else {
					lblProfitGrowth.setFontColorToRed();
				}
				
				// Ticket count and average ticket can be null on a DayInformation; they are shown
				// as 0 and as 0 formatted as currency.
				String ticketCount = "0";
				if (di.getTicketCount() != null) {
					ticketCount = di.getTicketCount().toString();
				}
				lblTicketCount.setText(ticketCount);

				double averageTicket = 0;
				if (di.getAverageTicket() != null) {
					averageTicket = di.getAverageTicket();
				}
				lblAverageTicket.setText(Constants.CURRENCY.format(averageTicket));
				
				// Restores the compare id to the selected metric, so the cell in the table keeps
				// showing that metric and the compared-to date below refers to it.
				di.setCompareOn(buttons.getSwitchedButtonId());
				if (di.getComparedToDate() != null) {
					lblGrowth.setText(true,"<center>Growth Compared to<br>" + Constants.TIME_FORMAT_FULL_DATE.format(di.getComparedToDate().getMillis()));
					lblGrowth.setFontColorToYellow();
				} else {
					lblGrowth.setText(true,"<center>NO PREVIOUS YEAR<br>DATA TO COMPARE TO.");
					lblGrowth.setFontColorToRed();
				}
			} else {
				panelEventOccurrance.clearValue();
				panelEventOccurrance.setVisible(false);
				panel.setVisible(false);
			}
		}
	}
	
	/**
	 * Registers the six metric buttons under ids 1 to 6 in the order the loaders and daySelected
	 * expect, selects id 2 (Sales With Tax) by default, and shows Comps only to admin or developer
	 * users. A failure while adding the buttons is shown to the user and the window stays open.
	 */
	private void setupButtons() {
		panelEventOccurrance.setupGUI();
		try {
			buttons.add(1, btnSales);
			buttons.add(2, btnSalesWithTax);
			buttons.add(3, btnProfit);
			buttons.add(4, btnAverageTicket);
			buttons.add(5, btnTicketCount);
			buttons.add(6, btnComps);
			buttons.setSwitchedButtonId(2);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "ERROR LOADING WINDOW. CONTACT SUPPORT. ERR-REP-SP-516");
		}
		
		btnComps.setVisible(SystemAccess.userIsAdminOrDev(user));
	}
	
	/**
	 * Reloads the visible tab if its flag is clear. Tab indexes 0 to 3 are Daily, Weekly, Monthly
	 * and Quarterly in buildGUI's add order. The Daily Stats tab (index 4) has no branch of its
	 * own; its tables are filled by loadDaily.
	 */
	private void doReport() {
		Utils.setWaitCursor(this);
		loadingData = true;
		int type = buttons.getSwitchedButtonId();
		LOGGER.info("TYPE = "+type);
		HBTable table = null;
		Integer row = null;
		Integer col = null;
		// The event panel belongs to the Daily tab only, so it is shown only while that tab is
		// selected.
		panelEventOccurrance.setVisible(tabbedPane.getSelectedIndex() == 0);
		if (tabbedPane.getSelectedIndex() == 0) {
			if (!dailySearch) {
				LOGGER.info("Loading Daily | Type: "+type);
				// The selected cell is saved before the rebuild so it can be selected again
				// afterwards; only the daily table gets this restore.
				row = tableDailySales.getSelectedRow();
				col = tableDailySales.getSelectedColumn();
				loadDaily(type);
				table = tableDailySales;
				dailySearch = true;
			}
		} else if (tabbedPane.getSelectedIndex() == 1) {
			if (!weeklySearch) {
				LOGGER.info("Loading Weekly | Type: "+type);
				loadWeekly(tableWeeklyTotal, type);
				weeklySearch = true;
			}
		} else if (tabbedPane.getSelectedIndex() == 2) {
			if (!monthlySearch) {
				LOGGER.info("Loading Monthly | Type: "+type);
				loadMonthly(tableMonthlyTotalSales, type);
				monthlySearch = true;
			}
		} else if (tabbedPane.getSelectedIndex() == 3) {
			if (!quarterlySearch) {
				LOGGER.info("Loading Quarterly | Type: "+type);
				loadQuarterly(tableQuarterlySales,  type);
				quarterlySearch = true;
			}
		}
		contentPanel.updateUI();
		// loadingData is cleared before daySelected(null), so that call runs and hides the day
		// panels. Reselecting the saved cell can then fire the table selection callback and show
		// them again for that cell.
		loadingData = false;
		daySelected(null);
		if (table != null && row != null && col != null) {
			table.selectCell(row, col);
		}
		Utils.setDefaultCursor(this);
	}

	/**
	 * Returns the ids of the checked product types, or an empty list when every box is checked (or
	 * there are no boxes), so an empty result stands for "no filter".
	 */
	private ArrayList<Integer> getSelectedProductTypes() {
		ArrayList<Integer> productTypes = new  ArrayList<>();
		boolean allSelected = true;
		for (JCheckBox chkbox : checkboxes) {
			if (chkbox.isSelected()) {
				productTypes.add(Integer.parseInt(chkbox.getActionCommand())); 
			} else {
				allSelected = false;
			}
		}
		if (allSelected) {
			productTypes = new ArrayList<>();
		}
		return productTypes;
	}
	
	
	
	/**
	 * Fills the weekly table with one row per week number from 1 to 53 and one column per selected
	 * year, then appends the summary rows. A cell shows "N/A" when that year has no such week or
	 * the week has not started yet, and "NO SALES" when there is no report or the figure is not
	 * above zero.
	 */
	private void loadWeekly(JTable table, int type) {
		LinkedHashMap<Integer, SalesNumbersStatistics> stats = new LinkedHashMap<>();
		LinkedList<Integer> years = getYears();
		DefaultTableModel model = ((DefaultTableModel)table.getModel());
		// The model is cut back to the "Week #" column, so the column count check below passes for
		// any non-empty selection and the year columns are added again on each load.
		model.setRowCount(0);
		model.setColumnCount(1);
		LinkedHashMap<Integer, Integer> yearTotal = new LinkedHashMap<>();
		for (int y : getYears()) {
			stats.put(y, new SalesNumbersStatistics(y));
			yearTotal.put(y, 0);
		}
		if (years.size()+1 != table.getColumnCount()) {
			int columnsAdded = 0;
			for (int y : years) {
				model.addColumn(String.valueOf(y));
				columnsAdded++;
			}
			for (int i = 2; i <= columnsAdded; i++) {
				table.getColumnModel().getColumn(i).setPreferredWidth(140);	
			}
		}
		
		getSelectedProductTypes();

		DateTime now = new DateTime();
		// Weekly reports are looked up by the interval's start DateTime. Joda DateTime equality
		// needs the same instant and the same chronology, so the keys must match the interval
		// starts, zone included.
		HashMap<DateTime, DayReport> statsWeekly = db.statsWeekly();
		for (DayReport r : statsWeekly.values()) {
			if (r.getDate().getYear() == 2018 && r.getDate().getMonthOfYear() == 1) {
				LOGGER.info(r.getDate());
			}
		}
		for (int w = 1; w <= 53; w++) {
			Vector<Object> v = new Vector<>();
			v.add(w);
			int previousYear = 0;
			for (int y : years) {
				SalesNumbersStatistics stat = stats.get(y);
				HBInterval i = weeks.get(y).get(w);
				if (i != null) {
					if (now.isAfter(i.getStartMillis())) {
						DateTime start = i.getStart();
						LOGGER.info("Loading " + y + "-W" + w + " - Start Date:" + start);
						DayReport r = statsWeekly.get(start);
						if (r != null) {
							// previousYear changes only when a year has a positive figure. For a
							// row where 2022 has 1000, 2023 has no sales and 2024 has 1200, the
							// 2024 cell is Value(1200, 1000), compared against 2022.
							int numberForWeek = r.getNumberToUse(type);
							if (numberForWeek > 0) {
								// The last argument is true when the week does not contain the
								// current instant, that is, when the week is already over.
								stat.addNumber(null, "Week #" + w, numberForWeek, !i.contains(System.currentTimeMillis()));
								int total = yearTotal.get(y);
								total += numberForWeek;
								yearTotal.put(y, total);
								Value value = new Value(numberForWeek, previousYear);
								v.add(value);
								previousYear = numberForWeek;
							} else {
								v.add("NO SALES");
							}
						} else {
							v.add("NO SALES");
						}
					} else {
						v.add("N/A");
					}
				} else {
					v.add("N/A");
				}
			}
			model.addRow(v);
		}
		
		addStatsToModel(model, stats);
	}

	/**
	 * Fills the monthly table with twelve month rows and one column per selected year, then
	 * appends the summary rows. Unlike the weekly tab, a month with a report is added even when
	 * its figure is zero, and that zero becomes the next year's comparison base.
	 */
	private void loadMonthly(JTable table, int type) {
		LinkedHashMap<Integer, SalesNumbersStatistics> stats = new LinkedHashMap<>();
		LinkedList<Integer> years = getYears();
		LinkedHashMap<Integer, Integer> yearTotal = new LinkedHashMap<>();
		for (int y : years) {
			stats.put(y, new SalesNumbersStatistics(y));
			yearTotal.put(y, 0);
		}
		DefaultTableModel model = ((DefaultTableModel)table.getModel());
		model.setRowCount(0);
		model.setColumnCount(1);
		if (years.size()+1 != table.getColumnCount()) {
			int columnsAdded = 0;
			for (int y : years) {
				model.addColumn(String.valueOf(y));
				columnsAdded++;
			}
			for (int i = 2; i <= columnsAdded; i++) {
				table.getColumnModel().getColumn(i).setPreferredWidth(140);	
			}
		}
		getSelectedProductTypes();

		for (int m = 1; m <= 12; m++) {
			Vector<Object> v = new Vector<>();
			// A fixed year and day 1 are used only to format the month name, which comes from the
			// default locale.
			v.add(new SimpleDateFormat("MMMM").format(new DateTime(2014, m, 1, 0, 0).getMillis()));
			int previousYear = 0;
			// Monthly reports are keyed by the month interval's start DateTime, so the same Joda
			// equality rule as the weekly lookup applies.
			HashMap<DateTime, DayReport> statsMonthly = db.statsMonthly();
			for (int y : years) {
				SalesNumbersStatistics stat = stats.get(y);
				HBInterval i = months.get(y).get(m);
				LOGGER.info("Loading " + y + "-" + m);
				if (i != null) {
					DayReport r = statsMonthly.get(i.getStart());
					if (r != null) {
						int numberForMonth = r.getNumberToUse(type);
						// Records each month under a "month-year" label such as "3-2023", flagged
						// as complete when the month does not contain the current instant.
						stat.addNumber(null, m + "-" + y, numberForMonth, !i.contains(System.currentTimeMillis()));
						int total = yearTotal.get(y);
						total += numberForMonth;
						yearTotal.put(y, total);
						Value value = new Value(numberForMonth, previousYear);
						v.add(value);
						previousYear = numberForMonth;
					} else {
						v.add("N/A");
					}
				} else {
					v.add("N/A");
				}
			}
			model.addRow(v);
		}
		
		addStatsToModel(model, stats);
	}

	/**
	 * Appends a blank separator row and then the Days of Sales, Total, Average, Lowest and Highest
	 * rows. Each year's cell is compared with the year before it in the stats order, which is
	 * ascending. Totals and averages are cast to int, which truncates, so an average of 1234.9
	 * shows as 1234.
	 */
	private void addStatsToModel(DefaultTableModel model, LinkedHashMap<Integer, SalesNumbersStatistics> stats) {
		Vector<Object> daysOfSales = new Vector<Object>();
		Vector<Object> total = new Vector<Object>();
		Vector<Object> avg = new Vector<Object>();
		Vector<Object> min = new Vector<Object>();
		Vector<Object> max = new Vector<Object>();
		Vector<Object> empty = new Vector<Object>();
		model.addRow(empty);
		daysOfSales.addElement(Utils.makeTextBoldWithColor("Days of Sales", true, Color.BLACK));
		total.addElement(Utils.makeTextBoldWithColor("Total", true, Color.BLACK));
		avg.addElement(Utils.makeTextBoldWithColor("Average", true, Color.BLACK));
		min.addElement(Utils.makeTextBoldWithColor("Lowest", true, Color.BLACK));
		max.addElement(Utils.makeTextBoldWithColor("Highest", true, Color.BLACK));
		int prevDaysOfSales = 0;
		double prevTotal = 0;
		double prevAvg = 0;
		double prevMin = 0;
		double prevMax = 0;
		for (SalesNumbersStatistics stat : stats.values()) {
			double average = stat.getAverage();
			// A year with no days-of-sales entry shows 0 and is compared as 0.
			Integer daysOfSalesForYearCount = daysOfSalesForYear.get(stat.getYear());
			if (daysOfSalesForYearCount == null) {
				LOGGER.info("TEST");
				daysOfSalesForYearCount = 0;
			}
			Value v = new Value(daysOfSalesForYearCount, prevDaysOfSales, true);
			
			daysOfSales.add(v);
			total.add(new Value((int)stat.getTotal(), (int)prevTotal));
			avg.add(new Value((int)average, (int)prevAvg));
			// Lowest and Highest use the period string of the extreme value as their label; "Not
			// available yet." is shown when the statistics have no period string, which is the
			// case when nothing was recorded for that year.
			if (stat.getMinPeriodString(false) != null) {
				min.add(new Value(null, stat.getMinPeriodString(false), stat.getMin(), prevMin, false));
			} else {
				min.add("Not available yet.");
			}
			if (stat.getMaxPeriodString(false) != null) {
				max.add(new Value(null, stat.getMaxPeriodString(false), stat.getMax(), prevMax, false));
			} else {
				max.add("Not available yet.");
			}
			Integer previousYearSales = daysOfSalesForYear.get(stat.getYear());
			if (previousYearSales == null) {
				previousYearSales = 0;
			}
			prevDaysOfSales = previousYearSales;
			prevTotal = stat.getTotal();
			prevAvg = average;
			prevMin = stat.getMin();
			prevMax = stat.getMax();
		}
		model.addRow(daysOfSales);
		model.addRow(total);
		model.addRow(avg);
		model.addRow(min);
		model.addRow(max);
	}
	
	
	/**
	 * Adds the summary rows to the top of the daily table. Each insert goes to index 0, so the
	 * final order from the top is Days of Sales, Total, Average, Highest, Lowest, a blank
	 * separator, then the day rows.
	 */
	private void addStatsToHBTable(HBTable table, LinkedHashMap<Integer, SalesNumbersStatistics> stats, boolean showDate, boolean showGrowth, boolean showAsterick) {
		Integer compareOn = buttons.getSwitchedButtonId();
		DayInformationRow daysOfSales = new DayInformationRow("Days of Sales", Color.LIGHT_GRAY);
		DayInformationRow total = new DayInformationRow("Total", Color.LIGHT_GRAY);
		DayInformationRow avg = new DayInformationRow("Average", Color.LIGHT_GRAY);
		DayInformationRow min = new DayInformationRow("Lowest", Color.LIGHT_GRAY);
		DayInformationRow max = new DayInformationRow("Highest", Color.LIGHT_GRAY);

		int prevDaysOfSales = 0;
		double prevTotal = 0;
		double prevAvg = 0;
		LOGGER.info("LOADING...");
		for (SalesNumbersStatistics stat : stats.values()) {
			double average = stat.getAverage();
			Integer daysOfSalesForYearCount = daysOfSalesForYear.get(stat.getYear());
			// A year with no days-of-sales entry adds no cell to any of the five rows and does not
			// move the previous values, so the next year is compared with the last year that had
			// an entry.
			if (daysOfSalesForYearCount != null) {				
				daysOfSales.addDayInformation(getStatDayInformation(null, daysOfSalesForYearCount, prevDaysOfSales, showDate, showGrowth, showAsterick));
				total.addDayInformation(getStatDayInformation(null, stat.getTotal(), prevTotal, showDate, showGrowth, showAsterick));
				avg.addDayInformation(getStatDayInformation(null, average, prevAvg, showDate, showGrowth, showAsterick));
				DayInformation minDayInformation = stat.getMinDayInformation();
				LOGGER.info(stat);
				LOGGER.info(minDayInformation);
				// The min and max day cells come from the statistics. Each is set to the selected
				// metric and the display options before being added, so it renders like the day
				// cells.
				minDayInformation.setCompareOn(compareOn);
				minDayInformation.setInformationToShow(showDate, showGrowth, showAsterick);
				minDayInformation.makeStat();
				min.addDayInformation(minDayInformation);
				DayInformation maxDayInformation = stat.getMaxDayInformation();
				maxDayInformation.setCompareOn(compareOn);
				maxDayInformation.setInformationToShow(showDate, showGrowth, showAsterick);
				maxDayInformation.makeStat();
				max.addDayInformation(maxDayInformation);
				
				prevDaysOfSales = daysOfSalesForYear.get(stat.getYear());
				prevTotal = stat.getTotal();
				prevAvg = average;
			}
		}

		table.insertRow(0, new DayInformationRow("", Color.BLACK, stats.values().size()));
		table.insertRow(0, min);
		table.insertRow(0, max);
		table.insertRow(0, avg);
		table.insertRow(0, total);
		table.insertRow(0, daysOfSales);
	}

	
	/**
	 * Wraps a plain number in a DayInformation whose comparison target is a second DayInformation
	 * holding prevNumber, so summary cells can show growth like the day cells. This double version
	 * serves totals and averages.
	 */
	private DayInformation getStatDayInformation(String label, double number, double prevNumber, boolean showDate, boolean showGrowth, boolean showAsterick) {
		DayInformation di = new DayInformation();
		DayInformation diPrev = new DayInformation();
		diPrev.setData(label, prevNumber, null);
		di.setData(label, number, diPrev);
		di.setInformationToShow(showDate, showGrowth, showAsterick);
		di.makeStat();
		return di;
	}


	/**
	 * The int version has the same behaviour; Java overload resolution picks it for the integer
	 * days-of-sales counts.
	 */
	private DayInformation getStatDayInformation(String label, int number, int prevnNumber, boolean showDate, boolean showGrowth, boolean showAsterick) {
		DayInformation di = new DayInformation();
		DayInformation diPrev = new DayInformation();
		diPrev.setData(label, prevnNumber, null);
		di.setData(label, number, diPrev);
		di.setInformationToShow(showDate, showGrowth, showAsterick);
		di.makeStat();
		return di;
	}


	/**
	 * Shared per-year running total. loadDaily resets the selected years to 0 and adds each
	 * positive day figure, and viewPredictions reads the current and previous year from it.
	 * loadQuarterly declares a local map with the same name, so it does not touch this field.
	 */
	LinkedHashMap<Integer, Integer> yearTotal = new LinkedHashMap<>();
	
	/**
	 * Fills the quarterly table with four quarter rows, plus a prediction row under the quarter
	 * that contains today, and one column per selected year. It then appends the common summary
	 * rows and two quarterly-only rows: average per day of sales, and an expected full-year
	 * figure.
	 */
	private void loadQuarterly(JTable table, int type) {
		LinkedHashMap<Integer, SalesNumbersStatistics> stats = new LinkedHashMap<>();
		LinkedList<Integer> years = getYears();
		LinkedHashMap<Integer, Integer> yearTotal = new LinkedHashMap<>();
		for (int y : years) {
			stats.put(y, new SalesNumbersStatistics(y));
			yearTotal.put(y, 0);
		}
		
		DefaultTableModel model = ((DefaultTableModel)table.getModel());
		model.setRowCount(0);
		model.setColumnCount(1);
		if (years.size()+1 != table.getColumnCount()) {
			int columnsAdded = 0;
			for (int y : years) {
				model.addColumn(String.valueOf(y));
				columnsAdded++;
			}
			for (int i = 2; i <= columnsAdded; i++) {
				table.getColumnModel().getColumn(i).setPreferredWidth(140);	
			}
		}
		getSelectedProductTypes();
		DateTime now = new DateTime();
		
		
		// Set when a year's quarter with data contains the current instant. Because it is
		// reassigned for each year that has data, the prediction row is added only when that
		// happens in the last year with data in the row.
		boolean addPrediction = false;
		HashMap<DateTime, DayReport> statsQuarterly = db.statsQuarterly();
		for (int q = 1; q <= 4; q++) {
			Vector<Object> v = new Vector<>();
			v.add("Quarter " + q);
			int previousYear = 0;
			Quarter predictionQuarterA = Quarter.getCurrentQuarter();
			Quarter.getQuarterForQuarterNumber(predictionQuarterA.getYear() - 1, predictionQuarterA.getQuarter());
			int previousYearForPredictionComparisonNumber = 0;
			for (int y : years) {
				LOGGER.info("Loading " + y + "-Q" + q);
				Quarter quarter = quarters.get(y).get(q);
				if (quarter != null) {
					DateTime startOfQuarter = quarter.getStart();
					SalesNumbersStatistics stat = stats.get(y);
					DayReport statsForQuarter = statsQuarterly.get(startOfQuarter);
					if (statsForQuarter != null) {
						int numberForQuarter = statsForQuarter.getNumberToUse(type);
						stat.addNumber(null, quarter.getQuarterString(), numberForQuarter, !quarter.contains(new DateTime()));
						int total = yearTotal.get(y);
						total += numberForQuarter;
						yearTotal.put(y, total);
						Value value = new Value(numberForQuarter, previousYear);
						// For the running quarter the cell is labelled with the days left, and the
						// previous column's figure is kept as the base for the prediction row.
						addPrediction = quarter.getInterval().contains(now.getMillis());
						if (addPrediction) {
							value.setLabel("CURRENT [" + quarter.getRemainingDaysInQuarter() + " days left]");
							
							previousYearForPredictionComparisonNumber = previousYear;
							LOGGER.info("PREVIOUS YEAR FOR PREDICTION COMPARISON = "+previousYearForPredictionComparisonNumber);
						}
						
						v.add(value);
						previousYear = numberForQuarter;
					} else {
						v.add("N/A");
					}
				} else {
					v.add("N/A");
				}
			}
			model.addRow(v);
			
			// The prediction row has blank cells for every year but the last and places the
			// prediction under the last column, taking its base amount from the current quarter's
			// cell in this row.
			if (addPrediction) {
				Vector<Object> vPrediction = new Vector<>();
				vPrediction.add(predictionQuarterA.getQuarterString() + " Prediction");
				for (int yearBuffer = 1; yearBuffer < years.size(); yearBuffer++) {
					vPrediction.add("");
				}
				Object o = v.get(v.size() - 1);
				double amount = 0;
				if (o instanceof Value) {
					Value value = (Value) o;
					amount = value.getAmount();
				} else if (o instanceof String) {
					amount = Double.parseDouble((String) o);
				} else {
					JOptionPane.showMessageDialog(this, "Couldn't parse out value in column to make prediction?!");
				}
				
				int daysInQuarter = predictionQuarterA.getDaysInQuarter();
				int daysIntoQuarter = predictionQuarterA.getDaysIntoQuarter();
				// Projects the quarter linearly: the amount so far divided by the days elapsed
				// gives a whole-number daily rate, which is multiplied by the days in the quarter.
				// 45,000 after 30 days of a 91-day quarter gives 1,500 per day and a prediction of
				// 136,500, compared with the same quarter of the previous column year.
				int perDayInQuarter = (int) (amount / (double) (daysIntoQuarter));
				int predictionAmount = (perDayInQuarter * daysInQuarter);
				Value value = new Value(predictionAmount, previousYearForPredictionComparisonNumber);
				value.setLabel("PREDICTION");
				vPrediction.add(value);
				model.addRow(vPrediction);
				addPrediction = false;
			}
		}

		addStatsToModel(model, stats);
		
		Vector<Object> vAverage = new Vector<>();
		vAverage.add(Utils.makeTextBoldWithColor("Avg/Day", true, Color.BLACK));
		DateTime dt = new DateTime();
		int previousAverage = 0;
		int currentYear = dt.getYear();
		// Avg/Day divides the year's summed quarter figures by its days of sales, rounded with
		// Utils.round and cast to int; with no days entry, or zero days, it shows 0. 360,000 over
		// 300 days gives 1,200.
		for (int y : years) {
			Integer days = daysOfSalesForYear.get(y);
			int avg = 0;
			if (days != null && days > 0) {
				double avgDouble = ((double)(yearTotal.get(y)) / (double)days);
				avg = (int)(Utils.round(avgDouble).doubleValue());
			}
			vAverage.add(new Value(avg, previousAverage));
			previousAverage = avg;
		}
		
		model.addRow(vAverage);

		
		Vector<Object> vExpected = new Vector<>();
		vExpected.add(Utils.makeTextBoldWithColor("Expected", true, Color.BLACK));
		int previousExpected = 0;
		// Past years show their quarter total as the expected figure. The current year is scaled
		// from the day of the year to 365, so 100,000 by day 73 gives 100,000 / 73 × 365 =
		// 500,000.
		for (int y : years) {
			int expected = 0;
			if (currentYear != y) {
				expected = (int)yearTotal.get(y);
			} else {
				expected = (int)(Utils.round(((double)yearTotal.get(y) / (double)dt.getDayOfYear()) * (double)365).doubleValue());
			}
			vExpected.add(new Value(expected, previousExpected));
			previousExpected = expected;
		}
		model.addRow(vExpected);
		
	}

	/**
	 * Builds the daily grid plus the four day-of-week breakdown tables. With no year selected, the
	 * transaction breakdown tables are left empty.
	 */
	private void loadDaily(int type) {
		// Statistics per selected year collect the positive day figures, and their min, max and
		// average feed the summary rows added by addStatsToHBTable.
		LinkedHashMap<Integer, SalesNumbersStatistics> stats = new LinkedHashMap<>();
		LOGGER.info("Loading Daily...");
		LinkedList<Integer> years = getYears();
		
		for (int y : years) {
			yearTotal.put(y, 0);
			stats.put(y, new SalesNumbersStatistics(y));
		}
		// Rebuilding the daily table from metadata for the selected years clears its rows and sets
		// one column per year.
		tableDailySales.rebuild(DayInformationRow.getMetaData(user, this, DayInformationRow.MDI_BASIC, years));
		
		DefaultTableModel modelBreakdownDOWTotals = ((DefaultTableModel)tableDailyStatsTotals.getModel());
		modelBreakdownDOWTotals.setRowCount(0);
		modelBreakdownDOWTotals.setColumnCount(1);
		

		DefaultTableModel modelBreakdownDOWAverages = ((DefaultTableModel)tableDailyStatsAverages.getModel());
		modelBreakdownDOWAverages.setRowCount(0);
		modelBreakdownDOWAverages.setColumnCount(1);
		

		DefaultTableModel modelBreakdownDOWAverageTransaction = ((DefaultTableModel)tableDailyStatsAverageTransaction.getModel());
		modelBreakdownDOWAverageTransaction.setRowCount(0);
		modelBreakdownDOWAverageTransaction.setColumnCount(1);

		DefaultTableModel modelBreakdownDOWTransactionCount = ((DefaultTableModel)tableDailyStatsTransactionCount.getModel());
		modelBreakdownDOWTransactionCount.setRowCount(0);
		modelBreakdownDOWTransactionCount.setColumnCount(1);
		
		// The breakdown tables were cut back to their day column above, so they get their year
		// columns again on every load (the daily table, rebuilt already, has them).
		if (years.size()+1 != modelBreakdownDOWTotals.getColumnCount()) {
			int columnsAdded = 0;
			for (int y : years) {
				modelBreakdownDOWTotals.addColumn(String.valueOf(y));
				modelBreakdownDOWAverages.addColumn(String.valueOf(y));
				modelBreakdownDOWAverageTransaction.addColumn(String.valueOf(y));
				modelBreakdownDOWTransactionCount.addColumn(String.valueOf(y));
				columnsAdded++;
			}
			modelBreakdownDOWTotals.addColumn("Overall");
			modelBreakdownDOWAverages.addColumn("Overall");
			modelBreakdownDOWAverageTransaction.addColumn("Overall");
			modelBreakdownDOWTransactionCount.addColumn("Overall");
			
			
			tableDailyStatsAverages.getColumnModel().getColumn(1).setPreferredWidth(50);
			tableDailyStatsTotals.getColumnModel().getColumn(1).setPreferredWidth(50);
			tableDailyStatsAverageTransaction.getColumnModel().getColumn(1).setPreferredWidth(50);
			tableDailyStatsTransactionCount.getColumnModel().getColumn(1).setPreferredWidth(50);
			tableDailyStatsAverages.getColumnModel().getColumn(2).setPreferredWidth(50);
			tableDailyStatsTotals.getColumnModel().getColumn(2).setPreferredWidth(50);
			tableDailyStatsAverageTransaction.getColumnModel().getColumn(2).setPreferredWidth(50);
			tableDailyStatsTransactionCount.getColumnModel().getColumn(2).setPreferredWidth(50);

			contentPanel.updateUI();
			tableDailyStatsAverages.updateUI();
			tableDailyStatsTotals.updateUI();
			tableDailyStatsAverageTransaction.updateUI();
			tableDailyStatsTransactionCount.updateUI();
		}
		
		getSelectedProductTypes();
		
		// Combo index 0 is "Default", for which the database supplies the start weekday; indexes 1
		// to 7 are Monday to Sunday, the same numbering as Joda's day-of-week constants, which the
		// rows then cycle through.
		int dow = comboBox.getSelectedIndex();
		if (dow == 0) {
			dow = db.getFirstDayOfWeekForDailySalesReporting();
		}
		
		// Year to weekday (1 to 7) to the day figures of that weekday; the second map below pools
		// the same figures over all selected years for the "Overall" column.
		LinkedHashMap<Integer, LinkedHashMap<Integer, ArrayList<DailySales>>> totalForDaysOfWeek = new LinkedHashMap<>();
		for (int y : years) {
			LinkedHashMap<Integer, ArrayList<DailySales>> dowMap = new LinkedHashMap<>();
			dowMap.put(1,  new ArrayList<>());
			dowMap.put(2,  new ArrayList<>());
			dowMap.put(3,  new ArrayList<>());
			dowMap.put(4,  new ArrayList<>());
			dowMap.put(5,  new ArrayList<>());
			dowMap.put(6,  new ArrayList<>());
			dowMap.put(7,  new ArrayList<>());
			totalForDaysOfWeek.put(y, dowMap);
		}
		LinkedHashMap<Integer, ArrayList<DailySales>> dowMap = new LinkedHashMap<>();
		dowMap.put(1,  new ArrayList<>());
		dowMap.put(2,  new ArrayList<>());
		dowMap.put(3,  new ArrayList<>());
		dowMap.put(4,  new ArrayList<>());
		dowMap.put(5,  new ArrayList<>());
		dowMap.put(6,  new ArrayList<>());
		dowMap.put(7,  new ArrayList<>());

		long now = System.currentTimeMillis();
		boolean showDate = cbShowDate.isSelected();
		boolean showGrowth = cbShowGrowth.isSelected();
		boolean showAsterick = cbShowAsterickForDaysWithTags.isSelected();
		// 371 rows are 53 weeks of seven days, so each row is one weekday slot and the columns
		// line up the same slot across years.
		for (int doy = 1; doy <= 371; doy++) {
			DayInformationRow dir = new DayInformationRow(Utils.getDayOfWeekString(dow));
			// Fetches, for this row's weekday and position, a DayInformation per year; a year
			// missing from the map gets a null cell, which keeps the columns aligned.
			HashMap<Integer, DayInformation> dayInfoMap = db.dayInformationGet(dow, doy);		
			DayInformation valueForPreviousYear = null;
			for (int y : years) {
				SalesNumbersStatistics stat = stats.get(y);
				DayInformation dayInformation = dayInfoMap.get(y);
				if (dayInformation != null) {
					dayInformation.setCompareOn(type);
					dayInformation.setInformationToShow(showDate, showGrowth, showAsterick);
					DayReport dr = dayReportsSP.get(dayInformation.getDate());
					double sales = 0;
					double salesWithTax = 0;
					double profit = 0;
					int ticketCount = 0;
					double averageTicket = 0;
					double comps = 0;
					
					if (dr != null) {
						sales = dr.getSales();
						salesWithTax = dr.getSalesWithTax();
						profit = dr.getProfit();
						ticketCount = dr.getTicketCount();
						averageTicket = dr.getAverageTicket();
						comps = dr.getComps();
					}
					
					// valueForPreviousYear is the last DayInformation in this row with a positive
					// figure, and becomes the growth comparison base for this year's cell.
					dayInformation.setData(sales, salesWithTax,  profit, comps, ticketCount, averageTicket, valueForPreviousYear);
					
					
					
					double numberToUse = dayInformation.getNumberToUse();
					if (numberToUse > 0) {
						int total = yearTotal.get(y);
						// The compound assignment adds a double to an int and casts back,
						// truncating: a total of 100 plus a day of 12.75 stores 112.
						total += numberToUse;
						yearTotal.put(y, total);
						// The last argument is true when the day is before now, marking it as
						// complete for the statistics.
						stat.addNumber(dayInformation, Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(dayInformation.getDate().getMillis()), numberToUse, dayInformation.getDate().isBefore(now));
						dir.addDayInformation(dayInformation);
						valueForPreviousYear = dayInformation;
						// The day's figures feed the day-of-week breakdowns below, overall and per year.
						DailySales ds = new DailySales(dayInformation.getDate(), sales, salesWithTax, profit, sales == 0 ? 0 : profit / sales);
						ArrayList<DailySales> dsForDOWMapByDOW = dowMap.get(dow);
						dsForDOWMapByDOW.add(ds);
						dowMap.put(dow, dsForDOWMapByDOW);
						LinkedHashMap<Integer, ArrayList<DailySales>> dsForDOWMapByDOWByYear = totalForDaysOfWeek.get(y);
						ArrayList<DailySales> dsForDOWMapByYear = dsForDOWMapByDOWByYear.get(dow);
						dsForDOWMapByYear.add(ds);
						dsForDOWMapByDOWByYear.put(dow, dsForDOWMapByYear);
						totalForDaysOfWeek.put(y, dsForDOWMapByDOWByYear);						
					} else {
						dir.addDayInformation(dayInformation);
					}
				} else {
					dir.addDayInformation(null);
				}
			}
			tableDailySales.addRow(dir);
			// Advances the weekday for the next row and wraps Sunday (7) back to Monday (1).
			if (++dow == 8) {
				dow = 1;
			}
		}
		
		addStatsToHBTable(tableDailySales, stats, showDate, showGrowth, showAsterick);

		// breakdowns by day of week
		for (int d = 1; d <= 7; d++) {
			Vector<Object> vTotals = new Vector<>();
			vTotals.add(Utils.getDayOfWeekString(d));
			Vector<Object> vAverages = new Vector<>();
			vAverages.add(Utils.getDayOfWeekString(d));
			int previousYearTotal = 0;
			int previousYearAverage = 0;
			for (int y : years) {
				double totalForDOWByYear = 0;
				for (DailySales ds : totalForDaysOfWeek.get(y).get(d)) {
					totalForDOWByYear += (double)ds.getNumberToUse(type);
				}
				vTotals.add(new Value((int)totalForDOWByYear, previousYearTotal));

				// A year with no days for this weekday divides 0.0 by 0, which gives NaN, and the
				// int cast turns NaN into 0.
				int average = (int)(totalForDOWByYear / (double)totalForDaysOfWeek.get(y).get(d).size());
				vAverages.add(new Value(average, previousYearAverage));
				
				previousYearTotal = (int)totalForDOWByYear;
				previousYearAverage = average;
			}
			ArrayList<DailySales> salesForDOW = dowMap.get(d);
			double totalForDOW = 0;
			for (DailySales ds : salesForDOW) {
				totalForDOW += (double)ds.getNumberToUse(type);
			}
			vTotals.add(new Value((int)totalForDOW, 0));
			if (salesForDOW.size() == 0) {
				vAverages.add(new Value(0, 0));
			} else {
				// The overall average is taken in integer arithmetic after truncating the total,
				// so 1000 over 3 days shows 333.
				vAverages.add(new Value((int)totalForDOW / salesForDOW.size(), 0));
			}
			modelBreakdownDOWTotals.addRow(vTotals);
			modelBreakdownDOWAverages.addRow(vAverages);
		}
		// With no years selected, years.get(0) below would throw IndexOutOfBoundsException, so the
		// transaction tables are not filled.
		if (years.isEmpty()) {
			return;
		}
		// Transaction figures are fetched for the span from the oldest to the newest selected year
		// and looked up by a key built from year and weekday.
		HashMap<String, DailySalesAverageTransactionAndTransactionCount> mapAverageTransactionAndTransactionCount = db.getAverageTransactionAndTransactionCount(years.get(0), years.get(years.size() - 1));
		for (int d = 1; d <= 7; d++) {
			Vector<Object> vAverageTransaction = new Vector<>();
			vAverageTransaction.add(Utils.getDayOfWeekString(d));
			Vector<Object> vTransactionCount = new Vector<>();
			vTransactionCount.add(Utils.getDayOfWeekString(d));
			int totalTransCount = 0;
			double totalAverageTransaction = 0;
			for (int y : years) {
				DailySalesAverageTransactionAndTransactionCount current = mapAverageTransactionAndTransactionCount.get(DailySalesAverageTransactionAndTransactionCount.buildKey(y, d));
				// The previous year's key is looked up even when that year is not selected; when
				// no entry is found, the previous figures are 0.
				DailySalesAverageTransactionAndTransactionCount previous = mapAverageTransactionAndTransactionCount.get(DailySalesAverageTransactionAndTransactionCount.buildKey(y - 1, d));
				double currentAverageTransaction = 0;
				int currentTransactionCount = 0;
				if (current != null) {
					currentAverageTransaction = current.getAverageTransaction();
					currentTransactionCount = current.getTransCount();
				}
				double previousAverageTransaction = 0;
				int previousTransactionCount = 0;
				if (previous != null) {
					previousAverageTransaction = previous.getAverageTransaction();
					previousTransactionCount = previous.getTransCount();
				}

				vAverageTransaction.add(new Value(currentAverageTransaction, previousAverageTransaction));
				vTransactionCount.add(new Value(currentTransactionCount, previousTransactionCount, true));
				totalTransCount += currentTransactionCount;
				totalAverageTransaction += currentAverageTransaction;
			}
			// The Overall average transaction is the plain mean of the per-year averages, not
			// weighted by transaction count: yearly averages of 20, 25 and 30 give 25, however
			// many tickets each year had.
			vAverageTransaction.add(new Value(Utils.round(totalAverageTransaction / (double)(years.size())).doubleValue(), 0D));
			vTransactionCount.add(new Value(totalTransCount, 0, true));
			modelBreakdownDOWAverageTransaction.addRow(vAverageTransaction);
			modelBreakdownDOWTransactionCount.addRow(vTransactionCount);
		}
	}

	/**
	 * Reacts only to tables built with the MDI_BASIC metadata, which is the daily table's, and
	 * ignores selections fired while a load is running. The cell object, not the row object, is
	 * passed to daySelected.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, 
			HBObject selectedObject, HBObject selectedCellObject) {
		if (!loadingData) {
			if (table.getMetaDataIndex() == DayInformationRow.MDI_BASIC) {
				if (selectedObject != null) {
					daySelected(selectedCellObject);
				}
			}
		}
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
	 * Attaches a newly added event to the DayInformation in the daily table's selected cell, so
	 * that cell reflects it without a reload.
	 */
	@Override
	public void eventAdded(EventOccurrence eo) {
		HBObject hbo = tableDailySales.getObjectAt(tableDailySales.getSelectedRow(), tableDailySales.getSelectedColumn());
		if (hbo != null && (hbo instanceof DayInformation)) {
			DayInformation di = (DayInformation) hbo;
			di.addEventOccurence(eo);
		}
	}

	/**
	 * Removes the event from the selected day cell's DayInformation, the reverse of eventAdded.
	 */
	@Override
	public void eventRemoved(EventOccurrence eo) {
		HBObject hbo = tableDailySales.getObjectAt(tableDailySales.getSelectedRow(), tableDailySales.getSelectedColumn());
		if (hbo != null && (hbo instanceof DayInformation)) {
			DayInformation di = (DayInformation) hbo;
			di.removeEventOccurence(eo);
		}
	}

	/**
	 * Lays out every component with absolute bounds (null layouts). The tab add order fixes the
	 * indexes that doReport switches on: Daily 0, Weekly 1, Monthly 2, Quarterly 3, Daily Stats 4.
	 */
	private void buildGUI() {
		// Built first because setupButtons, doReport and daySelected call into it. The dialog
		// passes itself so that events added in the panel come back through eventAdded and
		// eventRemoved.
		panelEventOccurrance = new PanelReportEventOccurrance(this, user, "sales_profit_tag_");
		setBounds(10, 10, 1875, 1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		panelDate.setBounds(10, 11, 640, 164);
		contentPanel.add(panelDate);
		panelDate.setLayout(null);

		HBButton btnUpdate = new HBButton("Refresh");
		btnUpdate.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnUpdate.setBounds(157, 38, 184, 112);
		panelDate.add(btnUpdate);

		spYearsToShow.setBounds(15, 38, 132, 112);
		panelDate.add(spYearsToShow);

		listYears.setFont(new Font("Tahoma", Font.BOLD, 11));
		spYearsToShow.setViewportView(listYears);
		
		btnSales.setBounds(351, 86, 96, 28);
		panelDate.add(btnSales);

		btnProfit.setBounds(351, 122, 96, 28);
		panelDate.add(btnProfit);

		btnSalesWithTax.setBounds(351, 38, 96, 40);
		panelDate.add(btnSalesWithTax);

		// Refresh calls doReport without clearing flags, so it reloads only a visible tab whose
		// flag an earlier change has already cleared.
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doReport();
			}
		});

		tabbedPane.setBounds(10, 198, 1849, 762);
		contentPanel.add(tabbedPane);

		tabbedPane.addTab("Daily", null, panelDaily, null);
		panelDaily.setLayout(null);

		scrollPaneDailySales = new JScrollPane();
		scrollPaneDailySales.setBounds(15, 52, 1814, 667);
		panelDaily.add(scrollPaneDailySales);

		// The daily table starts with metadata for no years; loadDaily rebuilds it with the
		// selected years on each load.
		HBTableMetaData data = DayInformationRow.getMetaData(user, this, DayInformationRow.MDI_BASIC, null);
		tableDailySales = new HBTable(data);
		
		scrollPaneDailySales.setViewportView(tableDailySales);

		HBLabel lblNewLabel = new HBLabel("Day of Week to Start With");
		lblNewLabel.setBounds(15, 21, 164, 20);
		panelDaily.add(lblNewLabel);

		
		comboBox.setFont(new Font("Tahoma", Font.PLAIN, 14));
		comboBox.setBounds(186, 21, 119, 20);
		panelDaily.add(comboBox);
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Default", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" }));
		comboBox.setSelectedIndex(0);

		cbShowDate.setBounds(311, 22, 101, 23);
		panelDaily.add(cbShowDate);

		cbShowGrowth.setBounds(414, 21, 137, 23);
		panelDaily.add(cbShowGrowth);

		cbShowAsterickForDaysWithTags.setBounds(573, 21, 256, 23);
		panelDaily.add(cbShowAsterickForDaysWithTags);
		

		tabbedPane.addTab("Weekly", null, panelWeekly, null);
		panelWeekly.setLayout(null);

		scrollPaneWeeklyTotal = new JScrollPane();
		scrollPaneWeeklyTotal.setBounds(15, 22, 1814, 695);
		panelWeekly.add(scrollPaneWeeklyTotal);

		tableWeeklyTotal = new JTable();
		// The comparing renderer wraps the table's default renderer; Value cells are drawn through
		// it.
		tableWeeklyTotal.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableWeeklyTotal.getDefaultRenderer(Object.class)));
		scrollPaneWeeklyTotal.setViewportView(tableWeeklyTotal);
		// Cells are read-only; the model starts with only the label column, and the loaders add
		// the year columns.
		tableWeeklyTotal.setModel(new DefaultTableModel(new Object[][]{},
				new String[]{"Week #"}) {
				private static final long serialVersionUID = -9155387206012647621L;
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			});

		tabbedPane.addTab("Monthly", null, panelMonthly, null);
		panelMonthly.setLayout(null);

		scrollPaneMonthlySales = new JScrollPane();
		scrollPaneMonthlySales.setBounds(15, 23, 1814, 311);
		panelMonthly.add(scrollPaneMonthlySales);

		tableMonthlyTotalSales = new JTable();
		scrollPaneMonthlySales.setViewportView(tableMonthlyTotalSales);
		tableMonthlyTotalSales.setModel(new DefaultTableModel(new Object[][]{},
				new String[]{"Month"}) {
			private static final long serialVersionUID = -6897262702825910150L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});

		scrollPaneMonthlyProfit = new JScrollPane();
		scrollPaneMonthlyProfit.setBounds(15, 408, 1814, 311);
		panelMonthly.add(scrollPaneMonthlyProfit);
		tableMonthlyTotalSales.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableMonthlyTotalSales.getDefaultRenderer(Object.class)));
		
		tabbedPane.addTab("Quarterly", null, panelQuarterly, null);
		panelQuarterly.setLayout(null);


		scrollPaneQuarterlySales = new JScrollPane();
		scrollPaneQuarterlySales.setBounds(12, 20, 1814, 242);
		panelQuarterly.add(scrollPaneQuarterlySales);

		tableQuarterlySales = new JTable();
		tableQuarterlySales.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableQuarterlySales.getDefaultRenderer(Object.class)));
		scrollPaneQuarterlySales.setViewportView(tableQuarterlySales);
		tableQuarterlySales.setModel(new DefaultTableModel(new Object[][]{},
				new String[]{"Quarterly"}) {
			private static final long serialVersionUID = 123639660270122971L;

			
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		
		});

		tabbedPane.addTab("Daily Stats", null, panelDailyStats, null);
		panelDailyStats.setLayout(null);


		// Each breakdown table starts with seven empty rows under "Day Of Week"; loadDaily clears
		// them and adds one row per weekday with year and "Overall" columns.
		tableDailyStatsTotals.setModel(new DefaultTableModel(
			new Object[][] {
				{null},
				{null},
				{null},
				{null},
				{null},
				{null},
				{null},
			},
			new String[] {
				"Day Of Week"
			}
		) {
			private static final long serialVersionUID = 4551837899567247194L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
		});
		spDailyStatsTotals.setBounds(22, 39, 1183, 139);
		
		panelDailyStats.add(spDailyStatsTotals);
		spDailyStatsTotals.setViewportView(tableDailyStatsTotals);
		
		
		tableDailyStatsAverages.setModel(new DefaultTableModel(
			new Object[][] {
				{null},
				{null},
				{null},
				{null},
				{null},
				{null},
				{null},
			},
			new String[] {
				"Day Of Week"
			}
		) {
			private static final long serialVersionUID = -4007051400519441993L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
		});
		spDailyStatsAverages.setBounds(22, 199, 1183, 139);
		panelDailyStats.add(spDailyStatsAverages);
		spDailyStatsAverages.setViewportView(tableDailyStatsAverages);
		
		HBLabel lblDayOfWeek = new HBLabel("Day Of Week Totals");
		lblDayOfWeek.setBounds(22, 23, 129, 14);
		panelDailyStats.add(lblDayOfWeek);
		lblDayOfWeek.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblDayOfWeek_1 = new HBLabel("Day Of Week Averages");
		lblDayOfWeek_1.setBounds(22, 185, 175, 14);
		panelDailyStats.add(lblDayOfWeek_1);
		lblDayOfWeek_1.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblDayOfWeek_2 = new HBLabel("Day Of Week Averages");
		lblDayOfWeek_2.setText("Day Of Week Transaction Count");
		lblDayOfWeek_2.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblDayOfWeek_2.setBounds(22, 513, 175, 14);
		panelDailyStats.add(lblDayOfWeek_2);
		spDailyStatsAverageTransaction.setBounds(22, 363, 1183, 139);
		panelDailyStats.add(spDailyStatsAverageTransaction);
		
		
		spDailyStatsAverageTransaction.setViewportView(tableDailyStatsAverageTransaction);
		tableDailyStatsAverageTransaction.setModel(new DefaultTableModel(
			new Object[][] {
				{null},
				{null},
				{null},
				{null},
				{null},
				{null},
				{null},
			},
			new String[] {
				"Day Of Week"
			}
		) {
			private static final long serialVersionUID = -4007051400519441993L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
		});
		spDailyStatsTransactionCount.setBounds(22, 527, 1183, 139);
		panelDailyStats.add(spDailyStatsTransactionCount);
		spDailyStatsTransactionCount.setViewportView(tableDailyStatsTransactionCount);
		tableDailyStatsTransactionCount.setModel(new DefaultTableModel(
			new Object[][] {
				{null},
				{null},
				{null},
				{null},
				{null},
				{null},
				{null},
			},
			new String[] {
				"Day Of Week"
			}
		) {
			private static final long serialVersionUID = -4007051400519441993L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
		});
		
		HBLabel label = new HBLabel("Day Of Week Averages");
		label.setText("Day Of Week Average Transaction");
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setBounds(22, 349, 175, 14);
		panelDailyStats.add(label);
		tableDailyStatsTransactionCount.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableDailyStatsTransactionCount.getDefaultRenderer(Object.class)));
		tableDailyStatsAverageTransaction.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableDailyStatsAverageTransaction.getDefaultRenderer(Object.class)));
		tableDailyStatsAverages.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableDailyStatsAverages.getDefaultRenderer(Object.class)));
		tableDailyStatsTotals.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableDailyStatsTotals.getDefaultRenderer(Object.class)));


		panelEventOccurrance.setBounds(660, 11, 791, 195);
		contentPanel.add(panelEventOccurrance);
		btnSales.setFontSize(13);
		btnSalesWithTax.setFontSize(13);
		btnProfit.setFontSize(13);
		btnAverageTicket.setFontSize(13);
		btnAverageTicket.setBounds(457, 86, 96, 28);
		panelDate.add(btnAverageTicket);
		
		btnTicketCount.setFontSize(13);
		btnTicketCount.setBounds(457, 122, 96, 28);
		panelDate.add(btnTicketCount);
		
		
		
		btnComps.setFontSize(13);
		btnComps.setBounds(457, 38, 96, 40);
		panelDate.add(btnComps);
		

		panel.setBounds(1461, 11, 398, 195);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		
		HBLabel lblSalesL = new HBLabel(true, true, "Sales");
		lblSalesL.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSalesL.setBounds(26, 51, 92, 24);
		panel.add(lblSalesL);
		HBLabel lblSalesWithTaxL = new HBLabel(true, true,"Sales with Tax");
		lblSalesWithTaxL.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSalesWithTaxL.setBounds(26, 76, 92, 24);
		panel.add(lblSalesWithTaxL);
		HBLabel lblProfitL = new HBLabel(true, true,"Profit");
		lblProfitL.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitL.setBounds(26, 101, 92, 24);
		panel.add(lblProfitL);
		HBLabel lblAverageTicketL = new HBLabel(true, true,"Average Ticket");
		lblAverageTicketL.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageTicketL.setBounds(26, 150, 92, 24);
		panel.add(lblAverageTicketL);
		HBLabel lTicketCountL = new HBLabel(true, true,"Ticket Count");
		lTicketCountL.setHorizontalAlignment(SwingConstants.RIGHT);
		lTicketCountL.setBounds(26, 125, 92, 24);
		panel.add(lTicketCountL);
		
		lblSales.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSales.setBounds(128, 51, 92, 24);
		panel.add(lblSales);
		lblSalesWithTax.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSalesWithTax.setBounds(128, 76, 92, 24);
		panel.add(lblSalesWithTax);
		lblProfit.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfit.setBounds(128, 101, 92, 24);
		panel.add(lblProfit);
		lblAverageTicket.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageTicket.setBounds(128, 150, 92, 24);
		panel.add(lblAverageTicket);
		lblTicketCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTicketCount.setBounds(128, 125, 92, 24);
		panel.add(lblTicketCount);
		lblSalesGrowth.setHorizontalAlignment(SwingConstants.LEFT);
		lblSalesGrowth.setBounds(230, 51, 150, 24);
		panel.add(lblSalesGrowth);
		lblSalesWithTaxGrowth.setHorizontalAlignment(SwingConstants.LEFT);
		lblSalesWithTaxGrowth.setBounds(230, 76, 150, 24);
		panel.add(lblSalesWithTaxGrowth);
		lblProfitGrowth.setHorizontalAlignment(SwingConstants.LEFT);
		lblProfitGrowth.setBounds(230, 101, 150, 24);
		panel.add(lblProfitGrowth);
		

		lblGrowth.setHorizontalAlignment(SwingConstants.CENTER);
		lblGrowth.setBounds(230, 19, 150, 34);
		lblGrowth.setOpaque(false);
		panel.add(lblGrowth);
		
		
		// The predictions button starts hidden; when clicked it runs viewPredictions.
		btnPredictions.setBounds(320, 186, 330, 28);
		contentPanel.add(btnPredictions);
		btnPredictions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewPredictions();
			}
		});
		btnPredictions.setBorderWidth(2);
		btnPredictions.setVisible(false);
	}


	/**
	 * Estimates the current year from the shared yearTotal, which needs entries for the current
	 * and previous year put there by loadDaily. The results only go to the log.
	 */
	protected void viewPredictions() {
		int yearCurrent = DateTime.now().getYear();
		int yearLast = yearCurrent - 1;
		double totalCurrentYear = yearTotal.get(yearCurrent);
		double totalLastYear = yearTotal.get(yearLast);
		int daysIntoYear = DateTime.now().getDayOfYear();
		double avgSoFar = totalCurrentYear / daysIntoYear;
		double avgLastYear = totalLastYear / 365d;
		double predictionForYear = 0;
		// The loop adds the average so far once for each remaining day, today included: on day 100
		// it runs 266 times, so the estimate is 266 times the average so far.
		for (int i = daysIntoYear; i <= 365; i++) {
			predictionForYear += (avgSoFar);
		}
		
		LOGGER.info(yearLast + " -> "+ totalLastYear);
		LOGGER.info(yearCurrent + " -> "+ totalCurrentYear);
		LOGGER.info("daysIntoYear -> "+ daysIntoYear);
		LOGGER.info("avgSoFar -> "+ avgSoFar);
		LOGGER.info("avgLastYear -> "+ avgLastYear);
		LOGGER.info("predictionForYear -> "+ predictionForYear);
	}
	

}
