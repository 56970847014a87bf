/*
 * Shows a filterable table of Instagram account records read from the local database, and lets the
 * user change their always-follow flag or unfollow them through the Instagram module. Four
 * radio-button groups and a username text field form the filter. Any change to them calls load,
 * which reads the chosen values, queries instagramAccountGetAll, refills the table and updates the
 * result count. Each radio button carries its filter value in its action command ("1", "0", "" or
 * a condition text), which getFeedbackBoolean and getFeedbackString read back. While the username
 * field is not blank, three of the groups are disabled, so they read as null and only the name and
 * follow-ratio filters apply. The bulk actions work on the selected rows and then reload.
 */
package com.solvitor.modules.instagramModule.gui;

import com.solvitor.modules.instagramModule.data.IGAccount;
import com.solvitor.modules.instagramModule.data.InstagramModule;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Also acts as the table's callback, but all four callback methods are empty, so table events
 * cause no action of their own.
 */
public class DialogInstagramViewAccountsIFollow extends SMoKEDialogWithEscape implements CallbackHBTable {
	/**
	 * Stays null when SmokeUtils.getInstagram throws in the constructor; the unfollow button is
	 * then disabled, and unfollowSelected is the only code that uses it.
	 */
	private InstagramModule ig;

	private static final long serialVersionUID = -8057716199912908148L;

	private HBTable table;
	/**
	 * Following-me group: addListeners gives this button "1", the not-following button "0" and
	 * Both "", which load turns into true, false and no filter.
	 */
	private HBRadioButton rdbtnOnlyThoseFollowingMe = new HBRadioButton("Only Those Following me");
	private HBRadioButton rdbtnOnlyThoseNotFollowingMe = new HBRadioButton("Only Those Not Following Me");
	private HBRadioButton rdbtnFollowingOrNotFollowingMe = new HBRadioButton("Both");

	private HBRadioButton rdbtnOnlyThoseIFollow = new HBRadioButton("Only Those I Follow");
	private HBRadioButton rdbtnOnlyThoseIDontFollow = new HBRadioButton("Only Those I Don't Follow");
	private HBRadioButton rdbtnIFollowOrDontFollow = new HBRadioButton("Both");

	private HBRadioButton rdbtnOnlyThoseSetToAlwaysFollow = new HBRadioButton("Only Those Set to Always Follow");
	private HBRadioButton rdbtnOnlyThoseSetToNotAlwaysFollow = new HBRadioButton("Only Those Set to Not Always Follow");
	private HBRadioButton rdbtnAlwaysFollowOrNotAlwaysFollow = new HBRadioButton("Both");

	/**
	 * Each group keeps at most one of its three buttons selected, and load reads one filter value
	 * from each group.
	 */
	private ButtonGroup bgFollowingMe = new ButtonGroup();
	private ButtonGroup bgIFollow = new ButtonGroup();
	private ButtonGroup bgFollowRatio = new ButtonGroup();
	private ButtonGroup bgAlwaysFollow = new ButtonGroup();
	private final HBLabel lblUsernameSearch = new HBLabel("Username Search");
	private final JTextField txtUsernameFilter = new JTextField();
	private HBButton btnUnfollowSelected = new HBButton("Unfollow<br>Selected");
	/**
	 * Rewritten by every load with the row count, for example "42 Results" after 42 accounts come
	 * back.
	 */
	private HBLabel lblResults = new HBLabel("0 Results");
	private HBRadioButton rdIgnoreFollowRatio;
	private HBRadioButton rdMoreFollowingThanFollowers;
	private HBRadioButton rdMoreFollowersThanFollowing;

	/**
	 * Order matters. buildGUI creates the table that load fills, and setupRadioButtons gives each
	 * group its default selection before the first load reads them. The Instagram connection comes
	 * last, so a failure only shows its message and leaves unfollowing disabled, while the table
	 * is already loaded.
	 */
	public DialogInstagramViewAccountsIFollow(HBUser user) {
		super(user);
		rdIgnoreFollowRatio = new HBRadioButton("Ignore Follow Ratio");
		rdMoreFollowingThanFollowers = new HBRadioButton("More Following than Followers");
		rdMoreFollowersThanFollowing = new HBRadioButton("More Followers than Following");

		// build gui
		this.buildGUI();

		// setup radio buttons
		this.setupRadioButtons();

		// load the table
		this.load();

		// setup instagram if possible
		try {
			this.ig = SmokeUtils.getInstagram();
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		// enable the unfollow feature if instagram loaded
		this.btnUnfollowSelected.setEnabled(ig != null);
	}

	private void buildGUI() {
		this.setTitle("Instagram Accounts You Follow");
		this.setBounds(1, 1, 1899, 983);

		// Absolute layout: every child is placed by setBounds, so the fixed 1899x983 dialog size
		// decides what fits on screen.
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		this.setContentPane(contentPane);

		// bottom close button
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogInstagramViewAccountsIFollow.this.close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1678, 862, 192, 67);
		contentPane.add(btnClose);

		// txtUsernameFilter
		this.txtUsernameFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent keyEvent) {
				DialogInstagramViewAccountsIFollow.this.usernameSearch();
			}
		});

		// txtUsernameFilter
		this.txtUsernameFilter.setFont(new Font("Tahoma", Font.PLAIN, 25));
		this.txtUsernameFilter.setBounds(138, 113, 411, 34);
		txtUsernameFilter.setColumns(10);

		// results table
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 211, 1648, 718);
		contentPane.add(scrollPane);

		// Instagram Account table initialization
		HBTableMetaData data = IGAccount.getMetaData(this.user, this, IGAccount.MDI_BASIC);
		// The metadata is built with this dialog as the callback, which links table events to the
		// empty callback methods at the end.
		this.table = new HBTable(data);
		scrollPane.setViewportView(this.table);

		// btnUnfollowSelected
		this.btnUnfollowSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogInstagramViewAccountsIFollow.this.unfollowSelected();
			}
		});
		this.btnUnfollowSelected.setBounds(1678, 211, 192, 99);
		contentPane.add(this.btnUnfollowSelected);

		// Set always follow selected
		HBButton btnAlwaysFollowSelected = new HBButton("Set<br>Always<br>Follow<br>Selected");
		btnAlwaysFollowSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogInstagramViewAccountsIFollow.this.alwaysFollowSelected();
			}
		});
		btnAlwaysFollowSelected.setBounds(1678, 321, 192, 137);
		contentPane.add(btnAlwaysFollowSelected);

		// Set always follow unselected
		HBButton btnAlwaysFollowUnselected = new HBButton("Set<br>Always<br>Follow<br>Unselected");
		btnAlwaysFollowUnselected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogInstagramViewAccountsIFollow.this.alwaysFollowUnselected();
			}
		});
		btnAlwaysFollowUnselected.setBounds(1678, 469, 192, 137);
		contentPane.add(btnAlwaysFollowUnselected);

		// Top radio buttons
		this.rdbtnOnlyThoseFollowingMe.setBounds(20, 21, 236, 23);
		contentPane.add(this.rdbtnOnlyThoseFollowingMe);
		this.rdbtnOnlyThoseNotFollowingMe.setBounds(20, 47, 236, 23);
		contentPane.add(this.rdbtnOnlyThoseNotFollowingMe);
		this.rdbtnFollowingOrNotFollowingMe.setBounds(20, 73, 236, 23);
		contentPane.add(this.rdbtnFollowingOrNotFollowingMe);
		this.rdbtnOnlyThoseIFollow.setBounds(887, 21, 215, 23);
		contentPane.add(this.rdbtnOnlyThoseIFollow);
		this.rdbtnOnlyThoseIDontFollow.setBounds(887, 47, 215, 23);
		contentPane.add(this.rdbtnOnlyThoseIDontFollow);
		this.rdbtnIFollowOrDontFollow.setBounds(887, 73, 215, 23);
		contentPane.add(this.rdbtnIFollowOrDontFollow);
		this.rdbtnOnlyThoseSetToAlwaysFollow.setBounds(271, 21, 278, 23);
		contentPane.add(this.rdbtnOnlyThoseSetToAlwaysFollow);
		this.rdbtnOnlyThoseSetToNotAlwaysFollow.setBounds(271, 47, 278, 23);
		contentPane.add(this.rdbtnOnlyThoseSetToNotAlwaysFollow);
		this.rdbtnAlwaysFollowOrNotAlwaysFollow.setBounds(271, 73, 278, 23);
		contentPane.add(this.rdbtnAlwaysFollowOrNotAlwaysFollow);

		// Username search
		this.lblUsernameSearch.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblUsernameSearch.setBounds(20, 113, 113, 34);
		contentPane.add(this.lblUsernameSearch);
		contentPane.add(this.txtUsernameFilter);

		// # results of query
		this.lblResults.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblResults.setBounds(20, 187, 261, 23);
		contentPane.add(this.lblResults);

		// follow ratio options
		this.rdIgnoreFollowRatio.setBounds(575, 73, 278, 23);
		contentPane.add(this.rdIgnoreFollowRatio);
		this.rdMoreFollowingThanFollowers.setBounds(575, 47, 278, 23);
		contentPane.add(this.rdMoreFollowingThanFollowers);
		this.rdMoreFollowersThanFollowing.setBounds(575, 21, 278, 23);
		contentPane.add(this.rdMoreFollowersThanFollowing);
	}

	/**
	 * A non-blank filter, for example " bob " trimmed to "bob", disables the following-me,
	 * I-follow and always-follow groups, so they read as null in load. The follow-ratio group
	 * stays active. Emptying the field enables them again, and their earlier selections apply once
	 * more.
	 */
	protected void usernameSearch() {
		String usernameFilter = this.txtUsernameFilter.getText().trim();
		// enable / disable radio buttons
		this.enableRadioButtons(usernameFilter.length() == 0);
		this.load();
	}

	private void setupRadioButtons() {
		// setup the different button groups
		this.setupButtonGroups();

		// make the appropriate selections
		this.makeSelections();

		// add listeners to the options
		this.addListeners();
	}

	private void makeSelections() {
		// selections
		this.rdbtnOnlyThoseNotFollowingMe.setSelected(true);
		this.rdbtnIFollowOrDontFollow.setSelected(true);
		this.rdbtnOnlyThoseSetToNotAlwaysFollow.setSelected(true);
		this.rdIgnoreFollowRatio.setSelected(true);
	}

	private void setupButtonGroups() {
		// following me button group
		this.bgFollowingMe.add(this.rdbtnOnlyThoseFollowingMe);
		this.bgFollowingMe.add(this.rdbtnOnlyThoseNotFollowingMe);
		this.bgFollowingMe.add(this.rdbtnFollowingOrNotFollowingMe);

		// I follow feedback button group
		this.bgIFollow.add(this.rdbtnOnlyThoseIFollow);
		this.bgIFollow.add(this.rdbtnOnlyThoseIDontFollow);
		this.bgIFollow.add(this.rdbtnIFollowOrDontFollow);

		// always follow button group
		this.bgAlwaysFollow.add(this.rdbtnOnlyThoseSetToAlwaysFollow);
		this.bgAlwaysFollow.add(this.rdbtnOnlyThoseSetToNotAlwaysFollow);
		this.bgAlwaysFollow.add(this.rdbtnAlwaysFollowOrNotAlwaysFollow);

		// follow ratio button group
		this.bgFollowRatio.add(this.rdIgnoreFollowRatio);
		this.bgFollowRatio.add(this.rdMoreFollowingThanFollowers);
		this.bgFollowRatio.add(this.rdMoreFollowersThanFollowing);
	}

	/**
	 * The two follow-ratio texts are passed unchanged to instagramAccountGetAll as
	 * followRatioFilter, while "1" and "0" become true and false in getFeedbackBoolean.
	 */
	private void addListeners() {
		// following me
		this.addListener(this.rdbtnOnlyThoseFollowingMe, "1");
		this.addListener(this.rdbtnOnlyThoseNotFollowingMe, "0");
		this.addListener(this.rdbtnFollowingOrNotFollowingMe, null);

		// I follow feedback button group
		this.addListener(this.rdbtnOnlyThoseIFollow, "1");
		this.addListener(this.rdbtnOnlyThoseIDontFollow, "0");
		this.addListener(this.rdbtnIFollowOrDontFollow, null);

		// always follow button group
		this.addListener(this.rdbtnOnlyThoseSetToAlwaysFollow, "1");
		this.addListener(this.rdbtnOnlyThoseSetToNotAlwaysFollow, "0");
		this.addListener(this.rdbtnAlwaysFollowOrNotAlwaysFollow, null);

		// follow ratio filters
		this.addListener(this.rdIgnoreFollowRatio, null);
		this.addListener(this.rdMoreFollowingThanFollowers, " and (followingCount >= followerCount) ");
		this.addListener(this.rdMoreFollowersThanFollowing, " and (followerCount >= followingCount) ");
	}

	/**
	 * Every button gets the same reload listener, and the filter value travels in the action
	 * command. A null command is stored as "" because AbstractButton.getActionCommand falls back
	 * to the button's label when no command is set. Without this, "Both" or "Ignore Follow Ratio"
	 * would be read as that label text.
	 */
	private void addListener(HBRadioButton radioButton, String actionCommand) {
		// add listener
		radioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogInstagramViewAccountsIFollow.this.load();
			}
		});
		// set action command
		if (actionCommand != null) {
			radioButton.setActionCommand(actionCommand);
		} else {
			radioButton.setActionCommand("");
		}
	}

	/**
	 * Rebuilds the table from scratch. It clears the table, reads the four groups and the trimmed
	 * username (blank becomes null), runs the query, adds each account as a row and shows the
	 * count. The first query argument is always passed as null here.
	 */
	private void load() {
		Utils.setWaitCursor(this);

		// clear table
		this.table.clear();

		// get feedback
		Boolean amIFollowing = this.getFeedbackBoolean(this.bgIFollow);
		Boolean isFollowingMe = this.getFeedbackBoolean(this.bgFollowingMe);
		Boolean alwaysFollow = this.getFeedbackBoolean(this.bgAlwaysFollow);
		String followRatioFilter = this.getFeedbackString(this.bgFollowRatio);
		String usernameFilter = this.txtUsernameFilter.getText().trim();
		if (usernameFilter.length() == 0) {
			usernameFilter = null;
		}

		// execute query and load accounts into table
		LinkedList<IGAccount> accounts = SmokeUtils.getDB().instagramAccountGetAll(null, usernameFilter, amIFollowing,
				isFollowingMe, alwaysFollow, followRatioFilter);
		for (IGAccount iga : accounts) {
			this.table.addRow(iga);
		}

		// update label
		this.lblResults.setText(accounts.size() + " Results");

		Utils.setDefaultCursor(this);
	}

	/**
	 * Returns true for a selected, enabled button whose command is "1", false for "0", and null
	 * otherwise. Null covers the "" of Both, no selection, or a group disabled by a username
	 * search. Example: with Only Those I Follow selected it returns true; after typing "bob" the
	 * same button is disabled and the result is null.
	 */
	public Boolean getFeedbackBoolean(ButtonGroup buttonGroup) {
		Boolean result = null;

		// get all buttons in button group
		Enumeration<AbstractButton> buttons = buttonGroup.getElements();

		// iterate over buttons
		while (buttons.hasMoreElements()) {
			// get button
			AbstractButton button = buttons.nextElement();
			if (button.isSelected() && button.isEnabled()) {
				// handle true condition
				if ("1".equals(button.getActionCommand())) {
					result = true;
				}
				// handle false condition
				else if ("0".equals(button.getActionCommand())) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the command of the selected, enabled button: "" for Ignore Follow Ratio and the
	 * condition text for the other two. It returns null only when no button in the group is both
	 * selected and enabled.
	 */
	public String getFeedbackString(ButtonGroup buttonGroup) {
		String result = null;

		// get all buttons in button group
		Enumeration<AbstractButton> buttons = buttonGroup.getElements();

		// iterate over buttons
		while (buttons.hasMoreElements()) {
			// get button
			AbstractButton button = buttons.nextElement();
			if (button.isSelected() && button.isEnabled()) {
				// set choice
				result = button.getActionCommand();
			}
		}

		return result;
	}

	/**
	 * The follow-ratio group is left out, so it stays usable during a username search.
	 */
	private void enableRadioButtons(boolean enabled) {
		this.enableRadioButtons(this.bgIFollow, enabled);
		this.enableRadioButtons(this.bgFollowingMe, enabled);
		this.enableRadioButtons(this.bgAlwaysFollow, enabled);
	}

	private void enableRadioButtons(ButtonGroup buttonGroup, boolean enabled) {
		// get all buttons in button group
		Enumeration<AbstractButton> buttons = buttonGroup.getElements();

		// iterate over buttons
		while (buttons.hasMoreElements()) {
			// get button
			AbstractButton button = buttons.nextElement();
			// enable
			button.setEnabled(enabled);
		}
	}

	/**
	 * After a yes/no prompt showing the count, sets the flag on each selected account and saves it
	 * with updateOrInsert, then reloads. Rows that no longer match the always-follow filter drop
	 * out, so under the default "not always follow" filter the newly flagged rows disappear from
	 * view.
	 */
	protected void alwaysFollowSelected() {
		LinkedList<HBObject> selected = this.table.getSelectedObjects();
		if (selected.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select at least one row.");
		} else {
			int fb = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to set these " + selected.size() + " accounts on Instagram to always be followed?",
					"Always Follow?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				Utils.setWaitCursor(this);
				DatabaseAccessLocal db = SmokeUtils.getDB();
				for (HBObject hbo : selected) {
					// The cast holds because load adds only IGAccount objects as rows.
					IGAccount iga = (IGAccount) hbo;
					iga.setAlwaysFollow(true);
					iga.updateOrInsert(db);
				}
				this.load();
				Utils.setDefaultCursor(this);
			}
		}
	}

	/**
	 * Same flow as alwaysFollowSelected, but clears the flag. Under an "always follow" filter the
	 * affected rows disappear after the reload.
	 */
	protected void alwaysFollowUnselected() {
		LinkedList<HBObject> selected = this.table.getSelectedObjects();
		if (selected.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select at least one row.");
		} else {
			int fb = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to set these " + selected.size() + " accounts on Instagram to NOT always be followed?",
					"Always Follow?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				Utils.setWaitCursor(this);
				DatabaseAccessLocal db = SmokeUtils.getDB();
				for (HBObject hbo : selected) {
					IGAccount iga = (IGAccount) hbo;
					iga.setAlwaysFollow(false);
					iga.updateOrInsert(db);
				}
				this.load();
				Utils.setDefaultCursor(this);
			}
		}
	}

	/**
	 * Shows the warning on every use with a selection, then asks for confirmation. Only a yes
	 * calls ig.unfollowAccount for each selected account in turn and then reloads. The button that
	 * calls this is disabled whenever ig is null.
	 */
	protected void unfollowSelected() {
		LinkedList<HBObject> selected = this.table.getSelectedObjects();
		if (selected.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select at least one row.");
		} else {
			// disclaimer about how unfollowing accounts can lead to your account being locked
			JOptionPane.showMessageDialog(this,
					"<html>Unfollowing accounts with this method could cause your account "
							+ "to be locked out.<br><br>Instagram tracks bulk unfollowing.<br><br>"
							+ "If your account is locked out, then you will have to contact "
							+ "them to get back in.<br><br>" + SMoKEMetaData.getSystemName() + " is not responsible for this action nor "
							+ "will a refund be given for the module if you are locked out.");

			// prompt to make sure
			int fb = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to unfollow these " + selected.size() + " accounts on Instagram?", "Unfollow?",
					JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				Utils.setWaitCursor(this);
				for (HBObject hbo : selected) {
					IGAccount iga = (IGAccount) hbo;
					this.ig.unfollowAccount(iga);
				}
				this.load();
				Utils.setDefaultCursor(this);
			}
		}
	}

	/**
	 * Selecting, clicking or dragging in the table does nothing here; the selection is read only
	 * when one of the bulk-action buttons is pressed.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
