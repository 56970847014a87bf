/*
 * Loads every active item SKU with its item, brand and product type, then shows in the given table
 * only the SKUs whose markup passes the chosen filters. The constructor only stores the eight
 * boolean filters and the four price bounds, and looks up the brand by id in the metadata. All
 * database work happens in doInBackground, which fetches the rows, clears the table and adds each
 * passing SKU. The loaded map is kept in a field, but no getter in this class exposes it.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ItemSkuMarkup;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class TaskLoadMarkups extends TaskForProgressBar {
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBTable table = null;
	/**
	 * Filled by doInBackground; its iteration order is the order in which the database call
	 * inserted the lists.
	 */
	private LinkedHashMap<Integer, LinkedList<ItemSkuMarkup>> items = new LinkedHashMap<Integer, LinkedList<ItemSkuMarkup>>();
	private Brand brand = null;
	
	/*
	 * The data filters
	 */
	private boolean msrpPT = true;
	private boolean msrpB = true;
	private boolean msrpI = true;
	private boolean msrpIS = true;
	
	private boolean storePT = true;
	private boolean storeB = true;
	private boolean storeI = true;
	private boolean storeIS = true;
	
	/**
	 * Any of the four bounds may be null; they are handed to ItemSkuMarkup.show unchanged.
	 */
	private Double minMSRP = null;
	private Double maxMSRP = null;
	
	private Double minStore = null;
	private Double maxStore = null;

	public TaskLoadMarkups(
			HBTable tableItems,
			Integer brandId,
			boolean msrpPT,
			boolean msrpB,
			boolean msrpI,
			boolean msrpIS,
			boolean storePT,
			boolean storeB,
			boolean storeI,
			boolean storeIS,
			Double minMSRP,
			Double maxMSRP,
			Double minStore,
			Double maxStore	
	) {
		super("Loading...", "");
		this.setLogTaskUpdates(false);
		this.table = tableItems;
		this.msrpPT = msrpPT;
		this.msrpB = msrpB;
		this.msrpI = msrpI;
		this.msrpIS = msrpIS;
		
		this.storePT = storePT;
		this.storeB = storeB;
		this.storeI = storeI;
		this.storeIS = storeIS;
		
		this.minMSRP = minMSRP;
		this.maxMSRP = maxMSRP;
		this.minStore = minStore;
		this.maxStore = maxStore;

		if(brand == null && brandId != null){
			this.brand = SMoKEMetaData.getBrands().get(brandId);
		}
	}

	@Override
	public Void doInBackground() {
		try{
			// --------------------------------------- ITEMS ----------------------------------------------------------
			LOGGER.info("Starting to Load Items for Brand => " + brand);

			// Stays null when no brand was found, and is then passed on as null to the database
			// call.
			Integer brandId = null;
			if(brand != null){
				brandId = brand.getId();
			}
			final String query = 	
					"select * " +
					"FROM itemsku " +
					" LEFT OUTER JOIN cigar on cigar.id = itemsku.itemId " +
					" LEFT OUTER JOIN brand on cigar.brandId = brand.id " +
					" LEFT OUTER JOIN productType on cigar.productType = productType.id " +
					" where itemsku.active = 1 " +
					" order by brand.name, cigar.name";

			// The brand is not part of the query text; it reaches the database only as the
			// separate brandId argument.
			this.items = db.itemSkuGetByBrandWithQuery(query, brandId);

			// now cycle through the itemskus and show those that pass the filters
			if(table != null){
				// The table is cleared only after the fetch succeeds, so a failing query leaves
				// the old rows in place.
				table.clear();
				for(LinkedList<ItemSkuMarkup> itemSkus: items.values()){
					for(ItemSkuMarkup itemSku: itemSkus){
						if(itemSku.show(
								msrpPT,
								msrpB,
								msrpI,
								msrpIS,
								storePT,
								storeB,
								storeI,
								storeIS,
								minMSRP,
								maxMSRP,
								minStore,
								maxStore
						)){
							table.addRow(itemSku);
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
	
	@Override
	public boolean getShowPercentage() {
		return false;
	}
}
