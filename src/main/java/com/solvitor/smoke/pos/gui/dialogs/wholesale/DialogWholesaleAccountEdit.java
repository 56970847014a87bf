/*
 * Builds an absolute-positioned Swing form for a WholesaleAccount, fills it from an existing
 * account or starts a new one, and copies the form back into that object and the database when
 * Save is pressed. The constructor runs buildGUI, then setupGUI, then loadWholesaleAccount, and
 * that order matters: the first creates the components, the second disables the initial-balance
 * fields and fills the parent-account list, and the third needs that list to select a sub
 * account's parent. The field wa is shared by every handler. setRep and checkWAforSave change or
 * save it directly, saveWholesaleAccount copies every form value into it before updateOrInsert,
 * and close sets it to null. Callers read the result through getWholesaleAccount once the dialog
 * is hidden.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogAccountCreditCardsOnFile;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.transactions.DialogUSAePayTransactions;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProviderFactory;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinder;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTextField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends SMoKEDialogWithEscape, which supplies the inherited user field used for access checks
 * and child dialogs, and the close hook that is overridden below.
 */
public class DialogWholesaleAccountEdit extends SMoKEDialogWithEscape {
	
	private static final long serialVersionUID = 5643471893494914926L;
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Fetched once per dialog and used for the rep lookup, the company lookup and the final save;
	 * setupGUI and checkWAforSave call SmokeUtils.getDB() again instead of using it.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * The account being edited. It is null until loadWholesaleAccount assigns either the passed
	 * account or a new one, and null again after close.
	 */
	private WholesaleAccount wa = null;
	/**
	 * Company chosen for purchase-order matching. Null means no link, and saveWholesaleAccount
	 * writes either its id or null.
	 */
	private Company company = null;
	private HBCheckBox cbActive = new HBCheckBox("");
	private JTextField txtName;
	private JTextField txtBusinessPhone;
	private JTextField txtWebsite;
	private JTextField txtEmail;
	private JTextField txtAddress;
	private JTextField txtCity;
	private JComboBox<String> cboState = new JComboBox<String>();
	private JTextField txtZip;
	private JTextField txtID;
	private JTextField txtContactFirstName;
	private JTextField txtContactCell;
	/**
	 * Index 0 is the UNKNOWN placeholder added in buildGUI; save and load both treat that index as
	 * a null provider.
	 */
	private JComboBox<String> cboContactCellProvider = new JComboBox<String>();
	private HBButton btnSave;
	private JTextField txtCompany;
	private JTextField txtContactLastName;
	private HBPanel panelCompanyLink = new HBPanel("Company Link to Match Purchase Orders for Trades", true);
	private HBLabel lblName = new HBLabel("Name");
	private HBLabel lblWebsite = new HBLabel("Website");
	private HBLabel lblAddress = new HBLabel("Address");
	private HBLabel lblCityStateZip = new HBLabel("<html><P ALIGN=\"right\">City, State<br>Zip</html>");
	private HBLabel lblOfficePhonenumber = new HBLabel("<html><P ALIGN=\"right\">Office<br>\r\nNumber</html>");
	private HBLabel lblOfficeContactName = new HBLabel("<html><P ALIGN=\"right\">Office<br>\r\nContact<br>Name\r\n</html>");
	private HBLabel lblAccountNumber = new HBLabel("<html><P ALIGN=\"right\">Account<br>\r\nNumber\r\n</html>");
	private HBLabel lblActive = new HBLabel("Active");
	private HBButton btnViewPreviousTransactions = new HBButton("View Previous<br>Transactions");
	private HBButton btnCreditCardAccounts = new HBButton("Credit Card<br>Accounts");
	/**
	 * Wired to clearCompany in buildGUI; button_1 below is wired to addCompany.
	 */
	private HBButton button = new HBButton("Clear Company");
	private HBButton button_1 = new HBButton("Add Company");
	private HBLabel lblcompanyLink = new HBLabel("<html><P ALIGN=\"right\">Company Link</html>");
	private HBLabel lblEmail = new HBLabel("Email");
	private HBLabel lblcontactcellnumber = new HBLabel("<html><P ALIGN=\"right\">Contact<br>Cell<br>Number</html>");
	private HBLabel lblcontactserviceprovider = new HBLabel("<html><P ALIGN=\"right\">Contact<br>Service<br>Provider</html>");
	private HBButton btnSetStoreRep = new HBButton("Set");
	private JTextField txtWholesaleRep;
	private HBLabel lblWholesaleRep = new HBLabel("<html><P ALIGN=\"right\">Store<br>Rep.</html>");
	/**
	 * Created in buildGUI rather than by a field initializer, so it is null until buildGUI has
	 * run.
	 */
	private HBTextField txtInitialBalance;
	private JTextArea txtInitialBalanceNotes = new JTextArea();
	private HBPanel panelInitialBalance = new HBPanel("Initial Balance", true);
	private HBPanel panelAccountType = new HBPanel("Account Type Settings", true);
	/**
	 * Groups the three account-type radio buttons. Their numeric ids 0, 1 and 2 are the same
	 * values stored through setAccountType and read back in loadWholesaleAccount.
	 */
	private HBButtonGroupForRadioButton accountTypeGroup = new HBButtonGroupForRadioButton();
	private HBRadioButton rbAccountParent = new HBRadioButton("Is Parent Account", 1);
	private HBRadioButton rbAccountSub = new HBRadioButton("Is Sub Account", 2);
	private HBRadioButton rbAccountStandard = new HBRadioButton("Standard Account", 0);
	/**
	 * Holds the candidate parent accounts and is shown only while the sub-account option is
	 * selected.
	 */
	private JComboBox<WholesaleAccount> cboParentAccounts = new JComboBox<WholesaleAccount>();
	
	/**
	 * setupGUI touches txtInitialBalance, which buildGUI creates, and loadWholesaleAccount
	 * searches cboParentAccounts, which setupGUI fills; swapping these calls would break both.
	 * Passing null for wa starts a new, unsaved account.
	 */
	public DialogWholesaleAccountEdit(HBUser user, WholesaleAccount wa) {
		super(user);
		buildGUI();
		setupGUI();
		loadWholesaleAccount(wa);
	}

	/**
	 * The initial balance and its notes start disabled and are enabled only through unlock. The
	 * shared listener ties the visibility of the parent list to the selected account type.
	 */
	private void setupGUI() {
		txtInitialBalance.setEnabled(false);
		txtInitialBalanceNotes.setEnabled(false);
		
		accountTypeGroup.add(rbAccountParent);
		accountTypeGroup.add(rbAccountSub);
		accountTypeGroup.add(rbAccountStandard);
		
		accountTypeGroup.addActionListenerToAll(al);
		
		// The list is filled only here, so it reflects the database as it stood when the dialog
		// was built.
		LinkedList<WholesaleAccount> parents = SmokeUtils.getDB().getWholesaleAccounts(true, null, null, true);
		
		for (WholesaleAccount waParent : parents) {
			cboParentAccounts.addItem(waParent);
		}
	}

	/**
	 * Initialized as a field, before the constructor body runs, so it is already non-null when
	 * setupGUI registers it, even though it is declared below that method.
	 */
	private ActionListener al = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			accountTypeSelected();
		}
	};
	
	/**
	 * Only id 2 (sub account) shows the parent combo; ids 0 and 1 hide it. Runs from the
	 * radio-button listener and once at the end of loadWholesaleAccount.
	 */
	protected void accountTypeSelected() {
		if (accountTypeGroup.getSelectedButtonId() == 0) {
			cboParentAccounts.setVisible(false);
		} else if (accountTypeGroup.getSelectedButtonId() == 1) {
			cboParentAccounts.setVisible(false);
		} else if (accountTypeGroup.getSelectedButtonId() == 2) {
			cboParentAccounts.setVisible(true);
		}
	}

	/**
	 * Places every control with absolute pixel bounds on a null layout inside a 1037 by 1000
	 * window, so moving a control means editing its setBounds by hand. The button handlers only
	 * delegate to the methods further down.
	 */
	private void buildGUI() {
		setTitle("Wholesale Account Information");

		setBounds(1, 1, 1037, 1000);
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(740, 883, 262, 62);
		contentPanel.add(btnClose);
		
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(10, 58, 73, 14);
		contentPanel.add(lblName);
		
		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtName.setColumns(10);
		txtName.setBounds(93, 58, 604, 44);
		contentPanel.add(txtName);
		
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(20, 170, 63, 14);
		contentPanel.add(lblWebsite);
		
		txtWebsite = new JTextField();
		txtWebsite.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtWebsite.setColumns(10);
		txtWebsite.setBounds(93, 170, 604, 44);
		contentPanel.add(txtWebsite);
		
		lblAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddress.setBounds(10, 227, 73, 14);
		contentPanel.add(lblAddress);
		
		txtAddress = new JTextField();
		txtAddress.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAddress.setColumns(10);
		txtAddress.setBounds(93, 227, 604, 44);
		contentPanel.add(txtAddress);
		
		txtCity = new JTextField();
		txtCity.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtCity.setColumns(10);
		txtCity.setBounds(93, 282, 269, 44);
		contentPanel.add(txtCity);
		
		txtZip = new JTextField();
		txtZip.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtZip.setColumns(10);
		txtZip.setBounds(477, 282, 104, 44);
		contentPanel.add(txtZip);
		
		lblCityStateZip.setVerticalAlignment(SwingConstants.TOP);
		lblCityStateZip.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCityStateZip.setBounds(10, 282, 73, 44);
		contentPanel.add(lblCityStateZip);
		
		lblOfficePhonenumber.setVerticalAlignment(SwingConstants.TOP);
		lblOfficePhonenumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOfficePhonenumber.setBounds(10, 339, 73, 44);
		contentPanel.add(lblOfficePhonenumber);
		
		txtBusinessPhone = new JTextField();
		txtBusinessPhone.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtBusinessPhone.setColumns(10);
		txtBusinessPhone.setBounds(93, 339, 269, 44);
		contentPanel.add(txtBusinessPhone);
		
		lblOfficeContactName.setVerticalAlignment(SwingConstants.TOP);
		lblOfficeContactName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOfficeContactName.setBounds(10, 394, 73, 55);
		contentPanel.add(lblOfficeContactName);
		
		txtContactFirstName = new JTextField();
		txtContactFirstName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtContactFirstName.setColumns(10);
		txtContactFirstName.setBounds(93, 394, 269, 44);
		contentPanel.add(txtContactFirstName);
		
		lblAccountNumber.setVerticalAlignment(SwingConstants.TOP);
		lblAccountNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccountNumber.setBounds(536, 19, 63, 32);
		contentPanel.add(lblAccountNumber);
		
		txtID = new JTextField();
		txtID.setEditable(false);
		txtID.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtID.setColumns(10);
		txtID.setBounds(609, 19, 88, 32);
		contentPanel.add(txtID);

		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveWholesaleAccount();
			}
		});
		btnSave.setBounds(740, 804, 262, 62);
		contentPanel.add(btnSave);
		
		cbActive.setBounds(92, 19, 33, 23);
		contentPanel.add(cbActive);
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(10, 23, 73, 14);
		
		contentPanel.add(lblActive);
		
		cboContactCellProvider.setBounds(93, 506, 269, 47);
		contentPanel.add(cboContactCellProvider);
		// The placeholder goes in before the real provider names so that index 0 always means no
		// provider.
		cboContactCellProvider.addItem("UNKNOWN");
		String[] serviceProviders = PhoneServiceProviderFactory.getServiceProviderNames();
		for (String sp : serviceProviders) {
			cboContactCellProvider.addItem(sp);
		}

		lblcontactserviceprovider.setVerticalAlignment(SwingConstants.TOP);
		lblcontactserviceprovider.setHorizontalAlignment(SwingConstants.RIGHT);
		lblcontactserviceprovider.setBounds(10, 509, 73, 55);
		contentPanel.add(lblcontactserviceprovider);
		
		txtContactCell = new JTextField();
		txtContactCell.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtContactCell.setColumns(10);
		txtContactCell.setBounds(93, 451, 269, 44);
		contentPanel.add(txtContactCell);

		lblcontactcellnumber.setVerticalAlignment(SwingConstants.TOP);
		lblcontactcellnumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblcontactcellnumber.setBounds(10, 449, 76, 55);
		contentPanel.add(lblcontactcellnumber);
		
		txtEmail = new JTextField();
		txtEmail.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtEmail.setColumns(10);
		txtEmail.setBounds(93, 113, 604, 44);
		contentPanel.add(txtEmail);
		
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEmail.setBounds(20, 113, 63, 14);
		contentPanel.add(lblEmail);
		
		Utils.loadStatesToComboBox(cboState);
		
		cboState.setBounds(372, 282, 95, 44);
		contentPanel.add(cboState);
		
		txtContactLastName = new JTextField();
		txtContactLastName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtContactLastName.setColumns(10);
		txtContactLastName.setBounds(372, 394, 269, 44);
		contentPanel.add(txtContactLastName);
		

		panelCompanyLink.setBounds(29, 804, 438, 141);
		contentPanel.add(panelCompanyLink);
		panelCompanyLink.setLayout(null);
		
		lblcompanyLink.setBounds(10, 30, 76, 46);
		panelCompanyLink.add(lblcompanyLink);
		lblcompanyLink.setVerticalAlignment(SwingConstants.TOP);
		lblcompanyLink.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtCompany = new JTextField();
		txtCompany.setBounds(93, 32, 326, 44);
		panelCompanyLink.add(txtCompany);
		txtCompany.setEditable(false);
		txtCompany.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtCompany.setColumns(10);
		
		button_1.setBounds(261, 83, 158, 38);
		panelCompanyLink.add(button_1);
		button_1.setBorderWidth(2);
		button_1.setFontSize(18);
		
		button.setBounds(93, 83, 158, 38);
		panelCompanyLink.add(button);
		button.setBorderWidth(2);
		button.setFontSize(18);
		
		// Offline, the station type is never read, so the company link panel stays visible
		// whatever the station type.
		if (SmokeUtils.isConnectedToInternet()) {
            // Hide the company link for stations of type 3.
            StationConfig scGlobal = SmokeUtils.getDatabaseSupport().stationConfigGet(SmokeUtils.getStation());
            if (scGlobal.getStationType() == 3) {
                panelCompanyLink.setVisible(false);
            }
		}
		
		btnCreditCardAccounts.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewCreditCardAccounts();
			}
		});
		btnCreditCardAccounts.setBounds(740, 204, 262, 83);
		contentPanel.add(btnCreditCardAccounts);
		
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearCompany();
			}
		});
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCompany();
			}
		});
		
		btnViewPreviousTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPreviousTransactions();
			}
		});
		btnViewPreviousTransactions.setBounds(740, 300, 262, 83);
		contentPanel.add(btnViewPreviousTransactions);
		
		HBButton btnSetupSpecialPricing = new HBButton("Setup<br>Special Pricing");
		btnSetupSpecialPricing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupSpecialPricing();
			}
		});
		btnSetupSpecialPricing.setBounds(740, 394, 262, 83);
		contentPanel.add(btnSetupSpecialPricing);
		
		lblWholesaleRep.setVerticalAlignment(SwingConstants.TOP);
		lblWholesaleRep.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWholesaleRep.setBounds(10, 564, 73, 55);
		contentPanel.add(lblWholesaleRep);
		
		txtWholesaleRep = new JTextField();
		txtWholesaleRep.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtWholesaleRep.setColumns(10);
		txtWholesaleRep.setBounds(93, 564, 462, 44);
		txtWholesaleRep.setEditable(false);
		contentPanel.add(txtWholesaleRep);
		
		btnSetStoreRep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setRep();
			}
		});
		btnSetStoreRep.setBounds(565, 564, 120, 44);
		contentPanel.add(btnSetStoreRep);
		
		panelInitialBalance.setLayout(null);
		panelInitialBalance.setBounds(29, 624, 656, 169);
		contentPanel.add(panelInitialBalance);
		
		HBLabel lblInitialBalance = new HBLabel(true,true,"Initial Balance");
		lblInitialBalance.setVerticalAlignment(SwingConstants.TOP);
		lblInitialBalance.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInitialBalance.setBounds(10, 30, 48, 46);
		panelInitialBalance.add(lblInitialBalance);
		
		// Because it is created here, setupGUI must run after buildGUI to disable it.
		txtInitialBalance = new HBTextField("Initial Balance", 0.00, null, true, false, true);
		txtInitialBalance.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtInitialBalance.setColumns(10);
		txtInitialBalance.setBounds(68, 30, 158, 38);
		panelInitialBalance.add(txtInitialBalance);
		
		HBButton btnUnlock = new HBButton("Unlock");
		btnUnlock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				unlock();
			}
		});
		btnUnlock.setFontSize(18);
		btnUnlock.setBorderWidth(2);
		btnUnlock.setBounds(236, 30, 158, 38);
		panelInitialBalance.add(btnUnlock);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(68, 79, 578, 79);
		panelInitialBalance.add(scrollPane);
		scrollPane.setViewportView(txtInitialBalanceNotes);
		
		HBLabel lblInitialBalanceNotes = new HBLabel(true,true,"Notes");
		lblInitialBalanceNotes.setVerticalAlignment(SwingConstants.TOP);
		lblInitialBalanceNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInitialBalanceNotes.setBounds(10, 79, 48, 57);
		panelInitialBalance.add(lblInitialBalanceNotes);
		
		// Button ids come from the radio-button constructors: Standard 0, Parent 1, Sub 2.
		// Standard is placed on top, even though it was declared last.
		panelAccountType.setLayout(null);
		panelAccountType.setBounds(704, 11, 298, 133);
		contentPanel.add(panelAccountType);
		rbAccountParent.setVerticalAlignment(SwingConstants.TOP);
		rbAccountParent.setBounds(17, 48, 153, 23);
		panelAccountType.add(rbAccountParent);
		rbAccountSub.setVerticalAlignment(SwingConstants.TOP);
		rbAccountSub.setBounds(17, 74, 153, 20);
		panelAccountType.add(rbAccountSub);
		rbAccountStandard.setVerticalAlignment(SwingConstants.TOP);
		rbAccountStandard.setBounds(17, 22, 159, 23);
		panelAccountType.add(rbAccountStandard);
		
		cboParentAccounts.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboParentAccounts.setBounds(39, 95, 242, 27);
		panelAccountType.add(cboParentAccounts);
	}
	
	/**
	 * Enables the initial balance and its notes only for users that SystemAccess counts as admin
	 * or developer. Anyone else gets a message, and the fields stay disabled.
	 */
	protected void unlock() {
		if (SystemAccess.userIsAdminOrDev(user)) {
			txtInitialBalance.setEnabled(true);
			txtInitialBalanceNotes.setEnabled(true);
		} else {
			JOptionPane.showMessageDialog(this, "Only Master User access can unlock these fields.");
		}
	}

	/**
	 * Maps the account picked in the finder to a system user. The rep id is set on wa at once, but
	 * it reaches the database only with the next updateOrInsert. A customer account with no
	 * matching user is refused with a message, and a null result from the finder changes nothing.
	 */
	protected void setRep() {
		DialogAccountFinder d = new DialogAccountFinder(user, null, null, true, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		HBAccount account = d.getAccount();
		
		if (account != null) {
			HBUser rep = db.getUserForAccount(account);
			if (rep != null) {
				wa.setRep(rep.getId());
				txtWholesaleRep.setText(rep.toString());
			} else {
				JOptionPane.showMessageDialog(this, "<html>This account is not a user of the system.<br><br>This account is a customer");
			}
			
		}
	}
	
	/**
	 * Opens the pricing dialog only once wa has an id. An account without one gets just a prompt.
	 */
	protected void setupSpecialPricing() {
		if (wa.getId() != null) {
			DialogWholesaleAccountPricing d = new DialogWholesaleAccountPricing(user, wa);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showConfirmDialog(this, "Must sale the Wholesale Account before setting up special pricing.");
		}
	}
	
	/**
	 * Opens the transaction list only when checkWAforSave reports a saved account; that method
	 * first offers to save if needed.
	 */
	protected void viewPreviousTransactions() {
		boolean saved = checkWAforSave();
		if (saved) {
			DialogUSAePayTransactions d = new DialogUSAePayTransactions(user, wa, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}
	
	/**
	 * Same gate as viewPreviousTransactions: the credit-card dialog opens only for an account that
	 * has an id.
	 */
	protected void viewCreditCardAccounts() {
		boolean saved = checkWAforSave();
		if (saved) {
			DialogAccountCreditCardsOnFile d = new DialogAccountCreditCardsOnFile(user, null, wa);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}
	
	/**
	 * Returns whether wa has an id after an optional save. If the account is unsaved, the user is
	 * asked. Yes calls updateOrInsert on wa as it currently stands, without reading the form,
	 * since only saveWholesaleAccount copies the fields. No leaves the id null, so the method
	 * returns false.
	 */
	private boolean checkWAforSave() {
		if (null == wa.getId()) {
			int fbSaveWA = JOptionPane.showConfirmDialog(this, 
					"<html>You must save the Wholesale Account prior to creating Payment Methods.<br><br>Would you like to save it now?",
					"Save?", JOptionPane.YES_NO_OPTION);
			if (fbSaveWA == JOptionPane.YES_OPTION) {
				wa.updateOrInsert(SmokeUtils.getDB());
			}
		}
		return (wa.getId() != null);
	}

	/**
	 * Clears the link in memory only; the cleared value reaches the database on the next save.
	 */
	private void clearCompany() {
		company = null;
		txtCompany.setText("");
	}

	/**
	 * The management dialog's result replaces company even when it is null. The text box is
	 * updated only when a company was actually returned.
	 */
	protected void addCompany() {
		DialogCompanyManagement d = new DialogCompanyManagement(user, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		company = d.getCompany();
		if (company != null) {
			txtCompany.setText(company.toString());
		}
	}

	/**
	 * Copies each form field into wa, validating along the way, then saves and hides the dialog.
	 * Any ExceptionSaveProblem stops the sequence and is shown in a message, and the dialog stays
	 * open.
	 */
	protected void saveWholesaleAccount() {
		
		try {
			// The setters run before the checks, so a rejected save leaves the earlier values
			// already set on wa in memory. Nothing reaches the database until updateOrInsert.
			wa.setActive(cbActive.isSelected());
			wa.setName(txtName.getText());
			if (null == wa.getName() || wa.getName().length() == 0) {
				throw new ExceptionSaveProblem("Wholesale Account must have a name.");
			}
			wa.setEmail(txtEmail.getText());
			wa.setWebsite(txtWebsite.getText());
			wa.setStreetAddress(txtAddress.getText());
			wa.setCity(txtCity.getText());
			
			wa.setState(cboState.getSelectedItem().toString());
			
			wa.setZip(txtZip.getText());
			wa.setBusinessPhone(txtBusinessPhone.getText());
			wa.setContactFirstName(txtContactFirstName.getText());
			wa.setContactLastName(txtContactLastName.getText());

			
			// Trimmed, so a field of only blanks counts as empty. Examples: an empty field leaves
			// the cell null; 5551234567 is stored as 5551234567L; 555-123-4567 has 12 characters
			// and fails the length check; 555123456x passes the length check but fails
			// Long.parseLong, and the catch turns that into a save error.
			String cell = txtContactCell.getText().trim();
			
			// Reset first so that a blank field clears any cell number stored earlier.
			wa.setContactCell(null);
				try {
				
					if (cell.length() > 0) {
						if (cell.length() != 10)
							throw new ExceptionSaveProblem("Invalid cell phone number. Must be a 10 digit number with no symbols.");
						wa.setContactCell(Long.parseLong(cell));
					}
				} catch (NumberFormatException ex) {
					throw new ExceptionSaveProblem("Invalid cell phone number. Enter the 10 digit number with no symbols.");
				}
			// Index 0 is the UNKNOWN placeholder and is stored as null rather than as that text.
			if (cboContactCellProvider.getSelectedIndex() == 0) {
				wa.setContactCellProvider(null);
			} else {
				wa.setContactCellProvider(cboContactCellProvider.getSelectedItem().toString());
			}
			
			if (company == null) {
				wa.setCompanyIdUsedForPurchaseOrders(null);
			} else {
				wa.setCompanyIdUsedForPurchaseOrders(company.getId());
			}
			
			
			// The balance and notes are copied even while the fields are still disabled, in which
			// case they carry the values that loadWholesaleAccount put there.
			Double initialBalance = txtInitialBalance.validateDouble();
			String initualBalanceNotes = txtInitialBalanceNotes.getText();
			wa.setInitialBalance(initialBalance);
			wa.setInitialBalanceNotes(initualBalanceNotes);
			
			// Id 2 means sub account and requires a parent. With nothing selected, the index is -1
			// and getItemAt returns null, which raises the save error. Standard and parent
			// accounts get a null parent id, which clears any earlier link.
			Integer accountType = accountTypeGroup.getSelectedButtonId();
			Integer parentId = null;
			if (accountType == 2) {
				WholesaleAccount waParent = cboParentAccounts.getItemAt(cboParentAccounts.getSelectedIndex());
				if (waParent == null) {
					throw new ExceptionSaveProblem("Must select the parent account.");
				} else {
					parentId = waParent.getId();
				}
			}

			wa.setAccountType(accountType);
			wa.setParentId(parentId);
			
			// wa stays non-null after a successful save, which is how a caller of
			// getWholesaleAccount tells a save apart from a cancel.
			wa.updateOrInsert(db);
			this.setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	@Override
	protected void close() {
		wa = null;
		
		this.setVisible(false);
	}
	
	/**
	 * Fills the form from waToLoad and only afterwards stores it in wa, so nothing in this method
	 * can rely on the field. A null argument produces a new account that is active, has a 0.00
	 * initial balance and is of standard type.
	 */
	private void loadWholesaleAccount(WholesaleAccount waToLoad) {
		if (waToLoad != null) {
			cbActive.setSelected(waToLoad.isActive());
			txtName.setText(waToLoad.getName());
			
			txtEmail.setText(waToLoad.getEmail());
			txtWebsite.setText(waToLoad.getWebsite());
			txtAddress.setText(waToLoad.getStreetAddress());
			txtCity.setText(waToLoad.getCity());
			cboState.setSelectedItem(waToLoad.getState());
			txtZip.setText(waToLoad.getZip());
			txtBusinessPhone.setText(waToLoad.getBusinessPhone());
			txtContactFirstName.setText(waToLoad.getContactFirstName());
			txtContactLastName.setText(waToLoad.getContactLastName());
			
			// The cell is held as a number and shown as its digits; a null cell leaves the field
			// blank.
			if (null != waToLoad.getContactCell()) {
				txtContactCell.setText(String.valueOf(waToLoad.getContactCell()));
			}
			if (null == waToLoad.getContactCellProvider()) {
				cboContactCellProvider.setSelectedIndex(0);
			} else {
				cboContactCellProvider.setSelectedItem(waToLoad.getContactCellProvider());
			}
			
			txtCompany.setText("");
			// Loads the linked company by id, so that saving without changes writes the same id
			// back.
			if (waToLoad.getCompanyIdUsedForPurchaseOrders() != null) {
				company = db.getCompany(waToLoad.getCompanyIdUsedForPurchaseOrders());
				txtCompany.setText(company.getName());
			}
			
			txtID.setText(String.valueOf(waToLoad.getId()));
			
			// A missing or unknown rep id falls back to the system owner, for display only; the
			// rep value on waToLoad is not changed.
			HBUser rep = SMoKEMetaData.getUserById(waToLoad.getWholesaleRep());
			
			if (rep == null) {
				rep = SystemAccess.getOwner();
			}
			
			txtWholesaleRep.setText(rep.getName());
			
			txtInitialBalance.setObject(waToLoad.getInitialBalance());
			txtInitialBalanceNotes.setText(waToLoad.getInitialBalanceNotes());
			
			// Account type 0 selects Standard, 1 selects Parent and 2 selects Sub, matching the
			// radio-button ids.
			if (waToLoad.getAccountType() == 0) {
				rbAccountStandard.setSelected(true);
			} else if (waToLoad.getAccountType() == 1) {
				rbAccountParent.setSelected(true);
			} else if (waToLoad.getAccountType() == 2) {
				rbAccountSub.setSelected(true);
				
				// Searches for the parent whose id equals getParentId; the loop's local wa hides
				// the field, which has not been assigned yet. If several items match, the last one
				// wins. If none matches, index -1 leaves nothing selected, and saving would then
				// demand a parent.
				Integer parentIndex = null;
				for (int i = 0; i < cboParentAccounts.getItemCount(); i++) {
					WholesaleAccount wa = cboParentAccounts.getItemAt(i);
					if (wa.getId().equals(waToLoad.getParentId())) {
						parentIndex = i;
					}
				}
				
				cboParentAccounts.setSelectedIndex(parentIndex == null ? -1 : parentIndex);
			}
			
			// Selecting a radio button in code does not fire its ActionListener, so the parent
			// list's visibility has to be updated here explicitly.
			accountTypeSelected();
			
			// Account -1 shows only its name, read-only
			if (waToLoad.getId().equals(-1)){
				
				// Save is hidden, so this account can only be viewed. Cancel, the disabled name
				// field with its label, and the special-pricing button stay visible.
				cbActive.setVisible(false);
				txtName.setEnabled(false);
				txtEmail.setVisible(false);
				txtWebsite.setVisible(false);
				txtAddress.setVisible(false);
				txtCity.setVisible(false);
				cboState.setVisible(false);
				txtZip.setVisible(false);
				txtBusinessPhone.setVisible(false);
				txtContactFirstName.setVisible(false);
				txtContactLastName.setVisible(false);
				
				txtContactCell.setVisible(false);
				cboContactCellProvider.setVisible(false);
				
				txtCompany.setVisible(false);
				txtID.setVisible(false);
				btnSave.setVisible(false);
				
				lblWebsite.setVisible(false);
				lblAddress.setVisible(false);
				lblCityStateZip.setVisible(false);
				lblOfficePhonenumber.setVisible(false);
				lblOfficeContactName.setVisible(false);
				lblAccountNumber.setVisible(false);
				lblActive.setVisible(false);
				btnViewPreviousTransactions.setVisible(false);
				btnCreditCardAccounts.setVisible(false);
				button.setVisible(false);
				button_1.setVisible(false);
				btnSetStoreRep.setVisible(false);
				lblcompanyLink.setVisible(false);
				lblcontactcellnumber.setVisible(false);
				lblEmail.setVisible(false);
				lblcontactserviceprovider.setVisible(false);
				panelCompanyLink.setVisible(false);
				lblWholesaleRep.setVisible(false);
				txtWholesaleRep.setVisible(false);
				panelInitialBalance.setVisible(false);
				panelAccountType.setVisible(false);
				
			}
			
			// Assigned last; every handler that reads wa depends on this assignment.
			this.wa = waToLoad;
		} else {
			// Defaults for a new account. The Standard type set here also drives the
			// accountTypeSelected state, because the parent combo keeps its default visibility.
			cbActive.setSelected(true);
			txtInitialBalance.setObject(0.00);
			rbAccountStandard.setSelected(true);
			
			// setupSpecialPricing and checkWAforSave treat this object as unsaved for as long as
			// getId returns null.
			this.wa = new WholesaleAccount();
		}

	}
	
	/**
	 * Returns the edited account after Save, or null after Cancel; read it only once the dialog
	 * has been hidden.
	 */
	public WholesaleAccount getWholesaleAccount() {
		return wa;
	}

}
