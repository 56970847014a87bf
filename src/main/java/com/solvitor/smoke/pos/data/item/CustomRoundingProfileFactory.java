/*
 * Finds a custom rounding profile for a sku at a given retail price by checking six levels of
 * scope, from the sku itself down to a store-wide default. All profiles are read from the database
 * once into static maps, one per level, and later calls reuse them until reload clears them. Each
 * map is keyed by a string of level, the scope's id and the last digit of the retail price.
 * getPricing builds the key for each level in turn and returns the first hit, or null when no
 * level matches.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomRoundingProfileFactory
{

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Null means nothing has been loaded yet. load checks this field alone, so it must be reset to
	 * null before the other maps can be filled again.
	 */
	private static HashMap<String, CustomRoundingProfile> PRICING_DEFAULTS = null;
	private static HashMap<String, CustomRoundingProfile> PRICING_PRODUCT_TYPE = new HashMap<String, CustomRoundingProfile>();
	private static HashMap<String, CustomRoundingProfile> PRICING_BRAND = new HashMap<String, CustomRoundingProfile>();
	private static HashMap<String, CustomRoundingProfile> PRICING_BRAND_LINE = new HashMap<String, CustomRoundingProfile>();
	private static HashMap<String, CustomRoundingProfile> PRICING_ITEM = new HashMap<String, CustomRoundingProfile>();
	private static HashMap<String, CustomRoundingProfile> PRICING_ITEM_SKU = new HashMap<String, CustomRoundingProfile>();

	// Looks up the most specific profile first: sku (5), item (4), brand line (3), brand (2), product type (1), default (0)
	public static CustomRoundingProfile getPricing(DatabaseAccessLocal db, ItemSku itemSku, Double retailPrice)
	{
		// Loads lazily on first use, so no call order is needed before asking for a price.
		load(db);

		// Every level's key carries the last digit of the same retail price, so a profile only
		// matches prices ending in the digit it was saved with.
		CustomRoundingProfile crp = PRICING_ITEM_SKU.get(buildKey(db, 5, itemSku, retailPrice));

		if (crp == null)
		{
			crp = PRICING_ITEM.get(buildKey(db, 4, itemSku, retailPrice));

			if (crp == null)
			{
				crp = PRICING_BRAND_LINE.get(buildKey(db, 3, itemSku, retailPrice));

				if (crp == null)
				{
					crp = PRICING_BRAND.get(buildKey(db, 2, itemSku, retailPrice));

					if (crp == null)
					{
						crp = PRICING_PRODUCT_TYPE.get(buildKey(db, 1, itemSku, retailPrice));

						if (crp == null)
						{
							String key = buildKey(db, 0, itemSku, retailPrice);
							crp = PRICING_DEFAULTS.get(key);
						}
					}
				}
			}
		}

		if (crp == null)
		{
			// A null result is a normal outcome, so it is logged at trace level and not treated as
			// an error.
			LOGGER.trace("NO SPECIAL PRICING FOUND!");
		}
		return crp;
	}

	/**
	 * Loads only when the defaults map is null, so calling it again is cheap and changes nothing.
	 */
	private static void load(DatabaseAccessLocal db)
	{
		if (PRICING_DEFAULTS == null)
		{
			// The map is created before the loop. addCustomRoundingProfile calls load again, and
			// that call sees a non-null map and returns at once instead of starting a second load.
			PRICING_DEFAULTS = new HashMap<String, CustomRoundingProfile>();

			LinkedHashMap<Integer, CustomRoundingProfile> pricing = db.customRoundingProfileGetAll();

			for (CustomRoundingProfile crp : pricing.values())
			{
				addCustomRoundingProfile(db, crp);
			}
		}
	}

	/**
	 * All level maps are cleared, so only rows present in the database are loaded again.
	 */
	public static void reload(DatabaseAccessLocal db)
	{
		// The level maps are cleared in place rather than replaced, and load refills them only
		// because the defaults map is null again.
		PRICING_DEFAULTS = null;
		PRICING_PRODUCT_TYPE.clear();
		PRICING_BRAND.clear();
		PRICING_BRAND_LINE.clear();
		PRICING_ITEM.clear();
		PRICING_ITEM_SKU.clear();
		load(db);
	}

	/**
	 * Adds one profile to the cache for its level; a profile with the same key replaces the
	 * earlier one. A profile whose level is not 0 to 5 is silently skipped.
	 */
	public static void addCustomRoundingProfile(DatabaseAccessLocal db, CustomRoundingProfile crp)
	{
		load(db);

		if (crp.getLevel().intValue() == 0)
		{
			// Stored under crp.getKey(), so a lookup only finds it when that key has the same
			// format that buildKey produces.
			PRICING_DEFAULTS.put(crp.getKey(), crp);
		}
		else if (crp.getLevel().intValue() == 1)
		{
			PRICING_PRODUCT_TYPE.put(crp.getKey(), crp);
		}
		else if (crp.getLevel().intValue() == 2)
		{
			PRICING_BRAND.put(crp.getKey(), crp);
		}
		else if (crp.getLevel().intValue() == 3)
		{
			PRICING_BRAND_LINE.put(crp.getKey(), crp);
		}
		else if (crp.getLevel().intValue() == 4)
		{
			PRICING_ITEM.put(crp.getKey(), crp);
		}
		else if (crp.getLevel().intValue() == 5)
		{
			PRICING_ITEM_SKU.put(crp.getKey(), crp);
		}
	}

	/**
	 * The key format is level, then the scope's id, then the last digit of the retail price,
	 * separated by "|". For example, sku id 17 at level 5 with a last digit of 9 gives "5|17|9". A
	 * level outside 0 to 5 gives null, and a HashMap lookup with null finds nothing here.
	 */
	public static String buildKey(DatabaseAccessLocal db, int level, ItemSku itemSku, Double retail)
	{
		int lastNumber = Utils.lastDigit(retail);

		if (level == 0)
		{
			// The default level has no scope id, so the literal "null" fills the middle part.
			return "0|null|" + lastNumber;
		}
		else if (level == 1)
		{
			return "1|" + itemSku.getProductType(db) + "|" + lastNumber;
		}
		else if (level == 2)
		{
			return "2|" + itemSku.getBrandId(db) + "|" + lastNumber;
		}
		else if (level == 3)
		{
			// The brand line is read from the database on every lookup that reaches this level. If
			// it returns null, the key holds the text "null".
			Integer brandLineId = db.getBrandLineForItemId(itemSku.getItemId());
			return "3|" + brandLineId + "|" + lastNumber;
		}
		else if (level == 4)
		{
			return "4|" + itemSku.getItemId() + "|" + lastNumber;
		}
		else if (level == 5)
		{
			return "5|" + itemSku.getId() + "|" + lastNumber;
		}

		return null;
	}

	public static String getAdjustmentReason(CustomRoundingProfile crp)
	{
		if (crp == null)
		{
			// Gives an empty reason when there is no profile, so callers can use the result
			// directly without checking for null.
			return "";
		}
		return "Custom Rounding Profile";
	}

}
