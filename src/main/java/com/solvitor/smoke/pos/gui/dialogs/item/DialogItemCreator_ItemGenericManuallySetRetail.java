/*
 * Dialog that creates a new item with a manually priced master SKU and, in buy-by-case mode, a
 * second one-item SKU whose cost refers to the master. The constructor lays out the widgets, loads
 * stored defaults and runs a first price calculation. Edits to cost, items per SKU or either
 * retail field call back into valueUpdated. That rebuilds unsaved ItemSku objects through update
 * and writes cost, special tax, profit, profit per item and margin into row labels keyed 1 for the
 * master and 2 for the single row. Create saves the item, then the SKUs master first, attaches any
 * chosen barcodes and stores the entered values as defaults under a mode-specific property prefix.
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
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JTextField;

/**
 * Implements CallbackHBTextField so the four numeric fields can report edits to valueUpdated, each
 * tagged with the id it was registered under in setupGUI.
 */
public class DialogItemCreator_ItemGenericManuallySetRetail extends SMoKEDialogWithEscape implements CallbackHBTextField
{
	private static final long serialVersionUID = -2049107708882118673L;

	// istance variables
	private static final String CLEAR = "Clear";
	/**
	 * SET and CLEAR are both the barcode button captions and the state that setBarcode reads back
	 * from each button to decide whether to open the add dialog or empty the row.
	 */
	private static final String SET = "Set";
	private HBLabel lblMasterSkuItemsPerSkuLabel = new HBLabel("Items Per Sku");
	private HBButton				btnCreate 			= new HBButton("Create");
	private HBButton 				btnClose 			= new HBButton("Cancel");
	private HBButton btnChangeBrand = new HBButton("Change",2);
	/**
	 * This field is the buying panel with cost and items per SKU; buildGUI declares a separate
	 * local panel of the same name for the selling rows.
	 */
	private HBPanel panelHowToBuy = new HBPanel("How do you buy it?",true);
	private HBTextField txtName = new HBTextField("Blend Name",true,null,null,false,true);
	private JTextField txtBrand;
	private HBComboBox<ProductType> cboProductType = new HBComboBox<ProductType>("Product Type");
	/**
	 * In case mode setupGUI gives this field a minimum of 2, so the master count cannot equal 1
	 * and update(1) stays on row 2.
	 */
	private HBTextField txtMasterSkuItemsPerSku = new HBTextField("Master Sku Items Per Sku", 1,null,true,false,true);
	private HBTextField txtMasterSkuCost = new HBTextField("Master Sku Cost", 0.0,null,true,false,true);
	// labels
	private HashMap<Integer,HBLabel> labelsPackaging = new LinkedHashMap<Integer,HBLabel>();
	/**
	 * These maps and labelsPackaging above are filled by buildMaps with key 1 for the master row
	 * and key 2 for the one-item row; update writes to whichever key its index selects.
	 */
	private HashMap<Integer,HBLabel> labelsCost = new LinkedHashMap<Integer,HBLabel>();
	private HashMap<Integer,HBLabel> labelsOTP = new LinkedHashMap<Integer,HBLabel>();
	// retail txt boxes
	private HashMap<Integer,HBTextField> txtRetail = new LinkedHashMap<Integer,HBTextField>();
	// profit
	private HashMap<Integer,HBLabel> labelsProfit = new LinkedHashMap<Integer,HBLabel>();
	private HashMap<Integer,HBLabel> labelsProfitPerItem = new LinkedHashMap<Integer,HBLabel>();
	private HashMap<Integer,HBLabel> labelsProfitMargin = new LinkedHashMap<Integer,HBLabel>();
	private HashMap<Integer,HBLabel> labelBarcodes = new LinkedHashMap<Integer,HBLabel>();
	// labels
	private HBLabel lblProfitPercentage_1_1 = new HBLabel(true,"<center>Manufacturer<br>Barcode");
	private HBLabel lblPackagingMaster = new HBLabel("");
	private HBLabel lblPackagingTransaction = new HBLabel("");
	private HBLabel lblCostMasterSku = new HBLabel("");
	private HBLabel lblCostTransactionSku = new HBLabel("");
	private HBLabel lblOTPMasterSku = new HBLabel("");
	private HBLabel lblOTPTransactionSku = new HBLabel("");
	private HBTextField txtRetailMasterSku = new HBTextField("Retail for Master Sku", 0d, null,true,false,true);
	private HBTextField txtRetailTransactionSku = new HBTextField("Retail for Single Sku", 0d,null,true,false,true);
	private HBLabel lblProfitMasterSku = new HBLabel("");
	private HBLabel lblProfitTransactionSku = new HBLabel("");
	private HBLabel lblProfitPercentageMasterSku = new HBLabel("");
	private HBLabel lblProfitPercentageTransactionSku = new HBLabel("");
	private HBLabel lblProfitPerOunceMasterSku = new HBLabel("");
	private HBLabel lblProfitPerOunceTransactionSku = new HBLabel("");
	/**
	 * Assigned in buildGUI rather than at declaration, so both stay null until buildGUI runs;
	 * buildMaps and the single-mode hiding depend on that order.
	 */
	private HBLabel lblBarcodeMasterSku;
	private HBLabel lblBarcodeTransactionSku;
	/**
	 * Null until create has inserted the item; cancel leaves it null, so getCreatedItem then
	 * returns null.
	 */
	private Integer itemIdCreated = null;
	/**
	 * Set once in the constructor; chooses between the two-row case mode and the single-row mode
	 * everywhere below.
	 */
	private boolean buyByCaseSellIndividually = false;
	// buttons
	private HBButton btnBarcodeMasterSku = new HBButton(SET);
	private HBButton btnBarcodeTransaction = new HBButton(SET);

	/**
	 * Prefix for every stored default; setupGUI switches it to the single-mode prefix before
	 * reading any property, so each mode keeps its own brand, type, cost and count.
	 */
	private String propertyLabel = "buy_case_sell_single_";

	public DialogItemCreator_ItemGenericManuallySetRetail(HBUser user, boolean buyByCaseSellIndividually)
	{
		super(user);
		this.buyByCaseSellIndividually = buyByCaseSellIndividually;
		// buildGUI must run before setupGUI, because buildMaps and the single-mode hiding use the
		// barcode labels it creates.
		this.buildGUI();
		// With a null user only the layout is built: maps, callbacks, defaults and the first
		// calculation are all skipped.
		if(user!=null)
		{
			setupGUI();
			try
			{
				// Only checks whether a product type validates; if none does, the master packaging
				// label prompts for one instead.
				this.getProductType();
			}
			catch(ExceptionSaveProblem ex)
			{
				this.lblPackagingMaster.setText("Select Product Type");
			}
			// Id 0 stands for a cost edit, so both rows get their first figures from the loaded
			// defaults.
			this.valueUpdated(0, null, true);
		}
	}

	protected void cancel()
	{
		// Hides without saving anything, so itemIdCreated stays null and getCreatedItem returns
		// null.
		this.setVisible(false);		
	}

	private void setupGUI()
	{
		// Maps are filled before the callbacks are registered, because each callback ends in
		// update, which looks rows up in them.
		this.buildMaps();
		// callbacks
		this.txtMasterSkuCost.setCallback(0, this);
		// Callback ids: 0 cost, 3 items per SKU, 1 master retail, 2 single retail; valueUpdated
		// branches on these numbers.
		this.txtMasterSkuItemsPerSku.setCallback(3,this);
		this.txtRetailMasterSku.setCallback(1, this);
		this.txtRetailTransactionSku.setCallback(2, this);
		// defaults
		if(!buyByCaseSellIndividually)
		{
			this.propertyLabel = "buy_single_sell_single_";
		}
		// A stored brand id that no longer resolves to a brand is ignored, leaving the brand box
		// empty.
		Integer defaultBrand = SMoKEProperties.getIntegerValueNullIfMissing(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_DEFAULT_BRAND");
		if(defaultBrand!=null)
		{
			Brand b = SMoKEMetaData.getBrands().get(defaultBrand);
			if(b!=null)
			{
				this.setBrand(b);
			}
		}
		// Only active product types are offered.
		for(ProductType pt:ProductType.getProductTypesActiveOnly().values())
		{
			this.cboProductType.addItem(pt);
		}
		Integer defaultProductType = SMoKEProperties.getIntegerValueNullIfMissing(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_DEFAULT_PRODUCT_TYPE");
		if(defaultProductType==null)
		{
			defaultProductType = Constants.PRODUCT_TYPE_ID_CIGARX;
		}
		// Selected before the combo listener is attached further down, so this initial choice
		// neither saves the property nor triggers a recalculation.
		this.cboProductType.setSelectedHBObjectId(defaultProductType);
		try
		{
			// Only logs the product type in effect; a failed validation is ignored here.
			ProductType pt = this.getProductType();
			String prop = propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_DEFAULT_PRODUCT_TYPE";
			LOGGER.info(prop+" -> ["+pt.getId()+"] "+pt.getName());
		}
		catch(ExceptionSaveProblem problem){}
		Integer itemsPerSku = SMoKEProperties.getIntegerValueNullIfMissing(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_RETAIL_MASTER_SKU_ITEMS_PER_SKU");
		Double skuCost = SMoKEProperties.getDoubleValueNullIfMissing(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_MASTER_SKU_COST");
		// Fallbacks when nothing is stored: 20 items per SKU in case mode, 1 otherwise, and a
		// master cost of 1000.
		if(itemsPerSku==null)
		{
			if(buyByCaseSellIndividually)
			{
				itemsPerSku = 20;
			}
			else
			{
				itemsPerSku = 1;
			}
		}
		if(skuCost==null)
		{
			skuCost = 1000d;
		}
		this.txtMasterSkuCost.setObject(skuCost);
		// In single mode any stored count is ignored: the field is forced to 1 and hidden, so the
		// master and the single row are the same SKU.
		if(buyByCaseSellIndividually)
		{
			this.txtMasterSkuItemsPerSku.setObject(itemsPerSku);
			this.txtMasterSkuItemsPerSku.setMin(2);
		}
		else
		{
			this.txtMasterSkuItemsPerSku.setObject(1);
			this.txtMasterSkuItemsPerSku.setVisible(false);
			this.lblMasterSkuItemsPerSkuLabel.setText("Items Per Sku: "+1);
		}
		// Every product type change is saved as the default at once, even if the dialog is later
		// cancelled, and both rows are recalculated since update sets the type on each ItemSku
		// before pricing it.
		this.cboProductType.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				try 
				{
					ProductType pt = getProductType();
					Integer ptId = pt.getId();
					String prop = propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_DEFAULT_PRODUCT_TYPE";
					LOGGER.info(prop+" -> ["+pt.getId()+"] "+pt.getName());
					SMoKEProperties.setValue(prop, ptId);
				}
				catch (ExceptionSaveProblem problem){}
				valueUpdated(0, null, true);
			}
		});
		Utils.highlightContentsWhenGainingFocusListener(this.txtMasterSkuCost);
		Utils.highlightContentsWhenGainingFocusListener(this.txtMasterSkuItemsPerSku);
		Utils.highlightContentsWhenGainingFocusListener(this.txtRetailMasterSku);
		Utils.highlightContentsWhenGainingFocusListener(this.txtRetailTransactionSku);
	}

	private void buildMaps() 
	{
		// order must be 1,2,etc
		this.labelsPackaging.put(1, this.lblPackagingMaster);
		this.labelsPackaging.put(2, this.lblPackagingTransaction);
		this.labelsCost.put(1, this.lblCostMasterSku);
		this.labelsCost.put(2, this.lblCostTransactionSku);
		this.labelsOTP.put(1, this.lblOTPMasterSku);
		this.labelsOTP.put(2, this.lblOTPTransactionSku);
		this.txtRetail.put(1, this.txtRetailMasterSku);
		this.txtRetail.put(2, this.txtRetailTransactionSku);
		this.labelsProfit.put(1, this.lblProfitMasterSku);
		this.labelsProfit.put(2, this.lblProfitTransactionSku);
		this.labelsProfitPerItem.put(1, this.lblProfitPerOunceMasterSku);
		this.labelsProfitPerItem.put(2, this.lblProfitPerOunceTransactionSku);
		this.labelsProfitMargin.put(1, this.lblProfitPercentageMasterSku);
		this.labelsProfitMargin.put(2, this.lblProfitPercentageTransactionSku);
		// The barcode labels are non-null here only because buildGUI has already run.
		this.labelBarcodes.put(1, this.lblBarcodeMasterSku);
		this.labelBarcodes.put(2, this.lblBarcodeTransactionSku);
		// In single mode every row-2 widget is hidden; update never writes row 2 then, since the
		// master count is 1 and update(1) resolves to row 1.
		if(!this.buyByCaseSellIndividually)
		{
			this.lblPackagingTransaction.setVisible(false);
			this.lblCostTransactionSku.setVisible(false);
			this.lblOTPTransactionSku.setVisible(false);
			this.txtRetailTransactionSku.setVisible(false);
			this.lblProfitTransactionSku.setVisible(false);
			this.lblProfitPerOunceTransactionSku.setVisible(false);
			this.lblProfitPercentageTransactionSku.setVisible(false);
			this.lblBarcodeTransactionSku.setVisible(false);
			this.btnBarcodeTransaction.setVisible(false);
		}
	}

	protected void changeBrand() 
	{
		// The selection is read as soon as setVisible returns; a null brand leaves the current one
		// in place.
		DialogBrandSelect d = new DialogBrandSelect(user, null, null, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Brand b = d.getSelectedBrand();

		if(b!=null)
		{
			this.setBrand(b);
		}		
	}

	private void setBrand(Brand b)
	{
		try 
		{
			// Brand.setToTextBox fills the read-only brand box and returns the id, which is stored
			// as the default straight away, even if the dialog is later cancelled; on failure an
			// error is shown and nothing is stored.
			Integer brandId = Brand.setToTextBox(this.txtBrand, b);
			SMoKEProperties.setValue(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_DEFAULT_BRAND", brandId);
		} 
		catch (ExceptionSaveProblem e) 
		{
			Utils.showMessageError(e);
		}
	}

	/**
	 * Initialized with the other fields, before the constructor body runs, so it is ready when the
	 * constructor calls valueUpdated.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();	
	/**
	 * Edits flagged invalid are ignored. A cost or count change (ids 0 and 3) refreshes both rows;
	 * a master retail edit (id 1) refreshes only the master row, and a single retail edit (id 2)
	 * only row 2 through update(1). In single mode update(1) also lands on row 1, because the
	 * master count is 1. An unparsable count is only printed, leaving the labels as they were.
	 */
	public void valueUpdated(int id, Object newValue, boolean inputValid) 
	{
		if(inputValid)
		{
			try
			{
				if(id==0||id==3)
				{
					this.update(txtMasterSkuItemsPerSku.validateInteger());
					this.update(1);
				}
				else if(id==1)
				{
					this.update(txtMasterSkuItemsPerSku.validateInteger());
				}
				else if(id==2)
				{
					this.update(1);
				}
			}
			catch(ExceptionSaveProblem e)
			{
				e.printStackTrace();
			}
		}
	}

	private ItemSku update(int itemsPerSku)
	{
		// Passing null makes update rebuild the master from the current field values.
		return this.update(itemsPerSku,null);
	}

	/**
	 * Builds one unsaved ItemSku for the given count, priced against a master, and fills that
	 * row's labels. A null master is rebuilt from the fields; if that rebuild fails, null is
	 * returned and no label changes. A validation failure further in is shown as an error message,
	 * and whatever itemSku holds at that point is returned.
	 */
	private ItemSku update(int itemsPerSku,ItemSku itemSkuMaster)
	{
		ItemSku itemSku = null;
		try
		{
			if(itemSkuMaster==null)
			{
				// getItemSkuMaster writes the cost into an unparsable master retail field, so by
				// the time row 1 reads that field below it already holds a value.
				itemSkuMaster = this.getItemSkuMaster();
			}
			if(itemSkuMaster!=null)
			{
				double cost = itemSkuMaster.getCost();
				// A count other than the master's scales the master's per-item cost: if
				// getCostPerItem returns 50, a one-item SKU costs 50 and a ten-item SKU 500.
				if(itemSkuMaster.getItemsPerSku()!=itemsPerSku)
				{
					double costPerItem = itemSkuMaster.getCostPerItem();
					cost = costPerItem*itemsPerSku;
				}
				// Row 2 unless the count equals the master's; in single mode, where the master
				// holds 1, update(1) therefore writes row 1.
				int index = 2;
				if(itemSkuMaster.getItemsPerSku()==itemsPerSku)
				{
					// index by the master sku!!!
					index = 1;
				}
				itemSku = new ItemSku(-1, cost, null, null, null, null, true);
				this.getProductType();
				itemSku.setProductType(db, this.getProductType().getId());	
				itemSku.setItemsPerSku(itemsPerSku);
				// The SKU matching the master count is marked as the manufacturer and master SKU;
				// any other count takes the master as its cost reference, which create uses when
				// it passes the saved master in for the single SKU.
				if(itemSkuMaster.getItemsPerSku()==itemsPerSku)
				{
					itemSku.setIsManfSku(true);
					itemSku.setHowToObtainCost(0);
					itemSku.setMasterSku(true);
				}
				else
				{
					itemSku.setMasterSku(false);
					itemSku.setReferenceSkuForCost(db, itemSkuMaster);
					itemSku.setHowToObtainCost(0);
				}
				itemSku.setAutoAdjustRetail(false);
				// The packaging code depends only on whether the SKU holds exactly one item.
				if(itemsPerSku==1)
				{
					itemSku.setPackagingType(-4);
				}
				else
				{
					itemSku.setPackagingType(-3);
				}
				// retail //
				Double retail = null;
				try
				{
					// An empty or invalid retail field is not an error here: retail stays null and
					// is derived below.
					retail = this.txtRetail.get(index).validateDouble();
				}
				catch(ExceptionSaveProblem problem)
				{
					//thats ok
				}
				Double specialTax = 0d;
				// Only the derived path fills specialTax, so a typed retail shows 0 special tax.
				// The derived retail is written back into the field, and later edits start from
				// it.
				if(retail==null)
				{
					PricingItemSku pis = ItemSku.getItemSkuPricing(db, itemSku, cost, cost);
					retail = pis.getRetailSKU();
					specialTax = pis.getSpecialTaxTotal();
					this.txtRetail.get(index).setObject(retail);
				}
				this.labelsCost.get(index).setText(Constants.CURRENCY.format(cost));
				this.labelsOTP.get(index).setText(Constants.CURRENCY.format(specialTax));
				itemSku.setRetail(specialTax, retail);
				this.labelsPackaging.get(index).setText(itemSku.getPackagingTypeWithQuantity());
				// Example: cost 1000, retail 1200 and 20 items give a profit of 200 and a profit
				// per item of 10; the single row with cost 50 and retail 65 gives 15 for both.
				double profit = Utils.round(retail-cost);
				double profitMargin = SmokeUtils.calculatProfitMargin(cost, retail);
				this.labelsProfit.get(index).setText(Constants.CURRENCY.format(profit));
				this.labelsProfitMargin.get(index).setText(Constants.PERCENTAGE.format(profitMargin));
				this.labelsProfitPerItem.get(index).setText(Constants.CURRENCY.format(profit/itemsPerSku));
			}
		}
		catch(ExceptionSaveProblem ex)
		{
			Utils.showMessageError(ex);
		}
		return itemSku;
	}

	/**
	 * Rebuilds the master SKU from the cost, count and master retail fields, with the selected
	 * product type. Any failed validation returns null instead of throwing. If the master retail
	 * does not parse, the cost is used as retail and written into the field, so a blank master
	 * retail then shows zero profit on row 1.
	 */
	private ItemSku getItemSkuMaster()
	{
		ItemSku itemSkuMaster = null;
		try
		{
			Double cost = this.txtMasterSkuCost.validateDouble();
			int masterSkuItemsPerSku = this.txtMasterSkuItemsPerSku.validateInteger();
			itemSkuMaster = new ItemSku(-1, cost, null, null, null, null, true);
			try
			{
				itemSkuMaster.setProductType(db, this.getProductType().getId());
			}
			catch (ExceptionSaveProblem e)
			{
				throw e;
			}
			itemSkuMaster.setItemsPerSku(masterSkuItemsPerSku);
			itemSkuMaster.setAutoAdjustRetail(false);
			Double retail = cost;
			try
			{
				retail = this.txtRetailMasterSku.validateDouble();
			}
			catch(ExceptionSaveProblem ex)
			{
				this.txtRetailMasterSku.setObject(retail);
			}
			itemSkuMaster.setRetail(null, retail);
		}
		catch (ExceptionSaveProblem e)
		{
			itemSkuMaster = null;
		}
		return itemSkuMaster;
	}

	/**
	 * Places every widget with absolute bounds on a null layout, so moving one means changing its
	 * setBounds numbers. In the selling panel the rows at y 67 and 93 are the master and single
	 * rows, matching map keys 1 and 2. The actions for Create, Cancel, Change brand and both
	 * barcode buttons are wired here.
	 */
	private void buildGUI() 
	{
		this.setTitle("Item Creator");
		this.setBounds(100, 100, 1051, 433);
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);

		btnCreate.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				create();
			}
		});
		btnCreate.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCreate.setBounds(871, 309, 138, 64);
		contentPanel.add(btnCreate);
		this.btnClose.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent arg0) 
			{ 
				cancel(); 
			} 
		});
		this.btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.btnClose.setBounds(723, 309, 138, 64);
		contentPanel.add(this.btnClose);

		txtBrand = new JTextField();
		txtBrand.setEditable(false);
		txtBrand.setColumns(10);
		txtBrand.setBounds(109, 24, 240, 25);
		contentPanel.add(txtBrand);

		HBLabel lblBrand = new HBLabel("Brand");
		lblBrand.setVerticalAlignment(HBLabel.TOP);
		lblBrand.setHorizontalAlignment(HBLabel.RIGHT);
		lblBrand.setBounds(22, 24, 77, 25);
		contentPanel.add(lblBrand);

		this.btnChangeBrand.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent e) 
			{ 
				changeBrand(); 
			} 
		});
		this.btnChangeBrand.setBounds(359, 24, 85, 25);
		contentPanel.add(this.btnChangeBrand);

		this.txtName.setFont(new Font("Tahoma", Font.PLAIN, 14));
		this.txtName.setColumns(10);
		this.txtName.setBounds(109, 54, 443, 25);
		contentPanel.add(this.txtName);

		HBLabel lblName = new HBLabel("Item Name");
		lblName.setVerticalAlignment(HBLabel.TOP);
		lblName.setHorizontalAlignment(HBLabel.RIGHT);
		lblName.setBounds(22, 54, 77, 25);
		contentPanel.add(lblName);		

		this.panelHowToBuy.setBounds(22, 90, 365, 69);
		contentPanel.add(this.panelHowToBuy);
		this.panelHowToBuy.setLayout(null);

		this.txtMasterSkuCost.setBounds(50, 23, 102, 20);
		this.panelHowToBuy.add(txtMasterSkuCost);
		this.txtMasterSkuCost.setColumns(10);

		HBLabel lblMasterSkuCost = new HBLabel("Cost");
		lblMasterSkuCost.setVerticalAlignment(HBLabel.TOP);
		lblMasterSkuCost.setHorizontalAlignment(HBLabel.LEFT);
		lblMasterSkuCost.setBounds(15, 26, 36, 25);
		this.panelHowToBuy.add(lblMasterSkuCost);

		lblMasterSkuItemsPerSkuLabel.setVerticalAlignment(HBLabel.TOP);
		lblMasterSkuItemsPerSkuLabel.setHorizontalAlignment(HBLabel.LEFT);
		lblMasterSkuItemsPerSkuLabel.setBounds(162, 26, 120, 25);
		this.panelHowToBuy.add(lblMasterSkuItemsPerSkuLabel);

		this.txtMasterSkuItemsPerSku.setColumns(10);
		this.txtMasterSkuItemsPerSku.setBounds(257, 23, 86, 20);
		this.panelHowToBuy.add(txtMasterSkuItemsPerSku);

		// This local shadows the field of the same name: it holds the selling rows, while the
		// field stays the buying panel added above.
		HBPanel panelHowToBuy = new HBPanel("How do you sell it?",true);
		panelHowToBuy.setLayout(null);
		panelHowToBuy.setBounds(22, 170, 987, 128);
		contentPanel.add(panelHowToBuy);

		HBLabel lblCost = new HBLabel("Cost");
		lblCost.setVerticalAlignment(HBLabel.BOTTOM);
		lblCost.setHorizontalAlignment(HBLabel.RIGHT);
		lblCost.setBounds(196, 41, 69, 23);
		panelHowToBuy.add(lblCost);

		lblCostMasterSku.setVerticalAlignment(HBLabel.TOP);
		lblCostMasterSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblCostMasterSku.setBounds(183, 67, 82, 23);
		panelHowToBuy.add(lblCostMasterSku);

		lblCostTransactionSku.setVerticalAlignment(HBLabel.TOP);
		lblCostTransactionSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblCostTransactionSku.setBounds(183, 93, 82, 23);
		panelHowToBuy.add(lblCostTransactionSku);

		HBLabel lblOTP = new HBLabel(true,"<center>Special<br>Tax");
		lblOTP.setVerticalAlignment(HBLabel.BOTTOM);
		lblOTP.setHorizontalAlignment(HBLabel.RIGHT);
		lblOTP.setBounds(289, 28, 69, 36);
		panelHowToBuy.add(lblOTP);

		lblOTPMasterSku.setVerticalAlignment(HBLabel.TOP);
		lblOTPMasterSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblOTPMasterSku.setBounds(275, 67, 83, 23);
		panelHowToBuy.add(lblOTPMasterSku);

		lblOTPTransactionSku.setVerticalAlignment(HBLabel.TOP);
		lblOTPTransactionSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblOTPTransactionSku.setBounds(275, 93, 83, 23);
		panelHowToBuy.add(lblOTPTransactionSku);

		this.txtRetailTransactionSku.setHorizontalAlignment(HBTextField.RIGHT);
		this.txtRetailTransactionSku.setBounds(375, 93, 96, 23);
		panelHowToBuy.add(this.txtRetailTransactionSku);

		HBLabel lblRetail = new HBLabel(true,"<center>Retail");
		lblRetail.setVerticalAlignment(HBLabel.BOTTOM);
		lblRetail.setHorizontalAlignment(HBLabel.CENTER);
		lblRetail.setBounds(412, 28, 59, 36);
		panelHowToBuy.add(lblRetail);

		this.txtRetailMasterSku.setHorizontalAlignment(HBTextField.RIGHT);
		this.txtRetailMasterSku.setBounds(375, 67, 96, 23);
		panelHowToBuy.add(this.txtRetailMasterSku);

		HBLabel lblProfit = new HBLabel(true,"<center>Profit");
		lblProfit.setVerticalAlignment(HBLabel.BOTTOM);
		lblProfit.setHorizontalAlignment(HBLabel.CENTER);
		lblProfit.setBounds(508, 28, 59, 36);
		panelHowToBuy.add(lblProfit);

		lblProfitMasterSku.setVerticalAlignment(HBLabel.TOP);
		lblProfitMasterSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblProfitMasterSku.setBounds(481, 67, 86, 23);
		panelHowToBuy.add(lblProfitMasterSku);

		lblProfitTransactionSku.setVerticalAlignment(HBLabel.TOP);
		lblProfitTransactionSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblProfitTransactionSku.setBounds(481, 93, 86, 23);
		panelHowToBuy.add(lblProfitTransactionSku);

		HBLabel lblProfitPercentage = new HBLabel(true,"<center>Profit %");
		lblProfitPercentage.setVerticalAlignment(HBLabel.BOTTOM);
		lblProfitPercentage.setHorizontalAlignment(HBLabel.CENTER);
		lblProfitPercentage.setBounds(687, 28, 59, 36);
		panelHowToBuy.add(lblProfitPercentage);

		lblProfitPercentageMasterSku.setVerticalAlignment(HBLabel.TOP);
		lblProfitPercentageMasterSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblProfitPercentageMasterSku.setBounds(667, 67, 79, 23);
		panelHowToBuy.add(lblProfitPercentageMasterSku);

		lblProfitPercentageTransactionSku.setVerticalAlignment(HBLabel.TOP);
		lblProfitPercentageTransactionSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblProfitPercentageTransactionSku.setBounds(667, 93, 79, 23);
		panelHowToBuy.add(lblProfitPercentageTransactionSku);

		HBLabel lblProfitPercentage_1 = new HBLabel(true,"<center>Profit<br>Per Item");
		lblProfitPercentage_1.setVerticalAlignment(HBLabel.BOTTOM);
		lblProfitPercentage_1.setHorizontalAlignment(HBLabel.CENTER);
		lblProfitPercentage_1.setBounds(598, 28, 79, 36);
		panelHowToBuy.add(lblProfitPercentage_1);

		lblProfitPerOunceMasterSku.setVerticalAlignment(HBLabel.TOP);
		lblProfitPerOunceMasterSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblProfitPerOunceMasterSku.setBounds(577, 67, 80, 23);
		panelHowToBuy.add(lblProfitPerOunceMasterSku);

		lblProfitPerOunceTransactionSku.setVerticalAlignment(HBLabel.TOP);
		lblProfitPerOunceTransactionSku.setHorizontalAlignment(HBLabel.RIGHT);
		lblProfitPerOunceTransactionSku.setBounds(577, 93, 80, 23);
		panelHowToBuy.add(lblProfitPerOunceTransactionSku);

		lblPackagingMaster.setVerticalAlignment(HBLabel.TOP);
		lblPackagingMaster.setHorizontalAlignment(HBLabel.LEFT);
		lblPackagingMaster.setBounds(18, 67, 172, 23);
		panelHowToBuy.add(lblPackagingMaster);

		lblPackagingTransaction.setVerticalAlignment(HBLabel.TOP);
		lblPackagingTransaction.setHorizontalAlignment(HBLabel.LEFT);
		lblPackagingTransaction.setBounds(18, 93, 172, 23);
		panelHowToBuy.add(lblPackagingTransaction);

		// The barcode labels are created here rather than at declaration, which is why buildGUI
		// must precede buildMaps.
		this.lblBarcodeMasterSku = new HBLabel();
		this.lblBarcodeMasterSku.setHorizontalAlignment(HBLabel.CENTER);
		this.lblBarcodeMasterSku.setBounds(765, 67, 133, 20);
		panelHowToBuy.add(this.lblBarcodeMasterSku);

		this.lblBarcodeTransactionSku = new HBLabel();
		this.lblBarcodeTransactionSku.setHorizontalAlignment(HBLabel.CENTER);
		this.lblBarcodeTransactionSku.setBounds(765, 93, 144, 20);
		panelHowToBuy.add(this.lblBarcodeTransactionSku);

		this.lblProfitPercentage_1_1.setVerticalAlignment(HBLabel.BOTTOM);
		this.lblProfitPercentage_1_1.setHorizontalAlignment(HBLabel.CENTER);
		this.lblProfitPercentage_1_1.setBounds(767, 28, 131, 36);
		panelHowToBuy.add(this.lblProfitPercentage_1_1);

		this.btnBarcodeMasterSku.setBounds(908, 62, 59, 23);
		panelHowToBuy.add(this.btnBarcodeMasterSku);

		this.btnBarcodeTransaction.setSmallButton();
		this.btnBarcodeTransaction.setBounds(908, 88, 59, 23);
		panelHowToBuy.add(this.btnBarcodeTransaction);
		this.btnBarcodeMasterSku.setSmallButton();

		cboProductType.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboProductType.setBounds(660, 22, 240, 25);
		contentPanel.add(cboProductType);

		HBLabel lblProductType = new HBLabel("Product Type");
		lblProductType.setHorizontalAlignment(HBLabel.RIGHT);
		lblProductType.setBounds(559, 21, 93, 28);
		contentPanel.add(lblProductType);
		// Each barcode button passes its own label, so setBarcode toggles only that row.
		this.btnBarcodeMasterSku.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				setBarcode(btnBarcodeMasterSku,lblBarcodeMasterSku);
			}
		});
		this.btnBarcodeTransaction.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				setBarcode(btnBarcodeTransaction,lblBarcodeTransactionSku);
			}
		});
	}

	/**
	 * Uses the button caption as state: Clear empties the label and restores Set; Set opens
	 * DialogItemSkuBarcodeAdd with the barcodes shown in both rows, and on a returned barcode
	 * writes it to this row's label and flips the caption to Clear. If the add dialog returns no
	 * barcode, label and caption stay unchanged.
	 */
	protected void setBarcode(HBButton barcodeButton, HBLabel barcodeLabel) 
	{
		String button = barcodeButton.getText();
		if(button.contains(CLEAR))
		{
			barcodeLabel.setText("");
			barcodeButton.setText(SET);
		}
		else if(button.contains(SET))
		{
			// A HashSet keeps a single entry when both rows show the same barcode.
			HashSet<Long> barcode = new HashSet<Long>();
			String master = this.lblBarcodeMasterSku.getText();
			if(master.length()>0)
			{
				barcode.add(Long.parseLong(master));
			}
			String trans = this.lblBarcodeTransactionSku.getText();
			if(trans.length()>0)
			{
				barcode.add(Long.parseLong(trans));
			}

			DialogItemSkuBarcodeAdd d = new DialogItemSkuBarcodeAdd(this.user, null, barcode);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ItemSkuBarcode isb = d.getItemSkuBarcode();
			if(isb!=null)
			{
				barcodeLabel.setText(isb.getBarcode().toString());
				barcodeButton.setText(CLEAR);
			}
		}
	}

	private Integer getBrandId() throws ExceptionSaveProblem
	{
		// Throws when the brand box holds no valid brand; create and saveDefaults rely on that to
		// stop.
		return Brand.validate(this.txtBrand);
	}

	private ProductType getProductType() throws ExceptionSaveProblem
	{
		// Throws ExceptionSaveProblem when no valid type is selected; callers use it both as a
		// check and to obtain the type.
		return ProductType.validate(this.cboProductType);
	}

	/**
	 * Validates the name, brand and product type, saves a new HBItem with fixed flags and empty
	 * lists, then saves the SKUs and stores the defaults. Any ExceptionSaveProblem is shown and
	 * the dialog stays open; once the item is inserted itemIdCreated is already set, so a later
	 * failure still leaves that item reachable through getCreatedItem.
	 */
	protected void create() 
	{
		try
		{
			Integer id = null;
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
			LinkedList<String> searchTerms = new LinkedList<String>();
			Integer lookupId = null;
			// The receipt name is derived from the entered name.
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
			LinkedList<Integer> country = new LinkedList<Integer>();
			LinkedList<Integer> filler = new LinkedList<Integer>();
			LinkedList<Integer> binder = new LinkedList<Integer>();
			LinkedList<Integer> wrapper = new LinkedList<Integer>();
			// The item is saved with no SKUs or tags; the SKUs are saved separately below, each
			// carrying the new item's id.
			LinkedHashMap<Integer,ItemSku> itemSkus = new LinkedHashMap<Integer,ItemSku>();
			LinkedHashMap<Integer,TagLink> tags = new LinkedHashMap<Integer,TagLink>();
			String transactionNote = null;
			HBItem hbi = new HBItem(id, name, length, ringGauge, color, strength, brandId, brandLineId, body, notes, shape, 
					rating, active, productTypeId, reprintLabel, onReceivingPOPrintItemSkuLabels, onReceivingPOPrintIndividualItemLabels, 
					isAllowedToBePurchased, position, positionProductType, image, searchTerms, lookupId, receiptName, 
					guiDisplayText, ageRequirement, eligibleForRewardsSpecificToItem, itemMarkupToMSRP, itemMarkupToRetail,  
					masterItemId, isAvailableOnWebsite,doInventory,inventoryComplete, sellable,recommendable,doAnalytics,provideCostRetailAtTransaction,
					country, filler, binder, wrapper, itemSkus, tags, transactionNote);
			// Cost and count are validated before the insert, so bad numbers stop creation before
			// anything is saved.
			this.txtMasterSkuCost.validateDouble();
			this.txtMasterSkuItemsPerSku.validateInteger();
			hbi.updateOrInsert(db);
			this.itemIdCreated = hbi.getId();
			// The master is built here only to read its count and is then dropped, so the first
			// createItemSku call rebuilds it from the fields and saves that copy.
			ItemSku isMaster = this.getItemSkuMaster();
			int itemPerSkuMaster  = isMaster.getItemsPerSku();
			isMaster = null;
			// createItemSku returns the saved SKU when it matches the master count or holds one item. The
			// single-item SKU below then references this saved master for its cost.
			ItemSku is = this.createItemSku(itemPerSkuMaster, this.itemIdCreated, itemPerSkuMaster, isMaster);
			if(is!=null)
			{
				isMaster = is;
				// A barcode is attached only when the row label holds text; text that does not
				// parse as a number is skipped silently.
				String barcodeString = this.lblBarcodeMasterSku.getText();
				if(barcodeString.length()>0)
				{
					try
					{
						Long barcode = Long.parseLong(barcodeString);
						BarcodeFactory.setBarcodeToNewItemSku(user, barcode, is.getId(),true);
					}
					catch(NumberFormatException e)
					{
						//thats ok we dont need to do anything here and we dont need to throw
					}
				}
			}
			// Only case mode saves the one-item SKU, priced against the master saved just before,
			// so its cost reference is a stored SKU.
			if(this.buyByCaseSellIndividually)
			{
				is = this.createItemSku(1, this.itemIdCreated, itemPerSkuMaster, isMaster);
				if(is!=null)
				{
					// In case mode the single SKU is returned because it holds one item, so
					// isMaster now refers to the saved single SKU.
					isMaster = is;
					String barcodeString = this.lblBarcodeTransactionSku.getText();
					if(barcodeString.length()>0)
					{
						try
						{
							Long barcode = Long.parseLong(barcodeString);
							BarcodeFactory.setBarcodeToNewItemSku(user, barcode, is.getId(),true);
						}
						catch(NumberFormatException e)
						{
							//thats ok we dont need to do anything here and we dont need to throw
						}
					}
				}				
			}

			// Defaults are stored only after the SKUs are saved, and the dialog hides only if
			// storing them succeeds.
			this.saveDefaults();

			this.setVisible(false);
		}
		catch(ExceptionSaveProblem e)
		{
			Utils.showMessageError(e);
		}
	}


	/**
	 * Stores brand, product type, master cost and count under the mode prefix, the same keys
	 * setupGUI reads on the next opening. The first failed validation throws and the remaining
	 * values are not stored.
	 */
	private void saveDefaults() throws ExceptionSaveProblem 
	{		
		// set some defaults for next time //
		SMoKEProperties.setValue(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_DEFAULT_BRAND", this.getBrandId());
		SMoKEProperties.setValue(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_DEFAULT_PRODUCT_TYPE", this.getProductType().getId());
		SMoKEProperties.setValue(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_MASTER_SKU_COST", this.txtMasterSkuCost.validateDouble());
		SMoKEProperties.setValue(propertyLabel+"PROPERTY_ITEM_CREATOR_GENERIC_MANUALLY_SET_RETAIL_MASTER_SKU_ITEMS_PER_SKU", this.txtMasterSkuItemsPerSku.validateInteger());

	}

	/**
	 * Builds the SKU through update(), assigns it to the item and saves it. Returns the saved SKU
	 * when its count equals itemPerSkuMaster or is 1, otherwise null, even after a successful save.
	 */
	private ItemSku createItemSku(int itemsPerSku,Integer id,int itemPerSkuMaster,ItemSku isMaster)
	{
		if(itemsPerSku==2)
		{
			LOGGER.info("2");
		}
		// With a null isMaster, update rebuilds the master from the fields, which is the case for
		// the first call from create.
		ItemSku is = this.update(itemsPerSku, isMaster);
		if(is!=null)
		{
			// Links the SKU to the item saved in create before it is stored.
			is.setItemId(id);
			is.updateOrInsert(db);
			LOGGER.info(is.getItemsPerSku()+" -> Markup = "+is.getMarkupToMSRPItemSku());
			if(is.getItemsPerSku()==itemPerSkuMaster || is.getItemsPerSku()==1)
			{
				return is;
			}
		}
		return null;		
	}

	public HBItem getCreatedItem()
	{
		// Looks the item up by the stored id in the database; null until create has inserted an
		// item.
		if(this.itemIdCreated!=null)
		{
			return db.itemGetFromId(this.itemIdCreated);
		}
		return null;
	}
}
