/*
 * Shows downloaded online store orders in a filterable table, with order actions on a column of
 * buttons. The constructor lays out every component through buildGUI, and init must then be called
 * to fill the three filter tables from WC_Constants.STATUS and the database, clear the loading
 * flag and run the first query. Selection changes in the filter tables, typing in the search box
 * and the clear-filter buttons all end in loadOrders, which rebuilds the order table from the
 * current filter state. Selecting orders enables the print, resync and delete actions, and HBTable
 * reports events back through the CallbackHBTable methods.
 */
package com.solvitor.modules.onlineStoreModule.gui.orders;

import com.solvitor.modules.onlineStoreModule.common.WC_Constants;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceShippingMethod;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceStoreStatus;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.OrderImporter;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PanelOnlineStoreOrders extends HBPanel implements CallbackHBTable {

	private static final long serialVersionUID = -5379791941515525834L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Used as the metadata index of the online store status filter table, so the selection
	 * callback can tell that table apart from the ones identified by the order, store status and
	 * shipping method MDI constants.
	 */
	private static final int TABLE_ONLINE_STORE_STATUS = "TABLE_ONLINE_STORE_STATUS".hashCode();
	private HBUser user = null;
	private JScrollPane spOrders = new JScrollPane();
	/**
	 * The four tables share this panel as their callback, and each one is created with a distinct
	 * metadata index that the callbacks branch on.
	 */
	private HBTable tableOrders, tableOnlineStoreStatusFilter, tableStoreStatusFilter, tableShippingMethodFilter;
	/**
	 * Replaced in buildGUI by a subclass that requests focus, so this initial instance is never
	 * added to the panel.
	 */
	private JTextField txtSearch = new JTextField();
	private HBLabel lblResults = new HBLabel("0 Online Store Orders");
	private HBPanel panel = new HBPanel("Search Customer & Store Notes", true);
	private HBButton btnPrintPackingLists = new HBButton("Print<br>Packing<br>Lists");
	private HBButton btnResyncSelectedOrders = new HBButton("Resync<br>Selected<br>Orders");
	private HBButton btnDeleteSelectedOrders = new HBButton("Delete<br>Selected<br>Orders");
	private HBLabel lblTotal = new HBLabel("");
	/**
	 * Stays true from construction until init has filled the filter tables, so any loadOrders call
	 * triggered while they are being populated or selected does nothing.
	 */
	private boolean loading = true;

	public PanelOnlineStoreOrders() {
		// A null height makes buildGUI use its default height of 898.
		this(null);
	}

	public PanelOnlineStoreOrders(Integer height) {
		LOGGER.info("Building Online Store Orders Panel - Building GUI");
		buildGUI(height);
	}

	/**
	 * Must run after construction and, for the delete button to reflect the user's rights, after
	 * setUser, since setupGUI reads the user field.
	 */
	public void init() {
		LOGGER.info("Building Online Store Orders Panel - Setting up GUI");
		setupGUI();
		LOGGER.info("Building Online Store Orders Panel - Swapping Loading Flag");
		loading = false;
		LOGGER.info("Building Online Store Orders Panel - Loading Orders");
		loadOrders();
		LOGGER.info("Building Online Store Orders Panel - Setting Focus");
		txtSearch.grabFocus();
		LOGGER.info("Building Online Store Orders Panel - DONE!");
	}

	/**
	 * Fills the three filter tables and sets the initial button states; it runs while loading is
	 * still true, so the row selection it makes does not start a query.
	 */
	private void setupGUI() {
		LOGGER.info("SETUP GUI - START");
		btnPrintPackingLists.setEnabled(false);
		btnResyncSelectedOrders.setEnabled(false);
		btnDeleteSelectedOrders.setEnabled(SystemAccess.userIsDev(user));

		LOGGER.info("SETUP GUI - ADD STATUSES");
		Integer select = null;
		// Rows are added in array order, so a row index in this table equals its index in
		// WC_Constants.STATUS; loadOrders depends on this when it maps selected rows back to
		// status strings.
		for (int x = 0; x < WC_Constants.STATUS.length; x++) {
			String status = WC_Constants.STATUS[x];
			tableOnlineStoreStatusFilter.addRow(new HBObjectString(status.toUpperCase()));
			// Keeps the last position whose status equals the second array entry, which is
			// normally row 1, and makes it the initially selected filter.
			if (status.equals(WC_Constants.STATUS[1])) {
				select = x;
			}
		}
		LOGGER.info("SETUP GUI - SELECT STATUS");
		Utils.selectRow(tableOnlineStoreStatusFilter, select);

		LOGGER.info("SETUP GUI - GET STORE STATUS");
		LinkedHashMap<Integer, WooCommerceStoreStatus> storeStatuses = SmokeUtils.getDB().wooCommerceStoreStatusGet();
		LOGGER.info("SETUP GUI - LOAD STORE STATUS");
		for (WooCommerceStoreStatus storeStatus : storeStatuses.values()) {
			tableStoreStatusFilter.addRow(storeStatus);
		}

		LOGGER.info("SETUP GUI - LOAD SHIPPING METHODS");
		for (WooCommerceShippingMethod wcsh : SmokeUtils.getDB().wooCommerceShippingMethodGet().values()) {
			tableShippingMethodFilter.addRow(wcsh);
		}
	}

	/**
	 * Only admin or dev users see the running currency total label.
	 */
	public void setUser(HBUser user) {
		this.user = user;
		lblTotal.setVisible(SystemAccess.userIsAdminOrDev(user));
	}

	/**
	 * Lays out every component at fixed pixel positions, because the layout manager is null, and
	 * wires their listeners; no data is loaded here.
	 */
	private void buildGUI(Integer heightParam) {
		int height = 898;
		if (heightParam != null) {
			height = heightParam;
		}
		// The order table starts at y 273 and leaves 9 pixels below it, so with the default height
		// of 898 the table is 898 - 273 - 9 = 616 pixels tall.
		int heightForTable = height - 273 - 9;
		setBounds(0, 0, 1868, height);
		setLayout(null);
		setBorderWidth(0);

		add(spOrders);
		spOrders.setBounds(10, 273, 1721, heightForTable);

		// user is still null at this point, because setUser can only be called after the
		// constructor returns.
		HBTableMetaData data = WooCommerceOrder.getMetaData(user, this, WooCommerceOrder.MDI_BASIC);
		tableOrders = new HBTable(data);

		spOrders.setViewportView(tableOrders);

		panel.setBounds(1120, 8, 611, 60);
		add(panel);
		panel.setLayout(null);

		// addNotify runs when the field joins a displayable hierarchy, so the search box takes
		// focus as soon as the panel is shown.
		txtSearch = new JTextField() {
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);

		txtSearch.setBounds(10, 20, 591, 29);
		panel.add(txtSearch);
		// Enter runs a reload, and so does every key release, which means each keystroke queries
		// the database again.
		txtSearch.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				loadOrders();
			}

		});
		txtSearch.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				loadOrders();
			}
		});
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSearch.setColumns(10);

		lblResults.setBounds(10, 244, 1482, 30);
		add(lblResults);
		lblResults.setFontSize(18);
		lblResults.setHorizontalAlignment(SwingConstants.LEFT);

		// TABLE ONLINE STORE STATUS
		JScrollPane spOnlineStoreStatus = new JScrollPane();
		spOnlineStoreStatus.setBounds(10, 8, 200, 215);
		add(spOnlineStoreStatus);
		tableOnlineStoreStatusFilter = new HBTable(HBObjectString.getMetaData(user, this, TABLE_ONLINE_STORE_STATUS, "<html><center>Online Store<br>Status Filter"));
		spOnlineStoreStatus.setViewportView(tableOnlineStoreStatusFilter);

		// TABLE STORE STATUS
		JScrollPane spStoreStatus = new JScrollPane();
		spStoreStatus.setBounds(220, 8, 200, 215);
		add(spStoreStatus);
		tableStoreStatusFilter = new HBTable(WooCommerceStoreStatus.getMetaData(user, this, WooCommerceStoreStatus.MDI_BASIC));
		spStoreStatus.setViewportView(tableStoreStatusFilter);
		
		// TABLE SHIPPING METHODS
		JScrollPane spShippingMethods = new JScrollPane();
		spShippingMethods.setBounds(430, 8, 200, 105);
		add(spShippingMethods);
		tableShippingMethodFilter = new HBTable(WooCommerceShippingMethod.getMetaData(user, this,WooCommerceShippingMethod.MDI_BASIC_TO_STRING_ONLY));
		spShippingMethods.setViewportView(tableShippingMethodFilter);

		HBButton btnViewOrder = new HBButton("View<br>Order");
		btnViewOrder.addActionListener(new ActionListener() {

			// Opens the editor for the single selected order, the same action a double-click on
			// the order table triggers.
			@Override
			public void actionPerformed(ActionEvent e) {
				viewOrder();
			}
		});
		btnViewOrder.setBounds(1741, 273, 127, 90);
		add(btnViewOrder);

		HBButton btnRefresh = new HBButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		btnRefresh.setBounds(1741, 8, 127, 90);
		add(btnRefresh);

		btnPrintPackingLists.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printAllPackingLists();
			}
		});
		btnPrintPackingLists.setBounds(1741, 602, 127, 90);
		add(btnPrintPackingLists);

		btnResyncSelectedOrders.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resyncSelectedOrders();
			}
		});
		btnResyncSelectedOrders.setFontSize(18);
		btnResyncSelectedOrders.setActionCommand("OK");
		btnResyncSelectedOrders.setBounds(1741, 501, 127, 90);
		add(btnResyncSelectedOrders);

		btnDeleteSelectedOrders.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteSelectedOrders();
			}
		});
		btnDeleteSelectedOrders.setFontSize(18);
		// setupGUI later enables this button for dev users, and the order table's selection
		// callback then keeps it tied to having a selection.
		btnDeleteSelectedOrders.setEnabled(false);
		btnDeleteSelectedOrders.setActionCommand("OK");
		btnDeleteSelectedOrders.setBounds(1741, 374, 127, 116);
		add(btnDeleteSelectedOrders);
		
		HBButton btnClearSelectionWooStatus = new HBButton("Clear Filters");
		btnClearSelectionWooStatus.setFontSize(14);
		btnClearSelectionWooStatus.setBorderWidth(1);
		btnClearSelectionWooStatus.setBounds(10, 222, 200, 23);
		add(btnClearSelectionWooStatus);
		
		HBButton btnClearSelectionStoreStatus = new HBButton("Clear Filters");
		btnClearSelectionStoreStatus.setFontSize(14);
		btnClearSelectionStoreStatus.setBorderWidth(1);
		btnClearSelectionStoreStatus.setBounds(220, 222, 200, 23);
		add(btnClearSelectionStoreStatus);
		
		HBButton btnClearSelectionShippingMethods = new HBButton("Clear Filters");
		btnClearSelectionShippingMethods.setFontSize(14);
		btnClearSelectionShippingMethods.setBorderWidth(1);
		btnClearSelectionShippingMethods.setBounds(430, 113, 200, 23);
		add(btnClearSelectionShippingMethods);
		
		HBButton btnClearSelectionAll = new HBButton("Clear All Filters");
		btnClearSelectionAll.setFontSize(20);
		btnClearSelectionAll.setBorderWidth(1);
		btnClearSelectionAll.setBounds(640, 8, 200, 60);
		add(btnClearSelectionAll);
		
		HBButton btnShowOrdersNeedingAttention = new HBButton("Show Active Orders");
		btnShowOrdersNeedingAttention.setFontSize(20);
		btnShowOrdersNeedingAttention.setBorderWidth(1);
		btnShowOrdersNeedingAttention.setBounds(850, 8, 200, 60);
		add(btnShowOrdersNeedingAttention);
		
		HBButton btnFindById = new HBButton("Search<br>by ID");
		btnFindById.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchById();
			}
		});
		btnFindById.setBounds(1741, 109, 127, 90);
		add(btnFindById);
		
		lblTotal.setFontSize(18);
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setBounds(1519, 244, 212, 30);
		add(lblTotal);
		
		btnClearSelectionWooStatus.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				clearSelection(tableOnlineStoreStatusFilter);
			}
		});
		btnClearSelectionStoreStatus.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				clearSelection(tableStoreStatusFilter);
			}
		});
		btnClearSelectionShippingMethods.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				clearSelection(tableShippingMethodFilter);
			}
		});
		// Only the last call reloads, so clearing all three filters runs one query instead of
		// three.
		btnClearSelectionAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				clearSelection(tableOnlineStoreStatusFilter, false);
				clearSelection(tableStoreStatusFilter, false);
				clearSelection(tableShippingMethodFilter, true);
			}
		});
		
		btnShowOrdersNeedingAttention.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showOrdersNeedingAttention();
			}
		});
	}

	/**
	 * Asks for an online store id and opens that order's editor even when the order is filtered
	 * out of the table. Afterward it re-reads the order and replaces any table row whose internal
	 * id matches.
	 */
	protected void searchById() {
		DialogIntegerInput dialogInput = new DialogIntegerInput(user, "What is the Online Store Id?");
		dialogInput.setLocationRelativeTo(this);
		dialogInput.setVisible(true);
		Integer i = dialogInput.getInputtedInteger();
		if (i != null) {
			// The entered integer is widened to long because the lookup takes the online store id
			// as a long.
			WooCommerceOrder wco = SmokeUtils.getDB().wooCommerceOrderGet((long) i.intValue());
			if (wco != null) {
				DialogOnlineStoreOrderEditor d = new DialogOnlineStoreOrderEditor(user, wco);
				d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
				d.setVisible(true);
				// Reads the order again by its online store id after the editor closes, so the
				// table shows any changes made in it.
				WooCommerceOrder updatedWCO = SmokeUtils.getDB().wooCommerceOrderGet(wco.getWooCommerceId());
				if (updatedWCO != null) {
					int row = 0;
					for (HBObject hbo : tableOrders.getObjects()) {
						if (hbo.getId().equals(updatedWCO.getId())) {
							tableOrders.updateRow(row, updatedWCO);
						}
						row++;
					}
				}
			} else {
				Utils.showMessageError("Unable to find an Online Store Order with the ID of " + i + ".");
			}
		}
	}

	/**
	 * Clears all three filters without reloading, selects the status row matching the second entry
	 * of WC_Constants.STATUS, and then reloads once. If no row text matches that status, the query
	 * runs with no filters at all.
	 */
	protected void showOrdersNeedingAttention() {
		clearSelection(tableOnlineStoreStatusFilter, false);
		clearSelection(tableStoreStatusFilter, false);
		clearSelection(tableShippingMethodFilter, false);
		
		Integer indexToSelect = null;
		int i = 0;
		for (HBObject hbo : tableOnlineStoreStatusFilter.getObjects()) {
			HBObjectString hboString = (HBObjectString)hbo;
			// Row text was upper-cased when setupGUI added it, so the constant must be upper-cased
			// too for the match to succeed.
			if (hboString.toString().equals(WC_Constants.STATUS[1].toUpperCase())) {
				indexToSelect = i;
			}
			i++;
		}
		if ( indexToSelect != null ) {
			tableOnlineStoreStatusFilter.selectRow(indexToSelect, false);
		}
		loadOrders();
	}

	protected void clearSelection(HBTable table) {
		clearSelection(table, true);
	}
	
	/**
	 * Pass false when more filter changes follow, so the caller can run a single loadOrders at the
	 * end.
	 */
	protected void clearSelection(HBTable table, boolean reloadOrders) {
		table.clearSelection();
		if ( reloadOrders ) {
			loadOrders();			
		}
	}

	/**
	 * Deletes each selected order after a yes answer, then downloads new orders and reloads the
	 * table.
	 */
	protected void deleteSelectedOrders() {
		int confirmResult = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to delete the " + tableOrders.getSelectedRowCount() + " Orders?</html>", "Delete Orders?", JOptionPane.YES_NO_OPTION);
		if (confirmResult == JOptionPane.YES_OPTION) {
			DatabaseAccessLocal db = SmokeUtils.getDB();
			for (HBObject hbo : tableOrders.getSelectedObjects()) {
				WooCommerceOrder wco = (WooCommerceOrder) hbo;
				wco.delete(db);
			}
			refresh();
		}
	}

	/**
	 * Caches one API client per e-commerce site id for the panel's lifetime, so resyncing several
	 * orders from one site reuses a single client.
	 */
	private HashMap<Integer, WooCommerceAPI> wooAPIs = new HashMap<Integer, WooCommerceAPI>();

	/**
	 * Resyncs each selected order through OrderImporter with the API client for that order's site.
	 * Afterward it refreshes the table and restores the normal cursor.
	 */
	protected void resyncSelectedOrders() {
		int confirmResult = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to resync the " + tableOrders.getSelectedRowCount() + " Orders?<br><br>This will delete the transaction and rebuild it.</html>", "Resync Orders?", JOptionPane.YES_NO_OPTION);
		if (confirmResult == JOptionPane.YES_OPTION) {
			Utils.setWaitCursor();
			DatabaseAccessLocal db = SmokeUtils.getDB();
			for (HBObject hbo : tableOrders.getSelectedObjects()) {
				WooCommerceOrder wooCommerceOrder = (WooCommerceOrder) hbo;
				WooCommerceAPI woo = getWooAPI(wooCommerceOrder.getECommSiteId());
				OrderImporter.resyncOrder(db, woo, wooCommerceOrder, user);
			}
			refresh();
			Utils.setDefaultCursor();
		}
	}

	/**
	 * Lazily creates and caches the client; a null site id is cached like any other key.
	 */
	private WooCommerceAPI getWooAPI(Integer eCommSiteId) {
		WooCommerceAPI api = wooAPIs.get(eCommSiteId);
		if (api == null) {
			api = new WooCommerceAPI(eCommSiteId);
			wooAPIs.put(eCommSiteId, api);
		}
		return api;
	}

	/**
	 * Prints every selected order in table selection order; nothing happens when no order is
	 * selected.
	 */
	protected void printAllPackingLists() {
		for (HBObject hbo : tableOrders.getSelectedObjects()) {
			WooCommerceOrder wco = (WooCommerceOrder) hbo;
			wco.print(user);
		}
	}

	/**
	 * Starts the online store order download before reloading, so the table can include orders the
	 * download has already stored.
	 */
	private void refresh() {
		SmokeUtils.triggerOnlineStoreOrderDownloads();
		loadOrders();
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Only double-clicks on the order table open an order; double-clicks on the filter tables
		// are ignored.
		if (table.getMetaDataIndex() == WooCommerceOrder.MDI_BASIC) {
			viewOrder();
		}
	}

	/**
	 * Shows a message when no order is selected. Otherwise it opens the editor, then re-reads the
	 * order by its online store id and replaces only the selected row.
	 */
	protected void viewOrder() {
		HBObject hbo = tableOrders.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select an order.");
		} else {
			WooCommerceOrder wco = (WooCommerceOrder) hbo;
			DialogOnlineStoreOrderEditor d = new DialogOnlineStoreOrderEditor(user, wco);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);
			// Refresh
			WooCommerceOrder updatedWCO = SmokeUtils.getDB().wooCommerceOrderGet(wco.getWooCommerceId());
			if (updatedWCO != null) {
				tableOrders.updateSelectedRow(updatedWCO);
			}
		}
	}

	public void grabFocusToSearchBox() {
		panel.grabFocus();
		txtSearch.grabFocus();
	}

	/**
	 * Rebuilds the order table from the three filter tables and the search text and updates both
	 * result labels. It returns the new row index of the order that was selected before the
	 * reload, or 0 when that order is gone, nothing was selected, or loading is still true.
	 */
	protected int loadOrders() {
		int rowToSelect = 0;
		if (!loading) {
			Utils.setWaitCursor(this);
			Integer orderIdToSelect = null;
			// The selected order's id is captured before the table is cleared, since clearing
			// discards the selection.
			if (tableOrders.getSelectedObject() != null) {
				orderIdToSelect = tableOrders.getSelectedObject().getId();
			}
			tableOrders.clear();
			
			// Online Store Status
			int[] statusOnlineStore = tableOnlineStoreStatusFilter.getSelectedRows();
			ArrayList<String> statusOnlineStoreAL = new ArrayList<>();
			// Selected row indices double as WC_Constants.STATUS indices; this holds because
			// setupGUI added the rows in array order and never reorders them.
			for (int statusOnlineStoreId : statusOnlineStore) {
				statusOnlineStoreAL.add(WC_Constants.STATUS[statusOnlineStoreId].toUpperCase());
			}
			String onlineStoreStatusAsString = Utils.convertCollectionToString(statusOnlineStoreAL, ", ");
			
			// Store Status
			LinkedList<HBObject> selectedStatusStore = tableStoreStatusFilter.getSelectedObjects();
			// Store status ids are sent to the query, while their upper-cased names are kept only
			// for the results label.
			int[] statusStore = new int[selectedStatusStore.size()];
			ArrayList<String> statusStoreAL = new ArrayList<>();
			int i = 0;
			for(HBObject statusStoreHBObject : selectedStatusStore) {
				WooCommerceStoreStatus statusStoreObject = (WooCommerceStoreStatus)statusStoreHBObject;
				statusStoreAL.add(statusStoreObject.toString().toUpperCase());
				statusStore[i++] = statusStoreObject.getId();
			}
			String storeStatusAsString = Utils.convertCollectionToString(statusStoreAL, ", ");
			
			// Search Filter
			String search = txtSearch.getText();
			
			// Shipping Methods
			LinkedHashMap<Integer, WooCommerceShippingMethod> shippingMethodMap = getSelectedShippingMethods();
			// Ids are copied in the map's insertion order; duplicate ids were already merged when
			// getSelectedShippingMethods built the map.
			int[] shippingMethods = new int[shippingMethodMap.size()];
			int index = 0;
			for(WooCommerceShippingMethod wcsh : shippingMethodMap.values()) {
				shippingMethods[index] = wcsh.getId();
				index++;
			}
			String shippingMethodAsString = Utils.convertCollectionToString(shippingMethodMap.values(), ", ");
			
			// Ok, select the orders
			LinkedHashMap<Integer, WooCommerceOrder> orders = SmokeUtils.getDB().wooCommerceOrdersGet(statusOnlineStore, statusStore, shippingMethods, search, null, null);
			int count = 0;
			double total = 0;
			for (WooCommerceOrder order : orders.values()) {
				LOGGER.info(count + "/" + orders.size() + " -> Order #" + order.getWooCommerceId());
				tableOrders.addRow(order);
				// For example, if the previously selected order is now the third row added,
				// rowToSelect becomes 2.
				if (orderIdToSelect != null && order.getId().equals(orderIdToSelect)) {
					rowToSelect = count;
				}
				count++;
				// Sums order totals as a double; two orders of 10.00 and 5.50 give 15.5, which
				// CURRENCY then formats for display.
				total += order.getTotal();
			}
			String statusDisplay = "";
			// Each filter part appears in the label only when that filter has values, so with
			// nothing selected and an empty search the label reads just the count, such as 0
			// Online Store Orders.
			if (onlineStoreStatusAsString != null && onlineStoreStatusAsString.length() > 0) {
				statusDisplay = " [Online Store Status: " + onlineStoreStatusAsString + "]";
			}
			if (storeStatusAsString != null && storeStatusAsString.length() > 0) {
				statusDisplay = statusDisplay + " [In Store Status: " + storeStatusAsString + "]";
			}
			String searchFilterDisplay = "";
			if (search.length() > 0) {
				searchFilterDisplay = " [Search Term: " + search + "]";
			}
			String shippingMethodDisplay = "";
			if (shippingMethodAsString != null) {
				shippingMethodDisplay = " [Shipping Method Filter: " + shippingMethodAsString + "]";
			}
			// The total goes to its own label, which setUser shows only to admin or dev users, and
			// is kept out of the results text.
			String totalDisplay = " [Total: " + Constants.CURRENCY.format(total) + "]";
			lblResults.setText(count + " Online Store Orders" + statusDisplay + shippingMethodDisplay + searchFilterDisplay);
			lblTotal.setText(totalDisplay);
			Utils.setDefaultCursor(this);
		}
		return rowToSelect;
	}

	/**
	 * Collects the selected shipping methods keyed by id, keeping selection order and merging
	 * entries that share an id.
	 */
	private LinkedHashMap<Integer, WooCommerceShippingMethod> getSelectedShippingMethods() {
		LinkedHashMap<Integer, WooCommerceShippingMethod> map = new LinkedHashMap<Integer, WooCommerceShippingMethod>();
		for(HBObject hbo : tableShippingMethodFilter.getSelectedObjects()) {
			WooCommerceShippingMethod wcsh = (WooCommerceShippingMethod)hbo;
			map.put(wcsh.getId(), wcsh);
		}
		return map;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if ( table.getMetaDataIndex() == WooCommerceShippingMethod.MDI_BASIC_TO_STRING_ONLY || table.getMetaDataIndex() == TABLE_ONLINE_STORE_STATUS || table.getMetaDataIndex() == WooCommerceStoreStatus.MDI_BASIC ) {
			if ( selectedObject != null ) {
				loadOrders();
			}
		} else if (table.getMetaDataIndex() == WooCommerceOrder.MDI_BASIC) {
			btnPrintPackingLists.setEnabled(selectedObject != null);
			btnResyncSelectedOrders.setEnabled(selectedObject != null);
			// Delete needs both a selected order and a dev user; print and resync only need a
			// selected order.
			btnDeleteSelectedOrders.setEnabled(selectedObject != null && SystemAccess.userIsDev(user));
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
