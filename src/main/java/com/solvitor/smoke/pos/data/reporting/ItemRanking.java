/*
 * Holds one item's ranking groups across report periods and turns them into a table row. Rankings
 * are added per period with addRank, keyed by period id. getV walks a caller-supplied ordered map
 * of periods to emit one cell per period, then the per-group totals and the run lengths from
 * getConsecutiveRanks. show decides visibility from the item's group in the last period alone.
 */
package com.solvitor.smoke.pos.data.reporting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map.Entry;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemRanking implements Comparable<ItemRanking>{
    
	private static final Logger LOGGER = LogManager.getLogger();
	
    int itemId = -1;
    String itemName = null;
    String brandName = null;
    
    /**
     * Maps period id to that period's ranking; lookups here are all by key.
     */
    LinkedHashMap<Integer, PeriodRankingForItem> ranks = new LinkedHashMap<Integer, PeriodRankingForItem>();
    
    public ItemRanking(int itemId, String itemName, String brandName){
        this.itemId = itemId;
        this.itemName = itemName;
        this.brandName = brandName;
    }
    
    public int getItemId(){
        return itemId;
    }
    
    public String getDisplayString(){
        return brandName + " " + itemName;
    }
    
    public void addRank(PeriodRankingForItem pr){
        // A second rank for the same period id replaces the first.
        ranks.put(pr.getId(), pr);
    }
    
    public String toString(){
        return String.valueOf(itemId);
    }
    
    // periods is a Hashmap of the period order and period info.
    private int getConsecutiveRanks(LinkedHashMap<Integer, PeriodRankingEntry> periods, int groupId){
        // Only works if the periods are presented in order
        // Convert the HashMap to a List
                
        List<Entry<Integer, PeriodRankingEntry>> listOfPeriods = new ArrayList<Entry<Integer, PeriodRankingEntry>>(periods.entrySet());
        // Starting the iterator at size places it past the last entry, so the walk runs from the
        // newest period backwards. Periods where the item has no rank are skipped rather than
        // ending the run. For example, groups 2, 1, none, 1 from oldest to newest give 2 for group
        // 1 and 0 for group 2.
        ListIterator<Entry<Integer, PeriodRankingEntry>> iter = listOfPeriods.listIterator(periods.size());
        int count = 0;
        while (iter.hasPrevious()){
            Entry<Integer, PeriodRankingEntry> entry = iter.previous();
            PeriodRankingForItem pr = ranks.get(entry.getKey());
            if (null == pr){
                continue;
            }
            if (pr.getGroupId() == groupId){
                count ++;
            } else {
                break;
            }
        }
        return count;
    }
    
    public PeriodRankingForItem getPeriodRankingForItem(PeriodRankingEntry p){
        return ranks.get(p.getId());
    }
    
    public Vector<Object> getV(LinkedHashMap<Integer, PeriodRankingEntry> periods){
        Vector<Object> v = new Vector<Object>();
        v.add(itemId);
        v.add(getDisplayString());
        // Seeded with zero for groups 1 to 4 so the unboxing at the increment below finds a value;
        // a rank with any other group id would get null there and throw.
        HashMap<Integer, Integer> groups = new HashMap<Integer, Integer>();
        groups.put(1, 0);
        groups.put(2, 0);
        groups.put(3, 0);
        groups.put(4, 0);  // Just hold on to this so we don't get null.
        for (int p: periods.keySet()){
            PeriodRankingForItem pr = ranks.get(p);
            if (null == pr) {
                // A period with no rank still gets a cell, a placeholder ranking built from -1 and
                // zeros, so every row has one cell per entry in the periods map.
                v.add(new PeriodRankingForItem(-1, 0, (double) 0, 0.0));
            } else {
                v.add(pr);
                int count = groups.get(pr.getGroupId());
                count++;
                groups.put(pr.getGroupId(), count);
            }
        }
        // Group counts for groups 1-3, then the consecutive counts at the end of the periods.
        v.add(groups.get(1));
        v.add(groups.get(2));
        v.add(groups.get(3));
        v.add(new IntegerInTableComparable(getConsecutiveRanks(periods, 1)));
        v.add(new IntegerInTableComparable(getConsecutiveRanks(periods, 2)));
        v.add(new IntegerInTableComparable(getConsecutiveRanks(periods, 3)));
        
        return v;
    }

    @Override
    public int compareTo(ItemRanking o) {
        // Orders by item id ascending only; name, brand and ranks play no part.
        return (new Integer(this.getItemId())).compareTo(new Integer(o.getItemId()));
    }
    
    public boolean show(HashSet<Integer> groupsToShow, PeriodRankingEntry lastPeriod){
        
        if (itemId == 10020089){
        	LOGGER.info("");
        }
        
        // Only the last period decides: a ranked item is shown when its group is in the set, and
        // an unranked one only when the set holds -1.
        PeriodRankingForItem prfi = ranks.get(lastPeriod.getId());

        if (prfi != null){
            // Item is in a group, so check against group
            return groupsToShow.contains(prfi.getGroupId());
        }
        
        // item is not in the table.
        // Check if -1 was passed in.
        if (groupsToShow.contains(-1)){
            return true;
        }
		LOGGER.info("Item was not in groups " + groupsToShow.toString() + " for " + lastPeriod.getDescription() + " - " + itemId + " - " + itemName);
        return false;
        

    }
}
