// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A user's profile. The service knows only what the code sent (the username of a login)
// and what it counts itself (followers, following); the rest stays null or false.
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramUser {

	private final long pk;
	private final String username;
	private final String full_name;
	private final String profile_pic_url;
	private final int follower_count;
	private final int following_count;
	private final boolean is_private;
	private final boolean is_business;
	private final String address_street;
	private final String city_name;
	private final String zip;

	public InstagramUser(long pk, String username, String full_name, String profile_pic_url, int follower_count, int following_count,
			boolean is_private, boolean is_business, String address_street, String city_name, String zip) {
		this.pk = pk;
		this.username = username;
		this.full_name = full_name;
		this.profile_pic_url = profile_pic_url;
		this.follower_count = follower_count;
		this.following_count = following_count;
		this.is_private = is_private;
		this.is_business = is_business;
		this.address_street = address_street;
		this.city_name = city_name;
		this.zip = zip;
	}

	public long getPk() {
		return pk;
	}

	public String getUsername() {
		return username;
	}

	public String getFull_name() {
		return full_name;
	}

	public String getProfile_pic_url() {
		return profile_pic_url;
	}

	public int getFollower_count() {
		return follower_count;
	}

	public int getFollowing_count() {
		return following_count;
	}

	public boolean is_private() {
		return is_private;
	}

	public boolean is_business() {
		return is_business;
	}

	public String getAddress_street() {
		return address_street;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getZip() {
		return zip;
	}
}
