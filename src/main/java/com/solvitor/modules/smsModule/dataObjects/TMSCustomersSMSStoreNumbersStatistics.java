/*
 * Holds the number of store SMS numbers, the count of opted-in customers and the number of store
 * numbers required, plus an optional error message, and derives the shortfall from them.
 */
package com.solvitor.modules.smsModule.dataObjects;

public class TMSCustomersSMSStoreNumbersStatistics {
	private Integer storeSMSNumbers = 0;
	private Integer optedInCustomers = 0;
	private Integer storeSMSNumbersTotalNeeded = 0;
	private String errorMessage = null;
	
	public TMSCustomersSMSStoreNumbersStatistics(Integer storeSMSNumbers, Integer optedInCustomers, Integer storeSMSNumbersTotalNeeded) {
		this.storeSMSNumbers = storeSMSNumbers;
		this.optedInCustomers = optedInCustomers;
		this.storeSMSNumbersTotalNeeded = storeSMSNumbersTotalNeeded;
	}
	
	public Integer getStoreSMSNumbers() {
		return storeSMSNumbers;
	}
	
	public void setStoreSMSNumbers(Integer storeSMSNumbers) {
		this.storeSMSNumbers = storeSMSNumbers;
	}
	
	public Integer getOptedInCustomers() {
		return optedInCustomers;
	}
	
	public Integer getStoreSMSNumbersNeeded() {
		return storeSMSNumbersTotalNeeded;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * For example, 5 needed and 3 held gives 2; a surplus gives a negative value, and a null field
	 * throws on unboxing.
	 */
	public Integer getAmountNeedingPurchased() {
		return this.storeSMSNumbersTotalNeeded - this.storeSMSNumbers;
	}
	
	/**
	 * True only when strictly more numbers are needed than held, so equal counts give false.
	 */
	public boolean needNumbers() {
		return storeSMSNumbersTotalNeeded > storeSMSNumbers;
	}
	
}
