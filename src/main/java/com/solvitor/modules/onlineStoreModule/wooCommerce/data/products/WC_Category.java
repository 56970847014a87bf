package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * A product category (products/categories endpoint). A null parent is left out, which makes a
 * root-level category; count is the number of products in it as the store reports it.
 */
@JsonInclude(Include.NON_NULL)
public class WC_Category {

	private Long id = null;
	private String name = null;
	private String slug = null;
	private Long parent = null;
	/**
	 * Filled from replies. It is sent back only if a caller sets it.
	 */
	private Integer count = null;

	public WC_Category() {
	}

	/**
	 * id and count stay null and are not sent. parent may be null, and it is then left out.
	 */
	public WC_Category(String name, Long parent, String slug) {
		this.name = name;
		this.parent = parent;
		this.slug = slug;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public Long getParent() {
		return parent;
	}

	public void setParent(Long parent) {
		this.parent = parent;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
