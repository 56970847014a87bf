/*
 * Shows the addresses linked to one contact, identified by a reference type and id, in a table,
 * and lets the user add, edit, delete, copy and pick one. load() fills the table from the local
 * database, then setDefaultLabels() reconciles the default billing and shipping address ids with
 * the contact object, filling missing defaults from active rows and labelling the matching rows.
 * Each button handler acts on the selected row and, where the defaults can change, reruns load()
 * or the label refresh. In select mode ok() stores the chosen row for getAddress() and hides the
 * dialog, while close() clears it.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.customer.PanelAddressViewerCallback;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Passes itself to Address.getMetaData as the CallbackHBTable, so the table's selection and
 * double-click events arrive at the overriding methods below.
 */
public class DialogAddressSelect extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 4418168340071347478L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Asked to save the contact and return its new id when the user adds an address or sets a
	 * default while referenceId is null.
	 */
	private PanelAddressViewerCallback callback = null;
	/**
	 * 0 makes the contact an HBAccount and 2 a WholesaleAccount; any other value leaves the
	 * contact object null.
	 */
	private Integer referenceType = null;
	private Integer referenceId = null;
	/**
	 * Address ids of the contact's defaults, or null; getDefaultsFromContactObject() overwrites
	 * them on every load() when a contact object exists.
	 */
	private Integer defaultShipping = null;
	private Integer defaultBilling = null;
	private String defaultName = null;
	/**
	 * Set only by ok(); null after close() or when no row was chosen.
	 */
	private Address address = null;
	private HBCheckBox cbAddressShowActiveOnly = new HBCheckBox("Show Active Only");
	private HBTable table;
	private HBButton okButton = new HBButton("OK");
	private HBButton cancelButton = new HBButton("Cancel");
	private HBButton btnAddressEdit= new HBButton(Integer.valueOf(6));
	private HBButton btnAddressRemove = new HBButton(Integer.valueOf(7));
	private HBButton btnAddressCopy = new HBButton("Copy to Clipboard");
	private HBButton btnAddressDefaultBilling = new HBButton("Set Default Billing");
	private HBButton btnAddressDefaultShipping = new HBButton("Set Default Shipping");

	public Address getAddress() {
		return address;
	}
	/**
	 * createGUI() must run before load(), since load() uses the table it builds. The two
	 * default-setting buttons are hidden after loading, in both modes.
	 */
	public DialogAddressSelect(HBUser user, String defaultName, int referenceType, int referenceId, boolean useToSelect) {
		super(user);
		this.defaultName = defaultName;
		this.referenceType = referenceType;
		this.referenceId = referenceId;
		createGUI();
		setupGUI(useToSelect);
		load();
		btnAddressDefaultBilling.setVisible(false);
		btnAddressDefaultShipping.setVisible(false);
	}
	private void createGUI() {
		setTitle("Address Information");
		setBounds(100, 100, 1900, 531);
		setContentPane(contentPanel);
		// With no layout manager, every component below is placed only by its own setBounds call.
		contentPanel.setLayout(null);
	    	
	        	okButton.setFont(HBLNFSettings.FONT_24);
	        	okButton.setBounds(1582, 395, 219, 73);
	    		contentPanel.add(okButton);
	    			    	
	    		okButton.addActionListener(new ActionListener() {
	    			public void actionPerformed(ActionEvent e) { 
	    		    	ok();
	    			}
	    		});
				// Makes Enter fire the OK button and so ok().
				getRootPane().setDefaultButton(okButton);
				
	    
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setBounds(1353, 395, 219, 73);
		contentPanel.add(cancelButton);
		
		cbAddressShowActiveOnly.setFontSize(18);
		// Starts checked, so the first load() asks only for active addresses.
		cbAddressShowActiveOnly.setSelected(true);
		cbAddressShowActiveOnly.setVerticalAlignment(SwingConstants.TOP);
		cbAddressShowActiveOnly.setBounds(1103, 16, 185, 25);
		contentPanel.add(cbAddressShowActiveOnly);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 48, 1781, 336);
		contentPanel.add(scrollPane);
		table = new HBTable(Address.getMetaData(user, this, Address.MDI_BASIC));
		scrollPane.setViewportView(table);
		btnAddressDefaultShipping.setFontSize(10);
		btnAddressDefaultShipping.setBorderWidth(2);
		btnAddressDefaultShipping.setBounds(20, 395, 272, 56);
		contentPanel.add(btnAddressDefaultShipping);
		btnAddressDefaultBilling.setFontSize(10);
		btnAddressDefaultBilling.setBorderWidth(2);
		btnAddressDefaultBilling.setBounds(302, 395, 296, 56);
		contentPanel.add(btnAddressDefaultBilling);
		HBButton btnAddressAdd = new HBButton(Integer.valueOf(5));		
		btnAddressAdd.setFont(new Font("Tahoma", Font.BOLD, 20));
		btnAddressAdd.setBorderWidth(2);
		btnAddressAdd.setBounds(1811, 48, 56, 56);
		contentPanel.add(btnAddressAdd);


		btnAddressEdit.setBorderWidth(2);
		btnAddressEdit.setBounds(1811, 115, 56, 56);
		contentPanel.add(btnAddressEdit);


		btnAddressRemove.setBorderWidth(2);
		btnAddressRemove.setBounds(1811, 182, 56, 56);
		contentPanel.add(btnAddressRemove);
		btnAddressCopy.setButtonTypeClipboardCopy();
		
		
		btnAddressCopy.setFontSize(10);
		btnAddressCopy.setBorderWidth(2);
		btnAddressCopy.setBounds(1811, 249, 56, 56);
		contentPanel.add(btnAddressCopy);

		btnAddressAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addressAdd();
			}});
		btnAddressEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addressEdit();
			}});
		
		btnAddressDefaultShipping.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addressSetDefault("Shipping");
			}});
		btnAddressDefaultBilling.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addressSetDefault("Billing");
			}});
		btnAddressCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addressCopy();
			}});
	
		btnAddressRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addressRemove();
			}});
		cbAddressShowActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
	    		addressActiveClicked();
			}
    	});
		
	}
	
	protected void addressActiveClicked() {
		load();
	}
	private void setupGUI(boolean useToSelect) {
		// Browse mode: OK is hidden and Cancel is relabelled Close.
		if (!useToSelect) {
			cancelButton.setText("Close");
			okButton.setVisible(false);
		}
	}
	private void load() {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// Captured before clear() so the same address can be reselected after the reload.
		Integer addressIdToSelect = table.getSelectedObjectId();
		table.clear();
		
		
		if (referenceId != null) {
			// When unchecked this stays null rather than false, so the query gets no active
			// filter; when checked it gets true.
			Boolean activeOnly = null;
			
			if (cbAddressShowActiveOnly.isSelected())
				activeOnly = cbAddressShowActiveOnly.isSelected();
			
			// Only the map's values are used, in its iteration order.
			for (Address a : db.addressGetForReference(activeOnly, referenceType, referenceId).values())
				table.addRow(a);
		}
		// setDefaultLabels() must follow the row loading, because filling missing defaults and
		// labelling both walk the table rows.
		Utils.selectRow(table, addressIdToSelect);
		setDefaultLabels();
	}

	protected void ok() {
		// With no selection nothing happens and the dialog stays open.
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			address = (Address) hbo;
			// Hides rather than closes, so address stays set for getAddress().
			setVisible(false);
		}
	}
	
	
	@Override
	protected void close() {
		// Clearing the result first means a cancelled dialog reports no address through
		// getAddress().
		address = null;	
		super.close();		
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, 
			HBObject selectedObject, HBObject selectedCellObject) {
		// Buttons are toggled only when the table's metadata index equals MDI_BASIC_SMALLER_TEXT;
		// each is then enabled exactly when a row is selected.
		if (table.getMetaDataIndex() == Address.MDI_BASIC_SMALLER_TEXT) {
			btnAddressEdit.setEnabled(selectedObject != null);
			btnAddressRemove.setEnabled(selectedObject != null);
			btnAddressDefaultBilling.setEnabled(selectedObject != null);
			btnAddressDefaultShipping.setEnabled(selectedObject != null);
			btnAddressCopy.setEnabled(selectedObject != null);
			okButton.setEnabled(selectedObject != null);
		}	
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Uses the table's current selection rather than the selectedObject argument.
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			ok();
		}
	}

	 @Override
		public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	/**
	 * Order matters: defaults are read from the contact first, gaps are filled from the rows, and
	 * labels are drawn last from the final ids.
	 */
	private void setDefaultLabels() {
		getDefaultsFromContactObject();
		addressSetDefaultsIfMissing();
		updateAddressDefaultLabels();
	}
	private HBObject reference = null;
	private HBObject getReferenceObject() {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// Looked up once and cached, so later reads in this dialog see the same object that
		// setDefaultToContact changes. For a type other than 0 or 2 no lookup is made and the
		// result stays null.
		if (reference == null) {
			if (referenceType == 0) {
				HBAccount account = db.accountGetById(referenceId);
				reference = (HBObject) account;
			} else if (referenceType == 2) {
				WholesaleAccount wholesaleAccount = db.getWholesaleAccount(referenceId);
				reference = (HBObject) wholesaleAccount;
			}
		}
		return reference;
	}
	
	private void getDefaultsFromContactObject() {
		HBObject hbo = getReferenceObject();
		if (hbo != null) {
			// When no contact object exists, the local defaults keep their previous values.
			if (referenceType == 0) {
				HBAccount account = (HBAccount) hbo;
				defaultShipping = account.getDefaultShipping();
				defaultBilling = account.getDefaultBilling();
			} else if (referenceType == 2) {
				WholesaleAccount wholesaleAccount = (WholesaleAccount) hbo;
				defaultShipping = wholesaleAccount.getDefaultShippingAddressId();
				defaultBilling = wholesaleAccount.getDefaultBillingAddressId();
			}
		}
	}
	private String getNameForAddress() {
		// Fallback name when no contact object is found.
		String nameForAddress = "Address";
		HBObject hbo = getReferenceObject();
		if (hbo != null) {
			if (referenceType == 0) {
				HBAccount account = (HBAccount) hbo;
				nameForAddress = account.getFirstName() + " " + account.getLastName();
			} else if (referenceType == 2) {
				WholesaleAccount wholesaleAccount = (WholesaleAccount) hbo;
				nameForAddress = wholesaleAccount.getName();
			}
		}
		return nameForAddress;
	}
	/**
	 * Clears whichever local defaults point at id, then refreshes labels; for example billing 12
	 * and shipping 15 with id 12 leave billing null and shipping 15. The contact object is not
	 * changed here.
	 */
	private void setToInactiveSoRemoveDefaultIfSet(Integer id) {
		if (defaultBilling != null) {
			if (defaultBilling.equals(id)) 
				defaultBilling = null;
		}
		if (defaultShipping != null) {
			if (defaultShipping.equals(id)) 
				defaultShipping = null;
		}
		updateAddressDefaultLabels();
	}
	private void addressSetDefaultsIfMissing() {
		// Active rows are checked in table order. With both defaults null and a first active row
		// with id 12, the billing call sets both local ids to 12 but stores only billing on the
		// contact, so the shipping check then sees 12 and makes no call.
		if (table.getRowCount() > 0) {
			for (HBObject hbo : table.getObjects()) {
				Address a = (Address) hbo;
				if (a.isActive()) {
					if (defaultBilling == null) {
						setDefaultToContact("Billing", a.getId());
					}
					if (defaultShipping == null) {
						setDefaultToContact("Shipping", a.getId());
					}
				}
			}
		}
	}
	/**
	 * type must be exactly "Billing" or "Shipping"; any other string changes only the local
	 * fields.
	 */
	private void setDefaultToContact(String type, Integer addressId) {
		defaultBilling = addressId; // Both local defaults take the id; only the given type is stored on the contact.
		defaultShipping = addressId; 
		HBObject hbo= getReferenceObject();
		if (hbo != null) {
			if (referenceType == 0) {
				HBAccount account = (HBAccount) hbo;
				if (type.equals("Billing"))
					account.setDefaultBilling(defaultBilling);
				if (type.equals("Shipping"))
					account.setDefaultShipping(defaultShipping);			
			} else if (referenceType == 2) {
				WholesaleAccount wholesaleAccount = (WholesaleAccount) hbo;	
				if (type.equals("Billing"))
					wholesaleAccount.setDefaultBillingAddressId(defaultBilling);
				if (type.equals("Shipping"))
					wholesaleAccount.setDefaultShippingAddressId(defaultShipping);
			}
		}
	}
	/**
	 * Labels are only set here, never cleared, and only on active rows. An address that is the
	 * default for both ends up labelled Shipping, because that assignment comes second.
	 */
	private void updateAddressDefaultLabels() {
		for (HBObject hbo: table.getObjects()) {
			Address a = (Address) hbo;	
			if (a.isActive()) {
				if ((defaultBilling != null) && hbo.getId().equals(defaultBilling)) 
					a.setLabel("Billing");
				if ((defaultShipping != null) && hbo.getId().equals(defaultShipping)) 
					a.setLabel("Shipping");
			}				
		}
		table.updateAllRows();
	}
	protected void addressAdd() {
		// A contact without an id must be saved first; if the user declines or save() returns
		// null, nothing is added.
		if (referenceId == null) {
			int fbSave = JOptionPane.showConfirmDialog(this, "<html>You must save the contact prior to adding addresses.<br><br>Would you like to save it now?", "Save?", JOptionPane.YES_NO_OPTION);
			if (fbSave == JOptionPane.YES_OPTION) {
				referenceId = callback.save(); 
			}	
		}
		if (referenceId != null) {
			
			// The null id marks a new address, prefilled with the contact's name and tied to the
			// contact by reference type and id.
			Address a = new Address(null, getNameForAddress(), referenceType, referenceId);
			DialogAddress d = new DialogAddress(user, a);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A null result adds no row, but defaults are reconciled either way.
			Address updateAddress = d.getAddress();
			if (updateAddress != null) {
				table.addRow(updateAddress);
				table.selectLastRow();
			}			
			setDefaultLabels();
		}
	}
	protected void addressEdit() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select an address.");
		} else {
			Address address = (Address) hbo;
			DialogAddress d = new DialogAddress(user, address);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Address updateAddress = d.getAddress();
			if (updateAddress != null) {
				// An address made inactive loses any default role it held in the local fields.
				table.updateSelectedRow(updateAddress);
				if (!updateAddress.isActive())
					setToInactiveSoRemoveDefaultIfSet(updateAddress.getId());
			}
		}
		
	}
	protected void addressRemove() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select an address.");
		} else {
			Address address = (Address) hbo;
			
			// A null count is treated like zero and allows deletion; any use blocks it.
			Integer count = SmokeUtils.getDB().getCountForAddressId(address.getId());
			if (count != null && count > 0) {
				JOptionPane.showMessageDialog(this, "<html>This address was used on " + count + " shipments.<br><br>Addresses that have been used cannot be deleted.<br><br>Recommendation: Set to inactive.");
			} else {
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this address?", "Delete?", JOptionPane.YES_NO_OPTION);
				if (fb == JOptionPane.YES_OPTION) {
					// Defaults are cleared while the id is still at hand, before the record is
					// deleted and its row removed.
					setToInactiveSoRemoveDefaultIfSet(address.getId());
					address.delete(SmokeUtils.getDB());
					table.removeSelectedRow();
				}
			}
			
		}				
	}

	protected void addressCopy() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select an address.");
		} else {
			Address address = (Address) hbo;
			Utils.putStringOnClipboard(address.getClipboard()); 
		}				
	}
	
	protected void addressSetDefault(String type) {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select an address.");
		} else {
			if (referenceId == null) {
				int fbSave = JOptionPane.showConfirmDialog(this, "<html>You must save the contact prior to setting default addresses.<br><br>Would you like to save it now?", "Save?", JOptionPane.YES_NO_OPTION);
				if (fbSave == JOptionPane.YES_OPTION) {
					referenceId = callback.save(); 
				}	
			}
			if (referenceId != null) {
				Address address = (Address) hbo;
				// Inactive addresses are refused as defaults. For an active one, both local ids
				// first take its id, then load() replaces them with what the contact object
				// reports, so the type not chosen keeps the contact's value.
				if (address.isActive()) {
					setDefaultToContact(type, address.getId());
					load();
				} else {
					JOptionPane.showMessageDialog(this, "Address must be active to set as a default.");
				}
			}	
		}				
	}
	/**
	 * Counts only active rows among those currently in the table, so the result depends on the
	 * Show Active Only filter.
	 */
	public int getAddressCount() {
		int count = 0;
		for (HBObject hbo : table.getObjects()) {
			Address a = (Address) hbo;
			if (a.isActive())  count++;
		}
		return count;
		
	}
	/**
	 * Reflect the last load() plus any later default changes made in this dialog.
	 */
	public Integer getDefaultShipping() {
		return defaultShipping;
	}
	public Integer getDefaultBilling() {
		return defaultBilling;
	}	

}
