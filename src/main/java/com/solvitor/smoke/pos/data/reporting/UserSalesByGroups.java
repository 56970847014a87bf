/*
 * Counts one user's sold quantities per group id and derives each group's whole-number share of
 * that user's total; getV formats groups 1 to 3 as a table row.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.SMoKEMetaData;

import java.util.HashMap;
import java.util.Vector;

public class UserSalesByGroups {
	private int userId = -1;
	private HashMap<Integer, Integer> salesByGroups = new HashMap<Integer, Integer>();
	private int totalSales = 0;

	public UserSalesByGroups(int userId) {
		this.userId = userId;
		// Seeds the only group ids addSale can add to, -1 and 1 to 4; any other id has no starting
		// count to add onto.
		salesByGroups.put(-1, 0);
		salesByGroups.put(1, 0);
		salesByGroups.put(2, 0);
		salesByGroups.put(3, 0);
		salesByGroups.put(4, 0);
	}

	public void addSale(Integer groupId, int quantity) {
		Integer q = salesByGroups.get(groupId);
		q += quantity;
		totalSales += quantity;
		salesByGroups.put(groupId, q);
	}

	public Integer getSales(int groupId) {
		return salesByGroups.get(groupId);
	}

	public int getSalesPercentage(int groupId) {
		Integer sales = salesByGroups.get(groupId);
		if (sales != null && sales > 0) {
			// The share is truncated toward zero: 2 of 3 units gives 66, not 67.
			return (int) (((double) sales / totalSales) * 100);
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "UserSales [userId=" + userId + " - 1=" + salesByGroups.get(1) + " | 2=" + salesByGroups.get(2) + " | 3=" + salesByGroups.get(3) + " | total=" + totalSales + "]";
	}

	/**
	 * Row cells are the user name, "count | percent%" for groups 1 to 3, then the total, which
	 * also counts groups -1 and 4.
	 */
	public Vector<Object> getV() {
		Vector<Object> v = new Vector<Object>();
		v.add(SMoKEMetaData.getUserName(userId));
		v.add(getSales(1) + " | " + getSalesPercentage(1) + "%");
		v.add(getSales(2) + " | " + getSalesPercentage(2) + "%");
		v.add(getSales(3) + " | " + getSalesPercentage(3) + "%");

		v.add(totalSales);
		return v;
	}
}
