/*
 * Pairs a customer account with an ID scan result so both can be passed or returned as one value;
 * only the constructor sets them.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.data.customers.HBAccount;

public class IDScanResultAndAccount {
	private HBAccount	account	= null;
	private IDScanResult result	= null;

	public IDScanResultAndAccount(HBAccount account, IDScanResult result) {
		this.account = account;
		this.result = result;
	}

	public HBAccount getAccount() {
		return account;
	}

	public IDScanResult getResult() {
		return result;
	}
}
