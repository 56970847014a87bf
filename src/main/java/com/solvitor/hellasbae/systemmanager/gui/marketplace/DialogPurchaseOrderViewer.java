/*
 * Shows a single purchase order in a Swing dialog and lets developer users edit its line items,
 * notes and linked invoice. The constructor always lays out the window through buildGUI; only with
 * a user does it go on to build the table, set button states and load the order, in that order.
 * Line items live both in the table and in purchaseOrder, and each table edit copies the table
 * rows back into the order. The linked invoice id is carried on the View Invoice button, and the
 * view, recreate and delete actions all read it from there. Callers read changesMade and
 * getPurchaseOrder once the dialog is gone.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrder;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrderForEmailAbleLabel;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.marketplace.Vendor;
import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoiceViewer;
import com.solvitor.smoke.pos.common.Constants;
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
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable so that selection and click events from the line-item table come back
 * to the doSomething methods at the end of this class.
 */
public class DialogPurchaseOrderViewer extends SMoKEDialogWithEscape implements CallbackHBTable{


	private static final long serialVersionUID = 821883268181877482L;
	
	/**
	 * Set to true by note edits, item add or remove, a successful send, and delete; save never
	 * sets it.
	 */
	private boolean changes = false;
	/**
	 * Fetched once at construction and used for store lookups, invoice fetches and persistence;
	 * setupGUI and invoiceSend fetch the global database again instead.
	 */
	private DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
	private HBPanel contentPane;
	private HBTable tableOrderDetails;

	private HBLabel lblDate = new HBLabel();
	private HBLabel lblId = new HBLabel();
	private HBLabel lblIDLabel = new HBLabel("Order ID:");
	/**
	 * Holds placeholder text until loadOrder or itemAdd writes the formatted order total.
	 */
	private HBLabel lblTotal = new HBLabel("$???.??");
	private JTextField txtTrackingNumber;
	private HBLabel lblShippingService = new HBLabel();

	/**
	 * Besides opening the invoice, this button stores the linked invoice id through
	 * setObjectInButton; a null object means no invoice is linked.
	 */
	private HBButton btnInvoiceView = new HBButton("View Invoice");
	private HBButton btnInvoiceCreate = new HBButton("Create Invoice");
	private HBButton btnInvoiceRecreate = new HBButton("Recreate Invoice");
	private HBButton btnSendPurchaseOrderToVendor = new HBButton("Send PO to Vendor");
	private HBButton btnItemAdd = new HBButton("+");
	private HBButton btnItemRemove = new HBButton("-");
	private HBButton btnSave = new HBButton("Save");
	private HBButton btnItemAddNotes = new HBButton("Set Notes");
	private final HBButton btnViewNotes = new HBButton("View Notes");

	/**
	 * close() sets this to null, but save() bypasses that override, so after a save
	 * getPurchaseOrder still returns the order.
	 */
	private HBPurchaseOrder purchaseOrder = null;
	private HBLabel lblStore = new HBLabel();

	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * buildGUI has to run first because it creates txtTrackingNumber, which loadOrder fills.
	 * buildTables has to run before loadOrder, which adds rows to the table. setupGUI runs before
	 * loadOrder so that loadOrder's invoice-based button states win.
	 */
	public DialogPurchaseOrderViewer(HBUser user, HBPurchaseOrder purchaseOrder) throws ExceptionSmokeBasic {
		super(user);
		this.purchaseOrder = purchaseOrder;
		buildGUI();
		if (user != null) {
			buildTables();
			setupGUI();
			loadOrder();
		}
	}
	
	private void buildTables() {
		// Passes this dialog as the callback, so table events reach the doSomethingWhenTable
		// methods.
		tableOrderDetails = new HBTable(HBLineItem.getMetaData(user, this, HBLineItem.MDI_BASIC));
		scrollPane.setViewportView(tableOrderDetails);
	}

	/**
	 * Every invoice button starts disabled and the edit buttons are visible only to developers.
	 * With an order, developers can create an invoice and send it. The send button is also enabled
	 * for any user whose vendor accepts emailed orders and has an email address, but its
	 * visibility still follows isDev. For example, a non-dev user with such a vendor gets an
	 * enabled but hidden button. With no vendor id the send button is hidden outright.
	 */
	private void setupGUI() {
		boolean isDev = SystemAccess.userIsDev(user);

		btnInvoiceCreate.setEnabled(false);
		btnSendPurchaseOrderToVendor.setEnabled(false);
		btnInvoiceView.setEnabled(false);
		btnInvoiceRecreate.setEnabled(false);

		btnItemAdd.setVisible(isDev);
		btnItemRemove.setVisible(isDev);
		btnItemAddNotes.setVisible(isDev);
		btnSave.setVisible(isDev);

		if (this.purchaseOrder != null) {
			btnInvoiceCreate.setVisible(isDev);
			btnSendPurchaseOrderToVendor.setVisible(isDev);
			
			btnInvoiceCreate.setEnabled(isDev);
			btnSendPurchaseOrderToVendor.setEnabled(isDev);
			btnItemAdd.setVisible(isDev);
			
			if (purchaseOrder.getVendorId() != null) {
				Vendor v = SmokeUtils.getDatabaseGlobal().vendorGet(purchaseOrder.getVendorId());
				if (v != null) {
					if (v.isEmailableOrder()) {
						if (v.getEmail() != null) {
							btnSendPurchaseOrderToVendor.setEnabled(true);
						}
					}
				}
			} else {
				btnSendPurchaseOrderToVendor.setVisible(false);
			}
		}
	}

	/**
	 * Picks the title from the order: none, an order without an id (shown as new), or its id. It
	 * then places every component with setBounds and wires each button to the matching action
	 * method.
	 */
	private void buildGUI() {

		if (purchaseOrder == null) {
			setTitle("Purchase Order");
		} else {
			if (purchaseOrder.getId() == null) {
				setTitle("Purchase Order [NEW]");
			} else {
				setTitle("Purchase Order #" + purchaseOrder.getId());
			}
		}
		setBounds(0, 0, 1455, 840);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every component added below needs explicit bounds to appear.
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1122, 735, 150, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		scrollPane.setBounds(22, 123, 1250, 601);
		contentPane.add(scrollPane);

		lblDate.setBounds(143, 82, 320, 30);
		contentPane.add(lblDate);
		lblDate.setHorizontalAlignment(SwingConstants.LEFT);
		lblDate.setFontSize(18);

		HBLabel lblDateRange = new HBLabel("Date:");
		lblDateRange.setBounds(22, 82, 111, 30);
		contentPane.add(lblDateRange);
		lblDateRange.setFontSize(18);
		lblDateRange.setHorizontalAlignment(SwingConstants.RIGHT);

		lblId.setBounds(143, 52, 342, 30);
		contentPane.add(lblId);
		lblId.setFontSize(18);

		lblIDLabel.setBounds(22, 52, 111, 30);
		contentPane.add(lblIDLabel);
		lblIDLabel.setFontSize(18);
		lblIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lblTotal.setBounds(645, 22, 102, 30);
		contentPane.add(lblTotal);
		lblTotal.setFontSize(18);

		HBLabel lblTotalLabel = new HBLabel("Total:");
		lblTotalLabel.setBounds(565, 22, 70, 30);
		contentPane.add(lblTotalLabel);
		lblTotalLabel.setFontSize(18);
		lblTotalLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblShippingServiceLabel = new HBLabel("Shipping Service:");
		lblShippingServiceLabel.setBounds(807, 22, 135, 30);
		contentPane.add(lblShippingServiceLabel);
		lblShippingServiceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShippingServiceLabel.setFontSize(18);

		HBLabel lblTrackingLabel = new HBLabel("Tracking #:");
		lblTrackingLabel.setBounds(831, 52, 111, 30);
		contentPane.add(lblTrackingLabel);
		lblTrackingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTrackingLabel.setFontSize(18);
		
		lblShippingService.setBounds(952, 22, 320, 30);
		contentPane.add(lblShippingService);
		lblShippingService.setFontSize(18);
		
		txtTrackingNumber = new JTextField();
		txtTrackingNumber.setBounds(952, 52, 320, 30);
		contentPane.add(txtTrackingNumber);
		// Read-only; it shows the tracking number only when loadOrder finds one.
		txtTrackingNumber.setEditable(false);
		txtTrackingNumber.setColumns(10);
		btnInvoiceView.setBounds(495, 52, 303, 60);
		contentPane.add(btnInvoiceView);

		btnInvoiceCreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				invoiceCreate();
			}
		});
		btnInvoiceCreate.setBounds(22, 735, 303, 50);
		contentPane.add(btnInvoiceCreate);

		btnSendPurchaseOrderToVendor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				invoiceSend();
			}
		});
		btnSendPurchaseOrderToVendor.setBounds(335, 735, 312, 50);
		contentPane.add(btnSendPurchaseOrderToVendor);

		btnItemAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemAdd();
			}
		});
		btnItemAdd.setBounds(1282, 493, 70, 70);
		contentPane.add(btnItemAdd);

		HBLabel lblStoreLabel = new HBLabel("Store:");
		lblStoreLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreLabel.setFontSize(18);
		lblStoreLabel.setBounds(22, 22, 111, 30);
		contentPane.add(lblStoreLabel);

		lblStore.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblStore.setBounds(139, 21, 345, 31);
		contentPane.add(lblStore);

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnSave.setBounds(1282, 735, 150, 50);
		contentPane.add(btnSave);

		btnItemRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemRemove();
			}
		});
		btnItemRemove.setBounds(1362, 492, 70, 70);
		contentPane.add(btnItemRemove);

		btnItemAddNotes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addNotes();
			}
		});
		btnItemAddNotes.setBounds(1282, 654, 150, 70);
		contentPane.add(btnItemAddNotes);

		btnViewNotes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewNotes();
			}
		});
		btnViewNotes.setBounds(1282, 123, 150, 70);
		contentPane.add(btnViewNotes);
		
		btnInvoiceRecreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				invoiceRecreate();
			}
		});
		btnInvoiceRecreate.setBounds(657, 735, 303, 50);
		contentPane.add(btnInvoiceRecreate);
		
		HBButton btnCopyAddress = new HBButton("Copy<br>Address<br>to Clipboard");
		btnCopyAddress.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyAddressToClipboard();
			}
		});
		btnCopyAddress.setBounds(1279, 12, 150, 70);
		contentPane.add(btnCopyAddress);
		
		HBButton btnPurchaseOrderDelete = new HBButton("Delete<br>Purchase Order");
		btnPurchaseOrderDelete.setFontSize(19);
		btnPurchaseOrderDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				purchaseOrderDelete();
			}
		});
		btnPurchaseOrderDelete.setBounds(1282, 313, 150, 70);
		contentPane.add(btnPurchaseOrderDelete);
		
		btnInvoiceView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoiceView();
			}
		});
	}
	
	/**
	 * Builds three CRLF-separated lines: name, street address, then city/state and zip joined by a
	 * space. For example, "Main", "1 A St", "Town ST" and "12345" give "Main\r\n1 A St\r\nTown ST
	 * 12345". Nothing is copied if the store is not found.
	 */
	protected void copyAddressToClipboard() {
		Store store = dbG.storeGetById(purchaseOrder.getStoreId());
		if (store != null) {
			String s = store.getName() + "\r\n" +
					store.getStreetAddress() + "\r\n" +
					store.getCityState() + " " + store.getZip();
			Utils.putStringOnClipboard(s);
		}
	}

	/**
	 * Opens the selected line item's notes for display only; the dialog's text is never read back,
	 * so the item stays unchanged.
	 */
	protected void viewNotes() {
		HBObject hbo = tableOrderDetails.getSelectedObject();
		if (hbo != null) {
			HBLineItem i = (HBLineItem)hbo;
			DialogTextInput d = new DialogTextInput(user, "Notes", "Notes about this line item...", i.getNotes(), false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");			
		}

	}

	/**
	 * The text is read as soon as setVisible returns. It is stored on the selected line item, that
	 * row is refreshed, and the order's list is rebuilt from the table so the two agree. Nothing
	 * is persisted until save.
	 */
	protected void addNotes() {
		HBObject hbo = tableOrderDetails.getSelectedObject();
		if (hbo != null) {
			HBLineItem i = (HBLineItem)hbo;
			DialogTextInput d = new DialogTextInput(user, "Notes", "What are your notes?", i.getNotes());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			String notes = d.getText();
			i.setNotes(notes);
			tableOrderDetails.updateSelectedRow(i);
			purchaseOrder.setLineItems(getLineItems());
			changes = true;
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");			
		}
	}

	/**
	 * The table is the source of truth: after the row goes, the order's line items are replaced
	 * with whatever rows remain.
	 */
	protected void itemRemove() {
		HBObject hbo = tableOrderDetails.getSelectedObject();
		if (hbo != null) {
			tableOrderDetails.removeSelectedRow();
			purchaseOrder.setLineItems(getLineItems());
			changes = true;
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Copies the table rows, in display order, into a new list. Every row is cast to HBLineItem,
	 * so the table must hold only line items.
	 */
	private LinkedList<HBLineItem> getLineItems() {
		LinkedList<HBLineItem> items = new LinkedList<>();
		for (HBObject hbo : tableOrderDetails.getObjects()) {
			HBLineItem hbli = (HBLineItem)hbo;
			items.add(hbli);
		}
		return items;
	}

	/**
	 * Persists the order, reports its id, then closes through super.close() so purchaseOrder is
	 * kept for getPurchaseOrder.
	 */
	protected void save() {
		purchaseOrder.updateOrInsert(dbG);
		JOptionPane.showMessageDialog(this, "Purchase Order #" + purchaseOrder.getId() + " Saved!");
		super.close();
	}

	public HBPurchaseOrder getPurchaseOrder() {
		return purchaseOrder;
	}

	/**
	 * Asks for an item and then a quantity, and stops quietly if either dialog returns null. Both
	 * sales tax flags come from the order's store. The new line item goes into the order and the
	 * table, and the total label is refreshed from the order. A creation failure is shown to the
	 * user, and the order is left as it was.
	 */
	protected void itemAdd() {
		Store store = dbG.storeGetById(purchaseOrder.getStoreId());
		DialogSelectorItem d = new DialogSelectorItem(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		InvoiceItem i = d.getItem();
		if (i != null) {
			DialogIntegerInput dQ = new DialogIntegerInput(user, "How many?");
			dQ.setLocationRelativeTo(this);
			dQ.setVisible(true);
			Integer quantity = dQ.getInputtedInteger();
			if (quantity != null) {
				try {					
					// Store is looked up at the top of itemAdd, and its id is passed to
					// createInvoiceLineItem along with the two tax flags.
					boolean applySalesTaxPA = SmokeUtils.applySalesTaxPA(store);
					boolean applySalesTaxPhiladelphia = SmokeUtils.applySalesTaxPhiladelphia(store);
					HBLineItem hbli = InvoiceItem.createInvoiceLineItem("hbPurchaseOrderLineItem", store.getId(), i, quantity, applySalesTaxPA, applySalesTaxPhiladelphia);					
					purchaseOrder.addItem(hbli);
					tableOrderDetails.addRow(hbli);
					lblTotal.setText(Constants.CURRENCY.format(purchaseOrder.getTotal()));
					changes = true;
				} catch (ExceptionSmokeBasic e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
			}
		}

	}

	/**
	 * Caller checks this after the dialog is gone to decide whether its own view needs reloading.
	 */
	public boolean changesMade() {
		return changes;
	}

	/**
	 * Repeats setupGUI's checks: the vendor exists, accepts emailed orders and has an email
	 * address. If any check fails, nothing happens. send() returning null means success; any other
	 * value is shown as the error.
	 */
	protected void invoiceSend() {
		Vendor vendor = SmokeUtils.getDatabaseGlobal().vendorGet(purchaseOrder.getVendorId());
		if (vendor != null) {
			if (vendor.isEmailableOrder()) {
				if (vendor.getEmail() != null) {
					Store store = dbG.storeGetById(purchaseOrder.getStoreId());
					HBPurchaseOrderForEmailAbleLabel orderEmail = new HBPurchaseOrderForEmailAbleLabel(vendor, store, purchaseOrder);
					String response = orderEmail.send();
					if (response == null) {
						// On success the invoice created during sending is reported. The dialog is
						// then only hidden, not closed, so purchaseOrder remains available.
						HBInvoice invoice = orderEmail.getInvoice();
						String s = "<html>Order " + purchaseOrder.getId() + " was sent to " + vendor.getName();
						if (invoice == null) {
							s += "<br><br>Invoice was not created?! Contact Support. ERR 53JKA3";
						} else {
							s += "<br><br>Invoice " + invoice.getId() + " was created.";
						}
						s += "</html>";
						JOptionPane.showMessageDialog(this, s);
						changes = true;
						this.setVisible(false);
					} else {
						JOptionPane.showMessageDialog(this, response);
					}
				}
			}
		}
	}

	/**
	 * Only developers get an invoice. Both of its dates are set to now, and each purchase order
	 * line is converted into an invoice line.
	 */
	protected void invoiceCreate() {
		if (SystemAccess.userIsDev(user)) {
			HBInvoice hbi = new HBInvoice(purchaseOrder.getStoreId(), purchaseOrder.getOrderType());
			hbi.setDates(new DateTime(), new DateTime());
			for (HBLineItem poLineItem: purchaseOrder.getLineItems()) {
				HBLineItem invoiceLineItem = HBLineItem.convertPurchaseOrderItemToInvoiceItem(poLineItem);
				hbi.itemAdd(invoiceLineItem);
			}
			// The invoice is saved first so it has an id for the order to reference; then the
			// order is saved with that link.
			hbi.updateOrInsert(dbG);
			purchaseOrder.setInvoiceId(hbi.getId());
			purchaseOrder.updateOrInsert(dbG);
			// Puts the new id on the View Invoice button so that view, recreate and delete act on
			// this invoice.
			btnInvoiceView.setText("View Invoice", true);
			btnInvoiceView.setEnabled(true);
			btnInvoiceView.setObjectInButton(purchaseOrder.getInvoiceId());
			btnInvoiceRecreate.setEnabled(true);
		}
	}

	/**
	 * Asks once, and asks a second time when the button carries an invoice id, since that invoice
	 * is deleted too. The order is deleted before the invoice.
	 */
	protected void purchaseOrderDelete() {
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "?", "Are you sure you want to delete this Purchase Order?")) {
			boolean delete = true;
			Integer invoiceId = (Integer)btnInvoiceView.getObjectInButton();
			if (invoiceId != null) {
				delete = Utils.getUserResponseYesTrueOrNoFalse(this,  "!", "This PO has an Invoice associated with it.<br><br>It will also be deleted.<br><br>Are you positive you want to delete?");				
			}
			if (delete) {
				purchaseOrder.delete(dbG);
				if (invoiceId != null) {
					HBInvoice invoice  = dbG.invoiceGetById(invoiceId);
					invoice.delete(dbG);
				}
				this.changes = true;
				this.close();
			}
		}
	}

	/**
	 * Deletes the invoice whose id is on the View Invoice button, then builds a new one through
	 * invoiceCreate, which only acts for developer users.
	 */
	protected void invoiceRecreate() {
		Integer invoiceId = (Integer)btnInvoiceView.getObjectInButton();
		if (invoiceId != null) {
			HBInvoice invoice  = dbG.invoiceGetById(invoiceId);
			invoice.delete(dbG);
			invoiceCreate();
		}
	}

	/**
	 * Does nothing when the button carries no invoice id.
	 */
	protected void invoiceView() {
		Integer invoiceId = (Integer)btnInvoiceView.getObjectInButton();
		if (invoiceId != null) {
			HBInvoice invoice  = dbG.invoiceGetById(invoiceId);
			DialogInvoiceViewer d = new DialogInvoiceViewer(user, invoice);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Fills the store, date, total and id labels from the order. Shipping shows "NOT SHIPPED YET."
	 * unless a tracking number exists; in that case both the service and the number are shown.
	 */
	private void loadOrder() throws ExceptionSmokeBasic {
		if (purchaseOrder != null) {
			lblStore.setText(dbG.storeGetById(purchaseOrder.getStoreId()).getName());
			lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(purchaseOrder.getDateTime().getMillis()));
			lblTotal.setText(Constants.CURRENCY.format(purchaseOrder.getTotal()));
			lblId.setText(purchaseOrder.toString());

			lblShippingService.setText("NOT SHIPPED YET.");
			if (purchaseOrder.getTrackingNumber() != null) {
				lblShippingService.setText(purchaseOrder.getShippingService());
				txtTrackingNumber.setText(purchaseOrder.getTrackingNumber());
			}

			// A found invoice puts its id on the button, disables create and enables recreate. A
			// missing invoice only warns, and the buttons keep their setupGUI states.
			if (purchaseOrder.getInvoiceId() != null) {
				HBInvoice hbi = dbG.invoiceGetById(purchaseOrder.getInvoiceId());
				if (hbi != null) {
					btnInvoiceView.setText("View Invoice<br>" + hbi.toString(), true);
					btnInvoiceView.setEnabled(true);
					btnInvoiceView.setObjectInButton(purchaseOrder.getInvoiceId());
					btnInvoiceCreate.setEnabled(false);
					btnInvoiceRecreate.setEnabled(true);
				} else {
					JOptionPane.showMessageDialog(this, "This PO references Invoice Id " + purchaseOrder.getInvoiceId() + " but it is not able to be located.");
				}
			} else {
				// Clearing the button's object makes view, recreate and delete treat the order as
				// having no invoice.
				btnInvoiceView.setText("Invoice Not Yet Available", true);
				btnInvoiceView.setEnabled(false);
				btnInvoiceRecreate.setEnabled(false);
				btnInvoiceView.setObjectInButton(null);
			}

			// Cleared first so that loading again does not duplicate rows; rows are then added in
			// the order's own item order.
			tableOrderDetails.clear();
			for (HBLineItem ili: purchaseOrder.getLineItems()) {
				tableOrderDetails.addRow(ili);
			}
		} else {
			// A null order gets an error message and the dialog is closed at once.
			Utils.showMessageError("NO STORE PROVIDED.");
			this.close();
		}
	}

	/**
	 * Clears purchaseOrder before closing, so after Close or delete getPurchaseOrder returns null.
	 */
	@Override
	protected void close() {
		purchaseOrder = null;
		super.close();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,	HBObject selectedCellObject) {
		// Nothing special
	}

	/**
	 * Shows View Notes only when the clicked item has non-empty notes. A click with no selection
	 * leaves the button's visibility unchanged.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (selectedObject != null) {
			HBLineItem i = (HBLineItem)selectedObject;
			if (i.getNotes() != null && i.getNotes().length() > 0) {
				btnViewNotes.setVisible(true);
			} else {
				btnViewNotes.setVisible(false);
			}
		}
	}

	/**
	 * Opens the read-only notes view for the selected row; with no selection, viewNotes shows the
	 * "Must select a row." message.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		viewNotes();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Nothing special
	}
}
