/*
 * Builds the clock-out slip for one shift: the employee, the clock-in and clock-out times, total
 * hours, tips and any commission, followed by the store's periodic report rows limited to that
 * shift. The constructor only stores the hours record. Every line is built later, when
 * getPrinterArrayList runs, so by then the record must hold both clock-in and clock-out times. The
 * store logo is printed above it.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;

import java.util.ArrayList;
import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * The clock out receipt.
 */
public class ReceiptClockOut implements SMoKEPrintableObject {
	
	/** The length of the item name. */
	public static int ITEM_NAME_LENGTH = 18;
	
	/** The employee hours. */
	private EmployeeHours employeeHours = null;
	
	
	/**
	 * Instantiates a new clock out receipt.
	 * 
	 * @param employeeHours
	 *            the employee hours
	 */
	public ReceiptClockOut(EmployeeHours employeeHours) {
		this.employeeHours = employeeHours;
	}
	
	
	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();

		lines.add(SMoKEPrintableObject.textCenter(employeeHours.getUser().toString()));
		lines.add(SMoKEPrintableObject.textCenter("CLOCK IN: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(employeeHours.getClockIn().getMillis())));
		lines.add(SMoKEPrintableObject.textCenter("CLOCK OUT: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(employeeHours.getClockOut().getMillis())));
		lines.add(SMoKEPrintableObject.textCenter("TOTAL HOURS: " + employeeHours.getHours()));
		lines.add("");
		
		// A null cash or credit tip amount is printed as zero rather than left off the slip.
		double cash = 0;
		if (employeeHours.getCashTipsD() !=null) {
			cash = employeeHours.getCashTipsD();
		}
		double credit = 0;
		if (employeeHours.getCreditCardTipsD() !=null) {
			credit = employeeHours.getCreditCardTipsD();
		}
		
		lines.add(SMoKEPrintableObject.textCenter("Cash Tips: " + Constants.CURRENCY.format(cash)));
		lines.add(SMoKEPrintableObject.textCenter("Credit Tips: " + Constants.CURRENCY.format(credit)));
		// The total comes straight from getTotalTips, not from the cash and credit values worked
		// out above, so it is not recomputed here.
		lines.add(SMoKEPrintableObject.textCenter("Total Tips: " + Constants.CURRENCY.format(employeeHours.getTotalTips())));
		lines.add("");
		// Commission and its trailing blank line appear only when a commission value is recorded.
		if (employeeHours.getCommissionD() !=null) {
			lines.add(SMoKEPrintableObject.textCenter("Commission: " + Constants.CURRENCY.format(employeeHours.getCommissionD())));
			lines.add("");
		}

		DateTime dayForReporting = SmokeUtils.getDayForReporting();
		// The report covers exactly the span from clock-in to clock-out, while dayForReporting
		// comes from SmokeUtils rather than from the shift itself.
		HBInterval interval = new HBInterval(employeeHours.getClockIn(), employeeHours.getClockOut());
		StoreReportPeriodic storeReport = new StoreReportPeriodic(dayForReporting, interval, false, true, null, false);
		lines.addAll(storeReport.getRows());
		return lines;
	}

	
	@Override
	public boolean isOpenTab() {
		return false;
	}

	@Override
	public boolean isTipReceipt() {
		return false;
	}

	@Override
	public boolean printStoreLogo() {
		return true;
	}
}
