/*
 * Shows pending master-database price updates as MasterItemPriceUpdate rows and lets the user act
 * on them. Clicking Search runs load, which clears the table and lets a
 * TaskMasterDatabaseUpdatePricing behind a progress bar refill it for the dialog's brand. The
 * apply and barcode buttons collect the item ids of the selected rows and run the same task class
 * with different flags. Both then reload so the rows reflect the result. Removing rows changes
 * only the table, and itemAdjusted reloads and reselects the adjusted item.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemPriceUpdate;
import com.solvitor.smoke.pos.masterDatabase.tasks.TaskMasterDatabaseUpdatePricing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogMasterDatabaseUpdatePricing extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted {
	private static final long serialVersionUID = -1936839896889741733L;

	public static void main(String... args) {
		Brand b = null;
		DialogMasterDatabaseUpdatePricing d = new DialogMasterDatabaseUpdatePricing(SystemAccess.getKosta(), b);
		d.setVisible(true);
	}

	/**
	 * Passed to the loading task to scope the search. The constructor links it to its master brand
	 * when it has no master brand id yet.
	 */
	private Brand brand = null;
	/**
	 * Holds ids of items with unsaved edits; while it is non-empty, selecting a row shows a
	 * warning.
	 */
	private HashSet<Integer> changed = new HashSet<>();

	// Set is used to force you to save your changes before going to another
	// item.

	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * * GUI Controls
	 */
	private HBTable tableItems;

	private HBLabel lblSearchResults = new HBLabel("0 Results");

	private HBButton btnClose = new HBButton("Close");
	private HBButton btnSearch = new HBButton("Search");
	private HBButton btnRemoveSelectedRows = new HBButton("Remove<br>Selected<br>Rows");

	private JScrollPane scrollPane = new JScrollPane();

	public DialogMasterDatabaseUpdatePricing(HBUser user, Brand brand) {
		super(user);

		this.brand = brand;
		// Linking happens before any load can run, so every load already sees the master brand id.
		if(this.brand != null && this.brand.getMasterBrandId() == null)
			this.brand.linkToMasterBrand(user);

		buildGUI();

		// With a null user only the layout is built and no table is created.
		if(user != null)
			setupGUI();

		// Enter runs Search; the table stays empty until the first load.
		getRootPane().setDefaultButton(btnSearch);
	}

	private void setupGUI() {
		tableItems = new HBTable(MasterItemPriceUpdate.getMetaData(user, this, MasterItemPriceUpdate.MDI_BASIC));
		scrollPane.setViewportView(tableItems);
	}

	private void buildGUI() {
		setTitle("View Pricing Updates");
		setBounds(1, 1, 1920, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnClose.setBounds(1647, 877, 235, 61);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		scrollPane.setBounds(21, 86, 1616, 852);
		contentPanel.add(scrollPane);
		{
			lblSearchResults.setHorizontalAlignment(SwingConstants.CENTER);
			lblSearchResults.setFontSize(40);
			lblSearchResults.setBounds(21, 26, 1246, 49);
			contentPanel.add(lblSearchResults);
		}
		{
			btnSearch.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					load();
				}
			});
			btnSearch.setBounds(1647, 86, 235, 91);
			contentPanel.add(btnSearch);
		}
		{

			btnRemoveSelectedRows.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeSelected();
				}
			});
			btnRemoveSelectedRows.setBounds(1647, 335, 235, 122);
			contentPanel.add(btnRemoveSelectedRows);
		}

		lblSearchResults.setText("0 Price Updates Located");

		{
			HBButton btnApplyPriceUpdates = new HBButton("Apply<br>Price Updates<br>to Selected Rows");
			btnApplyPriceUpdates.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					applyPriceUpdates();
				}
			});
			btnApplyPriceUpdates.setBounds(1647, 468, 235, 122);
			contentPanel.add(btnApplyPriceUpdates);
		}
		{
			HBButton btnDownloadBarcodes = new HBButton("Download<br>Selected<br>Barcodes");
			btnDownloadBarcodes.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					downloadBarcodes();
				}
			});
			btnDownloadBarcodes.setBounds(1647, 601, 235, 122);
			contentPanel.add(btnDownloadBarcodes);
		}
	}

	protected void downloadBarcodes() {
		// With nothing selected in a non-empty table the prompt below still appears, and if it is
		// accepted the task gets an empty id set.
		LinkedList<HBObject> hbos = tableItems.getSelectedObjects();

		boolean proceed = true;

		// The warning is shown only when the selection is not every row. With 3 of 10 rows
		// selected the user must confirm; with all 10 selected no prompt appears.
		if(hbos.size() != tableItems.getRowCount())
			proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Understand",
				"You are about to download all the barcodes available for your items.<br><br>If a barcode exists already on another item, it will not be downloaded.<br><br>Do you understand?");

		if(proceed) {

			// Ids are collected into a set, so rows sharing an item id send that id once.
			HashSet<Integer> itemIds = new HashSet<>();
			for(HBObject hbo : hbos) {
				MasterItemPriceUpdate ipu = (MasterItemPriceUpdate) hbo;
				itemIds.add(ipu.getItemId());
			}

			TaskMasterDatabaseUpdatePricing t = new TaskMasterDatabaseUpdatePricing(user.getId(), true, itemIds);
			// Same task as applyPriceUpdates but with the fourth flag off; the other three flags
			// match.
			t.setWhatToUpdate(true, true, true, false);
			DialogProgressBar d = new DialogProgressBar(user, t, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// Reload !
			load();
		}
	}

	protected void applyPriceUpdates() {
		LinkedList<HBObject> hbos = tableItems.getSelectedObjects();

		boolean proceed = true;

		// Same rule as downloadBarcodes: confirmation is asked only when the selected count
		// differs from the row count.
		if(hbos.size() != tableItems.getRowCount())
			proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Understand",
				"Updating this price will cause your retail price to change.<br><br>The cost and items/sku for the Master Sku are about to be updated.<br>When the Master Sku (for cigars, this would be the box) is updated,<br>the other Item Skus (for cigars, this would be the single cigar) are<br>also updated with a new cost and retail.<br><br>It is important you understand that. If you do not, call Support!<br><br>Do you understand?");

		if(proceed) {

			HashSet<Integer> itemIds = new HashSet<>();
			for(HBObject hbo : hbos) {
				MasterItemPriceUpdate ipu = (MasterItemPriceUpdate) hbo;
				itemIds.add(ipu.getItemId());
			}

			TaskMasterDatabaseUpdatePricing t = new TaskMasterDatabaseUpdatePricing(user.getId(), true, itemIds);
			// All four update flags are on here, unlike the barcode download.
			t.setWhatToUpdate(true, true, true, true);
			DialogProgressBar d = new DialogProgressBar(user, t, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// Reload !
			load();
		}
	}

	protected void removeSelected() {
		// Only the view changes; the next load brings back whatever the task still finds.
		tableItems.removeSelectedRows();
	}

	/**
	 * Loads (or reloads) the price update table rows. Clears the existing table and refills it through a progress bar task.
	 */
	protected void load() {

		// The table is cleared and labelled before the task runs, so the label reads 0 while the
		// task fills the table.
		tableItems.clear();
		lblSearchResults.setText(tableItems.getRowCount() + " Price Updates Located");

		// Uses a progress bar to load the items, adding them to the tableItems
		TaskMasterDatabaseUpdatePricing t = new TaskMasterDatabaseUpdatePricing(user.getId(), tableItems, brand, false);
		DialogProgressBar d = new DialogProgressBar(user, t, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// Report results
		lblSearchResults.setText(tableItems.getRowCount() + " Price Updates Located");

		// Last Updated when completely empty !
		if(tableItems.getRowCount() == 0)
			SMoKEProperties.setValue("PROPERTY_ITEM_PRICING_LAST_UPDATE", new DateTime());
	}

	/**
	 * Warns the user about unsaved changes when a row of the item table is selected.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Comparing metadata indices limits this to events from the items table, and cleared
		// selections are ignored.
		if(table.getMetaDataIndex() == tableItems.getMetaDataIndex() && selectedObject != null) {

			boolean proceed = true;

			// Only warns; the selection itself is not undone.
			if(changed.size() > 0) {
				proceed = false;
				Utils.showMessageInformation("Must save your changes before loading another item.");
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Does Nothing
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Does Nothing
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Does Nothing
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		// Does Nothing
	}

	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {

		// Reloading clears the table, so the adjusted item is found again by its id and
		// reselected.
		if(item != null) {
			// Updates
			Integer itemId = null;
			if(item != null)
				itemId = item.getId();

			load(); // Re-Pulls tableView
			tableItems.selectObjectWithId(itemId);
		}

	}
}
