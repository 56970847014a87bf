/*
 * Loads active item SKUs with their barcodes, cigar and brand into a table. It picks one of three
 * queries from a filter value, sorts by brand name, cigar name and items per SKU, and adds one row
 * per returned item. Exceptions are printed and the task is still marked complete.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcodeSimple;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.BooleanUtils;

public class TaskLoadBarcodes extends TaskForProgressBar{
	
	//<editor-fold defaultstate="collapsed" desc="//vars">
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable t = null;
	private LinkedHashMap<String,ItemForPrintingBarcodeSimple> items = new LinkedHashMap<>();
	/**
	 * Null loads all items; a value equal to BooleanUtils.toInteger(true), which is 1, loads only
	 * items with barcodes; any other value loads only items without.
	 */
	private Integer onlyItemWithBarcodes = null;
	private Brand brand = null;
	//</editor-fold>
	
	public TaskLoadBarcodes(HBTable tableItems,
			Integer onlyItemWithBarcodes,
			Integer brandId){
		super("Loading...","");
		// Turns off logging of task updates for this load.
		setLogTaskUpdates(false);
		this.t = tableItems;			
		this.onlyItemWithBarcodes = onlyItemWithBarcodes;
		if(this.brand == null && brandId != null){
			this.brand = SMoKEMetaData.getBrands().get(brandId);
		}
	}
	
	@Override
	public Void doInBackground() {
		try{
			
			LOGGER.info("Starting to Load Items for Brand => " + brand);
			
			if(t != null){
				t.clear();
			}
			
			// The outer joins keep SKUs that have no barcode, cigar or brand row; a SKU with
			// several barcodes comes back once per barcode.
			final String queryAll = "select * FROM "
					+ "itemsku "
					+ "LEFT OUTER JOIN itemSkuBarcode ON itemsku.id = itemSkuBarcode.itemSkuId "
					+ " LEFT OUTER JOIN cigar on cigar.id = itemsku.itemId "
					+ " LEFT OUTER JOIN brand on cigar.brandId = brand.id "
					+ " where itemsku.active = 1";
			
			// The inner join drops every SKU without at least one barcode row.
			final String queryWithBarcode = "SELECT *"
					+ "\tFROM itemSku INNER JOIN itemskubarcode ON itemSku.id = itemskubarcode.itemSkuId"
					+ "\tLEFT OUTER JOIN cigar on cigar.id = itemSku.itemId "
					+ "\tLEFT OUTER JOIN brand on cigar.brandId = brand.id "
					+ " where itemSku.active = 1";
			
			// The left join and the null check together keep only SKUs that have no barcode row at
			// all.
			String queryWithoutBarcode = "select * from itemSku"
					+ "\tLEFT JOIN itemskubarcode on itemSku.id = itemskubarcode.itemSkuId"
					+ "\tLEFT OUTER JOIN cigar on cigar.id = itemSku.itemId "
					+ "LEFT OUTER JOIN brand on cigar.brandId = brand.id "
					+ "where itemskubarcode.itemSkuid is null and itemSku.active = 1";
			
			String query = null;
			
			LOGGER.info("onlyItemWithBarcodes = " + onlyItemWithBarcodes);
			
			if(onlyItemWithBarcodes == null){
				LOGGER.info("ALL ITEMS WITH AND WITHOUT BARCODES");
				query = queryAll;
			}
			else if(onlyItemWithBarcodes.equals(BooleanUtils.toInteger(true))){
				LOGGER.info("ALL ITEMS WITH BARCODES");
				query = queryWithBarcode;
			}else{
				LOGGER.info("ALL ITEMS WITHOUT BARCODES");
				query = queryWithoutBarcode;
				
			}
			
			// Every query ends in its where clause, so the ordering can be appended to whichever
			// one was chosen.
			query = query + " order by brand.name, cigar.name, itemSku.itemsPerSku";
			
			// A LinkedHashMap iterates in insertion order, so rows reach the table in the order
			// the map was filled.
			items = db.getItemsWithBarcodes(query);
			
			for(ItemForPrintingBarcodeSimple i : items.values()){
				t.addRow(i);
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Called after the catch as well, so the dialog closes even when loading fails.
		setComplete();
		
		return null;	
	}

	@Override
	public boolean getShowPercentage() {
		// No total is ever set, so there is no percentage to show.
		return false;
	}
	
}
