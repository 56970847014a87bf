/*
 * Checks that removing an FAQ category on the website FAQ screen deletes the category and its
 * questions. Setup builds the test database and uses reflection to set SmokeUtils' private static
 * dbWebsite field to it. The test saves one category with two FAQs and opens the screen. It then
 * selects the first category, removes it with both confirmations answered yes, and counts what
 * remains.
 */
package com.solvitor.smoke.pos.gui.dialogs.website.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.store.FAQ;
import com.solvitor.smoke.pos.data.store.FAQCategory;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.lang.reflect.Field;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The website's FAQ screen: categories, each with its questions and answers. The website database
 * is, here, the store's test database, which holds the same faq tables.
 */
public class DialogFAQTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("faq");
		// Reflection is needed because the field is private. It is set in setUp, before any screen
		// in the class is opened.
		Field website = SmokeUtils.class.getDeclaredField("dbWebsite");
		website.setAccessible(true);
		website.set(null, ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void removingACategoryRemovesItAndItsFAQs() throws Exception {
		FAQCategory shipping = new FAQCategory(null, "Shipping", 0);
		// insertCat returns the new id, which is set on the category so the FAQs below can point
		// to it.
		shipping.setId(ReportSales.db.insertCat(shipping));
		ReportSales.db.insertFAQ(new FAQ(null, shipping.getId(), "Do you ship?", "Within the state.", 0));
		ReportSales.db.insertFAQ(new FAQ(null, shipping.getId(), "How long?", "Two days.", 1));

		DialogFAQ[] holder = new DialogFAQ[1];
		ScreenAnswers.onEventThread(() -> holder[0] = new DialogFAQ(ReportSales.clerk));
		DialogFAQ d = holder[0];
		JList<?> categories = Screens.field(d, "listCategories");
		// Index 0 is the shipping category, the only one the zero count below allows for.
		SwingUtilities.invokeAndWait(() -> categories.setSelectedIndex(0));
		// both questions answered yes: the category, then its two FAQs
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(d::removeCategory), JOptionPane.YES_OPTION, JOptionPane.YES_OPTION);

		// Nothing must be left, neither the category nor any FAQ under its id.
		assertEquals(0, ReportSales.db.getFAQCategories().size());
		assertEquals(0, ReportSales.db.getFAQSs(shipping.getId()).size());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
