package com.solvitor.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.systemmanager.data.invoice.StoreSupportPlan;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleUnavailable;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Which add-on modules a store may use (ModuleFactory): against the global stand-in (the maker's
 * catalogues, no subscription) every paid module answers unpaid; only the test's own moduleForStore
 * row pays for one, and a store paying for texts is given the SMS module's support plans.
 */
public class ModuleFactoryTest {

	/**
	 * Module ids passed to ModuleFactory.
	 */
	private static final int SMS = 28;
	private static final int VOICE = 26;
	private static final int BACKUP = 1;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("modfactory");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void onlyThePaidModuleIsAllowed() {
		assertFalse(ModuleFactory.allowModuleToBeUsed(SMS));
		// the refusal names the module from the maker's catalogue
		assertTrue(ModuleFactory.getReasonForDisabled(SMS).contains("does not have access to the SMS Module."), ModuleFactory.getReasonForDisabled(SMS));

		// pay also reloads ModuleFactory, so the next check sees the new row.
		ModuleTestStore.pay(SMS);

		assertTrue(ModuleFactory.allowModuleToBeUsed(SMS));
		assertTrue(ModuleFactory.moduleLinkedToStore(SMS));
		// Paying for one module leaves the others refused.
		assertFalse(ModuleFactory.allowModuleToBeUsed(BACKUP));
		// the licence check stays in force: the stand-in holds no licence for this station
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.stream().anyMatch(m -> m.contains("License")));
	}

	@Test
	void aStorePayingForTextsIsGivenItsSupportPlans() throws Exception {
		// The tests share one store and their order is not guaranteed, so this test pays for
		// itself.
		ModuleTestStore.pay(SMS);
		// the billing the main station runs when its licence is good (ModuleFactory.load), here without one
		StoreSupportPlan.buildNeededInvoices();
		Set<Integer> plans = new HashSet<Integer>();
		for (StoreSupportPlan ssp : SmokeUtils.getDatabaseGlobal().storeSupportPlansGetForStoreId(ModuleTestStore.storeId())) {
			plans.add(ssp.getHBSupportPlanId());
		}
		assertEquals(Set.of(55, 56, 57), plans);
	}

	@Test
	void expiredInactiveAndDisabledModulesAreRefused() throws Exception {
		// Still active, but its end date has already passed.
		ModuleFactory.changeModule(VOICE, new DateTime().minusDays(1), ModuleForStore.STATUS_ACTIVE, true, "expired");
		ExceptionSolvitorBAEModuleUnavailable expired = assertThrows(ExceptionSolvitorBAEModuleUnavailable.class,
				() -> ModuleFactory.allowModuleToBeUsedThrowException(VOICE, true));
		assertTrue(expired.getMessage().contains("ERR-MOD-125"));
		assertFalse(ModuleFactory.allowModuleToBeUsed(VOICE));

		ModuleFactory.changeModule(VOICE, new DateTime().plusMonths(1), ModuleForStore.STATUS_INACTIVE, false, "switched off");
		ExceptionSolvitorBAEModuleUnavailable inactive = assertThrows(ExceptionSolvitorBAEModuleUnavailable.class,
				() -> ModuleFactory.allowModuleToBeUsedThrowException(VOICE, true));
		assertTrue(inactive.getMessage().contains("ERR-MOD-126"));

		// Changing a module already present updates its row rather than adding a second, as the
		// count below shows.
		ModuleFactory.changeModule(VOICE, new DateTime().plusMonths(1), ModuleForStore.STATUS_ACTIVE, true, "paid again");
		assertTrue(ModuleFactory.allowModuleToBeUsed(VOICE));
		assertEquals(1, ModuleFactory.getModulesForStore().values().stream().filter(m -> m.getModuleId() == VOICE).count());

		// Disabling refuses even a paid, active module, and its reason replaces the catalogue
		// text.
		ModuleFactory.disableModule(VOICE, "carrier outage");
		assertFalse(ModuleFactory.allowModuleToBeUsed(VOICE));
		assertEquals("carrier outage", ModuleFactory.getReasonForDisabled(VOICE));
	}
}
