/*
 * Pairs an ID scan result with the customer account it belongs to, so both travel as one value;
 * toString shows both through their own toString output.
 */
package com.solvitor.smoke.pos.data.misc.idScanAndBirthday;

import com.solvitor.smoke.pos.data.customers.HBAccount;

public class IDScanResultAndAccount
{
	private HBAccount account = null;
	private IDScanResult result = null;

	public IDScanResultAndAccount( HBAccount account, IDScanResult result )
	{
		this.account = account;
		this.result = result;
	}

	public HBAccount getAccount()
	{
		return account;
	}

	public IDScanResult getResult()
	{
		return result;
	}

	@Override
	public String toString()
	{
		return "IDScanResultAndAccount [account=" + account + ", result=" + result + "]";
	}
}
