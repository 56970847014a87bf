/*
 * Shows one transaction item's sales tax lines in a table, with the item's name and the total of
 * the lines shown. The constructor lays out every component first. When a user is present, it then
 * creates the tax table, ticks the filter box and calls load. load rebuilds both the rows and the
 * total from the item in a single pass. The filter checkbox reruns load each time it is toggled,
 * so the rows and the total shown always come from the same pass.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemTax;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * The Class DialogViewTaxOnItem.
 */
public class DialogViewTaxOnItem extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = 6752933706085517363L;

    /**
     * Source of the tax lines and of the displayed name; load queries it afresh on every call.
     */
    private TransactionItem transactionItem = null;

    /**
     * Built in setupGUI rather than at field initialization because its metadata needs the user;
     * it stays null when no user is given.
     */
    private HBTable table;

    private HBLabel lblItemName = new HBLabel("");;
    /**
     * load overwrites this text with the summed tax of the rows actually shown.
     */
    private HBLabel lblTotalTax = new HBLabel("Total Tax = $99,999.99");
    private JScrollPane scrollPane = new JScrollPane();

    /**
     * setupGUI ticks this before the first load, so the dialog opens showing only lines whose
     * isAppliable() is true.
     */
    private HBCheckBox cbOnlyShowApplicableTaxLines = new HBCheckBox("Only show taxes applied");

    /**
     * Instantiates a new dialog view tax on item.
     *
     * @param user              the user
     * @param transactionItem   the transaction item
     */
    public DialogViewTaxOnItem(final HBUser user, TransactionItem transactionItem) {

        super(user);
        this.transactionItem = transactionItem;

        // Runs for any user, so the frame, Close button, filter box and legend exist even when no
        // table is created.
        buildGUI();

        // Without a user only the bare layout is built.
        if (user != null) {

            setupGUI();
            load();
        }
    }

    /**
     * Load.
     */
    private void load() {

        // Clearing first makes repeated calls from the checkbox replace the rows instead of
        // appending to them.
        table.clear();
        double totalTax = 0;
        // getSalesTax is called with null, and the map is replaced by the one Utils.sortByValue
        // returns; rows are added in that map's iteration order.
        LinkedHashMap<Integer, TransactionLineItemTax> taxes = transactionItem.getSalesTax(null);
        taxes = Utils.sortByValue(taxes);

        for (TransactionLineItemTax tlit : taxes.values()) {

            // Example: one applied line of 1.00 and one unapplied line of 0.50 give a total of
            // 1.00 with the box ticked and 1.50 with it cleared, because only rows that are added
            // are summed.
            if (cbOnlyShowApplicableTaxLines.isSelected()) {

                if (tlit.isAppliable()) {

                    table.addRow(tlit);
                    totalTax = totalTax + tlit.getTaxAmount();
                }
            }
            else {

                table.addRow(tlit);
                totalTax = totalTax + tlit.getTaxAmount();
            }
        }

        lblItemName.setFontSize(30);
        lblItemName.setText(transactionItem.getItemName());

        lblTotalTax.setText("Total Tax = " + Constants.CURRENCY.format(totalTax));
    }

    /**
     * Setup GUI.
     */
    private void setupGUI() {

        cbOnlyShowApplicableTaxLines.setSelected(true);

        // The table takes its layout from the TransactionLineItemTax metadata for MDI_BASIC and
        // uses this dialog as its CallbackHBTable.
        this.table = new HBTable(TransactionLineItemTax.getMetaData(this.user, this, TransactionLineItemTax.MDI_BASIC));
        scrollPane.setViewportView(table);
    }

    /**
     * Builds the GUI.
     */
    private void buildGUI() {

        setTitle("View Line Item Tax ");
        setBounds(100, 100, 1800, 513);

        final HBPanel contentPane = new HBPanel(new Object());
        // Null layout: every component is placed by the absolute pixel bounds below, so resizing
        // the dialog does not reflow anything.
        contentPane.setLayout(null);
        this.setContentPane(contentPane);

        final HBButton btnClose = new HBButton("Close");
        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {

                close();
            }
        });
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
        btnClose.setBounds(25, 382, 1735, 75);
        contentPane.add(btnClose);

        scrollPane.setBounds(25, 61, 1735, 288);
        contentPane.add(scrollPane);

        lblItemName.setFontName("");
        lblItemName.setBounds(25, 11, 1212, 39);
        contentPane.add(lblItemName);

        lblTotalTax.setFontSize(30);
        lblTotalTax.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalTax.setBounds(1436, 11, 324, 45);
        contentPane.add(lblTotalTax);

        // Toggling the filter clears and rebuilds the table and the total through load.
        cbOnlyShowApplicableTaxLines.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {

                load();
            }
        });
        cbOnlyShowApplicableTaxLines.setBounds(1243, 11, 187, 45);
        contentPane.add(cbOnlyShowApplicableTaxLines);

        // The label's own background, Constants.PURDUE_GOLD, serves as the colour sample its text
        // refers to; the next legend uses Constants.GRAY the same way.
        HBLabel lblTotalTax_1 = new HBLabel("Lines that are this color have compounding taxes. Hover over a line to see what taxes are compounded into this tax.");
        lblTotalTax_1.setBackground(Constants.PURDUE_GOLD);
        lblTotalTax_1.setFontColor(Color.BLACK);
        lblTotalTax_1.setHorizontalAlignment(SwingConstants.LEFT);
        lblTotalTax_1.setBounds(25, 354, 713, 17);
        contentPane.add(lblTotalTax_1);

        HBLabel lblTotalTax_1_1 = new HBLabel("Lines that are this color are not applied to this line item. Hover over a line to see the reason it was not applied.");
        lblTotalTax_1_1.setHorizontalAlignment(SwingConstants.LEFT);
        lblTotalTax_1_1.setBackground(Constants.GRAY);
        lblTotalTax_1_1.setFontColor(Color.BLACK);
        lblTotalTax_1_1.setBounds(748, 354, 664, 17);
        contentPane.add(lblTotalTax_1_1);
    }

    /**
     * Table events need no handling here; the four empty overrides only fulfil the CallbackHBTable
     * contract.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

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
