/*
 * Dialog that reads a typed or scanned barcode and produces an ItemSkuBarcode for the SKU being
 * edited. The Add button, or input ending in "[CR]", runs checkAvailability. That method calls
 * getItemSkuBarcodeForInput, which looks the barcode up while excluding itemSkuIdToIgnore and
 * checks it against the local barcodesToNotUse set. A free barcode is assigned through
 * BarcodeFactory.setBarcodeToNewItemSku, the result is kept and the dialog hides; callers then
 * read it with getItemSkuBarcode. A barcode held by another SKU shows the "Barcode Unavailable"
 * panel with that SKU's brand, item and packaging, and Unlock Barcode assigns it here after an
 * access check and a confirmation.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogItemSkuBarcodeAdd extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 62753003361499090L;
	private HBPanel contentPane = new HBPanel(new Object());

	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private JTextField txtInput;

	/**
	 * Barcodes already on the SKU being edited; null skips this duplicate check.
	 */
	private HashSet<Long> barcodesToNotUse = null;
	/**
	 * SKU id passed both to the existence lookup and to the assignment call.
	 */
	private Integer itemSkuIdToIgnore = null; 
	private HBLabel lblPreviousItemBrand = new HBLabel();
	private HBLabel lblPreviousItem = new HBLabel();
	private HBLabel lblPreviousItemSku = new HBLabel();
	private HBPanel panelBarcodeUnavailable = new HBPanel("Barcode Unavailable", true);

	/**
	 * Stays null unless an assignment runs; Cancel leaves it null.
	 */
	private ItemSkuBarcode itemSkuBarcodeToReturn = null;

	public DialogItemSkuBarcodeAdd(HBUser user, Integer itemSkuIdToIgnore, HashSet<Long> barcodesToNotUse) {
		super(user);
		this.itemSkuIdToIgnore = itemSkuIdToIgnore;
		this.barcodesToNotUse = barcodesToNotUse;
		buildGUI();
		addAccesses(BarcodeFactory.getAccesses());
	}

	private void buildGUI() {
		setBounds(1, 1, 565, 466);
		setTitle ("Item Sku Barcode Tool");
		getContentPane().setLayout (new BorderLayout());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		{
			panelBarcodeUnavailable.setBounds(20, 78, 510, 272);
			contentPane.add(panelBarcodeUnavailable);
			panelBarcodeUnavailable.setLayout(null);
		}
		{
			HBLabel lblthisBarcodeWas = new HBLabel("<html>This Barcode was previously used on the item below. It is locked out from use. This is to prevent the barcode being used on different products. Clicking 'Unlock Barcode' will remove it from the Item below and add it to this Item that you are editing.");
			lblthisBarcodeWas.setBounds(10, 21, 490, 76);
			panelBarcodeUnavailable.add(lblthisBarcodeWas);
		}
		{
			HBButton btnUnlock = new HBButton("Unlock Barcode");
			btnUnlock.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					unlockBarcode();
				}
			});
			btnUnlock.setBounds(10, 217, 490, 44);
			panelBarcodeUnavailable.add(btnUnlock);
		}
		{
			HBLabel lblItemSku = new HBLabel();
			lblItemSku.setText("Item Sku:");
			lblItemSku.setHorizontalAlignment(SwingConstants.RIGHT);
			lblItemSku.setFontSize(18);
			lblItemSku.setBounds(10, 176, 79, 30);
			panelBarcodeUnavailable.add(lblItemSku);
		}
		{
			HBLabel lblItem = new HBLabel();
			lblItem.setText("Item:");
			lblItem.setHorizontalAlignment(SwingConstants.RIGHT);
			lblItem.setFontSize(18);
			lblItem.setBounds(10, 141, 79, 30);
			panelBarcodeUnavailable.add(lblItem);
		}
		{
			lblPreviousItem.setHorizontalAlignment(SwingConstants.LEFT);
			lblPreviousItem.setFontSize(18);
			lblPreviousItem.setBounds(95, 141, 405, 30);
			panelBarcodeUnavailable.add(lblPreviousItem);
		}
		{
			lblPreviousItemSku.setHorizontalAlignment(SwingConstants.LEFT);
			lblPreviousItemSku.setFontSize(18);
			lblPreviousItemSku.setBounds(95, 176, 405, 30);
			panelBarcodeUnavailable.add(lblPreviousItemSku);
		}
		{
			lblPreviousItemBrand.setHorizontalAlignment(SwingConstants.LEFT);
			lblPreviousItemBrand.setFontSize(18);
			lblPreviousItemBrand.setBounds(95, 108, 405, 30);
			panelBarcodeUnavailable.add(lblPreviousItemBrand);
		}
		{
			HBLabel lblBrand = new HBLabel();
			lblBrand.setText("Brand:");
			lblBrand.setHorizontalAlignment(SwingConstants.RIGHT);
			lblBrand.setFontSize(18);
			lblBrand.setBounds(10, 108, 79, 30);
			panelBarcodeUnavailable.add(lblBrand);
		}
		{
			HBLabel lblManfSku = new HBLabel();
			lblManfSku.setFontSize(18);
			lblManfSku.setText("Input Barcode:");
			lblManfSku.setHorizontalAlignment(SwingConstants.RIGHT);
			lblManfSku.setBounds(20, 23, 119, 25);
			contentPane.add(lblManfSku);
		}
		{
			txtInput = new JTextField();
			txtInput.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 30));
			txtInput.setColumns(10);
			txtInput.setBounds(149, 23, 242, 44);
			contentPane.add(txtInput);
		}
		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.setBounds(20, 361, 510, 44);
			contentPane.add(btnCancel);
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
		}
		{
			HBButton btnCheck = new HBButton("Add");
			btnCheck.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkAvailability();
				}

			});
			btnCheck.setBounds(401, 23, 129, 44);
			contentPane.add(btnCheck);
		}
		{
			txtInput.addKeyListener(new KeyAdapter() { // If the user shouldn't need to press enter (to use scanner).
				public void keyReleased(KeyEvent arg0) {
					// The suffix is left in the field. getBarcodeInput reduces the text to a
					// number through cleanBarcodeStringToLong and writes that number back into the
					// field.
					if (txtInput.getText().toUpperCase().endsWith("[CR]")) {
						//Found enter trigger button to get approval.
						checkAvailability();
					} 
				}
			});
		}
		
		// Hidden until a lookup finds the barcode on another SKU.
		panelBarcodeUnavailable.setVisible(false);
	}
	
	/**
	 * getItemSkuBarcodeForInput can already hide the dialog, for a duplicate on this SKU or for an
	 * existing barcode with no SKU that is not a Solvitor BAE barcode. The isVisible check keeps a
	 * second assignment from running after that.
	 */
	protected void checkAvailability () {
		//Check if the barcode already exists, but pass itemSkuIdToIgnore
		ItemSkuBarcode existingItemSkuBarcode = getItemSkuBarcodeForInput();
		
		if(isVisible()) {
			if(existingItemSkuBarcode == null) {
				//Good to go and set the barcode and return the new object.
				try {
					setItemSkuBarcodeAndClose(getBarcodeInput());
				} catch (ExceptionSmokeBasic e) {
					Utils.showMessageError(e);
				}				
			}else {
				getItemSkuBarcodeForInput();  //This will get the item information.
			}			
		}
	}

	/**
	 * A null barcode closes the dialog without assigning anything, so itemSkuBarcodeToReturn keeps
	 * its current value.
	 */
	private void setItemSkuBarcodeAndClose(Long barcode) {
		if(barcode != null) {
			itemSkuBarcodeToReturn = BarcodeFactory.setBarcodeToNewItemSku(user, barcode, itemSkuIdToIgnore, true);			
		}

		setVisible(false);
	}
	
	protected void unlockBarcode() {
		// The access check runs first; a denied user gets no confirmation prompt.
		if(SystemAccess.checkAndProcessFailure(AC.AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED, user)) {
			try {
				// Read from the field again, so the prompt shows the cleaned digits.
				Long barcode = getBarcodeInput();
				int option = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to unlock this barcode?<br><br>" + barcode + "<br><br>This will remove it from the existing item<br>and allow you to add it to this item.", "Are you sure?", JOptionPane.YES_NO_OPTION);
				if(option == JOptionPane.YES_OPTION) {
					//Assign the barcode to this item sku and close.
					setItemSkuBarcodeAndClose(barcode);
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}
		}
	}
	
	protected void viewItem() {
		// Uses the ids stored by the last lookup, which are both null when that lookup found no
		// owning SKU.
		MainFunctionsTS.viewItemDetails(user, this, itemIdUsingBarcode, itemSkuIdUsingBarcode);
		getItemSkuBarcodeForInput();  //Update the display.  Could have changed items.
	}
	
	/**
	 * Reset at the start of every lookup and set only when the barcode's owning SKU is found.
	 */
	private Integer itemIdUsingBarcode = null;
	private Integer itemSkuIdUsingBarcode = null;
	
	/**
	 * Returns the existing barcode record, or null when there is none, and refreshes the panel as
	 * a side effect. It may also close the dialog. For example, a barcode not found elsewhere but
	 * present in barcodesToNotUse shows an error and closes with no result.
	 */
	protected ItemSkuBarcode getItemSkuBarcodeForInput () {
		ItemSkuBarcode isb = null;
		
		itemIdUsingBarcode = null;
		itemSkuIdUsingBarcode = null;
		
		// Hidden first so a panel left over from an earlier lookup does not stay on screen.
		panelBarcodeUnavailable.setVisible(false);
		
		try {
			Long barcode = getBarcodeInput();
			isb = BarcodeFactory.getBarcodeIfExists(barcode, itemSkuIdToIgnore);
			boolean exists = isb != null;

			if(exists == false && barcodesToNotUse != null) {
				//If the barcode is already in the array of barcodes on this item (contains)
				boolean existsOnThisItem = barcodesToNotUse.contains(barcode);
				if(existsOnThisItem) {
					//Exists just on this item.
					Utils.showMessageError ("This barcode is already added to this Item Sku.");					
					setItemSkuBarcodeAndClose(null);
				}				
			}
			
			if(exists) {
				// A barcode record can exist with no SKU behind it; that case is handled in the
				// else branch.
				ItemSku is = BarcodeFactory.itemSkuGetFromBarcodex(barcode);
				if(is != null) {
					lblPreviousItemSku.setText(is.getPackagingTypeWithQuantity());
					// Loads the owning item to show its brand and name.
					HBItem item = db.itemGetFromId(is.getItemId());
					lblPreviousItemBrand.setText(item.getBrandName());
					lblPreviousItem.setText(item.getName());
					
					itemIdUsingBarcode = is.getItemId();
					itemSkuIdUsingBarcode = is.getItemSkuId();
					
					panelBarcodeUnavailable.setVisible(true);
				}else {
					// A barcode that exists without a sku is left alone when it is a Solvitor BAE
					// barcode, so the dialog stays open with no panel shown.
					if(isb.isSolvitorBAEBarcode()) {
						//Nothing is done for these barcodes.
					}else {
						//Allowance is good.
						setItemSkuBarcodeAndClose(getBarcodeInput());
					}
				}
			}else {
				panelBarcodeUnavailable.setVisible(false);
			}
			
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
		
		return isb;
	}

	/**
	 * Normalizes the input. On success the field is overwritten with the cleaned number, so later
	 * reads and the unlock prompt see the same digits. When cleaning yields null, it throws with a
	 * "numbers only" message.
	 */
	private Long getBarcodeInput() throws ExceptionSmokeBasic {
		Long barcode = BarcodeFactory.cleanBarcodeStringToLong(txtInput.getText());
		if (barcode != null) {
			txtInput.setText(String.valueOf(barcode));
			return barcode;
		} else {
			throw new ExceptionSmokeBasic("Must input numbers only.");
		}
	}

	/**
	 * Non-null only after a successful assignment; a cancelled or duplicate entry returns null.
	 */
	public ItemSkuBarcode getItemSkuBarcode() {
		return itemSkuBarcodeToReturn;
	}
}
