/*
 * Shows one user's preferences in a two-table window and opens an editor for the selected
 * preference. The constructor builds the controls, then refresh fetches the preference groups
 * (only when online) and either fills the group table or, when a set of preference filters was
 * passed in, goes straight to those preferences. loadPreferences is the one place that refills the
 * preference table, and it picks its source from the search text first, then the passed-in
 * filters, then the selected group. Both tables report back through the CallbackHBTable methods,
 * which tell them apart by metadata index. An edited preference replaces its table row and is
 * handed to the viewed user's addPreference.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.userPreferences;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.UserPreferenceFactory;
import com.solvitor.smoke.pos.data.user.UserPreferenceGroup;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogUserPreferences extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 1063562865948179301L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPane;
	private JTextField txtFilter;
	
	private HBLabel lblSearch = new HBLabel("Search");
	private HBButton btnClearSearchResults = new HBButton("Clear Search Filter");
	private HBButton btnSearch = new HBButton("Search");
	private HBButton btnClose;
	private JScrollPane spUserPreferenceGroups = new JScrollPane();
	private HBTable tableGroups;	
	private HBTable tablePreferences;
	private HBLabel lblGroupDescription = new HBLabel("Group Description:");
	private HBLabel lblPreferenceDescription = new HBLabel("Preference Description:");	
	private HBLabel lblUserPreferences = new HBLabel("User Preferences");
	private HBButton btnPreferenceEdit = new HBButton("*");

	/**
	 * Maps group id to group and is filled by refresh only when online; otherwise it stays null,
	 * so every group lookup must allow for null.
	 */
	private LinkedHashMap<Integer, UserPreferenceGroup> groups = null;
	/**
	 * When non-null, the dialog shows only the preferences matching this set and hides the group
	 * list and the search controls for its whole life.
	 */
	private LinkedHashSet<String> userPreferencesFilters = null;
	private HBUser userViewing = null;	 //This is the user whose preferences are being viewed/edited.  "user" here is who is logged in
	
	
	/**
	 * Opens in group-browsing mode, with no preference filter.
	 */
	public DialogUserPreferences(HBUser user, HBUser userViewing)
	{
		this(user, userViewing, null);
	}
	
	public DialogUserPreferences(HBUser user, HBUser userViewing, LinkedHashSet<String> userPreferencesFilters)
	{
		super(user);
		this.userViewing = userViewing;
		this.userPreferencesFilters = userPreferencesFilters;
		// buildGUI must run before refresh, because refresh and loadPreferences use the tables and
		// labels that buildGUI creates.
		buildGUI();
		setupGUI();
		refresh();
	}
	
	private void setupGUI()
	{
		
	}

	private void buildGUI()
	{
		setTitle("User Preferences - " + userViewing.toString());
		setBounds(0, 0, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1670, 841, 202, 108);
		contentPane.add(btnClose);

		JScrollPane spAccessFunctions = new JScrollPane();
		spAccessFunctions.setBounds(425, 97, 1372, 580);
		contentPane.add(spAccessFunctions);

		// The dialog is the callback for both tables, so their selection and click events come
		// back to the doSomething methods below.
		HBTableMetaData dataPreferences = UserPreference.getMetaData(user, this, UserPreference.MDI_BASIC);
		tablePreferences = new HBTable(dataPreferences);
		spAccessFunctions.setViewportView(tablePreferences);
		
		spUserPreferenceGroups.setBounds(20, 61, 381, 491);
		contentPane.add(spUserPreferenceGroups);
		
		HBTableMetaData dataGroups = UserPreferenceGroup.getMetaData(user, this, UserPreferenceGroup.MDI_BASIC);
		tableGroups = new HBTable(dataGroups);
		spUserPreferenceGroups.setViewportView(tableGroups);

		lblUserPreferences.setFontSize(20);
		lblUserPreferences.setVerticalAlignment(SwingConstants.TOP);
		lblUserPreferences.setBounds(425, 61, 473, 25);
		contentPane.add(lblUserPreferences);
		
		lblGroupDescription.setVerticalAlignment(SwingConstants.TOP);
		lblGroupDescription.setFontSize(20);
		lblGroupDescription.setBounds(20, 563, 381, 289);
		contentPane.add(lblGroupDescription);
		
		lblPreferenceDescription.setVerticalAlignment(SwingConstants.TOP);
		lblPreferenceDescription.setFontSize(20);
		lblPreferenceDescription.setBounds(425, 688, 1447, 131);
		contentPane.add(lblPreferenceDescription);
		
		lblSearch.setBounds(20, 11, 62, 23);
		contentPane.add(lblSearch);
		
		txtFilter = new JTextField();
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Only Enter runs a search; other keys just edit the text.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					loadPreferences();
				}
			}
		});
		txtFilter.setBounds(73, 14, 327, 23);
		contentPane.add(txtFilter);
		txtFilter.setColumns(10);
		
		
		btnClearSearchResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				clearSearchFilter();
			}
		});
		btnClearSearchResults.setFontSize(12);
		btnClearSearchResults.setBorderWidth(2);
		btnClearSearchResults.setBounds(637, 14, 202, 25);
		contentPane.add(btnClearSearchResults);
		
		
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				loadPreferences();
			}
		});
		btnSearch.setFontSize(12);
		btnSearch.setBorderWidth(2);
		btnSearch.setBounds(425, 14, 202, 25);
		contentPane.add(btnSearch);
		
		btnPreferenceEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				preferenceEdit();
			}
		});
		btnPreferenceEdit.setBounds(1807, 97, 62, 56);
		contentPane.add(btnPreferenceEdit);
	}
	
	/**
	 * Emptying the field makes loadPreferences fall through to the window-filter or group branch,
	 * and the group branch shows the group list again.
	 */
	protected void clearSearchFilter()
	{
		txtFilter.setText("");
		loadPreferences();
	}

	private void refresh()
	{
		tablePreferences.clear();
		tableGroups.clear();
		
		// Groups are fetched only with an internet connection; offline, groups keeps its earlier
		// value (null on the first call) and the group table stays empty.
		if(SmokeUtils.isConnectedToInternet())
		{
			groups = UserPreferenceFactory.getGroups();
		}
		
		// Passed-in filters take priority, so the group table is left empty in that mode.
		if (null != userPreferencesFilters)
		{
			loadPreferences();
		}
		else if (groups != null)
		{
			for (UserPreferenceGroup group: groups.values())
			{
				tableGroups.addRow(group);
			}
			
			// Selecting the first group is what fills the preference table: when the selection
			// reaches doSomethingWhenTableIsSelected, it calls loadPreferences.
			Utils.selectFirstRow(tableGroups);
		}
	}
	
	/**
	 * Refills the preference table from one source, chosen in this order: typed search text, then
	 * the passed-in filters, then the selected group. Each list is sorted before its rows are
	 * added, and the first row is selected at the end.
	 */
	private void loadPreferences()
	{
		String filter = txtFilter.getText().trim();
		// Blank or whitespace-only text counts as no filter: "  tax " becomes "tax", while "   "
		// becomes null.
		if (filter.length() == 0)
		{
			filter = null;
		}
		
		tablePreferences.clear();
		
		if (filter != null)
		{
			// The group list is hidden during a text search because the results are not tied to
			// the selected group.
			spUserPreferenceGroups.setVisible(false);
			lblGroupDescription.setVisible(false);
			lblUserPreferences.setText("<html>User Preferences containing: " + filter + "</html>");
			LinkedList<UserPreference> prefs = userViewing.getPreferences(filter);
			prefs = Utils.sortArrayListOrLinkedList(prefs);
			for (UserPreference up: prefs)
			{
				tablePreferences.addRow(up);
			}
		}		
		else if (userPreferencesFilters != null)
		{
			spUserPreferenceGroups.setVisible(false);
			lblGroupDescription.setVisible(false);
			// This mode also hides the search controls, so a dialog opened with filters cannot
			// switch to a text search or to browsing groups.
			txtFilter.setVisible(false);
			lblSearch.setVisible(false);
			btnClearSearchResults.setVisible(false);
			btnSearch.setVisible(false);
			lblUserPreferences.setText("<html>User Preferences Related to Window</html>");
			LinkedList<UserPreference> prefs = userViewing.getPreferences(userPreferencesFilters);
			prefs = Utils.sortArrayListOrLinkedList(prefs);
			for (UserPreference up: prefs)
			{
				tablePreferences.addRow(up);
			}
		}
		else
		{
			spUserPreferenceGroups.setVisible(true);
			lblGroupDescription.setVisible(true);
			
			HBObject hbo = tableGroups.getSelectedObject();
			// The labels are reset before the selection check, so text from an earlier group or
			// search does not linger when no group is selected.
			lblGroupDescription.setText("<html>Group Description:</html>");
			lblUserPreferences.setText("<html>User Preferences</html>");
			lblPreferenceDescription.setText("<html>Preference Description:</html>");
			if (hbo != null)
			{
				UserPreferenceGroup upGroup = (UserPreferenceGroup)hbo;
				lblGroupDescription.setText("<html>Group Description:<br>" + upGroup.getDescription() + "</html>");
				lblUserPreferences.setText("<html>" + upGroup.getName() + " User Preferences</html>");
				LinkedList<UserPreference> prefs = userViewing.getPreferences(upGroup.getId());
				prefs = Utils.sortArrayListOrLinkedList(prefs);
				for (UserPreference up: prefs)
				{
					tablePreferences.addRow(up);
				}
			}
		}
		
		
		// Selecting the first preference updates the description label and the edit button through
		// the selection callback.
		Utils.selectFirstRow(tablePreferences);
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Both tables share this callback, and the metadata index says which one fired; a change
		// of group reloads the preference list.
		if (table.getMetaDataIndex() == UserPreferenceGroup.MDI_BASIC)
		{
			loadPreferences();
		}
		else if (table.getMetaDataIndex() == UserPreference.MDI_BASIC)
		{
			// The edit button follows whether a preference is selected.
			btnPreferenceEdit.setEnabled(selectedObject != null);
			if (selectedObject != null)
			{
				UserPreference up = (UserPreference)selectedObject;

				btnPreferenceEdit.setEnabled(up != null);
				// groups stays null when the groups could not be loaded
				UserPreferenceGroup group = groups != null ? groups.get(up.getGroupId()) : null;
				// UNKNOWN covers both an offline dialog (groups null) and a group id that is
				// missing from the map.
				String groupName = "UNKNOWN";
				if (group != null)
				{
					groupName = group.getName();
				}
				lblPreferenceDescription.setText("<html>Group: " + groupName + "<br>Preference Description:<br>" + up.getDescription() + "</html>");
			}
			else
			{
				lblPreferenceDescription.setText("<html>Preference Description:</html>");
			}
		}
	}

	/**
	 * Opens the edit dialog for the selected preference and reads its result right after
	 * setVisible returns. A null result applies nothing; a non-null one replaces the selected row
	 * and goes to the viewed user's addPreference, so later loads show it.
	 */
	protected void preferenceEdit()
	{
		HBObject hbo = tablePreferences.getSelectedObject();
		if (hbo != null)
		{			
			UserPreference userPreference = (UserPreference)hbo;
			DialogUserPreferenceEdit d = new DialogUserPreferenceEdit(user, userViewing, userPreference);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			UserPreference updatePref = d.getUserPreference();
			if (null != updatePref)
			{
				tablePreferences.updateSelectedRow(updatePref);
				userViewing.addPreference(updatePref);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Select a preference.");
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// Only the preference table reacts to double-clicks; double-clicking a group does nothing
		// beyond the selection it causes.
		if (table.getMetaDataIndex() == UserPreference.MDI_BASIC)
		{
			preferenceEdit();
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject)
	{
	}
}
