/*
 * Jackson bean for one entry of an order's coupon_lines: the line id, the coupon code, the
 * discount as text, and the meta entries. WC_MetaData keeps each meta value as raw JSON text,
 * which must be parsed again to read the coupon inside it.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_MetaData;

import java.util.List;

/**
 * One coupon line of a WooCommerce order. Its coupon_data meta entry holds the coupon itself.
 */
@JsonInclude(Include.NON_NULL)
public class WC_CouponLines {

	private Long id = null;
	private String code = null;
	private String discount = null;
	/**
	 * Stays null when the line arrives without a meta_data key, so callers must check it before
	 * iterating.
	 */
	private List<WC_MetaData> meta_data = null;

	public WC_CouponLines() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public List<WC_MetaData> getMeta_data() {
		return meta_data;
	}

	public void setMeta_data(List<WC_MetaData> meta_data) {
		this.meta_data = meta_data;
	}
}
