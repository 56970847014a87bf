/*
 * Compares each active local item linked to a master item against the master database's
 * items-per-sku, cost, manufacturer sku and barcodes, reporting or applying the differences.
 * doInBackground loads the local item ids with their master ids and every master value into maps,
 * then walks the items while updating a progress bar. With save false, it collects one
 * MasterItemPriceUpdate per item. With save true, it writes only the parts enabled by
 * setWhatToUpdate. Unsynced updates are kept in a map keyed by item sku id, and are also added as
 * rows to the optional table.
 */
package com.solvitor.smoke.pos.masterDatabase.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemPriceUpdate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

public class TaskMasterDatabaseUpdatePricing extends TaskForProgressBar {
	
	private boolean save = false;
	private HBTable tableItems = null;
	private Brand brand = null;
	
	//RESULTS OF THIS OPERATION
	private HashMap<Integer, MasterItemPriceUpdate> masterItemPriceUpdates = new HashMap<>();
	private HashMap<Integer, MasterItemPriceUpdate> masterItemPriceFailedToUpdate = new HashMap<>();
	
	//PROGRESS BAR VALUES
	private static final String TITLE = "Comparing Store Pricing to Master Database Pricing...";
	private String where = null;
	
	/**
	 * Obtain list of changes or run the changes.
	 * @param save		Compile or Run Changes
	 */
	public TaskMasterDatabaseUpdatePricing(Integer userId, HBTable tableItems, Brand brand, boolean save) {
		super(TITLE);
		this.tableItems = tableItems;
		this.brand = brand;
		setup(userId, save, null);
	}
	
	/**
	 * Obtain list of changes or run the changes.
	 * @param save		Compile or Run Changes
	 */
	public TaskMasterDatabaseUpdatePricing(Integer userId, boolean save, HashSet<Integer> ids) {
		super(TITLE);
		String where = null;
		// A null or empty id set adds no filter, so every linked active item is checked. For ids
		// {4,9}, the clause becomes " and id in (4,9) ".
		if (ids != null && ids.size() > 0) {
			where = " and id in (" + Utils.convertCollectionToString(ids, ",") + ") ";
		}
		setup(userId, save, where);
	}
	
	/**
	 * Obtain list of changes or run the changes.
	 * @param save		Compile or Run Changes
	 */
	public TaskMasterDatabaseUpdatePricing(Integer userId, boolean save, String where) {
		super(TITLE);
		setup(userId, save, where);
	}
	
	private Integer userId = null;
	/**
	 * Shared by every constructor. It switches off task-update logging and turns on the percentage
	 * display.
	 */
	private void setup(Integer userId, boolean save, String where) {
		this.setLogTaskUpdates(false);
		this.setMinorTaskDescription("Initializing...");
		this.setShowPercentage(true);
		this.userId = userId;
		this.save = save;
		this.where = where;
	}
	
	/**
	 * All four flags default to false. In save mode nothing is written unless setWhatToUpdate
	 * enables some of them.
	 */
	boolean changeManfSku = false;
	boolean addManfBarcode = false;
	boolean addManfBarcodeSingle = false;
	boolean updatePricing = false;
	
	/**
	 * Must be called before the task runs, because doInBackground reads these flags.
	 * addManfBarcode and addManfBarcodeSingle also control the in-use barcode checks in preview
	 * mode.
	 */
	public void setWhatToUpdate(boolean changeManfSku, boolean addManfBarcode, boolean addManfBarcodeSingle, boolean updatePricing) {
		this.changeManfSku = changeManfSku;
		this.addManfBarcode = addManfBarcode;
		this.addManfBarcodeSingle = addManfBarcodeSingle;
		this.updatePricing = updatePricing;
	}
	
	/**
	 * Placed between the prefix and suffix, giving "select id , masterItemId from cigar where
	 * active = 1 ...".
	 */
	String MASTER_ITEM_ID = ", masterItemId ";
	
	@Override
	public Void doInBackground() {
		try {
			masterItemPriceFailedToUpdate = new HashMap<>();
			
			DatabaseAccessLocal dbLocal 		= SmokeUtils.getDB();
			DatabaseAccessGlobal dbMaster		= SmokeUtils.getDatabaseGlobal();
			
			final String ITEM_IDS_PREFIX		= "select id ";
			final String ITEM_IDS_SUFFIX		= "from cigar where active = 1 and id > 0 and masterItemId is not null";
			
			// These sentinel filters (999 items per sku, cost 99999.99) keep placeholder master
			// values out of the maps. Such items then get null and are skipped.
			String qMasterItemsPerSku			= "select id, itemsPerSku from masterItem where itemsPerSku != 999";
			String qMasterCost					= "select id, itemCost from masterItem where itemCost!= 99999.99";
			String qMasterManfSku				= "select id, manfSku from masterItem where manfSku is not null";
			String qMasterBarcode				= "select id, manfBarcode from masterItem where manfBarcode is not null";
			String qMasterBarcodeSingle			= "select id, manfBarcodeSingle from masterItem where manfBarcodeSingle is not null";
			
			String qItemIdAndMasterItemId		= ITEM_IDS_PREFIX + MASTER_ITEM_ID + ITEM_IDS_SUFFIX;
			// The brand filter comes only from the brand constructor, and the where clause only
			// from the others, so in practice just one of them is applied.
			if (brand != null) {
				qItemIdAndMasterItemId 			+= " and brandId = " + brand.getId();
			}
			String qItemIds						= ITEM_IDS_PREFIX + ITEM_IDS_SUFFIX;
			if (where != null) {
				qItemIdAndMasterItemId			+= where;
			}
			String qPricingCost = "select id, cost from itemSku ";
			if (where != null) {
				qPricingCost					+= " where itemId in (" + qItemIds + ")";
			}
			
			String qPricingRetail = "select id, retail from itemSku ";
			if (where != null) {
				qPricingRetail					+= " where itemId in (" + qItemIds + ")";
			}
			
			LOGGER.info(qItemIdAndMasterItemId);
			
			//GET THE ITEMS WHICH NEED THE PRICING ADDED TO THEM
			setMinorTaskDescription("Loading Items...");
			// Keys are local item ids and values are master item ids.
			HashMap<Integer, Integer> items	= dbLocal.getIntegersHashMap(qItemIdAndMasterItemId, null);
			// The extra one keeps the loop's last progress value below total, and setComplete
			// closes the bar. With 3 items, total is 4 and the loop reports 0, 1 and 2.
			final int total 				= items.size() + 1;
			
			//FILL IN THE STORE PRICING IN MEMORY
			setMinorTaskDescription("Loading Current Pricing for " + items.size() + " Items...");
			
			//LOAD IT ALL INTO MEMORY
			LOGGER.info("Updating pricing on " + items.size() + " items...");
			HashMap<Integer, Integer> mapMasterItemsPerSku			= dbMaster.getIntegersHashMap(qMasterItemsPerSku, null);
			HashMap<Integer, Double> mapMasterCost					= dbMaster.getIntegerDoubleHashMap(qMasterCost, null);
			HashMap<Integer, String> mapMasterManfSku				= dbMaster.getIntegerStringHashMap(qMasterManfSku, null);
			HashMap<Integer, Long> mapMasterBarcode					= dbMaster.getIntegerLongHashMap(qMasterBarcode, null);
			HashMap<Integer, Long> mapMasterBarcodeSingle			= dbMaster.getIntegerLongHashMap(qMasterBarcodeSingle, null);
			
			LOGGER.info("mapMasterItemsPerSku = " + mapMasterItemsPerSku.size());
			LOGGER.info("mapMasterCost = " + mapMasterCost.size());
			
			// Reset on each run so that results from an earlier run are not carried over.
			masterItemPriceUpdates = new HashMap<>();
			
			int count							= 0;
			setMajorTaskDescription("Updating Pricing for " + items.size() + " Items...");
			
			String label						= " Updates Located";
			if (save) {
				 label							= " Updates Applied";
			}
			
			LinkedList<Long> barcodeDeleteList	= new LinkedList<>();
			
			for (Map.Entry<Integer, Integer> e : items.entrySet()) {
				Integer itemId					= e.getKey();
				Integer masterItemId			= e.getValue();
				
				// Cancellation is checked once per item, and break leaves the items after it
				// untouched.
				if (!canceled) {
					setProgressBarValue(count++, total);
					setMinorTaskDescription(count + label);
					
					Integer masterItemsPerSku	= mapMasterItemsPerSku.get(masterItemId);
					Double masterItemCost		= mapMasterCost.get(masterItemId);
					String masterItemManfSku	= mapMasterManfSku.get(masterItemId);
					Long masterItemBarcode		= mapMasterBarcode.get(masterItemId);
					Long masterItemBarcodeSingle= mapMasterBarcodeSingle.get(masterItemId);
					
					// Each item is loaded on its own from the local database, so the cost grows
					// with the number of items.
					HBItem item				= dbLocal.itemGetFromId(itemId);
					ItemSku masterSkuLocal	= item.getMasterSku();
					
					//MAKE SURE THAT THEY DONT ALLREADY EXIST
					if (!save) {
						//IF THEY HAVE MASTER BARCODE, MAKE SURE THAT IT HASNT ALLREADY BEEN ASSIGNED
						if (addManfBarcode && masterItemBarcode != null) {
							boolean exists = BarcodeFactory.isBarcodeBeingUsedAlready(masterItemBarcode, masterSkuLocal.getItemSkuId());
							if (exists) {
								masterItemBarcode = null;
							}
						}

						//IF THEY HAVE MASTER BARCODE, MAKE SURE THAT IT HASNT ALLREADY BEEN ASSIGNED
						if (addManfBarcodeSingle && masterItemBarcodeSingle != null) {
							// Tries getTransactionSku(true) first, then false. If neither exists,
							// the single barcode stays in the preview.
							ItemSku tis = item.getTransactionSku(true);
							if (tis == null) {
								tis = item.getTransactionSku(false);
							}
							if (tis != null) {
								boolean exists = BarcodeFactory.isBarcodeBeingUsedAlready(masterItemBarcodeSingle, tis.getItemSkuId());
								if (exists) {
									masterItemBarcodeSingle = null;
								}
							}
						}
					}
					
					MasterItemPriceUpdate mipu		= new MasterItemPriceUpdate(
							item, 
							masterItemsPerSku, masterItemCost, 
							masterItemManfSku, 
							masterItemBarcode, 
							masterItemBarcodeSingle);
					
					if (save) {
						//MAKE UPDATES
						if (updatePricing) {
							String s = "| ";
							boolean needsSaved = false;
							// In the check below, the null test also covers master rows filtered
							// out by the sentinel query.
							if (masterItemsPerSku != null && 999 != masterItemsPerSku && masterItemsPerSku != masterSkuLocal.getItemsPerSku()) {
								// An editable sku is changed in place. Otherwise a copy with the
								// new count replaces it.
								if (mipu.areItemsPerSkuEditable()) {
									masterSkuLocal.setItemsPerSku(masterItemsPerSku);
									s = "Items/Sku Updated | ";
									needsSaved = true;
								} else {
									//ITEMS/SKU NOT EDITABLE: CREATE A NEW MASTER SKU, DEACTIVATE THE OLD ONE AND MOVE THE BARCODES AND SKU REFERENCES TO THE NEW ONE
									needsSaved = true;
									// The order matters: the new sku is saved first so that it has
									// an id, then the old one is deactivated, its barcodes and
									// references are moved, and the item is pointed at the new
									// sku.
									ItemSku newMasterSkuLocal	= ItemSku.createFromItemSku(masterSkuLocal);
									newMasterSkuLocal.setItemsPerSku(masterItemsPerSku);
									newMasterSkuLocal.updateOrInsert(dbLocal);
									
									masterSkuLocal.setActive(false);
									masterSkuLocal.updateOrInsert(dbLocal);
									
									for (Long barcode : masterSkuLocal.getBarcodes().keySet()) {
										BarcodeFactory.setBarcodeToNewItemSku(userId, barcode, newMasterSkuLocal.getItemSkuId(), true);
									}
									
									item.changeItemSkuReferences(dbLocal, masterSkuLocal, newMasterSkuLocal);
									masterSkuLocal = newMasterSkuLocal;
									item.setMasterSku(dbLocal, masterSkuLocal);
									item.updateItemSkusCostIfReferencingThisItemSku(dbLocal, masterSkuLocal);
									
									s = "New Master Sku Created | ";
									add(mipu);
								}
							}
							// Cost is compared against the sku that is current at this point,
							// which may be the newly created one.
							if (masterItemCost != null && 99999.99 != masterItemCost && masterItemCost != masterSkuLocal.getCost()) {
								masterSkuLocal.setCost(masterItemCost);
								
								s += "Cost Updated | ";
								needsSaved = true;
							}
							// The sku is saved and item pricing recalculated only when something
							// changed. Otherwise the update is still recorded with status "| ".
							if (needsSaved) {
								masterSkuLocal.updateOrInsert(dbLocal);
								
								item.updatePricing(dbLocal, save);
							}
							mipu.setSyncStatus(needsSaved, s);
							add(mipu);
						}

						//IF MANF SKU IS NULL OR EMPTY, JUST OVERWRITE IT
						if (changeManfSku && masterItemManfSku != null && masterItemManfSku.length() > 0) {
							if (masterSkuLocal.getManfSku() == null || masterSkuLocal.getManfSku().length() == 0) {
								masterSkuLocal.setManfSku(masterItemManfSku);
								masterSkuLocal.updateOrInsert(dbLocal);
							}
						}

						//ASSIGN THE MASTER BARCODE TO THE MASTER SKU
						if (addManfBarcode && masterItemBarcode != null && !BarcodeFactory.isBarcodeBeingUsedAlready(masterItemBarcode, masterSkuLocal.getItemSkuId())) {
							BarcodeFactory.setBarcodeToNewItemSku(userId, masterItemBarcode, masterSkuLocal.getItemSkuId(), true);
						}

						//ASSIGN THE MASTER SINGLE BARCODE TO THE TRANSACTION SKU
						if (addManfBarcodeSingle && masterItemBarcodeSingle != null) {
							
							//GET/CREATE A TRANSACTION SKU 
							ItemSku tis = item.getTransactionSku(true);
							if (tis == null) {
								tis = item.getTransactionSku(false);
							}
							// Creates a transaction sku from the master sku and then reads it
							// back, again with true.
							if (tis == null) {
								
								// NO TRANSACTION SKU YET, CREATE ONE FROM THE MASTER SKU
								item.createTransactionSku(dbLocal, masterSkuLocal);
								tis = item.getTransactionSku(true);
							}
							// If creation still gave no transaction sku, the single barcode is
							// skipped for this item and only logged.
							if (tis == null) {
								LOGGER.info("*********************** FAILED TO CREATE TRANSACTION SKU!!! ***********************");
							} else if (!BarcodeFactory.isBarcodeBeingUsedAlready(masterItemBarcodeSingle, tis.getItemSkuId())) {
								BarcodeFactory.setBarcodeToNewItemSku(userId, masterItemBarcodeSingle, tis.getItemSkuId(), true);
							}
						}
					} else {
						add(mipu);
					}
					
				} else {
					break;
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.showMessageError(ex);
		}
		
		setComplete();
		return null;
	}
	
	/**
	 * Only unsynced updates are kept. A later update with the same item sku id replaces the
	 * earlier map entry, but each call still adds a table row.
	 */
	private void add(MasterItemPriceUpdate mipu) {
		if (!mipu.isSynced()) {
			masterItemPriceUpdates.put(mipu.getItemSkuId(), mipu);
			if (tableItems != null) {
				tableItems.addRow(mipu);
			}
		}
	}
	
	/**
	 * @return the masterItemPriceUpdates
	 */
	public HashMap<Integer, MasterItemPriceUpdate> getMasterItemPriceUpdates() {
		return masterItemPriceUpdates;
	}
}
