/*
 * Holds the outcome of a save: an Integer or Long id plus new and updated flags.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

public class HBResults {
	private Integer id = null;
	private Long idLong = null;
	private boolean newObject = false;
	private boolean updatedObject = false;

	public HBResults(Integer id, boolean newObject, boolean updatedObject) {
		this.id = id;
		this.newObject = newObject;
		this.updatedObject = updatedObject;
	}

	/**
	 * This form leaves the Integer id null and the updated flag false.
	 */
	public HBResults(Long idLong, boolean newObject) {
		this.idLong = idLong;
		this.newObject = newObject;
	}

	public Integer getId() {
		return id;
	}

	public Long getIdLong() {
		return idLong;
	}

	public boolean isNew() {
		return newObject;
	}

	public boolean wasObjectUpdated() {
		return updatedObject;
	}
}
