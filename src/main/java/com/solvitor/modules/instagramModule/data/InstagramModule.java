/*
 * Wraps one logged-in instagram4j client and uses it to look up accounts, follow and unfollow,
 * like, comment, send direct shares, upload media, and page through feeds, comments, followers and
 * following. The constructor reads credentials and unfollow settings from properties, logs in, and
 * caches the signed-in account; every request method then goes through the shared client field.
 * Account lookups try the local "Instagram" database first and fall back to the API, writing found
 * accounts back. Liked posts are recorded in the same database so later passes can skip them. Most
 * request failures are caught and printed, and become null, false or partial results instead of
 * exceptions.
 */
package com.solvitor.modules.instagramModule.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionInitialization;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.http.client.ClientProtocolException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brunocvcunha.instagram4j.Instagram4j;
import org.brunocvcunha.instagram4j.requests.InstagramDirectShareRequest;
import org.brunocvcunha.instagram4j.requests.InstagramEditMediaRequest;
import org.brunocvcunha.instagram4j.requests.InstagramFollowRequest;
import org.brunocvcunha.instagram4j.requests.InstagramGetFriendshipRequest;
import org.brunocvcunha.instagram4j.requests.InstagramGetFriendshipsRequest;
import org.brunocvcunha.instagram4j.requests.InstagramGetMediaCommentsRequest;
import org.brunocvcunha.instagram4j.requests.InstagramGetMediaInfoRequest;
import org.brunocvcunha.instagram4j.requests.InstagramGetMediaLikersRequest;
import org.brunocvcunha.instagram4j.requests.InstagramGetUserFollowersRequest;
import org.brunocvcunha.instagram4j.requests.InstagramGetUserFollowingRequest;
import org.brunocvcunha.instagram4j.requests.InstagramLikeRequest;
import org.brunocvcunha.instagram4j.requests.InstagramPostCommentRequest;
import org.brunocvcunha.instagram4j.requests.InstagramSearchUsernameRequest;
import org.brunocvcunha.instagram4j.requests.InstagramSearchUsersRequest;
import org.brunocvcunha.instagram4j.requests.InstagramTagFeedRequest;
import org.brunocvcunha.instagram4j.requests.InstagramUnfollowRequest;
import org.brunocvcunha.instagram4j.requests.InstagramUploadPhotoRequest;
import org.brunocvcunha.instagram4j.requests.InstagramUploadVideoRequest;
import org.brunocvcunha.instagram4j.requests.InstagramUserFeedRequest;
import org.brunocvcunha.instagram4j.requests.payload.InstagramChallenge;
import org.brunocvcunha.instagram4j.requests.payload.InstagramComment;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFeedItem;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFeedResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFriendshipStatus;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetFriendshipsResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaCommentsResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaInfoResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaLikersResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetUserFollowersResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramLoginResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramSearchUsernameResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramSearchUsersResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramSearchUsersResultUser;
import org.brunocvcunha.instagram4j.requests.payload.InstagramUser;
import org.brunocvcunha.instagram4j.requests.payload.InstagramUserSummary;
import org.brunocvcunha.instagram4j.requests.payload.StatusResult;
import org.joda.time.DateTime;

public class InstagramModule {

	private static final Logger LOGGER = LogManager.getLogger();

	public final static int MODULE_INSTAGRAM = 3;

	public final static int MAX_CAPTION_LENGTH = 2200;
	public final static int MAX_HASHTAG = 30;

	public final static int MEDIA_TYPE_PHOTO = 0;

	public final static String INSTAGRAM_LOGO_PATH = "./data/images/misc/ig.png";

	/**
	 * Login, follow and unfollow results count as successful only when their status equals this
	 * text exactly; the comparison is case-sensitive.
	 */
	private static final String STATUS_OK = "ok";
	/**
	 * Error types from a failed login that choose the follow-up branch in login; any other error
	 * type makes the login fail with an exception.
	 */
	private static final String LOGIN_ERROR_TWO_FACTOR = "two_factor_info";
	private static final String LOGIN_ERROR_CHALLENGE = "checkpoint_challenge_required";
	private static final String LOGIN_ERROR_RATE_LIMIT = "rate_limit_error";

	/**
	 * Set from the instagram_username property in the constructor; getHandle prefixes it with "@"
	 * and the account refresh passes use it to look the signed-in account up again.
	 */
	private String username = null;

	/**
	 * Shared by every request method. A constructed module always holds a non-null client, because
	 * the constructor throws whenever login returns null or throws.
	 */
	private Instagram4j instagram = null;

	/**
	 * Local store for cached accounts and liked-post rows; getInstagramAccount and the refresh
	 * passes read it before calling the API.
	 */
	private DatabaseAccessLocal db = new DatabaseAccessLocal("Instagram");

	/**
	 * Defaults to false when its property is missing; exposed through unfollowTurnedOn.
	 */
	private boolean unfollowThoseNotFollowingYou = false;

	/**
	 * A fixed cutoff computed once in the constructor as construction time minus the day buffer,
	 * so it does not move forward while the instance stays alive.
	 */
	private DateTime unfollowThoseNotFollowingYouDayBuffer = null;

	/**
	 * Resolved once at construction through getInstagramAccount, so it may come from the database
	 * rather than a fresh API call, and it is null if neither source finds the handle.
	 */
	private IGAccount storeIGAccount = null;

	/**
	 * Constructing the module performs the full login; an initialization failure is only printed.
	 */
	public static void main(String... args) {
		try {
			InstagramModule ig = new InstagramModule();

			ig.getMyInstagramAccount();

		} catch (ExceptionInitialization e) {
			e.printStackTrace();
		}

	}

	public static void fullTest() {
	}

	/**
	 * Returns a logged-in client, or null while a stored login delay is still in the future; every
	 * other failure throws, so a null return always means the delay is active.
	 */
	private Instagram4j login(String userName, String password) throws ClientProtocolException, IOException, ExceptionInitialization {
		Instagram4j instagram4j = null;

		// The delay property is written by this method after a rate limit error and lets login
		// skip contacting Instagram until the delay has passed.
		DateTime delay = SMoKEProperties.getDateTimeValue("PROPERTY_INSTAGRAM_DELAY_LOGIN");
		if (delay != null) {
			if (DateTime.now().isAfter(delay)) {
				delay = null;
				// Clearing the expired delay in the properties means later calls skip this check
				// altogether.
				SMoKEProperties.setValue("PROPERTY_INSTAGRAM_DELAY_LOGIN", delay);
			} else {
				LOGGER.info("LOGIN NOT AVAILABLE. TRY AGAIN @ " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(delay.getMillis()));
			}
		}

		if (delay == null) {
			instagram4j = Instagram4j.builder().username(userName).password(password).build();
			instagram4j.setup();

			InstagramLoginResult instagramLoginResult = instagram4j.login();

			// A checkpoint or challenge URL only opens in the browser for the user; the method
			// keeps going without waiting, and the status check below still decides the result.
			if (instagramLoginResult.getCheckpoint_url() != null) {
				LOGGER.info("Instagram Checkpoint URL: " + instagramLoginResult.getCheckpoint_url());
				Utils.launchWebsite(SmokeUtils.getActiveWindow(), instagramLoginResult.getCheckpoint_url());
			}

			InstagramChallenge ic = instagramLoginResult.getChallenge();
			if (ic != null) {
				LOGGER.info("Instagram Challenge API PATH: " + ic.getApi_path());
				LOGGER.info("Instagram Challenge URL: " + ic.getUrl());
				Utils.launchWebsite(SmokeUtils.getActiveWindow(), ic.getUrl());
			}

			LOGGER.info("Instagram Login Success: " + instagramLoginResult.getStatus());

			if (instagramLoginResult.getStatus().equals(STATUS_OK)) {
				LOGGER.info("We are in...");
			} else {
				LOGGER.error("Instagram Login Failure...");

				if (instagramLoginResult.getError_type() != null) {
					LOGGER.info("Instagram Login Issue: " + instagramLoginResult.getError_type());
					if (instagramLoginResult.getError_type().equals(LOGIN_ERROR_TWO_FACTOR)) {
						instagram4j = loginWithTwoFactor(instagram4j);
					} else if (instagramLoginResult.getError_type().equals(LOGIN_ERROR_CHALLENGE)) {
						instagram4j = loginWithChallenge(instagram4j);
					} else if (instagramLoginResult.getError_type().equals(LOGIN_ERROR_RATE_LIMIT)) {
						// The stored delay is 30 minutes from now: a rate limit error at 10:00
						// blocks further logins until 10:30, and calls made before then return
						// null without a request.
						SMoKEProperties.setValue("PROPERTY_INSTAGRAM_DELAY_LOGIN", DateTime.now().plusMinutes(30));
						instagram4j = null;
					} else {
						instagram4j = null;
					}
				} else {
					instagram4j = null;
				}

				// Reached for every failure except a follow-up that produced a client; the message
				// carries the error type, which may read "null".
				if (instagram4j == null) {
					throw new ExceptionInitialization("Instagram Login Failure: " + instagramLoginResult.getError_type());
				}
			}
		}

		return instagram4j;
	}

	private Instagram4j loginWithChallenge(Instagram4j instagram4j) {
		instagram4j = null;
		return instagram4j;
	}

	private Instagram4j loginWithTwoFactor(Instagram4j instagram4j) {
		instagram4j = null;
		return instagram4j;
	}

	/**
	 * Resolves the handle through the API only, skipping the database. An unknown handle gives a
	 * null account, and following that yields false.
	 */
	public boolean followAccount(String handle) {
		IGAccount iga = getInstagramAccountFromIG(handle);
		return followAccount(iga);
	}

	/**
	 * Same lookup path as followAccount(String); unfollowAccount(IGAccount) returns false for a
	 * handle that is not found.
	 */
	public boolean unfollowAccount(String handle) {
		IGAccount iga = getInstagramAccountFromIG(handle);
		return unfollowAccount(iga);
	}

	@SuppressWarnings("deprecation")
	public IGAccount getInstagramAccountFromIG(String username) {
		IGAccount igAccount = null;

		if (username != null) {
			username = username.replaceAll(" ", "");
			username = username.replaceAll("@", "");
			try {
				InstagramSearchUsernameResult userResult = instagram.sendRequest(new InstagramSearchUsernameRequest(username));
				if (null != userResult) {
					InstagramUser igu = userResult.getUser();
					if (igu != null) {
						igAccount = IGAccount.createIGAccount(igu);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return igAccount;
	}

	/**
	 * Logs each matching username and returns nothing; an empty or failed search logs nothing
	 * apart from the printed stack trace.
	 */
	public void getInstagramAccountFromIGQuery(String query) {
		IGAccount igAccount = null;

		if (query != null) {
			try {
				InstagramSearchUsersResult userResult = instagram.sendRequest(new InstagramSearchUsersRequest(query));
				if (null != userResult) {
					for (InstagramSearchUsersResultUser u : userResult.getUsers()) {
						LOGGER.info(u.getUsername());
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Wraps the single name in a list so both overloads share one path.
	 */
	public void slideInDM(StillDoingThangsThreadCallback callback, String username, Long postPK, String message) {
		ArrayList<String> usernames = new ArrayList<String>();
		usernames.add(username);
		slideInDM(callback, usernames, postPK, message);
	}

	/**
	 * Recipients are sent as account pk strings. Each name not yet cached costs an API lookup plus
	 * a 1–3 second pause through getInstagramAccount. If no name resolves, the share is still
	 * sent, with an empty recipient list.
	 */
	public void slideInDM(StillDoingThangsThreadCallback callback, ArrayList<String> usernames, Long postPK, String message) {
		ArrayList<String> recipients = new ArrayList<String>();
		for (String username : usernames) {
			IGAccount igAccount = getInstagramAccount(callback, username);
			// A name that cannot be found gives a null account here and is skipped.
			if (igAccount != null) {
				recipients.add(String.valueOf(igAccount.getPk()));
			}
		}

		try {

			InstagramDirectShareRequest.InstagramDirectShareRequestBuilder request = null;
			// The share type is MEDIA with a media id when a post pk is given, otherwise MESSAGE.
			if (postPK != null) {
				request = InstagramDirectShareRequest.builder().shareType(InstagramDirectShareRequest.ShareType.MEDIA).recipients(recipients).mediaId(String.valueOf(postPK));
			} else {
				request = InstagramDirectShareRequest.builder().shareType(InstagramDirectShareRequest.ShareType.MESSAGE).recipients(recipients);
			}

			// The message text is attached to both media and message shares; only IOException is
			// caught, so failures are printed and the method still returns normally.
			instagram.sendRequest(request.message(message).build());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LOGGER.info("slide in dm almost done");
	}

	/**
	 * Sends a caption edit that adds exactly one user tag at (posX, posY). The tag classes are
	 * inner classes of the request, so they are created through the request instance r.
	 */
	public void editMedia(long mediaId, String caption, Long userId, float posX, float posY) {
		try {
			InstagramEditMediaRequest r = new InstagramEditMediaRequest(mediaId, caption);

			InstagramEditMediaRequest.UserTags tags = r.new UserTags();
			tags.getTagsToAdd().add(r.new UserTag(userId.toString(), posX, posY));

			r.setUserTags(tags);

			instagram.sendRequest(r);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success means only that sending threw no IOException; the response itself is never
	 * inspected.
	 */
	private boolean uploadPhoto(String pathToImage, String caption) {
		boolean success = false;

		try {
			instagram.sendRequest(new InstagramUploadPhotoRequest(new File(pathToImage), caption));

			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Same contract as uploadPhoto; the path is sent as a video file.
	 */
	private boolean uploadVideo(String pathToImage, String caption) {
		boolean success = false;

		try {
			instagram.sendRequest(new InstagramUploadVideoRequest(new File(pathToImage), caption));

			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Removes a single leading "#", so "##tag" is still sent as "#tag"; the method only logs the
	 * pk of each post on the first page.
	 */
	private void getFeedForHashtag(String hashtag) {
		if (hashtag.startsWith("#")) {
			hashtag = hashtag.substring(1);
		}

		try {
			InstagramFeedResult tagFeed = instagram.sendRequest(new InstagramTagFeedRequest(hashtag));

			for (InstagramFeedItem feedResult : tagFeed.getItems()) {
				LOGGER.info("Post ID: " + feedResult.getPk());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages through the user's feed using next_max_id as a cursor, stamping each request with the
	 * current time. With entireFeed false, exactly one page is fetched. A failed page leaves the
	 * cursor unchanged, so with entireFeed true the same page is requested again. The first page
	 * failing ends the loop with an empty list.
	 */
	public LinkedList<InstagramFeedItem> getFeedForUser(Long userPK, boolean entireFeed) {
		LinkedList<InstagramFeedItem> posts = new LinkedList<InstagramFeedItem>();

		String nextMaxId = null;
		do {
			InstagramUserFeedRequest request = new InstagramUserFeedRequest(userPK, nextMaxId, 0, System.currentTimeMillis());

			InstagramFeedResult result = null;
			try {
				result = instagram.sendRequest(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (result != null) {
				String lastComment = null;

				if (result.getItems() != null) {
					for (InstagramFeedItem post : result.getItems()) {
						posts.add(post);

						if (lastComment == null) {
							lastComment = String.valueOf(post.getPk());
						}
					}
				}

				nextMaxId = result.getNext_max_id();
			}
		} while (nextMaxId != null && entireFeed);

		return posts;
	}

	/**
	 * Walks only the first feed page. Each post is checked against the database, then against the
	 * API likers list, and liked only if neither shows a like and it is not older than
	 * postHappenedAfterDate. The first too-old unliked post ends the walk. Example: maxToLike 3
	 * and addCountAlreadyLiked true, with two posts already in the database and a third that is
	 * new, gives count 3; the fourth iteration then returns 3 before checking anything.
	 */
	public int likePostsSince(StillDoingThangsThreadCallback callback, String username, Long userPk, DateTime postHappenedAfterDate, boolean addCountAlreadyLiked, int maxToLike) {
		LOGGER.info(username + " -> LOOKING FOR POSTS TO LIKE SINCE " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(postHappenedAfterDate.getMillis()));
		int count = 0;
		int index = 0;
		List<InstagramFeedItem> posts = getFeedForUser(userPk, false);
		for (InstagramFeedItem post : posts) {
			index++;

			LOGGER.info(username + " -> Checking post " + index + "/" + posts.size() + " for a post to like. " + count + "/" + maxToLike + " liked so far");

			// The limit is checked at the top of the loop, so the pause after the post that
			// reaches the limit still runs before the return.
			if (count == maxToLike) {
				return count;
			}

			long postPk = post.getPk();

			// The pause defaults to 10–30 seconds when no branch changes it, for example for a
			// too-new post that was skipped.
			int sleepMin = 10;
			int sleepMax = 30;

			try {
				DateTime dt = convertTakenAt(post.getTaken_at());

				// The database is checked first, so a post recorded earlier costs no API request
				// and only a shorter 9–13 second pause.
				if (doWeLikeCheckDB(postPk)) {
					LOGGER.info("DB CHECK -> " + username + " -> ALREADY LIKED -> " + dt);

					if (addCountAlreadyLiked) {
						count++;
					}

					sleepMin = 9;
					sleepMax = 13;
				} else if (doWeLikeCheckIG(postPk)) {
					LOGGER.info("IG CHECK -> " + username + " -> ALREADY LIKED -> " + dt);
					if (addCountAlreadyLiked) {
						count++;
					}

					// Records a like found only on Instagram, so the next pass catches it with the
					// database check.
					InstagramLikedPost ilp = new InstagramLikedPost(userPk, postPk);
					ilp.updateOrInsert(db);
				} else if (count < maxToLike) {
					if (dt.isBefore(postHappenedAfterDate)) {
						LOGGER.info(username + " -> POST IS TOO OLD TO LIKE. POST DATE:" + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(dt.getMillis()));
						return count;
					} else {
						likePost(userPk, postPk);
						LOGGER.info(username + " -> LIKED POST! -> " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dt.getMillis()));
						count++;
						// A fresh like is followed by the longest pause, 60–70 seconds.
						sleepMin = 60;
						sleepMax = 70;
					}
				}
			} catch (NumberFormatException e) {
			}

			int random = Utils.generateRandomNumber(sleepMin, sleepMax);
			sleepForXSeconds(random, callback);
		}

		return count;
	}

	private void sleepRandomlyFor1to3Seconds(StillDoingThangsThreadCallback callback) {
		sleepRandomly(1, 3, callback);
	}

	private void sleepRandomly(int min, int max, StillDoingThangsThreadCallback callback) {
		int random = Utils.generateRandomNumber(min, max);
		sleepForXSeconds(random, callback);
	}

	/**
	 * Sleeps in one-second steps and checks the callback before each step, so a stop request ends
	 * the wait within about a second. A null callback sleeps the full time. An interrupt is
	 * printed and ends the sleep early.
	 */
	private void sleepForXSeconds(int random, StillDoingThangsThreadCallback callback) {
		LOGGER.info("SLEEPING FOR " + random + " SECONDS");
		try {

			for (int i = 0; i < random; i++) {
				if (callback != null && callback.stillDoingThangs() == false) {
					return;
				}
				Thread.sleep(1000);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appending "000" to the text form multiplies by 1000, turning seconds into milliseconds:
	 * 1500000000 becomes 1500000000000. A value whose product exceeds the long range makes
	 * parseLong throw NumberFormatException.
	 */
	private static DateTime convertTakenAt(long taken_at) {
		long takenAt = Long.parseLong(taken_at + "000");
		return new DateTime(takenAt);
	}

	/**
	 * Scans a single likers response for the signed-in account's pk; a failed request or a missing
	 * user list counts as not liked.
	 */
	private boolean doWeLikeCheckIG(Long postPk) {
		boolean liked = false;

		InstagramGetMediaLikersResult result;
		try {
			result = instagram.sendRequest(new InstagramGetMediaLikersRequest(postPk));

			if (result.getUsers() != null) {
				for (InstagramUserSummary user : result.getUsers()) {
					if (user.getPk() == getMyInstagramAccount().getPk().longValue()) {
						liked = true;
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return liked;
	}

	/**
	 * Counts rows for this post pk regardless of which user's row it is. A null count from the
	 * database is treated as not liked.
	 */
	private boolean doWeLikeCheckDB(Long postPk) {
		String query = "select count(*) as count from instagramlikedpost where instagramPostPk = " + postPk;

		Integer i = db.getIntegerResult(query);

		return i == null ? false : (i > 0 ? true : false);
	}

	/**
	 * The database row is written only after the like request completes without an IOException;
	 * the response status is not checked.
	 */
	public boolean likePost(Long userPk, Long postPk) {
		boolean success = false;

		try {
			instagram.sendRequest(new InstagramLikeRequest(postPk));

			InstagramLikedPost ilp = new InstagramLikedPost(userPk, postPk);
			ilp.updateOrInsert(db);

			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * True when the comment request threw no IOException; the response status is not examined.
	 */
	public boolean commentOnPost(Long postPk, String comment) {
		boolean success = false;

		try {
			instagram.sendRequest(new InstagramPostCommentRequest(postPk, comment));

			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Follows next_max_id until it is null. A failed first request ends the loop with an empty
	 * list, while a failure on a later page repeats that same page.
	 */
	public LinkedList<InstagramComment> getCommentsFromPost(long mediaId) {
		LinkedList<InstagramComment> allComments = new LinkedList<InstagramComment>();

		String nextMaxId = null;
		do {
			InstagramGetMediaCommentsRequest request = new InstagramGetMediaCommentsRequest(String.valueOf(mediaId), nextMaxId);

			InstagramGetMediaCommentsResult commentsResult = null;
			try {
				commentsResult = instagram.sendRequest(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (commentsResult != null) {
				List<InstagramComment> comments = commentsResult.getComments();

				String lastComment = null;

				for (InstagramComment comment : comments) {
					allComments.add(comment);

					if (lastComment == null) {
						lastComment = String.valueOf(comment.getPk());
					}
				}

				nextMaxId = commentsResult.getNext_max_id();
			}
		} while (nextMaxId != null);

		return allComments;
	}

	/**
	 * Sends a text-only message; unlike slideInDM it cannot attach a post.
	 */
	public void slideInDMOLD(StillDoingThangsThreadCallback callback, ArrayList<String> usernames, String message) {
		LOGGER.info("slide in dm almost done");

		ArrayList<String> recipients = new ArrayList<String>();
		for (String username : usernames) {
			IGAccount igAccount = getInstagramAccount(callback, username);
			if (igAccount != null) {
				recipients.add(String.valueOf(igAccount.getPk()));
			}
		}

		try {

			instagram.sendRequest(InstagramDirectShareRequest.builder().shareType(InstagramDirectShareRequest.ShareType.MESSAGE).recipients(recipients).message(message)
					.build());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Normalizes the name as getInstagramAccountFromIG does, looks it up in the database by
	 * username, and on a miss asks the API. It then pauses 1–3 seconds whether or not the account
	 * was found, and caches any account it finds.
	 */
	public IGAccount getInstagramAccount(StillDoingThangsThreadCallback callback, String username) {
		username = username.replaceAll(" ", "");
		username = username.replaceAll("@", "");

		IGAccount iga = null;

		iga = db.instagramAccountGet(null, username);

		if (iga == null) {
			iga = getInstagramAccountFromIG(username);

			sleepRandomlyFor1to3Seconds(callback);

			if (iga != null) {
				iga.updateOrInsert(db);
			}
		}

		return iga;
	}

	/**
	 * Returns null for a null pk or a failed request; otherwise it wraps both follow directions
	 * for that pk.
	 */
	private IGFriendshipStatus getFollowStatus(Long pk) {
		IGFriendshipStatus igfs = null;

		if (pk != null) {
			try {
				InstagramFriendshipStatus ifs = instagram.sendRequest(new InstagramGetFriendshipRequest(pk));

				igfs = new IGFriendshipStatus(pk, ifs.isFollowing(), ifs.isFollowed_by());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return igfs;
	}

	/**
	 * Pairs each returned status with the pk at the same position in pks. It returns an empty list
	 * for null pks or a failed request.
	 */
	private ArrayList<IGFriendshipStatus> getFriendshipsStatus(List<Long> pks) {
		ArrayList<IGFriendshipStatus> igfss = new ArrayList<IGFriendshipStatus>();

		if (pks != null) {
			try {
				InstagramGetFriendshipsResult result = instagram.sendRequest(new InstagramGetFriendshipsRequest(pks));

				int index = 0;
				for (InstagramFriendshipStatus ifs : result.getFriendship_statuses()) {
					IGFriendshipStatus igfs = new IGFriendshipStatus(pks.get(index), ifs.isFollowing(), ifs.isFollowed_by());

					igfss.add(igfs);

					index++;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return igfss;
	}

	/**
	 * Three-valued: null means the status could not be fetched, which is distinct from false.
	 */
	public Boolean amIFollowingUser(Long pk) {
		IGFriendshipStatus igfs = getFollowStatus(pk);
		if (null != igfs) {
			return igfs.amIFollowing();
		} else {
			return null;
		}
	}

	/**
	 * Same three-valued contract as amIFollowingUser, built from the other direction of the
	 * friendship.
	 */
	public Boolean isFollowingMe(Long pk) {
		IGFriendshipStatus igfs = getFollowStatus(pk);
		if (null != igfs) {
			return igfs.isFollowingMe();
		} else {
			return null;
		}
	}

	public boolean followAccount(IGAccount account) {
		if (account != null) {
			return followAccount(account.getPk());
		}

		return false;
	}

	/**
	 * Returns false for a null pk, a failed request or any status other than "ok".
	 */
	public boolean followAccount(Long pk) {
		boolean success = false;

		if (pk != null) {
			try {
				StatusResult ifr = instagram.sendRequest(new InstagramFollowRequest(pk));

				String status = ifr.getStatus();

				success = status.equals(STATUS_OK);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	public boolean unfollowAccount(IGAccount account) {
		if (account != null) {
			return unfollowAccount(account.getPk());
		}

		return false;
	}

	/**
	 * The local account row is deleted once the request returns without an IOException, whatever
	 * status it reports.
	 */
	public boolean unfollowAccount(Long pk) {
		boolean success = false;

		if (pk != null) {
			try {
				StatusResult ifr = instagram.sendRequest(new InstagramUnfollowRequest(pk));

				String status = ifr.getStatus();

				success = status.equals(STATUS_OK);

				db.instagramAccountDelete(pk);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * The empty-string cursor only serves to enter the loop, since the first request carries no
	 * cursor. Paging stops when next_max_id is null. An IOException mid-way leaves the followers
	 * collected so far in the map. Users are keyed by pk, so a user repeated across pages is
	 * stored once.
	 */
	public HashMap<Long, String> getFollowers(IGAccount iga) {
		HashMap<Long, String> mapOfFollowers = new HashMap<Long, String>();

		try {
			String nextMaxId = "";
			InstagramGetUserFollowersRequest request = new InstagramGetUserFollowersRequest(iga.getPk());
			while (nextMaxId != null) {
				InstagramGetUserFollowersResult result = instagram.sendRequest(request);

				nextMaxId = result.getNext_max_id();

				List<InstagramUserSummary> users = result.getUsers();

				for (InstagramUserSummary user : users) {
					mapOfFollowers.put(user.getPk(), user.getUsername());
				}

				request = new InstagramGetUserFollowersRequest(iga.getPk(), nextMaxId);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapOfFollowers;
	}

	/**
	 * Follows the same paging as getFollowers and returns an empty map when no client is set. A
	 * page with no user list is logged, and paging continues with its cursor.
	 */
	public HashMap<Long, String> getFollowing(IGAccount iga) {
		HashMap<Long, String> mapOfFollowers = new HashMap<Long, String>();

		if (instagram != null) {
			try {
				String nextMaxId = "";
				InstagramGetUserFollowingRequest request = new InstagramGetUserFollowingRequest(iga.getPk());
				while (nextMaxId != null) {

					InstagramGetUserFollowersResult result = instagram.sendRequest(request);

					nextMaxId = result.getNext_max_id();

					List<InstagramUserSummary> users = result.getUsers();
					if (users != null) {
						for (InstagramUserSummary user : users) {
							mapOfFollowers.put(user.getPk(), user.getUsername());
						}
					} else {
						LOGGER.error(result.toString());
					}

					request = new InstagramGetUserFollowingRequest(iga.getPk(), nextMaxId);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mapOfFollowers;
	}

	private void getMedia(Long mediaId) {
		try {
			InstagramGetMediaInfoResult result = instagram.sendRequest(new InstagramGetMediaInfoRequest(mediaId));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getHandle() {
		return "@" + username;
	}

	/**
	 * Takes the first post of a fixed account, comments on it and likes it, then shares it by
	 * direct message to fixed recipients.
	 */
	private void getLatestCommentAndSend(StillDoingThangsThreadCallback callback) {
		IGAccount iga = getInstagramAccount(callback, "example_lounge");

		InstagramFeedItem ifi = getLatestPost(iga.getPk());
		if (ifi != null) {
			commentOnPost(ifi.getPk(), "Heyyy");
			likePost(iga.getPk(), ifi.getPk());

			ArrayList<String> usernames = new ArrayList<>();
			usernames.add("example_user_one");
			usernames.add("example_user_two");
			usernames.add("example_user_three");
			slideInDM(callback, usernames, ifi.getPk(), "Here is @example_user_two last post. I just automatically commented on it and liked it. WTF. Bots are cool. I am cooler though. Deuces, " + SMoKEMetaData.getSystemName());
		}
	}

	/**
	 * Returns the first item of the first feed page, or null when that page is empty or could not
	 * be fetched.
	 */
	private InstagramFeedItem getLatestPost(Long userPk) {
		InstagramFeedItem ifi = null;

		List<InstagramFeedItem> feed = getFeedForUser(userPk, false);
		if (feed.size() > 0) {
			ifi = feed.get(0);
		}

		return ifi;
	}

	@SuppressWarnings("unused")
	private void testSlideInDM(StillDoingThangsThreadCallback callback) {
		String message = "Just sliding into your DMs! Talk soon, " + SMoKEMetaData.getSystemName() + "\n\nps. It works!";
		message = "About to try and send you fellas the latest post from " + getHandle() + "\n\nThanks, " + SMoKEMetaData.getSystemName();

		ArrayList<String> usernames = new ArrayList<>();
		usernames.add("example_user_one");
		usernames.add("example_user_two");
		usernames.add("example_user_three");
		slideInDM(callback, usernames, null, message);
	}

	/**
	 * Re-reads the signed-in account from the API, fetches everyone it follows, then refreshes and
	 * stores each account's follow status and counts who follows back.
	 */
	public void updateAccountsIFollow() {
		IGAccount me = getInstagramAccountFromIG(username);

		HashMap<Long, String> following = getFollowing(me);

		HashMap<Long, String> failedToRetrieve = new HashMap<Long, String>();

		int countFollowingUs = 0;
		int countNotFollowingUs = 0;

		int count = 0;
		// Each account found costs one friendship request and a database write; accounts found
		// neither locally nor on Instagram, or whose status cannot be fetched, are listed at the
		// end and left out of the counts.
		for (Long pk : following.keySet()) {

			// GET FOLLOWING FROM DATABASE
			IGAccount iga = db.instagramAccountGet(pk, null);
			if (iga == null) {
				iga = getInstagramAccountFromIG(following.get(pk));
			}
			if (iga == null) {
				failedToRetrieve.put(pk, following.get(pk));
				continue;
			} else {
				IGFriendshipStatus igfs = getFollowStatus(pk);
				if (igfs == null) {
					failedToRetrieve.put(pk, following.get(pk));
					continue;
				}
				iga.setFollowStatus(igfs);
				iga.updateOrInsert(db);

				if (igfs.isFollowingMe()) {
					countFollowingUs++;
				} else {
					countNotFollowingUs++;
				}
			}

			count++;
			// Progress is logged every 10 counted accounts; failures skip the increment. For 25
			// followed accounts with 3 failures, count reaches 22 and logs at 10 and 20.
			if (count % 10 == 0) {
				LOGGER.info(count + "/" + following.size() + "  [FOLLOWING US: " + countFollowingUs + "] [NOT FOLLOWING US: " + countNotFollowingUs + "]");
			}
		}

		LOGGER.info("countFollowingUs = " + countFollowingUs);
		LOGGER.info("countNotFollowingUs = " + countNotFollowingUs);
		LOGGER.info("failedToRetrieve = " + failedToRetrieve.size());
		for (Map.Entry<Long, String> entry : failedToRetrieve.entrySet()) {
			LOGGER.info(entry.getKey() + "\t" + entry.getValue());
		}
	}

	/**
	 * Refreshes the account's data from the API by username, then its friendship status, and saves
	 * both. It returns false if the account is null, has no username, is no longer found, or has
	 * no status. Because logging is a local false, none of the error branches write a log.
	 */
	public boolean updateFollowStatus(IGAccount iga) {
		boolean logging = false;

		boolean success = false;

		if (null != iga) {
			if (iga.getUsername() != null) {
				IGAccount igaInstagram = getInstagramAccountFromIG(iga.getUsername());

				if (igaInstagram != null) {
					iga.updateData(igaInstagram);

					IGFriendshipStatus igfs = getFollowStatus(iga.getPk());
					if (igfs != null) {
						iga.setFollowStatus(igfs);

						iga.updateOrInsert(db);
						
						success = true;
					} else {
						if (logging) {
							LOGGER.error("Could not find updated friendship status. IGA ID:" + iga.getId() + " IGA UN:" + iga.getUsername() + " IGA PK:" + iga.getPk());
						}
					}
				} else {
					if (logging) {
						LOGGER.error("Could no longer find account on Instagram. IGA ID:" + iga.getId() + " IGA UN:" + iga.getUsername() + " IGA PK:" + iga.getPk());
					}
				}
			} else {
				if (logging) {
					LOGGER.error("Instagram Account Object has no username. IGA ID:" + iga.getId());
				}
			}
		} else {
			if (logging) {
				LOGGER.error("Instagram Account Object was null.");
			}
		}

		return success;
	}

	/**
	 * Builds the queue in HashMap key order, not in any order from Instagram. Database misses are
	 * fetched from the API with no pause between them and cached, and accounts found in neither
	 * place are left out.
	 */
	public Queue<IGAccount> downloadAllAccountsIFollow() {
		Queue<IGAccount> accountsIFollow = new LinkedList<IGAccount>();

		IGAccount me = getInstagramAccountFromIG(username);

		HashMap<Long, String> following = getFollowing(me);

		for (Long pk : following.keySet()) {
			IGAccount iga = db.instagramAccountGet(pk, null);
			if (iga == null) {
				iga = getInstagramAccountFromIG(following.get(pk));
				if (iga != null) {
					iga.updateOrInsert(db);
				}
			}
			if (iga != null) {
				accountsIFollow.add(iga);
			}
		}

		return accountsIFollow;
	}

	public boolean unfollowTurnedOn() {
		return this.unfollowThoseNotFollowingYou;
	}

	public DateTime getUnfollowingIfBeforeThisDateTime() {
		return this.unfollowThoseNotFollowingYouDayBuffer;
	}

	/**
	 * Missing username or password properties become ExceptionInitialization. The unfollow flag
	 * and day buffer are optional and default to false and 30 days.
	 */
	public InstagramModule() throws ExceptionInitialization {
		super();

		try {
			username = SMoKEProperties.getStringValue("instagram_username");
			String password = SMoKEProperties.getStringValue("instagram_password");

			int dayBuffer = 30;

			try {
				unfollowThoseNotFollowingYou = SMoKEProperties.getBooleanValue("instagram_unfollow_those_not_following_you");
			} catch (ExceptionPropertyMissing e1) {
			}

			try {
				dayBuffer = SMoKEProperties.getIntegerValue("instagram_unfollow_those_not_following_you_day_buffer");
			} catch (ExceptionPropertyMissing e) {
			}
			// With the default buffer, construction at noon on some day gives a cutoff of noon 30
			// days earlier.
			unfollowThoseNotFollowingYouDayBuffer = (new DateTime()).minusDays(dayBuffer);

			try {
				instagram = login(username, password);
				// A login held back by a stored delay gives no client; nothing is kept, so a later
				// call logs in again once the delay has passed.
				if (instagram == null) {
					throw new ExceptionInitialization("Instagram Login Delayed");
				}
				// getHandle adds "@", which getInstagramAccount strips again before the lookup.
				storeIGAccount = getInstagramAccount(null, getHandle());
			} catch (IOException e) {
				throw new ExceptionInitialization(e.getMessage());
			}

		} catch (ExceptionPropertyMissing e) {
			throw new ExceptionInitialization(e.getMessage());
		}
	}

	/**
	 * Returns the account cached at construction without any request; it may be null.
	 */
	public IGAccount getMyInstagramAccount() {
		return storeIGAccount;
	}

	/**
	 * Uploads a photo and, on success, takes the pk of the first item on the signed-in account's
	 * first feed page. It returns null if the upload failed or the page is empty.
	 */
	public Long post(InstagramScheduledPost isp) {
		Long postPk = null;

		boolean success = uploadPhoto(isp.getPathToMedia(), isp.getPost());
		if (success) {
			IGAccount iga = getMyInstagramAccount();

			InstagramFeedItem ifi = getLatestPost(iga.getPk());
			if (ifi != null) {
				postPk = ifi.getPk();
			}
		}

		return postPk;
	}

	/**
	 * Static and reads only properties, so it needs no module instance or login.
	 */
	public static boolean isActive() {
		return SMoKEProperties.getBooleanValueFalseIfMissing("instagram_active");
	}
}
