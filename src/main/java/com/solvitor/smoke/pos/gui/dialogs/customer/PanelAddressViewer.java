/*
 * Lists the addresses of one contact in a table and lets the user add, edit, delete and copy them
 * and pick default billing and shipping addresses. Contact type 0 is a customer account and type 2
 * is a wholesale account. setData stores the contact, resets the active-only filter and calls
 * load. load rereads the rows from the database, restores the selection and recomputes the
 * defaults. Defaults live in defaultBilling and defaultShipping, are copied from and written back
 * to the cached reference object, and are shown as row labels. When the contact has no id yet, the
 * callback's save() must supply one before addresses can be added or defaults set.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAddress;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class PanelAddressViewer extends HBPanel implements CallbackHBTable
{
	private static final long serialVersionUID = -6648381507687474537L;
	
	/** Parameters */
	private HBUser user = null;
	private PanelAddressViewerCallback callback = null;
	private Integer referenceType = null;
	private Integer referenceId = null;
	/**
	 * Ids of the default addresses; null means no default is known for that kind.
	 */
	private Integer defaultShipping = null;
	private Integer defaultBilling = null;
	
	/** GUI */
	private HBCheckBox cbAddressShowActiveOnly = new HBCheckBox("Show Active Only");
	private HBTable table;
	private HBButton btnAddressRemove = new HBButton("-");
	private HBButton btnAddressCopy = new HBButton("Copy to Clipboard");
	private HBButton btnAddressDefaultBilling = new HBButton("Set Default Billing");
	private HBButton btnAddressDefaultShipping = new HBButton("Set Default Shipping");
	private HBButton btnAddressAdd = new HBButton("+");
	private HBButton btnAddressEdit = new HBButton("*");
	
	public PanelAddressViewer(HBUser user, PanelAddressViewerCallback callback)
	{
		super("Address Information", true, true);
		this.user = user;
		this.callback = callback;
		buildGUI();
	}
	
	public void setData(Integer referenceType, Integer referenceId)
	{
		// Both fields must be set before load, which queries by them and resolves the reference
		// object from them.
		this.referenceType = referenceType;
		this.referenceId = referenceId;
		
		this.setupGUI();
		load();
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////// ADDRESSES ////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	private void setupGUI()
	{
		// Each new contact starts with the filter on active addresses only.
		this.cbAddressShowActiveOnly.setSelected(true);
	}
	
	protected void addressActiveClicked()
	{
		load();
	}
	
	protected void load()
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// The selected id is taken before clear() drops the selection, so the same address can be
		// selected again after reloading if it is still listed.
		Integer addressIdToSelect = table.getSelectedObjectId();
		
		table.clear();
		
		// With no referenceId, the table stays empty, because an unsaved contact has no addresses
		// to list.
		if(referenceId != null)
		{
			// When the box is unchecked, the argument stays null rather than false.
			Boolean activeOnly = null;
			
			if(cbAddressShowActiveOnly.isSelected())
				activeOnly = cbAddressShowActiveOnly.isSelected();
			
			for(Address address : db.addressGetForReference(activeOnly, referenceType, referenceId).values())
				table.addRow(address);
		}
		
		Utils.selectRow(table, addressIdToSelect);
		this.setDefaultLabels();
	}

	private void setDefaultLabels()
	{
		// The order matters: defaults are read from the contact, missing ones are filled from the
		// rows, and then labels are drawn from the result.
		this.getDefaultsFromContactObject();
		this.addressSetDefaultsIfMissing();
		this.updateAddressDefaultLabels();
	}
	
	/**
	 * Cached after the first lookup in getReferenceObject.
	 */
	private HBObject reference = null;
	private HBObject getReferenceObject()
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		if(reference == null)
		{
			// Only types 0 and 2 resolve to an object; any other type leaves reference null, so
			// defaults are not read and the address name falls back to "Address".
			if(referenceType.intValue() == 0)
			{
				HBAccount account = db.accountGetById(referenceId);
				reference = account;
			}
			else if(referenceType.intValue() == 2)
			{
				WholesaleAccount wholesaleAccount = db.getWholesaleAccount(referenceId);
				reference = wholesaleAccount;
			}
				
		}
		return reference;
	}
	
	/**
	 * For reference types other than 0 and 2, the default fields keep their previous values.
	 */
	private void getDefaultsFromContactObject()
	{
		HBObject hbo = getReferenceObject();
		if(hbo != null)
		{
			if(referenceType.intValue() == 0)
			{
				HBAccount account = (HBAccount)hbo;
				defaultShipping = account.getDefaultShipping();
				defaultBilling = account.getDefaultBilling();
			}
			else if(referenceType.intValue() == 2)
			{
				WholesaleAccount wholesaleAccount = (WholesaleAccount)hbo;
				defaultShipping = wholesaleAccount.getDefaultShippingAddressId();
				defaultBilling = wholesaleAccount.getDefaultBillingAddressId();
			}
				
		}
	}
	
	private String getNameForAddress()
	{
		// Used to prefill a new address; for example, account "Ann" "Lee" gives "Ann Lee".
		String nameForAddress = "Address";
		HBObject hbo = getReferenceObject();
		if(hbo != null)
		{
			if(referenceType.intValue() == 0)
			{
				HBAccount account = (HBAccount)hbo;
				nameForAddress = account.getFirstName() + " " + account.getLastName();
			}
			else if(referenceType.intValue() == 2)
			{
				WholesaleAccount wholesaleAccount = (WholesaleAccount)hbo;
				nameForAddress = wholesaleAccount.getName();
			}
		}
		
		return nameForAddress;
	}
	
	/**
	 * Clears any default that points at the given id and redraws the labels; this is called before
	 * a delete and after an address turns inactive.
	 */
	private void setToInactiveSoRemoveDefaultIfSet(Integer id)
	{
		if(defaultBilling != null && defaultBilling.equals(id))
			defaultBilling = null;
		if(defaultShipping != null && defaultShipping.equals(id))
			defaultShipping = null;
		
		this.updateAddressDefaultLabels();
	}
	
	/**
	 * Walks the rows in table order, so the first active row fills every missing default. For
	 * example, with rows A inactive, B active and C active and no defaults, B becomes both billing
	 * and shipping, and C is left alone because both defaults are then set.
	 */
	private void addressSetDefaultsIfMissing()
	{
		if(table.getRowCount() > 0)
		{
			for(HBObject hbo : table.getObjects())
			{
				Address address = (Address)hbo;
				if(address.isActive())
				{
					if(defaultBilling == null)
						setDefaultToContact("Billing", address.getId());
					if(defaultShipping == null)
						setDefaultToContact("Shipping", address.getId());
				}
			}
		}
	}
	
	/**
	 * type must be exactly "Billing" or "Shipping"; any other string changes nothing. The cached
	 * reference object is updated along with the field.
	 */
	private void setDefaultToContact(String type, Integer addressId)
	{
		if(type.equals("Billing"))
			defaultBilling = addressId;
		if(type.equals("Shipping"))
			defaultShipping = addressId;
		
		HBObject hbo = getReferenceObject();
		if(hbo != null)
		{
			if(referenceType.intValue() == 0)
			{
				HBAccount account = (HBAccount)hbo;
				if(type.equals("Billing"))
					account.setDefaultBilling(defaultBilling);
				if(type.equals("Shipping"))
					account.setDefaultShipping(defaultShipping);
			}
			else if(referenceType.intValue() == 2)
			{
				WholesaleAccount wholesaleAccount = (WholesaleAccount)hbo;
				if(type.equals("Billing"))
					wholesaleAccount.setDefaultBillingAddressId(defaultBilling);
				if(type.equals("Shipping"))
					wholesaleAccount.setDefaultShippingAddressId(defaultShipping);
			}
		}
	}
		
	/**
	 * Only active rows get labels. When one address is both defaults, setLabel is called with
	 * "Billing" and then "Shipping", so the Shipping call comes last.
	 */
	private void updateAddressDefaultLabels()
	{
		for(HBObject hbo : table.getObjects())
		{
			Address address = (Address)hbo;
			if(address.isActive())
			{
				if(defaultBilling != null && hbo.getId().equals(defaultBilling))
					address.setLabel("Billing");
				if(defaultShipping != null && hbo.getId().equals(defaultShipping))
					address.setLabel("Shipping");
			}
		}
		
		// Redraws every row so the new labels appear.
		table.updateAllRows();
	}
	
	private void buildGUI()
	{
		this.setBounds(100, 100, 1013, 202);
		this.setLayout(null);
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(10, 40, 540, 69);
			this.add(scrollPane);
			{
				// The panel passes itself as the table callback; the metadata index chosen here is
				// the one that doSomethingWhenTableIsSelected checks for.
				table = new HBTable(Address.getMetaData(user, this, Address.MDI_BASIC_SMALLER_TEXT));
				scrollPane.setViewportView(table);
			}
		}
		
		this.btnAddressAdd.addActionListener(new ActionListener() 
		{ public void actionPerformed(ActionEvent e) { addressAdd(); } });
		this.btnAddressAdd.setFont(new Font("Tahoma", Font.BOLD, 20));
		this.btnAddressAdd.setBorderWidth(2);
		this.btnAddressAdd.setBounds(902, 18, 27, 27);
		this.add(this.btnAddressAdd);
		
		this.btnAddressEdit.setVerticalAlignment(SwingConstants.TOP);
		this.btnAddressEdit.addActionListener(new ActionListener() 
		{ public void actionPerformed(ActionEvent e) { addressEdit(); } });
		this.btnAddressEdit.setBorderWidth(2);
		this.btnAddressEdit.setBounds(939, 18, 27, 27);
		this.add(this.btnAddressEdit);
		
		this.btnAddressDefaultShipping.addActionListener(new ActionListener() 
		{ public void actionPerformed(ActionEvent e) { addressSetDefault("Shipping"); } });
		this.btnAddressDefaultShipping.setFontSize(10);
		this.btnAddressDefaultShipping.setBorderWidth(2);
		this.btnAddressDefaultShipping.setBounds(338, 18, 101, 20);
		this.add(this.btnAddressDefaultShipping);
		
		this.btnAddressDefaultBilling.addActionListener(new ActionListener() 
		{ public void actionPerformed(ActionEvent e) { addressSetDefault("Billing"); } });
		this.btnAddressDefaultBilling.setFontSize(10);
		this.btnAddressDefaultBilling.setBorderWidth(2);
		this.btnAddressDefaultBilling.setBounds(449, 18, 101, 20);
		this.add(this.btnAddressDefaultBilling);
		
		this.btnAddressCopy.addActionListener(new ActionListener() 
		{ public void actionPerformed(ActionEvent e) { addressCopy(); } });
		this.btnAddressCopy.setFontSize(10);
		this.btnAddressCopy.setBorderWidth(2);
		this.btnAddressCopy.setBounds(902, 82, 101, 27);
		this.add(this.btnAddressCopy);
		
		this.btnAddressRemove.addActionListener(new ActionListener() 
		{ public void actionPerformed(ActionEvent e) { addressRemove(); } });
		this.btnAddressRemove.setBorderWidth(2);
		this.btnAddressRemove.setBounds(976, 18, 27, 27);
		this.add(this.btnAddressRemove);
		
		this.cbAddressShowActiveOnly.addActionListener(new ActionListener() 
		{ public void actionPerformed(ActionEvent event) { addressActiveClicked(); } });
		// setupGUI selects it again on each setData.
		this.cbAddressShowActiveOnly.setSelected(true);
		this.cbAddressShowActiveOnly.setBounds(6, 10, 142, 23);
		this.add(this.cbAddressShowActiveOnly);
	}

	
	////////////////////////////////////////////////////////////////////////////////
	//////////////////////////// CALLBACKS FROM TABLE //////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Responds only to this table's metadata. Every button that acts on a selection is enabled
		// only while a row is selected.
		if(table.getMetaDataIndex() == Address.MDI_BASIC_SMALLER_TEXT)
		{
			this.btnAddressEdit.setEnabled(selectedObject != null);
			this.btnAddressRemove.setEnabled(selectedObject != null);
			this.btnAddressDefaultBilling.setEnabled(selectedObject != null);
			this.btnAddressDefaultShipping.setEnabled(selectedObject != null);
			this.btnAddressCopy.setEnabled(selectedObject != null);
		}
	}
	
	/**
	 * Required by CallbackHBTable; single clicks, double clicks and drag and drop do nothing here.
	 */
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{ }
	
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{ }

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{ }
	
	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////// BUTTONS //////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	protected void addressAdd()
	{		
		// Check if we need to save the contact before saving the address.
		if(referenceId == null)
		{
			int fbSave = JOptionPane.showConfirmDialog(this, "<html>You must save the contact prior to adding addresses.<br><br>Would you like to save it now?", "Save?", JOptionPane.YES_NO_OPTION);
			if(fbSave == JOptionPane.YES_OPTION)
			{
				referenceId = callback.save();
			}
		}
		
		// Goes on only when an id exists, either already or returned by save(); answering No, or a
		// null save, ends the method.
		if(referenceId != null)
		{
			// The new address has a null id and is prefilled with the contact's name and
			// reference.
			Address newAddress = new Address(null, getNameForAddress(), referenceType, referenceId.intValue());
			DialogAddress dialog = new DialogAddress(user, newAddress);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			Address updateAddress = dialog.getAddress();
			if(updateAddress != null)
				table.addRow(updateAddress);
			
			// Runs even when the dialog returned nothing. When the first active address is added,
			// it becomes both defaults.
			setDefaultLabels();
		}
	}
	
	protected void addressEdit()
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo == null)
			JOptionPane.showMessageDialog(this, "Must select an address.");
		else
		{
			Address address = (Address)hbo;
			DialogAddress dialog = new DialogAddress(user, address);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			Address updateAddress = dialog.getAddress();
			if(updateAddress != null)
			{	
				// Replaces the selected row in place. If the edit made the address inactive, any
				// default that points at it is cleared.
				table.updateSelectedRow(updateAddress);
				if(!updateAddress.isActive())
					setToInactiveSoRemoveDefaultIfSet(updateAddress.getId());
			}
		}
	}
	
	protected void addressRemove()
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo == null)
			JOptionPane.showMessageDialog(this, "Must select an address.");
		else
		{
			Address address = (Address)hbo;
			// A null or zero count allows deletion. A positive count blocks it, and the user is
			// told to deactivate the address instead.
			Integer count = SmokeUtils.getDB().getCountForAddressId(address.getId());
			if(count != null && count > 0)
				JOptionPane.showMessageDialog(this, "<html>This address was used on " +
						count + " shipments.<br><br>Addresses that have been used cannot be deleted.<br><br>Recommendation: Set to inactive.");
			else
			{
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this address?", "Delete?", JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION)
				{
					// Defaults are cleared first so no label refers to the address. It is then
					// deleted from the database and removed from the table.
					this.setToInactiveSoRemoveDefaultIfSet(address.getId());
					address.delete(SmokeUtils.getDB());
					table.removeSelectedRow();
				}
			}
		}
	}
	
	protected void addressCopy()
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo == null)
			JOptionPane.showMessageDialog(this, "Must select an address.");
		else
		{
			Address address = (Address)hbo;
			Utils.putStringOnClipboard(address.getClipboard());
		}
	}
	
	/**
	 * Requires a selected row, a saved contact and an active address. On success, load rebuilds
	 * the table from the database and redraws the labels.
	 */
	protected void addressSetDefault(String type)
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo == null)
			JOptionPane.showMessageDialog(this, "Must select an address.");
		else
		{
			// Check if we need to save the contact before setting the default address.
			if(referenceId == null)
			{
				int fbSave = JOptionPane.showConfirmDialog(this, "<html>You must save the contact prior to setting default addresses.<br><br>Would you like to save it now?", "Save?", JOptionPane.YES_NO_OPTION);
				if(fbSave == JOptionPane.YES_OPTION)
				{
					referenceId = callback.save();
				}
			}
			
			if(referenceId != null)
			{
				Address address = (Address)hbo;
				if(address.isActive())
				{
					setDefaultToContact(type, address.getId());
					this.load();
				}
				else
				{
					JOptionPane.showMessageDialog(this, "Address must be active to set as a default.");
				}
			}
		}
	}

	/**
	 * Counts only the active rows currently in the table, so inactive rows shown when the filter
	 * is off are not counted.
	 */
	public int getAddressCount()
	{
		int count = 0;
		for(HBObject hbo : table.getObjects())
		{
			Address address = (Address)hbo;
			if(address.isActive())
				count++;
		}
		
		return count;
	}

	/**
	 * Reflects the last load or change, including defaults that were filled in automatically.
	 */
	public Integer getDefaultShipping()
	{
		return defaultShipping;
	}
	
	public Integer getDefaultBilling()
	{
		return defaultBilling;
	}
}
