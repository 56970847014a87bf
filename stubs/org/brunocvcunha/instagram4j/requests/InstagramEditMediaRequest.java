// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Changes the caption of one of the logged-in user's posts and tags users in it.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.StatusResult;

public class InstagramEditMediaRequest extends InstagramRequest<StatusResult> {

	private final long mediaPk;
	private final String caption;
	private UserTags userTags = null;

	public InstagramEditMediaRequest(long mediaPk, String caption) {
		this.mediaPk = mediaPk;
		this.caption = caption;
	}

	public void setUserTags(UserTags userTags) {
		this.userTags = userTags;
	}

	@Override
	public StatusResult execute(InstagramStandInService service, long myPk) throws IOException {
		List<UserTag> tags = userTags == null ? new ArrayList<UserTag>() : userTags.getTagsToAdd();
		return service.editMedia(myPk, mediaPk, caption, tags);
	}

	/**
	 * The tags to add to the post.
	 */
	public class UserTags {

		private final List<UserTag> tagsToAdd = new ArrayList<UserTag>();

		public List<UserTag> getTagsToAdd() {
			return tagsToAdd;
		}
	}

	/**
	 * A user (by pk) tagged at a position of the picture (x and y from 0 to 1).
	 */
	public class UserTag {

		private final String userId;
		private final float posX;
		private final float posY;

		public UserTag(String userId, float posX, float posY) {
			this.userId = userId;
			this.posX = posX;
			this.posY = posY;
		}
	}
}
