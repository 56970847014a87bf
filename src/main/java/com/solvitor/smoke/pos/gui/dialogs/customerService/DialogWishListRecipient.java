/*
 * Edits one gift-registry recipient for a customer account on a full-screen dialog and shows
 * whether that recipient has SMS consent. Field values live in the value labels, not in the
 * recipient: the edit buttons write input into those labels, and only recipientSave reads,
 * validates and copies them into the recipient before storing it. updateSMSConsentLabel recomputes
 * the consent text after loading, after a phone change and on save. A save hides the dialog and
 * keeps the recipient for getWishListRecipient, while Close sets it to null.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.WishListRecipient;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogGetPhoneNumber;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogWishListRecipient extends SMoKEDialogCustomerService {
	private static final long serialVersionUID = 6677016178847164984L;
	
	private HBAccount account = null;
	/**
	 * Recipient being edited. The constructor replaces a null argument with a new one, so it is
	 * non-null until close sets it to null.
	 */
	private WishListRecipient wishListRecipient = null;
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblCustomerName = new HBLabel("Customer Name");
	private final HBLabel lblFirstName = new HBLabel("");
	private final HBLabel lblLastName = new HBLabel("");
	private final HBLabel lblEmail = new HBLabel("");
	private final HBLabel lblPhoneNumber = new HBLabel("");
	private final HBLabel lblPhoneNumberLabel = new HBLabel("Phone Number:");
	private final HBLabel lblEmailLabel = new HBLabel("Email:");
	private final HBLabel lblLastNameLabel = new HBLabel("Last Name:");
	private final HBLabel lblFirstNameLabel = new HBLabel("First Name:");
	private final HBButton btnSaveRecipient = new HBButton("Save Recipient");
	private HBLabel lblConsent = new HBLabel();
	

	
	public DialogWishListRecipient(HBUser user, HBAccount account, WishListRecipient wishListRecipient) {
		super((HBUser) SystemAccess.getSolvitorBAEUser());
		setTitle("Wish List");
		this.account = account;
		this.wishListRecipient = wishListRecipient;
		// A new, unsaved recipient is tied to the account id. Account must therefore be non-null;
		// it also fills the title label below.
		if (this.wishListRecipient == null) {
			this.wishListRecipient = new WishListRecipient(account.getId());
		}
		// With a null layout, every component below is placed by absolute bounds sized for the
		// 1920 by 1080 window the superclass sets.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		// The shared bottom button calls close, which here also discards the recipient.
		contentPanel.add(super.getCloseButton());
		
		
		HBLabel lblWishList = new HBLabel("Gift Registry Recipient");
		
		lblCustomerName.setHorizontalAlignment(SwingConstants.CENTER);
		lblCustomerName.setFont(new Font("Tahoma", Font.PLAIN, 42));
		lblCustomerName.setBounds(25, 11, 1868, 45);
		contentPanel.add(lblCustomerName);
		
		lblWishList.setHorizontalAlignment(SwingConstants.CENTER);
		lblWishList.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblWishList.setBounds(25, 56, 1868, 33);
		contentPanel.add(lblWishList);
		

		lblCustomerName.setText(account.toString());
		
		lblFirstName.setFontSize(50);
		lblFirstName.setHorizontalAlignment(SwingConstants.LEFT);
		lblFirstName.setBounds(484, 100, 860, 68);
		contentPanel.add(lblFirstName);
		
		lblLastName.setFontSize(50);
		lblLastName.setHorizontalAlignment(SwingConstants.LEFT);
		lblLastName.setBounds(484, 179, 860, 68);
		contentPanel.add(lblLastName);
		
		lblEmail.setFontSize(50);
		lblEmail.setHorizontalAlignment(SwingConstants.LEFT);
		lblEmail.setBounds(484, 258, 860, 68);
		contentPanel.add(lblEmail);
		
		lblPhoneNumber.setFontSize(50);
		lblPhoneNumber.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhoneNumber.setBounds(484, 337, 860, 68);
		contentPanel.add(lblPhoneNumber);
		
		lblPhoneNumberLabel.setFontSize(50);
		lblPhoneNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhoneNumberLabel.setBounds(109, 337, 365, 68);
		contentPanel.add(lblPhoneNumberLabel);
		
		lblEmailLabel.setFontSize(50);
		lblEmailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEmailLabel.setBounds(109, 258, 365, 68);
		contentPanel.add(lblEmailLabel);
		
		lblLastNameLabel.setFontSize(50);
		lblLastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastNameLabel.setBounds(109, 179, 365, 68);
		contentPanel.add(lblLastNameLabel);
		
		lblFirstNameLabel.setFontSize(50);
		lblFirstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFirstNameLabel.setBounds(109, 100, 365, 68);
		contentPanel.add(lblFirstNameLabel);
		
		// Each edit button hands its value label to edit, so the label text is the only working
		// copy of that field until save.
		HBButton btnEditFirstName = new HBButton("Edit First Name");
		btnEditFirstName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogWishListRecipient.this.edit("Recipient First Name", lblFirstName);
			}
		});
		btnEditFirstName.setBounds(1354, 100, 442, 68);
		contentPanel.add(btnEditFirstName);
		
		HBButton btnEditLastName = new HBButton("Edit Last Name");
		btnEditLastName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogWishListRecipient.this.edit("Recipient Last Name", lblLastName);
			}
		});
		btnEditLastName.setBounds(1354, 179, 442, 68);
		contentPanel.add(btnEditLastName);
		
		HBButton btnEditEmail = new HBButton("Edit Email");
		btnEditEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogWishListRecipient.this.edit("Recipient Email", lblEmail);
			}
		});
		btnEditEmail.setBounds(1354, 258, 442, 68);
		contentPanel.add(btnEditEmail);
		
		HBButton btnEditPhoneNumber = new HBButton("Edit Phone Number");
		btnEditPhoneNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogWishListRecipient.this.setPhoneNumber();
			}
		});
		btnEditPhoneNumber.setBounds(1354, 337, 442, 68);
		contentPanel.add(btnEditPhoneNumber);
		
		
		btnSaveRecipient.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogWishListRecipient.this.recipientSave();
			}
		});
		btnSaveRecipient.setBounds(25, 787, 1868, 169);
		contentPanel.add(btnSaveRecipient);
		
		lblConsent.setHorizontalAlignment(SwingConstants.CENTER);
		lblConsent.setFontSize(50);
		lblConsent.setBounds(25, 457, 1868, 319);
		
		contentPanel.add(lblConsent);
		// This must run last, because it fills the value labels and lblConsent, which have to
		// exist and be added first.
		recipientLoad();
	}
	
	/**
	 * All four values are read and validated before any setter runs, so an invalid phone number
	 * leaves the recipient unchanged and the dialog open. The consent label is refreshed before
	 * the setters, while the recipient still holds its previous id.
	 */
	protected void recipientSave() {
		try {
			String firstName = this.getString(this.lblFirstName, true);
			String lastName = this.getString(this.lblLastName, false);
			String email = this.getString(this.lblEmail, false);
			Long phoneNumber = this.getPhoneNumber();
			this.updateSMSConsentLabel();
			this.wishListRecipient.setFirstName(firstName);
			this.wishListRecipient.setLastName(lastName);
			this.wishListRecipient.setEmail(email);
			this.wishListRecipient.setPhoneNumber(phoneNumber);
			// On success the dialog is only hidden, not closed, so getWishListRecipient still
			// returns the stored recipient.
			this.wishListRecipient.updateOrInsert(SmokeUtils.getDB());
			this.setVisible(false);
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	public WishListRecipient getWishListRecipient() {
		return wishListRecipient;
	}
	
	/**
	 * Clearing the recipient before the superclass close makes getWishListRecipient return null
	 * after Close, unlike after a save.
	 */
	protected void close() {
		wishListRecipient = null;
		super.close();
	}
	
	/**
	 * Prefills the keyboard with the label text and reads the input as soon as setVisible returns.
	 * A null result leaves the label unchanged; any other string, even an empty one, replaces it.
	 */
	protected void edit(String title, HBLabel label) {
		String text = label.getText();
		DialogKeyboard d = new DialogKeyboard(this.user, title, text);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		text = d.getInputtedString();
		if (text != null) {
			label.setText(text);
		}
	}
	
	/**
	 * The phone pad returns a Long, which is written to the label as digits only, e.g. 5551234567
	 * becomes "5551234567". The cached consent message id is cleared, so updateSMSConsentLabel
	 * looks up consent for the new number instead of keeping the old number's status.
	 */
	protected void setPhoneNumber() {
		DialogGetPhoneNumber d = new DialogGetPhoneNumber(this.user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Long phone = d.getPhoneNumber();
		if (null != phone) {
			String phoneString = String.valueOf(phone);
			phoneString = Utils.numericOnly(phoneString, "");
			this.lblPhoneNumber.setText(phoneString);
			this.wishListRecipient.setMessageIdForConsent(null);
			this.updateSMSConsentLabel();
		}
	}
	
	private void recipientLoad() {
		if (this.wishListRecipient != null) {
			this.lblFirstName.setText(this.wishListRecipient.getFirstName());
			this.lblLastName.setText(this.wishListRecipient.getLastName());
			this.lblEmail.setText(this.wishListRecipient.getEmail());
			// A null stored phone number leaves the phone label at its initial text.
			if (this.wishListRecipient.getPhoneNumber() != null) {
				this.lblPhoneNumber.setText(String.valueOf(this.wishListRecipient.getPhoneNumber()));
			}
			this.updateSMSConsentLabel();
		}
	}
	
	/**
	 * Trims the label text. Only null text fails, and only when required is true; blank text
	 * passes as an empty string. The message names First Name because the first-name read in
	 * recipientSave is the only call that passes true.
	 */
	private String getString(HBLabel label, boolean required) throws ExceptionSaveProblem {
		String text = label.getText();
		if (text != null) {
			text = text.trim();
		}
		if (text == null && required) {
			throw new ExceptionSaveProblem("First Name is required.");
		}
		return text;
	}
	
	/**
	 * Returns null for null label text. Otherwise the trimmed text must be exactly 10 characters
	 * and parse as a long. "5551234567" gives 5551234567; "555-123-4567" (12 characters) or ""
	 * fails on length; a 10-character text containing a letter fails in parseLong. Both failures
	 * give the same message.
	 */
	private Long getPhoneNumber() throws ExceptionSaveProblem {
		Long l = null;
		String text =  this.lblPhoneNumber.getText();
		if (text != null) {
			text = text.trim();
			if (text.length() != 10) {
				throw new ExceptionSaveProblem("Phone number must be 10 digits with no spaces or symbols.");
			} else {
				try {
					l = Long.parseLong(text);
				} catch (NumberFormatException ex) {
					throw new ExceptionSaveProblem("Phone number must be 10 digits with no spaces or symbols.");
				}
			}
		}
		return l;
	}

	
	/**
	 * Chooses the consent text from three cases: a known opt-in message id, a saved recipient
	 * (non-null id) whose latest consent record decides, or an unsaved recipient who will be
	 * invited.
	 */
	private void updateSMSConsentLabel() {
		// Looks up an opt-in only when none is cached. An invalid phone number is swallowed here
		// and simply leaves the id null.
		if (this.wishListRecipient.getMessageIdForConsent() == null) {
			try {
				Long phoneNumber = this.getPhoneNumber();
				wishListRecipient.setMessageIdForConsent(WishListRecipient.getOptInConsentIfExists(phoneNumber));
			} catch (ExceptionSaveProblem problem) {
			}
		}
		// Subject of the invitation sentence for an unsaved recipient, replaced by the first name
		// when its label text is not null.
		String name = "They";
		try {
			String firstName = this.getString(this.lblFirstName, false);
			if (firstName != null) {
				name = firstName;
			}
		} catch (ExceptionSaveProblem problem) {
		}
		if (this.wishListRecipient.getMessageIdForConsent() != null) {
			this.lblConsent.setText("Recipient is enrolled in your Registry.");
		} else if (this.wishListRecipient.getId() != null) {
			// Saved recipient without an opt-in: show the status of the latest consent on file.
			if (this.wishListRecipient.getMessageIdForConsent() != null) {
				this.lblConsent.setText("Recipient is enrolled in your Registry.");
			} else {
				// A missing consent record and an invalid phone number both end in the catch
				// below, which asks for a phone number.
				try {
					Long phoneNumber = this.getPhoneNumber();
					SMSConsent smsConsent = WishListRecipient.getLatestConsent(phoneNumber);
					if (smsConsent == null) {
						throw new ExceptionSaveProblem("NO CONSENT ON FILE");
					} else if (smsConsent.getStatus().intValue() == 2) {
						this.lblConsent.setText("<html>Recipient is on the BLOCKED LIST.<br>" +
								"They replied 'STOP' to our text messages. <br>" +
								"They must go back to that text message and reply 'START' to be a recipient.</html>");
					} else if (smsConsent.getStatus().intValue() == 3){
						this.lblConsent.setText("<html>Recipient is on the GRAY LIST.<br>" +
								"Ask an employee to correct this issue.</html>");
					} else if (smsConsent.getStatus().intValue() == 1) {
						this.lblConsent.setText("<html>Recipient is not yet enrolled in your Registry.<br>" +
								"When you added them they received a text message inviting them.<br>" +
								"Please have them reply 'START' to that text message and save the contact in their phone.</html>");
					} else {
						this.lblConsent.setText("<html>Contact Support with this Recipients Phone Number.</html>");
					}
					
					
				} catch (ExceptionSaveProblem e) {
					this.lblConsent.setText("<html>Recipient is not enrolled in your Registry.<br>" +
							"Please add a phone number. We will send a text message inviting them.<br>" +
							"Please have them reply 'START' to that text message and save the contact in their phone.</html>");
					
				}
			}
		} else {
			this.lblConsent.setText("<html>Recipient is not enrolled in your Registry.<br>" +
					name + " will receive a text message inviting them.<br>" +
					"Please have them reply 'START' to that text message and save the contact in their phone.</html>");
		}
		
	}
	
}
