/*
 * Drives the online store module's Swing screens against a local online-store server that `setUp`
 * starts once and every test shares. The `field` helper reads a screen's private components by
 * reflection, and `saveSite` fills in and saves the site editor on the event thread; each test
 * saves its own site through it. The order tests follow one path: the order JSON is put into the
 * local store, both modules are paid for, this station is made the sync station, and the site
 * factory is reloaded. A `WooCommerceAPI` then fetches the orders and `OrderImporter` stores them.
 * Only after that are the screens built, and they read the order from the database.
 */
package com.solvitor.modules.onlineStoreModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteProductTypeRules;
import com.solvitor.modules.onlineStoreModule.gui.orders.DialogOnlineStoreOrderEditor;
import com.solvitor.modules.onlineStoreModule.gui.orders.DialogOnlineStoreOrderFraudDetermination;
import com.solvitor.modules.onlineStoreModule.gui.orders.DialogOnlineStoreOrderViewer;
import com.solvitor.modules.onlineStoreModule.gui.orders.PanelOnlineStoreOrders;
import com.solvitor.modules.onlineStoreModule.gui.settings.DialogECommSiteEditor;
import com.solvitor.modules.onlineStoreModule.gui.settings.DialogECommSites;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.OrderImporter;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import standin.LocalServers;
import standin.LocalWooCommerce;

import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The online store module's screens: a site set up on the site editor and listed on the sites
 * screen, a product type's rules for the site, and the orders screen showing an order imported
 * from the online store, filtered by its status, and put on hold from the order screen.
 */
public class OnlineStoreScreensTest {

	/**
	 * Module numbers handed to `ModuleTestStore.pay` before orders are imported.
	 */
	private static final int MODULE_ONLINE_STORE = 8;
	private static final int MODULE_ORDER_INTEGRATION = 10;

	/**
	 * Local online store; each saved site points at its `websiteAddress`, and the tests put orders
	 * into it and read back its records.
	 */
	private static LocalWooCommerce shop;
	/**
	 * The store owner, who opens every screen in these tests.
	 */
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		// The server starts before the store is created, and stays up for every test.
		shop = LocalServers.startOnlineStore();
		ModuleTestStore.create("osscreens");
		user = ModuleTestStore.owner();
		// Both order-integration options are set to false before any test imports an order.
		SMoKEProperties.setValue("order_integration_auto_print_new_orders", false);
		SMoKEProperties.setValue("order_integration_send_sms_to_new_customers", false);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * `getDeclaredField` looks only at the object's own class, not its superclasses, so the name
	 * must be declared on the runtime class. A missing or unreadable field becomes an
	 * `IllegalStateException`.
	 */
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

	/** The site editor as the sites screen's New button opens it, filled in and saved. */
	private static ECommSite saveSite(String name, String address, boolean active) throws Exception {
		// This single-slot array carries the saved site out of the event-thread lambda.
		ECommSite[] saved = new ECommSite[1];
		SwingUtilities.invokeAndWait(() -> {
			// The short name is the site name with spaces removed, cut to 5 characters and
			// upper-cased, so "Web Store" gives "WEBST". A name under 5 characters once spaces are
			// removed would make `substring` throw.
			DialogECommSiteEditor d = new DialogECommSiteEditor(user, null);
			((HBTextField) field(d, "txtWebsiteName")).setText(name);
			((HBTextField) field(d, "txtWebsiteNameShort")).setText(name.replace(" ", "").substring(0, 5).toUpperCase());
			((HBTextField) field(d, "txtWebsiteAddress")).setText(address);
			((HBTextField) field(d, "txtWooCommerceKey")).setText("ck_key");
			((HBTextField) field(d, "txtWooCommerceSecret")).setText("cs_secret");
			((HBTextField) field(d, "txtWordpressUsername")).setText("wp_user");
			((HBTextField) field(d, "txtWordpressPassword")).setText("wp_password");
			((HBCheckBox) field(d, "cbActive")).setSelected(active);
			((AbstractButton) field(d, "btnSave")).doClick();
			// The site is read after Save; its id stays null when the editor refused to save.
			saved[0] = d.geteCommSite();
		});
		return saved[0];
	}

	@Test
	void aSiteIsSetUpAndListed() throws Exception {
		// an address typed with its scheme is refused and nothing is saved
		ModuleTestStore.CLOSED_MESSAGES.clear();
		assertNull(saveSite("Refused Site", "https://" + shop.websiteAddress(), true).getId());
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.get(0).contains("No http:// or www needed"));

		ECommSite site = saveSite("Web Store", shop.websiteAddress(), true);
		// Any refusal message is printed with the failure, to show why no id was given.
		assertNotNull(site.getId(), ModuleTestStore.CLOSED_MESSAGES.toString());
		// An inactive site, which the sites screen hides while "Show Active Only" is ticked.
		saveSite("Old Store", "old.example/", false);

		int[] rows = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			DialogECommSites d = new DialogECommSites(user);
			// On the sites screen, this table lists the sites.
			HBTable table = field(d, "tableProductType");
			// This first count is taken with the filter as the screen opens it.
			rows[0] = table.getRowCount();
			((HBCheckBox) field(d, "chckbxShowActiveOnly")).doClick();
			// This second count is taken after the click, with the box now unticked.
			rows[1] = table.getRowCount();
			d.dispose();
		});
		// the inactive site shows only with "Show Active Only" unticked
		assertEquals(SmokeUtils.getDB().eCommSitesGet(true).size(), rows[0]);
		// The click adds exactly one row, the inactive "Old Store"; sites from other tests are all
		// active and are counted the same both times.
		assertEquals(rows[0] + 1, rows[1]);
	}

	@Test
	void anImportedOrderIsShownOnTheOrdersScreen() throws Exception {
		ECommSite site = saveSite("Order Site", shop.websiteAddress(), true);
		// Order 9100 is in processing, has no line items and one local-pickup shipping line.
		shop.put("orders", "{\"id\":9100,\"status\":\"processing\",\"customer_id\":0,\"currency\":\"USD\","
				+ "\"date_created\":\"2026-12-01T10:00:00\",\"date_modified\":\"2026-12-01T10:05:00\",\"total\":\"12.50\",\"total_tax\":\"0.50\","
				+ "\"payment_method\":\"cod\",\"customer_ip_address\":\"203.0.113.9\","
				+ "\"billing\":{\"first_name\":\"Olga\",\"last_name\":\"Online\",\"address_1\":\"3 Elm St\",\"city\":\"Philadelphia\","
				+ "\"state\":\"PA\",\"postcode\":\"19127\",\"country\":\"US\",\"email\":\"olga@example.test\",\"phone\":\"(215) 555-0166\"},"
				+ "\"shipping\":{\"first_name\":\"Olga\",\"last_name\":\"Online\",\"address_1\":\"3 Elm St\",\"city\":\"Philadelphia\","
				+ "\"state\":\"PA\",\"postcode\":\"19127\",\"country\":\"US\"},\"line_items\":[],\"shipping_lines\":[{\"id\":2,"
				+ "\"method_id\":\"local_pickup\",\"method_title\":\"Local pickup\",\"total\":\"0.00\",\"total_tax\":\"0.00\"}],"
				+ "\"coupon_lines\":[],\"refunds\":[],\"meta_data\":[]}");
		ModuleTestStore.pay(MODULE_ONLINE_STORE);
		ModuleTestStore.pay(MODULE_ORDER_INTEGRATION);
		// This station is made the sync station before the import.
		SmokeUtils.setSyncStation();
		// Reloading lets the factory find the site saved just above by its id.
		ECommSiteFactory.reload();
		WooCommerceAPI woo = new WooCommerceAPI(ECommSiteFactory.getECommSiteById(site.getId()));
		// The orders that `ordersGet(1)` fetches from the local store are imported and stored.
		OrderImporter.importOrders(woo, woo.ordersGet(1));
		// The import stored order 9100 in the database.
		assertNotNull(SmokeUtils.getDB().wooCommerceOrderGet(9100L));

		String[] shown = new String[3];
		int[] rows = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			DialogOnlineStoreOrderViewer d = new DialogOnlineStoreOrderViewer(user);
			PanelOnlineStoreOrders panel = field(d, "panel");
			HBTable orders = field(panel, "tableOrders");
			// the screen opens on the orders being processed
			rows[0] = orders.getRowCount();
			shown[0] = ((HBLabel) field(panel, "lblResults")).getText();
			// the clerk picks "completed" instead
			HBTable statuses = field(panel, "tableOnlineStoreStatusFilter");
			statuses.setRowSelectionInterval(3, 3);
			rows[1] = orders.getRowCount();
			shown[1] = ((HBLabel) field(panel, "lblResults")).getText();
			d.dispose();
		});
		// The screen opens showing the one processing order and finds none in the completed
		// status.
		assertEquals(1, rows[0]);
		assertTrue(shown[0].startsWith("1 Online Store Orders [Online Store Status: PROCESSING]"), shown[0]);
		assertEquals(0, rows[1]);
		assertTrue(shown[1].contains("COMPLETED"), shown[1]);

		// the order opened from the screen and put on hold: the online store is told, the order saved
		WooCommerceOrder order = SmokeUtils.getDB().wooCommerceOrderGet(9100L);
		SwingUtilities.invokeAndWait(() -> {
			// The order is opened straight from the database in its editor, the same screen the
			// orders list opens.
			DialogOnlineStoreOrderEditor d = new DialogOnlineStoreOrderEditor(user, order);
			shown[2] = d.getTitle();
			((JComboBox<?>) field(d, "cboOnlineStoreStatus")).setSelectedIndex(2);
			// Save is found by its text with HTML tags stripped, because the button label may be
			// wrapped in markup.
			ScreenAnswers.find(d.getContentPane(), HBButton.class).stream().filter(b -> b.getText().replaceAll("<[^>]*>", "").equals("Save"))
					.findFirst().get().doClick();
		});
		assertTrue(shown[2].startsWith("Online Store Order #9100"), shown[2]);
		// Choosing index 2 and saving sets the order to "on-hold" in the local store's records.
		assertEquals("on-hold", shop.records("orders").get(9100L).get("status").asText());
		// The same choice is saved on the stored order as status 2.
		assertEquals(Integer.valueOf(2), SmokeUtils.getDB().wooCommerceOrderGet(9100L).getStatusWoo());
	}

	@Test
	void theRiskReviewShowsBothAddressesOnTheAddressCheck() throws Exception {
		ECommSite site = saveSite("Risk Site", shop.websiteAddress(), true);
		// Order 9102 uses the same first and last name on billing and shipping but different
		// street, city, state and postcode.
		shop.put("orders", "{\"id\":9102,\"status\":\"processing\",\"customer_id\":0,\"currency\":\"USD\","
				+ "\"date_created\":\"2026-12-02T10:00:00\",\"date_modified\":\"2026-12-02T10:05:00\",\"total\":\"30.00\",\"total_tax\":\"0.00\","
				+ "\"payment_method\":\"cod\",\"customer_ip_address\":\"203.0.113.9\","
				+ "\"billing\":{\"first_name\":\"Rita\",\"last_name\":\"Risk\",\"address_1\":\"5 Pine St\",\"city\":\"Philadelphia\","
				+ "\"state\":\"PA\",\"postcode\":\"19127\",\"country\":\"US\",\"email\":\"rita@example.test\",\"phone\":\"(215) 555-0177\"},"
				+ "\"shipping\":{\"first_name\":\"Rita\",\"last_name\":\"Risk\",\"address_1\":\"9 Bay Rd\",\"city\":\"Camden\","
				+ "\"state\":\"NJ\",\"postcode\":\"08102\",\"country\":\"US\"},\"line_items\":[],\"shipping_lines\":[],"
				+ "\"coupon_lines\":[],\"refunds\":[],\"meta_data\":[]}");
		ModuleTestStore.pay(MODULE_ONLINE_STORE);
		ModuleTestStore.pay(MODULE_ORDER_INTEGRATION);
		SmokeUtils.setSyncStation();
		ECommSiteFactory.reload();
		WooCommerceAPI woo = new WooCommerceAPI(ECommSiteFactory.getECommSiteById(site.getId()));
		OrderImporter.importOrders(woo, woo.ordersGet(1));
		// The same import path as the order-screen test, now for order 9102.
		WooCommerceOrder order = SmokeUtils.getDB().wooCommerceOrderGet(9102L);

		// the order screen's risk review: the billing and shipping addresses explain the address check
		String[] tips = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			DialogOnlineStoreOrderFraudDetermination d = new DialogOnlineStoreOrderFraudDetermination(user, order);
			// The tooltips are read from the risk review's match labels.
			tips[0] = ((HBLabel) field(d, "lblAddressMatchLabel")).getToolTipText();
			tips[1] = ((HBLabel) field(d, "lblNameMatchLabel")).getToolTipText();
			d.dispose();
		});
		assertNotNull(tips[0]);
		// The address check's tip lists both the billing and the shipping address.
		assertTrue(tips[0].contains("Billing: ") && tips[0].contains("Shipping: "), tips[0]);
		// The name label has no tip for this order, whose billing and shipping names are the same.
		assertNull(tips[1], tips[1]);
	}

	@Test
	void aProductTypeIsHiddenOnlineBelowAThreshold() throws Exception {
		ECommSite site = saveSite("Rules Site", shop.websiteAddress(), true);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Humidors");
		productType.setMarkupToMSRP(0.5);
		productType.setMarkupToRetail(0.0);
		// Saving the product type gives it the id that the site's rules are keyed on.
		productType.updateOrInsert(SmokeUtils.getDB());
		// the product type added to the site with the default rules (the Add button)
		new ECommSiteProductTypeRules(productType.getId(), site.getId()).updateOrInsert(SmokeUtils.getDB());
		// Reloading lets the rules screen see the rule just added for this site.
		ECommSiteFactory.reload();

		// Earlier messages are cleared, so the assertion below sees the refusal first.
		ModuleTestStore.CLOSED_MESSAGES.clear();
		SwingUtilities.invokeAndWait(() -> {
			DialogOnlineStoreItemRules d = new DialogOnlineStoreItemRules(user, ECommSiteFactory.getECommSiteById(site.getId()));
			HBTable rules = field(d, "tableProductTypes");
			// Row 0 is the only product type added to this site, so selecting it targets that
			// rule.
			rules.setRowSelectionInterval(0, 0);
			((HBTextField) field(d, "txtQOHThreshold")).setText("5");
			// a threshold with nothing chosen to do below it is refused
			d.applyChanges();
			((AbstractButton) field(d, "rdQOHThresholdHide")).setSelected(true);
			// With Hide chosen, the second apply saves the threshold.
			d.applyChanges();
			d.dispose();
		});
		// The first message shown is the refusal from the apply made before any action was chosen.
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.get(0).contains("Must select what to do if the QOH for an item is below the specified threshold."));
		// Reloading reads the saved rules back from the database, not from the screen.
		ECommSiteFactory.reload();
		ECommSiteProductTypeRules saved = ECommSiteFactory.getECommSiteById(site.getId()).getProductTypeRules(productType.getId());
		assertEquals(Integer.valueOf(5), saved.getQohRequired());
		// The threshold of 5 is saved, and choosing Hide stores the below-threshold action as 2.
		assertEquals(Integer.valueOf(2), saved.getInventoryUnderQOHThreshold());
	}
}
