/*
 * Builds and runs a Swing editor for one wholesale account. The constructor lays out every control
 * on absolute coordinates, then fills the lists, builds the contacts table and copies the given
 * account into the controls. Edits stay in the controls until saveWholesaleAccount copies them
 * back onto the shared field wa and writes it through the local database. Several actions save
 * without closing first because the dialogs they open need an account id. The address panels call
 * back into setAddress, which saves at once.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogAccountCreditCardsOnFile;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.transactions.DialogUSAePayTransactions;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackSaveHBObject;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.customer.PanelAddressSelector;
import com.solvitor.smoke.pos.gui.dialogs.customer.PanelAddressViewerCallback;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeEdit;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Acts as the save callback for the tag panel, the address-panel callback for both address
 * selectors, and the table callback for the contacts table, whose four table hooks do nothing.
 */
public class DialogWholesaleAccountEditor extends SMoKEDialogWithEscape implements CallbackSaveHBObject, PanelAddressViewerCallback, CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;
	/**
	 * Local database handle, used for saving, the company lookup and resolving a rep's user.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * The account being edited. It is set only at the end of loadWholesaleAccount and nulled by
	 * close, so after Cancel getWholesaleAccount returns null while after Save it returns the
	 * saved object.
	 */
	private WholesaleAccount wa = null;
	/**
	 * Company chosen for purchase-order matching; saveWholesaleAccount writes its id, or null when
	 * cleared, onto the account.
	 */
	private Company linkedCompany = null;
	private JTextField txtLinkedCompany;
	private HBPanel panelCompanyLink = new HBPanel("Link to Match Purchase Orders for Trades", true);
	private HBCheckBox cbActive = new HBCheckBox("");
	private JTextField txtName;
	private JTextField txtWebsite;
	private HBTextField txtID;
	private HBButton btnSave;
	private HBComboBox<HBObjectString> cboAccountPaymentType = new HBComboBox<HBObjectString>("Account Payment Type"); 
	
	private PanelTag panelTag = null;

	private HBLabel lblName = new HBLabel("Name");
	private HBLabel lblWebsite = new HBLabel("Website");
	private HBLabel lblAccountNumber = new HBLabel(true, true, "Account Number");
	private HBLabel lblActive = new HBLabel("Active");
	private HBButton btnViewPreviousTransactions = new HBButton("View Previous Transactions");
	private HBButton btnCreditCardAccounts = new HBButton("Credit Card Accounts");

	private HBButton btnClearCompany = new HBButton("Clear");
	private HBButton btnAddCompany = new HBButton("Add Company");
	private HBLabel lblcompanyLink = new HBLabel(true, true, "Company Link");

	private HBButton btnSetStoreRep = new HBButton("Set");
	private JTextField txtWholesaleRep;
	private HBTextField txtInitialBalance;
	private JTextArea txtInitialBalanceNotes = new JTextArea();
	private HBPanel panelInitialBalance = new HBPanel("Initial Balance", true);
	private HBPanel panelAccountType = new HBPanel("Account Type Settings", true);
	/**
	 * Radio group whose selected button id is the stored account type: 0 standard, 1 parent, 2 sub
	 * account, matching the Integer given to each radio button below.
	 */
	private HBButtonGroupForRadioButton accountTypeGroup = new HBButtonGroupForRadioButton();
	private HBRadioButton rbAccountParent = new HBRadioButton("Is Parent Account", Integer.valueOf(1));
	private HBRadioButton rbAccountSub = new HBRadioButton("Is Sub Account", Integer.valueOf(2));
	private HBRadioButton rbAccountStandard = new HBRadioButton("Standard Account", Integer.valueOf(0));
	/**
	 * Candidate parent accounts, filled once in setupGUI; it is only shown and only read when the
	 * sub-account type is chosen.
	 */
	private JComboBox<WholesaleAccount> cboParentAccounts = new JComboBox<WholesaleAccount>();
	/**
	 * Shared by all three radio buttons so any user change of type refreshes the parent combo's
	 * visibility.
	 */
	private ActionListener al = new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent e) {
			accountTypeSelected();
		}
	};
	
	private HBTable tableReps;
	private HBPanel panelRepresentatives = new HBPanel("Contacts", true);
	// panel ids: 2 = billing, 3 = shipping
	private PanelAddressSelector panelAddressBilling = new PanelAddressSelector(this, 2);
	private PanelAddressSelector panelAddressShipping = new PanelAddressSelector(this, 3);
	private JScrollPane spReps = new JScrollPane();
	private JTextField txtTaxId;
	/**
	 * Expiration date for the tax id; setupGUI allows future dates on it since an expiration
	 * normally lies ahead.
	 */
	private PanelDateComponent dateTaxIdExpiration = new PanelDateComponent("Expiration" , null, false, true, true, true);
	
	public DialogWholesaleAccountEditor(HBUser user, WholesaleAccount wa, boolean makeSureWAIsConstructedAndNotNull) {
		// buildGUI must run before setupGUI, because it creates panelTag and txtInitialBalance,
		// which setupGUI uses.
		super(user);
		buildGUI();
		// With a null user only the empty layout is built: no lists are filled, no table exists
		// and no account is loaded.
		if(user != null) {
			setupGUI();
			buildTables();
			// Loading comes last because it needs the filled parent and payment-type combos and
			// the contacts table from buildTables.
			loadWholesaleAccount(wa);
		}
	}
	/**
	 * Creates the contacts table from the simple Representative metadata, with this dialog as its
	 * callback, and puts it in the scroll pane that buildGUI already placed.
	 */
	private void buildTables() {
		HBTableMetaData metaDataRep = Representative.getMetaData(user, this, Representative.MDI_SIMPLE);
		metaDataRep.setFontSize(18);
		tableReps = new HBTable(metaDataRep);
		spReps.setViewportView(tableReps);
		
	}
	private void setupGUI() {
		// The initial-balance fields start disabled so only unlock can open them for editing.
		dateTaxIdExpiration.setAllowFutureDateTimes();
		txtInitialBalance.setEnabled(false);
		txtInitialBalanceNotes.setEnabled(false);
		accountTypeGroup.add(rbAccountParent);
		accountTypeGroup.add(rbAccountSub);
		accountTypeGroup.add(rbAccountStandard);
		accountTypeGroup.addActionListenerToAll(al);
		// The returned map is a LinkedHashMap, so the parent combo lists accounts in the order the
		// query produced them.
		LinkedHashMap<Integer, WholesaleAccount> parents = SmokeUtils.getDB().getWholesaleAccounts(true, null, null, Boolean.valueOf(true), null);
		for (WholesaleAccount waParent : parents.values()) {
			cboParentAccounts.addItem(waParent);
		}
		// Lets the tag panel reach this dialog's save method.
		panelTag.setCallback(this);
		// Each payment type's array index becomes its object id, so the stored payment type is an
		// index into ACCOUNT_PAYMENT_TYPES; for example the second entry is stored as 1.
		for (int i = 0; i < WholesaleAccount.ACCOUNT_PAYMENT_TYPES.length; i++) {
			cboAccountPaymentType.addItem(new HBObjectString(Integer.valueOf(i), WholesaleAccount.ACCOUNT_PAYMENT_TYPES[i]));
		}
	}
	
	// account types: 0 = standard, 1 = parent, 2 = sub account
	protected void accountTypeSelected() {
		 if (accountTypeGroup.getSelectedButtonId().intValue() == 0) {
			 cboParentAccounts.setVisible(false);
		 }
		 else if (accountTypeGroup.getSelectedButtonId().intValue() == 1) {
			 cboParentAccounts.setVisible(false);
		 }
		 else if (accountTypeGroup.getSelectedButtonId().intValue() == 2) {
			 cboParentAccounts.setVisible(true);
		 }
	}

	/**
	 * Lays out every control with a null layout and fixed pixel bounds inside a 1372 by 673 window
	 * and wires each button to its handler method. Nothing here touches the account, so it is safe
	 * to run before any account is loaded.
	 */
	private void buildGUI() {
		setTitle("Wholesale Account Information");
		setBounds(1, 1, 1372, 673);
		// Null layout: every child below must be given explicit bounds or it will not appear.
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel goes through close, which drops the account reference before hiding.
				close();
			}
		});
		btnClose.setBounds(742, 573, 292, 44);
		contentPanel.add(btnClose);

		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(10, 62, 73, 44);
		contentPanel.add(lblName);

		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtName.setColumns(10);
		txtName.setBounds(93, 62, 604, 32);
		contentPanel.add(txtName);

		lblWebsite.setVerticalAlignment(SwingConstants.TOP);
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(20, 105, 63, 32);
		contentPanel.add(lblWebsite);

		txtWebsite = new JTextField();
		txtWebsite.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtWebsite.setColumns(10);
		txtWebsite.setBounds(93, 105, 604, 32);
		contentPanel.add(txtWebsite);

		lblAccountNumber.setVerticalAlignment(SwingConstants.TOP);
		lblAccountNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccountNumber.setBounds(466, 19, 133, 23);
		contentPanel.add(lblAccountNumber);

		txtID = new HBTextField("ID", (Integer) null, null, false, false, false);
		txtID.setHorizontalAlignment(SwingConstants.CENTER);
		txtID.setEditable(false);
		txtID.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtID.setColumns(10);
		txtID.setBounds(609, 19, 88, 32);
		contentPanel.add(txtID);

		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Save passes true so a successful save also hides the dialog.
				saveWholesaleAccount(true);
			}
		});
		btnSave.setBounds(1044, 573, 292, 44);
		contentPanel.add(btnSave);

		cbActive.setBounds(92, 19, 33, 23);
		contentPanel.add(cbActive);

		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(10, 23, 73, 14);
		contentPanel.add(lblActive);
		
		// The global station config is only fetched when online; a station of type 3 then hides
		// the company-link panel. Offline, the panel stays visible.
		if (SmokeUtils.isConnectedToInternet()) {
			StationConfig scGlobal = SmokeUtils.getDatabaseGlobal().stationConfigGet(SmokeUtils.getStation());
			if (scGlobal != null && scGlobal.getStationType().intValue() == 3) {
				panelCompanyLink.setVisible(false);
			}
		}
		panelInitialBalance.setLayout(null);
		panelInitialBalance.setBounds(707, 150, 321, 128);
		contentPanel.add(panelInitialBalance);
		
		HBLabel lblInitialBalance = new HBLabel(true, true, "Initial Balance");
		lblInitialBalance.setVerticalAlignment(SwingConstants.TOP);
		lblInitialBalance.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInitialBalance.setBounds(10, 22, 48, 46);
		panelInitialBalance.add(lblInitialBalance);
		
		// Numeric field for the opening balance, starting at 0; saveWholesaleAccount reads it with
		// validateDouble.
		txtInitialBalance = new HBTextField("Initial Balance", Double.valueOf(0), null, true, false, true);
		txtInitialBalance.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtInitialBalance.setColumns(10);
		txtInitialBalance.setBounds(68, 22, 131, 32);
		panelInitialBalance.add(txtInitialBalance);
		
		HBButton btnUnlock = new HBButton("Unlock");
		btnUnlock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				unlock();
			}
		});
		btnUnlock.setFontSize(18);
		btnUnlock.setBorderWidth(2);
		btnUnlock.setBounds(209, 22, 102, 32);
		panelInitialBalance.add(btnUnlock);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(68, 65, 243, 52);
		panelInitialBalance.add(scrollPane);
		txtInitialBalanceNotes.setFont(new Font("Monospaced", Font.PLAIN, 12));
		scrollPane.setViewportView(txtInitialBalanceNotes);
		
		HBLabel lblInitialBalanceNotes = new HBLabel(true, true, "Notes");
		lblInitialBalanceNotes.setVerticalAlignment(SwingConstants.TOP);
		lblInitialBalanceNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInitialBalanceNotes.setBounds(10, 65, 48, 35);
		panelInitialBalance.add(lblInitialBalanceNotes);
		
		
		panelAccountType.setLayout(null);
		panelAccountType.setBounds(1038, 11, 298, 128);
		contentPanel.add(panelAccountType);
		
		rbAccountParent.setVerticalAlignment(SwingConstants.TOP);
		rbAccountParent.setBounds(24, 43, 153, 23);
		panelAccountType.add(rbAccountParent);
		
		rbAccountSub.setVerticalAlignment(SwingConstants.TOP);
		rbAccountSub.setBounds(24, 69, 153, 20);
		panelAccountType.add(rbAccountSub);
		
		rbAccountStandard.setVerticalAlignment(SwingConstants.TOP);
		rbAccountStandard.setBounds(24, 17, 159, 23);
		panelAccountType.add(rbAccountStandard);
		
		cboParentAccounts.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboParentAccounts.setBounds(46, 90, 242, 27);
		panelAccountType.add(cboParentAccounts);
		
		// The tag panel is created here rather than as a field initializer because it needs user,
		// which the superclass constructor has set by this point.
		panelTag = new PanelTag(user, 4, false);
		panelTag.setBounds(707, 289, 321, 126);
		contentPanel.add(panelTag);
		
		HBPanel panelAccountPaymentType = new HBPanel("Account Payment Settings", true);
		panelAccountPaymentType.setLayout(null);
		panelAccountPaymentType.setBounds(1038, 289, 298, 227);
		contentPanel.add(panelAccountPaymentType);
		
		cboAccountPaymentType.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboAccountPaymentType.setBounds(46, 25, 242, 27);
		panelAccountPaymentType.add(cboAccountPaymentType);
		
		HBLabel lblPaymentType = new HBLabel("Type");
		lblPaymentType.setVerticalAlignment(SwingConstants.TOP);
		lblPaymentType.setHorizontalAlignment(SwingConstants.LEFT);
		lblPaymentType.setBounds(10, 25, 31, 27);
		panelAccountPaymentType.add(lblPaymentType);
		btnCreditCardAccounts.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnCreditCardAccounts.setBounds(10, 63, 278, 44);
		panelAccountPaymentType.add(btnCreditCardAccounts);
		
		HBButton btnSetupSpecialPricing = new HBButton("Setup Special Contract Pricing");
		btnSetupSpecialPricing.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnSetupSpecialPricing.setBounds(10, 118, 278, 44);
		panelAccountPaymentType.add(btnSetupSpecialPricing);
		btnViewPreviousTransactions.setBounds(10, 173, 278, 44);
		
		panelAccountPaymentType.add(btnViewPreviousTransactions);
		btnViewPreviousTransactions.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		panelRepresentatives.setBounds(20, 425, 1008, 141);
		contentPanel.add(panelRepresentatives);
		panelRepresentatives.setLayout(null);
		spReps.setBounds(10, 26, 949, 103);
		panelRepresentatives.add(spReps);
		
		HBButton btnRepAdd = new HBButton("+");
		btnRepAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repAdd();
			}
		});
		btnRepAdd.setBounds(969, 26, 27, 27);
		panelRepresentatives.add(btnRepAdd);
		btnRepAdd.setFont(new Font("Tahoma", Font.BOLD, 20));
		btnRepAdd.setBorderWidth(2);
		
		HBButton btnRepEdit = new HBButton("*");
		btnRepEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repEdit();
			}
		});
		btnRepEdit.setBounds(969, 64, 27, 27);
		panelRepresentatives.add(btnRepEdit);
		btnRepEdit.setVerticalAlignment(SwingConstants.TOP);
		btnRepEdit.setBorderWidth(2);
		
		HBButton btnRepRemove = new HBButton("-");
		btnRepRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repRemove();
			}
		});
		btnRepRemove.setBounds(969, 102, 27, 27);
		panelRepresentatives.add(btnRepRemove);
		btnRepRemove.setBorderWidth(2);
		
		HBPanel panelInternalAccountRep = new HBPanel("Internal Account Rep", true);
		panelInternalAccountRep.setLayout(null);
		panelInternalAccountRep.setBounds(1038, 150, 298, 128);
		contentPanel.add(panelInternalAccountRep);
		
		btnSetStoreRep.setBounds(10, 67, 278, 50);
		panelInternalAccountRep.add(btnSetStoreRep);
		
		txtWholesaleRep = new JTextField();
		txtWholesaleRep.setBounds(10, 24, 278, 32);
		panelInternalAccountRep.add(txtWholesaleRep);
		txtWholesaleRep.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtWholesaleRep.setColumns(10);
		txtWholesaleRep.setEditable(false);
		
		
		panelAddressBilling.setBounds(23, 147, 332, 171);
		contentPanel.add(panelAddressBilling);
		panelAddressShipping.setBounds(365, 147, 332, 171);
		contentPanel.add(panelAddressShipping);

		panelCompanyLink.setBounds(707, 11, 321, 128);
		contentPanel.add(panelCompanyLink);

		panelCompanyLink.setLayout(null);
		lblcompanyLink.setBounds(10, 30, 76, 38);
		panelCompanyLink.add(lblcompanyLink);
		lblcompanyLink.setVerticalAlignment(SwingConstants.TOP);
		lblcompanyLink.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLinkedCompany = new JTextField();
		txtLinkedCompany.setBounds(93, 32, 218, 32);
		panelCompanyLink.add(txtLinkedCompany);

		txtLinkedCompany.setEditable(false);
		txtLinkedCompany.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtLinkedCompany.setColumns(10);

		btnAddCompany.setBounds(179, 75, 132, 42);
		panelCompanyLink.add(btnAddCompany);
		btnAddCompany.setBorderWidth(2);
		btnAddCompany.setFontSize(18);

		btnClearCompany.setBounds(93, 75, 76, 42);
		panelCompanyLink.add(btnClearCompany);
		btnClearCompany.setBorderWidth(2);
		btnClearCompany.setFontSize(18);
		
		HBPanel panelTaxId = new HBPanel("Tax Id", true);
		panelTaxId.setLayout(null);
		panelTaxId.setBounds(20, 341, 677, 74);
		contentPanel.add(panelTaxId);
		dateTaxIdExpiration.setBounds(446, 11, 221, 60);
		panelTaxId.add(dateTaxIdExpiration);
		
		HBLabel lblTaxId = new HBLabel("Tax ID");
		lblTaxId.setBounds(10, 21, 41, 32);
		panelTaxId.add(lblTaxId);
		lblTaxId.setVerticalAlignment(SwingConstants.TOP);
		lblTaxId.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtTaxId = new JTextField();
		txtTaxId.setBounds(61, 21, 375, 38);
		panelTaxId.add(txtTaxId);
		txtTaxId.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtTaxId.setColumns(10);

		// The company, rep, pricing, transaction and card buttons are wired after layout; the
		// order of registration does not matter because each only calls a handler.
		btnClearCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearCompany();
			}
		});
		btnAddCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCompany();
			}
		});

		btnSetStoreRep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setRep();
			}
		});

		btnViewPreviousTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPreviousTransactions();
			}
		});

		btnSetupSpecialPricing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupSpecialPricing();
			}
		});
		
		btnCreditCardAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewCreditCardAccounts();
			}
		});
	}

	/**
	 * Opens the rep editor on a fresh Representative. A non-null result is added to the account
	 * and the table is handed the account's whole rep list. Failures from the rep dialog are shown
	 * as an error message rather than propagated.
	 */
	protected void repAdd() {
		try {
			Representative rep = new Representative(2, null);
			DialogRepresentativeEdit d = new DialogRepresentativeEdit(user, rep);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			rep = d.getRepresentative();
			if(rep != null) {
				wa.addRep(rep);
				tableReps.addRows(true, wa.getReps());
			}
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}
	/**
	 * Needs a selected row. After a yes confirmation the rep is removed from the account and from
	 * the table's selected row, but nothing is saved until the next save.
	 */
	private void repRemove() {
		HBObject hbo = tableReps.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a rep.");
		} else {
			Representative rep = (Representative)hbo;
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove "+rep.getFirstName()+" as a rep?" , "Remove Rep?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				wa.removeRep(rep);
				tableReps.removeSelectedRow();
			}
		}
	}
	/**
	 * Edits the selected rep in the same dialog used for adding. A non-null result goes through
	 * addRep again and the table is reloaded from the account's list.
	 */
	private void repEdit() {
		HBObject hbo = tableReps.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a rep.");
		} else {
			try {
				Representative rep = (Representative)hbo;
				DialogRepresentativeEdit d = new DialogRepresentativeEdit(user, rep);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				rep = d.getRepresentative();
				if(rep != null) {
					wa.addRep(rep);
					tableReps.addRows(true, wa.getReps());
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}
		}
	}
	
	/**
	 * Enables the initial-balance amount and notes only for admin or developer users; other users
	 * get a message and the fields stay disabled.
	 */
	protected void unlock() {
		if(SystemAccess.userIsAdminOrDev(user)) {
			txtInitialBalance.setEnabled(true);
			txtInitialBalanceNotes.setEnabled(true);
		} else {
			JOptionPane.showMessageDialog(this, "Only Admin User access can unlock these fields.");
		}
	}
	
	/**
	 * Lets the user pick an account and keeps it only when it maps to a system user. That user's
	 * id is set as the account's rep and shown in the read-only text field; it is persisted only
	 * by a later save.
	 */
	protected void setRep() {
		HBAccount account = MiscFunctions.accountFinderSelect(user);
		if(account != null) {
			HBUser rep = db.getUserForAccount(account);
			if(rep != null) {
				wa.setRep(rep.getId());
				txtWholesaleRep.setText(rep.toString());
			} else {
				JOptionPane.showMessageDialog(this, "<html>This account is not a user of the system.<br><br>" +
						"This account is a customer");
			}
		}
	}
	
	/**
	 * Special pricing is keyed on the account id, so an unsaved account (null id) gets only a
	 * message instead of the pricing dialog.
	 */
	protected void setupSpecialPricing() { 
		if(wa.getId() != null) {
			DialogWholesaleAccountPricing d = new DialogWholesaleAccountPricing(user, wa);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showConfirmDialog(this, "Must sale the Wholesale Account before setting up special pricing.");
		}
	}
	
	/**
	 * Saves first so a new account receives an id; the transactions dialog opens only when an id
	 * exists afterwards.
	 */
	protected void viewPreviousTransactions() {
		boolean saved = checkWAforSave();
		if(saved) {
			DialogUSAePayTransactions d = new DialogUSAePayTransactions(user, wa, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}
	
	/**
	 * Same save-first step as viewPreviousTransactions, plus isCompleteForCreditCardAccount must
	 * pass. Its ExceptionSmokeBasic is caught and shown as an error.
	 */
	protected void viewCreditCardAccounts() {
		try {
			boolean saved = checkWAforSave();
			if(saved) {
				if(wa.isCompleteForCreditCardAccount()) {
					DialogAccountCreditCardsOnFile d = new DialogAccountCreditCardsOnFile(user, null, wa);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				}
			}
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Saves without closing, then tests the account's id rather than save's return value. An
	 * account that already had an id passes even when this save reported an error, while a new
	 * account passes only if the insert succeeded.
	 */
	private boolean checkWAforSave() {
		save();
		return wa.getId() != null;
	}

	/**
	 * Clearing only affects the field and the text; the stored company id becomes null at the next
	 * save.
	 */
	private void clearCompany() {
		linkedCompany = null;
		txtLinkedCompany.setText("");
	}

	/**
	 * Opens company management and links whatever company it returns. Closing it with no choice
	 * leaves linkedCompany null, which also drops any previous link.
	 */
	protected void addCompany() {
		DialogCompanyManagement d = new DialogCompanyManagement(user, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		linkedCompany = d.getCompany();
		if (linkedCompany != null) {
			txtLinkedCompany.setText(linkedCompany.toString());
		}
	}

	@Override
	public void setAddress(Integer panelId, Address address) {
		Integer id = null;
		if(address != null) {
			id = address.getId();
		}
		if(panelId.intValue() == 2) {
			wa.setDefaultBillingAddressId(id);
			save();
		} else if(panelId.intValue() == 3) {
			wa.setDefaultShippingAddressId(id);
			save();
		}
	}

	/**
	 * Copies every control onto wa, checks it, and calls updateOrInsert. It returns the account id
	 * on success and null when an ExceptionSaveProblem arises. With closeWindow false the dialog
	 * stays open and the ID field shows the id, which a new account gets from the insert.
	 */
	protected Integer saveWholesaleAccount(boolean closeWindow) {
		Integer id = null;
		try {
			// These four values are already written onto wa before the name check. A failed save
			// therefore still leaves them changed on the in-memory account.
			wa.setActive(cbActive.isSelected());
			wa.setName(txtName.getText());
			wa.setTaxId(txtTaxId.getText());
			wa.setTaxIdExpiration(dateTaxIdExpiration.getDateTime());
			// An empty or null name aborts the save with a message, and nothing is written to the
			// database.
			if (wa.getName() == null || wa.getName().length() == 0) {
				throw new ExceptionSaveProblem("Wholesale Account must have a name.");
			}
			wa.setWebsite(txtWebsite.getText());
			if (linkedCompany == null) {
				wa.setCompanyIdUsedForPurchaseOrders(null);
			} else {
				wa.setCompanyIdUsedForPurchaseOrders(linkedCompany.getId());
			}
			// The initial balance and notes are written on every save, even when the fields were
			// never unlocked, so the loaded values are saved back unchanged.
			Double initialBalance = txtInitialBalance.validateDouble();
			String initialBalanceNotes = txtInitialBalanceNotes.getText();
			wa.setInitialBalance(initialBalance);
			wa.setInitialBalanceNotes(initialBalanceNotes);
			Integer accountType = accountTypeGroup.getSelectedButtonId();
			Integer parentId = null;
			// Only sub accounts carry a parent. With no selection the index is -1,
			// JComboBox.getItemAt returns null for it, and the save stops with a message.
			if (accountType.intValue() == 2) {
				WholesaleAccount waParent = cboParentAccounts.getItemAt(cboParentAccounts.getSelectedIndex());
				if (waParent == null) {
					throw new ExceptionSaveProblem("Must select the parent account.");
				}
				parentId = waParent.getId();
			}
			wa.setAccountType(accountType);
			wa.setAccountPaymentType(cboAccountPaymentType.getSelectedObjectId());
			// parentId stays null for standard and parent types, so switching away from sub
			// account clears the stored parent.
			wa.setParentId(parentId);
			wa.updateOrInsert(db);
			if (closeWindow) {
				setVisible(false);
			}
			else {
				txtID.setObject(wa.getId());
			}
			id = wa.getId();
		} catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(ex);
		}
		return id;
	}

	@Override
	protected void close() {
		wa = null;
		setVisible(false);
	}

	/**
	 * Copies a non-null account into every control, then takes it as wa. The tag panel is bound
	 * only when wa has an id, because an unsaved account has nothing to attach tags to.
	 */
	private void loadWholesaleAccount(WholesaleAccount waToLoad) {
		if (waToLoad != null) {
			cbActive.setSelected(waToLoad.isActive());
			txtName.setText(waToLoad.getName());
			txtTaxId.setText(waToLoad.getTaxId());
			dateTaxIdExpiration.setDate(waToLoad.getTaxIdExpiration());
			txtWebsite.setText(waToLoad.getWebsite());
			txtLinkedCompany.setText("");
			if (waToLoad.getCompanyIdUsedForPurchaseOrders() != null) {
				// The linked company is looked up by its stored id and its name shown;
				// linkedCompany is kept so an unchanged save writes the same id back.
				linkedCompany = db.getCompany(waToLoad.getCompanyIdUsedForPurchaseOrders());
				txtLinkedCompany.setText(linkedCompany.getName());
			}
			txtID.setObject(waToLoad.getId());

			// Rep display falls back in order: the stored rep user, then the system owner, then
			// the fallback user from SystemAccess.
			HBUser rep = SMoKEMetaData.getUserById(waToLoad.getWholesaleRep());
			if (rep == null) {
				rep = SystemAccess.getOwner();
			}
			if(rep == null) {
				rep = (HBUser) SystemAccess.getSolvitorBAEUser();
			}
			txtWholesaleRep.setText(rep.getName());

			// Fills the contacts table from the account's reps; buildTables must have run first.
			tableReps.addRows(true, waToLoad.getReps());
			
			txtInitialBalance.setObject(waToLoad.getInitialBalance());
			txtInitialBalanceNotes.setText(waToLoad.getInitialBalanceNotes());
			
			if (waToLoad.getAccountType().intValue() == 0) {
				rbAccountStandard.setSelected(true);
			}
			else if (waToLoad.getAccountType().intValue() == 1) {
				rbAccountParent.setSelected(true);
			}
			else if (waToLoad.getAccountType().intValue() == 2) {
				rbAccountSub.setSelected(true);
				// Here wa inside the loop is the local combo item, not the field. The index of a
				// matching parent is kept, with a later match overriding an earlier one. With no
				// match the combo is set to -1, so nothing is selected and a save would demand a
				// parent.
				Integer parentIndex = null;
				for (int i = 0; i < cboParentAccounts.getItemCount(); i++) {
					WholesaleAccount wa = cboParentAccounts.getItemAt(i);
					if (wa.getId().equals(waToLoad.getParentId())) {
						parentIndex = i;
					}
				}
				cboParentAccounts.setSelectedIndex(parentIndex == null ? -1 : parentIndex);
			}
			// Sets the parent combo's visibility to match the radio button just chosen.
			accountTypeSelected();
			
			// Selects the payment-type entry whose id equals the stored index, as built in
			// setupGUI.
			cboAccountPaymentType.setSelectedHBObjectId(waToLoad.getAccountPaymentType());
			
			// Each address panel receives the account id and its current address for that role.
			panelAddressBilling.setData(user, Integer.valueOf(2), waToLoad.getId(), waToLoad.getAddressBilling());
			panelAddressShipping.setData(user, Integer.valueOf(2), waToLoad.getId(), waToLoad.getAddressShipping());


			// id -1 is the built-in default account: hide everything except the name
			if (waToLoad.getId() != null && -1 == waToLoad.getId().intValue()) {
				// The tax id panel, both address panels, the tag panel and the special-pricing
				// button are not in this list and stay visible.
				cbActive.setVisible(false);
				txtName.setEnabled(false);
				txtWebsite.setVisible(false);
				txtLinkedCompany.setVisible(false);
				txtID.setVisible(false);
				btnSave.setVisible(false);
				lblWebsite.setVisible(false);
				lblAccountNumber.setVisible(false);
				lblActive.setVisible(false);
				btnViewPreviousTransactions.setVisible(false);
				btnCreditCardAccounts.setVisible(false);
				btnClearCompany.setVisible(false);
				btnAddCompany.setVisible(false);
				btnSetStoreRep.setVisible(false);
				lblcompanyLink.setVisible(false);
				panelCompanyLink.setVisible(false);
				txtWholesaleRep.setVisible(false);
				panelInitialBalance.setVisible(false);
				panelAccountType.setVisible(false);
				cboAccountPaymentType.setVisible(false);
				panelRepresentatives.setVisible(false);
			}
			// The field is set only here, after all controls reflect the account, so handlers that
			// read wa see the loaded object.
			wa = waToLoad;
		}
		if (wa.getId() != null) {
			panelTag.setObject(wa);
		}
	}

	/**
	 * Returns the account after Save or any intermediate save, or null after Cancel.
	 */
	public WholesaleAccount getWholesaleAccount() {
		return wa;
	}

	@Override
	public Integer save() {
		return saveWholesaleAccount(false);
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
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
