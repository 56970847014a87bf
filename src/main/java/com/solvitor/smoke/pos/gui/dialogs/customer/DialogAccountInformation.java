/*
 * Shows one customer account in a fixed-position Swing dialog and lets an operator edit it, along
 * with the payroll and access settings of an employee user when one is linked to the account. The
 * constructor loads the linked user and database handle, lays out every panel, fills the combos
 * and tables, copies the account into the fields, and then enables or hides controls according to
 * the viewer's access. Most edits stay in the fields until OK, when saveAccount validates them,
 * copies them into account and userViewing, and writes both. A few actions write at once. Cancel
 * clears account and userViewing so callers can tell it apart from a save.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.payrollModule.gui.DialogEmployeeHours;
import com.solvitor.modules.payrollModule.gui.DialogSalaryHours;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.api.CellProvider;
import com.solvitor.modules.smsModule.gui.DialogSMSConsent;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogAccountCreditCardsOnFile;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.mailchimp.MailChimp;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProviderFactory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customerService.DialogWishList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogPasswordInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupDiscountLevelsForAccountEdit;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcards;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;
import com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.DialogTransactionRoundingAccountPreferences;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessLevelSelector;
import com.solvitor.smoke.pos.gui.dialogs.user.userPreferences.DialogUserPreferences;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * Shared state is account, userViewing and db. account is null for a new account until saveAccount
 * builds one, userViewing is null for a customer with no linked user, and db is set only when the
 * dialog has a user. Each action opens a sub-dialog, waits on setVisible(true), then reads its
 * result back. Both tables get metadata built with this dialog passed in, and both address
 * selectors are constructed with this dialog.
 */
@SuppressWarnings("deprecation")
public class DialogAccountInformation extends SMoKEDialogWithEscape implements CallbackHBTable, PanelAddressViewerCallback
{
	private static final long serialVersionUID = -1972407047491328060L;


	/**
	 * Help text shown by each of the three "?" buttons beside the reason-length fields; it uses
	 * <br> line breaks.
	 */
	protected static final String HELP_REASON_LENGTH = "Provide a length of characters you want to require from this user for a reason.<br><br>If no reason is required, then put a zero.";



	//CORE
	private final HBPanel contentPanel = new HBPanel(new Object());

	//DATABASE
	private DatabaseAccessLocal db = null;
	
	
	//CUSTOMER STUFF
	private JTextField txtID;
	private HBTextField txtLastName;
	private HBTextField txtFirstName;
	private HBTextField txtEmail;
	private HBTextField txtPhoneNumber;
	/**
	 * Its first item is the literal "UNKNOWN", added in setupGUI. loadAccount selects it when the
	 * user has no provider, and saveAccount checks for it when reports are switched on.
	 */
	private JComboBox<String> cboServiceProvider = new JComboBox<String>();


	private HBTextField txtVirtualGiftCardBalance;
	
	private HBCheckBox chckbxActive = new HBCheckBox("Active");

	//OBJECTS
	private HBButton btnWishList = new HBButton("Wish List");
	/**
	 * The account being shown. It is null while a new account is being created, until saveAccount
	 * constructs one, and exit sets it to null again so that getAccount reports a cancel.
	 */
	private HBAccount account = null;
	/**
	 * The employee user linked to the account, loaded in setUser or created in setupGUI for a new
	 * employee. While it is null, the employee panels stay hidden and no user is saved.
	 */
	private HBUser userViewing = null;
	
	/**
	 * Filled with the active account levels in setupGUI. Once addListeners has run, each change
	 * calls levelChanged, which replaces the discount table.
	 */
	private JComboBox<AccountLevel> cboAccountLevel = new JComboBox<AccountLevel>();

	private HBTextField txtAccountOnHoldLimit;
	/**
	 * Holds AccountImportantDate rows. saveAccount passes every row to the account, while removing
	 * a saved row deletes it from the database at once.
	 */
	private HBTable tableImportantDates;

	
	private HBCheckBox chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts = new HBCheckBox("Apply Customer Discount even if it exceeds Max Discount for Item");


	private HBComboBox<RewardsProgram> cboRewardsProgram = new HBComboBox<RewardsProgram>("Rewards Program");
	
	private HBButton btnAdjustUserPreferences = new HBButton("User<br>Preferences");


	private HBCheckBox chkActiveEmployee = new HBCheckBox("Active Employee");

	private HBTextField txtCompLimit;
	private HBTextField txtRate;
	/**
	 * Disabled in setupGUI and re-enabled by setupSecurity only when access code 62 is granted.
	 * The same code governs the arrival notes area.
	 */
	private HBCheckBox chckbxNotifyOnArrival = new HBCheckBox("Notify via SMS On Arrival");
	private JTextArea txtNotificationNotes = new JTextArea();
	
	/**
	 * setupSecurity may disable this for an admin user's account that is not the viewer's own;
	 * otherwise it stays enabled as buildGUI left it.
	 */
	private HBButton btnSetPhoneNumber = new HBButton("Set Number");
	
	private HBCheckBox chckbxExcludeFromCredit = new HBCheckBox("Exclude From Credit Card Tips");
	private HBCheckBox chckbxSendReports = new HBCheckBox("Send Reports");
	private HBCheckBox cbSendInvoices = new HBCheckBox("Send Invoices");

	private HBCheckBox cbAutoPrintAccessCodes = new HBCheckBox("Auto Print Access Codes");
	private HBCheckBox cbReceivesCommission = new HBCheckBox("Receives Commission");
	


	private HBCheckBox chckbxRequireCashAmountToBeProvided = new HBCheckBox("Require Cash Amount to be Provided");

	private JTextArea txtNotes = new JTextArea();




	private HBPanel panelAccessLevel = new HBPanel("Access Level", true);
	private HBLabel lblAccessLevel = new HBLabel("Access Level");
	private HBButton btnAccessLevel = new HBButton("Change<br>Access Level");

	/**
	 * Placed on the same bounds as txtCompLimit, and setupSecurity makes it visible exactly when
	 * that field is hidden.
	 */
	private HBLabel lblAccessCompLimit = new HBLabel(true, "Must Setup<br>Access First");
	
	/**
	 * Visible only while the rate type is SALARY; rateTypeChanged shows and hides it.
	 */
	private HBPanel panelSalaryWeekSettings = new HBPanel("Salary Week Settings", true);
	private HBButton btnSalaryStatus = new HBButton("View<br>Salary Status");

	private HBButton btnViewPayroll = new HBButton("View<br>Payroll");
	
	private HBPanel panelEmployeeInformation = new HBPanel("Employee Information", true, true);
	
	private HBTable tableDiscounts;
	/**
	 * Holds only HOURLY and SALARY, added in setupGUI. Its listener, attached in buildGUI, runs
	 * rateTypeChanged on every selection, including selections made in code.
	 */
	private JComboBox<String> cboRateType = new JComboBox<String>();
	private HBButton btnChangeDiscount = new HBButton("*");
	private HBButton btnAddDiscount = new HBButton("+");
	private HBButton btnRemoveDiscount = new HBButton("-");

	private HBTextField txtDiscountLimit;
	private HBTextField txtCharsRequiredDiscountReason = new HBTextField("Required Discount Reason Length", 0, 200, true, false, true);
	
	private HBTextField txtCharsRequiredIncreaseQOH = new HBTextField("Required Increase QOH Reason Length", 0, 200, true, false, true);
	
	private HBTextField txtCharsRequiredDecreaseQOH = new HBTextField("Required Decrease QOH Reason Length", 0, 200, true, false, true);

	
	
	
	/**
	 * The father and mother combos are tri-state: index 0 is Unknown, 1 is Yes and 2 is No.
	 * getBooleanResult maps these indexes to null, true and false.
	 */
	private JComboBox<String> cboIsFather = new JComboBox<String>();
	private JComboBox<String> cboIsMother = new JComboBox<String>();
	
	private JTextField txtInstagramHandle;
	private JTextArea txtTransactionNote = new JTextArea();
	private HBCheckBox chckbxAllowManuallyInputted = new HBCheckBox("Allow Manually Inputted Birthdays To Count Towards Scans");
	
	private HBButton btnViewBirthDateEntries = new HBButton("View Birth<br>Date Entries");

	private HBTextField txtWeeksInSalaryPeriod;
	private HBTextField txtHoursExpectedInSalaryPeriod;


	private HBButton btnEditDate = new HBButton("*");
	private HBButton btnRemoveDate = new HBButton("-");
	
	private HBPanel panelEmployeeInformationSensitive = new HBPanel("Employee Information - Sensitive", true, true);
	private HBButton btnPaymentMethodsAndBillingSchedulesCNP = new HBButton("Credit Card Account<br>Payment Methods<br>& Billing Schedule");




	/**
	 * Built in buildGUI with the viewing user. setupGUI points it at the account, which may be
	 * null for a new account.
	 */
	private PanelTag panelTag = null;

	/**
	 * Set in loadAccount: green with the provider name for a mobile number, red with a warning
	 * when the number is not mobile.
	 */
	private HBLabel lblCellProviderStatus = new HBLabel();
	private HBButton btnInstagram = new HBButton("Set Instagram Handle");
	
	private HBButton btnViewSendTextMessages = new HBButton("SMS");

	/**
	 * updateSMSConsentStatusButton recomputes its label from the account's consent status, and its
	 * action, smsConsentButtonAction, branches on the same status.
	 */
	private HBButton btnSMSSendWelcomeOrOptOut = new HBButton("Opt Out");

	//PANELS
	

	private PanelAddressSelector panelAddressBilling = new PanelAddressSelector(this, 2);
	/**
	 * The billing selector above is built with id 2 and this one with id 3; those are the panelId
	 * values setAddress tests. loadAccount fills both selectors and saveAccount reads their
	 * address ids.
	 */
	private PanelAddressSelector panelAddressShipping = new PanelAddressSelector(this, 3);

	/**
	 * Both scroll panes exist before buildGUI places them. buildTables later puts each HBTable
	 * into its viewport.
	 */
	private JScrollPane scrollPaneDiscounts = new JScrollPane();
	private JScrollPane scrollPaneDates = new JScrollPane();
	private HBCheckBox cbVirtualGiftCardUsable = new HBCheckBox("Virtual GC<br>Available");



	/**
	 * Opens an existing customer without creating an employee and with no access level.
	 */
	public DialogAccountInformation(HBUser userAccessingWindow, HBAccount account)
	{
		this(userAccessingWindow, account, false, null);
	}
	/**
	 * Passes access level 4 through. It only takes effect when createNewEmployee is true and the
	 * account has no linked user.
	 */
	public DialogAccountInformation(HBUser userAccessingWindow, HBAccount account, boolean createNewEmployee)
	{
		this(userAccessingWindow, account, createNewEmployee, 4);
	}
	/**
	 * Builds the dialog in a fixed order: setUser runs before buildGUI, the tables exist before
	 * setupGUI loads rows into them, and addListeners runs last.
	 */
	public DialogAccountInformation(HBUser userAccessingWindow, HBAccount account, boolean createNewEmployee, Integer accessLevel)
	{
		super(userAccessingWindow);
		this.account = account;
		// With no inherited user, only the layout is built. db, userViewing, the tables, and the
		// level and rewards listeners all stay unset.
		if(user != null)
		{
			setUser();
			setAccesses();
		}

		buildGUI();

		// buildTables must come before setupGUI because loadAccount adds rows to both tables.
		// addListeners comes after it so that the combos filled and selected in code do not
		// trigger levelChanged or setEmailRequired while the fields are still loading.
		if(user != null)
		{
			buildTables();
			setupGUI(createNewEmployee, accessLevel);
			addListeners();
		}



	}
	/**
	 * Creates both tables from metadata built with this dialog passed in, then places them in the
	 * scroll panes from buildGUI. The dates table uses AccountImportantDate.MDI_BASIC, one of the
	 * two indexes the single-click handler reacts to.
	 */
	private void buildTables() 
	{
		//DISCOUNTS
		HBTableMetaData metaData = ProductTypeDiscount.getMetaData(user, this, ProductTypeDiscount.MDI_BASIC);
		tableDiscounts = new HBTable(metaData);
		scrollPaneDiscounts.setViewportView(tableDiscounts);

		//IMPORTANT DATES
		metaData = AccountImportantDate.getMetaData(user, this, AccountImportantDate.MDI_BASIC);
		tableImportantDates = new HBTable(metaData);
		scrollPaneDates.setViewportView(tableImportantDates);
	}
	/**
	 * Loads the user linked to the account, which may be null for customers who are not employees
	 * and is null for a new account (no account yet).
	 */
	private void setUser() 
	{
		// This is the only place db is assigned, so every later database call relies on the
		// constructor having had a user.
		db = SmokeUtils.getDB();
		if(account != null)
		{
			// With no account there is nothing to look up, and userViewing stays null.
			userViewing = db.getUserForAccount(account);
		}
				
		LOGGER.info("User Loaded for Account: " + userViewing);
	}
	/**
	 * Registers with the superclass, through addAccesses, the access codes this dialog consults.
	 * The numeric codes are passed as they stand, mixed with named constants.
	 */
	private void setAccesses() {
		super.addAccesses(AC.AC_VIEW_USER_INFORMATION_BASIC);
		super.addAccesses(73);
		super.addAccesses(71);
		super.addAccesses(64);
		super.addAccesses(69);
		super.addAccesses(60);
		super.addAccesses(68);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS);
		super.addAccesses(58);
		super.addAccesses(AC.AC_VIEW_USER_INFORMATION_SENSITIVE);
		super.addAccesses(59);
		super.addAccesses(72);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_PAY_RATE_TYPE);
		super.addAccesses(55);
		super.addAccesses(AC.AC_FORCE_OPT_OUT);
		super.addAccesses(57);
		super.addAccesses(53);
		super.addAccesses(61);
		super.addAccesses(65);
		super.addAccesses(AC.AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_REQUIRE_DISCOUNT_REASON);
		super.addAccesses(AC.AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS);
		super.addAccesses(63);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_BASIC);
		super.addAccesses(62);
		super.addAccesses(67);
		super.addAccesses(73);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_SEND_INVOICES);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_BASIC_FOR_OTHERS);
		super.addAccesses(66);
		super.addAccesses(56);
		super.addAccesses(70);
		super.addAccesses(14);
		super.addAccesses(AC.AC_VIEW_USER_INFORMATION_BASIC_FOR_OTHERS);
		super.addAccesses(AC.AC_EDIT_USER_INFORMATION_SENSITIVE);
	}

	private void buildGUI()
	{
		// Every panel uses a null layout, so each component is placed by absolute bounds inside a
		// 1577 by 1000 window. Moving a component means editing its numbers by hand.
		setBounds(1, 1, 1577, 1000);
		Utils.centerOnScreenHorizontally(this);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		HBPanel panelContact = new HBPanel("Account Contact Information", true, true);
		panelContact.setBounds(20, 22, 690, 393);
		contentPanel.add(panelContact);
		panelContact.setLayout(null);

		//FIRST NAME
		HBLabel lblFirstName = new HBLabel(true, true, "First<br>Name");
		lblFirstName.setBounds(20, 62, 46, 27);
		panelContact.add(lblFirstName);
		lblFirstName.setHorizontalAlignment(SwingConstants.RIGHT);

		//LAST NAME
		txtLastName = new HBTextField("Last Name", 1, true, false);
		txtLastName.setBounds(413, 62, 260, 27);
		panelContact.add(txtLastName);
		txtLastName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Pressing Enter in either name field recomputes the derived ID. Setting a phone number
		// and saving also recompute it.
		txtLastName.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				updateId();
			}
		});
		txtLastName.setColumns(10);
		txtFirstName = new HBTextField("First Name", 1, true, true);
		txtFirstName.setBounds(73, 62, 276, 27);
		panelContact.add(txtFirstName);
		txtFirstName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtFirstName.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				updateId();
			}
		});
		txtFirstName.setColumns(10);

		//EMAIL
		txtEmail = new HBTextField("Email", 6, true, false);
		txtEmail.setBounds(73, 100, 600, 27);
		panelContact.add(txtEmail);
		txtEmail.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtEmail.setColumns(10);

		//PHONE NUMBER
		txtPhoneNumber = new HBTextField("Phone Number", 5, true, true);
		// The phone field is display only. The number changes only through the Set Number button,
		// so the opt-out and provider steps in setPhoneNumber run on every change.
		txtPhoneNumber.setEditable(false);
		txtPhoneNumber.setEnabled(false);
		txtPhoneNumber.setBounds(73, 138, 119, 27);
		panelContact.add(txtPhoneNumber);



		txtPhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtPhoneNumber.setColumns(10);
		HBLabel lblLastName = new HBLabel(true, true, "Last<br>Name");
		lblLastName.setBounds(359, 62, 44, 27);
		panelContact.add(lblLastName);
		lblLastName.setHorizontalAlignment(SwingConstants.RIGHT);
		HBLabel lblEmail = new HBLabel("Email");
		lblEmail.setBounds(20, 100, 46, 14);
		panelContact.add(lblEmail);
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
		HBLabel lblPhoneNumber = new HBLabel(true, true, "Phone<br>Number");
		lblPhoneNumber.setBounds(10, 138, 56, 27);
		panelContact.add(lblPhoneNumber);
		lblPhoneNumber.setHorizontalAlignment(SwingConstants.RIGHT);

		//ID
		txtID = new JTextField();
		txtID.setHorizontalAlignment(SwingConstants.CENTER);
		txtID.setBounds(73, 24, 84, 27);
		panelContact.add(txtID);
		txtID.setFont(new Font("Consolas", Font.PLAIN, 20));
		// Disabled because updateId derives its text from the names and phone number; it is not
		// typed.
		txtID.setEnabled(false);
		txtID.setColumns(10);
		
		HBLabel lblId = new HBLabel("ID");
		lblId.setBounds(20, 24, 46, 27);
		panelContact.add(lblId);
		lblId.setHorizontalAlignment(SwingConstants.RIGHT);


		chckbxActive.setBounds(601, 24, 72, 23);
		panelContact.add(chckbxActive);
		// Default for a new account; loadAccount overwrites it from an existing account.
		chckbxActive.setSelected(true);



		//SMS BUTTON - SEND TEXT & VIEW MESSAGES
		btnViewSendTextMessages.setSmallButton();
		btnViewSendTextMessages.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewSendTextMessages();
			}
		});

		btnViewSendTextMessages.setBounds(522, 138, 70, 27);
		panelContact.add(btnViewSendTextMessages);
		
		txtInstagramHandle = new JTextField();
		txtInstagramHandle.setEditable(false);
		txtInstagramHandle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtInstagramHandle.setColumns(10);
		txtInstagramHandle.setBounds(73, 356, 269, 27);
		panelContact.add(txtInstagramHandle);

		HBLabel lblInstagramHandle = new HBLabel(true, true, "Instagram<br>Handle");
		lblInstagramHandle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInstagramHandle.setBounds(6, 356, 62, 27);
		panelContact.add(lblInstagramHandle);

		btnInstagram.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				setInstagramHandle();
			}
		});

		btnInstagram.setFontSize(16);
		btnInstagram.setEnabled(true);
		btnInstagram.setBorderWidth(2);
		btnInstagram.setBounds(348, 356, 332, 27);
		panelContact.add(btnInstagram);
		
		
		lblCellProviderStatus.setHorizontalAlignment(SwingConstants.CENTER);
		
		lblCellProviderStatus.setBounds(294, 138, 218, 27);
		panelContact.add(lblCellProviderStatus);

		btnSetPhoneNumber.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{		
				setPhoneNumber();
			}
		});
		
		btnSetPhoneNumber.setFontSize(16);
		btnSetPhoneNumber.setEnabled(true);
		btnSetPhoneNumber.setBorderWidth(2);
		btnSetPhoneNumber.setBounds(202, 138, 92, 27);
		panelContact.add(btnSetPhoneNumber);

		
		btnSMSSendWelcomeOrOptOut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				smsConsentButtonAction();
			}
		});

		btnSMSSendWelcomeOrOptOut.setSmallButton();
		btnSMSSendWelcomeOrOptOut.setBounds(601, 138, 72, 27);
		panelContact.add(btnSMSSendWelcomeOrOptOut);




		panelAddressBilling.setBounds(10, 176, 332, 171);
		panelContact.add(panelAddressBilling);

		

		panelAddressShipping.setBounds(348, 176, 332, 171);
		panelContact.add(panelAddressShipping);
		
		HBLabel lblLockerNumber = new HBLabel(true, true, "Locker<br>Number");
		lblLockerNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLockerNumber.setBounds(348, 24, 57, 27);
		panelContact.add(lblLockerNumber);
		
		txtLockerNumber = new JTextField();
		txtLockerNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtLockerNumber.setColumns(10);
		txtLockerNumber.setBounds(412, 24, 183, 27);
		panelContact.add(txtLockerNumber);
		
		HBLabel lblPin = new HBLabel(true, true, "Customer Interface<br>PIN Number");
		lblPin.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPin.setBounds(145, 23, 138, 29);
		panelContact.add(lblPin);
		
		txtPIN = new JTextField();
		txtPIN.setHorizontalAlignment(SwingConstants.CENTER);
		txtPIN.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtPIN.setBounds(294, 24, 55, 27);
		panelContact.add(txtPIN);
		

		//IMPORTANT DATES
		HBPanel panelImportantDates = new HBPanel("Important Dates", true, true);
		panelImportantDates.setBounds(720, 426, 437, 317);
		contentPanel.add(panelImportantDates);
		panelImportantDates.setLayout(null);

		scrollPaneDates.setBounds(12, 20, 350, 181);
		panelImportantDates.add(scrollPaneDates);
		
		HBButton btnAddDate = new HBButton("+");
		btnAddDate.setFont(new Font("Tahoma", Font.BOLD, 20));
		btnAddDate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dateAdd();
			}
		});
		btnAddDate.setBounds(372, 20, 53, 53);
		panelImportantDates.add(btnAddDate);


		
		btnEditDate.setFont(new Font("Tahoma", Font.BOLD, 20));
		btnEditDate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dateEdit();
			}
		});
		btnEditDate.setBounds(372, 84, 53, 53);
		panelImportantDates.add(btnEditDate);


		btnRemoveDate.setBounds(372, 148, 53, 53);
		panelImportantDates.add(btnRemoveDate);
		btnRemoveDate.setFont(new Font("Tahoma", Font.BOLD, 20));
		
		// Both tri-state combos show Unknown, Yes, No in that order. The mother labels come from
		// BooleanUtils yes/no strings with the first letter capitalised, giving the same words,
		// and only the selected index is read back.
		cboIsFather.setModel(new DefaultComboBoxModel<String>(new String[] {"Unknown", "Yes", "No"}));
		cboIsFather.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboIsFather.setBounds(307, 238, 118, 27);
		panelImportantDates.add(cboIsFather);
		
		HBLabel lblFatherLabel = new HBLabel(true, true, "Is Father");
		lblFatherLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFatherLabel.setBounds(256, 238, 46, 27);
		panelImportantDates.add(lblFatherLabel);
		
		cboIsMother.setModel(new DefaultComboBoxModel<String>(new String[] {"Unknown", Utils.capatalizeFirstLetter(BooleanUtils.toStringYesNo(true)), Utils.capatalizeFirstLetter(BooleanUtils.toStringYesNo(false))}));
		cboIsMother.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboIsMother.setBounds(307, 276, 118, 27);
		panelImportantDates.add(cboIsMother);
		
	
		
		HBLabel isMotherLabel = new HBLabel(true, true, "Is Mother");
		isMotherLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		isMotherLabel.setBounds(256, 276, 46, 27);
		panelImportantDates.add(isMotherLabel);
		
		chckbxAllowManuallyInputted.setBounds(12, 208, 419, 23);
		panelImportantDates.add(chckbxAllowManuallyInputted);
		
		btnViewBirthDateEntries.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewBirthDateEntries();
			}
		});
		btnViewBirthDateEntries.setFont(new Font("Tahoma", Font.BOLD, 20));
		btnViewBirthDateEntries.setBounds(12, 238, 234, 65);
		panelImportantDates.add(btnViewBirthDateEntries);


		btnRemoveDate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeImportantDate();
			}
		});

		//PANEL FOR DISCOUNTS
		HBPanel panelDiscountLevels = new HBPanel("Account Priveleges", true, true);
		panelDiscountLevels.setLayout(null);
		panelDiscountLevels.setBounds(720, 22, 437, 393);
		contentPanel.add(panelDiscountLevels);


		cboAccountLevel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboAccountLevel.setBounds(12, 24, 354, 27);
		panelDiscountLevels.add(cboAccountLevel);

		scrollPaneDiscounts.setBounds(12, 62, 354, 238);
		panelDiscountLevels.add(scrollPaneDiscounts);

		
		btnAddDiscount.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addDiscount();
			}
		});
		btnAddDiscount.setFont(new Font("Tahoma", Font.BOLD, 20));
		btnAddDiscount.setBounds(374, 64, 53, 53);
		panelDiscountLevels.add(btnAddDiscount);

		btnRemoveDiscount.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeDiscount();
			}
		});
		btnRemoveDiscount.setFont(new Font("Tahoma", Font.BOLD, 20));
		btnRemoveDiscount.setBounds(374, 192, 53, 53);
		panelDiscountLevels.add(btnRemoveDiscount);


		btnChangeDiscount.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editDiscount();
			}
		});
		btnChangeDiscount.setFont(new Font("Tahoma", Font.BOLD, 20));
		btnChangeDiscount.setBounds(374, 128, 53, 53);
		panelDiscountLevels.add(btnChangeDiscount);


		

		chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts.setVerticalAlignment(SwingConstants.TOP);
		chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts.setBounds(12, 301, 291, 36);
		panelDiscountLevels.add(chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts);
		chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		
		
		cboRewardsProgram.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboRewardsProgram.setBounds(78, 355, 349, 27);
		panelDiscountLevels.add(cboRewardsProgram);
		
		HBLabel lblRewardsProgram = new HBLabel(true, true, "Rewards<br>Program");
		lblRewardsProgram.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRewardsProgram.setBounds(12, 355, 56, 27);
		panelDiscountLevels.add(lblRewardsProgram);


		
		
		

		//PANEL FOR EMPLOYEE INFORMATION
		
		panelEmployeeInformation.setLayout(null);
		
		panelEmployeeInformation.setBounds(1167, 22, 384, 393);
		contentPanel.add(panelEmployeeInformation);

		btnViewPayroll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewPayroll();
			}
		});


		btnViewPayroll.setBounds(16, 109, 351, 72);
		panelEmployeeInformation.add(btnViewPayroll);


		HBButton btnChangePassword = new HBButton("Change<br>Password");
		btnChangePassword.setBorderWidth(2);
		btnChangePassword.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				passwordChange();
			}
		});


		btnChangePassword.setBounds(16, 26, 351, 72);
		panelEmployeeInformation.add(btnChangePassword);

		cboServiceProvider.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboServiceProvider.setBounds(74, 273, 293, 27);
		panelEmployeeInformation.add(cboServiceProvider);

		HBLabel lblServiceProvider = new HBLabel(true, true, "Service<br>Provider");
		lblServiceProvider.setBounds(15, 273, 51, 27);
		panelEmployeeInformation.add(lblServiceProvider);
		lblServiceProvider.setHorizontalAlignment(SwingConstants.RIGHT);


		

		btnAdjustUserPreferences.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						adjustUserPreferences();
					}
				});

		btnAdjustUserPreferences.setBounds(16, 192, 351, 72);
		panelEmployeeInformation.add(btnAdjustUserPreferences);
		
				
		panelSalaryWeekSettings.setBounds(16, 311, 356, 68);
		panelEmployeeInformation.add(panelSalaryWeekSettings);
		panelSalaryWeekSettings.setLayout(null);
		
		HBLabel lblWeeksInPeriod = new HBLabel(true, true, "Weeks in<br>Period");
		lblWeeksInPeriod.setVerticalAlignment(SwingConstants.TOP);
		lblWeeksInPeriod.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWeeksInPeriod.setBounds(5, 20, 60, 34);
		panelSalaryWeekSettings.add(lblWeeksInPeriod);
		
		HBLabel lblHoursRequired = new HBLabel(true, true, "Hours<br>Required");
		lblHoursRequired.setVerticalAlignment(SwingConstants.TOP);
		lblHoursRequired.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHoursRequired.setBounds(114, 20, 54, 34);
		panelSalaryWeekSettings.add(lblHoursRequired);
		
		txtWeeksInSalaryPeriod = new HBTextField("Weeks in Salary Period", 2, true, true);
		txtWeeksInSalaryPeriod.setMin(1);
		txtWeeksInSalaryPeriod.setMax(52);
		txtWeeksInSalaryPeriod.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtWeeksInSalaryPeriod.setBounds(75, 20, 29, 37);
		panelSalaryWeekSettings.add(txtWeeksInSalaryPeriod);
		
		txtHoursExpectedInSalaryPeriod = new HBTextField("Hours Required in Salary Period", 3, true, true);
		txtWeeksInSalaryPeriod.setMin(0);
		txtHoursExpectedInSalaryPeriod.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtHoursExpectedInSalaryPeriod.setBounds(178, 20, 54, 37);
		panelSalaryWeekSettings.add(txtHoursExpectedInSalaryPeriod);
		
		
		
		btnSalaryStatus.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewSalaryStatus();
			}
		});
		
		
		
		

		btnSalaryStatus.setFontSize(12);
		btnSalaryStatus.setBorderWidth(2);
		btnSalaryStatus.setBounds(242, 20, 104, 37);
		panelSalaryWeekSettings.add(btnSalaryStatus);

		

		
		
		


	
		
		HBPanel panelGeneralNotes = new HBPanel("General Account Notes", true, true);
		panelGeneralNotes.setLayout(null);
		panelGeneralNotes.setBounds(351, 426, 359, 235);
		contentPanel.add(panelGeneralNotes);

		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(12, 20, 335, 151);
		panelGeneralNotes.add(scrollPaneNotes);


		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 15));
		scrollPaneNotes.setViewportView(txtNotes);
		
		HBButton btnAddReminderFor = new HBButton("Add Reminder For Account");
		btnAddReminderFor.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addReminder();
			}
		});
		btnAddReminderFor.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnAddReminderFor.setBounds(12, 182, 335, 42);
		panelGeneralNotes.add(btnAddReminderFor);
		

		


		//BOTTOM BUTTONS

		//FAVORITES
		HBButton btnFavorites = new HBButton("Favorites");
		btnFavorites.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				viewFavorites();
			}
		});
		btnFavorites.setFontSize(20);
		btnFavorites.setBounds(1172, 852, 190, 42);
		contentPanel.add(btnFavorites);
		
		//WISH LIST
		btnWishList.setBounds(1172, 905, 190, 42);
		contentPanel.add(btnWishList);


		btnWishList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showWishList();
			}
		});


		btnWishList.setFont(new Font("Tahoma", Font.PLAIN, 19));

		//PUNCHCARD
		HBButton btnPunchcards = new HBButton("Punchcards");
		btnPunchcards.setBounds(972, 852, 190, 42);
		contentPanel.add(btnPunchcards);

		btnPunchcards.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewPunchcard();
			}
		});


		btnPunchcards.setFont(new Font("Tahoma", Font.PLAIN, 20));

		//TRANSACTIONS
		HBButton btnTransactions = new HBButton("Transactions");
		btnTransactions.setBounds(972, 905, 190, 42);
		contentPanel.add(btnTransactions);
		btnTransactions.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewTransactions();
			}
		});


		btnTransactions.setFont(new Font("Tahoma", Font.PLAIN, 20));

		//OK
		HBButton okButton = new HBButton("OK");
		okButton.setBounds(1372, 852, 176, 42);
		contentPanel.add(okButton);
		okButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// OK saves with the employee address check on and hides the dialog only if the
				// whole save succeeds.
				saveAccount(false, true);
			}
		});
		okButton.setActionCommand("OK");
		// OK is the root pane's default button.
		getRootPane().setDefaultButton(okButton);

		//CANCEL
		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.setBounds(1372, 905, 176, 42);
		contentPanel.add(cancelButton);
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel calls exit, which discards the dialog state instead of saving.
				exit();
			}
		});
		cancelButton.setActionCommand("Cancel");
		
		HBPanel panelFinancial = new HBPanel("Account Financial Information", true, true);
		panelFinancial.setLayout(null);
		panelFinancial.setBounds(20, 809, 690, 102);
		contentPanel.add(panelFinancial);
		
		HBLabel lblCredit = new HBLabel(true, true, "Virtual Gift Card Balance");
		lblCredit.setBounds(12, 27, 144, 27);
		panelFinancial.add(lblCredit);
		lblCredit.setHorizontalAlignment(SwingConstants.RIGHT);
		txtVirtualGiftCardBalance = new HBTextField("Credit", 3, true, false);
		
		txtVirtualGiftCardBalance.setBounds(166, 27, 117, 27);
		panelFinancial.add(txtVirtualGiftCardBalance);
		txtVirtualGiftCardBalance.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Read-only balance. loadAccount replaces this zero placeholder for an existing account.
		txtVirtualGiftCardBalance.setEnabled(false);
		txtVirtualGiftCardBalance.setText("000000.00");
		txtVirtualGiftCardBalance.setColumns(10);
		
		txtAccountOnHoldLimit = new HBTextField("Account<br>On Hold<br>Limit", 3, true, true);
		
		txtAccountOnHoldLimit.setBounds(166, 63, 117, 27);
		panelFinancial.add(txtAccountOnHoldLimit);
		txtAccountOnHoldLimit.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtAccountOnHoldLimit.setText("0");
		txtAccountOnHoldLimit.setEnabled(false);
		txtAccountOnHoldLimit.setColumns(10);
		// The on-hold limit accepts 0 to 1,000,000 as a double. It starts disabled until
		// setupSecurity checks access code 64.
		txtAccountOnHoldLimit.setMinDouble(0d);
		txtAccountOnHoldLimit.setMaxDouble(1000000d);

		HBLabel lblcreditlimit = new HBLabel(true, true, "Account On Hold Limit");
		lblcreditlimit.setBounds(12, 65, 144, 25);
		panelFinancial.add(lblcreditlimit);
		lblcreditlimit.setHorizontalAlignment(SwingConstants.RIGHT);

		//CREDIT CARD NOT PRESENT
				
		btnPaymentMethodsAndBillingSchedulesCNP.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setupCreditCardAccounts();
			}
		});
		btnPaymentMethodsAndBillingSchedulesCNP.setFontSize(12);
		btnPaymentMethodsAndBillingSchedulesCNP.setBounds(404, 27, 133, 63);
		panelFinancial.add(btnPaymentMethodsAndBillingSchedulesCNP);
		
		HBButton btnRoundingProfile = new HBButton("View<br>Change Rounding<br>Profile");
		btnRoundingProfile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewChangeRoundingProfile();
			}
		});
		btnRoundingProfile.setFontSize(12);
		btnRoundingProfile.setBounds(547, 27, 133, 63);
		panelFinancial.add(btnRoundingProfile);
		
		
		cbVirtualGiftCardUsable.setBounds(289, 27, 97, 27);
		panelFinancial.add(cbVirtualGiftCardUsable);
		
		
		HBPanel panelSmsArrival = new HBPanel("SMS Arrival Notification", true, true);
		panelSmsArrival.setLayout(null);
		panelSmsArrival.setBounds(351, 672, 359, 126);
		contentPanel.add(panelSmsArrival);
		
		HBLabel lblNotificationNotes = new HBLabel("Notification Notes");
		lblNotificationNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblNotificationNotes.setBounds(15, 44, 134, 17);
		panelSmsArrival.add(lblNotificationNotes);
		

		chckbxNotifyOnArrival.setBounds(10, 18, 201, 27);
		panelSmsArrival.add(chckbxNotifyOnArrival);
		
		JScrollPane scrollPaneNotificationNotes = new JScrollPane();
		scrollPaneNotificationNotes.setBounds(12, 62, 335, 53);
		panelSmsArrival.add(scrollPaneNotificationNotes);

		txtNotificationNotes.setWrapStyleWord(true);
		txtNotificationNotes.setLineWrap(true);
		txtNotificationNotes.setFont(new Font("Monospaced", Font.PLAIN, 15));
		scrollPaneNotificationNotes.setViewportView(txtNotificationNotes);
		
		panelEmployeeInformationSensitive.setBounds(1167, 426, 384, 387);
		contentPanel.add(panelEmployeeInformationSensitive);
		panelEmployeeInformationSensitive.setLayout(null);
		
		
		chkActiveEmployee.setBounds(18, 23, 140, 23);
		panelEmployeeInformationSensitive.add(chkActiveEmployee);
		chkActiveEmployee.setSelected(true);
		// Starts checked and disabled. setupSecurity enables it under access code 68, and
		// loadAccount sets it from the user.
		chkActiveEmployee.setEnabled(false);
	

		
		panelAccessLevel.setBounds(18, 49, 357, 61);
		panelEmployeeInformationSensitive.add(panelAccessLevel);
		panelAccessLevel.setLayout(null);

		btnAccessLevel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeAccessLevel();
			}
		});
		
		btnAccessLevel.setFontSize(12);
		btnAccessLevel.setBorderWidth(2);
		btnAccessLevel.setBounds(223, 14, 124, 38);
		panelAccessLevel.add(btnAccessLevel);
		

		lblAccessLevel.setFontSize(22);
		lblAccessLevel.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccessLevel.setBounds(10, 15, 203, 38);
		panelAccessLevel.add(lblAccessLevel);

		HBLabel lblCompLimit = new HBLabel(true, true, "Comp<br>Limit");
		lblCompLimit.setBounds(212, 19, 49, 27);
		panelEmployeeInformationSensitive.add(lblCompLimit);
		lblCompLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCompLimit = new HBTextField("Comp Limit", 3, true, true);
		
		txtCompLimit.setBounds(271, 19, 104, 27);
		panelEmployeeInformationSensitive.add(txtCompLimit);
		
		txtCompLimit.setMin(0);
		txtCompLimit.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtCompLimit.setText("0");
		txtCompLimit.setEnabled(false);
		txtCompLimit.setColumns(10);
		txtDiscountLimit = new HBTextField("Discount Limit", 2, true, true);

		txtDiscountLimit.setBounds(78, 158, 63, 27);
		panelEmployeeInformationSensitive.add(txtDiscountLimit);
		txtDiscountLimit.setMin(0);
		txtDiscountLimit.setMax(100);
		txtDiscountLimit.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtDiscountLimit.setEnabled(false);
		txtDiscountLimit.setColumns(10);
		
		txtRate = new HBTextField("Pay Rate", 3, true, true);
		txtRate.setBounds(78, 120, 104, 27);
		panelEmployeeInformationSensitive.add(txtRate);
		txtRate.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtRate.setEnabled(false);
		txtRate.setColumns(10);
		HBLabel lblRate = new HBLabel(true, true, "Rate");
		lblRate.setBounds(19, 120, 49, 27);
		panelEmployeeInformationSensitive.add(lblRate);
		lblRate.setVerticalAlignment(SwingConstants.TOP);
		lblRate.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblRateType = new HBLabel(true, true, "Rate<br>Type");
		lblRateType.setBounds(191, 113, 51, 34);
		panelEmployeeInformationSensitive.add(lblRateType);
		lblRateType.setHorizontalAlignment(SwingConstants.RIGHT);

		cboRateType.setBounds(252, 120, 118, 27);
		panelEmployeeInformationSensitive.add(cboRateType);
		cboRateType.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				rateTypeChanged();
			}
		});
		cboRateType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		

		chckbxSendReports.setBounds(258, 332, 117, 23);
		panelEmployeeInformationSensitive.add(chckbxSendReports);
		chckbxSendReports.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				sendReportsSelected();
			}
		});
		chckbxSendReports.setFont(new Font("Tahoma", Font.BOLD, 13));
		chckbxSendReports.setEnabled(false);

		chckbxExcludeFromCredit.setBounds(14, 192, 232, 23);
		panelEmployeeInformationSensitive.add(chckbxExcludeFromCredit);
		chckbxExcludeFromCredit.setFont(new Font("Tahoma", Font.BOLD, 13));
		chckbxExcludeFromCredit.setEnabled(false);

		chckbxRequireCashAmountToBeProvided.setBounds(14, 212, 279, 23);
		panelEmployeeInformationSensitive.add(chckbxRequireCashAmountToBeProvided);
		
		chckbxRequireCashAmountToBeProvided.setFont(new Font("Tahoma", Font.BOLD, 13));
		
			
		
		


		// Shares txtCompLimit's bounds, so the two overlap and their visibility decides which one
		// shows.
		lblAccessCompLimit.setBounds(271, 19, 104, 27);
		panelEmployeeInformationSensitive.add(lblAccessCompLimit);
		lblAccessCompLimit.setFontColor(Constants.RED);
		
		
		
		cbSendInvoices.setFont(new Font("Tahoma", Font.BOLD, 13));
		cbSendInvoices.setEnabled(false);
		cbSendInvoices.setBounds(258, 352, 117, 23);
		panelEmployeeInformationSensitive.add(cbSendInvoices);
		
		
		HBLabel lblDiscountLimit = new HBLabel(true, true, "Discount<br>Limit");
		lblDiscountLimit.setBounds(10, 158, 58, 27);
		panelEmployeeInformationSensitive.add(lblDiscountLimit);
		lblDiscountLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		

		cbAutoPrintAccessCodes.setFont(new Font("Tahoma", Font.BOLD, 13));
		cbAutoPrintAccessCodes.setBounds(14, 232, 279, 23);
		cbAutoPrintAccessCodes.setEnabled(false);
		panelEmployeeInformationSensitive.add(cbAutoPrintAccessCodes);

		
		HBPanel panelCharsRequired = new HBPanel("Characters Required", true);
		panelCharsRequired.setBounds(18, 287, 232, 88);
		panelEmployeeInformationSensitive.add(panelCharsRequired);
		panelCharsRequired.setLayout(null);

		HBLabel lblDiscountReason = new HBLabel(true, true, "Discount Reason");
		lblDiscountReason.setBounds(10, 23, 107, 17);
		panelCharsRequired.add(lblDiscountReason);
		lblDiscountReason.setVerticalAlignment(SwingConstants.TOP);
		lblDiscountReason.setHorizontalAlignment(SwingConstants.RIGHT);
		

		txtCharsRequiredDiscountReason.setHorizontalAlignment(SwingConstants.CENTER);
		txtCharsRequiredDiscountReason.setFontSize(14);
		txtCharsRequiredDiscountReason.setBounds(121, 23, 63, 17);
		panelCharsRequired.add(txtCharsRequiredDiscountReason);
		txtCharsRequiredDiscountReason.setEnabled(false);
		
		HBButton btnDiscountReasonHelp = new HBButton("?");
		btnDiscountReasonHelp.setBounds(188, 23, 30, 17);
		panelCharsRequired.add(btnDiscountReasonHelp);
		btnDiscountReasonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showMessage(HELP_REASON_LENGTH);
			}			
		});
		btnDiscountReasonHelp.setFontSize(14);
		btnDiscountReasonHelp.setEnabled(true);
		btnDiscountReasonHelp.setBorderWidth(1);
		
		HBLabel lblIncreaseQOH = new HBLabel(true, true, "Increase QOH");
		lblIncreaseQOH.setBounds(10, 43, 107, 17);
		panelCharsRequired.add(lblIncreaseQOH);
		lblIncreaseQOH.setVerticalAlignment(SwingConstants.TOP);
		lblIncreaseQOH.setHorizontalAlignment(SwingConstants.RIGHT);

		txtCharsRequiredIncreaseQOH.setHorizontalAlignment(SwingConstants.CENTER);
		txtCharsRequiredIncreaseQOH.setFontSize(14);
		txtCharsRequiredIncreaseQOH.setBounds(121, 43, 63, 17);
		panelCharsRequired.add(txtCharsRequiredIncreaseQOH);
		txtCharsRequiredIncreaseQOH.setEnabled(false);
		
					
		HBLabel lblDecreaseQOH = new HBLabel(true, true, "Decrease QOH");
		lblDecreaseQOH.setBounds(10, 63, 107, 17);
		panelCharsRequired.add(lblDecreaseQOH);
		lblDecreaseQOH.setVerticalAlignment(SwingConstants.TOP);
		lblDecreaseQOH.setHorizontalAlignment(SwingConstants.RIGHT);

		txtCharsRequiredDecreaseQOH.setHorizontalAlignment(SwingConstants.CENTER);
		txtCharsRequiredDecreaseQOH.setFontSize(14);
		txtCharsRequiredDecreaseQOH.setBounds(121, 63, 63, 17);
		panelCharsRequired.add(txtCharsRequiredDecreaseQOH);
		txtCharsRequiredDecreaseQOH.setEnabled(false);
		
		HBButton btnDecreaseQOHHelp = new HBButton("?");
		btnDecreaseQOHHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showMessage(HELP_REASON_LENGTH);
			}			
		});
		btnDecreaseQOHHelp.setBounds(188, 63, 30, 17);
		panelCharsRequired.add(btnDecreaseQOHHelp);
		btnDecreaseQOHHelp.setFontSize(14);
		btnDecreaseQOHHelp.setEnabled(true);
		btnDecreaseQOHHelp.setBorderWidth(1);
		
		HBButton btnIncreaseQOHHelp = new HBButton("?");
		btnIncreaseQOHHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showMessage(HELP_REASON_LENGTH);
			}			
		});
		btnIncreaseQOHHelp.setBounds(188, 43, 30, 17);
		panelCharsRequired.add(btnIncreaseQOHHelp);
		btnIncreaseQOHHelp.setFontSize(14);
		btnIncreaseQOHHelp.setEnabled(true);
		btnIncreaseQOHHelp.setBorderWidth(1);
		
		
		cbReceivesCommission.setEnabled(false);
		cbReceivesCommission.setFont(new Font("Tahoma", Font.BOLD, 13));
		cbReceivesCommission.setBounds(14, 252, 206, 23);
		panelEmployeeInformationSensitive.add(cbReceivesCommission);
		
		

		
		cbSendInvoices.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Invoices need an email, so toggling this recalculates whether the email field is
				// required.
				setEmailRequired();
			}
		});
		
		
			
		
		// Built with the inherited user. Because this runs even when the constructor had no user,
		// it can receive null.
		panelTag = new PanelTag(user, 1); 
		panelTag.setBounds(20, 426, 321, 235);
		contentPanel.add(panelTag);
		

		

		HBPanel panelTransactionNote = new HBPanel("Popup Note @ Start of Transaction", true, true);
		panelTransactionNote.setLayout(null);
		panelTransactionNote.setBounds(20, 672, 321, 126);
		contentPanel.add(panelTransactionNote);
		
		JScrollPane scrollPaneTransactionNote = new JScrollPane();
		scrollPaneTransactionNote.setBounds(10, 22, 301, 93);
		panelTransactionNote.add(scrollPaneTransactionNote);
		scrollPaneTransactionNote.setViewportView(txtTransactionNote);
		


	}

	/**
	 * Opens the rounding preferences for the current account. An ExceptionSmokeBasic thrown while
	 * building that dialog is shown as an error instead of being propagated.
	 */
	protected void viewChangeRoundingProfile() 
	{
		try 
		{
			DialogTransactionRoundingAccountPreferences d = new DialogTransactionRoundingAccountPreferences(user, account);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		catch (ExceptionSmokeBasic e) 
		{
			Utils.showMessageError(e);
			
		}
		
	}
	protected void showMessage(String string) 
	{
		Utils.showMessageInformation(string);
	}

	/**
	 * Email is required when invoices are sent, when the account has a linked employee user, or
	 * when the selected rewards program requires email consent; evaluation stops at the first true
	 * term. This runs from the invoices checkbox, the rewards combo listener and loadAccount.
	 */
	protected void setEmailRequired()
	{
		try
		{
			// An ExceptionSaveProblem from this line is shown as an error, and the caller carries
			// on.
			txtEmail.setRequireValue(cbSendInvoices.isSelected() || userViewing != null || ((RewardsProgram) cboRewardsProgram.getSelectedHBObject()).isRequireEmailConsentForRewards());		
		}
		catch (ExceptionSaveProblem e)
		{
			Utils.showMessageError(e);
		}
		
	}
	/**
	 * Branches on the account's SMS consent status, treating null as 0. Status 4 leads to a
	 * confirmed opt-out with a reason, status 3 opens the consent dialog, and any other value
	 * sends a welcome invitation. Returns whether something changed, and refreshes the button
	 * label on every path. Expects account to be non-null.
	 */
	protected boolean smsConsentButtonAction() 
	{
		boolean success = false;
		Integer smsConsent = account.getConsentStatus();
		if(smsConsent == null) smsConsent = 0;
		if(smsConsent.equals(4))
		{
			int answer = Utils.getUserResponseYesOrNo(this, "Opt Out", "Are you sure you want to opt out this customer?");
			if(answer == JOptionPane.YES_OPTION)
			{
				// The opt-out is recorded against the user returned for AC_FORCE_OPT_OUT, who may
				// differ from the viewer. When that call returns null, nothing changes and success
				// stays false.
				HBUser userForOptOut = SystemAccess.getUser(AC.AC_FORCE_OPT_OUT);
				if(userForOptOut != null)
				{
					DialogTextInput d = new DialogTextInput(userForOptOut, "Reasoning?", "Why are you opting this customer out?", "");
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					String reason = d.getText();
					// A null or empty reason leaves the customer's consent untouched and success
					// false.
					if(reason == null || reason.length() == 0)
					{
						Utils.showMessageError("Must provide a reason.");
					}
					else
					{
						account.optOut(userForOptOut.getId(), reason);
						success = true;
					}
				}					
			}
		}
		else if (smsConsent.equals(3))
		{
			DialogSMSConsent d = new DialogSMSConsent(user, account);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer smsConsentUpdated = account.getConsentStatus();
			if(smsConsentUpdated == null) smsConsentUpdated = 0;


			// Success means the dialog changed the status. For example, 3 before and 4 after gives
			// true; 3 before and 3 after gives false.
			success = !smsConsent.equals(smsConsentUpdated);
		}
		else
		{
			// Every status other than 3 and 4, including null, 0, 1 and 2, sends the invitation
			// and counts as success.
			SmokeUtils.sendWelcomeTextOnlineCustomer(user, account);
			Utils.showMessageInformation("Welcome invitation was sent to " + account + " @ " + account.getPhoneNumber() + ".");
			success = true;
		}
		updateSMSConsentStatusButton();
		return success;
	}
	/**
	 * Opens preferences for userViewing. setupGUI enables this button only when that user is the
	 * viewer.
	 */
	protected void adjustUserPreferences()
	{
		DialogUserPreferences d = new DialogUserPreferences(user, userViewing);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
			
	/**
	 * Both the salary status and payroll dialogs take the viewer and userViewing. Their buttons
	 * sit in the employee panel, which stays hidden without a linked user.
	 */
	protected void viewSalaryStatus()
	{
		DialogSalaryHours d = new DialogSalaryHours(user, userViewing);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	/**
	 * For SALARY, shows and enables the salary week settings and requires both values. For HOURLY,
	 * hides and disables them and stops requiring them. Any other or null selection changes
	 * nothing. loadAccount's selection of the user's rate type runs this before the salary values
	 * are filled.
	 */
	protected void rateTypeChanged()
	{
		Object rateTypeObject = cboRateType.getSelectedItem();
		if(rateTypeObject != null)
		{
			String rateType = rateTypeObject.toString();
			if(rateType.equals("SALARY"))
			{				
				panelSalaryWeekSettings.setVisible(true);
				txtHoursExpectedInSalaryPeriod.setEnabled(SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS, user).isTrue());
				txtWeeksInSalaryPeriod.setEnabled(SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS, user).isTrue());
				txtWeeksInSalaryPeriod.setRequireValue(true);
				txtHoursExpectedInSalaryPeriod.setRequireValue(true);
			}
			else if (rateType.equals("HOURLY"))
			{
				panelSalaryWeekSettings.setVisible(false);
				txtHoursExpectedInSalaryPeriod.setEnabled(false);
				txtWeeksInSalaryPeriod.setEnabled(false);	
				txtWeeksInSalaryPeriod.setRequireValue(false);
				txtHoursExpectedInSalaryPeriod.setRequireValue(false);
			}
		}
	}
	/**
	 * Payment methods need a saved account id, so a new or unsaved account is first offered a save
	 * that keeps this dialog open. The payment dialog opens only if an id exists afterwards, so
	 * declining or a failed save leaves it closed.
	 */
	protected void setupCreditCardAccounts() 
	{
		if(account == null || null == account.getId())
		{
			int saveAnswer = JOptionPane.showConfirmDialog(this, 
			"<html>You must save the Account prior to creating Payment Methods & Billing Schedules."
			+ "<br><br>Would you like to save it now?", "Save?", JOptionPane.YES_NO_OPTION);
			if(saveAnswer == JOptionPane.YES_OPTION)
			{
				saveAccount(false, false);
			}

		}
		if(account != null && account.getId() != null)
		{
			DialogAccountCreditCardsOnFile d = new DialogAccountCreditCardsOnFile(user, account, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		


	}
	/**
	 * Changing the number of an opted-in customer first asks for confirmation. After a new number
	 * is entered, an opted-in account is opted out with a note giving the old and new numbers, and
	 * its cell provider is cleared. Then the field and derived ID are refreshed, the provider
	 * lookup runs, and a welcome text goes out if the number is mobile. A null result from the
	 * phone dialog changes nothing.
	 */
	protected void setPhoneNumber() 
	{
		boolean allow = true;
		if(account.isOptedIn())
		{
			allow = Utils.getUserResponseYesTrueOrNoFalse(this, "?", 
			"This customer is OPTED IN.<br><br>Changing the phone number will OPT OUT the customer."
			+ "<br><br>This just means you will need to send a welcome invitation to the new number.<br><br>"
			+ "Proceed?");
		}
		if(allow)
		{
			// Kept so that the opt-out note can quote the number from before the change.
			Long original = account.getPhoneNumber();			
			DialogGetPhoneNumber d = new DialogGetPhoneNumber(user, account); 
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Long phoneNumber = d.getPhoneNumber();
			if(phoneNumber != null)
			{
				// Opted-in status is checked again here, after the dialog, instead of reusing the
				// earlier answer.
				if(account.isOptedIn())
				{
					account.optOut(user.getId(), account.toString() + " [" + account.getId() + "] changed their number from " + original + " to  " + phoneNumber + ".");
					updateSMSConsentStatusButton();
					account.setCellProvider(db, null);
				}
				
				
				txtPhoneNumber.setText(String.valueOf(phoneNumber));
				updateId();
				// numberIsMobile is checked only after this call, once the new number is on the
				// field and the ID is refreshed.
				account.updatePhoneNumberProvider(db, user.getId());
				if(account.numberIsMobile()) SmokeUtils.sendWelcomeText(this, user, account);

			}
		}

	}
	/**
	 * Read by forceOptOut, which does nothing while this is true.
	 */
	boolean isCellPhoneBeingModifiedInCodeNotByUser = false;
	private JTextField txtLockerNumber;
	private JTextField txtPIN;

	/**
	 * Runs smsConsentButtonAction unless the flag above is set. When cellProviderAndTypeNeeded is
	 * false, it does so only for an opted-in account; otherwise it does so every time.
	 */
	private void forceOptOut()
	{
		if(!isCellPhoneBeingModifiedInCodeNotByUser )
		{

			if(!account.cellProviderAndTypeNeeded())
			{
				boolean optOutSuccess = false;

				if(account.isOptedIn())
				{
					optOutSuccess = smsConsentButtonAction();
					if(!optOutSuccess)
					{
						isCellPhoneBeingModifiedInCodeNotByUser = true;
						isCellPhoneBeingModifiedInCodeNotByUser = false;
					}

				}
			}
			else
			{
				smsConsentButtonAction();
			}
		}
	}
	/**
	 * The checkbox value is pushed into the account before the entries dialog opens, so that
	 * dialog sees the unsaved setting. A new account gets a message instead.
	 */
	protected void viewBirthDateEntries()
	{
		if(account != null)
		{
			account.setAllowManuallyInputtedBirthdaysToCountTowardsScans(chckbxAllowManuallyInputted.isSelected());
			DialogBirthDateEntries d = new DialogBirthDateEntries(user, account, null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must save new account before accessing this window.");
		}
	}
	/**
	 * Only the text field changes here. saveAccount later reads the trimmed text and stores null
	 * when it is blank.
	 */
	protected void setInstagramHandle()
	{		

		DialogAddInstagram d = new DialogAddInstagram(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String handle = d.getInstagramHandle();
		if(handle != null)
		{
			txtInstagramHandle.setText(handle);
		}
	}
	protected void viewSendTextMessages() 
	{
		DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	/**
	 * Fills the combos, resolves or creates the employee user, sets the title, and loads the
	 * account. It ends with setupSecurity, which must come last because it overrides enable states
	 * set earlier, such as the arrival checkbox disabled here.
	 */
	private void setupGUI(boolean createNewEmployee, Integer accessLevel)
	{
		updateSMSConsentStatusButton();		
				
		// Instagram editing depends on a module check; the argument 3 is passed as it stands.
		btnInstagram.setEnabled(ModuleFactory.allowModuleToBeUsed(3));
		
		// The SMS button follows the message-sending check, except that a second SystemAccess
		// check can force it on.
		boolean sms = SMSReady.checkModuleMessageSending();
		if(SystemAccess.isSMoKEManayunk())
		{
			sms = true;
		}
		btnViewSendTextMessages.setEnabled(sms);
		chckbxNotifyOnArrival.setSelected(false);
		chckbxNotifyOnArrival.setEnabled(false);
		chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts.setSelected(false);
		chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts.setEnabled(false);
		// Adding the first item to the empty combo selects it and fires rateTypeChanged, so the
		// salary panel starts hidden. The explicit HOURLY selection keeps that state.
		cboRateType.addItem("HOURLY");
		cboRateType.addItem("SALARY");
		cboRateType.setSelectedItem("HOURLY");



		
		//ACCOUNT LEVELS
	
		for(AccountLevel level : AccountLevels.getActiveAccountLevels().values())
		{
			cboAccountLevel.addItem(level);
		}
		// Defaults to the first active level. loadAccount later selects the account's own level if
		// it appears in the list.
		cboAccountLevel.setSelectedIndex(0);


		//REWARDS PROGRAMS
		cboRewardsProgram.removeAllItems();
		for(RewardsProgram rp : RewardsProgramFactory.getRewardsPrograms().values())
		{
			cboRewardsProgram.addItem(rp);
		}


		//SERVICE PROVIDERS
		cboServiceProvider.addItem("UNKNOWN");
		// "UNKNOWN" is added first, so it sits ahead of the provider names.
		String[] serviceProviders = PhoneServiceProviderFactory.getServiceProviderNames();
		for(String sp : serviceProviders)
		{
			cboServiceProvider.addItem(sp);
		}

		//ACCOUNT ADMIN

		if(userViewing != null)
		{
			// An existing user is refreshed from the account before anything else reads it.
			userViewing.updateFromAccount(account);
		}
		if(null == userViewing && createNewEmployee)
		{
			// A new employee user is made from the account only when one is requested and none
			// exists. When an access level is given (the three-argument constructor always passes
			// 4), the user also gets a password, prompted for or defaulted by passwordSetDefault.
			userViewing = new HBUser(account, user.getId());
			if(accessLevel != null)
			{
				userViewing.setAccessLevel(accessLevel);
				passwordSetDefault();
			}
		}
		if(null != userViewing)
		{
			// The user, new or existing, is written to the database here, before the operator
			// presses OK.
			userViewing.updateOrInsert(db);			
		}

		// Example: an account with id 12 and a user with id 5 gives "<account text> [AID:12]
		// [UID:5]"; a new account with no user shows "New Account".
		String title = "New Account";

		if(account != null )
		{
			title = account.toString() + " [AID:" + account.getId() + "]";
		}
		if(userViewing != null)
		{
			title = title + " [UID:" + userViewing.getId() + "]";
		}

		setTitle(title);

		LOGGER.info("USER ACCESSING: " + user.getName());
		if(account == null)
		{
			LOGGER.info("ACCOUNT: NONE SET");
		}
		else
		{
			LOGGER.info("ACCOUNT: " + account.toString());
		}
		if(userViewing == null)
		{
			LOGGER.info("EMPLOYEE: NONE SET");
		}
		else
		{
			LOGGER.info("EMPLOYEE: " + userViewing.getName());
		}

		// Only a user viewing their own record can open user preferences.
		if(userViewing != null && userViewing.getId().equals(user.getId()))
		{
			btnAdjustUserPreferences.setEnabled(true);
			
		}
		else
		{
			btnAdjustUserPreferences.setEnabled(false);
		}
			

		//ACCOUNT

		if(null != account) 
		{
			// The birth date entries button is hidden for a new account, since the entries need a
			// saved account.
			loadAccount(account);
		}
		else
		{
			btnViewBirthDateEntries.setVisible(false);
		}
		// Receives null for a new account.
		panelTag.setObject(account);
		setupSecurity();



	}
	/**
	 * Asks for a password through passwordChange. If that leaves none, it generates a random
	 * four-digit default for a user still without one and shows the resulting password to the
	 * operator.
	 */
	private void passwordSetDefault() 
	{
		boolean passwordIsSet = passwordChange();
		if(!passwordIsSet)
		{
			if(userViewing.getPassword() == null)
			{
				SecureRandom random = new SecureRandom();
				while(userViewing.getPassword() == null)
				{
					// nextInt(9000) gives 0 to 8999, so candidates run from 1000 to 9999. A draw
					// of 234 yields 1234, which is rejected, as is any number already present as a
					// key in the user map, and the loop draws again.
					int candidate = 1000 + random.nextInt(9000);
					HBUser existingUser = SMoKEMetaData.getUserMap().get(candidate);
					if(existingUser == null && candidate != 1234)
					{
						userViewing.setPassword(String.valueOf(candidate));
					}
				}

			}
			// Reached only when passwordChange reported no password, in which case the loop has
			// just set one, so the message always shows a value.
			Utils.showMessageError("User password has been defaulted to '" + userViewing.getPassword() + "'");
		}

	}
	/**
	 * Status 3 shows "Opt In/Out" and status 4 shows "Opt Out". Null (also a new account, which
	 * has no status yet), 0, 1, 2 and any other value all show "Invite".
	 */
	private void updateSMSConsentStatusButton() 
	{
		Integer smsConsent = account == null ? null : account.getConsentStatus();
		if (null == smsConsent)
		{			
			btnSMSSendWelcomeOrOptOut.setText("Invite");
		}
		else if (smsConsent.equals(0))
		{
			btnSMSSendWelcomeOrOptOut.setText("Invite");
		}
		else if(smsConsent.equals(1))
		{
			btnSMSSendWelcomeOrOptOut.setText("Invite");
		}
		else if(smsConsent.equals(2))
		{
			btnSMSSendWelcomeOrOptOut.setText("Invite");
		}
		else if (smsConsent.equals(3))
		{
			btnSMSSendWelcomeOrOptOut.setText("Opt In/Out");
		}		
		else if (smsConsent.equals(4))
		{
			btnSMSSendWelcomeOrOptOut.setText("Opt Out");
		}
		else
		{
			btnSMSSendWelcomeOrOptOut.setText("Invite");
		}
	}
	/**
	 * Attached only after the combos are filled and the account is loaded. These listeners
	 * therefore react to operator changes and later code changes, not to the initial fill.
	 */
	private void addListeners() 
	{
		cboAccountLevel	.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					levelChanged();
				}
			});
		cboRewardsProgram.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setEmailRequired();
			}
			
		});

	}

	protected void changeAccessLevel() 
	{
		// An unsaved user has no id yet, so its access level cannot be changed until the first
		// save.
		if(userViewing.getId() == null)
		{
			JOptionPane.showMessageDialog(this, "You must save the employee before you can modify access levels.");
		}
		else if (userViewing.isAdminUser() && !SystemAccess.getOwner().getId().equals(user.getId()))
		{
			JOptionPane.showMessageDialog(this, "Only the Owner can change the access lever of an Admin User!");
		}
		else
		{
			DialogAccessLevelSelector d = new DialogAccessLevelSelector(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			AccessLevel al = d.getSelectedAccessLevel();
			if(al != null)
			{
				// Only the in-memory user and the label change; the level is written when the user
				// is saved.
				userViewing.setAccessLevel(al.getId());
				lblAccessLevel.setText(al.getName());
			}
		}

	}
	protected void viewFavorites()
	{
		if(account != null)
		{
			DialogSmokeList d = new DialogSmokeList(user, account, true, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}

	}
	/**
	 * Runs on each click of Send Reports: the service provider combo is enabled only while the box
	 * is checked.
	 */
	protected void sendReportsSelected() 
	{
		cboServiceProvider.setEnabled(chckbxSendReports.isSelected());
	}
	/**
	 * Reminders are stored as important dates, so this reuses dateAdd and shows a pointer message
	 * only when a date was actually added.
	 */
	protected void addReminder() 
	{

		boolean added = dateAdd();
		if(added)
		{
			JOptionPane.showMessageDialog(this, "Reminders are placed to the left in the 'Important Dates' section");
		}
	}
	/**
	 * Punchcards are shown as of the current moment for this account.
	 */
	protected void viewPunchcard() 
	{
		DateTime now = new DateTime();
				
		DialogPunchcards d = new DialogPunchcards(user, now, account, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		

	}
	protected void showWishList() 
	{
		DialogWishList d = new DialogWishList(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	/**
	 * Edits the selected discount in a sub-dialog. A null result from that dialog leaves the row
	 * unchanged.
	 */
	protected void editDiscount()
	{	
		HBObject hbo = tableDiscounts.getSelectedObject();
		if(hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			ProductTypeDiscount ptd = (ProductTypeDiscount) hbo;

			DialogSetupDiscountLevelsForAccountEdit d = new DialogSetupDiscountLevelsForAccountEdit(user, ptd);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ptd = d.getPTD();	
			if(null != ptd)
			{
				tableDiscounts.updateSelectedRow(ptd);
			}
		}
	}	
	/**
	 * Removes the row only from the table. The change reaches the account when saveAccount
	 * rebuilds the discount map from the remaining rows.
	 */
	protected void removeDiscount()
	{
		int row = tableDiscounts.getSelectedRow();
		if(row < 0)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this discount?", "Remove?", JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.YES_OPTION)
			{
				tableDiscounts.removeSelectedRow();
			}
		}
	}	
	/**
	 * A new discount is added only if no existing row has the same product type id and unit type.
	 * For example, a second discount on the same product type with a different unit type is
	 * accepted.
	 */
	protected void addDiscount()
	{
		DialogSetupDiscountLevelsForAccountEdit d = new DialogSetupDiscountLevelsForAccountEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ProductTypeDiscount ptd = d.getPTD();
		if(null != ptd)
		{
			boolean exists = false;
			for(int i = 0; i < tableDiscounts.getRowCount(); i++)
			{
				ProductTypeDiscount ptdInTable = (ProductTypeDiscount) tableDiscounts.getObject(i);
				if(ptdInTable.getProductType().getId().equals(ptd.getProductType().getId()))
				{
					if(ptdInTable.getUnitType() == ptd.getUnitType())
					{
						JOptionPane.showMessageDialog(this, "<html>A discount already exists for this discount level."
								+ "<br><br>Product Type: " + ptd.getProductType().getName()
								+ "<br>Unit Type: " + ProductTypeDiscount.UNIT_TYPES[ptd.getUnitType()] 
								+ "</html>");	
						exists = true;
						break;
					}
				}
			}
			if(!exists)
			{
				tableDiscounts.addRow(ptd);
			}
		}
	}
	/**
	 * Unlike the other table edits, a saved date is deleted from the database as soon as removal
	 * is confirmed, so Cancel does not bring it back. Unsaved rows, which have no id, are only
	 * dropped from the table.
	 */
	protected void removeImportantDate()
	{
		HBObject hbo = tableImportantDates.getSelectedObject();
		if(hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a date.");
		}
		else
		{
			AccountImportantDate aid = (AccountImportantDate) hbo;
			int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the " + aid.getName() + " for this account?", "Remove Important Date", JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.YES_OPTION)
			{
				tableImportantDates.removeSelectedRow();
				if(aid.getId() != null)
				{	
					db.executeUpdateOrDelete("delete from accountimportantdate where id = " + aid.getId());
				}
			}
		}
	}
	protected void viewPayroll()
	{
		DialogEmployeeHours d = new DialogEmployeeHours(user, userViewing);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}	   
	/**
	 * The selected date's own name is added back because getDateTypesAvailable removes names
	 * already in the table, including the one being edited.
	 */
	protected void dateEdit()
	{
		HBObject hbo = tableImportantDates.getSelectedObject();
		if(hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a date.");
		}
		else
		{
			AccountImportantDate aid = (AccountImportantDate) hbo;
			Integer userId = null;
			Integer accountId = null;
			if(account != null)
			{
				accountId = account.getId();
				// If the account has a database user id, the employee date types are offered too.
				userId = db.getDatabaseUserIdFromAccountId(account.getId());
			}				
			LinkedHashSet<String> types = getDateTypesAvailable(userId != null);
			types.add(aid.getName());
			DialogAddImportantDate d = new DialogAddImportantDate(user, types, accountId, aid, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			aid = d.getImportantDate();
			if(aid != null)
			{
				tableImportantDates.updateSelectedRow(aid);
			}
		}
	}
	/**
	 * Adding a date needs the account's id, so a new or unsaved account gets a warning instead.
	 * Returns true only when the dialog produced a date and it was added to the table.
	 */
	protected boolean dateAdd()
	{
		boolean success = false;
		Integer userId = null;
		Integer accountId = null;
		if(account != null)
		{
			accountId = account.getId();
			userId = db.getDatabaseUserIdFromAccountId(account.getId());
		}	

		if(accountId != null)
		{
			DialogAddImportantDate d = new DialogAddImportantDate(user, 
					getDateTypesAvailable(userId != null)
					, accountId, null, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			AccountImportantDate aid = d.getImportantDate();
			if(aid != null)
			{
				tableImportantDates.addRow(aid);
				success = true;
			}
		}
		else
			Utils.showMessageWarning(this, "Must save account prior to adding any dates.");
		return success;
	}
	/**
	 * Starts from DATES_AVAILABLE in order and appends the two employee dates when asked. It then
	 * drops each name already in the table, except D_OTHER, which may appear any number of times.
	 * Example: a table holding D_BIRTHDAY and D_OTHER removes only D_BIRTHDAY from the choices.
	 */
	private LinkedHashSet<String> getDateTypesAvailable(boolean isEmployee) 
	{
		LinkedHashSet<String> dateTypes = new LinkedHashSet<String>();
		for(String t : AccountImportantDate.DATES_AVAILABLE)
		{
			dateTypes.add(t);
		}
		if(isEmployee)
		{
			dateTypes.add(AccountImportantDate.D_EMPLOYEE_START_DATE);	
			dateTypes.add(AccountImportantDate.D_EMPLOYEE_TERMINATION_DATE);
		}
		for(int i = 0; i < tableImportantDates.getRowCount(); i++)
		{
			AccountImportantDate aid = (AccountImportantDate) tableImportantDates.getObject(i);
			if(!aid.getName().equals(AccountImportantDate.D_OTHER))
			{
				dateTypes.remove(aid.getName());
			}
		}
		return dateTypes;
	}
	/**
	 * Replaces every discount row with the chosen level's defaults, discarding any
	 * account-specific rows in the table.
	 */
	protected void levelChanged() 
	{
		AccountLevel level = (AccountLevel) cboAccountLevel.getSelectedItem();
		tableDiscounts.clear();
		
		for(ProductTypeDiscount ptd : level.getDiscounts())
		{
			tableDiscounts.addRow(ptd);
		}
	}
	/**
	 * Sets each control's enabled or visible state from the viewer's access codes. setupGUI calls
	 * this last, so these states win over earlier defaults.
	 */
	private void setupSecurity() 
	{
		txtAccountOnHoldLimit.setEnabled(SystemAccess.allowed(64, user).isTrue());
		cboAccountLevel.setEnabled(SystemAccess.allowed(59, user).isTrue());
		btnAccessLevel.setEnabled(SystemAccess.allowed(66, user).isTrue());
		txtCompLimit	.setEnabled(SystemAccess.allowed(63, user).isTrue());
		txtDiscountLimit.setEnabled(SystemAccess.allowed(55, user).isTrue());
		
		txtCharsRequiredDiscountReason.setEnabled(SystemAccess.allowed(55, user).isTrue());
		txtCharsRequiredIncreaseQOH.setEnabled(SystemAccess.allowed(55, user).isTrue());
		txtCharsRequiredDecreaseQOH.setEnabled(SystemAccess.allowed(55, user).isTrue());
		
		txtRate	.setEnabled(SystemAccess.allowed(65, user).isTrue());
		cboRateType.setEnabled(SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_PAY_RATE_TYPE, user).isTrue());
		txtHoursExpectedInSalaryPeriod.setEnabled(SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS, user).isTrue());
		txtWeeksInSalaryPeriod.setEnabled(SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS, user).isTrue());
		
		chckbxActive.setEnabled(SystemAccess.allowed(60, user).isTrue());
		chckbxExcludeFromCredit.setEnabled(SystemAccess.allowed(69, user).isTrue());
		chckbxSendReports.setEnabled(SystemAccess.allowed(70, user).isTrue());
		
		// Invoices and commission need both an admin viewer and the matching access; auto-printing
		// access codes needs only an admin viewer.
		cbSendInvoices.setEnabled(user.isAdminUser() && SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_SEND_INVOICES, user).isTrue());
		cbReceivesCommission.setEnabled(user.isAdminUser() && SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_RECEIVES_COMMISSION, user).isTrue());
		cbAutoPrintAccessCodes.setEnabled(user.isAdminUser());
		chkActiveEmployee.setEnabled(SystemAccess.allowed(68, user).isTrue());
		
		btnChangeDiscount.setEnabled(SystemAccess.allowed(57, user).isTrue());
		btnAddDiscount.setEnabled(SystemAccess.allowed(56, user).isTrue());
		btnRemoveDiscount.setEnabled(SystemAccess.allowed(58, user).isTrue());
		
		chckbxNotifyOnArrival.setEnabled(SystemAccess.allowed(62, user).isTrue());
		txtNotificationNotes.setEnabled(SystemAccess.allowed(62, user).isTrue());
		
		chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts.setEnabled(SystemAccess.allowed(61, user).isTrue());

		// Without access code 71 the whole access-level panel is hidden, whatever code 66 allows
		// for its button.
		panelAccessLevel.setVisible(SystemAccess.allowed(71, user).isTrue());
		
		
		
		// The field's final visibility comes from the second call, which checks code 14 against
		// userViewing. lblAccessCompLimit then shows whenever the field is hidden.
		txtCompLimit.setVisible(SystemAccess.allowed(72, user).isTrue());
		txtCompLimit.setVisible(SystemAccess.allowed(14, userViewing).isTrue());
		lblAccessCompLimit.setVisible(!txtCompLimit.isVisible());
		
		// A single access code, 73, governs the visibility of all the pay-rate and salary
		// controls.
		boolean viewPayrollInformation = SystemAccess.allowed(73, user).isTrue();
		
		txtRate.setVisible(viewPayrollInformation);
		cboRateType.setVisible(viewPayrollInformation);
		txtHoursExpectedInSalaryPeriod.setVisible(viewPayrollInformation);
		txtWeeksInSalaryPeriod.setVisible(viewPayrollInformation);
		btnSalaryStatus.setVisible(viewPayrollInformation);
		
		
		
		//EMPLOYEE INFO
		panelEmployeeInformation.setVisible(false);
		// Both employee panels start hidden and disabled, and only a linked user can reveal them.
		// The viewer's own-record codes apply to their own record; the FOR_OTHERS codes apply to
		// anyone else's.
		panelEmployeeInformation.setEnabled(false);
		
		panelEmployeeInformationSensitive.setVisible(false);
		panelEmployeeInformationSensitive.setEnabled(false);
		if(userViewing != null)
		{
			if(user.getId().equals(userViewing.getId()))
			{
				boolean viewBasic = SystemAccess.allowed(AC.AC_VIEW_USER_INFORMATION_BASIC, user).isTrue();
				boolean editBasic = SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_BASIC, user).isTrue();			
				boolean viewSensitive = SystemAccess.allowed(AC.AC_VIEW_USER_INFORMATION_SENSITIVE, user).isTrue();
				boolean editSensitive = SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_SENSITIVE, user).isTrue();
				
				if(viewBasic)
				{	
					panelEmployeeInformation.setVisible(true);
					panelEmployeeInformation.setEnabled(false);
				}
				// Edit checks run after view checks, so edit wins. With view but not edit, a panel
				// shows disabled; with edit, it shows enabled, and edit alone also makes it
				// visible.
				if(editBasic)
				{
					panelEmployeeInformation.setVisible(true);
					panelEmployeeInformation.setEnabled(true);
				}
				if(viewSensitive)
				{
					panelEmployeeInformationSensitive.setVisible(true);
					panelEmployeeInformationSensitive.setEnabled(false);
				}
				if(editSensitive)
				{
					panelEmployeeInformationSensitive.setVisible(true);
					panelEmployeeInformationSensitive.setEnabled(true);
				}
			}
			else
			{
				boolean viewBasic = SystemAccess.allowed(AC.AC_VIEW_USER_INFORMATION_BASIC_FOR_OTHERS, user).isTrue();
				boolean editBasic = SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_BASIC_FOR_OTHERS, user).isTrue();			
				boolean viewSensitive = SystemAccess.allowed(AC.AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS, user).isTrue();
				boolean editSensitive = SystemAccess.allowed(AC.AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS, user).isTrue();
				
				if(viewBasic)
				{
					panelEmployeeInformation.setVisible(true);
					panelEmployeeInformation.setEnabled(false);
				}
				if(editBasic)
				{
					panelEmployeeInformation.setVisible(true);
					panelEmployeeInformation.setEnabled(true);
				}
				if(viewSensitive)
				{
					panelEmployeeInformationSensitive.setVisible(true);
					panelEmployeeInformationSensitive.setEnabled(false);
				}
				if(editSensitive)
				{
					panelEmployeeInformationSensitive.setVisible(true);
					panelEmployeeInformationSensitive.setEnabled(true);
				}
			}

		}

		//MAKE SURE USER IS NOT ADJUSTING AN ACCOUNT OUTSIDE THEIR BAILIWICK
		if(account != null)
		{
			// For an account that belongs to an admin user, the phone number and service provider
			// can be changed only when it is the viewer's own account.
			HBUser userForAccount = db.getUserForAccount(account);
			if(userForAccount != null && userForAccount.isAdminUser())
			{
				if(!account.getId().equals(user.getAccountId()))
				{	
					cboServiceProvider.setEnabled(false);
					btnSetPhoneNumber.setEnabled(false);
				}
				else
				{
					cboServiceProvider.setEnabled(true);
					btnSetPhoneNumber.setEnabled(true);
				}
			}
		}

	}
	/**
	 * Will run the change password process.
	 * @return true if the viewed user has a password afterwards, false otherwise
	 */
	protected boolean passwordChange() 
	{
		// Fails with a message unless the viewer holds code 53 for their own password or code 67
		// for someone else's. Both entries must match, must not be 1234 or already a key in the
		// user map, and must not be -1 or below. A failed change on a user who already had a
		// password still returns true.
		try
		{
			boolean allowChange = false;
			if(user.getId().equals(userViewing.getId()))
			{
				HBAccess changeOwnPassword = SystemAccess.allowed(53, user);
				allowChange = changeOwnPassword.isTrue();
				if(!allowChange)
				{
					throw new ExceptionSmokeBasic("Sorry, you do not have the access to change your own password.");
				}
			}
			else
			{
				HBAccess changeOthersPassword = SystemAccess.allowed(67, user);
				allowChange = changeOthersPassword.isTrue();

				if(!allowChange)
				{
					throw new ExceptionSmokeBasic("Sorry, you do not have the access to change other employees passwords.");
				}

			}
			DialogPasswordInput dNewPassword = new DialogPasswordInput(user, "New Password?");
			dNewPassword.setLocationRelativeTo(this);
			dNewPassword.setVisible(true);
			// Each DialogPasswordInput returns its password as an int, and both dialogs are shown
			// before anything is compared.
			int newPassword = dNewPassword.getPassword();
			DialogPasswordInput dConfirmPassword = new DialogPasswordInput(user,"Confirm Password?");
			dConfirmPassword.setLocationRelativeTo(this);
			dConfirmPassword.setVisible(true);
			int newPasswordVerified = dConfirmPassword.getPassword();
			if(newPassword != newPasswordVerified)
			{
				throw new ExceptionSmokeBasic("Passwords did not match!");
			}
			HBUser existingUser = SMoKEMetaData.
					getUserMap().
					get(
							newPassword);
			// The number is looked up as an Integer key in the user map, so any number already
			// present as a key is rejected.
			if(existingUser != null || newPassword == 1234)
			{
				throw new ExceptionSmokeBasic("Invalid password. Please try a different one.");
			}
			// Checked after the match and key tests, so matching values of -1 or below from both
			// dialogs end here with "not updated".
			if(newPassword <= -1)
			{
				throw new ExceptionSmokeBasic("Password was not updated!");
			}
			userViewing.setPassword(String.valueOf(newPassword));
			Utils.showMessageInformation("Password is set!");

		} 
		catch (ExceptionSmokeBasic ex)
		{
			Utils.showMessageError(ex);
		}
		return userViewing.getPassword() != null;
	}
	/**
	 * Clears account and userViewing before hiding, so getAccount and getUserForAccount return
	 * null after Cancel. After OK they keep the saved objects.
	 */
	protected void exit() 
	{
		account = null;
		userViewing = null;
		setVisible(false);

	}	
	/**
	 * Shows transactions for the month up to now: end is the current time and start is one month
	 * earlier.
	 */
	protected void viewTransactions() 
	{		
		DateTime end = new DateTime();
		DateTime start = end.minusMonths(1);
		DialogTransactions dialog = new DialogTransactions(user, start, end, account, null);
		dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);    	
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

	}
	/**
	 * Copies the account into the fields, then fills the employee fields when there is a linked
	 * user. Order matters: the rewards program must be selected before setEmailRequired reads it,
	 * and the discount table is cleared before the account's discounts are added.
	 */
	private void loadAccount(HBAccount a) 
	{

		//APPLY PROPERTIES TO FIELDS
		for(int i = 0; i < cboAccountLevel.getItemCount(); i++)
		{
			// If no level matches, the first active level chosen in setupGUI stays selected.
			AccountLevel level = cboAccountLevel.getItemAt(i);
			if(level.getId().equals(a.getAccountLevel()))
			{
				cboAccountLevel.setSelectedIndex(i);
				break;
			}
		}
		
		// The stored ID is shown as saved. It is recomputed from the names and phone only on Enter
		// in a name field, on a phone change, or at save.
		txtID.setText(a.getAccountId());
		txtVirtualGiftCardBalance.setObject(a.getVirtualGiftCardBalance());
		txtAccountOnHoldLimit.setObject(a.getAccountOnHoldLimit());

		cboRewardsProgram.setSelectedHBObjectId(account.getRewardsProgramId());
		
		
		
		
		setEmailRequired();
		
		Boolean father = a.isFather();
		if(father == null)
		{
			cboIsFather.setSelectedIndex(0);
		}
		else if (father)
		{
			cboIsFather.setSelectedIndex(1);
		}
		else
		{
			cboIsFather.setSelectedIndex(2);
		}
		Boolean mother = a.isMother();
		if(mother == null)
		{
			cboIsMother.setSelectedIndex(0);
		}
		else if (mother)
		{
			cboIsMother.setSelectedIndex(1);
		}
		else
		{
			cboIsMother.setSelectedIndex(2);
		}
		txtFirstName.setText(a.getFirstName());
		txtLastName.setText(a.getLastName());

		txtEmail.setText(a.getEmail());
		txtPhoneNumber.setText(String.valueOf(a.getPhoneNumber()));		
		// Both address panels receive the account id along with the current address; the 0
		// argument is passed as it stands.
		panelAddressBilling.setData(user, 0, a.getId(), a.getAddressBilling());
		panelAddressShipping.setData(user, 0, a.getId(), a.getAddressShipping());
		
		
		LinkedHashMap<String, ProductTypeDiscount> discounts = a.getDiscounts();
		tableDiscounts.clear();
		
		for(ProductTypeDiscount ptd : discounts.values())
		{
			tableDiscounts.addRow(ptd);
		}

		// Dates are appended without clearing the table first; when called from setupGUI the table
		// is still empty.
		for(AccountImportantDate aid : a.getImportantDates().values())
		{
			tableImportantDates.addRow(aid);
		}




		
		chckbxActive.setSelected(a.isActive());

		chckbxNotifyOnArrival.setSelected(a.notifyOnArrival());
		txtNotificationNotes.setText(a.getNotifyOnArrivalNotes());
		txtNotes.setText(a.getNotes());

		chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts.setSelected(a.isAllowAccountToIgnoreMaxItemDiscounts());

		
		// numberIsMobile decides both this label and, in setPhoneNumber, whether a welcome text is
		// sent.
		if(account.numberIsMobile())
		{			
			lblCellProviderStatus.setText(true, "<center>" + CellProvider.getProviderById(account.getCellProvider()) + "<br>Mobile Number");
			lblCellProviderStatus.setFontColorToGreen();
		}
		else
		{
			lblCellProviderStatus.setText(true, "Not a Cell Phone Number!<br>No SMS Available.");
			lblCellProviderStatus.setFontColorToRed();
		}
		
		chckbxAllowManuallyInputted.setSelected(account.allowManuallyInputtedBirthdaysToCountTowardsScans());
		txtTransactionNote.setText(account.getTransactionNote());
		txtLockerNumber.setText(account.getLockerNumber());
		txtPIN.setText(account.getPin());
		cbVirtualGiftCardUsable.setSelected(account.isVirtualGiftCardAvailable());

		

		//FINALLY SET ACCOUNT
		this.account = a;

		// Runs after account is assigned, since it reads the gift registry from account.
		setCommPreferencesButtonColor();

		if(null != userViewing)				
		{
			// The level's display text is looked up by the user's access level id in
			// SystemAccess's access-level map.
			lblAccessLevel.setText(SystemAccess.getAccessLevels().get(userViewing.getAccessLevel()).toString());
			txtCompLimit.setText(String.valueOf(userViewing.getCompLimit()));
			txtDiscountLimit.setText(String.valueOf(userViewing.getDiscountLimit()));
			txtCharsRequiredDiscountReason.setObject(userViewing.getCharsRequiredDiscountReason());
			txtCharsRequiredIncreaseQOH.setObject(userViewing.getCharsRequiredIncreaseQOH());
			txtCharsRequiredDecreaseQOH.setObject(userViewing.getCharsRequiredDecreaseQOH());
			txtRate.setText(String.valueOf(userViewing.getRate()));
			chkActiveEmployee.setSelected(userViewing.isActive());
			chckbxExcludeFromCredit.setSelected(userViewing.excludeFromCreditCardTips());
			chckbxSendReports.setSelected(userViewing.sendReports());
			cbSendInvoices.setSelected(userViewing.sendHBInvoices());
			cbReceivesCommission.setSelected(userViewing.receivesCommission());
			cbAutoPrintAccessCodes.setSelected(userViewing.autoPrintAccessCodes());
			chckbxRequireCashAmountToBeProvided.setSelected(userViewing.isRequireCashAmountToBeProvided());
			// A user with no provider shows "UNKNOWN" so the combo has a matching item.
			String psp = userViewing.getPhoneServiceProvider();
			if(psp == null)
			{
				psp = "UNKNOWN";
			}
			cboServiceProvider.setSelectedItem(psp);
			// This selection fires rateTypeChanged, so a SALARY user's salary panel is shown
			// before the week and hour values are filled below.
			cboRateType.setSelectedItem(userViewing.getRateType());
			if(userViewing.getWeeksInSalaryPeriodX() != null)
			{
				txtWeeksInSalaryPeriod.setText(userViewing.getWeeksInSalaryPeriodX().toString());
			}
			if(userViewing.getHoursExpectedInSalaryPeriod() != null)
			{
				txtHoursExpectedInSalaryPeriod.setText(userViewing.getHoursExpectedInSalaryPeriod().toString());
			}
	
			
		}

	}
	/**
	 * Marks the wish list button selected when the account has a gift registry, and red otherwise.
	 */
	private void setCommPreferencesButtonColor() 
	{
		if(account.hasGiftRegistry())
		{
			btnWishList.setSelected(true);
		}
		else
		{
			btnWishList.setBackgroundRed();
		}
	}
	/**
	 * Validates every field, copies the values into account and, when present, userViewing, writes
	 * the account and then the user, and returns the account id. ignoreAddress skips the employee
	 * mailing-address check, and closeWindowOnSuccess hides the dialog after a full save. A
	 * validation problem stops the save before anything is written through db, though an existing
	 * account may already hold the new values.
	 */
	private Integer saveAccount(boolean ignoreAddress, boolean closeWindowOnSuccess) 
	{
		Integer accountId = null;
		boolean valid = false;
		try
		{
		
			// The ID is recomputed first so that the saved ID matches the names and phone
			// currently in the fields.
			updateId();

			try
			{
				String accountIdString = txtID.getText();
				// Each validate call applies the rules set on its field in buildGUI. An exception
				// from any of them is shown by the inner catches, and nothing is written.
				Double accountOnHoldLimit = txtAccountOnHoldLimit.validateDouble();
				String firstName = txtFirstName.validateString();
				String lastName = txtLastName.validateString();



				// Discounts are keyed by each row's getKey, so two rows with the same key keep
				// only the later one.
				LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<String, ProductTypeDiscount>();
				for(int row = 0; row < tableDiscounts.getRowCount(); row++)
				{
					ProductTypeDiscount ptd = (ProductTypeDiscount) tableDiscounts.getObject(row);
					discounts.put(ptd.getKey(), ptd);
				}

				// The selected level's id is stored on the account and also used to look the level
				// back up among the active levels for the membership check.
				int membershipLevel = ((AccountLevel) cboAccountLevel.getSelectedItem()).getId();	

				

				boolean isActive = chckbxActive.isSelected();

				boolean notifyOnArrival = chckbxNotifyOnArrival.isSelected();
				String notifyOnArrivalNotes = txtNotificationNotes.getText().trim();
				
				// Dates are keyed by their row in the table: rows not yet saved have no id, and every
				// date in the table is saved.
				HashMap<Integer, AccountImportantDate> dates = new HashMap<Integer, AccountImportantDate>();
				boolean containsBirthday = false;
				boolean containsAnniversary = false;
				for(int i = 0; i < tableImportantDates.getRowCount(); i++)
				{
					AccountImportantDate aid = (AccountImportantDate) tableImportantDates.getObject(i);
					dates.put(i, aid);
					if(aid.getName().equals(AccountImportantDate.D_BIRTHDAY))
					{
						containsBirthday = true;
					}
					else if (aid.getName().equals(AccountImportantDate.D_ANNIVERSARY))
					{
						containsAnniversary = true;
					}
				}
				// A missing birthday only prompts the operator. Answering Yes cancels the save so
				// the birthday can be added; answering No continues.
				if(!containsBirthday)
				{
					int answer = JOptionPane.showConfirmDialog(this, "<html>No birthday is provided for this account."
							+ "<br><br>Would you like add the birthday now?</html>", "Add birthday?", JOptionPane.YES_NO_OPTION);
					if(answer == JOptionPane.YES_OPTION)
					{
						throw new ExceptionSaveProblem("Click 'Add Important Date' to add the birthday.");
					}

				}


				String email = txtEmail.validateEmail();

				Long phoneNumber = txtPhoneNumber.validatePhoneNumber();



				String notes = txtNotes.getText();

				AccountLevel membership = AccountLevels.getActiveAccountLevels().get(membershipLevel);

				boolean allowAccountToIgnoreMaxItemDiscounts = chckbxAllowCustomerDiscountsToApplyWhenExceedingItemMaxDiscounts.isSelected();

				// An active employee must have an email and, unless ignoreAddress is set, a
				// shipping address.
				if(userViewing != null && chkActiveEmployee.isSelected())
				{
					
					if(!ignoreAddress && panelAddressShipping.getAddress() == null)
					{
						throw new ExceptionSaveProblem("All employees must have a mailing address.<br><br>"
								+ "Please update the Shipping Address field with the employee mailing address.<br><br>"
								+ "This will be referenced for any company mailings, such as a 1099 or W2.");
					}		
					if(email == null || email.length() == 0)
					{
						throw new ExceptionSaveProblem("This is an employee.<br><br>Must provide an email.");
					}
				}


				Boolean isFather = getBooleanResult(cboIsFather);
				Boolean isMother = getBooleanResult(cboIsMother);

				Boolean isMarried = null;

				if(account != null)
				{
					isMarried = account.isMarried();
				}
				// An anniversary on file marks the account married only when marriage is still
				// unknown; an explicit value on an existing account is kept.
				if(containsAnniversary && isMarried == null)
				{
					isMarried = true;
				}

				// A blank Instagram handle, like a blank transaction note below, is stored as null
				// rather than an empty string.
				String instagramHandle = txtInstagramHandle.getText().trim();
				if(instagramHandle.length() == 0) instagramHandle = null;
				
				
				String transactionNote = txtTransactionNote.getText().trim();
				if(transactionNote.length() == 0) transactionNote = null;

				// Clears any red marking left by an earlier failed save before the PIN is checked
				// again.
				txtPIN.setBackground(null);

				String lockerNumber = txtLockerNumber.getText().trim();
				
				String pin = txtPIN.getText();
				
				pin = pin.strip();

				// An empty PIN is allowed; otherwise it must be exactly four digits. For example,
				// "0420" passes, "42" fails the length test and "12a4" fails the numeric test.
				// Either failure turns the field red.
				if(pin.length() > 0)
				{
					LOGGER.info(Utils.isAllNumeric(pin));					
					LOGGER.info(pin.length());
					if(!Utils.isAllNumeric(pin))
					{
						txtPIN.setBackground(Constants.RED);
						throw new ExceptionSaveProblem("Account PIN must be a four digit number.");
					}
					else if (pin.length() != 4)
					{
						txtPIN.setBackground(Constants.RED);						
						throw new ExceptionSaveProblem("Account PIN must be a four digit number.");
					}
				}
				// An existing account is updated in place, so these setters change the caller's
				// object even if a later check stops the save.
				if(this.account != null)
				{
					this.account.setAccountId(accountIdString);
					this.account.setFirstName(firstName);
					this.account.setLastName(lastName);
					this.account.setEmail(email);
					this.account.setInstagramHandle(instagramHandle);
					
					this.account.setPhoneNumber(phoneNumber);
					this.account.setDefaultBilling(panelAddressBilling.getAddressId());
					this.account.setDefaultShipping(panelAddressShipping.getAddressId());

					this.account.setDiscounts(discounts);
					this.account.setAccountLevel(membershipLevel);
					this.account.setAccountOnHoldLimit(accountOnHoldLimit);
					
			
					this.account.setActive(isActive);
					this.account.setNotes(notes);
					this.account.setAllowAccountToIgnoreMaxItemDiscounts(allowAccountToIgnoreMaxItemDiscounts);
					this.account.setNotifyOnArrival(notifyOnArrival);
					this.account.setNotifyOnArrivalNotes(notifyOnArrivalNotes);
					this.account.setFather(isFather);
					this.account.setMother(isMother);
					this.account.setMarried(isMarried);
					this.account.setAllowManuallyInputtedBirthdaysToCountTowardsScans(chckbxAllowManuallyInputted.isSelected());
					this.account.setTransactionNote(transactionNote);
					this.account.setRewardsProgram(cboRewardsProgram.getSelectedHBObjectId());					
					this.account.setLockerNumber(lockerNumber);
					this.account.setPin(pin);
					this.account.setVirtualGiftCardAvailable(cbVirtualGiftCardUsable.isSelected());
							
				}
				else
				{
					// A new account is built from the field values, with the viewing user's id
					// among the constructor arguments; the remaining nulls and Boolean.FALSE are
					// passed as they stand.
					this.account = new HBAccount(null, pin, accountIdString, firstName, lastName, email, instagramHandle, phoneNumber, null, null, 
							discounts, membershipLevel, accountOnHoldLimit, isFather, isMother, isMarried, isActive, notes, null, allowAccountToIgnoreMaxItemDiscounts, notifyOnArrival, notifyOnArrivalNotes,
							chckbxAllowManuallyInputted.isSelected(), null, null, null, user.getId(), null, null, null, null, null, null, null, transactionNote, cboRewardsProgram.getSelectedHBObjectId(), lockerNumber, Boolean.FALSE, null, cbVirtualGiftCardUsable.isSelected());

				}
				// Every table row is handed over, keyed by its row index.
				account.setImportantDates(dates);

				// For a membership level, an account with an email is subscribed to the member
				// list through MailChimp. Without an email the operator is told, and the save goes
				// on.
				if(membership.isMembership())
				{				
					if(account.getEmail() != null)
						MailChimp.subscribeToMemberList(account);
					else
					{		
						JOptionPane.showMessageDialog(this, "<html>Just a note..."
								+ "<br><br>This is a member, so we should have an email on file."
								+ "<br><br>" + firstName + " will not be subscribed to the exclusive member email list without an email address.");
					}
				}

				if(userViewing != null)
				{
					// A password of "1234" is cleared so that the loop below must replace it;
					// neither passwordChange nor passwordSetDefault ever produces 1234.
					if(userViewing.getPassword() != null && userViewing.getPassword().equals("1234"))
					{
						userViewing.setPassword(null);
					}

					// Repeats passwordSetDefault until the user has a password. Each pass prompts
					// for one and falls back to a random default.
					while(userViewing.getPassword() == null)
					{
						passwordSetDefault();
					}


					userViewing.setRequireCashAmountToBeProvided(chckbxRequireCashAmountToBeProvided.isSelected());
					userViewing.setSendReports(chckbxSendReports.isSelected());
					userViewing.setSendHBInvoices(cbSendInvoices.isSelected());
					userViewing.setReceivesCommission(cbReceivesCommission.isSelected());					
					userViewing.setAutoPrintAccessCodes(cbAutoPrintAccessCodes.isSelected());
					String phoneServiceProvider = (String)cboServiceProvider.getSelectedItem();
					// When reports are on but the provider is UNKNOWN, the operator is asked: Yes
					// stops the save so a provider can be picked, No turns reports off and
					// continues.
					if(phoneServiceProvider.equals("UNKNOWN") && userViewing.sendReports())
					{
						if(Utils.getUserResponseYesTrueOrNoFalse(this, "Sending Reports", "'Send SMS Reports' is selected, but the Service Provider is set to 'Unknown'."
								+ "<br><br>TORO must know the service provider for your number to send sms reports."
								+ "<br>Do you want to set one up now?"))
						{
							throw new ExceptionSaveProblem("Select the service provider for this user so "
									+ "they can receive SMS Reports.");
						}
						else
						{
							userViewing.setSendReports(false);
						}
					}
					userViewing.setPhoneServiceProvider(phoneServiceProvider);
					userViewing.setCompLimit(txtCompLimit.validateDouble());
					// An empty discount limit is saved as 0.
					Integer discountLimit = txtDiscountLimit.validateInteger();
					if(discountLimit == null) discountLimit = 0;					
					
					userViewing.setDiscountLimit(discountLimit);
					
					userViewing.setCharsRequiredDiscountReason(txtCharsRequiredDiscountReason.validateInteger());
					userViewing.setCharsRequiredIncreaseQOH(txtCharsRequiredIncreaseQOH.validateInteger());
					userViewing.setCharsRequiredDecreaseQOH(txtCharsRequiredDecreaseQOH.validateInteger());
					userViewing.setRate(txtRate.validateDouble());	
					// A rate type is required. The salary week values are validated and stored
					// whatever the type.
					Object rateTypeObject = cboRateType.getSelectedItem();
					if(rateTypeObject == null)
					{
						throw new ExceptionSaveProblem("Must select a rate type.");
					}
					userViewing.setRateType(rateTypeObject.toString());
					userViewing.setHoursExpectedInSalaryPeriod(txtHoursExpectedInSalaryPeriod.validateDouble());
					userViewing.setWeeksInSalaryPeriod(txtWeeksInSalaryPeriod.validateInteger());
					userViewing.setExcludeFromCreditCardTips(chckbxExcludeFromCredit.isSelected());
					userViewing.setActive(chkActiveEmployee.isSelected());

				}

				// The wait cursor is reset after the inner catches, whether or not the save
				// worked.
				Utils.setWaitCursor(this);

				// The account is written before the user. The id from results becomes the method's
				// return value.
				HBResults results = account.updateOrInsert(db);
				accountId = results.getId();
				RewardsProgram rp = account.getRewardsProgram();
				boolean requireSMS = false;
				if(rp != null) requireSMS = rp.isRequireTextConsentForRewards();

				// Only a newly inserted account gets the automatic welcome text.
				if(results.isNew()) 
				{
					SmokeUtils.sendWelcomeText(this, user, account);
				}
				if(userViewing != null)
				{	
					// The account is saved first, so that the user is made from it (with the id a new
					// account gets there) before the user record is written.
					userViewing.updateFromAccount(account);
					// A user without an id at this point is about to be inserted, so the operator
					// is told a restart is needed before that user can be used.
					if(userViewing.getId() == null)
					{
						JOptionPane.showMessageDialog(this, "You must restart system to be able to use the new user.");
					}
					// A failed user write throws a plain Exception, which the last inner catch
					// shows with a stack trace; accountId still holds the saved account's id.
					HBResults userResults = userViewing.updateOrInsert(db);
					if(!userResults.successful())
					{
						throw new Exception("Could not save user.");
					}


				}
				// Reached only when every step succeeded, and only then may the dialog close.
				valid = true;
			}
			catch(ExceptionSaveProblem e)
			{
				// Save problems and number format errors show only their message, and the dialog
				// stays open for correction.
				JOptionPane.showMessageDialog(this,  e.getMessage());			
			}
			catch(NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this,  e.getMessage());			
			}		
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(this,  e.getMessage());
				e.printStackTrace();
			}
			Utils.setDefaultCursor(this);
			if(valid && closeWindowOnSuccess)
			{
				setVisible(false);
			}
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this,  e.getMessage());
			// Only errors from outside the inner try, such as from updateId, reach this catch and
			// make the return value null.
			accountId = null;
		}
		return accountId;
	}
	/**
	 * Selects index 0 for null, 1 for true and 2 for false, the same mapping loadAccount applies
	 * inline and getBooleanResult reverses.
	 */
	private void setBoolean(JComboBox<String> cbo, Boolean b) 
	{
		if(b == null)
		{
			cbo.setSelectedIndex(0);
		}
		else if (b)
		{
			cbo.setSelectedIndex(1);
		}
		else
		{
			cbo.setSelectedIndex(2);
		}
	}
	/**
	 * Reverses the tri-state mapping: index 0 gives null, 1 gives true, and any other index,
	 * including 2 or -1 for no selection, gives false.
	 */
	private Boolean getBooleanResult(JComboBox<String> cbo)
	{
		int index = cbo.getSelectedIndex();
		if(index == 0)
		{
			return null;
		}
		else if (index == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * After OK this is the saved account; after Cancel it is null because exit clears it.
	 */
	public HBAccount getAccount() 
	{
		return account;
	}
	/**
	 * The linked employee user, or null for a plain customer or after Cancel.
	 */
	public HBUser getUserForAccount()
	{
		return userViewing;
	}
	@Override
	public HBUser getUserForDialog()
	{
		return user;
	}
	
	/**
	 * The ID text comes from HBAccount.updateId applied to the current first name, last name and
	 * phone text.
	 */
	private void updateId()
	{
		String id = HBAccount.updateId(txtFirstName.getText(), txtLastName.getText(), txtPhoneNumber.getText());
		txtID.setText(id);
	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) 
	{
		//DO NOTHING
	}
	/**
	 * For the dates table only, edit and remove are enabled when the clicked date is editable, as
	 * judged against whether the viewer is an admin, and disabled when the click selects no
	 * object.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) 
	{
		if(table.getMetaDataIndex() == AccountImportantDate.MDI_BASIC 
				|| table.getMetaDataIndex() == AccountImportantDate.MDI_SHOW_DAYS_UNTIL)
		{
			boolean enabled = false;
			if(selectedObject != null)
			{
				AccountImportantDate aid = (AccountImportantDate) selectedObject;
				enabled = aid.isEditable(user.isAdminUser());
			}
				
			btnEditDate.setEnabled(enabled);	
			btnRemoveDate.setEnabled(enabled);			
		}
		
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) 
	{
		//DO NOTHING
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{
		//DO NOTHING
	}
	/**
	 * Saves without the employee address check, keeps the dialog open, and returns the account id
	 * or null.
	 */
	@Override
	public Integer save() 
	{
		return saveAccount(true, false);
	}
	@Override
	public void setAddress(Integer panelId, Address address) 
	{
		Integer id = null;
		if(address != null)
		{
			id = address.getId();
		}
		
		if(panelId == 2 || panelId == 3)
		{
		}
		
		
	}
	
}
