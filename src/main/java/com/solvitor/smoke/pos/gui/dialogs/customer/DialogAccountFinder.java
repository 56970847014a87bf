/*
 * Provides a Swing dialog for finding a customer account by phone number, name or email, creating
 * or editing it, and showing its loyalty, SMS consent, unpaid-item and statistics details. Key
 * releases in the search field run search(). It queries the database and then does one of three
 * things: loads a single match through setAccount, fills the potential-customers table when
 * several accounts match, or unlocks the form for a new contact when a 10 character search finds
 * nothing. setAccount is the central refresh point: it rereads the account by id and repaints the
 * fields, birthday, important dates, rewards, statistics and SMS status, and several sub-dialog
 * handlers call it again after they return. OK validates and saves through createAccount, runs
 * rewards validation and then hides the dialog, while Cancel clears rewards eligibility and, in
 * select mode, drops the account. Callers read the outcome afterwards through getAccount,
 * getTransactionItemsFromAccountToAdd and the two birthday flags.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardInformation;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.SmokeListItemModel;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.customerService.DialogWishList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcards;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.wb.swing.FocusTraversalOnArray;
import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable so both tables built with this dialog as their callback report
 * selections and clicks here; the handlers at the end act only on the potential-customers table.
 */
public class DialogAccountFinder extends SMoKEDialog implements CallbackHBTable
{

	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = -5787338449643317438L;
	/**
	 * Fetched once per dialog and used for every account lookup, consent lookup and save in this
	 * class.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * The status texts are HTML so the label wraps and centers them; the failed and opt-out
	 * variants end in "to " because setAccount appends a formatted phone number and a closing html
	 * tag.
	 */
	private static final String STATUS_NOT_INVITED_YET = "<html><center>Welcome Text Message not yet sent.<br>"+ SMoKEMetaData.getSystemName()+" will send automatically when you click OK.";
	private static final String STATUS_INVITED_SUCCESS = "<html><center>Customer was invited, but did not reply START yet.<br>Recommendation: Resend Welcome Text with button to the right.";
	private static final String STATUS_INVITED_FAILED = "<html><center>Customer was invited, but the invitation failed.<br>Recommendation: Have them send 'START' to ";
	private static final String STATUS_OPT_OUT = "<html><center>Customer is on OPT OUT LIST. No rewards available.<br>Recommendation: Have them send 'START' to ";
	private static final String STATUS_GRAYLIST = "<html><center>Customer is on GRAY LIST. No rewards available.<br>Recommendation: Go to SMS Consents and view their flagged message and resolve their account.";
	private static final String STATUS_OPT_IN = "<html><center>Customer is fully enrolled in Loyalty Program!";

	/**
	 * The account currently shown. It is null until a search hits, the constructor receives one,
	 * or OK creates one, and setAccount replaces it with a fresh copy read from the database by
	 * id.
	 */
	private HBAccount account = null;
	/**
	 * Kept apart from the account so createAccount can apply it to a new account that did not
	 * exist when the birthday was scanned.
	 */
	private DateTime birthday = null;

	/**
	 * A non-null callback means a transaction is open: viewUnpaidItems adds selected items through
	 * it, and updateUnpaidButton subtracts the items already on it.
	 */
	private CallbackAddItemToTransaction callbackAddItemToTransaction = null;
	/**
	 * The last selection from the unpaid items dialog, returned by
	 * getTransactionItemsFromAccountToAdd; it stays null until that dialog has been opened.
	 */
	private LinkedList<TransactionItem> items = null;
	/**
	 * Lets unpaid items be picked with no transaction callback; in that case picking items closes
	 * this dialog so the caller can collect them.
	 */
	private boolean allowAccountTransactionsToBeSelected = false;

	/**
	 * Uses a null layout (set in buildGUI), so every child needs explicit bounds to appear.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBPanel panelAccountStats = new HBPanel("Account Statistics");
	private JTextField txtNumber;
	private JTextField txtEmail;
	private JTextField txtFirst;
	private JTextField txtLast;
	
	private HBLabel lblSMSStatus = new HBLabel(STATUS_NOT_INVITED_YET);
	private HBLabel lblPhoneNumber = new HBLabel("Phone Number (required)");
	private HBLabel lblEmail = new HBLabel("Email (required)");
	private HBLabel lblFirstName = new HBLabel("First Name (required)");
	/**
	 * setAccount switches the welcome button between these three labels depending on whether the
	 * number is a known cell, not a cell, or of unknown type.
	 */
	private static final String WELCOME_TEXT = "Resend<br>Welcome<br>Text";
	private static final String WELCOME_TEXT_CELL_STATUS_UNKNOWN = "Unknown Cell<br>Status<br>SMS Disabled";
	private static final String WELCOME_TEXT_NOT_A_CELL = "Not a Cell<br><br>SMS Disabled";
	private HBButton btnWelcomeText = new HBButton(WELCOME_TEXT);
	private HBLabel lblMessage = new HBLabel("");

	private HBTable tablePotentials;
	private HBButton btnOK;
	/**
	 * Created here so the constructor can pass it through Utils.createFocusableTextField before
	 * buildGUI places it and attaches the key listener.
	 */
	private JTextField txtSearchText = new JTextField();
	private HBButton btnCancel;
	private final HBLabel lblRewards = new HBLabel();
	private HBButton btnViewItemsOnAccount = new HBButton("Unpaid Items");
	private HBButton btnWishList = new HBButton("Gift Registry");
	private HBButton btnViewFavorites = new HBButton("Favorites");
	private HBButton btnViewPunchcards = new HBButton("Punchcards");
	private JTextField txtBirthday;
	private HBButton btnAddBirthday = new HBButton("Add Birthday");
	private HBButton btnUpdatePhoneNumber = new HBButton("<html><center>Update<br>Phone<br>Number<br></html>", 2);
	private JComboBox<String> cboSearchType = new JComboBox<>();
	/**
	 * In select mode, loading an account leaves the form read only, and Cancel returns a null
	 * account.
	 */
	private boolean useToSelect = false;
	private final HBButton btnAccountDetails = new HBButton("Account Details");
	private final HBPanel panelDates = new HBPanel("Upcoming Important Dates for Customer");
	private HBPanel panelResults = new HBPanel("Potential Customers");
	private HBTable tableDates;
	private HBPanel panelMessage = new HBPanel(6, Constants.RED);
	private boolean sendWelcomeSMS = false;
	private HBPanel panelRewards = new HBPanel("Rewards Program", false, false);
	private HBButton btnViewRewards = new HBButton("View<br>Rewards");
	/**
	 * Passed to db.getAccount as the active-only filter. It starts selected and only admin users
	 * can see it, so other users keep the default.
	 */
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");
	private HBLabel lblAverageRetailPerItem = new HBLabel();
	private HBLabel lblDaysSinceLastVisit = new HBLabel();
	private HBLabel lblRecommendation = new HBLabel();
	private HBLabel lblTopItem = new HBLabel();

	/**
	 * Fields are assigned before buildGUI because buildGUI reads user for the table metadata, and
	 * initGUI runs after it because it writes into components that buildGUI creates.
	 */
	public DialogAccountFinder(HBUser user, HBAccount account, CallbackAddItemToTransaction callback, boolean useToSelect, boolean sendWelcomeSMS)
	{
		super(user);
		callbackAddItemToTransaction = callback;
		this.account = account;
		this.useToSelect = useToSelect;
		this.sendWelcomeSMS = sendWelcomeSMS;
		
		// The returned field replaces the initializer's instance, and the window focuses it on
		// opening.
		txtSearchText = Utils.createFocusableTextField(txtSearchText);
		Utils.setFocusForWindowOnOpen(this, txtSearchText);
		
		buildGUI();
		initGUI();
		
		// In select mode the form is locked once more after initGUI. A preloaded account then
		// stays read only, because setAccount skips updateComponents(true) in this mode.
		if(useToSelect)
		{
			updateComponents(false);
		}
	}

	/**
	 * Creates every component with absolute pixel bounds in a 1453 by 843 window and wires each
	 * button to its handler; no account data is loaded here.
	 */
	private void buildGUI()
	{
		setBounds(100, 100, 1453, 843);
		setTitle("Account Finder");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		// Under a null layout a component without setBounds has zero size and stays invisible, so
		// each add below is paired with setBounds.
		contentPanel.setLayout(null);
		
		lblPhoneNumber.setBounds(20, 148, 334, 17);
		contentPanel.add(lblPhoneNumber);
		
		lblFirstName.setBounds(20, 222, 178, 17);
		contentPanel.add(lblFirstName);
		
		HBLabel lblLastName = new HBLabel("Last Name");
		lblLastName.setBounds(623, 222, 84, 17);
		contentPanel.add(lblLastName);
		
		txtNumber = new JTextField();
		txtNumber.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtNumber.setBounds(20, 168, 245, 49);
		contentPanel.add(txtNumber);
		txtNumber.setColumns(10);
		
		txtEmail = new JTextField();
		txtEmail.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtEmail.setColumns(10);
		txtEmail.setBounds(20, 313, 591, 49);
		contentPanel.add(txtEmail);
		
		txtFirst = new JTextField();
		txtFirst.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtFirst.setColumns(10);
		txtFirst.setBounds(20, 241, 591, 49);
		contentPanel.add(txtFirst);
		
		txtLast = new JTextField();
		txtLast.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtLast.setColumns(10);
		txtLast.setBounds(623, 241, 591, 49);
		contentPanel.add(txtLast);
		
		// Overrides the label given in the field initializer.
		btnUpdatePhoneNumber.setText("<html>\r\n<center>\r\nUpdate<br>\r\nNumber<br>\r\n</html>");
		btnUpdatePhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnUpdatePhoneNumber.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				typeNumber();
			}
		});
		btnUpdatePhoneNumber.setBounds(275, 167, 79, 51);
		contentPanel.add(btnUpdatePhoneNumber);
		
		lblEmail.setBounds(20, 294, 190, 17);
		contentPanel.add(lblEmail);
		panelResults.setBounds(623, 15, 418, 202);
		contentPanel.add(panelResults);
		panelResults.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(17, 23, 381, 163);
		panelResults.add(scrollPane);

		// The metadata is built with this dialog as callback and the MDI_ACCOUNT_NAME_ONLY index,
		// which is the index the selection and double-click handlers check before reacting.
		HBTableMetaData data = HBAccount.getMetaData(user, this, HBAccount.MDI_ACCOUNT_NAME_ONLY);
		data.setVerticalScrollBarWide();
		data.setFontSize(25);
		tablePotentials = new HBTable(data);
		scrollPane.setViewportView(tablePotentials);

		txtSearchText.setFont(new Font("Tahoma", Font.PLAIN, 35));
		// Runs on every key release, including arrows and Enter. Because search calls
		// setAccount(null) first, each keystroke drops any loaded account.
		txtSearchText.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				search();
			}
		});
		txtSearchText.setColumns(10);
		txtSearchText.setBounds(20, 91, 591, 49);
		contentPanel.add(txtSearchText);
		
		txtBirthday = new JTextField();
		txtBirthday.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtBirthday.setColumns(10);
		txtBirthday.setBounds(623, 313, 190, 49);
		contentPanel.add(txtBirthday);
		
		btnAddBirthday.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				addBirthday();
			}
		});
		btnAddBirthday.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnAddBirthday.setBounds(823, 310, 391, 52);
		contentPanel.add(btnAddBirthday);
		
		HBLabel lblBirthday = new HBLabel("Birthday");
		lblBirthday.setBounds(623, 294, 84, 17);
		contentPanel.add(lblBirthday);
		
		// The order of these six entries must match the INDEX_ constants that search builds by
		// counting from 0.
		cboSearchType.addItem("Phone Number or Name");
		cboSearchType.addItem("Phone Number");
		cboSearchType.addItem("First Name");
		cboSearchType.addItem("Last Name");
		cboSearchType.addItem("Any Part of Name");
		cboSearchType.addItem("Email");

		cboSearchType.setBounds(20, 21, 591, 59);
		cboSearchType.setFont(HBLNFSettings.FONT_COMBOBOX);
		cboSearchType.setSelectedIndex(0);
		// The listener is attached after setSelectedIndex, so the initial selection never reaches
		// searchTypeChanged during construction.
		cboSearchType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				searchTypeChanged();
			}
		});
		
		contentPanel.add(cboSearchType);
		
		panelDates.setBounds(20, 580, 593, 213);
		contentPanel.add(panelDates);
		panelDates.setLayout(null);
		
		JScrollPane spDates = new JScrollPane();
		spDates.setBounds(15, 38, 562, 159);
		panelDates.add(spDates);
		
		tableDates = new HBTable(AccountImportantDate.getMetaData(user, this, AccountImportantDate.MDI_SHOW_DAYS_UNTIL));
		// Stays hidden until a search returns more than one account.
		panelResults.setVisible(false);
		spDates.setViewportView(tableDates);
		
		HBLabel lblhoverOverDate = new HBLabel("(Hover over date to see full text)");
		lblhoverOverDate.setHorizontalAlignment(SwingConstants.CENTER);
		lblhoverOverDate.setBounds(15, 21, 562, 17);
		panelDates.add(lblhoverOverDate);

		btnViewItemsOnAccount.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				viewUnpaidItems();
			}
		});
		btnViewItemsOnAccount.setBounds(1222, 241, 201, 121);
		contentPanel.add(btnViewItemsOnAccount);
		btnViewItemsOnAccount.setFontSize(20);
		btnViewItemsOnAccount.setActionCommand("Cancel");

		btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(1222, 592, 201, 201);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnCancel.setFontSize(42);
		btnCancel.setActionCommand("Cancel");

		btnOK = new HBButton("OK");
		btnOK.setBounds(1011, 592, 201, 201);
		contentPanel.add(btnOK);
		btnOK.setFontSize(42);
		btnOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				okClicked();
			}
		});
		btnOK.setActionCommand("OK");
		// initGUI and setAccount later call Utils.setDefaultButton with Cancel or OK depending on
		// whether an account is loaded.
		getRootPane().setDefaultButton(btnOK);
		
		btnViewFavorites.setBounds(623, 589, 190, 42);
		contentPanel.add(btnViewFavorites);
		btnViewFavorites.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				viewTransactions();
			}
		});
		btnViewFavorites.setFontSize(20);
		btnViewFavorites.setActionCommand("Cancel");
		
		
		btnWishList.setBounds(623, 642, 190, 42);
		contentPanel.add(btnWishList);
		btnWishList.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				viewWishList();
			}
		});
		btnWishList.setFontSize(20);
		
		btnViewPunchcards.setBounds(623, 695, 190, 42);
		contentPanel.add(btnViewPunchcards);
		btnViewPunchcards.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				viewPunchcards();
			}
		});
		btnViewPunchcards.setFontSize(20);
		btnViewPunchcards.setActionCommand("Cancel");
		
		btnAccountDetails.setBounds(623, 748, 190, 42);
		contentPanel.add(btnAccountDetails);
		btnAccountDetails.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				viewAccount();
			}
		});
		btnAccountDetails.setFontSize(20);
		btnAccountDetails.setActionCommand("Cancel");
		
		panelMessage.setBounds(20, 463, 793, 115);
		panelMessage.setAsSecondary();
		contentPanel.add(panelMessage);
		panelMessage.setLayout(null);
		lblMessage.setBounds(10, 18, 773, 86);
		panelMessage.add(lblMessage);
		lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
		
		btnWelcomeText.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				sendWelcomeText();
			}
		});
		
		
		btnWelcomeText.setBackgroundRed();
		btnWelcomeText.setFontSize(20);
		btnWelcomeText.setBounds(1222, 373, 201, 88);
		// Hidden until setAccount picks visibility from the consent status.
		btnWelcomeText.setVisible(false);
		contentPanel.add(btnWelcomeText);
		
		
		
		lblSMSStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblSMSStatus.setFontSize(20);
		lblSMSStatus.setBounds(20, 373, 1194, 88);
		contentPanel.add(lblSMSStatus);
		
		panelRewards.setLayout(null);
		panelRewards.setBounds(823, 463, 600, 115);
		contentPanel.add(panelRewards);
		lblRewards.setFontSize(16);
		lblRewards.setBounds(23, 27, 249, 77);
		panelRewards.add(lblRewards);
		lblRewards.setForeground(Color.WHITE);

		btnViewRewards.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				viewRewards();
			}
		});
		btnViewRewards.setFontSize(20);
		btnViewRewards.setBounds(282, 27, 303, 75);
		panelRewards.add(btnViewRewards);
		
		chckbxShowActiveOnly.setBounds(360, 168, 137, 23);
		contentPanel.add(chckbxShowActiveOnly);
		chckbxShowActiveOnly.setSelected(true);
		
		panelAccountStats.setBounds(1051, 15, 372, 202);
		contentPanel.add(panelAccountStats);
		panelAccountStats.setLayout(null);
		
		
		lblAverageRetailPerItem.setBounds(20, 32, 146, 17);
		panelAccountStats.add(lblAverageRetailPerItem);
		
		
		lblDaysSinceLastVisit.setBounds(176, 32, 186, 17);
		panelAccountStats.add(lblDaysSinceLastVisit);
		
		
		lblRecommendation.setVerticalAlignment(SwingConstants.TOP);
		lblRecommendation.setBounds(20, 54, 329, 68);
		panelAccountStats.add(lblRecommendation);
		
		
		lblTopItem.setVerticalAlignment(SwingConstants.TOP);
		lblTopItem.setBounds(20, 123, 329, 68);
		panelAccountStats.add(lblTopItem);
		chckbxShowActiveOnly.setVisible(SystemAccess.userIsAdminUser(user));
		// The rewards panel appears only when an active rewards program exists.
		panelRewards.setVisible(SmokeUtils.rewardsProgramGetACTIVE(true) != null);

		// The label reflects the same setting that createAccount uses to decide whether an email
		// is mandatory.
		if(SmokeUtils.rewardsProgramRequiresEmail())
		{
			lblEmail.setText("Email (required)");
		}
		else
		{
			lblEmail.setText("Email");
		}
		// Tab moves through phone, names, email and the action buttons and ends at the results
		// table; the search field and search type box are not in this cycle.
		contentPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {txtNumber, txtFirst, txtLast, txtEmail, btnAddBirthday, btnWishList, btnViewFavorites, btnViewPunchcards, btnAccountDetails, btnOK, tablePotentials }));
	}

	/**
	 * Opens rewards tracking for the loaded account with the other arguments null. The button is
	 * enabled only when an account is loaded, so account is non-null here.
	 */
	protected void viewRewards()
	{
		DialogRewardsTracking d = new DialogRewardsTracking(user, account, null, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// reload the account so the display reflects any changes made in the rewards dialog
		setAccount(account);
	}

	/**
	 * With an explicit not-a-cell flag it only warns the user. Consent 3 (gray list) and 2 (opted
	 * out) block sending with a message. Otherwise the cell status is resolved and a single
	 * welcome text is sent, unless the prompt that resolved it already sent one.
	 */
	protected void sendWelcomeText()
	{
		if (account.isCellPhone() != null && !account.isCellPhone().booleanValue())
		{
			JOptionPane.showMessageDialog(this, "This number is marked as not being a cell phone.<br><br>Can't send Welcome Text");
		}
		else
		{
			Integer consent = account.getConsentStatus();
			if (consent.equals(3))
			{
				JOptionPane.showMessageDialog(this, "This phone number is on the gray list. Must OPT IN or OPT OUT before sending another text.");
			}
			else if (consent.equals(2))
			{
				JOptionPane.showMessageDialog(this, "This phone number is OPTED OUT. They can resubscribe by sending 'START' to " + SMSModule.getPhoneNumber());
			}
			else
			{
				boolean sent = false;

				if (account.isCellPhone() == null)
				{
					// getCellPhoneResponse asks the user about the number's type and returns
					// whether it already sent a text, which stops a second welcome text below.
					sent = account.getCellPhoneResponse(this, user, SmokeUtils.rewardsProgramRequiresTextMessaging());
				}

				// When the user left the type undecided, nothing is sent.
				if (account.isCellPhone() == null)
				{

				}
				else if (account.isCellPhone())
				{
					if (!sent)
					{
						SmokeUtils.sendWelcomeText(this, user, account);
						btnWelcomeText.setBackgroundYellow();
					}
				}
				else
				{
					// Reached only when the prompt above just recorded not-a-cell, because an
					// explicit false flag returns at the first check.
					btnWelcomeText.setBackgroundRed();
					int fb = JOptionPane.showConfirmDialog(this, "Phone number is marked as not being a cell phone. Would you like to reset that response?", "Reset", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.YES_OPTION)
					{
						account.setIsCellPhone(null);
						account.updateOrInsert(db);
						// With the flag reset to null the recursive call prompts for the type
						// again; answering No to the reset question ends the recursion.
						sendWelcomeText();
					}
				}
			}
		}
	}

	/**
	 * createAccount validates, saves and reloads the account, or throws ExceptionSaveProblem,
	 * which keeps the dialog open and shows the collected errors. On success it hides with
	 * setVisible(false) rather than close(), so the account stays set, its rewards eligibility is
	 * not cleared, and the caller can read getAccount.
	 */
	protected void okClicked()
	{
		try
		{
			account = createAccount();

			account.getCellPhoneResponse(this, user, SmokeUtils.rewardsProgramRequiresTextMessaging());
			RewardsProgram rp = SmokeUtils.rewardsProgramGetACTIVE(true);
			if (rp != null)
			{
				rp.validateAccountForRewards(this, user, account);
			}

			Utils.setDefaultCursor(this);
			setVisible(false);
		}
		catch (ExceptionSaveProblem e)
		{
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error with Account!", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * A one-way switch that has no matching method to turn it off; call it before the dialog is
	 * shown.
	 */
	public void setAllowAccountTransactionsToBeSelected()
	{
		allowAccountTransactionsToBeSelected = true;
	}

	/**
	 * Items already on the current transaction are passed as ids to hide, and selection is allowed
	 * when a transaction callback exists or account selection has been enabled.
	 */
	protected void viewUnpaidItems()
	{
		HashSet<Integer> itemsToNotDisplay = null;
		if (callbackAddItemToTransaction != null)
		{
			itemsToNotDisplay = callbackAddItemToTransaction.getAccountItemsAlreadyOnTransactionIds();
		}

		DialogAccountUnpaidItemsViewer d = new DialogAccountUnpaidItemsViewer(user, account, callbackAddItemToTransaction != null || allowAccountTransactionsToBeSelected, itemsToNotDisplay);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Overwritten on every visit, so a visit ending with no selection leaves null or an empty
		// list for the caller.
		items = d.getSelectedItems();

		if (items != null && items.size() > 0)
		{
			if (callbackAddItemToTransaction == null)
			{
				if (!allowAccountTransactionsToBeSelected)
				{
					JOptionPane.showMessageDialog(this, "Items can only be added when you are in a transaction.");
				}
				else
				{
					// super.close() bypasses this class's close override, so the account stays set
					// and eligibility is untouched while the caller collects the items.
					super.close();
				}
			}
			else
			{
				// Sums quantities, not rows. For example, two rows with quantities 3 and 1 report
				// "Adding 4 items".
				int count = 0;
				for (TransactionItem item : items)
				{
					count += item.getQuantity();
				}

				JOptionPane.showMessageDialog(this, "Adding " + count + " items to the existing transaction.");
				callbackAddItemToTransaction.addItemsToTransaction(user, items);
				// Refreshes the button so its totals leave out the items just handed to the
				// transaction.
				updateUnpaidButton();
			}
		}
	}

	/**
	 * Shows the account's on-hold totals minus those already on the open transaction. For example,
	 * 5 items worth 50.00 on hold with 2 items worth 20.00 already added gives "30.00" and "3
	 * Items". The total is rounded through Utils.round before currency formatting.
	 */
	private void updateUnpaidButton()
	{
		if (account != null)
		{
			TransactionNumbers tn = SmokeUtils.getAccountOnHoldNumbers(account.getId());
			int unpaidItemCountAlreadyOnTransaction = 0;
			double unpaidTotalAlreadyOnTransaction = 0;
			if (callbackAddItemToTransaction != null)
			{
				TransactionNumbers tnAlreadyOnTransaction = callbackAddItemToTransaction.getAccountItemsAlreadyOnTransactionTransactionNumbers();
				unpaidItemCountAlreadyOnTransaction = tnAlreadyOnTransaction.getQuantity();
				unpaidTotalAlreadyOnTransaction = tnAlreadyOnTransaction.getTotal();
			}

			int unpaidItemCount = tn.getQuantity() - unpaidItemCountAlreadyOnTransaction;
			double unpaidTotal = Utils.round(tn.getTotal() - unpaidTotalAlreadyOnTransaction);

			// Only the item count decides the state, so a zero count shows "No Unpaid Items"
			// whatever the remaining total.
			if (unpaidItemCount == 0)
			{
				btnViewItemsOnAccount.setEnabled(false);
				btnViewItemsOnAccount.setText("<html><center>No<br>Unpaid Items</html>");
			}
			else
			{
				btnViewItemsOnAccount.setEnabled(true);
				btnViewItemsOnAccount.setBackgroundRed();
				btnViewItemsOnAccount.setText("<html><center>Unpaid Items<br>" + Constants.CURRENCY.format(unpaidTotal) + "<br>" + unpaidItemCount + " Items</html>");
			}
		}
		else
		{
			btnViewItemsOnAccount.setEnabled(false);
			btnViewItemsOnAccount.setText("<html><center>No Customer<br>Selected</html>");
		}
	}

	private void initGUI()
	{
		// account is not set normally unless it is provided when the account finder is opened
		if (account != null)
		{
			setAccount(account);
		}
		else
		{
			// With no account, phone and birthday cannot be typed; they arrive through search or
			// the Update Number dialog, and through Add Birthday.
			txtNumber.setEditable(false);
			txtBirthday.setEditable(false);
			updateComponents(false);
			setMessageText("Input 10 digit phone number<br> or last four of their phone number<br>with no spaces or symbols.", Constants.YELLOW);
		}
		// Selecting the search text on focus lets the next keystrokes replace the old query.
		Utils.highlightContentsWhenGainingFocusListener(txtSearchText);
		Utils.setDefaultButton(btnCancel);
		Utils.requestFocus(txtSearchText);
	}

	/**
	 * Reset at the start of each addBirthday and set only after a scan returns a result; callers
	 * read them after the dialog closes.
	 */
	private boolean birthdayNewlyObtained = false;
	private boolean birthdayNewlyObtainedViaScanner = false;

	public boolean isBirthdayNewlyObtained()
	{
		return birthdayNewlyObtained;
	}

	public boolean isBirthdayNewlyObtainedViaScanner()
	{
		return birthdayNewlyObtainedViaScanner;
	}

	/**
	 * Shows the birthday in the field and on the button. With updateAccount true it also stores
	 * the birthday on the loaded account and saves it at once, while setAccount passes false so
	 * loading never writes back. A null birthday clears the field and marks the button red when an
	 * account is loaded, or disables it when none is.
	 */
	private void setBirthday(DateTime birthday, boolean updateAccount)
	{
		LOGGER.trace( "Adding birthday to account.");
		if (account != null)
		{
			LOGGER.trace( "  Account = " + account.toString() + " [" + account.getId() + "]");
		}
		else
		{
			LOGGER.trace( "  Account = null");
		}

		LOGGER.trace( "  Birthday = " + birthday);
		// Clears any selected look so the text and color below decide the button's appearance.
		btnAddBirthday.setSelected(false);

		this.birthday = birthday;
		if (birthday != null)
		{
			LOGGER.trace( "  Setting birthday to window");
			btnAddBirthday.setText("Adjust Birthday");
			txtBirthday.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(this.birthday.getMillis()));

			if (account != null && updateAccount)
			{
				account.setBirthday(birthday, user.getId());
				account.updateOrInsert(db);

				LOGGER.trace( "  Birthday added and account was updated.");
				LOGGER.trace( "  Account = " + account.toString() + " [" + account.getId() + "]");
				LOGGER.trace( "  Birthday = " + birthday);
			}
			else
			{
				LOGGER.trace( "  Account was null. Could not add birthday.");
			}
		}
		else
		{
			LOGGER.trace( "  No birthday to set to window");
			txtBirthday.setText("");
			btnAddBirthday.setText("Add Birthday");

			if (account != null)
			{
				btnAddBirthday.setBackgroundRed();
			}
			else
			{
				btnAddBirthday.setEnabled(false);
			}
		}

		LOGGER.trace( "Done adding birthday to account.");
	}

	/**
	 * Nothing is reloaded afterwards, unlike viewAccount.
	 */
	protected void viewWishList()
	{
		DialogWishList d = new DialogWishList(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Replaces the account with whatever the information dialog returns and redisplays it; if that
	 * is null, setAccount clears the form.
	 */
	protected void viewAccount()
	{
		DialogAccountInformation d = new DialogAccountInformation(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		account = d.getAccount();
		setAccount(account);
	}

	protected void viewPunchcards()
	{
		// open window with all punchcards on this account
		if (account != null)
		{
			// The current time is passed as the reference moment for the punchcard view.
			DateTime now = new DateTime();
			DialogPunchcards d = new DialogPunchcards(user, now, account, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Clears the form and reruns the current query under the new search type, then returns focus
	 * to the search field.
	 */
	protected void searchTypeChanged()
	{
		setAccount(null);
		search();
		txtSearchText.requestFocusInWindow();
	}

	/**
	 * A null wrapper or a null scan result leaves both flags false and the birthday unchanged. Age
	 * warnings only inform the user, and the birthday is saved even when a warning appears.
	 */
	protected void addBirthday()
	{
		birthdayNewlyObtained = false;
		birthdayNewlyObtainedViaScanner = false;

		IDScanResultAndAccount resultAndAccount = SmokeUtils.getBirthday(user, null, this, "Obtaining customer age", "Scanning ID for Birthday...", true);
		if (resultAndAccount != null)
		{
			IDScanResult result = resultAndAccount.getResult();

			if (null != result)
			{
				// Each check runs only when its limit is configured. For example, with limits 18
				// and 21, age 19 shows only the second warning and age 17 shows both.
				if (SMoKEMetaData.getAgeRestriction1Age() != null && result.getAge() < SMoKEMetaData.getAgeRestriction1Age())
				{
					JOptionPane.showMessageDialog(this, "THIS PERSON IS NOT OLD ENOUGH TO PURCHASE " + SMoKEMetaData.getAgeRestriction1Title().toUpperCase() + "!<br><br>Must be " + SMoKEMetaData.getAgeRestriction1Age() + " years old. They are " + result.getAge() + ".");
				}

				if (SMoKEMetaData.getAgeRestriction2Age() != null && result.getAge() < SMoKEMetaData.getAgeRestriction2Age())
				{
					JOptionPane.showMessageDialog(this, "THIS PERSON IS NOT OLD ENOUGH TO PURCHASE " + SMoKEMetaData.getAgeRestriction1Title().toUpperCase() + "<br><br>Must be " + SMoKEMetaData.getAgeRestriction2Age() + " years old. They are " + result.getAge() + ".");
				}

				// Rebuilds the date at midnight in the default time zone, dropping any time of day
				// from the scan.
				DateTime birthday = new DateTime(result.getDateTime().getYear(), result.getDateTime().getMonthOfYear(), result.getDateTime().getDayOfMonth(), 0, 0);
				setBirthday(birthday, true);
				birthdayNewlyObtained = true;
				// The flag is set only for the exact type string "2D Scanner".
				birthdayNewlyObtainedViaScanner = result.getType().equals("2D Scanner");
			}
		}
	}

	/**
	 * Opens the list dialog for the loaded account from the Favorites button; with no account
	 * nothing happens.
	 */
	protected void viewTransactions()
	{
		if (account != null)
		{
			DialogSmokeList d = new DialogSmokeList(user, account, true, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * A non-null argument is reloaded from the database by id, so the display shows stored data
	 * rather than the caller's copy. The later checks for missing fields, phone number and cell
	 * type still read the argument a. A null argument resets every field, table and label to the
	 * empty search state.
	 */
	private void setAccount(HBAccount a)
	{
		if (a != null)
		{
			btnWelcomeText.setText(WELCOME_TEXT, true);
			btnWelcomeText.setEnabled(true);

			account = db.getAccountById(a.getId());
			Utils.setDefaultButton(btnOK);
			txtNumber.setText(String.valueOf(account.getPhoneNumber()));
			txtFirst.setText(account.getFirstName());
			txtLast.setText(account.getLastName());
			txtEmail.setText(account.getEmail());

			// Passes false so that displaying a stored birthday does not save it again.
			setBirthday(account.getBirthday(), false);

			panelMessage.setBorderColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			// In select mode the fields stay read only while the account is still displayed.
			if (!useToSelect)
			{
				updateComponents(true);
			}
			
			loadDates(account);

			btnOK.setEnabled(true);
			Utils.setDefaultButton(btnOK);
			lblRewards.setText("");

			if (null != account)
			{
				RewardsProgram rp = SmokeUtils.rewardsProgramGetACTIVE(true);
				if (rp != null)
				{
					RewardInformation ri = rp.rewardInformationGetForAccount(account.getId());
					if (ri != null)
					{
						lblRewards.setText(ri.getDisplay(RewardInformation.REWARDS_DISPLAY_TYPE_FULL));
					}
				}
			}

			// Statistics for the year feed the four labels in the statistics panel.
			SmokeListItemModel model = account.getStatsForYear(true, true, false);
			lblAverageRetailPerItem.setObjectInLabel("AVG $/Item: " + Constants.CURRENCY.format(model.getAverageRetailPerItem()), true);
			lblDaysSinceLastVisit.setObjectInLabel("Last Visit: " + model.getDaysSinceLastVisitDisplay(false), true);
		
			lblRecommendation.setText(true, model.getRecommendation(db, true, true));
			lblRecommendation.setFontColorToGreen();
			lblTopItem.setText(true, model.getTopItemDisplay(true, true));

			// Green when the top item is the recommended or a more expensive option, yellow when
			// it is above average, red otherwise.
			if (model.topIsRecommendedOrMoreExpensiveOption())
			{
				lblTopItem.setFontColorToGreen();
			}
			else if (model.topIsMoreThanAverage())
			{
				lblTopItem.setFontColorToYellow();
			}
			else
			{
				lblTopItem.setFontColorToRed();
			}

			panelAccountStats.setVisible(true);

			// Collects a reminder for each missing field, each starting with <br> because
			// setMessageText puts the account text in front. For example, a missing last name and
			// email give "<br>Add their last name.<br>Add their email."
			String message = "";

			if (a.getFirstName() == null)
			{
				message += "<br>Add their first name.";
			}
			if (a.getLastName() == null)
			{
				message += "<br>Add their last name.";
			}
			if (a.getEmail() == null)
			{
				message += "<br>Add their email.";
			}
			if (a.getBirthday() == null)
			{
				message += "<br>Add their birthday.";
			}

			// When nothing was appended, message still refers to the same "" literal, so this
			// identity check holds and null tells setMessageText to show the account alone.
			if (message == "")
			{
				message = null;
			}

			SMSConsent smsConsent = db.smsConsentGetStatusForPhoneNumber(a.getPhoneNumber());

			// for opted out numbers, use the latest opt out that came from the customer's own phone
			if (smsConsent != null && smsConsent.getStatus().equals(2))
			{
				ArrayList<Integer> statusTypeFilter = new ArrayList<>();
				statusTypeFilter.add(2);
				Long phoneNumberFilter = a.getPhoneNumber();

				// Loads every status 2 consent for this number. The loop keeps the one whose
				// message came from the customer's own number and has the latest status date; if
				// none qualifies, the consent found above stays.
				LinkedList<SMSConsent> smsConsents = db.smsConsentGetRobust(statusTypeFilter, phoneNumberFilter, false);
				Collections.sort(smsConsents);

				SMSConsent latestSMSConsentFromUser = null;
				for (SMSConsent smsConsentForAccount : smsConsents)
				{
					ToroSmsMessage sms = smsConsentForAccount.getSMS();
					
					if(sms != null && sms.getFrom().equals(phoneNumberFilter))
					{
						if (latestSMSConsentFromUser == null)
						{
							latestSMSConsentFromUser = smsConsentForAccount;
							System.out.println("Latest was null. Using smsConsent " + smsConsentForAccount.getId());
						}
						else
						{
							// The dates are compared explicitly, so the chosen consent does not
							// depend on how the sort above orders the list.
							if (latestSMSConsentFromUser.getStatusDateDT().isBefore(smsConsentForAccount.getStatusDateDT()))
							{
								latestSMSConsentFromUser = smsConsentForAccount;
								System.out.println("later consent found. Using smsConsent " + smsConsentForAccount.getId());
							}
						}
					}
				}

				if (latestSMSConsentFromUser != null)
				{
					smsConsent = latestSMSConsentFromUser;
				}

				System.out.println("USING ID: " + smsConsent.getId());
			}

			// Stays null when the phone number has no consent record.
			Integer accountSMSConsent = null;
			if (smsConsent != null)
			{
				accountSMSConsent = smsConsent.getStatus();
			}

			// Maps the consent status to the label and welcome button: null or 0 means not
			// invited, 1 means invited, 4 means opted in, 3 means gray list and 2 means opted out.
			// Any other value leaves them as they were.
			if (accountSMSConsent == null)
			{
				btnWelcomeText.setVisible(true);
				lblSMSStatus.setText(STATUS_NOT_INVITED_YET);
				lblSMSStatus.setFontColor(Color.WHITE);
			}
			else if (accountSMSConsent.intValue() == 0)
			{
				btnWelcomeText.setVisible(true);
				lblSMSStatus.setText(STATUS_NOT_INVITED_YET);
				lblSMSStatus.setFontColor(Color.WHITE);
			}
			else if (accountSMSConsent.intValue() == 1)
			{
				// The status came from smsConsent, so it is non-null here; only its message can be
				// missing.
				ToroSmsMessage sms = null;
				if (smsConsent != null)
				{
					sms = smsConsent.getSMS();
				}

				if (sms == null)
				{
					btnWelcomeText.setVisible(false);
					lblSMSStatus.setText("ISSUE WITH CUSTOMER CONSENT. CHECK GRAY LIST OR RESEND WELCOME TEXT.");
					lblSMSStatus.setFontColor(Constants.RED);
				}
				else if (sms.isUndeliveredOrFailed())
				{
					btnWelcomeText.setVisible(false);
					// The store number comes from the failed message, falls back to the SMS module
					// number, and shows "UNKNOWN" if both are null.
					Long subscribeNumber = null;
					if (null != sms)
					{
						subscribeNumber = sms.getStorePhoneNumber();
					}

					if (subscribeNumber == null)
					{
						subscribeNumber = SMSModule.getPhoneNumber();
					}

					String phoneNumberForMessage = "UNKNOWN";
					if (subscribeNumber != null)
					{
						phoneNumberForMessage = Utils.formatPhoneNumber(subscribeNumber);
					}
					String text = STATUS_INVITED_FAILED + phoneNumberForMessage + ".";
					if (null != sms)
					{
						text += "<br>Error for previous invitation: " + sms.getErrorMessage();
					}
					lblSMSStatus.setText(text + "</html>");
					lblSMSStatus.setFontColor(Constants.RED);
				}
				else
				{
					btnWelcomeText.setVisible(true);
					lblSMSStatus.setText(STATUS_INVITED_SUCCESS);
					lblSMSStatus.setFontColor(Constants.YELLOW);
				}
			}
			else if (accountSMSConsent.intValue() == 4)
			{
				btnWelcomeText.setVisible(false);
				lblSMSStatus.setText(STATUS_OPT_IN);
				lblSMSStatus.setFontColor(Constants.GREEN);
			}
			else if (accountSMSConsent.intValue() == 3)
			{
				btnWelcomeText.setVisible(false);
				lblSMSStatus.setText(STATUS_GRAYLIST);
				lblSMSStatus.setFontColor(Constants.YELLOW);
			}
			else if (accountSMSConsent.intValue() == 2)
			{
				btnWelcomeText.setVisible(false);

				// The number to text START comes from the consent's message or from
				// db.smsGetOptOutReply. When neither gives a store number, the module number is
				// used and the opt-out is labelled as probably a paper consent.
				Long subscribeNumber = null;
				ToroSmsMessage sms = smsConsent.getSMS();
				if (null == sms)
				{
					sms = db.smsGetOptOutReply(a);
				}

				if (null != sms)
				{
					subscribeNumber = sms.getStorePhoneNumber();
				}

				boolean paperOptOut = false;
				if (subscribeNumber == null)
				{
					subscribeNumber = SMSModule.getPhoneNumber();
					paperOptOut = true;
				}

				String phoneNumberForMessage = "UNKNOWN";
				if (subscribeNumber != null)
				{
					phoneNumberForMessage = Utils.formatPhoneNumber(subscribeNumber);
				}
				String text = STATUS_OPT_OUT + phoneNumberForMessage + ".";

				if (paperOptOut)
				{
					text += " This is probably a paper consent OPT OUT.";
				}

				// A reply message adds its text and time; without one, any non-empty consent notes
				// are shown instead.
				if (null != sms)
				{
					text += "<br>Customer replied '" + sms.getText() + "' on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(sms.getTimeMillis());
				}
				else if (smsConsent.getNotes() != null && smsConsent.getNotes().length() > 0)
				{
					text += "<br>Opt Out Notes: " + smsConsent.getNotes();
				}
				lblSMSStatus.setText(text + "</html>");
				lblSMSStatus.setFontColor(Constants.RED);
			}

			// These checks run after the consent mapping and replace its text. For example, an
			// opted-in customer whose number type is unknown sees the unknown-type warning and a
			// disabled welcome button.
			if (a.isCellPhone() == null)
			{
				btnWelcomeText.setText(WELCOME_TEXT_CELL_STATUS_UNKNOWN, true);
				btnWelcomeText.setEnabled(false);
				lblSMSStatus.setText("<html><center>Phone number type is unknown. Recommendation: Click 'Account Details' and set as cell phone or not.<br>Loyalty Program is NOT activated.</html>");
				lblSMSStatus.setFontColor(Constants.RED);
			}
			else if (!a.isCellPhone())
			{
				btnWelcomeText.setText(WELCOME_TEXT_NOT_A_CELL, true);
				btnWelcomeText.setEnabled(false);
				lblSMSStatus.setText("<html><center>Account is marked as not a cell phone.<br>Customer is enrolled in Loyalty Program.</html>");
				lblSMSStatus.setFontColor(Constants.YELLOW);
			}

			// With no missing fields the message is null, so only the account text is shown.
			setMessageText(message, Constants.YELLOW);
		}
		else
		{
			Utils.setDefaultButton(btnCancel);
			panelAccountStats.setVisible(false);
			// Must be cleared before setBirthday(null) below, so the birthday button is disabled
			// instead of turned red.
			account = null;
			updateComponents(false);
			panelResults.setVisible(false);
			tablePotentials.clear();
			txtNumber.setText("");
			txtFirst.setText("");
			txtLast.setText("");
			txtEmail.setText("");
			lblRewards.setText("");
			btnWelcomeText.setVisible(false);
			setBirthday(null, false);
			loadDates(null);
			lblSMSStatus.setText("");
			lblSMSStatus.setFontColor(Color.WHITE);
			panelMessage.setBorderColor(Constants.RED);
		}
	}

	/**
	 * Loads the account picked in the results table.
	 */
	protected void scSelected(HBAccount a)
	{
		setAccount(a);
	}

	/**
	 * usable controls editing and OK, while account-specific buttons also need a loaded account. A
	 * new-contact form can therefore take names but cannot open unpaid items or rewards.
	 * updateUnpaidButton runs last and, when an account is loaded, sets the unpaid button's
	 * enabled state from its counts, replacing the value set here.
	 */
	private void updateComponents(boolean usable)
	{
		boolean usableAndHasAccount = usable && account != null;
		txtFirst.setEditable(usable);
		txtLast.setEditable(usable);
		txtEmail.setEditable(usable);
		btnUpdatePhoneNumber.setVisible(usable);

		btnOK.setEnabled(usable);
		btnViewItemsOnAccount.setEnabled(usableAndHasAccount);
		btnWishList.setEnabled(usableAndHasAccount);
		btnViewFavorites.setEnabled(usableAndHasAccount);
		btnViewPunchcards.setEnabled(usableAndHasAccount);
		btnAccountDetails.setEnabled(usableAndHasAccount);
		btnViewRewards.setEnabled(usableAndHasAccount);
		btnAddBirthday.setEnabled(usable);

		if (usable)
		{
			Utils.setDefaultButton(btnOK);

			if (account != null)
			{
				// A customer with a gift registry gets the selected look on the button, and one
				// without gets red.
				if (account.hasGiftRegistry())
				{
					btnWishList.setSelected(true);
				}
				else
				{
					btnWishList.setBackgroundRed();
				}
			}
		}
		else
		{
			// When the form is locked, focus goes back to the search field.
			txtSearchText.requestFocusInWindow();
		}

		updateUnpaidButton();
	}

	/**
	 * Writes only the digits of the number returned by the phone dialog into the phone field;
	 * nothing is saved until OK runs createAccount.
	 */
	protected void typeNumber()
	{
		DialogGetPhoneNumber d = new DialogGetPhoneNumber(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		Long phone = d.getPhoneNumber();
		if (null != phone)
		{
			String phoneString = String.valueOf(phone);
			phoneString = Utils.numericOnly(phoneString, "");
			txtNumber.setText(phoneString);
		}
	}

	/**
	 * Launches the dialog on its own with a fixed system user, no account, no callback and select
	 * mode off.
	 */
	public static void main(String... args)
	{
		DialogAccountFinder d = new DialogAccountFinder(SystemAccess.getKosta(), null, null, false, false);
		d.setVisible(true);
	}


	/**
	 * Resolves the search type, checks the text length per type, and passes a column name or SQL
	 * expression with the text to db.getAccount. One result loads it, several fill the results
	 * table, and none leads to a new contact when the text is 10 characters long. For example, in
	 * Phone Number mode "555-1234" reduces to 7 digits and gets the yellow prompt without any
	 * query.
	 */
	protected void search()
	{
		Utils.setWaitCursor(this);

		Color messageColor = Constants.RED;
		String message = "";
		boolean success = true;
		// Clears the loaded account before every search, so stale data never stays next to new
		// results.
		setAccount(null);

		String search = txtSearchText.getText().trim();

		String messageToUser = "";

		String field = null;

		int index = cboSearchType.getSelectedIndex();

		// The constants count up from 0 and must stay in the same order as the items added to
		// cboSearchType.
		int i = 0;
		final int INDEX_PHONE_OR_NAME = i++;
		final int INDEX_PHONE = i++;
		final int INDEX_FIRST_NAME = i++;
		final int INDEX_LAST_NAME = i++;
		final int INDEX_FULL_NAME = i++;
		final int INDEX_EMAIL = i++;

		// Text that Utils.isAllNumeric accepts searches phone numbers, and anything else searches
		// the joined first and last name.
		if (index == INDEX_PHONE_OR_NAME)
		{
			if (Utils.isAllNumeric(search))
			{
				index = INDEX_PHONE;
			}
			else
			{
				index = INDEX_FULL_NAME;
			}
		}

		if (index == INDEX_PHONE)
		{
			search = Utils.numericOnly(search, "");
			field = "phonenumber";

			// Only 10 digits (a full number) or 4 digits (last four) are searched; any other
			// length shows the yellow prompt and no query runs.
			if ((search.length() != 10 && search.length() != 4))
			{
				message = "Input 10 digit phone number<br> or last four of their phone number<br>with no spaces or symbols.";
				messageColor = Constants.YELLOW;
				success = false;
			}
			else
			{
				try
				{
					Long.parseLong(search);
				}
				catch (NumberFormatException ex)
				{
					message = "Must be all numbers.";
					success = false;
				}
			}

			messageToUser = "as the last four digits of the phone number.";
		}
		else if (index == INDEX_FIRST_NAME)
		{
			field = "firstName";
			// First name needs at least 3 characters, while the other text searches need 2.
			success = search.length() > 2;
			messageToUser = "as part of= the first name.";
		}
		else if (index == INDEX_LAST_NAME)
		{
			field = "lastName";
			success = search.length() >= 2;
			messageToUser = "as part of the last name.";
		}
		else if (index == INDEX_FULL_NAME)
		{
			// This SQL expression joins first and last name with a space, so a query containing
			// both parts can match the full name.
			field = "CONCAT(`firstName`, ' ', `lastName`)";
			success = search.length() >= 2;
			messageToUser = "as part of the first or last name.";
		}
		else if (index == INDEX_EMAIL)
		{
			field = "email";
			success = search.length() >= 2;
			messageToUser = "as part of the email.";
		}

		if (success)
		{
			panelResults.setTitle("Potential Customers (0)");
			LinkedList<HBAccount> results = new LinkedList<>();
			results = db.getAccount(field, search, chckbxShowActiveOnly.isSelected());

			if (results.size() > 0)
			{
				// A single match loads directly, so typing a complete number fills the form
				// without a click.
				if (results.size() == 1)
				{
					HBAccount a = results.get(0);
					setAccount(a);
				}
				else
				{
					tablePotentials.clear();
					panelResults.setVisible(true);

					message = "Multiple contact found using '" + search + "' " + messageToUser;
					messageColor = Constants.YELLOW;

					for (HBAccount a : results)
					{
						tablePotentials.addRow(a);
					}
					panelResults.setTitle("Potential Customers (" + tablePotentials.getRowCount() + ")");
				}
			}
			else
			{
				// did not find anything

				if (search.length() == 10)
				{
					txtNumber.setText(search);
					updateComponents(true);
					message = "New contact! Add their name, email, birthday and setup their comm preferences.";
					messageColor = Constants.YELLOW;
				}
				else if (search.length() == 4)
				{
					message = "No contact found using '" + search + "' " + messageToUser;
					messageColor = Constants.RED;
					// account is null already
				}
			}
		}
		// Types that fail the length check leave message empty, which hides the panel text unless
		// an account is shown.
		setMessageText(message, messageColor);
		Utils.setDefaultCursor(this);
	}

	/**
	 * A null or empty message uses the primary color. A loaded account's text is always put in
	 * front, so with an account the panel is never hidden. With no account, an empty string still
	 * shows the panel blank.
	 */
	private void setMessageText(String message, Color color)
	{
		if (message == null || message.length() == 0)
		{
			color = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
		}

		if (account != null)
		{
			if (message == null)
			{
				message = account.toString();
			}
			else
			{
				message = account.toString() + message;
			}
		}
		else if (txtNumber.getText().length() > 0)
		{
		}
		else
		{
			panelMessage.setBorderColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		}

		if (message != null)
		{
			lblMessage.setText("<html><center>" + message + "</html>");
			panelMessage.setVisible(true);
		}
		else
		{
			panelMessage.setVisible(false);
		}

		panelMessage.setBorderColor(color);
	}

	/**
	 * Fills the dates table with the account's important dates within 30 days of now; null just
	 * clears it.
	 */
	private void loadDates(HBAccount a)
	{
		tableDates.clear();
		if (a != null)
		{
			DateTime now = new DateTime();
			for (AccountImportantDate aid : a.getImportantDatesWithinDaysOf(30, now))
			{
				tableDates.addRow(aid);
			}
		}
	}


	/**
	 * Resets the red highlights, gathers every validation error into one message and throws them
	 * together. Otherwise it creates or updates the account, applies the birthday, saves, sends a
	 * welcome text when the save reports a new record, and redisplays the account through
	 * setAccount.
	 */
	private HBAccount createAccount() throws ExceptionSaveProblem
	{
		txtSearchText.setBackground(Color.WHITE);
		txtEmail.setBackground(Color.WHITE);
		txtFirst.setBackground(Color.WHITE);

		// take the entered data and update or create the account
		String errorMessage = "";

		// phone number - required
		long phone = -1;

		String phoneString = txtNumber.getText().trim();
		phoneString = Utils.numericOnly(phoneString, "");

		// The 10 character check applies to the field text; a failure marks the search field red
		// and empties the phone field.
		if (txtNumber.getText().length() == 10)
		{
			try
			{
				phone = Long.parseLong(phoneString);
				txtNumber.setText(phoneString);
			}
			catch (NumberFormatException ex)
			{
				txtSearchText.setBackground(Constants.RED);
				errorMessage = errorMessage + "Phone Number must be 10 digits<br>with no spaces or symbols.";
				txtNumber.setText("");
			}
		}
		else
		{
			txtSearchText.setBackground(Constants.RED);
			errorMessage = errorMessage + "Phone Number must be 10 digits<br>with no spaces or symbols.";
			txtNumber.setText("");
		}

		// email - add error if not required and invalid email
		String email = txtEmail.getText().trim();

		// When the rewards program requires email, a valid address is mandatory. Otherwise an
		// empty field is accepted, but non-empty text must still validate.
		if (SmokeUtils.rewardsProgramRequiresEmail())
		{
			if (!Utils.validateEmail(email))
			{
				errorMessage = errorMessage + "<br>Valid email is required.";
				errorMessage = errorMessage + "<br>Rewards Program requires email consent.";
				txtEmail.setBackground(Constants.RED);
			}
		}
		else
		{
			if (email.length() > 0 && !Utils.validateEmail(email))
			{
				errorMessage = errorMessage + "<br>Email is not required; however, invalid email was provided.";
				txtEmail.setBackground(Constants.RED);
			}
		}

		// first name - required
		String first = txtFirst.getText().trim();
		if (first.length() == 0)
		{
			errorMessage = errorMessage + "<br>First name is required.";
			txtFirst.setBackground(Constants.RED);
		}

		// last name - not required
		String last = txtLast.getText().trim();

		// For example, an empty phone and an empty first name raise one exception listing both
		// errors.
		if (errorMessage.length() > 0)
		{
			throw new ExceptionSaveProblem(errorMessage);
		}

		if (null == account)
		{
			// create the new account
			String accountIdString = HBAccount.updateId(first, last, String.valueOf(phone));
			account = new HBAccount(null, accountIdString, first, last, email, phone, null, user.getId());

			account.updateOrInsert(db);
		}
		else
		{
			// update the existing account
			account.setPhoneNumber(phone);
			account.setEmail(email);
			account.setFirstName(first);
			account.setLastName(last);
		}
		LOGGER.trace( "  Account created/updated. Setting birthday...");
		LOGGER.trace( "  Account = " + account.toString() + " [" + account.getId() + "]");
		LOGGER.trace( "  Birthday = " + birthday);
		// The dialog's birthday is applied to both new and existing accounts before the final
		// save.
		account.setBirthday(birthday, user.getId());

		HBResults result;
		try
		{
			result = account.updateOrInsert(db);
			if (result.isNew())
			{
				SmokeUtils.sendWelcomeText(this, user, account);
			}
		}
		catch (Exception e)
		{
			// Any failure during the save is rethrown as ExceptionSaveProblem, so okClicked shows
			// it and keeps the dialog open.
			throw new ExceptionSaveProblem(e.getMessage());
		}

		setAccount(account); // sets display with same items and performs other validation

		return account;
	}

	/**
	 * Returns null after Cancel in select mode, or when no account was ever loaded.
	 */
	public HBAccount getAccount()
	{
		return account;
	}

	@Override
	protected void close()
	{
		// ensure that customer is ineligible for rewards
		if (null != account)
		{
			account.setEligibleForRewards(false);
		}

		// In select mode the account is dropped, so getAccount tells the caller that nothing was
		// chosen.
		if (useToSelect)
		{
			account = null;
		}

		super.close();
	}

	/**
	 * Null until the unpaid items dialog has been opened.
	 */
	public LinkedList<TransactionItem> getTransactionItemsFromAccountToAdd()
	{
		return items;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// The dates table also reports here, so the metadata index limits this to the results
		// table. Focus returns to the search field so typing can continue.
		if(table.getMetaDataIndex() == HBAccount.MDI_ACCOUNT_NAME_ONLY && selectedObject != null)
		{
			scSelected((HBAccount)selectedObject);
			txtSearchText.requestFocusInWindow();
		}		
	}

	/**
	 * Required by CallbackHBTable; single clicks need no action because selection changes are
	 * handled above.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// A double click loads the account and immediately runs OK, which saves it and hides the
		// dialog.
		if(table.getMetaDataIndex() == HBAccount.MDI_ACCOUNT_NAME_ONLY && selectedObject != null)
		{
			scSelected((HBAccount)selectedObject);
			okClicked();
		}		
	}

	/**
	 * Required by CallbackHBTable; drag and drop is not used by these tables.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}
}
