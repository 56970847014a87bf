/*
 * Holds one item's quantity on hand with its per-item cost, special tax and retail, and works out
 * stock totals and profit once, in the constructor. getV builds a table row and getMetaData builds
 * the matching columns for the same metadata index. Both always start with the object itself,
 * product type, brand and item name, then add either the QOH and cost block or a barcode summary,
 * so their order and count must stay aligned. The barcode summary is read from the database each
 * time a barcode-view row is built.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ItemQOHCostRetail extends HBObject {

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * The view indexes are the class hash code plus 0, 1 or 2, so the three stay distinct.
     * MDI_BASIC matches neither branch in getV or getMetaData, so it shows only the four shared
     * columns.
     */
    private static final int MDI_BASIC = ItemQOHCostRetail.class.hashCode();
    public static final int MDI_BASIC_BARCODES = ItemQOHCostRetail.class.hashCode() + 1;
    public static final int MDI_BASIC_QOH = ItemQOHCostRetail.class.hashCode() + 2;

    private String productType = null;
    private String itemName = null;
    private String brandName = null;
    private Double masterSkuCostPerItem = null;
    private Double masterSkuSpecialTaxPerItem = null;
    private Double transactionSkuRetailPerItem = null;
    private Integer qoh = null;

    private Double totalWholesale = null;
    private Double totalWholesaleValue = null;
    private Double totalSpecialTax = null;
    private Double totalRetail = null;
    private Double totalProfitDollars = null;
    private Double totalProfitPercentage = null;
    private Double totalProfitMargin = null;

    /**
     * masterSkuWholesaleValuePerItem is not stored; it is used only to compute
     * totalWholesaleValue.
     */
    public ItemQOHCostRetail(Integer itemId, String productType, String brandName, String itemName,
            Double masterSkuCostPerItem, Double masterSkuSpecialTaxPerItem, Double masterSkuWholesaleValuePerItem,
            Double transactionSkuRetailPerItem, Integer qoh) {
        super(itemId);
        this.productType = productType;
        this.brandName = brandName;
        this.itemName = itemName;
        this.masterSkuCostPerItem = masterSkuCostPerItem;
        this.masterSkuSpecialTaxPerItem = masterSkuSpecialTaxPerItem;
        this.transactionSkuRetailPerItem = transactionSkuRetailPerItem;
        this.qoh = qoh;

        // Totals are computed only when both quantity and cost are known; otherwise every total
        // and profit field stays null.
        if (qoh != null && masterSkuCostPerItem != null) {
            this.totalWholesaleValue = (this.qoh * masterSkuWholesaleValuePerItem);
            this.totalWholesale = (this.qoh * masterSkuCostPerItem);
            this.totalSpecialTax = (this.qoh * this.masterSkuSpecialTaxPerItem);

            // If there is no retail price, the retail total stays null, and so do the profit
            // fields.
            if (this.transactionSkuRetailPerItem != null) {
                this.totalRetail = (this.qoh * this.transactionSkuRetailPerItem);
            } else {
                this.totalRetail = null;
            }
            // Profit is retail minus cost minus special tax. For example, qoh 10, cost 2.50, tax
            // 0.40 and retail 5.00 give wholesale 25.0, tax 4.0, retail 50.0 and profit 21.0.
            this.totalProfitDollars = this.totalRetail != null ? (this.totalRetail - this.totalWholesale - this.totalSpecialTax) : null;

            // The positive-retail check keeps the divisions off zero. When retail is zero or
            // negative, percentage and margin stay null while profit dollars is still set.
            if (this.totalRetail != null && totalRetail > 0) {
                this.totalProfitMargin = this.totalProfitDollars / this.totalRetail;
                // The helpers get the full cost base, wholesale plus special tax (29.0 in the
                // example above), against total retail (50.0).
                this.totalProfitPercentage = SmokeUtils.calculatProfitPercentage(this.totalWholesale + this.totalSpecialTax, this.totalRetail);
                this.totalProfitMargin = SmokeUtils.calculatProfitMargin(this.totalWholesale + this.totalSpecialTax, this.totalRetail);
            }
        }
    }

    @Override
    public Integer getItemId() {
        return this.id;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        // The row object itself goes first so the object column can hold it; toString makes that
        // cell show the item id.
        Vector<Object> v = new Vector();
        v.add(this);
        v.add(productType);
        v.add(this.brandName);
        v.add(this.itemName);

        // The order of values here must follow the column order in getMetaData for the same index.
        if (metaDataIndex == MDI_BASIC_QOH) {
            v.add(this.qoh);
            v.add(this.masterSkuCostPerItem);
            v.add(this.totalWholesale);
            v.add(this.masterSkuSpecialTaxPerItem);
            v.add(this.totalSpecialTax);
            v.add(this.transactionSkuRetailPerItem);
            v.add(this.totalRetail);
            v.add(this.totalProfitDollars);
            v.add(this.totalProfitPercentage);
            v.add(this.totalProfitMargin);
        }
        if (metaDataIndex == MDI_BASIC_BARCODES) {
            v.add(this.getBarcodeString());
        }
        return v;
    }

    /**
     * Builds text such as "P [b1, b2], Q [b3]". A SKU with barcodes adds its packaging label and "
     * [", then each barcode followed by ", ". A SKU without barcodes adds nothing. With no
     * barcodes at all, the result is empty.
     */
    private String getBarcodeString() {
        String barcodeString = "";
        // This queries the database on every call, so a barcode-view row is built with one lookup
        // per item.
        LinkedHashMap<Integer, ItemSku> skus = SmokeUtils.getDB().itemSkusGetForItemId(this.id, true, itemName, null);
        for (ItemSku sku : skus.values()) {
            if (sku.getBarcodeCount() > 0) {
                barcodeString += sku.getPackagingTypeWithQuantity() + " [";
            }
            for (ItemSkuBarcode isb : sku.getBarcodes().values()) {
                barcodeString += isb + ", ";
            }
            // Close the bracket only for a SKU that opened one
            if (sku.getBarcodeCount() > 0 && barcodeString.length() > 1) {
                barcodeString = Utils.stringRemoveCharactersFromEnd(barcodeString, 2);
                barcodeString += "], ";
            }
        }
        // This strips the ", " left after the last SKU's closing bracket.
        if (barcodeString.length() > 1) {
            barcodeString = Utils.stringRemoveCharactersFromEnd(barcodeString, 2);
        }
        return barcodeString;
    }

    @Override
    public String toString() {
        // The id is what the object column displays for each row.
        return String.valueOf(this.id);
    }

    /**
     * Every column is constructed, but only the shared four and the block for the given index are
     * added. The adds must follow getV's value order.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData v = new HBTableMetaData(user, callback, metaDataIndex);
        // This is the shared width for the quantity and money columns.
        int columnWidth = 85;

        HBTableColumn tid = new HBTableColumn("<html><center>Item<br>Id</html>", ItemQOHCostRetail.class, null, 0, 0);
        HBTableColumn tProductType = new HBTableColumn("<html><center>Product<br>Type</html>", String.class, null, 2, 400);
        HBTableColumn tBrandName = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null, 2, 400);
        HBTableColumn tItemName = new HBTableColumn("<html><center>Item<br>Name</html>", String.class, null, 2, 400);
        HBTableColumn tQoh = new HBTableColumn("<html><center>QOH</html>", Integer.class, null, 0, columnWidth);

        HBTableColumn tMasterSkuCostPerItem = new HBTableColumn("<html><center>Cost<br>Per Item</html>", Double.class, 0, 4, columnWidth);
        HBTableColumn tTotalWholesale = new HBTableColumn("<html><center>Cost<br>Total</html>", Double.class, 0, 4, columnWidth);
        HBTableColumn tMasterSkuSpecialTax = new HBTableColumn("<html><center>Special Tax<br>Per Item</html>", Double.class, 0, 4, columnWidth);
        HBTableColumn tTotalMasterSkuSpecialTax = new HBTableColumn("<html><center>Special Tax<br>Total</html>", Double.class, 0, 4, columnWidth);
        HBTableColumn tTransactionSkuRetailPerItem = new HBTableColumn("<html><center>Retail<br>Per Item</html>", Double.class, 0, 4, columnWidth);
        HBTableColumn tTotalRetail = new HBTableColumn("<html><center>Retail<br>Total</html>", Double.class, 0, 4, columnWidth);
        HBTableColumn tProfitDollars = new HBTableColumn("<html><center>Profit $<br>Per Item</html>", Double.class, 0, 4, columnWidth);
        HBTableColumn tProfitPercentage = new HBTableColumn("<html><center>Profit %<br>Per Item</html>", Double.class, 2, 4, columnWidth);
        HBTableColumn tProfitMargin = new HBTableColumn("<html><center>Profit Margin<br>Per Item</html>", Double.class, 2, 4, columnWidth);
        HBTableColumn tBarcodes = new HBTableColumn("<html><center>Barcodes</html>", String.class, null, 2, 600);

        // This marks the first column as holding the row object, matching the first value getV
        // adds.
        tid.setAsObjectColumn();

        v.addColumn(tid);
        v.addColumn(tProductType);
        v.addColumn(tBrandName);
        v.addColumn(tItemName);
        if (metaDataIndex == MDI_BASIC_QOH) {
            v.addColumn(tQoh);
            v.addColumn(tMasterSkuCostPerItem);
            v.addColumn(tTotalWholesale);
            v.addColumn(tMasterSkuSpecialTax);
            v.addColumn(tTotalMasterSkuSpecialTax);
            v.addColumn(tTransactionSkuRetailPerItem);
            v.addColumn(tTotalRetail);
            v.addColumn(tProfitDollars);
            v.addColumn(tProfitPercentage);
            v.addColumn(tProfitMargin);
        }
        if (metaDataIndex == MDI_BASIC_BARCODES) {
            v.addColumn(tBarcodes);
        }
        v.setFontSize(12);
        // Single selection plus an automatic row sorter lets users sort by any column and pick one
        // item at a time.
        v.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        v.setSetAutoCreateRowSorter(true);
        return v;
    }

    /**
     * These getters return null when quantity or cost was missing at construction.
     */
    public Double getTotalWholesale() {
        return totalWholesale;
    }

    /**
     * This is null also when the item has no retail price.
     */
    public Double getTotalRetail() {
        return totalRetail;
    }

    /**
     * This is computed from the per-item wholesale value the constructor received, not from the
     * cost.
     */
    public Double getTotalWholesaleValue() {
        return totalWholesaleValue;
    }

    public Double getTotalSpecialTax() {
        return totalSpecialTax;
    }
    
}
