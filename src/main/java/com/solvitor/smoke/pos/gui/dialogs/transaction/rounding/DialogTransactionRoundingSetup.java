/*
 * Edits the rounding settings kept statically in TransactionRounding. These cover whether change
 * may be rounded onto gift cards or a charity, whether cash and credit sales enforce that, a
 * fallback charity account, and per-tender defaults for customer accounts. The constructor lays
 * out fixed-position widgets, then loads the current values when a user is given. OK runs save,
 * which reads every control, stores the chosen charity account, validates, writes the values back
 * to TransactionRounding and can then fill unset preferences on existing accounts. The chosen
 * charity travels as the object held in lblCharity, which setAccount writes and save reads.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

public class DialogTransactionRoundingSetup extends SMoKEDialogWithEscape
{

	private static final long serialVersionUID = 2780854957517218640L;

	/**
	 * Holds the chosen charity HBAccount as its label object, not just as text. save reads it back
	 * with getObjectInLabel, so this label is the only record of the selection.
	 */
	private HBLabel lblCharity = new HBLabel(true, true, "");
	private HBCheckBox cbTransactionRoundingAllowed = new HBCheckBox(
			"Allow Rounding to Virtual Gift Cards and/or Charity");
	private HBCheckBox cbEnforceRoundingCash = new HBCheckBox(
			"For cash sales, enforce Rounding, no change can be given");
	private HBCheckBox cbEnforceRoundingCredit = new HBCheckBox(
			"For credit sales, enforce Rounding, no change can be given");

	private final HBPanel contentPane = new HBPanel(new Object());

	/**
	 * Cash default controls. The round-to combo lists ROUNDING_PREFERENCE_ROUND_TO labels, and
	 * save maps its index into ROUNDING_PREFERENCE_ROUND_TO_AMOUNTS, so both arrays must keep the
	 * same order. The apply-to combo's index is stored directly as the method value.
	 */
	private HBCheckBox cbUseDefaultsCash = new HBCheckBox(
			"Apply these settings to all existing customers that do not have their preferences setup, and to all new customers.");
	private JComboBox<String> cboRoundToAmountCash = new JComboBox<String>();
	private JComboBox<String> cboApplyToCash = new JComboBox<String>();

	/**
	 * Credit default controls, with the same index rules as the cash controls above.
	 */
	private HBCheckBox cbUseDefaultsCredit = new HBCheckBox(
			"Apply these settings to all existing customers that do not have their preferences setup, and to all new customers.");
	private JComboBox<String> cboRoundToAmountCredit = new JComboBox<String>();
	private JComboBox<String> cboApplyToCredit = new JComboBox<String>();

	/**
	 * buildGUI always runs, but setupGUI runs only with a non-null user. With a null user the
	 * combo boxes stay empty and nothing is loaded from TransactionRounding.
	 */
	public DialogTransactionRoundingSetup(HBUser user)
	{
		super(user, true);

		buildGUI();

		if (user != null)
		{
			setupGUI();
		}
	}

	/**
	 * The combos are filled before any selection is made. Index 0 is then selected as a fallback
	 * for when a stored default is null.
	 */
	private void setupGUI()
	{
		for (String roundTo : TransactionRounding.ROUNDING_PREFERENCE_ROUND_TO)
		{
			cboRoundToAmountCash.addItem(roundTo);
			cboRoundToAmountCredit.addItem(roundTo);
		}

		for (String roundingMethod : TransactionRounding.ROUNDING_PREFERENCE_METHODS)
		{
			cboApplyToCash.addItem(roundingMethod);
			cboApplyToCredit.addItem(roundingMethod);
		}

		// A null stored charity shows the placeholder text from setAccount.
		this.setAccount(TransactionRounding.getCharityAccount());

		cbTransactionRoundingAllowed.setSelected(TransactionRounding.isActive());
		cbEnforceRoundingCash.setSelected(TransactionRounding.isEnforceCash());
		cbEnforceRoundingCredit.setSelected(TransactionRounding.isEnforceCredit());

		cboRoundToAmountCash.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
		cboRoundToAmountCash.setSelectedIndex(0);
		cboApplyToCash.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
		cboApplyToCash.setSelectedIndex(0);

		cboRoundToAmountCredit.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
		cboRoundToAmountCredit.setSelectedIndex(0);
		cboApplyToCredit.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
		cboApplyToCredit.setSelectedIndex(0);

		cbUseDefaultsCash.setSelected(TransactionRounding.isUseDefaultsWhenCreatingAnAccountCash());

		// The round-to default is stored as an amount, so it is turned back into its label and
		// selected by item. For an uneditable JComboBox, a label that is not in the list leaves
		// the index-0 fallback selected.
		if (TransactionRounding.getDefaultRoundingPreferenceRoundToAmountCash() != null)
		{
			cboRoundToAmountCash.setSelectedItem(TransactionRounding.getRoundToLabel(TransactionRounding.getDefaultRoundingPreferenceRoundToAmountCash()));
		}

		// The method default is stored as an index and is selected directly by position.
		if (TransactionRounding.getDefaultRoundingPreferenceMethodCash() != null)
		{
			cboApplyToCash.setSelectedIndex(TransactionRounding.getDefaultRoundingPreferenceMethodCash());
		}

		cbUseDefaultsCredit.setSelected(TransactionRounding.isUseDefaultsWhenCreatingAnAccountCredit());

		if (TransactionRounding.getDefaultRoundingPreferenceRoundToAmountCredit() != null)
		{
			cboRoundToAmountCredit
					.setSelectedItem(TransactionRounding.getRoundToLabel(TransactionRounding.getDefaultRoundingPreferenceRoundToAmountCredit()));
		}

		if (TransactionRounding.getDefaultRoundingPreferenceMethodCredit() != null)
		{
			cboApplyToCredit.setSelectedIndex(TransactionRounding.getDefaultRoundingPreferenceMethodCredit());
		}
	}

	/**
	 * The content pane and both panels use a null layout, so every component needs explicit pixel
	 * bounds inside the 790 by 471 dialog. The cash and credit panels mirror each other at x 25
	 * and x 401, with the same inner coordinates.
	 */
	private void buildGUI()
	{
		this.setTitle("Round Change & Apply to Virtual Gift Card Settings");
		this.setBounds(1, 1, 790, 471);
		contentPane.setLayout(null);
		this.setContentPane(contentPane);

		// Close calls cancel, which closes the dialog without touching TransactionRounding or the
		// database.
		final HBButton btnCancel = new HBButton("Close");

		btnCancel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				cancel();
			}
		});
		btnCancel.setBounds(432, 369, 164, 49);
		contentPane.add(btnCancel);

		HBButton btnSelect = new HBButton("OK");
		btnSelect.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		btnSelect.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 18));
		btnSelect.setBounds(603, 369, 164, 49);
		contentPane.add(btnSelect);

		HBLabel lblCharityCaption = new HBLabel(true, true, "Charity to use if customer does not have an account:");
		lblCharityCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCharityCaption.setBounds(25, 90, 169, 34);
		contentPane.add(lblCharityCaption);

		cbTransactionRoundingAllowed.setBounds(25, 20, 397, 23);
		contentPane.add(cbTransactionRoundingAllowed);
		cbEnforceRoundingCash.setBounds(25, 40, 469, 23);
		contentPane.add(cbEnforceRoundingCash);
		cbEnforceRoundingCredit.setBounds(25, 60, 469, 23);
		contentPane.add(cbEnforceRoundingCredit);

		lblCharity.setFontSize(25);
		lblCharity.setHorizontalAlignment(SwingConstants.LEFT);
		lblCharity.setBounds(204, 90, 355, 34);
		contentPane.add(lblCharity);

		// Clear and Set change only the label object. Nothing is saved until OK.
		HBButton btnClearAccount = new HBButton("Clear");
		btnClearAccount.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				accountClear();
			}
		});
		btnClearAccount.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 18));
		btnClearAccount.setBounds(569, 90, 94, 34);
		contentPane.add(btnClearAccount);

		HBButton btnSetAccount = new HBButton("Set");
		btnSetAccount.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				accountSet();
			}
		});
		btnSetAccount.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 18));
		btnSetAccount.setBounds(673, 90, 94, 34);
		contentPane.add(btnSetAccount);

		HBPanel panelCash = new HBPanel("Cash Default Settings", true);
		panelCash.setBounds(25, 146, 366, 189);
		contentPane.add(panelCash);
		panelCash.setLayout(null);

		HBLabel lblRoundingAmount = new HBLabel(true, true, "Rounding Amount");
		lblRoundingAmount.setBounds(16, 113, 121, 23);
		panelCash.add(lblRoundingAmount);
		lblRoundingAmount.setVerticalAlignment(SwingConstants.TOP);
		lblRoundingAmount.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblApplyTo = new HBLabel(true, true, "Apply To");
		lblApplyTo.setVerticalAlignment(SwingConstants.TOP);
		lblApplyTo.setHorizontalAlignment(SwingConstants.RIGHT);
		lblApplyTo.setBounds(40, 147, 97, 23);
		panelCash.add(lblApplyTo);

		cboRoundToAmountCash.setBounds(147, 113, 102, 23);
		panelCash.add(cboRoundToAmountCash);

		cboApplyToCash.setBounds(147, 147, 209, 23);
		panelCash.add(cboApplyToCash);

		cbUseDefaultsCash.setVerticalAlignment(SwingConstants.TOP);
		cbUseDefaultsCash.setBounds(20, 23, 336, 83);
		panelCash.add(cbUseDefaultsCash);

		HBPanel panelCredit = new HBPanel("Credit Default Settings", true);
		panelCredit.setLayout(null);
		panelCredit.setBounds(401, 146, 366, 189);
		contentPane.add(panelCredit);

		HBLabel lblRoundingAmountCredit = new HBLabel(true, true, "Rounding Amount");
		lblRoundingAmountCredit.setVerticalAlignment(SwingConstants.TOP);
		lblRoundingAmountCredit.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoundingAmountCredit.setBounds(16, 113, 121, 23);
		panelCredit.add(lblRoundingAmountCredit);

		HBLabel lblApplyToCredit = new HBLabel(true, true, "Apply To");
		lblApplyToCredit.setVerticalAlignment(SwingConstants.TOP);
		lblApplyToCredit.setHorizontalAlignment(SwingConstants.RIGHT);
		lblApplyToCredit.setBounds(40, 147, 97, 23);
		panelCredit.add(lblApplyToCredit);

		cboRoundToAmountCredit.setBounds(147, 113, 102, 23);
		panelCredit.add(cboRoundToAmountCredit);

		cboApplyToCredit.setBounds(147, 147, 209, 23);
		panelCredit.add(cboApplyToCredit);

		cbUseDefaultsCredit.setVerticalAlignment(SwingConstants.TOP);
		cbUseDefaultsCredit.setBounds(20, 23, 336, 83);
		panelCredit.add(cbUseDefaultsCredit);

		HBLabel lblNote = new HBLabel(true,
				"Note: Using defaults means that these will be automatically applied to accounts. Highly recommended to put a sign up notifying your customers so they aren't shocked when they find out some other way.");

		lblNote.setFontColorToYellow();
		lblNote.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNote.setBounds(25, 337, 397, 81);
		contentPane.add(lblNote);
	}

	/**
	 * Whatever the account finder returns is passed to setAccount, where null shows the
	 * placeholder.
	 */
	protected void accountSet()
	{
		HBAccount account = MiscFunctions.accountFinderSelect(user);

		this.setAccount(account);
	}

	protected void accountClear()
	{
		this.setAccount(null);
	}

	/**
	 * Shows the account's first name, or the placeholder for null. The account itself is stored as
	 * the label object so that save can retrieve it.
	 */
	private void setAccount(HBAccount account)
	{
		String displayText = "<NO CHARITY SETUP YET.>";
		boolean setTextWithToString = false;
		if (account != null)
		{
			displayText = account.getFirstName();
		}
		lblCharity.setObjectInLabel(account, setTextWithToString, displayText);
	}

	/**
	 * Steps run in order: read all controls, save the charity account, check the no-change rule,
	 * write TransactionRounding, then offer the bulk update. The charity account is written before
	 * the check, so its update stands even when the check then throws.
	 */
	private void save()
	{
		try
		{
			Utils.setWaitCursor(this);

			boolean active = cbTransactionRoundingAllowed.isSelected();
			boolean enforceCash = cbEnforceRoundingCash.isSelected();
			boolean enforceCredit = cbEnforceRoundingCredit.isSelected();
			boolean useDefaultsCash = cbUseDefaultsCash.isSelected();
			// Example: selecting the third round-to label gives index 2, so
			// ROUNDING_PREFERENCE_ROUND_TO_AMOUNTS[2] is what gets stored, not the label text.
			Integer roundToAmountCash = TransactionRounding.ROUNDING_PREFERENCE_ROUND_TO_AMOUNTS[cboRoundToAmountCash.getSelectedIndex()];
			Integer applyToCash = cboApplyToCash.getSelectedIndex();
			boolean useDefaultsCredit = cbUseDefaultsCredit.isSelected();
			Integer roundToAmountCredit = TransactionRounding.ROUNDING_PREFERENCE_ROUND_TO_AMOUNTS[cboRoundToAmountCredit.getSelectedIndex()];
			Integer applyToCredit = cboApplyToCredit.getSelectedIndex();
			HBAccount charityAccount = null;

			Object labelObject = lblCharity.getObjectInLabel();

			if (labelObject != null)
			{
				charityAccount = (HBAccount) labelObject;

				// The charity account gets fixed preferences: cash round-to 1, credit round-to 0
				// and both methods 0. These replace whatever it held before it is written with
				// updateOrInsert.
				charityAccount.setRoundingPreferenceRoundToAmountCash(1);
				charityAccount.setRoundingPreferenceRoundToAmountCredit(0);
				charityAccount.setRoundingPreferenceMethodCash(0);
				charityAccount.setRoundingPreferenceMethodCredit(0);

				charityAccount.updateOrInsert(SmokeUtils.getDB());
			}

			// Enforcement needs a fallback account. Example: active true, enforceCash true,
			// enforceCredit false and no charity selected throws, so the dialog stays open. With
			// active false, the enforce boxes pass unchecked.
			if (active && (enforceCash || enforceCredit) && charityAccount == null)
			{
				throw new ExceptionSaveProblem(
						"If you are going to enforce a policy of 'No Change',<br>then you must select an account to apply the change<br>to in case the user does not have an account.<br><br>Recommend creating a new account for your favorite charity.");
			}

			// Reached only after the check passes, so a rejected save leaves every
			// TransactionRounding setting as it was.
			TransactionRounding.setActive(active);
			TransactionRounding.setEnforceCash(enforceCash);
			TransactionRounding.setEnforceCredit(enforceCredit);
			TransactionRounding.setCharityAccount(charityAccount);
			TransactionRounding.setUseDefaultsWhenCreatingAnAccountCash(useDefaultsCash);
			TransactionRounding.setDefaultRoundingPreferenceRoundToAmountCash(roundToAmountCash);
			TransactionRounding.setDefaultRoundingPreferenceMethodCash(applyToCash);
			TransactionRounding.setUseDefaultsWhenCreatingAnAccountCredit(useDefaultsCredit);
			TransactionRounding.setDefaultRoundingPreferenceRoundToAmountCredit(roundToAmountCredit);
			TransactionRounding.setDefaultRoundingPreferenceMethodCredit(applyToCredit);

			// Must follow the setters, because applyDefaultsToExistingAccounts reads its flags and
			// values back from TransactionRounding rather than from the controls.
			this.applyDefaultsToExistingAccounts();

			Utils.setDefaultCursor(this);
			// The dialog is hidden, not closed, after a successful save.
			this.setVisible(false);
		}
		catch (ExceptionSaveProblem ex)
		{
			// Only ExceptionSaveProblem is caught here. The message is shown, the cursor is
			// restored and the dialog stays open for correction.
			Utils.showMessageError(ex);
			Utils.setDefaultCursor(this);
		}
	}

	/**
	 * Asks yes or no first. On yes, each tender whose use-defaults flag is set gets two updates,
	 * one for the method and one for the round-to amount. Only columns that are still null are
	 * filled, on rows with id above 0, so accounts with their own preferences are untouched.
	 * Example: with only the cash flag set, two cash statements run and credit columns stay as
	 * they are.
	 */
	private void applyDefaultsToExistingAccounts()
	{
		LOGGER.info("Apply Defaults to Existing Accounts");

		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Apply Defaults to Existing Accounts?",
				"Apply these defaults to existing accounts?"))
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();

			if (TransactionRounding.isUseDefaultsWhenCreatingAnAccountCash())
			{
				db.executeUpdateOrDelete(
						"update account set roundingpreferencemethodcash = " + TransactionRounding.getDefaultRoundingPreferenceMethodCash()
								+ " where roundingpreferencemethodcash is null and id > 0");
				db.executeUpdateOrDelete("update account set roundingpreferenceroundtoamountcash = "
						+ TransactionRounding.getDefaultRoundingPreferenceRoundToAmountCash()
						+ " where roundingpreferenceroundtoamountcash is null and id > 0");
			}

			if (TransactionRounding.isUseDefaultsWhenCreatingAnAccountCredit())
			{
				db.executeUpdateOrDelete("update account set roundingpreferencemethodcredit = "
						+ TransactionRounding.getDefaultRoundingPreferenceMethodCredit()
						+ " where roundingpreferencemethodcredit is null and id > 0");
				db.executeUpdateOrDelete("update account set roundingpreferenceroundtoamountcredit = "
						+ TransactionRounding.getDefaultRoundingPreferenceRoundToAmountCredit()
						+ " where roundingpreferenceroundtoamountcredit is null and id > 0");
			}
		}

		// Both log lines are written whether or not the user agreed to the update.
		LOGGER.info("Defaults applied to Existing Accounts");
	}

	/**
	 * Delegates to the parent close, so the Close button and, by the parent's name, the escape
	 * handling end the same way.
	 */
	protected void cancel()
	{
		super.close();
	}
}
