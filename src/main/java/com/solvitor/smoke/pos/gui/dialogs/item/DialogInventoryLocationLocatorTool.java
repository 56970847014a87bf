/*
 * Lets the user find one row of an inventory location by typing its name, then opens the item sku
 * list for that row. Three combo boxes cascade: choosing an inventory type reloads the top-level
 * locations, and choosing a location reloads its columns, both through valueUpdated. Each key
 * release in the row field reruns the row query under the selected location. Only a single match
 * is stored in the result label and makes Edit Location visible. That button passes the row,
 * together with the selected location and column, to DialogInventoryLocationItemSkuList.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBComboBox;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.SwingConstants;

public class DialogInventoryLocationLocatorTool extends SMoKEDialogWithEscape implements CallbackHBComboBox{

	private static final long serialVersionUID = -3030529655164227527L;
	private HBComboBox<String> cboInventoryType = new HBComboBox<>("Inventory Type");
	private HBComboBox<InventoryLocation> cboLocations = new HBComboBox<>("Inventory Locations");
	private HBTextField txtRow = new HBTextField("Inventory Row",false,null,null,false,true);
	private HBComboBox<InventoryLocation> cboColumn = new HBComboBox<>("Location Columns");
	private HBLabel lblRow = new HBLabel(true, true,"Row");
	private HBLabel lblRowLocated = new HBLabel(true, true,"What row are you looking for?");
	private HBButton btnLocationEdit;
	private InventoryLocation inventoryLocation = null; 

	/** Load a dialog that can be used to search inventory locations for a row by its name. */
	public DialogInventoryLocationLocatorTool (HBUser user) throws NullPointerException {
		super(user);
		buildGUI();
		setupGUI();
		addListeners();
		Utils.highlightContentsWhenGainingFocusListener(txtRow);
		Utils.setFocusForWindowOnOpen(this, txtRow);
		Utils.setDefaultButton(btnLocationEdit);
		Utils.requestFocus(txtRow);
	}

	private void addListeners() {
		txtRow.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				load();
			}
		});
		// At open the label holds no object, so the edit button starts hidden.
		btnLocationEdit.setVisible(lblRowLocated.getObjectInLabel() != null);
	}

	/**
	 * Runs on every key release. An exact-name style query is tried first; if it finds nothing,
	 * the same text is passed as the other filter argument. With no selected location nothing is
	 * searched.
	 */
	protected void load() {
		InventoryLocation ilLocation = cboLocations.getSelectedObject();
		if (ilLocation == null) {
			return;
		}
		try {
			// level 2 = rows
			LinkedList<InventoryLocation> inventoryRows = SmokeUtils.getDB().inventoryLocationGet(2,ilLocation.getId(),cboInventoryType.getSelectedIndex(),true,null,txtRow.validateString());
			if (inventoryRows.size() == 0) {
				inventoryRows = SmokeUtils.getDB().inventoryLocationGet(2,ilLocation.getId(),cboInventoryType.getSelectedIndex(),true,txtRow.validateString(),null);
			}
			// Example: one match stores that row and shows "Inventory Location Located!" with the
			// button visible. Three matches clear the stored row, show "3 Inventory Locations
			// Located!" and hide the button, so editLocation never uses a stale row.
			btnLocationEdit.setVisible(inventoryRows.size() == 1);
			if (inventoryRows.size() == 1) {
				lblRowLocated.setObjectInLabel(inventoryRows.iterator().next(),false);
				lblRowLocated.setText("Inventory Location Located!");
			} else {
				lblRowLocated.setObjectInLabel(null,false);
				lblRowLocated.setText(inventoryRows.size()+" Inventory Locations Located!");
			}
		} catch (ExceptionSaveProblem e) {
			// On ExceptionSaveProblem the label and button keep their previous state.
			e.printStackTrace();
		}
	}

	private void setupGUI() {
		txtRow.setHorizontalAlignment(SwingConstants.CENTER);
		txtRow.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboLocations.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboInventoryType.setFont(new Font("Tahoma", Font.PLAIN, 25));
		for (String inventoryType : InventoryLocation.INVENTORY_TYPES) {
			cboInventoryType.addItem(inventoryType);
		}
		cboInventoryType.setCallback(this);
		cboLocations.setCallback(this);
		// These explicit calls fill the location and column lists when the dialog opens, whether
		// or not adding items fired the callback.
		valueUpdated(cboInventoryType.getId(),null);
		valueUpdated(cboLocations.getId(),null);
	}

	private void buildGUI() {

		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		setTitle("Inventory Location Finder");
		setBounds(100, 100, 717, 379);
		getContentPane().setLayout(null);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(355, 230, 322, 84);
		contentPane.add(btnClose);

		btnLocationEdit = new HBButton("Edit Location");
		btnLocationEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editLocation();
			}
		});
		btnLocationEdit.setBounds(24, 230, 321, 84);
		contentPane.add(btnLocationEdit);
		cboInventoryType.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboInventoryType.setBounds(96, 22, 581, 44);
		contentPane.add(cboInventoryType);

		cboLocations.setBounds(96, 77, 581, 44);
		contentPane.add(cboLocations);
		txtRow.setBounds(470, 132, 207, 44);
		contentPane.add(txtRow);

		HBLabel lblInventoryType = new HBLabel(true, true,"Display/ Backstock");
		lblInventoryType.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInventoryType.setBounds(10, 22, 76, 34);
		contentPane.add(lblInventoryType);
		HBLabel lblType = new HBLabel(true, true,"Locations");
		lblType.setVerticalAlignment(SwingConstants.TOP);
		lblType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblType.setBounds(10, 77, 76, 23);
		contentPane.add(lblType);

		lblRow.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRow.setBounds(374, 132, 86, 14);
		contentPane.add(lblRow);
		cboColumn.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboColumn.setBounds(96, 132, 207, 44);
		contentPane.add(cboColumn);
		HBLabel lblRow_1 = new HBLabel(true, true,"Column");
		lblRow_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRow_1.setBounds(10, 132, 76, 14);
		contentPane.add(lblRow_1);
		lblRowLocated.setVerticalAlignment(SwingConstants.TOP);
		lblRowLocated.setFontSize(30);
		lblRowLocated.setHorizontalAlignment(SwingConstants.CENTER);
		lblRowLocated.setBounds(96, 187, 581, 44);
		contentPane.add(lblRowLocated);
	}

	/**
	 * Clears the stored location and only hides the dialog, instead of using the inherited close.
	 */
	@Override protected void close() {
		inventoryLocation = null;
		setVisible(false);
	}

	/** Opens the location dialog for the location, column and row found by the search. Does nothing if any of them is missing. */
	protected void editLocation() {
		InventoryLocation ilLocation = cboLocations.getSelectedObject();
		InventoryLocation ilColumn = cboColumn.getSelectedObject();
		InventoryLocation ilRow = (InventoryLocation) lblRowLocated.getObjectInLabel();
		if (ilRow != null && ilColumn != null && ilLocation != null) {
			// The item sku dialog's wasAltered result is not read here.
			DialogInventoryLocationItemSkuList d = new DialogInventoryLocationItemSkuList(user,ilLocation,ilColumn,ilRow);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * newValue is ignored; the handler acts only on which combo box changed, read back from the
	 * boxes themselves.
	 */
	@Override public void valueUpdated(int id, Object newValue) {
		if (id == cboInventoryType.getId()) {
			cboLocations.removeAllItems();
			// level 0 = top-level locations
			LinkedList<InventoryLocation> inventoryLocations = SmokeUtils.getDB().inventoryLocationGet(0,null,cboInventoryType.getSelectedIndex(),true,null,null);
			for (InventoryLocation il : inventoryLocations) {
				cboLocations.addItem(il);
			}
			// Index 0 only exists when the type has top-level locations.
			if (inventoryLocations.size() > 0) {
				cboLocations.setSelectedIndex(0);
			}
			// The location list has just been replaced, so the columns must follow the new
			// selection.
			updateColumns();
		} else if (id == cboLocations.getId()) {
			updateColumns();
		}
	}

	/**
	 * Rebuilds the column list for the selected location. With no selected location the list is
	 * left empty.
	 */
	private void updateColumns() {
		LOGGER.info("UPDATING COLUMNS");
		// Clearing before the null check is what leaves the list empty when the type has no
		// locations.
		cboColumn.removeAllItems();
		InventoryLocation ilLocation = cboLocations.getSelectedObject();
		if (ilLocation == null) {
			return;
		}
		// level 1 = columns
		LinkedList<InventoryLocation> inventoryLocationColumns = SmokeUtils.getDB().inventoryLocationGet(1,ilLocation.getId(),cboInventoryType.getSelectedIndex(),true,null,null);
		for (InventoryLocation il : inventoryLocationColumns) {
			cboColumn.addItem(il);
		}
	}

}
