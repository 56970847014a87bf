/*
 * Builds a table that ranks item sales over quarterly periods and filters it by company and by
 * ranking group. initTable runs once in the constructor: it asks for quarterly periods with a
 * count of 8, makes one column per period plus group totals and consecutive counts, and records
 * the latest period. calculate rebuilds the rows whenever the company box or a group check box
 * changes. It fetches rankings for the stored period keys and keeps only the items whose show
 * method accepts the selected groups for that latest period. updateBrands reloads the companies
 * and recalculates after brands are edited.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.reporting.IntegerInTableComparable;
import com.solvitor.smoke.pos.data.reporting.ItemRanking;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingForItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogRankings extends SMoKEDialogWithEscape {
	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 2914434655418216734L;

	/**
	 * Set once by initTable. Its keys go to salesPositionGet and the whole map goes to getV, so
	 * rows are built for the same periods that head the columns.
	 */
	private LinkedHashMap<Integer, PeriodRankingEntry> periods = null; 
	/**
	 * The period with the latest start date, picked in initTable; it stays null if no periods come
	 * back.
	 */
	private PeriodRankingEntry lastPeriod = null;
	
	private final JPanel contentPanel = new JPanel();
	protected JComboBox<Company> cboCompany = new JComboBox<Company>();
	protected JScrollPane spInventoryAddNewCigar = new JScrollPane();
	protected JTable table;

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * initTable replaces this array with one sized to the real column count, and the table model
	 * reads it to answer getColumnClass.
	 */
	private Class<?>[] classes = new Class[] {
			ItemRanking.class,
            String.class,
            String.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            DateTime.class,
            Integer.class,
	};
	private final JCheckBox cb1 = new JCheckBox("Group 1");
	private final JCheckBox cb2 = new JCheckBox("Group 2");
	private final JCheckBox cb3 = new JCheckBox("Group 3");
	private final JCheckBox cb4 = new JCheckBox("Group 4");
	private final JCheckBox chckbxNoSales = new JCheckBox("No Sales");
	private final JLabel lblanyBrandsNot = new JLabel("<html>Any brands not assigned to a company will not have their items appear below.</html>");
	private final JButton btnGetUnassignedBrands = new JButton("<html><center>Unassigned<br>Brands</html>");
	private final JButton btnupdatebrands = new JButton("<html><center>Update<br>Brands</html>");

	/**
	 * Create the dialog.
	 */
	public DialogRankings(HBUser user) {
		super(user);

		setTitle("Sales Rankings");
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		setBounds(100, 100, 1363, 696);
		
		cboCompany = new JComboBox<Company>();
		cboCompany.setBounds(6, 11, 676, 65);
		contentPanel.add(cboCompany);
		
				
		initTable();
		
		spInventoryAddNewCigar.setBounds(10, 87, 1331, 560);
		contentPanel.add(spInventoryAddNewCigar);
		spInventoryAddNewCigar.setViewportView(table);
		
		table.setName("tableInventoryAddNewCigar");
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Show items matching latest quarter for these groups", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setBounds(692, 11, 419, 65);
		contentPanel.add(panel);
		panel.setLayout(null);
		cb1.setFont(new Font("Tahoma", Font.BOLD, 11));
		cb1.setBounds(16, 23, 78, 23);
		panel.add(cb1);
		// Groups 1 to 3 start ticked and Group 4 and No Sales start clear, so the first calculate
		// uses the set {1, 2, 3}.
		cb1.setSelected(true);
		cb2.setFont(new Font("Tahoma", Font.BOLD, 11));

		cb2.setBounds(96, 23, 78, 23);
		panel.add(cb2);
		cb2.setSelected(true);
		cb3.setFont(new Font("Tahoma", Font.BOLD, 11));

		cb3.setBounds(176, 23, 78, 23);
		panel.add(cb3);
		cb3.setSelected(true);
		cb4.setFont(new Font("Tahoma", Font.BOLD, 11));

		cb4.setBounds(256, 23, 78, 23);
		panel.add(cb4);
		chckbxNoSales.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		chckbxNoSales.setBounds(336, 23, 78, 23);
		panel.add(chckbxNoSales);
		lblanyBrandsNot.setVerticalAlignment(SwingConstants.TOP);
		lblanyBrandsNot.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		lblanyBrandsNot.setBounds(1119, 11, 222, 33);
		contentPanel.add(lblanyBrandsNot);
		btnGetUnassignedBrands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				displayUnassignedBrands();
			}
		});
		btnGetUnassignedBrands.setBounds(1121, 43, 104, 33);
		contentPanel.add(btnGetUnassignedBrands);
		btnupdatebrands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateBrands();
			}
		});
		btnupdatebrands.setBounds(1237, 43, 104, 33);
		contentPanel.add(btnupdatebrands);
		chckbxNoSales.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		cb4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		cb3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		cb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		cb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});

		// The company listener is attached only after this first fill, so filling the box during
		// construction does not start calculate. Refills from updateBrands do start it, which is
		// why calculate checks for a null selection.
		loadCompanies();

		cboCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				calculate();
			}
		});
		
		
		calculate();
	}

	protected void updateBrands() {
		// After setVisible returns, the companies are reloaded and the rankings worked out again,
		// so brand-to-company changes made in that dialog appear here.
		DialogBrandManagement d = new DialogBrandManagement(null, user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		loadCompanies();
		calculate();
	}

	protected void displayUnassignedBrands() {
		LinkedList<String> brandsNotAssigned = db.getUnassignedBrands();
		// Each brand goes on its own line, ended by CRLF; an empty list shows a single
		// confirmation message instead.
		if(brandsNotAssigned.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for(String s : brandsNotAssigned) {
				sb.append(s + "\r\n");
			}
			JOptionPane.showMessageDialog(this, sb.toString());
		} else {
			JOptionPane.showMessageDialog(this, "All brands assigned.");
		}
	}

	/**
	 * Selects the first company whose name equals item, and leaves the selection as it is when
	 * nothing matches. A null entry or null name throws NullPointerException; it is caught and
	 * logged with the index, and the search goes on to the next entry.
	 */
	private void setComboBox(String item) {
		for(int i = 0; i < cboCompany.getItemCount(); i++) {
			Company c = cboCompany.getItemAt(i);
			try {
				if(c.getName().equals(item)) {
					cboCompany.setSelectedIndex(i);
					break;
				}	
			} catch (NullPointerException ex) {
				LOGGER.info(i + "   " + c);
			}
		}		
	}

	private void loadCompanies() {
		// After this, index 0 is always the all-companies entry, followed by the active companies,
		// and that first entry is selected.
		cboCompany.removeAllItems();
		cboCompany.addItem(Company.getAllCompanyObject());
		for(Company c : db.getCompaniesOnlyActive()) {
			cboCompany.addItem(c);
		}
		cboCompany.setSelectedIndex(0);
	}

	@SuppressWarnings("unchecked")
	private void initTable() {

		LinkedList<String> columns = new LinkedList<String>();
		columns.add("<html><center>&nbsp;<br>&nbsp;<br>&nbsp;<br>Item<br>Id<br>&nbsp;</html>");
		columns.add("<html><center>&nbsp;<br>&nbsp;<br>&nbsp;<br>Item<br>Name<br>&nbsp;</html>");
		// Periods are fetched only here, so later recalculations keep the same columns for as long
		// as the dialog is open.
		periods = db.salesPositionPeriodGet("QUARTERLY", 8);
		int countPR = 0;
		for(PeriodRankingEntry period : periods.values()) {
			columns.add("<html><center>" + period + "</html>");
			countPR++;
			// The first period seeds lastPeriod, and only a strictly later start replaces it. With
			// starts in Q1, Q3, Q2 order it ends at Q3, and on equal starts the earlier entry is
			// kept.
			if(lastPeriod == null) {
				lastPeriod = period;
			}
			if(period.getStart().isAfter(lastPeriod.getStart())) {
				lastPeriod = period;
			}
		}

		columns.add("<html><center>Total in<br>Group 1</html>");
		columns.add("<html><center>Total in<br>Group 2</html>");
		columns.add("<html><center>Total in<br>Group 3</html>");
		columns.add("<html><center>Consecutive<br>Group 1</html>");
		columns.add("<html><center>Consecutive<br>Group 2</html>");
		columns.add("<html><center>Consecutive<br>Group 3</html>");
		
		table = new JTable();
		
		String[] columnNamesArray = new String[columns.size()];

		// The column classes are rebuilt to match the headers: two item columns, one per period,
		// three totals and three consecutive counts; with 8 periods that makes 16.
		classes = new Class[columns.size()];
		classes[0] = ItemRanking.class;
		classes[1] = String.class;
		for(int i = 0; i <= countPR; i++) {
			classes[i + 2] = PeriodRankingForItem.class;
		}
		// Index of the first column after the periods. With 8 periods it is 10, so the totals take
		// 10 to 12 and the consecutive counts 13 to 15.
		int countRemainingColumns = 2 + countPR;

		classes[countRemainingColumns++] = Integer.class; // Group 1
		classes[countRemainingColumns++] = Integer.class; // Group 2
		classes[countRemainingColumns++] = Integer.class; // Group 3
		classes[countRemainingColumns++] = IntegerInTableComparable.class; // Consecutive 1
		classes[countRemainingColumns++] = IntegerInTableComparable.class; // Consecutive 2
		classes[countRemainingColumns++] = IntegerInTableComparable.class; // Consecutive 3
				
		int index = 0;
		for(String c : columns) {
			columnNamesArray[index++] = c;
		}

		// Every cell is read-only, and getColumnClass returns the type for each column from the
		// classes array taken when the model is built.
		DefaultTableModel model = new DefaultTableModel(
				new Object[][] {
				},
				columnNamesArray
				) {

			private static final long serialVersionUID = -2101097290275161678L;

			Class[] columnTypes = classes;
			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}  
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
		};
		table.setModel(model);
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		table.getColumnModel().getColumn(1).setPreferredWidth(350);
		
		// Clicking a header sorts that column using the column class set above.
		table.setAutoCreateRowSorter(true);
		
		table.updateUI();

	}
	
	protected void calculate() {
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		// Dropping all rows first keeps each recalculation from stacking on the previous result.
		model.setRowCount(0);
		// Each ticked box adds its group number, and No Sales adds -1; with only Group 2 and No
		// Sales ticked the set is {2, -1}.
		HashSet<Integer> groupsToShow = new HashSet<Integer>();
		if(cb1.isSelected()) {
			groupsToShow.add(1);
		}
		if(cb2.isSelected()) {
			groupsToShow.add(2);
		}
		if(cb3.isSelected()) {
			groupsToShow.add(3);
		}
		if(cb4.isSelected()) {
			groupsToShow.add(4);
		}
		if(chckbxNoSales.isSelected()) {
			groupsToShow.add(-1);
		}
		
		Company company = (Company)cboCompany.getSelectedItem();
		// The list is briefly empty while loadCompanies() refills it.
		if(company == null) {
			return;
		}
		// A company whose id is -1 is sent to salesPositionGet as null instead of as a company.
		if(company.getId().equals(-1)) {
			company = null;
		}
		
		LinkedHashMap<Integer, ItemRanking> rankings = db.salesPositionGet(periods.keySet(), company, -1);
		
		for(ItemRanking ir : rankings.values()) {
			// An item becomes a row only if show accepts the chosen groups for lastPeriod. getV
			// then turns it into row values using the same period map that built the headers.
			if(ir.show(groupsToShow, lastPeriod)) {
				model.addRow(ir.getV(periods));
			}

		}

	}
}
