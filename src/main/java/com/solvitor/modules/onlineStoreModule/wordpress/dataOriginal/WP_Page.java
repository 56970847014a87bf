package com.solvitor.modules.onlineStoreModule.wordpress.dataOriginal;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * A WordPress page (wp/v2/pages endpoint): its id and title. Sent back on update, the title goes
 * as its raw text, which is what WordPress stores.
 */
@JsonInclude(Include.NON_NULL)
public class WP_Page {

	private Long id = null;
	private Title title = null;

	public WP_Page() {
	}

	/**
	 * The page title: rendered is what the site shows, raw is what is stored and edited.
	 */
	@JsonInclude(Include.NON_NULL)
	public static class Title {

		private String raw = null;
		private String rendered = null;

		public Title() {
		}

		public String getRaw() {
			return raw;
		}

		public void setRaw(String raw) {
			this.raw = raw;
		}

		public String getRendered() {
			return rendered;
		}

		public void setRendered(String rendered) {
			this.rendered = rendered;
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	/**
	 * Sets the title to the given text, which may hold HTML.
	 */
	public void setTitleHTML(String titleHTML) {
		// Creates the Title on first use, so this works on a page read without one.
		if (title == null) {
			title = new Title();
		}
		// Raw and rendered get the same text. toString then shows the new title before the site
		// renders it again.
		title.setRaw(titleHTML);
		title.setRendered(titleHTML);
	}

	@Override
	public String toString() {
		// A page without a title prints "null" after the id.
		return "[" + id + "] " + (title == null ? null : title.getRendered());
	}
}
