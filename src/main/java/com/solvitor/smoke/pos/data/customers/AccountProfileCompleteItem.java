package com.solvitor.smoke.pos.data.customers;

/**
 * One profile field and whether it is required and still missing; the constants identify the
 * field.
 */
public class AccountProfileCompleteItem {
	public static final int IS_FATHER = 1;
	public static final int IS_MOTHER = 2;
	public static final int BIRTHDAY = 3;
	/**
	 * ASKED_ABOUT_MARRIAGE and ANNIVERSARY are defined but not built by AccountProfileComplete.
	 */
	public static final int ASKED_ABOUT_MARRIAGE = 4;
	public static final int ANNIVERSARY = 5;
	public static final int GIFT_REGISTRY = 6;
	public static final int GIFT_REGISTRY_RECIPIENTS = 7;
	public static final int INSTAGRAM = 8;
	
	private int item = -1;
	private boolean required = false; //for whether or not this is required if this is false then it's optional (obviously)
	private boolean needed = true; //for whether or not the profile needs this item
	
	public AccountProfileCompleteItem(int item, boolean required, boolean needed) {
		this.item = item;
		this.required = required;
		this.needed = needed;
	}
	
	/**
	 * 
	 * @return one of the class constants identifying this item
	 */
	public int getItem() {
		return item;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	/**
	 * 
	 * @return whether or not the customer profile needs this particular item
	 */
	public boolean isNeeded() {
		return needed;
	}
	
	@Override
	public String toString() {
		return "AccountProfileCompleteItem [item=" + item + ", required=" + required + ", needed=" + needed + "]";
	}
	
}
