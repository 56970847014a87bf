/*
 * Builds the list of invoice items to bill one store for this module over start to end. Each plan
 * item becomes an InvoiceItemAndCount, except that under billing frequency 0 an item that already
 * has a line item for the store in the global database is logged and skipped.
 */
package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItemAndCount;
import com.solvitor.modules.ModuleBaseBilling;
import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class OnlineStoreOrderIntegrationModuleBilling extends ModuleBaseBilling {
	
	private static final Logger LOGGER = LogManager.getLogger();

	public static final int INVOICE_ITEM_ID_ORDER_NOTIFICATION = 55;
	public static final int INVOICE_ITEM_ID_ORDER_DOWNLOADED = 56;
	public static final int INVOICE_ITEM_ID_ITEM_SYNC = 59;
	
	public OnlineStoreOrderIntegrationModuleBilling(Integer moduleId) {
		super(moduleId);
	}
	
	@Override
	public LinkedList<InvoiceItemAndCount> getInvoiceItems(
			Integer storeId, 
			HBSupportPlan supportPlan, 
			DateTime start, 
			DateTime end) {
		
		LinkedList<InvoiceItemAndCount> iics =
				new LinkedList<>();
		
		// Items are taken in the plan's order, and each yields at most one entry in the result.
		for(HBSupportPlanInvoiceItem hbspii:supportPlan.getInvoiceItems()) {
			
			boolean add = true;
			
			// Items already billed to the store are skipped for this billing frequency
			if (supportPlan.getBillingFrequency().equals(0)) {
				
				HBLineItem hbli = 
						SmokeUtils.getDatabaseGlobal().hbLineItemGetForStore(
								hbspii.getItemId(), storeId);
				
				if (hbli != null) {
					add = false;
					LOGGER.info(hbli.getDescription() + " Already Billed to Store");
				}
				
			}
			
			if (add) {
				InvoiceItemAndCount iiac = 
						InvoiceItemAndCount.get(start, end, hbspii);
				
				// A null from InvoiceItemAndCount.get leaves the item out, so the list can be
				// empty even when the plan lists items.
				if (iiac != null) {
					iics.add(iiac);
				}
			}
			
		}
		
		return iics;
		
	}

}
