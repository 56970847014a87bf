/*
 * Holds only a customer's id, which is left out of written JSON while it is null.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * A WooCommerce customer (customers endpoint).
 */
@JsonInclude(Include.NON_NULL)
public class WC_Customer {

	private Long id = null;

	public WC_Customer() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
