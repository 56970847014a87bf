/*
 * Shows item sales over a chosen date range in three sortable tables: per item with a total row,
 * per company and per brand. The constructor runs buildGUI, which creates the tables, combo box
 * and tabs, then setupGUI, which fills the dates and product type choices, then refresh. Every
 * reload goes through datesWereChanged, which the date panels call on a change, the combo box
 * calls on a new selection, and refresh calls directly. It reads both dates and the selected
 * product type, queries item rows, groups them by company and brand, and adds purchase orders and
 * returns to each company.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForBrand;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForCompany;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesWithBrandAndCompany;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Registers itself as the callback of both date panels and as the table callback passed to each
 * table's metadata; the table callbacks do nothing here.
 */
public class DialogReportItems extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {
    private static final long serialVersionUID = -3352006173054681305L;

    /**
     * Database access obtained when the dialog is created and used for every reload.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();

    // GUI objects
    private final HBPanel contentPanel = new HBPanel(new Object());
    private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Start", (DateTime) null, true, true, false);
    private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("End", (DateTime) null, true, true, true);
    private final JScrollPane spItem = new JScrollPane();
    private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    /**
     * Created in buildGUI and null until then, so setupGUI and datesWereChanged must run after
     * buildGUI.
     */
    private HBTable tableItemSalesWithBrandAndCompany = null;
    private HBTable tableBrandSales = null;
    private HBTable tableCompanySales = null;
    /**
     * Holds the all-types entry at index 0 followed by the active product types; the id of the
     * selected item is the filter passed to the report query.
     */
    private JComboBox<ProductType> cboProductType;
    /**
     * Create the dialog.
     */
    public DialogReportItems(HBUser user, DateTime start, DateTime end, Integer productTypeFilter) {
        // Order matters: buildGUI creates the combo box and tables that setupGUI fills and refresh
        // clears.
        super(user);
        buildGUI();
        setupGUI(start, end, productTypeFilter);
        refresh();
    }

    private void setupGUI(DateTime start, DateTime end, Integer productTypeFilter) {
        panelDateComponentStart.setCallback(this);
        panelDateComponentEnd.setCallback(this);


        // Taken once so both default dates share the same instant; a null start becomes one month
        // before it and a null end becomes now.
        DateTime now = new DateTime();
        if(start == null) {
            panelDateComponentStart.setDate(now.minusMonths(1));
        } else {
            panelDateComponentStart.setDate(start);
        }
        if(end == null) {
            panelDateComponentEnd.setDate(now);
        } else {
            panelDateComponentEnd.setDate(end);
        }

        // count tracks the combo index of each active type, starting at 1 because index 0 holds
        // the all-types entry; a filter matching the third active type gives index 3. If the
        // filter matches nothing, the all-types entry stays selected, and if ids repeat, the last
        // match wins.
        int indexToSelect = 0;
        int count= 1;
        cboProductType.addItem(ProductType.getAllProductTypeObject());
        for(ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
            cboProductType.addItem(pt);
            if(productTypeFilter != null && pt.getId().equals(productTypeFilter)) {
                indexToSelect = count;
            }
            count++;
        }
        cboProductType.setSelectedIndex(indexToSelect);

        // A matched filter opens the By Item tab, which buildGUI adds at index 2.
        if(indexToSelect > 0) {
            tabbedPane.setSelectedIndex(2);
        }

        // Attached only after the items are added and selected, so filling the combo does not
        // trigger reloads before the constructor's own refresh.
        cboProductType.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });

    }

    /**
     * Reloads with the current dates and filter; datesWereChanged ignores the -1 id and the null
     * date.
     */
    private void refresh() {
        datesWereChanged(-1, null);
    }

    /**
     * Rebuilds all three tables from scratch. The id and newDateTime arguments are not used; both
     * dates are read back from the panels, and the wait cursor is shown during the database
     * queries.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        Utils.setWaitCursor(this);
        DateTime start = panelDateComponentStart.getDateTime();
        DateTime end = panelDateComponentEnd.getDateTime();

        Vector<Object> vRowAccount =  new Vector<Object>();
        Vector<Object> vRowNoAccount =  new Vector<Object>();
        Vector<Object> vRowAll =  new Vector<Object>();


        vRowAccount.add("Account");
        vRowNoAccount.add("No Account");
        vRowAll.add("Total");


        // Cleared first so repeated reloads do not append to earlier results.
        tableItemSalesWithBrandAndCompany.clear();
        tableCompanySales.clear();
        tableBrandSales.clear();

        ProductType pt = (ProductType) cboProductType.getSelectedItem();
        Integer productTypeFilter = pt.getId();
        LOGGER.info("PT Fitler" + productTypeFilter);
        // One row per item for the range and product type; the all-types entry's id is passed as
        // it is.
        LinkedList<ItemSalesWithBrandAndCompany> itemSalesWithBrandAndCompany = db.reportByCompany(start, end, productTypeFilter,true, false);

        HashMap<Integer,ItemSalesForCompany> companyMap = new HashMap<>();
        HashMap<Integer,ItemSalesForBrand> brandMap = new HashMap<>();

        // Running total row, filled by addData from each item row and placed at the top after the
        // loop; with no rows it keeps its zero values.
        ItemSalesWithBrandAndCompany total = new ItemSalesWithBrandAndCompany (true,null, null, "Total", null, "Total", null, "Total", 0, null, 0.0, 0.0, 0.0, 0, 0);

        for(ItemSalesWithBrandAndCompany is : itemSalesWithBrandAndCompany) {
            total.addData(is);
            tableItemSalesWithBrandAndCompany.addRow(is);

            // Companies and brands are aggregated by id: the first row for an id creates the
            // entry, later rows add to it, and the put stores the same object again. A brand entry
            // keeps the company of the first row seen with that brand id.
            ItemSalesForCompany isc = companyMap.get(is.getCompanyId());
            if(isc == null) {
                isc = new ItemSalesForCompany(is.getCompanyId(), is.getCompanyName());
            }

            ItemSalesForBrand isb = brandMap.get(is.getBrandId());
            if(isb == null) {
                isb = new ItemSalesForBrand(is.getCompanyId(),is.getCompanyName(), is.getBrandId(), is.getBrandName());
            }

            isc.addItemData(is);
            isb.addItemData(is);
            companyMap.put(is.getCompanyId(), isc);
            brandMap.put(is.getBrandId(),isb);

        }

        // Inserted at model index 0 after all rows are added; the order on screen still follows
        // the row sorter.
        tableItemSalesWithBrandAndCompany.insertRow(0,total);

        // Purchase orders of every status are included.
        ArrayList<String> statusFilter = PurchaseOrder.getStatusPurchaseOrderAll();

        //Record purchase
        for  (ItemSalesForCompany isc : companyMap.values()) {
            // One query per company found in the sales rows, matching orders by received date and
            // returns by returned date within the range; companies with no sales in the range get
            // no purchase data.
            LinkedList<OrderSuperClass> pos = db.getPurchaseOrdersAndReturns(isc.getId(), statusFilter, start, end, "dateOrderReceived", "dateReturned",false);

            for(OrderSuperClass order : pos) {
                isc.addPurchaseOrder(order, true);
            }

        }


        //Add to table
        for  (ItemSalesForCompany isc : companyMap.values()) {
            tableCompanySales.addRow(isc);
        }

        for  (ItemSalesForBrand isb : brandMap.values()) {
            tableBrandSales.addRow(isb);
        }
        Utils.setDefaultCursor(this);

    }



    /**
     * Uses a null layout with fixed pixel bounds. The tab order defines the indexes that setupGUI
     * relies on: By Company 0, By Brand 1, By Item 2.
     */
    private void buildGUI() {
        setTitle("Item Sales");
        setBounds(10, 10, 1886, 891);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(null);
        {
            HBButton okButton = new HBButton("Close");
            okButton.setFont(new Font("Dialog", Font.PLAIN, 28));
            okButton.setBounds(1671, 800, 193, 45);
            contentPanel.add(okButton);
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    close();
                }
            });
            okButton.setActionCommand("OK");
        }
        panelDateComponentStart.setBounds(21, 11, 221, 55);
        contentPanel.add(panelDateComponentStart);

        panelDateComponentEnd.setBounds(252, 11, 221, 55);
        contentPanel.add(panelDateComponentEnd);
        tabbedPane.setBounds(21, 77, 1843, 712);

        contentPanel.add(tabbedPane);

        JScrollPane spCompany = new JScrollPane();
        // Each table's metadata receives this dialog as its table callback.
        tableCompanySales = new HBTable(ItemSalesForCompany.getMetaData(user,this,ItemSalesForCompany.MDI_BASIC));
        tableCompanySales.setAutoCreateRowSorter(true);
        spCompany.setViewportView(tableCompanySales);

        JScrollPane spBrand = new JScrollPane();
        tableBrandSales = new HBTable(ItemSalesForBrand.getMetaData(user,this,ItemSalesForBrand.MDI_BASIC));
        tableBrandSales.setAutoCreateRowSorter(true);
        spBrand.setViewportView(tableBrandSales);

        tableItemSalesWithBrandAndCompany = new HBTable(ItemSalesWithBrandAndCompany.getMetaData(user,this,ItemSalesWithBrandAndCompany.MDI_BASIC));
        tableItemSalesWithBrandAndCompany.setAutoCreateRowSorter(true);
        spItem.setViewportView(tableItemSalesWithBrandAndCompany);

        tabbedPane.addTab("By Company", null,spCompany , null);
        tabbedPane.addTab("By Brand", null,spBrand , null);
        tabbedPane.addTab("By Item", null, spItem, null);

        // Under the standard row sorter, the first toggle sorts the last column ascending and the
        // second toggle reverses it, so each table opens in descending order of its last column.
        tableItemSalesWithBrandAndCompany.getRowSorter().toggleSortOrder(tableItemSalesWithBrandAndCompany.getColumnCount()-1);
        tableCompanySales.getRowSorter().toggleSortOrder(tableCompanySales.getColumnCount()-1);
        tableBrandSales.getRowSorter().toggleSortOrder(tableBrandSales.getColumnCount()-1);

        tableItemSalesWithBrandAndCompany.getRowSorter().toggleSortOrder(tableItemSalesWithBrandAndCompany.getColumnCount()-1);
        tableCompanySales.getRowSorter().toggleSortOrder(tableCompanySales.getColumnCount()-1);
        tableBrandSales.getRowSorter().toggleSortOrder(tableBrandSales.getColumnCount()-1);




        HBPanel panel = new HBPanel("Product Type Filter", true);
        panel.setBounds(483, 11, 191, 55);
        contentPanel.add(panel);
        panel.setLayout(null);

        cboProductType = new JComboBox<>();
        cboProductType.setBounds(10,18,170,25);
        panel.add(cboProductType);
        cboProductType.setFont(new Font("Tahoma", Font.PLAIN, 14));

    }

    /**
     * Required by CallbackHBTable; selecting, clicking, double-clicking or dropping rows does
     * nothing in this dialog.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

    }
}
