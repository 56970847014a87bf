/*
 * Shows the sales periods returned by the local database in a read-only, single-selection table
 * and hands back the chosen one. The table is filled once during construction, and itemSelected
 * reads the PeriodRankingEntry from column 1 of the selected row into pre, which getPeriod returns
 * after the dialog hides.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class DialogPeriodSelector extends SMoKEDialogWithEscape {

	private static final long    serialVersionUID = 5643471893494914926L;
	private JPanel               contentPane;
	PeriodRankingEntry              pre              = null;
	private DatabaseAccessLocal     db               = SmokeUtils.getDB();
	private JTable               tableItems;
	private String[]             columns          = {"<html><center>Type</html>", "<html><center>Period</html>"};
	/**
	 * Column 1 is typed as PeriodRankingEntry so each row stores the entry object itself, which
	 * itemSelected casts back without any lookup.
	 */
	private Class<?>[]           classes          = {String.class, PeriodRankingEntry.class};
	private JButton btnNewButton;

	public DialogPeriodSelector(HBUser user) {
		super(user);
		setTitle("Current Inventory");
		setBounds(100, 100, 277, 486);
		getContentPane().setLayout(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 11, 242, 361);
		contentPane.add(scrollPane);

		tableItems = new JTable();
		tableItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableItems.setModel(new DefaultTableModel(new Object[][] {}, columns) {
			private static final long serialVersionUID = -2101097290275161678L;
			Class<?>[]                columnTypes      = classes;

			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		tableItems.setFillsViewportHeight(true);
		tableItems.setFont(HBLNFSettings.FONT_TABLE_SMALL);
		scrollPane.setViewportView(tableItems);

		
		btnNewButton = new JButton("OK");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemSelected();
			}
		});
		
		btnNewButton.setBounds(10, 383, 242, 54);
		contentPane.add(btnNewButton);

		loadItemsFromDatabase();

	}

	/**
	 * The dialog hides whether or not a row was chosen; with no selection a message is shown first
	 * and pre keeps its previous value, null on a fresh instance, which getPeriod then returns.
	 */
	protected void itemSelected() {
		int row = tableItems.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a period.");
		} else {
			DefaultTableModel modelItems = (DefaultTableModel) tableItems.getModel();
			pre = (PeriodRankingEntry) modelItems.getValueAt(row, 1);
		}
		setVisible(false);
	}

	public PeriodRankingEntry getPeriod() {
		return pre;
	}

	/**
	 * Rows are added in the map's iteration order, which for LinkedHashMap is insertion order, so
	 * the table keeps the order the database call produced; each entry supplies its own row
	 * through getV, whose second element must be the entry for the cast in itemSelected to work.
	 */
	private void loadItemsFromDatabase() {
		LinkedHashMap<Integer, PeriodRankingEntry> periods = db.salesPositionPeriodGet(null, -1);
		DefaultTableModel model = (DefaultTableModel) tableItems.getModel();

		for (PeriodRankingEntry period : periods.values()) {
			model.addRow(period.getV());
		}

	}

}
