/*
 * A Swing dialog for editing one serialized-item record: which catalogue item it is, its serial
 * number, its links to a purchase order, a sale transaction and a return (each with its own date),
 * and free-text notes. The constructor lays out the widgets, hides the return panel, and then
 * copies the given record into them through load. The chosen ids are stored on buttons with
 * setObjectInButton: the Set button holds the item id and each View button holds the id of its
 * linked record. Save reads those ids back, writes every field into the same SerializedItem and
 * calls updateOrInsert. Each link goes the same way: a number is typed in or picked, looked up by
 * id, and passed to a set method that updates the label, the stored id, the button states and, if
 * asked, the matching date.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.SerializedItem;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderViewer;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogSerializedItemEdit extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 5643471893494914926L;

	/**
	 * The record being edited. Save changes this object in place and close sets it to null, so the
	 * caller can tell a cancel from a save. It must be non-null when load runs.
	 */
	private SerializedItem serializedItem=null;
	private JTextField txtItem;
	private HBButton btnSave;
	private HBTextField txtSerialNumber;
	/**
	 * Holds the chosen item's Integer id, or null when no item is set. Save refuses to continue
	 * while it is null.
	 */
	private HBButton btnSet = new HBButton("Set");
	private HBLabel lblPO = new HBLabel("No PO Set!");
	/**
	 * Holds the linked purchase order's id. Save reads the link from here, so this button is the
	 * only store for it.
	 */
	private HBButton btnPOView = new HBButton("View");
	private HBButton btnPOClear = new HBButton("Clear");
	private PanelDateComponent pDateReceived = new PanelDateComponent("Date Received", null, true, false, false);
	private HBLabel lblTransaction = new HBLabel("No Trans Set!");
	private HBButton btnTransView = new HBButton("View");
	private HBButton btnTransClear = new HBButton("Clear");
	private PanelDateComponent pDateSold = new PanelDateComponent("Date Sold", null, true, false, false);
	private HBPanel pReturn = new HBPanel("Return Information");
	private HBLabel lblReturn = new HBLabel("No PO Set!");
	private HBButton btnReturnClear = new HBButton("Clear");
	private HBButton btnReturnView = new HBButton("View");
	private PanelDateComponent pDateReturned = new PanelDateComponent("Date Returned", null, true, false, false);
	private JTextArea txtNotes = new JTextArea();
	private HBButton btnEdit = new HBButton("Edit");
	/**
	 * Brand filter for the item search. It starts as the constructor's brandFilter, and setItem
	 * replaces it with the brand of whatever item is set.
	 */
	private Integer lastBrand = null;
	
	
	public DialogSerializedItemEdit(HBUser user,
			Integer brandFilter, 
			SerializedItem serializedItem) {
		// buildGUI must run before load, because load writes into widgets that buildGUI creates,
		// such as txtItem and txtSerialNumber. If the record has an item, the setItem call inside
		// load overwrites the lastBrand value assigned just before it.
		super(user);
		buildGUI();
		setupGUI();
		this.serializedItem = serializedItem;
		lastBrand = brandFilter;
		load();
		
	}


	private void buildGUI() {
		setTitle("Serialized Item");
		setBounds(0, 0, 1005, 705);
		HBPanel contentPane = new HBPanel(new Object());
		// With no layout manager, each setBounds is an absolute pixel position inside the 1005 by
		// 705 window.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(713, 551, 128, 105);
		contentPane.add(btnClose);
		
		HBLabel lblItem = new HBLabel(true, true, "Item");
		lblItem.setVerticalAlignment(SwingConstants.TOP);
		lblItem.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItem.setBounds(10, 22, 89, 44);
		contentPane.add(lblItem);
		
		txtItem = new JTextField();
		txtItem.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtItem.setColumns(10);
		txtItem.setBounds(109, 22, 771, 44);
		contentPane.add(txtItem);
		txtItem.setEditable(false);
		
		HBLabel lblSerialNumber = new HBLabel(true, true, "Serial Number");
		lblSerialNumber.setVerticalAlignment(SwingConstants.TOP);
		lblSerialNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSerialNumber.setBounds(10, 77, 89, 44);
		contentPane.add(lblSerialNumber);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing true hides the dialog only after updateOrInsert returns without an
				// ExceptionSaveProblem. On a caught problem, the message is shown and the dialog
				// stays open.
				save(true);
			}
		});
		btnSave.setBounds(851, 551, 128, 105);
		contentPane.add(btnSave);
		
		txtSerialNumber = new HBTextField("Serial Number", 1, true);
		// The serial number needs at least one character before save accepts it.
		txtSerialNumber.setRequiredLengthAsString(1);
		txtSerialNumber.setRequireValue(true);
		txtSerialNumber.setShowMessageBox(false);
		txtSerialNumber.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtSerialNumber.setColumns(10);
		txtSerialNumber.setBounds(109, 77, 591, 44);
		contentPane.add(txtSerialNumber);
		
		btnSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				adjustItem();
			}
		});
		btnSet.setBounds(890, 22, 89, 44);
		contentPane.add(btnSet);
		
		
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustSerialNumberEditable();
			}
		});
		btnEdit.setBounds(710, 77, 89, 44);
		contentPane.add(btnEdit);
		
		// The link buttons in each panel sit 99 pixels apart: each is 89 wide with a 10-pixel gap,
		// for example 208 + 89 + 10 = 307.
		HBPanel pPurchased = new HBPanel("Purchasing Information");
		pPurchased.setBounds(20, 132, 962, 92);
		contentPane.add(pPurchased);
		pPurchased.setLayout(null);
		lblPO.setFontSize(30);
		lblPO.setVerticalAlignment(SwingConstants.TOP);
		lblPO.setHorizontalAlignment(SwingConstants.LEFT);
		lblPO.setBounds(21, 30, 177, 44);
		pPurchased.add(lblPO);
		
		
		HBButton btnPOSet = new HBButton("Select");
		btnPOSet.setFontSize(18);
		btnPOSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				poSelect();
			}
		});
		btnPOSet.setBounds(208, 30, 89, 44);
		pPurchased.add(btnPOSet);
		
		HBButton btnPOSetNumber = new HBButton("Input #");
		btnPOSetNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				poFindById();
			}
		});
		btnPOSetNumber.setFontSize(18);
		btnPOSetNumber.setBounds(307, 30, 89, 44);
		pPurchased.add(btnPOSetNumber);
		
		btnPOClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				poClear();
			}
		});
		btnPOClear.setFontSize(18);
		btnPOClear.setBounds(406, 30, 89, 44);
		pPurchased.add(btnPOClear);
		
		
		btnPOView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				poView();
			}
		});
		btnPOView.setFontSize(18);
		btnPOView.setBounds(505, 30, 89, 44);
		pPurchased.add(btnPOView);
		
		
		pDateReceived.setBounds(604, 19, 349, 55);
		pPurchased.add(pDateReceived);
		
		HBPanel pTransaction = new HBPanel("Transaction Information");
		pTransaction.setLayout(null);
		pTransaction.setBounds(20, 235, 962, 92);
		contentPane.add(pTransaction);
		lblTransaction.setVerticalAlignment(SwingConstants.TOP);
		lblTransaction.setHorizontalAlignment(SwingConstants.LEFT);
		lblTransaction.setFontSize(30);
		lblTransaction.setBounds(21, 30, 276, 44);
		pTransaction.add(lblTransaction);
		
		
		HBButton btnTransSetNumber = new HBButton("Input #");
		btnTransSetNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				transFindById();
			}
		});
		btnTransSetNumber.setFontSize(18);
		btnTransSetNumber.setBounds(307, 30, 89, 44);
		pTransaction.add(btnTransSetNumber);
		
		
		
		btnTransClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				transClear();
			}
		});
		btnTransClear.setFontSize(18);
		btnTransClear.setBounds(406, 30, 89, 44);
		pTransaction.add(btnTransClear);
		
		
		btnTransView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				transView();
			}
		});
		btnTransView.setFontSize(18);
		btnTransView.setBounds(505, 30, 89, 44);
		pTransaction.add(btnTransView);
		
		
		pDateSold.setBounds(604, 19, 349, 55);
		pTransaction.add(pDateSold);
		pReturn.setLayout(null);
		// The return panel shares the bottom row with Cancel and Save, and setupGUI hides it.
		pReturn.setBounds(17, 551, 419, 92);
		contentPane.add(pReturn);
		lblReturn.setVerticalAlignment(SwingConstants.TOP);
		lblReturn.setHorizontalAlignment(SwingConstants.LEFT);
		lblReturn.setFontSize(30);
		lblReturn.setBounds(21, 30, 157, 44);
		pReturn.add(lblReturn);
		
		
		HBButton btnReturnSetNumber = new HBButton("Input #");
		btnReturnSetNumber.setFontSize(18);
		btnReturnSetNumber.setBounds(307, 30, 89, 44);
		pReturn.add(btnReturnSetNumber);
		
		
		btnReturnClear.setFontSize(18);
		btnReturnClear.setBounds(406, 30, 89, 44);
		pReturn.add(btnReturnClear);
		
		
		btnReturnView.setFontSize(18);
		btnReturnView.setBounds(505, 30, 89, 44);
		pReturn.add(btnReturnView);
		
		
		pDateReturned.setBounds(604, 19, 349, 55);
		pReturn.add(pDateReturned);
		
		
		HBPanel pNotes = new HBPanel("Notes");
		pNotes.setBounds(20, 338, 962, 202);
		contentPane.add(pNotes);
		pNotes.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 21, 942, 170);
		pNotes.add(scrollPane);
		
		
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 18));
		// Wrapping at word boundaries keeps long notes inside the scroll pane's width.
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		scrollPane.setViewportView(txtNotes);
	}


	protected void adjustItem() {
		// The search is filtered by lastBrand, and its result is passed to setItem whatever it is.
		// A null result shows "NONE SET!" and empties the stored item id.
		DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 0);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem i = d.getItem();
		setItem(i);
	}


	private void setItem(HBItem i) {
		if(i == null) {
			btnSet.setObjectInButton(null);
			txtItem.setText("NONE SET!");
		}else {
			// Remembering this brand makes the next search open on the same brand.
			lastBrand = i.getBrandId();
			btnSet.setObjectInButton(i.getId());
			String brand = "";
			// If the brand is found in the metadata map, the field shows "brand - item name";
			// otherwise it shows the item name alone.
			Brand b = SMoKEMetaData.getBrands().get(i.getBrandId());
			if(b != null) {
				brand = b.getName() + " - ";
			}
			txtItem.setText(brand + i.getName());
		}
	}


	protected void adjustSerialNumberEditable() {
		// The button caption names the next action: "Lock" while the field can be edited, "Edit"
		// while it is disabled.
		txtSerialNumber.setEnabled(!txtSerialNumber.isEnabled());
		if(txtSerialNumber.isEnabled()) {
			btnEdit.setText("Lock");
		}else {
			btnEdit.setText("Edit");
		}
	}


	private void setupGUI() {
		// While hidden, the return link can still be filled by load, and save still writes back
		// the id held by btnReturnView.
		pReturn.setVisible(false);
	}


	protected void save(boolean closeWindow) {
		try {
			// The item check and serial validation both run before any setter. If either throws,
			// the held record keeps its old values. Anything thrown by updateOrInsert comes after
			// the setters, when the record already carries the new values.
			Object o = btnSet.getObjectInButton();
			if(o == null) {
				throw new ExceptionSaveProblem("Must select an item.");
			}
			String serialNumber = txtSerialNumber.validateString();
			Integer purchaseOrderId = null;
			Integer transactionId = null;
			Integer returnId = null;
			// An empty View button gives a null id, so clearing a link in the dialog clears it on
			// the record when saved.
			if(btnPOView.getObjectInButton() != null) {
				purchaseOrderId = (Integer) btnPOView.getObjectInButton();
			}
			if(btnTransView.getObjectInButton() != null) {
				transactionId = (Integer) btnTransView.getObjectInButton();
			}
			if(btnReturnView.getObjectInButton() != null) {
				returnId = (Integer) btnReturnView.getObjectInButton();
			}
			
			// Dates come straight from the date panels, so a blank panel stores whatever
			// getDateTime returns for it.
			serializedItem.setDateReceived(pDateReceived.getDateTime());
			serializedItem.setDateReturned(pDateReturned.getDateTime());
			serializedItem.setDateSold(pDateSold.getDateTime());
			serializedItem.setItemId((Integer) o);
			serializedItem.setNotes(txtNotes.getText());
			serializedItem.setPurchaseOrderId(purchaseOrderId);
			serializedItem.setReturnId(returnId);
			serializedItem.setSerialNumber(serialNumber);
			serializedItem.setTransactionId(transactionId);
			serializedItem.updateOrInsert(SmokeUtils.getDB());
			
			if(closeWindow) {
				setVisible(false);
			}
		}catch(ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}


	private void load() {
		HBItem i = null;
		// The item is looked up only when the record has an item id. A record without one shows
		// "NONE SET!".
		if(serializedItem.getItemId() != null) {
			i = SmokeUtils.getDB().itemGetFromId(serializedItem.getItemId());
		}
		setItem(i);
		// An existing serial number opens locked behind "Edit"; a new record without one opens
		// with the field enabled and the button reading "Lock".
		if(serializedItem.getSerialNumber() != null) {
			txtSerialNumber.setText(serializedItem.getSerialNumber());
			btnEdit.setText("Edit");
			txtSerialNumber.setEnabled(false);
		}else {
			btnEdit.setText("Lock");
			txtSerialNumber.setEnabled(true);
		}
		if(serializedItem.getPurchaseOrderId() != null) {
			// False means no date prompt on open. The record's own dates are applied from the
			// record right after each link is set.
			poSetById(serializedItem.getPurchaseOrderId(), false);
		}
		pDateReceived.setDate(serializedItem.getDateReceived());
		if(serializedItem.getTransactionId() != null) {
			transSetById(serializedItem.getTransactionId(), false);
		}
		pDateSold.setDate(serializedItem.getDateSold());
		if(serializedItem.getReturnId() != null) {
			returnSetById(serializedItem.getReturnId(), false);
		}
		pDateReturned.setDate(serializedItem.getDateReturned());
		if(serializedItem.getNotes() != null) {
			txtNotes.setText(serializedItem.getNotes());
		}
	}


	public SerializedItem getSerializedItem() {
		return serializedItem;
	}


	@Override
	public void close() {
		// Nulling the record makes getSerializedItem return null after Cancel.
		serializedItem = null;
		setVisible(false);
	}

	
	
	
	private void poSetById(Integer poNumber, boolean askAboutAdjustingDate) {
		// A null number, such as from an input dialog that returned no value, does nothing and
		// keeps the current link.
		if(poNumber != null) {
			
			PurchaseOrder po = SmokeUtils.getDB().getPurchaseOrderById(poNumber);
			if(po == null) {
				JOptionPane.showMessageDialog(this, "Could not find Purchase Order #" + poNumber);
			}else {
				poSet(po, askAboutAdjustingDate);
			}
		}
	}
	
	private void poSet(PurchaseOrder po, boolean askAboutAdjustingDate) {
		if(po == null) {
			lblPO.setText("No PO Set!");
			btnPOView.setObjectInButton(null);
		}else {
			lblPO.setText("PO #" + po.getId());
			btnPOView.setObjectInButton(po.getId());
			// The date is only adjusted when a link is chosen by the user. An empty Date Received
			// takes the order's inventory date. A different date is replaced only if the user
			// answers Yes, and an equal date is left alone.
			if(askAboutAdjustingDate) {
				// maybe I should do some verification here before changing the date?
				if(pDateReceived.getDateTime() == null) {
					// we have no date, we'll fill it in
					pDateReceived.setDate(po.getDateToUseForCalculatingInventory());
				}else if(!pDateReceived.getDateTime().isEqual(po.getDateToUseForCalculatingInventory())) {
					int fb = JOptionPane.showConfirmDialog(this, 
							"Do you want to change the date to match the Purchase Order # " + po.getId(), 
							"Change Date", 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.QUESTION_MESSAGE);
					if(fb == JOptionPane.YES_OPTION) {
						pDateReceived.setDate(po.getDateToUseForCalculatingInventory());
					}
				}
			}
		}
		// Clear and View are enabled only while a PO is linked.
		btnPOClear.setEnabled(po != null);
		btnPOView.setEnabled(po != null);
	}
	
	protected void poView() {
		Integer poNumber = null;
		if(btnPOView.getObjectInButton() != null) {
			poNumber = (Integer) btnPOView.getObjectInButton();
		}
		if(poNumber == null) {
			JOptionPane.showMessageDialog(this, "No Purchase Order is selected.");
		}else {
			// The PO is fetched again by id and its detail lines are attached before the editor
			// opens. A failure while loading is reported through Utils.showMessageError.
			PurchaseOrder po = SmokeUtils.getDB().getPurchaseOrderById(poNumber);
			if(po != null) {
				try {
					po.setOrderDetails(SmokeUtils.getDB().orderDetailsGetForParentId(0, poNumber));
					DialogInventoryPurchaseOrderEditor d = new DialogInventoryPurchaseOrderEditor(user, po, false);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				}catch(ExceptionSmokeBasic e) {
					Utils.showMessageError(e);
				}
			}else {
				JOptionPane.showMessageDialog(this, "Could not find PO-" + poNumber);
			}
		}
	}
	
	
	protected void poClear() {
		// False leaves Date Received unchanged, so clearing a link keeps its date.
		poSet(null, false);
		
	}
	
	
	
	protected void poFindById() {
		DialogIntegerInput d = new DialogIntegerInput(user,
			"Purchase Order Number",
			"What is the Purchase Order Number?",
			1,
			1,
			1000000,
			null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The entered number, or null, goes to poSetById with the date prompt turned on.
		Integer i = d.getInputtedInteger();
		poSetById(i, true);
	}

	
	/**
	 * Lets the user pick a purchase order from the viewer and applies it.
	 */
	protected void poSelect() {
		DialogInventoryPurchaseOrderViewer d = new DialogInventoryPurchaseOrderViewer(user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		OrderSuperClass osc = d.getSelectedPurchaseOrder();
		// Unlike the item search, picking nothing here leaves the current PO link in place.
		if(osc != null) {
			poSet((PurchaseOrder)osc, true);
		}
	}
	
	private void transSetById(Integer transactionId, boolean askAboutAdjustingDate) {
		if(transactionId != null) {
			// Transactions are looked up through SmokeUtils.getTransactionById rather than the
			// database object used for orders and returns.
			Transaction t = SmokeUtils.getTransactionById(transactionId);
			if(t == null) {
				JOptionPane.showMessageDialog(this, "Could not find Transaction #" + transactionId);
			}else {
				transSet(t, askAboutAdjustingDate);
			}
		}
	}
	
	private void transSet(Transaction t, boolean askAboutAdjustingDate) {
		if(t == null) {
			lblTransaction.setText("No Trans Set!");
			btnTransView.setObjectInButton(null);
		}else {
			lblTransaction.setText("Trans #" + t.getId());
			btnTransView.setObjectInButton(t.getId());
			// Same date rule as for purchase orders, using the transaction's timestamp for Date
			// Sold.
			if(askAboutAdjustingDate) {
				// maybe I should do some verification here before changing the date?
				if(pDateSold.getDateTime() == null) {
					// we have no date, we'll fill it in
					pDateSold.setDate(t.getTimestamp());
				}else if(!pDateSold.getDateTime().isEqual(t.getTimestamp())) {
					int fb = JOptionPane.showConfirmDialog(this, 
							"Do you want to change the date to match the Transaction # " + t.getId(), 
							"Change Date", 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.QUESTION_MESSAGE);
					if(fb == JOptionPane.YES_OPTION) {
						pDateSold.setDate(t.getTimestamp());
					}
				}
			}
		}
		// Clear and View are enabled only while a transaction is linked.
		btnTransClear.setEnabled(t != null);
		btnTransView.setEnabled(t != null);
	}
	
	protected void transView() {
		Integer transactionId = null;
		if(btnTransView.getObjectInButton() != null) {
			transactionId = (Integer) btnTransView.getObjectInButton();
		}
		if(transactionId == null) {
			JOptionPane.showMessageDialog(this, "No Transactions is selected.");
		}else {
			// The transaction is fetched again by id before the viewer opens; if it is missing, a
			// message appears instead.
			Transaction t = SmokeUtils.getTransactionById(transactionId);
			if(t != null) {
				DialogTransactionViewer d = new DialogTransactionViewer(user, t);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}else {
				JOptionPane.showMessageDialog(this, "Could not find Transaction #" + transactionId);
			}
		}
	}
	
	
	protected void transClear() {
		// False keeps Date Sold as it is.
		transSet(null, false);
		
	}
	
	protected void transFindById() {
		DialogIntegerInput d = new DialogIntegerInput(user,
			"Transaction Number",
			"What is the Transaction Number?",
			1,
			1,
			1000000,
			null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null result leaves the transaction link unchanged, because transSetById ignores null.
		Integer i = d.getInputtedInteger();
		transSetById(i, true);
	}
	
	
	private void returnSetById(Integer returnId, boolean askAboutAdjustingDate) {
		if(returnId != null) {
			// Returns are read through the database object, the same way as purchase orders.
			Return r = SmokeUtils.getDB().getReturnById(returnId);
			if(r == null) {
				JOptionPane.showMessageDialog(this, "Could not find Return #" + returnId);
			}else {
				returnSet(r, askAboutAdjustingDate);
			}
		}
	}
	
	private void returnSet(Return r, boolean askAboutAdjustingDate) {
		if(r == null) {
			lblReturn.setText("No Return Set!");
			btnReturnView.setObjectInButton(null);
		}else {
			lblReturn.setText("Return #" + r.getId());
			btnReturnView.setObjectInButton(r.getId());
			// Date Returned follows the same fill-or-ask rule, using the return's inventory date.
			if(askAboutAdjustingDate) {
				// maybe I should do some verification here before changing the date?
				if(pDateReturned.getDateTime() == null) {
					// we have no date, we'll fill it in
					pDateReturned.setDate(r.getDateToUseForCalculatingInventory());
				}else if(!pDateReturned.getDateTime().isEqual(r.getDateToUseForCalculatingInventory())) {
					int fb = JOptionPane.showConfirmDialog(this, 
							"Do you want to change the date to match the Return # " + r.getId(), 
							"Change Date", 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.QUESTION_MESSAGE);
					if(fb == JOptionPane.YES_OPTION) {
						pDateReturned.setDate(r.getDateToUseForCalculatingInventory());
					}
				}
			}
		}
		// Clear and View are enabled only while a return is linked.
		btnReturnClear.setEnabled(r != null);
		btnReturnView.setEnabled(r != null);
	}
	
	protected void returnView() {
		// TODO: not implemented yet.
	}
	
	
	protected void returnClear() {
		// False keeps Date Returned as it is.
		returnSet(null, false);
		
	}
	
	protected void returnFindById() {
		DialogIntegerInput d = new DialogIntegerInput(user,
			"Return Number",
			"What is the Return Number?",
			1,
			1,
			1000000,
			null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The entered number, or null, goes to returnSetById with the date prompt turned on.
		Integer i = d.getInputtedInteger();
		returnSetById(i, true);
	}
}
