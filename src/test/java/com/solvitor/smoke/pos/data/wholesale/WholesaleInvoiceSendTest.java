/*
 * Drives WholesaleInvoice.send from start to finish against a module test store. setUp saves a
 * brand, a product type, a 24-unit item and an account with three representatives. The single test
 * saves an invoice with one line and sends it. It then finds the email-or-print window among all
 * open windows and reads that window's private fields. The checks cover the subject, the document
 * text, each recipient's address and send mode, the message that reports the unusable address, and
 * that the stored status stays invoiced. The database is dropped once, after every test has run.
 */
package com.solvitor.smoke.pos.data.wholesale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.EmailPreference;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sending a wholesale invoice: the invoice editor's "Email / Print" saves the invoice and builds
 * the invoice document, which opens in the email-or-print screen addressed to the account's
 * representatives.
 */
public class WholesaleInvoiceSendTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	/**
	 * The item's master sku, the 24-unit case that the invoice line sells.
	 */
	private static ItemSku box;
	private static WholesaleAccount account;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("invoicesend");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(24, null);
		markups.put(1, null);
		HBItem item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 24, 48.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 96);
		// The item is read back by id to get its master sku as stored.
		box = db.itemGetFromId(item.getId()).getMasterSku();
		// the account with its buyer (emailed directly), its bookkeeper (copied) and a rep whose
		// address was mistyped, as DialogWholesaleAccountEditor saves them
		account = new WholesaleAccount();
		account.setName("Corner Shop");
		account.setActive(true);
		account.addRep(rep("Wendy", "Buyer", "wendy@example.test", "TO"));
		account.addRep(rep("Bob", "Books", "bob@example.test", "CC"));
		account.addRep(rep("Tom", "Typo", "tom-at-example", "TO"));
		account.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Saves each representative before it is added to the account; howToSend is the mode that
	 * later shows as that address's send mode.
	 */
	private static Representative rep(String first, String last, String email, String howToSend) {
		Representative rep = new Representative(null, 2, first, last, null, null, email, null, null, null, howToSend, null, true);
		rep.updateOrInsert(db);
		return rep;
	}

	@Test
	void sendAnInvoiceToTheAccountsRepresentatives() throws Exception {
		WholesaleInvoice wi = new WholesaleInvoice(user.getId());
		wi.setWholesaleAccountId(account.getId());
		wi.setOrderedDate(new DateTime());
		wi.setInvoicedDate(new DateTime());
		wi.setStatus(PurchaseOrder.STATUS_INVOICE_INVOICED);
		wi.setNotes("Deliver to the back door");
		// One line of 3 cases of the master sku with a 2.00 dollar adjustment and a reason; its
		// total becomes the invoice total.
		OrderDetails od = OrderDetails.create(2, 3, box, "$", 2.0, null, "Regular customer", null, db);
		wi.setTotal(od.getTotalAmount());
		// The invoice is saved first so that it has an id; only then can the line take it as
		// parent and be saved.
		wi.updateOrInsert(db);
		od.setParentId(wi.getId());
		od.updateOrInsert(db);
		// Also attached in memory, so the invoice object that sends already carries its line.
		wi.addOrderDetail(od);

		wi.send(user);

		DialogEmailOrPrint sent = null;
		// Scans every open window; if more than one email-or-print window is open, the last one
		// found is kept.
		for (Window w : Window.getWindows()) {
			if (w instanceof DialogEmailOrPrint) {
				sent = (DialogEmailOrPrint) w;
			}
		}
		assertNotNull(sent);
		// Screens.field reads the dialog's private field by name, here the document text checked
		// below.
		String content = Screens.field(sent, "content");
		assertEquals("Module Test Shop - Invoice #" + wi.getId(), Screens.field(sent, "subject"));
		assertTrue(content.contains("Module Test Shop Invoice #" + wi.getId()), content);
		assertTrue(content.contains("Status: INVOICED"), content);
		assertTrue(content.contains("Corner Shop"), content);
		// the line: 3 cases at 48.00 plus 2.00 each, 50.00 (2.08 an item), 150.00
		assertTrue(content.contains("Lighter Case"), content);
		assertTrue(content.contains("Case (24)"), content);
		assertTrue(content.contains("$50.00"), content);
		assertTrue(content.contains("$2.08"), content);
		assertTrue(content.contains("$150.00"), content);
		assertTrue(content.contains("Notes: Deliver to the back door"), content);
		// Only two of the three addresses are listed, because the mistyped one is left out.
		ArrayList<EmailPreference> emails = Screens.field(sent, "emails");
		assertEquals(2, emails.size());
		// in the order of the representatives' names
		assertEquals("bob@example.test", emails.get(0).getEmail());
		assertEquals("CC", emails.get(0).getSendEmailHow());
		assertEquals("wendy@example.test", emails.get(1).getEmail());
		assertEquals("TO", emails.get(1).getSendEmailHow());
		// the mistyped address is reported, not sent to
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.stream().anyMatch(m -> m.contains("Invalid Email -> Tom Typo")), ModuleTestStore.CLOSED_MESSAGES.toString());
		// Read back from the database: sending leaves the stored status at invoiced.
		assertEquals(PurchaseOrder.STATUS_INVOICE_INVOICED, db.getInvoice(wi.getId()).getStatus());
	}
}
