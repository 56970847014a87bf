package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Company reports: the items of each company's brands with their quantity on hand and what they
 * sold in the range, one report per company and the comparison of the companies, with totals.
 */
public class DialogCompanyReportTest {

	private static Company acme;
	private static Company beta;
	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("companyreport");
		// the shop's owner, saved as DialogOwnerSetup saves it
		HBAccount account = new HBAccount(null, HBAccount.updateId("Olive", "Owner", "2155550111"), "Olive", "Owner", "owner@example.test", 2155550111L,
				true, -1);
		account.updateOrInsert(ReportSales.db);
		owner = new HBUser(account, -1);
		owner.setPassword("4321");
		owner.setAccessLevel(-1);
		owner.setRateType("HOURLY");
		owner.setActive(true);
		owner.setAccountId(account.getId());
		owner.updateOrInsert(ReportSales.db);
		// The saved user becomes the system owner for whom the report screen is opened.
		SystemAccess.setOwner(owner);
		acme = company("Acme Wholesale", ReportSales.brand);
		Brand bolt = new Brand(null, null, "Bolt", "Bolt", null, null, null, true, "Bolt", null);
		bolt.updateOrInsert(ReportSales.db);
		beta = company("Beta Supply", bolt);
		// Reloaded after the links are made, so that each company's brands are known to the
		// report.
		SMoKEMetaData.reloadBrands();

		ItemSku robusto = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku torpedo = ReportSales.item("Torpedo", 5.0, 12.0);
		// Robusto and Torpedo stay with Acme's brand. Items made from here on go to Bolt, which is
		// Beta's.
		ReportSales.brand = bolt;
		ItemSku lighter = ReportSales.item("Lighter", 1.0, 3.0);
		DateTime now = new DateTime();
		ReportSales.sale(now, ReportSales.clerk, ReportSales.CASH, robusto);
		ReportSales.sale(now, ReportSales.clerk, ReportSales.CASH, robusto, torpedo);
		ReportSales.sale(now, ReportSales.clerk, ReportSales.CASH, lighter);
		// a sale of last year stays out of this month's report
		ReportSales.sale(now.minusYears(1), ReportSales.clerk, ReportSales.CASH, torpedo);
	}

	/** A company with its brand, as the company's brand screen links them. */
	private static Company company(String name, Brand brand) {
		Company c = new Company();
		c.setName(name);
		c.setActive(true);
		c.updateOrInsert(ReportSales.db);
		ReportSales.db.insertBrandToCompanyLink(brand.getId(), c.getId());
		return c;
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void reportsOfTwoCompaniesWithTheirComparison() throws Exception {
		DialogCompanyReport[] d = new DialogCompanyReport[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogCompanyReport(owner, acme));
		HBTable companies = Screens.field(d[0], "tableCompanies");
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Selects both companies so that a report is made for each.
				companies.setRowSelectionInterval(0, 1);
				((HBCheckBox) Screens.field(d[0], "chckbxIncludeQoh")).setSelected(true);
				((HBCheckBox) Screens.field(d[0], "chckbxProductCompanyComparison")).setSelected(true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		HBButton generate = Screens.field(d[0], "btnGenerateReports");
		// Answers every box that generating the reports puts up.
		ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(generate::doClick);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// Exactly one dated folder must exist, so a folder left from an earlier run fails the
		// count.
		File[] folders = new File("./data/reports/company").listFiles();
		assertEquals(1, folders.length);
		// TOTALS: QOH, QOH value, item cost, item retail, sold, cost, retail, profit (at the items'
		// average cost; the quantity on hand counted from each item's opening count of 100, so the
		// sale of last year, before that count, leaves the Torpedo's alone)
		List<String> acmeTotals = totals(new File(folders[0], "Acme Wholesale.html"));
		// Acme: QOH 98 + 99 = 197 and value 98 × 4 + 99 × 5 = 887. Cost 4 + 4 + 5 = 13, retail 10
		// + 10 + 12 = 32, profit 19. The first two cells are skipped.
		assertEquals(List.of("197", "$887.00", "", "", "3", "", "$13.00", "", "$32.00", "", "$19.00"), acmeTotals.subList(2, 13));
		List<String> betaTotals = totals(new File(folders[0], "Beta Supply.html"));
		// Beta: one Lighter sold of 100, so QOH 99 worth 99 × 1, with cost 1, retail 3 and profit
		// 2.
		assertEquals(List.of("99", "$99.00", "", "", "1", "", "$1.00", "", "$3.00", "", "$2.00"), betaTotals.subList(2, 13));
		List<String> all = totals(new File(folders[0], "_ALL_COMPANIES_REPORT.html"));
		// The comparison is the sum of the two companies.
		assertEquals(List.of("296", "$986.00", "", "", "4", "", "$14.00", "", "$35.00", "", "$21.00"), all.subList(2, 13));
		d[0].dispose();
	}

	/** The cells of the report's TOTALS row. */
	private static List<String> totals(File report) throws Exception {
		String html = Files.readString(report.toPath(), StandardCharsets.UTF_8);
		// The report must contain a cell whose whole text is TOTALS.
		int at = html.indexOf(">TOTALS<");
		assertTrue(at > 0, report.getName() + " has no totals");
		// Backs up to the row's opening tag and stops at its end, so only the totals row's cells
		// are read.
		String row = html.substring(html.lastIndexOf("<tr", at), html.indexOf("</tr>", at));
		List<String> cells = new ArrayList<String>();
		// Lazy and DOTALL, so each cell ends at its own closing tag even across lines. Inner tags
		// are then stripped.
		Matcher m = Pattern.compile("<td[^>]*>(.*?)</td>", Pattern.DOTALL).matcher(row);
		while (m.find()) {
			cells.add(m.group(1).replaceAll("<[^>]*>", "").strip());
		}
		return cells;
	}
}
