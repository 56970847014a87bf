/*
 * Billing hook for module 23. For a support plan, it returns one invoice line per plan item, with
 * the quantity the plan gives.
 */
package com.solvitor.modules.onlineStoreForceStoreSelectionModule;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItemAndCount;
import com.solvitor.modules.ModuleBaseBilling;

import java.util.LinkedList;

import org.joda.time.DateTime;

public class OnlineStoreForceStoreSelectionModuleBilling extends ModuleBaseBilling {

	public OnlineStoreForceStoreSelectionModuleBilling() {
		// Registers this billing with the base class under the module's id.
		super(OnlineStoreForceStoreSelectionModule.MODULE_ONLINE_STORE_FORCE_STORE_SELECTION);
	}

	@Override
	public LinkedList<InvoiceItemAndCount> getInvoiceItems(Integer storeId, HBSupportPlan supportPlan, DateTime start, DateTime end) {

		LinkedList<InvoiceItemAndCount> items = new LinkedList<>();

					// Copies the items in plan order; a plan with no items gives an empty list.
					for (HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems()) {
						InvoiceItem ii = hbspii.getInvoiceItem();

						items.add(new InvoiceItemAndCount(ii, hbspii.getItemQuantity()));
					}

		return items;

	}
}
