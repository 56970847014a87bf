/*
 * Accumulates one item's sales over a report run and derives cost, profit and margin from them.
 * addEntry adds quantity and retail amount. The cost-based getters fetch the average cost once
 * from SmokeUtils and cache every derived value, so all addEntry calls must come before the first
 * such getter or the cached figures miss later sales. compareTo sorts by whatever field the static
 * CompanyReportGenerator.HOW_TO_SORT selects at the moment of comparison.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.HBItem;

import org.joda.time.DateTime;

public class ItemReport implements Comparable<ItemReport> {
        
    private String brandName = null;
    private int brandId = -1;
    
    private HBItem item = null;
    
    /**
     * Null in these fields means not yet computed; totalRetail starts at zero instead because
     * addEntry adds to it.
     */
    private Double averageCost = null;
    private Double totalCost = null;
    private Double totalRetail = (double) 0;
    private Double totalProfit = null;
    private Double totalProfitPercentage = null;
    private Double amountInInventory = null;
    private int totalSold = 0;
    
    public ItemReport(String brandName, int brandId, HBItem item){
        this.brandName = brandName;
        this.brandId = brandId;
        this.item = item;
    }
    
    public double getTotalRetail(){
        return Utils.round(totalRetail);
    }
    
    public int getTotalSold(){
        return totalSold;
    }
    
    public Double getAverageCost(){
        if (averageCost == null){
            // Average cost is looked up for the item's present QOH at the current time and cached,
            // so repeated reads do not look it up again.
            averageCost = SmokeUtils.getAverageCostForItem(item.getItemId(), item.getQOH(), new DateTime(), false).getAverageCost();
        }
        return averageCost;
    }
    
    public double getTotalCost(){
        if (totalCost == null){
            // For example, an average cost of 2.5 and 4 sold give 10.0, and a retail of 15 then
            // gives a profit of 5.0.
            totalCost = Utils.round(getAverageCost() * totalSold);
        }
        return totalCost;
    }
    
    public double getTotalProfit(){
        if (totalProfit == null){
            totalProfit = Utils.round(getTotalRetail() - getTotalCost());
        }
        return totalProfit;
    }
    
    public double getProfitPercentage(){
        if (totalProfitPercentage == null){
            if (getTotalRetail() > 0){
                // The margin is multiplied by 100, e.g. retail 10 and cost 6 gives 40.
                totalProfitPercentage = Utils.round(((getTotalRetail() - getTotalCost()) / getTotalRetail()) * (double) 100);
            } else {	
                // With no retail, the margin is set to 0 rather than dividing by zero.
                totalProfitPercentage = (double) 0;
            }
        }
        return totalProfitPercentage;
    }
    
    public void addEntry(int quantity, double amount){
        totalSold += quantity;
        totalRetail += amount;
    }

	@Override
	public int compareTo(ItemReport o) {
		
		int compareResult = 0;
		
		// 0 = brand and item name, 1 = quantity on hand, 2 = quantity sold,
		// 3 = total retail, 4 = total profit, 5 = profit percentage
		switch (CompanyReportGenerator.HOW_TO_SORT){
			case 0:
				String thisBrandItem = brandName + " " + this.getItem().getName();
				String passInBrandItem = o.brandName + " " + o.getItem().getName();
				compareResult = thisBrandItem.compareTo(passInBrandItem);
				break;
			case 1:
				// Cases 1 to 5 compare the other report against this one, so larger values sort
				// first. For example, under 2, this report with 5 sold against one with 3 gives a
				// negative result. Case 0 sorts ascending, and any other value leaves all reports
				// equal.
				compareResult = (o.getItem().getQOH()).compareTo(this.getItem().getQOH());
				break;
			case 2:
				compareResult = (new Integer(o.getTotalSold())).compareTo(new Integer(this.getTotalSold()));
				break;
			case 3:
				compareResult = (new Double(o.getTotalRetail())).compareTo(new Double(this.getTotalRetail()));
				break;
			case 4:
				compareResult = (new Double(o.getTotalProfit())).compareTo(new Double(this.getTotalProfit()));
				break;
			case 5:
				compareResult = (new Double(o.getProfitPercentage())).compareTo(new Double(this.getProfitPercentage()));
				break;
		}
		
		return compareResult;
	}


	/**
	 * @return the item
	 */
	public HBItem getItem() {
		return item;
	}

	/**
	 * @return the brandName
	 */
	public String getBrandName() {
		return brandName;
	}
	
	public String getItemName(){
		return getItem().getName();
	}

	/**
	 * @return the brandId
	 */
	public int getBrandId() {
		return brandId;
	}
	
	public int getItemsInInventory(){
		return getItem().getQOH();
	}
	
	public double getAmountInInventory(){
		if (amountInInventory == null){
			// Inventory value is average cost times QOH, rounded and cached like the other derived
			// figures.
			amountInInventory = Utils.round((double) getAverageCost() * (double) getItemsInInventory());
		}
		return amountInInventory;
	}
}
