package com.solvitor.modules.moduleBarcodeLookup.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalBarcodeLookup;
import standin.LocalServers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom.BarcodeLookupResponse;
import com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom.Product;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Looking a barcode up (the barcode lookup screen's search) against the barcode lookup service's
 * stand-in, and the rows the screen lists for the products found.
 */
public class ProductForImportTest {

	private static LocalBarcodeLookup service;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("barcode");
		service = LocalServers.startBarcodeLookup();
		// The only product the lookup knows. Any other barcode finds nothing.
		service.put("{\"barcode_number\":\"012345678905\",\"product_name\":\"Torch Lighter Blue\",\"manufacturer\":\"Acme Corp\","
				+ "\"brand\":\"Acme\",\"description\":\"Windproof torch.\",\"images\":[\"https://img.example/1.jpg\"]}");
		// The key is sent with each call as the query parameter "key=".
		SMoKEProperties.setValue(BarcodeLookupResponse.PROPERTY_BARCODE_LOOKUP_API_KEY, "lookup-key");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aBarcodeIsLookedUpAndListedForImport() {
		List<Product> products = BarcodeLookupResponse.getProducts("012345678905");
		assertEquals(1, products.size());
		assertTrue(service.service.calls.get(0).query.contains("key=lookup-key"));
		ProductForImport row = new ProductForImport(products.get(0));
		assertEquals("Torch Lighter Blue", row.getItemName());
		assertEquals("Acme", row.getBrandName());
		assertEquals("Acme Corp", row.getCompanyName());
		// brand, company and product type still to be chosen before import
		assertTrue(row.makeBackgroundRed());

		// a barcode the service does not know lists nothing
		assertTrue(BarcodeLookupResponse.getProducts("999999999993").isEmpty());
	}
}
