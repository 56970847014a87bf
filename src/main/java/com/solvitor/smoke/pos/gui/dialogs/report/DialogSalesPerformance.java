/*
 * Shows a Swing dialog that compares item sales across five date intervals, each shown as a pair
 * of table columns: total sold and average per day. The constructor builds the table and controls,
 * sets the five intervals to the last five quarters (oldest on the left) and then calls calculate.
 * calculate asks for confirmation, then runs TaskSettingSalesPositions behind a progress dialog,
 * passing it the intervals, the chosen sort column and the sort direction. It keeps the resulting
 * sales map, and loadTable shows that map filtered by the selected brand. Each "Set Interval"
 * button opens a selector and passes the result to setInterval, which updates both the intervals
 * list and that pair's two headers.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.helpers.ComparingTableCellsRendererForSalesEstimates;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSales;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAmbiguousIntervalSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskSettingSalesPositions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogSalesPerformance extends SMoKEDialogWithEscape {
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 2914434655418216734L;

	/**
	 * Model indices of the item-name column (1) and the "days since first sale in last XX days"
	 * column (3). They are assigned in the constructor, and the other column indices are derived
	 * from the second one.
	 */
	private int colummItemSale, columnDaysSinceFirstSaleInLastXXXXDays;
	/**
	 * Model indices of the five total/average pairs, filled in the constructor as 4 to 13. Pair k
	 * sits at 4+2k and 5+2k, which is the same arithmetic setInterval uses for headers.
	 */
	private int columnDaysTotal0, columnDaysAverage0, columnDaysTotal1, columnDaysAverage1, columnDaysTotal2,
			columnDaysAverage2, columnDaysTotal3, columnDaysAverage3, columnDaysTotal4, columnDaysAverage4;

	/**
	 * Set to true only while calculate is loading data and filling the table.
	 */
	private boolean loadingData = false;

	private final JPanel contentPanel = new JPanel();
	protected JScrollPane scrollPane = new JScrollPane();
	protected JTable table;

	private JComboBox<Brand> cboBrand = new JComboBox<Brand>();
	/**
	 * Compared with the selected brand's name in loadTable. A match turns the brand filter off.
	 */
	private String ALL_BRANDS = "ALL BRANDS";
	private JRadioButton rdbtnBestToWorst = new JRadioButton("Best to Worst");
	private JRadioButton rdbtnWorstToBest = new JRadioButton("Worst to Best");

	/**
	 * Header fragments. For an interval shown as s, the total header is DAYS_TOTAL_PREFIX + s +
	 * SUFFIX. The HTML lets the header wrap at each <br>.
	 */
	private static final String PREFIX = "<html><center>";
	private static final String DAYS_TOTAL_PREFIX = PREFIX + "Total<br>Sold In<br>";
	private static final String DAYS_AVERAGE_PREFIX = PREFIX + "Average<br>Per Day<br>";
	private static final String SUFFIX = "</html>";
	private static final String COL3_PREFIX = PREFIX + "Days Since<br>First Sale<br>In Last<br>";
	private static final String COL3_SUFFIX = " Days</html>";

	private final JPanel panelOrderToSort = new JPanel();
	private final JButton btnIntervalColumn0 = new JButton(PREFIX + "<html>Set Interval<br>For Column 1</html>");
	private final JButton btnIntervalColumn1 = new JButton(PREFIX + "<html>Set Interval<br>For Column 2</html>");
	private final JButton btnIntervalColumn2 = new JButton(PREFIX + "<html>Set Interval<br>For Column 3</html>");
	private final JButton btnIntervalColumn3 = new JButton(PREFIX + "<html>Set Interval<br>For Column 4</html>");
	private final JButton btnIntervalColumn4 = new JButton(PREFIX + "<html>Set Interval<br>For Column 5</html>");
	/**
	 * Element k is the interval for column pair k. The whole list is handed to the task in this
	 * order. The constructor fills it for indices 0 to 4.
	 */
	private LinkedList<HBInterval> intervals = new LinkedList<>();

	// Sortable
	private ButtonGroup bgSortable = new ButtonGroup();
	/**
	 * Chooses which interval pair the task sorts by. Their action commands "0" to "4" are set
	 * later and parsed in calculate.
	 */
	private final JRadioButton rbSortColumn0 = new JRadioButton("");
	private final JRadioButton rbSortColumn1 = new JRadioButton("");
	private final JRadioButton rbSortColumn2 = new JRadioButton("");
	private final JRadioButton rbSortColumn3 = new JRadioButton("");
	private final JRadioButton rbSortColumn4 = new JRadioButton("");
	private JButton btnCalculate = new JButton("Calculate");

	public DialogSalesPerformance(HBUser user) {
		super(user);
		this.setTitle("Sales Performance");
		this.getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		this.contentPanel.setLayout(null);
		this.setBounds(100, 100, 1307, 752);

		// Column 0 holds the sales position and column 2 holds days since the first sale ever, so
		// the item column is 1 and the "last XX days" column is 1 + 2 = 3.
		colummItemSale = 1;
		columnDaysSinceFirstSaleInLastXXXXDays = colummItemSale + 2;
		// columnDaysTotal0, columnDaysAverage0 ... are set as well

		// Initialize tables
		DefaultTableModel myModel = new DefaultTableModel(new Object[][] {}, new String[] { "<html><center>&nbsp;<br>&nbsp;<br>&nbsp;<br>Sales<br>Position<br>&nbsp;</html>",
				"<html><center>&nbsp;<br>&nbsp;<br>&nbsp;<br>Item<br>Name<br>&nbsp;</html>", "<html><center>Days Since<br>"
						+ "First Sale<br>Ever</html>", "<html><center>Days Since<br>First Sale<br>In Last<br>XX Days</html>",
						"<html><center>Total<br>Sold In<br>COL 1</html>", "<html><center>Average<br>Per Day<br>COL 1</html>",
						"<html><center>Total<br>Sold In<br>COL 2</html>", "<html><center>Average<br>Per Day<br>COL 2</html>",
						"<html><center>Total<br>Sold In<br>COL 3</html>", "<html><center>Average<br>Per Day<br>COL 3</html>",
						"<html><center>Total<br>Sold In<br>COL 4</html>", "<html><center>Average<br>Per Day<br>COL 4</html>",
						"<html><center>Total<br>Sold In<br>COL 5</html>", "<html><center>Average<br>Per Day<br>COL 5</html>",
						"<html><center>Estimated<br>Inventory<br>Sticks</html>", "<html><center>Estimated<br>Inventory<br>Boxes</html>",
						"<html><center>Actual<br>Item<br>QOH</html>", "<html><center>Sticks<br>Per<br>Box</html>" }) {
			private static final long serialVersionUID = -3420731531447325664L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// No cell can be edited
				return false;
			}
		};

		// With the base at 3, pair 0 lands on 4 and 5, and pair 4 lands on 12 and 13. The model
		// columns 14 to 17 (estimated sticks, estimated boxes, QOH, sticks per box) follow these
		// pairs.
		columnDaysTotal0 = columnDaysSinceFirstSaleInLastXXXXDays + 1;
		columnDaysAverage0 = columnDaysSinceFirstSaleInLastXXXXDays + 2;

		columnDaysTotal1 = columnDaysSinceFirstSaleInLastXXXXDays + 3;
		columnDaysAverage1 = columnDaysSinceFirstSaleInLastXXXXDays + 4;

		columnDaysTotal2 = columnDaysSinceFirstSaleInLastXXXXDays + 5;
		columnDaysAverage2 = columnDaysSinceFirstSaleInLastXXXXDays + 6;

		columnDaysTotal3 = columnDaysSinceFirstSaleInLastXXXXDays + 7;
		columnDaysAverage3 = columnDaysSinceFirstSaleInLastXXXXDays + 8;

		columnDaysTotal4 = columnDaysSinceFirstSaleInLastXXXXDays + 9;
		columnDaysAverage4 = columnDaysSinceFirstSaleInLastXXXXDays + 10;

		// Each average column is compared to the average column to its right
		HashMap<Integer, Integer> columnsToCompare = new HashMap<>();
		// Resolved, the keys and values are 11→13, 9→11, 7→9 and 5→7. The rightmost average (13)
		// is never a key because nothing lies to its right.
		columnsToCompare.put(columnDaysAverage3, columnDaysAverage4);
		columnsToCompare.put(columnDaysAverage2, columnDaysAverage3);
		columnsToCompare.put(columnDaysAverage1, columnDaysAverage2);
		columnsToCompare.put(columnDaysAverage0, columnDaysAverage1);

		btnCalculate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				calculate();
			}
		});

		this.table = new JTable();

		for (int i = 0; i < table.getColumnCount(); i++) {
			String columnName = table.getModel().getColumnName(i);
			Class<?> className = table.getModel().getColumnClass(i);
			columnName = columnName.replace("<html>", "");
			columnName = columnName.replace("<center>", "");
			columnName = columnName.replace("</html>", "");
			columnName = columnName.replace("<br>", " ");
			LOGGER.info(i + " " + columnName + " " + className.getName());
		}
		// The preferred width is set after the model because the column model is rebuilt from the
		// new model's columns.
		this.table.setModel(myModel);
		this.table.getColumnModel().getColumn(colummItemSale).setPreferredWidth(250);

		this.table.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				if (!loadingData)
					return;
			}
		});

		// The renderer wraps the table's existing Object renderer. It receives the item column,
		// the average-comparison map and an empty second map.
		this.table.setDefaultRenderer(Object.class, new ComparingTableCellsRendererForSalesEstimates(colummItemSale, table.getDefaultRenderer(Object.class),
				columnsToCompare, new HashMap<>()));

		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();
		ArrayList<String> years = new ArrayList<>();

		for (int y = firstYear; y <= lastYear; y++) {
			years.add(String.valueOf(y));
		}

		// Copy the years into an array
		String[] yearsArray = new String[years.size()];
		int count = 0;
		for (String y : years) {
			yearsArray[count++] = y;
		}

		ButtonGroup bg = new ButtonGroup();

		// Sortable
		bgSortable.add(rbSortColumn0);
		bgSortable.add(rbSortColumn1);
		bgSortable.add(rbSortColumn2);
		bgSortable.add(rbSortColumn3);
		bgSortable.add(rbSortColumn4);
		// With no other choice made, the task sorts by column pair 0.
		rbSortColumn0.setSelected(true);

		this.scrollPane.setBounds(10, 292, 1267, 376);
		this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.contentPanel.add(this.scrollPane);
		this.scrollPane.setViewportView(this.table);
		this.table.setName("tableInventoryAddNewCigar");

		btnCalculate.setBounds(964, 11, 317, 106);

		contentPanel.add(btnCalculate);
		Border line_1 = new LineBorder(new Color(0, 0, 0), 2);

		JLabel lblEachAverageIs = new JLabel("<html>Each average is compared to the average to "
				+ "the right to show if it is trending up or down.</html>");
		lblEachAverageIs.setBounds(1075, 227, 202, 58);
		contentPanel.add(lblEachAverageIs);

		cboBrand.setBounds(10, 11, 411, 65);
		contentPanel.add(cboBrand);

		// Sort options
		bg.add(rdbtnBestToWorst);
		bg.add(rdbtnWorstToBest);
		// calculate reads only rdbtnWorstToBest, so sortDescending is true exactly when "Worst to
		// Best" is chosen.
		rdbtnBestToWorst.setSelected(true);

		panelOrderToSort.setBounds(431, 11, 170, 65);
		contentPanel.add(panelOrderToSort);
		panelOrderToSort.setBorder(new TitledBorder(null, "Order to sort", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelOrderToSort.setLayout(null);
		rdbtnBestToWorst.setSelected(true);
		rdbtnBestToWorst.setBounds(6, 19, 109, 23);
		panelOrderToSort.add(rdbtnBestToWorst);
		rdbtnWorstToBest.setBounds(6, 38, 109, 23);
		panelOrderToSort.add(rdbtnWorstToBest);

		// Each button carries its pair index as its action command, so all five listeners make the
		// same call and differ only by that string.
		btnIntervalColumn0.setActionCommand("0");
		btnIntervalColumn0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getInterval(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnIntervalColumn1.setActionCommand("1");
		btnIntervalColumn1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getInterval(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnIntervalColumn2.setActionCommand("2");
		btnIntervalColumn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getInterval(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnIntervalColumn3.setActionCommand("3");
		btnIntervalColumn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getInterval(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnIntervalColumn4.setActionCommand("4");
		btnIntervalColumn4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getInterval(Integer.parseInt(e.getActionCommand()));
			}
		});

		btnIntervalColumn0.setBounds(411, 227, 132, 64);
		contentPanel.add(btnIntervalColumn0);
		btnIntervalColumn1.setBounds(543, 227, 132, 64);
		contentPanel.add(btnIntervalColumn1);
		btnIntervalColumn2.setBounds(675, 227, 132, 64);
		contentPanel.add(btnIntervalColumn2);
		btnIntervalColumn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		btnIntervalColumn3.setBounds(805, 227, 131, 64);
		contentPanel.add(btnIntervalColumn3);
		btnIntervalColumn4.setBounds(934, 227, 132, 64);
		contentPanel.add(btnIntervalColumn4);

		// These radio buttons sit in a row above the interval buttons, one above each column pair.
		rbSortColumn0.setBounds(468, 197, 21, 23);
		contentPanel.add(rbSortColumn0);
		rbSortColumn1.setBounds(598, 197, 21, 23);
		contentPanel.add(rbSortColumn1);
		rbSortColumn2.setBounds(725, 197, 21, 23);
		contentPanel.add(rbSortColumn2);
		rbSortColumn3.setBounds(861, 197, 21, 23);
		contentPanel.add(rbSortColumn3);
		rbSortColumn4.setBounds(990, 197, 21, 23);

		// calculate parses these strings into the sort index, so they must stay the digits 0 to 4
		// in pair order.
		rbSortColumn0.setActionCommand("0");
		rbSortColumn1.setActionCommand("1");
		rbSortColumn2.setActionCommand("2");
		rbSortColumn3.setActionCommand("3");
		rbSortColumn4.setActionCommand("4");
		contentPanel.add(rbSortColumn4);

		// Add a special "all brands" object
		cboBrand.addItem(Brand.getAllBrandsObject());
		// The all-brands entry is added first, so it is the initial selection and the first view
		// shows every brand.
		for (Brand b : SMoKEMetaData.getBrands().values()) {
			cboBrand.addItem(b);
		}

		// The listener is registered after the items are added, so filling the list does not
		// trigger loadTable. Changing the brand later only re-filters the stored sales and does
		// not recalculate.
		cboBrand.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadTable();
			}
		});

		contentPanel.updateUI();

		// Defaults: the last five quarters, one per column
		Quarter q5 = Quarter.getCurrentQuarter();
		// The quarters are walked backward from the current one and then placed oldest first: q1
		// goes in column pair 0 and the current quarter in pair 4. Each average is therefore
		// compared with the next more recent quarter.
		Quarter q4 = q5.getPreviousQuarter();
		Quarter q3 = q4.getPreviousQuarter();
		Quarter q2 = q3.getPreviousQuarter();
		Quarter q1 = q2.getPreviousQuarter();

		LinkedList<Quarter> col0;

		col0 = new LinkedList<>();
		col0.add(q1);
		LinkedList<Quarter> col1 = new LinkedList<>();
		col1.add(q2);
		LinkedList<Quarter> col2 = new LinkedList<>();
		col2.add(q3);
		LinkedList<Quarter> col3 = new LinkedList<>();
		col3.add(q4);
		LinkedList<Quarter> col4 = new LinkedList<>();
		col4.add(q5);

		// The calls run in index order 0 to 4. Each one appends to the still-growing intervals
		// list, which setInterval's add(index, i) requires.
		KeyValuePair col0KV = getIntervalAndDisplay(col0);
		setInterval(0, (HBInterval) col0KV.getKey(), (String) col0KV.getValue());

		KeyValuePair col1KV;
		col1KV = getIntervalAndDisplay(col1);
		setInterval(1, (HBInterval) col1KV.getKey(), (String) col1KV.getValue());

		KeyValuePair col2KV;
		col2KV = getIntervalAndDisplay(col2);
		setInterval(2, (HBInterval) col2KV.getKey(), (String) col2KV.getValue());

		KeyValuePair col3KV;
		col3KV = getIntervalAndDisplay(col3);
		setInterval(3, (HBInterval) col3KV.getKey(), (String) col3KV.getValue());

		KeyValuePair col4KV;
		col4KV = getIntervalAndDisplay(col4);
		setInterval(4, (HBInterval) col4KV.getKey(), (String) col4KV.getValue());

		// The constructor ends by prompting the user, so the confirmation dialog appears as the
		// report opens.
		calculate();
	}

	/**
	 * Builds one interval from the start of the first quarter to the end of the last. The list
	 * must not be empty, since get(0) would throw. The label uses only the first quarter's year:
	 * one Q2 gives "Y - Q2", and Q1 through Q3 give "Y - Q1-Q3".
	 */
	private KeyValuePair getIntervalAndDisplay(LinkedList<Quarter> q) {
		Quarter qStart = q.get(0);
		Quarter qEnd = q.get(q.size() - 1);
		HBInterval interval = new HBInterval(qStart.getStart(), qEnd.getEnd());
		String display = qStart.getYear() + " - Q" + qStart.getQuarter();

		if (q.size() > 1) {
			display += ("-Q" + qEnd.getQuarter());
		}

		return new KeyValuePair(interval, display);
	}

	protected void getInterval(int index) {
		// The selector's result is read as soon as setVisible returns, so the selector has to have
		// finished by then.
		AmbiguousInterval ai = new AmbiguousInterval("item_ranking_", System.currentTimeMillis());
		DialogAmbiguousIntervalSelector dis = new DialogAmbiguousIntervalSelector(user, ai);
		dis.setLocationRelativeTo(this);
		dis.setVisible(true);
		ai = dis.getInterval();

		// A null result leaves the column's interval and headers unchanged. Failures while reading
		// the interval are printed and likewise change nothing.
		if (ai != null) {
			try {
				HBInterval i = ai.getInterval();
				String s = ai.getDisplay();
				setInterval(index, i, s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Headings start at i=4
	protected void setInterval(int index, HBInterval i, String s) {
		// LinkedList.add(index, i) throws when index is greater than size. A new index must
		// therefore be exactly the next free slot, while an existing index is replaced in place.
		if (index < intervals.size()) {
			intervals.set(index, i);
		} else {
			intervals.add(index, i);
		}
		// For example, index 2 writes headers 2*2+4 = 8 and 9, the same columns as
		// columnDaysTotal2 and columnDaysAverage2.
		table.getTableHeader().getColumnModel().getColumn(index * 2 + 4).setHeaderValue(DAYS_TOTAL_PREFIX + s + SUFFIX);
		table.getTableHeader().getColumnModel().getColumn(index * 2 + 5).setHeaderValue(DAYS_AVERAGE_PREFIX + s + SUFFIX);
		this.repaint();
	}

	/**
	 * Filled by the task on each confirmed calculation. It stays empty until then, so loadTable
	 * shows no rows at first.
	 */
	private HashMap<ItemSales, Integer> sales = new HashMap<>();

	protected void calculate() {
		String[] buttons = { "Go ahead and calculate!", "Let me make adjustments first!" };
		// showOptionDialog returns the index of the pressed button. Only the first button returns
		// 0, which equals OK_OPTION. The second button (the default) and closing the dialog both
		// fall through to the else branch.
		int rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), "<html>Loading your sales for analytics takes several minutes!"
				+ "<br><br>What would you like to do?</html>", "Choose your fate...", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				buttons, buttons[1]);

		// Load and sort data
		if (rc == JOptionPane.OK_OPTION) {
			// Clears the red highlight that an earlier decline left on the Calculate button.
			btnCalculate.setBackground(null);
			loadingData = true;
			// Nothing is passed as excluded, so the task covers every brand. Brand filtering
			// happens only later, in loadTable.
			ArrayList<Integer> brandsToIgnore = new ArrayList<>();
			boolean sortDescending = rdbtnWorstToBest.isSelected();
			// Reads the action command of the selected sort radio button. For example, the third
			// button gives sortBy = 2.
			int sortBy = Integer.parseInt(bgSortable.getSelection().getActionCommand());

			TaskSettingSalesPositions task = new TaskSettingSalesPositions(intervals, sortBy, brandsToIgnore, sortDescending);
			DialogProgressBar d = new DialogProgressBar(user, task);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The sales are read after the progress dialog returns. The previous map is replaced,
			// not merged.
			sales = task.getSales();

			loadTable();
			loadingData = false;
		} else {
			JOptionPane.showMessageDialog(this, "Click the 'Calculate' button when you are ready to calculate sales.");
			// The red background stays until a later confirmed run resets it.
			btnCalculate.setBackground(Constants.RED);
		}
	}

	private void loadTable() {

		DefaultTableModel model = (DefaultTableModel) this.table.getModel();
		// Clearing every row first means a brand change rebuilds the view instead of appending to
		// it.
		model.setRowCount(0);
		Brand brand = (Brand) cboBrand.getSelectedItem();

		if (brand.getName().equals(ALL_BRANDS)) {
			brand = null;
		}

		// The count starts at 1 and advances for every entry, including entries hidden by the
		// brand filter. A filtered row therefore keeps the number it would get in the unfiltered
		// pass.
		int count = 1;
		for (Map.Entry<ItemSales, Integer> e : sales.entrySet()) {
			if (null == brand || brand.getId().equals((e.getKey().getBrandId()))) {
				model.addRow(e.getKey().getVectorForPerformance(count));
			}
			count++;
		}
	}
}
