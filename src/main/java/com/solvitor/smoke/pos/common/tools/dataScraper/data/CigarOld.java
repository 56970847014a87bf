/*
 * Serializable value object for one cigar in the older scraper model. It holds names, size,
 * tobacco makeup (country, filler, binder, wrapper), color, strength, shape, rating and notes.
 * Nearly every value is fixed by the constructor; only the name and the brand id have setters.
 * Body has no setter and is never assigned, so it stays null.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper.data;

import java.io.Serializable;

public class CigarOld implements Serializable {
	
	/**
	 * Keeping this id fixed lets previously serialized instances still be read after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -1262403461532675641L;
	private int id = 0;
	private String name = null;
	private String brandName = null;
	private double length = 0;
	private int ringGauge = 0;
	/**
	 * The tobacco fields are arrays because a cigar can list several countries or leaves. They
	 * start empty rather than null.
	 */
	private String[] country = new String[]{};
	private String[] filler = new String[]{};
	private String[] binder = new String[]{};
	private String[] wrapper = new String[]{};
	private String color = null;
	private String strength = null;
	private String body = null;
	private String shape = null;
	private double rating = 0;
	private String notes = null;
	
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The constructor does not set the brand id, so it stays 0 until setBrandId is called.
	 */
	private int brandId = 0;

	public CigarOld(
			int id,
			String brandName,
			String name, 
			double length, 
			int ringGauge, 
			String[] country, 
			String[] filler,
			String[] binder, 
			String[] wrapper, 
			String color, 
			String strength, 
			String shape, 
			double rating,
			String notes) {
		this.id = id;
		this.brandName = brandName;
		this.name = name;
		this.length = length;
		this.ringGauge = ringGauge;
		// Null arrays are skipped, so the empty defaults remain and these four getters return
		// non-null arrays.
		if (null != country) this.country = country;
		if (null != filler) this.filler = filler;
		if (null != binder) this.binder = binder;
		if (null != wrapper) this.wrapper = wrapper;
		this.color = color;
		this.strength = strength;
		this.shape = shape;
		this.rating = rating;
		this.notes = notes;
		
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public double getLength() {
		return length;
	}
	
	public int getRingGauge() {
		return ringGauge;
	}
	
	/**
	 * Returns the stored array itself, so a caller that edits it changes this object.
	 */
	public String[] getCountry() {
		return country;
	}
	
	public String[] getFiller() {
		return filler;
	}
	
	public String[] getBinder() {
		return binder;
	}
	
	public String[] getWrapper() {
		return wrapper;
	}
	
	public String getColor() {
		return color;
	}
	
	public String getStrength() {
		return strength;
	}
	
	public String getBody() {
		return body;
	}
	
	public String getShape() {
		return shape;
	}
	
	public double getRating() {
		return rating;
	}
	
	public int getBrandId() {
		return brandId;
	}
	
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	
	@Override
	public String toString() {
		return "Cigar [id =" + id +
				", name=" + name +
				", length=" + length + 
				", ringGauge=" + ringGauge + 
				", country=" + country + 
				", wrapper=" + wrapper + 
				", binder=" + binder + 
				", filler=" + filler +  
				", strength=" + strength +
				", body=" + body + 
				", color=" + color + "]";
	}
	
	public String getNotes() {
		return notes;
	}
	
	public String getBrand() {
		return brandName;
	}

	    
}
