/*
 * Displays one invoice in a fixed-layout Swing dialog: header labels for dates, store, type, total
 * and discount, a table of line items, a notes area, and, for dev users, shipping and internal
 * fields plus buttons to add or remove items, save and send. The constructor builds every widget
 * first, then, when a user is given, fills the shipping choices, applies dev-only permissions and
 * copies the invoice's values into the widgets. The held invoice is the shared state: item changes
 * update it and recompute the shown total. Save copies widget values back into it and persists it,
 * while send and view/print/email hand off to the invoice's own methods.
 */
package com.solvitor.hellasbae.systemmanager.gui.invoice;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoiceEmail;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.marketplace.Vendor;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorItem;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogInvoiceViewer extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 821883268181877482L;
	/**
	 * Database handle used only when adding an item, to look up the invoice's store; the other
	 * lookups fetch a fresh handle from SmokeUtils at the call.
	 */
	private DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
	
	/**
	 * The invoice being shown and edited; every action reads or changes this same object.
	 */
	private HBInvoice invoice = null;
	
	private HBPanel contentPane;
	private HBTable tableInvoiceDetails;
	
	private HBLabel lblStart = new HBLabel();
	private HBLabel lblEnd = new HBLabel();
	private HBLabel lblId = new HBLabel();
	private HBLabel lblIDLabel = new HBLabel("Invoice ID:");
	private HBLabel lblStore = new HBLabel();
	private HBLabel lblStoreLabel = new HBLabel("Store:");
	private HBLabel lblDueDate = new HBLabel();
	private HBLabel lblInvoiceDate = new HBLabel();
	private HBLabel lblInvoiceType = new HBLabel();
	/**
	 * Initial "Total" text is only a placeholder; loadInvoice and each item add or remove replace
	 * it with the currency-formatted invoice total.
	 */
	private HBLabel lblTotal = new HBLabel("Total");
	private HBLabel lblDiscounts = new HBLabel("Discounts");
	private JComboBox<String> cboShippingService = new JComboBox<String>();
	private JTextField txtTrackingNumber;
	/**
	 * Starts with no date; loadInvoice sets one only when the invoice has an expected date, and
	 * save reads whatever the panel then holds.
	 */
	private PanelDateComponent panelExpectedDate = new PanelDateComponent("Exepected Date", (DateTime) null, true, true, false);
	private HBPanel panelInternal = new HBPanel("Internal Information", true);
	private HBPanel panelShippingInformation = new HBPanel("Shipping Information", true);
	private JTextField txtVendor;
	private JTextField txtInternalReferenceNumber;
	private JTextArea txtInternalNotes = new JTextArea();
	private HBButton btnSave = new HBButton("Save");
	private HBButton btnSend = new HBButton("Send");
	private HBButton btnInvoiceItemAdd = new HBButton("+");
	private HBButton btnInvoiceItemEdit = new HBButton("*");
	private HBButton btnInvoiceItemRemove = new HBButton("-");
	private JTextArea txtNotes = new JTextArea();
	
	/**
	 * buildGUI must run first because setupGUI and loadInvoice use fields it creates
	 * (txtTrackingNumber, txtVendor, the table). With a null user, only the empty layout is built:
	 * no shipping choices, no permissions and no invoice data.
	 */
	public DialogInvoiceViewer(HBUser user, HBInvoice invoice) {
		super(user);
		
		this.invoice = invoice;
		buildGUI();
		
		if (user != null) {
			setupGUI();
			loadInvoice();
		}
		
	}

	/**
	 * Must run before loadInvoice, which searches these combo entries to select the invoice's
	 * shipping service; with no entries no index would be found. Every dev-gated control is shown
	 * or editable only when SystemAccess reports the inherited user field as dev. Non-dev users
	 * get a read-only view without Save, Send or item buttons.
	 */
	private void setupGUI() {
		cboShippingService.addItem("Unknown");
		cboShippingService.addItem("USPS");
		cboShippingService.addItem("UPS");
		cboShippingService.addItem("FedEx");
		cboShippingService.addItem("Hand Delivered");
		cboShippingService.addItem("N/A");
		
		boolean isDev = SystemAccess.userIsDev(user);
		
		txtTrackingNumber.setEditable(isDev);
		cboShippingService.setEnabled(isDev);
		panelExpectedDate.setAdjustable(isDev);
		// Lets the expected delivery date be set later than now.
		panelExpectedDate.setAllowFutureDateTimes();
		panelInternal.setVisible(isDev);
		// The vendor field is also made non-editable in buildGUI; it only displays the name
		// loadInvoice looks up.
		txtVendor.setEnabled(false);
		btnSave.setVisible(isDev);
		btnSend.setVisible(isDev);
		
		// Shipping details only apply to invoice type -3
		if (!invoice.getType().equals(-3)) {
			panelShippingInformation.setVisible(false);
		}
		
		btnInvoiceItemAdd.setVisible(isDev);
		btnInvoiceItemEdit.setVisible(isDev);
		btnInvoiceItemRemove.setVisible(isDev);
	}

	/**
	 * The content pane uses a null layout, so every component is placed by absolute setBounds on a
	 * 1900 by 837 dialog. Moving or resizing one widget means adjusting its neighbours by hand.
	 * Only widgets that other methods read are kept as fields; the rest are locals.
	 */
	private void buildGUI() {
		setTitle("Invoice Viewer");
		setBounds(0, 0, 1900, 837);
		
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(863, 735, 496, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogInvoiceViewer.this.close();
			}
			
		});
		
		btnSend.setBounds(20, 735, 203, 50);
		contentPane.add(btnSend);
		btnSend.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				send();
			}
			
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 210, 1339, 358);
		contentPane.add(scrollPane);
		
		// The table's columns come from HBLineItem's basic metadata, with this dialog passed as
		// the table callback; getLineItem relies on every row being an HBLineItem.
		tableInvoiceDetails = new HBTable(HBLineItem.getMetaData(user, this, HBLineItem.MDI_BASIC));
		scrollPane.setViewportView(tableInvoiceDetails);
		
		lblStart.setBounds(1126, 21, 102, 30);
		contentPane.add(lblStart);
		lblStart.setHorizontalAlignment(SwingConstants.LEFT);
		lblStart.setFontSize(18);
		
		lblEnd.setBounds(1262, 21, 102, 30);
		contentPane.add(lblEnd);
		lblEnd.setFontSize(18);
		
		HBLabel lblDateRange = new HBLabel("Date Range:");
		lblDateRange.setBounds(1005, 21, 111, 30);
		contentPane.add(lblDateRange);
		lblDateRange.setFontSize(18);
		lblDateRange.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblId.setBounds(141, 103, 305, 30);
		contentPane.add(lblId);
		lblId.setFontSize(18);
		
		lblIDLabel.setBounds(20, 103, 111, 30);
		contentPane.add(lblIDLabel);
		lblIDLabel.setFontSize(18);
		lblIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblInvoiceType.setBounds(141, 144, 465, 30);
		contentPane.add(lblInvoiceType);
		lblInvoiceType.setFontSize(18);
		
		lblStore.setBounds(141, 62, 601, 30);
		contentPane.add(lblStore);
		lblStore.setFontSize(18);
		
		lblStoreLabel.setBounds(20, 62, 111, 30);
		contentPane.add(lblStoreLabel);
		lblStoreLabel.setFontSize(18);
		lblStoreLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblType = new HBLabel("Type:");
		lblType.setBounds(60, 144, 70, 30);
		contentPane.add(lblType);
		lblType.setFontSize(18);
		lblType.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblTotal.setBounds(1126, 103, 102, 30);
		contentPane.add(lblTotal);
		lblTotal.setFontSize(18);
		
		HBLabel lblTotalLabel = new HBLabel("Total:");
		lblTotalLabel.setBounds(1046, 103, 70, 30);
		contentPane.add(lblTotalLabel);
		lblTotalLabel.setFontSize(18);
		lblTotalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// The constructor text is overwritten at once; this label is only the "-" between the
		// start and end labels.
		HBLabel lblTo = new HBLabel("2018-12-13");
		lblTo.setBounds(1228, 21, 24, 30);
		contentPane.add(lblTo);
		lblTo.setText("-");
		lblTo.setHorizontalAlignment(SwingConstants.CENTER);
		lblTo.setFontSize(18);
		
		// Right-hand column at x 1369: internal panel below the shipping panel, both shown only as
		// setupGUI allows.
		panelInternal.setBounds(1369, 328, 500, 395);
		contentPane.add(panelInternal);
		panelInternal.setLayout(null);
		
		txtInternalReferenceNumber = new JTextField();
		txtInternalReferenceNumber.setColumns(10);
		txtInternalReferenceNumber.setBounds(85, 70, 405, 30);
		panelInternal.add(txtInternalReferenceNumber);
		
		HBLabel lblInternalReferenceNumber = new HBLabel(true, true, "Reference<br>Number");
		lblInternalReferenceNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInternalReferenceNumber.setBounds(10, 70, 65, 30);
		panelInternal.add(lblInternalReferenceNumber);
		
		txtVendor = new JTextField();
		txtVendor.setEditable(false);
		txtVendor.setColumns(10);
		txtVendor.setBounds(85, 29, 405, 30);
		panelInternal.add(txtVendor);
		
		HBLabel lblVendorName = new HBLabel(true, true, "Vendor<br>Name");
		lblVendorName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVendorName.setBounds(10, 29, 65, 30);
		panelInternal.add(lblVendorName);
		
		JScrollPane scrollPaneInternalNotes = new JScrollPane();
		scrollPaneInternalNotes.setBounds(85, 111, 405, 273);
		panelInternal.add(scrollPaneInternalNotes);
		scrollPaneInternalNotes.setViewportView(txtInternalNotes);
		
		HBLabel lblInternalNotes = new HBLabel(true, true, "Internal<br>Notes");
		lblInternalNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInternalNotes.setBounds(10, 111, 65, 30);
		panelInternal.add(lblInternalNotes);
		
		panelShippingInformation.setBounds(1369, 144, 500, 173);
		contentPane.add(panelShippingInformation);
		panelShippingInformation.setLayout(null);
		
		HBLabel lblShippingService = new HBLabel(true, true, "Shipping<br>Service");
		lblShippingService.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShippingService.setBounds(10, 24, 65, 30);
		panelShippingInformation.add(lblShippingService);
		
		HBLabel lblTrackingNumber = new HBLabel(true, true, "Tracking<br>Number");
		lblTrackingNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTrackingNumber.setBounds(10, 65, 65, 30);
		panelShippingInformation.add(lblTrackingNumber);
		
		panelExpectedDate.setBounds(85, 106, 221, 55);
		panelShippingInformation.add(panelExpectedDate);
		
		txtTrackingNumber = new JTextField();
		txtTrackingNumber.setBounds(85, 65, 405, 30);
		panelShippingInformation.add(txtTrackingNumber);
		txtTrackingNumber.setColumns(10);
		
		cboShippingService.setBounds(85, 24, 405, 30);
		panelShippingInformation.add(cboShippingService);
		
		btnSave.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
			
		});
		btnSave.setBounds(1369, 735, 496, 50);
		contentPane.add(btnSave);
		
		HBButton btnViewSmsFor = new HBButton("View SMS for Invoice");
		btnViewSmsFor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSMS();
			}
		});
		btnViewSmsFor.setBounds(1577, 21, 287, 71);
		contentPane.add(btnViewSmsFor);
		
		HBLabel lblnvoiceDateLabel = new HBLabel("Invoice Date:");
		lblnvoiceDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblnvoiceDateLabel.setFontSize(18);
		lblnvoiceDateLabel.setBounds(20, 21, 111, 30);
		contentPane.add(lblnvoiceDateLabel);
		
		lblInvoiceDate.setText((String) null);
		lblInvoiceDate.setHorizontalAlignment(SwingConstants.LEFT);
		lblInvoiceDate.setFontSize(18);
		lblInvoiceDate.setBounds(141, 21, 102, 30);
		contentPane.add(lblInvoiceDate);
		
		HBLabel lblDueDateLabel = new HBLabel("Due Date:");
		lblDueDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDueDateLabel.setFontSize(18);
		lblDueDateLabel.setBounds(538, 21, 111, 30);
		contentPane.add(lblDueDateLabel);
		
		lblDueDate.setText((String) null);
		lblDueDate.setHorizontalAlignment(SwingConstants.LEFT);
		lblDueDate.setFontSize(18);
		lblDueDate.setBounds(659, 21, 102, 30);
		contentPane.add(lblDueDate);
		
		HBButton btnViewPrintEmail = new HBButton("View/Print/Email");
		btnViewPrintEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPrintEmail();
			}
		});
		btnViewPrintEmail.setBounds(357, 735, 496, 50);
		contentPane.add(btnViewPrintEmail);
		
		HBLabel lblDiscountsLabel = new HBLabel("Discounts:");
		lblDiscountsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDiscountsLabel.setFontSize(18);
		lblDiscountsLabel.setBounds(1015, 62, 101, 30);
		contentPane.add(lblDiscountsLabel);
		
		lblDiscounts.setText((String) null);
		lblDiscounts.setFontSize(18);
		lblDiscounts.setBounds(1126, 62, 102, 30);
		contentPane.add(lblDiscounts);
		// The three item buttons sit in a row just above the line-item table, which starts at y
		// 210.
		btnInvoiceItemRemove.setBounds(1299, 149, 60, 50);
		
		contentPane.add(btnInvoiceItemRemove);
		btnInvoiceItemEdit.setBounds(1229, 149, 60, 50);
		
		contentPane.add(btnInvoiceItemEdit);
		btnInvoiceItemAdd.setBounds(1159, 149, 60, 50);
		
		contentPane.add(btnInvoiceItemAdd);
		
		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(20, 579, 1339, 145);
		contentPane.add(scrollPaneNotes);
		
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 18));
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		
		scrollPaneNotes.setViewportView(txtNotes);
		
		btnInvoiceItemAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoiceItemAdd();

			}
		});
		
		btnInvoiceItemEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoiceItemEdit();

			}
		});
		
		btnInvoiceItemRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoiceItemRemove();

			}
		});
		
	}

	/**
	 * getLineItem returns null and shows a prompt when no row is selected, so nothing changes
	 * then. The item leaves the invoice first, then the selected row leaves the table, and the
	 * total is read back from the invoice so the label matches the model.
	 */
	protected void invoiceItemRemove() {
		HBLineItem li = getLineItem();
		
		if (li != null) {
			invoice.itemRemove(li);
			tableInvoiceDetails.removeSelectedRow();
			lblTotal.setText(Constants.CURRENCY.format(invoice.getTotal()));
		}
	}

	protected void invoiceItemEdit() {
		getLineItem();
	}

	/**
	 * Runs an item picker, then a price prompt only if the item has no price, then a quantity
	 * prompt. The store is fetched before the picker opens, so it is looked up even when the user
	 * cancels.
	 */
	protected void invoiceItemAdd() {
		Store store = dbSupport.storeGetById(invoice.getStoreId());
		DialogSelectorItem d = new DialogSelectorItem(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		InvoiceItem i = d.getItem();
		
		if (i != null) {
			if (i.getPricePerItem() == null) {
				// Accepts 0 up to Double.MAX_VALUE; cancelling returns null, which leaves the
				// price unset and triggers the message below.
				DialogDoubleInput dD = new DialogDoubleInput(user, "How much?", (double) 0, Double.MAX_VALUE);
				dD.setLocationRelativeTo(this);
				dD.setVisible(true);
				
				Double cost = dD.getInputtedDouble();
				
				if (cost != null) {
					i.setPricePerItem(cost);
				}
			}
			
			if (i.getPricePerItem() == null) {
				JOptionPane.showMessageDialog(DialogInvoiceViewer.this, "Must provide a cost for item.");
			} else {
				DialogIntegerInput dQ = new DialogIntegerInput(user, "How many?");
				dQ.setLocationRelativeTo(this);
				dQ.setVisible(true);
				
				Integer quantity = dQ.getInputtedInteger();
				
				// Cancelling the quantity prompt returns null and ends the add with no message.
				if (quantity != null) {
					try {
						// Tax flags come from the invoice's store, so the new line is taxed by
						// where the store is, not by the user's location.
						boolean applySalesTaxPA = SmokeUtils.applySalesTaxPA(store);
						boolean applySalesTaxPhiladelphia = SmokeUtils.applySalesTaxPhiladelphia(store);
						
						// The table name passed here is the same one loadInvoice uses to fetch
						// this invoice's stored line items.
						HBLineItem hbli = InvoiceItem.createInvoiceLineItem("hbInvoiceLineItem", store.getId(), i, quantity, applySalesTaxPA, applySalesTaxPhiladelphia);
						invoice.itemAdd(hbli);
						tableInvoiceDetails.addRow(hbli);
						lblTotal.setText(Constants.CURRENCY.format(invoice.getTotal()));
					} catch (ExceptionSmokeBasic e) {
						JOptionPane.showMessageDialog(DialogInvoiceViewer.this, e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Returns the selected row's object cast to HBLineItem, or null after telling the user to
	 * select a row; callers must check for null.
	 */
	private HBLineItem getLineItem() {
		HBLineItem ll = null;
		
		HBObject hbo = tableInvoiceDetails.getSelectedObject();
		
		if (hbo != null) {
			ll = (HBLineItem) hbo;
		} else {
			JOptionPane.showMessageDialog(DialogInvoiceViewer.this, "Must select a row.");
		}
		
		return ll;
	}

	/**
	 * Builds the subject and body from the invoice's email object and opens the shared
	 * email-or-print dialog, titled with the system name and the invoice id.
	 */
	protected void viewPrintEmail() {
		HBInvoiceEmail message = invoice.getInvoiceEmail();
		
		DialogEmailOrPrint d = new DialogEmailOrPrint(user, SMoKEMetaData.getSystemName() + " Invoice", message.getSubject(), message.getEmailContent(false), SMoKEMetaData.getSystemName() + " Invoice " + invoice.getId(), 0, null);
		d.setLocationRelativeTo(DialogInvoiceViewer.this);
		d.setVisible(true);
	}

	protected void viewSMS() {
		Utils.showMessageWarning(this, "Functionality is not complete for new SMS Module yet.<br><br>If this is important to you, please submit an Issue Report.<br><br>If enough people request, we will move up in the Release<br>Plans. Otherwise, check back later...");
	}

	/**
	 * The confirmation is shown whenever invoice.send() returns without throwing.
	 */
	protected void send() {
		invoice.send();
		
		JOptionPane.showMessageDialog(this, "Sent!");
	}

	/**
	 * Copies each editable widget into the invoice, then writes it with updateOrInsert, then hides
	 * the dialog with setVisible(false) rather than the close() the Close button uses. With no
	 * combo selection, the index is -1 and getItemAt returns null.
	 */
	protected void save() {
		invoice.setShippingService(cboShippingService.getItemAt(cboShippingService.getSelectedIndex()));
		invoice.setTrackingNumber(txtTrackingNumber.getText());
		invoice.setExpectedDate(panelExpectedDate.getDateTime());
		invoice.setInternalReferenceNumber(txtInternalReferenceNumber.getText());
		invoice.setInternalNotes(txtInternalNotes.getText());
		invoice.setNotes(txtNotes.getText());
		invoice.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		
		setVisible(false);
	}

	/**
	 * Fills every display widget from the invoice and may change the invoice itself: it loads line
	 * items from the database and defaults the shipping service. Must run after setupGUI so the
	 * combo has entries to match.
	 */
	private void loadInvoice() {
		lblInvoiceDate.setText(invoice.getCreationDate());
		lblDueDate.setText(invoice.getDueDateTime());
		
		lblStart.setText(invoice.getStart());
		lblEnd.setText(invoice.getEnd());
		
		lblTotal.setText(Constants.CURRENCY.format(invoice.getTotal()));
		// The discount label is hidden for a discount of 0 or less but its text is still set.
		lblDiscounts.setVisible(invoice.getDiscount() > 0d);
		lblDiscounts.setText(Constants.CURRENCY.format(invoice.getDiscount()));
		
		// Example: a module named "Parts" with type 5 shows "Parts Invoice"; type -2 shows the
		// bare module name, and further down its ID and label are blanked.
		String invoiceDisplayString = "";

		if (invoice.getType() != null) {
			invoiceDisplayString = ModuleFactory.getModuleName(invoice.getType());
		}
		
		if (!invoice.getType().equals(-2)) {
			invoiceDisplayString += " Invoice";
		}
		
		String storeString = invoice.getStoreName() + " [" + invoice.getStoreId() + "]";
		
		lblStore.setText(storeString);
		lblId.setText(invoice.toString());
		lblIDLabel.setText("Invoice ID:");
		
		if (invoice.getNotes() != null && invoice.getNotes().length() > 0) {
			txtNotes.setText(invoice.getNotes().replaceAll("<br>", "\r\n"));
			txtNotes.setCaretPosition(0);
		}
		
		// Invoices of type -2 show no ID
		if (invoice.getType().intValue() == -2) {
			lblIDLabel.setText("");
			lblId.setText("");
		}
		
		lblInvoiceType.setText(invoiceDisplayString);
		
		// Cleared before refilling so rows are never duplicated.
		tableInvoiceDetails.clear();
		
		// An invoice with an empty item list is filled from the database here, so an invoice that
		// truly has no items is queried again on each load.
		if (invoice.getLineItems().size() == 0) {
			invoice.setLineItems(SmokeUtils.getDatabaseGlobal().hbLineItemGet("hbInvoiceLineItem", invoice.getId()));
		}
		
		for (HBLineItem ili : invoice.getLineItems()) {
			tableInvoiceDetails.addRow(ili);
		}
		
		// Defaulting to "Unknown", the first combo entry, means the search below always finds a
		// match for a null service.
		if (invoice.getShippingService() == null) {
			invoice.setShippingService("Unknown");
		}
		
		Integer indexToSelect = null;
		
		if (invoice.getShippingService() != null) {
			// Entries are distinct, so at most one index matches. A stored value outside the six
			// choices leaves the combo on its first entry, which save would then write back.
			for (int i = 0; i < cboShippingService.getItemCount(); i++) {
				String ss = cboShippingService.getItemAt(i);
				
				if (ss.equals(invoice.getShippingService())) {
					indexToSelect = i;
				}
			}
		}
		
		if (indexToSelect != null) {
			cboShippingService.setSelectedIndex(indexToSelect);
		}
		
		if (invoice.getExpectedDate() != null) {
			panelExpectedDate.setDate(invoice.getExpectedDate());
		}
		
		// The vendor id is resolved to a name through a database lookup; without a vendor id the
		// field stays empty.
		if (invoice.getVendorId() != null) {
			Vendor v = SmokeUtils.getDatabaseGlobal().vendorGet(invoice.getVendorId());
			txtVendor.setText(v.getName());
		}
		
		// Each internal or shipping field is set only when the invoice has a value, otherwise it
		// keeps the text it was built with.
		if (invoice.getInternalReferenceNumber() != null) {
			txtInternalReferenceNumber.setText(invoice.getInternalReferenceNumber());
		}
		
		if (invoice.getInternalNotes() != null) {
			txtInternalNotes.setText(invoice.getInternalNotes());
		}
		
		if (invoice.getTrackingNumber() != null) {
			txtTrackingNumber.setText(invoice.getTrackingNumber());
		}
		
	}
	
	/**
	 * The four table callbacks are required by CallbackHBTable and left empty, so selecting,
	 * clicking, double-clicking or dragging rows triggers nothing; the edit and remove buttons
	 * read the selection on demand instead.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	
}
