/*
 * Represents a product attribute with its option values, a visibility flag and a variation flag;
 * Jackson serializes it and leaves out properties that are null. Both value constructors call the
 * WooCommerce API to get or create a term for each option under the attribute id. Building one
 * therefore talks to the store and can throw ExceptionSmokeBasic.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class WC_AttributeProduct extends WC_AttributeProductBase {

	private static final Logger LOGGER = LogManager.getLogger();

	private boolean visible = true;
	private List<String> options = null;
	private boolean variation = false;

	/**
	 * Lets Jackson create an empty instance and then fill in its properties.
	 */
	public WC_AttributeProduct() {
	}

	public WC_AttributeProduct(WooCommerceAPI wc, String name, boolean visible, List<String> options, boolean variation, Long id) throws ExceptionSmokeBasic {
		super(name, id);
		this.visible = visible;
		this.options = options;
		this.variation = variation;
		for (String option : options) {
			WC_Term term = wc.productAttributeTermGetOrCreate(id, option);
			LOGGER.info("Attribute [" + id + "] " + name + " -> Term [" + term.getId() + "] " + term.getName());
		}
	}

	/**
	 * Single-option form: options becomes a one-element list, and visible and variation keep their
	 * defaults of true and false.
	 */
	public WC_AttributeProduct(WooCommerceAPI wc, String name, String option, Long id) throws ExceptionSmokeBasic {
		super(name, id);
		this.options = new ArrayList<String>();
		options.add(option);
		WC_Term term = wc.productAttributeTermGetOrCreate(id, option);
		if (term.getId() == null) {
			LOGGER.info("WHY IS HTIS NULL?");
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public boolean getVariation() {
		return variation;
	}

	public void setVariation(boolean variation) {
		this.variation = variation;
	}

}
