package com.solvitor.smoke.pos.common.properties;

import java.util.LinkedHashMap;

/**
 * One row of the propertygroup table with the properties of that group, keyed by property name
 * in the order they were added.
 */
public class SMoKEPropertyGroup {

	private String name = null;
	private String notes = null;
	private int displayOrder = 0;
	private boolean active = true;
	/**
	 * Re-adding a name replaces the property but keeps its first position, because LinkedHashMap
	 * keeps the first insertion order for a key.
	 */
	private LinkedHashMap<String, SMoKEProperty> properties = new LinkedHashMap<String, SMoKEProperty>();

	public SMoKEPropertyGroup(String name, String notes, int displayOrder, boolean active) {
		this.name = name;
		this.notes = notes;
		this.displayOrder = displayOrder;
		this.active = active;
	}

	/**
	 * Adds the property, or replaces the one of the same name.
	 */
	public void addProperties(SMoKEProperty property) {
		properties.put(property.getName(), property);
	}

	public void removeProperty(SMoKEProperty property) {
		// Removes whatever property is stored under that name, even when it is a different object.
		properties.remove(property.getName());
	}

	public LinkedHashMap<String, SMoKEProperty> getProperties() {
		// The live map; changes to it change the group.
		return properties;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
