/*
 * Shows a table of item sku markup rows and lets the user clear or set MSRP or store markups on
 * the selected rows at the item sku, item or brand level. TaskLoadMarkups fills the table,
 * filtered by eight level checkboxes, an optional brand and four min/max bounds. The three
 * clear/set methods write one column with an SQL update on the itemSku, cigar or brand table, then
 * reload the table and set the adjusted flag. buildGUI must run before setupGUI, because three of
 * the MSRP checkboxes are created there. setupGUI in turn creates tableItems, which load needs.
 * The label printing helpers at the end share no state with the rest.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterBox;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterMediumWithMetaData;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterStick;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ItemSkuMarkup;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadMarkups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * The table and item-adjusted callbacks are all no-ops; only the text field callback does work,
 * turning the Refresh button red.
 */
public class DialogMarkupViewer extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted  {
	private static final long serialVersionUID = 5692123263361634603L;
	/**
	 * Picks the column a clear/set method writes: MARKUP_MSRP (0) targets markupToMSRP, and any
	 * other value, such as MARKUP_STORE (1), targets markupToRetail.
	 */
	private static final int MARKUP_MSRP = 0;
	private static final int MARKUP_STORE = 1;
	/**
	 * Becomes true after any update statement runs and never goes back to false, so isAdjusted
	 * reports whether the database changed during this dialog's life.
	 */
	private boolean adjusted=false;
	private TaskLoadMarkups task=null;
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Assigned only in setupGUI, so it stays null when the dialog is built with a null user.
	 */
	private HBTable tableItems;
	/**
	 * Shows the row count, and also stores the selected brand object through setObjectInLabel;
	 * getSelectedBrand reads the brand back from here.
	 */
	private HBLabel lblResults = new HBLabel("0 Items Needing Reprinted");
	private HBButton btnClose = new HBButton("Close");
	private HBButton btnSearch = new HBButton("Refresh");
	private HBButton btnRemoveSelectedRows = new HBButton("Remove Selected Rows");
	/**
	 * These three MSRP checkboxes are created in buildGUI rather than here, so any use before
	 * buildGUI would hit null.
	 */
	private HBCheckBox cbMSRPProductType;
	private HBCheckBox cbMSRPBrand;
	private HBCheckBox cbMSRPItemSku;
	private HBCheckBox cbMSRPItem = new HBCheckBox("Item Level");
	private HBCheckBox cbStoreProductType = new HBCheckBox("Product Type Level");
	private HBCheckBox cbStoreBrand = new HBCheckBox("Brand Level");
	private HBCheckBox cbStoreItem = new HBCheckBox("Item Level");
	private HBCheckBox cbStoreItemSku = new HBCheckBox("Item Sku Level");
	private HBButton btnSetBrand = new HBButton("Set Brand");
	/**
	 * The bounds start empty; load reads them with validateDouble and passes them to the task as
	 * Double values.
	 */
	private HBTextField txtMSRPMin = new HBTextField("MSRP Min Markup",(Double) null,null,false, false, true);
	private HBTextField txtMSRPMax = new HBTextField("MSRP Max Markup",(Double) null,null,false, false, true);
	private HBTextField txtStoreMin = new HBTextField("Store Min Markup",(Double) null,null,false, false, true);
	private HBTextField txtStoreMax = new HBTextField("Store Max Markup",(Double) null,null,false, false, true);
	private JScrollPane spItemSkuMarkup = new JScrollPane();

	/**
	 * With a null user only the layout is built: there is no table, no listeners and no initial
	 * load.
	 */
	public DialogMarkupViewer(HBUser user) {
		super(user);
		buildGUI();
		if(user != null) {
			setupGUI();
			load();
			// Enter triggers Refresh, which reruns load with the current filters.
			getRootPane().setDefaultButton(btnSearch);
		}
	}
	
	/**
	 * One listener is shared by all eight checkboxes, so ticking or unticking any level reloads
	 * the table at once.
	 */
	private ActionListener alLoad = null;
	private void setupGUI() {
		alLoad = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		};
		
		// Edits to the bounds do not reload; valueUpdated only marks Refresh red until the user
		// runs load.
		txtMSRPMin.setCallback(this);
		txtMSRPMax.setCallback(this);
		txtStoreMin.setCallback(this);
		txtStoreMax.setCallback(this);

		cbMSRPProductType.setProperty("PROPERTY_MARKUPS_MSRP_PRODUCT_TYPE", true);
		cbMSRPBrand.setProperty("PROPERTY_MARKUPS_MSRP_BRAND", true);
		cbMSRPItem.setProperty("PROPERTY_MARKUPS_MSRP_ITEM", true);
		cbMSRPItemSku.setProperty("PROPERTY_MARKUPS_MSRP_ITEM_SKU", true);

		cbStoreProductType.setProperty("PROPERTY_MARKUPS_STORE_PRODUCT_TYPE", true);
		cbStoreBrand.setProperty("PROPERTY_MARKUPS_STORE_BRAND", true);
		cbStoreItem.setProperty("PROPERTY_MARKUPS_STORE_ITEM", true);
		cbStoreItemSku.setProperty("PROPERTY_MARKUPS_STORE_ITEM_SKU", true);
		
		cbMSRPProductType.addActionListener(alLoad);
		cbMSRPBrand.addActionListener(alLoad);
		cbMSRPItem.addActionListener(alLoad);
		cbMSRPItemSku.addActionListener(alLoad);
		
		cbStoreProductType.addActionListener(alLoad);
		cbStoreBrand.addActionListener(alLoad);
		cbStoreItem.addActionListener(alLoad);
		cbStoreItemSku.addActionListener(alLoad);

		// With this button hidden, selectBrand is never reached from the screen, so the brand
		// filter stays as lblResults holds it.
		btnSetBrand.setVisible(false);
		
		// Multiple selection lets one clear/set action collect ids from many rows at once.
		HBTableMetaData metaData = ItemSkuMarkup.getMetaData(user,  this,  ItemSkuMarkup.MDI_BASIC);
		metaData.setSelectionModeMultiple();
		tableItems = new HBTable(metaData);
		spItemSkuMarkup.setViewportView(tableItems);
		
	}

	private void buildGUI() {
		setTitle("View Markups Tool");
		setBounds(1,1, 1920, 1000);
		// With a null layout, each component is placed only by its own setBounds call, sized for
		// the fixed 1920x1000 window.
		contentPanel.setLayout(null);

		setContentPane(contentPanel);

		btnClose.setBounds(1555, 877, 327, 61);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		spItemSkuMarkup.setBounds(21, 86, 1524, 852);
		contentPanel.add(spItemSkuMarkup);

		btnSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		btnSearch.setBounds(1257, 26, 256, 49);

		contentPanel.add(btnSearch);
		btnRemoveSelectedRows.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});
		btnRemoveSelectedRows.setBounds(1555, 652, 327, 41);

		contentPanel.add(btnRemoveSelectedRows);
		
		
		btnSetBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectBrand();
			}
		});
		btnSetBrand.setBounds(1103, 26, 144, 49);
		contentPanel.add(btnSetBrand);
		
		HBPanel panel = new HBPanel("MSRP Markup", true);
		panel.setBounds(1555, 26, 327, 175);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		cbMSRPProductType = new HBCheckBox("Product Type Level");
		cbMSRPProductType.setBounds(10, 15, 151, 23);
		panel.add(cbMSRPProductType);
		
		cbMSRPBrand = new HBCheckBox("Brand Level");
		cbMSRPBrand.setBounds(10, 41, 113, 23);
		panel.add(cbMSRPBrand);
		
		cbMSRPItem.setBounds(10, 67, 113, 23);
		panel.add(cbMSRPItem);
		
		cbMSRPItemSku = new HBCheckBox("Item Sku Level");
		cbMSRPItemSku.setBounds(10, 93, 127, 23);
		panel.add(cbMSRPItemSku);
		txtMSRPMin.setHorizontalAlignment(SwingConstants.CENTER);
		txtMSRPMin.setBounds(92, 120, 65, 20);
		
		panel.add(txtMSRPMin);
		txtMSRPMin.setColumns(10);
		txtMSRPMax.setHorizontalAlignment(SwingConstants.CENTER);
		
		txtMSRPMax.setColumns(10);
		txtMSRPMax.setBounds(92, 144, 65, 20);
		
		panel.add(txtMSRPMax);
		
		HBLabel lblNewLabel = new HBLabel("Min Markup");
		lblNewLabel.setBounds(15, 120, 78, 17);
		panel.add(lblNewLabel);
		
		HBLabel lblNewLabel_1 = new HBLabel("Max Markup");
		lblNewLabel_1.setBounds(15, 144, 78, 17);
		panel.add(lblNewLabel_1);
		
		// The buttons on the MSRP panel pass MARKUP_MSRP, so they write markupToMSRP.
		HBButton btn3_1 = new HBButton("Clear/Set Brand Markups");
		btn3_1.setSmallButton();
		btn3_1.setBounds(137, 41, 180, 23);
		panel.add(btn3_1);
		
		HBButton btnPrintLabels_1_1 = new HBButton("Clear/Set Item Markups");
		btnPrintLabels_1_1.setSmallButton();
		btnPrintLabels_1_1.setBounds(137, 67, 180, 23);
		panel.add(btnPrintLabels_1_1);
		
		HBButton btn2_1 = new HBButton("Clear/Set Item Sku Markups");
		btn2_1.setSmallButton();
		btn2_1.setBounds(137, 93, 180, 23);
		panel.add(btn2_1);
		btn2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearMarkups_ItemSku(MARKUP_MSRP);
			}
		});
		
		btnPrintLabels_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearMarkups_Item(MARKUP_MSRP);
			}
		});
		btn3_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearMarkups_Brand(MARKUP_MSRP);
			}
		});
		
		
		// Mirrors the MSRP panel, but its three buttons pass MARKUP_STORE, so they write
		// markupToRetail.
		HBPanel panel_1 = new HBPanel("Store Markup", true);
		panel_1.setLayout(null);
		panel_1.setBounds(1555, 212, 327, 175);
		contentPanel.add(panel_1);
		

		cbStoreProductType.setBounds(10, 15, 151, 23);
				panel_1.add(cbStoreProductType);
		
		cbStoreBrand.setBounds(10, 41, 127, 23);
		panel_1.add(cbStoreBrand);
		
		cbStoreItem.setBounds(10, 67, 127, 23);
		panel_1.add(cbStoreItem);
		
		cbStoreItemSku.setBounds(10, 93, 127, 23);
		panel_1.add(cbStoreItemSku);
		txtStoreMin.setHorizontalAlignment(SwingConstants.CENTER);
		txtStoreMin.setColumns(10);
		txtStoreMin.setBounds(92, 120, 65, 20);
		
		panel_1.add(txtStoreMin);
		txtStoreMax.setHorizontalAlignment(SwingConstants.CENTER);
		txtStoreMax.setColumns(10);
		txtStoreMax.setBounds(92, 144, 65, 20);
		
		panel_1.add(txtStoreMax);
		
		HBLabel lblNewLabel_1_1 = new HBLabel("Max Markup");
		lblNewLabel_1_1.setBounds(15, 144, 78, 17);
		panel_1.add(lblNewLabel_1_1);
		
		HBLabel lblNewLabel_2 = new HBLabel("Min Markup");
		lblNewLabel_2.setBounds(15, 120, 78, 17);
		panel_1.add(lblNewLabel_2);
		
		HBButton btn3 = new HBButton("Clear/Set Brand Markups");
		
		btn3.setBounds(137, 40, 180, 23);
		panel_1.add(btn3);
		
		HBButton btnPrintLabels_1 = new HBButton("Clear/Set Item Markups");
		
		btnPrintLabels_1.setBounds(137, 67, 180, 23);
		panel_1.add(btnPrintLabels_1);
		
		HBButton btn2 = new HBButton("Clear/Set Item Sku Markups");
		
		btn2.setBounds(137, 93, 180, 23);
		panel_1.add(btn2);
		
		btn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearMarkups_ItemSku(MARKUP_STORE);
			}
		});
		btn2.setSmallButton();
		
		btnPrintLabels_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearMarkups_Item(MARKUP_STORE);
			}
		});
		btnPrintLabels_1.setSmallButton();
		
		btn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearMarkups_Brand(MARKUP_STORE);
			}
		});
		btn3.setSmallButton();

		
		
		
		
		lblResults.setHorizontalAlignment(SwingConstants.LEFT);
		lblResults.setFontSize(40);
		lblResults.setBounds(21, 26, 1182, 49);
		contentPanel.add(lblResults);
		

		
	}

	/**
	 * Writes the markup straight onto each selected item sku. Choice 0 sets the column to null,
	 * because concatenating a null Double gives the text null. Choice 1 asks for a number, where 1
	 * means 100% and .1 means 10%. Any other answer leaves ids empty, so nothing runs. Example:
	 * choosing 1 with MSRP and entering 0.25 on rows for skus 5 and 7 runs update itemSku set
	 * markupToMSRP = 0.25 where id in, followed by the converted set of 5 and 7.
	 */
	protected void clearMarkups_ItemSku(int markupToAdjust) {
		if(tableItems.getSelectedRowCount() == 0){
			Utils.showMessageError("Select at least one row.");
			return;
		}
		
		String msrpOrStore = "Store Markup";
		String field = "markupToRetail";
		if(markupToAdjust == MARKUP_MSRP){
			msrpOrStore = "MSRP Markup";
			field = "markupToMSRP";
		}
		
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Clear Current Item Sku Markup");
		buttons.add("Set New Item Sku Markup");
		buttons.add("Cancel");
		int selection = Utils.getUserResponseCustom(this, "Clear or Adjust?", msrpOrStore + " @ Item Sku Level<br><br>Clear or set new markups?", buttons, 1);
		
		// A set, so two rows for the same sku add its id only once.
		HashSet<Integer> ids = new HashSet<Integer>();
		// Every path that fills ids also sets amount, so this 0.0 is never written.
		Double amount = 0.0;
		
		if(selection == 0){
			for(HBObject hbo : tableItems.getSelectedObjects()){
				ItemSkuMarkup ism = (ItemSkuMarkup) hbo;
				ids.add(ism.getItemSkuId());
			}
			amount = null;
		} else if(selection == 1){
			DialogDoubleInput d = new DialogDoubleInput(user, "What is the new markup? Ex: Input 1 for 100%, Input .1 for 10%", null, 1, 0.0, 6.0);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			amount = d.getInputtedDouble();
			// A null input leaves ids empty, so no update runs and the table is not reloaded.
			if(amount != null){
				for(HBObject hbo : tableItems.getSelectedObjects()){
					ItemSkuMarkup ism = (ItemSkuMarkup) hbo;
					ids.add(ism.getItemSkuId());
				}
			}
		}
		
		// Reached with ids only when the user chose to clear or entered a value.
		if(ids.size() > 0){

				Utils.setWaitCursor(this);
				String q = "update itemSku set " + field + " = " + amount + " where id in " + Utils.convertCollectionToStringForQuery(ids);
				SmokeUtils.getDB().executeUpdateOrDelete(q);
				
				// Reloads so the table shows the new markup values before the cursor is restored.
				load();
				
				adjusted = true;
				Utils.setDefaultCursor(this);
			
		}
	}

	/**
	 * Works like the item sku version, but writes the item id into the cigar table. Every sku of
	 * each selected item takes the new value, not only the selected rows.
	 */
	protected void clearMarkups_Item(int markupToAdjust) {
		if(tableItems.getSelectedRowCount() == 0){
			Utils.showMessageError("Select at least one row.");
			return;
		}
		
		String msrpOrStore = "Store Markup";
		String field = "markupToRetail";
		if(markupToAdjust == MARKUP_MSRP){
			msrpOrStore = "MSRP Markup";
			field = "markupToMSRP";
		}
		
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Clear Current Item Markup");
		buttons.add("Set New Item Markup");
		buttons.add("Cancel");
		int selection = Utils.getUserResponseCustom(this, "Clear or Adjust?", msrpOrStore + " @ Item Level<br><br>Clear or set new markups?", buttons, 1);
		
		HashSet<Integer> ids = new HashSet<Integer>();
		Double amount = 0.0;
		
		if(selection == 0){
			// Only clearing asks for this second confirmation; answering no leaves ids empty, so
			// nothing is written.
			if(Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?", "This adjustment impacts the Item Skus selected as well as another other Item Skus within this item.<br><br>So, if you only have the box selected, know that the single will also be impacted.<br><br>Are you sure you want to clear the " + msrpOrStore + " at the Brand Level?")){
				for(HBObject hbo : tableItems.getSelectedObjects()){
					ItemSkuMarkup ism = (ItemSkuMarkup) hbo;
					ids.add(ism.getItemId());
				}
				amount = null;
			}
		} else if(selection == 1){
			DialogDoubleInput d = new DialogDoubleInput(user, "What is the new markup? Ex: Input 1 for 100%, Input .1 for 10%", null, 1, 0.0, 6.0);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			amount = d.getInputtedDouble();
			if(amount != null){
				for(HBObject hbo : tableItems.getSelectedObjects()){
					ItemSkuMarkup ism = (ItemSkuMarkup) hbo;
					// Several selected skus of one item collapse to a single item id in the set.
					ids.add(ism.getItemId());
				}
			}
		}
		
		if(ids.size() > 0){

				Utils.setWaitCursor(this);
				String q = "update cigar set " + field + " = " + amount + " where id in " + Utils.convertCollectionToStringForQuery(ids);
				SmokeUtils.getDB().executeUpdateOrDelete(q);
				
				load();
				
				adjusted = true;
				Utils.setDefaultCursor(this);
			
		}
	}

	/**
	 * Works like the item version, but writes the brand id into the brand table, so every item in
	 * each selected row's brand is affected.
	 */
	protected void clearMarkups_Brand(int markupToAdjust) {
		if(tableItems.getSelectedRowCount() == 0){
			Utils.showMessageError("Select at least one row.");
			return;
		}
		
		String msrpOrStore = "Store Markup";
		String field = "markupToRetail";
		if(markupToAdjust == MARKUP_MSRP){
			msrpOrStore = "MSRP Markup";
			field = "markupToMSRP";
		}

		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Clear Current Brand Markup");
		buttons.add("Set New Brand Markup");
		buttons.add("Cancel");
		int selection = Utils.getUserResponseCustom(this, "Clear or Adjust?", msrpOrStore + " @ Brand Level<br><br>Clear or set new markups?", buttons, 1);
		
		HashSet<Integer> ids = new HashSet<Integer>();
		Double amount = 0.0;
		
		if(selection == 0){
			// Only clearing asks this extra question; setting a new brand markup goes straight to
			// the value prompt.
			if(Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?", "This adjustment impacts all of the items within the brand, not just the ones selected.<br><br>Are you sure you want to clear the " + msrpOrStore + " at the Brand Level?")){
				for(HBObject hbo : tableItems.getSelectedObjects()){
					ItemSkuMarkup ism = (ItemSkuMarkup) hbo;
					ids.add(ism.getBrandId());
				}
				amount = null;
			}
		} else if(selection == 1){
			DialogDoubleInput d = new DialogDoubleInput(user, "What is the new markup? Ex: Input 1 for 100%, Input .1 for 10%", null, 1, 0.0, 6.0);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			amount = d.getInputtedDouble();
			if(amount != null){
				for(HBObject hbo : tableItems.getSelectedObjects()){
					ItemSkuMarkup ism = (ItemSkuMarkup) hbo;
					ids.add(ism.getBrandId());
				}
			}
		}
		
		//load if values adjusted
		if(ids.size() > 0){

				Utils.setWaitCursor(this);
				String q = "update brand set " + field + " = " + amount + " where id in " + Utils.convertCollectionToStringForQuery(ids);
				SmokeUtils.getDB().executeUpdateOrDelete(q);
				// Here the flag is set before the reload, while the item and item sku versions set
				// it after.
				adjusted = true;
				load();
				Utils.setDefaultCursor(this);
			
		}
		
	}

	/**
	 * Removes rows from the table view only; the database is untouched, and the next load brings
	 * the rows back.
	 */
	protected void removeSelected() {
		tableItems.removeSelectedRows();
	}

	
	/**
	 * Lets the caller learn, after the dialog closes, whether any markup update ran.
	 */
	public boolean isAdjusted() {
		return adjusted;
	}

	
	
	/**
	 * Every reload in this class goes through here with null.
	 */
	protected void load(){
		load(null);
	}

	/**
	 * Clears the table, then collects the brand filter, the four bounds and the eight level flags
	 * into a TaskLoadMarkups, which runs under a progress dialog. The id set parameter is not
	 * handed to the task.
	 */
	protected void load(HashSet<Integer> idsToLoad){
		tableItems.clear();
		try {
			Integer brandId = null;

			// Null when no brand is stored in lblResults, and the task then gets a null brand id.
			Brand brand = getSelectedBrand();
			if(brand != null){
				brandId = brand.getId();
			}

			// These four bounds are passed unchanged, in order, as the task's last four arguments.
			Double minMSRP = txtMSRPMin.validateDouble();
			Double maxMSRP = txtMSRPMax.validateDouble();
			Double minStore = txtStoreMin.validateDouble();
			Double maxStore = txtStoreMax.validateDouble();
			
			
			task = new TaskLoadMarkups(tableItems, brandId, cbMSRPProductType.isSelected(), cbMSRPBrand.isSelected(), cbMSRPItem.isSelected(), cbMSRPItemSku.isSelected(), 
										cbStoreProductType.isSelected(), cbStoreBrand.isSelected(), cbStoreItem.isSelected(), cbStoreItemSku.isSelected(),
					minMSRP, maxMSRP, minStore, maxStore);
			
			DialogProgressBar d = new DialogProgressBar(user, task, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Read after the progress dialog's setVisible call returns; this replaces the label's
			// starting text with the row count.
			lblResults.setText(tableItems.getRowCount() + " Item Skus");
				
				
				// Undoes the red set by valueUpdated, showing that the filters on screen are now
				// applied.
				btnSearch.setBackgroundToDefault();
		} catch(Exception ex){
			Utils.showMessageError(ex);
		}

	}

	/**
	 * Selection and clicks need no handling here; the clear/set buttons read the selection
	 * directly.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// do nothing
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// do nothing
	
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// do nothing
	
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// do nothing
	
	}



	/**
	 * Only valid input marks Refresh red, so a half-typed or bad number does not signal a pending
	 * change.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if(inputValid){
			btnSearch.setBackgroundRed();
		}
	}



	/**
	 * Required by CallbackHBTableItemAdjusted but has no effect here.
	 */
	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {
		
	}
	
	
	
	
	/**
	 * Builds a metadata label for one sku; a null sku prints nothing. The brand name comes from
	 * the metadata brand map, or BRAND UNKNOWN when the item has no brand id. For a non-cigar
	 * item, length, ring gauge, strength and country all stay null and go to the printer that way.
	 */
	protected void printLabelsMediumWithMetaData(HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne){
		if(is != null){
			Integer brandId = item.getBrandId();
			String brandName = "";
			if(brandId == null){
				brandName = "BRAND UNKNOWN";
				
			} else {
				// Assumes the brand id is present in the metadata map; a missing entry would make
				// get return null before getName.
				brandName = SMoKEMetaData.getBrands().get(brandId).getName();				
			}

			Double length = null;
			Integer ringGauge = null;
			String strength = null;
			String country = null;
			
			if(item.isCigar()){
				CigarStrength cs = SMoKEMetaData.getStrengths().get(item.getStrength());
				// The strength with id 1 is left off the label, and strength stays null.
				if(cs.getId() != 1){
					strength = cs.getValue();
				}
				// Only the first country in the item's list is printed, and only when the metadata
				// lookup finds it.
				if(item.getCountry().size() > 0){
					Country c = SMoKEMetaData.getCountriesInteger().get(item.getCountry().get(0));
					if(c != null){
						country = c.getName();
					}
				}
				length = item.getLength();
				ringGauge = item.getRingGauge();
			}
			
			ItemSkuBarcode barcode = is.getPrintableBarcode();

			LabelPrinterMediumWithMetaData.printLabel(brandName, item.getNameShort(), barcode, length, ringGauge, is.getRetail(), strength, country, quantity);
		}
	}
	

	/**
	 * Prints a box label only when the sku has a printable barcode; otherwise nothing happens.
	 */
	protected void printLaabelsMediumBarcode(HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne){
		if(is != null){
			ItemSkuBarcode barcode = is.getPrintableBarcode();
			if(barcode != null){
				LabelPrinterBox.printLabel(new ItemForPrintingBarcode(item, is, barcode, quantity));		
			}
		}
	}
	
	/**
	 * Prints a stick barcode label only when a printable barcode exists; otherwise nothing
	 * happens.
	 */
	protected void printLabelsSmallWithBarcode(HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne){
		if(is != null){
			ItemSkuBarcode barcode = is.getPrintableBarcode();
			
			if(barcode != null){
				LabelPrinterStick.printLabel(new ItemForPrintingBarcode(item, is, barcode, quantity));		
			}
		}
	}

	/**
	 * Prints a price label, discounting the price only for the master sku. The discount applies
	 * only when the product type enables it for labels, the discount is above zero and the items
	 * per sku reach the minimum. Example: a retail of 10.00 with a discount of 0.1 prints
	 * Utils.round(10.00 * 0.9), which is 9.0.
	 */
	protected void printLabelsSmallWithPricing(HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne){
		if(is != null){
			ItemSku masterItemSku = item.getMasterSku();
			double pricing = is.getRetail();
			
			// Compares sku ids with equals, so two Integer objects with the same value count as a
			// match.
			if(masterItemSku.getItemSkuId().equals(is.getItemSkuId())){
				ProductType pt = item.getProductType();
				if(pt.isAutoDiscountOnMasterSkuApplyWhenPrintingLabels() && pt.getAutoDiscountForMasterSku() != null && pt.getAutoDiscountForMasterSku() > 0){
					if(is.getItemsPerSku() >= pt.getAutoDiscountMasterSkuItemsPerSkuMinimum()){
						pricing = Utils.round(pricing * (1 - pt.getAutoDiscountForMasterSku()));
					}
				}
			}
			
			LabelPrinterStick.printLabel(pricing, item.getNameShort(), quantity);
		}
	}
	
	
	/**
	 * Opens the brand picker; a chosen brand is stored and triggers a reload. The choice, possibly
	 * null, is returned to the caller.
	 */
	protected Brand selectBrand() {
		DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Brand b = d.getBrand();
		if(b != null){
			setBrand(b);
		}
		return b;
	}



	/**
	 * A null brand keeps the All Brands text and does not reload; a real brand is stored in
	 * lblResults and reloads the table at once.
	 */
	private void setBrand(Brand b) {
		String displayText = "All Brands";
		if(b != null){
			displayText = b.getName();
		}
		lblResults.setObjectInLabel(b, false, displayText);
		boolean brandIsSet = (b!=null);
		if(brandIsSet){
			load();
		}
	}
	
	/**
	 * The label serves as storage for the brand filter, and load reads it on every run.
	 */
	private Brand getSelectedBrand(){
		return (Brand)lblResults.getObjectInLabel();
	}
	
	
}
