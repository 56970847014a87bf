/*
 * Shows the safe transactions between a start and an end date, filtered by four type checkboxes,
 * and offers New, Edit and Remove actions on them. The constructor builds the widgets, wires the
 * two date panels and every checkbox to the same reload, then loads the table once. Each reload
 * reads both dates and the checked type codes, asks the database for matching transactions and
 * replaces every table row. New and edit open the edit dialog and then patch the table in place;
 * removal deletes the selected row from the table and then from the database.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.SafeTransaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogSafeTransactions extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange,
        CallbackHBTable {
    private static final long serialVersionUID = -958592172050036860L;

    private final HBPanel contentPanel = new HBPanel(new Object());

    private HBTable tableSafeTransactions;
    private HBButton btnEdit;
    /**
     * Both panels' dates are overwritten in setupGUI, so these initial values only matter until
     * the constructor finishes.
     */
    private PanelDateComponent startPanel = new PanelDateComponent("Start", new DateTime(), true, true, false),
            endPanel = new PanelDateComponent("End", null, true, true, true);

    private HBCheckBox chckbxDeposit = new HBCheckBox("Deposit"),
            chckbxWithdraw = new HBCheckBox("Withdraw"),
            chckbxExpense = new HBCheckBox("Expense"),
            chckbxPayroll = new HBCheckBox("Payroll");

    /**
     * Maps database type code to its checkbox; insertion order keeps the codes ascending when the
     * filter string is built, and the map stays empty until setupGUI fills it.
     */
    private LinkedHashMap<Integer, HBCheckBox> checkBoxes = new LinkedHashMap<>();
    private final HBButton btnRemoveSafetransaction = new HBButton(
            "<html><center>Remove<br>Safe<br>Transaction</html>");

    /**
     * A null start or end falls back to the current time, so a dialog opened with no dates shows
     * both panels set to now.
     */
    public DialogSafeTransactions(HBUser user, DateTime start, DateTime end) {
        super(user);
        if (start == null) {
            start = new DateTime();
        }
        if (end == null) {
            end = new DateTime();
        }

        // buildGUI must run first because it creates the table that refresh fills, and setupGUI
        // must run before refresh because it fills the checkBoxes map; an empty map would query
        // with no type codes.
        buildGUI();
        setupGUI(start, end);

        refresh();
    }

    private void setupGUI(DateTime start, DateTime end) {
        // Only the end panel gets setAllowFutureDateTimes; the start panel is left without it.
        endPanel.setAllowFutureDateTimes();
        startPanel.setDate(start);
        endPanel.setDate(end);
        // Date edits in either panel call back into datesWereChanged, which reloads the table.
        startPanel.setCallback(this);
        endPanel.setCallback(this);

        // All four types start checked so the first load includes every type.
        chckbxDeposit.setSelected(true);
        chckbxWithdraw.setSelected(true);
        chckbxExpense.setSelected(true);
        chckbxPayroll.setSelected(true);

        // Keys are the transaction type codes used in the database query
        // @formatter:off
        checkBoxes.put(0, chckbxDeposit);
        checkBoxes.put(1, chckbxWithdraw);
        checkBoxes.put(2, chckbxExpense);
        checkBoxes.put(3, chckbxPayroll);
        // @formatter:on

        for (HBCheckBox cb : checkBoxes.values()) {
            // Toggling any checkbox reloads the table immediately with the new set of codes.
            cb.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    refresh();
                }
            });
        }
    }

    private void buildGUI() {
        setTitle("Safe Transactions");
        setBounds(100, 100, 1804, 905);

        // With a null layout every child is placed by its absolute setBounds values inside the
        // 1804 by 905 window.
        contentPanel.setLayout(null);
        setContentPane(contentPanel);

        {
            HBButton btnCancel = new HBButton("Close");
            btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
            btnCancel.setBounds(1628, 730, 144, 119);
            contentPanel.add(btnCancel);
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    close();
                }
            });
        }
        {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setBounds(27, 92, 1580, 757);
            contentPanel.add(scrollPane);

            {
                // This dialog is passed as the table callback, so table events reach the
                // doSomethingWhen handlers below; multiple selection is enabled even though edit
                // and remove act only on getSelectedObject.
                HBTableMetaData data = SafeTransaction.getMetaData(user, this, SafeTransaction.MDI_BASIC);
                data.setSelectionModeMultiple();
                tableSafeTransactions = new HBTable(data);
                scrollPane.setViewportView(tableSafeTransactions);
            }
        }
        {
            btnEdit = new HBButton("<html><center>\r\nEdit\r\n<br>\r\nSafe<br>Transaction</html>");
            btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 20));
            btnEdit.setBounds(1628, 197, 144, 94);
            contentPanel.add(btnEdit);
            btnEdit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    editSafeTransaction();
                }
            });
        }
        {
            HBButton btnNew = new HBButton("<html><center>\r\nNew\r\n<br>\r\nSafe<br>Transaction</html>");
            btnNew.setFont(new Font("Tahoma", Font.PLAIN, 20));
            btnNew.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    newSafeTransaction();
                }
            });
            btnNew.setBounds(1628, 92, 144, 94);
            contentPanel.add(btnNew);
        }
        {
            HBPanel panel = new HBPanel("Transaction Types", true);
            panel.setBounds(486, 21, 338, 55);
            contentPanel.add(panel);
            panel.setLayout(null);

            {
                chckbxDeposit.setBounds(10, 18, 81, 23);
                panel.add(chckbxDeposit);
            }
            {
                chckbxWithdraw.setBounds(93, 18, 81, 23);
                panel.add(chckbxWithdraw);
            }
            {
                chckbxExpense.setBounds(176, 18, 81, 23);
                panel.add(chckbxExpense);
            }
            {
                chckbxPayroll.setBounds(259, 18, 73, 23);
                panel.add(chckbxPayroll);
            }
        }
        btnRemoveSafetransaction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeSafeTransaction();
            }
        });
        btnRemoveSafetransaction.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnRemoveSafetransaction.setBounds(1628, 302, 144, 94);
        contentPanel.add(btnRemoveSafetransaction);

        {
            endPanel.setBounds(255, 21, 221, 55);
            startPanel.setBounds(24, 21, 221, 60);
            contentPanel.add(startPanel);
            contentPanel.add(endPanel);
        }
    }

    /**
     * Asks for confirmation showing the transaction's amount and full date with seconds, then
     * removes the table row before deleting by id in the database; nothing happens without a
     * selected row.
     */
    protected void removeSafeTransaction() {
        HBObject hbo = tableSafeTransactions.getSelectedObject();
        if (hbo == null) {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        } else {
            SafeTransaction st = (SafeTransaction) hbo;

            int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the safe transaction of " +
                    Constants.CURRENCY.format(st.getAmount()) + " on " +
                    Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
                            .format(st.getDate().getMillis())
                    + "?", "Remove Safe Transaction?", JOptionPane.YES_NO_OPTION);

            // Only Yes removes; No or closing the confirmation leaves both table and database
            // unchanged.
            if (fb == JOptionPane.YES_OPTION) {
                tableSafeTransactions.removeSelectedRow();
                SmokeUtils.getDB().deleteSafeTransaction(st.getId());
            }
        }
    }

    /**
     * Passing null asks the edit dialog for a new transaction; once setVisible returns,
     * getSafeTransaction returning null is taken to mean nothing was created.
     */
    protected void newSafeTransaction() {
        DialogSafeTransactionEdit d = new DialogSafeTransactionEdit(user, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        SafeTransaction stUpdated = d.getSafeTransaction();
        if (stUpdated != null) {
            // The new row is appended and selected even if its date or type falls outside the
            // current filters; the next reload drops it again in that case.
            tableSafeTransactions.addRow(stUpdated);
            Utils.selectLastRow(tableSafeTransactions);
        }
    }

    protected void editSafeTransaction() {
        HBObject hbo = tableSafeTransactions.getSelectedObject();
        if (hbo == null) {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        } else {
            SafeTransaction st = (SafeTransaction) hbo;
            // The selected transaction is handed to the edit dialog, and a non-null result
            // replaces the selected row in place without a database reload.
            DialogSafeTransactionEdit d = new DialogSafeTransactionEdit(user, st);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            SafeTransaction stUpdated = d.getSafeTransaction();
            if (stUpdated != null) {
                tableSafeTransactions.updateSelectedRow(stUpdated);
            }
        }
    }

    /**
     * The -1 id and null date are placeholders; datesWereChanged ignores both arguments and reads
     * the dates straight from the panels.
     */
    private void refresh() {
        datesWereChanged(-1, null);
    }

    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        // Collects the keys of the checked boxes as strings, for example Deposit and Expense
        // checked gives the codes 0 and 2 in that order; with no box checked the set is empty.
        LinkedHashSet<String> checked = new LinkedHashSet<>();
        for (Map.Entry<Integer, HBCheckBox> e : checkBoxes.entrySet()) {
            if (e.getValue().isSelected()) {
                checked.add(String.valueOf(e.getKey()));
            }
        }

        String types = Utils.convertCollectionToString(checked);
        DateTime start = startPanel.getDateTime();
        DateTime end = endPanel.getDateTime();

        // The joined type codes and both panel dates drive the query, so every filter change costs
        // one database round trip.
        LinkedList<SafeTransaction> trans = SmokeUtils.getDB().getSafeTransactions(start, end, types);

        // Clearing first means the table always mirrors exactly the latest query result, dropping
        // any rows added or edited locally since.
        tableSafeTransactions.clear();
        for (SafeTransaction st : trans) {
            tableSafeTransactions.addRow(st);
        }
    }

    /**
     * Selection and single clicks need no action here, so these handlers are intentionally empty.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
            HBObject selectedCellObject) {

    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

    }

    /**
     * Double-clicking a row behaves like pressing the Edit button on the current selection.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        editSafeTransaction();
    }

    /**
     * Drag and drop needs no handling in this dialog.
     */
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

    }

}
