/*
 * Dialog that lets a user price one item sku by editing retail, margin, or one of two markup
 * percentages, and then saves the sku. Each edit is turned into markup values written onto the
 * ItemSku, at Item level for a master sku and at Item Sku level otherwise. The pricing is then
 * recomputed through ItemSku.getItemSkuPricing, and every field and label is refreshed from it.
 * Edits arrive through valueUpdated, which matches the field by hashCode; the retail and margin
 * handlers convert their value to a markup and then delegate to adjustByMarkup. Save persists the
 * sku and closes; cancel closes and leaves getItemSku returning null.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogItemSkuPriceCalculator extends SMoKEDialogWithEscape implements CallbackHBTextField {

	private static final long serialVersionUID = -4885014722183647510L;

	/**
	 * Shared local database handle, used for every pricing lookup and for the final save.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Level codes of the effective markups ("PT", "B", "I" or "IS" are recognised by
	 * getWarningText), captured on each pricing refresh in adjustByMarkup.
	 */
	private String markupLevelMSRP = null;
	private String markupLevelRetail = null;

	private HBPanel contentPane = new HBPanel(new Object());
	private ItemSku itemSku = null;
	private HBLabel lblCost = new HBLabel(true, true, "<ISCOST>");
	/**
	 * Besides displaying the special taxes, this label stores them as a number; adjustByRetail and
	 * adjustByMargin add that number to the sku cost. It is only filled in by adjustByMarkup,
	 * which load runs once before any edit callback can fire.
	 */
	private HBLabel lblSpecialTaxes = new HBLabel(true, true, "<TAXES>");
	/**
	 * Retail and margin start with no markup context; the markup fields are filled from the stored
	 * pricing in load.
	 */
	private HBTextField txtRetail = new HBTextField("Item Sku Retail", Double.valueOf(0.01d), null, true, false, true);
	private HBTextField txtMarkupMSRP = new HBTextField("Item Sku MSRP Markup", (Double) null, null, true, false, true);
	private HBTextField txtMarkupRetail = new HBTextField("Item Sku Store Markup", (Double) null, null, true, false,
			true);
	private HBTextField txtMargin = new HBTextField("Item Sku Margin", (Double) null, null, true, false, true);
	private HBLabel lblOriginalStorePricing = new HBLabel("Original Store Pricing = $0.00");
	private HBLabel lblOtpTax = new HBLabel("OTP Tax = [100.0%] $0.00");
	private HBLabel lblMarkupMSRP = new HBLabel("Markup to MSRP = [100.0%] $0.00");
	private HBLabel lblMarkupRetail = new HBLabel("Markup to Store Pricing = [100.0%] $0.00");
	private HBLabel lblItemRounding = new HBLabel("Round To Quarters Amount = $0.00");
	private HBLabel lblSkuRetail = new HBLabel("$0,000.00");
	private HBLabel lblMarkupMSRPLevel = new HBLabel(true, true, "Markup MSRP Level");
	private HBLabel lblMarkupRetailLevel = new HBLabel(true, true, "Markup Retail Level");
	private HBLabel lblMarkupWarningMSRP = new HBLabel(true,
			"This markup is currently set at the Product Type. Adjusting it will only impact this item sku. If this is the Master Sku, then it will impact other skus for this item.");
	private HBLabel lblMarkupWarningRetail = new HBLabel(true,
			"This markup is currently set at the Product Type. Adjusting it will only impact this item sku. If this is the Master Sku, then it will impact other skus for this item.");
	private HBLabel lblTotalCost = new HBLabel(true, true, "<TOT_COST>");
	private HBLabel lblRetailWarning = new HBLabel(true,
			"The retail prices for your store are set to 'Round to the next 00, 25, 50, 75'. Inputting a price that doesn't follow that rule will not be set. The price that will be set is displayed to the right.");
	private HBLabel lblBrand = new HBLabel(true, true, "Cost:");
	private HBLabel lblItem = new HBLabel(true, true, "Cost:");
	private HBLabel lblItemSku = new HBLabel(true, true, "Cost:");

	/**
	 * The GUI is always built, but callbacks and data loading happen only with a non-null user.
	 * Without a user the dialog shows only placeholder values and does not react to edits.
	 */
	public DialogItemSkuPriceCalculator(HBUser user, ItemSku itemSku) {
		super(user);
		this.itemSku = itemSku;
		buildGUI();
		if (user != null) {
			setupGUI();
			load();
		}
	}

	/**
	 * Formats the cost labels and fills the markup fields from the current pricing. It then calls
	 * adjustByMarkup(null), which refreshes every derived label and field without writing any
	 * markup back to the sku.
	 */
	private void load() {
		lblCost.setFormatter(0);
		lblCost.setObjectInLabel(Double.valueOf(itemSku.getCost()), true);
		lblTotalCost.setFormatter(0);
		lblSpecialTaxes.setFormatter(0);
		PricingItemSku p = ItemSku.getItemSkuPricing(db, itemSku);
		// With no pricing record the markup fields stay empty, and the adjustByMarkup call below
		// then shows the "must set the product type" message.
		if (p != null) {
			txtMarkupMSRP.setObject(p.getMarkupToMSRP().getPercentage());
			txtMarkupRetail.setObject(p.getMarkupToRetail().getPercentage());
		}
		// The rounding warning is shown only when the store has a non-empty round-up label, and
		// its text quotes that label.
		if (p != null && p.getRoundUpLabel() != null && p.getRoundUpLabel().length() > 0) {
			lblRetailWarning.setText(true, "The retail prices for your store are set to '" + p.getRoundUpLabel()
					+ "'. Inputting a price that doesn't follow that rule will not be set. The price that will be set is displayed above. Alternatively, follow the rule you set, or manually set the retail on the previous screen.");
			lblRetailWarning.setVisible(true);
		} else {
			lblRetailWarning.setVisible(false);
		}
		lblBrand.setText(itemSku.getBrandName(SmokeUtils.getDB()));
		lblItem.setText(itemSku.getItemName());
		lblItemSku.setText(itemSku.getPackagingTypeWithQuantity());

		adjustByMarkup(null);
	}

	/**
	 * The callback id is compared with each field's hashCode to find the edited field; ids that
	 * match none of the four fields are ignored. newValue and inputValid are not used, because
	 * each handler re-reads its field with validateDouble.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (id == txtRetail.hashCode()) {
			adjustByRetail();
		} else if (id == txtMarkupMSRP.hashCode()) {
			adjustByMarkup(txtMarkupMSRP);
		} else if (id == txtMarkupRetail.hashCode()) {
			adjustByMarkup(txtMarkupRetail);
		} else if (id == txtMargin.hashCode()) {
			adjustByMargin();
		}
	}

	/**
	 * Registers this dialog as the callback target of the four editable fields; without this,
	 * edits never reach valueUpdated.
	 */
	private void setupGUI() {
		txtRetail.setCallback(this);
		txtMarkupMSRP.setCallback(this);
		txtMarkupRetail.setCallback(this);
		txtMargin.setCallback(this);
	}

	/**
	 * Converts a typed retail price into one full markup over total cost and refreshes the rest of
	 * the dialog from it. If an ExceptionSaveProblem is thrown, the handler stops and nothing
	 * further is updated.
	 */
	private void adjustByRetail() {
		try {
			// Retail has changed. Calc the markup at the Item level (master sku)
			// or the Item Sku level, and clear Markup Retail.
			Double retail = txtRetail.validateDouble();
			// Cost here includes the special taxes stored in lblSpecialTaxes, so the markup covers
			// the taxes as well.
			double cost = itemSku.getCost() + lblSpecialTaxes.getObjectInLabelAsDouble();
			// Example: cost 8.00 plus taxes 2.00 gives 10.00; a retail of 12.50 gives (12.50 -
			// 10.00) / 10.00 = 0.25, rounded to 5 places.
			Double markup = Utils.round((retail.doubleValue() - cost) / cost, 5);
			// A master sku stores the markup at Item level, so it applies to the item's other
			// skus; any other sku stores it only on itself.
			if (itemSku.isMasterSku()) {
				itemSku.setMarkupToMSRPItem(markup);
				// Retail markup is zeroed so the whole markup sits in MSRP. The notes label
				// describes the retail markup as compounding on top of MSRP, so a leftover value
				// would push the price past the typed retail.
				itemSku.setMarkupToRetailItem(0.0d);
			} else {
				itemSku.setMarkupToMSRPItemSku(markup);
				itemSku.setMarkupToRetailItemSku(0.0d);
			}
			txtMarkupMSRP.setObject(markup);
			txtMarkupRetail.setObject(0.0d);
			// Passing txtRetail matches neither markup field, so nothing is re-stored. It also
			// keeps the typed retail from being overwritten, while margin is still recomputed from
			// the new pricing.
			adjustByMarkup(txtRetail);
		} catch (ExceptionSaveProblem problem) {

		}
	}

	/**
	 * Derives retail from a typed margin and then stores the markup exactly as adjustByRetail
	 * does. If an ExceptionSaveProblem is thrown, the handler stops and nothing further is
	 * updated.
	 */
	private void adjustByMargin() {
		try {
			// Margin has changed. Calc the retail and the markup at the Item
			// level (master sku) or the Item Sku level, and clear Markup Retail.
			Double margin = txtMargin.validateDouble();
			double cost = itemSku.getCost() + lblSpecialTaxes.getObjectInLabelAsDouble();
			// Retail = Cost / (1 - Margin): cost 10.00 with margin 0.20 gives 12.50, and the next
			// line's markup is (12.50 - 10.00) / 10.00 = 0.25.
			Double retail = cost / (1 - margin);
			// This retail is provisional; adjustByMarkup(txtMargin) below replaces it with the
			// pricing's sku retail, which may include the store rounding, while leaving the typed
			// margin untouched.
			txtRetail.setObject(retail);
			Double markup = Utils.round((retail.doubleValue() - cost) / cost, 5);
			if (itemSku.isMasterSku()) {
				itemSku.setMarkupToMSRPItem(markup);
				itemSku.setMarkupToRetailItem(0.0d);
			} else {
				itemSku.setMarkupToMSRPItemSku(markup);
				itemSku.setMarkupToRetailItemSku(0.0d);
			}
			txtMarkupMSRP.setObject(markup);
			txtMarkupRetail.setObject(0.0d);
			adjustByMarkup(txtMargin);
		} catch (ExceptionSaveProblem problem) {

		}
	}

	/**
	 * Central refresh. If the source is a markup field, its value is validated, rounded to 5
	 * places and stored at the level chosen by master-sku status. Pricing is then recomputed and
	 * all labels updated. A null source means a plain refresh; the retail or margin field passes
	 * itself so its own typed value is not overwritten.
	 */
	private void adjustByMarkup(HBTextField txtMarkup) {
		Utils.setWaitCursor(this);
		try {
			if (txtMarkup != null) {
				// Fields are identified by hashCode here, in the same way as valueUpdated does.
				if (txtMarkup.hashCode() == txtMarkupMSRP.hashCode()) {
					Double markupMSRPItem = txtMarkupMSRP.validateDouble();
					markupMSRPItem = Utils.round(markupMSRPItem.doubleValue(), 5);
					if (itemSku.isMasterSku()) {
						itemSku.setMarkupToMSRPItem(markupMSRPItem);
					} else {
						itemSku.setMarkupToMSRPItemSku(markupMSRPItem);
					}
				}
				if (txtMarkup.hashCode() == txtMarkupRetail.hashCode()) {
					Double markupRetailItem = txtMarkupRetail.validateDouble();
					markupRetailItem = Utils.round(markupRetailItem.doubleValue(), 5);
					if (itemSku.isMasterSku()) {
						itemSku.setMarkupToRetailItem(markupRetailItem);
					} else {
						itemSku.setMarkupToRetailItemSku(markupRetailItem);
					}
				}
			}
			// Logs the effective markups the sku reports after any update above, before the
			// pricing is rebuilt.
			LOGGER.info("MARKUP MSRP = " + itemSku.getMarkupToMSRP(db));
			LOGGER.info("MARKUP RETAIL = " + itemSku.getMarkupToRetail(db));
			PricingItemSku p = ItemSku.getItemSkuPricing(db, itemSku);
			// Without pricing nothing is refreshed, so every label keeps its previous text.
			if (p == null) {
				JOptionPane.showMessageDialog(this,
						"Must set the product type and cost/sku before attempting to update the price.");
			} else {
				// Original store price comes from the sku's stored retail, not from the recomputed
				// pricing.
				double retailStickOriginal = itemSku.getRetail();
				lblOriginalStorePricing.setText("Original Store Pricing = "
						+ Constants.CURRENCY.format(Double.valueOf(retailStickOriginal)));
				lblOtpTax.setText(p.getSpecialTaxLabel());
				// Stores the special tax total as the number that adjustByRetail and
				// adjustByMargin later add to cost.
				lblSpecialTaxes.setObjectInLabel(Double.valueOf(p.getSpecialTaxTotal()), true);
				// Percentages are stored as fractions and shown times 100; 0.25 displays as 25.0%.
				// The same text is also set on the level label beside the MSRP input field below.
				lblMarkupMSRP.setText("Markup to MSRP (" + p.getMarkupToMSRP().getLevel() + ") ["
						+ Utils.round(Double.valueOf(p.getMarkupToMSRP().getPercentage().doubleValue() * 100)) + "%] = "
						+ Constants.CURRENCY.format(p.getMarkupToMSRP().getAmount()));
				lblMarkupRetail.setText("Markup to Retail (" + p.getMarkupToRetail().getLevel() + ") ["
						+ Utils.round(Double.valueOf(p.getMarkupToRetail().getPercentage().doubleValue() * 100)) + "%] = "
						+ Constants.CURRENCY.format(p.getMarkupToRetail().getAmount()));
				lblMarkupMSRPLevel.setText("Markup to MSRP (" + p.getMarkupToMSRP().getLevel() + ") ["
						+ Utils.round(Double.valueOf(p.getMarkupToMSRP().getPercentage().doubleValue() * 100)) + "%] = "
						+ Constants.CURRENCY.format(p.getMarkupToMSRP().getAmount()));
				lblMarkupRetailLevel.setText("Markup to Retail (" + p.getMarkupToRetail().getLevel() + ") ["
						+ Utils.round(Double.valueOf(p.getMarkupToRetail().getPercentage().doubleValue() * 100)) + "%] = "
						+ Constants.CURRENCY.format(p.getMarkupToRetail().getAmount()));
				// Levels are kept so the warnings below can tell whether an edit overrides a
				// Product Type, Brand or Item markup or touches only this sku.
				markupLevelMSRP = p.getMarkupToMSRP().getLevel();
				markupLevelRetail = p.getMarkupToRetail().getLevel();
				lblMarkupWarningMSRP.setText(true, getWarningText(markupLevelMSRP));
				lblMarkupWarningRetail.setText(true, getWarningText(markupLevelRetail));
				lblItemRounding.setText(p.getRoundUpAmount());
				lblSkuRetail.setText(Constants.CURRENCY.format(Utils.round(Double.valueOf(p.getRetailSKU()))));
				// Retail is refreshed from the pricing unless the edit came from the retail field
				// itself.
				if (txtMarkup == null || (txtMarkup != null && txtMarkup.hashCode() != txtRetail.hashCode())) {
					txtRetail.setObject(p.getRetailSKU());
				}
				// Total cost is the sku cost plus the special tax total, rounded, matching the
				// cost basis used by the retail and margin handlers.
				double totalCost = Utils.round(Double.valueOf(p.getCostSKU() + p.getSpecialTaxTotal()));
				lblTotalCost.setObjectInLabel(Double.valueOf(totalCost), true);
				// Margin is refreshed unless the edit came from the margin field. Example: sku
				// retail 12.50 and total cost 10.00 give (12.50 - 10.00) / 12.50 = 0.2.
				if (txtMarkup == null || (txtMarkup != null && txtMarkup.hashCode() != txtMargin.hashCode())) {
					txtMargin.setObject(Utils.round((p.getRetailSKU() - totalCost) / p.getRetailSKU(), 5));
				}
			}
		} catch (ExceptionSaveProblem problem) {

		}
		// Reached after a caught ExceptionSaveProblem as well, so the wait cursor is cleared in
		// that case too.
		Utils.setDefaultCursor(this);
	}

	/**
	 * Maps a markup level code to warning text. "PT", "B" and "I" name the broader level being
	 * overridden, and the wording depends on whether this is the master sku; "IS" gets a sku-only
	 * message. Any other code yields an empty string. The code must not be null, since equals is
	 * called on it.
	 */
	private String getWarningText(String l) {
		String s = "";
		if (l.equals("PT") || l.equals("B") || l.equals("I")) {
			String level = "Product Type";
			if (l.equals("B")) {
				level = "Brand";
			} else if (l.equals("I")) {
				level = "Item";
			}
			s = "This markup is currently set at the " + level + " Level. ";
			if (itemSku.isMasterSku()) {
				s += "Since this is the Master Sku, any changes will override the " + level
						+ " markups for all Item Skus for this Item.";
			} else {
				s += "Any changes will override the " + level + " markups and will only impact this Item Sku.";
			}
		} else if (l.equals("IS")) {
			s = "This markup is currently set at the Item Sku Level. Any changes will only impact this Item Sku.";
		}
		return s;
	}

	/**
	 * Uses absolute positioning (null layout), so every component is placed by its setBounds call
	 * and moving one means adjusting its coordinates by hand.
	 */
	private void buildGUI() {
		setBounds(1, 1, 806, 818);
		setTitle("Item Sku Price Calculator");
		contentPane.setLayout(null);
		setContentPane(contentPane);
		lblCost.setFontSize(18);
		lblCost.setBounds(208, 168, 145, 50);
		contentPane.add(lblCost);
		HBLabel lblCostLabel = new HBLabel(true, true, "Cost:");
		lblCostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCostLabel.setFontSize(18);
		lblCostLabel.setBounds(75, 168, 123, 50);
		contentPane.add(lblCostLabel);
		HBLabel lblRetail = new HBLabel(true, true, "* Retail:");
		lblRetail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetail.setFontSize(18);
		lblRetail.setBounds(75, 351, 123, 50);
		contentPane.add(lblRetail);
		txtRetail.setFontSize(18);
		txtRetail.setBounds(208, 351, 145, 50);
		contentPane.add(txtRetail);
		txtMarkupMSRP.setFontSize(18);
		txtMarkupMSRP.setBounds(208, 473, 145, 50);
		contentPane.add(txtMarkupMSRP);
		txtMarkupRetail.setFontSize(18);
		txtMarkupRetail.setBounds(208, 534, 145, 50);
		contentPane.add(txtMarkupRetail);
		txtMargin.setFontSize(18);
		txtMargin.setBounds(208, 412, 145, 50);
		contentPane.add(txtMargin);
		HBLabel lblSpecialTaxesLabel = new HBLabel(true, true, "Special Taxes:");
		lblSpecialTaxesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSpecialTaxesLabel.setFontSize(18);
		lblSpecialTaxesLabel.setBounds(75, 229, 123, 50);
		contentPane.add(lblSpecialTaxesLabel);
		lblSpecialTaxes.setFontSize(18);
		lblSpecialTaxes.setBounds(208, 229, 145, 50);
		contentPane.add(lblSpecialTaxes);
		HBLabel lblMargin = new HBLabel(true, true, "* Margin:");
		lblMargin.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMargin.setFontSize(18);
		lblMargin.setBounds(10, 412, 188, 50);
		contentPane.add(lblMargin);
		// Summary panel holding the pricing breakdown labels and the large sku retail figure that
		// adjustByMarkup fills in.
		HBPanel panelMarkupCalculations = new HBPanel("TORO Automated Pricing Model", true);
		panelMarkupCalculations.setLayout(null);
		panelMarkupCalculations.setBounds(390, 247, 378, 97);
		contentPane.add(panelMarkupCalculations);
		lblOriginalStorePricing.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOriginalStorePricing.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblOriginalStorePricing.setBounds(0, 0, 0, 0);
		panelMarkupCalculations.add(lblOriginalStorePricing);
		lblOtpTax.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOtpTax.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblOtpTax.setBounds(2, 18, 228, 16);
		panelMarkupCalculations.add(lblOtpTax);
		lblMarkupMSRP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMarkupMSRP.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblMarkupMSRP.setBounds(2, 36, 228, 16);
		panelMarkupCalculations.add(lblMarkupMSRP);
		lblMarkupRetail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMarkupRetail.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblMarkupRetail.setBounds(2, 54, 228, 16);
		panelMarkupCalculations.add(lblMarkupRetail);
		lblItemRounding.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemRounding.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblItemRounding.setBounds(2, 72, 228, 16);
		panelMarkupCalculations.add(lblItemRounding);
		lblSkuRetail.setHorizontalAlignment(SwingConstants.CENTER);
		lblSkuRetail.setFontSize(25);
		lblSkuRetail.setBounds(229, 43, 149, 45);
		panelMarkupCalculations.add(lblSkuRetail);
		HBLabel label = new HBLabel("Sku Retail");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFontSize(16);
		label.setBounds(229, 20, 149, 20);
		panelMarkupCalculations.add(label);
		lblMarkupMSRPLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMarkupMSRPLevel.setFontSize(18);
		lblMarkupMSRPLevel.setBounds(363, 473, 378, 28);
		contentPane.add(lblMarkupMSRPLevel);
		lblMarkupRetailLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMarkupRetailLevel.setFontSize(18);
		lblMarkupRetailLevel.setBounds(363, 534, 378, 28);
		contentPane.add(lblMarkupRetailLevel);
		lblMarkupWarningMSRP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMarkupWarningMSRP.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblMarkupWarningMSRP.setBounds(363, 501, 407, 28);
		contentPane.add(lblMarkupWarningMSRP);
		lblMarkupWarningMSRP.setFontColorToYellow();
		lblMarkupWarningRetail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMarkupWarningRetail.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblMarkupWarningRetail.setBounds(363, 561, 407, 34);
		contentPane.add(lblMarkupWarningRetail);
		HBLabel lblMargin_1 = new HBLabel(true, true, "** Markup<br>MSRP:");
		lblMargin_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMargin_1.setFontSize(18);
		lblMargin_1.setBounds(75, 473, 123, 50);
		contentPane.add(lblMargin_1);
		HBLabel lblMargin_1_1 = new HBLabel(true, true, "** Markup<br>Retail:");
		lblMargin_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMargin_1_1.setFontSize(18);
		lblMargin_1_1.setBounds(75, 534, 123, 50);
		contentPane.add(lblMargin_1_1);
		HBLabel lblSpecialTaxesLabel_1 = new HBLabel(true, true, "Total Cost:");
		lblSpecialTaxesLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSpecialTaxesLabel_1.setFontSize(18);
		lblSpecialTaxesLabel_1.setBounds(75, 290, 123, 50);
		contentPane.add(lblSpecialTaxesLabel_1);
		lblTotalCost.setFontSize(18);
		lblTotalCost.setBounds(208, 290, 145, 50);
		contentPane.add(lblTotalCost);
		lblRetailWarning.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRetailWarning.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblRetailWarning.setBounds(365, 351, 403, 50);
		contentPane.add(lblRetailWarning);
		lblBrand.setHorizontalAlignment(SwingConstants.CENTER);
		lblBrand.setFontSize(30);
		lblBrand.setBounds(10, 20, 731, 40);
		contentPane.add(lblBrand);
		lblItem.setHorizontalAlignment(SwingConstants.CENTER);
		lblItem.setFontSize(30);
		lblItem.setBounds(10, 70, 731, 40);
		contentPane.add(lblItem);
		lblItemSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemSku.setFontSize(30);
		lblItemSku.setBounds(10, 120, 731, 40);
		contentPane.add(lblItemSku);
		HBPanel panel = new HBPanel("Notes", true, false);
		panel.setBounds(21, 606, 525, 152);
		contentPane.add(panel);
		panel.setLayout(null);
		// Explains the Item versus Item Sku level rule and how the two markups compound.
		HBLabel lblMarkup_1_1_1 = new HBLabel(true,
				"* Adjusting the Retail and/or Margin will set the Markup at the Item level if this is the Master Sku and the Item Sku level if this is not the Master Sku. It will set the Markup MSRP to the full markup, and then clear the Markup Retail.<br><br>** Markup MSRP is an % multiplied by the cost and then added to the cost. This would is the MSRP. Markup Retail is a % multiplied by the MSRP and then added back to the MSRP. This is used when you want to add an additional % on top of MSRP. If you don't want them to compound then only update the Markup MSRP.");
		lblMarkup_1_1_1.setBounds(10, 20, 505, 120);
		panel.add(lblMarkup_1_1_1);
		lblMarkup_1_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkup_1_1_1.setFontSize(12);
		// Shows the three formulas used by adjustByRetail, adjustByMargin and the margin refresh
		// in adjustByMarkup.
		HBPanel panelFormulas = new HBPanel("Formulas", true, false);
		panelFormulas.setBounds(556, 606, 214, 88);
		contentPane.add(panelFormulas);
		panelFormulas.setLayout(null);
		HBLabel lblEquationMargin = new HBLabel("Margin = (Retail - Cost) / Retail");
		lblEquationMargin.setBounds(10, 40, 201, 20);
		panelFormulas.add(lblEquationMargin);
		lblEquationMargin.setHorizontalAlignment(SwingConstants.CENTER);
		lblEquationMargin.setFontSize(14);
		HBLabel lblMarkup_1 = new HBLabel("Markup = (Retail - Cost) / Cost");
		lblMarkup_1.setBounds(10, 60, 201, 20);
		panelFormulas.add(lblMarkup_1);
		lblMarkup_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkup_1.setFontSize(14);
		HBLabel lblMarkup_1_2 = new HBLabel("Retail = Cost / (1 - Margin)");
		lblMarkup_1_2.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkup_1_2.setFontSize(14);
		lblMarkup_1_2.setBounds(10, 20, 201, 20);
		panelFormulas.add(lblMarkup_1_2);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnCancel.setBounds(556, 702, 102, 56);
		contentPane.add(btnCancel);
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(666, 702, 102, 56);
		contentPane.add(btnSave);
		lblMarkupWarningRetail.setFontColorToYellow();
	}

	/**
	 * Markups were already written onto the sku during editing, so saving only persists the sku
	 * and closes the dialog.
	 */
	protected void save() {
		itemSku.updateOrInsert(db);
		super.close();
	}

	/**
	 * Clearing the reference lets the caller detect a cancel through getItemSku.
	 */
	protected void cancel() {
		itemSku = null;
		super.close();
	}

	/**
	 * Returns the sku after a save and null after a cancel.
	 */
	public ItemSku getItemSku() {
		return itemSku;
	}
}
