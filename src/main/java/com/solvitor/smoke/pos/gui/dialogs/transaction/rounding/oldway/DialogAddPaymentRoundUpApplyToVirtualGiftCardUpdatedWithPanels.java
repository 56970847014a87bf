/*
 * Shows a dialog that offers to round a payment up by increments of 1, 5, 10 or 20 and put the
 * difference on a virtual gift card. The card is either the customer's own or a charity account
 * read from the round_change_account property. The constructor loads the charity, lays out one row
 * per option plus a no-rounding row and a preference row, and then load fills them from the base
 * amount and the account's saved preference for this payment type. Each row's Select button calls
 * back into process, which records the add-on, asks the callback to add the gift card item, may
 * offer to save the choice as a preference, and hides the dialog. Callers then read
 * getPaymentAmount, getTransactionNumbers and getAccount.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.oldway;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class DialogAddPaymentRoundUpApplyToVirtualGiftCardUpdatedWithPanels extends SMoKEDialogWithEscape implements CallbackButtonClicked {

	private static final long serialVersionUID = -7748361248546662345L;

	private CallbackAddItemToTransaction callback						= null;
	private TransactionNumbers transactionNumbers						= null;
	/**
	 * Set by load to the charity account id when there is no account or its method is 0, and
	 * otherwise to the account's own id; process refuses to continue while it is null.
	 */
	private Integer virtualGiftCardAccountId							= null;		// stores the final selection
	/**
	 * Add-on taken from the clicked button; a 0.0 add-on is stored as null, so getPaymentAmount
	 * returns the base unchanged.
	 */
	private Double virtualGiftCardAmount								= null;
	private Double maxAddOn												= null;
	private HBAccount account											= null;		// the selected account
	/**
	 * The constructor always overwrites this default; it picks which enforce property and which
	 * per-payment-type preference are used.
	 */
	private int paymentType												= SMoKEMetaData.getPaymentTypeIDs().get("Cash");
	/**
	 * Kept so findCreateAccount can reload the rows and getPaymentAmount can add the add-on.
	 */
	private double baseTransactionAmount								= 0.0;
	
	private final static String TITLE									= "Round up change & apply to<br>\t";
	private HBLabel lblTitle											= new HBLabel(TITLE + "NOT SETUP YET.");
	PanelAddPaymentRoundUpApplyToVirtualGiftCard panel1					= new PanelAddPaymentRoundUpApplyToVirtualGiftCard(1);
	PanelAddPaymentRoundUpApplyToVirtualGiftCard panel5					= new PanelAddPaymentRoundUpApplyToVirtualGiftCard(5);
	PanelAddPaymentRoundUpApplyToVirtualGiftCard panel10				= new PanelAddPaymentRoundUpApplyToVirtualGiftCard(10);
	PanelAddPaymentRoundUpApplyToVirtualGiftCard panel20				= new PanelAddPaymentRoundUpApplyToVirtualGiftCard(20);
	/**
	 * Shows the account's saved round-to amount and is visible only when the account has one.
	 */
	PanelAddPaymentRoundUpApplyToVirtualGiftCardAccountPreferences panelUser		= new PanelAddPaymentRoundUpApplyToVirtualGiftCardAccountPreferences(0);
	PanelAddPaymentRoundUpApplyToVirtualGiftCardNoRounding panelCurrent	= new PanelAddPaymentRoundUpApplyToVirtualGiftCardNoRounding();
	/**
	 * Uses the same bounds as panelUser but is shown only when there is no account, so the two
	 * never appear together.
	 */
	private HBButton btnCreateAccount									= new HBButton("Find/Create Account");

	private final HBPanel contentPane									= new HBPanel(new Object());

	/**
	 * @param user
	 * @param callback
	 * @param baseTransactionAmount
	 * @param maxAddOn
	 * @param account						the existing account or null if none exists.
	 * @param paymentType
	 */
	public DialogAddPaymentRoundUpApplyToVirtualGiftCardUpdatedWithPanels(HBUser user, CallbackAddItemToTransaction callback, double baseTransactionAmount, Double maxAddOn, HBAccount account, int paymentType) {
		super(user);
		this.callback					= callback;

		this.account					= account;
		this.baseTransactionAmount		= baseTransactionAmount;
		this.maxAddOn					= maxAddOn;
		this.paymentType				= paymentType;
		// Called before load so charityAccountId is already known when load picks the gift card
		// target.
		getCharityName();

		buildGUI();
		setupGUI();
		load(baseTransactionAmount);
	}

	// Event fired when a panel button is pressed.
	@Override
	public void process(HBButton button) {
		try {
			// Each row stores its computed add-on as a Double in the button object and its
			// increment as the button id.
			Object object = button.getObjectInButton();
			if (object == null) throw new ExceptionSmokeBasic("No amount stored in button object. ERR-BOD-1245");
			this.virtualGiftCardAmount = (Double) object;
			// A zero add-on, such as an amount already on the increment, counts as no gift card
			// item.
			if (this.virtualGiftCardAmount == 0.0) this.virtualGiftCardAmount = null;
			// Each failure throws ExceptionSmokeBasic, which the catch below shows in a message
			// box; the dialog stays open so the cashier can pick again.
			if (this.virtualGiftCardAccountId == null) throw new ExceptionSmokeBasic("No account is selected for the Virtual Gift Card. ERR-MVGC-5234");
			LOGGER.info("virtualGiftCardAccountId = " + this.virtualGiftCardAccountId);
			LOGGER.info("virtualGiftCardAmount = " + this.virtualGiftCardAmount);

			if (enforceRounding() && (this.virtualGiftCardAccountId == null || this.virtualGiftCardAmount == null)) throw new ExceptionSmokeBasic("Must select a rounding method.");

			if (this.callback != null) {
				// The callback adds the gift card item for the add-on to the chosen account and
				// returns the transaction numbers that getTransactionNumbers exposes.
				this.transactionNumbers = callback.virtualGiftCardForRoundingAddItem(user, this.virtualGiftCardAmount, this.virtualGiftCardAccountId);
			}
			// if an account was selected / created, update the customer's default option.
			int roundUpAmount = button.getButtonId();
			if (this.account != null) {
				// Method 1 means the add-on went to the customer's own card; 0 means it went to
				// another account, the charity.
				int roundingMethod = 1;
				if (this.account.getId() != this.virtualGiftCardAccountId) roundingMethod = 0;
				// Offers to save only when the stored round-to amount or method is missing or
				// differs from this selection.
				if (this.account.getRoundingPreferenceRoundToAmount(this.paymentType) == null 
						|| this.account.getRoundingPreferenceRoundToAmount(this.paymentType) != roundUpAmount
						|| (this.account.getRoundingPreferenceMethod(this.paymentType) == null 
								| this.account.getRoundingPreferenceMethod(this.paymentType) != roundingMethod)) {
					// preferences have changed.
					String newRoundingPreference = "Round to nearest " + Constants.CURRENCY.format(roundUpAmount) + " & apply difference to<br>";
					if (this.account.getId() != this.virtualGiftCardAccountId) newRoundingPreference += getCharityName();
					else newRoundingPreference += this.account.getFirstName() + " Virtual Gift Card";  
					int response = Utils.getUserResponseYesOrNo(this, "Rounding Preferences", "Would this customer like to save this selection &<br>use as their preference for future transactions?<br><br>" + newRoundingPreference);
					if (response == JOptionPane.YES_OPTION) {
						account.setRoundingPreferenceMethod(this.paymentType, roundingMethod);
						account.setRoundingPreferenceRoundToAmount(this.paymentType, roundUpAmount);
						// Writes the new preference to the database before the dialog closes.
						account.updateOrInsert(SmokeUtils.getDB());
					}
				}
			}


			// Hiding the dialog ends the interaction; callers then read the results through the
			// getters.
			setVisible(false);
		}
		catch (ExceptionSmokeBasic ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private boolean enforceRounding() {
		// Cash payments read round_change_enforce_cash and every other payment type reads
		// round_change_enforce_credit; a missing property means rounding is optional.
		String property = "round_change_enforce_credit";
		if (this.paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Cash")) property = "round_change_enforce_cash";
		return SMoKEProperties.getBooleanValueFalseIfMissing(property);
	}

	/**
	 * Cached by getCharityName; charityAccountId is set even when no account matches it, and while
	 * charityName stays null each call repeats the lookup.
	 */
	String charityName	= null;
	Integer charityAccountId	= null;
	private String getCharityName() {
		if (this.charityName == null) {
			HBAccount charityAccount		= null;
			try {
				// A missing property is swallowed and leaves both values null; with no account the
				// target id then stays null, and process reports that no account is selected.
				charityAccountId = SMoKEProperties.getIntegerValue("round_change_account");
				charityAccount = SmokeUtils.getDB().accountGetById(charityAccountId);
				if (charityAccount != null) charityName = charityAccount.getFirstName();
			}
			catch (ExceptionPropertyMissing ex) {
			}
		}
		return this.charityName;
	}

	private void setupGUI() {
	}

	private void load(double baseTransactionAmount) {
		// An account with no method for this payment type is asked for one first, so the target
		// choice below has a method to go by.
		if (this.account != null && this.account.getRoundingPreferenceMethod(this.paymentType) == null) setupRoundingPreference();
		boolean accountSet = (this.account != null && this.account.getRoundingPreferenceRoundToAmount(paymentType) != null);

		this.panelUser.setVisible(accountSet);

		this.btnCreateAccount.setFontSize(40);
		// With no account, the find/create button takes the slot of the preference row.
		this.btnCreateAccount.setVisible(this.account == null);

		String property = "round_change_enforce_credit";
		if (this.paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Cash")) property = "round_change_enforce_cash";
		// Same property choice as enforceRounding; when it is true, the no-rounding row hides its
		// Don't Round Up button.
		boolean roundChangeEnforce = SMoKEProperties.getBooleanValueFalseIfMissing(property);
		this.panelCurrent.setup(this, baseTransactionAmount, roundChangeEnforce);

		String buttonText	= "<br> to Virtual Gift Card";
		String titleS		= "???";
		// No account, or a method of 0, sends the add-on to the charity; otherwise it goes to the
		// customer's own card.
		if (this.account == null || (this.account.getRoundingPreferenceMethod(this.paymentType) != null && this.account.getRoundingPreferenceMethod(this.paymentType).equals(0))) {
			this.virtualGiftCardAccountId	= charityAccountId;
			buttonText 						= "<br>to Charity";
			titleS 							= getCharityName();
		}
		else {
			this.virtualGiftCardAccountId 	= this.account.getId();
			titleS 							= this.account.getFirstName() + " Virtual Gift Card"; 
		}
		this.lblTitle.setText(true, "<center>Round up change & apply to<br>\t" + titleS);

		// Each row gets this dialog as its callback and works out its own add-on from the base
		// amount.
		this.panel1.setup(this, 1, baseTransactionAmount, buttonText);
		this.panel5.setup(this, 5, baseTransactionAmount, buttonText);
		this.panel10.setup(this, 10, baseTransactionAmount, buttonText);
		this.panel20.setup(this, 20, baseTransactionAmount, buttonText);

		if (this.account != null) {
			if (this.account.getRoundingPreferenceRoundToAmount(this.paymentType) != null) {
				String labelText = account.getFirstName() + "<br>Default<br>Choice";
				// The preference row uses the saved round-to amount as its increment and button
				// id.
				this.panelUser.setup(this, account.getRoundingPreferenceRoundToAmount(this.paymentType), baseTransactionAmount, labelText, buttonText);
			}
			else panelUser.setVisible(false);
		}
		else panelUser.setVisible(false);
	}
	private void buildGUI() {
		this.setTitle("Round Change & Apply to Virtual Gift Card");
		// Absolute layout: each row is 73 pixels high, and rows are stacked 84 pixels apart from y
		// 131.
		this.setBounds(1, 1, 823, 676);
		this.contentPane.setLayout(null);
		this.setContentPane(contentPane);

		this.lblTitle.setVerticalAlignment(HBLabel.TOP);
		this.lblTitle.setHorizontalAlignment(HBLabel.CENTER);
		this.lblTitle.setFontSize(45);
		this.lblTitle.setBounds(20, 11, 752, 121);
		this.contentPane.add(this.lblTitle);

		this.panelCurrent.setBounds(20, 131, 775, 73);
		this.contentPane.add(this.panelCurrent);

		this.panel1.setBounds(20, 215, 775, 73);
		this.contentPane.add(this.panel1);

		this.panel5.setBounds(20, 299, 775, 73);
		this.contentPane.add(this.panel5);

		this.panel10.setBounds(20, 383, 775, 73);
		this.contentPane.add(this.panel10);

		this.panel20.setBounds(20, 467, 775, 73);
		this.contentPane.add(this.panel20);

		this.panelUser.setBounds(20, 551, 775, 73);
		this.contentPane.add(this.panelUser);
		
		this.btnCreateAccount.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				findCreateAccount();
			}

		});
		this.btnCreateAccount.setFont(new Font("Tahoma", Font.PLAIN, 18));
		this.btnCreateAccount.setBounds(20, 551, 775, 73);
		this.contentPane.add(this.btnCreateAccount);
	}

	protected void findCreateAccount() {
		// A null result leaves the current account and the rows unchanged.
		HBAccount accountSelected = SmokeUtils.findCreateAccount(this.user);
		if (accountSelected != null) {
			this.account = accountSelected;
			// The method is asked for before reloading, so the setupRoundingPreference call inside
			// load finds it already set and does not prompt again.
			setupRoundingPreference();
			load(this.baseTransactionAmount);
		}
	}

	private void setupRoundingPreference() {
		if (this.account != null) {
			boolean save = false;
			if (this.account.getRoundingPreferenceMethod(this.paymentType) == null) {
				if (getCharityName() != null) {
					String[] buttons = { account.getFirstName() + " Virtual Gift Card", getCharityName() };
					int rc = -1;
					// showOptionDialog returns -1 (CLOSED_OPTION) when its window is closed, so
					// the loop repeats until one of the two buttons is chosen.
					while (rc == -1) {
						rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), "Where would this customer like to put their change?", "?", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[1]);
						// don't allow them to cancel this prompt.
						if (rc == JOptionPane.YES_OPTION) {
							// Index 0 (YES_OPTION) is the customer's own card, method 1; index 1
							// (NO_OPTION) is the charity, method 0, which is also the default
							// button.
							this.account.setRoundingPreferenceMethod(this.paymentType, 1);
							save = true;
						}
						else if (rc == JOptionPane.NO_OPTION) {
							this.account.setRoundingPreferenceMethod(this.paymentType, 0);
							save = true;
						}
					}
				}
				else {
					// no charity account is set up.
					this.account.setRoundingPreferenceMethod(this.paymentType, 1);
					save = true;
				}
			}
			if (this.account.getRoundingPreferenceRoundToAmount(this.paymentType) == null) {
			}
			// Writes the account only when a method was just assigned.
			if (save) this.account.updateOrInsert(SmokeUtils.getDB());
		}
	}

	/**
	 * Target account id chosen in load; it is null when there is no account and no charity id
	 * could be read.
	 */
	public Integer getAccountForVirtualGiftCard() {
		return this.virtualGiftCardAccountId;
	}

	public HBAccount getAccount() {
		return this.account;
	}

	public TransactionNumbers getTransactionNumbers() {
		return transactionNumbers;
	}
	public double getPaymentAmount() {
		// Adds the add-on to the base and rounds the sum, e.g. 23.40 plus 1.60 gives 25.00; with
		// no add-on the base is returned as is.
		if (this.virtualGiftCardAmount != null) return Utils.round(baseTransactionAmount + this.virtualGiftCardAmount);
		return this.baseTransactionAmount;
	}

}
