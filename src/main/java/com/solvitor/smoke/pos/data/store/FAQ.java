package com.solvitor.smoke.pos.data.store;

import java.util.Vector;

/**
 * One question and answer of the website's FAQ page, in a category, at a display position.
 */
public class FAQ {

	private Integer id = null;
	private Integer categoryId = null;
	private String question = null;
	private String answer = null;
	/**
	 * Stays 0 when the no-arg constructor is used.
	 */
	private int displayOrder = 0;

	public FAQ() {
	}

	public FAQ(Integer id, Integer categoryId, String question, String answer, int displayOrder) {
		this.id = id;
		this.categoryId = categoryId;
		this.question = question;
		this.answer = answer;
		this.displayOrder = displayOrder;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Takes an int, so a null id can only come from the constructor.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * A table row: the FAQ itself (shown as its question), then the answer.
	 */
	public Vector<Object> getV() {
		Vector<Object> v = new Vector<Object>();
		// Keeping the object, not just its question, lets a selected row be mapped back to the
		// whole FAQ.
		v.addElement(this);
		v.addElement(answer);
		return v;
	}

	@Override
	public String toString() {
		// Used as display text wherever the FAQ is listed. It returns null when no question is
		// set.
		return question;
	}
}
