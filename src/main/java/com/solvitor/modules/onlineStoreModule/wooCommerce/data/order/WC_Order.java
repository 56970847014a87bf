/*
 * Jackson bean for one order, made of scalar fields, nested billing and shipping addresses, and
 * lists of meta entries, product lines, shipping lines, coupon lines and refunds. Each list stays
 * null until the JSON supplies it. Reading an order fills only the keys present, and writing one
 * drops every null field. For example, setting just status on a new WC_Order produces a body
 * holding only that key. JSON keys come from the underscored accessor names.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_Billing;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_MetaData;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_Shipping;

import java.sql.Timestamp;
import java.util.List;

/**
 * A WooCommerce order as the REST API (orders endpoint) sends it. Money amounts arrive as text.
 * Null fields are left out when an order is sent back, so an update carries only what was set.
 */
@JsonInclude(Include.NON_NULL)
public class WC_Order {

	/**
	 * This id is Long, while WC_LineItems.product_id is Integer.
	 */
	private Long id = null;
	private String status = null;
	private Long customer_id = null;
	/**
	 * The dates are typed as java.sql.Timestamp, so turning the API's date text into a Timestamp
	 * depends on how the Jackson mapper reading the order is set up.
	 */
	private Timestamp date_created = null;
	private Timestamp date_modified = null;
	private WC_Billing billing = null;
	private WC_Shipping shipping = null;
	/**
	 * Totals stay text; parse them before comparing or adding.
	 */
	private String total = null;
	private String total_tax = null;
	private String payment_method = null;
	private String transaction_id = null;
	private String customer_ip_address = null;
	private String customer_note = null;
	/**
	 * Meta values arrive as raw JSON text (see WC_MetaData). A structured entry, such as the list
	 * of failed fraud rules, must be parsed again into its own type.
	 */
	private List<WC_MetaData> meta_data = null;
	private List<WC_LineItems> line_items = null;
	/**
	 * Shipping charges come per line here rather than as a single total on the order.
	 */
	private List<WC_ShippingLines> shipping_lines = null;
	private List<WC_CouponLines> coupon_lines = null;
	/**
	 * Typed as Object, so Jackson fills each refund with its generic maps, lists and scalars
	 * rather than with a class of its own.
	 */
	private List<Object> refunds = null;

	public WC_Order() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(Long customer_id) {
		this.customer_id = customer_id;
	}

	public Timestamp getDate_created() {
		return date_created;
	}

	public void setDate_created(Timestamp date_created) {
		this.date_created = date_created;
	}

	public Timestamp getDate_modified() {
		return date_modified;
	}

	public void setDate_modified(Timestamp date_modified) {
		this.date_modified = date_modified;
	}

	public WC_Billing getBilling() {
		return billing;
	}

	public void setBilling(WC_Billing billing) {
		this.billing = billing;
	}

	public WC_Shipping getShipping() {
		return shipping;
	}

	public void setShipping(WC_Shipping shipping) {
		this.shipping = shipping;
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

	public String getPayment_method() {
		return payment_method;
	}

	public void setPayment_method(String payment_method) {
		this.payment_method = payment_method;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public String getCustomer_ip_address() {
		return customer_ip_address;
	}

	public void setCustomer_ip_address(String customer_ip_address) {
		this.customer_ip_address = customer_ip_address;
	}

	public String getCustomer_note() {
		return customer_note;
	}

	public void setCustomer_note(String customer_note) {
		this.customer_note = customer_note;
	}

	public List<WC_MetaData> getMeta_data() {
		return meta_data;
	}

	public void setMeta_data(List<WC_MetaData> meta_data) {
		this.meta_data = meta_data;
	}

	public List<WC_LineItems> getLine_items() {
		return line_items;
	}

	public void setLine_items(List<WC_LineItems> line_items) {
		this.line_items = line_items;
	}

	public List<WC_ShippingLines> getShipping_lines() {
		return shipping_lines;
	}

	public void setShipping_lines(List<WC_ShippingLines> shipping_lines) {
		this.shipping_lines = shipping_lines;
	}

	public List<WC_CouponLines> getCoupon_lines() {
		return coupon_lines;
	}

	public void setCoupon_lines(List<WC_CouponLines> coupon_lines) {
		this.coupon_lines = coupon_lines;
	}

	public List<Object> getRefunds() {
		return refunds;
	}

	public void setRefunds(List<Object> refunds) {
		this.refunds = refunds;
	}
}
