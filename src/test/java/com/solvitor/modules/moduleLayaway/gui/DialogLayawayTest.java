/*
 * Exercises the layaway dialog's Save against a real database. setUp saves a customer, two items
 * and a 6 % retail sales tax. Each test builds a DialogLayaway on the Swing event thread, adds
 * lines both to its Layaway model and to its item table, and saves. Results are read back with raw
 * SQL through row. The tests run in declared order and share the customer and items, and the first
 * test's tax-table sum relies on running first.
 */
package com.solvitor.modules.moduleLayaway.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.moduleLayaway.Layaway;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Putting items on layaway for a customer (the layaway screen's Save): the layaway, its transaction
 * with the sales tax, and its lines in the layaway tables, never in the tables of ordinary sales.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DialogLayawayTest {

	/**
	 * Saved once in setUp and shared by both tests, which lay away the same two items for the same
	 * customer.
	 */
	private static DatabaseAccessLocal db;
	private static HBAccount customer;
	private static HBItem humidor;
	private static HBItem lighter;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("layaway");
		db = SmokeUtils.getDB();
		customer = new HBAccount(null, HBAccount.updateId("Lana", "Layne", "2155550601"), "Lana", "Layne", null, 2155550601L, null, -1);
		customer.updateOrInsert(db);
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType accessories = new ProductType();
		accessories.setActive(true);
		accessories.setName("Accessories");
		accessories.setMarkupToMSRP(0.5);
		accessories.setMarkupToRetail(0.0);
		accessories.setMaxDiscount(0.5);
		accessories.updateOrInsert(db);
		// The retail prices drive every asserted total: 40.00 + 6 % = 42.40 for the humidor, and
		// 10.00 + 0.60 added by the lighter gives 53.00.
		humidor = item(brand, accessories, "Desk Humidor", 20.0, 40.0);
		lighter = item(brand, accessories, "Torch Lighter", 5.0, 10.0);
		// Pennsylvania's 6 % on retail, as the tax rules screen saves it
		new SalesTax(null, 0.06, SalesTax.TYPE_PERCENTAGE, "PA Sales Tax", "PA Sales Tax", 1, new LinkedHashSet<Integer>(), SalesTax.APPLY_TO_TYPE_RETAIL,
				true, null, null, true, null, new LinkedHashSet<Integer>(), 1, true).updateOrInsert(db);
		// Called after the new tax is saved and before any layaway is priced.
		SMoKEMetaData.reloadTaxes();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * The markup map holds one entry, key 1 with a null value; the barcode and name maps are
	 * empty.
	 */
	private static HBItem item(Brand brand, ProductType pt, String name, double cost, double retail) throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<Integer, Double>();
		markups.put(1, null);
		return HBItem.createAndSave(db, -1, pt, brand.getId(), name, 1, cost, retail, markups, new LinkedHashMap<Integer, Long>(),
				new LinkedHashMap<Integer, String>(), false, 10);
	}

	private static TransactionItem line(HBItem item) {
		// Builds the line from the item as reloaded from the database, not from the object
		// createAndSave returned.
		return TransactionItem.createTransactionItem(db.itemGetFromId(item.getId()).getTransactionSku(true), ModuleTestStore.owner().getId(), false, null);
	}

	/** The screen's Add Item (after the item and sku are picked) and Save. */
	private static void addAndSave(DialogLayaway dialog, Layaway layaway, HBItem item) throws Exception {
		// Read through DialogLayaway.class rather than getClass(), unlike fieldOf.
		Field f = DialogLayaway.class.getDeclaredField("tableItems");
		f.setAccessible(true);
		HBTable table = (HBTable) f.get(dialog);
		// The line goes into the model and the table in the same event-thread task as save, so
		// both hold it when save runs.
		SwingUtilities.invokeAndWait(() -> {
			TransactionItem ti = line(item);
			layaway.addItem(ti);
			table.addRow(ti);
			dialog.save();
		});
	}

	/**
	 * Returns the first result row as strings, or null when there is none; callers index [0] at
	 * once, so a missing row shows up as a NullPointerException.
	 */
	private static String[] row(String sql) throws Exception {
		// A root connection on the local schema, opened per query and closed by
		// try-with-resources.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			if (!rs.next()) {
				return null;
			}
			String[] row = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				// JDBC columns count from 1, hence i + 1.
				row[i] = rs.getString(i + 1);
			}
			return row;
		}
	}

	@Test
	@Order(1)
	void itemsAreLaidAwayAndLaterAddedToWithoutTouchingSales() throws Exception {
		// an ordinary sale already holds line 1
		Transaction sale = new Transaction(customer.getId(), ModuleTestStore.owner().getId(), 0);
		sale.updateOrInsert(db);
		TransactionItem sold = line(lighter);
		sold.setParentId(sale.getId(), sale.getTimestamp());
		db.transactionLineItemInsert(0, sold, null);

		List<Object> holder = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() -> holder.add(new DialogLayaway(ModuleTestStore.owner(), customer.getId())));
		DialogLayaway dialog = (DialogLayaway) holder.get(0);
		// The dialog's private model; save fills in its id and transaction id, which are read
		// afterwards.
		Layaway layaway = (Layaway) fieldOf(dialog, "layaway");
		addAndSave(dialog, layaway, humidor);

		assertNotNull(layaway.getId());
		String[] t = row("select subtotal, tax, total, accountid from transactionlayaway where id = " + layaway.getLaTransactionId());
		// Traced for the humidor: subtotal 40.00, tax 40.00 × 0.06 = 2.40, total 42.40.
		assertEquals(40.0, Double.parseDouble(t[0]), 0.001);
		assertEquals(2.40, Double.parseDouble(t[1]), 0.001);
		assertEquals(42.40, Double.parseDouble(t[2]), 0.001);
		assertEquals(customer.getId().toString(), t[3]);
		// Compared as text, so the column's rendering "42.4" is what must match.
		assertEquals("42.4", row("select layawayAmount from layaway where id = " + layaway.getId())[0]);
		assertEquals("Desk Humidor", row("select itemName from transactionlineitemlayaway where pId = " + layaway.getLaTransactionId())[0]);
		// Sums the whole tax table, which holds only this layaway's line because this test runs
		// first.
		assertEquals(2.40, Double.parseDouble(row("select sum(taxAmount) from transactionlineitemlayawaytax")[0]), 0.001);

		// reopened later, a lighter is added
		Layaway reopened = new Layaway(layaway.getId(), layaway.getLaTransactionId(), layaway.getLaTransactionAmount(), null);
		holder.clear();
		SwingUtilities.invokeAndWait(() -> holder.add(new DialogLayaway(ModuleTestStore.owner(), reopened)));
		addAndSave((DialogLayaway) holder.get(0), reopened, lighter);
		assertEquals("2", row("select count(*) from transactionlineitemlayaway where pId = " + layaway.getLaTransactionId())[0]);
		// 42.40 plus the lighter's 10.00 and 0.60 tax gives 53.00.
		assertEquals(53.0, Double.parseDouble(row("select total from transactionlayaway where id = " + layaway.getLaTransactionId())[0]), 0.001);

		// the ordinary sale's line is as it was
		String[] saleLine = row("select pId, itemName from transactionlineitem where id = " + sold.getId());
		assertEquals(sale.getId().toString(), saleLine[0]);
		assertEquals("Torch Lighter", saleLine[1]);
		// Still a single row overall, so neither save wrote an ordinary sale line.
		assertEquals("1", row("select count(*) from transactionlineitem")[0]);
	}

	@Test
	@Order(2)
	void anItemTakenOffBeforeSavingIsNotLaidAway() throws Exception {
		// A new layaway for the same customer, so the counts below are taken under its own
		// transaction id.
		List<Object> holder = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() -> holder.add(new DialogLayaway(ModuleTestStore.owner(), customer.getId())));
		DialogLayaway dialog = (DialogLayaway) holder.get(0);
		Layaway layaway = (Layaway) fieldOf(dialog, "layaway");
		HBTable table = (HBTable) fieldOf(dialog, "tableItems");
		SwingUtilities.invokeAndWait(() -> {
			for (HBItem item : new HBItem[] { humidor, lighter }) {
				TransactionItem ti = line(item);
				layaway.addItem(ti);
				table.addRow(ti);
			}
			// the lighter was added by mistake: selected and "-", then Save
			table.selectRow(1);
			dialog.itemRemove();
			dialog.save();
		});
		assertEquals("1", row("select count(*) from transactionlineitemlayaway where pId = " + layaway.getLaTransactionId())[0]);
		// Only the humidor remains: one line, total 42.40 as in the first test.
		assertEquals(42.40, Double.parseDouble(row("select total from transactionlayaway where id = " + layaway.getLaTransactionId())[0]), 0.001);
	}

	private static Object fieldOf(Object o, String name) throws Exception {
		// Same lookup as in the other tests: the runtime class only, superclass fields are not
		// found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
