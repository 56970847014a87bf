/*
 * Abstract base for domain objects that carry a nullable Integer id and are shown in labels and
 * tables. Many methods are defaults that report no item data (null) or no colour or styling flag
 * (false), for subclasses to override; each subclass must supply getBasicMetaDataIndex.
 * toStringForIndex renders the string form for a given index without changing the object's stored
 * index.
 */
package com.solvitor.smoke.pos.data.components;

import java.awt.Color;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public abstract class HBObject implements HBObjectInterface {

	protected static final Logger LOGGER = LogManager.getLogger();

	protected Integer id = null;

	public HBObject() {

	}

	public HBObject(Integer id) {
		this.id = id;
	}

	@Override
	public Object getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData() {
		// Tables that embed the object get its id, which is null for an object built with the
		// no-argument constructor.
		return getId();
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public abstract int getBasicMetaDataIndex();

	public String getToolTip() {
		// Defaults to toString(), so the tooltip follows the object's current toStringIndex.
		return this.toString();
	}

	public boolean isAllowEditViaRightClick() {
		return true;
	}

	/*
	 * Log as String using log4j Logger
	 */
	public void log() {
		LOGGER.info(this);
	}

	public Collection<Integer> getItemIds() {
		return null;
	}

	public String getItemName(int index) {
		return null;
	}

	public Integer getItemId() {
		return null;
	}

	public Integer getItemSkuId() {
		return null;
	}

	public Integer getTransactionId() {
		return null;
	}
	
	public Integer getAccountIdInteger() {
	    return null;
	}

	public String getItemName() {
		return null;
	}

	public boolean makeBackgroundGray() {
		return false;
	}

	public boolean makeBackgroundRed() {
		return false;
	}

	public boolean makeBackgroundGreen() {
		return false;
	}

	public boolean makeBackgroundYellow() {
		return false;
	}

	public boolean makeTextGreen() {
		return false;
	}

	public boolean makeTextRed() {
		return false;
	}

	public boolean makeTextBold() {
		return false;
	}

	public String getPackagingTypeWithQuantity() {
		// Placeholder text is returned until a subclass overrides this method.
		return " - Notify Support To Implement Please";
	}

	public Color getBackgroundColor() {
		return null;
	}

	public Color getForegroundColor() {
		return null;
	}

	/**
	 * Null by default. toStringForIndex swaps it only for the duration of one toString() call.
	 */
	protected Integer toStringIndex = null;

	public void setToStringIndex(Integer toStringIndex) {
		this.toStringIndex = toStringIndex;
	}

	/**
	 * Swaps in the given index, calls toString(), then restores the previous index, so the stored
	 * index is unchanged afterwards. HBLabel uses this to render an object with the label's own
	 * index.
	 */
	public String toStringForIndex(Integer toStringIndex) {
		Integer tempIndex = this.toStringIndex;
		this.toStringIndex = toStringIndex;
		String s = toString();
		this.toStringIndex = tempIndex;
		return s;
	}

}
