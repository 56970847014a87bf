/*
 * Represents one wholesale pricing rule, a row of the wholesaleaccountpricing table. Each rule
 * ties an account to a target (a product type, brand, brand line, item or item sku, chosen by
 * indicatorType and found by indicatorId) and to an adjustment that is a defined amount, a dollar
 * change or a percentage. createFromResultSet builds a rule from a query row, and getQueryBuilder
 * and getPreparedStatement write back the same five columns in one shared order, with the id bound
 * last. getV and getTableMetaData pair up under MDI_BASIC to fill a six-column table, and the
 * account name and target text are looked up lazily and cached per instance.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class WholesaleAccountPricing extends HBObjectDB implements Comparable<WholesaleAccountPricing> {
    /**
     * Class.hashCode is an identity hash, so this value can change between JVM runs; it only works
     * as an in-memory key matched by getV and getTableMetaData, not as something to store.
     */
    public static final int MDI_BASIC = WholesaleAccountPricing.class.hashCode();

    public static final int INDICATOR_TYPE_PRODUCT_TYPE = 0;
    public static final int INDICATOR_TYPE_BRAND = 1;
    public static final int INDICATOR_TYPE_BRAND_LINE = 2;
    public static final int INDICATOR_TYPE_ITEM = 3;
    public static final int INDICATOR_TYPE_ITEM_SKU = 4;

    /**
     * The position in INDICATOR_TYPES gives the label for each type id, because getV and
     * getDebugString index that array directly with indicatorType; the order of both arrays must
     * follow the constants above.
     */
    public static final int[] INDICATOR_TYPES_IDS = {
            INDICATOR_TYPE_PRODUCT_TYPE,
            INDICATOR_TYPE_BRAND,
            INDICATOR_TYPE_BRAND_LINE,
            INDICATOR_TYPE_ITEM,
            INDICATOR_TYPE_ITEM_SKU
    };
    public static final String[] INDICATOR_TYPES = {
            "Product Type",
            "Brand",
            "Brand Line",
            "Item",
            "Item Sku"
    };

    public static final int ADJUSTMENT_TYPE_DEFINED_AMOUNT = 0;
    public static final int ADJUSTMENT_TYPE_DOLLARS = 1;
    public static final int ADJUSTMENT_TYPE_PERCENTAGE = 2;
    /**
     * getV and getDebugString index this array directly with adjustmentType, so its order must
     * match the three constants above.
     */
    public static final String[] ADJUSTMENT_TYPES = {
            "Defined Amount",
            "+/- $",
            "+/- %"
    };

    /**
     * Returns "UNKNOWN" when either argument is null, when the type is not one of the five
     * constants, or when the target lookup finds nothing. Otherwise the name is resolved per type;
     * for example, an item whose brand is "Acme" and whose name is "Lite" gives "Acme - Lite".
     */
    public static String getIndicatorText(Integer indicatorType, Integer indicatorId) {
        String s = "UNKNOWN";
        if (indicatorType != null && indicatorId != null) {
            if (indicatorType == INDICATOR_TYPE_PRODUCT_TYPE) {
                ProductType pt = ProductType.getProductTypeFromId(indicatorId);
                if (pt != null) {
                    s = pt.getName();
                }
            } else if (indicatorType == INDICATOR_TYPE_BRAND) {
                // get brand name
                Brand b = SMoKEMetaData.getBrands().get(indicatorId);
                if (b != null) {
                    s = b.getName();
                }
            } else if (indicatorType == INDICATOR_TYPE_BRAND_LINE) {
                // get brand line
                BrandLine bl = SmokeUtils.getDB().getBrandLine(indicatorId);
                if (bl != null) {
                    s = bl.getLineName();
                }
            } else if (indicatorType == INDICATOR_TYPE_ITEM) {
                // The brand and item names come back together in one map, read by the Constants
                // keys. A missing brand drops the "Brand - " prefix, and if both names are missing
                // the result is an empty string rather than "UNKNOWN".
                HashMap<String, String> data = SmokeUtils.getDB().getItemNameAndBrandNameBrandId(indicatorId);
                String brandName = data.get(Constants.FIELD_BRAND_NAME);
                String itemName = data.get(Constants.FIELD_ITEM_NAME);
                if (brandName != null) {
                    s = brandName + " - ";
                } else {
                    s = "";
                }
                if (itemName != null) {
                    s = s + itemName;
                }
            } else if (indicatorType == INDICATOR_TYPE_ITEM_SKU) {
                // A sku is resolved to its parent item through getItemId and labelled like an
                // item, then its packaging with quantity is appended, as in "Acme - Lite - "
                // followed by that text.
                ItemSku is = SmokeUtils.getDB().itemSkuGetFromId(indicatorId);
                if (is != null) {
                    HashMap<String, String> data = SmokeUtils.getDB().getItemNameAndBrandNameBrandId(is.getItemId());
                    String brandName = data.get(Constants.FIELD_BRAND_NAME);
                    String itemName = data.get(Constants.FIELD_ITEM_NAME);
                    if (brandName != null) {
                        s = brandName + " - ";
                    } else {
                        s = "";
                    }
                    if (itemName != null) {
                        s = s + itemName;
                    }
                    s = s + " - " + is.getPackagingTypeWithQuantity();
                }
            }
        }
        return s;
    }

    /**
     * Every field may be null. getV, getDebugString and compareTo unbox indicatorType and
     * adjustmentType, so these must hold values within the constant ranges before those methods
     * run.
     */
    private Integer wholesaleAccountId = null;
    private Integer indicatorType = null;
    private Integer indicatorId = null;
    private Integer adjustmentType = null;
    private Double adjustmentAmount = null;

    /**
     * The id goes to HBObjectDB, and the other values are stored exactly as given, with no range
     * checks.
     */
    public WholesaleAccountPricing(Integer id,
                                   Integer wholesaleAccountId,
                                   Integer indicatorType,
                                   Integer indicatorId,
                                   Integer adjustmentType,
                                   Double adjustmentAmount) {
        super(id);
        this.wholesaleAccountId = wholesaleAccountId;
        this.indicatorType = indicatorType;
        this.indicatorId = indicatorId;
        this.adjustmentType = adjustmentType;
        this.adjustmentAmount = adjustmentAmount;
    }

    @Override
    public String toString() {
        // Returning the id lets the object column t0, which holds the row object itself, show the
        // rule's id.
        return String.valueOf(id);
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        // Builds one row in the same column order that getTableMetaData declares: the row object,
        // account name, level label, target text, adjustment label and formatted amount. Any other
        // index gives an empty vector.
        Vector<Object> v = new Vector<Object>();
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(getWholesaleAccount());
            v.addElement(INDICATOR_TYPES[indicatorType]);
            v.addElement(getIndicatorString());
            v.addElement(ADJUSTMENT_TYPES[adjustmentType]);
            // Defined amounts and dollar changes both use currency formatting; only the percentage
            // type uses Constants.PERCENTAGE.
            if (adjustmentType == ADJUSTMENT_TYPE_DEFINED_AMOUNT) {
                v.addElement(Constants.CURRENCY.format(adjustmentAmount));
            } else if (adjustmentType == ADJUSTMENT_TYPE_DOLLARS) {
                v.addElement(Constants.CURRENCY.format(adjustmentAmount));
            } else if (adjustmentType == ADJUSTMENT_TYPE_PERCENTAGE) {
                v.addElement(Constants.PERCENTAGE.format(adjustmentAmount));
            }
        }
        return v;
    }

    /**
     * Filled either by getWholesaleAccount or by setWholesaleAccount. setWholesaleAccountId leaves
     * it as it is, so a name already looked up stays until setWholesaleAccount replaces it.
     */
    private WholesaleAccount wholesaleAccount = null;

    /**
     * Returns the account name, not the object. The database is asked only while the cache is
     * empty. If no account is found, the all-accounts object is cached instead, so a failed lookup
     * is not repeated.
     */
    public String getWholesaleAccount() {
        if (wholesaleAccount == null) {
            wholesaleAccount = SmokeUtils.getDB().getWholesaleAccount(wholesaleAccountId);

            if (wholesaleAccount == null) {
                wholesaleAccount = WholesaleAccount.getAllWholesaleAccountsObject();
            }
        }
        return wholesaleAccount.getName();
    }

    /**
     * Computed once by getIndicatorString; the indicator setters do not clear it, so a changed
     * target keeps its old text on this instance.
     */
    private String indicatorString = null;

    public String getIndicatorString() {
        if (indicatorString == null) {
            indicatorString = getIndicatorText(indicatorType, indicatorId);
        }
        return indicatorString;
    }

    /**
     * Declares the six columns that getV fills, in the same order, and returns null for any index
     * other than MDI_BASIC. Only one row can be selected at a time.
     */
    public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int vectorIndex) {
        if (vectorIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user, callback, vectorIndex);

            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", WholesaleAccountPricing.class, null, null, 1);
            HBTableColumn t1 = new HBTableColumn("<html><center>Wholesale<br>Account</html>", WholesaleAccountPricing.class, null, 2, 600);
            HBTableColumn t2 = new HBTableColumn("<html><center>Pricing<br>Level</html>", String.class, null, 0, 300);
            HBTableColumn t3 = new HBTableColumn("<html><center>Pricing on...</html>", String.class, null, 2, 1000);
            HBTableColumn t4 = new HBTableColumn("<html><center>Adjustment<br>Type</html>", String.class, null, 0, 200);
            HBTableColumn t5 = new HBTableColumn("<html><center>Adjustment<br>Amount</html>", String.class, null, 4, 200);
            // Marks the ID column as holding the row object, which getV supplies as its first
            // element.
            t0.setAsObjectColumn();

            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);

            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            data.setFontSize(16);

            return data;
        }
        return null;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // Parameters are bound in the order of getQueryBuilder's columns, and the id comes last
        // for the where clause. An insert or update binds the five values at positions 1 to 5 and
        // the id at 6, while a delete binds only the id at 1.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        // a delete only binds the id
        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, i++, wholesaleAccountId);
            Utils.psSetParam(ps, i++, indicatorType);
            Utils.psSetParam(ps, i++, indicatorId);
            Utils.psSetParam(ps, i++, adjustmentType);
            Utils.psSetParam(ps, i++, adjustmentAmount);
        }
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        // Changing this column list means changing the binding order in getPreparedStatement to
        // match; createFromResultSet reads by column name, so it does not depend on this order.
        QueryBuilderNew qb = new QueryBuilderNew("wholesaleaccountpricing");
        qb.addColumn("wholesaleAccountId");
        qb.addColumn("indicatorType");
        qb.addColumn("indicatorId");
        qb.addColumn("adjustmentType");
        qb.addColumn("adjustmentAmount");
        qb.setWhereColumn("id");
        return qb;
    }

    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        // Passes this object to the connector, which returns the result as HBResults.
        return db.updateOrInsert(this);
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public Integer getWholesaleAccountId() {
        return wholesaleAccountId;
    }

    public Integer getIndicatorType() {
        return indicatorType;
    }

    public Integer getIndicatorId() {
        return indicatorId;
    }

    public Integer getAdjustmentType() {
        return adjustmentType;
    }

    public Double getAdjustmentAmount() {
        return adjustmentAmount;
    }

    public void setWholesaleAccountId(Integer wholesaleAccountId) {
        this.wholesaleAccountId = wholesaleAccountId;
    }

    public void setIndicatorType(Integer indicatorType) {
        this.indicatorType = indicatorType;
    }

    public void setIndicatorId(Integer indicatorId) {
        this.indicatorId = indicatorId;
    }

    public void setAdjustmentType(Integer adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public void setAdjustmentAmount(Double adjustmentAmount) {
        this.adjustmentAmount = adjustmentAmount;
    }

    /**
     * Keeps the cached account and wholesaleAccountId in step. Passing null clears both, so a
     * later getWholesaleAccount looks the account up again.
     */
    public void setWholesaleAccount(WholesaleAccount wholesaleAccount) {
        this.wholesaleAccount = wholesaleAccount;
        if (wholesaleAccount != null) {
            this.wholesaleAccountId = wholesaleAccount.getId();
        } else {
            this.wholesaleAccountId = null;
        }
    }

    /**
     * The id is read with rs.getInt, which by JDBC returns 0 for SQL NULL. The other columns go
     * through the Utils helpers into boxed types.
     */
    public static WholesaleAccountPricing createFromResultSet(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        Integer wholesaleAccountId = Utils.resultSetGetInteger(rs, "wholesaleAccountId");
        Integer indicatorType = Utils.resultSetGetInteger(rs, "indicatorType");
        Integer indicatorId = Utils.resultSetGetInteger(rs, "indicatorId");
        Integer adjustmentType = Utils.resultSetGetInteger(rs, "adjustmentType");
        Double adjustmentAmount = Utils.resultSetGetDouble(rs, "adjustmentAmount");
        return new WholesaleAccountPricing(id, wholesaleAccountId, indicatorType, indicatorId, adjustmentType, adjustmentAmount);
    }

    /**
     * Indexes both label arrays with the stored type values, so both types must be set and in
     * range.
     */
    public String getDebugString() {
        return "    WAP ID=" + this.id +
                " | WA=" + getWholesaleAccountId() +
                " | INDICATOR TYPE=" + INDICATOR_TYPES[getIndicatorType()] +
                " | INDICATOR ID=" + getIndicatorId() +
                " | ADJUSTMENT TYPE=" + ADJUSTMENT_TYPES[getAdjustmentType()] +
                " | ADJUSTMENT AMOUNT=" + getAdjustmentAmount();
    }

    /**
     * Sorts first by the numeric indicator type, so product-type rules come before brand rules and
     * item-sku rules come last. Within one type it compares the target text with case-sensitive
     * String.compareTo, for example "Acme" before "Zed". Sorting may query the database once for
     * each element whose text is not yet cached.
     */
    @Override
    public int compareTo(WholesaleAccountPricing oToCompare) {
        if (!getIndicatorType().equals(oToCompare.getIndicatorType())) {
            return getIndicatorType().compareTo(oToCompare.getIndicatorType());
        } else {
            return getIndicatorString().compareTo(oToCompare.getIndicatorString());
        }
    }


}
