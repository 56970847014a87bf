/*
 * Plain data holder for one attribute term as exchanged in JSON. Jackson fills it through the
 * no-argument constructor and setters, or it is built in one call, and it is read back through the
 * getters.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * A term of a global attribute (products/attributes/<id>/terms endpoint).
 */
@JsonInclude(Include.NON_NULL)
public class WC_Term {

	/**
	 * Each field starts null, and with NON_NULL a null field is left out of the JSON, so only the
	 * fields that were set are written.
	 */
	private Long id = null;
	private String name = null;
	private String slug = null;
	private String description = null;
	private Integer menu_order = null;
	private Integer count = null;

	public WC_Term() {
	}

	/**
	 * Arguments are stored as given, nulls included, so passing null for count or slug keeps that
	 * field out of the written JSON.
	 */
	public WC_Term(Long id, String name, String slug, String description, Integer menu_order, Integer count) {
		this.id = id;
		this.name = name;
		this.slug = slug;
		this.description = description;
		this.menu_order = menu_order;
		this.count = count;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getMenu_order() {
		return menu_order;
	}

	public void setMenu_order(Integer menu_order) {
		this.menu_order = menu_order;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
