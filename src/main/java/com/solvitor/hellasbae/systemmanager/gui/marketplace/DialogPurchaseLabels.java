/*
 * Lets a store order small and medium labels by loading the label, handling and shipping invoice
 * items from the global database and pricing whatever quantities are typed. The constructor builds
 * the widgets first and then loads prices, because loading writes into components that building
 * creates. Every quantity edit calls back into calculate, which refreshes the displayed totals,
 * rebuilds the list of purchase order line items and enables the Purchase button only when that
 * list is non-empty. The Purchase button reruns calculate and saves a purchase order from its
 * result.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrder;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogPurchaseLabels extends SMoKEDialogWithEscape implements CallbackHBTextField {
	private static final long serialVersionUID = 821883268181877482L;
	private static final Logger LOGGER = LogManager.getLogger();

	private HBPanel contentPane;
	private HBButton button = new HBButton("Purchase");
	/**
	 * Quantity inputs whose validated integers drive calculate; the callback registered in
	 * buildGUI reruns it on every change.
	 */
	private HBTextField txtSmallQuantity = new HBTextField("Small label quantity", 0, 1000, false, false, true);
	private HBTextField txtMediumQuantity = new HBTextField("Medium label quantity", 0, 1000, false, false, true);
	private JTextField txtSmallTotal;
	private JTextField txtMediumTotal;
	private JTextField txtHandlingCharge;
	private JTextField txtShippingEstimate;
	private JTextField txtTotal;
	/**
	 * Placeholder prices only; setupGUI replaces both with the formatted price of the matching
	 * invoice item from the database.
	 */
	private HBLabel lblMediumPrice = new HBLabel("X $10.99 =");
	private HBLabel lblSmallPrice = new HBLabel("X $14.99 =");

	/**
	 * Create the dialog.
	 */
	public DialogPurchaseLabels(HBUser user) {
		super(user);
		// buildGUI must run before setupGUI: setupGUI writes into txtHandlingCharge and the price
		// and usage labels, then calls calculate, which needs every total field to exist already.
		buildGUI();
		setupGUI();
	}
	
	/**
	 * Looks up the four invoice items by their database keys and shows their prices and usage
	 * units. It ends with calculate so the totals show before any quantity is typed.
	 */
	private void setupGUI() {
		// Setup prices
		itemSmallLabel = SmokeUtils.getDatabaseGlobal().invoiceItemGet("1.25-.5-DT-4");
		itemMediumLabel = SmokeUtils.getDatabaseGlobal().invoiceItemGet("1.5-1-DT-4");
		itemHandling = SmokeUtils.getDatabaseGlobal().invoiceItemGet("Handling Charge");
		itemShipping = SmokeUtils.getDatabaseGlobal().invoiceItemGet("Shipping");
		lblSmallPrice.setText("X " + Constants.CURRENCY.format(itemSmallLabel.getPricePerItem()) + " =");
		lblMediumPrice.setText("X " + Constants.CURRENCY.format(itemMediumLabel.getPricePerItem()) + " =");
		lblSmallUsageUnit.setText(itemSmallLabel.getUsageUnit());
		lblMediumUsageUnit.setText(itemMediumLabel.getUsageUnit());
		txtHandlingCharge.setText(Constants.CURRENCY.format(itemHandling.getPricePerItem()));
		
		calculate();
	}
	
	private void buildGUI() {
		setTitle("Label Ordering");
		setBounds(0, 0, 854, 574);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With no layout manager, every component is placed purely by its setBounds coordinates on
		// the 854 by 574 dialog.
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(21, 469, 804, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		HBLabel label_2 = new HBLabel("Small Labels (Barcode Size):");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setFontSize(18);
		label_2.setBounds(21, 107, 223, 30);
		contentPane.add(label_2);
		
		HBLabel label_4 = new HBLabel("Medium Labels (Box Size):");
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setFontSize(18);
		label_4.setBounds(21, 148, 223, 30);
		contentPane.add(label_4);
		
		txtSmallQuantity.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// Both quantity fields register id -1; valueUpdated ignores the id, so either field
		// triggers the same recalculation.
		txtSmallQuantity.setCallback(-1, this);
		txtSmallQuantity.setBounds(251, 107, 86, 30);
		contentPane.add(txtSmallQuantity);
		txtSmallQuantity.setColumns(10);
		
		txtMediumQuantity.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtMediumQuantity.setCallback(-1, this);
		txtMediumQuantity.setColumns(10);
		txtMediumQuantity.setBounds(251, 148, 86, 30);
		contentPane.add(txtMediumQuantity);
		
		HBLabel label = new HBLabel("Handling Charge*:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(18);
		label.setBounds(575, 189, 154, 30);
		contentPane.add(label);
		
		HBLabel label_1 = new HBLabel("Shipping Estimate**:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setFontSize(18);
		label_1.setBounds(529, 230, 200, 30);
		contentPane.add(label_1);
		
		lblSmallPrice.setHorizontalAlignment(SwingConstants.CENTER);
		lblSmallPrice.setFontSize(18);
		lblSmallPrice.setBounds(636, 107, 93, 30);
		contentPane.add(lblSmallPrice);
		
		// The total fields are read-only and are written only by setupGUI and calculate.
		txtSmallTotal = new JTextField();
		txtSmallTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSmallTotal.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtSmallTotal.setEditable(false);
		txtSmallTotal.setColumns(10);
		txtSmallTotal.setBounds(739, 107, 86, 30);
		contentPane.add(txtSmallTotal);
		
		txtMediumTotal = new JTextField();
		txtMediumTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMediumTotal.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtMediumTotal.setEditable(false);
		txtMediumTotal.setColumns(10);
		txtMediumTotal.setBounds(739, 148, 86, 30);
		contentPane.add(txtMediumTotal);
		
		txtHandlingCharge = new JTextField();
		txtHandlingCharge.setHorizontalAlignment(SwingConstants.RIGHT);
		txtHandlingCharge.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtHandlingCharge.setEditable(false);
		txtHandlingCharge.setColumns(10);
		txtHandlingCharge.setBounds(739, 189, 86, 30);
		contentPane.add(txtHandlingCharge);
		
		txtShippingEstimate = new JTextField();
		txtShippingEstimate.setHorizontalAlignment(SwingConstants.RIGHT);
		txtShippingEstimate.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtShippingEstimate.setEditable(false);
		txtShippingEstimate.setColumns(10);
		txtShippingEstimate.setBounds(739, 230, 86, 30);
		contentPane.add(txtShippingEstimate);
		
		lblMediumPrice.setHorizontalAlignment(SwingConstants.CENTER);
		lblMediumPrice.setFontSize(18);
		lblMediumPrice.setBounds(636, 148, 93, 30);
		contentPane.add(lblMediumPrice);
		
		txtTotal = new JTextField();
		txtTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotal.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTotal.setEditable(false);
		txtTotal.setColumns(10);
		txtTotal.setBounds(739, 271, 86, 30);
		contentPane.add(txtTotal);
		
		HBLabel lblTotal = new HBLabel("Shipping Estimate:");
		lblTotal.setText("Total:");
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setFontSize(18);
		lblTotal.setBounds(667, 271, 62, 30);
		contentPane.add(lblTotal);
		
		// The $75 in this note is fixed text and is kept in step with the threshold in
		// getHandlingCharge only by hand.
		HBLabel lblNotes = new HBLabel("<html>*&nbsp;&nbsp;The handling charge is waived when the order is over $75. This is per the<br>&nbsp;&nbsp;&nbsp;shipper and cannot be waived.<br>** The amount for shipping is just an estimate. The actual amount will be sent<br>&nbsp;&nbsp;&nbsp;to you in an invoice once shipped with the tracking number.</html>");
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblNotes.setFontSize(18);
		lblNotes.setFontName("Consolas");
		lblNotes.setBounds(21, 305, 804, 105);
		lblNotes.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		contentPane.add(lblNotes);
		
		// The enabled state of this button is set at the end of every calculate run.
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				purchase();
			}
		});
		button.setBounds(21, 408, 804, 50);
		contentPane.add(button);
		
		HBLabel label_7 = new HBLabel("Label Ordering");
		label_7.setHorizontalAlignment(SwingConstants.CENTER);
		label_7.setFontSize(60);
		label_7.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		label_7.setBounds(21, 11, 804, 85);
		contentPane.add(label_7);
		
		lblSmallUsageUnit.setHorizontalAlignment(SwingConstants.LEFT);
		lblSmallUsageUnit.setFontSize(18);
		lblSmallUsageUnit.setBounds(347, 107, 290, 30);
		contentPane.add(lblSmallUsageUnit);
		
		lblMediumUsageUnit.setHorizontalAlignment(SwingConstants.LEFT);
		lblMediumUsageUnit.setFontSize(18);
		lblMediumUsageUnit.setBounds(347, 148, 290, 30);
		contentPane.add(lblMediumUsageUnit);
	}
	
	protected void purchase() {
		// Rebuilds the line items from the current field values, so the order matches what is on
		// screen at the moment of the click; the button that calls this is enabled only when
		// calculate last produced a non-empty list.
		LinkedList<HBLineItem> lineItems = calculate();
		HBPurchaseOrder po = new HBPurchaseOrder(null, SmokeUtils.getStoreId(), null, -3, lineItems);
		// The save result supplies the id shown to the user and sent in the support message.
		HBResults r = po.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		JOptionPane.showMessageDialog(this, "<html>Purchase Order #" + r.getId() + " was placed with " + SMoKEMetaData.getSystemName() + ".</html>");
		SmokeUtils.sendTextMessageToSupport("LABEL ORDER PLACED!", "LABEL ORDER PLACED\n\nCheck PO #" + r.getId());
		setVisible(false);
	}
	
	// Prices
	private InvoiceItem itemSmallLabel = null;
	/**
	 * Although these initializers appear below the constructor, Java runs them before the
	 * constructor body, so the items setupGUI assigns are not reset to null.
	 */
	private InvoiceItem itemMediumLabel = null;
	private InvoiceItem itemHandling = null;
	private InvoiceItem itemShipping = null;
	
	/**
	 * Their text is replaced in setupGUI with each label item's usage unit.
	 */
	HBLabel lblMediumUsageUnit = new HBLabel("Usage Unit");
	HBLabel lblSmallUsageUnit = new HBLabel("Usage Unit");
	/**
	 * Recomputes the totals from the quantity fields and writes them to the read-only fields. It
	 * returns the label, handling and shipping line items, an empty list when no quantity is
	 * given, or null after an exception.
	 */
	protected LinkedList<HBLineItem> calculate() {
		Integer storeId = SmokeUtils.getStoreId();
		LinkedList<HBLineItem> lineItems = null;
		try {
			boolean applySalesTaxPA = SmokeUtils.applySalesTaxPA();
			boolean applySalesTaxPhiladelphia = SmokeUtils.applySalesTaxPhiladelphia();
			lineItems = new LinkedList<HBLineItem>();
			
			// A null quantity skips that size; any non-null value, zero included, adds a line item
			// for it.
			Integer smallQuantity = txtSmallQuantity.validateInteger();
			Integer mediumQuantity = txtMediumQuantity.validateInteger();
			double smallTotal = 0;
			double mediumTotal = 0;
			if (smallQuantity != null) {
				// Each size total is rounded on its own; for example, 3 labels at a price of 14.99
				// give 44.97.
				smallTotal = Utils.round(smallQuantity * itemSmallLabel.getPricePerItem());
				HBLineItem liSmall = InvoiceItem.createInvoiceLineItem(
						"hbPurchaseOrderLineItem", 
						storeId,
						itemSmallLabel,
						smallQuantity.intValue(),
						applySalesTaxPA,
						applySalesTaxPhiladelphia);
				lineItems.add(liSmall);
			}
			if (mediumQuantity != null) {
				mediumTotal = Utils.round(mediumQuantity * itemMediumLabel.getPricePerItem());
				HBLineItem liMedium = InvoiceItem.createInvoiceLineItem(
						"hbPurchaseOrderLineItem", 
						storeId,
						itemMediumLabel,
						mediumQuantity.intValue(),
						applySalesTaxPA,
						applySalesTaxPhiladelphia);
				lineItems.add(liMedium);
			}
			
			double subtotal = smallTotal + mediumTotal;
			
			// Shipping and handling are both based on the label subtotal alone, before handling is
			// added to it.
			double shipping = estimateShipping(subtotal);
			
			double handlingCharge = getHandlingCharge(subtotal);
			subtotal = subtotal + handlingCharge;
			txtHandlingCharge.setText(Constants.CURRENCY.format(handlingCharge));
			
			// For a 44.97 label subtotal and a handling price h, shipping is 14 and the total
			// shown is 44.97 + h + 14, with no tax included.
			double totalPreTax = Utils.round(subtotal + shipping);

			txtSmallTotal.setText(Constants.CURRENCY.format(smallTotal));
			txtMediumTotal.setText(Constants.CURRENCY.format(mediumTotal));
			txtShippingEstimate.setText(Constants.CURRENCY.format(shipping));
			txtTotal.setText(Constants.CURRENCY.format(totalPreTax));
			
			// Handling and shipping lines are added only when a label line exists, so an order
			// with no quantities stays empty and leaves the button disabled.
			if (lineItems.size() > 0) {
				if (handlingCharge > 0) {
					HBLineItem liHandling = InvoiceItem.createInvoiceLineItem(
							"hbPurchaseOrderLineItem", 
							storeId,
							itemHandling,
							1,
							applySalesTaxPA,
							applySalesTaxPhiladelphia);
					lineItems.add(liHandling);
				}
				// This overwrites the price on the shipping item loaded in setupGUI, so each run
				// prices it at the latest estimate. The line item's cost and unit price are also
				// set to the estimate directly.
				itemShipping.setPricePerItem(shipping);
				HBLineItem liShipping = InvoiceItem.createInvoiceLineItem(
						"hbPurchaseOrderLineItem", 
						storeId,
						itemShipping,
						1,
						applySalesTaxPA,
						applySalesTaxPhiladelphia);
				liShipping.setCostPerItem(shipping);
				liShipping.setPricePerUnit(shipping, applySalesTaxPA, applySalesTaxPhiladelphia);
				lineItems.add(liShipping);
			}
		} catch (ExceptionSaveProblem e) {
			LOGGER.info(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage());
			lineItems = null;
		} catch (ExceptionSmokeBasic e) {
			LOGGER.info(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage());
			lineItems = null;
		}
		// The button is enabled only for a non-null, non-empty list; this is the only check
		// standing before purchase.
		button.setEnabled(lineItems != null && lineItems.size() > 0);
		return lineItems;
	}

	/**
	 * The charge is waived only strictly above 75: a label subtotal of exactly 75.00 still pays
	 * the handling item's price, while 75.01 pays 0.
	 */
	private double getHandlingCharge(double subtotal) {
		double handlingCharge = itemHandling.getPricePerItem();
		if (subtotal > 75) {
			handlingCharge = 0;
		}
		return handlingCharge;
	}

	/**
	 * A subtotal of zero or below costs nothing. Otherwise 14 covers up to 200, and each further
	 * started 100 adds 5. For 250: the charge starts at 14 with 150 left, which is over 100, so 50
	 * remains and the charge is 19; then the loop stops. Exactly 200 stays at 14.
	 */
	private double estimateShipping(double subTotal) {
		double shipping = 0;
		if (subTotal > 0) {
			shipping = 14; // Each 100 after is + 5
			subTotal = subTotal - 100;
			while (subTotal > 100) {
				subTotal = subTotal - 100;
				shipping = shipping + 5;
			}
		}
		return shipping;
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		calculate();
	}
}
