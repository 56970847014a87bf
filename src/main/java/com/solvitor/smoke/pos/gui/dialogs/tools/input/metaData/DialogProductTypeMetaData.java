/*
 * Lists product type meta data records for one product type in a table, reloading from the
 * database whenever the search text changes or the active-only box is toggled. Selecting a row
 * enables the edit and remove buttons and shows the record's description below the table. Editing,
 * by button or double-click, and adding both go through DialogProductTypeMetaDataEdit and place
 * the returned record in the table without a reload.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input.metaData;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ProductTypeMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Displays {@link ProductTypeMetaData}
 */
public class DialogProductTypeMetaData extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 1063562865948179301L;

	private HBPanel contentPane;

	private HBCheckBox cbActiveOnly = new HBCheckBox("Show active only");
	private JTextField txtFilter;
	private HBLabel lblSearch = new HBLabel("Search");
	private HBButton btnClose;
	private HBTable table;
	private HBLabel lblDescription = new HBLabel("Meta Data Description:");
	private HBLabel lblTypeOfData = new HBLabel("Meta Data");
	private HBButton btnObjectEdit = new HBButton("*");
	private HBButton btnObjectRemove = new HBButton("-");

	// This id was selected for this dialog from which meta data is to be displayed
	private Integer productTypeId = null;

	public DialogProductTypeMetaData(HBUser user, Integer productTypeId) {
		super(user);
		this.productTypeId = productTypeId;

		// load reads txtFilter and table, which buildGUI creates, so building must happen before
		// the first load.
		buildGUI();
		setupGUI();
		load();
	}

	private void setupGUI() {

		btnObjectEdit.setEnabled(false);
		btnObjectRemove.setEnabled(false);
		// Starts checked, so the first load shows only active records.
		cbActiveOnly.setSelected(true);

		// Each toggle reruns load, which rebuilds the whole table from the database.
		cbActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
	}

	private void buildGUI() {
		setTitle("Meta Data");
		setBounds(0, 0, 1900, 1000);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1670, 841, 202, 108);
		contentPane.add(btnClose);

		JScrollPane spAccessFunctions = new JScrollPane();
		spAccessFunctions.setBounds(20, 97, 1777, 580);
		contentPane.add(spAccessFunctions);

		// The columns come from the basic layout index; the selection and double-click handlers
		// only react to tables carrying that same index.
		HBTableMetaData dataPreferences = ProductTypeMetaData.getMetaData(user, this, ProductTypeMetaData.MDI_BASIC);

		table = new HBTable(dataPreferences);
		spAccessFunctions.setViewportView(table);

		lblTypeOfData.setFontSize(20);
		lblTypeOfData.setVerticalAlignment(SwingConstants.TOP);
		lblTypeOfData.setBounds(20, 61, 473, 25);
		contentPane.add(lblTypeOfData);

		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setFontSize(20);
		lblDescription.setBounds(20, 688, 1777, 131);
		contentPane.add(lblDescription);

		lblSearch.setBounds(20, 11, 62, 23);
		contentPane.add(lblSearch);

		txtFilter = new JTextField();
		// Every key release, including arrow or shift keys, triggers a full database reload.
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				load();
			}
		});
		txtFilter.setBounds(73, 14, 327, 23);
		contentPane.add(txtFilter);
		txtFilter.setColumns(10);

		btnObjectEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				objectEdit();
			}
		});
		btnObjectEdit.setBounds(1807, 164, 62, 56);
		contentPane.add(btnObjectEdit);

		btnObjectRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				objectRemove();
			}
		});
		btnObjectRemove.setBounds(1807, 231, 62, 56);
		contentPane.add(btnObjectRemove);

		HBButton btnObjectAdd = new HBButton("+");
		btnObjectAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				objectAdd();
			}
		});
		btnObjectAdd.setBounds(1807, 97, 62, 56);
		contentPane.add(btnObjectAdd);

		cbActiveOnly.setBounds(1612, 13, 187, 21);
		contentPane.add(cbActiveOnly);
	}

	/**
	 * Uses filter to get a list of {@link ProductTypeMetaData} and display it in {@link #table}
	 */
	private void load() {
		// Blank or whitespace-only text becomes null, so the query is not narrowed by text.
		String filter = txtFilter.getText().trim();
		if (filter.length() == 0) {
			filter = null;
		}

		table.clear();

		// activeOnly is true when the box is checked and null otherwise, never false, so an
		// unchecked box passes null to the query rather than false.
		Boolean activeOnly = null;
		if (cbActiveOnly.isSelected()) {
			activeOnly = cbActiveOnly.isSelected();
		}

		LinkedHashMap<Integer, ProductTypeMetaData> objects = SmokeUtils.getDB().productTypeMetaDataLoad(activeOnly, productTypeId, filter);

		for (ProductTypeMetaData o : objects.values()) {
			table.addRow(o);
		}

		// Selecting the first row after each load gives the user a row to edit or remove straight
		// away.
		Utils.selectFirstRow(table);
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Set buttons' enable state
		if (table.getMetaDataIndex() == ProductTypeMetaData.MDI_BASIC) {
			btnObjectEdit.setEnabled(selectedObject != null);
			btnObjectRemove.setEnabled(selectedObject != null);

			// Clearing the selection leaves the description label showing the previous record's
			// text.
			if (selectedObject != null) {
				ProductTypeMetaData o = (ProductTypeMetaData)selectedObject;
				lblDescription.setText(o.getDescription());
			}
		}
	}

	/**
	 * Action for when add button is selected for {@link #table}
	 */
	protected void objectAdd() {
		DialogProductTypeMetaDataEdit d = new DialogProductTypeMetaDataEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// A returned record is appended directly, so it shows even if it would not match the
		// current filter or active-only setting until the next load.
		ProductTypeMetaData updatedSchema = d.getProductTypeMetaData();

		if (null != updatedSchema) {
			table.addRow(updatedSchema);
		}
	}

	/**
	 * Action for when edit button is selected for {@link #table}
	 */
	protected void objectEdit() {
		// Get currently selected row
		HBObject hbo = table.getSelectedObject();
		// Check if a row was selected
		if (hbo != null) {
			ProductTypeMetaData object = (ProductTypeMetaData)hbo;

			DialogProductTypeMetaDataEdit d = new DialogProductTypeMetaDataEdit(user, object);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			ProductTypeMetaData updatedObject = d.getProductTypeMetaData();

			// A non-null result replaces the selected row in place; null, from a cancelled dialog
			// or otherwise, leaves the row unchanged.
			if (null != updatedObject) {
				table.updateSelectedRow(updatedObject);
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Select a preference.");
		}
	}

	/**
	 * Action for when delete button is selected for {@link #table}
	 */
	protected void objectRemove() {
		JOptionPane.showMessageDialog(this, "Not yet implemented. Contact Support if you need this.");
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == ProductTypeMetaData.MDI_BASIC) {
			// objectEdit acts on the table's selected row rather than on the clicked object passed
			// in here.
			objectEdit();
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject) {
	}

}
