/*
 * Lists the climate controlled environments (Humidor records) of the current store in a table, and
 * opens DialogSetupHumidorEdit to add, edit or duplicate one. Each action shows the edit dialog
 * and reads its getHumidor() result once setVisible returns. When that result is non-null, it
 * reloads the table from the database. The active-only checkbox is shared state: load() passes its
 * current state to the store query, so toggling it and finishing an edit both re-run the same
 * query. A double-click on a row reaches cceEdit through the CallbackHBTable methods, because the
 * dialog passes itself into the table metadata.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupHumidor extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = 862747927368973218L;
    private HBTable table;
    /**
     * Starts selected in the constructor, so the first load() shows only active records; every
     * later reload reads whatever state it holds at that moment.
     */
    private HBCheckBox chckbxShowOnlyActive = new HBCheckBox("Show only active Climate Controlled Environments");

    /**
     * Create the dialog.
     */
    public DialogSetupHumidor(HBUser user) {
        super(user);

        setTitle("Climate Controlled Environment Management");
        setBounds(100, 100, 1162, 769);
        HBPanel panel = new HBPanel(new Object());
        panel.setLayout(null);
        setContentPane(panel);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(28, 58, 941, 643);
        panel.add(scrollPane);

        // Passing this as the callback lets the table route selection and click events back to the
        // doSomething methods at the end of this class.
        table = new HBTable(Humidor.getMetaData(user, this, Humidor.MDI_BASIC));
        scrollPane.setViewportView(table);
        // Widens the vertical scrollbar to 50 pixels; the Integer.MAX_VALUE height leaves only the
        // width constrained.
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));

        HBButton btnNewButton = new HBButton("Close");
        btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnNewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        btnNewButton.setBounds(985, 641, 137, 60);
        panel.add(btnNewButton);

        HBButton btnDuplicate = new HBButton("Duplicate");
        btnDuplicate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cceDuplicate();
            }
        });
        btnDuplicate.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnDuplicate.setBounds(978, 136, 143, 60);
        panel.add(btnDuplicate);

        HBButton btnAdd = new HBButton("+");
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cceNew();
            }
        });
        btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnAdd.setBounds(978, 58, 67, 67);
        panel.add(btnAdd);

        HBButton btnEdit = new HBButton("*");
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cceEdit();
            }
        });
        btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnEdit.setBounds(1055, 58, 67, 67);
        panel.add(btnEdit);

        chckbxShowOnlyActive.setSelected(true);
        chckbxShowOnlyActive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });
        chckbxShowOnlyActive.setFont(new Font("Tahoma", Font.PLAIN, 18));
        chckbxShowOnlyActive.setBounds(28, 22, 421, 29);
        panel.add(chckbxShowOnlyActive);

        JLabel lblNewLabel = new JLabel("Note: Set a humidor to inactive if you don't want to track it anymore.");
        lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel.setForeground(Color.RED);
        lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblNewLabel.setBounds(573, 22, 549, 28);
        panel.add(lblNewLabel);
        // Runs last, after the checkbox has been configured, because load() reads its selected
        // state.
        load();
    }

    /**
     * Gives the editor a copy made with duplicate() rather than the selected row's object; with no
     * row selected, only a message is shown.
     */
    protected void cceDuplicate() {
        HBObject hbo = table.getSelectedObject();
        if (hbo != null) {
            Humidor original = (Humidor) hbo;
            Humidor newCCE = original.duplicate();
            DialogSetupHumidorEdit d = new DialogSetupHumidorEdit(user, newCCE);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            newCCE = d.getHumidor();
            if (null != newCCE) {
                load();
            }
        } else {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }

    /**
     * Opens the editor on the selected Humidor and reloads when it returns a result, so the table
     * shows the saved values.
     */
    protected void cceEdit() {
        HBObject hbo = table.getSelectedObject();
        if (hbo != null) {
            Humidor h = (Humidor) hbo;
            DialogSetupHumidorEdit d = new DialogSetupHumidorEdit(user, h);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            h = d.getHumidor();
            if (null != h) {
                load();
                // A record just saved as inactive vanishes from the reloaded list while the
                // active-only filter is on, so the user is told where it went.
                if (chckbxShowOnlyActive.isSelected() && !h.isActive()) {
                    JOptionPane.showMessageDialog(this,
                            "<html>" + h.getName()
                                    + " no longer appears in the list because you set it to inactive.<br><br>Click the checkbox at the top to see it in the list.</html>");
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }

    /**
     * Passes null so the editor starts from a blank Humidor instead of an existing row.
     */
    protected void cceNew() {
        DialogSetupHumidorEdit d = new DialogSetupHumidorEdit(user, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        Humidor h = d.getHumidor();
        if (null != h) {
            load();
        }
    }

    /**
     * Clears first so rows are not repeated across reloads; rows are added in the iteration order
     * of the returned LinkedHashMap.
     */
    private void load() {
        table.clear();
        LinkedHashMap<Integer, Humidor> humidors = SmokeUtils.getDB().humidorsGetForStore(SmokeUtils.getStoreId(),
                chckbxShowOnlyActive.isSelected());
        for (Humidor h : humidors.values()) {
            table.addRow(h);
        }
    }

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
            HBObject selectedCellObject) {
        // Do nothing
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        // Do nothing
    }

    /**
     * A double-click acts exactly like the * button, including the "Must select a row." message
     * when nothing is selected.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        cceEdit();
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
        // Do nothing
    }

}
