package com.solvitor.modules.smsModule.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSTestStore;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.threads.TaskForProgressBarSMSCampaignSender;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSSendAutoCampaigns;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardBirthdayTier;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Text campaigns to the customers who opted in (built as the campaign editor builds them, sent by
 * the campaign sender task), the automatic texts of the day (birthdays with their coupon,
 * anniversaries, Mother's Day) and the thank-you text after a purchase.
 */
public class SMSCampaignTest {

	private static DatabaseAccessLocal db;
	private static HBAccount ann;
	private static HBAccount bob;
	private static HBAccount cal;

	@BeforeAll
	static void setUp() throws Exception {
		SMSTestStore.create("smscampaign");
		db = SmokeUtils.getDB();
		ann = SMSTestStore.account("Ann", "Able", 2155550401L);
		bob = SMSTestStore.account("Bob", "Baker", 2155550402L);
		cal = SMSTestStore.account("Cal", "Cole", 2155550403L);
		// Ann and Bob replied YES to the invitation; Bob then texted STOP; Cal never answered
		SMSConsent.createConsentOptIn(-1, null, ann.getPhoneNumber(), "OPTED IN");
		SMSConsent.createConsentOptIn(-1, null, bob.getPhoneNumber(), "OPTED IN");
		// The opt out comes after Bob's opt in, so his latest consent is opted out.
		SMSConsent.createConsentOptOut(-1, null, bob.getPhoneNumber(), "OPTED OUT");
		// the carriers of the numbers, as the SMS setup's provider lookup finds them
		SMSModule.cellProvidersEnsureAllAccountsAreCompleteNoDialog(db);
		// Ann and Cal are reloaded to carry their consent and carrier; Bob is not used again.
		ann = db.accountGetById(ann.getId());
		cal = db.accountGetById(cal.getId());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aCampaignGoesOnceToTheCustomersWhoOptedIn() throws Exception {
		// "Load All Consented Accounts": only Ann
		LinkedHashMap<Long, SMSAccount> accounts = db.getOptedInAccounts();
		// Bob opted out and Cal never answered, so only Ann's number is left.
		assertEquals(Set.of(ann.getPhoneNumber()), accounts.keySet());

		SMSCampaign campaign = new SMSCampaign();
		campaign.setName("Spring Sale");
		campaign.setMessage("Spring sale Saturday: 20% off all humidors. Reply STOP to opt out.");
		LinkedList<SMSCampaignMessage> messages = new LinkedList<SMSCampaignMessage>();
		for (SMSAccount a : accounts.values()) {
			messages.add(new SMSCampaignMessage(campaign.getId(), a));
		}
		campaign.campaignMessagesSetX(messages);
		campaign.updateOrInsert(db);
		// saved on any station, it waits among the campaigns not sent yet for the main station
		assertTrue(db.smsCampaignsGet(null, null, SMSCampaign.QUERY_FILTER_NOT_YET_SENT).stream().anyMatch(c -> c.getId().equals(campaign.getId())));

		TaskForProgressBarSMSCampaignSender task = new TaskForProgressBarSMSCampaignSender(campaign);
		// Run on the test thread, so the result is ready when this returns.
		task.doInBackground();
		assertTrue(task.getResult().contains("Sent to 1 accounts"), task.getResult());
		String tag = SmsSent.createCampaignTagForCampaignId(campaign.getId());
		SMSTestStore.waitForRow("select status, phoneNumber, text from smssent where tag = '" + tag + "'", "1");
		// Exactly one text carries this campaign's tag.
		assertEquals(1, SMSTestStore.count("select count(*) from smssent where tag = '" + tag + "'"));
		assertTrue(LocalServers.smsCarrier.messagesTo(ann.getPhoneNumber()).stream().anyMatch(m -> m.get("text").asText().contains("20% off all humidors")));
		// the campaign is marked sent, and reopening it shows who got it
		assertTrue(db.smsCampaignsGet(null, null, SMSCampaign.QUERY_FILTER_ALREADY_SENT).stream().anyMatch(c -> c.getId().equals(campaign.getId())));
		// This store has no other unsent campaign, so the list must be empty.
		assertTrue(db.smsCampaignsGet(null, null, SMSCampaign.QUERY_FILTER_NOT_YET_SENT).isEmpty());
		assertTrue(campaign.campaignMessagesRefresh().get(0).isSent());
		assertEquals(1, db.smsCampaignMessageGetCountForCampaignId(campaign.getId(), true));

		// sending the same campaign again skips who already got it
		TaskForProgressBarSMSCampaignSender again = new TaskForProgressBarSMSCampaignSender(campaign);
		again.doInBackground();
		assertTrue(again.getResult().contains("Sent to 0 accounts"), again.getResult());
		// The second send adds no row with the tag.
		assertEquals(1, SMSTestStore.count("select count(*) from smssent where tag = '" + tag + "'"));
	}

	@Test
	void theDaysAutomaticTextsGoOutOnceADay() throws Exception {
		DateTime today = new DateTime();
		// Ann's birthday and anniversary both fall today.
		ann.setBirthday(today.minusYears(30), -1);
		ann.setAnniversary(today.minusYears(5), -1);
		cal.setAnniversary(today.minusYears(2), -1);
		// any spending on the birthday earns $10 off, $5 more after a month away
		new RewardBirthdayTier(null, 0.0, 1000000.0, 10.0, Coupon.DISCOUNT_TYPE_AMOUNT, 0.0, 15.0, 0.0, Coupon.DISCOUNT_TYPE_AMOUNT)
				.updateOrInsert(db);
		// today is Mother's Day, and Ann is a mother
		new EventOccurrence(null, today, (Integer) db.insertEventDay(AccountImportantDate.D_MOTHERS_DAY).getKey(), "event", null, null)
				.updateOrInsert(db);
		// Cal is made a mother too, but has not opted in, so she must get nothing.
		for (HBAccount a : new HBAccount[] { ann, cal }) {
			a.setMother(true);
			a.updateOrInsert(db);
		}

		// the module's start ran the day's texts already (nothing to send then): as on the next day,
		// the day's runs are forgotten
		SMSTestStore.waitForRow("select count(distinct type) >= 3 from smscampaignauto", "1");
		db.executeUpdateOrDelete("delete from smscampaignauto");
		// run() is called directly, on the test thread.
		new ThreadSMSSendAutoCampaigns().run();

		String[] birthday = SMSTestStore.waitForRow("select tag, text from smssent where phoneNumber = " + ann.getPhoneNumber()
				+ " and tag = 'BIRTHDAY'", "BIRTHDAY");
		assertTrue(birthday[1].startsWith("Happy Birthday Ann!"), birthday[1]);
		assertTrue(birthday[1].contains("Code: ") && birthday[1].endsWith("Enjoy your day! -Module Test Shop"), birthday[1]);
		// never seen: the aggressive $15 coupon, valid through 15 days from today
		Coupon coupon = db.getCoupon(null, "Happy Birthday Coupon", null, ann.getId(), false, true, null).iterator().next();
		assertEquals(15.0, coupon.getDiscount());
		SMSTestStore.waitForRow("select tag from smssent where phoneNumber = " + ann.getPhoneNumber() + " and tag = 'ANNIVERSARY'", "ANNIVERSARY");
		SMSTestStore.waitForRow("select tag from smssent where phoneNumber = " + ann.getPhoneNumber() + " and tag = 'MOTHERS_DAY'", "MOTHERS_DAY");
		// Cal never opted in: no texts
		assertEquals(0, SMSTestStore.count("select count(*) from smssent where phoneNumber = " + cal.getPhoneNumber()));

		// a second run the same day sends nothing again
		int sent = SMSTestStore.count("select count(*) from smssent");
		// The records left by the first run mark the day done, so nothing new is sent.
		new ThreadSMSSendAutoCampaigns().run();
		assertEquals(sent, SMSTestStore.count("select count(*) from smssent"));
	}

	@Test
	void aRewardCouponIsTextedToTheCustomer() throws Exception {
		// a program as the rewards program screen saves it: $5 off $25 for every 100 points
		RewardsProgram program = new RewardsProgram(null, "Loyalty", true, false, 100, 1.0, true, false, false, true, null, 1, 0, 30, 5.0, null,
				25.0, null, "$5 off your next $25.", true, false, 1, 0, 14, 3.0, 10.0, null, "Welcome!", true);
		program.updateOrInsert(db);
		HBAccount customer = db.accountGetById(ann.getId());
		// One coupon; sendCoupons reports the one it sent.
		ArrayList<Coupon> coupons = program.getCoupons(customer, 1);
		assertEquals(1, program.sendCoupons(null, new DateTime(), customer, 100, coupons));

		String[] text = SMSTestStore.waitForRow("select tag, text from smssent where phoneNumber = " + ann.getPhoneNumber() + " and tag = 'REWARDS'",
				"REWARDS");
		String code = coupons.get(0).getCode();
		// The code comes first, then a CRLF line break, then the program's text and its expiry
		// date.
		assertTrue(text[1].startsWith("Code: " + code + "\r\n$5 off your next $25. Valid until "), text[1]);
		assertTrue(text[1].endsWith(". Thank you! Module Test Shop"), text[1]);
	}

	@Test
	void theThankYouTextNamesWhatWasBoughtMost() throws Exception {
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		HBItem robusto = item(brand, productType("Cigar"), "Robusto", 2.5, 6.0);
		HBItem lighter = item(brand, productType("Lighter"), "Torch", 2.0, 4.0);
		HBAccount buyer = db.accountGetById(ann.getId());
		assertTrue(buyer.isOptedIn());

		Transaction sale = new Transaction(buyer.getId(), ModuleTestStore.owner().getId(), 0);
		TransactionItem cigars = TransactionItem.createTransactionItem(db.itemGetFromId(robusto.getId()).getTransactionSku(true), -1, false, null);
		// 2 cigars against 1 lighter, so the message names the cigars.
		cigars.setItemSkuQuantity(2);
		sale.addItem(cigars);
		sale.addItem(TransactionItem.createTransactionItem(db.itemGetFromId(lighter.getId()).getTransactionSku(true), -1, false, null));
		assertEquals("Hi Ann! Thank you for your support! We hope you are happy with the 2 cigars! Hope to see you soon, Olive @ Module Test Shop",
				new SMSCampaignMessagePurchase(ModuleTestStore.owner(), buyer, sale).getMessage());

		// nothing for a customer who has not opted in
		assertNull(new SMSCampaignMessagePurchase(ModuleTestStore.owner(), db.accountGetById(cal.getId()), sale).getMessage());
	}

	private static ProductType productType(String name) {
		ProductType pt = new ProductType();
		pt.setActive(true);
		pt.setName(name);
		pt.setMarkupToMSRP(0.5);
		pt.setMarkupToRetail(0.0);
		pt.setMaxDiscount(0.5);
		pt.updateOrInsert(db);
		// DialogProductType reloads the product types after a save
		ProductType.reload(db);
		return pt;
	}

	private static HBItem item(Brand brand, ProductType pt, String name, double cost, double retail) throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<Integer, Double>();
		// Level 1 gets no markup of its own.
		markups.put(1, null);
		return HBItem.createAndSave(db, -1, pt, brand.getId(), name, 1, cost, retail, markups, new LinkedHashMap<Integer, Long>(),
				new LinkedHashMap<Integer, String>(), false, 10);
	}
}
