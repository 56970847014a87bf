/*
 * Holds one item's sales, stock and reorder figures and turns them into a suggested order quantity
 * and cost for a reorder table. Callers fill it in stages: setMasterSkuInformation supplies the
 * primary SKU's pack size and cost, setQuantitySold sets the burn rate, and setInventoryData sums
 * stock on hand and on order. calculateAnalytics then reads those fields with the company's
 * per-group settings, and calculateTotal combines the analytic, desired and manual parts into a
 * total. getV and getMetaData must list the same 22 columns in the same order, so a change to one
 * needs the matching change in the other.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.ItemSkuBase;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemSkuSales extends ItemSkuBase implements Comparable<ItemSkuSales>
{
	/**
	 * Identity hash of the class, used only as the key that getV and getMetaData compare against;
	 * it is stable within one run.
	 */
	public static final int VECTOR_ITEM_SKU_SALES = ItemSkuSales.class.hashCode();
	private static final Logger LOGGER = LogManager.getLogger();

	private int												skuRanking							= 0;
	private int												reorderGroup						= 0;
	private int												brandId								= -1;
	private String											brandName							= null;
	private String											itemName							= null;
	private String											itemNameShort						= null;
	private HashMap<Integer, Integer>						itemSkus							= new HashMap<Integer, Integer>();
	private int												primaryItemSkuPackagingTypeId		= -1;
	/**
	 * Stays null until setMasterSkuInformation runs; while null, the row is shown red, the
	 * analytics are skipped and calculateTotal leaves every order figure unchanged.
	 */
	private Integer											primaryItemSkuItemsPerSku			= null;
	private double											primaryItemSkuCost					= 0;

	private DesiredDetails									desired								= null;
	private int												quantitySold						= 0;
	private int												numberOfDays						= 0;
	private double											burnRate							= 0;
	private int												QOH									= 0;
	private int												onUnreceivedOrders					= 0;
	private int												onBackOrders						= 0;
	private int												totalPotentialInventory				= 0;
	private int												totalNeeded							= 0;
	private int												analyticOrder						= 0;
	private int												desiredOrder						= 0;
	private int												manuallyAddedToOrder				= 0;
	private int												totalOrderQuantity					= 0;
	private double											totalOrderCost						= 0;

	public ItemSkuSales(int skuRanking, int reorderGroup, int brandId, String brandName, String itemName,
			String itemNameShort, int itemId, DesiredDetails desired)
	{
		// The base is built with a null first argument and itemId; the item SKU id is set later
		// through setMasterSkuInformation.
		super(null, itemId, false);
		this.skuRanking = skuRanking;
		this.reorderGroup = reorderGroup;
		this.brandId = brandId;
		this.brandName = brandName;
		this.itemName = itemName;
		this.itemNameShort = itemNameShort;
		this.itemId = itemId;
		this.desired = desired;
	}

	/**
	 * Sets the base SKU id and flag, records pack size and cost, and adds the SKU to the itemSkus
	 * map. It must run before calculateAnalytics or calculateTotal can produce any order.
	 */
	public void setMasterSkuInformation(int itemSkuId, int itemsPerSku, int packagingTypeId, double cost,
			boolean isManfSku)
	{
		super.setItemSkuId(itemSkuId);
		super.setIsManfSku(isManfSku);
		primaryItemSkuItemsPerSku = itemsPerSku;
		primaryItemSkuPackagingTypeId = packagingTypeId;
		primaryItemSkuCost = cost;
		addItemSku(itemSkuId, itemsPerSku);
	}

	@Override
	public boolean makeBackgroundRed()
	{
		boolean red = (primaryItemSkuItemsPerSku == null);
		return red;
	}

	/**
	 * Keyed by SKU id, so adding the same id again overwrites its pack size instead of adding a
	 * second entry.
	 */
	public void addItemSku(Integer itemSkuId, int itemsPerSku)
	{
		itemSkus.put(itemSkuId, itemsPerSku);
	}

	public int getQuantitySold()
	{
		return quantitySold;
	}

	/**
	 * Calls the base getItemSkuId, not this class's override, which returns getId() instead.
	 */
	public Integer getPrimaryItemSkuId()
	{
		return super.getItemSkuId();
	}

	public int getBrandId()
	{
		return brandId;
	}

	public String getBrandName()
	{
		return brandName;
	}

	@Override
	public String getItemName()
	{
		return itemName;
	}

	public String getItemNameShort()
	{
		return itemNameShort;
	}

	public double getPrimaryItemSkuCost()
	{
		return primaryItemSkuCost;
	}

	public Integer getPrimaryItemSkuItemsPerSku()
	{
		return primaryItemSkuItemsPerSku;
	}

	public int getTotalOrderQuantity()
	{
		return totalOrderQuantity;
	}

	public double getTotalOrderCost()
	{
		return totalOrderCost;
	}

	/**
	 * Burn rate is units sold per day, rounded by Utils.round; for example, 75 sold over 30 days
	 * gives 2.5.
	 */
	public void setQuantitySold(int quantitySold, int numberOfDays)
	{
		this.quantitySold = quantitySold;
		this.numberOfDays = numberOfDays;
		burnRate = Utils.round(Double.valueOf((double) quantitySold / (double) numberOfDays));
	}

	/**
	 * Joins the SKU ids held in itemSkus with commas, in HashMap key order, which is not insertion
	 * order.
	 */
	public String getItemSkuIdsAsList()
	{
		return Utils.convertCollectionToString(this.itemSkus.keySet(), ",");
	}

	@Override
	public Integer getItemId()
	{
		return this.itemId;
	}

	@Override
	public Integer getItemSkuId()
	{
		return getId();
	}

	/**
	 * Potential inventory counts stock on hand plus unreceived and backordered units;
	 * calculateAnalytics subtracts it from the need, so this must be called first.
	 */
	public void setInventoryData(int QOH, int onUnreceivedOrders, int onBackOrders)
	{
		this.QOH = QOH;
		this.onUnreceivedOrders = onUnreceivedOrders;
		this.onBackOrders = onBackOrders;

		this.totalPotentialInventory = this.QOH + this.onUnreceivedOrders + this.onBackOrders;
	}

	/**
	 * Replaces any earlier manual amount and recomputes the total using the stored analytic order,
	 * without rerunning calculateAnalytics.
	 */
	public double setManuallyAddedToOrder(Company c, int manuallyAddedToOrder)
	{
		this.manuallyAddedToOrder = manuallyAddedToOrder;
		return calculateTotal(c);
	}

	/**
	 * Returns the new total order cost. It needs setQuantitySold and setInventoryData to have run
	 * first, because it reads burnRate and totalPotentialInventory.
	 */
	public double calculateAnalytics(Company c)
	{
		LOGGER.info("Item Name: " + this.itemName + " | Item Id: " + this.itemId + " | Item Sku Id: " + this.id
				+ " | primaryItemSkuItemsPerSku: " + this.primaryItemSkuItemsPerSku);
		if (c.orderUseAnalytics() && this.primaryItemSkuItemsPerSku != null)
		{
			HashMap<Integer, Integer> daysToOrderMapByGroup = c.getDaysToOrderMapByGroup();
			// The company map must hold an entry for this reorder group, because unboxing a
			// missing entry into an int throws a NullPointerException.
			int daysToOrderFor = daysToOrderMapByGroup.get(reorderGroup);
			// Units needed are days to order for times burn rate, minus potential inventory,
			// truncated; for example, 30 days at 2.5 per day with 40 on hand gives 75 - 40 = 35.
			totalNeeded = (int) ((double) daysToOrderFor * burnRate - (double) totalPotentialInventory);
			if (totalNeeded < 0)
			{
				totalNeeded = 0;
				analyticOrder = 0;
				LOGGER.info("Total Needed: " + totalNeeded + " | Analytic Order: " + analyticOrder);
			}
			else
			{
				// Integer division counts whole SKUs: 35 units at 10 per SKU gives 3. The fraction
				// 3.5 then goes to the threshold check, and if the helper yields 0.5 and the group
				// threshold is 50, the order rises to 4.
				analyticOrder = totalNeeded / primaryItemSkuItemsPerSku;
				LOGGER.info("Total Needed: " + totalNeeded + " | Analytic Order: " + analyticOrder);
				if (needToAddForThreshold(c, totalNeeded / (double) primaryItemSkuItemsPerSku))
				{
					analyticOrder = analyticOrder + 1;
					LOGGER.info("Threshold met. Increasing Analytic Order to " + analyticOrder);
				}
			}
		}
		else
		{
			totalNeeded = 0;
			analyticOrder = 0;
		}
		return calculateTotal(c);
	}

	// Rounds up when the fractional part reaches the group's threshold percentage
	private boolean needToAddForThreshold(Company c, double value)
	{
		// The threshold map also needs an entry for this group; a value such as 50 becomes the
		// fraction 0.5.
		int threshold = c.getThresholdMapByGroup().get(reorderGroup);
		double thresholdPercentage = ((double) threshold) / 100;
		double leftover = Utils.getDecimalInDouble(value);
		if (leftover >= thresholdPercentage)
		{
			return true;
		}
		return false;
	}

	/**
	 * Works out the total order in SKUs and its cost, and leaves them unchanged while the pack
	 * size is null. The desired part adds enough SKUs to bring stock plus the analytic order up to
	 * the desired total.
	 */
	private double calculateTotal(Company c)
	{
		if (primaryItemSkuItemsPerSku != null)
		{
			LOGGER.info("");
			LOGGER.info("Item: " + itemName + " [id:" + itemId + "]");
			LOGGER.info("Current Analytic: " + analyticOrder * primaryItemSkuItemsPerSku);
			LOGGER.info("Total Potential: " + totalPotentialInventory);
			LOGGER.info("Sum: " + (analyticOrder * primaryItemSkuItemsPerSku + totalPotentialInventory));
			desiredOrder = 0;
			if (c.orderingMeetDesired())
			{
				// When meeting the desired level is turned on, the desired details must not be
				// null, or this call throws.
				double desired = this.desired.getDesiredTotal();
				double analyticDouble = analyticOrder * (double) primaryItemSkuItemsPerSku;
				// This check compares only the analytic units with the desired total, while the
				// amount below adds the potential inventory as well.
				if (analyticDouble < desired)
				{
					// Example: a desired total of 100, with 40 in potential stock and an analytic
					// order of 4 × 10, leaves 20 units, so desiredOrder is 2 SKUs unless the
					// threshold adds another full SKU.
					double desiredMinusCurrentInventory = desired - (totalPotentialInventory)
							- (analyticOrder * (double) primaryItemSkuItemsPerSku);
					if (needToAddForThreshold(c,
							desiredMinusCurrentInventory / (double) primaryItemSkuItemsPerSku))
					{
						desiredMinusCurrentInventory += primaryItemSkuItemsPerSku;
					}
					desiredOrder = (int) (desiredMinusCurrentInventory / primaryItemSkuItemsPerSku);
					// A negative shortfall, meaning stock already above the desired level, is
					// clamped to zero.
					if (desiredOrder < 0)
					{
						desiredOrder = 0;
					}
				}
			}
			// The manual amount can be negative and can cancel the other parts, so the sum is
			// clamped at zero before the cost is computed.
			totalOrderQuantity = analyticOrder + desiredOrder + manuallyAddedToOrder;
			if (totalOrderQuantity < 0)
			{
				totalOrderQuantity = 0;
			}
			totalOrderCost = Utils.round(Double.valueOf(primaryItemSkuCost * (double) totalOrderQuantity));
		}
		return totalOrderCost;
	}

	@Override
	public String toString()
	{
		// Shows the base SKU id, which the object column displays.
		return String.valueOf(super.getItemSkuId());
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// Element order must match the columns added in getMetaData, because the table reads
		// values by position.
		if (metaDataIndex == VECTOR_ITEM_SKU_SALES)
		{
			v.addElement(this);
			v.addElement(this.skuRanking);
			v.addElement(this.reorderGroup);
			v.addElement(this.brandName);
			v.addElement(this.itemName);
			v.addElement(SmokeUtils.getPackagingTypeWithQuantity(primaryItemSkuPackagingTypeId, primaryItemSkuItemsPerSku));
			v.addElement(this.QOH);
			v.addElement(this.onUnreceivedOrders);
			v.addElement(this.onBackOrders);
			v.addElement(this.totalPotentialInventory);
			// Without desired details, both desired columns get -9999, so the later values keep
			// their column positions.
			if (desired == null)
			{
				v.addElement(-9999);
				v.addElement(-9999);
			}
			else
			{
				v.addElement(desired.getDesiredBackstock());
				v.addElement(desired.getDesiredDisplay());
			}
			v.addElement(this.quantitySold);
			v.addElement(this.burnRate);
			v.addElement(this.totalNeeded);
			v.addElement(this.primaryItemSkuItemsPerSku);
			v.addElement(analyticOrder);
			v.addElement(desiredOrder);
			v.addElement(this.manuallyAddedToOrder);
			v.addElement(this.totalOrderQuantity);
			v.addElement(this.primaryItemSkuCost);
			v.addElement(this.totalOrderCost);
		}
		return v;
	}

	// Index of the editable manually added column; updated when the metadata is built
	public static int COL_MANUALLY_ADDED_ADDITIONAL_BOXES = 17;

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Any other index returns null.
		if (metaDataIndex == VECTOR_ITEM_SKU_SALES)
		{
			int integerColumnWidth = 50;
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>Item<br>Sku<br>ID</html>", ItemSkuSales.class, null, 2, 1);
			HBTableColumn t1 = new HBTableColumn("<html><center>Item<br>Sku<br>Ranking</html>", Integer.class, null, 0, 30);
			HBTableColumn t2 = new HBTableColumn("<html><center>Reorder<br>Group</html>", Integer.class, null, 0, 30);
			HBTableColumn t3 = new HBTableColumn("Brand", String.class, null, 2, 200);
			HBTableColumn t4 = new HBTableColumn("Item", String.class, null, 2, 200);
			HBTableColumn t5 = new HBTableColumn("<html><center>Package<br>Type</html>", String.class, null, 2, 75);
			HBTableColumn t6 = new HBTableColumn("<html><center>QOH</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t7 = new HBTableColumn("<html><center>On<br>Unreceived<br>Orders</html>", Integer.class, null, 0,
					integerColumnWidth);
			HBTableColumn t8 = new HBTableColumn("<html><center>On<br>Backorders</html>", Integer.class, null, 0,
					integerColumnWidth);
			HBTableColumn t9 = new HBTableColumn("<html><center>Total<br>Potential<br>Inventory</html>", Integer.class, null, 0,
					integerColumnWidth);
			HBTableColumn t10_desiredBackstock = new HBTableColumn("<html><center>Desired<br>Backstock</html>", Double.class,
					null, 0, integerColumnWidth);
			HBTableColumn t11_desiredDisplay = new HBTableColumn("<html><center>Desired<br>Display</html>", Double.class, null,
					0, integerColumnWidth);
			HBTableColumn t12 = new HBTableColumn("Sold", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t13 = new HBTableColumn("<html><center>Daily<br>Burn<br>Rate</html>", Double.class, null, 4,
					integerColumnWidth);
			HBTableColumn t14 = new HBTableColumn("<html><center>Total<br>Needed</html>", Integer.class, null, 0,
					integerColumnWidth);
			HBTableColumn t15 = new HBTableColumn("<html><center>Items<br>Per<br>Sku</html>", Integer.class, null, 0,
					integerColumnWidth);
			HBTableColumn t16 = new HBTableColumn("<html><center>Analytic<br>Order</html>", Integer.class, null, 0,
					integerColumnWidth);
			HBTableColumn t16b = new HBTableColumn("<html><center>Meet<br>Desired<br>Order</html>", Integer.class, null, 0,
					integerColumnWidth);
			HBTableColumn t17_manuallyAdded = new HBTableColumn("<html><center>Manually<br>Added<br>Order</html>", Integer.class,
					null, 0, integerColumnWidth);
			HBTableColumn t18 = new HBTableColumn("<html><center>Total<br>Order</html>", Integer.class, null, 0,
					integerColumnWidth);
			HBTableColumn t19 = new HBTableColumn("<html><center>Sku<br>Cost</html>", Double.class, 0, 4, 100);
			HBTableColumn t20 = new HBTableColumn("<html><center>Total<br>Cost</html>", Double.class, 0, 4, 100);

			// The first column holds this object itself, so a selected row can be mapped back to
			// its ItemSkuSales; only the manual order column can be edited.
			t0.setAsObjectColumn();
			t17_manuallyAdded.setEditable(true);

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
			data.addColumn(t10_desiredBackstock);
			data.addColumn(t11_desiredDisplay);
			data.addColumn(t12);
			data.addColumn(t13);
			data.addColumn(t14);
			data.addColumn(t15);
			data.addColumn(t16);
			data.addColumn(t16b);
			// Read before the manual column is added, so the column count equals that column's
			// index.
			ItemSkuSales.COL_MANUALLY_ADDED_ADDITIONAL_BOXES = data.getColumnCount();
			data.addColumn(t17_manuallyAdded);
			data.addColumn(t18);
			data.addColumn(t19);
			data.addColumn(t20);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// The table sorts rows itself only when the current store's id is 1 or 4.
			if (SmokeUtils.getStore().getId().equals(1)
					|| SmokeUtils.getStore().getId().equals(4))
			{
				data.setSetAutoCreateRowSorter(true);
			}

			return data;
		}
		return null;
	}

	@Override
	public int compareTo(ItemSkuSales o)
	{
		// Sorts by brand, then item name, then pack size. The two names must not be null, and rows
		// where either pack size is null count as equal.
		if (!brandName.equals(o.brandName))
		{
			return brandName.compareTo(o.brandName);
		}
		else if (!itemName.equals(o.itemName))
		{
			return itemName.compareTo(o.itemName);
		}
		else if (primaryItemSkuItemsPerSku != null && o.primaryItemSkuItemsPerSku != null)
		{
			return primaryItemSkuItemsPerSku.compareTo(o.primaryItemSkuItemsPerSku);
		}
		return 0;
	}

	public void setDesiredDetails(DesiredDetails desiredDetails)
	{
		this.desired = desiredDetails;
	}

	public DesiredDetails getDesiredDetails()
	{
		return this.desired;
	}

	//Item Ranking	Reorder Group	Brand	Item	QOH	Sku Cost	Total Quantity	Total Cost
	public LinkedList<Object> getRowForOrder()
	{
		LinkedList<Object> rowForOrder = new LinkedList<Object>();
		rowForOrder.add(skuRanking);
		rowForOrder.add(reorderGroup);
		rowForOrder.add(brandName);
		rowForOrder.add(itemName);
		rowForOrder.add(QOH);
		// Both cost values are formatted into currency strings, while the other values keep their
		// raw types.
		rowForOrder.add(Constants.CURRENCY.format(primaryItemSkuCost));
		rowForOrder.add(totalOrderQuantity);
		rowForOrder.add(Constants.CURRENCY.format(totalOrderCost));

		return rowForOrder;
	}

	@Override
	public String getPackagingTypeWithQuantity()
	{
		return SmokeUtils.getPackagingTypeWithQuantity(primaryItemSkuPackagingTypeId, primaryItemSkuItemsPerSku);
	}
}
