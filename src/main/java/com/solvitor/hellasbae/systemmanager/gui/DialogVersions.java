/*
 * Shows the versions from the global database in a table and lets the user add or edit them
 * through DialogVersionsEditor, or pick one when the dialog is opened in selection mode. Every
 * reload goes through loadVersions, which rebuilds the table and reselects a version by id,
 * falling back to the first row. The chosen version is kept in the version field. selectVersion
 * sets it and hides the dialog only after the version's stability check passes. close, a failed
 * check and a change of the load limit clear it, so getVersion returns null unless the last of
 * these actions was a successful selection.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/** 
*
* View Version Logs Dialog
*
*/

public class DialogVersions extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = -3376621267403033394L;
    /**
     * Used to list versions in loadVersions and also handed to the version editor.
     */
    private DatabaseAccessGlobal dbSM = null;
    /**
     * Result of the dialog, read by the caller through getVersion; null means nothing was chosen.
     */
    private Version version = null;

    private HBPanel contentPane;
    private HBTable tableVersions;

    private HBButton btnNewVersion;
    private HBButton btnEditVersion;
    private HBButton btnClose;
    private HBButton btnSelectVersion;
    private HBLabel lblVersions;

    private HBCheckBox cbLimit;

    public DialogVersions(HBUser user, DatabaseAccessGlobal dbGlobal) {
        // Defaults to non-selection mode, so the Select Version button stays hidden.
        this(user, dbGlobal, false);
    }
    
    public DialogVersions(HBUser user, DatabaseAccessGlobal dbGlobal, boolean selectVersion) {
        super(user);
        dbSM = dbGlobal;
        setTitle("Versions");
        setBounds(100, 100, 1401, 758);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        // With no layout manager, every component below is placed by absolute setBounds
        // coordinates, so resizing the dialog or a component means editing these numbers by hand.
        contentPane.setLayout(null);
        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(20, 39, 1215, 670);
        contentPane.add(scrollPane);
        
        // The dialog is passed along with the table metadata; as the CallbackHBTable it receives
        // the selection and double-click handling defined at the bottom of this class.
        tableVersions = new HBTable(Version.getMetaData(user, this, Version.MDI_BASIC));
        
        scrollPane.setViewportView(tableVersions);
        
        btnNewVersion = new HBButton("<html><center>New<br>Version</html>");
        btnNewVersion.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addVersion();
            }
        });
        btnNewVersion.setBounds(1245, 39, 127, 74);
        contentPane.add(btnNewVersion);
        
        btnEditVersion = new HBButton("<html><center>Edit<br>Version</html>");
        btnEditVersion.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editVersion();
            }
        });
        btnEditVersion.setBounds(1245, 124, 127, 74);
        contentPane.add(btnEditVersion);
        
        btnClose = new HBButton("Close");
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        btnClose.setBounds(1245, 635, 127, 74);
        contentPane.add(btnClose);
        
        btnSelectVersion = new HBButton("<html><Center>Select<br>Version</html>");
        btnSelectVersion.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectVersion();
            }
        });
        btnSelectVersion.setBounds(1245, 550, 127, 74);
        contentPane.add(btnSelectVersion);
        
        HBLabel lblNotConnectedToInternet = new HBLabel("NOT CONNECTED TO INTERNET. VIEWING LOCAL COPY!");
        lblNotConnectedToInternet.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblNotConnectedToInternet.setForeground(Color.RED);
        lblNotConnectedToInternet.setBounds(498, 11, 478, 24);
        // Connectivity is checked once, at construction; the warning does not update if the
        // connection changes while the dialog is open.
        lblNotConnectedToInternet.setVisible(!SmokeUtils.isConnectedToInternet());
        contentPane.add(lblNotConnectedToInternet);
        
        lblVersions = new HBLabel("Versions");
        lblVersions.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblVersions.setBounds(20, 11, 453, 24);
        contentPane.add(lblVersions);
        
        cbLimit = new HBCheckBox("Only load last 10 builds");
        cbLimit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                loadAmountChanged();
            }
        });
        // Starts checked, so the first load in the constructor fetches at most 10 versions.
        cbLimit.setSelected(true);
        cbLimit.setBounds(1042, 9, 193, 23);
        contentPane.add(cbLimit);
        
        // Only the button is hidden; a double-click on a row still calls selectVersion in either
        // mode.
        btnSelectVersion.setVisible(selectVersion);
        
        // No id to keep yet, so the first row, if any, ends up selected.
        loadVersions(null);
    }

    /**
     * Intent: load version based on filters
     * Pre: n/a
     * Post: n/a
     */
    protected void loadAmountChanged() {
        // Captured before the reload, because loadVersions clears the table and its selection.
        Version v = getSelectedVersion();
        
        // Drops any earlier choice, so getVersion reports null until selectVersion succeeds again.
        version = null;
        
        Integer idToSelect = null;
        if(v != null) {
            idToSelect = v.getId();
        }
        
        // If the selected version is still among the reloaded rows it is reselected; e.g. checking
        // the limit while an older version is selected drops that version from the list, so the
        // first row is selected instead.
        loadVersions(idToSelect);
    }

    /**
     * Intent: Select Version Button Pressed
     * Pre: n/a
     * Post: n/a
     */
    protected void selectVersion() {
        version = this.getSelectedVersion();
        if(version != null) {
            // verify that user selected a stable version correctly
            if(version.isStable(user, this, true, false, true)) {
                // Hiding the dialog returns control to the caller, which then reads the stored
                // choice through getVersion.
                setVisible(false);
            } else {
                // A failed check leaves no result and keeps the dialog open for another choice.
                version = null;
            }
        } else {
            JOptionPane.showMessageDialog(this, "Must select a version.");
        }
    }
    
    /**
     * Called when a version row is selected, enables the edit version button only while a row is selected.
     */
    protected void versionSelected() {
        // getSelectedRow is -1 when no row is selected, which disables the button.
        btnEditVersion.setEnabled(tableVersions.getSelectedRow() > -1);
    }

    /**
     * Returns null when no row is selected; the cast holds because loadVersions adds only Version
     * rows.
     */
    private Version getSelectedVersion() {
        Version v = null;
        HBObject hbo = tableVersions.getSelectedObject();
        if(hbo != null) {
            v = (Version) hbo;
        }
        return v;
    }

    /**
     * Intent: Edit Version
     * Pre: n/a
     * Post: n/a
     */
    protected void editVersion() {
        Version v = getSelectedVersion();
        if(v != null) {
            // Uses different isStable flags than selectVersion; the editor opens only if this
            // check passes.
            if(v.isStable(user, this, false, false, false)) {
                loadVersionEditor(v);
            }
        } else {
            JOptionPane.showMessageDialog(this, "Must select a version.");
        }
    }

    protected void addVersion() {
        // Passing null opens the editor without an existing version.
        loadVersionEditor(null);
    }

    /**
     * Intent: Load new Version Dialog
     * Pre: Version or Null
     * Post: n/a
     * @param version
     */
    private void loadVersionEditor(Version version) {
        // The editor receives both this dialog's database access and the global database from
        // SmokeUtils.
        DialogVersionsEditor d = new DialogVersionsEditor(user, version, dbSM, SmokeUtils.getDatabaseGlobal());
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        
        // An id of -1 or lower leaves the table untouched; any other id reloads the list and
        // selects that version's row.
        if(d.getVersionId() > -1) {
            loadVersions(d.getVersionId());
        }
    }

    /**
     * Intent: Load versions into table
     * Pre: Id to set selected row to
     * Post: row gets selected
     * @param idToSelect
     */
    private void loadVersions(Integer idToSelect) {
        // Cleared first so that rows from the previous load are not duplicated.
        tableVersions.clear();
        
        // Stays null when the box is unchecked and is passed to versionGet as the limit.
        Integer limit = null;
        if(cbLimit.isSelected()) {
            limit = 10;
        }
        
        // LinkedHashMap iteration keeps the order versionGet inserted, so rows appear in that
        // order.
        LinkedHashMap<Integer, Version> versions = dbSM.versionGet(true, limit);
        
        Integer rowToSelect = null;
        int i = 0;
        for(Version v: versions.values()) {
            tableVersions.addRow(v);
            
            // Compared with equals rather than ==, because boxed Integer ids outside the small
            // cached range, such as 500, are different objects even when equal.
            if(idToSelect != null && v.getId().equals(idToSelect)) {
                rowToSelect = i;
            }
            i++;
        }
    
        // Falls back to the first row when the wanted id is absent or none was given; an empty
        // result selects nothing.
        if(rowToSelect != null) {
            Utils.selectRow(tableVersions, rowToSelect);
        } else if(tableVersions.getRowCount() > 0) {
            Utils.selectRow(tableVersions, 0);
        }
    }

    @Override
    protected void close() {
        // Clearing the result tells the caller that the dialog was dismissed without a choice.
        version = null;
        setVisible(false);
    }
    
    /**
     * Null unless selectVersion succeeded and nothing has cleared the choice since.
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Should not need to do anything here yet
     */
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable hbTable, MouseEvent mouseEvent, HBObject hbSelectedObject) { }

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
        // Keeps the Edit button enabled only while a row is selected.
        versionSelected();
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        // Double-clicking acts like the Select Version button, including its stability check.
        selectVersion();
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
}
