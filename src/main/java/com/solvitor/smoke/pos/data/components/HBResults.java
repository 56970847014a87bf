/*
 * The outcome of an operation: either an Integer id or a Long id, plus whether the object was
 * created or updated.
 */
package com.solvitor.smoke.pos.data.components;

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
	 * Results built with a Long id cannot mark an update, so successful depends only on newObject
	 * here.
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
	
	public boolean isNew(){
		return newObject;
	}
	
	public boolean wasObjectUpdated(){
		return updatedObject;
	}
	
	public boolean successful(){
		// True when either flag is set.
		return updatedObject || newObject;
	}

}
