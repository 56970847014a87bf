/*
 * Lists the order lines of one chosen item that fall between a start and end date: purchase order,
 * return and wholesale invoice lines, filtered by status checkboxes. The constructor registers
 * access codes, lays out the widgets, groups the checkboxes, applies the initial selection and the
 * access-based visibility, then loads the table. Picking an item by ID or by search, changing
 * either date, or clicking any status box runs refresh. refresh queries each document type, wraps
 * each line with its parent's account name, date and status, and merges the results into one
 * table. Double-clicking a row or pressing View Details opens the editor for that row's document.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBCheckboxGroup;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderDetailsWithDetailedInformation;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryReturnEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInvoiceEditor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements the date callback so either date panel can trigger a refresh, and the table callback
 * so a double-clicked row opens its document.
 */
public class DialogReportItemPurchaseOrdersAndInvoices extends SMoKEDialogWithEscape implements
    CallbackRefreshAfterDateChange, CallbackHBTable {

    private static final long serialVersionUID = 6677016178847164984L;

    /**
     * Opens the dialog on its own with no user, no item and no preselected statuses, over the last
     * five months. With a null item the table stays empty until one is chosen.
     */
    public static void main(String[] args) {
	DateTime start = DateTime.now().minusMonths(5);
	DateTime end = DateTime.now();
	DialogReportItemPurchaseOrdersAndInvoices d = new DialogReportItemPurchaseOrdersAndInvoices(null, start, end,
	    null, null);
	d.setVisible(true);
    }

    /**
     * The item whose lines are listed. While it is null, refresh returns at once.
     */
    private HBItem item = null;

    /**
     * Used for every lookup here: the order-line queries, the parent documents and item search by
     * ID.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    private final HBPanel contentPanel = new HBPanel(new Object());

    private HBLabel lblItem = new HBLabel("Item");
    private HBLabel lblBrand = new HBLabel("Brand");
    private HBLabel lblItemSku = new HBLabel("Item Sku");

    private HBTable tableOrdersWholesaleReturn;

    private PanelDateComponent startPanel = null;
    private PanelDateComponent endPanel = null;

    /**
     * The checkbox labels double as the status names that initCheckboxes matches when it decides
     * which boxes to show.
     */
    private HBCheckBox chckbxPO_Pending = new HBCheckBox("PENDING"); // 0x0
    private HBCheckBox chckbxPO_Manual = new HBCheckBox("MANUAL"); // 0x1
    private HBCheckBox chckbxPO_Ordered = new HBCheckBox("ORDERED"); // 0x2
    private HBCheckBox chckbxPO_Received = new HBCheckBox("RECEIVED"); // 0x3
    private HBCheckBox chckbxPO_Verified = new HBCheckBox("VERIFIED"); // 0x4

    private HBCheckBox chckbxRET_Returned = new HBCheckBox("RETURNED"); // 1x0
    private HBCheckBox chckbxRET_Verified = new HBCheckBox("VERIFIED"); // 1x1
    private HBCheckBox chckbxRET_Pending = new HBCheckBox("PENDING"); // 1x2

    private HBCheckBox chckbxWI_Pending = new HBCheckBox("DRAFT"); // 2x0
    private HBCheckBox chckbxWI_Backordered = new HBCheckBox("BACKORDERED"); // 2x1
    private HBCheckBox chckbxWI_Ordered = new HBCheckBox("ORDERED"); // 2x2
    private HBCheckBox chckbxWI_Invoiced = new HBCheckBox("INVOICED"); // 2x3
    private HBCheckBox chckbxWI_Partial_Payment = new HBCheckBox("PARTIAL PAYMENT"); // 2x4
    private HBCheckBox chckbxWI_Paid = new HBCheckBox("PAID"); // 2x5

    /**
     * Purchase order statuses are split into two groups that go to the same purchase order query
     * as separate arguments.
     */
    private HBCheckboxGroup cbPurchaseOrdersDateRequired = new HBCheckboxGroup();
    private HBCheckboxGroup cbPurchaseOrdersNoDate = new HBCheckboxGroup();
    private HBCheckboxGroup cbWholesaleInvoices = new HBCheckboxGroup();
    private HBCheckboxGroup cbReturns = new HBCheckboxGroup();

    /**
     * typesToSelect maps a document type (0 purchase orders, 1 returns, 2 wholesale invoices) to
     * the status names to check at start; null leaves every box unchecked. buildGUI must run
     * before setupGUI, because setupGUI ends in a refresh that reads the date panels and fills the
     * table.
     */
    public DialogReportItemPurchaseOrdersAndInvoices(HBUser user, DateTime start, DateTime end, HBItem item,
	HashMap<Integer, String[]> typesToSelect) {
	super(user);
	// Registers the access codes this dialog works with; initCheckboxes checks the same codes to
	// decide which status boxes the user may see.
	super.addAccesses(AC.AC_PURCHASE_ORDERS_VIEW_PENDING);
	super.addAccesses(AC.AC_PURCHASE_ORDERS_VIEW_MANUAL);
	super.addAccesses(AC.AC_PURCHASE_ORDERS_VIEW_ORDERED);
	super.addAccesses(114);
	super.addAccesses(116);
	super.addAccesses(115);
	super.addAccesses(AC.AC_ORDER_RETURN_VIEW_PENDING);
	super.addAccesses(AC.AC_ORDER_RETURN_VIEW_VERIFIED);
	super.addAccesses(AC.AC_WHOLESALE_INVOICE_VIEW_PENDING);
	super.addAccesses(AC.AC_WHOLESALE_INVOICE_VIEW_ORDERED);
	super.addAccesses(AC.AC_WHOLESALE_INVOICE_VIEW_VERIFIED);

	this.item = item;
	buildGUI(start, end); // setup all of the GUI content (builds)
	setupGUI(typesToSelect); // sets which buttons are selected and populate table (refreshes table)
    }

    /**
     * The groups are filled here because initCheckboxes needs them to apply selection, visibility
     * and listeners. setItem then performs the first table load.
     */
    private void setupGUI(HashMap<Integer, String[]> typesToSelect) {
	cbPurchaseOrdersNoDate.add(chckbxPO_Pending);
	cbPurchaseOrdersNoDate.add(chckbxPO_Manual);
	cbPurchaseOrdersNoDate.add(chckbxPO_Ordered);

	cbPurchaseOrdersDateRequired.add(chckbxPO_Received);
	cbPurchaseOrdersDateRequired.add(chckbxPO_Verified);

	cbWholesaleInvoices.add(chckbxWI_Pending);
	cbWholesaleInvoices.add(chckbxWI_Backordered);
	cbWholesaleInvoices.add(chckbxWI_Ordered);
	cbWholesaleInvoices.add(chckbxWI_Invoiced);
	cbWholesaleInvoices.add(chckbxWI_Partial_Payment);
	cbWholesaleInvoices.add(chckbxWI_Paid);

	cbReturns.add(chckbxRET_Returned);
	cbReturns.add(chckbxRET_Verified);
	cbReturns.add(chckbxRET_Pending);

	initCheckboxes(typesToSelect);

	setItem(item);
    }

    /**
     * Places every component with absolute bounds on null layouts, so moving or resizing one means
     * editing its coordinates by hand.
     */
    private void buildGUI(DateTime start, DateTime end) {
	setTitle("View Purchase Orders & Wholesale Invoices");
	setBounds(0, 0, 1920, 1000);

	getContentPane().setLayout(new BorderLayout());
	contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	getContentPane().add(contentPanel, BorderLayout.CENTER);
	contentPanel.setLayout(null);

	lblBrand.setVerticalAlignment(SwingConstants.TOP);
	lblBrand.setHorizontalAlignment(SwingConstants.CENTER);
	lblBrand.setFont(new Font("Tahoma", Font.PLAIN, 28));
	lblBrand.setBounds(10, 13, 1360, 40);
	contentPanel.add(lblBrand);

	lblItemSku.setBounds(10, 91, 1360, 40);
	contentPanel.add(lblItemSku);
	lblItemSku.setVerticalAlignment(SwingConstants.TOP);
	lblItemSku.setHorizontalAlignment(SwingConstants.CENTER);
	lblItemSku.setFont(new Font("Tahoma", Font.PLAIN, 28));

	lblItem.setVerticalAlignment(SwingConstants.TOP);
	lblItem.setHorizontalAlignment(SwingConstants.CENTER);
	lblItem.setFont(new Font("Tahoma", Font.PLAIN, 28));
	lblItem.setBounds(10, 56, 1360, 40);
	contentPanel.add(lblItem);

	JScrollPane scrollPane = new JScrollPane();
	scrollPane.setBounds(10, 241, 1890, 624);
	contentPanel.add(scrollPane);

	// The table's columns come from the detailed order-line metadata. Passing this dialog as the
	// callback routes double-clicks back to viewPO.
	tableOrdersWholesaleReturn = new HBTable(
	    OrderDetailsWithDetailedInformation.getTableMetaData(user, this,
		OrderDetailsWithDetailedInformation.MDI_BASIC));
	scrollPane.setViewportView(tableOrdersWholesaleReturn);

	{
	    HBButton okButton = new HBButton("Close");
	    okButton.setBounds(1246, 876, 260, 80);
	    contentPanel.add(okButton);
	    okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    close();
		}
	    });
	    okButton.setActionCommand("OK");
	    // Making Close the default button means Enter closes the dialog.
	    getRootPane().setDefaultButton(okButton);
	}

	{
	    HBButton button = new HBButton("<html><center>View Details</html>");
	    button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    viewPO();
		}
	    });
	    button.setFont(new Font("Tahoma", Font.PLAIN, 18));
	    button.setBounds(10, 877, 260, 83);
	    contentPanel.add(button);
	}

	HBButton btnfindCigarbyId = new HBButton("<html><center>Find Item<br>by ID</html>");
	btnfindCigarbyId.setBounds(1403, 13, 105, 57);
	contentPanel.add(btnfindCigarbyId);
	btnfindCigarbyId.setFont(new Font("Tahoma", Font.PLAIN, 18));

	HBButton btnselectcigar = new HBButton("<html><center>Select<br>Item</html>");
	btnselectcigar.setBounds(1403, 81, 105, 57);
	contentPanel.add(btnselectcigar);
	btnselectcigar.setFont(new Font("Tahoma", Font.PLAIN, 18));
	{
	    // Both date panels report changes to this dialog, and any change reloads the table.
	    startPanel = new PanelDateComponent("Start", start, true, false, false);
	    startPanel.setBounds(10, 142, 344, 57);
	    contentPanel.add(startPanel);
	    startPanel.setCallback(this);

	    endPanel = new PanelDateComponent("End", end, true, false, false);
	    endPanel.setBounds(356, 142, 344, 64);
	    contentPanel.add(endPanel);
	    endPanel.setCallback(this);
	}
	{
	    HBPanel panelPurchaseOrder = new HBPanel("Purchase Order Status", true, true);
	    panelPurchaseOrder.setLayout(null);
	    panelPurchaseOrder.setBounds(710, 142, 179, 88);
	    contentPanel.add(panelPurchaseOrder);

	    chckbxPO_Pending.setBounds(6, 17, 80, 20);
	    panelPurchaseOrder.add(chckbxPO_Pending);

	    chckbxPO_Manual.setBounds(6, 40, 80, 20);
	    panelPurchaseOrder.add(chckbxPO_Manual);

	    chckbxPO_Ordered.setBounds(6, 61, 80, 20);
	    panelPurchaseOrder.add(chckbxPO_Ordered);

	    chckbxPO_Received.setBounds(88, 17, 86, 20);
	    panelPurchaseOrder.add(chckbxPO_Received);

	    chckbxPO_Verified.setBounds(88, 40, 86, 20);
	    panelPurchaseOrder.add(chckbxPO_Verified);
	}

	{
	    HBButton button = new HBButton("Select All", true);
	    button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    selectCheckboxes(true);
		}
	    });
	    button.setBounds(1351, 149, 117, 35);
	    contentPanel.add(button);
	    button.setFontSize(12);
	}
	{
	    HBButton button = new HBButton("Unselect All", true);
	    button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    selectCheckboxes(false);
		}
	    });
	    button.setBounds(1351, 195, 117, 35);
	    contentPanel.add(button);
	    button.setFontSize(12);
	}

	{
	    HBPanel panelWholesaleInvoice = new HBPanel("Wholesale Invoice Status", true, true);
	    panelWholesaleInvoice.setLayout(null);
	    panelWholesaleInvoice.setBounds(899, 142, 253, 88);
	    contentPanel.add(panelWholesaleInvoice);

	    chckbxWI_Pending.setBounds(6, 17, 80, 20);
	    panelWholesaleInvoice.add(chckbxWI_Pending);

	    chckbxWI_Ordered.setBounds(6, 40, 80, 20);
	    panelWholesaleInvoice.add(chckbxWI_Ordered);

	    chckbxWI_Backordered.setBounds(6, 61, 103, 20);
	    panelWholesaleInvoice.add(chckbxWI_Backordered);

	    chckbxWI_Invoiced.setBounds(111, 17, 86, 20);
	    panelWholesaleInvoice.add(chckbxWI_Invoiced);

	    chckbxWI_Partial_Payment.setBounds(111, 40, 132, 20);
	    panelWholesaleInvoice.add(chckbxWI_Partial_Payment);

	    chckbxWI_Paid.setBounds(111, 61, 86, 20);
	    panelWholesaleInvoice.add(chckbxWI_Paid);
	}

	{
	    HBPanel panelReturn = new HBPanel("Return Status", true, true);
	    panelReturn.setLayout(null);
	    panelReturn.setBounds(1162, 142, 179, 88);
	    contentPanel.add(panelReturn);

	    chckbxRET_Returned.setBounds(6, 38, 86, 20);
	    panelReturn.add(chckbxRET_Returned);

	    chckbxRET_Pending.setBounds(6, 17, 80, 20);
	    panelReturn.add(chckbxRET_Pending);

	    chckbxRET_Verified.setBounds(6, 61, 86, 20);
	    panelReturn.add(chckbxRET_Verified);
	}
	btnselectcigar.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		chooseItemSku();
	    }
	});
	btnfindCigarbyId.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		findItemSkuByItemId();
	    }

	});
    }

    /**
     * Backs the Select All and Unselect All buttons, applying one state to all four groups
     * together.
     */
    protected void selectCheckboxes(boolean selected) {
	cbPurchaseOrdersNoDate.setSelectedOnAll(selected);
	cbPurchaseOrdersDateRequired.setSelectedOnAll(selected);
	cbReturns.setSelectedOnAll(selected);
	cbWholesaleInvoices.setSelectedOnAll(selected);
    }

    /**
     * Opens the editor that matches the selected row's type: 0 is a purchase order, 2 a wholesale
     * invoice, 1 a return. Any other type, or no selected row, only shows a message. Purchase
     * orders and returns get their detail lines loaded first, using the same type codes as the
     * queries in refresh. If that load fails, the error is shown and the editor still opens.
     */
    protected void viewPO() {
	HBObject hbo = tableOrdersWholesaleReturn.getSelectedObject();
	if (hbo != null) {
	    OrderDetailsWithDetailedInformation item = (OrderDetailsWithDetailedInformation) hbo;
	    if (item.getType() == 0) {
		PurchaseOrder po = db.getPurchaseOrderById(item.getId());
		try {
		    po.setOrderDetails(db.orderDetailsGetForParentId(0, po.getId()));
		} catch (ExceptionSmokeBasic e) {
		    Utils.showMessageError(e);
		}
		DialogInventoryPurchaseOrderEditor d = new DialogInventoryPurchaseOrderEditor(user, po, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	    } else if (item.getType() == 2) {
		WholesaleInvoice wi = db.getInvoice(item.getId());
		DialogWholesaleInvoiceEditor d = new DialogWholesaleInvoiceEditor(user, wi);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	    } else if (item.getType() == 1) {
		Return ret = db.getReturnById(item.getId());
		try {
		    ret.setOrderDetails(db.orderDetailsGetForParentId(1, ret.getId()));
		} catch (ExceptionSmokeBasic e) {
		    Utils.showMessageError(e);
		}
		DialogInventoryReturnEditor d = new DialogInventoryReturnEditor(user, ret);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	    } else {
		JOptionPane.showMessageDialog(this, "Contact support to be able to open this type.");
	    }

	} else {
	    JOptionPane.showMessageDialog(this, "Must select a row.");
	}
    }

    protected void findItemSkuByItemId() {
	// Cancelling the prompt yields null, and nothing happens. Input is trimmed, so " 42 " looks up
	// item 42, while "abc" shows the number message.
	String input = JOptionPane.showInputDialog(this, "What is the ID?");
	if (input != null) {
	    try {
		int id = Integer.parseInt(input.trim());
		HBItem item = db.itemGetFromId(id);
		if (item != null) {
		    setItem(item);
		} else {
		    JOptionPane.showMessageDialog(this, "No item was located.");
		}
	    } catch (NumberFormatException ex) {
		JOptionPane.showMessageDialog(this, "ID must be a number");
	    }

	}
    }

    protected void chooseItemSku() {
	// The chosen item is read right after setVisible returns. A null result keeps the current item
	// and table.
	DialogFindItem dialog = new DialogFindItem(user, 1, null, 0);
	dialog.setLocationRelativeTo(this);
	dialog.setVisible(true);

	HBItem item = dialog.getItem();
	if (item != null) {
	    setItem(item);
	}
    }

    /**
     * A null item is ignored, so a failed or cancelled lookup leaves the screen unchanged. The
     * brand name comes from the cached brand map keyed by the item's brand ID. The SKU label is
     * cleared, and every successful change reloads the table.
     */
    private void setItem(HBItem item) {
	if (null != item) {
	    lblBrand.setText(SMoKEMetaData.getBrands().get(item.getBrandId()).getName());
	    lblItem.setText(item.getItemName());
	    lblItemSku.setText("");
	    this.item = item;
	    this.refresh();
	}
    }

    /**
     * Reads both dates and the checked status names, runs the queries for each document type that
     * has at least one checked status, then rebuilds the table from scratch. With nothing checked,
     * no query runs and the table is simply cleared. A failing query shows its error, and the
     * remaining types still load.
     */
    private void refresh() {
	// nothing to look up until an item has been chosen
	if (item == null) {
	    return;
	}
	DateTime start = startPanel.getDateTime();
	DateTime end = endPanel.getDateTime();

	LinkedHashSet<String> selectedTypesPurchaseOrdersDateRequired = cbPurchaseOrdersDateRequired
	    .getSelectedButtonsActionCommands();
	LinkedHashSet<String> selectedTypesPurchaseOrdersNoDate = cbPurchaseOrdersNoDate
	    .getSelectedButtonsActionCommands();
	LinkedHashSet<String> selectedTypesWholesaleInvoices = cbWholesaleInvoices.getSelectedButtonsActionCommands();
	LinkedHashSet<String> selectedTypesReturns = cbReturns.getSelectedButtonsActionCommands();

	LinkedList<OrderDetailsWithDetailedInformation> purchaseOrders = new LinkedList<OrderDetailsWithDetailedInformation>();
	LinkedList<OrderDetailsWithDetailedInformation> wholesaleInvoices = new LinkedList<OrderDetailsWithDetailedInformation>();
	LinkedList<OrderDetailsWithDetailedInformation> returns = new LinkedList<OrderDetailsWithDetailedInformation>();

	if (selectedTypesPurchaseOrdersDateRequired.size() > 0 || selectedTypesPurchaseOrdersNoDate.size() > 0) {
	    try {
		// Both purchase order status sets go into a single type 0 call. Each returned line then
		// loads its parent order for the account name, company invoice ID, received date and
		// status.
		LinkedList<OrderDetails> puchaseOrdersOrderDetails = db.orderDetailsGet(0,
		    null, item.getItemId(), null, start, end, true, selectedTypesPurchaseOrdersDateRequired,
		    selectedTypesPurchaseOrdersNoDate, true);
		for (OrderDetails poOD : puchaseOrdersOrderDetails) {
		    PurchaseOrder po = db.getPurchaseOrderById(poOD.getParentId());
		    OrderDetailsWithDetailedInformation odDetails = new OrderDetailsWithDetailedInformation(poOD,
			po.getCompanyOrWholesaleAccount().getName(), po.getCompanyInvoiceId(),
			po.getDateOrderReceived(), po.getStatus());
		    purchaseOrders.add(odDetails);
		}
	    } catch (ExceptionSmokeBasic e) {
		Utils.showMessageError(e);
	    }
	}
	if (selectedTypesWholesaleInvoices.size() > 0) {
	    try {
		// Wholesale lines are fetched with one type 2 query per checked status, each using a
		// one-element set. For example, INVOICED and PAID checked together make two calls whose
		// results are appended in turn.
		for (String type : selectedTypesWholesaleInvoices) {
		    LinkedHashSet<String> types = new LinkedHashSet<String>();
		    types.add(type);
		    LinkedList<OrderDetails> wholesaleOrderDetails = db.orderDetailsGet(
			2, null, item.getItemId(), null, start, end, true, types, null,
			true);
		    for (OrderDetails wOD : wholesaleOrderDetails) {
			WholesaleInvoice wi = db.getInvoice(wOD.getParentId());
			OrderDetailsWithDetailedInformation odDetails = new OrderDetailsWithDetailedInformation(wOD,
			    wi.getCompanyOrWholesaleAccount().getName(), null,
			    wi.getDateToUseForCalculatingInventory(), wi.getStatus());
			wholesaleInvoices.add(odDetails);
		    }
		}
	    } catch (ExceptionSmokeBasic e) {
		Utils.showMessageError(e);
	    }
	}

	if (selectedTypesReturns.size() > 0) {
	    try {
		// Returns use a single type 1 call. Their row date is the parent's date used for inventory
		// calculation.
		LinkedList<OrderDetails> returnOrderDetails = db.orderDetailsGet(1, null,
		    item.getItemId(), null, start, end, true, selectedTypesReturns, null, true);
		for (OrderDetails rOD : returnOrderDetails) {
		    Return r = db.getReturnById(rOD.getParentId());
		    OrderDetailsWithDetailedInformation odDetails = new OrderDetailsWithDetailedInformation(rOD,
			r.getCompanyOrWholesaleAccount().getName(), null, r.getDateToUseForCalculatingInventory(),
			r.getStatus());
		    returns.add(odDetails);
		}
	    } catch (ExceptionSmokeBasic e) {
		Utils.showMessageError(e);
	    }
	}

	// combine all the items into one single set
	HashMap<String, OrderDetailsWithDetailedInformation> items = new HashMap<String, OrderDetailsWithDetailedInformation>();
	// stickCount nets the quantities over the dated rows: purchase order lines add and all others
	// subtract. For example, purchases of 24, a wholesale of 10 and a return of 4 give 10.
	// purchased, wholesaled and returned total each type on its own.
	int stickCount = 0;
	int purchased = 0;
	int returned = 0;
	int wholesaled = 0;

	// A running counter is appended to each timestamp key, so two lines with the same time get
	// different keys and neither overwrites the other in the map.
	int mapCount = 0;
	for (OrderDetailsWithDetailedInformation item : purchaseOrders) {
	    // Purchase order lines with no date stay out of the map and out of purchased. They are
	    // placed at the top of the table further down.
	    if (item.getDateTime() != null) {
		items.put(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(item.getDateTime().getMillis())
		    + mapCount++, item);
		purchased += item.getTotalItems();
	    }
	}
	// Wholesale and return lines always go into the map, keyed by their date.
	for (OrderDetailsWithDetailedInformation item : wholesaleInvoices) {
	    items.put(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(item.getDateTime().getMillis())
		+ mapCount++, item);
	    wholesaled += item.getTotalItems();
	}
	for (OrderDetailsWithDetailedInformation item : returns) {
	    items.put(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(item.getDateTime().getMillis())
		+ mapCount++, item);
	    returned += item.getTotalItems();
	}
	// The merged map is passed through Utils.sortByKey before its values fill the table.
	items = (HashMap<String, OrderDetailsWithDetailedInformation>) Utils.sortByKey(items);

	// sort everything together and count
	tableOrdersWholesaleReturn.clear();
	// Undated purchase order lines are added first, ahead of all the dated rows.
	for (OrderDetailsWithDetailedInformation item : purchaseOrders) {
	    if (item.getDateTime() == null) {
		tableOrdersWholesaleReturn.addRow(item);
	    }
	}

	for (OrderDetailsWithDetailedInformation item : items.values()) {
	    tableOrdersWholesaleReturn.addRow(item);

	    if (item.getType() == 0) {
		stickCount += item.getTotalItems();
	    } else {
		stickCount -= item.getTotalItems();
	    }
	}

	// Restores the normal cursor once the table has been rebuilt.
	Utils.setDefaultCursor(this);
    }

    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
	refresh();
    }

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
	HBObject selectedCellObject) {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	viewPO();
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    /**
     * The status names the current user may see for each document type, filled by initCheckboxes
     * from the access checks.
     */
    private HashSet<String> typesToShowPurchaseOrders = null;
    private HashSet<String> typesToShowWholesaleInvoices = null;
    private HashSet<String> typesToShowReturns = null;

    /**
     * This one listener is shared by every status checkbox. As a field initializer it is assigned
     * before the constructor body runs, so it already exists when initCheckboxes attaches it, even
     * though it is declared further down.
     */
    private ActionListener refreshListener = new ActionListener() {

	@Override
	public void actionPerformed(ActionEvent e) {
	    refresh();
	}
    };

    /**
     * Builds the permitted status sets from the user's access rights, applies the initial
     * selection, shows the permitted boxes and then wires refresh to every box. BACKORDERED,
     * PARTIAL PAYMENT and PAID are added for wholesale invoices without any access check.
     */
    private void initCheckboxes(HashMap<Integer, String[]> typesToSelect) {
	typesToShowWholesaleInvoices = new HashSet<String>();

	typesToShowWholesaleInvoices.add("BACKORDERED");
	typesToShowWholesaleInvoices.add("PARTIAL PAYMENT");
	typesToShowWholesaleInvoices.add("PAID");
	if (SystemAccess.allowed(AC.AC_WHOLESALE_INVOICE_VIEW_PENDING, user).isTrue()) {
	    typesToShowWholesaleInvoices.add("DRAFT");
	}
	if (SystemAccess.allowed(AC.AC_WHOLESALE_INVOICE_VIEW_ORDERED, user).isTrue()) {
	    typesToShowWholesaleInvoices.add("ORDERED");
	}
	if (SystemAccess.allowed(AC.AC_WHOLESALE_INVOICE_VIEW_VERIFIED, user).isTrue()) {
	    typesToShowWholesaleInvoices.add("INVOICED");
	}

	typesToShowPurchaseOrders = new HashSet<String>();
	if (SystemAccess.allowed(AC.AC_PURCHASE_ORDERS_VIEW_PENDING, user).isTrue()) {
	    typesToShowPurchaseOrders.add("PENDING");
	}
	if (SystemAccess.allowed(AC.AC_PURCHASE_ORDERS_VIEW_MANUAL, user).isTrue()) {
	    typesToShowPurchaseOrders.add("MANUAL");
	}
	if (SystemAccess.allowed(AC.AC_PURCHASE_ORDERS_VIEW_ORDERED, user).isTrue()) {
	    typesToShowPurchaseOrders.add("ORDERED");
	}
	if (SystemAccess.allowed(114, user).isTrue()) {
	    typesToShowPurchaseOrders.add("RECEIVED");
	}
	if (SystemAccess.allowed(116, user).isTrue()) {
	    typesToShowPurchaseOrders.add("VERIFIED");
	}

	typesToShowReturns = new HashSet<String>();
	if (SystemAccess.allowed(115, user).isTrue()) {
	    typesToShowReturns.add("RETURNED");
	}
	if (SystemAccess.allowed(AC.AC_ORDER_RETURN_VIEW_PENDING, user).isTrue()) {
	    typesToShowReturns.add("PENDING");
	}
	if (SystemAccess.allowed(AC.AC_ORDER_RETURN_VIEW_VERIFIED, user).isTrue()) {
	    typesToShowReturns.add("VERIFIED");
	}

	// With no selection map, every box starts unchecked, so the first refresh runs no query and
	// leaves the table empty.
	if (typesToSelect == null) {
	    cbPurchaseOrdersDateRequired.setSelectedOnAll(false);
	    cbPurchaseOrdersNoDate.setSelectedOnAll(false);
	    cbReturns.setSelectedOnAll(false);
	    cbWholesaleInvoices.setSelectedOnAll(false);
	} else {
	    // Key 0 feeds both purchase order groups, so one array can check a status from each, for
	    // example PENDING and RECEIVED.
	    cbPurchaseOrdersDateRequired.setSelected(typesToSelect.get(0), true);
	    cbPurchaseOrdersNoDate.setSelected(typesToSelect.get(0), true);

	    cbReturns.setSelected(typesToSelect.get(1), true);

	    cbWholesaleInvoices.setSelected(typesToSelect.get(2), true);
	}

	cbPurchaseOrdersDateRequired.setVisible(typesToShowPurchaseOrders, true);
	cbPurchaseOrdersNoDate.setVisible(typesToShowPurchaseOrders, true);

	cbReturns.setVisible(typesToShowReturns, true);

	cbWholesaleInvoices.setVisible(typesToShowWholesaleInvoices, true);

	// Listeners are attached last, after the initial selection and visibility are already in
	// place.
	cbPurchaseOrdersDateRequired.addActionListenerToAll(refreshListener);
	cbPurchaseOrdersNoDate.addActionListenerToAll(refreshListener);
	cbReturns.addActionListenerToAll(refreshListener);
	cbWholesaleInvoices.addActionListenerToAll(refreshListener);
    }

}
