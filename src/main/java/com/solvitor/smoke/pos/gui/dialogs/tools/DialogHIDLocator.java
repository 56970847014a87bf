/*
 * Shows the HID devices found on this machine in a table and lets the user set one as this
 * station's barcode scanner. The constructor builds the GUI, then fills the table and refreshes
 * the row of the reader that is already configured. setAsBarcodeScanner saves the selected device
 * to the database and stores its id under a per-station property. It then runs the same refresh so
 * the table shows the new state. The table callbacks are left empty.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.HBHIDDevice;
import com.solvitor.smoke.pos.common.tools.HBHIDDeviceFinder;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogHIDLocator  extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 8930176049629144543L;
	
	private HBPanel contentPane = new HBPanel(new Object());
	
	private HBTable table;
	
	private HBButton btnBarcodeScanner = new HBButton("Set As<br>HID Barcode Scanner");
	private final HBLabel lblNewLabel = new HBLabel("HID Devices on This Machine");
	
	public DialogHIDLocator(HBUser user) 
	{
		super(user);
		
		// The table is created in buildGUI, and setupHID starts with table.clear(), so this order
		// is required.
		buildGUI();
		setupHID(); 
	}
	
	private void setupHID()
	{
		// Clearing first keeps a repeated call from adding duplicate rows.
		table.clear(); 
		
		HBHIDDeviceFinder hidFinder = new HBHIDDeviceFinder(); 

		for(HBHIDDevice hidDevice : hidFinder.getAll().values())
			table.addRow(hidDevice); 
		
		locateHIDBarcodeReader(); 
	}
	
	private void locateHIDBarcodeReader()
	{
		// Null when no reader is configured; then the only step left is to repaint the table.
		HBHIDDevice dev = HBHIDDeviceFinder.getHIDBarcodeReader(); 
		
		if(dev != null)
		{
			// i counts rows in the order getObjects returns them, and that index is passed to
			// updateRow.
			int i = 0; 
			
			for(HBObject hbo: table.getObjects())
			{
				HBHIDDevice d = (HBHIDDevice) hbo;
				
				if(d.equals(dev) == true) 
				{
					// The matching row is replaced with the instance returned by
					// getHIDBarcodeReader, so the table shows that object's state. Only the first
					// match is updated.
					table.updateRow(i, dev);
					break; 
				}
				
				i++; 
			}
		}
		
		table.updateUI(); 
	}
	
	private void buildGUI()
	{
		setTitle("HDI Device Finder");
		setBounds(0, 0, 1370, 629);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 43, 1320, 454);
		contentPane.add(scrollPane);
		
		// The dialog is passed as the table's callback, so table events reach the empty methods at
		// the bottom.
		table = new HBTable(HBHIDDevice.getMetaData(user, this, HBHIDDevice.MDI_BASIC_LIST_ALL));
		
		scrollPane.setViewportView(table);
		
		btnBarcodeScanner.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setAsBarcodeScanner(); 
			}
		});
		
		btnBarcodeScanner.setBounds(1027, 508, 313, 72);
		contentPane.add(btnBarcodeScanner);
		
		lblNewLabel.setBounds(20, 18, 219, 24);
		contentPane.add(lblNewLabel);
	}

	protected void setAsBarcodeScanner() 
	{
		HBObject hbo = table.getSelectedObject(); 
		
		if(hbo != null) 
		{
			HBHIDDevice device = (HBHIDDevice) hbo; 
			
			// The device is marked active before the user is asked, whatever the answer.
			device.setActive(true); 
			
			int fb = JOptionPane.showConfirmDialog
					(this, "Do you want to start listening to this HID device?", "Listen?", JOptionPane.YES_NO_OPTION);
			// Only Yes gives true; No, or closing the prompt, leaves the listener flag false.
			boolean b = fb == JOptionPane.YES_OPTION; 
			device.setAddListener(b);

			// The device is saved before its id is written to the station property.
			device.updateOrInsert(SmokeUtils.getDB()); 
			
			// set the property
			SMoKEProperties.setValue(HBHIDDeviceFinder.getPropertyNameForStation(), device.getId());
			
			// update the table. 
			locateHIDBarcodeReader();
		}
		else
			JOptionPane.showMessageDialog(this, "Select a device."); 
	}

	// HBTable Call Backs
	@Override public	void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}
	/**
	 * The single-click, double-click and drag-and-drop callbacks do nothing, so these events cause
	 * no action here.
	 */
	@Override public	void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override public	void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override public	void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
