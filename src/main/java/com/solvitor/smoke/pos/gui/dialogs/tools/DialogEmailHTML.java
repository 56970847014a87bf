/*
 * Collects email recipients in a table and then emails the stored report content, either as the
 * message body or as an attachment file written under ./data/temp. Recipients can come from
 * several sources: the constructor's list, the current user, an account search, the representative
 * dialog, the wholesale account dialog, or manual entry. Each add path checks the address with
 * Utils.validateEmail. Apart from the constructor's list, each path also asks through
 * getHowToSendEmail whether the row goes as TO, CC or BCC. The send method reads the rows and the
 * radio buttons to build either one message per row or a single group message. The table reports
 * selection back to this dialog, which enables Remove Selected only while a row is selected.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.EmailPreference;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeManagement;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountManagement;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Acts as the table's callback, so the table created in buildGUI reports row selection to
 * doSomethingWhenTableIsSelected.
 */
public class DialogEmailHTML extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 7073729169595887172L;

	private HBPanel contentPane = new HBPanel(new Object());
	private final HBButton btnOk = new HBButton("Send Emails");
	private final HBButton btnCancel = new HBButton("Cancel");
	
	private HBLabel lblName = new HBLabel(true, "<center>Add Email Contacts");
	
	/**
	 * The subject and content are used by send, and content also by viewAndPrint. fileName names
	 * the attachment file that write creates under ./data/temp.
	 */
	private String subject = null;
	private String content = null;
	private String fileName = null;
	private int fileType = 2;
	private JScrollPane scrollPane = new JScrollPane();
	private HBTable table;
	private HBButton btnAddCompanyRep = new HBButton("Add Company Rep");
	private HBButton btnAddUser = new HBButton("Add User");
	private HBButton btnAddYourself = new HBButton("Add Yourself");
	private HBButton btnAddEmailManually = new HBButton("Add Email Manually");
	private HBButton btnRemoveSelected = new HBButton("Remove Selected");
	private HBRadioButton rdbtnSendIndividually = new HBRadioButton("Send Individually");
	private HBRadioButton rdbtnSendAsGroup = new HBRadioButton("Send As Group Email");
	
	/**
	 * buildGUI must run before setupGUI, because addEmails adds rows to the table that buildGUI
	 * creates.
	 */
	public DialogEmailHTML(HBUser user, String title, String subject, String content, ArrayList<EmailPreference> emails, String fileName, int fileType){
		super(user);
		this.subject = subject;
		this.content = content;
		this.fileName = fileName;
		this.fileType = fileType;
		
		buildGUI();
		setupGUI(title, emails);
	}

	private void setupGUI(String title, ArrayList<EmailPreference> emails) {
		lblName.setText(true, "<center>Add Email Contacts<br>" + title);
		
		addEmails(emails);
	}
	
	private void buildGUI(){
		setTitle("View, Email, or Print");
		// The content pane uses a null layout, so every component is placed only by its setBounds
		// call.
		setBounds(100, 100, 1443, 700);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				send();
			}
		});
		btnOk.setBounds(1151, 560, 256, 84);
		contentPane.add(btnOk);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				DialogEmailHTML.this.close();
			}
		});
		btnCancel.setBounds(619, 560, 256, 84);
		
		contentPane.add(btnCancel);
		lblName.setHorizontalAlignment(SwingConstants.CENTER);
		lblName.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblName.setBounds(10, 11, 1131, 35);
		contentPane.add(lblName);
		
		HBButton btnViewPrint = new HBButton("View & Print");
		btnViewPrint.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				viewAndPrint();
			}
		});
		btnViewPrint.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewPrint.setBounds(885, 560, 256, 84);
		contentPane.add(btnViewPrint);
		
		scrollPane.setBounds(24, 57, 1117, 453);
		contentPane.add(scrollPane);
		
		// This dialog is passed as the table's callback, which is how selection changes reach
		// doSomethingWhenTableIsSelected.
		table = new HBTable(EmailPreference.getTableMetaData(user, this, EmailPreference.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		btnAddCompanyRep.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e){
				addRep();
			}
		});
		btnAddCompanyRep.setBounds(1151, 122, 256, 54);
		contentPane.add(btnAddCompanyRep);
		
		btnAddUser.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e){
				addUser();
			}
		});
		btnAddUser.setBounds(1151, 252, 256, 54);
		contentPane.add(btnAddUser);
		
		btnAddYourself.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e){
				addEmailYourself();
			}
		});
		btnAddYourself.setBounds(1151, 57, 256, 54);
		contentPane.add(btnAddYourself);
		
		btnAddEmailManually.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e){
				addManually();
			}
		});
		btnAddEmailManually.setBounds(1151, 317, 256, 54);
		contentPane.add(btnAddEmailManually);
		rdbtnSendIndividually.setBounds(24, 560, 169, 23);
		
		contentPane.add(rdbtnSendIndividually);
		rdbtnSendAsGroup.setBounds(24, 594, 169, 23);
		
		contentPane.add(rdbtnSendAsGroup);
		
		btnRemoveSelected.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				removeSelected();
			}
		});
		btnRemoveSelected.setBounds(1151, 382, 256, 54);
		contentPane.add(btnRemoveSelected);
		
		// The ButtonGroup makes the two radio buttons exclusive, so send sees exactly one of them
		// selected. Send Individually starts selected.
		ButtonGroup group = new ButtonGroup();
		group.add(rdbtnSendAsGroup);
		group.add(rdbtnSendIndividually);
		// Remove Selected stays disabled until the selection callback sees a selected row.
		btnRemoveSelected.setEnabled(false);
		
		rdbtnSendIndividually.setSelected(true);
		
		HBButton btnAddWholesale = new HBButton("Add Wholesale Acct");
		btnAddWholesale.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				addWholesaleAccount();
			}
		});
		btnAddWholesale.setBounds(1151, 187, 256, 54);
		contentPane.add(btnAddWholesale);
	}
	
	protected void removeSelected() {
		LinkedList<HBObject> objects = table.getSelectedObjects();
		
		// The prompt shows how many rows are selected. Answering No or closing the prompt leaves
		// the table unchanged.
		int response = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the " + objects.size() + " selected contacts?", "Delete?", JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION){
			table.removeSelectedRows();
		}
	}

	protected void addManually() {
		String email = JOptionPane.showInputDialog(this, "What is the email?");
		
		// If the entry fails validation, the error message echoes back exactly what was typed.
		boolean emailIsGood = Utils.validateEmail(email);
		if (emailIsGood){
			// If the user picks Cancel here, sendEmailHow is null and no row is added.
			String sendEmailHow = getHowToSendEmail();
			if (sendEmailHow == null){
				return;
			}
			
			// Manually entered addresses have no known name, so both name fields get the same
			// placeholder text.
			EmailPreference ep = new EmailPreference(sendEmailHow, email, "Manually Provided", "Manually Provided");
			table.addRow(ep);
		} else{
			JOptionPane.showMessageDialog(this, "<html>Invalid email!<br><br>Email Provided: " + email);
		}
		
	}

	protected void addUser() {
		HBAccount account = MiscFunctions.accountFinderSelect(user);
		// If the account finder returns null, nothing is added and no message is shown.
		if (account != null){
			boolean emailIsGood = Utils.validateEmail(account.getEmail());
			
			if (emailIsGood){
				String sendEmailHow = getHowToSendEmail();
				if (sendEmailHow == null){
					return;
				}
				EmailPreference ep = new EmailPreference(sendEmailHow, account.getEmail(), account.getFirstName(), account.getLastName());
				table.addRow(ep);
			} else{
				JOptionPane.showMessageDialog(this, "<html>Invalid email!<br><br>Account email: " + account.getEmail());
			}
		}
	}

	protected void addRep() {
		// The index of the chosen contact type, defaulting to the first, is passed to the
		// representative dialog as its type.
		int type = Utils.getUserResponseCustom(this, 
				"Which type of Representative?", 
				"Which type of Representative?", 
				Constants.CONTACT_TYPES, 
				0);
		DialogRepresentativeManagement repDialog = new DialogRepresentativeManagement(user, type, null, null, true, true);
		repDialog.setLocationRelativeTo(this);
		repDialog.setVisible(true);
		
		LinkedHashMap<Integer, Representative> reps = repDialog.getRepresentatives();
		// A null result from the dialog adds nothing. The send mode is asked once and applied to
		// every representative returned, and a Cancel there adds none of them.
		if (reps != null){
			StringBuffer sb = new StringBuffer();
			String sendEmailHow = getHowToSendEmail();
			if (sendEmailHow == null){
				return;
			}
			for (Representative r : reps.values()){
				boolean emailIsGood = Utils.validateEmail(r.getEmail());
				
				if (emailIsGood){
					EmailPreference ep = new EmailPreference(sendEmailHow, r.getEmail(), r.getFirstName(), r.getLastName());
					table.addRow(ep);
				} else{
					// Invalid addresses are collected as HTML lines and reported in one message
					// after all valid ones have been added.
					sb.append(r.getFirstName() + " " + r.getLastName() + " -> " + r.getEmail() + "<br>");
				}
			}
			
			if (sb.length() > 0){
				JOptionPane.showMessageDialog(this, "<html>These could not be added due to invalid emails:<br>" + sb.toString());
			}
		}
	}

	protected void addWholesaleAccount() {
		DialogWholesaleAccountManagement waDialog = new DialogWholesaleAccountManagement(user, null, true, false);
		waDialog.setLocationRelativeTo(this);
		waDialog.setVisible(true);
		WholesaleAccount wa = waDialog.getWholesaleAccount();
		if (wa != null){
			StringBuffer sb = new StringBuffer();
			String sendEmailHow = getHowToSendEmail();
			if (sendEmailHow == null){
				return;
			}
			for (Representative rep : wa.getReps()){
				// Representatives whose own setting is null or "NONE" are skipped silently and are
				// not listed as invalid. For the others, their own setting is ignored and the mode
				// chosen in the prompt is used instead.
				if (rep.getHowToSendEmails() != null && !rep.getHowToSendEmails().equals("NONE")){
					boolean emailIsGood = Utils.validateEmail(rep.getEmail());
					
					if (emailIsGood){
						EmailPreference ep = new EmailPreference(sendEmailHow, rep.getEmail(), rep.getFirstName(), rep.getLastName());
						table.addRow(ep);
					} else{
						sb.append(rep.getFirstName() + " " + rep.getLastName() + " -> " + rep.getEmail() + "<br>");
					}
				}
			}
			
			if (sb.length() > 0){
				Utils.showMessageError("These could not be added due to invalid/missing emails:<br>" + sb.toString());
			}
		}
	}
	
	/**
	 * Rows keep the send mode already set in each EmailPreference, since no prompt is shown here.
	 * A null list does nothing, and invalid entries are reported together in one message.
	 */
	public void addEmails(ArrayList<EmailPreference> emails){
		if (emails != null){
			StringBuffer sb = new StringBuffer();
			
			for (EmailPreference email : emails){
				boolean emailIsGood = Utils.validateEmail(email.getEmail());
				
				if (emailIsGood){
					table.addRow(email);
				} else{
					sb.append(email.getFirstName() + " " + email.getLastName() + " -> " + email.getEmail() + "<br>");
				}
			}
			
			if (sb.length() > 0){
				JOptionPane.showMessageDialog(this, "<html>These could not be added due to invalid emails:<br>" + sb.toString());
			}
		}
	}

	protected void addEmailYourself() {
		boolean emailIsGood = Utils.validateEmail(user.getEmail());
		
		if (emailIsGood){
			String sendEmailHow = getHowToSendEmail();
			if (sendEmailHow == null){
				return;
			}
			EmailPreference ep = new EmailPreference(sendEmailHow, user.getEmail(), user.getFirstName(), user.getLastName());
			// The current user is inserted at row 0, so they appear first in the table, while
			// every other add path appends to the end.
			table.insertRow(0, ep);
		} else{
			JOptionPane.showMessageDialog(this, "<html>Invalid email!<br><br>Your email: " + user.getEmail());
		}
	}

	/**
	 * Returns the label of the chosen button, for example choice 2 gives "BCC". It returns null
	 * when Cancel is chosen.
	 */
	private String getHowToSendEmail() {
		String[] buttons = {"TO", "CC", "BCC", "Cancel"};
		int choice = -1;
		
		// showOptionDialog returns -1 when the prompt is closed without a choice, so the loop asks
		// again. This means only Cancel can abort.
		while (choice == -1){
			choice = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), "How would you like to send?", "How to send emails?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
			
			if (choice == 3){ // cancel
				return null;
			}
		}
		
		return buttons[choice];
	}

	protected void viewAndPrint() {
		// Writes the content to a new file named from the current time with an .html extension,
		// whatever fileName holds. It creates the temp folder first, then opens the file with the
		// system default program.
		String path = "./data/temp/" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(new DateTime().getMillis()) + ".html";
		File file = new File(path);
		file.getParentFile().mkdirs();
		Utils.writeString(file, content);
		Utils.openAFileWithSystemDefaultProgram(file);
	}

	/**
	 * Uses the fileName given to the constructor, so repeated sends overwrite the same file under
	 * ./data/temp.
	 */
	private File write(){
		String path = "./data/temp/" + fileName;
		File file = new File(path);
		file.getParentFile().mkdirs();
		Utils.writeString(file, content);
		return file;
	}
	
	protected void send(){
		try{
			// With no rows, the dialog only shows a message and stays open.
			if (table.getObjects().size() == 0){
				JOptionPane.showMessageDialog(this, "No emails added.");
			} else{
				String[] buttons = {"Body of Email", "Send as Attachment"};
				// Only an answer of 1 switches to an attachment. Any other return value keeps the
				// content as the body.
				int howToSendContent = Utils.getUserResponseCustom(this, "How to send report?", "Do you want the content sent as an attachment or as the body of the email?", buttons, 0);
				
				File attachment = null;
				String body = content;
				
				if (howToSendContent == 1){ // send as attachment
					attachment = write();
					// When attaching, the body is replaced with a short note naming the system,
					// and the content is sent only in the file.
					body = "Report Generated by " + SMoKEMetaData.getSystemName() + "\r\n\r\nPlease see the attachment...";
				}
				
				if (rdbtnSendIndividually.isSelected()){ // individually
					
					// Every row is checked before any message is sent, so a CC or BCC row stops
					// the send before anyone is emailed.
					for (HBObject hbo : table.getObjects()){
						if (!((EmailPreference)hbo).getSendEmailHow().equals("TO")){
							throw new ExceptionSmokeBasic("If sending individually, then you must have them all set to TO. CC and BCC are not allowed.");
						}
					}
					
					// After the check above, every row is TO, so each message goes to a single
					// address with CC and BCC passed as null.
					for (HBObject hbo : table.getObjects()){
						EmailPreference ep = (EmailPreference)hbo;
					
						LinkedHashSet<String> to = new LinkedHashSet<>();
						
						if (ep.getSendEmailHow().equals("TO")){
							to.add(ep.getEmail());
						}
						
						MessageExternal message = new MessageExternal(true, to, null, null, subject, body);
						if (attachment != null){
							message.setAttachmentLocation(attachment.getAbsolutePath());
						}
						
						SmokeUtils.sendEmail(message);
					}
				} else{ // group email
					// Each LinkedHashSet drops duplicate addresses and keeps table order. An
					// address listed once as TO and once as CC still appears in both sets.
					LinkedHashSet<String> to = new LinkedHashSet<>();
					LinkedHashSet<String> cc = new LinkedHashSet<>();
					LinkedHashSet<String> bcc = new LinkedHashSet<>();
					
					for (HBObject hbo : table.getObjects()){
						EmailPreference ep = (EmailPreference)hbo;
						if (ep.getSendEmailHow().equals("TO")){
							to.add(ep.getEmail());
						} else if (ep.getSendEmailHow().equals("CC")){
							cc.add(ep.getEmail());
						} else if (ep.getSendEmailHow().equals("BCC")){
							bcc.add(ep.getEmail());
						}
					}
					
					MessageExternal message = new MessageExternal(true, to, cc, bcc, subject, body);
					if (attachment != null){
						message.setAttachmentLocation(attachment.getAbsolutePath());
					}
					
					SmokeUtils.sendEmail(message);
				}
				
				// The dialog is hidden rather than closed after a successful send.
				JOptionPane.showMessageDialog(this, "Sent!");
				this.setVisible(false);
			}
		}catch (ExceptionSmokeBasic e){
			// The TO-only check's exception, and any ExceptionSmokeBasic raised inside the try,
			// end up here and leave the dialog open. In individual mode, messages sent before such
			// an exception are not undone.
			Utils.showMessageError(this, "Error", e.getMessage());
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject){
		// Remove Selected is enabled whenever the table reports a selected row and disabled when
		// it reports none.
		btnRemoveSelected.setEnabled(selectedObject != null);
	}
	
	/**
	 * The click and drag-and-drop callbacks do nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent me, HBObject selectedObject){
		
	}
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent me, HBObject selectedObject){
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table){
		
	}
}
