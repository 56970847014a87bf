/*
 * Manages user access levels on one screen. The left table lists the levels from SystemAccess, and
 * selecting one fills the right table with that level's users, filtered by the active-only
 * checkbox. The dialog is its own CallbackHBTable, so events from both tables come back to the
 * doSomething methods, which tell the tables apart by their metadata index. Adding or editing
 * opens DialogSetupAccessLevelEdit, puts the result into the table and reloads the SystemAccess
 * cache. Adding or drag-and-drop then runs sortRows, which renumbers the levels from the table
 * order and writes each one to the database.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupAccessLevels
		extends SMoKEDialogWithEscape
		implements CallbackHBTable
{
	private static final long serialVersionUID				= 6677016178847164984L;

	// Instance Vars
	private DatabaseAccessLocal db							= SmokeUtils.getDB();

	// GUI Vars
	private final HBPanel contentPanel						= new HBPanel(new Object());
	private HBCheckBox chckbxActiveUsersOnly				= new HBCheckBox("Active Users Only");
	private HBTable tableAccessLevels						= null;
	private HBButton btnAccessLevelAdd						= new HBButton("+");
	private HBButton btnAccessLevelRemove					= new HBButton("-");
	private HBButton btnAccessLevelEdit						= new HBButton("*");
	private HBTable tableUsers;
	private HBLabel lblUsers								= new HBLabel(true, "Users with this Access");

	/**
	 * Create the dialog.
	 */
	public DialogSetupAccessLevels(HBUser user)
	{
		super(user);
		buildGUI();
		// Must follow buildGUI, which creates the table that load fills.
		load();
	}
	
	private void buildGUI()
	{
		this.setTitle("Setup User Access Levels");
		this.setBounds(0, 0, 1742, 743);
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setActionCommand("OK");
		btnClose.setBounds(1234, 618, 480, 74);
		contentPanel.add(btnClose);
		{
			JScrollPane spAccess = new JScrollPane();
			spAccess.setBounds(20, 53, 925, 493);
			contentPanel.add(spAccess);
			// The dialog is passed as the callback, and the callbacks recognise this table by its
			// MDI_BASIC index.
			HBTableMetaData data = AccessLevel.getMetaData(user, this, AccessLevel.MDI_BASIC);
			tableAccessLevels = new HBTable(data);
			spAccess.setViewportView(tableAccessLevels);			
		}
		btnAccessLevelAdd.setBounds(955, 53, 79, 74);
		contentPanel.add(btnAccessLevelAdd);
		
		btnAccessLevelEdit.setBounds(955, 138, 79, 74);
		contentPanel.add(btnAccessLevelEdit);
		
		btnAccessLevelRemove.setBounds(955, 223, 79, 74);
		contentPanel.add(btnAccessLevelRemove);
		
		HBLabel label = new HBLabel("<html>Drag and drop the Access Levels to change their Access Level heirarchy.</html>");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFontColorToYellow();
		label.setFontSize(25);
		label.setBounds(20, 11, 925, 31);
		contentPanel.add(label);
		
		
		lblUsers.setVerticalAlignment(SwingConstants.TOP);
		lblUsers.setHorizontalAlignment(SwingConstants.LEFT);
		lblUsers.setFontSize(25);
		lblUsers.setBounds(1234, 22, 480, 62);
		contentPanel.add(lblUsers);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(1234, 87, 389, 459);
		contentPanel.add(scrollPane);
		
		tableUsers = new HBTable(HBUser.getMetaData(user, this, HBUser.MDI_BASIC));
		scrollPane.setViewportView(tableUsers);
		
		HBButton btnSetupDefaultsFor = new HBButton("Setup<br>Access Level<br>Priveleges");
		btnSetupDefaultsFor.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setupDefaultAccessesForLevels();
			}
		});
		btnSetupDefaultsFor.setBounds(20, 557, 457, 135);
		contentPanel.add(btnSetupDefaultsFor);
		
		HBButton button = new HBButton("Process<br>Access<br>Requests");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processAccessRequests();
			}
		});
		button.setBounds(487, 557, 458, 135);
		contentPanel.add(button);
		chckbxActiveUsersOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				activeClicked();
			}
		});
		// The user list starts filtered to active users. setSelected fires no action event, so no
		// reload happens here.
		chckbxActiveUsersOnly.setSelected(true);
		
		chckbxActiveUsersOnly.setBounds(1569, 20, 145, 23);
		contentPanel.add(chckbxActiveUsersOnly);

		// Button Actions
		btnAccessLevelAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accessLevelAdd();
			}
		});
		btnAccessLevelEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accessLevelEdit();
			}
		});
		btnAccessLevelRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accessLevelRemove();
			}
		});
		int size = 30;
		btnAccessLevelAdd.setFontSize(size);
		btnAccessLevelEdit.setFontSize(size);
		btnAccessLevelRemove.setFontSize(size);
		
		HBButton btnUserEdit = new HBButton("*");
		btnUserEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				userEdit();
			}
		});
		btnUserEdit.setBounds(1633, 87, 79, 74);
		contentPanel.add(btnUserEdit);
	}
	
	
	/**
	 * Opens the selected user's account, then reloads the user list through activeClicked so any
	 * changes show. With no user selected, nothing happens.
	 */
	protected void userEdit()
	{
		HBObject hbo = tableUsers.getSelectedObject();
		if (hbo != null)
		{
			HBUser u = (HBUser) hbo;
			HBAccount hba = SmokeUtils.getDB().accountGetById(u.getAccountId());
			DialogAccountInformation d = new DialogAccountInformation(this.user, hba);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			activeClicked();
		}
	}


	/**
	 * Reloads the user list for the selected level using the current checkbox state. With no level
	 * selected, the list is left unchanged.
	 */
	protected void activeClicked()
	{
		HBObject hbo = tableAccessLevels.getSelectedObject();
		if (hbo != null)
		{
			AccessLevel accessLevel = (AccessLevel) hbo;
			loadUsers(accessLevel);
		}
	}


	protected void processAccessRequests()
	{
		DialogAccessRequests d = new DialogAccessRequests(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void setupDefaultAccessesForLevels()
	{
		DialogAccessFunctionsDefaults d = new DialogAccessFunctionsDefaults(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void accessLevelRemove()
	{
		JOptionPane.showMessageDialog(this, "Not available quite yet. Contact Support if you need this functionality.");
	}

	/**
	 * After the editor closes, the row is replaced with the returned level, which is never null
	 * when editing. The SystemAccess cache is reloaded even after a cancelled edit.
	 */
	protected void accessLevelEdit()
	{
		HBObject hbo = tableAccessLevels.getSelectedObject();
		if (hbo != null)
		{
			AccessLevel accessLevel = (AccessLevel) hbo;
			DialogSetupAccessLevelEdit d = new DialogSetupAccessLevelEdit(user, accessLevel);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			accessLevel = d.getAccessLevel();
			if (accessLevel != null)
			{
				tableAccessLevels.updateSelectedRow(accessLevel);
			}
			
			SystemAccess.reloadAccessLevels();
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select an Access Level to edit.");
		}
	}

	/**
	 * A null result means the editor closed without saving. Otherwise the new row is appended and
	 * selected before sortRows, so sortRows treats it as the selection and reselects it after
	 * renumbering. The cache reload runs after sortRows has written the new numbers.
	 */
	protected void accessLevelAdd()
	{
		DialogSetupAccessLevelEdit d = new DialogSetupAccessLevelEdit(this.user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		AccessLevel al = d.getAccessLevel();
		
		if (al != null)
		{
			tableAccessLevels.addRow(al);
			Utils.selectLastRow(tableAccessLevels);
			sortRows();
			
			SystemAccess.reloadAccessLevels();
		}
	}
	
	/**
	 * Renumbers the levels from the current table order. The built-in levels keep their own
	 * numbers: the admin row (id -1) stays in place and the entry with id 0 is kept aside, and
	 * every other row gets level 1, 2, 3 and so on in display order. Every row is then written
	 * back to the database. Example: with rows admin, A, none, B, the result is admin=-1, A=1,
	 * B=2, and none goes last under key 0.
	 */
	private void sortRows()
	{
		// Remembered before the table is cleared so the same level can be reselected by id
		// afterwards. If no row matches, row 0 is selected.
		HBObject selectedHBO = tableAccessLevels.getSelectedObject();
		AccessLevel selectedAL = (AccessLevel) selectedHBO;
		LinkedList<HBObject> hbos = tableAccessLevels.getObjects();
		LinkedHashMap<Integer, AccessLevel> levels = new LinkedHashMap<>();
		
		int levelNumber = 1;
		AccessLevel none = null;
		
		for (HBObject hbo : hbos)
		{
			AccessLevel al = (AccessLevel) hbo;
			// The built-in rows are skipped during numbering, so they keep their own level values.
			if (al.getId() == AccessLevel.ACCESS_LEVEL_ADMIN_USER)
			{
				levels.put(al.getLevel(), al);
			}
			else if (al.getId() != 0)
			{
				al.setLevel(levelNumber);
				levels.put(levelNumber, al);
				levelNumber++;				
			}
			else
			{
				none = al;
			}
		}
		
		// Put in after the loop so that, by LinkedHashMap insertion order, the id-0 row follows
		// the numbered rows when key 0 is new.
		levels.put(0, none);
		
		tableAccessLevels.clear();
		
		int selectedIndex = 0;
		int index = 0;
		// Rebuilds the table in map order and saves each level, so the stored levels match the
		// displayed order. index counts rows as they are added, to locate the remembered
		// selection.
		for (AccessLevel al : levels.values())
		{
			tableAccessLevels.addRow(al);
			al.updateOrInsert(db);
			if (selectedAL != null && selectedAL.getId().equals(al.getId()))
			{
				selectedIndex = index;
			}
			index++;
		}
		
		Utils.selectRow(tableAccessLevels, selectedIndex);
		
	}
	
	private void load()
	{
		tableAccessLevels.clear();
		// Fills the level table in the order the SystemAccess map returns.
		for (AccessLevel al : SystemAccess.getAccessLevels(true).values())
		{
			tableAccessLevels.addRow(al);
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Remove and edit are disabled when nothing is selected or the row is gray. The
		// double-click handler treats gray rows as system levels that cannot be edited.
		if (table.getMetaDataIndex() == AccessLevel.MDI_BASIC)
		{
			btnAccessLevelRemove.setEnabled(selectedObject != null && !selectedObject.makeBackgroundGray());
			btnAccessLevelEdit.setEnabled(selectedObject != null && !selectedObject.makeBackgroundGray());

			loadUsers((AccessLevel) selectedObject);			
		}
	}

	/**
	 * Clears and refills the user table while counting active and inactive users. The label keeps
	 * "Users" unless a level row is selected. Example: 3 active and 2 inactive users give "<name>
	 * Users<br>[Active = 3] [Inactive = 2]", and with 0 inactive the inactive bracket is left out.
	 */
	private void loadUsers(AccessLevel al)
	{
		lblUsers.setText("Users");
		tableUsers.clear();
		LinkedHashMap<Integer, HBUser> users = SystemAccess.getUsersForAccessLevel(al, chckbxActiveUsersOnly.isSelected());
		int countActive = 0;
		int countInactive = 0;
		for (HBUser u : users.values())
		{
			tableUsers.addRow(u);
			if (u.isActive())
			{
				countActive++;
			}
			else
			{
				countInactive++;
			}
		}
		HBObject hbo = tableAccessLevels.getSelectedObject();
		if (hbo != null)
		{
			AccessLevel accessLevel = (AccessLevel) hbo;
			String m = accessLevel.getName() + " Users<br>[Active = " + countActive + "]";
			if (countInactive > 0)
			{
				m += " [Inactive = " + countInactive + "]";
			}
			lblUsers.setText(m);
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbo)
	{
		// Double-clicking a level edits it unless it is a gray system row. Double-clicking a user
		// opens their account and then reloads the user list for the selected level.
		if (table.getMetaDataIndex() == AccessLevel.MDI_BASIC)
		{
			if (hbo.makeBackgroundGray())
			{
				JOptionPane.showMessageDialog(this, "Cannot edit a System Access Level!");
			}
			else
			{
				accessLevelEdit();				
			}
		}
		else if (table.getMetaDataIndex() == HBUser.MDI_BASIC)
		{
			HBUser userToView = (HBUser) hbo;
			HBAccount account = db.accountGetById(userToView.getAccountId());
			DialogAccountInformation d = new DialogAccountInformation(this.user, account);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			loadUsers((AccessLevel) tableAccessLevels.getSelectedObject());
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		// sortRows turns the order left by the drop into level numbers and stores them.
		if (table.getMetaDataIndex() == AccessLevel.MDI_BASIC)
		{
			sortRows();
		}
	}

	/**
	 * Single clicks do nothing, since selection changes are handled in
	 * doSomethingWhenTableIsSelected.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}
}
