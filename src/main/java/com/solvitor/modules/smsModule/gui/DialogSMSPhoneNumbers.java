package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.dataObjects.SMSMessageService;
import com.solvitor.modules.smsModule.dataObjects.SMSMessageServicePhoneNumber;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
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
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Lists the phone numbers of one message service, with the customer numbers associated to each,
 * and opens the purchase dialog.
 */
public class DialogSMSPhoneNumbers extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -5460932345095062483L;

	private SMSMessageService smsMessageService = null;
	
	private HBPanel contentPane;
	private HBTable table;
	private HBLabel lblMessageServiceName = new HBLabel();
	private HBCheckBox chckbxOnlyShowActive = new HBCheckBox("Only Show Active");
	private HBLabel lblPhoneNumbers = new HBLabel("Phone Numbers");

	/**
	 * Create the dialog.
	 */
	public DialogSMSPhoneNumbers(HBUser user, SMSMessageService smsMessageService) {
		super(user);
		// smsMessageService must be non-null, because setupGUI reads its name and loadTable reads
		// its id.
		this.smsMessageService = smsMessageService;
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		chckbxOnlyShowActive.setSelected(true);
    	lblMessageServiceName.setHorizontalAlignment(SwingConstants.CENTER);
    	lblMessageServiceName.setFontSize(30);
    	lblMessageServiceName.setText("Message Service '"+smsMessageService.getServiceFriendlyName()+"' Phone Numbers");

    	// loadTable runs after the checkbox is set, so the first load shows only active numbers.
    	loadTable();
	}
	
	private void loadTable() {
	    table.clear();
		// A service without an id has never been saved, so no numbers are queried and the table
		// stays empty with a count of 0.
		if(smsMessageService.getId()!=null) {
	    	LinkedList<SMSMessageServicePhoneNumber> numbers = SmokeUtils.getDB().smsMessageServicePhoneNumberGet(smsMessageService.getId(), chckbxOnlyShowActive.isSelected());
	    	for(SMSMessageServicePhoneNumber tmsPhoneNumber:numbers) {
	    		
	    		// get customers associated to each phone number
	    		DateTime start = new DateTime(2013,1,1,0,0,0);
	    		// The association window runs from a fixed start up to the time of each load, so a
	    		// reload picks up new associations.
	    		DateTime end = new DateTime(); // right now
	    		LinkedList<Long> numbersAssociated = SmokeUtils.getDB().smsMessageServicePhoneNumberGetCustomerNumbers(tmsPhoneNumber.getPhoneNumber(), start, end);
	    		tmsPhoneNumber.setCustomersAssociated(numbersAssociated);

	    		table.addRow(tmsPhoneNumber);
	    	}
		}
		// The count is taken from the table after loading, so it reflects the active-only filter.
		lblPhoneNumbers.setText("Phone Numbers ["+table.getRowCount()+"]");
	}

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
		btnClose.setBounds(1365, 785, 106, 68);
		contentPane.add(btnClose);
		
		
		lblPhoneNumbers.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhoneNumbers.setBounds(25, 77, 212, 25);
		contentPane.add(lblPhoneNumbers);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 100, 1330, 750);
		contentPane.add(scrollPane);
		
		table = new HBTable(SMSMessageServicePhoneNumber.getMetaData(user, this, SMSMessageServicePhoneNumber.MDI_BASIC));
		scrollPane.setViewportView(table);
		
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
		chckbxOnlyShowActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadTable();
			}
		});
		chckbxOnlyShowActive.setBounds(1215, 71, 137, 22);
		contentPane.add(chckbxOnlyShowActive);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	
	/**
	 * Sample purchase flow against the Twilio REST API. numbers.iterator().next() throws
	 * NoSuchElementException when no number matches the search.
	 */
	private void buyANumberExample() {
		// Find a phone number - this could just be written out as well without the iterator + next.
		ResourceSet<Local> numbers = Local.reader("US").setContains("215*******").read(); 

		// This is the new number
		PhoneNumber availableNumber = numbers.iterator().next().getPhoneNumber();  // this should be in a try catch OR will thros a NoSuchElementException. use 'catch(NoSuchElementException nsee)'

		// Buy it. After this is processes a phone number is owned by the account
		IncomingPhoneNumber.creator(availableNumber).create();

		// (Optional) Set up some extras, like a friendly name, so we can easily tell which one is registered with service later on.
		IncomingPhoneNumber incomingPhoneNumber =
		IncomingPhoneNumber.creator(new com.twilio.type.PhoneNumber("+15105557903"))
		    .setFriendlyName("My Company Line")
		    .setVoiceMethod(HttpMethod.GET)
		    .setVoiceUrl(URI.create("http://demo.twilio.com/docs/voice.xml"))
		    .create();

		// Register the service is YOUR phone number
		String serviceSID = "YOUR_MESSAGING_SERVICE_SID";
		// The fetched service object is not used afterwards.
		Service service = Service.fetcher(serviceSID).fetch();

		// The twlio sid is what is returned when you register the purchase.
		String phoneNumberSID = incomingPhoneNumber.getSid();
		com.twilio.rest.messaging.v1.service.PhoneNumber phoneNumber = com.twilio.rest.messaging.v1.service.PhoneNumber.creator(serviceSID, phoneNumberSID).create();
	}

	/**
	 * Returns true when the Twilio API returns a service phone-number resource after the purchase
	 * and attachment.
	 */
	private boolean buyANumberExampleSimplifiedSingleMethod() {
		boolean success = false;

		String serviceSID = "YOUR_MESSAGING_SERVICE_SID";

		// Find a phone number - this could just be written out as well without the iterator + next.
		ResourceSet<Local> numbers = Local.reader("US").setContains("215*******").read(); 

		// This is the new number
		PhoneNumber availableNumber = numbers.iterator().next().getPhoneNumber();  // this should be in a try catch OR will thros a NoSuchElementException. use 'catch(NoSuchElementException nsee)'

		// Buy it. After this is processes a phone number is owned by the account
		IncomingPhoneNumber incomingPhoneNumber = IncomingPhoneNumber.creator(availableNumber).create();

		// The twlio sid is what is returned when you register the purchase.
		String phoneNumberSID = incomingPhoneNumber.getSid();
		com.twilio.rest.messaging.v1.service.PhoneNumber phoneNumber = com.twilio.rest.messaging.v1.service.PhoneNumber.creator(serviceSID, phoneNumberSID).create();

		if(phoneNumber!=null) {
			// anything not null means we have a twilio sid, which means we are all good here
			success = true;
		}

		return success;
	}

	/**
	 * The table is reloaded after the modal purchase dialog closes, so any newly bought number
	 * appears.
	 */
	protected void buyANumber() {
		DialogSMSPhoneNumbersPurchase d = new DialogSMSPhoneNumbersPurchase(user, smsMessageService);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		loadTable();
	}
}
