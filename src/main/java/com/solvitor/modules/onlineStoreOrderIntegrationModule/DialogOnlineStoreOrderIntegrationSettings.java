/*
 * Settings dialog for online order integration. On open it loads the polling interval, the time
 * offset, the print/SMS/logging flags and the comma-separated local zip list from SMoKEProperties
 * into fields and two HBTables, and lists shipping methods from OnlineStoreUtils. A shipping
 * method's type is written to the database as soon as it is chosen, while flags and zip codes are
 * written only on Save. When the saved zip list differs from the stored one, Save offers to
 * rebuild the shipping and zip tag links for every account that has an online order.
 */
package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.solvitor.modules.onlineStoreModule.common.OnlineStoreUtils;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceShippingMethod;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogHBTextfieldInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogOnlineStoreOrderIntegrationSettings extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 5115258532562913285L;

	private HBPanel contentPane;
	/**
	 * Both text fields are read back with validateInteger on save; the labels beside them give How
	 * Often in seconds and the offset in hours.
	 */
	private HBTextField txtHowOften = new HBTextField(null, "How Often to Check for New Orders", 2, true, false, true );
	private HBTextField txtTimeOffset = new HBTextField(null, "Time Offset", 2, true, false, true ); 
	private HBTable tableShipping;
	private HBCheckBox cbAutoPrint = new HBCheckBox("Automatically Print New Orders");
	private HBCheckBox cbSendSMS = new HBCheckBox("Send START SMS Message to new Customers");
	private HBCheckBox cbShowLogging = new HBCheckBox("Show Order Integration Logging");
	/**
	 * Opens the shipping type chooser; it is enabled only while a shipping row is selected, and it
	 * is placed on pShippingMethods in setupGUI rather than buildGUI.
	 */
	private HBButton btnAdjustShippingMethod = new HBButton("*");
	private HBPanel pShippingMethods;
	private HBTable tableZipCodesLocal;
	private HBPanel pZipCodesForLocals = new HBPanel("Zip Codes for Locals", true);
	/**
	 * Disabled in setupGUI and enabled by the selection callback only while a zip row is selected.
	 */
	private HBButton btnZipCodeRemove = new HBButton("-");
	
	public DialogOnlineStoreOrderIntegrationSettings(HBUser user) {
		super(user);
		this.contentPane = new HBPanel(new Object());
		// buildGUI must come first because it creates tableShipping, tableZipCodesLocal and
		// pShippingMethods, which setupGUI fills and would otherwise find null.
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		btnZipCodeRemove.setEnabled(false);
		
		// The defaults of 15 seconds and 5 hours apply only when the property is missing, since
		// the empty catch keeps the default.
		Integer howOften = 15;
		try {
			howOften = SMoKEProperties.getIntegerValue("order_integration_order_check_delay");
		} catch (ExceptionPropertyMissing epm) {
			
		}
		
		Integer timeOffset = 5;
		try {
			timeOffset = SMoKEProperties.getIntegerValue("woo_commerce_time_offset");
		} catch (ExceptionPropertyMissing epm) {
			
		}
		
		
		// Missing properties mean on for auto-print and SMS and off for logging; these values
		// overwrite the setSelected(true) done on cbSendSMS in buildGUI.
		boolean autoPrint = SMoKEProperties.getBooleanValueTrueIfMissing("order_integration_auto_print_new_orders");
		boolean sendSMS = SMoKEProperties.getBooleanValueTrueIfMissing("order_integration_send_sms_to_new_customers");
		boolean showLogging = SMoKEProperties.getBooleanValueFalseIfMissing("order_integration_order_show_logging");
		
		this.txtTimeOffset.setObject(timeOffset);
		this.txtHowOften.setObject(howOften);
		this.cbAutoPrint.setSelected(autoPrint);
		this.cbSendSMS.setSelected(sendSMS);
		this.cbShowLogging.setSelected(showLogging);
		
		// Only developer users see the logging checkbox, but its stored value is still loaded and
		// saved for everyone.
		if (SystemAccess.userIsDev(user) ) {
			cbShowLogging.setVisible(true);
		} else {
			cbShowLogging.setVisible(false);
		}
		
		btnAdjustShippingMethod.setBounds(288, 25, 38, 38); 
		pShippingMethods.add(btnAdjustShippingMethod);
		btnAdjustShippingMethod.setEnabled(false);
		
		// Rows follow the HashMap's iteration order, so the listing order is not fixed.
		HashMap<Integer, WooCommerceShippingMethod> shippingMethods = 
				OnlineStoreUtils.getShippingMethods();
		
		for(WooCommerceShippingMethod sm:shippingMethods.values()) {
			this.tableShipping.addRow(sm);
		}
		
		// The stored list is one comma-separated string, e.g. "12345,23456" gives two rows and the
		// title "2 Zip Codes for Locals"; a missing property leaves the table empty and the title
		// unchanged.
		try {
			String zipCodes =
					SMoKEProperties.getStringValue("order_integration_local_zip_codes"); 
			
			String[] zipCodeArray =
					zipCodes.split(",");
			
			for(String s:zipCodeArray) {
				HBObjectString hbos = new HBObjectString(s);
				tableZipCodesLocal.addRow(hbos);
			}
			
			pZipCodesForLocals.setTitle(tableZipCodesLocal.getRowCount() + " Zip Codes for Locals");
			
		} catch (ExceptionPropertyMissing epm) {
			
		}
		
		
		
	}

	/**
	 * With no row selected it only shows a prompt; otherwise the cast holds because only shipping
	 * methods are added to tableShipping.
	 */
	private void setShippingType() {
		HBObject hbo =
				tableShipping.getSelectedObject();
		
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Select a shipping method.");
		} else {
			
			WooCommerceShippingMethod sm =
					(WooCommerceShippingMethod) hbo;

			String[] buttons =
					WooCommerceShippingMethod.TYPES;
			
			int rc = -1;
			// showOptionDialog returns -1 when the window is closed without a choice, so the loop
			// asks again until a button is picked. The chosen button's index is stored as the
			// type, so TYPES's order defines the type numbers, and buttons[1] as the default needs
			// at least two entries.
			while (rc == -1) {
				rc =
						JOptionPane.showOptionDialog(
								this, 
								"What is the type for this shipping method?", 
								"Shipping Method Type", 
								JOptionPane.DEFAULT_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null,
								buttons,
								buttons[1]
								);
			}
			
			sm.setType(rc);
			// The type is saved at once, independent of Save, then OnlineStoreUtils is reloaded
			// and the row redrawn with the updated object.
			sm.updateOrInsert(SmokeUtils.getDB());
			
			OnlineStoreUtils.reload();
			tableShipping.updateSelectedRow(sm);
			
		}	
	}

	private void buildGUI() {
		setTitle("Online Store Order Integration Settigs");
		setBounds(1, 1, 659, 654);
		setContentPane(contentPane);
		// With a null layout every component is sized only by its setBounds call; one added
		// without bounds stays zero-sized and does not show.
		contentPane.setLayout(null);
		
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(22, 531, 606, 65);
		contentPane.add(btnSave);
		
		HBLabel lblNewLabel = new HBLabel(true, true, "How often to Check for New Orders");
		lblNewLabel.setBounds(22, 22, 141, 38);
		contentPane.add(lblNewLabel);
		
		cbAutoPrint.setBounds(22, 116, 241, 23);
		contentPane.add(cbAutoPrint);
		txtHowOften.setBounds(178, 22, 98, 38);
		contentPane.add(txtHowOften);
		
		HBLabel lblNewLabel_1 = new HBLabel(true, "Seconds");
		lblNewLabel_1.setBounds(286, 22, 52, 38);
		contentPane.add(lblNewLabel_1);
		
		cbSendSMS.setSelected(true);
		cbSendSMS.setBounds(22, 139, 316, 23);
		contentPane.add(cbSendSMS);
		
		cbShowLogging.setBounds(22, 165, 241, 23);
		contentPane.add(cbShowLogging);
		
		HBLabel lblNewLabel_2 = new HBLabel(true, true, "Time Offset");
		lblNewLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_2.setBounds(22, 71, 141, 38);
		contentPane.add(lblNewLabel_2);
		txtTimeOffset.setBounds(178, 71, 98, 38);
		contentPane.add(txtTimeOffset);
		
		HBLabel lblNewLabel_1_2 = new HBLabel(true, "Hours");
		lblNewLabel_1_2.setBounds(286, 71, 52, 38);
		contentPane.add(lblNewLabel_1_2);
		
		pShippingMethods = new HBPanel("Shipping Methods", true);
		pShippingMethods.setBounds(22, 195, 337, 321);
		contentPane.add(pShippingMethods);
		pShippingMethods.setLayout(null);
		
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 25, 271, 187);
		pShippingMethods.add(scrollPane);
		
		// MDI_BASIC is what doSomethingWhenTableIsSelected uses to tell this table from the zip
		// table; this dialog is the CallbackHBTable for both.
		tableShipping = new HBTable(WooCommerceShippingMethod.getMetaData(user, this, WooCommerceShippingMethod.MDI_BASIC));
		scrollPane.setViewportView(tableShipping);
		btnAdjustShippingMethod.setVerticalAlignment(SwingConstants.BOTTOM);
		pZipCodesForLocals.setLayout(null);
		pZipCodesForLocals.setBounds(369, 195, 259, 321);
		
		contentPane.add(pZipCodesForLocals);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 25, 191, 187);
		pZipCodesForLocals.add(scrollPane_1);
		
		HBTableMetaData data =
				HBObjectString.getMetaData(user, this, 1, "Zip Code");
		data.setSelectionModeMultiple();
		tableZipCodesLocal = new HBTable(data);
		scrollPane_1.setViewportView(tableZipCodesLocal);
		
		HBButton btnZipCodeAdd = new HBButton("+");
		btnZipCodeAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zipcodeAdd();
			}
		});
		
		btnZipCodeAdd.setBorderWidth(2);
		btnZipCodeAdd.setVerticalAlignment(SwingConstants.TOP);
		btnZipCodeAdd.setBounds(211, 74, 38, 38);
		pZipCodesForLocals.add(btnZipCodeAdd);
		btnZipCodeRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zipcodeRemove();
			}
		});
		btnZipCodeRemove.setBorderWidth(2);
		
		btnZipCodeRemove.setBounds(211, 123, 38, 38);
		pZipCodesForLocals.add(btnZipCodeRemove);
		
		HBLabel lblNewLabel_1_1_1 = new HBLabel(true,
				"Note: The zip codes provided above determine if the Customer Account is tagged "
				+ "as LOCAL or DISTANT. Add ALL zip codes that you consider local. Click the "
				+ "'?' button for help finding them.");
		
		lblNewLabel_1_1_1.setBounds(10, 223, 243, 87);
		pZipCodesForLocals.add(lblNewLabel_1_1_1);
		lblNewLabel_1_1_1.setFontColorToYellow();
		
		HBButton btnAdjustShippingMethod_1_1 = new HBButton("+!");
		btnAdjustShippingMethod_1_1.setBorderWidth(2);
		btnAdjustShippingMethod_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zipcodeAddBulk();
			}
		});
		btnAdjustShippingMethod_1_1.setVerticalAlignment(SwingConstants.TOP);
		btnAdjustShippingMethod_1_1.setBounds(211, 25, 38, 38);
		pZipCodesForLocals.add(btnAdjustShippingMethod_1_1);
		
		HBButton btnAdjustShippingMethod_2_1 = new HBButton("?");
		btnAdjustShippingMethod_2_1.setBorderWidth(2);
		btnAdjustShippingMethod_2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				helpWithZips();
			}
		});
		btnAdjustShippingMethod_2_1.setBounds(211, 174, 38, 38);
		pZipCodesForLocals.add(btnAdjustShippingMethod_2_1);
		
		btnAdjustShippingMethod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShippingType();
			}
		});
		
		HBLabel lblNewLabel_1_1_2 = new HBLabel(true,
				"Note: As you add shipping methods in WooCommerce, they will download here automatically. "
				+ "It is important to set the type of the new shipping method so that " + SMoKEMetaData.getSystemName() 
				+ " knows what type of Picking Slip to print.");
		
		lblNewLabel_1_1_2.setBounds(10, 223, 316, 85);
		pShippingMethods.add(lblNewLabel_1_1_2);
		lblNewLabel_1_1_2.setFontColorToYellow();
	}

	
	/**
	 * Shows the instructions first, then opens a radius-search web page whose output is meant to
	 * be pasted into the '+!' bulk dialog.
	 */
	protected void helpWithZips() {
		Utils.showMessageInformation("When you click OK, a web site will launch. Use it to get the"
				+ " list of zip codes in the radius you wish.<br><br>"
				+ "Once done, use the '+!' button, which is for bulk adding of zip codes.");
		Utils.launchWebsite(this, "https://www.freemaptools.com/find-zip-codes-inside-radius.htm");
	}
	
	/**
	 * Each comma-separated entry is trimmed and kept only if it is exactly five characters and
	 * parses as an int; others are counted and logged. For example "12345, 1234, abcde" adds one
	 * row and reports 2 not added. Duplicates are not checked, so a listed zip gets another row.
	 */
	protected void zipcodeAddBulk() {
		DialogTextInput d =
				new DialogTextInput(
					user, 
					"Zip Code Bulk Add", 
					"Input the list of zip codes separated by commas.", 
					"",
					true, 
					false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		String s = d.getText();
		int count = 0;
		for(String zip:s.split(",")) {
			try {
				zip = zip.trim();
				
				if (zip.length() != 5) {
					throw new NumberFormatException();
				} else {
					// Only numeric zip codes are accepted
					Integer.parseInt(zip);
					tableZipCodesLocal.addRow(new HBObjectString(zip));
				}
				
			} catch (NumberFormatException e) {
				count++;
				LOGGER.error("NOT ADDED -> " + zip);
			}
		}
		
		if (count > 0) {
			Utils.showMessageError(count + " Zip Codes were not added due to not being 5 digits or not numbers.");
		}
		
		pZipCodesForLocals.setTitle(tableZipCodesLocal.getRowCount() + " Zip Codes for Locals");
		
	}

	/**
	 * Only a non-null result from the input dialog adds a row; the title count is refreshed either
	 * way.
	 */
	protected void zipcodeAdd() {
		DialogHBTextfieldInput d = 
				new DialogHBTextfieldInput(user, "Zip code", null, 2, true, false, true,
				0, 99999, null, null, 5, "Zip Code for Local Customers?", true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		String s = 
				d.getObjectAsString();
		
		if (s != null) {
			tableZipCodesLocal.addRow(new HBObjectString(s));
		}
		
		pZipCodesForLocals.setTitle(tableZipCodesLocal.getRowCount() + " Zip Codes for Locals");
	}

	/**
	 * The title is recomputed from the remaining row count after removal.
	 */
	protected void zipcodeRemove() {
		tableZipCodesLocal.removeSelectedRow();
		pZipCodesForLocals.setTitle(tableZipCodesLocal.getRowCount() + " Zip Codes for Locals");
	}

	/**
	 * Settings are written one at a time, so if a step throws ExceptionSaveProblem, earlier
	 * settings stay written, the message is shown and the dialog stays open.
	 */
	protected void save() {
		try {
			SMoKEProperties.setValue("order_integration_order_check_delay", txtHowOften.validateInteger());
			SMoKEProperties.setValue("woo_commerce_time_offset", txtTimeOffset.validateInteger());
			SMoKEProperties.setValue("order_integration_auto_print_new_orders", cbAutoPrint.isSelected());
			SMoKEProperties.setValue("order_integration_send_sms_to_new_customers", cbSendSMS.isSelected());
			SMoKEProperties.setValue("order_integration_order_show_logging", cbShowLogging.isSelected());
			
			// Rows are joined with commas and the trailing comma removed, e.g. rows 12345 and
			// 23456 give "12345,23456"; an empty table saves an empty string.
			String s = "";
			
			if (tableZipCodesLocal.getRowCount() > 0) {
				for(HBObject hbo:tableZipCodesLocal.getObjects()) {
					HBObjectString hbos = (HBObjectString) hbo;
					s += hbos.toString() + ",";
				}
				
				s = Utils.stringRemoveLastCharacter(s);
				
			}
			
			// The old list is read before being overwritten so the test below can compare them; a
			// missing old value always counts as a change.
			String zipCodes = null;
			try {
				zipCodes = SMoKEProperties.getStringValue("order_integration_local_zip_codes");
			} catch (ExceptionPropertyMissing epm) {
				
			}
			
			SMoKEProperties.setValue("order_integration_local_zip_codes", s);
			
			
			
			// The new list is written first because resetAllTagsForOnlineOrders reads zip codes
			// from the properties, not the table. The retag runs inside the Save button's handler
			// with only a wait cursor, so the dialog blocks until every order is done.
			if (zipCodes == null || !zipCodes.equals(s)) {
				int fb =
						Utils.getUserResponseYesOrNo(this, "Retag online customers?", "Changes have "
								+ "been made to zip codes. Would you like to retag all of your online customers?"
								+ "<br><br>This could take a while...");
				if (fb == JOptionPane.YES_OPTION) {
					Utils.setWaitCursor(this);
					resetAllTagsForOnlineOrders();
					Utils.setDefaultCursor(this);
				}
			}
			
			super.close();
		} catch (ExceptionSaveProblem esp) {
			
			JOptionPane.showMessageDialog(this, esp.getMessage());
			
		}
		
	}

	/**
	 * Walks every stored online order and rebuilds its account's tags. Tag ids -5 to -8 are
	 * deleted, then the shipping type adds one (2 gives -6, 1 gives -5, other types or unknown
	 * methods none) and the zip adds -7 if listed, else -8. An account with several orders ends
	 * with the tags of the last one in map order.
	 */
	private void resetAllTagsForOnlineOrders() {
		DatabaseAccessLocal db =
				SmokeUtils.getDB();
		
		LinkedHashMap<Integer, WooCommerceOrder> orders =
				db.wooCommerceOrdersGetAll();
		
		LOGGER.info("RESETTING TAGS FOR " + orders.size() + " ORDERS");
		int count = 1;
		for(WooCommerceOrder wco:orders.values()) {
			LOGGER.info("RESETTING TAGS [" + count++ + "/" + orders.size() + "]");
			
			Integer accountId = wco.getAccountId();
			
			// Clearing all four first means rerunning leaves no tags from a previous zip list or
			// shipping type.
			db.executeUpdateOrDelete("delete from taglink where linkId = " + accountId + " and tagId = -5");
			db.executeUpdateOrDelete("delete from taglink where linkId = " + accountId + " and tagId = -6");
			db.executeUpdateOrDelete("delete from taglink where linkId = " + accountId + " and tagId = -7");
			db.executeUpdateOrDelete("delete from taglink where linkId = " + accountId + " and tagId = -8");
			
			// TAG LOCAL DEVLIERY OR PICK UP DEFAULTS
			
			WooCommerceShippingMethod wcsh = 
					OnlineStoreUtils.getShippingMethod(wco.getShippingMethod());
			
			if (wcsh != null) {
				if (2 == wcsh.getType()) {
					TagLink tl =
							new TagLink(null, accountId, -6, null);
					tl.updateOrInsert(SmokeUtils.getDB());
				} else if (1 == wcsh.getType()) {
					TagLink tl =
							new TagLink(null, accountId, -5, null);
					tl.updateOrInsert(SmokeUtils.getDB());
				}
			}
			
			Address address =
					db.addressGetById(wco.getShippingId());
			
			// A missing address is logged and gets no zip tag; a missing zip property skips the
			// zip tag without any message.
			if (address != null) {
				try {
					String zipCodes =
							SMoKEProperties.getStringValue("order_integration_local_zip_codes"); 
					
					String[] zipCodesArray = 
							zipCodes.split(",");
					
					if (zipCodesArray.length > 0) {
						boolean local = false;
						
						for(String zip:zipCodesArray) {
							// Matching is exact string equality against the stored entries, e.g.
							// an address zip "12345-6789" does not match "12345".
							if (zip.equals(address.getZip())) {
								local = true;
							}
						}
						
						
						if (local) {
							TagLink tl =
									new TagLink(null, accountId, -7, null);
							tl.updateOrInsert(SmokeUtils.getDB());
						} else {
							TagLink tl =
									new TagLink(null, accountId, -8, null);
							tl.updateOrInsert(SmokeUtils.getDB());
						}
					}
					
				} catch (ExceptionPropertyMissing epm) {
					
				}
			} else {
				LOGGER.error("Could not located address for WCO #" + wco.getId() + " with shipping id " + wco.getShippingId());
			}
			
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// The shipping table, told apart by MDI_BASIC, drives the "*" button and any other table
		// drives the zip remove button; clearing a selection disables the matching button.
		if (table.getMetaDataIndex() == WooCommerceShippingMethod.MDI_BASIC) {
			btnAdjustShippingMethod.setEnabled(selectedObject != null);
		} else {
			btnZipCodeRemove.setEnabled(selectedObject != null);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-clicking a shipping row does the same as the "*" button.
		if (table == tableShipping) {
			setShippingType();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

}
