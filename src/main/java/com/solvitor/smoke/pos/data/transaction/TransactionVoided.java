/*
 * Extends a transaction with who voided it, when and why, and passes every other field through to
 * the parent constructor unchanged.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;

import org.joda.time.DateTime;

public class TransactionVoided extends Transaction {
	
	/**
	 * Defaults to -1, but the only constructor always overwrites it with the given id.
	 */
	private int voidEmployeeId = -1;
	private DateTime voidDate = null;
	private String voidReason = null;

	public TransactionVoided(Integer id, DateTime timestamp, DateTime dayOfBusiness, int status,
			double discount, double cost, double profit, double subtotal,
			double tax, double roundUpAmount, double total, Integer accountId,
			int employeeId, Double tip, Double totalWithTip,
			Integer taxExemptId, String notes, IDScanResult idScanResult, Integer traceId,
			Integer storeId, Integer stationId, boolean updated, int voidEmployeeId, DateTime voidDate, String voidReason, boolean takeout) {
		// The parent takes the same arguments minus the three void fields, which are set only
		// after it is built.
		super(id, timestamp, dayOfBusiness, status, discount, cost, profit, subtotal, tax,
				roundUpAmount, total, accountId, employeeId, tip, totalWithTip, taxExemptId, notes, idScanResult,
				traceId, storeId, stationId, updated, takeout);
		this.voidEmployeeId = voidEmployeeId;
		this.voidDate = voidDate;
		this.voidReason = voidReason;
	}
	
	public int getVoidEmployeeId(){
		return voidEmployeeId;
	}
	
	public DateTime getVoidDate(){
		return voidDate;
	}
	
	public String getVoidReason(){
		return voidReason;
	}
	
	public void setVoidEmployeeId(int voidEmployeeId) {
		this.voidEmployeeId = voidEmployeeId;
	}
	
	public void setVoidDate(DateTime d){
		voidDate = d;
	}

	public void setVoidReason(String reason){
		this.voidReason = reason;
	}
}
