/*
 * Wraps one product returned by the online barcode lookup so it can be shown as a table row and
 * turned into a store item. The constructor copies the lookup text. The store's company, brand and
 * product type must then be set through the setters before isReadyForImport turns true.
 * getMetaData and getV describe the same three columns, Barcode, Picture and Name, in matching
 * order. createAndSaveHBItem writes to the database only once the object is ready.
 */
package com.solvitor.modules.moduleBarcodeLookup.data;

import com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom.Product;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductForImport extends HBObject {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Identifier for the one table layout this class supports; getV builds a row and getMetaData
     * builds columns only for this value, giving an empty row or null for any other.
     */
    public static final int MDI_BASIC = Product.class.hashCode();

    /**
     * Store records chosen for the product; all three start null, and each must be set before
     * import.
     */
    private Company company = null;
    private Brand brand = null;
    private ProductType productType = null;
    private String itemName = null;
    private String description = null;
    private String barcode = null;
    private String imagePath = null;
    /**
     * Both flags are set in the constructor, the second always the negation of the first, so
     * exactly one sku receives the barcode.
     */
    private Boolean createTransactionSku = null;
    private Boolean barcodeGoesToMasterSku = null;

    /**
     * Raw names from the lookup, kept only as text to guide the user's choice of matching Company
     * and Brand records.
     */
    private String companyName = null;
    private String brandName = null;

    private List<String> images = null;

    /**
     * The lookup text is copied here; company, brand and product type start null, so a new
     * instance is not ready for import until they are chosen. Whether a transaction sku is made
     * follows the store's setting for new items (as HBItem.createStarterItemSkus), and the looked
     * up barcode, a single unit's, goes to that sku, else to the master sku.
     */
    public ProductForImport(Product p) {
	this.itemName = p.getProductName();
	this.companyName = p.getManufacturer();
	this.brandName = p.getBrand();
	this.description = p.getDescription();
	this.barcode = p.getBarcodeNumber();
	this.images = p.getImages();
	this.createTransactionSku = SMoKEProperties.getBooleanValueTrueIfMissing("new_item_auto_create_transaction_sku");
	// The negation unboxes the setting, so both flags are non-null after construction and never
	// hold back readiness.
	this.barcodeGoesToMasterSku = !this.createTransactionSku;
    }

    @Override
    public boolean makeBackgroundRed() {
	// Rows are coloured by readiness: green when importable, red otherwise.
	return !makeBackgroundGreen();
    }

    @Override
    public boolean makeBackgroundGreen() {
	return isReadyForImport();
    }

    /**
     * True once company, brand and productType are all set; any one left null keeps the row red
     * and makes createAndSaveHBItem return null.
     */
    public boolean isReadyForImport() {
	if (company != null && brand != null && productType != null && createTransactionSku != null && barcodeGoesToMasterSku != null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Returns null without touching the database when the product is not ready; otherwise returns
     * the saved item, and the creator dialog treats a non-null id on it as success.
     */
    public HBItem createAndSaveHBItem(Integer userId) {
	HBItem hbi = null;

	if (this.isReadyForImport()) {
	    DatabaseAccessLocal db = SmokeUtils.getDB();
	    // Only the name, brand id, description, product type id, image path, receipt name and
	    // display name come from this object; the other arguments are literals or empty
	    // collections.
	    hbi = new HBItem( // @formatter:off
		    null
		    , itemName
		    , null
		    , null
		    , null
		    , null
		    , brand.getId()
		    , null
		    , null
		    , description
		    , null
		    , null
		    , true
		    , productType.getId()
		    , false
		    , false
		    , false
		    , true
		    , null
		    , null
		    , imagePath
		    , new LinkedList<String>()
		    , null
		    , SmokeUtils.createReceiptName(itemName)
		    , itemName
		    , null
		    , true
		    , null
		    , null
		    , null
		    , false
		    , true
		    , false
		    , true
		    , true
		    , true
		    , false
		    , new LinkedList<Integer>()
		    , new LinkedList<Integer>()
		    , new LinkedList<Integer>()
		    , new LinkedList<Integer>()
		    , new LinkedHashMap<Integer, ItemSku>()
		    , new LinkedHashMap<Integer, TagLink>()
		    , null
	    ); // @formatter:on
	    // The item is saved before createStarterItemSkus is called with the same database access.
	    hbi.updateOrInsert(db);

	    hbi.createStarterItemSkus(db, createTransactionSku);

	    // Either branch saves the chosen sku before building the barcode, because the barcode is
	    // created against that sku's id; e.g. with the store setting true, createTransactionSku is
	    // true, barcodeGoesToMasterSku is false, and the transaction sku gets the barcode.
	    if (barcodeGoesToMasterSku) {
		ItemSku is = hbi.getMasterSku();
		is.updateOrInsert(db);
		ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, barcode, is.getId(), true);
		is.barcodeAdd(isb);
		hbi.itemSkuAdd(is);
	    } else {
		ItemSku is = hbi.getTransactionSku(true);
		is.updateOrInsert(db);
		ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, barcode, is.getId(), true);
		is.barcodeAdd(isb);
		hbi.itemSkuAdd(is);
	    }

	    // Saved again so that the sku and barcode added above are written with the item.
	    hbi.updateOrInsert(db);
	}

	return hbi;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Basic
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
	// getV puts this object itself in the Barcode column, so this text is what that cell displays.
	return barcode;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
	// Element order must match the columns in getMetaData: the object, then the picture, then the
	// name.
	Vector<Object> v = new Vector<Object>();

	if (metaDataIndex == MDI_BASIC) {
	    v.add(this);

	    ImageIcon picture = ShareDriveFactory.getImageIcon(imagePath);
	    v.addElement(picture);
	    v.addElement(itemName);
	}

	return v;
    }

    /**
     * Returns null for any index other than MDI_BASIC, which is the index the creator dialog
     * passes.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
	if (metaDataIndex == MDI_BASIC) {
	    HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

	    HBTableColumn t0 = new HBTableColumn("<html><center>Barcode</html>", Product.class, null, 2, 200);
	    HBTableColumn t1 = new HBTableColumn("<html><center>Picture</html>", ImageIcon.class, 7, 0, 137);
	    HBTableColumn t2 = new HBTableColumn("<html><center>Name</html>", String.class, null, 0, 200);

	    // Marks the Barcode column as holding the row object rather than a plain value.
	    t0.setAsObjectColumn();

	    data.addColumn(t0);
	    data.addColumn(t1);
	    data.addColumn(t2);

	    data.setRowSize(95);
	    // Only one row can be selected at a time.
	    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    data.setFontSize(12);

	    return data;
	}

	return null;
    }

    public Company getCompany() {
	return company;
    }

    public void setCompany(Company company) {
	this.company = company;
    }

    public Brand getBrand() {
	return brand;
    }

    public void setBrand(Brand brand) {
	this.brand = brand;
    }

    public ProductType getProductType() {
	return productType;
    }

    public void setProductType(ProductType productType) {
	this.productType = productType;
    }

    public String getCompanyName() {
	return companyName;
    }

    public String getBrandName() {
	return brandName;
    }

    @Override
    public String getItemName() {
	return itemName;
    }

    @Override
    public int getBasicMetaDataIndex() {
	return MDI_BASIC;
    }
}
