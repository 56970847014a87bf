/*
 * Displays one trace record and a table of its log entries. The header shows the trace's id, time,
 * initiating user, tab and transaction ids, total, closed status and flag. The constructor needs a
 * non-null trace, because buildGUI reads its id for the title and also creates the log table. With
 * a user present, setupGUI copies the trace's fields into the labels, and loadLogs fills the table
 * from the database. Buttons open the linked tab or transaction in their own viewer dialogs, or
 * toggle the flag; the new flag is written to the trace table and shown in the label straight
 * away.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The Class DialogViewTraceDetails.
 */
public class DialogViewTraceDetails extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = -8736366151347911516L;

    /**
     * Database handle obtained once at construction and shared by viewTab, flagTraceLog and
     * loadLogs.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();

    /**
     * The record being shown; flagTraceLog changes its flag in place.
     */
    private Trace trace = null;
    /**
     * Created in buildGUI rather than setupGUI, so it exists even when no user is supplied.
     */
    private HBTable tableLogs = null;

    private HBLabel lblTraceLogCount = new HBLabel("Trace Log Count: ");
    /**
     * Shows YES or NO; updateFlaggedLabel sets its colour.
     */
    private HBLabel lblFlag = new HBLabel("");
    /**
     * setupGUI disables this when the trace has no tab id, so the button cannot start viewTab with
     * a null id.
     */
    private HBButton btnViewTab = new HBButton("View Tab");
    /**
     * setupGUI disables this when the trace has no transaction id, for the same reason as the tab
     * button.
     */
    private HBButton btnViewTransaction = new HBButton("View Transaction");
    private HBLabel lblDateTime = new HBLabel("");
    private HBLabel lblInitiator = new HBLabel("");
    private HBLabel lblTabId = new HBLabel("");
    private HBLabel lblTransactionId = new HBLabel("");
    /**
     * Holds a three-line HTML message centred within its tall bounds; setupGUI sets both the text
     * and the colour.
     */
    private HBLabel lblClosedProperly = new HBLabel("");;
    private HBLabel lblTraceId = new HBLabel("");
    private HBLabel lblTransactionTotal = new HBLabel("");

    /**
     * Instantiates a new dialog view trace details.
     *
     * @param user  the user
     * @param trace the trace
     */
    public DialogViewTraceDetails(HBUser user, Trace trace) {

        super(user);

        this.trace = trace;

        buildGUI();

        // Without a user only the bare layout is built.
        if (user != null) {

            setupGUI();
        }
    }

    /**
     * Setup GUI.
     */
    private void setupGUI() {

        // A closed trace shows a green confirmation; any other trace shows a red warning in
        // capitals.
        if (trace.isClosed()) {

            lblClosedProperly.setText("<html><center>Transaction<br>Closed<br>Properly.</html>");
            lblClosedProperly.setForeground(Constants.GREEN);
        }
        else {

            lblClosedProperly.setText("<html><center>TRANSACTION<br>NOT CLOSED<br>PROPERLY!</html>");
            lblClosedProperly.setForeground(Constants.RED);
        }

        lblTraceId.setText(String.valueOf(trace.getId()));
        // The trace time is passed to the shared full date-and-time format as epoch milliseconds.
        lblDateTime.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(trace.getDateTime().getMillis()));
        // The initiator is resolved from the trace's user id through SMoKEMetaData and shown by
        // its toString.
        lblInitiator.setText(SMoKEMetaData.getUserById(trace.getUser()).toString());

        // Without a tab id the label reads N/A and View Tab is disabled; the transaction id below
        // follows the same rule.
        if (trace.getTabId() != null) {

            lblTabId.setText(String.valueOf(trace.getTabId()));
        }
        else {

            lblTabId.setText("N/A");
            btnViewTab.setEnabled(false);
        }

        if (trace.getTransactionId() != null) {

            lblTransactionId.setText(String.valueOf(trace.getTransactionId()));
        }
        else {

            lblTransactionId.setText("N/A");
            btnViewTransaction.setEnabled(false);
        }

        // BooleanUtils.toStringYesNo yields yes or no, upper-cased here to YES or NO;
        // updateFlaggedLabel then sets the same text along with its colour.
        lblFlag.setText(BooleanUtils.toStringYesNo(trace.isFlagged()).toUpperCase());

        // A null total reads UNKNOWN rather than being formatted as currency.
        if (trace.getTotal() != null) {

            lblTransactionTotal.setText(Constants.CURRENCY.format(trace.getTotal()));
        }
        else {

            lblTransactionTotal.setText("UNKNOWN");
        }

        updateFlaggedLabel();

        loadLogs();
    }

    /**
     * Builds the GUI.
     */
    private void buildGUI() {

        setTitle("View Trace #" + trace.getId());
        setBounds(1, 1, 1900, 763);

        final HBPanel contentPane = new HBPanel(new Object());
        // Null layout: every component is placed by the absolute pixel bounds below.
        contentPane.setLayout(null);
        this.setContentPane(contentPane);

        final HBButton btnClose = new HBButton("Close");
        btnClose.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent arg0) {

                close();
            }
        });
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
        btnClose.setBounds(1715, 665, 156, 50);
        contentPane.add(btnClose);

        // The log table fills the band between the header rows, which end near y=130, and the
        // Close button at y=665.
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(20, 138, 1851, 516);
        contentPane.add(scrollPane);
        tableLogs = new HBTable(TraceLog.getMetaData(user, this, TraceLog.MDI_BASIC));
        scrollPane.setViewportView(tableLogs);

        // Header values start at x=222, beside right-aligned captions that end near x=211, with
        // one 30-pixel row each at y=10, 40 and 70.
        lblTraceId.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblTraceId.setHorizontalAlignment(SwingConstants.LEFT);
        lblTraceId.setBounds(222, 10, 127, 30);
        contentPane.add(lblTraceId);

        lblDateTime.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblDateTime.setHorizontalAlignment(SwingConstants.LEFT);
        lblDateTime.setBounds(222, 40, 295, 30);
        contentPane.add(lblDateTime);

        lblInitiator.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblInitiator.setHorizontalAlignment(SwingConstants.LEFT);
        lblInitiator.setBounds(222, 70, 684, 30);
        contentPane.add(lblInitiator);

        lblTabId.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblTabId.setHorizontalAlignment(SwingConstants.LEFT);
        lblTabId.setBounds(1540, 40, 118, 30);
        contentPane.add(lblTabId);

        lblTransactionId.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblTransactionId.setHorizontalAlignment(SwingConstants.LEFT);
        lblTransactionId.setBounds(1540, 70, 118, 30);
        contentPane.add(lblTransactionId);

        lblClosedProperly.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblClosedProperly.setHorizontalAlignment(SwingConstants.CENTER);
        lblClosedProperly.setBounds(872, 11, 296, 117);
        contentPane.add(lblClosedProperly);

        lblTraceLogCount.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblTraceLogCount.setHorizontalAlignment(SwingConstants.LEFT);
        lblTraceLogCount.setBounds(20, 100, 331, 30);
        contentPane.add(lblTraceLogCount);

        HBLabel label = new HBLabel("Trace ID:");
        label.setFont(new Font("Dialog", Font.PLAIN, 25));
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setBounds(78, 10, 133, 30);
        contentPane.add(label);

        HBLabel label_1 = new HBLabel("Date & Time:");
        label_1.setFont(new Font("Dialog", Font.PLAIN, 25));
        label_1.setHorizontalAlignment(SwingConstants.RIGHT);
        label_1.setBounds(56, 40, 156, 30);
        contentPane.add(label_1);

        HBLabel label_2 = new HBLabel("Initiator:");
        label_2.setFont(new Font("Dialog", Font.PLAIN, 25));
        label_2.setHorizontalAlignment(SwingConstants.RIGHT);
        label_2.setBounds(79, 70, 133, 30);
        contentPane.add(label_2);

        // Right-hand captions are right-aligned between x=1298 and 1530 and their values start at
        // x=1540. The action buttons at x=1668 share the rows at y=40, 70 and 100.
        HBLabel label_3 = new HBLabel("Tab ID:");
        label_3.setFont(new Font("Dialog", Font.PLAIN, 25));
        label_3.setHorizontalAlignment(SwingConstants.RIGHT);
        label_3.setBounds(1298, 40, 232, 30);
        contentPane.add(label_3);

        HBLabel label_4 = new HBLabel("Transaction ID:");
        label_4.setFont(new Font("Dialog", Font.PLAIN, 25));
        label_4.setHorizontalAlignment(SwingConstants.RIGHT);
        label_4.setBounds(1298, 70, 232, 30);
        contentPane.add(label_4);

        btnViewTab.setBorderWidth(2);
        btnViewTab.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                viewTab();
            }
        });
        btnViewTab.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnViewTab.setBounds(1668, 40, 203, 30);
        contentPane.add(btnViewTab);

        btnViewTransaction.setBorderWidth(2);
        btnViewTransaction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                viewTransaction();
            }
        });
        btnViewTransaction.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnViewTransaction.setBounds(1668, 70, 203, 30);
        contentPane.add(btnViewTransaction);

        // Each press flips the flag and saves it through flagTraceLog.
        final HBButton btnToggleFlagOn = new HBButton("Toggle Flag");
        btnToggleFlagOn.setBorderWidth(2);
        btnToggleFlagOn.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {

                flagTraceLog();
            }
        });
        btnToggleFlagOn.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnToggleFlagOn.setBounds(1668, 100, 203, 30);
        contentPane.add(btnToggleFlagOn);

        final HBLabel lblFlagged = new HBLabel("Flagged:");
        lblFlagged.setHorizontalAlignment(SwingConstants.RIGHT);
        lblFlagged.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblFlagged.setBounds(1298, 100, 232, 30);
        contentPane.add(lblFlagged);

        lblFlag.setHorizontalAlignment(SwingConstants.LEFT);
        lblFlag.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblFlag.setBounds(1540, 100, 118, 30);
        contentPane.add(lblFlag);

        final HBLabel lblBuildNumber_1 = new HBLabel("");
        lblBuildNumber_1.setHorizontalAlignment(SwingConstants.LEFT);
        lblBuildNumber_1.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblBuildNumber_1.setBounds(1050, 109, 118, 25);
        contentPane.add(lblBuildNumber_1);

        HBLabel label_3_1 = new HBLabel("Transaction Total:");
        label_3_1.setHorizontalAlignment(SwingConstants.RIGHT);
        label_3_1.setFont(new Font("Dialog", Font.PLAIN, 25));
        label_3_1.setBounds(1298, 10, 232, 30);
        contentPane.add(label_3_1);

        lblTransactionTotal.setHorizontalAlignment(SwingConstants.LEFT);
        lblTransactionTotal.setFont(new Font("Dialog", Font.PLAIN, 25));
        lblTransactionTotal.setBounds(1540, 10, 250, 30);
        contentPane.add(lblTransactionTotal);
    }

    /**
     * Update flag label.
     */
    private void updateFlaggedLabel() {

        // Red marks a flagged trace and green an unflagged one; the text is YES or NO either way.
        if (trace.isFlagged()) {

            lblFlag.setText(BooleanUtils.toStringYesNo(trace.isFlagged()).toUpperCase());
            lblFlag.setForeground(Constants.RED);
        }
        else {

            lblFlag.setText(BooleanUtils.toStringYesNo(trace.isFlagged()).toUpperCase());
            lblFlag.setForeground(Constants.GREEN);
        }
    }

    /**
     * View tab.
     */
    protected void viewTab() {

        // Only the first tab in the returned list is opened; a null or empty result shows a
        // message naming the tab id instead.
        LinkedList<Tab> tabs = db.loadOpenTabWithDetails(trace.getTabId(), false, true, false);
        if (tabs != null && tabs.size() > 0) {

            Tab tab = tabs.get(0);
            DialogTabViewer d = new DialogTabViewer(user, tab, null);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        }
        else {

            JOptionPane.showMessageDialog(this,"Could not locate tab #" + trace.getTabId() + "!");
        }
    }

    /**
     * Flag trace log.
     */
    protected void flagTraceLog() {

        // The in-memory flag is flipped before the statement is built, because the statement reads
        // the new value. Example: an unflagged trace with id 42 becomes flagged, toInteger gives
        // 1, the statement sets flagged = 1 where id = 42, and the label turns to a red YES.
        trace.flag(!trace.isFlagged());
        int flaggedInt = BooleanUtils.toInteger(trace.isFlagged());
        db.executeUpdateOrDelete("update trace set flagged = " + flaggedInt + " where id = " + trace.getId());
        updateFlaggedLabel();
    }

    /**
     * View transaction.
     */
    protected void viewTransaction() {

        // Looks up the transaction through SmokeUtils by the trace's transaction id; a null result
        // shows a message instead of a viewer.
        Transaction trans = SmokeUtils.getTransactionById(trace.getTransactionId());

        if (trans != null) {

            DialogTransactionViewer d = new DialogTransactionViewer(user, trans);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        }
        else {

            JOptionPane.showMessageDialog(this,"Could not locate transaction #" + trace.getTransactionId() + "!");
        }
    }

    /**
     * Load logs.
     */
    private void loadLogs() {

        // Clearing first keeps rows from an earlier load out of the table.
        tableLogs.clear();

        LinkedList<TraceLog> logs = db.getTraceLogs(trace.getId());

        // A null list is reported in the count label as nothing located; an empty list shows a
        // count of 0 and no rows.
        if (logs != null) {

            lblTraceLogCount.setText("Trace Log Count: " + logs.size());

            // Rows appear in the order the database call returns them.
            for (TraceLog log : logs) {

                tableLogs.addRow(log);
            }
        }
        else {

            lblTraceLogCount.setText("Trace Log Count: NOTHING LOCATED!");
        }
    }

    /**
     * Table events are not handled; these empty overrides only satisfy CallbackHBTable.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
