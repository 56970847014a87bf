/*
 * Shows the update history of the current store as a table of StationUpdateSchedule rows. For the
 * selected row it shows the version's description, release date, store update date and resolved
 * issue reports. The row-limit field and the "only latest" checkbox both call refresh, which
 * remembers the selected version id and reloads through loadAllVersions. That method can collapse
 * the rows to one per version before it reselects the remembered version. Each row selection calls
 * loadIssues to fill the detail panel. A double-click or the button opens the selected version's
 * release notes.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/** 
*
* View Version Logs Dialog for Stores
*
*/

public class DialogVersionsForStore extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = 3948297109468502448L;
    private DatabaseAccessGlobal dbGlobal = null;

    private HBPanel contentPane;
    private HBTable table;
    /**
     * When set, rows are collapsed to one per version id in loadAllVersions; the flag is also
     * passed to the database query.
     */
    private HBCheckBox cbOnlyShowLatestUpdate = new HBCheckBox("If Same Version was updated multiple times, only show latest");

    private HBButton btnClose;
    private HBButton btnViewReleaseNotes;
    private HBLabel lblVersions;
    private HBLabel lblVersion = new HBLabel(" ");
    private HBLabel lblReleaseDate = new HBLabel(" ");
    private HBLabel lblStoreUpdatedDate = new HBLabel(" ");
    
    private JScrollPane spIssueReports = new JScrollPane();
    private HBTable tableIssueReports;

    /**
     * Its validateInteger result is the row limit for the query; a failure is caught in
     * loadAllVersions.
     */
    private HBTextField txtLimit = new HBTextField("Limit Results Field", 1, null, true, false, true);
    private JTextArea txtDescription = new JTextArea();
    /**
     * Replaces the updated-on line for rows after the first one that have no update date.
     */
    private HBLabel lblUpdateSkipped = new HBLabel(true, "<center>Update skipped and was applied in the next update. No worries here!");
    private HBLabel lblIssueReports = new HBLabel(true, "<center>Issue Reports Resolved in Version");

    /**
     * versionToLoad is the version id whose row should be selected first; null selects the first
     * row.
     */
    public DialogVersionsForStore(HBUser user, DatabaseAccessGlobal dbGlobal, Integer versionToLoad) {
        super(user);
        this.dbGlobal = dbGlobal;

        buildGUI();
        
        // Without a user, the checkbox is not linked to its property and no rows are loaded.
        if(user != null) {
            // Linked before the first load, which reads the checkbox state.
            cbOnlyShowLatestUpdate.setProperty("PROPERTY_VERSION_ONLY_SHOW_LATEST", true);
            loadAllVersions(versionToLoad);
        }
    }
    
    private void buildGUI() {
        setTitle("Versions");
        setBounds(100, 100, 1831, 769);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        contentPane.setLayout(null);
        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(20, 39, 777, 670);
        contentPane.add(scrollPane);
        
        table = new HBTable(StationUpdateSchedule.getMetaData(user, this, StationUpdateSchedule.MDI_BASIC));
        
        scrollPane.setViewportView(table);
        
        btnClose = new HBButton("Close");
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                close();
            }
        });
        btnClose.setBounds(1603, 635, 190, 74);
        contentPane.add(btnClose);
        
        btnViewReleaseNotes = new HBButton("View<br>Release<br>Notes");
        btnViewReleaseNotes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewReleaseNotes();
            }
        });
        btnViewReleaseNotes.setBounds(1603, 176, 190, 190);
        contentPane.add(btnViewReleaseNotes);
        
        lblVersions = new HBLabel("Versions");
        lblVersions.setFontSize(18);
        lblVersions.setBounds(20, 11, 453, 24);
        contentPane.add(lblVersions);
        
        spIssueReports.setBounds(807, 510, 786, 199);
        contentPane.add(spIssueReports);
        
        tableIssueReports = new HBTable(IssueReport.getMetaData(user, this, IssueReport.MDI_FOR_RELEASE));
        spIssueReports.setViewportView(tableIssueReports);
        
        lblVersion.setFontSize(35);
        lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
        lblVersion.setBounds(807, 39, 786, 56);
        contentPane.add(lblVersion);
        
        lblReleaseDate.setHorizontalAlignment(SwingConstants.RIGHT);
        lblReleaseDate.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblReleaseDate.setBounds(1022, 106, 329, 24);
        contentPane.add(lblReleaseDate);
        
        lblStoreUpdatedDate.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStoreUpdatedDate.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblStoreUpdatedDate.setBounds(1022, 141, 329, 24);
        contentPane.add(lblStoreUpdatedDate);
        
        HBLabel lblOnlyLoadThis = new HBLabel("Versions");
        lblOnlyLoadThis.setText("Show the last ");
        lblOnlyLoadThis.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblOnlyLoadThis.setBounds(558, 11, 120, 24);
        contentPane.add(lblOnlyLoadThis);
        
        HBLabel lblUpdates = new HBLabel("Versions");
        lblUpdates.setText("Updates");
        lblUpdates.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblUpdates.setBounds(733, 11, 64, 24);
        contentPane.add(lblUpdates);
        
        txtLimit.setHorizontalAlignment(SwingConstants.CENTER);
        txtLimit.setFont(new Font("Tahoma", Font.PLAIN, 18));
        // Default limit, so the initial load shows the last 10 updates.
        txtLimit.setText("10");
        txtLimit.setBounds(676, 8, 50, 27);
        contentPane.add(txtLimit);
        txtLimit.setColumns(10);
        
        JScrollPane scrollPane_2 = new JScrollPane();
        scrollPane_2.setBounds(807, 176, 786, 297);
        contentPane.add(scrollPane_2);
        
        txtDescription.setFont(new Font("Monospaced", Font.PLAIN, 18));
        txtDescription.setWrapStyleWord(true);
        txtDescription.setLineWrap(true);
        scrollPane_2.setViewportView(txtDescription);
        
        cbOnlyShowLatestUpdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        cbOnlyShowLatestUpdate.setBounds(812, 8, 453, 27);
        contentPane.add(cbOnlyShowLatestUpdate);
        
        lblIssueReports.setFontSize(18);
        lblIssueReports.setHorizontalAlignment(SwingConstants.CENTER);
        lblIssueReports.setBounds(807, 485, 786, 24);
        contentPane.add(lblIssueReports);
        
        lblUpdateSkipped.setHorizontalAlignment(SwingConstants.CENTER);
        lblUpdateSkipped.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblUpdateSkipped.setBounds(807, 141, 786, 24);
        contentPane.add(lblUpdateSkipped);
        // Every key release reloads from the database, even for keys that do not change the text;
        // text that validateInteger rejects ends in the error handler of loadAllVersions.
        txtLimit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                refresh();
            }
        });
    }

    protected void refresh() {
        // Remembers the version id rather than the row, so the same version can be found again
        // after the rows are collapsed or expanded.
        Version v = this.getSelectedVersion();
        
        Integer versionId = null;
        if(v != null) {
            versionId = v.getId();
        }
        loadAllVersions(versionId);
    }

    private Version getSelectedVersion() {
        Version v = null;
        // The version comes from the selected update row; null when no row is selected.
        StationUpdateSchedule sus = this.getSelectedUpdate();
        if(sus != null) {
            v = sus.getVersion();
        }
        return v;
    }

    private StationUpdateSchedule getSelectedUpdate() {
        StationUpdateSchedule sus = null;
        
        HBObject hbo = table.getSelectedObject();
        if(hbo != null) {
            sus = (StationUpdateSchedule) hbo;
        }
        return sus;
    }

    protected void viewReleaseNotes() {
        Version v = getSelectedVersion();
        if(v != null) {
            v.loadReleaseNotes();
        } else {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }
    
    private void loadIssues() {
        // Both the update row and its version are needed; without them only the "must select"
        // message can be shown.
        StationUpdateSchedule sus = getSelectedUpdate();
        Version version = getSelectedVersion();
        if(sus != null && version != null) {
            txtDescription.setText(version.getDescription());
            txtDescription.setCaretPosition(0);
            txtDescription.setEditable(false);
            lblVersion.setText(true, "<center>" + SMoKEMetaData.getSystemName() + " " + version.getVersion());
            lblReleaseDate.setText("Release Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(version.getReleaseDate().getMillis()));
            // Visibility and colour are reset on every selection, because an earlier selection may
            // have hidden this label or turned it yellow.
            lblStoreUpdatedDate.setFontColorToGreen();
            lblStoreUpdatedDate.setVisible(true);
            lblUpdateSkipped.setVisible(false);
            
            // A row with an update date shows that date. A row without one is shown as pending
            // when it is the first row and as skipped otherwise; e.g. a missing date on the third
            // row shows the skipped notice.
            if(sus.getUpdatedOn() != null) {
                lblStoreUpdatedDate.setText("Updated On: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(sus.getUpdatedOn().getMillis()));
            } else {
                if(table.getSelectedRow() == 0) {
                    lblStoreUpdatedDate.setText("Update Not Completed Yet!");
                    lblStoreUpdatedDate.setFontColorToYellow();
                } else {
                    lblStoreUpdatedDate.setVisible(false);
                    lblUpdateSkipped.setVisible(true);
                    lblUpdateSkipped.setFontColorToGreen();
                }
            }
            
            // Cleared first so issues from the previously selected version do not remain.
            tableIssueReports.clear();
            for(IssueReport issue : version.getIssueReportsByOrder().values()) {
                tableIssueReports.addRow(issue);
            }

            // With zero issues, both the heading and the issue table are hidden.
            int count = tableIssueReports.getRowCount();
            if(count > 0) {
                lblIssueReports.setText(true, "<center>" + count + " Issue Reports Resolved in Version [See Release Notes for more Information.]");
                lblIssueReports.setVisible(true);
                spIssueReports.setVisible(true);
            } else {
                lblIssueReports.setVisible(false);
                spIssueReports.setVisible(false); 
            }
            
            LOGGER.info(tableIssueReports.getRowCount());
        } else if(table.getSelectedRow() != -1) {
            // A selection event with no row selected, such as during a table clear, skips this
            // branch.
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }

    private void loadAllVersions(Integer versionIdToLoad) {
        try {
            // Validated before the table is cleared, so an invalid limit leaves the current rows
            // in place.
            Integer limit = txtLimit.validateInteger();
            table.clear();
            
            // Queries only the updates of the store returned by SmokeUtils.getStoreId.
            LinkedList<StationUpdateSchedule> updatesAll = dbGlobal.stationUpdateScheduleGetForStore(SmokeUtils.getStoreId(), limit, cbOnlyShowLatestUpdate.isSelected());

            LinkedHashMap<Integer, StationUpdateSchedule> updates = new LinkedHashMap<Integer, StationUpdateSchedule>();
            
            // Keeps one update per version id. An update with a date replaces a stored one without
            // a date. Between two dated updates the later date wins. An undated update never
            // replaces a stored one. E.g. for version 7 the sequence undated A, B dated on the
            // 5th, C dated on the 3rd keeps B.
            if(cbOnlyShowLatestUpdate.isSelected()) {
                for(StationUpdateSchedule update: updatesAll) {
                    StationUpdateSchedule sus = updates.get(update.getVersionId());
                    if(sus == null) {
                        updates.put(update.getVersionId(), update);
                    } else {
                        if(sus.getUpdatedOn() != null && update.getUpdatedOn() != null) {
                            if(sus.getUpdatedOn().isBefore(update.getUpdatedOn())) {
                                updates.put(update.getVersionId(), update);
                            }
                        } else if(update.getUpdatedOn() != null) {
                            // want to add to list
                            updates.put(update.getVersionId(), update);
                        }
                    }
                }
                
                // A LinkedHashMap keeps each key's first insertion position even when its value is
                // replaced, so the collapsed rows follow the order in which each version first
                // appeared in the fetched list.
                updatesAll = new LinkedList<StationUpdateSchedule>();
                for(StationUpdateSchedule v: updates.values()) {
                    updatesAll.add(v);
                }
            }
            
            Integer rowToSelect = null;
            int i = 0;
            for(StationUpdateSchedule v: updatesAll) {
                table.addRow(v);
                
                // When several rows share the wanted version (collapsing off), rowToSelect is
                // overwritten each time, so the last matching row is selected.
                if(versionIdToLoad != null && v.getVersionId().equals(versionIdToLoad)) {
                    rowToSelect = i;
                }
                i++;
            }
            
            // Falls back to the first row if the version is absent; an empty list selects nothing.
            if(rowToSelect != null) {
                Utils.selectRow(table, rowToSelect);
            } else if(table.getRowCount() > 0) {
                Utils.selectFirstRow(table);
            }
            
        } catch (ExceptionSaveProblem e) {
            // Any ExceptionSaveProblem from the limit check or the query is shown as an error
            // message.
            Utils.showMessageError(e);
        }
    }
    
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
        // Each selection change reloads the detail panel through loadIssues.
        loadIssues();
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        // Double-clicking a row opens the release notes, the same as the View Release Notes
        // button.
        viewReleaseNotes();
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
}
