/*
 * Jackson bean for a coupon with two properties; the amount stays text as it is received.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.coupon;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A store coupon: the amount and how it is applied (percent, fixed_cart or fixed_product).
 */
@JsonInclude(Include.NON_NULL)
public class WC_Coupon {

	private String amount = null;
	/**
	 * The Java name is camelCase, so this annotation, together with the ones on both accessors,
	 * maps it to the API's discount_type key. Without them Jackson would use discountType.
	 */
	@JsonProperty("discount_type")
	private String discountType = null;

	public WC_Coupon() {
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	@JsonProperty("discount_type")
	public String getDiscountType() {
		return discountType;
	}

	@JsonProperty("discount_type")
	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}
}
