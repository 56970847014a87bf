package com.solvitor.smoke.pos.data.item;

import java.io.Serializable;

/**
 * A lookup row of a small id-to-text table (cigar strengths, bodies, colours, shapes). It shows
 * as its text in tables and lists.
 */
public class KeyValueData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected so that lookup subclasses can reach the fields.
	 */
	protected int id;
	protected String value = null;

	public KeyValueData(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Tables and lists show the text, not the id.
		return value;
	}
}
