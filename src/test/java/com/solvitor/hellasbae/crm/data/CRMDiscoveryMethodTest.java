package com.solvitor.hellasbae.crm.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A discovery method (how a lead found us) can be deleted in the CRM settings only while no lead
 * store is filed under it.
 */
public class CRMDiscoveryMethodTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("crmdiscoverymethod");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aMethodIsInUseOnlyWhenALeadStoreHasIt() {
		DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
		CRMStatus newLead = new CRMStatus(null, "New Lead", 1, true, true, null, null, 1);
		newLead.updateOrInsert(dbG);
		CRMDiscoveryMethod method = new CRMDiscoveryMethod(null, "Trade Show", 1, true, false, null, null);
		method.updateOrInsert(dbG);
		CRMLeadStore lead = new CRMLeadStore(null, "Smoke Stop", newLead.getId(), null, null, null, null, "Philadelphia", "PA", null, null, null, true, null);
		lead.updateOrInsert(dbG);

		// a lead store under a status of the same id does not use the method
		assertTrue(method.isNotUsed(dbG, null));

		lead.setDiscoveryMethod(method.getId());
		lead.updateOrInsert(dbG);
		assertFalse(method.isNotUsed(dbG, null));
	}
}
