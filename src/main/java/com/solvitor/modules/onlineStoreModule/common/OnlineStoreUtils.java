/*
 * Keeps the shipping methods read from the database in two static maps, one keyed by numeric id
 * and one by method id string, filled lazily on the first call that needs them. A string lookup
 * that misses creates a method, saves it to the database and adds it to both maps, while a missed
 * numeric lookup returns an "UNKNOWN" placeholder. It also turns order status and payment method
 * strings into positions in the WC_Constants arrays, and payment positions back into display
 * names.
 */
package com.solvitor.modules.onlineStoreModule.common;

import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceShippingMethod;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import java.util.HashMap;

public class OnlineStoreUtils {	
	private static boolean loaded = false;
	private static HashMap<Integer,WooCommerceShippingMethod> SHIPPING = null;
	private static HashMap<String,WooCommerceShippingMethod> SHIPPING_BY_METHOD_ID = null;
	
    public static WooCommerceShippingMethod getShippingMethod(Integer shippingMethod) {
		load();
		 WooCommerceShippingMethod s = SHIPPING.get(shippingMethod);
		 if (s == null ) {
			 // The placeholder is neither cached nor saved, so each miss builds a new object with
			 // the requested id.
			 s = new WooCommerceShippingMethod(shippingMethod, "UNKNOWN", "UNKNOWN", 0);
		 }
		 return s;
	}
	
    public static WooCommerceShippingMethod getShippingMethod(String wooCommerceMethodId) {
		load();
		WooCommerceShippingMethod s  = SHIPPING_BY_METHOD_ID.get(wooCommerceMethodId);
		if (s == null) {
			s = shippingMethodCreate(wooCommerceMethodId);
		}
		return s;
	}
	
	private static WooCommerceShippingMethod shippingMethodCreate(String wooCommerceMethodId) {
		load();
		// The display text joins the underscore-separated parts, each passed through
		// Utils.capatalizeFirstLetter, with single spaces; "flat_rate" gives two words.
		String[] split = wooCommerceMethodId.split("_");                        
		String displayText = "";
		for (String s : split) {
			displayText += Utils.capatalizeFirstLetter(s) + " ";
		}
		displayText = displayText.trim();
		WooCommerceShippingMethod wcsh = new WooCommerceShippingMethod(null, wooCommerceMethodId, displayText, 0);
		// The method is saved before it is cached, because SHIPPING is keyed by getId().
		wcsh.updateOrInsert(SmokeUtils.getDB());
		
		SHIPPING.put(wcsh.getId(),wcsh);
		SHIPPING_BY_METHOD_ID.put(wcsh.getWooCommerceMethodId(),wcsh);
		return wcsh;
	}
	
	/**
	 * Clearing the flag makes load() replace both maps with fresh copies from the database.
	 */
	public static void reload() {
		loaded = false;
		load();
	}
	
	public static HashMap<Integer,WooCommerceShippingMethod> getShippingMethods() {
		load();
		return SHIPPING;
	}
	
	private static void load() {
		if (!loaded) {
			SHIPPING = SmokeUtils.getDB().wooCommerceShippingMethodGet();
			SHIPPING_BY_METHOD_ID = new HashMap<>();
			for (WooCommerceShippingMethod wcsh: SHIPPING.values())  {
				SHIPPING_BY_METHOD_ID.put(wcsh.getWooCommerceMethodId(),wcsh);
			}
			loaded = true;
		}
	}
	
	public static Integer getStatusInteger(String status) {
		return Utils.getIndexInArray(status, WC_Constants.STATUS);
	}
	
	public static Integer getPaymentInteger(String paymentMethod) {
		return Utils.getIndexInArray(paymentMethod, WC_Constants.PAYMENT_METHODS);
	}

	public static String getPaymentPretty(Integer paymentMethod) {
		String pretty = "UNKNOWN";
		// A null input gives "NO PAYMENT" and an index outside the array gives "UNKNOWN"; 1 gives
		// "PayPal" and 4 gives "Unknown".
		if (paymentMethod != null) {
			if (paymentMethod >= 0 && paymentMethod < WC_Constants.PAYMENT_METHODS_PRETTY.length) {
				pretty = WC_Constants.PAYMENT_METHODS_PRETTY[paymentMethod];
			}
		}
		else {
			pretty = "NO PAYMENT";
		}
		return pretty;
	}

}
