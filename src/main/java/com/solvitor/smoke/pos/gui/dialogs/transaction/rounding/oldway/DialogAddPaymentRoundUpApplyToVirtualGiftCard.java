/*
 * Shows a dialog that offers to round a payment up to the next $1, $5, $10 or $20 and send the
 * difference to one destination: the customer's account as a virtual gift card, or a charity
 * account named by the round_change_account property. The constructor resolves the charity, lays
 * out a fixed-position grid and wires every choice button to process. load then computes each
 * add-on and stores it in its button, with the round-to increment as the button id. A press makes
 * process hand the add-on and destination to the callback, possibly offer to save the choice as
 * the account's preference for this payment type, and hide the dialog. Callers then read the
 * destination, the TransactionNumbers and the rounded total through the getters.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.oldway;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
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
import javax.swing.SwingConstants;

/**
 * Extends the escape-closable dialog base, which supplies the user and LOGGER used below.
 */
public class DialogAddPaymentRoundUpApplyToVirtualGiftCard  extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -7748361248546662345L;
	/**
	 * Receives the chosen add-on in process; when it is null nothing is passed on and
	 * transactionNumbers stays null.
	 */
	private CallbackAddItemToTransaction callback = null;
	/**
	 * Set only in process, and only when a callback is present; read through
	 * getTransactionNumbers.
	 */
	private TransactionNumbers transactionNumbers = null;

	/**
	 * Destination account for the add-on, chosen in load: the customer's own id, or the charity
	 * account id when there is no customer or the customer's method is 0.
	 */
	private Integer virtualGiftCardAccountId = null;
	/**
	 * Add-on picked in process; null means no add-on, either from Don't Round Up or from a
	 * computed add-on of 0.
	 */
	private Double virtualGiftCardAmount = null;

	private Double maxAddOn = null;

	/**
	 * Customer account; may start null and be replaced by findCreateAccount.
	 */
	private HBAccount account = null;
	private double baseTransactionAmount = 0.0;
	/**
	 * Overwritten by the constructor; it keys every rounding preference read and written here and
	 * picks the enforcement property.
	 */
	private int paymentType = SMoKEMetaData.getPaymentTypeIDs().get( "Cash" );

	/**
	 * HTML prefix of the title; load appends the destination name after the line break.
	 */
	private static final String TITLE = "Round up change & apply to<br>	";

	/**
	 * The text of this label and of the amount labels below is overwritten by load.
	 */
	private HBLabel lblTitle = new HBLabel(TITLE+"NOT SETUP YET.");
	private HBLabel lblCurrentAmount = new HBLabel("$1450.04");

	private HBLabel lblUserProfileSettingLabel = new HBLabel(true, true, "Default<br>Choice");
	private HBLabel lblUserProfileSettingPlus = new HBLabel("+");
	private HBLabel lblUserProfileSettingAddOn = new HBLabel("$19.04");
	private HBLabel lblUserProfileSettingEquals = new HBLabel("=");
	private HBLabel lblUserProfileSettingRoundUp = new HBLabel("$11450.04");
	/**
	 * Profile-row button; load sets its add-on, text and id only when the account has a stored
	 * round-to amount.
	 */
	private HBButton btnUseUserProfileSetting = new HBButton("Close");



	/**
	 * setupGUI gives each choice button its round-to increment as button id (0 for Don't Round
	 * Up), and load stores the matching add-on in it.
	 */
	HBButton btnUseCurrent = new HBButton("Don't Round Up");
	HBButton btnUse1  = new HBButton("Close");
	HBButton btnUse5 = new HBButton("Close");
	HBButton btnUse10 = new HBButton("Close");
	HBButton btnUse20 = new HBButton("Close");

	HBLabel lblAddOn1 = new HBLabel("$19.04");
	HBLabel lblRoundUp1 = new HBLabel("$11450.04");

	HBLabel lblAddOn5 = new HBLabel("$19.04");
	HBLabel lblRoundUp5 = new HBLabel("$11450.04");

	HBLabel lblAddOn10 = new HBLabel("$19.04");
	HBLabel lblRoundUp10 = new HBLabel("$11450.04");

	HBLabel lblAddOn20 = new HBLabel("$19.04");
	HBLabel lblRoundUp20 = new HBLabel("$11450.04");

	/**
	 * Shown only while there is no account; it shares the bottom row with the profile row, which
	 * needs an account.
	 */
	private HBButton btnCreateAccount = new HBButton("Find/Create Account");

	/**
	 * Uses a null layout so every component is placed by the absolute bounds set in buildGUI.
	 */
	private final HBPanel contentPane = new HBPanel(new Object());
	/**
	 * Order matters: getCharityName fills charityAccountId before load needs it as the fallback
	 * destination, and the components must be built and wired before load fills them.
	 */
	public DialogAddPaymentRoundUpApplyToVirtualGiftCard(HBUser user, CallbackAddItemToTransaction callback, double baseTransactionAmount, Double maxAddOn, HBAccount account, int paymentType) {
		super(user);
		this.callback = callback;
		this.account = account;
		this.baseTransactionAmount = baseTransactionAmount;
		this.maxAddOn = maxAddOn;
		this.paymentType = paymentType;

		getCharityName();

		buildGUI();
		setupGUI();

		load(baseTransactionAmount);
	}



	/**
	 * Shared handler for every choice button; it tells them apart only by the object and id stored
	 * on the button.
	 */
	protected void process(HBButton b) {
		try {
			Object o = b.getObjectInButton();
			if(o == null)
				throw new ExceptionSmokeBasic("No amount stored in button object. ERR-BOD-1245");

			// The object is the add-on that load stored as a Double, so the cast depends on load
			// having run.
			this.virtualGiftCardAmount = (Double) o;
			if(this.virtualGiftCardAmount == 0)
				this.virtualGiftCardAmount = null;

			// Checked after the amount is read, so even Don't Round Up fails when no destination
			// was resolved, for example with no customer and no round_change_account property.
			if(this.virtualGiftCardAccountId == null)
				throw new ExceptionSmokeBasic("No account is selected for the Virtual Gift Card. ERR-MVGC-5234");

			LOGGER.info("virtualGiftCardAccountId = "+virtualGiftCardAccountId);
			LOGGER.info("virtualGiftCardAmount = "+virtualGiftCardAmount);

			//check if we need to round
			if(enforceRounding() && (this.virtualGiftCardAccountId == null || this.virtualGiftCardAmount == null))
				throw new ExceptionSmokeBasic("Must select a rounding method.");

			//update the virtual gift card
			if(callback != null) {
				// Passes the add-on (null for none) and the destination; the result is kept for
				// getTransactionNumbers.
				transactionNumbers = callback.virtualGiftCardForRoundingAddItem(user, virtualGiftCardAmount, virtualGiftCardAccountId);
			}

			//confirm the account rounding preference (if there is one)
			int roundUpAmount = b.getButtonId();
			if(account != null) {
				// Method 1 means the add-on went to the customer's own account; any other
				// destination gives 0.
				int roundingMethod = 1;
				if(account.getId() != virtualGiftCardAccountId)
					roundingMethod = 0;

				// Prompts when the stored round-to amount is null or differs from this press, or
				// the method differs. For example, a stored 5 to the gift card and a press on the
				// $10 button give roundUpAmount 10, so the prompt appears.
				if( account.getRoundingPreferenceRoundToAmount(paymentType) == null ||
						account.getRoundingPreferenceRoundToAmount(paymentType) != roundUpAmount  || (account.getRoundingPreferenceMethod(paymentType) == null | account.getRoundingPreferenceMethod(paymentType) != roundingMethod )) {

					//ask if they want to change to this
					String newRoundingPreference = "Round to nearest "+Constants.CURRENCY.format(roundUpAmount) +" & apply difference to<br>";
					if(account.getId() != virtualGiftCardAccountId)
						newRoundingPreference += getCharityName();
					else
						newRoundingPreference +=  account.getFirstName()+" Virtual Gift Card";
					// The prompt names the destination the same way load does, by the charity name
					// or the customer's first name.
					int fb = Utils.getUserResponseYesOrNo(this, "Rounding Preferences", "Would this customer like to save this selection &<br>use as their preference for future transactions?<br><br>"+newRoundingPreference);
					// Only a response of 0 saves; the method and the round-to amount are both
					// written for this payment type and the account is persisted.
					if(fb == 0) {
						account.setRoundingPreferenceMethod(paymentType, roundingMethod);
						account.setRoundingPreferenceRoundToAmount(paymentType, roundUpAmount);
						account.updateOrInsert(SmokeUtils.getDB());
					}
				}
			}


			// Reached only on success; any ExceptionSmokeBasic above leaves the dialog open with
			// its message so the cashier can choose again.
			setVisible(false);
		}catch (ExceptionSmokeBasic e1) {
			JOptionPane.showMessageDialog(this, e1.getMessage());
		}//end try/catch
	}



	/**
	 * Runs after buildGUI and before load; the ids set here are read back in process.
	 */
	private void setupGUI() {

		this.lblCurrentAmount.setFormatter(0);

		this.lblAddOn1.setFormatter(0);
		this.lblRoundUp1.setFormatter(0);

		this.lblAddOn5.setFormatter(0);
		this.lblRoundUp5.setFormatter(0);

		this.lblAddOn10.setFormatter(0);
		this.lblRoundUp10.setFormatter(0);

		this.lblAddOn20.setFormatter(0);
		this.lblRoundUp20.setFormatter(0);

		this.lblUserProfileSettingAddOn.setFormatter(0);
		this.lblUserProfileSettingRoundUp.setFormatter(0);


		// Every choice button, the profile one included, routes through process.
		this.btnUseCurrent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				process((HBButton) e.getSource());
			}//end method actionPerformed
		});

		this.btnUse1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				process((HBButton) e.getSource());
			}//end method actionPerformed
		});

		this.btnUse5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				process((HBButton) e.getSource());
			}//end method actionPerformed
		});

		this.btnUse10.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				process((HBButton) e.getSource());
			}//end method actionPerformed
		});

		this.btnUse20.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				process((HBButton) e.getSource());
			}//end method actionPerformed
		});


		this.btnUseUserProfileSetting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				process((HBButton) e.getSource());
			}//end method actionPerformed
		});




		// These increments are what process may save as the account's preferred round-to amount.
		this.btnUseCurrent.setButtonId( 0);

		this.btnUse1.setButtonId(1);
		this.btnUse5.setButtonId( 5);
		this.btnUse10.setButtonId( 10);
		this.btnUse20.setButtonId( 20);



		// Green marks the profile-row choice apart from the fixed increments.
		this.lblUserProfileSettingLabel.setFontColorToGreen();
		this.lblUserProfileSettingPlus.setFontColorToGreen();
		this.lblUserProfileSettingAddOn.setFontColorToGreen();
		this.lblUserProfileSettingEquals.setFontColorToGreen();
		this.lblUserProfileSettingRoundUp.setFontColorToGreen();
		this.btnUseUserProfileSetting.setBackgroundGreen();

	}



	/**
	 * Also called again by findCreateAccount after an account is picked, so it recomputes every
	 * value, visibility and text each time.
	 */
	private void load(double amount) {
		if(this.account != null ) {
			// An account without a method for this payment type is asked for one first, so the
			// destination choice below sees a set method.
			if(this.account.getRoundingPreferenceMethod(paymentType) == null)
				setupRoundingPreference();
		}

		// The profile row needs both a stored round-to amount and a stored method.
		boolean accountSet = (account != null && account.getRoundingPreferenceRoundToAmount(paymentType) != null && account.getRoundingPreferenceMethod(paymentType) != null);
		this.lblUserProfileSettingLabel.setVisible(accountSet);
		this.lblUserProfileSettingPlus.setVisible(accountSet);
		this.lblUserProfileSettingAddOn.setVisible(accountSet);
		this.lblUserProfileSettingEquals.setVisible(accountSet);
		this.lblUserProfileSettingRoundUp.setVisible(accountSet);
		this.btnUseUserProfileSetting.setVisible(accountSet);

		btnCreateAccount.setVisible(account == null);

		this.lblCurrentAmount.setObjectInLabel(amount, true);

		// For an amount of 12.30 and a next-$5 result of 15.00, the add-on is 2.70; Utils.round
		// trims the floating-point residue of the subtraction.
		double roundTo1 = Utils.getDoubleRoundedToNextIncrement(1, amount);
		double addOnTo1 = Utils.round(roundTo1 - amount);
		this.lblAddOn1.setObjectInLabel(addOnTo1, true);
		this.lblRoundUp1.setObjectInLabel(roundTo1,true);

		double roundTo5 = Utils.getDoubleRoundedToNextIncrement(5, amount);
		double addOnTo5 = Utils.round(roundTo5 - amount);
		this.lblAddOn5.setObjectInLabel(addOnTo5, true);
		this.lblRoundUp5.setObjectInLabel(roundTo5,true);

		double roundTo10 = Utils.getDoubleRoundedToNextIncrement(10, amount);
		double addOnTo10 = Utils.round(roundTo10 - amount);
		this.lblAddOn10.setObjectInLabel(addOnTo10, true);
		this.lblRoundUp10.setObjectInLabel(roundTo10,true);

		double roundTo20 = Utils.getDoubleRoundedToNextIncrement(20, amount);
		double addOnTo20 = Utils.round(roundTo20 - amount);
		this.lblAddOn20.setObjectInLabel(addOnTo20, true);
		this.lblRoundUp20.setObjectInLabel(roundTo20,true);



		// The stored add-on is what process reads; Don't Round Up carries 0.0, which process turns
		// into null.
		this.btnUseCurrent.setObjectInButton(0.0);
		this.btnUse1.setObjectInButton(addOnTo1);
		this.btnUse5.setObjectInButton(addOnTo5);
		this.btnUse10.setObjectInButton(addOnTo10);
		this.btnUse20.setObjectInButton(addOnTo20);

		// With rounding enforced for this payment type only the round-to choices remain.
		btnUseCurrent.setVisible( !enforceRounding());




		// s is the button-text suffix and titleS the name in the title; both switch together with
		// the destination below.
		String s = "<br> to Virtual Gift Card";
		String titleS = "???";
		// rounding preference method 0 = charity
		if(account != null && (account.getRoundingPreferenceMethod(paymentType) == null || !account.getRoundingPreferenceMethod(paymentType).equals(0))) {
			// A customer whose method is null or anything other than 0 gets the add-on on their
			// own account.
			this.virtualGiftCardAccountId =account.getId();
			titleS = account.getFirstName()+" Virtual Gift Card";
		}else {
			// With no customer, or a method of 0, the charity account from getCharityName is used;
			// it is null when that property is missing.
			this.virtualGiftCardAccountId = this.charityAccountId;
			s = "<br>to Charity";
			titleS = getCharityName();
		}
		this.lblTitle.setText(true, "<center>"+TITLE+titleS);





		// Button texts show the add-on, not the rounded total, followed by the destination suffix.
		this.btnUse1.setText(Constants.CURRENCY.format(addOnTo1)+s, true);
		this.btnUse5.setText(Constants.CURRENCY.format(addOnTo5)+s, true);
		this.btnUse10.setText(Constants.CURRENCY.format(addOnTo10)+s, true);
		this.btnUse20.setText(Constants.CURRENCY.format(addOnTo20)+s, true);

		if(account != null) {
			this.lblUserProfileSettingLabel.setText(true, account.getFirstName()+"<br>Default<br>Choice");
			// Without a stored round-to amount the profile button keeps its earlier values, but
			// the row is hidden then because accountSet is false.
			if(account.getRoundingPreferenceRoundToAmount(paymentType) != null) {
				double roundToUser = Utils.getDoubleRoundedToNextIncrement(account.getRoundingPreferenceRoundToAmount(paymentType), amount);
				double addOnToUser = Utils.round(roundToUser - amount);
				this.lblUserProfileSettingAddOn.setObjectInLabel(addOnToUser, true);
				this.lblUserProfileSettingRoundUp.setObjectInLabel(roundToUser,true);

				this.btnUseUserProfileSetting.setObjectInButton(addOnToUser);
				this.btnUseUserProfileSetting.setText(Constants.CURRENCY.format(addOnToUser)+s, true);
				// Using the stored amount as id lets process find no change and skip the save
				// prompt when the method also matches.
				btnUseUserProfileSetting.setButtonId( account.getRoundingPreferenceRoundToAmount(paymentType));
			}
		}

	}



	/**
	 * Picks the cash or the credit enforcement property by payment type; every non-Cash type uses
	 * the credit one.
	 */
	private boolean enforceRounding() {
		String property = "round_change_enforce_credit";
		if(paymentType == SMoKEMetaData.getPaymentTypeIDs().get( "Cash" ).intValue())
			property = "round_change_enforce_cash";

		return SMoKEProperties.getBooleanValueFalseIfMissing(property);
	}


	String charityName = null;
	Integer charityAccountId = null;
	/**
	 * Resolves the charity lazily from round_change_account and caches only a found name. A
	 * missing property is swallowed and leaves both fields null; if the lookup finds no account,
	 * charityAccountId keeps the property value and the lookup repeats on the next call.
	 */
	private String getCharityName() {
		if(charityName == null) {
			HBAccount charityAccount = null;
			try {
				charityAccountId = SMoKEProperties.getIntegerValue( "round_change_account");
				charityAccount = SmokeUtils.getDB().accountGetById(charityAccountId);
				if(charityAccount != null)
					charityName = charityAccount.getFirstName();
			} catch (ExceptionPropertyMissing e) {
			}

		}
		return charityName;
	}



	/**
	 * Places rows 65 pixels apart from y 143 (current total) to y 468 (profile row); each row
	 * holds a label, plus sign, add-on, equals sign, round-up total and choice button, left to
	 * right.
	 */
	private void buildGUI() {
		super.setTitle("Round Change & Apply to Virtual Gift Card");
		super.setBounds(1, 1, 803, 569);
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBLabel lblKeepCurrent = new HBLabel(true, true, "Current<br>Transaction<br>Total");
		HBLabel lblRoundTo1 = new HBLabel(true, true, "Round to<br>Next $1");
		HBLabel lblRoundTo5 = new HBLabel(true, true, "Round to<br>Next $5");
		HBLabel lblRoundTo10 = new HBLabel(true, true, "Round to<br>Next $10");
		HBLabel lblRoundTo20 = new HBLabel(true, true, "Round to<br>Next $20");



		lblKeepCurrent.setVerticalAlignment(SwingConstants.TOP);
		lblKeepCurrent.setHorizontalAlignment(SwingConstants.RIGHT);
		lblKeepCurrent.setBounds(20, 143, 93, 54);
		contentPane.add(lblKeepCurrent);
		lblRoundTo1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundTo1.setBounds(20, 208, 93, 54);

		contentPane.add(lblRoundTo1);
		lblRoundTo5.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundTo5.setBounds(20, 273, 93, 54);

		contentPane.add(lblRoundTo5);
		lblRoundTo10.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundTo10.setBounds(20, 338, 93, 54);

		contentPane.add(lblRoundTo10);
		lblRoundTo20.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundTo20.setBounds(20, 403, 93, 54);

		contentPane.add(lblRoundTo20);


		lblCurrentAmount.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentAmount.setBounds(356, 143, 230, 54);
		contentPane.add(lblCurrentAmount);

		lblAddOn1.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn1.setFontSize(45);
		lblAddOn1.setBounds(156, 208, 155, 54);
		contentPane.add(lblAddOn1);
		HBLabel lblPlus = new HBLabel("+");
		lblPlus.setVerticalAlignment(SwingConstants.TOP);
		lblPlus.setHorizontalAlignment(SwingConstants.CENTER);
		lblPlus.setFontSize(45);
		lblPlus.setBounds(123, 208, 41, 54);

		contentPane.add(lblPlus);

		HBLabel lblEquals = new HBLabel("=");
		lblEquals.setVerticalAlignment(SwingConstants.TOP);
		lblEquals.setHorizontalAlignment(SwingConstants.CENTER);
		lblEquals.setFontSize(45);
		lblEquals.setBounds(321, 208, 41, 54);

		contentPane.add(lblEquals);


		lblRoundUp1.setVerticalAlignment(SwingConstants.TOP);
		lblRoundUp1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundUp1.setFontSize(45);
		lblRoundUp1.setBounds(372, 208, 214, 54);
		contentPane.add(lblRoundUp1);

		HBLabel lblPlus_1 = new HBLabel("+");
		lblPlus_1.setVerticalAlignment(SwingConstants.TOP);
		lblPlus_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblPlus_1.setFontSize(45);
		lblPlus_1.setBounds(123, 273, 41, 54);

		contentPane.add(lblPlus_1);

		lblAddOn5.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn5.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn5.setFontSize(45);
		lblAddOn5.setBounds(156, 273, 155, 54);
		contentPane.add(lblAddOn5);

		HBLabel lblEquals_1 = new HBLabel("=");
		lblEquals_1.setVerticalAlignment(SwingConstants.TOP);
		lblEquals_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblEquals_1.setFontSize(45);
		lblEquals_1.setBounds(321, 273, 41, 54);

		contentPane.add(lblEquals_1);



		lblRoundUp5.setVerticalAlignment(SwingConstants.TOP);
		lblRoundUp5.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundUp5.setFontSize(45);
		lblRoundUp5.setBounds(372, 273, 214, 54);
		contentPane.add(lblRoundUp5);

		HBLabel lblPlus_2 = new HBLabel("+");
		lblPlus_2.setVerticalAlignment(SwingConstants.TOP);
		lblPlus_2.setHorizontalAlignment(SwingConstants.CENTER);
		lblPlus_2.setFontSize(45);
		lblPlus_2.setBounds(123, 338, 41, 54);

		contentPane.add(lblPlus_2);

		lblAddOn10.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn10.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn10.setFontSize(45);
		lblAddOn10.setBounds(156, 338, 155, 54);
		contentPane.add(lblAddOn10);

		HBLabel lblEquals_2 = new HBLabel("=");
		lblEquals_2.setVerticalAlignment(SwingConstants.TOP);
		lblEquals_2.setHorizontalAlignment(SwingConstants.CENTER);
		lblEquals_2.setFontSize(45);
		lblEquals_2.setBounds(321, 338, 41, 54);

		contentPane.add(lblEquals_2);

		lblRoundUp10.setVerticalAlignment(SwingConstants.TOP);
		lblRoundUp10.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundUp10.setFontSize(45);
		lblRoundUp10.setBounds(372, 338, 214, 54);
		contentPane.add(lblRoundUp10);


		HBLabel lblPlus_3 = new HBLabel("+");
		lblPlus_3.setVerticalAlignment(SwingConstants.TOP);
		lblPlus_3.setHorizontalAlignment(SwingConstants.CENTER);
		lblPlus_3.setFontSize(45);
		lblPlus_3.setBounds(123, 403, 41, 54);
		contentPane.add(lblPlus_3);

		lblAddOn20.setVerticalAlignment(SwingConstants.TOP);
		lblAddOn20.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddOn20.setFontSize(45);
		lblAddOn20.setBounds(156, 403, 155, 54);
		contentPane.add(lblAddOn20);

		HBLabel lblEquals_3 = new HBLabel("=");
		lblEquals_3.setVerticalAlignment(SwingConstants.TOP);
		lblEquals_3.setHorizontalAlignment(SwingConstants.CENTER);
		lblEquals_3.setFontSize(45);
		lblEquals_3.setBounds(321, 403, 41, 54);

		contentPane.add(lblEquals_3);



		lblRoundUp20.setVerticalAlignment(SwingConstants.TOP);
		lblRoundUp20.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundUp20.setFontSize(45);
		lblRoundUp20.setBounds(372, 403, 214, 54);
		contentPane.add(lblRoundUp20);



		btnUseCurrent.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnUseCurrent.setBounds(608, 143, 164, 49);
		contentPane.add(btnUseCurrent);

		btnUse1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnUse1.setBounds(608, 208, 164, 49);
		contentPane.add(btnUse1);

		btnUse5.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnUse5.setBounds(608, 273, 164, 49);
		contentPane.add(btnUse5);

		btnUse10.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnUse10.setBounds(608, 338, 164, 49);
		contentPane.add(btnUse10);

		btnUse20.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnUse20.setBounds(608, 403, 164, 49);
		contentPane.add(btnUse20);


		lblUserProfileSettingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserProfileSettingLabel.setBounds(20, 468, 93, 54);
		contentPane.add(lblUserProfileSettingLabel);

		// lblPlus_4 and lblEquals_4 alias the profile-row fields so load can hide them with the
		// rest of that row.
		HBLabel lblPlus_4 = lblUserProfileSettingPlus;
		lblPlus_4.setVerticalAlignment(SwingConstants.TOP);
		lblPlus_4.setHorizontalAlignment(SwingConstants.CENTER);
		lblPlus_4.setFontSize(45);
		lblPlus_4.setBounds(123, 468, 41, 54);
		contentPane.add(lblPlus_4);

		lblUserProfileSettingAddOn.setVerticalAlignment(SwingConstants.TOP);
		lblUserProfileSettingAddOn.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserProfileSettingAddOn.setFontSize(45);
		lblUserProfileSettingAddOn.setBounds(156, 468, 155, 54);
		contentPane.add(lblUserProfileSettingAddOn);

		HBLabel lblEquals_4 = lblUserProfileSettingEquals;
		lblEquals_4.setVerticalAlignment(SwingConstants.TOP);
		lblEquals_4.setHorizontalAlignment(SwingConstants.CENTER);
		lblEquals_4.setFontSize(45);
		lblEquals_4.setBounds(321, 468, 41, 54);

		contentPane.add(lblEquals_4);



		lblUserProfileSettingRoundUp.setVerticalAlignment(SwingConstants.TOP);
		lblUserProfileSettingRoundUp.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserProfileSettingRoundUp.setFontSize(45);
		lblUserProfileSettingRoundUp.setBounds(372, 468, 214, 54);
		contentPane.add(lblUserProfileSettingRoundUp);



		btnUseUserProfileSetting.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnUseUserProfileSetting.setBounds(608, 468, 164, 49);
		contentPane.add(btnUseUserProfileSetting);



		lblCurrentAmount.setFontSize(45);



		btnCreateAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findCreateAccount();
			}
		});

		btnCreateAccount.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// Spans the whole bottom row, on top of the profile row; load keeps at most one of the two
		// visible.
		btnCreateAccount.setBounds(20, 468, 752, 49);
		contentPane.add(btnCreateAccount);

		lblTitle.setVerticalAlignment(SwingConstants.TOP);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(45);
		lblTitle.setBounds(20, 11, 752, 121);
		contentPane.add(lblTitle);

	}



	/**
	 * Lets the cashier pick an account; a null result from the finder leaves the dialog as it was.
	 */
	protected void findCreateAccount() {
		HBAccount acountant = MiscFunctions.accountFinderSelect(user);
		if(acountant != null) {
			account = acountant;
			// Gives a new account a method before load uses it to choose the destination and
			// title.
			setupRoundingPreference();
			load(baseTransactionAmount);
		}
	}



	/**
	 * Asks for and stores a destination method for this payment type only when the account has
	 * none, and persists the account only if something was set.
	 */
	private void setupRoundingPreference() {
		if(account == null)
			return;

		boolean save = false;
		if(account.getRoundingPreferenceMethod(paymentType) == null) {
			if(getCharityName() != null) {
				Object[] buttons = {account.getFirstName()+" Virtual Gift Card",getCharityName()};
				int rc = -1;
				// keep asking until the customer picks one of the two options
				while(rc == -1) {
					// JOptionPane returns CLOSED_OPTION (-1) when the window is closed, which
					// keeps the loop going; the charity button is the initial choice.
					rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), "Where would this customer like to put their change?", "?",JOptionPane.DEFAULT_OPTION,
							JOptionPane.INFORMATION_MESSAGE,null,buttons,buttons[1]);
					// 1 = virtual gift card, 0 = charity
					if(rc == 0) {
						account.setRoundingPreferenceMethod(paymentType, 1);
						save = true;
					}else if(rc == 1) {
						account.setRoundingPreferenceMethod(paymentType, 0);
						save = true;
					}
				}
			}else {
				// With no charity name available, method 1 (virtual gift card) is stored without asking.
				account.setRoundingPreferenceMethod(paymentType, 1);
				save = true;
			}
		}

		if(account.getRoundingPreferenceRoundToAmount(paymentType) == null) {
		}


		// Saves only when a method was set above, so an account that already had one is not
		// written.
		if(save)
			account.updateOrInsert(SmokeUtils.getDB());
	}







	/**
	 * Returns the destination chosen in load, which may be the charity account rather than the
	 * customer's.
	 */
	public Integer getAccountForVirtualGiftCard() {
		return virtualGiftCardAccountId;
	}



	/**
	 * May differ from the account given to the constructor after findCreateAccount.
	 */
	public HBAccount getAccount() {
		return account;
	}



	/**
	 * Null until process has run the callback.
	 */
	public TransactionNumbers getTransactionNumbers() {
		return this.transactionNumbers;
	}



	/**
	 * Base 12.30 plus an add-on of 2.70 gives 15.00 after Utils.round; with a null add-on the base
	 * amount is returned unchanged.
	 */
	public double getPaymentAmount() {
		if(virtualGiftCardAmount != null) {
			return Utils.round(baseTransactionAmount + virtualGiftCardAmount);
		}else {
			return baseTransactionAmount;
		}
	}
}
