/*
 * Lets a user write an email from a message template and send it to a list of contacts, optionally
 * with a stored file attached. The constructor lays out a fixed-position window, and loadMessage
 * fills in the starting contacts and, for a saved message, its name and template with the tags
 * already replaced. The add buttons fill the contact table and check each new email against it
 * first. Send runs the completeness check, then the preview confirmation, and for an unsaved
 * message the template formatting. It then downloads any attachment and emails each contact
 * separately, replacing the recipient tags and recording each send. The message name and
 * attachment file name are kept in fields that formatting sets and send later reads.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.EmailContact;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachment;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailContact;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tags are plain substrings replaced with String.replaceAll. Store, owner, user and file tags are
 * filled once per message, while RECIPIENT_FIRST_NAME, RECIPIENT_LAST_NAME and COMPANY_NAME are
 * filled per contact, only at preview and send time.
 */
public class DialogStoreExternalMessageSend extends SMoKEDialogWithEscape implements CallbackHBTable {


	private static final long serialVersionUID = 7661347535232481005L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * Read once when the dialog is built; it starts every subject and fills the STORE_NAME tag.
	 */
	private String STORE_NAME = SmokeUtils.getStore().getName();
	/**
	 * Set from the trimmed name field by getFormattedMessageTemplate, or by the fallback in send;
	 * send throws unless it ends up non-empty, because it forms part of the subject.
	 */
	private String MESSAGE_NAME = null;
	/**
	 * Resolved name of the latest attachment version, set during formatting; send reuses it as the
	 * file name under ./data/temp when it downloads the attachment.
	 */
	private String FILE_NAME_ACTUAL = null;
	/**
	 * Filled only when an attachment version exists, and then equals the message name that
	 * formatting has just written back.
	 */
	private String FILE_NAME = null;
	/**
	 * Saved message being sent. When null the message is ad hoc, and send inserts a record for it
	 * after the first email goes out, so later contacts in the same send reuse that record's id.
	 */
	private StoreMessageExternalFileAttachment storeMessageExternal = null;
	private JTextField txtName;
	private JTextArea txtMessageTemplate = new JTextArea();
	private HBTable tableEmailContacts;
	
	/**
	 * Starts with no contacts in the send list.
	 */
	public DialogStoreExternalMessageSend(HBUser u, StoreMessageExternalFileAttachment storeMessageExternal) {
		this(u, storeMessageExternal, null);
	}
	/**
	 * Create the dialog.
	 */
	public DialogStoreExternalMessageSend(HBUser u, StoreMessageExternalFileAttachment storeMessageExternal, LinkedList<EmailContact> contacts) {
		super(u);
		setTitle("Store External Message Sender");
		
		this.storeMessageExternal = storeMessageExternal;
		
		// The null layout means every control below is placed by absolute bounds, so resizing or
		// adding controls means adjusting these coordinates by hand.
		setBounds(100, 100, 1476, 625);
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBLabel lblCategoriesToOrder = new HBLabel("Question"); //$NON-NLS-1$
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
		
		// The dialog passes itself as the table callback; each row is an EmailContact, which the
		// duplicate check, preview and send cast back from the table objects.
		tableEmailContacts = new HBTable(EmailContact.getMetaData(u, this, EmailContact.MDI_BASIC));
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
		
		HBLabel lblMessageTagsCan = new HBLabel("Answer"); //$NON-NLS-1$
		lblMessageTagsCan.setVerticalAlignment(SwingConstants.TOP);
		// This text is guidance only; the actual substitution happens in
		// getFormattedMessageTemplate and, for the recipient and company tags, per contact in
		// send.
		lblMessageTagsCan.setText("<html>If you want to change the Message Template for future use, close out of this window and edit it. Changes made here will only be applied to the message you are about to send.<br><br>Message Tags will be replaced with the corresponding data when sending a message. They allow you to personalize a message. The tags available are the following: "
				+ "RECIPIENT_FIRST_NAME, RECIPIENT_LAST_NAME, COMPANY_NAME, "
				+ "MESSAGE_NAME, OWNER_FIRST_NAME, OWNER_LAST_NAME, CURRENT_USER_FIRST_NAME, CURRENT_USER_LAST_NAME, "
				+ "STORE_NAME, STORE_INFO, STORE_SIGNATURE, MESSAGE_NAME, FILE_NAME, and FILE_NAME_ACTUAL"
				+ ".</html>");
		lblMessageTagsCan.setHorizontalAlignment(SwingConstants.TRAILING);
		lblMessageTagsCan.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblMessageTagsCan.setBounds(105, 335, 667, 171);
		contentPane.add(lblMessageTagsCan);
		
		HBButton btnAddRepresentative = new HBButton("<html><center>Add Company Rep</html>");
		btnAddRepresentative.setFontSize(12);
		btnAddRepresentative.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addRepresentative();
			}
		});
		btnAddRepresentative.setBounds(783, 343, 215, 56);
		contentPane.add(btnAddRepresentative);
		
		HBButton btnAddRepresentativeViaCompany = new HBButton("<html><center>Add Company Rep<br>via Company</html>");
		btnAddRepresentativeViaCompany.setFontSize(12);
		btnAddRepresentativeViaCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addRepresentativeViaCompany();
			}
		});
		btnAddRepresentativeViaCompany.setBounds(783, 410, 215, 58);
		contentPane.add(btnAddRepresentativeViaCompany);
		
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
		
			// Cancel goes through close(), whereas a completed send closes through super.close()
			// at the end of send.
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
		
		// Runs last because it writes into txtName, txtMessageTemplate and the contact table, all
		// of which must already exist.
		loadMessage(contacts);
	}
	
	/**
	 * Adds the logged-in user as a recipient. An empty company is passed to the duplicate check,
	 * so only an existing row with the same email and an empty company blocks the add.
	 */
	protected void addYourself() {
		EmailContact ec = new EmailContact(user);
		if(ec != null){
			if(alreadyOnSendList("", ec.getEmail())){
				JOptionPane.showMessageDialog(this, "<html>This email address is already on your send list.</html>");
			}
			else{
				tableEmailContacts.addRow(ec);
			}
		}
	}
	
	protected void addEmailManually() {
		DialogEmailContact d = new DialogEmailContact(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The contact is read as soon as setVisible returns; a null result adds nothing, and the
		// duplicate check uses an empty company as in addYourself.
		EmailContact ec = d.getEmailContact();
		if(ec != null){
			if(alreadyOnSendList("", ec.getEmail())){
				JOptionPane.showMessageDialog(this, "<html>This email address is already on your send list.</html>");
			}
			else{
				tableEmailContacts.addRow(ec);
			}
		}
	}

	protected void removeSelected() {
		tableEmailContacts.removeRowsSelected();
	}

	/**
	 * Lets the user pick companies, then walks each company's reps. A rep with an email is added
	 * unless the same email under the same company name is already listed. Reps without an email,
	 * and null entries (recorded by company name), are collected, as are duplicates, and each
	 * group is reported in one message after the loop.
	 */
	protected void addRepresentativeViaCompany() {
		DialogCompanyManagement d = new DialogCompanyManagement(user, null, true, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		LinkedHashMap<Integer, Company> companies = d.getCompanies();
		StringBuffer sbNoEmail = new StringBuffer();
		StringBuffer sbNoRep = new StringBuffer();
		StringBuffer sbDup = new StringBuffer();
		if(companies != null){
			for(Company c: companies.values()){
				Collection<Representative> reps = c.getReps();
				if(reps != null){
					for(Representative rep: reps){
						if(rep != null){
							if(rep.getEmail() != null && rep.getEmail().length() > 0){
								// The company name takes part in the match, so the same email
								// listed under another company is added as a separate row.
								if(alreadyOnSendList(c.getName(), rep.getEmail())){
									sbDup.append(rep.getFirstName() + " " + rep.getLastName() + " @ " + c.getName() + " [" + rep.getEmail() + "]<br>");
								}
								else{
									EmailContact ec = new EmailContact(c.getName(), rep);
									tableEmailContacts.addRow(ec);
								}
							}
							else{
								sbNoEmail.append(rep.getFirstName() + " " + rep.getLastName() + "<br>");
							}
						}
						else{
							sbNoEmail.append(c.getName() + "<br>");
						}
					}
				}
			}
		}
		if(sbNoRep.length() > 0){
			JOptionPane.showMessageDialog(this, "<html>No representative for the following companies:<br><br>" + sbNoRep.toString() + "</html>");
		}
		if(sbNoEmail.length() > 0){
			JOptionPane.showMessageDialog(this, "<html>No emails for the following representatives:<br><br>" + sbNoEmail.toString() + "</html>");
		}
		if(sbDup.length() > 0){
			JOptionPane.showMessageDialog(this, "<html>The following emails are already on your send list:<br><br>" + sbDup.toString() + "</html>");
		}
	}

	protected void addRepresentative() {
		// The index the user picks from the contact types is passed as is to the representative
		// dialog to choose which kind of representative to list.
		int type = Utils.getUserResponseCustom(this, "Which type of Representative?","Which type of Representative?", Constants.CONTACT_TYPES, 0);
		DialogRepresentativeManagement d = new DialogRepresentativeManagement(user, type, null, null,true, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		LinkedHashMap<Integer, Representative> reps = d.getRepresentatives();
		StringBuffer sb = new StringBuffer();
		StringBuffer sbDup = new StringBuffer();
		if(reps != null){
			for(Representative rep: reps.values()){
				// An empty string counts as no email. Such reps are reported together rather than
				// added, so a contact without an address never reaches send.
				if(rep.getEmail() != null && rep.getEmail().length() > 0){
					if(alreadyOnSendList("", rep.getEmail())){
						sbDup.append(rep.getFirstName() + " " + rep.getLastName() + " [" + rep.getEmail() + "]<br>");
					}
					else{
						EmailContact ec = new EmailContact(rep);
						tableEmailContacts.addRow(ec);
					}
				}
				else{
					sb.append(rep.getFirstName() + " " + rep.getLastName() + "<br>");
				}
			}
		}
		if(sb.length() > 0){
			JOptionPane.showMessageDialog(this, "<html>No emails for the following representatives:<br><br>" + sb.toString() + "</html>");
		}
		if(sbDup.length() > 0){
			JOptionPane.showMessageDialog(this, "<html>The following emails are already on your send list:<br><br>" + sbDup.toString() + "</html>");
		}
	}

	/**
	 * Linear scan of the table rows. A match needs both an equal email and an equal company, so
	 * "a@b" under "Acme" and "a@b" with an empty company count as different entries.
	 */
	private boolean alreadyOnSendList(String companyName, String email) {
		for(HBObject hbo:tableEmailContacts.getObjects()){
			EmailContact ec = (EmailContact)hbo;
			if(ec.getEmail().equals(email) && ec.getCompany().equals(companyName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Preloaded contacts are added without the duplicate check. For a saved message, the name is
	 * fixed once loaded because formatting reads it and send builds the subject from it.
	 */
	private void loadMessage(LinkedList<EmailContact> contacts) {
		if(contacts != null){
			for(EmailContact ec: contacts){
				tableEmailContacts.addRow(ec);
			}
		}
		if(storeMessageExternal != null){
			// The name must be set before formatting, since getFormattedMessageTemplate reads
			// txtName to fill MESSAGE_NAME and FILE_NAME.
			this.txtName.setText(storeMessageExternal.getName());
			this.txtMessageTemplate.setText(getFormattedMessageTemplate());
			this.txtName.setEditable(false);
		}
	}
	
	/**
	 * Uses the saved template when a stored message exists, otherwise the text area's trimmed
	 * contents. It fills every tag except the three recipient tags, which stay for per-contact
	 * replacement. It warns, without stopping, when a file tag is present but there is no
	 * attachment to fill it.
	 */
	private String getFormattedMessageTemplate(){
		String messageTemplate = "";
		if(storeMessageExternal == null){
			messageTemplate = this.txtMessageTemplate.getText().trim();
		}
		else{
			messageTemplate = storeMessageExternal.getMessageTemplate();
		}
		
		Store store = SmokeUtils.getStore();
		HBUser owner = SystemAccess.getOwner();
		String OWNER_FIRST_NAME = owner.getFirstName();
		String OWNER_LAST_NAME = owner.getLastName();
		String CURRENT_USER_FIRST_NAME = user.getFirstName();
		String CURRENT_USER_LAST_NAME = user.getLastName();
		String STORE_INFO = store.getDisplayString();
		String STORE_SIGNATURE = store.getEmailSignature();
		// Side effect: this is where MESSAGE_NAME is set, and a saved message also takes the
		// edited name as its own before FILE_NAME is read from it.
		MESSAGE_NAME = txtName.getText().trim();
		if(storeMessageExternal != null){
			storeMessageExternal.setName(MESSAGE_NAME);
		}
		
		// FILE_NAME_ACTUAL must be replaced before FILE_NAME. Otherwise replacing FILE_NAME would
		// also hit the first part of every FILE_NAME_ACTUAL tag and leave "_ACTUAL" behind the
		// file name.
		if(storeMessageExternal != null && storeMessageExternal.getLatestVersion() != null){
			FILE_NAME_ACTUAL = StoreMessageExternalFileAttachment.getActualName(storeMessageExternal);
			messageTemplate = messageTemplate.replaceAll("FILE_NAME_ACTUAL", FILE_NAME_ACTUAL);
		}
		else{
			if (messageTemplate.contains("FILE_NAME_ACTUAL")){
				JOptionPane.showMessageDialog(this, "<html>'FILE_NAME_ACTUAL' tag is being used, but you have not uploaded any attachments.<br><br>This will not be replaced and the recipient will see this tag.<br><br>Remove the tag, or upload an attachment</html>");
			}
		}
		
		if(storeMessageExternal != null && storeMessageExternal.getLatestVersion() != null){
			// The name was just set from txtName, so FILE_NAME ends up being the trimmed message
			// name.
			FILE_NAME = storeMessageExternal.getName();
			messageTemplate = messageTemplate.replaceAll("FILE_NAME", FILE_NAME);
		}
		else{
			if (messageTemplate.contains("FILE_NAME")){
				JOptionPane.showMessageDialog(this, "<html>'FILE_NAME' tag is being used, but you have not uploaded any attachments.<br><br>This will not be replaced and the recipient will see this tag.<br><br>Remove the tag, or upload an attachment</html>");
			}
		}
		
		// These tags contain no other tag's text, so their order does not matter. MESSAGE_NAME and
		// the other values must be non-null, because replaceAll needs a replacement string.
		messageTemplate = messageTemplate.replaceAll("OWNER_FIRST_NAME", OWNER_FIRST_NAME);
		messageTemplate = messageTemplate.replaceAll("OWNER_LAST_NAME", OWNER_LAST_NAME);
		messageTemplate = messageTemplate.replaceAll("CURRENT_USER_FIRST_NAME", CURRENT_USER_FIRST_NAME);
		messageTemplate = messageTemplate.replaceAll("CURRENT_USER_LAST_NAME", CURRENT_USER_LAST_NAME);
		messageTemplate = messageTemplate.replaceAll("STORE_NAME", STORE_NAME);
		messageTemplate = messageTemplate.replaceAll("STORE_INFO", STORE_INFO);
		messageTemplate = messageTemplate.replaceAll("STORE_SIGNATURE", STORE_SIGNATURE);
		messageTemplate = messageTemplate.replaceAll("MESSAGE_NAME", MESSAGE_NAME);
		return messageTemplate;
	}
	
	/**
	 * Checks the text area as it is now, not the saved template. Every missing field across all
	 * contacts is collected, so the error names each contact and field at once.
	 */
	private void checkForCompletenessOfContacts() throws ExceptionSaveProblem {
		LinkedList<HBObject> hbos = tableEmailContacts.getObjects();
		// An empty table fails here, before any preview or send work.
		if(hbos.size() == 0){
			throw new ExceptionSaveProblem("Must at least add one recipient");
		}
		String messageTemplate = this.txtMessageTemplate.getText();
		// A tag is only required when it appears in the text. For example, a template without
		// COMPANY_NAME accepts contacts with no company.
		boolean messageContainsFirstNameTag = messageTemplate.contains("RECIPIENT_FIRST_NAME")?true:false;
		boolean messageContainsLastNameTag = messageTemplate.contains("RECIPIENT_LAST_NAME")?true:false;
		boolean messageContainsCompanyNameTag = messageTemplate.contains("COMPANY_NAME")?true:false;
		StringBuffer sb = new StringBuffer();
		for(HBObject hbo:hbos){
			EmailContact ec = (EmailContact)hbo;
			if(messageContainsFirstNameTag && (ec.getFirstName() == null || ec.getFirstName().length() == 0)){
				sb.append(ec.getEmail() + " is missing the first name.<br>");
			}
			if(messageContainsLastNameTag && (ec.getLastName() == null || ec.getLastName().length() == 0)){
				sb.append(ec.getEmail() + " is missing the last name.<br>");
			}
			if(messageContainsCompanyNameTag && (ec.getCompany() == null || ec.getCompany().length() == 0)){
				sb.append(ec.getEmail() + " is missing their company.<br>");
			}
		}
		if(sb.length() > 0){
			throw new ExceptionSaveProblem("<html>The following emails are missing information and you are using tags that require it.<br>" +
			"<br>Either remove the tags, or use complete contacts.<br><br>" + sb.toString() + "</html>");
		}
	}
	
	/**
	 * Shows the template filled for one sample recipient and returns the unfilled template if the
	 * user confirms, or null otherwise. Send relies on this: null means stop, and a non-null
	 * result is filled per contact later.
	 */
	private String previewMessage() {
		String firstName = null;
		String lastName = null;
		String companyName = null;
		LinkedList<HBObject> hbos = tableEmailContacts.getObjects();
		String messageTemplate = this.txtMessageTemplate.getText();
		boolean messageContainsFirstNameTag = messageTemplate.contains("RECIPIENT_FIRST_NAME")?true:false;
		boolean messageContainsLastNameTag = messageTemplate.contains("RECIPIENT_LAST_NAME")?true:false;
		boolean messageContainsCompanyNameTag = messageTemplate.contains("COMPANY_NAME")?true:false;

		// The goal here is to find an EmailContact that satisifes the following:
		// FN, LN, CN - need all 3 to complete
		// FN, LN - need both to complete
		// FN, CN - need both to complete
		// just FN - need FN
		// just LN - need LN
		// just CN - need CN
		boolean foundContactThatIsComplete = true; // assume yes, falsify if criteria above is not satisifed
		// With no contacts, the user is asked only for the values the tags in the text need. Any
		// blank or cancelled answer marks the preview as incomplete.
		if(hbos.size() == 0){
			// No email contacts, so we will use input
			StringBuffer sb = new StringBuffer();
			
			if(messageContainsFirstNameTag){
				sb.append("Need a first name to preview.<br>");
			}
			if(messageContainsLastNameTag){
				sb.append("Need a last name to preview.<br>");
			}
			if(messageContainsCompanyNameTag){
				sb.append("Need a company name to preview.<br>");
			}
			if(sb.length() > 0){
				String messageToUser = "<html>Due to using RECIPENT_FIRST_NAME, RECIPIENT_LAST_NAME, and COMPANY_NAME tags,<br>we need the following information to preview.<br><br>" + sb.toString() + 
						"<br><br>If you add at least one contact you won't be asked this when previewing.</html>";
				JOptionPane.showMessageDialog(this, messageToUser);
				if(messageContainsFirstNameTag){
					firstName = JOptionPane.showInputDialog("First name?");
					if(firstName == null || firstName.length() == 0){
						foundContactThatIsComplete = false;
					}
				}
				if(messageContainsLastNameTag){
					lastName = JOptionPane.showInputDialog("Last name?");
					if(lastName == null || lastName.length() == 0){
						foundContactThatIsComplete = false;
					}
				}
				if(messageContainsCompanyNameTag){
					companyName = JOptionPane.showInputDialog("Company name?");
					if(companyName == null || companyName.length() == 0){
						foundContactThatIsComplete = false;
					}
				}
			}
		}
		else{
			// Stops at the first contact that has every required field. If none qualifies, the
			// flag stays false from the last contact tried and the preview is refused.
			for(HBObject hbo: hbos){
				// each contact is judged on its own
				foundContactThatIsComplete = true;
				EmailContact testContact = (EmailContact)hbo;
				if(messageContainsFirstNameTag){
					firstName = testContact.getFirstName();
					if(firstName == null || firstName.length() == 0){
						foundContactThatIsComplete = false;
					}
				}
				
				if(messageContainsLastNameTag){
					lastName = testContact.getLastName();
					if(lastName == null || lastName.length() == 0){
						foundContactThatIsComplete = false;
					}
				}
				
				if(messageContainsCompanyNameTag){
					companyName = testContact.getCompany();
					if(companyName == null || companyName.length() == 0){
						foundContactThatIsComplete = false;
					}
				}

				// if we found a contact that passes all the criteria, we are done
				if(foundContactThatIsComplete){
					break;
				}
				// if we didnt, go to next contact
			}
		}
		if(foundContactThatIsComplete){
			// Only the three recipient tags are replaced here; store and user tags appear as they
			// already stand in the text area.
			String tempMessageText = messageTemplate.replaceAll("RECIPIENT_FIRST_NAME", firstName);
			tempMessageText = tempMessageText.replaceAll("RECIPIENT_LAST_NAME", lastName);
			tempMessageText = tempMessageText.replaceAll("COMPANY_NAME", companyName);
			int fb = JOptionPane.showConfirmDialog(this, "<html>Is this how you want the message to appear?<br><br>" + tempMessageText, "Is this good?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION){
				// The unfilled template is returned so that send can replace the recipient tags
				// separately for each contact.
				return messageTemplate;
			}
		}
		else{
			JOptionPane.showMessageDialog(this, "Must have a contact that has complete information for the tags you are using.");
		}
		// Reached when the user answers No or no complete contact was found; send treats null as
		// "do not send".
		return null;
	}

	/**
	 * Any ExceptionSaveProblem from the checks or the subject check is shown to the user and the
	 * dialog stays open. Contacts already emailed in the loop stay sent and recorded.
	 */
	private void send() {
		try{
			checkForCompletenessOfContacts();

			String messageText = previewMessage();
			// A saved message's text was already formatted at load, so only an ad hoc message is
			// formatted here. That call also sets MESSAGE_NAME and may show the file tag warnings.
			if(messageText != null && storeMessageExternal == null){
				messageText = getFormattedMessageTemplate();
			}
			if(messageText != null){
				boolean success = true;
				File f = null;
				// The attachment is downloaded once into ./data/temp, creating the folder if
				// needed, and the same file is attached to every contact's email.
				if(storeMessageExternal != null && storeMessageExternal.getLatestVersion() != null){
					f  = new File("./data/temp/" + FILE_NAME_ACTUAL);
					f.getParentFile().mkdirs();
					success = SmokeUtils.getDB().storeMessageExternalAttachmentGetActualFile(storeMessageExternal.getLatestVersion().getId(), f);
					// If the download fails, success stays false, so the whole loop is skipped and
					// no one is emailed.
					if(!success){
						JOptionPane.showMessageDialog(this, "Could not download file to send to recipients. Contact Support. No message sent.");
						f = null;
					}
				}
				if(success){
					LinkedList<HBObject> hbos = tableEmailContacts.getObjects();
					for(HBObject hbo: hbos){
						// replace all tags with info
						EmailContact ec = (EmailContact)hbo;
						// Each contact gets its own copy of the text. The shared messageText keeps
						// its recipient tags, so the next contact is filled from the original.
						String messageTextForUser = messageText.replaceAll("RECIPIENT_FIRST_NAME", ec.getFirstName());
						messageTextForUser = messageTextForUser.replaceAll("RECIPIENT_LAST_NAME", ec.getLastName());
						messageTextForUser = messageTextForUser.replaceAll("COMPANY_NAME", ec.getCompany());
						// The subject falls back to the raw, untrimmed text field only when no
						// template formatting has run yet or it left the name empty. An empty field
						// throws, but by then earlier contacts in the loop may already have been emailed.
						if(MESSAGE_NAME == null || MESSAGE_NAME.length() == 0){
							MESSAGE_NAME = txtName.getText();
							if(MESSAGE_NAME.length() == 0){
								MESSAGE_NAME = null;
							}
						}
						
						if(MESSAGE_NAME == null){
							throw new ExceptionSaveProblem("Must provide a subject for the email.");
						}
						
						// For example, a message named "Price List" with an attachment gets the
						// subject "<store name> - Price List - ATTACHMENT INCLUDED".
						String subject = STORE_NAME + " - " + MESSAGE_NAME;
						if(storeMessageExternal != null && storeMessageExternal.getLatestVersion() != null){
							subject += " - ATTACHMENT INCLUDED";
						}
						// One recipient per email, so no contact sees another's address.
						LinkedHashSet<String> to = new LinkedHashSet<String>();
						to.add(ec.getEmail());

						HTMLEmail emailContent = new HTMLEmail();

						// Line breaks typed into the text area are turned into <br>, because the
						// body is sent as HTML and plain newlines would collapse.
						messageTextForUser = messageTextForUser.replaceAll(Utils.NEWLINE, "<br>");
						messageTextForUser = messageTextForUser.replaceAll("\n", "<br>");
						emailContent.addLine(messageTextForUser);

						String emailContentString = emailContent.getEmailContent();
							System.out.println(emailContentString);

						// The attachment path is set only when the download succeeded, so a
						// message with no attachment is sent as text alone.
						MessageExternal m = new MessageExternal(true, to, null,null,subject, emailContent.getEmailContent());
						if(f != null){
							m.setAttachmentLocation(f.getAbsolutePath());
						}
						SmokeUtils.sendEmail(m);
						
						// For an ad hoc message, the record is created once, on the first contact,
						// with the subject as its name. From then on storeMessageExternal is
						// non-null, so every later send record points at the same id.
						if(storeMessageExternal == null){
							storeMessageExternal = new StoreMessageExternalFileAttachment(null, subject, "", messageText, -99);
							int id = SmokeUtils.getDB().storeMessageExternalInsert(storeMessageExternal);
							storeMessageExternal.setId(id);
						}
								// externalMessageId, externalMessageVersion, userId, dateSent, firstName, lastName, email, actualMessageContent
						SmokeUtils.getDB().storeMessageExternalSent(storeMessageExternal.getId(), storeMessageExternal.getLatestVersion(), user.getId(), new Timestamp(System.currentTimeMillis()),ec.getFirstName(),ec.getLastName(),ec.getEmail(),messageTextForUser);
					}
					// Closes only after every contact has been emailed and recorded; a failed
					// download leaves the dialog open.
					super.close();
				}
			}
		}
		catch(ExceptionSaveProblem e){
			// The exception text may be HTML, as with the missing-information list, which the
			// message dialog renders.
			JOptionPane.showMessageDialog(this, e.getMessage());
			
		}
	}

	/**
	 * The dialog is the table's callback, but selection, clicks and drag-and-drop do nothing here;
	 * the buttons act on the table directly.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
}
