/*
 * Lets a user find a loyalty customer by name or phone digits, shows that account's details,
 * rewards, coupons, punchcards, upcoming dates, purchase statistics and SMS enrollment status, and
 * creates or updates the account from the form. Each key release in the search box runs search,
 * which first clears the shown account with setAccount(null) and then queries the database. One
 * match goes straight to setAccount, several fill the potentials table whose selection callbacks
 * call setAccount, and an unknown 10-digit number opens an empty form for a new customer. OK,
 * birthday scanning and SMS enrollment all pass through validateAccount, which builds or updates
 * the account field, saves it and reloads the view through setAccount. The account and birthday
 * fields are the shared state every panel reads, and getAccount and
 * getTransactionItemsFromAccountToAdd hand results back to the caller after the dialog is hidden.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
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
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.AccountBirthdayScans;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.customers.SmokeListItemModel;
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
 * Serves as the callback for each table it creates, because each table's metadata is built with
 * this dialog as its callback; only the potentials table reacts, matched through its metadata
 * index.
 */
public class DialogAccountFinderSMS extends SMoKEDialog implements CallbackHBTable {

	private static final long serialVersionUID = -6358898866703332021L;

	/**
	 * Database handle fetched once per dialog and used for account, coupon and punchcard loads and
	 * for every updateOrInsert.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBLabel lblAccountLevel = new HBLabel("");
	private JProgressBar progressBarRewards;

	/**
	 * Account shown in the form. setAccount replaces it with a copy reloaded from the database,
	 * validateAccount creates it when none exists, close clears it when useToSelect is set, and
	 * getAccount returns it to the caller.
	 */
	private HBAccount account = null;
	/**
	 * Birthday from the last call to birthdaySetAndCreateAccountIfNoAccountExists; validateAccount
	 * writes it onto the account on every save, and setAccount refreshes it from each account it
	 * loads.
	 */
	private DateTime birthday = null;
	private CallbackAddItemToTransaction callbackAddItemToTransaction = null;
	/**
	 * Unpaid account items chosen in the unpaid-items viewer; null until that viewer returns, and
	 * read back by the caller through getTransactionItemsFromAccountToAdd.
	 */
	private LinkedList<TransactionItem> items = null;
	/**
	 * Set only by setAllowAccountTransactionsToBeSelected. It lets the unpaid-items viewer allow
	 * selection even without a transaction callback, in which case picking items closes this
	 * dialog so the caller can collect them.
	 */
	private boolean allowAccountTransactionsToBeSelected = false;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBPanel panelAccountStats = new HBPanel("Account Statistics");

	private HBCheckBox cbShowQOH = new HBCheckBox("Show QOH");
	private HBLabel lblQOHTip = new HBLabel("Tip: Turn off QOH for faster load.");
	
	private JTextField txtNumber;
	private JTextField txtEmail;
	private JTextField txtFirst;
	private JTextField txtLast;

	private HBLabel lblSMSEnrollment = new HBLabel("");
	private HBLabel lblPhoneNumber = new HBLabel("Phone Number (required)");
	private HBLabel lblEmail = new HBLabel("Email (required)");
	private HBLabel lblFirstName = new HBLabel("First Name (required)");

	/**
	 * Shown in yellow at start-up without an account and whenever a search is rejected: fewer than
	 * two characters of name, or a numeric entry whose digit count is neither 4 nor 10.
	 */
	private static final String MESSAGE_INPUT_NUMBER_OR_NAME = "Search by name, last four of phone number or full 10 digit phone number.<br><br>To create a new Loyalty Customer enter their 10 digit phone number with no spaces or symbols.";

	/**
	 * updateSMSStatus restores this label unless the account's SMS status colour is green, when
	 * the button reads View SMS Enrollment instead.
	 */
	public static final String BUTTON_TEXT = "COMPLETE SMS ENROLLMENT";
	private HBButton btnCompleteEnrollment = new HBButton(BUTTON_TEXT);
	
	private HBLabel lblMessage = new HBLabel("");
	
	private HBTable tablePotentials;
	private HBButton btnOK;
	/**
	 * Requests focus from addNotify, which Swing calls when the field joins a displayable
	 * hierarchy, so typing goes into the search box as soon as the dialog appears.
	 */
	private JTextField txtSearchText = new JTextField() {
		private static final long serialVersionUID = -2067182555222144269L;
		@Override
		public void addNotify() {
			super.addNotify();
			requestFocus();
		};
	};
	private HBButton btnCancel;
	private final HBLabel lblRewards = new HBLabel();
	private HBButton btnViewItemsOnAccount = new HBButton("Unpaid Items");
	private HBButton btnWishList = new HBButton("Wish List");
	private HBButton btnViewFavorites = new HBButton("Favorites");
	private HBButton btnViewPunchcards = new HBButton("Punchcards");

	/**
	 * Read-only display, since setupGUI makes it non-editable; a birthday enters only through
	 * birthdayAdd's ID scan or from a loaded account, and its background turns green or red by
	 * whether any scan is recorded.
	 */
	private HBTextField txtBirthday = new HBTextField("Account Birthday", false, null, null, false, true);
	private HBButton btnBirthday = new HBButton("Update Birthday", 2);

	private HBButton btnUpdatePhoneNumber = new HBButton("Update Phone Number", 2);
	
	/**
	 * When true the constructor runs updateComponents for the passed account and close discards
	 * the account, so a caller gets null from getAccount after Cancel; OK hides the dialog with
	 * setVisible(false) instead of close, so the account survives OK.
	 */
	private boolean useToSelect = false;

	private final HBButton btnAccountDetails = new HBButton("Update<br>Account Details");

	private final HBPanel panelDates = new HBPanel("Upcoming Important Dates for Customer", true, true);

	private HBPanel panelResults = new HBPanel("Potential Customers");

	private HBTable tableDates;

	private HBPanel panelMessage = new HBPanel(6, Constants.RED);
	private HBPanel panelRewards = new HBPanel("Rewards Program", true, true);
	private HBButton btnViewRewards = new HBButton("View Reward History");
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");

	private HBLabel lblAverageRetailPerItem = new HBLabel();
	private HBLabel lblDaysSinceLastVisit = new HBLabel(true, "");
	private HBLabel lblRecommendation = new HBLabel();
	private HBLabel lblTopItem = new HBLabel();

	private HBTable tablePunchcard;
	private HBPanel panelPunchcard = new HBPanel("Punchcard Status", true, true);
	private HBButton btnViewCoupons = new HBButton("View Coupons");

	/**
	 * Create the dialog.
	 */
	public DialogAccountFinderSMS(HBUser user, HBAccount account, CallbackAddItemToTransaction callback, boolean useToSelect) {
		super(user);
		this.callbackAddItemToTransaction = callback;
		this.account = account;
		this.useToSelect = useToSelect;
		buildGUI();
		// Table metadata and the form setup both read the user, so with a null user only the bare
		// layout is built.
		if(null != user) {
			createTables();
			setupGUI();
			if(useToSelect) {
				// setupGUI has already filled or blanked the form; this repeats updateComponents
				// with whether an account was passed.
				updateComponents(null != account);
			}
		}
		Utils.setFocusForWindowOnOpen(this, txtSearchText);
	}

	private void createTables() {
		// The metadata index chosen here is what the table callbacks compare against, so only this
		// table's selections load an account.
		HBTableMetaData data = HBAccount.getMetaData(user, this, HBAccount.MDI_ACCOUNT_NAME_ONLY);
		data.setVerticalScrollBarWide();
		data.setFontSize(25);
		data.setToStringIndex(1);
		tablePotentials = new HBTable(data);
		spPotentials.setViewportView(tablePotentials);

		tableDates = new HBTable(AccountImportantDate.getMetaData(user, this, AccountImportantDate.MDI_SHOW_DAYS_UNTIL));
		// The results panel stays hidden until a search returns more than one account.
		panelResults.setVisible(false);
		spDates.setViewportView(tableDates);
		
		tablePunchcard = new HBTable(PunchcardForUser.getMetaData(user, this, PunchcardForUser.MDI_BASIC_SIMPLE));
		spPunchcards.setViewportView(tablePunchcard);
	}

	private void buildGUI() {
		// The content panel uses a null layout, so every component below is placed by its own
		// setBounds and nothing resizes with the dialog.
		setBounds(100, 100, 1496, 890);
		setTitle("Account Finder - Age Verification Required");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		panelResults.setBounds(886, 41, 583, 220);
		contentPanel.add(panelResults);
		panelResults.setLayout(null);

		// spPotentials and the other scroll panes and panels declared lower in the class are field
		// initializers, which Java runs before the constructor body, so they already exist here.
		spPotentials.setBounds(17, 23, 553, 183);
		panelResults.add(spPotentials);

		// Runs a full search on every key release, so each keystroke queries the database and
		// clears whatever account was shown, including text typed into the customer fields.
		txtSearchText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				search();
			}
		});
		txtSearchText.setBounds(20, 52, 856, 88);
		contentPanel.add(txtSearchText);

		btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(1268, 641, 201, 201);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFontSize(42);
		btnCancel.setActionCommand("Cancel");
				
		btnOK = new HBButton("OK");
		btnOK.setBounds(1268, 429, 201, 201);
		contentPanel.add(btnOK);
		btnOK.setFontSize(42);
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okClicked();
			}
		});
		btnOK.setActionCommand("OK");
		// Enter activates OK through the root pane's default button; later Utils.setDefaultButton
		// calls in setupGUI and setAccount pass OK or Cancel as an account is shown or cleared.
		getRootPane().setDefaultButton(btnOK);

		panelMessage.setBounds(20, 146, 856, 115);
		panelMessage.setAsSecondary();
		contentPanel.add(panelMessage);
		panelMessage.setLayout(null);

		lblMessage.setBounds(10, 18, 836, 86);
		lblMessage.setFontSize(18);
		panelMessage.add(lblMessage);
		lblMessage.setHorizontalAlignment(SwingConstants.CENTER);

		chckbxShowActiveOnly.setBounds(1332, 26, 137, 23);
		contentPanel.add(chckbxShowActiveOnly);
		// Selected by default and passed to db.getAccount on each search; setupGUI shows it only
		// to admin users, so other users search with it left selected.
		chckbxShowActiveOnly.setSelected(true);

		panelAccountStats.setBounds(886, 272, 372, 220);
		contentPanel.add(panelAccountStats);
		panelAccountStats.setLayout(null);
		
		lblDaysSinceLastVisit.setVerticalAlignment(SwingConstants.TOP);
		lblDaysSinceLastVisit.setBounds(162, 20, 200, 80);
		panelAccountStats.add(lblDaysSinceLastVisit);
		
		lblAverageRetailPerItem.setBounds(20, 32, 146, 17);
		panelAccountStats.add(lblAverageRetailPerItem);
		
		lblRecommendation.setVerticalAlignment(SwingConstants.TOP);
		lblRecommendation.setBounds(20, 54, 329, 68);
		panelAccountStats.add(lblRecommendation);
		
		cbShowQOH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showQOHSelected();
			}
		});
		cbShowQOH.setBounds(281, 190, 81, 23);
		panelAccountStats.add(cbShowQOH);
		
		lblTopItem.setVerticalAlignment(SwingConstants.TOP);
		lblTopItem.setBounds(20, 123, 329, 68);
		panelAccountStats.add(lblTopItem);
		
		lblQOHTip.setBounds(10, 192, 265, 23);
		panelAccountStats.add(lblQOHTip);
		lblQOHTip.setVerticalAlignment(SwingConstants.TOP);
		lblQOHTip.setHorizontalAlignment(SwingConstants.CENTER);
		lblQOHTip.setFontColorToYellow();
				
		// Prompt above the search box; kept local because nothing changes it afterwards.
		HBLabel lblPhoneNumber_1 = new HBLabel("Search for contact by name or phone number...");
		lblPhoneNumber_1.setFontSize(18);
		lblPhoneNumber_1.setBounds(20, 23, 856, 23);
		contentPanel.add(lblPhoneNumber_1);

		// Label for the read-only phone number; it is added to panelCustomerInformation below,
		// once that panel's null layout is set.
		lblPhoneNumber.setBounds(22, 29, 192, 17);

		btnUpdatePhoneNumber.setBounds(22, 97, 207, 23);

		lblAccountLevel.setBounds(439, 38, 399, 82);
		lblAccountLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccountLevel.setFontSize(20);
		btnUpdatePhoneNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeNumber();
			}
		});
		
		// Holds the editable customer form; updateComponents shows it only when the form is
		// usable, that is with an account or after an unmatched 10-digit number.
		panelCustomerInformation.setBounds(20, 272, 856, 570);
		contentPanel.add(panelCustomerInformation);
		panelCustomerInformation.setLayout(null);
		panelCustomerInformation.add(lblPhoneNumber);
		txtNumber = new JTextField();
		txtNumber.setHorizontalAlignment(SwingConstants.CENTER);
		txtNumber.setBounds(22, 49, 207, 49);
		panelCustomerInformation.add(txtNumber);
		txtNumber.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtNumber.setColumns(10);
		panelCustomerInformation.add(btnUpdatePhoneNumber);
		panelCustomerInformation.add(lblAccountLevel);
		
		lblFirstName.setBounds(24, 131, 178, 17);
		panelCustomerInformation.add(lblFirstName);
		txtFirst = new JTextField();
		txtFirst.setBounds(24, 151, 290, 49);
		panelCustomerInformation.add(txtFirst);
		txtFirst.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtFirst.setColumns(10);
		
		lblEmail.setBounds(24, 211, 190, 17);
		panelCustomerInformation.add(lblEmail);
		txtEmail = new JTextField();
		txtEmail.setBounds(24, 230, 591, 49);
		panelCustomerInformation.add(txtEmail);
		txtEmail.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtEmail.setColumns(10);
				
		txtLast = new JTextField();
		txtLast.setBounds(324, 151, 289, 49);
		panelCustomerInformation.add(txtLast);
		txtLast.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtLast.setColumns(10);
		HBLabel lblLastName = new HBLabel("Last Name");	
		lblLastName.setBounds(324, 132, 84, 17);
		panelCustomerInformation.add(lblLastName);
	
		HBLabel lblBirthday = new HBLabel("Birthday");
		lblBirthday.setBounds(239, 29, 84, 17);
		panelCustomerInformation.add(lblBirthday);
		txtBirthday.setBounds(239, 49, 190, 49);
		panelCustomerInformation.add(txtBirthday);
		txtBirthday.setHorizontalAlignment(SwingConstants.CENTER);
		txtBirthday.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtBirthday.setColumns(10);
		btnBirthday.setBounds(239, 97, 190, 23);
		panelCustomerInformation.add(btnBirthday);
		btnBirthday.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				birthdayAdd();
			}
		});
		btnUpdatePhoneNumber.setFontSize(13);
		
		btnBirthday.setFontSize(13);
		
		panelRewards.setBounds(24, 290, 591, 115);
		panelCustomerInformation.add(panelRewards);
		panelRewards.setLayout(null);
		
				// Hidden by setAccount when the account's program id is 0 and whenever no account
				// is shown.
				btnViewRewards.setBorderWidth(3);
				btnViewRewards.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						viewRewards();
					}
				});
				btnViewRewards.setFontSize(18);
				btnViewRewards.setBounds(400, 27, 181, 30);
				panelRewards.add(btnViewRewards);
		
		// Range 0 to 100; setAccount sets its value from the integer key of getRewardsDisplayFull
		// and hides it when no rewards program applies.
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
		btnViewCoupons.setBounds(400, 71, 181, 33);
		panelRewards.add(btnViewCoupons);
		
		panelDates.setBounds(22, 416, 593, 134);
		panelCustomerInformation.add(panelDates);
		panelDates.setLayout(null);
		spDates.setBounds(15, 38, 562, 80);
		panelDates.add(spDates);
		
		HBLabel lblhoverOverDate = new HBLabel("(Hover over date to see full text)");
		lblhoverOverDate.setHorizontalAlignment(SwingConstants.CENTER);
		lblhoverOverDate.setBounds(15, 21, 562, 17);
		panelDates.add(lblhoverOverDate);
		
		panelPunchcard.setBounds(625, 131, 213, 134);
		panelCustomerInformation.add(panelPunchcard);
		panelPunchcard.setLayout(null);
		
		spPunchcards.setBounds(10, 22, 193, 101);
		panelPunchcard.add(spPunchcards);
				
		paneQuickReports.setBounds(625, 272, 213, 278);
		panelCustomerInformation.add(paneQuickReports);
		paneQuickReports.setLayout(null);
				
		btnViewFavorites.setBorderWidth(3);
		btnViewFavorites.setBounds(10, 22, 190, 29);
		paneQuickReports.add(btnViewFavorites);
		btnViewFavorites.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewFavorites();
			}
		});
		btnViewFavorites.setFontSize(18);
		btnViewFavorites.setActionCommand("Cancel");
						
		btnWishList.setBorderWidth(3);
		btnWishList.setBounds(10, 131, 190, 29);
		paneQuickReports.add(btnWishList);
		btnWishList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewWishList();
			}
		});
		btnWishList.setFontSize(18);
		
						btnViewPunchcards.setBorderWidth(3);
						btnViewPunchcards.setBounds(10, 171, 190, 29);
						paneQuickReports.add(btnViewPunchcards);
						btnViewPunchcards.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								viewPunchcards();
							}
						});
						btnViewPunchcards.setFontSize(18);
						btnViewPunchcards.setActionCommand("Cancel");
		
						btnAccountDetails.setBorderWidth(3);
						btnAccountDetails.setBounds(10, 211, 190, 58);
						paneQuickReports.add(btnAccountDetails);
						btnAccountDetails.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								viewAccount();
							}
						});
						btnAccountDetails.setFontSize(18);
						btnAccountDetails.setActionCommand("Cancel");
		
		btnViewItemsOnAccount.setBounds(10, 62, 190, 58);
		paneQuickReports.add(btnViewItemsOnAccount);
		btnViewItemsOnAccount.setBorderWidth(3);
		btnViewItemsOnAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewUnpaidItems();
			}
		});
		btnViewItemsOnAccount.setFontSize(18);
		
		// Shown by updateComponents only with an account and never for a company rep; its button
		// label and colour come from updateSMSStatus.
		panelSMSEnrollment.setLayout(null);
		panelSMSEnrollment.setBounds(886, 503, 372, 339);
		contentPanel.add(panelSMSEnrollment);
		
		btnCompleteEnrollment.setBounds(10, 250, 352, 78);
		panelSMSEnrollment.add(btnCompleteEnrollment);
		btnCompleteEnrollment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				completeEnrollment();
			}
		});
		btnCompleteEnrollment.setBackgroundRed();
		btnCompleteEnrollment.setFontSize(20);
		
		lblSMSEnrollment.setVerticalAlignment(SwingConstants.TOP);
		lblSMSEnrollment.setBounds(10, 22, 352, 217);
		panelSMSEnrollment.add(lblSMSEnrollment);
		lblSMSEnrollment.setHorizontalAlignment(SwingConstants.CENTER);
		lblSMSEnrollment.setFontSize(20);
	}
	
	/**
	 * Opens coupons for the current account; the button is enabled only by setAccount, after the
	 * coupon count has been loaded.
	 */
	protected void viewCoupons() {
		DialogCouponForAccount d = new DialogCouponForAccount(user, account, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Loads punchcards active at the current time. The panel is shown whenever any exist, even
	 * without an account, but rows are added only for the given account.
	 */
	private void loadPunchcardStatus(HBAccount a) {
		tablePunchcard.clear();
		ArrayList<Punchcard> pcs = db.punchcardsLoad(DateTime.now(), DateTime.now(), true);
		if(pcs.size() > 0) {
			panelPunchcard.setVisible(true);
			if(null != a ) {
				// Maps each punchcard id to its definition so each per-user record can be given
				// its card; an id missing from the map leaves that record with a null card.
				HashMap<Integer, Punchcard> punchCardMap = new HashMap<Integer, Punchcard>();
				for(Punchcard pc : pcs) {
					punchCardMap.put(pc.getId(), pc);
				}
			Collection<PunchcardForUser> punchCards = db.loadPunchcardsForUsers(a.getId(), pcs);
			for(PunchcardForUser pcfu : punchCards) {		
				pcfu.setPunchCard(punchCardMap.get(pcfu.getPunchCardId()));			
				tablePunchcard.addRow(pcfu);
			}
				
			}
		}else {
			panelPunchcard.setVisible(false);
			
		}
		
	}

	/**
	 * After the history dialog closes, setAccount reloads the account so the rewards label and bar
	 * pick up any change made there.
	 */
	protected void viewRewards() {
		DialogRewardsTracking d = new DialogRewardsTracking(user, account, null, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		setAccount(account);
	}

	/**
	 * Returns true only when every check passes and nothing has been sent yet. Consent value 3
	 * blocks sending with a gray-list message and 2 with an opted-out message.
	 */
	protected boolean sendWelcomeTextX() {
		boolean smsIsGoodToGo = false;
		// When the SMS module cannot send, nothing is shown and false is returned.
		if(SMSReady.checkModuleMessageSending()) {
		    if(!account.numberIsMobile()) { 
				String m = "The Phone Number for the Account is not a cell phone.<br><br>SMS can only be sent to cell phones.<br><br>Click 'Account Details' below to update.";
				Utils.showMessageError(this, m);
			}else{
				// getBirthday(user) yields the ID scan result rather than a date; only a result
				// scanned or verified by an employee lets the checks continue.
				IDScanResult idScan = account.getBirthday(user);
				if(idScan == null) {
					String m = "We must have an ID scanned prior to sending ANY and ALL SMS messages.<br><br>Click Add Birthday and scan their ID first.";
					Utils.showMessageWarning(this, m);
				}else if(!idScan.wasScannedOrVerifiedByEmployee()) {
					String m = "This account has a birthday, but it was manually added.<br><br>We must have an ID scanned prior to sending ANY and ALL SMS messages.<br><br>Click Add Birthday and scan their ID first.";
					Utils.showMessageWarning(this, m);
				}else {
				    Integer consent = account.getConsentStatus();
				    if(consent.equals(3)) {
				        JOptionPane.showMessageDialog(this, "This phone number is on the gray list. Must OPT IN or OPT OUT before sending another text.");
				    }else if(consent.equals(2)) {
				        JOptionPane.showMessageDialog(this, "This phone number is OPTED OUT. They can resubscribe by sending 'START' to "+Utils.formatPhoneNumber(SMSModule.getPhoneNumber()));
				    }else {
				    	boolean sent = false;
						if(account.numberIsMobile()) {
						
							// sent is always false here, so this branch always runs and marks the
							// account as ready for sending.
							if(!sent) {
								smsIsGoodToGo = true;
							    btnCompleteEnrollment.setBackgroundYellow();
							}
						}else {
							btnCompleteEnrollment.setBackgroundRed();
							String m = "The Phone Number for the Account is not a cell phone.<br><br>SMS can only be sent to cell phones.<br><br>Click 'Account Details' below to update.";
							Utils.showMessageError(this, m);
						}
				    }
				}
			}
		}
		return smsIsGoodToGo;
	}

	/**
	 * validateAccount(false, false) throws on any form error, which keeps the dialog open and
	 * shows the collected messages. Once saved, an account that is not yet enrolled is sent
	 * through completeEnrollment when the module can send and the user is not a company rep.
	 */
	protected void okClicked() {
		try {
			boolean readyForSMSModule = validateAccount(false, false);
			Utils.setDefaultCursor(this);
			if(!readyForSMSModule && SMSReady.checkModuleMessageSending() && !companyRep) {
				completeEnrollment();
			}
			// Hides rather than closes, so close's clearing of the account does not run and
			// getAccount still returns the saved account.
			setVisible(false);
		} catch (ExceptionSaveProblem e) {
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error with Account!", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void setAllowAccountTransactionsToBeSelected() {
		this.allowAccountTransactionsToBeSelected = true;
	}

	/**
	 * Items already on the current transaction are excluded from the viewer. Selection is allowed
	 * when a transaction callback exists or setAllowAccountTransactionsToBeSelected was called.
	 */
	protected void viewUnpaidItems() {
		HashSet<Integer> itemsToNotDisplay = null;
		if(null != callbackAddItemToTransaction) {
			itemsToNotDisplay = callbackAddItemToTransaction.getAccountItemsAlreadyOnTransactionIds();
		}
		DialogAccountUnpaidItemsViewer d = new DialogAccountUnpaidItemsViewer(user, account, (null != callbackAddItemToTransaction) || allowAccountTransactionsToBeSelected, itemsToNotDisplay);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		items = d.getSelectedItems();
		if((null != items) && items.size() > 0) {
			if(null == callbackAddItemToTransaction) {
				if(!allowAccountTransactionsToBeSelected) {
					JOptionPane.showMessageDialog(this, "Items can only be added when you are in a transaction.");
				} else {
					// Calls SMoKEDialog's close directly, skipping this class's override, so the
					// account is neither cleared nor marked ineligible for rewards and the caller
					// can read both the account and the items.
					super.close();
				}
			} else {
				// Sums quantities rather than rows: two items with quantities 2 and 3 report
				// Adding 5 items.
				int count = 0;
				for(TransactionItem item : items) {
					count += item.getQuantity();
				}
				JOptionPane.showMessageDialog(this, "Adding " + count + " items to the existing transaction.");
				callbackAddItemToTransaction.addItemsToTransaction(user, items);
				// Recounts held items so the button reflects those just moved into the
				// transaction.
				updateUnpaidButton();
			}
		}
	}

	/**
	 * An account with an id of 0 or less leaves the button unchanged; a saved account shows its
	 * held-item count, and a null or zero count disables the button. Example: a count of 3 gives a
	 * red, enabled button reading Unpaid Items and 3 Items.
	 */
	private void updateUnpaidButton() {
		if(null != account) {
			if(account.getId() > 0) {
				Integer count = SmokeUtils.getOnHoldForAccountItemCount(account.getId());
				if((count == null) || count == 0) {
					btnViewItemsOnAccount.setEnabled(false);
					btnViewItemsOnAccount.setText("<html><center>No<br>Unpaid Items</html>");
				} else {
					btnViewItemsOnAccount.setEnabled(true);
					btnViewItemsOnAccount.setBackgroundRed();
					btnViewItemsOnAccount.setText("<html><center>Unpaid Items<br>" + count + " Items</html>");
				}
			}
		} else {
			btnViewItemsOnAccount.setEnabled(false);
			btnViewItemsOnAccount.setText("<html><center>No Customer<br>Selected</html>");
		}
	}

	/**
	 * Runs once from the constructor after createTables, because it clears tablePunchcard and
	 * builds a focus order that includes tablePotentials.
	 */
	private void setupGUI() {
		txtNumber.setEditable(false);
		cbShowQOH.setProperty("CUSTOMER_STATS_SHOW_QOH", false);
		lblQOHTip.setVisible(cbShowQOH.isSelected());
		
		btnCompleteEnrollment.setEnabled(false);
		
		progressBarRewards.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		
		panelPunchcard.setVisible(false);
		tablePunchcard.clear();
		
		txtSearchText.setFont(new Font("Tahoma", Font.PLAIN, 60));
		
		chckbxShowActiveOnly.setVisible(user.isAdminUser());
		
		RewardsProgram rp = RewardsProgramFactory.getDefaultRewardsProgram();

		// Before any account is loaded the email label follows the default rewards program;
		// setAccount later switches it to the account's own program.
		updateEmailRequired(rp);

		// Tab order across the customer form, the quick-report buttons, OK and the results table,
		// given explicitly rather than left to the container's default order.
		contentPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{txtNumber, txtFirst, txtLast, txtEmail, btnBirthday, btnWishList, btnViewFavorites, btnViewPunchcards, btnAccountDetails, btnOK, tablePotentials}));
		txtBirthday.setEditable(false);

		// With a passed account the whole form is filled; without one it stays locked and shows
		// the search instructions.
		if(null != account) {
			setAccount(account);
		} else {
			progressBarRewards.setVisible(false);
			txtNumber.setEditable(false);
			updateComponents(false);
			setMessageText(MESSAGE_INPUT_NUMBER_OR_NAME, Constants.YELLOW);
		}

		Utils.highlightContentsWhenGainingFocusListener(txtSearchText);
		Utils.setDefaultButton(btnCancel);
		Utils.requestFocus(txtSearchText);
	}

	/**
	 * Resets the label first so that switching to a program without the requirement drops the
	 * marker; a null program hides the rewards panel.
	 */
	private void updateEmailRequired(RewardsProgram rp) {
		lblEmail.setText("Email");
		panelRewards.setVisible(rp != null);
		if(rp != null && rp.isRequireEmailConsentForRewards()) {
			lblEmail.setText("Email (required)");
		}
	}

	protected void viewWishList() {
		DialogWishList d = new DialogWishList(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * After the details dialog closes, the account's enrollment requirement is reset before
	 * updateSMSStatus reads the SMS requirements again.
	 */
	protected void viewAccount() {
		DialogAccountInformation d = new DialogAccountInformation(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		account.resetSMSRequirementsEnrollment(user.getId());
		updateSMSStatus(account);
	}

	/**
	 * validateAccount(true, false) saves the form first, creating the account when needed, so the
	 * subscribe tool receives a stored account; a bad phone number throws instead and the tool is
	 * not opened.
	 */
	protected void completeEnrollment() {
		LOGGER.info(account.getSmsConsentToReceive());
		try {
			validateAccount(true, false);
			DialogAccountFinderSMSSubscribeTool d = new DialogAccountFinderSMSSubscribeTool(user, account);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			HBAccount a = d.getAccount();
			// A null result from the tool leaves the current view untouched; otherwise setAccount
			// reloads the returned account from the database.
			if(a != null) {
				LOGGER.info(a.getSmsConsentToReceive());
				setAccount(a);
				LOGGER.info(a.getSmsConsentToReceive());
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Does nothing without a current account.
	 */
	protected void viewPunchcards() {
		if(!(null == account)) {
			DateTime now = new DateTime();
			DialogPunchcards d = new DialogPunchcards(user, now, account, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Clears the shown account, reruns the search and returns focus to the search box.
	 */
	protected void searchTypeChanged() {
		setAccount(null);
		search();
		txtSearchText.requestFocusInWindow();
	}
	
	/**
	 * Scans an ID for the birthday. Each configured restriction age is checked on its own, so a
	 * person aged 19 with limits of 18 and 21 gets only the second warning; neither warning stops
	 * the birthday being stored.
	 */
	protected void birthdayAdd() {
		IDScanResultAndAccount resultAndAccount = SmokeUtils.getBirthday(user, null, this, "Obtaining customer age", "Scanning ID for Birthday...", true);
		if(null != resultAndAccount) {
			IDScanResult result = resultAndAccount.getResult();
			if(null != result) {
				if(null != SMoKEMetaData.getAgeRestriction1Age() && result.getAge() < SMoKEMetaData.getAgeRestriction1Age()) {
					Utils.showMessageWarning(this, "THIS PERSON IS NOT OLD ENOUGH TO PURCHASE " + SMoKEMetaData.getAgeRestriction1Title().toUpperCase() + "!<br><br>Must be " + SMoKEMetaData.getAgeRestriction1Age() + " years old. They are " + result.getAge() + ".");
				}
				if(null != SMoKEMetaData.getAgeRestriction2Age() && result.getAge() < SMoKEMetaData.getAgeRestriction2Age()) {
					Utils.showMessageWarning(this, "THIS PERSON IS NOT OLD ENOUGH TO PURCHASE " + SMoKEMetaData.getAgeRestriction1Title().toUpperCase() + "<br><br>Must be " + SMoKEMetaData.getAgeRestriction2Age() + " years old. They are " + result.getAge() + ".");
				}
				// Keeps only year, month and day at midnight, dropping the scanned time of day.
				DateTime birthday = new DateTime(result.getDateTime().getYear(), result.getDateTime().getMonthOfYear(), result.getDateTime().getDayOfMonth(), 0, 0);
				birthdaySetAndCreateAccountIfNoAccountExists(birthday, true, result.wasScannedOrVerifiedByEmployee());
			}
		}
	}

	/**
	 * With no account yet, validateAccount(true, scanned) tries to create one from the form; its
	 * errors are only logged, so a bad phone number leaves the account null and the birthday only
	 * in the form. For an existing account, a scanned birthday is recorded as a scan.
	 */
	private void birthdaySetAndCreateAccountIfNoAccountExists(DateTime birthday, boolean updateAccount, boolean birthdayWasScanned) {
		btnBirthday.setSelected(false);
		this.birthday = birthday;
		if(birthday != null) {
			txtBirthday.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(this.birthday.getMillis()));
			int scans = 0;
			if(null == account) {
				try {
					validateAccount(true, birthdayWasScanned);
				} catch (ExceptionSaveProblem e) {
					LOGGER.error(e.getMessageWithOutHTML());
				}
			} else {
				if(birthdayWasScanned) {
					birthdaySaveScan(account, user.getId(), birthday);
				}
			}
			// updateAccount is true only from birthdayAdd; setAccount passes false so that merely
			// displaying an account never writes to it.
			if(account != null) {
				if(updateAccount) {
					account.setBirthday(birthday, user.getId());
					account.updateOrInsert(db);
				}
				// Example: an account with no recorded scans reaches 1 after a fresh scan and
				// turns green, while a birthday loaded with no recorded scans stays red.
				scans = account.getIDScansAndEmployeeVerifiedBirthdays();
			}
			if(birthdayWasScanned) {
				scans += 1;
			}
			if(scans > 0) {
				btnBirthday.setBackgroundToDefault();
				txtBirthday.setBackground(Constants.GREEN);
				txtBirthday.setToolTipText("Birthday was scanned!");
				updateSMSStatus(account);
			} else {
				btnBirthday.setBackgroundRed();
				txtBirthday.setBackground(Constants.RED);
				txtBirthday.setToolTipText("Birthday was not scanned!");
			}
		} else {
			// A null birthday, as from an account without one, resets the field to its red
			// unscanned state.
			birthdayClear();
		}
	}

	private void birthdayClear() {
		txtBirthday.setText("");
		btnBirthday.setBackgroundRed();
		txtBirthday.setBackground(Constants.RED);
		txtBirthday.setToolTipText("Please scan ID to add birthday!");
	}

	/**
	 * Declared here but initialised with the other fields before the constructor body runs, so
	 * buildGUI can already place them.
	 */
	private JScrollPane spPotentials = new JScrollPane();
	private JScrollPane spPunchcards = new JScrollPane();
	private JScrollPane spDates = new JScrollPane();
	private HBPanel paneQuickReports = new HBPanel("Quick Reports", true, true);
	private HBPanel panelCustomerInformation = new HBPanel("Customer Information", false, false);
	private HBPanel panelSMSEnrollment = new HBPanel("SMS Enrollment");
	
	protected void viewFavorites() {
		if(!(null == account)) {
			DialogSmokeList d = new DialogSmokeList(user, account, true, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Relies on account being set: the checkbox sits in the stats panel, which updateComponents
	 * shows only when an account is present.
	 */
	protected void showQOHSelected() {
		updateAccountSimpleStats(System.currentTimeMillis());
		lblQOHTip.setVisible(cbShowQOH.isSelected());
	}

	/**
	 * Convenience overload used by most callers; validateAccount calls the two-argument form with
	 * false.
	 */
	private void setAccount(HBAccount a) {
		setAccount(a, true);
	}

	
	/**
	 * With an account, reloads it from the database by id so the form shows stored values, then
	 * refreshes every panel; the missing-field hints further down read the passed object a, not
	 * the reloaded copy. With null, resets the dialog to the empty search state.
	 */
	private void setAccount(HBAccount a, boolean setBirthday) {
		long start = System.currentTimeMillis();
		
		btnViewCoupons.setText("View Coupons");
		btnViewCoupons.setEnabled(false);
		if(a != null) {
			LOGGER.info("****SETTING ACCOUNT****");
			account = db.accountGetById(a.getId());
			Color colorMembership = null;
			String accountLevel = "";
			if(account.getAccountLevelObject() != null) {
				// A level object with id 1 gets no label or colour; membership levels are shown in
				// yellow and other levels in green.
				if(account.getAccountLevelObject().getId() != 1) {
					if(account.getAccountLevelObject().isMembership()) {
						accountLevel = "LOUNGE MEMBER LEVEL: " + account.getAccountLevelObject().getName();
						colorMembership = Constants.YELLOW;
					} else {
						colorMembership = Constants.GREEN;
						accountLevel = "Account Level: " + account.getAccountLevelObject().getName();
					}
				}
			}
			// The locker number goes on its own line after any level text: level Gold plus locker
			// 12 gives Account Level: Gold, a line break, then Locker Number: 12.
			if(null != account.getLockerNumber() && account.getLockerNumber().length() > 0) {
				if(accountLevel.length() > 0) {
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
			// Passes false for both flags so showing the account neither saves it nor records a
			// scan; only the field text and colours change.
			birthdaySetAndCreateAccountIfNoAccountExists(account.getBirthday(), false, false);
			
			panelMessage.setBorderColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			updateComponents(true);
			loadDates(account);
			btnOK.setEnabled(true);
			Utils.setDefaultButton(btnOK);
			
			// A program id of 0 hides reward history and the progress bar, leaving just the text
			// label.
			if(rp.getId() == 0) {
				btnViewRewards.setVisible(false);
				progressBarRewards.setVisible(false);
				lblRewards.setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				btnViewRewards.setVisible(true);
				progressBarRewards.setVisible(true);
			}
			lblRewards.setText("");
			if(null != account) {
				// The pair's integer key drives the progress bar and its string value is the label
				// text.
				KeyValuePair kvp = account.getRewardsDisplayFull();
				String s = kvp.getValueAsString();
				lblRewards.setText(true, s);
				progressBarRewards.setValue(kvp.getKeyAsInteger());
			}
			
			updateAccountSimpleStats(start);
			
			// Each missing field adds one hint line; with first name and email missing the text
			// holds two lines asking for them, which setMessageText prefixes with
			// account.toString().
			String message = "";
			if(a.getFirstName() == null || a.getFirstName().length() == 0) {
				message += "<br>Add their first name.";
			}
			if(a.getLastName() == null || a.getLastName().length() == 0) {
				message += "<br>Add their last name.";
			}
			if(a.getEmail() == null || a.getEmail().length() == 0) {
				message += "<br>Add their email.";
			}
			if(a.getBirthday() == null) {
				message += "<br>Add their birthday.";
			}
			// The reference comparison holds only while message is still the empty literal it
			// started as, because any concatenation yields a new string; null then makes
			// setMessageText hide the panel.
			if(message == "") {
				message = null;
			}
			
			//FIND COUPONS FOR CUSTOMER
			String orderBy = "expirationDate asc, usesRemaining desc, code";
			LinkedHashSet<Coupon> coupons = db.getCoupon(null, null, 1, account.getId(), false, true, orderBy);
			int couponCount = coupons.size();
			if(couponCount == 0) {
				btnViewCoupons.setText("No Valid Coupons");	
			}else if(couponCount == 1) {
				btnViewCoupons.setText("View " + couponCount + " Coupon");
			}else {
				btnViewCoupons.setText("View " + couponCount + " Coupons");
			}
			btnViewCoupons.setEnabled(true);
			
			updateSMSStatus(account);
		
			loadPunchcardStatus(a);
			// The stats panel is shown here only when hiding was not requested through
			// setHideSensitiveContent.
			if(showSensitiveContent) {
				panelAccountStats.setVisible(true);
			}
			setMessageText(message, Constants.YELLOW);
		} else {
			// Empty state: clears every field, table and label, hides the account-only controls
			// including the enrollment button, and sets the account field to null.
			Utils.setDefaultButton(btnCancel);
			btnCompleteEnrollment.setEnabled(false);
			panelPunchcard.setVisible(false);
			tablePunchcard.clear();
			panelAccountStats.setVisible(false);
			lblAccountLevel.setText("");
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
			btnCompleteEnrollment.setVisible(false);
			birthdayClear();
			
			loadDates(null);
			lblSMSEnrollment.setText("");
			lblSMSEnrollment.setFontColor(Color.WHITE);
			panelMessage.setBorderColor(Constants.RED);
			
		}
	}

	/**
	 * Reads account without a null check, so callers must have an account set. The QOH checkbox
	 * decides whether quantity on hand enters the recommendation and top-item text. The top item
	 * is green when it is recommended or the pricier option, yellow when above average, red
	 * otherwise.
	 */
	private void updateAccountSimpleStats(long start) {
		SmokeListItemModel model = account.getStatsForYear(true, true, false);
		
		double d = account.getAverageCigarRetailForLast6Months();
		lblAverageRetailPerItem.setObjectInLabel("AVG $/Item: " + Constants.CURRENCY.format(d), true);
		
		String s = model.getLastVisitFullDisplay(user);
		lblDaysSinceLastVisit.setText(true, s);
		lblRecommendation.setText(true, model.getRecommendation(db, true, cbShowQOH.isSelected()));
		lblRecommendation.setFontColorToGreen();

		lblTopItem.setText(true, model.getTopItemDisplay(true, cbShowQOH.isSelected()));
		if(model.topIsRecommendedOrMoreExpensiveOption()) {
			lblTopItem.setFontColorToGreen();
		} else if(model.topIsMoreThanAverage()) {
			lblTopItem.setFontColorToYellow();
		} else {
			lblTopItem.setFontColorToRed();
		}
		if(showSensitiveContent) {
			panelAccountStats.setVisible(true);
		}
	}

	/**
	 * The button is enabled whenever an account exists but shown only when the module can send;
	 * the label text and colours come from the account's SMS requirements message, whose key is
	 * the text and whose value is the colour.
	 */
	private void updateSMSStatus(HBAccount a) {
		btnCompleteEnrollment.setEnabled(a != null);
		boolean usable = SMSReady.checkModuleMessageSending();
		btnCompleteEnrollment.setVisible(usable);
		lblSMSEnrollment.setVisible(usable);
		if(usable) {
			if(a == null) {
				lblSMSEnrollment.setText(true, "Account not created yet.");
			} else {
				KeyValuePair kvp = a.getSMSRequirements(user.getId()).getMessage();
				lblSMSEnrollment.setText(true, kvp.getKeyAsString());
				lblSMSEnrollment.setFontColor(kvp.getValueAsColor());
				btnCompleteEnrollment.setBackground(kvp.getValueAsColor());
				// A green status relabels the button to view enrollment; any other colour keeps
				// the enrollment call to action.
				if(kvp.getValueAsColor().equals(Constants.GREEN)) {
					btnCompleteEnrollment.setText("View SMS Enrollment", true);
				} else {
					btnCompleteEnrollment.setText(BUTTON_TEXT, true);
				}
			}
		}
	}

	/**
	 * Entry point for a chosen row in the potentials table.
	 */
	protected void scSelected(HBAccount a) {
		setAccount(a);
	}

	/**
	 * usable makes the form editable and enables OK; panels tied to a stored account also need
	 * account to be non-null. A new customer from a 10-digit search gets an editable form and OK,
	 * while quick reports, rewards, SMS and stats stay hidden. Company reps never see the SMS
	 * panel.
	 */
	private void updateComponents(boolean usable) {
		btnWishList.setBackgroundGreen();
		boolean usableAndHasAccount = usable && account != null;
		txtFirst.setEditable(usable);
		txtLast.setEditable(usable);
		txtEmail.setEditable(usable);
		btnUpdatePhoneNumber.setVisible(usableAndHasAccount);
		btnOK.setEnabled(usable);
		paneQuickReports.setEnabled(usableAndHasAccount);
		panelRewards.setEnabled(usableAndHasAccount);
		panelDates.setEnabled(usableAndHasAccount);
		panelCustomerInformation.setVisible(usable);
		panelSMSEnrollment.setVisible(usableAndHasAccount);
		if(companyRep) {
			panelSMSEnrollment.setVisible(false);
		}
		panelAccountStats.setVisible(usableAndHasAccount);
		
		if(usable) {
			Utils.setDefaultButton(btnOK);
		} else {
			txtSearchText.requestFocusInWindow();
		}
		// Refreshes the unpaid-items button to match whichever account is now set.
		updateUnpaidButton();
	}

	/**
	 * The phone field is never made editable, so apart from search this dialog is how the number
	 * changes; only digits are kept, and the new number is saved at the next validateAccount.
	 */
	protected void typeNumber() {
		DialogGetPhoneNumber d = new DialogGetPhoneNumber(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Long phone = d.getPhoneNumber();
		if(null != phone) {
			String phoneString = String.valueOf(phone);
			phoneString = Utils.numericOnly(phoneString, "");
			txtNumber.setText(phoneString);
		}
	}

	/**
	 * Digits-only input searches the phone number and must be 4 or 10 long: 5551 searches the last
	 * four, 123 shows the instructions. Any other input searches first and last name joined by a
	 * space and needs at least two characters.
	 */
	protected void search() {
		Utils.setWaitCursor(this);
		Color messageColor = Constants.RED;
		String message = "";
		boolean success = true;
		// Clears the current account and form before each lookup, so a stale account never stays
		// shown beside new results.
		setAccount(null);
		String search = txtSearchText.getText().trim();
		String messageToUser = "";
		String field = null;
		//USE NUMBER
		if(Utils.isAllNumeric(search)) {
			search = Utils.numericOnly(search, "");
			// Column expression handed to db.getAccount; the name branch passes an SQL CONCAT of
			// first and last name instead.
			field = "phonenumber";
			if(search.length() != 10 && search.length() != 4) {
				message = MESSAGE_INPUT_NUMBER_OR_NAME;
				messageColor = Constants.YELLOW;
				success = false;
			} else {
				try {
					Long.parseLong(search);
				} catch (java.lang.NumberFormatException ex) {
					message = "Must be all numbers.";
					success = false;
				}
			}
			messageToUser = "as the last four digits of the phone number.";
		} else {
			//USE NAME
			field = "CONCAT(`firstName`, ' ', `lastName`)";
			success = search.length() >= 2;
			messageToUser = "as part of the first or last name.";
		}
		
		boolean setMessage = true;
		if(success) {
			panelResults.setTitle("Potential Customers (0)");
			LinkedList<HBAccount> results = new LinkedList<HBAccount>();
			results = db.getAccount(field, search, chckbxShowActiveOnly.isSelected());
			LOGGER.debug("               ");
			LOGGER.debug("               ");
			LOGGER.debug("               ");
			if(results.size() > 0) {
				// Exactly one match loads immediately and keeps setAccount's own hint message,
				// which is why setMessage is turned off.
				if(results.size() == 1) {
					HBAccount a = results.get(0);
					setAccount(a);
					setMessage = false;
				} else {
					// Several matches fill the potentials table; its count appears in the panel
					// title, and picking a row loads that account through the table callback.
					tablePotentials.clear();
					panelResults.setVisible(true);
					message = results.size() + " Potential Loyalty Customers found using '" + search + "' " + messageToUser + "<br><br>Select the one you wish from the 'Potenial Loyalty Customers' table.";
					messageColor = Constants.YELLOW;
					for(HBAccount a : results) {
						tablePotentials.addRow(a);
					}
					panelResults.setTitle("Potential Loyalty Customers "  + "("+ tablePotentials.getRowCount() + ")");
				}
			} else {
					// No match for a full 10-digit number starts a new customer: the number goes
					// into the form and the form is unlocked, with required fields named per the
					// default program's email rule. A 4-digit miss shows a red not-found message;
					// a name miss leaves the message empty, so the panel shows blank text in the
					// primary colour.
					if((search.length() == 10) && Utils.isAllNumeric(search) ) {
						txtNumber.setText(search);
						updateComponents(true);
						message = "New Loyalty Customer!<br>";
						RewardsProgram rp = RewardsProgramFactory.getDefaultRewardsProgram();
						if(rp.isRequireEmailConsentForRewards()) {
							message += "First name and email are required.<br>Recommend adding their last name & birthday.";
						} else {
							message += "First name is required.<br>Recommend adding their last name, birthday & email.";
						}
						messageColor = Constants.YELLOW;
					} else if(search.length() == 4) {
						message = "No contact found using '" + search + "' " + messageToUser;
						messageColor = Constants.RED;
					}
			}
		} else {
			message = MESSAGE_INPUT_NUMBER_OR_NAME;
			messageColor = Constants.YELLOW;
		}
		if(setMessage) {
			setMessageText(message, messageColor);
		}
		Utils.setDefaultCursor(this);
	}

	/**
	 * An empty or null message uses the primary colour. With an account, the message is prefixed
	 * by account.toString(). A null message hides the panel; any other, even empty, shows it
	 * centred. The border always ends in the chosen colour.
	 */
	private void setMessageText(String message, Color color) {
		if(message == null || message.length() == 0) {
			color = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
		}
		if(account != null) {
			if(message != null) {
				message = account.toString() + message;
			}
		} else {
			if(txtNumber.getText().length() <= 0) {
				panelMessage.setBorderColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			}
		}
		if(message != null) {
			lblMessage.setText(true, "<center>" + message);
			lblMessage.setFontColor(color);
			panelMessage.setVisible(true);
		} else {
			panelMessage.setVisible(false);
		}
		panelMessage.setBorderColor(color);
	}

	/**
	 * Lists the account's important dates within 30 days of now; null just empties the table.
	 */
	private void loadDates(HBAccount a) {
		tableDates.clear();
		if(null != a) {
			DateTime now = new DateTime();
			for(AccountImportantDate aid : a.getImportantDatesWithinDaysOf(30, now)) {
				tableDates.addRow(aid);
			}
		}
	}

	/**
	 * Validates the customer fields and then creates or updates the account, unless there are
	 * errors and createIfPhoneNumberIsGood is false or the phone number is bad, in which case it
	 * throws ExceptionSaveProblem with the collected HTML messages. When createIfPhoneNumberIsGood
	 * is true the save goes ahead with a good phone number despite the other errors. Returns
	 * whether the saved account reports itself enrolled for SMS.
	 */
	private boolean validateAccount(boolean createIfPhoneNumberIsGood, boolean saveBirthdayScan) throws ExceptionSaveProblem {
		boolean readyForSMSModule = false;
		// Resets field colours so only errors found in this pass stay red.
		txtSearchText.setBackground(Color.WHITE);
		txtEmail.setBackground(Color.WHITE);
		txtFirst.setBackground(Color.WHITE);
		String errorMessage = "";
		// -1 marks a phone number that did not parse; it is what makes the throw below fire even
		// when creation was requested.
		long phone = -1;
		String phoneString = txtNumber.getText().trim();
		phoneString = Utils.numericOnly(phoneString, "");
		// A 10-character entry such as 5551234567 parses to that number and is written back as
		// digits; any other length clears the field and records the error.
		if(txtNumber.getText().length() == 10) {
			try {
				phone = Long.parseLong(phoneString);
				txtNumber.setText(phoneString);
			} catch (java.lang.NumberFormatException ex) {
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
		// The email rule follows the default rewards program: a valid email is required when it
		// demands email consent, otherwise an email is checked only when something was typed.
		if(rp.isRequireEmailConsentForRewards()) {
			if(!Utils.validateEmail(email)) {
				errorMessage += "<br>Valid email is required.";
				errorMessage += "<br>Rewards Program requires email consent.";
				txtEmail.setBackground(Constants.RED);
			}
		} else if(email.length() > 0) { //EMAIL IS NOT REQUIRED... BUT THERE IS AN EMAIL...
			if(!Utils.validateEmail(email)) {
				errorMessage += "<br>Email is not required; however, invalid email was provided.";
				txtEmail.setBackground(Constants.RED);
			}
		}
		String first = txtFirst.getText().trim();
		if(first.length() == 0) {
			errorMessage += "<br>First name is required.";
			txtFirst.setBackground(Constants.RED);
		}
		String last = txtLast.getText().trim();
		
		// Errors only block the save when creation was not requested or the phone number is bad;
		// birthday scans and enrollment call this with true so the account exists before their
		// data is attached.
		if(errorMessage.length() > 0) {
			if(!createIfPhoneNumberIsGood || phone == -1) {
				throw new ExceptionSaveProblem(errorMessage);
			}
		}

		// A new account is inserted at once, then saved again below with its birthday; an existing
		// one only has its fields changed here and is saved below.
		if(null == account) {
			// The account id string is derived from first name, last name and phone by
			// HBAccount.updateId, so it is recomputed on every save.
			String accountIdString = HBAccount.updateId(first, last, String.valueOf(phone));
			account = new HBAccount(null, accountIdString, first, last, email, phone, null, user.getId());
			account.updateOrInsert(db);
		} else {
			String accountIdString = HBAccount.updateId(first, last, String.valueOf(phone));
			account.setAccountId(accountIdString);
			account.setPhoneNumber(phone);
			account.setEmail(email);
			account.setFirstName(first);
			account.setLastName(last);
		}
		LOGGER.trace("  Account created/updated. Setting birthday...");
		LOGGER.trace("  Account = " + account.toString() + " [" + account.getId() + "]");
		LOGGER.trace("  Saving Birthday = " + birthday);
		LOGGER.debug(birthday + " | SAVING TO ACCOUNT");
		// The birthday field is written on every save, so whatever birthday the dialog holds
		// replaces the account's.
		account.setBirthday(birthday, user.getId());
		try {
			account.updateOrInsert(db);
			if(saveBirthdayScan) {
				birthdaySaveScan(account, user.getId(), birthday);
			}
			readyForSMSModule = account.getSMSRequirements(user.getId()).isEnrolled();
		} catch (Exception e) {
			throw new ExceptionSaveProblem(e.getMessage());
		}
		// Reloads the form, panels and SMS status from the saved account before returning.
		setAccount(account, false);
		return readyForSMSModule;
	}

	/**
	 * The AccountBirthdayScans instance is not kept, so only its constructor's work takes effect;
	 * the account's SMS birthday requirement is then reset before the next status read.
	 */
	private void birthdaySaveScan(HBAccount account, Integer userId, DateTime birthday) {
		new AccountBirthdayScans(account.getId(), userId, birthday);
		account.resetSMSRequirementsBirthday(userId);
	}

	/**
	 * After OK this is the saved account; after close with useToSelect set it is null.
	 */
	public HBAccount getAccount() {
		return account;
	}
	
	/**
	 * Marks the in-memory account ineligible for rewards without saving it, then drops it when the
	 * dialog was opened for selection.
	 */
	@Override
	protected void close() {
		if(null != account) {
			account.setEligibleForRewards(false);
		}
		if(useToSelect) {
			account = null;
		}
		super.close();
	}

	/**
	 * Null unless the unpaid-items viewer returned a selection.
	 */
	public LinkedList<TransactionItem> getTransactionItemsFromAccountToAdd() {
		return items;
	}

	/**
	 * Only the potentials table loads an account; selections in the dates and punchcard tables are
	 * ignored. Focus returns to the search box afterwards.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if(table.getMetaDataIndex() == HBAccount.MDI_ACCOUNT_NAME_ONLY) {
			if((selectedObject != null) && !(selectedObject == null)) {
				scSelected((HBAccount) selectedObject);
				txtSearchText.requestFocusInWindow();
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Double-clicking a potential customer loads it and runs OK at once, saving and hiding the
	 * dialog when the form validates.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if(table.getMetaDataIndex() == HBAccount.MDI_ACCOUNT_NAME_ONLY) {
			if((selectedObject != null) && !(selectedObject == null)) {
				scSelected((HBAccount) selectedObject);
				okClicked();
			}
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		//DO NOTHING
	}

	/**
	 * CONFIDENTIAL CONTENT IS THE ACCOUNT STATS 
	 * BOX ON THE RIGHT
	 */
	boolean showSensitiveContent = true;
	public void setHideSensitiveContent() {
		showSensitiveContent = false;
	}

	/**
	 * Set through setCompanyRep; it keeps the SMS panel hidden in updateComponents and skips the
	 * enrollment step in okClicked.
	 */
	boolean companyRep = false;
	public void setCompanyRep() {
		companyRep = true;
		// Hides the panel at once, since updateComponents applies the flag only on its next call.
		panelSMSEnrollment.setVisible(false);
	}

	
}
