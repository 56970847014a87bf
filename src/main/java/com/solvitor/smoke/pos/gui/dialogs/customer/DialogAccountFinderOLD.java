/*
 * Looks up a loyalty customer by name or phone digits in a Swing point-of-sale dialog, shows their
 * profile, rewards, punchcards, coupons, upcoming dates and SMS consent, and creates or updates
 * the account when OK is pressed. Each key released in the search field runs search(), which
 * queries the database and then does one of three things: loads a single match, lists several
 * matches in a table whose selection calls back into setAccount, or unlocks the form for a new
 * customer when an unknown 10-digit number is typed. setAccount is the central refresher: given an
 * account it reloads that account and repaints every panel, and given null it clears the form.
 * okClicked validates and saves through createAccount, may send a welcome text, and hides the
 * dialog. Callers then read getAccount, getTransactionItemsFromAccountToAdd and the birthday
 * flags. The account field is the state most handlers share, and account-dependent buttons are
 * enabled only while it is set and the form is usable.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountBirthdayScans;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.customers.SmokeListItemModel;
import com.solvitor.smoke.pos.data.customers.WishListItem;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardForUser;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customerService.DialogWishList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponForAccount;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcards;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.eclipse.wb.swing.FocusTraversalOnArray;
import org.joda.time.DateTime;

/**
 * Registers itself as the CallbackHBTable of its own tables, so row selections and double-clicks
 * on the potential-customer table come back into the override methods at the bottom of this class.
 */
public class DialogAccountFinderOLD extends SMoKEDialog implements CallbackHBTable {

	private static final long serialVersionUID = -5787338449643317438L;
	/**
	 * Fetched once per dialog; every load and save in this dialog goes through this connection
	 * object.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * These HTML status texts are shown in lblSMSStatus by updateSMSStatus. This one is built when
	 * the class initialises, so it embeds whatever getSystemName returns at that moment.
	 */
	private static final String STATUS_NOT_INVITED_YET = 
			"<html><center>Welcome Text Message not yet sent."
			+ "<br>" 
			+ SMoKEMetaData.getSystemName() 
			+ " will send automatically when you click OK.";
	private static final String STATUS_INVITED_SUCCESS = 
			"<html><center>Customer was invited, but did not reply START yet." 
			+ "<br>Recommendation: Resend Welcome Text with button"
			+ " to the right.";
	/**
	 * This text and STATUS_OPT_OUT end mid-sentence on purpose: updateSMSStatus appends a
	 * formatted phone number (or "UNKNOWN"), a period, optional detail lines and a closing
	 * "</html>".
	 */
	private static final String STATUS_INVITED_FAILED = 
			"<html><center>Customer was invited, but the invitation failed."
			+ "<br>Recommendation: Have them send 'START' to ";
	private static final String STATUS_OPT_OUT = 
			"<html><center>Customer is on OPT OUT LIST. No rewards available."
			+ "<br>Recommendation: Have them send 'START' to ";
	private static final String STATUS_GRAYLIST = 
			"<html><center>Customer is on GRAY LIST. No rewards available."
					+ "<br>Recommendation: Go to SMS Consents and view"
					+ " their flagged message and resolve their account.";
	private static final String STATUS_OPT_IN = "<html><center>Customer is fully enrolled in Loyalty Program!";	
	
	private HBLabel lblAccountLevel = new HBLabel("");
	private JProgressBar progressBarRewards;
	/**
	 * The customer currently shown, or null when none is selected. setAccount replaces it with a
	 * fresh copy loaded by id, createAccount builds it for a new customer, and close clears it
	 * when useToSelect is set.
	 */
	private HBAccount account = null;
	/**
	 * Pending birthday shown in txtBirthday. createAccount copies this value onto the account on
	 * every save, even when it is null.
	 */
	private DateTime birthday = null;
	private CallbackAddItemToTransaction callbackAddItemToTransaction = null;
	/**
	 * Unpaid items chosen in the last viewUnpaidItems call, handed to the caller through
	 * getTransactionItemsFromAccountToAdd; null until that dialog returns a selection.
	 */
	private LinkedList<TransactionItem> items = null;
	/**
	 * When true, unpaid items can be chosen even without a transaction callback, and choosing them
	 * closes this dialog so the caller can collect them.
	 */
	private boolean allowAccountTransactionsToBeSelected = false;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBPanel panelAccountStats = new HBPanel("Account Statistics");
	private JTextField txtNumber;
	private JTextField txtEmail;
	private JTextField txtFirst;
	private JTextField txtLast;
	private HBLabel lblSMSStatus = new HBLabel("");
	private HBLabel lblPhoneNumber = new HBLabel("Phone Number (required)");
	private HBLabel lblEmail = new HBLabel("Email (required)");
	private HBLabel lblFirstName = new HBLabel("First Name (required)");
	
	private static final String WELCOME_TEXT = "Resend<br>Welcome<br>Text";
	private static final String WELCOME_TEXT_CELL_STATUS_UNKNOWN = "Unknown Cell<br>Status<br>SMS Disabled";
	private static final String WELCOME_TEXT_NOT_A_CELL = "Not a Cell<br><br>SMS Disabled";
	private static final String MESSAGE_INPUT_NUMBER_OR_NAME = "Search by name, last four of phone number or full 10 digit phone number."
			+ "<br><br>To create a new Loyalty Customer enter their 10 digit phone number with no spaces or symbols.";
	
	private HBButton btnWelcomeText = new HBButton(WELCOME_TEXT); 
	private HBLabel lblMessage = new HBLabel("");
	private HBTable tablePotentials;
	private HBButton btnOK;
	/**
	 * Requests focus as soon as the field becomes displayable, so the cashier can start typing a
	 * search without clicking first.
	 */
	private JTextField txtSearchText = new JTextField() {
		private static final long serialVersionUID = -2067182555222144269L;

		@Override
		public void addNotify() {
			super.addNotify();
			requestFocus();
		}
	};
	private HBButton btnCancel;
	private final HBLabel lblRewards = new HBLabel();
	private HBButton btnViewItemsOnAccount = new HBButton("Unpaid Items");
	private HBButton btnWishList = new HBButton("Wish List");
	private HBButton btnViewFavorites = new HBButton("Favorites");
	private HBButton btnViewPunchcards = new HBButton("Punchcards");
	private JTextField txtBirthday;
	private HBButton btnAddBirthday = new HBButton("Add Birthday");
	private HBButton btnUpdatePhoneNumber = new HBButton("<html><center>Update<br>Phone<br>Number<br></html>", 2);
	/**
	 * In selection mode, setAccount leaves the editing controls locked, and close discards the
	 * account so a cancelled selection returns null from getAccount.
	 */
	private boolean useToSelect = false;
	private final HBButton btnAccountDetails = new HBButton("Account Details");
	private final HBPanel panelDates = new HBPanel("Upcoming Important Dates for Customer");
	private HBPanel panelResults = new HBPanel("Potential Customers");
	private HBTable tableDates;
	private HBPanel panelMessage = new HBPanel(6, Constants.RED);
	private boolean sendWelcomeSMS = false;
	private HBPanel panelRewards = new HBPanel("Rewards Program", false, false);
	private HBButton btnViewRewards = new HBButton("View Reward History");
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");
	private HBLabel lblAverageRetailPerItem = new HBLabel();
	private HBLabel lblDaysSinceLastVisit = new HBLabel(true, "");
	private HBLabel lblRecommendation = new HBLabel();
	private HBLabel lblTopItem = new HBLabel();
	/**
	 * Set by addBirthday after a successful scan and reset at the start of each scan attempt; read
	 * by the caller after the dialog closes.
	 */
	private boolean birthdayNewlyObtained = false;
	/**
	 * True only when the scan result reports the "2D Scanner" type; okClicked then builds an
	 * AccountBirthdayScans object for the saved account.
	 */
	private boolean birthdayNewlyObtainedViaScanner = false;
	private HBTable tablePunchcard;
	private HBPanel panelPunchcard = new HBPanel("Punchcard Status", false, false);
	private HBButton btnViewCoupons = new HBButton("View Coupons");
	
	
	/**
	 * Create the dialog.
	 */
	public DialogAccountFinderOLD(HBUser user, HBAccount account, CallbackAddItemToTransaction callback, boolean useToSelect, boolean sendWelcomeSMS) {
		super(user);
		this.callbackAddItemToTransaction = callback;
		this.account = account;
		this.useToSelect = useToSelect;
		this.sendWelcomeSMS= sendWelcomeSMS;
		
		buildGUI();
		if (user != null) {
			setupGUI();
			if (useToSelect) {
				updateComponents(false);
			}
		}
		
		Utils.setFocusForWindowOnOpen(this, txtSearchText);
	}

	/**
	 * Uses a null (absolute) layout with fixed pixel bounds. This method only creates the
	 * components and wires their listeners; their content, visibility and enabled state are set
	 * later by setupGUI, setAccount and updateComponents.
	 */
	private void buildGUI() {
		setBounds(100, 100, 1453, 843);
		setTitle("Account Finder");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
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
		
		// Replaces the label given to the constructor, so the button shows two lines, "Update" and
		// "Number".
		btnUpdatePhoneNumber.setText("<html>\r\n<center>\r\nUpdate<br>\r\nNumber<br>\r\n</html>");
		btnUpdatePhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnUpdatePhoneNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		
		//table
		HBTableMetaData data = HBAccount.getMetaData(user, this, HBAccount.MDI_ACCOUNT_NAME_ONLY);
		data.setVerticalScrollBarWide();
		data.setFontSize(25);
		data.setToStringIndex(1);
		tablePotentials = new HBTable(data);
		scrollPane.setViewportView(tablePotentials);
		
		// search runs on every key release, including arrows and modifier keys. Each run starts by
		// clearing the current account through setAccount(null), so any unsaved edits in the form
		// are discarded.
		txtSearchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				search();
			}
		});
		txtSearchText.setBounds(20, 52, 591, 88);
		contentPanel.add(txtSearchText);

		txtBirthday = new JTextField();
		txtBirthday.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtBirthday.setColumns(10);
		txtBirthday.setBounds(623, 313, 190, 49);
		contentPanel.add(txtBirthday);
		
		btnAddBirthday.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				addBirthday();
			}
		});
		btnAddBirthday.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnAddBirthday.setBounds(823, 310, 391, 52);
		contentPanel.add(btnAddBirthday);
		
		HBLabel lblBirthday = new HBLabel("Birthday");
		lblBirthday.setBounds(623, 294, 84, 17);
		contentPanel.add(lblBirthday);
		
		panelDates.setBounds(20, 580, 593, 213);
		contentPanel.add(panelDates);
		panelDates.setLayout(null);
		
		JScrollPane spDates = new JScrollPane();
		spDates.setBounds(15, 38, 562, 159);
		panelDates.add(spDates);
		
		tableDates = new HBTable(AccountImportantDate.getMetaData(user, this, AccountImportantDate.MDI_SHOW_DAYS_UNTIL));
		// The potential-customer panel stays hidden until a search returns more than one match.
		panelResults.setVisible(false);
		spDates.setViewportView(tableDates);
		
		HBLabel lblhoverOverDate = new HBLabel("(Hover over date to see full text)");
		lblhoverOverDate.setHorizontalAlignment(SwingConstants.CENTER);
		lblhoverOverDate.setBounds(15, 21, 562, 17);
		panelDates.add(lblhoverOverDate);
		
		btnViewItemsOnAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewUnpaidItems();
			}
		});
		btnViewItemsOnAccount.setBounds(1222, 241, 201, 121);
		contentPanel.add(btnViewItemsOnAccount);
		btnViewItemsOnAccount.setFontSize(20);
		// Uses the shared "Cancel" action command; the behaviour comes only from the listener
		// above, which opens the unpaid-items viewer.
		btnViewItemsOnAccount.setActionCommand("Cancel");
		
		btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(1222, 592, 201, 201);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFontSize(42);
		btnCancel.setActionCommand("Cancel");
		
		btnOK = new HBButton("OK");
		btnOK.setBounds(1011, 592, 201, 201);
		contentPanel.add(btnOK);
		btnOK.setFontSize(42);
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okClicked();
			}
		});
		btnOK.setActionCommand("OK");
		// Pressing Enter activates OK. setAccount and search switch the default through
		// Utils.setDefaultButton as accounts are loaded or cleared.
		getRootPane().setDefaultButton(btnOK);
		
		btnViewFavorites.setBounds(623, 589, 190, 42);
		contentPanel.add(btnViewFavorites);
		btnViewFavorites.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewFavorites();
			}
		});
		btnViewFavorites.setFontSize(20);
		btnViewFavorites.setActionCommand("Cancel");
		
		btnWishList.setBounds(623, 642, 190, 42);
		contentPanel.add(btnWishList);
		btnWishList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewWishList();
			}
		});
		btnWishList.setFontSize(20);
		
		btnViewPunchcards.setBounds(623, 695, 190, 42);
		contentPanel.add(btnViewPunchcards);
		btnViewPunchcards.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewPunchcards();
			}
		});
		btnViewPunchcards.setFontSize(20);
		btnViewPunchcards.setActionCommand("Cancel");
		
		btnAccountDetails.setBounds(623, 748, 190, 42);
		contentPanel.add(btnAccountDetails);
		btnAccountDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		lblMessage.setFontSize(18);
		panelMessage.add(lblMessage);
		lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
		
		btnWelcomeText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				sendWelcomeText();
			}
		});
		btnWelcomeText.setBackgroundRed();
		btnWelcomeText.setFontSize(20);
		
		btnWelcomeText.setBounds(1222, 373, 201, 88);
		// Kept hidden until setupGUI or updateSMSStatus decides that SMS sending is available for
		// the loaded account.
		btnWelcomeText.setVisible(false);
		contentPanel.add(btnWelcomeText);
		
		lblSMSStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblSMSStatus.setFontSize(20);
		lblSMSStatus.setBounds(20, 373, 1194, 88);
		contentPanel.add(lblSMSStatus);
		
		panelRewards.setLayout(null);
		panelRewards.setBounds(823, 463, 600, 115);
		contentPanel.add(panelRewards);
		
		btnViewRewards.setBorderWidth(3);
		btnViewRewards.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewRewards();
			}
		});
		btnViewRewards.setFontSize(18);
		btnViewRewards.setBounds(400, 27, 185, 33);
		panelRewards.add(btnViewRewards);
		
		// Range 0 to 100. setAccount sets the value from the integer key of the account's
		// getRewardsDisplayFull pair.
		progressBarRewards = new JProgressBar(0, 100);
		progressBarRewards.setBounds(13, 51, 377, 23);
		panelRewards.add(progressBarRewards);
		progressBarRewards.setBackground(Color.WHITE);
		progressBarRewards.setFont(new Font("Tahoma", Font.BOLD, 18));
		progressBarRewards.setStringPainted(true);
		progressBarRewards.setIndeterminate(false);
		
		lblRewards.setHorizontalAlignment(SwingConstants.CENTER);
		lblRewards.setFontSize(16);
		lblRewards.setBounds(13, 20, 377, 84);
		panelRewards.add(lblRewards);
		lblRewards.setForeground(Color.WHITE);
		
		btnViewCoupons.setBorderWidth(3);
		btnViewCoupons.setFontSize(18);
		btnViewCoupons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewCoupons();
			}
		});
		btnViewCoupons.setBounds(400, 71, 185, 33);
		panelRewards.add(btnViewCoupons);
		
		chckbxShowActiveOnly.setBounds(474, 18, 137, 23);
		contentPanel.add(chckbxShowActiveOnly);
		// Selected by default, and setupGUI shows this box only to admin users. Other users
		// therefore always search with the active-only filter turned on.
		chckbxShowActiveOnly.setSelected(true);
		
		panelAccountStats.setBounds(1051, 15, 372, 202);
		contentPanel.add(panelAccountStats);
		panelAccountStats.setLayout(null);
		
		lblDaysSinceLastVisit.setVerticalAlignment(SwingConstants.TOP);
		lblDaysSinceLastVisit.setBounds(176, 20, 186, 55);
		panelAccountStats.add(lblDaysSinceLastVisit);
		
		lblAverageRetailPerItem.setBounds(20, 32, 146, 17);
		panelAccountStats.add(lblAverageRetailPerItem);
		
		lblRecommendation.setVerticalAlignment(SwingConstants.TOP);
		lblRecommendation.setBounds(20, 54, 329, 68);
		panelAccountStats.add(lblRecommendation);
		
		lblTopItem.setVerticalAlignment(SwingConstants.TOP);
		lblTopItem.setBounds(20, 123, 329, 68);
		panelAccountStats.add(lblTopItem);
		
		HBLabel lblPhoneNumber_1 = new HBLabel("Search for contact by name or phone number...");
		lblPhoneNumber_1.setBounds(20, 24, 334, 17);
		contentPanel.add(lblPhoneNumber_1);
		
		lblAccountLevel.setHorizontalAlignment(SwingConstants.LEFT);
		lblAccountLevel.setFontSize(20);
		lblAccountLevel.setBounds(364, 146, 247, 82);
		contentPanel.add(lblAccountLevel);
		
		panelPunchcard.setLayout(null);
		panelPunchcard.setBounds(823, 580, 178, 213);
		contentPanel.add(panelPunchcard);
		
		JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setBounds(10, 27, 158, 175);
		panelPunchcard.add(scrollPane2);
		
		// Holds one row per punchcard progress record for the loaded account; loadPunchcardStatus
		// fills it.
		tablePunchcard = new HBTable(PunchcardForUser.getMetaData(user, this, PunchcardForUser.MDI_BASIC_SIMPLE));
		scrollPane2.setViewportView(tablePunchcard);
	}

	/**
	 * Opens the coupon dialog for the current account. The button is enabled only at the end of
	 * setAccount's loading branch, after the coupon count has been computed.
	 */
	protected void viewCoupons() {
		DialogCouponForAccount dialog = new DialogCouponForAccount(user, account, false);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Loads the punchcards active at the current time and hides the whole panel when there are
	 * none. Otherwise it indexes them by id so that each per-account progress record can be linked
	 * to its Punchcard before the record is added as a row. A record whose punchcard id is not in
	 * the loaded list gets null linked to it. With a null account the panel can be shown with an
	 * empty table.
	 */
	private void loadPunchcardStatus(HBAccount selectedAccount) {
		tablePunchcard.clear();
		ArrayList<Punchcard> pcs = db.punchcardsLoad(DateTime.now(), DateTime.now(), true);
		if (pcs.size() > 0) {
			panelPunchcard.setVisible(true);
			if (selectedAccount != null) {
				HashMap<Integer, Punchcard> punchCardMap = new HashMap<Integer, Punchcard>();;
				for (Punchcard pc : pcs) {
					punchCardMap.put(pc.getId(), pc);
				}
				Collection<PunchcardForUser> punchCards = db.loadPunchcardsForUsers(selectedAccount.getId(), pcs);
				for (PunchcardForUser pcfu : punchCards) {
					pcfu.setPunchCard(punchCardMap.get(pcfu.getPunchCardId()));
					tablePunchcard.addRow(pcfu);
				}
			}
		} else {
			panelPunchcard.setVisible(false);
		}	
	}

	/**
	 * After the rewards-tracking dialog returns, setAccount reloads the same account, so any
	 * reward changes made there appear in the label and progress bar.
	 */
	protected void viewRewards() {
		DialogRewardsTracking dialog = new DialogRewardsTracking(user, account, null, null, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		setAccount(account);
	}

	/**
	 * Refuses in this order: SMS sending unavailable (nothing shown), number not mobile, consent
	 * status 3 (gray list), then consent status 2 (opted out, with the resubscribe number). Any
	 * other status proceeds to the send. The button turns yellow after a send and red when the
	 * number turns out not to be mobile.
	 */
	protected void sendWelcomeText() {
		if (SMSReady.checkModuleMessageSending() == true) {
			if (account.numberIsMobile() == false) {
				JOptionPane.showMessageDialog(this, "This number is marked as not being a cell phone.<br>"
						+ "<br>Can't send Welcome Text");
			} else {
				Integer consent = account.getConsentStatus();
				if (consent.equals(3)) {
					JOptionPane.showMessageDialog(this, "This phone number is on the gray list."
							+ " Must OPT IN or OPT OUT before sending another text.");
				} else if (consent.equals(2)) {
					JOptionPane.showMessageDialog(this, "This phone number is OPTED OUT."
							+ " They can resubscribe by sending 'START' to "
							+ Utils.formatPhoneNumber(SMSModule.getPhoneNumber()));
				} else {
					boolean sent = false;
					if (account.cellProviderAndTypeNeeded()) {
						// Refreshing the provider can change the number's mobile flag, which is
						// why numberIsMobile is tested again right after.
						account.updatePhoneNumberProvider(db, user.getId());						
					}
					if (account.numberIsMobile()) {
						if (sent == false) {
							SmokeUtils.sendWelcomeText(this, user, account);
							btnWelcomeText.setBackgroundYellow();
						}
					} else {
						btnWelcomeText.setBackgroundRed();
						Utils.showMessageError("Welcome Text can only be sent to a cell phone as an SMS.");
					}
				}
				
			}
		}
	}

	/**
	 * createAccount validates the form and saves; on failure it throws ExceptionSaveProblem, and
	 * its HTML error list is shown while the dialog stays open. On success, the default rewards
	 * program may validate the account. The dialog is then hidden with setVisible(false) instead
	 * of close, so the account is kept and not marked ineligible for rewards.
	 */
	protected void okClicked() {
		long start = System.currentTimeMillis();
		try {
			account = createAccount();
			if (this.birthdayNewlyObtainedViaScanner == true) {
				new AccountBirthdayScans(account.getId(),		user.getId(), 	birthday);	
			}
			RewardsProgram rp = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
			if (rp != null) {
				rp.validateAccountForRewards(this, user, account);
			}
			Utils.setDefaultCursor(this);
			Utils.printHowLongSince("CLOSING", start);
			setVisible(false);
		} catch (ExceptionSaveProblem e) {
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error with Account!", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Must be called before the dialog is shown. It makes unpaid items selectable outside a
	 * transaction; picking any then closes this dialog.
	 */
	public void setAllowAccountTransactionsToBeSelected() {
		allowAccountTransactionsToBeSelected = true;
	}
	
	/**
	 * Items already on the current transaction are excluded from the viewer. There are three
	 * outcomes for a non-empty selection. With a callback, the items are added to the transaction
	 * and the quantities are summed: items of quantity 2 and 3 report "Adding 5 items". Without a
	 * callback but with the allow flag, the dialog closes. Otherwise the user is told items need a
	 * transaction.
	 */
	protected void viewUnpaidItems() {
		HashSet<Integer> itemsToNotDisplay = null;
		if (callbackAddItemToTransaction != null) {
			itemsToNotDisplay = callbackAddItemToTransaction.getAccountItemsAlreadyOnTransactionIds();
		}
		DialogAccountUnpaidItemsViewer dialog = new DialogAccountUnpaidItemsViewer(user, account, 
				callbackAddItemToTransaction != null || allowAccountTransactionsToBeSelected, itemsToNotDisplay);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		
		items = dialog.getSelectedItems();
		if (items != null && items.size() > 0) {
			if (callbackAddItemToTransaction == null) {
				if (allowAccountTransactionsToBeSelected == false) {
					JOptionPane.showMessageDialog(this, "Items can only be added when you are in a transaction.");
				} else {
					// Calls the superclass close directly, skipping this class's override, so the
					// account is kept for the caller and its rewards eligibility is not reset.
					super.close();
				}
			} else {
				int count = 0;
				for (TransactionItem item : items) {
					count += item.getQuantity();
				}
				JOptionPane.showMessageDialog(this, "Adding " + count + " items to the existing transaction.");
				callbackAddItemToTransaction.addItemsToTransaction(user, items);
				updateUnpaidButton();
			}
		}
	}

	/**
	 * An account that is not yet saved (id zero or less) leaves the button as it is. A null or
	 * zero unpaid count disables the button. A positive count turns it red and shows the count,
	 * for example "Unpaid Items / 3 Items".
	 */
	private void updateUnpaidButton() {
		if (account != null) {
			if (account.getId() > 0) {
				Integer count  = SmokeUtils.getOnHoldForAccountItemCount(account.getId());
				if (count != null && count != 0) {
					btnViewItemsOnAccount.setEnabled(true);
					btnViewItemsOnAccount.setBackgroundRed();
					btnViewItemsOnAccount.setText("<html><center>Unpaid Items<br>" + count + " Items</html>");
				} else {
					btnViewItemsOnAccount.setEnabled(false);
					btnViewItemsOnAccount.setText("<html><center>No<br>Unpaid Items</html>");
				}
			}
		} else {
			btnViewItemsOnAccount.setEnabled(false);
			btnViewItemsOnAccount.setText("<html><center>No Customer<br>Selected</html>");
		}
	}

	/**
	 * Requires a non-null user. The email label and rewards panel first follow the default rewards
	 * program and are switched to the account's own program once an account loads. Without a
	 * starting account, the number and birthday fields are made read-only because they are filled
	 * only through search, the phone-number dialog and the ID scan.
	 */
	private void setupGUI() {
		
		
		progressBarRewards.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		
		panelPunchcard.setVisible(false);
		tablePunchcard.clear();
		
		this.txtSearchText.setFont(new Font("Tahoma", Font.PLAIN, 60));
		this.chckbxShowActiveOnly.setVisible(user.isAdminUser());
		RewardsProgram rp = RewardsProgramFactory.getDefaultRewardsProgram();
		updateEmailRequired(rp);
		// Tab order for the edit fields and buttons; the search field is not part of it and
		// receives focus separately.
		contentPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] 
				{
					txtNumber,
					txtFirst,
					txtLast,
					txtEmail,
					btnAddBirthday,
					btnWishList,
					btnViewFavorites,
					btnViewPunchcards,
					btnAccountDetails,
					btnOK,
					tablePotentials})
		);
		
		if (account != null) {
			setAccount(account);
		} else {
			progressBarRewards.setVisible(false);
			txtNumber.setEditable(false);
			txtBirthday.setEditable(false);
			updateComponents(false);
			setMessageText(MESSAGE_INPUT_NUMBER_OR_NAME, Constants.YELLOW);
		}
		// The welcome button starts hidden when there is no account. With an account it depends
		// only on SMS sending being available, and updateSMSStatus may hide it again based on the
		// consent status.
		btnWelcomeText.setVisible(account != null && SMSReady.checkModuleMessageSending());
		
		Utils.highlightContentsWhenGainingFocusListener(txtSearchText);		
		Utils.setDefaultButton(btnCancel);
		Utils.requestFocus(txtSearchText);
	}

	/**
	 * The label is reset to plain "Email" each time, and "(required)" is added back only when the
	 * program demands email consent. Without any program the rewards panel is hidden entirely.
	 * createAccount runs its email check against the default program's flag.
	 */
	private void updateEmailRequired(RewardsProgram rp) {
		lblEmail.setText("Email");
		panelRewards.setVisible(rp != null);
		if (rp != null && rp.isRequireEmailConsentForRewards()) {
			lblEmail.setText("Email (required)");
		}
	}

	public boolean isBirthdayNewlyObtained() {
		return birthdayNewlyObtained;
	}

	public boolean isBirthdayNewlyObtainedViaScanner() {
		return birthdayNewlyObtainedViaScanner;
	}
	
	/**
	 * updateAccount is true only on the scan path, where the birthday is saved to a loaded account
	 * immediately. setAccount passes false because it is only displaying the stored value. A null
	 * birthday resets the button to "Add Birthday": red when an account is loaded, disabled when
	 * none is. A non-null birthday does not re-enable it; that is left to updateComponents.
	 */
	private void setBirthday(DateTime birthday, boolean updateAccount) {
		btnAddBirthday.setSelected(false);
		this.birthday = birthday;
		if (birthday != null) {
			LOGGER.trace("Adding birthday to account.");
			
			if (account != null) {
				LOGGER.trace("  Account = " + account.toString() + " [" + account.getId() + "]");	
			} else {
				LOGGER.trace("  Account = null");	
			}
			
			LOGGER.trace("  Setting birthday to window");				

			btnAddBirthday.setText("Adjust Birthday");
			// Formats from epoch milliseconds using the shared human-readable date pattern.
			txtBirthday.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(this.birthday.getMillis()));
			if (account != null) {
				if (updateAccount) {
					account.setBirthday(birthday, user.getId());
					account.updateOrInsert(db);
					LOGGER.trace("  Birthday added and account was updated.");	
					LOGGER.trace("  Account = " + account.toString() + " [" + account.getId() + "]");	
					LOGGER.trace("  Birthday = " + birthday);	
				} else {
					LOGGER.trace("  Birthday added and account was updated.");	
				}
			} else {
				LOGGER.trace("  Account is not null, but not updating it with the birthday.");	
			}
		} else {
			LOGGER.trace("  No birthday to set to window");	
			txtBirthday.setText("");
			btnAddBirthday.setText("Add Birthday");
			if (account != null) {
				btnAddBirthday.setBackgroundRed();
			} else {
				btnAddBirthday.setEnabled(false);
			}
		}
		LOGGER.trace("Done adding birthday to account.");	
	}

	protected void viewWishList() {
		DialogWishList dialog = new DialogWishList(user, account);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	
	protected void viewAccount() {
		DialogAccountInformation dialog = new DialogAccountInformation(user, account);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		
	}

	
	/**
	 * Does nothing when no account is loaded, since the punchcard dialog is built for one specific
	 * account.
	 */
	protected void viewPunchcards() {
		if (account != null) {
			DateTime now = new DateTime();
			DialogPunchcards dialog = new DialogPunchcards(user, now, account, null);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}

	/**
	 * Clears the form, reruns the search with the current text and returns the cursor to the
	 * search field.
	 */
	protected void searchTypeChanged() {
		setAccount(null);
		search();
		txtSearchText.requestFocusInWindow();
	}

	/**
	 * Both flags are cleared first, so a cancelled or failed scan leaves them false. A null
	 * wrapper or a null result changes nothing else. Age limits only raise warnings; the birthday
	 * is still recorded. If the age is below both configured limits, two warnings appear in turn.
	 */
	protected void addBirthday() {
		birthdayNewlyObtained = false;
		birthdayNewlyObtainedViaScanner = false;
		IDScanResultAndAccount resultAndAccount = SmokeUtils.getBirthday(user, null, this, "Obtaining customer age",
				"Scanning ID for Birthday...", true);
		if (resultAndAccount != null) {
			IDScanResult result = resultAndAccount.getResult();
			if (null == result) {
				// do nothing...
			} else {			
				if (SMoKEMetaData.getAgeRestriction1Age() != null
						&& result.getAge() < SMoKEMetaData.getAgeRestriction1Age()) {
					JOptionPane.showMessageDialog(this,
							"THIS PERSON IS NOT OLD ENOUGH TO PURCHASE "  

									+ SMoKEMetaData.getAgeRestriction1Title().toUpperCase()
									+ "!<br>"
									+ "<br>Must be " 

									+ SMoKEMetaData.getAgeRestriction1Age()
											+ " years old."   										
									+  " They are " + result.getAge() + "."
									           				);
				}

				if (SMoKEMetaData.getAgeRestriction2Age() != null
						&& result.getAge() < SMoKEMetaData.getAgeRestriction2Age()) {
					JOptionPane.showMessageDialog(this,
							"THIS PERSON IS NOT OLD ENOUGH TO PURCHASE "
									+ SMoKEMetaData.getAgeRestriction1Title().toUpperCase()
									+ "<br>"
									+ "<br>Must be " + SMoKEMetaData.getAgeRestriction2Age()
									+ " years old."  
									+ " They are " + result.getAge() + "."
									);
				}
				
				// Rebuilds the date at midnight, dropping the time of day from the scan, so a
				// result carrying 14:30 is stored as 00:00 on the same day.
				DateTime birthday = new DateTime(result.getDateTime().getYear(), 
						result.getDateTime().getMonthOfYear(), 
						result.getDateTime().getDayOfMonth(), 0, 0);
				// With an account loaded, this saves it at once. With no account, the birthday
				// waits in the field until createAccount copies it onto the new account.
				setBirthday(birthday, true);
				birthdayNewlyObtained = true;
				birthdayNewlyObtainedViaScanner = result.getType().equals("2D Scanner");
			}			
		}
	}

	/**
	 * Ignored without an account; otherwise opens the customer's favourites list.
	 */
	protected void viewFavorites() {
		if (account != null) {
			DialogSmokeList dialog = new DialogSmokeList(user, account, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}

	/**
	 * Reloads the account by id so the screen shows current database values, then fills every
	 * panel and logs the elapsed milliseconds at each stage. The level text joins its parts with
	 * line breaks: a non-membership level named Gold with locker 12 gives "Account
	 * Level:<br>Gold<br>Locker Number: 12" in green, and a membership level shows in yellow. Level
	 * id 1 or no level object adds no level line. The null branch resets every field, table and
	 * panel to the empty state.
	 */
	private void setAccount(HBAccount selectedAccount) {
		long start = System.currentTimeMillis();
		btnViewCoupons.setText("View Coupons");
		btnViewCoupons.setEnabled(false);
		if (selectedAccount != null) {
			LOGGER.info("****SETTING ACCOUNT****");
			btnWelcomeText.setText(WELCOME_TEXT, true);
			btnWelcomeText.setEnabled(true);
			account = db.accountGetById(selectedAccount.getId());
			Color colorMembership = null;
			String accountLevel = "";
			if (account.getAccountLevelObject() != null && account.getAccountLevelObject().getId() != 1) {
				if (account.getAccountLevelObject().isMembership()) {
					accountLevel = "LOUNGE MEMBER LEVEL:<br>" + account.getAccountLevelObject().getName();
					colorMembership = Constants.YELLOW;
				} else {
					colorMembership = Constants.GREEN;
					accountLevel = "Account Level:<br>" + account.getAccountLevelObject().getName();
				}
			}
			if (account.getLockerNumber() != null && account.getLockerNumber().length() > 0) {
				if (accountLevel.length() > 0) {
					accountLevel += "<br>";
				}
				accountLevel += "Locker Number: " + account.getLockerNumber();
			}
			
			RewardsProgram rp = account.getRewardsProgram();
			updateEmailRequired(rp);
			lblAccountLevel.setText(true, accountLevel);
			lblAccountLevel.setFontColor(colorMembership);
			Utils.setDefaultButton(btnOK);
			txtNumber.setText(String.valueOf(account.getPhoneNumber()));
			txtFirst.setText(account.getFirstName());
			txtLast.setText(account.getLastName());
			txtEmail.setText(account.getEmail());
			Utils.printHowLongSince("SETTING BIRTHDAY", start);
			setBirthday(account.getBirthday(), false);
			Utils.printHowLongSince("BIRTHDAY SET", start);
			panelMessage.setBorderColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			// Only unlocks editing outside selection mode; in selection mode the fields stay as
			// the constructor left them.
			if (!useToSelect) {
				updateComponents(true);
			}
			loadDates(account);
			Utils.printHowLongSince("DATES LOADED", start);
			btnOK.setEnabled(true);
			Utils.setDefaultButton(btnOK);
			// A program with id 0 hides the rewards history button and progress bar; the rewards
			// label is still filled below.
			if (rp.getId() == 0) {
				btnViewRewards.setVisible(false);
				progressBarRewards.setVisible(false);
				lblRewards.setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				btnViewRewards.setVisible(true);
				progressBarRewards.setVisible(true);
			}
			
			lblRewards.setText("");

			if (null != account) {
				KeyValuePair kvp = account.getRewardsDisplayFull();
				String rewardsDisplay = kvp.getValueAsString();
				lblRewards.setText(true, rewardsDisplay);
				progressBarRewards.setValue(kvp.getKeyAsInteger());
			}
			Utils.printHowLongSince("REWARDS SET", start);
			
			Utils.printHowLongSince("LOADING REOMMENDATIONS MODEL", start);
			// Computes the yearly statistics model that feeds the average, last-visit,
			// recommendation and top-item labels and the wish-list refresh below.
			SmokeListItemModel model = account.getStatsForYear(true, true, false);
			Utils.printHowLongSince("REOMMENDATIONS MODEL LOADED", start);
			lblAverageRetailPerItem.setObjectInLabel("AVG $/Item: " 
						+ Constants.CURRENCY.format(model.getAverageRetailPerItem()), 
						true);

			String lastVisitDisplay = model.getLastVisitFullDisplay(user);
			lblDaysSinceLastVisit.setText(true, lastVisitDisplay);
			Utils.printHowLongSince("GETTING RECOMMENDATIONS", start);
			lblRecommendation.setText(true, model.getRecommendation(db, true, true));	
			Utils.printHowLongSince("RECOMMENDATIONS RETRIEVED", start);
			lblRecommendation.setFontColorToGreen();
			lblTopItem.setText(true, model.getTopItemDisplay(true, true));
			// Top item colour: green when it is the recommended or a more expensive option, yellow
			// when it is above average, red otherwise.
			if (model.topIsRecommendedOrMoreExpensiveOption() == true) {
				lblTopItem.setFontColorToGreen();
			} else if (model.topIsMoreThanAverage() == true) {
				lblTopItem.setFontColorToYellow();
			} else {
				lblTopItem.setFontColorToRed();
			}
			Utils.printHowLongSince("RECOMMENDATIONS SET", start);
			
			if (this.showSensitiveContent == true) {
				panelAccountStats.setVisible(true);
			}
			// Builds prompts from the object passed in, not the reloaded copy. A customer missing
			// last name and email gets "<br>Add their last name.<br>Add their email.", which
			// setMessageText then places after the account's display text. When nothing is
			// missing, message becomes null and the message panel is hidden.
			String message = "";
			if (selectedAccount.getFirstName() == null || selectedAccount.getFirstName().length() == 0) {
				message += "<br>Add their first name.";
			} 
			if (selectedAccount.getLastName() == null || selectedAccount.getLastName().length() == 0) {
				message += "<br>Add their last name.";
			} 
			if (selectedAccount.getEmail() == null || selectedAccount.getEmail().length() == 0) {
				message += "<br>Add their email.";
			} 
			if (selectedAccount.getBirthday() == null) {
				message += "<br>Add their birthday.";
			} 
			if (message == "") {
				message = null;
			}
	
			// Refreshes the system-generated wish-list entries for this account using the
			// statistics model computed above.
			WishListItem.updateSystemGeneratedItemsForAccount(db, model, account.getId());
			
			String orderBy = "expirationDate asc, usesRemaining desc, code";
			// Only the count of the returned coupons is used here, for the button label.
			LinkedHashSet<Coupon> coupons = db.getCoupon(null, null, 1, account.getId(), false, true, orderBy );
			btnViewCoupons.setText("View " + coupons.size() + " Coupons");
			btnViewCoupons.setEnabled(true);
			Utils.printHowLongSince("COUPONS SET", start);
			updateSMSStatus(account);
			Utils.printHowLongSince("SMS STATUS SET", start);
			// Only the account id is read here, to load that customer's punchcard progress.
			loadPunchcardStatus(selectedAccount);
			Utils.printHowLongSince("PUNCARD STATUS SET", start);
			if (this.showSensitiveContent == true) {
				panelAccountStats.setVisible(true);
			}
			setMessageText(message, Constants.YELLOW);
			Utils.printHowLongSince("DONE LOADING ACCOUNT", start);
		} else {
			Utils.setDefaultButton(btnCancel);
			panelPunchcard.setVisible(false);
			tablePunchcard.clear();
			panelAccountStats.setVisible(false);
			lblAccountLevel.setText("");
			panelAccountStats.setVisible(false);
			account = null;
			updateComponents(false);
			panelResults.setVisible(false);
			tablePotentials.clear();
			
			txtNumber.setText("");
			txtFirst.setText("");
			txtLast.setText("");
			txtEmail.setText("");
			lblRewards.setText("");
			btnViewRewards.setVisible(false);
			progressBarRewards.setVisible(false);
			
			btnWelcomeText.setVisible(false);
			setBirthday(null, false);
			loadDates(null);
			lblSMSStatus.setText("");
			lblSMSStatus.setFontColor(Color.WHITE);
			panelMessage.setBorderColor(Constants.RED);
		}
	}

	/**
	 * Maps the stored consent status onto the label and welcome button. Null or 0 means not
	 * invited and shows the button. 1 means invited, and the last SMS decides the text: red when
	 * no SMS or a failed one, yellow with the button shown otherwise. 4 means opted in (green), 3
	 * means gray list (yellow) and 2 means opted out (red). Any other value leaves the label
	 * unchanged. A non-mobile number finally overrides the label and disables the button, whatever
	 * the status.
	 */
	private void updateSMSStatus(HBAccount selectedAccount) {
		if (SMSReady.checkModuleMessageSending() == false) {			
			btnWelcomeText.setVisible(false);			
			lblSMSStatus.setVisible(false);
		} else {
			lblSMSStatus.setVisible(true);
			
			SMSConsent smsConsent = selectedAccount.getSMSConsent(db);
			Integer accountSMSConsent = null;
			if (smsConsent != null) {
				accountSMSConsent = smsConsent.getStatus();
			}
			if (accountSMSConsent == null) {
				btnWelcomeText.setVisible(true);
				lblSMSStatus.setText(STATUS_NOT_INVITED_YET);
				lblSMSStatus.setFontColor(Color.WHITE);
			} else if (accountSMSConsent.intValue() == 0) {
				btnWelcomeText.setVisible(true);
				lblSMSStatus.setText(STATUS_NOT_INVITED_YET);
				lblSMSStatus.setFontColor(Color.WHITE);
			} else if (accountSMSConsent.intValue() == 1) {
				ToroSmsMessage sms = null;
				if (smsConsent != null) {
					sms = smsConsent.getSMS();
				}
				if (sms == null) { 
					//Have invitation sent, but no message from Toro.
					btnWelcomeText.setVisible(false);
					lblSMSStatus.setText("ISSUE WITH CUSTOMER CONSENT. CHECK GRAY LIST OR RESEND WELCOME TEXT.");
					lblSMSStatus.setFontColor(Constants.RED);

				} else if (sms.isUndeliveredOrFailed()) {
					btnWelcomeText.setVisible(false);
					// The number to text START falls back from the SMS's store number to the
					// module's number, and finally to "UNKNOWN" when both are null.
					Long subscribeNumber = null;
					if (null != sms) {
						subscribeNumber = sms.getStorePhoneNumber();
					}
					if (subscribeNumber == null) {
						subscribeNumber = SMSModule.getPhoneNumber();
					} 					
					String phoneNumberForMessage = "UNKNOWN";
					if (subscribeNumber != null) {
						phoneNumberForMessage = Utils.formatPhoneNumber(subscribeNumber);
					}
					String text = STATUS_INVITED_FAILED + phoneNumberForMessage + ".";
					if (null != sms) {
						text += "<br>Error for previous invitation: " + sms.getErrorCode();
					}
					lblSMSStatus.setText(text + "</html>");
					lblSMSStatus.setFontColor(Constants.RED);
				} else {
					btnWelcomeText.setVisible(true);
					lblSMSStatus.setText(STATUS_INVITED_SUCCESS);
					lblSMSStatus.setFontColor(Constants.YELLOW);
				}
			} else if (accountSMSConsent.intValue() == 4) {
				btnWelcomeText.setVisible(false);
				lblSMSStatus.setText(STATUS_OPT_IN);
				lblSMSStatus.setFontColor(Constants.GREEN);			
			} else if (accountSMSConsent.intValue() == 3) {
				btnWelcomeText.setVisible(false);
				lblSMSStatus.setText(STATUS_GRAYLIST);
				lblSMSStatus.setFontColor(Constants.YELLOW);
			} else if (accountSMSConsent.intValue() == 2) {
				btnWelcomeText.setVisible(false);
				Long subscribeNumber = null;
				
				// smsConsent cannot be null here, because accountSMSConsent is only non-null when
				// smsConsent was found.
				ToroSmsMessage sms = smsConsent.getSMS();
				if (null == sms) {
					sms = db.smsGetOptOutReply(selectedAccount);
				}
				
				if (null != sms) {
					subscribeNumber = sms.getStorePhoneNumber();
				}
				// Flagged as a likely paper opt-out whenever no store number came from either SMS
				// source, including when an SMS exists but carries no store number.
				boolean paperOptOut = false;
				if (subscribeNumber == null) {
					subscribeNumber = SMSModule.getPhoneNumber();
					paperOptOut = true;
				} 					
				String phoneNumberForMessage = "UNKNOWN";
				if (subscribeNumber != null) {
					phoneNumberForMessage = Utils.formatPhoneNumber(subscribeNumber);
				}
				String text = STATUS_OPT_OUT 
						+ phoneNumberForMessage + ".";
				
				if (paperOptOut == true) {
					text += " This is probably a paper consent OPT OUT.";
				}
				// The reply text and time take precedence; the consent notes are shown only when
				// no SMS was found at all.
				if (null != sms) {
					text += "<br>Customer replied '" + sms.getText() + "' on " 
								+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(sms.getTimeMillis());
				} else if (smsConsent.getNotes() != null && smsConsent.getNotes().length() > 0) {
					text += "<br>Opt Out Notes: " + smsConsent.getNotes();
				}
				lblSMSStatus.setText(text + "</html>");					

				lblSMSStatus.setFontColor(Constants.RED);
			} 
			// Applied after the consent branches on purpose, so a non-mobile number always ends
			// with this label and a disabled button.
			if (selectedAccount.numberIsMobile() == false) {
				btnWelcomeText.setText(WELCOME_TEXT_NOT_A_CELL, true);
				btnWelcomeText.setEnabled(false);
				lblSMSStatus.setText("<html><center>Phone Number for Account is not a cell phone." 
									+ "<br>Customer is enrolled in Loyalty Program."
									+ "</html>");
				lblSMSStatus.setFontColor(Constants.YELLOW);
			}
		}
	}

	/**
	 * Selecting a potential customer simply loads that account into the form.
	 */
	protected void scSelected(HBAccount selectedAccount) {
		setAccount(selectedAccount);		
	}

	/**
	 * Editing fields, OK and the birthday button follow usable alone. The account-dependent
	 * buttons need usable and a loaded account. Locking returns focus to the search field. The
	 * wish-list button turns green or red according to the gift registry only when usable with an
	 * account. The unpaid-items button is refreshed on every call.
	 */
	private void updateComponents(boolean usable) {
		boolean usableAndHasAccount = usable && (account != null);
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
		if (usable) {
			Utils.setDefaultButton(btnOK);
			if (account != null) {
				if (account.hasGiftRegistry()) {
					btnWishList.setBackgroundGreen();	
				} else {
					btnWishList.setBackgroundRed();	
				}
			}
			
		} else {
			txtSearchText.requestFocusInWindow();
		}
		updateUnpaidButton();
	}

	/**
	 * Takes the phone number from the phone-number dialog and writes back its digits only. A null
	 * result, as when the dialog is cancelled, leaves the field unchanged.
	 */
	protected void typeNumber() {
		DialogGetPhoneNumber dialog = new DialogGetPhoneNumber(user, account);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		
		Long phone = dialog.getPhoneNumber();
		if (null != phone) {
			String phoneString = String.valueOf(phone);
			phoneString = Utils.numericOnly(phoneString, "");
			txtNumber.setText(phoneString);
		}
	}

	/**
	 * Classifies the text first. All-digit text is a phone search and must be 4 or 10 digits.
	 * Anything else searches the combined first and last name and needs at least 2 characters, so
	 * "Jo" searches but "J" only shows the usage prompt. One match is loaded directly and keeps
	 * setAccount's own message. Several matches fill the table. No match with 10 digits prepares a
	 * new customer, and no match with 4 digits reports it in red.
	 */
	protected void search() {
		Utils.setWaitCursor(this);
		Color messageColor = Constants.RED;
		String message = "";
		boolean success = true;
		setAccount(null);
		String search = txtSearchText.getText().trim();
		String messageToUser = "";
		String field = null;
		if (Utils.isAllNumeric(search)) {
			search = Utils.numericOnly(search, "");
			field = "phonenumber";
			if (search.length() != 10 && search.length() != 4) {
				message = MESSAGE_INPUT_NUMBER_OR_NAME;
				messageColor = Constants.YELLOW;
				success = false;
			} else {
				try {
					Long.parseLong(search);
				} catch (NumberFormatException ex) {
					message = "Must be all numbers.";
					success = false;
				}
			}
			// This wording is used for both 4-digit and 10-digit searches.
			messageToUser = "as the last four digits of the phone number.";
		} else {
			field = "CONCAT(`firstName`, ' ', `lastName`)";
			success = search.length() >= 2;
			messageToUser = "as part of the first or last name.";
		}
		
		boolean setMessage = true;
		
		if (success == true) {		
			panelResults.setTitle("Potential Customers (0)");
			LinkedList<HBAccount> results = new LinkedList<HBAccount>();
			
			// field is passed as a column name or SQL expression, and the value is the search
			// text; the checkbox limits results to active accounts.
			results = db.getAccount(field, search, chckbxShowActiveOnly.isSelected());
			
			LOGGER.debug("               ");
			LOGGER.debug("               ");
			LOGGER.debug("               ");
			
			if (results.size() > 0) {
				if (results.size() == 1) {
					HBAccount resultAccount = results.get(0);
					setAccount(resultAccount);
					setMessage = false;
				} else {
					tablePotentials.clear();
					panelResults.setVisible(true);
					message = results.size() + " Potential Loyalty Customers found using '" + search 
							+ "' " + messageToUser
							+ "<br><br>Select the one you wish from the table above.";
					messageColor = Constants.YELLOW;
					for (HBAccount resultAccount : results) {
						tablePotentials.addRow(resultAccount);										
					}
					panelResults.setTitle("Potential Loyalty Customers (" + tablePotentials.getRowCount() + ")");
				}
			} else if (search.length() == 10 && Utils.isAllNumeric(search)) {
				txtNumber.setText(search);
				updateComponents(true);
				message = "Awesome! New Loyalty Customer!<br>" ;
				RewardsProgram rp = RewardsProgramFactory.getDefaultRewardsProgram();
				
				if (rp.isRequireEmailConsentForRewards()) {
					message += "First name and email are required."
							+ "<br>Recommend adding their birthday & last name too, but we can do that later too.";
				} else {
					message += "First name is required."
							 + "<br>Recommend adding their birthday, last name & email too, but we can do that later too.";
				}				
				messageColor = Constants.YELLOW;
			} else if (search.length() == 4) {
				message = "No contact found using '" + search + "' " + messageToUser;
				messageColor = Constants.RED;
			}
		} else {
			message = MESSAGE_INPUT_NUMBER_OR_NAME;
			messageColor = Constants.YELLOW;
		}
		if (setMessage == true) {
			setMessageText(message, messageColor);
		}
		Utils.setDefaultCursor(this);
	}
	/**
	 * An empty or null message uses the primary colour. With an account loaded, a non-null message
	 * is placed after the account's display text, which is why setAccount's prompts start with
	 * "<br>". A null message hides the panel. The border always ends in the chosen colour, so this
	 * colour wins over the border colour set in the earlier branches.
	 */
	private void setMessageText(String message, Color color) {
		if (message == null || message.length() == 0) {
			color = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
		}
		if (account != null) {
			if (message != null) {
				message = account.toString() + message;
			}
		} else if (txtNumber.getText().length() > 0) {
		
		} else {
			panelMessage.setBorderColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		}
		if (message != null) {
			lblMessage.setText(true, "<center>" + message);
			lblMessage.setFontColor(color);
			panelMessage.setVisible(true);
		} else {
			panelMessage.setVisible(false);
		}
		panelMessage.setBorderColor(color);
	}

	/**
	 * Shows only the important dates that fall within 30 days of now; a null account just leaves
	 * the table empty.
	 */
	private void loadDates(HBAccount selectedAccount) {
		tableDates.clear();
		if (selectedAccount != null) {
			DateTime now = new DateTime();
			for (AccountImportantDate aid : selectedAccount.getImportantDatesWithinDaysOf(30, now)) {
				tableDates.addRow(aid);
			}
		}
	}

	/**
	 * Validation collects every problem into one HTML string, marks each faulty field red, and
	 * throws before anything is saved. Non-digits are stripped from the number first, so a number
	 * typed with dashes or parentheses passes when exactly 10 digits remain and is written back
	 * without them. Email must be valid when the default program requires consent, and is
	 * otherwise checked only if present. First name is required; last name is optional. Phone
	 * errors colour the search field red.
	 */
	private HBAccount createAccount() throws ExceptionSaveProblem {
		txtSearchText.setBackground(Color.WHITE);
		txtEmail.setBackground(Color.WHITE);
		txtFirst.setBackground(Color.WHITE);
		String errorMessage = "";
		long phone = -1;
		String phoneString = txtNumber.getText().trim();
		phoneString = Utils.numericOnly(phoneString, "");
		if (phoneString.length() == 10) {
			try {
				phone = Long.parseLong(phoneString);
				txtNumber.setText(phoneString);//for removing dashes
			} catch (NumberFormatException ex) {
				txtSearchText.setBackground(Constants.RED);
				errorMessage += "Phone Number must be 10 digits<br>with no spaces or symbols.";
				txtNumber.setText("");
			}
		} else {
			txtSearchText.setBackground(Constants.RED);
			errorMessage += "Phone Number must be 10 digits<br>with no spaces or symbols.";
			txtNumber.setText("");
		}
		String email = txtEmail.getText().trim();
		
		RewardsProgram rp = RewardsProgramFactory.getDefaultRewardsProgram();
		
		if (rp != null && rp.isRequireEmailConsentForRewards()) {
			if (!Utils.validateEmail(email)) {
				errorMessage += "<br>Valid email is required.";
				errorMessage += "<br>Rewards Program requires email consent.";
				txtEmail.setBackground(Constants.RED);
			}
		} else {
			if (email.length() > 0 && !Utils.validateEmail(email)) {
				errorMessage += "<br>Email is not required; however, invalid email was provided.";
				txtEmail.setBackground(Constants.RED);
			}
		}
		String first = txtFirst.getText().trim();
		if (first.length() == 0) {
			errorMessage += "<br>First name is required.";
			txtFirst.setBackground(Constants.RED);
		}
		
		String last = txtLast.getText().trim();
		if (errorMessage.length() > 0) {
			throw new ExceptionSaveProblem(errorMessage);
		}
		// Captured before account is assigned below, so the welcome-text check still knows that
		// this save created the customer.
		boolean newAccount = (null == account);
		// A new account is inserted first without a birthday and then saved again below with the
		// birthday. An existing account only has its fields set here and is saved once below.
		if (null == account) {
			String accountIdString = HBAccount.updateId(first, last, String.valueOf(phone));
			account = new HBAccount(null, accountIdString, first, last, email, phone, 
					null, 				//birthday stored separately
					user.getId());
			account.updateOrInsert(db);
		} else {
			account.setPhoneNumber(phone);
			account.setEmail(email);
			account.setFirstName(first);
			account.setLastName(last);
		}
		LOGGER.trace("  Account created/updated. Setting birthday...");	
		LOGGER.trace("  Account = " + account.toString() + " [" + account.getId() + "]");	
		LOGGER.trace("  Saving Birthday = " + birthday);	

		LOGGER.debug(birthday + " | SAVING TO ACCOUNT");	

		// Overwrites the stored birthday with the dialog's value, including null when none was
		// entered or loaded.
		account.setBirthday(birthday, user.getId());
		try {

			HBResults result = account.updateOrInsert(db);
			// The welcome text is sent only for a newly created account.
			if (result.isNew() || newAccount) {
				SmokeUtils.sendWelcomeText(this, user, account);
			}
		} catch (Exception e) {
			// Any failure while saving or sending is rethrown as ExceptionSaveProblem, so
			// okClicked shows it and keeps the dialog open.
			throw new ExceptionSaveProblem(e.getMessage());
		}	
			
		// Reloads the saved account into the form; because setAccount reassigns the field, the
		// returned object is the freshly loaded copy.
		setAccount(account);
		
		return account;
	}
	
	
	/**
	 * After OK this is the saved account. After cancel in selection mode it is null. Otherwise it
	 * is whatever was last loaded.
	 */
	public HBAccount getAccount() {
		return this.account;
	}
	
	/**
	 * Cancelling marks the loaded account as not eligible for rewards. In selection mode it also
	 * clears the account, so getAccount reports that nothing was chosen.
	 */
	@Override
	protected void close() {
		if (null != this.account) {
			this.account.setEligibleForRewards(false);
		}
		if (useToSelect == true) {
			account = null;
		}
		super.close();
	}
	
	/**
	 * Null until the unpaid-items viewer returns a selection; otherwise the last items chosen
	 * there.
	 */
	public LinkedList<TransactionItem> getTransactionItemsFromAccountToAdd() {
		return items;
	}
	
	/**
	 * Only the potential-customer table is recognised, by its metadata index. Selecting a row
	 * loads that account and sends focus back to the search field.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == HBAccount.MDI_ACCOUNT_NAME_ONLY) {
			if (selectedObject != null) {
				scSelected((HBAccount) selectedObject);
				txtSearchText.requestFocusInWindow();
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
		// A double-click loads the account and immediately runs the same save-and-close path as
		// the OK button.
		if (table.getMetaDataIndex() == HBAccount.MDI_ACCOUNT_NAME_ONLY) {
			if (selectedObject != null) {
				scSelected((HBAccount) selectedObject);
				okClicked();
			}
		}
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	
	/**
	 * Read by setAccount each time an account loads. Hiding takes effect only for accounts loaded
	 * after setHideSensitiveContent is called, so an account passed to the constructor still shows
	 * its statistics.
	 */
	boolean showSensitiveContent = true;
	
	public void setHideSensitiveContent() {
		this.showSensitiveContent = false;
	}
}
