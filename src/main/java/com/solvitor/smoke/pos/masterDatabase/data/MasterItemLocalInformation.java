/*
 * Pairs a master item with the local item and SKU row linked to it, carrying the SKU's active flag
 * and its local cost. getStoreCost lazily builds a currency value from the local cost and attaches
 * the master cost as its comparison value. reloadStoreCostX clears that cached value and rebuilds
 * it.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBCurrency;
import com.solvitor.smoke.pos.data.components.HBObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class MasterItemLocalInformation extends HBObject {

	/**
	 * Joins cigar and itemSku on the item id, keeps rows with masterSku = 1, and aliases the
	 * columns to the names that createFromResultSet reads.
	 */
	public static final String QUERY = "select masterItemId, cigar.id as itemId, itemSku.id as itemSkuId, itemSku.active as active, cost from cigar, itemSku where cigar.id = itemId and masterSku = 1 and masterItemId";	
	
	private Integer masterItemId = null;
	private Integer itemId = null;
	private Integer itemSkuId = null;
	private boolean active = true;
	private Double costLocalItem = null;
	
	/**
	 * When true, the master cost is attached for comparison only if the SKU is active locally.
	 */
	private boolean onlyShowCostDifferenceIfActiveLocally = false;
	
	private HBCurrency storeCost = null; 
	
	///////////////////////////////////////
	// Constructors
	///////////////////////////////////////
	
	public MasterItemLocalInformation(Integer masterItemId, Integer itemId, Integer itemSkuId, boolean active, Double costLocalItem, boolean onlyShowCostDifferenceIfActiveLocally) {
		this.masterItemId = masterItemId;
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.active = active;
		this.costLocalItem = costLocalItem;

		this.onlyShowCostDifferenceIfActiveLocally = onlyShowCostDifferenceIfActiveLocally;
	}

	///////////////////////////////////////
	// Getters / Setters
	///////////////////////////////////////

	@Override
	public Integer getItemId() {
		return itemId;
	}

	@Override
	public Integer getItemSkuId() {
		return itemSkuId;
	}

	public Integer getMasterItemId() {
		return masterItemId;
	}

	public boolean isActive() {
		return active;
	}

	public void reloadStoreCostX(Double costMasterItem) {
		this.storeCost = null;
		getStoreCost(costMasterItem);
	}
	
	protected HBCurrency getStoreCost(Double costMasterItem) {
		// The result is cached, so after the first call the argument is ignored until
		// reloadStoreCostX clears the cache. For example, with a master cost of 12.5, the flag
		// true and active false, setCost stays false and the compare value is null; with the flag
		// false it would be 12.5.
		if (this.storeCost == null) {
			this.storeCost = new HBCurrency(this.costLocalItem, false);
	    	boolean setCost = false;
	    	// 99999.99 marks an unknown master cost
	    	if (costMasterItem != null && 99999.99 != costMasterItem.doubleValue()) {
	    		if (this.onlyShowCostDifferenceIfActiveLocally) {
	    			if (this.active) {
	    		    	setCost = true;
	    			}
	    		} else {
	    			setCost = true;
	    		}
	    	}

	    	if (setCost) {
	    		this.storeCost.setCompareValue(costMasterItem, true);
	    	} else {
	    		this.storeCost.setCompareValue(null, true);
	    	}
		}
		return this.storeCost;
	}	
	
	///////////////////////////////////////
	// HBObject
	///////////////////////////////////////

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return 0;
	}

	public static MasterItemLocalInformation createFromResultSet(ResultSet rs) throws SQLException {

		Integer masterItemId = Utils.resultSetGetInteger(rs, "masterItemId");
		Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSkuId");
		boolean active = Utils.resultSetGetBooleanFalseIfNull(rs, "active");
        Double cost = Utils.resultSetGetDoubleZeroIfNull(rs, "cost");
        
		// The active value is passed twice, so for rows read here the cost-difference flag equals
		// the SKU's active state.
		return new MasterItemLocalInformation(masterItemId, itemId, itemSkuId, active, cost, active);
	}
	
}
