/*
 * Edits one CRM lead store in a dialog laid out with fixed pixel positions. buildGUI creates and
 * places every control, setupGUI fills the combo boxes and the contacts table's copy menu, and
 * loadStore copies the lead store's fields, contacts, logs and tasks into them. saveStore copies
 * the form back into the shared leadStore object and writes it to the global database. The add,
 * edit, import and report actions call it first, so they work on a stored record that has an id.
 * Log, task and contact editors open as separate dialogs, their results are put back into the
 * matching table once they close, and double-clicks on the three tables are routed by each table's
 * metadata index.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.data.CRMConstants;
import com.solvitor.hellasbae.crm.data.CRMDiscoveryMethod;
import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMLeadStoreContact;
import com.solvitor.hellasbae.crm.data.CRMLog;
import com.solvitor.hellasbae.crm.data.CRMPreviousCompany;
import com.solvitor.hellasbae.crm.data.CRMPriority;
import com.solvitor.hellasbae.crm.data.CRMStatus;
import com.solvitor.hellasbae.crm.data.CRMTask;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSolvitorBAECustomerManagement;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Acts as the CallbackHBTable for its three tables, so their row events come back to the
 * doSomething methods near the end of the class.
 */
public class DialogCRMLeadStoreEditor 
		extends SMoKEDialogNoSecurity
		implements CallbackHBTable {
	
	private static final long serialVersionUID = 30803819673910025L;

	/**
	 * Prefix for the local time label; loadStore appends the store's local time to it, and until
	 * then the label reads this prefix plus UNKNOWN.
	 */
	private static final String LOCAL_TIME = "Local Time: ";

	private static final String TITLE = "Lead Store Editor";

	/**
	 * Both the constructor's choice to fill the form and the billing permission check depend on
	 * this user.
	 */
	private HBUser user = null;
	/**
	 * The record the whole dialog reads from and writes to. loadStore replaces a null value with a
	 * new CRMLeadStore, and importParse may swap in the object returned by a parse.
	 */
	private CRMLeadStore leadStore = null;
	
	private JTextField txtName;
	private JTextField txtCity;
	private JTextField txtState;
	private JTextArea txtNotes;
	/**
	 * Opens the contact management dialog; contacts are not edited inline in the table.
	 */
	private HBButton btnContactEditor = new HBButton("*");
	private HBButton btnSave;
	/**
	 * Starts selected so a form that is never loaded shows the store as active; loadStore
	 * overwrites it with the stored value.
	 */
	private HBCheckBox cbActive = new HBCheckBox("");
	private HBTable tableContacts;
	private HBComboBox<CRMPriority> cboPriority = new HBComboBox<>("Priority");
	/**
	 * Built in a field initializer, before the constructor body runs, with this dialog as
	 * callback; its metadata index CRMLog.MDI_BASIC is what doSomethingWhenTableIsDoubleClicked
	 * uses to recognise it.
	 */
	private HBTable tableLogs = new HBTable(CRMLog.getMetaData(null, this, CRMLog.MDI_BASIC));
	private HBTable tableTasks;
	/**
	 * Placeholder text until loadStore sets the store's real local time.
	 */
	private HBLabel lblLocalTime = new HBLabel(LOCAL_TIME + "UNKNOWN");
	private HBComboBox<CRMStatus> cboStatus1 = new HBComboBox<CRMStatus>("Status 1");
	private HBComboBox<CRMStatus> cboStatus2 = new HBComboBox<CRMStatus>("Status 2");
	private HBComboBox<CRMStatus> cboStatus3 = new HBComboBox<CRMStatus>("Status 3");
	private HBComboBox<CRMPreviousCompany> cboPreviousCompany = new HBComboBox<CRMPreviousCompany>("Previous Company");
	private HBComboBox<CRMDiscoveryMethod> cboDiscoveryMethod = new HBComboBox<CRMDiscoveryMethod>("Discovery Method");
	private HBLabel lblStatus1 = new HBLabel("Status 1");
	private HBLabel lblStatus2 = new HBLabel("Status 2");
	private HBLabel lblStatus3 = new HBLabel("Status 3");
	private HBButton btnViewStoreBilling = new HBButton("View Store Billing");
	/**
	 * Kept in step with leadStore on every key release, so the proposal email sees the latest link
	 * without pressing Save.
	 */
	private JTextArea txtProposalLink;

	/**
	 * Create the dialog.
	 * @param user 
	 * @param leadStore 
	 */
	public DialogCRMLeadStoreEditor(HBUser user, CRMLeadStore leadStore) {
		// The fields are assigned before buildGUI, but only setupGUI and loadStore read them.
		this.user = user;
		this.leadStore = leadStore;
		
		// Must run first: setupGUI adds menu items to tableContacts, which only exists after
		// buildGUI has created it.
		buildGUI();
		
		// With a null user the dialog shows only the empty layout: the combo boxes stay unfilled,
		// no store data is loaded, and the title has no CRM ID.
		if (user != null) {
			setupGUI();
			loadStore();
		}
		
		// Puts the cursor in the name field both when the window first opens and right away.
		Utils.setFocusForWindowOnOpen(this, txtName);
		Utils.requestFocus(txtName);
	}

	/**
	 * Gives each of the three status combos the name and label text of its status level, then
	 * fills them with that level's choices; the false passed to each getAll is the same for every
	 * list.
	 */
	private void setupGUI() {
		cboStatus1.setName(CRMStatus.getStatusName(1));
		cboStatus2.setName(CRMStatus.getStatusName(2));
		cboStatus3.setName(CRMStatus.getStatusName(3));
		
		lblStatus1.setText(CRMStatus.getStatusName(1));
		lblStatus2.setText(CRMStatus.getStatusName(2));
		lblStatus3.setText(CRMStatus.getStatusName(3));
		
		// The lists must be filled before loadStore selects values by id, or those selections
		// would have nothing to match.
		cboPriority.addAll(CRMPriority.getAll(false));
		cboStatus1.addAll(CRMStatus.getAll(1, false));
		cboStatus1.log();
		cboStatus2.addAll(CRMStatus.getAll(2, false));
		cboStatus2.log();
		cboStatus3.addAll(CRMStatus.getAll(3, false));
		cboStatus3.log();
		
		cboPreviousCompany.addAll(CRMPreviousCompany.getAll(false));
		cboDiscoveryMethod.addAll(CRMDiscoveryMethod.getAll(false));
		
		// Three copy actions go on the contacts table's menu: all emails, the selected contact's
		// email, and the selected contact's phone number.
		JMenuItem copyEmailAll = new JMenuItem("Clipboard - All Emails");
		copyEmailAll.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						copyEmailAll();
					}
				});
		tableContacts.appendMenuItem(copyEmailAll);
		
		JMenuItem copyEmail = new JMenuItem("Clipboard - Email");
		copyEmail.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						copyDefaultEmail();
					}
				});
		tableContacts.appendMenuItem(copyEmail);
		
		JMenuItem copyPhoneNumber = new JMenuItem("Clipboard - Phone Number");
		copyPhoneNumber.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						copyDefaultPhoneNumber();
					}
				});
		tableContacts.appendMenuItem(copyPhoneNumber);
		
	}

	/**
	 * Works on the row selected in the contacts table, not on a contact looked up from the store;
	 * with no row selected the error message is shown instead.
	 */
	protected void copyDefaultPhoneNumber() {
		CRMLeadStoreContact contact = (CRMLeadStoreContact) tableContacts.getSelectedObject();
		if (contact != null) {
			if (contact.getPhoneNumber() != null) {
				Utils.putStringOnClipboard(contact.getPhoneNumber());
			} 
			else {
				Utils.showMessageError("No phone number for this contact.");
			}
		}
		else {
			Utils.showMessageError("Store does not have a default contact.");
		}
		
	}

	/**
	 * Checks getEmail for null but copies getEmailForClipboard, so the clipboard text may be
	 * formatted differently from the raw address.
	 */
	protected void copyDefaultEmail() {
		CRMLeadStoreContact contact = (CRMLeadStoreContact) tableContacts.getSelectedObject();
		if (contact != null) {
			if (contact.getEmail() != null) {
				Utils.putStringOnClipboard(contact.getEmailForClipboard());
			}
			else {
				Utils.showMessageError("No email for this contact.");
			}
		}
		else {
			Utils.showMessageError("Store does not have a default contact.");
		}
	}

	/**
	 * Gathers the clipboard form of every contact row that has an email, skipping contacts whose
	 * getEmail is null. The list is then joined with a comma as separator, so two contacts with
	 * emails and one without give two entries joined by one comma.
	 */
	private void copyEmailAll() {
		ArrayList<String> emails = new ArrayList<String>();
		
		for (HBObject hbo : tableContacts.getObjects()) {
			CRMLeadStoreContact contact = (CRMLeadStoreContact) hbo;
			if (contact.getEmail() != null) {
				emails.add(contact.getEmailForClipboard());
			}
		}
		
		// An error is shown only when no contact at all has an email; a table with no rows also
		// ends here.
		if (emails.size() == 0) {
			Utils.showMessageError("No emails for this store.");
		}
		else {
			String s = Utils.convertCollectionToString(emails,",");
			Utils.putStringOnClipboard(s);
		}
	}

	/**
	 * Absolute layout: the content pane has no layout manager, so every component needs explicit
	 * bounds, and the window is sized to 1920 by 812 pixels to hold them.
	 */
	private void buildGUI() {
		HBPanel contentPane = new HBPanel(new Object());
		
		// A null layout is what lets the setBounds calls below take effect.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		setTitle(TITLE);
		
		setBounds(100, 100, 1920, 812);
		getContentPane().setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						close();
					}
				});
		// Cancel closes the dialog without calling saveStore. Edits already pushed by earlier
		// actions, or by the proposal link listener, are not undone.
		btnClose.setBounds(1041, 714, 175, 48);
		contentPane.add(btnClose);
		
		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(10, 81, 63, 14);
		contentPane.add(lblName);
		
		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtName.setColumns(10);
		txtName.setBounds(83, 81, 604, 44);
		contentPane.add(txtName);
		
		txtCity = new JTextField();
		txtCity.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtCity.setColumns(10);
		txtCity.setBounds(83, 136, 269, 44);
		contentPane.add(txtCity);
		
		txtState = new JTextField();
		txtState.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtState.setColumns(10);
		txtState.setBounds(362, 136, 58, 44);
		contentPane.add(txtState);
		
		HBLabel label_4 = new HBLabel(true, true, "City, State");
		label_4.setVerticalAlignment(SwingConstants.TOP);
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setBounds(10, 136, 65, 44);
		contentPane.add(label_4);
		
		HBLabel lbloffice = new HBLabel(true, true, "Notes");
		lbloffice.setVerticalAlignment(SwingConstants.TOP);
		lbloffice.setHorizontalAlignment(SwingConstants.RIGHT);
		lbloffice.setBounds(770, 371, 63, 44);
		contentPane.add(lbloffice);
		
		HBLabel lblrepresentative = new HBLabel(true, true, "Contacts");
		lblrepresentative.setVerticalAlignment(SwingConstants.TOP);
		lblrepresentative.setHorizontalAlignment(SwingConstants.RIGHT);
		lblrepresentative.setBounds(770, 275, 63, 44);
		contentPane.add(lblrepresentative);
		
		btnContactEditor.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						contactEditor();
					}
				});
		btnContactEditor.setBounds(1756, 275, 51, 49);
		contentPane.add(btnContactEditor);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// true asks saveStore to close the dialog, but only when the save
						// succeeds.
						saveStore(true);
					}
				});
		btnSave.setBounds(1226, 714, 175, 48);
		contentPane.add(btnSave);
		
		
		cbActive.setSelected(true);
		cbActive.setBounds(79, 187, 137, 23);
		contentPane.add(cbActive);
		
		HBLabel label = new HBLabel("Active");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(0, 187, 73, 14);
		contentPane.add(label);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(843, 275, 903, 85);
		contentPane.add(scrollPane);
		
		// Contacts, logs and tasks each use a different metadata index, which is how the shared
		// double-click callback tells the tables apart.
		tableContacts = new HBTable(CRMLeadStoreContact.getMetaData(null, this, CRMLeadStoreContact.MDI_BASIC));
		scrollPane.setViewportView(tableContacts);
		
		lblStatus1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus1.setBounds(697, 26, 136, 48);
		contentPane.add(lblStatus1);
		
		cboStatus1.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboStatus1.setBounds(843, 26, 604, 48);
		contentPane.add(cboStatus1);
		
		cboPriority.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboPriority.setBounds(83, 26, 604, 48);
		contentPane.add(cboPriority);
		
		HBLabel lblName_1_1 = new HBLabel("Priority");
		lblName_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName_1_1.setBounds(10, 26, 63, 14);
		contentPane.add(lblName_1_1);
		
		HBButton btnContactEditor_1 = new HBButton("+");
		btnContactEditor_1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						logAdd();
					}
				});
		// This + button sits beside the log table, not the contacts table, and starts a new log
		// entry.
		btnContactEditor_1.setBounds(697, 275, 51, 49);
		contentPane.add(btnContactEditor_1);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(22, 275, 665, 428);
		contentPane.add(scrollPane_1);
		scrollPane_1.setViewportView(tableLogs);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(843, 371, 903, 148);
		contentPane.add(scrollPane_2);
		
		txtNotes = new JTextArea();
		scrollPane_2.setViewportView(txtNotes);
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtNotes.setColumns(10);
		
		HBButton btnContactEditor_1_1 = new HBButton("+");
		btnContactEditor_1_1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						taskAdd();
					}
				});
		btnContactEditor_1_1.setBounds(1423, 530, 51, 49);
		contentPane.add(btnContactEditor_1_1);
		
		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(843, 530, 570, 148);
		contentPane.add(scrollPane_3);
		
		tableTasks = new HBTable(CRMTask.getMetaData(null,this,CRMTask.MDI_BASIC_STORE_VIEW));
		scrollPane_3.setViewportView(tableTasks);
		
		lblLocalTime.setFontSize(30);
		lblLocalTime.setVerticalAlignment(SwingConstants.TOP);
		lblLocalTime.setBounds(22, 714, 665, 44);
		contentPane.add(lblLocalTime);
		
		cboStatus2.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboStatus2.setBounds(843, 85, 604, 48);
		contentPane.add(cboStatus2);
		
		lblStatus2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus2.setBounds(697, 85, 136, 48);
		contentPane.add(lblStatus2);
		
		cboStatus3.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboStatus3.setBounds(843, 144, 604, 48);
		contentPane.add(cboStatus3);
		
		lblStatus3.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus3.setBounds(697, 144, 136, 48);
		contentPane.add(lblStatus3);
		
		// The two "Add Demo" buttons share importParse and differ only in the flags: this one
		// parses pasted calendar text, the next one pasted email text.
		HBButton btnContactEditor_1_2 = new HBButton("Add Demo<br>From Calendar");
		btnContactEditor_1_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importParse(false, true);
			}
		});
		btnContactEditor_1_2.setBounds(843, 714, 188, 49);
		contentPane.add(btnContactEditor_1_2);
		// Text containing br relies on HBButton rendering its label as HTML to give two lines.
		btnContactEditor_1_2.setSmallButton();
		
		HBButton btnAddDemoFromEmail = new HBButton("Add Demo<br>From Email");
		btnAddDemoFromEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importParse(true, false);
			}
		});
		btnAddDemoFromEmail.setBounds(645, 714, 188, 49);
		btnAddDemoFromEmail.setSmallButton();
		contentPane.add(btnAddDemoFromEmail);
		
		HBButton btnContactEditor_1_2_1 = new HBButton("View Highlights & Tags");
		btnContactEditor_1_2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewHighlightsAndTags();
			}
		});  
		btnContactEditor_1_2_1.setBounds(843, 203, 298, 49);
		contentPane.add(btnContactEditor_1_2_1);
		
		btnViewStoreBilling.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewStoreBilling();
			}
		});
		btnViewStoreBilling.setBounds(22, 215, 175, 49);
		contentPane.add(btnViewStoreBilling);
		
		HBLabel lblStatus1_1 = new HBLabel(true, true, "What did they use before us?");
		lblStatus1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus1_1.setBounds(1457, 26, 96, 48);
		contentPane.add(lblStatus1_1);
		
		cboPreviousCompany.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboPreviousCompany.setBounds(1563, 26, 270, 48);
		contentPane.add(cboPreviousCompany);
		
		HBLabel lblStatus2_1 = new HBLabel(true, true, "How did they discover us?");
		lblStatus2_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus2_1.setBounds(1457, 85, 96, 48);
		contentPane.add(lblStatus2_1);
		
		cboDiscoveryMethod.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboDiscoveryMethod.setBounds(1563, 85, 270, 48);
		contentPane.add(cboDiscoveryMethod);
		
		HBButton btnContactEditor_2 = new HBButton("*");
		btnContactEditor_2.setBounds(1843, 26, 51, 48);
		contentPane.add(btnContactEditor_2);
		
		HBButton btnContactEditor_3 = new HBButton("*");
		btnContactEditor_3.setBounds(1843, 85, 51, 48);
		contentPane.add(btnContactEditor_3);
		
		HBButton btnContactEditor_1_2_1_1 = new HBButton("View Store Information");
		btnContactEditor_1_2_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewStoreInformation();
			}
		});
		btnContactEditor_1_2_1_1.setBounds(1151, 203, 298, 49);
		contentPane.add(btnContactEditor_1_2_1_1);
		
		HBButton btnContactEditor_1_2_1_2 = new HBButton("Get Demo Notes");
		btnContactEditor_1_2_1_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				demoNotes();
			}
		});
		btnContactEditor_1_2_1_2.setBounds(499, 215, 188, 49);
		contentPane.add(btnContactEditor_1_2_1_2);
		
		HBLabel lblStatus3_1 = new HBLabel(true, "Proposal<br>Link");
		lblStatus3_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus3_1.setBounds(1457, 144, 96, 48);
		contentPane.add(lblStatus3_1);
		
		txtProposalLink = new JTextArea();
		// Copies the link into leadStore on every key release, so any keystroke, including arrow
		// keys, rewrites the in-memory link.
		txtProposalLink.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						saveProposalLink();
					}
				});
		txtProposalLink.setLineWrap(true);
		txtProposalLink.setWrapStyleWord(true);
		txtProposalLink.setBounds(1563, 144, 270, 48);
		contentPane.add(txtProposalLink);
		
		HBButton btnContactEditor_3_1 = new HBButton("GO");
		btnContactEditor_3_1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						launchProposal();
					}
				});
		btnContactEditor_3_1.setBounds(1843, 144, 51, 48);
		contentPane.add(btnContactEditor_3_1);
		
		HBButton btnContactEditor_3_1_1 = new HBButton("Copy Proposal Email to Clipboard");
		btnContactEditor_3_1_1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						emailProposal();
					}
				});
		btnContactEditor_3_1_1.setBounds(1563, 203, 270, 48);
		contentPane.add(btnContactEditor_3_1_1);
		
		HBButton btnContactEditor_1_2_1_2_1 = new HBButton("Clipboard - Followup Email");
		btnContactEditor_1_2_1_2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clipboardFollowupEmail();
			}

		});
		btnContactEditor_1_2_1_2_1.setBounds(207, 215, 282, 49);
		contentPane.add(btnContactEditor_1_2_1_2_1);
	}

	/**
	 * How the email text is built and where it goes is decided inside
	 * CRMLeadStore.generateFollowupEmail; this dialog only triggers it.
	 */
	protected void clipboardFollowupEmail() {
		leadStore.generateFollowupEmail();
	}

	/**
	 * Trailing and leading whitespace is removed with strip, matching what saveStore stores for
	 * the same field.
	 */
	protected void saveProposalLink() {
		leadStore.setProposalLink(txtProposalLink.getText().strip());
	}

	/**
	 * Builds a proposal email on the clipboard from the store's contacts and proposal link. The
	 * contact map is checked first, then the link, and each failure shows its own error instead of
	 * copying anything.
	 */
	protected void emailProposal() {
		StringBuffer sb = new StringBuffer();
		
		LinkedHashMap<Integer,CRMLeadStoreContact> contacts = leadStore.getContacts(false, true);
		
		if (contacts.size() > 0) {
			
			if (leadStore.getProposalLink() != null && leadStore.getProposalLink().length() > 0) {
				
				ArrayList<String> namesList = new ArrayList<String>();
				
				// Only non-empty first names are greeted; for contacts Ann and Bo plus one with no
				// first name, the list holds Ann and Bo, and the greeting is formed from
				// Utils.convertCollectionToStringList of those two.
				for (CRMLeadStoreContact c : contacts.values()) {
					if (c.getFirstName() != null && c.getFirstName().length() > 0) {
						namesList.add(c.getFirstName());
					}
				}
				
				String names = Utils.convertCollectionToStringList(namesList); 
				
				// Lines are separated by CRLF so the text pastes with the same line breaks into
				// Windows mail clients.
				sb.append("Hi " + names + ",");
				sb.append("\r\n");
				sb.append("\r\n");
				sb.append("Thank you for your time today!");
				sb.append("\r\n");
				sb.append("\r\n");
				sb.append("Here is the proposal: " + leadStore.getProposalLink());
				sb.append("\r\n");
				sb.append("\r\n");
				sb.append("Also, here is the implementation schedule: https://www.novapos.example/implementation-dates");
				sb.append("\r\n");
				sb.append("\r\n");
				sb.append("Thank you, Alex");
				sb.append("\r\n");
				sb.append("\r\n");
				// Ends with the store's email addresses, comma-separated, and then a subject line,
				// so one paste holds the body, recipients and subject, ready to be split by hand.
				sb.append(Utils.convertCollectionToString(leadStore.getEmails(false),","));
				sb.append("\r\n");
				sb.append("NOVA - The ONLY Tobacco POS - Proposal");
				
				Utils.putStringOnClipboard(sb.toString());
			}
			else {
			
				Utils.showMessageError("No proposal link for store.");
			}
		}
		
		else {
			Utils.showMessageError("No emails on file for store.");
		}
	}

	/**
	 * Reads the text field directly rather than leadStore, so it opens whatever is typed even
	 * before a save.
	 */
	protected void launchProposal() {
		String link = txtProposalLink.getText();
		
		Utils.launchWebsite(this, link.strip());
	}

	/**
	 * The billing dialog opens only when CRMConstants.canViewBilling allows it for this user and
	 * store; otherwise nothing happens, and a thrown ExceptionSmokeBasic is shown as an error.
	 */
	protected void viewStoreBilling() {
		try {
			if (CRMConstants.canViewBilling(user, leadStore)) {
				DialogSolvitorBAECustomerManagement d = new DialogSolvitorBAECustomerManagement(user, leadStore.getStoreId());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}

		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Saves the current form first, so the parser starts from the stored record. Then it asks for
	 * pasted calendar or email text and, when parsing returns a store, reloads the whole form from
	 * it.
	 */
	private void importParse(boolean email, boolean calendar) {
		//Save incoming data
		saveStore(false);
		
		// Import what's cut and pasted.
		
		String title = "Google Calendar Input";
		// Only the email flag changes the prompt; any call without it gets the calendar wording.
		if (email) {
			title = "Email for Calendar Invite";
		}
		
		String message = "Event on Google Calendar";
		if (email) {
			message = "Email for Calendar Event";
		}
		
		DialogTextInput d = new DialogTextInput(null
				, title
				, "Please paste in the contents of the " + message + "."
				, null
				, true
				, false
				, false
				, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// An empty or cancelled input gives null, and then nothing is parsed or changed.
		String t = d.getTextReturnNullIfEmpty();
		
		if (t != null) {
			try {
				// parse the text 
				CRMLeadStore parsed = null;
				// Calendar parsing is checked first, so a call with both flags set would parse as
				// calendar text.
				if (calendar) {
					parsed = CRMLeadStore.parseCalendar(leadStore,t);
				} 
				else if (email) {
					parsed = CRMLeadStore.parseEmail(leadStore, t);
				}
				if (parsed != null) {
					// The parsed object replaces leadStore, so later saves write the parsed
					// record, and loadStore refreshes every control from it.
					leadStore = parsed;
					loadStore();
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}
		}
		
	}

	/**
	 * Runs only after a successful save, so leadStore has an id for the new task to point at. The
	 * task is linked to the store and to its default contact, which may be null.
	 */
	protected void taskAdd() {
		if (saveSuccessful()) {
			Integer crmLeadStoreContactId =leadStore.getDefaultContactId();
			Integer crmLeadStoreId = leadStore.getId();
			CRMTask task = new CRMTask(crmLeadStoreId, crmLeadStoreContactId);
			
			DialogCRMTaskEditor d = new DialogCRMTaskEditor(user, task);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			// The task from the editor is inserted at the top only when it is non-null, as in the
			// log and task edit paths.
			if (d.getCRMTask() != null) {
				tableTasks.insertRow(0, d.getCRMTask());
			}
		}
	}

	/**
	 * Saves first, then opens the log editor on a new log for this user and store. A saved log is
	 * placed at the top of the log table.
	 */
	protected void logAdd() {
		if (saveSuccessful()) {
			try {
				CRMLog log = new CRMLog(user, leadStore);
				
				// Row 0 is the newest entry, because new logs are always inserted at index 0. The
				// new log copies that entry's type, so repeated entries of one kind need no
				// reselecting; an empty table leaves the default type.
				HBObject hboLast = tableLogs.getObject(0);
				
				if (hboLast != null) {
					CRMLog logLast = (CRMLog) hboLast;
					log.setLogType(logLast.getLogType());
				}
				
				DialogCRMLogEditor d = new DialogCRMLogEditor(user, log);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				log = d.getCRMLog();
				if (log != null) {
					tableLogs.insertRow(0, log);
					// The task list is reloaded from leadStore after a log is saved, so tasks
					// changed while the log was edited show up.
					loadTasks();
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}
		}
	}

	/**
	 * Reached from a double-click on the log table, so the selected row is the one clicked; the
	 * row is updated only when the editor hands back a log.
	 */
	protected void logEdit() {
		CRMLog log = (CRMLog) tableLogs.getSelectedObject();
		try {
			DialogCRMLogEditor d = new DialogCRMLogEditor(user, log);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			if (d.getCRMLog() != null) {
				tableLogs.updateSelectedRow(d.getCRMLog());
			}
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Saves first, then opens contact management for the whole store.
	 */
	protected void contactEditor() {
		if (saveSuccessful()) {
			DialogCRMLeadStoreContactManagement d = new DialogCRMLeadStoreContactManagement(leadStore);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			LinkedHashMap<Integer,CRMLeadStoreContact> contacts = d.getContacts();
			// A null result from the management dialog leaves the table as it is. Otherwise the
			// table is cleared and refilled from leadStore.getContacts, not from the returned map.
			if (contacts != null) {
				tableContacts.clear();
				for (CRMLeadStoreContact c : leadStore.getContacts(true, true).values()) {
					tableContacts.addRow(c);
				}
			}
		}
	}

	/**
	 * Saves the form before editing the selected task, like the other editors, and updates the row
	 * in place when the editor returns a task.
	 */
	private void taskEditor() {
		if (saveSuccessful()) {
			CRMTask task = (CRMTask) tableTasks.getSelectedObject();
			
			DialogCRMTaskEditor d = new DialogCRMTaskEditor(user, task);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			task = d.getCRMTask();
			if (task != null) {
				tableTasks.updateSelectedRow(task);
			}
		}
	}

	/**
	 * Shorthand used by the add and edit actions: save without closing and report whether it
	 * worked.
	 */
	private boolean saveSuccessful() {
		return saveStore(false);
	}

	/**
	 * Copies every form control into leadStore, checks that a name is present, and writes the
	 * record with updateOrInsert. It returns true only when that write finishes without an
	 * ExceptionSaveProblem.
	 */
	protected boolean saveStore(boolean closeWindow) {
		boolean saved = false;
		try {
			leadStore.setStoreName(txtName.getText());
			leadStore.setCity(txtCity.getText());
			leadStore.setState(txtState.getText());
			leadStore.setNotes(txtNotes.getText());
			leadStore.setActive(cbActive.isSelected());

			// The status and priority combos are read with getSelectedObjectId, while discovery
			// method and previous company use getSelectedHBObjectId; loadStore sets all six with
			// setSelectedHBObjectId.
			leadStore.setStatus1(cboStatus1.getSelectedObjectId());
			leadStore.setStatus2(cboStatus2.getSelectedObjectId());
			leadStore.setStatus3(cboStatus3.getSelectedObjectId());
			leadStore.setDiscoveryMethod(cboDiscoveryMethod.getSelectedHBObjectId());
			leadStore.setPreviousCompany(cboPreviousCompany.getSelectedHBObjectId());
			leadStore.setProposalLink(txtProposalLink.getText().strip());
			
			leadStore.setPriority(cboPriority.getSelectedObjectId());
			
			
			// The fields are copied into leadStore before this check, so an empty name still
			// changes the in-memory record. For example, a blank name field shows the message,
			// skips the database write and returns false.
			if (leadStore.getStoreName() == null || leadStore.getStoreName().length() == 0) {
				JOptionPane.showMessageDialog(this, "Store must have a name.");
			} else {
				leadStore.updateOrInsert(SmokeUtils.getDatabaseGlobal());
				saved = true;
				
				// The dialog closes only after a successful write, so a failed Save from the
				// button leaves it open with the user's edits.
				if (closeWindow) {
					close();
				}
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
		return saved;
	}

	/**
	 * Fills every control from leadStore, creating a new empty store when there is none. It is
	 * called both on open and after an import replaces the store.
	 */
	private void loadStore() {
		if (leadStore == null) {
			leadStore = new CRMLeadStore();
		}
		
		LOGGER.info("LOADING-> [" + leadStore.getId() + "] " + leadStore);
		
		if (leadStore != null) {
			cboStatus1.setSelectedHBObjectId(leadStore.getStatus1());
			cboStatus2.setSelectedHBObjectId(leadStore.getStatus2());
			cboStatus3.setSelectedHBObjectId(leadStore.getStatus3());
			cboDiscoveryMethod.setSelectedHBObjectId(leadStore.getDiscoveryMethod());
			cboPreviousCompany.setSelectedHBObjectId(leadStore.getPreviousCompany());
			cboPriority.setSelectedHBObjectId(leadStore.getPriority());
			
			txtName.setText(leadStore.getStoreName());
			txtCity.setText(leadStore.getCity());
			txtState.setText(leadStore.getState());
			txtNotes.setText(leadStore.getNotes());
			txtNotes.setCaretPosition(0);
			
			// The true passed to addRows is also used for the log and task tables; since
			// importParse calls loadStore again, the same table is refilled each time.
			tableContacts.addRows(true, leadStore.getContacts(true, true).values());
			
			cbActive.setSelected(leadStore.isActive());
			
			// A null link leaves the field as it was, so after an import with no link the previous
			// text stays in the field.
			if (leadStore.getProposalLink() != null) {
				txtProposalLink.setText(leadStore.getProposalLink().strip());
			}
			
			LinkedList<CRMLog> logs = leadStore.getLogs(false);
			tableLogs.addRows(true, logs);
			
			loadTasks();
			
			lblLocalTime.setText(LOCAL_TIME + leadStore.getLocalTime());
			
			// The title ends with the CRM id and, for stores tied to a store id, a
			// current-customer marker; for id 42 and store id 7 it reads "Lead Store Editor - CRM
			// ID 42 - CURRENT CUSTOMER - STORE ID 7".
			String crmId = " - CRM ID " + leadStore.getId();
			
			String storeId = "";
			if (leadStore.getStoreId() != null) {
				storeId = " - CURRENT CUSTOMER - STORE ID " + leadStore.getStoreId();
			}
			
			// If the permission check throws, the billing button keeps its current visibility.
			try {
				btnViewStoreBilling.setVisible(CRMConstants.canViewBilling(user, leadStore));
			} catch (ExceptionSmokeBasic basic) {
				// Do nothing
			}

			setTitle (TITLE + crmId + storeId);
		}
	}

	/**
	 * Passes false as completeOnly to leadStore.getTasks and refills the task table with the
	 * result.
	 */
	private void loadTasks() {
		boolean completeOnly = false;
		LinkedHashMap<Integer,CRMTask> tasks = leadStore.getTasks(completeOnly);
		
		tableTasks.addRows(true, tasks);
	}

	/**
	 * Gives callers the edited record after the dialog closes, including a store replaced by an
	 * import.
	 */
	public CRMLeadStore getCRMLeadStore() {
		return leadStore;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Picks the action from the table's metadata index, checked in the order log, contact, task; a
	 * table with any other index does nothing.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == CRMLog.MDI_BASIC) {
			logEdit();
		} else if (table.getMetaDataIndex() == CRMLeadStoreContact.MDI_BASIC) {
			contactEditor();
		} else if (table.getMetaDataIndex() == CRMTask.MDI_BASIC_STORE_VIEW) {
			taskEditor();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	/**
	 * Saves first so the information reflects current edits, then shows getStoreInformation in a
	 * text dialog, or an error when it returns null.
	 */
	private void viewStoreInformation() {
		// Save current edits first.
		saveStore(false);
		
		try {
			String s = leadStore.getStoreInformation();
			
			if (s != null) {
				String title = leadStore.getStoreName() + " Information";
				String question = "<center>" + leadStore.getStoreName() + "<br>Information";
				DialogTextInput d = new DialogTextInput(user
						, title
						, question
						, s
						, false
						, false
						, false
						, null);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} else {
				Utils.showMessageError("No highlights or tags for this store.<br><br>Starting a line with an * will cause it to become a highlight.<br><br>Starting a line with a # will cause it to become a tag.");
			}
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Saves first, then builds a demo notes document from the store and copies it to the
	 * clipboard. The same text is also written to a .txt file in a fixed folder and opened.
	 */
	private void demoNotes() {
		// Save current edits first.
		saveStore(false);
		
		CRMLog nextLog = null;

		String s = leadStore.getStoreName() + "\r\n";
		s = s + leadStore.getLocation() + "\r\n";
		s = s + "\r\n";
		
		LinkedList<CRMLog> logs = leadStore.getLogs(false);
		
		// getLogs returns a list, and the entry at its last index is used; its getLine text goes
		// right after the name and location. With no logs that part is left out and the file name
		// has no time prefix.
		if (logs.size() > 0) {
			nextLog = logs.get(logs.size()-1);
			s = s + nextLog.getLine();
		}
		
		s = s + "Contacts";
		s = s + "\r\n";
		// Each contact adds its own getLineForContact text, so separators between contacts come
		// from that method.
		for (CRMLeadStoreContact c : leadStore.getContacts(false, true).values()) {
			s = s + c.getLineForContact(true,true);
		}
		s = s + "\r\n";
		s = s + "\r\n";
		
		s = s + "Notes";
		s = s + "\r\n";
		s = s + leadStore.getNotes(false);
		s = s + "\r\n";
		s = s + "\r\n";

		// The section headers and dashed rules are a blank template for typing notes during the
		// demo.
		s = s + "NOTES FROM DEMO";
		s = s + "\r\n";
		s = s + "----------------";
		s = s + "\r\n";
		s = s + "\r\n";
		s = s + "\r\n";
		s = s + "---------------------";
		s = s + "\r\n";
		s = s + "---------------------";
		s = s + "\r\n";
		s = s + "PRIVATE NOTES FOR DEV";
		s = s + "\r\n";
		s = s + "---------------------";
		s = s + "\r\n";
		s = s + "---------------------";
		s = s + "\r\n";
		
		s = s + leadStore.getHighlightsAndTags();

		Utils.putStringOnClipboard(s);
		
		String name = "";
		
		// The file name starts with the chosen log's start time when there is one, then state and
		// store name; with no logs, state TX and name Main Street it is "TX-Main Street.txt".
		if (nextLog != null) {
			name = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(nextLog.getStart().getMillis()) + "-";
		}
		
		name = name + leadStore.getState() + "-" + leadStore.getStoreName() + ".txt";
		
		// The folder path is fixed, so the write only succeeds where that folder exists.
		String filename = "C:\\Users\\NOVA User\\Desktop\\NOVA_DEMOS\\" + name;
		Utils.writeStringToFileAndOpenFile(new File(filename), s);
		
		
	}

	/**
	 * Saves first, then shows the store's highlights and tags, or help text explaining that lines
	 * starting with * or # in the notes become highlights or tags.
	 */
	protected void viewHighlightsAndTags() {
		// Save current edits first.
		saveStore(false);
		
		String s = leadStore.getHighlightsAndTags();
		
		if (s != null) {
			String title = leadStore.getStoreName() + " Highlights & Tags";
			String question = "<center>" + leadStore.getStoreName() + "<br>Highlights & Tags";
			DialogTextInput d = new DialogTextInput(user
					, title
					, question
					, s
					, false
					, false
					, false
					, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			Utils.showMessageError("No highlights or tags for this store.<br><br>Starting a line with an * will cause it to become a highlight.<br><br>Starting a line with a # will cause it to become a tag.");
		}
		
	}
}
