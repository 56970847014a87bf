/*
 * A Swing dialog for ordering cases of receipt paper in three sizes, each priced from a stored
 * invoice item and paired with a per-case shipping item. The constructor builds the
 * hand-positioned layout, then looks up the six invoice items in the global database, fills the
 * labels and runs calculate once. Each quantity field reports edits through valueUpdated, which
 * reruns calculate; calculate rewrites every total, returns the product line items, and turns the
 * Purchase button on only when there is at least one. purchase recomputes those line items, saves
 * them as a purchase order, shows the returned order number, notifies support and hides the
 * dialog.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrder;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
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

/**
 * Implements the text-field callback so that any edit in one of the three quantity fields leads
 * straight into calculate.
 */
public class DialogPurchaseReceiptPaper extends SMoKEDialogWithEscape implements CallbackHBTextField{

	private static final long serialVersionUID = -4531402126548500718L;

	private HBPanel contentPane;
	
	/**
	 * Purchase button; calculate enables it only when the last recomputation produced at least one
	 * product line item.
	 */
	private HBButton button = new HBButton("Purchase");
	private JTextField txtTotal;
	
	/**
	 * Case-quantity inputs, one per size; calculate reads each through validateInteger, and a null
	 * or non-positive result counts as zero cases with no line item.
	 */
	private HBTextField txtItemQuantityLarge = new HBTextField("33 Rolls of Receipt Paper Case Quantity", 0, 1000, false, false, true);
	private HBTextField txtItemQuantityMedium = new HBTextField("21 Rolls of Receipt Paper Case Quantity", 0, 1000, false, false, true);
	private HBTextField txtItemQuantitySmall = new HBTextField("8 Rolls of Receipt Paper Case Quantity", 0, 1000, false, false, true);
	
	/**
	 * Read-only per-size product totals, each written by calculate as quantity times the item's
	 * price per case, formatted with Constants.CURRENCY.
	 */
	private JTextField txtTotalItemLarge;
	private JTextField txtTotalItemMedium;
	private JTextField txtTotalItemSmall;
	
	private HBLabel lblItemLarge = new HBLabel("Receipt Paper");
	private HBLabel lblItemMedium = new HBLabel("Receipt Paper");
	private HBLabel lblItemSmall = new HBLabel("Receipt Paper");
	
	/**
	 * Labels start as "ERR" and are overwritten with customer descriptions in setupGUI or with
	 * price lines in calculate, so "ERR" stays on screen only if those steps never reach the
	 * label.
	 */
	private HBLabel lblShippingCustomerDescriptionLarge = new HBLabel("ERR");
	private HBLabel lblShippingCustomerDescriptionMedium = new HBLabel("ERR");
	private HBLabel lblShippingCustomerDescriptionSmall = new HBLabel("ERR");
	
	private HBLabel lblShippingPriceLarge = new HBLabel("ERR");
	private HBLabel lblShippingPriceMedium = new HBLabel("ERR");
	private HBLabel lblShippingPriceSmall = new HBLabel("ERR");
	
	private HBLabel lblItemPriceLarge = new HBLabel("ERR");	
	private HBLabel lblItemPriceMedium = new HBLabel("ERR");	
	private HBLabel lblItemPriceSmall = new HBLabel("ERR");	
			
	/**
	 * Read-only per-size shipping totals; buildGUI seeds them with "$0.00" and calculate replaces
	 * that on every run.
	 */
	private JTextField txtTotalShippingLarge;
	private JTextField txtTotalShippingMedium;
	private JTextField txtTotalShippingSmall;

	/**
	 * Product items looked up by exact name in setupGUI; calculate dereferences them, so they must
	 * be set before calculate first runs.
	 */
	private InvoiceItem itemLarge = null;
	private InvoiceItem itemMedium = null;
	private InvoiceItem itemSmall = null;
	
	/**
	 * Shipping items looked up in setupGUI; their prices enter the displayed totals, but calculate
	 * does not add them to the returned line items.
	 */
	private InvoiceItem itemShippingLarge = null;
	private InvoiceItem itemShippingMedium = null;
	private InvoiceItem itemShippingSmall = null;


	/**
	 * buildGUI must run first because it creates the text fields that setupGUI and calculate write
	 * into; with the order swapped, calculate would find those fields still null.
	 */
	public DialogPurchaseReceiptPaper(HBUser user){

		super(user);
		buildGUI();
		setupGUI();
		
	}
		
	/**
	 * Wires the quantity callbacks, loads each size's product and shipping items by name, shows
	 * their descriptions and prices, then computes the first set of totals.
	 */
	private void setupGUI(){

		// The ids 33, 21 and 8 are passed to the callback, but valueUpdated ignores the id, so
		// each field triggers the same full recomputation.
		txtItemQuantityLarge.setCallback(33, this);
		txtItemQuantityMedium.setCallback(21, this);
		txtItemQuantitySmall.setCallback(8, this);

		itemLarge = SmokeUtils.getDatabaseGlobal().invoiceItemGet("Receipt Paper - 33 Rolls");
		lblItemLarge.setText(itemLarge.getCustomerDescription());
		// Together with the quantity field to its left and the total field to its right, this
		// label completes a row that reads quantity, "X price =", total.
		lblItemPriceLarge.setText("X " + Constants.CURRENCY.format(itemLarge.getPricePerItem()) + " =");
		itemShippingLarge = SmokeUtils.getDatabaseGlobal().invoiceItemGet("USPS Flat Rate Shipping - Large");
		lblShippingCustomerDescriptionLarge.setText(itemShippingLarge.getCustomerDescription());
		
		itemMedium = SmokeUtils.getDatabaseGlobal().invoiceItemGet("Receipt Paper - 21 Rolls");
		lblItemMedium.setText(itemMedium.getCustomerDescription());
		lblItemPriceMedium.setText("X " + Constants.CURRENCY.format(itemMedium.getPricePerItem()) + " =");
		itemShippingMedium = SmokeUtils.getDatabaseGlobal().invoiceItemGet("USPS Flat Rate Shipping - Medium");
		lblShippingCustomerDescriptionMedium.setText(itemShippingMedium.getCustomerDescription());

		itemSmall = SmokeUtils.getDatabaseGlobal().invoiceItemGet("Receipt Paper - 08 Rolls");
		lblItemSmall.setText(itemSmall.getCustomerDescription());
		lblItemPriceSmall.setText("X " + Constants.CURRENCY.format(itemSmall.getPricePerItem()) + " =");
		itemShippingSmall = SmokeUtils.getDatabaseGlobal().invoiceItemGet("USPS Flat Rate Shipping - Padded Envelope");
		lblShippingCustomerDescriptionSmall.setText(itemShippingSmall.getCustomerDescription());

		
		// Runs once with whatever the fields hold at start; if every quantity yields null or a
		// value of zero or less, the list is empty and the Purchase button is disabled.
		calculate();
		
	}
	
	/**
	 * Builds every component with absolute bounds: the large rows sit at y 107 and 148, medium at
	 * 189 and 230, small at 271 and 312, and the total at 353, with the note and buttons below.
	 */
	private void buildGUI(){
			
		setTitle("Receipt Paper Ordering");

		setBounds(0, 0, 734, 671);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// A null layout means each component's setBounds alone fixes its place, so any moved or
		// added component needs its coordinates adjusted by hand.
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(21, 562, 675, 50);
		contentPane.add(btnCancel);

		// Cancel closes the dialog without saving anything.
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		lblItemLarge.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemLarge.setFontSize(18);
		lblItemLarge.setBounds(54, 107, 352, 30);
		contentPane.add(lblItemLarge);

		txtItemQuantityLarge.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtItemQuantityLarge.setBounds(416, 107, 86, 30);
		contentPane.add(txtItemQuantityLarge);
		txtItemQuantityLarge.setColumns(10);

		lblItemPriceLarge.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemPriceLarge.setFontSize(18);
		lblItemPriceLarge.setBounds(499, 107, 101, 30);
		contentPane.add(lblItemPriceLarge);

		lblShippingPriceLarge.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShippingPriceLarge.setFontSize(18);
		lblShippingPriceLarge.setBounds(416, 148, 184, 30);		
		contentPane.add(lblShippingPriceLarge);

		txtTotalItemLarge = new JTextField();
		txtTotalItemLarge.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotalItemLarge.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTotalItemLarge.setEditable(false);
		txtTotalItemLarge.setColumns(10);
		txtTotalItemLarge.setBounds(610, 107, 86, 30);
		contentPane.add(txtTotalItemLarge);

		txtTotal = new JTextField();
		txtTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotal.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTotal.setEditable(false);
		txtTotal.setColumns(10);
		txtTotal.setBounds(610, 353, 86, 30);
		contentPane.add(txtTotal);

		// The constructor text is replaced immediately, so the label shows "Total:".
		HBLabel lblTotal = new HBLabel("Shipping Estimate:");
		lblTotal.setText("Total:");
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setFontSize(18);
		lblTotal.setBounds(538, 353, 62, 30);
		contentPane.add(lblTotal);

		// The Purchase button hands off to purchase, which recomputes before saving.
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				purchase();
			}
		});
		button.setBounds(21, 501, 675, 50);
		contentPane.add(button);
		
		HBLabel lblTitle = new HBLabel("Receipt Paper Ordering");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(60);
		lblTitle.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblTitle.setBounds(21, 11, 675, 85);
		contentPane.add(lblTitle);
		
		lblShippingCustomerDescriptionLarge.setHorizontalAlignment(SwingConstants.LEFT);
		lblShippingCustomerDescriptionLarge.setFontSize(18);
		lblShippingCustomerDescriptionLarge.setBounds(79, 148, 331, 30);
		contentPane.add(lblShippingCustomerDescriptionLarge);
		
		txtTotalShippingLarge = new JTextField();
		txtTotalShippingLarge.setText("$0.00");
		txtTotalShippingLarge.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotalShippingLarge.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTotalShippingLarge.setEditable(false);
		txtTotalShippingLarge.setColumns(10);
		txtTotalShippingLarge.setBounds(610, 148, 86, 30);
		contentPane.add(txtTotalShippingLarge);
		
		lblItemMedium.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemMedium.setFontSize(18);
		lblItemMedium.setBounds(54, 189, 352, 30);
		contentPane.add(lblItemMedium);
		
		lblShippingCustomerDescriptionMedium.setHorizontalAlignment(SwingConstants.LEFT);
		lblShippingCustomerDescriptionMedium.setFontSize(18);
		lblShippingCustomerDescriptionMedium.setBounds(79, 230, 331, 30);
		contentPane.add(lblShippingCustomerDescriptionMedium);
		
		txtItemQuantityMedium.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtItemQuantityMedium.setColumns(10);
		txtItemQuantityMedium.setBounds(416, 189, 86, 30);
		contentPane.add(txtItemQuantityMedium);
		
		lblShippingPriceMedium.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShippingPriceMedium.setFontSize(18);
		lblShippingPriceMedium.setBounds(416, 230, 184, 30);
		contentPane.add(lblShippingPriceMedium);
		
		lblItemPriceMedium.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemPriceMedium.setFontSize(18);
		lblItemPriceMedium.setBounds(499, 189, 101, 30);
		contentPane.add(lblItemPriceMedium);
		
		txtTotalItemMedium = new JTextField();
		txtTotalItemMedium.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotalItemMedium.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTotalItemMedium.setEditable(false);
		txtTotalItemMedium.setColumns(10);
		txtTotalItemMedium.setBounds(610, 189, 86, 30);
		contentPane.add(txtTotalItemMedium);
		
		txtTotalShippingMedium = new JTextField();
		txtTotalShippingMedium.setText("$0.00");
		txtTotalShippingMedium.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotalShippingMedium.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTotalShippingMedium.setEditable(false);
		txtTotalShippingMedium.setColumns(10);
		txtTotalShippingMedium.setBounds(610, 230, 86, 30);
		contentPane.add(txtTotalShippingMedium);
				
		
		HBLabel lblNote = new HBLabel(true, "Note: This is an estimate. The prices of receipt paper fluctuate, but we purchase in bulk. "
				+ "In addition, USPS has been raising their flat rate box cost as well. These are not markup items for us, "
				+ "but something we offer as a convenience. Given that, you will be charged the current rate which will not be "
				+ "more than 10% of what is shown on the screen. If prices exceed 10%, then we will contact you prior to shipping "
				+ "and can cancel if you wish. This rarely happens, but it has so we want to be transparent. " 
				+ "These prices are accurate as of 05.11.22.");
		lblNote.setFontColorToYellow();
		lblNote.setHorizontalAlignment(SwingConstants.LEFT);
		lblNote.setBounds(21, 394, 675, 100);
		contentPane.add(lblNote);
		
		txtTotalShippingSmall = new JTextField();
		txtTotalShippingSmall.setText("$0.00");
		txtTotalShippingSmall.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotalShippingSmall.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTotalShippingSmall.setEditable(false);
		txtTotalShippingSmall.setColumns(10);
		txtTotalShippingSmall.setBounds(610, 312, 86, 30);
		contentPane.add(txtTotalShippingSmall);
		
		lblShippingPriceSmall.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShippingPriceSmall.setFontSize(18);
		lblShippingPriceSmall.setBounds(416, 312, 184, 30);
		contentPane.add(lblShippingPriceSmall);
		
		txtTotalItemSmall = new JTextField();
		txtTotalItemSmall.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotalItemSmall.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTotalItemSmall.setEditable(false);
		txtTotalItemSmall.setColumns(10);
		txtTotalItemSmall.setBounds(610, 271, 86, 30);
		contentPane.add(txtTotalItemSmall);
		
		lblItemPriceSmall.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemPriceSmall.setFontSize(18);
		lblItemPriceSmall.setBounds(499, 271, 101, 30);
		contentPane.add(lblItemPriceSmall);
		
		txtItemQuantitySmall.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtItemQuantitySmall.setColumns(10);
		txtItemQuantitySmall.setBounds(416, 271, 86, 30);
		contentPane.add(txtItemQuantitySmall);
		
		lblItemSmall.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemSmall.setFontSize(18);
		lblItemSmall.setBounds(54, 271, 352, 30);
		contentPane.add(lblItemSmall);
		
		lblShippingCustomerDescriptionSmall.setHorizontalAlignment(SwingConstants.LEFT);
		lblShippingCustomerDescriptionSmall.setFontSize(18);
		lblShippingCustomerDescriptionSmall.setBounds(79, 312, 410, 30);
		contentPane.add(lblShippingCustomerDescriptionSmall);
		

	}
	
	/**
	 * Recomputes the line items from the current fields rather than reusing an earlier result, so
	 * the saved order matches what the dialog shows at the moment of the click.
	 */
	protected void purchase() {

		LinkedList<HBLineItem> lineItems = calculate();

		// The order carries the current store id and only the product line items from calculate.
		HBPurchaseOrder po = new HBPurchaseOrder(null, SmokeUtils.getStoreId(), null, -3, lineItems);
		// The id in the returned result is used as the order number in both the user message and
		// the support notice.
		HBResults r = po.updateOrInsert(SmokeUtils.getDatabaseGlobal());

		// showMessageDialog blocks until the user dismisses it, so the support notice is sent
		// afterwards.
		JOptionPane.showMessageDialog(this, "<html>Purchase Order #" + r.getId() + " was placed with " + SMoKEMetaData.getSystemName() + ".<br><br>Write "
												+ "this number down for your records.</html>");
		
		SmokeUtils.sendTextMessageToSupport("RECEIPT PAPER ORDER PLACED!", "RECEIPT PAPER ORDER PLACED\n\nCheck PO #" + r.getId());
		
		// Hides the dialog instead of calling close as Cancel does.
		setVisible(false);
		
	}

	/**
	 * Reads the three quantities, builds one line item for each positive quantity, and writes
	 * every per-row and grand total to the screen. For example, 2 large cases at 40.00 give an
	 * item total of 80.00, plus shipping 2 × 15.00 = 30.00; with the other rows at zero, the total
	 * field shows 110.00. Returns the line item list, or null if an ExceptionSmokeBasic is raised.
	 */
	protected LinkedList<HBLineItem> calculate() {
			
		LinkedList<HBLineItem> lineItems = null;
		
		try{
			
			// Both tax flags are read once and passed to each line item created below, so all
			// three sizes are taxed the same way.
			boolean applySalesTaxPA = SmokeUtils.applySalesTaxPA();
			boolean applySalesTaxPhiladelphia = SmokeUtils.applySalesTaxPhiladelphia();

			lineItems = new LinkedList<HBLineItem>();
			
			/////large
			Integer itemQuantity30 = txtItemQuantityLarge.validateInteger();
			double itemTotal30 = 0d;
			// Null, zero and negative inputs fall through to the else branch, which sets the
			// quantity to 0; the row then shows "0 X price =" with zero totals and contributes no
			// line item.
			if(itemQuantity30 != null && itemQuantity30 > 0){
				// The product total is rounded with Utils.round per row before it is summed.
				itemTotal30 = Utils.round((itemQuantity30 * itemLarge.getPricePerItem()));
				// The line item is built from the stored invoice item and the entered quantity,
				// with the type string "hbPurchaseOrderLineItem" and the store id.
				HBLineItem liItem = InvoiceItem.createInvoiceLineItem("hbPurchaseOrderLineItem", SmokeUtils.getStoreId(), itemLarge, itemQuantity30, applySalesTaxPA, applySalesTaxPhiladelphia);
				lineItems.add(liItem);
			}else{
				itemQuantity30 = 0;
			}

			double shippingTotal30 = 0;
			// Shipping is charged per case and is not rounded here: 3 cases at 12.50 give 37.50,
			// and rounding happens only on the grand total.
			if(itemQuantity30 != null)
				shippingTotal30 = (itemShippingLarge.getPricePerItem() * itemQuantity30);

			// The label shows the normalized quantity, so an empty or invalid field displays 0.
			lblShippingPriceLarge.setText(itemQuantity30 + " X " + Constants.CURRENCY.format(itemShippingLarge.getPricePerItem()) + " =");
			txtTotalShippingLarge.setText(Constants.CURRENCY.format(shippingTotal30));
			
			txtTotalItemLarge.setText(Constants.CURRENCY.format(itemTotal30));
			
			
			/////medium
			Integer itemQuantityMedium = txtItemQuantityMedium.validateInteger();
			double itemTotalMedium = 0d;
			// The same rule as the large row: only a positive quantity creates a line item and a
			// nonzero product total.
			if(itemQuantityMedium != null && itemQuantityMedium > 0){
				itemTotalMedium = Utils.round((itemQuantityMedium * itemMedium.getPricePerItem()));
				HBLineItem liItem = InvoiceItem.createInvoiceLineItem("hbPurchaseOrderLineItem", SmokeUtils.getStoreId(), itemMedium, itemQuantityMedium, applySalesTaxPA, applySalesTaxPhiladelphia);
				lineItems.add(liItem);
			}else{
				itemQuantityMedium = 0;
			}
			

			double shippingTotalMedium = 0;
			if(itemQuantityMedium != null)
				shippingTotalMedium = (itemShippingMedium.getPricePerItem() * itemQuantityMedium);

			// Shipping for the medium row uses the medium shipping item's price times the medium
			// case count.
			lblShippingPriceMedium.setText(itemQuantityMedium + " X " + Constants.CURRENCY.format(itemShippingMedium.getPricePerItem()) + " =");
			txtTotalShippingMedium.setText(Constants.CURRENCY.format(shippingTotalMedium));
			
			txtTotalItemMedium.setText(Constants.CURRENCY.format(itemTotalMedium));
			
			/////small
			Integer itemQuantitySmall = txtItemQuantitySmall.validateInteger();
			double itemTotalSmall = 0d;
			// The same rule again for the small size, using the small product and its shipping
			// item.
			if(itemQuantitySmall != null && itemQuantitySmall > 0){
				itemTotalSmall = Utils.round((itemQuantitySmall * itemSmall.getPricePerItem()));
				HBLineItem liItem = InvoiceItem.createInvoiceLineItem("hbPurchaseOrderLineItem", SmokeUtils.getStoreId(), itemSmall, itemQuantitySmall, applySalesTaxPA, applySalesTaxPhiladelphia);
				lineItems.add(liItem);
			}else{
				itemQuantitySmall = 0;
			}
			

			double shippingTotalSmall = 0;
			if(itemQuantitySmall != null)
				shippingTotalSmall = (itemShippingSmall.getPricePerItem() * itemQuantitySmall);

			// The small row's shipping label follows the same quantity X price format as the other
			// two rows.
			lblShippingPriceSmall.setText(itemQuantitySmall + " X " + Constants.CURRENCY.format(itemShippingSmall.getPricePerItem()) + " =");
			txtTotalShippingSmall.setText(Constants.CURRENCY.format((shippingTotalSmall)));
			
			txtTotalItemSmall.setText(Constants.CURRENCY.format((itemTotalSmall)));
			
			// Sums all six row values, the three product totals and the three shipping totals,
			// including the unrounded shipping amounts.
			double subtotal = itemTotal30 + shippingTotal30 + itemTotalMedium + shippingTotalMedium + itemTotalSmall + shippingTotalSmall;			
			// A single rounding of the sum gives the displayed total; the returned line items
			// carry no total of their own.
			double total = Utils.round(subtotal);

			txtTotal.setText(Constants.CURRENCY.format(total));
						
		}catch(ExceptionSmokeBasic e){
			
			// An ExceptionSmokeBasic raised anywhere in the try is logged and shown to the user.
			// Fields written before the failure keep their new values, later ones keep their old
			// values, and the method returns null.
			LOGGER.info(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage());
			lineItems = null;
		}

		// Null after an exception, or an empty list when no quantity is positive, both disable
		// Purchase.
		button.setEnabled((lineItems != null && lineItems.size() > 0));
		
		return lineItems;

	}
	
	/**
	 * Ignores the id, the new value and the validity flag, and recomputes all three rows on every
	 * field update.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		calculate();
	}

	
}
