/*
 * Models one line of a point-of-sale transaction: a SKU, how many SKU units were sold, the retail
 * price, a discount, the cost, the profit and the per-tax amounts. Most setters and both
 * constructors funnel into updateTotal, which rebuilds quantity, retail, discount, total, profit
 * and tax from the SKU price and quantity. While the updated flag is false, that recompute also
 * fetches the average cost and, for saved lines, writes the line back through the database helper.
 * Several related values load lazily from the database and are cached in fields. getV builds table
 * rows whose column order must match the layouts getMetaData returns for the same index. Two
 * static factories build lines from a WooCommerce order line or from an ItemSku.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_LineItems;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemMapping;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionCannotIncreaseQuantity;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SerializedItem;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionResult;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Most numeric state is kept as boxed values, so the arithmetic in updateTotal needs the SKU
 * price, SKU quantity and items-per-SKU fields to be non-null before it runs.
 */
public class TransactionItem extends HBObjectDB {
    private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Table layout indexes are offsets from this class object's hash code. They are distinct from
	 * each other within one run, but their actual values can change between JVM runs, so compare
	 * them only against these constants and never persist them. The offsets are not in declaration
	 * order: 6 and 7 are commission and sales tax, 8 is the commission variant.
	 */
	public static final int MDI_BASIC = TransactionItem.class.hashCode() + 1;
	public static final int MDI_TRANSACTION_LINE_ITEM_NO_BRAND_NO_DATE = TransactionItem.class.hashCode() + 2;
    public static final int MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE = TransactionItem.class.hashCode() + 3;
    public static final int MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_WITH_DATE = TransactionItem.class.hashCode() + 4;
    public static final int MDI_TRANSACTION_LINE_ITEM_SIMPLE = TransactionItem.class.hashCode() + 5;
    public static final int MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE_AND_COMMISSION = TransactionItem.class.hashCode() + 8;
    public static final int MDI_TRANSACTION_LINE_ITEM_COMMISSION = TransactionItem.class.hashCode() + 6;
    public static final int MDI_TRANSACTION_LINE_ITEM_SALES_TAX = TransactionItem.class.hashCode() + 7;
    
    @Override
    public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

    /**
     * Account lines are grey in tables, get an "[A] " prefix in toString, and never have an
     * adjustable discount.
     */
    private boolean isAccountItem = false;
    private boolean isAccountItemUnpaid = false;
    /**
     * Keys into the per-item integer map loaded by getIntegerData. The four keys are also listed
     * together in DATA_INTEGER_FIELDS.
     */
    public static final String DATA_INT_BRAND_ID = "brandId";
    public static final String DATA_INT_BRAND_LINE_ID = "brandLineId";
    public static final String DATA_INT_PRODUCT_TYPE = "productType";
    public static final String DATA_INT_AGE_REQUIREMENT = "ageRequirement";

    /**
     * Values stored in itemType. A null itemType matches none of them, and each setter overwrites
     * the previous type, so a line has at most one.
     */
    public static final int TYPE_CHANGE_ROUNDING_TO_VIRTUAL_GIFT_CARD = 0;
	public static final int TYPE_AUTO_GRATUITY = 1;
	public static final int TYPE_DISCOUNT_OR_FEE = 2;


		public static final String[] DATA_INTEGER_FIELDS = { DATA_INT_BRAND_ID, DATA_INT_BRAND_LINE_ID, DATA_INT_PRODUCT_TYPE, DATA_INT_AGE_REQUIREMENT };
    
    protected DateTime dateTime = null;
    protected Integer productTypeId = null;
    protected Integer itemId = null;
    protected String itemName = null;
    protected Integer itemSkuId = null;
    protected Integer itemSkuItemsPerSku = null;
    protected Double itemSkuRetail = null;
    protected Integer itemSkuQuantity = null;
    protected Double itemRetail = null;

    /**
     * quantity counts individual units (items per SKU times SKU quantity), while itemSkuQuantity
     * counts SKU packages. updateTotal rebuilds quantity from the latter each time it runs.
     */
    protected Integer quantity = 0;
    /**
     * "%" or "$" decides which discount field updateTotal treats as the input, with the other
     * derived from it. Any other value leaves both untouched and also drops the discount cell from
     * every table row.
     */
    protected String discountType = "%";
    protected Double discountPercentage = 0.0;
    /**
     * After updateTotal this always holds zero or a negative amount, so it can be added straight
     * to itemRetail.
     */
    protected Double discountDollars = 0.0;
    protected Double total = null;
    protected Double cost = null;
	protected Double costForTaxCalculation = null;
    protected Double profit = null;
    protected Double salesTax = null;
    protected Double totalWithTax = null;
    protected String discountReason = null;
    protected String notes = null;
    protected Integer salesEmployeeId = null;
    protected Integer pointsUsed = null;
    protected Integer pId = null;
    private boolean taxExempt = false;
    private Integer itemType = null;
    
    /**
     * Keyed by sales tax id, matching SalesTax.getId() as used by getSalesTaxForSpecificTaxId.
     * Null means "not yet built or loaded" and makes getSalesTax read from the database. An empty
     * map means "no tax".
     */
    protected LinkedHashMap<Integer, TransactionLineItemTax> transactionLineItemTax = null;

    private HookahStatus hookahStatus = null;
    
    /**
     * Per-item integer data (brand, brand line, product type, age requirement) for itemId, loaded
     * once by getIntegerData and reset when the SKU changes.
     */
    private HashMap<String, Integer> dataInteger = null;
	/**
	 * HTML text rebuilt by updateToolTip whenever totals or the discount reason change.
	 */
	private String toolTip = "";
	private SerializedItem serializedItem = null;
	/**
	 * Whether the cost has been computed or supplied. When false, the next updateTotal fetches the
	 * average cost, sets this to true, and persists the line if it has an id.
	 */
	private boolean updated = false;
	
	
    /**
     * Copies every field through the main constructor but passes updated=false. The copy therefore
     * fetches its cost again, and if ti has an id, writes that recomputed line to the database
     * during construction. Calling ti.getSalesTax(null) may load the source's tax map from the
     * database first.
     */
    public TransactionItem(TransactionItem ti)
    {
        this(ti.getId(), ti.getDateTime(), ti.getProductType(), ti.getItemId(), ti.getItemName(), ti.getItemSkuId(), ti.getItemSkuItemsPerSku(),
                ti.getItemSkuRetail(), ti.getItemSkuQuantity(), ti.getItemRetail(), ti.getQuantity(), ti.getDiscountType(), ti.getDiscountPercentage(),
                ti.getDiscountDollars(), ti.getCost(), ti.getCostForTaxCalculation(), ti.getProfit(), ti.getTotal(), ti.getSalesTaxTotal(), ti.getTotalWithTax(), ti.getDiscountReason(), ti.getNotes(),
                ti.getSalesEmployeeId(), ti.getPointsUsed(), ti.getParentId(), ti.isTaxExempt(), ti.getSalesTax(null), ti.getSerializedItem(), ti.getItemType(), false);
    }
    

	/**
	 * Stores every value, then immediately runs updateTotal. So quantity, itemRetail, the discount
	 * pair, total, profit and sales tax passed in are recomputed rather than kept. The updated
	 * argument decides whether cost and costForTaxCalculation are kept (true) or fetched again
	 * (false).
	 */
	public TransactionItem(Integer id, DateTime dateTime, Integer productTypeId, Integer itemId, String itemName, Integer itemSkuId, Integer itemSkuItemsPerSku,
	            Double itemSkuRetail, Integer itemSkuQuantity, Double itemRetail,  int quantity, String discountType, Double discountPercentage,
	            Double discountAmount, Double cost, Double costForTaxCalculation, Double profit, Double total, Double salesTax, Double totalWithTax, String discountReason, String notes,
	            Integer salesEmployeeId, Integer pointsUsed, Integer pId, boolean taxExempt,
	            LinkedHashMap<Integer, TransactionLineItemTax> transactionLineItemTax, SerializedItem serializedItem, Integer itemType, boolean updated)
	    {
        super(id);
        this.dateTime = dateTime;
        this.productTypeId = productTypeId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemSkuId = itemSkuId;
        this.itemSkuItemsPerSku = itemSkuItemsPerSku;
        this.itemSkuRetail = itemSkuRetail;
        this.itemSkuQuantity = itemSkuQuantity;
        this.itemRetail = itemRetail;
        this.quantity = quantity;
        this.discountType = discountType;
        this.discountPercentage = discountPercentage;
        this.discountDollars = discountAmount;
        this.total = total;
        this.cost = cost;
        this.costForTaxCalculation = costForTaxCalculation;
        this.profit = profit;
        this.salesTax = salesTax;
        this.totalWithTax = totalWithTax;
        this.discountReason = discountReason;
        this.notes = notes;
        this.salesEmployeeId = salesEmployeeId;
        this.pointsUsed = pointsUsed;
        this.pId = pId;
        this.taxExempt = taxExempt;
        this.transactionLineItemTax = transactionLineItemTax;
        this.serializedItem = serializedItem;
        this.itemType = itemType;
        this.updated = updated;
        updateTotal();
    }
    
    /**
     * Separate from serializedItem being null, so a line with no serial item queries the database
     * only once. A line without an id never queries and keeps whatever the constructor was given.
     */
    boolean hasSerializedItemBeenLookedUp = false;
    public SerializedItem getSerializedItem()
    {
    	if (!hasSerializedItemBeenLookedUp) {
    		    		
            if (id != null)
            	serializedItem = SmokeUtils.getDB().serializedItemLoadByTransactionLineItemId(0, id, null);
            
            hasSerializedItemBeenLookedUp = true;
    	}
        return serializedItem;
    }


	
    public void setItemSkuRetail(double itemSkuRetail)
    {
        this.itemSkuRetail = itemSkuRetail;
        updateTotal();
    }
    
    private ArrayList<InventoryLocationForItemSku> locations = null;
	/**
	 * The list is cached on the first successful load, so later calls return it whatever
	 * inventoryType they pass. It stays null, and is retried, only while there is no SKU.
	 */
	public ArrayList<InventoryLocationForItemSku> getLocation(int inventoryType) {
		if (locations == null) {
    		ItemSku is = getItemSku();
    		if (is != null)
    			locations = SmokeUtils.getDB().inventoryLocationsForItemSku(is.getId(), inventoryType);
    	}
		return locations;
	}
    
    /**
     * Delegates to the matching setter, which also switches discountType. A type other than "$" or
     * "%" changes nothing.
     */
    public void setDiscount(String type, double discount)
    {
        if(type.equals("$"))
            setDiscountDollars(discount);
        else
            if (type.equals("%"))
                setDiscountPercentage(discount);

    }

    public void setDiscountPercentage(Double discountPercentage)
    {
        this.discountPercentage = discountPercentage;
        discountType = "%";
        updateTotal();
    }

    public void setDiscountDollars(Double discountDollars)
    {
        this.discountDollars = discountDollars;
        discountType = "$";
        updateTotal();
    }

    /**
     * Worked example with 20 items per SKU, 2 SKUs at 5.50 and a 10% discount: quantity 40,
     * itemRetail 11.00, discountDollars -1.10, total 9.90. With type "$" and 2.00 instead, the
     * percentage becomes 2/11 ≈ 0.181818 and the total is 9.00. Tax is rebuilt from the current
     * state every call, so anything that changes price, quantity or discount must run this.
     */
    private void updateTotal()
    {
    	// Unboxes both fields, so items per SKU and SKU quantity must be set. This overwrites any
    	// quantity supplied to the constructor.
    	quantity = itemSkuItemsPerSku*itemSkuQuantity;
    	itemRetail = Utils.round(itemSkuRetail * itemSkuQuantity);
        
        if(discountType.equals("$"))
            discountPercentage = Utils.round(discountDollars / itemRetail, 6);
        else
            if (discountType.equals("%"))
                discountDollars = Utils.round(itemRetail * discountPercentage);

        // Stores the negated absolute value, so a discount passed as positive or negative always
        // reduces the total.
        discountDollars = Utils.convertToAbsoluteValue(discountDollars) * -1;

        total = Utils.round(itemRetail + discountDollars);
        
        
        boolean save = false;
        // Only the first recompute, or the first after setItemSkuQuantity clears the flag, fetches
        // the average cost for the unit quantity and line date. Later discount changes reuse the
        // cost already stored.
        if (!updated) {
            final HBItemAverageCost averageCostObject = SmokeUtils.getAverageCostForItem(itemId, quantity, dateTime, false);
            cost = averageCostObject.getTotalCost();
            if (cost == null)
            	cost = total; // just make the cost equal to this cost if we couldn't find a cost
            costForTaxCalculation = getCostForTaxCalculation();
            updated = true;
            save = true;
        }
        
        profit = Utils.round(total - cost);
        // The tax map is always replaced here, so tax stays in step with the new total and the
        // exempt flag. salesTax is the sum of the map's per-tax amounts, and it stays 0.0 when the
        // builder returns null.
        transactionLineItemTax = TransactionNumbers.buildTransactionLineItemTaxes(taxExempt, this);
        salesTax = 0.0;
        if (transactionLineItemTax != null) {
	        for (final TransactionLineItemTax t : transactionLineItemTax.values()) {
	        	salesTax = salesTax + t.getTaxAmount();
	        }
        }
        totalWithTax = total + salesTax;
        updateToolTip();
        
        // Persists only when this call fetched a new cost and the line already exists in the
        // database. Lines still being built (id null) are never written here.
        if (save && id != null)
        	SmokeUtils.getDB().transactionLineItemUpdate(this, 3);
    }
    
    

    /**
     * Multiplies the SKU's unit cost by the number of SKU packages, e.g. a cost of 4.25 and 3 SKUs
     * give 12.75. Loads the ItemSku when it is not cached yet.
     */
    public Double getCostForTaxCalculation() {
    	double cost = getItemSku().getCost();
    	LOGGER.info("Getting Cost for Tax Calculation -> Quantity: " + itemSkuQuantity + " | Cost: " + cost);
    	return getCostForTaxCalculation(cost, itemSkuQuantity);
    }
    
    private static Double getCostForTaxCalculation(double cost, int quantity) {
    	return Utils.round(cost * quantity);
	}


	public void setAccountItem()
    {
        isAccountItem = true;
    }

    public void setAccountItemAsUnpaid(boolean unpaid)
    {
        isAccountItemUnpaid = unpaid;
    }

    public boolean isAccountItemUnpaid()
    {
        return isAccountItemUnpaid;
    }

    /**
     * Same as the two-argument form, with earlier discount reasons counting.
     */
    public boolean isDiscountAdjustable(boolean containsCouponOnTransactionStill)
    {
        return isDiscountAdjustable(true, containsCouponOnTransactionStill);
    }
    /**
     * "SYSTEM COUPON" is checked before the general "SYSTEM " prefix it also matches, so a coupon
     * discount blocks changes only while the coupon is still on the transaction. Manual, employee
     * and other system discounts always block. After the reason check, account lines and items the
     * per-item rule marks fixed are not adjustable.
     */
    public boolean isDiscountAdjustable(boolean checkForPreviousDiscountsSet, boolean containsCouponOnTransactionStill)
    {
        boolean adjustable = true;

        if(checkForPreviousDiscountsSet)
        {
            if(discountReason != null)
                {
                 if (discountReason.startsWith("SYSTEM COUPON"))
                {
                     if (containsCouponOnTransactionStill)
                         adjustable = false;
                }
                else if (discountReason.startsWith("MANUALLY SET") || discountReason.startsWith("EMPLOYEE DISCOUNT") || discountReason.startsWith("SYSTEM "))
                        adjustable = false; // they have a manual discount set so don't allow it to be changed
                }
        }
        if (adjustable)
            adjustable = !isAccountItem;

        if(adjustable) {
       	 if(!SmokeUtils.isItemDiscountableOrAbleToChangeQuantity(itemId))
             adjustable = false;
        }
        return adjustable;
    }

    /**
     * Reads serializedItem directly rather than through getSerializedItem, so the serial number
     * shows only once it has been loaded or passed in.
     */
    private void updateToolTip()
    {
        toolTip = itemName + "<br>";
        toolTip += "SKU: " + getPackagingTypeWithQuantity() + "<br>";
        if (discountReason != null && discountReason.length() > 0)
            toolTip += "Discount: " + discountReason + "<br>";
        if (serializedItem != null)
            toolTip += "Serial Number = " + serializedItem.getSerialNumber();
    }

    /**
     * Lines loaded without a date fill both date and item name from the database and store them
     * back. If either lookup fails, the error goes to standard error, dateTime stays null, and the
     * next call tries again. The item name field is overwritten as a side effect.
     */
    public DateTime getDateTime()
    {
    	if (dateTime == null) {
    		
    		DatabaseAccessLocal db = SmokeUtils.getDB();
    		
    		itemName = db.getItemName(getItemId(), true);
    		dateTime = db.getDateForTransaction(getParentId());
    		
    		
    		// update the transaction line item
    		if (dateTime != null && itemName != null)
    			db.transactionItemUpdateNameAndDateTime(getId(), itemName, dateTime);
    		else
    			System.err.println("Couldn't find data for TLI. TLI ID=" + getId() + " | trans id=" + getParentId() + " | name=" + itemName + " | dateTime=" + dateTime);

    	}
        return dateTime;
    }
    
    public void setDateTime(DateTime dateTime) {
    	this.dateTime = dateTime;
    }
    
    /**
     * @return the itemSkuId
     */
    @Override
    public Integer getItemSkuId() {
        return itemSkuId;
    }

    /**
     * @return the itemId
     */
    @Override
	public Integer getItemId() {
        return itemId;
    }

    /**
     * @return the itemName
     */
    @Override
	public String getItemName() {
        return itemName;
    }

    @Override
    public boolean makeBackgroundGray()
    {
        return isAccountItem;
    }


	public boolean isAccountItem()
    {
        return isAccountItem;
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    /**
     * Picks the percentage that brings itemRetail down to the given amount, e.g. a retail of 20.00
     * and a target of 15.00 give 1 - 0.75 = 0.25, so the total becomes 15.00.
     */
    public void setDiscountPercentageToGetPriceToPrice(double itemCost)
    {
        double discountDouble = (itemCost / itemRetail);
        setDiscountPercentage(Utils.round(new Double(1.0 - discountDouble), 6));
    }

    public double getItemRetail()
    {
        return itemRetail;
    }

    /**
     * Runs a full recompute first when the cost has not been established yet, so this can query
     * and write to the database.
     */
    public Double getCost()
    {
    	if (!updated)
    		updateTotal();
        return cost;
    }
    
    public Double getProfit()
    {
    	if (!updated)
    		updateTotal();
        return profit;
    }

    public double getTotal()
    {
        return total;
    }

    public double getTotalWithTax() {
		return totalWithTax;
	}


    public String getDiscountType()
    {
        return discountType;
    }

    public Double getDiscountPercentage()
    {
        return discountPercentage;
    }

    public Double getDiscountDollars()
    {
        return discountDollars;
    }


    public String getDiscountReason()
    {
        return discountReason;
    }
    /**
     * Refreshes the tooltip only. The discount amounts and the adjustability checks in
     * isDiscountAdjustable read the new reason directly.
     */
    public void setDiscountReason(String discountReason)
    {
        this.discountReason = discountReason;
        updateToolTip();

    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public int getSalesEmployeeId()
    {
        return salesEmployeeId;
    }

    public void setSalesEmployeeId(int salesEmployeeId)
    {
        this.salesEmployeeId = salesEmployeeId;
    }

    public int getPointsUsed()
    {
        return pointsUsed;
    }

    public void setPointsUsed(int pointsUsed)
    {
        this.pointsUsed = pointsUsed;
    }

    public Integer getParentId()
    {
        return pId;
    }

    @Override
	public Integer getTransactionId() {
		// A negative parent id is reported as no transaction.
		if (getParentId() < 0)
    		return null;
    	return getParentId();
	}
    
    /**
     * Sets the date along with the parent, so a line moved to a transaction carries that
     * transaction's date and getDateTime does not need to look it up.
     */
    public void setParentId(int pId, DateTime dt) 
    {
    	this.pId = pId;
    	dateTime = dt;
	}

    public int getQuantity() {
		return quantity;
	}

    public int getItemSkuQuantity() {
		return itemSkuQuantity;
	}
    
    public HashMap<String, Integer> getIntegerData()
    {
    	// Loaded once per line for the current itemId. setItemSku clears it so a new item's data
    	// is fetched.
    	if (dataInteger == null) {
        	dataInteger = SmokeUtils.getDB().itemGetIntegerData(itemId);
    	}
        return dataInteger;
    }


	private Integer getValueFromDataInteger(String key)
	{
		return getIntegerData().get(key);
	}

	public Integer getBrandId() {
		return getValueFromDataInteger(DATA_INT_BRAND_ID);
	}
	/**
	 * Changes only the cached map that getIntegerData returns. No database write happens here.
	 */
	public void setBrandId(int brandId)
	{
		getIntegerData().put(DATA_INT_BRAND_ID, brandId);
	}
	
	public Integer getBrandLineId() {
		return getValueFromDataInteger(DATA_INT_BRAND_LINE_ID);
	}
	/**
	 * Uses the value given at construction, and falls back to the item's integer data only when
	 * none was given. The result is then kept.
	 */
	public Integer getProductType() {
		if (productTypeId == null)
			productTypeId = getValueFromDataInteger(DATA_INT_PRODUCT_TYPE);
		return productTypeId;
	}


	
	 /**
	  * The item's own age requirement wins. Otherwise the product type's requirement is used, and
	  * the result is null when neither is set.
	  */
	 public Integer getAgeRequirementForItem() {
		 Integer age = getValueFromDataInteger(DATA_INT_AGE_REQUIREMENT); 
		 if (age == null) {
			 ProductType pt = ProductType.getProductTypeFromId(getProductType());

			 if (pt != null && pt.getAgeRequirement() != null)
				 age = pt.getAgeRequirement();
		 }
		 
		 // if there is no age requirement, set is as null.
		if (age == null)
			age = null;
		 
		 
		return age;
	}
	 
	public HookahStatus getHookahStatus()
    {
        return hookahStatus;
    }

	public void setHookahStatus(HookahStatus hookahStatus) 
	{
		this.hookahStatus = hookahStatus;
	}

	/**
	 * Tests the field without calling getDateTime, so an unloaded line shows the placeholder
	 * without touching the database.
	 */
	public String getShortDisplay() {
		if (dateTime != null) 
			return quantity + " - " + itemName;
		return "CLICK TO LOAD";
	}
	
	public void setItemSkuQuantity(int itemSkuQuantity) throws ExceptionCannotIncreaseQuantity {
			setItemSkuQuantity(itemSkuQuantity, true);
	}
	/**
	 * Gift card lines (item id -2) and virtual gift card lines (item id -1) refuse quantity
	 * changes. Any other change clears updated, so the cost for the new quantity is fetched on the
	 * next recompute. With updateTotal false that happens later, at the next getCost, getProfit or
	 * setter that recomputes.
	 */
	public void setItemSkuQuantity(int itemSkuQuantity, boolean updateTotal) throws ExceptionCannotIncreaseQuantity {
		if (itemId.intValue() == -2) {
			 throw new ExceptionCannotIncreaseQuantity("Cannot change the quantity on a " + SMoKEMetaData.getSystemName() + " Gift Card. Just add another if you want more than one.");
		}
		else if (itemId.intValue() == -1) {
			 throw new ExceptionCannotIncreaseQuantity("Cannot change the quantity on a " + SMoKEMetaData.getSystemName() + " Virtual Gift Card. Please just use the appropriate amount.");
		}
		else {
			updated = false;
			this.itemSkuQuantity = itemSkuQuantity;
			this.quantity = itemSkuItemsPerSku * itemSkuQuantity;
			if (updateTotal)
				updateTotal();
		}
	}


	/**
	 * Each branch must add cells in exactly the order of the columns getMetaData builds for the
	 * same index. An index this class does not define returns null.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		boolean showBrand;
		boolean includeAddedToTransactionDate;
		boolean showCommission = false;
		Vector<Object> v;
		if (metaDataIndex == MDI_BASIC)
			return getVectorForViewingTransactionsForItem();
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_SIMPLE) {
			v = new Vector<Object>();
        	// Visible text column. The following element is the line itself for the hidden object
        	// column.
        	v.addElement(getBrandName() + " - " + getItemName());
            v.addElement(this);
        	v.addElement(getPackagingTypeWithQuantity());
            v.addElement(itemSkuQuantity);

            // Exactly one discount cell is added only for "$" or "%", which keeps the row aligned
            // with the single Discount column.
            if (discountType.equals("$"))
                v.addElement(Constants.CURRENCY.format(getDiscountDollars()));
            else if (discountType.equals("%"))
                v.addElement(Constants.PERCENTAGE.format(getDiscountPercentage()));

            v.addElement(totalWithTax);
            return v;
		}
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_COMMISSION) {
			v = new Vector<Object>();
			v.addElement(itemId);
        	v.addElement(SMoKEMetaData.getUserNameShort(salesEmployeeId));
        	
        	
            v.addElement(getBrandName());
            v.addElement(this);
        	v.addElement(getPackagingTypeWithQuantity());
            v.addElement(itemSkuQuantity);

            if (discountType.equals("$"))
                v.addElement(Constants.CURRENCY.format(getDiscountDollars()));
            else if (discountType.equals("%"))
                v.addElement(Constants.PERCENTAGE.format(getDiscountPercentage()));

            v.addElement(totalWithTax);

            v.add(getCommission());
            return v;
		}
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_SALES_TAX) {
			v = new Vector<Object>();
			v.add(getDateTime());
			v.addElement(ProductType.getProductTypeFromId(productTypeId));
            v.addElement(this);
        	v.addElement(getPackagingTypeWithQuantity());
			v.addElement(itemSkuRetail);
            v.addElement(itemSkuQuantity);
            v.addElement(itemRetail);
            
            if(discountType.equals("$"))
                v.addElement("$");
            else if (discountType.equals("%"))
                v.addElement(Constants.PERCENTAGE.format(getDiscountPercentage()));
            
            v.addElement(discountDollars);
            v.addElement(total);
            
            // Iterates the same sales tax map as the header loop in getMetaData, so each tax
            // amount lands under its own tax column. A tax with no entry for this line shows 0.0.
            for (SalesTax st : SMoKEMetaData.getSalesTaxMap().values()) {
            	
            	v.addElement(getSalesTaxForSpecificTaxId(st.getId()));
            }
            
            v.addElement(salesTax);
            
            v.addElement(totalWithTax);
            
            v.addElement(pId);
            
            // Unset flags add null rather than false, which leaves the boolean cells empty.
            if (oos)
            	v.addElement(new HBBoolean(oos));
            else
            	v.addElement(null);
            
            if (fullyComped)
            	v.addElement(new HBBoolean(fullyComped));
            else
            	v.addElement(null);
            
		return v;
		}
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_NO_BRAND_NO_DATE) {
			showBrand = false;
			includeAddedToTransactionDate = false;
			return getVXXX(showBrand, includeAddedToTransactionDate, showCommission);
		}
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE) {
			showBrand = true;
			includeAddedToTransactionDate = false;
			return getVXXX(showBrand, includeAddedToTransactionDate, showCommission);
		}
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE_AND_COMMISSION) {
			showBrand = true;
			includeAddedToTransactionDate = false;
			showCommission = true;
			return getVXXX(showBrand, includeAddedToTransactionDate, showCommission);
		}
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_WITH_DATE) {
			showBrand = true;
			includeAddedToTransactionDate = true;
			return getVXXX(showBrand, includeAddedToTransactionDate, showCommission);
		}
		return null;
	}
	
	/**
	 * Sets the accountString and the employeeString.  These is for when the transaction line item is shown in
	 * a view to show the user and the employee.
	 * @param accountString - this specifies the account
	 * @param userString - this specifies the employee.  This could be null since sometimes viewing by account you won't want to show the employee because the employee is always the same
	 */
	public void setAccountAndUserString(String accountString, String userString) 
	{
		// Only read by the MDI_BASIC row, where they fill the Account and Employee columns.
		this.accountString = accountString;
		this.userString = userString;
	}

	@Override
	public String toString()
	{
		// "[A] " marks account lines. A trailing "*" means no tax entries are held for the line,
		// either not yet computed or loaded, or removed. A hookah builder, when set, is appended
		// after " | ".
		String s = "";
		if (isAccountItem)
			s = "[A] ";
		s += itemName;
		if (transactionLineItemTax == null || transactionLineItemTax.size() == 0)
			s += "*";
		
		if (hookahStatus != null)
			s += " | " + SMoKEMetaData.getUserById(hookahStatus.getHookahBuilder());  
		return s;
	}
	
	public String getBrandName()
	{
		// Looks up the brand id from the item's integer data, loading it if needed, and gives
		// "UNKNOWN" when no brand matches.
		Brand b = SMoKEMetaData.getBrands().get(getBrandId());
		if (b != null)
			return b.toString();
		return "UNKNOWN";
	}

	@Override
	public String getToolTip() {
		return toolTip;
	}
	
	// this is used for when we are viewing things by accounts and by employees.  This could be null and it won't be used
	private String accountString = null;
	private String userString = null;
	/**
	 * Column order matches the MDI_BASIC layout: line, transaction id, date, SKU, SKU retail,
	 * quantity, retail, discount, total, account, employee.
	 */
	private Vector<Object> getVectorForViewingTransactionsForItem() {
        Vector<Object> v = new Vector<Object>();

        v.addElement(this);
        v.addElement(getTransactionId());
        v.addElement(getDateTime());
        	v.addElement(getPackagingTypeWithQuantity());
        v.addElement(itemSkuRetail);
        v.addElement(itemSkuQuantity);
        v.addElement(itemRetail);
        
        if(discountType.equals("$"))
            v.addElement(Constants.CURRENCY.format(getDiscountDollars()));
        else
            if (discountType.equals("%"))
                v.addElement(Constants.PERCENTAGE.format(getDiscountPercentage()));
        
        v.addElement(total);
        v.addElement(accountString);
        v.addElement(userString);

		return v;
	}
    /**
     * Cached on first successful lookup and replaced by setItemSku.
     */
    private String packagingTypeWithQuantity = null;
	@Override
	public String getPackagingTypeWithQuantity()
	{
		if (packagingTypeWithQuantity == null) {
			ItemSku is = getItemSku();
			if (is != null)
				packagingTypeWithQuantity = is.getPackagingTypeWithQuantity();
		}
		return packagingTypeWithQuantity;
	}
	
	/**
	 * Shared row builder for the four generic layouts. The brand cell is inserted after the sales
	 * person only when showBrand is set, and the optional date and commission cells go at the end,
	 * in the same places getMetaData adds their columns.
	 */
	private Vector<Object> getVXXX(boolean showBrand, boolean includeAddedToTransactionDate, boolean showCommission ) {

		Vector<Object>  v = new Vector<Object>();
		v.addElement(itemId);
    	v.addElement(SMoKEMetaData.getUserNameShort(salesEmployeeId));
        if (showBrand) {
    		v.addElement(getBrandName());
    	}
        v.addElement(this);
    	v.addElement(getPackagingTypeWithQuantity());
        v.addElement(itemSkuRetail);
        v.addElement(itemSkuQuantity);
        v.addElement(itemRetail);
        
        if(discountType.equals("$"))
            v.addElement(Constants.CURRENCY.format(getDiscountDollars()));
        else
            if (discountType.equals("%"))
                v.addElement(Constants.PERCENTAGE.format(getDiscountPercentage()));
        
        v.addElement(total);
        v.addElement(salesTax);
        v.addElement(totalWithTax);
        
        if(includeAddedToTransactionDate)
            v.add(getDateTime());

        if (showCommission) {
        	v.add(getCommission());
        }
        return v;
	}
	
	private CommissionResult commissionResult = null;
	/**
	 * Returns 0.0 when no commission record exists, so commission cells are never empty.
	 */
	private Double getCommission() {
		Double d = null;
		CommissionResult cr = getCommissionResult();
		if (cr == null)
			d = 0.0;
		else
			d = cr.getCommission();
		return d;
	}
	/**
	 * Cached once found. A missing record is queried again on every call.
	 */
	public CommissionResult getCommissionResult() {
    	if (commissionResult == null)
    		commissionResult = SmokeUtils.getDB().commissionResultGetForTransactionLineItem(id);
    	return commissionResult;
    }

	/**
	 * Builds the column layout for one table index, in the order getV fills the matching row.
	 * Unknown indexes give null.
	 */
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex) {

		int colWidthSmall = 165;

		if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_SIMPLE) {

			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn tBrand = new HBTableColumn("Item", String.class, null, 2, 375);
			HBTableColumn t2 = new HBTableColumn("Item Hidden", TransactionItem.class, null, 2, 345);
			HBTableColumn t3 = new HBTableColumn("Item Sku", String.class, null, 0, 200);
			HBTableColumn t5 = new HBTableColumn("Quantity", Integer.class, 1, 0, 70);
			HBTableColumn t7 = new HBTableColumn("Discount", String.class, null, 4, colWidthSmall);
			HBTableColumn t10 = new HBTableColumn("Total", Double.class, 0, 4, 165);
			// The line object sits in a hidden column so the table still holds the line while the
			// visible Item column shows the brand and name text.
			t2.setAsObjectColumn();
			t2.setHidden();
			data.addColumn(tBrand);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t5);
			data.addColumn(t7);
			data.addColumn(t10);
			data.setFontSize(12);
			return data;
		}
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_COMMISSION) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("ID", Integer.class, null, 0, 1);
			HBTableColumn t1 = new HBTableColumn("Sales Person", String.class, null, null, 115);
			HBTableColumn tBrand = new HBTableColumn("Brand", String.class, null, 2, 375);
			HBTableColumn t2 = new HBTableColumn("Item", TransactionItem.class, null, 2, 345);
			HBTableColumn t3 = new HBTableColumn("Item Sku", String.class, null, 0, 200);
			HBTableColumn t5 = new HBTableColumn("Quantity", Integer.class, 1, 0, 70);
			HBTableColumn t7 = new HBTableColumn("Discount", String.class, null, 4, colWidthSmall);
			HBTableColumn t10 = new HBTableColumn("Total", Double.class, 0, 4, 165);
			HBTableColumn tCommission = new HBTableColumn("Commission", Double.class, 0, 4, colWidthSmall);
			t2.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(tBrand);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t5);
			data.addColumn(t7);
			data.addColumn(t10);
			data.addColumn(tCommission);
			data.setFontSize(12);
			return data;
		}
		else if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_SALES_TAX) {
			// This layout uses narrower small columns because it adds one column per sales tax.
			colWidthSmall = 150;
			
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>Timestamp<br>&nbsp;<br>&nbsp;", DateTime.class, 70, 0, 345);
			HBTableColumn t0a = new HBTableColumn("<html><center>Product<br>Type", ProductType.class, null, 0 , 345);
			HBTableColumn t1 = new HBTableColumn("Item", TransactionItem.class, null, 2, 420);
			HBTableColumn t2 = new HBTableColumn("Item Sku", String.class, null, 0, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Sku<br>Retail", Double.class, 0, 4, 145);
			HBTableColumn t4 = new HBTableColumn("Quantity", Integer.class, 1, 0, 70);
			HBTableColumn t5 = new HBTableColumn("<html><center>Total<br>Retail", Double.class, 0, 4, colWidthSmall);
			HBTableColumn t6 = new HBTableColumn("Discount", String.class, null, 4, colWidthSmall);
			HBTableColumn t7 = new HBTableColumn("<html><center>Discount<br>Amount", String.class, null, 4, colWidthSmall);
			HBTableColumn t8 = new HBTableColumn("<html><center>Sub<br>Total", Double.class, 0, 4, colWidthSmall);

			
			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t0a);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			
			// one column per configured sales tax
			for (SalesTax st : SMoKEMetaData.getSalesTaxMap().values()) {
				// Tax names are wrapped with HTML line breaks so long names fit the narrow header.
				String name = Utils.splitTextByWordsAddHTML_BR(st.getName(), 10);
				HBTableColumn tST = new HBTableColumn("<html><center>" + name, Double.class, 0, 4, colWidthSmall);
				data.addColumn(tST);
			} 

			HBTableColumn tEnd1 = new HBTableColumn("<html><center>Sales Tax<br>Total", Double.class, 0, 4, colWidthSmall);
			HBTableColumn tEnd2 = new HBTableColumn("Total", Double.class, 0, 4, 165);
			HBTableColumn tEnd3 = new HBTableColumn("<html><center>Trans<br>Id", Integer.class, null, 0, 165);
			HBTableColumn tEnd4 = new HBTableColumn("<html><center>Out<br>of<br>State", HBBoolean.class, null, 0, colWidthSmall);
			HBTableColumn tEnd5 = new HBTableColumn("<html><center>Fully<br>Comped", HBBoolean.class, null, 0, colWidthSmall);
			
			data.addColumn(tEnd1);
			data.addColumn(tEnd2);
			data.addColumn(tEnd3);
			data.addColumn(tEnd4);
			data.addColumn(tEnd5);
			data.setSortable();
			data.setFontSize(12);
			return data;
			
		}
		else
            if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_NO_BRAND_NO_DATE ||
            		metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE ||
            		metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_WITH_DATE ||
            		metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE_AND_COMMISSION
                )
        {

    		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        	HBTableColumn t0 = new HBTableColumn("ID", Integer.class, null, 0, 1);
        	HBTableColumn t1 = new HBTableColumn("Sales Person", String.class, null, null, 115);
            HBTableColumn t2 = new HBTableColumn("Item", TransactionItem.class, null, 2, 345);
            HBTableColumn t3 = new HBTableColumn("Item Sku", String.class, null, 0, 200);
            HBTableColumn t4 = new HBTableColumn("Sku Retail", Double.class, 0, 4, 145);
            HBTableColumn t5 = new HBTableColumn("Quantity", Integer.class, 1, 0, 70);
            HBTableColumn t6 = new HBTableColumn("Total Retail", Double.class, 0, 4, colWidthSmall);
            HBTableColumn t7 = new HBTableColumn("Discount", String.class, null, 4, colWidthSmall);
            HBTableColumn t8 = new HBTableColumn("Sub Total", Double.class, 0, 4, colWidthSmall);
            

            HBTableColumn t9 = new HBTableColumn("Sales Tax", Double.class, 0, 4, colWidthSmall);
            
            HBTableColumn t10 = new HBTableColumn("Total", Double.class, 0, 4, 165);

            data.addColumn(t0);
            data.addColumn(t1);
            
            // Brand sits between Sales Person and Item, the same position getVXXX inserts the
            // brand name.
            if(metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE
            		|| metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_WITH_DATE
            		|| metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE_AND_COMMISSION) {
            	HBTableColumn tBrand = new HBTableColumn("Brand", String.class, null, 2, 375);
            	data.addColumn(tBrand);
            }
    
            t2.setAsObjectColumn();
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t6);
            data.addColumn(t7);
            data.addColumn(t8);
            data.addColumn(t9);
            data.addColumn(t10);

            
            if(metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_WITH_DATE) {
	            HBTableColumn tDateAdded = new HBTableColumn("Date Added to Account", DateTime.class, 70, 4, 260);
	            HBTableColumn tDatePaid = new HBTableColumn("Date Item was Paid", DateTime.class, 70, 4, 260);
	    		data.addColumn(tDateAdded);
	    		data.addColumn(tDatePaid);
            }
            if (metaDataIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE_AND_COMMISSION) {
            	HBTableColumn tCommission = new HBTableColumn("Commission", Double.class, 0, 4, colWidthSmall);
            	data.addColumn(tCommission);
            }
    		data.setFontSize(12);
            return data;
        }

		else if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("Name", TransactionItem.class, null, null, 0);
			HBTableColumn t1 = new HBTableColumn("Trans ID", Integer.class);
			HBTableColumn t2 = new HBTableColumn("Date", DateTime.class, 70, null, 150);
			HBTableColumn t3 = new HBTableColumn("Item Sku", String.class, null, 0, 200);
			HBTableColumn t4 = new HBTableColumn("Sku Retail", Double.class, 0, 4, 145);
			HBTableColumn t5 = new HBTableColumn("Quantity", Integer.class, 1, 0, 70);
			HBTableColumn t6 = new HBTableColumn("Subtotal", Double.class, 0, 4, colWidthSmall);
			HBTableColumn t7 = new HBTableColumn("Discount", String.class, null, 4, colWidthSmall);
			HBTableColumn t8 = new HBTableColumn("Total", Integer.class, 0, 4, colWidthSmall);
			HBTableColumn t9 = new HBTableColumn("Account", String.class, null, 0, null);
			HBTableColumn t10 = new HBTableColumn("Employee", String.class, null, 0, null);

			data.setFontSize(12);
			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t9);
			data.addColumn(t10);
			data.setSetAutoCreateRowSorter(true);
			return data;
		}
		
		return null;
	}
	
    /**
     * Returns the limit from the SKU or its product type, and 0.0 when the SKU cannot be loaded.
     */
    public Double getMaxDiscount()
    {
    	ItemSku is = getItemSku();
        if (is != null) {
            return is.getMaxDiscountFromItemSkuOrProductType(SmokeUtils.getDB());
        }

        return 0.0;
    }

    /**
     * Applies that limit to the line total, e.g. a limit of 0.2 on a 50.00 total allows 10.00.
     * With no SKU the result is 0.0.
     */
    public Double getMaxDiscountDollars(){

    	Double maxDiscountDollars = 0.0;

    	ItemSku is = getItemSku();
        if (is != null) {
        	maxDiscountDollars = is.getMaxDiscountFromItemSkuOrProductType(SmokeUtils.getDB());
        }
        else {
        	maxDiscountDollars = 0.0;
        }
        return maxDiscountDollars * getTotal();
    }

    /**
     * False when the item has no master SKU, since equals then compares against null.
     */
    public boolean isMasterSku() {
    	Integer masterSkuId = SmokeUtils.getDB().getMasterSkuForItem(itemId);
    	return itemSkuId.equals(masterSkuId);
    }

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		throw new SQLException("NOT IMPLEMENTED");
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		SmokeUtils.sendTextMessageToSupport("INVALID METHOD - 2915", "INVALID METHOD - 2915\n\nTransactionItem.updateOrInsert() was called and is not implemented!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("");
		LOGGER.error("");
		LOGGER.error("CONTACT SUPPORT!!!");
		LOGGER.error("CONTACT SUPPORT!!!");
		LOGGER.error("");
		LOGGER.error("");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		
		return null;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		SmokeUtils.sendTextMessageToSupport("INVALID METHOD - 2915", "INVALID METHOD - 2915\n\nTransactionItem.updateOrInsert() was called and is not implemented!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("");
		LOGGER.error("");
		LOGGER.error("CONTACT SUPPORT!!!");
		LOGGER.error("CONTACT SUPPORT!!!");
		LOGGER.error("");
		LOGGER.error("");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		LOGGER.error("NOT IMPLEMENTED!!!");
		

		return null;
	}

	/**
	 * Sets an empty map rather than null, so getSalesTax does not reload tax from the database and
	 * toString shows "*". Any later updateTotal rebuilds the tax again.
	 */
	public void removeSalesTax() {
		transactionLineItemTax = new LinkedHashMap<Integer, TransactionLineItemTax>();
		salesTax = 0.0;
        totalWithTax = total;
	}
	
	/**
	 * Replaces the computed tax with the given map and amount. Unlike updateTotal, this rounds the
	 * taxed total.
	 */
	public void setTaxInformation(LinkedHashMap<Integer, TransactionLineItemTax> tax, double salesTax)
	{
		transactionLineItemTax = tax;
		this.salesTax = salesTax;
		totalWithTax = Utils.round(total + salesTax);		
	}

	public Double getSalesTaxTotal() {
		if (salesTax == null)
			LOGGER.info("ERROR");
		return salesTax;
	}
	
	/**
	 * Returns 0.0 for a tax id the line does not have. Loads the tax map first if it is still
	 * null.
	 */
	public double getSalesTaxForSpecificTaxId(Integer taxId) {
		double d = 0.0;
		
		TransactionLineItemTax tlit = getSalesTax(null).get(taxId);
		if (tlit != null)
			d = tlit.getTaxAmount();
		return d;
	}

	/**
	 * The db argument may be null, in which case the shared connection is used. The map is fetched
	 * only when none is held, so an empty map from removeSalesTax is kept.
	 */
	public LinkedHashMap<Integer, TransactionLineItemTax> getSalesTax(DatabaseAccessLocal db)
	{
		if (salesTax == null)
			LOGGER.info("ERROR");
		if (transactionLineItemTax == null) {
			if (db == null)
				db = SmokeUtils.getDB();
			transactionLineItemTax = db.transactionLineItemTaxGet(0, id);
		}
		return transactionLineItemTax;
	}
	
	private ItemSku itemSku = null;
	/**
	 * Cached after the first non-null load. setItemSku replaces it directly.
	 */
	public ItemSku getItemSku() {
		if (itemSku == null)
			itemSku = getItemSku(itemSkuId);
		return itemSku;
	}

	public static ItemSku getItemSku(int itemSkuId) {
		return SmokeUtils.getDB().itemSkuGetFromId(itemSkuId);
	}

	public Integer getItemSkuItemsPerSku() {
		return itemSkuItemsPerSku;
	}

	public Double getItemSkuRetail() {
		return itemSkuRetail;
	}
    
	/**
	 * Turns a WooCommerce order line into an unsaved line. The SKU text is "itemId|itemSkuId",
	 * e.g. "123|456". Without a parsable item id, a product mapping matched by WooCommerce product
	 * id and subtotal is tried. Without that, the line gets item -105 named "UNMAPPED!". Every
	 * failure, including the checks below, is rethrown with the line name.
	 */
	public static TransactionItem createTransactionItem(Long wooCommerceId, DateTime dateTime, String discountReason, WC_LineItems lineItem) throws ExceptionSmokeBasic {
		try {
			String errorMessage = "Could not parse <VARIABLE_NAME> for Line Item " + lineItem.getName() + " for Order Id #" + wooCommerceId;
			
			String lineItemSku = lineItem.getSku();
			// split takes a regex, so the pipe separator has to be escaped.
			String[] lineItemSkuSplit = lineItemSku.split("\\|");
			Integer itemIdParsed = Utils.parseInteger(lineItemSkuSplit[0], errorMessage.replaceAll("<VARIABLE_NAME>", "Item Id (Sku[0])"));
			Integer itemSkuIdParsed = null;

			if (itemIdParsed == null) {
				// if there's no id in the Sku, let's see if we can get one from the WooCommerce mapping of products to items
				LOGGER.info("Couldn't find Item Id or Item Sku Id in the WC Object.");
				LOGGER.info("Looking for mapping...");
				LOGGER.info("WCProduct Id: " + lineItem.getProduct_id());
				LOGGER.info("Subtotal: " + lineItem.getSubtotal());
				WooCommerceItemMapping wcim = SmokeUtils.getDB().wooCommerceItemMappingGet(lineItem.getProduct_id(), lineItem.getSubtotal());
				if (wcim != null) {
					itemIdParsed = wcim.getItemId();
					itemSkuIdParsed = wcim.getItemSkuId();
				}
			}
			else {
				// An item id without a SKU id part is rejected rather than guessed.
				if (lineItemSkuSplit.length > 1)  // the second part of the sku holds the item sku id
					itemSkuIdParsed = Utils.parseInteger(lineItemSkuSplit[1], errorMessage.replaceAll("<VARIABLE_NAME>", "Item Sku Id (Sku[1])"));
				else
					throw new ExceptionSmokeBasic("Could not locate Item Sku ID Information.");
			}
			
			String itemNameParsed = lineItem.getName();
			Integer productType = null;

			if (itemIdParsed == null) {
				// if it doesn't exist - just set it  and continue so you can just change the item later
				itemIdParsed = -105;
				productType = SmokeUtils.getProductType(itemIdParsed);
				itemNameParsed = "UNMAPPED!";
			}
			else {
				itemNameParsed = SmokeUtils.getDB().getItemName(itemIdParsed, true);
				productType = SmokeUtils.getProductType(itemIdParsed);
				if (productType == null)
					throw new ExceptionSmokeBasic("Could not locate Product Type Information.");
			}
			
			Integer itemSkuItemsPerSku = 1;
			if (itemSkuIdParsed != null) {
				itemSkuItemsPerSku = SmokeUtils.getItemsPerSku(itemSkuIdParsed);
				if (itemSkuItemsPerSku == null)
					throw new ExceptionSmokeBasic("Could not locate Items per Sku Information.");
			}
			else { // use the master sku
				// Without a SKU id, the item's transaction SKU is used with one item per SKU. Any
				// failure there, including a missing item, becomes the mapping error.
				try {
					itemSkuIdParsed = SmokeUtils.getDB().itemGetFromId(itemIdParsed).getTransactionSku(true).getId();
				}
				catch (Exception e) {
					throw new ExceptionSmokeBasic("Item on order needs mapping. Unable to download. Contact Support!");
				}
				itemSkuItemsPerSku = 1;
			}
			
			Double itemRetail = Utils.parseDouble(lineItem.getSubtotal(), errorMessage.replaceAll("<VARIABLE_NAME>", "Item Retail (Subtotal)"));
			
			Integer itemSkuQuantity = lineItem.getQuantity();
			// The per-SKU price is rounded before the constructor's recompute multiplies it back.
			// So itemRetail can differ from the order subtotal by rounding, e.g. a subtotal of
			// 10.00 over 3 gives 3.33 and then 9.99.
			Double itemSkuRetail = Utils.round(itemRetail / itemSkuQuantity);
			
			Double total = Utils.parseDouble(lineItem.getTotal(), errorMessage.replaceAll("<VARIABLE_NAME>", "Item Total (Total)"));
			
			Integer quantity = itemSkuQuantity * itemSkuItemsPerSku;
			String discountType = "%";
	        // Example: a subtotal of 30.00 and a total of 27.00 give 3.00 off and a percentage of
	        // 0.1. A total above the subtotal leaves the percentage at 0, and because the type is
	        // "%" the constructor rebuilds the dollar amount from the percentage.
	        Double discountAmount = Utils.round(itemRetail - total);
	        Double discountPercentage = 0.0;
	        if (discountAmount > 0)
	        	discountPercentage = Utils.round(discountAmount / itemRetail, 6);
	        
	        Double salesTax = Utils.parseDouble(lineItem.getTotal_tax(), errorMessage.replaceAll("<VARIABLE_NAME>", "Total Tax (Sales Tax)"));

	        Double totalWithTax = total + salesTax;
	        
			String notes = null;
			Integer salesEmployeeId = -1;
			Integer pointsUsed = 0;
			Integer pId = null;
			LinkedHashMap<Integer, TransactionLineItemTax> transactionLineItemTax = null;
			SerializedItem serializedItem = null;
			
			boolean taxExempt = false;
			// The line is treated as exempt only when the order reports exactly zero tax for it.
			if (salesTax == 0.0)
				taxExempt = true;

			Double cost = 0.0;
			Double costForTaxCalculation = 9999.99;
			// Cost and tax cost are computed only for mapped items. An unmapped line keeps cost
			// 0.0 and the 9999.99 tax cost.
			if (itemIdParsed != null && !itemIdParsed.equals(-105)) {
				HBItemAverageCost averageCostObject = SmokeUtils.getAverageCostForItem(itemIdParsed, quantity, null, false);
				cost = averageCostObject.getTotalCost();
				if (cost == null)
					cost = itemRetail;

				ItemSku is = getItemSku(itemSkuIdParsed);
				costForTaxCalculation = getCostForTaxCalculation(is.getCost(), quantity);
			}

	        double profit = Utils.round(total - cost);

	        Integer id = null;
	        // updated=true keeps the cost computed here instead of fetching it again in the
	        // constructor. The constructor and calculateTaxAndTotal still recompute the tax, and
	        // the log line prints that result beside the order's own tax figure.
	        TransactionItem ti = new TransactionItem(id, dateTime, productType, itemIdParsed, itemNameParsed, itemSkuIdParsed, itemSkuItemsPerSku, itemSkuRetail, itemSkuQuantity, itemRetail, quantity, discountType, discountPercentage, discountAmount, cost, costForTaxCalculation, profit, total, salesTax, totalWithTax, discountReason, notes, salesEmployeeId, pointsUsed, pId, taxExempt, transactionLineItemTax, serializedItem, null, true);
	        ti = TransactionNumbers.calculateTaxAndTotal(taxExempt, ti);
	        LOGGER.info("HELLASBAE SALES TAX = " + ti.getSalesTaxTotal() + " | WOOCOMMERCE SALES TAX = " + salesTax);
	        return ti;
		}
		catch (Exception e) {
			throw new ExceptionSmokeBasic("Failed to download details for " + lineItem.getName() + "<br><br>" + e.getMessage());
		}
	}


	/**
	 * Switching SKU refreshes the item identity, cost, unit tax cost, price and cached packaging
	 * text. It clears the integer data so brand and age data follow the new item, and reloads
	 * locations for inventory type 1. updated is not cleared, so updateTotal keeps the cost set
	 * here instead of fetching it again.
	 */
	public void setItemSku(final ItemSku is) {
		itemSku = is;

		itemId = itemSku.getItemId();
		itemName = itemSku.getItemName();
		
	    itemSkuId = itemSku.getId();
	    itemSkuItemsPerSku = itemSku.getItemsPerSku();
	    
    	packagingTypeWithQuantity = itemSku.getPackagingTypeWithQuantity();

	    cost = getAverageCost(itemSku);
	    costForTaxCalculation = getCostForTaxCalculation(itemSku.getCost(), 1);
	    itemSkuRetail = itemSku.getRetail();
	    dataInteger = null;
	    locations = null;
	    locations = getLocation(1);
	    updateTotal();
	    
	}
	
	/**
	 * Builds an unsaved line for one SKU unit at its retail price: dated now, no discount, no tax
	 * passed in. updated=true keeps the cost computed here, while the constructor's recompute
	 * fills in the sales tax.
	 */
	public static TransactionItem createTransactionItem(ItemSku itemSku, final int userId, final boolean taxExempt, SerializedItem si) {
		final DatabaseAccessLocal db = SmokeUtils.getDB();
		final Double cost = getAverageCost(itemSku);
		final Double costForTaxCalculation = getCostForTaxCalculation(itemSku.getCost(), 1);

		double profit = Utils.round(itemSku.getRetail() - cost);
		
		return new TransactionItem(null, new DateTime(), itemSku.getProductType(db), itemSku.getItemId(), itemSku.getItemName(), itemSku.getId(), itemSku.getItemsPerSku(), itemSku.getRetail(), 1, itemSku.getRetail(), itemSku.getItemsPerSku(), "%", 0.0, 0.0, cost, costForTaxCalculation, profit, itemSku.getRetail(), null, itemSku.getRetail(), null, null, userId, 0, null, taxExempt, null, si, null, true);
	}
	/**
	 * Average cost for one SKU's worth of items. It falls back to the retail price when no cost
	 * exists, and replaces an exact zero with a tiny positive amount, so the returned cost is
	 * never exactly 0.
	 */
	private static Double getAverageCost(ItemSku itemSku) {
		HBItemAverageCost averageCostObject = SmokeUtils.getAverageCostForItem(itemSku.getItemId(), itemSku.getItemsPerSku(), null, false);
		Double cost = averageCostObject.getTotalCost();
		if (cost == null)
			cost = itemSku.getRetail();
		if (cost == 0)
			cost = 0.0000000000001;
		return cost;
	}


	public boolean isTaxExempt() {
		return taxExempt;
	}
	/**
	 * Only stored. The new flag affects tax at the next updateTotal, for example through a
	 * discount or quantity change.
	 */
	public void setTaxExempt(boolean taxExempt) {
		this.taxExempt = taxExempt;
	}
	
	
	/**
	 * Overrides both costs, then recomputes profit and tax. The override lasts only if updated is
	 * already true, since otherwise updateTotal replaces it with the fetched average cost.
	 */
	public void setCost(Double cost) {
		this.cost = cost;
		costForTaxCalculation = cost;
		updateTotal();
	}
	
	public boolean isUpdated() {
		return updated;
	}
	/**
	 * Only gift card lines (item -2) have an id. It is taken from the notes, cut at the last " - "
	 * separator.
	 */
	public String getGiftCardId() {
		String gcId = null;
		if (getItemId().intValue() == -2)
			gcId = Utils.stringShorten(notes, notes.lastIndexOf(" - ")); // notes = gift card id
		return gcId;
	}

	private Integer accountId = null;
	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}
	public Integer getAccountId() {
		return accountId;
	}
	
	public boolean isTypeVirtualGiftCardForRounding() {
		return itemType != null && itemType == TYPE_CHANGE_ROUNDING_TO_VIRTUAL_GIFT_CARD;
	}
	public void setTypeVirtualGiftCardForRounding() {
		itemType = TYPE_CHANGE_ROUNDING_TO_VIRTUAL_GIFT_CARD;
	}
	public boolean isTypeAutomaticGratuity() {
		return itemType != null && itemType == TYPE_AUTO_GRATUITY;
	}
	public void setTypeAutomaticGratuity() {
		itemType = TYPE_AUTO_GRATUITY;
	}
	public boolean isTypeDiscountOrFee() {
		return itemType != null && itemType == TYPE_DISCOUNT_OR_FEE;
	}
	public void setTypeCashOrFee() {
		itemType = TYPE_DISCOUNT_OR_FEE;
	}
	public Integer getItemType() {
		return itemType;
	}
	
	/**
	 * Both flags are only read by the sales tax row, where a false value shows as an empty cell.
	 */
	boolean oos = false;
	boolean fullyComped = false;
	public void setOOS(boolean outOfState) {
		oos = outOfState;
	}
	
	public void fullyComped(boolean comped) {
		fullyComped = comped;
	}


}
