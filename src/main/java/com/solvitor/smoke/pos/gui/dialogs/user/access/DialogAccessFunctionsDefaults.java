/*
 * Builds a dialog that lists access function groups in one table and, for the selected group or a
 * text search, their access functions in a second table whose cells can be toggled per access
 * level. The constructor runs buildGUI, then setupGUI, then refresh. Both tables use this dialog
 * as their callback, and each callback checks the table's meta data index to tell which table
 * fired. A selection in the group table reaches loadFunctions through
 * doSomethingWhenTableIsSelected. The groups map, the singleClick flag and the accessesChanged set
 * are shared between the loaders, the click callbacks and toggleColumn.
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

/**
 * This dialog is used to set the default Access Levels of the Access Functions.
 */
public class DialogAccessFunctionsDefaults extends SMoKEDialogWithEscape implements CallbackHBTable
{
    private static final long    serialVersionUID = 1063562865948179301L;
    private static final Logger  LOGGER = LogManager.getLogger();
    /**
     * Taken once when the dialog is created. Some methods call SmokeUtils.getDB() again instead of
     * using this field.
     */
    private DatabaseAccessLocal  db         = SmokeUtils.getDB();

    private HBPanel       contentPane;
    private HBButton             btnClose;
    /**
     * Kept as a field rather than a local so that loadFunctions can hide the group list while a
     * search filter is active and show it again afterwards.
     */
    private JScrollPane          spAccessFunctionGroups = new JScrollPane();
    private HBTable              tableGroups;
    private HBTable              tableFunctions;
   
    /**
     * These three labels are created here but their texts are rewritten by loadFunctions and the
     * selection callback each time the shown functions change.
     */
    private HBLabel              lblGroupDescription = new HBLabel("Group Description:");
    private HBLabel              lblFunctionDescription = new HBLabel("Function Description:");
    private HBLabel              lblAccessFunctions = new HBLabel("Access Functions");
    /**
     * When false, a double click toggles a function cell, and when true, a single click does. The
     * false default matches the Double Click radio button, which buildGUI selects.
     */
    private boolean              singleClick = false;
    private HBRadioButton        rdbtnDoubleClick;
    private HBRadioButton        rdbtnSingleClick;

    /**
     * This button and the next two are shown only to dev users, as decided in setupGUI.
     */
    private HBButton             btnSetAllToFalse = new HBButton("<html><center>Set All to<br>FALSE for an<br>Access Level...</html>");
    private HBButton             btnSetToTrue = new HBButton("<html><center>Set All to<br>TRUE for an<br>Access Level...</html>");
    private HBButton             btnUpdateAccesses = new HBButton("<html><center>Update Accesses</html>");
    
    /**
     * buildGUI must run before refresh, because refresh clears the tables that buildGUI creates.
     * setupGUI reads the user that the superclass constructor received.
     */
    public DialogAccessFunctionsDefaults(HBUser user)
    {
        super(user);
        
        buildGUI();
        setupGUI();
        refresh();
    }

    /**
     * User Access Level Checks and such..
     */
    private void setupGUI()
    {
        // Only these three buttons depend on the dev check. The "Apply All Accesses" button and
        // the Setup menu stay available to every user.
        boolean isDev = SystemAccess.userIsDev(user);
        btnSetAllToFalse.setVisible(isDev);
        btnSetToTrue.setVisible(isDev);
        btnUpdateAccesses.setVisible(isDev);
    }

    /**
     * Create the panel
     */
    private void buildGUI()
    {
        setTitle("Access Level Profiles & Defaults");
        setBounds(10, 10, 1900, 1000);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        // With a null layout, every component below is placed by fixed pixel bounds inside a
        // window sized 1900 by 1000.
        contentPane.setLayout(null);

        btnClose = new HBButton("Close");
        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        btnClose.setBounds(1670, 841, 202, 108);
        contentPane.add(btnClose);

        JScrollPane spAccessFunctions = new JScrollPane();
        spAccessFunctions.setBounds(425, 97, 1447, 580);
        contentPane.add(spAccessFunctions);

        // The VECTOR_ACCESS_FUNCTIONS index marks this table. The click and selection callbacks
        // compare against it to route events to the function-table logic.
        HBTableMetaData dataFunctions = AccessFunction.getMetaData(user, this, AccessFunction.VECTOR_ACCESS_FUNCTIONS, null);
        tableFunctions = new HBTable(dataFunctions);
        
        JMenuItem menuToggle = new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
        menuToggle.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The popup item only logs the X and Y position of the menu item itself and
                // changes no data.
                LOGGER.info(((JMenuItem)e.getSource()).getX() + " " + ((JMenuItem)e.getSource()).getY());
            }
        });
        tableFunctions.appendMenuItem(menuToggle);
        
        spAccessFunctions.setViewportView(tableFunctions);
        
        spAccessFunctionGroups.setBounds(20, 61, 381, 491);
        contentPane.add(spAccessFunctionGroups);

        // MDI_BASIC marks the group table, so doSomethingWhenTableIsSelected reloads functions
        // when a row of this table is selected.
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
        rdbtnDoubleClick.addActionListener(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent arg0)
            {
                setClickForToggle(false);
            }
        });
        rdbtnDoubleClick.setBounds(1773, 63, 99, 23);
        contentPane.add(rdbtnDoubleClick);
        
        rdbtnSingleClick = new HBRadioButton("Single Click");
        rdbtnSingleClick.setFont(new Font("Tahoma", Font.PLAIN, 14));
        rdbtnSingleClick.addActionListener(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent arg0)
            {
                setClickForToggle(true);
            }
        });
        rdbtnSingleClick.setBounds(1773, 45, 99, 18);
        contentPane.add(rdbtnSingleClick);

        // The ButtonGroup keeps the two radio buttons exclusive. setSelected does not fire action
        // listeners, so singleClick keeps its false default, which agrees with Double Click being
        // selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rdbtnDoubleClick);
        bg.add(rdbtnSingleClick);
        rdbtnDoubleClick.setSelected(true);
        
        btnSetToTrue.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                assignAllToAccessLevel();
            }
        });
        btnSetToTrue.setBounds(425, 841, 202, 108);
        contentPane.add(btnSetToTrue);
        
        HBButton btnapplyDefaultAccessfrom = new HBButton("<html><center>Apply All Accesses<br>from one Access Level<br>to another<br>Access Level...</html>");
        btnapplyDefaultAccessfrom.addActionListener(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent arg0)
            {
                applyDefaultsFromAnotherAccessLevel();
            }
        });
        btnapplyDefaultAccessfrom.setFontSize(16);
        btnapplyDefaultAccessfrom.setBounds(847, 841, 202, 108);
        contentPane.add(btnapplyDefaultAccessfrom);
        
        
        btnSetAllToFalse.addActionListener(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent arg0)
            {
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
        
        txtFilter = new JTextField();
        // Pressing Enter in the search field runs the same load as the Search button, and
        // loadFunctions reads the field's text itself.
        txtFilter.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    loadFunctions();
                }
            }
        });
        txtFilter.setBounds(73, 14, 327, 23);
        contentPane.add(txtFilter);
        txtFilter.setColumns(10);
        
        HBButton btnClearSearchResults = new HBButton("Clear Search Filter");
        btnClearSearchResults.addActionListener(new ActionListener() 
        {
            
            public void actionPerformed(ActionEvent arg0)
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
            public void actionPerformed(ActionEvent arg0)
            {
                loadFunctions();
            }
        });
        button_1.setFontSize(12);
        button_1.setBorderWidth(2);
        button_1.setBounds(425, 14, 202, 25);
        contentPane.add(button_1);
        
        btnUpdateAccesses.addActionListener(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent arg0)
            {
                updateAccesses();
            }
        });

        // The Setup menu opens the access level setup dialog. Nothing is reloaded here after that
        // dialog closes.
        JMenu miSetup = new JMenu("Setup");
        JMenuItem miSetupAccessLevels = new JMenuItem("Setup Access Levels");
        miSetupAccessLevels.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                setupAccessLevels();
            }
        });
        miSetup.add(miSetupAccessLevels);
        addMenuItem(miSetup);
    }
    
    /**
     * An empty filter makes loadFunctions take the group path again, which restores the group list
     * and reloads the selected group's functions.
     */
    protected void clearSearchFilter()
    {
        txtFilter.setText("");
        loadFunctions();
    }

    /**
     * The result message is shown whether the call succeeded or not, and refresh then reloads the
     * group table in both cases.
     */
    protected void updateAccesses()
    {
        boolean success = SystemAccess.updateFromSupport();
        if (success)
            JOptionPane.showMessageDialog(this, "Update successful!");
        else
            JOptionPane.showMessageDialog(this, "Update failed!");
        refresh();
    }

    /**
     * Copies all Access Functions of one Access Level to another Access Level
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
            JOptionPane.showMessageDialog(this, "<html>On the next screen, select the Access Level that you want to add<br>the Access Functions that '" + alFrom.getName() + "' has access to.");
            DialogAccessLevelSelector d2 = new DialogAccessLevelSelector(user);
            d2.setLocationRelativeTo(this);
            d2.setVisible(true);
            AccessLevel alTo = d2.getSelectedAccessLevel();
            if (alTo != null)
            {
                HashSet<Integer> functions = SmokeUtils.getDB().accessLevelFunctionsGetForAccessId(alFrom.getId());
                for (Integer functionId : functions)
                    SystemAccess.accessLevelFunctionAdd(alTo.getId(), functionId);
                // Reloading the table builds fresh rows from the database, so the table shows the
                // copied assignments without the in-memory objects being edited.
                loadFunctions();
                tableFunctions.updateUI();
            }
        }
    }

    /**
     * Removes all Access Level Function assignments
     */
    protected void removeAllAccessForLevel()
    {
        DialogAccessLevelSelector d = new DialogAccessLevelSelector(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);

        AccessLevel al = d.getSelectedAccessLevel();
        if (al != null)
        {
            // This deletion covers all functions for the level, whereas the loop below updates
            // only the rows shown, which are one group's functions or the current search results.
            db.accessLevelFunctionsDeleteAll(al.getId());
            int row = 0;
            if (al != null)
            {
                for (HBObject hbo : tableFunctions.getObjects())
                {
                    AccessFunction af = (AccessFunction) hbo;
                    af.removeAccessByLevel(al.getId());
                    tableFunctions.updateRow(row++, af);
                }
            }
        }
    }

    /**
     * Select an Access Level and all functions are assigned to the Access Level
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
     * Update the Access Levels in the system
     */
    private void setupAccessLevels()
    {
        DialogSetupAccessLevels d = new DialogSetupAccessLevels(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Filled by refresh and keyed by group id. The selection callback reads it to turn a
     * function's group id into a name. It stays null until refresh has run.
     */
    LinkedHashMap<Integer, AccessFunctionGroup> groups = null;
    private JTextField txtFilter;
    
    /**
     * Refresh the data on the dialog
     */
    private void refresh()
    {
        // Both tables are emptied first so that a repeated refresh, as after updateAccesses, does
        // not append duplicate rows.
        tableFunctions.clear();
        tableGroups.clear();
        // Dev users also get system groups. Other users get only the groups returned by
        // accessFunctionGroupGetAll.
        if (SystemAccess.userIsDev(user))
            groups = SmokeUtils.getDB().accessFunctionGroupGetAllIncludeSystem();
        else
            groups = db.accessFunctionGroupGetAll();
        
        for (AccessFunctionGroup group : groups.values())
            tableGroups.addRow(group);
        
        // Utils.selectFirstRow is asked to select the first group so that a group is selected
        // after each refresh.
        Utils.selectFirstRow(tableGroups);
    }

    /**
     * Load the functions when a group is selected
     */
    private void loadFunctions()
    {
        // A filter made only of spaces trims to length 0 and is treated as no filter, so the group
        // path is taken.
        String filter = txtFilter.getText().trim();
        if (filter.length() == 0)
            filter = null;
        
        tableFunctions.clear();
        if (filter == null)
        {
            spAccessFunctionGroups.setVisible(true);
            lblGroupDescription.setVisible(true);
            HBObject hbo = tableGroups.getSelectedObject();
            lblGroupDescription.setText("<html>Group Description:</html>");
            lblAccessFunctions.setText("<html>Access Functions</html>");
            // The labels are reset before the selection is checked. When no group is selected they
            // keep only their headings and the function table stays empty.
            lblFunctionDescription.setText("<html>Access Function Description:</html>");
            
            if (hbo != null)
            {
                AccessFunctionGroup afg = (AccessFunctionGroup) hbo;
                lblGroupDescription.setText("<html>Group Description:<br>" + afg.getGroupDescription() + "</html>");
                lblAccessFunctions.setText("<html>" + afg.getGroupName() + " Access Functions</html>");
                
                LinkedHashMap<Integer, AccessFunction> functions = db.accessFunctionsGetByGroupId(afg.getId());
                // The loaded map is stored on the group object, and its values fill the table in
                // the map's iteration order.
                afg.setAccessFunctions(functions);
                
                for (AccessFunction af : functions.values())
                    tableFunctions.addRow(af);
            }
        }
        else
        {
            // Search mode hides the group list and group description. The matches may come from
            // any group, so the group description would not apply.
            spAccessFunctionGroups.setVisible(false);
            lblGroupDescription.setVisible(false);
            lblAccessFunctions.setText("<html>Access Functions containing: " + filter + "</html>");
            LinkedHashMap<Integer, AccessFunction> functions = db.accessFunctionsGetByFilter(filter);
            for (AccessFunction af : functions.values())
                tableFunctions.addRow(af);
        }
    }

    
    
    /**
     * No action is taken after drag and drop on either table.
     */
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
    }

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
    {
        // A selection in the group table always reloads the function list. A selection in the
        // function table only updates the description label.
        if (table.getMetaDataIndex() == AccessFunctionGroup.MDI_BASIC)
        {
            loadFunctions();
        }
        else if (table.getMetaDataIndex() == AccessFunction.VECTOR_ACCESS_FUNCTIONS)
        {
            if (selectedObject != null)
            {
                AccessFunction af = (AccessFunction) selectedObject;
                AccessFunctionGroup afg = groups.get(af.getAccessFunctionGroupId());
                // When the function's group id is not a key in groups, the raw id is shown
                // instead. For example, group id 12 missing from the map gives "Access Group: 12".
                String groupName = afg != null ? afg.getGroupName() : String.valueOf(af.getAccessFunctionGroupId());
                lblFunctionDescription.setText("<html>Access Group: " + groupName + "<br>Access Function Description:<br>" + af.getDescription() + "</html>");
            }
            else
                lblFunctionDescription.setText("<html>Access Function Description:</html>");
        }
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
        // A double click toggles a cell only when double-click mode is active and the clicked
        // column is not column 0.
        if (table.getMetaDataIndex() == (AccessFunction.VECTOR_ACCESS_FUNCTIONS))
        {
            if (!singleClick)
            {
                int col = table.columnAtPoint(mouseEvent.getPoint());
                if (col != 0)                                               // Prevent modification of Access Function Name
                    toggleColumn(table, mouseEvent, selectedObject);
            }
        }
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject)
    {
        // In single-click mode every click on the function table goes to toggleColumn, including
        // clicks on column 0.
        if (table.getMetaDataIndex() == (AccessFunction.VECTOR_ACCESS_FUNCTIONS))
        {
            if (singleClick)
            {
                toggleColumn(table, mouseEvent, hbObject);
            }
        }
    }

    /**
     * Choose whether cells are toggled by a single or a double click.
     * 
     * @param singleClick
     *            true to toggle with a single click
     */
    private void setClickForToggle(boolean singleClick)
    {
        // Only the click callbacks read this flag, so it affects the next click and changes no
        // data.
        this.singleClick = singleClick;
    }
    

    /**
     * Toggle the row/column/value
     * 
     * @param table
     *            which hbtable to update
     * @param mouseEvent
     *            mouse coordinates for column
     * @param hbObject
     *            which row in the table
     */
    private void toggleColumn(HBTable table, MouseEvent mouseEvent, HBObject hbObject)
    {
        // The column under the mouse decides which access level is toggled. toggleAccessByColumn
        // returns the id of that level, and the id is kept so that defaultsWereChanged can report
        // it. updateUI repaints the table so the new value shows.
        int col = table.columnAtPoint(mouseEvent.getPoint());
        AccessFunction af = (AccessFunction) hbObject;
        int accessLevelChanged = af.toggleAccessByColumn(col);
        accessesChanged.add(accessLevelChanged);
        table.updateUI();
    }

    /**
     * Holds the ids of the access levels toggled by clicks in this dialog. It only grows, and a
     * repeated id is stored once. The bulk buttons and the copy action do not add to it.
     */
    private HashSet<Integer> accessesChanged = new HashSet<Integer>();
    /**
     * Returns true if any click in this dialog toggled the given access level, even if a later
     * click toggled the same cell back.
     */
    public boolean defaultsWereChanged(int access)
    {
        return accessesChanged.contains(access);
    }
}
