/*
 * Dialog for editing, per product type, which items of one online store site get exported: tag
 * include/exclude lists, a stock (QOH) threshold with its action, the zero-stock action and a
 * sell-singles flag. The constructor lays out the widgets and then loads the site's existing rules
 * into the left table. Selecting a row calls productTypeSelected, which copies that rule into the
 * editing panel and switches to edit mode. Apply writes the form back into the rule, stores it
 * with updateOrInsert and returns to list mode. Add and remove change the set of rules, and Save
 * only shows a restart warning and closes.
 */
package com.solvitor.modules.onlineStoreModule.gui;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteProductTypeRules;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.SellXPack;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Acts as its own table callback, routing selection events from the product-type table, and its
 * own text-field callback, which enables or disables the threshold actions as the QOH field
 * changes.
 */
public class DialogOnlineStoreItemRules extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField{

	private static final long serialVersionUID = 600999684411693814L;
	/**
	 * The layout is set to null in buildGUI, so every child needs explicit bounds.
	 */
	private HBPanel contentPane = new HBPanel(new Object());

	private HBTable tableProductTypes;
	private HBTable tableSellXPacks;
	private HBButton btnProductTypeAdd;
	private HBButton btnProductTypeRemove;
	private HBPanel panelProductTypesToInclude;
	/**
	 * Field initializers run in declaration order, so this field must stay above ID_QOH_FILTER,
	 * which calls hashCode on it.
	 */
	private HBTextField txtQOHThreshold = new HBTextField(null, "QOH", 2, true, false, false);
	/**
	 * Field initializers run after super(user) returns, so user here is whatever the superclass
	 * constructor stored.
	 */
	private PanelTag panelTagTaggedItemsToExclude = new PanelTag(user, 0, "Tagged Items To Exclude", false);
	private PanelTag panelTagTaggedItemsToInclude = new PanelTag(user, 0, "Tagged Items To Include", false);
	private HBPanel panelSellXPack = new HBPanel("Sell X Pack", true, false);


	/**
	 * The Integer passed to each radio button is its button id; getSelectedButtonId returns it,
	 * and applyChanges stores it as the inventory option and uses it as an index into
	 * ECommSite.INVENTORY_OPTIONS.
	 */
	private HBRadioButton rdQOHThresholdHide = new HBRadioButton("Hide the Item", Integer.valueOf(2));
	private HBRadioButton rdQOHThresholdShowOutOfStock = new HBRadioButton("Show Out Of Stock", Integer.valueOf(1));
	private HBCheckBox cbSellSingles = new HBCheckBox("Sell Singles");
	private HBButtonGroupForRadioButton buttonGroupQOHThreshold = new HBButtonGroupForRadioButton();

	private HBRadioButton rdZeroQOHShowOutOfStock = new HBRadioButton("Show Out Of Stock", Integer.valueOf(1));
	private HBRadioButton rdZeroQOHHide = new HBRadioButton("Hide the Item", Integer.valueOf(2));
	private HBButtonGroupForRadioButton buttonGroupZeroQOH = new HBButtonGroupForRadioButton();

	/**
	 * Callback id given to the QOH field in buildGUI; valueUpdated compares against it to
	 * recognise events from that field.
	 */
	private final int ID_QOH_FILTER = txtQOHThreshold.hashCode();

	private ECommSite eCommSite = null;

	private HBLabel lblECommSite = new HBLabel(true, "<center>ECommSite<br>Item Filtering");
	private HBButton btnApply = new HBButton("Apply");
	private HBButton btnSave = new HBButton("Save");
	private HBLabel lblProductType = new HBLabel(true, "<center>Product Type");

	/**
	 * buildGUI must run before setupGUI, because setupGUI adds rows to tableProductTypes and
	 * buildGUI is what creates that table.
	 */
	public DialogOnlineStoreItemRules(HBUser user, ECommSite eCommSite) {
		super(user);
		this.eCommSite = eCommSite;
		this.buildGUI();
		this.setupGUI();

		// The Sell X Pack panel is built in buildGUI, but it is kept hidden here.
		panelSellXPack.setVisible(false);

		this.panelProductTypesToInclude.setVisible(false);
		this.btnProductTypeRemove.setEnabled(false);
		// Starts in list mode: the table and the add/remove/save buttons are active, and the
		// editing panel is hidden.
		this.updateScreen(false);
	}

	/**
	 * Edit mode shows the editing panel, hides Save, Add and Remove, and disables the table so the
	 * selection cannot change mid-edit. Within this dialog, only a successful applyChanges calls
	 * this again with false.
	 */
	private void updateScreen(boolean editMode){
		this.panelProductTypesToInclude.setVisible(editMode);

		this.btnSave.setVisible(!editMode);
		this.btnProductTypeAdd.setVisible(!editMode);
		this.btnProductTypeRemove.setVisible(!editMode);
		this.tableProductTypes.setEnabled(!editMode);


	}

	/**
	 * Runs on every selection change in the product-type table. A null selection shows an error
	 * and stays in list mode; otherwise every editing widget is overwritten from the selected
	 * rule.
	 */
	private void productTypeSelected(){
		HBObject hbo = this.tableProductTypes.getSelectedObject();
		boolean editMode = hbo != null;
		this.updateScreen(editMode);

		if(!editMode){
			Utils.showMessageError("Must select a Product Type.");
		}else{
			ECommSiteProductTypeRules ptr = (ECommSiteProductTypeRules) hbo;
			lblProductType.setText(true, "<center>" + ptr.toString());

			

			cbSellSingles.setSelected(ptr.isSellSingles());

			Set<Integer> tagsDontExport = ptr.getTagsToExclude();
			Set<Integer> tagsOnlyExport = ptr.getTagsToInclude();

			// Stored rules keep tag ids only, so each id is turned back into a Tag through
			// SMoKEMetaData for display.
			ArrayList<Tag> tagsDE = new ArrayList<>();
			ArrayList<Tag> tagsOE = new ArrayList<>();

			// When a set is null, the panel is cleared.
			if(tagsDontExport != null){
				for(Integer i : tagsDontExport){
					tagsDE.add(SMoKEMetaData.getItemTag(i));
				}
			}
			panelTagTaggedItemsToExclude.setTags(tagsDE);
			if(tagsOnlyExport != null){
				for(Integer i : tagsOnlyExport){
					tagsOE.add(SMoKEMetaData.getItemTag(i));
				}
			}
			panelTagTaggedItemsToInclude.setTags(tagsOE);

			// Selects the radio button whose id equals the stored option, for example a stored 2
			// selects "Hide the Item".
			this.buttonGroupQOHThreshold.setSelectedButtonId(ptr.getInventoryUnderQOHThreshold(), false);
			this.buttonGroupZeroQOH.setSelectedButtonId(ptr.getInventoryZeroQOH(), false);

			// threshold actions only apply when a valid threshold is set
			buttonGroupQOHThreshold.setEnabled(false);
			// The stored threshold is written into the field and read back through
			// validateInteger. The threshold radio buttons are therefore enabled only when the
			// field holds a parseable integer, and a blank field or an ExceptionSaveProblem leaves
			// them disabled.
			try{
				Integer qohRequired = ptr.getQohRequired();
				txtQOHThreshold.setObject(qohRequired);

				qohRequired = txtQOHThreshold.validateInteger();
				buttonGroupQOHThreshold.setEnabled(qohRequired != null);
			}catch(ExceptionSaveProblem e){
				buttonGroupQOHThreshold.setEnabled(false);
			}
		}

	}
	/**
	 * Fills the header with the site name and loads the site's rules into the table. A null rules
	 * map leaves the table empty, and row order follows HashMap iteration, not product-type id.
	 */
	private void setupGUI(){
		this.lblECommSite.setFontSize(40);
		this.lblECommSite.setText(true, "<center>" + this.eCommSite.getName() + "<br>Item Filtering");

		// With database updates off, the tag panels only hold edits in memory until applyChanges
		// copies their contents into the rule.
		this.panelTagTaggedItemsToExclude.doNotUpdateDatabase();
		this.panelTagTaggedItemsToInclude.doNotUpdateDatabase();
		// The zero-QOH radio buttons are grouped in buildGUI, while the threshold pair is grouped
		// here.
		buttonGroupQOHThreshold.add(rdQOHThresholdHide);
		buttonGroupQOHThreshold.add(rdQOHThresholdShowOutOfStock);

		HashMap<Integer, ECommSiteProductTypeRules> productTypes = this.eCommSite.getProductTypeRules();
		if(productTypes != null){
			for(ECommSiteProductTypeRules ptr : productTypes.values()){
				this.tableProductTypes.addRow(ptr);
			}
		}
	}
	/**
	 * Builds the whole window with absolute positioning on a 990 by 716 dialog. It only creates
	 * and places widgets and wires their listeners.
	 */
	private void buildGUI(){
		this.setTitle("Online Store - Item Rules");
		this.setBounds(1, 1, 990, 716);
		this.setContentPane(contentPane);
		contentPane.setLayout(null);

		this.btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		this.btnSave.setBounds(20, 602, 931, 54);
		contentPane.add(this.btnSave);

		panelSellXPack.setBounds(1066, 21, 655, 330);
		contentPane.add(this.panelSellXPack);
		panelSellXPack.setLayout(null);

		HBLabel label_4_1 = new HBLabel("Build Packs for Product Types");
		label_4_1.setBounds(10, 26, 295, 26);
		panelSellXPack.add(label_4_1);

		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(10, 53, 618, 256);
		panelSellXPack.add(scrollPane_2);

		// The dialog passes itself as the table callback, so selections in this table also reach
		// doSomethingWhenTableIsSelected.
		tableSellXPacks = new HBTable(SellXPack.getMetaData(user, this, SellXPack.MDI_BASIC));
		scrollPane_2.setViewportView(tableSellXPacks);

		HBLabel lblNotes = new HBLabel(true, 
				"Note: When exporting, all the items for the Product Types selected will be loaded. "
						+ "Next the tag filters are applied. "
						+ "If you have any entries in the 'Tagged Items to Exclude' table, then any items matching will NOT be exported. "
						+ "If you have any entries in the 'Tagged Items to Include' table, then only those with that tag will be exported. "
						+ "Typically this is left empty. "
						+ "If an item has a tag in both the 'Tagged Items to Exclude' and 'Tagged Items to Include' tables, then it will be excluded. "
						+ "Finally, the QOH filter is applied."
				);
		lblNotes.setBounds(20, 523, 931, 68);
		contentPane.add(lblNotes);

		this.lblECommSite.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblECommSite.setBounds(10, 15, 941, 98);
		contentPane.add(this.lblECommSite);

		HBLabel lblLeaveBlankIf_1 = new HBLabel(true, "Product Types Allowed on Site");
		lblLeaveBlankIf_1.setBounds(20, 124, 224, 22);
		contentPane.add(lblLeaveBlankIf_1);
		lblLeaveBlankIf_1.setHorizontalAlignment(SwingConstants.CENTER);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 150, 224, 269);
		contentPane.add(scrollPane);

		// This metadata index is what doSomethingWhenTableIsSelected checks to recognise events
		// from the product-type table.
		this.tableProductTypes = new HBTable(ECommSiteProductTypeRules.getMetaData(user, this, ECommSiteProductTypeRules.MDI_BASIC_TO_STRING_ONLY));
		scrollPane.setViewportView(this.tableProductTypes);

		this.btnProductTypeAdd = new HBButton("+");
		this.btnProductTypeAdd.setBounds(19, 430, 108, 35);
		contentPane.add(this.btnProductTypeAdd);
		this.btnProductTypeAdd.setFontSize(28);
		this.btnProductTypeAdd.setBorderWidth(2);

		this.btnProductTypeRemove = new HBButton("-");
		this.btnProductTypeRemove.setBounds(137, 430, 107, 35);
		contentPane.add(this.btnProductTypeRemove);
		this.btnProductTypeRemove.setFontSize(28);
		this.btnProductTypeRemove.setBorderWidth(2);
		this.btnProductTypeRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				productTypeRemove();
			}
		});


		panelProductTypesToInclude = new HBPanel("Item Filtering Model", false, true);
		panelProductTypesToInclude.setBounds(254, 142, 698, 377);
		contentPane.add(panelProductTypesToInclude);
		panelProductTypesToInclude.setLayout(null);

		HBPanel panelQOHFilter2 = new HBPanel("Zero QOH Actions", true, false);
		panelQOHFilter2.setBounds(355, 200, 325, 102);
		panelProductTypesToInclude.add(panelQOHFilter2);
		panelQOHFilter2.setLayout(null);

		panelQOHFilter2.add(this.rdZeroQOHHide);
		panelQOHFilter2.add(this.rdZeroQOHShowOutOfStock);

		HBLabel lblMustHaveAtleast2 = new HBLabel(true, "If an Item has a zero (or less) QOH then do the following:");
		lblMustHaveAtleast2.setBounds(10, 22, 299, 34);
		panelQOHFilter2.add(lblMustHaveAtleast2);


		this.rdZeroQOHHide.setBounds(152, 47, 157, 23);
		this.rdZeroQOHShowOutOfStock.setBounds(152, 73, 157, 23);

		this.buttonGroupZeroQOH.add(this.rdZeroQOHHide);
		this.buttonGroupZeroQOH.add(this.rdZeroQOHShowOutOfStock);






		HBPanel panelQOHFilter = new HBPanel("QOH Threshold Actions", true, false);
		panelQOHFilter.setBounds(20, 200, 325, 157);
		panelProductTypesToInclude.add(panelQOHFilter);
		panelQOHFilter.setLayout(null);

		panelQOHFilter.add(this.txtQOHThreshold);

		HBLabel lblLeaveBlankIf = new HBLabel(true, "Leave blank if you want all active items exported");
		lblLeaveBlankIf.setBounds(10, 19, 299, 26);
		panelQOHFilter.add(lblLeaveBlankIf);

		HBLabel lblMustHaveAtleast = new HBLabel("If an Item has a QOH less than");
		lblMustHaveAtleast.setBounds(10, 50, 193, 26);
		panelQOHFilter.add(lblMustHaveAtleast);

		panelQOHFilter.add(this.rdQOHThresholdHide);
		panelQOHFilter.add(this.rdQOHThresholdShowOutOfStock);

		HBLabel lblMustHaveAtleast_1 = new HBLabel("then do the following:");
		lblMustHaveAtleast_1.setBounds(10, 87, 172, 26);
		panelQOHFilter.add(lblMustHaveAtleast_1);
		lblLeaveBlankIf.setFontColorToYellow();
		this.txtQOHThreshold.setHorizontalAlignment(SwingConstants.CENTER);
		// Registers the dialog for change events from the threshold field under ID_QOH_FILTER.
		this.txtQOHThreshold.setCallback(ID_QOH_FILTER, this);
		this.txtQOHThreshold.setBounds(202, 48, 63, 26);
		this.txtQOHThreshold.setColumns(10);
		this.rdQOHThresholdHide.setBounds(152, 87, 157, 23);
		this.rdQOHThresholdShowOutOfStock.setBounds(152, 113, 157, 23);
		this.panelTagTaggedItemsToInclude.setBounds(355, 76, 325, 113);
		panelProductTypesToInclude.add(this.panelTagTaggedItemsToInclude);
		this.panelTagTaggedItemsToExclude.setBounds(20, 76, 325, 113);
		panelProductTypesToInclude.add(this.panelTagTaggedItemsToExclude);
		this.cbSellSingles.setBounds(355, 315, 109, 23);
		panelProductTypesToInclude.add(this.cbSellSingles);
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyChanges();
			}
		});

		btnApply.setBounds(518, 313, 162, 44);
		panelProductTypesToInclude.add(btnApply);

		lblProductType.setBounds(20, 27, 659, 46);
		panelProductTypesToInclude.add(lblProductType);
		lblProductType.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductType.setFontSize(40);

		this.btnProductTypeAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				productTypeAdd();
			}
		});

		lblNotes.setFontColorToYellow();

	}
	/**
	 * Validates the form and copies it into the selected rule, then persists it. Every failure is
	 * raised as ExceptionSaveProblem, shown to the user, and leaves the dialog in edit mode
	 * without calling updateOrInsert.
	 */
	protected void applyChanges(){
		try{
			HBObject hbo = this.tableProductTypes.getSelectedObject();
			boolean editMode = hbo != null;

			if(!editMode){
				throw new ExceptionSaveProblem("Must select a Product Type.");
			}

			ECommSiteProductTypeRules ptr = (ECommSiteProductTypeRules) hbo;

			// validateInteger returns null for a blank field. In that case the under-threshold
			// action is stored as 0 and the radio selection is ignored; any number makes a radio
			// choice mandatory.
			Integer qohThreshold = txtQOHThreshold.validateInteger();
			if(qohThreshold == null){
				ptr.setInventoryUnderQOHThreshold(0);
			}else{
				Integer inventoryUnderQOHThreshold = buttonGroupQOHThreshold.getSelectedButtonId();
				if(inventoryUnderQOHThreshold == null){
					throw new ExceptionSaveProblem("Must select what to do if the QOH for an item is below the specified threshold.");
				}
				ptr.setInventoryUnderQOHThreshold(inventoryUnderQOHThreshold);
			}
			LOGGER.info("Inventory Threshold -> " + ptr.getQohRequired());
			// Option values index INVENTORY_OPTIONS directly, so the stored value is 0 for a blank
			// threshold, or 1 or 2 from the radio ids.
			LOGGER.info("Inventory Under Threshold -> " + ECommSite.INVENTORY_OPTIONS[ptr.getInventoryUnderQOHThreshold()]);

			// The zero-QOH action is always required, whether or not a threshold is set.
			Integer inventoryZeroQOH = buttonGroupZeroQOH.getSelectedButtonId();
			if(inventoryZeroQOH == null){
				throw new ExceptionSaveProblem("Must select what to do if the QOH for an item is zero or less.");
			}
			ptr.setInventoryZeroQOH(inventoryZeroQOH);
			LOGGER.info("Inventory @ Zero -> " + ECommSite.INVENTORY_OPTIONS[ptr.getInventoryZeroQOH()]);

			// The tag panels key their tables by tag id, so only the key sets are handed to the
			// rule.
			LinkedHashMap<Integer, String> tagsDontExport = this.panelTagTaggedItemsToExclude.getTagsInTable();
			LinkedHashMap<Integer, String> tagsOnlyExport = this.panelTagTaggedItemsToInclude.getTagsInTable();

			ptr.setQohRequired(qohThreshold);
			ptr.setTagsToExclude(tagsDontExport.keySet());
			ptr.setTagsToInclude(tagsOnlyExport.keySet());
			ptr.setSellSingles(this.cbSellSingles.isSelected());

			// The rule is written to the database immediately. This is the step that makes the
			// edits permanent, not the Save button.
			ptr.updateOrInsert(SmokeUtils.getDB());

			// Leaving edit mode re-enables the table so another product type can be picked.
			this.updateScreen(false);
		}catch(ExceptionSaveProblem ex){
			Utils.showMessageError(ex);
		}
	}
	/**
	 * Only shows a warning and closes; rules were already written by Apply and by Add, so nothing
	 * is stored here.
	 */
	protected void save(){
		Utils.showMessageWarning(this, 
				"If you changed anything in here concerning filtering,<br>"
						+ "then you must restart the TORO SYNC tool to pick up these changes!");
		super.close();
	}
	/**
	 * Works on every selected row. Any answer other than Yes, including No, Cancel or closing the
	 * prompt, leaves the site and the table unchanged.
	 */
	protected void productTypeRemove(){
		LinkedList<HBObject> selected = this.tableProductTypes.getSelectedObjects();
		if(selected == null || selected.size() == 0){
			JOptionPane.showMessageDialog(this, "Must select a Product Type.");
		}else{
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove these " + (selected.size()) + " product types?");
			if(fb == JOptionPane.YES_OPTION){
				for(HBObject hbo : selected){
					ECommSiteProductTypeRules ptr = (ECommSiteProductTypeRules) hbo;
					// Each rule is removed from the site object before the rows leave the table.
					eCommSite.removeProductTypeRules(ptr);
				}
				this.tableProductTypes.removeRowsSelected();
			}
		}
	}
	/**
	 * Types already in the table are passed to the selector keyed by id, so they are left off its
	 * list and cannot be added twice. Each chosen type gets a new rule tied to this site's id,
	 * which is inserted into the database at once and appended to the table.
	 */
	protected void productTypeAdd(){

		LinkedHashMap<Integer, ProductType> productTypesToLeaveOffList = new LinkedHashMap<>();
		for(HBObject hbo : this.tableProductTypes.getObjects()){
			ECommSiteProductTypeRules ptr = (ECommSiteProductTypeRules) hbo;
			ProductType pt = ProductType.getProductTypeFromId(ptr.getProductTypeId());
			productTypesToLeaveOffList.put( pt.getId(),pt);
		}



		DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(this.user, true, productTypesToLeaveOffList);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// The selection is read as soon as setVisible returns; a null list means nothing is added.
		List<ProductType> pts = d.getProductTypes();
		if(pts != null){
			for(ProductType pt : pts){
				ECommSiteProductTypeRules ptr = new ECommSiteProductTypeRules(pt.getId(), this.eCommSite.getId());
				ptr.updateOrInsert(SmokeUtils.getDB());

				this.tableProductTypes.addRow(ptr);
			}
		}
	}


	/**
	 * Routes selection events by table metadata index. For the product-type table, Remove is
	 * enabled only while a row is selected, and the selected rule is loaded into the editing
	 * panel.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		if(table.getMetaDataIndex() == ECommSiteProductTypeRules.MDI_BASIC_TO_STRING_ONLY){
			this.btnProductTypeRemove.setEnabled(selectedObject != null);
			this.productTypeSelected();
		}else if(table.getMetaDataIndex() == Brand.MDI_BASIC){

		}
	}

	/**
	 * This handler and the two below exist only to satisfy CallbackHBTable and do nothing.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}






	/**
	 * For the QOH field, any non-null new value enables the threshold actions and a null value
	 * disables them; the inputValid flag plays no part in this choice.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if(id == this.ID_QOH_FILTER){
			buttonGroupQOHThreshold.setEnabled(false);
			if(newValue != null){
				buttonGroupQOHThreshold.setEnabled(true);
			}
		}
	}

}
