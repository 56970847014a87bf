/*
 * Lets the address panels save the contact for an id and report address changes.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.data.customers.Address;

public interface PanelAddressViewerCallback
{
	public abstract Integer save();
	public abstract void setAddress(Integer panelId, Address address); 
}
