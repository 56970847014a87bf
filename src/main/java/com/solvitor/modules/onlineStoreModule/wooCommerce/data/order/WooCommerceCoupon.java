/*
 * Builds a printable summary of one order coupon line from its id, code and discount. When a
 * coupon_data meta entry yields a coupon id, it also fetches the full coupon through
 * WooCommerceAPI. main fetches one order and logs each coupon line's summary.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_MetaData;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.coupon.WC_Coupon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WooCommerceCoupon {
	private final static Logger LOGGER = LogManager.getLogger();
	
	public static void main(String...args)  {
		WooCommerceAPI woo = new WooCommerceAPI(1, false, false);
		Long id = 13415L;
		id=13336L;
		WC_Order o = woo.ordersGetById(id);
		
		
		for (WC_CouponLines wccl : o.getCoupon_lines()) {
			LOGGER.info(new WooCommerceCoupon(woo, wccl));
		}
	}
	
	Long id = null;
	String code = null;
	String discount = null; 
	WC_Coupon coupon = null;
	
	public WooCommerceCoupon(WooCommerceAPI woo, WC_CouponLines wccl) {
		id = wccl.getId();
		code = wccl.getCode();
		discount = wccl.getDiscount();
		
		for (WC_MetaData md : wccl.getMeta_data()) {
			if (md.getKey().equals("coupon_data")) {
				try {
					// Takes the characters from index 6 up to the first comma as the id, so text
					// 42 in that span looks up coupon 42. A non-numeric span or a missing comma is
					// caught, and coupon stays as it was.
					Long id =Long.parseLong(md.getValue().substring(6, md.getValue().indexOf(",")));		
					coupon = woo.couponGetById(id);
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					//do nothing
				}
			}
			
		}
	}

	@Override
	public String toString() {
		String s = code+" ["+id+"] -  Discount $"+discount; 
		
		// Amount and discount type appear only when a coupon was fetched; every summary ends with
		// CRLF.
		if (coupon!=null) s+=" ["+coupon.getAmount()+" "+coupon.getDiscountType()+"]";
		
		s+=("\r\n");
		
		return s;
	}
	
	
}
