/*
 * Shows, before a retail markup change on a brand or product type, every item SKU the change will
 * touch. The constructor builds the layout, which creates the table. load then queries items by
 * brand id, or by product type id when there is no brand. It adds one ItemCostChangeVerification
 * row per item and SKU pair and shows the row count. All table callbacks are empty, so the list is
 * for display only.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemCostChangeVerification;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCostChange extends SMoKEDialogWithEscape implements CallbackHBTable {
    private static final long serialVersionUID = -407734105911922509L;

    private DatabaseAccessLocal db = SmokeUtils.getDB();

    private HBTable table = null;
    private HBPanel contentPanel = new HBPanel(new Object());
    private HBLabel lblListAndCount = new HBLabel("Items Adjusting Cost [0]");
    private HBLabel lblTitle = new HBLabel("Change being made...");

    public DialogCostChange(HBUser user, Brand brand, ProductType productType) {
        super(user);
        buildGUI();
        // load must follow buildGUI because the table it fills is created there.
        load(brand, productType);
    }

    private void load(Brand brand, ProductType productType) {
        // With neither a brand nor a product type, the title stays UNKNOWN and the empty map
        // leaves the table with zero rows.
        String title = "UNKNOWN";
        LinkedHashMap<Integer, HBItem> items = new LinkedHashMap<Integer, HBItem>();
        // When both are given, the brand wins and the product type is ignored.
        if (null != brand) {
            title = "BRAND: " + brand.getName() + " -> Markup = " + brand.getMarkupToRetail();
            items = db.searchItemsByBrand(brand.getId());
        } else if (null != productType) {
            title = "PRODUCT TYPE: " + productType.getName() + " -> Markup = " + productType.getMarkupToRetail();
            items = db.searchItemsByProductType(productType.getId());
        }
        lblTitle.setText(title);

        // One row per SKU rather than per item. Example: two items with 3 and 1 SKUs give 4 rows.
        for (HBItem item : items.values()) {
            for (ItemSku is : item.getItemSkus().values()) {
                ItemCostChangeVerification iccv = new ItemCostChangeVerification(item, is);
                table.addRow(iccv);
            }
        }

        // Counts table rows, so the example above shows "Items Adjusting Cost [4]" even though
        // only two items are involved.
        lblListAndCount.setText("Items Adjusting Cost [" + table.getRowCount() + "]");
    }

    private void buildGUI() {
        setTitle("Cost Change Confirmation");
        setBounds(100, 100, 1133, 925);
        contentPanel.setLayout(null);
        setContentPane(contentPanel);

        HBButton btnClose = new HBButton("Close");
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        btnClose.setBounds(957, 823, 149, 50);
        contentPanel.add(btnClose);

        JScrollPane spBrands = new JScrollPane();
        spBrands.setBounds(18, 99, 929, 774);
        contentPanel.add(spBrands);

        // The table uses the basic metadata layout and reports events to this dialog, whose
        // handlers do nothing.
        table = new HBTable(ItemCostChangeVerification.getMetaData(user, this, ItemCostChangeVerification.MDI_BASIC));
        spBrands.setViewportView(table);

        lblListAndCount.setBounds(18, 72, 189, 25);
        contentPanel.add(lblListAndCount);

        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setFontSize(35);
        lblTitle.setBounds(18, 11, 929, 71);
        contentPanel.add(lblTitle);
    }

    // ********************************************************************
    // CallbackHBTable
    // ********************************************************************
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
            HBObject selectedCellObject) {
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    /**
     * No drag-and-drop handling; together with the other empty callbacks, this leaves the table
     * purely informational.
     */
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }
}
