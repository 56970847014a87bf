/*
 * Pairs two untyped objects and offers typed getters that return the key or the value only when it
 * already has the requested type. No getter converts between types, so a key holding the string
 * "5" gives null from getKeyAsLong rather than 5. toString shows only the value.
 */
package com.solvitor.smoke.pos.common.tools;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class KeyValuePair {

	private static final Logger LOGGER = LogManager.getLogger();

	public final static int NAME = 1;
	public final static int PHONE_NUMBER = 2;
	public final static int DISCOUNT_LEVEL = 3;

	Object key = null;
	Object value = null;
	
	public KeyValuePair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The value must be non-null.
	 */
	public String toString() {
		return value.toString();
	}

	public String getKeyAsString() {
		String o = null;
		if (key instanceof String) {
			o = (String) key;
		}
		return o;
	}

	/**
	 * A key that is not a Boolean, including a null key, gives false.
	 */
	public boolean getKeyAsBooleanFalseIfNull() {
		boolean o = false;
		if (key instanceof Boolean) {
			o = ((Boolean) key).booleanValue();
		}
		return o;
	}

	/**
	 * A key that is not a Boolean, including a null key, gives true.
	 */
	public boolean getKeyAsBooleanTrueIfNull() {
		boolean o = true;
		if (key instanceof Boolean) {
			o = ((Boolean) key).booleanValue();
		}
		return o;
	}

	/**
	 * Returns defaultIfNull whenever the key is not a Boolean, not only when it is null.
	 */
	public Boolean getKeyAsBoolean(Boolean defaultIfNull) {
		Boolean o = defaultIfNull;
		if (key instanceof Boolean) {
			o = ((Boolean) key);
		}
		return o;
	}

	/**
	 * Unlike the other getters this one returns a primitive, so the key must be an Integer.
	 */
	public int getKeyAsInteger() {
		Integer o = null;
		if (key instanceof Integer) {
			o = (Integer) key;
		}
		return o;
	}

	public Double getKeyAsDouble() {
		Double o = null;
		if (key instanceof Double) {
			o = (Double) key;
		}
		return o;
	}

	public Long getKeyAsLong() {
		Long o = null;
		if (key instanceof Long) {
			o = (Long) key;
		}
		return o;
	}

	public String getValueAsString() {
		String o = null;
		if (value instanceof String) {
			o = (String) value;
		}
		return o;
	}

	public Integer getValueAsInteger() {
		Integer o = null;
		if (value instanceof Integer) {
			o = (Integer) value;
		}
		return o;
	}

	/**
	 * The key and the value must both be non-null.
	 */
	public void log() {
		LOGGER.info("KEY: " + key.toString() + " | VALUE: " + value.toString());
	}

	public DateTime getValueAsDateTime() {
		DateTime o = null;
		if (value instanceof DateTime) {
			o = (DateTime) value;
		}
		return o;
	}

	public Color getKeyAsColor() {
		Color o = null;
		if (key instanceof Color) {
			o = (Color) key;
		}
		return o;
	}

	public Color getValueAsColor() {
		Color o = null;
		if (value instanceof Color) {
			o = (Color) value;
		}
		return o;
	}

	public DateTime getKeyAsDateTime() {
		DateTime o = null;
		if (key instanceof DateTime) {
			o = (DateTime) key;
		}
		return o;
	}

	public Double getValueAsDouble() {
		Double o = null;
		if (value instanceof Double) {
			o = (Double) value;
		}
		return o;
	}
}
