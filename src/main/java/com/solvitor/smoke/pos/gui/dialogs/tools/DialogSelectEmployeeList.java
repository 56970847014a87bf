/*
 * Lets an employee pick several users by moving them between a left table of candidates for one
 * store and a right table of chosen users, under a cap on how many may be chosen. Construction
 * always builds the layout; only when a user is present does it seed the right table from the
 * preselected map and load the stores. The store combo and the Active Only box both call
 * storeSelected to refill the left table. The users map is the working result and the move methods
 * keep it in step with the right table; OK returns it, or null when it is empty, while Cancel
 * restores defaultUsers. The bulk buttons only highlight rows on the left, and the move button or
 * a double-click commits them.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so both tables report their events here; of those events only
 * double-clicks do anything.
 */
public class DialogSelectEmployeeList extends SMoKEDialogWithEscape implements CallbackHBTable
{
	// =================================================================================================================
	// ===						CONSTANTS
	// =================================================================================================================
	private static final long serialVersionUID = -2322143134082539976L;

	// =================================================================================================================
	// ===						DATA MEMBERS - UI - TOP
	// =================================================================================================================
	private final HBPanel	contentPanel	= new HBPanel(new Object());
	private final HBButton	btnOK			= new HBButton("OK");

	/**
	 * Checked in buildGUI before any load, and each toggle reloads the left table through
	 * storeSelected, which passes its state to userGetAll.
	 */
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");

	// =================================================================================================================
	// ===						DATA MEMBERS - UI - MIDDLE
	// =================================================================================================================
	private static final int TABLE_AVAILABLE	= 0;
	/**
	 * Tagged onto the two tables with setUniqueKeyForTable so the shared double-click callback can
	 * tell which side was clicked.
	 */
	private static final int TABLE_SELECTED		= 1;
	private HBTable tableUsersAvailable
				= null; // not really null, it gets set in the constructor
	private HBTable tableUsersSelected
				= null; // not really null, it gets set in the constructor

	// =================================================================================================================
	// ===						DATA MEMBERS
	// =================================================================================================================
	private DatabaseAccessGlobal dbGlobal = SmokeUtils.getDatabaseGlobal();

	// this is the final list of results that houses the Employees to return
	private LinkedHashMap<String, HBUserGlobal>	users			
				= new LinkedHashMap<String, HBUserGlobal>();
	// if they hit cancel, then these 'users' will be returned
	private LinkedHashMap<String, HBUserGlobal>	defaultUsers	
				= new LinkedHashMap<String, HBUserGlobal>();
	// optional list of Employees that we should ignore
	private LinkedHashMap<String, HBUserGlobal>	usersToNotDisplay		
				= new LinkedHashMap<String, HBUserGlobal>();
	/**
	 * Holds either every store or only the current one, depending on allowAllStores, and its
	 * selection decides whose employees appear on the left.
	 */
	private HBComboBox<Store> cboStores 
				= new HBComboBox<Store>("Store");

	/**
	 * The three bulk buttons kept as fields, unlike the admin button, so that updateLabel can hide
	 * them when the cap is 1.
	 */
	private HBButton	btnSelectAllEmployeesFromToday
		= new HBButton("Select Employees That Clocked In Today");
	private HBButton btnSelectClockedIn
		= new HBButton("Select Clocked In Employees");
	private HBButton btnSelectAllEmployees
		= new HBButton("Select All Employees");
	
	/**
	 * Heading over the right table whose text is rebuilt by updateLabel whenever the cap changes.
	 */
	private HBLabel lblEmployeesToUse = new HBLabel();

	/**
	 * Integer.MAX_VALUE stands for no limit: updateLabel shows it as Unlimited Users and
	 * moveToSelected compares picks against it.
	 */
	private int maxUsers = Integer.MAX_VALUE;

	// =================================================================================================================
	// ===						METHODS
	// =================================================================================================================
	public LinkedHashMap<String, HBUserGlobal> getUsersGlobal() { return users; }

	/**
	 * May be called after construction: updateLabel refreshes the heading and bulk-button
	 * visibility, and the new cap applies only to later moves, so users already on the right are
	 * not trimmed.
	 */
	public void setMaxEmployees(int maxEmployees)
	{
		this.maxUsers = maxEmployees;
		updateLabel();
	}
	
	/**
	 * Converts each chosen global user to its local HBUser by id through SMoKEMetaData, keeping
	 * selection order, and returns an empty set after OK with nothing chosen, because okSelected
	 * then sets users to null.
	 */
	public LinkedHashSet<HBUser> getUsersLocal()
	{
		LinkedHashSet<HBUser> usersLocal = new LinkedHashSet<HBUser>();
		if (users != null)
		{
			for(HBUserGlobal userCore : users.values())
				usersLocal.add(SMoKEMetaData.getUserById(userCore.getId()));
		}
		return usersLocal;
	}

	// =================================================================================================================
	// ===						METHODS - CONSTRUCTOR
	// =================================================================================================================
	@Override
	public HBUser getUserForDialog()
	{
		// Builds the same local set as getUsersLocal and returns its first element, the first
		// chosen user in map order, or null when nothing is chosen.
		LinkedHashSet<HBUser> usersLocal = new LinkedHashSet<HBUser>();
		if (users != null)
		{
			for(HBUserGlobal userCore : users.values())
				usersLocal.add(SMoKEMetaData.getUserById(userCore.getId()));
		}
		if (usersLocal.size() > 0)
			return usersLocal.iterator().next();
		else
			return null;
	}

	/**
	 * Accepts local users and re-keys them into a map of key to global user, so both constructors
	 * feed init the same shape, and a null set becomes an empty map.
	 */
	public DialogSelectEmployeeList(HBUser user, Integer storeIdToSelect,
			boolean allowAllStores,
			String question, LinkedHashSet<HBUser> usersAlreadySelected,
			LinkedHashMap<String, HBUserGlobal> usersToNotDisplay)
	{
		super(user);
		LinkedHashMap<String, HBUserGlobal> usersToPassIn = new LinkedHashMap<String, HBUserGlobal>();
		if (null != usersAlreadySelected)
		{
			for(HBUser u : usersAlreadySelected)
				usersToPassIn.put(u.getKey(), u.getGlobalUser());
		}
		// maxUsers goes in as null, so the cap stays at the field value until setMaxEmployees is
		// called.
		init(storeIdToSelect, allowAllStores, usersToPassIn, usersToNotDisplay, question, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param user
	 *            The user who is requesting this dialog
	 * @param storeIdToSelect
	 *            The store ID we should auto-select
	 * @param usersAlreadySelected
	 *            The users that are already selected
	 * @param usersToNotDisplay
	 *            The Employees that you do NOT want showing up.
	 *            You can pass in NULL if you want to show all possibilities.
	 * @param question
	 *            The question to ask.
	 *            AKA: "Who is restocking?"
	 *            AKA: "Who is darting?"
	 *            "Who is crafting boxes?"
	 *            etc.
	 */
	public DialogSelectEmployeeList(HBUser user, 
			Integer storeIdToSelect,
			boolean allowAllStores,
			LinkedHashMap<String, HBUserGlobal> usersAlreadySelected,
			LinkedHashMap<String, HBUserGlobal> usersToNotDisplay,
			String question)
	{
		super(user);
		init(storeIdToSelect, allowAllStores, usersAlreadySelected, usersToNotDisplay, question, null);
	}

	/**
	 * Builds the dialog and, when a user is given, fills it in.
	 * 
	 * @param storeIdToSelect
	 *            The store ID we should auto-select
	 * @param usersAlreadySelected
	 *            The users that are already selected
	 * @param usersToNotDisplay
	 *            The Employees that you do NOT want showing up.
	 *            You can pass in NULL if you want to show all possibilities.
	 * @param question
	 *            The question to ask.
	 * @param maxUsers
	 *            The maximum number of Employees, or NULL to keep the current limit
	 */
	private void init(Integer storeIdToSelect, 
			boolean allowAllStores,
			LinkedHashMap<String, HBUserGlobal> usersAlreadySelected,
			LinkedHashMap<String, HBUserGlobal> usersToNotDisplay,
			String question, Integer maxUsers)
	{
		// setupGUI, which loads stores and preselected users, runs only with a non-null user, so a
		// dialog made without one keeps both tables and the combo empty.
		buildGUI(question);
		if (user != null)
			setupGUI(storeIdToSelect, allowAllStores, usersAlreadySelected, usersToNotDisplay, maxUsers);
	}

	private void buildGUI(String question)
	{
		this.setTitle("Select Employees");
		this.setBounds(100, 100, 661, 844);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout means every component is placed with absolute setBounds, so moving one means
		// editing its coordinates.
		contentPanel.setLayout(null);
		{
			// The question is wrapped in HTML so long text wraps and stays centred inside the
			// fixed-size label.
			HBLabel lblQuestion = new HBLabel("<html><center>"+question+"</html>");
			lblQuestion.setFont(
					new Font("Tahoma", Font.PLAIN, 26));
			lblQuestion.setHorizontalAlignment(SwingConstants.CENTER);
			lblQuestion.setBounds(11, 11, 631, 100);
			contentPanel.add(lblQuestion);
		}
		{
			btnOK.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// OK keeps the current selection as the result, as opposed to Cancel below.
					okSelected();
				}
			});
			btnOK.setBounds(330, 748, 301, 45);
			contentPanel.add(btnOK);
		}
		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// close is overridden to restore defaultUsers, so Cancel discards every move
					// made in the dialog.
					close();
				}
			});
			btnCancel.setBounds(22, 748, 298, 45);
			contentPanel.add(btnCancel);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(22, 179, 269, 327);
			contentPanel.add(scrollPane);
			{
				// Both tables use the same user-core metadata and send their events back to this
				// dialog.
				tableUsersAvailable = new HBTable(
						HBUserGlobal.getMetaData(user, this, 
								HBUserGlobal.MDI_USER_CORE));
				scrollPane.setViewportView(tableUsersAvailable);
			}
			tableUsersAvailable.makeSortable();
			// This key lets doSomethingWhenTableIsDoubleClicked send a double-click on this table
			// to moveToSelected.
			tableUsersAvailable.setUniqueKeyForTable(TABLE_AVAILABLE);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(372, 179, 259, 327);
			contentPanel.add(scrollPane);
			{
				tableUsersSelected = new HBTable(
						HBUserGlobal.getMetaData(user, this, 
								HBUserGlobal.MDI_USER_CORE));
				scrollPane.setViewportView(tableUsersSelected);
			}
			tableUsersSelected.makeSortable();
			// This key lets a double-click on the right table go to moveToAvailable.
			tableUsersSelected.setUniqueKeyForTable(TABLE_SELECTED);
		}
		{
			lblEmployeesToUse.setBounds(372, 151, 259, 25);
			contentPanel.add(lblEmployeesToUse);
		}
		{
			HBButton btnMoveToSelected = new HBButton(">",2,false,false);
			btnMoveToSelected.setBounds(301, 285, 61, 50);
			contentPanel.add(btnMoveToSelected);
			btnMoveToSelected.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					moveToSelected();
				}
			});
			btnMoveToSelected.setFont(
					new Font("Tahoma", Font.BOLD, 18));
		}
		{
			HBButton btnMoveToAvailable = new HBButton("<",2,false,false);
			btnMoveToAvailable.setBounds(301, 346, 61, 50);
			contentPanel.add(btnMoveToAvailable);
			btnMoveToAvailable.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					moveToAvailable();
				}
			});
			btnMoveToAvailable.setFont(
					new Font("Tahoma", Font.BOLD, 18));
		}
		{
			HBLabel lblEmployeesToChoose = new HBLabel("Employees To Choose From");
			lblEmployeesToChoose.setBounds(22, 112, 269, 25);
			contentPanel.add(lblEmployeesToChoose);
		}

		{
			btnSelectAllEmployeesFromToday
					.setBounds(22, 561, 269, 33);
			contentPanel.add(btnSelectAllEmployeesFromToday);
			btnSelectAllEmployeesFromToday.setBorderWidth(2);
			btnSelectAllEmployeesFromToday.setFont(
					new Font("Tahoma", Font.PLAIN, 14));
		}
		{
			btnSelectClockedIn
					.setBounds(22, 605, 269, 33);
			contentPanel.add(btnSelectClockedIn);
			btnSelectClockedIn.setBorderWidth(2);
			btnSelectClockedIn.setFont(
					new Font("Tahoma", Font.PLAIN, 14));
		}
		{
			btnSelectAllEmployees
					.setBounds(22, 649, 269, 33);
			contentPanel.add(btnSelectAllEmployees);
			btnSelectAllEmployees.setBorderWidth(2);
			btnSelectAllEmployees.setFont(
					new Font("Tahoma", Font.PLAIN, 14));
		}
		{
			HBLabel lblholdDownCtrl
					= new HBLabel("(Note: Hold down CTRL to select multiples)");
			lblholdDownCtrl.setBounds(22, 510, 269, 23);
			contentPanel.add(lblholdDownCtrl);
			lblholdDownCtrl.setHorizontalAlignment(SwingConstants.CENTER);
		}
		{
			cboStores.setBounds(22, 139, 269, 33);
			contentPanel.add(cboStores);
			// Every action event from the combo reloads the left table for the store now selected.
			cboStores.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					storeSelected();
				}
			});
			cboStores.setFont(
					new Font("Consolas", Font.PLAIN, 12));
		}
		{
			chckbxActiveOnly.setBounds(22, 531, 111, 23);
			contentPanel.add(chckbxActiveOnly);
			chckbxActiveOnly.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					storeSelected();
				}
			});
			// Active Only starts checked, so the first load shows only active users.
			chckbxActiveOnly.setSelected(true);
		}
		{
			// Built as a local rather than a field, so updateLabel never hides it, even when the
			// cap is 1.
			HBButton btnSelectAllAdminUsers = new HBButton("Select All Admin Users");
			btnSelectAllAdminUsers.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					selectAdminUsers();
				}
			});
			btnSelectAllAdminUsers.setFont(
					new Font("Tahoma", Font.PLAIN, 14));
			btnSelectAllAdminUsers.setBorderWidth(2);
			btnSelectAllAdminUsers.setBounds(22, 693, 269, 33);
			contentPanel.add(btnSelectAllAdminUsers);
		}
		
		btnSelectAllEmployees
			.addActionListener(new ActionListener()
			{
				public void actionPerformed(
						ActionEvent e)
				{
					selectAllEmployees();
				}
			});

		btnSelectClockedIn
			.addActionListener(new ActionListener()
			{
				public void actionPerformed(
						ActionEvent e)
				{
					selectClockedInEmployees();
				}
			});

		btnSelectAllEmployeesFromToday
			.addActionListener(new ActionListener()
			{
				public void actionPerformed(
						ActionEvent e)
				{
					selectAnyEmployeeThatClockedInToday();
				}
			});
		// Runs once at build time with the default unlimited cap, and setMaxEmployees reruns it
		// later.
		updateLabel();
	}

	/**
	 * Example: a cap of 5 gives "Employees To Use | Max users = 5" with the bulk buttons shown,
	 * and a cap of 1 hides the three bulk buttons; a cap of zero or less leaves the message empty
	 * and the buttons as they were.
	 */
	private void updateLabel()
	{
		String message = "";
		if (this.maxUsers > 0)
		{
			if (maxUsers == Integer.MAX_VALUE)
				message+= "Unlimited Users";
			else
				message+= "Max users = "+maxUsers;
			
			this.btnSelectAllEmployees
				.setVisible(maxUsers > 1);
			this.btnSelectAllEmployeesFromToday
				.setVisible(maxUsers > 1);
			this.btnSelectClockedIn
				.setVisible(maxUsers > 1);
		}
		this.lblEmployeesToUse.setText("Employees To Use | "+message);
	}

	private void setupGUI(Integer storeIdToSelect, boolean allowAllStores, 
			LinkedHashMap<String, HBUserGlobal> usersAlreadySelected, 
			LinkedHashMap<String, HBUserGlobal> usersToNotDisplay,
			Integer maxUsers)
	{
		// Makes the combo show each store by its basic state-and-name text.
		cboStores.setToStringIndex(Store.MDI_BASIC_STATE_AND_NAME_ONLY);

		if (null != usersToNotDisplay)
			this.usersToNotDisplay = usersToNotDisplay;

		// Both calls to init pass null here, so this branch keeps the field value.
		if (maxUsers != null)
			this.maxUsers = maxUsers;

		users = usersAlreadySelected;
		if (null == users)
			users = new LinkedHashMap<String, HBUserGlobal>();
		// defaultUsers keeps the caller's own map, or a new empty one, for Cancel, while users
		// becomes a copy, so moves never change the map the caller passed in.
		defaultUsers = users;
		users = new LinkedHashMap<String, HBUserGlobal>(defaultUsers);

		// populate the given Employees
		if (users != null)
			for(HBUserGlobal u : users.values())
			{
				// Excluded users get no row but stay in the users copy; buildHash, run at the next
				// move to the right, drops them because it rebuilds the map from the table.
				if (!this.usersToNotDisplay.containsKey(u.getKey()))
				{
					tableUsersSelected.addRow(u);
					// The key is already present in the copy, so this put keeps the entry in its
					// existing position.
					users.put(u.getKey(), u);
				}
			}

		// populate available Employees
		if (allowAllStores)
		{
			cboStores.addItems(dbGlobal.storeGetAll().values());
			// Without a requested store, the current store is chosen.
			if (storeIdToSelect == null)
				storeIdToSelect = SmokeUtils.getStoreId();
			cboStores.setSelectedHBObjectId(storeIdToSelect);
		}
		else
		{
			cboStores.addItem(SmokeUtils.getStore());
			// Only the current store is offered, at index 0.
			cboStores.setSelectedIndex(0);
		}

	}

	protected void storeSelected()
	{
		// Clearing first means switching stores or toggling Active Only never leaves rows from the
		// previous load.
		tableUsersAvailable.clear();
		LinkedHashMap<Integer, HBUserGlobal> usersForStore
				= dbGlobal.userGetAll(getSelectedStoreId(), 
						chckbxActiveOnly.isSelected(), 
						null);
		for(HBUserGlobal u : usersForStore.values())
		{
			// A user appears on the left only if not excluded, with a non-null first name other
			// than PANIC, and not already chosen; the null check has to come before equals.
			if (!this.usersToNotDisplay.containsKey(u.getKey()))
				if (u.getFirstName() != null)
					if (!u.getFirstName().equals("PANIC"))
						if (!users.containsKey(u.getKey()))
							tableUsersAvailable.addRow(u);
		}
	}

	// =================================================================================================================
	// ===						METHODS HELPERS
	// =================================================================================================================
	private int getSelectedStoreId()
	{
		// Requires a selected store, and the cast assumes every combo item is a Store.
		return ((Store) cboStores.getSelectedItem()).getId();
	}

	// =================================================================================================================
	// ===						CALLBACKS - BUTTONS
	// =================================================================================================================
	protected void okSelected()
	{
		// An empty result is handed back as null from getUsersGlobal, so getUserForDialog then
		// returns null as well.
		if (users.size() == 0)
			users = null;

		// Calls super.close directly so the overridden close, which restores the defaults, is
		// skipped.
		super.close();
	}

	protected void moveToAvailable()
	{
		// Acts on every row highlighted on the right, not only a clicked one.
		LinkedList<HBObject> hbos = tableUsersSelected
				.getSelectedObjects();
		if (hbos.size() == 0)
			JOptionPane.showMessageDialog(this, 
					"Select one or more employees on the right to move to the left.");
		else
		{
			for (HBObject hbo : hbos)
			{
				HBUserGlobal u = (HBUserGlobal) hbo;
				// Removing by key keeps the result map in step with the right table before the row
				// is shown on the left.
				users.remove(u.getKey());
				tableUsersAvailable.addRow(u);
			}
			// Rows are removed only after the loop, since removeSelectedRows acts on the same
			// selection that getSelectedObjects read.
			tableUsersSelected.removeSelectedRows();
		}
		// Logs the users still chosen, one per line.
		for(HBUserGlobal u : users.values())
			LOGGER.info(u.toString());
	}

	protected void moveToSelected()
	{
		// just to be sure...
		buildHash();

		// At this point users mirrors the right table exactly, so the size check below counts only
		// visible rows.
		LinkedList<HBObject> hbos = tableUsersAvailable
				.getSelectedObjects();
		if (hbos.size() == 0)
			JOptionPane.showMessageDialog(this, 
					"Select one or more employees on the left to move to the right.");
		else
		{
			// All-or-nothing: with a cap of 3, two already chosen and two picked give 4 > 3, so
			// nothing moves.
			if (hbos.size() + users.size() > maxUsers)
				JOptionPane.showMessageDialog(this, 
						"Cannot add this many Employees. A maximum of "+maxUsers+" are allowed.");
			else
			{
				for (HBObject hbo : hbos)
				{
					HBUserGlobal u = (HBUserGlobal) hbo;
					// Putting by key means a user already present is not added twice.
					users.put(u.getKey(), u);
				}
				// The map is reordered by Utils.sortByValue and the right table is rebuilt from
				// it, so the table shows that order rather than the order of picks.
				users = Utils.sortByValue(users);

				tableUsersSelected.clear();
				// repopulate
				for(HBUserGlobal u : users.values())
					tableUsersSelected.addRow(u);
				// Picked rows leave the left table only once the whole batch has been accepted.
				tableUsersAvailable.removeSelectedRows();
			}
		}
	}

	/**
	 * Replaces users with a fresh map keyed from every row now in the right table, so any entry
	 * without a row is dropped.
	 */
	private void buildHash()
	{
		users = new LinkedHashMap<String, HBUserGlobal>();
		LinkedList<HBObject> hbos = tableUsersSelected
				.getObjects();
		for (HBObject hbo : hbos)
		{
			HBUserGlobal u = (HBUserGlobal) hbo;
			users.put(u.getKey(),u);
		}

	}

	/**
	 * Handles Cancel: users points back to defaultUsers, so the caller gets back the very map it
	 * passed in, or an empty map if it passed none.
	 */
	@Override
	protected void close()
	{
		// if you hit cancel, then return what they came in with
		users = defaultUsers;
		super.close();
	}

	// =================================================================================================================
	// ===						CALLBACKS - SELECT BY JOB
	// =================================================================================================================

	protected void selectAdminUsers()
	{
		// The local users shadows the field, so nothing here changes the chosen set; it only
		// highlights rows on the left for the user to move.
		LinkedHashMap<String, HBUserGlobal> map
							= new LinkedHashMap<String, HBUserGlobal>();
		LinkedHashMap<Integer, HBUserGlobal> users
							= SmokeUtils.getAdminUsers(getSelectedStoreId());
		for(HBUserGlobal u : users.values())
			map.put(u.getKey(), u);

		// The indices array is sized to the admin count, and copyOf trims it to the rows actually
		// matched; for example, 4 admins with 2 on the left give a two-element array.
		int[] indices = new int[users.size()];
		int count = 0;
		for(int i=0; i<tableUsersAvailable.getRowCount(); i++)
			if (map.containsKey(((HBUserGlobal) 
					tableUsersAvailable.getObject(i)).getKey()))
				indices[count++] = i;

		Utils.selectRows(tableUsersAvailable, Arrays.copyOf(indices, count));
	}

	// =================================================================================================================
	// ===						CALLBACKS - SELECT BY CLOCKED IN
	// =================================================================================================================

	private void selectClockedInEmployees()
	{
		// Matches keys of local HBUser objects against keys of the global rows on the left, so
		// both types must give the same key for one employee.
		LinkedHashMap<String, HBUser> map
							= new LinkedHashMap<String, HBUser>();
		LinkedHashMap<Integer, HBUser> users
							= SmokeUtils.getEmployeesClockedInCurrently();
		for(HBUser u : users.values())
			map.put(u.getKey(), u);

		int[] indices = new int[users.size()];
		int count = 0;
		for(int i=0; i<tableUsersAvailable.getRowCount(); i++)
			if (map.containsKey(((HBUserGlobal) 
					tableUsersAvailable.getObject(i)).getKey()))
				indices[count++] = i;

		Utils.selectRows(tableUsersAvailable, Arrays.copyOf(indices, count));
	}

	private void selectAnyEmployeeThatClockedInToday()
	{
		LinkedHashMap<String, HBUser> map
							= new LinkedHashMap<String, HBUser>();
		// Uses the same row matching as selectClockedInEmployees, but for everyone who clocked in
		// today, supplied as a set.
		LinkedHashSet<HBUser> users
							= SmokeUtils.getEmployeesClockedInToday();
		for(HBUser u : users)
			map.put(u.getKey(), u);

		int[] indices = new int[users.size()];
		int count = 0;
		for(int i=0; i<tableUsersAvailable.getRowCount(); i++)
			if (map.containsKey(((HBUserGlobal) 
					tableUsersAvailable.getObject(i)).getKey()))
				indices[count++] = i;

		Utils.selectRows(tableUsersAvailable, Arrays.copyOf(indices, count));
	}

	// =================================================================================================================
	// ===						CALLBACKS - SELECT ALL EMPLOYEES
	// =================================================================================================================

	private void selectAllEmployees()
	{
		// Only highlights every row on the left, and the move still checks the cap.
		tableUsersAvailable.selectAll();
	}

	// =================================================================================================================
	// ===						CALL BACKS - TABLE
	// =================================================================================================================
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) { }

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject)
	{
		// Both moves act on every highlighted row in that table, not only the double-clicked one.
		if (table.getUniqueKeyForTable() == TABLE_AVAILABLE)
			moveToSelected();
		else if (table.getUniqueKeyForTable() == TABLE_SELECTED)
			moveToAvailable();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(
			HBTable table) { }

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject)  { }
}
