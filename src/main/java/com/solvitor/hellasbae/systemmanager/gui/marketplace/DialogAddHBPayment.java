/*
 * Shows a store's purchase orders in a left table and the selected order's header and line items
 * in a right pane, with a button that opens the order's invoice when one exists. The constructor
 * builds the widgets and then calls load, which queries the orders (optionally only those without
 * an invoice) and selects the first row. Row selection arrives through
 * doSomethingWhenTableIsSelected, which passes the order to loadOrder to fill the labels and the
 * details table. loadOrder stores the invoice id in the View Invoice button, and viewInvoice later
 * reads it back from there, so the two share state only through that button.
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

public class DialogAddHBPayment extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 821883268181877482L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPane;
	private HBTable tableOrders;
	private HBTable tableOrderDetails;
	private HBLabel lblDate = new HBLabel();
	private HBLabel lblId = new HBLabel();
	private HBLabel lblIDLabel = new HBLabel("Order ID:");
	private HBLabel lblTotal = new HBLabel("$???.??");
	private JTextField txtTrackingNumber;
	private HBLabel lblShippingService = new HBLabel();
	private HBButton btnViewInvoice = new HBButton("View Invoice");
	private HBCheckBox chckbxOnlyShowPurchaseOrdersWithoutInvoice = new HBCheckBox("Only Show Purchase Orders Without Invoice");

	/**
	 * buildGUI must run before load, because load clears and fills tableOrders and
	 * tableOrderDetails, which are only created in buildGUI.
	 */
	public DialogAddHBPayment(HBUser user)
	{
		super(user);
		buildGUI();
		setupGUI();
		load();
	}
	
	private void setupGUI()
	{
		
	}
	
	
	
	private void buildGUI()
	{
		setTitle("Add Customer Payment");
		setBounds(0, 0, 1850, 900);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every child is placed only by the setBounds calls below, so moving
		// or resizing a widget means editing its numbers here.
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(547, 794, 1270, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		
		JScrollPane spTableOrders = new JScrollPane();
		spTableOrders.setBounds(22, 40, 515, 804);
		contentPane.add(spTableOrders);
		
		// Passing this as the callback sends this table's selection events to
		// doSomethingWhenTableIsSelected, which uses the MDI_BASIC index to tell which table
		// fired.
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
		
		// This table reports to the same callback, so the order check in
		// doSomethingWhenTableIsSelected also tests instanceof HBPurchaseOrder rather than relying
		// on the metadata index alone.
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
		// Not editable, but as a text field it still lets the user select and copy the tracking
		// number, which a label would not.
		txtTrackingNumber.setEditable(false);
		txtTrackingNumber.setBounds(940, 60, 320, 30);
		panelOrderDetails.add(txtTrackingNumber);
		txtTrackingNumber.setColumns(10);
		btnViewInvoice.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				viewInvoice();
			}
		});
		
		btnViewInvoice.setBounds(483, 60, 303, 60);
		panelOrderDetails.add(btnViewInvoice);
		// Checked by default, so the first load shows only orders without an invoice; each toggle
		// reruns load with the new state.
		chckbxOnlyShowPurchaseOrdersWithoutInvoice.setSelected(true);
		chckbxOnlyShowPurchaseOrdersWithoutInvoice.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				load();
			}
		});
		
		chckbxOnlyShowPurchaseOrdersWithoutInvoice.setBounds(225, 15, 312, 23);
		contentPane.add(chckbxOnlyShowPurchaseOrdersWithoutInvoice);
	}
	
	protected void viewInvoice()
	{
		// The button carries the invoice id set in loadOrder; it is null and the button disabled
		// when the selected order has no invoice, so nothing opens then.
		Integer invoiceId = (Integer) btnViewInvoice.getObjectInButton();
		
		if (invoiceId != null)
		{
			HBInvoice invoice = SmokeUtils.getDatabaseGlobal().invoiceGetById(invoiceId);
			DialogInvoiceViewer d = new DialogInvoiceViewer(user, invoice);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	private void load()
	{	
		// Both tables are cleared, but the header labels are not, and they are only rewritten by
		// loadOrder, so with zero orders they keep the last order's values.
		tableOrderDetails.clear();
		tableOrders.clear();
		
		// The checkbox state is passed straight through as the filter flag, so its default and
		// each toggle decide which orders come back.
		LinkedList<HBPurchaseOrder> orders = SmokeUtils.getDatabaseGlobal().hbPurchaseOrderGetForStore(SmokeUtils.getStoreId(), chckbxOnlyShowPurchaseOrdersWithoutInvoice.isSelected());
		
		for (HBPurchaseOrder order : orders)
		{
			tableOrders.addRow(order);
		}
		if (tableOrders.getRowCount() > 0)
		{
			// The details pane is filled only from the selection callback, so selecting the first
			// row is what shows an order right after loading.
			Utils.selectFirstRow(tableOrders);
		}
	}

	private void loadOrder(HBPurchaseOrder order)
	{
		lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format((order.getDateTime().getMillis())));
		lblTotal.setText(Constants.CURRENCY.format(order.getTotal()));
		lblId.setText(order.toString());
		// Defaults are written first so values from the previously viewed order never carry over
		// when this order lacks a tracking number.
		lblShippingService.setText("NOT SHIPPED YET.");
		txtTrackingNumber.setText("");
		
		// Shipping details are shown only when a tracking number is present; an empty but non-null
		// tracking number still counts and replaces the "NOT SHIPPED YET." text.
		if (order.getTrackingNumber() != null)
		{
			lblShippingService.setText(order.getShippingService());
			txtTrackingNumber.setText(order.getTrackingNumber());
		}
		
		// The button text, enabled state and stored id are always set together, keeping
		// viewInvoice in step with what the user sees.
		if (order.getInvoiceId() != null)
		{
			btnViewInvoice.setText("View Invoice", true);
			btnViewInvoice.setEnabled(true);
			btnViewInvoice.setObjectInButton(order.getInvoiceId());
		}
		else
		{
			btnViewInvoice.setText("Invoice Not Yet Available", true);
			btnViewInvoice.setEnabled(false);
			btnViewInvoice.setObjectInButton(null);
		}

		tableOrderDetails.clear();
		
		// Line items are fetched on first view and kept on the order object, so reselecting the
		// same order reuses them; an order whose query returns no items is queried again on every
		// selection.
		if (order.getLineItems().size() == 0)
		{
			order.setLineItems(SmokeUtils.getDatabaseGlobal().hbLineItemGet("hbPurchaseOrderLineItem", order.getId()));
		}
			
		for (HBLineItem ili : order.getLineItems())
		{
			tableOrderDetails.addRow(ili);
		}
	}

	// CALLBACK METHODS //
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Selections from the line-item table are ignored here; only an HBPurchaseOrder from the
		// MDI_BASIC table triggers loadOrder.
		if (table.getMetaDataIndex() == HBPurchaseOrder.MDI_BASIC && selectedObject instanceof HBPurchaseOrder)
		{
			HBPurchaseOrder hbi = (HBPurchaseOrder) selectedObject;
			loadOrder(hbi);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}
}
