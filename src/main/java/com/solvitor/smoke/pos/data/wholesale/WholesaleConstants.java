package com.solvitor.smoke.pos.data.wholesale;

/**
 * These int codes must match the stored values of the settings they describe, so changing them
 * changes how existing settings are read.
 */
public class WholesaleConstants
{
	//when adding items to a wholesale order
	public static final int WHOLESALE_ADDING_ITEM_MASTER_SKU = 0;
	public static final int WHOLESALE_ADDING_ITEM_TRANSACTION_SKU = 1;
	
	//quantity to add
	public static final int WHOLESALE_QUANTIY_TO_ADD_ONLY_ONE = 0;
	public static final int WHOLESALE_QUANTIY_TO_ADD_SAME_AS_MASTER_SKU = 1;
	
	//default invoice appearance
	public static final int WHOLESALE_INVOICE_APPEARANCE_USE_ITEM_FULL_NAME = 0;
	public static final int WHOLESALE_INVOICE_APPEARANCE_USE_ITEM_SHORT_NAME = 1;
	
	//invoice address
	public static final int WHOLESALE_INVOICE_ADDRESS_USE_RETAIL_STORE = 0;
	public static final int WHOLESALE_INVOICE_ADDRESS_INPUT_DIFFERENT_ADDRESS = 1;
}
