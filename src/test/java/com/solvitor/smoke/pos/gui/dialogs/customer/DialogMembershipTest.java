package com.solvitor.smoke.pos.gui.dialogs.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.MembershipPaid;
import com.solvitor.smoke.pos.data.customers.TransactionItemWithMembershipPaidAttached;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Memberships: a paid level whose monthly charge goes on the member's account
 * (DialogMembershipAddPaidRecord, DialogMembership), the months it records and how the member
 * lists tell who is behind.
 */
public class DialogMembershipTest {

	private static DatabaseAccessLocal db;
	private static AccountLevel gold;
	private static long phone = 2155550300L;
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("membership");
		db = ReportSales.db;
		// the level's item and the level, a membership costing 30.00 a month that gives 5.00 credit
		ItemSku item = ReportSales.item("Gold Membership", 0.0, 30.0);
		gold = new AccountLevel(null, 1, "Gold", new LinkedHashMap<String, ProductTypeDiscount>(), 30.0, 5.0, item.getItemId(), true, true);
		gold.updateOrInsert(db);
		// the manager who keeps the memberships (an admin user)
		manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static HBAccount member(String first) {
		phone++;
		HBAccount a = new HBAccount(null, HBAccount.updateId(first, "Member", String.valueOf(phone)), first, "Member", null, phone, null, -1);
		a.setAccountLevel(gold.getId());
		a.updateOrInsert(db);
		return a;
	}

	private static void pay(HBAccount account, DateTime month) {
		// DialogMembership.chargeMembership: the level's cost for the month and year asked
		AccountLevel.payMembershipToAccount(ReportSales.clerk, null, account, gold, month.getMonthOfYear(), month.getYear(), gold.getCost());
	}

	@Test
	void chargingMonthsPutsThemOnTheMembersAccount() throws Exception {
		HBAccount mia = member("Mia");
		DialogMembershipAddPaidRecord d = new DialogMembershipAddPaidRecord(ReportSales.clerk, mia);
		JComboBox<Integer> months = Screens.field(d, "cboNumberOfMonths");
		months.setSelectedItem(3);
		d.chargeMembershipToAccount();
		d.dispose();

		LinkedList<MembershipPaid> paid = db.membershipPaidGetForAccount(mia.getId());
		assertEquals(3, paid.size());
		DateTime thisMonth = new DateTime().withDayOfMonth(1).withTimeAtStartOfDay();
		for (int i = 0; i < 3; i++) {
			assertEquals(thisMonth.plusMonths(i).toLocalDate(), paid.get(i).getDate().toLocalDate());
			assertEquals(gold.getId(), paid.get(i).getMembershipLevel());
			// the month's transaction holds the charge and the credit from the level
			Transaction t = SmokeUtils.getTransactionById(paid.get(i).getTransactionId());
			assertEquals(mia.getId(), t.getAccountIdInteger());
			assertEquals(2, t.getItems().size());
			assertEquals(35.0, t.getItems().get(0).getTotal() + t.getItems().get(1).getTotal(), 0.001);
		}
		// each month's charge is paid from the account, and its credit goes on it
		assertEquals(3 * (5.0 - 30.0), SmokeUtils.getVirtualGiftCardBalance(mia.getId()), 0.001);
		// the membership is good through the end of the last month paid
		assertEquals(thisMonth.plusMonths(3).minusDays(1).toLocalDate(), AccountLevel.getValidThruForDate(mia.getLastMembershipPaidMonth()).toLocalDate());
	}

	/** A member whose level the store has since deactivated is charged at that level. */
	@Test
	void chargingAMemberOfADeactivatedLevel() throws Exception {
		ItemSku item = ReportSales.item("Silver Membership", 0.0, 20.0);
		AccountLevel silver = new AccountLevel(null, 2, "Silver", new LinkedHashMap<String, ProductTypeDiscount>(), 20.0, 0.0, item.getItemId(), true, true);
		silver.updateOrInsert(db);
		HBAccount lou = member("Lou");
		lou.setAccountLevel(silver.getId());
		lou.updateOrInsert(db);
		silver.setActive(false);
		silver.updateOrInsert(db);

		DialogMembershipAddPaidRecord d = new DialogMembershipAddPaidRecord(ReportSales.clerk, lou);
		d.chargeMembershipToAccount();
		d.dispose();
		LinkedList<MembershipPaid> paid = db.membershipPaidGetForAccount(lou.getId());
		assertEquals(1, paid.size());
		assertEquals(silver.getId(), paid.get(0).getMembershipLevel());
		assertEquals(-20.0, SmokeUtils.getVirtualGiftCardBalance(lou.getId()), 0.001);
	}

	@Test
	void theMemberListsTellWhoIsBehind() throws Exception {
		DateTime now = new DateTime();
		// Ned paid for one month, three months ago
		HBAccount ned = member("Ned");
		pay(ned, now.minusMonths(3));
		// Olga joined four months ago and has paid every month since but one
		HBAccount olga = member("Olga");
		for (int i : new int[] { 4, 2, 1, 0 }) {
			pay(olga, now.minusMonths(i));
		}
		// Pia has paid every month since she joined three months ago
		HBAccount pia = member("Pia");
		for (int i = 3; i >= 0; i--) {
			pay(pia, now.minusMonths(i));
		}

		// the members of the level (DialogMembership's list, TaskLoadMembers)
		LinkedHashMap<Integer, HBAccount> members = db.getAccountsForMembershipLevels(new LinkedList<Integer>(List.of(gold.getId())));
		assertTrue(members.keySet().containsAll(Set.of(ned.getId(), olga.getId(), pia.getId())));
		// "only show those not up to date" keeps the accounts whose membership ran out
		assertTrue(members.get(ned.getId()).isMembershipExpired());
		assertFalse(members.get(olga.getId()).isMembershipExpired());
		assertFalse(members.get(pia.getId()).isMembershipExpired());
		// "show if the last 12 months are current": a skipped month counts against the member
		assertFalse(members.get(ned.getId()).isMembershipPaidForLastXMonths(12));
		assertFalse(members.get(olga.getId()).isMembershipPaidForLastXMonths(12));
		assertTrue(members.get(pia.getId()).isMembershipPaidForLastXMonths(12));

		// the member's months (DialogMembershipViewTransactions): this month is paid, and the
		// account opens from a selected month
		DialogMembershipViewTransactions[] view = new DialogMembershipViewTransactions[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new DialogMembershipViewTransactions(manager, members.get(pia.getId())));
		HBTable table = Screens.field(view[0], "tableTransactionItems");
		TransactionItemWithMembershipPaidAttached current = (TransactionItemWithMembershipPaidAttached) table.getObjects().getFirst();
		assertEquals(AccountLevel.getValidThruForDate(now).getMillis(), current.getValidThru().getMillis());
		assertFalse(current.isNotRecorded());
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		// on the event thread, as the screen's button runs it
		ScreenAnswers.whenShown(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> view[0].viewAccount());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, DialogAccountInformation.class, info -> info.dispose());
		SwingUtilities.invokeAndWait(() -> view[0].dispose());
	}

	/** Charge Membership To Account on a member's months charges the asked month at the member's level. */
	@Test
	void chargingFromTheMembersMonthsRecordsTheMonth() throws Exception {
		HBAccount sam = member("Sam");
		chargeFromTheMembersMonths(sam, "2024", "3");

		LinkedList<MembershipPaid> paid = db.membershipPaidGetForAccount(sam.getId());
		assertEquals(1, paid.size());
		assertEquals(new DateTime(2024, 3, 1, 0, 0).toLocalDate(), paid.get(0).getDate().toLocalDate());
		assertEquals(gold.getId(), paid.get(0).getMembershipLevel());
	}

	@Test
	void chargingFromTheMonthsOfAMemberOfADeactivatedLevel() throws Exception {
		ItemSku item = ReportSales.item("Bronze Membership", 0.0, 15.0);
		AccountLevel bronze = new AccountLevel(null, 3, "Bronze", new LinkedHashMap<String, ProductTypeDiscount>(), 15.0, 0.0, item.getItemId(), true, true);
		bronze.updateOrInsert(db);
		HBAccount max = member("Max");
		max.setAccountLevel(bronze.getId());
		max.updateOrInsert(db);
		bronze.setActive(false);
		bronze.updateOrInsert(db);

		chargeFromTheMembersMonths(max, "2024", "5");

		LinkedList<MembershipPaid> paid = db.membershipPaidGetForAccount(max.getId());
		assertEquals(1, paid.size());
		assertEquals(bronze.getId(), paid.get(0).getMembershipLevel());
		assertEquals(-15.0, SmokeUtils.getVirtualGiftCardBalance(max.getId()), 0.001);
	}

	/** Charge Membership in the member's months (DialogMembershipViewTransactions), answering the year and month asked. */
	private static void chargeFromTheMembersMonths(HBAccount account, String year, String month) throws Exception {
		DialogMembershipViewTransactions[] view = new DialogMembershipViewTransactions[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new DialogMembershipViewTransactions(manager, account));
		HBTable table = Screens.field(view[0], "tableTransactionItems");
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		Thread charge = SubScreens.start(SubScreens.call(view[0], "chargeMembership"));
		for (String answer : new String[] { year, month }) {
			JOptionPane pane = null;
			while (pane == null && charge.isAlive()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						for (JOptionPane p : Screens.find(((JDialog) w).getContentPane(), JOptionPane.class)) {
							if (p.getWantsInput() && p.getMessage().toString().contains(answer == year ? "year" : "month")) {
								pane = p;
							}
						}
					}
				}
				Thread.sleep(20);
			}
			JOptionPane asked = pane;
			ScreenAnswers.settle();
			SwingUtilities.invokeAndWait(() -> {
				asked.setInputValue(answer);
				asked.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			});
		}
		SubScreens.finish(charge);
		SwingUtilities.invokeAndWait(() -> view[0].dispose());
	}

	/** View Membership Status lists every member, those who have not paid yet among them. */
	@Test
	void theStatusListsMembersWhoNeverPaid() throws Exception {
		HBAccount quinn = member("Quinn");
		HBAccount rita = member("Rita");
		pay(rita, new DateTime());

		DialogMembership[] d = new DialogMembership[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogMembership(manager)));
		List<Integer> listed = ((HBTable) Screens.field(d[0], "tableMembers")).getIdsFromObjects();
		assertTrue(listed.containsAll(List.of(quinn.getId(), rita.getId())), listed.toString());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
