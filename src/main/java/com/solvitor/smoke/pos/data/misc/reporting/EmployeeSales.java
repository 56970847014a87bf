/*
 * Accumulates, for one user, the quantity and dollar totals sold per item id. addItemSales and
 * addSales add to the existing totals. The getters return the live maps.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import java.util.HashMap;
import java.util.Map;

public class EmployeeSales
{
    int userId = -1;
    HashMap<Integer, Integer> itemSalesQuantity = new HashMap<Integer, Integer>();
    HashMap<Integer, Double> itemSalesDollars = new HashMap<Integer, Double>();

    public EmployeeSales(int userId)
    {
        this.userId = userId;
    }

    public HashMap<Integer, Integer> getItemSalesQuantity()
    {
        return itemSalesQuantity;
    }

    public HashMap<Integer, Double> getItemSalesDollars()
    {
        return itemSalesDollars;
    }

    public void addItemSales(int itemId, int quantity, double dollars)
    {
        addItemSalesQuantity(itemId, quantity);
        addItemSalesDollars(itemId, dollars);
    }

    private void addItemSalesQuantity(int itemId, int quantity)
    {
        // A missing item starts from zero; adding 2 and then 3 gives 5.
        Integer quantityFromMap = itemSalesQuantity.get(itemId);
        if (quantityFromMap == null)
        {
            quantityFromMap = 0;
        }
        quantityFromMap += quantity;
        itemSalesQuantity.put(itemId, quantityFromMap);
    }

    private void addItemSalesDollars(int itemId, double dollars)
    {
        // Works the same way as the quantity total, but with doubles.
        Double dollarsFromMap = itemSalesDollars.get(itemId);
        if (dollarsFromMap == null)
        {
            dollarsFromMap = 0d;
        }
        dollarsFromMap += dollars;
        itemSalesDollars.put(itemId, dollarsFromMap);
    }

    public int getUserId()
    {
        return userId;
    }

    /**
     * Merges the other object's totals item by item and ignores its userId.
     */
    public void addSales(EmployeeSales value)
    {
        for (Map.Entry<Integer, Integer> e : value.getItemSalesQuantity().entrySet())
        {
            addItemSalesQuantity(e.getKey(), e.getValue());
        }
        for (Map.Entry<Integer, Double> e : value.getItemSalesDollars().entrySet())
        {
            addItemSalesDollars(e.getKey(), e.getValue());
        }
    }
}
