package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * One rule an order failed in the store's anti-fraud plugin, as stored in the order's
 * wc_af_failed_rules meta entry, e.g. {"id":"171","title":"multi_credit_cards_same_name","fail_points":"40"}.
 */
@JsonInclude(Include.NON_NULL)
public class WC_Fraud_Failed_Rules {

	/**
	 * Text, e.g. "171", not a number.
	 */
	private String id = null;
	private String title = null;
	/**
	 * Text as stored in the meta entry, e.g. "40". It has to be parsed before points are added up.
	 */
	private String fail_points = null;

	public WC_Fraud_Failed_Rules() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFail_points() {
		return fail_points;
	}

	public void setFail_points(String fail_points) {
		this.fail_points = fail_points;
	}
}
