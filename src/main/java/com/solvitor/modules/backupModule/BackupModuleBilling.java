/*
 * Billing for the backup module lists each invoice item of the given support plan together with
 * the plan's quantity for it, in the plan's order. The store id and the date range are not used,
 * so the result depends on the plan alone.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItemAndCount;
import com.solvitor.modules.ModuleBaseBilling;

import java.util.LinkedList;

import org.joda.time.DateTime;

public class BackupModuleBilling extends ModuleBaseBilling {

	public BackupModuleBilling() {
		super(1);
	}
	
	@Override
	public LinkedList<InvoiceItemAndCount> getInvoiceItems(Integer storeId, HBSupportPlan supportPlan, DateTime rangeStart, DateTime rangeEnd) {				
		LinkedList<InvoiceItemAndCount> items = new LinkedList<>();
		for (HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems()) {
			InvoiceItem ii = hbspii.getInvoiceItem();
			items.add(new InvoiceItemAndCount(ii, hbspii.getItemQuantity()));			
		}				
		return items;
	}
}
