/*
 * Holds the scraped data for one cigar as a serializable record. All fields are set through the
 * constructor except brandId, and only name and brandId can change afterwards.
 */
package com.solvitor.smoke.dataScraper.data;

import java.io.Serializable;

public class CigarOld implements Serializable {
	/**
	 * Serialized instances read back only while this id matches, so changing it makes existing
	 * serialized files unreadable.
	 */
	private static final long serialVersionUID = -1262403461532675641L;
	private int id = 0;
	private String name = null;
	private String brandName = null;
	private double length = 0.0;
	private int ringGauge = 0;
	/**
	 * Array fields start empty and the constructor keeps that default when passed null, so the
	 * array getters never return null.
	 */
	private String[] country = new String[0];
	private String[] filler = new String[0];
	private String[] binder = new String[0];
	private String[] wrapper = new String[0];
	private String color = null;
	private String strength = null;
	private String body = null;
	private String shape = null;
	private double rating = 0.0;
	private String notes = null;
	/**
	 * Not a constructor argument; stays 0 until setBrandId is called.
	 */
	private int brandId = 0;

	/**
	 * brandName comes before name here, unlike the field order, so callers must pass the brand
	 * first.
	 */
	public CigarOld(int id, String brandName, String name, double length,
			int ringGauge, String[] country, String[] filler, String[] binder,
			String[] wrapper, String color, String strength, String shape,
			double rating, String notes) {
		this.id = id;
		this.brandName = brandName;
		this.name = name;
		this.length = length;
		this.ringGauge = ringGauge;

		if (null != country) {
			this.country = country;
		}
		if (null != filler) {
			this.filler = filler;
		}
		if (null != binder) {
			this.binder = binder;
		}
		if (null != wrapper) {
			this.wrapper = wrapper;
		}

		this.color = color;
		this.strength = strength;
		this.shape = shape;
		this.rating = rating;
		this.notes = notes;
	}

	public void setName(String name) {
		this.name = name;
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
	 * Returns the stored array itself, so a caller's changes alter this object.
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
		return "Cigar [id =" + id + ", name=" + name + ", length=" + length
				+ ", ringGauge=" + ringGauge + ", country=" + country
				+ ", wrapper=" + wrapper + ", binder=" + binder + ", filler="
				+ filler + ", strength=" + strength + ", body=" + body
				+ ", color=" + color + "]";
	}

	public String getNotes() {
		return notes;
	}

	public String getBrand() {
		return brandName;
	}
}
