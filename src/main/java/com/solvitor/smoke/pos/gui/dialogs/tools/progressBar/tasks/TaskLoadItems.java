package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderParam;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.commons.lang.BooleanUtils;

/**
 * Background task that queries items matching the built params and adds them to the table,
 * optionally retrying without the brand filter when nothing matches.
 */
public class TaskLoadItems extends TaskForProgressBar {
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBTable table = null;
	private LinkedHashMap<Integer, HBItem> items = new LinkedHashMap<Integer, HBItem>();
	private Brand brand = null;
	private boolean loadMetaData = true;
	private String search = null;
	private boolean exactMatch = false;
	private boolean checkWithoutBrandIfNoResultsWithBrand = false;
	private LinkedList<QueryBuilderParam> params = new LinkedList<>();
	private LinkedList<QueryBuilderParam> paramsWithoutBrandId = new LinkedList<>();
	boolean showQOH = false;
	boolean showCostTransactionSku = false;
	boolean showRetailTransactionSku = false;
	boolean showCostMasterSku = false;
	boolean showRetailMasterSku = false;
	boolean ignoreZeroOrNegativeQOH = false;
	
	
	/**
	 * @param tableItems
	 * @param activeOnly
	 * @param inactiveOnly
	 * @param loadMetaData
	 * @param search
	 * @param brandId
	 * @param onlySellable
	 * @param reprintLabel - if true, only those set to reprint label, if null or false, will not consider the reprintLabel flag at all
	 * @param checkWithoutBrandIfNoResultsWithBrand
	 * @param showQOH
	 * @param showCostTransactionSku
	 * @param showRetailTransactionSku
	 * @param showCostMasterSku
	 * @param showRetailMasterSku
	 */
	public TaskLoadItems(
			HBTable tableItems, 
			boolean activeOnly, 
			boolean inactiveOnly,
			boolean loadMetaData, 
			String search, 
			Integer brandId, 
			boolean onlySellable,
			Boolean reprintLabel,
			boolean checkWithoutBrandIfNoResultsWithBrand,
			boolean showQOH,
			boolean showCostTransactionSku,
			boolean showRetailTransactionSku,
			boolean showCostMasterSku,
			boolean showRetailMasterSku) {
		super("Loading...", "");
		this.setLogTaskUpdates(false);
		this.table = tableItems;
		this.loadMetaData = loadMetaData;
		this.search = search;
		this.checkWithoutBrandIfNoResultsWithBrand = checkWithoutBrandIfNoResultsWithBrand;
	
		this.showQOH = showQOH;
		this.showCostTransactionSku = showCostTransactionSku;
		this.showRetailTransactionSku = showRetailTransactionSku;
		this.showCostMasterSku = showCostMasterSku;
		this.showRetailMasterSku = showRetailMasterSku;
		
		
		// brand is always null at this point in the constructor, so this only resolves the Brand
		// from brandId via the metadata cache.
		if(brand == null && brandId != null){
			this.brand = SMoKEMetaData.getBrands().get(brandId);
		}

		LinkedList<QueryBuilderParam> params = new LinkedList<QueryBuilderParam>();
		
		if(activeOnly){
			params.add(new QueryBuilderParam("cigar.active = 1"));
		}
		if(inactiveOnly) {
			params.add(new QueryBuilderParam("cigar.active = 0"));
		}
		if(onlySellable) {
			params.add(new QueryBuilderParam("sellable = 1"));
		}
		if(reprintLabel != null && reprintLabel) {
			params.add(new QueryBuilderParam("reprintLabel = 1"));
		}
		// Copied before the brand filter is appended, so paramsWithoutBrandId holds every filter
		// except "brandId = ?" for the fallback search.
		this.paramsWithoutBrandId.addAll(params);
		
	
		if(brandId != null){
			params.add(new QueryBuilderParam("brandId = ?", brandId));
		}
		// Replaces the field's default list; the local shadows the field until this assignment.
		this.params = params;
	}
	
	/**
	 * @param tableItems
	 * @param search
	 * @param brand
	 * @param activeOnly
	 */
	public TaskLoadItems(HBTable tableItems, String search, Brand brand, boolean activeOnly) {
		super("Loading...", "");
		this.table = tableItems;
		this.search = search;
		this.brand = brand;
		
		Integer brandId = null;
		if(null != brand){
			brandId = brand.getId();
		}
		
		if(brandId != null){
			this.params.add(new QueryBuilderParam("brandId = ?", brandId));
		}
		
		if(activeOnly){
			this.params.add(new QueryBuilderParam("cigar.active = 1"));
		}
	}
	
	
	/**
	 * @param tableItems 
	 * @param productType - to restrict by
	 */
	public TaskLoadItems(HBTable tableItems, ProductType productType){
		super("Loading...","");
		this.table = tableItems;
		
		//put together the params
		if(productType != null) {
			params.add(new QueryBuilderParam("productType = ?", productType.getId()));
		}
		params.add(new QueryBuilderParam("cigar.active = 1"));
		
		// With no brand set, doInBackground reuses params as the fallback list when this is null,
		// so the retry runs the same query again.
		this.paramsWithoutBrandId = null;
		this.checkWithoutBrandIfNoResultsWithBrand = true;
	}
	
	
	/**
	 * Used when you need to specify own params
	 * @param tableItems
	 * @param selectedBrand
	 * @param search
	 * @param params
	 * @param paramsWithoutBrandId
	 * @param checkWithoutBrandIfNoResultsWithBrand
	 * @param showQOH
	 * @param showCostTransactionSku
	 * @param ignoreZeroOrNegativeQOH 
	 */
	public TaskLoadItems(
			HBTable tableItems, 
			Brand selectedBrand, 
			String search, 
			LinkedList<QueryBuilderParam> params,
			LinkedList<QueryBuilderParam> paramsWithoutBrandId,
			boolean checkWithoutBrandIfNoResultsWithBrand,
			boolean showQOH,
			boolean showCostTransactionSku,
			boolean ignoreZeroOrNegativeQOH) 
	{
		super("Loading...","");
		this.table = tableItems;
		this.search = search;
		this.brand = selectedBrand;
		this.params = params;
		this.paramsWithoutBrandId = paramsWithoutBrandId;
		this.checkWithoutBrandIfNoResultsWithBrand = checkWithoutBrandIfNoResultsWithBrand;
		this.showQOH = showQOH;
		this.showCostTransactionSku = showCostTransactionSku;
		this.ignoreZeroOrNegativeQOH = ignoreZeroOrNegativeQOH;
	}
	
	
	/**
	 * Can specify what to load in terms of items, etc.
	 * 
	 * @param tableItems
	 * @param selectedBrand
	 * @param search
	 * @param type - for now, only accepting
	 * 					- MDI_ITEM_REPRINT_LABELS
	 * 					- MDI_ITEM_MASTER_DB
	 * 					- MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH
	 * @param paramsWithoutBrandId
	 * @param checkWithoutBrandIfNoResultsWithBrand
	 * @param showQOH
	 * @param showCostTransactionSku
	 * @param ignoreZeroOrNegativeQOH 
	 * @param onlyThoseWithReprint 
	 * @param linkedToMasterDatabase - 1 if just items linked to the Master DB, any other value if just items not linked, null if all
	 * @param onlyShowActive
	 * @param idsToLoadPassedIn
	 */
	public TaskLoadItems(
			HBTable tableItems, 
			Brand selectedBrand, 
			String search, 
			int type,
			LinkedList<QueryBuilderParam> paramsWithoutBrandId,
			boolean checkWithoutBrandIfNoResultsWithBrand,
			boolean showQOH,
			boolean showCostTransactionSku,
			boolean ignoreZeroOrNegativeQOH,
			boolean onlyThoseWithReprint, 
			Integer linkedToMasterDatabase, 
			boolean onlyShowActive, 
			HashSet<Integer> idsToLoadPassedIn) 
	{
		super("Loading...","");
		this.table = tableItems;
		this.search = search;
		this.brand = selectedBrand;
		this.paramsWithoutBrandId = paramsWithoutBrandId;
		this.checkWithoutBrandIfNoResultsWithBrand = checkWithoutBrandIfNoResultsWithBrand;
		this.showQOH = showQOH;
		this.showCostTransactionSku = showCostTransactionSku;
		this.ignoreZeroOrNegativeQOH = ignoreZeroOrNegativeQOH;
		
		// Each type branch builds its own filter list; an unknown type falls through to active and
		// sellable only.
		params = new LinkedList<QueryBuilderParam>();
		if(type == HBItem.MDI_ITEM_REPRINT_LABELS)
		{			
			if(onlyThoseWithReprint) {
				params.add(new QueryBuilderParam("reprintLabel = 1"));
			}
			
			params.add(new QueryBuilderParam("cigar.active = 1"));
			params.add(new QueryBuilderParam("sellable = 1"));
			if(brand != null) {params.add(new QueryBuilderParam("brandId = ?", brand.getId()));}
			
			// Forced on for reprint labels, whatever the caller passed.
			this.checkWithoutBrandIfNoResultsWithBrand = true;
		}
		else if(type == HBItem.MDI_ITEM_MASTER_DB)
		{
			//add the "has master item" parameter - 1 is linked, anything else is not
			if(linkedToMasterDatabase != null){
				// BooleanUtils.toIntegerObject(true) is 1, so only the value 1 means linked; 0, 2
				// or -1 all mean not linked.
				if(linkedToMasterDatabase.equals(BooleanUtils.toIntegerObject(true))){
					params.add(new QueryBuilderParam("masterItemId is NOT null"));
				}else{
					params.add(new QueryBuilderParam("masterItemId is null"));
				}
			}
			
			//only the active
			if(onlyShowActive) params.add(new QueryBuilderParam("cigar.active = 1"));
			
			//brand?
			if(brand != null) {params.add(new QueryBuilderParam("brand.id = ?", brand.getId()));}
			
			//don't manage the special products
			params.add(new QueryBuilderParam("productType in " + Utils.convertCollectionToStringForQuery(ProductType.getCigarProductTypes())));
		}
		else if(type == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH)
		{			
			//active only
			params.add(new QueryBuilderParam("cigar.active = 1"));
			
			//restrict to the passed in ids
			if(idsToLoadPassedIn != null) {
				// The ids are written into the SQL text, not bound as parameters.
				QueryBuilderParam qbp = new QueryBuilderParam("cigar.id in " + Utils.convertCollectionToStringForQuery(idsToLoadPassedIn));
				params.add(qbp);
			}
		}
		else {
			//the default
			params.add(new QueryBuilderParam("cigar.active = 1"));
			params.add(new QueryBuilderParam("sellable = 1"));
			if(brand != null) {params.add(new QueryBuilderParam("brandId = ?", brand.getId()));}
		}
	}
	
	
	
	@Override
	public Void doInBackground() {
		try{
			// --------------------------------------- ITEMS ----------------------------------------------------------
			if(brand != null){
				LOGGER.info("Starting to Load Items for Brand => " + brand);
			}

			// clear the items
			if(table != null){
				table.clear();
			}
			
			//do the initial MYSQL search for the specified Brand
			if(brand != null){
				//get an item count, so you can display it to the user
				//Determine the size of your search with an efficient SQL query on indexed columns
				LOGGER.info("ITEM COUNT = " );
				// The count is fetched first so the description and searchItems can size the
				// progress bar.
				Integer itemCount = db.searchItemsGetCountOnly(this.params, this.exactMatch, this.search);
				LOGGER.info("ITEM COUNT = " + itemCount);
				
				String description = "Gathering " + itemCount;
				if(brand != null){
					description += " Items for "+ brand.getName();
				}
				
				this.setMajorTaskDescription(description);
				
				//CHECK TO SEE IF USER CANCELED
				if(canceled){
					setProgressBarValue(100);
					return null;
				}
				
				//the first arg in this method is to load metadata
				this.items = db.searchItems(loadMetaData, this.params, this.exactMatch, this.search, this, itemCount);
			}
			
			// Now, load the items from YOUR DB ==> or, if nothing was found, check to see if you should load all with no brand restriction
			if(items.size() > 0){
				//put together the description for the findItemsProgressBar
				String description = "Loading " + items.size();
				if(brand != null){
					description += " Items for "+ brand.getName();
				}
				//and set it in the progress bar
				this.setMajorTaskDescription(description);				
				
				// Progress is reported from 0, so the last item reports size - 1.
				this.setTotalToProcess(items.size());
				int i=0;
				for(HBItem item: items.values()){
					LOGGER.info(item.getName());
					this.setAmountProcessed(i++);
					if(table != null && (!ignoreZeroOrNegativeQOH || item.getQOH() > 0)) {
						item.setWhatToShow(showQOH, showCostTransactionSku, showRetailTransactionSku, showCostMasterSku, showRetailMasterSku);
						table.addRow(item);
					}
				}
				
			}else {				
				//CHECK TO SEE IF YOU CAN CHECK AGAIN WITHOUT THE BRAND RESTRICTION
				if(brand == null && paramsWithoutBrandId == null) {
					// Without a brand, the fallback search is the main search, using params as
					// they stand.
					paramsWithoutBrandId = params;
				}
				// Skipped when the fallback is off, leaving items empty and the table cleared.
				if(paramsWithoutBrandId != null && checkWithoutBrandIfNoResultsWithBrand) {					
					//get the itemCount and gather up all of them
					Integer itemCount = db.searchItemsGetCountOnly(paramsWithoutBrandId, exactMatch, search);
					
					//CHECK TO SEE IF USER CANCELED
					if(canceled){
						setProgressBarValue(100);
						return null;
					}
					
					boolean load = true;
					// With no brand there is nothing to ask, so the unrestricted results load
					// without a prompt.
					if(brand != null){
						load = Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), 
								"Items Found!",
								"No items were found within " + this.brand.getName() + "!<br><br>" + "However, " + itemCount + " were found when not restricting to this brand.<br><br>Would you like to load those?");
					}
					if(load){
						String gathering = "Gathering " + itemCount + " Items";
						if(brand != null){
							gathering += " From Other Brands";
						}
						setMajorTaskDescription(gathering);
						
						items = db.searchItems(loadMetaData, paramsWithoutBrandId, exactMatch, search, this, itemCount);
						
						String loading = "Loading " +items.size() + " Items";
						if(brand != null){
							loading += " From Other Brands";
						}
						setMajorTaskDescription(loading);
						
						//now load the items into the table
						if(items.size() > 0){
							this.setTotalToProcess(items.size());
							int i=0;
							for(HBItem item: items.values()){
								this.setAmountProcessed(i++);
								if(table != null) {
									if(ignoreZeroOrNegativeQOH) { 
										if(item.getQOH() > 0) {
											item.setWhatToShow(showQOH, showCostTransactionSku, showRetailTransactionSku, showCostMasterSku, showRetailMasterSku);
											table.addRow(item);
										}
									}else {
										item.setWhatToShow(showQOH, showCostTransactionSku, showRetailTransactionSku, showCostMasterSku, showRetailMasterSku);
										table.addRow(item);
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		setComplete();
		return null;
	}
	
	public LinkedHashMap<Integer, HBItem> getItems(){
		return items;
	}

	@Override
	public boolean getShowPercentage() {
		return true;
	}

	public boolean isShowQOH() {
		return showQOH;
	}

	public boolean isShowCostTransactionSku() {
		return showCostTransactionSku;
	}

	public boolean isShowRetailTransactionSku() {
		return showRetailTransactionSku;
	}

	public boolean isShowCostMasterSku() {
		return showCostMasterSku;
	}

	public boolean isShowRetailMasterSku() {
		return showRetailMasterSku;
	}

	public boolean isIgnoreZeroOrNegativeQOH() {
		return ignoreZeroOrNegativeQOH;
	}

}
