package com.solvitor.modules.onlineStoreModule.wooCommerce.data.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A meta_data entry. The value may be any JSON; it is kept as its JSON text, so a plain string
 * value arrives with its quotes and an object arrives as {...}.
 */
@JsonInclude(Include.NON_NULL)
public class WC_MetaData {

	private Long id = null;
	private String key = null;
	@JsonDeserialize(using = JSON_StringConverter.class)
	private String value = null;

	public WC_MetaData() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
