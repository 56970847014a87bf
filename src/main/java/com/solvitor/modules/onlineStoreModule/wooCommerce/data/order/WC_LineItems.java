/*
 * Jackson bean for one entry of an order's line_items: the product name, product id, quantity, sku
 * and three money amounts kept as text. JSON keys come from the underscored accessor names, and
 * null fields are left out when the object is written.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * One product line of a WooCommerce order. The sku is the one the variation was given when it
 * was synced ("<item id>|<item sku id>").
 */
@JsonInclude(Include.NON_NULL)
public class WC_LineItems {

	private String name = null;
	/**
	 * This is an Integer here, while the order, customer and product ids elsewhere are Long.
	 */
	private Integer product_id = null;
	private Integer quantity = null;
	private String sku = null;
	/**
	 * Amounts stay as the text the API sends; parse them before doing arithmetic.
	 */
	private String subtotal = null;
	private String total = null;
	private String total_tax = null;

	public WC_LineItems() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getProduct_id() {
		return product_id;
	}

	public void setProduct_id(Integer product_id) {
		this.product_id = product_id;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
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
