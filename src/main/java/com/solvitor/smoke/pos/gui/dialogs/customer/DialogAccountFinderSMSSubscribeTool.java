/*
 * A Swing dialog that walks a staff user through the SMS enrollment requirements for one customer
 * account. These are a birthday taken from an ID scan, a phone number that is a mobile, recorded
 * SMS consent, and the current enrollment status, each shown as one row of value label, action
 * button and message. The constructor places every widget with fixed bounds and then, when a user
 * is given, loads the account into the rows. Most button handlers change the account through the
 * shared database handle and the user's id, then redraw their own row and the enrollment row.
 * Callers can read back the account and whether a birthday was newly obtained, and whether by
 * scanner.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.CellProvider;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.AccountBirthdayScans;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.AccountBirthdayMethodDetails;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogAccountFinderSMSSubscribeTool extends SMoKEDialog {

	private static final long serialVersionUID = 3221325207108276003L;

	/**
	 * Fetched once per dialog and passed to the provider, consent and enrollment calls.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Replaced by setAccount; most handlers below dereference it without a null check, so they
	 * expect an account to be loaded.
	 */
	private HBAccount account = null;
	/**
	 * The panel gets a null layout in buildGUI, so every child needs explicit bounds to appear.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());

	private HBButton btnSMSConsent = new HBButton("Get<br>Consent");
	private HBButton btnRefreshStatus = new HBButton("Refresh Status");
	private HBLabel lblNumber;
	private HBLabel lblName;
	private HBButton btnBirthdayBypassScanRequirement = new HBButton("Bypass<br>Scan<br>Requirement<br>ADMIN ONLY");
	private HBButton btnOK;
	/**
	 * Placeholder text only; updateBirthday replaces it with the account's birthday text.
	 */
	private HBLabel txtBirthday = new HBLabel("12-12-1900");
	private HBButton btnAddBirthday = new HBButton("Scan Birthday");
	/**
	 * Both flags are cleared at the start of adjustBirthday and set only when that scan returns a
	 * result.
	 */
	private boolean birthdayNewlyObtained = false;
	private boolean birthdayNewlyObtainedViaScanner = false;
	private HBLabel lblBirthdayMessage = new HBLabel(true, "Birthday Message<br>Line 2<br>Line 3");
	private HBLabel lblMessageSMSConsent = new HBLabel(true, "SMS Consent Message<br>Line 2<br>Line 3");
	private HBLabel lblConsent = new HBLabel("???");
	private HBLabel lblNumberIsACell = new HBLabel("???");
	private HBLabel lblMessageIsACellPhone = new HBLabel(true, "Is a Cell Message<br>Line 2<br>Line 3");
	private HBLabel lblEnrollment = new HBLabel("STATUS");
	private HBButton btnSendWelcomeText = new HBButton("Send SMS<br>Invitation");
	private HBLabel lblMessageEnrollment = new HBLabel(true, "Enrollment Message<br>Line 2<br>Line 3");
	private HBButton btnRetrieveProvider = new HBButton("Retrive<br>Provider");

	/**
	 * buildGUI always runs, but loading the account needs the user for ids and permission checks,
	 * so with a null user the rows keep their placeholder text.
	 */
	public DialogAccountFinderSMSSubscribeTool(
			HBUser user,
			HBAccount account) {
		super(user);
		this.account = account;
		this.buildGUI();
		if (user != null) {
			setupGUI();
		}
	}

	/**
	 * Rows sit at y 142 (birthday), 203 (cell phone), 263 (consent) and 323 (enrollment). Columns
	 * are caption at x 10–20, value at 107, action button at 386 and message at 494, with Refresh
	 * and Close sharing the bottom band.
	 */
	private void buildGUI() {
		this.setBounds(100, 100, 1073, 545);
		this.setTitle("SMS Module Subscribe Tool");
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		this.contentPanel.setLayout(null);

		this.lblNumber = new HBLabel("000-000-0000");
		this.lblNumber.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblNumber.setFont(new Font("Tahoma", Font.PLAIN, 35));
		this.lblNumber.setBounds(20, 82, 1014, 49);
		this.contentPanel.add(this.lblNumber);

		this.lblName = new HBLabel("<CUSTOMER NAME>");
		this.lblName.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblName.setFont(new Font("Tahoma", Font.PLAIN, 35));
		this.lblName.setBounds(20, 22, 1014, 49);
		this.contentPanel.add(this.lblName);
		this.txtBirthday.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtBirthday.setFont(new Font("Tahoma", Font.PLAIN, 40));
		this.txtBirthday.setBounds(107, 142, 269, 49);
		this.contentPanel.add(this.txtBirthday);
		this.btnAddBirthday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustBirthday();
			}
		});

		this.btnAddBirthday.setFont(new Font("Tahoma", Font.PLAIN, 24));
		this.btnAddBirthday.setBounds(386, 142, 98, 49);
		this.contentPanel.add(this.btnAddBirthday);

		HBLabel lblBirthday = new HBLabel(true, true, "Birthday");
		lblBirthday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBirthday.setBounds(20, 142, 77, 49);
		this.contentPanel.add(lblBirthday);
		this.btnOK = new HBButton("Close");
		this.btnOK.setBounds(494, 385, 540, 95);
		this.contentPanel.add(this.btnOK);
		this.btnOK.setFontSize(42);
		this.btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okClicked();
			}
		});
		this.btnOK.setActionCommand("OK");
		// Pressing Enter anywhere in the dialog triggers Close.
		this.getRootPane().setDefaultButton(this.btnOK);
		this.lblBirthdayMessage.setBounds(494, 142, 540, 51);
		this.contentPanel.add(this.lblBirthdayMessage);

		HBLabel lblBirthday_1 = new HBLabel(true, true, "Consent to<br>Receive SMS");
		lblBirthday_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBirthday_1.setBounds(10, 263, 87, 49);
		this.contentPanel.add(lblBirthday_1);
		this.lblConsent.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblConsent.setFont(new Font("Tahoma", Font.PLAIN, 40));
		this.lblConsent.setBounds(107, 263, 269, 49);
		this.contentPanel.add(this.lblConsent);
		this.btnSMSConsent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustSMSConsent();
			}
		});
		this.btnSMSConsent.setSmallButton();
		this.btnSMSConsent.setBounds(386, 263, 98, 49);
		this.contentPanel.add(this.btnSMSConsent);
		this.lblMessageSMSConsent.setBounds(494, 263, 540, 51);
		this.contentPanel.add(this.lblMessageSMSConsent);

		HBLabel lblBirthday_1_1 = new HBLabel(true, true, "Number<br>is a<br>Cell Phone");
		lblBirthday_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBirthday_1_1.setBounds(10, 203, 87, 49);
		this.contentPanel.add(lblBirthday_1_1);
		this.lblNumberIsACell.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblNumberIsACell.setFont(new Font("Tahoma", Font.PLAIN, 40));
		this.lblNumberIsACell.setBounds(107, 203, 269, 49);
		this.contentPanel.add(this.lblNumberIsACell);

		this.btnRetrieveProvider.setSmallButton();
		this.btnRetrieveProvider.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustNumberType();
			}
		});
		this.btnRetrieveProvider.setBounds(386, 203, 98, 49);
		this.contentPanel.add(this.btnRetrieveProvider);
		this.lblMessageIsACellPhone.setBounds(494, 203, 540, 51);
		this.contentPanel.add(this.lblMessageIsACellPhone);

		HBLabel lblBirthday_1_2 = new HBLabel(true, true, "Current<br>Enrollment");
		lblBirthday_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBirthday_1_2.setBounds(10, 323, 87, 49);
		this.contentPanel.add(lblBirthday_1_2);
		this.lblEnrollment.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblEnrollment.setFont(new Font("Tahoma", Font.PLAIN, 40));
		this.lblEnrollment.setBounds(107, 323, 269, 49);
		this.contentPanel.add(this.lblEnrollment);
		this.btnSendWelcomeText.setSmallButton();
		this.btnSendWelcomeText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendWelcomeTextToAccount();
			}
		});
		this.btnSendWelcomeText.setBounds(386, 323, 98, 49);
		this.contentPanel.add(this.btnSendWelcomeText);
		this.lblMessageEnrollment.setBounds(494, 323, 540, 51);
		this.contentPanel.add(this.lblMessageEnrollment);
		this.btnRefreshStatus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshStatus();
			}
		});
		this.btnRefreshStatus.setFontSize(42);
		this.btnRefreshStatus.setActionCommand("OK");
		this.btnRefreshStatus.setBounds(20, 385, 464, 95);
		this.contentPanel.add(this.btnRefreshStatus);
		this.btnBirthdayBypassScanRequirement.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bypassScanRequirement();
			}
		});
		this.btnBirthdayBypassScanRequirement.setFontSize(16);
		this.btnBirthdayBypassScanRequirement.setBounds(873, 22, 161, 109);
		this.contentPanel.add(this.btnBirthdayBypassScanRequirement);
	}

	/**
	 * Asks for confirmation first because the lookup is billable; answering no changes nothing. On
	 * yes, the stored provider is cleared and a new provider lookup runs only if the account then
	 * reports that provider and type are needed. Afterwards the cell-phone row and enrollment row
	 * are redrawn from the updated account.
	 */
	protected void adjustNumberType() {
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Try again?",
				"TORO has already retrieved details on this number<br>"
						+ "and determined that it is NOT a cell phone.<br><br>"
						+ "TORO can check it again, but it will most likely<br>"
						+ "get the same result. Recommendation is to check with<br>"
						+ "customer and try a different phone number.<br><br>"
						+ "This is a billable item.<br><br>"
						+ "Do you want to proceed?")) {
			// Clearing comes before the check below, so the decision to look up is made against
			// the cleared provider.
			account.setCellProvider(db, null);
			if (account.cellProviderAndTypeNeeded()) {
				account.updatePhoneNumberProvider(db, user.getId(), true);
			}
			updateNumberType();
			updateSMSStatus(account);
		}
	}

	/**
	 * Starts from red and switches to green only for a mobile number, naming its provider in the
	 * message.
	 */
	private void updateNumberType() {
		Color c = Constants.RED;
		boolean isMobile = account.numberIsMobile();
		// Non-mobile numbers get the retrieve button so staff can retry; for mobile numbers only
		// admins see it (see below).
		this.btnRetrieveProvider.setVisible(!isMobile);
		if (isMobile) {
			this.lblNumberIsACell.setText("YES");
			this.lblMessageIsACellPhone.setText(true,
					"This is a mobile number with "
							+ CellProvider.getProviderById(account.getCellProvider())
							+ "! Good to go!");
			c = Constants.GREEN;
		} else {
			this.lblNumberIsACell.setText("NO");
			this.lblMessageIsACellPhone.setText(true,
					"This phone number is NOT a Cell Phone.<br>"
							+ "Recommendation: Go to previous screen and update to a cell phone number for the Customer.");
		}

		this.lblNumberIsACell.setBackground(c);
		// Applied after the mobile check, so admins can re-run the lookup even on a number already
		// known to be mobile.
		if (this.user.isAdminUser()) {
			this.btnRetrieveProvider.setVisible(true);
		}
	}

	/**
	 * With consent on record, revoking needs two yes answers in a row, then both revokes consent
	 * and opts the account out. Without consent, the customer consent dialog decides. Either way
	 * the consent and enrollment rows are redrawn, even when nothing changed.
	 */
	protected void adjustSMSConsent() {
		if (account.isSmsConsentToReceive(user.getId())) {
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Revoke Consent?", "Are you wanting to revoke SMS Consent?")) {
				if (Utils.getUserResponseYesTrueOrNoFalse(this, "Revoke Consent?", "Are you REALLY SURE you want to revoke SMS Consent?")) {
					account.revokeSmsConsentToReceive(db, user.getId());
					account.optOut(user.getId(), "Customer Requested");
				}
			}
		} else {
			DialogAccountFinderSMSSubscribeToolConsentForSMSFromCustomer d = new DialogAccountFinderSMSSubscribeToolConsentForSMSFromCustomer(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Read once setVisible returns and written as given, so a false answer is also stored
			// on the account.
			boolean consented = d.isConsented();
			account.setSmsConsentToReceive(db, user.getId(), consented);
		}
		updateSMSConsent();
		updateSMSStatus(account);
	}

	/**
	 * Returns whether SMSModule reported the invitation as sent; on false nothing on screen
	 * changes. On success the enrollment part of the requirements is reset and redrawn, then the
	 * row is overwritten with INVITED on yellow and Refresh is shown, so the staff user can pull
	 * the new status after the customer replies.
	 */
	protected boolean sendWelcomeTextToAccount() {
		boolean welcomeSent = SMSModule.sendWelcomeText(this, user, account);
		if (welcomeSent) {
			this.account.resetSMSRequirementsEnrollment(user.getId());
			this.updateSMSStatus(this.account);
			// Must follow updateSMSStatus; otherwise the redraw would replace the INVITED text and
			// colour.
			this.lblEnrollment.setText(true, "INVITED");
			this.lblMessageEnrollment.setText(true, "Customer Invited. Wait 2-3 seconds and click REFRESH.");
			this.lblEnrollment.setBackground(Constants.YELLOW);
			this.btnRefreshStatus.setVisible(true);
		}
		return welcomeSent;
	}

	protected void okClicked() {
		Utils.setDefaultCursor(this);
		super.close();
	}

	/**
	 * Refresh starts hidden; updateSMSStatus, reached through setAccount, shows it again when the
	 * account is not enrolled.
	 */
	private void setupGUI() {
		this.btnRefreshStatus.setVisible(false);
		this.btnAddBirthday.setSmallButton();
		this.btnBirthdayBypassScanRequirement.setVisible(user.isDevOrAdminUser());
		this.setAccount(this.account);
	}

	public boolean isBirthdayNewlyObtained() {
		return this.birthdayNewlyObtained;
	}

	public boolean isBirthdayNewlyObtainedViaScanner() {
		return this.birthdayNewlyObtainedViaScanner;
	}

	/**
	 * Uses the birthday already on the account if there is one; otherwise runs the same ID scan
	 * flow as adjustBirthday. The result is saved through setBirthdayAsScanned, however it was
	 * obtained. Unlike adjustBirthday, it leaves the two newly-obtained flags and the enrollment
	 * row untouched.
	 */
	protected void bypassScanRequirement() {
		DateTime birthday = this.account.getBirthday();

		if (birthday == null) {
			IDScanResultAndAccount resultAndAccount = SmokeUtils.getBirthday(user, null, this, "Obtaining customer age",
					"Scanning ID for Birthday...", true);
			// A cancelled scan or one with no result leaves birthday null, so nothing is saved.
			if (resultAndAccount != null) {
				IDScanResult result = resultAndAccount.getResult();

				if (null != result) {
					// Age checks only warn; the birthday is still saved. For example, with a first
					// restriction age of 21 and a scanned age of 19 the warning reads "Must be 21
					// years old. They are 19." and the flow continues.
					if (SMoKEMetaData.getAgeRestriction1Age() != null &&
							result.getAge() < SMoKEMetaData.getAgeRestriction1Age()) {
						Utils.showMessageWarning(this, "THIS PERSON IS NOT OLD ENOUGH TO PURCHASE " +
								SMoKEMetaData.getAgeRestriction1Title().toUpperCase() + "!<br><br>Must be " +
								SMoKEMetaData.getAgeRestriction1Age() + " years old. They are " +
								result.getAge() + ".");
					}

					// Checked separately from the first restriction, so an underage customer can
					// see two warnings in a row.
					if (SMoKEMetaData.getAgeRestriction2Age() != null &&
							result.getAge() < SMoKEMetaData.getAgeRestriction2Age()) {
						Utils.showMessageWarning(this, "THIS PERSON IS NOT OLD ENOUGH TO PURCHASE " +
								SMoKEMetaData.getAgeRestriction1Title().toUpperCase() + "<br><br>Must be " +
								SMoKEMetaData.getAgeRestriction2Age() + " years old. They are " +
								result.getAge() + ".");
					}

					// Rebuilt from year, month and day with hour and minute 0, so any time of day
					// in the scan result is dropped and the birthday is midnight of that date in
					// the default time zone.
					birthday = new DateTime(
							result.getDateTime().getYear(),
							result.getDateTime().getMonthOfYear(),
							result.getDateTime().getDayOfMonth(),
							0, 0);
				}
			}
		}

		if (birthday != null) {
			this.account.setBirthdayAsScanned(this.user, birthday);
			this.updateBirthday();
		}
	}

	/**
	 * Every value here comes from the birthday details of the account's SMS requirements: date
	 * text, message and a colour shared by the label and the scan button. The scan button hides
	 * once the details report all good.
	 */
	private void updateBirthday() {
		this.lblBirthdayMessage.setText("");
		this.btnAddBirthday.setSelected(false);
		AccountBirthdayMethodDetails abmd = this.account.getSMSRequirements(this.user.getId()).getBirthdayMethodDetails();
		this.txtBirthday.setText(true, abmd.getBirthdayAsText());
		this.lblBirthdayMessage.setText(true, abmd.getMessage());
		this.btnAddBirthday.setBackground(abmd.getColor());
		this.txtBirthday.setBackground(abmd.getColor());
		this.btnAddBirthday.setVisible(!abmd.isAllGood());
	}

	/**
	 * Skips everything when no account is loaded. The consented case shows the stored consent date
	 * in full human-readable form, and the button text follows the state so the same button either
	 * grants or revokes consent.
	 */
	private void updateSMSConsent() {
		if (this.account != null) {
			if (this.account.isSmsConsentToReceive(user.getId())) {
				this.lblConsent.setBackground(Constants.GREEN);
				this.lblConsent.setText("YES");
				this.lblMessageSMSConsent.setText("Customer consented on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.account.getSmsConsentToReceiveDate().getMillis()));
				this.btnSMSConsent.setText("Revoke<br>Consent", true);
			} else {
				this.lblConsent.setBackground(Constants.RED);
				this.lblConsent.setText("NOT YET");
				this.lblMessageSMSConsent.setText("Customer has not consented on to receive SMS.<br>Recommendation: Click 'Get Consent' and have them hit the '0' button.");
				this.btnSMSConsent.setText("Get<br>Consent", true);
			}
		}
	}

	/**
	 * A birthday is saved whenever the scan returns a result, but only a scanned or
	 * employee-verified one is recorded as an ID scan and clears the cached birthday requirement.
	 * The enrollment row is redrawn even when the scan is cancelled.
	 */
	protected void adjustBirthday() {
		// Reset first so a cancelled scan leaves both flags false for callers.
		this.birthdayNewlyObtained = false;
		this.birthdayNewlyObtainedViaScanner = false;

		Utils.showMessageWarning(this, "Add birthday via scanning their ID to prevent future ID Verifications.<br><br>"
				+ "Manually providing the birthday will save it to the account,<br>"
				+ "but will not be considered a valid scan for selling age restricted<br>"
				+ "items and they will not be able to receive SMS messages.<br><br>"
				+ "Ultimately, manually providing a birthday is just for your records.");

		IDScanResultAndAccount resultAndAccount = SmokeUtils.getBirthday(user, null, this, "Obtaining customer age",
				"Scanning ID for Birthday...", true);
		if (resultAndAccount != null) {
			IDScanResult result = resultAndAccount.getResult();

			if (null != result) {
				if (SMoKEMetaData.getAgeRestriction1Age() != null &&
						result.getAge() < SMoKEMetaData.getAgeRestriction1Age()) {
					Utils.showMessageWarning(this, "THIS PERSON IS NOT OLD ENOUGH TO PURCHASE " +
							SMoKEMetaData.getAgeRestriction1Title().toUpperCase() + "!<br><br>Must be " +
							SMoKEMetaData.getAgeRestriction1Age() + " years old. They are " +
							result.getAge() + ".");
				}

				if (SMoKEMetaData.getAgeRestriction2Age() != null &&
						result.getAge() < SMoKEMetaData.getAgeRestriction2Age()) {
					Utils.showMessageWarning(this, "THIS PERSON IS NOT OLD ENOUGH TO PURCHASE " +
							SMoKEMetaData.getAgeRestriction1Title().toUpperCase() + "<br><br>Must be " +
							SMoKEMetaData.getAgeRestriction2Age() + " years old. They are " +
							result.getAge() + ".");
				}

				DateTime birthday = new DateTime(
						result.getDateTime().getYear(),
						result.getDateTime().getMonthOfYear(),
						result.getDateTime().getDayOfMonth(),
						0, 0);
				this.account.setBirthday(birthday, user.getId());
				this.birthdayNewlyObtained = true;
				this.birthdayNewlyObtainedViaScanner = result.wasScannedOrVerifiedByEmployee();
				if (this.birthdayNewlyObtainedViaScanner) {
					// Created only for its construction; the instance is not kept.
					new AccountBirthdayScans(this.account.getId(), user.getId(), birthday);
					this.account.resetSMSRequirementsBirthday(user.getId());
				}
				this.updateBirthday();
			}
		}
		this.updateSMSStatus(this.account);
	}

	/**
	 * Loads the account into every row in a fixed order — name and number, birthday, consent,
	 * number type, then enrollment status — logging elapsed time at each stage.
	 */
	private void setAccount(HBAccount a) {
		long start = System.currentTimeMillis();
		this.lblBirthdayMessage.setText("");
		if (a != null) {
			LOGGER.info("****SETTING ACCOUNT****");
			this.account = a;
			Utils.setDefaultButton(this.btnOK);

			// Starts as the raw number so that if formatting throws, the label still shows the
			// unformatted digits.
			String pn = String.valueOf(this.account.getPhoneNumber());
			try {
				pn = Utils.formatPhoneNumber(this.account.getPhoneNumber());
			} catch (Exception e) {
				// keep the unformatted number
			}
			this.lblNumber.setText(pn);
			this.lblName.setText(this.account.toString());

			Utils.printHowLongSince("SETTING BIRTHDAY", start);
			this.updateBirthday();
			Utils.printHowLongSince("BIRTHDAY SET", start);
			this.updateSMSConsent();
			this.updateNumberType();
			this.btnOK.setEnabled(true);
			Utils.setDefaultButton(this.btnOK);

			this.updateSMSStatus(this.account);
			Utils.printHowLongSince("DONE LOADING ACCOUNT", start);

		} else {
			Utils.setDefaultButton(this.btnOK);
			this.account = null;
			this.lblNumber.setText("");
			this.lblName.setText("");
			this.updateBirthday();
		}
	}

	/**
	 * Clears the enrollment part of the account's SMS requirements before redrawing the enrollment
	 * row.
	 */
	protected void refreshStatus() {
		this.account.resetSMSRequirementsEnrollment(user.getId());
		this.updateSMSStatus(this.account);
	}

	/**
	 * Reads this.account, not the argument. A null enrollment message shows a fixed error code
	 * with a support recommendation. Refresh stays visible only while the account is not enrolled,
	 * and the invitation button is enabled only when the requirements allow a welcome text.
	 */
	private void updateSMSStatus(HBAccount a) {
		KeyValuePair kvp = this.account.getSMSRequirements(this.user.getId()).getEnrollmentMessage(this.db);
		if (kvp != null) {
			this.lblEnrollment.setText(true, kvp.getKeyAsString());
			this.lblMessageEnrollment.setText(true, kvp.getValueAsString());
		} else {
			this.lblEnrollment.setText(true, "ERROR 14258");
			this.lblMessageEnrollment.setText(true, "Unable to load enrollment details.<br>Recommendation: Schedule a meeting with support and send a picture of this screen. ERROR 14258");
		}
		this.lblEnrollment.setBackground(this.account.getSMSRequirements(this.user.getId()).getEnrollmentColor());

		boolean enrolled = this.account.getSMSRequirements(this.user.getId()).isEnrolled();
		this.btnRefreshStatus.setVisible(!enrolled);
		this.btnSendWelcomeText.setEnabled(this.account.getSMSRequirements((this.user.getId())).allowWelcomeText());
	}

	/**
	 * Loads another account through the same path used when the dialog is set up.
	 */
	protected void scSelected(HBAccount a) {
		this.setAccount(a);
	}

	/**
	 * Returns the account as held now, including changes made by the actions in this dialog.
	 */
	public HBAccount getAccount() {
		return this.account;
	}
}
