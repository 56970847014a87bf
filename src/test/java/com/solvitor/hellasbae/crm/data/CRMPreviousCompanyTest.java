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
 * A previous company (the system a lead used before) can be deleted in the CRM settings only
 * while no lead store is filed under it.
 */
public class CRMPreviousCompanyTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("crmpreviouscompany");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aCompanyIsInUseOnlyWhenALeadStoreHasIt() {
		DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
		CRMStatus newLead = new CRMStatus(null, "New Lead", 1, true, true, null, null, 1);
		newLead.updateOrInsert(dbG);
		CRMPreviousCompany company = new CRMPreviousCompany(null, "Cigar Counter POS", 1, true, false, null, null);
		company.updateOrInsert(dbG);
		CRMLeadStore lead = new CRMLeadStore(null, "Smoke Stop", newLead.getId(), null, null, null, null, "Philadelphia", "PA", null, null, null, true, null);
		lead.updateOrInsert(dbG);

		// a lead store under a status of the same id does not use the company
		assertTrue(company.isNotUsed(dbG, null));

		lead.setPreviousCompany(company.getId());
		lead.updateOrInsert(dbG);
		assertFalse(company.isNotUsed(dbG, null));
	}
}
