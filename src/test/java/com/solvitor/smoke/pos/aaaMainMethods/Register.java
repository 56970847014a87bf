package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.threads.ThreadClock;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLogin;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogReceipt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;

/**
 * Test support: the register (MainTouchScreen with its MainFunctionsTS) on fresh databases, set up
 * the way the setup screens leave a store (store, station with a manually opened drawer, the
 * station's row in the global stand-in, an owner user with an account), and a clerk thread that
 * answers the modal dialogs the register opens: the login takes the cashier's PIN, the receipt
 * dialog is kept (its receipt) and closed with "No Receipt", scripted answers are used where a
 * test gives one, and every other dialog is noted and closed.
 */
public final class Register {

	public static final String PIN = "4321";

	public static DatabaseAccessLocal db;
	public static Store store;
	public static Station station;
	public static HBUser cashier;
	public static MainTouchScreen frame;
	public static MainFunctionsTS mf;
	public static ProductType accessories;
	public static Brand brand;

	/** Texts of the dialogs the clerk closed without a scripted answer. */
	public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/** The receipts the receipt dialog was opened with. */
	public static final List<ReceiptMainClass> receipts = Collections.synchronizedList(new ArrayList<ReceiptMainClass>());

	/**
	 * Scripted answers, tried in the order added; each is used once.
	 */
	private static final ConcurrentLinkedDeque<Answer> answers = new ConcurrentLinkedDeque<Answer>();
	private static Thread clerk;

	private Register() {
	}

	private static final class Answer {
		final String match;
		final Consumer<Window> act;

		Answer(String match, Consumer<Window> act) {
			this.match = match;
			this.act = act;
		}
	}

	public static void open(String name) throws Exception {
		// The clerk starts first, since a modal dialog opened with nobody answering would block
		// its caller.
		startClerk();
		TestDatabases.create(name);
		ThreadCheckInternet.updateMethod(1); // work offline: no test reaches the internet
		db = SmokeUtils.getDB();
		store = new Store(null, "Test Shop", null, "1 Market St", "Philadelphia", "PA", "19103", "2155550100", null, null, null, null,
				null, null, null, null, null, null, 0, false, null, 0, null, 0, true, "TS", null);
		store.updateOrInsert(db);
		File share = new File("share");
		share.mkdirs();
		// drawer type 5: opened by hand, the register shows the change due
		station = new Station(null, Utils.getComputerName(), store, "Register 1", 1, "", true, new LinkedHashSet<Integer>(),
				share.getAbsolutePath() + File.separator, 5, 0, null, null, null, null, null, null);
		station.updateOrInsert(db);
		// the station's own row in the global stand-in, as the maker registers a station
		new StationConfig(null, store.getId(), station.getId(), true, Utils.getComputerName(), false, StationConfig.getStationTypeText(0), 0,
				false, null, new DateTime(), null, null, null, null, null, null, null, null, null, null).updateOrInsert(SmokeUtils.getDatabaseGlobal());

		// the owner, as DialogOwnerSetup saves one: an account, then the user made from it
		HBAccount account = new HBAccount(null, HBAccount.updateId("Pat", "Clerk", "2155550101"), "Pat", "Clerk", "pat@example.com", 2155550101L,
				null, -1);
		account.updateOrInsert(db);
		cashier = new HBUser(account, -1);
		cashier.setAccessLevel(SystemAccess.ACCESS_GROUP_ADMIN_USER_DEV_ONLY);
		cashier.setPassword(PIN);
		cashier.setCompLimit(100.0);
		cashier.setDiscountLimit(100);
		cashier.updateOrInsert(db);

		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		accessories = new ProductType();
		accessories.setActive(true);
		accessories.setName("Accessories");
		accessories.setMarkupToMSRP(0.5);
		accessories.setMarkupToRetail(0.0);
		accessories.setMaxDiscount(0.5);
		accessories.setReturnable(true);
		accessories.updateOrInsert(db);

		// the look and feel settings the setup leaves, and sales credited to the cashier
		SMoKEProperties.setValue("color_rgb_base", "40,40,40");
		SMoKEProperties.setValue("color_rgb_accent", "200,200,200");
		SMoKEProperties.setValue("color_rgb_primary", "0,0,128");
		SMoKEProperties.setValue("transaction_sales_employee_use_employee_doing_transaction", true);
		// The property is saved and the loaded metadata is set directly, since the metadata is not
		// reloaded here.
		SMoKEMetaData.setSalesEmployeeUseEmployeeDoingTransaction(true);
		// Applied before the frame is built, so its components are made with these settings.
		SmokeUtils.initLookAndFeel();

		// Built on the event thread; the clerk answers its login with PIN.
		SwingUtilities.invokeAndWait(() -> frame = new MainTouchScreen(db));
		// mainFunctions is private, so it is read by reflection.
		Field f = MainTouchScreen.class.getDeclaredField("mainFunctions");
		f.setAccessible(true);
		mf = (MainFunctionsTS) f.get(frame);
		// the station's clock ends the program for its daily maintenance (5:00 to 5:05), which
		// would end this JVM in a run at that time; no test reads the clock's time or weather
		((ThreadClock) field(mf, "threadClock")).stop();
	}

	public static void close() throws SQLException {
		// The clerk is stopped first, so nothing answers dialogs while the databases are dropped.
		clerk.interrupt();
		TestDatabases.drop();
	}

	/** An item sold singly, made as the item creator makes one, with its opening quantity on hand. */
	public static HBItem item(String name, ProductType pt, double cost, double retail, long barcode, int qoh) throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<Integer, Double>();
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<Integer, Long>();
		barcodes.put(1, barcode);
		return HBItem.createAndSave(db, cashier.getId(), pt, brand.getId(), name, 1, cost, retail, markups, barcodes,
				new LinkedHashMap<Integer, String>(), false, qoh);
	}

	/**
	 * Runs a register action on the event thread, as its button would, and waits for it to end; an
	 * action that hangs fails after ScreenAnswers.PATIENCE_MS instead of holding up the run.
	 */
	public static void run(Runnable action) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(action, null);
		// invokeLater with a timed get, unlike invokeAndWait, lets a hung action fail the test
		// instead of waiting for ever.
		SwingUtilities.invokeLater(task);
		try {
			task.get(ScreenAnswers.PATIENCE_MS, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			// The action's own exception is passed on as the cause, not hidden inside
			// ExecutionException.
			throw new InvocationTargetException(e.getCause());
		} catch (TimeoutException e) {
			// The message lists the dialogs closed so far, to show where the action stopped.
			throw new IllegalStateException("the register action did not finish; dialogs closed meanwhile: " + seen);
		}
	}

	/** The customer's ID, scanned before the sale (the items here are for 21 and over). */
	public static void customerAged(int age) throws Exception {
		run(() -> mf.setBirthday(new IDScanResult("Customer", null, null, "PA", null, new DateTime().minusYears(age), null, age, "MANUAL",
				cashier.getId())));
	}

	/** Clears the register for a new sale by a customer of 30. */
	public static void newSale() throws Exception {
		run(() -> mf.clearTransaction());
		// Cleared so sawMessage and failure messages hold only this sale's dialogs.
		seen.clear();
		customerAged(30);
	}

	/** A sale of one scanned item paid through the payment dialog; returns the sale's id. */
	public static int sell(long barcode, String type, String... amountButtons) throws Exception {
		scan(barcode);
		pay(type, amountButtons);
		run(() -> mf.addPayment());
		return lastSale();
	}

	/** Scans a barcode into the sale. */
	public static void scan(long barcode) throws Exception {
		run(() -> mf.addItemFromBarcode(String.valueOf(barcode), true));
	}

	/**
	 * The next modal dialog whose class name or text contains match is answered by act (run on
	 * the event thread).
	 */
	public static void answer(String match, Consumer<Window> act) {
		answers.add(new Answer(match, act));
	}

	/** Answers the next payment dialog: clicks the payment type, the amount buttons, then OK. */
	public static void pay(String type, String... amountButtons) {
		answer("DialogAddPayment", w -> {
			click(w, type);
			for (String b : amountButtons) {
				click(w, b);
			}
			click(w, "OK");
		});
	}

	/** Clicks the button of the window whose text (html removed) starts with text. */
	public static void click(Container c, String text) {
		AbstractButton b = find(c, text);
		if (b == null) {
			throw new IllegalStateException("No button " + text);
		}
		b.doClick();
	}

	/** A private field of a screen, such as one of its text fields. */
	public static Object field(Object o, String name) {
		// getDeclaredField sees only one class's fields, so the search climbs the superclasses;
		// the subclass's field wins over a superclass field of the same name.
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("No field " + name);
	}

	/** Calls a method of a screen without arguments, as its button does. */
	public static Object call(Object o, String name) {
		// Only methods without parameters are found; the search climbs the superclasses as field
		// does.
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				java.lang.reflect.Method m = k.getDeclaredMethod(name);
				m.setAccessible(true);
				return m.invoke(o);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (ReflectiveOperationException e) {
				// An exception thrown by the method itself arrives here as
				// InvocationTargetException and is wrapped too.
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("No method " + name);
	}

	/** Types text into the named text field of a screen. */
	public static void type(Object screen, String fieldName, String text) {
		((JTextField) field(screen, fieldName)).setText(text);
	}

	/**
	 * Depth first over every nested container; a match that is itself a container is still
	 * searched.
	 */
	public static <T> void collect(Container c, Class<T> k, List<T> out) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x)) {
				out.add(k.cast(x));
			}
			if (x instanceof Container) {
				collect((Container) x, k, out);
			}
		}
	}

	private static AbstractButton find(Container c, String text) {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		collect(c, AbstractButton.class, buttons);
		for (AbstractButton b : buttons) {
			// Tags become spaces and spaces are collapsed before matching:
			// "<html>Pay<br>Cash</html>" reads "Pay Cash". The first match in depth-first order
			// wins.
			if (b.getText() != null && b.getText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim().startsWith(text)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Only label texts are gathered, with html removed as in find.
	 */
	public static String texts(Container c) {
		StringBuilder sb = new StringBuilder();
		List<Component> all = new ArrayList<Component>();
		collect(c, Component.class, all);
		for (Component x : all) {
			if (x instanceof JLabel && ((JLabel) x).getText() != null) {
				sb.append(((JLabel) x).getText()).append(' ');
			}
		}
		return sb.toString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	/** The dialogs closed since the last call whose text contains part. */
	public static boolean sawMessage(String part) {
		// Iterating a synchronizedList needs its lock held by hand, because the clerk adds to seen
		// on another thread.
		synchronized (seen) {
			for (String s : seen) {
				if (s.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The id of the last sale saved. */
	public static int lastSale() throws SQLException {
		// The sale with the highest id is taken as the last one saved.
		return (int) number("select max(id) from transaction");
	}

	/** Types into the text field of an input dialog (JOptionPane) and presses OK. */
	public static void typeAndOk(Window w, String text) {
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(w, JTextField.class, fields);
		// The first text field found is used; a dialog without one throws.
		fields.get(0).setText(text);
		click(w, "OK");
	}

	/** The last receipt the sale offered the customer, as printed lines. */
	public static String lastReceipt() {
		// Throws if no receipt dialog has been opened yet.
		return String.join("\n", receipts.get(receipts.size() - 1).getPrinterArrayList());
	}

	/** Runs a query on the local database and returns its first row's values. */
	public static List<Object> row(String query) throws SQLException {
		// Each call opens and closes its own connection to the local schema.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			List<Object> values = new ArrayList<Object>();
			// A query with no rows gives an empty list, on which number's get(0) throws.
			if (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					values.add(rs.getObject(i));
				}
			}
			return values;
		}
	}

	public static double number(String query) throws SQLException {
		Object o = row(query).get(0);
		// SQL NULL reads as 0, as max(id) gives on an empty table.
		return o == null ? 0 : ((Number) o).doubleValue();
	}

	/** The clerk answers each modal dialog that comes up once it has settled (ScreenAnswers.keepAnswering). */
	private static void startClerk() {
		// Only modal dialogs are answered; other windows are left alone.
		clerk = ScreenAnswers.keepAnswering("clerk", w -> w instanceof Dialog && ((Dialog) w).isModal(), Register::handle);
	}

	private static void handle(Window w) {
		// The dialog may have closed before the clerk reached it.
		if (!w.isShowing()) {
			return;
		}
		// An answer's match may hit the class name, the title or any label text, for example
		// "DialogAddPayment".
		String text = w.getClass().getSimpleName() + ": " + ((Dialog) w).getTitle() + ": " + texts(w);
		for (Answer a : answers) {
			if (text.contains(a.match)) {
				// Removed before acting, so a dialog opened by the act cannot reuse the same
				// answer; the concurrent deque allows removal while iterating.
				answers.remove(a);
				a.act.accept(w);
				return;
			}
		}
		if (w instanceof DialogLogin) {
			// The initializer block collects the dialog's password fields into the list, and the
			// first one is used.
			JPasswordField pf = new ArrayList<JPasswordField>() {
				private static final long serialVersionUID = 1L;
				{
					collect(w, JPasswordField.class, this);
				}
			}.get(0);
			pf.setText(PIN);
			for (KeyListener kl : pf.getKeyListeners()) {
				// setText fires no key event, so a key release is sent to each listener to make
				// the dialog act on the PIN.
				kl.keyReleased(new KeyEvent(pf, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, '1'));
			}
			return;
		}
		// After its receipt is kept, the receipt dialog is still noted and closed below.
		if (w instanceof DialogReceipt) {
			try {
				Field f = DialogReceipt.class.getDeclaredField("receiptForTransaction");
				f.setAccessible(true);
				receipts.add((ReceiptMainClass) f.get(w));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		seen.add(text);
		// Disposing the modal dialog releases the caller blocked on it.
		w.dispose();
	}
}
