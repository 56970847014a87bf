/*
 * Holds shared constants: module numbers, WooCommerce order statuses with their API strings, the
 * store's own order handling statuses, product status and catalog visibility strings, payment
 * method codes with display names, and JSON metadata keys. OnlineStoreUtils resolves status and
 * payment strings by their positions in these arrays.
 */
package com.solvitor.modules.onlineStoreModule.common;

public class WC_Constants {
	/**
	 * Module numbers are fixed identifiers and are not contiguous; 13 to 15 and 21 to 23 are not
	 * defined here.
	 */
	public static final int MODULE_WEBSITE = 7;
	public static final int MODULE_WOOCOMMERCE = 8;
	public static final int MODULE_WOOCOMMERCE_ORDER_NOTIFICATION = 9;
	public static final int MODULE_WOOCOMMERCE_ORDER_INTEGRATION = 10;
	public static final int MODULE_WOOCOMMERCE_SELL_X_PACK= 11;
	public static final int MODULE_WOOCOMMERCE_SELL_SINGLE = 12;
	public static final int MODULE_WOOCOMMERCE_INVENTORY_SYNC = 16;
	public static final int MODULE_WOOCOMMERCE_ONLINE_STORE_BACKUP= 17;
	public static final int MODULE_WOOCOMMERCE_ITEM_ORDERING = 18;
	public static final int MODULE_WEBSITE_SUPPORT = 19;
	public static final int MODULE_WEBSITE_CONTENT_CHANGE_PLAN = 20;
	
	public static final int MODULE_ONLINE_STORE_BASIC = 24;
	public static final int MODULE_ONLINE_STORE_PREMIUM = 25;

	
	// WooCommerce order statuses, indices into STATUS
	public static final int ORDER_STATUS_WOO_PENDING = 0;
	/**
	 * Each value must stay equal to its string's position in STATUS, so that
	 * ORDER_STATUS_WOO_COMPLETED, which is 3, matches "completed".
	 */
	public static final int ORDER_STATUS_WOO_PROCESSING = 1;
	public static final int ORDER_STATUS_WOO_ON_HOLD = 2;
	public static final int ORDER_STATUS_WOO_COMPLETED = 3;
	public static final int ORDER_STATUS_WOO_CANCELLED = 4;
	public static final int ORDER_STATUS_WOO_REFUNDED = 5;
	public static final int ORDER_STATUS_WOO_FAILED = 6;
	public static final int ORDER_STATUS_WOO_TRASH = 7;
	
	/**
	 * Reordering this array changes what getStatusInteger returns for every status.
	 */
	public static final String[] STATUS = {"pending","processing","on-hold","completed","cancelled","refunded","failed","trash"};
	
	// local store handling statuses
	public static final int ORDER_STATUS_STORE_RECEIVED = 0;
	public static final int ORDER_STATUS_STORE_COMMUNICATING_WITH_CUSTOMER = 1;
	public static final int ORDER_STATUS_STORE_PACKING = 2;
	public static final int ORDER_STATUS_STORE_READY_FOR_PICKUP = 3;
	public static final int ORDER_STATUS_STORE_READY_FOR_SHIPPING = 4;
	/**
	 * Numeric values do not follow declaration order: READY_FOR_DELIVERY is 7, while COMPLETED and
	 * CLOSED are 5 and 6.
	 */
	public static final int ORDER_STATUS_STORE_READY_FOR_DELIVERY = 7;
	public static final int ORDER_STATUS_STORE_COMPLETED = 5;
	public static final int ORDER_STATUS_STORE_CLOSED = 6;
	
	public static final String PRODUCT_STATUS_DRAFT = "draft";
	public static final String PRODUCT_STATUS_PENDING = "pending";
	public static final String PRODUCT_STATUS_PRIVATE = "private";
	public static final String PRODUCT_STATUS_PUBLISH = "publish";
	
	public static final String PRODUCT_CATALOG_VISIBILITY_SHOP_AND_SEARCH = "visible";
	public static final String PRODUCT_CATALOG_VISIBILITY_SHOP_ONLY = "catalog";
	public static final String PRODUCT_CATALOG_VISIBILITY_SEARCH_ONLY = "search";
	public static final String PRODUCT_CATALOG_VISIBILITY_HIDDEN = "hidden";
	
	public static final int PAYMENT_METHOD_USAEPAY = 0;
	public static final int PAYMENT_METHOD_PAYPAL = 1;
	public static final int PAYMENT_METHOD_PAYA = 2;
	/**
	 * PAYMENT_METHODS and PAYMENT_METHODS_PRETTY are parallel five-entry arrays, so "cod" at index
	 * 3 shows as "Cash on Delivery", and the empty string at index 4 shows as "Unknown". Only
	 * indices 0 to 2 have named constants.
	 */
	public static final String[] PAYMENT_METHODS ={"usaepaytransapi","ppec_paypal","sagepaymentsusaapi","cod",""};
	public static final String[] PAYMENT_METHODS_PRETTY ={"USAePay","PayPal","Paya","Cash on Delivery","Unknown"};
	
	public static final String JSON_METADATA_KEY_PA_QUANTITY = "pa_quantity";
	public static final String JSON_METADATA_KEY_COUPON_DATA = "coupon_data";
}
