/*
 * Models a point-of-sale product type and keeps every loaded type in one static cache keyed by id,
 * in the order the database returns them. getProductTypes fills the cache lazily through init,
 * reload replaces it, and the name and id lookups scan it. Saving goes through updateOrInsert: it
 * stores the linked menu record first, then binds this object's fields in the same order as the
 * getQueryBuilder columns, then puts the saved object back into the cache. getV and getMetaData
 * must agree, for each layout index, on how many columns there are and in what order. A type
 * counts as a system type in two separate ways: by one of three fixed ids, which blocks saving and
 * is rejected by validate, or by a non-null meta data profile, which is how cigar types are found.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceCategory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBButtonMainMenuProductType;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeItems;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Saved instances are cached under their id. Instances with a null id are either not yet saved or
 * are synthetic placeholders, such as the all-types object or the no-selection object.
 */
public class ProductType extends HBObjectDB implements Serializable, Comparable<ProductType>
{
    /**
     * Tells the base class to use the full table layout by default.
     */
    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }

    /**
     * Each layout index is the class object's hash code plus a small offset. The values are fixed
     * within one run but may differ between runs, so compare them only with these constants and
     * never persist them. The offsets 0 to 4 keep the five indexes distinct from each other.
     */
    public static final int MDI_BASIC = ProductType.class.hashCode();
    public static final int MDI_AGE_ONLY = ProductType.class.hashCode() + 1;
    public static final int MDI_MARKUPS = ProductType.class.hashCode() + 2;
    public static final int MDI_NAME_ONLY = ProductType.class.hashCode() + 3;

    /**
     * Has the same columns as MDI_BASIC, but getMetaData also makes the product type column take
     * its colors from each row's object.
     */
    public static final int MDI_BASIC_WITH_COLORING = ProductType.class.hashCode() + 4;

    private static final long serialVersionUID = -7404095286042397099L;

    /**
     * Logs cache loading at info level, and the loaded rows at trace level.
     */
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Shared cache for the whole application; it is null until the first getProductTypes, reload
     * or init call. getProductTypes(false) hands out this exact map, so anything put into it
     * becomes visible to all callers.
     */
    private static LinkedHashMap<Integer, ProductType> productTypes = null;
    private Long wooCommerceId = null;
    private boolean active = true;
    private String name = "<NEW PRODUCT TYPE>";
    /**
     * A null value is shown as N/A in the table layouts, and is bound as a nullable parameter when
     * saved.
     */
    private Integer ageRequirement = 21;
    private boolean returnable = false;
    private double markupToMSRP = 1.0;
    private double markupToRetail = 0.0;
    /**
     * Saved to the defaultMaxDiscount column.
     */
    private double maxDiscount = 0.20;
    private Double autoDiscountOnMasterSku = null;
    private Double autoDiscountMasterSkuOnline = null;
    private boolean autoDiscountMasterSkuOnlineMarkAsOnSale = false;
    private boolean eligibleForRewards = true;
    private Integer autoDiscountMasterSkuItemsPerSkuMinimum = null;
    private boolean autoDiscountOnMasterSkuApplyWhenPrintingLabels = false;
    /**
     * Menu and color data that is saved as its own record before this one; this row stores only
     * that record's id, as guiDataId.
     */
    private GuiMenuProductType guiData = new GuiMenuProductType();
    private boolean recordSerialNumber = false;
    /**
     * Pricing mode read by getOnlineStoreConfigurationRetailPricingDisplay: 1 means item pricing,
     * 2 means item pricing with onlineStoreConfigurationRetailPricingDiscount applied, and any
     * other value is shown as UNKNOWN.
     */
    private Integer onlineStoreConfigurationRetailPricing = 1;
    /**
     * Quantity-on-hand mode: 1 uses each item's own quantity, 2 uses
     * onlineStoreConfigurationQOHManualSetQOH, and any other value is shown as UNKNOWN.
     */
    private Integer onlineStoreConfigurationQOH = 1;
    private Double onlineStoreConfigurationRetailPricingDiscount = 0.0;
    private Integer onlineStoreConfigurationQOHManualSetQOH = 100;
    /**
     * When this is non-null, isSystemType(ProductType) returns true, and isSystemType(int,
     * ProductType) compares this value with the requested type code.
     */
    private Integer productTypeMetaDataProfile = null;

    /**
     * Leaves every field at its initializer default with no id. The object therefore counts as
     * unsaved, and isSystemProductType returns false for it.
     */
    public ProductType()
    {
        super(null);
    }

    /**
     * One shared placeholder meaning no selection: it has a null id, age and menu data, and zero
     * markups and discount. Because it is a single static instance, any change made to it is seen
     * everywhere it is used.
     */
    public static final ProductType ALL_PURCHASE_ORDERS_OBJECT = new ProductType(null, null, true, "No Product Type Selected", null, false, 0.00, 0.00, 0.00, false, null, null, false, null, false, null, false, null, null, null, null, null);
    /**
     * isAllProductTypes recognises the all-types object by comparing against this name, so a saved
     * type with the same name would match too.
     */
    private static final String ALL_PRODUCT_TYPES = "All Product Types";

    /**
     * Assigns every argument directly with no checks. A null guiData is accepted; with it the
     * color getters return null and the saved guiDataId is null.
     */
    public ProductType(Integer id, Long wooCommerceId, boolean active, String name, Integer ageRequirement, boolean returnable, double markupToMSRP, double markupToRetail, double maxDiscount, boolean eligibleForRewards, Double autoDiscountOnMasterSku, Double autoDiscountMasterSkuOnline, boolean autoDiscountMasterSkuOnlineMarkAsOnSale, Integer autoDiscountMasterSkuItemsPerSkuMinimum, boolean autoDiscountOnMasterSkuApplyWhenPrintingLabels, GuiMenuProductType guiData, boolean recordSerialNumber, Integer onlineStoreConfigurationRetailPricing, Integer onlineStoreConfigurationQOH, Double onlineStoreConfigurationRetailPricingDiscount, Integer onlineStoreConfigurationQOHManualSetQOH, Integer productTypeMetaDataProfile)
    {
        super(id);
        this.wooCommerceId = wooCommerceId;
        this.active = active;
        this.name = name;
        this.ageRequirement = ageRequirement;
        this.returnable = returnable;
        this.markupToMSRP = markupToMSRP;
        this.markupToRetail = markupToRetail;
        this.autoDiscountOnMasterSku = autoDiscountOnMasterSku;
        this.autoDiscountMasterSkuOnline = autoDiscountMasterSkuOnline;
        this.autoDiscountMasterSkuOnlineMarkAsOnSale = autoDiscountMasterSkuOnlineMarkAsOnSale;
        this.maxDiscount = maxDiscount;
        this.eligibleForRewards = eligibleForRewards;
        this.autoDiscountMasterSkuItemsPerSkuMinimum = autoDiscountMasterSkuItemsPerSkuMinimum;
        this.autoDiscountOnMasterSkuApplyWhenPrintingLabels = autoDiscountOnMasterSkuApplyWhenPrintingLabels;
        this.guiData = guiData;
        this.recordSerialNumber = recordSerialNumber;
        this.onlineStoreConfigurationRetailPricing = onlineStoreConfigurationRetailPricing;
        this.onlineStoreConfigurationQOH = onlineStoreConfigurationQOH;
        this.onlineStoreConfigurationRetailPricingDiscount = onlineStoreConfigurationRetailPricingDiscount;
        this.onlineStoreConfigurationQOHManualSetQOH = onlineStoreConfigurationQOHManualSetQOH;
        this.productTypeMetaDataProfile = productTypeMetaDataProfile;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAutoDiscountOnMasterSku(Double autoDiscountOnMasterSku)
    {
        this.autoDiscountOnMasterSku = autoDiscountOnMasterSku;
    }

    public void setAutoDiscountOnMasterSkuApplyWhenPrintingLabels(boolean autoDiscountOnMasterSkuApplyWhenPrintingLabels)
    {
        this.autoDiscountOnMasterSkuApplyWhenPrintingLabels = autoDiscountOnMasterSkuApplyWhenPrintingLabels;
    }

    public boolean isRecordSerialNumber()
    {
        return recordSerialNumber;
    }

    public void setRecordSerialNumber(boolean recordSerialNumber)
    {
        this.recordSerialNumber = recordSerialNumber;
    }

    public String getName()
    {
        return name;
    }

    public boolean isAutoDiscountOnMasterSkuApplyWhenPrintingLabels()
    {
        return autoDiscountOnMasterSkuApplyWhenPrintingLabels;
    }

    /**
     * Returns the name, so any renderer that falls back on toString shows the product type's name.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Builds a new map on each call, so callers may change it without affecting the cache.
     */
    public static LinkedHashMap<Integer, ProductType> getProductTypesActiveOnly()
    {
        return getProductTypes(true);
    }

    /**
     * Loads the cache on first use through init with the default database, then either returns the
     * cache itself or a filtered copy. The copy keeps the cache order but holds only types whose
     * active flag is set.
     */
    public static LinkedHashMap<Integer, ProductType> getProductTypes(boolean activeOnly)
    {
        if (productTypes == null)
        {
            LOGGER.info("Loading Product Types...");
            init(null);
            LOGGER.info("   Product Types Loaded!");
        }

        // The filtered map is rebuilt on every call; with nothing active it comes back empty, not
        // null.
        if (activeOnly)
        {
            LinkedHashMap<Integer, ProductType> thoseToReturn = new LinkedHashMap<Integer, ProductType>();
            for (ProductType pt : productTypes.values())
            {
                if (pt.isActive())
                {
                    thoseToReturn.put(pt.getId(), pt);
                }
            }

            return thoseToReturn;
        }
        else
        {
            // This is the live cache, not a copy: puts and removes on the returned map change what
            // every later lookup sees.
            return productTypes;
        }
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * With a null splash, no database is passed on and init falls back to SmokeUtils.getDB(). With
     * a splash, the progress text is set before the load starts and the splash's database
     * connection is used.
     */
    public static void reload(SplashScreen splash)
    {
        DatabaseAccessLocal db = null;
        if (splash != null)
        {
            splash.setTask("Loading Product Types...");
            db = splash.getDb();
        }

        reload(db);
    }

    /**
     * Always reloads, even when the cache is already filled. The old map is replaced rather than
     * cleared, so maps handed out earlier keep the old objects.
     */
    public static void reload(DatabaseAccessLocal db)
    {
        init(db);
    }

    @Override
    public boolean makeBackgroundGray()
    {
        return isSystemProductType();
    }

    /**
     * Replaces the static cache with a new map from the database, then logs each active type at
     * trace level.
     */
    private static void init(DatabaseAccessLocal db)
    {
        LOGGER.info("Loading Product Types");
        if (db == null)
        {
            db = SmokeUtils.getDB();
        }
        // The cache must be assigned before the trace loops below, because those loops go through
        // getProductTypes, which would otherwise call init again.
        productTypes = db.getProductTypes();

        LOGGER.trace("Product Types Loaded");
        for (ProductType pt : getProductTypesActiveOnly().values())
        {
            LOGGER.trace(pt.isActive() + " | " + pt.getId() + " | " + pt.getName());
        }
        LOGGER.trace("Product Types Loaded - ACTIVE ONLY");
        for (ProductType pt : getProductTypes(true).values())
        {
            LOGGER.trace(pt.isActive() + " | " + pt.getId() + " | " + pt.getName());
        }

    }

    /**
     * Looks up by id across active and inactive types alike; an id missing from the cache gives
     * null.
     */
    public static ProductType getProductTypeFromId(int productType)
    {
        return getProductTypes(false).get(productType);
    }

    /**
     * Scans the cache in order for an exact, case-sensitive name match and returns the first
     * match's id. For example, a name with different capitals returns 0, the value used for no
     * match.
     */
    public static int getProductTypeIdFromString(String productType)
    {
        for (Map.Entry<Integer, ProductType> e : getProductTypes(false).entrySet())
        {
            if (e.getValue().getName().equals(productType))
            {
                return e.getKey();
            }
        }

        return 0;
    }

    /**
     * Does the same scan as getProductTypeIdFromString but returns the object, and null when no
     * name matches.
     */
    public static ProductType getProductTypeFromName(String productType)
    {
        for (Map.Entry<Integer, ProductType> e : getProductTypes(false).entrySet())
        {
            if (e.getValue().getName().equals(productType))
            {
                return e.getValue();
            }
        }

        return null;
    }

    public Integer getAgeRequirement()
    {
        return ageRequirement;
    }

    public boolean isReturnable()
    {
        return returnable;
    }

    public void setReturnable(boolean returnable)
    {
        this.returnable = returnable;
    }

    public double getMarkupToMSRP()
    {
        return markupToMSRP;
    }

    public void setMarkupToMSRP(double markupToMSRP)
    {
        this.markupToMSRP = markupToMSRP;
    }

    public double getMarkupToRetail()
    {
        return markupToRetail;
    }

    public void setMarkupToRetail(double markupToRetail)
    {
        this.markupToRetail = markupToRetail;
    }

    public void setAgeRequirement(Integer ageRequirement)
    {
        this.ageRequirement = ageRequirement;
    }

    public double getMaxDiscount()
    {
        return maxDiscount;
    }

    public void setMaxDiscount(double maxDiscount)
    {
        this.maxDiscount = maxDiscount;
    }

    public Integer getAutoDiscountMasterSkuItemsPerSkuMinimum()
    {
        return autoDiscountMasterSkuItemsPerSkuMinimum;
    }

    public void setAutoDiscountMasterSkuItemsPerSkuMinimum(Integer autoDiscountMasterSkuItemsPerSkuMinimum)
    {
        this.autoDiscountMasterSkuItemsPerSkuMinimum = autoDiscountMasterSkuItemsPerSkuMinimum;
    }

    public boolean isEligibleForRewards()
    {
        return eligibleForRewards;
    }

    public void setEligibleForRewards(boolean eligibleForRewards)
    {
        this.eligibleForRewards = eligibleForRewards;
    }

    /**
     * Builds one table row for the given layout index. The values must line up with the columns
     * getMetaData builds for that index, and any index not listed gives an empty row.
     */
    @Override
    public Vector<Object> getV(int vectorToGet)
    {
        Vector<Object> v = new Vector<Object>();

        if (vectorToGet == MDI_BASIC || vectorToGet == MDI_BASIC_WITH_COLORING)
        {
            // The id fills the hidden ID column; the object itself fills the product type column,
            // where toString shows its name.
            v.add(this.id);
            v.add(new HBBoolean(this.active));
            v.add(this);
            // A null age is turned into the text N/A rather than left empty.
            String ageRequirementString = "N/A";
            if (this.ageRequirement != null)
            {
                ageRequirementString = String.valueOf(this.ageRequirement);
            }
            v.add(ageRequirementString);
            v.add(this.markupToMSRP);
            v.add(this.markupToRetail);
            v.add(this.maxDiscount);
            v.add(this.autoDiscountOnMasterSku);
            v.add(this.autoDiscountMasterSkuItemsPerSkuMinimum);
            v.add(this.eligibleForRewards);

            // Uses the same module check as getMetaData, so the serial-number value and its column
            // are either both present or both absent. Without this match, every later value would
            // shift by one column.
            if (ModuleFactory.allowModuleToBeUsed(5))
            {
                v.add(this.recordSerialNumber);
            }

            // Runs one count query per row, so building the full layout costs one database query
            // for each product type.
            v.add(getActiveItemCount());
        }

        else if (vectorToGet == MDI_AGE_ONLY)
        {
            // The age-only layout has two values: the object and the age text.
            v.addElement(this);
            String ageRequirementString = "N/A";
            if (this.ageRequirement != null)
            {
                ageRequirementString = String.valueOf(this.ageRequirement);
            }
            v.addElement(ageRequirementString);
        }

        else if (vectorToGet == MDI_MARKUPS)
        {
            v.addElement(this);
            v.add(markupToMSRP);
            v.add(markupToRetail);
        }

        else if (vectorToGet == MDI_NAME_ONLY)
        {
            v.addElement(this);
        }

        // When the index is not one of the layouts above, the vector is returned empty.
        return v;
    }

    /**
     * Counts the active rows in the cigar table whose producttype equals this id. An unsaved type
     * with a null id, or a null query result, gives 0 without any error.
     */
    public int getActiveItemCount()
    {
        int activeItemCount = 0;

        if (this.id != null)
        {

            // Binds the id as a query parameter instead of joining it into the SQL text.
            Integer result = SmokeUtils.getDB().getIntegerResult("select count(*) from cigar where producttype = ? and active = 1", this.id);

            if (result != null)
            {
                activeItemCount = result;
            }

        }

        return activeItemCount;
    }

    /**
     * Returns the menu record's background color, or null when there is no menu data, as with the
     * all-types object.
     */
    @Override
    public Color getBackgroundColor()
    {
        Color c = null;
        GuiMenuProductType guiData = getGuiData();
        if (guiData != null)
        {
            c = guiData.getBackgroundColor();
        }

        return c;
    }

    /**
     * Returns the menu record's text color, or null when there is no menu data.
     */
    @Override
    public Color getForegroundColor()
    {
        Color c = null;
        GuiMenuProductType guiData = getGuiData();
        if (guiData != null)
        {
            c = guiData.getForegroundColor();
        }

        return c;
    }

    /**
     * Returns the column layout for an index; it is meant to pair with getV. The basic and
     * coloring layouts have twelve columns, or eleven when module 5 is not allowed. The other
     * layouts have three, two or one columns, and an unknown index gives null.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {
        if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_WITH_COLORING)
        {

            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn T0 = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>ID<br>&nbsp;<br>&nbsp;</html>", String.class, null, 0, 20);
            HBTableColumn T0A = new HBTableColumn("<html><center>Is<br>Active</html>", HBBoolean.class, null, 0, 50);
            HBTableColumn T1 = new HBTableColumn("<html>Product<br>Type</html>", ProductType.class, null, 2, 200);
            HBTableColumn T3 = new HBTableColumn("<html><center>Minimum<br>Age</html>", Integer.class, null, 0, 100);
            HBTableColumn T5 = new HBTableColumn("<html><center>Markup to<br>MSRP</html>", Double.class, null, 0, 40);
            HBTableColumn T6 = new HBTableColumn("<html><center>Markup to<br>Store<br>Pricing</html>", Double.class, null, 0, 40);
            HBTableColumn T7 = new HBTableColumn("<html><center>Default<br>Max<br>Disount</html>", Double.class, 3, 0, 40);
            HBTableColumn T8 = new HBTableColumn("<html><center>Auto<br>Master Sku<br>Discount</html>", Double.class, 3, 0, 40);
            HBTableColumn T9 = new HBTableColumn("<html><center>Auto<br>Master Sku<br>Discount<br>Minimum<br>Items/Sku</html>", Integer.class, null, 0, 40);
            HBTableColumn T10 = new HBTableColumn("<html><center>Default<br>Eligible<br>For Rewards</html>", Boolean.class, null, 0, 40);
            HBTableColumn TSerialNumber = new HBTableColumn("<html><center>Record<br>Serial<br>Number</html>", Boolean.class, null, 0, 40);
            HBTableColumn T11 = new HBTableColumn("<html><center>Active<br>Item<br>Count</html>", Integer.class, null, 0, 40);

            // Only the coloring layout takes the product type column's colors from each row's
            // object, through getBackgroundColor and getForegroundColor.
            if (metaDataIndex == MDI_BASIC_WITH_COLORING)
            {
                T1.setBackgroundColorForColumnFromObject();
                T1.setForegroundColorForColumnFromObject();
            }

            // The ID column is still added so that the row values stay aligned, but it is hidden
            // from view.
            T0.setHidden();
            T1.setAsObjectColumn();

            // The order these columns are added in must match the order of the values in getV.
            data.addColumn(T0);
            data.addColumn(T0A);
            data.addColumn(T1);
            data.addColumn(T3);
            data.addColumn(T5);
            data.addColumn(T6);
            data.addColumn(T7);
            data.addColumn(T8);
            data.addColumn(T9);
            data.addColumn(T10);
            // The same check as in getV, so the columns and the row values stay the same length.
            if (ModuleFactory.allowModuleToBeUsed(5))
            {
                data.addColumn(TSerialNumber);
            }
            data.addColumn(T11);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        }
        else if (metaDataIndex == MDI_AGE_ONLY)
        {

            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            HBTableColumn T0 = new HBTableColumn("<html>Product<br>Type</html>", ProductType.class, null, 2, 200);
            HBTableColumn T1 = new HBTableColumn("<html><center>Minimum<br>Age</html>", Integer.class, null, 0, 100);
            T0.setAsObjectColumn();

            data.addColumn(T0);
            data.addColumn(T1);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        }
        else if (metaDataIndex == MDI_MARKUPS)
        {

            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            HBTableColumn T0 = new HBTableColumn("<html>&nbsp;<br>Product<br>Type</html>", ProductType.class, null, 2, 200);
            HBTableColumn T1 = new HBTableColumn("<html><center>Markup to<br>MSRP</html>", Double.class, null, 0, 40);
            HBTableColumn T2 = new HBTableColumn("<html><center>Markup to<br>Store<br>Pricing</html>", Double.class, null, 0, 40);

            T0.setAsObjectColumn();

            data.addColumn(T0);
            data.addColumn(T1);
            data.addColumn(T2);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        }
        else if (metaDataIndex == MDI_NAME_ONLY)
        {

            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            HBTableColumn T0 = new HBTableColumn("Product Type", ProductType.class, null, 2, 200);
            T0.setAsObjectColumn();

            data.addColumn(T0);

            // The name-only layout has a single column and uses a larger font than the other
            // layouts.
            data.setFontSize(16);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        }

        return null;
    }

    public Double getAutoDiscountForMasterSku()
    {
        return autoDiscountOnMasterSku;
    }

    /**
     * Describes the productType table. The column order here sets the parameter positions that
     * getPreparedStatement binds, and id is used as the where column for updates.
     */
    @Override
    public QueryBuilderNew getQueryBuilder()
    {
        QueryBuilderNew qb = new QueryBuilderNew("productType");
        qb.addColumn("wooCommerceId");
        qb.addColumn("active");
        // The name field is saved in the productType column, and maxDiscount in
        // defaultMaxDiscount.
        qb.addColumn("productType");
        qb.addColumn("ageRequirement");
        qb.addColumn("returnable");
        qb.addColumn("markupToMSRP");
        qb.addColumn("markupToRetail");
        qb.addColumn("defaultMaxDiscount");
        qb.addColumn("eligibleForRewards");
        qb.addColumn("autoDiscountMasterSku");
        qb.addColumn("autoDiscountMasterSkuOnline");
        qb.addColumn("autoDiscountMasterSkuOnlineMarkAsOnSale");
        qb.addColumn("autoDiscountMasterSkuItemsPerSkuMinimum");
        qb.addColumn("autoDiscountOnMasterSkuApplyWhenPrintingLabels");
        qb.addColumn("guiDataId");
        qb.addColumn("recordSerialNumber");
        qb.addColumn("onlineStoreConfigurationRetailPricing");
        qb.addColumn("onlineStoreConfigurationQOH");
        qb.addColumn("onlineStoreConfigurationRetailPricingDiscount");
        qb.addColumn("onlineStoreConfigurationQOHManualSetQOH");
        qb.addColumn("productTypeMetaDataProfile");
        qb.setWhereColumn("id");

        return qb;
    }

    /**
     * Prepares an update or an insert and binds all 21 column values in getQueryBuilder order. An
     * insert asks the driver to return the generated key.
     */
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {
        PreparedStatement ps = null;
        // 1 = update, 0 = insert
        if (updateOrInsert == 1)
        {
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        }
        else if (updateOrInsert == 0)
        {
            ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
        }

        // Parameter positions start at 1, as JDBC requires. i is advanced after each bind, so
        // adding a column here means adding it at the same place in getQueryBuilder.
        int i = 1;

        // Nullable values go through Utils.psSetParam; primitive fields are bound with the typed
        // setters.
        Utils.psSetParam(ps, i++, this.wooCommerceId);
        ps.setBoolean(i++, this.active);
        ps.setString(i++, this.getName());
        Utils.psSetParam(ps, i++, this.getAgeRequirement());
        ps.setBoolean(i++, this.isReturnable());
        ps.setDouble(i++, this.getMarkupToMSRP());
        ps.setDouble(i++, this.getMarkupToRetail());
        ps.setDouble(i++, this.getMaxDiscount());
        ps.setBoolean(i++, this.isEligibleForRewards());
        Utils.psSetParam(ps, i++, this.autoDiscountOnMasterSku);
        Utils.psSetParam(ps, i++, this.autoDiscountMasterSkuOnline);
        Utils.psSetParam(ps, i++, this.autoDiscountMasterSkuOnlineMarkAsOnSale);
        Utils.psSetParam(ps, i++, this.getAutoDiscountMasterSkuItemsPerSkuMinimum());
        Utils.psSetParam(ps, i++, this.isAutoDiscountOnMasterSkuApplyWhenPrintingLabels());
        // Only the menu record's id is stored. With no menu data the column is saved as null.
        Integer guiDataId = null;
        if (guiData != null)
        {
            guiDataId = guiData.getId();
        }
        Utils.psSetParam(ps, i++, guiDataId);
        Utils.psSetParam(ps, i++, recordSerialNumber);
        Utils.psSetParam(ps, i++, this.onlineStoreConfigurationRetailPricing);
        Utils.psSetParam(ps, i++, this.onlineStoreConfigurationQOH);
        Utils.psSetParam(ps, i++, this.onlineStoreConfigurationRetailPricingDiscount);
        Utils.psSetParam(ps, i++, this.onlineStoreConfigurationQOHManualSetQOH);
        Utils.psSetParam(ps, i++, this.productTypeMetaDataProfile);

        // Only for an update: the id is bound last, at position 22, after the 21 column values, to
        // fill the where clause.
        if (updateOrInsert == 1)
        {
            ps.setInt(i++, this.getId());
        }

        return ps;
    }

    /**
     * Saves the menu record, then this row, then writes this object into the static cache under
     * its id. The three system ids are refused: nothing is written, and a result with both flags
     * false is returned.
     */
    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db)
    {
        if (!isSystemProductType())
        {
            if (guiData != null)
            {
                // Saved first so that getPreparedStatement reads the menu record's id when it
                // binds guiDataId.
                guiData.updateOrInsert(db);
            }
            HBResults hr = super.updateOrInsert(db);

            // Writes straight to the static map rather than through getProductTypes, so the cache
            // must already be loaded here.
            productTypes.put(this.id, this);
            return hr;
        }
        else
        {
            // The refused case returns a result instead of throwing, so callers must check it.
            LOGGER.info("Attempt to save UNKNOWN or SYSTEM product type was restricted.");
            return new HBResults(id, false, false);
        }
    }

    public GuiMenuProductType getGuiData()
    {
        return guiData;
    }

    /**
     * Static and independent of any product type instance; it only wraps the given menu data in a
     * main-menu button.
     */
    public static HBButtonMainMenuProductType buildButton(GuiMenuProductType guiData)
    {
        return new HBButtonMainMenuProductType(guiData);
    }

    public void setGuiData(GuiMenuProductType guiData)
    {
        this.guiData = guiData;
    }

    /**
     * Compares names, not identity. A null argument gives false, and so does any type not named
     * All Product Types.
     */
    public static boolean isAllProductTypes(ProductType pt)
    {
        boolean isAll = false;

        if (pt != null)
        {
            isAll = pt.getName().equals(ALL_PRODUCT_TYPES);
        }

        return isAll;
    }

    /**
     * Builds a new, unsaved object on each call, with a null id and no menu data. Identify it with
     * isAllProductTypes, not with ==, and it is never added to the cache.
     */
    public static ProductType getAllProductTypeObject()
    {
        Integer id = null;
        Long wooCommerceId = null;
        boolean active = true;
        String name = ALL_PRODUCT_TYPES;
        Integer ageRequirement = null;
        boolean returnable = false;
        double markupToMSRP = 0.0;
        double markupToRetail = 0.0;
        double maxDiscount = 0.0;
        boolean eligibleForRewards = false;
        Double autoDiscountOnMasterSku = null;
        Double autoDiscountMasterSkuOnline = null;
        boolean autoDiscountMasterSkuOnlineMarkAsOnSale = false;
        Integer autoDiscountMasterSkuItemsPerSkuMinimum = null;
        boolean autoDiscountOnMasterSkuApplyWhenPrintingLabels = false;
        GuiMenuProductType guiData = null;
        boolean recordSerialNumber = false;
        Integer onlineStoreConfigurationRetailPricing = null;
        Integer onlineStoreConfigurationQOH = null;
        Double onlineStoreConfigurationRetailPricingDiscount = null;
        Integer onlineStoreConfigurationQOHManualSetQOH = null;
        Integer productTypeMetaDataProfile = null;

        return new ProductType(id, wooCommerceId, active, name, ageRequirement, returnable, markupToMSRP, markupToRetail, maxDiscount, eligibleForRewards, autoDiscountOnMasterSku, autoDiscountMasterSkuOnline, autoDiscountMasterSkuOnlineMarkAsOnSale, autoDiscountMasterSkuItemsPerSkuMinimum, autoDiscountOnMasterSkuApplyWhenPrintingLabels,
                guiData, recordSerialNumber, onlineStoreConfigurationRetailPricing, onlineStoreConfigurationQOH, onlineStoreConfigurationRetailPricingDiscount, onlineStoreConfigurationQOHManualSetQOH, productTypeMetaDataProfile);
    }

    /**
     * Load items of this product type that are doing inventory.
     * 
     * @return HashMap list of HBItem objects that are do inventory
     */
    @SuppressWarnings({ "boxing", "unlikely-arg-type" })
    public LinkedHashMap<Integer, HBItem> itemGetDoInventory(boolean inventoryCompleteTrueFalseOrNull)
    {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        // Passes this type's id, a null second filter and the caller's inventory flag; the
        // remaining flags are fixed.
        return db.itemsLoad(id, (Integer) null, true, true, inventoryCompleteTrueFalseOrNull, false);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Saves a new menu record named after the type, then a new product type with the same defaults
     * as the field initializers: age 21, MSRP markup 1.0, max discount 0.20, rewards on, and
     * online modes 1 and 1. It then adds the type to the cache.
     */
    public static ProductType createNew(String newProductType)
    {
        GuiMenuProductType guiMenu = new GuiMenuProductType();
        guiMenu.setName(newProductType);
        // The menu record is saved first so that its id is there when the product type row binds
        // guiDataId.
        guiMenu.updateOrInsert(SmokeUtils.getDB());

        Integer onlineStoreConfigurationRetailPricing = 1;
        Integer onlineStoreConfigurationQOH = 1;
        Double onlineStoreConfigurationRetailPricingDiscount = 0.00;
        Integer onlineStoreConfigurationQOHManualSetQOH = 100;

        ProductType newPT = new ProductType(null, null, true, newProductType, 21, false, 1.0, 0.00, 0.20, true, null, null, false, null, false, guiMenu, false, onlineStoreConfigurationRetailPricing, onlineStoreConfigurationQOH, onlineStoreConfigurationRetailPricingDiscount, onlineStoreConfigurationQOHManualSetQOH,
                null);
        // Saving goes through updateOrInsert, so the cache write that method makes also happens
        // here.
        newPT.updateOrInsert(SmokeUtils.getDB());

        // Add to the cached Product Type list
        getProductTypes(false).put(newPT.getId(), newPT);

        return newPT;
    }

    public Long getWooCommerceIdX()
    {
        return wooCommerceId;
    }

    public void setWooCommerceIdX(Long wooCommerceId)
    {
        this.wooCommerceId = wooCommerceId;
    }

    public Integer getOnlineStoreConfigurationRetailPricing()
    {
        return onlineStoreConfigurationRetailPricing;
    }

    /**
     * Builds the text that describes the pricing mode. For example, a type named Pipes with mode 2
     * and discount 0.1 gives "Pipes Default Setting - Item Pricing with Discount of " followed by
     * 0.1 formatted by Constants.PERCENTAGE.
     */
    public String getOnlineStoreConfigurationRetailPricingDisplay()
    {
        if (1 == onlineStoreConfigurationRetailPricing.intValue())
        {
            return this.getName() + " Default Setting - Item Pricing";
        }
        else if (2 == onlineStoreConfigurationRetailPricing.intValue())
        {
            return this.getName() + " Default Setting - Item Pricing with Discount of " + Constants.PERCENTAGE.format(onlineStoreConfigurationRetailPricingDiscount);
        }

        return this.getName() + " Default Setting - UNKNOWN";
    }

    public void setOnlineStoreConfigurationRetailPricing(Integer onlineStoreConfigurationRetailPricing)
    {
        this.onlineStoreConfigurationRetailPricing = onlineStoreConfigurationRetailPricing;
    }

    public Integer getOnlineStoreConfigurationQOH()
    {
        return onlineStoreConfigurationQOH;
    }

    /**
     * Builds the text that describes the quantity mode. For example, Pipes with mode 2 and a
     * manual quantity of 100 gives "Pipes Default Setting - Use manually set QOH of 100"; codes
     * other than 1 or 2 give UNKNOWN.
     */
    public String getOnlineStoreConfigurationQOHDisplay()
    {

        if (1 == onlineStoreConfigurationQOH.intValue())
        {
            return this.getName() + " Default Setting - Use Item QOH";
        }
        else if (2 == onlineStoreConfigurationQOH.intValue())
        {
            return this.getName() + " Default Setting - Use manually set QOH of " + onlineStoreConfigurationQOHManualSetQOH;
        }

        return this.getName() + " Default Setting - UNKNOWN";
    }

    public void setOnlineStoreConfigurationQOH(Integer onlineStoreConfigurationQOH)
    {
        this.onlineStoreConfigurationQOH = onlineStoreConfigurationQOH;
    }

    public Double getOnlineStoreConfigurationRetailPricingDiscount()
    {
        return onlineStoreConfigurationRetailPricingDiscount;
    }

    public void setOnlineStoreConfigurationRetailPricingDiscount(Double onlineStoreConfigurationRetailPricingDiscount)
    {
        this.onlineStoreConfigurationRetailPricingDiscount = onlineStoreConfigurationRetailPricingDiscount;
    }

    public Integer getOnlineStoreConfigurationQOHManualSetQOH()
    {
        return onlineStoreConfigurationQOHManualSetQOH;
    }

    public void setOnlineStoreConfigurationQOHManualSetQOH(Integer onlineStoreConfigurationQOHManualSetQOH)
    {
        this.onlineStoreConfigurationQOHManualSetQOH = onlineStoreConfigurationQOHManualSetQOH;
    }

    public Double getAutoDiscountMasterSkuOnline()
    {
        return autoDiscountMasterSkuOnline;
    }

    public boolean isAutoDiscountMasterSkuOnlineMarkAsOnSale()
    {
        return autoDiscountMasterSkuOnlineMarkAsOnSale;
    }

    public void setAutoDiscountMasterSkuOnline(Double autoDiscountMasterSkuOnline)
    {
        this.autoDiscountMasterSkuOnline = autoDiscountMasterSkuOnline;
    }

    public void setAutoDiscountMasterSkuOnlineMarkAsOnSale(boolean autoDiscountMasterSkuOnlineMarkAsOnSale)
    {
        this.autoDiscountMasterSkuOnlineMarkAsOnSale = autoDiscountMasterSkuOnlineMarkAsOnSale;
    }

    public Integer getProductTypeMetaDataProfile()
    {
        return productTypeMetaDataProfile;
    }

    public void setProductTypeMetaDataProfile(Integer productTypeMetaDataProfile)
    {
        this.productTypeMetaDataProfile = productTypeMetaDataProfile;
    }

    /**
     * Pairs the id with the name; for unsaved objects the id is null.
     */
    public KeyValuePair getKVP()
    {
        return new KeyValuePair(this.id, this.name);
    }

    /**
     * The map starts null, so the saved categories are loaded from the database on first request;
     * a site with no saved category gets one created.
     */
    private HashMap<Integer, WooCommerceCategory> wooCommerceCategories = null;

    /**
     * Loads this type's saved categories once per instance, keyed by site id, then returns the one
     * for the given site. A site with no saved category gets one created on this call and cached
     * in the map, so a second call for that site reuses it.
     */
    public WooCommerceCategory getWooCommerceProfile(Integer eCommSiteId)
    {
        if (wooCommerceCategories == null)
        {
            wooCommerceCategories = SmokeUtils.getDB().wooCommerceCategoryGet(WooCommerceCategory.TYPE_PRODUCT_TYPE, this.id);
        }

        WooCommerceCategory wcc = wooCommerceCategories.get(eCommSiteId);

        // If category not found, make one and save it
        if (wcc == null)
        {
            // The new category has no id of its own yet; it is linked to this product type and the
            // requested site.
            wcc = new WooCommerceCategory(null, WooCommerceCategory.TYPE_PRODUCT_TYPE, this.id, null, eCommSiteId);
            wcc.updateOrInsert(SmokeUtils.getDB());
            // Cached under the site id the category reports, which is the site id passed in just
            // above.
            wooCommerceCategories.put(wcc.getECommSiteId(), wcc);
        }

        return wcc;
    }

    /**
     * True only for the three fixed ids: unknown, system taxable and system non-taxable. These
     * types are grayed in tables, cannot be saved, and are rejected by validate. This check is
     * separate from isSystemType, which looks at the meta data profile instead.
     */
    public boolean isSystemProductType()
    {
        return ((id != null && (id.equals(Constants.PRODUCT_TYPE_UNKNOWN) || id.equals(Constants.PRODUCT_TYPE_SYSTEM_TAXABLE) || id.equals(Constants.PRODUCT_TYPE_SYSTEM_NON_TAXABLE))));
    }

    /**
     * True when the type has any meta data profile; a null type gives false.
     */
    public static boolean isSystemType(ProductType productType)
    {
        boolean b = false;

        if (productType != null)
        {
            Integer ptMetaDataProfile = productType.getProductTypeMetaDataProfile();
            b = ptMetaDataProfile != null;
        }

        return b;
    }

    /**
     * True only when the type's profile equals the given code; a null type or a null profile gives
     * false.
     */
    public static boolean isSystemType(int type, ProductType productType)
    {
        boolean b = false;

        if (productType != null)
        {
            Integer ptMetaDataProfile = productType.getProductTypeMetaDataProfile();
            b = (ptMetaDataProfile != null && type == ptMetaDataProfile.intValue());
        }

        return b;
    }

    /**
     * Looks up the type in the cache first; an id not in the cache gives a null type, which makes
     * the result false.
     */
    public static boolean isCigar(Integer productTypeId)
    {
        ProductType pt = getProductTypeFromId(productTypeId);
        return isSystemType(Constants.SYSTEM_PRODUCT_TYPE_CIGARX, pt);
    }

    public static boolean isCigar(ProductType productType)
    {
        return isSystemType(Constants.SYSTEM_PRODUCT_TYPE_CIGARX, productType);
    }

    /**
     * Checks active types only, in cache order, so an inactive cigar type is not returned.
     */
    public static ArrayList<ProductType> getProductTypesBySystemType(int type)
    {
        ArrayList<ProductType> pts = new ArrayList<ProductType>();

        for (ProductType pt : getProductTypes(true).values())
        {
            if (isSystemType(type, pt))
            {
                pts.add(pt);
            }
        }

        return pts;
    }

    /**
     * Same selection as getProductTypesBySystemType, reduced to the ids.
     */
    public static ArrayList<Integer> getProductTypeIdsBySystemType(int type)
    {
        ArrayList<Integer> ptIds = new ArrayList<Integer>();
        ArrayList<ProductType> pts = getProductTypesBySystemType(type);

        for (ProductType pt : pts)
        {
            ptIds.add(pt.getId());
        }

        return ptIds;
    }

    /**
     * Returns the combo box's selection when it is a real product type. No selection, or one of
     * the three system ids, turns the box red and throws the same message in both cases. A valid
     * choice resets the background.
     */
    public static ProductType validate(HBComboBox<ProductType> cboProductType) throws ExceptionSaveProblem
    {
        ProductType productType = cboProductType.getSelectedObject();

        if (productType == null)
        {
            cboProductType.setBackground(Constants.RED);
            throw new ExceptionSaveProblem("Must select a Product Type for this Item.");
        }
        else if (productType.getId().equals(Constants.PRODUCT_TYPE_UNKNOWN) || productType.getId().equals(Constants.PRODUCT_TYPE_SYSTEM_TAXABLE) || productType.getId().equals(Constants.PRODUCT_TYPE_SYSTEM_NON_TAXABLE))
        {
            cboProductType.setBackground(Constants.RED);
            throw new ExceptionSaveProblem("Must select a Product Type for this Item.");
        }

        cboProductType.setBackground(null);
        return productType;
    }

    /**
     * Shows the selector dialog, then reads its choice and stores that choice's id as the
     * default_product_type property. If nothing was chosen, the stored default is left as it was.
     */
    public static ProductType setDefaultProductType(Component c, HBUser user)
    {
        DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, false);
        d.setLocationRelativeTo(c);
        d.setVisible(true);

        ProductType pt = d.getProductType();
        if (pt != null)
        {
            SMoKEProperties.setValue("default_product_type", pt.getId());
        }

        return pt;
    }

    /**
     * Falls back to Constants.PRODUCT_TYPE_ID_CIGARX when the default_product_type property is not
     * set.
     */
    public static Integer getDefaultProductTypeId()
    {
        return SMoKEProperties.getIntegerValueSpecifyValueIfMissing("default_product_type", Constants.PRODUCT_TYPE_ID_CIGARX);
    }

    /**
     * Returns null when the stored default id is not in the cache.
     */
    public static ProductType getDefaultProductType()
    {
        Integer id = getDefaultProductTypeId();
        return getProductTypeFromId(id);
    }

    public static ArrayList<Integer> getCigarProductTypes()
    {
        return getProductTypeIdsBySystemType(Constants.SYSTEM_PRODUCT_TYPE_CIGARX);
    }

    /**
     * By default, item ids of inactive items are included as well.
     */
    @Override
    public Collection<Integer> getItemIds()
    {
        return getItemIds(false);
    }

    public Collection<Integer> getItemIds(boolean activeOnly)
    {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        return db.getItemIdsForProductType(this.id, activeOnly);
    }

    /**
     * Orders types by name using case-sensitive String order, so a name starting with a capital
     * letter sorts before one starting with a lowercase letter.
     */
    @Override
    public int compareTo(ProductType o)
    {
        return this.name.compareTo(o.name);
    }

    /**
     * Opens the items dialog for this type, positioned over the application's active window.
     */
    public void viewItems(HBUser user)
    {
        DialogProductTypeItems d = new DialogProductTypeItems(user, this);
        d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
        d.setVisible(true);
    }

}
