// Stand-in for the service behind the client of Instagram's private API
// (org.brunocvcunha.instagram4j), which no registry serves and which cannot be reached here. It
// keeps in memory, for the life of the program, what the code sends through Instagram4j (logins,
// uploaded posts, captions and tags, likes, comments, follows, direct messages) and answers every
// request from that alone: a request about a user, post or comment never sent gets an empty or
// "fail" answer.
package org.brunocvcunha.instagram4j;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.brunocvcunha.instagram4j.requests.InstagramDirectShareRequest.ShareType;
import org.brunocvcunha.instagram4j.requests.InstagramEditMediaRequest.UserTag;
import org.brunocvcunha.instagram4j.requests.payload.InstagramComment;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFeedItem;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFeedResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFriendshipStatus;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetFriendshipsResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaCommentsResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaInfoResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaLikersResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetUserFollowersResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramSearchUsernameResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramSearchUsersResult;
import org.brunocvcunha.instagram4j.requests.payload.InstagramSearchUsersResultUser;
import org.brunocvcunha.instagram4j.requests.payload.InstagramUser;
import org.brunocvcunha.instagram4j.requests.payload.InstagramUserSummary;
import org.brunocvcunha.instagram4j.requests.payload.StatusResult;

public final class InstagramStandInService {

	private static final String OK = "ok";
	private static final String FAIL = "fail";

	private static final int FEED_PAGE_SIZE = 18;
	private static final int COMMENTS_PAGE_SIZE = 20;
	private static final int USERS_PAGE_SIZE = 100;

	private static final InstagramStandInService SERVICE = new InstagramStandInService();

	/**
	 * One sequence for users, posts, comments and messages, so a larger pk is always newer.
	 */
	private long lastPk = 0;

	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<String, Account> accountsByUsername = new HashMap<String, Account>();
	private final NavigableMap<Long, Post> posts = new TreeMap<Long, Post>();
	private final List<DirectMessage> directMessages = new ArrayList<DirectMessage>();

	private InstagramStandInService() {
	}

	public static InstagramStandInService get() {
		return SERVICE;
	}

	private static final class Account {
		final long pk;
		final String username;
		final String password;
		final Set<Long> following = new LinkedHashSet<Long>();

		Account(long pk, String username, String password) {
			this.pk = pk;
			this.username = username;
			this.password = password;
		}
	}

	private static final class Post {
		final long pk;
		final long ownerPk;
		final long takenAt;
		final boolean video;
		final byte[] media;
		String caption;
		final List<UserTag> tags = new ArrayList<UserTag>();
		final Set<Long> likers = new LinkedHashSet<Long>();
		final List<InstagramComment> comments = new ArrayList<InstagramComment>();

		Post(long pk, long ownerPk, long takenAt, boolean video, byte[] media, String caption) {
			this.pk = pk;
			this.ownerPk = ownerPk;
			this.takenAt = takenAt;
			this.video = video;
			this.media = media;
			this.caption = caption;
		}
	}

	private static final class DirectMessage {
		final long pk;
		final long senderPk;
		final List<Long> recipientPks;
		final ShareType shareType;
		final Long mediaPk;
		final String text;
		final long sentAt;

		DirectMessage(long pk, long senderPk, List<Long> recipientPks, ShareType shareType, Long mediaPk, String text, long sentAt) {
			this.pk = pk;
			this.senderPk = senderPk;
			this.recipientPks = recipientPks;
			this.shareType = shareType;
			this.mediaPk = mediaPk;
			this.text = text;
			this.sentAt = sentAt;
		}
	}

	private long nextPk() {
		return ++lastPk;
	}

	/**
	 * Seconds since 1970, the unit of taken_at and created_at.
	 */
	private static long nowSeconds() {
		return System.currentTimeMillis() / 1000L;
	}

	private static Long parsePk(String s) {
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static StatusResult ok() {
		return new StatusResult(OK, null);
	}

	private static StatusResult fail(String message) {
		return new StatusResult(FAIL, message);
	}

	/**
	 * The first login of a username keeps the account with its password; every later login of that
	 * username must give the same password. Returns the account's pk, or null when the password
	 * differs.
	 */
	public synchronized Long logIn(String username, String password) {
		String key = username.toLowerCase(Locale.ROOT);
		Account account = accountsByUsername.get(key);
		if (account == null) {
			account = new Account(nextPk(), username, password);
			accounts.put(account.pk, account);
			accountsByUsername.put(key, account);
		} else if (!account.password.equals(password)) {
			return null;
		}
		return account.pk;
	}

	private int followerCount(long pk) {
		int count = 0;
		for (Account a : accounts.values()) {
			if (a.following.contains(pk)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The profile holds what the service knows: the username a login sent and the counts it keeps.
	 */
	private InstagramUser profile(Account a) {
		return new InstagramUser(a.pk, a.username, null, null, followerCount(a.pk), a.following.size(), false, false, null, null, null);
	}

	private InstagramUserSummary summary(long pk) {
		Account a = accounts.get(pk);
		return new InstagramUserSummary(pk, a == null ? null : a.username);
	}

	public synchronized InstagramSearchUsernameResult searchUsername(String username) {
		Account a = username == null ? null : accountsByUsername.get(username.toLowerCase(Locale.ROOT));
		if (a == null) {
			return new InstagramSearchUsernameResult(FAIL, "User not found: " + username, null);
		}
		return new InstagramSearchUsernameResult(OK, null, profile(a));
	}

	public synchronized InstagramSearchUsersResult searchUsers(String query) {
		List<InstagramSearchUsersResultUser> users = new ArrayList<InstagramSearchUsersResultUser>();
		String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
		for (Account a : accounts.values()) {
			if (a.username.toLowerCase(Locale.ROOT).contains(q)) {
				users.add(new InstagramSearchUsersResultUser(a.username));
			}
		}
		return new InstagramSearchUsersResult(OK, null, users);
	}

	/**
	 * Keeps a direct message to known users: a MEDIA share needs an existing post, a MESSAGE needs
	 * text.
	 */
	public synchronized StatusResult directShare(long myPk, ShareType shareType, List<String> recipients, String mediaId, String message) {
		if (shareType == null) {
			return fail("No share type given");
		}
		List<Long> recipientPks = new ArrayList<Long>();
		for (String recipient : recipients) {
			Long pk = parsePk(recipient);
			if (pk == null || !accounts.containsKey(pk)) {
				return fail("Recipient not found: " + recipient);
			}
			recipientPks.add(pk);
		}
		if (recipientPks.isEmpty()) {
			return fail("No recipients given");
		}
		Long mediaPk = null;
		if (shareType == ShareType.MEDIA) {
			mediaPk = parsePk(mediaId);
			if (mediaPk == null || !posts.containsKey(mediaPk)) {
				return fail("Media not found: " + mediaId);
			}
		} else if (message == null || message.isEmpty()) {
			return fail("No message given");
		}
		directMessages.add(new DirectMessage(nextPk(), myPk, recipientPks, shareType, mediaPk, message, nowSeconds()));
		return ok();
	}

	/**
	 * Only the owner of a post may change its caption and tags.
	 */
	public synchronized StatusResult editMedia(long myPk, long mediaPk, String caption, List<UserTag> tags) {
		Post post = posts.get(mediaPk);
		if (post == null) {
			return fail("Media not found: " + mediaPk);
		}
		if (post.ownerPk != myPk) {
			return fail("Media " + mediaPk + " is not yours to edit");
		}
		post.caption = caption;
		post.tags.addAll(tags);
		return ok();
	}

	/**
	 * Reads the file and keeps it as a new post of the user; a file that cannot be read fails with
	 * its IOException.
	 */
	public synchronized StatusResult upload(long myPk, File file, String caption, boolean video) throws IOException {
		byte[] media = Files.readAllBytes(file.toPath());
		Post post = new Post(nextPk(), myPk, nowSeconds(), video, media, caption);
		posts.put(post.pk, post);
		return ok();
	}

	private static InstagramFeedItem feedItem(Post post) {
		return new InstagramFeedItem(post.pk, post.takenAt, new ArrayList<Object>(post.comments));
	}

	/**
	 * One page of the posts (given newest first) older than post pk maxId (all when maxId is null
	 * or empty).
	 */
	private static InstagramFeedResult feedPage(List<Post> newestFirst, String maxId) {
		Long maxPk = null;
		if (maxId != null && !maxId.isEmpty()) {
			maxPk = parsePk(maxId);
			if (maxPk == null) {
				return new InstagramFeedResult(FAIL, "Invalid max_id: " + maxId, null, null);
			}
		}
		List<InstagramFeedItem> items = new ArrayList<InstagramFeedItem>();
		boolean more = false;
		for (Post post : newestFirst) {
			if (maxPk != null && post.pk >= maxPk) {
				continue;
			}
			if (items.size() == FEED_PAGE_SIZE) {
				more = true;
				break;
			}
			items.add(feedItem(post));
		}
		String next = more ? String.valueOf(items.get(items.size() - 1).getPk()) : null;
		return new InstagramFeedResult(OK, null, items, next);
	}

	/**
	 * The posts whose caption carries #hashtag (case ignored), newest first.
	 */
	public synchronized InstagramFeedResult tagFeed(String hashtag) {
		Pattern tag = Pattern.compile("(^|[^\\w])#" + Pattern.quote(hashtag) + "(?!\\w)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		List<Post> matching = new ArrayList<Post>();
		for (Post post : posts.descendingMap().values()) {
			if (post.caption != null && tag.matcher(post.caption).find()) {
				matching.add(post);
			}
		}
		return feedPage(matching, null);
	}

	/**
	 * The user's posts, newest first, taken between the two timestamps (milliseconds; 0 sets no
	 * bound); an unknown user gets "fail" and no items.
	 */
	public synchronized InstagramFeedResult userFeed(long userPk, String maxId, long minTimestamp, long maxTimestamp) {
		if (!accounts.containsKey(userPk)) {
			return new InstagramFeedResult(FAIL, "User not found: " + userPk, null, null);
		}
		List<Post> own = new ArrayList<Post>();
		for (Post post : posts.descendingMap().values()) {
			long takenAtMillis = post.takenAt * 1000L;
			if (post.ownerPk == userPk
					&& (minTimestamp == 0 || takenAtMillis >= minTimestamp)
					&& (maxTimestamp == 0 || takenAtMillis <= maxTimestamp)) {
				own.add(post);
			}
		}
		return feedPage(own, maxId);
	}

	public synchronized InstagramGetMediaInfoResult mediaInfo(long mediaPk) {
		if (!posts.containsKey(mediaPk)) {
			return new InstagramGetMediaInfoResult(FAIL, "Media not found: " + mediaPk);
		}
		return new InstagramGetMediaInfoResult(OK, null);
	}

	public synchronized InstagramGetMediaLikersResult mediaLikers(long mediaPk) {
		Post post = posts.get(mediaPk);
		if (post == null) {
			return new InstagramGetMediaLikersResult(FAIL, "Media not found: " + mediaPk, null);
		}
		List<InstagramUserSummary> users = new ArrayList<InstagramUserSummary>();
		for (Long pk : post.likers) {
			users.add(summary(pk));
		}
		return new InstagramGetMediaLikersResult(OK, null, users);
	}

	public synchronized StatusResult like(long myPk, long mediaPk) {
		Post post = posts.get(mediaPk);
		if (post == null) {
			return fail("Media not found: " + mediaPk);
		}
		post.likers.add(myPk);
		return ok();
	}

	public synchronized StatusResult comment(long myPk, long mediaPk, String text) {
		Post post = posts.get(mediaPk);
		if (post == null) {
			return fail("Media not found: " + mediaPk);
		}
		if (text == null || text.isEmpty()) {
			return fail("No comment text given");
		}
		post.comments.add(new InstagramComment(nextPk(), myPk, text, nowSeconds()));
		return ok();
	}

	/**
	 * One page of the post's comments, newest first, older than comment pk maxId (all when null);
	 * an unknown post gets "fail" and an empty list.
	 */
	public synchronized InstagramGetMediaCommentsResult mediaComments(String mediaId, String maxId) {
		Long mediaPk = parsePk(mediaId);
		Post post = mediaPk == null ? null : posts.get(mediaPk);
		if (post == null) {
			return new InstagramGetMediaCommentsResult(FAIL, "Media not found: " + mediaId, new ArrayList<InstagramComment>(), null);
		}
		Long maxPk = null;
		if (maxId != null && !maxId.isEmpty()) {
			maxPk = parsePk(maxId);
			if (maxPk == null) {
				return new InstagramGetMediaCommentsResult(FAIL, "Invalid max_id: " + maxId, new ArrayList<InstagramComment>(), null);
			}
		}
		List<InstagramComment> page = new ArrayList<InstagramComment>();
		boolean more = false;
		for (int i = post.comments.size() - 1; i >= 0; i--) {
			InstagramComment comment = post.comments.get(i);
			if (maxPk != null && comment.getPk() >= maxPk) {
				continue;
			}
			if (page.size() == COMMENTS_PAGE_SIZE) {
				more = true;
				break;
			}
			page.add(comment);
		}
		String next = more ? String.valueOf(page.get(page.size() - 1).getPk()) : null;
		return new InstagramGetMediaCommentsResult(OK, null, page, next);
	}

	/**
	 * Whether the logged-in user follows the user and is followed back; an unknown user fails with
	 * an IOException, as a lookup that cannot be answered.
	 */
	public synchronized InstagramFriendshipStatus friendship(long myPk, Long userPk) throws IOException {
		Account other = userPk == null ? null : accounts.get(userPk);
		if (other == null) {
			throw new IOException("User not found: " + userPk);
		}
		Account me = accounts.get(myPk);
		return new InstagramFriendshipStatus(me.following.contains(userPk), other.following.contains(myPk));
	}

	public synchronized InstagramGetFriendshipsResult friendships(long myPk, List<Long> userPks) throws IOException {
		List<InstagramFriendshipStatus> statuses = new ArrayList<InstagramFriendshipStatus>();
		for (Long userPk : userPks) {
			statuses.add(friendship(myPk, userPk));
		}
		return new InstagramGetFriendshipsResult(OK, null, statuses);
	}

	public synchronized StatusResult follow(long myPk, long userPk) {
		if (!accounts.containsKey(userPk)) {
			return fail("User not found: " + userPk);
		}
		if (userPk == myPk) {
			return fail("You cannot follow yourself");
		}
		accounts.get(myPk).following.add(userPk);
		return ok();
	}

	public synchronized StatusResult unfollow(long myPk, long userPk) {
		if (!accounts.containsKey(userPk)) {
			return fail("User not found: " + userPk);
		}
		accounts.get(myPk).following.remove(userPk);
		return ok();
	}

	/**
	 * One page of the users; maxId is the offset of the page (null or empty for the first).
	 */
	private static InstagramGetUserFollowersResult usersPage(List<InstagramUserSummary> all, String maxId) {
		int offset = 0;
		if (maxId != null && !maxId.isEmpty()) {
			try {
				offset = Integer.parseInt(maxId.trim());
			} catch (NumberFormatException e) {
				return new InstagramGetUserFollowersResult(FAIL, "Invalid max_id: " + maxId, new ArrayList<InstagramUserSummary>(), null);
			}
		}
		int from = Math.max(0, Math.min(offset, all.size()));
		int to = Math.min(from + USERS_PAGE_SIZE, all.size());
		List<InstagramUserSummary> page = new ArrayList<InstagramUserSummary>(all.subList(from, to));
		String next = to < all.size() ? String.valueOf(to) : null;
		return new InstagramGetUserFollowersResult(OK, null, page, next);
	}

	/**
	 * The users who follow the user; an unknown user gets "fail" and an empty list.
	 */
	public synchronized InstagramGetUserFollowersResult followers(long userPk, String maxId) {
		if (!accounts.containsKey(userPk)) {
			return new InstagramGetUserFollowersResult(FAIL, "User not found: " + userPk, new ArrayList<InstagramUserSummary>(), null);
		}
		List<InstagramUserSummary> all = new ArrayList<InstagramUserSummary>();
		for (Account a : accounts.values()) {
			if (a.following.contains(userPk)) {
				all.add(summary(a.pk));
			}
		}
		return usersPage(all, maxId);
	}

	/**
	 * The users the user follows; an unknown user gets "fail" and an empty list.
	 */
	public synchronized InstagramGetUserFollowersResult following(long userPk, String maxId) {
		Account account = accounts.get(userPk);
		if (account == null) {
			return new InstagramGetUserFollowersResult(FAIL, "User not found: " + userPk, new ArrayList<InstagramUserSummary>(), null);
		}
		List<InstagramUserSummary> all = new ArrayList<InstagramUserSummary>();
		for (Long pk : account.following) {
			all.add(summary(pk));
		}
		return usersPage(all, maxId);
	}
}
