/*
 * Collects commission results keyed by transaction line item id and keeps one result per line
 * item. Other collections can be merged in through add. The kept results can be logged, summed, or
 * written to the local database.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBObject;

import java.util.HashMap;
import java.util.Vector;

public class CommTotals extends HBObject {

	HashMap<Integer, CommissionResult> commissionResults = new HashMap<Integer, CommissionResult>();

	public void add(CommTotals ct) {
		for (CommissionResult cr : ct.getCommissionResults().values()) {
			add(cr);
		}
	}

	/**
	 * When a line item already has a result, the new one replaces it only if its commission is
	 * strictly higher, so on a tie the earlier result stays. For example, 2.00 then 3.50 for line
	 * item 7 keeps 3.50, and 3.50 then 2.00 also keeps 3.50.
	 */
	public void add(CommissionResult cr) {
		CommissionResult crExistingAlready = commissionResults.get(cr.getTransactionLineItemId());
		if (crExistingAlready != null) {
			if (crExistingAlready.getCommission() < cr.getCommission()) {
				commissionResults.put(cr.getTransactionLineItemId(), cr);
			}
		} else {
			commissionResults.put(cr.getTransactionLineItemId(), cr);
		}
	}

	public HashMap<Integer, CommissionResult> getCommissionResults() {
		return commissionResults;
	}

	public void print() {
		for (CommissionResult cr : commissionResults.values()) {
			LOGGER.info(cr);
		}
	}

	/**
	 * One database handle is fetched before the loop, and each kept result is written through it
	 * with updateOrInsert.
	 */
	public void save() {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		for (CommissionResult cr : commissionResults.values()) {
			cr.updateOrInsert(db);
		}
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;

	}

	@Override
	public int getBasicMetaDataIndex() {
		return 0;
	}

	/**
	 * Sums the kept results, at most one per line item, and rounds the sum with Utils.round.
	 */
	public double getTotalCommission() {
		double total = 0;
		for (CommissionResult cr : commissionResults.values()) {
			total += cr.getCommission();
		}
		return Utils.round(total);
	}

}
