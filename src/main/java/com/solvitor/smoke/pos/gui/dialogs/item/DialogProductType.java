/*
 * Dialog that lists product types in their main-menu order and lets the user create, edit,
 * recolor, reorder and inspect them. The constructor builds the fixed-position layout. For a
 * non-null user it then creates the drag-and-drop table and fills it through load(), which takes
 * row order from the database's guiData ordering and row contents from the ProductType cache.
 * Edits and new entries update single rows. Recoloring and drag-and-drop write to the database,
 * refresh the cache with ProductType.reload, reload the table and set orderOrColoringChanged so
 * closeWindow can warn that a restart is needed.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.GuiMenuProductType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogProductType extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;
	/**
	 * Set after a recolor or a reorder, and read by closeWindow to show the restart warning;
	 * nothing here sets it back to false.
	 */
	private boolean orderOrColoringChanged = false;

	private final HBPanel contentPanel = new HBPanel(new Object());

	private HBTable tableProductType;

	private HBButton btnEdit;
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");
	private JScrollPane scrollPane = new JScrollPane();

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	public DialogProductType(final HBUser user) {
		super(user);
		buildGUI();
		// With a null user only the layout is built, so the table is created and filled only for a
		// real user and tableProductType otherwise stays null.
		if (null != user) {
			setupTables();
			load();
		}
	}

	private void setupTables() {
		final int mdi = ProductType.MDI_BASIC;
		HBTableMetaData data = ProductType.getMetaData(user, this, mdi);
		// Lets rows be dragged to a new position; this dialog is passed as the table callback, so
		// the drop ends in doSomethingWhenDragAndDropIsCompletedOnTable, which stores the new
		// order.
		data.setDragAndDropEnabled(true);
		tableProductType = new HBTable(data);
		scrollPane.setViewportView(tableProductType);
	}

	private void buildGUI() {
		setTitle("Product Types");
		setBounds(100, 100, 1900, 862);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		scrollPane.setBounds(25, 54, 1679, 693);
		contentPanel.add(scrollPane);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(1719, 676, 144, 119);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				closeWindow();
			}
		});

		btnEdit = new HBButton("Edit<br>Product<br>Type");
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnEdit.setBounds(1719, 159, 144, 94);
		contentPanel.add(btnEdit);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				editProductType();
			}
		});
		btnEdit.setActionCommand("OK");

		HBButton btnNew = new HBButton("New<br>Product<br>Type");
		btnNew.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				newProductType();
			}
		});
		btnNew.setActionCommand("OK");
		btnNew.setBounds(1719, 54, 144, 94);
		contentPanel.add(btnNew);

		// Starts checked, so the first load shows active types only; each toggle reruns load with
		// the new setting.
		chckbxShowActiveOnly.setSelected(true);
		chckbxShowActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				load();
			}
		});
		chckbxShowActiveOnly.setBounds(22, 24, 137, 23);
		contentPanel.add(chckbxShowActiveOnly);

		HBButton btnEdit_1 = new HBButton("Change Coloring<br>on Main Menu");
		btnEdit_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeColoring();
			}
		});
		btnEdit_1.setBounds(1719, 264, 144, 94);
		contentPanel.add(btnEdit_1);

		HBLabel lblNewLabel = new HBLabel("Drag & Drop rows to reorder how they appear on the Main Menu");
		lblNewLabel.setFontSize(40);
		lblNewLabel.setFontColorToYellow();
		lblNewLabel.setBounds(25, 750, 1679, 49);
		contentPanel.add(lblNewLabel);

		HBButton btnEdit_1_1 = new HBButton("View Items<br>For Selected<br>Product Type");
		btnEdit_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewItemsForProductType();
			}
		});
		btnEdit_1_1.setBounds(1719, 453, 144, 94);
		contentPanel.add(btnEdit_1_1);
	}

	protected void viewItemsForProductType() {
		ProductType pt = getSelectedProductType();
		if (null != pt) {
			pt.viewItems(user);
		}
	}

	/**
	 * Opens the coloring editor for the selected type; a non-null result from getGuiData counts as
	 * a change, so the cache and the table are refreshed and the restart warning is armed.
	 */
	protected void changeColoring() {
		ProductType pt = getSelectedProductType();
		if (null != pt) {
			DialogGuiMenuEditProductType d = new DialogGuiMenuEditProductType(user, pt);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			final GuiMenuProductType guiMenu = d.getGuiData();
			if (null != guiMenu) {
				ProductType.reload(db);
				load();
				orderOrColoringChanged = true;
			}
		}
	}

	protected void closeWindow() {
		if (orderOrColoringChanged) {
			Utils.showMessageWarning(this, "Changes were made to Product Type Colors or Ordering.<br><br>Restart " + SMoKEMetaData.getSystemName() + " to see these changes reflected on the Main Menu.");
		}
		super.close();
	}

	/**
	 * Passing a null type to the edit dialog asks it to create one; a non-null result is appended
	 * as the last row without re-reading the stored order, and a null result leaves the table as
	 * it was.
	 */
	protected void newProductType() {
		DialogProductTypeEdit d = new DialogProductTypeEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		final ProductType ptUpdated = d.getProductType();
		if (null != ptUpdated) {
			tableProductType.addRow(ptUpdated);
		}
	}

	/**
	 * Shows a warning and returns null when no row is selected, so callers need only a null check.
	 */
	private ProductType getSelectedProductType() {
		ProductType pt = null;
		final HBObject hbo = tableProductType.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageWarning(this, "Must select a Product Type.");
		} else {
			pt = (ProductType) hbo;
		}
		return pt;
	}

	protected void editProductType() {
		ProductType pt = getSelectedProductType();
		if (null == pt) {
			return;
		}
		// Types with a gray background are refused with the 'Unknown' message; load also skips
		// them, so they normally never reach the table.
		if (pt.makeBackgroundGray()) {
			JOptionPane.showMessageDialog(this, "Unable to edit 'Unknown' product type.");
		} else {
			DialogProductTypeEdit d = new DialogProductTypeEdit(user, pt);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			final ProductType ptUpdated = d.getProductType();
			if (null != ptUpdated) {
				// Replaces the selected row with the edited object, so the row keeps its position.
				tableProductType.updateSelectedRow(ptUpdated);
			}
		}
	}

	/**
	 * The set of rows comes from the cached map, while their order comes from the database's list
	 * of ids, read with the same active-only flag. Types with a gray background are skipped, so
	 * they never appear and never take part in reordering.
	 */
	private void load() {
		tableProductType.clear();
		boolean activeOnly = chckbxShowActiveOnly.isSelected();
		LinkedHashMap<Integer, ProductType> productTypes = ProductType.getProductTypes(activeOnly);
		LinkedList<Integer> ptOrdered = db.productTypesOrderedByGuiDataGet(activeOnly);
		LOGGER.info("RETRIEVED " + productTypes.size() + " PRODUCT TYPES");

		for (Integer ptId : ptOrdered) {
			ProductType pt = productTypes.get(ptId);
			if (!pt.makeBackgroundGray()) {
				tableProductType.addRow(pt);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(final HBTable table, final ListSelectionEvent event, final HBObject selectedObject, final HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
		editProductType();
	}

	/**
	 * Orders are rewritten from scratch. First every guiData row with id above -100 is set to
	 * 2000, then every guiData row with id at or below 0 is set to 1000, and finally each table
	 * row gets 1, 2, 3 and so on in on-screen order. Example: three table rows end with orders 1,
	 * 2 and 3, while a guiData row with a positive id that is not in the table stays at 2000 and
	 * one with id 0 stays at 1000.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table) {
		// update orders
		db.executeUpdateOrDelete("update guiData set displayOrder = 2000 where id > -100");
		db.executeUpdateOrDelete("update guiData set displayOrder = 1000 where id <= 0");

		LOGGER.info("");
		LOGGER.info("");
		LOGGER.info("");
		LOGGER.info("");
		LOGGER.info("REORDERING!");

		int order = 1;
		for (HBObject hbo : table.getObjects()) {
			ProductType pt = (ProductType) hbo;
			// Each row is written by its guiData id, not its product type id, and the counter
			// starts at 1.
			db.executeUpdateOrDelete("update guiData set displayOrder = " + order + " where id = " + pt.getGuiData().getId());
			LOGGER.info(order + " -> [" + hbo.getId() + "] " + hbo.toString());
			order++;
		}

		// reload everything
		ProductType.reload(db);
		// Rebuilding after ProductType.reload shows the order exactly as it was just stored.
		load();
		orderOrColoringChanged = true;
	}
}
