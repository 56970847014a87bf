package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

/**
 * One row per table that still references an item sku, with its reference count. The item sku
 * delete or edit view uses this.
 */
public class ReferencesBlockingItemSkuDeleteEdit extends HBObject {
	/**************************************************************
	 ****************** M E T A   D A T A
	 **************************************************************/
	public static final int MDI_BASIC = ReferencesBlockingItemSkuDeleteEdit.class.hashCode();
	//special ignorable tables
	private static final String TABLE_IGNORE_itemskubarcodehistory = "itemskubarcodehistory";
	@Override
	public int getBasicMetaDataIndex(){return MDI_BASIC;}
	
	
	
	/**************************************************************
	 ****************** V A R I A B L E S
	 **************************************************************/
	private String table = null;
	private String cleanName = null;
	private int count = 0;
	
	
	
	/**************************************************************
	 ****************** C O N S T R U C T O R S
	 **************************************************************/
	public ReferencesBlockingItemSkuDeleteEdit(String table, String cleanName, int count){
		this.table = table;
		this.cleanName = cleanName;
		this.count = count;
	}
	
	
	
	/**************************************************************
	 ****************** H E L P E R  M E T H O D S
	 **************************************************************/
	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		
		// The row object itself fills the first column. That column is set as an object column,
		// and toString() supplies the display name.
		v.addElement(this);
		// Second column, matching the Integer "Count" column in the metadata.
		v.addElement(count);
		
		return v;
	}
	
	
	
	/**************************************************************
	 ****************** H E L P E R  M E T H O D S
	 **************************************************************/
	@Override
	public String toString(){
		return cleanName;
	}
	
	/**
	 * Barcode history references are marked as ignorable. Rows from that table can be treated as
	 * not blocking.
	 */
	public boolean isIgnorable(){
		if(this.table.equals(TABLE_IGNORE_itemskubarcodehistory))	
			return true;
		
		else
			return false;
	}
	
	
	
	/**************************************************************
	 ****************** M E T A   D A T A
	 **************************************************************/

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		// Only the basic metadata index is supported. Any other index returns null.
		if(metaDataIndex == MDI_BASIC){
			//META DATA *********************************************************
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			// The last two arguments appear to be alignment and width. The reference column is 200
			// wide and the count column 50.
			HBTableColumn referenceColumn = new HBTableColumn("<html><center>Reference</html>", ReferencesBlockingItemSkuDeleteEdit.class, null, Integer.valueOf(2), Integer.valueOf(200));
			HBTableColumn countColumn = new HBTableColumn("Count", Integer.class, null, Integer.valueOf(0), Integer.valueOf(50));
			
			referenceColumn.setAsObjectColumn();
			
			data.addColumn(referenceColumn);
			data.addColumn(countColumn);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		else
			return null;
	}

}
