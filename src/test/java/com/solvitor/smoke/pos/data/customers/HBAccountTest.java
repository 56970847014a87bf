/*
 * Exercises customer accounts against a test database that setUp creates once for the class and
 * tearDown drops after every test has run. Each test saves its own account with a distinct name
 * and phone through updateOrInsert, reads it back through the shared db handle, and checks what
 * was stored: finder searches, notes, PIN and birthday, wish-list quantities, and account-level
 * discounts. The tests share one database, so search counts depend on the names and phones every
 * test in the class saves.
 */
package com.solvitor.smoke.pos.data.customers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Customer accounts as the account finder and the account screen keep them: create, find, edit,
 * PIN, notes and important dates.
 */
public class HBAccountTest {

	/**
	 * Shared handle to the test database, set once in setUp and used by every test and by the
	 * saves they make.
	 */
	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("account");
		db = SmokeUtils.getDB();
		// The SMS carrier-numbers URL points at a port on the local machine, so any fetch of it
		// stays on this machine.
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, "http://127.0.0.1:9/");
		// work offline: no test reaches the internet
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		new Store("Test Store", "TS", 0, null, null).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void createFindAndEditAnAccount() {
		// DialogAccountFinder.save: a new account is saved, then its birthday is set and saved again.
		long phone = 2155550123L;
		// The id string is built from the same first name, last name and phone that go into the
		// constructor.
		String accountIdString = HBAccount.updateId("Jane", "Smith", String.valueOf(phone));
		HBAccount account = new HBAccount(null, accountIdString, "Jane", "Smith", "jane@example.com", phone, null, -1);
		// The first save inserts the row; the assertion below shows that the insert gives the
		// account its id.
		account.updateOrInsert(db);
		assertNotNull(account.getId());
		DateTime birthday = new DateTime(1980, 5, 17, 0, 0);
		account.setBirthday(birthday, -1);
		// Saving again after setting the birthday runs the update path on an account that already
		// has an id.
		account.updateOrInsert(db);

		// The finder's searches.
		LinkedList<HBAccount> found = db.getAccount("lastName", "Smi", true);
		// The search for "Smi" matches "Smith" as a partial match; the expected count of 1 holds
		// only while no other account in this database has a last name containing "Smi".
		assertEquals(1, found.size());
		assertEquals(account.getId(), found.get(0).getId());
		assertEquals(account.getId(), db.accountGetByPhoneNumber(phone).getId());
		// The column expression joins first and last name with a space, so "e Sm" matches across
		// the two names, as in "Jane Smith".
		assertEquals(1, db.getAccount("CONCAT(`firstName`, ' ', `lastName`)", "e Sm", true).size());

		// DialogAccountInformation.save: notes and PIN of an existing account.
		HBAccount loaded = db.getAccountById(account.getId());
		// Comparing local dates ignores any time part that comes back with the stored birthday.
		assertEquals(birthday.toLocalDate(), loaded.getBirthday().toLocalDate());
		// The account-open date is present after saving, although the test never sets it.
		assertNotNull(loaded.getImportantDate(AccountImportantDate.D_ACCOUNT_OPEN_DATE));
		loaded.setNotes("Likes maduros.");
		loaded.setPin("4321");
		loaded.updateOrInsert(db);

		HBAccount edited = db.getAccountById(account.getId());
		assertEquals("Likes maduros.", edited.getNotes());
		assertEquals("4321", edited.getPin());
		// The birthday survives the later save of notes and PIN.
		assertEquals(birthday.toLocalDate(), edited.getBirthday().toLocalDate());
		assertTrue(edited.isActive());
	}

	@Test
	void wishListKeepsWhatIsStillNeeded() {
		HBAccount account = new HBAccount(null, HBAccount.updateId("Will", "Wish", "2155550125"), "Will", "Wish", null, 2155550125L, null, -1);
		account.updateOrInsert(db);
		// DialogWishList adds an item; the sale that sells it records what came off the list
		WishListItem wanted = new WishListItem(null, -105, "Miscellaneous (Taxable)", 5, 0, new DateTime(), account.getId(), false);
		wanted.updateOrInsert(db);
		// Two units are recorded as bought against the wish-list item, which was created wanting
		// 5.
		db.insertWishListPurchase(wanted.getId(), 2, 19.98, null, new DateTime());

		ArrayList<WishListItem> list = db.getWishListItems(account.getId(), -105, null);
		assertEquals(1, list.size());
		assertTrue(list.get(0).isCustomerGenerated());
		assertEquals(2, list.get(0).getPurchased().intValue());
		// Needed is the 5 wanted less the 2 purchased: 5 - 2 = 3.
		assertEquals(3, list.get(0).getNeeded());
		assertTrue(db.getWishListItems(account.getId(), null, true).isEmpty());

		db.removeWishListItem(wanted.getId());
		// After removal the account has no wish-list items left.
		assertTrue(db.getWishListItems(account.getId()).isEmpty());
	}

	@Test
	void accountLevelDiscountsFollowTheLevel() {
		// a new account sits on the built-in level with no discounts
		HBAccount account = new HBAccount(null, HBAccount.updateId("Gus", "Gold", "2155550124"), "Gus", "Gold", null, 2155550124L, null, -1);
		account.updateOrInsert(db);
		// A newly saved account is on the built-in level AccountLevel.NONE.
		assertEquals(AccountLevel.NONE, db.getAccountById(account.getId()).getAccountLevelObject().getId().intValue());

		// DialogSetupAccountLevelsForAccounts: a level and its discount by product type
		AccountLevel gold = new AccountLevel(null, 100, "Gold", new LinkedHashMap<String, ProductTypeDiscount>(), 0.0, 0.0, null, false, true);
		gold.updateOrInsert(db);
		// The name check ignores case, so "GOLD" counts as a duplicate of the saved "Gold".
		assertTrue(AccountLevels.isNameDuplicate("GOLD"));
		// Passing the level's own id leaves that level out of the check, so its own name is not a
		// duplicate.
		assertFalse(AccountLevels.isNameDuplicate("gold", gold.getId()));
		ProductType taxable = ProductType.getProductTypeFromId(Constants.PRODUCT_TYPE_SYSTEM_TAXABLE);
		LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<String, ProductTypeDiscount>();
		ProductTypeDiscount tenPercent = new ProductTypeDiscount(null, taxable, 0, 10);
		discounts.put(tenPercent.getKey(), tenPercent);
		db.saveDiscountsForAccountLevel(gold.getId(), discounts);
		// AccountLevels is reloaded after the discounts are written through db and before the
		// level is read back from it.
		AccountLevels.reload();

		// DialogAccountsWithAccountLevel.applyDefaultsForAccountLevel: the account takes the level's discounts
		AccountLevel level = AccountLevels.getAccountLevel(gold.getId());
		account.setAccountLevel(level.getId());
		account.setDiscounts(level.getDiscountsMap());
		account.updateOrInsert(db);

		HBAccount loaded = db.getAccountById(account.getId());
		assertEquals("Gold", loaded.getAccountLevelObject().getName());
		// The discount is looked up under the same key that getKey built when the map was filled:
		// the taxable type's id and 0.
		assertEquals(10, loaded.getDiscounts().get(ProductTypeDiscount.getKey(taxable.getId(), 0)).getDiscount());
		assertTrue(db.getAccountIdsAssociatedWithAccountLevel(gold.getId()).contains(account.getId()));

		// a level's discounts cleared on the account are gone after the next save
		loaded.setDiscounts(null);
		loaded.updateOrInsert(db);
		// Saving a null discount map leaves the reloaded account with an empty map, not with null.
		assertTrue(db.getAccountById(account.getId()).getDiscounts().isEmpty());
	}
}
