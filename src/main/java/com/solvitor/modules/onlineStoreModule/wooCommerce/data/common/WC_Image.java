package com.solvitor.modules.onlineStoreModule.wooCommerce.data.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * Product image reference. Sent with the WordPress media id when the image is already in the
 * media library, otherwise with the address the store downloads it from.
 */
@JsonInclude(Include.NON_NULL)
public class WC_Image {

	/**
	 * WC_Product sets exactly one of these per image. The null one is left out of the JSON.
	 */
	private Long id = null;
	private String src = null;

	public WC_Image() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
