/*
 * Shows one product type's settings in a form, lets the user edit them and writes them back
 * through the local database access. The constructor builds the components, puts the radio buttons
 * into their groups and then copies the product type into the fields, or a new blank one if none
 * was passed. Save reads and validates the fields, copies them onto the product type, and stores
 * both the type and its menu data. For a newly inserted type it then asks, one tax at a time,
 * whether that tax applies. Cancel drops the product type, so getProductType tells a saved edit
 * apart from a cancelled one.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.GuiMenuProductType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Edit the chosen product type.
 */
public class DialogProductTypeEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;

	/**
	 * Taken once when the dialog is created and used to store the product type and its menu data;
	 * the tax updates fetch the database again through SmokeUtils.getDB().
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * Stays null until the constructor loads it, and is replaced by a new ProductType when null is
	 * passed in. close() sets it back to null, which is how callers learn that the dialog was
	 * cancelled.
	 */
	private ProductType productType = null;

	private HBCheckBox chckbxActive = new HBCheckBox("");
	private HBTextField txtProductTypeName;
	private HBTextField txtAgeRequirement;
	private HBTextField txtMarkupMSRP;
	private HBTextField txtMaxDiscountDefault;
	private HBTextField txtAutoDiscountMasterSku;
	private HBButton btnSave;
	private HBCheckBox cbEligibleForRewards = new HBCheckBox("");
	private HBCheckBox cbReturnable = new HBCheckBox("");
	private HBTextField txtMarkupToRetail;
	private HBTextField txtAutoDiscountMasterSkuItemsPerSkuMinimum;
	private JComboBox<String> cboApplyAutoBoxDiscountWhenPrintingLabels = new JComboBox<>();
	private HBCheckBox chckbxRecordSerialNumber = new HBCheckBox("");

	/**
	 * Create the dialog.
	 * @param user
	 * @param pt
	 */
	public DialogProductTypeEdit(HBUser user, ProductType pt) {
		super(user);
		buildGUI();
		setupGUI();
		// The fields must exist before loadProductType fills them, so building the components
		// comes first and the product type is assigned right before it is loaded.
		this.productType = pt;
		loadProductType();
	}

	/**
	 * Made visible by loadProductType only when an active product type still has active items;
	 * otherwise it is hidden.
	 */
	private HBLabel lblActiveItemNote = new HBLabel();
	/**
	 * Required only when the second pricing option is chosen; saveProductType switches that
	 * requirement on or off before it validates this field.
	 */
	private HBTextField txtPricingDiscount = new HBTextField(null, "Retail Price Discount", 3, true, false, true);
	private HBTextField txtManuallySetQOH = new HBTextField(null, "Manually Set QOH", 2, true, false, true);
	
	/**
	 * The integer ids are what the groups report as the selection and what is stored on the
	 * product type, so 1 means store pricing and 2 means store pricing with a discount. The QOH
	 * buttons reuse ids 1 and 2 in their own group.
	 */
	private HBRadioButton rbStorePricing = new HBRadioButton("Use Store Pricing", Integer.valueOf(1));
	private HBRadioButton rbStorePricingWithDiscount = new HBRadioButton("Use Store Pricing with Discount", Integer.valueOf(2));
	private final HBRadioButton rbUseItemQOH = new HBRadioButton("Use Item QOH", Integer.valueOf(1));
	private final HBRadioButton rbManuallySetQOH = new HBRadioButton("Manually Set QOH", Integer.valueOf(2));
	/**
	 * These groups stay empty until setupGUI adds the buttons; without that, the buttons in a
	 * group would not exclude each other.
	 */
	private HBButtonGroupForRadioButton bgPricing = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton bgQOH = new HBButtonGroupForRadioButton();
	private HBTextField txtAutoDiscountMasterSkuOnline;
	private HBCheckBox cbAutoDiscountMasterSkuOnlineMarkAsOnSale = new HBCheckBox("Mark Master Sku as On Sale");
	
	private void buildGUI() {
		setTitle("Product Type");
		setBounds(0, 0, 831, 996);
		HBPanel contentPane = new HBPanel(new Object());
		// With no layout manager, every component is placed only by its setBounds call, so a
		// resized or new component needs explicit coordinates.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// close() throws the product type away, so a caller asking after Cancel gets null
				// rather than the half-edited object.
				close();
			}
		});
		btnClose.setBounds(537, 837, 128, 105);
		contentPane.add(btnClose);
		
		HBLabel lblPT = new HBLabel("<html><P ALIGN=\"right\">Product<br>Type</html>");
		lblPT.setVerticalAlignment(SwingConstants.TOP);
		lblPT.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPT.setBounds(21, 59, 89, 44);
		contentPane.add(lblPT);
		
		txtProductTypeName = new HBTextField(null, "Name", 1, true, false, true);
		txtProductTypeName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtProductTypeName.setColumns(10);
		txtProductTypeName.setBounds(120, 59, 683, 44);
		contentPane.add(txtProductTypeName);
		
		HBLabel lblAgeRequirement = new HBLabel("<html><P ALIGN=\"right\">\r\nAge\r\n<br>\r\nRequirement\r\n</html>");
		lblAgeRequirement.setVerticalAlignment(SwingConstants.TOP);
		lblAgeRequirement.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAgeRequirement.setBounds(21, 173, 89, 44);
		contentPane.add(lblAgeRequirement);
		
		txtAgeRequirement = new HBTextField(null, "Age Requirement", 2, true, false, false);
		// Ages below 1 are rejected when validateInteger runs during save.
		txtAgeRequirement.setMin(1);
		txtAgeRequirement.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAgeRequirement.setColumns(10);
		txtAgeRequirement.setBounds(120, 173, 63, 44);
		contentPane.add(txtAgeRequirement);
		
		txtMarkupMSRP = new HBTextField(null, "Markup MSRP", 3, true, false, true);
		txtMarkupMSRP.setMinDouble(0.0);
		txtMarkupMSRP.setText("0.000");
		txtMarkupMSRP.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtMarkupMSRP.setColumns(10);
		txtMarkupMSRP.setBounds(120, 239, 113, 44);
		contentPane.add(txtMarkupMSRP);
		
		HBLabel lblMarkup = new HBLabel("Markup");
		lblMarkup.setVerticalAlignment(SwingConstants.TOP);
		lblMarkup.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMarkup.setBounds(21, 239, 89, 44);
		contentPane.add(lblMarkup);
		
		HBLabel lblMaxDiscountBox = new HBLabel("<html><P ALIGN=\"right\">Default Max<br>Discount <font color=\"red\">*</html>");
		lblMaxDiscountBox.setVerticalAlignment(SwingConstants.TOP);
		lblMaxDiscountBox.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMaxDiscountBox.setBounds(10, 294, 100, 44);
		contentPane.add(lblMaxDiscountBox);
		
		txtMaxDiscountDefault = new HBTextField(null, "Max Discount Default", 3, true, false, true);
		txtMaxDiscountDefault.setMinDouble(0.0);
		// The accepted range is 0.0 to 1.0, so a value such as 0.25 passes while 25 is rejected at
		// save time.
		txtMaxDiscountDefault.setMaxDouble(1.0);
		txtMaxDiscountDefault.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtMaxDiscountDefault.setColumns(10);
		txtMaxDiscountDefault.setBounds(120, 294, 63, 44);
		contentPane.add(txtMaxDiscountDefault);
		
		HBLabel lblMaxDiscountItem = new HBLabel("<html><P ALIGN=\"right\">Auto Discount<br>Master Sku</html>");
		lblMaxDiscountItem.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMaxDiscountItem.setBounds(21, 404, 89, 44);
		contentPane.add(lblMaxDiscountItem);
		
		txtAutoDiscountMasterSku = new HBTextField(null, "Auto Discount Master Sku", 3, true, false, false);
		txtAutoDiscountMasterSku.setMinDouble(0.0);
		txtAutoDiscountMasterSku.setMaxDouble(1.0);
		txtAutoDiscountMasterSku.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAutoDiscountMasterSku.setColumns(10);
		txtAutoDiscountMasterSku.setBounds(120, 404, 63, 44);
		contentPane.add(txtAutoDiscountMasterSku);
		
		HBLabel lblReturnable = new HBLabel("Returnable");
		lblReturnable.setVerticalAlignment(SwingConstants.TOP);
		lblReturnable.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReturnable.setBounds(30, 520, 79, 21);
		contentPane.add(lblReturnable);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing true hides the dialog only when the save succeeds; on failure the
				// message is shown and the dialog stays open.
				saveProductType(true);
			}
		});
		btnSave.setBounds(675, 837, 128, 105);
		contentPane.add(btnSave);
		
		HBLabel lblEligibleForRewards = new HBLabel("<html><P ALIGN=\"right\">Default Eligible<br>For Rewards <font color=\"red\">*</html>");
		lblEligibleForRewards.setVerticalAlignment(SwingConstants.TOP);
		lblEligibleForRewards.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEligibleForRewards.setBounds(21, 349, 89, 44);
		contentPane.add(lblEligibleForRewards);
		
		// This default only matters until loadProductType overwrites it with the product type's
		// own flag.
		cbEligibleForRewards.setSelected(true);
		cbEligibleForRewards.setBounds(119, 349, 37, 23);
		contentPane.add(cbEligibleForRewards);
		
		cbReturnable.setBounds(119, 517, 37, 23);
		contentPane.add(cbReturnable);
		
		HBLabel lblNewLabel = new HBLabel("To MSRP");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(120, 225, 113, 14);
		contentPane.add(lblNewLabel);
		
		HBLabel lblToStorePricing = new HBLabel("To Store Pricing");
		lblToStorePricing.setHorizontalAlignment(SwingConstants.CENTER);
		lblToStorePricing.setBounds(243, 225, 113, 14);
		contentPane.add(lblToStorePricing);
		
		txtMarkupToRetail = new HBTextField(null, "Markup Retail", 3, true, false, true);
		txtMarkupToRetail.setMinDouble(0.0);
		txtMarkupToRetail.setText("0.000");
		txtMarkupToRetail.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtMarkupToRetail.setColumns(10);
		txtMarkupToRetail.setBounds(243, 239, 113, 44);
		contentPane.add(txtMarkupToRetail);
		
		HBLabel label = new HBLabel("<html><font color=\"red\">Note: <font color=\"white\">Some companies use Gross Profit (GP) as the calculation for the markup. This system does not use Gross Profit. To find the value to use, just double the gross profit.</html>");
		label.setForeground(Color.RED);
		label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		label.setBounds(366, 238, 345, 48);
		contentPane.add(label);
		
		HBLabel lblValueToBe = new HBLabel("<html><font color=\"red\">* <font color=\"white\">The default for items of this Product Type. This can be adjusted for individual items by directly editing the item.");
		lblValueToBe.setBounds(193, 294, 163, 90);
		contentPane.add(lblValueToBe);
		
		txtAutoDiscountMasterSkuItemsPerSkuMinimum = new HBTextField(null, "Minimum Items Per Sku", 2, true, false, false);
		txtAutoDiscountMasterSkuItemsPerSkuMinimum.setMin(1);
		txtAutoDiscountMasterSkuItemsPerSkuMinimum.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAutoDiscountMasterSkuItemsPerSkuMinimum.setColumns(10);
		txtAutoDiscountMasterSkuItemsPerSkuMinimum.setBounds(296, 404, 63, 44);
		contentPane.add(txtAutoDiscountMasterSkuItemsPerSkuMinimum);
		
		HBLabel label_1 = new HBLabel("<html>but only if the Master Sku has a minimum of</html>");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(193, 402, 100, 52);
		contentPane.add(label_1);
		
		HBLabel label_2 = new HBLabel("<html>Items/Sku");
		label_2.setHorizontalAlignment(SwingConstants.LEFT);
		label_2.setBounds(366, 404, 68, 44);
		contentPane.add(label_2);
		
		HBLabel label_3 = new HBLabel("<html><font color=\"red\">Note: <font color=\"white\">The minimum Items/Sku allows you to prevent an item that has a Master Sku with only 1 Item/Sku to get this discount. Typically the Master Sku is the case or box of items. However sometimes you only have a single Item Sku for an item.</html>");
		label_3.setForeground(Color.RED);
		label_3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		label_3.setBounds(444, 394, 359, 60);
		contentPane.add(label_3);
		
		HBLabel label_4 = new HBLabel("<html><P ALIGN=\"right\">When Printing Labels Apply<br>Auto Master Sku Discount</html>");
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setBounds(21, 459, 166, 50);
		contentPane.add(label_4);
		
		cboApplyAutoBoxDiscountWhenPrintingLabels.setFont(new Font("Tahoma", Font.PLAIN, 30));
		// The item order carries the meaning: index 0 is false and index 1 is true. Save converts
		// the index with BooleanUtils.toBoolean(int) and load converts back with
		// toInteger(boolean), so reordering or inserting items would break both directions.
		cboApplyAutoBoxDiscountWhenPrintingLabels.addItem("No");
		cboApplyAutoBoxDiscountWhenPrintingLabels.addItem("Yes");
		cboApplyAutoBoxDiscountWhenPrintingLabels.setBounds(193, 465, 100, 36);
		contentPane.add(cboApplyAutoBoxDiscountWhenPrintingLabels);
		
		HBButton button = new HBButton("Setup Menu Button");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Saves first without closing, then opens the menu editor for this product type.
				setupGUIData();
			}
		});
		button.setBounds(21, 837, 499, 105);
		contentPane.add(button);
		
		HBLabel label_5 = new HBLabel(true, true, "Active");
		label_5.setVerticalAlignment(SwingConstants.TOP);
		label_5.setHorizontalAlignment(SwingConstants.RIGHT);
		label_5.setBounds(30, 22, 79, 36);
		contentPane.add(label_5);
		
		chckbxActive.setBounds(120, 21, 25, 23);
		contentPane.add(chckbxActive);
		
		lblActiveItemNote.setForeground(Color.RED);
		lblActiveItemNote.setBounds(152,15, 499, 36);
		contentPane.add(lblActiveItemNote);
		
		chckbxRecordSerialNumber.setBounds(120, 554, 37, 29);
		contentPane.add(chckbxRecordSerialNumber);
		
		HBLabel lblSerialNumber = new HBLabel(true, true, "Record<br>Serial Number"); 
		lblSerialNumber.setVerticalAlignment(SwingConstants.TOP);
		lblSerialNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSerialNumber.setBounds(10, 552, 100, 36);
		contentPane.add(lblSerialNumber);
		
		// The pricing and QOH panels are nested inside this one, so their bounds are relative to
		// this panel rather than to the dialog.
		HBPanel pOnlineStore = new HBPanel("Online Store Defaults", true);
		pOnlineStore.setLayout(null);
		pOnlineStore.setBounds(21, 590, 629, 236);
		contentPane.add(pOnlineStore);
		
		HBPanel pPricing = new HBPanel("Retail Pricing Configuration", true, true);
		pPricing.setLayout(null);
		pPricing.setBounds(10, 83, 338, 98);
		pOnlineStore.add(pPricing);
		
		rbStorePricing.setBounds(24, 27, 145, 25);
		pPricing.add(rbStorePricing);
		
		rbStorePricingWithDiscount.setBounds(24, 55, 243, 25);
		pPricing.add(rbStorePricingWithDiscount);
		txtPricingDiscount.setMinDouble(0.0);
		txtPricingDiscount.setMaxDouble(1.0);
		txtPricingDiscount.setColumns(10);
		txtPricingDiscount.setBounds(267, 55, 55, 25);
		pPricing.add(txtPricingDiscount);
		
		HBPanel pQOH = new HBPanel("QOH Configuration", true, true);
		pQOH.setLayout(null);
		pQOH.setBounds(358, 83, 242, 98);
		pOnlineStore.add(pQOH);
		
		rbUseItemQOH.setBounds(25, 27, 145, 25);
		pQOH.add(rbUseItemQOH);
		
		rbManuallySetQOH.setBounds(25, 55, 137, 25);
		pQOH.add(rbManuallySetQOH);
		txtManuallySetQOH.setMin(0);
		// The cast selects the Integer overload of setMax for the null argument.
		txtManuallySetQOH.setMax((Integer)null);
		txtManuallySetQOH.setColumns(10);
		txtManuallySetQOH.setBounds(167, 55, 55, 25);
		pQOH.add(txtManuallySetQOH);
		
		HBLabel lblMaxDiscountItem_1 = new HBLabel("<html><P ALIGN=\"right\">Auto Discount<br>Master Sku</html>");
		lblMaxDiscountItem_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMaxDiscountItem_1.setBounds(10, 28, 89, 44);
		pOnlineStore.add(lblMaxDiscountItem_1);
		
		txtAutoDiscountMasterSkuOnline = new HBTextField(null, "Auto Discount Master Sku", 3, true, false, false);
		txtAutoDiscountMasterSkuOnline.setMinDouble(0.0);
		txtAutoDiscountMasterSkuOnline.setMaxDouble(1.0);
		txtAutoDiscountMasterSkuOnline.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAutoDiscountMasterSkuOnline.setColumns(10);
		txtAutoDiscountMasterSkuOnline.setBounds(109, 28, 63, 44);
		pOnlineStore.add(txtAutoDiscountMasterSkuOnline);
		
		cbAutoDiscountMasterSkuOnlineMarkAsOnSale.setBounds(178, 32, 308, 23);
		pOnlineStore.add(cbAutoDiscountMasterSkuOnlineMarkAsOnSale);
		
		HBButton btnNewButton = new HBButton("View Items");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewItemsForProductType();
			}
		});
		btnNewButton.setBounds(664, 15, 139, 36);
		contentPane.add(btnNewButton);
		
		// Serial number recording is only shown when its module is licensed
		if (ModuleFactory.allowModuleToBeUsed(Integer.valueOf(5))) {
			lblSerialNumber.setVisible(true);
			chckbxRecordSerialNumber.setVisible(true);
		} else {			
			lblSerialNumber.setVisible(false);
			chckbxRecordSerialNumber.setVisible(false);
		}
	}
	
	/**
	 * Hands the dialog's user to the product type, which shows its items; the product type is
	 * never null here between construction and close().
	 */
	protected void viewItemsForProductType() {
		productType.viewItems(user);
	}

	private void setupGUIData() {
		// The save must succeed first, so the editor works on a product type that has already been
		// stored with the current field values. A validation failure shows its message and the
		// editor is never opened.
		if (saveProductType(false)) {
			DialogGuiMenuEditProductType d = new DialogGuiMenuEditProductType(user, productType);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Read after setVisible returns; a null result leaves in place the menu data that the
			// save just attached.
			GuiMenuProductType guiData = d.getGuiData();
			if (guiData != null) {
				productType.setGuiData(guiData);
			}
		}
	}

	/**
	 * Links each pair of radio buttons so only one can be chosen per group. It also sets the same
	 * QOH and discount limits that buildGUI set.
	 */
	private void setupGUI() {
		bgPricing.add(rbStorePricing);
		bgPricing.add(rbStorePricingWithDiscount);
		bgQOH.add(rbUseItemQOH);
		bgQOH.add(rbManuallySetQOH);
		txtManuallySetQOH.setMin(0);
		txtManuallySetQOH.setMax((Integer)null);
		txtPricingDiscount.setMinDouble(0.0);
		txtPricingDiscount.setMaxDouble(1.0);
	}

	/**
	 * Returns true only when everything was stored. The fields read up to the Returnable checkbox
	 * are all validated before any setter runs, so a failure there leaves the product type
	 * untouched. The two online fields, however, are validated after the other setters, so a
	 * failure there leaves the in-memory object partly updated but not stored. Any
	 * ExceptionSaveProblem is shown to the user, and false is returned.
	 */
	protected boolean saveProductType(boolean closeWindow) {
		boolean success = false;
		try {
			String name = txtProductTypeName.validateString();
			Integer ageRequirement = txtAgeRequirement.validateInteger();
			Double markupToMSRP = txtMarkupMSRP.validateDouble();
			Double markupToRetail = txtMarkupToRetail.validateDouble();
			Double maxDiscountDefault = txtMaxDiscountDefault.validateDouble();
			Double autoDiscountOnMasterSku = txtAutoDiscountMasterSku.validateDouble();
			Integer autoDiscountMasterSkuItemsPerSkuMinimum = txtAutoDiscountMasterSkuItemsPerSkuMinimum.validateInteger();
			Double autoDiscountMasterSkuOnline = txtAutoDiscountMasterSkuOnline.validateDouble();
			boolean autoDiscountMasterSkuOnlineMarkAsOnSale = cbAutoDiscountMasterSkuOnlineMarkAsOnSale.isSelected();

			boolean returnable = cbReturnable.isSelected();
			boolean eligibleForRewards = cbEligibleForRewards.isSelected();
			boolean recordSerialNumber = chckbxRecordSerialNumber.isSelected();
			// The combo index maps to a boolean: "No" at index 0 gives false and "Yes" at index 1
			// gives true.
			boolean autoDiscountOnMasterSkuApplyWhenPrintingLabels = BooleanUtils.toBoolean(cboApplyAutoBoxDiscountWhenPrintingLabels.getSelectedIndex());
			
			// The checkbox is disabled but still checked for a type with active items, so this
			// always writes true for such a type.
			productType.setActive(chckbxActive.isSelected());
			productType.setName(name);
			productType.setAgeRequirement(ageRequirement);
			productType.setReturnable(returnable);
			productType.setMarkupToMSRP(markupToMSRP);
			productType.setMarkupToRetail(markupToRetail);
			productType.setMaxDiscount(maxDiscountDefault);
			productType.setEligibleForRewards(eligibleForRewards);
			productType.setAutoDiscountOnMasterSku(autoDiscountOnMasterSku);
			productType.setAutoDiscountMasterSkuItemsPerSkuMinimum(autoDiscountMasterSkuItemsPerSkuMinimum);
			productType.setAutoDiscountOnMasterSkuApplyWhenPrintingLabels(autoDiscountOnMasterSkuApplyWhenPrintingLabels);
			productType.setRecordSerialNumber(recordSerialNumber);
			productType.setAutoDiscountMasterSkuOnline(autoDiscountMasterSkuOnline);
			productType.setAutoDiscountMasterSkuOnlineMarkAsOnSale(autoDiscountMasterSkuOnlineMarkAsOnSale);
			

			Integer pricingSelection = bgPricing.getSelectedButtonId();
			Integer qohSelection = bgQOH.getSelectedButtonId();
			// A pricing or QOH group with no stored option is not preselected when the dialog
			// loads, so an untouched group falls back to id 1, which is store pricing or item QOH.
			if (pricingSelection==null) pricingSelection = 1;
			if (qohSelection==null) qohSelection = 1;
			// The requirement must be set before validateDouble and validateInteger run below. For
			// example, pricing id 2 with an empty discount field fails the save, while with id 1
			// the field may be left empty.
			txtPricingDiscount.setRequireValue(pricingSelection.equals(2));
			txtManuallySetQOH.setRequireValue(qohSelection.equals(2));
			productType.setOnlineStoreConfigurationRetailPricing(pricingSelection);
			productType.setOnlineStoreConfigurationQOH(qohSelection);
			productType.setOnlineStoreConfigurationRetailPricingDiscount(txtPricingDiscount.validateDouble());
			productType.setOnlineStoreConfigurationQOHManualSetQOH(txtManuallySetQOH.validateInteger());
			
			// The result tells whether this was an insert, which decides below whether the tax
			// questions are asked.
			HBResults hbr = productType.updateOrInsert(db);
			
			// Menu data is created when missing, named after the product type when it has no name,
			// and stored on every save. This also covers the case where the menu editor was never
			// opened.
			GuiMenuProductType guiData = productType.getGuiData();
			if (guiData==null) {
				guiData = new GuiMenuProductType();
			}
			if (guiData.getName()==null) {
				guiData.setName(productType.getName());
			}
			guiData.updateOrInsert(db);
			productType.setGuiData(guiData);
			
			// The tax questions run only on the first insert of a product type, and only when at
			// least one sales or special tax exists.
			if (hbr.isNew()) {
				LinkedHashMap<Integer, SalesTax> salesTax = SMoKEMetaData.getSalesTaxMap();
				LinkedHashMap<Integer, SpecialTax> specialTax = SMoKEMetaData.getSpecialTaxMap();
				// With, for example, two sales taxes and one special tax, count is 3 and the
				// message announces three following questions.
				int count = salesTax.size() + specialTax.size();
				if (count>0) {
					
					String s = "<html>"+productType.getName()+" is a new product type.<br><br>By default, all new product types will have all taxes applied to them.<br><br>The next "+count+" windows will ask you if you want to apply the tax to items of this Product Type.<br><br>If you aren't sure, then just click Cancel until you know.";
					JOptionPane.showMessageDialog(this, s);

					for (SalesTax st: salesTax.values()) {
						s = "<html>"+st.getName()+" Sales Tax<br><br>Do items that use the Product Type of '"+productType.getName()+"' have this tax applied to them?";
						int fb = JOptionPane.showConfirmDialog(this, s, "Tax Notification", JOptionPane.YES_NO_CANCEL_OPTION);
						// Only an explicit No restricts the tax; Yes, Cancel or closing the
						// question leaves the tax applied to this product type.
						if (fb == JOptionPane.NO_OPTION) {
							// The id exists here because updateOrInsert has already run. Each
							// restriction is stored as soon as it is answered.
							st.addProductTypeRestricted(productType.getId());
							st.updateOrInsert(SmokeUtils.getDB());
						}
					}
					
					for (SpecialTax st: specialTax.values()) {
						s = "<html>"+st.getName()+" Special Tax<br><br>Do items that use the Product Type of '"+productType.getName()+"' have this tax applied to them?";
						int fb = JOptionPane.showConfirmDialog(this, s, "Tax Notification", JOptionPane.YES_NO_CANCEL_OPTION);
						if (fb == JOptionPane.NO_OPTION) {
							st.addProductTypeRestricted(productType.getId());
							st.updateOrInsert(SmokeUtils.getDB());
						}
					}
					
					// Refreshes the cached tax maps so they reflect the restrictions just stored.
					SMoKEMetaData.reloadTaxes();
				}
			}
			success = true;
			if (closeWindow) {
				// The dialog is hidden but the product type is kept, so getProductType returns the
				// saved object, unlike after close().
				setVisible(false);
			}
		} catch (ExceptionSaveProblem ex) {
			// The exception text is the only feedback; success stays false and the dialog remains
			// open for correction.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		return success;
	}
	
	
	private void loadProductType() {
		// A null product type means a new one is being created, so a blank instance supplies the
		// defaults for every field.
		if (this.productType == null) {
			this.productType = new ProductType();
		}
		
		chckbxActive.setSelected(productType.isActive());
		// Unchecking is blocked only for a type that is active and has active items; an inactive
		// type can always be switched on.
		if (productType.isActive() && productType.getActiveItemCount() > 0) {
			// Cannot set active flag to false when active items exist for this product code. 
			chckbxActive.setEnabled(false);
			lblActiveItemNote.setText("<html><font color=\"red\">Note: <font color=\"white\">" + productType.getActiveItemCount() + " Active Items. A Product Type can't be set to inactive if it has items that are active.</html>");
			lblActiveItemNote.setVisible(true);
		} else {
			chckbxActive.setEnabled(true);
			lblActiveItemNote.setVisible(false);
		}

		// The online pricing and QOH options and their fields are loaded from the product type.
		// A group with no stored option starts empty, and saving without touching it stores option 1.
		bgPricing.setSelectedButtonId(productType.getOnlineStoreConfigurationRetailPricing(), false);
		bgQOH.setSelectedButtonId(productType.getOnlineStoreConfigurationQOH(), false);
		txtPricingDiscount.setObject(productType.getOnlineStoreConfigurationRetailPricingDiscount());
		txtManuallySetQOH.setObject(productType.getOnlineStoreConfigurationQOHManualSetQOH());
		txtProductTypeName.setObject(productType.getName());
		txtAgeRequirement.setObject(productType.getAgeRequirement());
		txtMarkupMSRP.setObject(productType.getMarkupToMSRP());
		txtMarkupToRetail.setObject(productType.getMarkupToRetail());
		txtMaxDiscountDefault.setObject(productType.getMaxDiscount());
		txtAutoDiscountMasterSku.setObject(productType.getAutoDiscountForMasterSku());
		txtAutoDiscountMasterSkuItemsPerSkuMinimum.setObject(productType.getAutoDiscountMasterSkuItemsPerSkuMinimum());
		cbReturnable.setSelected(productType.isReturnable());
		cbEligibleForRewards.setSelected(productType.isEligibleForRewards());
		// Renaming is blocked only for a type that already has an id and is a system type; a new
		// type (null id) can always be named.
		if (productType.getId()!=null && 
				( ProductType.isSystemType(productType) || productType.isSystemProductType())) {
			txtProductTypeName.setEnabled(false);
		}
		// toInteger maps true to 1 ("Yes") and false to 0 ("No"), the reverse of the conversion
		// used when saving.
		cboApplyAutoBoxDiscountWhenPrintingLabels.setSelectedIndex(BooleanUtils.toInteger(productType.isAutoDiscountOnMasterSkuApplyWhenPrintingLabels()));

		chckbxRecordSerialNumber.setSelected(productType.isRecordSerialNumber());

		cbAutoDiscountMasterSkuOnlineMarkAsOnSale.setSelected(productType.isAutoDiscountMasterSkuOnlineMarkAsOnSale());
		txtAutoDiscountMasterSkuOnline.setObject(productType.getAutoDiscountMasterSkuOnline());
	}

	/**
	 * Returns the stored product type after Save, or null after Cancel, because close() clears the
	 * field.
	 */
	public ProductType getProductType() {
		return this.productType;
	}

	@Override
	public void close() {
		// Clearing the reference is what signals cancellation to callers of getProductType.
		productType = null;
		setVisible(false);
	}
}
