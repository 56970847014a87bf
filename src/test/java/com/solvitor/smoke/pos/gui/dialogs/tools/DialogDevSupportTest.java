/*
 * Stores two brands with image paths, runs the path move from one folder to another, and reads
 * each path back through a root connection. Only the path under the old folder may change.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.Brand;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The support tool's "change image paths": after the store's pictures move, the old folder is
 * replaced by the new one in every stored image path (DialogDevSupport.changeFileSystemPaths).
 */
public class DialogDevSupportTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("devsupport");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Returns the image column for that brand, or null when no brand has that id.
	 */
	private static String image(int brandId) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select image from brand where id = " + brandId)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void imagePathsMoveToTheNewFolder() throws Exception {
		Brand moved = new Brand(null, null, "Padron", "Padron", "c:\\hellasbae\\images\\padron.png", null, null, true, "padron", null);
		moved.updateOrInsert(SmokeUtils.getDB());
		Brand elsewhere = new Brand(null, null, "Oliva", "Oliva", "d:\\pictures\\oliva.png", null, null, true, "oliva", null);
		elsewhere.updateOrInsert(SmokeUtils.getDB());

		// The backslashes are escaped in the literals. The old folder is the start of the first
		// brand's path only.
		SmokeUtils.fixImagePaths("c:\\hellasbae\\images\\", "/srv/pos/images/");

		assertEquals("/srv/pos/images/padron.png", image(moved.getId()));
		// A path outside the old folder is left exactly as it was.
		assertEquals("d:\\pictures\\oliva.png", image(elsewhere.getId()));
	}
}
