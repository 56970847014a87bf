/*
 * Collects a card number, expiry, card code, billing street number, billing zip and a card-present
 * answer from a cashier, then validates them into a CCPInput that callers read with
 * getCreditCardInformation once the dialog is hidden. Fields can be prefilled from an earlier
 * input or from a magnetic swipe, or the whole entry can be replaced by linking an existing
 * transaction. Callbacks from the number and expiry fields keep the hint and warning labels
 * current while typing. On OK, processCard decides whether card code, address and zip are
 * mandatory, possibly through an access override, then checks every field in a fixed order. Cancel
 * leaves the result null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardValidator;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeCreditCard;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * The dialog is also the callback target for its own text fields, so valueUpdated receives their
 * edits.
 */
public class DialogKeyInCreditCard extends SMoKEDialogWithEscape implements CallbackHBTextField {

	private static final long serialVersionUID = 4992047915632706383L;
	/**
	 * The panel gets a null layout in buildGUI, so every component below is placed only by its
	 * setBounds call.
	 */
	private HBPanel contentPanel = new HBPanel(new Object());

	private static final int NO = 0;
	private static final int YES = 1;
	
	/**
	 * Passed into every CCPInput this dialog builds, and compared with the card-present account id
	 * to decide whether a digital signature is needed.
	 */
	private Integer creditCardAccountId = null;
	/**
	 * Replaced by setup, by linking an existing transaction and by a successful OK, and set to
	 * null by Cancel; getCreditCardInformation returns whatever it holds last.
	 */
	private CCPInput creditCardInput = null;
	/**
	 * Not used for validation; only passed on to the swipe dialog together with accountId.
	 */
	private Double amount = null;
	private Integer accountId = null;
	
	/**
	 * The text fields are created in buildGUI, so setupGUI and setup must run after it.
	 */
	private HBTextField txtCardNumber;
	private HBTextField txtMonth;
	private HBTextField txtYear;
	private HBTextField txtAddress;
	private HBTextField txtZip;
	private HBTextField txtCardCode;
	private HBButton btnYes = new HBButton("Yes");
	private HBButton btnNo = new HBButton("No");
	/**
	 * Both card-code hints share the same bounds; updateLabels makes at most one of them visible.
	 */
	private HBLabel lblCardCodeOthers = new HBLabel(true, "3 Digit Code on Back");
	private HBLabel lblCardCodeAmex = new HBLabel(true, "AMEX: 4 Digit Code on Front");
	private HBLabel lblCardNumberInvalid = new HBLabel(true, "Card Number is invalid.");
	private HBLabel lblExpirationInvalid = new HBLabel(true, "Two digit month & year. Ex: 01 for January, 22 for 2022");
	/**
	 * Holds the YES and NO buttons under their ids so processCard can read which one is switched.
	 */
	private HBButtonGroupForHBButtonNew buttonGroup = new HBButtonGroupForHBButtonNew(null, Constants.RED, false);
	
	/**
	 * The order matters: components are built, then wired to callbacks, then filled from cci, and
	 * only then are labels updated so they match any prefilled card number.
	 */
	public DialogKeyInCreditCard(HBUser user, int creditCardAccountId, CCPInput cci, Double amount, Integer accountId) {
		super(user);
		this.creditCardAccountId = creditCardAccountId;
		this.creditCardInput = cci;
		this.amount = amount;
		this.accountId = accountId;
		buildGUI();
		setupGUI();
		setup(cci);
		updateLabels();
		// The access id here is the same one checked by SystemAccess.allowed and
		// SystemAccess.getUser in processCard.
		this.addAccesses(11);
	}

	private void setupGUI() {
		try {
			// If adding a button fails, the message is shown and construction continues.
			buttonGroup.add(YES, btnYes);
			buttonGroup.add(NO, btnNo);
		} catch (ExceptionSmokeBasic e1) {
			JOptionPane.showMessageDialog(this, e1.getMessage());
		}
		lblCardNumberInvalid.setVisible(false);
		lblCardNumberInvalid.setFontColorToRed();
		lblCardCodeOthers.setVisible(false);
		lblCardCodeOthers.setFontColorToYellow();
		lblCardCodeAmex.setVisible(false);
		lblCardCodeAmex.setFontColorToYellow();
		lblExpirationInvalid.setVisible(false);
		lblExpirationInvalid.setFontColorToRed();
		// Each field registers with its own hashCode as the id, and valueUpdated compares against
		// those ids to route events; card code, address and zip do not register, so they trigger
		// no live updates.
		txtCardNumber.setCallback(txtCardNumber.hashCode(), this);
		txtMonth.setCallback(txtMonth.hashCode(), this);
		txtYear.setCallback(txtYear.hashCode(), this);
	}

	/**
	 * Copies only the non-empty values of cci into the fields, so values already typed stay when
	 * the new input lacks them.
	 */
	private void setup(CCPInput cci) {
		this.creditCardInput = cci;
		if (creditCardInput != null) {
			if (creditCardInput.getCardNumber() != null && creditCardInput.getCardNumber().length() > 0) {
				txtCardNumber.setText(creditCardInput.getCardNumber());
			}
			if (creditCardInput.getCardCode() != null && creditCardInput.getCardCode().length() > 0) {
				txtCardCode.setText(creditCardInput.getCardCode());
			}
			if (creditCardInput.getAvsStreet() != null && creditCardInput.getAvsStreet().length() > 0) {
				txtAddress.setText(creditCardInput.getAvsStreet());
			}
			if (creditCardInput.getAvsZip() != null && creditCardInput.getAvsZip().length() > 0) {
				txtZip.setText(creditCardInput.getAvsZip());
			}
			if (creditCardInput.getCardExpirationDate() != null) {
				// The stored expiry is read as MMYY; for example "0327" puts "03" in the month
				// field and "27" in the year field, and any other length leaves both fields
				// untouched.
				if (creditCardInput.getCardExpirationDate().length() == 4) {
					txtMonth.setText(creditCardInput.getCardExpirationDate().substring(0,2));
					txtYear.setText(creditCardInput.getCardExpirationDate().substring(2,4));
				}
			}
			// Switches exactly one of the two buttons from the stored flag, so a prefilled input
			// always answers the present question.
			if (creditCardInput.getCardPresent()) {
				btnYes.setSwitched(true);
			}
			else {
				btnNo.setSwitched(true);
			}
		}
	}

	private void buildGUI() {
		setUndecorated(true);
		setTitle("Manual Credit Card Key In");
		setBounds(100, 100, 835, 864);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCard();
			}
		});
		btnOk.setBounds(587, 700, 223, 138);
		contentPanel.add(btnOk);
		// Pressing Enter runs processCard just like clicking OK.
		rootPane.setDefaultButton(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(354, 700, 223, 138);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		txtCardNumber = new HBTextField("Card Number", true, 15, 16, false, true);
		txtCardNumber.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtCardNumber.setBounds(122, 101, 393, 54);
		contentPanel.add(txtCardNumber);
		txtCardNumber.setColumns(10);

		txtMonth = new HBTextField("Expiration Month", true, 2, 2, false, true);
		txtMonth.setHorizontalAlignment(SwingConstants.CENTER);
		txtMonth.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtMonth.setColumns(10);
		txtMonth.setBounds(122, 167, 76, 54);
		contentPanel.add(txtMonth);

		txtYear = new HBTextField("Expiration Year", true, 2, 2, false, true);
		txtYear.setHorizontalAlignment(SwingConstants.CENTER);
		txtYear.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtYear.setColumns(10);
		txtYear.setBounds(208, 166, 76, 54);
		contentPanel.add(txtYear);

		txtAddress = new HBTextField("Street Address", true, 1, null, false, true);
		txtAddress.setHorizontalAlignment(SwingConstants.CENTER);
		txtAddress.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtAddress.setColumns(10);
		txtAddress.setBounds(122, 296, 182, 54);
		contentPanel.add(txtAddress);

		txtZip = new HBTextField("Zip Code", true, 5, 5, false, true);
		txtZip.setHorizontalAlignment(SwingConstants.CENTER);
		txtZip.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtZip.setColumns(10);
		txtZip.setBounds(122, 361, 182, 54);
		contentPanel.add(txtZip);

		txtCardCode = new HBTextField("Card Code", true, 3, 4, false, true);
		txtCardCode.setHorizontalAlignment(SwingConstants.CENTER);
		txtCardCode.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtCardCode.setColumns(10);
		txtCardCode.setBounds(122, 231, 124, 54);
		contentPanel.add(txtCardCode);

		HBLabel lblCreditCardNumber = new HBLabel(true, true, "Credit<br>Card #");
		lblCreditCardNumber.setFontSize(20);
		lblCreditCardNumber.setForeground(Color.WHITE);
		lblCreditCardNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCreditCardNumber.setBounds(26, 101, 86, 54);
		contentPanel.add(lblCreditCardNumber);

		HBLabel lblexpDatemmYy = new HBLabel(true, true, "Exp Date<br>MM YY");
		lblexpDatemmYy.setFontSize(20);
		lblexpDatemmYy.setForeground(Color.WHITE);
		lblexpDatemmYy.setHorizontalAlignment(SwingConstants.RIGHT);
		lblexpDatemmYy.setBounds(10, 166, 100, 54);
		contentPanel.add(lblexpDatemmYy);

		HBLabel lblhouseAddress = new HBLabel(true, true, "Billing House<br>Address");
		lblhouseAddress.setFontSize(20);
		lblhouseAddress.setForeground(Color.WHITE);
		lblhouseAddress.setVerticalAlignment(SwingConstants.TOP);
		lblhouseAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblhouseAddress.setBounds(26, 296, 86, 54);
		contentPanel.add(lblhouseAddress);

		HBLabel lblbillingZipCode = new HBLabel(true, true, "Billing<br>Zip Code");
		lblbillingZipCode.setFontSize(20);
		lblbillingZipCode.setForeground(Color.WHITE);
		lblbillingZipCode.setVerticalAlignment(SwingConstants.TOP);
		lblbillingZipCode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblbillingZipCode.setBounds(26, 361, 86, 54);
		contentPanel.add(lblbillingZipCode);

		HBLabel lblCvvcvcCode = new HBLabel(true, true, "Card<br>Code");
		lblCvvcvcCode.setFontSize(20);
		lblCvvcvcCode.setForeground(Color.WHITE);
		lblCvvcvcCode.setVerticalAlignment(SwingConstants.TOP);
		lblCvvcvcCode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCvvcvcCode.setBounds(26, 231, 86, 54);
		contentPanel.add(lblCvvcvcCode);

		HBLabel lblExMain = new HBLabel(true, true, "Ex: 4453 Main St.<br>Input '4453'");
		lblExMain.setFontSize(20);
		lblExMain.setForeground(Color.WHITE);
		lblExMain.setVerticalAlignment(SwingConstants.TOP);
		lblExMain.setHorizontalAlignment(SwingConstants.RIGHT);
		lblExMain.setBounds(314, 296, 161, 54);
		contentPanel.add(lblExMain);

		lblCardCodeAmex.setFontSize(20);
		lblCardCodeAmex.setForeground(Color.WHITE);
		lblCardCodeAmex.setVerticalAlignment(SwingConstants.TOP);
		lblCardCodeAmex.setBounds(256, 231, 293, 54);
		contentPanel.add(lblCardCodeAmex);
		
		lblCardNumberInvalid.setFontSize(20);
		lblCardNumberInvalid.setForeground(Constants.RED);
		lblCardNumberInvalid.setVerticalAlignment(SwingConstants.TOP);
		lblCardNumberInvalid.setBounds(294, 166, 221, 25);
		contentPanel.add(lblCardNumberInvalid);
		
		lblExpirationInvalid.setFontSize(20);
		lblExpirationInvalid.setForeground(Constants.RED);
		lblExpirationInvalid.setVerticalAlignment(SwingConstants.TOP);
		lblExpirationInvalid.setBounds(294, 196, 516, 25);
		contentPanel.add(lblExpirationInvalid);
		
		HBButton btnInput = new HBButton("Find & Link<br>Existing<br>Transaction");
		btnInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hands the search to SmokeUtils.creditCardFindAndLinkExistingTransaction rather
				// than reading the typed fields.
				getLastFour();
			}
		});
		btnInput.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnInput.setBounds(23, 700, 161, 138);
		contentPanel.add(btnInput);
		
		HBLabel label = new HBLabel(true, true, "Is the card<br>physically<br>present?");
		label.setFontSize(20);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setForeground(Color.WHITE);
		label.setBounds(10, 426, 102, 91);
		contentPanel.add(label);
		
		HBLabel label_1 = new HBLabel("Manually Key In Card Information");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setForeground(Color.WHITE);
		label_1.setFontSize(35);
		label_1.setBounds(26, 25, 784, 65);
		contentPanel.add(label_1);
		btnYes.setBounds(122, 426, 223, 138);
		contentPanel.add(btnYes);
		btnNo.setBounds(355, 426, 223, 138);
		contentPanel.add(btnNo);
		
		HBButton btnSwipe = new HBButton("Swipe");
		btnSwipe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useMagStripReader();
			}
		});
		btnSwipe.setBounds(525, 101, 139, 54);
		contentPanel.add(btnSwipe);
		
		lblCardCodeOthers.setVerticalAlignment(SwingConstants.TOP);
		lblCardCodeOthers.setForeground(Color.WHITE);
		lblCardCodeOthers.setFontSize(20);
		lblCardCodeOthers.setBounds(256, 231, 293, 54);
		contentPanel.add(lblCardCodeOthers);
		// Gives the card number field the focus when the window opens.
		Utils.setFocusForWindowOnOpen(this, txtCardNumber);
	}

	/**
	 * Recomputes the required card-code length from the typed number each time the number changes,
	 * and shows the matching hint.
	 */
	protected void updateLabels() {
		String number = txtCardNumber.getText().trim();
		int cardCodeLength = CreditCardValidator.getCardCodeLength(number);
		// Setting min and max to the same value makes the card code field demand exactly that many
		// characters.
		txtCardCode.setMin(cardCodeLength);
		txtCardCode.setMax(cardCodeLength);
		lblCardCodeOthers.setVisible(cardCodeLength == 3);
		lblCardCodeAmex.setVisible(cardCodeLength == 4);
		try {
			// The invalid-number warning follows the validator's verdict on the trimmed number.
			lblCardNumberInvalid.setVisible(!CreditCardValidator.isValid(number));
		}
		catch (Exception e) {
			// When the validator throws, the warning is shown only if something was typed; an
			// empty field leaves the label as it was.
			if (number.length() > 0) {
				lblCardNumberInvalid.setVisible(true);	
			}
		}
	}

	protected void useMagStripReader() {
		try {
			// Always opens the swipe dialog against the card-present account id, whatever
			// creditCardAccountId this dialog was given.
			DialogSwipeCreditCard d = new DialogSwipeCreditCard(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, amount, user, accountId, null, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			CCPInput cci = d.getCreditCardInput();
			// A null result from the swipe dialog leaves the current fields and input unchanged;
			// otherwise setup both fills the fields and adopts the swiped input, whose signatures
			// processCard later carries over.
			if (cci != null) {
				setup(cci);
			}
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Replaces the current input with the linked transaction's input; the dialog hides only when
	 * one was found, otherwise it stays open for manual entry.
	 */
	protected void getLastFour() {
		creditCardInput = SmokeUtils.creditCardFindAndLinkExistingTransaction(this, user, creditCardAccountId);
		if (creditCardInput != null) {
			setVisible(false);
		}
	}

	@Override
	protected void close() {
		// Clearing the input first makes Cancel look like no result to callers of
		// getCreditCardInformation.
		this.creditCardInput = null;
		setVisible(false);
	}
	
	/**
	 * Every check reports failure by throwing ExceptionSaveProblem, caught at the end, so the
	 * first failing check ends the attempt and the dialog stays open for corrections.
	 */
	protected void processCard() {
		try {
			// Clears any error colouring from the previous attempt before validating again.
			txtCardNumber.setColorSchemeValid();
			txtMonth.setColorSchemeValid();
			txtYear.setColorSchemeValid();
			txtCardCode.setColorSchemeValid();
			txtAddress.setColorSchemeValid();
			txtZip.setColorSchemeValid();
			// The requirement is dropped only when one of card code, address or zip is blank and
			// either the current user already holds access 11, or the cashier agrees to the
			// override prompt and SystemAccess.getUser(11) returns a user; declining or getting
			// null keeps the requirement.
			boolean requireCAVVAddress = true;
			//If an address is missing, go through an override.
			if (txtAddress.getText().trim().length() == 0 || txtCardCode.getText().trim().length() == 0 || txtZip.getText().trim().length() == 0) {
				//If this user can't already issue the override.
				HBAccess a = SystemAccess.allowed(11, user);
				if (!a.isTrue()) {
					int fb = JOptionPane.showConfirmDialog(this, 
							"You did not include address information.\n" +
							"\n" +
							"This requires an override to be able to process due to fraud issues.\n" +
							"\n" +
							"Override?", "Override?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (fb == JOptionPane.YES_OPTION) {
						//Override the CAVV
						HBUser userWithAccess = SystemAccess.getUser(11);
						if (userWithAccess != null) {
							requireCAVVAddress = false;
						}
					}
				}
				else {
					requireCAVVAddress = false;
				}
			}
			// These flags make validateString reject a blank card code, address or zip while the
			// requirement holds.
			txtCardCode.setRequireValue(requireCAVVAddress);
			txtAddress.setRequireValue(requireCAVVAddress);
			txtZip.setRequireValue(requireCAVVAddress);
			txtCardCode.setThrowError(requireCAVVAddress);
			txtAddress.setThrowError(requireCAVVAddress);
			txtZip.setThrowError(requireCAVVAddress);
			// Fields are validated top to bottom, so the first bad field is the one reported.
			String number = txtCardNumber.validateString();
			String month = txtMonth.validateString();
			String year = txtYear.validateString();
			String cardCode = txtCardCode.validateString();
			String address = txtAddress.validateString();  //When no override access, it throws an Exception if it fails validation
			String zip = txtZip.validateString();  //When no override access, it throws an Exception if it fails validation
			// Computed from the validated number so the card-code length check below matches the
			// number actually submitted.
			int cardCodeLength = CreditCardValidator.getCardCodeLength(number);
			boolean accepted;
			try {
				accepted = CreditCardValidator.isValid(number);
			}
			catch (Exception e) {
				// A validator exception is turned into ExceptionSaveProblem so the outer catch
				// reports it like any other input error.
				throw new ExceptionSaveProblem(e.getMessage());
			}
			if (accepted) {
				// The current year reduced to two digits; if it comes to 25, input "24" is
				// rejected with "greater than 24", while "25" or later passes this check.
				int thisYear = new DateTime().getYear() - 2000;
				int y = 1;
				try {
					if (year.length() != 2) {
						throw new ExceptionSaveProblem("Year must be 2 digits greater than " + (thisYear-1) + ".", txtYear);	
					}
					// A value such as "2a" throws NumberFormatException, which the catch below
					// reports with the same year message.
					y = Integer.parseInt(year);
					if (y < thisYear) {
						throw new ExceptionSaveProblem("Year must be 2 digits greater than " + (thisYear-1) + ".", txtYear);
					}
				}
				catch (NumberFormatException ex) {
					throw new ExceptionSaveProblem("Year must be 2 digits greater than " + (thisYear-1) + ".", txtYear);
				}
				int m = 1;
				try {
					// Parsing runs before the length check, so "7" passes parsing but fails on
					// length, and "13" fails on range.
					m = Integer.parseInt(month);
					if (month.length() != 2) {
						throw new ExceptionSaveProblem("Month must be 2 digits between 01 to 12.", txtMonth);
					}
					if (m < 1 || m > 12) {
						throw new ExceptionSaveProblem("Month must be 2 digits between 01 to 12.", txtMonth);
					}
				}
				catch (NumberFormatException ex) {
					throw new ExceptionSaveProblem("Month must be 2 digits between 01 to 12.", txtMonth);
				}
				// The expiry year is rebuilt as y plus 2000; the card counts as expired only once
				// now is after the end of the interval for that month.
				HBInterval expDate = Month.getInterval(y+2000, m);
				if (new DateTime().isAfter(expDate.getEndMillis())) {
					throw new ExceptionSaveProblem("This card is expired.", txtYear);
				}
				// With the requirement in force, card code, address and zip must all be present
				// and numeric.
				if (requireCAVVAddress) {
					try {
						// parseInt only checks that the text is a number, while the length comes
						// from the string itself, so a code like "012" still counts as three
						// digits.
						Integer.parseInt(cardCode);
						if (cardCode.length() != cardCodeLength) {
							throw new ExceptionSaveProblem("Card code must be a " + cardCodeLength + " digit number.<br><br>Located on front for AMEX, and back for other cards.", txtCardCode);	
						}
					}
					catch (NumberFormatException ex) {
						throw new ExceptionSaveProblem("Card code must be a " + cardCodeLength + " digit number.<br><br>Located on front for AMEX, and back for other cards.", txtCardCode);
					}
					try {
						// The address must be only digits; "4453" passes and "4453 Main" is
						// rejected.
						Integer.parseInt(address);
					}
					catch (NumberFormatException ex) {
						throw new ExceptionSaveProblem("Street address should be just the numeric<br>portion of the billing address.", txtAddress);
					}
					try {
						// The zip must be exactly five characters and numeric; "1234" fails on
						// length and "1234a" fails on parsing.
						if (zip.length() != 5) {
							throw new ExceptionSaveProblem("Zip code must the 5 digit billing zip.", txtZip);
						}
						Integer.parseInt(zip);
					}
					catch (NumberFormatException ex) {
						throw new ExceptionSaveProblem("Zip code must the 5 digit billing zip.", txtZip);
					}
				}
				else {
					// Without the requirement, the card code is checked only when it was returned
					// or its field holds text, using the raw field text.
					if ((cardCode == null && txtCardCode.getText().length() > 0) || cardCode != null) {
						try {
							Integer.parseInt(txtCardCode.getText());
							if (txtCardCode.getText().length() != cardCodeLength) {
								throw new ExceptionSaveProblem("Card code must be a " + cardCodeLength + " digit number.<br><br>Located on front for AMEX, and back for other cards.", txtCardCode);
							}
						}
						catch (NumberFormatException ex) {
							throw new ExceptionSaveProblem("Card code must be a " + cardCodeLength + " digit number.<br><br>Located on front for AMEX, and back for other cards.", txtCardCode);
						}
					}
					
					// Same rule for the address: it is checked only when returned or typed.
					if ((address == null && txtAddress.getText().length() > 0) || address != null) {
						try {
							Integer.parseInt(address);
						}
						catch (NumberFormatException ex) {
							throw new ExceptionSaveProblem("Street address should be just the numeric<br>portion of the billing address.", txtAddress);
						}
					}
					// Same rule for the zip: it is checked only when returned or typed.
					if ((zip == null && txtZip.getText().length() > 0) || zip != null) {
						try {
							if (zip.length() != 5) {
								throw new ExceptionSaveProblem("Zip code must the 5 digit billing zip.", txtZip);
							}
							Integer.parseInt(zip);
						}
						catch (NumberFormatException ex) {
							throw new ExceptionSaveProblem("Zip code must the 5 digit billing zip.", txtZip);
						}
					}
				}

				// No switched button means the present question was never answered, which blocks
				// processing.
				if (buttonGroup.getSwitchedButtonId() == null) {
					throw new ExceptionSaveProblem("Must select if the card is physically present or not.");
				}
				else {
					boolean physicallyPresent = BooleanUtils.toBoolean(buttonGroup.getSwitchedButtonId().intValue());
					// A signature is needed only when the card is not present and this dialog runs
					// against the card-present account id.
					boolean requireDS = !physicallyPresent && creditCardAccountId != null && creditCardAccountId == Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
					Collection<DigitalSignature> dsArray = new ArrayList<DigitalSignature>();
					// Signatures already on the current input, such as one adopted from a swipe,
					// are kept and copied onto the new input below.
					if (creditCardInput != null) {
						dsArray = creditCardInput.getDigitalSignatures();
					}
					if (requireDS) {
						// A declined or empty signature yields null, which aborts processing and
						// leaves the dialog open.
						DialogDigitalSignature d = new DialogDigitalSignature(user, DigitalSignature.TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, null, false);
						d.setLocationRelativeTo(this);
						d.setVisible(true);
						DigitalSignature ds = d.getDigitalSignature();
						if (ds == null) {
							throw new ExceptionSaveProblem("Transaction not processed.");
						}
						else {
							dsArray.add(ds);
						}
					}
					// month plus year gives the MMYY form that setup splits when an input is shown
					// again.
					creditCardInput = new CCPInput(creditCardAccountId, number, month + year, address, zip, cardCode, physicallyPresent);
					for (DigitalSignature ds : dsArray) {
						creditCardInput.addDigitalSignature(ds);
					}
					// Hiding the dialog with creditCardInput set is how a successful entry is
					// handed back to the caller.
					setVisible(false);
				}
			}
			else {
				// An invalid number is reported here rather than through an exception, and the
				// dialog stays open.
				JOptionPane.showMessageDialog(this, "Credit card number is not valid.");
			}
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	public CCPInput getCreditCardInformation() {
		return creditCardInput;
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (id == txtCardNumber.hashCode()) {
			updateLabels();
		}
		else if (id == txtMonth.hashCode() || id == txtYear.hashCode()) {
			lblExpirationInvalid.setVisible(!inputValid);
		}
	}
}
