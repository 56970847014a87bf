/*
 * Tests RemoveBackgroundCallHB against the local background-removal service that setUp starts. A
 * generated PNG is sent, the cut-out comes back into a target file, and each completed call is
 * counted in the module's table, which calls() reads. The first test calls removeBackground
 * directly. It checks the API key header and the count, and that refused or missing input leaves
 * the count and the earlier output unchanged. The second test pays for the module and adds a
 * picture through the "+" button of DialogWebsiteImages and a file dialog. It then reads the
 * item's webimage row.
 */
package com.solvitor.modules.removeBackgroundModule;

import static com.solvitor.smoke.pos.ScreenAnswers.onEventThread;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalRemoveBackground;
import standin.LocalServers;
import com.solvitor.modules.ModuleStatusResult;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogWebsiteImages;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Removing the background of an item picture through the background removal service (its
 * stand-in: multipart picture in, the cut-out picture back), directly and from the item's website
 * images screen.
 */
public class RemoveBackgroundCallHBTest {

	private static LocalRemoveBackground service;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("removebg");
		service = LocalServers.startRemoveBackground();
		// This key is what the first test expects in the request's X-api-key header.
		SMoKEProperties.setValue(RemoveBackgroundCallHB.PROPERTY_REMOVE_BACKGROUND_API_KEY, "test-key");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static int calls() {
		// Counts calls completed from a day ago to a day ahead. null leaves the last filter off;
		// the first test passes true there to count billed calls.
		return ModuleStatusResult.getCallsCompleted(RemoveBackgroundCallHB.TABLE_NAME, new DateTime().minusDays(1), new DateTime().plusDays(1), null);
	}

	/** A lighter on a white background: a red square in the middle of a white picture. */
	private static File picture(String name) throws Exception {
		// An 8×8 picture with a red 4×4 square at columns and rows 2 to 5; the rest is white.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				image.setRGB(x, y, x >= 2 && x < 6 && y >= 2 && y < 6 ? Color.RED.getRGB() : Color.WHITE.getRGB());
			}
		}
		File file = new File(name).getAbsoluteFile();
		// Written as PNG whatever extension the name has.
		ImageIO.write(image, "png", file);
		return file;
	}

	private static void assertCutOut(File file) throws Exception {
		BufferedImage cut = ImageIO.read(file);
		// The corner's top byte (alpha) must be 0. The centre pixel (4,4) lies in the red square
		// and must match opaque red.
		assertEquals(0, cut.getRGB(0, 0) >>> 24, "the background is transparent");
		assertEquals(Color.RED.getRGB(), cut.getRGB(4, 4), "the lighter stays");
	}

	@Test
	void theBackgroundIsRemovedAndTheCallKept() throws Exception {
		File image = picture("lighter.png");
		File cutOut = new File("lighter-cut.png");
		int before = calls();
		// Index of the next recorded request, so the header check reads this test's request even
		// if the other test ran first.
		int asked = service.service.calls.size();

		RemoveBackgroundCallHB.removeBackground(image, null, cutOut);

		assertCutOut(cutOut);
		assertEquals("test-key", service.service.calls.get(asked).headers.get("X-api-key").get(0));
		assertEquals(before + 1, calls());
		// a free call is not billed
		assertEquals(0, ModuleStatusResult.getCallsCompleted(RemoveBackgroundCallHB.TABLE_NAME, new DateTime().minusDays(1),
				new DateTime().plusDays(1), true));

		// the service refuses a file that is no picture: the error reaches the user, nothing is kept, the old picture stays
		byte[] kept = Files.readAllBytes(cutOut.toPath());
		File broken = new File("broken.jpg");
		// A five-byte file named .jpg that holds no complete picture.
		Files.write(broken.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		ExceptionSmokeBasic refused = assertThrows(ExceptionSmokeBasic.class, () -> RemoveBackgroundCallHB.removeBackground(broken, null, cutOut));
		assertTrue(refused.getMessage().contains("Failed to read image"), refused.getMessage());
		// A refused call adds nothing to the count, and the earlier cut-out's bytes stay as they
		// were.
		assertEquals(before + 1, calls());
		assertArrayEquals(kept, Files.readAllBytes(cutOut.toPath()));
		// a picture that is not there is refused before the service is asked
		assertThrows(ExceptionSmokeBasic.class, () -> RemoveBackgroundCallHB.removeBackground(new File("missing.jpg"), null, cutOut));
		// Two requests reached the service, the good picture and the broken one; the missing file
		// never did.
		assertEquals(asked + 2, service.service.calls.size());
	}

	@Test
	void aPictureAddedToAnItemLosesItsBackgroundWhenTheModuleIsPaid() throws Exception {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		// Markup key 1 maps to null.
		markups.put(1, null);
		HBItem item = HBItem.createAndSave(db, 1, productType, brand.getId(), "Torch Lighter", 1, 10.0, null, markups, new LinkedHashMap<>(),
				new LinkedHashMap<>(), true, 12);
		// The module is paid before the screen opens, so the added picture goes through background
		// removal.
		ModuleTestStore.pay(RemoveBackgroundCallHB.MODULE_REMOVE_BACKGROUND);
		// picked in the folder the file dialog opens in
		new File(ShareDriveFactory.getSharePath() + "data/images/store").mkdirs();
		// The folder is created so the picture lies where the file dialog opens; the dialog answer
		// gives only its name.
		File picked = picture(ShareDriveFactory.getSharePath() + "data/images/store/torch.png");
		int callsBefore = calls();

		// the website images screen's "+": the picture is picked in the file dialog
		ModuleTestStore.stopClosingModalDialogs();
		// Modal dialogs stay open so whenShown can answer the file dialog, and the plain AWT
		// FileDialog is used instead of the GTK one. Closing is turned back on in the finally
		// block.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		DialogWebsiteImages[] screen = new DialogWebsiteImages[1];
		SwingUtilities.invokeAndWait(() -> screen[0] = new DialogWebsiteImages(ModuleTestStore.owner(), null, item));
		// The "+" button is the first HBButton whose text contains "+".
		HBButton add = ScreenAnswers.find(screen[0].getContentPane(), HBButton.class).stream().filter(b -> b.getText().contains("+")).findFirst().get();
		try {
			// The click runs on the event thread. Setting the file and hiding the dialog hands the
			// choice back to the screen.
			ScreenAnswers.whenShown(() -> onEventThread(() -> add.doClick()), FileDialog.class, fd -> {
				fd.setFile(picked.getName());
				fd.setVisible(false);
			});
		} finally {
			// Disposes the screen and restores the closing of dialogs even if the answer failed.
			SwingUtilities.invokeAndWait(() -> screen[0].dispose());
			ModuleTestStore.startClosingModalDialogs();
		}

		assertEquals(callsBefore + 1, calls());
		// Reads the row through a root connection. pathTransparent loses its first two characters
		// before it is joined to the share path, and useTransparent must be true.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select pathTransparent, useTransparent from webimage where referenceId = " + item.getId())) {
			assertTrue(rs.next());
			assertTrue(rs.getBoolean(2));
			assertCutOut(new File(ShareDriveFactory.getSharePath() + rs.getString(1).substring(2)));
		}
	}
}
