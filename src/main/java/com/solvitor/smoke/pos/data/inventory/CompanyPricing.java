/*
 * A pricing rule that ties one wholesale account to one target, chosen by indicatorType (product
 * type, brand, brand line, item or item SKU) and indicatorId, and sets an adjustment of one of
 * three kinds. It is stored through the HBObjectDB base: getQueryBuilder names the table columns,
 * getPreparedStatement binds the field values in that same order, and createFromResultSet rebuilds
 * an instance from a row. For display, getTableMetaData defines six columns and getV fills one row
 * in the same order. The company name and the indicator label come from lookups on first use and
 * are then cached in fields.
 */
package com.solvitor.smoke.pos.data.inventory;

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
import javax.swing.SwingConstants;

public class CompanyPricing extends HBObjectDB implements Comparable<CompanyPricing> {
    /**
     * The value is the class object's identity hash, so it can differ from run to run; it only
     * serves as a tag that getV and getTableMetaData match against.
     */
    public static final int MDI_BASIC = CompanyPricing.class.hashCode();

    /**
     * These values double as indexes into INDICATOR_TYPES, so the two lists must stay in the same
     * order.
     */
    public static final int INDICATOR_TYPE_PRODUCT_TYPE = 0;
    public static final int INDICATOR_TYPE_BRAND = 1;
    public static final int INDICATOR_TYPE_BRAND_LINE = 2;
    public static final int INDICATOR_TYPE_ITEM = 3;
    public static final int INDICATOR_TYPE_ITEM_SKU = 4;
    public static final int[] INDICATOR_TYPES_IDS = new int[] { //
            INDICATOR_TYPE_PRODUCT_TYPE, //
            INDICATOR_TYPE_BRAND, //
            INDICATOR_TYPE_BRAND_LINE, //
            INDICATOR_TYPE_ITEM, //
            INDICATOR_TYPE_ITEM_SKU //
    };
    public static final String[] INDICATOR_TYPES = { //
            "Product Type", //
            "Brand", //
            "Brand Line", //
            "Item", //
            "Item Sku" //
    };

    /**
     * Each value is also the index of its label in ADJUSTMENT_TYPES.
     */
    public static final int ADJUSTMENT_TYPE_DEFINED_AMOUNT = 0;
    public static final int ADJUSTMENT_TYPE_DOLLARS = 1;
    public static final int ADJUSTMENT_TYPE_PERCENTAGE = 2;
    public static final String[] ADJUSTMENT_TYPES = { //
            "Defined Amount", //
            "+/- $", //
            "+/- %" //
    };

    /**
     * The factory treats -1 here as a rule that applies to all accounts.
     */
    private Integer companyId;
    private Integer indicatorType;
    /**
     * Id of a row of the kind given by indicatorType, such as a brand id when the type is
     * INDICATOR_TYPE_BRAND.
     */
    private Integer indicatorId;
    private Integer adjustmentType;
    /**
     * Read according to adjustmentType: a fixed price, a dollar offset, or a percentage.
     */
    private Double adjustmentAmount;

    public CompanyPricing(Integer id, Integer companyId, Integer indicatorType, Integer indicatorId, Integer adjustmentType, Double adjustmentAmount) {
        super(id);
        this.companyId = companyId;
        this.indicatorType = indicatorType;
        this.indicatorId = indicatorId;
        this.adjustmentType = adjustmentType;
        this.adjustmentAmount = adjustmentAmount;
    }

    /**
     * The ID column shows this, because getV puts the object itself in the first cell.
     */
    @Override
    public String toString() {
        return String.valueOf(id);
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(getCompany());
            // Indexing the label arrays unboxes the type, so a null type throws and an
            // out-of-range type throws ArrayIndexOutOfBoundsException.
            v.addElement(INDICATOR_TYPES[indicatorType]);
            v.addElement(getIndicatorString());
            v.addElement(ADJUSTMENT_TYPES[adjustmentType]);
            // Both the defined-amount and dollar kinds are shown as currency. Any other type adds
            // no cell, which leaves the row one element short of the six columns.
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
     * Returns "UNKNOWN" when either argument is null, the type is not one of the five, or the
     * lookup finds nothing. Item and SKU labels are built from brand and item names instead. For
     * example, brand "Zig" and item "Papers" give "Zig - Papers", an item name alone gives
     * "Papers", and neither name gives an empty string rather than "UNKNOWN".
     */
    public static String getIndicatorText(Integer indicatorType, Integer indicatorId) {
        String s = "UNKNOWN";

        if ((indicatorType != null) && (indicatorId != null)) {
            if (indicatorType.intValue() == INDICATOR_TYPE_PRODUCT_TYPE) {
                ProductType pt = ProductType.getProductTypeFromId(indicatorId);
                if (pt != null) {
                    s = pt.getName();
                }
            } else if (indicatorType.intValue() == INDICATOR_TYPE_BRAND) {
                // Brands come from the in-memory metadata map, while the other kinds are looked up
                // through the database accessor.
                Brand b = SMoKEMetaData.getBrands().get(indicatorId);
                if (b != null) {
                    s = b.getName();
                }
            } else if (indicatorType.intValue() == INDICATOR_TYPE_BRAND_LINE) {
                BrandLine bl = SmokeUtils.getDB().getBrandLine(indicatorId);
                if (bl != null) {
                    s = bl.getLineName();
                }
            } else if (indicatorType.intValue() == INDICATOR_TYPE_ITEM) {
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
            } else if (indicatorType.intValue() == INDICATOR_TYPE_ITEM_SKU) {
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

                    // The SKU's packaging text is appended, giving for example "Zig - Papers - "
                    // followed by that text.
                    s = s + " - " + is.getPackagingTypeWithQuantity();
                }
            }
        }

        return s;
    }

    // ////////// GETTERS AND SETTERS //////////

    private Company company = null;

    /**
     * Looks up the company on the first call and keeps it. When the lookup returns null, the
     * all-accounts placeholder object is used instead, so the method returns that object's name
     * rather than failing.
     */
    public String getCompany() {
        if (company == null) {
            company = SmokeUtils.getDB().getCompany(companyId);
            if (company == null) {
                company = Company.getAllCompanyObject();
            }
        }
        return company.getName();
    }

    private String indicatorString = null;

    /**
     * Computed once and then reused, so the label reflects indicatorType and indicatorId as they
     * were at the first call.
     */
    public String getIndicatorString() {
        if (indicatorString == null) {
            indicatorString = getIndicatorText(indicatorType, indicatorId);
        }
        return indicatorString;
    }

    /**
     * Defines the six columns in the order getV fills them; any index other than MDI_BASIC returns
     * null.
     */
    public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int vectorIndex) {
        if (vectorIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user, callback, vectorIndex);

            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", CompanyPricing.class, null, null, Integer.valueOf(1));
            HBTableColumn t1 = new HBTableColumn("<html><center>Wholesale<br>Account</html>", CompanyPricing.class, null, Integer.valueOf(SwingConstants.LEFT), Integer.valueOf(600));
            HBTableColumn t2 = new HBTableColumn("<html><center>Pricing<br>Level</html>", String.class, null, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(300));
            HBTableColumn t3 = new HBTableColumn("<html><center>Pricing on...</html>", String.class, null, Integer.valueOf(SwingConstants.LEFT), Integer.valueOf(1000));
            HBTableColumn t4 = new HBTableColumn("<html><center>Adjustment<br>Type</html>", String.class, null, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(200));
            HBTableColumn t5 = new HBTableColumn("<html><center>Adjustment<br>Amount</html>", String.class, null, Integer.valueOf(SwingConstants.RIGHT), Integer.valueOf(200));

            // Marks the first column as the one that holds the row's CompanyPricing object.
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
        } else {
            return null;
        }
    }

    // ////////// DATABASE CODE //////////

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // Parameter positions follow the column order in getQueryBuilder, so a new column must be
        // added in both places at the same position.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        int i = 1;
        // type 2 only binds the id
        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, i++, companyId);
            Utils.psSetParam(ps, i++, indicatorType);
            Utils.psSetParam(ps, i++, indicatorId);
            Utils.psSetParam(ps, i++, adjustmentType);
            Utils.psSetParam(ps, i++, adjustmentAmount);
        }

        // The id comes after the five fields, at position 6, or at position 1 in mode 2.
        super.setIdToPreparedSet(ps, i++, updateOrInsert);

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        // Column names here must match the names createFromResultSet reads.
        QueryBuilderNew qb = new QueryBuilderNew("companypricing");
        qb.addColumn("companyId");
        qb.addColumn("indicatorType");
        qb.addColumn("indicatorId");
        qb.addColumn("adjustmentType");
        qb.addColumn("adjustmentAmount");
        qb.setWhereColumn("id");
        return qb;
    }

    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        return db.updateOrInsert(this);
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public Integer getCompanyId() {
        return companyId;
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

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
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
     * Sets the cache and the id together so they agree. A null argument clears both, so the next
     * getCompany performs a fresh lookup.
     */
    public void setCompany(Company company) {
        this.company = company;
        if (company != null) {
            companyId = company.getId();
        } else {
            companyId = null;
        }
    }

    /**
     * The id is read with getInt, so a SQL NULL becomes 0; the other columns go through the Utils
     * helpers and come back as boxed values.
     */
    public static CompanyPricing createFromResultSet(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        Integer companyId = Utils.resultSetGetInteger(rs, "companyId");
        Integer indicatorType = Utils.resultSetGetInteger(rs, "indicatorType");
        Integer indicatorId = Utils.resultSetGetInteger(rs, "indicatorId");
        Integer adjustmentType = Utils.resultSetGetInteger(rs, "adjustmentType");
        Double adjustmentAmount = Utils.resultSetGetDouble(rs, "adjustmentAmount");

        return new CompanyPricing(id, companyId, indicatorType, indicatorId, adjustmentType, adjustmentAmount);
    }

    /**
     * Single-line dump used by the factory's trace output; it indexes the label arrays, so both
     * types must be in range.
     */
    public String getDebugString() {
        return "    CP ID=" + id + " | C=" + getCompanyId() + " | INDICATOR TYPE=" + INDICATOR_TYPES[getIndicatorType()] + " | INDICATOR ID=" + getIndicatorId() + " | ADJUSTMENT TYPE=" + ADJUSTMENT_TYPES[getAdjustmentType()] + " | ADJUSTMENT AMOUNT=" + getAdjustmentAmount();
    }

    /**
     * Sorts by indicator type first, so product types come before item SKUs, and then
     * alphabetically by label. Comparing labels can trigger database lookups through
     * getIndicatorString. Two rules with the same type and label compare as 0 even when their
     * companies differ.
     */
    @Override
    public int compareTo(CompanyPricing oToCompare) {
        if (!getIndicatorType().equals(oToCompare.getIndicatorType())) {
            return getIndicatorType().compareTo(oToCompare.getIndicatorType());
        } else {
            return getIndicatorString().compareTo(oToCompare.getIndicatorString());
        }
    }
}
