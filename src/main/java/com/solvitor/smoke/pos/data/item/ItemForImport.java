/*
 * Holds one row of an item import: an item parsed from the import with its skus in insertion order
 * and a quantity on hand, plus the item already on file that it matched, if any. setExistingItem
 * compares the two field by field and sets change flags. getV turns the comparison into table
 * cells in the column order that getMetaData declares. updateOrInsert writes either the flagged
 * changes to the matched item or the whole parsed item as new, then clears the flags on success.
 * setExistingItem is expected before the other two, because the insert path reads barcode flags
 * that only setExistingItem computes.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Vector;

public class ItemForImport extends HBObject
{
	/**
	 * Identity hash of the class, used as the key for this table layout; it stays constant within
	 * one run of the program but is not a stable stored value.
	 */
	public static final int MDI_BASIC = ItemForImport.class.hashCode();
	
	/**
	 * These codes index FOUND_BY directly in getV, so their values and the array's order must stay
	 * aligned from 0 to 6.
	 */
	public static final int ITEM_NOT_FOUND = 0;
	public static final int BRAND_AND_NAME = 1;
	public static final int MASTER_SKU_BARCODE = 2;
	public static final int MASTER_SKU_MANF_SKU = 3;
	public static final int TRANSACTION_SKU_BARCODE = 4;
	public static final int TRANSACTION_SKU_MANF_SKU = 5;
	public static final int ITEM_NEWLY_IMPORTED = 6;
	
	private static final String [] FOUND_BY = {"ITEM NOT FOUND", "Brand & Name", "Master Sku Barcode", "Master Sku Manf Sku", "Trans Sku Barcode", "Trans Sku Manf Sku", "Imported"};
	
	/**
	 * parsedItemSkus keeps insertion order, which the first-is-master and last-is-transaction
	 * rules below depend on.
	 */
	private HBItem parsedItem = null;	
	private LinkedHashMap<Integer,ItemSku> parsedItemSkus = null;
	private HBItem existingItem = null;	
	
	/**
	 * Update flags start true and barcode flags start false; setExistingItem recomputes them from
	 * a comparison.
	 */
	private boolean hasProductTypeUpdate = true;
	private boolean hasBrandUpdate = true;
	private boolean hasItemNameUpdate = true;	
	private boolean hasNewMasterSkuBarcodeToAdd = false;
	private boolean hasNewTransactionSkuBarcodeToAdd = false;
	private boolean hasMasterSkuManfSkuToChange = true;
	private boolean hasTransactionSkuManfSkuToChange = true;
	private boolean hasMasterSkuCostUpdate = true;
	private boolean hasMasterSkuRetailUpdate = true;
	private boolean hasTransactionSkuRetailUpdate = true;
	private boolean hasMasterSkuItemsPerSkuUpdate = true;
	
	/**
	 * Holds one of the codes above; it is used as an index into FOUND_BY, so any other value
	 * throws when a row is built.
	 */
	private int itemFoundBy = 0;
	private int qoh = 0;
	private Integer userId = null;
	
	/**
	 * Stores the parsed data without comparing anything; until setExistingItem runs, the object
	 * behaves like an unmatched import.
	 */
	public ItemForImport(Integer userId, HBItem parsedItem, LinkedHashMap<Integer,ItemSku> parsedItemSkus, int qoh)
	{	
		this.userId = userId;
		this.parsedItem = parsedItem;
		this.parsedItemSkus = parsedItemSkus;
		this.qoh = qoh;
	}
	
	/**
	 * Resets nine update flags to true and then clears each one whose parsed and existing values
	 * match, so a repeat call with a different match gives a fresh result. The two barcode flags
	 * are not reset first and are assigned only in some of the branches below.
	 */
	public void setExistingItem(int itemFoundBy, HBItem existingItem)
	{
		this.itemFoundBy = itemFoundBy;
		this.existingItem = existingItem;
		
		hasProductTypeUpdate = true;
		hasBrandUpdate = true;
		hasItemNameUpdate = true;		
		hasMasterSkuCostUpdate = true;
		hasMasterSkuRetailUpdate = true;
		hasTransactionSkuRetailUpdate = true;
		hasMasterSkuItemsPerSkuUpdate = true;
		hasMasterSkuManfSkuToChange = true;
		hasTransactionSkuManfSkuToChange = true;
		
		// When a match exists, every parsed sku lookup below needs a non-empty parsedItemSkus.
		if (existingItem != null)
		{
			if (existingItem.getProductTypeId().equals(parsedItem.getProductTypeId()))
				hasProductTypeUpdate = false;
			if (existingItem.getBrandId().equals(parsedItem.getBrandId()))
				hasBrandUpdate = false;
			if (existingItem.getName().equals(parsedItem.getName()))
				hasItemNameUpdate = false;
				
			// Throws NoSuchElementException when parsedItemSkus is empty, because the lookup calls
			// iterator().next().
			ItemSku msParsed = getParsedMasterSku();
			Long msBarcodeParsed = msParsed.getBarcodeManf();			
			ItemSku msExisting = existingItem.getMasterSku();
			if (msExisting != null)
			{
				Long msBarcodeExisting = msExisting.getBarcodeManf();
				// Existing barcode absent: add only if the parsed one exists. Both present and
				// equal, or parsed absent: nothing to add. Both present and different: the flag
				// keeps whatever value it already had.
				if (msBarcodeExisting == null)
					hasNewMasterSkuBarcodeToAdd = (msBarcodeParsed != null);
				else if (msBarcodeParsed != null)
				{
					if (msBarcodeExisting.equals(msBarcodeParsed))
						hasNewMasterSkuBarcodeToAdd = false;
				}
				else
					hasNewMasterSkuBarcodeToAdd = false;
				
				
				// Compared with ==, so the result depends on the return types of getCost,
				// getRetail and getItemsPerSku.
				if (msExisting.getCost() == msParsed.getCost())
					hasMasterSkuCostUpdate = false;
				if (msExisting.getRetail() == msParsed.getRetail())
					hasMasterSkuRetailUpdate = false;
				if (msExisting.getItemsPerSku() == msParsed.getItemsPerSku())
					hasMasterSkuItemsPerSkuUpdate = false;
				// The manf sku flag stays true unless both values are present and equal, or both
				// are absent.
				if (msExisting.getManfSku() == null)
					hasMasterSkuManfSkuToChange = (msParsed.getManfSku() != null);
				else if (msParsed.getManfSku() != null && msExisting.getManfSku().equals(msParsed.getManfSku()))
					hasMasterSkuManfSkuToChange = false;
			}
			else
			{
				// With no master sku on file, any parsed barcode or manf sku counts as new.
				hasNewMasterSkuBarcodeToAdd = (msBarcodeParsed != null);
				hasMasterSkuManfSkuToChange = (msParsed.getManfSku() != null);
			}
			
			ItemSku tsParsed = getParsedTransactionSku();
			Long tsBarcodeParsed = tsParsed.getBarcodeManf();
			// Same barcode and manf sku rules as the master sku, plus a retail check; the
			// transaction sku has no cost or items-per-sku flag.
			ItemSku tsExisting = existingItem.getTransactionSku(true);
			if (tsExisting != null)
			{
				Long tsBarcodeExisting = tsExisting.getBarcodeManf();
				if (tsBarcodeExisting == null)
					hasNewTransactionSkuBarcodeToAdd = (tsBarcodeParsed != null);
				else if (tsBarcodeParsed != null)
				{
					if (tsBarcodeExisting.equals(tsBarcodeParsed))
						hasNewTransactionSkuBarcodeToAdd = false;
				}
				else
					hasNewTransactionSkuBarcodeToAdd = false;
				
				if (tsExisting.getRetail() == tsParsed.getRetail())
					hasTransactionSkuRetailUpdate = false;
				if (tsExisting.getManfSku() == null)
					hasTransactionSkuManfSkuToChange = (tsParsed.getManfSku() != null);
				else if (tsParsed.getManfSku() != null && tsExisting.getManfSku().equals(tsParsed.getManfSku()))
					hasTransactionSkuManfSkuToChange = false;
			}
			else
			{
				hasNewTransactionSkuBarcodeToAdd = (tsBarcodeParsed != null);
				hasTransactionSkuManfSkuToChange = (tsParsed.getManfSku() != null);
			}
		}
		else
		{
			// For an unmatched item only the barcode flags matter, because the insert path in
			// updateOrInsert reads no other flags; the null checks let an empty sku map pass here.
			ItemSku tsParsed = getParsedTransactionSku();
			if (tsParsed != null)
			{
				Long tsBarcodeParsed = tsParsed.getBarcodeManf();			
				hasNewTransactionSkuBarcodeToAdd = (tsBarcodeParsed != null);
			}
			ItemSku msParsed = getParsedMasterSku();
			if (msParsed != null)
			{
				Long msBarcodeParsed = msParsed.getBarcodeManf();								
				hasNewMasterSkuBarcodeToAdd = (msBarcodeParsed != null);
			}
		}
	}
	
	// The first parsed sku is the master sku
	private ItemSku getParsedMasterSku()
	{
		// With a single parsed sku, this and getParsedTransactionSku return the same object.
		return parsedItemSkus.values().iterator().next();
	}
	
	// The last parsed sku is the transaction sku
	private ItemSku getParsedTransactionSku()
	{	
		// Returns null for an empty map rather than throwing, unlike getParsedMasterSku.
		ItemSku sku = null;
		if (parsedItemSkus.size() >= 1)
			sku = (ItemSku) Utils.getLastObjectInCollection(parsedItemSkus.values());
		return sku;
	}
	
	/**
	 * Builds one table row. Element 0 is this object for the hidden object column, and element 1
	 * marks whether a match was found, labelled from FOUND_BY. After updateOrInsert inserts a new
	 * item, existingItem points at the parsed item, so the matched branch compares the item with
	 * itself and shows every cell unchanged with the label "Imported".
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);				
		v.addElement(new HBBoolean(itemFoundBy != ITEM_NOT_FOUND, FOUND_BY[itemFoundBy]));
		
		ItemSku msParsed = getParsedMasterSku();
		ItemSku tsParsed = getParsedTransactionSku();
		
		// Appends eleven cells, from product type through transaction manf sku. Each HBBoolean
		// carries the pending-change flag and shows the parsed value, followed by the current
		// value when the two differ; for example, parsed name Robusto against existing Toro shows
		// "Robusto [Current: Toro]".
		if (existingItem != null)
		{
			ItemSku msExisting = existingItem.getMasterSku();
			ItemSku tsExisting = existingItem.getTransactionSku(true);
			
			if (existingItem.getProductTypeId().equals(parsedItem.getProductTypeId()))
				v.addElement(new HBBoolean(hasProductTypeUpdate, parsedItem.getProductType(), true));
			else
				v.addElement(new HBBoolean(hasProductTypeUpdate, parsedItem.getProductType()+" [Current: "+existingItem.getProductType()+"]", true));
				
			if (existingItem.getBrandName().equals(parsedItem.getBrandName()))
				v.addElement(new HBBoolean(hasBrandUpdate, parsedItem.getBrandName(), true));
			else
				v.addElement(new HBBoolean(hasBrandUpdate, parsedItem.getBrandName()+" [Current: "+existingItem.getBrandName()+"]", true));
				
			if (existingItem.getName().equals(parsedItem.getName()))
				v.addElement(new HBBoolean(hasItemNameUpdate, parsedItem.getName(), true));
			else
				v.addElement(new HBBoolean(hasItemNameUpdate, parsedItem.getName()+" [Current: "+existingItem.getName()+"]", true));
			
			// Cost and retail are formatted with Constants.CURRENCY; a missing sku on file shows
			// as NO MASTER SKU or NO TRANS SKU instead of a current value.
			if (msExisting != null && msExisting.getCost() == msParsed.getCost())
				v.addElement(new HBBoolean(hasMasterSkuCostUpdate, Constants.CURRENCY.format(msParsed.getCost()), true));
			else if (msExisting == null)
				v.addElement(new HBBoolean(hasMasterSkuCostUpdate, Constants.CURRENCY.format(msParsed.getCost())+" [Current: NO MASTER SKU]", true));
			else
				v.addElement(new HBBoolean(hasMasterSkuCostUpdate, Constants.CURRENCY.format(msParsed.getCost())+" [Current: "+Constants.CURRENCY.format(msExisting.getCost())+"]", true));
			
			if (msExisting != null && msExisting.getRetail() == msParsed.getRetail())
				v.addElement(new HBBoolean(hasMasterSkuRetailUpdate, Constants.CURRENCY.format(msParsed.getRetail()), true));
			else if (msExisting == null)
				v.addElement(new HBBoolean(hasMasterSkuRetailUpdate, Constants.CURRENCY.format(msParsed.getRetail())+" [Current: NO MASTER SKU]", true));
			else
				v.addElement(new HBBoolean(hasMasterSkuRetailUpdate, Constants.CURRENCY.format(msParsed.getRetail())+" [Current: "+Constants.CURRENCY.format(msExisting.getRetail())+"]", true));
			
			if (tsExisting != null && tsExisting.getRetail() == tsParsed.getRetail())
				v.addElement(new HBBoolean(hasTransactionSkuRetailUpdate, Constants.CURRENCY.format(tsParsed.getRetail()), true));
			else if (tsExisting == null)
				v.addElement(new HBBoolean(hasTransactionSkuRetailUpdate, Constants.CURRENCY.format(tsParsed.getRetail())+" [Current: NO TRANS SKU]", true));
			else
				v.addElement(new HBBoolean(hasTransactionSkuRetailUpdate, Constants.CURRENCY.format(tsParsed.getRetail())+" [Current: "+Constants.CURRENCY.format(tsExisting.getRetail())+"]", true));
			
			// The barcode cells that follow use Objects.equals, so two absent barcodes count as
			// equal and show as unchanged, while a parsed barcode that is absent against one on
			// file shows as NO UPDATE.
			if (msExisting != null && msExisting.getItemsPerSku() == msParsed.getItemsPerSku())
				v.addElement(new HBBoolean(hasMasterSkuItemsPerSkuUpdate, msParsed.getItemsPerSku(), true));
			else if (msExisting == null)
				v.addElement(new HBBoolean(hasMasterSkuItemsPerSkuUpdate, msParsed.getItemsPerSku()+" [Current: NO MASTER SKU]", true));
			else
				v.addElement(new HBBoolean(hasMasterSkuItemsPerSkuUpdate, msParsed.getItemsPerSku()+" [Current: "+msExisting.getItemsPerSku()+"]", true));			
				
			//Master Sku Barcode
			if (msExisting != null && Objects.equals(msExisting.getBarcodeManf(), msParsed.getBarcodeManf()))
				v.addElement(new HBBoolean(hasNewMasterSkuBarcodeToAdd, msExisting.getBarcodeManf(), true, String.valueOf(msExisting.getBarcodeManf()), null, null));							
			else if (msExisting == null)				
				v.addElement(new HBBoolean(hasNewMasterSkuBarcodeToAdd, msParsed.getBarcodeManf()+" [Current: NO MASTER SKU]", true));
			else if (msParsed.getBarcodeManf() != null)			
				v.addElement(new HBBoolean(hasNewMasterSkuBarcodeToAdd, msParsed.getBarcodeManf()+" [Current: "+msExisting.getBarcodeManf()+"]", true));			
			else			
				v.addElement(new HBBoolean(hasNewMasterSkuBarcodeToAdd, "NO UPDATE [Current: "+msExisting.getBarcodeManf()+"]", true));
			
			//Master Sku Manf Sku
			if (msParsed.getManfSku() != null && (msExisting == null || msExisting.getManfSku() == null || !msExisting.getManfSku().equals(msParsed.getManfSku())))
			{
				// Reached only when a parsed manf sku exists and differs from the one on file or
				// there is none on file. The cell's flag is a literal true computed here, not
				// hasMasterSkuManfSkuToChange.
				if (msExisting == null)
					v.addElement(new HBBoolean(true, msParsed.getManfSku()+" [Current: NO MASTER SKU]", true));							
				else if (msParsed.getManfSku() != null)
					v.addElement(new HBBoolean(true, msParsed.getManfSku()+" [Current: "+msExisting.getManfSku()+"]", true));					
				else
					v.addElement(new HBBoolean(true, "NO UPDATE [Current: "+msExisting.getManfSku()+"]", true));
			}
			else
				v.addElement(new HBBoolean(false, msParsed.getManfSku(), true, msParsed.getManfSku(), msParsed.getManfSku(), null));
			
			//Transaction Sku Barcode
			if (tsExisting != null && Objects.equals(tsExisting.getBarcodeManf(), tsParsed.getBarcodeManf()))				
				v.addElement(new HBBoolean(hasNewTransactionSkuBarcodeToAdd, tsExisting.getBarcodeManf(), true, String.valueOf(tsExisting.getBarcodeManf()), null, null));
			else if (tsExisting == null)				
				v.addElement(new HBBoolean(hasNewTransactionSkuBarcodeToAdd, tsParsed.getBarcodeManf()+" [Current: NO TRANS SKU]", true));
			else if (tsParsed.getBarcodeManf() != null)			
				v.addElement(new HBBoolean(hasNewTransactionSkuBarcodeToAdd, tsParsed.getBarcodeManf()+" [Current: "+tsExisting.getBarcodeManf()+"]", true));			
			else			
				v.addElement(new HBBoolean(hasNewTransactionSkuBarcodeToAdd, "NO UPDATE [Current: "+tsExisting.getBarcodeManf()+"]", true));
			
			//Transaction Sku Manf Sku
			if (tsParsed.getManfSku() != null && (tsExisting == null || tsExisting.getManfSku() == null || !tsExisting.getManfSku().equals(tsParsed.getManfSku())))
			{
				// Mirrors the master manf sku cell: flag forced true here, false in the else
				// branch when the parsed value is absent or matches.
				if (tsExisting == null)
					v.addElement(new HBBoolean(true, tsParsed.getManfSku()+" [Current: NO TRANS SKU]", true));							
				else if (tsParsed.getManfSku() != null)
					v.addElement(new HBBoolean(true, tsParsed.getManfSku()+" [Current: "+tsExisting.getManfSku()+"]", true));					
				else
					v.addElement(new HBBoolean(true, "NO UPDATE [Current: "+tsExisting.getManfSku()+"]", true));
			}
			else
				v.addElement(new HBBoolean(false, tsParsed.getManfSku(), true, String.valueOf(tsParsed.getManfSku()), null, null));
		}
		else
		{
			// Unmatched rows show plain parsed values in all fourteen remaining columns; only this
			// branch fills length, ring gauge and QOH.
			v.addElement(parsedItem.getProductType());
			v.addElement(parsedItem.getBrandName());
			v.addElement(parsedItem.getName());
			v.addElement(msParsed.getCost());
			v.addElement(msParsed.getRetail());
			v.addElement(tsParsed.getRetail());
			v.addElement(msParsed.getItemsPerSku());
			v.addElement(msParsed.getBarcodeManf());
			v.addElement(msParsed.getManfSku());
			v.addElement(tsParsed.getBarcodeManf());
			v.addElement(tsParsed.getManfSku());
			v.addElement(parsedItem.getLength());
			v.addElement(parsedItem.getRingGauge());
			v.addElement(qoh);
		}		
		
		return v;
	}
	
	/**
	 * Ties rows of this type to the MDI_BASIC layout built by getMetaData.
	 */
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Only MDI_BASIC gets columns; any other index returns metadata with no columns. The columns
	 * must be added in the same order that getV appends values, since cells are matched by
	 * position.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableColumn tObject = new HBTableColumn("<html><center>Item<br>For<br>Import</html>", ItemForImport.class, null, 2, 250);
			HBTableColumn tItemId = new HBTableColumn("<html><center>Item Exists?<br>If so, found by...</html>", HBBoolean.class, null, 0, 200);			
			HBTableColumn tProductType = new HBTableColumn("<html><center>Product<br>Type</html>", HBBoolean.class, null, 2, 200);
			HBTableColumn tBrandName = new HBTableColumn("<html><center>Brand<br>Name</html>", HBBoolean.class, null, 2, 200);
			HBTableColumn tItemName = new HBTableColumn("<html><center>Item<br>Name</html>", String.class, null, 2, 250);
			HBTableColumn tMasterSkuCost = new HBTableColumn("<html><center>Master Sku<br>Cost</html>", String.class, null, 4, 100);
			HBTableColumn tMasterSkuRetail = new HBTableColumn("<html><center>Master Sku<br>Retail</html>", String.class, null, 4, 100);
			HBTableColumn tTransSkuRetail = new HBTableColumn("<html><center>Transaction Sku<br>Retail</html>", String.class, null, 4, 100);
			HBTableColumn tMasterSkuItemsPerSku = new HBTableColumn("<html><center>Master Sku<br>Items/Sku</html>", Integer.class, null, 0, 100);
			HBTableColumn msBarcode = new HBTableColumn("<html><center>Master Sku<br>Barcode</html>", HBBoolean.class, null, 0, 100);		
			HBTableColumn msManfSku = new HBTableColumn("<html><center>Master Sku<br>Manf Sku</html>", HBBoolean.class, null, 0, 100);		
			HBTableColumn tsBarcode = new HBTableColumn("<html><center>Trans Sku<br>Barcode</html>", HBBoolean.class, null, 0, 100);					
			HBTableColumn tsManfSku = new HBTableColumn("<html><center>Trans Sku<br>Manf Sku</html>", HBBoolean.class, null, 0, 100);
			HBTableColumn tLength = new HBTableColumn("<html><center>Length</html>", Double.class, null, 0, 50);
			HBTableColumn tRingGauge = new HBTableColumn("<html><center>Ring<br>Gauge</html>", Integer.class, null, 0, 50);
			HBTableColumn tQOH = new HBTableColumn("<html><center>QOH</html>", Integer.class, null, 0, 50);
			
			// The hidden object column carries the ItemForImport itself, so a selected row can be
			// mapped back to its import object.
			tObject.setHidden();
			tObject.setAsObjectColumn();
			
			data.addColumn(tObject);
			data.addColumn(tItemId);
			data.addColumn(tProductType);
			data.addColumn(tBrandName);
			data.addColumn(tItemName);
			data.addColumn(tMasterSkuCost);
			data.addColumn(tMasterSkuRetail);
			data.addColumn(tTransSkuRetail);
			data.addColumn(tMasterSkuItemsPerSku);		
			data.addColumn(msBarcode);
			data.addColumn(msManfSku);
			data.addColumn(tsBarcode);
			data.addColumn(tsManfSku);
			data.addColumn(tLength);
			data.addColumn(tRingGauge);
			data.addColumn(tQOH);
			data.setFontSize(12);
			// Multiple selection allows several import rows to be chosen at once.
			data.setSelectionModeMultiple();
		}
		
		return data;
	}
	
	public HBItem getItemParsed()
	{
		return parsedItem;
	}
	
	/**
	 * Writes the import. A matched item gets only its flagged changes, and an unmatched item is
	 * inserted with all its skus. The returned HBResults comes from the final item save in the
	 * matched path and from the first item save in the insert path.
	 */
	public HBResults updateOrInsert( DatabaseAccessLocal db)
	{		
		HBResults hbr = null;
		
		ItemSku msParsed = getParsedMasterSku();
		ItemSku tsParsed = getParsedTransactionSku();
		
		if (existingItem != null)
		{			
			ItemSku msExisting = existingItem.getMasterSku();
			
			
			//													Brand
			boolean updatePricing = false;
			// Item-level fields are set on the existing object here and persisted by the
			// existingItem.updateOrInsert call near the end.
			if (hasProductTypeUpdate)
				existingItem.setProductType(db, parsedItem.getProductTypeId());
			if (hasBrandUpdate)
				existingItem.setBrandId(parsedItem.getBrandId());
			if (hasItemNameUpdate)
				existingItem.setName(parsedItem.getName());
				
			// A change in items-per-sku replaces the sku set wholesale: all skus on file are
			// deactivated, unmarked as master and saved, then the parsed skus are attached. The
			// separate cost, retail and barcode flags are not applied in this branch, and
			// updatePricing stays false.
			if (hasMasterSkuItemsPerSkuUpdate)
			{
				for (ItemSku is : existingItem.getItemSkus().values())
				{
					is.setActive(false);
					is.setMasterSku(false);
					is.updateOrInsert(db);
				}
				
				// The master is saved first so that it has an id before the other skus reference
				// it for cost. It is also in parsedItemSkus, so the loop saves it again and adds
				// it to the item.
				msParsed.setItemId(existingItem.getId());
				msParsed.updateOrInsert(db);
				for (ItemSku is : parsedItemSkus.values())
				{
					is.setItemId(existingItem.getId());
					
					if (!is.isMasterSku())
						is.setReferenceSkuForCost(db, msParsed);
					
					is.updateOrInsert(db);
					existingItem.itemSkuAdd(is);
				}	
			}
			else
			{
				// Each flagged change is set on the master sku on file, and the sku is saved once
				// at the end if anything changed. Cost or retail changes also request a pricing
				// recalculation.
				boolean saveMaster = false;
				if (hasMasterSkuCostUpdate)
				{
					msExisting.setCost(msParsed.getCost());
					saveMaster = true;
					updatePricing = true;
				}
				
				if (hasMasterSkuRetailUpdate)
				{
					msExisting.setRetail(0.00, msParsed.getRetail());
					msExisting.setAutoAdjustRetail(msParsed.isAutoAdjustRetail());
					saveMaster = true;
					updatePricing = true;
				}
					
				if (hasNewMasterSkuBarcodeToAdd)
				{				
					Long msParsedBarcode = msParsed.getBarcodeManf();
					
					// The new barcode is linked to the existing master sku's id, so no new sku is
					// created.
					ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, msParsedBarcode, msExisting.getId(), true);
					msExisting.barcodeAdd(isb);
					saveMaster = true;
				}
					
				if (hasMasterSkuManfSkuToChange)
				{
					msExisting.setManfSku(msParsed.getManfSku());
					saveMaster = true;
				}					
					
				if (saveMaster)
				{
					msExisting.updateOrInsert(db);
					existingItem.itemSkuAdd(msExisting);
				}
					
				// Transaction sku changes use tsExisting, which may be replaced by the parsed
				// transaction sku below if the item has none on file.
				boolean saveTransactionSku = false;
				ItemSku tsExisting = existingItem.getTransactionSku(true);
				if (hasNewTransactionSkuBarcodeToAdd)
				{
					Long tsBarcodeParsed = tsParsed.getBarcodeManf();
					
					// With a transaction sku on file, the barcode is attached to it. Otherwise the
					// parsed transaction sku is adopted as the item's transaction sku, given the
					// barcode, and tied to the existing master for cost.
					if (tsExisting != null)
					{						
						ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, tsBarcodeParsed, tsExisting.getId(), true);
						tsExisting.barcodeAdd(isb);
						saveTransactionSku = true;
					}
					else
					{
						tsParsed.setItemId(existingItem.getId());
						tsParsed.barcodeAdd(new ItemSkuBarcode(tsBarcodeParsed, null, true));
						tsParsed.setReferenceSkuForCost(db, msExisting);						
						
						tsExisting = tsParsed;
						saveTransactionSku = true;
						updatePricing = true;
					}
				}
				
				if (hasTransactionSkuRetailUpdate && tsExisting != null)
				{
					// Skipped when the item has no transaction sku and no new transaction
					// barcode was added.
					tsExisting.setRetail(0.00, tsParsed.getRetail());
					tsExisting.setAutoAdjustRetail(tsParsed.isAutoAdjustRetail());
					saveTransactionSku = true;
					updatePricing = true;
				}
					
				// An empty or null parsed manf sku changes nothing here, even if the flag is set.
				if (hasTransactionSkuManfSkuToChange && tsExisting != null)
				{
					String manfSkuParsed = tsParsed.getManfSku();
					if (manfSkuParsed != null && manfSkuParsed.length() > 0)
					{
						tsExisting.setManfSku(manfSkuParsed);
						tsExisting.setIsManfSku(true);						
						saveTransactionSku = true;
					}					
				}
				
				// One save covers the barcode, retail and manf sku changes made above.
				if (saveTransactionSku)
				{
					tsExisting.updateOrInsert(db);
					existingItem.itemSkuAdd(tsExisting);
				}
			}
				
			// Pricing is recalculated once, after all sku writes, and only when a cost, retail or
			// new transaction sku change occurred.
			if (updatePricing)									
				existingItem.updatePricing(db, true);
			
			hbr = existingItem.updateOrInsert(db);
			// From here on getItemParsed returns the saved item rather than the parsed copy.
			parsedItem = existingItem;
		}
		else
		{			
			// The item is saved first so that its id exists before any sku is linked to it.
			hbr = parsedItem.updateOrInsert(db);
			
			msParsed.setItemId(parsedItem.getId());			
			msParsed.updateOrInsert(db);
			// Master first, then each parsed sku, so every non-master sku can take the saved
			// master as its cost reference.
			for (ItemSku is : parsedItemSkus.values())
			{
				is.setItemId(hbr.getId());
				
				if (!is.isMasterSku())
					is.setReferenceSkuForCost(db, msParsed);
				
				is.updateOrInsert(db);
				parsedItem.itemSkuAdd(is);
			}
				
			// Pointing existingItem at the inserted item makes getItemId return the new id and
			// makes getV show the item as matched.
			existingItem = parsedItem;
			
			// Barcodes are added only after the skus are saved, because BarcodeFactory needs the
			// sku id.
			if (hasNewTransactionSkuBarcodeToAdd)
			{
				ItemSku ts = existingItem.getTransactionSku(true);
				Long barcode = tsParsed.getBarcodeManf();				
				ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, barcode, ts.getId(), true);
				ts.barcodeAdd(isb);
				ts.updateOrInsert(db);
				existingItem.itemSkuAdd(ts);
			}
				
			if (hasNewMasterSkuBarcodeToAdd)
			{
				// With a single parsed sku, master and transaction sku share one id and the
				// transaction step above has already added its barcode, so the master barcode is
				// skipped.
				ItemSku ts = existingItem.getTransactionSku(true);
				ItemSku ms = existingItem.getMasterSku();
				
				// Only add separately when the master sku is not also the transaction sku
				if (!ms.getId().equals(ts.getId()))
				{
					Long barcode = msParsed.getBarcodeManf();				
					ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, barcode, ms.getId(), true);
					ms.barcodeAdd(isb);
					ms.updateOrInsert(db);
					existingItem.itemSkuAdd(ms);
				}
			}
			
			// Makes later rows show "Imported" in the match column.
			itemFoundBy = ITEM_NEWLY_IMPORTED;
		}
		
		// Clearing every flag after a successful save means a repeat call on a matched item only
		// saves the item again. After a failure the flags stay set, so a retry attempts the same
		// changes.
		if (hbr.successful())
		{			
			hasProductTypeUpdate = false;
			hasBrandUpdate = false;
			hasItemNameUpdate = false;
			hasNewMasterSkuBarcodeToAdd = false;
			hasNewTransactionSkuBarcodeToAdd = false;
			hasMasterSkuCostUpdate = false;
			hasMasterSkuRetailUpdate = false;
			hasTransactionSkuRetailUpdate = false;
			hasMasterSkuItemsPerSkuUpdate = false;
			hasMasterSkuManfSkuToChange = false;
			hasTransactionSkuManfSkuToChange = false;
		}
			
		return hbr;
	}
	
	/**
	 * Quantity on hand from the import; getV shows it only for unmatched rows.
	 */
	public int getQOH()
	{
		return qoh;
	}
	
	/**
	 * Returns null until a match is set or updateOrInsert has inserted the item.
	 */
	@Override
	public Integer getItemId()
	{
		Integer itemId = null;
		if (existingItem != null)
			itemId = existingItem.getId();
		return itemId;		
	}
}
