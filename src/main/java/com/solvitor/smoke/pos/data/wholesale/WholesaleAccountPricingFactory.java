/*
 * Caches wholesale special-pricing rules from the database in five static maps, one per indicator
 * type (product type, brand, brand line, item, item SKU). Each map is keyed by account id and
 * indicator id joined with a pipe. getPricing fills the cache on first use. It then walks the maps
 * from most specific (SKU) to least specific (product type), and at each level tries the account,
 * its parent and then the all-accounts id -1, returning the first hit or null. The static
 * adjustment helpers turn a found rule into a reason string, a symbol, a percentage or a dollar
 * change. reload empties the cache and fills it again, and addWholesaleAccountPricing adds one
 * rule.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.ItemSku;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WholesaleAccountPricingFactory
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Doubles as the loaded flag: null means the cache has not been filled yet. load tests only
	 * this map and reload resets only this one to null, while the other four are cleared in place.
	 */
	private static HashMap<String, WholesaleAccountPricing> PRICING_PRODUCT_TYPE = null;
	private static HashMap<String, WholesaleAccountPricing> PRICING_BRAND = new HashMap<String, WholesaleAccountPricing>();
	private static HashMap<String, WholesaleAccountPricing> PRICING_BRAND_LINE = new HashMap<String, WholesaleAccountPricing>();
	private static HashMap<String, WholesaleAccountPricing> PRICING_ITEM = new HashMap<String, WholesaleAccountPricing>();
	private static HashMap<String, WholesaleAccountPricing> PRICING_ITEM_SKU = new HashMap<String, WholesaleAccountPricing>();
	
	/**
	 * Returns the first rule found in the order SKU, item, brand line, brand, product type, trying
	 * the account id, the parent id when set, then -1 at each level. Level outranks account: an
	 * account with its own product-type rule and a -1 brand rule gets the -1 brand rule, because
	 * brand is checked first. Returns null when nothing matches, and dumps the cache at trace
	 * level before searching.
	 */
	public static WholesaleAccountPricing getPricing(DatabaseAccessLocal db, WholesaleAccount wa, ItemSku is)
	{
		load(db); //load factory from db, if needed...

		LOGGER.info("Wholesale Account Id=" + wa.getId());
		LOGGER.info("Product Type=" + is.getProductType(db));
		LOGGER.info("Item =" + is.getItemId());
		LOGGER.info("Item Sku=" + is.getId());
		printAllWholesalePricing(db, wa, is);

		//first, see if we can match on related wholesale account or parent account
		WholesaleAccountPricing wap = PRICING_ITEM_SKU.get(buildKey(wa.getId(), is.getId()));
		// A SKU rule for any of the three account ids outranks every item-level rule, so each
		// later level runs only while wap is still null.
		if (wap == null)
		{
			if (wa.getParentId() != null)
			{
				wap = PRICING_ITEM_SKU.get(buildKey(wa.getParentId(), is.getId()));
			}
			if (wap == null)
			{
				//finally, fall back to pricing for all accounts (-1)
				wap = PRICING_ITEM_SKU.get(buildKey(-1, is.getId()));
			}
		}
		if (wap == null)
		{
			//first, see if we can match on related wholesale account or parent account
			wap = PRICING_ITEM.get(buildKey(wa.getId(), is.getItemId()));
			if (wap == null)
			{
				if (wa.getParentId() != null)
				{
					wap = PRICING_ITEM.get(buildKey(wa.getParentId(), is.getItemId()));
				}
				if (wap == null)
				{
					//finally, fall back to pricing for all accounts (-1)
					wap = PRICING_ITEM.get(buildKey(-1, is.getItemId()));
				}
			}			
		}
		
		if (wap == null)
		{
			// The brand line comes from a database call rather than from the SKU. When that call
			// returns null, the brand-line level is skipped entirely and the search moves on to
			// brand.
			Integer brandLineId = db.getBrandLineForItemId(is.getItemId());
			if (brandLineId != null)
			{
				//first, see if we can match on related wholesale account or parent account
				wap = PRICING_BRAND_LINE.get(buildKey(wa.getId(), brandLineId));
				if (wap == null)
				{
					if (wa.getParentId() != null)
					{
						wap = PRICING_BRAND_LINE.get(buildKey(wa.getParentId(), brandLineId));
					}
					if (wap == null)
					{
						//finally, fall back to pricing for all accounts (-1)
						wap = PRICING_BRAND_LINE.get(buildKey(-1, brandLineId));
					}
				}			
			}
		}

		
		if (wap == null)
		{
			//first, see if we can match on related wholesale account or parent account
			wap = PRICING_BRAND.get(buildKey(wa.getId(), is.getBrandId(db)));
			if (wap == null)
			{
				if (wa.getParentId() != null)
				{
					wap = PRICING_BRAND.get(buildKey(wa.getParentId(), is.getBrandId(db)));
				}
				if (wap == null)
				{
					//finally, fall back to pricing for all accounts (-1)
					wap = PRICING_BRAND.get(buildKey(-1, is.getBrandId(db)));
				}
			}			
		}
		
		if (wap == null)
		{
			//first, see if we can match on related wholesale account or parent account
			wap = PRICING_PRODUCT_TYPE.get(buildKey(wa.getId(), is.getProductType(db)));
			if (wap == null)
			{
				if (wa.getParentId() != null)
				{
					wap = PRICING_PRODUCT_TYPE.get(buildKey(wa.getParentId(), is.getProductType(db)));
				}
				if (wap == null)
				{
					//finally, fall back to pricing for all accounts (-1)
					wap = PRICING_PRODUCT_TYPE.get(buildKey(-1, is.getProductType(db)));
				}
			}
		}
		
		if (wap != null)
		{
			LOGGER.trace("SPECIAL PRICING FOUND -> " + wap.getDebugString());
		}
		else
		{
			LOGGER.trace("NO SPECIAL PRICING FOUND!");
		}
		return wap;
	}
	
	private static void load(DatabaseAccessLocal db)
	{
		// The product-type map is created before the loop, so the load call inside
		// addWholesaleAccountPricing finds it non-null and returns at once instead of recursing.
		if (PRICING_PRODUCT_TYPE == null)
		{
			PRICING_PRODUCT_TYPE = new HashMap<String, WholesaleAccountPricing>();
			// Rules are added in the map's insertion order, so when two rules share an account id,
			// indicator type and indicator id, the later one overwrites the earlier one and wins.
			LinkedHashMap<Integer, WholesaleAccountPricing> pricing = db.wholesaleAccountPricingGetAll(null, true, null);
			for (WholesaleAccountPricing wap : pricing.values())
			{
				addWholesaleAccountPricing(db, wap);
			}
		}		
	}
	
	/**
	 * Clears every map before loading again, so a rule removed from the database is gone from the
	 * cache too.
	 */
	public static void reload(DatabaseAccessLocal db)
	{
		// Setting this to null rather than clearing it is what makes the following load call read
		// the database again.
		PRICING_PRODUCT_TYPE = null;
		PRICING_BRAND.clear();
		PRICING_BRAND_LINE.clear();
		PRICING_ITEM.clear();
		PRICING_ITEM_SKU.clear();
		load(db); //reload from database
	}
	
	/**
	 * Trace-level dump of the cache. With a null account every entry of each map is logged;
	 * otherwise only entries for -1 or the account's own id are logged, so rules held by the
	 * parent account are not listed in this part.
	 */
	private static void printAllWholesalePricing(DatabaseAccessLocal db, WholesaleAccount wa, ItemSku is)
	{
		LOGGER.trace("");
		LOGGER.trace("");
		LOGGER.trace("WHOLESALE SPECIAL PRICING");
		
		if (wa == null)
		{
			LOGGER.trace("DUMPING FULL FACTORY");
		}
		else
		{
			LOGGER.trace("DUMPING FACTORY FOR ALL ACCOUNTS AND '" + wa.getName() + "' [" + wa.getId() + "]");
		}
		
		LOGGER.trace("DUMPING PRICING_PRODUCT_TYPE [" + PRICING_PRODUCT_TYPE.size() + " entries]");
		for (WholesaleAccountPricing wap : PRICING_PRODUCT_TYPE.values())
		{
			if (wa == null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			else if (wap.getWholesaleAccountId().equals(-1) || wap.getWholesaleAccountId().equals(wa.getId()))
			{
				LOGGER.trace(wap.getDebugString());
			}
		}

		LOGGER.trace("DUMPING PRICING_BRAND [" + PRICING_BRAND.size() + " entries]");
		for (WholesaleAccountPricing wap : PRICING_BRAND.values())
		{
			if (wa == null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			else if (wap.getWholesaleAccountId().equals(-1) || wap.getWholesaleAccountId().equals(wa.getId()))
			{
				LOGGER.trace(wap.getDebugString());
			}
		}
		LOGGER.trace("DUMPING PRICING_BRAND_LINE [" + PRICING_BRAND_LINE.size() + " entries]");
		for (WholesaleAccountPricing wap : PRICING_BRAND_LINE.values())
		{
			if (wa == null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			else if (wap.getWholesaleAccountId().equals(-1) || wap.getWholesaleAccountId().equals(wa.getId()))
			{
				LOGGER.trace(wap.getDebugString());
			}
		}
		LOGGER.trace("DUMPING PRICING_ITEM [" + PRICING_ITEM.size() + " entries]");
		for (WholesaleAccountPricing wap : PRICING_ITEM.values())
		{
			if (wa == null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			else if (wap.getWholesaleAccountId().equals(-1) || wap.getWholesaleAccountId().equals(wa.getId()))
			{
				LOGGER.trace(wap.getDebugString());
			}
		}
		LOGGER.trace("DUMPING PRICING_ITEM_SKU [" + PRICING_ITEM_SKU.size() + " entries]");
		for (WholesaleAccountPricing wap : PRICING_ITEM_SKU.values())
		{
			if (wa == null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			else if (wap.getWholesaleAccountId().equals(-1) || wap.getWholesaleAccountId().equals(wa.getId()))
			{
				LOGGER.trace(wap.getDebugString());
			}
		}
		
		
		// Lists the candidates for this SKU in the same order getPricing searches them, so the
		// first line logged is the rule getPricing returns. Unlike getPricing, it keeps going and
		// logs every match at every level.
		if (is != null)
		{
			LOGGER.trace("DUMPING FACTORY ITEMS APPLICABLE TO ITEM SKU #" + is.getId());
			LOGGER.trace("FIRST ONE LISTED SHOULD BE USED!");			
			WholesaleAccountPricing wap = PRICING_ITEM_SKU.get(buildKey(wa.getId(), is.getId()));
			if (wap != null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			
			if (wa.getParentId() != null)
			{
				wap = PRICING_ITEM_SKU.get(buildKey(wa.getParentId(), is.getId()));
				if (wap != null)
				{
					LOGGER.trace(wap.getDebugString());
				}
			}
			
			wap = PRICING_ITEM_SKU.get(buildKey(-1, is.getId()));
			if (wap != null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			
			//*************************************************** Item
			//first, see if we can match on related wholesale account or parent account
			wap = PRICING_ITEM.get(buildKey(wa.getId(), is.getItemId()));
			if (wap != null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			
			if (wa.getParentId() != null)
			{
				wap = PRICING_ITEM.get(buildKey(wa.getParentId(), is.getItemId()));
				if (wap != null)
				{
					LOGGER.trace(wap.getDebugString());
				}
			}
			
			wap = PRICING_ITEM.get(buildKey(-1, is.getItemId()));
			if (wap != null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			
			//*************************************************** Brand Line
			Integer brandLineId = db.getBrandLineForItemId(is.getItemId());
			if (brandLineId != null)
			{
				//first, see if we can match on related wholesale account or parent account
				wap = PRICING_BRAND_LINE.get(buildKey(wa.getId(), brandLineId));
				if (wap != null)
				{
					LOGGER.trace(wap.getDebugString());
				}
				
				if (wa.getParentId() != null)
				{
					wap = PRICING_BRAND_LINE.get(buildKey(wa.getParentId(), brandLineId));
					if (wap != null)
					{
						LOGGER.trace(wap.getDebugString());
					}
				}
				
				wap = PRICING_BRAND_LINE.get(buildKey(-1, brandLineId));
				if (wap != null)
				{
					LOGGER.trace(wap.getDebugString());
				}
			}
			
			//*************************************************** Brand
			//first, see if we can match on related wholesale account or parent account
			wap = PRICING_BRAND.get(buildKey(wa.getId(), is.getBrandId(db)));
			if (wap != null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			
			if (wa.getParentId() != null)
			{
				wap = PRICING_BRAND.get(buildKey(wa.getParentId(), is.getBrandId(db)));
				if (wap != null)
				{
					LOGGER.trace(wap.getDebugString());
				}
			}
			
			wap = PRICING_BRAND.get(buildKey(-1, is.getBrandId(db)));
			if (wap != null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			
			//*************************************************** Product Type
			//first, see if we can match on related wholesale account or parent account
			wap = PRICING_PRODUCT_TYPE.get(buildKey(wa.getId(), is.getProductType(db)));
			if (wap != null)
			{
				LOGGER.trace(wap.getDebugString());
			}
			
			if (wa.getParentId() != null)
			{
				wap = PRICING_PRODUCT_TYPE.get(buildKey(wa.getParentId(), is.getProductType(db)));
				if (wap != null)
				{
					LOGGER.trace(wap.getDebugString());
				}
			}
			
			wap = PRICING_PRODUCT_TYPE.get(buildKey(-1, is.getProductType(db)));
			if (wap != null)
			{
				LOGGER.trace(wap.getDebugString());
			}	
		}
	}
	
	/**
	 * Calling load first makes sure the maps exist and already hold the database rules before this
	 * one is put.
	 */
	public static void addWholesaleAccountPricing(DatabaseAccessLocal db, WholesaleAccountPricing wap)
	{
		load(db);
		
		// For example, account 12 with indicator id 345 gives the key 12|345.
		String key = buildKey(wap.getWholesaleAccountId(), wap.getIndicatorId());

		// Indicator types 0 to 4 each select one map; a rule with any other type is not stored
		// anywhere.
		if (wap.getIndicatorType().intValue() == 0)
		{
			PRICING_PRODUCT_TYPE.put(key, wap);
		}
		else if (wap.getIndicatorType().intValue() == 1)
		{
			PRICING_BRAND.put(key, wap);
		}
		else if (wap.getIndicatorType().intValue() == 2)
		{
			PRICING_BRAND_LINE.put(key, wap);
		}
		else if (wap.getIndicatorType().intValue() == 3)
		{
			PRICING_ITEM.put(key, wap);
		}
		else if (wap.getIndicatorType().intValue() == 4)
		{
			PRICING_ITEM_SKU.put(key, wap);
		}
		
	}
	
	/**
	 * Relies on string concatenation, so a null id becomes the text null, e.g. buildKey(null, 7)
	 * gives null|7. The id -1 marks the all-accounts rules.
	 */
	public static String buildKey(Integer wholesaleAccountId, Integer indicatorId)
	{
		return wholesaleAccountId + "|" + indicatorId;
	}
	
	/**
	 * Builds a display string from the rule's account, indicator and adjustment. The indicator
	 * type and adjustment type index the WholesaleAccountPricing label arrays, so they must lie
	 * within those arrays' bounds. A null rule gives the empty string.
	 */
	public static String getAdjustmentReason(WholesaleAccountPricing wap)
	{
		if (wap == null)
		{
			return "";
		}
		return "Special Pricing for " + wap.getWholesaleAccount() + " | " + WholesaleAccountPricing.INDICATOR_TYPES[wap.getIndicatorType()] + " - " + wap.getIndicatorString() + " | " + WholesaleAccountPricing.ADJUSTMENT_TYPES[wap.getAdjustmentType()] + " - " + wap.getAdjustmentAmount();
	}
	
	/**
	 * Adjustment type 2, the percentage type, yields %; every other type, and a null rule, yields
	 * $.
	 */
	public static String getAdjustmentType(WholesaleAccountPricing wap)
	{
		String adjustmentType = "$";
		if (wap != null && wap.getAdjustmentType().equals(2))
		{
			adjustmentType = "%";
		}
		return adjustmentType;
	}
	
	/**
	 * Non-null only for percentage rules, where the stored amount itself is the percentage.
	 */
	public static Double getAdjustmentPercentage(WholesaleAccountPricing wap)
	{
		Double adjustmentPercentage = null;
		if (wap != null && wap.getAdjustmentType().equals(2))
		{
			adjustmentPercentage = wap.getAdjustmentAmount();
		}
		return adjustmentPercentage;
	}
	
	/**
	 * Type 0 treats the amount as a target price and returns its difference from the original
	 * cost, e.g. amount 8.00 against cost 10.00 gives -2.00. Type 1 returns the amount as a flat
	 * change, and type 2 returns null because percentage rules have no dollar figure here. A null
	 * rule or any other type gives 0.0.
	 */
	public static Double getAdjustmentDollars(WholesaleAccountPricing wap, double originalCost)
	{
		Double adjustmentDollars = 0.0;
		if (wap != null)
		{
			if (wap.getAdjustmentType().equals(0))
			{
				adjustmentDollars = wap.getAdjustmentAmount() - originalCost;
			}
			else if (wap.getAdjustmentType().equals(1))
			{
				adjustmentDollars = wap.getAdjustmentAmount();
			}
			else if (wap.getAdjustmentType().equals(2))
			{
				adjustmentDollars = null;
			}
		}
		return adjustmentDollars;
	}
}
