/*
 * Drives the brand editor on the Swing event thread against a store that is made once for the
 * class. One test renames a brand, sets its markup and links a company, then reads the brand and
 * its companies back. The other test unticks Active for two brands that have items in stock, and
 * answers the list of those items once each way. The owner, the database and an Accessories
 * product type are kept in static fields. The test thread either waits for the event thread or
 * polls it, and modal questions are answered by the tests themselves rather than closed
 * automatically.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.util.LinkedHashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The brand screen: a brand's names, markups and the companies it is bought from saved through
 * its editor, and a brand deactivated together with its items still in stock.
 */
public class DialogBrandEditTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static ProductType productType;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("brands");
		// this screen's questions are answered by the test itself
		ModuleTestStore.stopClosingModalDialogs();
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		ProductType.reload(db);
		productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * This is work on an editor built for one brand; unlike Runnable, it may throw a checked
	 * exception.
	 */
	interface ScreenWork {
		void run(DialogBrandEdit editor) throws Exception;
	}

	/**
	 * Builds the editor, runs the work and disposes the editor inside one invokeAndWait, so all
	 * screen work ends before this returns. A checked exception is kept in failure and rethrown as
	 * it is on the test thread instead of arriving wrapped. If the work throws, dispose is
	 * skipped.
	 */
	private static void edit(Brand brand, ScreenWork work) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogBrandEdit editor = new DialogBrandEdit(user, brand);
				work.run(editor);
				editor.dispose();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private static Brand brand(String name) {
		// The brand is saved at once so it has the id that the editor, the items and the later
		// lookups use.
		Brand brand = new Brand(null, null, name, name, null, null, null, true, name, null);
		brand.updateOrInsert(db);
		return brand;
	}

	@Test
	void renameABrandSetItsMarkupAndTheCompanyItIsBoughtFrom() throws Exception {
		Brand brand = brand("Acme");
		Company company = new Company();
		company.setName("Acme Wholesale");
		company.setActive(true);
		company.updateOrInsert(db);
		edit(brand, editor -> {
			((HBTextField) Screens.field(editor, "txtName")).setText("Acme Lighters");
			((HBTextField) Screens.field(editor, "txtNameShort")).setText("Acme Ltr");
			((HBTextField) Screens.field(editor, "txtMarkupMSRP")).setText("0.8");
			// the company panel's "+" adds the company picked
			((HBTable) Screens.field(editor, "tableCompanies")).addRow(company);
			editor.saveBrand(true, false);
		});
		// The brand is read back by id through SMoKEMetaData, so the assertions see what the save
		// left rather than the edited object.
		Brand stored = SMoKEMetaData.getBrandById(brand.getId());
		assertEquals("Acme Lighters", stored.getName());
		assertEquals(0.8, stored.getMarkupToMSRP(), 0.0001);
		// get(0) expects the company just added to be the brand's first company.
		assertEquals(company.getId(), db.getCompaniesForBrand(brand.getId()).get(0).getId());
	}

	/**
	 * Unticks the brand's Active box; its items still in stock are listed, and the list is
	 * answered with "deactivate all items" or closed.
	 */
	private static void untickActive(Brand brand, boolean deactivateItems) throws Exception {
		// Set on the event thread only after setBrandActive has returned and the editor is
		// disposed; the test thread polls it.
		boolean[] done = new boolean[1];
		// invokeLater lets the test thread go on to find and answer the item list that
		// setBrandActive brings up. Blocking with invokeAndWait here would leave nobody to answer
		// that list.
		SwingUtilities.invokeLater(() -> {
			try {
				DialogBrandEdit editor = new DialogBrandEdit(user, brand);
				((HBCheckBox) Screens.field(editor, "chckbxActiveBrand")).setSelected(false);
				// Acts on the box that was just cleared, as a click on it would.
				editor.setBrandActive();
				editor.dispose();
			} catch (Exception e) {
				// If this throws, done stays false and the assertion below fails after
				// PATIENCE_MS.
				throw new RuntimeException(e);
			}
			done[0] = true;
		});
		// Blocks until the list of the brand's items in stock is showing.
		DialogBrandManagementActiveItemsForBrand list = SubScreens.await(DialogBrandManagementActiveItemsForBrand.class);
		SwingUtilities.invokeAndWait(() -> {
			// deactivateClicked answers the list with deactivate all items; dispose closes the
			// list without that answer.
			if (deactivateItems) {
				list.deactivateClicked();
			} else {
				list.dispose();
			}
		});
		// Polls every 20 ms, for at most ScreenAnswers.PATIENCE_MS, so the database is checked
		// only after the editor's work is finished.
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (!done[0] && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		assertTrue(done[0], "the brand screen did not finish");
	}

	@Test
	void aBrandIsDeactivatedOnlyWithItsItemsInStock() throws Exception {
		// One markup entry keyed 1 with no value, shared by both items.
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(1, null);
		Brand zippo = brand("Zippo");
		HBItem torch = HBItem.createAndSave(db, user.getId(), productType, zippo.getId(), "Pocket Torch", 1, 10.0, null, markups, new LinkedHashMap<>(),
				new LinkedHashMap<>(), false, 3);
		Brand ronson = brand("Ronson");
		HBItem jet = HBItem.createAndSave(db, user.getId(), productType, ronson.getId(), "Jet Lite", 1, 8.0, null, markups, new LinkedHashMap<>(),
				new LinkedHashMap<>(), false, 2);
		Thread.sleep(1100);

		// the list of Ronson's items in stock is closed: the brand and its item stay active
		untickActive(ronson, false);
		assertTrue(SMoKEMetaData.getBrandById(ronson.getId()).isActive());
		// The active flag is checked in the metadata cache and again in the brand table itself.
		assertEquals(1, (int) db.getIntegerResult("select active from brand where id = ?", ronson.getId()));
		assertTrue(db.itemGetFromId(jet.getId()).isActive());

		// Zippo's items are deactivated with it: taken out of stock by a count, skus inactive
		untickActive(zippo, true);
		assertFalse(SMoKEMetaData.getBrandById(zippo.getId()).isActive());
		assertEquals(0, (int) db.getIntegerResult("select active from brand where id = ?", zippo.getId()));
		HBItem stored = db.itemGetFromId(torch.getId());
		assertFalse(stored.isActive());
		// The QOH, built fresh from the item's id, reports nothing left on hand.
		assertEquals(0, new QOH(torch.getId(), null).getQOH());
		// None of the item's skus is still active.
		assertEquals(0, (int) db.getIntegerResult("select count(*) from itemsku where active = 1 and itemId = ?", torch.getId()));
	}
}
