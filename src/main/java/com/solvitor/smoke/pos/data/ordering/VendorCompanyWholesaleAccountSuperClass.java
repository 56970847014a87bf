package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.data.components.HBObjectDB;

/**
 * Common base of the parties an order is placed with: a vendor company (type 3) or a wholesale
 * account (type 2). The type is the code shared with the representative and address links.
 */
public abstract class VendorCompanyWholesaleAccountSuperClass extends HBObjectDB implements Comparable<VendorCompanyWholesaleAccountSuperClass> {

	protected int type;
	protected String name = null;

	public VendorCompanyWholesaleAccountSuperClass(Integer id, int type, String name) {
		super(id);
		this.type = type;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * By name, so lists of vendors and accounts sort alphabetically.
	 */
	@Override
	public int compareTo(VendorCompanyWholesaleAccountSuperClass o) {
		// String.valueOf turns a null name into "null", so compareTo never throws on a missing
		// name; such entries sort as that text. The comparison is case-sensitive, so uppercase
		// names come before lowercase.
		return String.valueOf(getName()).compareTo(String.valueOf(o.getName()));
	}
}
