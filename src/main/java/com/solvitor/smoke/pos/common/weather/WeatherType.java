package com.solvitor.smoke.pos.common.weather;

/**
 * One weather condition as the weather service reports it: its condition id, the main type
 * ("Rain", "Snow", "Clear" ...), the description and the name of its icon.
 */
public class WeatherType {

	private int id;
	private String type = null;
	private String description = null;
	private String image = null;

	public WeatherType(int id, String type, String description, String image) {
		this.id = id;
		this.type = type;
		this.description = description;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	@Override
	public String toString() {
		// Reads as "<id> <type> (<description>)"; a null field shows as "null".
		return id + " " + type + " (" + description + ")";
	}
}
