/*
 * Shows one address of a contact in a panel titled by panelId, with buttons to clear it, pick
 * another through a selection dialog, or copy it to the clipboard. setData loads an address, by id
 * from the database or as an object, without telling the callback. User actions go through
 * setAddress, which updates the label and reports the change to the callback together with
 * panelId. The label is the only store of the current Address, and getAddress and getAddressId
 * read it back from there. When the contact has no id yet, the callback's save() supplies one
 * before the dialog opens.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAddressSelect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class PanelAddressSelector extends HBPanel
{
	private static final long serialVersionUID = -2345902623873858254L;
	
	/**
	 * Indexed by the TYPE_ constants, so the panelId given to the constructor must be 0 to 3 or
	 * the super call throws; for example, panelId 2 titles the panel "Billing Address".
	 */
	public static final String[] TITLES = new String[] { "Address", "Default Address", "Billing Address", "Shipping Address" };
	
	public static final int TYPE_ADDRESS = 0;
	public static final int TYPE_ADDRESS_DEFAULT = 1;
	public static final int TYPE_ADDRESS_BILLING = 2;
	public static final int TYPE_ADDRESS_SHIPPING = 3;
	
	private static final String UNKNOWN = "Unknown";
	
	private PanelAddressViewerCallback callback = null;
	private int panelId = 0;
	/**
	 * Type and id of the contact that owns the address; a null referenceId means the contact has
	 * not been saved yet.
	 */
	private Integer referenceType = null;
	private Integer referenceId = null;
	private HBUser user = null;
	
	/** Components */
	private HBLabel lblAddress = new HBLabel(true, "Unknown");
	private HBButton btnAddressCopy = new HBButton("Copy", 2);
	private HBButton btnAddressClear = new HBButton("Clear Address", 2);
	private HBButton btnAddressSet = new HBButton("Set Address", 2);
	
	public PanelAddressSelector(PanelAddressViewerCallback callback, int panelId)
	{
		super(TITLES[panelId], true);
		this.callback = callback;
		this.panelId = panelId;
		
		buildGUI();
		this.lblAddress.setToStringIndex(1);
	}

	/**
	 * A null addressId skips the database lookup and passes a null address on, which clears the
	 * display.
	 */
	public void setData(HBUser user, Integer referenceType, Integer referenceId, Integer addressId)
	{
		Address address = null;
		if(addressId != null)
			address = SmokeUtils.getDB().addressGetById(addressId);
		
		setData(user, referenceType, referenceId, address);
	}
	
	/**
	 * Passes useCallback false, so loading data is not reported to the callback as a user change.
	 */
	public void setData(HBUser user, Integer referenceType, Integer referenceId, Address address)
	{
		this.user = user;
		this.referenceType = referenceType;
		this.referenceId = referenceId;
		
		setAddress(address, false);
	}
	
	private void buildGUI()
	{
		setBounds(100, 100, 434, 313);
		setLayout(null);
		
		this.lblAddress.setBounds(10, 20, 311, 105);
		this.add(this.lblAddress);
		this.lblAddress.setVerticalAlignment(SwingConstants.TOP);
		this.lblAddress.setFontSize(20);
		this.lblAddress.setHorizontalAlignment(SwingConstants.LEFT);
		
		this.btnAddressSet.setFontSize(16);
		this.btnAddressSet.setBounds(148, 125, 128, 35);
		this.add(this.btnAddressSet);
		
		// Clearing shows UNKNOWN and reports a null address for this panel to the callback.
		this.btnAddressClear.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event)
			{
				setAddress(null);
			}
		});
		this.btnAddressClear.setFontSize(16);
		this.btnAddressClear.setBounds(10, 125, 128, 35);
		this.add(this.btnAddressClear);
		
		HBLabel lblWidthNote = new HBLabel(true, "SET WIDTH TO 332!");
		lblWidthNote.setBounds(333, 20, 46, 140);
		this.add(lblWidthNote);
		
		this.btnAddressSet.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event)
			{
				addressSet();
			}
		});
		
		HBLabel lblHeightNote = new HBLabel(true, "SET HEIGHT TO 171!");
		lblHeightNote.setBounds(44, 171, 246, 17);
		this.add(lblHeightNote);
		
		this.btnAddressCopy.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				addressCopy();
			}
		});
		this.btnAddressCopy.setButtonTypeClipboardCopy();
		
		this.btnAddressCopy.setBounds(286, 125, 35, 35);
		this.add(this.btnAddressCopy);
	}

	/**
	 * Copies whatever address the label currently holds, or shows an error when it holds none.
	 */
	protected void addressCopy()
	{
		Address address = this.getAddress();
		if(address == null)
			Utils.showMessageError("NO ADDRESS IS SET YET.");
		else
		{
			Utils.putStringOnClipboard(address.getClipboard());
		}
	}

	/**
	 * The id returned by save() is kept in referenceId, so later clicks do not save again. If
	 * save() returns null, no dialog opens.
	 */
	protected void addressSet()
	{
		if(referenceId == null)
			referenceId = callback.save();
			
		if(referenceId != null)
		{
			DialogAddressSelect dialog = new DialogAddressSelect(user, "New Address", referenceType, referenceId, true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// The dialog's result is read after setVisible returns. A null result clears the panel
			// and notifies the callback, just like the Clear button.
			Address address = dialog.getAddress();
			
			setAddress(address);
		}
	}

	private void setAddress(Address address)
	{
		this.setAddress(address, true);
	}
	/**
	 * useCallback separates user changes, which are reported, from data loads, which are not.
	 */
	private void setAddress(Address address, boolean useCallback)
	{
		if(address != null)
		{
			this.lblAddress.setObjectInLabel(address, true);
			LOGGER.info(lblAddress.getText());
		}
		else
		{
			this.lblAddress.setObjectInLabel(null, false, UNKNOWN);
		}
		
		if(useCallback)
			callback.setAddress(panelId, address);
	}
	
	/**
	 * The cast holds because setAddress only ever places Address objects or null in the label.
	 */
	public Address getAddress()
	{
		Address a = null;
		if(this.lblAddress.getObjectInLabel() != null)
			a = (Address)this.lblAddress.getObjectInLabel();
		return a;
	}
	
	public Integer getAddressId()
	{
		Integer id = null;
		Address a = this.getAddress();
		if(a != null)
			id = a.getId();
		return id;
	}
}
