/*
 * Jackson bean for one entry of an order's shipping_lines: the line id, the shipping method's id
 * and title, and its charge and tax as text. JSON keys come from the underscored accessor names,
 * and null fields are dropped when the object is written.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * One shipping line of a WooCommerce order.
 */
@JsonInclude(Include.NON_NULL)
public class WC_ShippingLines {

	private Long id = null;
	private String method_id = null;
	private String method_title = null;
	/**
	 * Amounts stay text as they are received; parse them before summing with the order's other
	 * lines.
	 */
	private String total = null;
	private String total_tax = null;

	public WC_ShippingLines() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMethod_id() {
		return method_id;
	}

	public void setMethod_id(String method_id) {
		this.method_id = method_id;
	}

	public String getMethod_title() {
		return method_title;
	}

	public void setMethod_title(String method_title) {
		this.method_title = method_title;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotal_tax() {
		return total_tax;
	}

	public void setTotal_tax(String total_tax) {
		this.total_tax = total_tax;
	}
}
