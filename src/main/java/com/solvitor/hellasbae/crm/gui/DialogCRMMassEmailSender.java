/*
 * A Swing dialog that composes one email from a subject line and a template, and sends a separate
 * copy to each cold lead listed in its table. The template may contain FIRST_NAME, LAST_NAME and
 * COMPANY_NAME, which are replaced per recipient. The table of CRMColdLead rows is the shared
 * state: the add and remove buttons change it, and the send path reads it. On Send, the path runs
 * checkForCompletenessOfContacts, then previewMessage, then the subject check. It then saves a
 * CRMColdLeadMessage row and asks for confirmation. Only after that does it email each row and
 * record the contact and link rows.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.data.CRMColdLead;
import com.solvitor.hellasbae.crm.data.CRMColdLeadMessage;
import com.solvitor.hellasbae.crm.data.CRMColdLeadMessageToContact;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.EmailContact;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailContact;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * The dialog is passed to the table metadata as its CallbackHBTable, but every callback body here
 * is empty, so table clicks and selections have no effect.
 */
public class DialogCRMMassEmailSender extends SMoKEDialogWithEscape implements CallbackHBTable{
	private static final long serialVersionUID = -676601911358735741L;

	/**
	 * The tag values are also the literal text searched for in the template. They contain no regex
	 * metacharacters, so replaceAll matches them literally.
	 */
	private static final String FIRST_NAME = "FIRST_NAME";
	private static final String LAST_NAME = "LAST_NAME";
	private static final String COMPANY_NAME = "COMPANY_NAME";

	/**
	 * The panel uses a null layout, so every child below is placed with fixed setBounds pixel
	 * coordinates.
	 */
	private HBPanel contentPane = new HBPanel(new Object());
	private JTextField txtName;
	/**
	 * The template typed here applies only to this send. The explanatory label built below says
	 * edits are not saved back as a stored template.
	 */
	private JTextArea txtMessageTemplate = new JTextArea();
	/**
	 * This table holds the recipient list. Its rows are always cast to CRMColdLead wherever they
	 * are read, so only CRMColdLead objects may be added to it.
	 */
	private HBTable tableEmailContacts;
	
	/**
	 * Builds the fixed layout, wires each button to its handler, and finally fills the table with
	 * the given contacts. A null contacts list leaves the table empty.
	 */
	public DialogCRMMassEmailSender(HBUser user, LinkedList<CRMColdLead> contacts) {
		super(user);
		setTitle("Mass Email Message Sender");
		setBounds(100, 100, 1476, 625);
		
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		// The constructor text is replaced at once by setText("Name"). The field beside it is read
		// as the email subject in send.
		HBLabel lblCategoriesToOrder = new HBLabel("Question");
		lblCategoriesToOrder.setHorizontalAlignment(SwingConstants.TRAILING);
		lblCategoriesToOrder.setText("Name");
		lblCategoriesToOrder.setBounds(12, 13, 83, 16);
		contentPane.add(lblCategoriesToOrder);
		lblCategoriesToOrder.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		HBButton btnOk = new HBButton("OK");
		btnOk.setText("Send");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				send();
			}
		});

		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.setBounds(1121, 479, 329, 102);
		contentPane.add(btnOk);
		
		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtName.setBounds(105, 12, 667, 43);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(783, 13, 667, 319);
		contentPane.add(scrollPane);
		
		// The table has to exist before loadMessage runs at the end of the constructor, because
		// loadMessage adds rows straight into it.
		tableEmailContacts = new HBTable(CRMColdLead.getMetaData(user, this, CRMColdLead.MDI_BASIC_NAME_EMAIL_COMPANY));
		scrollPane.setViewportView(tableEmailContacts);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(105, 66, 667, 266);
		contentPane.add(scrollPane_2);
		
		txtMessageTemplate.setWrapStyleWord(true);
		txtMessageTemplate.setLineWrap(true);
		scrollPane_2.setViewportView(txtMessageTemplate);
		
		HBLabel lblMessagerntemplate = new HBLabel("Answer");
		lblMessagerntemplate.setText("<html><P ALIGN=\"right\">Message<br>Template</html>");
		lblMessagerntemplate.setHorizontalAlignment(SwingConstants.TRAILING);
		lblMessagerntemplate.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblMessagerntemplate.setBounds(12, 66, 83, 32);
		contentPane.add(lblMessagerntemplate);

		HBLabel lblMessageTagsCan = new HBLabel("Answer");
		lblMessageTagsCan.setVerticalAlignment(SwingConstants.TOP);
		// The label shows tag names from the same constants that the checks and replacements use,
		// so renaming a constant keeps the help text in step.
		String tags = FIRST_NAME + ", " + LAST_NAME + " or " + COMPANY_NAME;
		lblMessageTagsCan.setText("<html>If you want to change the Message Template for future use, close out of this window and edit it. Changes made here will only be applied to the message you are about to send."
				+ "<br><br>Message Tags will be replaced with the corresponding data when sending a message. They allow you to personalize a message. The tags available are the following: " + tags + ".</html>");
		lblMessageTagsCan.setHorizontalAlignment(SwingConstants.TRAILING);
		lblMessageTagsCan.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblMessageTagsCan.setBounds(105, 335, 667, 171);
		contentPane.add(lblMessageTagsCan);
		
		HBButton btnRemove = new HBButton("Remove");
		btnRemove.setText("<html><center>Remove<br>Contact</html>");
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});

		btnRemove.setBounds(1233, 343, 217, 125);
		contentPane.add(btnRemove);
		
		HBButton btnAddManually = new HBButton("Add Contact");
		btnAddManually.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addEmailManually();
			}
		});

		btnAddManually.setBounds(1008, 343, 215, 56);
		contentPane.add(btnAddManually);
		
		HBButton btnCancel = new HBButton("OK");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		btnCancel.setText("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(782, 479, 329, 102);
		contentPane.add(btnCancel);
		
		// The result of previewMessage is thrown away here. From this button it only shows the
		// confirmation dialog and sends nothing.
		HBButton btnpreviewmessage = new HBButton("<html><center>Add<br>Company<br>Representative</html>");
		btnpreviewmessage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previewMessage();
			}
		});

		btnpreviewmessage.setText("<html><center>Preview<br>Message</html>");
		btnpreviewmessage.setBounds(105, 509, 667, 72);
		contentPane.add(btnpreviewmessage);
		
		HBButton btnAddManually_1 = new HBButton("Add Yourself");
		btnAddManually_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addYourself();
			}
		});

		btnAddManually_1.setBounds(1008, 410, 215, 58);
		contentPane.add(btnAddManually_1);
		
		// This runs last, so every component already exists before the initial rows are added.
		loadMessage(contacts);
	}

	/**
	 * Builds a lead from the logged-in user and adds it unless alreadyOnSendList reports a match.
	 * The ec != null test always passes, because the value comes straight from a constructor.
	 */
	protected void addYourself() {
		CRMColdLead ec = new CRMColdLead(user);
		
		if(ec != null) {
			// An empty company name is passed, so a row counts as a duplicate only when its email
			// matches and its company name is also empty.
			if(alreadyOnSendList("", ec.getEmail())) {
				JOptionPane.showMessageDialog(this, "<html>This email address is already on your send list.</html>");
			}else {
				tableEmailContacts.addRow(ec);
			}
		}
		
	}

	/**
	 * Reads the contact from DialogEmailContact after setVisible returns. A null result adds
	 * nothing. Otherwise the contact is wrapped in a new CRMColdLead so the table keeps holding
	 * only that type.
	 */
	protected void addEmailManually() {	
		DialogEmailContact d = new DialogEmailContact(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		EmailContact ec = d.getEmailContact();
		if(ec != null) {
			if(alreadyOnSendList("", ec.getEmail())) {
				JOptionPane.showMessageDialog(this, "<html>This email address is already on your send list.</html>");
			}else {
				CRMColdLead coldLead = new CRMColdLead(ec);
				tableEmailContacts.addRow(coldLead);
			}
		}
	}

	/**
	 * Removes whatever rows are selected in the table. With no selection, what happens depends on
	 * HBTable.removeRowsSelected.
	 */
	protected void removeSelected() {
		tableEmailContacts.removeRowsSelected();		
	}
	
	/**
	 * Scans rows in order and returns true at the first row whose email and company name both
	 * equal the arguments. It uses exact, case-sensitive equals. An empty table returns false.
	 */
	private boolean alreadyOnSendList(String companyName, String email) {
		for(HBObject hbo: tableEmailContacts.getObjects()) {
			CRMColdLead coldLead = (CRMColdLead) hbo;
			if(coldLead.getEmail().equals(email) &&
				coldLead.getCompanyNameDBA().equals(companyName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rows are added in list order, with no duplicate check.
	 */
	private void loadMessage(LinkedList<CRMColdLead> contacts) {
		if(contacts != null) {
			for(CRMColdLead ec: contacts) {
				tableEmailContacts.addRow(ec);
			}
		}
	}

	/**
	 * Throws when the table is empty, or when any row lacks a value for a tag that appears
	 * anywhere in the template. Every failing row and field goes into one HTML message. For
	 * example, a template with FIRST_NAME and two rows with no first name yields two "is missing
	 * the first name" lines.
	 */
	private void checkForCompletenessOfContacts() throws ExceptionSaveProblem {
		LinkedList<HBObject> hbos = tableEmailContacts.getObjects();
		if(hbos.size() == 0) {
			throw new ExceptionSaveProblem("Must at least add one recipient");
		}
		
		String messageTemplate = txtMessageTemplate.getText();
		// Each tag is checked once against the whole template. A contact field is only required if
		// its tag appears at least once.
		boolean messageContainsFirstNameTag = messageTemplate.contains(FIRST_NAME);
		boolean messageContainsLastNameTag = messageTemplate.contains(LAST_NAME);
		boolean messageContainsCompanyNameTag = messageTemplate.contains(COMPANY_NAME);
		
		StringBuffer sb = new StringBuffer();
		for(HBObject hbo: hbos) {
			CRMColdLead ec = (CRMColdLead) hbo;

			// Null and empty strings both count as missing.
			if(messageContainsFirstNameTag && (ec.getFirstName() == null || ec.getFirstName().length() == 0)) {
				sb.append(ec.getEmail() + " is missing the first name.<br>");
			}
			if(messageContainsLastNameTag && (ec.getLastName() == null || ec.getLastName().length() == 0)) {
				sb.append(ec.getEmail() + " is missing the last name.<br>");
			}
			if(messageContainsCompanyNameTag && (ec.getCompanyNameDBA() == null || ec.getCompanyNameDBA().length() == 0)) {
				sb.append(ec.getEmail() + " is missing their company.<br>");
			}
		}
		
		// The problems are collected first and thrown once, so the user sees every incomplete row
		// together instead of one at a time.
		if(sb.length() > 0) {
			throw new ExceptionSaveProblem("<html>The following emails are missing information and you are using tags that require it.<br><br>" +
					"Either remove the tags, or use complete contacts.<br><br>" + sb.toString() + "</html>");
		}
	}
	
	/**
	 * Shows the template with tags filled in and asks the user to confirm it. It returns the
	 * template with the tags still in place on Yes, and null on No, on a cancelled prompt, or when
	 * no complete data is found. Tag values come from the first row that has every field the
	 * template uses. If the table is empty, the user is prompted for them instead.
	 */
	private String previewMessage() {
		String firstName = null;
		String lastName = null;
		String companyName = null;
		
		LinkedList<HBObject> hbos = tableEmailContacts.getObjects();
		
		String messageTemplate = txtMessageTemplate.getText();
		boolean messageContainsFirstNameTag = messageTemplate.contains(FIRST_NAME);
		boolean messageContainsLastNameTag = messageTemplate.contains(LAST_NAME);
		boolean messageContainsCompanyNameTag = messageTemplate.contains(COMPANY_NAME);
		
		// This starts true, so a template with no tags skips both the prompts and the search and
		// goes straight to confirmation.
		boolean foundContactThatIsComplete = true;
		
		// With no rows, a prompt is shown only for the tags actually present. If the template has
		// no tags at all, sb stays empty and nothing is asked.
		if(hbos.size() == 0) {
			StringBuffer sb = new StringBuffer();
			if(messageContainsFirstNameTag) {
				sb.append("Need a first name to preview.<br>");
			}
			if(messageContainsLastNameTag) {
				sb.append("Need a last name to preview.<br>");
			}
			if(messageContainsCompanyNameTag) {
				sb.append("Need a company name to preview.<br>");
			}
			if(sb.length() > 0) {
				String messageToUser = "<html>Due to using RECIPENT_FIRST_NAME, RECIPIENT_LAST_NAME, and COMPANY_NAME tags,<br>we need the following information to preview.<br><br>" +
						sb.toString() + "<br><br>If you add at least one contact you won't be asked this when previewing.</html>";
				
				JOptionPane.showMessageDialog(this, messageToUser);

				//CHECK TO MAKE SURE ALL FIELDS REQUIRED ARE PROVIDED; IF NOT, ASK
				if(messageContainsFirstNameTag) {
					// A cancelled prompt returns null, and an empty answer is treated the same
					// way. Either one blocks the preview, but the remaining prompts are still
					// shown.
					firstName = JOptionPane.showInputDialog("First name?");
					if(firstName == null || firstName.length() == 0) {
						foundContactThatIsComplete = false;
					}
				}
				if(messageContainsLastNameTag) {
					lastName = JOptionPane.showInputDialog("Last name?");
					if(lastName == null || lastName.length() == 0) {
						foundContactThatIsComplete = false;
					}
				}
				if(messageContainsCompanyNameTag) {
					companyName = JOptionPane.showInputDialog("Company name?");
					if(companyName == null || companyName.length() == 0) {
						foundContactThatIsComplete = false;
					}
				}
			}
		}else {
			//find at least one contact that has the information
			for(HBObject hbo: hbos) {
				CRMColdLead testContact = (CRMColdLead) hbo;
				// The flag is reset for each row, so it reflects only the current row. After the
				// loop it is true only if some row passed every check.
				foundContactThatIsComplete = true;
				
				if(messageContainsFirstNameTag) {
					firstName = testContact.getFirstName();
					if(firstName == null || firstName.length() == 0) {
						foundContactThatIsComplete = false;
					}
				}
				if(messageContainsLastNameTag) {
					lastName = testContact.getLastName();
					if(lastName == null || lastName.length() == 0) {
						foundContactThatIsComplete = false;
					}
				}
				if(messageContainsCompanyNameTag) {
					companyName = testContact.getCompanyNameDBA();
					if(companyName == null || companyName.length() == 0) {
						foundContactThatIsComplete = false;
					}
				}
				
				// Stops at the first complete row, so its values are the ones shown. If no row
				// passes, the loop ends with the flag false from the last row.
				if(foundContactThatIsComplete) {
					break;
				}
			}
		}

		// A null name is harmless here when its tag is absent, because replaceAll only uses the
		// replacement when it finds a match. A present tag always has a non-empty value by this
		// point.
		if(foundContactThatIsComplete) {
			String tempMessageText = messageTemplate
					.replaceAll(FIRST_NAME, firstName)
					.replaceAll(LAST_NAME, lastName)
					.replaceAll(COMPANY_NAME, companyName);
			
			// The substituted text is put inside an html dialog, so any HTML in the template is
			// rendered the way it would look in the email.
			int fb = JOptionPane.showConfirmDialog(DialogCRMMassEmailSender.this, "<html>Is this how you want the message to appear?<br><br>" +  tempMessageText, "Is this good?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				// The template is returned unsubstituted, because send fills in the tags again
				// separately for each recipient.
				return messageTemplate;
			}
		}else {
			JOptionPane.showMessageDialog(this, "Must have a contact that has complete information for the tags you are using.");
		}
		
		return null;
	}
	
	/**
	 * Drives the full send. Any ExceptionSaveProblem raised along the way ends it and is shown to
	 * the user as a message dialog.
	 */
	private void send() {
		try {
			// This check runs before the preview. Because of that, by the time previewMessage
			// runs, the table is non-empty and every row has the fields the tags need.
			checkForCompletenessOfContacts();
			
			String messageText = previewMessage();
			// A null result means the preview was refused or could not be built, and nothing
			// further happens.
			if(messageText != null) {
				boolean success = true;
				if(success) {
					//RECORD THAT EMAIL WAS SENT
                    DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
					String templateName = "";
					
					// The subject is checked only after the preview is accepted. An empty subject
					// therefore shows its error after the user has already confirmed the message.
					String subject = txtName.getText();
					if(subject.length() == 0) {
						throw new ExceptionSaveProblem("Must provide a subject for the email.");
					}

					// The message row is saved before the recipient-count question below.
					// Answering No there still leaves this row stored, with no contacts linked to
					// it.
					CRMColdLeadMessage coldLeadMessage = new CRMColdLeadMessage(null, new DateTime(), subject, messageText, templateName);
					coldLeadMessage.updateOrInsert(dbSupport);
					
					LinkedList<HBObject> hbos = tableEmailContacts.getObjects();
					// The count shown is the number of table rows, and each row gets its own email
					// in the loop below.
					if(Utils.getUserResponseYesTrueOrNoFalse(this, "?", "Send to " + hbos.size() + " recipients?")) {
						
						for(HBObject hbo: hbos) {
							CRMColdLead ec = (CRMColdLead) hbo;
							
							// Tags are replaced from this row's own fields. When the template
							// lacks a tag, the null value is never used, because there is no
							// match.
							String messageTextForUser = messageText.replaceAll(FIRST_NAME, ec.getFirstName());
							messageTextForUser = messageTextForUser.replaceAll(LAST_NAME, ec.getLastName());
							messageTextForUser = messageTextForUser.replaceAll(COMPANY_NAME, ec.getCompanyNameDBA());
							
							//MAKE SURE MESSAGE IS SENT TO ONE USER AT A TIME
                            LinkedHashSet<String> to = new LinkedHashSet<String>();
                            // Each email carries a single To address, so recipients never see each
                            // other's addresses.
                            to.add(ec.getEmail());
                            
                            HTMLEmail emailContent = new HTMLEmail();
                            // Utils.NEWLINE is replaced first, then any remaining bare newline, so
                            // line breaks typed in the text area turn into HTML breaks.
                            messageTextForUser = messageTextForUser.replaceAll(Utils.NEWLINE, "<br>");
                            messageTextForUser = messageTextForUser.replaceAll("\n", "<br>");
    						emailContent.addLine(messageTextForUser);
    						emailContent.addBlankLine();
    						// A fixed HTML signature block is appended after a blank line to every
    						// email, unchanged for each recipient.
    						emailContent.addLine("<table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"vertical-align: top;\"><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"text-align: center;\" class=\"template1__ImageContainer-sc-nmby7a-0 hSusix\"><img src=\"https://www.vendor.example/wp-content/uploads/2023/03/logo.png\" role=\"presentation\" style=\"display: block; max-width: 128px;\" class=\"image__StyledImage-sc-hupvqm-0 fQKUvi\" width=\"130\"></td></tr></tbody></table></td><td width=\"46\"><div></div></td><td style=\"padding: 0px; vertical-align: middle;\"><h2 color=\"#008081\" style=\"margin: 0px; font-size: 18px; color: rgb(0, 128, 129); font-weight: 600;\" class=\"name__NameContainer-sc-1m457h3-0 hkyYrA\"><span>Alex</span><span>&nbsp;</span><span>Sample</span></h2><p color=\"#008081\" font-size=\"medium\" style=\"margin: 0px; color: rgb(0, 128, 129); font-size: 14px; line-height: 22px;\" class=\"job-title__Container-sc-1hmtp73-0 iJcqpv\"><span>Creator</span></p><p color=\"#008081\" font-size=\"medium\" style=\"margin: 0px; font-weight: 500; color: rgb(0, 128, 129); font-size: 14px; line-height: 22px;\" class=\"company-details__CompanyContainer-sc-j5pyy8-0 bEBXsp\"><span>NOVA - The ONLY Tobacco POS</span></p><table style=\"width: 100%; font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td height=\"30\"></td></tr><tr><td color=\"#008081\" direction=\"horizontal\" style=\"width: 100%; border-bottom: 1px solid rgb(0, 128, 129); border-left: medium none; display: block;\" class=\"color-divider__Divider-sc-1h38qjv-0 dcKmvZ\" width=\"auto\" height=\"1\"></td></tr><tr><td height=\"30\"></td></tr></tbody></table><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr style=\"vertical-align: middle;\" height=\"25\"><td style=\"vertical-align: middle;\" width=\"30\"><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"vertical-align: bottom;\"><span color=\"#008081\" width=\"11\" style=\"display: inline-block; background-color: rgb(0, 128, 129);\" class=\"contact-info__IconWrapper-sc-mmkjr6-1 hBHfIp\"><img src=\"https://cdn2.hubspot.net/hubfs/53/tools/email-signature-generator/icons/phone-icon-2x.png\" color=\"#008081\" alt=\"mobilePhone\" style=\"display: block; background-color: rgb(0, 128, 129);\" class=\"contact-info__ContactLabelIcon-sc-mmkjr6-0 dGVIJx\" width=\"13\"></span></td></tr></tbody></table></td><td style=\"padding: 0px; color: rgb(0, 128, 129);\"><a href=\"tel:+1 555-010-0000\" color=\"#008081\" style=\"text-decoration: none; color: rgb(0, 128, 129); font-size: 12px;\" class=\"contact-info__ExternalLink-sc-mmkjr6-2 bibcmr\"><span>+1 555-010-0000</span></a></td></tr><tr style=\"vertical-align: middle;\" height=\"25\"><td style=\"vertical-align: middle;\" width=\"30\"><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"vertical-align: bottom;\"><span color=\"#008081\" width=\"11\" style=\"display: inline-block; background-color: rgb(0, 128, 129);\" class=\"contact-info__IconWrapper-sc-mmkjr6-1 hBHfIp\"><img src=\"https://cdn2.hubspot.net/hubfs/53/tools/email-signature-generator/icons/email-icon-2x.png\" color=\"#008081\" alt=\"emailAddress\" style=\"display: block; background-color: rgb(0, 128, 129);\" class=\"contact-info__ContactLabelIcon-sc-mmkjr6-0 dGVIJx\" width=\"13\"></span></td></tr></tbody></table></td><td style=\"padding: 0px;\"><a href=\"mailto:info@vendor.example\" color=\"#008081\" style=\"text-decoration: none; color: rgb(0, 128, 129); font-size: 12px;\" class=\"contact-info__ExternalLink-sc-mmkjr6-2 bibcmr\"><span>info@vendor.example</span></a></td></tr><tr style=\"vertical-align: middle;\" height=\"25\"><td style=\"vertical-align: middle;\" width=\"30\"><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"vertical-align: bottom;\"><span color=\"#008081\" width=\"11\" style=\"display: inline-block; background-color: rgb(0, 128, 129);\" class=\"contact-info__IconWrapper-sc-mmkjr6-1 hBHfIp\"><img src=\"https://cdn2.hubspot.net/hubfs/53/tools/email-signature-generator/icons/link-icon-2x.png\" color=\"#008081\" alt=\"website\" style=\"display: block; background-color: rgb(0, 128, 129);\" class=\"contact-info__ContactLabelIcon-sc-mmkjr6-0 dGVIJx\" width=\"13\"></span></td></tr></tbody></table></td><td style=\"padding: 0px;\"><a href=\"//www.vendor.example\" color=\"#008081\" style=\"text-decoration: none; color: rgb(0, 128, 129); font-size: 12px;\" class=\"contact-info__ExternalLink-sc-mmkjr6-2 bibcmr\"><span>www.vendor.example</span></a></td></tr></tbody></table><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td height=\"30\"></td></tr></tbody></table><span style=\"display: block; text-align: left;\"><a target=\"_blank\" rel=\"noopener noreferrer\" href=\"https://www.vendor.example/schedule\" color=\"#008081\" style=\"border-color: rgb(0, 128, 129); border-style: solid; border-width: 6px 12px; display: inline-block; background-color: rgb(0, 128, 129); color: rgb(255, 255, 255); font-weight: 700; text-decoration: none; text-align: center; line-height: 40px; font-size: 12px; border-radius: 3px;\" class=\"cta__CtaButton-sc-sq0d6i-0 SvDt\">Schedule a NOVA Demo</a></span><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td height=\"30\"></td></tr></tbody></table><a href=\"https://www.hubspot.com/email-signature-generator?utm_source=create-signature\" target=\"_blank\" rel=\"noopener noreferrer\" style=\"font-size: 12px; display: block; color: rgb(0, 128, 129);\" class=\"viral-link__Anchor-sc-1kv0kjx-0 jtqVXf\"></a></td></tr></tbody></table></td></tr></tbody></table>");   						
    						
    						// The assembled HTML body is taken from emailContent, and it is the
    						// same string that is logged and sent.
    						String emailContentString = emailContent.getEmailContent(false);

    						// The complete HTML body of every recipient's email is written to the
    						// log.
    						LOGGER.info(emailContentString);
    						
                            MessageExternal m = new MessageExternal(true, to, null, null, subject, emailContentString);
                            m.setSessionToUse(-7);
                            // Each email is sent inside the loop as it is built. An
                            // ExceptionSaveProblem later in the loop stops it, so earlier
                            // recipients have already been emailed and later ones are skipped.
                            Email.sendEmail(m);
                            
                            // Only rows with a database id get a last-contact timestamp and a link
                            // row. Rows without an id are emailed but not recorded.
                            if(ec.getId() != null) {
                            	ec.setLastContact(new DateTime());
                            	ec.updateOrInsert(dbSupport);
                            	
                            	// Links this lead's id to the message row saved before the loop,
                            	// using the id read from coldLeadMessage after that save.
                            	CRMColdLeadMessageToContact link = new CRMColdLeadMessageToContact(null, ec.getId(), coldLeadMessage.getId());
                            	link.updateOrInsert(dbSupport);
                            }
						}
					}
				}
			}
		} catch (ExceptionSaveProblem e) {
			// The exception text is shown as given. The HTML messages built above render as
			// formatted text in this dialog.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Selection has no handler. The table is changed only through the buttons.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable c, ListSelectionEvent arg0, HBObject selectedObject, HBObject selectedCellObject){
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable arg0, MouseEvent arg1, HBObject arg2) {
			
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent arg1, HBObject parent) {
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
