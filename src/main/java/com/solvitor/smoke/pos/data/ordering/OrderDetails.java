/*
 * Models one line of an order: an item sku, a quantity and a unit selling price with an optional
 * dollar or percentage adjustment, plus the order total and per-unit FET. The constructor and
 * every cost change go through adjust, which derives whichever adjustment form was not given and
 * the adjusted unit price from costOriginal. The numeric type picks the table and the extra
 * columns in getQueryBuilder, and getPreparedStatement must bind values in exactly that column
 * order. getV and getTableMetaData build matching row cells and table columns for each MDI_ index,
 * and they return null for any other index.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyPricing;
import com.solvitor.smoke.pos.data.inventory.CompanyPricingFactory;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps track of an individual item in a single order, such as the item id and
 * price.
 */
public class OrderDetails extends HBObjectDB implements Comparable<OrderDetails> {

  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * The MDI_ values are offsets from the Class object's hashCode, which is identity-based and may
   * differ between runs; they are only meant to be compared with these same constants at runtime.
   */
  public static final int MDI_BASIC = OrderDetails.class.hashCode();

  public static final int MDI_BY_ITEM = OrderDetails.class.hashCode() + 1;

  public static final int MDI_BACKORDER = OrderDetails.class.hashCode() + 2;

  public static final int MDI_BASIC_WITH_QOH = OrderDetails.class.hashCode() + 3;

  public static final int MDI_BASIC_WITH_QOH_AND_FET = OrderDetails.class.hashCode() + 4;

  public static final int MDI_BASIC_WITH_FET = OrderDetails.class.hashCode() + 5;

  @Override
  public int getBasicMetaDataIndex() {
    return OrderDetails.MDI_BASIC;
  }

  // FIXME: make required field
  protected Integer itemId = null;

  /**
   * May be null for details built without a sku; getV checks for that, but getItemSkuId,
   * getPackagingType and getPackagingTypeWithQuantity dereference it directly.
   */
  protected ItemSku itemSku = null;

  protected Integer brandId = null;

  // FIXME: make required field
  protected int itemsPerSku = -1;

  /**
   * Counts skus, not single items; getTotalItems multiplies by itemsPerSku.
   */
  protected int quantity = 0;

  // Selling price TODO: rename
  protected double costOriginal = 0.0;

  /**
   * Either "$" or "%"; adjust uses it to decide which of adjustmentDollars or adjustmentPercentage
   * is the input and which is derived.
   */
  protected String adjustmentType = "$";

  protected Double adjustmentDollars = 0.0;

  /**
   * Stored as a fraction, so 0.15 means 15 percent, as used in costOriginal * (1 +
   * adjustmentPercentage).
   */
  protected Double adjustmentPercentage = null;

  protected String adjustmentReason = null;

  /**
   * Selling price, possibly adjusted from costOriginal
   */
  protected Double costAdjusted = 0.0;

  protected Integer parentId = null;

  protected String itemName = null;

  protected String itemNameShort = null;

  protected String brandName = null;

  protected String manfSku = null;

  /**
   * Selects the table and the behavior: 1 writes to orderreturndetails and negates totals, 2 to
   * invoicedetails, 3 to backorders, 4 and 5 to analyticOrderDetails, and any other value to
   * orderDetails.
   */
  public int type = 0;

  /**
   * Copies the sku's ids, names and cost into a new unsaved detail (null id); costOriginal is the
   * sku's cost, and brand id and name are looked up through db.
   */
  public static OrderDetails create(int type, int quantity,
      ItemSku itemSku, String adjustmentType, Double adjustmentDollars,
      Double adjustmentPercentage, String adjustmentReason, Integer parentId,
      DatabaseAccessLocal db) {
    return new OrderDetails(null, type, itemSku.getItemId(),
        itemSku.getManfSku(), itemSku, itemSku.getBrandId(db), itemSku.getItemsPerSku(),
        quantity, itemSku.getCost(), adjustmentType, adjustmentDollars,
        adjustmentPercentage, adjustmentReason, null, parentId, itemSku.getItemName(),
        itemSku.getItemNameShort(), itemSku.getBrandName(db));
  }

  /**
   * Creates a single-unit detail for the sku with no adjustment.
   */
  public static OrderDetails create(int type, ItemSku itemSku, Integer parentId,
      DatabaseAccessLocal db) {
    return new OrderDetails(null, type, itemSku.getItemId(),
        itemSku.getManfSku(), itemSku, itemSku.getBrandId(db),
        itemSku.getItemsPerSku(), 1, itemSku.getCost(), "$", 0.0, null, "",
        null, parentId, itemSku.getItemName(), itemSku.getItemNameShort(), itemSku.getBrandName(db));
  }

  /**
   * The costAdjusted argument is stored but then recomputed by the adjust call at the end whenever
   * adjustmentType is "$", "%" or null.
   */
  public OrderDetails(Integer id, int type, Integer itemId, String manfSku, ItemSku itemSku,
      Integer brandId, int itemsPerSku, int quantity, double originalCost,
      String adjustmentType, Double adjustmentDollars,
      Double adjustmentPercentage, String adjustmentReason,
      Double costAdjusted, Integer parentId, String itemName,
      String itemNameShort, String brandName) {
    super(id);
    this.type = type;
    this.itemId = itemId;
    this.manfSku = manfSku;
    this.itemSku = itemSku;
    this.brandId = brandId;
    this.itemsPerSku = itemsPerSku;
    this.quantity = quantity;
    costOriginal = originalCost;
    this.adjustmentType = adjustmentType;
    this.adjustmentDollars = adjustmentDollars;
    this.adjustmentPercentage = adjustmentPercentage;
    this.adjustmentReason = adjustmentReason;
    this.costAdjusted = costAdjusted;
    this.parentId = parentId;
    this.itemName = itemName;
    this.itemNameShort = itemNameShort;

    // Fall back to looking up the brand name by item id.
    if (brandName != null) {
      this.brandName = brandName;
    } else {
      // TODO: should cache this.
      this.brandName = SmokeUtils.getBrandNameForItemId(itemId);
    }

    // Runs last so that costOriginal and both adjustment inputs are already set when the derived
    // values are computed.
    adjust(adjustmentType, adjustmentDollars, adjustmentPercentage,
        adjustmentReason);
  }

  /**
   * Shipping and taxes should not support a quantity or items per unit.
   */
  public void setCostForShippingDiscountOrTax(double amount) {
    // Forcing one unit of one item makes the total equal the adjusted amount and keeps FET, which
    // scales with quantity times itemsPerSku, from multiplying it.
    itemsPerSku = 1;
    quantity = 1;
    costOriginal = amount;
    // Re-applies the current adjustment so costAdjusted follows the new amount.
    adjust(adjustmentType, adjustmentDollars, adjustmentPercentage,
        adjustmentReason);
  }

  @Override
  public Integer getItemId() {
    return itemId;
  }

  public void setItemId(int itemId) {
    this.itemId = itemId;
  }

  public int getQuantity() {
    return quantity;
  }

  /**
   * Does not re-run adjust, since costAdjusted is per unit and totals read quantity when they are
   * asked for.
   */
  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public double getCostAdjusted() {
    return costAdjusted;
  }

  /**
   * Bypasses adjust, so adjustmentDollars and adjustmentPercentage stay as they were until the
   * next adjust call.
   */
  public void setCostAdjusted(double costAdjusted) {
    this.costAdjusted = costAdjusted;
  }

  public double getCostOriginal() {
    return costOriginal;
  }

  public void setCostOriginal(double costOriginal) {
    this.costOriginal = costOriginal;
    // Keeps costAdjusted consistent with the new base price under the current adjustment.
    adjust(adjustmentType, adjustmentDollars, adjustmentPercentage,
        adjustmentReason);
  }

  public void adjust(String adjustmentTypeParam, Double adjustmentDollarsParam,
      Double adjustmentPercentageParam, String adjustmentReason) {

    // A null type means no adjustment: it becomes "$" with zero dollars, so costAdjusted ends up
    // equal to costOriginal.
    if (adjustmentTypeParam == null) {
      adjustmentTypeParam = "$";
      adjustmentDollarsParam = 0.0;
    }
    // Use parameters to set everything.
    adjustmentType = adjustmentTypeParam;
    // For "$", e.g. costOriginal 10.00 and dollars -1.50 give percentage -0.15 and costAdjusted
    // 8.50.
    if (adjustmentType.equals("$")) {
      adjustmentDollars = adjustmentDollarsParam;

      adjustmentPercentage = Utils.round(adjustmentDollars / costOriginal, 6);
      costAdjusted = Utils.round(costOriginal + adjustmentDollars);
    } else if (adjustmentType.equals("%")) {
      adjustmentPercentage = adjustmentPercentageParam;

      costAdjusted = Utils.round(costOriginal * (1 + adjustmentPercentage));
      adjustmentDollars = Utils.round(costAdjusted - costOriginal);
    }
    // Invalid results (e.g. from a zero original cost) fall back to no adjustment.
    if (!Utils.isValidDouble(adjustmentDollars)
        || !Utils.isValidDouble(adjustmentPercentage)) {
      adjustmentDollars = 0.0;
      adjustmentPercentage = 0.0;
      costAdjusted = costOriginal;
    }

    // Only the reason is taken from the arguments regardless of type; any type other than "$" or
    // "%" leaves dollars, percentage and costAdjusted unchanged unless they are invalid.
    this.adjustmentReason = adjustmentReason;
  }

  // TODO: rename to getSubtotalCost?
  public double getTotalAmount() {
    return getTotalAmount(true);
  }

  /**
   * Example: quantity 3 at costAdjusted 4.50 gives 13.50; for type 1 it becomes -13.50; with
   * withFET true, getFET is then added without being negated.
   */
  public double getTotalAmount(boolean withFET) {
    double total = 0.0;
    if (costAdjusted != 0.0) {
      total = Utils.round(getQuantity() * costAdjusted);
    }

    if (type == 1) { // Returns are recorded as positive
                     // number
      total *= -1;
    }

    if (withFET) {
      total += getFET();
    }

    return total;
  }

  public double getFET() {
    double fet = 0.0;
    if (SMoKEMetaData.getFET() != null
        && SMoKEMetaData.fetApplies(getProductType())) {
      // FET is charged per single item, e.g. FET 0.50 with quantity 2 of 10 items per sku gives
      // 10.00; it is zero when no FET is configured or it does not apply to this product type.
      fet = SMoKEMetaData.getFET() * quantity * itemsPerSku;
    }
    return fet;
  }

  /**
   * Gives the subtotal that getV places before the FET cell.
   */
  private double getTotalBeforeFET() {
    return getTotalAmount(false);
  }

  public Integer getParentId() {
    return parentId;
  }

  public void setParentId(Integer parentId) {
    this.parentId = parentId;
  }

  public ItemSku getItemSku() {
    return itemSku;
  }

  @Override
  public String toString() {
    // Backorders (type 3) get a marker; the purchase order number is shown only while parentId is
    // set, and setBackorderDetails clears parentId.
    String s = itemName;
    if (type == 3) {
      if (parentId != null) {
        s += " [Backorder from PO-" + createdOnPurchaseOrderId + "]";
      } else {
        s += " [Backorder]";
      }
    }
    return s;
  }

  /**
   * E.g. 2 skus of 12 items each give 24 items.
   */
  public int getTotalItems() {
    return getQuantity() * itemsPerSku;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  @Override
  public Vector<Object> getV(int metaDataIndex) {
    // Any index not defined here yields null rather than a row.
    if (metaDataIndex == OrderDetails.MDI_BASIC
        || metaDataIndex == OrderDetails.MDI_BY_ITEM
        || metaDataIndex == OrderDetails.MDI_BACKORDER
        || metaDataIndex == OrderDetails.MDI_BASIC_WITH_QOH
        || metaDataIndex == OrderDetails.MDI_BASIC_WITH_QOH_AND_FET
        || metaDataIndex == OrderDetails.MDI_BASIC_WITH_FET) {
      // Check to make sure we're not returning the wrong index.
    } else {
      return null;
    }

    Vector<Object> v = new Vector<Object>();

    // MDI_BY_ITEM rows omit the manf sku, brand and item cells, matching the columns
    // getTableMetaData leaves out for that index.
    if (metaDataIndex != OrderDetails.MDI_BY_ITEM) {
      v.add(itemSku != null ? itemSku.getManfSku() : manfSku);
      v.add(brandName);
      // The detail itself fills the item name cell, matching itemNameColumn, which is declared
      // with OrderDetails.class and set as the object column.
      v.add(this);
    }

    if (itemSku != null) {
      v.add(itemSku.getPackagingTypeWithQuantity());
    } else {
      v.addElement("NO ITEM SKU SET");
    }
    v.add(costOriginal);
    v.add(adjustmentDollars);
    v.add(adjustmentPercentage);
    v.add(costAdjusted);
    v.add(getQuantity());

    // The optional cells follow the same order as the optional columns in getTableMetaData; each
    // index adds at most one of these groups.
    if (metaDataIndex == OrderDetails.MDI_BASIC_WITH_QOH_AND_FET
        || metaDataIndex == OrderDetails.MDI_BASIC_WITH_FET) {
      v.add(getTotalBeforeFET());
      v.add(getFET());
    }

    v.add(getTotalAmount());

    if (metaDataIndex == OrderDetails.MDI_BASIC_WITH_QOH) {
      v.add(getQOH());
    }

    if (metaDataIndex == OrderDetails.MDI_BY_ITEM) {
      v.add(getTotalItems());
    }

    if (metaDataIndex == OrderDetails.MDI_BACKORDER) {
      if (createdOnPurchaseOrderId != null) {
        v.add("PO-" + createdOnPurchaseOrderId);
      } else {
        v.add((String) null);
      }

      if (fulfilledOnPurchaseOrderId != null) {
        v.add("PO-" + fulfilledOnPurchaseOrderId);
      } else {
        v.add((String) null);
      }
    }

    return v;
  }

  public int getItemsPerSku() {
    return itemsPerSku;
  }

  public void setItemsPerSku(int itemsPerSku) {
    this.itemsPerSku = itemsPerSku;
  }

  @Override
  public String getItemName() {
    return itemName;
  }

  public String getItemNameShort() {
    return itemNameShort;
  }

  public String getBrandName() {
    return brandName;
  }

  public void increase() {
    quantity++;
  }

  public void increase(int quantityToAdd) {
    // Accepts any integer, so a negative amount lowers the quantity.
    quantity += quantityToAdd;
  }

  public void decrease() {
    quantity--;
  }

  public String getBrandNameItemName() {
    return brandName + " - " + itemName;
  }

  /**
   * Details with negative item ids sort after all others, e.g. ids -1 and 5 put -1 last;
   * otherwise, including when both are negative, they sort by "brand - item" text.
   */
  @Override
  public int compareTo(OrderDetails o) {
    if (this.getItemId() < 0 && o.getItemId() >= 0) {
      return 1;
    }
    if (o.getItemId() < 0 && this.getItemId() >= 0) {
      return -1;
    }

    return this.getBrandNameItemName().compareTo(o.getBrandNameItemName());
  }

  public static HBTableMetaData getTableMetaData(HBUser user,
      CallbackHBTable callback, int metaDataIndex) {
    if (metaDataIndex == OrderDetails.MDI_BASIC
        || metaDataIndex == OrderDetails.MDI_BY_ITEM
        || metaDataIndex == OrderDetails.MDI_BACKORDER
        || metaDataIndex == OrderDetails.MDI_BASIC_WITH_QOH
        || metaDataIndex == OrderDetails.MDI_BASIC_WITH_QOH_AND_FET
        || metaDataIndex == OrderDetails.MDI_BASIC_WITH_FET) {
      // Check to make sure we're not returning the wrong index.
    } else {
      return null;
    }

    HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
    // Shared base width for the numeric columns; the percentage column is 15 wider and the
    // quantity column 50 narrower.
    Integer width = 150;

    HBTableColumn manfSkuColumn = new HBTableColumn(
        "<html><center>Manf<br>Sku<br>&nbsp;</html>", String.class, null, null,
        100);
    HBTableColumn brandNameColumn = new HBTableColumn(
        "<html><center>Brand Name</html>", String.class, null, null, 300);
    HBTableColumn itemNameColumn = new HBTableColumn(
        "<html><center>Item Name</html>", OrderDetails.class, null, null, 400);
    HBTableColumn itemSkuColumn = new HBTableColumn(
        "<html><center>Item<br>Sku</html>", Integer.class, null, 0, width);
    HBTableColumn originalCostColumn = new HBTableColumn(
        "<html><center>Original<br>Unit<br>Cost</html>", Double.class, 0, 4, width);
    HBTableColumn adjustmentDollarsColumn = new HBTableColumn(
        "<html><center>Adjustment<br>Amount<br>$</html>", Double.class, 0, 4, width);
    HBTableColumn adjustmentPercentageColumn = new HBTableColumn(
        "<html><center>Adjustment<br>Amount<br>%</html>", Double.class, 6, 4,
        width + 15);
    HBTableColumn unitCostColumn = new HBTableColumn(
        "<html><center>Unit<br>Cost</html>", Double.class, 0, 4, width);

    HBTableColumn unitQuantityColumn = new HBTableColumn(
        "<html><center>Unit<br>Quantity</html>", Integer.class, null, 0,
        width - 50);

    HBTableColumn tFET = new HBTableColumn(
        "<html><center>FET</html>", Double.class, 0, 4, width);
    HBTableColumn tTotalBase = new HBTableColumn(
        "<html><center>Base<br>Cost</html>", Double.class, 0, 4, width);
    HBTableColumn tTotal = new HBTableColumn(
        "<html><center>Total<br>Cost</html>", Double.class, 0, 4, width);

    HBTableColumn totalItemsColumn = new HBTableColumn(
        "<html><center>Total<br>Items</html>", Integer.class, null, 0, width);

    HBTableColumn fromPurchaseOrderColumn = new HBTableColumn(
        "<html><center>From<br>Purchase<br>Order</html>", String.class, null, 0, 100);
    HBTableColumn receivedPurchaseOrderColumn = new HBTableColumn(
        "<html><center>Received on<br>Purchase<br>Order</html>", String.class,
        null, 0, 100);
    HBTableColumn tQOH = new HBTableColumn(
        "<html><center>QOH</html>", Integer.class, null, 0, width);

    itemNameColumn.setAsObjectColumn();

    // Column order here must stay in step with the cell order built by getV for the same index.
    if (!(metaDataIndex == OrderDetails.MDI_BY_ITEM)) {
      data.addColumn(manfSkuColumn);
      data.addColumn(brandNameColumn);
      data.addColumn(itemNameColumn);
    }
    data.addColumn(itemSkuColumn);
    data.addColumn(originalCostColumn);
    data.addColumn(adjustmentDollarsColumn);
    data.addColumn(adjustmentPercentageColumn);
    data.addColumn(unitCostColumn);
    data.addColumn(unitQuantityColumn);

    if (metaDataIndex == OrderDetails.MDI_BASIC_WITH_QOH_AND_FET
        || metaDataIndex == OrderDetails.MDI_BASIC_WITH_FET) {
      data.addColumn(tTotalBase);
      data.addColumn(tFET);
    }

    data.addColumn(tTotal);

    if (metaDataIndex == OrderDetails.MDI_BY_ITEM) {
      data.addColumn(totalItemsColumn);
    }

    if (metaDataIndex == OrderDetails.MDI_BACKORDER) {
      data.addColumn(fromPurchaseOrderColumn);
      data.addColumn(receivedPurchaseOrderColumn);
    }

    if (metaDataIndex == OrderDetails.MDI_BASIC_WITH_QOH) {
      data.addColumn(tQOH);
    }

    data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    data.setFontSize(18);
    return data;
  }

  @Override
  public Integer getItemSkuId() {
    return itemSku.getItemSkuId();
  }

  public int getPackagingType() {
    return itemSku.getPackagingType();
  }

  @Override
  public String getPackagingTypeWithQuantity() {
    return itemSku.getPackagingTypeWithQuantity();
  }

  @Override
  public QueryBuilderNew getQueryBuilder() {
    // Each type writes to its own table; the column list below is the same for all types apart
    // from the backorder-only columns.
    String tableName = "orderDetails";
    if (type == 3) {
      tableName = "backorders";
    } else if (type == 1) {
      tableName = "orderreturndetails";
    } else if (type == 2) {
      tableName = "invoicedetails";
    } else if (type == 4
        || type == 5) {
      tableName = "analyticOrderDetails";
    }

    QueryBuilderNew qb = new QueryBuilderNew(tableName);

    // TODO: Order details needs a company Id.
    if (type == 3) {
      // Only the backorders table gets companyId, and it must remain the first column because
      // getPreparedStatement binds it first.
      qb.addColumn("companyId");
    }

    qb.addColumn("itemId");
    qb.addColumn("itemSkuId");
    qb.addColumn("itemsPerUnit");
    qb.addColumn("originalCostPerUnit");
    qb.addColumn("adjustmentType");
    qb.addColumn("adjustmentDollars");
    qb.addColumn("adjustmentPercentage");
    qb.addColumn("adjustmentReason");
    qb.addColumn("costPerUnit");
    qb.addColumn("quantity");
    qb.addColumn("subtotalCost");
    qb.addColumn("fet");
    qb.addColumn("totalCost");
    qb.addColumn("parentId");

    if (type == 3) {
      qb.addColumn("createdOnPurchaseOrderId");
      qb.addColumn("fulfilledOnPurchaseOrderId");
    }

    // The id column is what identifies the row, and it is bound last by the superclass.
    qb.setWhereColumn("id");
    return qb;

  }

  public Integer getBrandId() {
    return brandId;
  }

  @Override
  public boolean makeBackgroundGray() {
    // Gray when the detail has a negative item id.
    return (itemId != null && itemId < 0);
  }

  public boolean isBackorder() {
    return type == 3;
  }

  @Override
  public PreparedStatement getPreparedStatement(Connection db,
      int updateOrInsert) throws SQLException {
    PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

    // JDBC parameters are numbered from 1; i advances once per column so it lines up with
    // getQueryBuilder's column order.
    int i = 1;
    // When updateOrInsert is 2 no column values are bound, and only the id is handed to the
    // superclass at index 1.
    if (updateOrInsert != 2) {
      if (type == 3) {
        Utils.psSetParam(ps, i++, companyId);
      }
      Utils.psSetParam(ps, i++, getItemId());
      Utils.psSetParam(ps, i++, getItemSkuId());
      Utils.psSetParam(ps, i++, getItemsPerSku());
      Utils.psSetParam(ps, i++, getCostOriginal());
      Utils.psSetParam(ps, i++, adjustmentType);
      Utils.psSetParam(ps, i++, adjustmentDollars);
      Utils.psSetParam(ps, i++, adjustmentPercentage);
      Utils.psSetParam(ps, i++, adjustmentReason);
      Utils.psSetParam(ps, i++, getCostAdjusted());
      Utils.psSetParam(ps, i++, getQuantity());
      // Subtotal, FET and total are computed at save time from the current quantity and prices
      // rather than stored fields.
      Utils.psSetParam(ps, i++, getTotalAmount(false));
      Utils.psSetParam(ps, i++, getFET());
      Utils.psSetParam(ps, i++, getTotalAmount(true));

      // For backorders the parentId slot is followed by the two purchase order columns, matching
      // the extra columns added at the end of getQueryBuilder.
      if (type == 3) {
        // Backorders save a null parentId.
        Utils.psSetParam(ps, i++, (Integer) null);
        Utils.psSetParam(ps, i++, createdOnPurchaseOrderId);
        Utils.psSetParam(ps, i++, fulfilledOnPurchaseOrderId);
      } else {
        Utils.psSetParam(ps, i++, parentId);
      }
    }
    // Passes the next free parameter index so the superclass can bind the id after the column
    // values.
    super.setIdToPreparedSet(ps, i, updateOrInsert);

    return ps;
  }

  /**
   * Only written for backorders, in getPreparedStatement.
   */
  private Integer companyId = null;

  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;

  }

  private Integer createdOnPurchaseOrderId = null;
  private Integer fulfilledOnPurchaseOrderId = null;

  /**
   * Logs the previous fulfilled value before overwriting both purchase order ids; parentId is
   * cleared, so a saved backorder stores null there.
   */
  public void setBackorderDetails(Integer createdOnPurchaseOrderIdParam,
      Integer fulfilledOnPurchaseOrderIdParam) {
    if (fulfilledOnPurchaseOrderIdParam != null) {
      LOGGER.info("BACKORDER CHANGED - BO #" + getId()
          + "BEING MARKED AS FULFILLED ON PURCHASE ORDER #"
          + fulfilledOnPurchaseOrderIdParam + ". OLD VALUE = "
          + fulfilledOnPurchaseOrderId);
    } else {
      LOGGER.info("BACKORDER CHANGED - BO #" + getId()
          + "BEING MARKED AS NOT FULFILLED. OLD VALUE = "
          + fulfilledOnPurchaseOrderId);
    }
    fulfilledOnPurchaseOrderId = fulfilledOnPurchaseOrderIdParam;

    createdOnPurchaseOrderId = createdOnPurchaseOrderIdParam;
    parentId = null;
  }

  public Integer getCreatedOnPurchaseOrderId() {
    return createdOnPurchaseOrderId;
  }

  public String getAdjustType() {
    return adjustmentType;
  }

  public Double getAdjustmentPercentage() {
    return adjustmentPercentage;
  }

  public Double getAdjustDollars() {
    return adjustmentDollars;
  }

  public String getAdjustmentReason() {
    return adjustmentReason;
  }

  /**
   * Off by default; makeBackgroundRed compares against quantity on hand only after
   * setToRedIfQOHIsNotFullfillable is called.
   */
  private boolean setToRedIfQOHIsNotFullfillable = false;
  
  public void setToRedIfQOHIsNotFullfillable() {
    setToRedIfQOHIsNotFullfillable = true;
  }

  
  private Integer qoh = null;
  
  /**
   * Fetched once per detail and cached, so later stock changes are not seen by this object.
   */
  private Integer getQOH() {
    if (null == qoh) {
      qoh = new QOH(itemId, null).getQOH();
    }
    
    return qoh;
  }
  
  @Override
  public boolean makeBackgroundRed() {
    boolean red = false;
    if (setToRedIfQOHIsNotFullfillable) {
      // Compares single items, not skus: 2 skus of 10 items against a QOH of 15 shows red.
      red = (getTotalItems() > getQOH());
    }
    
    return red;
  }

  private boolean greenBackground = false;

  @Override
  public boolean makeBackgroundGreen() {
    return greenBackground;
  }
  
  public void setBackgroundColorToGreen() {
    greenBackground = true;
  }

  /**
   * Looked up once on first use and cached; getFET and getToolTip both rely on it.
   */
  private Integer productType = null;
  public int getProductType() {
    if (productType == null) {
      productType = SmokeUtils.getDB().itemGetProductType(itemId);
    }
    return productType;
  }
  
  @Override
  public String getToolTip() {
    return super.getToolTip() + "<br>Item Id: " + getItemId()
        + "<br>Item Sku Id: " + getItemSkuId() + "<br>Product Type: "
        + ProductType.getProductTypeFromId(getProductType());
  }
  
  public String getManfSku() {
    return manfSku;
  }
  
  // Applies the company's pricing for the given sku.
  public void adjust(DatabaseAccessLocal db, Company company, ItemSku itemSku) {
    CompanyPricing cp = CompanyPricingFactory.getPricing(db, company,
        itemSku);
    String adjustmentType = CompanyPricingFactory.getAdjustmentType(cp);
    Double adjustmentPercentage = CompanyPricingFactory
        .getAdjustmentPercentage(cp);
    
    Double adjustmentDollars = CompanyPricingFactory.getAdjustmentDollars(cp, itemSku.getCost());
    String adjustmentReason = CompanyPricingFactory.getAdjustmentReason(cp);
    
    // The locals shadow the fields of the same names; the four-argument adjust is what stores them
    // and recomputes costAdjusted.
    adjust(adjustmentType, adjustmentDollars, adjustmentPercentage,
        adjustmentReason);
  }
}
