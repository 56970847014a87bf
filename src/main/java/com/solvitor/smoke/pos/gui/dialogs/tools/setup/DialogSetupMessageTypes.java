/*
 * Provides a Swing dialog for managing message types. The left table lists the message types held
 * in SMoKEMetaData. Selecting a type shows the editing panel, which holds its description, a
 * session combo and a user table, and disables the list and the bottom buttons until Save writes
 * the session id and users back. The bulk buttons add or remove one chosen user across every
 * message type directly in the database, then reload the metadata and restore the previous
 * selection. The combo must be filled before the type table is loaded, because selecting a type
 * reads and picks combo items.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeSingle;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * The dialog is its own CallbackHBTable, so both tables report events here. Only selections in the
 * message type table are acted on.
 */
public class DialogSetupMessageTypes extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 4643727524726231321L;
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * table holds MessageType rows from load. tableUsers is the working list of recipients for the
	 * selected type, and saveMT reads it back.
	 */
	private HBTable table, tableUsers;
	private HBLabel lblTag = new HBLabel("Message Type");
	/**
	 * Holds the sessions that pass validMessageSession, plus a trailing MessageSession(true) item
	 * that loadMessageSessions always appends, so index 0 always exists.
	 */
	private JComboBox<MessageSession> cboSession = new JComboBox<MessageSession>();
	private JTextPane txtDescription = new JTextPane();
	private HBButton btnUserEdit = new HBButton("*");
	private final HBButton btnMessageSessionEdit = new HBButton("*");
	private HBButton btnClose = new HBButton("Close");
	private HBPanel panelMessageType = new HBPanel("Message Type");
	private HBButton btnRemoveUserFromAll = new HBButton("Remove User<br>From All");
	private HBButton btnAddUserToAll = new HBButton("Add User<br>To All");
	private HBButton btnFindMessageType = new HBButton("Find Message Type<br>Lookup by Message ID");
	
	/**
	 * The GUI is always built, but data is loaded only for a non-null user, so a null user gets an
	 * empty dialog.
	 */
	public DialogSetupMessageTypes(HBUser user){
		super(user);
		buildGUI();
		if (user != null) setupGUI();
	}
	
	/**
	 * Sessions are loaded before types so the combo has items if loading triggers a selection.
	 * editMessageSession(false) runs last, so the dialog always starts with the edit panel hidden.
	 */
	private void setupGUI(){
		loadMessageSessions(-1);
		load(-1);
		addListenersAfterLoading();
		editMessageSession(false);
	}
	
	/**
	 * Uses absolute positioning (null layout), so every component needs explicit bounds.
	 */
	private void buildGUI(){
		setTitle("Message Types Management");
		setContentPane(contentPane);
		setBounds(100, 100, 1282, 843);
		contentPane.setLayout(null);
		
		btnClose.setBounds(978, 677, 268, 107);
		contentPane.add(btnClose);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 53, 316, 613);
		contentPane.add(scrollPane);
		
		// The MDI_BASIC metadata index given here is what doSomethingWhenTableIsSelected checks to
		// recognise this table.
		table = new HBTable(MessageType.getMetaData(user, this, MessageType.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		btnAddUserToAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				userAddToAll();
			}
		});
		btnAddUserToAll.setBounds(21, 677, 153, 107);
		contentPane.add(btnAddUserToAll);
		
		btnRemoveUserFromAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				userRemoveFromAll();
			}
		});
		btnRemoveUserFromAll.setBounds(184, 677, 153, 107);
		contentPane.add(btnRemoveUserFromAll);
		panelMessageType.setBounds(347, 42, 899, 624);
		contentPane.add(panelMessageType);
		
		panelMessageType.setLayout(null);
		
		btnUserEdit.setBounds(812, 247, 67, 67);
		panelMessageType.add(btnUserEdit);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(106, 62, 696, 96);
		panelMessageType.add(scrollPane_1);
		
		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 13));
		txtDescription.setEditable(false);
		scrollPane_1.setViewportView(txtDescription);
		
		HBLabel lblSessionToUse = new HBLabel(true, true, "Session<br>To Use");
		lblSessionToUse.setBounds(20, 169, 76, 34);
		panelMessageType.add(lblSessionToUse);
		lblSessionToUse.setVerticalAlignment(SwingConstants.TOP);
		lblSessionToUse.setHorizontalAlignment(SwingConstants.RIGHT);
		
		cboSession.setBounds(106, 169, 696, 67);
		panelMessageType.add(cboSession);
		cboSession.setFont(new Font("Tahoma", Font.PLAIN, 35));
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(106, 247, 696, 295);
		panelMessageType.add(scrollPane_2);
		
		// The users table also passes this as its callback, so its selection events reach
		// doSomethingWhenTableIsSelected too.
		tableUsers = new HBTable(HBUser.getMetaData(user, this, HBUser.MDI_BASIC));
		scrollPane_2.setViewportView(tableUsers);
		
		HBLabel lblUsers = new HBLabel("Users");
		lblUsers.setBounds(20, 251, 76, 23);
		panelMessageType.add(lblUsers);
		lblUsers.setVerticalAlignment(SwingConstants.TOP);
		lblUsers.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setBounds(14, 62, 82, 23);
		panelMessageType.add(lblDescription);
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		btnMessageSessionEdit.setBounds(812, 169, 67, 67);
		panelMessageType.add(btnMessageSessionEdit);
		
		lblTag.setFontSize(22);
		lblTag.setBounds(26, 27, 853, 30);
		panelMessageType.add(lblTag);
		lblTag.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBButton btnSelect_1 = new HBButton("Save");
		btnSelect_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveMT();
			}
		});
		btnSelect_1.setBounds(106, 553, 696, 49);
		panelMessageType.add(btnSelect_1);
		
		btnFindMessageType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lookupMessageType();
			}
		});
		btnFindMessageType.setBounds(347, 677, 286, 107);
		contentPane.add(btnFindMessageType);
		
		btnMessageSessionEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editMessageSessions();
			}
		});
		btnUserEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				userAdd();
			}
		});
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAndClose();
			}
		});
	}
	
	/**
	 * Asks for the id of an external message, loads it from the database and selects its message
	 * type in the list. A cancelled input (null) or a message with no type leaves the selection
	 * unchanged.
	 */
	protected void lookupMessageType() {
		DialogIntegerInput d = new DialogIntegerInput(user, "What is the ID from the message that you want to remove?", 0, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer externallEmailId = d.getInputtedInteger();
		if (externallEmailId != null) {
			MessageExternal me = SmokeUtils.getDB().messageExternalGetById(externallEmailId);
			MessageType mt = me.getMessageType();
			if (mt != null) {
				table.selectObjectWithId(mt.getId());
			}
		}
	}

	private void addListenersAfterLoading(){
		
	}
	
	/**
	 * After the session setup dialog closes, rebuilds the combo and keeps the selected type's
	 * session. It passes -1 when nothing is selected, which selectSession resolves to index 0.
	 */
	protected void editMessageSessions() {
		MiscFunctions.setupMessageSessions(this, user);
		final MessageType mt = getSelectedMessageType();
		loadMessageSessions(mt != null ? mt.getSessionToUse() : -1);
	}

	/**
	 * Returns null when nothing is selected. The cast relies on load filling the table with
	 * MessageType objects only.
	 */
	private MessageType getSelectedMessageType(){
		MessageType mt = null;
		final HBObject hbo = table.getSelectedObject();
		if (hbo != null){
			mt = (MessageType) hbo;
		}
		return mt;
	}
	
	/**
	 * Enters edit mode even when the selection was cleared. In that case the fields are blanked,
	 * combo index 0 is chosen (it always exists) and the users table is emptied.
	 */
	protected void messageTypeClicked() {
		editMessageSession(true);
		MessageType messageType = getSelectedMessageType();

		LOGGER.info("MESSAGE TYPE SELECTED -> "+messageType);
		cboSession.setEnabled(messageType != null);
		btnUserEdit.setEnabled(messageType != null);
		if (messageType != null){
			lblTag.setText(messageType.getPrettyText());
			txtDescription.setText(messageType.getDescription());
			selectSession(messageType.getSessionToUse());
			loadUsers(messageType.getUsers()); 
		} else {
			lblTag.setText("");
			txtDescription.setText("");
			cboSession.setSelectedIndex(0);
			loadUsers((LinkedHashMap<Integer, HBUser>)null); 
		}
	}

	/**
	 * Replaces all rows in the users table, keeping the map's insertion order. A null map leaves
	 * the table empty.
	 */
	private void loadUsers(LinkedHashMap<Integer, HBUser> usersMap) {
		tableUsers.clear();
		if (usersMap != null){
			for (HBUser u : usersMap.values()){
				tableUsers.addRow(u);
				LOGGER.info(" USER FOR MT -> "+u);
			}
		}
	}
	
	/**
	 * Scans the combo linearly and picks the first item with a non-null id equal to the argument,
	 * otherwise index 0. Example: with item ids [2, 5, …], 5 selects index 1, and 9 or -1 selects
	 * index 0.
	 */
	private void selectSession(int sessionToUse) {
		int select = 0;
		for (int i=0;i<cboSession.getItemCount();i++){
			final MessageSession ms = cboSession.getItemAt(i);
			if ((ms.getId() != null) && (ms.getId().equals(sessionToUse))){
				select = i;
				break;
			}
		}
		cboSession.setSelectedIndex(select);
	}

	/**
	 * With no selection nothing happens and the panel stays open. Otherwise the chosen combo
	 * item's id and the table users are written to the type and persisted, and then the list is
	 * unlocked.
	 */
	private void saveMT(){
		final MessageType messageType = getSelectedMessageType();
		if (messageType != null){
			LOGGER.info("SAVING -> "+messageType);
			final MessageSession ms = cboSession.getItemAt(cboSession.getSelectedIndex());
			messageType.setSessionToUse(ms.getId());
			messageType.setUsers(getUsers());
			messageType.updateOrInsert(SmokeUtils.getDB());
			editMessageSession(false);
		}
	}
	
	/**
	 * Keys each row by user id, so two rows with the same id collapse into one entry holding the
	 * later row.
	 */
	private LinkedHashMap<Integer, HBUser> getUsers(){
		LinkedHashMap<Integer, HBUser> users = new LinkedHashMap<Integer, HBUser>();
		for (HBObject hbo : tableUsers.getObjects()){
			HBUser u = (HBUser) hbo;
			users.put(u.getId(), u);
		}
		return users;
	}

	/**
	 * Passes the current rows to the list dialog so they appear preselected.
	 */
	private LinkedHashSet<HBUser> getUsersAsHashSet(){
		LinkedHashSet<HBUser> users = new LinkedHashSet<HBUser>();
		for (HBObject hbo : tableUsers.getObjects()){
			HBUser u = (HBUser) hbo;
			users.add(u);
		}
		return users;
	}
	
	/**
	 * checkUser is called with null buffers here, so its first failing check throws. A user with
	 * Send Reports off or a bad phone/provider is reported and null is returned.
	 */
	private HBUser chooseUser(String addOrRemove){
		DialogSelectEmployeeSingle d = new DialogSelectEmployeeSingle(user, "Who do you want to "+addOrRemove+"?", SMoKEMetaData.getUsers());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBUser u = d.getUserForDialog();
		if (u != null){
			try {
				checkUser(u, null, null, null);
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
				u = null;
			}
		}
		return u;
	}

	/**
	 * Deletes every link row for this user in one statement, across all message types.
	 */
	private void removeFromAllMessageTypes(HBUser u){
		final DatabaseAccessLocal db = SmokeUtils.getDB();
		db.executeUpdateOrDelete("delete from messagetypetouser where userId = ?", u.getId());
	}
	
	/**
	 * Inserts one link per message type currently in SMoKEMetaData, whatever links already exist.
	 */
	private void addToAllMessageTypes(HBUser u){
		final DatabaseAccessLocal dbl = SmokeUtils.getDB();
		for (final MessageType mt : SMoKEMetaData.getMessageTypes().values()){
			 dbl.messageTypeToUserInsert(mt.getId(), u.getId());
		}
	}
	
	/**
	 * After changing the database, reloads the metadata and rebuilds the list, reselecting the
	 * previously selected type id (null when none).
	 */
	protected void userRemoveFromAll() {
		HBUser u = chooseUser("remove");
		if (u != null){
			removeFromAllMessageTypes(u);
			SMoKEMetaData.reloadMessageTypes();
			Integer mtId = null;
			final MessageType mt = getSelectedMessageType();
			if (mt != null){
				mtId = mt.getId();
			}
			load(mtId);
		}
	}

	protected void userAddToAll() {
		HBUser u = chooseUser("add");
		if (u != null){
			// Removing first means the per-type inserts that follow never meet an existing link
			// for this user.
			removeFromAllMessageTypes(u);
			addToAllMessageTypes(u);
			SMoKEMetaData.reloadMessageTypes();
			Integer mtId = null;
			final MessageType mt = getSelectedMessageType();
			if (mt != null){
				mtId = mt.getId();
			}
			load(mtId);
		}
	}

	/**
	 * Has two modes. With a null buffer, the matching check throws. With buffers, failures are
	 * appended as HTML lines. A phone fails when the provider is null or "UNKNOWN", or the
	 * number's text is under 10 characters. For example, 5551234 gives "5551234", length 7, and is
	 * flagged.
	 */
	private void checkUser(HBUser u, StringBuffer sbSendReportsOff, StringBuffer sbNoServiceProvider, ArrayList<HBUser> sendReportsOff) throws ExceptionSmokeBasic{
		if (!u.sendReports()){
			if (sbSendReportsOff == null){
				throw new ExceptionSmokeBasic("This user does not have 'Send Reports' selected in their profile");
			} else {
				sbSendReportsOff.append(u.toString()+"<br>");
				if (sendReportsOff != null){
					sendReportsOff.add(u);
				}
			}
		}
		// A null phone number becomes the text "null", length 4, so it is also flagged.
		if ((u.getPhoneServiceProvider() == null) || (u.getPhoneServiceProvider().equals("UNKNOWN")) || (String.valueOf(u.getPhoneNumber()).length() < 10)){
			String sp = u.getPhoneServiceProvider();
			if (sp == null){
				sp = "NOT YET SET.";
			}
			String s =u.toString() +" - "+u.getPhoneNumber()+" | Service Provider:"+sp;
			if (sbNoServiceProvider == null){
				throw new ExceptionSmokeBasic("This user does not have a 'Service Provider' selected in their profile.");
			} else {
				sbNoServiceProvider.append(s+"<br>");
			}
		}
	}
	
	/**
	 * Rebuilds the recipient list from the dialog, collects users with problems, offers to turn
	 * Send Reports on, and warns about phone issues. Flagged users still go into the table. The
	 * list itself is persisted only by Save.
	 */
	protected void userAdd() {
		DialogSelectEmployeeList d = new DialogSelectEmployeeList(user, null, false, "Who do you want to receive this report?", getUsersAsHashSet(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		LinkedHashSet<HBUser> users = d.getUsersLocal();
		LinkedHashMap<Integer, HBUser> usersMap = new LinkedHashMap<Integer, HBUser>();
		StringBuffer sbSendReportsOff = new StringBuffer();
		StringBuffer sbNoServiceProvider = new StringBuffer();
		ArrayList<HBUser> sendReportsOff = new ArrayList<HBUser>();
		for (HBUser u : users){
			usersMap.put(u.getId(), u);
			// Both buffers are non-null in this call, so checkUser only appends and never throws.
			try {
				checkUser(u, sbSendReportsOff, sbNoServiceProvider, sendReportsOff);
			} catch (ExceptionSmokeBasic e) {
			}
		}
		if (sbSendReportsOff.length() > 0){
			String s = "<html>The following users have 'Send Reports' turned off in their profile:<br>"+sbSendReportsOff.toString()+"<br><br>Would you like to turn it ON for all of these employees at once?</html>";
			int fb = JOptionPane.showConfirmDialog(this, s, "Turn on reports?", JOptionPane.YES_NO_OPTION);
			// Unlike the recipient list, these profile changes are written at once, and the whole
			// metadata is reloaded.
			if (fb == JOptionPane.YES_OPTION){
				Utils.setWaitCursor(this);
				for (HBUser userForReports : sendReportsOff){
					userForReports.setSendReports(true);
					userForReports.updateOrInsert(SmokeUtils.getDB());
				}
				SMoKEMetaData.reload();
				Utils.setDefaultCursor(this);
			}
		}
		
		String s = "";
		if (sbNoServiceProvider.length() > 0){
			s += "<html>The following users do not have their phone number and/or service provider defined in their profile:<br>"+sbNoServiceProvider.toString()+"<br><br>These issues must be fixed them to receive reports.</html>";
			JOptionPane.showMessageDialog(this, s);
		}
		loadUsers(usersMap);
	}

	/**
	 * Rebuilds the list in the metadata map's iteration order, then selects the given id. Callers
	 * pass -1 or null when nothing should be selected.
	 */
	private void load(Integer typeIdToSelect){
		HashMap<String, MessageType> types = SMoKEMetaData.getMessageTypes();
		table.clear();
		for (MessageType t : types.values()){
			table.addRow(t);
		}
		table.selectObjectWithId(typeIdToSelect);
	}
	
	/**
	 * Clears and refills the combo. The appended MessageSession(true) item is always last, after
	 * the filtered sessions.
	 */
	private void loadMessageSessions(int sessionToUse){
		cboSession.removeAllItems();
		HashMap<Integer, MessageSession> sessions = Email.getMessageSessions();
		for (MessageSession ms : sessions.values()){
			if (validMessageSession(ms)){
				cboSession.addItem(ms);
			}
		}
		cboSession.addItem(new MessageSession(true));
		selectSession(sessionToUse);
	}
	
	/**
	 * Dev users see every session. Other users see only ids of 0 or more, plus -3, -4 and -5. For
	 * example, -1 and -2 are hidden from them.
	 */
	private boolean validMessageSession(MessageSession ms) {
		if (SystemAccess.userIsDev(user)){
			return true;
		} else {
			if ((ms.getId() >= 0) || 
				(ms.getId() == -3) ||
				(ms.getId() == -4) ||
				(ms.getId() == -5)){
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Reloads the message types before closing. If this fails, the error is shown and the dialog
	 * stays open. Close is disabled while the edit panel is visible, so there are never unsaved
	 * panel edits at this point.
	 */
	protected void saveAndClose() {
		try {
			SMoKEMetaData.reloadMessageTypes();
			super.close();
		} catch (Exception ex){
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * true shows the edit panel and disables the list and all bottom buttons. false reverses this,
	 * and only setupGUI and saveMT call it with false.
	 */
	private void editMessageSession(boolean edit){
		panelMessageType.setVisible(edit);
		table.setEnabled(!edit);
		btnClose.setEnabled(!edit);
		
		btnRemoveUserFromAll.setEnabled(!edit);
		btnAddUserToAll.setEnabled(!edit);
		btnFindMessageType.setEnabled(!edit);
	}

	/**
	 * Uses the metadata index to ignore selection events from the users table.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == MessageType.MDI_BASIC){
			messageTypeClicked();
		}
	}
	
	/**
	 * The drag-and-drop and click callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
}
