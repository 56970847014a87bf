package com.solvitor.smoke.pos.data.customers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Loyalty rewards: a program, points given to an account, and the coupons the points turn into.
 */
public class RewardsProgramTest {

	/**
	 * Set once in setUp and shared by both tests, which run against the same database and the same
	 * saved programs.
	 */
	private static DatabaseAccessLocal db;

	static {
		// coupons print to a missing printer: its notice then answers as in a headless run (Utils.showMessage)
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Every test needs a database, a store and a station row for this computer in place before any
	 * program, account or coupon is saved.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("rewards");
		db = SmokeUtils.getDB();
		// Points the SMS carrier-number list at this machine, so any fetch of it stays local.
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, "http://127.0.0.1:9/");
		// work offline: no test reaches the internet
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		// A store and a station named by Utils.getComputerName() are saved. The station's folder
		// is the working directory, ending in the file separator.
		Store store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		new Station(null, Utils.getComputerName(), store, "Register 1", 1, null, true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 0, 0, null, null, null, null, null, null).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A program as the rewards program screen saves it: $5 off $25 for every 100 points, coupons sent at once. */
	private static RewardsProgram saveProgram(String name, double multiplier, boolean sendAutomatically, boolean isDefault) {
		// 100 points make one reward. The multiplier scales points per whole dollar, so 1.5 gives
		// 150 points for 100.0. Only a program saved with isDefault true is given to new accounts.
		RewardsProgram rp = new RewardsProgram(null, name, true, false, 100, multiplier, true, false, false, sendAutomatically, null,
				1, 0, 30, 5.0, null, 25.0, null, "Thank you!", true, false, 1, 0, 14, 3.0, 10.0, null, "Welcome!", isDefault);
		rp.updateOrInsert(db);
		// The factory is reloaded after every save, so its lookups and default id include the
		// program just saved.
		RewardsProgramFactory.reloadRewardsProgram();
		return rp;
	}

	@Test
	void bonusPointsTurnIntoCoupons() {
		// Saved as the default with automatic sending, so the new account below is enrolled and
		// its coupons go out during processRewards.
		RewardsProgram program = saveProgram("Loyalty", 1.0, true, true);
		assertEquals(program.getId(), RewardsProgramFactory.getDefaultRewardsProgramId());

		// a new account is enrolled in the default program
		HBAccount account = new HBAccount(null, HBAccount.updateId("Rita", "Rewards", "2155550301"), "Rita", "Rewards", null, 2155550301L, null, -1);
		account.updateOrInsert(db);
		// Read back so the program id set when the account was saved is the one checked.
		account = db.getAccountById(account.getId());
		assertEquals(program.getId(), account.getRewardsProgramId());

		// DialogRewardsBonusAdd: the bonus row, then the account's program processes the rewards
		HBUser user = new HBUser(account, -1);
		// processRewards is given a saved user built on the account, with a password and a rate
		// type.
		user.setPassword("4455");
		user.setRateType("HOURLY");
		user.updateOrInsert(db);
		// 250 bonus points at multiplier 1.0, with no sale amount.
		new RewardsTracking(null, account.getId(), new DateTime(), 0.0, RewardsProgram.TYPE_BONUS, null, 250, 1.0, "Birthday").updateOrInsert(db);
		RewardsProgram rp = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
		rp.processRewards(null, user, account);

		RewardInformation ri = rp.getReward(account);
		// At 100 points a reward, 250 points make 2 rewards with 50 left over.
		assertEquals(50, ri.getCurrentPoints());
		assertEquals(250, ri.getTotalPointsReceived().intValue());
		assertEquals(2, ri.getTotalRewardsCount().intValue());
		// One coupon for each reward, since this program sends them automatically.
		LinkedHashSet<Coupon> coupons = db.getCoupon(null, null, null, account.getId(), false, true, null);
		assertEquals(2, coupons.size());
		Coupon coupon = coupons.iterator().next();
		assertEquals(5.0, coupon.getDiscount());
		assertEquals(25.0, coupon.getRequiredTransactionAmount());
		// Compared by day only, so the time of day of the two stamps does not matter.
		assertEquals(new DateTime().withTimeAtStartOfDay(), coupon.getStartDate().withTimeAtStartOfDay());
	}

	@Test
	void pointsAndRewardRules() {
		RewardsProgram program = saveProgram("Double Points", 1.5, false, false);
		// whole dollars earn points, and the product is cut to whole points
		assertEquals(18, program.getPoints(12.99));
		assertEquals(0, program.getPoints(0.99));
		assertEquals(150, program.getPoints(100.0));

		HBAccount account = new HBAccount(null, HBAccount.updateId("Walt", "Welcome", "2155550302"), "Walt", "Welcome", null, 2155550302L, null, -1);
		account.updateOrInsert(db);
		// points used for coupons count against the balance; rewards available are whole rewards only
		new RewardsTracking(null, account.getId(), new DateTime(), 120.0, RewardsProgram.TYPE_TRANSACTION, null, program.getPoints(199.0), 1.5, "").updateOrInsert(db);
		ArrayList<Coupon> coupons = program.getCoupons(account, 2);
		// Two coupons at 100 points each take 200 points off the balance.
		assertEquals(2, program.sendCoupons(null, new DateTime(), account, 100, coupons));
		RewardInformation ri = program.getReward(account);
		// 298 − 200 = 98, which is under 100, so no whole reward is available.
		assertEquals(98, ri.getCurrentPoints());
		assertEquals(0, ri.getRewardsAvailable(program.getPointsNeededForReward()));
		assertEquals("98/100", ri.getDisplay(RewardInformation.REWARDS_DISPLAY_TYPE_BASIC));
		// Asking for zero coupons gives null, not an empty list.
		assertEquals(null, program.getCoupons(account, 0));

		// the welcome coupon is given once only
		program.sendWelcomeText(account.getId());
		// The second call must not add a second welcome row or coupon.
		program.sendWelcomeText(account.getId());
		ArrayList<Integer> welcome = new ArrayList<Integer>();
		welcome.add(RewardsProgram.TYPE_WELCOME_REWARD);
		assertEquals(1, db.rewardTrackingGet(account.getId(), null, null, welcome).size());
		// 2 loyalty coupons plus 1 welcome coupon. They are counted by name, because the two kinds
		// are stored under different names.
		assertEquals(3, db.getCoupon(null, "Welcome", null, account.getId(), false, true, null).size()
				+ db.getCoupon(null, "Loyalty Reward", null, account.getId(), false, true, null).size());

		// no program: not eligible
		assertFalse(account.isEligibleForRewards(null, null));
		assertTrue(RewardsProgramFactory.getRewardsPrograms(true).containsKey(program.getId()));
	}
}
