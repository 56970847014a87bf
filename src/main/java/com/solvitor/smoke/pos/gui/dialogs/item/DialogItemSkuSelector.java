/*
 * Shows the SKUs of one item in a table and lets the user pick one, which the caller reads with
 * getSelectedItemSku after the dialog closes. The constructor builds the layout, wires both
 * checkboxes to rebuild the list, sets their starting states and then fills the table. refresh()
 * rebuilds the rows from the item's SKU map using the checkbox states, the parent-only flag and an
 * excluded SKU id. Save and a double-click both store the selected row and close. Cancel or escape
 * close with no selection.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogItemSkuSelector extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 1063562865948179301L;

	private static final Logger LOGGER = LogManager.getLogger();

	// objects, etc.
	private HBItem item = null;
	/**
	 * Stays null after Cancel or escape, because the overridden close() clears it; only select()
	 * leaves a value here.
	 */
	private ItemSku selectedItemSku = null;

	// GUI variables
	private HBPanel contentPane;
	private HBButton btnCancel;
	private HBButton btnSave = new HBButton("Save");
	private HBTable tableItemSkus;
	private HBCheckBox chckbxOnlyShowManfSkus = new HBCheckBox("Only Show Manufacturer Item Skus");
	private HBCheckBox chckbxShowHideInactive = new HBCheckBox("Hide inactive Item Skus");
	/**
	 * Only presets the manufacturer checkbox; refresh() reads the checkbox, so the user can still
	 * toggle that filter.
	 */
	private boolean onlyAddManfSkus = false;
	private boolean onlyAddParentSkus = false;
	/**
	 * Id of one SKU to leave out of the list; refresh() turns null into -1 so the comparison
	 * always has a number.
	 */
	private Integer itemSkuIdNotToAdd = -1;
	private HBLabel lblDescription = new HBLabel("<html>Choose the Item Sku that contains the cost data that you wish to use. "
			+ "This will link them so that if a change occurs to the Parent Item Sku it will adjust the Child Item Sku. "
			+ "Note: If you don't see an Item Sku listed below then check to see that it is not already linked to another Item Sku. "
			+ "You cannot link to Item Skus that are already linked to another.");

	public DialogItemSkuSelector(HBUser user, HBItem item) {
		this(user, item, false, false, null, "Select an Item Sku...");
	}

	public DialogItemSkuSelector(HBUser user, HBItem item, boolean onlyAddManfSkus) {
		this(user, item, onlyAddManfSkus, false, null, "Select an Item Sku...");
	}

	public DialogItemSkuSelector(HBUser user, HBItem item, boolean onlyAddManfSkus, boolean onlyAddParentSkus, Integer itemSkuIdNotToAdd,
			String message) {
		super(user);
		this.item = item;
		this.onlyAddManfSkus = onlyAddManfSkus;
		this.onlyAddParentSkus = onlyAddParentSkus;
		this.itemSkuIdNotToAdd = itemSkuIdNotToAdd;
		// Must run before the lines below, because it creates contentPane, which the inactive
		// checkbox is added to.
		buildGUI();
		chckbxOnlyShowManfSkus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		chckbxOnlyShowManfSkus.setSelected(onlyAddManfSkus);
		chckbxShowHideInactive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		// Inactive SKUs start hidden; unticking the box triggers refresh() and shows them.
		chckbxShowHideInactive.setSelected(true);
		chckbxShowHideInactive.setBounds(20, 414, 284, 23);
		contentPane.add(chckbxShowHideInactive);
		// Both shorter constructors pass a title string, so for them the long default description
		// is always replaced by that text.
		if (message != null) {
			lblDescription.setText("<html>" + message + "</html>");
		}
		// First fill of the table, done after both checkbox states are set so the first list
		// already honours them.
		refresh();
	}

	private void buildGUI() {
		setBounds(10, 10, 749, 482);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		// Column layout for the table; this dialog is passed as the table's callback, which is how
		// double-clicks reach doDomethingWhenTableIsDoubleClicked.
		HBTableMetaData data = ItemSku.getMetaData(user, this, ItemSku.MDI_ITEM_SKU);

		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				select();
			}
		});
		btnSave.setBounds(393, 356, 158, 81);
		contentPane.add(btnSave);
		Utils.setDefaultButton(btnSave);

		btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(558, 356, 163, 81);
		contentPane.add(btnCancel);

		lblDescription.setBounds(20, 11, 701, 90);
		contentPane.add(lblDescription);
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setFontSize(16);
		JScrollPane spItemSkus = new JScrollPane();
		spItemSkus.setBounds(20, 99, 701, 246);
		contentPane.add(spItemSkus);

		tableItemSkus = new HBTable(data);
		spItemSkus.setViewportView(tableItemSkus);

		chckbxOnlyShowManfSkus.setBounds(20, 388, 284, 23);
		contentPane.add(chckbxOnlyShowManfSkus);
	}

	@Override
	protected void close() {
		// Clearing first makes Cancel, escape and window close all report no selection.
		selectedItemSku = null;
		super.close();
	}

	private void select() {
		HBObject o = tableItemSkus.getSelectedObject();
		selectedItemSku = (ItemSku) o;
		// Calls the parent close directly to skip the override above, which would discard the
		// selection just stored.
		super.close();
	}

	private void refresh() {
		// Rows are rebuilt from scratch on every checkbox change, so no stale rows survive a
		// filter change.
		tableItemSkus.clear();
		if (itemSkuIdNotToAdd == null) {
			itemSkuIdNotToAdd = -1;
		}
		for (ItemSku sku : item.getItemSkus().values()) {
			// A SKU is dropped if any one rule fails: excluded id, non-manufacturer while the box
			// is ticked, already linked to a cost parent when only parents are wanted, or inactive
			// while hiding is on.
			if (sku.getItemSkuId() != itemSkuIdNotToAdd) {
				boolean add = true;
				if (chckbxOnlyShowManfSkus.isSelected() && !sku.isManfSku()) {
					add = false;
				}
				if (onlyAddParentSkus && sku.getReferenceSkuForCost() != null) {
					add = false;
				}
				if (add && chckbxShowHideInactive.isSelected() && !sku.isActive()) {
					add = false;
				}
				if (add) {
					tableItemSkus.addRow(sku);
				}
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-clicking a row acts the same as pressing Save.
		select();
	}

	public ItemSku getSelectedItemSku() {
		return selectedItemSku;
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}
}
