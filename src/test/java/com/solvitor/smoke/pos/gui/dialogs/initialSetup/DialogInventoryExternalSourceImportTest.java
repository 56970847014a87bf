package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import static com.solvitor.smoke.pos.ScreenAnswers.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.ExternalCigar;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.ImportData;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The setup's import of a store's inventory from another system (DialogInventoryExternalSourceImport):
 * the file is located and its columns named, then the file's product types, brands and items are
 * mapped to the store's (auto assigned, the missing ones created), an item being matched by its
 * name within its brand.
 */
public class DialogInventoryExternalSourceImportTest {

	private static HBUser manager;
	private static ItemSku robusto;
	private static File file;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("externalimport");
		manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		// the store has Acme's Robusto among its cigars
		robusto = ReportSales.item("Robusto", 4.0, 10.0);
		file = new File("data/inventory-export.csv");
		Files.writeString(file.toPath(), "SKU;Brand;Name;Type;Qty\n101;Acme;Acme Robusto;Cigars;5\n102;Zeta;Zeta Corona;Pipes;2\n");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Runs a button's action on the event thread, as the button does. */
	/** Types a column number into a field of the line mapping, as the user does. */
	private static void type(DialogInventoryExternalSourceImport d, String field, String text) throws Exception {
		JTextField f = Screens.field(d, field);
		SwingUtilities.invokeAndWait(() -> {
			f.setText(text);
			for (KeyListener k : f.getKeyListeners()) {
				k.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, text.charAt(0)));
			}
		});
	}

	private static String label(DialogInventoryExternalSourceImport d, String name) throws Exception {
		return ((HBLabel) Screens.field(d, name)).getText();
	}

	private static int count(String query) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Opens the import, locates the file and names its columns: SKU, brand, name, type, quantity. */
	private static DialogInventoryExternalSourceImport open(File f) throws Exception {
		DialogInventoryExternalSourceImport[] screen = new DialogInventoryExternalSourceImport[1];
		SwingUtilities.invokeAndWait(() -> screen[0] = new DialogInventoryExternalSourceImport(manager));
		DialogInventoryExternalSourceImport d = screen[0];
		ScreenAnswers.whenShown(() -> onEventThread(() -> d.findFile()), JDialog.class, w -> {
			JFileChooser fc = ScreenAnswers.find(w, JFileChooser.class).get(0);
			fc.setSelectedFile(f.getAbsoluteFile());
			fc.approveSelection();
		});
		type(d, "txtID", "1");
		type(d, "txtBrand", "2");
		type(d, "txtCigar", "3");
		type(d, "txtProductType", "4");
		type(d, "txtInventory", "5");
		return d;
	}

	@Test
	void importAFileAndMapItToTheStore() throws Exception {
		// the file is located and its columns named
		DialogInventoryExternalSourceImport d = open(file);
		// the first row is taken as the header
		assertTrue(((HBCheckBox) Screens.field(d, "chbxFirstRowIsHeader")).isSelected());
		assertEquals("Unmapped Product Types = 2", label(d, "lblPTUnmapped"));
		assertEquals("Unmapped Brands = 2", label(d, "lblUnmappedBrands"));
		assertEquals("Unique Cigars = 2", label(d, "lblUniqueCigars"));

		// product types and brands auto assigned, creating those the store lacks
		List<String> shown = ScreenAnswers.whenShown(() -> onEventThread(() -> d.assignProductTypes()), DialogMapProductTypes.class, m -> {
			m.autoAssignProductTypes();
			m.close();
		});
		assertEquals("Unmapped Product Types = 0", label(d, "lblPTUnmapped"), shown.toString());
		shown = ScreenAnswers.whenShown(() -> onEventThread(() -> d.assignBrands()), DialogMapBrand.class, m -> {
			m.autoAssignBrands();
			m.save();
		});
		assertEquals("Unmapped Brands = 0", label(d, "lblUnmappedBrands"), shown.toString());
		assertTrue(((HBButton) Screens.field(d, "btnCreateNewBrandsAndProductTypes")).isEnabled());
		SwingUtilities.invokeAndWait(() -> d.createNewBrandsAndProductTypes());
		assertEquals(1, count("select count(*) from brand where name = 'Zeta'"));
		assertEquals(1, count("select count(*) from productType where productType = 'Pipes'"));

		// the items matched on their names within their brands
		shown = ScreenAnswers.whenShown(() -> onEventThread(() -> d.assignCigars()), DialogMapCigars.class, m -> {
			m.autoMatchBasedOnName();
			m.save();
		});
		assertTrue(shown.contains("1 items matched on name.") && shown.contains("No Duplicates!"), shown.toString());
		ImportData id = Screens.field(d, "id");
		ExternalCigar acme = id.getCigarMappings().get("101");
		assertEquals(robusto.getItemId(), acme.getSystemCigar().getId());
		assertNull(id.getCigarMappings().get("102").getSystemCigar());
		assertEquals("Mapped Cigars = 1", label(d, "lblMappedCigars"));
		// the import waits for every item to be mapped
		assertFalse(((HBButton) Screens.field(d, "btnImportInventory")).isEnabled());
		d.dispose();
	}

	@Test
	void anItemRemovedFromInventoryCountsAsRemovedAndClearsBack() throws Exception {
		File sold = new File("data/inventory-export-sold-out.csv");
		Files.writeString(sold.toPath(), "SKU;Brand;Name;Type;Qty\n201;Acme;Acme Lancero;Cigars;0\n");
		DialogInventoryExternalSourceImport d = open(sold);

		// the sold out item is removed from inventory, then the sold out removals are cleared
		String[] removed = new String[1];
		List<String> shown = ScreenAnswers.whenShown(() -> onEventThread(() -> d.assignCigars()), DialogMapCigars.class, m -> {
			m.removeItemsWithLessThanOneQOH();
			try {
				removed[0] = ((JLabel) Screens.field(m, "lblRemoved")).getText();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			m.clearQOHZero();
			m.save();
		});
		assertEquals("Removed = 1", removed[0]);
		assertTrue(shown.contains("1 items cleared."), shown.toString());
		assertNull(Screens.<ImportData>field(d, "id").getCigarMappings().get("201").getSystemCigar());
		d.dispose();
	}

	@Test
	void anItemIsCreatedForEachUnmappedRow() throws Exception {
		File fresh = new File("data/inventory-export-new.csv");
		Files.writeString(fresh.toPath(), "SKU;Brand;Name;Type;Qty\n301;Kappa;Kappa Panetela;Lighters;3\n");
		DialogInventoryExternalSourceImport d = open(fresh);
		ScreenAnswers.whenShown(() -> onEventThread(() -> d.assignProductTypes()), DialogMapProductTypes.class, m -> {
			m.autoAssignProductTypes();
			m.close();
		});
		ScreenAnswers.whenShown(() -> onEventThread(() -> d.assignBrands()), DialogMapBrand.class, m -> {
			m.autoAssignBrands();
			m.save();
		});
		SwingUtilities.invokeAndWait(() -> d.createNewBrandsAndProductTypes());

		// the store has no such item: Create New Item For All Unmapped makes it and maps the row to it
		ScreenAnswers.whenShown(() -> onEventThread(() -> d.assignCigars()), DialogMapCigars.class, m -> {
			m.createNewItemForAllUnmapped();
			m.save();
		});
		assertEquals(1, count("select count(*) from cigar where name = 'Kappa Panetela'"));
		ExternalCigar panetela = Screens.<ImportData>field(d, "id").getCigarMappings().get("301");
		assertEquals("Kappa Panetela", panetela.getSystemCigar().getName());
		assertTrue(panetela.getSystemCigar().getId() != null);
		d.dispose();
	}
}
