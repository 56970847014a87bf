/*
 * Picks the top or bottom N item reports by one chosen measure. Reports are gathered into a map
 * keyed by item id through addData or addLotsOfData. getLowItems or getHighItems then build a map
 * of id to the chosen value and hand it to Utils for ordering by value. They walk the returned
 * map's keys in order to look the reports back up, and keep the first numberOfItems of them. The
 * measure and the count are fixed at construction, and each call recomputes the order from the
 * current contents.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class ItemCollection2 {
    
    /**
     * Only COLLECT_LOWS selects ascending order in getItems; any other value, COLLECT_BOTH
     * included, takes the descending branch.
     */
    public static final int COLLECT_HIGHS = 1;
    public static final int COLLECT_LOWS = 2;
    public static final int COLLECT_BOTH = 0;
    
    /**
     * Upper bound on how many reports getItems returns; zero or a negative value yields an empty
     * list.
     */
    private int numberOfItems = 1;
    /**
     * Selects the measure, 1 to 5 as listed in getItems; any other value matches no case, so both
     * getters return an empty list.
     */
    private int fieldToCompare = 0;
    
    /**
     * Keyed by item id, so a later report for the same id replaces the earlier one.
     */
    HashMap<Integer, ItemReport> items = new HashMap<Integer, ItemReport>();
    
    public ItemCollection2(int numberOfItems, int fieldToCompare){
        this.numberOfItems = numberOfItems;
        this.fieldToCompare = fieldToCompare;
    }
    
    public void addData(ItemReport ir){
        items.put(ir.getItem().getId(), ir);
    }
	
	public void addLotsOfData(HashMap<Integer, ItemReport> itemMap){
		// Entries whose keys already exist are overwritten, the same as with addData.
		items.putAll(itemMap);
	}
    
    public LinkedList<ItemReport> getLowItems(){
        return getItems(COLLECT_LOWS);
    }
    
    public LinkedList<ItemReport> getHighItems(){
        return getItems(COLLECT_HIGHS);
    }
    
    private LinkedList<ItemReport> getItems(int sort){
        
        LinkedList<ItemReport> allItems = new LinkedList<ItemReport>();
        
        Set<Integer> keys = null;
        // 1 = quantity on hand, 2 = quantity sold, 3 = total retail, 4 = total profit, 5 = profit percentage
        switch (fieldToCompare){
            case 1:{
                HashMap<Integer, Integer> mapOfItemsQOH = new HashMap<Integer, Integer>();
                Iterator<ItemReport> itr = items.values().iterator();
                while (itr.hasNext()){
                    ItemReport item = itr.next();
                    // The id is read from the report's item, the same key addData uses, so the
                    // lookup in items below finds each report again.
                    mapOfItemsQOH.put(item.getItem().getId(), item.getItem().getQOH());
                }
                if (COLLECT_LOWS == sort){
                    // The key order of the map cast here is what sets the ranking; items with
                    // equal values come out in whatever order that map gives them.
                    mapOfItemsQOH = (HashMap<Integer, Integer>) Utils.sortByValue(mapOfItemsQOH);
                } else {
                    mapOfItemsQOH = (HashMap<Integer, Integer>) Utils.sortByValueDescending(mapOfItemsQOH);
                }
                keys = mapOfItemsQOH.keySet();
                Iterator<Integer> itr2 = keys.iterator();
                while (itr2.hasNext()){
                    Integer id = itr2.next();
                    allItems.add(items.get(id));
                }
                break;
            }
            case 2:{
                HashMap<Integer, Integer> mapOfItemsQS = new HashMap<Integer, Integer>();
                Iterator<ItemReport> itr = items.values().iterator();
                while (itr.hasNext()){
                    ItemReport item = itr.next();
                    mapOfItemsQS.put(item.getItem().getId(), item.getTotalSold());
                }
                if (COLLECT_LOWS == sort){
                    mapOfItemsQS = (HashMap<Integer, Integer>) Utils.sortByValue(mapOfItemsQS);
                } else {
                    mapOfItemsQS = (HashMap<Integer, Integer>) Utils.sortByValueDescending(mapOfItemsQS);
                }
                keys = mapOfItemsQS.keySet();
                Iterator<Integer> itr2 = keys.iterator();
                while (itr2.hasNext()){
                    Integer id = itr2.next();
                    allItems.add(items.get(id));
                }
                break;
            }
            // Cases 3 to 5 rank by Double values from ItemReport, which rounds them and, for
            // profit and percentage, computes and caches them on first call.
            case 3:{
                HashMap<Integer, Double> mapOfItemsTR = new HashMap<Integer, Double>();
                Iterator<ItemReport> itr = items.values().iterator();
                while (itr.hasNext()){
                    ItemReport item = itr.next();
                    mapOfItemsTR.put(item.getItem().getId(), item.getTotalRetail());
                }
                if (COLLECT_LOWS == sort){
                    mapOfItemsTR = (HashMap<Integer, Double>) Utils.sortByValue(mapOfItemsTR);
                } else {
                    mapOfItemsTR = (HashMap<Integer, Double>) Utils.sortByValueDescending(mapOfItemsTR);
                }
                keys = mapOfItemsTR.keySet();
                Iterator<Integer> itr2 = keys.iterator();
                while (itr2.hasNext()){
                    Integer id = itr2.next();
                    allItems.add(items.get(id));
                }
                break;
            }
            case 4:{
                HashMap<Integer, Double> mapOfItemsTP = new HashMap<Integer, Double>();
                Iterator<ItemReport> itr = items.values().iterator();
                while (itr.hasNext()){
                    ItemReport item = itr.next();
                    mapOfItemsTP.put(item.getItem().getId(), item.getTotalProfit());
                }
                if (COLLECT_LOWS == sort){
                    mapOfItemsTP = (HashMap<Integer, Double>) Utils.sortByValue(mapOfItemsTP);
                } else {
                    mapOfItemsTP = (HashMap<Integer, Double>) Utils.sortByValueDescending(mapOfItemsTP);
                }
                keys = mapOfItemsTP.keySet();
                Iterator<Integer> itr2 = keys.iterator();
                while (itr2.hasNext()){
                    Integer id = itr2.next();
                    allItems.add(items.get(id));
                }
                break;
            }
            case 5: {
                HashMap<Integer, Double> mapOfItemsPP = new HashMap<Integer, Double>();
                Iterator<ItemReport> itr = items.values().iterator();
                while (itr.hasNext()){
                    ItemReport item = itr.next();
                    mapOfItemsPP.put(item.getItem().getId(), item.getProfitPercentage());
                }
                if (COLLECT_LOWS == sort){
                    mapOfItemsPP = (HashMap<Integer, Double>) Utils.sortByValue(mapOfItemsPP);
                } else {
                    mapOfItemsPP = (HashMap<Integer, Double>) Utils.sortByValueDescending(mapOfItemsPP);
                }
                keys = mapOfItemsPP.keySet();
                Iterator<Integer> itr2 = keys.iterator();
                while (itr2.hasNext()){
                    Integer id = itr2.next();
                    allItems.add(items.get(id));
                }
                break;
            }
        }
                
        LinkedList<ItemReport> itemsToReturn = new LinkedList<ItemReport>();
        
        // Truncates to the smaller of numberOfItems and the list size. For example, numberOfItems
        // 3 with five reports of QOH 7, 2, 9, 4, 1 gives the lows 1, 2, 4 and the highs 9, 7, 4;
        // with only two reports, both are returned.
        int max = numberOfItems;
        if (numberOfItems > allItems.size()){
            max = allItems.size();
        }
        for (int i=0; i<max; i++){
            itemsToReturn.add(allItems.get(i));
        }
        
        return itemsToReturn;
    }
}
