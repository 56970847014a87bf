/*
 * Shows a dialog that compares sales, sales-with-tax or profit figures across the selected years,
 * one column per year, in Daily, Weekly, Monthly, Quarterly and Daily Stats tabs. doReport loads
 * only the visible tab, and only if that tab's loaded flag is clear. Changing the figure type, the
 * start day or a product checkbox clears every flag; changing the years also clears them and
 * rebuilds the week, month and quarter maps that the loaders look up. Each loader rebuilds its
 * table's columns from getYears, fills one row per period with Value cells that carry a comparison
 * figure, mostly from the column to the left, and ends with the summary rows from addStatsToModel.
 * loadDaily also fills the four Daily Stats tables and the per-year sales-day counts that the
 * other tabs' summaries read, and selecting a daily cell shows it in the event panel.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackEventAdded;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.ComparingTableCellsRenderer;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.DayReport;
import com.solvitor.smoke.pos.data.reporting.DailySales;
import com.solvitor.smoke.pos.data.reporting.DailySalesAverageTransactionAndTransactionCount;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.reporting.SalesNumbersStatistics;
import com.solvitor.smoke.pos.data.reporting.Value;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class DialogReportSalesProfit extends SMoKEDialogWithEscape implements CallbackEventAdded{

	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * Handed to the type button group below. Switching between Sales, Sales With Tax and Profit
	 * makes every table stale, because each table holds figures of one type. So all four flags are
	 * cleared and only the visible tab is reloaded through doReport.
	 */
	private ActionListener listener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent arg0) {
			dailySearch = false;
			monthlySearch = false;
			weeklySearch = false;
			quarterlySearch = false;
			doReport();
		}
		
	};
	/**
	 * setupGUI registers the buttons under ids 1, 2 and 3. The switched id is the type that
	 * doReport passes down to every getNumberToUse call.
	 */
	private HBButtonGroupForHBButtonNew bg = new HBButtonGroupForHBButtonNew(listener, HBLNFSettings.SYSTEM_COLOR_PRIMARY, false);
	/**
	 * Every loader queries this handle, except that loadDaily looks up events through a fresh
	 * SmokeUtils.getDB() call.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private PanelReportEventOccurrance panelEventOccurrance = null;
	/**
	 * There is one flag per tab. True means that tab's table already holds data for the current
	 * years, type and start day, so doReport skips it. Every control that changes those inputs
	 * clears all four flags.
	 */
	private boolean monthlySearch = false;
	private boolean weeklySearch = false;
	private boolean quarterlySearch = false;
	private boolean dailySearch = false;
	
	/**
	 * Year -> (period number -> interval). Filled by buildArrays for the selected years, when the
	 * dialog opens and whenever the year selection changes. Periods that have not started yet are
	 * left out, so a missing key means N/A.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, HBInterval>> weeks = new LinkedHashMap<Integer, LinkedHashMap<Integer, HBInterval>>();
	/**
	 * These maps have the same shape as weeks, with month keys 1 to 12 built from
	 * Month.getInterval and quarter keys 1 to 4 built from Quarter.getQuarterForQuarterNumber.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, HBInterval>> months = new LinkedHashMap<Integer, LinkedHashMap<Integer, HBInterval>>();
	private LinkedHashMap<Integer, LinkedHashMap<Integer, Quarter>> quarters = new LinkedHashMap<Integer, LinkedHashMap<Integer, Quarter>>();
	
	/**
	 * The model is filled oldest year first and getSelectedIndices returns ascending indices, so
	 * the list is in ascending year order. Every loader relies on this so that each column is
	 * compared with an earlier year. An empty selection gives an empty list.
	 */
	private LinkedList<Integer> getYears(){
		LinkedList<Integer> years = new LinkedList<Integer>();
		for(int i:listYears.getSelectedIndices())
			years.add(yearsModel.getElementAt(i));
		return years;
	}
	
	/**
	 * Each selected year's entries are replaced by put; years that were unselected keep their old
	 * entries, but loaders only look up selected years. Months and quarters are kept only when
	 * their start is before now. For example, partway through month 5 of the current year, months
	 * 1 to 5 and quarters 1 and 2 are stored. Weeks are not filtered here; loadWeekly checks their
	 * start itself.
	 */
	private void buildArrays(){
		DateTime now = new DateTime();
		for(int y:getYears()){
			weeks.put(y, buildWeeksForYear(y));
			//months
			LinkedHashMap<Integer, HBInterval> monthsForYear = new LinkedHashMap<Integer, HBInterval>();
			for(int m=1;m<=12;m++){
				HBInterval interval = Month.getInterval(y, m);
				if(interval.getStartMillis() < now.getMillis()){
					monthsForYear.put(m, interval);
				}
			}
			months.put(y, monthsForYear);
			//quarters
			LinkedHashMap<Integer, Quarter> quartersForYear = new LinkedHashMap<Integer, Quarter>();
			for(int q=1;q<=4;q++){
				Quarter quarter = com.solvitor.smoke.pos.data.reporting.Quarter.getQuarterForQuarterNumber(y, q);
				if(quarter.getInterval().getStartMillis() < now.getMillis()){
					quartersForYear.put(q, quarter);
				}
			}
			quarters.put(y, quartersForYear);
		}
	}
	
	/**
	 * Starts at the Monday of ISO week 1 of the week-year that contains
	 * Utils.getFirstMonday(year). It steps seven days at a time and keys each Monday-to-Monday
	 * interval by its ISO week number.
	 */
	private LinkedHashMap<Integer, HBInterval> buildWeeksForYear(int year){
		LinkedHashMap<Integer, HBInterval> weeks = new LinkedHashMap<Integer, HBInterval>();	
		DateTime dt = Utils.getFirstMonday(year);
		
		//Grab the first full week of the year, Monday - Sunday
		DateTime dm = dt.withWeekOfWeekyear(1).withDayOfWeek(1);
		HBInterval d14 = new HBInterval(dm, dm.plusDays(7));
		int weekOfYear = dm.getWeekOfWeekyear();
		weeks.put(weekOfYear, d14);
		dm = dm.plusDays(7);
		weekOfYear = dm.getWeekOfWeekyear();
		// The test reads the week number computed before dm moved on. So after the last week (52
		// or 53) the loop runs once more, builds the next year's week 1, drops it through the
		// weekOfYear>1 check, and then stops. The keys end up as 1 to 52, or 1 to 53 in a 53-week
		// year.
		while(weekOfYear != 1){
			HBInterval interval = new HBInterval(dm, dm.plusDays(7));
			weekOfYear = dm.getWeekOfWeekyear();
			if(weekOfYear>1){
				weeks.put(weekOfYear, interval);	
			}	
			dm = dm.plusDays(7);
		}
		return weeks;
	}
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	/**
	 * Filled once in the constructor. The list's selection, not the model, is what getYears and
	 * buildArrays read.
	 */
	private DefaultListModel<Integer> yearsModel = new DefaultListModel<Integer>();
	private JList<Integer> listYears = new JList<Integer>(yearsModel);
	

	/**
	 * One checkbox per active product type, with the type key as its action command.
	 * getSelectedProductTypes reads them.
	 */
	private ArrayList<JCheckBox> checkboxes = new ArrayList<JCheckBox>();
	
	private HBButton btnProfit = new HBButton("Profit", 2);
	private HBButton btnSales = new HBButton("Sales", 2);
	private HBButton btnSalesWithTax = new HBButton("<html><center>Sales<br>With Tax</html>", 2);
	/**
	 * Index 0 means use the database's default start day. Indices 1 to 7 follow the order Monday
	 * to Sunday and are used directly as the weekday number in loadDaily.
	 */
	private JComboBox<String> comboBox = new JComboBox<String>();
	
	private HBPanel panelWeekly = new HBPanel();
	private JScrollPane scrollPaneWeeklyTotal = new JScrollPane();
	private JTable tableWeeklyTotal = new JTable();
	private HBPanel panelMonthly = new HBPanel();
	private JScrollPane scrollPaneMonthlySales;
	private JScrollPane scrollPaneMonthlyProfit;
	private JTable tableMonthlyTotalSales;
	private JTable tableMonthlyTotalProfit;
	private HBPanel panelQuarterly = new HBPanel();
	private JScrollPane scrollPaneQuarterlySales = new JScrollPane();
	private JTable tableQuarterlySales;
	private HBPanel panelDaily = new HBPanel();
	private JScrollPane scrollPaneDailySales = new JScrollPane();
	private JTable tableDailySales;
	private JScrollPane spYearsToShow = new JScrollPane();
	private HBPanel panelDailyStats = new HBPanel();
	private JScrollPane spDailyStatsTotals = new JScrollPane();
	private JTable tableDailyStatsTotals = new JTable();
	private JScrollPane spDailyStatsAverages = new JScrollPane();
	private JTable tableDailyStatsAverages = new JTable();
	private JScrollPane spDailyStatsAverageTransaction = new JScrollPane();
	private JTable tableDailyStatsAverageTransaction = new JTable();
	private JScrollPane spDailyStatsTransactionCount = new JScrollPane();
	private JTable tableDailyStatsTransactionCount = new JTable();

	/**
	 * Builds every control with absolute bounds on null layouts, so moving a control means editing
	 * its setBounds numbers. It then selects up to the four latest years, builds the period maps
	 * and sets up the type buttons. Finally it loads the Daily tab, which is selected because it
	 * was added first.
	 */
	public DialogReportSalesProfit(HBUser user){
		super(user);
		this.panelEventOccurrance = new PanelReportEventOccurrance(this, user, "sales_profit_tag_");

		setBounds(10, 10, 1875, 1000);
		this.getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		// With a null layout, every child below must get explicit bounds or it will not appear.
		this.contentPanel.setLayout(null);
		
		HBPanel panelDate = new HBPanel();
		panelDate.setBounds(10, 11, 464, 164);
		this.contentPanel.add(panelDate);
		panelDate.setLayout(null);
		
		HBButton btnUpdate = new HBButton("Refresh");
		btnUpdate.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnUpdate.setBounds(157, 38, 184, 112);
		panelDate.add(btnUpdate);
		
		HBLabel lblYearsToCompare = new HBLabel("Years To Compare");
		lblYearsToCompare.setHorizontalAlignment(SwingConstants.CENTER);
		lblYearsToCompare.setBounds(15, 18, 132, 14);
		panelDate.add(lblYearsToCompare);
		
		this.spYearsToShow.setBounds(15, 38, 132, 112);
		panelDate.add(this.spYearsToShow);
		
		this.listYears.setFont(new Font("Tahoma", Font.BOLD, 11));
		// A year change only invalidates the tabs and rebuilds the period maps. The tables update
		// on the next Refresh click, tab switch, type switch or start-day change.
		this.listYears.addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent arg0) {
				monthlySearch = false;
				weeklySearch = false;
				dailySearch = false;
				quarterlySearch = false;
				buildArrays();
			}
			
		});
		this.spYearsToShow.setViewportView(this.listYears);
		
		this.btnSales.setBounds(353, 38, 96, 28);
		panelDate.add(this.btnSales);
		this.btnProfit.setBounds(351, 122, 96, 28);
		panelDate.add(this.btnProfit);
		this.btnSalesWithTax.setBounds(351, 74, 96, 40);
		panelDate.add(this.btnSalesWithTax);
		
		
		// Refresh does not clear the flags, so it reloads the visible tab only if an earlier
		// change, such as a new year selection, marked it stale.
		btnUpdate.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				doReport();
			}
			
		});
		
		this.tabbedPane.setBounds(10, 198, 1849, 762);
		this.contentPanel.add(this.tabbedPane);
		
		this.tabbedPane.addTab("Daily", null, this.panelDaily, null);
		this.panelDaily.setLayout(null);
		
		this.scrollPaneDailySales = new JScrollPane();
		this.scrollPaneDailySales.setBounds(15, 52, 1814, 667);
		this.panelDaily.add(this.scrollPaneDailySales);
		
		this.tableDailySales = new JTable();
		this.tableDailySales.setCellSelectionEnabled(true);
		tableDailySales.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableDailySales.getDefaultRenderer(Object.class)));
		// Both the row and the column selection models are watched. Moving along a row changes
		// only the column selection, and moving down a column changes only the row selection.
		// Either way daySelected gets the cell now selected, and adjusting events are skipped so a
		// drag reports once.
		this.tableDailySales.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

		    public void valueChanged(ListSelectionEvent e) {
		        if (!e.getValueIsAdjusting()) {
		        	daySelected(tableDailySales.getSelectedRow(), tableDailySales.getSelectedColumn());
		        }
		    }
		});
		this.tableDailySales.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

	        public void valueChanged(ListSelectionEvent e) {
	            if (!e.getValueIsAdjusting()) {
	            	daySelected(tableDailySales.getSelectedRow(), tableDailySales.getSelectedColumn());
	            }
	        }
	    });

		this.scrollPaneDailySales.setViewportView(this.tableDailySales);
		// Starts with only the label column; loadDaily resets rows and columns on every load. All
		// result tables here are read-only through isCellEditable.
		this.tableDailySales.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Daily"
			}
		) {
			private static final long serialVersionUID = -7517760827255624742L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		
		HBLabel lblNewLabel = new HBLabel("Day of Week to Start With");
		lblNewLabel.setBounds(15, 21, 164, 20);
		this.panelDaily.add(lblNewLabel);
		
		this.comboBox.setFont(new Font("Tahoma", Font.PLAIN, 14));
		this.comboBox.setBounds(186, 21, 119, 20);
		this.panelDaily.add(this.comboBox);
		this.comboBox.setModel(new DefaultComboBoxModel<String>(new String[] {"Default", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}));
		this.comboBox.setSelectedIndex(0);
		
		// A new start day shifts the weekday of every daily row, so all tabs are invalidated and
		// the visible one reloads.
		this.comboBox.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				dailySearch = false;
				monthlySearch = false;
				weeklySearch = false;
				quarterlySearch = false;
				
				doReport();
			}
			
		});
		
		this.tabbedPane.addTab("Weekly", null, this.panelWeekly, null);
		this.panelWeekly.setLayout(null);
		
		this.scrollPaneWeeklyTotal = new JScrollPane();
		this.scrollPaneWeeklyTotal.setBounds(15, 22, 1814, 695);
		this.panelWeekly.add(this.scrollPaneWeeklyTotal);

		this.tableWeeklyTotal = new JTable();
		tableWeeklyTotal.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableWeeklyTotal.getDefaultRenderer(Object.class)));
		this.scrollPaneWeeklyTotal.setViewportView(this.tableWeeklyTotal);
		this.tableWeeklyTotal.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Week #"
			}
		) {
			private static final long serialVersionUID = -9155387206012647621L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		
		this.tabbedPane.addTab("Monthly", null, this.panelMonthly, null);
		this.panelMonthly.setLayout(null);

		this.scrollPaneMonthlySales = new JScrollPane();
		this.scrollPaneMonthlySales.setBounds(15, 23, 1814, 311);
		this.panelMonthly.add(this.scrollPaneMonthlySales);

		this.tableMonthlyTotalSales = new JTable();
		this.scrollPaneMonthlySales.setViewportView(this.tableMonthlyTotalSales);
		this.tableMonthlyTotalSales.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Month"
			}
		) {
			private static final long serialVersionUID = -6897262702825910150L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		
		this.scrollPaneMonthlyProfit = new JScrollPane();
		this.scrollPaneMonthlyProfit.setBounds(15, 408, 1814, 311);
		this.panelMonthly.add(this.scrollPaneMonthlyProfit);

		this.tableMonthlyTotalProfit = new JTable();
		tableMonthlyTotalProfit.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableMonthlyTotalProfit.getDefaultRenderer(Object.class)));
		tableMonthlyTotalSales.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableMonthlyTotalSales.getDefaultRenderer(Object.class)));
		this.scrollPaneMonthlyProfit.setViewportView(this.tableMonthlyTotalProfit);
		this.tableMonthlyTotalProfit.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Month"
			}
		) {
			private static final long serialVersionUID = 3484878464895056154L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		
		this.tabbedPane.addTab("Quarterly", null, this.panelQuarterly, null);
		this.panelQuarterly.setLayout(null);
		
		this.scrollPaneQuarterlySales = new JScrollPane();
		this.scrollPaneQuarterlySales.setBounds(12, 20, 1814, 242);
		this.panelQuarterly.add(this.scrollPaneQuarterlySales);
		
		this.tableQuarterlySales = new JTable();
		tableQuarterlySales.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableQuarterlySales.getDefaultRenderer(Object.class)));
		this.scrollPaneQuarterlySales.setViewportView(this.tableQuarterlySales);
		this.tableQuarterlySales.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Quarterly"
			}
		) {
			private static final long serialVersionUID = 123639660270122971L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		
		// doReport has no branch for this tab. Its four tables are filled only as a side effect of
		// loadDaily, so they show the data from the last daily load.
		this.tabbedPane.addTab("Daily Stats", null, this.panelDailyStats, null);
		this.panelDailyStats.setLayout(null);
		// The seven placeholder rows are cleared by loadDaily, which then adds its own seven
		// weekday rows.
		this.tableDailyStatsTotals.setModel(new DefaultTableModel(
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
		this.spDailyStatsTotals.setBounds(22, 39, 1183, 139);
		this.panelDailyStats.add(this.spDailyStatsTotals);
		this.spDailyStatsTotals.setViewportView(this.tableDailyStatsTotals);
		
		this.tableDailyStatsAverages.setModel(new DefaultTableModel(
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
		this.spDailyStatsAverages.setBounds(22, 199, 1183, 139);
		this.panelDailyStats.add(this.spDailyStatsAverages);
		this.spDailyStatsAverages.setViewportView(this.tableDailyStatsAverages);
		
		HBLabel lblDayOfWeek = new HBLabel("Day Of Week Totals");
		lblDayOfWeek.setBounds(22, 23, 129, 14);
		this.panelDailyStats.add(lblDayOfWeek);
		lblDayOfWeek.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblDayOfWeek_1 = new HBLabel("Day Of Week Averages");
		lblDayOfWeek_1.setBounds(22, 185, 175, 14);
		this.panelDailyStats.add(lblDayOfWeek_1);
		lblDayOfWeek_1.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblDayOfWeek_2 = new HBLabel("Day Of Week Averages");
		lblDayOfWeek_2.setText("Day Of Week Transaction Count");
		lblDayOfWeek_2.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblDayOfWeek_2.setBounds(22, 513, 175, 14);
		this.panelDailyStats.add(lblDayOfWeek_2);
		this.spDailyStatsAverageTransaction.setBounds(22, 363, 1183, 139);
		this.panelDailyStats.add(this.spDailyStatsAverageTransaction);
		this.spDailyStatsAverageTransaction.setViewportView(this.tableDailyStatsAverageTransaction);
		this.tableDailyStatsAverageTransaction.setModel(new DefaultTableModel(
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
		this.spDailyStatsTransactionCount.setBounds(22, 527, 1183, 139);
		this.panelDailyStats.add(this.spDailyStatsTransactionCount);
		this.spDailyStatsTransactionCount.setViewportView(this.tableDailyStatsTransactionCount);
		this.tableDailyStatsTransactionCount.setModel(new DefaultTableModel(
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
		
		HBLabel lblDayOfWeekTransaction = new HBLabel("Day Of Week Averages");
		lblDayOfWeekTransaction.setText("Day Of Week Average Transaction");
		lblDayOfWeekTransaction.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblDayOfWeekTransaction.setBounds(22, 349, 175, 14);
		this.panelDailyStats.add(lblDayOfWeekTransaction);
		tableDailyStatsTransactionCount.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(this.tableDailyStatsTransactionCount.getDefaultRenderer(Object.class)));
		tableDailyStatsAverageTransaction.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(this.tableDailyStatsAverageTransaction.getDefaultRenderer(Object.class)));
		tableDailyStatsAverages.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableDailyStatsAverages.getDefaultRenderer(Object.class)));
		tableDailyStatsTotals.setDefaultRenderer(Object.class, new ComparingTableCellsRenderer(tableDailyStatsTotals.getDefaultRenderer(Object.class)));
		
		this.panelEventOccurrance.setBounds(484, 11, 791, 195);
		this.contentPanel.add(this.panelEventOccurrance);
		
		this.btnSales.setFontSize(13);
		this.btnSalesWithTax.setFontSize(13);
		this.btnProfit.setFontSize(13);
		
		// Checkboxes fill a column of four at y 0, 20, 40 and 60 and then wrap: the fifth box goes
		// to x 460, y 0, and the ninth to x 580, y 0.
		int y = 0;
		int x = 340;
		int width = 120;
		for(Map.Entry<Integer, ProductType > entry : ProductType.getProductTypesActiveOnly().entrySet()){
			JCheckBox chkbox = new JCheckBox(entry.getValue().getName());
			chkbox.setActionCommand(String.valueOf(entry.getKey()));
			chkbox.setBounds(x, y, width, 23);
			chkbox.setSelected(true);
			// Only invalidates the tabs; nothing reloads until the next doReport.
			chkbox.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent arg0) {
					monthlySearch = false;
					weeklySearch = false;
					dailySearch = false;
					quarterlySearch = false;
					
				}
			});
			chkbox.setEnabled(false);
			chkbox.setVisible(false);
			panelDate.add(chkbox);
			checkboxes.add(chkbox);
			
			y += 20;
			if(y == 80){
				y = 0;
				x +=width;
			}
		}
		

		// One entry per year, from the first year with sales through the current year, oldest
		// first.
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();
		for(int year=firstYear;year<=lastYear;year++){
			yearsModel.addElement(year);
		}
		// Selects at most the last four years. With 15 years, end is 14 and start is 11, giving 4
		// years. With exactly 4 years, end - 3 is 0, which is not greater than 0, so start stays 0
		// and all four are selected.
		int end = yearsModel.size()-1;
		int start = 0;
		if(end - 3 > 0)
			start = end - 3;
		this.listYears.setSelectionInterval(start, end);
		buildArrays();
		// Added only after all tabs exist, so adding the tabs fires no report. From here on, each
		// tab switch calls doReport, which loads the new tab only if its flag is clear.
		this.tabbedPane.addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent arg0) {
				doReport();
			}
			
		});
		
		// Must come before doReport, because doReport reads the switched button id that setupGUI
		// sets.
		setupGUI();
		
		doReport();
	}
	
	/**
	 * A Value cell is passed to the event panel's setValue. Any other cell, such as the weekday
	 * label, N/A or a summary label, clears the panel. Null or -1 coordinates, meaning nothing is
	 * selected, do nothing. While loadingData is true the call is ignored, because rebuilding the
	 * table fires selection events for rows being replaced. Afterwards the cell is reselected so a
	 * selection restored after a reload is visible.
	 */
	protected void daySelected(Integer row, Integer col) {
		if(!loadingData){
			if(row!= null && row > -1 && col != null && col > -1){		
				DefaultTableModel model = (DefaultTableModel) this.tableDailySales.getModel();
				Object o = model.getValueAt(row, col);
				if(o != null && o instanceof Value){
					Value v = (Value)o;
					this.panelEventOccurrance.setValue(v);
				}
				else
					this.panelEventOccurrance.clearValue();
				this.tableDailySales.setRowSelectionInterval(row, row);
				this.tableDailySales.setColumnSelectionInterval(col, col);
			}
		}
	}

	/**
	 * Registers the three type buttons under ids 1 to 3 and switches Sales on, so the first report
	 * uses Sales figures. A failed registration is shown in a message box and setup continues.
	 */
	private void setupGUI(){
		this.panelEventOccurrance.setupGUI();
		try {
			this.bg.add(1, this.btnSales);
			this.bg.add(2, this.btnSalesWithTax);
			this.bg.add(3, this.btnProfit);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		this.bg.setSwitchedButtonId(this.btnSales.getButtonId());
	}

	/**
	 * True only while doReport rebuilds a table; daySelected checks it.
	 */
	boolean loadingData = false;
	/**
	 * Reloads just the visible tab when its flag is clear, then sets the flag. On the Daily tab
	 * the selected cell is recorded before the reload and reselected through daySelected after
	 * loadingData is cleared. The event panel then follows the same row and column in the new
	 * data.
	 */
	private void doReport(){
		
		loadingData = true;
		
		int type = this.bg.getSwitchedButtonId();
		Integer row = null, col = null;

		// The event panel belongs only to the Daily tab.
		panelEventOccurrance.setVisible(tabbedPane.getSelectedIndex() == 0);
		if(tabbedPane.getSelectedIndex() == 0){
			row = tableDailySales.getSelectedRow();
			col = tableDailySales.getSelectedColumn();
			
			if(!this.dailySearch){
				LOGGER.info("Loading Daily | Type: " + type);			
				loadDaily(this.tableDailySales, type);
				this.dailySearch = true;	
			}	
		}
		else if(tabbedPane.getSelectedIndex() == 1){
			if(!this.weeklySearch){
				LOGGER.info("Loading Weekly | Type: " + type);
				loadWeekly(this.tableWeeklyTotal, type);
				this.weeklySearch = true;
			}
		}
		else if(tabbedPane.getSelectedIndex() == 2){
			if(!this.monthlySearch){
				LOGGER.info("Loading Monthly | Type: " + type);
				loadMonthly(this.tableMonthlyTotalSales, type);
				loadMonthly(this.tableMonthlyTotalProfit, type);
				this.monthlySearch = true;
			}
		}
		else if(tabbedPane.getSelectedIndex() == 3){
			if(!this.quarterlySearch){
				LOGGER.info("Loading Quarterly | Type: " + type);
				loadQuarterly(this.tableQuarterlySales, type);
				this.quarterlySearch = true;
			}
		}
		
		this.contentPanel.updateUI();
		
		loadingData = false;
		
		daySelected(row, col);
	}

	/**
	 * Returns the keys of the ticked boxes. When every box is ticked, or there are no boxes, it
	 * returns an empty list, so an empty result stands for all product types.
	 */
	private ArrayList<Integer> getSelectedProductTypes(){
		ArrayList<Integer> productTypes = new ArrayList<Integer>();
		boolean allSelected = true;
		for(JCheckBox chkbox:this.checkboxes){
			if(chkbox.isSelected()){
				productTypes.add(Integer.parseInt(chkbox.getActionCommand()));
			}
			else{
				allSelected = false;
			}
		}
		if(allSelected)
			productTypes = new ArrayList<Integer>();
		
		return productTypes;
	}
	
	/**
	 * Rebuilds the weekly table with 53 rows, one per ISO week number, each with one cell per
	 * selected year. The summary rows from addStatsToModel follow.
	 */
	private void loadWeekly(JTable table, int type){
		LinkedHashMap<Integer, SalesNumbersStatistics> stats = new LinkedHashMap<Integer, SalesNumbersStatistics>();
		LinkedList<Integer> years = getYears();
		
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		// The model is cut back to the label column, so the year columns below are added afresh in
		// getYears order.
		model.setRowCount(0);
		model.setColumnCount(1);
		
		LinkedHashMap<Integer, Integer> yearTotal = new LinkedHashMap<Integer, Integer>();
		
		for(int y:getYears()){
			stats.put(y, new SalesNumbersStatistics(y));
			yearTotal.put(y, 0);
		}

		// Once the columns are reset to the label only, this test holds whenever at least one year
		// is selected. Widths are set from index 2 up to the number of years. With four years,
		// columns 2, 3 and 4 get 140 pixels and column 1 keeps its default width.
		if(years.size() + 1 != table.getColumnCount()){
			int columnsAdded = 0;
			for(int y:years){
				model.addColumn(String.valueOf(y));
				columnsAdded++;
			}
			for(int i=2;i<=columnsAdded;i++)
				table.getColumnModel().getColumn(i).setPreferredWidth(140);
		}
		
		getSelectedProductTypes();

		DateTime now = new DateTime();
		// One figure per week, keyed by the Monday that starts it.
		HashMap<DateTime, DayReport> statsWeekly = db.statsWeekly();
		// Week 53 exists only in some years, so elsewhere its cells read N/A.
		for (int w=1;w<=53;w++){
			Vector<Object> v = new Vector<Object>();
			v.add(w);
			// Holds the figure of the nearest column to the left that had sales in this row. NO
			// SALES and N/A cells leave it unchanged, and the first year compares against 0. For
			// example, 900, NO SALES, 1000 gives the 1000 cell a comparison figure of 900.
			int previousYear = 0;
			for(int y:years){
				SalesNumbersStatistics stat = stats.get(y);
				HBInterval i = weeks.get(y).get(w);
				if(i != null){
					
					// Weeks starting after now show N/A, the same as weeks the year lacks.
					if(now.isAfter(i.getStartMillis())){
					// A week without sales has no figure and shows NO SALES.
					DayReport sp = statsWeekly.get(i.getStart());
					// A missing key gives 0, which then shows NO SALES and is not recorded in the
					// statistics.
					int numberForWeek = sp == null ? 0 : sp.getNumberToUse(type);
					if(numberForWeek > 0){
						// The last argument is false only for the week that contains the current
						// instant, since later weeks never reach this line.
						stat.addNumber(null, "Week #" + w, numberForWeek, !i.contains(System.currentTimeMillis()));
						int total = yearTotal.get(y);
						total += numberForWeek;
						yearTotal.put(y, total);
						Value value = new Value(numberForWeek, previousYear);
						v.add(value);
						previousYear = numberForWeek;
					}
					
					else{
						v.add("NO SALES");
					}
					}
					else{
						v.add("N/A");
					}
				}
				else{
					v.add("N/A");	
				}
				
			}
			model.addRow(v);
		}
		
		//Per column: total, average, lowest and highest
		
		addStatsToModel(model, stats);
	}
	
	/**
	 * Same structure as loadWeekly, with 12 rows, one per month. Every month that has started is
	 * recorded, even at 0, and each of its cells becomes the comparison figure for the next
	 * column, so a zero month shows a 0 cell rather than NO SALES.
	 */
	private void loadMonthly(JTable table, int type){
		LinkedHashMap<Integer, SalesNumbersStatistics> stats = new LinkedHashMap<Integer, SalesNumbersStatistics>();
		LinkedList<Integer> years = getYears();
		LinkedHashMap<Integer, Integer> yearTotal = new LinkedHashMap<Integer, Integer>();
		
		for(int y:years){
			stats.put(y, new SalesNumbersStatistics(y));
			yearTotal.put(y, 0);
		}
		
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		model.setRowCount(0);
		model.setColumnCount(1);
		
		if(years.size() + 1 != table.getColumnCount()){
			int columnsAdded = 0;
			for(int y:years){
				model.addColumn(String.valueOf(y));
				columnsAdded++;
			}
			for(int i=2;i<=columnsAdded;i++)
				table.getColumnModel().getColumn(i).setPreferredWidth(140);
		}
		
		getSelectedProductTypes();
		
		// One figure per month, keyed by its first day.
		HashMap<DateTime, DayReport> statsMonthly = db.statsMonthly();
		for (int m=1;m<=12;m++){
			Vector<Object> v = new Vector<Object>();
			// Only the month name is used; the fixed year just gives a valid date. The name
			// follows the default locale.
			v.add(new SimpleDateFormat("MMMM").format(new DateTime(2014, m, 1, 0, 0).getMillis()));
			int previousYear = 0;
			for(int y:years){
				SalesNumbersStatistics stat = stats.get(y);
				HBInterval i = months.get(y).get(m);
				if(i != null){
					// A month without sales has no figure and counts as 0.
					DayReport sp = statsMonthly.get(i.getStart());
					int numberForMonth = sp == null ? 0 : sp.getNumberToUse(type);
					// The period label is month-year, for example 3-2021 for the third month of
					// 2021. The last argument is false only for the month in progress.
					stat.addNumber(null, m + "-" + y, numberForMonth, !i.contains(System.currentTimeMillis()));
					int total = yearTotal.get(y);
					total += numberForMonth;
					yearTotal.put(y, total);
					Value value = new Value(numberForMonth, previousYear);
					v.add(value);
					previousYear = numberForMonth;
				}
				else{
					v.add("N/A");	
				}	
			}
			model.addRow(v);
		}
		
		addStatsToModel(model, stats);
	}
	
	/**
	 * Appends a blank separator row and then the Days of Sales, Total, Average, Lowest and Highest
	 * rows, with one cell per year in the order of stats. Each cell is a Value compared with the
	 * same row's figure in the column to its left, or 0 for the first year. Totals and averages
	 * are cut to int, so 1234.9 shows as 1234.
	 */
	private void addStatsToModel(DefaultTableModel model, LinkedHashMap<Integer, SalesNumbersStatistics> stats){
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
		
		for(SalesNumbersStatistics stat : stats.values()){
			// The day count in this loop comes from daysOfSalesInYear, which only loadDaily fills.
			// On the other tabs the Days of Sales row shows the counts from the most recent daily
			// load.
			double average = stat.getAverage();
			//daysOfSales
			daysOfSales.add(new Value(daysOfSalesInYear.get(stat.getYear()), prevDaysOfSales, true));
			//total
			total.add(new Value((int)stat.getTotal(), (int)prevTotal));
			//avg
			avg.add(new Value((int)average, (int)prevAvg));
			//min
			if(stat.getMinPeriodString(false) != null){
				min.add(new Value(null,stat.getMinPeriodString(false), stat.getMin(), prevMin, false));
			}
			else{
				min.add("Not available yet.");
			}
			//max
			if(stat.getMaxPeriodString(false) != null){
				max.add(new Value(null, stat.getMaxPeriodString(false), stat.getMax(), prevMax, false));
			}
			else{
				max.add("Not available yet.");
			}
			
			//carry forward previous
			prevDaysOfSales = daysOfSalesInYear.get(stat.getYear());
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
	 * Fills four quarter rows and puts a prediction row under the quarter in progress. Then come
	 * the summary rows and two more rows: Avg/Day and Expected.
	 */
	private void loadQuarterly(JTable table, int type){
		LinkedHashMap<Integer, SalesNumbersStatistics> stats = new LinkedHashMap<Integer, SalesNumbersStatistics>();
		LinkedList<Integer> years = getYears();
		LinkedHashMap<Integer, Integer> yearTotal = new LinkedHashMap<Integer, Integer>();
		
		for(int y:years){
			stats.put(y, new SalesNumbersStatistics(y));
			yearTotal.put(y, 0);
		}
		
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		model.setRowCount(0);
		model.setColumnCount(1);
		
		if(years.size() + 1 != table.getColumnCount()){
			int columnsAdded = 0;
			for(int y:years){
				model.addColumn(String.valueOf(y));
				columnsAdded++;
			}
			for(int i=2;i<=columnsAdded;i++)
				table.getColumnModel().getColumn(i).setPreferredWidth(140);
		}
		
		getSelectedProductTypes();
		
		DateTime now = new DateTime();
		
		boolean addPrediction = false;
		
		// One figure per quarter, keyed by its first day.
		HashMap<DateTime, DayReport> statsQuarterly = db.statsQuarterly();
		for (int q=1;q<=4;q++){
			Vector<Object> v = new Vector<Object>();
			v.add("Quarter " +q);
			int previousYear = 0;

			// The current quarter supplies the prediction row's label and its day counts.
			Quarter predictionQuarterA = Quarter.getCurrentQuarter();
			Quarter.getQuarterForQuarterNumber(predictionQuarterA.getYear()-1, predictionQuarterA.getQuarter());
			int previousYearForPredictionComparisonNumber = 0;

			for(int y:years){
				SalesNumbersStatistics stat = stats.get(y);
				Quarter quarter = quarters.get(y).get(q);
				if(quarter != null){
					// A quarter without sales has no figure and counts as 0.
					DayReport sp = statsQuarterly.get(quarter.getStart());
					int numberForQuarter = sp == null ? 0 : sp.getNumberToUse(type);
					// The last argument is false only for the quarter that contains the current
					// instant.
					stat.addNumber(null, quarter.getQuarterString(), numberForQuarter, !quarter.contains(new DateTime()));
					int total = yearTotal.get(y);
					total += numberForQuarter;
					yearTotal.put(y, total);
					Value value = new Value(numberForQuarter,  previousYear);
					
					// Re-evaluated for each year whose quarter has started, so after the loop it
					// reflects the last such column. Years run up to the current year, so only the
					// current year's cell can contain now.
					addPrediction = quarter.getInterval().contains(now.getMillis());
					if(addPrediction){
						value.setLabel("CURRENT [" + quarter.getRemainingDaysInQuarter() + " days left]");
						// The prediction's comparison base is the previous selected year's figure
						// for this quarter, the column to the left.
						previousYearForPredictionComparisonNumber = previousYear;
						LOGGER.info("PREVIOUS YEAR FOR PREDICTION COMPARISON = " + previousYearForPredictionComparisonNumber);
					}
					
					v.add(value);
					previousYear = numberForQuarter;
				}
				else{
					v.add("N/A");	
				}
				
			}
			model.addRow(v);
			if(addPrediction){
				Vector<Object> vPrediction = new Vector<Object>();
				vPrediction.add(predictionQuarterA.getQuarterString() + " Prediction");
				
				// Pads with blank cells so the prediction lands in the last year column, under the
				// current quarter's cell. With three years the row is the label, two blanks and
				// then the prediction.
				for(int yearBuffer=1;yearBuffer<years.size();yearBuffer++)
					vPrediction.add("");
				// The last cell of the quarter row, which belongs to the latest selected year.
				Object o = v.get(v.size()-1);
				double amount = 0;
				if(o instanceof Value){
					Value value = (Value) o;
					amount = value.getAmount();
				}
				else if(o instanceof String){
					amount = Double.parseDouble((String)o);
				}
				else{
					JOptionPane.showMessageDialog(this, "Couldn't parse out value in column to make prediction?!");
				}
				//Amount per day so far in the quarter (PerDayInQuarter)
				int daysInQuarter = predictionQuarterA.getDaysInQuarter();
				int daysIntoQuarter = predictionQuarterA.getDaysIntoQuarter();
				// Linear extrapolation with int truncation. For example, 45000 after 30 of 91 days
				// gives 1500 per day and a prediction of 136500.
				int perDayInQuarter = (int) (amount / daysIntoQuarter);
				//Multiply PerDayInQuarter times the actual number of days in the quarter
				int predictionAmount = perDayInQuarter * daysInQuarter;
				
				Value value = new Value(predictionAmount, previousYearForPredictionComparisonNumber);
				value.setLabel("PREDICTION");
				vPrediction.add(value);	
				model.addRow(vPrediction);
				addPrediction = false;
			}
		}
		
		addStatsToModel(model, stats);
		
		//Avg/day total
		Vector<Object> vAverage = new Vector<Object>();
		vAverage.add(Utils.makeTextBoldWithColor("Avg/Day", true, Color.BLACK));
		DateTime dt = new DateTime();
		
		int previousAverage = 0;
		int currentYear = dt.getYear();
		
		for(int y:years){
			int avg = 0;
			
			Integer daysOfSalesForYear = daysOfSalesInYear.get(y);
			if(daysOfSalesForYear != null && daysOfSalesForYear > 0){
				double avgDouble = ((double)yearTotal.get(y)) / daysOfSalesForYear;
				avg = Utils.round(avgDouble).intValue();
			}
			
			vAverage.add(new Value(avg, previousAverage));
			previousAverage = avg;
		}		
		model.addRow(vAverage);
		
		//expected
		Vector<Object> vExpected = new Vector<Object>();
		// Years other than the current one show their total. The current year is scaled to 365
		// days from the day of year; for example, 100000 on day 73 gives 500000.
		vExpected.add(Utils.makeTextBoldWithColor("Expected", true, Color.BLACK));
		int previousExpected = 0;
		for(int y:years){
			int expected = 0;
			if(currentYear != y)
				expected = yearTotal.get(y);
			else
				expected = Utils.round( (yearTotal.get(y) / (double)dt.getDayOfYear()) * 365d ).intValue();
			vExpected.add(new Value(expected, previousExpected));
			previousExpected = expected;
		}		
		model.addRow(vExpected);
	}

	/**
	 * Year to number of days with sales. loadDaily writes it; addStatsToModel and the quarterly
	 * Avg/Day row read it. Entries for years loaded earlier stay until they are overwritten.
	 */
	private HashMap<Integer, Integer> daysOfSalesInYear = new HashMap<Integer, Integer>();
	/**
	 * Builds the daily table as 371 rows, 53 weeks of 7 days, walking the weekdays from the chosen
	 * start day with one cell per selected year. It then adds the summary rows and fills the four
	 * Daily Stats tables. Along the way it stores each year's count of sales days in
	 * daysOfSalesInYear.
	 */
	private void loadDaily(JTable table, int type){

		LinkedHashMap<Integer, SalesNumbersStatistics> stats = new LinkedHashMap<Integer, SalesNumbersStatistics>();
		
		LOGGER.info("Loading Daily...");
		
		LinkedList<Integer> years = getYears();
		LinkedHashMap<Integer, Integer> yearTotal = new LinkedHashMap<Integer, Integer>();
		for(int y:years){
			yearTotal.put(y, 0);
			stats.put(y, new SalesNumbersStatistics(y));
		}
				
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		model.setRowCount(0);
		model.setColumnCount(1);

		DefaultTableModel modelBreakdownDOWTotals = (DefaultTableModel) this.tableDailyStatsTotals.getModel();
		modelBreakdownDOWTotals.setRowCount(0);
		modelBreakdownDOWTotals.setColumnCount(1);
		
		DefaultTableModel modelBreakdownDOWAverages = (DefaultTableModel) this.tableDailyStatsAverages.getModel();
		modelBreakdownDOWAverages.setRowCount(0);
		modelBreakdownDOWAverages.setColumnCount(1);
		
		DefaultTableModel modelBreakdownDOWAverageTransaction = (DefaultTableModel) this.tableDailyStatsAverageTransaction.getModel();
		modelBreakdownDOWAverageTransaction.setRowCount(0);
		modelBreakdownDOWAverageTransaction.setColumnCount(1);

		DefaultTableModel modelBreakdownDOWTransactionCount = (DefaultTableModel) this.tableDailyStatsTransactionCount.getModel();
		modelBreakdownDOWTransactionCount.setRowCount(0);
		modelBreakdownDOWTransactionCount.setColumnCount(1);
		
		// All five models were just reset to one column, so they are rebuilt together here. The
		// four stats tables get the same year columns plus a final Overall column.
		if(years.size() + 1 != table.getColumnCount()){
			int columnsAdded = 0;
			for(int y:years){
				model.addColumn(String.valueOf(y));
				modelBreakdownDOWTotals.addColumn(String.valueOf(y));
				modelBreakdownDOWAverages.addColumn(String.valueOf(y));
				modelBreakdownDOWAverageTransaction.addColumn(String.valueOf(y));
				modelBreakdownDOWTransactionCount.addColumn(String.valueOf(y));
				columnsAdded++;
			}
			table.getColumnModel().getColumn(1).setPreferredWidth(100);
			for(int i=2;i<=columnsAdded;i++)
				table.getColumnModel().getColumn(i).setPreferredWidth(140);

			modelBreakdownDOWTotals.addColumn("Overall");
			modelBreakdownDOWAverages.addColumn("Overall");
			modelBreakdownDOWAverageTransaction.addColumn("Overall");
			modelBreakdownDOWTransactionCount.addColumn("Overall");
			
			this.tableDailyStatsAverages.getColumnModel().getColumn(1).setPreferredWidth(50);
			this.tableDailyStatsTotals.getColumnModel().getColumn(1).setPreferredWidth(50);
			this.tableDailyStatsAverageTransaction.getColumnModel().getColumn(1).setPreferredWidth(50);
			this.tableDailyStatsTransactionCount.getColumnModel().getColumn(1).setPreferredWidth(50);
			this.tableDailyStatsAverages.getColumnModel().getColumn(2).setPreferredWidth(50);
			this.tableDailyStatsTotals.getColumnModel().getColumn(2).setPreferredWidth(50);
			this.tableDailyStatsAverageTransaction.getColumnModel().getColumn(2).setPreferredWidth(50);
			this.tableDailyStatsTransactionCount.getColumnModel().getColumn(2).setPreferredWidth(50);
			this.contentPanel.updateUI();
			this.tableDailyStatsAverages.updateUI();
			this.tableDailyStatsTotals.updateUI();
			this.tableDailyStatsAverageTransaction.updateUI();
			this.tableDailyStatsTransactionCount.updateUI();
		}

		getSelectedProductTypes();
		
		// 0 (Default) defers to the database's first day of week; otherwise the combo index is the
		// weekday number.
		int dow = comboBox.getSelectedIndex();
		if(dow == 0)
			dow = db.getFirstDayOfWeekForDailySalesReporting();
		
		// Year, then weekday, then the days with sales. It feeds the per-year columns of the
		// totals and averages tables.
		LinkedHashMap<Integer, LinkedHashMap<Integer, ArrayList<DailySales>>> totalForDaysOfWeek = new LinkedHashMap<Integer, LinkedHashMap<Integer,ArrayList<DailySales>>>();
		for(int y:years){
			LinkedHashMap<Integer, ArrayList<DailySales>> dowMap = new LinkedHashMap<Integer, ArrayList<DailySales>>();
			dowMap.put(1, new ArrayList<DailySales>()) ;
			dowMap.put(2, new ArrayList<DailySales>());
			dowMap.put(3, new ArrayList<DailySales>());
			dowMap.put(4, new ArrayList<DailySales>());
			dowMap.put(5, new ArrayList<DailySales>());
			dowMap.put(6, new ArrayList<DailySales>());
			dowMap.put(7, new ArrayList<DailySales>());
			totalForDaysOfWeek.put(y, dowMap);
		}

		// The same lists pooled over all selected years. They feed the Overall column.
		LinkedHashMap<Integer, ArrayList<DailySales>> dowMap = new LinkedHashMap<Integer, ArrayList<DailySales>>();
		dowMap.put(1, new ArrayList<DailySales>()) ;
		dowMap.put(2, new ArrayList<DailySales>());
		dowMap.put(3, new ArrayList<DailySales>());
		dowMap.put(4, new ArrayList<DailySales>());
		dowMap.put(5, new ArrayList<DailySales>());
		dowMap.put(6, new ArrayList<DailySales>());
		dowMap.put(7, new ArrayList<DailySales>());

		final long now = System.currentTimeMillis();

		// Row doy pairs with weekday dow. dow steps through 1 to 7 and wraps, so a start of 3
		// gives 3, 4, 5, 6, 7, 1, 2, 3 and so on. getSalesForDow returns each year's figure for
		// that weekday and position.
		for(int doy=1;doy<=371;doy++){
			Vector<Object> v = new Vector<Object>();
			
			v.add(Utils.getDayOfWeekString(dow));
			LinkedHashMap<Integer, DailySales> sales = db.getSalesForDow(dow, doy);
			// As in the weekly table, the comparison figure moves on only when a cell has sales.
			double dayInPreviousYear = 0;
			for(int y:years){
				SalesNumbersStatistics stat = stats.get(y);
				DailySales ds = sales.get(y);
				if(ds != null){
					double numberToUse = ds.getNumberToUse(type);
					// Only days with a positive figure count as days of sales and enter the
					// weekday lists. A zero day still shows a dated cell marked No Sales, with no
					// amounts.
					if(numberToUse > 0){
						// The last argument tells whether the day lies before the current instant.
						stat.addNumber(null, Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ds.getDate().getMillis()), numberToUse, ds.getDate().isBefore(now) );
						// One event lookup per sales cell; a day with any event occurrence is
						// flagged in its Value.
						LinkedHashMap<Integer, EventOccurrence> eos = SmokeUtils.getDB().eventDayOccurrenceForDay(ds.getDate());
						boolean hasEvents = eos != null && eos.size() > 0;
						v.add(new Value(ds.getDate(), ds.getLabel(), numberToUse, dayInPreviousYear, hasEvents));	
						dayInPreviousYear = numberToUse;
						ArrayList<DailySales> dsForDOWMapByDOW = dowMap.get(dow);	
						dsForDOWMapByDOW.add(ds);	
						dowMap.put(dow, dsForDOWMapByDOW);
						LinkedHashMap<Integer, ArrayList<DailySales>> dsForDOWMapByDOWByYear = totalForDaysOfWeek.get(y);
						ArrayList<DailySales> dsForDOWMapByYear = dsForDOWMapByDOWByYear.get(dow);
						dsForDOWMapByYear.add(ds);
						dsForDOWMapByDOWByYear.put(dow, dsForDOWMapByYear);
						totalForDaysOfWeek.put(y, dsForDOWMapByDOWByYear);
					}
					else{
						v.add(new Value(ds.getDate(), ds.getLabel() + " - No Sales",null, null, false));
					}
						
				}
				else{
					v.add("N/A");	
				}
			}
			model.addRow(v);
			dow++;
			if(dow == 8)
				dow = 1;
		}
		//days of sales
		for(SalesNumbersStatistics stat : stats.values()){
			// Must run before addStatsToModel, which reads these counts for the Days of Sales row.
			daysOfSalesInYear.put(stat.getYear(), stat.getCount());
		}
		
		addStatsToModel(model, stats);
		
		for(int d = 1; d <= 7; d++){

			Vector<Object> vTotals = new Vector<Object>();
			vTotals.add(Utils.getDayOfWeekString(d));

			Vector<Object> vAverages = new Vector<Object>();
			vAverages.add(Utils.getDayOfWeekString(d));

			int previousYearTotal = 0;
			int previousYearAverage = 0;
			for(int y:years){		
				double totalForDOWByYear = 0;
				for(DailySales ds:totalForDaysOfWeek.get(y).get(d)){
					totalForDOWByYear += ds.getNumberToUse(type);
				}
				vTotals.add(new Value((int)totalForDOWByYear, previousYearTotal));
				// The integer average of the year's sales days for that weekday. For example,
				// three days of 100, 200 and 300 give a total of 600 and an average of 200.
				int average = (int)(totalForDOWByYear / totalForDaysOfWeek.get(y).get(d).size());
				vAverages.add(new Value(average, previousYearAverage));
				previousYearTotal = (int) totalForDOWByYear;
				previousYearAverage = average;
			}	
			ArrayList<DailySales> salesForDOW = dowMap.get(d);
			double totalForDOW = 0.0;
			for(DailySales ds:salesForDOW){
				totalForDOW += ds.getNumberToUse(type);
			}
			// The Overall cells are compared against 0, and the Overall average is 0 when there
			// were no sales days for that weekday.
			vTotals.add(new Value((int)totalForDOW, 0));
			if(salesForDOW.size() == 0)
				vAverages.add(new Value(0, 0));
			else
			vAverages.add(new Value((int)totalForDOW / salesForDOW.size(), 0));
			
			modelBreakdownDOWTotals.addRow(vTotals);
			modelBreakdownDOWAverages.addRow(vAverages);
		}
		
		// One query covers the first to the last selected year. Entries are keyed by year and
		// weekday through buildKey.
		HashMap<String, DailySalesAverageTransactionAndTransactionCount> mapAverageTransactionAndTransactionCount = db.getAverageTransactionAndTransactionCount(years.get(0), years.get(years.size()-1));
		
		for(int d = 1; d <= 7; d++){
			Vector<Object> vAverageTransaction = new Vector<Object>();
			vAverageTransaction.add(Utils.getDayOfWeekString(d));

			Vector<Object> vTransactionCount = new Vector<Object>();
			vTransactionCount.add(Utils.getDayOfWeekString(d));
			
			int totalTransCount = 0;
			double totalAverageTransaction = 0;
			for(int y:years){
				DailySalesAverageTransactionAndTransactionCount current = mapAverageTransactionAndTransactionCount.get(DailySalesAverageTransactionAndTransactionCount.buildKey(y, d));
				// Unlike the other tables, the comparison here is the calendar year before y, not
				// the column to the left. A missing entry for either year counts as 0.
				DailySalesAverageTransactionAndTransactionCount previous = mapAverageTransactionAndTransactionCount.get(DailySalesAverageTransactionAndTransactionCount.buildKey(y-1, d));
				
				double currentAverageTransaction = 0;
				int currentTransactionCount = 0;
				if(current != null){
					currentAverageTransaction = current.getAverageTransaction();
					currentTransactionCount = current.getTransCount();
				}
				
				double previousAverageTransaction = 0;
				int previousTransactionCount = 0;
				if(previous != null){
					previousAverageTransaction = previous.getAverageTransaction();
					previousTransactionCount = previous.getTransCount();
				}
				vAverageTransaction.add(new Value(currentAverageTransaction, previousAverageTransaction));
				vTransactionCount.add(new Value(currentTransactionCount, previousTransactionCount, true));
				totalTransCount += currentTransactionCount;
				totalAverageTransaction += currentAverageTransaction;	
			}
			
			// The Overall average transaction is the plain mean of the per-year averages, rounded,
			// with missing years counted as 0. The Overall count is the sum of the yearly counts.
			vAverageTransaction.add(new Value(Utils.round(totalAverageTransaction/years.size()).doubleValue(), 0.0));
			vTransactionCount.add(new Value(totalTransCount, 0, true));
			modelBreakdownDOWAverageTransaction.addRow(vAverageTransaction);
			modelBreakdownDOWTransactionCount.addRow(vTransactionCount);
			
		}
		
		// Fixes the weekday label column and the first year column at 100 pixels after the rows
		// are in place.
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
	}

	@Override
	public void eventAdded(EventOccurrence eo) {
	}

	@Override
	public void eventRemoved(EventOccurrence eo) {
	}
}
