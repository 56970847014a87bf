/*
 * Jackson bean for a global attribute. Jackson builds it through the no-argument constructor and
 * the setters, while code can build it through the five-argument constructor. Null fields are
 * dropped when the object is written.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * A global product attribute (products/attributes endpoint), such as Quantity or Ring Gauge.
 */
@JsonInclude(Include.NON_NULL)
public class WC_AttributeGlobal {

	private Long id = null;
	private String name = null;
	private String slug = null;
	private String type = null;
	/**
	 * This field is a primitive, so NON_NULL never drops it: a written attribute always carries
	 * has_archives, which is false unless set.
	 */
	private boolean has_archives = false;

	public WC_AttributeGlobal() {
	}

	public WC_AttributeGlobal(Long id, String name, String slug, String type, boolean has_archives) {
		this.id = id;
		this.name = name;
		this.slug = slug;
		this.type = type;
		this.has_archives = has_archives;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The "is" prefix on a boolean getter makes Jackson name this property has_archives.
	 */
	public boolean isHas_archives() {
		return has_archives;
	}

	public void setHas_archives(boolean has_archives) {
		this.has_archives = has_archives;
	}
}
