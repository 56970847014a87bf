/*
 * Holds one item's row in a reorder report, combining its SKUs, inventory, sales and order
 * suggestion. The constructor and setMasterSkuInformation set identity and the primary SKU, while
 * addItemSku tracks the smallest pack as the transaction SKU. setInventoryData and setQuantitySold
 * must run before any calculation, since they supply totalPotentialInventory and burnRate. Orders
 * are then computed either by the Original path from Company settings or by the Advanced path from
 * CompanyAnalyticParameters, which are cached per mode and group. getV and getMetaData turn the
 * results into table rows whose value order must match the column order.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBase;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.reporting.ReorderGroup;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

/**
 * Sorts by brand, then item name, then items per SKU, so SKUs of one item sit together in sorted
 * lists.
 */
public class ItemSkuSales extends ItemSkuBase implements Comparable<ItemSkuSales> {

	/**
	 * Built from the class hash code, which can differ between JVM runs, so callers should compare
	 * against these fields rather than stored numbers; the +1 keeps the two table layouts apart.
	 */
	public static final int			MDI_ITEM_SKU_SALES	= ItemSkuSales.class.hashCode();
	public static final int		MDI_ITEM_SKU_SALES_RETAIL_STRENGTH	= ItemSkuSales.class.hashCode() + 1;
	
	private HBInteger						skuRanking				= null;
	private ReorderGroup				reorderGroup			= null;
	private int								brandId					= -1;
	private String							brandName				= null;
	private String							itemName				= null;
	private String							itemNameShort			= null;
	/**
	 * Maps every SKU id added to its items-per-SKU; adding an id again replaces its count.
	 */
	private HashMap<Integer, Integer>		itemSkus				= new HashMap<Integer, Integer>();
	private int								primaryItemSkuPackagingTypeId	= -1;
	/**
	 * Stays null until setMasterSkuInformation runs; while null, every order calculation leaves
	 * the order at zero and makeBackgroundRed returns true.
	 */
	private Integer							primaryItemSkuItemsPerSku		= null; // can be null
	private double							primaryItemSkuCost					= 0;
	/**
	 * Holds the smallest items-per-SKU seen by addItemSku, and transactionItemSkuRetail holds that
	 * SKU's retail.
	 */
	private Integer							transactionItemSkuItemsPerSku		= null;
	private Double							transactionItemSkuRetail			= null;
	
	private DesiredDetails				desired					= null;
	
	private int								quantitySoldRetail					= 0;
	private int								quantitySoldWholesale				= 0;
	private int								quantitySoldTotal					= 0;
	private int								numberOfDays			= 0;
	private double							burnRate				= 0;
	private int								QOH						= 0;
	private int								onUnreceivedOrders		= 0;
	private int								onBackOrders			= 0;
	private int								onWholesaleDraft		= 0;
	private int								onWholesaleBackorder	= 0;
	private int								totalPotentialInventory	= 0;
	private int								totalNeeded				= 0;
	private int								analyticOrder			= 0;
	private int								desiredOrder			= 0;
	private int								manuallyAddedToOrder	= 0;
	private int								totalOrderQuantity		= 0;
	private double							totalOrderCost			= 0;
	private Integer							strength						= null;

	/**
	 * reorderGroup must not be null, because getInteger is called on it here; a group with no
	 * integer is set to group 3.
	 */
	public ItemSkuSales(HBInteger skuRanking, ReorderGroup reorderGroup, int brandId, String brandName, String itemName, String itemNameShort, int itemId, DesiredDetails desired, Integer strength) {
		super(null,itemId,false);
		this.skuRanking = skuRanking;
		this.reorderGroup		= reorderGroup;
		this.brandId			= brandId;
		this.brandName			= brandName;
		this.itemName			= itemName;
		this.itemNameShort		= itemNameShort;
		this.itemId				= itemId;
		this.desired			= desired;
		this.strength			= strength;
		if ( this.reorderGroup.getInteger() == null ) {
			this.reorderGroup.setGroup(3);
		}
	}

	/**
	 * Sets the primary SKU used for cost and box sizes, then registers it through addItemSku so it
	 * can also become the transaction SKU.
	 */
	public void setMasterSkuInformation(int itemSkuId, int itemsPerSku, int packagingTypeId, double cost, double retail, boolean isManfSku) {
		super.setItemSkuId(itemSkuId);
		super.setIsManfSku(isManfSku);
		this.primaryItemSkuItemsPerSku		= itemsPerSku;
		this.primaryItemSkuPackagingTypeId	= packagingTypeId;
		this.primaryItemSkuCost				= cost;
		addItemSku(itemSkuId,itemsPerSku,retail);
	}
	
	@Override
	public boolean makeBackgroundRed() {
		return this.primaryItemSkuItemsPerSku == null;
	}

	/**
	 * The first SKU always becomes the transaction SKU; a later one replaces it only if its pack
	 * is strictly smaller. For example, adding a 10-pack and then a 1-pack leaves the 1-pack and
	 * its retail, and a tie keeps the earlier SKU.
	 */
	public void addItemSku(Integer itemSkuId, int itemsPerSku, double retail) {
		this.itemSkus.put(itemSkuId, itemsPerSku);
		
		if ( this.transactionItemSkuItemsPerSku == null ) {
			this.transactionItemSkuItemsPerSku = itemsPerSku;
			this.transactionItemSkuRetail = retail;
		
		} else if ( itemsPerSku < this.transactionItemSkuItemsPerSku ) {
			this.transactionItemSkuItemsPerSku = itemsPerSku;
			this.transactionItemSkuRetail = retail;
		}
	}
	
	/**
	 * Returns only the retail quantity; wholesale sales count toward burnRate but not here.
	 */
	public int getQuantitySold() {
		return this.quantitySoldRetail;
	}

	public Integer getPrimaryItemSkuId() {
		return super.getItemSkuId();
	}

	public int getBrandId() {
		return this.brandId;
	}

	public String getBrandName() {
		return this.brandName;
	}

	@Override
	public String getItemName() {
		return this.itemName;
	}

	public String getItemNameShort() {
		return this.itemNameShort;
	}

	public double getPrimaryItemSkuCost() {
		return this.primaryItemSkuCost;
	}

	public Integer getPrimaryItemSkuItemsPerSku() {
		return this.primaryItemSkuItemsPerSku;
	}

	public int getTotalOrderQuantity() {
		return this.totalOrderQuantity;
	}

	/**
	 * Must run before the order calculations, which subtract totalPotentialInventory from the
	 * projected need.
	 */
	public void setInventoryData (
			int QOH, 
			int onUnreceivedOrders, 
			int onBackOrders, 
			int onWholesaleDraft,
			int onWholesaleBackorder
	) {
		this.QOH			= QOH;
		this.onUnreceivedOrders	= onUnreceivedOrders;
		this.onBackOrders		= onBackOrders;
		// wholesale quantities are stored with the sign flipped
		this.onWholesaleDraft	= onWholesaleDraft * -1;
		this.onWholesaleBackorder= onWholesaleBackorder * -1;
		// For example QOH 20, 5 unreceived, 0 backordered, 3 on wholesale draft and 2 on wholesale
		// backorder give 20 + 5 + 0 - 3 - 2 = 20.
		this.totalPotentialInventory	= this.QOH + this.onUnreceivedOrders + this.onBackOrders + this.onWholesaleDraft + this.onWholesaleBackorder; 
	}

	/**
	 * burnRate is total units sold per day: 30 retail plus 15 wholesale over 30 days gives 45 / 30
	 * = 1.5.
	 */
	public void setQuantitySold(int quantitySoldRetail, int quantitySoldWholesale, int numberOfDays) {
		this.quantitySoldRetail = quantitySoldRetail;
		this.quantitySoldWholesale = quantitySoldWholesale;
		this.quantitySoldTotal = quantitySoldRetail + quantitySoldWholesale;
		this.numberOfDays = numberOfDays;
		// A numberOfDays of 0 makes the double division yield Infinity, or NaN when nothing sold,
		// before rounding.
		this.burnRate = Utils.round(this.quantitySoldTotal / (double) numberOfDays);
	}

	/**
	 * Joins the SKU ids with commas; HashMap gives them in no fixed order.
	 */
	public String getItemSkuIdsAsList() {
		return Utils.convertCollectionToString(this.itemSkus.keySet(), ",");
	}

	@Override
	public Integer getItemId() {
		return itemId;
	}
	
	@Override
	public Integer getItemSkuId() {
		return getId();
	}

	public int getQOH() {
		return this.QOH;
	}

	
	/**
	 * Stores the manual box count, then reruns the Original totals so the returned cost includes
	 * it.
	 */
	public double setManuallyAddedToOrderOriginal(Company company, int manuallyAddedToOrder) {
		this.manuallyAddedToOrder = manuallyAddedToOrder;
		return calculateTotalOriginal(company);
	}
	
	/**
	 * Stores the manual box count, then reruns calculateTotalAdvanced, which also recomputes the
	 * analytic order.
	 */
	public double setManuallyAddedToOrderAdvanced(int manuallyAddedToOrder) {
		this.manuallyAddedToOrder = manuallyAddedToOrder;
		return calculateTotalAdvanced();
	}

	/**
	 * Original path: order days and add-on thresholds come from Company maps keyed by reorder
	 * group.
	 */
	public double calculateAnalyticsOriginal(Company company) {
		if ( company.orderUseAnalytics() && this.primaryItemSkuItemsPerSku != null ) {
			
			HashMap<Integer, Integer>	daysToOrderMapByGroup	= company.getDaysToOrderMapByGroup();
			int daysToOrderFor;
			
			this.totalNeeded = -1;
			if ( this.reorderGroup != null && reorderGroup.getInteger() != null ) {
				// The map must hold an entry for the item's group, since the lookup is unboxed to
				// int.
				daysToOrderFor = daysToOrderMapByGroup.get(reorderGroup.getInteger());
				// Projected need is days times burn rate minus potential inventory, cut to an int.
				// With 14 days, burn 1.5 and 10 on hand, 21 - 10 = 11 units are needed.
				this.totalNeeded = (int) (daysToOrderFor * this.burnRate - this.totalPotentialInventory);
			}
			
			// A negative need, including -1 for an item without a group, means stock already
			// covers the period, so no boxes are ordered.
			if ( this.totalNeeded < 0 ) {
				this.totalNeeded = 0;
				this.analyticOrder = 0;
			} else {
				// Whole boxes first, then one more if the leftover fraction reaches the threshold.
				// With 11 units and 10 per box, 1 box is ordered; 1.1 boxes leave 0.1, so a
				// threshold of 10 adds a second box and one of 25 does not.
				this.analyticOrder = this.totalNeeded / this.primaryItemSkuItemsPerSku;
				if ( needToAddForThresholdOriginal(company, this.totalNeeded / (double) this.primaryItemSkuItemsPerSku ) ) {
					this.analyticOrder++;
				}
			}
		
		} else {
			this.totalNeeded = 0;
			this.analyticOrder = 0;
		}
		
		// The desired-stock top-up and the final quantity and cost are then worked out from the
		// analytic order just set.
		return calculateTotalOriginal(company);
	}
	
	/**
	 * Advanced path: reorder days and add-on threshold come from the CompanyAnalyticParameters
	 * cached for this item's group.
	 */
	public double calculateAnalyticsAdvanced() {
		
		CompanyAnalyticParameters	cap					= getCompanyAnaylticParameters();
		
		if ( cap != null && cap.useAnalytics() && this.primaryItemSkuItemsPerSku != null ) {
			int daysToOrderFor;
			
			if ( this.reorderGroup != null ) {

				daysToOrderFor = cap.getReorderDays();
				this.totalNeeded = (int) (daysToOrderFor * this.burnRate - this.totalPotentialInventory);
			} else {
				this.totalNeeded = -1;
			}
			
			if ( this.totalNeeded < 0 ) {
				this.totalNeeded = 0;
				this.analyticOrder = 0;
			} else {
				this.analyticOrder = this.totalNeeded / this.primaryItemSkuItemsPerSku;
				if ( needToAddForThresholdAdvanced(cap, this.totalNeeded / (double) this.primaryItemSkuItemsPerSku ) ) {
					this.analyticOrder++;
				}
			}
		} else {
			this.totalNeeded = 0;
			this.analyticOrder = 0;
		}
		
		return calculateTotalAdvanced();
	}

	/**
	 * Only items whose group equals the requested group, or that have no group when none is
	 * requested, qualify; a null on only one side always returns false. Manually added boxes never
	 * make an item reducible.
	 */
	public boolean isReducable(boolean allowDesiredToBeReduced, Integer reorderGroupParam) {
		
		boolean reducable			= false;
		Integer reorderGroupForItem	= null;
		
		if ( this.reorderGroup != null ) {
			reorderGroupForItem = this.reorderGroup.getInteger();
		}
		
		
		// reorderGroup for item is null AND the passed in reorderGroup is null
		if ( reorderGroupForItem == null && reorderGroupParam == null ) {
			
			if ( this.analyticOrder > 0 ) {
				// item qualifies for being added to order via analytics and no specific
				// order group was requested
				reducable = true;
				
			} else if ( allowDesiredToBeReduced ) {
				// no group was assigned to item and no group was passed in.
				// in addition allowDesiredToBeReduced is turned on so we now
				// offer to see if this.desiredOrder > 0
				if ( this.desiredOrder > 0 ) {
					reducable = true;
				}
			}
			
		} else if ( reorderGroupForItem != null && reorderGroupParam != null && reorderGroupForItem.equals(reorderGroupParam) ) {
			
			if ( this.analyticOrder > 0 ) {
				// matching order groups. and there is an order
				reducable = true;
			} else if ( allowDesiredToBeReduced ) {
				if ( this.desiredOrder > 0 ) {
					reducable = true;
				}
			}
		}
		
		return reducable;
	}
	
	/**
	 * Removes one box, analytic boxes first and desired boxes only after analytic reaches zero;
	 * manual boxes are never touched.
	 */
	public boolean reduceBy1(boolean reduceDesired) {
		
		Double d = null;

		// Refreshes totalOrderQuantity and totalOrderCost before the change, so the first log line
		// shows current values.
		d = calculateTotalOrderCost();
		
		LOGGER.info( "analyticOrder = " + this.analyticOrder + " | desiredOrder = "  + desiredOrder + " | " + d);

		boolean reduced = false;
		if ( this.analyticOrder > 0 ) {
			this.analyticOrder--;
			reduced = true;
			
		} else if ( this.desiredOrder > 0 ) {
			this.desiredOrder--;
			reduced = true;
		}
		
		if ( reduced ) {
			// Recomputes quantity and cost after the decrement so totals match the lowered counts.
			d = calculateTotalOrderCost();
			LOGGER.info( "analyticOrder = " + this.analyticOrder + " | desiredOrder = "  + desiredOrder + " | " + d);
		}
		
		return reduced;
	}
	
	/**
	 * companyId, cap and mode are shared by the Advanced path; cap is filled once and kept until
	 * setDesiredProfiles replaces it.
	 */
	Integer companyId = null;
	CompanyAnalyticParameters cap = null;
	CompanyAnalyticOrderMode mode = null;
	
	/**
	 * mode must be non-null here, because setRankingColors reads group percentages from it; a cap
	 * that is already cached is not refreshed.
	 */
	public void setCompanyMode(Integer companyId,CompanyAnalyticOrderMode mode) {
		this.companyId = companyId;
		this.mode = mode;

		setRankingColors();
	}
	
	/**
	 * Falls back to the application-wide ordering mode when none was set, and keeps it.
	 */
	private CompanyAnalyticOrderMode getMode () {
		if ( this.mode == null ) {
			this.mode = SmokeUtils.getAnalyticModeOrdering();
		}

		return this.mode;
	}
	
	
	/**
	 * Looks up parameters for companyId and the item's group on first use and caches them; a null
	 * result is looked up again on the next call.
	 */
	private CompanyAnalyticParameters getCompanyAnaylticParameters() {
		if ( this.cap == null ) {
			CompanyAnalyticOrderMode mode = getMode();
			this.cap = mode.getCompanyAnalyticParametersObject(this.companyId, this.reorderGroup.getInteger());
		}

		return this.cap;
	}
	
	/**
	 * Recomputes the analytic order the same way as calculateAnalyticsAdvanced, so this call alone
	 * refreshes every Advanced total.
	 */
	public double calculateTotalAdvanced() {

		CompanyAnalyticParameters	cap					= getCompanyAnaylticParameters();
		
		if ( cap != null && cap.useAnalytics() && this.primaryItemSkuItemsPerSku != null ) {
			int daysToOrderFor;
			
			if ( this.reorderGroup != null ) {

				daysToOrderFor = getCompanyAnaylticParameters().getReorderDays();
				this.totalNeeded = (int) (daysToOrderFor * this.burnRate - this.totalPotentialInventory);
			} else {
				this.totalNeeded = -1;
			}
			
			if ( this.totalNeeded < 0 ) {
				this.totalNeeded = 0;
				this.analyticOrder = 0;
			} else {
				this.analyticOrder = this.totalNeeded / this.primaryItemSkuItemsPerSku;
				if ( needToAddForThresholdAdvanced(cap, this.totalNeeded / (double) this.primaryItemSkuItemsPerSku ) ) {
					this.analyticOrder++;
				}
			}
		} else {
			this.totalNeeded = 0;
			this.analyticOrder = 0;
		}
		
		// By this point getCompanyAnaylticParameters has run, so this.mode is set for the group-3
		// fallback inside calculateTotalUpgraded.
		return calculateTotalUpgraded(cap);
	}
	
	/**
	 * Without a primary SKU nothing is recomputed and the previously stored cost, 0 at first, is
	 * returned.
	 */
	private double calculateTotalUpgraded(
			CompanyAnalyticParameters cap
	) {
		if ( this.primaryItemSkuItemsPerSku != null ) {

			double desired;
			double analyticDouble;
			double desiredMinusCurrentInventory;

			this.desiredOrder = 0;
			
			CompanyAnalyticParameters	capForDesired			= cap;
			if ( capForDesired == null ) {
				// With no parameters for the item's group, group 3's parameters decide the
				// desired-stock rule.
				capForDesired			= this.mode.getCompanyAnalyticParametersObject(this.companyId,3);
			}
			
			if ( capForDesired != null && capForDesired.alwaysMeetDesired() && this.desired != null ) {
				desired = this.desired.getDesiredTotal();
				// Desired top-up only applies while the analytic boxes, counted in units, fall
				// short of the desired total.
				analyticDouble = (double) this.analyticOrder * this.primaryItemSkuItemsPerSku;
				if ( analyticDouble < desired ) {

					// Units still missing after potential inventory and analytic boxes. With
					// desired 48, inventory 20 and one 10-pack analytic box, 48 - 20 - 10 = 18
					// units, or 1.8 boxes.
					desiredMinusCurrentInventory = desired - this.totalPotentialInventory - analyticDouble;
					if ( needToAddForThresholdAdvanced(capForDesired, desiredMinusCurrentInventory / this.primaryItemSkuItemsPerSku) ) {
						// Adding one box's units before truncating rounds up: 18 becomes 28, which
						// gives 2 desired boxes instead of 1.
						desiredMinusCurrentInventory += this.primaryItemSkuItemsPerSku;
					}
					this.desiredOrder = (int) (desiredMinusCurrentInventory / this.primaryItemSkuItemsPerSku);
					// A negative shortfall, when inventory already exceeds desired, truncates to a
					// negative count that is floored to 0.
					if ( this.desiredOrder < 0 ) {
						this.desiredOrder = 0;
					}
				}
			}
		
			// totals amounts where analytics and desired amounts sold
			// are calculated
			this.totalOrderCost = calculateTotalOrderCost();
		}
		
		return this.totalOrderCost;
	}

	/**
	 * Sums analytic, desired and manual boxes; a negative manual count can lower it, and the sum
	 * is floored at 0. For example 3 boxes at 12.50 cost 37.50, while 2 analytic and -3 manual
	 * give 0.
	 */
	private double calculateTotalOrderCost() {
		this.totalOrderQuantity = analyticOrder + desiredOrder + manuallyAddedToOrder;
		if ( this.totalOrderQuantity < 0 ) {
			this.totalOrderQuantity = 0;
		}
		this.totalOrderCost = Utils.round(this.primaryItemSkuCost * this.totalOrderQuantity);
		return this.totalOrderCost;
	}
	
	public double getTotalOrderCost() {
		return this.totalOrderCost;
	}
	
	/**
	 * Returns false when the item has no group; otherwise the group must be in the threshold map,
	 * since the value is unboxed to int.
	 */
	private boolean needToAddForThresholdOriginal(Company company, double value) {
		
		boolean addOn = false;
		
		if (this.reorderGroup != null && reorderGroup.getInteger() != null) {
			final int threshold				= company.getThresholdMapByGroup().get(reorderGroup.getInteger());
			
			// Thresholds are whole percentages, so 25 becomes 0.25 and is compared with the
			// decimal part of value.
			double thresholdPercentage = (double)threshold / 100.0;
			
			double leftover = Utils.getDecimalInDouble(value);

			if ( leftover >= thresholdPercentage ) {
				addOn = true;
			}
		}

		return addOn;
		
	}

	/**
	 * cap must be non-null; both callers pass parameters only after checking them for null.
	 */
	private boolean needToAddForThresholdAdvanced(CompanyAnalyticParameters cap, double value) {
		boolean addOn = false;
		
		if (this.reorderGroup != null) {
			final int threshold	= cap.getAddOnBoxThreshold();
			
			double thresholdPercentage = (double)threshold / 100.0;
			
			double leftover = Utils.getDecimalInDouble(value);

			if ( leftover >= thresholdPercentage ) {
				addOn = true;
			}
		}

		return addOn;
	}
	
	/**
	 * Same desired top-up and totals as calculateTotalUpgraded, but the meet-desired switch and
	 * thresholds come from Company.
	 */
	private double calculateTotalOriginal(Company company) {
		if ( this.primaryItemSkuItemsPerSku != null ) {

			double desired;
			double analyticDouble;
			double desiredMinusCurrentInventory;
			
			this.desiredOrder = 0;

			if ( company.orderingMeetDesired() && this.desired != null ) {
				desired = this.desired.getDesiredTotal();
				analyticDouble = (double) this.analyticOrder * this.primaryItemSkuItemsPerSku;
				if ( analyticDouble < desired ) {

					desiredMinusCurrentInventory = desired - this.totalPotentialInventory - analyticDouble;
					if ( needToAddForThresholdOriginal(company, desiredMinusCurrentInventory / this.primaryItemSkuItemsPerSku) ) {
						desiredMinusCurrentInventory += this.primaryItemSkuItemsPerSku;
					}
					this.desiredOrder = (int) (desiredMinusCurrentInventory / this.primaryItemSkuItemsPerSku);
					if ( this.desiredOrder < 0 ) {
						this.desiredOrder = 0;
					}
				}
			}
			this.totalOrderQuantity = analyticOrder + desiredOrder + manuallyAddedToOrder;
			if ( this.totalOrderQuantity < 0 ) {
				this.totalOrderQuantity = 0;
			}
			this.totalOrderCost = Utils.round(this.primaryItemSkuCost * this.totalOrderQuantity);
		}
		
		return this.totalOrderCost;
	}
	
	@Override
	public String toString() {
		
		if ( showSellingData && sellingMode != null ) {
			String s = this.brandName + "<br>" + this.itemName + "<br>QOH: " + getQOH() + " | ";
			
			if ( sellingMode == 0 ) {
				s += "SUPPLY: " + getSupplyDays() + " DAYS";

			} else if ( sellingMode == 1 ) {
				s += "SUPPLY: " + getSupplyDays() + " DAYS";

			} else if ( sellingMode == 2 ) {
				s += "SOLD IN LAST " + this.xMonths + " MONTHS: " + this.soldInXMonths;
			}
			
			s += " | " + Constants.CURRENCY.format( getTransactionItemSkuRetail() );
			
			return Utils.wrapHTMLCenter(s);
			
		} else {
			return String.valueOf(super.getItemSkuId());
		}
	}
	
	/**
	 * Builds 44-character centred lines, cutting longer names at 44; sellingMode must be set
	 * first, since it is unboxed in the comparisons.
	 */
	public LinkedList<String> getLines() {
		LinkedList<String> lines = new LinkedList<String>();
		
		if ( getBrandName().length() > 44 ) {
			lines.add(Utils.centerText(44,this.brandName.substring(0,44)));
		} else {
			lines.add(Utils.centerText(44,this.brandName));
		}
	
	
		if ( this.itemName.length() > 44 ) {
			lines.add(Utils.centerText(44,this.itemName.substring(0,44)));
		} else {
			lines.add(Utils.centerText(44,this.itemName));
		}

		lines.add(Utils.centerText(44,Constants.CURRENCY.format(getTransactionItemSkuRetail()) + " | QOH: " + QOH));
		
		if ( sellingMode == 0 ) {
			lines.add(Utils.centerText(44,"SUPPLY: " + getSupplyDays()));
		
		} else if ( sellingMode == 1 ) {
			lines.add(Utils.centerText(44,"SUPPLY: " + getSupplyDays()));

		} else if ( sellingMode == 2 ) {
			lines.add(Utils.centerText(44,"SOLD IN LAST " + this.xMonths + " MONTHS: " + this.soldInXMonths));
		}
		
		return lines;
	}

	/**
	 * Stores the figures shown by selling mode 2.
	 */
	public void soldInLastXMonths(int xMonths, int soldInXMonths) {
		this.soldInXMonths = soldInXMonths;
		this.xMonths = xMonths;
	}
	
	Integer xMonths = null;
	Integer soldInXMonths = null;
	Integer supply = null;
	Double supplyDouble = null;
	
	/**
	 * Days of stock left at the current burn rate, e.g. QOH 30 at 1.5 per day gives 20; computed
	 * once and kept, so later QOH or burn rate changes are not reflected.
	 */
	private int getSupplyDays() {
		
		if ( supply == null ) {
			supply = Utils.doubleRoundAndGetIntegerPortion(QOH / this.burnRate);
		}
		
		return supply;
	}

	public double getSupplyDaysAsDouble() {

		if ( supplyDouble == null ) {
			// A zero burn rate gives Infinity or NaN here, which the validity check below replaces
			// with 0.
			supplyDouble = Utils.round(QOH / this.burnRate);
			
			if ( !Utils.isValidDouble(supplyDouble) ) {
				supplyDouble = 0d;
			}
		}

		return supplyDouble;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		if ( metaDataIndex == MDI_ITEM_SKU_SALES ) {
			v.addElement(this);
			v.addElement(skuRanking);
			v.addElement(this.reorderGroup);
			v.addElement(this.brandName);
			v.addElement(this.itemName);
			v.addElement(SmokeUtils.getPackagingTypeWithQuantity(this.primaryItemSkuPackagingTypeId, this.primaryItemSkuItemsPerSku));
			v.addElement(this.QOH);
			
			if ( this.onUnreceivedOrders == 0 ) {
				v.addElement(null);
			} else {
				v.addElement(this.onUnreceivedOrders);
			}

			if ( this.onBackOrders == 0 ) {
				v.addElement(null);
			} else {
				v.addElement(this.onBackOrders);
			}

			if ( this.onWholesaleDraft == 0 ) {
				v.addElement(null);
			} else {
				v.addElement(this.onWholesaleDraft);
			}

			if ( this.onWholesaleBackorder == 0 ) {
				v.addElement(null);
			} else {
				v.addElement(this.onWholesaleBackorder);
			}

			v.addElement(this.totalPotentialInventory);
			if ( desired == null ) {
				v.addElement(null);
				v.addElement(null);
			} else {
				if ( desired.getDesiredDisplay() == 0 ) {
					v.addElement(null);
				} else {
					v.addElement(desired.getDesiredDisplay());
				}
				
				if ( desired.getDesiredBackstock() == 0 ) {
					v.addElement(null);
				} else {
					v.addElement(desired.getDesiredBackstock());
				}
			}
			
			
			if ( this.quantitySoldRetail == 0 ) {
				v.addElement(null);
			} else {
			    v.addElement(this.quantitySoldRetail);
			}

			if ( this.quantitySoldWholesale == 0 ) {
				v.addElement(null);
			} else {
			    v.addElement(this.quantitySoldWholesale);
			}

			if ( this.quantitySoldTotal == 0 ) {
				v.addElement(null);
			} else {
			    v.addElement(this.quantitySoldTotal);
			}

			
			if ( this.burnRate == 0 ) {
				v.addElement(null);
			} else {
			    v.addElement(this.burnRate);
			}

			if ( this.totalNeeded == 0 ) {
				v.addElement(null);
			} else {
			    v.addElement(this.totalNeeded);
			}
			
			
			v.addElement(this.primaryItemSkuItemsPerSku);
			
			if ( this.analyticOrder == 0 ) {
				v.addElement(null);
			} else {
				v.addElement(this.analyticOrder);
			}

			if ( this.desiredOrder == 0 ) {
				v.addElement(null);
			} else {
				v.addElement(this.desiredOrder);
			}

			v.addElement(this.manuallyAddedToOrder);

			if ( this.totalOrderQuantity == 0 ) {
				v.addElement(null);
			} else {
				v.addElement(this.totalOrderQuantity);
			}

			v.addElement(this.primaryItemSkuCost);
			v.addElement(this.totalOrderCost);
			
		} else if ( metaDataIndex == MDI_ITEM_SKU_SALES_RETAIL_STRENGTH ) {
			v.addElement(this);
			v.addElement(this.brandName);
			v.addElement(this.itemName);
			v.addElement(this.transactionItemSkuRetail);
			// Out-of-range or missing strength is changed to 1 on the object itself, which
			// getGroupingValue then also returns.
			if ( this.strength == null || this.strength < 1 || this.strength > 6 ) {
				this.strength = 1;
			}
			v.addElement(SMoKEMetaData.getStrengths().get(this.strength).getValue());
		}
		
		return v;
	}
	
	public double getBurnRate() {
		return this.burnRate;
	}
	
	/**
	 * Starts at 20 but is overwritten in getMetaData with the column count taken just before the
	 * manual column is added, so the editable column can be found.
	 */
	public static int	COL_MANUALLY_ADDED_ADDITIONAL_BOXES		= 20;
	/**
	 * Returns null for any index other than the two constants.
	 */
	public static HBTableMetaData getMetaData( HBUser user, CallbackHBTable callback, int metaDataIndex ) {

		if ( metaDataIndex == MDI_ITEM_SKU_SALES ) {
			
			final int integerColumnWidth = 50;
			
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex );
	
			
			// Hidden column carrying the row object itself, matching getV's first element.
			HBTableColumn t0	= new HBTableColumn("<html><center>Item<br>Sku<br>ID</html>", ItemSkuSales.class, null, 2, 1);
			HBTableColumn t1	= new HBTableColumn("<html><center>Item<br>Ranking</html>", HBInteger.class, null, 0, 30);
			HBTableColumn t2	= new HBTableColumn("<html><center>Order<br>Group</html>", HBInteger.class, null, 0, 30);
			HBTableColumn t3	= new HBTableColumn("Brand", String.class, null, 2, 200);
			HBTableColumn t4	= new HBTableColumn("Item", String.class, null, 2, 200);
			HBTableColumn t5	= new HBTableColumn("<html><center>Package<br>Type</html>", String.class, null, 2, integerColumnWidth + 25);
			HBTableColumn t6	= new HBTableColumn("<html><center>QOH</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t7	= new HBTableColumn("<html><center>On<br>Unreceived<br>Orders</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t8	= new HBTableColumn("<html><center>On<br>Backorders</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t8a	= new HBTableColumn("<html><center>On<br>Draft<br>Wholesale</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t8b	= new HBTableColumn("<html><center>On<br>Backorder<br>Wholesale</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t9	= new HBTableColumn("<html><center>Total<br>Potential<br>Inventory</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t11_desiredDisplay	= new HBTableColumn("<html><center>Desired<br>Display</html>", Double.class, null, 0, integerColumnWidth);
			HBTableColumn t10_desiredBackstock	= new HBTableColumn("<html><center>Desired<br>Backstock</html>", Double.class, null, 0, integerColumnWidth);
			HBTableColumn t12a	= new HBTableColumn("<html><center>Sales<br>Retail", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t12b	= new HBTableColumn("<html><center>Sales<br>Wholesale", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t12c	= new HBTableColumn("<html><center>Sales<br>Total", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t13	= new HBTableColumn("<html><center>Daily<br>Burn<br>Rate</html>", Double.class, null, 4, integerColumnWidth);
			HBTableColumn t14	= new HBTableColumn("<html><center>Total<br>Needed</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t15	= new HBTableColumn("<html><center>Items<br>Per<br>Sku</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t16	= new HBTableColumn("<html><center>Analytic<br>Order</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t16b	= new HBTableColumn("<html><center>Meet<br>Desired<br>Order</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t17_manuallyAdded	= new HBTableColumn("<html><center>Manually<br>Added<br>Order</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t18	= new HBTableColumn("<html><center>Total<br>Order</html>", Integer.class, null, 0, integerColumnWidth);
			HBTableColumn t19	= new HBTableColumn("<html><center>Sku<br>Cost</html>", Double.class, 0, 4, 100);
			HBTableColumn t20	= new HBTableColumn("<html><center>Total<br>Cost</html>", Double.class, 0, 4, 100);
			
			t0.setAsObjectColumn();
			t0.setHidden();

			// Ranking and group cells take their background from their object, using the gradient
			// set in setRankingColors.
			t1.isSetBackgroundColorFromObject();
			t2.isSetBackgroundColorFromObject();
			// Only the manual box column is editable; edits are expected to flow back through the
			// setManuallyAddedToOrder methods.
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
			data.addColumn(t8a);
			data.addColumn(t8b);
			data.addColumn(t9);
			data.addColumn(t11_desiredDisplay);
			data.addColumn(t10_desiredBackstock);
			data.addColumn(t12a);
			data.addColumn(t12b);
			data.addColumn(t12c);
			data.addColumn(t13);
			data.addColumn(t14);
			data.addColumn(t15);
			data.addColumn(t16);
			data.addColumn(t16b);
			// Read before t17 is added, so it holds the position of the manual column.
			ItemSkuSales.COL_MANUALLY_ADDED_ADDITIONAL_BOXES = data.getColumnCount();
			data.addColumn(t17_manuallyAdded);
			data.addColumn(t18);
			data.addColumn(t19);
			data.addColumn(t20);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setSetAutoCreateRowSorter(true);
			return data;
			
		} else if ( metaDataIndex == MDI_ITEM_SKU_SALES_RETAIL_STRENGTH ) {
			
			final int integerColumnWidth = 50;
			
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex );
	
			
			HBTableColumn t0	= new HBTableColumn("<html><center>Item<br>Sku<br>ID</html>", ItemSkuSales.class, null, 2, 1);
			HBTableColumn t1	= new HBTableColumn("Brand", String.class, null, 2, 200);
			HBTableColumn t2	= new HBTableColumn("Item", String.class, null, 2, 200);
			HBTableColumn t3	= new HBTableColumn("<html><center>Retail</html>", Double.class, 0, 4, integerColumnWidth);
			HBTableColumn t4	= new HBTableColumn("<html><center>Strength</html>", String.class, null, 0, integerColumnWidth);
			
			t0.setAsObjectColumn();
			t0.setHidden();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setSetAutoCreateRowSorter(true);

			return data;
		}
		
		return null;
	}
	
	@Override
	public int compareTo(ItemSkuSales o) {
		
		// Returns 0 when brand and name match and either items-per-SKU is null, so such rows keep
		// no defined order among themselves.
		if ( ! this.brandName.equals(o.brandName) ) {
			return this.brandName.compareTo(o.brandName);
			
		} else if ( ! this.itemName.equals(o.itemName) ) {
			return this.itemName.compareTo(o.itemName);
			
		} else if ( this.primaryItemSkuItemsPerSku != null && o.primaryItemSkuItemsPerSku != null ) {
			return this.primaryItemSkuItemsPerSku.compareTo(o.primaryItemSkuItemsPerSku);
		}
		
		return 0;
	}

	public void setDesiredDetails(DesiredDetails desiredDetails) {
		this.desired = desiredDetails;
	}

	public DesiredDetails getDesiredDetails() {
		return this.desired;
	}

	/**
	 * Compact order-sheet row with cost and total formatted as currency, taken from the last
	 * totals calculation.
	 */
	public LinkedList<Object> getRowForOrder() {
		LinkedList<Object>			rowForOrder			= new LinkedList<Object>();
		
		rowForOrder.add(skuRanking);
		rowForOrder.add(this.reorderGroup);
		rowForOrder.add(this.brandName);
		rowForOrder.add(this.itemName);
		rowForOrder.add(QOH);
		rowForOrder.add(Constants.CURRENCY.format(primaryItemSkuCost));
		rowForOrder.add(this.totalOrderQuantity);
		rowForOrder.add(Constants.CURRENCY.format(this.totalOrderCost));
		
		return rowForOrder;
	}
	
	@Override
	public String getPackagingTypeWithQuantity() {
		return SmokeUtils.getPackagingTypeWithQuantity(this.primaryItemSkuPackagingTypeId, this.primaryItemSkuItemsPerSku);
	}

	@Override
	public String getToolTip() {

		String s = "BURN RATE BASED ON LAST " + this.numberOfDays + " DAYS";
		HBItem item = getItem();
		if ( item != null ) {
			s += "<br><br>" + item.getToolTip();
		} 
		return s;
	}
	
	private HBItem item = null;
	/**
	 * Loads the item from the database on first use and caches it; a null result is fetched again
	 * next time.
	 */
	public HBItem getItem() {
		if ( this.item == null ) {
			this.item = SmokeUtils.getDB().itemGetFromId(getItemId()); 
		}
		
		return this.item;
	}

	public int getPrimaryItemSkuPackagingTypeId() {
		return this.primaryItemSkuPackagingTypeId;
	}
	
	/**
	 * Replaces the cached parameters with those for this group, falling back to group 3; that
	 * fallback must exist, because its profile is read without a null check. companyId is used
	 * here but not stored.
	 */
	public void setDesiredProfiles(Integer companyId, CompanyAnalyticOrderMode mode) {
		this.mode								= mode;
		if ( this.reorderGroup != null ) {
			this.cap							= mode.getCompanyAnalyticParametersObject(companyId, this.reorderGroup.getInteger());
		}
		
		CompanyAnalyticParameters	capForDesired			= this.cap;
		if ( capForDesired == null ) {
			capForDesired			= mode.getCompanyAnalyticParametersObject(companyId,3);
		}
		
		DesiredBackstockDisplayProfile desiredProfile = capForDesired.getDesiredProfile();
		
		executeDesiredProfile(desiredProfile);
		
	}
	
	/**
	 * Group 1 uses the first profile, group 2 the second, and every other group, including none,
	 * the third.
	 */
	public void setDesiredProfiles(
				final DesiredBackstockDisplayProfile desiredProfile1,
				final DesiredBackstockDisplayProfile desiredProfile2,
				final DesiredBackstockDisplayProfile desiredProfile3
	) {
		DesiredBackstockDisplayProfile profile = desiredProfile3;
		if ( this.reorderGroup != null && this.reorderGroup.getInteger() != null ) {
			if ( this.reorderGroup.getInteger() == 1 ) {
				profile = desiredProfile1;
			} else if ( this.reorderGroup.getInteger() == 2 ) {
				profile = desiredProfile2;
		
			} 
				
		}
		
		executeDesiredProfile(profile);
	}

	/**
	 * A null profile or action 0 leaves desired unchanged, and so does any action other than 1 or
	 * 2.
	 */
	private void executeDesiredProfile(final DesiredBackstockDisplayProfile profile) {
		if ( 
				profile != null
				&&
				profile.getAction().intValue() != 0
		) {
			// 2 = from burn rate, 1 = relative to items per sku
			if ( profile.getAction().intValue() == 2 ) {
				this.desired = profile.assignDesiredFromBurnRate(this);
				
			} else if ( profile.getAction().intValue() == 1 ) {
				this.desired = profile.assignRelativeToItemsPerSku(this);
			}
		
		}
	}

	public int getManuallyAddedToOrder() {
		return this.manuallyAddedToOrder;
	}

	/**
	 * reorderGroup must be non-null, as it is dereferenced without a check.
	 */
	public Integer getReorderGroup() {
		return this.reorderGroup.getInteger();
	}

	public Double getTransactionItemSkuRetail() {
		return transactionItemSkuRetail;
	}

	public Integer getGroupingValue() {
		return this.strength;
	}

	
	boolean showSellingData = false;
	Integer sellingMode = null;
	public void setShowSellingData(int sellingMode) {
		this.showSellingData = true;
		this.sellingMode = sellingMode;
	}

	/**
	 * Refreshes the displayed name, id, QOH and retail from the item; the cached supply days are
	 * not recomputed.
	 */
	public void updateDisplay(HBItem item) {
		this.itemName = item.getName();
		this.itemId		= item.getId();
		this.QOH = item.getQOH();
		
		ItemSku ts = item.getTransactionSku(true);
		
		if ( ts != null ) {
			this.transactionItemSkuRetail	= ts.getRetail();
		} else {
			// Without a transaction SKU the fixed 9999.99 is stored as the retail.
			this.transactionItemSkuRetail	= 9999.99;
		}
	}

	public void setStrength(Integer strength) {
		this.strength = strength;
	}

	/**
	 * Splits the ranking range at the group 1 and group 1+2 percentage points, padded by 5% of the
	 * total. With total 200, group1 20 and group2 30, buffer 10 and ends 40 and 100 give bounds
	 * 30, 50, 90, 110, 110.
	 */
	public void setRankingColors() {
		Integer group1 = this.mode.getGroup1();
		Integer group2 = this.mode.getGroup2();
		// The group 3 value is fetched but not used; groups 1 and 2 must be non-null, since they
		// are unboxed below.
		this.mode.getGroup3();
		
		int total = reorderGroup.getTotal();
		int buffer = (int)(total * 0.05);
		
		double group1EndD = total * (group1 / 100.0);
		double group2EndD = total * ((group1+group2) / 100.0);
		
		Integer group1End = (int) group1EndD;
		Integer group2End = (int) group2EndD;
		
		Integer green = group1End.intValue() - buffer;
		
		Integer greenYellow = group1End.intValue() + buffer;
		Integer yellow = group2End.intValue() - buffer;
		Integer orange = group2End.intValue() + buffer;
		
		Integer orangeRed = orange;
		
		skuRanking.setRangeForGradient(
				green,
				greenYellow,
				yellow,
				orange,
				orangeRed
		);
	}

}
