/*
 * Lists the items whose prices need updating, lets the user apply those updates in bulk, and opens
 * a screen for reprinting price tags. The load method runs a TaskUpdatePricing behind a
 * DialogProgressBar and reads the task's results as soon as the progress dialog's setVisible call
 * returns. It then fills the table with one ItemPriceUpdate row for each result. Applying an
 * update collects the item ids of the selected rows and runs the same task type with those ids.
 * Every action that can change the number of labels to reprint then refreshes the label-count
 * button.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemPriceUpdate;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskUpdatePricing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogUpdatePricing extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted {
    private static final long serialVersionUID = -1936839896889741733L;

    private static final String PRINT_LABELS = "Items<br>Needing<br>New Price Tags";

    /**
     * Read only when a table row is selected: if the set is not empty, a save reminder is shown.
     */
    private HashSet<Integer> changed = new HashSet<>();

    private HBPanel contentPanel = new HBPanel(new Object());
    private HBTable tableItems;

    private HBLabel lblSearchResults = new HBLabel("0 Results");

    private HBButton btnClose = new HBButton("Close");
    private HBButton btnSearch = new HBButton("Search");
    private HBButton btnRemoveSelectedRows = new HBButton("Remove<br>Selected<br>Rows");

    private HBCheckBox cbActiveOnly = new HBCheckBox("Only Show Active");



    private HBButton btnPrintLabels = new HBButton("Items<br>Needing<br>New Price Tags");





    /**
     * The GUI is built before setupGUI runs, because setupGUI configures cbActiveOnly and
     * btnPrintLabels. A null user skips that step. With searchAndHighlightAll, every loaded row is
     * selected, so applying updates straight away covers all rows and skips the partial-selection
     * confirmation.
     */
    public DialogUpdatePricing(HBUser user, boolean searchAndHighlightAll) {
        super(user);

        buildGUI();

        if(user != null) {
            setupGUI();
        }

        // Pressing Enter anywhere in the dialog runs a search.
        this.getRootPane().setDefaultButton(btnSearch);

        if(searchAndHighlightAll) {
            load();
            tableItems.selectAll();
        }
    }

    private void setupGUI() {
        // Ties the active-only checkbox to the named property key, so its state is kept as a
        // setting.
        cbActiveOnly.setProperty("PROPERTY_PRICING_UPDATE_ONLY_SHOW_ACTIVE");

        updateReprintLabelButton();
    }

    private void updateReprintLabelButton() {
        // The current reprint count goes in front of the fixed caption; a count of 5 gives "5
        // Items<br>" followed by PRINT_LABELS.
        btnPrintLabels.setText(SmokeUtils.getReprintLabelCount() + " Items<br>" + PRINT_LABELS, true);
    }

    private void buildGUI() {
        setTitle("Bulk Pricing Updater");
        this.setBounds(1, 1, 1920, 1000);


        // Uses a null layout, so every component below is placed with absolute bounds sized for
        // the 1920 by 1000 window.
        contentPanel.setLayout(null);
        setContentPane(contentPanel);

        {
            btnClose.setBounds(1647, 877, 235, 61);
            contentPanel.add(btnClose);

            btnClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });
        }

        {
            // The active-only flag is passed to the task's constructor in load, so changing it
            // needs a full reload.
            cbActiveOnly.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    load();
                }
            });
            cbActiveOnly.setBounds(1647, 18, 235, 23);
            contentPanel.add(cbActiveOnly);
        }

        {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setBounds(21, 86, 1616, 852);
            contentPanel.add(scrollPane);

            // The dialog passes itself as the callback, so selection events for this table arrive
            // in doSomethingWhenTableIsSelected.
            tableItems = new HBTable(ItemPriceUpdate.getMetaData(user, this, ItemPriceUpdate.MDI_BASIC));
            scrollPane.setViewportView(tableItems);
        }

        {
            lblSearchResults.setHorizontalAlignment(SwingConstants.CENTER);
            lblSearchResults.setFontSize(40);
            lblSearchResults.setBounds(21, 26, 1246, 49);
            contentPanel.add(lblSearchResults);
        }

        {
            btnSearch.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    load();
                }
            });
            btnSearch.setBounds(1647, 86, 235, 91);
            contentPanel.add(btnSearch);
        }

        {
            btnRemoveSelectedRows.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    removeSelected();
                }
            });
            btnRemoveSelectedRows.setBounds(1647, 335, 235, 122);
            contentPanel.add(btnRemoveSelectedRows);
        }




        // Replaces the label's initial "0 Results" text with the wording that load uses.
        lblSearchResults.setText("0 Price Updates Located");

        HBButton btnApplyPriceUpdates = new HBButton("Apply<br>Price Updates<br>to Selected Rows");
        btnApplyPriceUpdates.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                applyPriceUpdates();
            }
        });
        btnApplyPriceUpdates.setBounds(1647, 468, 235, 122);
        contentPanel.add(btnApplyPriceUpdates);


        {
            btnPrintLabels.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    viewReprint();
                }
            });
            btnPrintLabels.setBounds(1647, 687, 235, 122);
            contentPanel.add(btnPrintLabels);
        }
    }

    /**
     * Opens the item browser in reprint-label mode, then reads the count again once that dialog's
     * setVisible call returns, because the browser may have changed it.
     */
    protected void viewReprint() {
        DialogLocalItemBrowser d = new DialogLocalItemBrowser(user, HBItem.MDI_ITEM_REPRINT_LABELS);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        updateReprintLabelButton();
    }

    /**
     * Asks for confirmation only when the selection is partial: with 10 rows and 3 selected it
     * asks, with all 10 selected it does not. The same rule applies when 0 rows are selected out
     * of 10. The label button is refreshed even if the user declines.
     */
    protected void applyPriceUpdates() {
        LinkedList<HBObject> hbos = tableItems.getSelectedObjects();
        boolean proceed = true;
        if(hbos.size() != tableItems.getRowCount()) {
            proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Understand", "If there are Item Skus that are not selected that are<br>under the same Item as a selected Item Sku, they will<br>updated to.<br><br>It is important you understand that. If you do not, call Support!<br><br>Do you understand?");
        }

        if(proceed) {
            // A HashSet keeps each item id once, so two selected SKUs of the same item give one
            // id. The task works on whole items, which is why unselected SKUs of a selected item
            // change as well.
            HashSet<Integer> itemIds = new HashSet<>();
            for(HBObject hbo : hbos) {
                ItemPriceUpdate ipu = ((ItemPriceUpdate)hbo);
                itemIds.add(ipu.getItemId());
            }
            TaskUpdatePricing t = new TaskUpdatePricing(true, itemIds);
            DialogProgressBar d = new DialogProgressBar(user, t, true);
            d.setLocationRelativeTo(this);
            d.setVisible(true);

            // Applied rows are dropped from the view after the task, leaving only the rows still
            // pending.
            tableItems.removeSelectedRows();
        }
        updateReprintLabelButton();
    }





    /**
     * Removes rows from the table only; no task or database call runs here.
     */
    protected void removeSelected() {
        tableItems.removeSelectedRows();
        updateReprintLabelButton();
    }

    protected void load() {
        // Clears the table and shows a count of 0 before the task starts, so old results are never
        // shown while the search runs.
        tableItems.clear();
        lblSearchResults.setText(tableItems.getRowCount() + " Price Updates Located");

        TaskUpdatePricing t = new TaskUpdatePricing(cbActiveOnly.isSelected());
        DialogProgressBar d = new DialogProgressBar(user, t, true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);

        // The results map is keyed by SKU id, the same key itemAdjusted uses to look up a single
        // row.
        HashMap<Integer, ItemPriceUpdate> itemPriceUpdates = t.getItemPriceUpdates();
        for(ItemPriceUpdate ipu : itemPriceUpdates.values()) {
            tableItems.addRow(ipu);
        }

        lblSearchResults.setText(tableItems.getRowCount() + " Price Updates Located");

        // An empty result means no prices are pending, so the current time is saved as the last
        // pricing update.
        if(tableItems.getRowCount() == 0) {
            SMoKEProperties.setValue("PROPERTY_ITEM_PRICING_LAST_UPDATE", new DateTime());
        }

        updateReprintLabelButton();
    }




    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }



    @Override public void valueUpdated(int id, Object newValue, boolean inputValid) { }




    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent lse, HBObject selectedObject, HBObject selectedCellObject) {
        // Reacts only to this dialog's table, matched by metadata index, and ignores events that
        // clear the selection.
        if(table.getMetaDataIndex() == tableItems.getMetaDataIndex() && selectedObject != null) {

            boolean proceed = true;
            if(changed.size() > 0) {
                proceed = false;
                Utils.showMessageInformation("Must save your changes before loading another item.");
            }

            updateReprintLabelButton();
        }
    }




    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }



    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

    }



    /**
     * A null item means the adjustment made no changes. Otherwise the price updates are worked out
     * again for just that item, and the currently selected row's SKU is looked up in the result.
     * If the SKU is still there, the row is refreshed; if not, its price no longer needs updating
     * and the row is removed. This works on the selected row, so selectedObject is expected to be
     * that row.
     */
    @Override
    public void itemAdjusted(HBItem item, HBObject selectedObject) {
        if(item == null) {
            LOGGER.info("NO CHANGES");
        } else {
            LOGGER.info("UPDATING");
            ItemPriceUpdate ipu = (ItemPriceUpdate)selectedObject;

            HashMap<Integer, ItemPriceUpdate> ipus = TaskUpdatePricing.getItemPriceUpdates(SmokeUtils.getDB(), cbActiveOnly.isSelected(), false, null, null, item, null);
            ItemPriceUpdate ipuUpdated = ipus.get(ipu.getItemSkuId());

            if(ipuUpdated != null) {
                tableItems.updateSelectedRow(ipuUpdated);
                LOGGER.info("still needs price update");
            } else {
                LOGGER.info("prive updated...remove it");
                tableItems.removeSelectedRow();
            }
            updateReprintLabelButton();
        }
    }
}
