/*
 * Holds one stock-keeping unit of an item: how many items it packs, its whole-pack cost and
 * retail, optional markups at sku and item level, special tax, a link to another sku whose
 * per-item cost it follows, and stocking targets. Pricing flows from cost through a markup to MSRP
 * and then a markup to retail, each taken from the first level that sets one (sku, item, brand,
 * product type), then through every configured special tax and the round-up rule in
 * PricingItemSku. createFromResultSet builds instances from query rows, back-fills a missing
 * special tax and reapplies any cost link, saving when either happens; getQueryBuilder and
 * getPreparedStatement must list the same columns in the same order to write them back. Barcodes,
 * item integer data, brand name, the item, stock locations and per-site online-store records are
 * loaded lazily on first use and cached on the instance. getV and getMetaData describe table rows
 * and columns for the same view index and have to stay in step.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

/**
 * Extends ItemSkuBase, which holds the id, itemId and isManfSku fields set through super and
 * supplies the base delete, tooltip and statement helpers used below.
 */
public class ItemSku extends ItemSkuBase
{

	/**
	 * View indexes for getV and getMetaData are the class's identity hash code plus an offset, so
	 * they are distinct from each other but not guaranteed equal from one run to the next; compare
	 * them only within a run and never store them.
	 */
	public static final int MDI_ITEM_SKU = ItemSku.class.hashCode() + 1;

	public static final int MDI_ITEM_SKU_DESIRED_BACKSTOCK_AND_DISPLAY = ItemSku.class.hashCode() + 3;

	public static final int MDI_ITEM_SKU_NAME_PACKAGING = ItemSku.class.hashCode() + 4;

	public static final int MDI_ITEM_SKU_PACKAGING_AND_RETAIL_AND_BARCODE_COUNT = ItemSku.class.hashCode() + 5;

	public static final int MDI_ITEM_SKU_PACKAGING_AND_RETAIL = ItemSku.class.hashCode() + 6;

	/**
	 * Cost modes for howToObtainCost: with this one the stored cost is kept as entered; with the
	 * linking mode below, setReferenceSkuForCost rewrites cost from the reference sku's per-item
	 * cost.
	 */
	public static final int OBTAIN_COST_SET_MANUALLY = 0;

	/**
	 * This value indicates if the cost per item for this itemSku should equal
	 * the cost per item for the single itemSku selected as the REFERENCE.
	 */
	public static final int OBTAIN_COST_LINK_TO_ANOTHER_SKU_AND_USE_ITS_COST_PER_ITEM = 1;

	public static final String DATA_INT_ITEMS_PER_SKU = "itemsPerSku";

	public static final String DATA_INT_PACKAGING_TYPE_ID = "packagingTypeId";

	/**
	 * This string contains the fields that are numeric values.
	 */
	public static final String[] DATA_INTEGER_FIELDS_FOR_PACKAGING = new String[] { DATA_INT_ITEMS_PER_SKU,
			DATA_INT_PACKAGING_TYPE_ID };

	private String manfSku = null;

	/**
	 * Number of items in one sku; cost and retail are totals for the whole sku and per-item values
	 * divide by this count, so it should stay above zero.
	 */
	private int itemsPerSku = 1;

	/**
	 * One of the two OBTAIN_COST_ constants; only the linking value changes behaviour, inside
	 * setReferenceSkuForCost.
	 */
	private int howToObtainCost = OBTAIN_COST_SET_MANUALLY;

	/**
	 * Wholesale cost of the whole sku, not of one item; getCostPerItem divides it by itemsPerSku.
	 */
	private double cost = 0.00;

	/**
	 * Total of special taxes included in retail; null means not yet calculated, which
	 * createFromResultSet fills in from a pricing run and then saves.
	 */
	private Double specialTax = null;

	/**
	 * This value represents the retail price for the whole sku.
	 */
	private double retail = 0.00;

	private String notes = null;

	private Double maxDiscount = null;

	/**
	 * Markups come in two levels: the Item pair is read from the item's own row when loading, the
	 * ItemSku pair belongs to this sku and is the only pair written by getPreparedStatement; the
	 * sku-level value wins when both are set.
	 */
	private Double markupToMSRPItem = null;

	private Double markupToRetailItem = null;

	private Double markupToMSRPItemSku = null;

	private Double markupToRetailItemSku = null;

	/**
	 * When true, setReferenceSkuForCost replaces retail and special tax with freshly computed
	 * pricing; the constructor that takes a retail turns it off.
	 */
	private boolean autoAdjustRetail = true;

	/**
	 * Id of the sku whose per-item cost this one follows; referenceSku caches the loaded object
	 * for that id.
	 */
	private Integer referenceSkuForCost = null;

	private ItemSku referenceSku = null;

	/**
	 * Refer to the packaging type table in the database to determine what this
	 * number represents
	 */
	private int packagingType = 1;

	/**
	 * Lazily loaded integer data of the item, such as brandId and productType, cached after the
	 * first getIntegerData call.
	 */
	private HashMap<String, Integer> metadataMap = null;

	private String itemName = null;

	private String itemNameShort = null;

	/**
	 * Cache for getBrandName; stays null and is retried on each call while no brand is found.
	 */
	private String brandName = null;

	private double desiredBackstock = 0;

	private double desiredDisplay = 0;

	private boolean active = true;

	/**
	 * Marks this as a master sku; makeBackgroundGray returns this flag.
	 */
	private boolean masterSku = true;

	/**
	 * Barcode map keyed by barcode number; null until getBarcodes loads it or a constructor or
	 * setBarcodesToItemSku supplies it.
	 */
	private HashMap<Long, ItemSkuBarcode> barcodesForItemSku = null;

	/**
	 * Copies the stored values but passes a null id, so saving the copy writes a new row; the
	 * barcode map, cached reference sku, integer data, names and other caches are not copied and
	 * reload lazily when asked for.
	 */
	public ItemSku(final ItemSku itemSku)
	{
		super(null, itemSku.getItemId(), itemSku.isManfSku);
		manfSku = itemSku.manfSku;
		itemsPerSku = itemSku.itemsPerSku;
		howToObtainCost = itemSku.howToObtainCost;
		cost = itemSku.cost;
		specialTax = itemSku.specialTax;
		retail = itemSku.retail;
		notes = itemSku.notes;
		maxDiscount = itemSku.maxDiscount;
		markupToMSRPItem = itemSku.markupToMSRPItem;
		markupToRetailItem = itemSku.markupToRetailItem;
		markupToMSRPItemSku = itemSku.markupToMSRPItemSku;
		markupToRetailItemSku = itemSku.markupToRetailItemSku;
		autoAdjustRetail = itemSku.autoAdjustRetail;
		referenceSkuForCost = itemSku.referenceSkuForCost;
		packagingType = itemSku.packagingType;
		desiredBackstock = itemSku.desiredBackstock;
		desiredDisplay = itemSku.desiredDisplay;
		active = itemSku.active;
		masterSku = itemSku.masterSku;
	}

	/**
	 * Full constructor used by createFromResultSet; every stored field plus the barcode map is
	 * taken as given, with no checks and no derived values.
	 */
	public ItemSku(final Integer itemSkuId, final Integer itemId, final HashMap<Long, ItemSkuBarcode> itemSkuBarcodes,
			final String manfSku, final int itemsPerSku, final int howToObtainCost, final double cost, final Double specialTax,
			final double retail, final String notes, final boolean isManfSku, final Double maxDiscount,
			final Double markupToMSRPItem, final Double markupToRetailItem, final Double markupToMSRPItemSku,
			final Double markupToRetailItemSku, final boolean autoAdjustRetail, final Integer referenceSkuForCost,
			final int packagingType, final double desiredBackstock, final double desiredDisplay, final boolean active,
			final boolean masterSku)
	{
		super(itemSkuId, itemId, isManfSku);
		barcodesForItemSku = itemSkuBarcodes;
		this.manfSku = manfSku;
		this.itemsPerSku = itemsPerSku;
		this.howToObtainCost = howToObtainCost;
		this.cost = cost;
		this.specialTax = specialTax;
		this.retail = retail;
		this.notes = notes;
		this.maxDiscount = maxDiscount;
		this.markupToMSRPItem = markupToMSRPItem;
		this.markupToRetailItem = markupToRetailItem;
		this.markupToMSRPItemSku = markupToMSRPItemSku;
		this.markupToRetailItemSku = markupToRetailItemSku;
		this.autoAdjustRetail = autoAdjustRetail;
		this.referenceSkuForCost = referenceSkuForCost;
		this.packagingType = packagingType;
		this.desiredBackstock = desiredBackstock;
		this.desiredDisplay = desiredDisplay;
		this.active = active;
		this.masterSku = masterSku;
	}

	/**
	 * NOTE: This method uses the following code:
	 * markupToMSRPItemSku, markupToRetailItemSku, markupToMSRPItem, markupToRetailItem
	 * It is recommended to call ItemSku.getItemSkuPricing(...) immediately if you wish to obtain the pricing of an itemSku.
	 * 
	 * @param itemId
	 * @param cost
	 * @param retail
	 * @param markupToMSRPItem
	 * @param markupToRetailItem
	 * @param maxDiscount
	 * @param masterSku
	 */
	public ItemSku(final int itemId, final double cost, final Double retail, final Double markupToMSRPItem,
			final Double markupToRetailItem, final Double maxDiscount, final boolean masterSku)
	{
		// Builds an unsaved sku with no id and isManfSku false. Given a retail, it fixes that
		// price, sets special tax to 0 and turns off auto-adjust; with a null retail the retail
		// stays 0.00, special tax stays null and auto-adjust stays on, which is how
		// getItemSkuMaster calls it.
		super(null, itemId, false);
		this.cost = cost;
		this.markupToMSRPItem = markupToMSRPItem;
		this.markupToRetailItem = markupToRetailItem;
		this.maxDiscount = maxDiscount;
		this.masterSku = masterSku;
		if (retail != null)
		{
			this.retail = retail;
			specialTax = 0.0;
			autoAdjustRetail = false;
		}
	}

	public String getManfSku()
	{
		return manfSku;
	}

	public void setManfSku(final String manfSku)
	{
		this.manfSku = manfSku;
	}

	public int getItemsPerSku()
	{
		return itemsPerSku;
	}

	public void setItemsPerSku(final int itemsPerSku)
	{
		this.itemsPerSku = itemsPerSku;
	}

	public int getHowToObtainCost()
	{
		return howToObtainCost;
	}

	public void setHowToObtainCost(final int howToObtainCost)
	{
		this.howToObtainCost = howToObtainCost;
	}

	public double getCost()
	{
		return cost;
	}

	public Double getSpecialTax()
	{
		return specialTax;
	}

	public void setSpecialTax(final Double specialTax)
	{
		this.specialTax = specialTax;
	}

	public void setCost(final double cost)
	{
		this.cost = cost;
	}

	/**
	 * This value represents the retail price for the whole sku.
	 */
	public double getRetail()
	{
		return retail;
	}

	/**
	 * Takes retail and the special tax total from one pricing result together so the two stay
	 * consistent.
	 */
	public void setRetail(final PricingItemSku pis)
	{
		specialTax = pis.getSpecialTaxTotal();
		retail = pis.getRetailSKU();
	}

	public void setRetail(final Double specialTax, final double retail)
	{
		this.specialTax = specialTax;
		this.retail = retail;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(final String notes)
	{
		this.notes = notes;
	}

	public Double getMaxDiscount()
	{
		return maxDiscount;
	}

	public void setMaxDiscount(final Double maxDiscount)
	{
		this.maxDiscount = maxDiscount;
	}

	public Double getMarkupToMSRPItem()
	{
		return markupToMSRPItem;
	}

	public void setMarkupToMSRPItem(final Double markupToMSRPItem)
	{
		this.markupToMSRPItem = markupToMSRPItem;
	}

	public Double getMarkupToRetailItem()
	{
		return markupToRetailItem;
	}

	public void setMarkupToRetailItem(final Double markupToRetailItem)
	{
		this.markupToRetailItem = markupToRetailItem;
	}

	public Double getMarkupToMSRPItemSku()
	{
		return markupToMSRPItemSku;
	}

	public void setMarkupToMSRPItemSku(final Double markupToMSRPItemSku)
	{
		this.markupToMSRPItemSku = markupToMSRPItemSku;
	}

	public Double getMarkupToRetailItemSku()
	{
		return markupToRetailItemSku;
	}

	public void setMarkupToRetailItemSku(final Double markupToRetailItemSku)
	{
		this.markupToRetailItemSku = markupToRetailItemSku;
	}

	public boolean isAutoAdjustRetail()
	{
		return autoAdjustRetail;
	}

	public void setAutoAdjustRetail(final boolean autoAdjustRetail)
	{
		this.autoAdjustRetail = autoAdjustRetail;
	}

	public Integer getReferenceSkuForCost()
	{
		return referenceSkuForCost;
	}

	public void setReferenceSkuForCost_DO_NOT_USE_ONLY_FOR_SYNCING_WITH_MASTER_DB(final Integer referenceSkuForCost)
	{
		this.referenceSkuForCost = referenceSkuForCost;
	}

	/**
	 * Passing null clears both the id and the cached object. Otherwise the id is recorded, and in
	 * linking mode cost becomes the reference's per-item cost times this sku's item count, e.g.
	 * 2.00 per item and 5 items gives 10.00. Cost is updated before pricing is computed so an
	 * auto-adjusted retail is based on the new cost. The cached reference object is set last in
	 * both branches.
	 */
	public void setReferenceSkuForCost(final DatabaseAccessLocal db, final ItemSku itemSkuReferenceForCost)
	{
		if (itemSkuReferenceForCost == null)
		{
			referenceSkuForCost = null;
			referenceSku = null;
		}
		else
		{
			referenceSkuForCost = itemSkuReferenceForCost.getItemSkuId();
			// update the cost if need be
			if (howToObtainCost == OBTAIN_COST_LINK_TO_ANOTHER_SKU_AND_USE_ITS_COST_PER_ITEM)
			{
				double costPerItemFromReferenceSku = 1000000;
				if (itemSkuReferenceForCost != null)
					costPerItemFromReferenceSku = itemSkuReferenceForCost.getCostPerItem();
				else
				{
					final ItemSku refSku = getReferenceSku(db);
					if (refSku != null)
						costPerItemFromReferenceSku = refSku.getCostPerItem();
				}
				final int itemsForThisSku = getItemsPerSku();
				cost = Utils.round(Double.valueOf(costPerItemFromReferenceSku * itemsForThisSku));
			}
			// update the retail if need be
			final PricingItemSku p = getItemSkuPricing(db, this);
			if (isAutoAdjustRetail())
			{
				retail = p.getRetailSKU();
				specialTax = p.getSpecialTaxTotal();
			}
		}
		referenceSku = itemSkuReferenceForCost;
	}

	/**
	 * Refer to the packaging type table in the database to determine what this
	 * number represents
	 * 
	 * @return
	 */
	public int getPackagingType()
	{
		return packagingType;
	}

	/**
	 * Refer to the packaging type table in the database to determine what this
	 * number represents
	 * 
	 * @param packagingType
	 */
	public void setPackagingType(final int packagingType)
	{
		this.packagingType = packagingType;
	}

	/**
	 * Builds one table row for the given view index; the values and their order must match the
	 * columns getMetaData defines for the same index. An unknown index yields an empty row.
	 */
	@Override
	public Vector<Object> getV(final int metaDataIndex)
	{
		final Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_ITEM_SKU_NAME_PACKAGING)
		{
			v.addElement(this);
			v.addElement(getItemName());
			v.addElement(ItemSkuPackagingType.getPackagingTypes().get(packagingType));
		}
		else if (metaDataIndex == MDI_ITEM_SKU_PACKAGING_AND_RETAIL_AND_BARCODE_COUNT || metaDataIndex == MDI_ITEM_SKU_PACKAGING_AND_RETAIL)
		{
			v.addElement(this);
			v.addElement(getPackagingTypeWithQuantity());
			LOGGER.info("");
			// The Retail column shows the customer-facing price; passing null makes that method
			// load the item.
			final double pricing = getItemSkuPricingForCustomerFacing(null);
			v.addElement(pricing);
			if (MDI_ITEM_SKU_PACKAGING_AND_RETAIL_AND_BARCODE_COUNT == metaDataIndex)
			{
				// Barcode count is read fresh from BarcodeFactory rather than from the cached map;
				// a null result counts as 0.
				final HashMap<Long, ItemSkuBarcode> itemSkuBarcodes = BarcodeFactory.getBarcodesForItemSku(id);
				if (itemSkuBarcodes != null)
				{
					v.addElement(itemSkuBarcodes.size());
					LOGGER.trace("Item Sku Id: " + id + " -> Barcode Count:" + itemSkuBarcodes.size());
				}
				else
				{
					v.addElement(0);
					LOGGER.trace("Item Sku Id: " + id + " -> Barcodes are NULL");
				}
			}
		}
		else if (metaDataIndex == MDI_ITEM_SKU)
		{
			v.addElement(this);
			v.addElement(active);
			v.addElement(ItemSkuPackagingType.getPackagingTypes().get(packagingType));
			v.addElement(itemsPerSku);
			v.addElement(cost);
			v.addElement(retail);
			v.addElement(manfSku);
			final HashMap<Long, ItemSkuBarcode> itemSkuBarcodes = BarcodeFactory.getBarcodesForItemSku(id);
			if (itemSkuBarcodes != null)
				v.addElement(itemSkuBarcodes.size());
			else
				v.addElement(0);
			// With no sku-level max discount, shows the product type's value prefixed with PT=, or
			// ERROR when the item has no productType in its integer data.
			if (maxDiscount == null)
			{
				final Integer productType = getValueFromDataInteger(SmokeUtils.getDB(), "productType");
				if (productType != null)
				{
					final String s = "PT=" + Constants.PERCENTAGE.format(
							(ProductType.getProductTypeFromId(productType.intValue())).getMaxDiscount());
					v.addElement(s);
				}
				else
					v.addElement("ERROR");
			}
			else
				v.addElement(Constants.PERCENTAGE.format(maxDiscount));
			v.addElement(isManfSku);
		}
		else if (metaDataIndex == MDI_ITEM_SKU_DESIRED_BACKSTOCK_AND_DISPLAY)
		{
			v.addElement(this);
			v.addElement(getPackagingTypeWithQuantity());
			v.addElement(desiredBackstock);
			v.addElement(desiredDisplay);
		}
		return v;
	}

	@Override
	public String toString()
	{
		return String.valueOf(getId());
	}

	/**
	 * Defines table columns for each view index in the same order getV fills rows, and returns
	 * null for any other index. The backstock and display view makes its two quantity columns
	 * editable and does not set font size or selection mode.
	 */
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex)
	{
		if (metaDataIndex == MDI_ITEM_SKU_NAME_PACKAGING)
		{
			final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			final HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", ItemSku.class, null, 0, 20);
			final HBTableColumn t1 = new HBTableColumn("Name", String.class, null, 0, 100);
			final HBTableColumn t2 = new HBTableColumn("Type", String.class, null, 0, 100);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else if (metaDataIndex == MDI_ITEM_SKU_PACKAGING_AND_RETAIL_AND_BARCODE_COUNT || metaDataIndex == MDI_ITEM_SKU_PACKAGING_AND_RETAIL)
		{
			final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// The barcode-count view uses a taller ID header with an extra blank line; the
			// retail-only view uses a plain header and a larger font.
			String space = "&nbsp;<br>";
			if (metaDataIndex == MDI_ITEM_SKU_PACKAGING_AND_RETAIL)
				space = "";
			final HBTableColumn t0 = new HBTableColumn("<html><center>" + space + "ID</html>", ItemSku.class, null, 0, 20);
			final HBTableColumn t1 = new HBTableColumn("Type", String.class, null, 0, 200);
			final HBTableColumn t2 = new HBTableColumn("Retail", Double.class, 0, 4, 150);
			final HBTableColumn t8 = new HBTableColumn("<html><center>Barcode<br>Count</html>", Integer.class, null, 0, 50);
			t0.setAsObjectColumn();
			t0.setHidden();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			if (metaDataIndex == MDI_ITEM_SKU_PACKAGING_AND_RETAIL_AND_BARCODE_COUNT)
			{
				data.addColumn(t8);
				data.setFontSize(20);
			}
			else
				data.setFontSize(31);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else if (metaDataIndex == MDI_ITEM_SKU)
		{
			final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			final HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", ItemSku.class, null, 0, 20);
			final HBTableColumn t1 = new HBTableColumn("Active", String.class, null, 0, 100);
			final HBTableColumn t2 = new HBTableColumn("Type", String.class, null, 0, 100);
			final HBTableColumn t3 = new HBTableColumn("<html><center>Items<br>Per<br>Sku</html>", Integer.class, null, 0, 100);
			final HBTableColumn t4 = new HBTableColumn("Cost", Double.class, 0, 4, 100);
			final HBTableColumn t5 = new HBTableColumn("Retail", Double.class, 0, 4, 100);
			final HBTableColumn t7 = new HBTableColumn("<html><center>Manufacturer<br>SKU</html>", String.class, null, 2, 200);
			final HBTableColumn t8 = new HBTableColumn("<html><center>Barcode<br>Count</html>", Integer.class, null, 0, 200);
			final HBTableColumn t9 = new HBTableColumn("<html><center>Max<br>Discount</html>", String.class, null, 0, 100);
			final HBTableColumn t10 = new HBTableColumn("Manf. Sku", Boolean.class, null, 0, 100);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t9);
			data.addColumn(t10);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else if (metaDataIndex == MDI_ITEM_SKU_DESIRED_BACKSTOCK_AND_DISPLAY)
		{
			final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			final HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", ItemSku.class, null, 0, 20);
			final HBTableColumn t1 = new HBTableColumn("<html><center>Item Sku<br>Description</html>", String.class, null, 0, 100);
			final HBTableColumn t2 = new HBTableColumn("<html><center>Desired<br>Backstock</html>", Double.class, null, 0, 100);
			final HBTableColumn t3 = new HBTableColumn("<html><center>Desired<br>Display</html>", Double.class, null, 0, 100);
			t0.setAsObjectColumn();
			t2.setEditable(true);
			t3.setEditable(true);
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			return data;
		}
		return null;
	}

	public PricingMarkupOrigin getMarkupToMSRP(final DatabaseAccessLocal db)
	{
		return getMarkupToMSRP(db, null, null);
	}

	/**
	 * Takes the first markup that is set, in order: this sku, its item, the item's brand, then its
	 * product type, falling back to 0.00 when the product type is unknown; the origin tag S, I, B
	 * or PT records which level supplied it. Brand and product type ids are read from the item's
	 * integer data only when not passed in.
	 */
	public PricingMarkupOrigin getMarkupToMSRP(final DatabaseAccessLocal db, Integer brandId, Integer productTypeId)
	{
		if (markupToMSRPItemSku != null)
			return new PricingMarkupOrigin("S", markupToMSRPItemSku);
		else if (markupToMSRPItem != null)
			return new PricingMarkupOrigin("I", markupToMSRPItem);
		else
		{
			if (brandId == null)
				brandId = getBrandId(db);
			final Brand b = SMoKEMetaData.getBrands().get(brandId);
			if (b != null && b.getMarkupToMSRP() != null)
				return new PricingMarkupOrigin("B", b.getMarkupToMSRP());
			else
			{
				if (productTypeId == null)
					productTypeId = getProductType(db);
				final ProductType pt = ProductType.getProductTypeFromId(productTypeId);
				if (pt != null)
					return new PricingMarkupOrigin("PT", pt.getMarkupToMSRP());
				else
					return new PricingMarkupOrigin("PT", 0.00);
			}
		}
	}

	public PricingMarkupOrigin getMarkupToRetail(final DatabaseAccessLocal db)
	{
		return getMarkupToRetail(db, null, null);
	}

	/**
	 * Same precedence and origin tags as getMarkupToMSRP, applied to the markup from MSRP to
	 * retail.
	 */
	public PricingMarkupOrigin getMarkupToRetail(final DatabaseAccessLocal db, Integer brandId, Integer productTypeId)
	{
		if (markupToRetailItemSku != null)
			return new PricingMarkupOrigin("S", markupToRetailItemSku);
		else if (markupToRetailItem != null)
			return new PricingMarkupOrigin("I", markupToRetailItem);
		else
		{
			if (brandId == null)
				brandId = getBrandId(db);
			final Brand b = SMoKEMetaData.getBrands().get(brandId);
			if (b != null && b.getMarkupToRetail() != null)
				return new PricingMarkupOrigin("B", b.getMarkupToRetail());
			else
			{
				if (productTypeId == null)
					productTypeId = getProductType(db);
				final ProductType pt = ProductType.getProductTypeFromId(productTypeId);
				if (pt != null)
					return new PricingMarkupOrigin("PT", pt.getMarkupToRetail());
				else
					return new PricingMarkupOrigin("PT", 0.00);
			}
		}
	}

	/**
	 * Whole-sku cost divided by item count and rounded, e.g. 24.00 for 12 items gives 2.00. The
	 * division is done in double, so a zero item count gives a non-finite value rather than an
	 * exception.
	 */
	public double getCostPerItem()
	{
		return Utils.round(Double.valueOf(cost / itemsPerSku));
	}

	/**
	 * Loads the reference sku by id on the first call and caches it; returns null when no
	 * reference id is set. The sync-only setter changes the id without clearing this cache.
	 */
	public ItemSku getReferenceSku(final DatabaseAccessLocal db)
	{
		if (referenceSku == null && referenceSkuForCost != null)
			referenceSku = db.itemSkuGetFromId(referenceSkuForCost);
		return referenceSku;
	}

	/**
	 * Same as getCostPerItem, applied to the whole-sku retail.
	 */
	public double getRetailPerItem()
	{
		return Utils.round(Double.valueOf(retail / itemsPerSku));
	}

	/**
	 * Creates the map on the first call: an empty insertion-ordered map when there is no item id,
	 * else the item's values from the database. Later database changes are not seen by this
	 * instance, and puts made through setProductType stay in this map only.
	 */
	public HashMap<String, Integer> getIntegerData(final DatabaseAccessLocal db)
	{
		if (metadataMap == null)
		{
			if (itemId == null)
				metadataMap = new LinkedHashMap<String, Integer>();
			else
				metadataMap = db.itemGetIntegerData(itemId);
		}
		return metadataMap;
	}

	private Integer getValueFromDataInteger(final DatabaseAccessLocal db, final String key)
	{
		return getIntegerData(db).get(key);
	}

	/**
	 * Read from the item's cached integer data; null when the item has no such entry.
	 */
	public Integer getBrandId(final DatabaseAccessLocal db)
	{
		return getValueFromDataInteger(db, "brandId");
	}

	public Integer getProductType(final DatabaseAccessLocal db)
	{
		return getValueFromDataInteger(db, "productType");
	}

	/**
	 * This method will process all amount values and return calculated
	 * wholesale and retail prices. If a tax exists, it will be included here as
	 * well.
	 *
	 * @return
	 */
	public static PricingItemSku getItemSkuPricing(final DatabaseAccessLocal db, final ItemSku itemSku)
	{
		// Prices the sku from its own stored cost and retail; because both are primitives boxed
		// here, the overload below never returns null on this path.
		final Double costSKU = itemSku.getCost();
		final Double retailSKU = itemSku.getRetail();
		return getItemSkuPricing(db, itemSku, costSKU, retailSKU);
	}

	/**
	 * Returns null when either amount is null. The retail argument is only tested for null and is
	 * then rebuilt from cost: e.g. cost 10.00 with a 0.50 MSRP markup gives MSRP 15.00, a 0.20
	 * retail markup adds 3.00 for 18.00, then each special tax adds its amount and the round-up
	 * rule gives the final retail.
	 */
	public static PricingItemSku getItemSkuPricing(final DatabaseAccessLocal db, final ItemSku itemSku, Double currentCostSKU, Double currentRetailSKU)
	{
		if (currentCostSKU != null && currentRetailSKU != null)
		{
			final PricingMarkupOrigin markupToMSRP = itemSku.getMarkupToMSRP(db);
			final PricingMarkupOrigin markupToRetail = itemSku.getMarkupToRetail(db);
			// markup to msrp
			final double msrpMarkup = currentCostSKU * markupToMSRP.getPercentage();
			final double msrpSKU = Utils.round(Double.valueOf(currentCostSKU.doubleValue() + msrpMarkup));
			// The MSRP origin records the resulting MSRP, while the retail origin below records
			// only the markup amount that was added.
			markupToMSRP.setAmount(msrpSKU);
			// markup to retail (i.e. consumer)
			final double markupRetail = msrpSKU * markupToRetail.getPercentage();
			currentRetailSKU = Utils.round(Double.valueOf(msrpSKU + markupRetail));
			markupToRetail.setAmount(markupRetail);
			// apply special taxes for the product type
			final ProductType pt = ProductType.getProductTypeFromId(itemSku.getProductType(db));
			// A missing product type is logged but the special taxes still run, receiving null for
			// it.
			if (pt == null)
				LOGGER.error("Could not find product type. Recommend reboot. Product Type Id: " + itemSku.getProductType(db));
			final ArrayList<SpecialTaxResult> taxesToAppend = new ArrayList<SpecialTaxResult>();
			// Each tax sees the retail already raised by the taxes before it, so the combined
			// result follows the iteration order of the special tax map.
			for (final SpecialTax st : SMoKEMetaData.getSpecialTaxMap().values())
			{
				final SpecialTaxResult str = st.calculate(pt, itemSku.getItemsPerSku(), currentCostSKU, currentRetailSKU);
				if (str != null)
				{
					taxesToAppend.add(str);
					if (str.getAmount() != null)
						currentRetailSKU += str.getAmount();
				}
			}
			currentRetailSKU = Utils.round(currentRetailSKU);
			// here our round up scheme will occur, which will be applied at the retail level only.
			final KeyValuePair kvp = PricingItemSku.getRoundUpAmount(db, itemSku, currentRetailSKU);
			currentRetailSKU = kvp.getKeyAsDouble();
			final double roundUpAmount = kvp.getValueAsDouble();
			return new PricingItemSku(markupToMSRP, markupToRetail, taxesToAppend, roundUpAmount, currentCostSKU, msrpSKU,
					currentRetailSKU);
		}
		else
			return null;
	}

	/**
	 * Adds to the cached map keyed by barcode number, so an entry with the same number is
	 * replaced; nothing is saved here.
	 */
	public void barcodeAdd(final ItemSkuBarcode isb)
	{
		getBarcodes().put(isb.getBarcode(), isb);
	}

	public void barcodeRemove(final ItemSkuBarcode isb)
	{
		getBarcodes().remove(isb.getBarcode());
	}

	public int getBarcodeCount()
	{
		return getBarcodes().size();
	}

	/**
	 * Replaces the barcode map. When saving, a sku with no id is saved first, since each barcode
	 * is then linked to this sku's id through BarcodeFactory; without saving, only the in-memory
	 * map changes.
	 */
	public void setBarcodesToItemSku(final HBUser user, final HashMap<Long, ItemSkuBarcode> barcodes, final boolean saveBarcodes)
	{
		if (saveBarcodes)
		{
			if (id == null) // then treat this as a new sku or one that was not saved yet or ever
				updateOrInsert(SmokeUtils.getDB());
			for (final Long barcode : barcodes.keySet())
				BarcodeFactory.setBarcodeToNewItemSku(user, barcode, id, true);
		}
		barcodesForItemSku = barcodes;
	}

	/**
	 * Loads this sku's barcodes from BarcodeFactory on the first call and caches the map;
	 * barcodeAdd and barcodeRemove change only this cached copy.
	 */
	public HashMap<Long, ItemSkuBarcode> getBarcodes()
	{
		if (barcodesForItemSku == null)
			barcodesForItemSku = BarcodeFactory.getBarcodesForItemSku(id);
		return barcodesForItemSku;
	}

	/**
	 * Returns the first barcode, in HashMap iteration order, that passes the check in the loop, or
	 * null when none does; with several matches, which one comes back is not fixed.
	 */
	public Long getBarcodeManf()
	{
		final HashMap<Long, ItemSkuBarcode> barcodes = getBarcodes();
		for (final ItemSkuBarcode isb : barcodes.values())
		{
			if (isb.isNotSolvitorBAEBarcode())
				return isb.getBarcode();
		}
		return null;
	}

	/**
	 * Same search for the first printable barcode; the count check only skips the loop when the
	 * map is empty.
	 */
	public ItemSkuBarcode getPrintableBarcode()
	{
		if (getBarcodeCount() > 0)
		{
			for (final ItemSkuBarcode barcode : getBarcodes().values())
			{
				if (barcode.isPrintable())
					return barcode;
			}
		}
		return null;
	}

	public void setItemName(final String itemName, final String itemNameShort)
	{
		this.itemName = itemName;
		this.itemNameShort = itemNameShort;
	}

	@Override
	public String getItemName()
	{
		return itemName;
	}

	public String getItemNameShort()
	{
		return itemNameShort;
	}

	/**
	 * Looks the brand up by the item's brandId only while the cache is empty; a found name is kept
	 * for the life of the instance.
	 */
	public String getBrandName(final DatabaseAccessLocal db)
	{
		if (brandName == null)
		{
			final Brand b = db.getBrand(getBrandId(db));
			if (b != null)
				brandName = b.getName();
		}
		return brandName;
	}

	@Override
	public String getPackagingTypeWithQuantity()
	{
		return SmokeUtils.getPackagingTypeWithQuantity(packagingType, getItemsPerSku());
	}

	public static String getPackagingTypeWithQuantity(final Integer packagingType, final Integer itemsPerSku)
	{
		return SmokeUtils.getPackagingTypeWithQuantity(packagingType, itemsPerSku);
	}

	public void setActive(final boolean active)
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return active;
	}

	public double getDesiredBackstock()
	{
		return desiredBackstock;
	}

	public void setDesiredBackstock(final double desiredBackstock)
	{
		this.desiredBackstock = desiredBackstock;
	}

	public double getDesiredDisplay()
	{
		return desiredDisplay;
	}

	public void setDesiredDisplay(final double desiredDisplay)
	{
		this.desiredDisplay = desiredDisplay;
	}

	/**
	 * Whole units that fit into the quantity on hand, by integer division: 25 items at 10 per unit
	 * gives 2. An itemsPerUnit of zero or less returns -9999 instead of dividing.
	 */
	public static int getEstimatedCompleteUnits(final int itemsPerUnit, final int totalQuantityOnHand)
	{
		int estimatedBoxes = 0;
		if (itemsPerUnit > 0)
			estimatedBoxes = totalQuantityOnHand / itemsPerUnit;
		else
			estimatedBoxes = -9999;
		return estimatedBoxes;
	}

	/**
	 * Returns 0 if no items remaining
	 * 
	 * @param itemsPerUnit
	 * @param totalQuantityOnHand
	 * @return
	 */
	public static int getEstimatedRemainingUnits(final int itemsPerUnit, final int totalQuantityOnHand)
	{
		// Items left after the whole units: 25 items at 10 per unit gives 25 minus 20, so 5. An
		// itemsPerUnit of zero or less returns -9999, as in getEstimatedCompleteUnits.
		int estimatedItems = 0;
		if (itemsPerUnit > 0)
		{
			final int estimatedBoxes = totalQuantityOnHand / itemsPerUnit;
			estimatedItems = totalQuantityOnHand - estimatedBoxes * itemsPerUnit;
		}
		else
			estimatedItems = -9999;
		return estimatedItems;
	}

	/**
	 * Desired backstock and display are counted in skus, so both are scaled by the item count: 2
	 * backstock and 1 display at 10 items gives 30 items.
	 */
	public double getTotalDesired()
	{
		final double backstock = getDesiredBackstock() * (double) getItemsPerSku();
		final double display = getDesiredDisplay() * (double) getItemsPerSku();
		return backstock + display;
	}

	/**
	 * This method sets the product type to the data integers. This method
	 * should only be called when creating a new ItemSku; otherwise, the product
	 * type will be determined automatically from the item table.
	 *
	 * @param db
	 * @param productType
	 */
	public void setProductType(final DatabaseAccessLocal db, final Integer productType)
	{
		// Writes into the cached integer data map, so later getProductType calls and pricing on
		// this instance see the value without any database write.
		getIntegerData(db).put("productType", productType);
	}

	public boolean isMasterSku()
	{
		return masterSku;
	}

	public void setMasterSku(final boolean masterSku)
	{
		this.masterSku = masterSku;
	}

	/**
	 * Returns masterSku, so master skus are the rows flagged for a grey background.
	 */
	@Override
	public boolean makeBackgroundGray()
	{
		return masterSku;
	}

	/**
	 * Lists the 19 columns written on save, with id as the key column; getPreparedStatement binds
	 * values in exactly this order, so adding, removing or moving a column means changing both
	 * methods.
	 */
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		final QueryBuilderNew qb = new QueryBuilderNew("itemsku");
		qb.addColumn("itemId");
		qb.addColumn("manfSku");
		qb.addColumn("itemsPerSku");
		qb.addColumn("cost");
		qb.addColumn("specialTax");
		qb.addColumn("retail");
		qb.addColumn("notes");
		qb.addColumn("isManfSku");
		qb.addColumn("maxDiscount");
		qb.addColumn("markupToMSRP");
		qb.addColumn("markupToRetail");
		qb.addColumn("howToObtainCost");
		qb.addColumn("autoAdjustRetail");
		qb.addColumn("referenceSkuForCost");
		qb.addColumn("packagingTypeId");
		qb.addColumn("desiredBackstock");
		qb.addColumn("desiredDisplay");
		qb.addColumn("active");
		qb.addColumn("masterSku");
		qb.setWhereColumn("id");
		return qb;
	}

	/**
	 * Binds the 19 column values starting at parameter 1, then has the base class bind the id at
	 * the next index; for mode 2, a delete, only the id is bound, at index 1. Only the sku-level
	 * markups are written, under the markupToMSRP and markupToRetail columns; the item-level pair
	 * is never saved from here.
	 */
	@Override
	public PreparedStatement getPreparedStatement(final Connection db, final int updateOrInsert) throws SQLException
	{
		final PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// 2 is a delete, which only needs the id
		if (updateOrInsert != 2)
		{
			ps.setInt(i++, getItemId());
			Utils.psSetParam(ps, i++, getManfSku());
			ps.setInt(i++, getItemsPerSku());
			ps.setDouble(i++, getCost());
			ps.setDouble(i++, getSpecialTax());
			ps.setDouble(i++, getRetail());
			ps.setString(i++, getNotes());
			ps.setBoolean(i++, isManfSku());
			Utils.psSetParam(ps, i++, getMaxDiscount());
			Utils.psSetParam(ps, i++, getMarkupToMSRPItemSku());
			Utils.psSetParam(ps, i++, getMarkupToRetailItemSku());
			ps.setInt(i++, getHowToObtainCost());
			ps.setBoolean(i++, isAutoAdjustRetail());
			Utils.psSetParam(ps, i++, getReferenceSkuForCost());
			ps.setInt(i++, getPackagingType());
			ps.setDouble(i++, getDesiredBackstock());
			ps.setDouble(i++, getDesiredDisplay());
			ps.setBoolean(i++, isActive());
			ps.setBoolean(i++, isMasterSku());
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	/**
	 * Deletes the barcode rows for this sku id before handing over to the base delete.
	 */
	@Override
	public boolean delete(final DatabaseAccessConnector db)
	{
		db.executeUpdateOrDelete("delete from itemskubarcode where itemSkuId = " + this.id);
		return super.delete(db);
	}

	@Override
	public HBResults updateOrInsert(final DatabaseAccessConnector db)
	{
		return db.updateOrInsert(this);
	}

	/**
	 * Prefers this sku's own max discount and otherwise uses the product type's, looked up from
	 * the item's productType integer.
	 */
	public double getMaxDiscountFromItemSkuOrProductType(final DatabaseAccessLocal db)
	{
		double max = 0.0;
		if (maxDiscount == null)
			max = ProductType.getProductTypeFromId(getProductType(db)).getMaxDiscount();
		else
			max = maxDiscount;
		return max;
	}

	/**
	 * Online-store records keyed by site id, loaded on first use and cleared by the reload method
	 * below.
	 */
	private HashMap<Integer, WooCommerceItemSkuInformation> wooCommerceItemSkuInformations = null;

	public void setWooCommerceItemSkuInformations(final HashMap<Integer, WooCommerceItemSkuInformation> wooCommerceItemSkuInformations)
	{
		this.wooCommerceItemSkuInformations = wooCommerceItemSkuInformations;
	}

	/**
	 * Puts the record under its site id; the map must already be loaded or set, since this method
	 * does not load it.
	 */
	public void updateWooCommerceItemSkuInformation(final WooCommerceItemSkuInformation wooCommerceItemSkuInformation)
	{
		wooCommerceItemSkuInformations.put(wooCommerceItemSkuInformation.getECommSiteId(), wooCommerceItemSkuInformation);
	}

	/**
	 * Loads the per-site records for this sku on first use, then returns the one for the given
	 * site; when the site has none, a new record is created, saved at once and cached, so this
	 * lookup can write to the database. Returns null only if loading produced no map.
	 */
	public WooCommerceItemSkuInformation getWooCommerceItemSkuInformation(final Integer eCommSiteId)
	{
		WooCommerceItemSkuInformation wcisi = null;
		if (wooCommerceItemSkuInformations == null)
			wooCommerceItemSkuInformations = SmokeUtils.getDB()
					.wooCommerceItemSkuInformationGetByItemSkuId_ONLY_CALL_FROM_ITEM_SKU(id);
		if (wooCommerceItemSkuInformations != null)
		{
			wcisi = wooCommerceItemSkuInformations.get(eCommSiteId);
			if (wcisi == null)
			{
				wcisi = new WooCommerceItemSkuInformation(eCommSiteId, id);
				wcisi.updateOrInsert(SmokeUtils.getDB());
				wooCommerceItemSkuInformations.put(wcisi.getECommSiteId(), wcisi);
			}
		}
		return wcisi;
	}

	/**
	 * Drops the cache so the next lookup reloads every per-site record from the database.
	 */
	public void reloadWooCommerceInformation()
	{
		wooCommerceItemSkuInformations = null;
	}

	/**
	 * Fetches or creates the site record, sets its remote id, saves it and caches it again.
	 */
	public void updateWooCommerceInformation(final Integer eCommSiteId, final Long wooCommerceId)
	{
		final WooCommerceItemSkuInformation wcisi = getWooCommerceItemSkuInformation(eCommSiteId);
		wcisi.setWooCommerceId(wooCommerceId);
		wcisi.updateOrInsert(SmokeUtils.getDB());
		wooCommerceItemSkuInformations.put(wcisi.getECommSiteId(), wcisi);
	}

	/**
	 * Returns 0 when no site record is available; otherwise the record computes the quantity from
	 * the item id, the given quantity on hand, this sku's item count and the product type.
	 */
	public int getOnlineStoreQOH(final Integer eCommSiteId, final Integer qoh, final ProductType pt)
	{
		int onlineStoreQOH = 0;
		final WooCommerceItemSkuInformation wcisi = getWooCommerceItemSkuInformation(eCommSiteId);
		if (wcisi != null)
			onlineStoreQOH = wcisi.getOnlineStoreQOH(itemId, qoh, itemsPerSku, pt);
		return onlineStoreQOH;
	}

	/**
	 * Starts true and can only be switched off, through dontAllowEditViaRightClick; nothing in
	 * this class turns it back on.
	 */
	private boolean allowEditViaRightClick = true;

	public void dontAllowEditViaRightClick()
	{
		allowEditViaRightClick = false;
	}

	@Override
	public boolean isAllowEditViaRightClick()
	{
		return allowEditViaRightClick;
	}

	/**
	 * Appends the barcode count and each barcode to the base tooltip, reading them fresh from
	 * BarcodeFactory rather than from the cached map.
	 */
	@Override
	public String getToolTip()
	{
		String s = "<br>";
		final HashMap<Long, ItemSkuBarcode> itemSkuBarcodes = BarcodeFactory.getBarcodesForItemSku(id);
		if (itemSkuBarcodes != null)
		{
			s += "&nbsp;&nbsp;" + itemSkuBarcodes.size() + " Barcodes";
			for (final ItemSkuBarcode isb : itemSkuBarcodes.values())
				s += "<br>" + "    &nbsp;&nbsp;&nbsp;&nbsp;" + isb.getBarcode();
		}
		else
			s += "No Barcodes";
		return super.getToolTip() + s;
	}

	/**
	 * Cached on the first call and not refreshed for the life of the instance.
	 */
	private ArrayList<InventoryLocationForItemSku> locationsBackstock = null;

	public ArrayList<InventoryLocationForItemSku> getBackStockLocation()
	{
		// 1 selects the backstock locations
		if (locationsBackstock == null)
			locationsBackstock = SmokeUtils.getDB().inventoryLocationsForItemSku(getId(), 1);
		return locationsBackstock;
	}

	/**
	 * Cached on the first call and not refreshed for the life of the instance, like the backstock
	 * list.
	 */
	private ArrayList<InventoryLocationForItemSku> locationsDisplay = null;

	public ArrayList<InventoryLocationForItemSku> getDisplayLocation()
	{
		// 0 selects the display locations
		if (locationsDisplay == null)
			locationsDisplay = SmokeUtils.getDB().inventoryLocationsForItemSku(getId(), 0);
		return locationsDisplay;
	}

	private HBItem item = null;

	/**
	 * Loads the owning item by item id on the first call and caches it;
	 * getItemSkuPricingForCustomerFacing uses this when no item is passed.
	 */
	public HBItem getItem()
	{
		if (item == null)
			item = SmokeUtils.getDB().itemGetFromId(getItemId());
		return item;
	}

	public static ItemSku createFromResultSet(final DatabaseAccessLocal db, final ResultSet rs) throws SQLException
	{
		return createFromResultSet(db, rs, null, null);
	}

	/**
	 * Reads one row whose columns are qualified with itemSku., plus the item-level markups through
	 * two extra queries per row and the sku's barcodes. Item names are fetched only when either
	 * passed name is missing. The sku may be saved before it is returned: when special tax was
	 * null, or when a reference sku for cost is found.
	 */
	public static ItemSku createFromResultSet(final DatabaseAccessLocal db, final ResultSet rs, String itemName, String itemNameShort)
			throws SQLException
	{
		final int id = rs.getInt("itemSku.id");
		final int itemId = rs.getInt("itemSku.itemId");
		Utils.resultSetGetLong(rs, "wooCommerceId");
		final String manfSku = rs.getString("itemSku.manfSku");
		final int itemsPerSku = rs.getInt("itemSku.itemsPerSku");
		final double cost = rs.getDouble("itemSku.cost");
		Double specialTax = Utils.resultSetGetDouble(rs, "itemSku.specialTax");
		final double retail = rs.getDouble("itemSku.retail");
		final String notes = rs.getString("itemSku.notes");
		final boolean isManfSku = rs.getBoolean("itemSku.isManfSku");
		final Double maxDiscount = Utils.resultSetGetDouble(rs, "itemSku.maxDiscount");
		final Double markupToMSRPItemSku = Utils.resultSetGetDouble(rs, "itemSku.markupToMSRP");
		final Double markupToRetailItemSku = Utils.resultSetGetDouble(rs, "itemSku.markupToRetail");
		final Double markupToMSRPItem = db.getDoubleResult("select markupToMSRP from cigar where id = " + itemId, null);
		final Double markupToRetailItem = db.getDoubleResult("select markupToRetail from cigar where id = " + itemId, null);
		final int howToObtainCost = rs.getInt("itemSku.howToObtainCost");
		final boolean autoAdjustRetail = rs.getBoolean("itemSku.autoAdjustRetail");
		final Integer referenceSkuForCost = Utils.resultSetGetInteger(rs, "itemSku.referenceSkuForCost");
		final int packagingType = rs.getInt("itemSku.packagingTypeId");
		final double desiredBackstock = rs.getDouble("itemSku.desiredBackstock");
		final double desiredDisplay = rs.getDouble("itemSku.desiredDisplay");
		final boolean active = rs.getBoolean("itemSku.active");
		final boolean masterSku = rs.getBoolean("itemSku.masterSku");
		Utils.resultSetGetInteger(rs, "itemSku.onlineStoreConfigurationRetailPricing");
		Utils.resultSetGetInteger(rs, "itemSku.onlineStoreConfigurationQOH");
		Utils.resultSetGetDouble(rs, "itemSku.onlineStoreConfigurationRetailPricingDiscount");
		Utils.resultSetGetDouble(rs, "itemSku.onlineStoreConfigurationRetailPricingManualSetPrice");
		Utils.resultSetGetInteger(rs, "itemSku.onlineStoreConfigurationQOHManualSetQOH");
		final HashMap<Long, ItemSkuBarcode> barcodes = BarcodeFactory.getBarcodesForItemSku(id);
		if (itemName == null || itemNameShort == null)
		{
			final HashMap<String, String> valuesForItem = db.getItemNameAndBrandNameBrandId(itemId);
			itemName = valuesForItem.get(Constants.FIELD_ITEM_NAME);
			itemNameShort = valuesForItem.get(Constants.FIELD_ITEM_NAME_SHORT);
		}
		final ItemSku is = new ItemSku(id, itemId, barcodes, manfSku, itemsPerSku, howToObtainCost, cost, specialTax, retail, notes, isManfSku,
				maxDiscount, markupToMSRPItem, markupToRetailItem, markupToMSRPItemSku, markupToRetailItemSku, autoAdjustRetail, referenceSkuForCost,
				packagingType, desiredBackstock, desiredDisplay, active, masterSku);
		boolean saveNeeded = false;
		// Cost and retail are primitives here, so the pricing call cannot return null; its special
		// tax total fills the missing value, which is then saved.
		if (null == specialTax)
		{
			final PricingItemSku pis = getItemSkuPricing(db, is, cost, retail);
			specialTax = pis.getSpecialTaxTotal();
			is.setSpecialTax(specialTax);
			saveNeeded = true;
		}
		is.setItemName(itemName, itemNameShort);
		if(is.getItemId().equals(10051423))
			LOGGER.info("ItemSku Id: " + is.getId() + " | Item Id: " + is.getItemId() + " | Reference Sku for Cost: " + is.getReferenceSkuForCost());
		// Reapplying the link may recompute cost and, with auto-adjust on, retail and special tax;
		// the sku is saved whenever a reference sku is found, whether or not anything changed.
		if (is.getReferenceSkuForCost() != null)
		{
			final ItemSku refSku = db.itemSkuGetFromId(is.getReferenceSkuForCost());
			if (null != refSku)
			{
				is.setReferenceSkuForCost(db, refSku);
				saveNeeded = true;
			}
		}
		if (saveNeeded)
		{
			is.updateOrInsert(db);
		}
		return is;
	}

	/**
	 * This method creates a master itemSku and returns it. This does not insert
	 * the itemSku into the database.
	 * 
	 * @param db
	 * @param productType
	 * @param cost
	 * @param itemsPerSku
	 * @return
	 * @throws ExceptionSaveProblem
	 */
	public static ItemSku getItemSkuMaster(DatabaseAccessLocal db, final ProductType productType, final Double cost, final Integer itemsPerSku,
			Double markup) throws ExceptionSaveProblem
	{
		// Checks inputs and throws ExceptionSaveProblem for a missing product type, a missing or
		// zero cost, or a missing or zero item count; a null db falls back to SmokeUtils.getDB().
		if (db == null)
			db = SmokeUtils.getDB();
		if (productType == null)
			throw new ExceptionSaveProblem("Product Type is required.");
		if (cost == null)
			throw new ExceptionSaveProblem("Master Sku Cost is required.");
		if (cost == 0)
			throw new ExceptionSaveProblem("Master Sku Cost must be greater than $0.00.");
		if (itemsPerSku == null)
			throw new ExceptionSaveProblem("Master Sku Items Per Sku is required.");
		if (itemsPerSku == 0)
			throw new ExceptionSaveProblem("Master Sku Items Per Sku must be greater than 0.");
		final Double ptMarkup = productType.getMarkupToMSRP();
		ItemSku itemSkuMaster = null;
		// Item id -1 and a null retail leave auto-adjust on and retail at 0.00; the product type's
		// MSRP markup and the given markup fill the item-level markup slots, so the sku-level
		// markups stay unset.
		itemSkuMaster = new ItemSku(-1, cost, null, ptMarkup, markup, null, true);
		itemSkuMaster.setProductType(db, productType.getId());
		itemSkuMaster.setItemsPerSku(itemsPerSku);
		return itemSkuMaster;
	}
	
	/**
	 * Starts from the stored whole-sku retail and adds each sales tax flagged for customer pricing
	 * that applies to the item's product type. If this is the item's master sku and the product
	 * type's label auto discount applies with enough items per sku, retail is discounted, but
	 * taxes were already computed on the undiscounted amounts: retail 100.00, discount 0.10 and a
	 * 0.05 retail tax give 90.00 plus 5.00, so 95.00 before round-up.
	 */
	public double getItemSkuPricingForCustomerFacing(HBItem itemForThisItemSku)
	{
		if(itemForThisItemSku == null)
			itemForThisItemSku = getItem();
		double pricing = getRetail();
		// scan sales taxes and add
		double addOn = 0;
		for (final SalesTax st : SMoKEMetaData.getSalesTaxMap().values())
		{
			if (st.isIncludeInCustomerPricing())
			{
				if (st.appliesToProductType(itemForThisItemSku.getProductTypeId()))
				{
					double value = 0;
					// apply to type: 1 = retail, 2 = cost
					if (st.getApplyToType().equals(1))
						value = getRetail();
					else if (st.getApplyToType().equals(2))
						value = getCost();
					// tax type: 2 = fixed amount per item, 1 = percentage
					if (st.getTaxType().equals(2))
						addOn += st.getTax() * (double) itemsPerSku;
					else if (st.getTaxType().equals(1))
					{
						// Percentage taxes are rounded one at a time before being summed;
						// fixed-amount taxes above are multiplied by itemsPerSku, e.g. 0.50 on a
						// 20-item sku adds 10.00.
						final double tax = Utils.round(Double.valueOf(value * st.getTax()));
						addOn += tax;
					}
				}
			}
		}
		// Needs the item's master sku and product type to be available; the discount is chosen by
		// comparing sku ids, not by this sku's masterSku flag.
		final ItemSku masterItemSkuForGettingItemsPerSku = itemForThisItemSku.getMasterSku();
		final ProductType pt = itemForThisItemSku.getProductType();
		if (masterItemSkuForGettingItemsPerSku.getItemSkuId().equals(getItemSkuId()) && pt.isAutoDiscountOnMasterSkuApplyWhenPrintingLabels()
				&& pt.getAutoDiscountForMasterSku() != null && pt.getAutoDiscountForMasterSku() > 0
				&& getItemsPerSku() >= pt.getAutoDiscountMasterSkuItemsPerSkuMinimum())
			pricing = Utils.round(Double.valueOf(pricing * (1.0 - pt.getAutoDiscountForMasterSku())));
		pricing += addOn;
		// Only the rounded retail is kept; the round-up amount is not used here.
		final KeyValuePair kvp = PricingItemSku.getRoundUpAmount(SmokeUtils.getDB(), this, pricing);
		pricing = kvp.getKeyAsDouble();
		kvp.getValueAsDouble();
		return Utils.round(Double.valueOf(pricing));
	}

	/**
	 * Same as the copy constructor: an unsaved copy with a null id.
	 */
	public static ItemSku createFromItemSku(final ItemSku itemSku)
	{
		return new ItemSku(itemSku);
	}
}
