/*
 * Modal Swing dialog for working with to-do lists: the lists the current user can see are on the
 * left, the selected list's items are in the middle, and that list's users are on the right.
 * Because the dialog is the callback for all three tables, selecting a list runs listSelected.
 * That method refills the items and users tables and enables buttons according to the current
 * user's access level on that list. Every change to items (edit, insert, add, move or
 * drag-and-drop) ends in updateItemOrder, which renumbers the whole list from 1 and writes each
 * item back through the local database access. loadLists reads lists from the database and tries
 * to reselect the previously selected list by id.
 */
package com.solvitor.smoke.pos.data.misc.listToDo.gui;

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
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoList;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListAccessLevel;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListItem;
import com.solvitor.listToDo.data.ToDoUser;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * Listens to all three tables through CallbackHBTable and tells them apart by their metadata
 * index.
 */
public class DialogToDoList extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 4905910748055419462L;
	private HBPanel contentPanel = new HBPanel();
	private HBTable tableToDoLists;
	private HBTable tableToDoListItems;
	/**
	 * Local database handle that reads and creates lists, renames them and saves item order; user
	 * access rows go through SmokeUtils.getDB() instead.
	 */
	private DatabaseAccessLocal db = new DatabaseAccessLocal("DialogToDoList");
	private HBButton btnAddItem = new HBButton("Add New Item");
	private HBButton btnInsertItem = new HBButton("<html><center>Insert New Item<br>Above Selected Item</html>");
	private HBButton btnMoveDown = new HBButton("<html><center>Move<br>Item<br>Down</html>");
	private HBButton btnMoveUp = new HBButton("<html><center>Move<br>Item<br>Up</html>");
	private HBButton btnEditTodoItem = new HBButton("Edit Item");
	private HBButton btnEditToDoListName = new HBButton("Edit To Do List Name");
	private HBButton btnUserAdd = new HBButton("<html><center>Add<br>User</html>");
	private HBButton btnUserRemove = new HBButton("<html><center>Remove<br>User</html>");
	/**
	 * Heading over the items table that shows the name of the selected list.
	 */
	private HBLabel lblListName = new HBLabel("");
	private HBTable tableUsers;
	private HBLabel lblNewLabel = new HBLabel("To Do List Users");
	private HBCheckBox chckbxHideCompletedLists = new HBCheckBox("Hide completed To Do Lists");
	private HBCheckBox chckbxHideCompletedItems = new HBCheckBox("Hide completed Items");
	
	public DialogToDoList(HBUser user_) {
		super(user_);
		setTitle("To Do Lists");
		setModal(true);
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(10, 10, 1800, 1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A null layout means every component below is placed by absolute bounds in a fixed 1800
		// by 1000 window.
		contentPanel.setLayout(null);
		{
			JScrollPane spToDoLists = new JScrollPane();
			spToDoLists.setBounds(10, 33, 403, 842);
			contentPanel.add(spToDoLists);
			{
				// Passing this dialog as the callback routes this table's selection events to
				// doSomethingWhenTableIsSelected, which drives listSelected.
				tableToDoLists = new HBTable(ToDoList.getMetaData(user_, this, ToDoList.MDI_BASIC));
				spToDoLists.setViewportView(tableToDoLists);
			}
		}
		{
			JScrollPane spToDoListItems = new JScrollPane();
			spToDoListItems.setBounds(423, 60, 1093, 815);
			contentPanel.add(spToDoListItems);
			{
				HBTableMetaData data = ToDoListItem.getMetaData(user_, this, ToDoListItem.MDI_BASIC);
				// With drag-and-drop enabled, reordering rows by hand calls
				// doSomethingWhenDragAndDropIsCompletedOnTable, which saves the new order.
				data.setDragAndDropEnabled(true);
				tableToDoListItems = new HBTable(data);
				spToDoListItems.setViewportView(tableToDoListItems);
			}
		}
		{
			HBButton btnCreateNewList = new HBButton("Create New List");
			btnCreateNewList.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnCreateNewList.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createNewList();
				}
			});
			btnCreateNewList.setBounds(10, 886, 403, 74);
			contentPanel.add(btnCreateNewList);
		}
		btnAddItem.setBounds(1526, 145, 258, 74);
		contentPanel.add(btnAddItem);
		{
			btnAddItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addItemToTodoList();
				}
			});
			btnAddItem.setFont(new Font("Tahoma", Font.PLAIN, 18));
		}
		btnInsertItem.setBounds(1526, 60, 258, 74);
		contentPanel.add(btnInsertItem);
		{
			btnInsertItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertItemIntoTodoList();
				}
			});
			btnInsertItem.setFont(new Font("Tahoma", Font.PLAIN, 18));
		}
		
		btnEditTodoItem.setBounds(1526, 230, 258, 74);
		contentPanel.add(btnEditTodoItem);
		{
			btnEditTodoItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editItem();
				}
			});
			btnEditTodoItem.setFont(new Font("Tahoma", Font.PLAIN, 18));
		}
		btnMoveDown.setBounds(1659, 315, 125, 84);
		contentPanel.add(btnMoveDown);
		{
			btnMoveDown.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					moveDown();
				}
			});
			btnMoveDown.setFont(new Font("Tahoma", Font.PLAIN, 18));
		}
		btnMoveUp.setBounds(1526, 315, 125, 84);
		contentPanel.add(btnMoveUp);
		{
			btnMoveUp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					moveUp();
				}
			});
			btnMoveUp.setFont(new Font("Tahoma", Font.PLAIN, 18));
		}
		{
			HBButton button = new HBButton("Close");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			button.setFont(new Font("Tahoma", Font.PLAIN, 18));
			button.setBounds(1526, 886, 258, 74);
			contentPanel.add(button);
		}
		
		lblListName.setVerticalAlignment(SwingConstants.TOP);
		lblListName.setFontSize(30);
		lblListName.setHorizontalAlignment(SwingConstants.CENTER);
		lblListName.setBounds(423, 0, 1093, 38);
		contentPanel.add(lblListName);
		{
			btnEditToDoListName.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editToDoListName();
				}
			});
			btnEditToDoListName.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnEditToDoListName.setBounds(1526, 11, 258, 38);
			contentPanel.add(btnEditToDoListName);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(1526, 453, 258, 316);
			contentPanel.add(scrollPane);
			{
				HBTableMetaData dataUser = ToDoUser.getMetaData(user_, this, ToDoUser.MDI_BASIC);
				tableUsers = new HBTable(dataUser);
				scrollPane.setViewportView(tableUsers);
			}
		}
		{
			btnUserAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					userAdd();
				}
			});
			btnUserAdd.setBounds(1526, 780, 125, 92);
			contentPanel.add(btnUserAdd);
		}
		{
			btnUserRemove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					userRemove();
				}
			});
			btnUserRemove.setBounds(1659, 780, 125, 92);
			contentPanel.add(btnUserRemove);
		}
		{
			lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
			lblNewLabel.setBounds(1526, 428, 258, 24);
			contentPanel.add(lblNewLabel);
		}
		{
			chckbxHideCompletedLists.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					loadLists();
				}
			});
			// Starts checked, so the first load already hides completed lists.
			chckbxHideCompletedLists.setSelected(true);
			chckbxHideCompletedLists.setBounds(6, 9, 214, 23);
			contentPanel.add(chckbxHideCompletedLists);
		}
		{
			chckbxHideCompletedItems.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Re-running listSelected refilters the selected list's items in memory; no
					// database call is made.
					listSelected();
				}
			});
			chckbxHideCompletedItems.setSelected(true);
			chckbxHideCompletedItems.setBounds(422, 33, 214, 23);
			contentPanel.add(chckbxHideCompletedItems);
		}
		
		// The item and list-name buttons start hidden and only appear once listSelected finds a
		// selected list.
		boolean b = false; 
		
		btnAddItem.setVisible(b);
		btnInsertItem.setVisible(b);
		btnMoveDown.setVisible(b);
		btnMoveUp.setVisible(b);
		btnEditTodoItem.setVisible(b);
		btnEditToDoListName.setVisible(b);
		
		// Runs last because it fills and selects rows in tableToDoLists, and the selection
		// callback uses components that must already exist.
		loadLists();
	}
	protected void userRemove() {
		JOptionPane.showMessageDialog(this, "Not available yet.");
		
	}
	protected void userAdd() {
		try {
			HBObject hbo = tableToDoLists.getSelectedObject();
			if (hbo != null) {
				
				ToDoList tl = (ToDoList)hbo;
				LinkedHashMap<Integer, ToDoListAccessLevel> options = new LinkedHashMap<Integer, ToDoListAccessLevel>();
				// The options map keys run 0..n-1 so that a button index from the option dialog
				// maps straight back to a level. An owner (0) may grant levels 0 to 3, and a
				// manager (1) may grant levels 1 to 3. For example, a manager who presses the
				// second button gets rc 1, which maps to level 2.
				if (tl.getAccessLevel() == 0) {
					options.put(0, ToDoListAccessLevel.getAccessLevels().get(0));
					options.put(1, ToDoListAccessLevel.getAccessLevels().get(1));
					options.put(2, ToDoListAccessLevel.getAccessLevels().get(2));
					options.put(3, ToDoListAccessLevel.getAccessLevels().get(3));
				} else if (tl.getAccessLevel() == 1) {
					options.put(0, ToDoListAccessLevel.getAccessLevels().get(1));
					options.put(1, ToDoListAccessLevel.getAccessLevels().get(2));
					options.put(2, ToDoListAccessLevel.getAccessLevels().get(3));
					
				} else {
					// Thrown only to reach the catch below, which shows this message to the user.
					throw new Exception("Must have 'Owner' or 'Manager' access to be able to add a user.");
				}
				String[] buttons = new String[options.size()];
				for (int i = 0, len = options.size(); i < len; i++) {
					buttons[i] = options.get(i).toString();
				}
				int rc = JOptionPane.showOptionDialog(this, "What type of user would you like to add?", "User Type", 
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
				
				ToDoListAccessLevel accessLevel = options.get(rc);
				boolean allStores = false;
				DialogSelectEmployeeList d = new DialogSelectEmployeeList(user, null, allStores, new LinkedHashMap<String, HBUserGlobal>(), null, "Who would you like to add?");
				
				d.setLocationRelativeTo(this);
				
				// Only one employee may be picked when granting the owner level.
				if (accessLevel.getAccessLevel() == 0) {
					d.setMaxEmployees(1);
				}
				
				d.setVisible(true);
				
				LinkedHashMap<String, HBUserGlobal> users = d.getUsersGlobal();
						
				if (users.size() >= 1) {
					for (HBUserGlobal u : users.values()) {
						// Users for whom SystemAccess.userIsDev is true get store id 1 before they
						// are added to the list.
						if (SystemAccess.userIsDev(u)) {
							u.setStoreId(1);
						}
						// A user already on the list is only asked about when the chosen level
						// differs from their current one; if it matches, they are skipped without
						// a prompt.
						ToDoUser toDoUser = tl.getUser(u.getId());
						
						if (toDoUser != null) {
							
							if (toDoUser.getAccessLevel() != accessLevel.getAccessLevel()) {
								String message = "<html>" + toDoUser + " has access already.<br><br>Do you want to change their status from '" 
										+ ToDoListAccessLevel.ACCESS_LEVELS[toDoUser.getAccessLevel()]
										+ "' to '" + ToDoListAccessLevel.ACCESS_LEVELS[accessLevel.getAccessLevel()]
												+ "?";
								if (accessLevel.getAccessLevel() == 0) {
									message = message + "Note: You are the current owner of this list. <br>This action will demote you to '" + ToDoListAccessLevel.ACCESS_LEVELS[1] + "'.";
								}
								int fb = JOptionPane.showConfirmDialog(this, message, "Change level?", JOptionPane.YES_NO_OPTION);
								if (fb == JOptionPane.YES_OPTION) {
									tl.addUser(new ToDoUser(toDoUser.getUser(), accessLevel.getAccessLevel()));
									// Making someone else owner also re-adds the current user at
									// level 1, which is the demotion the prompt warned about.
									if (accessLevel.getAccessLevel() == 0) {
										tl.addUser(new ToDoUser(user, 1));
									}
								}
							}
							
						} else {
							boolean add = true;
							// When granting ownership to a new user, declining the demotion prompt
							// cancels the addition of that user.
							if (accessLevel.getAccessLevel() == 0) {
								String message = "<html>You are the current owner of this list. <br>This action will demote you to '" + ToDoListAccessLevel.ACCESS_LEVELS[1] + "'.<br><br>Continue?";
								int fb = JOptionPane.showConfirmDialog(this, message, "Change level?", JOptionPane.YES_NO_OPTION);
								if (fb != JOptionPane.YES_OPTION) {
									add = false;	
								} else if (fb == JOptionPane.YES_OPTION) {
									tl.addUser(new ToDoUser(user, 1));
								}
							}
							if (add) {
								tl.addUser(new ToDoUser(u, accessLevel.getAccessLevel()));
							}
						}
						
					}
					// After the loop, every user on the list is written to the database, not only
					// those added or changed.
					for (ToDoUser tdu : tl.getUsers().values()) {
						SmokeUtils.getDB().todoListSetAccessTo(tl.getId(), tdu.getUserId(), tdu.getAccessLevel());
					}
					loadUsers(tl);
				}
				
			}
			
		} catch (Exception ex) {
			// Shows the message of any exception raised while adding users, including the
			// permission error above.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	private void loadUsers(ToDoList tl) {
		// Clears the table first so that repeated calls never show a user twice.
		tableUsers.clear();
		for (ToDoUser tdu : tl.getUsers().values()) {
			
			tableUsers.addRow(tdu);
		}
		
	}
	protected void editToDoListName() {
		HBObject hbo = tableToDoLists.getSelectedObject();
		
		if (hbo != null) {
			ToDoList tl = (ToDoList)hbo;
			String input = JOptionPane.showInputDialog("What is the new name?", tl.getItemName());
			if (input != null) {
				tl.setListName(input.trim());
				// The label shows getItemName() after setListName, so it displays whatever the
				// list reports once it is renamed.
				lblListName.setText(tl.getItemName());
				// escape single quotes so the name cannot break out of the SQL literal
				db.executeUpdateOrDelete("update todolist set name = '" + tl.getItemName().replace("'", "''") + "' where id = " + tl.getId());
				tableToDoLists.updateSelectedRow(tl);
				
			}
		}
	}
	protected void editItem() {
		int row = tableToDoListItems.getSelectedRow();
		if (row > -1) {
			ToDoListItem tli = (ToDoListItem)tableToDoListItems.getSelectedObject();
			
			// The dialog gets the current user's access level on this list, plus the item and the
			// id of its own list.
			DialogToDoListItemEdit d = new DialogToDoListItemEdit(user, getAccessLevelForSelectedList(), tli, tli.getTodoListId());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			tli = d.getTodoListItem();
			
			// A null result from the edit dialog leaves the table as it was; otherwise the row is
			// refreshed and the whole order is saved again.
			if (null != tli) {
				tableToDoListItems.updateSelectedRow(tli);
				updateItemOrder();
			}
			
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		
	}
	
	/**
	 * @return the current user's access level on the selected list, or 3 when no list is selected
	 */
	private int getAccessLevelForSelectedList() {
		int accessLevel = 3;
		HBObject hbo = tableToDoLists.getSelectedObject();
		
		if (hbo != null) {
			ToDoList tl = (ToDoList)hbo;
			accessLevel = tl.getUserAccessLevel(user.getId());
		}
		return accessLevel;
	}
	protected void moveUp() {
	
		int row = tableToDoListItems.getSelectedRow();
		// Row 0 cannot move up, and -1 (nothing selected) fails this check too.
		if (row >= 1) {
			tableToDoListItems.moveSelectedRowUp();
			updateItemOrder();
			
		}
		
	}
	protected void moveDown() {
		
		int row = tableToDoListItems.getSelectedRow();
		// The last row (rowCount - 1) is not moved down.
		if (row < tableToDoListItems.getRowCount() - 1) {
			tableToDoListItems.moveSelectedRowDown();
			updateItemOrder();
		}
		
	}
	protected void insertItemIntoTodoList() {
		int row = tableToDoListItems.getSelectedRow();
		// A selected row is required because the new item goes in at that index, which pushes the
		// selected item one row down.
		if (row > -1) {
			DialogToDoListItemEdit d = new DialogToDoListItemEdit(user, getAccessLevelForSelectedList(), null, getSelectedListId());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ToDoListItem tli = d.getTodoListItem();
			if (null != tli) {
				
				tableToDoListItems.insertRow(row, tli);
				
			}
			// Runs even if the dialog returned nothing, which saves the current order again.
			updateItemOrder();
				
		} else {
			JOptionPane.showMessageDialog(this, "Select a row to insert the new item before.");
		}
		
	}
	protected void addItemToTodoList() {
		// With no list selected, the dialog receives list id -1 and access level 3.
		DialogToDoListItemEdit d = new DialogToDoListItemEdit(user, getAccessLevelForSelectedList(), null, getSelectedListId());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ToDoListItem tli = d.getTodoListItem();
		// The new item is appended to the end of the table, and the renumbering then gives it the
		// highest order number.
		if (null != tli) {
			
			tableToDoListItems.addRow(tli);
			updateItemOrder();
			
		}
		
	}
	/**
	 * Returns -1 when no list is selected.
	 */
	private int getSelectedListId() {
		HBObject hbo = tableToDoLists.getSelectedObject();
		
		if (hbo != null) {
			return ((ToDoList)hbo).getId();
			
		}
		return -1;
	}
	
	private void loadLists() {
		// Defaults to the first row, so if the previously selected list no longer appears (for
		// example, it was hidden as completed), the first list is selected instead.
		int rowIndex = 0;
		ToDoList previouslSelectedTDL = null;
		// The selection is captured before clear() removes it, so it can be restored after the
		// reload.
		HBObject hbo = tableToDoLists.getSelectedObject();
		
		if (null != hbo) {
			previouslSelectedTDL = (ToDoList)hbo;
		}
		
		tableToDoLists.clear();
		LinkedList<ToDoList> lists = db.toDoListGet(user.getId(), null, chckbxHideCompletedLists.isSelected()); 
		int i = 0;
		for (ToDoList todoList : lists) {
			
			tableToDoLists.addRow(todoList);
			
			if (previouslSelectedTDL != null) {
				// Ids are compared with equals because getId() returns an object, so matching is
				// by value, not by reference.
				if (previouslSelectedTDL.getId().equals(todoList.getId())) {
					rowIndex = i;
				}
			}
			i++;
		}
		// Selecting a row here leads to listSelected through the table callback, which refreshes
		// the items and users panes.
		Utils.selectRow(tableToDoLists, rowIndex);
		
	}
	protected void createNewList() {
		String name = JOptionPane.showInputDialog(this, "Enter a name for this To Do List...");
		
		// A cancelled prompt returns null and creates nothing. An empty name is still created.
		if (name != null) {
			int id = db.todoListCreate(name, user.getId());
			// The list is built locally from the id returned by the database instead of being read
			// back, and the creator is added to it as an owner (level 0).
			ToDoList list = new ToDoList(id,name,0,0);
			
			list.addUser(new ToDoUser(user, 0));
			
			tableToDoLists.addRow(list);
			// The new list is selected so that its empty items pane opens right away.
			Utils.selectLastRow(tableToDoLists);
		}
	}
	
	private void updateItemOrder() {
		HBObject hbo = tableToDoLists.getSelectedObject();
		
		if (hbo != null) {
			ToDoList tl = (ToDoList)hbo;
			// Items are taken in the table's current display order, which after a move, insert or
			// drag reflects the user's new ordering.
			LinkedList<HBObject> items = tableToDoListItems.getObjects();
			// the items the table hides (the completed ones) stay on the list, after the ones shown
			for (ToDoListItem tli : tl.getItems()) {
				if (!items.contains(tli)) {
					items.add(tli);
				}
			}
			tl.clearItems();
			// Numbering starts at 1 and covers shown and hidden items together. For example, shown
			// A and B plus a hidden completed C are saved as 1, 2 and 3.
			int i = 1;
			for (HBObject hboItem : items) {
				ToDoListItem tli = (ToDoListItem)hboItem;
				tli.setOrderInList(i);
				// Every item is written, not only those whose position changed, and each is then
				// added back to the in-memory list in the new order.
				tli.updateOrInsert(db);
				tl.addItem(tli);
				i++;
			}
			// Refreshes the selected row in the lists table so it reflects the rebuilt item list.
			tableToDoLists.updateSelectedRow(tl);
		}
	}
	
	
	protected void listSelected() {
		HBObject hbo = tableToDoLists.getSelectedObject();
		boolean b = true;
		if (hbo != null) {
			ToDoList tl = (ToDoList)hbo;
			lblListName.setText(tl.getItemName());
			
			tableToDoListItems.clear();
			
			for (ToDoListItem tli : tl.getItems()) {
				
				if (chckbxHideCompletedItems.isSelected()) {
					// A status below 1 counts as not completed. With the checkbox checked, items
					// with status 1 or higher are left out of the table but remain in tl.
					if (tli.getStatus() < 1) {
						tableToDoListItems.addRow(tli);
					}
				} else {
					tableToDoListItems.addRow(tli);
				}
				
			}
			
			loadUsers(tl);
			
			// Levels map to buttons as follows: 0 enables everything; 1 enables all but adding or
			// removing users; 2 allows only adding and inserting items; 3 disables all of them.
			// Any other value leaves the buttons as they were. btnEditTodoItem is not affected by
			// these levels.
			int accessLevel = tl.getUserAccessLevel(user.getId());
			
			if (accessLevel == 0) {
				btnAddItem.setEnabled(true);
				btnInsertItem.setEnabled(true);
				btnMoveDown.setEnabled(true);
				btnMoveUp.setEnabled(true);
				btnEditToDoListName.setEnabled(true);
				btnUserAdd.setEnabled(true);
				btnUserRemove.setEnabled(true);
			} else if (accessLevel == 1) {
				btnAddItem.setEnabled(true);
				btnInsertItem.setEnabled(true);
				btnMoveDown.setEnabled(true);
				btnMoveUp.setEnabled(true);
				btnEditToDoListName.setEnabled(true);
				btnUserAdd.setEnabled(false);
				btnUserRemove.setEnabled(false);
			} else if (accessLevel == 2) {
				btnAddItem.setEnabled(true);
				btnInsertItem.setEnabled(true);
				btnMoveDown.setEnabled(false);
				btnMoveUp.setEnabled(false);
				btnEditToDoListName.setEnabled(false);
				btnUserAdd.setEnabled(false);
				btnUserRemove.setEnabled(false);
			} else if (accessLevel == 3) {
				btnAddItem.setEnabled(false);
				btnInsertItem.setEnabled(false);
				btnMoveDown.setEnabled(false);
				btnMoveUp.setEnabled(false);
				btnEditToDoListName.setEnabled(false);
				
				btnUserAdd.setEnabled(false);
				btnUserRemove.setEnabled(false);
			}
			
		} else {
			// With no list selected, the item and list-name buttons are hidden; the user add and
			// remove buttons stay visible.
			b = false;
		}
		btnAddItem.setVisible(b);
		btnInsertItem.setVisible(b);
		btnMoveDown.setVisible(b);
		btnMoveUp.setVisible(b);
		btnEditTodoItem.setVisible(b);
		btnEditToDoListName.setVisible(b);
		
		// Selects the first item so that edit and insert have a row to work with straight away.
		Utils.selectFirstRow(tableToDoListItems);
		
	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent arg0,
			HBObject selectedObject, HBObject selectedCellObject) {
		// Only selections in the lists table reload the panes; selections in the items and users
		// tables do nothing here.
		if (table.getMetaDataIndex() == ToDoList.MDI_BASIC) {
			listSelected();
		}
		
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent arg0,
			HBObject selectedObject) {
		
		// Double-clicking an item opens the same edit dialog as the Edit Item button.
		if (table.getMetaDataIndex() == ToDoListItem.MDI_BASIC) {
			editItem();
		}
		
	}
	/**
	 * Single clicks do nothing, because selection changes are already handled by
	 * doSomethingWhenTableIsSelected.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent arg0,
			HBObject selectedObject) {
	
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Saves the order left by a drag-and-drop, using the same renumbering as the move buttons.
		updateItemOrder();	
	}
}
