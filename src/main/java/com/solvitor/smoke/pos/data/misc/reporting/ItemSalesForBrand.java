/*
 * Accumulates cost, retail and item count for one brand, optionally tied to a company, and
 * presents the result as a table row. getMetaData declares the columns for two layouts, with or
 * without company fields, and getV must add values in the same order for the same index. The
 * hidden brand id column holds the object itself, whose toString yields the brand id.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ItemSalesForBrand extends HBObject
{
    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }
    
    /**
     * Both the company and the brand id may be null; a null brand id greys the row.
     */
    Integer companyId = null;
    String  companyName = null;
    Integer brandId = null;
    String  brandName = null;
    int itemCount = 0;
    double cost = 0;
    double retail = 0;
    
    public ItemSalesForBrand(Integer companyId, String companyName, Integer brandId, String brandName)
    {
        this.companyId = companyId;
        this.companyName = companyName;
        this.brandId = brandId;
        this.brandName = brandName;
    }
    
    /**
     * Adds another item's figures to the running sums; adding the same row twice counts it twice.
     */
    public void addItemData(ItemSalesWithBrandAndCompany is)
    {
        retail += is.getRetail();
        cost += is.getCost();
        itemCount += is.getItemCount();
    }
    
    @Override
    public Vector<Object> getV(int metaDataIndex)
    {
        Vector<Object> v = new Vector<Object>();
        // Company id and name are added only in the basic layout, mirroring the columns in
        // getMetaData.
        if (metaDataIndex == MDI_BASIC)
        v.addElement(companyId);
        v.addElement(this);
        if (metaDataIndex == MDI_BASIC)
        v.addElement(companyName);
        v.addElement(brandName);
        v.addElement(itemCount);
        v.addElement(cost);
        v.addElement(retail);
        // Profit is retail minus cost, rounded by Utils.round; for example, retail 120.50 and cost
        // 80.25 give 40.25.
        v.addElement(Utils.round(retail - cost));
        return v;
    }
    
    @Override
    public String toString()
    {
        return String.valueOf(brandId);
    }
    
    /**
     * Both indexes come from the class object's identity hash, which can differ between runs; the
     * second is always one more than the first.
     */
    public static final int MDI_BASIC = ItemSalesForBrand.class.hashCode();
    public static final int MDI_WITHOUT_COMPANY = ItemSalesForBrand.class.hashCode() + 1;
    
    /**
     * Returns null for any other index. Otherwise it builds the columns in the order getV fills
     * them, omitting the company id and name columns in the without-company layout.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {
        if (metaDataIndex != MDI_BASIC && metaDataIndex != MDI_WITHOUT_COMPANY)
            return null;
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        
        HBTableColumn tCompanyId = new HBTableColumn("<html><center>Company<br>Id", Integer.class, null, 0, 20);
        HBTableColumn t2 = new HBTableColumn("<html><center>Brand<br>Id", ItemSalesForBrand.class, null, 0, 20);
        
        HBTableColumn tCompanyName = new HBTableColumn("<html><center>Company<br>Name", String.class, null, null, 200);
        HBTableColumn t5 = new HBTableColumn("<html><center>Brand<br>Name", String.class, null, null, 200);
        HBTableColumn t7 = new HBTableColumn("<html><center>Items Sold<br>Count", Integer.class, null, 0, 100);
        HBTableColumn t8 = new HBTableColumn("<html><center>Cost", Double.class, 0, 4, 100);
        HBTableColumn t9 = new HBTableColumn("<html><center>Retail", Double.class, 0, 4, 100);
        HBTableColumn t10 = new HBTableColumn("<html><center>Profit", Double.class, 0, 4, 100);
        
        // This column holds the ItemSalesForBrand object, so a selected row can be mapped back to
        // it; the column is hidden.
        t2.setAsObjectColumn();
        t2.setHidden();
        if (metaDataIndex == MDI_BASIC)
            data.addColumn(tCompanyId);
        data.addColumn(t2);
        if (metaDataIndex == MDI_BASIC)
            data.addColumn(tCompanyName);
        data.addColumn(t5);
        data.addColumn(t7);
        data.addColumn(t8);
        data.addColumn(t9);
        data.addColumn(t10);

        
        data.setFontSize(12);
        data.setSortable();
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        return data;
    }
    
    @Override
    public boolean makeBackgroundGray()
    {
        return brandId == null;
    }
    
}
