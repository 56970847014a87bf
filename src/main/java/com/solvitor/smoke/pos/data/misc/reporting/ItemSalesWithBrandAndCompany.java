/*
 * A report row that holds one item's sales totals along with its brand and company, and draws
 * itself as a table row in one of three column layouts. getMetaData builds the columns for a
 * layout and getV fills a row in that same order, so the two must be changed together. Rows can be
 * merged through the two-argument constructor or addData, and sorted by compareTo on a chosen
 * field. In the QOH layout, a row shows stock on hand against a target, and a row with a null item
 * id shows the overstock summed through addOverstocked.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class ItemSalesWithBrandAndCompany extends HBObject implements Comparable<ItemSalesWithBrandAndCompany> {
	/**
	 * The three layout ids are the class hash code plus 0, 1 and 2, so they differ from each
	 * other. Callers pass one of them to getV and getMetaData.
	 */
	final public static int MDI_BASIC = ItemSalesWithBrandAndCompany.class.hashCode();
	final public static int MDI_WITHOUT_COMPANY = ItemSalesWithBrandAndCompany.class.hashCode() + 1;
	final public static int MDI_WITHOUT_COMPANY_WITH_QOH = ItemSalesWithBrandAndCompany.class.hashCode() + 2;
	
	final public static int COMPARE_PROFIT = 0;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Picks the sort key in compareTo: 0 is item count, 1 cost, 2 retail and 3 profit. Null or any
	 * other value falls back to item count.
	 */
	Integer rankByField = 0;
	
	boolean active = true;
	Integer productTypeId = null;
	Integer companyId = null;
	String companyName = null;
	Integer brandId = null;
	String brandName = null;
	Integer itemId = null;
	String itemName = null;
	int itemCount = 0;
	Integer itemsPerSku = null;
	double cost = 0.0;
	double specialTaxes = 0.0;
	double retail = 0.0;
	int ranking = 0;
	/**
	 * Null means the item has no target. getOverstocked then returns 0, and the QOH layout leaves
	 * the target and overstock cells empty.
	 */
	private Integer targetInventory = null;
	
	public ItemSalesWithBrandAndCompany(boolean active, Integer productTypeId, Integer companyId, String companyName, Integer brandId, String brandName, Integer itemId, String itemName, int itemCount, Integer itemsPerSku, double cost, double specialTaxes, double retail, int ranking, Integer targetInventory) {
		super(itemId);
		this.active = active;
		this.productTypeId = productTypeId;
		this.companyId = companyId;
		this.companyName = companyName;
		this.brandId = brandId;
		this.brandName = brandName;
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemCount = itemCount;
		this.itemsPerSku = itemsPerSku;
		this.cost = cost;
		this.specialTaxes = specialTaxes;
		this.retail = retail;
		this.ranking = ranking;
		this.targetInventory = targetInventory;
    }
	
	/**
	 * Counts and money are summed over both arguments. Ids, names, ranking and target come from
	 * isbc2 when it is non-null, otherwise from isbc1. Either argument may be null. For example,
	 * item counts 3 and 5 give 8, and costs 2.50 and 4.00 give 6.50.
	 */
	public ItemSalesWithBrandAndCompany(ItemSalesWithBrandAndCompany isbc1, ItemSalesWithBrandAndCompany isbc2) {
		super();
		if (isbc1 != null) {
			this.active = isbc1.active;
			this.productTypeId = isbc1.productTypeId;
			this.companyId = isbc1.companyId;
			this.companyName = isbc1.companyName;
			this.brandId = isbc1.brandId;
			this.brandName = isbc1.brandName;
			this.itemId = isbc1.itemId;
			this.itemName = isbc1.itemName;
			this.itemCount += isbc1.itemCount;
			this.itemsPerSku = isbc1.itemsPerSku;
			this.cost += isbc1.cost;
			this.specialTaxes += isbc1.specialTaxes;
			this.retail += isbc1.retail;
			this.ranking = isbc1.ranking;
			this.targetInventory = isbc1.targetInventory;
		}
		if (isbc2 != null) {
			this.active = isbc2.active;
			this.productTypeId = isbc2.productTypeId;
			this.companyId = isbc2.companyId;
			this.companyName = isbc2.companyName;
			this.brandId = isbc2.brandId;
			this.brandName = isbc2.brandName;
			this.itemId = isbc2.itemId;
			this.itemName = isbc2.itemName;
			this.itemCount += isbc2.itemCount;
			this.itemsPerSku = isbc2.itemsPerSku;
			this.cost += isbc2.cost;
			this.specialTaxes += isbc2.specialTaxes;
			this.retail += isbc2.retail;
			this.ranking = isbc2.ranking;
			this.targetInventory = isbc2.targetInventory;
		}
	}
	
	public int getRanking() {
		return this.ranking;
	}
	
	/**
	 * Filled on the first getQOH call with stock as of that moment. Later calls reuse it even if
	 * stock has changed since.
	 */
	private Integer qoh = null; 
	
	private int getQOH() {
		if (qoh == null) 
			qoh = new QOH(this.itemId, DateTime.now()).getQOH();
		return qoh;
	}
	
	/**
	 * Stock on hand minus target. For example, QOH 12 with target 10 gives 2, and a negative
	 * result means stock is below target.
	 */
	public int getOverstocked() {
		if (this.targetInventory == null)
			return 0;
		else
			return this.getQOH() - this.targetInventory;
	}
	
	private int totalOverstocked = 0;
	
	/**
	 * Only shown by getV, in the QOH layout, for a row whose item id is null.
	 */
	public void addOverstocked(int overstocked) {
		this.totalOverstocked += overstocked;
	}
	
	@Override
    public Vector<Object> getV(int metaDataIndex) {
    	// The cells must follow the column order in getMetaData: active, ranking, company id
    	// (basic only), brand id, the row itself, company name (basic only), brand, item, count,
    	// cost, retail, profit, then three QOH cells.
    	Vector<Object> v = new Vector<Object>();
    	
    	v.addElement(new HBBoolean(this.active));
    	v.addElement(this.ranking);
    	if (metaDataIndex == MDI_BASIC) {
    		v.addElement(companyId);
    	}
    	v.addElement(brandId);
    	// The row object fills the item id column, which getMetaData marks as an object column.
    	// Its toString supplies the id text.
    	v.addElement(this);
    	if (metaDataIndex == MDI_BASIC) {
		    v.addElement(companyName);
    	}
		v.addElement(brandName);
		v.addElement(itemName);
		v.addElement(itemCount);
		v.addElement(cost);
		v.addElement(retail);
		v.addElement(this.getProfit());
		
		// This always adds exactly three cells so the row width matches the three extra columns.
		// Nulls pad the cells that have no value.
		if (metaDataIndex == MDI_WITHOUT_COMPANY_WITH_QOH) {
			if (this.itemId != null) {
				v.addElement(this.getQOH());
				if (this.targetInventory != null) {
					v.addElement(this.targetInventory);
					int overstocked = this.getOverstocked();
					// The flag is true only when the overstock is positive, and the count goes
					// with it. The Overstocked column takes its background from this cell object.
					HBBoolean hbb = new HBBoolean(overstocked > 0, overstocked, true);
					v.addElement(hbb);
				}
				else {
					v.addElement(null);
					v.addElement(null);
				}
			}
			else {
				v.addElement(null);
				v.addElement(null);
				HBBoolean hbb = new HBBoolean(this.totalOverstocked > 0, this.totalOverstocked, true);
				v.addElement(hbb);
			}
		}
		
    	return v;
    }
    
    public double getProfit() {
    	// Special taxes are not subtracted. For example, retail 10.00 and cost 6.25 give 3.75,
    	// passed through Utils.round.
    	return Utils.round(retail - cost);
    }
    
	@Override
	public String toString() {
		// A row with no item id shows an empty item id cell.
		if (this.itemId != null)
			return String.valueOf(this.itemId);
		else
			return "";
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int MDI) {
		// Any other layout id returns null instead of metadata.
		if (MDI == MDI_BASIC || MDI == MDI_WITHOUT_COMPANY || MDI == MDI_WITHOUT_COMPANY_WITH_QOH) {
			HBTableMetaData metaData = new HBTableMetaData(user, callback,MDI);
			
			HBTableColumn tActive = new HBTableColumn("<html><center>Item<br>Active", HBBoolean.class, null, 0, 40);
			HBTableColumn tRanking = new HBTableColumn("<html><center>Item<br>Ranking", Integer.class, null, 0, 20);
			HBTableColumn tCompanyId = new HBTableColumn("<html><center>Company<br>Id", Integer.class, null, 0, 20);
			HBTableColumn tBrandId = new HBTableColumn("<html><center>Brand<br>Id", Integer.class, null, 0, 20);
			HBTableColumn tItemId = new HBTableColumn("<html><center>Item<br>Id", ItemSalesWithBrandAndCompany.class, null, 0, 20);
			HBTableColumn tCompanyName = new HBTableColumn("<html><center>Company<br>Name", String.class, null, null, 200);
			HBTableColumn tBrandName = new HBTableColumn("<html><center>Brand<br>Name", String.class, null, null, 200);
			HBTableColumn tItemName = new HBTableColumn("<html><center>Item<br>Name", String.class, null, null, 200);
			HBTableColumn tItemCount = new HBTableColumn("<html><center>Items Sold<br>Count", Integer.class, null, 0, 100);
			HBTableColumn tCost = new HBTableColumn("<html><center>Cost", Double.class, 0, 4, 100);
			HBTableColumn tRetail = new HBTableColumn("<html><center>Retail", Double.class, 0, 4, 100);
			HBTableColumn tProfit = new HBTableColumn("<html><center>Profit", Double.class, 0, 4, 100);

			metaData.addColumn(tActive);
			metaData.addColumn(tRanking);
			
			// The id columns stay in the model, so rows can be looked up by them, but they are not
			// shown.
			tItemId.setAsObjectColumn();
			tCompanyId.setHidden();
			tBrandId.setHidden();
			tItemId.setHidden();
			
			if (MDI == MDI_BASIC)
			    metaData.addColumn(tCompanyId);
			metaData.addColumn(tBrandId);
			metaData.addColumn(tItemId);
			if (MDI == MDI_BASIC)
			    metaData.addColumn(tCompanyName);
			metaData.addColumn(tBrandName);
			metaData.addColumn(tItemName);
			metaData.addColumn(tItemCount);
			metaData.addColumn(tCost);
			metaData.addColumn(tRetail);
			metaData.addColumn(tProfit);
			
			// Single selection applies to the two layouts without QOH. The QOH branch below
			// replaces it with multiple-interval selection.
			metaData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			if (MDI == MDI_WITHOUT_COMPANY_WITH_QOH) {
				HBTableColumn tQOH = new HBTableColumn("<html><center>QOH", Integer.class, null, 0, 100);
				metaData.addColumn(tQOH);
				HBTableColumn tTargetQOH = new HBTableColumn("<html><center>Target<br>QOH", Integer.class, null, 0, 100);
				metaData.addColumn(tTargetQOH);
				HBTableColumn tOverstocked = new HBTableColumn("<html><center>Overstocked", HBBoolean.class, null, 0, 100);
				tOverstocked.setBackgroundColorForColumnFromObject();
				metaData.addColumn(tOverstocked);
				
				metaData.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}
			
			metaData.setFontSize(12);
			
			metaData.setSortable();
			return metaData;
		}
		else
			return null;
	}

	public int getItemCount() {
		return this.itemCount;
	}

	public double getCost() {
		return this.cost;
	}
	
	public double getSpecialTaxes() {
		return this.specialTaxes;
	}
	
	public double getRetail() {
		return this.retail;
	}
	
	public Integer getCompanyId() {
		return this.companyId;
	}

	public String getCompanyName() {
		return this.companyName;
	}

	@Override
	public Integer getItemId() {
		return this.itemId;
	}

	@Override
	public String getItemName() {
		return this.itemName;
	}
	
	public Integer getBrandId() {
		return this.brandId;
	}

	public String getBrandName() {
		return this.brandName;
	}

	@Override
	public boolean makeBackgroundGray() {
		return this.itemId == null;
	}

	/**
	 * Only count, retail and cost are added. Special taxes, ids, names and target are left
	 * unchanged.
	 */
	public void addData(ItemSalesWithBrandAndCompany isbc) {
		this.itemCount += isbc.getItemCount();
		this.retail += isbc.getRetail();
		this.cost += isbc.getCost();
	}

	public Integer getProductTypeId() {
		return this.productTypeId;
	}

	public void setRankByField(Integer rankByField) {
		this.rankByField = rankByField;
	}
	
	/**
	 * Orders ascending by the chosen field. The key comes from this object's rankByField alone, so
	 * every row in one sort should share the same setting. A null setting is reset to 0 on this
	 * object.
	 */
	@Override
	public int compareTo(ItemSalesWithBrandAndCompany isbc) {
		if (rankByField == null)
			rankByField = 0;
		
		if (rankByField == 0) // itemCount
			return Integer.valueOf(this.itemCount).compareTo(Integer.valueOf(isbc.itemCount));
		else if (rankByField == 1) // cost
			return Double.valueOf(this.cost).compareTo(Double.valueOf(isbc.cost));
		else if (rankByField == 2) // retail
			return Double.valueOf(this.retail).compareTo(Double.valueOf(isbc.retail));
		else if (rankByField == 3) // profit
			return Double.valueOf(this.getProfit()).compareTo(Double.valueOf(isbc.getProfit()));
		else
			return Integer.valueOf(this.itemCount).compareTo(Integer.valueOf(isbc.itemCount));
	}

	/**
	 * The value shown in the Item Ranking column.
	 */
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
}
