/*
 * Holds the optional criteria of an account search: a date range, minimum spending and transaction
 * count, and lists of companies, brands, items, account levels, SMS accounts and account ids. A
 * null field means that criterion was not set. toString condenses the set criteria into one
 * pipe-separated line, while getNotes spells them out as a CRLF-separated list. Neither method
 * reports SMS accounts or account ids.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class AccountQueryToolSearchAccountsParams {

	private DateTime start = null;
	private DateTime end = null;
	private LinkedList<Company> companies = null;
	private LinkedList<Brand> brands = null;
	private LinkedList<HBItem> items = null;
	private Double amount = null;
	private Integer transCount = null;
	/**
	 * Keyed by an integer; only the values are read here, in HashMap iteration order, which is
	 * unspecified.
	 */
	private HashMap<Integer, AccountLevel> accountLevels = null;
	private LinkedList<SMSAccount> smsAccounts = null;
	private HashSet<Integer> accountIds = null;

	private boolean startSMSCampaign = false;
	/**
	 * Off by default; changed only through setOnlyAllowConsentedAccounts.
	 */
	private boolean onlyAllowConsentedAccounts = false;

	public AccountQueryToolSearchAccountsParams() {
	}

	/**
	 * Sets the date range only; every other criterion stays null.
	 */
	public AccountQueryToolSearchAccountsParams(
			DateTime start,
			DateTime end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * Stores the given collections as they are, so later changes made by the caller show through
	 * the getters.
	 */
	public AccountQueryToolSearchAccountsParams(
			DateTime start,
			DateTime end,
			LinkedList<Company> companies,
			LinkedList<Brand> brands,
			LinkedList<HBItem> items,
			Double amount,
			Integer transCount,
			HashMap<Integer, AccountLevel> accountLevels,
			LinkedList<SMSAccount> smsAccounts,
			HashSet<Integer> accountIds) {
		this.start = start;
		this.end = end;
		this.companies = companies;
		this.brands = brands;
		this.items = items;
		this.amount = amount;
		this.transCount = transCount;
		this.accountLevels = accountLevels;
		this.smsAccounts = smsAccounts;
		this.accountIds = accountIds;
	}

	public DateTime getStart() {
		return start;
	}

	public DateTime getEnd() {
		return end;
	}

	public LinkedList<Company> getCompanies() {
		return companies;
	}

	public LinkedList<Brand> getBrands() {
		return brands;
	}

	public LinkedList<HBItem> getItems() {
		return items;
	}

	public Double getAmount() {
		return amount;
	}

	public Integer getTransCount() {
		return transCount;
	}

	public HashMap<Integer, AccountLevel> getAccountLevels() {
		return accountLevels;
	}

	public LinkedList<SMSAccount> getSmsAccounts() {
		return smsAccounts;
	}

	public HashSet<Integer> getAccountIds() {
		return accountIds;
	}

	/**
	 * Among the search lists, only accountIds can be replaced after construction.
	 */
	public void setAccountIds(HashSet<Integer> accountIds) {
		this.accountIds = accountIds;
	}

	@Override
	public String toString() {
		String s = "";

		// A one-sided range prints just the date that is set; the " - " is added only when both
		// dates exist.
		if (start != null) s += Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(start.getMillis());
		if (start != null && end != null) s += " - ";
		if (end != null) s += Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(end.getMillis());

		if (amount != null) {
			s += " | " + Constants.CURRENCY.format(amount);
		}

		if (transCount != null) {
			s += " | " + transCount + " Transactions";
		}

		if (companies != null) {
			// A single entry shows its name; any other size, empty included, shows a count such as
			// " | 0 Companies" or " | 3 Companies". Brands, items and account levels below follow
			// the same rule.
			if (companies.size() == 1) {
				s += " | " + companies.get(0).getName();
			} else {
				s += " | " + companies.size() + " Companies";
			}
		}

		if (brands != null) {
			if (brands.size() == 1) {
				s += " | " + brands.get(0).getName();
			} else {
				s += " | " + brands.size() + " Brands";
			}
		}

		if (items != null) {
			if (items.size() == 1) {
				s += " | " + items.get(0).getName();
			} else {
				s += " | " + items.size() + " Items";
			}
		}

		if (accountLevels != null) {
			if (accountLevels.size() == 1) {
				// With a single level, takes the only value from the map.
				s += " | " + accountLevels.values().iterator().next().getName();
			} else {
				s += " | " + accountLevels.size() + " Account Levels";
			}
		}

		return s;
	}

	public String getNotes() {
		String s = "";

		if (start != null) s += Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(start.getMillis());
		if (start != null && end != null) s += " - ";
		if (end != null) s += Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(end.getMillis());
		// The CRLF ends the date line only when a date was written, so notes without dates start
		// with the first criterion.
		if (s.length() > 0) s += "\r\n";

		if (amount != null) {
			s += "- Minimum Spending of " + Constants.CURRENCY.format(amount) + "\r\n";
		}

		if (transCount != null) {
			s += "- With atleast " + transCount + " Transactions\r\n";
		}

		// Unlike toString, empty lists are skipped here rather than counted.
		if (companies != null && companies.size() > 0) {
			s += "- On products from these Companies:\r\n";
			for (Company c : companies) {
				s += "  - " + c.getName() + "\r\n";
			}
		}

		if (brands != null && brands.size() > 0) {
			s += "- On products from these Brands:\r\n";
			for (Brand b : brands) {
				s += "  - " + b.getName() + "\r\n";
			}
		}

		if (items != null && items.size() > 0) {
			s += "- On these products:\r\n";
			for (HBItem i : items) {
				s += "  - " + i.getName() + "\r\n";
			}
		}

		if (accountLevels != null && accountLevels.size() > 0) {
			s += "- With these Account Levels:\r\n";
			for (AccountLevel al : accountLevels.values()) {
				s += "  - " + al.getName() + "\r\n";
			}
		}

		return s;
	}

	public boolean isOnlyAllowConsentedAccounts() {
		return onlyAllowConsentedAccounts;
	}

	public void setOnlyAllowConsentedAccounts(boolean onlyAllowConsentedAccounts) {
		this.onlyAllowConsentedAccounts = onlyAllowConsentedAccounts;
	}
}
