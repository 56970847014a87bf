/*
 * Shows item sales rankings across a series of quarterly periods in a read-only table, filtered by
 * a company combo box and four group checkboxes. The constructor calls initTable, which loads the
 * periods and sets the columns and their types. It then fills the companies and calls calculate
 * once. After that, each checkbox toggle or company change re-runs calculate, which replaces every
 * row. initTable must run before calculate, because calculate reads the periods and lastPeriod
 * fields that initTable sets.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.helpers.ComparingTableCellsRendererForSalesEstimates;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.reporting.IntegerInTableComparable;
import com.solvitor.smoke.pos.data.reporting.ItemRanking;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingForItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogSalesRankingsByEmployee extends SMoKEDialogWithEscape {
	private static final Logger LOGGER = LogManager.getLogger();
	
	private static final long serialVersionUID = 2914434655418216734L;
	/**
	 * Filled once by initTable; its iteration order fixes the order of the period columns,
	 * calculate passes its keys to the ranking query, and the whole map goes to each row builder.
	 */
	LinkedHashMap<Integer, PeriodRankingEntry> periods = null;
	/**
	 * Ends up as the last period iterated in initTable and is handed to each ItemRanking's show
	 * check; it stays null if no periods come back.
	 */
	PeriodRankingEntry lastPeriod = null;

	private final JPanel contentPanel = new JPanel();
	protected JComboBox<Company> cboCompany = new JComboBox<>();
	protected JScrollPane spInventoryAddNewCigar = new JScrollPane();
	protected JTable table;

	private ComparingTableCellsRendererForSalesEstimates modelComparer;
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Create the dialog.
	 */
	public DialogSalesRankingsByEmployee(HBUser user) {
		super(user);
		setTitle("Sales Rankings OLD");
		getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		this.contentPanel.setLayout(null);

		{
			this.setBounds(100, 100, 1363, 696);
		}

		
		this.cboCompany = new JComboBox<Company>();
		this.cboCompany.setBounds(6, 11, 411, 65);
		this.contentPanel.add(this.cboCompany);

		// initTable has to run here, before the scroll pane is wired below, because it creates the
		// table that gets placed in the viewport.
		this.initTable();

		new HashMap<String, String>();
		this.spInventoryAddNewCigar.setBounds(10, 87, 1331, 560);
		this.contentPanel.add(this.spInventoryAddNewCigar);
		this.spInventoryAddNewCigar.setViewportView(this.table);
		this.table.setName("tableInventoryAddNewCigar");
		
		
		// The checkboxes are declared further down as field initializers; Java runs all field
		// initializers before this constructor body, so they already exist here. Groups 1 to 3
		// start checked and Group 4 starts unchecked.
		this.cb1.setSelected(true);
		this.cb1.setBounds(423, 11, 78, 23);
		this.contentPanel.add(this.cb1);
		
		
		this.cb4.setBounds(505, 34, 97, 23);
		this.contentPanel.add(this.cb4);
		

		this.cb3.setSelected(true);
		this.cb3.setBounds(505, 11, 97, 23);
		this.contentPanel.add(this.cb3);
		

		this.cb2.setSelected(true);
		this.cb2.setBounds(423, 32, 78, 23);
		this.contentPanel.add(this.cb2);
		// Each checkbox toggle re-runs calculate, which rebuilds all rows from the database.
		this.cb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		this.cb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		this.cb3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		this.cb4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		
		

		// Companies are loaded before the combo box listener is attached, so adding items and
		// selecting index 0 fire no calculate calls; the explicit calculate at the end then fills
		// the first view.
		loadCompanies();

		this.cboCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});

		this.calculate();
	}

	/**
	 * Selects the first company whose name equals item and leaves the selection unchanged if none
	 * matches; once the combo box listener is attached, a successful selection re-runs calculate.
	 */
	private void setComboBox(String item) {
		for (int i = 0; i < this.cboCompany.getItemCount(); i++) {
			Company c = this.cboCompany.getItemAt(i);
			try {
				if (!c.getName().equals(item)) {
					continue;
				}
				this.cboCompany.setSelectedIndex(i);
				return;
			} catch (NullPointerException ex) {
				LOGGER.info(i+"   " +c);
			}
		}
	}

	private void loadCompanies() {
		// The all-companies entry goes in first, so it is the item selected at index 0 below.
		this.cboCompany.addItem(Company.getAllCompanyObject());

		LinkedList<Company> c = this.db.getCompaniesOnlyActive();
		for (Company comp : c) {
			this.cboCompany.addItem(comp);
		}
		this.cboCompany.setSelectedIndex(0);
	}

	/**
	 * Default types only; initTable replaces this array with one sized to the actual column count.
	 */
	Class<?>[] classes = new Class<?>[] { ItemRanking.class, String.class,
			String.class, Integer.class, Integer.class, Integer.class,
			Integer.class, Integer.class, Integer.class, DateTime.class,
			Integer.class };
	private final JCheckBox cb1 = new JCheckBox("Group 1");
	private final JCheckBox cb2 = new JCheckBox("Group 2");
	private final JCheckBox cb3 = new JCheckBox("Group 3");
	private final JCheckBox cb4 = new JCheckBox("Group 4");

	private void initTable() {
		LinkedList<String> columns = new LinkedList<String>();
		columns.add("<html><center>&nbsp;<br>&nbsp;<br>&nbsp;<br>Item<br>Id<br>&nbsp;</html>");
		columns.add("<html><center>&nbsp;<br>&nbsp;<br>&nbsp;<br>Item<br>Name<br>&nbsp;</html>");

		// Requests 8 quarterly periods; each returned period becomes one column headed by its
		// string form, so the column count depends on how many periods come back.
		this.periods = this.db.salesPositionPeriodGet("QUARTERLY", 8);
		int countPR = 0;
		for (PeriodRankingEntry period : this.periods.values()) {
			columns.add("<html><center>" + period + "</html>");
			countPR++;
			this.lastPeriod = period;
		}

		columns.add("<html><center>Total in<br>Group 1</html>");
		columns.add("<html><center>Total in<br>Group 2</html>");
		columns.add("<html><center>Total in<br>Group 3</html>");
		columns.add("<html><center>Consecutive<br>Group 1</html>");
		columns.add("<html><center>Consecutive<br>Group 2</html>");
		columns.add("<html><center>Consecutive<br>Group 3</html>");
		this.table = new JTable();
		String[] columnNamesArray = new String[columns.size()];
		// Layout with 8 periods: 16 columns, with 0 and 1 for item id and name, 2 to 9 for
		// per-period rankings, 10 to 12 for Integer totals and 13 to 15 for consecutive counts as
		// IntegerInTableComparable.
		this.classes = new Class<?>[columns.size()];
		this.classes[0] = ItemRanking.class;
		this.classes[1] = String.class;

		for (int i = 0; i <= countPR; i++) {
			this.classes[i + 2] = PeriodRankingForItem.class;
		}

		// The summary types start right after the period columns, at index 2 + countPR, in the
		// same order as the six summary headers.
		int countRemainingColumns = 2 + countPR;
		this.classes[countRemainingColumns++] = Integer.class;
		this.classes[countRemainingColumns++] = Integer.class;
		this.classes[countRemainingColumns++] = Integer.class;
		this.classes[countRemainingColumns++] = IntegerInTableComparable.class;
		this.classes[countRemainingColumns++] = IntegerInTableComparable.class;
		this.classes[countRemainingColumns++] = IntegerInTableComparable.class;
		int index = 0;
		for (String c : columns) {
			columnNamesArray[index++] = c;
		}
		this.table.setModel(new DefaultTableModel(new Object[][] {}, columnNamesArray) {
			private static final long serialVersionUID = -2101097290275161678L;
			// The anonymous model copies the array reference when it is built, so getColumnClass
			// reports the types set just above.
			@SuppressWarnings("rawtypes")
			Class[] columnTypes = DialogSalesRankingsByEmployee.this.classes;

			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public Class getColumnClass(int columnIndex) {
				return this.columnTypes[columnIndex];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		this.table.getColumnModel().getColumn(0).setPreferredWidth(30);
		this.table.getColumnModel().getColumn(1).setPreferredWidth(350);
		// Header-click sorting uses the column classes returned by the model to choose how the
		// values in each column are compared.
		this.table.setAutoCreateRowSorter(true);
		this.table.updateUI();
	}

	protected void calculate() {
		DefaultTableModel model = (DefaultTableModel) this.table.getModel();
		// Rows are cleared first so each call fully replaces the view. Example: with Group 1 and
		// Group 3 checked, groupsToShow becomes {1, 3}.
		model.setRowCount(0);
		HashSet<Integer> groupsToShow = new HashSet<Integer>();
		if (this.cb1.isSelected()) {
			groupsToShow.add(1);
		}
		if (this.cb2.isSelected()) {
			groupsToShow.add(2);
		}
		if (this.cb3.isSelected()) {
			groupsToShow.add(3);
		}
		if (this.cb4.isSelected()) {
			groupsToShow.add(4);
		}

		Company company = (Company) this.cboCompany.getSelectedItem();
		// A company id of -1 is passed to the ranking query as null instead of as a company.
		if (company.getId().equals(-1)) {
			company = null;
		}

		LinkedHashMap<Integer, ItemRanking> rankings = this.db.salesPositionGet(
				this.periods.keySet(), company, -1);
		// A ranking becomes a row only if show accepts it for the selected groups and the latest
		// period; getV lays each row out against the same periods used for the headers.
		for (ItemRanking ir : rankings.values()) {
			if (ir.show(groupsToShow, this.lastPeriod)) {
				model.addRow(ir.getV(this.periods));
			}
		}
	}
}
