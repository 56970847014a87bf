/*
 * Dialog for keeping which brands count as Drew Estate and which of their items are marked DDRP.
 * On construction, load fills the brand list from the global database and caches the DDRP item IDs
 * in ddrpItems. Picking a brand fills the table with that brand's items, showing "DDRP" for IDs in
 * the cache. Adding a brand, marking rows and unmarking rows each write to the global database.
 * They also update the list, cache and table directly, so the view stays in step without
 * reloading. OK only closes the dialog, since changes are already stored.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogDDRPBrands extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -422276852138160666L;
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Global database used for every read and write of Drew Estate brands and DDRP items.
	 */
	private DatabaseAccessGlobal dbGlobal = SmokeUtils.getDatabaseGlobal();
	
	private final JPanel contentPanel = new JPanel();
	private JButton okButton;
	private Brand brand = null;

	private DefaultListModel<Brand> modelDrewBrands = new DefaultListModel<Brand>();
	private JList<Brand> listDrewBrands = new JList<Brand>(modelDrewBrands);
	private JTable tableItemsInDatabase;

	/**
	 * Cache of DDRP item IDs; load replaces this empty set with the one from the database. setDDRP
	 * and setNotDDRP keep it in step with their database writes, so brandSelected can label rows
	 * without a query per item.
	 */
	HashSet<Integer> ddrpItems = new HashSet<Integer>();

	/**
	 * Create the dialog.
	 */
	public DialogDDRPBrands(HBUser userLoggedIn) {
		super(userLoggedIn);
		setTitle("Setup Drew Estate");
		setBounds(100, 100, 1416, 783);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		okButton = new JButton("OK");
		okButton.setBounds(1191, 661, 209, 83);
		okButton.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		okButton.setActionCommand("OK");
		// Makes Enter in the dialog press OK, which closes it.
		getRootPane().setDefaultButton(okButton);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 30, 533, 620);
		contentPanel.add(scrollPane);

		listDrewBrands.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				brandSelected();
			}
		});
		scrollPane.setViewportView(listDrewBrands);

		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(553, 30, 613, 620);
		contentPanel.add(scrollPane_2);

		tableItemsInDatabase = new JTable();
		tableItemsInDatabase.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Users cannot edit cells, but setDDRP and setNotDDRP still change the DDRP column through
		// setValueAt. isCellEditable only governs editing from the table itself.
		tableItemsInDatabase.setModel(new DefaultTableModel(new Object[][] {}, new String[] {"ID", "Name", "DDRP" }) {

			private static final long serialVersionUID = 3546526855277199184L;

			Class[] columnTypes = new Class[] {Integer.class, String.class, String.class, };
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		tableItemsInDatabase.getColumnModel().getColumn(0).setPreferredWidth(100);
		tableItemsInDatabase.getColumnModel().getColumn(1).setPreferredWidth(500);
		tableItemsInDatabase.getColumnModel().getColumn(2).setPreferredWidth(75);

		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer( );
		centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );
		
		DefaultTableCellRenderer leftRenderer = new DefaultTableCellRenderer();
		leftRenderer.setHorizontalAlignment(SwingConstants.LEFT);

		// Column 0 is typed Integer, which would otherwise render right-aligned, so a left
		// renderer is set explicitly.
		tableItemsInDatabase.getColumnModel().getColumn(0).setCellRenderer( leftRenderer );
		tableItemsInDatabase.getColumnModel().getColumn(2).setCellRenderer( centerRenderer );
		
		
		scrollPane_2.setViewportView(tableItemsInDatabase);

		JLabel lblDrewEstateBrands = new JLabel("Drew Estate Brands");
		lblDrewEstateBrands.setBounds(10, 11, 229, 14);
		contentPanel.add(lblDrewEstateBrands);

		JButton btnAddBrand = new JButton("Add Drew Estate Brand");
		btnAddBrand.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnAddBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addBrand();
			}
		});
		btnAddBrand.setBounds(10, 661, 533, 83);
		contentPanel.add(btnAddBrand);

		JButton btnMarkSelectedDdrp = new JButton("<html><center>Mark Selected<br>DDRP</html>");
		btnMarkSelectedDdrp.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnMarkSelectedDdrp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDDRP();
			}
		});
		btnMarkSelectedDdrp.setBounds(1176, 30, 224, 106);
		contentPanel.add(btnMarkSelectedDdrp);

		JButton btnMarkSelectedNot = new JButton("<html><center>Mark Selected<br>NOT<br>DDRP</html>");
		btnMarkSelectedNot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setNotDDRP();
			}
		});
		btnMarkSelectedNot.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnMarkSelectedNot.setBounds(1176, 147, 224, 106);
		contentPanel.add(btnMarkSelectedNot);

		load();
	}

	/**
	 * Opens the brand picker and reads its selection right after setVisible returns. Each non-null
	 * brand is added to this list and also stored as a Drew Estate brand in the global database.
	 */
	protected void addBrand() {
		DialogBrandSelect d = new DialogBrandSelect(user, null, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		LinkedList<Brand> brands = d.getSelectedBrands();

		for (Brand b : brands) {
			if (b != null) {
				modelDrewBrands.addElement(b);
				dbGlobal.addDrewEstateBrand(b.getId());
			}
		}
	}

	/**
	 * Runs on every selection change of the brand list. Rows are cleared and refilled only when a
	 * brand is selected, so clearing the selection leaves the last brand's items in the table.
	 */
	protected void brandSelected() {
		brand = listDrewBrands.getSelectedValue();

		if (null != brand) {
			DefaultTableModel model = (DefaultTableModel) tableItemsInDatabase.getModel();
			model.setRowCount(0);

			LinkedHashMap<Integer, HBItem> items = brand.getItems(SmokeUtils.getDB(), false);
			if (items != null) {
				for (HBItem item : items.values()) {
					Vector<Object> v = new Vector<Object>();
					v.addElement(item.getId());
					v.addElement(item.getItemName());
					

					// The DDRP column is "DDRP" for cached IDs and empty otherwise, the same two
					// values that setDDRP and setNotDDRP write.
					if (ddrpItems.contains(item.getId())) {
						v.addElement("DDRP");
					}
					else {
						v.addElement("");
					}
					
					model.addRow(v);
				}
			}
		}
	}

	/**
	 * Rebuilds the brand list by looking up each stored ID in the metadata brand map, in the set's
	 * iteration order. It then refreshes the DDRP cache from the database.
	 */
	protected void load() {
		modelDrewBrands.removeAllElements();

		LinkedHashSet<Integer> brands = dbGlobal.getDrewEstateBrands();

		for (Integer brandId : brands) {
			Brand b = SMoKEMetaData.getBrands().get(brandId);
			modelDrewBrands.addElement(b);
		}
				
		ddrpItems = dbGlobal.getDrewEstateDDRPItems();
		
	}
	
	/**
	 * Marks every selected row: adds its ID to the cache, stores it in the database and sets its
	 * DDRP cell. Selected row indices are used directly as model rows, which holds because the
	 * table has no row sorter. For a row already marked, the set ignores the duplicate, but the
	 * database call is still made.
	 */
	protected void setDDRP() {
		int[] ddrp = tableItemsInDatabase.getSelectedRows();

		DefaultTableModel model = (DefaultTableModel) tableItemsInDatabase.getModel();
		
		for (int index : ddrp) {
			// Column 0 holds the Integer from item.getId(), so the cast unboxes it.
			int id = (int) model.getValueAt(index, 0);
			
			ddrpItems.add(id);
			dbGlobal.addDrewEstateDDRPItem(id);
			
			model.setValueAt("DDRP", index, 2);
		}
	}

	protected void setNotDDRP() {
		int[] ddrp = tableItemsInDatabase.getSelectedRows();

		DefaultTableModel model = (DefaultTableModel) tableItemsInDatabase.getModel();
		
		for (int index : ddrp) {
			int id = (int) model.getValueAt(index, 0);
			
			// id is boxed to Integer here, so this removes that value from the set; a set has no
			// remove-by-position.
			ddrpItems.remove(id);
			dbGlobal.removeDrewEstateDDRPItem(id);
			
			model.setValueAt("", index, 2);
		}
	}

}
