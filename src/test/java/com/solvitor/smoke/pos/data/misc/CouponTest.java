/*
 * Checks Coupon.isValid against a sale total and an optional customer account; it returns true
 * when the coupon may be taken, and otherwise throws ExceptionInvalidCoupon whose message names
 * the reason. The coupon helper varies one condition at a time over a fixed 5.00-off coupon, and
 * refused asserts both the exception and a fragment of its message. Each refusal is paired with
 * the nearest accepted case to show where the limit lies.
 */
package com.solvitor.smoke.pos.data.misc;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.exceptions.ExceptionInvalidCoupon;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.util.LinkedHashSet;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * When the register takes a coupon (Coupon.isValid, called by the coupon screen): the refusals
 * for inactive, expired, not yet started, used up, too small a sale, another customer's coupon
 * and another day of the week.
 */
public class CouponTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("coupon"); // customer accounts read the rewards setup
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * A null argument leaves that condition unset; everything else, including the code SAVE5 and
	 * the 5.00 off, is the same for every coupon built here.
	 */
	private static Coupon coupon(Integer accountId, Double minimum, Integer usesRemaining, DateTime start, DateTime end,
			LinkedHashSet<String> days, boolean active) {
		LinkedHashSet<Integer> none = new LinkedHashSet<Integer>();
		return new Coupon(1, "SAVE5", "5.00 off", accountId, null, "Five off", none, none, none, none, 5.0, 1, null, minimum, usesRemaining,
				start, end, null, null, days, false, null, active, true, null);
	}

	/**
	 * The message is also passed to assertTrue, so a failed match prints the actual text.
	 */
	private static void refused(Coupon c, double saleTotal, HBAccount account, String reason) {
		ExceptionInvalidCoupon e = assertThrows(ExceptionInvalidCoupon.class, () -> c.isValid(saleTotal, account));
		assertTrue(e.getMessage().contains(reason), e.getMessage());
	}

	@Test
	void couponsTheRegisterRefuses() throws Exception {
		DateTime now = new DateTime();
		// Jane's id 7 is the account that the linked coupons below carry; the other account has id
		// 8.
		HBAccount jane = new HBAccount(7, "JS0123", "Jane", "Smith", null, 2155550123L, true, -1);
		HBAccount other = new HBAccount(8, "OT0124", "Other", "Person", null, 2155550124L, true, -1);

		// With no condition set, even a 1.00 sale is accepted.
		assertTrue(coupon(null, null, null, null, null, null, true).isValid(1.0, null));
		refused(coupon(null, null, null, null, null, null, false), 10, null, "inactive");
		refused(coupon(null, null, null, null, now.minusDays(1), null, true), 10, null, "expired");
		refused(coupon(null, null, null, now.plusDays(1), null, null, true), 10, null, "not valid until");
		// Zero uses remaining is refused, while one remaining is still accepted.
		refused(coupon(null, null, 0, null, null, null, true), 10, null, "max uses");
		assertTrue(coupon(null, null, 1, null, null, null, true).isValid(10, null));

		// the minimum sale is inclusive
		assertTrue(coupon(null, 20.0, null, null, null, null, true).isValid(20.0, null));
		// 19.99 is one cent short of the 20.00 minimum, and the message shows the minimum with two
		// decimals.
		refused(coupon(null, 20.0, null, null, null, null, true), 19.99, null, "20.00 or more");

		// a customer's own coupon
		refused(coupon(7, null, null, null, null, null, true), 10, null, "linked to an account");
		refused(coupon(7, null, null, null, null, null, true), 10, other, "not the correct one");
		assertTrue(coupon(7, null, null, null, null, null, true).isValid(10, jane));

		// good only tomorrow
		LinkedHashSet<String> tomorrow = new LinkedHashSet<String>();
		// Tomorrow's and today's day names both come from Joda's getAsText in the default locale.
		tomorrow.add(now.plusDays(1).dayOfWeek().getAsText());
		refused(coupon(null, null, null, null, null, tomorrow, true), 10, null, "only valid");
		LinkedHashSet<String> today = new LinkedHashSet<String>();
		today.add(now.dayOfWeek().getAsText());
		assertTrue(coupon(null, null, null, null, null, today, true).isValid(10, null));
	}
}
