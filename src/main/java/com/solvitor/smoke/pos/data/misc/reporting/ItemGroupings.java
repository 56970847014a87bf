/*
 * Builds and caches the ranking data used to sort active items into three reorder groups. A lazy
 * load() fills the shared static state on first use: active item totals (overall and per product
 * type), the analytic ordering mode, and an empty per-type ranking cache. Public methods call
 * load() before anything else, then read the counts and mode to turn a rank into group boundaries,
 * labels and HBInteger cells. resetMode() drops only the total, and the next load() then rebuilds
 * all four fields together. Nothing here is synchronized, so the shared state assumes
 * single-threaded use.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.reporting.ReorderGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemGroupings
{
    protected static final     Logger                      LOGGER               = LogManager.getLogger();
    /**
     * Supplies the group 1 and group 2 percentages, the rankings interval and per-company reorder
     * parameters; it is reread on every reload.
     */
    private static CompanyAnalyticOrderMode                mode                 = null;
    /**
     * Active item count per product type; a type with no active items has no key.
     */
    private static HashMap<Integer, Integer>               counts               = null;
    /**
     * Per product type, a map from item id to that item's ranked sales row, filled only on demand
     * by loadRankings.
     */
    private static HashMap<Integer, LinkedHashMap<Integer, ItemSalesWithBrandAndCompany>> rankings            = null;
    /**
     * Count of all active items; null means nothing is loaded yet, and load() checks this field
     * alone.
     */
    private static Integer                                 total                = null;
    
    private static LinkedHashMap<Integer, ItemSalesWithBrandAndCompany> loadRankings(Integer productType)
    {
        load();
        // Cached under the product type the query ranks within (null for all types), so callers
        // of different types never share a slot.
        LinkedHashMap<Integer, ItemSalesWithBrandAndCompany> rankingForPT = rankings.get(productType);
        if (rankingForPT == null)
        {
            // The query result is stored even if empty, so a type with no sales is not queried
            // again until a reload.
            rankingForPT = SmokeUtils.getDB().reportByBrand(mode.getRankingsInterval(), productType, null, null, 0, false);
            rankings.put(productType, rankingForPT);
        }
        return rankingForPT;
    }
    
    
    /**
     * Returns the item's rank as a cell whose background is scaled over 0 to the number of active
     * items in the type. An item with no ranking row gets a null rank, shown blank.
     */
    public static HBInteger getRanking(Integer itemId, Integer productType)
    {
        load();
        Integer ranking = null;
        LinkedHashMap<Integer, ItemSalesWithBrandAndCompany> itemSalesWithBrandAndCompany = loadRankings(productType);
        ItemSalesWithBrandAndCompany isbc = itemSalesWithBrandAndCompany.get(itemId);
        if (isbc != null)
            ranking = isbc.getRanking();
        
        int totalToUse = getTotalToUse(productType);
        HBInteger i = new HBInteger(ranking);
        i.setBackgroundParams(ranking, 0, totalToUse, false);
        i.setDisplayIfNull("");
        return i;
    }
    
    public static void resetMode()
    {
        // clearing the total forces the next load() to reload everything
        total = null;
    }
    /**
     * Renders one HTML line per group: its percentage, its rank span and the company's ordering
     * rules, colored green, yellow and red. With group1 = 20, group2 = 30 and 50 items, the
     * boundaries are round(0.2 × 50) = 10 and round(0.5 × 50) = 25, giving ranks 1 to 10, 11 to 25
     * and 26 to 50, with group 3 shown as 100 − 50 = 50 %.
     */
    static public String getReorderGroupString(Integer companyId, Integer productType)
    {
        load();
        int totalToUse = getTotalToUse(productType);
        
        int reorderPosition1 = (int) Utils.round(((double) mode.getGroup1() / (double) 100) * (double) totalToUse, 0);
        int reorderPosition2 = (int) Utils.round(((double) (mode.getGroup1() + mode.getGroup2()) / (double) 100) * (double) totalToUse, 0);
        
        // The pad starts at 13 and grows to the longest of the three labels, so the ordering text
        // after each label starts in the same column.
        int pad = 13;
        String reorderPositionG1 = " % | ITEMS RANKED 1 to " + reorderPosition1;
        String reorderPositionG2 = " % | ITEMS RANKED " + (reorderPosition1 + 1) + " to " + reorderPosition2;
        String reorderPositionG3 = " % | ITEMS RANKED " + (reorderPosition2 + 1) + " to " + totalToUse;
        if (reorderPositionG1.length() > pad)
            pad = reorderPositionG1.length();
        if (reorderPositionG2.length() > pad)
            pad = reorderPositionG2.length();
        if (reorderPositionG3.length() > pad)
            pad = reorderPositionG3.length();
        
        String g1 = "GROUP 1 = TOP " + mode.getGroup1() + Utils.padRightHTML(pad, reorderPositionG1) + getOrderingString(companyId, 1);
        String g2 = "<br>GROUP 2 = MID " + mode.getGroup2() + Utils.padRightHTML(pad, reorderPositionG2) + getOrderingString(companyId, 2);
        String g3 = "<br>GROUP 3 = BOT " + (100 - (mode.getGroup1() + mode.getGroup2())) + Utils.padRightHTML(pad, reorderPositionG3) + getOrderingString(companyId, 3);
        g1 = Utils.makeTextBoldWithColorDontAddHTMLTags(g1, false, Constants.GREEN, true);
        g2 = Utils.makeTextBoldWithColorDontAddHTMLTags(g2, false, Constants.YELLOW, true);
        g3 = Utils.makeTextBoldWithColorDontAddHTMLTags(g3, false, Constants.RED, true);
        return g1 + g2 + g3;
    }
    
    /**
     * Describes, for one company and group, whether burn-rate analytics drive reordering and
     * whether desired backstock and display are always met. It relies on mode already being loaded
     * by the caller.
     */
    private static String getOrderingString(Integer companyId, int reorderGroup)
    {
        CompanyAnalyticParameters cap = mode.getCompanyAnalyticParametersObject(companyId, reorderGroup);
        String s = "";
        if (cap.useAnalytics())
        {
            s += " | Use Analytics - Using Burn Rate from last " + cap.getBurnRateValue() + " days, reorder for the next " + cap.getReorderDays() + " days. ";
            if (cap.alwaysMeetDesired())
                s += " Regardless of Analytics, Always Meet the Desired Backstock & Display.";
            else
                s += " Always Meet Desired Backstock & Display is turned off.";
        }
        else
        {
            s += " | Not using Analytics - ";
            if (cap.alwaysMeetDesired())
                s += " Always Meet the Desired Backstock & Display.";
            else
                s += " Always Meet Desired Backstock & Display is turned off.";
        }
        return s;
    }
    
    /**
     * A null or non-positive rank gives a null group (a blank cell); otherwise the rank is
     * compared with the same rounded boundaries as the label text. With boundaries 10 and 25, rank
     * 10 gives group 1, rank 12 gives group 2 and rank 26 gives group 3.
     */
    public static ReorderGroup getReorderGroup(HBInteger hbRanking, Integer productType)
    {
        load();
        
        int totalToUse = getTotalToUse(productType);
        
        Integer ranking = hbRanking.getInteger();
        
        double reorderPosition1 = Utils.round((Double) ((double) mode.getGroup1() / (double) 100) * (double) totalToUse, 0);
        double reorderPosition2 = Utils.round((Double) ((double) (mode.getGroup1() + mode.getGroup2()) / (double) 100) * (double) totalToUse, 0);
        
        Integer reorderGroup = 3;
        if (ranking == null || ranking <= 0)
            reorderGroup = null;
        else if (ranking <= reorderPosition1)
            reorderGroup = 1;
        else if (ranking <= reorderPosition2)
            reorderGroup = 2;
        // The boundaries are doubles here, so the log shows them as, for example, 10.0.
        LOGGER.info("GROUP 1 = TOP " + mode.getGroup1() + "% | ITEMS 0 to " + reorderPosition1 + " | RANKING = " + ranking + " | REORDER GROUP = " + reorderGroup);
        LOGGER.info("GROUP 2 = MID " + mode.getGroup2() + "% | ITEMS " + (reorderPosition1 +
                1) + " to " + reorderPosition2 + " | RANKING = " + ranking + " | REORDER GROUP = " + reorderGroup);
        LOGGER.info("GROUP 3 = BOT " + (100 - (mode.getGroup1() + mode.getGroup2())) + "% | ITEMS " + (reorderPosition2 + 1) + " to " + totalToUse + " | RANKING = " + ranking + " | REORDER GROUP = " + reorderGroup);
        
        HBInteger i = new HBInteger(reorderGroup);
        // The background is scaled over groups 1 to 3.
        i.setBackgroundParams(null, 1, 3, false);
        i.setDisplayIfNull("");
        return new ReorderGroup(i, totalToUse);
    }
    
    /**
     * With a product type, the count comes from the per type map; a type with no active items has
     * no entry there and counts 0.
     */
    private static int getTotalToUse(Integer productType)
    {
        // a null product type means ranking amongst all active items
        int totalToUse = total;
        if (productType != null)
            totalToUse = counts.getOrDefault(productType, 0);
        return totalToUse;
    }
    
    private static int getMaxForProductType(Integer productType)
    {
        load();
        return counts.get(productType);
    }
    
    /**
     * Fills all four static fields together, so a caller that sees total set can rely on counts,
     * rankings and mode as well.
     */
    private static void load()
    {
        if (total == null)
        {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            total = db.getIntegerResult("select count(*) from cigar where active = 1");
            counts = db.getIntegersHashMap("select productType, count(*) as c from cigar where active = 1 group by productType", null);
            rankings = new HashMap<Integer, LinkedHashMap<Integer, ItemSalesWithBrandAndCompany>>();
            mode = SmokeUtils.getAnalyticModeOrdering();
        }
    }
}
