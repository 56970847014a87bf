/*
 * Mutable holder for the outcome of one sync step: an id, a QOH value and notes accumulated across
 * calls.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncResult {
	private final static Logger LOGGER = LogManager.getLogger();
	
	private Long id = null;
	private Integer qoh = null;
	private String notes = null;

	public Long getId() {
		return id;
	}

	public Integer getQOH() {
		return qoh;
	}

	public String getNotes() {
		return notes;
	}

	public void setId(Long id) {
		this.id = id;
	}	

	public void setQOH(Integer qoh) {
		this.qoh = qoh;
	}

	/**
	 * Appends with " | " as the separator, so adding "a" then "b" gives "a | b"; a null argument
	 * is logged as an error and leaves notes unchanged.
	 */
	public void addNotes(String notesParam) {
		if (notesParam!=null) {
			LOGGER.info(this.notes);
			if (this.notes == null) {
				this.notes = notesParam;
			} else {
				this.notes = this.notes + " | "+notesParam;
			}
		} else {			
			LOGGER.error("NOTES WERE NULL FOR SYNC RESULT.");
		}
	}


}
