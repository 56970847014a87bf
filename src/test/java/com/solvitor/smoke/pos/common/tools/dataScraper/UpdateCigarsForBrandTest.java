package com.solvitor.smoke.pos.common.tools.dataScraper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedHashMap;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cigar data scraper (the brand screen's "download cigars" and the master database sync tool):
 * a brand is looked up in the master catalogue by its name, made there when new, and the brand's
 * downloaded listing pages are read for the catalogue's cigars. The pages are saved here the way
 * the download saves them; nothing is fetched.
 */
public class UpdateCigarsForBrandTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("scraper");
	}

	@AfterAll
	static void tearDown() throws Exception {
		FileUtils.deleteDirectory(new File("C:"));
		TestDatabases.drop();
	}

	/**
	 * Nine cells a row: name, length and ring, then six empty ones.
	 */
	private static final String ROW = "<td>%s</td><td>%s</td><td>%s</td><td></td><td></td><td></td><td></td><td></td><td></td>";

	@Test
	void aBrandsSavedPagesAreReadForTheCataloguesCigars() throws Exception {
		BrandInfo brand = new BrandInfo("Test Leaf", true);
		// made in the master catalogue, where the next lookup finds it
		assertEquals(1, SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("lookupName", "Test Leaf", true, false).size());
		// A second lookup of the same name finds the brand made above instead of making another.
		assertEquals(brand.getId(), new BrandInfo("Test Leaf", true).getId());

		try (Connection c = TestDatabases.root(TestDatabases.globalSchema);
				PreparedStatement ps = c.prepareStatement("insert into masterItem (lookupId, name, brandId, available) values (4242, 'Test Leaf Robusto', ?, 1)")) {
			ps.setInt(1, brand.getId());
			ps.executeUpdate();
		}
		File folder = brand.getDownloadFolder();
		folder.mkdirs();
		// Written to the folder the download would use; the first row is the header, not a cigar.
		Files.writeString(new File(folder, "page_1.html").toPath(), "<html><body><table class=\"bbstable\">"
				+ "<tr>" + String.format(ROW, "Cigar", "Length", "Ring") + "</tr>"
				+ "<tr>" + String.format(ROW, "<a href=\"default.asp?action=showcig&cigar_id=4242&sort=1\">Test Leaf Robusto</a>", "5", "50") + "</tr>"
				+ "<tr>" + String.format(ROW, "<a href=\"default.asp?action=showcig&cigar_id=9999&sort=1\">Test Leaf Unknown</a>", "6", "52") + "</tr>"
				+ "</table></body></html>");

		LinkedHashMap<Integer, BrandInfo> brands = new LinkedHashMap<>();
		brands.put(brand.getId(), brand);
		// the catalogue's cigar is found on the page; the one it does not hold is left out
		assertEquals(1, UpdateCigarsForBrand.downloadAndInsertAnyNewCigars(false, brands, ReportSales.clerk));
	}
}
