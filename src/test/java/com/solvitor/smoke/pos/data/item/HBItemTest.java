/*
 * Creates items through HBItem.createAndSave against a store database that setUp builds once for
 * the class and tearDown drops, then checks what is stored and how it is priced. The brand, the
 * product type with its 50 % markup to MSRP and the owner are shared by every test, while each
 * test creates its own item under its own name. The markup and barcode maps are keyed by items per
 * sku, so 24 is the case (master) sku and 1 the single. The last test drives the tag dialog on the
 * Swing event thread and answers its message boxes itself.
 */
package com.solvitor.smoke.pos.data.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagApplier;

import java.lang.reflect.Method;
import java.util.ArrayList;

import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Creating an item the way the generic item creator does (HBItem.createAndSave): the item, its
 * case (master) sku, the single sku priced from it, the barcodes and the opening quantity on hand.
 */
public class HBItemTest {

	private static DatabaseAccessLocal db;
	private static Brand brand;
	private static ProductType productType;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("item");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		// A 0.5 markup to MSRP prices a sku at cost × 1.5, so 2.00 becomes 3.00; with no markup to
		// retail, the retail equals that MSRP.
		productType.setMarkupToMSRP(0.5);
		productType.setMarkupToRetail(0.0);
		productType.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void createItemBoughtByTheCaseSoldSingly() throws Exception {
		// A null markup gives the sku no markup of its own, so its price comes from the product
		// type's markup, or from the brand's or item's markup when those are set.
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(24, null);
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(24, 10012345678902L);
		barcodes.put(1, 12345678905L);
		// This is a case of 24 at 48.00 with an opening quantity on hand of 30; the single sku's
		// cost is derived from the case, 48.00 / 24 = 2.00.
		HBItem created = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 24, 48.0, null, markups,
				barcodes, new LinkedHashMap<>(), true, 30);
		assertNotNull(created.getId());

		HBItem item = db.itemGetFromId(created.getId());
		assertEquals("Lighter Case", item.getName());
		assertEquals(2, item.getItemSkus().size());
		ItemSku master = item.getMasterSku();
		assertEquals(24, master.getItemsPerSku());
		assertEquals(48.0, master.getCost(), 0.001);
		// Looking the sku up by its barcode checks that the barcode under key 1 went to the single
		// sku and not to the case.
		ItemSku single = BarcodeFactory.itemSkuGetFromBarcode("12345678905");
		assertNotNull(single);
		assertEquals(1, single.getItemsPerSku());
		assertEquals(2.0, single.getCost(), 0.001);
		assertEquals(master.getId(), BarcodeFactory.itemSkuGetFromBarcode("10012345678902").getId());
		assertEquals(Integer.valueOf(30), item.getQOH());
	}

	@Test
	void retailTakesTheMostSpecificMarkupThenTheRoundingSetting() throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(1, null);
		Brand zippo = new Brand(null, null, "Zippo", "Zippo", null, null, null, true, "Zippo", null);
		zippo.updateOrInsert(db);
		// With one item per sku, the master sku is also the sku that is sold, priced from a cost
		// of 2.00.
		HBItem created = HBItem.createAndSave(db, user.getId(), productType, zippo.getId(), "Flint", 1, 2.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), false, 0);
		ItemSku sku = db.itemGetFromId(created.getId()).getMasterSku();
		// the product type's 50 % to MSRP, no markup to retail
		assertEquals(3.0, sku.getRetail(), 0.001);
		// The sku-level markups set below change this result without the sku being saved.
		assertEquals(3.0, ItemSku.getItemSkuPricing(db, sku).getRetailSKU(), 0.001);

		// The brand's markup to MSRP overrides the product type's, 2.00 × (1 + 1.0) = 4.00; the
		// item's 1.5 below overrides both, 2.00 × 2.5 = 5.00.
		zippo.setMarkupToMSRP(1.0);
		zippo.updateOrInsert(db);
		assertEquals(4.0, ItemSku.getItemSkuPricing(db, sku).getRetailSKU(), 0.001);
		sku.setMarkupToMSRPItem(1.5);
		assertEquals(5.0, ItemSku.getItemSkuPricing(db, sku).getRetailSKU(), 0.001);
		// The sku's own markups win: MSRP is 2.00 × 1.25 = 2.50, retail is 2.50 × 1.10 = 2.75 and
		// profit is 2.75 − 2.00 = 0.75, and the level of the markup used reads "S".
		sku.setMarkupToMSRPItemSku(0.25);
		sku.setMarkupToRetailItemSku(0.10);
		PricingItemSku pis = ItemSku.getItemSkuPricing(db, sku);
		assertEquals("S", pis.getMarkupToMSRP().getLevel());
		assertEquals(2.5, pis.getMsrpSKU(), 0.001);
		assertEquals(2.75, pis.getRetailSKU(), 0.001);
		assertEquals(0.75, pis.getProfit(), 0.001);

		// round up to end in .49 or .99, as the pricing setup saves it
		SMoKEProperties.setValue("pricing_round_method", "ROUND_UP_TO_END_IN_TWO_DIGITS");
		// Rounding up to the next price ending in .49 or .99 turns 2.75 into 2.99, a round-up
		// amount of 0.24.
		SMoKEProperties.setValue("PROPERTY_PRICING_ROUND_END_IN_TWO_DIGITS", "49,99");
		pis = ItemSku.getItemSkuPricing(db, sku);
		assertEquals(2.99, pis.getRetailSKU(), 0.001);
		assertEquals(0.24, pis.getRoundUpAmountValue(), 0.001);
		// Without the sku's retail markup the retail is 2.50, whose next .49 or .99 ending is also
		// 2.99.
		sku.setMarkupToRetailItemSku(null);
		assertEquals(2.99, ItemSku.getItemSkuPricing(db, sku).getRetailSKU(), 0.001);
		// The round method is set back to NONE, so later pricing in the same database is not
		// rounded.
		SMoKEProperties.setValue("pricing_round_method", "NONE");
	}

	@Test
	void aNewCaseCostOrCaseSizeRepricesTheSkusThatReferenceTheMasterSku() throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(24, null);
		markups.put(1, null);
		// A cost of 48.00 for 24 with the product type's 50 % gives the single a cost of 2.00 and
		// a retail of 3.00 before the change.
		HBItem created = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Butane", 24, 48.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 0);
		HBItem item = db.itemGetFromId(created.getId());
		// A new case cost of 60.00 for the same 24 gives a master retail of 60 × 1.5 = 90.00 and a
		// single cost of 60 / 24 = 2.50 retailing at 3.75, and the item is flagged for a new
		// label.
		item.setMasterSkuPricing(db, 60.0, 24, false, true);
		HBItem stored = db.itemGetFromId(item.getId());
		assertEquals(60.0, stored.getMasterSku().getCost(), 0.001);
		assertEquals(90.0, stored.getMasterSku().getRetail(), 0.001);
		assertEquals(2.5, stored.getTransactionSku(true).getCost(), 0.001);
		assertEquals(3.75, stored.getTransactionSku(true).getRetail(), 0.001);
		assertTrue(stored.getReprintLabel());

		// the case now holds 20 (nothing sold yet, so the master sku itself is changed)
		stored.setMasterSkuPricing(db, 60.0, 20, true, false);
		stored = db.itemGetFromId(item.getId());
		assertEquals(2, stored.getItemSkus().size());
		assertEquals(20, stored.getMasterSku().getItemsPerSku());
		// The single now costs 60 / 20 = 3.00 and retails at 3.00 × 1.5 = 4.50.
		assertEquals(3.0, stored.getTransactionSku(true).getCost(), 0.001);
		assertEquals(4.5, stored.getTransactionSku(true).getRetail(), 0.001);
	}

	/** Tag Items (DialogTagApplier): scanning an item that already has the tag adds no second link. */
	@Test
	void anItemIsTaggedOnce() throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(1, 12345678912L);
		// The torch is saved with the barcode that the dialog's scan types in below.
		HBItem torch = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Torch", 1, 6.0, null, markups, barcodes,
				new LinkedHashMap<>(), true, 5);
		// the tag, as the screen's new tag button saves it
		new Tag(null, "Maduro", "", 0, false).updateOrInsert(db);
		Tag limited = new Tag(null, "Limited", "", 0, false);
		limited.updateOrInsert(db);
		SMoKEMetaData.addTag(limited);

		// A one-element array lets the lambda, which runs on the event thread, hand the dialog
		// back to the test.
		DialogTagApplier[] d = new DialogTagApplier[1];
		// invokeAndWait builds the dialog and selects the Limited tag by id on the event dispatch
		// thread, blocking until both are done so the scans below see the selection.
		SwingUtilities.invokeAndWait(() -> {
			d[0] = new DialogTagApplier(user, 0);
			((HBTable) Register.field(d[0], "tableTag")).selectObjectWithId(limited.getId());
		});
		// The scan handler is private, so it is reached by reflection; it is invoked only through
		// onEventThread, so it runs where the key listener would run it.
		Method scan = DialogTagApplier.class.getDeclaredMethod("addCigarFromBarcode");
		scan.setAccessible(true);
		List<String> shown = new ArrayList<String>();
		// the boxes are answered here, not by the store's closer (which would take them first on a busy machine)
		ModuleTestStore.stopClosingModalDialogs();
		// The finally restores the store's closer even when a scan throws, so later tests again
		// get their modal dialogs closed.
		try {
			// The first scan links the tag without any message; the second finds the link already
			// there and shows the one message asserted below.
			for (int i = 0; i < 2; i++) {
				// the scanner's key listener runs the scan on the event thread
				shown.addAll(ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> {
					try {
						((JTextField) Register.field(d[0], "textField")).setText("12345678912");
						scan.invoke(d[0]);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				})));
			}
		} finally {
			ModuleTestStore.startClosingModalDialogs();
		}
		// Across both scans, exactly one message was shown.
		assertEquals(List.of("Item already has this Tag."), shown);
		// After two scans, only one link row exists for the torch.
		assertEquals(1, db.tagLinkGet(0, torch.getId()).size());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
