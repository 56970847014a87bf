/*
 * Creates one pipe tobacco item with one sku per chosen pack size (80, 16, 12, 8, 4, 2 and 1
 * ounces), showing the cost, tax, markups, retail and profit of each size before anything is
 * saved. One size is picked as the master sku: its entered cost is spread per ounce to price the
 * other sizes, and checkboxes pick which sizes are sold. Maps keyed by ounce count link each size
 * to its row of labels and its markup box, so update can recompute a row from the key alone.
 * Edits, radio changes and checkbox clicks all lead to update; create then saves the item, saves
 * the skus from largest to smallest, and stores the entered values as defaults.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.callbacks.CallbackRadioButtonGroup;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBCheckboxGroup;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Serves as its own callback for the master size radio group (selectionChanged) and for the
 * numeric text fields (valueUpdated), so every input change comes back into this class and ends in
 * update.
 */
public class DialogItemCreator_PipeTobacco extends SMoKEDialogWithEscape implements CallbackRadioButtonGroup, CallbackHBTextField {

	private static final long serialVersionUID = 6138880294874415971L;

	// buttons
	private HBButton btnCreate = new HBButton("Create");
	private HBButton btnClose = new HBButton("Cancel");
	private HBButton btnChangeBrand = new HBButton("Change", 2);

	/**
	 * Purchase side of the form: the master cost field and one radio per size. initGUI builds a
	 * second, local panel under the same name for the sell side.
	 */
	private HBPanel panelHowToBuy = new HBPanel("How do you buy it?", true);

	/**
	 * Blend name; create validates it first and builds the receipt name from it.
	 */
	private HBTextField txtName = new HBTextField("Blend Name", true, null, null, false, true);
	/**
	 * Header above the add-on column. update replaces its text with the pricing round-up label, so
	 * this text shows only until the first row is priced.
	 */
	private HBLabel lblAddOn = new HBLabel(true, "<center>Round to<br>Quarters Amount");

	// checkboxes
	private HBCheckBox cb80 = new HBCheckBox("80 Ounces / 5 Pounds");
	private HBCheckBox cb16 = new HBCheckBox("16 Ounces / 1 Pound");
	private HBCheckBox cb12 = new HBCheckBox("12 Ounces");
	private HBCheckBox cb8 = new HBCheckBox("8 Ounces");
	private HBCheckBox cb4 = new HBCheckBox("4 Ounces");
	private HBCheckBox cb2 = new HBCheckBox("2 Ounces");
	private HBCheckBox cb1 = new HBCheckBox("1 Ounce");

	// radio buttons
	private HBRadioButton rd80 = new HBRadioButton("80 Ounces / 5 Pounds");
	/**
	 * Radios choose the master size; setupGUI adds all seven to buttonGroupMasterSku, so at most
	 * one is selected at a time.
	 */
	private HBRadioButton rd16 = new HBRadioButton("16 Ounces / 1 Pound");
	private HBRadioButton rd12 = new HBRadioButton("12 Ounces");
	private HBRadioButton rd8 = new HBRadioButton("8 Ounces");
	private HBRadioButton rd4 = new HBRadioButton("4 Ounces");
	private HBRadioButton rd2 = new HBRadioButton("2 Ounces");
	private HBRadioButton rd1 = new HBRadioButton("1 Ounce");

	// button groups
	private HBButtonGroupForRadioButton buttonGroupMasterSku = new HBButtonGroupForRadioButton();
	/**
	 * Checkbox group for the sizes that get a sku. selectionChanged forces the master size on and
	 * clears any larger size, and getButton(size) in update looks a checkbox up by the ounce count
	 * that buildMaps sets as its id.
	 */
	private HBCheckboxGroup buttonGroupItemSkus = new HBCheckboxGroup();

	// textboxes
	private JTextField txtBrand;
	/**
	 * Holds only product types of the pipe tobacco system type, filled in setupGUI; getProductType
	 * validates the selection and its id is stamped on every sku priced.
	 */
	private HBComboBox<ProductType> cboProductType = new HBComboBox<>("Product Type");
	/**
	 * Cost of the master size. It is registered with callback id 0, so each valid edit reprices
	 * all seven rows; it starts at the saved default, or 1000.0 when none is saved.
	 */
	private HBTextField txtMasterSkuCost = new HBTextField("Master Sku Cost", 0.0d, null, true, false, true);
	/**
	 * Per-size markup inputs. Despite the names, buildMaps puts them in textBoxesMarkupsItemSku,
	 * and update passes their value to setMarkupToRetailItemSku for the row of the same size; an
	 * entry that does not validate counts as no markup.
	 */
	private HBTextField txtProductTypeMarkup80 = new HBTextField("Item Sku Markup - 80 Ounces", 0.0d, null, true, false, true);
	private HBTextField txtProductTypeMarkup16 = new HBTextField("Item Sku Markup - 16 Ounces", 0.0d, null, true, false, true);
	private HBTextField txtProductTypeMarkup12 = new HBTextField("Item Sku Markup - 8 Ounces", 0.0d, null, true, false, true);
	private HBTextField txtProductTypeMarkup8 = new HBTextField("Item Sku Markup - 12 Ounces", 0.0d, null, true, false, true);
	private HBTextField txtProductTypeMarkup4 = new HBTextField("Item Sku Markup - 2 Ounces", 0.0d, null, true, false, true);
	private HBTextField txtProductTypeMarkup2 = new HBTextField("Item Sku Markup - 4 Ounces", 0.0d, null, true, false, true);
	private HBTextField txtProductTypeMarkup1 = new HBTextField("Item Sku Markup - 1 Ounce", 0.0d, null, true, false, true);

	// labels
	private HashMap<Integer, HBLabel> labelsCost = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsOTP = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsMarkupsPT = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsMarkupsItemSku = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsAddOn = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsRetail = new LinkedHashMap<>();
	/**
	 * Markup box per size; update reads the row's own box, and getItemSkuMaster reads the box of
	 * the currently selected master size.
	 */
	private HashMap<Integer, HBTextField> textBoxesMarkupsItemSku = new LinkedHashMap<>();

	/**
	 * Profit columns, filled by update from the pricing result; profit per ounce is derived here
	 * rather than taken from the pricing.
	 */
	private HashMap<Integer, HBLabel> labelsProfit = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsProfitPerOunce = new LinkedHashMap<>();
	private HashMap<Integer, HBLabel> labelsProfitMargin = new LinkedHashMap<>();

	/**
	 * Per-size value labels. Their starting text is replaced as soon as update prices the row, and
	 * setVisible(boolean, Integer) hides or shows them with their row.
	 */
	private HBLabel lblCost4 = new HBLabel("Cost");
	private HBLabel lblCost80 = new HBLabel("Cost");
	private HBLabel lblCost16 = new HBLabel("Cost");
	private HBLabel lblCost12 = new HBLabel("Cost");
	private HBLabel lblCost8 = new HBLabel("Cost");
	private HBLabel lblCost1 = new HBLabel("Cost");
	private HBLabel lblCost2 = new HBLabel("Cost");

	private HBLabel lblOTP80 = new HBLabel("OTP");
	private HBLabel lblOTP16 = new HBLabel("OTP");
	private HBLabel lblOTP12 = new HBLabel("OTP");
	private HBLabel lblOTP8 = new HBLabel("OTP");
	private HBLabel lblOTP4 = new HBLabel("OTP");
	private HBLabel lblOTP2 = new HBLabel("OTP");
	private HBLabel lblOTP1 = new HBLabel("OTP");

	private HBLabel lblProductTypeMarkup80 = new HBLabel("PT Markup");
	private HBLabel lblProductTypeMarkup16 = new HBLabel("PT Markup");
	private HBLabel lblProductTypeMarkup12 = new HBLabel("PT Markup");
	private HBLabel lblProductTypeMarkup8 = new HBLabel("PT Markup");
	private HBLabel lblProductTypeMarkup4 = new HBLabel("PT Markup");
	private HBLabel lblProductTypeMarkup2 = new HBLabel("PT Markup");
	private HBLabel lblProductTypeMarkup1 = new HBLabel("PT Markup");

	private HBLabel lblMarkupItemSku80 = new HBLabel("PT Markup");
	private HBLabel lblMarkupItemSku16 = new HBLabel("PT Markup");
	private HBLabel lblMarkupItemSku12 = new HBLabel("PT Markup");
	private HBLabel lblMarkupItemSku8 = new HBLabel("PT Markup");
	private HBLabel lblMarkupItemSku4 = new HBLabel("PT Markup");
	private HBLabel lblMarkupItemSku2 = new HBLabel("PT Markup");
	private HBLabel lblMarkupItemSku1 = new HBLabel("PT Markup");

	private HBLabel lblAddOn80 = new HBLabel("Add On");
	private HBLabel lblAddOn16 = new HBLabel("Add On");
	private HBLabel lblAddOn12 = new HBLabel("Add On");
	private HBLabel lblAddOn8 = new HBLabel("Add On");
	private HBLabel lblAddOn4 = new HBLabel("Add On");
	private HBLabel lblAddOn2 = new HBLabel("Add On");
	private HBLabel lblAddOn1 = new HBLabel("Add On");

	private HBLabel lblRetail80 = new HBLabel("Retail");
	private HBLabel lblRetail16 = new HBLabel("Retail");
	private HBLabel lblRetail12 = new HBLabel("Retail");
	private HBLabel lblRetail8 = new HBLabel("Retail");
	private HBLabel lblRetail4 = new HBLabel("Retail");
	private HBLabel lblRetail2 = new HBLabel("Retail");
	private HBLabel lblRetail1 = new HBLabel("Retail");

	private HBLabel lblProfit80 = new HBLabel("Retail");
	private HBLabel lblProfit16 = new HBLabel("Retail");
	private HBLabel lblProfit12 = new HBLabel("Retail");
	private HBLabel lblProfit8 = new HBLabel("Retail");
	private HBLabel lblProfit4 = new HBLabel("Retail");
	private HBLabel lblProfit2 = new HBLabel("Retail");
	private HBLabel lblProfit1 = new HBLabel("Retail");

	private HBLabel lblProfitMargin80 = new HBLabel("Retail");
	private HBLabel lblProfitMargin16 = new HBLabel("Retail");
	private HBLabel lblProfitMargin12 = new HBLabel("Retail");
	private HBLabel lblProfitMargin8 = new HBLabel("Retail");
	private HBLabel lblProfitMargin4 = new HBLabel("Retail");
	private HBLabel lblProfitMargin2 = new HBLabel("Retail");
	private HBLabel lblProfitMargin1 = new HBLabel("Retail");

	private HBLabel lblProfitPerOunce80 = new HBLabel("Retail");
	private HBLabel lblProfitPerOunce16 = new HBLabel("Retail");
	private HBLabel lblProfitPerOunce12 = new HBLabel("Retail");
	private HBLabel lblProfitPerOunce8 = new HBLabel("Retail");
	private HBLabel lblProfitPerOunce4 = new HBLabel("Retail");
	private HBLabel lblProfitPerOunce2 = new HBLabel("Retail");
	private HBLabel lblProfitPerOunce1 = new HBLabel("Retail");

	/**
	 * Builds the layout first. With a non-null user it then wires the data and listeners and
	 * prices all rows; with a null user only the layout exists, the maps stay empty and no
	 * callbacks are registered. Field initializers, including db, have already run by the time
	 * this body starts, after super(user).
	 */
	public DialogItemCreator_PipeTobacco(HBUser user) {
		super(user);
		initGUI();
		if (user != null) {
			setupGUI();

			// Id 0 takes the same path as a master cost edit, so once every default is in place
			// all seven rows are recomputed.
			valueUpdated(0, null, true);
		}
	}

	/**
	 * Hides the dialog and saves nothing; the Cancel button in initGUI calls it.
	 */
	protected void cancel() {

		setVisible(false);
	}

	/**
	 * Order matters: buildMaps runs first because selecting the default master and the callbacks
	 * that follow use checkbox ids and the label maps. Then it restores saved defaults (master
	 * size, brand, product type, markups, master cost), each read under a
	 * PROPERTY_ITEM_CREATOR_PIPE_TOBACCO key that create or the handlers write back.
	 */
	private void setupGUI() {
		buildMaps();

		// Callback ids: 0 for the master cost and the ounce count for each markup box.
		// valueUpdated recomputes every row for 0, and only the row of that size for any other id.
		txtMasterSkuCost.setCallback(0, this);
		txtProductTypeMarkup80.setCallback(80, this);
		txtProductTypeMarkup16.setCallback(16, this);
		txtProductTypeMarkup12.setCallback(12, this);
		txtProductTypeMarkup8.setCallback(8, this);
		txtProductTypeMarkup4.setCallback(4, this);
		txtProductTypeMarkup2.setCallback(2, this);
		txtProductTypeMarkup1.setCallback(1, this);

		// master sku radio buttons
		buttonGroupMasterSku.add(rd80);
		buttonGroupMasterSku.add(rd16);
		buttonGroupMasterSku.add(rd12);
		buttonGroupMasterSku.add(rd8);
		buttonGroupMasterSku.add(rd4);
		buttonGroupMasterSku.add(rd2);
		buttonGroupMasterSku.add(rd1);

		// item_sku checkboxes
		buttonGroupItemSkus.add(cb80);
		buttonGroupItemSkus.add(cb16);
		buttonGroupItemSkus.add(cb12);
		buttonGroupItemSkus.add(cb8);
		buttonGroupItemSkus.add(cb4);
		buttonGroupItemSkus.add(cb2);
		buttonGroupItemSkus.add(cb1);

		// default
		cb80.setProperty("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_OUNCES_80");
		// Each size gets a distinct property key following the naming used for this creator's
		// other settings.
		cb16.setProperty("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_OUNCES_16");
		cb12.setProperty("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_OUNCES_12");
		cb8.setProperty("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_OUNCES_8");
		cb4.setProperty("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_OUNCES_4");
		cb2.setProperty("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_OUNCES_2");
		cb1.setProperty("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_OUNCES_1");

		// listeners
		buttonGroupMasterSku.setCallback(1, this);
		// A checkbox click reprices only the clicked size. getIdForCheckbox returns the ounce
		// count set in buildMaps, and update also uses it to show or hide that row.
		buttonGroupItemSkus.addActionListenerToAll(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				update(((HBCheckBox) e.getSource()).getIdForCheckbox());
			}
		});

		// Default master size from the properties, 80 when none is stored. selectionChanged writes
		// the chosen size under the same key, so the last master picked comes back on the next
		// opening.
		Integer defaultMasterSku = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_MASTER_SKU");
		if (defaultMasterSku == null) {
			defaultMasterSku = 80;
		}

		// Selects the default master radio; any selectionChanged this triggers relies on the maps
		// and ids set up above.
		buttonGroupMasterSku.setSelectedButtonId(defaultMasterSku);

		// The saved brand id is restored only while SMoKEMetaData still holds that brand;
		// otherwise the brand field stays as initGUI left it, and getBrandId validates it during
		// create.
		Integer defaultBrand = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_BRAND");
		if (defaultBrand != null) {
			Brand b = SMoKEMetaData.getBrands().get(defaultBrand);
			if (b != null) {
				setBrand(b);
			}
		}

		// product types
		for (ProductType pt : ProductType.getProductTypesBySystemType(Constants.SYSTEM_PRODUCT_TYPE_PIPE_TOBACCO)) {
			// The combo lists only the product types of the pipe tobacco system type.
			cboProductType.addItem(pt);
		}

		// With a saved default the combo is set by id; without one, the loop below makes the user
		// choose a product type before the dialog can go on.
		Integer defaultProductType = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_PRODUCT_TYPE");
		if (defaultProductType != null) {
			cboProductType.setSelectedHBObjectId(defaultProductType);
		} else {
			// keep asking until a product type is chosen
			ProductType pt = null;
			// Repeats until the selector returns a product type; each pass shows the error and
			// then the selector, so closing it without a choice shows both again. The chosen type
			// gets the pipe tobacco profile, is saved, the cache is reloaded, and the type is
			// added to the combo, selected and stored as the default so later openings skip this
			// loop.
			while (pt == null) {
				Utils.showMessageError("Must define a product type as 'PIPE TOBACCO' to use this module.");
				DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				pt = d.getProductType();
				if (pt != null) {
					pt.setProductTypeMetaDataProfile(Constants.SYSTEM_PRODUCT_TYPE_PIPE_TOBACCO);
					pt.updateOrInsert(SmokeUtils.getDB());
					// Uses the db field, which its initializer set before the constructor body
					// ran.
					ProductType.reload(db);
					// add it to the combo as well
					cboProductType.addItem(pt);
					cboProductType.setSelectedHBObjectId(pt.getId());
					SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_PRODUCT_TYPE", pt.getId());
				}
			}
		}

		// markups - zero if not saved yet
		txtProductTypeMarkup80.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(
				"PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_80"));
		// Markups come back from the properties, zero for any size that has none saved;
		// saveDefaults writes them again after each create.
		txtProductTypeMarkup16.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(
				"PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_16"));
		txtProductTypeMarkup12.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(
				"PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_12"));
		txtProductTypeMarkup8.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(
				"PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_8"));
		txtProductTypeMarkup4.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(
				"PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_4"));
		txtProductTypeMarkup2.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(
				"PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_2"));
		txtProductTypeMarkup1.setObject(SMoKEProperties.getDoubleValueZeroIfMissing(
				"PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_1"));

		// Last master cost used, written by saveDefaults; 1000.0 when no value is stored.
		txtMasterSkuCost.setObject(SMoKEProperties.getDoubleValueSpecifyValueIfMissing("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_MASTER_SKU_COST", 1000.0d));

		// Selects the field's contents on focus so a new cost replaces the old one instead of
		// being added to it.
		Utils.highlightContentsWhenGainingFocusListener(txtMasterSkuCost);
	}

	/**
	 * Gives every radio and checkbox its ounce count as id and fills every map with the same seven
	 * keys. That shared key links the selected master, the clicked checkbox and the row widgets. A
	 * new size needs an entry in every map, in valueUpdated's list, in create's chain and in
	 * saveDefaults.
	 */
	private void buildMaps() {
		cb80.setIdForCheckbox(80);
		cb16.setIdForCheckbox(16);
		cb12.setIdForCheckbox(12);
		cb8.setIdForCheckbox(8);
		cb4.setIdForCheckbox(4);
		cb2.setIdForCheckbox(2);
		cb1.setIdForCheckbox(1);

		// Radio ids are what getSelectedButtonId returns, so the master size seen by
		// selectionChanged and getItemSkuMaster is an ounce count.
		rd80.setId(80);
		rd16.setId(16);
		rd12.setId(12);
		rd8.setId(8);
		rd4.setId(4);
		rd2.setId(2);
		rd1.setId(1);

		labelsCost.put(80, lblCost80);
		labelsCost.put(16, lblCost16);
		labelsCost.put(12, lblCost12);
		labelsCost.put(8, lblCost8);
		labelsCost.put(4, lblCost4);
		labelsCost.put(2, lblCost2);
		labelsCost.put(1, lblCost1);

		labelsOTP.put(80, lblOTP80);
		labelsOTP.put(16, lblOTP16);
		labelsOTP.put(12, lblOTP12);
		labelsOTP.put(8, lblOTP8);
		labelsOTP.put(4, lblOTP4);
		labelsOTP.put(2, lblOTP2);
		labelsOTP.put(1, lblOTP1);

		labelsMarkupsPT.put(80, lblProductTypeMarkup80);
		labelsMarkupsPT.put(16, lblProductTypeMarkup16);
		labelsMarkupsPT.put(12, lblProductTypeMarkup12);
		labelsMarkupsPT.put(8, lblProductTypeMarkup8);
		labelsMarkupsPT.put(4, lblProductTypeMarkup4);
		labelsMarkupsPT.put(2, lblProductTypeMarkup2);
		labelsMarkupsPT.put(1, lblProductTypeMarkup1);

		labelsMarkupsItemSku.put(80, lblMarkupItemSku80);
		labelsMarkupsItemSku.put(16, lblMarkupItemSku16);
		labelsMarkupsItemSku.put(12, lblMarkupItemSku12);
		labelsMarkupsItemSku.put(8, lblMarkupItemSku8);
		labelsMarkupsItemSku.put(4, lblMarkupItemSku4);
		labelsMarkupsItemSku.put(2, lblMarkupItemSku2);
		labelsMarkupsItemSku.put(1, lblMarkupItemSku1);

		labelsAddOn.put(80, lblAddOn80);
		labelsAddOn.put(16, lblAddOn16);
		labelsAddOn.put(12, lblAddOn12);
		labelsAddOn.put(8, lblAddOn8);
		labelsAddOn.put(4, lblAddOn4);
		labelsAddOn.put(2, lblAddOn2);
		labelsAddOn.put(1, lblAddOn1);

		labelsRetail.put(80, lblRetail80);
		labelsRetail.put(16, lblRetail16);
		labelsRetail.put(12, lblRetail12);
		labelsRetail.put(8, lblRetail8);
		labelsRetail.put(4, lblRetail4);
		labelsRetail.put(2, lblRetail2);
		labelsRetail.put(1, lblRetail1);

		textBoxesMarkupsItemSku.put(80, txtProductTypeMarkup80);
		textBoxesMarkupsItemSku.put(16, txtProductTypeMarkup16);
		textBoxesMarkupsItemSku.put(12, txtProductTypeMarkup12);
		textBoxesMarkupsItemSku.put(8, txtProductTypeMarkup8);
		textBoxesMarkupsItemSku.put(4, txtProductTypeMarkup4);
		textBoxesMarkupsItemSku.put(2, txtProductTypeMarkup2);
		textBoxesMarkupsItemSku.put(1, txtProductTypeMarkup1);

		labelsProfit.put(80, lblProfit80);
		labelsProfit.put(16, lblProfit16);
		labelsProfit.put(12, lblProfit12);
		labelsProfit.put(8, lblProfit8);
		labelsProfit.put(4, lblProfit4);
		labelsProfit.put(2, lblProfit2);
		labelsProfit.put(1, lblProfit1);

		labelsProfitPerOunce.put(80, lblProfitPerOunce80);
		labelsProfitPerOunce.put(16, lblProfitPerOunce16);
		labelsProfitPerOunce.put(12, lblProfitPerOunce12);
		labelsProfitPerOunce.put(8, lblProfitPerOunce8);
		labelsProfitPerOunce.put(4, lblProfitPerOunce4);
		labelsProfitPerOunce.put(2, lblProfitPerOunce2);
		labelsProfitPerOunce.put(1, lblProfitPerOunce1);

		labelsProfitMargin.put(80, lblProfitMargin80);
		labelsProfitMargin.put(16, lblProfitMargin16);
		labelsProfitMargin.put(12, lblProfitMargin12);
		labelsProfitMargin.put(8, lblProfitMargin8);
		labelsProfitMargin.put(4, lblProfitMargin4);
		labelsProfitMargin.put(2, lblProfitMargin2);
		labelsProfitMargin.put(1, lblProfitMargin1);
	}

	/**
	 * Runs when the master radio changes. For example, with 16 chosen: 16 is checked and locked,
	 * 80 is cleared, disabled and hidden, and 12 down to 1 are enabled and keep their checked
	 * state. Then every row is repriced. The group id is not used because this class registers
	 * only one radio group.
	 */
	@Override
	public void selectionChanged(int buttonGroupId, Integer selectedButtonId) {
		// A null selection leaves everything as it is, and the size is not saved.
		if (selectedButtonId != null) {
			// make sure saved value
			SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_MASTER_SKU", selectedButtonId);
			// disable and hide every size larger than the master sku
			ArrayList<AbstractButton> buttons = buttonGroupItemSkus.getButtons();
			// A null button list skips the checkbox pass, but the rows are still repriced.
			if (buttons != null) {
				for (AbstractButton ab : buttons) {
					HBCheckBox cb = (HBCheckBox) ab;
					// The master size must be sold, so its box is checked and locked to keep it
					// from being cleared.
					if (cb.getIdForCheckbox() == selectedButtonId) {
						cb.setSelected(true);
						cb.setEnabled(false);// cannot unselect the master sku
					} else {
						// Sizes other than the master are enabled again, which undoes a lock left
						// by an earlier master choice.
						cb.setEnabled(true);
					}
					// Row widgets follow the checkbox state; for larger sizes the block below then
					// overrides this.
					setVisible(cb.isSelected(), cb.getIdForCheckbox());

					// A size larger than the master is cleared, disabled and hidden, since it
					// cannot be priced down from a smaller master pack.
					if (cb.getIdForCheckbox() > selectedButtonId) {
						cb.setSelected(false);
						cb.setEnabled(false);
						// hide it
						setVisible(false, cb.getIdForCheckbox());
					}

					// Runs on every pass with the same master size, so the item sku group ends
					// with the master reported as its selected button.
					buttonGroupItemSkus.setSelectedButtonId(selectedButtonId);
				}
			}
			// Reprices every row once the checkbox states are final.
			valueUpdated(0, null, true);
		}
	}

	/**
	 * Overload of setVisible that shows or hides the ten widgets of one size row, and differs from
	 * the dialog's own setVisible(boolean). The id must be one of the seven ounce counts put in
	 * the maps by buildMaps; any other key gets null back from the lookups below.
	 */
	private void setVisible(boolean visible, Integer id) {
		HBLabel lblCost = labelsCost.get(id);
		HBLabel lblOTP = labelsOTP.get(id);
		HBLabel lblMarkupPT = labelsMarkupsPT.get(id);
		HBLabel lblMarkupItemSku = labelsMarkupsItemSku.get(id);
		HBLabel lblAddOn = labelsAddOn.get(id);
		HBLabel lblRetail = labelsRetail.get(id);
		HBLabel lblProfit = labelsProfit.get(id);
		HBLabel lblProfitPerOunce = labelsProfitPerOunce.get(id);
		HBLabel lblProfitMargin = labelsProfitMargin.get(id);
		JTextField txtMarkupItemSku = textBoxesMarkupsItemSku.get(id);
		lblCost.setVisible(visible);
		lblOTP.setVisible(visible);
		lblMarkupPT.setVisible(visible);
		lblMarkupItemSku.setVisible(visible);
		lblAddOn.setVisible(visible);
		lblRetail.setVisible(visible);
		lblProfit.setVisible(visible);
		lblProfitPerOunce.setVisible(visible);
		lblProfitMargin.setVisible(visible);
		txtMarkupItemSku.setVisible(visible);
	}

	/**
	 * Opens the brand selector and reads its choice after setVisible(true) returns; with no brand
	 * chosen the current brand and saved default stay unchanged.
	 */
	protected void changeBrand() {
		DialogBrandSelect d = new DialogBrandSelect(user, null, null, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Brand b = d.getSelectedBrand();
		if (b != null) {
			setBrand(b);
		}
	}

	/**
	 * Writes the brand into the read-only field and stores the id returned by setToTextBox as the
	 * default brand; if that throws, the error is shown and the default is not updated.
	 */
	private void setBrand(Brand b) {
		try {
			Integer brandId = Brand.setToTextBox(txtBrand, b);
			SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_BRAND", brandId);
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Shared database access for pricing, saving skus and the item, and for loading the created
	 * item; set by its initializer before the constructor body runs.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Markup from the selected product type. The starting value is returned only if validation
	 * gives null; a failed validation throws to the caller, which in getItemSkuMaster means no
	 * master sku.
	 */
	private double getMarkupPT() throws ExceptionSaveProblem {
		double markupPT = 100000.0;

		ProductType pt = getProductType();
		if (pt != null) {
			markupPT = pt.getMarkupToMSRP();
		}

		return markupPT;
	}

	/**
	 * Input from the master cost and markup fields (and the constructor and selectionChanged,
	 * which call it with id 0). Invalid input changes nothing, so rows keep their last values
	 * until the field holds a valid number.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (inputValid) {
			// Id 0 reprices all seven rows from largest to smallest; the lblAddOn header therefore
			// ends up with the 1-ounce row's round-up label when that row is priced.
			if (id == 0) {
				update(80);
				update(16);
				update(12);
				update(8);
				update(4);
				update(2);
				update(1);
			} else {
				update(id);
			}
		}
	}

	/**
	 * Prices a row from the current fields, with a master sku built fresh by getItemSkuMaster.
	 */
	private ItemSku update(int itemsPerSku) {
		return update(itemsPerSku, null);
	}

	/**
	 * Prices one size and fills its row, returning the unsaved sku or null. It returns null when
	 * the size is unchecked or no master can be built. If an ExceptionSaveProblem interrupts it,
	 * the error is shown and itemSku is returned as it stands at that point. create passes a saved
	 * master so derived skus can reference it; a null master is built from the fields.
	 */
	private ItemSku update(int itemsPerSku, ItemSku itemSkuMaster) {
		// which one is it?
		HBCheckBox cb;
		Double costFromMaster;
		Double costPerItem;

		ItemSku itemSku = null;

		try {
			// Looks up the checkbox by ounce count; it is the row key for every map below.
			cb = buttonGroupItemSkus.getButton(itemsPerSku);
			// Visibility is synced before the selected check, so clearing a box hides its row and
			// leaves the old label text in place for when it is checked again.
			setVisible(cb.isSelected(), cb.getIdForCheckbox());
			// all the boxes for that number
			if (cb.isSelected()) {
				// which master item sku is it based off of?
				if (itemSkuMaster == null) {
					// Without a supplied master, each call rebuilds one from the fields, so
					// repricing all rows builds the master seven times.
					itemSkuMaster = getItemSkuMaster();
				}
				// A null master (invalid cost or product type) leaves the row's labels unchanged
				// and returns null.
				if (itemSkuMaster != null) {
					costFromMaster = itemSkuMaster.getCost();
					double cost = costFromMaster;
					// Derived sizes scale the master's cost per item by their own count. For
					// example, if getCostPerItem gives 2.50 for a 16-ounce master, the 4-ounce row
					// costs 2.50 × 4 = 10.00; the master row keeps the entered cost.
					if (itemSkuMaster.getItemsPerSku() != itemsPerSku) {
						costPerItem = itemSkuMaster.getCostPerItem();
						cost = costPerItem * itemsPerSku;
					}

					// The row's markup is optional; a box that fails validation leaves it null.
					Double markupItemSku = null;
					try {
						markupItemSku = textBoxesMarkupsItemSku.get(itemsPerSku).validateDouble();
					} catch (ExceptionSaveProblem problem) {
						// no valid markup entered, leave it empty
					}

					// Id -1 marks a sku that is not saved yet; createItemSku saves it with the
					// item id.
					itemSku = new ItemSku(-1, cost, null, null, null, null, true);
					itemSku.setMarkupToRetailItemSku(markupItemSku);
					itemSku.setProductType(db, getProductType().getId());
					itemSku.setItemsPerSku(itemsPerSku);
					// The master row is the manufacturer sku with a cost entered by hand; every
					// other size takes its cost from the master through the reference sku, so the
					// stored link is what ties derived costs to the master.
					if (itemSkuMaster.getItemsPerSku() == itemsPerSku) {
						itemSku.setIsManfSku(true);
						itemSku.setHowToObtainCost(0);// manually
						itemSku.setMasterSku(true);
					} else {
						itemSku.setMasterSku(false);
						itemSku.setHowToObtainCost(1);// ref sku
						itemSku.setReferenceSkuForCost(db, itemSkuMaster);
					}
					// Auto adjust of retail is set on every sku this dialog creates.
					itemSku.setAutoAdjustRetail(true);// always on
					// Packaging type -1 for the single-ounce size and -2 for every pack size.
					if (itemsPerSku == 1) {
						itemSku.setPackagingType(-1);
					} else {
						itemSku.setPackagingType(-2);
					}

					// Pricing is worked out from the row cost, passed for both cost arguments. Its
					// tax total and retail are written back into the sku so the saved sku carries
					// the same retail the row shows.
					PricingItemSku currentPricing = ItemSku.getItemSkuPricing(db, itemSku, cost, cost);
					itemSku.setRetail(currentPricing.getSpecialTaxTotal(), currentPricing.getRetailSKU());

					labelsCost.get(itemsPerSku).setText(Constants.CURRENCY.format(currentPricing.getCostSKU()));
					labelsOTP.get(itemsPerSku).setText(Constants.CURRENCY.format(currentPricing.getSpecialTaxTotal()));
					// Markup percentages come back as fractions and are shown times 100, rounded:
					// 0.35 shows as 35.
					labelsMarkupsPT.get(itemsPerSku).setText(Constants.CURRENCY.format(currentPricing.getMarkupToMSRP().getAmount()) + " ["
							+ Utils.round((currentPricing.getMarkupToMSRP().getPercentage() * 100)) + "%]");
					labelsMarkupsItemSku.get(itemsPerSku).setText(Constants.CURRENCY.format(currentPricing.getMarkupToRetail().getAmount()) + " ["
							+ Utils.round((currentPricing.getMarkupToRetail().getPercentage() * 100)) + "%]");
					labelsAddOn.get(itemsPerSku).setText(Constants.CURRENCY.format(currentPricing.getRoundUpAmountValue()));
					labelsRetail.get(itemsPerSku).setText(Constants.CURRENCY.format(currentPricing.getRetailSKU()));

					// Profit and margin come from the pricing result and are not recomputed here.
					double profit = currentPricing.getProfit();
					double profitMargin = currentPricing.getProfitMargin();

					labelsProfit.get(itemsPerSku).setText(Constants.CURRENCY.format(profit));
					labelsProfitMargin.get(itemsPerSku).setText(Constants.PERCENTAGE.format(profitMargin));

					// Profit divided by the size in ounces: a profit of 6.00 on the 4-ounce row
					// shows 1.50. The size is at least 1, so the division is never by zero.
					labelsProfitPerOunce.get(itemsPerSku).setText(Constants.CURRENCY.format(profit / ((double) itemsPerSku)));

					// The shared header gets the round-up label of whichever row was priced last.
					lblAddOn.setText("<center>" + currentPricing.getRoundUpLabel());
				}
			}
		} catch (ExceptionSaveProblem ex) {
			// Validation failures while pricing show the error instead of throwing, so a typing or
			// clicking handler that calls this never throws from it.
			Utils.showMessageError(ex);
		}

		return itemSku;
	}

	/**
	 * Builds an unsaved master sku from the cost field, the selected master size, that size's
	 * markup box and the product type markup. Returns null if the cost or the product type fails
	 * validation.
	 */
	private ItemSku getItemSkuMaster() {
		ItemSku itemSkuMaster = null;
		try {
			// An invalid cost throws at once and jumps to the catch, so no master is built.
			Double cost = txtMasterSkuCost.validateDouble();

			// The radio id is the master's ounce count; the same value picks the markup box just
			// below.
			int masterSkuItemsPerSku = buttonGroupMasterSku.getSelectedButtonId();

			Double masterSkuMarkup = null;
			try {
				masterSkuMarkup = textBoxesMarkupsItemSku.get(masterSkuItemsPerSku).validateDouble();
			} catch (ExceptionSaveProblem problem) {
				// no valid markup entered, leave it empty
			}

			// Unlike the rows in update, the master carries the product type markup, from
			// getMarkupPT, as well as its own row markup.
			itemSkuMaster = new ItemSku(-1, cost, null, getMarkupPT(), masterSkuMarkup, null, true);
			itemSkuMaster.setProductType(db, getProductType().getId());
			itemSkuMaster.setItemsPerSku(masterSkuItemsPerSku);
		} catch (ExceptionSaveProblem problem) {
			// invalid input: no master sku
		}

		return itemSkuMaster;
	}

	/**
	 * Builds every widget with absolute positions. It runs before setupGUI and does not touch the
	 * maps, so it works even when the constructor gets a null user.
	 */
	private void initGUI() {
		setTitle("Pipe Tobacco Creator");
		// Fixed window size; the absolute bounds below are laid out for this width and height.
		setBounds(100, 100, 1336, 561);

		HBPanel contentPanel = new HBPanel(new Object());
		// A null layout means every component needs explicit bounds to be seen.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnCreate.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				create();
			}
		});
		btnCreate.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCreate.setBounds(1157, 435, 138, 64);
		contentPanel.add(btnCreate);

		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.setBounds(1009, 435, 138, 64);
		contentPanel.add(btnClose);

		txtBrand = new JTextField();
		txtBrand.setEditable(false);
		txtBrand.setColumns(10);
		txtBrand.setBounds(109, 24, 240, 25);
		contentPanel.add(txtBrand);

		HBLabel lblBrand = new HBLabel("Brand");
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrand.setBounds(22, 24, 77, 25);
		contentPanel.add(lblBrand);

		btnChangeBrand.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				changeBrand();
			}
		});
		btnChangeBrand.setBounds(359, 24, 85, 25);
		contentPanel.add(btnChangeBrand);

		txtName.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtName.setColumns(10);
		txtName.setBounds(109, 54, 443, 25);
		contentPanel.add(txtName);

		HBLabel lblName = new HBLabel("Blend Name");
		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(22, 54, 77, 25);
		contentPanel.add(lblName);
		panelHowToBuy.setBounds(22, 90, 974, 69);
		contentPanel.add(panelHowToBuy);

		panelHowToBuy.setLayout(null);
		rd80.setBounds(179, 23, 174, 23);
		panelHowToBuy.add(rd80);
		rd16.setBounds(355, 23, 159, 23);
		panelHowToBuy.add(rd16);
		rd8.setBounds(613, 23, 81, 23);
		panelHowToBuy.add(rd8);
		rd12.setBounds(516, 23, 95, 23);
		panelHowToBuy.add(rd12);
		rd4.setBounds(701, 23, 86, 23);
		panelHowToBuy.add(rd4);
		rd2.setBounds(789, 23, 83, 23);
		panelHowToBuy.add(rd2);
		rd1.setBounds(874, 23, 83, 23);
		panelHowToBuy.add(rd1);

		txtMasterSkuCost.setBounds(66, 23, 86, 20);
		panelHowToBuy.add(txtMasterSkuCost);
		txtMasterSkuCost.setColumns(10);

		HBLabel lblMasterSkuCost = new HBLabel("Cost");
		lblMasterSkuCost.setVerticalAlignment(SwingConstants.TOP);
		lblMasterSkuCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMasterSkuCost.setBounds(20, 26, 36, 25);
		panelHowToBuy.add(lblMasterSkuCost);

		// From here on this local panel hides the field of the same name, so every add below goes
		// to the sell panel; code that must reach the purchase panel after this line has to use
		// this.panelHowToBuy.
		HBPanel panelHowToBuy = new HBPanel("How do you sell it?", true);
		panelHowToBuy.setLayout(null);
		panelHowToBuy.setBounds(22, 170, 1273, 254);
		contentPanel.add(panelHowToBuy);
		// Size rows sit 26 pixels apart starting at y 67 (80, 16, 12, 8, 4, 2, 1); each column's
		// value labels reuse these y values so the rows line up.
		cb80.setBounds(18, 67, 172, 23);
		panelHowToBuy.add(cb80);
		cb16.setBounds(18, 93, 172, 23);
		panelHowToBuy.add(cb16);
		cb12.setBounds(18, 119, 94, 23);
		panelHowToBuy.add(cb12);
		cb8.setBounds(18, 145, 94, 23);
		panelHowToBuy.add(cb8);
		cb4.setBounds(18, 171, 94, 23);
		panelHowToBuy.add(cb4);
		cb2.setBounds(18, 197, 94, 23);
		panelHowToBuy.add(cb2);
		cb1.setBounds(18, 223, 94, 23);
		panelHowToBuy.add(cb1);

		HBLabel lblCost = new HBLabel("Cost");
		lblCost.setVerticalAlignment(SwingConstants.TOP);
		lblCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost.setBounds(196, 41, 69, 23);
		panelHowToBuy.add(lblCost);

		lblCost80.setVerticalAlignment(SwingConstants.TOP);
		lblCost80.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost80.setBounds(183, 67, 82, 23);
		panelHowToBuy.add(lblCost80);

		lblCost16.setVerticalAlignment(SwingConstants.TOP);
		lblCost16.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost16.setBounds(183, 93, 82, 23);
		panelHowToBuy.add(lblCost16);

		lblCost12.setVerticalAlignment(SwingConstants.TOP);
		lblCost12.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost12.setBounds(183, 119, 82, 23);
		panelHowToBuy.add(lblCost12);

		lblCost8.setVerticalAlignment(SwingConstants.TOP);
		lblCost8.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost8.setBounds(183, 145, 82, 23);
		panelHowToBuy.add(lblCost8);

		lblCost1.setVerticalAlignment(SwingConstants.TOP);
		lblCost1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost1.setBounds(183, 223, 82, 23);
		panelHowToBuy.add(lblCost1);

		lblCost2.setVerticalAlignment(SwingConstants.TOP);
		lblCost2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost2.setBounds(183, 197, 82, 23);
		panelHowToBuy.add(lblCost2);

		lblCost4.setVerticalAlignment(SwingConstants.TOP);
		lblCost4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost4.setBounds(183, 171, 82, 23);
		panelHowToBuy.add(lblCost4);

		HBLabel lblOTP = new HBLabel("OTP Tax");
		lblOTP.setVerticalAlignment(SwingConstants.TOP);
		lblOTP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP.setBounds(289, 41, 69, 23);
		panelHowToBuy.add(lblOTP);

		lblOTP80.setVerticalAlignment(SwingConstants.TOP);
		lblOTP80.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP80.setBounds(275, 67, 83, 23);
		panelHowToBuy.add(lblOTP80);

		lblOTP16.setVerticalAlignment(SwingConstants.TOP);
		lblOTP16.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP16.setBounds(275, 93, 83, 23);
		panelHowToBuy.add(lblOTP16);

		lblOTP12.setVerticalAlignment(SwingConstants.TOP);
		lblOTP12.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP12.setBounds(275, 119, 83, 23);
		panelHowToBuy.add(lblOTP12);

		lblOTP8.setVerticalAlignment(SwingConstants.TOP);
		lblOTP8.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP8.setBounds(275, 145, 83, 23);
		panelHowToBuy.add(lblOTP8);

		lblOTP4.setVerticalAlignment(SwingConstants.TOP);
		lblOTP4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP4.setBounds(275, 171, 83, 23);
		panelHowToBuy.add(lblOTP4);

		lblOTP2.setVerticalAlignment(SwingConstants.TOP);
		lblOTP2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP2.setBounds(275, 197, 83, 23);
		panelHowToBuy.add(lblOTP2);

		lblOTP1.setVerticalAlignment(SwingConstants.TOP);
		lblOTP1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOTP1.setBounds(275, 223, 83, 23);
		panelHowToBuy.add(lblOTP1);

		HBLabel lblProductTypeMarkup = new HBLabel(true, "<center>Product Type<br>Markup");
		lblProductTypeMarkup.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkup.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductTypeMarkup.setBounds(384, 28, 133, 36);
		panelHowToBuy.add(lblProductTypeMarkup);

		lblProductTypeMarkup80.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkup80.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkup80.setBounds(368, 67, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkup80);

		lblProductTypeMarkup16.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkup16.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkup16.setBounds(368, 93, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkup16);

		lblProductTypeMarkup12.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkup12.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkup12.setBounds(368, 119, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkup12);

		lblProductTypeMarkup8.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkup8.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkup8.setBounds(368, 145, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkup8);

		lblProductTypeMarkup4.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkup4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkup4.setBounds(368, 171, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkup4);

		lblProductTypeMarkup2.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkup2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkup2.setBounds(368, 197, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkup2);

		lblProductTypeMarkup1.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeMarkup1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypeMarkup1.setBounds(368, 223, 149, 23);
		panelHowToBuy.add(lblProductTypeMarkup1);

		HBLabel lblItemSkuMarkup = new HBLabel(true, "<center>Item Sku<br>Markup");
		lblItemSkuMarkup.setVerticalAlignment(SwingConstants.TOP);
		lblItemSkuMarkup.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemSkuMarkup.setBounds(577, 28, 133, 36);
		panelHowToBuy.add(lblItemSkuMarkup);

		// Markup input boxes sit at x 544 in the same row positions, between the product type
		// markup column and the item sku markup column.
		txtProductTypeMarkup80.setFontSize(14);
		txtProductTypeMarkup80.setBounds(544, 67, 53, 23);
		panelHowToBuy.add(txtProductTypeMarkup80);

		txtProductTypeMarkup16.setFontSize(14);
		txtProductTypeMarkup16.setBounds(544, 93, 53, 23);
		panelHowToBuy.add(txtProductTypeMarkup16);

		txtProductTypeMarkup8.setFontSize(14);
		txtProductTypeMarkup8.setBounds(544, 145, 53, 23);
		panelHowToBuy.add(txtProductTypeMarkup8);

		txtProductTypeMarkup12.setFontSize(14);
		txtProductTypeMarkup12.setBounds(544, 119, 53, 23);
		panelHowToBuy.add(txtProductTypeMarkup12);

		txtProductTypeMarkup2.setFontSize(14);
		txtProductTypeMarkup2.setBounds(544, 197, 53, 23);
		panelHowToBuy.add(txtProductTypeMarkup2);

		txtProductTypeMarkup4.setFontSize(14);
		txtProductTypeMarkup4.setBounds(544, 171, 53, 23);
		panelHowToBuy.add(txtProductTypeMarkup4);

		txtProductTypeMarkup1.setFontSize(14);
		txtProductTypeMarkup1.setBounds(544, 223, 53, 23);
		panelHowToBuy.add(txtProductTypeMarkup1);

		lblMarkupItemSku80.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSku80.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSku80.setBounds(605, 67, 125, 23);
		panelHowToBuy.add(lblMarkupItemSku80);

		lblMarkupItemSku16.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSku16.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSku16.setBounds(605, 93, 125, 23);
		panelHowToBuy.add(lblMarkupItemSku16);

		lblMarkupItemSku12.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSku12.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSku12.setBounds(605, 119, 125, 23);
		panelHowToBuy.add(lblMarkupItemSku12);

		lblMarkupItemSku8.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSku8.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSku8.setBounds(605, 145, 125, 23);
		panelHowToBuy.add(lblMarkupItemSku8);

		lblMarkupItemSku4.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSku4.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSku4.setBounds(605, 171, 125, 23);
		panelHowToBuy.add(lblMarkupItemSku4);

		lblMarkupItemSku2.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSku2.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSku2.setBounds(605, 197, 125, 23);
		panelHowToBuy.add(lblMarkupItemSku2);

		lblMarkupItemSku1.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupItemSku1.setHorizontalAlignment(SwingConstants.LEFT);
		lblMarkupItemSku1.setBounds(605, 223, 125, 23);
		panelHowToBuy.add(lblMarkupItemSku1);
		// The add-on header field is placed here, above the add-on column, where update later
		// writes the round-up label.
		lblAddOn.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn.setHorizontalAlignment(SwingConstants.CENTER);
		lblAddOn.setBounds(733, 28, 133, 36);

		panelHowToBuy.add(lblAddOn);

		lblAddOn80.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn80.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn80.setBounds(740, 67, 126, 23);
		panelHowToBuy.add(lblAddOn80);

		lblAddOn16.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn16.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn16.setBounds(740, 93, 126, 23);
		panelHowToBuy.add(lblAddOn16);

		lblAddOn12.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn12.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn12.setBounds(740, 119, 126, 23);
		panelHowToBuy.add(lblAddOn12);

		lblAddOn8.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn8.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn8.setBounds(740, 145, 126, 23);
		panelHowToBuy.add(lblAddOn8);

		lblAddOn4.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn4.setBounds(740, 171, 126, 23);
		panelHowToBuy.add(lblAddOn4);

		lblAddOn2.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn2.setBounds(740, 197, 126, 23);
		panelHowToBuy.add(lblAddOn2);

		lblAddOn1.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn1.setBounds(740, 223, 126, 23);
		panelHowToBuy.add(lblAddOn1);

		lblRetail1.setVerticalAlignment(SwingConstants.TOP);
		lblRetail1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail1.setBounds(876, 223, 96, 23);
		panelHowToBuy.add(lblRetail1);

		lblRetail2.setVerticalAlignment(SwingConstants.TOP);
		lblRetail2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail2.setBounds(876, 197, 96, 23);
		panelHowToBuy.add(lblRetail2);

		lblRetail4.setVerticalAlignment(SwingConstants.TOP);
		lblRetail4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail4.setBounds(876, 171, 96, 23);
		panelHowToBuy.add(lblRetail4);

		lblRetail8.setVerticalAlignment(SwingConstants.TOP);
		lblRetail8.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail8.setBounds(876, 145, 96, 23);
		panelHowToBuy.add(lblRetail8);

		lblRetail12.setVerticalAlignment(SwingConstants.TOP);
		lblRetail12.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail12.setBounds(876, 119, 96, 23);
		panelHowToBuy.add(lblRetail12);

		lblRetail16.setVerticalAlignment(SwingConstants.TOP);
		lblRetail16.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail16.setBounds(876, 93, 96, 23);
		panelHowToBuy.add(lblRetail16);

		HBLabel lblRetail = new HBLabel(true, "<center>Retail");
		lblRetail.setVerticalAlignment(SwingConstants.TOP);
		lblRetail.setHorizontalAlignment(SwingConstants.CENTER);
		lblRetail.setBounds(913, 28, 59, 36);
		panelHowToBuy.add(lblRetail);

		lblRetail80.setVerticalAlignment(SwingConstants.TOP);
		lblRetail80.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail80.setBounds(876, 67, 96, 23);
		panelHowToBuy.add(lblRetail80);

		HBLabel lblProfit = new HBLabel(true, "<center>Profit");
		lblProfit.setVerticalAlignment(SwingConstants.TOP);
		lblProfit.setHorizontalAlignment(SwingConstants.CENTER);
		lblProfit.setBounds(1009, 28, 59, 36);
		panelHowToBuy.add(lblProfit);

		lblProfit80.setVerticalAlignment(SwingConstants.TOP);
		lblProfit80.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfit80.setBounds(982, 67, 86, 23);
		panelHowToBuy.add(lblProfit80);

		lblProfit16.setVerticalAlignment(SwingConstants.TOP);
		lblProfit16.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfit16.setBounds(982, 93, 86, 23);
		panelHowToBuy.add(lblProfit16);

		lblProfit12.setVerticalAlignment(SwingConstants.TOP);
		lblProfit12.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfit12.setBounds(982, 119, 86, 23);
		panelHowToBuy.add(lblProfit12);

		lblProfit8.setVerticalAlignment(SwingConstants.TOP);
		lblProfit8.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfit8.setBounds(982, 145, 86, 23);
		panelHowToBuy.add(lblProfit8);

		lblProfit4.setVerticalAlignment(SwingConstants.TOP);
		lblProfit4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfit4.setBounds(982, 171, 86, 23);
		panelHowToBuy.add(lblProfit4);

		lblProfit2.setVerticalAlignment(SwingConstants.TOP);
		lblProfit2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfit2.setBounds(982, 197, 86, 23);
		panelHowToBuy.add(lblProfit2);

		lblProfit1.setVerticalAlignment(SwingConstants.TOP);
		lblProfit1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfit1.setBounds(982, 223, 86, 23);
		panelHowToBuy.add(lblProfit1);

		HBLabel lblProfitMargin = new HBLabel(true, "<center>Profit %");
		lblProfitMargin.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMargin.setHorizontalAlignment(SwingConstants.CENTER);
		lblProfitMargin.setBounds(1188, 28, 59, 36);
		panelHowToBuy.add(lblProfitMargin);

		lblProfitMargin80.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMargin80.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitMargin80.setBounds(1168, 67, 79, 23);
		panelHowToBuy.add(lblProfitMargin80);

		lblProfitMargin16.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMargin16.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitMargin16.setBounds(1168, 93, 79, 23);
		panelHowToBuy.add(lblProfitMargin16);

		lblProfitMargin12.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMargin12.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitMargin12.setBounds(1168, 119, 79, 23);
		panelHowToBuy.add(lblProfitMargin12);

		lblProfitMargin8.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMargin8.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitMargin8.setBounds(1168, 145, 79, 23);
		panelHowToBuy.add(lblProfitMargin8);

		lblProfitMargin4.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMargin4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitMargin4.setBounds(1168, 171, 79, 23);
		panelHowToBuy.add(lblProfitMargin4);

		lblProfitMargin2.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMargin2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitMargin2.setBounds(1168, 197, 79, 23);
		panelHowToBuy.add(lblProfitMargin2);

		lblProfitMargin1.setVerticalAlignment(SwingConstants.TOP);
		lblProfitMargin1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitMargin1.setBounds(1168, 223, 79, 23);
		panelHowToBuy.add(lblProfitMargin1);

		HBLabel lblProfitPerOunceHeader = new HBLabel(true, "<center>Profit<br>Per Ounce");
		lblProfitPerOunceHeader.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunceHeader.setHorizontalAlignment(SwingConstants.CENTER);
		lblProfitPerOunceHeader.setBounds(1099, 28, 79, 36);
		panelHowToBuy.add(lblProfitPerOunceHeader);

		lblProfitPerOunce80.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunce80.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunce80.setBounds(1078, 67, 80, 23);
		panelHowToBuy.add(lblProfitPerOunce80);

		lblProfitPerOunce16.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunce16.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunce16.setBounds(1078, 93, 80, 23);
		panelHowToBuy.add(lblProfitPerOunce16);

		lblProfitPerOunce12.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunce12.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunce12.setBounds(1078, 119, 80, 23);
		panelHowToBuy.add(lblProfitPerOunce12);

		lblProfitPerOunce8.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunce8.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunce8.setBounds(1078, 145, 80, 23);
		panelHowToBuy.add(lblProfitPerOunce8);

		lblProfitPerOunce4.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunce4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunce4.setBounds(1078, 171, 80, 23);
		panelHowToBuy.add(lblProfitPerOunce4);

		lblProfitPerOunce2.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunce2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunce2.setBounds(1078, 197, 80, 23);
		panelHowToBuy.add(lblProfitPerOunce2);

		lblProfitPerOunce1.setVerticalAlignment(SwingConstants.TOP);
		lblProfitPerOunce1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProfitPerOunce1.setBounds(1078, 223, 80, 23);
		panelHowToBuy.add(lblProfitPerOunce1);

		// The product type combo goes on the content panel, not the sell panel, on the same line
		// as the brand field.
		cboProductType.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboProductType.setBounds(660, 22, 240, 25);
		contentPanel.add(cboProductType);

		HBLabel lblProductType = new HBLabel("Product Type");
		lblProductType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductType.setBounds(559, 21, 93, 28);
		contentPanel.add(lblProductType);
	}

	/**
	 * Brand id from the read-only brand field; a failed validation throws, and create stops before
	 * anything is saved.
	 */
	private Integer getBrandId() throws ExceptionSaveProblem {
		return Brand.validate(txtBrand);
	}

	/**
	 * Selected product type after validation; the exception reaches every caller, including
	 * getMarkupPT and update.
	 */
	private ProductType getProductType() throws ExceptionSaveProblem {
		return ProductType.validate(cboProductType);
	}

	/**
	 * Saves the item and then its skus. Validation of the name, brand, product type and master
	 * cost comes before any insert. Any ExceptionSaveProblem is shown and the dialog stays open; a
	 * failure after the item insert leaves that item saved and itemIdCreated set.
	 */
	protected void create() {
		try {
			Integer id = null;
			// The name is checked first, before any other field.
			String name = this.txtName.validateString();
			Double length = null;
			Integer ringGauge = null;
			Integer color = null;
			Integer strength = null;
			Integer brandId = this.getBrandId();
			Integer brandLineId = null;
			Integer body = null;
			String notes = null;
			Integer shape = null;
			Double rating = null;
			boolean active = true;
			Integer productTypeId = this.getProductType().getId();
			boolean reprintLabel = true;
			boolean onReceivingPOPrintItemSkuLabels = false;
			boolean onReceivingPOPrintIndividualItemLabels = false;
			boolean isAllowedToBePurchased = true;
			Integer position = null;
			Integer positionProductType = null;
			String image = null;
			LinkedList<String> searchTerms = new LinkedList<>();
			Integer lookupId = null;
			// The receipt name is built from the blend name.
			String receiptName = SmokeUtils.createReceiptName(name);
			String guiDisplayText = null;
			Integer ageRequirement = null;
			Boolean eligibleForRewardsSpecificToItem = null;
			Double itemMarkupToMSRP = null;
			Double itemMarkupToRetail = null;
			Integer masterItemId = null;
			boolean isAvailableOnWebsite = true;
			boolean doInventory = true;
			boolean inventoryComplete = false;
			boolean sellable = true;
			boolean recommendable = true;
			boolean doAnalytics = true;
			boolean provideCostRetailAtTransaction = false;
			LinkedList<Integer> country = new LinkedList<>();
			LinkedList<Integer> filler = new LinkedList<>();
			LinkedList<Integer> binder = new LinkedList<>();
			LinkedList<Integer> wrapper = new LinkedList<>();
			// Starts empty; skus are saved on their own through createItemSku after the item has
			// an id.
			LinkedHashMap<Integer, ItemSku> itemSkus = new LinkedHashMap<>();
			LinkedHashMap<Integer, TagLink> tags = new LinkedHashMap<>();
			String transactionNote = null;

			HBItem hbi = new HBItem(id, name, length, ringGauge, color, strength, brandId, brandLineId, body, notes, shape, rating, active, productTypeId, reprintLabel,
					onReceivingPOPrintItemSkuLabels, onReceivingPOPrintIndividualItemLabels, isAllowedToBePurchased, position, positionProductType, image, searchTerms, lookupId,
					receiptName, guiDisplayText, ageRequirement, eligibleForRewardsSpecificToItem, itemMarkupToMSRP, itemMarkupToRetail, masterItemId, isAvailableOnWebsite,
					doInventory, inventoryComplete, sellable, recommendable, doAnalytics, provideCostRetailAtTransaction, country, filler, binder, wrapper, itemSkus, tags,
					transactionNote);
			// Checks the master cost before the insert, so an invalid cost cancels the create with
			// nothing written.
			txtMasterSkuCost.validateDouble();
			// Insert; afterwards getId returns the id that every sku below is linked to.
			hbi.updateOrInsert(db);

			// Kept so getCreatedItem can load the new item after the dialog closes.
			itemIdCreated = hbi.getId();

			// only the size of the master is needed here; the saved master sku is passed on to the smaller sizes
			ItemSku isMaster = getItemSkuMaster();
			// Only the master size is kept from this unsaved master.
			int itemPerSkuMaster = isMaster.getItemsPerSku();
			// Cleared so the first priced row builds its master from the fields; that row, at the
			// master size, becomes the saved master for the smaller rows.
			isMaster = null;

			// Sizes go from largest to smallest, so the master row is saved before any size that
			// references it; sizes above the master are unchecked and return null. For example,
			// with master 16: 80 gives null, 16 is saved and returned, and 12 down to 1 reference
			// it.
			ItemSku is = createItemSku(80, itemIdCreated, itemPerSkuMaster, isMaster);
			if (is != null && is.isMasterSku()) {
				isMaster = is;
			}
			is = createItemSku(16, itemIdCreated, itemPerSkuMaster, isMaster);
			if (is != null && is.isMasterSku()) {
				isMaster = is;
			}
			is = createItemSku(12, itemIdCreated, itemPerSkuMaster, isMaster);
			if (is != null && is.isMasterSku()) {
				isMaster = is;
			}
			is = createItemSku(8, itemIdCreated, itemPerSkuMaster, isMaster);
			if (is != null && is.isMasterSku()) {
				isMaster = is;
			}
			is = createItemSku(4, itemIdCreated, itemPerSkuMaster, isMaster);
			if (is != null && is.isMasterSku()) {
				isMaster = is;
			}
			is = createItemSku(2, itemIdCreated, itemPerSkuMaster, isMaster);
			if (is != null && is.isMasterSku()) {
				isMaster = is;
			}
			is = createItemSku(1, itemIdCreated, itemPerSkuMaster, isMaster);

			// Defaults are stored only after the item and every sku were saved; a markup that
			// fails here stops the remaining writes and keeps the dialog open.
			saveDefaults();

			// Hides the dialog; a caller can then fetch the result with getCreatedItem.
			setVisible(false);
		} catch (ExceptionSaveProblem e) {
			// The error is shown and the dialog stays open for changes.
			Utils.showMessageError(e);
		}
	}

	/**
	 * Stores the entered values for setupGUI to restore next time. Each field is validated again
	 * and the first failure throws, so the keys after it are not written.
	 */
	private void saveDefaults() throws ExceptionSaveProblem {
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_MASTER_SKU_COST", txtMasterSkuCost.validateDouble());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_MASTER_SKU", buttonGroupMasterSku.getSelectedButtonId());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_BRAND", getBrandId());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_PRODUCT_TYPE", getProductType().getId());

		// Markups are saved per size under the keys setupGUI reads back.
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_80", txtProductTypeMarkup80.validateDouble());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_16", txtProductTypeMarkup16.validateDouble());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_12", txtProductTypeMarkup12.validateDouble());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_8", txtProductTypeMarkup8.validateDouble());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_4", txtProductTypeMarkup4.validateDouble());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_2", txtProductTypeMarkup2.validateDouble());
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_MARKUP_1", txtProductTypeMarkup1.validateDouble());
	}

	/**
	 * Prices and saves one size for the given item. The sku is returned only when its size equals
	 * the master size, so create can hand it to the smaller sizes as their cost reference; any
	 * other size, or an unchecked size, returns null.
	 */
	private ItemSku createItemSku(int itemsPerSku, Integer id, int itemPerSkuMaster, ItemSku isMaster) {
		LOGGER.info("CREATE: " + itemsPerSku + " | MASTER SKU: " + isMaster);

		// Pricing also fills the row's labels, so the dialog shows the values that are saved.
		ItemSku is = update(itemsPerSku, isMaster);

		if (is != null) {
			is.setItemId(id);
			// The item id must be set before saving so the sku is linked to the item saved in
			// create.
			is.updateOrInsert(db);

			LOGGER.info((is.getItemsPerSku() + " -> Markup = " + is.getMarkupToMSRPItemSku()));
			// Matching on size, not on the master flag, picks out the master row because only that
			// row's size equals the master size.
			if (is.getItemsPerSku() == itemPerSkuMaster) {
				return is;
			}
		}

		return null;
	}

	/**
	 * Null until create has inserted the item.
	 */
	private Integer itemIdCreated = null;

	/**
	 * Loads the saved item by the id recorded in create; before a create, the id passed is null.
	 */
	public HBItem getCreatedItem() {
		return db.itemGetFromId(itemIdCreated);
	}
}
