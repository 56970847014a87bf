/*
 * A dialog for mapping external product type names to ProductType records, following the same
 * table pattern as the brand mapping dialog. Rows are filled from productTypeMappings. The buttons
 * set column 1 by name lookup, by a selector, by creating a type from typed input, or clear it to
 * null. The overridden close copies every row back into the caller's map before the dialog closes,
 * and getMappings returns that same map.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DialogMapProductTypes extends SMoKEDialogWithEscape {

	/**
	 * The caller's map from external product type name to ProductType; close writes the table back
	 * into it, and a null value means unmapped.
	 */
	private HashMap<String, ProductType> productTypeMappings = null;
	private JTable table = new JTable();
	
	/**
	 * Create the dialog.
	 */
	public DialogMapProductTypes(HBUser user, HashMap<String, ProductType> productTypeMappings) {
		super(user);
		this.productTypeMappings = productTypeMappings;
		setTitle("Product Type Mappings");
		setBounds(100, 100, 746, 745);
		// With a null layout, every component relies on its absolute setBounds call.
		getContentPane().setLayout(null);
		
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btnClose.setBounds(533, 625, 183, 60);
		getContentPane().add(btnClose);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 13, 509, 672);
		getContentPane().add(scrollPane);
		
		// Column 0 holds the external name; column 1 must hold a ProductType or null, because
		// close casts it. Editing is blocked only in the UI, not through setValueAt.
		table.setModel(new DefaultTableModel(
			new Object[][] {
				
			},
			new String[] {
				"Your Product Type", "Mapped Product Type"
			}
		) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		
		scrollPane.setViewportView(table);
		
		JButton btnAssignProductType = new JButton("<html><center>Manually<br>Assign<br>Product<br>Type</html>");
		btnAssignProductType.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btnAssignProductType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// loadProductTypes opens a selector and maps the chosen type to the selected row.
				loadProductTypes();
			}
		});
		btnAssignProductType.setBounds(533, 147, 183, 117);
		getContentPane().add(btnAssignProductType);
		
		JButton btncreateproducttype = new JButton("<html><center>Create<br>Product<br>Type</html>");
		btncreateproducttype.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btncreateproducttype.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				createProductType();
			}
		});
		btncreateproducttype.setBounds(533, 277, 183, 117);
		getContentPane().add(btncreateproducttype);
		
		JButton btnautoassignproducttypes = new JButton("<html><center>Auto<br>Assign<br>Product<br>Types</html>");
		btnautoassignproducttypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				autoAssignProductTypes();
			}
		});
		btnautoassignproducttypes.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btnautoassignproducttypes.setBounds(533, 17, 183, 117);
		getContentPane().add(btnautoassignproducttypes);
		
		JButton button_1 = new JButton("<html><center>Remove<br>Mapping</html>");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeMapping();
			}
		});
		button_1.setFont(new Font("Tahoma", Font.PLAIN, 22));
		button_1.setBounds(533, 407, 183, 117);
		getContentPane().add(button_1);
		// Rows are appended to the model set above, so productTypeMappings must be non-null here.
		updateList();
	}
	
	protected void removeMapping() {
		int index = table.getSelectedRow();
		if (index > -1) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			// Setting null keeps the row, so close later stores the key with a null value.
			model.setValueAt(null, index, 1);
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row");
		}
	}

	protected void autoAssignProductTypes() {
		int fb = JOptionPane.showConfirmDialog(this, "Do you want to create product types for those not found in the system?", "Create Brands", JOptionPane.YES_NO_OPTION);
		// Any answer other than Yes leaves createNew false.
		boolean createNew = fb == JOptionPane.YES_OPTION;

		DefaultTableModel model = (DefaultTableModel) table.getModel();
		
		for (int i = 0; i < table.getRowCount(); i++) {
			
			String theirPT = String.valueOf(table.getModel().getValueAt(i, 0));
			// The name is normalised with Utils.capatalizeFirstLetter before lookup and is reused
			// for any new type. Unlike the brand dialog, every row is looked up, so a found type
			// replaces an existing mapping; rows with no match and no creation keep their current
			// value.
			theirPT = Utils.capatalizeFirstLetter(theirPT);
			ProductType ptLocated = ProductType.getProductTypeFromName(theirPT);
			
			if (ptLocated == null) {
				
				if (createNew) {
					ProductType newPT = ProductType.createNew(theirPT);
					model.setValueAt(newPT, i, 1);
				}
				
			}
			else {
				model.setValueAt(ptLocated, i, 1);
			}
		}
	}

	protected void createProductType() {
		
		int index = table.getSelectedRow();
		if (index > -1) {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		
			String theirProductType = String.valueOf(table.getModel().getValueAt(index, 0));
			String newProductType =  JOptionPane.showInputDialog(this, "You existing product type is '" + theirProductType + "'.\n\nWhat is the new Product Type?");
			
			// A null result means the input dialog was cancelled, and nothing changes; an empty
			// string is not caught here and goes on to the lookup.
			if (null == newProductType) return;
			newProductType = Utils.capatalizeFirstLetter(newProductType);
			// If the typed name already exists, the row is mapped to that type and no second type
			// is created.
			ProductType ptLocated = ProductType.getProductTypeFromName(newProductType);
			if (ptLocated == null) {
				ProductType newPT = ProductType.createNew(newProductType);
				model.setValueAt(newPT, index, 1);
			}
			else {
				JOptionPane.showMessageDialog(this, "This is already an existing Product Type");
				model.setValueAt(ptLocated, index, 1);
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row");
		}
	}

	protected void loadProductTypes() {
		
		int index = table.getSelectedRow();
		if (index > -1) {
			DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// A null selection leaves the row's mapping unchanged.
			ProductType pt = d.getProductType();
		
			if (pt != null) {
				DefaultTableModel model = (DefaultTableModel) table.getModel();
				model.setValueAt(pt, index, 1);
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row");
		}
	}

	/**
	 * This returns the map given to the constructor; it matches the table only after close has
	 * run.
	 */
	public HashMap<String, ProductType> getMappings() {
		return this.productTypeMappings;
	}

	/**
	 * This override copies every row, nulls included, into productTypeMappings before super.close
	 * closes the dialog, so closing through this method keeps all the mapping changes.
	 */
	protected void close() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		for (int i = 0; i < table.getRowCount(); i++) {
			String thierPT = String.valueOf(model.getValueAt(i, 0));
			ProductType pt = (ProductType) model.getValueAt(i, 1);

			productTypeMappings.put(thierPT, pt);

		}

		super.close();
	}
	
	private void updateList() {
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		
		// Rows follow HashMap iteration order, which is not insertion or name order.
		for (Map.Entry<String, ProductType> entry : productTypeMappings.entrySet()) {
		    Vector<Object> v = new Vector<Object>();
			v.addElement(entry.getKey());
			v.addElement(entry.getValue());
			model.addRow(v);
		}
	}
}
