package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class DialogItemDetails extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField
{
	/**
	 * The callback id for the item name field is the hash of this string. Any other field
	 * registered on this dialog's callback must use a different id, or the handler cannot tell the
	 * two fields apart.
	 */
	private static final int ITEM_NAME			= "ITEM_NAME".hashCode();
	
	private HBLabel labellblAutoAdjustMS		= new HBLabel(autoAdjustString);
	private HBLabel lblAutoAdjustTS				= new HBLabel(autoAdjustString);
	
	private boolean saveToDatabase				= true;
	
	private HBLabel lblErrorMasterSku			= new HBLabel("");
	private HBLabel lblErrorTransactionSku		= new HBLabel("");
	
	private HBItem item							= null;
	private HBPanel contentPane;
	private HBPanel panelProductTypeDetails		= new HBPanel("Item Meta Data", true, true);
	private HBTextField txtLength				= new HBTextField("Length", 0d, 1000d, false, false, true);	
	private HBTextField txtRingGauge			= new HBTextField("Ring Gauge", 0, 200, false, false, true);
	private HBButton btnChangeBrand				= new HBButton("Change", 2);
	private HBButton btnSetupGUIButton			= new HBButton("Setup GUI Button");
	private HBPanel pSearchTags					= new HBPanel("Search Tags", true, true);
	private HBCheckBox cbActive;
	private JComboBox<CigarColor> cboColor;
	private JComboBox<CigarStrength> cboStrength;
	private JComboBox<CigarBody> cboBody;
	private JComboBox<CigarShape> cboShape;
	private HBTextField txtName;
	private HBButton btnConvertToShowCostAndRetailAtTimeOfTransaction = new HBButton("Convert Item to Provide<br>Cost & Retail<br>At Time of Transaction");
	private PanelTag panelTag2;
	private HBButton btnDeleteItem				= new HBButton("Delete<br>Item");
	private HBTable tableCountry;
	private HBTable tableWrapper;
	private HBTable tableFiller;
	private HBTable tableBinder;
	private HBPanel panelAverageCost			= new HBPanel("Average Cost", true, true);
	private HBButton btnCompanyRemove			= new HBButton("-");
	private HBLabel lblAverageCostLabel			= new HBLabel(true, "<center>Calculated<br>Average Cost");
	private HBLabel lblAverageCost				= new HBLabel("$0,000.00");
	private HBButton btnViewAverageCostCalculation = new HBButton("View Average Cost Calculation");
	private HBButton btnViewAverageCost			= new HBButton("View<br>Average<br>Cost");
	private JTextPane txtNotes					= new JTextPane();
	private HBComboBox<ProductType> cboProductTypeO;
	private HBCheckBox cbReprintLabels;
	private HBButton btnCancel;
	
	private JList<String> listSearchTerms 		= new JList<String>(searchTermsModel);
	private HBButton btnSave					= new HBButton("Save");
	private HBButton btnAddSearchTerm			= new HBButton("+");
	private HBButton btnViewTransactions		= new HBButton("View Transactions<br>& QOH/PO History");
	private HBLabel lblQuantityOnHand			= new HBLabel(true, "<center>Quantity On Hand");
	private HBLabel lblQOH						= new HBLabel("00000");
	private HBLabel lblInventoryOnOrder			= new HBLabel(true, "Ordered = " + 0);
	private HBLabel lblInventoryOnBackorder		= new HBLabel(true, "Backordered = " + 0);
	private HBButton btnRemoveSearchTerm		= new HBButton("-");
	private HBButton btnCreateItemLikeThisItem	= new HBButton("Create New Item<br>Like This Item");
	
	private HBPanel pItemSkus					= new HBPanel("Item Skus", true, true);
	private JTextField txtReceiptName;
	
	private HBButton btnsetItemreorderAlert		= new HBButton("Set Item<br>Reorder Alert");
	private HBButton btnSetDesired				= new HBButton("Set Desired<br>Display & Backstock");
	private HBLabel lblReceiptName				= new HBLabel("");
	private HBButton btnUpdateReceiptName		= new HBButton("Update Short Name", 1);
	private JTextField txtBrand;
	private HBButton btnAdjustQOH;
	private HBPanel panelInventory				= new HBPanel("Inventory & Transaction/Purchasing Details", true, true);
	private HBButton btnAddCountry;
	private HBButton btnRemoveCountry;
	private JScrollPane spCompanies				= new JScrollPane();
	private JScrollPane spBinder				= new JScrollPane();
	private JScrollPane spFiller				= new JScrollPane();
	private JScrollPane spWrapper				= new JScrollPane();
	private JScrollPane spItemSkus				= new JScrollPane();
	private JScrollPane spBasicTransactionSkuBarcodes = new JScrollPane();
	private JScrollPane spBasicMasterSkuBarcodes= new JScrollPane();
	private JScrollPane spCountry				= new JScrollPane();
	private HBLabel lblreceiptname;
	private HBLabel lblBrandLine				= new HBLabel(true, true, "Brand<br>Line");
	private JComboBox<BrandLine> cboBrandLine	= new JComboBox<BrandLine>();
	private HBButton btnBrandLine;
	private HBButton btnRemoveBinder;
	private HBButton btnAddBinder;
	private HBButton btnAddFiller;
	private HBButton btnRemoveFiller;

	/**
	 * Builds the whole dialog with absolute positioning (null layouts throughout), so every bounds
	 * value is a pixel position inside its parent panel. The action listeners wired here read the
	 * item field when clicked, so item must be assigned before the user can press any SKU, barcode
	 * or items-per-SKU button; item starts as null.
	 */
	private void buildGUI()
	{
		// The window is placed at (1, 1) and sized 1920 by 1000. All child bounds below assume
		// this size, and several buttons sit at x 1715 or y 865.
		setBounds(1, 1, 1920, 1000);
		
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBPanel pDetails = new HBPanel("Item Details", true, true);
		pDetails.setBounds(15, 14, 662, 427);
		contentPane.add(pDetails);
		pDetails.setLayout(null);
		
		HBLabel lblName = new HBLabel(true, true, "Full<br>Name");
		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblName.setBounds(10, 50, 36, 25);
		pDetails.add(lblName);
		lblName.setHorizontalAlignment(4);								
			
		HBLabel lblBrand = new HBLabel("Brand");
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblBrand.setBounds(10, 20, 36, 25);
		pDetails.add(lblBrand);
		lblBrand.setHorizontalAlignment(4);
		
		txtName = new HBTextField(null, "Item Name", JLabel.TOP, true, false, true);
		// The field reports its changes back through this dialog's CallbackHBTextField
		// implementation, tagged with ITEM_NAME.
		txtName.setCallback(ITEM_NAME, this);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtName.setBounds(52, 50, 598, 25);
		pDetails.add(txtName);
		txtName.setColumns(10);
		
		txtReceiptName = new JTextField();
		txtReceiptName.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 14));
		// The length display is recomputed on every key release, so it tracks typing, pasting with
		// keys and deletions without waiting for focus loss.
		txtReceiptName.addKeyListener(new KeyAdapter()
		{	
			@Override
			public void keyReleased(KeyEvent evt)
			{
				updateReceiptNameLength();
			}
		});
		txtReceiptName.setColumns(18);
		txtReceiptName.setBounds(52, 80, 240, 25);
		pDetails.add(txtReceiptName);
		
		lblReceiptName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblReceiptName.setHorizontalAlignment(JLabel.LEFT);
		lblReceiptName.setBounds(302, 80, 234, 25);
		pDetails.add(lblReceiptName);
		
		txtBrand = new JTextField();
		txtBrand.setFont(new Font("Tahoma", Font.PLAIN, 14));
		// The brand is not typed here. It changes only through the Change button next to it.
		txtBrand.setEditable(false);
		txtBrand.setColumns(10);
		txtBrand.setBounds(52, 20, 240, 25);
		pDetails.add(txtBrand);
		
		btnChangeBrand.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnChangeBrand.setBackground(SystemColor.activeCaption);
		btnChangeBrand.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeBrand();
			}
		});
		btnChangeBrand.setBounds(302, 20, 85, 25);
		pDetails.add(btnChangeBrand);
		
		cboBrandLine.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboBrandLine.setBounds(435, 20, 159, 25);
		pDetails.add(cboBrandLine);
		
		lblBrandLine.setVerticalAlignment(JLabel.TOP);
		lblBrandLine.setHorizontalAlignment(JLabel.RIGHT);
		lblBrandLine.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblBrandLine.setBounds(381, 20, 46, 28);
		pDetails.add(lblBrandLine);
		
		lblreceiptname = new HBLabel(true, true, "Short<br>Name");
		lblreceiptname.setVerticalAlignment(SwingConstants.TOP);
		lblreceiptname.setHorizontalAlignment(JLabel.RIGHT);
		lblreceiptname.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblreceiptname.setBounds(10, 80, 36, 25);
		pDetails.add(lblreceiptname);

		/*** Item SKUS ***/
		
		pItemSkus.setBounds(687, 217, 1018, 413);
		contentPane.add(pItemSkus);
		pItemSkus.setLayout(null);

		// pItemSkuAdvanced gets its bounds here but is added to pItemSkus further down, after the
		// other two SKU panels. Its null layout is set later still, before its children are
		// placed.
		pItemSkuAdvanced.setBounds(10, 20, 998, 320);
		
		/*** Basic Settings ***/
		pItemSkuBasic.setBounds(10, 20, 998, 320);
		pItemSkus.add(pItemSkuBasic);
		pItemSkuBasic.setLayout(null);

		pItemSkuBasicMasterSku.setBounds(10, 11, 972, 150);
		pItemSkuBasic.add(pItemSkuBasicMasterSku);
		pItemSkuBasicMasterSku.setLayout(null);
		
		lblTheMasterItem.setFontSize(12);
		lblTheMasterItem.setVerticalAlignment(SwingConstants.TOP);
		lblTheMasterItem.setBounds(10, 16, 940, 15);
		pItemSkuBasicMasterSku.add(lblTheMasterItem);
		
		chckbxBasicMasterSkuActive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				basicMasterSkuActiveAdjusted();
			}
		});
		chckbxBasicMasterSkuActive.setBounds(10, 34, 80, 17);
		pItemSkuBasicMasterSku.add(chckbxBasicMasterSkuActive);
		
		pItemSkuBasicMasterItemSkuDetails.setBounds(10, 58, 957, 81);
		pItemSkuBasicMasterSku.add(pItemSkuBasicMasterItemSkuDetails);
		pItemSkuBasicMasterItemSkuDetails.setLayout(null);
		
		HBLabel lblNumberOfItems = new HBLabel("items in a");
		lblNumberOfItems.setBounds(101, 2, 64, 25);
		pItemSkuBasicMasterItemSkuDetails.add(lblNumberOfItems);
		
		HBLabel lblPrice = new HBLabel("Cost");
		lblPrice.setBounds(0, 38, 46, 25);
		pItemSkuBasicMasterItemSkuDetails.add(lblPrice);
		
		HBLabel lblRetail = new HBLabel("Retail");
		lblRetail.setBounds(129, 38, 46, 25);
		pItemSkuBasicMasterItemSkuDetails.add(lblRetail);
		
		txtBasicMasterSkuItemsPerSku = new HBTextField("Number of Items in Master Sku", 2, true);
		txtBasicMasterSkuItemsPerSku.setBounds(0, 2, 59, 25);
		pItemSkuBasicMasterItemSkuDetails.add(txtBasicMasterSkuItemsPerSku);
		txtBasicMasterSkuItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicMasterSkuItemsPerSku.setColumns(10);
		
		// The label occupies exactly the same rectangle as the items-per-SKU text field above, so
		// the two overlay each other in the same spot.
		lblBasicMasterSkuItemsPerSku.setBounds(0, 2, 59, 25);
		pItemSkuBasicMasterItemSkuDetails.add(lblBasicMasterSkuItemsPerSku);
		lblBasicMasterSkuItemsPerSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblBasicMasterSkuItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		cboBasicMasterSkuPackaging.setBounds(167, 2, 153, 25);
		pItemSkuBasicMasterItemSkuDetails.add(cboBasicMasterSkuPackaging);
		cboBasicMasterSkuPackaging.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		txtBasicMasterSkuCost = new HBTextField("Cost of Master Sku", 3, true);
		txtBasicMasterSkuCost.setBounds(41, 38, 74, 25);
		pItemSkuBasicMasterItemSkuDetails.add(txtBasicMasterSkuCost);
		txtBasicMasterSkuCost.setHorizontalAlignment(4);
		txtBasicMasterSkuCost.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicMasterSkuCost.setColumns(10);
		
		txtBasicMasterSkuRetail = new HBTextField("Retail of Master Sku", 3, true);
		txtBasicMasterSkuRetail.setBounds(173, 38, 74, 25);
		pItemSkuBasicMasterItemSkuDetails.add(txtBasicMasterSkuRetail);
		txtBasicMasterSkuRetail.setHorizontalAlignment(4);
		txtBasicMasterSkuRetail.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicMasterSkuRetail.setColumns(10);
		
		spBasicMasterSkuBarcodes.setBounds(345, 0, 169, 70);
		pItemSkuBasicMasterItemSkuDetails.add(spBasicMasterSkuBarcodes);
		
		btnAddBarcodesBasicMasterSku.setBounds(524, 0, 46, 30);
		pItemSkuBasicMasterItemSkuDetails.add(btnAddBarcodesBasicMasterSku);
		// Each barcode action follows the same order: fetch the master SKU, pass it through the
		// barcode helper, hand the returned SKU back to the item, then resync the master SKU
		// panel. The helper's return value is used rather than the original reference, so the item
		// is refreshed before the display is.
		btnAddBarcodesBasicMasterSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getMasterSku();
					
				itemSku = barcodeAdd(itemSku, tableBasicMasterSkuBarcodes);
				
				item.itemSkuAdd(itemSku);
				syncMasterItemSku();
			}
		});
		btnAddBarcodesBasicMasterSku.setFontSize(20);
		btnAddBarcodesBasicMasterSku.setBorderWidth(2);
		
		btnRemoveBarcodesBasicMasterSku.setBounds(524, 40, 46, 30);
		pItemSkuBasicMasterItemSkuDetails.add(btnRemoveBarcodesBasicMasterSku);
		btnRemoveBarcodesBasicMasterSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getMasterSku();
				
				itemSku = barcodeRemove(itemSku, tableBasicMasterSkuBarcodes);

				item.itemSkuAdd(itemSku);
				syncMasterItemSku();
			}
		});
		btnRemoveBarcodesBasicMasterSku.setFontSize(30);
		// Removal starts disabled, so a barcode cannot be removed before something enables the
		// button.
		btnRemoveBarcodesBasicMasterSku.setEnabled(false);
		btnRemoveBarcodesBasicMasterSku.setBorderWidth(2);
		
		HBButton btnGenerateBarcodesBasicMasterSku = new HBButton("Generate<br>New<br>Barcode");
		btnGenerateBarcodesBasicMasterSku.setBounds(580, 0, 74, 70);
		pItemSkuBasicMasterItemSkuDetails.add(btnGenerateBarcodesBasicMasterSku);
		btnGenerateBarcodesBasicMasterSku.setBorderWidth(2);
		btnGenerateBarcodesBasicMasterSku.setFontSize(16);
		
		btnBasicMasterSkuItemsPerSkuNotEditable.setBounds(64, 2, 31, 25);
		pItemSkuBasicMasterItemSkuDetails.add(btnBasicMasterSkuItemsPerSkuNotEditable);
		
		btnBasicMasterSkuItemsPerSkuNotEditable.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// The same explanation routine serves both the master and the transaction
				// items-per-SKU buttons; only the SKU passed in differs.
				whyCantItemsPerSkuBeEdited(item.getMasterSku());
			}
		});
		btnBasicMasterSkuItemsPerSkuNotEditable.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBasicMasterSkuItemsPerSkuNotEditable.setBorderWidth(1);
		
		btnBasicMasterSkuRetail.setBounds(257, 38, 31, 25);
		pItemSkuBasicMasterItemSkuDetails.add(btnBasicMasterSkuRetail);
		
		btnBasicMasterSkuRetail.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The master and transaction retail buttons both call this same routine, which
				// takes no SKU argument.
				whyCantAdjustRetail();
			}
		});
		btnBasicMasterSkuRetail.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBasicMasterSkuRetail.setBorderWidth(1);
		
		lblErrorMasterSku.setBounds(664, 0, 288, 80);
		pItemSkuBasicMasterItemSkuDetails.add(lblErrorMasterSku);
		
		labellblAutoAdjustMS.setBounds(0, 68, 335, 15);
		pItemSkuBasicMasterItemSkuDetails.add(labellblAutoAdjustMS);
		labellblAutoAdjustMS.setVerticalAlignment(SwingConstants.TOP);
		labellblAutoAdjustMS.setHorizontalAlignment(4);
		labellblAutoAdjustMS.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		labellblAutoAdjustMS.setFontColorToYellow();
		lblErrorMasterSku.setFontColorToRed();
		
		btnGenerateBarcodesBasicMasterSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getMasterSku();
				
				itemSku = generateNewBarcode(tableBasicMasterSkuBarcodes, itemSku);
				
				item.itemSkuAdd(itemSku);
				syncMasterItemSku();
			}
		});
		
		pItemSkuBasicTransactionItemSku.setLayout(null);
		pItemSkuBasicTransactionItemSku.setBounds(10, 161, 972, 159);
		pItemSkuBasic.add(pItemSkuBasicTransactionItemSku);
		
		lblTheTransactionItem.setVerticalAlignment(SwingConstants.TOP);
		lblTheTransactionItem.setFontSize(12);
		lblTheTransactionItem.setBounds(10, 16, 940, 30);
		pItemSkuBasicTransactionItemSku.add(lblTheTransactionItem);
		
		chckbxBasicTransactionSkuActive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				basicTransactionSkuActiveAdjusted();
			}
		});
		chckbxBasicTransactionSkuActive.setBounds(10, 53, 80, 17);
		pItemSkuBasicTransactionItemSku.add(chckbxBasicTransactionSkuActive);
		
		pItemSkuBasicTransactionItemSkuDetails.setBounds(10, 73, 952, 81);
		pItemSkuBasicTransactionItemSku.add(pItemSkuBasicTransactionItemSkuDetails);
		pItemSkuBasicTransactionItemSkuDetails.setLayout(null);
		
		txtBasicTransactionSkuItemsPerSku = new HBTextField("Number of Items in Transaction Sku", 2, true);
		txtBasicTransactionSkuItemsPerSku.setBounds(0, 0, 59, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(txtBasicTransactionSkuItemsPerSku);
		txtBasicTransactionSkuItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicTransactionSkuItemsPerSku.setColumns(10);
		
		// This label overlays the transaction items-per-SKU text field in the same rectangle,
		// matching the master SKU layout above.
		lblBasicTransactionSkuItemsPerSku.setBounds(0, 0, 59, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(lblBasicTransactionSkuItemsPerSku);
		lblBasicTransactionSkuItemsPerSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblBasicTransactionSkuItemsPerSku.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		btnBasicTransactionSkuItemsPerSkuNotEditable.setBounds(64, 1, 31, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(btnBasicTransactionSkuItemsPerSkuNotEditable);
		
		btnBasicTransactionSkuItemsPerSkuNotEditable.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				whyCantItemsPerSkuBeEdited(item.getTransactionSku(true));
			}
		});
		
		btnBasicTransactionSkuItemsPerSkuNotEditable.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBasicTransactionSkuItemsPerSkuNotEditable.setBorderWidth(1);
		
		HBLabel lblItemsInATransaction = new HBLabel("items in a");
		lblItemsInATransaction.setBounds(101, 1, 64, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(lblItemsInATransaction);
		
		lblCostTransactionSkuCost.setBounds(0, 36, 46, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(lblCostTransactionSkuCost);
		
		txtBasicTransactionSkuCost = new HBTextField("Cost of Transaction Sku", 3, true);
		txtBasicTransactionSkuCost.setBounds(41, 36, 74, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(txtBasicTransactionSkuCost);
		txtBasicTransactionSkuCost.setHorizontalAlignment(4);
		txtBasicTransactionSkuCost.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicTransactionSkuCost.setColumns(10);
		
		HBLabel lblTransactionRetail = new HBLabel("Retail");
		lblTransactionRetail.setBounds(129, 36, 46, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(lblTransactionRetail);
		
		txtBasicTransactionSkuRetail = new HBTextField("Retail of Transaction Sku", 3, true);
		txtBasicTransactionSkuRetail.setBounds(173, 36, 74, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(txtBasicTransactionSkuRetail);
		txtBasicTransactionSkuRetail.setHorizontalAlignment(4);
		txtBasicTransactionSkuRetail.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtBasicTransactionSkuRetail.setColumns(10);
		
		cboBasicTransactionSkuPackaging.setBounds(167, 1, 153, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(cboBasicTransactionSkuPackaging);
		cboBasicTransactionSkuPackaging.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		spBasicTransactionSkuBarcodes.setBounds(345, 1, 169, 70);
		pItemSkuBasicTransactionItemSkuDetails.add(spBasicTransactionSkuBarcodes);
		
		lblAutoAdjustTS.setBounds(0, 64, 335, 17);
		pItemSkuBasicTransactionItemSkuDetails.add(lblAutoAdjustTS);
		lblAutoAdjustTS.setVerticalAlignment(SwingConstants.TOP);
		lblAutoAdjustTS.setHorizontalAlignment(4);
		lblAutoAdjustTS.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		btnAddBarcodesBasicTransactionSku.setBounds(524, 1, 46, 30);
		pItemSkuBasicTransactionItemSkuDetails.add(btnAddBarcodesBasicTransactionSku);
		
		// These actions mirror the master SKU barcode actions, but they use the SKU from
		// getTransactionSku(true) and resync the transaction panel instead.
		btnAddBarcodesBasicTransactionSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getTransactionSku(true);
					
				itemSku = barcodeAdd(itemSku, tableBasicTransactionSkuBarcodes);
				
				item.itemSkuAdd(itemSku);
				syncTransactionItemSku();
			}
		});
		btnAddBarcodesBasicTransactionSku.setFontSize(20);
		btnAddBarcodesBasicTransactionSku.setBorderWidth(2);
		
		btnRemoveBarcodesBasicTransactionSku.setBounds(524, 41, 46, 30);
		pItemSkuBasicTransactionItemSkuDetails.add(btnRemoveBarcodesBasicTransactionSku);
		btnRemoveBarcodesBasicTransactionSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getTransactionSku(true);
				itemSku = barcodeRemove(itemSku, tableBasicTransactionSkuBarcodes);
				item.itemSkuAdd(itemSku);
				syncTransactionItemSku();
			}
		});
		btnRemoveBarcodesBasicTransactionSku.setFontSize(30);
		
		// Removal starts disabled here, as it does for the master SKU barcodes.
		btnRemoveBarcodesBasicTransactionSku.setEnabled(false);
		
		btnRemoveBarcodesBasicTransactionSku.setBorderWidth(2);
		
		HBButton btnGenerateBarcodesBasicTransactionSku = new HBButton("Generate<br>New<br>Barcode");
		btnGenerateBarcodesBasicTransactionSku.setBounds(580, 2, 74, 69);
		pItemSkuBasicTransactionItemSkuDetails.add(btnGenerateBarcodesBasicTransactionSku);
		btnGenerateBarcodesBasicTransactionSku.setBorderWidth(2);
		
		btnGenerateBarcodesBasicTransactionSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ItemSku itemSku = item.getTransactionSku(true);
				
				itemSku = generateNewBarcode(tableBasicTransactionSkuBarcodes, itemSku);
				
				item.itemSkuAdd(itemSku);
				syncTransactionItemSku();
			}
		});
		
		btnGenerateBarcodesBasicTransactionSku.setFontSize(16);
		
		btnBasicTransactionSkuRetail.setBounds(257, 36, 31, 25);
		pItemSkuBasicTransactionItemSkuDetails.add(btnBasicTransactionSkuRetail);
		
		btnBasicTransactionSkuRetail.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				whyCantAdjustRetail();
			}
		});
		btnBasicTransactionSkuRetail.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBasicTransactionSkuRetail.setBorderWidth(1);
								
		lblErrorTransactionSku.setBounds(664, 8, 288, 63);
		pItemSkuBasicTransactionItemSkuDetails.add(lblErrorTransactionSku);
		
		lblErrorTransactionSku.setFontColorToRed();
		
		lblAutoAdjustTS.setFontColorToYellow();
		
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.setBounds(10, 20, 998, 320);
		pItemSkus.add(pItemSkuCostAndRetailProvidedAtTimeOfTransaction);
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.setLayout(null);
		
		HBLabel lblThisItemIs = new HBLabel(true, 
				"This item is set to not have predefined cost and retail information. " +
				"When added to a transaction, the user will be prompted to provide these " +
				"details and a description. You can also provide the defaults below.");
		
		lblThisItemIs.setFontSize(20);
		lblThisItemIs.setVerticalAlignment(SwingConstants.TOP);
		// The negative y offset pushes the top of this tall label above the panel's visible area,
		// so only its lower part is shown.
		lblThisItemIs.setBounds(10, -291, 978, 422);
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.add(lblThisItemIs);
		
		btnConvertToRegular.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				convertToRegularItem();
			}
		});
		btnConvertToRegular.setBounds(10, 231, 360, 44);
		pItemSkuCostAndRetailProvidedAtTimeOfTransaction.add(btnConvertToRegular);
		
		pItemSkus.add(pItemSkuAdvanced);
		
		btnBrandLine = new HBButton("Add", 2);
		btnBrandLine.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				adjustBrandLines();			
			}
		});
		btnBrandLine.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnBrandLine.setBounds(604, 20, 46, 25);
		pDetails.add(btnBrandLine);
		
		HBLabel lblNotes = new HBLabel(true, "General Notes");
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNotes.setBounds(52, 146, 167, 14);
		pDetails.add(lblNotes);
		
		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(52, 160, 294, 81);
		pDetails.add(scrollPaneNotes);
		
		// This replaces the JTextPane created in the field initializer. It must happen before the
		// scroll pane's viewport is set, so that the pane shown is the one txtNotes refers to
		// afterwards.
		txtNotes = new JTextPane();
		scrollPaneNotes.setViewportView(txtNotes);
		
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		btnUpdateReceiptName.setBounds(526, 80, 104, 45);
		pDetails.add(btnUpdateReceiptName);
		
		btnUpdateReceiptName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				updateReceiptNameButtonClicked();
			}
		});
		
		btnUpdateReceiptName.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		HBLabel lblProductType = new HBLabel(true, true, "Product<br>Type");
		lblProductType.setBounds(10, 110, 36, 28);
		pDetails.add(lblProductType);
		lblProductType.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblProductType.setVerticalAlignment(SwingConstants.TOP);
		lblProductType.setHorizontalAlignment(4);
		
		cboProductTypeO = new HBComboBox<ProductType>("Product Type");
		cboProductTypeO.setBounds(52, 110, 167, 25);
		pDetails.add(cboProductTypeO);
		cboProductTypeO.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		// The constructor text is replaced a few lines below by setText("Active Item").
		cbActive = new HBCheckBox("Active", true);
		cbActive.setBounds(52, 248, 89, 20);
		pDetails.add(cbActive);
		cbActive.setText("Active Item");
		
		cbActive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				activeClicked();
			}
		});
		
		cbActive.setHorizontalAlignment(SwingConstants.LEFT);
		
		btnSetupGUIButton.setVerticalAlignment(SwingConstants.TOP);
		btnSetupGUIButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setupGUIButton();
			}
		});
		btnSetupGUIButton.setFontSize(14);
		btnSetupGUIButton.setBounds(491, 249, 159, 31);
		pDetails.add(btnSetupGUIButton);
		
		pSearchTags.setBounds(491, 281, 159, 136);
		pDetails.add(pSearchTags);
		pSearchTags.setLayout(null);
		
		JScrollPane spSearchTerms = new JScrollPane();
		spSearchTerms.setBounds(10, 21, 140, 58);
		pSearchTags.add(spSearchTerms);
		
		listSearchTerms.setFont(new Font("Tahoma", Font.PLAIN, 14));
		spSearchTerms.setViewportView(listSearchTerms);
		
		btnRemoveSearchTerm.setBorderWidth(2);
		btnRemoveSearchTerm.setBounds(10, 90, 65, 35);
		pSearchTags.add(btnRemoveSearchTerm);
		
		btnRemoveSearchTerm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				removeSearchTerm();
			}
		});
		
		btnRemoveSearchTerm.setFont(new Font("Tahoma", Font.PLAIN, 28));
		
		btnAddSearchTerm.setBorderWidth(2);
		btnAddSearchTerm.setBounds(85, 90, 65, 35);
		pSearchTags.add(btnAddSearchTerm);
		
		btnAddSearchTerm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addSearchTerm();
			}
		});
		
		btnAddSearchTerm.setFont(new Font("Tahoma", Font.PLAIN, 28));
		
		btnAddItemNotes.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addItemNotes();
			}
		});
		btnAddItemNotes.setFontSize(14);
		btnAddItemNotes.setBounds(52, 367, 160, 49);
		pDetails.add(btnAddItemNotes);
		
		panelMinimumPurchasingAge.setLayout(null);
		panelMinimumPurchasingAge.setBounds(218, 252, 262, 71);
		pDetails.add(panelMinimumPurchasingAge);
		
		rdMinAgeUseProductType.setBounds(6, 20, 243, 23);
		panelMinimumPurchasingAge.add(rdMinAgeUseProductType);
		rdMinAgeSetItemSpecific.setText("Set specific to this item");
		rdMinAgeSetItemSpecific.setBounds(6, 41, 208, 23);
		panelMinimumPurchasingAge.add(rdMinAgeSetItemSpecific);
		
		txtMinAgeItemSpecific = new JTextField();
		txtMinAgeItemSpecific.setHorizontalAlignment(SwingConstants.CENTER);
		// The item-specific minimum age field starts at "21" until other code sets it.
		txtMinAgeItemSpecific.setText("21");
		txtMinAgeItemSpecific.setFont(new Font("Consolas", Font.PLAIN, 14));
		txtMinAgeItemSpecific.setColumns(18);
		txtMinAgeItemSpecific.setBounds(209, 42, 40, 19);
		panelMinimumPurchasingAge.add(txtMinAgeItemSpecific);
		
		panelEligibleForRewards.setLayout(null);
		panelEligibleForRewards.setBounds(218, 345, 262, 71);
		pDetails.add(panelEligibleForRewards);
		
		rdEligibleForRewardsUseProductTypeDefault.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				eligibleForRewardsAdjust();
			}
		});
		rdEligibleForRewardsUseProductTypeDefault.setBounds(6, 20, 243, 23);
		panelEligibleForRewards.add(rdEligibleForRewardsUseProductTypeDefault);
		
		rdEligibleForRewardsSpecificToThisItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				eligibleForRewardsAdjust();
			}
		});
		rdEligibleForRewardsSpecificToThisItem.setText("Set specific to this item");
		rdEligibleForRewardsSpecificToThisItem.setBounds(6, 41, 200, 23);
		panelEligibleForRewards.add(rdEligibleForRewardsSpecificToThisItem);
		
		cboEligibleForRewards.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// The rewards combo box starts disabled. The two radio buttons above both call
		// eligibleForRewardsAdjust, which is where a choice between the product type default and
		// the item-specific value is acted on.
		cboEligibleForRewards.setEnabled(false);
		// "NO" is added first and "YES" second, so they sit at index 0 and 1 respectively. Any
		// code that reads or sets this combo box by index depends on that order.
		cboEligibleForRewards.addItem("NO");
		cboEligibleForRewards.addItem("YES");
		cboEligibleForRewards.setBounds(203, 42, 49, 19);
		panelEligibleForRewards.add(cboEligibleForRewards);
		
		cbIsSellable.setBounds(52, 294, 145, 20);
		pDetails.add(cbIsSellable);
		
		cbDoAnalytics.setBounds(52, 340, 145, 20);
		pDetails.add(cbDoAnalytics);
		
		JScrollPane scrollPaneTransactionNotes = new JScrollPane();
		scrollPaneTransactionNotes.setBounds(356, 160, 294, 81);
		pDetails.add(scrollPaneTransactionNotes);
		
		txtTransactionNotes.setFont(new Font("Tahoma", Font.PLAIN, 14));
		scrollPaneTransactionNotes.setViewportView(txtTransactionNotes);
		
		HBLabel lblTransactionNotes = new HBLabel(true, "Transaction Notes");
		lblTransactionNotes.setVerticalAlignment(SwingConstants.TOP);
		lblTransactionNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblTransactionNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblTransactionNotes.setBounds(356, 146, 158, 14);
		pDetails.add(lblTransactionNotes);
		
		cbIsRecommendable.setBounds(52, 317, 145, 20);
		pDetails.add(cbIsRecommendable);
		
		pItemSkuAdvanced.setLayout(null);
	
		spItemSkus.setBounds(17, 69, 701, 243);
		pItemSkuAdvanced.add(spItemSkus);
		
		btnItemSkuAdd.setBounds(728, 69, 71, 71);
		pItemSkuAdvanced.add(btnItemSkuAdd);
		btnItemSkuAdd.setBorderWidth(2);
		btnItemSkuAdd.setFontSize(40);
		
		btnItemSkuEdit.setBounds(809, 69, 71, 71);
		pItemSkuAdvanced.add(btnItemSkuEdit);
		btnItemSkuEdit.setBorderWidth(2);
		btnItemSkuEdit.setFontSize(50);
		
		btnItemSkuRemove.setBounds(890, 69, 71, 71);
		pItemSkuAdvanced.add(btnItemSkuRemove);
		
		btnItemSkuRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemSkuRemove();
			}
		});
		btnItemSkuRemove.setBorderWidth(2);
		btnItemSkuRemove.setFontSize(50);
		
		chckbxShowActiveOnly = new HBCheckBox("Show active only");
		chckbxShowActiveOnly.setBounds(17, 42, 419, 20);
		pItemSkuAdvanced.add(chckbxShowActiveOnly);
		
		chckbxShowActiveOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				activeItemSkuClicked();
			}
		});
		
		// Swing's setSelected does not fire ActionListeners, so this initial check does not run
		// activeItemSkuClicked. The starting table filter has to be applied elsewhere.
		chckbxShowActiveOnly.setSelected(true);
		
		HBButton btnSetMasterSku = new HBButton("Set<br>Master<br>Sku");
		btnSetMasterSku.setBounds(728, 241, 233, 71);
		pItemSkuAdvanced.add(btnSetMasterSku);
		btnSetMasterSku.setFontSize(16);
		btnSetMasterSku.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemSkuSetAsMaster();
			}
		});
		btnSetMasterSku.setBorderWidth(2);
		
		HBLabel lblTheItemIn = new HBLabel(true, 
				"The Item SKU in the table below that has a gray background is your Master Item SKU. This is the Item SKU used when calculating profit.");
		lblTheItemIn.setBounds(17, 11, 944, 24);
		pItemSkuAdvanced.add(lblTheItemIn);
		lblTheItemIn.setFontColorToYellow();
		lblTheItemIn.setVerticalAlignment(SwingConstants.TOP);
		lblTheItemIn.setHorizontalAlignment(SwingConstants.CENTER);
		lblTheItemIn.setFontSize(15);
		
		HBPanel panelReceivingPO = new HBPanel("When an item is received on a PO", true, true);
		panelReceivingPO.setBounds(10, 345, 478, 56);
		pItemSkus.add(panelReceivingPO);
		panelReceivingPO.setLayout(null);
		
		cbOnReceivingPOPrintItemSkuLabels.setBounds(16, 22, 187, 23);
		panelReceivingPO.add(cbOnReceivingPOPrintItemSkuLabels);
		cbOnReceivingPOPrintIndividualItemLabels.setBounds(205, 22, 264, 22);
		panelReceivingPO.add(cbOnReceivingPOPrintIndividualItemLabels);
		
		// Both PO receiving label options start disabled, so the user cannot change them until
		// something enables them.
		cbOnReceivingPOPrintIndividualItemLabels.setEnabled(false);
		cbOnReceivingPOPrintItemSkuLabels.setEnabled(false);
		
		btnItemSkuToggleView.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				toggleItemSkuView();
			}
		});
		btnItemSkuToggleView.setFontSize(16);
		btnItemSkuToggleView.setBorderWidth(2);
		btnItemSkuToggleView.setBounds(736, 368, 270, 33);
		pItemSkus.add(btnItemSkuToggleView);
		
		btnItemSkuEdit.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e) 
		    {
		    	itemSkuEdit();
		    }
		});
		
		btnItemSkuAdd.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e) 
		    {
		    	itemSkuAdd();
		    }
		});
						
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 29));
		
		btnSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{	
				saveItem(true);
			}
		});
		
		btnCreateItemLikeThisItem.setFont(new Font("Tahoma", Font.PLAIN, 23));

		btnCreateItemLikeThisItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// An exception thrown while creating the copy is only printed to the console. The
				// user gets no message, and this dialog stays open.
				try
				{
					createItemLikeThisItem();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
			}
		});
		
		btnCreateItemLikeThisItem.setBounds(1009, 865, 197, 81);
		contentPane.add(btnCreateItemLikeThisItem);
		
		// Visibility is read once, while the GUI is being built. Changing saveToDatabase after
		// this point does not show or hide the button unless it is set again.
		btnCreateItemLikeThisItem.setVisible(saveToDatabase);
		
		btnSave.setBounds(1528, 865, 177, 81);
		contentPane.add(btnSave);
		
		// btnSave is the button passed to Utils.setDefaultButton.
		Utils.setDefaultButton(btnSave);
		
		btnCancel = new HBButton("Cancel");
		
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 29));

		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				close();
			}
		});
		btnCancel.setBounds(1715, 865, 177, 81);
		contentPane.add(btnCancel);
		
		panelProductTypeDetails.setLayout(null);
		panelProductTypeDetails.setBounds(15, 452, 662, 384);
		contentPane.add(panelProductTypeDetails);
		
		HBLabel lblLength = new HBLabel("Length");
		lblLength.setVerticalAlignment(SwingConstants.TOP);
		lblLength.setBounds(21, 26, 46, 14);
		panelProductTypeDetails.add(lblLength);
		lblLength.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblLength.setHorizontalAlignment(4);
		
		txtLength.setBounds(77, 26, 93, 25);
		panelProductTypeDetails.add(txtLength);
		txtLength.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtLength.setColumns(10);
		txtLength.addFocusListener(new SelectAllTextFocusAdapter(txtLength));
		
		txtRingGauge.setBounds(233, 26, 93, 25);
		panelProductTypeDetails.add(txtRingGauge);
		txtRingGauge.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtRingGauge.setColumns(10);
		txtRingGauge.addFocusListener(new SelectAllTextFocusAdapter(txtRingGauge));
		
		HBLabel lblRingGauge = new HBLabel(true, true, "Ring<br>Gauge");
		lblRingGauge.setVerticalAlignment(SwingConstants.TOP);
		lblRingGauge.setBounds(173, 26, 46, 32);
		panelProductTypeDetails.add(lblRingGauge);
		lblRingGauge.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblRingGauge.setHorizontalAlignment(4);
		
		cboShape = new JComboBox<CigarShape>();
		cboShape.setBounds(395, 100, 249, 25);
		panelProductTypeDetails.add(cboShape);
		cboShape.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		cboBody = new JComboBox<CigarBody>();
		cboBody.setBounds(77, 100, 249, 25);
		panelProductTypeDetails.add(cboBody);
		cboBody.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		HBLabel lblShape = new HBLabel("Shape");
		lblShape.setVerticalAlignment(SwingConstants.TOP);
		lblShape.setBounds(339, 100, 46, 14);
		panelProductTypeDetails.add(lblShape);
		lblShape.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblShape.setHorizontalAlignment(4);
		
		HBLabel lblBody = new HBLabel("Body");
		lblBody.setVerticalAlignment(SwingConstants.TOP);
		lblBody.setBounds(21, 100, 46, 14);
		panelProductTypeDetails.add(lblBody);
		lblBody.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblBody.setHorizontalAlignment(4);
		
		HBLabel lblCountry = new HBLabel("Country");
		lblCountry.setBounds(17, 138, 60, 14);
		panelProductTypeDetails.add(lblCountry);
		lblCountry.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblCountry.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblWrapper = new HBLabel("Wrapper");
		lblWrapper.setBounds(339, 138, 61, 14);
		panelProductTypeDetails.add(lblWrapper);
		lblWrapper.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblWrapper.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblBinder = new HBLabel("Binder");
		lblBinder.setBounds(17, 260, 46, 14);
		panelProductTypeDetails.add(lblBinder);
		lblBinder.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblBinder.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblFiller = new HBLabel("Filler");
		lblFiller.setBounds(339, 260, 64, 14);
		panelProductTypeDetails.add(lblFiller);
		lblFiller.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblFiller.setHorizontalAlignment(SwingConstants.LEFT);
		
		btnAddCountry = new HBButton("+");
		btnAddCountry.setBounds(270, 154, 56, 46);
		panelProductTypeDetails.add(btnAddCountry);
		
		btnAddCountry.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The country, binder, filler and wrapper tables share the same add and remove
				// routines. Each passes its own table, plus a label string on add.
				addCountry("Origin", tableCountry);
			}
		});
		
		btnAddCountry.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnRemoveCountry = new HBButton("-");
		btnRemoveCountry.setBounds(270, 203, 56, 46);
		panelProductTypeDetails.add(btnRemoveCountry);
		
		btnRemoveCountry.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeCountry(tableCountry);
			}
		});
		
		btnRemoveCountry.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		spCountry.setBounds(17, 154, 243, 95);
		panelProductTypeDetails.add(spCountry);
		
		spWrapper.setBounds(336, 154, 243, 95);
		panelProductTypeDetails.add(spWrapper);
		
		spFiller.setBounds(336, 275, 243, 95);
		panelProductTypeDetails.add(spFiller);
		
		spBinder.setBounds(17, 275, 243, 95);
		panelProductTypeDetails.add(spBinder);
		
		btnRemoveBinder = new HBButton("-");
		btnRemoveBinder.setBounds(270, 324, 56, 46);
		panelProductTypeDetails.add(btnRemoveBinder);
		
		btnRemoveBinder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Binder, filler and wrapper rows are removed through removeCountry; only the
				// table argument differs.
				removeCountry(tableBinder);
			}
		});
		
		btnRemoveBinder.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnAddBinder = new HBButton("+");
		btnAddBinder.setBounds(270, 275, 56, 46);
		panelProductTypeDetails.add(btnAddBinder);
		
		btnAddBinder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addCountry("Binder", tableBinder);
			}
		});
		
		btnAddBinder.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnAddFiller = new HBButton("+");
		btnAddFiller.setBounds(588, 275, 56, 46);
		panelProductTypeDetails.add(btnAddFiller);
		
		btnAddFiller.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addCountry("Filler", tableFiller);
			}
		});
		
		btnAddFiller.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnRemoveFiller = new HBButton("-");
		// This button is positioned one pixel further right than the filler add button above it (x
		// 589 versus 588).
		btnRemoveFiller.setBounds(589, 324, 56, 46);
		panelProductTypeDetails.add(btnRemoveFiller);
		
		btnRemoveFiller.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeCountry(tableFiller);
			}
		});
		
		btnRemoveFiller.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnAddWrapper = new HBButton("+");
		btnAddWrapper.setBounds(588, 154, 56, 46);
		panelProductTypeDetails.add(btnAddWrapper);
		
		btnAddWrapper.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addCountry("Wrapper", tableWrapper);
			}
		});
		
		btnAddWrapper.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		btnRemoveWrapper = new HBButton("-");
		btnRemoveWrapper.setBounds(588, 203, 56, 46);
		panelProductTypeDetails.add(btnRemoveWrapper);
		
		btnRemoveWrapper.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeCountry(tableWrapper);
			}
		});
		
		btnRemoveWrapper.setFont(new Font("Tahoma", Font.BOLD, 26));
		
		HBLabel lblStrength = new HBLabel("Strength");
		lblStrength.setVerticalAlignment(SwingConstants.TOP);
		lblStrength.setBounds(7, 62, 61, 14);
		panelProductTypeDetails.add(lblStrength);
		lblStrength.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblStrength.setHorizontalAlignment(4);
		
		cboStrength = new JComboBox<CigarStrength>();
		cboStrength.setBounds(77, 62, 249, 25);
		panelProductTypeDetails.add(cboStrength);
		cboStrength.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		cboColor = new JComboBox<CigarColor>();
		cboColor.setBounds(396, 62, 249, 25);
		panelProductTypeDetails.add(cboColor);
		cboColor.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		HBLabel lblColor = new HBLabel("Color");
		lblColor.setVerticalAlignment(SwingConstants.TOP);
		lblColor.setBounds(339, 62, 46, 14);
		panelProductTypeDetails.add(lblColor);
		lblColor.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblColor.setHorizontalAlignment(4);		
		
		btnDeleteItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemRemove();
			}
		});
		
		btnDeleteItem.setBounds(874, 865, 125, 81);
		contentPane.add(btnDeleteItem);
		
		panelInventory.setBounds(687, 14, 494, 192);
		contentPane.add(panelInventory);
		panelInventory.setLayout(null);
				
		btnAdjustQOH = new HBButton("Adjust<br>QOH");
		btnAdjustQOH.setFontSize(14);
		btnAdjustQOH.setBorderWidth(2);
		btnAdjustQOH.setBounds(173, 23, 148, 44);
		panelInventory.add(btnAdjustQOH);
		btnAdjustQOH.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				adjustQOH();
			}
		});
		btnViewTransactions.setBorderWidth(2);
		btnViewTransactions.setBounds(331, 23, 148, 44);
		panelInventory.add(btnViewTransactions);
		
		btnViewTransactions.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewQOH();
			}
		});
		
		btnViewTransactions.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		lblQOH.setFontSize(45);
		lblQOH.setHorizontalAlignment(SwingConstants.CENTER);
		lblQOH.setBounds(10, 78, 131, 44);
		panelInventory.add(lblQOH);
		lblQuantityOnHand.setFontSize(18);
		
		lblQuantityOnHand.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuantityOnHand.setBounds(10, 23, 131, 44);
		panelInventory.add(lblQuantityOnHand);
		
		btnsetItemreorderAlert.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setItemReorderAlerts();
			}
		});
		
		btnsetItemreorderAlert.setBorderWidth(2);
		btnsetItemreorderAlert.setFontSize(14);
		btnsetItemreorderAlert.setBounds(331, 78, 148, 44);
		panelInventory.add(btnsetItemreorderAlert);
		
		btnSetDesired.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDesired();
			}
		});
		btnSetDesired.setBorderWidth(2);
		btnSetDesired.setFontSize(14);
		btnSetDesired.setBounds(331, 133, 148, 44);
		panelInventory.add(btnSetDesired);
		
		HBButton btnViewInventoryAdjustments = new HBButton("View Inventory<br>Adjustments");
		
		btnViewInventoryAdjustments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				viewInventoryAdjustments();
			}
		});
		
		btnViewInventoryAdjustments.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		btnViewInventoryAdjustments.setBorderWidth(2);
		btnViewInventoryAdjustments.setBounds(173, 78, 148, 44);
		panelInventory.add(btnViewInventoryAdjustments);
		
		chckbxInventoryIsComplete.setBounds(173, 157, 145, 20);
		panelInventory.add(chckbxInventoryIsComplete);
		
		cbDoInventory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doInventorySelected();
			}
		});
		cbDoInventory.setBounds(173, 134, 148, 20);
		panelInventory.add(cbDoInventory);
		cbDoInventory.setVerticalAlignment(SwingConstants.TOP);
		
		lblInventoryOnOrder.setHorizontalAlignment(SwingConstants.CENTER);
		lblInventoryOnOrder.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryOnOrder.setFontSize(12);
		lblInventoryOnOrder.setBounds(10, 140, 131, 15);
		panelInventory.add(lblInventoryOnOrder);
		
		lblInventoryOnBackorder.setHorizontalAlignment(SwingConstants.CENTER);
		lblInventoryOnBackorder.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryOnBackorder.setFontSize(12);
		lblInventoryOnBackorder.setBounds(10, 160, 131, 15);
		panelInventory.add(lblInventoryOnBackorder);
		
		btnPrintLabelsWithBarcodesSmall.setBounds(1715, 223, 177, 56);
		contentPane.add(btnPrintLabelsWithBarcodesSmall);
		btnPrintLabelsWithBarcodesSmall.setBorderWidth(2);
		btnPrintLabelsWithBarcodesSmall.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		btnPrintLabelsWithPricingSmall.setBounds(1715, 290, 177, 56);
		contentPane.add(btnPrintLabelsWithPricingSmall);
		btnPrintLabelsWithPricingSmall.setBorderWidth(2);
		
		btnPrintLabelsWithPricingSmall.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				printLabelsSmallWithPricing();
			}
		});
		
		btnPrintLabelsWithPricingSmall.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		btnPrintLabelsMediumVersion2.setBounds(1715, 357, 177, 56);
		contentPane.add(btnPrintLabelsMediumVersion2);
		btnPrintLabelsMediumVersion2.setBorderWidth(2);
		
		btnPrintLabelsMediumVersion2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		btnPrintLabelsMediumWithDetails.setBounds(1715, 424, 177, 56);
		contentPane.add(btnPrintLabelsMediumWithDetails);
		btnPrintLabelsMediumWithDetails.setBorderWidth(2);
		
		btnPrintLabelsMediumWithDetails.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				printLabelsMediumWithMetaData();
			}
		});
		
		btnPrintLabelsMediumWithDetails.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		HBButton btnSetupReceiptBand = new HBButton("Setup Receipt Band");
		btnSetupReceiptBand.setBounds(1715, 491, 177, 33);
		contentPane.add(btnSetupReceiptBand);
		
		btnSetupReceiptBand.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setupReceiptBand();
			}
		});
		
		btnSetupReceiptBand.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnSetupReceiptBand.setBorderWidth(2);
		
		btnPrintReceiptBand.setBounds(1715, 535, 177, 33);
		contentPane.add(btnPrintReceiptBand);
		
		btnPrintReceiptBand.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				printReceiptBand();
			}
		});
		
		btnPrintReceiptBand.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnPrintReceiptBand.setBorderWidth(2);
		
		panelAverageCost.setBounds(1191, 14, 235, 192);
		contentPane.add(panelAverageCost);
		panelAverageCost.setLayout(null);
		
		btnViewAverageCost.setBounds(10, 22, 214, 159);
		panelAverageCost.add(btnViewAverageCost);
		btnViewAverageCost.setFontSize(14);
		btnViewAverageCost.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				viewAverageCost();
			}
		});
		btnViewAverageCost.setBorderWidth(2);
		
		lblAverageCostLabel.setBounds(10, 23, 214, 44);
		panelAverageCost.add(lblAverageCostLabel);
		lblAverageCostLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblAverageCostLabel.setFontSize(18);
		
		lblAverageCost.setBounds(10, 78, 214, 44);
		panelAverageCost.add(lblAverageCost);
		lblAverageCost.setHorizontalAlignment(SwingConstants.CENTER);
		lblAverageCost.setFontSize(45);
		
		btnViewAverageCostCalculation.setBounds(10, 129, 214, 52);
		panelAverageCost.add(btnViewAverageCostCalculation);
		btnViewAverageCostCalculation.setFontSize(14);
		btnViewAverageCostCalculation.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				viewAverageCostCalculation();
			}
		});
		btnViewAverageCostCalculation.setBorderWidth(2);
		
		btnConvertToShowCostAndRetailAtTimeOfTransaction.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				convertItemToProvideCostRetailAtTransaction();
			}
		});
		btnConvertToShowCostAndRetailAtTimeOfTransaction.setFontSize(12);
		btnConvertToShowCostAndRetailAtTimeOfTransaction.setBounds(687, 865, 177, 81);
		contentPane.add(btnConvertToShowCostAndRetailAtTimeOfTransaction);
		
		// The tag panel is constructed with the dialog's user and 0.
		panelTag2 = new PanelTag(user, 0);
		panelTag2.setBounds(356, 849, 321, 111);
		contentPane.add(panelTag2);
		
		HBButton btnOnlineStoreDetails = new HBButton("Online<br>Store<br>Details");
		
		btnOnlineStoreDetails.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				viewOnlineStoreDetails();
			}
		});
		btnOnlineStoreDetails.setBounds(1436, 22, 456, 184);
		contentPane.add(btnOnlineStoreDetails);
		
		HBPanel panelCompanies = new HBPanel("Companies Linked to Brand", true, true);
		panelCompanies.setBounds(15, 849, 321, 111);
		contentPane.add(panelCompanies);
		panelCompanies.setLayout(null);
		
		spCompanies.setBounds(10, 21, 224, 79);
		panelCompanies.add(spCompanies);
		btnCompanyRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
		
		btnCompanyRemove.setBorderWidth(2);
		btnCompanyRemove.setBounds(244, 64, 65, 35);
		panelCompanies.add(btnCompanyRemove);
		
		HBButton btnCompanyAdd = new HBButton("+");
		
		btnCompanyAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		
		btnCompanyAdd.setBorderWidth(2);
		btnCompanyAdd.setBounds(244, 21, 65, 35);
		panelCompanies.add(btnCompanyAdd);
		
		// Reprint Labels starts checked.
		cbReprintLabels = new HBCheckBox("Reprint Labels", true);
		cbReprintLabels.setBounds(1711, 575, 112, 23);
		contentPane.add(cbReprintLabels);
		
		HBButton btnViewBarcodeHistory = new HBButton("View Barcode History for Item");
		btnViewBarcodeHistory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewBarcodeHistory();
			}
		});
		btnViewBarcodeHistory.setBounds(687, 641, 321, 46);
		contentPane.add(btnViewBarcodeHistory);
		
		// The company add and remove buttons are wired after all the other controls have been
		// placed, and they act on the companies list shown in spCompanies.
		btnCompanyRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				companyRemove();
			}
		});
		
		btnCompanyAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				companyAdd();
			}
		});
		
		btnPrintLabelsMediumVersion2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				printLabelsMedium();
			}
		});
		
		btnPrintLabelsWithBarcodesSmall.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				printLabelsSmallWithBarcode();
			}
		});
	}
}
