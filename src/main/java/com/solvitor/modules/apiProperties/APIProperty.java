package com.solvitor.modules.apiProperties;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A global property as the properties service sends it: its name, the group it belongs to and
 * its value as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APIProperty {

	/**
	 * ignoreUnknown on the class lets the service add fields without breaking reads.
	 */
	private String name = null;
	private String group = null;
	private String value = null;

	public APIProperty() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Reads as "name = value"; an unset value shows "null".
		return name + " = " + value;
	}
}
