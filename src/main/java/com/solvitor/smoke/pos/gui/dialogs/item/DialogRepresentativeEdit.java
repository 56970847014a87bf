/*
 * Shows and edits one representative in a fixed-position Swing dialog, then saves it to the local
 * database. Construction builds every widget first, then configures them for the rep's type and
 * copies the rep into them. Company-type reps take their name, email and phone from a linked
 * customer account shown in labels; other reps edit those values in text fields. Save copies the
 * fields back into the same shared rep object, sends welcome messages only to reps without an id,
 * and writes the rep. Linked companies are kept on the rep and mirrored row for row in the table.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.RepInteraction;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMS;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogRepresentativeEdit extends SMoKEDialogWithEscape implements
		CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;
	
	/**
	 * Opens the editor for one stored representative, looked up by a fixed id, outside the normal
	 * application flow.
	 */
	public static final void main(String ... args) {
		try {
			HBUser user = SystemAccess.getKosta();
			Representative rep = SmokeUtils.getDB().representativeGetById(71);
			DialogRepresentativeEdit d = new DialogRepresentativeEdit(user, rep);
			d.setVisible(true);
		} catch(ExceptionSmokeBasic e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Database handle that saveRepresentative passes to rep.updateOrInsert.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * The rep being edited; widgets write into this object directly, and close() sets it to null.
	 */
	private Representative rep = null;
	
	/**
	 * Uses a null layout, so every widget below is placed by its setBounds rectangle.
	 */
	private HBPanel contentPanel = new HBPanel(new Object());
	
	private HBTextField txtFirstName;
	private HBTextField txtLastName;
	private HBTextField txtEmail;
	private HBTextField txtOfficeNumber;
	private HBTextField txtFacebook;
	
	private HBButton btnSave;
	
	/**
	 * Shown only for company-type reps; this text stays until setAccountToRep replaces it with the
	 * account name.
	 */
	private HBLabel lblName = new HBLabel("NEW REPRESENTATIVE - Click CREATE ACCOUNT");
	private HBLabel lblEmail = new HBLabel("");
	private HBLabel lblPhoneNumber = new HBLabel("");
	
	private HBButton btnCreateAccount = new HBButton("Create Account");
	
	private HBLabel lblcellNumber;
	private HBTextField txtCell;
	private HBTextField txtTwitter;
	private HBLabel lblTwitter;
	private HBLabel lblInstagram;
	private HBTextField txtInstagram;
	/**
	 * Its items are added in setupGUI and must match the strings that sendTestMessages and
	 * saveRepresentative compare against.
	 */
	private JComboBox<String> cboHowToSend = new JComboBox<>();

	private HBCheckBox cbActive;
	
	private HBTable table;
	private JScrollPane scrollPane = new JScrollPane();

	private HBLabel lblSMSStatus = new HBLabel("SMS Status");
	private HBButton btnSendWelcome = new HBButton("Send Welcome Message");

	/**
	 * The order matters: buildGUI creates the widgets, setupGUI adds combo items and creates the
	 * table, and loadRep needs both. With a null user only buildGUI runs, so the table stays null
	 * and the fields stay empty. A company-type rep without an account makes setupGUI throw, so
	 * the dialog is never returned.
	 */
	public DialogRepresentativeEdit(HBUser user, Representative rep) throws ExceptionSmokeBasic {
		super(user);
		this.rep = rep;
		buildGUI();
		if(user!=null) {
			setupGUI();
			loadRep();
		}
	}
	
	/**
	 * For a company-type rep with no account, opens the account finder and reads the chosen
	 * account after setVisible returns. Cancelling leaves it null, which throws and aborts
	 * construction. Once an account id is set, the create button is relabelled as an update
	 * button. Name, email and cell fields are shown only for other reps, and the account labels
	 * only for company reps.
	 */
	private void setupGUI() throws ExceptionSmokeBasic {
		
		// type 3 = company representative, backed by a customer account
		boolean companyRep = rep.getType()==3;
		
		if(companyRep) {
			if(rep.getAccountId()==null) {
				DialogAccountFinderSMS d = new DialogAccountFinderSMS(user, null, null, true);
				d.setCompanyRep();
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				HBAccount a = d.getAccount();
				if(a==null)
					throw new ExceptionSmokeBasic("Must create an account for the Representative.");
				rep.setAccountId(a.getId());
			}
			if(rep.getAccountId()!=null) {
				btnCreateAccount.setText("Update Name, Email & Phone Number");
				btnCreateAccount.setFontSize(15);
			}
		}
		
		btnSendWelcome.setVisible(companyRep);
		
		txtFirstName.setVisible(!companyRep);
		txtLastName.setVisible(!companyRep);
		txtEmail.setVisible(!companyRep);
		txtCell.setVisible(!companyRep);
		
		lblName.setVisible(companyRep);
		lblEmail.setVisible(companyRep);
		lblPhoneNumber.setVisible(companyRep);
		
		// The first item added to an empty combo becomes selected, so a rep whose stored value is
		// not one of these four stays on NONE, which save and test sending reject.
		cboHowToSend.addItem("NONE");
		cboHowToSend.addItem("TO");
		cboHowToSend.addItem("CC");
		cboHowToSend.addItem("BCC");
		
		txtFirstName.setRequireValue(true);
		txtLastName.setRequireValue(true);
		txtEmail.setRequireValue(true);
		txtFirstName.setFieldName("First Name");
		txtLastName.setFieldName("Last Name");
		txtEmail.setFieldName("Email");
		
		// The dialog passes itself as the table callback; the callback methods at the end of the
		// class ignore every event.
		table = new HBTable(Company.getTableMetaData(user, this, Company.MDI_BASIC));
		
		scrollPane.setViewportView(table);
	}
	
	/**
	 * Build GUI 
	 */
	private void buildGUI() {
		setTitle("Representative Editor");
		// Fixed 755 by 776 size; the absolute bounds below assume it.
		setBounds(100, 100, 755, 776);
		
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(589, 667, 128, 48);
		contentPanel.add(btnClose);
		
		HBLabel lblNameLabel = new HBLabel("Name");
		lblNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameLabel.setBounds(10, 43, 93, 44);
		contentPanel.add(lblNameLabel);
		
		txtFirstName = new HBTextField();
		txtFirstName.setColumns(10);
		txtFirstName.setBounds(113, 43, 290, 44);
		contentPanel.add(txtFirstName);
		
		HBLabel lblWebsite = new HBLabel("Email");
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(20, 98, 83, 41);
		contentPanel.add(lblWebsite);
		
		txtEmail = new HBTextField(6, false);
		txtEmail.setColumns(10);
		txtEmail.setBounds(113, 98, 604, 44);
		contentPanel.add(txtEmail);
		
		// The HTML label right-aligns a two-line caption; the embedded CRLF is only a line break
		// inside the markup.
		HBLabel lblofficePhonenumber = new HBLabel("<html><P ALIGN=\"right\">Office<br>\r\n" + 
				"Number</html>");
		lblofficePhonenumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblofficePhonenumber.setBounds(10, 208, 93, 44);
		contentPanel.add(lblofficePhonenumber);
		
		// Office number is built without the required-value flag that setupGUI sets on name and
		// email, so it may stay empty.
		txtOfficeNumber = new HBTextField("Office Number", false, null, null, false, true);
		txtOfficeNumber.setColumns(10);
		txtOfficeNumber.setBounds(113, 208, 269, 44);
		contentPanel.add(txtOfficeNumber);
		
		HBLabel lblofficeContact = new HBLabel("Facebook");
		lblofficeContact.setHorizontalAlignment(SwingConstants.RIGHT);
		lblofficeContact.setBounds(10, 263, 93, 44);
		contentPanel.add(lblofficeContact);
		
		txtFacebook = new HBTextField();
		txtFacebook.setColumns(10);
		txtFacebook.setBounds(113, 263, 604, 44);
		contentPanel.add(txtFacebook);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveRepresentative();
			}
		});
		btnSave.setBounds(589, 606, 128, 48);
		contentPanel.add(btnSave);
		
		txtLastName = new HBTextField();
		txtLastName.setColumns(10);
		txtLastName.setBounds(413, 43, 304, 44);
		contentPanel.add(txtLastName);
		
		// lblName, lblEmail and lblPhoneNumber, added at the end of this method, occupy the same
		// rectangles as the first name, email and cell fields; setupGUI shows only one of each
		// pair.
		lblcellNumber = new HBLabel("<html><P ALIGN=\"right\">Cell<br>\r\n" + 
				"Number</html>");
		lblcellNumber.setVerticalAlignment(SwingConstants.TOP);
		lblcellNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblcellNumber.setBounds(10, 153, 93, 44);
		contentPanel.add(lblcellNumber);
		
		txtCell = new HBTextField("Cell Number", 5, false);
		txtCell.setColumns(10);
		txtCell.setBounds(113, 153, 269, 44);
		contentPanel.add(txtCell);
		
		txtTwitter = new HBTextField();
		txtTwitter.setColumns(10);
		txtTwitter.setBounds(113, 318, 604, 44);
		contentPanel.add(txtTwitter);
		
		lblTwitter = new HBLabel("Twitter");
		lblTwitter.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTwitter.setBounds(10, 318, 93, 44);
		contentPanel.add(lblTwitter);
		
		lblInstagram = new HBLabel("Instagram");
		lblInstagram.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInstagram.setBounds(10, 375, 93, 44);
		contentPanel.add(lblInstagram);
		
		txtInstagram = new HBTextField();
		txtInstagram.setColumns(10);
		txtInstagram.setBounds(113, 375, 604, 44);
		contentPanel.add(txtInstagram);
		
		HBButton button = new HBButton("Send Test Messages");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendTestMessages();
			}
		});
		button.setBounds(363, 430, 354, 48);
		contentPanel.add(button);
		
		cboHowToSend.setBounds(113, 430, 240, 47);
		contentPanel.add(cboHowToSend);
		
		HBLabel label_1 = new HBLabel(true, true,"How to Send<br>Purchase Orders");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(10, 430, 93, 48);
		contentPanel.add(label_1);
		
		cbActive = new HBCheckBox("");
		cbActive.setBounds(113, 13, 25, 23);
		contentPanel.add(cbActive);
		
		HBLabel lblActive = new HBLabel("Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(10, 18, 93, 14);
		contentPanel.add(lblActive);
		
		HBButton btnRemoveCompany = new HBButton("-");
		btnRemoveCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				companyRemove();
			}
		});
		btnRemoveCompany.setBounds(541, 546, 51, 49);
		contentPanel.add(btnRemoveCompany);
		
		HBButton btnAddCompany = new HBButton("+");
		btnAddCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				companyAdd();
			}
		});
		btnAddCompany.setBounds(541, 486, 51, 49);
		contentPanel.add(btnAddCompany);
		
		scrollPane.setBounds(112, 489, 419, 107);
		contentPanel.add(scrollPane);
		
		HBLabel lblCompany = new HBLabel(true, true,"Linked<br>Companies");
		lblCompany.setVerticalAlignment(SwingConstants.TOP);
		lblCompany.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCompany.setBounds(10, 489, 92, 106);
		contentPanel.add(lblCompany);
		
		HBButton btnInteractionRecord = new HBButton("Record<br>Interaction");
		btnInteractionRecord.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				interactionRecord();
			}
		});
		btnInteractionRecord.setBounds(113, 606, 228, 109);
		contentPanel.add(btnInteractionRecord);
		
		HBButton btnInteractionView = new HBButton("View<br>Interactions");
		btnInteractionView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				interactionView();
			}
		});
		btnInteractionView.setBounds(351, 606, 228, 109);
		contentPanel.add(btnInteractionView);
		
		// For company reps this button reopens the account finder on the linked account; for other
		// reps it is visible but accountUpdate does nothing because getAccount returns null.
		btnCreateAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accountUpdate();
			}
		});
		btnCreateAccount.setBounds(392, 153, 325, 45);
		contentPanel.add(btnCreateAccount);
		
		
		lblName.setFont(new Font("Tahoma", Font.PLAIN, 22));
		lblName.setHorizontalAlignment(SwingConstants.LEFT);
		lblName.setBounds(113, 43, 604, 44);
		contentPanel.add(lblName);
		
		lblEmail.setHorizontalAlignment(SwingConstants.LEFT);
		lblEmail.setFont(new Font("Tahoma", Font.PLAIN, 22));
		lblEmail.setBounds(113, 98, 604, 44);
		contentPanel.add(lblEmail);
		
		lblPhoneNumber.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 22));
		lblPhoneNumber.setBounds(113, 153, 604, 44);
		contentPanel.add(lblPhoneNumber);
		
		lblSMSStatus.setVerticalAlignment(SwingConstants.TOP);
		lblSMSStatus.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSMSStatus.setFont(new Font("Tahoma", Font.PLAIN, 22));
		lblSMSStatus.setBounds(363, 13, 354, 58);
		contentPanel.add(lblSMSStatus);
		
		btnSendWelcome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendWelcomeMessage();
			}
		});
		btnSendWelcome.setBounds(507, 67, 210, 72);
		contentPanel.add(btnSendWelcome);
	}
	
	/**
	 * Does nothing when the rep has no account. Otherwise the finder opens on the current account,
	 * and whatever it returns is applied; a null return leaves the rep and labels unchanged.
	 */
	protected void accountUpdate() {
		HBAccount a = rep.getAccount();
		if(a!=null) {
			DialogAccountFinderSMS d = new DialogAccountFinderSMS(user, a, null, true);
			d.setCompanyRep();
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			a = d.getAccount();
			setAccountToRep(a);
		}		
	}
	
	/**
	 * Copies the account id to the rep and shows name, formatted phone and email in the labels. An
	 * opted-in account shows green OPTED IN and hides the welcome button. Otherwise the label
	 * turns red. With a cell provider it reads an empty first line above NOT OPTED IN; without one
	 * it reads NEED CELL NUMBER above NOT OPTED IN, and the welcome button is disabled.
	 */
	private void setAccountToRep(HBAccount a) {
		if(a!=null) {
			rep.setAccountId(a.getId());
			lblName.setText(a.getName());
			String pnString = Utils.formatPhoneNumber(a.getPhoneNumber());
			lblPhoneNumber.setText(pnString);
			lblEmail.setText(a.getEmail());
			if(a.isOptedIn()) {
				lblSMSStatus.setText("OPTED IN");
				lblSMSStatus.setFontColorToGreen();
				btnSendWelcome.setVisible(false);
			} else {
				boolean isCell = a.getCellProvider()!=null;
				String s = "NEED CELL NUMBER";
				if(isCell)
					s = "";
				lblSMSStatus.setText(true, true, s+"<br>NOT OPTED IN");
				lblSMSStatus.setFontColorToRed();
				btnSendWelcome.setEnabled(isCell);
			}
		}
	}

	/**
	 * Interactions are keyed by rep id, so an unsaved rep (null id) gets only a message. Otherwise
	 * the interaction is created with the current user's id and the rep id.
	 */
	protected void interactionRecord() {
		if(rep.getId()==null)
			JOptionPane.showMessageDialog(this, "Must save the Representative before recording interactions.");		
		else {
			try {
				DialogRepresentativeInteraction d = new DialogRepresentativeInteraction(user, new RepInteraction(user.getId(), rep.getId()));
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} catch (ExceptionSmokeBasic e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}		
	}

	/**
	 * Needs a saved rep for the same reason as interactionRecord; the viewer receives the whole
	 * rep.
	 */
	protected void interactionView() {
		if(rep.getId()==null)
			JOptionPane.showMessageDialog(this, "Must save the Representative before viewing interactions.");
		else {
			try {
				DialogRepresentativeInteractionsViewer d = new DialogRepresentativeInteractionsViewer(user, rep);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} catch (ExceptionSmokeBasic e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * For non-company reps, first copies the typed email and cell into the rep so the test goes to
	 * unsaved edits. A bad cell number is ignored here, but a bad email stops the send.
	 */
	protected void sendTestMessages() {					
		try {

			if(rep.getType()!=3) {
				rep.setEmail(txtEmail.validateEmail());
				setCellPhone(false);
			}
			
			HTMLEmail email = new HTMLEmail();
			email.addLine("This is a test. Please let us know you received it!");
			
			String howToSend = cboHowToSend.getSelectedItem().toString();
			LinkedHashSet<String> to = new LinkedHashSet<String>();
			LinkedHashSet<String> cc = new LinkedHashSet<String>();
			LinkedHashSet<String> bcc = new LinkedHashSet<String>();
			
			// The confirmation text is built before the recipient is chosen; CC and BCC add a note
			// to it.
			String m = "<html>Test email message sent to " + rep.getEmail() + ".";
			// NONE aborts before anything is sent. Exactly one of to, cc or bcc receives the rep's
			// email; the other two sets are passed empty.
			if(howToSend.equals("NONE"))
				throw new ExceptionSaveProblem("Must select how you want to send a message.");
			else if(howToSend.equals("TO"))
				to.add(rep.getEmail());
			else if(howToSend.equals("CC")) {
				cc.add(rep.getEmail());
				m += "<br><br>Message was sent as a Carbon Copy (CC).";
			} else if(howToSend.equals("BCC")) {
				bcc.add(rep.getEmail());
				m += "<br><br>Message was sent as a Blind Carbon Copy (BCC).";
			}
			
			MessageExternal sm = new MessageExternal(
					true, 
					to, 
					cc, 
					bcc,
					"Test Message from " + SmokeUtils.getStore().getName(), 						
					email.getEmailContent());			
			SmokeUtils.sendEmail(sm);					
			// After the email, the SMS welcome is also sent, so two confirmations appear: one from
			// sendWelcomeMessage and then the email summary.
			sendWelcomeMessage();
			JOptionPane.showMessageDialog(this, m);
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}				
	}
	
	/**
	 * Validation failures throw ExceptionSaveProblem, which leaves the dialog open with no
	 * database write. Edits already copied into rep stay on that object. Non-company reps must
	 * have a valid first name, last name, email and cell (setCellPhone with true). Company reps
	 * refresh their name and contact data from the linked account instead.
	 */
	protected void saveRepresentative() {
		
		try {
			
			boolean sendEmail = false;
			boolean sendPhone = false;
			
			if(rep.getType()!=3) {
				rep.setFirstName(txtFirstName.validateString());
				rep.setLastName(txtLastName.validateString());
				setCellPhone(true);
				sendPhone = true;
				rep.setEmail(txtEmail.validateEmail());
			} else {
				rep.updateFromAccount();
			}

			String officePhone = txtOfficeNumber.validateString();
			if(officePhone!=null)
				rep.setPhoneOffice(officePhone);
			else
				rep.setPhoneOffice(null);

			rep.setFacebook(txtFacebook.validateString());			
			rep.setTwitter(txtTwitter.validateString());
			rep.setInstagram(txtInstagram.validateString());
			rep.setHowToSendEmails(cboHowToSend.getSelectedItem().toString());
			rep.setActive(cbActive.isSelected());
						
			// A non-null email enables the welcome email, but a NONE delivery choice cancels the
			// whole save, so this flag only matters past that check.
			sendEmail = rep.getEmail()!=null;
			
			if(rep.getHowToSendEmails().equals("NONE")) {
				sendEmail = false;
				String m = "Must select how to send emails to Representative.";
				JOptionPane.showMessageDialog(this, m);
				throw new ExceptionSaveProblem(m);
			}
			
			// Welcome messages go only to new reps (null id), and they are sent before
			// updateOrInsert. If the insert then fails, the messages have already gone out.
			if(rep.getId()==null) {
			
				if(sendEmail) {
					HTMLEmail email = new HTMLEmail();
					email.addLine("Hello "+rep.getFirstName()+"!");
					email.addLine("You have been added as a representative in our system. " + SMoKEMetaData.getSystemName() + " (our POS) will be sending you messages and orders from this email address. Please add it to your address book so they don't go to spam.");
					email.addLineBreak();
					email.addLine("Thank you!");
					email.addLine(SystemAccess.getOwner().getName());
					email.addLine("Owner @ " + SmokeUtils.getStore().getName());
					LinkedHashSet<String> to = new LinkedHashSet<String>();
					to.add(rep.getEmail());
					MessageExternal sm = new MessageExternal(
							true, 
							to, 
							null, 
							null,
							SmokeUtils.getStore().getName() + " Welcome Message", 
							email.getEmailContent());
					SmokeUtils.sendEmail(sm);
				}
				
				// sendPhone is true only on the non-company branch, so company reps get no SMS
				// welcome on creation.
				if(sendPhone) {
					sendWelcomeMessage();
				}
								
			}
			
			rep.updateOrInsert(db);
			// Calls the base close directly, skipping this class's close(), so rep is not nulled
			// and getRepresentative returns the saved rep.
			super.close();
	
		} catch (ExceptionSaveProblem e) {
			return;
		}		
	}

	/**
	 * Sends the SMS welcome through the rep itself and always reports success to the user
	 * afterwards.
	 */
	private void sendWelcomeMessage() {
		rep.sendSMSWelcome();
		Utils.showMessageInformation("Welcome message sent to Representative!");
	}
	
	/**
	 * Example: an invalid cell with throwError false clears the rep's cell and goes on. The same
	 * input with throwError true also clears it, then rethrows to stop the save.
	 */
	private void setCellPhone(boolean throwError) throws ExceptionSaveProblem {
		Long cell = null;
		try {
			cell = txtCell.validatePhoneNumber();
		} catch (ExceptionSaveProblem ex) {
			rep.setPhoneCell(null);
			if(throwError)
				throw ex;
		}
		// An empty but valid field clears the stored cell value.
		rep.setPhoneCell(cell!=null ? String.valueOf(cell) : null);
	}

	/**
	 * Returns null after the dialog is closed with Cancel, and the edited rep after a successful
	 * save.
	 */
	public Representative getRepresentative() {
		return rep;
	}
	
	/**
	 * Opens company management and merges the companies it returns into the rep. It then rebuilds
	 * the table from rep.getCompanies(), so rows follow the rep's order and are not duplicated. A
	 * null result changes nothing.
	 */
	protected void companyAdd() {
		
		DialogCompanyManagement d = new DialogCompanyManagement(user, null, true, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		LinkedHashMap<Integer, Company> companies = d.getCompanies();
		
		if(companies!=null) {
			rep.addCompany(companies);
			table.clear();
			for(Company company : rep.getCompanies())
				table.addRow(company);
		}
		
	}
	
	/**
	 * The cast holds because the table is only ever filled with Company rows. The company is
	 * removed from the rep first and then from the table, only after the user confirms.
	 */
	private void companyRemove() {
		HBObject hbo = table.getSelectedObject();
		if(hbo==null)
			JOptionPane.showMessageDialog(this, "Must select a company.");
		else {
			Company company =(Company)hbo;
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove " + company.getName() + " from this rep?", "Remove Company?", JOptionPane.YES_NO_OPTION);
			if(fb==JOptionPane.YES_OPTION) {
				rep.removeCompany(company);
				table.removeSelectedRow();
			}
		}
	}

	/**
	 * Company-type reps fill the account labels from the linked account; other reps fill the
	 * editable fields and hide the SMS status label. Fields common to both types are loaded
	 * afterwards, and the table is rebuilt from the rep's companies.
	 */
	private void loadRep() {
		
		if(rep!=null) {
			
			if(rep.getType()==3) {
				HBAccount a = rep.getAccount();
				setAccountToRep(a);
			} else {
				lblSMSStatus.setVisible(false);
				txtFirstName.setObject(rep.getFirstName());
				txtLastName.setObject(rep.getLastName());
				txtEmail.setObject(rep.getEmail());
				txtCell.setObject(rep.getPhoneCell());
			}
			
			txtOfficeNumber.setObject(rep.getPhoneOffice());
			txtFacebook.setObject(rep.getFacebook());
			txtInstagram.setObject(rep.getInstagram());
			txtTwitter.setObject(rep.getTwitter());
			cboHowToSend.setSelectedItem(rep.getHowToSendEmails());
			cbActive.setSelected(rep.isActive());
			
			table.clear();
			for(Company c : rep.getCompanies())
				table.addRow(c);
			
		}
		
	}
	
	/**
	 * Nulls rep before closing, so callers reading getRepresentative after a cancel get null.
	 */
	@Override
	protected void close() {
		rep = null;
		super.close();
	}

	/**
	 * Table events need no handling here; these empty bodies only satisfy the callback interface.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

}
