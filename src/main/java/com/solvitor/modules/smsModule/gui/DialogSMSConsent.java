/*
 * Shows SMS consent records in a table filtered by status checkboxes and an optional account, and
 * lets the operator inspect one record and change its status or delete it. Both constructors build
 * the widgets, tick the requested status boxes, hide the detail panel and load rows. Each filter
 * change calls loadSMSConsents again, which clears the table and refills it from the database. A
 * row selection arrives through the table callback, which looks up the account by phone number,
 * fills the detail panel and stores the account and message on the View buttons for their handlers
 * to read back. The loading flag, shared by the load and the callback, keeps refills from
 * repainting the details.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Acts as its own table callback, because buildGUI passes this dialog into the table metadata, so
 * row selection lands in doSomethingWhenTableIsSelected.
 */
public class DialogSMSConsent extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane;
	private DatabaseAccessLocal db;
	private HBTable table;
	/**
	 * Each status checkbox takes its caption from SMSConsent.STATUS at the index that setupGUI
	 * uses as its map key, so a key's code and its box's label always match.
	 */
	private HBCheckBox cbGrayList = new HBCheckBox(SMSConsent.STATUS[3]);
	private HBCheckBox cbOptOut = new HBCheckBox(SMSConsent.STATUS[2]);
	private HBCheckBox cbInvited = new HBCheckBox(SMSConsent.STATUS[1]);
	private HBCheckBox cbOptIn = new HBCheckBox(SMSConsent.STATUS[4]);
	private HBButton btnOptIn = new HBButton("Opt In<br>Account");
	private HBButton btnOptOut = new HBButton("Opt Out<br>Account</html>");
	private HBLabel lblName = new HBLabel("");
	private HBLabel lblPhoneNumber = new HBLabel("");
	private JTextArea txtMessage = new JTextArea();
	private HBLabel lblSMSConsentId = new HBLabel("");
	private HBLabel lblDateSent = new HBLabel("");
	private HBPanel panel = new HBPanel("SMS Consent Details", true);
	private HBButton btnViewAccount = new HBButton("View<br>Account");
	private HBButton btnViewSMS = new HBButton("View This<br>SMS");
	private HBPanel panelSMSConsentResults = new HBPanel("SMS Consent Details", true);
	private HBLabel lblSMSConsentNotes = new HBLabel("");
	private HBLabel lblSMSConsentResult = new HBLabel("");
	private HBLabel lblSMSConsentDate = new HBLabel("");
	private HBLabel lblSMSConsentUser = new HBLabel("");
	private HBLabel lblAccountFilter = new HBLabel("No Account Filter");
	/**
	 * Maps a status code to its filter checkbox; it is filled in setupGUI and read by
	 * loadSMSConsents to build the status list for the query, and it stays empty until setupGUI
	 * runs.
	 */
	private HashMap<Integer, HBCheckBox> statusCheckBoxes = new HashMap<Integer, HBCheckBox>();

	/**
	 * Opens with exactly the given status codes ticked, and a null or empty list falls back to the
	 * gray list box alone. Every code must be 1 to 4, because any other key has no checkbox and
	 * get returns null.
	 */
	public DialogSMSConsent(HBUser user, ArrayList<Integer> typesToShow){
		super(user);
		db = SmokeUtils.getDB();
		init(typesToShow);
	}
	/**
	 * Opens with all four statuses ticked and, when account is non-null, filters to that account's
	 * phone number. The label is set before init so the first load already applies the filter;
	 * afterwards the last row is selected, which fires the selection callback and shows its
	 * details.
	 */
	public DialogSMSConsent(HBUser user, HBAccount account){
		super(user);
		db = SmokeUtils.getDB();
		ArrayList<Integer> typesToShow = new ArrayList<Integer>();
		typesToShow.add(3);
		typesToShow.add(2);
		typesToShow.add(1);
		typesToShow.add(4);
		if(account != null) lblAccountFilter.setObjectInLabel(account, true);
		init(typesToShow);
		table.selectLastRow();
	}
	/**
	 * Order matters: the table must exist before boxes are ticked and rows loaded, and the detail
	 * panel stays hidden until a row is selected.
	 */
	private void init(ArrayList<Integer> typesToShow){
		buildGUI();
		setupGUI(typesToShow);
		panel.setVisible(false);
		loadSMSConsents();
	}
	private void setupGUI(ArrayList<Integer> typesToShow){
		statusCheckBoxes.put(3, cbGrayList);
		statusCheckBoxes.put(2, cbOptOut);
		statusCheckBoxes.put(1, cbInvited);
		statusCheckBoxes.put(4, cbOptIn);
		// Example: a list of [2, 4] ticks the boxes keyed 2 and 4 and leaves 1 and 3 clear.
		if(typesToShow != null && typesToShow.size() > 0){
			for(Integer typeToShow: typesToShow){
				statusCheckBoxes.get(typeToShow).setSelected(true);
			}
		}
		else {
			cbGrayList.setSelected(true);
		}
	}
	/**
	 * Places every widget with absolute bounds on null layouts, so moving or resizing a control
	 * means changing its coordinates by hand. The detail panel on the right holds the account,
	 * message and status-result sections, and the filter panels sit above the table.
	 */
	private void buildGUI(){
		this.setTitle("SMS Consents");
		setBounds(0, 0, 1800, 785);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(20, 666, 1750, 66);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JScrollPane spTable = new JScrollPane();
		spTable.setBounds(22, 166, 964, 489);
		contentPane.add(spTable);
		// The metadata receives this dialog as callback, which ties row selection to
		// doSomethingWhenTableIsSelected.
		table = new HBTable(SMSConsent.getMetaData(user, this, SMSConsent.MDI_BASIC));
		spTable.setViewportView(table);
		spTable.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		panel.setBounds(1008, 20, 762, 635);
		panel.setLayout(null);
		contentPane.add(panel);
		JScrollPane spNewMessage = new JScrollPane();
		spNewMessage.setBounds(24, 153, 593, 238);
		panel.add(spNewMessage);
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		// A read-only view of the selected message's text, filled by the selection callback.
		txtMessage.setEditable(false);
		txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 18));
		spNewMessage.setViewportView(txtMessage);
		lblName.setHorizontalAlignment(SwingConstants.LEFT);
		lblName.setBounds(131, 21, 279, 22);
		panel.add(lblName);
		lblPhoneNumber.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhoneNumber.setBounds(131, 54, 198, 22);
		panel.add(lblPhoneNumber);
		HBLabel label = new HBLabel("Phone Number:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(24, 54, 98, 22);
		panel.add(label);
		HBLabel label_1 = new HBLabel("Name:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(38, 21, 84, 22);
		panel.add(label_1);
		btnViewAccount.setFontSize(18);
		btnViewAccount.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				viewAccount();
			}
		});
		btnViewAccount.setBounds(499, 21, 118, 55);
		panel.add(btnViewAccount);
		btnViewSMS.setFontSize(18);
		btnViewSMS.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				viewSMS();
			}
		});
		btnViewSMS.setBounds(371, 21, 118, 55);
		panel.add(btnViewSMS);
		HBLabel label_2 = new HBLabel("SMS Consent Id:");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(10, 87, 112, 22);
		panel.add(label_2);
		lblSMSConsentId.setHorizontalAlignment(SwingConstants.LEFT);
		lblSMSConsentId.setBounds(131, 87, 198, 22);
		panel.add(lblSMSConsentId);
		HBLabel label_4 = new HBLabel("Date Sent:");
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setBounds(24, 120, 98, 22);
		panel.add(label_4);
		lblDateSent.setHorizontalAlignment(SwingConstants.LEFT);
		lblDateSent.setBounds(131, 120, 198, 22);
		panel.add(lblDateSent);
		panelSMSConsentResults.setBounds(24, 402, 593, 210);
		panelSMSConsentResults.setLayout(null);
		panel.add(panelSMSConsentResults);
		HBLabel label_3 = new HBLabel("User:");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(10, 24, 109, 22);
		panelSMSConsentResults.add(label_3);
		HBLabel label_5 = new HBLabel("Date:");
		label_5.setHorizontalAlignment(SwingConstants.RIGHT);
		label_5.setBounds(21, 57, 98, 22);
		panelSMSConsentResults.add(label_5);
		HBLabel label_6 = new HBLabel("Result:");
		label_6.setHorizontalAlignment(SwingConstants.RIGHT);
		label_6.setBounds(21, 90, 98, 22);
		panelSMSConsentResults.add(label_6);
		HBLabel label_7 = new HBLabel("Notes:");
		label_7.setVerticalAlignment(SwingConstants.TOP);
		label_7.setHorizontalAlignment(SwingConstants.RIGHT);
		label_7.setBounds(21, 123, 98, 22);
		panelSMSConsentResults.add(label_7);
		lblSMSConsentNotes.setVerticalAlignment(SwingConstants.TOP);
		lblSMSConsentNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblSMSConsentNotes.setBounds(128, 123, 455, 74);
		panelSMSConsentResults.add(lblSMSConsentNotes);
		lblSMSConsentResult.setHorizontalAlignment(SwingConstants.LEFT);
		lblSMSConsentResult.setBounds(128, 90, 198, 22);
		panelSMSConsentResults.add(lblSMSConsentResult);
		lblSMSConsentDate.setHorizontalAlignment(SwingConstants.LEFT);
		lblSMSConsentDate.setBounds(128, 57, 198, 22);
		panelSMSConsentResults.add(lblSMSConsentDate);
		lblSMSConsentUser.setHorizontalAlignment(SwingConstants.LEFT);
		lblSMSConsentUser.setBounds(128, 24, 328, 22);
		panelSMSConsentResults.add(lblSMSConsentUser);
		btnOptIn.setFontSize(18);
		btnOptIn.setBounds(627, 21, 118, 55);
		panel.add(btnOptIn);
		btnOptIn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Code 4 is the key of the opt-in checkbox in setupGUI, as 2 below is the key of
				// the opt-out box.
				changeStatus(4);
			}
		});
		// Status buttons start disabled; the selection callback enables them only while a row is
		// selected.
		btnOptIn.setEnabled(false);
		btnOptOut.setFontSize(18);
		btnOptOut.setBounds(627, 87, 118, 55);
		panel.add(btnOptOut);
		btnOptOut.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				changeStatus(2);
			}
		});
		btnOptOut.setEnabled(false);
		HBButton button_2 = new HBButton("View All SMS<br>with Customer");
		button_2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				viewAllSMSForAccount();
			}
		});
		button_2.setFontSize(18);
		button_2.setBounds(371, 87, 246, 55);
		panel.add(button_2);
		HBButton button_3 = new HBButton("Remove<br>SMS<br>From<br>Gray List");
		button_3.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				removeGrayListConsent();
			}
		});
		button_3.setFontSize(18);
		button_3.setBounds(627, 153, 118, 106);
		panel.add(button_3);
		HBPanel panel_1 = new HBPanel("Status Filter", true);
		panel_1.setBounds(22, 20, 122, 135);
		contentPane.add(panel_1);
		panel_1.setLayout(null);
		cbOptIn.setBounds(17, 48, 95, 23);
		panel_1.add(cbOptIn);
		cbInvited.setBounds(17, 22, 83, 23);
		panel_1.add(cbInvited);
		cbGrayList.setBounds(17, 74, 95, 23);
		panel_1.add(cbGrayList);
		// Each status checkbox reloads the table when clicked, so the filter applies at once with
		// no search button.
		cbGrayList.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				loadSMSConsents();
			}
		});
		cbOptOut.setBounds(17, 100, 95, 23);
		panel_1.add(cbOptOut);
		cbOptOut.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				loadSMSConsents();
			}
		});
		cbGrayList.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				loadSMSConsents();
			}
		});
		cbInvited.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				loadSMSConsents();
			}
		});
		cbOptIn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				loadSMSConsents();
			}
		});
		HBPanel panel_2 = new HBPanel("Customer Filter", true);
		panel_2.setBounds(154, 20, 389, 135);
		contentPane.add(panel_2);
		panel_2.setLayout(null);
		HBButton button = new HBButton("Find");
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				accountFind();
			}
		});
		button.setFontSize(18);
		button.setBounds(21, 74, 168, 39);
		panel_2.add(button);
		HBButton button_1 = new HBButton("Clear");
		button_1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				accountClear();
			}
		});
		button_1.setFontSize(18);
		button_1.setBounds(199, 74, 168, 39);
		panel_2.add(button_1);
		lblAccountFilter.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccountFilter.setBounds(21, 23, 346, 40);
		panel_2.add(lblAccountFilter);
	}

	/**
	 * Deletes the selected consent row from the database by id once the user confirms, provided
	 * the row is on the gray list (status 3). The table
	 * is not reloaded here, so the row stays visible until the next load.
	 */
	protected void removeGrayListConsent() {
		int fb = JOptionPane.showConfirmDialog(
				this,
				"Are you sure you want to remove this SMS from the Gray List?",
				"Gray List",
				JOptionPane.YES_NO_OPTION);
		if(fb == JOptionPane.YES_OPTION){
			HBObject hbo = table.getSelectedObject();
			// The check goes through Integer.equals, so a null status from getStatus never matches
			// and nothing is deleted.
			if(hbo != null && Integer.valueOf(SMSConsent.STATUS_GRAYLIST).equals(((SMSConsent) hbo).getStatus())){
				db.executeUpdateOrDelete("delete from smsConsent where id = " + hbo.getId());
			}
		}
	}

	protected void viewAllSMSForAccount() {
		// Uses the account stored by the selection callback, which is null when the row's phone
		// number matched zero or several accounts; that null is passed on to the dialog.
		HBAccount account = (HBAccount) btnViewAccount.getObjectInButton();
		DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void accountClear() {
		setAccount(null);
	}

	/**
	 * The finder's result replaces the filter; a null result has the same effect as Clear.
	 */
	protected void accountFind() {
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		setAccount(a);
	}
	/**
	 * Storing null empties the label's object so loadSMSConsents drops the phone filter, and the
	 * placeholder text is restored explicitly for that case.
	 */
	private void setAccount(HBAccount account){
		lblAccountFilter.setObjectInLabel(account, true);
		if(account == null) lblAccountFilter.setText("No Account Filter");
		loadSMSConsents();		
	}
	protected void viewSMS() {
		// Reads the message the selection callback stored on the button; a null here shows an
		// error dialog instead of opening the viewer.
		ToroSmsMessage sms = (ToroSmsMessage) btnViewSMS.getObjectInButton();
		if(sms != null){
			DialogSMSViewer d = new DialogSMSViewer(user, sms);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else{
			JOptionPane.showMessageDialog(this, "Failed to load SMS.");
		}
	}

	protected void viewAccount() {
		HBAccount account = (HBAccount) btnViewAccount.getObjectInButton();
		DialogAccountInformation d = new DialogAccountInformation(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Asks for a reason first: cancelling the prompt returns null and leaves the record untouched,
	 * while an empty reason still counts as confirmation. On OK the record takes the new status,
	 * the current time and the user id, is saved, and its row and result labels are refreshed from
	 * it.
	 */
	protected void changeStatus(Integer newStatus) {
		HBObject hbo = table.getSelectedObject();
		if(hbo != null){
			SMSConsent smsConsent = (SMSConsent) hbo;
			String input = JOptionPane.showInputDialog("What is your reason?");
			if(input != null){
				smsConsent.changeStatus(newStatus, new DateTime(System.currentTimeMillis()), user.getId(), input);
				smsConsent.updateOrInsert(db);
				// The row is redrawn rather than reloaded, so it stays listed even if its new
				// status is not ticked, until the next load.
				table.updateSelectedRow(smsConsent);
				updateClearedResultsPanel();
			}
		}
		else{
			JOptionPane.showMessageDialog(
					this, 
					"Must select a row.");
		}
	}


	// Suppresses detail-panel updates from selection events fired while the table is being refilled
	boolean loading = false;
	/**
	 * Rebuilds the table from the database using the ticked status codes and, when an account is
	 * in the filter label, that account's phone number. With no box ticked the status list is
	 * empty, and what that returns depends on smsConsentGetRobust. Rows are sorted by SMSConsent's
	 * natural order before they are added.
	 */
	private void loadSMSConsents(){
		loading = true;
		// Hiding the panel first means details for a row no longer listed are never shown beside
		// the refilled table.
		panel.setVisible(false);
		table.clear();
		ArrayList<Integer> statusTypeFilter = new ArrayList<Integer>();
		// HashMap iteration order is unspecified, so the status list may not follow the checkbox
		// order.
		for(Map.Entry<Integer, HBCheckBox> cb: statusCheckBoxes.entrySet()){
			if(cb.getValue().isSelected()){
				statusTypeFilter.add(cb.getKey());
			}
		}
		Long phoneNumberFilter = null;
		Object o = lblAccountFilter.getObjectInLabel();
		if(o != null){
			HBAccount a = (HBAccount) o;
			phoneNumberFilter = a.getPhoneNumber();
		}
		LinkedList<SMSConsent> smsConsents = db.smsConsentGetRobust(statusTypeFilter, phoneNumberFilter, false);
		Collections.sort(smsConsents);
		for(SMSConsent smsConsent: smsConsents)
			table.addRow(smsConsent);
		// Reset only after every row is added, so any selection events fired in between are
		// ignored by the callback.
		loading = false;
	}

	/**
	 * Double clicks do nothing; only selection changes drive this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Refreshes the result labels first whatever the loading state, then, outside a load, shows or
	 * hides the detail panel and status buttons by whether a row is selected. For a selection it
	 * resolves the account by phone number, fills the labels, stores the account and message on
	 * their View buttons and refreshes the results again once the labels are set.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		updateClearedResultsPanel();
		if(!loading){
			panel.setVisible((selectedObject != null));
			btnOptIn.setEnabled(selectedObject != null);
			btnOptOut.setEnabled(selectedObject != null);
			if(selectedObject != null){
				// Colours are applied only on selection; with no selection the buttons are just
				// disabled and keep their last colours.
				btnOptOut.setBackground(Constants.RED);
				btnOptOut.setForeground(Color.WHITE);
				btnOptIn.setBackground(Constants.GREEN);
				btnOptIn.setForeground(Color.WHITE);
			}
			if(selectedObject != null){
				SMSConsent smsConsent = (SMSConsent) selectedObject;
				// The phone number is passed as text, so 5551234567 is looked up as "5551234567".
				LinkedList<HBAccount> results = db.getAccount("phonenumber", String.valueOf(smsConsent.getPhoneNumber()));
				// The account fields and View Account target are set only when the phone number
				// matches exactly one account. With zero or several matches the name is cleared,
				// the row's phone number is shown and the View Account target is set to null.
				if(results.size() > 0 && results.size() == 1){
					HBAccount a = results.get(0);
					lblName.setText(a.toString());
					lblPhoneNumber.setText(String.valueOf(a.getPhoneNumber()));
					btnViewAccount.setObjectInButton(a);
				}
				else{
					lblName.setText("");
					lblPhoneNumber.setText(String.valueOf(smsConsent.getPhoneNumber()));
					btnViewAccount.setObjectInButton(null);
				}
				lblSMSConsentId.setText(String.valueOf(smsConsent.getId()));
				// A consent without a linked message disables View This SMS, blanks the text and
				// shows UNKNOWN as the sent date.
				ToroSmsMessage sms = smsConsent.getSMS();
				if(sms != null){
					btnViewSMS.setObjectInButton(sms);
					txtMessage.setText(sms.getText());
					// The format receives the message's epoch milliseconds.
					lblDateSent.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(sms.getTimeMillis()));
					btnViewSMS.setEnabled(true);
				}
				else{
					btnViewSMS.setObjectInButton(null);
					btnViewSMS.setEnabled(false);
					txtMessage.setText("");
					lblDateSent.setText("UNKNOWN");
				}
				updateClearedResultsPanel();
			}
		}
	}
	/**
	 * Fills the status-result section from the table's current selection and does nothing when
	 * none is selected, so old values remain while the panel is hidden. The result text is STATUS
	 * indexed by the status code, so the code must be a valid index, and a null setter id is shown
	 * as the system name followed by Neural Net.
	 */
	private void updateClearedResultsPanel(){
		HBObject hbo = table.getSelectedObject();
		if(hbo != null){
			SMSConsent smsConsent = (SMSConsent) hbo;
			lblSMSConsentDate.setText(
					Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(smsConsent.getStatusDateDT().getMillis())
					);
			// Wrapping the notes in html lets the Swing label wrap long notes across its 74-pixel
			// height.
			lblSMSConsentNotes.setText("<html>" + smsConsent.getNotes() + "</html>");
			lblSMSConsentResult.setText(SMSConsent.STATUS[smsConsent.getStatus()]);
			if(smsConsent.getStatusSetByUserId() != null){
				lblSMSConsentUser.setText(SMoKEMetaData.getUserById(smsConsent.getStatusSetByUserId()).toString());
			}
			else{
				lblSMSConsentUser
						.setText(SMoKEMetaData.getSystemName() + " Neural Net");
			}
		}
	}
	/**
	 * Single clicks are ignored, since selection events already carry the chosen row.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}
	/**
	 * Drag and drop does nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
