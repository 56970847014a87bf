/*
 * Holds one FAQ category: an id that stays null until one is given, a name, and a number for its
 * place among the categories; toString gives the bare name, so anything that renders these objects
 * by toString shows just that.
 */
package com.solvitor.smoke.pos.data.store;

/**
 * A heading the website's FAQs are grouped under, at a display position.
 */
public class FAQCategory {

	private Integer id = null;
	private String categoryName = null;
	private int displayOrder = 0;

	public FAQCategory(Integer id, String categoryName, int displayOrder) {
		this.id = id;
		this.categoryName = categoryName;
		this.displayOrder = displayOrder;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Takes an int, so once an id is set it cannot be put back to null through this setter.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	@Override
	public String toString() {
		return categoryName;
	}
}
