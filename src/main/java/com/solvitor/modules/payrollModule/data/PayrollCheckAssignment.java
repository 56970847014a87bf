/*
 * Adds up one employee's hours and tips from EmployeeHours rows, rounding the running sums after
 * each row. Unpaid credit card tips are held apart and join the tip total only when paid out.
 */
package com.solvitor.modules.payrollModule.data;

import com.solvitor.smoke.pos.common.Utils;

public class PayrollCheckAssignment {

	String empId = null;
	double totalTips = 0;
	double totalCashTips = 0;
	double totalCreditTips = 0;
	double totalHours = 0;
	double totalUnpaidCreditTips = 0;
	
	public PayrollCheckAssignment(String empId) {
		this.empId = empId;
	}
	
	public String getEmpId() {
		return empId;
	}
	
	public double getTotalTips() {
		return totalTips;
	}
	
	public double getTotalCashTips() {
		return totalCashTips;
	}
	
	public double getTotalCreditTips() {
		return totalCreditTips;
	}
	
	public double getTotalHours() {
		return totalHours;
	}
	
	/**
	 * Replaces rather than adds, so only the last value given is kept.
	 */
	public void setUnpaidCreditTips(double tips) {
		totalUnpaidCreditTips = tips;
		totalUnpaidCreditTips = Utils.round(totalUnpaidCreditTips);
	}
	
	public void addEmployeeHours(EmployeeHours eh) {
		totalHours += eh.getHours();
		totalTips += eh.getTotalTips();
		totalCashTips += eh.getCashTipsD();
		totalCreditTips += eh.getCreditCardTipsD();
		
		// Rounding after every row keeps each running sum at the rounded value rather than letting
		// small errors build up.
		totalTips = Utils.round(totalTips);
		totalHours = Utils.round(totalHours);
		totalCashTips = Utils.round(totalCashTips);
		totalCreditTips = Utils.round(totalCreditTips);
	}
	
	public double getUnpaidCreditCardTips() {
		return totalUnpaidCreditTips;
	}

	/**
	 * Only totalTips grows, and the unpaid amount is not cleared, so each call adds it again.
	 */
	public void payOutUnpaidCreditCardTips() {
		totalTips += totalUnpaidCreditTips;
	}

}
