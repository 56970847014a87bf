/*
 * Shows a dialog that lists employees in a table and lets the operator add or edit them through
 * their loyalty accounts. load pulls every user from the database, filters rows by id and first
 * name, and sets each row's password-visibility flag from how the viewer's access compares with
 * that row's user. The two checkboxes drive reloads: Active Only re-queries, and Show Passwords
 * rebuilds the columns and then reloads. Selection and double-click callbacks from the table
 * enable or start editing.
 */
package com.solvitor.smoke.pos.gui.dialogs.user;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogUsers extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -4507889779456980094L;

	private HBLabel lblTitle = new HBLabel("Employees");

	private HBPanel    contentPanel   = new HBPanel(new Object());
	private HBTextField txtIntervalDays = new HBTextField("Interval Days", 1, null);
	private HBTable    tableUser     ;
	private HBButton   btnModeEdit    = new HBButton("*");
	private HBCheckBox cbActiveOnly   = new HBCheckBox("Active Only");
	private HBCheckBox cbShowPasswords = new HBCheckBox("Show Passwords");

	/**
	 * The layout is always built, but setup and load run only when a user is given, so a null user
	 * leaves an empty table.
	 */
	public DialogUsers(HBUser user) {
		super(user);
		buildGUI();
		if (user!=null){
			setup();
			load();
		}
	}

	private void setup() {
		btnModeEdit.setEnabled(false);
		cbActiveOnly.setSelected(true);
		cbShowPasswords.setVisible(user.isDevOrAdminUser());
	}

	/**
	 * Picks the column set from the checkbox, rebuilds the table with it, then reloads the rows
	 * against the new columns.
	 */
	protected void updateTable() {
		int metaDataIndex = HBUser.MDI_BASIC_WITH_LEVELS;
		if (cbShowPasswords.isSelected()){
			metaDataIndex = HBUser.MDI_BASIC_WITH_LEVELS_WITH_PASSWORD;
		}
		HBTableMetaData data = HBUser.getMetaData(user, this, metaDataIndex);
		tableUser.rebuild(data);
		load();
	}

	private void load() {
		// The selected id is read before clear so that selectObjectWithId below can reselect the
		// same user after reloading.
		Integer id = 	tableUser.getSelectedObjectId();
		tableUser.clear();
		boolean activeOnly = cbActiveOnly.isSelected();
		// A null level is passed to usersGetAll, so only activeOnly narrows the query here.
		AccessLevel al=null;
		LinkedHashMap<Integer, HBUser> users = SmokeUtils.getDB().usersGetAll(al, activeOnly);
		boolean userIsDev = SystemAccess.userIsDev(user);
		boolean userIsOwner = SystemAccess.userIsOwner(user);
		boolean userIsMaster = SystemAccess.userIsAdminUser(user);
		
		for (HBUser u: users.values()){
			boolean add = false;
			// Ids of zero or below are listed only for a developer viewer; a row with a positive
			// id is listed when it has a non-null first name other than "PANIC".
			if (u.getId()<=0){
				 add = userIsDev;
			}
			if (u.getId()>0 && u.getFirstName() !=null && !u.getFirstName().equals("PANIC"))
				 add= true;
			
			
			if (add){
				// The flag is true for the viewer's own row and for every row when the viewer is
				// dev or owner. An admin viewer gets it only for rows whose user is neither dev,
				// owner nor admin. For example, an admin sees a clerk's password but not another
				// admin's.
				boolean showPassword = false;
				if (u.isSameUser(user)){
					showPassword =true;
				} else if (userIsDev || userIsOwner){	
					showPassword=true;
				}else if (userIsMaster){
					boolean userForTableIsDev = SystemAccess.userIsDev(u);
					boolean userForTableIsOwner = SystemAccess.userIsOwner(u);
					boolean userForTableIsMaster = SystemAccess.userIsAdminUser(u);
					if (!userForTableIsDev && !userForTableIsOwner && !userForTableIsMaster){
						showPassword=true;
					}
				}
				u.setShowPassword(showPassword);
				tableUser.addRow(u);
			}
		}
		tableUser.selectObjectWithId(id);
		// The title count comes from the table's row count after filtering, not from the size of
		// the query result.
		updateLabel();
	}


	private void updateLabel() {
		String s = "Employees [" + tableUser.getRowCount() + "] ";
		lblTitle.setText(s);
	}



	/**
	 * Does nothing without a selection. After the account dialog's setVisible returns, the user it
	 * reports replaces the selected row; a null result leaves the row as it was.
	 */
	protected void userEdit() {
		HBObject hbo = tableUser.getSelectedObject();
		if (hbo!=null){
			HBUser u = (HBUser) hbo;
			HBAccount a = u.getAccount();
			DialogAccountInformation d = new DialogAccountInformation(user, a);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			u= d.getUserForAccount();
			if (u!=null){
				tableUser.updateSelectedRow(u);
				updateLabel();
			}
		}
	}	



	protected void userAdd() {
		// On a denied check, processFailure decides whether the add may go on anyway.
		HBAccess a = SystemAccess.allowed(52, user);
		boolean allow = a.isTrue();
		if (!allow){
			allow = HBAccess.processFailure(a);
		}
		if (allow){
			Utils.showMessageInformation(this, "Find their Loyalty Account.<br><br>If they don't have one, then go ahead and create them one.");
			HBAccount account = MiscFunctions.accountFinderSelect(user);
			if (account!=null){

				DialogAccountInformation d2 = new DialogAccountInformation(user, account, true);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);

				// This local user shadows the dialog's field. The row added is whatever the
				// database returns for the chosen account after the dialog closes, and it is not
				// run through load's filters.
				HBUser user = SmokeUtils.getDB().getUserForAccount(account);
				tableUser.addRow(user);
				updateLabel();
			}else{
				// Reached when the account finder returns null, so nothing is added.
				JOptionPane.showMessageDialog(this, "Must first create an Loyalty Account.");
			}
		}
	}

	private void buildGUI(){
		this.setTitle("Employee Database");
		// A null layout means every component placed below needs explicit setBounds coordinates.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		this.setBounds(100, 100, 647, 636);

		HBButton  btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(20, 522, 211, 48);
		contentPanel.add(btnCancel);	

		txtIntervalDays.setText("120");
		txtIntervalDays.setHorizontalAlignment(SwingConstants.CENTER);
		txtIntervalDays.setColumns(10);
		txtIntervalDays.setFontSize(30);
		JScrollPane spModes = new JScrollPane();
		spModes.setBounds(20, 52, 508, 459);
		contentPanel.add(spModes);

		// The table starts with the basic columns to match the Show Passwords checkbox, which
		// starts unchecked.
		tableUser=  new HBTable(HBUser.getMetaData(user, this, HBUser.MDI_BASIC_WITH_LEVELS));
		spModes.setViewportView(tableUser);

		lblTitle.setFontSize(25);
		lblTitle.setBounds(20, 11, 354, 43);
		contentPanel.add(lblTitle);

		HBButton btnModeAdd = new HBButton("+");
	
		btnModeAdd.setBounds(538, 52, 69, 69);
		contentPanel.add(btnModeAdd);
	

		btnModeEdit.setBounds(538, 132, 69, 69);
		contentPanel.add(btnModeEdit);

		cbActiveOnly.setBounds(457, 22, 148, 23);
		contentPanel.add(cbActiveOnly);

		btnModeAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				userAdd();
			}
		});
		btnModeEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				userEdit();
			}
		});
		// Toggling Active Only re-queries the database, since the filter is applied in usersGetAll
		// rather than in the table.
		cbActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		cbActiveOnly.setFont(new Font("Consolas", Font.PLAIN, 18));
		cbActiveOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		
		cbShowPasswords.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateTable();
			}
		});
		cbShowPasswords.setHorizontalAlignment(SwingConstants.RIGHT);
		cbShowPasswords.setFont(new Font("Consolas", Font.PLAIN, 18));
		cbShowPasswords.setBounds(237, 22, 211, 23);
		contentPanel.add(cbShowPasswords);

	}



	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Only reacts when the callback's table uses the same metadata index as the users table.
		// The edit button is enabled exactly while a row is selected, and setup disables it before
		// the first load.
		if (table.getMetaDataIndex()== tableUser.getMetaDataIndex()){
			boolean enabled = selectedObject!=null;
			btnModeEdit.setEnabled(enabled);
		}
	}



	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-click opens the same edit flow as the edit button, using the table's current
		// selection rather than the selectedObject argument.
		userEdit();

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
