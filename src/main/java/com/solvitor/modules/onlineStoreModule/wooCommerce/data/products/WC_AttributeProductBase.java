package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * The id and name every product or variation attribute carries; the id is that of the global
 * attribute (products/attributes endpoint).
 */
@JsonInclude(Include.NON_NULL)
public class WC_AttributeProductBase {

	private Long id = null;
	private String name = null;

	public WC_AttributeProductBase() {
	}

	/**
	 * Takes name before id. The types differ, so a swapped call does not compile.
	 */
	public WC_AttributeProductBase(String name, Long id) {
		this.name = name;
		this.id = id;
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
}
