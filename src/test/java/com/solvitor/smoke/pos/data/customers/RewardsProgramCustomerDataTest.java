package com.solvitor.smoke.pos.data.customers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.List;

import javax.swing.JOptionPane;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The customer questions asked when a sale goes to payment (RewardsProgramCustomerData.getData).
 */
public class RewardsProgramCustomerDataTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("customerdata");
		db = SmokeUtils.getDB();
		// the settings are read once, behind the licence check (its notices are closed by the store)
		RewardsProgramCustomerData.isActive();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aMarriedCustomerWithABirthdayIsAskedForTheSpousesBirthday() throws Exception {
		HBUser clerk = ModuleTestStore.owner();
		// a married customer whose own birthday and anniversary are on the account
		HBAccount account = new HBAccount(null, HBAccount.updateId("Mia", "Married", "2155550312"), "Mia", "Married", null, 2155550312L, null, -1);
		account.updateOrInsert(db);
		account = db.getAccountById(account.getId());
		account.addImportantDate(AccountImportantDate.D_BIRTHDAY, new DateTime(1980, 5, 4, 0, 0), clerk.getId());
		account.addImportantDate(AccountImportantDate.D_ANNIVERSARY, new DateTime(2010, 6, 12, 0, 0), clerk.getId());
		account.updateOrInsert(db);
		HBAccount customer = account;

		// the spouse's birthday question is closed unanswered, which the program takes as ask later
		List<String> shown;
		ModuleTestStore.stopClosingModalDialogs();
		try {
			shown = ScreenAnswers.answerAll(() -> RewardsProgramCustomerData.getData(null, clerk, customer), JOptionPane.CLOSED_OPTION);
		} finally {
			ModuleTestStore.startClosingModalDialogs();
		}
		assertEquals(1, shown.size(), shown.toString());
		assertTrue(shown.get(0).contains("spouse's birthday"), shown.get(0));
		// the one answer to the spouse's birthday question is ask later (result 0)
		List<Integer> spouse = db.accountDataGetForAccountId(customer.getId()).values().stream().filter(ad -> ad.getQuestionId() == 2)
				.map(AccountData::getResult).toList();
		assertEquals(List.of(0), spouse);
	}
}
