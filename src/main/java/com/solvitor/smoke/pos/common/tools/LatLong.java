package com.solvitor.smoke.pos.common.tools;

/**
 * A latitude and longitude as the text they are stored and shown as.
 */
public class LatLong {

	private String lat = null;
	private String lon = null;

	public LatLong(String lat, String lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	@Override
	public String toString() {
		// For example "45.5,-73.6"; a null part shows as "null".
		return lat + "," + lon;
	}
}
