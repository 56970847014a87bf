/*
 * Lets a user obtain a vendor phone number for a store by placing a number order and then polling
 * its status. The constructor builds the GUI and, when a user is present, loadStore fetches the
 * store's SmsRegisteredStore and calls loadOrderStatus. loadOrderStatus asks the vendor about a
 * pending order, saves the number once the order is complete, and decides which buttons are
 * visible. getPhoneNumber asks for an area code, orders one number, saves the new order id to the
 * global database and refreshes the status. Both methods share smsRegisteredStore, which must
 * already have been loaded by loadStore.
 */
package com.solvitor.modules.smsModule.gui;

import com.bandwidth.iris.sdk.IrisClientException;
import com.bandwidth.iris.sdk.model.OrderResponse;
import com.bandwidth.iris.sdk.model.TelephoneNumber;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

public class DialogSMSRegisterStoreGetNumber extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -3778995004069376000L;

	/**
	 * Every updateOrInsert on the registered store record goes to this global database connection.
	 */
	private DatabaseAccessGlobal dbGlobal = SmokeUtils.getDatabaseGlobal();
	
	/**
	 * Stays null until loadStore runs with a non-null user and store. Callers read it through the
	 * getter after the dialog closes.
	 */
	private SmsRegisteredStore smsRegisteredStore = null;
	public SmsRegisteredStore getSMSRegisteredStore() { return smsRegisteredStore; }
	
	/**
	 * Although named for selection, this button is captioned "Close" and only closes the dialog.
	 */
	private HBButton btnSelect = new HBButton("Close");
	private HBButton btnGetPhoneNumber = new HBButton("Get Phone Number");
	private HBTextField txtPhoneNumber = new HBTextField("Phone Number",(Long) null,null,false,false,false);
	private HBButton btnRefreshStatus = new HBButton("Refresh Status");
	private HBLabel lblOrderId = new HBLabel(true,true,"Order Id: ");
	private HBLabel lblOrderStatus = new HBLabel("UNKNOWN");
	
	public DialogSMSRegisterStoreGetNumber(HBUser user, Store store) {
		super(user);
		buildGUI();
		if (user != null) {
			loadStore(store);
		}
	}

	private void buildGUI() {
		this.setTitle("SMS - Get Phone Number");
		this.setBounds(0, 0, 713, 273);
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		this.setContentPane(contentPane);

		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(486, 114, 188, 98);
		contentPane.add(btnSelect);

		btnGetPhoneNumber.setBounds(486, 24, 188, 34);
		contentPane.add(btnGetPhoneNumber);
		// Starts hidden. loadOrderStatus decides whether ordering is offered.
		btnGetPhoneNumber.setVisible(false);

		HBLabel lblOwnerLastNameLabel_3_1 = new HBLabel(true,true,"Phone<br>Number");
		lblOwnerLastNameLabel_3_1.setBounds(25, 27, 108, 32);
		contentPane.add(lblOwnerLastNameLabel_3_1);
		lblOwnerLastNameLabel_3_1.setHorizontalAlignment(SwingConstants.RIGHT);

		txtPhoneNumber.setBounds(143, 25, 196, 32);
		contentPane.add(txtPhoneNumber);
		txtPhoneNumber.setHorizontalAlignment(SwingConstants.CENTER);
		txtPhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtPhoneNumber.setEnabled(false);
		txtPhoneNumber.setEditable(false);

		btnRefreshStatus.setBounds(486, 69, 188, 34);
		contentPane.add(btnRefreshStatus);
		
		lblOrderId.setHorizontalAlignment(SwingConstants.LEFT);
		lblOrderId.setBounds(25, 71, 446, 32);
		contentPane.add(lblOrderId);
		
		lblOrderStatus.setVerticalAlignment(SwingConstants.TOP);
		lblOrderStatus.setHorizontalAlignment(SwingConstants.LEFT);
		lblOrderStatus.setBounds(25, 120, 446, 92);
		contentPane.add(lblOrderStatus);
		
		HBLabel lblOrderStatus_1 = new HBLabel(true,true,"Order Status: ");
		lblOrderStatus_1.setVerticalAlignment(SwingConstants.TOP);
		lblOrderStatus_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblOrderStatus_1.setBounds(25, 101, 446, 17);
		contentPane.add(lblOrderStatus_1);

		btnRefreshStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadOrderStatus();
			}
		});

		btnGetPhoneNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getPhoneNumber();
			}
		});

		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
	}

	protected void getPhoneNumber() {
		// The default area code is the first three characters of the store's phone number; for
		// example, "5551234567" gives "555".
		String areaCode = Utils.stringGetFirstCharacters(SmokeUtils.getStore().getStorePhoneNumber(), 3);
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Use " + areaCode + " Area Code");
		buttons.add("Specify a different area code");
		buttons.add("Cancel");
		// Button indices: 0 = use store area code, 1 = specify another, 2 = cancel
		int fb = Utils.getUserResponseCustom(this,
				"Area Code?",
				"Your store phone has an area code of "
						+ areaCode
						+ ".<br><br>Do you want to use that area code or specify a different area code?",
				buttons,
				2);
		// A choice of 1 opens an integer prompt limited to 3 digits in the range 0 to 999. It is
		// prefilled with the store's code, or left empty when that code is not numeric. Any choice
		// other than 1 or 2 keeps the store's area code.
		if (fb == 1) {
			Integer areaCodeInteger = null;
			try {
				areaCodeInteger = Integer.parseInt(areaCode);
			} catch (NumberFormatException nfe) {
			}
			DialogIntegerInput d = new DialogIntegerInput(user, "Area Code?", 3, 0, 999, areaCodeInteger);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			areaCodeInteger = d.getInputtedInteger();
			if (areaCodeInteger != null) {
				areaCode = String.valueOf(areaCodeInteger);
			} else {
				// Cancelling the integer prompt gives no area code, so no order is placed.
				areaCode = null;
			}
		} else if (fb == 2) {
			areaCode = null;
		}
		if (areaCode != null) {
			try {
				// Orders exactly one number in the chosen area code.
				OrderResponse or = SMSModule.phoneNumberOrderCreate(areaCode, 1);
				if (or != null) {
					LOGGER.info("Order Placed: " + or.getOrder().getid());
					// The order id is persisted before loadOrderStatus runs, because that method
					// only queries the vendor when an order id is stored and no number is saved
					// yet.
					smsRegisteredStore.setBwPhoneNumberOrderId(or.getOrder().getid());
					smsRegisteredStore.updateOrInsert(dbGlobal);
					loadOrderStatus();
					btnRefreshStatus.setBackgroundGreen();
				}
			} catch (Exception e) {
				// Vendor client errors add their error and status codes to the message. Any other
				// exception shows only its message. Both are displayed, logged and printed.
				if (e instanceof IrisClientException) {
					IrisClientException ice = (IrisClientException)e;
					String s = "VENDOR ERROR: <br>Error Code: " + ice.getErrorCode()  + "<br>Status Code: "  + ice.getStatusCode() + "<br>Error: " + ice.getMessage();
					Utils.showMessageError(s);
					LOGGER.error(s);
					ice.printStackTrace();
				} else {
					String s = "VENDOR UNSPECIFIED ERROR:<br>" + e.getMessage();
					Utils.showMessageError(s);
					LOGGER.error(s);
					e.printStackTrace();
				}				
			}
		} else {
			Utils.showMessageError("No phone number was ordered.");			
		}
	}

	private void loadStore(Store store) {
		if (store != null) {
			smsRegisteredStore = store.getSMSRegisteredStore(true);
			loadOrderStatus();
		}
	}
	
	private void loadOrderStatus() {
		Color c = Constants.RED;
		boolean isAllowedToOrderAgain = false;
		String message = "";
		// The vendor is queried only while an order is pending, that is, with an order id but no
		// saved number. Otherwise the message stays empty.
		if (smsRegisteredStore.getBwPhoneNumber() == null && smsRegisteredStore.getBwPhoneNumberOrderId() != null) {
			lblOrderId.setText("Order Id: " + smsRegisteredStore.getBwPhoneNumberOrderId());
			try {
				OrderResponse or = SMSModule.phoneNumberOrderGet(smsRegisteredStore.getBwPhoneNumberOrderId(),false);
				if (or == null) {
					message = "Unable to retrieve status. Contact Support! ERR-PNO-124";
				} else {
					final String FAILED = "FAILED";
					final String COMPLETE = "COMPLETE";
					String orderStatus = or.getOrderStatus();
					message =  orderStatus;
					// A FAILED order reports the first entry of the error list as "code -
					// description", followed by the related number when one is given.
					if (orderStatus.equals(FAILED)) {
						String s = or.getErrorList().get(0).getCode() + " - " + or.getErrorList().get(0).getDescription();
						LOGGER.error("Order Error: " + s);
						message += "<br>" + s;
						String pn = or.getErrorList().get(0).getTelephoneNumber();
						if (pn != null) {
							message += " - " + pn;
						}
					} else if (orderStatus.equals(COMPLETE)) {
						List<TelephoneNumber> numbers = or.getTelephoneNumbers();
						// A COMPLETE order is accepted only when it carries exactly one number.
						// That number is parsed to a long, saved and shown in green. Otherwise the
						// label reads "COMPLETE" in red.
						if (numbers != null && numbers.size() == 1) {
							String number = numbers.get(0).getFullNumber();
							smsRegisteredStore.setBwPhoneNumber(Long.parseLong(number));
							smsRegisteredStore.updateOrInsert(dbGlobal);
							c = Constants.GREEN;
						}
					} else {
						// Any status other than FAILED or COMPLETE is treated as still in progress
						// and gets the refresh hint.
						message += "<br><br>Click 'Refresh Status' for updates.";
					}
				}
			} catch (Exception e) {
				// A ToroExceptionSMSBasic replaces the message with its own text. Error code 14
				// additionally allows a new order. Other exceptions are only logged and leave the
				// message empty.
				if (e instanceof ToroExceptionSMSBasic) {
					ToroExceptionSMSBasic et = (ToroExceptionSMSBasic)e;
					message = et.getMessage();
					if (et.getErrorCode() != null && et.getErrorCode().equals(14)) {
						isAllowedToOrderAgain = true;
					}
				}
				LOGGER.error(e);
			}
		}
		
		boolean isSetup = false;
		String phoneNumber  = "";
		// A saved number hides both buttons. No order id shows only Get Phone Number. A pending
		// order shows Refresh Status, and shows Get Phone Number only after error code 14.
		if (smsRegisteredStore.getBwPhoneNumber() != null) {
			phoneNumber = String.valueOf(smsRegisteredStore.getBwPhoneNumber());
			isSetup = true;
			btnRefreshStatus.setVisible(false);
			btnGetPhoneNumber.setVisible(false);
		} else {
			if (smsRegisteredStore.getBwPhoneNumberOrderId() == null) {
				btnRefreshStatus.setVisible(false);
				btnGetPhoneNumber.setVisible(true);
			} else {
				btnRefreshStatus.setVisible(true);
				btnGetPhoneNumber.setVisible(isAllowedToOrderAgain);
			}
		}
		// When no number is saved, an empty string is passed to the formatter.
		txtPhoneNumber.setText(Utils.formatPhoneNumber(phoneNumber));
		
		lblOrderStatus.setText(true,message);
		lblOrderStatus.setFontColor(c);
	}
}
