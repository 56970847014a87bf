/*
 * Holds one item's store-side sku data next to values from a master source and reports where they
 * differ. The second constructor takes the master values and copies the local cost, items per sku,
 * manufacturer sku and box barcodes from the item's master sku, and the single barcodes from its
 * transaction sku. isSynced compares the two sides and writes the result into the shared synced
 * and syncStatus fields, which getV and getToolTip display. isSynced or setSyncStatus must
 * therefore run before a row is shown, or the row shows a stale status. getMetaData declares the
 * fourteen table columns in the order getV fills them.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBCurrency;
import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashSet;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class MasterItemPriceUpdate extends HBObject {

    /**
     * Selector values passed to getV. The second is one more than the first so they differ;
     * compare them only through these constants.
     */
    public static final int MDI_BASIC = MasterItemPriceUpdate.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = MasterItemPriceUpdate.class.hashCode() + 1;

    /**
     * item may be null when the first constructor is used; getItem then loads it by itemId on
     * first use.
     */
    private HBItem item = null;
    private Integer itemId = null;
    private Integer itemSkuId = null;
    private Double costLocal = null;
    private Double costMaster = null;
    private Integer itemsPerSkuLocal = null;
    private Integer itemsPerSkuMaster = null;

    private String manfSkuMaster = null;
    private String manfSkuLocal = null;

    private Long barcodeItemMaster = null;
    private Long barcodeSingleMaster = null;

    /**
     * Local barcodes are sets because they are copied from the keys of a sku's barcode map. Each
     * master barcode is a single value that isSynced looks up in these sets.
     */
    private HashSet<Long> barcodeItemLocal = new HashSet<>();
    private HashSet<Long> barcodeSingleLocal = new HashSet<>();

    /**
     * Stores the given values as they are. Manufacturer skus and master barcodes stay null, so
     * isSynced compares only cost and items per sku for an object built this way.
     */
    public MasterItemPriceUpdate(Integer id, HBItem item, Integer itemId, Integer itemSkuId, Double costLocal, Double costMaster, Integer itemsPerSkuLocal, Integer itemsPerSkuMaster) {
        super(id);
        this.item = item;
        this.itemId = itemId;
        this.itemSkuId = itemSkuId;
        this.costLocal = costLocal;
        this.costMaster = costMaster;
        this.itemsPerSkuLocal = itemsPerSkuLocal;
        this.itemsPerSkuMaster = itemsPerSkuMaster;
    }

    /**
     * item must be non-null because its id is read at once. If the item has no master sku,
     * itemSkuId, costLocal, itemsPerSkuLocal and manfSkuLocal stay null and the box barcode set
     * stays empty. Any non-null master cost, manufacturer sku or box barcode is then reported as
     * new by isSynced.
     */
    public MasterItemPriceUpdate(HBItem item, Integer masterItemsPerSku, Double masterItemCost, String masterItemManfSku, Long barcodeItemMaster, Long barcodeSingleMaster) {
        super();
        this.item = item;
        this.itemId = item.getId();
        this.itemsPerSkuMaster = masterItemsPerSku;
        this.costMaster = masterItemCost;
        this.manfSkuMaster = masterItemManfSku;
        this.barcodeItemMaster = barcodeItemMaster;
        this.barcodeSingleMaster = barcodeSingleMaster;
        ItemSku masterSku = item.getMasterSku();
        if (masterSku != null) {
            this.itemSkuId = masterSku.getId();
            this.costLocal = masterSku.getCost();
            this.itemsPerSkuLocal = masterSku.getItemsPerSku();
            this.manfSkuLocal = masterSku.getManfSku();

            // Only the barcode map's keys are copied; these keys are what isSynced looks up.
            for (Long l : masterSku.getBarcodes().keySet()) {
                barcodeItemLocal.add(l);
            }
        }

        // When getTransactionSku returns null, barcodeSingleLocal stays empty, so any non-null
        // barcodeSingleMaster is reported as new.
        ItemSku transSku = item.getTransactionSku(true);
        if (transSku != null) {
            for (Long l : transSku.getBarcodes().keySet()) {
                barcodeSingleLocal.add(l);
            }
        }
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(getBrandName());
            v.addElement(getItemName());
            v.addElement(itemsPerSkuLocal);
            HBInteger itemsPerSkuMasterHBI = new HBInteger(itemsPerSkuMaster);
            itemsPerSkuMasterHBI.setCompareValue(itemsPerSkuLocal, false);
            v.addElement(itemsPerSkuMasterHBI);

            // The differences are master minus local, for example 24 - 20 gives 4 and 12.50 -
            // 10.00 gives 2.50. When either value is null no difference is shown.
            if (itemsPerSkuMaster != null && itemsPerSkuLocal != null) {
                v.addElement(new HBInteger(itemsPerSkuMaster - itemsPerSkuLocal));
            } else {
                v.addElement(null);
            }

            v.addElement(costLocal);
            HBCurrency ru = new HBCurrency(costMaster);
            ru.setCompareValue(costLocal, false);
            v.addElement(ru);

            // Unlike the items-per-sku difference, the cost difference passes through Utils.round
            // before it is wrapped.
            if (costMaster != null && costLocal != null) {
                v.addElement(new HBCurrency(Utils.round(costMaster - costLocal)));
            } else {
                v.addElement(null);
            }

            v.addElement(manfSkuLocal);
            v.addElement(manfSkuMaster);

            v.addElement(barcodeItemMaster);
            v.addElement(barcodeSingleMaster);

            v.addElement(new HBBoolean(synced, syncStatus));

        } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }
        return v;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * Column widths derive from wide = 500. Brand gets 375 (500 * 0.75), item name and the synced
     * column get 500, and the numeric, sku and barcode columns get 250. The id column holds the
     * object and is hidden, and several rows can be selected at once.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", MasterItemPriceUpdate.class, null, 0, 50);

        int wide = 500;
        int brand = (int) (wide * 0.75);
        int item = wide;

        int medium = 250;
        int small = 150;

        HBTableColumn tc1 = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null, 2, brand);
        HBTableColumn tc2 = new HBTableColumn("<html><center>Item<br>Name</html>", String.class, null, 2, item);

        HBTableColumn tc3 = new HBTableColumn("<html><center>Store<br>Items/Sku</html>", Integer.class, null, 0, medium);
        HBTableColumn tc4 = new HBTableColumn("<html><center>Master<br>Items/Sku</html>", HBInteger.class, null, 0, medium);
        HBTableColumn tcItemPerSkuDiff = new HBTableColumn("<html><center>Difference<br>Items/Sku</html>", HBInteger.class, null, 0, medium);

        HBTableColumn tcCostStore = new HBTableColumn("<html><center>Store<br>Cost</html>", Double.class, 0, 4, medium);
        HBTableColumn tcCostMaster = new HBTableColumn("<html><center>Master<br>Cost</html>", HBCurrency.class, 0, 4, medium);
        HBTableColumn tcCostDiff = new HBTableColumn("<html><center>Difference</html>", HBCurrency.class, 0, 4, medium);

        HBTableColumn tcManfSkuStore = new HBTableColumn("<html><center>Store<br>Manf Sku</html>", String.class, null, 0, medium);
        HBTableColumn tcManfSkuMaster = new HBTableColumn("<html><center>Master<br>Manf Sku</html>", String.class, null, 0, medium);

        HBTableColumn tcBarcodeMaster = new HBTableColumn("<html><center>Box Barcode<br>Available</html>", Integer.class, null, 0, medium);
        HBTableColumn tcBarcodeSingle = new HBTableColumn("<html><center>Single Barcode<br>Available</html>", Integer.class, null, 0, medium);

        HBTableColumn tcFullySynced = new HBTableColumn("<html><center>Fully<br>Synced</html>", HBBoolean.class, null, 0, item);

        data.addColumn(tc0);
        data.addColumn(tc1);
        data.addColumn(tc2);

        data.addColumn(tc3);
        data.addColumn(tc4);
        data.addColumn(tcItemPerSkuDiff);

        data.addColumn(tcCostStore);
        data.addColumn(tcCostMaster);
        data.addColumn(tcCostDiff);

        data.addColumn(tcManfSkuStore);
        data.addColumn(tcManfSkuMaster);

        data.addColumn(tcBarcodeMaster);
        data.addColumn(tcBarcodeSingle);

        data.addColumn(tcFullySynced);

        tc0.setAsObjectColumn();
        tc0.setHidden();

        data.setFontSize(16);
        data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return data;
    }

    /**
     * @return the itemId
     */
    @Override
    public Integer getItemId() {
        return itemId;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    /**
     * @return the itemSkuId
     */
    @Override
    public Integer getItemSkuId() {
        return itemSkuId;
    }

    /**
     * @param itemSkuId the itemSkuId to set
     */
    public void setItemSkuId(Integer itemSkuId) {
        this.itemSkuId = itemSkuId;
    }

    /**
     * Loads the item from the database by itemId when none is cached. getBrandName and getItemName
     * reuse the cached item after the first successful load.
     */
    public HBItem getItem() {
        if (item == null) {
            item = SmokeUtils.getDB().itemGetFromId(itemId);
        }
        return item;
    }

    public String getBrandName() {
        return getItem().getBrandName();
    }

    @Override
    public String getItemName() {
        return getItem().getItemName();
    }

    /**
     * Runs the item's own updatePricing against the shared database, passing save through, and
     * returns the same instance.
     */
    public static HBItem updatePrice(HBItem item, boolean save) {
        item.updatePricing(SmokeUtils.getDB(), save);
        return item;
    }

    /**
     * Shared with getV and getToolTip. They start as not synced with a placeholder message until
     * isSynced or setSyncStatus overwrites them.
     */
    boolean synced = false;
    String syncStatus = "Needs Synced!";

    public void setSyncStatus(boolean synced, String syncStatus) {
        this.synced = synced;
        this.syncStatus = syncStatus;
    }

    /**
     * Cached result of the SmokeUtils lookup; null means it has not been looked up yet.
     */
    Boolean itemsPerSkuEditable = null;

    /**
     * The lookup runs only on the first call and is reused afterwards. isSynced uses it to choose
     * the items-per-sku message.
     */
    public boolean areItemsPerSkuEditable() {
        if (itemsPerSkuEditable == null) {
            itemsPerSkuEditable = SmokeUtils.areItemsPerSkuEditable(SmokeUtils.getDB(), itemSkuId);
            if (!itemsPerSkuEditable) {
            }
        }

        return itemsPerSkuEditable;
    }

    /**
     * Rebuilds synced and syncStatus on every call. It starts as synced with status "|", and each
     * check that finds a master value differing from the local one clears synced and appends a
     * label ending in "|". For example, a new cost and a new manufacturer sku give "|New Cost|New
     * Manf Sku|" and return false.
     */
    public boolean isSynced() {
        synced = true;
        syncStatus = "|";
        // A null local cost with a set master cost counts as a change. The same holds for
        // itemsPerSkuLocal below.
        if (costMaster != null && !costMaster.equals(costLocal)) {
            synced = false;
            syncStatus += "New Cost|";
        }

        // The message depends on areItemsPerSkuEditable: when that returns false, the label also
        // names a new master sku.
        if (itemsPerSkuMaster != null && !itemsPerSkuMaster.equals(itemsPerSkuLocal)) {
            synced = false;
            
            if (areItemsPerSkuEditable()) {
                syncStatus += "New Items/Sku|";
            } else {
                syncStatus += "New Items/Sku - New Master Sku|";
            }
        }

        // A null master manufacturer sku skips the check, while a null local one against a set
        // master one is flagged.
        if (manfSkuMaster != null && !manfSkuMaster.equals(manfSkuLocal)) {
            synced = false;
            syncStatus += "New Manf Sku|";
        }

        // A master barcode counts as present when the local set contains it; a null master barcode
        // is never flagged.
        if (barcodeItemMaster != null) {
            boolean alreadyHasThisBarcode = barcodeItemLocal.contains(barcodeItemMaster);
            if (!alreadyHasThisBarcode) {
                synced = false;
                syncStatus += "New Box Barcode|";
            }
        }

        if (barcodeSingleMaster != null) {
            boolean alreadyHasThisBarcode = barcodeSingleLocal.contains(barcodeSingleMaster);
            if (!alreadyHasThisBarcode) {
                synced = false;
                syncStatus += "New Single Barcode|";
            }
        }

        return synced;
    }

    /**
     * Appends the status from the latest isSynced or setSyncStatus call, for example "Changes:
     * |New Cost|".
     */
    @Override
    public String getToolTip() {
        return super.getToolTip() + "<br><br>Changes: " + syncStatus;
    }
}
