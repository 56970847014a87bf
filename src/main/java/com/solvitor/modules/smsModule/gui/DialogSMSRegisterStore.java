/*
 * Builds a fixed-layout dialog where a store enters location, business and point-of-contact
 * details, then works through the SMS setup steps in order: turn on the module, accept licenses,
 * create an account and a location, get a phone number, and register a TCR brand and campaign. The
 * form fields mirror one SmsRegisteredStore record. loadStore reads that record into the fields,
 * and save validates the fields and writes them back to the database. Each setup button calls a
 * remote step, stores the returned id on the record, persists it, and runs an update method that
 * rewrites that step's read-only status field. Every update method ends in updateButtonsSMS, which
 * hides the step buttons and shows again only those whose earlier status fields hold the expected
 * value, so the steps unlock one after another. Nearly every step first needs a digital signature,
 * tracked in a static flag that all instances of the dialog share.
 */
package com.solvitor.modules.smsModule.gui;

import com.bandwidth.iris.sdk.model.SipPeer;
import com.bandwidth.iris.sdk.model.Site;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSModuleTCR;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsRegisteredStoreIpAddress;
import com.solvitor.modules.smsModule.data.tcr.Brand;
import com.solvitor.modules.smsModule.data.tcr.Campaign;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSWithAddressRecommendations;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements the table callback so the IP address table can be built with this dialog as its
 * listener; all four callback methods are empty, so table selections, clicks and drops cause no
 * action here.
 */
public class DialogSMSRegisterStore extends SMoKEDialogWithEscape implements CallbackHBTable
{

	private static final long				serialVersionUID	= -7638543692579500824L;

	/**
	 * Static, so a successful signature check counts for every later instance of this dialog in
	 * the same run. Only checkDigitalSignature writes it; each step handler reads it and runs the
	 * check again only while it is still false.
	 */
	private static boolean					HAS_DIGITAL_SIGNATURE	= false;

	/**
	 * Status texts written into the read-only status fields. updateButtonsSMS compares the field
	 * text against these same constants, so changing one value changes both what is displayed and
	 * which buttons appear.
	 */
	private static final String				SMS_ACTIVE				= "ACTIVE";
	private static final String				SMS_INACTIVE			= "INACTIVE";
	private static final String				SMS_ACCEPTED			= "ACCEPTED";
	private static final String				SMS_NOT_ACCEPTED		= "NOT ACCEPTED";
	private static final String				SMS_NOT_REGISTERED		= "NOT REGISTERED";
	private static final String				SMS_NUMBER_LINKED		= "READY FOR USE!";
	private static final String				FINALIZING				= "FINALIZING...";

	/**
	 * Global database handle used by every updateOrInsert call and every IP address query in this
	 * dialog.
	 */
	private DatabaseAccessGlobal			dbGlobal				= SmokeUtils.getDatabaseGlobal();
	/**
	 * Record behind the whole form. loadStore fills it, and it is replaced after the phone number
	 * dialog and after brand or campaign registration return an updated copy. Methods that
	 * dereference it rely on loadStore having run with a non-null store.
	 */
	private SmsRegisteredStore				smsRegisteredStore		= null;
	/**
	 * Store passed in by the caller. The record is read from it, but the phone number dialog, the
	 * campaign industry check and the declined-campaign message read the current store from
	 * SmokeUtils instead.
	 */
	private Store							store					= null;

	private HBPanel							pStoreInformation		= new HBPanel("Store Location Information");
	private HBPanel							pStoreBusinessInformation	= new HBPanel("Store Business Information");
	private HBPanel							pPOC					= new HBPanel("Point of Contact");
	private HBButton						btnSelect				= new HBButton("Save");

	/**
	 * Store location fields. setupGUI adds length limits to some of them, and save validates each
	 * one into the matching setter on the record.
	 */
	private HBTextField						txtStoreName			= new HBTextField(null, "Store Name", 1, false, false, false);
	private HBTextField						txtStorePhoneNumber		= new HBTextField(null, "Store Phone Number", 5, false, false, false);
	private HBTextField						txtStreetNumber			= new HBTextField(null, "Street Address Number", 1, false, false, false);
	private HBTextField						txtStreetAddress		= new HBTextField(null, "Street Address", 1, false, false, false);
	private HBTextField						txtCity					= new HBTextField(null, "City", 1, false, false, false);
	private HBTextField						txtState				= new HBTextField(null, "State", 1, false, false, false);
	private HBTextField						txtZip					= new HBTextField(null, "Zip Code", 2, false, false, false);

	/**
	 * Point-of-contact and business fields, copied to the record by save in the same order they
	 * are listed here.
	 */
	private HBTextField						txtPOCPhoneNumber		= new HBTextField(null, "POC Phone Number", 5, false, false, false);
	private HBTextField						txtOwnerFirstName		= new HBTextField(null, "POC First Name", 1, false, false, false);
	private HBTextField						txtOwnerLastName		= new HBTextField(null, "POC Last Name", 1, false, false, false);
	private HBTextField						txtIndustry				= new HBTextField(null, "Industry", 1, false, false, false);
	private HBTextField						txtWebsite				= new HBTextField(null, "Website", 1, false, false, false);
	private HBTextField						txtEmail				= new HBTextField(null, "POC Email", 6, false, false, false);
	private HBTextField						txtPOCTitle				= new HBTextField(null, "POC Title", 1, false, false, false);
	private HBComboBox<String>				cboPOCJobPosition		= new HBComboBox<>("POC Job Position");
	private HBComboBox<String>				cboBusinessType			= new HBComboBox<>("Business Type");
	private HBComboBox<String>				cboBusinessIdentity		= new HBComboBox<>("Business Identity");
	private HBComboBox<String>				cboCompanyType			= new HBComboBox<>("Company Type");
	/**
	 * Shown and required only while the company type is Public; companyTypeChanged toggles it
	 * together with its label.
	 */
	private HBTextField						txtStockTickerAndExchange	= new HBTextField(null, "Stock Ticker & Exchange", 1, false, false, true);
	private HBTextField						txtBusinessRegistrationNumberTaxEIN	= new HBTextField(null, "Business Registration Number/Tax EIN", 1, false,
			false, false);
	private HBTextField						txtBusinessRegistrationName			= new HBTextField(null, "Business Name Registered to EIN", 1, false, false,
			false);
	private HBLabel							lblStockTickerAndExchangeLabel	= new HBLabel(true, true, "Stock Ticker & Exchange");
	/**
	 * Registration type and industry are disabled in buildGUI, so they only show what loadStore
	 * fills in. save still copies both back to the record.
	 */
	private HBComboBox<String>				cboBusinessRegistrationType		= new HBComboBox<>("Business Registration Type");
	private HBTextField						txtRegionOfOperations			= new HBTextField(null, "Regions of Operations", 1, false, false, false);

	private HBLabel							lblSubAccountLabel		= new HBLabel(true, true, "Account ID");
	private HBButton						btnRegisterIPAddress	= new HBButton("Register<br>IP Address");
	/**
	 * Its view is set to tableIPAddress in setupTables. The table stays null when the dialog is
	 * built without a user.
	 */
	private JScrollPane						spIPAddresses			= new JScrollPane();
	private HBTable							tableIPAddress;

	/**
	 * The outgoing-calls panel holds the IP address table; setupGUI shows it only when the system
	 * access check there passes.
	 */
	private HBPanel							pSMSSetup				= new HBPanel("Setup SMS");
	private HBPanel							pSetupVoice				= new HBPanel("Setup Outgoing Calls");

	/**
	 * Each setup step pairs a button with a read-only status field. updateButtonsSMS shows the
	 * button only while that step is due, based on the text of the status fields.
	 */
	private HBButton						btnSMSModuleInitialize	= new HBButton("Initialize Module");
	private HBTextField						txtSMSModuleInitialize	= new HBTextField("Module Status", false, (Integer) null,
			(Integer) null, false, false);

	private HBButton						btnSMSModuleAcceptLicenses	= new HBButton("Accept Licenses");
	private HBTextField						txtSMSModuleAcceptLicenses	= new HBTextField("Licenses Accepted", false, (Integer) null,
			(Integer) null, false, false);

	private HBButton						btnSubAccountSiteId		= new HBButton("Create Account");
	private HBTextField						txtSubAccountSiteId		= new HBTextField("Account ID", false, null, null, false, false);

	private HBButton						btnLocationId			= new HBButton("Create Location");
	private HBTextField						txtLocationId			= new HBTextField("Location ID", false, null, null, false, false);

	private HBButton						btnGetPhoneNumber		= new HBButton("Get Phone Number");
	private HBTextField						txtPhoneNumber			= new HBTextField("Phone Number", (Long) null, null, false, false, false);

	/**
	 * Brand status field. updateRegistrations writes VERIFIED, NOT REGISTERED, PENDING or the
	 * identity status the brand lookup returns.
	 */
	private HBButton						btnTCRRegisterBrand		= new HBButton("Register TCR Brand");
	private HBTextField						txtTCRRegisterBrand		= new HBTextField("TCR Brand Registered", false, null, null, false, false);

	/**
	 * The refresh button and the register-brand button get the same bounds; updateButtonsSMS sets
	 * the visibility of each one separately.
	 */
	private HBButton						btnTCRRegisterBrandRefresh	= new HBButton("Refresh Status");

	private HBButton						btnTCRRegisterCampaign	= new HBButton("Register with TCR");
	private HBTextField						txtTCRRegisterCampaign	= new HBTextField("TCR Complicance", false, (Integer) null, (Integer) null,
			false, false);
	/**
	 * Final status field: READY FOR USE!, FINALIZING..., NOT USABLE! or the status returned by the
	 * number-to-campaign link attempt.
	 */
	private HBTextField						txtPhoneNumberLinked	= new HBTextField("SMS Module Status", false, (Integer) null, (Integer) null,
			false, false);

	/**
	 * Lets the caller read the record after the dialog closes; it stays null if no user was given
	 * or the store was null, because loadStore then never assigns it.
	 */
	public SmsRegisteredStore getSMSRegisteredStore()
	{
		return smsRegisteredStore;
	}

	/**
	 * The layout is always built, but field rules, the table and the data load only when a user is
	 * given, so a null user gives an empty dialog with no backing record. setupTables must run
	 * before loadStore, because loadStore reaches loadIpAddressTable through updateRegistrations
	 * and that clears the table.
	 */
	public DialogSMSRegisterStore(HBUser user, Store store)
	{
		super(user);
		this.store = store;
		buildGUI();
		if (user != null)
		{
			setupGUI();
			setupTables();
			loadStore();
			// Sets the initial step-button visibility once more after everything has loaded.
			updateButtonsSMS(false);
		}
	}

	private void setupTables()
	{
		// Columns come from the basic metadata of the IP address type, with this dialog passed as
		// the table callback.
		tableIPAddress = new HBTable(SmsRegisteredStoreIpAddress.getMetaData(user, this, SmsRegisteredStoreIpAddress.MDI_BASIC));
		spIPAddresses.setViewportView(tableIPAddress);
	}

	private void setupGUI()
	{
		// State must be exactly two characters, store name at least five and zip five. The POC
		// phone field requires dashes, which matches the twelve-character check in save.
		txtState.setMin(2);
		txtState.setMax(2);
		txtStoreName.setMin(5);
		txtZip.setRequiredLengthAsString(5);
		txtPOCPhoneNumber.setRequireDashes();
		// Choices are filled from the record type's constant lists before loadStore selects the
		// saved values.
		cboPOCJobPosition.addAll(SmsRegisteredStore.OWNER_JOB_POSITIONS);
		cboBusinessType.addAll(SmsRegisteredStore.BUSINESS_TYPES);
		cboBusinessIdentity.addAll(SmsRegisteredStore.BUSINESS_IDENTITIES);
		cboCompanyType.addAll(SmsRegisteredStore.COMPANY_TYPE_TYPES);
		cboBusinessRegistrationType.addAll(SmsRegisteredStore.BUSINESS_REGISTRATION_TYPES);
		pSetupVoice.setVisible(SystemAccess.isSMoKEManayunk());
	}

	/**
	 * Absolute layout: every component gets explicit pixel bounds inside its panel, so moving one
	 * field means adjusting its neighbours by hand. This method only creates and wires components;
	 * no data is read here.
	 */
	private void buildGUI()
	{
		setTitle("SMS Store Registry");
		setBounds(0, 0, 1900, 1000);
		// A null layout on the content pane is what lets the setBounds calls below take effect.
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		// Closes without saving, so the record stays as it was last loaded or saved.
		HBButton btnClose = new HBButton("I don't want to setup<br>the SMS Module yet.");
		btnClose.setFontSize(20);
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSMSRegisterStore.this.close();
			}
		});
		btnClose.setBounds(1308, 855, 278, 81);
		contentPane.add(btnClose);

		// Its listener is added near the end of this method and calls save(true), which hides the
		// dialog after a successful write.
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(1596, 855, 278, 81);
		contentPane.add(btnSelect);

		// The point-of-contact panel sits to the right of the store panel; the fields inside it
		// use bounds relative to the panel.
		pPOC.setLayout(null);
		pPOC.setBounds(825, 189, 384, 299);
		contentPane.add(pPOC);

		HBLabel lblOwnerFirstNameLabel = new HBLabel("First Name");
		lblOwnerFirstNameLabel.setBounds(10, 25, 76, 32);
		pPOC.add(lblOwnerFirstNameLabel);
		lblOwnerFirstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		txtOwnerFirstName.setBounds(96, 25, 268, 32);
		pPOC.add(txtOwnerFirstName);
		txtOwnerFirstName.setFont(new Font("Tahoma", Font.PLAIN, 21));

		txtOwnerLastName.setBounds(96, 68, 268, 32);
		pPOC.add(txtOwnerLastName);
		txtOwnerLastName.setFont(new Font("Tahoma", Font.PLAIN, 21));

		HBLabel lblOwnerLastNameLabel = new HBLabel("Last Name");
		lblOwnerLastNameLabel.setBounds(12, 68, 74, 32);
		pPOC.add(lblOwnerLastNameLabel);
		lblOwnerLastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblPhoneNumber = new HBLabel(true, true, "Phone Number");
		lblPhoneNumber.setBounds(10, 154, 76, 33);
		pPOC.add(lblPhoneNumber);
		lblPhoneNumber.setHorizontalAlignment(SwingConstants.RIGHT);

		txtPOCPhoneNumber.setBounds(96, 154, 150, 32);
		pPOC.add(txtPOCPhoneNumber);
		txtPOCPhoneNumber.setFont(new Font("Consolas", Font.PLAIN, 21));
		txtPOCPhoneNumber.setColumns(10);

		HBLabel lblOwnerLastNameLabel_1 = new HBLabel("Email");
		lblOwnerLastNameLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOwnerLastNameLabel_1.setBounds(12, 111, 74, 32);
		pPOC.add(lblOwnerLastNameLabel_1);

		txtEmail.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtEmail.setBounds(96, 111, 268, 32);
		pPOC.add(txtEmail);

		HBLabel lblOwnerLastNameLabel_2 = new HBLabel("Title");
		lblOwnerLastNameLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOwnerLastNameLabel_2.setBounds(12, 198, 74, 32);
		pPOC.add(lblOwnerLastNameLabel_2);

		txtPOCTitle.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtPOCTitle.setBounds(96, 198, 268, 32);
		pPOC.add(txtPOCTitle);

		cboPOCJobPosition.setBounds(97, 241, 267, 38);
		pPOC.add(cboPOCJobPosition);

		HBLabel lblOwnerLastNameLabel_2_1 = new HBLabel(true, true, "Job<br>Position");
		lblOwnerLastNameLabel_2_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOwnerLastNameLabel_2_1.setBounds(12, 241, 74, 38);
		pPOC.add(lblOwnerLastNameLabel_2_1);

		// Store location panel. The street number and street name are separate boxes, as the
		// yellow note below tells the user.
		pStoreInformation.setBounds(22, 189, 793, 271);
		contentPane.add(pStoreInformation);
		pStoreInformation.setLayout(null);

		txtCity.setBounds(95, 204, 457, 32);
		pStoreInformation.add(txtCity);
		txtCity.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtCity.setColumns(10);

		HBLabel lblcityStatezip = new HBLabel("<html><P ALIGN=\"right\">City, State<br>Zip</html>");
		lblcityStatezip.setBounds(10, 204, 74, 38);
		pStoreInformation.add(lblcityStatezip);
		lblcityStatezip.setHorizontalAlignment(SwingConstants.RIGHT);
		lblcityStatezip.setVerticalAlignment(SwingConstants.TOP);

		HBLabel lblstreetaddress = new HBLabel("<html><P ALIGN=\"right\">Street<br>Address</html>");
		lblstreetaddress.setBounds(10, 125, 74, 32);
		pStoreInformation.add(lblstreetaddress);
		lblstreetaddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblstreetaddress.setVerticalAlignment(SwingConstants.TOP);

		HBLabel lblStoreName = new HBLabel(true, true, "Store<br>Name");
		lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreName.setBounds(10, 29, 74, 35);
		pStoreInformation.add(lblStoreName);
		txtStoreName.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStoreName.setBounds(95, 29, 680, 32);
		pStoreInformation.add(txtStoreName);
		txtStreetNumber.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStreetNumber.setBounds(95, 122, 138, 38);
		pStoreInformation.add(txtStreetNumber);
		txtStreetAddress.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStreetAddress.setBounds(243, 122, 532, 38);
		pStoreInformation.add(txtStreetAddress);
		txtState.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtState.setBounds(562, 204, 54, 32);
		pStoreInformation.add(txtState);
		txtZip.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtZip.setBounds(628, 203, 145, 33);
		pStoreInformation.add(txtZip);

		HBLabel lblstreetaddress_1 = new HBLabel(true,
				"NOTE: If your address was 1234 Main Street, then place '1234' in the first box, and then Main St in the second box. Once the address is completely filled out, click 'Create Account'.");
		lblstreetaddress_1.setVerticalAlignment(SwingConstants.TOP);
		lblstreetaddress_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblstreetaddress_1.setBounds(95, 161, 680, 32);
		lblstreetaddress_1.setFontColorToYellow();
		pStoreInformation.add(lblstreetaddress_1);

		HBLabel lblstreetaddress_2 = new HBLabel(true, true, "Store Phone Number");
		lblstreetaddress_2.setVerticalAlignment(SwingConstants.TOP);
		lblstreetaddress_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblstreetaddress_2.setBounds(10, 78, 74, 32);
		pStoreInformation.add(lblstreetaddress_2);
		txtStorePhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStorePhoneNumber.setBounds(95, 75, 138, 38);
		pStoreInformation.add(txtStorePhoneNumber);

		// Opens the FAQ page through launchFAQ.
		HBButton btnNewButton = new HBButton("View Frequently Asked Questions");
		btnNewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				launchFAQ();
			}
		});
		btnNewButton.setBounds(836, 853, 460, 83);
		contentPane.add(btnNewButton);

		HBLabel lblStoreName_1 = new HBLabel(true,
				"<center>Your Store Campaign Registry<br>" + "PLEASE READ EVERYTHING BELOW.");
		lblStoreName_1.setFontSize(25);
		lblStoreName_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblStoreName_1.setBounds(33, 11, 1828, 60);
		contentPane.add(lblStoreName_1);

		HBLabel lblStoreName_1_1 = new HBLabel(true,
				"SMS Module is back and compliant with all new rulings. The CTIA (the trade organization for the cell phone providers) is now requiring all stores to be registered with them if you are sending out SMS to your customers. Please complete the information below and when done, start clicking through the buttons on the SMS Setup section. TORO will register you so you don't have to worry about anything. This process is a tad tedius and will take time for your store to be approved. Essentially the goal is to cut down on the SPAM text messages and ensure that all messages being sent out are from legit businesses. They have grouped your store into a restricted type as part of the SHAFT industries. SHAFT is an acronym for SEX, HATE, ALCOHOL, FIREARMS and TOBACCO. That said, this process validates that you are adhering to their guidelines and ensures your messages will be delivered to customers. Not quite yet, but coming soon, TORO will be able to start sending links in the SMS. So you can send a link about an event or product. In addition, even attach images. If you have any questions, please check out the Frequently Asked Questions button below or reach out in your WhatsApp group for your store.");
		lblStoreName_1_1.setFontSize(14);
		lblStoreName_1_1.setBounds(33, 74, 1828, 107);
		contentPane.add(lblStoreName_1_1);

		// Step rows run top to bottom in the order the steps unlock: initialize, licenses,
		// account, location, phone number, brand, campaign, then final status.
		pSMSSetup.setLayout(null);
		pSMSSetup.setBounds(1219, 189, 542, 416);
		contentPane.add(pSMSSetup);

		// Status fields are disabled and not editable; only the update methods write them.
		txtLocationId.setHorizontalAlignment(SwingConstants.CENTER);
		txtLocationId.setEnabled(false);
		txtLocationId.setEditable(false);
		txtLocationId.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtLocationId.setBounds(128, 154, 196, 32);
		pSMSSetup.add(txtLocationId);

		HBLabel lblOwnerLastNameLabel_3 = new HBLabel("Location ID");
		lblOwnerLastNameLabel_3.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOwnerLastNameLabel_3.setBounds(10, 156, 108, 32);
		pSMSSetup.add(lblOwnerLastNameLabel_3);

		lblSubAccountLabel.setBounds(10, 113, 108, 32);
		pSMSSetup.add(lblSubAccountLabel);
		lblSubAccountLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		txtSubAccountSiteId.setBounds(128, 113, 196, 32);
		pSMSSetup.add(txtSubAccountSiteId);
		txtSubAccountSiteId.setHorizontalAlignment(SwingConstants.CENTER);
		txtSubAccountSiteId.setEditable(false);
		txtSubAccountSiteId.setEnabled(false);
		txtSubAccountSiteId.setFont(new Font("Tahoma", Font.PLAIN, 21));

		// Create Account saves the form first and stops there if the record is incomplete; see
		// tcr_CreateAccount.
		btnSubAccountSiteId.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tcr_CreateAccount();
			}
		});
		btnSubAccountSiteId.setBounds(334, 113, 188, 32);
		pSMSSetup.add(btnSubAccountSiteId);

		btnLocationId.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tcr_CreateLocation();
			}
		});
		btnLocationId.setBounds(334, 154, 188, 32);
		pSMSSetup.add(btnLocationId);

		// The same button is relabelled View Status by updatePhoneNumber while no number is
		// assigned.
		btnGetPhoneNumber.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getPhoneNumber();
			}
		});
		btnGetPhoneNumber.setBounds(334, 197, 188, 32);
		pSMSSetup.add(btnGetPhoneNumber);

		HBLabel lblOwnerLastNameLabel_3_1 = new HBLabel(true, true, "Phone<br>Number");
		lblOwnerLastNameLabel_3_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOwnerLastNameLabel_3_1.setBounds(10, 200, 108, 32);
		pSMSSetup.add(lblOwnerLastNameLabel_3_1);
		txtPhoneNumber.setHorizontalAlignment(SwingConstants.CENTER);
		txtPhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtPhoneNumber.setEnabled(false);
		txtPhoneNumber.setEditable(false);
		txtPhoneNumber.setBounds(128, 198, 196, 32);
		pSMSSetup.add(txtPhoneNumber);

		HBLabel lblSubAccountLabel_1 = new HBLabel(true, true, "SMS Module<br>Initialized");
		lblSubAccountLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSubAccountLabel_1.setBounds(10, 27, 108, 32);
		pSMSSetup.add(lblSubAccountLabel_1);
		txtSMSModuleInitialize.setHorizontalAlignment(SwingConstants.CENTER);
		txtSMSModuleInitialize.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtSMSModuleInitialize.setEnabled(false);
		txtSMSModuleInitialize.setEditable(false);
		txtSMSModuleInitialize.setBounds(128, 27, 196, 32);
		pSMSSetup.add(txtSMSModuleInitialize);

		btnSMSModuleInitialize.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				smsModuleTurnOn();
			}
		});
		btnSMSModuleInitialize.setBounds(334, 27, 188, 32);
		pSMSSetup.add(btnSMSModuleInitialize);

		HBLabel lblSubAccountLabel_1_1 = new HBLabel(true, true, "Licenses<br>Accepted");
		lblSubAccountLabel_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSubAccountLabel_1_1.setBounds(10, 70, 108, 32);
		pSMSSetup.add(lblSubAccountLabel_1_1);
		txtSMSModuleAcceptLicenses.setHorizontalAlignment(SwingConstants.CENTER);
		txtSMSModuleAcceptLicenses.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtSMSModuleAcceptLicenses.setEnabled(false);
		txtSMSModuleAcceptLicenses.setEditable(false);
		txtSMSModuleAcceptLicenses.setBounds(128, 70, 196, 32);
		pSMSSetup.add(txtSMSModuleAcceptLicenses);

		btnSMSModuleAcceptLicenses.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				smsModuleAcceptLicenses();
			}
		});
		btnSMSModuleAcceptLicenses.setBounds(334, 70, 188, 32);
		pSMSSetup.add(btnSMSModuleAcceptLicenses);

		txtTCRRegisterCampaign.setHorizontalAlignment(SwingConstants.CENTER);
		txtTCRRegisterCampaign.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtTCRRegisterCampaign.setEnabled(false);
		txtTCRRegisterCampaign.setEditable(false);
		txtTCRRegisterCampaign.setBounds(128, 287, 196, 32);
		pSMSSetup.add(txtTCRRegisterCampaign);

		HBLabel lblOwnerLastNameLabel_3_1_1 = new HBLabel(true, true, "Register<br>TCR Compliance");
		lblOwnerLastNameLabel_3_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOwnerLastNameLabel_3_1_1.setBounds(10, 289, 108, 32);
		pSMSSetup.add(lblOwnerLastNameLabel_3_1_1);

		btnTCRRegisterCampaign.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tcr_RegisterCampaign();
			}
		});
		btnTCRRegisterCampaign.setBounds(334, 286, 188, 32);
		pSMSSetup.add(btnTCRRegisterCampaign);

		HBLabel lblOwnerLastNameLabel_3_1_1_3 = new HBLabel(true, true, "Register Store<br>with TCR");
		lblOwnerLastNameLabel_3_1_1_3.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOwnerLastNameLabel_3_1_1_3.setBounds(10, 243, 108, 32);
		pSMSSetup.add(lblOwnerLastNameLabel_3_1_1_3);
		txtTCRRegisterBrand.setHorizontalAlignment(SwingConstants.CENTER);
		txtTCRRegisterBrand.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtTCRRegisterBrand.setEnabled(false);
		txtTCRRegisterBrand.setEditable(false);
		txtTCRRegisterBrand.setBounds(128, 241, 196, 32);
		pSMSSetup.add(txtTCRRegisterBrand);

		// Refresh re-queries the brand with refresh set to true and redraws every status.
		btnTCRRegisterBrandRefresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateRegistrations(true);
			}
		});
		btnTCRRegisterBrandRefresh.setBounds(334, 240, 188, 32);
		pSMSSetup.add(btnTCRRegisterBrandRefresh);

		btnTCRRegisterBrand.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tcr_CreateBrand();
			}
		});
		btnTCRRegisterBrand.setBounds(334, 240, 188, 32);
		pSMSSetup.add(btnTCRRegisterBrand);

		HBLabel lblOwnerLastNameLabel_3_1_1_4 = new HBLabel(true, true, "SMS Module<br>Status");
		lblOwnerLastNameLabel_3_1_1_4.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOwnerLastNameLabel_3_1_1_4.setBounds(10, 333, 108, 32);
		pSMSSetup.add(lblOwnerLastNameLabel_3_1_1_4);
		txtPhoneNumberLinked.setHorizontalAlignment(SwingConstants.CENTER);
		txtPhoneNumberLinked.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtPhoneNumberLinked.setEnabled(false);
		txtPhoneNumberLinked.setEditable(false);
		txtPhoneNumberLinked.setBounds(128, 331, 196, 32);
		pSMSSetup.add(txtPhoneNumberLinked);

		// Business panel below the store panel; it holds the combo boxes, EIN fields, industry,
		// website and regions.
		pStoreBusinessInformation.setLayout(null);
		pStoreBusinessInformation.setBounds(22, 471, 793, 465);
		contentPane.add(pStoreBusinessInformation);

		HBLabel lblBusinessRegistrationType = new HBLabel(true, true, "Business Registration<br>Type");
		lblBusinessRegistrationType.setBounds(63, 269, 74, 51);
		pStoreBusinessInformation.add(lblBusinessRegistrationType);
		lblBusinessRegistrationType.setVerticalAlignment(SwingConstants.TOP);
		lblBusinessRegistrationType.setHorizontalAlignment(SwingConstants.RIGHT);

		cboBusinessIdentity.setBounds(100, 28, 457, 38);
		pStoreBusinessInformation.add(cboBusinessIdentity);

		HBLabel lblcityStatezip_1_1_1_1_1 = new HBLabel(true, true, "Business Name Registered to EIN");
		lblcityStatezip_1_1_1_1_1.setBounds(18, 218, 109, 32);
		pStoreBusinessInformation.add(lblcityStatezip_1_1_1_1_1);
		lblcityStatezip_1_1_1_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblcityStatezip_1_1_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblcityStatezip_1_1_1_1 = new HBLabel(true, true, "EIN<br>##-#######");
		lblcityStatezip_1_1_1_1.setBounds(28, 175, 109, 32);
		pStoreBusinessInformation.add(lblcityStatezip_1_1_1_1);
		lblcityStatezip_1_1_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblcityStatezip_1_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblcityStatezip_1_1 = new HBLabel(true, true, "Business<br>Type");
		lblcityStatezip_1_1.setBounds(16, 77, 74, 38);
		pStoreBusinessInformation.add(lblcityStatezip_1_1);
		lblcityStatezip_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblcityStatezip_1_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblcityStatezip_1 = new HBLabel(true, true, "Business<br>Identity");
		lblcityStatezip_1.setBounds(18, 28, 74, 38);
		pStoreBusinessInformation.add(lblcityStatezip_1);
		lblcityStatezip_1.setVerticalAlignment(SwingConstants.TOP);
		lblcityStatezip_1.setHorizontalAlignment(SwingConstants.RIGHT);

		cboBusinessType.setBounds(100, 77, 457, 38);
		pStoreBusinessInformation.add(cboBusinessType);

		HBLabel lblcityStatezip_1_1_1 = new HBLabel(true, true, "Company<br>Type");
		lblcityStatezip_1_1_1.setBounds(16, 126, 74, 38);
		pStoreBusinessInformation.add(lblcityStatezip_1_1_1);
		lblcityStatezip_1_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblcityStatezip_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);

		cboCompanyType.setBounds(100, 126, 457, 38);
		pStoreBusinessInformation.add(cboCompanyType);

		lblStockTickerAndExchangeLabel.setBounds(562, 113, 66, 51);
		pStoreBusinessInformation.add(lblStockTickerAndExchangeLabel);
		lblStockTickerAndExchangeLabel.setVerticalAlignment(SwingConstants.TOP);
		lblStockTickerAndExchangeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		txtStockTickerAndExchange.setBounds(636, 113, 135, 51);
		pStoreBusinessInformation.add(txtStockTickerAndExchange);
		txtStockTickerAndExchange.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStockTickerAndExchange.setColumns(10);

		txtBusinessRegistrationName.setBounds(137, 218, 457, 32);
		pStoreBusinessInformation.add(txtBusinessRegistrationName);
		txtBusinessRegistrationName.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtBusinessRegistrationName.setColumns(10);

		txtBusinessRegistrationNumberTaxEIN.setBounds(137, 175, 457, 32);
		pStoreBusinessInformation.add(txtBusinessRegistrationNumberTaxEIN);
		txtBusinessRegistrationNumberTaxEIN.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtBusinessRegistrationNumberTaxEIN.setColumns(10);

		cboBusinessRegistrationType.setBounds(137, 281, 457, 38);
		pStoreBusinessInformation.add(cboBusinessRegistrationType);
		cboBusinessRegistrationType.setEnabled(false);

		txtIndustry.setBounds(137, 331, 634, 32);
		pStoreBusinessInformation.add(txtIndustry);
		txtIndustry.setEnabled(false);
		txtIndustry.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtIndustry.setColumns(10);

		// Created with one text and then immediately set to Industry, so the second text is the
		// one shown.
		HBLabel lblInstagram = new HBLabel("Instagram");
		lblInstagram.setBounds(51, 331, 74, 25);
		pStoreBusinessInformation.add(lblInstagram);
		lblInstagram.setText("Industry");
		lblInstagram.setVerticalAlignment(SwingConstants.TOP);
		lblInstagram.setHorizontalAlignment(SwingConstants.RIGHT);

		// As with the label above, the text shown is the one set afterwards, Website.
		HBLabel lblTwitter = new HBLabel("Twitter");
		lblTwitter.setBounds(51, 374, 74, 16);
		pStoreBusinessInformation.add(lblTwitter);
		lblTwitter.setText("Website");
		lblTwitter.setHorizontalAlignment(SwingConstants.RIGHT);

		txtWebsite.setBounds(137, 374, 634, 32);
		pStoreBusinessInformation.add(txtWebsite);
		txtWebsite.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtWebsite.setColumns(10);

		txtRegionOfOperations.setBounds(137, 417, 634, 32);
		pStoreBusinessInformation.add(txtRegionOfOperations);
		txtRegionOfOperations.setFont(new Font("Tahoma", Font.PLAIN, 21));

		HBLabel lblRegionOfOperations = new HBLabel(true, true, "Region of Operations");
		lblRegionOfOperations.setBounds(51, 417, 74, 32);
		pStoreBusinessInformation.add(lblRegionOfOperations);
		lblRegionOfOperations.setHorizontalAlignment(SwingConstants.RIGHT);

		// Holds the IP address table, its hint label and the register button.
		pSetupVoice.setLayout(null);
		pSetupVoice.setBounds(836, 616, 542, 162);
		contentPane.add(pSetupVoice);

		HBLabel lblOwnerLastNameLabel_3_1_1_1 = new HBLabel(true, true, "Register<br>IP Address");
		lblOwnerLastNameLabel_3_1_1_1.setBounds(10, 30, 72, 32);
		pSetupVoice.add(lblOwnerLastNameLabel_3_1_1_1);
		lblOwnerLastNameLabel_3_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);

		spIPAddresses.setBounds(92, 30, 269, 83);
		pSetupVoice.add(spIPAddresses);

		HBLabel lblOwnerLastNameLabel_3_1_1_2 = new HBLabel(true, "<center>Hover on row to get status.");
		lblOwnerLastNameLabel_3_1_1_2.setBounds(92, 115, 269, 17);
		pSetupVoice.add(lblOwnerLastNameLabel_3_1_1_2);
		lblOwnerLastNameLabel_3_1_1_2.setHorizontalAlignment(SwingConstants.CENTER);

		btnRegisterIPAddress.setBounds(371, 30, 115, 83);
		pSetupVoice.add(btnRegisterIPAddress);
		btnRegisterIPAddress.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				smsModuleRegisterIPAddress();
			}
		});

		lblOwnerLastNameLabel_3_1_1_2.setFontColorToYellow();

		// Each company type selection toggles the ticker field through companyTypeChanged.
		cboCompanyType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				companyTypeChanged();
			}
		});

		// Save with close: the dialog is hidden only if the field checks pass and the record is
		// written.
		btnSelect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save(true);
			}
		});

		lblStoreName_1.setFontColorToRed();
		lblStoreName_1_1.setFontColorToYellow();
	}

	/**
	 * Registers this machine's public IP address for the record after a yes/no prompt. If the pair
	 * is already stored, the prompt is skipped and the stored entry's message is shown instead.
	 * While the static flag stays false after the check, nothing else happens.
	 */
	protected void smsModuleRegisterIPAddress()
	{
		if (!HAS_DIGITAL_SIGNATURE)
			checkDigitalSignature();
		if (HAS_DIGITAL_SIGNATURE)
		{
			String ipAddress = Utils.getIPAddressPublic();
			// Looks the address up by record id; null means it has not been stored yet.
			SmsRegisteredStoreIpAddress ipAddressObject = dbGlobal.smsRegisteredStoreIpAddressGet(smsRegisteredStore.getId(), ipAddress);
			if (ipAddressObject == null)
			{
				if (Utils.getUserResponseYesTrueOrNoFalse(this, "Register IP Address", "Do you want to register this IP Address?<br><br>IP Address: " + ipAddress))
				{
					SmsRegisteredStoreIpAddress ip = new SmsRegisteredStoreIpAddress(ipAddress, smsRegisteredStore.getId());
					ip.updateOrInsert(dbGlobal);
					// Reloads the table so the new row appears.
					loadIpAddressTable();
				}
			}
			else
			{
				Utils.showMessageInformation(ipAddressObject.getExistsMessage());
			}
		}
	}

	/**
	 * Rebuilds the table from the database and returns true when at least one row reports itself
	 * registered. An empty list gives an empty table and false.
	 */
	private boolean loadIpAddressTable()
	{
		boolean registered = false;
		// Clearing first keeps repeated refreshes from adding duplicate rows.
		tableIPAddress.clear();
		LinkedList<SmsRegisteredStoreIpAddress> ipAddresses = dbGlobal.smsRegisteredStoreIpAddressGet(smsRegisteredStore.getId());
		for (SmsRegisteredStoreIpAddress ipAddress : ipAddresses)
		{
			tableIPAddress.addRow(ipAddress);
			if (ipAddress.isRegistered())
				registered = true;
		}
		return registered;
	}

	/**
	 * After the signature check, the owner check runs before the agreements for module 28 are
	 * acknowledged with true. The license and button refresh afterwards is what lets Create
	 * Account appear once the status reads ACCEPTED.
	 */
	protected void smsModuleAcceptLicenses()
	{
		if (!HAS_DIGITAL_SIGNATURE)
			checkDigitalSignature();
		if (HAS_DIGITAL_SIGNATURE)
		{
			ModuleFactory.checkForOwnerAgain();
			ModuleFactory.allAgreementsAcknowledgedForModule(28, true);
			updateActiveLicenses();
			updateButtonsSMS(false);
		}
	}

	/**
	 * Asks first, then checks the signature, then turns module 28 on for the store. The status
	 * refresh at the end runs even when the user answers no or the call fails, so the fields show
	 * the current module state either way.
	 */
	protected void smsModuleTurnOn()
	{
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Activate SMS Module", "Do you want to activate this module for your store?"))
		{
			if (!HAS_DIGITAL_SIGNATURE)
				checkDigitalSignature();
			if (HAS_DIGITAL_SIGNATURE)
			{
				try
				{
					// The cursor is reset on the normal path and in the catch, so a reported
					// failure does not leave the wait cursor on.
					Utils.setWaitCursor(this);
					ModuleFactory.turnOnModuleForStore(user, 28);
					Utils.setDefaultCursor(this);
				}
				catch (ExceptionSmokeBasic e)
				{
					Utils.setDefaultCursor(this);
					Utils.showMessageError(e);
				}
			}
		}

		updateActiveLicenses();
		updateButtonsSMS(false);
	}

	/**
	 * Central visibility rule for the setup column. The listed step buttons start hidden. While
	 * the setup panel is enabled, each is shown only when the earlier status holds the expected
	 * value and its own field is still empty; for example, Create Account shows when licenses read
	 * ACCEPTED and the account field is blank, and hides once that field is filled. The two brand
	 * buttons are not reset at the top, so if the record throws before their lines run they keep
	 * their previous visibility.
	 */
	protected void updateButtonsSMS(boolean refresh)
	{
		btnSMSModuleInitialize.setVisible(false);
		btnSMSModuleAcceptLicenses.setVisible(false);
		btnSubAccountSiteId.setVisible(false);
		btnLocationId.setVisible(false);
		btnGetPhoneNumber.setVisible(false);
		btnTCRRegisterCampaign.setVisible(false);

		if (pSMSSetup.isEnabled())
		{

			// BACKORDERED and FAILED phone statuses get yellow and red backgrounds, set after
			// these calls.
			txtSubAccountSiteId.hasValue(true);
			txtLocationId.hasValue(true);

			txtPhoneNumber.hasValue(true);
			if (txtPhoneNumber.isValue("BACKORDERED"))
				txtPhoneNumber.setBackground(Constants.YELLOW);
			if (txtPhoneNumber.isValue("FAILED"))
				txtPhoneNumber.setBackground(Constants.RED);

			// A PENDING campaign and a FINALIZING... link status are also marked yellow below.
			txtTCRRegisterCampaign.isValue(SMS_ACCEPTED, true);
			if (txtTCRRegisterCampaign.isValue("PENDING"))
				txtTCRRegisterCampaign.setBackground(Constants.YELLOW);

			txtTCRRegisterBrand.isValue("VERIFIED", true);

			txtPhoneNumberLinked.isValue(SMS_NUMBER_LINKED, true);
			if (txtPhoneNumberLinked.isValue(FINALIZING))
				txtPhoneNumberLinked.setBackground(Constants.YELLOW);

			// Initialize shows only while the module reads INACTIVE.
			btnSMSModuleInitialize.setVisible(txtSMSModuleInitialize.isValue(SMS_INACTIVE));

			// Licenses need an ACTIVE module and a NOT ACCEPTED license status.
			boolean allowAcceptLicenses = txtSMSModuleInitialize.isValue(SMS_ACTIVE, true) && txtSMSModuleAcceptLicenses.isValue(SMS_NOT_ACCEPTED);
			btnSMSModuleAcceptLicenses.setVisible(allowAcceptLicenses);

			boolean allowCreateAccount = txtSMSModuleAcceptLicenses.isValue(SMS_ACCEPTED, true) && !txtSubAccountSiteId.hasValue();
			btnSubAccountSiteId.setVisible(allowCreateAccount);

			// Location needs an account id and no location id yet.
			boolean allowCreateLocation = txtSubAccountSiteId.hasValue() && !txtLocationId.hasValue();
			btnLocationId.setVisible(allowCreateLocation);

			boolean allowGetPhoneNumber = txtLocationId.hasValue();
			// Get Phone Number needs a location id and no stored number. Because of the &&, the
			// record is read only once a location exists.
			btnGetPhoneNumber.setVisible(allowGetPhoneNumber && smsRegisteredStore.getBwPhoneNumber() == null);

			try
			{
				// Refresh shows only for a brand that exists but is not yet verified.
				boolean allowBrandRefresh = false;
				if (smsRegisteredStore.tcrBrandExists())
				{
					allowBrandRefresh = !smsRegisteredStore.tcrBrandIsVerified();
				}
				btnTCRRegisterBrandRefresh.setVisible(allowBrandRefresh);

				// Whether the brand and campaign steps are ready is decided by the record. The
				// refresh flag given to this method is passed only to the brand check.
				btnTCRRegisterBrand.setVisible(smsRegisteredStore.tcrBrandReadyForRegistry(refresh));
				btnTCRRegisterCampaign.setVisible(smsRegisteredStore.tcrCampaignReadyForRegistry());

			}
			catch (ToroExceptionSMSBasic basic)
			{
				// just stop.
			}
		}
	}

	/**
	 * Shows the IP registration button whatever the current state.
	 */
	protected void updateButtonsVoice()
	{
		btnRegisterIPAddress.setVisible(true);
	}

	/**
	 * Opens the number dialog for the current store. After its setVisible call returns, the record
	 * is read again from this dialog's store so that a number saved there appears in the phone
	 * field.
	 */
	protected void getPhoneNumber()
	{
		if (!HAS_DIGITAL_SIGNATURE)
			checkDigitalSignature();
		if (HAS_DIGITAL_SIGNATURE)
		{
			DialogSMSRegisterStoreGetNumber d = new DialogSMSRegisterStoreGetNumber(user, SmokeUtils.getStore());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			smsRegisteredStore = this.store.getSMSRegisteredStore(true);
			updatePhoneNumber();
		}
	}

	/**
	 * Needs the account (site) id first. It creates a SIP peer under that id, stores the peer id
	 * as the location id, saves, and refreshes; a null peer changes nothing. In errors each period
	 * becomes a paragraph break and a final period is added, so "Bad zip. Retry" becomes "Bad
	 * zip.<br><br> Retry." and "Bad zip." becomes "Bad zip.<br><br>.".
	 */
	protected void tcr_CreateLocation()
	{
		if (!HAS_DIGITAL_SIGNATURE)
			checkDigitalSignature();
		if (HAS_DIGITAL_SIGNATURE)
		{
			if (smsRegisteredStore.getBwSiteId() != null)
			{
				try
				{
					SipPeer sipPeer = SMSModule.locationCreate(smsRegisteredStore.getBwSiteId());

					if (null != sipPeer)
					{
						String locationIdString = sipPeer.getPeerId();
						// The peer id is stored as an int, so it must be a decimal number within
						// int range.
						smsRegisteredStore.setBwLocationId(Integer.parseInt(locationIdString));
						smsRegisteredStore.updateOrInsert(dbGlobal);
						updateLocationSipPeerId();
					}
				}
				catch (ToroExceptionSMSBasic e)
				{
					String error = e.getMessageWithOutHTML();
					error = error.replaceAll("\\.", "\\.<br><br>");
					error += ".";
					Utils.showMessageError(error);
				}
			}
			else
			{
				Utils.showMessageError("Must create an account first.");
			}
		}
	}

	/**
	 * Saves the form without closing. Only when the record validates does it create the
	 * subaccount, store and persist the site id, and refresh; that refresh also disables the three
	 * form panels. If the error carries address recommendations, they replace the formatted
	 * message entirely. In every case the message is prefixed with <html>.
	 */
	protected void tcr_CreateAccount()
	{
		if (!HAS_DIGITAL_SIGNATURE)
			checkDigitalSignature();
		if (HAS_DIGITAL_SIGNATURE)
		{
			try
			{
				boolean valid = save(false);
				if (valid)
				{
					Site site = SMSModule.subaccountCreateForStore(this.smsRegisteredStore);
					this.smsRegisteredStore.setBwSiteId(Integer.parseInt(site.getId()));
					this.smsRegisteredStore.updateOrInsert(dbGlobal);
					updateSubAccountSiteId();
				}
			}
			catch (ToroExceptionSMSBasic e)
			{
				String error = e.getMessageWithOutHTML();
				error = error.replaceAll("\\.", "\\.<br><br>");
				error += ".";
				if (e instanceof ToroExceptionSMSWithAddressRecommendations)
				{
					ToroExceptionSMSWithAddressRecommendations e2 = (ToroExceptionSMSWithAddressRecommendations) e;
					error = e2.getAddressRecommendations();
				}
				error = "<html>" + error;
				Utils.showMessageError(error);
			}
		}
	}

	/**
	 * The registration call returns the updated record, which replaces the field before
	 * updateRegistrations(true) re-reads the brand so its new status appears. The message then
	 * shows the stored brand id.
	 */
	protected void tcr_CreateBrand()
	{
		if (!HAS_DIGITAL_SIGNATURE)
			checkDigitalSignature();
		if (HAS_DIGITAL_SIGNATURE)
		{
			try
			{
				this.smsRegisteredStore = SMSModuleTCR.registerTCR_Brand(this.smsRegisteredStore);
				updateRegistrations(true);

				Utils.showMessageInformation(
						"TCR Brand Created!<br>Brand ID: " + this.smsRegisteredStore.getBwTCR_BrandId()
								+ "<br><br>This process can take up to 5 minutes,<br>but typically only about 1 minute." + "<br><br>Click 'Refresh' to see if it is completed!");
			}
			catch (ToroExceptionSMSBasic e)
			{
				Utils.showMessageError(e);
			}
		}
	}

	/**
	 * Only tobacco-industry stores may go on; all others get an information message and nothing
	 * changes. The signature is fetched again, and the campaign is registered only when it is
	 * non-null. If the static flag was already true, no check runs, so a null signature here ends
	 * the method without a message.
	 */
	protected void tcr_RegisterCampaign()
	{
		Store s = SmokeUtils.getStore();
		if (s.isIndustryTobacco())
		{

			if (!HAS_DIGITAL_SIGNATURE)
				checkDigitalSignature();
			if (HAS_DIGITAL_SIGNATURE)
			{
				try
				{
					DigitalSignature ds = smsRegisteredStore.getDigitalSignature(user);
					if (ds != null)
					{
						this.smsRegisteredStore = SMSModuleTCR.registerTCR_Campaign(this.smsRegisteredStore);
						// Campaign registration refreshes without forcing a brand refresh.
						updateRegistrations(false);

						Utils.showMessageInformation("TCR Campaign Created!");
					}
				}
				catch (ToroExceptionSMSBasic e)
				{
					// The stack trace is printed as well as shown to the user.
					e.printStackTrace();
					Utils.showMessageError(e);
				}
			}
		}
		else
		{
			Utils.showMessageInformation("Your industry is temporarily not available for Registering a Campaign."//
					+ "<br><br>We are working with the TCR to figure out the correct parameters on getting you registered.");
		}
	}

	/**
	 * Opens the registry's FAQ page in a browser through Utils, with this dialog as the parent.
	 */
	protected void launchFAQ()
	{
		Utils.launchWebsite(this, "https://www.campaignregistry.com/faq/");
	}

	/**
	 * Only "Public" requires and shows the ticker field. A null selection hides it.
	 */
	protected void companyTypeChanged()
	{
		// The constant comes first so that a null selection compares false instead of throwing.
		// The match is case-sensitive, so only the exact text counts.
		String companyType = cboCompanyType.getSelectedObject();
		boolean v = "Public".equals(companyType);
		txtStockTickerAndExchange.setRequireValue(v);
		txtStockTickerAndExchange.setVisible(v);
		lblStockTickerAndExchangeLabel.setVisible(v);
	}

	/**
	 * Does nothing when the store is null, which leaves the record null. Otherwise it fills every
	 * field from the record, then runs each status update and the button rule.
	 */
	private void loadStore()
	{
		if (this.store != null)
		{
			this.smsRegisteredStore = this.store.getSMSRegisteredStore(true);
			txtStoreName.setText(this.smsRegisteredStore.getStoreName());

			String pn = "";
			// The store phone is seeded only when the record has none: the store's number is
			// reduced to digits and parsed, so "215-555-0100" becomes 2155550100. An empty result,
			// or one too long for a long, fails to parse and leaves the phone unset, so the field
			// stays blank. The seeded value is set on the record but only saved by save.
			if (this.smsRegisteredStore.getStorePhoneNumber() == null)
			{
				String numbersOnly = Utils.numericOnly(this.store.getStorePhoneNumber(), "");
				try
				{
					Long pnLong = Long.parseLong(numbersOnly);
					this.smsRegisteredStore.setStorePhoneNumber(pnLong);
				}
				catch (NumberFormatException e)
				{
					// no number found
				}
			}

			if (this.smsRegisteredStore.getStorePhoneNumber() != null)
			{
				pn = String.valueOf(this.smsRegisteredStore.getStorePhoneNumber());
			}
			txtStorePhoneNumber.setText(pn);
			txtStreetNumber.setText(this.smsRegisteredStore.getStoreStreetNumber());
			txtStreetAddress.setText(this.smsRegisteredStore.getStoreStreet());
			txtCity.setText(this.smsRegisteredStore.getStoreCity());
			txtState.setText(this.smsRegisteredStore.getStoreState());
			txtZip.setText(this.smsRegisteredStore.getStoreZip());

			// Combo selections come after setupGUI has filled the choice lists. Setting the
			// company type here also runs companyTypeChanged through its listener.
			cboBusinessIdentity.setSelectedItem(this.smsRegisteredStore.getBusinessIdentity());
			cboBusinessType.setSelectedItem(this.smsRegisteredStore.getBusinessType());
			cboCompanyType.setSelectedItem(this.smsRegisteredStore.getCompanyType());
			txtStockTickerAndExchange.setText(this.smsRegisteredStore.getStockTickerAndExchange());
			txtBusinessRegistrationName.setText(this.smsRegisteredStore.getBusinessRegistrationName());
			txtBusinessRegistrationNumberTaxEIN.setText(this.smsRegisteredStore.getBusinessRegistrationNumberTaxEIN());
			cboBusinessRegistrationType.setSelectedItem(this.smsRegisteredStore.getBusinessRegistrationType());
			txtIndustry.setText(this.smsRegisteredStore.getIndustry());
			txtWebsite.setText(this.smsRegisteredStore.getWebsite());
			txtRegionOfOperations.setText(this.smsRegisteredStore.getRegionsOfOperation());

			txtOwnerFirstName.setText(this.smsRegisteredStore.getOwnerFirstName());
			txtOwnerLastName.setText(this.smsRegisteredStore.getOwnerLastName());
			txtEmail.setText(this.smsRegisteredStore.getOwnerEmail());
			txtPOCTitle.setText(this.smsRegisteredStore.getOwnerTitle());
			txtPOCPhoneNumber.setText(this.smsRegisteredStore.getOwnerPhoneNumber());
			cboPOCJobPosition.setSelectedItem(this.smsRegisteredStore.getOwnerJobPosition());

			// Order: module and license status, then the account, location and phone fields, then
			// the TCR statuses. Each of these calls updateButtonsSMS itself, so the buttons are
			// recomputed after every step.
			updateActiveLicenses();
			updateSubAccountSiteId();
			updateLocationSipPeerId();
			updatePhoneNumber();

			updateRegistrations(false);

			updateButtonsSMS(false);
		}
	}

	/**
	 * Shows the location id or a blank. A blank keeps the location step open when an account
	 * exists.
	 */
	private void updateLocationSipPeerId()
	{
		String locationId = "";
		if (smsRegisteredStore.getBwLocationId() != null)
		{
			locationId = String.valueOf(smsRegisteredStore.getBwLocationId());
		}
		txtLocationId.setText(locationId);
		updateButtonsSMS(false);
	}

	/**
	 * Sets the static flag from whether the record yields a signature for this user; a null
	 * signature clears the flag and shows a warning. If the lookup throws, the error is shown and
	 * the flag keeps its previous value.
	 */
	private void checkDigitalSignature()
	{
		try
		{
			DigitalSignature ds = smsRegisteredStore.getDigitalSignature(user);
			if (ds == null)
			{
				HAS_DIGITAL_SIGNATURE = false;
				Utils.showMessageWarning(this, "Digital Signature must be signed to go any further with the process."//
						+ "<br><br>Close this window and reopen to be prompted again.");
			}
			else
			{
				HAS_DIGITAL_SIGNATURE = true;
			}
		}
		catch (ToroExceptionSMSBasic e)
		{
			Utils.showMessageError(e);
		}
	}

	private void updateActiveLicenses()
	{
		// 28 is the SMS module id
		boolean moduleActive = ModuleFactory.moduleLinkedToStore(28);
		// An active module also triggers a signature check, so opening the dialog with the module
		// on can show the signature warning straight away.
		if (moduleActive)
		{
			txtSMSModuleInitialize.setText(SMS_ACTIVE);
			checkDigitalSignature();
		}
		else
		{
			txtSMSModuleInitialize.setText(SMS_INACTIVE);
		}

		// License status is read on its own, whatever the module state.
		boolean licensesAccepted = SMSReady.isMessageModuleUsableDontStartSMSModule();
		LOGGER.info("licensesAccepted = " + licensesAccepted);
		if (licensesAccepted)
			txtSMSModuleAcceptLicenses.setText(SMS_ACCEPTED);
		else
			txtSMSModuleAcceptLicenses.setText(SMS_NOT_ACCEPTED);

		updateButtonsSMS(false);
	}

	/**
	 * Refreshes the IP table and the three TCR status fields. When the record already reports its
	 * number linked, fixed final values are written and no remote queries run. Otherwise brand,
	 * campaign and link status are fetched in turn; a failure in one is shown, that field keeps
	 * its default, and the next fetch still runs.
	 */
	private void updateRegistrations(boolean refreshBrand)
	{
		loadIpAddressTable();

		// no need to check again, if we are good we are good.
		if (this.smsRegisteredStore.isNumberLinked())
		{
			txtTCRRegisterBrand.setText("VERIFIED");
			txtTCRRegisterCampaign.setText(SMS_ACCEPTED);
			txtPhoneNumberLinked.setText(SMS_NUMBER_LINKED);
		}
		else
		{

			// Stays NOT REGISTERED when no brand exists or the lookup fails.
			String valueTCR_RegisterBrand = SMS_NOT_REGISTERED;
			try
			{
				// Load and campaign registration pass false; the refresh button and brand creation
				// pass true.
				Brand b = this.smsRegisteredStore.tcrBrandGet(refreshBrand);
				if (b != null)
				{
					valueTCR_RegisterBrand = b.getIdentityStatus();
					LOGGER.info("Brand " + b.getBrandId() + " Status: " + valueTCR_RegisterBrand);

					if (valueTCR_RegisterBrand != null)
					{
						// A NOT REGISTERED or unverified brand gets a check-back message; the
						// status text still goes into the field.
						if (valueTCR_RegisterBrand.equals(SMS_NOT_REGISTERED) || !b.isVerified())
						{
							Utils.showMessageInformation("Your store can take a bit to be verified."//
									+ "<br><br>Check back in an hour...");
						}
					}
					else
					{
						// A brand with no identity status is shown as PENDING.
						valueTCR_RegisterBrand = "PENDING";
					}

				}
			}
			catch (ToroExceptionSMSBasic e)
			{
				Utils.showMessageError(e);
			}
			txtTCRRegisterBrand.setText(valueTCR_RegisterBrand);

			// Stays NOT REGISTERED when no campaign exists or the lookup fails.
			String valueTCR_RegisterCampaign = SMS_NOT_REGISTERED;
			try
			{
				// The campaign is always fetched with true, unlike the brand.
				Campaign c = smsRegisteredStore.tcrCampaignGet(true);
				if (c != null)
				{
					// The field shows the campaign's secondary DCA sharing status. A null status
					// skips every message below and is written as is.
					valueTCR_RegisterCampaign = c.getSecondaryDcaSharingStatus();
					LOGGER.info("Campaign " + c.getCampaignId() + " Status: " + valueTCR_RegisterCampaign);

					if (valueTCR_RegisterCampaign != null)
					{
						// A declined campaign shows the error on every refresh, but the support
						// message goes out only once per campaign id. A boolean property named
						// after that id guards it and is set to true after sending.
						if (c.isDeclined())
						{
							Utils.showMessageError("Your campaign was declined!"//
									+ "<br><br>Please reach out to Support via WhatsApp.");

							String propName = "PROPERTY_BW_NOTIFIED_OF_DECLINED_CAMPAIGN_" + c.getCampaignId();
							boolean bwNotified = SMoKEProperties.getBooleanValueFalseIfMissing(propName);
							if (!bwNotified)
							{
								String message = "A store is showing a DECLINED status on their TCR Campaign Registry.\n\n";
								// This local hides the field of the same name and comes from
								// SmokeUtils, not from the dialog's store.
								Store store = SmokeUtils.getStore();
								message += "Store: " + store.getIdStateName();
								message += "\n";
								message += SMSModule.getStoreDetails();

								SmokeUtils.sendTextMessageToSupportAndSMSModuleRepresentatives("TORO Store Campaign DECLINED - " + c.getCampaignId(), message, true);

								SMoKEProperties.setValue(propName, true);
							}
						}
						else if (valueTCR_RegisterCampaign.equals(SMS_NOT_REGISTERED) || !c.isVerified())
						{
							// Counts down against a seven-business-day window. With 3 business
							// days the message says "Expect 4 more days..." and the field becomes
							// the status plus " - Day 3"; at 7 or more days it says "Expect it any
							// day now...".
							DateTime submitted = SMSModule.getCampaignSubmissionDate();
							int businessDays = SMSModule.getCampaignSubmissionBusinessDaysSince();
							int diff = 7 - businessDays;
							String expect = "Expect " + diff + " more days...";
							if (diff <= 0)
							{
								expect = "Expect it any day now...";
							}

							Utils.showMessageInformation("Your Campaign will take 5-7 business days to be verified."//
									+ "<br><br>It was submitted on "
									+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(submitted.getMillis()) + ".<br><br>It has been " + businessDays + " business days. "
									+ expect);

							valueTCR_RegisterCampaign = valueTCR_RegisterCampaign + " - Day " + businessDays;
						}
					}
				}
			}
			catch (ToroExceptionSMSBasic e)
			{
				Utils.showMessageError(e);
			}
			txtTCRRegisterCampaign.setText(valueTCR_RegisterCampaign);

			// now actually check to see if this number is "usable"
			if (this.smsRegisteredStore.isNumberLinked())
				txtPhoneNumberLinked.setText(SMS_NUMBER_LINKED);
			else
			{
				// Kept when the link attempt throws. A RECEIVED result is shown as FINALIZING...,
				// which updateButtonsSMS marks yellow, and any other returned status is shown as
				// is.
				String status = "NOT USABLE!";
				try
				{
					// try to link the number to the campaign to see if we are ready to go.
					status = SMSModule.phoneNumberLinkToCampaign(this.smsRegisteredStore);
					if (status.equals("RECEIVED"))
						status = FINALIZING;
				}
				catch (ToroExceptionSMSBasic basic)
				{
					// not linked yet, keep the "not usable" status.
				}
				txtPhoneNumberLinked.setText(status);
			}

		}

		updateButtonsSMS(false);
	}

	/**
	 * Once a site id exists, the store, business and contact panels are disabled, since those
	 * details were already sent when the account was created. With no id they are enabled again.
	 */
	private void updateSubAccountSiteId()
	{
		boolean isSetup = this.smsRegisteredStore.getBwSiteId() != null;

		String subAccountId = "";
		if (this.smsRegisteredStore.getBwSiteId() != null)
		{
			subAccountId = String.valueOf(this.smsRegisteredStore.getBwSiteId());
		}
		txtSubAccountSiteId.setText(subAccountId);

		pStoreInformation.setEnabled(!isSetup);
		pStoreBusinessInformation.setEnabled(!isSetup);
		pPOC.setEnabled(!isSetup);

		updateButtonsSMS(false);
	}

	/**
	 * Shows the formatted number when one is assigned. Otherwise it shows the number order status
	 * and relabels the get-number button View Status; nothing here sets that label back.
	 */
	private void updatePhoneNumber()
	{
		if (this.smsRegisteredStore.getBwPhoneNumber() != null)
		{
			txtPhoneNumber.setText(Utils.formatPhoneNumber(String.valueOf(this.smsRegisteredStore.getBwPhoneNumber())));
		}
		else
		{
			txtPhoneNumber.setText(this.smsRegisteredStore.getBwPhoneNumberStatus(false));
			btnGetPhoneNumber.setText("View Status");
		}

		updateButtonsSMS(false);
	}

	/**
	 * Validates fields in form order and copies each one into the record as it goes. The first
	 * check that fails throws, skips the database write and shows the error, leaving the fields
	 * set before the failure on the record in memory only. After a successful write, isValid
	 * decides the result: an incomplete record is still saved and gives false with two messages.
	 * closeWindow hides the dialog after any successful write, even an invalid one.
	 */
	protected boolean save(boolean closeWindow)
	{
		boolean valid = false;

		try
		{
			String storeName = txtStoreName.validateString();
			this.smsRegisteredStore.setStoreName(storeName);
			this.smsRegisteredStore.setStorePhoneNumber(txtStorePhoneNumber.validatePhoneNumber());
			this.smsRegisteredStore.setStoreStreetNumber(txtStreetNumber.validateString());
			this.smsRegisteredStore.setStoreStreet(txtStreetAddress.validateString());
			this.smsRegisteredStore.setStoreCity(txtCity.validateString());
			this.smsRegisteredStore.setStoreState(txtState.validateString());

			// An empty zip is stored as null. Otherwise it must parse as an int and be exactly
			// five characters: "1910" fails on length and "19A03" on parsing. The text, not the
			// parsed value, is stored, so "02134" keeps its leading zero.
			String zip = txtZip.getText();
			if (zip.length() > 0)
			{
				try
				{
					Integer.parseInt(zip);
					if (zip.length() != 5)
					{
						throw new ExceptionSaveProblem("Zip must be 5 digits.");
					}
				}
				catch (NumberFormatException ex)
				{
					throw new ExceptionSaveProblem("Zip must be an integer.");
				}
			}
			else
			{
				zip = null;
			}
			this.smsRegisteredStore.setStoreZip(zip);

			this.smsRegisteredStore.setBusinessIdentity(cboBusinessIdentity.getSelectedObject());
			this.smsRegisteredStore.setBusinessType(cboBusinessType.getSelectedObject());
			this.smsRegisteredStore.setCompanyType(cboCompanyType.getSelectedObject());
			this.smsRegisteredStore.setStockTickerAndExchange(txtStockTickerAndExchange.validateString());
			this.smsRegisteredStore.setBusinessRegistrationName(txtBusinessRegistrationName.validateString());
			this.smsRegisteredStore.setBusinessRegistrationNumberTaxEIN(txtBusinessRegistrationNumberTaxEIN.validateString());
			this.smsRegisteredStore.setBusinessRegistrationType(cboBusinessRegistrationType.getSelectedObject());

			this.smsRegisteredStore.setIndustry(txtIndustry.validateString());
			this.smsRegisteredStore.setWebsite(txtWebsite.validateString());
			this.smsRegisteredStore.setRegionsOfOperation(txtRegionOfOperations.validateString());

			this.smsRegisteredStore.setOwnerFirstName(txtOwnerFirstName.validateString());
			this.smsRegisteredStore.setOwnerLastName(txtOwnerLastName.validateString());
			this.smsRegisteredStore.setOwnerEmail(txtEmail.validateEmail());
			this.smsRegisteredStore.setOwnerTitle(txtPOCTitle.validateString());
			this.smsRegisteredStore.setOwnerPhoneNumber(txtPOCPhoneNumber.validateString());
			this.smsRegisteredStore.setOwnerJobPosition(cboPOCJobPosition.getSelectedObject());

			// The owner phone must be twelve characters containing exactly ten digits:
			// "215-555-0100" passes, "2155550100" fails on length and "215-555-01AB" fails on the
			// digit count. The value was already set on the record above, so a failure here leaves
			// it there, unsaved.
			String ownerPhoneNumber = txtPOCPhoneNumber.getText();
			if (ownerPhoneNumber.length() != 12)
				throw new ExceptionSaveProblem("Owner phone number must be 10 digits and in this format ###-###-#### or ###.###.####");
			String temp = Utils.numericOnly(ownerPhoneNumber, "");
			if (temp.length() != 10)
			{
				throw new ExceptionSaveProblem("Owner phone number must be 10 digits and in this format ###-###-#### or ###.###.####");
			}

			// Written before the completeness check so that partial input survives and can be
			// finished later.
			this.smsRegisteredStore.updateOrInsert(dbGlobal);
			try
			{
				valid = this.smsRegisteredStore.isValid();
			}
			catch (ExceptionSaveProblem ex)
			{
				Utils.showMessageError(ex);
				Utils.showMessageError("Your input has been saved, but there are errors."//
						+ "<br><br>Once the information is complete, you can begin the SMS Setup process."//
						+ "<br><br>This will popup each time you start the system. Alternatively, you can go to DASHBOARD, then SMS Module to complete this form.");
			}

			// Read again through SMSModule after every write; the returned record is not kept
			// here.
			SMSModule.getSMSRegisteredStore(true);
			if (closeWindow)
				setVisible(false);
		}
		catch (ExceptionSaveProblem ex)
		{
			Utils.showMessageError(ex);
		}

		return valid;
	}

	@Override
	protected void close()
	{
		super.close();
	}

	/**
	 * Reports whether the loaded record is complete. It throws when no record was loaded, for
	 * example with no user or a null store. A validation problem is printed and reported as false.
	 */
	public boolean isSuccessful() throws ToroExceptionSMSBasic
	{
		boolean valid = false;
		try
		{
			if (smsRegisteredStore == null)
			{
				LOGGER.info("*******************************");
				throw new ToroExceptionSMSBasic("STORE COULD NOT BE LOADED. CONTACT SUPPORT! ERR-155820");
			}
			valid = smsRegisteredStore.isValid();
		}
		catch (ExceptionSaveProblem e)
		{
			e.printStackTrace();
		}
		return valid;
	}

	/**
	 * Selection, clicks and drag-and-drop on the IP address table need no handling in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}
}
