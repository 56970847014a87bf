/*
 * Emails new purchase orders to their vendors and offers a per-store, per-item discount lookup.
 * Both the static getDiscount and the instance method checkForOrders go through database handles
 * opened once, when the class loads, each under the system name plus a Marketplace suffix.
 * checkForOrders reads the new orders, resolves each order's vendor and store, and passes all
 * three to the email label object, logging the outcome.
 */
package com.solvitor.hellasbae.systemmanager.data.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrder;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrderForEmailAbleLabel;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SolvitorBAEMarketplace {

	private final static Logger LOGGER = LogManager.getLogger();
	
	private static DatabaseAccessGlobal dbSM = DatabaseAccessGlobal
			.getConnectionToDatabase(SMoKEMetaData.getSystemName() + " Marketplace");
	
	private static DatabaseAccessGlobal dbAPI = DatabaseAccessGlobal
			.getConnectionToDatabase(SMoKEMetaData.getSystemName() + " Marketplace");
	
	public static Double getDiscount(int storeId, int itemId) {
		return dbSM.itemDiscountsGetForStoreForItem(storeId, itemId);
	}
	
	/**
	 * An order is skipped without any log line when its vendor is not found, is not flagged for
	 * emailed orders, or has no email address.
	 */
	public void checkForOrders() {
		LinkedList<HBPurchaseOrder> orders = dbSM.hbPurchaseOrderGetNew();
		
		for(HBPurchaseOrder order : orders) {
			Vendor vendor = dbAPI.vendorGet(order.getVendorId());
			if(vendor != null && vendor.isEmailableOrder() && vendor.getEmail() != null) {
				Store store = dbSM.storeGetById(order.getStoreId());
				HBPurchaseOrderForEmailAbleLabel orderEmail = new HBPurchaseOrderForEmailAbleLabel(vendor, store, order);
				// A null result is treated as sent and logged with the order id and vendor name;
				// any other string is logged in its place.
				String s = orderEmail.send();
				if(s != null) {
					LOGGER.info(s);
				} else {
					LOGGER.info("Order " + order.getId() + " sent to " + vendor.getName());
				}
			}			
		}
	}
}
