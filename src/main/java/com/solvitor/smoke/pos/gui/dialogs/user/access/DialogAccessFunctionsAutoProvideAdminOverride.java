/*
 * Shows access-function groups in a left table and, on the right, the functions of the selected
 * group (or of a text search), with a column per access level that can be toggled by clicking a
 * cell. Bulk buttons can set, clear or copy a level's functions. The constructor builds the
 * widgets, hides the developer-only buttons, then calls refresh. refresh fills and selects the
 * groups table but leaves the functions table empty. loadFunctions, driven by the groups table's
 * selection callback or by the search controls, is what fills it. Every cell toggle records the
 * changed access level id in accessesChanged, which callers read through defaultsWereChanged.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessFunctionGroup;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogAccessFunctionsAutoProvideAdminOverride extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 1063562865948179301L;
	private final static Logger LOGGER = LogManager.getLogger();
	/**
	 * Taken once when the dialog is created; some methods call SmokeUtils.getDB() again instead of
	 * using this field.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBPanel contentPane;
	private HBButton btnClose;
	private JScrollPane spAccessFunctionGroups = new JScrollPane();
	private HBTable tableGroups;
	private HBTable tableFunctions;
	private HBLabel lblGroupDescription = new HBLabel("Group Description:");
	private HBLabel lblFunctionDescription = new HBLabel("Function Description:");
	private HBLabel lblAccessFunctions = new HBLabel("Access Functions");
	/**
	 * Chooses which click callback toggles a cell. It starts false to match the Double Click radio
	 * button that buildGUI preselects.
	 */
	private boolean singleClick = false;
	private HBRadioButton rdbtnDoubleClick;
	private HBRadioButton rdbtnSingleClick;
	/**
	 * Along with btnSetToTrue and btnUpdateAccesses, shown only to developer users; setupGUI sets
	 * their visibility after buildGUI has placed them.
	 */
	private HBButton btnSetAllToFalse = new HBButton("<html><center>Set All to<br>FALSE for an<br>Access Level...</html>");
	private HBButton btnSetToTrue = new HBButton("<html><center>Set All to<br>TRUE for an<br>Access Level...</html>");
	private HBButton btnUpdateAccesses  = new HBButton("<html><center>Update Accesses</html>");

	/**
	 * The order matters: buildGUI creates both tables and all buttons before setupGUI changes
	 * button visibility and refresh clears and fills the tables.
	 */
	public DialogAccessFunctionsAutoProvideAdminOverride(HBUser user)
	{
		super(user);
		buildGUI();
		setupGUI();
		refresh();
	}

	private void setupGUI()
	{
		boolean isDev = SystemAccess.userIsDev(this.user);
		btnSetAllToFalse.setVisible(isDev);
		btnSetToTrue.setVisible(isDev);
		btnUpdateAccesses.setVisible(isDev);
	}
	private void buildGUI() {
		setTitle("Access Level Profiles & Defaults B");
		setBounds(10, 10, 1900, 1000);
		// The layout is null, so every component is placed by absolute setBounds values sized for
		// the 1900 by 1000 window.
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1670, 841, 202, 108);
		contentPane.add(btnClose);

		JScrollPane spAccessFunctions = new JScrollPane();
		spAccessFunctions.setBounds(425, 97, 1447, 580);
		contentPane.add(spAccessFunctions);

		// Passing this registers the dialog as the table callback. The metadata index given here
		// is what the callbacks later compare to tell the functions table from the groups table.
		HBTableMetaData dataFunctions = AccessFunction.getMetaData(user, this, AccessFunction.VECTOR_ACCESS_FUNCTIONS, null);
		tableFunctions = new HBTable(dataFunctions);
		JMenuItem menuToggle = new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
		menuToggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This menu action only logs the item's position and changes no access.
				LOGGER.info(((JMenuItem)e.getSource()).getX() +  " " + ((JMenuItem)e.getSource()).getY());
			}
		});
		tableFunctions.appendMenuItem(menuToggle);

		spAccessFunctions.setViewportView(tableFunctions);

		spAccessFunctionGroups.setBounds(20, 61, 381, 491);
		contentPane.add(spAccessFunctionGroups);

		// MDI_BASIC is the index doSomethingWhenTableIsSelected checks to decide that a selection
		// came from the groups table.
		HBTableMetaData dataFunctionGroups = AccessFunctionGroup.getMetaData(user, this, AccessFunctionGroup.MDI_BASIC);
		tableGroups = new HBTable(dataFunctionGroups);
		spAccessFunctionGroups.setViewportView(tableGroups);

		lblAccessFunctions.setFontSize(20);
		lblAccessFunctions.setVerticalAlignment(SwingConstants.TOP);
		lblAccessFunctions.setBounds(425, 61, 473, 25);
		contentPane.add(lblAccessFunctions);

		lblGroupDescription.setVerticalAlignment(SwingConstants.TOP);
		lblGroupDescription.setFontSize(20);
		lblGroupDescription.setBounds(20, 563, 381, 289);
		contentPane.add(lblGroupDescription);

		HBLabel lblToggleAccessWith = new HBLabel("Access Functions");
		lblToggleAccessWith.setHorizontalAlignment(SwingConstants.RIGHT);
		lblToggleAccessWith.setText("Toggle Cells With");
		lblToggleAccessWith.setFontSize(20);
		lblToggleAccessWith.setBounds(1537, 45, 230, 40);
		contentPane.add(lblToggleAccessWith);

		rdbtnDoubleClick = new HBRadioButton("Double Click");
		rdbtnDoubleClick.setFont(new Font("Tahoma", Font.PLAIN, 14));
		rdbtnDoubleClick.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClickForToggle(false);
			}
		});
		rdbtnDoubleClick.setBounds(1773, 63, 99, 23);
		contentPane.add(rdbtnDoubleClick);

		rdbtnSingleClick = new HBRadioButton("Single Click");
		rdbtnSingleClick.setFont(new Font("Tahoma", Font.PLAIN, 14));
		rdbtnSingleClick.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClickForToggle(true);
			}
		});
		rdbtnSingleClick.setBounds(1773, 45, 99, 18);
		contentPane.add(rdbtnSingleClick);

		// The group makes the two radio buttons exclusive. Calling setSelected does not fire their
		// ActionListeners, so singleClick keeps its field default of false.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnDoubleClick);
		bg.add(rdbtnSingleClick);
		rdbtnDoubleClick.setSelected(true);
		
		btnSetToTrue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				assignAllToAccessLevel();
			}
		});
		btnSetToTrue.setBounds(425, 841, 202, 108);
		contentPane.add(btnSetToTrue);
		
		HBButton btnapplyDefaultAccessfrom = new HBButton("<html><center>Apply All Accesses<br>from one Access Level<br>to another<br>Access Level...</html>");
		btnapplyDefaultAccessfrom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyDefaultsFromAnotherAccessLevel();
			}
		});
		btnapplyDefaultAccessfrom.setFontSize(16);
		btnapplyDefaultAccessfrom.setBounds(847, 841, 202, 108);
		contentPane.add(btnapplyDefaultAccessfrom);
		
		btnSetAllToFalse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeAllAccessForLevel();
			}
		});
		btnSetAllToFalse.setBounds(637, 841, 202, 108);
		contentPane.add(btnSetAllToFalse);
		
		
		lblFunctionDescription.setVerticalAlignment(SwingConstants.TOP);
		lblFunctionDescription.setFontSize(20);
		lblFunctionDescription.setBounds(425, 688, 1447, 131);
		contentPane.add(lblFunctionDescription);
		
		
		btnUpdateAccesses.setBounds(20, 841, 202, 108);
		contentPane.add(btnUpdateAccesses);
		
		HBLabel lblSearch = new HBLabel("Search");
		lblSearch.setBounds(20, 11, 62, 23);
		contentPane.add(lblSearch);
		
		// Must be created here, before refresh, because loadFunctions reads txtFilter's text on
		// its first run.
		txtFilter = new JTextField();
		txtFilter.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// The search runs only when Enter is released, not on every keystroke.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					loadFunctions();
			}
		});
		txtFilter.setBounds(73, 14, 327, 23);
		contentPane.add(txtFilter);
		txtFilter.setColumns(10);
		
		HBButton btnClearSearchResults = new HBButton("Clear Search Filter");
		btnClearSearchResults.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				clearSearchFilter();
			}
		});
		btnClearSearchResults.setFontSize(12);
		btnClearSearchResults.setBorderWidth(2);
		btnClearSearchResults.setBounds(637, 14, 202, 25);
		contentPane.add(btnClearSearchResults);
		
		HBButton button_1 = new HBButton("Search");
		button_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadFunctions();
			}
		});
		button_1.setFontSize(12);
		button_1.setBorderWidth(2);
		button_1.setBounds(425, 14, 202, 25);
		contentPane.add(button_1);
		btnUpdateAccesses.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateAccesses();
			}
		});
		
		JMenu miSetup = new JMenu("Setup");
		JMenuItem miSetupAccessLevels = new JMenuItem("Setup Access Levels");
		miSetupAccessLevels.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setupAccessLevels();
			}
		});
		miSetup.add(miSetupAccessLevels);
		addMenuItem(miSetup);
		

	}
	/**
	 * Emptying the text makes loadFunctions treat the filter as absent and switch back to showing
	 * the selected group's functions.
	 */
	protected void clearSearchFilter()
	{
		txtFilter.setText("");
		loadFunctions();
		
	}
	/**
	 * refresh runs after both success and failure, so the groups table is always reloaded and the
	 * first group reselected.
	 */
	protected void updateAccesses() {
		boolean success = SystemAccess.updateFromSupport();
		if (success)
			JOptionPane.showMessageDialog(this, "Update successful!");
		else
			JOptionPane.showMessageDialog(this, "Update failed!");
		refresh();
	}
	/**
	 * Asks for a source level, then a target level; cancelling either selector returns null and
	 * nothing is written. Functions are only added to the target and none are deleted. For
	 * example, if the source has functions {3, 7} and the target {7, 9}, the target ends up
	 * holding at least {3, 7, 9}.
	 */
	protected void applyDefaultsFromAnotherAccessLevel()
	{
		JOptionPane.showMessageDialog(this, "<html>On the next screen, select the Access Level you are copying Access from?");
		DialogAccessLevelSelector d = new DialogAccessLevelSelector(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		AccessLevel alFrom = d.getSelectedAccessLevel();
		if (alFrom != null)
		{
			JOptionPane.showMessageDialog(this, "<html>On the next screen, select the Access Level that you want to add<br>the Access Functions that '"+alFrom.getName()+"' has access to.");
			DialogAccessLevelSelector d2 = new DialogAccessLevelSelector(user);
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			AccessLevel alTo  = d2.getSelectedAccessLevel();
			if (alTo != null)
			{
				// The source's functions come from the database, so functions outside the current
				// group or search are copied too.
				HashSet<Integer> functions = SmokeUtils.getDB().accessLevelFunctionsGetForAccessId(alFrom.getId());
				for (Integer functionId : functions)
					SystemAccess.accessLevelFunctionAdd(alTo.getId(), functionId);
				
				// Reloading from the database rebuilds the rows so the new grants appear in the
				// target level's column.
				loadFunctions();
				tableFunctions.updateUI();
			}
		}
	}
	/**
	 * The database delete covers every function of the chosen level. The in-memory loop then
	 * clears that level only on the rows currently loaded in the table, so other groups show the
	 * change when they are next loaded from the database.
	 */
	protected void removeAllAccessForLevel()
	{
		DialogAccessLevelSelector d = new DialogAccessLevelSelector(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		AccessLevel al = d.getSelectedAccessLevel();
		if (al != null)
		{
			db.accessLevelFunctionsDeleteAll(al.getId());
			int row = 0;
			if (al != null)
			{
				for (HBObject hbo : tableFunctions.getObjects())
				{
					AccessFunction af = (AccessFunction) hbo;
					af.removeAccessByLevel(al.getId());
					// row counts up alongside getObjects, assuming its order matches the table's
					// row order.
					tableFunctions.updateRow(row++, af);
				}
				
			}
		}
	}
	/**
	 * Unlike the database-wide delete in removeAllAccessForLevel, this grants the level only the
	 * functions currently listed (the selected group or the search results). Each grant is written
	 * with a separate call.
	 */
	protected void assignAllToAccessLevel()
	{
		DialogAccessLevelSelector d = new DialogAccessLevelSelector(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		AccessLevel al = d.getSelectedAccessLevel();
		if (al != null)
		{
			int row = 0;
			if (al != null)
			{
				for (HBObject hbo : tableFunctions.getObjects())
				{
					AccessFunction af = (AccessFunction) hbo;
					af.addAccessByLevel(al.getId());
					SystemAccess.accessLevelFunctionAdd(al.getId(), af.getId());
					tableFunctions.updateRow(row++, af);
				}
				
			}
		}
	}
	/**
	 * The groups and functions tables are not reloaded after this dialog closes.
	 */
	private void setupAccessLevels() {
		DialogSetupAccessLevels d = new DialogSetupAccessLevels(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
	}
	/**
	 * Developer users also see the system groups. Other users get the standard group list from the
	 * cached db field.
	 */
	private void refresh()
	{
		tableFunctions.clear();
		tableGroups.clear();
		LinkedHashMap<Integer, AccessFunctionGroup> groups = null;
		if (SystemAccess.userIsDev(user))
			groups = SmokeUtils.getDB().accessFunctionGroupGetAllIncludeSystem();
		else
			groups = db.accessFunctionGroupGetAll();
		
		for (AccessFunctionGroup group : groups.values())
			tableGroups.addRow(group);
		
		// Selecting the first group is what leads to loadFunctions through the selection callback,
		// so an empty group list leaves the functions table empty.
		Utils.selectFirstRow(tableGroups);
	}
	/**
	 * A filter of only whitespace is trimmed to empty and then treated as no filter. Group mode
	 * lists the selected group's functions; search mode lists matches from every group and ignores
	 * the group selection.
	 */
	private void loadFunctions()
	{
		String filter = txtFilter.getText().trim();
		if (filter.length() == 0)
			filter = null;

		tableFunctions.clear();
		if (filter == null)
		{
			spAccessFunctionGroups.setVisible(true);
			lblGroupDescription.setVisible(true);
			HBObject hbo = tableGroups.getSelectedObject();
			// Labels are reset first so they do not keep the previous group's text when no group
			// is selected.
			lblGroupDescription.setText("<html>Group Description:</html>");
			lblAccessFunctions.setText("<html>Access Functions</html>");
			lblFunctionDescription.setText("<html>Access Function Description:</html>");
			if (hbo != null)
			{
				AccessFunctionGroup afg = (AccessFunctionGroup) hbo;
				lblGroupDescription.setText("<html>Group Description:<br>" + afg.getGroupDescription() + "</html>");
				lblAccessFunctions.setText("<html>" + afg.getGroupName() + " Access Functions</html>");
				LinkedHashMap<Integer, AccessFunction> functions = db.accessFunctionsGetByGroupId(afg.getId());
				afg.setAccessFunctions(functions); // load it back into memory!
				for (AccessFunction af : functions.values())
					tableFunctions.addRow(af);
			}
		} else {
			// we are searching for things containing:
			spAccessFunctionGroups.setVisible(false);
			// The group list and its description are hidden because search results are not tied to
			// any one group.
			lblGroupDescription.setVisible(false);
			lblAccessFunctions.setText("<html>Access Functions containing: " + filter + "</html>");
			LinkedHashMap<Integer, AccessFunction> functions = db.accessFunctionsGetByFilter(filter);
			for (AccessFunction af : functions.values())
				tableFunctions.addRow(af);
			
		}
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Both tables report to this one callback, so their metadata index is the only way to tell
		// them apart.
		if (table.getMetaDataIndex() == AccessFunctionGroup.MDI_BASIC)
		{
			loadFunctions();
		} else if (table.getMetaDataIndex() == AccessFunction.VECTOR_ACCESS_FUNCTIONS) {
			if (selectedObject != null)
			{
				AccessFunction af = (AccessFunction) selectedObject;
				lblFunctionDescription.setText("<html>Access Function Description:<br>" + af.getDescription() + "</html>");
			} else {
				lblFunctionDescription.setText("<html>Access Function Description:</html>");
			}
		}
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		if (table.getMetaDataIndex() == AccessFunction.VECTOR_ACCESS_FUNCTIONS)
		{
			// In double-click mode, a double click on column 0 never toggles. The single-click
			// path has no such column check.
			if (!singleClick)
			{
				int col = table.columnAtPoint(mouseEvent.getPoint());		
				if (col != 0)
					toggleColumn(table, mouseEvent, selectedObject);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject)
	{
		if (table.getMetaDataIndex() == AccessFunction.VECTOR_ACCESS_FUNCTIONS)
		{
			if (singleClick)
				toggleColumn(table, mouseEvent, hbObject);
		}
	}

	private void setClickForToggle(boolean singleClick)
	{
		this.singleClick = singleClick;
	}
	/**
	 * The column is taken from the mouse position, not from the table's selected column.
	 * AccessFunction maps that column to an access level, changes its access and returns the level
	 * id. updateUI then repaints the table so the changed cell shows.
	 */
	private void toggleColumn(HBTable table, MouseEvent mouseEvent, HBObject hbObject)
	{
		int col = table.columnAtPoint(mouseEvent.getPoint());
		AccessFunction af = (AccessFunction) hbObject;
		int accessLevelChanged = af.toggleAccessByColumn(col);
		// Because this is a set, toggling the same level twice keeps a single entry. That level
		// still counts as changed even though its value is back where it started.
		accessesChanged.add(accessLevelChanged);
		table.updateUI();
	}
	/**
	 * Holds the ids of access levels changed by cell toggles only; the bulk set, clear and copy
	 * actions never add to it.
	 */
	private HashSet<Integer> accessesChanged = new HashSet<>();
	private JTextField txtFilter;
	/**
	 * Reports true only for levels toggled through toggleColumn during this dialog's lifetime.
	 */
	public boolean defaultsWereChanged(int access)
	{
		return accessesChanged.contains(access);
	}
}
