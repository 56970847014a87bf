/*
 * Wraps one account's sales totals (a count, retail and profit) as a row of a sortable,
 * multi-select table. The constructor loads the account by id from the database, and getV returns
 * cells in the same order as the five columns getMetaData builds.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

public class AccountSales extends HBObject {

	public static final int MDI_BASIC = AccountSales.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}	
		
	private HBAccount account = null;
	private Integer count = null;
	private Double retail = null;
	private Double profit = null;

	public AccountSales(Integer accountId, Integer count, Double retail, Double profit) {
		super(accountId);
		// The account is fetched here once for each row, so building many rows makes one lookup
		// per row.
		account = SmokeUtils.getDB().accountGetById(accountId);
		this.count = count;
		this.retail = retail;
		this.profit = profit;		
	}
	
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {	

		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn t0 = new HBTableColumn("<html><center>First<br>Name", AccountSales.class, null, 2, 400);
		HBTableColumn t1 = new HBTableColumn("<html><center>Last<br>Name", String.class, null, 2, 400);
		HBTableColumn t2 = new HBTableColumn("Count", String.class, null, 0, 100);
		HBTableColumn t3 = new HBTableColumn("<html><center>Retail", Double.class, 0, 4, 100);
		HBTableColumn t4 = new HBTableColumn("<html><center>Profit", Double.class, 0, 4, 100);

		t0.setAsObjectColumn();

		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);
		data.setFontSize(12);
		data.setSelectionModeMultiple();
		data.setSortable();
		
		return data;
	}


	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The first cell is the row object itself, shown through toString as the first name, which
		// is why column 0 is typed AccountSales.
		v.addElement(this);
		v.addElement(account.getLastName());
		v.addElement(this.count);
		v.addElement(this.retail);
		v.addElement(this.profit);
		return v;
	}
	
	@Override
	public String toString() {
		return account.getFirstName();
	}


	public HBAccount getAccount() {
		return account;
	}

	@Override
	public Integer getAccountIdInteger() {
		return this.account.getId();
	}	
	
	
}
