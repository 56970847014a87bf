/*
 * A Swing dialog for the phone numbers of a voice module messaging service. setupGUI sets the
 * title label from TW_VoiceModule after buildGUI has placed it, and shows a fallback title if the
 * service cannot be reached. One button opens the purchase dialog and then reloads the table, and
 * another releases a number through TW_VoiceModule. Two private methods show the same buying steps
 * done directly with the Twilio REST library: find an available local number, buy it and link its
 * SID to a messaging service.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.twilio.base.ResourceSet;
import com.twilio.http.HttpMethod;
import com.twilio.rest.api.v2010.account.IncomingPhoneNumber;
import com.twilio.rest.api.v2010.account.availablephonenumbercountry.Local;
import com.twilio.rest.messaging.v1.Service;
import com.twilio.type.PhoneNumber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogVoiceModulePhoneNumbers  extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -5460932345095062483L;
	private HBPanel contentPane;
	/**
	 * The label is created here so buildGUI can place it and setupGUI can later set its text and
	 * style.
	 */
	private HBLabel lblMessageServiceName = new HBLabel();
	private HBCheckBox chckbxOnlyShowActive = new HBCheckBox("Only Show Active"); 
	private HBLabel lblPhoneNumbers = new HBLabel("Phone Numbers");
	
	/**
	 * @param user User displaying the GUI.
	 */
	public DialogVoiceModulePhoneNumbers(HBUser user) {
		super(user);
        
		// buildGUI adds the label and the checkbox to the panel before setupGUI sets their text
		// and state.
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		chckbxOnlyShowActive.setSelected(true);
		lblMessageServiceName.setHorizontalAlignment(SwingConstants.CENTER);
		lblMessageServiceName.setFontSize(30);
		// If the service name lookup throws the outage exception, a fallback title is shown along
		// with an error dialog, and the dialog still opens.
		try {
			lblMessageServiceName.setText("Message Service '" + TW_VoiceModule.getServiceFriendlyNameX() + "' Phone Numbers");
		} catch (ExceptionSolvitorBAEModuleOutage e) {
			lblMessageServiceName.setText("Unable to Load Message Service");
			Utils.showMessageError(e);
		}
		// Runs whether the name lookup worked or failed.
		loadTable();
	}

	private void loadTable() {
	}

	

	/**
	 * Create the frame.
	 */
	private void buildGUI() {
		setTitle("Phone Numbers for Message Service");
		setBounds(100, 100, 1500, 907);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		
		lblMessageServiceName.setBounds(25, 24, 1446, 43);
		contentPane.add(lblMessageServiceName);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1365, 782, 106, 68);
		contentPane.add(btnClose);
		
		
		lblPhoneNumbers.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhoneNumbers.setBounds(25, 77, 212, 25);
		contentPane.add(lblPhoneNumbers);
		
		HBButton btnBuyadditionalphonenumber = new HBButton("Buy<br>Additional<br>Phone<br>Number");
		btnBuyadditionalphonenumber.setFontSize(14);
		btnBuyadditionalphonenumber.setBorderWidth(2);
		btnBuyadditionalphonenumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buyANumber();
			}
		});
		btnBuyadditionalphonenumber.setBounds(1365, 100, 106, 91);
		contentPane.add(btnBuyadditionalphonenumber);
		
		chckbxOnlyShowActive.setBounds(1215, 71, 137, 22);
		contentPane.add(chckbxOnlyShowActive);
		
		HBButton btnBuyadditionalphonenumber_1 = new HBButton("Release<br>Phone<br>Number");
		btnBuyadditionalphonenumber_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				releaseSelectedPhoneNumber();
			}
		});
		btnBuyadditionalphonenumber_1.setFontSize(14);
		btnBuyadditionalphonenumber_1.setBorderWidth(2);
		btnBuyadditionalphonenumber_1.setBounds(1365, 202, 106, 91);
		contentPane.add(btnBuyadditionalphonenumber_1);
	}
	
	
	/**
	 * Asks TW_VoiceModule to release a number; either exception it throws is shown to the user
	 * instead of being thrown on.
	 */
	public void releaseSelectedPhoneNumber() {
		try {
			TW_VoiceModule.releaseNumber();
		} catch (ExceptionSolvitorBAEModuleOutage | ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSelected(com.solvitor.smoke.pos.data.components.HBTable, javax.swing.event.ListSelectionEvent, com.solvitor.smoke.pos.data.components.HBObject, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSingleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsDoubleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenDragAndDropIsCompletedOnTable(com.solvitor.smoke.pos.data.components.HBTable)
	 */
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	
	
	
	/**
	 * Example of buying a number directly through the Twilio API and adding it to a messaging service.
	 */
	private void buyANumberExample() {
		// Searches Twilio's available local US numbers that match the given pattern.
		ResourceSet<Local> numbers = Local.reader("US").setContains("215*******").read();
		// iterator().next() throws NoSuchElementException when the search finds no number.
		PhoneNumber availableNumber = numbers.iterator().next().getPhoneNumber();
		// Buys the first number found.
		IncomingPhoneNumber.creator(availableNumber).create();

		// Buys a second, fixed number and sets its friendly name and the URL fetched with GET for
		// incoming calls.
		IncomingPhoneNumber incomingPhoneNumber = IncomingPhoneNumber.creator(
		  new PhoneNumber("+15105557903"))
		  .setFriendlyName("My Company Line")
		  .setVoiceMethod(HttpMethod.GET)
		  .setVoiceUrl(URI.create("http://demo.twilio.com/docs/voice.xml"))
		  .create();

		String serviceSID = "MESSAGING_SERVICE_SID_PLACEHOLDER";
		// Reads the messaging service before numbers are linked to it.
		Service service = Service.fetcher(serviceSID).fetch();
		
		// Add TwilioNumber
		String phoneNumberSID = incomingPhoneNumber.getSid();
		// Links the fixed number to the messaging service by its SID; the number bought from the
		// search is not linked.
		com.twilio.rest.messaging.v1.service.PhoneNumber phoneNumber = com.twilio.rest.messaging.v1.service.PhoneNumber.creator(serviceSID, phoneNumberSID).create();

		
	}
	
	/**
	 * Buys an available number and adds it to the messaging service.
	 */
	private boolean buyANumberExampleSimplifiedSingleMethod() {
		// Returns false unless the link step returns a resource; exceptions thrown by the Twilio
		// calls are not caught here and reach the caller.
		boolean success = false;
		String serviceSID = "MESSAGING_SERVICE_SID_PLACEHOLDER";

		ResourceSet<Local> numbers = Local.reader("US").setContains("215*******").read();
		PhoneNumber availableNumber = numbers.iterator().next().getPhoneNumber();
		// The purchase must finish first because its SID is needed for the link step.
		IncomingPhoneNumber incomingPhoneNumber = IncomingPhoneNumber.creator(availableNumber).create();

		
		// Add TwilioNumber
		String phoneNumberSID = incomingPhoneNumber.getSid();
		com.twilio.rest.messaging.v1.service.PhoneNumber phoneNumber = com.twilio.rest.messaging.v1.service.PhoneNumber.creator(serviceSID, phoneNumberSID).create();
		// The result is true only when the link to the messaging service comes back non-null.
		if(phoneNumber != null) {
			success = true;
		}

		return success;
	}
	/**
	 * Opens the purchase dialog and reloads the table once setVisible returns, so a newly bought
	 * number can appear.
	 */
	protected void buyANumber() {
		DialogVoiceModulePurchaseNumber d = new DialogVoiceModulePurchaseNumber(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		//refresh the contents
		loadTable();
		
		}
}
