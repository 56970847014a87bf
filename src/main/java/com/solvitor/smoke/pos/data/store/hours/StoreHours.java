package com.solvitor.smoke.pos.data.store.hours;

/**
 * The week's opening hours as display text ("CLOSED" or "open-close" per day), the special
 * hours of the next two weeks and the banners built from them.
 */
public class StoreHours {

	private String sunday = null;
	private String monday = null;
	private String tuesday = null;
	private String wednesday = null;
	private String thursday = null;
	private String friday = null;
	private String saturday = null;
	private String exceptions = null;
	private String banner = null;
	private String customBanner = null;

	/**
	 * Argument order runs Sunday to Saturday, then exceptions, banner and customBanner. Swapping
	 * two strings compiles silently.
	 */
	public StoreHours(String sunday, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday,
			String exceptions, String banner, String customBanner) {
		this.sunday = sunday;
		this.monday = monday;
		this.tuesday = tuesday;
		this.wednesday = wednesday;
		this.thursday = thursday;
		this.friday = friday;
		this.saturday = saturday;
		this.exceptions = exceptions;
		this.banner = banner;
		this.customBanner = customBanner;
	}

	/**
	 * The only getter; the other fields are readable only through toString.
	 */
	public String getCustomBanner() {
		return customBanner;
	}

	@Override
	public String toString() {
		// Fields appear in constructor order; customBanner is left out.
		return "Sun " + sunday + ", Mon " + monday + ", Tue " + tuesday + ", Wed " + wednesday + ", Thu " + thursday + ", Fri " + friday
				+ ", Sat " + saturday + ", exceptions " + exceptions + ", banner " + banner;
	}
}
