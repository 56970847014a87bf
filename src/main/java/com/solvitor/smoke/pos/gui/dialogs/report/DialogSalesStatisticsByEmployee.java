/*
 * Shows a dialog that compares selected employees across four tabs: cigar sales, customer
 * retention, hookah upgrades and drink sales. Each tab has a JFreeChart category chart above a
 * sortable table. The constructor builds a fixed layout and, when given users, fills the employee
 * list and draws monthly charts. After that, the period radio buttons call updateCharts directly,
 * while the Adjust Employees button and the comparison-day controls go through refresh, which
 * first asks for employees in a selection dialog. updateCharts fetches the ranked periods once,
 * relabels headers and clears rows, then runs one dataset builder per tab; each builder queries
 * the database per user and period, appends a row per user plus an Overall Average row, and widens
 * per-tab lowest/highest fields that fix the chart's value axis. The comparison column reads
 * SPECIFIC_INTERVAL, which dateChanged switches between yesterday and a picked date.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.helpers.NumberRenderer;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.reporting.UserStatistics;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.joda.time.DateTime;

/**
 * Also registered as the date panel's callback, so a date picked in datePanel comes back through
 * datesWereChanged.
 */
public class DialogSalesStatisticsByEmployee extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange
{

	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 5154973132721902512L;

	/**
	 * Local database handle that every query below goes through, for periods, per-user sales,
	 * accounts, transactions, hookahs and drinks.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBPanel mainPanel = new HBPanel(new Object());

	/**
	 * Hidden until the Specific Day radio button is selected; its date becomes SPECIFIC_INTERVAL
	 * in dateChanged.
	 */
	private PanelDateComponent datePanel = new PanelDateComponent("Specific Date",new DateTime(), false, true, false);

	/**
	 * Number of period columns in every table. Each table has one name column, these period
	 * columns, then two comparison columns: with 6 that is 1 + 6 + 2 = 9 columns, indexes 0 to 8.
	 */
	private int columnsToDisplay = 6;

	/**
	 * These three buttons share one ButtonGroup; whichever is selected decides the period type
	 * that refresh passes to updateCharts.
	 */
	private HBRadioButton rdbtnMonthly = new HBRadioButton("Monthly");
	private HBRadioButton rdbtnQuarterly = new HBRadioButton("Quarterly");
	private HBRadioButton rdbtnAnnually = new HBRadioButton("Annually");

	/**
	 * Source of the employees shown and charted; getSelectedUsers and refresh both read it by
	 * index.
	 */
	private DefaultListModel<HBUser> empsModel = new DefaultListModel<HBUser>();
	private JList<HBUser> listEmps = new JList<HBUser>(empsModel);

	private final JScrollPane spEmployees = new JScrollPane();

	/**
	 * Filled in the constructor and captured by reference as columnTypes in all four table models,
	 * so all four tables report the same column classes.
	 */
	private Class<?>[] classesCigarSales = new Class[]{};
	private String[] columnNamesArrayCigarSales = new String[]{};

	private final HBPanel panelCigarSales = new HBPanel();
	private JScrollPane spCigarSales = new JScrollPane();
	private JTable tableCigarSales  = new JTable();
	private ChartPanel chartPanelCigarSales = new ChartPanel(null);

	/**
	 * Lowest and highest positive cigar value seen by createDatasetAverageCigarSale, stored as
	 * truncated ints. Nothing in this class resets them, so they carry over from one update to the
	 * next.
	 */
	private int cigarLowestValue = 99999;
	private int cigarHighestValue = 0;

	private final HBPanel panelCustomerRetention = new HBPanel();;
	private JScrollPane spCustomerRetention = new JScrollPane();
	private JTable tableCustomerRetention  = new JTable();
	private ChartPanel chartPanelCustomerRetention = new ChartPanel(null);
	/**
	 * Retention percentage bounds, updated with every value including zero and kept across
	 * updates; they set the retention chart's axis.
	 */
	private double customerRetentionLowestValue = 99999;
	private double customerRetentionHighestValue = 0;

	private final HBPanel panelHookah = new HBPanel();
	private JScrollPane spHookahUpgrades = new JScrollPane();
	private JTable tableHookahUpgrades = new JTable();
	private ChartPanel chartPanelHookahUpgrades = new ChartPanel(null);
	/**
	 * Hookah upgrade percentage bounds, kept across updates and used for the hookah chart's axis.
	 */
	private double hookahUpgradesLowestValue = 99999;
	private double hookahUpgradesHighestValue = 0;

	private final HBPanel panelDrinks = new HBPanel();
	private JScrollPane spDrinks = new JScrollPane();
	private JTable tableDrinks = new JTable();
	private ChartPanel chartPanelDrinks = new ChartPanel(null);
	/**
	 * Drink percentage bounds, kept across updates; the drink chart pads them by 10 on both sides.
	 */
	private double drinksLowestValue = 99999;
	private double drinksHighestValue = 0;

	/**
	 * Start and end are the same instant, the reporting day at the time the dialog is created; the
	 * value is not recomputed while the dialog stays open.
	 */
	private final HBInterval TODAYS_INTERVAL = new HBInterval(SmokeUtils.getDayForReporting().getMillis(), SmokeUtils.getDayForReporting().getMillis());
	private final HBInterval YESTERDAY_INTERVAL = new HBInterval(SmokeUtils.getDayForReporting().minusDays(1).getMillis(), SmokeUtils.getDayForReporting().minusDays(1).getMillis());
	/**
	 * Starts out equal to yesterday's interval and is replaced by dateChanged. All four builders
	 * read it for the second-to-last column.
	 */
	private HBInterval SPECIFIC_INTERVAL = new HBInterval(SmokeUtils.getDayForReporting().minusDays(1).getMillis(), SmokeUtils.getDayForReporting().minusDays(1).getMillis());

	/**
	 * Only this button has an item listener, so both choosing it and leaving it for Yesterday
	 * trigger dateChanged.
	 */
	private HBRadioButton rdSpecificDay = new HBRadioButton("Specific Day");
	private HBRadioButton rdYesterday = new HBRadioButton("Yesterday");


	/**
	 * Builds the whole layout with absolute bounds, then draws monthly charts only when users is
	 * non-null. Otherwise it only shows a prompt, and the list stays empty until Adjust Employees
	 * is used.
	 */
	public DialogSalesStatisticsByEmployee(HBUser user, LinkedHashSet<HBUser> users)
	{
		super(user);

		setTitle("Sales Statistics");
		setBounds(1,1,1807,689);
		setContentPane(mainPanel);
		// A null layout means every child below is placed only by its setBounds call, so sizes and
		// positions have to be changed by hand.
		mainPanel.setLayout(null);

		// Header names start as placeholders; updateCharts replaces every header except the first
		// with period entries, blanks or the two average labels.
		LinkedList<String> columns = new LinkedList<>();
		columns.add("<html><center>Employee<br>&nbsp;</html>");
		for(int i = 0; i < columnsToDisplay+2; i++)
		{
			columns.add("Column " + i);
		}
		String [] columnNamesArray = new String[columns.size()];
		// Index 0 is the employee name as String and indexes 1 to columnsToDisplay+1 are Double,
		// which lets the row sorter compare numbers rather than text.
		classesCigarSales = new Class[columns.size()];
		classesCigarSales[0] = String.class;
		for(int i = 0; i < columnsToDisplay+2; i++)
		{
			classesCigarSales[i + 1] = Double.class;
		}

		int index = 0;
		for(String c : columns)
		{
			columnNamesArray[index++] = c;
		}

		// Monthly is selected first so that the initial updateCharts("MONTHLY") call agrees with
		// the radio buttons.
		rdbtnMonthly.setSelected(true);
		rdbtnMonthly.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateCharts("MONTHLY");
			}
		});
		rdbtnMonthly.setBounds(18, 15, 96, 25);
		mainPanel.add(rdbtnMonthly);


		rdbtnQuarterly.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateCharts("QUARTERLY");
			}
		});
		rdbtnQuarterly.setBounds(116, 15, 92, 25);
		mainPanel.add(rdbtnQuarterly);


		rdbtnAnnually.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateCharts("ANNUALLY");
			}
		});
		rdbtnAnnually.setBounds(226, 15, 92, 25);
		mainPanel.add(rdbtnAnnually);

		HBPanel panelEmployees = new HBPanel("Employees To Display", true);
		panelEmployees.setBounds(22, 200, 296, 437);
		mainPanel.add(panelEmployees);
		panelEmployees.setLayout(null);

		spEmployees.setBounds(12, 23, 271, 347);
		panelEmployees.add(spEmployees);

		listEmps.setFont(new Font("Tahoma", Font.PLAIN, 14));
		spEmployees.setViewportView(listEmps);

		// Despite its name, this button opens the employee selection dialog through refresh and
		// redraws only if a selection is returned.
		HBButton btnRefresh = new HBButton("Adjust Employees");
		btnRefresh.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		});
		btnRefresh.setBounds(12, 381, 271, 45);
		panelEmployees.add(btnRefresh);

		JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);
		tabbedPane.setBounds(336, 15, 1444, 622);
		mainPanel.add(tabbedPane);

		panelCigarSales.setBorderWidth(0);
		tabbedPane.addTab("Cigar Sales", null, panelCigarSales, null);
		panelCigarSales.setLayout(null);

		// Rows start empty and are added only by the dataset builders. getColumnClass reads the
		// shared class array, and isCellEditable blocks in-place edits.
		tableCigarSales.setModel(new DefaultTableModel(
				new Object[][] {
				},columnNamesArray
			) 
			{
			private static final long serialVersionUID = -2101097290275161678L;
			Class[] columnTypes = classesCigarSales;
			public Class<?> getColumnClass(int columnIndex) 
			{
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) 
			{
				//Make all cells not editable
				return false;
			}
		});
		// The first column holds the "[empId] first last" label, so it is widened; the other
		// columns keep their default width.
		tableCigarSales.getColumnModel().getColumn(0).setPreferredWidth(200);
		tableCigarSales.setAutoCreateRowSorter(true);

		// Each tab uses the same geometry: chart on top at y 13, table scroll pane below at y 284.
		spCigarSales.setBounds(12, 284, 860, 300);
		panelCigarSales.add(spCigarSales);
		spCigarSales.setViewportView(tableCigarSales);

		chartPanelCigarSales.setBounds(12, 13, 1415, 258);
		panelCigarSales.add(chartPanelCigarSales);
		chartPanelCigarSales.setPreferredSize(new Dimension(1500, 870));

		panelCustomerRetention.setBorderWidth(0);
		tabbedPane.addTab("Customer Retention", null, panelCustomerRetention, null);
		panelCustomerRetention.setLayout(null);

		tableCustomerRetention.setAutoCreateRowSorter(true);

		spCustomerRetention.setBounds(12, 284, 860, 300);
		panelCustomerRetention.add(spCustomerRetention);
		spCustomerRetention.setViewportView(tableCustomerRetention);

		// Same model shape and column classes as the cigar table, so each builder's row vectors
		// line up with the same nine columns.
		tableCustomerRetention.setModel(new DefaultTableModel(
				new Object[][] {
				},columnNamesArray
			) 
			{
			Class[] columnTypes = classesCigarSales;
			public Class<?> getColumnClass(int columnIndex) 
			{
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				//Make all cells not editable
				return false;
			}
		});

		tableCustomerRetention.getColumnModel().getColumn(0).setPreferredWidth(200);
		tableCustomerRetention.setAutoCreateRowSorter(true);
		spCustomerRetention.setViewportView(tableCustomerRetention);

		chartPanelCustomerRetention.setBounds(12, 13, 1415, 258);
		panelCustomerRetention.add(chartPanelCustomerRetention);
		chartPanelCustomerRetention.setPreferredSize(new Dimension(1500, 870));
		
		panelHookah.setBorderWidth(0);
		tabbedPane.addTab("Hookah Sales", null, panelHookah, null);
		panelHookah.setLayout(null);
		
		spHookahUpgrades.setBounds(12, 284, 860, 300);
		panelHookah.add(spHookahUpgrades);
		
		tableHookahUpgrades.setAutoCreateRowSorter(true);
		spHookahUpgrades.setViewportView(tableHookahUpgrades);
		
		// Same model shape as the other tables; the hookah builder's rows must keep the same
		// column count.
		tableHookahUpgrades.setModel(new DefaultTableModel(
				new Object[][] {
				},columnNamesArray
			) 
			{
			Class[] columnTypes = classesCigarSales;
			public Class<?> getColumnClass(int columnIndex) 
			{
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				//Make all cells not editable
				return false;
			}
		});
		tableHookahUpgrades.getColumnModel().getColumn(0).setPreferredWidth(200);
		
		chartPanelHookahUpgrades.setPreferredSize(new Dimension(1500, 870));
		chartPanelHookahUpgrades.setBounds(12, 13, 1415, 258);
		panelHookah.add(chartPanelHookahUpgrades);
		
		panelDrinks.setBorderWidth(0);
		tabbedPane.addTab("Drink Sales", null, panelDrinks, null);
		panelDrinks.setLayout(null);

		tableDrinks.setAutoCreateRowSorter(true);

		spDrinks.setBounds(12, 284, 860, 300);
		panelDrinks.add(spDrinks);
		spDrinks.setViewportView(tableDrinks);

		// Same model shape as the other tables; the drink builder's rows must keep the same column
		// count.
		tableDrinks.setModel(new DefaultTableModel(
				new Object[][] {
				},columnNamesArray
			) 
			{
			Class[] columnTypes = classesCigarSales;
			public Class<?> getColumnClass(int columnIndex) 
			{
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				//Make all cells not editable
				return false;
			}
		});
		tableDrinks.getColumnModel().getColumn(0).setPreferredWidth(200);
		tableDrinks.setAutoCreateRowSorter(true);
		spDrinks.setViewportView(tableDrinks);

		chartPanelDrinks.setBounds(12, 13, 1415, 258);
		panelDrinks.add(chartPanelDrinks);
		chartPanelDrinks.setPreferredSize(new Dimension(1500, 870));

		// Chooses what the second-to-last column in every table compares against: yesterday, or a
		// date picked in datePanel.
		HBPanel panel = new HBPanel("Comparison Column", true);
		panel.setBounds(22, 49, 296, 145);
		mainPanel.add(panel);
		panel.setLayout(null);

		rdYesterday.setBounds(8, 21, 127, 25);
		panel.add(rdYesterday);

		// Columns 1 to columnsToDisplay+1 of the cigar table only get the currency renderer; the
		// other three tables use default rendering for their Double columns.
		for(int i = 0; i < columnsToDisplay+2; i++)
		{
			tableCigarSales.getColumnModel().getColumn(i+1).setCellRenderer(NumberRenderer.getCurrencyRenderer());
		}

		// Fires on selection and on deselection, so switching either way runs dateChanged, which
		// in turn opens the employee dialog through refresh.
		rdSpecificDay.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				dateChanged();
			}
		});
		rdSpecificDay.setBounds(8, 55, 143, 25);
		panel.add(rdSpecificDay);

		// Set before rdSpecificDay joins a group and while it is unselected, so this call fires no
		// item event and opens no dialog during construction.
		rdYesterday.setSelected(true);

		// Groups the period buttons so only one is selected; refresh checks them in the order
		// monthly, quarterly, annually.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnAnnually);
		bg.add(rdbtnQuarterly);
		bg.add(rdbtnMonthly);


		ButtonGroup bg2 = new ButtonGroup();
		bg2.add(rdSpecificDay);
		bg2.add(rdYesterday);

		datePanel.setBounds(32, 78, 254, 57);
		panel.add(datePanel);
		// Registers this dialog so a date picked in the panel reaches datesWereChanged, which
		// re-reads the date in dateChanged.
		datePanel.setCallback(this);
		// Hidden at first because Yesterday is the initial comparison; dateChanged shows it only
		// while Specific Day is selected.
		datePanel.setVisible(false);

		if(users != null)
		{
			// This adds the given users to the list model. Because users is not null here, the
			// clocked-in lookup inside is never reached from this call.
			addAnyEmployeeThatClockedInToday(users);
			updateCharts("MONTHLY");
		} 
		else 
		{
			// No charts are drawn in this case; the tables keep their placeholder headers until
			// employees are chosen.
			JOptionPane.showMessageDialog(this, "Select the employees you would like to view.");
		}
	}

	/**
	 * Appends each user to the list model without clearing it. A null argument is replaced by the
	 * employees clocked in today.
	 */
	private void addAnyEmployeeThatClockedInToday(LinkedHashSet<HBUser> users)
	{
		if (users == null) 
		{
			users = SmokeUtils.getEmployeesClockedInToday();
		}
		// Iteration follows the set's insertion order, which becomes the list order and so the row
		// order in every table.
		for(HBUser u : users) 
		{
			empsModel.addElement(u);
		}
	}

	/**
	 * Shows the date panel only for Specific Day, sets SPECIFIC_INTERVAL to yesterday or the
	 * picked instant, then calls refresh, so the employee dialog opens before anything is redrawn.
	 */
	protected void dateChanged()
	{
		datePanel.setVisible(rdSpecificDay.isSelected());
		if(!rdSpecificDay.isSelected())
		{
			// Points back at the shared yesterday interval; no new object is created.
			SPECIFIC_INTERVAL = YESTERDAY_INTERVAL;
		}
		else
		{
			// The picked date becomes both start and end of the interval, the same single-day
			// shape as today's and yesterday's intervals.
			DateTime start = datePanel.getDateTime();
			SPECIFIC_INTERVAL = new HBInterval(start.getMillis(), start.getMillis());
		}
		refresh();
	}

	/**
	 * Passes the current list to the selection dialog, reads the result after setVisible returns,
	 * and redraws only when the result is non-null; otherwise the list and charts stay as they
	 * were.
	 */
	protected void refresh()
	{
		LinkedHashSet<HBUser> users = new LinkedHashSet<HBUser>();
		for(int i = 0; i < empsModel.size(); i++)
		{
			users.add(empsModel.getElementAt(i));
		}

		// The current employees are passed in as the dialog's starting set.
		DialogSelectEmployeeList d = new DialogSelectEmployeeList(user, null, false, "Who would you like to display?", users, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		users = d.getUsersLocal();

		// A null result leaves the list untouched and skips the redraw.
		if(null != users)
		{
			//Add the users back
			empsModel.clear();
			// Rebuilt from the returned set, so its iteration order decides the new row order.
			for(HBUser u : users)
			{
				empsModel.addElement(u);
			}
			// Defaults to MONTHLY if, unexpectedly, no period button is selected.
			String periodType = "MONTHLY";

			if(rdbtnMonthly.isSelected())
			{
				periodType = "MONTHLY";
			}
			else if(rdbtnQuarterly.isSelected())
			{
				periodType = "QUARTERLY";
			}
			else if(rdbtnAnnually.isSelected())
			{
				periodType = "ANNUALLY";
			}
			updateCharts(periodType);
		}
	}

	/**
	 * Rebuilds all four tabs for one period type, which must be MONTHLY, QUARTERLY or ANNUALLY as
	 * passed by the callers. Rows are cleared before each builder runs, because the builders only
	 * append rows.
	 */
	protected void updateCharts(String periodType)
	{
		try
		{
			// The finally block restores the default cursor even if a database call throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// With no employees there is nothing to chart, so only the message below is shown and
			// the tables keep their old contents.
			if(empsModel.getSize() > 0)
			{
				//Set the column headers
				String columnHeader = "Yesterday's";
				// The comparison header shows the picked date formatted with dashes, or
				// "Yesterday's" otherwise.
				if(rdSpecificDay.isSelected())
				{
					columnHeader = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(SPECIFIC_INTERVAL.getStart().getMillis());
				}

				
				//CIGAR SALES
				DefaultTableModel modelCigarSales = (DefaultTableModel) tableCigarSales.getModel();
				// Must come before createDatasetAverageCigarSale, which appends one row per user
				// plus the average row.
				modelCigarSales.setRowCount(0);
				TableColumnModel columnModelCigarSales = tableCigarSales.getColumnModel();
				// Fetched once per update and reused by all four tabs, so every table and chart
				// shows the same periods.
				LinkedHashMap<Integer, PeriodRankingEntry> periods = db.salesPositionPeriodGet(periodType, columnsToDisplay);
				periods = Utils.sortByValueDescending(periods);
				int countPR = 0;
				// Period headers go to columns 1 onward in map order; the entry object itself is
				// the header value. The loop assumes at most columnsToDisplay entries, or
				// getColumn would reach into the comparison columns.
				for ( PeriodRankingEntry period : periods.values()) 
				{
					countPR++;
					columnModelCigarSales.getColumn(countPR).setHeaderValue(period);
				}

				// Blanks the unused period headers. Example with 4 periods: columns 5 and 6 are
				// set to "", and countPR ends at 4.
				if (periods.size() < columnsToDisplay) 
				{
					for (int i = (countPR + 1); i <= columnsToDisplay; i++) 
					{
						columnModelCigarSales.getColumn(i).setHeaderValue("");
					}
				}

				for(int i = 0; i < columnModelCigarSales.getColumnCount(); i++)
				{
					LOGGER.info(i + " ->" + columnModelCigarSales.getColumn(i).getHeaderValue());
				}

				// The last two columns are always the comparison and today's averages, addressed
				// from the end, so the period count does not shift them.
				columnModelCigarSales.getColumn(columnModelCigarSales.getColumnCount() - 1).setHeaderValue("<html><center>Today's<br>Average</html>");
				columnModelCigarSales.getColumn(columnModelCigarSales.getColumnCount() - 2).setHeaderValue("<html><center>" + columnHeader + "<br>Average</html>" );

				for(int i = 0; i < columnModelCigarSales.getColumnCount(); i++)
				{
					LOGGER.info(i + " ->" + columnModelCigarSales.getColumn(i).getHeaderValue());
				}
				
				// Also updates cigarLowestValue and cigarHighestValue, so it has to run before the
				// axis range below is set.
				CategoryDataset datasetCS = createDatasetAverageCigarSale(periods);
				JFreeChart chartCS = ChartBuilder.createChart(datasetCS, "Average Cigar Sales - " + periodType, "Period", "Amount ($)");

				CategoryPlot plotCS = (CategoryPlot) chartCS.getPlot();
				ValueAxis valueAxisCS = plotCS.getRangeAxis();
				// Auto-range is turned off so the axis keeps the range set below instead of
				// recalculating it.
				valueAxisCS.setAutoRange(false);
				// Auto-ranging is off, and the axis runs from the smallest to the largest positive
				// cigar value seen, plus 1. The "Overall Average" series is averaged from those
				// values, so it falls inside that span. With none seen yet (no cigar sold in the
				// periods shown), the axis keeps its default range.
				if (cigarHighestValue > 0)
				{
					valueAxisCS.setRange(new Range(cigarLowestValue,cigarHighestValue + 1));//Set the range back to the actually range of values shown
				}
				// Replaces the whole chart; the panel is reused across updates.
				chartPanelCigarSales.setChart(chartCS);


				//CUSTOMER RETENTION
				DefaultTableModel modelCustomer = (DefaultTableModel) tableCustomerRetention.getModel();
				modelCustomer.setRowCount(0);
				TableColumnModel columnModelCustomerRentention = tableCustomerRetention.getColumnModel();
				// Reuses the periods fetched for the cigar tab, so the counter is reset and
				// headers are set again for this table's own column model.
				countPR = 0;
				for ( PeriodRankingEntry period : periods.values()) 
				{
					countPR++;
					columnModelCustomerRentention.getColumn(countPR).setHeaderValue(period);
				}
				if (periods.size() < columnsToDisplay)
				{
					for (int i = (countPR + 1); i <= columnsToDisplay; i++) 
					{
						columnModelCustomerRentention.getColumn(i).setHeaderValue("");
					}
				}
				columnModelCustomerRentention.getColumn(columnModelCustomerRentention.getColumnCount() - 1).setHeaderValue("<html><center>Today's<br>Average</html>" );
				columnModelCustomerRentention.getColumn(columnModelCustomerRentention.getColumnCount() - 2).setHeaderValue("<html><center>" + columnHeader + "<br>Average</html>" );

				// Updates the retention bounds, which the axis range below depends on.
				CategoryDataset datasetCR = createDatasetCustomerRetentionPercentages(periods);
				JFreeChart chartCR = ChartBuilder.createChart(datasetCR, "% of Customer Retention - " + periodType, "Period", "Percentage");
				CategoryPlot plotCR = (CategoryPlot) chartCR.getPlot();
				ValueAxis valueAxisCR = plotCR.getRangeAxis();
				valueAxisCR.setAutoRange(false);
				// The top is padded by 10 percentage points. Example: values from 0 to 40 give an
				// axis from 0 to 50.
				valueAxisCR.setRange(new Range(customerRetentionLowestValue,customerRetentionHighestValue + 10));//Set the range back to the actually range of values shown
				
				chartPanelCustomerRetention.setChart(chartCR);

				
				//HOOKAH UPGRADE
				DefaultTableModel modelHookahUpgrades = (DefaultTableModel) tableHookahUpgrades.getModel();
				modelHookahUpgrades.setRowCount(0);

				TableColumnModel columnModelHookahUpgrades = tableHookahUpgrades.getColumnModel();
				countPR = 0;
				for ( PeriodRankingEntry period : periods.values()) 
				{
					countPR++;
					columnModelHookahUpgrades.getColumn(countPR).setHeaderValue(period);
				}
				if (periods.size() < columnsToDisplay)
				{
					for (int i = (countPR + 1); i <= columnsToDisplay; i++) 
					{
						columnModelHookahUpgrades.getColumn(i).setHeaderValue("");
					}
				}
				columnModelHookahUpgrades.getColumn(columnModelHookahUpgrades.getColumnCount() - 1).setHeaderValue("<html><center>Today's<br>Average</html>");
				columnModelHookahUpgrades.getColumn(columnModelHookahUpgrades.getColumnCount() - 2).setHeaderValue("<html><center>" + columnHeader + "<br>Average</html>");

				// Updates the hookah bounds, which the axis range below depends on.
				CategoryDataset datasetHU = createDatasetHookahUpgradePercentages(periods);
				JFreeChart chartHU = ChartBuilder.createChart(datasetHU, "% of Hookah Upgrades - " + periodType, "Period", "Percentage");
				CategoryPlot plotHU = (CategoryPlot) chartHU.getPlot();
				ValueAxis valueAxisHU = plotHU.getRangeAxis();
				valueAxisHU.setAutoRange(false);
				// Same padding as retention: values from 20 to 75 give an axis from 20 to 85.
				valueAxisHU.setRange(new Range(hookahUpgradesLowestValue,hookahUpgradesHighestValue + 10));//Set the range back to the actually range of values shown
				chartPanelHookahUpgrades.setChart(chartHU);


				// Drink tab, built the same way as the previous three: clear rows, relabel
				// headers, then build the dataset.
				DefaultTableModel modelDrinks = (DefaultTableModel) tableDrinks.getModel();
				modelDrinks.setRowCount(0);

				TableColumnModel columnModelDrinks = tableDrinks.getColumnModel();
				countPR = 0;
				for (PeriodRankingEntry period : periods.values()) 
				{
					countPR++;
					columnModelDrinks.getColumn(countPR).setHeaderValue(period);
				}
				if (periods.size() < columnsToDisplay) 
				{
					for (int i = (countPR + 1); i <= columnsToDisplay; i++) 
					{
						columnModelDrinks.getColumn(i).setHeaderValue("");
					}
				}
				// All four tables have the same column count, so the last index is the same
				// whichever model it is read from.
				columnModelDrinks.getColumn(columnModelHookahUpgrades.getColumnCount() - 1).setHeaderValue("<html><center>Today's<br>Average</html>");
				columnModelDrinks.getColumn(columnModelDrinks.getColumnCount() - 2).setHeaderValue("<html><center>" + columnHeader + "<br>Average</html>");

				CategoryDataset datasetD = createDatasetDrinks(periods);
				JFreeChart chartD = ChartBuilder.createChart(datasetD, "% of Drink Upsales - " + periodType, "Period", "Percentage");

				CategoryPlot plotD = (CategoryPlot) chartD.getPlot();
				ValueAxis valueAxisD = plotD.getRangeAxis();
				valueAxisD.setAutoRange(false);
				// Padding on both sides: values from 10 to 30 give an axis from 0 to 40.
				valueAxisD.setRange(new Range(drinksLowestValue - 10,drinksHighestValue + 10));//Set the range back to the actually range of values shown
				
				chartPanelDrinks.setChart(chartD);

				// Re-installs each table's UI so the display, including the header values changed
				// above, is refreshed.
				tableCigarSales.updateUI();
				tableCustomerRetention.updateUI();
				tableHookahUpgrades.updateUI();
				tableDrinks.updateUI();

			} 
			else 
			{
				JOptionPane.showMessageDialog(this, "Must add at least 1 employee.");
			}
		}
		finally
		{
			// Runs on every path, including the empty-list branch and exceptions.
			setCursor(Cursor.getDefaultCursor());
		}
		
	}

	/**
	 * Adds one table row per user and an Overall Average row, and returns chart data. A period's
	 * chart value and min/max update come only from positive cigar amounts, while zeros still
	 * count in the user's row.
	 */
	private CategoryDataset createDatasetAverageCigarSale(LinkedHashMap<Integer, PeriodRankingEntry> periods)
	{
		LinkedHashMap<String, UserStatistics> statistics = new LinkedHashMap<String, UserStatistics>();

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		//Initialize arrays to track averages
		LinkedHashMap<Integer, ArrayList<Double>> averages = new LinkedHashMap<Integer, ArrayList<Double>>();
		// Per-user today and comparison values, positive ones only, whose averages fill the last
		// two cells of the average row.
		ArrayList<Double> todaysOverallAverage = new ArrayList<Double>();
		ArrayList<Double> specificDaysOverallAverage = new ArrayList<Double>();

		// i is the period's position in map order; the same position is later used to read each
		// user's statistic.
		int i = 0;
		for ( PeriodRankingEntry pre : periods.values()) 
		{
			averages.put(i++, new ArrayList<Double>());
			for(HBUser u : getSelectedUsers())
			{
				// This label is both the chart series key and the statistics map key, so users
				// with identical labels would share one row and one series.
				String series = "[" +u.getEmpId() + "] " + u.getFirstName() + " " + u.getLastName();
				// One query per user per period; with 6 periods and 5 users that is 30 calls, plus
				// 10 more for today and the comparison day.
				double value = db.getCigarSalesForUser(u.getId(),pre.getInterval());
				// Zero or negative amounts are not plotted, so a user without a sale in a period
				// has no point there.
				if(value > 0)
				{
					if(value < cigarLowestValue)
					{
						// The casts truncate the value: 12.75 stores 12 as the lowest and 99.9
						// stores 99 as the highest.
						cigarLowestValue = (int) value;
					}
					if(value > cigarHighestValue)
					{
						cigarHighestValue = (int) value;
					}


					LOGGER.info("Adding value to dataset Value=" + value + " Series=" + series + " Period" + pre.getDescription());
					dataset.addValue(value, series, pre.getDescription());
				}

				// Every value, including zero, is added in period order, so the statistic at index
				// i belongs to the i-th period.
				UserStatistics us = statistics.get(series);
				if(us == null)
				{
					us = new UserStatistics(series);
				}
				us.addStatistic(value);
				statistics.put(series, us);
			}
		}

		// Second pass for the two comparison values: today's interval and SPECIFIC_INTERVAL.
		for(HBUser u : getSelectedUsers())
		{
			String series = "[" +u.getEmpId() + "] " + u.getFirstName() + " " + u.getLastName();
			double today = db.getCigarSalesForUser(u.getId(),TODAYS_INTERVAL);
			double specificDay = db.getCigarSalesForUser(u.getId(),SPECIFIC_INTERVAL);

			UserStatistics us = statistics.get(series);
			if(us == null)
			{
				us = new UserStatistics(series);
			}
			us.setToday(today);
			us.setSpecificDay(specificDay);

			statistics.put(series, us);
		}
		// Appends after the rows cleared in updateCharts, so calling this without that clear would
		// add rows twice.
		DefaultTableModel model = (DefaultTableModel) tableCigarSales.getModel();
		for(UserStatistics us : statistics.values())
		{
			model.addRow(us.getV(columnsToDisplay));
			// Collects only positive statistics per period, so zeros do not pull the average down.
			// Example: 10, 0 and 20 average to 15, not 10.
			for(Map.Entry<Integer, ArrayList<Double>> e : averages.entrySet())
			{
				double stat = us.getStatistic(e.getKey());
				if(stat > 0)
				{
					e.getValue().add(stat);
				}
			}
			// Same positive-only rule for the two comparison averages.
			if(us.getToday() > 0)
			{
				todaysOverallAverage.add(us.getToday());
			}
			if(us.getSpecificDay() > 0)
			{
				specificDaysOverallAverage.add(us.getSpecificDay());
			}
		}
		//Report the average
		String avgSeries = "Overall Average";
		// The average row follows the table layout: label, one average per period, padding, then
		// comparison and today's averages.
		Vector<Object> v = new Vector<Object>();
		v.add(avgSeries);
		int column = 0;
		// Indexed copy of the periods so that average number column can find its own period
		// description.
		ArrayList<PeriodRankingEntry> periodList = new ArrayList<PeriodRankingEntry>(periods.values());
		for ( ArrayList<Double> list : averages.values()) 
		{
			// The average is computed for every period and put in the table even when the chart
			// skips it.
			double avg = Utils.averageList(list);
			v.add(avg);

			// Each average is plotted under the description of its own period. A period with no
			// positive values has no column in the dataset, so its average is left off the chart.
			if(dataset.getColumnIndex(periodList.get(column).getDescription()) >= 0) 
			{ 
				dataset.addValue(avg, avgSeries, periodList.get(column).getDescription()); 

				LOGGER.info("Column = " + column + " dataset Value=" + avg + " Series=" + avgSeries + " Period" + periodList.get(column).getDescription());
			}
			column++;
		}
		// Pads the row to full width. Example with 4 periods: v has 5 entries, x runs 5 and 6,
		// giving 7, and the two comparison averages make 9.
		if (v.size() <= columnsToDisplay) 
		{
			for (int x = v.size(); x <= columnsToDisplay; x++) 
			{
				v.add("");
			}
		}
		// The comparison average comes before today's, matching the header order set in
		// updateCharts.
		v.add(Utils.averageList(specificDaysOverallAverage));
		v.add(Utils.averageList(todaysOverallAverage));
		model.addRow(v);

		return dataset;
	}

	/**
	 * Snapshot of the list model in list order; being a set, it drops entries that are equal as
	 * HBUser.
	 */
	private LinkedHashSet<HBUser> getSelectedUsers()
	{
		LinkedHashSet<HBUser> users = new LinkedHashSet<HBUser>();
		for(int i = 0; i < empsModel.size(); i++)
		{
			users.add(empsModel.getElementAt(i));
		}
		return users;
	}

	/**
	 * Builds retention percentages, new accounts per transaction times 100. Unlike the cigar tab,
	 * every value including zero is plotted and updates the bounds.
	 */
	private CategoryDataset createDatasetCustomerRetentionPercentages(LinkedHashMap<Integer, PeriodRankingEntry> periods)
	{
		LinkedHashMap<String, UserStatistics> statistics = new LinkedHashMap<String, UserStatistics>();
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		//Initialize arrays to track averages
		LinkedHashMap<Integer, ArrayList<Double>> averages = new LinkedHashMap<Integer, ArrayList<Double>>();
		ArrayList<Double> todaysOverallAverage = new ArrayList<Double>();
		ArrayList<Double> specificDayOverallAverage = new ArrayList<Double>();

		int i = 0;
		for (PeriodRankingEntry pre : periods.values()) 
		{
			averages.put(i++, new ArrayList<Double>());
			for(HBUser u : getSelectedUsers())
			{
				String series = "[" +u.getEmpId() + "] " + u.getFirstName() + " " + u.getLastName();

				// The account list is passed on to the transaction count, so it has to be fetched
				// first.
				ArrayList<Integer> newAccountsForUser =	db.getAccountCountForUser(u.getId(),pre.getInterval());				
				double transCount = db.getTransactionCountForUser(u.getId(),pre.getInterval(), newAccountsForUser);
				double newAccountForUserCount = newAccountsForUser.size();

				double value = 0d;
				// With no transactions but some new accounts, the raw count is used: 2 accounts
				// and 0 transactions give 200 after scaling. With neither, the value stays 0.
				if(transCount > 0)
				{
					// Example: 3 new accounts in 12 transactions give 0.25, which becomes 25 after
					// scaling.
					value = newAccountForUserCount/transCount;
				}
				else if(newAccountForUserCount > 0)
				{
					value = newAccountForUserCount;
				}
				value = value * 100;
				value = Utils.round(value);

				// Bounds follow every value, including zeros, so the axis can start at 0.
				if(value < customerRetentionLowestValue)
				{
					customerRetentionLowestValue = value;
				}
				if(value > customerRetentionHighestValue)
				{
					customerRetentionHighestValue = value;
				}

				// Every user has a value for every period, so the dataset's columns appear in
				// period order.
				dataset.addValue(value, series, pre.getDescription());

				UserStatistics us = statistics.get(series);
				if(us == null)
				{
					us = new UserStatistics(series);
				}
				us.addStatistic(value);
				statistics.put(series, us);
			}
		}
		// Computes today's and the comparison day's rates with the same formula and fallback as
		// the periods.
		for(HBUser u : getSelectedUsers())
		{
			String series = "[" +u.getEmpId() + "] " + u.getFirstName() + " " + u.getLastName();

			ArrayList<Integer> newAccountsForUserToday = db.getAccountCountForUser(u.getId(), TODAYS_INTERVAL);
			double transCountToday = db.getTransactionCountForUser(u.getId(), TODAYS_INTERVAL, newAccountsForUserToday);
			double newAccountsForUserTodayCount = newAccountsForUserToday.size();
			double valueToday = 0d;
			if(transCountToday > 0)
			{
				valueToday = newAccountsForUserTodayCount/transCountToday;
			}
			else if(newAccountsForUserTodayCount > 0)
			{
				valueToday = newAccountsForUserTodayCount;
			}
			valueToday = valueToday * 100;
			valueToday = Utils.round(valueToday);
			
			
			ArrayList<Integer> newAccountsForUserSpecificDay = db.getAccountCountForUser(u.getId(), SPECIFIC_INTERVAL);
			double transCountSpecificDay = db.getTransactionCountForUser(u.getId(), SPECIFIC_INTERVAL, newAccountsForUserSpecificDay);
			double newAccountsForUserSpecificDayCount = newAccountsForUserSpecificDay.size();
			double valueSpecificDay = 0d;
			if(transCountSpecificDay > 0)
			{
				valueSpecificDay = newAccountsForUserSpecificDayCount/transCountSpecificDay;
			}
			else if(newAccountsForUserSpecificDayCount > 0)
			{
				valueSpecificDay = newAccountsForUserSpecificDayCount;
			}
			valueSpecificDay = valueSpecificDay * 100;
			valueSpecificDay = Utils.round(valueSpecificDay);
			

			LOGGER.info(u.getEmpId() + " - SPECIFIC DAY=" + valueSpecificDay + " - TODAY=" + valueToday);
			UserStatistics us = statistics.get(series);
			if(us == null)
			{
				us = new UserStatistics(series);
			}
			us.setToday(valueToday);
			us.setSpecificDay(valueSpecificDay);
			statistics.put(series, us);
		}
		// Rows are appended the same way as in the cigar builder: one per user, in statistics
		// insertion order.
		DefaultTableModel model = (DefaultTableModel) tableCustomerRetention.getModel();
		for(UserStatistics us : statistics.values())
		{
			LOGGER.info(us);
			model.addRow(us.getV(columnsToDisplay));
			for(Map.Entry<Integer, ArrayList<Double>> e : averages.entrySet())
			{
				double stat = us.getStatistic(e.getKey());
				if(stat > 0)
				{
					e.getValue().add(stat);
				}
			}
			if(us.getToday() > 0)
			{
				todaysOverallAverage.add(us.getToday());
			}
			if(us.getSpecificDay() > 0)
			{
				specificDayOverallAverage.add(us.getSpecificDay());
			}
		}
		//Report the average
		String avgSeries = "Overall Average";
		// The per-period average is plotted under the dataset column at the same position, which
		// matches period order because columns were created in that order.
		Vector<Object> v = new Vector<>();
		v.add(avgSeries);
		int column = 0;
		for ( ArrayList<Double> list : averages.values()) 
		{
			double avg = Utils.averageList(list);
			v.add(avg);

			// Guards against more averages than dataset columns, which happens when two periods
			// share a description and so share one column; column then stops advancing.
			if(column < dataset.getColumnCount()) 
			{ 
				dataset.addValue(avg, avgSeries, dataset.getColumnKey(column++)); 
			}
		}
		// Pads with null rather than "", so the empty cells hold no value.
		if (v.size() <= columnsToDisplay) 
		{
			for (int x = v.size(); x <= columnsToDisplay; x++) 
			{
				v.add(null);
			}
		}
		v.add(Utils.averageList(specificDayOverallAverage));
		v.add(Utils.averageList(todaysOverallAverage));
		model.addRow(v);

		return dataset;

	}



	/**
	 * Builds hookah upgrade percentages, upgrades over hookahs times 100, with every value plotted
	 * and used for the bounds.
	 */
	private CategoryDataset createDatasetHookahUpgradePercentages(LinkedHashMap<Integer, PeriodRankingEntry> periods)
	{
		LinkedHashMap<String, UserStatistics> statistics = new LinkedHashMap<String, UserStatistics>();

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		//Initialize arrays to track averages
		LinkedHashMap<Integer, ArrayList<Double>> averages = new LinkedHashMap<Integer, ArrayList<Double>>();
		ArrayList<Double> todaysOverallAverage = new ArrayList<Double>();
		ArrayList<Double> specificDaysOverallAverage = new ArrayList<Double>();


		int i = 0;
		for ( PeriodRankingEntry pre : periods.values()) 
		{
			averages.put(i++, new ArrayList<Double>());
			for(HBUser u : getSelectedUsers())
			{
				String series = "[" +u.getEmpId() + "] " + u.getFirstName() + " " + u.getLastName();

				// The first argument true is passed unchanged to the upgrade count for every
				// interval here.
				double hookahUpgradeCount = db.getHookahUpgrades(true, u.getId(),pre.getInterval());
				double hookahCount = db.getHookahCount(u.getId(), pre.getInterval());
				
				double value = 0d;
				// With no hookahs the value stays 0; unlike retention and drinks, there is no
				// fallback to the raw count.
				if(hookahCount > 0)
				{
					// Example: 3 upgrades out of 4 hookahs give 0.75, which becomes 75.
					value = hookahUpgradeCount/hookahCount;
				}
				
				value = value * 100;
				value = Utils.round(value);

				// Bounds include zeros, so a period without hookahs pulls the axis down to 0.
				if(value < hookahUpgradesLowestValue)
				{
					hookahUpgradesLowestValue = value;
				}
				if(value > hookahUpgradesHighestValue)
				{
					hookahUpgradesHighestValue = value;
				}

				dataset.addValue(value, series, pre.getDescription());

				UserStatistics us = statistics.get(series);
				if(us == null)
				{
					us = new UserStatistics(series);
				}
				us.addStatistic(value);
				statistics.put(series, us);
			}
		}


		// Today's and the comparison day's percentages, using the same zero-hookah rule.
		for(HBUser u : getSelectedUsers())
		{
			String series = "[" +u.getEmpId() + "] " + u.getFirstName() + " " + u.getLastName();

			double hookahUpgradeCount = db.getHookahUpgrades(true, u.getId(), TODAYS_INTERVAL);
			double hookahCount = db.getHookahCount(u.getId(), TODAYS_INTERVAL);
			
			double valueToday = 0d;
			if(hookahCount > 0)
			{
				valueToday = hookahUpgradeCount/hookahCount;
			}
			valueToday = valueToday * 100;
			valueToday = Utils.round(valueToday);
			
			double hookahUpgradeCountSpecificDay = db.getHookahUpgrades(true, u.getId(), SPECIFIC_INTERVAL);
			double hookahCountSpecificDay = db.getHookahCount(u.getId(), SPECIFIC_INTERVAL);
			
			double valueSpecificDay = 0d;
			if(hookahCountSpecificDay > 0)
			{
				valueSpecificDay = hookahUpgradeCountSpecificDay/hookahCountSpecificDay;
			}
			valueSpecificDay = valueSpecificDay * 100;
			valueSpecificDay = Utils.round(valueSpecificDay);

			LOGGER.info("HOOKAH UP -> " + u.getEmpId() + " - SPECIFIC DAY=" + valueSpecificDay + " - TODAY=" + valueToday);
			UserStatistics us = statistics.get(series);
			if(us == null)
			{
				us = new UserStatistics(series);
			}
			us.setToday(valueToday);
			us.setSpecificDay(valueSpecificDay);
			statistics.put(series, us);
		}
		
		// Rows and averages follow the same scheme as the retention builder, including null
		// padding.
		DefaultTableModel model = (DefaultTableModel) tableHookahUpgrades.getModel();
		for(UserStatistics us : statistics.values())
		{
			model.addRow(us.getV(columnsToDisplay));
			for(Map.Entry<Integer, ArrayList<Double>> e : averages.entrySet())
			{
				double stat = us.getStatistic(e.getKey());
				if(stat > 0)
				{
					e.getValue().add(stat);
				}
			}
			if(us.getToday() > 0)
			{
				todaysOverallAverage.add(us.getToday());
			}
			if(us.getSpecificDay() > 0)
			{
				specificDaysOverallAverage.add(us.getSpecificDay());
			}
		}
		
		//Report the average
		String avgSeries = "Overall Average";
		Vector<Object> v = new Vector<Object>();
		v.add(avgSeries);
		int column = 0;
		for ( ArrayList<Double> list : averages.values()) 
		{
			double avg = Utils.averageList(list);
			v.add(avg);

			// Same guard and same positional column matching as in the retention builder.
			if(column < dataset.getColumnCount()) 
			{ 
				dataset.addValue(avg, avgSeries, dataset.getColumnKey(column++)); 
			}
		}
		if (v.size() <= columnsToDisplay) 
		{
			for (int x = v.size(); x <= columnsToDisplay; x++) 
			{
				v.add(null);
			}
		}
		v.add(Utils.averageList(specificDaysOverallAverage));
		v.add(Utils.averageList(todaysOverallAverage));
		model.addRow(v);

		return dataset;
	}
	
	/**
	 * Builds drink percentages, drinks per transaction times 100, with every value plotted and
	 * used for the bounds.
	 */
	private CategoryDataset createDatasetDrinks(LinkedHashMap<Integer, PeriodRankingEntry> periods)
	{
		LinkedHashMap<String, UserStatistics> statistics = new LinkedHashMap<>();
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		//Initialize arrays to track averages
		LinkedHashMap<Integer, ArrayList<Double>> averages = new LinkedHashMap<>();
		ArrayList<Double> todaysOverallAverage = new ArrayList<>();
		ArrayList<Double> specificDaysOverallAverage = new ArrayList<>();
		

		int i = 0;
		LOGGER.info("\n\n\n");
		for ( PeriodRankingEntry pre : periods.values()) 
		{
			averages.put(i++, new ArrayList<Double>());
			for(HBUser u : getSelectedUsers())
			{
				String series = "[" +u.getEmpId() + "] " + u.getFirstName() + " " + u.getLastName();
				
				// null is passed as the account list, unlike the retention tab's transaction
				// count.
				double transCount = db.getTransactionCountForUser(u.getId(), pre.getInterval(), null);
				double drinksCount = db.getDrinkSalesForUser(u.getId(),pre.getInterval());
				

				double value = 0d;
				// Example: 5 drinks in 20 transactions give 0.25, which becomes 25. With no
				// transactions but 2 drinks, the raw 2 becomes 200.
				if(transCount > 0)
				{
					value = drinksCount/transCount;
				}
				else if(drinksCount > 0)
				{
					value = drinksCount;
				}
				value = value * 100;
				value = Utils.round(value);

				// Bounds include zeros; the chart later widens them by 10 on each side.
				if(value < drinksLowestValue)
				{
					drinksLowestValue = value;
				}
				if(value > drinksHighestValue)
				{
					drinksHighestValue = value;
				}
				LOGGER.info(u.getEmpId() +" " + pre.getInterval() + " Trans Count = " + transCount + " Drinks Count = " + drinksCount + " % = "+ value );

				dataset.addValue(value, series, pre.getDescription());

				UserStatistics us = statistics.get(series);
				if(us == null)
				{
					us = new UserStatistics(series);
				}
				us.addStatistic(value);
				statistics.put(series, us);
			}
		}

		for(HBUser u : getSelectedUsers())
		{
			String series = "[" +u.getEmpId() + "] " + u.getFirstName() + " " + u.getLastName();
			
			double transCount = db.getTransactionCountForUser(u.getId(), TODAYS_INTERVAL, null);
			double drinksCount = db.getDrinkSalesForUser(u.getId(), TODAYS_INTERVAL);
			
			double value = 0d;
			if(transCount > 0)
			{
				value = drinksCount/transCount;
			}
			else if(drinksCount > 0)
			{
				value = drinksCount;
			}
			value = value * 100;
			value = Utils.round(value);
			
			// Comparison-day figures use the same formula and fallback as today's above.
			double transCountSpecificDay = db.getTransactionCountForUser(u.getId(), SPECIFIC_INTERVAL, null);
			double drinksCountSpecificDay = db.getDrinkSalesForUser(u.getId(), SPECIFIC_INTERVAL);
			
			double valueSpecificDay = 0d;
			if(transCountSpecificDay > 0)
			{
				valueSpecificDay = drinksCountSpecificDay/transCountSpecificDay;
			}
			else if(drinksCountSpecificDay> 0)
			{
				valueSpecificDay = drinksCountSpecificDay;
			}
			valueSpecificDay = valueSpecificDay * 100;
			valueSpecificDay = Utils.round(valueSpecificDay);

			LOGGER.info(u.getEmpId() + " Average " + value );
			UserStatistics us = statistics.get(series);
			if(us == null)
			{
				us = new UserStatistics(series);
			}
			// value here holds today's percentage computed above, and the comparison-day value
			// goes in the next line.
			us.setToday(value);
			us.setSpecificDay(valueSpecificDay);
			statistics.put(series, us);
		}
		DefaultTableModel model = (DefaultTableModel) tableDrinks.getModel();
		for(UserStatistics us : statistics.values())
		{
			LOGGER.info(us);
			model.addRow(us.getV(columnsToDisplay));
			for(Map.Entry<Integer, ArrayList<Double>> e : averages.entrySet())
			{
				double stat = us.getStatistic(e.getKey());
				if(stat > 0)
				{
					e.getValue().add(stat);
				}
			}
			if(us.getToday() > 0)
			{
				todaysOverallAverage.add(us.getToday());
			}
			if(us.getSpecificDay() > 0)
			{
				specificDaysOverallAverage.add(us.getSpecificDay());
			}
		}


		//Report the average
		String avgSeries = "Overall Average";
		Vector<Object> v = new Vector<>();
		v.add(avgSeries);
		int column = 0;
		for ( ArrayList<Double> list : averages.values()) 
		{
			double avg = Utils.averageList(list);
			v.add(avg);

			if(column < dataset.getColumnCount()) 
			{ 
				dataset.addValue(avg, avgSeries, dataset.getColumnKey(column++)); 
			}
		}
		if (v.size() <= columnsToDisplay) 
		{
			for (int x = v.size(); x <= columnsToDisplay; x++) 
			{
				v.add(null);
			}
		}
		v.add(Utils.averageList(specificDaysOverallAverage));
		v.add(Utils.averageList(todaysOverallAverage));
		model.addRow(v);

		return dataset;
	}
	
	/**
	 * The id and the new date are ignored here; dateChanged reads the date straight from
	 * datePanel.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime)
	{
		dateChanged();
	}


}
