/*
 * Builds tax exempt details of account type for the store owner's account, with a tracking number
 * and notes. The test opens the details dialog with them and the account, reads the details back
 * at once and disposes the dialog. The tracking number and notes must come back unchanged.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tax exempt details of a sale: reopened for a sale with an account, they show what was set.
 */
public class DialogTaxExemptOrganizationForTransactionTest {

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("taxexemptdetails");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void detailsReopenedForASaleWithAnAccountKeepTheirShipping() throws Exception {
		// The details below point to this account by its id under TYPE_ACCOUNT, and the same
		// account is handed to the dialog.
		HBAccount account = SmokeUtils.getDB().accountGetById(ModuleTestStore.owner().getAccountIdInteger());
		TaxExemptTransactionDetails set = new TaxExemptTransactionDetails(null, TaxExemptTransactionDetails.TYPE_ACCOUNT, account.getId(), null, null,
				"1Z999AA10123456784", "UNKNOWN", "leave at the side door");
		TaxExemptTransactionDetails[] shown = new TaxExemptTransactionDetails[1];
		ScreenAnswers.onEventThread(() -> {
			DialogTaxExemptOrganizationForTransaction d = new DialogTaxExemptOrganizationForTransaction(ModuleTestStore.owner(), set, account);
			// Read right after construction with no input, so any difference from the values given
			// would come from how the dialog loads them.
			shown[0] = d.getTaxExemptTransactionDetails();
			d.dispose();
		});
		assertEquals("1Z999AA10123456784", shown[0].getTrackingNumber());
		assertEquals("leave at the side door", shown[0].getNotes());
	}
}
