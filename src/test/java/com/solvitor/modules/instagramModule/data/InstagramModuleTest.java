/*
 * Drives the store's Instagram features through `InstagramStandInService`, an in-memory service,
 * and the module's Swing dialogs. `setUp` creates one store database shared by every test, saves
 * the shop's login, and registers a customer account with one post. The settings tests open
 * `DialogInstagramSetup` and read or change its fields. The scheduled-post tests first store a
 * post, then edit it in `DialogInstagramScheduledPostsEditor` and read it back from the database.
 * The last two tests use `InstagramModule` directly to follow, like, comment and unfollow, and to
 * check that a stored login delay blocks construction.
 */
package com.solvitor.modules.instagramModule.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.instagramModule.gui.DialogInstagramScheduledPostsEditor;
import com.solvitor.modules.instagramModule.gui.DialogInstagramSetup;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionInitialization;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramComment;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFeedItem;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store's Instagram account (through the in-memory Instagram stand-in): its settings screen on
 * the store's settings, and following a customer's account, liking and commenting on their post.
 */
public class InstagramModuleTest {

	/**
	 * Key that `logIn` returns for the customer account; the follow, feed and like calls address
	 * that account by it.
	 */
	private static long friendPk;

	@BeforeAll
	static void setUp() throws Exception {
		// Every test here reads and writes this database, and `tearDown` drops it.
		ModuleTestStore.create("instagram");
		// The settings screen later shows these values, and `InstagramModule` builds its handle
		// from the username, so `getHandle` gives "@module_test_shop".
		SMoKEProperties.setValue("instagram_username", "module_test_shop");
		SMoKEProperties.setValue("instagram_password", "shop-pw");
		// a customer with an account and one post
		InstagramStandInService ig = InstagramStandInService.get();
		friendPk = ig.logIn("cigar_friend", "friend-pw");
		File photo = new File("friend.jpg");
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 7 });
		// This single post is the one item that `getFeedForUser` returns for the customer in the
		// follow test.
		ig.upload(friendPk, photo, "Sunday smoke #cigars", false);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theSettingsScreenOpensOnTheStoresSettings() throws Exception {
		// Instagram > Settings (DialogInstagramMain.viewSettings)
		DialogInstagramSetup[] d = new DialogInstagramSetup[1];
		// `answerAll` collects the messages shown while the dialog is built; the ones
		// `ModuleTestStore` closed on its own are added next, so a missing-property warning is
		// caught whichever way it was shown.
		List<String> shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogInstagramSetup(ModuleTestStore.owner())));
		shown.addAll(ModuleTestStore.CLOSED_MESSAGES);
		assertFalse(shown.stream().anyMatch(m -> m.contains("Could not locate property")), shown.toString());
		assertEquals("module_test_shop", ((HBTextField) Screens.field(d[0], "txtUsername")).getText());
		// With no setting saved for them, the unfollow box opens unticked and the day buffer opens
		// at 30.
		assertFalse(((HBCheckBox) Screens.field(d[0], "chckbxUnfollowAccountsThat")).isSelected());
		assertEquals("30", ((HBTextField) Screens.field(d[0], "txtUnfollowDayBuffer")).getText());
		// The dialog was only built, never closed by a button, so it is disposed here.
		d[0].dispose();
	}

	@Test
	void aDayBufferBelowTheLeastIsRefusedWithTheLeast() throws Exception {
		// Instagram > Settings: unfollow after 0 days, then Save
		DialogInstagramSetup[] d = new DialogInstagramSetup[1];
		ScreenAnswers.onEventThread(() -> d[0] = new DialogInstagramSetup(ModuleTestStore.owner()));
		HBTextField days = Screens.field(d[0], "txtUnfollowDayBuffer");
		// Save is found by its label among the dialog's buttons, not by field name.
		HBButton save = ScreenAnswers.find(d[0].getContentPane(), HBButton.class).stream().filter(b -> b.getText().contains("Save")).findFirst().get();
		// Messages from earlier tests are cleared, so the assertion below sees only the one from
		// this Save.
		ModuleTestStore.CLOSED_MESSAGES.clear();
		// The edit, the click and the dispose run as one event-thread task, so the refusal is
		// shown and closed before the dialog goes away.
		ScreenAnswers.onEventThread(() -> {
			days.setText("0");
			save.doClick();
			d[0].dispose();
		});
		// The single message names 1 as the least number of days the field accepts.
		assertEquals(List.of("<html>Number of Days to Follow Before Unfollowing: Must be at least 1.</html>"), ModuleTestStore.CLOSED_MESSAGES);
	}

	@Test
	void aPostBroughtBackUnderTheHashTagLimitIsSaved() throws Exception {
		// a scheduled post with 30 tags to append
		StringBuilder tags = new StringBuilder();
		// This builds "#cigar1 #cigar2 … #cigar30", 30 tags separated by spaces; `trim` drops the
		// trailing space.
		for (int i = 1; i <= 30; i++) {
			tags.append("#cigar").append(i).append(' ');
		}
		InstagramScheduledPost post = new InstagramScheduledPost(null, "Humidor Week", "", null, 0, "", new DateTime().plusDays(1),
				ModuleTestStore.owner().getId(), null, tags.toString().trim(), "");
		// Storing the post gives it the id that the read-back below matches on.
		post.updateOrInsert(SmokeUtils.getDB());
		// Instagram > Scheduled Posts > Edit: the last tag removed, then Save
		DialogInstagramScheduledPostsEditor[] d = new DialogInstagramScheduledPostsEditor[1];
		ScreenAnswers.onEventThread(() -> d[0] = new DialogInstagramScheduledPostsEditor(ModuleTestStore.owner(), post));
		HBTable appended = Screens.field(d[0], "tableHashTags");
		HBButton remove = Screens.field(d[0], "btnHashTagRemove");
		HBButton save = Screens.field(d[0], "btnSave");
		List<String> shown;
		// Modal dialogs stay open here, so `answerAll` can answer the removal question with YES;
		// the finally turns auto-closing back on even when the answer fails.
		ModuleTestStore.stopClosingModalDialogs();
		try {
			shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> {
				// Row 29 is the last of the 30 rows, which holds "#cigar30".
				appended.selectRow(29);
				remove.doClick();
				save.doClick();
			}), JOptionPane.YES_OPTION);
		} finally {
			ScreenAnswers.onEventThread(d[0]::dispose);
			ModuleTestStore.startClosingModalDialogs();
		}
		// The removal question is the only message, so saving 29 tags brings no warning.
		assertEquals(List.of("Are you sure you want to remove 1 hashtags?"), shown);
		InstagramScheduledPost stored = SmokeUtils.getDB().instagramScheduledPostsGet(false, false).stream()
				.filter(p -> p.getId().equals(post.getId())).findFirst().get();
		assertEquals(29, stored.getHashTagListAppend().size());
		assertFalse(stored.getHashTagListAppend().contains("#cigar30"));
	}

	@Test
	void aPostWithThirtyHashTagsIsSaved() throws Exception {
		// a scheduled post with 30 tags to append: the most a post may have
		StringBuilder tags = new StringBuilder();
		// As above, but 30 tags, which the comment above calls the most a post may have.
		for (int i = 1; i <= 30; i++) {
			tags.append("#humidor").append(i).append(' ');
		}
		InstagramScheduledPost post = new InstagramScheduledPost(null, "Cigar Night", "", null, 0, "", new DateTime().plusDays(1),
				ModuleTestStore.owner().getId(), null, tags.toString().trim(), "");
		post.updateOrInsert(SmokeUtils.getDB());
		// Instagram > Scheduled Posts > Edit: the name changed, then Save
		DialogInstagramScheduledPostsEditor[] d = new DialogInstagramScheduledPostsEditor[1];
		ScreenAnswers.onEventThread(() -> d[0] = new DialogInstagramScheduledPostsEditor(ModuleTestStore.owner(), post));
		JTextField name = Screens.field(d[0], "txtName");
		HBButton save = Screens.field(d[0], "btnSave");
		List<String> shown;
		ModuleTestStore.stopClosingModalDialogs();
		try {
			shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> {
				name.setText("Cigar Night Out");
				save.doClick();
			}));
		} finally {
			ScreenAnswers.onEventThread(d[0]::dispose);
			ModuleTestStore.startClosingModalDialogs();
		}
		// An empty list means saving with exactly 30 tags showed no message at all.
		assertEquals(List.of(), shown);
		InstagramScheduledPost stored = SmokeUtils.getDB().instagramScheduledPostsGet(false, false).stream()
				.filter(p -> p.getId().equals(post.getId())).findFirst().get();
		assertEquals("Cigar Night Out", stored.getName());
		// The rename kept all 30 tags.
		assertEquals(30, stored.getHashTagListAppend().size());
	}

	@Test
	void anImageTooNarrowIsNotSavedOnThePost() throws Exception {
		InstagramScheduledPost post = new InstagramScheduledPost(null, "Lighter Sale", "", null, 0, "", new DateTime().plusDays(1),
				ModuleTestStore.owner().getId(), null, "", "");
		post.updateOrInsert(SmokeUtils.getDB());
		// a picture 600 pixels wide, narrower than a post takes
		File narrow = new File(ShareDriveFactory.getSharePath() + "data/images/instagramPosts/narrow.png");
		narrow.getParentFile().mkdirs();
		// The image is a blank 600 by 600 picture, so only its width matters to the check.
		ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "png", narrow);
		// Instagram > Scheduled Posts > Edit: Set Image, the picture picked, then Save
		DialogInstagramScheduledPostsEditor[] d = new DialogInstagramScheduledPostsEditor[1];
		ScreenAnswers.onEventThread(() -> d[0] = new DialogInstagramScheduledPostsEditor(ModuleTestStore.owner(), post));
		HBButton setImage = ScreenAnswers.find(d[0].getContentPane(), HBButton.class).stream().filter(b -> b.getText().contains("Set<br>Image")).findFirst().get();
		HBButton save = Screens.field(d[0], "btnSave");
		List<String> shown;
		ModuleTestStore.stopClosingModalDialogs();
		try {
			// `whenShown` waits for a `JDialog` after Set Image and chooses the picture in each
			// file chooser inside it; it returns the messages shown meanwhile.
			shown = ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> setImage.doClick()), JDialog.class, w -> {
				for (JFileChooser chooser : ScreenAnswers.find(w, JFileChooser.class)) {
					chooser.setSelectedFile(narrow);
					chooser.approveSelection();
				}
			});
			ScreenAnswers.onEventThread(() -> save.doClick());
		} finally {
			ScreenAnswers.onEventThread(d[0]::dispose);
			ModuleTestStore.startClosingModalDialogs();
		}
		// The last message shown is the width refusal, which names 1080 pixels as the least width.
		assertTrue(shown.get(shown.size() - 1).startsWith("<html>Images must be at least 1080 pixels wide."), shown.toString());
		InstagramScheduledPost stored = SmokeUtils.getDB().instagramScheduledPostsGet(false, false).stream()
				.filter(p -> p.getId().equals(post.getId())).findFirst().get();
		// The media path stays null, so the refused picture was neither kept on the post nor saved
		// with it.
		assertNull(stored.getPathToMedia());
	}

	@Test
	void theStoreFollowsLikesAndCommentsOnACustomer() throws Exception {
		InstagramModule module = new InstagramModule();
		assertEquals("@module_test_shop", module.getHandle());

		// Following takes the handle with its leading @.
		assertTrue(module.followAccount("@cigar_friend"));
		assertTrue(module.amIFollowingUser(friendPk));
		// an account that does not exist cannot be followed
		assertFalse(module.followAccount("@nobody_here"));

		// The customer has exactly one post, so the feed has one item, and its key is used to like
		// and comment.
		LinkedList<InstagramFeedItem> feed = module.getFeedForUser(friendPk, true);
		assertEquals(1, feed.size());
		long postPk = feed.get(0).getPk();
		assertTrue(module.likePost(friendPk, postPk));
		assertTrue(module.commentOnPost(postPk, "Looks great!"));
		LinkedList<InstagramComment> comments = module.getCommentsFromPost(postPk);
		// Each comment's `toString` ends with its text, so the newest comment is the first in the
		// list.
		assertTrue(comments.getFirst().toString().endsWith("Looks great!"));
		// the like is remembered so the post is not liked again
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from instagramlikedpost")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}

		// Unfollowing is given the name without the @, and succeeds just as following did with it.
		assertTrue(module.unfollowAccount("cigar_friend"));
		assertFalse(module.amIFollowingUser(friendPk));
	}

	@Test
	void aLoginHeldBackByInstagramsDelayFailsAndIsTriedAfterIt() throws Exception {
		// a rate-limit answer stored when to try again
		SMoKEProperties.setValue("PROPERTY_INSTAGRAM_DELAY_LOGIN", DateTime.now().plusMinutes(30));
		try {
			// While the delay lies in the future, the constructor throws `ExceptionInitialization`
			// instead of logging in.
			assertThrows(ExceptionInitialization.class, () -> new InstagramModule());
		} finally {
			// Clearing the delay in finally lets the other tests build the module even if the
			// assertion fails.
			SMoKEProperties.setValue("PROPERTY_INSTAGRAM_DELAY_LOGIN", (DateTime) null);
		}
		// Once the delay is cleared, the same constructor logs in as the saved account.
		assertEquals("module_test_shop", new InstagramModule().getMyInstagramAccount().getUsername());
	}
}
