/*
 * Fills the registration dialog's private text fields and combo boxes by reflection on the Swing
 * event thread, and checks what its save reports and stores. The test then registers the brand
 * through SMSModuleTCR against the local carrier service, inspects the XML body posted there, and
 * reopens the dialog to read the brand status back. Both tests share one store created in setUp.
 */
package com.solvitor.modules.smsModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.SMSModuleTCR;
import com.solvitor.modules.smsModule.SMSTestStore;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBTextField;

import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Registering the store for texting (10DLC): the registration form saved from the screen, the
 * brand registered with the campaign registry through the carrier's dashboard API, and the
 * screen showing the brand's status read back from it.
 */
public class DialogSMSRegisterStoreTest {

	@BeforeAll
	static void setUp() throws Exception {
		SMSTestStore.create("smsregister");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void theStoreIsRegisteredAndItsBrandVerified() throws Exception {
		Map<String, String> form = Map.ofEntries(Map.entry("txtStorePhoneNumber", "2155550100"), Map.entry("txtStreetAddress", "Main St"),
				Map.entry("txtCity", "Philadelphia"), Map.entry("txtState", "PA"), Map.entry("txtZip", "19127"),
				Map.entry("txtBusinessRegistrationName", "Module Test Shop LLC"), Map.entry("txtBusinessRegistrationNumberTaxEIN", "12-3456789"),
				Map.entry("txtIndustry", "Retail"), Map.entry("txtWebsite", "shop.example"), Map.entry("txtRegionOfOperations", "USA"),
				Map.entry("txtOwnerFirstName", "Olive"), Map.entry("txtOwnerLastName", "Owner"), Map.entry("txtEmail", "owner@example.test"),
				Map.entry("txtPOCTitle", "Owner"), Map.entry("txtPOCPhoneNumber", "215-555-0111"));
		// Holds the two save results, since the lambda cannot assign locals.
		boolean[] valid = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			DialogSMSRegisterStore d = new DialogSMSRegisterStore(ModuleTestStore.owner(), SmokeUtils.getStore());
			form.forEach((name, value) -> ((HBTextField) field(d, name)).setText(value));
			// the selections still on UNKNOWN: saved, but not valid for registering
			valid[0] = d.save(false);
			((HBComboBox<?>) field(d, "cboBusinessIdentity")).setSelectedIndex(1);
			((HBComboBox<?>) field(d, "cboBusinessType")).setSelectedIndex(5);
			((HBComboBox<?>) field(d, "cboCompanyType")).setSelectedIndex(1);
			((HBComboBox<?>) field(d, "cboBusinessRegistrationType")).setSelectedIndex(2);
			((HBComboBox<?>) field(d, "cboPOCJobPosition")).setSelectedIndex(5);
			// After a choice other than UNKNOWN in all five combo boxes, the same save reports the
			// form valid.
			valid[1] = d.save(false);
			d.dispose();
		});
		assertFalse(valid[0]);
		assertTrue(valid[1]);
		// Reads the saved registration back from the store.
		SmsRegisteredStore srs = SmokeUtils.getStore().getSMSRegisteredStore(true);
		assertEquals("12-3456789", srs.getBusinessRegistrationNumberTaxEIN());

		// "Register TCR Brand": the brand goes to the registry and its id is kept
		srs = SMSModuleTCR.registerTCR_Brand(srs);
		// Only the first POST recorded to the dashboard path is inspected.
		String sent = LocalServers.smsCarrier.service.calls("POST", "/dashboard/").get(0).body;
		// The EIN is sent without its dash ("12-3456789" becomes "123456789"). The
		// point-of-contact phone "215-555-0111" goes out as "+12155550111".
		assertTrue(sent.contains("<Ein>123456789</Ein>"), sent);
		assertTrue(sent.contains("<Phone>+12155550111</Phone>"), sent);
		assertTrue(sent.contains("<IsMain>false</IsMain>"), sent);
		// The brand id comes from the carrier service's reply and is kept on the registration.
		assertEquals("B1", SmokeUtils.getStore().getSMSRegisteredStore(true).getBwTCR_BrandId());

		// opened again, the screen shows the brand verified by the registry
		String[] brand = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			DialogSMSRegisterStore d = new DialogSMSRegisterStore(ModuleTestStore.owner(), SmokeUtils.getStore());
			brand[0] = ((HBTextField) field(d, "txtTCRRegisterBrand")).getText();
			d.dispose();
		});
		// The status field is filled from the registry when the dialog opens.
		assertEquals("VERIFIED", brand[0]);
	}

	@Test
	void theStreetNumberEnteredIsSaved() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			DialogSMSRegisterStore d = new DialogSMSRegisterStore(ModuleTestStore.owner(), SmokeUtils.getStore());
			((HBTextField) field(d, "txtStreetNumber")).setText("200");
			// save(false) stores the street number even though the rest of the form may not be
			// valid.
			d.save(false);
			d.dispose();
		});
		assertEquals("200", SmokeUtils.getStore().getSMSRegisteredStore(true).getStoreStreetNumber());
	}
}
