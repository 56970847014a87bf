/*
 * Holds one SKU's online-store settings for one e-commerce site, stored as a row of
 * woocommerceitemskuinformation, and works out the price and quantity on hand to publish online.
 * Rows are read by createFromResultSet and written through getQueryBuilder together with
 * getPreparedStatement, whose bind order has to follow the builder's column order. getV and
 * getMetaData lay out the same fields as a row and its headers for a single-selection table.
 * Pricing and quantity codes of 0 defer to a ProductType's own settings, while other codes are
 * resolved from this object's fields alone.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import javax.swing.ListSelectionModel;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class WooCommerceItemSkuInformation extends HBObjectDB {
    /**
     * Derived from the class object's hashCode rather than written as a literal, so callers should
     * compare against these fields and not against a number; the to-string-only index is simply
     * one higher.
     */
    public static final int MDI_BASIC = WooCommerceItemSkuInformation
            .class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;

    private Integer itemSkuId = null;
    private Integer eCommSiteId = null;
    private Long wooCommerceId = null;
    /**
     * Pricing code read by getOnlineStoreRetailPrice: 0 defers to the product type, 1 passes the
     * retail through, 2 applies the stored discount, 3 uses the manual price; any other value
     * yields 9999.99.
     */
    private Integer onlineStoreConfigurationRetailPricing = 0;
    /**
     * Quantity code read by getOnlineStoreQOH: 0 defers to the product type, 1 derives it from
     * stock minus tab count, 2 uses the manual quantity.
     */
    private Integer onlineStoreConfigurationQOH = 0;
    private Double onlineStoreConfigurationRetailPricingDiscount = 0.0;
    /**
     * Only consulted when the pricing code is 3.
     */
    private Double onlineStoreConfigurationRetailPricingManualSetPrice = 999.99;
    private Integer onlineStoreConfigurationQOHManualSetQOH = 100;
    /**
     * Defaults to 1, and getOnlineStoreConfigurationDisplay restores 1 whenever this becomes null.
     */
    private Integer onlineStoreConfigurationDisplay = 1;

    /**
     * Builds a row with no id yet; every other field keeps the defaults declared above.
     */
    public WooCommerceItemSkuInformation(Integer eCommSiteId, Integer itemSkuId) {
        super(null);
        this.eCommSiteId = eCommSiteId;
        this.itemSkuId = itemSkuId;
    }

    /**
     * Full constructor that createFromResultSet fills from a database row.
     */
    public WooCommerceItemSkuInformation(Integer id, Integer itemSkuId, Integer eCommSiteId, Long wooCommerceId, Integer onlineStoreConfigurationRetailPricing, Integer onlineStoreConfigurationQOH, Double onlineStoreConfigurationRetailPricingDiscount, Double onlineStoreConfigurationRetailPricingManualSetPrice, Integer onlineStoreConfigurationQOHManualSetQOH, Integer onlineStoreConfigurationDisplay) {
        super(id);
        this.itemSkuId = itemSkuId;
        this.eCommSiteId = eCommSiteId;
        this.wooCommerceId = wooCommerceId;
        this.onlineStoreConfigurationRetailPricing = onlineStoreConfigurationRetailPricing;
        this.onlineStoreConfigurationQOH = onlineStoreConfigurationQOH;
        this.onlineStoreConfigurationRetailPricingDiscount = onlineStoreConfigurationRetailPricingDiscount;
        this.onlineStoreConfigurationRetailPricingManualSetPrice = onlineStoreConfigurationRetailPricingManualSetPrice;
        this.onlineStoreConfigurationQOHManualSetQOH = onlineStoreConfigurationQOHManualSetQOH;
        this.onlineStoreConfigurationDisplay = onlineStoreConfigurationDisplay;
    }


    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException{
        // The values below must be bound in exactly the order getQueryBuilder adds columns, or
        // each value lands in the wrong column.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        // For mode 2 nothing is bound and the statement is returned exactly as built.
        if (updateOrInsert != 2){
            Utils.psSetParam(ps, i++,itemSkuId);
            Utils.psSetParam(ps, i++,eCommSiteId);
            Utils.psSetParam(ps, i++,wooCommerceId);
            Utils.psSetParam(ps, i++,onlineStoreConfigurationRetailPricing);
            Utils.psSetParam(ps, i++,onlineStoreConfigurationQOH);
            Utils.psSetParam(ps, i++,onlineStoreConfigurationRetailPricingDiscount);
            Utils.psSetParam(ps, i++,onlineStoreConfigurationRetailPricingManualSetPrice);
            Utils.psSetParam(ps, i++,onlineStoreConfigurationQOHManualSetQOH);
            Utils.psSetParam(ps, i++,onlineStoreConfigurationDisplay);
            // The id goes last, at index 10, matching the single where column added after the nine
            // data columns.
            super.setIdToPreparedSet(ps, i++, updateOrInsert);
        }
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("woocommerceitemskuinformation");
        qb.addColumn("itemSkuId");
        qb.addColumn("eCommSiteId");
        qb.addColumn("wooCommerceId");
        qb.addColumn("onlineStoreConfigurationRetailPricing");
        qb.addColumn("onlineStoreConfigurationQOH");
        qb.addColumn("onlineStoreConfigurationRetailPricingDiscount");
        qb.addColumn("onlineStoreConfigurationRetailPricingManualSetPrice");
        qb.addColumn("onlineStoreConfigurationQOHManualSetQOH");
        qb.addColumn("onlineStoreConfigurationDisplay");
        // Added after the data columns so its placeholder follows theirs in the bind order used by
        // getPreparedStatement.
        qb.addWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        // The first element is the object itself, feeding the object column tc0 in getMetaData;
        // the next nine follow that method's column order. Any index other than these two yields
        // an empty vector.
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(itemSkuId);
            v.addElement(eCommSiteId);
            v.addElement(wooCommerceId);
            v.addElement(onlineStoreConfigurationRetailPricing);
            v.addElement(onlineStoreConfigurationQOH);
            v.addElement(onlineStoreConfigurationRetailPricingDiscount);
            v.addElement(onlineStoreConfigurationRetailPricingManualSetPrice);
            v.addElement(onlineStoreConfigurationQOHManualSetQOH);
            v.addElement(onlineStoreConfigurationDisplay);
        }
        else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY){
            v.addElement(this);
        }
        return v;
    }

    @Override
    public String toString() {
        // The id is what the object column displays for each row.
        return String.valueOf(this.id);
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
        HBTableMetaData d = new HBTableMetaData(user, callback, metaDataIndex);
        // Columns are added in the same order getV emits its elements, so adding or moving a field
        // means changing both methods together.
        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", WooCommerceItemSkuInformation.class, null, 0, 50);
        HBTableColumn tc1 = new HBTableColumn("<html><center>itemSkuId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc1a = new HBTableColumn("<html><center>ecommsiteid</html>", Integer.class, null, 0, 50);
        HBTableColumn tc2 = new HBTableColumn("<html><center>wooCommerceId</html>", Long.class, null, 2, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>onlineStoreConfigurationRetailPricing</html>", Integer.class, null, 0, 50);
        HBTableColumn tc4 = new HBTableColumn("<html><center>onlineStoreConfigurationQOH</html>", Integer.class, null, 0, 50);
        HBTableColumn tc5 = new HBTableColumn("<html><center>onlineStoreConfigurationRetailPricingDiscount</html>", Double.class, null, 2, 50);
        HBTableColumn tc6 = new HBTableColumn("<html><center>onlineStoreConfigurationRetailPricingManualSetPrice</html>", Double.class, null, 2, 50);
        HBTableColumn tc7 = new HBTableColumn("<html><center>onlineStoreConfigurationQOHManualSetQOH</html>", Integer.class, null, 0, 50);
        HBTableColumn tc8 = new HBTableColumn("<html><center>onlineStoreConfigurationDisplay</html>", Integer.class, null, 0, 50);
        d.addColumn(tc0);d.addColumn(tc1);d.addColumn(tc1a);d.addColumn(tc2);d.addColumn(tc3);d.addColumn(tc4);d.addColumn(tc5);d.addColumn(tc6);d.addColumn(tc7);d.addColumn(tc8);
        // Marks the first column as the one holding the row object rather than a plain value.
        tc0.setAsObjectColumn();
        d.setFontSize(12);
        d.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return d;
    }

    public static WooCommerceItemSkuInformation createFromResultSet(ResultSet rs) throws SQLException{
        // Read with getInt, so an SQL NULL id comes back as 0.
        int id = rs.getInt("id");
        Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSkuId");
        Integer eCommSiteId = Utils.resultSetGetInteger(rs,"eCommSiteId");
        Long wooCommerceId = Utils.resultSetGetLong(rs, "wooCommerceId");
        Integer onlineStoreConfigurationRetailPricing = Utils.resultSetGetInteger(rs,"onlineStoreConfigurationRetailPricing");
        Integer onlineStoreConfigurationQOH = Utils.resultSetGetInteger(rs,"onlineStoreConfigurationQOH");
        Double onlineStoreConfigurationRetailPricingDiscount = Utils.resultSetGetDouble(rs,"onlineStoreConfigurationRetailPricingDiscount");
        Double onlineStoreConfigurationRetailPricingManualSetPrice = Utils.resultSetGetDouble(rs,"onlineStoreConfigurationRetailPricingManualSetPrice");
        Integer onlineStoreConfigurationQOHManualSetQOH = Utils.resultSetGetInteger(rs,"onlineStoreConfigurationQOHManualSetQOH");
        Integer onlineStoreConfigurationDisplay = Utils.resultSetGetInteger(rs, "onlineStoreConfigurationDisplay");
        return new WooCommerceItemSkuInformation(id, itemSkuId, eCommSiteId, wooCommerceId, onlineStoreConfigurationRetailPricing, onlineStoreConfigurationQOH, onlineStoreConfigurationRetailPricingDiscount, onlineStoreConfigurationRetailPricingManualSetPrice, onlineStoreConfigurationQOHManualSetQOH, onlineStoreConfigurationDisplay);
    }

    /**
     * The price falls back to 9999.99 whenever no branch applies: code 0 with no product type, a
     * product type code other than 1 or 2, or a code of its own outside 0 to 3.
     */
    public Double getOnlineStoreRetailPrice(double retailPassedIn, ProductType pt){
        Double retail = 9999.99;
        // With code 0 only codes 1 and 2 on the product type are honoured, and the product type's
        // own discount is used instead of this object's.
        if (this.onlineStoreConfigurationRetailPricing.equals(0)){//will need access to the product type to find out how to handle this selection
            if (pt != null){//there is a product type to use
                if (pt.getOnlineStoreConfigurationRetailPricing().equals(1)){
                    retail = retailPassedIn;
                }
                else if (pt.getOnlineStoreConfigurationRetailPricing().equals(2)){
                    retail = getOnlinePriceWithDiscount(retailPassedIn,pt.getOnlineStoreConfigurationRetailPricingDiscount());
                }
            }
        }
        else if (this.onlineStoreConfigurationRetailPricing.equals(1)){
            retail = retailPassedIn;
        }
        else if (this.onlineStoreConfigurationRetailPricing.equals(2)){
            // Example: retail 20.00 with a stored discount of 0.25 gives 15.00.
            retail = getOnlinePriceWithDiscount(retailPassedIn,getOnlineStoreConfigurationRetailPricingDiscount());
        }
        else if (this.onlineStoreConfigurationRetailPricing.equals(3)){
            retail = getOnlineStoreConfigurationRetailPricingManualSetPrice();
        }
        return retail;
    }

    /**
     * The discount is a fraction of retail, and its sign is ignored, so 0.25 and -0.25 both lower
     * the price. Trace: 20.00 * 0.25 = 5.00, forced to -5.00, then 20.00 + -5.00 = 15.00. A null
     * discount returns the retail unchanged.
     */
    private Double getOnlinePriceWithDiscount(double retail, Double discount){
        double adjustedRetail = retail;
        if (discount != null){
            double discountDollars = Utils.round(retail * discount);
            // Taking the absolute value and negating it makes the amount always a reduction.
            discountDollars = Utils.convertToAbsoluteValue(discountDollars) * -1.0;
            adjustedRetail = Utils.round(retail + discountDollars);
        }
        return adjustedRetail;
    }

    /**
     * Returns Integer.MAX_VALUE when itemsPerSku is 0 or less, which also avoids dividing by zero,
     * and when no code matches, as with code 0 and no product type.
     */
    public Integer getOnlineStoreQOH(int itemId, Integer itemQOH, Integer itemsPerSku, ProductType pt){//TODO verify this for qty scenarios over 1
        Integer qoh = Integer.MAX_VALUE;
        if (itemsPerSku > 0){
            if (this.onlineStoreConfigurationQOH.equals(0)){//will need access to the product type to find out how to handle this selection
                if (pt != null){//there is a product type to use
                    if (pt.getOnlineStoreConfigurationQOH().equals(1)){
                        // Each call asks the database for the number of this item on open tabs, so
                        // it is not cached between calls.
                        int qohOnTab = SmokeUtils.getDB().tabItemCount(itemId);
                        // Integer division truncates. Example: 25 on hand, 3 on tabs, 4 items per
                        // SKU gives 22 / 4 = 5.
                        qoh = (itemQOH - qohOnTab) / itemsPerSku;
                    }
                    else if (pt.getOnlineStoreConfigurationQOH().equals(2)){
                        qoh = pt.getOnlineStoreConfigurationQOHManualSetQOH();
                    }
                }
            }
            else if (this.onlineStoreConfigurationQOH.equals(1)){
                int qohOnTab = SmokeUtils.getDB().tabItemCount(itemId);
                // Same calculation as the product-type branch, using this object's code.
                qoh = (itemQOH - qohOnTab) / itemsPerSku;
            }
            else if (this.onlineStoreConfigurationQOH.equals(2)){
                qoh = this.onlineStoreConfigurationQOHManualSetQOH;
            }
        }
        // Negative results are clamped, for example 2 on hand, 5 on tabs and 1 per SKU gives -3,
        // which becomes 0.
        if (qoh.intValue() < 0){
            qoh = 0;
        }
        return qoh;
    }

    public Double getOnlineStoreConfigurationRetailPricingManualSetPrice() {
        return onlineStoreConfigurationRetailPricingManualSetPrice;
    }

    public Double getOnlineStoreConfigurationRetailPricingDiscount() {
        return onlineStoreConfigurationRetailPricingDiscount;
    }

    @Override
    public Integer getItemSkuId() {
        return itemSkuId;
    }

    public Long getWooCommerceId() {
        return wooCommerceId;
    }

    public Integer getOnlineStoreConfigurationRetailPricing() {
        return onlineStoreConfigurationRetailPricing;
    }

    public Integer getOnlineStoreConfigurationQOH() {
        return onlineStoreConfigurationQOH;
    }

    public Integer getOnlineStoreConfigurationQOHManualSetQOH() {
        return onlineStoreConfigurationQOHManualSetQOH;
    }

    /**
     * Unlike the other setters, this one writes the row to the database straight away through
     * updateOrInsert.
     */
    public void setWooCommerceId(Long wooCommerceId) {
        this.wooCommerceId = wooCommerceId;
        this.updateOrInsert(SmokeUtils.getDB());
    }

    /**
     * Sets the code and its manual quantity together and changes memory only, so the row must be
     * saved separately.
     */
    public void setOnlineStoreConfigurationQOH(Integer onlineStoreConfigurationQOH, Integer onlineStoreConfigurationQOHManualSetQOH) {
        this.onlineStoreConfigurationQOH = onlineStoreConfigurationQOH;
        this.onlineStoreConfigurationQOHManualSetQOH = onlineStoreConfigurationQOHManualSetQOH;
    }

    /**
     * Sets the pricing code with both values it may use and changes memory only; nothing is
     * written to the database here.
     */
    public void setOnlineStoreConfigurationRetailPricing(Integer onlineStoreConfigurationRetailPricing, Double onlineStoreConfigurationRetailPricingDiscount, Double onlineStoreConfigurationRetailPricingManualSetPrice) {
        this.onlineStoreConfigurationRetailPricing = onlineStoreConfigurationRetailPricing;
        this.onlineStoreConfigurationRetailPricingDiscount = onlineStoreConfigurationRetailPricingDiscount;
        this.onlineStoreConfigurationRetailPricingManualSetPrice = onlineStoreConfigurationRetailPricingManualSetPrice;
    }

    public Integer getOnlineStoreConfigurationDisplay() {
        // A null is replaced in the field itself, so the next save stores 1.
        if (this.onlineStoreConfigurationDisplay == null){
            this.onlineStoreConfigurationDisplay = 1;
        }
        return this.onlineStoreConfigurationDisplay;
    }

    public void setOnlineStoreConfigurationDisplay(Integer onlineStoreConfigurationDisplay) {
        this.onlineStoreConfigurationDisplay = onlineStoreConfigurationDisplay;
    }

    public Integer getECommSiteId() {
        return eCommSiteId;
    }
}
