/*
 * Holds one Instagram user's profile together with local follow-tracking state, and stores it as a
 * row of the instagramfriend table. Records come either from the database through the full
 * constructor or from an instagram4j InstagramUser through createIGAccount. updateData later
 * refreshes only the profile fields of an existing record from a freshly fetched one. The
 * friendship status, set through setFollowStatus, supplies two stored columns and two table cells.
 * getQueryBuilder fixes the column order that getPreparedStatement binds in, and getV yields one
 * value per column declared in getMetaData, including a derived follower ratio and its label.
 */
package com.solvitor.modules.instagramModule.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.brunocvcunha.instagram4j.requests.payload.InstagramUser;
import org.joda.time.DateTime;

public class IGAccount extends HBObjectDB {

	///////////////////////////////////////////////////////////////////////
	/////////               ENUMERATION & CONSTANTS             ///////////
	///////////////////////////////////////////////////////////////////////

	public static final int MDI_BASIC = IGAccount.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	  //////////////////////////////////////////
	 /////////            DATA          ///////
	//////////////////////////////////////////
	private Long pk						= null;

	private String fullname				= null;
	private String username				= null;
	private String profilePicURL		= null;

	private Integer followerCount		= null;
	private Integer followingCount		= null;

	private Boolean isPrivate			= null;
	private Boolean isBusiness			= null;

	private String address				= null;
	private String city					= null;
	private String zip					= null;

	/**
	 * Set the first time the account is seen as followed, and left as is afterwards by
	 * setFollowStatus.
	 */
	private DateTime followDate			= null;
	private Boolean alwaysFollow 		= false;
	private DateTime lastCheckedDate	= null;
	
	private DateTime lastLikedPost		= null;
	private int numberOfPostsWeLiked	= 0;

	/**
	 * May be null, in which case getPreparedStatement and getV put nulls in place of its two
	 * flags.
	 */
	IGFriendshipStatus friendshipStatus = null;


	/*
	 * Constructor for Database Retrieval
	 */
	public IGAccount(Integer id, Long pk, String fullname, String username, String profilePicURL, Integer followerCount,
			Integer followingCount, Boolean isPrivate, Boolean isBusiness, String address, String city, String zip,
			DateTime followDate, Boolean alwaysFollow, DateTime lastCheckedDate, DateTime lastLikedPost,
			int numberOfPostsWeLiked, IGFriendshipStatus friendshipStatus) {
		super(id);
		this.pk = pk;
		this.fullname = fullname;
		this.username = username;
		this.profilePicURL = profilePicURL;
		this.followerCount = followerCount;
		this.followingCount = followingCount;
		this.isPrivate = isPrivate;
		this.isBusiness = isBusiness;
		this.address = address;
		this.city = city;
		this.zip = zip;
		this.followDate  = followDate;
		this.alwaysFollow = alwaysFollow;
		this.lastCheckedDate = lastCheckedDate;
		this.lastLikedPost = lastLikedPost;
		this.numberOfPostsWeLiked = numberOfPostsWeLiked;

		this.friendshipStatus = friendshipStatus;
	}

	public void setFollowStatus(IGFriendshipStatus igfs) {
		// followDate is stamped only once: the first status that reports we are following sets it
		// to now, and later statuses leave it alone.
		if (null == followDate) {
			if (igfs.amIFollowing()) {
				followDate = new DateTime();
			}
		}
		// The status is replaced even when followDate is already set or we are not following.
		this.friendshipStatus = igfs;
	}

	public void updateLastCheckedDate() {
		this.lastCheckedDate = new DateTime();
	}

	public IGFriendshipStatus getFriendshipStatus() {
		return this.friendshipStatus;
	}

	/*
	 * Constructor when data is fetch from WS
	 */
	public static final IGAccount createIGAccount(InstagramUser igu) {

		long pk = igu.getPk();
		String fullname = igu.getFull_name();
		String username = igu.getUsername();
		String profilePicURL = igu.getProfile_pic_url();

		int followerCount = igu.getFollower_count();
		int followingCount = igu.getFollowing_count();

		boolean isPrivate = igu.is_private();
		boolean isBusiness = igu.is_business();

		String address = igu.getAddress_street();
		String city = igu.getCity_name();
		String zip = igu.getZip();

		// A fetched account gets a null database id and has followDate and lastCheckedDate set to
		// now. It also gets alwaysFollow true, no liked posts and no friendship status. The int
		// counts are boxed into the Integer parameters.
		return new IGAccount(null, pk, fullname, username, profilePicURL, followerCount, followingCount,
				isPrivate, isBusiness, address, city, zip, new DateTime(), true, new DateTime(),
				null, 0, null);
	}

	public Long getPk() {
		return pk;
	}

	public String getFullname() {
		return fullname;
	}



	public String getUsername() {
		return username;
	}

	public Integer getFollowers() {
		return followerCount;
	}

	public Integer getFollowing() {
		return followingCount;
	}

	public Boolean getIsPrivate() {
		return isPrivate;
	}

	public Boolean getIsBusiness() {
		return isBusiness;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getZip() {
		return zip;
	}

	public DateTime getLastLikedPost() {
		return lastLikedPost;
	}

	public void setLastLikedPost(DateTime lastLikedPost) {
		this.lastLikedPost = lastLikedPost;
	}

	  //////////////////////////////////////////
	 /////////            STMT          ///////
	//////////////////////////////////////////

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// 1 prepares the update, and 0 prepares the insert that asks for generated keys.
		PreparedStatement ps = null;

		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		int i = 1;
		// Each value binds to the column added at the same position in getQueryBuilder, so a new
		// field must be added at the same place in both methods.
		Utils.psSetParam(ps, i++, 	pk);

		Utils.psSetParam(ps, i++, 	fullname);
		Utils.psSetParam(ps, i++, 	username);
		Utils.psSetParam(ps, i++, 	profilePicURL);

		Utils.psSetParam(ps, i++,	followerCount);
		Utils.psSetParam(ps, i++,	followingCount);

		Utils.psSetParam(ps, i++, 	isPrivate);
		Utils.psSetParam(ps, i++, 	isBusiness);

		Utils.psSetParam(ps, i++, 	address);
		Utils.psSetParam(ps, i++, 	city);
		Utils.psSetParam(ps, i++,	zip);

		Utils.psSetParamAsTimestamp(ps, i++,	followDate);
		// Both branches bind exactly two values, in the column order isFollowingMe then
		// amIFollowing, so later parameters keep their positions.
		if (null != friendshipStatus) {
			Utils.psSetParam(ps, i++, friendshipStatus.isFollowingMe());
			Utils.psSetParam(ps, i++, friendshipStatus.amIFollowing());
		} else {
			Boolean b = null;
			Utils.psSetParam(ps, i++, b);
			Utils.psSetParam(ps, i++, b);
		}

		Utils.psSetParam(ps, i++, alwaysFollow);
		Utils.psSetParamAsTimestamp(ps, i++, lastCheckedDate);

		Utils.psSetParamAsTimestamp(ps, i++, lastLikedPost);
		
		// Bound directly as an int, since the field is primitive and never null.
		ps.setInt(i++, numberOfPostsWeLiked);

		// For updates the id is bound last, for the id where column.
		if (updateOrInsert == 1) {
			Utils.psSetParam(ps, i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("instagramfriend");
		qb.addColumn("pk");

		qb.addColumn("fullname");
		qb.addColumn("username");
		qb.addColumn("profilePicURL");

		qb.addColumn("followerCount");
		qb.addColumn("followingCount");

		qb.addColumn("isPrivate");
		qb.addColumn("isBusiness");

		qb.addColumn("address");
		qb.addColumn("city");
		qb.addColumn("zip");

		qb.addColumn("followDate");
		qb.addColumn("isFollowingMe");
		qb.addColumn("amIFollowing");

		qb.addColumn("alwaysFollow");
		qb.addColumn("lastCheckedDate");

		qb.addColumn("lastLikedPost");
		qb.addColumn("numberOfPostsWeLiked");
		qb.setWhereColumn("id");

		return qb;
	}


	  //////////////////////////////////////////
	 /////////            TABLE         ///////
	//////////////////////////////////////////

	@Override
	public String toString() {
		return username;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		// Eleven cells in the order of columns t0 to t10 in getMetaData; the first is the object
		// itself, shown through toString as the username.
		v.addElement(this);
		v.addElement(fullname);

		if (null != friendshipStatus) {
			v.addElement(friendshipStatus.isFollowingMe());
			v.addElement(friendshipStatus.amIFollowing());
		} else {
			v.addElement(null);
			v.addElement(null);
		}

		v.addElement(alwaysFollow);

		// Following count comes before follower count, matching the Following Count and Follower
		// Count headers.
		v.addElement(followingCount);
		v.addElement(followerCount);
		v.addElement(getFollowRatio());
		v.addElement(getRatioIndicator());
		v.addElement(isBusiness);
		v.addElement(isPrivate);
		return v;
	}

	/**
	 * Cache for getFollowRatio; null means the ratio has not yet been computed.
	 */
	Double followRatio = null;
	private double getFollowRatio() {
		// Computed on the first call only and reused from the field afterwards.
		if (null == followRatio) {
			if (followerCount != null && followingCount != null) {
				// Followers divided by following, passed through Utils.round: 300 followers and
				// 100 following give 3.0. If either count is null, the ratio is 0.0.
				followRatio = Utils.round((double)followerCount /(double)followingCount);
			} else {
				followRatio = 0.0;
			}
		}
		return followRatio;
	}

	private String getRatioIndicator() {

		double ratio = getFollowRatio();

		// Each bound is inclusive: 0.5 is Spammer, 1.0 Suspicious, 2.0 Normal and 10.0 Micro
		// Influencer. So 3.0 falls in Micro Influencer, and a 0.0 ratio from missing counts reads
		// as Spammer.
		if (ratio <= 0.5) {
			return "Spammer";
		} else if (ratio <= 1.0) {
			return "Suspicious";
		} else if (ratio <= 2.0) {
			return "Normal";
		} else if (ratio <= 10.0) {
			return "Micro Influencer";
		} else {
			return "Influencer";
		}
	}

	/**
	 * Builds the eleven columns that getV fills, with the username column marked as the object
	 * column.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		if (metaDataIndex == MDI_BASIC) {

			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
												//Name				Class Type	Sort Icon					Sort Priority	Width
			HBTableColumn t0 = new HBTableColumn("<html>&nbsp;<br>Username<br>&nbsp;</html>",	IGAccount.class,	null,		2,	300);
			HBTableColumn t1 = new HBTableColumn("Fullname",	String.class,	null,		2,	300);
			HBTableColumn t2 = new HBTableColumn("<html><center>Is<br>Following<br>Me</html>",			Boolean.class,	null,		0,			150);
			HBTableColumn t3 = new HBTableColumn("<html><center>Am<br>I<br>Following</html>",			Boolean.class,	null,		0,			150);
			HBTableColumn t4 = new HBTableColumn("<html><center>Always<br>Follow</html>",				Boolean.class,	null,		0,			150);
			HBTableColumn t5 = new HBTableColumn("<html><center>Following<br>Count</html>",				Integer.class,	null,		0,			150);
			HBTableColumn t6 = new HBTableColumn("<html><center>Follower<br>Count</html>",				Integer.class,	null,		0,			150);
			HBTableColumn t7 = new HBTableColumn("<html><center>Following<br>Ratio</html>",				Double.class,	null,		0,			150);
			HBTableColumn t8 = new HBTableColumn("<html><center>Ratio<br>Indicator</html>",				String.class,	null,		0,			150);
			HBTableColumn t9 = new HBTableColumn("<html><center>Is<br>Business</html>",					Boolean.class,	null,		0,			150);
			HBTableColumn t10 = new HBTableColumn("<html><center>Is<br>Private</html>",					Boolean.class,	null,		0,			150);

			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t9);
			data.addColumn(t10);

			// Several rows can be selected at once, and the table gets an automatically created
			// row sorter.
			data.setSelectionModeMultiple();
			data.setSetAutoCreateRowSorter(true);
			return data;
		}
		// Any other index has no meta data.
		return null;
	}



	public void toggleAlwaysFollow() {
		// Flips the stored flag; the change is saved with the next statement.
		this.alwaysFollow = !this.alwaysFollow;
	}

	public String getProfilePicURL() {
		return profilePicURL;
	}

	public void incrementLikedPosts(int likedPosts) {
		// Adds to the running count, whereas setLikedPosts replaces it.
		this.numberOfPostsWeLiked += likedPosts;
	}

	public void updateData(IGAccount i) {
		// Copies only profile fields; this record keeps its pk, id, dates, alwaysFollow,
		// liked-post count and friendship status.
		this.fullname = i.getFullname();
		this.username = i.getUsername();
		this.profilePicURL = i.getProfilePicURL();
		this.followerCount = i.getFollowers();
		this.followingCount = i.getFollowing();
		this.isPrivate = i.getIsPrivate();
		this.isBusiness = i.getIsBusiness();
		this.address = i.getAddress();
		this.city = i.getCity();
		this.zip = i.getZip();
	}

	public void setLikedPosts(int likedPosts) {
		this.numberOfPostsWeLiked = likedPosts;
	}

	public void setAlwaysFollow(boolean alwaysFollow) {
		this.alwaysFollow = alwaysFollow;
	}

	public DateTime getLastCheckedDate() {

		return lastCheckedDate;
	}
}
