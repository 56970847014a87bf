package com.solvitor.smoke.pos.aaaMainMethods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.PIN;
import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.call;
import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.field;
import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.taken;
import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.type;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogOwnerSetup;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStation;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStore;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.lang.reflect.Field;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sun.misc.Unsafe;

/**
 * The start of the program (Main) on a fresh database: the first run's store, station and owner
 * setup saved through the setup screens' own save logic and found by a second start's checks, then
 * the licence check refusing with the empty global stand-in. The tests run in this order on one
 * pair of databases; StationUser answers the modal windows the screens open.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MainStartTest {

	@BeforeAll
	static void freshDatabases() throws Exception {
		// Each class gets its own named databases, so the ordered tests here share one fresh pair,
		// and test 1 starts from nothing saved.
		TestDatabases.create("mainstart");
		ThreadCheckInternet.updateMethod(1); // work offline: no test reaches the internet
		// StationUser starts before any screen is built, since an unanswered modal window blocks
		// the thread that opened it.
		StationUser.start();
	}

	@AfterAll
	static void dropDatabases() throws Exception {
		TestDatabases.drop();
	}

	@Test
	@Order(1)
	void firstRunSavesStoreStationAndOwnerAndASecondStartAsksNothing() throws Exception {
		HBUser system = (HBUser) SystemAccess.getSolvitorBAEUser();
		assertNull(SmokeUtils.getStore());
		assertNull(SmokeUtils.getStation());
		// A fresh database has no owner yet; the second start's checkOwner must find the one saved
		// below.
		assertThrows(ExceptionSmokeBasic.class, () -> SystemAccess.getOwnerWithException());

		// the new store as DialogSetupStore.checkStore saves it once support's licence code is typed
		new Store("Corner Shop", Store.cleanSuffix("Corner"), Store.getDatabaseUpdatedTo(null), "2155550100",
				SmokeUtils.generateToroApiKey()).updateOrInsert(SmokeUtils.getDB());
		// Reset before reading back, so the store returned is the row just inserted.
		SmokeUtils.resetStore();
		Store registered = SmokeUtils.getStore();
		assertFalse(registered.isValid()); // no address yet: Main opens the store screen

		DialogSetupStore storeScreen = new DialogSetupStore(system, registered);
		type(storeScreen, "txtStreetAddress", "100 Main St");
		type(storeScreen, "txtCity", "Philadelphia");
		type(storeScreen, "txtState", "PA");
		type(storeScreen, "txtPhoneNumber", "215-555-0199");
		type(storeScreen, "txtLat", "39.9526");
		type(storeScreen, "txtLong", "-75.1652");
		// "19I27" holds a letter and is refused as not an integer, "191270" has six digits and is
		// refused, and only "19127" saves; each refused save leaves the store invalid.
		type(storeScreen, "txtZip", "19I27");
		call(storeScreen, "saveStore");
		assertEquals(List.of("Zip must be an integer."), taken());
		assertFalse(SmokeUtils.getStore().isValid());
		type(storeScreen, "txtZip", "191270");
		call(storeScreen, "saveStore");
		assertEquals(List.of("Zip must be 5 digits."), taken());
		type(storeScreen, "txtZip", "19127");
		call(storeScreen, "saveStore");
		assertEquals(List.of(), taken());
		storeScreen.dispose();

		DialogSetupStation stationScreen = new DialogSetupStation(system, (Station) null);
		// A null station makes the screen save a new one; the only window it opens is the printers
		// question.
		call(stationScreen, "saveStation", false);
		assertEquals(List.of("Do you want to setup the printers for this station?"), taken());
		stationScreen.dispose();

		DialogOwnerSetup ownerScreen = new DialogOwnerSetup();
		type(ownerScreen, "txtFirstName", "Dana");
		type(ownerScreen, "txtLastName", "Owner");
		type(ownerScreen, "txtEmail", "dana@example.com");
		type(ownerScreen, "txtPhoneNumber", "2155550100");
		((HBTable) field(ownerScreen, "table")).selectRow(3, false);
		call(ownerScreen, "saveAccount", false, true);
		// Without a birthday the save stops before asking for anything else.
		assertEquals(List.of("Must provide a birthday."), taken());
		((PanelDateComponent) field(ownerScreen, "dateBirthday")).setDate(new DateTime(1980, 4, 15, 0, 0));
		call(ownerScreen, "saveAccount", false, true);
		// The two password inputs are answered with PIN, which becomes the owner's password
		// checked at the end.
		assertEquals(List.of("DialogPasswordInput", "DialogPasswordInput"), taken());
		ownerScreen.dispose();

		// a second start: what the first one saved is read back, and Main's checks ask nothing
		SmokeUtils.resetStore();
		SmokeUtils.resetStation();
		SMoKEMetaData.reload();
		// Main's constructor is the whole start, so the checks run on an instance built without
		// it.
		Main main = mainWithoutStarting();
		assertTrue((Boolean) call(main, "checkStore", system));
		assertTrue((Boolean) call(main, "checkStation", system));
		assertTrue((Boolean) call(main, "checkOwner"));
		// An empty list shows that none of the three checks opened a window.
		assertEquals(List.of(), taken());

		Store store = SmokeUtils.getStore();
		assertEquals("100 Main St", store.getStreetAddress());
		assertEquals("19127", store.getZip());
		assertEquals(store.getId(), SmokeUtils.getStation().getStoreId());
		HBUser owner = SystemAccess.getOwnerWithException();
		assertEquals("Dana", owner.getFirstName());
		assertEquals(PIN, owner.getPassword());
		assertEquals("Verizon", owner.getPhoneServiceProvider());
	}

	@Test
	@Order(2)
	void licenceCheckRefusesWithoutALicenceInTheGlobalStandIn() throws Exception {
		ThreadCheckInternet.updateMethod(0); // online, as far as the program can tell
		Station station = SmokeUtils.getStation();
		// This station has no config in the local or global database, so the licence check has
		// nothing to find.
		assertNull(SmokeUtils.updateStationConfig(station));
		assertNull(SmokeUtils.getDB().stationConfigGet(station));

		Main main = mainWithoutStarting();
		// Fields of an instance from allocateInstance hold their defaults, so the check is given a
		// splash screen to use.
		main.splash = new SplashScreen();
		// A refused licence returns null after the one message below.
		assertNull(call(main, "checkForSuspension", true));
		assertEquals(List.of("Check Internet Connection! Could not locate license!\n\nContact Support!"), taken());
		main.splash.dispose();
		// Back to the offline mode set in freshDatabases.
		ThreadCheckInternet.updateMethod(1);
	}

	/** Main with none of its start run: its constructor is the whole start. */
	private static Main mainWithoutStarting() throws Exception {
		// Unsafe.allocateInstance makes a Main without running any constructor. The Unsafe
		// instance is read from its private static field theUnsafe.
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (Main) ((Unsafe) f.get(null)).allocateInstance(Main.class);
	}
}
