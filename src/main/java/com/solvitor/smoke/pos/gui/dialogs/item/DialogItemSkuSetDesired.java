/*
 * Edits the desired backstock and display quantities for every SKU of one item and shows a running
 * total. The item is loaded by id, and refresh() fills the table from the desired-details lookup.
 * A table model listener sends each user edit to calculate(), which parses the row, writes it to
 * the database at once and recomputes the total. The loadingData flag stops the table's own
 * updates from re-entering calculate(). Save writes all rows again, rebuilds the desired details
 * and hides the dialog so the caller can read them; Cancel clears them.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemSkuForDesired;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogItemSkuSetDesired extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 1063562865948179301L;

	private static final Logger LOGGER = LogManager.getLogger();

	// objects, etc.
	private HBItem item = null;
	/**
	 * Null until save() succeeds; getDesiredDetails returns null after Cancel or escape.
	 */
	private DesiredDetails desiredDetails = null;

	// GUI variables
	private HBPanel contentPane;
	private HBButton btnCancel;
	private HBButton btnSave = new HBButton("Save");
	private HBTable tableItemSkus;
	/**
	 * True while the code itself changes the table, so model events from clear, addRow or
	 * updateRow don't trigger calculate() and a database write.
	 */
	private boolean loadingData = false;
	private HBLabel lblItemName = new HBLabel("Item Name");
	private HBLabel lblTotal = new HBLabel("Total: 0");

	public DialogItemSkuSetDesired(HBUser user, int itemId) {
		super(user);
		// refresh() needs a non-null item here.
		this.item = SmokeUtils.getDB().itemGetFromId(itemId);
		buildGUI();
		refresh();
	}

	private void buildGUI() {
		setBounds(10, 10, 749, 565);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnSave.setBounds(393, 433, 158, 81);
		contentPane.add(btnSave);
		Utils.setDefaultButton(btnSave);

		btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(558, 433, 163, 81);
		contentPane.add(btnCancel);

		JScrollPane spItemSkus = new JScrollPane();
		spItemSkus.setBounds(20, 59, 701, 295);
		contentPane.add(spItemSkus);

		HBTableMetaData data = HBItemSkuForDesired.getMetaData(user, this, HBItemSkuForDesired.MDI_BASIC);
		tableItemSkus = new HBTable(data);
		tableItemSkus.getModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				if (!loadingData) {
					int row = e.getFirstRow();

					// Each edited row is handled on its own; the whole table is not reparsed.
					DialogItemSkuSetDesired.this.calculate(row);
				}
			}
		});

		spItemSkus.setViewportView(tableItemSkus);
		lblItemName.setBounds(20, 11, 701, 37);
		lblItemName.setFontSize(24);
		lblItemName.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(lblItemName);
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setFontSize(24);
		lblTotal.setBounds(20, 365, 701, 37);
		contentPane.add(lblTotal);
	}

	protected void calculate(int row) {
		// The flag is set before a pending cell edit is committed and the row is updated, because
		// both fire model events. Committing the editor makes getValueAt return the text just
		// typed.
		loadingData = true;
		// attempt to get the active cell editor
		TableCellEditor tce = tableItemSkus.getCellEditor();
		// if there's an editor
		if (null != tce) {
			// stop the editing
			tce.stopCellEditing();
		}
		// A blank or null cell counts as 0, so clearing a cell sets that quantity to zero.
		double display = 0;
		double backstock = 0;
		try {

			// Column 3 holds backstock and column 4 holds display; for example "2.5" and "" give
			// backstock 2.5 and display 0.
			Object backStockObject = tableItemSkus.getValueAt(row, 3);
			if (backStockObject != null) {
				String backStockString = backStockObject.toString().trim();
				if (backStockString.length() > 0) {
					backstock = Double.parseDouble(backStockString);
				}
			}
			Object displayObject = tableItemSkus.getValueAt(row, 4);
			if (displayObject != null) {
				String shelfString = displayObject.toString().trim();
				if (shelfString.length() > 0) {
					display = Double.parseDouble(shelfString);
				}
			}
			HBItemSkuForDesired itemSku = (HBItemSkuForDesired) tableItemSkus.getObject(row);
			itemSku.setBackstock(backstock);
			itemSku.setDisplay(display);
			// Each edit is written to the database right away, not only on Save.
			SmokeUtils.getDB().itemSkuUpdateDesiredBackstockAndDisplay(itemSku.getItemSkuId(), itemSku.getDesiredBackstock(),
					itemSku.getDesiredDisplay());
			tableItemSkus.updateRow(row, itemSku);
		} catch (NumberFormatException nfe) {

		}
		// Reached on success and after a non-numeric entry; in that case the row and database keep
		// their old values, but the total is still refreshed.
		loadingData = false;
		calculateTotal();

	}

	private void calculateTotal() {
		// attempt to get the active cell editor
		TableCellEditor tce = tableItemSkus.getCellEditor();
		// if there's an editor
		if (null != tce) {
			// stop the editing
			tce.stopCellEditing();
		}

		// Each row's total is cut to a whole number before adding, so totals of 2.7 and 3.9 show
		// "Total: 5".
		int total = 0;
		for (HBObject object : tableItemSkus.getObjects()) {
			HBItemSkuForDesired itemSku = (HBItemSkuForDesired) object;
			total += itemSku.getTotal().intValue();
		}
		lblTotal.setText("Total: " + total);
	}

	protected void save() {
		calculateTotal();
		for (HBObject object : tableItemSkus.getObjects()) {
			HBItemSkuForDesired itemSku = (HBItemSkuForDesired) object;
			SmokeUtils.getDB().itemSkuUpdateDesiredBackstockAndDisplay(itemSku.getItemSkuId(), itemSku.getDesiredBackstock(),
					itemSku.getDesiredDisplay());
			LOGGER.info(itemSku.getItemSkuId() + " - BS=" + itemSku.getDesiredBackstock() + " - DIS=" + itemSku.getDesiredDisplay());
		}
		// Reloaded after writing so the result reflects what was stored.
		desiredDetails = SmokeUtils.getItemDesiredObject(item.getItemId(), item.getName());
		// Hides the dialog without calling close(), which would null desiredDetails before the
		// caller could read it.
		setVisible(false);
	}

	@Override
	protected void close() {
		item = null;
		desiredDetails = null;
		super.close();
	}

	private void refresh() {
		// The flag stays set until after the total is computed, so loading rows never writes to
		// the database.
		loadingData = true;
		tableItemSkus.clear();
		lblItemName.setText(item.getName());
		DesiredDetails desiredObject = SmokeUtils.getItemDesiredObject(item.getItemId(), item.getItemName());
		for (HBItemSkuForDesired sku : desiredObject.getItemSkus()) {
			tableItemSkus.addRow(sku);
		}

		calculateTotal();
		loadingData = false;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	public DesiredDetails getDesiredDetails() {
		return this.desiredDetails;
	}
}
