/*
 * A modal dialog for mapping external brand names to Brand records. The rows come from
 * brandMappings, with the external name in column 0 and the mapped Brand, or null, in column 1.
 * The buttons fill or change column 1 by automatic search, by a manual pick, by creating a brand,
 * or by clearing it. Selecting a row lists that brand's cigars from cigarsByBrand. Save copies
 * every row back into the same map the caller passed in, which getMappings returns, and then
 * closes the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.data.components.helpers.TableCellsRendererRedForNegative;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.ExternalCigar;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandEdit;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class DialogMapBrand extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -5035488582051355622L;
	/**
	 * The caller's map from external brand name to Brand. It seeds the table rows and is written
	 * back by save; a null value means the brand is unmapped.
	 */
	private HashMap<String, Brand> brandMappings = null;
	private JTable table = new JTable();
	/**
	 * Keyed by the same external brand strings that appear in column 0 of the table. The
	 * constructor replaces this initial empty map with the caller's map.
	 */
	private HashMap<String, LinkedList<ExternalCigar>> cigarsByBrand = new HashMap<String, LinkedList<ExternalCigar>>();
	private JTable tableCigarsForBrand;

	/**
	 * Create the dialog.
	 */
	public DialogMapBrand(HBUser user, HashMap<String, LinkedList<ExternalCigar>> cigarsByBrand, HashMap<String, Brand> brandMappings) {
		super(user);
		this.brandMappings = brandMappings;
		this.cigarsByBrand = cigarsByBrand;
		setTitle("Brand Mappings");
		setModal(true);
		setBounds(100, 100, 1028, 768);
		// With a null layout, each component is placed only by its absolute setBounds call.
		getContentPane().setLayout(null);
		
		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(814, 648, 183, 60);
		getContentPane().add(btnSave);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 13, 509, 695);
		getContentPane().add(scrollPane);
		
		
		// Column 1 must hold only a Brand or null, because save and autoAssignBrands cast it to
		// Brand. Returning false blocks editing from the table UI only; the methods below still
		// change cells through setValueAt on the model.
		table.setModel(new DefaultTableModel(
				new Object[][] {
					
				},
				new String[] {
					"Your Brand", "Mapped Brand"
				}
			) {
				private static final long serialVersionUID = 4388347872705037969L;
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			}
		);

		table.setDefaultRenderer(Object.class,new TableCellsRendererRedForNegative(table.getDefaultRenderer(Object.class)));
		// This fires on every selection change, including a cleared selection, so the cigar list
		// always follows the selected row.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				brandSelected();
			}

		});
		scrollPane.setViewportView(table);
		
		JButton btnAssignProductType = new JButton("<html><center>Manually<br>Assign<br>Brand</html>");
		btnAssignProductType.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btnAssignProductType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				manuallyMapBrand();
			}
		});
		btnAssignProductType.setBounds(814, 115, 183, 89);
		getContentPane().add(btnAssignProductType);
		
		JButton btnautoassignbrands = new JButton("<html><center>Auto<br>Assign<br>Brands</html>");
		btnautoassignbrands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				autoAssignBrands();
			}
		});
		btnautoassignbrands.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btnautoassignbrands.setBounds(814, 13, 183, 89);
		getContentPane().add(btnautoassignbrands);
		
		JButton btnremovemapping = new JButton("<html><center>Remove<br>Mapping</html>");
		btnremovemapping.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeMapping();
			}
		});
		btnremovemapping.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btnremovemapping.setBounds(814, 319, 183, 89);
		getContentPane().add(btnremovemapping);
		
		JButton btnCreateBrand = new JButton("<html><center>Create<br>Brand\r\n</html>");
		btnCreateBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				createBrand();
			}
		});
		btnCreateBrand.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btnCreateBrand.setBounds(814, 217, 183, 89);
		getContentPane().add(btnCreateBrand);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(533, 49, 269, 659);
		getContentPane().add(scrollPane_1);
		
		tableCigarsForBrand = new JTable();
		tableCigarsForBrand.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Cigars For Your Brand"
			}
		));
		scrollPane_1.setViewportView(tableCigarsForBrand);
		// This must run after the table model is set, because it appends rows to that model;
		// brandMappings must be non-null here.
		updateList();
	}
	
	protected void brandSelected() {
		// With no selection getSelectedRow() returns -1; the cigar list is then just cleared.
		int index = table.getSelectedRow();
		if (index < 0) {
			((DefaultTableModel)tableCigarsForBrand.getModel()).setRowCount(0);
			return;
		}
		// The column-0 text is the key into cigarsByBrand; a brand with no entry leaves the cigar
		// list empty after the reset below.
		String brand = table.getValueAt(index, 0).toString();
		LinkedList<ExternalCigar> cigars = this.cigarsByBrand.get(brand);
		DefaultTableModel model = (DefaultTableModel)tableCigarsForBrand.getModel();
		// Old rows are cleared first so cigars from the previously selected brand do not remain.
		model.setRowCount(0);
		if (cigars != null) {
			for (ExternalCigar exCigar : cigars) {
				Vector<Object> o = new Vector<Object>();
				o.addElement(exCigar.getName());
				model.addRow(o);
			}
		}
    }

    protected void createBrand() {
		int index = table.getSelectedRow();
		if (index > -1) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			
			String theirBrand = String.valueOf(table.getModel().getValueAt(index, 0));
			// The new brand is built from the external name plus a copy shortened by
			// Utils.stringShorten to ReceiptMainClass.ITEM_NAME_LENGTH. It is written with
			// updateOrInsert before the edit dialog opens.
			Brand b = new Brand(null, null, theirBrand, Utils.stringShorten(theirBrand, ReceiptMainClass.ITEM_NAME_LENGTH), null, null, null, true, theirBrand, null);
			b.updateOrInsert(SmokeUtils.getDB());
				
			DialogBrandEdit d = new DialogBrandEdit(user, b);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
	
			// Column 1 changes only when the editor hands back a non-null brand; otherwise the row
			// keeps its previous mapping.
			b = d.getBrand();
			if (b != null) {
				model.setValueAt(b, index, 1);
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row");
		}
	}

	protected void removeMapping() {
		int index = table.getSelectedRow();
		if (index > -1) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			// The row is kept and its mapping set to null, so save later stores a null value for
			// this key instead of dropping it.
			model.setValueAt(null, index, 1);
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row");
		}
	}

	protected void autoAssignBrands() {

		int fb = JOptionPane.showConfirmDialog(this, "Do you want to create brands for those not found in the system?", "Create Brands", JOptionPane.YES_NO_OPTION);
		// Any answer other than Yes, including closing the prompt, leaves createNew false.
		boolean createNew = fb == JOptionPane.YES_OPTION;

		if (createNew) {
			JOptionPane.showMessageDialog(this, "<html>By default, all new brands that are auto created will<br>appear in the Cigar menu.</html>");
		}
		
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		
		for (int i = 0; i < table.getRowCount(); i++) {
			
			String theirBrand = String.valueOf(table.getModel().getValueAt(i, 0));
			Brand brand = (Brand) table.getModel().getValueAt(i, 1);
			// Only unmapped rows are touched, so existing mappings are kept. For example, a row "
			// Padron " with a null mapping is searched as "Padron".
			if (brand == null) {
				Brand foundBrand = SmokeUtils.searchBrand(theirBrand.trim());
				
				if (foundBrand != null) {
					model.setValueAt(foundBrand, i, 1);
				}
				else {
					if (createNew) {
						String brandName = theirBrand.trim();
						// Unlike createBrand, this Brand is only placed in the table; nothing in
						// this method writes it to the database.
						model.setValueAt(new Brand(null, null, brandName, Utils.stringShorten(brandName, ReceiptMainClass.ITEM_NAME_LENGTH), null, null, null, true, brandName, null), i, 1);
						
					}
				}
			}
		}

		
	}

	protected void manuallyMapBrand() {
		
		int index = table.getSelectedRow();
		if (index > -1) {
			String brand = String.valueOf(table.getModel().getValueAt(index, 0));
		// cigarsByBrand.get returns null for a brand with no cigar list, and that null is passed
		// to the selector unchanged.
		DialogBrandSelect d = new DialogBrandSelect(user, cigarsByBrand.get(brand), brand, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// The result is read as soon as setVisible returns; a null result leaves the row's mapping
		// as it was.
		Brand b = d.getSelectedBrand();
	
		if (b != null) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			model.setValueAt(b, index, 1);
		}}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row");
		}
	}
		
	/**
	 * This returns the same map given to the constructor; it matches the table only after save has
	 * run.
	 */
	public HashMap<String, Brand> getMappings() {
		return this.brandMappings;
	}

	protected void save() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		for (int i = 0; i < table.getRowCount(); i++) {
			String theirBrand = String.valueOf(model.getValueAt(i, 0));
			Brand pt = (Brand) model.getValueAt(i, 1);

			// Every row is written, nulls included, so cleared rows stay in the map as keys with
			// null values.
			brandMappings.put(theirBrand, pt);

		}

		// The dialog closes only after the map has been updated from every row.
		super.close();
	}
	
	private void updateList() {
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		
		// Rows follow HashMap iteration order, which is not insertion or name order.
		for (Map.Entry<String, Brand> entry : brandMappings.entrySet()) {
		    Vector<Object> v = new Vector<Object>();
			v.addElement(entry.getKey());
			v.addElement(entry.getValue());
			model.addRow(v);
		}
	}

}
