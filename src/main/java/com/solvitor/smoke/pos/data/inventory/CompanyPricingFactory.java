/*
 * Keeps every company pricing rule in memory, split into five static maps by indicator type and
 * keyed by "companyId|indicatorId". load fills the maps once from the database, using a null
 * PRICING_PRODUCT_TYPE as the "not loaded" flag, and reload clears and refills them. getPricing
 * finds the rule for an account and a SKU by checking levels from most specific (item SKU) to
 * least specific (product type). At each level it tries the account's own key before the -1
 * all-accounts key, and the first match wins. The remaining static helpers turn a found rule, or
 * null, into reason text, a unit symbol, a percentage or a dollar adjustment.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.ItemSku;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompanyPricingFactory {
    private final static Logger LOGGER = LogManager.getLogger();

    /**
     * Null means the rules have not been loaded yet. The other four maps start empty and are only
     * cleared by reload.
     */
    private static HashMap<String, CompanyPricing> PRICING_PRODUCT_TYPE = null;
    private static HashMap<String, CompanyPricing> PRICING_BRAND = new HashMap<>();
    private static HashMap<String, CompanyPricing> PRICING_BRAND_LINE = new HashMap<>();
    private static HashMap<String, CompanyPricing> PRICING_ITEM = new HashMap<>();
    private static HashMap<String, CompanyPricing> PRICING_ITEM_SKU = new HashMap<>();

    /**
     * Both c and is are dereferenced, so neither may be null. Returns null when no level matches.
     * For account 7, SKU 42 and item 10, the first keys tried are "7|42", "-1|42", "7|10" and
     * "-1|10", followed by brand line, brand and product type.
     */
    public static CompanyPricing getPricing(DatabaseAccessLocal db, Company c, ItemSku is) {
        load(db);

        LOGGER.info("Company Id = " + c.getId());
        LOGGER.info("Product Type = " + is.getProductType(db));
        LOGGER.info("Item = " + is.getItemId());
        LOGGER.info("Item Sku = " + is.getId());

        // Runs on every call and does its own brand-line database lookup just for trace output.
        printAllCompanyPricing(db, c, is);

        // Check for ItemSku specific company pricing
        // First see if there is specific pricing available, if not, check for -1
        // AKA for ALL accounts
        CompanyPricing cp = PRICING_ITEM_SKU.get(buildKey(c.getId(), is.getId()));
        if (cp == null) {
            if (cp == null) {
                cp = PRICING_ITEM_SKU.get(buildKey(-1, is.getId()));
            }
        }

        // Check for Item specific company pricing
        if (cp == null) {
            cp = PRICING_ITEM.get(buildKey(c.getId(), is.getItemId()));
            if (cp == null) {
                if (cp == null) {
                    cp = PRICING_ITEM.get(buildKey(-1, is.getItemId()));
                }
            }
        }

        // Check for Brand Line specific company pricing
        if (cp == null) {
            // The brand line comes from a database query. When the item has no brand line, this
            // level is skipped entirely.
            Integer brandLineId = db.getBrandLineForItemId(is.getItemId());
            if (brandLineId != null) {
                cp = PRICING_BRAND_LINE.get(buildKey(c.getId(), brandLineId));
                if (cp == null) {
                    if (cp == null) {
                        cp = PRICING_BRAND_LINE.get(buildKey(-1, brandLineId));
                    }
                }
            }
        }

        // Check for Brand specific company pricing
        if (cp == null) {
            // A null brand id builds a key such as "7|null", which only matches a rule stored with
            // a null indicator id.
            cp = PRICING_BRAND.get(buildKey(c.getId(), is.getBrandId(db)));
            if (cp == null) {
                if (cp == null) {
                    cp = PRICING_BRAND.get(buildKey(-1, is.getBrandId(db)));
                }
            }
        }

        // Check for Product Type specific company pricing
        if (cp == null) {
            cp = PRICING_PRODUCT_TYPE.get(buildKey(c.getId(), is.getProductType(db)));
            if (cp == null) {
                if (cp == null) {
                    cp = PRICING_PRODUCT_TYPE.get(buildKey(-1, is.getProductType(db)));
                }
            }
        }

        if (cp != null) {
            LOGGER.trace("SPECIAL PRICING FOUND -> " + cp.getDebugString());
        } else {
            LOGGER.trace("NO SPECIAL PRICING FOUND!");
        }

        return cp;
    }

    private static void load(DatabaseAccessLocal db) {
        if (PRICING_PRODUCT_TYPE == null) {
            // Allocates the map before the query runs. If the load fails, the map is set back to
            // null so the next lookup tries again.
            PRICING_PRODUCT_TYPE = new HashMap<>();

            try {
                // Load all company pricing from database
                LinkedHashMap<Integer, CompanyPricing> pricing = db.companyPricingGetAll(null, true, null);
                for (CompanyPricing cp : pricing.values()) {
                    // addCompanyPricing calls load again, but the map is already non-null at this
                    // point, so that call returns at once.
                    addCompanyPricing(db, cp);
                }
            } catch (RuntimeException e) {
                PRICING_PRODUCT_TYPE = null;
                throw e;
            }
        }
    }

    public static void reload(DatabaseAccessLocal db) {
        // Setting the map to null is what makes the following load query the database again.
        CompanyPricingFactory.PRICING_PRODUCT_TYPE = null;
        PRICING_BRAND.clear();
        PRICING_BRAND_LINE.clear();
        PRICING_ITEM.clear();
        PRICING_ITEM_SKU.clear();
        CompanyPricingFactory.load(db);
    }

    /**
     * Logs at trace level either every rule or only those for -1 and the given account, then the
     * rules that match the SKU.
     */
    private static void printAllCompanyPricing(DatabaseAccessLocal db, Company c, ItemSku is) {
        LOGGER.trace("");
        LOGGER.trace("");
        LOGGER.trace("COMPANY SPECIAL PRICING");
        if (c == null) {
            LOGGER.trace("DUMPING FULL FACTORY");
        } else {
            LOGGER.trace("DUMPING FACTORY FOR ALL ACCOUNTS AND '" + c.getName() + "' [" + c.getId() + "]");
        }

        LOGGER.trace("DUMPING PRICING_PRODUCT_TYPE [" + PRICING_PRODUCT_TYPE.size() + " entries]");
        for (CompanyPricing cp : PRICING_PRODUCT_TYPE.values()) {
            if (c == null) {
                LOGGER.trace(cp.getDebugString());
            } else {
                if (cp.getCompanyId().equals(-1) || cp.getCompanyId().equals(c.getId())) {
                    LOGGER.trace(cp.getDebugString());
                }
            }
        }

        LOGGER.trace("DUMPING PRICING_BRAND [" + PRICING_BRAND.size() + " entries]");
        for (CompanyPricing cp : PRICING_BRAND.values()) {
            if (c == null) {
                LOGGER.trace(cp.getDebugString());
            } else {
                if (cp.getCompanyId().equals(-1) || cp.getCompanyId().equals(c.getId())) {
                    LOGGER.trace(cp.getDebugString());
                }
            }
        }

        LOGGER.trace("DUMPING PRICING_BRAND_LINE [" + PRICING_BRAND_LINE.size() + " entries]");
        for (CompanyPricing cp : PRICING_BRAND_LINE.values()) {
            if (c == null) {
                LOGGER.trace(cp.getDebugString());
            } else {
                if (cp.getCompanyId().equals(-1) || cp.getCompanyId().equals(c.getId())) {
                    LOGGER.trace(cp.getDebugString());
                }
            }
        }

        LOGGER.trace("DUMPING PRICING_ITEM [" + PRICING_ITEM.size() + " entries]");
        for (CompanyPricing cp : PRICING_ITEM.values()) {
            if (c == null) {
                LOGGER.trace(cp.getDebugString());
            } else {
                if (cp.getCompanyId().equals(-1) || cp.getCompanyId().equals(c.getId())) {
                    LOGGER.trace(cp.getDebugString());
                }
            }
        }

        LOGGER.trace("DUMPING PRICING_ITEM_SKU [" + PRICING_ITEM_SKU.size() + " entries]");
        for (CompanyPricing cp : PRICING_ITEM_SKU.values()) {
            if (c == null) {
                LOGGER.trace(cp.getDebugString());
            } else {
                if (cp.getCompanyId().equals(-1) || cp.getCompanyId().equals(c.getId())) {
                    LOGGER.trace(cp.getDebugString());
                }
            }
        }

        // Lists candidates in the same order getPricing checks them, so the first line logged is
        // the rule getPricing returns.
        if (is != null) {
            LOGGER.trace("DUMPING FACTORY ITEMS APPLICABLE TO ITEM SKU #" + is.getId());
            LOGGER.trace("FIRST ONE LISTED SHOULD BE USED!");

            CompanyPricing cp = PRICING_ITEM_SKU.get(buildKey(c.getId(), is.getId()));
            if (cp != null) {
                LOGGER.trace(cp.getDebugString());
            }
            cp = PRICING_ITEM_SKU.get(buildKey(-1, is.getId()));
            if (cp != null) {
                LOGGER.trace(cp.getDebugString());
            }

            cp = PRICING_ITEM.get(buildKey(c.getId(), is.getItemId()));
            if (cp != null) {
                LOGGER.trace(cp.getDebugString());
            }
            cp = PRICING_ITEM.get(buildKey(-1, is.getItemId()));
            if (cp != null) {
                LOGGER.trace(cp.getDebugString());
            }

            Integer brandLineId = db.getBrandLineForItemId(is.getItemId());
            if (brandLineId != null) {
                cp = PRICING_BRAND_LINE.get(buildKey(c.getId(), brandLineId));
                if (cp != null) {
                    LOGGER.trace(cp.getDebugString());
                }
                cp = PRICING_BRAND_LINE.get(buildKey(-1, brandLineId));
                if (cp != null) {
                    LOGGER.trace(cp.getDebugString());
                }
            }

            cp = PRICING_BRAND.get(buildKey(c.getId(), is.getBrandId(db)));
            if (cp != null) {
                LOGGER.trace(cp.getDebugString());
            }
            cp = PRICING_BRAND.get(buildKey(-1, is.getBrandId(db)));
            if (cp != null) {
                LOGGER.trace(cp.getDebugString());
            }

            cp = PRICING_PRODUCT_TYPE.get(buildKey(c.getId(), is.getProductType(db)));
            if (cp != null) {
                LOGGER.trace(cp.getDebugString());
            }
            cp = PRICING_PRODUCT_TYPE.get(buildKey(-1, is.getProductType(db)));
            if (cp != null) {
                LOGGER.trace(cp.getDebugString());
            }
        }
    }

    /**
     * Loads the cache first, then files the rule by its type. A rule with the same account and
     * indicator id replaces the earlier one, and an unknown type is dropped without notice.
     */
    public static void addCompanyPricing(DatabaseAccessLocal db, CompanyPricing cp) {
        load(db);
        String key = buildKey(cp.getCompanyId(), cp.getIndicatorId());
        if (cp.getIndicatorType().intValue() == CompanyPricing.INDICATOR_TYPE_PRODUCT_TYPE) {
            PRICING_PRODUCT_TYPE.put(key, cp);
        } else if (cp.getIndicatorType().intValue() == CompanyPricing.INDICATOR_TYPE_BRAND) {
            PRICING_BRAND.put(key, cp);
        } else if (cp.getIndicatorType().intValue() == CompanyPricing.INDICATOR_TYPE_BRAND_LINE) {
            PRICING_BRAND_LINE.put(key, cp);
        } else if (cp.getIndicatorType().intValue() == CompanyPricing.INDICATOR_TYPE_ITEM) {
            PRICING_ITEM.put(key, cp);
        } else if (cp.getIndicatorType().intValue() == CompanyPricing.INDICATOR_TYPE_ITEM_SKU) {
            PRICING_ITEM_SKU.put(key, cp);
        }
    }

    /**
     * For example, (5, 12) gives "5|12", (-1, 12) gives "-1|12" and (null, 12) gives "null|12".
     */
    public static String buildKey(Integer companyId, Integer indicatorId) {
        return companyId + "|" + indicatorId;
    }

    /**
     * Returns an empty string when there is no rule. Otherwise it gives text such as "Special
     * Pricing for <account> | Brand - Zig | +/- % - 10.0", with the amount as a raw double.
     */
    public static String getAdjustmentReason(CompanyPricing cp) {
        if (cp == null) {
            return "";
        } else {
            return "Special Pricing for " + cp.getCompany() + " | " + CompanyPricing.INDICATOR_TYPES[cp.getIndicatorType()] + " - " + cp.getIndicatorString() + " | " + CompanyPricing.ADJUSTMENT_TYPES[cp.getAdjustmentType()] + " - " + cp.getAdjustmentAmount();
        }
    }

    /**
     * Returns "$" for a null rule and for every kind except percentage.
     */
    public static String getAdjustmentType(CompanyPricing cp) {
        String adjustmentType = "$";
        if ((cp != null) && (cp.getAdjustmentType().equals(CompanyPricing.ADJUSTMENT_TYPE_PERCENTAGE))) {
            adjustmentType = "%";
        }
        return adjustmentType;
    }

    /**
     * Returns null unless the rule is a percentage adjustment.
     */
    public static Double getAdjustmentPercentage(CompanyPricing cp) {
        Double adjustmentPercentage = null;
        if ((cp != null) && (cp.getAdjustmentType().equals(CompanyPricing.ADJUSTMENT_TYPE_PERCENTAGE))) {
            adjustmentPercentage = cp.getAdjustmentAmount();
        }
        return adjustmentPercentage;
    }

    /**
     * For a defined amount, returns the difference from originalCost, so an amount of 8.00 against
     * a cost of 10.00 gives -2.00. For dollars, returns the amount itself. For a percentage,
     * returns null, and the caller must use getAdjustmentPercentage. A null rule or an unknown
     * type gives 0.0.
     */
    public static Double getAdjustmentDollars(CompanyPricing cp, double originalCost) {
        Double adjustmentDollars = 0.0;
        if (cp != null) {
            if (cp.getAdjustmentType().equals(CompanyPricing.ADJUSTMENT_TYPE_DEFINED_AMOUNT)) {
                adjustmentDollars = cp.getAdjustmentAmount() - originalCost;
            } else if (cp.getAdjustmentType().equals(CompanyPricing.ADJUSTMENT_TYPE_DOLLARS)) {
                adjustmentDollars = cp.getAdjustmentAmount();
            } else if (cp.getAdjustmentType().equals(CompanyPricing.ADJUSTMENT_TYPE_PERCENTAGE)) {
                adjustmentDollars = null;
            }
        }
        return adjustmentDollars;
    }
}
