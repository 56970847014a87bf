/*
 * Shows the current store's purchase orders in a list table and, for the selected order, its date,
 * total, shipping details, invoice link and line items. The constructor builds the components and
 * then calls load(), which queries the global database, fills the orders table and selects the
 * first row. That selection reaches doSomethingWhenTableIsSelected, which calls loadOrder to fill
 * the details panel and store the order's invoice id in the View Invoice button. viewInvoice later
 * reads that stored id back. Toggling the checkbox runs load() again, so the list and details are
 * rebuilt.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrder;
import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoiceViewer;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog purchase order.
 */
public class DialogPurchaseOrders extends SMoKEDialogWithEscape implements CallbackHBTable {
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 821883268181877482L;
    
    /** The Constant LOGGER. */
    private static final Logger LOGGER = LogManager.getLogger();
    
    /** The content pane. */
    private HBPanel contentPane;
    
    /** The table orders. */
    private HBTable tableOrders;
    
    /** The table order details. */
    private HBTable tableOrderDetails;
    
    /** The lbl date. */
    private HBLabel lblDate = new HBLabel();
    
    /** The lbl id. */
    private HBLabel lblId = new HBLabel();
    
    /** The lbl IDLabel. */
    private HBLabel lblIDLabel = new HBLabel("Order ID:");
    
    /** The lbl total. */
    private HBLabel lblTotal = new HBLabel("$???.??");
    
    /** The txt tracking number. */
    private JTextField txtTrackingNumber;
    
    /** The lbl shipping service. */
    private HBLabel lblShippingService = new HBLabel();
    
    /** The btn view invoice. */
    private HBButton btnViewInvoice = new HBButton("View Invoice");
    
    /** The chckbx only show purchase orders without invoice. */
    private HBCheckBox chckbxOnlyShowPurchaseOrdersWithoutInvoice = new HBCheckBox("Only Show Purchase Orders Without Invoice");
    
    /**
     * Show Window.
     * @param user: HBUser
     */
    public DialogPurchaseOrders(HBUser user) {
        super(user);
        // buildGUI must run before load(), because load() uses tableOrders, tableOrderDetails and
        // the checkbox, which are only assigned or placed there. setupGUI has an empty body, so
        // its position in the sequence has no effect.
        buildGUI();
        setupGUI();
        load();
    }
    
    /**
     * Setup GUI.
     */
    private void setupGUI() {
        
    }
    
    /**
     * Builds the GUI.
     */
    private void buildGUI() {
        setTitle("All Purchase Orders");
        setBounds(0, 0, 1850, 900);
        // The content pane uses a null (absolute) layout, so each component added below needs an
        // explicit setBounds call or it will not be laid out.
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        contentPane.setLayout(null);

        HBButton btnCancel = new HBButton("Close");
        // The button uses the same x (547) and width (1270) as the details panel, and its y (794)
        // is just below the panel's bottom edge (40 + 743 = 783).
        btnCancel.setBounds(547, 794, 1270, 50);
        contentPane.add(btnCancel);
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        
        JScrollPane spTableOrders = new JScrollPane();
        spTableOrders.setBounds(22, 40, 515, 804);
        contentPane.add(spTableOrders);
        
        // The dialog passes itself as the CallbackHBTable to the metadata. MDI_BASIC is the index
        // that doSomethingWhenTableIsSelected checks before treating a selection as an order.
        tableOrders = new HBTable(HBPurchaseOrder.getMetaData(user, this, HBPurchaseOrder.MDI_BASIC));
        spTableOrders.setViewportView(tableOrders);
        
        HBLabel lblOrders = new HBLabel("Orders");
        lblOrders.setBounds(22, 15, 188, 21);
        contentPane.add(lblOrders);
        
        HBPanel panelOrderDetails = new HBPanel("Order Details", true);
        panelOrderDetails.setBounds(547, 40, 1270, 743);
        contentPane.add(panelOrderDetails);
        panelOrderDetails.setLayout(null);
        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(10, 131, 1250, 601);
        panelOrderDetails.add(scrollPane);
        
        // The line-items table also gets this dialog as its callback. Selections in it come to the
        // same handler, which then has to tell the two tables apart.
        tableOrderDetails = new HBTable(HBLineItem.getMetaData(user, this, HBLineItem.MDI_BASIC));
        scrollPane.setViewportView(tableOrderDetails);
        
        lblDate.setHorizontalAlignment(SwingConstants.LEFT);
        lblDate.setFontSize(18);
        lblDate.setBounds(131, 60, 320, 30);
        panelOrderDetails.add(lblDate);
        
        HBLabel lblDateRange = new HBLabel("Date:");
        lblDateRange.setFontSize(18);
        lblDateRange.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDateRange.setBounds(10, 60, 111, 30);
        panelOrderDetails.add(lblDateRange);
        
        lblId.setFontSize(18);
        lblId.setBounds(131, 30, 91, 30);
        panelOrderDetails.add(lblId);
        
        lblIDLabel.setFontSize(18);
        lblIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblIDLabel.setBounds(10, 30, 111, 30);
        panelOrderDetails.add(lblIDLabel);
        
        lblTotal.setFontSize(18);
        lblTotal.setBounds(633, 30, 102, 30);
        panelOrderDetails.add(lblTotal);
        
        HBLabel label_1 = new HBLabel("Total:");
        label_1.setFontSize(18);
        label_1.setHorizontalAlignment(SwingConstants.RIGHT);
        label_1.setBounds(553, 30, 70, 30);
        panelOrderDetails.add(label_1);
        
        HBLabel label_2 = new HBLabel("Shipping Service:");
        label_2.setHorizontalAlignment(SwingConstants.RIGHT);
        label_2.setFontSize(18);
        label_2.setBounds(795, 30, 135, 30);
        panelOrderDetails.add(label_2);
        
        HBLabel label_3 = new HBLabel("Tracking #:");
        label_3.setHorizontalAlignment(SwingConstants.RIGHT);
        label_3.setFontSize(18);
        label_3.setBounds(819, 60, 111, 30);
        panelOrderDetails.add(label_3);
        lblShippingService.setFontSize(18);
        lblShippingService.setBounds(940, 30, 320, 30);
        
        panelOrderDetails.add(lblShippingService);
        
        txtTrackingNumber = new JTextField();
        // A non-editable JTextField still lets the user select and copy the tracking number, which
        // a label would not.
        txtTrackingNumber.setEditable(false);
        txtTrackingNumber.setBounds(940, 60, 320, 30);
        panelOrderDetails.add(txtTrackingNumber);
        txtTrackingNumber.setColumns(10);
        
        btnViewInvoice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewInvoice();
            }
        });
        btnViewInvoice.setBounds(483, 60, 303, 60);
        panelOrderDetails.add(btnViewInvoice);
        // The checkbox starts selected, so the first load() from the constructor lists only orders
        // without an invoice. setSelected does not fire ActionListeners, so this does not cause an
        // extra load.
        chckbxOnlyShowPurchaseOrdersWithoutInvoice.setSelected(true);
        
        chckbxOnlyShowPurchaseOrdersWithoutInvoice.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each toggle calls load() again with the new checkbox state, which clears both
                // tables and queries the database again.
                load();
            }
        });
        chckbxOnlyShowPurchaseOrdersWithoutInvoice.setBounds(225, 15, 312, 23);
        contentPane.add(chckbxOnlyShowPurchaseOrdersWithoutInvoice);
        
    }
    
    /**
     * View an invoice corresponding to the order if one exists
     */
    protected void viewInvoice() {
        
        // loadOrder stores this id for the selected order. It is null when the order has no
        // invoice yet, and then the button is also disabled.
        Integer invoiceId = (Integer) btnViewInvoice.getObjectInButton();
        
        if(invoiceId != null) {
            
            // The invoice is fetched fresh by id each time the button is pressed, not kept from an
            // earlier view.
            HBInvoice invoice = SmokeUtils.getDatabaseGlobal().invoiceGetById(invoiceId);  
            
            // The viewer is centred on this dialog. Nothing here waits for it to close or reads
            // anything back from it.
            DialogInvoiceViewer d = new DialogInvoiceViewer(user, invoice);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            
        }
        
    }
    
    /**
     * Load.
     */
    private void load() {
    	
    	// The details table is cleared here as well as in loadOrder. If the new list is empty, no
    	// row is selected, loadOrder never runs, and the old line items would otherwise stay
    	// visible.
    	tableOrderDetails.clear();
    	tableOrders.clear();
        // The second argument is the checkbox state, so the same query returns either only orders
        // without an invoice or all of the store's orders.
        LinkedList<HBPurchaseOrder> orders = SmokeUtils.getDatabaseGlobal().hbPurchaseOrderGetForStore(SmokeUtils.getStoreId(), chckbxOnlyShowPurchaseOrdersWithoutInvoice.isSelected());
        for(HBPurchaseOrder order : orders) {
            tableOrders.addRow(order);
        }
        
    	// Selecting the first row fires the table's selection callback, which loads that order's
    	// details. The guard skips this when the query returned no orders.
    	if(tableOrders.getRowCount() > 0) {
    		Utils.selectFirstRow(tableOrders);
    	}
    	
    }
    
    /**
     * Loads the details of the specified order.
     * @param order
     */
    private void loadOrder(HBPurchaseOrder order) {
    	
    	// The order's date-time is turned into epoch milliseconds and passed to the shared
    	// human-readable date-and-time formatter.
    	lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(order.getDateTime().getMillis()));
    	lblTotal.setText(Constants.CURRENCY.format(order.getTotal()));
    	lblId.setText(order.toString());
    	// The placeholder and the empty tracking text are set first so that values from a
    	// previously selected order are replaced. They are overwritten only when the order has a
    	// tracking number.
    	lblShippingService.setText("NOT SHIPPED YET.");
    	txtTrackingNumber.setText("");
    	if(order.getTrackingNumber() != null) {
    	    // The shipping service is shown only when a tracking number exists. An order with a
    	    // service but no tracking number still reads as not shipped.
    	    lblShippingService.setText(order.getShippingService());
    	    txtTrackingNumber.setText(order.getTrackingNumber());
    	}
    	
    	// The button's caption, enabled state and stored invoice id are updated together, so
    	// viewInvoice only finds an id when the button can actually be pressed.
    	if(order.getInvoiceId() != null) {
    	    btnViewInvoice.setText("View Invoice", true);
    	    btnViewInvoice.setEnabled(true);
    	    btnViewInvoice.setObjectInButton(order.getInvoiceId());
    	}else {
    	    btnViewInvoice.setText("Invoice Not Yet Available", true);
            btnViewInvoice.setEnabled(false);
            btnViewInvoice.setObjectInButton(null);
    	}
    	
    	// The line items are cleared before the rows are added, so switching orders replaces the
    	// rows instead of appending to them.
    	tableOrderDetails.clear();
    	
    	// Lazy loading
    	if(order.getLineItems().size() == 0) {
    	    // The fetched list is stored on the order object, so selecting the same order again
    	    // reuses it without another query. An order whose line-item list is empty is queried
    	    // again on every selection.
    	    order.setLineItems(SmokeUtils.getDatabaseGlobal().hbLineItemGet("hbPurchaseOrderLineItem", order.getId()));
    	}
    	
    	for(HBLineItem ili : order.getLineItems()) {
    		tableOrderDetails.addRow(ili);
    	}
    
    }
    
    /**
     * Do something when table is selected.
     * @param table the table
     * @param event the event
     * @param selectedObject the selected object
     * @param selectedCellObject the selected cell object
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
        
        // Both tests are needed: the metadata index picks the orders table, and the instanceof
        // check makes sure the selected object really is a purchase order before the cast.
        if(table.getMetaDataIndex() == HBPurchaseOrder.MDI_BASIC && selectedObject instanceof HBPurchaseOrder) {
            HBPurchaseOrder hbi = (HBPurchaseOrder)selectedObject;
            loadOrder(hbi);
            
        }
        
    }

    /**
     * Do something when table is single clicked.
     * @param table the table
     * @param mouseEvent the mouse event
     * @param selectedObject the selected object
     */
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        
    }

    /**
     * Do something when table is double clicked.
     * @param table the table
     * @param mouseEvent the mouse event
     * @param selectedObject the selected object
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        
    }

    /**
     * Do something when drag and drop is completed on table.
     * @param table the table
     */
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
        
    }

}
