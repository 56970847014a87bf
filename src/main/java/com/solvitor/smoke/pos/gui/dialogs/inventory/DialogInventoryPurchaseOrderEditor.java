/*
 * Edits a single purchase order in a Swing dialog: the order's lines sit in tableDetails, and this
 * editor adds lines by barcode, search, backorder, shipping, tax and discount, adjusts their
 * quantities and costs, and moves the order through the PENDING, MANUAL, ORDERED, RECEIVED and
 * VERIFIED statuses. The constructor runs buildGUI, then buildTables, then reloadPO, which copies
 * po into the labels and the table and then enables the buttons that fit its status. Every editing
 * action changes the table rows and then calls updatePOStatistics, which recomputes invoiceTotal,
 * the counts and po's total and marks the dialog as needing a save. savePO treats the table as the
 * source of truth: it saves po, deletes the order's stored lines and inserts each row again in
 * table order.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.messaging.EmailPreference;
import com.solvitor.smoke.pos.common.messaging.SMOKEEmailOrder;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptLinkedList;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyPricing;
import com.solvitor.smoke.pos.data.inventory.CompanyPricingFactory;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountPricing;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountPricingFactory;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyEdit;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements three callback interfaces: the date panel reports edits to datesWereChanged, the line
 * table reports selection, double clicks and drag and drop to the doSomething methods, and item
 * edits arrive through itemAdjusted.
 */
public class DialogInventoryPurchaseOrderEditor extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable, CallbackHBTableItemAdjusted {
	private static final long serialVersionUID = 5643471893494914926L;

	/**
	 * Standalone entry point that loads one stored purchase order by its numeric id and shows this
	 * editor for it, starting with needsSaved false.
	 */
	public static void main(String... args) {
		final HBUser user = SystemAccess.getKosta();

		PurchaseOrder po = SmokeUtils.getDB().getPurchaseOrderById(2340);
		DialogInventoryPurchaseOrderEditor dii = new DialogInventoryPurchaseOrderEditor(user, po, false);
		dii.setVisible(true);
	}

	/**
	 * Uses a null layout, so buildGUI places every component on this panel and its sub-panels by
	 * absolute bounds.
	 */
	private HBPanel contentPane = new HBPanel(new Object());
	
	/**
	 * Database handle taken once when the dialog is created; every lookup, insert and delete in
	 * this editor goes through it.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * Changed only through setNeedsSaved so the window title stays in step with it; close() reads
	 * it to decide whether to ask about saving.
	 */
	private boolean needsSaved = false;

	private HBTable tableDetails;

	/**
	 * Stays null only until reloadPO, which creates a new MANUAL order when none was passed in;
	 * close() sets it back to null, so getPurchaseOrder returns null after closing.
	 */
	private PurchaseOrder po = null;

	/**
	 * Product types whose lines loadPO paints green; the short constructor passes null, and loadPO
	 * checks for null before using it.
	 */
	private HashSet<Integer> productTypesToHighlight = new HashSet<>();

	/**
	 * Sum of quantity times adjusted cost over every row, shipping, tax and discount lines
	 * included, as computed by updatePOStatistics; verifyPO compares it with the total the user
	 * types from the invoice, and createWholesaleInvoice uses it as the invoice total.
	 */
	private double invoiceTotal = 0;
	/**
	 * Sum of row quantities excluding the shipping, discount and tax lines (item ids -103, -102
	 * and -101); shown as the Sku Count.
	 */
	private int boxCount = 0;
	private HBButton btnViewContractPricing = new HBButton("View Contract Pricing");
	
	private JTextField txtBarcode;
	/**
	 * Starts one day after the moment the dialog is built; loadPO replaces it with the stored
	 * order date when po has one.
	 */
	private PanelDateComponent panelDateComponent = new PanelDateComponent("Invoice Date:", new DateTime().plusDays(1), true, true, false);
	
	private HBLabel lblSku;

	private HBButton btnAddShipping;
	private HBButton btnChangeToADifferentSku = new HBButton("<html><center>Change to A<br>Different Item SKU</html>");
	private HBButton btnInvertItems = new HBButton("Invert<br>Line Items");

	private HBLabel lblTotal2;
	private HBLabel lblTotal = new HBLabel();
	private JTextPane txtNotes = new JTextPane();
	private HBComboBox<Company> cboCompany = new HBComboBox<Company>("Company for Purchase Order");

	private HBLabel lblCompany;
	
	private HBLabel lblBoxCount = new HBLabel("000");

	/**
	 * Brand and search text from the last find, passed back into DialogFindItem so the next search
	 * starts where the last one ended; addItem also updates lastBrand after an ordinary add.
	 */
	private Integer lastBrand = null;
	private String lastSearchTerms = null;

	private JTextField txtCompanyInvoiceId;
	private HBPanel pOrderReceived = new HBPanel("Order Received Information", true, true);
	private HBLabel lblOrderReceivedEmpId;
	private HBPanel panel_3;

	/**
	 * loadPO replaces this text with the placer's employee id and date, or with a
	 * not-placed-through-the-POS note for non-pending orders.
	 */
	private HBLabel lblOrderPlacedEmpId = new HBLabel("<html><center>Order Not<br>Placed Yet</html>");
	private HBButton btnViewCompanyNotes = new HBButton("View<br>Company<br>Notes");
	
	/**
	 * Saves without changing the status through savePO(null), which also closes the window.
	 */
	private HBButton btnSave = new HBButton("<html><center>Save<br>As<br>Draft\r\n</html>");
	/**
	 * The action commands that buildGUI gives these buttons are the status strings that savePO
	 * receives; reloadPO can switch the verify button's command to SET BACK TO UNVERIFIED.
	 */
	private HBButton btnConfirmReceived = new HBButton("<html><center>Confirm<br>Received</html>");
	private HBButton btnPlaceOrder = new HBButton("<html><center>Send<br>Order<br>To Rep</html>");
	private HBButton btnMarkVerified = new HBButton("<html><center>Mark<br>Verified</html>");
	private HBPanel panelTableActions = new HBPanel("Table Actions", true, true);
	private HBPanel panelAddItems = new HBPanel("Add Items To Purchase Order", true, true);
	private HBPanel panelOrderPlaced = new HBPanel("Order Placed Information", true, true);
	private HBPanel pStatus = new HBPanel("Status", true, true);
	private HBLabel lblStatus;
	private HBPanel pPONumber = new HBPanel("PO Number", true, true);
	private HBLabel lblPONumber;
	private HBButton btnAdjustPrice;
	private HBButton btnIncrease = new HBButton("Increase");
	private HBButton btnDecrease = new HBButton("Decrease");
	private HBButton btnRemove = new HBButton("Remove");
	private HBButton btnMoveUp = new HBButton("Move Up");
	private HBButton btnMoveDown = new HBButton("Move Down");
	private HBButton btnMoveToBackorder;
	private HBLabel lblBackorders = new HBLabel();
	private HBLabel lblBackordersLabel;
	private HBLabel lblBackordersAvailableLabel;
	private HBButton btnAdjustCostAndRetailItem;
	private HBButton btnConvertPoToAlreadyOrdered;
	
	private HBButton btnMoveToDifferentPO = new HBButton("Move to Different PO");
	private HBButton btnAddItemFromBackorders = new HBButton("<html><center>Add Item<br>From Backorders</html>");
	private HBButton btnViewAddPayments;
	private HBButton btnSort;
	private HBButton btnEmailPrint;
	private JScrollPane spItems = new JScrollPane();
	/**
	 * Added to the table's context menu in buildTables; its handler opens adjustQuantity for the
	 * selected row.
	 */
	private JMenuItem setQuantity = new JMenuItem("Adjust Quantity");
	
	/**
	 * Passes a null highlight set, so loadPO paints no rows green.
	 */
	public DialogInventoryPurchaseOrderEditor(HBUser user, PurchaseOrder po, boolean needsSavedDueToNewPOBeingCreated) {
		this(user, po, needsSavedDueToNewPOBeingCreated, null);
	}
	
	/**
	 * The step order matters: buildGUI creates spItems and the buttons that buildTables and
	 * reloadPO use, reloadPO needs tableDetails, and the company listener is registered only after
	 * reloadPO, so selecting the stored company during loading does not call updateCompany or ask
	 * about notes. setNeedsSaved runs last because reloadPO ends by clearing the flag.
	 */
	public DialogInventoryPurchaseOrderEditor(HBUser user, PurchaseOrder po, boolean needsSavedDueToNewPOBeingCreated, HashSet<Integer> productTypesToHighlight) {
		super(user);

		this.po = po;
		this.productTypesToHighlight = productTypesToHighlight;
		// Sets the title from po before any component exists; updatePOStatistics and reloadPO
		// change it again later.
		setNeedsSaved(false);
		buildGUI();
		
		// With a null user only the layout is built: no table, no loading and no company listener.
		if(user != null) {
			buildTables();
			reloadPO();
			cboCompany.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updateCompany();
					viewCompanyNotes(true);
				}
			});
			
			setNeedsSaved(needsSavedDueToNewPOBeingCreated);
		}

	}

	/**
	 * Row columns come from OrderDetails metadata for the MDI_BASIC layout with this dialog as the
	 * table callback; drag and drop is enabled so rows can be reordered by dragging, and
	 * doSomethingWhenDragAndDropIsCompletedOnTable does nothing, so a drag does not mark the order
	 * unsaved.
	 */
	private void buildTables() {
		HBTableMetaData data = OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BASIC);
		data.setDragAndDropEnabled(true);
		
		tableDetails = new HBTable(data);
		spItems.setViewportView(tableDetails);
		
		tableDetails.appendMenuItem(setQuantity);
	}

	/**
	 * Lays out the company box, the invoice panel, the statistics panel, the add-items and
	 * table-actions panels, and the bottom row of action buttons with fixed pixel bounds, and
	 * wires each button to one method of this dialog.
	 */
	private void buildGUI() {

		setBounds(10, 10, 1900, 1000);

		getContentPane().setLayout(new BorderLayout());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		cboCompany.setBounds(23, 36, 572, 49);
		contentPane.add(cboCompany);

		lblCompany = new HBLabel("Company");
		lblCompany.setBounds(23, 11, 94, 23);
		contentPane.add(lblCompany);

		panelAddItems.setBounds(1519, 50, 354, 314);
		contentPane.add(panelAddItems);
		panelAddItems.setLayout(null);

		txtBarcode = new JTextField();
		txtBarcode.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 20));
		// Every key release goes to skuScanned, which adds the item only when the text ends with
		// the literal [CR]; pressing Enter fires the action listener below, which adds the item
		// directly.
		txtBarcode.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				skuScanned();
			}
		});
		txtBarcode.setBounds(10, 36, 161, 44);
		panelAddItems.add(txtBarcode);

		txtBarcode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addItemFromBarcode();
			}
		});
		txtBarcode.setColumns(10);

		lblSku = new HBLabel("SKU");
		lblSku.setText("Click in box & scan barcode...");
		lblSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblSku.setBounds(10, 20, 185, 14);
		panelAddItems.add(lblSku);

		HBButton btnAddItem = new HBButton("Add Item");
		btnAddItem.setBorderWidth(2);
		btnAddItem.setBounds(10, 91, 161, 44);
		panelAddItems.add(btnAddItem);
		btnAddItem.setFontSize(16);

		btnAddShipping = new HBButton("Add Shipping");
		btnAddShipping.setBorderWidth(2);
		btnAddShipping.setBounds(10, 201, 161, 44);
		panelAddItems.add(btnAddShipping);
		btnAddShipping.setFontSize(16);
		
		HBButton btnAddDiscount = new HBButton("<html><center>Add Discount<br>As Line Item</html>");
		btnAddDiscount.setBorderWidth(2);
		btnAddDiscount.setBounds(10, 256, 161, 44);
		panelAddItems.add(btnAddDiscount);
		btnAddDiscount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addDiscount();
			}
		});
		btnAddDiscount.setFontSize(16);

		HBButton btnAddTax = new HBButton("Add Tax");
		btnAddTax.setBorderWidth(2);
		btnAddTax.setBounds(181, 201, 161, 44);
		panelAddItems.add(btnAddTax);
		btnAddTax.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addTax();
			}
		});
		btnAddTax.setFontSize(16);

		HBButton btnAddItemAsNewLine = new HBButton("<html><center>Add Item<br>As New Line</html>");
		btnAddItemAsNewLine.setBorderWidth(2);
		btnAddItemAsNewLine.setBounds(181, 91, 161, 44);
		panelAddItems.add(btnAddItemAsNewLine);
		btnAddItemAsNewLine.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findItem(true);
			}
		});
		btnAddItemAsNewLine.setFontSize(16);
		
		btnAddItemFromBackorders.setBorderWidth(2);
		btnAddItemFromBackorders.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addItemFromBackorders();
			}
		});
		btnAddItemFromBackorders.setFontSize(16);
		btnAddItemFromBackorders.setBounds(181, 146, 161, 44);
		panelAddItems.add(btnAddItemFromBackorders);
		
		btnSort = new HBButton("Sort Order");
		btnSort.setBorderWidth(2);
		btnSort.setFontSize(16);
		btnSort.setBounds(181, 37, 161, 44);
		panelAddItems.add(btnSort);
		
		HBButton button = new HBButton("<html><center>Add Discount<br>To Selected Items</html>");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addDiscountToSelectedItems();
			}
		});
		button.setBorderWidth(2);
		button.setFontSize(16);
		button.setBounds(181, 256, 161, 44);
		panelAddItems.add(button);
		btnSort.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sortAll();
			}
		});


		// Holds the vendor's invoice id field and the invoice date panel; verifyPO later requires
		// both.
		panel_3 = new HBPanel("Company Invoice Information", true, true);
		panel_3.setLayout(null);
		panel_3.setBounds(23, 107, 572, 82);
		contentPane.add(panel_3);

		txtCompanyInvoiceId = new JTextField();
		txtCompanyInvoiceId.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 24));
		// Each key release other than Enter marks the order unsaved and copies the trimmed text
		// into po right away, so po holds the id before any save.
		txtCompanyInvoiceId.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg) {
				updateCompanyInvoiceId(arg);
			}
		});


		txtCompanyInvoiceId.setBounds(10, 35, 321, 35);
		panel_3.add(txtCompanyInvoiceId);
		txtCompanyInvoiceId.setColumns(10);

		HBLabel lblCompanyInvoiceId = new HBLabel("Company Invoice ID");
		lblCompanyInvoiceId.setText("Invoice ID");
		lblCompanyInvoiceId.setVerticalAlignment(SwingConstants.TOP);
		lblCompanyInvoiceId.setBounds(10, 17, 143, 14);
		panel_3.add(lblCompanyInvoiceId);


		panelDateComponent.setBounds(341, 17, 221, 57);
		panel_3.add(panelDateComponent);

		// Routes date edits to datesWereChanged, which validates the date as soon as it changes.
		panelDateComponent.setCallback(this);

		panelTableActions.setBounds(1519, 375, 354, 354);
		contentPane.add(panelTableActions);
		panelTableActions.setLayout(null);

		btnDecrease.setBorderWidth(2);
		btnDecrease.setBounds(10, 77, 161, 44);
		panelTableActions.add(btnDecrease);
		btnDecrease.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				decrease();
			}
		});
		btnDecrease.setFontSize(16);

		btnRemove.setBorderWidth(2);
		btnRemove.setBounds(10, 132, 161, 44);
		panelTableActions.add(btnRemove);
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remove();
			}
		});
		btnRemove.setFontSize(16);

		
		btnAdjustPrice = new HBButton("<html><center>Adjust Cost<br>For This PO Only</html>");
		btnAdjustPrice.setBorderWidth(2);
		btnAdjustPrice.setBounds(10, 187, 161, 44);
		panelTableActions.add(btnAdjustPrice);
		btnAdjustPrice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustCostForItemSkuOnPOOnly();
			}
		});
		btnAdjustPrice.setFontSize(16);




		btnMoveUp.setBorderWidth(2);
		btnMoveUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveUp();
			}
		});
		btnMoveUp.setFontSize(16);
		btnMoveUp.setBounds(181, 22, 161, 44);
		panelTableActions.add(btnMoveUp);

		btnMoveDown.setBorderWidth(2);
		btnMoveDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveDown();
			}
		});
		btnMoveDown.setFontSize(16);
		btnMoveDown.setBounds(181, 77, 161, 44);
		panelTableActions.add(btnMoveDown);

		btnIncrease.setBorderWidth(2);
		btnIncrease.setBounds(10, 22, 161, 44);
		panelTableActions.add(btnIncrease);
		btnIncrease.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				increase();
			}
		});
		btnIncrease.setFontSize(16);

		
		btnMoveToBackorder = new HBButton("<html><center>Move to<br>Backorder</hrml>");
		btnMoveToBackorder.setBorderWidth(2);
		btnMoveToBackorder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveToBackOrder();
			}
		});
		btnMoveToBackorder.setFontSize(16);
		btnMoveToBackorder.setBounds(10, 297, 161, 44);
		panelTableActions.add(btnMoveToBackorder);
		
		btnAdjustCostAndRetailItem = new HBButton("<html><center>Adjust Cost & Retail<br>For Item Sku</html>");
		btnAdjustCostAndRetailItem.setBorderWidth(2);
		btnAdjustCostAndRetailItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustCostForItemSku();
			}
		});
		// Starts disabled; toggleButtons turns this button on when exactly one row is selected.
		btnAdjustCostAndRetailItem.setEnabled(false);
		btnAdjustCostAndRetailItem.setFontSize(16);
		btnAdjustCostAndRetailItem.setBounds(181, 187, 161, 44);
		panelTableActions.add(btnAdjustCostAndRetailItem);
		
		btnMoveToDifferentPO.setBorderWidth(2);
		btnMoveToDifferentPO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveToDifferentPO();
			}
		});
		btnMoveToDifferentPO.setFontSize(16);
		// Starts disabled; toggleButtons enables it when one or more rows are selected.
		btnMoveToDifferentPO.setEnabled(false);
		btnMoveToDifferentPO.setBounds(181, 242, 161, 44);
		panelTableActions.add(btnMoveToDifferentPO);
		btnChangeToADifferentSku.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeToADifferentItemSku();
			}
		});
		btnChangeToADifferentSku.setBorderWidth(2);
		btnChangeToADifferentSku.setFontSize(16);
		// Starts disabled; toggleButtons enables it for a single selected row only.
		btnChangeToADifferentSku.setEnabled(false);
		btnChangeToADifferentSku.setBounds(10, 242, 161, 44);
		
		panelTableActions.add(btnChangeToADifferentSku);
		btnInvertItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invertLineItems();
			}
		});
		btnInvertItems.setBorderWidth(2);
		btnInvertItems.setFontSize(16);
		btnInvertItems.setBounds(181, 132, 161, 44);
		panelTableActions.add(btnInvertItems);

		btnAddShipping.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addShipping();
			}
		});
		btnAddItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findItem(false);
			}
		});

		txtBarcode.requestFocusInWindow();

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(1703, 799, 170, 149);
		contentPane.add(btnCancel);
		btnCancel.setFontSize(24);

		btnPlaceOrder.setBounds(1029, 799, 153, 149);
		contentPane.add(btnPlaceOrder);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnPlaceOrder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder();
			}
		});
		btnPlaceOrder.setFontSize(24);
		// The listener calls sendOrder, which passes the literal ORDERED to savePO, so this
		// command string is not read on this path.
		btnPlaceOrder.setActionCommand("ORDERED");

		btnConfirmReceived.setBounds(1192, 799, 153, 149);
		contentPane.add(btnConfirmReceived);
		btnConfirmReceived.setFontSize(24);
		btnConfirmReceived.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes RECEIVED to the one-argument savePO, which runs verifyPO(true) and closes
				// the window when the save succeeds.
				savePO(e.getActionCommand());
			}
		});
		btnConfirmReceived.setActionCommand("RECEIVED");

		btnMarkVerified.setBounds(1355, 799, 153, 149);
		contentPane.add(btnMarkVerified);
		btnMarkVerified.setFontSize(24);
		btnMarkVerified.setActionCommand("VERIFIED");

		// verifiedClicked reads the button's current command, so one button both verifies and
		// unverifies depending on what reloadPO or savePO last set.
		btnMarkVerified.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				verifiedClicked(e);
			}
		});

		HBPanel pStats = new HBPanel("Purchase Order Information", true, true);
		pStats.setBounds(606, 22, 815, 167);
		contentPane.add(pStats);
		pStats.setLayout(null);

		
		panelOrderPlaced.setBounds(306, 73, 245, 73);
		pStats.add(panelOrderPlaced);
		panelOrderPlaced.setLayout(null);

		lblOrderPlacedEmpId.setFontSize(18);
		lblOrderPlacedEmpId.setHorizontalAlignment(SwingConstants.CENTER);
		lblOrderPlacedEmpId.setBounds(10, 11, 225, 57);
		panelOrderPlaced.add(lblOrderPlacedEmpId);

		lblBoxCount.setVerticalAlignment(SwingConstants.TOP);
		lblBoxCount.setBounds(10, 20, 107, 66);
		pStats.add(lblBoxCount);
		lblBoxCount.setHorizontalAlignment(SwingConstants.CENTER);
		lblBoxCount.setFontSize(54);

		HBLabel lblBoxCount23 = new HBLabel("Sku Count");
		lblBoxCount23.setBounds(10, 11, 107, 14);
		pStats.add(lblBoxCount23);
		lblBoxCount23.setHorizontalAlignment(SwingConstants.CENTER);

		lblTotal2 = new HBLabel("Total");
		lblTotal2.setBounds(10, 74, 286, 14);
		pStats.add(lblTotal2);
		lblTotal2.setHorizontalAlignment(SwingConstants.CENTER);

		lblTotal.setVerticalAlignment(SwingConstants.TOP);
		lblTotal.setBounds(10, 85, 286, 71);
		pStats.add(lblTotal);
		lblTotal.setHorizontalAlignment(SwingConstants.CENTER);
		lblTotal.setFontSize(54);

		lblBackorders.setVerticalAlignment(SwingConstants.TOP);
		lblBackorders.setHorizontalAlignment(SwingConstants.CENTER);
		lblBackorders.setFontSize(54);
		lblBackorders.setBounds(189, 20, 107, 66);
		pStats.add(lblBackorders);

		lblBackordersLabel = new HBLabel("Backorders");
		lblBackordersLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblBackordersLabel.setBounds(189, 11, 107, 14);
		pStats.add(lblBackordersLabel);

		pStatus.setBounds(306, 29, 245, 41);
		pStats.add(pStatus);
		pStatus.setLayout(null);

		lblStatus = new HBLabel("Pending");
		lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblStatus.setFontSize(18);
		lblStatus.setBounds(10, 11, 225, 27);
		pStatus.add(lblStatus);

		pPONumber.setBounds(561, 29, 232, 41);
		pStats.add(pPONumber);
		pPONumber.setLayout(null);

		lblPONumber = new HBLabel("NOT ASSIGNED YET");
		lblPONumber.setHorizontalAlignment(SwingConstants.CENTER);
		lblPONumber.setFontSize(18);
		lblPONumber.setBounds(10, 11, 212, 27);
		pPONumber.add(lblPONumber);

		
		pOrderReceived.setBounds(561, 71, 232, 73);
		pStats.add(pOrderReceived);
		pOrderReceived.setLayout(null);

		
		lblOrderReceivedEmpId = new HBLabel("<html><center>Order Not<br>Received Yet</html>");
		lblOrderReceivedEmpId.setHorizontalAlignment(SwingConstants.CENTER);
		lblOrderReceivedEmpId.setFontSize(18);
		lblOrderReceivedEmpId.setBounds(10, 11, 212, 57);
		pOrderReceived.add(lblOrderReceivedEmpId);

		HBPanel pNotes = new HBPanel("Notes", true, true);
		pNotes.setBounds(23, 799, 587, 149);
		contentPane.add(pNotes);
		pNotes.setLayout(null);

		JScrollPane spNotes = new JScrollPane();
		spNotes.setBounds(10, 22, 567, 116);
		pNotes.add(spNotes);
		txtNotes.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setNeedsSaved(true);
			}
		});
		spNotes.setViewportView(txtNotes);
		txtNotes.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 16));

		btnSave.setBounds(1518, 799, 170, 149);
		contentPane.add(btnSave);
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				savePO(null);
			}
		});
		btnSave.setFontSize(24);

		
		HBButton btncreateWholesaleinvoice = new HBButton("<html><center>Create<br>Wholesale<br>Invoice</html>");
		btncreateWholesaleinvoice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				createWholesaleInvoice();
			}
		});
		btncreateWholesaleinvoice.setFontSize(14);
		btncreateWholesaleinvoice.setBounds(620, 878, 100, 70);
		contentPane.add(btncreateWholesaleinvoice);
		
		// Only active companies are listed; index -1 leaves the box empty until loadPO selects the
		// stored company by id.
		for (Company c : db.getCompaniesOnlyActive())
		{
			cboCompany.addItem(c);
		}
		cboCompany.setSelectedIndex(-1);


		btnConvertPoToAlreadyOrdered = new HBButton("<html><center>Convert PO<br>to Already<br>Ordered</html>");
		btnConvertPoToAlreadyOrdered.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				convertPO();
			}
		});
		btnConvertPoToAlreadyOrdered.setFontSize(14);
		btnConvertPoToAlreadyOrdered.setActionCommand("ORDERED");
		btnConvertPoToAlreadyOrdered.setBounds(730, 797, 100, 70);
		contentPane.add(btnConvertPoToAlreadyOrdered);
		// reloadPO enables this button for PENDING orders only; convertPO disables it again after
		// use.
		btnConvertPoToAlreadyOrdered.setEnabled(false);
		
		btnViewAddPayments = new HBButton("<html><center>View/Add<br>Payments</html>");
		btnViewAddPayments.setFontSize(14);
		btnViewAddPayments.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewAddPayments();
			}
		});
		btnViewAddPayments.setBounds(730, 878, 100, 70);
		contentPane.add(btnViewAddPayments);
		
		HBButton btnPrintItemSkus = new HBButton("Print<br>Item Sku Labels");
		btnPrintItemSkus.setSmallButton();
		btnPrintItemSkus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				printLabelsItemSkus();
			}
		});
		btnPrintItemSkus.setBounds(855, 799, 153, 43);
		contentPane.add(btnPrintItemSkus);
		
		HBButton btnPrintItemSkusIndividuals = new HBButton("Print<br>Individual Labels");
		btnPrintItemSkusIndividuals.setSmallButton();
		btnPrintItemSkusIndividuals.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				printLabelsIndividual();
			}
		});
		btnPrintItemSkusIndividuals.setBounds(855, 853, 153, 43);
		contentPane.add(btnPrintItemSkusIndividuals);
		
		btnEmailPrint = new HBButton("Email & Print");
		btnEmailPrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendEmailAndPrint();
			}
		});
		btnEmailPrint.setFontSize(16);
		btnEmailPrint.setActionCommand("ORDERED");
		btnEmailPrint.setBounds(1519, 752, 354, 31);
		contentPane.add(btnEmailPrint);
		
		contentPane.add(spItems);
		spItems.setBounds(23, 200, 1486, 588);
		
		setQuantity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				adjustQuantity();
			}		
		});
		
		lblBackordersAvailableLabel = new HBLabel(" [Backorders Available: 0]");
		lblBackordersAvailableLabel.setBounds(90, 11, 200, 23);
		contentPane.add(lblBackordersAvailableLabel);
		
		btnViewCompanyNotes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewCompanyNotes(false);
			}
		});
		btnViewCompanyNotes.setFontSize(14);
		btnViewCompanyNotes.setBounds(620, 797, 100, 70);
		contentPane.add(btnViewCompanyNotes);
		
		btnViewContractPricing.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewContractPricing();
			}
		});
		btnViewContractPricing.setSmallButton();
		btnViewContractPricing.setBounds(300, 13, 295, 21);
		contentPane.add(btnViewContractPricing);
		
		HBButton btnPrintBackstockLabels = new HBButton("Print<br>Backstock Labels");
		btnPrintBackstockLabels.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printLabelsBackstock();
			}
		});
		btnPrintBackstockLabels.setSmallButton();
		btnPrintBackstockLabels.setBounds(855, 907, 153, 43);
		contentPane.add(btnPrintBackstockLabels);
		// Shown only when the SystemAccess check on this line returns true.
		btnPrintBackstockLabels.setVisible(SystemAccess.isSMoKEManayunk());
		
		//Fix scrollbar
		spItems.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
	}
	
	/**
	 * Opens the pricing dialog for the company returned by po.getC(); with no company selected
	 * that value is null.
	 */
	protected void viewContractPricing() {
		DialogCompanyPricing d = new DialogCompanyPricing(user, po.getC());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Keys each row by its position, 0 to n-1, and passes the map to Utils.sortByKeyReversed, then
	 * clears the table and refills it in the order of the returned map's values. It calls neither
	 * updatePOStatistics nor setNeedsSaved, so the title does not change after an inversion.
	 */
	protected void invertLineItems() {
		HashMap<Integer,OrderDetails> details = new HashMap<>();
		
		int count = 0;
		for(HBObject hbo : tableDetails.getObjects())
		{
			OrderDetails od = (OrderDetails) hbo;
			
			details.put(count++, od);
		}
		
		details = (HashMap<Integer, OrderDetails>) Utils.sortByKeyReversed(details);
		
		tableDetails.clear();
		
		for(OrderDetails od : details.values())
		{
			tableDetails.addRow(od);
		}

	}

	/**
	 * Printing reads from po, so when there are unsaved edits the user can first save without
	 * closing the window; if they decline, labels print from what po holds now.
	 */
	protected void printLabelsBackstock() {
		if(needsSaved)
		{
			int fb = JOptionPane.showConfirmDialog(this, "<html>PO has been modified. If you changed the name of the item, the barcode, or any quantities<br>then you will need to save it to be able to print the correct amount.<br><br>Save now?</html>", "Save?", JOptionPane.YES_NO_OPTION);
			
			if(fb == JOptionPane.YES_OPTION)
			{
				savePO(null, false);
			}
		}
		
		po.printingLabelsBackstockLocations();
	}

	/**
	 * Same save-first choice as the backstock labels, then prints one label per individual item
	 * through po.
	 */
	protected void printLabelsIndividual() {
		if(needsSaved)
		{
			int fb = JOptionPane.showConfirmDialog(this, "<html>PO has been modified. If you changed the name of the item, the barcode, or any quantities<br>then you will need to save it to be able to print the correct amount.<br><br>Save now?</html>", "Save?", JOptionPane.YES_NO_OPTION);
			
			if(fb == JOptionPane.YES_OPTION)
			{
				savePO(null, false);
			}
		}
		
		po.printLabelsIndividualItems();
	}

	/**
	 * Same save-first choice as the other label buttons, then prints the item sku labels from po.
	 */
	protected void printLabelsItemSkus() {
		if(needsSaved)
		{
			int fb = JOptionPane.showConfirmDialog(this, "<html>PO has been modified. If you changed the name of the item, the barcode, the quantities or any other meta data<br>then you will need to save it to be able to print the correct amount.<br><br>Save now?</html>", "Save?", JOptionPane.YES_NO_OPTION);
			
			if(fb == JOptionPane.YES_OPTION)
			{
				savePO(null, false);
			}
		}
		
		po.printingLabelsItemSkus();
	}

	/**
	 * Discounts line items through DialogInventoryPurchaseOrderEditorDiscounter, as dollars split
	 * in proportion to each line's total or as a percentage, over the selected rows or over the
	 * whole order. Rows with a negative item id (shipping, tax, discount) are never changed.
	 * Example in dollar mode: a selected total of 100, a line totalling 60 with quantity 3 and a
	 * 10 dollar discount give a ratio of 0.6, so -6 for the line and -2 per unit are stored
	 * through od.adjust.
	 */
	protected void addDiscountToSelectedItems() {		
		int[] rows = tableDetails.getSelectedRows();
		
		// Counts only the selected shipping, tax and discount rows, so the user can be told that
		// those rows will be left alone.
		int rowsThatAreShippingDiscountOrTax = 0;
		LinkedList<HBObject> selectedObjects = tableDetails.getSelectedObjects();
		
		//Starting amount
		double selectedTotal = 0;
		for(HBObject hbo : selectedObjects)
		{
			OrderDetails od = (OrderDetails) hbo;
			if(od.getItemId() >= 0)
			{
				selectedTotal += od.getTotalAmount();
			}
			else
			{
				rowsThatAreShippingDiscountOrTax++;
			}
		}
		
		//Get total of entire PO
		double poTotal = 0;
		// Base for the whole-order mode: the total of item rows only, so existing shipping, tax
		// and discount lines do not take a share of the discount.
		LinkedList<HBObject> allObjects = tableDetails.getObjects();
		for(HBObject hbo : allObjects)
		{
			OrderDetails od = (OrderDetails) hbo;
			if(od.getItemId() >= 0)
			{
				poTotal += od.getTotalAmount();
			}
		}
		
		// Only a notice: processing continues, and the item-id check inside each loop skips those
		// rows.
		if(rowsThatAreShippingDiscountOrTax > 0)
		{
			JOptionPane.showMessageDialog(this, "Shipping, Tax and Discount line items cannot be discounted using this feature.");
		}
		
		//Confirm discount
		DialogInventoryPurchaseOrderEditorDiscounter d = new DialogInventoryPurchaseOrderEditorDiscounter(user, rows.length, selectedTotal, poTotal);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Double amount = d.getAmount();
		
		if(amount != null)
		{
			//Find reason for adjust
			DialogTextInput dReason = new DialogTextInput(user, "Adjustment Reason", "Why is there an adjustment?", "");
			dReason.setLocationRelativeTo(this);
			dReason.setVisible(true);
			
			String adjustmentReason = dReason.getText();
			
			// A cancelled reason prompt still applies the discount, with an empty reason.
			if(adjustmentReason == null)
			{
				adjustmentReason = "";
			}
			
			//Did they want to apply it to the entire PO (which still only takes into account items, not shipping, discount or tax)
			if(d.applyToEntirePO())
			{
				ArrayList<Integer> allIndices = new ArrayList<>();
				for(int i = 0; i < tableDetails.getRowCount(); i++) {
					allIndices.add(i);
				}
				rows = Utils.convertIntegerCollectionToPrimitiveArray(allIndices);
			}
			
			//Was the amount a dollar amount or percentage amount
			if(d.applyAsDollar())
			{
				double amountToUseToSplitEvenly = 0;
				if(d.applyToEntirePO())
				{
					// The base must match the scope: dividing each line total by the total of the
					// same set of rows makes the shares add up to the whole discount.
					amountToUseToSplitEvenly = poTotal; //all items on PO
				}
				else if (d.applyToSelectedItems())
				{
					amountToUseToSplitEvenly = selectedTotal; //only items selected
				}

				//Split the discount across the items in proportion to each line's total
				for(int i = 0; i < rows.length; i++)
				{
					HBObject hbo = tableDetails.getObject(rows[i]);
					OrderDetails od = (OrderDetails) hbo;
										
					if(od.getItemId() >= 0) //make sure its an item, not shipping, tax or a discount
					{
						//Get the ratio that the item is to the amount
						double discountAmountRatio = od.getTotalAmount()/amountToUseToSplitEvenly;
						
						//Get the correct ratio of the discount
						double discountDollars = -1 * Utils.round(discountAmountRatio * amount);
						
						//Divide it by the quantity that will be set.  OD stores adjustments based on qty = 1
						discountDollars = Utils.round(discountDollars / od.getQuantity());
						
						// Dollar mode passes a null percentage and percent mode passes a null
						// dollar amount, so od.adjust receives only the value for its mode.
						od.adjust("$", discountDollars, null, adjustmentReason);
						
						tableDetails.updateRow(rows[i], od);
					}
				}
			}
			else if (d.applyAsPercentage())
			{
				for(int i = 0; i < rows.length; i++)
				{
					HBObject hbo = tableDetails.getObject(rows[i]);
					OrderDetails od = (OrderDetails) hbo;
					
					if(od.getItemId() >= 0) //make sure its an item, not shipping, tax or a discount
					{
						// A discount of 10 percent is stored as an adjustment of -10.0 on each
						// item line.
						od.adjust("%", null, -1.0 * amount, adjustmentReason);
						
						tableDetails.updateRow(rows[i], od);
					}
					
				}
			}
			
			// Recomputes totals from the adjusted costs and marks the order unsaved.
			updatePOStatistics();
		}
	}
	
	/**
	 * Replaces one line's SKU with another SKU of the same item while keeping about the same
	 * number of individual items. Example: 5 units of a 12-item SKU is 60 items; a 24-item SKU
	 * gives 2.5, truncated to 2 (48 items), and the user is asked whether to add a third unit to
	 * cover the missing 12. When the new SKU holds more than the whole order, for example 100
	 * items, the quantity is forced to 1 without asking.
	 */
	protected void changeToADifferentItemSku() {
		int[] rows = tableDetails.getSelectedRows();
		
		if(rows.length != 1)
		{
			JOptionPane.showMessageDialog(this, "<html>Can only adjust one item at a time.<br><br>Select a single row.</html>");
		}
		else
		{
			//change item SKU if we think one is better to use
			int row = rows[0];
			
			OrderDetails od = getOrderDetails(row);
			
			//Get item off of line item
			HBItem item = db.itemGetFromId(od.getItemId());
			
			//Open Select List
			int itemSkuIdNotToAdd = od.getItemSkuId();
			// Leaves the line's current SKU out of the selector so the user must pick a different
			// one.
			DialogItemSkuSelector d = new DialogItemSkuSelector(user, item, true, false, itemSkuIdNotToAdd, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			ItemSku newItemSku = d.getSelectedItemSku();
			
			if(newItemSku != null)
			{
				// Number of individual items the current line orders, the amount the new SKU
				// should cover.
				int orderAmount = od.getQuantity() * od.getItemsPerSku();
				
				double quantityOfNewItemSkuDouble = (orderAmount / (double) newItemSku.getItemsPerSku());
				int quantityOfNewItemSku = (int) quantityOfNewItemSkuDouble;
				int orderAmountNew = quantityOfNewItemSku * newItemSku.getItemsPerSku(); 
				
				double diff = quantityOfNewItemSkuDouble - quantityOfNewItemSku;
				// Asks only when there is a remainder and at least one whole unit; a zero quantity
				// is handled by the forced minimum below instead.
				if(diff > 0 && quantityOfNewItemSku > 0)
				{
					String m = "<html>With the original Item Sku, " + orderAmount + " items were on order.<br><br>"
							+ "With " + quantityOfNewItemSku + " of the new Item Sku, a total of " + orderAmountNew + " items will be ordered.<br><br>"
							+ "You will be missing " + (orderAmount - orderAmountNew) + " items.<br><br>"
							+ "Do you want to order another of this Item Sku to cover your original Item Sku order?<br><br>"
							+ "There are " + newItemSku.getItemsPerSku() + " items/sku in the new Item Sku.";
					int fb = JOptionPane.showConfirmDialog(this, m, "Add another?", JOptionPane.YES_NO_OPTION);
					if(fb == JOptionPane.YES_OPTION)
					{
						quantityOfNewItemSku++;
					}
				}
							
				//Order at least one of the new Item Sku
				if(quantityOfNewItemSku == 0)
				{
					quantityOfNewItemSku++;
				}

				// The selector's SKU gets the item's names so the rebuilt line shows them in the
				// table.
				newItemSku.setItemName(item.getName(), item.getNameShort());
					
				//Go get new cost, retail, pricing, etc
				CompanyPricing cp = CompanyPricingFactory.getPricing(db, po.getC(), newItemSku);
				String adjustmentType = CompanyPricingFactory.getAdjustmentType(cp);
				Double adjustmentPercentage = CompanyPricingFactory.getAdjustmentPercentage(cp);
				Double adjustmentDollars = CompanyPricingFactory.getAdjustmentDollars(cp, newItemSku.getCost());
				String adjustmentReason = CompanyPricingFactory.getAdjustmentReason(cp);
				
				// The new line keeps this order's id as its parent, which is null while the order
				// is unsaved, and replaces the old line in the same row.
				od = OrderDetails.create(0, quantityOfNewItemSku, newItemSku, adjustmentType, adjustmentDollars, adjustmentPercentage, adjustmentReason, po.getId(), db);

				tableDetails.updateRow(row, od);
				
				Utils.selectRows(tableDetails, rows);
				
				updatePOStatistics();
			}
			
		}
	}

	/**
	 * Moves part or all of each selected line to a new purchase order for the same company or to
	 * an existing PENDING, MANUAL or ORDERED one. The current order and returns are refused as
	 * targets. After the moves the target opens in its own editor flagged as needing a save, and
	 * if this order is left with no rows the user may delete it. Closing the first option dialog
	 * returns -1, which takes the existing-order branch.
	 */
	protected void moveToDifferentPO() {
		int[] rows = tableDetails.getSelectedRows();
		
		String[] buttons = {"Create New Purchase Order", "Move to Existing Purchase Order"};
		int rc = JOptionPane.showOptionDialog(this,"What would you like to do with these " + rows.length + " line items?", "?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
		
		PurchaseOrder poToMoveItemsTo = null;
		if(rc == 0)
		{
			// A new order has no id yet, so the lines created for it have a null parent until that
			// order is saved in its own editor.
			poToMoveItemsTo = new PurchaseOrder();
			poToMoveItemsTo.setVendorCompanyWholesaleAccount(po.getC());
		}
		else
		{
			HashSet<String> typesToShow = new HashSet<>();
			typesToShow.add("PENDING");
			typesToShow.add("MANUAL");
			typesToShow.add("ORDERED");
			
			Company companyForThisPO = cboCompany.getSelectedObject();
			DialogInventoryPurchaseOrderViewer d = new DialogInventoryPurchaseOrderViewer(user, companyForThisPO, typesToShow, true, null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			OrderSuperClass osc = d.getSelectedPurchaseOrder();
			
			if(null != osc)
			{
				// For an unsaved current order po.getId() is null, so this comparison never
				// matches and any listed order is accepted.
				if(osc.getId().equals(po.getId()))
				{
					JOptionPane.showMessageDialog(this, "Cannot move items to this PO. It is the same as the PO that you are editing.");
				}
				else if(osc instanceof PurchaseOrder)
				{
					poToMoveItemsTo = (PurchaseOrder) osc;
				}
				else
				{
					JOptionPane.showMessageDialog(this, "Must select a Purchase Order. Cannot move items to a Return.");
				}
			}
		}
		
		if(poToMoveItemsTo != null)
		{
			// Walks the selection from the last row to the first, so removing a row does not shift
			// the indexes of rows still to be handled.
			for(int k = rows.length-1; k > -1; k--)
			{
				int row = rows[k];
				OrderDetails od = (OrderDetails) tableDetails.getObject(row);
				ItemSku is = od.getItemSku();
				// Copies the line's names onto its SKU so the new line on the target order shows
				// the same names.
				is.setItemName(od.getItemName(), od.getItemNameShort());
				
				//Create a new line item for the target PO
				OrderDetails newOD = OrderDetails.create(0, od.getItemSku(), poToMoveItemsTo.getId(), db);
				
				
				
				
				int itemId = is.getItemId();
				
				// Shipping (-103), discount (-102) and tax (-101) lines take their cost from the
				// entered amount rather than the SKU, so the adjusted cost is copied over
				// explicitly.
				if(itemId == -103 || itemId == -102 || itemId == -101)
				{
					newOD.setCostForShippingDiscountOrTax( od.getCostAdjusted() );
				}
				
				
				
				
				//Prompt for new quantity
				DialogIntegerInput dii = new DialogIntegerInput(user, od.getItemName() + "\n\nHow many do you want to move?", 0, od.getQuantity(), od.getQuantity());
				dii.setLocationRelativeTo(this);
				dii.setVisible(true);
				Integer i = dii.getInputtedInteger();
				// Cancelling the quantity prompt moves nothing for this line; the new line is
				// discarded and the old one is left as it was.
				if(i != null)
				{
					//Update numbers
					od.setQuantity(od.getQuantity() - i);
					
					newOD.setQuantity(i);
					
					//Move between objects
					poToMoveItemsTo.addOrderDetail(newOD);
					
					
					//Update table
					if(od.getQuantity() == 0)
					{
						tableDetails.removeRow(row);
					}
					else
					{
						tableDetails.updateRow(row, od);
					}
				}
			}
			
			//Open PO
			DialogInventoryPurchaseOrderEditor d2 = new DialogInventoryPurchaseOrderEditor(user, poToMoveItemsTo, true);
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			
			// Counts what is left after the moves, so the delete offer appears only when every
			// line has been moved away.
			int rowsRemaining = tableDetails.getRowCount();
			
			if(rowsRemaining == 0)
			{
				//Prompt for deletion
				int fb = JOptionPane.showConfirmDialog(this, "You have moved the last items from this PO. Do you want to delete it?", "Delete PO", JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION)
				{
					// Deletes the stored order, then clears the unsaved flag so close() does not
					// ask to save, and returns without refreshing the statistics of a dialog that
					// is closing.
					db.deletePurchaseOrder(po.getId(), false);

					setNeedsSaved(false);
					close();
					return;
				}
			}
		}
		
		updatePOStatistics();
		
	}

	/**
	 * Copies po into the screen through loadPO, then sets the buttons by status: PENDING can be
	 * sent or converted; MANUAL and ORDERED can be resubmitted or received; RECEIVED can only be
	 * verified; VERIFIED locks editing and turns the verify button into Unverify. With no po, a
	 * new MANUAL order is created and sending and verifying are disabled.
	 */
	private void reloadPO() {
		if (null != po) {
			LOGGER.info("PO Status = " + po.getStatus());
			loadPO();
			
			panelAddItems.setVisible(true);
			panelTableActions.setVisible(true);
			txtCompanyInvoiceId.setEnabled(true);
			txtNotes.setEnabled(true);
			cboCompany.setEnabled(true);
			btnSave.setEnabled(true);
			panelDateComponent.setEnabled(true);

			// Disabled by default and switched on again only for PENDING, MANUAL and ORDERED
			// orders and for a new order.
			btnInvertItems.setEnabled(false);
			
			//Set proper buttons
			if(po.getStatus().equals("PENDING"))
			{
				btnPlaceOrder.setEnabled(true);
				btnConfirmReceived.setEnabled(false);
				btnMarkVerified.setEnabled(false);
				
				btnConvertPoToAlreadyOrdered.setEnabled(true);
				
				btnInvertItems.setEnabled(true);
			}
			else if(po.getStatus().equals("MANUAL"))
			{
				btnPlaceOrder.setEnabled(true);
				btnPlaceOrder.setText("<html><center>Resubmit<br>Order</html>");
				btnConfirmReceived.setEnabled(true);
				btnMarkVerified.setEnabled(false);
				
				btnInvertItems.setEnabled(true);
			}
			else if(po.getStatus().equals("ORDERED"))
			{

				btnPlaceOrder.setEnabled(true);
				btnPlaceOrder.setText("<html><center>Resubmit<br>Order</html>");
				btnConfirmReceived.setEnabled(true);
				btnMarkVerified.setEnabled(false);

				btnInvertItems.setEnabled(true);
			}
			else if(po.getStatus().equals("RECEIVED"))
			{
				btnPlaceOrder.setEnabled(false);
				btnConfirmReceived.setEnabled(false);
				btnMarkVerified.setEnabled(true);
			}
			else if(po.getStatus().equals("VERIFIED"))
			{
				panelDateComponent.setEnabled(false);
				panelAddItems.setVisible(false);
				panelTableActions.setVisible(false);
				txtCompanyInvoiceId.setEnabled(false);
				txtNotes.setEnabled(false);
				cboCompany.setEnabled(false);
				btnSave.setEnabled(false);
				
				btnPlaceOrder.setEnabled(false);
				btnConfirmReceived.setEnabled(false);
				// The command change makes verifiedClicked take the unverify path the next time
				// this button is pressed.
				btnMarkVerified.setActionCommand("SET BACK TO UNVERIFIED");
				btnMarkVerified.setText("<html><center>Unverify<br>PO</html>");
			}
		}
		else
		{
			// A new order starts as MANUAL and has no id, so setNeedsSaved shows NEW PURCHASE
			// ORDER in the title until it is saved.
			po = new PurchaseOrder();
			po.setStatus("MANUAL");

			lblStatus.setText(po.getStatus());
			panelOrderPlaced.setVisible(false);
			pOrderReceived.setEnabled(false);
			
			btnPlaceOrder.setEnabled(false);
			btnMarkVerified.setEnabled(false);
			
			btnInvertItems.setEnabled(true);
		}

		// updatePOStatistics always marks the order unsaved, so the flag is cleared afterwards; a
		// freshly loaded order starts clean.
		toggleButtons();
		updatePOStatistics();
		setNeedsSaved(false);
	}

	/**
	 * Builds the window title from the order and the flag: an unsaved new order with edits shows
	 * NEW PURCHASE ORDER [NEEDS SAVED], and a stored order with no edits shows po.toString()
	 * alone.
	 */
	private void setNeedsSaved(boolean needsSaved) {
		this.needsSaved = needsSaved;

		String title = "";

		if (needsSaved) {
			title = " [NEEDS SAVED]";
		}

		if (po != null) {
			if (po.getId() == null) {
				title = "NEW PURCHASE ORDER" + title;
			} else {
				title = po.toString() + title;
			}
		}

		setTitle(title);
	}

	// Toggles between marking the PO verified and setting it back to unverified
	protected void verifiedClicked(ActionEvent e) {
		// Verifying goes through the one-argument savePO and closes the window; unverifying saves
		// without closing and then reloads so the buttons fit the RECEIVED status again.
		if (e.getActionCommand().equals("VERIFIED")) {
			savePO(e.getActionCommand());
		} else {
			savePO(e.getActionCommand(), false);
			reloadPO();
		}
	}

	/**
	 * Handles text that ends with the literal [CR], checked after trimming and upper-casing: for
	 * example abc[cr] becomes ABC[CR], the field is set to ABC and addItemFromBarcode runs. Other
	 * text is left in the field untouched.
	 */
	protected void skuScanned() {
		String txt = txtBarcode.getText().trim().toUpperCase();

		if (txt.endsWith("[CR]")) {
			txtBarcode.setText(txt.replace("[CR]", ""));
			addItemFromBarcode();
		}
	}

	protected void viewAddPayments() {
		// Payments are tied to po and its company, which the payment viewer receives.
		if (null != po) {
			DialogInventoryPurchaseOrderPaymentViewer d = new DialogInventoryPurchaseOrderPaymentViewer(user, po, po.getC());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Save first, then reopen to switch payment type.");
		}
	}

	/**
	 * Switches the order to MANUAL and sets the same buttons reloadPO gives a MANUAL order; the
	 * change stays in memory until the next save.
	 */
	protected void convertPO() {
		//MAKE PO EQUAL TO MANUAL
		po.setStatus("MANUAL");
		lblStatus.setText("MANUAL");
		
		//UNLOCK
		btnPlaceOrder.setEnabled(true);
		btnPlaceOrder.setText("<html><center>Resubmit<br>Order</html>");
		btnConfirmReceived.setEnabled(true);
		btnMarkVerified.setEnabled(false);
		btnConvertPoToAlreadyOrdered.setEnabled(false);
		
		setNeedsSaved(true);
	}

	/**
	 * Builds a new PENDING wholesale invoice from this order's lines for an account the user
	 * picks. The invoice is inserted first to get an id; each row then becomes an invoice line
	 * priced by the account's wholesale rules and is saved with that id. The invoice date and
	 * notes come from this dialog, and its total is invoiceTotal, the order's cost total.
	 */
	protected void createWholesaleInvoice() {
		LinkedHashMap<Integer, WholesaleAccount> wholesaleAccounts = db.getWholesaleAccounts(false);
		
		//Get all customers
		Object[] accounts = new Object [wholesaleAccounts.size()];
		int waIndex = 0;
		for(WholesaleAccount wa : wholesaleAccounts.values()) {
			accounts[waIndex++] = wa;
		}

		//Go get Customer
		Object o = JOptionPane.showInputDialog(this, "Select the wholesale account...", "Wholesale account?", JOptionPane.QUESTION_MESSAGE, null, accounts, accounts[0]);

		//If customer is set, start creating invoice
		if (o instanceof WholesaleAccount)
		{
			WholesaleAccount wa = (WholesaleAccount) o; 
			
			WholesaleInvoice wi = new WholesaleInvoice(user.getId());
			
			//Set date at the top
			DateTime datetime = panelDateComponent.getDateTime();
			if(null != datetime)
			{
				wi.setDateToUseForCalculatingInventory(datetime);
			}
			
			//Set notes at the top
			wi.setNotes(txtNotes.getText());
							
			//Set Total
			double amount = invoiceTotal;
			wi.setTotal(amount);
			
			//Save Account
			wi.setWholesaleAccountId(wa.getId());
			
			//Set Status
			wi.setStatus("PENDING");

			//Create the invoice to reserve an ID
			if(wi.getId() == null) {
				wi.updateOrInsert(db);

				//Save each line item onto the invoice
				for(int b = 0; b < tableDetails.getRowCount(); b++) {

					OrderDetails od = (OrderDetails) tableDetails.getObject(b);
					
					//Get Details on what we're ordering
					int quantity = od.getQuantity();
					// The starting cost is the order's adjusted cost, so adjustments made on this
					// order are passed into the wholesale pricing.
					double originalCost = od.getCostAdjusted();
					int itemsPerUnit = od.getItemsPerSku();
					int totalItems = itemsPerUnit * quantity;
					
					LOGGER.info("Adding..." + totalItems + " of " + od.getItemName());
					
					//Determine pricing (retail is used in retail invoice, this is the wholesale price)
					WholesaleAccountPricing wap = WholesaleAccountPricingFactory.getPricing(db, wa, od.getItemSku());
					String adjustmentType = WholesaleAccountPricingFactory.getAdjustmentType(wap);
					Double adjustmentPercentage = WholesaleAccountPricingFactory.getAdjustmentPercentage(wap);
					Double adjustmentDollars = WholesaleAccountPricingFactory.getAdjustmentDollars(wap, originalCost);
					String adjustmentReason = WholesaleAccountPricingFactory.getAdjustmentReason(wap);
					
					//Build and store complete line item
					OrderDetails invoiceDetails = new OrderDetails(
							null
							, 2
							, od.getItemId()
							, od.getItemSku().getManfSku()
							, od.getItemSku()
							, od.getBrandId()
							, itemsPerUnit
							, quantity
							, originalCost
							, adjustmentType
							, adjustmentDollars
							, adjustmentPercentage
							, adjustmentReason
							, originalCost //Same thing since even if they don't adjust the price, its the original price adjusted to nothing
							, wi.getId()
							, null
							, null
							, null
							);

					invoiceDetails.updateOrInsert(db);
				}
				
				JOptionPane.showMessageDialog(this, "Invoice Placed! '" + "INV-" + wi.getId() + "' saved.");
			}
			
		}
	}

	/**
	 * Stores the selected company on po and refreshes the backorder count. While the company has
	 * no contact, the user is sent to DialogCompanyEdit and the edited company replaces the local
	 * one; declining clears the selection and po's company and leaves the loop. The notes button
	 * turns green when the company has notes.
	 */
	protected void updateCompany() {
		Company company = cboCompany.getSelectedObject();

		po.setVendorCompanyWholesaleAccount(company);

		updateBackorderLabel();

		if (company != null) {
			int fb = 0;

			while (!SmokeUtils.companyHasAContact(company)) {
				fb = JOptionPane.showConfirmDialog(this, "<html>" + "No representative on file for " + company.getName() + ".<br><br>"
						+ "Must assign a rep with phone number & service provider or email!<br><br>"
						+ "Click OK to assign a representative." + "</html>", "Assign a representative?", JOptionPane.OK_CANCEL_OPTION);

				if (fb == JOptionPane.OK_OPTION) {
					DialogCompanyEdit d = new DialogCompanyEdit(user, company);
					d.setLocationRelativeTo(this);
					d.setVisible(true);

					// Takes the company returned by the editor so the next loop test checks the
					// edited contacts.
					company = d.getCompany();
					po.setVendorCompanyWholesaleAccount(company);
				} else {
					cboCompany.setSelectedIndex(-1);
					po.setVendorCompanyWholesaleAccount(null);
					break;
				}
			}
			
			if(company.hasNotesX())
			{
				btnViewCompanyNotes.setBackgroundGreen();
			}
			else
			{
				btnViewCompanyNotes.setBackgroundToDefault();
			}
		}
	}

	/**
	 * With checkForNotes true the user is asked before notes open, and only when the company has
	 * notes; with false the notes open directly.
	 */
	private void viewCompanyNotes(boolean checkForNotes) {
		Company company = cboCompany.getSelectedObject();
		
		if(company != null)
		{
			if(checkForNotes)
			{
				if(company.hasNotesX())
				{
					if(Utils.getUserResponseYesTrueOrNoFalse(this, "View Notes?", "This company has some notes attached.<br><br>Do you want to view them?"))
					{
						company.viewNotesX(this, user);
					}
				}
			}
			else
			{
				company.viewNotesX(this, user);
			}
		}
	}

	/**
	 * Checks the invoice date and stores it as po's order date. With today being the 10th: a date
	 * of the 10th asks for confirmation and throws if the user says no; the 11th throws as a
	 * future date; the 9th is accepted. A missing date throws. verifyPO and datesWereChanged both
	 * call it.
	 */
	protected void updateInvoiceDate() throws ExceptionSaveProblem {
		LOGGER.info("Save PO #" + po.getId() + " | Checking invoice date");

		DateTime datetime = panelDateComponent.getDateTime();
		if (null != datetime) {
			LOGGER.info("Save PO #" + po.getId() + " | Date time from selection box = " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(datetime.getMillis()));

			DateTime today = new DateTime();
			if (today.getYear() == datetime.getYear() && today.getMonthOfYear() == datetime.getMonthOfYear() && today.getDayOfMonth() == datetime.getDayOfMonth()) {
				LOGGER.info("Save PO #" + po.getId() + " | Invoice date is set to today. Double checking with user.");

				int fb = JOptionPane.showConfirmDialog(this, "<html>Invoice Date is set to today.<br><br>Is this correct?</html>", "Invoice Date", JOptionPane.YES_NO_OPTION);

				if (fb == JOptionPane.NO_OPTION) {
					throw new ExceptionSaveProblem("Please update the Invoice Date.");
				}
			} else if (datetime.isAfter(today)) {
				throw new ExceptionSaveProblem("Invoice Date can not be in the future!");
			} else {
				po.setOrderDate(datetime);
			}

			LOGGER.info("Save PO #" + po.getId() + " | Invoice date = " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(datetime.getMillis()));
			po.setOrderDate(datetime);
		} else {
			throw new ExceptionSaveProblem("Invoice date must be set.");
		}
	}

	/**
	 * Enter is skipped because it produces no text change in the field; for other keys the field's
	 * background goes back to white, and a blank id is stored as null so verifyPO rejects it.
	 */
	protected void updateCompanyInvoiceId(KeyEvent ke) {
		if (ke.getKeyCode() != KeyEvent.VK_ENTER) {
			setNeedsSaved(true);

			txtCompanyInvoiceId.setBackground(Color.WHITE);

			String companyInvoiceIdString = txtCompanyInvoiceId.getText();
			if (companyInvoiceIdString != null) {
				companyInvoiceIdString = companyInvoiceIdString.trim();
				if (companyInvoiceIdString.length() > 0) {
					po.setCompanyInvoiceId(companyInvoiceIdString);
				} else {
					//If its made blank, set to null
					po.setCompanyInvoiceId(null);
				}
			}
		}
	}

	/**
	 * Sets the table actions from the selection size: remove, increase, decrease and move to
	 * another order need at least one row, the rest need exactly one. For three selected rows,
	 * Remove is on and Adjust Cost is off. Move to Backorder also needs po.
	 */
	protected void toggleButtons() {
		int[] rows = tableDetails.getSelectedRows();
		
		btnRemove.setEnabled(rows.length > 0);
		btnIncrease.setEnabled(rows.length > 0);
		btnDecrease.setEnabled(rows.length > 0);
		btnMoveToDifferentPO.setEnabled(rows.length > 0);
		
		btnAdjustPrice.setEnabled(rows.length == 1);
		btnChangeToADifferentSku.setEnabled(rows.length == 1);

		btnMoveUp.setEnabled(rows.length == 1);
		btnMoveDown.setEnabled(rows.length == 1);

		btnMoveToBackorder.setEnabled(po != null && rows.length == 1);
		btnAdjustCostAndRetailItem.setEnabled(rows.length == 1);
	}

	// **********************************************
	// BUTTON METHODS
	// **********************************************

	protected void moveUp() {
		// Row order matters because savePO writes the lines in table order.
		setNeedsSaved(true);
		tableDetails.moveSelectedRowUp();
	}

	protected void moveDown() {
		setNeedsSaved(true);
		tableDetails.moveSelectedRowDown();
	}

	/**
	 * Fills the labels, the notes, the invoice id, the company box and the line table from po.
	 * Lines are loaded from the database only when po has an id and holds none in memory. A
	 * RECEIVED or VERIFIED order missing its received date or receiver gets them filled in here
	 * and is then saved without closing the window.
	 */
	private void loadPO() {
		if (po.getId() != null) {
			lblPONumber.setText("PO-" + po.getId());
		}

		lblStatus.setText(po.getStatus());

		// DATES
		DateTime dateI = po.getOrderDate();
		if (null != dateI) {
			panelDateComponent.setDate(dateI);
		}

		DateTime dateOP = po.getDateOrderPlaced();
		if (null != dateOP) {
			// Shows the employee id of the user who placed the order and the day it was placed.
			lblOrderPlacedEmpId.setText("<html><center>" + SMoKEMetaData.getUserById(po.getOrderPlacedBy()).getEmpId() + "<br>"
					+ Constants.TIME_FORMAT_FULL_DATE.format(dateOP.getMillis()) + "</html>");
		} else if (!po.getStatus().equals("PENDING")) {
			lblOrderPlacedEmpId.setText("<html><center>ORDER NOT<br>PLACED THRU POS.</html>");
		}

		DateTime dateOR = po.getDateOrderReceived();
		
		// This local shadows the field and records only whether the received date or receiver had
		// to be filled in here.
		boolean needsSaved = false;
		
		//If status is received, force them to set the date and who set it
		if (po.getStatus().equals("RECEIVED") || po.getStatus().equals("VERIFIED")) {
			if(null == dateOR) {
				JOptionPane.showMessageDialog(this, "<html>PO #" + po.getId() + " is set to RECEIVED,<br>but there is no date set for<br>it. The next screen will force<br>the selection.");
				DialogSelectDateTime d = new DialogSelectDateTime(user, "Select a Date Order Received", new DateTime(), false, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				
				dateOR = d.getDateTime();
				po.setDateOrderReceived(dateOR);

				needsSaved = true;
			}
			
			if(null == po.getOrderReceivedBy()) {
				// A missing receiver becomes the user who opened the editor.
				po.setOrderReceivedBy(user.getId());
				needsSaved = true;
			}
		}
		
		if(null != po.getOrderReceivedBy() || null != dateOR) {
			String orderReceivedInformation = "<html><center>";
			if(null != po.getOrderReceivedBy()) {
				orderReceivedInformation += SMoKEMetaData.getUserById(po.getOrderReceivedBy()).getEmpId();
			}
			if(null != dateOR) {
				orderReceivedInformation += "<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(dateOR.getMillis());
			}
			orderReceivedInformation += "</html>";
			
			lblOrderReceivedEmpId.setText(orderReceivedInformation);
		}
		
		// NOTES
		txtNotes.setText(po.getNotes());

		// TOTAL
		lblTotal.setText(String.valueOf(po.getTotal()));

		// INVOICE
		txtCompanyInvoiceId.setText(po.getCompanyInvoiceId());

		// COMPANY
		cboCompany.setSelectedHBObjectId(po.getCompanyWholesaleAccountId());
		Company company = po.getC();

		if (company != null) {
			// po is given the company it already returned, before the backorder count and the
			// notes button are refreshed.
			po.setVendorCompanyWholesaleAccount(company);

			updateBackorderLabel();
			
			if(company.hasNotesX())
			{
				btnViewCompanyNotes.setBackgroundGreen();
			}
			else
			{
				btnViewCompanyNotes.setBackgroundToDefault();
			}
		}

		// ORDER DETAILS
		tableDetails.clear();

		LinkedList<OrderDetails> ods = po.getOrderDetails();
		// A new order without an id has nothing stored, so its table starts empty.
		if (null == ods && po.getId() != null) {
			//If they're null, load them from the database
			try {
				ods = db.orderDetailsGetForParentId(0, po.getId());
				po.setOrderDetails(ods);
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}
		}
		
		if (null != ods) {
			for (OrderDetails od : ods) {
				// Lines whose product type is in the set passed to the constructor are painted
				// green before being added.
				if (productTypesToHighlight != null) {
					if (productTypesToHighlight.contains(od.getProductType())) {
						od.setBackgroundColorToGreen();
					}
				}

				tableDetails.addRow(od);
			}
		}
		
		//Save if the received date or receiver had to be filled in
		if(needsSaved)
		{
			// Saves without a status change and without closing, so the usual Purchase Order Saved
			// message appears while loading.
			savePO(null, false);
		}

	}

	// **********************************************
	// BASIC METHODS
	// **********************************************
	protected void sendOrder() {
		// Sends the order after confirmations: optional notes, are-you-sure, a resend confirmation
		// when already ORDERED, and an offer to sort. savePO("ORDERED") then saves and closes the
		// window. A company without a representative is sent to DialogCompanyEdit, the check is
		// repeated, and the order goes to the representative only when one now exists.
		viewCompanyNotes(true);
		
		int fbContinue = JOptionPane.showConfirmDialog(this, "Are you sure you want to send this Purchase Order?", "Send Order?", JOptionPane.YES_NO_OPTION);
		
		if(fbContinue == JOptionPane.YES_OPTION) {
		
			//CHECK TO SEE IF STATUS IS ORDERED ALREADY					
			int fb = 0;
			// fb starts at 0, the value of JOptionPane.YES_OPTION, so an order that is not yet
			// ORDERED goes on without the resend question.
			if (po.getStatus().equals("ORDERED")) {
				fb = 1;
				fb = JOptionPane.showConfirmDialog(this, "This message was already submitted. Are you sure you want to submit it again?\n\nIf you want to cancel the previous submission,\nthen be sure to notify your rep.", "Resubmit Order?", JOptionPane.YES_NO_OPTION);
			}
			
			if (fb == JOptionPane.YES_OPTION) {

				int fbSort = JOptionPane.showConfirmDialog(this, "<html>Would you like to sort the items alphabetically by Brand Name then Item Name?<br><br>"
						+ "This will organize the items for the Representative to put them in their system.<br><br><br>"
						+ "This should reduce errors on their side as well.</html>",
						"Sort?", JOptionPane.YES_NO_OPTION);

				if (fbSort == JOptionPane.YES_OPTION) {
					sortAll();
				}
				
				// Closing the sort dialog gives CLOSED_OPTION, which stops the send before
				// anything is saved.
				if (fbSort == JOptionPane.YES_OPTION || fbSort == JOptionPane.NO_OPTION) {
					// Sets status ORDERED, the placed date and the placer, saves, and closes the
					// window; a null result skips sending.
					Integer poNumber = savePO("ORDERED");
					
					if (poNumber != null) {

						// GET REPRESENTATIVE OFF OF THE COMPANY
						Company company = po.getC();

						// A null map means no representative is stored for the company.
						LinkedHashMap<Integer, Representative> reps = db.getRepresentative(3, company.getId());

						if (null == reps) {
							// NO REP!
							JOptionPane.showMessageDialog(this, "<html>" + "No representative on file for " + company.getName() + "<br><br>Set up the rep now to be able to send the PO to them.</html>");

							DialogCompanyEdit d = new DialogCompanyEdit(user, company);
							d.setLocationRelativeTo(this);
							d.setVisible(true);
						}

						reps = db.getRepresentative(3, company.getId());

						if (null != reps) {			
							sendOrderToRep(user, po);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Saves without changing the status and without closing, rebuilds po's line list from the
	 * table, then builds the order email from po and hands its title, subject, content and a file
	 * name of the form PO-id-company to Utils.emailOrPrint with no preset recipients.
	 */
	private void sendEmailAndPrint()
	{
		Integer poNumber = savePO(null, false);
		
		//Build email and print
		if (poNumber != null) {
			po.setId(poNumber);
			updateOrderDetailsOnPO();
			lblPONumber.setText("PO-" + po.getId());
			Company company = po.getC();
			po.setVendorCompanyWholesaleAccount(company);
			
			//Build Email
			SMOKEEmailOrder order = po.buildOrderEmail();
			String content = order.getEmailContent();
			String subject = order.getSubject();
			String title = "Purchase Order " + poNumber;
			String filename = "PO-" + poNumber + "-" + po.getC().getName();
			ArrayList<EmailPreference> emails = null;
					
			Utils.emailOrPrint(user, this, title, subject, content, filename, 0, emails);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Failed to save Purchase Order.");
		}
	}

	/**
	 * po.send reads the lines from po, so the table is copied into it first; the reply text is
	 * shown to the user.
	 */
	private void sendOrderToRep(HBUser userSending, PurchaseOrder po) {
		updateOrderDetailsOnPO(); // Move from table into PO

		String reply = po.send(userSending);

		Utils.showMessageError(reply);
	}

	/**
	 * Rebuilds po's in-memory lines from the table in row order and stamps each with po's id as
	 * parent; nothing is written to the database here.
	 */
	private void updateOrderDetailsOnPO() {
		po.clearOrderDetails();

		for (int i = 0; i < tableDetails.getRowCount(); i++) {
			OrderDetails od = (OrderDetails) tableDetails.getObject(i);

			od.setParentId(po.getId());
			
			po.addOrderDetail(od);
		}
	}

	/**
	 * Ordering comes from Utils.sortArrayListOrLinkedList over the OrderDetails objects; sendOrder
	 * describes it to the user as brand name then item name. The flag is not set here, so sorting
	 * alone does not change the title.
	 */
	private void sortAll() {
		// Store rows as array
		ArrayList<OrderDetails> listBoxes = new ArrayList<>();
		for (int row = 0; row < tableDetails.getRowCount(); row++) {
			OrderDetails od = (OrderDetails) tableDetails.getObject(row);
			listBoxes.add(od);
		}

		// Sort
		LinkedList<OrderDetails> sortedList = Utils.sortArrayListOrLinkedList(listBoxes);

		// Add back to table
		tableDetails.clear();
		for (OrderDetails od : sortedList) {
			tableDetails.addRow(od);
		}
	}

	/**
	 * Turns the selected line into a backorder for the company. getPurchaseOrderId may offer to
	 * save first, and if the user declines it returns null and the backorder is stored with no
	 * originating order id. A stored regular line is deleted; the line becomes type 3 with no id
	 * and no parent, is saved, and leaves the table. When the order has an id it is saved again so
	 * its stored total drops.
	 */
	private void moveToBackOrder() {
		HBObject hbo = tableDetails.getSelectedObject();

		if (hbo != null) {
			OrderDetails od = (OrderDetails) hbo;

			if (od.isBackorder()) {
				JOptionPane.showMessageDialog(this, "<html>This item is already a backorder.<br><br>If you don't want it on this Purchase<br>Order, then just click the 'Remove'<br>button instead.</html>");
			} else {
				Company company = po.getC();

				if (null == company) {
					JOptionPane.showMessageDialog(this, "Please select a company first.");
				} else {
					try {
						Integer poId = getPurchaseOrderId();
						
						int boxQuantity = od.getQuantity();
						od.setQuantity(boxQuantity);

						if (od.getId() == null) {

						}

						// Set info to make this into a backorder
						if (od.getType() != 3) {
							// Only a regular line that already has a database record has a row to
							// delete before it becomes a backorder.
							if (od.getType() == 0 && od.getId() != null) {
								od.delete(db);
							}

							od.setType(3);
							// Clearing the id detaches the line from its old record before it is
							// saved as a backorder.
							od.setId(null);
						}

						od.setCompanyId(company.getId());
						// The first value links the backorder to the order it came from; the null
						// second value means no order has taken it yet.
						od.setBackorderDetails(poId, null);
						od.setParentId(null);

						od.updateOrInsert(db);

						tableDetails.removeRowsSelected();

						updateBackorderLabel();
						updatePOStatistics();
						// the saved order's total follows the line it lost
						if (poId != null) {
							po.updateOrInsert(db);
						}
					} catch (ExceptionSaveProblem ex) {
						JOptionPane.showMessageDialog(this, ex.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Opens the item editor for the selected line's SKU, then rebuilds the line from the SKU as
	 * now stored, keeping only the quantity and parent id. Unlike itemAdjusted, adjustments on the
	 * old line are not applied again. System lines with a negative item id are refused with a
	 * message. A double click on a row also comes here.
	 */
	protected void adjustCostForItemSku() {

		int row = tableDetails.getSelectedRow();
		
		if(row >= 0)
		{
			OrderDetails od = getOrderDetails(row);
			
			try
			{
				if(od.getItemId() >= 0)
				{
					DialogItemDetails d = new DialogItemDetails(user, true, od.getItemId(), od.getItemSku());
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					
					//Save for later
					int quantity = od.getQuantity();
					Integer parentId = od.getParentId();
					
					//Get updated item Sku since its been adjusted
					ItemSku updatedItemSku = db.itemSkuGetFromId(od.getItemSkuId());
					// The fresh SKU from the database gets the line's names so the rebuilt row
					// displays them.
					updatedItemSku.setItemName(od.getItemName(), od.getItemNameShort());
					od = OrderDetails.create(0, updatedItemSku, po.getId(), db);
					
					//Fix quantity back
					od.setQuantity(quantity);
					
					//Keep the parent id attached
					od.setParentId(parentId);
					
					//Put the rebuilt line item back in the table
					tableDetails.updateRow(row, od);
					
					//Restore selection
					Utils.selectRow(tableDetails, row);
					
					updatePOStatistics();
				}
				else
				{
					throw new ExceptionSmokeBasic("Cannot edit a System Item.");
				}
			}
			catch (ExceptionUser | ExceptionSmokeBasic e)
			{
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * Overwrites the original cost of the selected line for this order only; the SKU and its
	 * pricing stay unchanged. The prompt starts with the line's adjusted cost, and the entry is
	 * rounded through Utils.round. Non-numeric input shows a message. The statistics refresh runs
	 * even when the prompt is cancelled, so the order is marked unsaved either way.
	 */
	protected void adjustCostForItemSkuOnPOOnly() {
		HBObject hbo = tableDetails.getSelectedObject();
		
		if(hbo != null)
		{
			OrderDetails od = (OrderDetails) hbo;
			
			String costString = JOptionPane.showInputDialog(this, "<html>What is the new cost of this Item Sku?<br><br>" + "Note: Any cost changes made here will only be reflected for this Purchase Order<br>and not change retail pricing.<br><br>" + "If this is a cost change from the manufacturer, then you must<br>edit the Item Sku to update the cost and retail pricing.</html>", od.getCostAdjusted());
			if(costString != null)
			{
				try
				{
					double costSku = Utils.round(Double.parseDouble(costString));

					od.setCostOriginal(costSku);
					
					tableDetails.updateSelectedRow(od);
					
				}
				catch (NumberFormatException ex)
				{
					JOptionPane.showMessageDialog(this, "Must enter a valid number.");
				}
			}

			updatePOStatistics();
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}



	/**
	 * Returns a specific row in the order details table as object
	 */
	private OrderDetails getOrderDetails(int row) {
		return (OrderDetails) tableDetails.getObject(row);
	}

	/**
	 * Adds one to each selected line, then selects the same rows again, since updating rows can
	 * change the selection.
	 */
	protected void increase() {
		int[] rows = tableDetails.getSelectedRows();
		LOGGER.info("rows selected to increase = " + rows);

		for (int row : rows) {
			OrderDetails od = getOrderDetails(row);
			od.increase();
			tableDetails.updateRow(row, od);
		}
		
		Utils.selectRows(tableDetails, rows);

		updatePOStatistics();
	}

	/**
	 * Takes one from each selected line through od.decrease, then restores the selection and
	 * refreshes the totals.
	 */
	protected void decrease() {
		int[] rows = tableDetails.getSelectedRows();

		for (int row : rows) {
			OrderDetails od = getOrderDetails(row);
			
			od.decrease();
			
			tableDetails.updateRow(row, od);
		}

		Utils.selectRows(tableDetails, rows);

		updatePOStatistics();
	}

	/**
	 * Removes the selected rows. When some are backorder lines, the user may put them back on
	 * backorder: each record keeps its originating order id and loses its link to this order.
	 * Answering no removes the rows without touching their backorder records.
	 */
	protected void remove() {
		Company company = po.getC();

		if (null == company) {
			JOptionPane.showMessageDialog(this, "Please select a company first.");
		} else {

			int backorderCount = 0;
			for (HBObject hbo : tableDetails.getSelectedObjects()) {
				OrderDetails od = (OrderDetails) hbo;
				
				if(od.isBackorder())
				{
					backorderCount++;
				}
			}
			
			if(backorderCount > 0)
			{
				int fb = JOptionPane.showConfirmDialog(this, "<html>" + backorderCount + " of the items being removed were backorder items.<br><br>Do you want to put these back on backorder?", "Put back on backorder?", JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION)
				{
					for (HBObject hbo : tableDetails.getSelectedObjects()) {
						OrderDetails od = (OrderDetails) hbo;
						if(od.isBackorder())
						{
							od.setBackorderDetails(od.getCreatedOnPurchaseOrderId(), null);
							od.updateOrInsert(db);
							updateBackorderLabel();
						}
					}
					
					po.setVendorCompanyWholesaleAccount(company);
				}
			}
			
			tableDetails.removeRowsSelected();

			updatePOStatistics();
		}
	}

	/**
	 * Looks the scanned text up as a barcode; an inactive SKU only produces a warning and is still
	 * added. When nothing is found, the cleaned numeric form of the input is shown. In every case
	 * the field is cleared and focused for the next scan.
	 */
	protected void addItemFromBarcode() {
		
		ItemSku itemSku = BarcodeFactory.itemSkuGetFromBarcode(txtBarcode.getText());
		
		if (itemSku != null) {
			
			if(!itemSku.isActive())
			{
				Utils.showMessageWarning(this, "This Item Sku is not active.");
			}
			
			addItem(itemSku, false);
		} else {
			JOptionPane.showMessageDialog(this, "Couldn't find item with that barcode. Try another barcode on the box or add manually.\n\nInput SKU = " + BarcodeFactory.cleanBarcodeStringToLong(txtBarcode.getText()));
		}

		txtBarcode.setText("");
		txtBarcode.requestFocusInWindow();
	}

	/**
	 * Needs a company and a saved order: getPurchaseOrderId runs first and may offer to save
	 * before the company check. The selected backorders go through po.addBackordersToPO, which
	 * also receives the notes field, and the lines it returns are appended to the table.
	 */
	protected void addItemFromBackorders() {
		try {
			
			
			
			Integer poId = getPurchaseOrderId();

			Company company = po.getC();

			if (null == company) {
				Utils.showMessageError("Please select a company first.");
			} else if (poId == null) {
				Utils.showMessageError("Must save this PO first.");
			} else if (company.getBackorderCount() > 0) {
				DialogBackorders dbo = new DialogBackorders(user, company, null, true);
				dbo.setLocationRelativeTo(this);
				dbo.setVisible(true);
				
				LinkedList<OrderDetails> backOrders = dbo.getOrderDetails();
				
				LinkedList<OrderDetails> orderDetails = po.addBackordersToPO(backOrders, txtNotes);
				
				for (OrderDetails od : orderDetails) {
					tableDetails.addRow(od);
				}
				
				updateBackorderLabel();
				updatePOStatistics();
			} else {
				JOptionPane.showMessageDialog(this, "There are no more backorders for this company.");
			}
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Returns po's id, offering to save when there is none. The save runs without closing; a
	 * failed save throws ExceptionSaveProblem, and declining returns null, which callers must
	 * handle.
	 */
	private Integer getPurchaseOrderId() throws ExceptionSaveProblem {
		Integer poId = po.getId();

		if (poId == null) {
			int fb = JOptionPane.showConfirmDialog(this, "<html>You have not saved this Purchase Order.<br><br>" + "If you want to do this action<br>then the PO must be saved first.<br><br>Would you like to save this PO?", "Save PO?", JOptionPane.YES_NO_OPTION);

			if (fb == JOptionPane.YES_OPTION) {
				poId = savePO(null, false);

				if (poId == null) {
					throw new ExceptionSaveProblem("Could not save PO.");
				}
			}
		}
		return poId;
	}

	/**
	 * Shows the company's backorder count, or 0 when po has no company.
	 */
	private void updateBackorderLabel() {
		Company company = po.getC();
		
		if (null != company) {
			lblBackordersAvailableLabel.setText(" [Backorders Available: " + company.getBackorderCount() + "]");
		} 
		else {
			lblBackordersAvailableLabel.setText(" [Backorders Available: 0]");
		}
		
	}

	/**
	 * Adds one unit of a SKU, priced by the company's rules. For PENDING orders it only warns
	 * about existing backorders of the item; for other statuses it offers to take the SKU from a
	 * backorder, handling a partial or a full take. Without a backorder take, the first regular
	 * row of the same SKU goes up by one unless a new line is requested, otherwise a new line of
	 * quantity 1 is added.
	 */
	private void addItem(ItemSku itemSku, boolean addAsNewLineItem) {
		Company company = po.getC();
		if (null == company) {
			JOptionPane.showMessageDialog(this, "Please select a company first.");
		} else {
			CompanyPricing cp = CompanyPricingFactory.getPricing(db, company, itemSku);
			String adjustmentType = CompanyPricingFactory.getAdjustmentType(cp);
			Double adjustmentPercentage = CompanyPricingFactory.getAdjustmentPercentage(cp);
			Double adjustmentDollars = CompanyPricingFactory.getAdjustmentDollars(cp, itemSku.getCost());
			String adjustmentReason = CompanyPricingFactory.getAdjustmentReason(cp);

			boolean backorderAdded = false;

			if (po.getStatus().equals("PENDING")) {
				// Maps each SKU id of this item to the quantity the company has on backorder, so
				// the warning lists them per packaging.
				HashMap<Integer, Integer> backorders = db.getBackorderByItemId(company.getId(), itemSku.getItemId(), true);

				if (backorders.size() > 0) {
					String s = "<html>Just a reminder, you have the following on backorder already:<br><br>";
					// LOOP
					s += itemSku.getItemName() + "<br>";
					for (Map.Entry<Integer, Integer> backorder : backorders.entrySet()) {
						ItemSku is = db.itemSkuGetFromId(backorder.getKey());
						s += "&nbsp;&nbsp;* " + is.getPackagingTypeWithQuantity() + " -> " + backorder.getValue() + " on backorder<br>";
					}
					// END LOOP
					s += "<br>Click 'Add Item From Backorders' on the right to see your current backorders with this company.</html>";

					Utils.showMessageWarning(this, s);
				}
			} 
			else {
				LinkedHashSet<Integer> itemsToLoad = new LinkedHashSet<Integer>();
				itemsToLoad.add(itemSku.getItemId());
				// Built with just this item as the filter; availableBackorders is asked before the
				// dialog is ever shown.
				DialogBackorders d = new DialogBackorders(user, company, itemsToLoad, false);
				if (d.availableBackorders()) {
					String s = "<html>You have some of this item on backorder.<br><br>Do you want to add from backorders?";

					Integer poId = null;
					
					try {
						// May already prompt to save; a failed save is ignored here and leaves
						// poId null, which adds the forced-save note to the question.
						poId = getPurchaseOrderId();
					} catch (ExceptionSaveProblem e1) {
					}
					
					
					if(poId == null)
					{
						s += "<br><br>Note: This will also force the Purchase Order to be saved.";
					}
					
					int fb = JOptionPane.showConfirmDialog(d, s, "Add from backorder?", JOptionPane.YES_NO_OPTION);

					if (fb == JOptionPane.YES_OPTION) {
						try {
							//if it didn't prompt, get the last vaule since its been saved and is a number
							poId = getPurchaseOrderId();
							d.setLocationRelativeTo(this);
							d.setVisible(true);
							
							
							
							LinkedList<OrderDetails> boSelectedList = d.getOrderDetails();

							// If only 1 item was selected, continue, otherwise,
							// just add it to new PO like normal, don't process
							// this
							// part.
							OrderDetails boSelected = null;
							// Only a single selected backorder line is handled here; none or
							// several fall through to the ordinary add below.
							if (boSelectedList != null && boSelectedList.size() == 1) {
								boSelected = boSelectedList.get(0);
							}
							if (boSelected != null) {
								if (!itemSku.getItemSkuId().equals(boSelected.getItemSkuId())) {
									String message = "<html>Just a note!<br><br>"
											+ "This is the same item, but not the Master Sku which<br>"
											+ "is what you normally add to a Purchase Order.";

									JOptionPane.showMessageDialog(this, message);
								}

								DialogIntegerInput d2 = new DialogIntegerInput(user, "Add from backorder?", boSelected.getQuantity() + " units of " + boSelected.getItemName() + " in backorder. How many do you want to add?", 0, boSelected.getQuantity());
								d2.setLocationRelativeTo(this);
								d2.setVisible(true);
								Integer i = d2.getInputtedInteger();

								if (i != null) {
									int quantityBeingAdded = i;
									if (quantityBeingAdded > 0) {
										// Partial take, e.g. 4 of 10: the backorder record drops
										// to 6 and stays unlinked, a new type 3 record of 4 is
										// linked to this order and noted, and a regular line of 4
										// is saved and shown in the table.
										if (quantityBeingAdded != boSelected.getQuantity()) // Adding portion
										{
											// Adjust quantity of backorder
											int quantityRemainder = boSelected.getQuantity() - quantityBeingAdded;
											
											boSelected.setQuantity(quantityRemainder);
											boSelected.setBackorderDetails(boSelected.getCreatedOnPurchaseOrderId(), null);
											boSelected.updateOrInsert(db);
											updateBackorderLabel();

											// Duplicate and adjust quantity and add to this PO
											// This entry here is only to be used to post a note
											OrderDetails newBackorderEntry = new OrderDetails(null, 3, boSelected.getItemId(), boSelected.getItemSku().getManfSku(), boSelected.getItemSku(), boSelected.getBrandId(), boSelected.getItemsPerSku(), quantityBeingAdded, boSelected.getCostOriginal(), boSelected.getAdjustType(), boSelected.getAdjustDollars(), boSelected.getAdjustmentPercentage(), boSelected.getAdjustmentReason(), boSelected.getCostAdjusted(), null, boSelected.getItemName(), boSelected.getItemNameShort(), boSelected.getBrandName());
											newBackorderEntry.setCompanyId(company.getId());
											// The new record's originating id is read from itself,
											// after the constructor filled it, and the second
											// value links it to this order.
											newBackorderEntry.setBackorderDetails(newBackorderEntry.getCreatedOnPurchaseOrderId(), poId);
											newBackorderEntry.updateOrInsert(db);

											txtNotes.setText(txtNotes.getText() + "\nBackorder received from PO-" + newBackorderEntry.getCreatedOnPurchaseOrderId() + " - " + newBackorderEntry.getItemName() + " - " + newBackorderEntry.getQuantity() + " of " + newBackorderEntry.getPackagingTypeWithQuantity());

											// This is the one I actually want to add to this PO
											OrderDetails newOrderDetailsFromNewBackorderEntry = new OrderDetails(null, 0, boSelected.getItemId(), boSelected.getItemSku().getManfSku(), boSelected.getItemSku(), boSelected.getBrandId(), boSelected.getItemsPerSku(), quantityBeingAdded, boSelected.getCostOriginal(), boSelected.getAdjustType(), boSelected.getAdjustDollars(), boSelected.getAdjustmentPercentage(), boSelected.getAdjustmentReason(), boSelected.getCostAdjusted(), null, boSelected.getItemName(), boSelected.getItemNameShort(), boSelected.getBrandName());
											newOrderDetailsFromNewBackorderEntry.setCompanyId(company.getId());
											newOrderDetailsFromNewBackorderEntry.updateOrInsert(db);

											tableDetails.addRow(newOrderDetailsFromNewBackorderEntry);
											
											backorderAdded = true;
										} 
										else if (quantityBeingAdded == boSelected.getQuantity()) // Assign to new PO
										{
											boSelected.setCompanyId(company.getId());
											boSelected.setBackorderDetails(boSelected.getCreatedOnPurchaseOrderId(), poId);
											boSelected.setType(3);
											boSelected.updateOrInsert(db);
											updateBackorderLabel();

											// This is the one I actually want to add to this PO
											OrderDetails newOrderDetailsFromNewBackorderEntry = new OrderDetails(null, 0, boSelected.getItemId(), boSelected.getItemSku().getManfSku(), boSelected.getItemSku(), boSelected.getBrandId(), boSelected.getItemsPerSku(), quantityBeingAdded, boSelected.getCostOriginal(), boSelected.getAdjustType(), boSelected.getAdjustDollars(), boSelected.getAdjustmentPercentage(), boSelected.getAdjustmentReason(), boSelected.getCostAdjusted(), null, boSelected.getItemName(), boSelected.getItemNameShort(), boSelected.getBrandName());
											newOrderDetailsFromNewBackorderEntry.setCompanyId(company.getId());
											newOrderDetailsFromNewBackorderEntry.updateOrInsert(db);

											tableDetails.addRow(newOrderDetailsFromNewBackorderEntry);
											
											// Appends a line to the notes field naming the
											// originating order, item, quantity and packaging;
											// savePO stores it with the notes.
											txtNotes.setText(txtNotes.getText() + "\nBackorder received from PO-" + newOrderDetailsFromNewBackorderEntry.getCreatedOnPurchaseOrderId() + " - " + newOrderDetailsFromNewBackorderEntry.getItemName() + " - " + newOrderDetailsFromNewBackorderEntry.getQuantity() + " of " + newOrderDetailsFromNewBackorderEntry.getPackagingTypeWithQuantity());
											
											backorderAdded = true;
										}
									}
								}
							}
						} catch (ExceptionSaveProblem ex) {
							JOptionPane.showMessageDialog(this, ex.getMessage());
						}
					}
				}
			}

			if (!backorderAdded) {
				// Loop through existing objects and increase count 1 or add new one
				boolean quantityIncreased = false;
				
				// Unless a new line is requested, the loop looks for a regular row of this SKU to
				// increase by one and stops at the first hit; backorder rows are never merged.
				if(!addAsNewLineItem)
				{
					for (int row = 0; row < tableDetails.getRowCount(); row++) {
						OrderDetails od = getOrderDetails(row);
		
						if (!od.isBackorder()) {
							if (od.getItemSkuId() == itemSku.getItemSkuId()) {
								od.increase();
								tableDetails.updateRow(row, od);
								quantityIncreased = true;
								break;
							}
						}
					}
				}
				if (!quantityIncreased) {
					// Quantity 1 with the company pricing computed above; the parent is po's id,
					// null for an unsaved order.
					OrderDetails od = OrderDetails.create(0, 1, itemSku, adjustmentType, adjustmentDollars, adjustmentPercentage, adjustmentReason, po.getId(), db);
					
					tableDetails.addRow(od);
				}
				
				// Remembers the brand so the next find dialog opens on it.
				lastBrand = itemSku.getBrandId(db);
			}
			
			updatePOStatistics();
		}
	}

	/**
	 * Recomputes the totals from the rows. Example: an item line of 2 at 5.00, a shipping line of
	 * 1 at 7.50 and a backorder line of 3 at 4.00 give a total of 29.50, a Sku Count of 5
	 * (shipping left out) and 3 backorders. It also stores the total on po and always marks the
	 * order unsaved.
	 */
	private void updatePOStatistics() {
		double total = 0; // What the user sees on the Purchase Order Label
		int boCount = 0;
		int boxQuantity = 0; //need to exclude tax, shipping, discount from sku amount

		for (int i = 0; i < tableDetails.getRowCount(); i++) {
			OrderDetails od = (OrderDetails) tableDetails.getObject(i);

			int quantity = od.getQuantity();
			double cost = od.getCostAdjusted();

			total += quantity * cost;
			
			//Figure out boxes (excluding tax, shipping and discount)
			int id = od.getItemId();
			if(id != -103 && id != -102 && id != -101)
			{
				boxQuantity += quantity;
			}

			if (od.isBackorder()) {
				boCount += quantity;
			}
		}

		this.boxCount = boxQuantity;
		invoiceTotal = total;

		lblBoxCount.setText(String.valueOf(boxCount));
		po.setTotal(total);

		lblTotal.setText(Constants.CURRENCY.format(total));
		lblBackorders.setText(String.valueOf(boCount));

		setNeedsSaved(true);
	}

	/**
	 * Adds a shipping line using item -103. Its master SKU is used, or the user picks one when
	 * there is none; the typed amount becomes the line cost, so 12.50 adds 12.50 to the total.
	 * Non-numeric input shows a message.
	 */
	private void addShipping() {
		String shipping = JOptionPane.showInputDialog(this, "How much was shipping?");

		if (shipping != null) {
			try {
				double amount = Double.parseDouble(shipping);

				HBItem item = db.itemGetFromId(-103);
				ItemSku itemSku = item.getMasterSku();
				
				if(itemSku == null)
				{
					//Get Sku if its not getting set due to multiple SKUs in the table
					DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
					dISS.setLocationRelativeTo(this);
					dISS.setVisible(true);
										
					itemSku = dISS.getSelectedItemSku();
				}

				if (itemSku != null) {
					itemSku.setItemName(item.getName(), item.getNameShort());
					OrderDetails od = OrderDetails.create(0, itemSku, po.getId(), db);

					// Set up how we get the cost
					od.setCostForShippingDiscountOrTax(amount);

					tableDetails.addRow(od);
					updatePOStatistics();
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Must input a valid number...");
			}
		}
	}

	/**
	 * Like addShipping with item -102, but the amount is negated, so typing 5 adds a line of -5.00
	 * and lowers the total.
	 */
	private void addDiscount() {
		String discount = JOptionPane.showInputDialog(this, "How much was discount?");

		if (discount != null) {
			try {
				double amount = Double.parseDouble(discount);

				HBItem item = db.itemGetFromId(-102);
				ItemSku itemSku = item.getMasterSku();
				
				if(itemSku == null)
				{
					//Get Sku if its not getting set due to multiple SKUs in the table
					DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
					dISS.setLocationRelativeTo(this);
					dISS.setVisible(true);
										
					itemSku = dISS.getSelectedItemSku();
				}

				if (itemSku != null) {
					itemSku.setItemName(item.getName(), item.getNameShort());
					OrderDetails od = OrderDetails.create(0, itemSku, po.getId(), db);

					// Set up how we get the cost
					od.setCostForShippingDiscountOrTax(-1 * amount);

					tableDetails.addRow(od);
					updatePOStatistics();
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Must input a valid number...");
			}
		}
	}

	/**
	 * Like addShipping with item -101; the typed amount is added to the total as entered.
	 */
	private void addTax() {
		String tax = JOptionPane.showInputDialog(this, "How much was tax?");

		if (tax != null) {
			try {
				double amount = Double.parseDouble(tax);
				
				HBItem item = db.itemGetFromId(-101);
				ItemSku itemSku = item.getMasterSku();
				
				if(itemSku == null)
				{
					//Get Sku if its not getting set due to multiple SKUs in the table
					DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
					dISS.setLocationRelativeTo(this);
					dISS.setVisible(true);
										
					itemSku = dISS.getSelectedItemSku();
				}

				if (itemSku != null) {
					itemSku.setItemName(item.getName(), item.getNameShort());
					OrderDetails od = OrderDetails.create(0, itemSku, po.getId(), db);

					// Set up how we get the cost
					od.setCostForShippingDiscountOrTax(amount);

					tableDetails.addRow(od);
					updatePOStatistics();
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Must input a valid number...");
			}
		}
	}

	/**
	 * Opens the find dialog with the last brand and search text and the order's company, then adds
	 * each returned item through addItem, using its master SKU or a SKU the user picks. Items
	 * whose SKU pick is cancelled are skipped. The search state is kept for the next call even
	 * when nothing is chosen.
	 */
	protected void findItem(boolean addAsNewLineItem) {
		Company company = po.getC();

		if (null == company) {
			JOptionPane.showMessageDialog(this, "Please select a company first.");
		} else {
			DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, lastSearchTerms, company, 0);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);

			LinkedList<HBItem> items = dialog.getItems();
			lastSearchTerms = dialog.getSearchTerms();
			lastBrand = dialog.getSelectedBrandId();
			
			LOGGER.info("LAST BRAND ID: " + lastBrand);

			if (items.size() > 0) {
				for (HBItem item : items) {
					ItemSku itemSku = item.getMasterSku();
					
					if(itemSku == null)
					{
						//Get Sku if its not getting set due to multiple SKUs in the table
						DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
						dISS.setLocationRelativeTo(this);
						dISS.setVisible(true);
											
						itemSku = dISS.getSelectedItemSku();
					}
					
					if (itemSku != null) {
						itemSku.setItemName(item.getName(), item.getNameShort());
						addItem(itemSku, addAsNewLineItem);
					}
				}
			}

			updatePOStatistics();

			txtBarcode.requestFocusInWindow();
		}
	}

	/**
	 * The one-argument form closes the window after a successful save.
	 */
	private Integer savePO(String newStatus) {
		return savePO(newStatus, true);
	}

	/**
	 * @param newStatus the status to set, or null to only save
	 * @return The PO ID
	 */
	private Integer savePO(String newStatus, boolean closeWindow) {
		// Applies an optional status change, checking and stamping it, and saves po. It deletes
		// all stored lines of the order and inserts each table row again in order, while
		// activating received items, linking backorders, appending notes and syncing items. It
		// then runs the follow-up for the status. Without a company nothing is saved.
		LOGGER.info("Save PO #" + po.getId());

		Integer poId = null;
		
		Company company = po.getC();
		String currentStatus = po.getStatus();

		if (null == company) {
			JOptionPane.showMessageDialog(this, "Please select a company first.");
			LOGGER.info("Save PO #" + po.getId() + " | No company selected.");
		} else {
			LOGGER.info("Save PO #" + po.getId() + " | Company: " + company);

			// Stays NO unless a RECEIVED save asks; the answer later decides the inventory flag
			// per item and the inventory dialog.
			int needsInventory = JOptionPane.NO_OPTION;
			boolean saveOnlyNoStatusChange = false;

			if (newStatus != null) {
				LOGGER.info("Save PO #" + po.getId() + " | Current Status: " + po.getStatus() + " | New Status: " + newStatus);

				// The status changes before the checks; a failing check restores the earlier
				// status and returns without saving.
				po.setStatus(newStatus);

				if (newStatus.equals("ORDERED")) {					
					LOGGER.info("Save PO #" + po.getId() + " | Setting Date Ordered Placed to now, and Order Placed By to " + user.getName());
					
					po.setDateOrderPlaced(new DateTime());
					po.setOrderPlacedBy(user.getId());
				} else if (newStatus.equals("RECEIVED")) {
					try {
						LOGGER.info("Save PO #" + po.getId() + " | Verifying PO");
						
						// Receiving requires a valid invoice date, company and invoice id, and a
						// typed invoice total that matches the order total.
						verifyPO(true);
						
						LOGGER.info("Save PO #" + po.getId() + " | Verified!");
						LOGGER.info("Save PO #" + po.getId() + " | Setting Date Order Received to now");
						
						po.setDateOrderReceived(new DateTime());
						
						LOGGER.info("Save PO #" + po.getId() + " | Date Order Received is Set to " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(po.getDateOrderReceived().getMillis()));
						LOGGER.info("Save PO #" + po.getId() + " | Setting Date Order Received By to User Id " + user.getId());
						
						po.setOrderReceivedBy(user.getId());
						
						LOGGER.info("Save PO #" + po.getId() + " | Ordered Received by is Set to " + po.getOrderReceivedBy());
						
						needsInventory = JOptionPane.showConfirmDialog(this, "<html>All items will be set to active.<br><br>Do you want to view the inventory screen so you can<br>perform a physical inventory count on all the items<br>you just received that you already have in your store?<br><br>Yes, if you are store that does a rolling constant inventory.<br>No, if you don't do a rolling constant inventory.</html>", "Need inventoried?", JOptionPane.YES_NO_OPTION);
						LOGGER.info("Save PO #" + po.getId() + " | Order Needs Inventory = " + needsInventory);
					} catch (ExceptionSaveProblem e) {
						po.setStatus(currentStatus);
						JOptionPane.showMessageDialog(this, e.getMessage());
						LOGGER.error("Save PO #" + po.getId() + " | " + e.getMessage());
						return poId;
					}
				} else if (newStatus.equals("VERIFIED")) {
					try {
						LOGGER.info("Save PO #" + po.getId() + " | Verifying PO");
						
						// Verification repeats the date, company and invoice id checks but does
						// not ask for the total again.
						verifyPO(false);
						
						LOGGER.info("Save PO #" + po.getId() + " | Setting Order Verified By to " + user.getName());
						
						po.setOrderVerifiedBy(user.getId());
					} catch (ExceptionSaveProblem e) {
						po.setStatus(currentStatus);
						JOptionPane.showMessageDialog(this, e.getMessage());
						LOGGER.error("Save PO #" + po.getId() + " | " + e.getMessage());
						return poId;
					}
				} else if (newStatus.equals("SET BACK TO UNVERIFIED")) {
					LOGGER.info("Save PO #" + po.getId() + " | Setting status back to received. Clearing the employee for Order Verified by");
					po.setOrderVerifiedBy(null);
					po.setStatus("RECEIVED");

					btnMarkVerified.setText("<html><center>Mark<br>Verified</html>");
					btnMarkVerified.setActionCommand("VERIFIED");
				}
			} else {
				LOGGER.info("Save PO #" + po.getId() + " | Current Status: " + po.getStatus() + " | No status change. Only Save.");
				
				saveOnlyNoStatusChange = true;
				// Without a status change the current status is used, so the per-line checks below
				// still know whether the order is RECEIVED or VERIFIED.
				newStatus = po.getStatus();
			}

			po.setNotes(txtNotes.getText());

			LOGGER.info("Save PO #" + po.getId() + " | Saving to database");
			// The first save gives a new order its id before any line is stamped with it as
			// parent.
			po.updateOrInsert(db);
			LOGGER.info("Save PO #" + po.getId() + " | Save complete. Clearing previous order details");

			// Every stored line of the order is deleted here, so rows removed from the table are
			// gone from the database after this loop re-inserts the rest.
			db.deleteOrderDetailsForPurchaseOrder(po.getId(), false);
			po.clearOrderDetails();

			LOGGER.info("Save PO #" + po.getId() + " | Old order details cleared. Saving new Order Details.");

			String notes = po.getNotes();

			for (int i = 0; i < tableDetails.getRowCount(); i++) {
				OrderDetails od = (OrderDetails) tableDetails.getObject(i);
				
				od.setParentId(po.getId());

				LOGGER.info("Save PO #" + po.getId() + " | Order Details [OrderId=" + od.getParentId() + "[ItemId=" + od.getItemId() + "] [ItemSkuId=" + od.getItemSkuId() + "] [Quantity=" + od.getQuantity() + "]");

				// The list is rebuilt for each row with a three-line heading, so each receipt and
				// message below covers one line with no active SKU.
				LinkedList<String> noItemSkusActive = new LinkedList<>(); 
				
				noItemSkusActive.add("Items Received But Inactive");
				noItemSkusActive.add("Due to No Active Item Skus");
				noItemSkusActive.add("");
				
				int inactiveItems = 0;
				// On receipt, an item that has active SKUs is activated, and flagged for inventory
				// when the user asked for it; an item with none is listed with all its packagings
				// for the printed receipt.
				if(newStatus.equals("RECEIVED")) {
					LinkedHashMap<Integer, ItemSku> itemSkus = db.itemSkusGetForItemId(od.getItemId(), true);
					
					if(itemSkus.size() == 0) {
						inactiveItems++;
						noItemSkusActive.add(od.getItemName());
						LinkedHashMap<Integer, ItemSku> itemSkusAll = db.itemSkusGetForItemId(od.getItemId(), false);
						for(ItemSku is : itemSkusAll.values()) {
							noItemSkusActive.add(is.getPackagingTypeWithQuantity());
						}
						noItemSkusActive.add("");
					} else {
						LOGGER.info("ACTIVATING ITEM [" + od.getItemId() + "]");
						
						db.setItemActive(od.getItemId());
						
						if(needsInventory == JOptionPane.YES_OPTION) {
							db.setItemDoInventory(od.getItemId());
						}
					}
				}
				
				if(inactiveItems > 0) {
					LOGGER.info("INACTIVE ITEMS -> " + inactiveItems);
					
					ReceiptLinkedList rll = new ReceiptLinkedList(noItemSkusActive);
					try {
						ReceiptPrinter.printX(rll);
					} catch (ExceptionPrinterMissing e) {
						e.handle();
					}
					
					JOptionPane.showMessageDialog(this, "<html>There are " + inactiveItems + " items on this Purchase Order that are not active<br>in " + SMoKEMetaData.getSystemName() + " because they have no active Item Skus.<br><br>Please go into these items and turn on the Item Skus you want to be active.<br><br>Check receipt printer for list.");
				}				
				
				od.setCompanyId(po.getCompanyWholesaleAccountId());

				// A backorder line first updates its backorder record to point at this order and
				// adds a note; the same object is then saved again below as a new regular line.
				if (od.getType() == 3) {
					LOGGER.info("SETTING BACKORDER DETAILS");
					od.setBackorderDetails(od.getCreatedOnPurchaseOrderId(), po.getId());
					od.updateOrInsert(db);

					LOGGER.info("Save PO #" + po.getId() + " | Order Details was a backorder item. Deleting backorder and updating notes.");

					// Appended to po's notes, which came from the notes field above; the field
					// itself is not updated, so the text shows up the next time the order is
					// loaded.
					notes += "\nBackorder received from PO-" + od.getCreatedOnPurchaseOrderId() + " - " + od.getQuantity() + " units of " + od.getItemName();
				} 

				// Type 0 and a null id make every row a new regular record under this order.
				od.setType(0);
				od.setId(null);
				od.updateOrInsert(db);
					
				if(newStatus.equals("RECEIVED") || newStatus.equals("VERIFIED"))
				{
					SmokeUtils.onlineStoreItemSync(null, od.getItemId(), 5, "PO #+ " + po.getId() + " set to " + newStatus);
				}

				po.addOrderDetail(od);
			}

			LOGGER.info("Save PO #" + po.getId() + " | Notes updated. Saving to database again.");

			// The second save stores the notes with the backorder entries added in the loop.
			po.setNotes(notes);
			po.updateOrInsert(db);

			LOGGER.info("Save PO #" + po.getId() + " | Save complete. ");

			if (saveOnlyNoStatusChange) {
				JOptionPane.showMessageDialog(this, "Purchase Order Saved! 'PO-" + po.getId());

				LOGGER.info("Save PO #" + po.getId() + " | Save is complete!");
			} else {
				LOGGER.info("Save PO #" + po.getId() + " | Save is complete!");

				// After a receipt the user is told the order id to write on the paper invoice, all
				// three label sets print, and the inventory steps run when asked for.
				if (newStatus.equals("RECEIVED")) {
					JOptionPane.showMessageDialog(this, "Purchase Order Received! " + "Write 'PO-" + po.getId() + "' and your initials on the invoice.");

					LOGGER.info("Save PO #" + po.getId() + " | Print barcodes if necessary.");
					
					po.printLabelsIndividualItems();
					po.printingLabelsItemSkus();
					po.printingLabelsBackstockLocations();

					if (needsInventory == JOptionPane.YES_OPTION) {
						//Allow them to run the utility to keep it inventoried
						
						LinkedHashMap<Integer, Inventory> inventoryForPO = new LinkedHashMap<>();
						HashMap<Integer, String> idToNameMap = new HashMap<>();
						
						// Takes the latest inventory entry for each item as of now, keyed by item
						// id, so two lines of the same item share one entry on the sheet.
						for (OrderDetails od : po.getOrderDetails()) {
							Inventory inventory = db.getLastInventoryEntryForItem(od.getItemId(), new DateTime());
							inventoryForPO.put(od.getItemId(), inventory);

							idToNameMap.put(od.getItemId(), od.getItemName());
						}

						JOptionPane.showMessageDialog(this, "<html>Please take a moment and inventory the items on this PO.<br><br>" 
								+ "The items from this PO are already included in the table.</html>");

						int fb = JOptionPane.showConfirmDialog(this, "Print inventory sheet?", "Print?", JOptionPane.YES_NO_OPTION);
						if (fb == JOptionPane.YES_OPTION) {
							printInventorySheet(po, inventoryForPO, idToNameMap);
						}

						DialogInventoryManagement d = new DialogInventoryManagement(user, po);
						d.setLocationRelativeTo(this);
						d.setVisible(true);
					}
				} else if (newStatus.equals("PENDING")) {
					JOptionPane.showMessageDialog(this, "Purchase Order Saved! " + "'PO-" + po.getId() + "' is set to PENDING");
				} else if (newStatus.equals("ORDERED")) {
					JOptionPane.showMessageDialog(this, "Purchase Order Placed! 'PO-" + po.getId() + "' saved.");
				} else if (newStatus.equals("VERIFIED")) {
					JOptionPane.showMessageDialog(this, "'PO-" + po.getId() + "' verified!");
				}
			}

			// Closing hides the window directly, so close() and its save prompt are not run again.
			if (closeWindow) {
				setVisible(false);
			}

			setNeedsSaved(false);
		}
		
		LOGGER.info("Save PO #" + po.getId() + " | EXIT SAVE METHOD");

		return po.getId();
	}

	/**
	 * Prints a count sheet: company, order and received date at the top, then for each item the
	 * expected count from its last inventory entry, or a note that none was recorded, followed by
	 * blank lines to write display and backstock counts. The local po here is the printer object,
	 * not the field.
	 */
	private void printInventorySheet(PurchaseOrder purchaseOrder, LinkedHashMap<Integer, Inventory> inventoryForPO, HashMap<Integer, String> idToNameMap) {
		POSPrinterObject po = new POSPrinterObject();
		po.addBlankLine();
		po.addLine(0, purchaseOrder.getC().getName());
		po.addLine(0, "PURCHASE ORDER #" + purchaseOrder);
		// Needs the received date, which the RECEIVED path sets before this sheet can be printed.
		po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS.format(purchaseOrder.getDateOrderReceived().getMillis()));
		po.addBlankLine();

		for (Map.Entry<Integer, Inventory> entry : inventoryForPO.entrySet()) {
			po.addBlankLine();
			po.addBlankLine();

			if (null != entry.getValue()) {
				po.addLine(2, idToNameMap.get(entry.getKey()) + " - Expected " + entry.getValue().getInventoryEntryForItem(entry.getKey()).getActualItemCount());
			} else {
				po.addLine(2, idToNameMap.get(entry.getKey()) + " - NO INVENTORY RECORDED");
			}

			po.addBlankLine();
			po.addBlankLine();
			po.addLine(2, "_______  _________");
			po.addLine(2, "DISPLAY  BACKSTOCK");
		}

		po.addBlankLine();

		try {
			ReceiptPrinter.printX(po);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}

	/**
	 * Checks run in this order: invoice date, a confirmation when the first company in the list is
	 * selected, the company invoice id, and then, when asked, a typed invoice total that must
	 * equal the order total after rounding. Typing 150 when the order totals 149.50 throws with
	 * both amounts shown. Each failure throws ExceptionSaveProblem, which savePO turns into a
	 * message.
	 */
	private boolean verifyPO(boolean checkBoxCountAndTotal) throws ExceptionSaveProblem {
		LOGGER.info("Verify PO #" + po.getId() + " | force user to input box count and total = " + checkBoxCountAndTotal);
		

		updateInvoiceDate();

		// Index 0 may be a real choice, so the user confirms it rather than being refused.
		if (cboCompany.getSelectedIndex() == 0) {
			int fb = JOptionPane.showConfirmDialog(this, "It appears as those the first company is selected. Is '" + cboCompany.getSelectedObject().getName() + "' the correct company?", "Company correct?", JOptionPane.YES_NO_OPTION);
			po.setVendorCompanyWholesaleAccount(cboCompany.getSelectedObject());
			if (fb == JOptionPane.NO_OPTION) {
				throw new ExceptionSaveProblem("Please select the proper company.");
			}
		}

		if (po.getCompanyInvoiceId() == null) {
			throw new ExceptionSaveProblem("Must input a company invoice number.");
		}

		if (checkBoxCountAndTotal) {
			// The order total label is hidden while the prompt is open, so the on-screen figure is
			// not in view while the invoice total is typed.
			lblTotal.setVisible(false);
			String invoiceTotalFromUserString = JOptionPane.showInputDialog(this, "What is the invoice total from the manufacturer invoice?");
			lblTotal.setVisible(true);

			if(null == invoiceTotalFromUserString) {
				throw new ExceptionSaveProblem("Must input a valid number for the invoice total.");
			} else {
				try {
					double invoiceTotalFromUser = Double.parseDouble(invoiceTotalFromUserString);
	
					invoiceTotalFromUser = Utils.round(invoiceTotalFromUser);
					// Rounds the field itself, so invoiceTotal stays rounded after the check.
					invoiceTotal = Utils.round(invoiceTotal);
	
					if (invoiceTotal != invoiceTotalFromUser) {
						throw new ExceptionSaveProblem("You inputted " + Constants.CURRENCY.format(invoiceTotalFromUser) + " as the invoice amount.<br><br>You have a total of " + Constants.CURRENCY.format(invoiceTotal) + " with the items listed on this PO.<br><br>Check to make sure there was not a price change and that shipping is included.");
					}
				} catch (NumberFormatException e) {
					throw new ExceptionSaveProblem("Must input a valid number for the invoice total.");
				}
			}
		}

		LOGGER.info("Verify PO #" + po.getId() + " | PO Verified with no exceptions");

		return true;
	}

	@Override
	protected void close() {
		// When there are unsaved edits: Yes saves (the save hides the window) and then closes; No
		// warns that backorders linked to this order are already stored, since they are saved as
		// they are added or removed; Cancel or closing the prompt keeps the editor open. Every
		// path that closes sets po to null.
		boolean close = true;

		if (needsSaved) {
			int fb = JOptionPane.showConfirmDialog(this, "Save changes?");
			if (fb == JOptionPane.CANCEL_OPTION || fb == JOptionPane.CLOSED_OPTION) {
				close = false;
			} else if (fb == JOptionPane.YES_OPTION) {
				savePO(null);
			} else {
				if(po.getId() != null)
				{
					LinkedList<OrderDetails> backorders = db.backordersGetForPurchaseOrder(po.getId());
					if(backorders.size() > 0)
					{
						JOptionPane.showMessageDialog(this, "<html>Backorders are saved as you add and remove them.<br><br>You have " + backorders.size() + " backorders that are linked to this Purchase Order for this Company.<br><br>You just canceled the save. If you want to remove these backorders,<br>then go to Manage Backorders and delete them.<br><br>Otherwise they will stay in the system.");
					}
				}
				
				po = null;
			}
		} else {
			po = null;
		}

		if (close) {
			super.close();
		}
	}

	//**********************************
	//RELOAD CALLBACKS
	//**********************************
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Marks the order unsaved before checking, so a rejected date still leaves the flag set; a
		// rejection only shows its message here.
		setNeedsSaved(true);

		try {
			updateInvoiceDate();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Keeps the table action buttons in step with the current selection.
		toggleButtons();
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		adjustCostForItemSku();
	}

	/**
	 * Nothing happens after a drag, so a reorder by dragging does not mark the order unsaved.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {
		// Rebuilds the line from the SKU as now stored, keeping the quantity and applying the old
		// line's adjustment type, amounts and reason again. The row is found from the current
		// selection, and nothing changes when no row is selected.
		if(selectedObject instanceof OrderDetails)
		{
			OrderDetails od = (OrderDetails) selectedObject;
			
			int quantity = od.getQuantity();
			String adjustmentType = od.getAdjustType();
			Double adjustmentDollars = od.getAdjustDollars();
			Double adjustmentPercentage = od.getAdjustmentPercentage();
			String adjustmentReason = od.getAdjustmentReason();
			
			ItemSku updatedItemSku = db.itemSkuGetFromId(od.getItemSkuId());
			updatedItemSku.setItemName(od.getItemName(), od.getItemNameShort());
			od = OrderDetails.create(0, updatedItemSku, po.getId(), db);
			od.setQuantity(quantity);
			od.adjust(adjustmentType, adjustmentDollars, adjustmentPercentage, adjustmentReason);
			
			int row = tableDetails.getSelectedRow();
			if(row > -1)
			{
				tableDetails.updateRow(row, od);
				Utils.selectRow(tableDetails, row);
				updatePOStatistics();
			}
		}
	}

	/**
	 * Replaces the selected line's quantity with the entered number; cancelling leaves it
	 * unchanged and does not mark the order unsaved.
	 */
	protected void adjustQuantity() {
		HBObject selectedObject = tableDetails.getSelectedObject();
		
		if(selectedObject instanceof OrderDetails)
		{
			OrderDetails od = (OrderDetails) selectedObject;
			DialogIntegerInput d = new DialogIntegerInput(user, "How many?", 1, null, od.getQuantity());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			Integer newQuantity = d.getInputtedInteger();
			if(newQuantity != null)
			{
				od.setQuantity(newQuantity);
				tableDetails.updateSelectedRow(od);
				updatePOStatistics();
			}
		}
	}

	/**
	 * Returns the edited order; after close() this is null.
	 */
	public PurchaseOrder getPurchaseOrder() {
		return po;
	}
}
