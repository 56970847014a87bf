/*
 * Edits one Mailchimp audience record in a fixed-position form and writes it to the database. The
 * constructor keeps the passed list, or a new one, along with the sets of names and IDs already
 * taken. It then builds the widgets, fills the type combo and copies the list into the fields
 * through init(). Save validates the fields, copies them onto the list, tests active lists against
 * Mailchimp, calls updateOrInsert and closes, while Cancel clears the list before closing. Side
 * buttons open Mailchimp pages for pasting keys, open the signup URL, start a CSV import, or
 * subscribe accounts with an email to the master list.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.ecwid.mailchimp.MailChimpException;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.mailchimp.MailChimp;
import com.solvitor.smoke.pos.common.mailchimp.MailChimpList;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog that edits one MailChimpList. After closing, getList() returns the list, saved or not (a
 * new one closed without a save has no id), or null if the dialog was cancelled.
 */
public class DialogSetupMailChimp extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -1341867324973571170L;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave = new HBButton("Save");
	private boolean success = false;

	private JTextField txtListId;
	private JTextField txtApiKey;
	private HBButton btnLookupValues;
	private HBButton btnFindListId;
	private HBCheckBox chckbxUseMailchimp;
	private JTextField txtName;
	private JTextArea txtDescription = new JTextArea();
	private JComboBox<String> cboType = new JComboBox<String>();

	/**
	 * This is not null from the end of the constructor until cancel() clears it. save() writes the
	 * form values into this same object, so the caller reads them through getList().
	 */
	private MailChimpList list = null;

	/**
	 * These defaults are replaced in the constructor by the caller's own sets, stored as given.
	 * This dialog only reads them with contains() in save().
	 */
	private HashSet<String> listIds = new HashSet<String>();
	private HashSet<String> listNames = new HashSet<String>();
	private JTextField txtSignupURL;

	/**
	 * A null list starts a new empty one. listNames and listIds hold the names and IDs already in
	 * use. A save is refused if the entered name or ID is in either set, so when editing an
	 * existing list the caller must leave that list's own values out.
	 */
	public DialogSetupMailChimp(HBUser user, MailChimpList list, boolean allowMasterTypeToBeSelected,
			boolean allowMembersTypeToBeSelected, HashSet<String> listNames, HashSet<String> listIds) {
		super(user);
		this.list = list;
		if (this.list == null) {
			this.list = new MailChimpList();
		}
		this.listIds = listIds;
		this.listNames = listNames;
		buildGUI();
		setupGUI(allowMasterTypeToBeSelected, allowMembersTypeToBeSelected);
	}

	/**
	 * The order of the combo entries decides the default type: index 0 is MASTER, MEMBERS or
	 * EVENTS, depending on the two flags. init() then overrides this with the list's stored type
	 * when it has one and that type is one of the entries.
	 */
	private void setupGUI(boolean allowMasterTypeToBeSelected, boolean allowMembersTypeToBeSelected) {
		// Entries go in this order: MASTER and MEMBERS only when their flag is set, then the three
		// fixed types. A stored type that was left out, such as MASTER when the first flag is
		// false, can't be selected in init(), so the combo keeps index 0.
		if (allowMasterTypeToBeSelected) {
			cboType.addItem("MASTER");
		}
		if (allowMembersTypeToBeSelected) {
			cboType.addItem("MEMBERS");
		}
		cboType.addItem("EVENTS");
		cboType.addItem("SPECIALS");
		cboType.addItem("MISCELLANEOUS");
		cboType.setSelectedIndex(0);
		init();
	}

	private void buildGUI() {
		setTitle("Mailchimp Setup");
		setBounds(100, 100, 885, 374);
		// With a null layout each widget is placed only by its setBounds call, so moving or
		// resizing one means editing those coordinates by hand. This panel becomes the whole
		// content pane.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSave.setBounds(723, 282, 126, 33);
		contentPanel.add(btnSave);
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		HBLabel lblcomputername = new HBLabel("API Key");
		lblcomputername.setBounds(32, 154, 74, 33);
		contentPanel.add(lblcomputername);
		lblcomputername.setVerticalAlignment(SwingConstants.TOP);
		lblcomputername.setHorizontalAlignment(SwingConstants.RIGHT);

		txtApiKey = new JTextField();
		txtApiKey.setBounds(116, 154, 461, 32);
		contentPanel.add(txtApiKey);
		txtApiKey.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 21));
		txtApiKey.setColumns(10);

		txtListId = new JTextField();
		txtListId.setBounds(116, 196, 461, 32);
		contentPanel.add(txtListId);
		txtListId.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 21));
		txtListId.setColumns(10);

		HBLabel lblStoreName = new HBLabel("Audience ID");
		lblStoreName.setBounds(32, 197, 74, 33);
		contentPanel.add(lblStoreName);
		lblStoreName.setVerticalAlignment(SwingConstants.TOP);
		lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);

		btnLookupValues = new HBButton("Find API Key");
		btnLookupValues.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findAPIKey();
			}
		});
		btnLookupValues.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnLookupValues.setBounds(587, 154, 262, 33);
		contentPanel.add(btnLookupValues);

		btnFindListId = new HBButton("Find Audience ID");
		btnFindListId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findListID();
			}
		});
		btnFindListId.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnFindListId.setBounds(587, 196, 262, 32);
		contentPanel.add(btnFindListId);

		chckbxUseMailchimp = new HBCheckBox("");
		chckbxUseMailchimp.setFont(new Font("Tahoma", Font.PLAIN, 18));
		chckbxUseMailchimp.setBounds(113, 7, 29, 23);
		contentPanel.add(chckbxUseMailchimp);

		HBLabel lblActivateMailchimp = new HBLabel("Active");
		lblActivateMailchimp.setVerticalAlignment(SwingConstants.TOP);
		lblActivateMailchimp.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActivateMailchimp.setBounds(6, 11, 100, 23);
		contentPanel.add(lblActivateMailchimp);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(587, 282, 126, 33);
		contentPanel.add(btnCancel);

		txtName = new JTextField();
		txtName.setText((String) null);
		txtName.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 21));
		txtName.setColumns(10);
		txtName.setBounds(116, 37, 461, 32);
		contentPanel.add(txtName);

		HBLabel lblName = new HBLabel("Name");
		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(32, 37, 74, 33);
		contentPanel.add(lblName);

		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(32, 80, 74, 33);
		contentPanel.add(lblDescription);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(116, 80, 461, 66);
		contentPanel.add(scrollPane);
		scrollPane.setViewportView(txtDescription);
		cboType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboType.setBounds(116, 282, 461, 33);

		contentPanel.add(cboType);

		HBLabel lblType = new HBLabel("Type");
		lblType.setVerticalAlignment(SwingConstants.TOP);
		lblType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblType.setBounds(32, 282, 74, 33);
		contentPanel.add(lblType);

		txtSignupURL = new JTextField();
		txtSignupURL.setFont(new Font("Consolas", Font.PLAIN, 21));
		txtSignupURL.setColumns(10);
		txtSignupURL.setBounds(116, 239, 461, 32);
		contentPanel.add(txtSignupURL);

		HBLabel lblSignupUrl = new HBLabel("Signup URL");
		lblSignupUrl.setVerticalAlignment(SwingConstants.TOP);
		lblSignupUrl.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSignupUrl.setBounds(32, 240, 74, 33);
		contentPanel.add(lblSignupUrl);

		HBButton btnLaunchUrl = new HBButton("Launch URL");
		btnLaunchUrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launchSignUpURL();
			}
		});
		btnLaunchUrl.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnLaunchUrl.setBounds(587, 239, 262, 32);
		contentPanel.add(btnLaunchUrl);

		HBButton btnSelect_1 = new HBButton("Sync<br>Accounts to<br>Mailchimp");
		btnSelect_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				syncAccounts();
			}
		});
		btnSelect_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSelect_1.setBounds(723, 36, 126, 107);
		contentPanel.add(btnSelect_1);

		HBButton btnSelect_1_1 = new HBButton("Import CSV to<br>Mailchimp");
		btnSelect_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importCSV();
			}
		});
		btnSelect_1_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSelect_1_1.setBounds(587, 37, 126, 107);
		contentPanel.add(btnSelect_1_1);
	}

	protected void importCSV() {
		// The importer is given only the user, not the list being edited here.
		DialogContactImporter d = new DialogContactImporter(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * uses the master list to sync.
	 */
	protected void syncAccounts() {
		// This runs inside the button's action handler, so it works through the whole account list
		// before returning. The counter starts at 1, so progress is logged at accounts 10, 20, 30
		// and so on, for example "20/57".
		LinkedList<HBAccount> accounts = SmokeUtils.getDB().getAccountsWithAnEmail();
		int i = 0;

		for (HBAccount a : accounts) {
			i++;
			if (i % 10 == 0) {
				LOGGER.info(i + "/" + accounts.size());
			}
			try {
				MailChimp.subscribeToMaster(a);
			} catch (ExceptionSaveProblem | IOException | MailChimpException e) {
				e.printStackTrace();
			}
		}
	}

	protected void launchSignUpURL() {
		// The text is trimmed, so a field holding only spaces counts as empty and opens nothing.
		String url = txtSignupURL.getText().trim();
		if (url.length() > 0) {
			Utils.launchWebsite(this, url);
		}
	}

	protected void cancel() {
		// Clearing the list before close() is what makes getList() return null for a cancelled
		// dialog, even when an earlier failed save had already written values into the object.
		list = null;
		close();
	}

	protected void findListID() {
		JOptionPane.showMessageDialog(this, "Log into Mailchimp. Then come back here for more directions.");
		Utils.launchWebsite(this, "https://us3.admin.mailchimp.com/lists/");
		// The prompt is prefilled with the current field text. showInputDialog returns null when
		// the user cancels the prompt, and then the field is left unchanged.
		String listIdInput = JOptionPane.showInputDialog(this,
				"<html>Click on the List you want to use.<br><br>Go to Settings -> Then scroll to the bottom and copy the 'Unique Id for audience <your list name>' and paste it here.",
				txtListId.getText());
		if (listIdInput != null) {
			txtListId.setText(listIdInput);
		}
	}

	protected void findAPIKey() {
		JOptionPane.showMessageDialog(this, "Log into Mailchimp. Then come back here for more directions.");
		Utils.launchWebsite(this, "https://us3.admin.mailchimp.com/account/api/");
		// This follows the same flow as findListID(): a cancelled prompt returns null and the
		// existing key stays.
		String apiKeyInput = JOptionPane.showInputDialog(this,
				"<html>If you have an 'API Key', copy & paste it here.<br><br>If you don't, then click 'Create A Key' to get one.</html>",
				txtApiKey.getText());
		if (apiKeyInput != null) {
			txtApiKey.setText(apiKeyInput);
		}
	}

	private void init() {
		if (list == null) {
			list = new MailChimpList(null, null, null, null, null, null, true, null);
		}
		if (null != list) {
			// Stored values are copied into the form here, and a null text value shows as an empty
			// field.
			chckbxUseMailchimp.setSelected(list.isActive());
			txtApiKey.setText(list.getApiKey());
			txtListId.setText(list.getListId());
			txtName.setText(list.getName());
			txtDescription.setText(list.getDescription());
			// A new list has no type yet: setSelectedItem(null) would clear the default setupGUI chose.
			if (list.getType() != null) {
				cboType.setSelectedItem(list.getType());
			}
			// save() stores a blank URL as null, and this check keeps such a list's field empty.
			if (list.getSignupURL() != null) {
				txtSignupURL.setText(list.getSignupURL());
			}
		}
	}

	/**
	 * Checks run in this order: required fields, duplicate name, duplicate ID, then the live
	 * Mailchimp test for active lists. Any failure shows its message and keeps the list, so the
	 * user can correct and save again. The list's fields were already overwritten before the
	 * Mailchimp test, so a failed test leaves those values on the object.
	 */
	protected void save() {
		// getText() gives an empty string, not null, for an empty field. Values aren't trimmed, so
		// a name of only spaces passes the checks below.
		String apiKey = txtApiKey.getText();
		String listId = txtListId.getText();
		String name = txtName.getText();
		String description = txtDescription.getText();
		String type = (String) cboType.getSelectedItem();
		boolean active = chckbxUseMailchimp.isSelected();
		try {
			if (apiKey.length() == 0) {
				throw new ExceptionSaveProblem("Must provide API Key.");
			}
			if (listId.length() == 0) {
				throw new ExceptionSaveProblem("Must provide Audience ID.");
			}
			if (name.length() == 0) {
				throw new ExceptionSaveProblem("Must provide a name for the list.");
			}
			if (description.length() == 0) {
				throw new ExceptionSaveProblem("Must provide a description for the list.");
			}
			// The match is exact and case-sensitive, so "Events" and "events" count as different
			// names.
			if (listNames.contains(name)) {
				throw new ExceptionSaveProblem("List already exists with this name.");
			}
			if (listIds.contains(listId)) {
				throw new ExceptionSaveProblem("List already exists with this ID.");
			}
			String url = txtSignupURL.getText().trim();
			if (url.length() == 0) {
				// A blank signup URL is stored as null rather than as an empty string.
				url = null;
			}

			list.setApiKey(apiKey);
			list.setListId(listId);
			list.setName(name);
			list.setDescription(description);
			list.setType(type);
			list.setActive(active);
			list.setSignupURL(url);

			// Inactive lists skip both the email check and the live test, so they can be saved
			// without contacting Mailchimp.
			if (active) {
				boolean emailIsGood = Utils.validateEmail(user.getEmail());
				if (!emailIsGood) {
					throw new ExceptionSaveProblem(
							"<html>Email is bad for " + user.getFirstName() + " " + user.getLastName() + "<br><br>"
									+ user.getEmail());
				}
				// testMailchimp either returns the test result or throws with its own message. A
				// false result and a thrown message both end in the catch below.
				boolean success = testMailchimp(this.user);
				if (!success) {
					throw new ExceptionSaveProblem("List was not able to be used. Check the API Key and Audience ID.");
				}
			}

			// close() runs only after updateOrInsert returns. If it throws, the message is shown
			// and the dialog stays open, with the edited values already on the list.
			list.updateOrInsert(SmokeUtils.getDB());
			close();
		} catch (Exception e) {
			// Every check above and every failure from Mailchimp or the database lands here, and
			// only the exception's message is shown.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Tests the list being edited against Mailchimp using the given user's email, and returns what
	 * MailChimp.test returns. A missing user or email throws a message naming what must be set
	 * first. Any IO, Mailchimp or SMoKE error is rethrown with the email appended, so save() can
	 * show which address was used.
	 */
	private boolean testMailchimp(HBUser userForTest) throws ExceptionSmokeBasic {
		boolean success = false;
		if(userForTest != null){
			if(userForTest.getEmail() != null){
				try {
					success = MailChimp.test(list, userForTest.getEmail());
				} catch (IOException | MailChimpException | ExceptionSmokeBasic e) {
					success = false;
					throw new ExceptionSmokeBasic("<html>" + e.getMessage() + "<br><br>" + "Email: " + userForTest.getEmail()); 
				}
			} else {
				success = false;
				throw new ExceptionSmokeBasic("Admin User must have email address.");
			}
		} else {
			success = false;
			throw new ExceptionSmokeBasic("Must set Admin User first.");
		}
		return success;
	}

	/**
	 * 
	 * @return the list
	 */
	public MailChimpList getList() {
		return list;
	}

	public boolean getSuccess() {
		return success;
	}
}
