/*
 * Holds one help entry's id, function id, title, URL and display order as given to the
 * constructor, and exposes only the title and URL.
 */
package com.solvitor.smoke.common;

public class HelpFile {
	private int id = -1;
	private int functionId = -1;
	private String title = null;
	private String url = null;
	private int displayOrder = 0;

	public HelpFile(int id, int functionId, String title, String url, int displayOrder) {
		this.id = id;
		this.functionId = functionId;
		this.title = title;
		this.url = url;
		this.displayOrder = displayOrder;
	}
	
	public String getUrl(){
		return url;
	}
	
	public String getTitle(){
		return title;
	}
}
