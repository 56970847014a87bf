/*
 * Shows local store items in an HBTable and, depending on the mode integer given to the
 * constructor, offers label reprinting, linking items to master database entries, or bulk
 * deactivation with QOH set to zero. The constructor picks the title and checkbox property keys by
 * mode, lays out the components, then creates the table from item metadata, wires listeners and
 * mode-dependent visibility, and runs a first load. Every load builds a TaskLoadItems from the
 * current filter controls and hands it to a DialogProgressBar, then rewrites the header label from
 * the table's row count. The selected Brand is kept as the object stored in the results label, and
 * load and masterDatabase read it back from there. Bulk actions run SQL updates on the selected
 * ids and then drop those rows from the table.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadItems;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskPrintBarcodes;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseBrandViewer;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The table metadata is built with this dialog as the callback, so table selection, click and
 * item-adjust events from it come back to the overrides below.
 */
public class DialogLocalItemBrowser extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted{
	private static final long serialVersionUID = -1936839896889741733L;
	/**
	 * HTML fragment placed after a count prefix in the master database button text; the button
	 * starts out with the prefix "0".
	 */
	private static final String VIEW_ITEMS_IN_MASTER_DATABASE = "<br>Items in<br>Master Database<br>but not in Store";

	/**
	 * Standalone entry point that opens the dialog in master database mode for the user returned
	 * by SystemAccess.getKosta().
	 */
	public static void main(String... args) {
		DialogLocalItemBrowser d = new DialogLocalItemBrowser(SystemAccess.getKosta(), HBItem.MDI_ITEM_MASTER_DB);
		d.setVisible(true);
	}
	/**
	 * Default mode; both constructors overwrite it before any other code reads it.
	 */
	private int type = HBItem.MDI_ITEM_REPRINT_LABELS;
	
	private static final String WINDOW_BULK_LABEL_PRINTER = "Bulk Label Printer";
	private static final String WINDOW_MASTER_DATABASE_MESHER = "Master Database Mesher";
	private static final String WINDOW_BULK_ITEM_MODIFICATOR = "Bulk Item Modificator";
	
	/**
	 * Base window title; the selection handler appends the selected item's master database values
	 * to it and restores it when nothing is selected.
	 */
	private String TITLE = WINDOW_BULK_LABEL_PRINTER;
	
	/**
	 * Read only by the selection handler, where a non-empty set stops the title from being updated
	 * for a newly selected item.
	 */
	private HashSet<Integer> changed = new HashSet<Integer>();
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableItems;
	/**
	 * Besides showing counts, this label stores the selected Brand as its object, which
	 * getSelectedBrand casts back.
	 */
	private HBLabel lblResults = new HBLabel("0 Items Needing Reprinted");
	private HBButton btnClose = new HBButton("Close");
	private HBButton btnSearch = new HBButton("Load");

	private HBButton btnRemoveSelectedRows = new HBButton("Remove Selected Rows");
	
	private HBCheckBox cbOnlyShowActive = new HBCheckBox("Only Show Active in Store");
	private HBCheckBox cbOnlyThoseWithReprint = new HBCheckBox("Only those needing printed");
	
	private HBButton btnMarkSelectedItemsAsNotNeedingLabels = new HBButton("Mark Selected Items<br>NOT Needing Labels");
	private HBButton btnPrintLabels = new HBButton("Print Labels");
	
	private HBButton btnMarkSelectedItemsInactiveQOHisZero = new HBButton("Mark Selected Items<br>Inactive & QOH to ZERO");
	
	private HBButton btnViewItemsInMasterDatabaseNotDownloaded = new HBButton("0" +VIEW_ITEMS_IN_MASTER_DATABASE);
	private HBButton btnLinkItem = new HBButton("Link Store Item<br>to Master Database");
	
	private HBRadioButton rdLinked;
	private HBRadioButton rdUnlinked;
	private HBRadioButton rdShowLinkedAndUnlinked;

	private HBButtonGroupForRadioButton rdGroupLinked = new HBButtonGroupForRadioButton();
	
	private HBButton btnSetBrand = new HBButton("Set Brand");
	
	private HBCheckBox cbShowCost = new HBCheckBox("Show Cost");
	private HBCheckBox cbShowQoh = new HBCheckBox("Show QOH");
	private HBCheckBox cbIgnoreZeroOrNegativeQOH = new HBCheckBox("Ignore &lt;= 0 QOH");
	/**
	 * May be null when the short constructor is used; every load passes this field to
	 * TaskLoadItems.
	 */
	private HashSet<Integer> idsToLoadPassedIn = new HashSet<Integer>();
	private JScrollPane scrollPane = new JScrollPane();
	
	/**
	 * Opens without a preset brand or id set.
	 */
	public DialogLocalItemBrowser(HBUser user, int type) {
		this(user, type, null, null);
	}

	/**
	 * TITLE must be set before buildGUI because buildGUI calls setTitle, and setupGUI must follow
	 * buildGUI because the radio buttons it groups are created there.
	 */
	public DialogLocalItemBrowser(HBUser user, int type, Brand brand, HashSet<Integer> idsToLoad){
		super(user);
		this.type = type;
		this.idsToLoadPassedIn = idsToLoad;
		if (type == HBItem.MDI_ITEM_REPRINT_LABELS){
			TITLE = WINDOW_BULK_LABEL_PRINTER;
		} else if (type == HBItem.MDI_ITEM_MASTER_DB){
			TITLE = WINDOW_MASTER_DATABASE_MESHER;
		} else if (type == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH){
			TITLE = WINDOW_BULK_ITEM_MODIFICATOR;
			// Only this mode gives these three checkboxes property keys; in the other modes
			// setProperty is never called on them here.
			cbShowCost.setProperty("PROPERTY_BULK_ITEM_MODIFICATOR_SHOW_COST");
			cbShowQoh.setProperty("PROPERTY_BULK_ITEM_MODIFICATOR_SHOW_QOH");
			cbIgnoreZeroOrNegativeQOH.setProperty("PROPERTY_BULK_ITEM_MODIFICATOR_SHOW_ZERO_NEGATIVE_QOH");
		}
		buildGUI();
		// With a null user no table is created, and setupGUI, the first load and the default
		// button are all skipped.
		if (user != null){
		
			this.tableItems = new HBTable(HBItem.getMetaData(user, this, type));
			this.scrollPane.setViewportView(tableItems);
			setupGUI(brand);
			load(idsToLoad);
			// Pressing Enter in the dialog triggers the Load button.
			getRootPane().setDefaultButton(btnSearch);
		}
	}
	/**
	 * Shared listener created in setupGUI and attached to the radio group and two checkboxes, so
	 * changing any of those filters reloads the table.
	 */
	private ActionListener alLoad = null;

	private void setupGUI(Brand brand){
		alLoad = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		};

		
		rdGroupLinked.add(rdLinked);
		rdGroupLinked.add(rdUnlinked);
		rdGroupLinked.add(rdShowLinkedAndUnlinked);
		
		// The group's selected id is read in load as the linked filter: toIntegerObject gives 1
		// for linked, 0 for unlinked, and the show-all button has id null.
		this.rdLinked.setId(BooleanUtils.toIntegerObject(true));
		this.rdUnlinked.setId(BooleanUtils.toIntegerObject(false));
		this.rdShowLinkedAndUnlinked.setId(null);		
		
		this.rdGroupLinked.addActionListenerToAll(alLoad);
		this.rdGroupLinked.setSelectedButton(rdShowLinkedAndUnlinked);
		
		cbOnlyShowActive.setSelected(true);
		
		cbOnlyShowActive.addActionListener(alLoad);
		
		// The property key embeds the mode integer, so each mode uses a distinct key for this
		// checkbox.
		cbOnlyThoseWithReprint.setProperty("PROPERTY_" + type + "_ONLY_REPRINT", true);
		// Reprint controls are shown only in label mode, the linking controls only in master
		// database mode, and the bulk inactive button only in the bulk item mode.
		cbOnlyThoseWithReprint.setVisible(type == HBItem.MDI_ITEM_REPRINT_LABELS);
		cbOnlyThoseWithReprint.addActionListener(alLoad);
		
		btnMarkSelectedItemsAsNotNeedingLabels.setVisible(type == HBItem.MDI_ITEM_REPRINT_LABELS);
		btnPrintLabels.setVisible(type == HBItem.MDI_ITEM_REPRINT_LABELS);
		
		rdGroupLinked.setVisible(type == HBItem.MDI_ITEM_MASTER_DB);
		cbOnlyShowActive.setVisible(type == HBItem.MDI_ITEM_MASTER_DB);
		btnViewItemsInMasterDatabaseNotDownloaded.setVisible(type == HBItem.MDI_ITEM_MASTER_DB);
		btnLinkItem.setVisible(type == HBItem.MDI_ITEM_MASTER_DB);
		btnSetBrand.setVisible(type == HBItem.MDI_ITEM_MASTER_DB);
		
		btnMarkSelectedItemsInactiveQOHisZero.setVisible(type == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH);
		
		// A null brand only sets the label text to "All Brands"; a non-null brand also triggers a
		// load, which the constructor then follows with its own load.
		if (type == HBItem.MDI_ITEM_MASTER_DB){
			setBrand(brand);
		}
		
	}
	
	/**
	 * Uses absolute positioning inside a fixed 1920 by 1000 window, so every component is given
	 * explicit bounds.
	 */
	private void buildGUI() {
		setTitle(TITLE);
		
		setBounds(1, 1, 1920, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
			
		btnClose.setBounds(1647, 877, 235, 61);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		scrollPane.setBounds(21, 86, 1616, 852);
		contentPanel.add(scrollPane);
		
		
		
		lblResults.setHorizontalAlignment(SwingConstants.LEFT);
		lblResults.setFontSize(40);
		lblResults.setBounds(21, 26, 1182, 49);
		contentPanel.add(lblResults);
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				load();
			}
		});
		btnSearch.setBounds(1213, 26, 424, 49);
		contentPanel.add(btnSearch);
		
		btnRemoveSelectedRows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});
		btnRemoveSelectedRows.setBounds(1647, 801, 235, 65);
		contentPanel.add(btnRemoveSelectedRows);
		btnMarkSelectedItemsAsNotNeedingLabels.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				markSelectedAsNotNeedingReprint();
			}
		});
		btnMarkSelectedItemsAsNotNeedingLabels.setBounds(1647, 583, 235, 65);
		contentPanel.add(btnMarkSelectedItemsAsNotNeedingLabels);
		cbOnlyShowActive.setBounds(1647, 7, 235, 20);
		contentPanel.add(cbOnlyShowActive);
		btnPrintLabels.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				print();
			}
		});
		btnPrintLabels.setBounds(1647, 659, 235, 65);
		contentPanel.add(btnPrintLabels);
		
		// The radio buttons are created here rather than at field declaration, so setupGUI can
		// only group them after this method runs.
		this.rdLinked = new HBRadioButton("Only show linked items");
		rdLinked.setBounds(1647, 86, 235, 23);
		contentPanel.add(rdLinked);
		this.rdUnlinked = new HBRadioButton("Only show unlinked items");
		rdUnlinked.setBounds(1647, 112, 235, 23);
		contentPanel.add(rdUnlinked);
		this.rdShowLinkedAndUnlinked = new HBRadioButton("Show all ");
		rdShowLinkedAndUnlinked.setBounds(1647, 138, 235, 23);
		contentPanel.add(rdShowLinkedAndUnlinked);
		
		
		btnViewItemsInMasterDatabaseNotDownloaded.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				masterDatabase();
			}
		});
		btnViewItemsInMasterDatabaseNotDownloaded.setBounds(1647, 168, 235, 65);
		contentPanel.add(btnViewItemsInMasterDatabaseNotDownloaded);
		btnLinkItem.setBounds(1647, 244, 235, 65);
		contentPanel.add(btnLinkItem);
		btnLinkItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				linkItem();
			}
		});
		btnSetBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectBrand();
			}
		});
		btnSetBrand.setBounds(1033, 26, 170, 49);
		contentPanel.add(btnSetBrand);
		btnMarkSelectedItemsInactiveQOHisZero.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				markInactiveQOHZero();
			}
		});
		
		btnMarkSelectedItemsInactiveQOHisZero.setBounds(1647, 344, 235, 65);
		contentPanel.add(btnMarkSelectedItemsInactiveQOHisZero);
		// load builds its task from the field idsToLoadPassedIn, so this reload and the plain
		// load() used by other controls query the same ids.
		cbShowQoh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load(idsToLoadPassedIn);
			}
		});
		cbShowQoh.setBounds(1647, 27, 89, 23);
		contentPanel.add(cbShowQoh);
		
		cbShowCost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load(idsToLoadPassedIn);
			}
		});
		cbShowCost.setBounds(1647, 47, 89, 20);
		contentPanel.add(cbShowCost);
		
		cbIgnoreZeroOrNegativeQOH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load(idsToLoadPassedIn);
			}
		});
		cbIgnoreZeroOrNegativeQOH.setBounds(1738, 27, 131, 23);
		contentPanel.add(cbIgnoreZeroOrNegativeQOH);
		
		cbOnlyThoseWithReprint.setBounds(1738, 47, 148, 39);
		contentPanel.add(cbOnlyThoseWithReprint);
	}


	/**
	 * Opens the master database browser for the master brand of the brand held in the label, or
	 * with a null brand when none is selected, and then reloads the table.
	 */
	protected void masterDatabase() {
		Brand b = getSelectedBrand();
		MasterBrand mb = null;
		if (b != null){
			mb = b.getMasterBrand();
		}
		DialogMasterDatabaseBrowser d = new DialogMasterDatabaseBrowser(user, mb, false, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);		
		load();
	}

	/**
	 * Links the single selected row to a master item: confirm when already linked, find a master
	 * brand, let the user pick a master item, then save and refresh that row.
	 */
	protected void linkItem() {
		HBObject hbo = this.tableItems.getSelectedObject();
		if (hbo == null){
			Utils.showMessageError("Must select an item.");
		} else {
			HBItem hbi = (HBItem) hbo;
			boolean proceed = true;
			// Relinking an already linked item needs an explicit yes; a no leaves the item
			// untouched.
			if (hbi.isLinkedToMasterDatabase().isTrue()){
				proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Change Link?", "This item is already linked.<br><br>Are you sure you want to link it to another item.");
			}
			if (proceed){
				String s = "Local Item: " + hbi.getBrandName() + " - " + hbi.getItemName();
				MasterBrand masterBrand = hbi.getBrand().getMasterBrand();
				// When the item's brand has no master brand the user chooses one in the brand
				// viewer; if none is chosen, the browser is opened with a null brand.
				if (masterBrand == null){
					DialogMasterDatabaseBrandViewer d = new DialogMasterDatabaseBrandViewer(user);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					masterBrand = d.getBrand();
				}
				DialogMasterDatabaseBrowser d = new DialogMasterDatabaseBrowser(user, masterBrand, true, s);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				MasterItem mi = d.getSelectedMasterItem();
				// Nothing is written unless a master item was picked; the item is then saved to
				// the local database and its table row replaced.
				if (mi != null){
					hbi.setMasterDatabaseValues(mi);
					hbi.updateOrInsert(SmokeUtils.getDB());
					this.tableItems.updateSelectedRow(hbi);
				}
			}
		}
	}
	
	/**
	 * Deactivates the selected items, deactivates skus of every inactive item, records an
	 * inventory adjustment to zero for each selected item and removes the rows.
	 */
	protected void markInactiveQOHZero() {
		LinkedList<Integer> itemIds = this.tableItems.getSelectedObjectIds();
		boolean proceed = true;
		// No prompt when every row is selected, e.g. 40 of 40; 12 of 40 asks first, and an empty
		// selection in a non-empty table asks about 0 items.
		if (itemIds.size() != tableItems.getRowCount()){
			proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Understand", "Are you sure you want to mark these " + itemIds.size() + " Items as Inactive and set their QOH to zero?");
		}
		if (proceed){
			DatabaseAccessLocal db = SmokeUtils.getDB();
			// The ids are turned into an SQL list by Utils.convertCollectionToStringForQuery and
			// both active and doInventory are cleared.
			db.executeUpdateOrDelete("update cigar set active = 0, doInventory = 0 where id in " + Utils.convertCollectionToStringForQuery(itemIds));
			
			//now mark all skus of items that are not active as inactive too
			db.executeUpdateOrDelete("update itemSku set active = 0 where itemId not in (select id from cigar where active = 1)");
			// set those items QOH to zero in inventory
			Inventory i = new Inventory(user.getId(), "Bulk set to Inactive and QOH Zero");
			// The inventory header is saved first so that i.getId() is available to each entry
			// below.
			i.updateOrInsert(db);
			for(Integer itemId : itemIds){
				HBItem item = (HBItem) this.tableItems.getObjectWithId(itemId);
				int qoh = item.getQOH();
				// Uses the QOH held by the loaded table object and passes it, 0 and its negation,
				// so QOH 7 gives 7, 0, -7 and QOH -3 gives -3, 0, 3.
				InventoryEntry ie = new InventoryEntry(null, itemId, i.getId(), qoh, 0, -1 * qoh);
				ie.updateOrInsert(db);
			}
			removeSelected();
		}
	
	}
	
	/**
	 * Same confirmation rule as the bulk inactive action; only reprintLabel is cleared for the
	 * selected ids before their rows are removed.
	 */
	protected void markSelectedAsNotNeedingReprint() {
		LinkedList<Integer> itemIds = this.tableItems.getSelectedObjectIds();
		boolean proceed = true;
		if (itemIds.size() != tableItems.getRowCount()){
			proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Understand", "Are you sure you want to mark these " + itemIds.size() + " Items as not needing labels printed?");
		}
		if (proceed){
			SmokeUtils.getDB().executeUpdateOrDelete("update cigar set reprintLabel = 0 where id in " + Utils.convertCollectionToStringForQuery(itemIds));
			removeSelected();
		}
	
	}

	protected void removeSelected() {
		this.tableItems.removeSelectedRows();
	}
	/**
	 * Called by the Load button, shared listener, brand changes and the master database browser
	 * return.
	 */
	protected void load() {
		load((HashSet<Integer>)null);
	}
	/**
	 * Kept after each load so itemAdjusted can reuse the display flags of the last load; null
	 * until the first load runs.
	 */
	private TaskLoadItems task = null;
	protected void load(HashSet<Integer> idsToLoad) {
		// Clears broken master item links before every query, then empties the table so a failed
		// load leaves it blank.
		removeBadLinks();
		this.tableItems.clear();
		try {
			Brand brand = getSelectedBrand();
			// Always true here, so TaskLoadItems is told to retry without the brand when the brand
			// gives no results.
			boolean checkWithoutBrandIfNoResultsWithBrand = true;
			boolean onlyThoseWithReprint = cbOnlyThoseWithReprint.isSelected();
			Integer linkedToMasterDatabase = this.rdGroupLinked.getSelectedButtonId();
			boolean onlyShowActive = this.cbOnlyShowActive.isSelected();
			 task = new TaskLoadItems(this.tableItems, getSelectedBrand(), null, this.type, null, checkWithoutBrandIfNoResultsWithBrand, cbShowQoh.isSelected(), cbShowCost.isSelected(), cbIgnoreZeroOrNegativeQOH.isSelected(), onlyThoseWithReprint, linkedToMasterDatabase, onlyShowActive, idsToLoadPassedIn);
			 DialogProgressBar d = new DialogProgressBar(user, task, true);
			 d.setLocationRelativeTo(this);
			 d.setVisible(true);
			 // Header text depends on the mode and the rows now in the table.
			 if (type == HBItem.MDI_ITEM_REPRINT_LABELS){
				 lblResults.setText(this.tableItems.getRowCount() + " Items Needing Reprinted");
			 } else if (type == HBItem.MDI_ITEM_MASTER_DB){
				 String displayText = "Select a Brand...";
				 if (brand != null){
					 displayText = brand.getName() + " [" + this.tableItems.getRowCount() + " Items]";
				 } 
				 // Storing the brand again with the new text keeps the selection held by the label
				 // while its text changes.
				 lblResults.setObjectInLabel(brand, false, displayText);
			 } else if (type == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME){
				 lblResults.setText(this.tableItems.getRowCount() + " Items Loaded");
			 } else if (type == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH){
				 // Example: 50 ids passed in and 42 rows loaded gives "42 Items Loaded [8 Items
				 // Not Loaded due to <= 0 QOH]"; the suffix appears only when fewer rows than ids
				 // were loaded.
				 if ((idsToLoadPassedIn != null) && (idsToLoadPassedIn.size() > 0) && this.cbIgnoreZeroOrNegativeQOH.isSelected()){
					 String s = "";
					 if (idsToLoadPassedIn.size() > this.tableItems.getRowCount() ){
						 s = (" [" + (idsToLoadPassedIn.size() - this.tableItems.getRowCount()) + " Items Not Loaded due to <= 0 QOH]");
					 }
					 lblResults.setText(this.tableItems.getRowCount() + " Items Loaded" + s);
				 } else {
					 lblResults.setText(this.tableItems.getRowCount() + " Items Loaded");
				 }
			 } else {
				 lblResults.setText(this.tableItems.getRowCount() + " Items Loaded");
			 }
		} catch (Exception ex) {
			// Any exception from building or running the load is shown in an error dialog.
			Utils.showMessageError(ex);
		}
	 }


	private void removeBadLinks() {
		HBItem.removeBadMasterItemLinks();
	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Metadata indices are compared so only events from this dialog's item table change the
		// title.
		if (table.getMetaDataIndex() == tableItems.getMetaDataIndex()){
			if (selectedObject != null){
				boolean proceed = true;
				// A non-empty changed set shows a message and leaves the title as it was.
				if (changed.size() > 0){
					proceed = false;
					Utils.showMessageInformation("Must save your changes before loading another item.");
				}
				if (proceed){
					HBItem selectedItem = (HBItem) selectedObject;
					// The title becomes the base title plus the selected item's logged master
					// database values.
					this.setTitle(TITLE + " " + selectedItem.logMasterDatabaseValues());
				}
			} else {
				this.setTitle(TITLE);
			}
		}
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,MouseEvent mouseEvent, HBObject selectedObject) {
		//nothing to do when single clicked
		
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
	}
	/**
	 * Applies the display flags of the last load's task to the adjusted item and replaces the
	 * selected row with it.
	 */
	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {
		if (item != null){
			Integer itemId = null;
			if (item != null){
				itemId = item.getId();
			}
			item.setWhatToShow(task.isShowQOH(), task.isShowCostTransactionSku(), task.isShowRetailTransactionSku(), task.isShowCostMasterSku(), task.isShowRetailMasterSku());
			this.tableItems.updateSelectedRow(item);
		}
		
	}

	/**
	 * Hands the whole item table to TaskPrintBarcodes and runs it through a progress dialog.
	 */
	protected void print() {
		TaskPrintBarcodes taskPrint = new TaskPrintBarcodes(user, this.tableItems);
		DialogProgressBar d = new DialogProgressBar(user, taskPrint, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Returns the brand chosen in the selection dialog, or null; a null choice leaves the current
	 * brand and table as they were.
	 */
	protected Brand selectBrand() {
		DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Brand b = d.getBrand();
		if (b != null){
			setBrand(b);
		}
		return b;
	}
	
	/**
	 * Puts the brand into the results label with its name as text, or "All Brands" for null, and
	 * reloads only when a brand is set.
	 */
	private void setBrand(Brand b) {
		String displayText = "All Brands";
		if (b != null){
			displayText = b.getName();
		}
		
		lblResults.setObjectInLabel(b, false, displayText);
		
		boolean brandIsSet = (b != null);
		if (brandIsSet){
			load();
		}
	}
	
	/**
	 * Reads back the Brand stored by setBrand or load; null when none has been stored.
	 */
	private Brand getSelectedBrand(){
		return (Brand) this.lblResults.getObjectInLabel();
	}


}
