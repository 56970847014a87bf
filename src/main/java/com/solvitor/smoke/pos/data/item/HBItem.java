/*
 * Represents one sellable product stored as a row of the cigar table, together with its item SKUs,
 * tags, the four country lists and per-site online-store records. Items are built in three ways:
 * from a master-database item (the item is saved, starter SKUs are created, then pricing and
 * barcodes are added), through the full-field constructor that loaders and createItemForImport
 * use, or from a CSV line through create, createItemForImport, createItemSkuAndSave and
 * buildItemSku. The master SKU and transaction SKU are looked up lazily from itemSkus and cached
 * in fields; itemSkuAdd, setMasterSku and resetItemSkus clear the master cache. Saving relies on
 * getQueryBuilder and getPreparedStatement listing columns in the same order, and updateOrInsert
 * then rewrites the four country link tables. For tables, getMetaData defines the columns for a
 * layout index and getV returns row values in the same order, with some columns controlled by
 * setWhatToShow.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderParam;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBButtonItem;
import com.solvitor.smoke.pos.data.components.HBButtonItemData;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskImportItemsLocalDatabase;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemMetaData;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Item record whose id comes from HBObjectDB; items sort by name using plain case-sensitive String
 * order.
 */
public class HBItem extends HBObjectDB implements Serializable, Comparable<HBItem> {

    @Override
    public int getBasicMetaDataIndex() {
	// The name-only layout is the default table layout for items.
	return HBItem.MDI_ITEM_NAME_ONLY;
    }

    private static final long serialVersionUID = 250742646551852986L;

    /**
     * Layout indexes start at the class object's identity hash code and add offsets 1 to 7. They
     * are distinct from each other within one run, but the base value can change between runs, so
     * they must never be stored.
     */
    public static final int MDI_ITEM_NAME_ONLY = HBItem.class.hashCode();
    public static final int MDI_ITEM_NAME_COST = MDI_ITEM_NAME_ONLY + 1;
    public static final int MDI_ITEM_INVENTORY_TABLE_PANEL_FIND_ITEM = MDI_ITEM_NAME_ONLY + 2;
    public static final int MDI_ITEM_INVENTORY_TABLE_QUICK_UPDATE = MDI_ITEM_NAME_ONLY + 3;
    public static final int MDI_ITEM_REPRINT_LABELS = MDI_ITEM_NAME_ONLY + 4;
    public static final int MDI_ITEM_MASTER_DB = MDI_ITEM_NAME_ONLY + 5;
    public static final int MDI_BRAND_NAME_AND_ITEM_NAME = MDI_ITEM_NAME_ONLY + 6;
    public static final int MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH = MDI_ITEM_NAME_ONLY + 7;

    /**
     * Label-kind selectors with the values 0 and 1.
     */
    public static final int ITEM_SKU_LABELS = 0;
    public static final int INDIVIDUAL_ITEM_LABELS = 1;

    private String name = null;

    private Double length = null;

    private Integer ringGauge = null;

    private Integer color = null;

    private Integer strength = null;

    /**
     * A new item starts under the unknown brand until setItemInformation, setMasterDatabaseValues
     * or a constructor sets one.
     */
    private Integer brandId = Constants.BRAND_UNKNOWN;// parentId
    private Integer brandLineId = null;// parentId

    private Integer body = null;

    private String notes = null;

    private Integer shape = null;
    private Double rating = null;

    private boolean active = true;

    private Integer productTypeId = Constants.PRODUCT_TYPE_UNKNOWN;

    private boolean reprintLabel = true;

    private boolean onReceivingPOPrintIndividualItemLabels = false;
    private boolean onReceivingPOPrintItemSkuLabels = false;

    private boolean isAllowedToBePurchased = true;

    private Integer position = null;
    private Integer positionProductType = null;

    private String image = null;
    /**
     * Stored as a single column: getSearchTermsString joins the terms with spaces.
     */
    private LinkedList<String> searchTerms = new LinkedList<String>();

    private Integer lookupId = null;
    private String nameShort = null;
    private String guiDisplayText = null;
    private Integer ageRequirement = null;
    private Boolean eligibleForRewardsSpecificToItem = null;
    private Double itemMarkupToMSRP = null;
    private Double itemMarkupToRetail = null;
    private Integer masterItemId = null;
    private boolean isAvailableOnWebsite = true;

    private boolean doInventory = true;
    private boolean inventoryComplete = false;

    private boolean sellable = true;
    private boolean recommendable = true;
    private boolean doAnalytics = true;

    private boolean provideCostRetailAtTransaction = false;

    private LinkedList<Integer> country = new LinkedList<Integer>();
    private LinkedList<Integer> filler = new LinkedList<Integer>();
    private LinkedList<Integer> binder = new LinkedList<Integer>();
    private LinkedList<Integer> wrapper = new LinkedList<Integer>();

    /**
     * Lazily found by getMasterSku from the SKU flagged as master; null means it has not been
     * looked up yet.
     */
    private ItemSku masterSku = null;
    /**
     * Lazily chosen by getTransactionSku. Once set, it stays set until that method's active-only
     * check clears it.
     */
    private ItemSku itemSkuToUseWhenAddingToTransaction = null;

    /**
     * Keyed by item sku id, because itemSkuAdd puts under getItemSkuId(). Insertion order is kept,
     * so scans run in the order SKUs were added.
     */
    private LinkedHashMap<Integer, ItemSku> itemSkus = new LinkedHashMap<Integer, ItemSku>();
    /**
     * Cached quantity on hand; null means load it on the next getQOH call.
     */
    private Integer qoh = null;
    /**
     * addTag keys this map by tag id, so each tag appears at most once.
     */
    private LinkedHashMap<Integer, TagLink> tags = new LinkedHashMap<Integer, TagLink>();

    private String transactionNote = null;

    /**
     * Cached lookup of productTypeId. setProductType clears it so the next getProductType lookup
     * fetches it again.
     */
    private ProductType productType = null;

    public HBItem() {
	// The id is null, so the first updateOrInsert inserts a new row.
	super(null);
    }

    /**
     * Builds and saves an inactive item from a master-database item. The order of steps matters:
     * item data first, then a save so the item has an id, because every starter ItemSku records
     * this.getId(). Pricing comes next, then all SKUs are deactivated, and barcodes come last.
     */
    public HBItem(DatabaseAccessLocal db, Integer userId, MasterItem masterItem, Brand brand) {
	super(null);
	setItemInformation(db, masterItem, brand, true, true); // sets 'name' which must be first
	active = false;
	// Saving here gives the item the id that createStarterItemSkus passes to each new ItemSku.
	updateOrInsert(db);

	createStarterItemSkus(db);

	// Pricing from the master item runs only when both its cost and its items-per-sku are known;
	// otherwise the starter SKUs keep their default prices.
	if (masterItem.getItemCost() != null && masterItem.getItemsPerSku() != null) {
	    setMasterSkuPricing(db, masterItem.getItemCost(), masterItem.getItemsPerSku(), true, true); // sets the 'retail'
	}

	// Every SKU is deactivated and saved so that it matches the inactive item.
	for (ItemSku is : getItemSkus().values()) {
	    is.setActive(false);
	    is.updateOrInsert(db);
	}

	// get barcodes
	setBarcodeInformation(db, userId, masterItem, true, true, true);
    }

    /**
     * Copies barcodes and the manufacturer sku from a master item onto the master SKU and the
     * transaction SKU. It returns an HTML message with one block for each piece that could not be
     * placed; the message is empty when every requested piece with a value was placed or nothing
     * was requested.
     */
    public String setBarcodeInformation(DatabaseAccessLocal db, Integer userId, MasterItem masterItem, boolean addBarcodeBox, boolean addBoxManfSku, boolean addBarcodeSingle) {
	String error = "";
	// Box barcode and manufacturer sku both go to the master SKU, so it is looked up once for
	// both.
	if (addBarcodeBox || addBoxManfSku) {
	    ItemSku masterSku = getMasterSku();
	    if (addBarcodeBox && masterItem.getManfBarcode() != null) {
		if (masterSku == null) {
		    error += "<b>" + getBrandName() + " - " + getItemName() + "</b><br>&nbsp;&nbsp;&nbsp;- Missing Box Item Sku. Could not download the manufacturers box barcode.<br><br>";
		} else {
		    // The SKU is saved before the barcode is created so that masterSku.getId() is set. The
		    // barcode returned by BarcodeFactory is also added to the in-memory SKU.
		    masterSku.updateOrInsert(db);
		    ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, masterItem.getManfBarcode(), masterSku.getId(), true);
		    masterSku.barcodeAdd(isb);
		}
	    }
	    if (addBoxManfSku && masterItem.getManfSku() != null) {
		if (masterSku == null) {
		    error += "<b>" + getBrandName() + " - " + getItemName() + "</b><br>&nbsp;&nbsp;&nbsp;- Missing Box Item Sku. Could not download the manufacturer sku.<br><br>";
		} else {
		    masterSku.setManfSku(masterItem.getManfSku());
		    masterSku.updateOrInsert(db);
		}
	    }
	}

	if (addBarcodeSingle && masterItem.getManfBarcodeSingle() != null) {
	    // Passing false lets an inactive SKU be chosen; the master-item constructor calls this
	    // after all its SKUs have been deactivated.
	    ItemSku transSku = getTransactionSku(false);
	    if (transSku == null) {
		error += "<b>" + getBrandName() + " - " + getItemName() + "</b><br>&nbsp;&nbsp;&nbsp;- Missing Single (1) Item Sku. Could not download the manufacturers single barcode.<br><br>";
	    } else {
		// Saved first so the transaction SKU has an id for the new barcode row.
		transSku.updateOrInsert(db);
		ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, masterItem.getManfBarcodeSingle(), transSku.getId(), true);
		transSku.barcodeAdd(isb);
	    }
	}

	// An empty string means nothing failed.
	return error;
    }

    /**
     * Copies brand, product type, name and metadata from a master item. The returned string is
     * empty in every path shown.
     */
    public String setItemInformation(DatabaseAccessLocal db, MasterItem masterItem, Brand b, boolean overwriteName, boolean overwriteMetaData) {
	String error = "";

	// This may set brandId from the master brand; the setBrandId call just after it then replaces
	// that value with b's id, so the brand passed in always wins.
	setMasterDatabaseValues(masterItem); // must come first

	// get brand
	setBrandId(b.getId());

	// get productType
	setProductType(db, Constants.PRODUCT_TYPE_ID_CIGARX);

	// set name
	if (overwriteName) {
	    // The receipt (short) name is derived from the master name each time the name is
	    // overwritten.
	    setName(masterItem.getName());

	    String receiptName = SmokeUtils.createReceiptName(masterItem.getName());
	    setNameShort(receiptName);
	}

	// loop through meta data so we can match up to what we now
	if (overwriteMetaData) {
	    // Metadata ids 1 to 6 replace color, strength, body, shape, length and ring gauge. Ids 7
	    // to 10 append to the country, wrapper, binder and filler lists without clearing them
	    // first, so existing entries stay. Any other id is ignored.
	    for (MasterItemMetaData mimd : masterItem.getMetaData().values()) {
		if (mimd.getMetaDataId().equals(1)) {
		    setColor(mimd.getValueInt());
		} else if (mimd.getMetaDataId().equals(2)) {
		    setStrength(mimd.getValueInt());
		} else if (mimd.getMetaDataId().equals(3)) {
		    setBody(mimd.getValueInt());
		} else if (mimd.getMetaDataId().equals(4)) {
		    setShape(mimd.getValueInt());
		} else if (mimd.getMetaDataId().equals(5)) {
		    setLength(mimd.getValueDouble());
		} else if (mimd.getMetaDataId().equals(6)) {
		    setRingGauge(mimd.getValueInt());
		} else if (mimd.getMetaDataId().equals(7)) {
		    addCountry(mimd.getValueInt());
		} else if (mimd.getMetaDataId().equals(8)) {
		    addWrapper(mimd.getValueInt());
		} else if (mimd.getMetaDataId().equals(9)) {
		    addBinder(mimd.getValueInt());
		} else if (mimd.getMetaDataId().equals(10)) {
		    addFiller(mimd.getValueInt());
		}
	    }
	}

	return error;
    }

    /**
     * Applies a new cost and items-per-sku to the master SKU, then reprices and saves every SKU.
     * With no master SKU nothing is saved; an active item only triggers a support text.
     */
    public void setMasterSkuPricing(DatabaseAccessLocal db, double cost, int itemsPerSku, boolean overwriteItemsPerSku, boolean overwriteCost) {

	// update master sku
	ItemSku isMaster = getMasterSku();
	if (isMaster == null) {
	    if (this.active) {
		SmokeUtils.sendTextMessageToSupport("MISSING MASTER SKU", SmokeUtils.getStore().getName() + "\r\nMissing Master Sku\r\nItem Id: " + this.id);
	    }
	} else {
	    // If the master's unit count may be edited in place, it is changed in place. Otherwise
	    // every SKU loses its master flag and is deactivated, and a fresh set of starter SKUs is
	    // built with the new cost.
	    if (overwriteItemsPerSku && itemsPerSku != isMaster.getItemsPerSku()) {
		if (SmokeUtils.areItemsPerSkuEditable(db, isMaster.getId())) {
		    isMaster.setItemsPerSku(itemsPerSku);
		} else {
		    for (ItemSku is : getItemSkus().values()) {
			is.setMasterSku(false);
			is.setActive(false);
			is.updateOrInsert(db);
		    }

		    createStarterItemSkus(db, cost, itemsPerSku, true);
		}
		// Either change flags labels for reprinting right away, through a direct database update.
		reprintLabel();
	    }
	    // The cost comparison is an exact double comparison, so 12.5 and 12.50 count as equal and
	    // cause no change.
	    if (overwriteCost && cost != isMaster.getCost()) {
		isMaster.setCost(cost);
		reprintLabel();
	    }

	    isMaster.updateOrInsert(db);
	    // Re-putting the SKU refreshes the map entry and clears the master cache.
	    itemSkuAdd(isMaster);
	    updateOrInsert(db);

	    // update any item skus that may reference this item sku
	    updatePricing(db, true);
	}
    }

    /**
     * Recomputes cost for the master SKU first and pushes it to SKUs that reference another SKU
     * for cost. It then recomputes every SKU again, master included. Retail changes only on SKUs
     * with auto-adjust retail on. Nothing is saved and labels are not flagged unless save is true.
     */
    public void updatePricing(DatabaseAccessLocal db, boolean save) {
	// update master sku
	ItemSku isMaster = getMasterSku();
	if (isMaster == null) {
	    if (this.active) {
		SmokeUtils.sendTextMessageToSupport("MISSING MASTER SKU", SmokeUtils.getStore().getName() + "\r\nMissing Master Sku\r\nItem Id: " + this.id);
	    }
	} else {
	    // The master is recomputed before the loop so that SKUs referencing it read its new
	    // per-item cost.
	    PricingItemSku pis = ItemSku.getItemSkuPricing(db, isMaster);
	    isMaster.setCost(pis.getCostSKU());
	    if (isMaster.isAutoAdjustRetail()) {
		isMaster.setRetail(pis);
	    }
	    itemSkuAdd(isMaster);

	    // update any item skus that may reference this item sku
	    for (ItemSku is : getItemSkus().values()) {
		updateItemSkusCostIfReferencingThisItemSku(db, is);
	    }
	}

	// The master is in itemSkus too, so this pass is where its recomputed price gets saved.
	for (ItemSku is : getItemSkus().values()) {
	    PricingItemSku pis = ItemSku.getItemSkuPricing(db, is);
	    is.setCost(pis.getCostSKU());
	    if (is.isAutoAdjustRetail()) {
		is.setRetail(pis);
	    }

	    if (save) {
		is.updateOrInsert(db);
	    }
	}

	if (save) {
	    reprintLabel();
	}
    }

    /**
     * Lightweight constructor that fills only name, size, flavor and origin fields and sets no id
     * or SKUs. The result is inactive, uses product type PRODUCT_TYPE_ID_CIGARX, and does not flag
     * labels for reprinting.
     */
    public HBItem(boolean b, int lookupId, int brandId, String name, Double length, int ringGauge, LinkedList<Integer> country, LinkedList<Integer> filler, LinkedList<Integer> binder, LinkedList<Integer> wrapper, int color, int strength, String receiptName) {
	super(null);

	this.lookupId = lookupId;

	this.brandId = brandId;
	this.name = name;

	this.length = length;

	this.ringGauge = ringGauge;

	// A null list keeps the empty default list, so the add methods still work on it.
	if (null != country) {
	    this.country = country;
	}
	if (null != filler) {
	    this.filler = filler;
	}
	if (null != binder) {
	    this.binder = binder;
	}
	if (null != wrapper) {
	    this.wrapper = wrapper;
	}

	this.color = color;
	this.strength = strength;

	this.active = false;

	this.productTypeId = Constants.PRODUCT_TYPE_ID_CIGARX;

	this.reprintLabel = false;

	this.nameShort = receiptName;
    }

    /**
     * Full-field constructor used by loaders, copying and imports. Lists and maps are stored as
     * the same objects the caller passed, not as copies, and unlike the lightweight constructor a
     * null list is kept as null.
     */
    public HBItem(Integer id, String name, Double length, Integer ringGauge, Integer color, Integer strength, Integer brandId, Integer brandLineId, Integer body, String notes, Integer shape, Double rating, boolean active, Integer productTypeId, boolean reprintLabel, boolean onReceivingPOPrintItemSkuLabels, boolean onReceivingPOPrintIndividualItemLabels, boolean isAllowedToBePurchased, Integer position, Integer positionProductType, String image, LinkedList<String> searchTerms, Integer lookupId, String receiptName, String guiDisplayText, Integer ageRequirement, Boolean eligibleForRewardsSpecificToItem, Double itemMarkupToMSRP, Double itemMarkupToRetail, Integer masterItemId, boolean isAvailableOnWebsite, boolean doInventory, boolean inventoryComplete, boolean sellable, boolean recommendable, boolean doAnalytics, boolean provideCostRetailAtTransaction, LinkedList<Integer> country, LinkedList<Integer> filler, LinkedList<Integer> binder, LinkedList<Integer> wrapper, LinkedHashMap<Integer, ItemSku> itemSkus, LinkedHashMap<Integer, TagLink> tags, String transactionNote) {
	super(id);
	this.name = name;
	this.length = length;
	this.ringGauge = ringGauge;
	this.color = color;
	this.strength = strength;
	this.brandId = brandId;
	this.brandLineId = brandLineId;
	this.body = body;
	this.notes = notes;
	this.shape = shape;
	this.rating = rating;
	this.active = active;
	this.productTypeId = productTypeId;
	this.reprintLabel = reprintLabel;
	this.onReceivingPOPrintItemSkuLabels = onReceivingPOPrintItemSkuLabels;
	this.onReceivingPOPrintIndividualItemLabels = onReceivingPOPrintIndividualItemLabels;
	this.isAllowedToBePurchased = isAllowedToBePurchased;
	this.position = position;
	this.positionProductType = positionProductType;
	this.image = image;
	this.searchTerms = searchTerms;

	this.lookupId = lookupId;

	this.nameShort = receiptName;
	this.guiDisplayText = guiDisplayText;
	this.ageRequirement = ageRequirement;
	this.eligibleForRewardsSpecificToItem = eligibleForRewardsSpecificToItem;
	this.itemMarkupToMSRP = itemMarkupToMSRP;
	this.itemMarkupToRetail = itemMarkupToRetail;
	this.masterItemId = masterItemId;
	this.isAvailableOnWebsite = isAvailableOnWebsite;
	this.doInventory = doInventory;
	this.inventoryComplete = inventoryComplete;
	this.sellable = sellable;
	this.recommendable = recommendable;
	this.doAnalytics = doAnalytics;

	this.provideCostRetailAtTransaction = provideCostRetailAtTransaction;

	this.country = country;
	this.filler = filler;
	this.binder = binder;
	this.wrapper = wrapper;

	this.itemSkus = itemSkus;

	this.tags = tags;

	this.transactionNote = transactionNote;

	// Picks the master SKU out of the SKUs passed in, so getMasterSku has a value right after
	// construction.
	itemSkuReloadMasterSku();
    }

    public boolean isDoInventory() {
	return this.doInventory;
    }

    public void setDoInventory(boolean doInventory) {
	this.doInventory = doInventory;
    }

    public boolean isInventoryComplete() {
	return inventoryComplete;
    }

    public void setInventoryComplete(boolean inventoryComplete) {
	this.inventoryComplete = inventoryComplete;
    }

    public boolean getReprintLabel() {
	return this.reprintLabel;
    }

    /**
     * Sets the flag in memory and also writes it to the cigar row immediately, without waiting for
     * updateOrInsert.
     */
    public void reprintLabel() {
	this.reprintLabel = true;
	SmokeUtils.getDB().executeUpdateOrDelete("update cigar set reprintLabel = true where id = ?", id, null);
    }

    public void setName(String name) {
	this.name = name;
    }

    public Integer getPosition() {
	return position;
    }

    /**
     * Private, but still read when binding the positionProductType column.
     */
    private Integer getPositionProductType() {
	return positionProductType;
    }

    @Override
    public Integer getItemId() {
	return this.getId();
    }

    @Override
    public String getItemName() {
	return this.getName();
    }

    public String getName() {
	return name;
    }

    public Double getLength() {
	return length;
    }

    public Integer getRingGauge() {
	return ringGauge;
    }

    public LinkedList<Integer> getCountry() {
	return country;
    }

    public LinkedList<Integer> getFiller() {
	return filler;
    }

    public LinkedList<Integer> getBinder() {
	return binder;
    }

    public LinkedList<Integer> getWrapper() {
	return wrapper;
    }

    public Double getRating() {
	return rating;
    }

    public Integer getBrandId() {
	return brandId;
    }

    public void setLength(Double length) {
	this.length = length;
    }

    public void setRingGauge(Integer ringGauge) {
	this.ringGauge = ringGauge;
    }

    public void setCountry(LinkedList<Integer> country) {
	this.country = country;
    }

    public void setFiller(LinkedList<Integer> filler) {
	this.filler = filler;
    }

    public void setBinder(LinkedList<Integer> binder) {
	this.binder = binder;
    }

    public void setWrapper(LinkedList<Integer> wrapper) {
	this.wrapper = wrapper;
    }

    public void addCountry(Integer country) {
	this.getCountry().add(country);
    }

    public void addFiller(Integer filler) {
	this.getFiller().add(filler);
    }

    public void addBinder(Integer binder) {
	this.getBinder().add(binder);
    }

    public void addWrapper(Integer wrapper) {
	this.getWrapper().add(wrapper);
    }

    public void setRating(Double rating) {
	this.rating = rating;
    }

    public Integer getColor() {
	return color;
    }

    public void setColor(Integer color) {
	this.color = color;
    }

    public Integer getStrength() {
	return strength;
    }

    public void setStrength(Integer strength) {
	this.strength = strength;
    }

    public Integer getBody() {
	return body;
    }

    public void setBody(Integer body) {
	this.body = body;
    }

    public Integer getShape() {
	return shape;
    }

    public void setShape(Integer shape) {
	this.shape = shape;
    }

    public void setNotes(String notes) {
	this.notes = notes;
    }

    public void setBrandId(Integer brandId) {
	this.brandId = brandId;
    }

    @Override
    public String getToolTip() {
	// Starts from toString, so any <br> in the name is already flattened.
	String s = this.toString();

	ItemSku ms = getMasterSku();
	if (ms != null) {
	    s += "<br><br>Master Sku -> " + ms.getPackagingTypeWithQuantity();
	    // The manufacturer sku is added only when it is non-empty.
	    if (ms.getManfSku() != null && ms.getManfSku().length() > 0) {
		s += " -> " + ms.getManfSku();
	    }
	}

	return s;
    }

    @Override
    public String toString() {
	if (name != null) {
	    // Names may contain <br> for multi-line buttons; replacing it with a space gives one-line
	    // text.
	    return name.replace("<br>", " ");
	} else {
	    return "NAME IS UNKNOWN??";
	}
    }

    public String getNotes() {
	return notes;
    }

    public boolean isActive() {
	return active;
    }

    public void setActive(boolean active) {
	this.active = active;
    }

    /**
     * Returns one table row for the given layout. The values must line up with the columns that
     * getMetaData builds for the same index. An index with no branch here returns an empty row.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex) {
	Vector<Object> v = new Vector<Object>();

	if (metaDataIndex == HBItem.MDI_ITEM_NAME_ONLY) {
	    v.addElement(this);
	} else if (metaDataIndex == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME) {
	    v.addElement(getBrandName());
	    v.addElement(this);
	} else if (metaDataIndex == HBItem.MDI_ITEM_REPRINT_LABELS) {
	    // Order matches the reprint-labels columns: id, brand, item, active, reprint.
	    v.add(id);
	    v.add(getBrandName());
	    v.add(this);
	    v.add(new HBBoolean(active));
	    v.add(new HBBoolean(reprintLabel));
	} else if (metaDataIndex == HBItem.MDI_ITEM_MASTER_DB) {
	    v.add(id);
	    v.add(this.getBrandName());
	    v.add(this);
	    v.add(new HBBoolean(active));
	    // Being linked means a master item id exists, and finding it may query the global
	    // database.
	    v.addElement(isLinkedToMasterDatabase());
	} else if (metaDataIndex == HBItem.MDI_ITEM_INVENTORY_TABLE_QUICK_UPDATE) {
	    v.addElement(this);
	    v.addElement(length);
	    v.addElement(ringGauge);

	    // COST OF MASTER SKU
	    ItemSku sku = getMasterSku();
	    // With no master SKU, the cost and count cells are empty and the active cell shows false.
	    if (sku != null) {
		v.addElement(sku.getCost());

		v.addElement(sku.getItemsPerSku());

		// The active cell is true only when both the item and its master SKU are active.
		boolean activeItemAndMasterSku = active && sku.isActive();
		v.addElement(new HBBoolean(activeItemAndMasterSku));
	    } else {
		v.addElement(null);
		v.addElement(null);
		v.addElement(new HBBoolean(false));
	    }
	} else if (metaDataIndex == HBItem.MDI_ITEM_NAME_COST) {
	    v.addElement(this);
	    v.addElement(length);
	    v.addElement(ringGauge);

	    // RETAIL OF TS SKU
	    ItemSku sku = getTransactionSku(true);
	    if (sku != null) {
		v.addElement(sku.getRetail());
	    } else {
		v.addElement(9999.99);
	    }
	} else if (metaDataIndex == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH) {
	    v.addElement(new HBBoolean(this.active));
	    v.addElement(new HBBoolean(this.sellable));

	    v.add(this.id);
	    v.add(getBrandName());
	    v.add(this);

	    // When cost is shown and no average cost is available, 999.99 is used for both the cost
	    // cell and the total.
	    Double cost = 999.99;
	    if (this.showCostTransactionSku) {
		// The average cost is computed against the current QOH, which getQOH may load from the
		// database first.
		HBItemAverageCost averageCost = SmokeUtils.getAverageCostForItem(this.id, this.getQOH(), null, false);
		if (averageCost != null) {
		    cost = averageCost.getAverageCost();
		}
		v.add(cost);
	    } else {
		// Hidden cells are filled with null rather than left out, because the matching layout
		// always defines all eight columns.
		v.add(null);
	    }

	    if (this.showQOH) {
		v.add(getQOH());
	    } else {
		v.add(null);
	    }

	    if (this.showCostTransactionSku) {
		// Total cost is QOH times per-item cost: 10 on hand at 4.50 gives 45.0.
		v.add(getQOH() * cost);
	    } else {
		v.add(null);
	    }
	} else if (metaDataIndex == HBItem.MDI_ITEM_INVENTORY_TABLE_PANEL_FIND_ITEM) {
	    // The QOH and SKU cells in this layout follow the show flags and must match the flags
	    // given to the 8-argument getMetaData. When the master or transaction SKU is missing, its
	    // cells are left out, so that row has fewer cells than columns.
	    v.addElement(new HBBoolean(active));

	    v.add(this.id);
	    v.add(getBrandName());
	    v.add(this);

	    if (this.showQOH) {
		v.add(this.getQOH());
	    }

	    v.addElement(length);
	    v.addElement(ringGauge);

	    if (this.showCostMasterSku || this.showRetailMasterSku) {
		ItemSku skuMaster = getMasterSku();
		if (skuMaster != null) {
		    // The items-per-sku cell is added whenever either master price column is shown,
		    // mirroring the column logic.
		    v.add(skuMaster.getItemsPerSku());

		    if (this.showCostMasterSku) {
			// Prices are added as formatted currency strings, matching the String-typed columns.
			v.add(Constants.CURRENCY.format(skuMaster.getCost()));
		    }

		    if (this.showRetailMasterSku) {
			v.add(Constants.CURRENCY.format(skuMaster.getRetail()));
		    }
		}
	    }

	    if (this.showCostTransactionSku || this.showRetailTransactionSku) {
		ItemSku skuTransaction = getTransactionSku(true);
		if (skuTransaction != null) {
		    v.add(skuTransaction.getItemsPerSku());

		    if (this.showCostTransactionSku) {
			v.add(Constants.CURRENCY.format(skuTransaction.getCost()));
		    }

		    if (this.showRetailTransactionSku) {
			v.add(Constants.CURRENCY.format(skuTransaction.getRetail()));
		    }
		}
	    }
	}

	return v;
    }

    /**
     * Display switches read only by getV; they are all false until setWhatToShow is called.
     */
    private boolean showQOH = false;
    private boolean showCostTransactionSku = false;
    private boolean showRetailTransactionSku = false;
    private boolean showCostMasterSku = false;
    private boolean showRetailMasterSku = false;

    public void setWhatToShow(boolean showQOH, boolean showCostTransactionSku, boolean showRetailTransactionSku, boolean showCostMasterSku, boolean showRetailMasterSku) {
	this.showQOH = showQOH;
	this.showCostTransactionSku = showCostTransactionSku;
	this.showRetailTransactionSku = showRetailTransactionSku;
	this.showCostMasterSku = showCostMasterSku;
	this.showRetailMasterSku = showRetailMasterSku;
    }

    /**
     * Caches for getBrand and getBrandName.
     */
    private String brandName = null;
    private Brand brand = null;

    /**
     * Looks first in the in-memory brand metadata, then in the database. A found brand is kept for
     * later calls; a null result is looked up again next time.
     */
    public Brand getBrand() {
	if (brand == null) {
	    brand = SMoKEMetaData.getBrands().get(this.brandId);
	    if (brand == null) {
		brand = SmokeUtils.getDB().getBrand(this.brandId);
	    }
	}
	return brand;
    }

    /**
     * Caches the name on first success. The fallback text is also cached, so a brand that fails
     * once keeps showing the fallback for the life of this object.
     */
    public String getBrandName() {
	if (brandName == null) {
	    Brand b = getBrand();
	    if (b != null) {
		brandName = b.getName();
	    }
	}

	if (brandName == null) {
	    brandName = "Failed to load brand. Well, that's awkward.";
	}

	return brandName;
    }

    private static final String NO_SKUS_YET = "<html><center>Add a SKU.</html>";

    /**
     * Builds the columns for the find-item table. QOH and SKU price columns appear only when their
     * flags are set. For example, showQOH and showCostMasterSku alone give nine columns: Active,
     * Id, Brand, Name, QOH, Length, Ring Gauge, Master Items Per Sku and Master Cost.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, boolean showQOH, boolean showCostTransactionSku, boolean showRetailTransactionSku, boolean showCostMasterSku, boolean showRetailMasterSku) {

	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

	HBTableColumn tActive = new HBTableColumn("<html><center>&nbsp;<br>Active</html>", HBBoolean.class, null, 0, 50);

	HBTableColumn t0 = new HBTableColumn("<html><center>Item<br>Id</html>", Integer.class, null, 0, 100);
	HBTableColumn t2 = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null, 2, 200);
	HBTableColumn t3 = new HBTableColumn("<html><center>Item<br>Name</html>", HBItem.class, null, 2, 200);
	HBTableColumn tQOH = new HBTableColumn("<html><center>QOH</html>", Double.class, null, 0, 100);
	HBTableColumn t5 = new HBTableColumn("<html><center>Length</html>", Double.class, null, 0, 100);
	HBTableColumn t6 = new HBTableColumn("<html><center>Ring<br>Gauge</html>", Integer.class, null, 0, 100);
	HBTableColumn tMSIPS = new HBTableColumn("<html><center>Master Sku<br>Items Per Sku</html>", Integer.class, null, 0, 100);
	HBTableColumn tMSC = new HBTableColumn("<html><center>Master Sku<br>Cost</html>", String.class, null, 4, 100);
	HBTableColumn tMSR = new HBTableColumn("<html><center>Master Sku<br>Retail</html>", String.class, null, 4, 100);
	HBTableColumn tTSIPS = new HBTableColumn("<html><center>Transaction Sku<br>Items Per Sku</html>", Integer.class, null, 0, 100);
	HBTableColumn tTSC = new HBTableColumn("<html><center>Transaction Sku<br>Cost</html>", String.class, null, 4, 100);
	HBTableColumn tTSR = new HBTableColumn("<html><center>Transaction Sku<br>Retail</html>", String.class, null, 4, 100);

	// The name column holds the HBItem itself, which getV adds as this.
	t3.setAsObjectColumn();

	data.addColumn(tActive);
	data.addColumn(t0);
	data.addColumn(t2);
	data.addColumn(t3);

	if (showQOH) {
	    data.addColumn(tQOH);
	}

	data.addColumn(t5);
	data.addColumn(t6);

	// One items-per-sku column is shared by the master cost and retail columns and appears if
	// either is shown.
	if (showCostMasterSku || showRetailMasterSku) {
	    data.addColumn(tMSIPS);

	    if (showCostMasterSku) {
		data.addColumn(tMSC);
	    }
	    if (showRetailMasterSku) {
		data.addColumn(tMSR);
	    }
	}

	if (showCostTransactionSku || showRetailTransactionSku) {
	    data.addColumn(tTSIPS);

	    if (showCostTransactionSku) {
		data.addColumn(tTSC);
	    }
	    if (showRetailTransactionSku) {
		data.addColumn(tTSR);
	    }
	}

	data.setFontSize(12);
	data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	return data;
    }

    /**
     * Builds fixed columns for each of the other layouts. An index with no branch, including the
     * find-item layout, returns metadata with no columns.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

	if (metaDataIndex == HBItem.MDI_ITEM_MASTER_DB) {
	    HBTableColumn tItemId = new HBTableColumn("<html><center>Item<br>Id</html>", Integer.class, null, 0, 100);
	    HBTableColumn tBrandName = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null, 2, 200);
	    HBTableColumn tItemName = new HBTableColumn("<html><center>Item<br>Name</html>", HBItem.class, null, 2, 200);
	    HBTableColumn tActive = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 100);
	    HBTableColumn tNotInMasterDatabase = new HBTableColumn("<html><center>Linked to<br>Master DB</html>", HBBoolean.class, null, 0, 100);

	    tItemName.setAsObjectColumn();

	    data.addColumn(tItemId);
	    data.addColumn(tBrandName);
	    data.addColumn(tItemName);
	    data.addColumn(tActive);
	    data.addColumn(tNotInMasterDatabase);

	    data.setFontSize(12);
	    // The master-database and reprint layouts allow multiple selection, so several items can
	    // be acted on at once.
	    data.setSelectionModeMultiple();
	} else if (metaDataIndex == HBItem.MDI_ITEM_REPRINT_LABELS) {
	    HBTableColumn tItemId = new HBTableColumn("<html><center>Item<br>Id</html>", Integer.class, null, 0, 100);
	    HBTableColumn tBrandName = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null, 2, 200);
	    HBTableColumn tItemName = new HBTableColumn("<html><center>Item<br>Name</html>", HBItem.class, null, 2, 200);
	    HBTableColumn tActive = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 100);
	    HBTableColumn tReprintLabel = new HBTableColumn("<html><center>Reprint<br>Labels</html>", HBBoolean.class, null, 0, 100);

	    tItemName.setAsObjectColumn();

	    data.addColumn(tItemId);
	    data.addColumn(tBrandName);
	    data.addColumn(tItemName);
	    data.addColumn(tActive);
	    data.addColumn(tReprintLabel);

	    data.setFontSize(12);
	    data.setSelectionModeMultiple();
	} else if (metaDataIndex == HBItem.MDI_ITEM_NAME_ONLY) {
	    HBTableColumn tName = new HBTableColumn("<html><center>Item<br>Name</html>", HBItem.class, null, 2, 200);

	    tName.setAsObjectColumn();

	    data.addColumn(tName);

	    data.setFontSize(12);
	    data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	} else if (metaDataIndex == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME) {
	    HBTableColumn tBrandName = new HBTableColumn("<html><center>Brand Name</html>", String.class, null, 2, 3000);
	    HBTableColumn tName = new HBTableColumn("<html><center>Item Name</html>", HBItem.class, null, 2, 6000);

	    tName.setAsObjectColumn();

	    data.addColumn(tBrandName);
	    data.addColumn(tName);

	    data.setFontSize(12);
	    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	} else if (metaDataIndex == HBItem.MDI_ITEM_INVENTORY_TABLE_QUICK_UPDATE) {
	    HBTableColumn t0 = new HBTableColumn("<html><center>Item<br>Name</html>", HBItem.class, null, 2, 550);
	    HBTableColumn t1 = new HBTableColumn("<html><center>Length</html>", Double.class, null, 0, 50);
	    HBTableColumn t2 = new HBTableColumn("<html><center>Ring<br>Gauge</html>", Integer.class, null, 0, 50);
	    HBTableColumn t3 = new HBTableColumn("<html><center>Box<br>Cost</html>", Double.class, 0, 4, 100);
	    HBTableColumn t4 = new HBTableColumn("<html><center>Cigars<br>/Box</html>", Integer.class, null, 0, 100);
	    HBTableColumn t5 = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 100);

	    t0.setAsObjectColumn();

	    data.addColumn(t0);
	    data.addColumn(t1);
	    data.addColumn(t2);
	    data.addColumn(t3);
	    data.addColumn(t4);
	    data.addColumn(t5);
	    // The quick-update layout is the only one here that is made sortable.
	    data.setVerticalScrollBarMedium();

	    data.setSortable();

	    data.setFontSize(20);
	    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	} else if (metaDataIndex == HBItem.MDI_ITEM_NAME_COST) {
	    HBTableColumn t0 = new HBTableColumn("<html><center>Item<br>Name</html>", HBItem.class, null, 2, 550);
	    HBTableColumn t1 = new HBTableColumn("<html><center>Length</html>", Double.class, null, 0, 50);
	    HBTableColumn t2 = new HBTableColumn("<html><center>Ring<br>Gauge</html>", Integer.class, null, 0, 50);
	    HBTableColumn t3 = new HBTableColumn("<html><center>Retail</html>", Double.class, 0, 4, 100);

	    t0.setAsObjectColumn();

	    data.addColumn(t0);
	    data.addColumn(t1);
	    data.addColumn(t2);
	    data.addColumn(t3);
	    data.setVerticalScrollBarMedium();

	    data.setFontSize(20);
	    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	} else if (metaDataIndex == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH) {
	    HBTableColumn tActive = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 75);
	    HBTableColumn tSellable = new HBTableColumn("<html><center>Sellable</html>", HBBoolean.class, null, 0, 75);
	    HBTableColumn tItemId = new HBTableColumn("<html><center>Item Id</html>", Integer.class, null, 0, 75);
	    HBTableColumn tBrandName = new HBTableColumn("<html><center>Brand Name</html>", String.class, null, 2, 500);
	    HBTableColumn tItemName = new HBTableColumn("<html><center>Item Name</html>", HBItem.class, null, 2, 500);
	    HBTableColumn tCostPerItem = new HBTableColumn("<html><center>Cost/Item</html>", Double.class, 0, 4, 100);
	    HBTableColumn tQOH = new HBTableColumn("<html><center>QOH</html>", Integer.class, null, 0, 100);
	    HBTableColumn tCost = new HBTableColumn("<html><center>Total Cost</html>", Double.class, 0, 4, 100);

	    tItemName.setAsObjectColumn();

	    data.addColumn(tActive);
	    data.addColumn(tSellable);
	    data.addColumn(tItemId);
	    data.addColumn(tBrandName);
	    data.addColumn(tItemName);
	    data.addColumn(tCostPerItem);
	    data.addColumn(tQOH);
	    data.addColumn(tCost);

	    data.setFontSize(12);
	    data.setSelectionModeMultiple();
	}

	return data;
    }

    /**
     * Produces name,length,ringGauge,retail,itemsPerSku,discountedRetail from the master SKU.
     * discountAmount is a fraction: a retail of 100.0 with 0.15 gives 85.0 after rounding.
     */
    public String getCSV(double discountAmount) {
	StringBuffer sb = new StringBuffer();
	sb.append(this.name);
	sb.append(",");
	sb.append(this.length);
	sb.append(",");
	sb.append(this.ringGauge);
	sb.append(",");

	ItemSku sku = getMasterSku();
	if (sku != null) {
	    sb.append(sku.getRetail());
	    sb.append(",");
	    sb.append(sku.getItemsPerSku());
	    sb.append(",");
	    sb.append(Utils.round(sku.getRetail() * (1 - discountAmount)));
	} else {
	    // With no master SKU the last three fields come out as 0.0,0,0.0.
	    sb.append(0.00);
	    sb.append(",");
	    sb.append(0);
	    sb.append(",");
	    sb.append(0.00);
	}
	return sb.toString();
    }

    public ProductType getProductType() {
	if (productType == null) {
	    productType = ProductType.getProductTypeFromId(productTypeId);
	}
	return productType;
    }

    /**
     * Both isCigar and productType are cleared so they are derived again from the new id.
     */
    public void setProductType(DatabaseAccessLocal db, Integer productTypeId) {
	this.isCigar = null;
	this.productType = null;
	this.productTypeId = productTypeId;

	// need to update any item skus to make sure max discount is correct
	for (ItemSku is : getItemSkus().values()) {
	    is.setProductType(db, productTypeId);
	}
    }

    public void setReprintLabel(boolean reprintLabel) {
	this.reprintLabel = reprintLabel;
    }

    @Override
    public int compareTo(HBItem o) {
	return this.name.compareTo(o.name);
    }

    public String getImage() {
	return image;
    }

    public void setSearchTerms(LinkedList<String> searchTerms) {
	this.searchTerms = searchTerms;
    }

    public LinkedList<String> getSearchTerms() {
	return searchTerms;
    }

    /**
     * Each term is followed by a space and the end is trimmed, so an empty list gives an empty
     * string.
     */
    public String getSearchTermsString() {
	String s = "";
	for (String term : searchTerms) {
	    s += term + " ";
	}
	return s.trim();
    }

    /**
     * Goes through getMasterItemId, so this may look up the global database.
     */
    public HBBoolean isLinkedToMasterDatabase() {
	return new HBBoolean(getMasterItemId() != null);
    }

    public Integer getLookupId() {
	// Called for its side effect of filling masterItemId from the lookup id before the lookup id
	// is returned.
	getMasterItemId();
	return lookupId;
    }

    /**
     * Looks up the master item id in the global database only when a lookup id exists and no
     * master id is cached. A null answer is not cached, so the lookup repeats on the next call.
     */
    public Integer getMasterItemId() {
	if (this.lookupId != null && this.masterItemId == null) {
	    this.masterItemId = SmokeUtils.getDatabaseGlobal().masterItemIdGetByLookupId(this.lookupId);
	}
	return masterItemId;
    }

    /**
     * A null master item clears both links and leaves the brand unchanged; createItemLikeThisItem
     * uses this to unlink a copy.
     */
    public void setMasterDatabaseValues(MasterItem masterItem) {
	Integer lookupIdParam = null;
	Integer masterItemIdParam = null;
	MasterBrand masterBrandParam = null;

	if (masterItem != null) {
	    lookupIdParam = masterItem.getLookupId();
	    masterItemIdParam = masterItem.getId();
	    masterBrandParam = masterItem.getMasterBrand();
	}

	setMasterDatabaseValues(lookupIdParam, masterItemIdParam, masterBrandParam);
    }

    public void setMasterDatabaseValues(Integer lookupIdParam, Integer masterItemIdParam, MasterBrand masterBrandParam) {
	this.lookupId = lookupIdParam;
	this.masterItemId = masterItemIdParam;

	// The local brand for the master brand replaces brandId only when a master brand is given.
	if (masterBrandParam != null) {
	    Brand b = SmokeUtils.getDB().getBrand(masterBrandParam);
	    this.brandId = b.getId();
	}
    }

    public void setNameShort(String nameShort) {
	this.nameShort = nameShort;
    }

    public String getNameShort() {
	return nameShort;
    }

    public void setImage(String imagePath) {
	this.image = imagePath;
    }

    /**
     * Clamps the fields: negative length and ring gauge become 0, and color, strength, body and
     * shape below 1 become 1. For example, strength -1 becomes 1 and length -2.5 becomes 0.0. All
     * six fields are unboxed, so none may be null.
     */
    public void setDefaultsIfUnknown() {
	if (this.length < 0) {
	    this.length = 0.0;
	}

	if (this.ringGauge < 0) {
	    this.ringGauge = 0;
	}

	if (this.color < 1) {
	    this.color = 1;
	}

	if (this.strength < 1) {
	    this.strength = 1;
	}

	if (this.body < 1) {
	    this.body = 1;
	}

	if (this.shape < 1) {
	    this.shape = 1;
	}
    }

    public String getGuiDisplayText() {
	// The default text puts each word on its own line ("Robusto Maduro" becomes
	// "Robusto\nMaduro"). It is stored in the field, so the next save persists it.
	if (this.guiDisplayText == null && this.name != null) {
	    this.guiDisplayText = this.name.replace(" ", "\n");
	}
	return this.guiDisplayText;
    }

    public void setGuiDisplayText(String guiDisplayText) {
	this.guiDisplayText = guiDisplayText;
    }

    public void addSearchTerm(String searchTerm) {
	this.searchTerms.add(searchTerm);
    }

    public Boolean isEligibleForRewards() {
	return eligibleForRewardsSpecificToItem;
    }

    public void setEligibleForRewards(Boolean eligibleForRewards) {
	this.eligibleForRewardsSpecificToItem = eligibleForRewards;
    }

    public void setOnReceivingPOPrintIndividualItemLabels(boolean onReceivingPOPrintIndividualItemLabels) {
	this.onReceivingPOPrintIndividualItemLabels = onReceivingPOPrintIndividualItemLabels;
    }

    public boolean isOnReceivingPOPrintIndividualItemLabels() {
	return onReceivingPOPrintIndividualItemLabels;
    }

    public void setOnReceivingPOPrintItemSkuLabels(boolean onReceivingPOPrintItemSkuLabels) {
	this.onReceivingPOPrintItemSkuLabels = onReceivingPOPrintItemSkuLabels;
    }

    public boolean isOnReceivingPOPrintItemSkuLabels() {
	return onReceivingPOPrintItemSkuLabels;
    }

    public Integer getBrandLineId() {
	return brandLineId;
    }

    public void setBrandLineId(Integer brandLineId) {
	this.brandLineId = brandLineId;
    }

    public Double getItemMarkupToMSRP() {
	return itemMarkupToMSRP;
    }

    public void setItemMarkupToMSRP(Double itemMarkupToMSRP) {
	this.itemMarkupToMSRP = itemMarkupToMSRP;
    }

    public Double getItemMarkupToRetail() {
	return itemMarkupToRetail;
    }

    /**
     * Despite the name, this sets the item's markup to retail.
     */
    public void setItemMarkupToStorePricing(Double itemMarkupToStorePricing) {
	this.itemMarkupToRetail = itemMarkupToStorePricing;
    }

    /**
     * Picks the markup in this order: the item's own value ("I"), then the brand's value from
     * brand metadata ("B"), then the product type's value ("PT"), then 0.0. For example, a null
     * item markup with a brand markup of 0.3 returns ("B", 0.3). Only the metadata cache is
     * checked for the brand, not the database.
     */
    public PricingMarkupOrigin getMarkupToMSRP() {
	if (itemMarkupToMSRP != null) {
	    return new PricingMarkupOrigin("I", itemMarkupToMSRP);
	}

	Brand b = SMoKEMetaData.getBrands().get(this.brandId);
	if (b != null && b.getMarkupToMSRP() != null) {
	    return new PricingMarkupOrigin("B", b.getMarkupToMSRP());
	}

	ProductType pt = getProductType();
	if (pt != null) {
	    return new PricingMarkupOrigin("PT", pt.getMarkupToMSRP());
	}

	return new PricingMarkupOrigin("PT", 0.0);
    }

    /**
     * Same order as getMarkupToMSRP, using the retail markups.
     */
    public PricingMarkupOrigin getMarkupToRetail() {
	if (itemMarkupToRetail != null) {
	    return new PricingMarkupOrigin("I", itemMarkupToRetail);
	}

	Brand b = SMoKEMetaData.getBrands().get(this.brandId);
	if (b != null && b.getMarkupToRetail() != null) {
	    return new PricingMarkupOrigin("B", b.getMarkupToRetail());
	}

	ProductType pt = getProductType();
	if (pt != null) {
	    return new PricingMarkupOrigin("PT", pt.getMarkupToRetail());
	}

	return new PricingMarkupOrigin("PT", 0.0);
    }

    public static HBButtonItem buildButton(CallbackMainFunctions callback, HBButtonItemData itemData) {
	return new HBButtonItem(callback, itemData);
    }

    public static HBButtonItem buildButton(CallbackMainFunctions callback, Integer itemId, String guiDisplayText, String imagePath) {
	return new HBButtonItem(callback, itemId, guiDisplayText, imagePath);
    }

    public Integer getAgeRequirement() {
	return ageRequirement;
    }

    public void setAgeRequirement(Integer ageRequirement) {
	this.ageRequirement = ageRequirement;
    }

    /**
     * Returns the live map, so changes made by callers affect this item directly.
     */
    public LinkedHashMap<Integer, ItemSku> getItemSkus() {
	return itemSkus;
    }

    public ItemSku getMasterSku() {
	return getMasterSku(true);
    }

    /**
     * Scans the SKUs flagged as master; if several are flagged, the last one in map order is kept.
     * A found SKU stays cached until itemSkuReloadMasterSku, resetItemSkus or setMasterSku clears
     * it. A null result is not cached.
     */
    public ItemSku getMasterSku(boolean activeOnly) {
	if (this.masterSku == null) {
	    for (ItemSku is : itemSkus.values()) {
		if (is.isMasterSku()) {
		    if (activeOnly && is.isActive()) {
			this.masterSku = is;
		    } else {
			this.masterSku = is;
		    }
		}
	    }
	}

	return this.masterSku;
    }

    /**
     * Picks the active SKU with the fewest items per sku; on a tie the first one found wins. For
     * example, active SKUs of 20 and 1 give the 1-unit SKU. Callers that pass false may get an
     * inactive SKU, but only when no active one exists.
     */
    public ItemSku getTransactionSku(boolean activeOnly) {
	if (this.itemSkuToUseWhenAddingToTransaction == null) {
	    int smallestSku = Integer.MAX_VALUE;
	    for (ItemSku sku : getItemSkus().values()) {
		if (sku.isActive()) {
		    if (sku.getItemsPerSku() < smallestSku) {
			smallestSku = sku.getItemsPerSku();
			itemSkuToUseWhenAddingToTransaction = sku;
		    }
		}
	    }

	    // No active SKU exists at this point, so smallestSku is still Integer.MAX_VALUE. Using <=
	    // means that, among equal counts, the last inactive SKU wins.
	    if (activeOnly == false && itemSkuToUseWhenAddingToTransaction == null) {
		for (ItemSku sku : getItemSkus().values()) {
		    if (sku.isActive() == false && sku.getItemsPerSku() <= smallestSku) { // allow changing from 2 to 1
			smallestSku = sku.getItemsPerSku();
			itemSkuToUseWhenAddingToTransaction = sku;
		    }
		}
	    }

	}

	if (itemSkuToUseWhenAddingToTransaction != null) {
	    // A cached choice that has since become inactive is dropped, so active-only callers get
	    // null.
	    if (activeOnly) {
		if (itemSkuToUseWhenAddingToTransaction.isActive() == false) {
		    itemSkuToUseWhenAddingToTransaction = null;
		}
	    }
	} else {
	    LOGGER.info("TRANSACTION ITEM SKU -> NONE FOUND!");
	}

	return itemSkuToUseWhenAddingToTransaction;
    }

    /**
     * Returns null when there is no active transaction SKU.
     */
    public Integer getAddToTransactionCount() {
	ItemSku is = getTransactionSku(true);
	if (is != null) {
	    return is.getItemsPerSku();
	}
	return null;
    }

    /**
     * Returns null, rather than false, when there is no active transaction SKU.
     */
    public Boolean hasBarcode() {
	ItemSku is = getTransactionSku(true);
	if (is != null) {
	    return is.getBarcodeCount() > 0;
	}
	return null;
    }

    public boolean isAllowedToBePurchased() {
	return this.isAllowedToBePurchased;
    }

    private boolean isAvailableOnWebsite() {
	return isAvailableOnWebsite;
    }

    public void itemSkuAdd(ItemSku itemSku) {
	// A SKU with an item sku id already in the map replaces the old entry in the same position.
	getItemSkus().put(itemSku.getItemSkuId(), itemSku);
	itemSkuReloadMasterSku();
    }

    /**
     * Clearing the cache first forces a fresh scan for the master flag.
     */
    private void itemSkuReloadMasterSku() {
	this.masterSku = null;
	getMasterSku();
    }

    public void itemSkuRemove(int itemSkuId) {
	getItemSkus().remove(itemSkuId);
    }

    /**
     * Creates and saves a new active item that copies this one under a new name. Tags are copied
     * as new links. SKUs are copied in two passes so that cost references point at the new SKUs.
     * The copy is given this item's country, filler, binder, wrapper and search term lists as the
     * same objects, so editing one of them in memory changes both items.
     */
    public HBItem createItemLikeThisItem(DatabaseAccessLocal db, String newName) {
	HBItem hbi = new HBItem(null, newName, length, ringGauge, color, strength, brandId, brandLineId, body, notes, shape, rating, true, productTypeId, reprintLabel, onReceivingPOPrintItemSkuLabels, onReceivingPOPrintIndividualItemLabels, isAllowedToBePurchased, position, positionProductType, image, searchTerms, lookupId, nameShort, guiDisplayText, ageRequirement, eligibleForRewardsSpecificToItem, itemMarkupToMSRP, itemMarkupToRetail, masterItemId, isAvailableOnWebsite, doInventory, inventoryComplete, sellable, recommendable, doAnalytics, provideCostRetailAtTransaction, this.country, this.filler, this.binder, this.wrapper, this.itemSkus, this.tags, transactionNote);

	// The receipt name and button text come from the new name, not from the source item.
	hbi.setNameShort(SmokeUtils.createReceiptName(newName));
	hbi.setGuiDisplayText(newName);

	hbi.setMasterDatabaseValues((MasterItem) null);

	// Drops the source's SKU map handed in through the constructor before the copy is saved, so
	// the copy starts with no SKUs.
	hbi.resetItemSkus();
	hbi.updateOrInsert(db);

	LOGGER.info("New Item Created. ID=" + hbi.getId());

	// TAGS
	{
	    // Each tag gets a new link row tied to the copy's id, which exists only after the save
	    // above.
	    LinkedHashMap<Integer, TagLink> tagsForNewItem = new LinkedHashMap<Integer, TagLink>();
	    for (TagLink tlOld : this.tags.values()) {
		TagLink tl = new TagLink(hbi.getId(), tlOld.getTagId());
		tl.updateOrInsert(db);
		tagsForNewItem.put(tl.getId(), tl);
	    }
	    hbi.setTags(tagsForNewItem);
	}

	Double maxDiscountForProductType = getProductType().getMaxDiscount();

	// map each old item sku to the item sku it references for cost
	HashMap<Integer, Integer> mapOfReferences = new HashMap<Integer, Integer>();
	// Records new SKU id to old SKU id for the second pass. For example, old box 101 and old
	// single 102 (which references 101) become 201 and 202, giving {201:101, 202:102}.
	HashMap<Integer, Integer> mapOfNewItemSkuIdToOldItemSkuId = new HashMap<Integer, Integer>();
	for (ItemSku is : getItemSkus().values()) {
	    mapOfReferences.put(is.getId(), is.getReferenceSkuForCost());
	}

	// add all itemskus at same level
	for (ItemSku is : getItemSkus().values()) {

	    // The reference is left empty because the referenced SKU may not have its new id yet.
	    Integer refSku = null;

	    // Copies count, cost, retail, tax, markups, packaging, active and master flags. A null id
	    // makes the save an insert.
	    ItemSku newItemSku = new ItemSku(null, hbi.getId(), null, null, is.getItemsPerSku(), is.getHowToObtainCost(), is.getCost(), is.getSpecialTax(), is.getRetail(), null, is.isManfSku(), is.getMaxDiscount(), is.getMarkupToMSRPItem(), is.getMarkupToRetailItem(), is.getMarkupToMSRPItemSku(), is.getMarkupToRetailItemSku(), is.isAutoAdjustRetail(), refSku, is.getPackagingType(), is.getDesiredBackstock(), is.getDesiredDisplay(), is.isActive(), is.isMasterSku());
	    newItemSku.updateOrInsert(db);
	    // The second pass inverts this map by a linear search.
	    mapOfNewItemSkuIdToOldItemSkuId.put(newItemSku.getId(), is.getId());
	    hbi.itemSkuAdd(newItemSku);
	}

	// add reference to sku for upper level skus
	{
	    // For new SKU 202: its old id is 102, the old reference is 101, and the entry whose value
	    // is 101 has key 201, so 202 now references 201.
	    for (ItemSku is : hbi.getItemSkus().values()) {
		Integer oldItemSkuId = mapOfNewItemSkuIdToOldItemSkuId.get(is.getId());
		Integer oldRefSkuId = mapOfReferences.get(oldItemSkuId);

		if (oldRefSkuId != null) {
		    for (Map.Entry<Integer, Integer> entry : mapOfNewItemSkuIdToOldItemSkuId.entrySet()) {
			if (entry.getValue().equals(oldRefSkuId)) {
			    is.setReferenceSkuForCost_DO_NOT_USE_ONLY_FOR_SYNCING_WITH_MASTER_DB(entry.getKey());
			    is.updateOrInsert(db);
			    hbi.itemSkuAdd(is);
			    break;
			}
		    }
		}
	    }
	}

	// Saved once more after all SKUs are attached.
	hbi.updateOrInsert(db);

	return hbi;
    }

    /**
     * Clearing masterSku too keeps the copy from pointing at the source's master SKU.
     */
    private void resetItemSkus() {
	itemSkus = new LinkedHashMap<Integer, ItemSku>();
	masterSku = null;
    }

    /**
     * Online-store records keyed by e-commerce site id; null means not loaded yet.
     */
    private HashMap<Integer, WooCommerceItemInformation> wooCommerceItemInformations = null;

    public void setWooCommerceItemInformations(HashMap<Integer, WooCommerceItemInformation> wooCommerceItemInformations) {
	this.wooCommerceItemInformations = wooCommerceItemInformations;
    }

    /**
     * Loads all records for this item on first use. If the site has no record, a new one is
     * created, saved and cached, so reading can insert rows. Returns null only when the load
     * itself returned null.
     */
    public WooCommerceItemInformation getWooCommerceItemInformation(Integer eCommSiteId) {

	WooCommerceItemInformation wcii = null;
	if (wooCommerceItemInformations == null) {
	    wooCommerceItemInformations = SmokeUtils.getDB().wooCommerceItemInformationGetByItemId_ONLY_CALL_FROM_ITEM(this.id);
	}

	if (wooCommerceItemInformations != null) {
	    wcii = wooCommerceItemInformations.get(eCommSiteId);

	    if (wcii == null) {
		wcii = new WooCommerceItemInformation(id, eCommSiteId, this.name);
		wcii.updateOrInsert(SmokeUtils.getDB());
		wooCommerceItemInformations.put(wcii.getECommSiteId(), wcii);
	    }
	}

	return wcii;
    }

    /**
     * Saves the record if it is new, caches it, then has every SKU reload its own online-store
     * data. The map must already be loaded, as it is when this is called from
     * updateWooCommerceInfo.
     */
    public void updateWooCommerceItemInfo(WooCommerceItemInformation wcii) {
	if (wcii.getId() == null) {
	    wcii.updateOrInsert(SmokeUtils.getDB());
	}

	wooCommerceItemInformations.put(wcii.getECommSiteId(), wcii);

	for (ItemSku is : getItemSkus().values()) {
	    is.reloadWooCommerceInformation();
	}
    }

    public void updateWooCommerceInfo(Integer eCommSiteId, Long wooCommerceId, String wooCommercePermalink) {
	WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSiteId);
	if (wcii == null) {
	    wcii = new WooCommerceItemInformation(id, eCommSiteId, this.name);
	}
	wcii.setWooCommerceInfo(eCommSiteId, wooCommerceId, wooCommercePermalink);
	updateWooCommerceItemInfo(wcii);
    }

    /**
     * Builds the window title from the name, the item id and one segment per e-commerce site with
     * its remote id or "Not Available". Looking up each site can create missing records, as
     * getWooCommerceItemInformation does.
     */
    public String getTitle() {
	String title = null;
	if (this.name != null) {
	    title = this.name;
	} else {
	    title = "UNNAMED";
	}
	title += " - [Item Id: " + id + "]";

	for (ECommSite eCommSite : ECommSiteFactory.getECommSitesAll().values()) {
	    WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSite.getId());

	    String eCommTitle = " - [EComm Site: " + eCommSite.getName() + " -> ";
	    if (wcii != null) {
		if (wcii.getWooCommerceId() != null) {
		    eCommTitle += "ID = " + wcii.getWooCommerceId() + "]";
		} else {
		    eCommTitle += "Not Available]";
		}
	    }
	    title += eCommTitle;
	}

	return title;
    }

    /**
     * Returns the SKU ids joined with commas inside parentheses, for use in an SQL IN clause.
     */
    public String getItemSkusForQuery() {
	return " (" + Utils.convertCollectionToString(getItemSkus().keySet(), ",") + ") ";
    }

    /**
     * An unsaved item reports 0. Otherwise QOH is loaded once and cached until setQOH(null) or
     * recalcuateQOH clears it.
     */
    public Integer getQOH() {
	if (this.id == null) {
	    qoh = 0;
	} else if (qoh == null) {
	    qoh = new QOH(this.id, null).getQOH();
	}
	return qoh;
    }

    public void setQOH(Integer qoh) {
	this.qoh = qoh;
    }

    public Integer recalcuateQOH() {
	setQOH(null);
	return getQOH();
    }

    /**
     * Reads inventory numbers from the database rather than from this object.
     */
    public static HBItemInventoryNumbers getInventoryObject(DatabaseAccessLocal db, Integer itemId) {
	return db.getInventoryNumberObject(itemId);
    }

    /**
     * Builds inventory numbers from the in-memory item; only active SKUs are included.
     */
    public static HBItemInventoryNumbers getInventoryObject(HBItem item) {
	HBItemInventoryNumbers iin = new HBItemInventoryNumbers(item.getId(), item.getName(), item.isActive(), item.isDoInventory(), item.isInventoryComplete(), item.getQOH());
	for (ItemSku is : item.getItemSkus().values()) {
	    if (is.isActive()) {
		iin.addSku(new HBItemSkuForInventory(is.getItemSkuId(), is.getPackagingType(), is.getItemsPerSku()));
	    }
	}
	return iin;
    }

    public boolean isSellable() {
	return sellable;
    }

    public void setSellable(boolean sellable) {
	this.sellable = sellable;
    }

    public boolean isRecommendable() {
	return recommendable;
    }

    public void setRecommendable(boolean recommendable) {
	this.recommendable = recommendable;
    }

    public boolean doAnalytics() {
	return doAnalytics;
    }

    public void setDoAnalytics(boolean doAnalytics) {
	this.doAnalytics = doAnalytics;
    }

    /**
     * There are 37 columns, and their order must match the bind order in getPreparedStatement.
     * Some fields are stored under different column names: nameShort as receiptName, productTypeId
     * as productType, and the item markups as markupToMSRP and markupToRetail.
     */
    @Override
    public QueryBuilderNew getQueryBuilder() {
	QueryBuilderNew qb = new QueryBuilderNew("cigar");
	qb.addColumn("name");
	qb.addColumn("length");
	qb.addColumn("ringGauge");
	qb.addColumn("color");
	qb.addColumn("strength");
	qb.addColumn("brandId");
	qb.addColumn("brandLineId");
	qb.addColumn("body");
	qb.addColumn("notes");
	qb.addColumn("shape");
	qb.addColumn("rating");
	qb.addColumn("active");
	qb.addColumn("productType");
	qb.addColumn("reprintLabel");
	qb.addColumn("onReceivingPOPrintItemSkuLabels");
	qb.addColumn("onReceivingPOPrintIndividualItemLabels");
	qb.addColumn("isAllowedToBePurchased");
	qb.addColumn("position");
	qb.addColumn("positionProductType");
	qb.addColumn("image");
	qb.addColumn("searchTerms");
	qb.addColumn("lookupId");
	qb.addColumn("receiptName");
	qb.addColumn("guiDisplayText");
	qb.addColumn("ageRequirement");
	qb.addColumn("eligibleForRewards");
	qb.addColumn("markupToMSRP");
	qb.addColumn("markupToRetail");
	qb.addColumn("masterItemId");
	qb.addColumn("availableOnWebsite");
	qb.addColumn("doInventory");
	qb.addColumn("inventoryComplete");
	qb.addColumn("sellable");
	qb.addColumn("recommendable");
	qb.addColumn("doAnalytics");
	qb.addColumn("provideCostRetailAtTransaction");
	qb.addColumn("transactionNote");
	qb.setWhereColumn("id");
	return qb;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
	// 1 = update, 0 = insert
	PreparedStatement ps = null;
	if (updateOrInsert == 1) {
	    ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
	} else if (updateOrInsert == 0) {
	    // Requesting generated keys makes the new row's id available from the statement after an
	    // insert.
	    ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
	}

	// Parameters are bound 1 to 37 in column order. getLookupId and getMasterItemId may query the
	// global database, and getGuiDisplayText may fill in its default first.
	int i = 1;
	ps.setString(i++, this.getName());
	Utils.psSetParam(ps, i++, this.getLength());
	Utils.psSetParam(ps, i++, this.getRingGauge());
	Utils.psSetParam(ps, i++, this.getColor());
	Utils.psSetParam(ps, i++, this.getStrength());
	Utils.psSetParam(ps, i++, this.getBrandId());
	Utils.psSetParam(ps, i++, this.getBrandLineId());
	Utils.psSetParam(ps, i++, this.getBody());
	Utils.psSetParam(ps, i++, this.getNotes());
	Utils.psSetParam(ps, i++, this.getShape());
	Utils.psSetParam(ps, i++, this.getRating());
	Utils.psSetParam(ps, i++, this.isActive());
	Utils.psSetParam(ps, i++, this.getProductTypeId());
	Utils.psSetParam(ps, i++, this.getReprintLabel());
	Utils.psSetParam(ps, i++, this.isOnReceivingPOPrintItemSkuLabels());
	Utils.psSetParam(ps, i++, this.isOnReceivingPOPrintIndividualItemLabels());
	Utils.psSetParam(ps, i++, this.isAllowedToBePurchased());
	Utils.psSetParam(ps, i++, this.getPosition());
	Utils.psSetParam(ps, i++, this.getPositionProductType());
	Utils.psSetParam(ps, i++, this.getImage());
	Utils.psSetParam(ps, i++, this.getSearchTermsString());
	Utils.psSetParam(ps, i++, this.getLookupId());
	Utils.psSetParam(ps, i++, this.getNameShort());
	Utils.psSetParam(ps, i++, this.getGuiDisplayText());
	Utils.psSetParam(ps, i++, this.getAgeRequirement());
	Utils.psSetParam(ps, i++, this.isEligibleForRewards());
	Utils.psSetParam(ps, i++, this.getItemMarkupToMSRP());
	Utils.psSetParam(ps, i++, this.getItemMarkupToRetail());
	Utils.psSetParam(ps, i++, this.getMasterItemId());
	Utils.psSetParam(ps, i++, this.isAvailableOnWebsite());
	Utils.psSetParam(ps, i++, this.isDoInventory());
	Utils.psSetParam(ps, i++, this.isInventoryComplete());
	Utils.psSetParam(ps, i++, this.isSellable());
	Utils.psSetParam(ps, i++, this.isRecommendable());
	Utils.psSetParam(ps, i++, this.doAnalytics());
	Utils.psSetParam(ps, i++, this.isProvideCostRetailAtTransaction());
	Utils.psSetParam(ps, i++, this.transactionNote);

	// For an update, the id fills the 38th placeholder, which is the where column.
	if (updateOrInsert == 1) {
	    Utils.psSetParam(ps, i++, this.getId());
	}

	return ps;
    }

    public Integer getProductTypeId() {
	return this.productTypeId;
    }

    public boolean isProvideCostRetailAtTransaction() {
	return this.provideCostRetailAtTransaction;
    }

    public void setProvideCostRetailAtTransaction(boolean provideCostRetailAtTransaction) {
	this.provideCostRetailAtTransaction = provideCostRetailAtTransaction;
    }

    /**
     * After the base row is saved, each of the four country link tables is cleared for this id and
     * refilled from its list. List order is kept, duplicate entries are inserted as separate rows,
     * and an empty list leaves no rows.
     */
    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
	HBResults r = super.updateOrInsert(db);

	// The id comes from the save result, so a freshly inserted item works here too.
	Integer id = r.getId();

	// REMOVE OLD AND ADD NEW COUNTRY
	db.executeUpdateOrDelete("delete from cigarCountry where cigarid = " + id);
	// The wrapper, binder and filler tables also store their values in a countryId column.
	for (int country : this.getCountry()) {
	    db.executeUpdateOrDelete("insert into cigarcountry (cigarId, countryId) values (?,?)", id, country);
	}

	// REMOVE OLD AND ADD NEW WRAPPER
	db.executeUpdateOrDelete("delete from cigarWrapper where cigarid = " + id);
	for (int country : this.getWrapper()) {
	    db.executeUpdateOrDelete("insert into cigarwrapper (cigarId, countryId) values (?,?)", id, country);
	}

	// REMOVE OLD AND ADD NEW BINDER
	db.executeUpdateOrDelete("delete from cigarBinder where cigarid = " + id);
	for (int country : this.getBinder()) {
	    db.executeUpdateOrDelete("insert into cigarbinder (cigarId, countryId) values (?,?)", id, country);
	}

	// REMOVE OLD AND ADD NEW FILLER
	db.executeUpdateOrDelete("delete from cigarFiller where cigarid = " + id);
	for (int country : this.getFiller()) {
	    db.executeUpdateOrDelete("insert into cigarfiller (cigarId, countryId) values (?,?)", id, country);
	}

	return r;
    }

    /**
     * Switches the item to pricing at transaction time. Every existing SKU is deactivated, and a
     * new active 1-unit SKU with zero cost, tax and retail, auto-adjust on and the product type's
     * max discount is created. It is made the master SKU in both memory and the database.
     */
    public void convertToProvideCostRetailAtTransaction(DatabaseAccessLocal db) {

	for (ItemSku is : getItemSkus().values()) {
	    is.setActive(false);
	    is.updateOrInsert(db);
	}

	setProvideCostRetailAtTransaction(true);
	Double maxDiscountForProductType = getProductType().getMaxDiscount();

	// By the argument positions used for copying SKUs: 1 item per sku, cost obtained directly (0),
	// no cost reference, packaging type -4, active, not master until setMasterSku runs below.
	ItemSku transactionSku = new ItemSku(null, this.getId(), null, null, 1, 0, 0.0, 0.0, 0.00, null, false, maxDiscountForProductType, null, null, null, null, true, null, -4, 0.0, 0.0, true, false);
	transactionSku.updateOrInsert(db);
	itemSkuAdd(transactionSku);

	setMasterSku(db, transactionSku);

	updateOrInsert(db);
    }

    /**
     * Deactivates every SKU and removes the master flag from all of them. No new SKU is created
     * here, so the item is left without an active or master SKU.
     */
    public void convertToRegularItem(DatabaseAccessLocal db) {
	for (ItemSku is : getItemSkus().values()) {
	    is.setActive(false);
	    is.updateOrInsert(db);
	}

	setProvideCostRetailAtTransaction(false);
	setMasterSku(db, null);

	updateOrInsert(db);
    }

    /**
     * The new_item_auto_create_transaction_sku property decides whether a transaction SKU is
     * added. A missing property is printed to standard error and the default of true is used.
     */
    public void createStarterItemSkus(DatabaseAccessLocal db) {
	boolean createTransactionSku = true; // default value
	try {
	    Boolean createTransactionSkuBooleanObject = SMoKEProperties.getProperty("new_item_auto_create_transaction_sku").getBooleanValue();
	    if (createTransactionSkuBooleanObject != null) {
		createTransactionSku = createTransactionSkuBooleanObject;
	    }
	} catch (ExceptionPropertyMissing ex) {
	    System.err.println(ex.getMessage());
	}

	createStarterItemSkus(db, createTransactionSku);
    }

    public void createStarterItemSkus(DatabaseAccessLocal db, boolean createTransactionSku) {
	createStarterItemSkus(db, null, null, createTransactionSku);
    }

    /**
     * Creates a master SKU and, when asked, a 1-unit transaction SKU that takes its cost from the
     * master; then saves the item. The auto-adjust property defaults to true when it is missing or
     * null.
     */
    public void createStarterItemSkus(DatabaseAccessLocal db, Double masterSkuCost, Integer masterSkuItemsPerSku, boolean createTransactionSku) {

	boolean autoAdjustRetail = true; // default value
	try {
	    Boolean autoAdjustRetailBooleanObject = SMoKEProperties.getProperty("auto_adjust_retail_on_new_master_sku_when_item_is_created_by_system").getBooleanValue();
	    if (autoAdjustRetailBooleanObject != null) {
		autoAdjustRetail = autoAdjustRetailBooleanObject;
	    }
	} catch (ExceptionPropertyMissing ex) {
	    System.err.println(ex.getMessage());
	}

	// Defaults when no values are given: 1 item per sku and a cost of 1000.00.
	if (masterSkuItemsPerSku == null) {
	    masterSkuItemsPerSku = 1;
	}

	if (masterSkuCost == null) {
	    masterSkuCost = 1000.00;
	}

	int masterSkuPackagingType = -4;

	// When a transaction SKU is requested, the master count is set to 20 with packaging type -5 no
	// matter what was passed in; otherwise the count stays and the packaging type is -4.
	if (createTransactionSku) {
	    masterSkuItemsPerSku = 20;
	    masterSkuPackagingType = -5;
	}

	// The retail starts at 2000.00 and is replaced by the pricing result when auto-adjust is on.
	double retail = 2000.00;
	double specialTax = 0.00;
	// The master SKU takes its cost directly (0), is flagged as a manufacturer SKU, is active and
	// is the master.
	ItemSku master = new ItemSku(null, this.getId(), null, null, masterSkuItemsPerSku, 0, masterSkuCost, specialTax, retail, null, true, null, null, null, null, null, autoAdjustRetail, null, masterSkuPackagingType, 0.0, 0.0, true, true);
	if (autoAdjustRetail) {
	    PricingItemSku pis = ItemSku.getItemSkuPricing(db, master, masterSkuCost, retail);
	    retail = pis.getRetailSKU();
	    specialTax = pis.getSpecialTaxTotal();
	    master.setRetail(pis);
	}
	// Saved before the transaction SKU is created so that master.getId() is set for the reference.
	master.updateOrInsert(db);
	itemSkuAdd(master);

	if (createTransactionSku) {
	    createTransactionSku(db, master);
	}

	updateOrInsert(db);
    }

    /**
     * Creates a 1-unit SKU that takes its cost from the master (howToObtainCost 1, referencing
     * master.getId()), then copies the master's per-item cost into it. The master must already be
     * saved.
     */
    public void createTransactionSku(DatabaseAccessLocal db, ItemSku master) {
	ItemSku transactionSku = new ItemSku(null, this.getId(), null, null, 1, 1, 0.0, 0.0, 0.00, null, false, null, null, null, null, null, true, master.getId(), -4, 0.0, 0.0, true, false);
	transactionSku.updateOrInsert(db);
	itemSkuAdd(transactionSku);

	updateItemSkusCostIfReferencingThisItemSku(db, master);
    }

    /**
     * Builds a pack of quantity units from the master SKU's per-item cost, tax and retail. For
     * example, a per-item cost of 5.00 and a quantity of 5 give 25.00 before repricing. Returns
     * null when there is no master SKU.
     */
    public ItemSku createPackItemSku(Integer quantity, DatabaseAccessLocal db) {
	// find master sku
	ItemSku packSku = null;
	ItemSku masterSku = getMasterSku();
	if (masterSku != null) {
	    Double maxDiscountForProductType = getProductType().getMaxDiscount();

	    // Each scaled amount is rounded by Utils.round before pricing.
	    double cost = Utils.round(masterSku.getCostPerItem() * quantity);
	    double specialTax = Utils.round(masterSku.getSpecialTax() * quantity);
	    double retail = Utils.round(masterSku.getRetailPerItem() * quantity);

	    PricingItemSku newPricing = ItemSku.getItemSkuPricing(db, packSku, 1000.00, retail);
	    retail = newPricing.getRetailSKU();
	    cost = newPricing.getCostSKU();

	    // The pack references the master for cost, is active, is not master, uses packaging type
	    // -6, and carries the note "Created For Website".
	    packSku = new ItemSku(null, this.getId(), null, null, quantity, 1, cost, specialTax, retail, "Created For Website", false, maxDiscountForProductType, null, null, null, null, true, masterSku.getId(), -6, 0.0, 0.0, true, false);
	    packSku.updateOrInsert(db);
	    itemSkuAdd(packSku);

	    updateOrInsert(db);
	}

	return packSku;
    }

    public void setTags(LinkedHashMap<Integer, TagLink> tags) {
	this.tags = tags;
    }

    @Override
    public LinkedHashMap<Integer, TagLink> getTags() {
	return tags;
    }

    @Override
    public boolean addTag(TagLink tagLink) {
	// A link with an existing tag id replaces the old one and returns false; a new tag id returns
	// true.
	TagLink previousTag = tags.put(tagLink.getTagId(), tagLink);
	return previousTag == null;
    }

    /**
     * Points every other SKU whose cost reference equals this SKU's item sku id back at this SKU,
     * so it picks up the current per-item cost. The full SKU list is logged before and after.
     */
    public void updateItemSkusCostIfReferencingThisItemSku(DatabaseAccessLocal db, ItemSku itemSku) {

	logSkus();

	LOGGER.info("ITEM SKU UPDATED -> [" + itemSku.getId() + "] " + itemSku.getPackagingTypeWithQuantity() + " -> Cost Per Unit: " + itemSku.getCostPerItem());
	for (ItemSku is : getItemSkus().values()) {
	    // A SKU is never updated from itself, even if it references its own id.
	    if (is.getItemSkuId().equals(itemSku.getItemSkuId()) == false) {

		LOGGER.info("ITEM SKU CHECKING -> [" + is.getId() + "] " + is.getPackagingTypeWithQuantity() + " -> REFERENCE FOR COST: " + is.getReferenceSkuForCost());

		if (is.getReferenceSkuForCost() != null && is.getReferenceSkuForCost().equals(itemSku.getItemSkuId())) {
		    LOGGER.info("ITEM SKU CHECKING -> [" + is.getId() + "] " + is.getPackagingTypeWithQuantity() + " -> UPDATING COST TO " + itemSku.getCostPerItem());

		    is.setReferenceSkuForCost(db, itemSku);

		    LOGGER.info("UPDATED ITEM SKU -> [" + is.getId() + "] " + is.getPackagingTypeWithQuantity() + " | COST = " + is.getCost() + " | RETAIL = " + is.getRetail());
		}
	    }
	}

	logSkus();

	LOGGER.info("DID TRAN SKU GET UPDATED?");
    }

    /**
     * Calls getTransactionSku(false), so logging can fill the transaction SKU cache as a side
     * effect.
     */
    private void logSkus() {
	LOGGER.info("**********************************************");

	ItemSku ms = getMasterSku();
	ItemSku ts = getTransactionSku(false);

	for (ItemSku is : getItemSkus().values()) {
	    if (ms != null && ms.getId().equals(is.getId())) {
		LOGGER.info("MASTER ITEM SKU -> [" + is.getId() + "] " + is.getPackagingTypeWithQuantity() + " | COST = " + is.getCost() + " | RETAIL = " + is.getRetail() + " | COST PER ITEM = " + is.getCostPerItem());
	    } else if (ts != null && ts.getId().equals(is.getId())) {
		ItemSku refSku = is.getReferenceSku(SmokeUtils.getDB());
		Integer refSkuId = is.getReferenceSkuForCost();
		Double refSkuCostPerItem = null;
		if (refSku != null) {
		    refSkuCostPerItem = refSku.getCostPerItem();
		}
		String refSkuString = "REF SKU ID: " + refSkuId + " | REF SKU COST PER ITEM: " + refSkuCostPerItem;
		LOGGER.info("TRANSACTION ITEM SKU -> [" + is.getId() + "] " + is.getPackagingTypeWithQuantity() + " | COST = " + is.getCost() + " | RETAIL = " + is.getRetail() + " | REFERENCE SKU = " + refSkuString);
	    } else {
		LOGGER.info("ITEM SKU -> [" + is.getId() + "] " + is.getPackagingTypeWithQuantity() + " | COST = " + is.getCost() + " | RETAIL = " + is.getRetail());
	    }
	}
	LOGGER.info("**********************************************");
    }

    @Override
    public boolean makeBackgroundGray() {
	// Items with an id of 0 or below are system items and are shown on a gray background.
	return this.isSystemItem();
    }

    public static boolean isSystemItem(int itemId) {
	return itemId <= 0;
    }

    public boolean isSystemItem() {
	// Unboxes id, so the item must be saved first.
	return isSystemItem(id);
    }

    public void setMasterSku(DatabaseAccessLocal db, ItemSku itemSku) {
	// clear all first for current item then set on db level
	db.executeUpdateOrDelete("update itemSku set masterSku = false where itemId = " + this.getItemId());

	// In memory, exactly the given SKU is marked master and the others are cleared; a null
	// argument clears them all, matching the database update made just before.
	for (ItemSku is : getItemSkus().values()) {
	    if (itemSku != null && is.getId().equals(itemSku.getId())) {
		is.setMasterSku(true);
	    } else {
		is.setMasterSku(false);
	    }
	}
	if (itemSku != null) {
	    db.executeUpdateOrDelete("update itemSku set masterSku = true where id = " + itemSku.getId());
	}

	// Clearing the cache makes getMasterSku scan the new flags.
	this.masterSku = null;
	getMasterSku(); // reloads the master sku from this item's skus
    }

    /**
     * May create a site record as a side effect. A missing record or missing remote id returns
     * null.
     */
    public Long getWooCommerceId(Integer eCommSiteId) {
	Long wooCommerceId = null;

	WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSiteId);
	if (wcii != null) {
	    wooCommerceId = wcii.getWooCommerceId();
	}

	if (wooCommerceId == null) {
	    LOGGER.info("ITEM NOT FOUND ON WOOCOMMERCE | id=" + this.id);
	} else {
	    LOGGER.info("ITEM FOUND ON WOOCOMMERCE | id=" + this.id + " wooId= " + wooCommerceId);
	}
	return wooCommerceId;
    }

    public String getOnlineStoreName(Integer eCommSiteId) {
	WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSiteId);
	if (wcii != null) {
	    return wcii.getOnlineStoreName();
	}
	return null;
    }

    public String getOnlineStoreDescription(Integer eCommSiteId) {
	WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSiteId);
	if (wcii != null) {
	    return wcii.getOnlineStoreDescription();
	}
	return null;
    }

    public Boolean isOnlineStoreFeaturedItem(Integer eCommSiteId) {
	WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSiteId);
	if (wcii != null) {
	    return wcii.isOnlineStoreFeaturedItem();
	}
	return null;
    }

    public String getWooCommercePermalink(Integer eCommSiteId) {
	WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSiteId);
	if (wcii != null) {
	    return wcii.getWooCommercePermalink();
	}
	return null;
    }

    public Integer getOnlineStoreDisplayOrder(Integer eCommSiteId) {
	WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSiteId);
	if (wcii != null) {
	    return wcii.getOnlineStoreDisplayOrder();
	}
	return null;
    }

    public Integer getOnlineStoreConfigurationDisplay(Integer eCommSiteId) {
	WooCommerceItemInformation wcii = getWooCommerceItemInformation(eCommSiteId);
	if (wcii != null) {
	    return wcii.getOnlineStoreConfigurationDisplay();
	}
	return null;
    }

    public String getTransactionNote() {
	return transactionNote;
    }

    public void setTransactionNote(String transactionNote) {
	this.transactionNote = transactionNote;
    }

    /**
     * One-way switch: once off, it stays off. The SKUs present at that moment are switched off
     * with it.
     */
    private boolean allowEditViaRightClick = true;

    public void dontAllowEditViaRightClick() {
	this.allowEditViaRightClick = false;
	for (ItemSku is : getItemSkus().values()) {
	    is.dontAllowEditViaRightClick();
	}
    }

    @Override
    public boolean isAllowEditViaRightClick() {
	return allowEditViaRightClick;
    }

    /**
     * Joins each item to its brand and ANDs in the given filters. Optional text is matched against
     * item name, receipt name, brand name and search terms. Results are ordered by brand name,
     * then item name.
     */
    public static QueryBuilderNew getQueryBuilderForParams(LinkedList<QueryBuilderParam> params, boolean exactMatch, String text) {

	QueryBuilderNew qb = new QueryBuilderNew("cigar, brand");
	qb.addParam("cigar.brandId = brand.id"); // join each item to its brand
	qb.addParams(params);
	if (text != null) {
	    ArrayList<String> fields = new ArrayList<String>();
	    fields.add("cigar.name");
	    fields.add("cigar.receiptName");
	    fields.add("brand.name");
	    fields.add("cigar.searchTerms");

	    // this changes if we are only looking for exact matches (good for POS scanner) verses if we are looking for any reference of 'text' (good for GUI)
	    qb.addParamSearch(fields, text, true, exactMatch);
	}
	qb.setOrderBy("brand.name, cigar.name");
	return qb;
    }

    /**
     * Turns the flags into filters. reprintLabel adds a filter only when it is true, so false and
     * null both leave it out.
     */
    public static QueryBuilderNew getQueryBuilderForParams(boolean activeOnly, boolean inactiveOnly, boolean exactMatch, String text, Integer brandId, Integer productTypeId, boolean onlySellable, Boolean reprintLabel) {
	LinkedList<QueryBuilderParam> params = new LinkedList<QueryBuilderParam>();

	if (activeOnly) {
	    params.add(new QueryBuilderParam("cigar.active = 1"));
	}

	if (inactiveOnly) {
	    params.add(new QueryBuilderParam("cigar.active = 0"));
	}

	if (brandId != null) {
	    params.add(new QueryBuilderParam("brandId = ?", brandId));
	}

	if (productTypeId != null) {
	    params.add(new QueryBuilderParam("producttype = ?", productTypeId));
	}

	if (onlySellable) {
	    params.add(new QueryBuilderParam("sellable = 1"));
	}

	if (reprintLabel != null && reprintLabel) {
	    params.add(new QueryBuilderParam("reprintLabel = 1"));
	}

	return getQueryBuilderForParams(params, exactMatch, text);
    }

    /**
     * Cached result of ProductType.isCigar; setProductType clears it.
     */
    private Boolean isCigar = null;

    public boolean isCigar() {
	if (isCigar == null) {
	    isCigar = ProductType.isCigar(getProductType());
	}
	return isCigar;
    }

    public String logMasterDatabaseValues() {
	return "MASTER ITEM ID = " + masterItemId + " | LOOKUP ID = " + lookupId;
    }

    /**
     * Parses one CSV line into an item with its SKUs. Fields are split on every comma, and column
     * numbers are 1-based (column 1 is s[0]). Product type, brand, item name, master items-per-sku
     * and master cost are required; a line that is too short is reported as an ExceptionSmokeBasic
     * naming the line.
     */
    public static ItemForImport create(boolean save, int userId, DatabaseAccessLocal db, boolean buyByCaseSellIndividually, Integer defaultItemsPerSku, ProductType defaultProductType, String defaultBrand, int lineNumber, String line, HashMap<String, Brand> brands, Integer cProductType, Integer cBrand, Integer cItemPart1, Integer cItemPart2, Integer cTS_QOH, Integer cMS_IPS, Integer cMS_Cost, Integer cMS_Retail, Integer cMS_Markup, Integer cMS_ManfSku, Integer cMS_Barcode, Integer cTS_Cost, Integer cTS_IPS, Integer cTS_Markup, Integer cTS_ManfSku, Integer cTS_Barcode, Integer cLength, Integer cRingGauge, boolean createProductTypeIfItDoesntExist) throws ExceptionSmokeBasic {
	ItemForImport hbi = null;
	try {
	    String[] s = line.split(",");

	    ProductType productType = defaultProductType; // default value
	    if (cProductType != null) {
		try {
		    String productTypeString = s[cProductType - 1];

		    // If the name matches no product type and creating one is allowed, a new type is
		    // created; otherwise the default is kept.
		    ProductType productTypeInDB = ProductType.getProductTypeFromName(productTypeString);

		    if (productTypeInDB == null && createProductTypeIfItDoesntExist) {
			productTypeInDB = ProductType.createNew(productTypeString);
		    }

		    if (productTypeInDB != null) {
			productType = productTypeInDB;
		    }
		} catch (NumberFormatException e) {
		    // ignore
		}
	    }

	    if (productType == null) {
		throw new ExceptionSaveProblem("Could not locate and no default set for Product Type.");
	    }

	    Brand brand = null;
	    String brandName = "";
	    // Without a brand column or a usable brand name, brand stays null and the line is rejected
	    // below.
	    if (cBrand != null) {
		brandName = TaskImportItemsLocalDatabase.getString(cBrand, s);

		if (brandName == null) {
		    brandName = defaultBrand;
		}

		// The brand is looked up in the caller's map, then in brand metadata by name, and is
		// created as a last resort.
		if (brandName.length() > 0) {
		    brandName = brandName.strip();
		    brand = brands.get(brandName);
		    if (brand == null) {
			brand = SMoKEMetaData.getBrandsByName().get(brandName);
		    }
		    if (brand == null) {
			brand = Brand.getOrCreate(brandName);
		    }
		}
	    }
	    if (brand == null) {
		throw new ExceptionSaveProblem("Could not locate or create Brand for '" + brandName + "'.");
	    }

	    String itemName = null;
	    if (cItemPart1 != null) {
		String itemNameP1 = TaskImportItemsLocalDatabase.getString(cItemPart1, s);
		if (itemNameP1 != null) {
		    itemName = itemNameP1;
		}
	    }
	    // The two name parts are joined with " - ": "Robusto" and "Maduro" give "Robusto -
	    // Maduro", and part 2 alone gives "Maduro".
	    if (cItemPart2 != null) {
		String itemNameP2 = TaskImportItemsLocalDatabase.getString(cItemPart2, s);
		if (itemNameP2 != null) {
		    if (itemName == null) {
			itemName = "";
		    }

		    itemName = itemName.strip();
		    if (itemName.length() > 0) {
			itemName += " - ";
		    }
		    itemName += itemNameP2;
		}
	    }

	    // A name that is blank after stripping counts as missing.
	    if (itemName != null) {
		itemName = itemName.strip();
		if (itemName.length() == 0) {
		    itemName = null;
		}
	    }

	    if (itemName == null) {
		throw new ExceptionSaveProblem("LINE #" + lineNumber + ": Could not locate Item Name from '" + s[cItemPart1 - 1] + "'.");
	    }

	    // master sku
	    Integer masterSku_itemsPerSku = TaskImportItemsLocalDatabase.getInt(defaultItemsPerSku, cMS_IPS, s);
	    if (masterSku_itemsPerSku == null) {
		throw new ExceptionSaveProblem("LINE #" + lineNumber + ":Could not locate the Items/Sku for the Master Sku.<br><br>Brand: " + brandName + "<br>Item: " + itemName);
	    }
	    if (lineNumber == 48) {
		LOGGER.info("LINE " + lineNumber);
	    }
	    Double masterSku_cost = TaskImportItemsLocalDatabase.getDouble(true, cMS_Cost, s);
	    if (masterSku_cost == null) {
		throw new ExceptionSaveProblem("LINE #" + lineNumber + ":Could not locate the Cost for the Master Sku.<br><br>Brand: " + brandName + "<br>Item: " + itemName);
	    }
	    Double masterSku_retail = TaskImportItemsLocalDatabase.getDouble(true, cMS_Retail, s);
	    Double masterSku_markup = TaskImportItemsLocalDatabase.getDouble(false, cMS_Markup, s);
	    String masterSku_manfSku = TaskImportItemsLocalDatabase.getString(cMS_ManfSku, s);
	    Long masterSku_barcode = TaskImportItemsLocalDatabase.getBarcode(cMS_Barcode, s);

	    // transaction sku
	    Integer transactionSku_itemsPerSku = TaskImportItemsLocalDatabase.getInt(null, cTS_IPS, s);
	    Double transactionSku_cost = TaskImportItemsLocalDatabase.getDouble(true, cTS_Cost, s);
	    Double transactionSku_markup = TaskImportItemsLocalDatabase.getDouble(false, cTS_Markup, s);
	    String transactionSku_manfSku = TaskImportItemsLocalDatabase.getString(cTS_ManfSku, s);
	    Long transactionSku_barcode = TaskImportItemsLocalDatabase.getBarcode(cTS_Barcode, s);

	    // These maps are keyed by items per sku. createItemForImport reads only the master's key
	    // and key 1.
	    LinkedHashMap<Integer, Double> skusToCreateWithMarkups = new LinkedHashMap<Integer, Double>();
	    LinkedHashMap<Integer, Long> skusWithBarcodes = new LinkedHashMap<Integer, Long>();
	    LinkedHashMap<Integer, String> skusWithManfSkus = new LinkedHashMap<Integer, String>();

	    if (lineNumber == 1) {
		LOGGER.info(line);
	    }

	    if (masterSku_markup != null) {
		skusToCreateWithMarkups.put(masterSku_itemsPerSku, masterSku_markup);
	    }

	    if (masterSku_barcode != null) {
		skusWithBarcodes.put(masterSku_itemsPerSku, masterSku_barcode);
	    }

	    if (masterSku_manfSku != null && masterSku_manfSku.length() > 0) {
		skusWithManfSkus.put(masterSku_itemsPerSku, masterSku_manfSku);
	    }

	    // For a 1-unit master, the transaction barcode column's value goes under key 1 and
	    // replaces any master barcode there.
	    if (masterSku_itemsPerSku == 1) {
		// they MUST be the same thing
		skusWithBarcodes.put(masterSku_itemsPerSku, transactionSku_barcode);
	    } else if (masterSku_itemsPerSku > 1) {
		// A transaction SKU count from the CSV adds its markup, barcode and manufacturer sku under
		// that count. Only a count of 1 is later used.
		if (transactionSku_itemsPerSku != null) {
		    // master sku is broken to individuals
		    // CSV is set up to have a transaction sku
		    if (transactionSku_markup != null) {
			skusToCreateWithMarkups.put(transactionSku_itemsPerSku, transactionSku_markup);
		    }

		    if (transactionSku_barcode != null) {
			skusWithBarcodes.put(transactionSku_itemsPerSku, transactionSku_barcode);
		    }

		    if (transactionSku_manfSku != null) {
			skusWithManfSkus.put(transactionSku_itemsPerSku, transactionSku_manfSku);
		    }
		}

		// Buying by case and selling singly also puts the transaction values under key 1. For
		// example, a 20-count master with a 5-count transaction column fills keys 20, 5 and 1.
		if (buyByCaseSellIndividually) {
		    // create 1 unit sku
		    if (transactionSku_markup != null) {
			skusToCreateWithMarkups.put(1, transactionSku_markup);
		    }

		    if (transactionSku_barcode != null) {
			skusWithBarcodes.put(1, transactionSku_barcode);
		    }

		    if (transactionSku_manfSku != null) {
			skusWithManfSkus.put(1, transactionSku_manfSku);
		    }
		}
	    }

	    Double length = TaskImportItemsLocalDatabase.getDouble(false, cLength, s);
	    Integer ringGauge = TaskImportItemsLocalDatabase.getInt(null, cRingGauge, s);
	    // QOH defaults to 0, and a negative value is clamped to 0.
	    int qoh = TaskImportItemsLocalDatabase.getInt(0, cTS_QOH, s);
	    if (qoh < 0) {
		qoh = 0;
	    }

	    hbi = HBItem.createItemForImport(save, userId, db, productType, brand.getId(), itemName, masterSku_itemsPerSku, masterSku_cost, masterSku_retail, skusToCreateWithMarkups, skusWithBarcodes, skusWithManfSkus, buyByCaseSellIndividually, length, ringGauge, qoh);
	} catch (ArrayIndexOutOfBoundsException e) {
	    throw new ExceptionSmokeBasic("Could not parse line " + lineNumber + " -> " + line);
	}
	return hbi;
    }

    /**
     * Import path that always saves; length and ring gauge are left unset.
     */
    public static HBItem createAndSave(DatabaseAccessLocal db, int userId, ProductType productType, Integer brandId, String name, Integer itemsPerSkuMaster, Double costMasterSku, Double retailMasterSku, LinkedHashMap<Integer, Double> skusToCreateWithMarkups, LinkedHashMap<Integer, Long> skusWithBarcodes, LinkedHashMap<Integer, String> skusWithManfSkus, boolean buyByCaseSellIndividually, int qoh) throws ExceptionSaveProblem {
	boolean save = true;
	ItemForImport ifi = createItemForImport(save, userId, db, productType, brandId, name, itemsPerSkuMaster, costMasterSku, retailMasterSku, skusToCreateWithMarkups, skusWithBarcodes, skusWithManfSkus, buyByCaseSellIndividually, null, null, qoh);
	return ifi.getItemParsed();
    }

    /**
     * Builds an item from import values, saving the item, its SKUs, barcodes and starting QOH only
     * when save is true. Otherwise the item has no id and its SKUs carry a null item id.
     */
    public static ItemForImport createItemForImport(boolean save, int userId, DatabaseAccessLocal db, ProductType productType, Integer brandId, String name, Integer itemsPerSkuMaster, Double costMasterSku, Double retailMasterSku, LinkedHashMap<Integer, Double> skusToCreateWithMarkups, LinkedHashMap<Integer, Long> skusWithBarcodes, LinkedHashMap<Integer, String> skusWithManfSkus, boolean buyByCaseSellIndividually, Double length, Integer ringGauge, int qoh) throws ExceptionSaveProblem {
	// A null database falls back to the application's local database.
	if (db == null) {
	    db = SmokeUtils.getDB();
	}

	Integer productTypeId = null;
	if (productType == null) {
	    throw new ExceptionSaveProblem("Must provide Product Type.");
	} else {
	    productTypeId = productType.getId();
	}

	if (brandId == null) {
	    throw new ExceptionSaveProblem("Must provide Brand.");
	}

	// These defaults mirror the field initializers of a new item, except that the receipt name is
	// derived from the given name.
	Integer id = null;
	Integer color = null;
	Integer strength = null;
	Integer brandLineId = null;
	Integer body = null;
	String notes = null;
	Integer shape = null;
	Double rating = null;
	boolean active = true;
	boolean reprintLabel = true;
	boolean onReceivingPOPrintItemSkuLabels = false;
	boolean onReceivingPOPrintIndividualItemLabels = false;
	boolean isAllowedToBePurchased = true;
	Integer position = null;
	Integer positionProductType = null;
	String image = null;
	LinkedList<String> searchTerms = new LinkedList<String>();
	Integer lookupId = null;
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
	LinkedHashMap<Integer, ItemSku> itemSkus = new LinkedHashMap<Integer, ItemSku>();
	LinkedHashMap<Integer, TagLink> tags = new LinkedHashMap<Integer, TagLink>();
	String transactionNote = null;

	HBItem hbi = new HBItem(id, name, length, ringGauge, color, strength, brandId, brandLineId, body, notes, shape, rating, active, productTypeId, reprintLabel, onReceivingPOPrintItemSkuLabels, onReceivingPOPrintIndividualItemLabels, isAllowedToBePurchased, position, positionProductType, image, searchTerms, lookupId, receiptName, guiDisplayText, ageRequirement, eligibleForRewardsSpecificToItem, itemMarkupToMSRP, itemMarkupToRetail, masterItemId, isAvailableOnWebsite, doInventory, inventoryComplete, sellable, recommendable, doAnalytics, provideCostRetailAtTransaction, country, filler, binder, wrapper, itemSkus, tags, transactionNote);
	// The item is saved before its SKUs so that they get its id.
	if (save) {
	    hbi.updateOrInsert(db);
	}

	// SKUS
	LinkedHashMap<Integer, ItemSku> parsedItemSkus = new LinkedHashMap<Integer, ItemSku>();

	// find master sku and also save it so markups for next steps can happen
	Double masterSkuMarkup = skusToCreateWithMarkups.get(itemsPerSkuMaster);
	// A temporary SKU holding the CSV cost and retail, used only as the source for building the
	// real master. Because its count equals the master count, buildItemSku makes the result the
	// master SKU.
	ItemSku masterTemp = new ItemSku(-1, costMasterSku, retailMasterSku, productType.getMarkupToMSRP(), masterSkuMarkup, null, true);
	masterTemp.setProductType(db, productTypeId);
	masterTemp.setItemsPerSku(itemsPerSkuMaster);
	ItemSku isMaster = createItemSkuAndSave(save, db, productTypeId, itemsPerSkuMaster, skusToCreateWithMarkups.get(itemsPerSkuMaster), skusWithManfSkus.get(itemsPerSkuMaster), hbi.getId(), itemsPerSkuMaster, masterTemp, retailMasterSku != null);

	// isMaster is not null here, because buildItemSku returns null only when its source is null.
	if (isMaster != null) {
	    Long barcode = skusWithBarcodes.get(itemsPerSkuMaster);
	    if (barcode != null) {
		// The barcode is always added to the in-memory SKU; the barcode row is created only when
		// save is true.
		ItemSkuBarcode isb = new ItemSkuBarcode(barcode, isMaster.getId(), true);
		isMaster.barcodeAdd(isb);
		if (save) {
		    BarcodeFactory.setBarcodeToNewItemSku(userId, barcode, isMaster.getId(), true);
		}
	    }

	    hbi.itemSkuAdd(isMaster);
	    parsedItemSkus.put(itemsPerSkuMaster, isMaster);
	}

	// The 1-unit SKU takes its cost from the master. Its retail is always priced automatically,
	// since false is passed for manual retail.
	if (buyByCaseSellIndividually && isMaster.getItemsPerSku() > 1) {
	    ItemSku is = createItemSkuAndSave(save, db, productTypeId, 1, skusToCreateWithMarkups.get(1), skusWithManfSkus.get(1), hbi.getId(), itemsPerSkuMaster, isMaster, false);
	    if (is != null) {
		Long barcode = skusWithBarcodes.get(1);
		if (barcode != null) {
		    ItemSkuBarcode isb = new ItemSkuBarcode(barcode, is.getId(), true);
		    is.barcodeAdd(isb);
		    if (save) {
			BarcodeFactory.setBarcodeToNewItemSku(userId, barcode, is.getId(), true);
		    }
		}

		hbi.itemSkuAdd(is);
		parsedItemSkus.put(1, is);
	    }
	}

	// QOH moves from 0 to the imported amount, recorded as a "CSV Import" change.
	if (save) {
	    QOH.setNewQOH(db, DateTime.now(), userId, "CSV Import", hbi.getId(), 0, qoh);
	}

	return new ItemForImport(userId, hbi, parsedItemSkus, qoh);
    }

    /**
     * Builds a SKU, assigns it to the item, and saves it only when save is true.
     */
    private static ItemSku createItemSkuAndSave(boolean save, DatabaseAccessLocal db, Integer productTypeId, int itemsPerSku, Double markupItemSku, String manfSku, Integer itemId, int itemPerSkuMaster, ItemSku isMaster, boolean retailManuallySet) {
	if (db == null) {
	    db = SmokeUtils.getDB();
	}

	ItemSku is = buildItemSku(db, productTypeId, itemsPerSku, markupItemSku, manfSku, isMaster, retailManuallySet);
	if (is != null) {
	    is.setItemId(itemId);
	    if (save) {
		is.updateOrInsert(db);
	    }
	}

	return is;
    }

    /**
     * Creates a SKU of itemsPerSku units priced from a source SKU. A null source returns null.
     * With the same count as the source, the SKU becomes a master that is also a manufacturer SKU
     * and takes its cost directly. With a different count, it takes its cost from the source.
     */
    public static ItemSku buildItemSku(DatabaseAccessLocal db, Integer productTypeId, int itemsPerSku, Double markupItemSku, String manfSku, ItemSku itemSkuMaster, boolean retailManuallySet) {
	if (db == null) {
	    db = SmokeUtils.getDB();
	}

	ItemSku itemSku = null;

	if (itemSkuMaster != null) {

	    double cost = itemSkuMaster.getCost();
	    Double retail = null;
	    if (retailManuallySet) {
		retail = itemSkuMaster.getRetail(); // handle if user manually set retail
	    }
	    if (itemSkuMaster.getItemsPerSku() != itemsPerSku) {
		// The cost scales with the per-item cost: 5.00 per item × 1 gives 5.00.
		double costPerItem = itemSkuMaster.getCostPerItem();

		// adjust cost for item sku
		cost = costPerItem * itemsPerSku;
	    }

	    // Retail is null unless it was set by hand, in which case it is copied from the source.
	    itemSku = new ItemSku(-1, cost, retail, null, null, null, true);

	    itemSku.setMarkupToRetailItemSku(markupItemSku);
	    itemSku.setProductType(db, productTypeId);

	    itemSku.setItemsPerSku(itemsPerSku);
	    if (itemSkuMaster.getItemsPerSku() == itemsPerSku) {
		itemSku.setIsManfSku(true);
		itemSku.setHowToObtainCost(0);
		itemSku.setMasterSku(true);
	    } else {
		itemSku.setMasterSku(false);
		itemSku.setReferenceSkuForCost(db, itemSkuMaster);
		itemSku.setHowToObtainCost(1);
	    }

	    if (manfSku != null) {
		itemSku.setManfSku(manfSku);
		itemSku.setIsManfSku(true);
	    }

	    // Packaging type -4 for single units and -3 otherwise.
	    if (itemsPerSku == 1) {
		itemSku.setPackagingType(-4);
	    } else {
		itemSku.setPackagingType(-3);
	    }

	    // A retail set by hand turns auto-adjust off. Otherwise retail is priced from the scaled
	    // cost.
	    if (retailManuallySet) {
		itemSku.setAutoAdjustRetail(false);
	    } else {
		itemSku.setAutoAdjustRetail(true);

		PricingItemSku pis = ItemSku.getItemSkuPricing(db, itemSku, cost, cost);
		itemSku.setRetail(pis);
	    }
	}

	return itemSku;
    }

    public String getBrandAndItemName() {
	return getBrandName() + " - " + getItemName();
    }

    public String getBrandAndItemNameTwoLines() {
	return "<center>" + getBrandName() + "<br>" + getItemName();
    }

    /**
     * Length 6.0 with ring gauge 52 gives 6.0" X 52. Zero or null parts are left out, so ring
     * gauge alone gives 52 and neither gives an empty string.
     */
    public String getSize() {
	String s = "";
	if (this.getLength() != null && this.getLength() > 0) {
	    s += this.getLength();
	}

	if (this.getRingGauge() != null && this.getRingGauge() > 0) {
	    if (s.length() > 0) {
		s += "\" X ";
	    }
	    s += this.getRingGauge();
	}

	return s;
    }

    public String getStrengthString() {
	String strength = null;
	// Values of 1 or below give null, so the floor used by setDefaultsIfUnknown is not shown as a
	// strength.
	if (this.getStrength() != null && this.getStrength() > 1) {
	    CigarStrength cs = SMoKEMetaData.getStrengths().get(this.getStrength());
	    strength = cs.getValue();
	}
	return strength;
    }

    public String getBodyString() {
	String body = null;
	// Same rule as getStrengthString: body values of 1 or below give null.
	if (this.getBody() != null && this.getBody() > 1) {
	    CigarBody cb = SMoKEMetaData.getBodies().get(this.getBody());
	    body = cb.getValue();
	}
	return body;
    }

    public String getCountryOriginString(String additionalPrefix) {
	LinkedList<Integer> countries = this.getCountry();
	return getCountryDisplayString(additionalPrefix + "Country of Origin", countries);
    }

    public String getWrapperString(String additionalPrefix) {
	LinkedList<Integer> countries = this.getWrapper();
	return getCountryDisplayString(additionalPrefix + "Wrapper", countries);
    }

    public String getBinderString(String additionalPrefix) {
	LinkedList<Integer> countries = this.getBinder();
	return getCountryDisplayString(additionalPrefix + "Binder", countries);
    }

    public String getFillerString(String additionalPrefix) {
	LinkedList<Integer> countries = this.getFiller();
	return getCountryDisplayString(additionalPrefix + "Filler", countries);
    }

    /**
     * Maps country ids to names, using the abbreviation when there is no name and skipping unknown
     * ids. If nothing maps, a single space is returned instead of the prefix.
     */
    public String getCountryDisplayString(String prefix, LinkedList<Integer> countries) {
	String s = " ";
	ArrayList<String> country = new ArrayList<String>();

	if (countries != null) {
	    for (Integer i : countries) {
		Country c = SMoKEMetaData.getCountriesInteger().get(i);
		if (c != null) {
		    if (c.getName() != null) {
			country.add(c.getName());
		    } else if (c.getAbbv() != null) {
			country.add(c.getAbbv());
		    }
		}
	    }
	}

	if (!country.isEmpty()) {
	    s = prefix + ": " + Utils.convertCollectionToStringList(country);
	}
	return s;
    }

    /**
     * Reads every master item id from the global database, finds local items linked to a master id
     * not in that set, and clears their link in a single update.
     */
    public static void removeBadMasterItemLinks() {
	DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
	DatabaseAccessLocal db = SmokeUtils.getDB();
	HashSet<Integer> masterItemIds = dbG.getIds("select id from masterItem");
	HashSet<Integer> localItemIdsWithBadReference = db.getIds("SELECT * FROm cigar where masterItemId is not null and masterItemId not in " + Utils.convertCollectionToStringForQuery(masterItemIds));

	db.executeUpdateOrDelete("update cigar set masterItemId = null where id in " + Utils.convertCollectionToStringForQuery(localItemIdsWithBadReference));
    }

    /**
     * Repoints SKUs that take their cost from the old SKU (howToObtainCost 1) to the new SKU,
     * saving each one that changes.
     */
    public void changeItemSkuReferences(DatabaseAccessLocal dbLocal, ItemSku isOld, ItemSku isNew) {
	for (ItemSku is : this.getItemSkus().values()) {
	    if (is.getHowToObtainCost() == 1) {
		if (is.getReferenceSkuForCost() != null) {
		    if (is.getReferenceSkuForCost().equals(isOld.getId())) {
			is.setReferenceSkuForCost(dbLocal, isNew);
			is.updateOrInsert(dbLocal);
		    }
		}
	    }
	}
    }
}
