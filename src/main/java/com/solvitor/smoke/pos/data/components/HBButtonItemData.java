/*
 * Holds an item id, display text and image path, which the HBButtonItem constructor unpacks into
 * its own fields; the values are fixed once constructed.
 */
package com.solvitor.smoke.pos.data.components;

public class HBButtonItemData {

	private Integer itemId = null;
	private String guiDisplayText = "???";
	private String imagePath = null;

	public HBButtonItemData(Integer itemId, String guiDisplayText, String imagePath) {
		this.itemId = itemId;
		this.guiDisplayText = guiDisplayText;
		this.imagePath = imagePath;
	}

	public Integer getItemId() {
		return itemId;
	}

	public String getGuiDisplayText() {
		return guiDisplayText;
	}

	public String getImagePath() {
		return imagePath;
	}

}
