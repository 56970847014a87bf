/*
 * Shows sales totals per company over a chosen date range and splits a budget across those
 * companies, then passes each company's share to an automatic purchase order dialog. The
 * constructor builds the components first and then wires them, because setupGUI uses the combo box
 * and date panels that buildGUI creates. Every change to dates, allocation basis, product type,
 * budget or included companies goes through refresh. refresh hands the cached sales list, company
 * map and total to a TaskAnalyticAssignBudgets run under a progress bar, and then stores what the
 * task returns for the next call. Companies are excluded or re-included by updating the
 * includeTradeShow flag in the company table.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForCompany;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesWithBrandAndCompany;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogInventoryPurchaseOrderViewerAutomaticAnalytics;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandsForCompany;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskAnalyticAssignBudgets;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Refreshes when either date panel reports a change; the four table callbacks from CallbackHBTable
 * are deliberately left empty.
 */
public class DialogReportByCompany extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

    private static final long serialVersionUID = -3352006173054681305L;

    /**
     * Passed to the budget task on every refresh; setBudgetLabel replaces a null value with
     * 30000.0 before anything reads it.
     */
    private Double budget = null;

    // DATABASE
    private DatabaseAccessLocal db = null;



    // GUI OBJECTS
    private final HBPanel contentPanel = new HBPanel(new Object());

    /**
     * The text is rebuilt by setBudgetLabel whenever the budget changes.
     */
    private HBLabel lblBudget = new HBLabel("Budget: ");

    private PanelDateComponent panelDateComponentStart = null;
    private PanelDateComponent panelDateComponentEnd = null;
    private HBTable tableCompanySales = null;
    private HBRadioButton rdItemsSold = new HBRadioButton("Items Sold");
    private HBRadioButton rdCost = new HBRadioButton("Cost");
    private HBRadioButton rdProfit = new HBRadioButton("Profit");
    private HBRadioButton rdRetail = new HBRadioButton("Retail");
    /**
     * The label uses an HTML line break to fit two lines; the button gets id 4 in the allocation
     * group.
     */
    private HBRadioButton rdProfitToPurchaseRatio = new HBRadioButton("Profit to<br>Purchase Ratio");

    private HBComboBox<ProductType> cboProductType;

    /**
     * The selected button's id (0 items sold, 1 cost, 2 retail, 3 profit, 4 ratio) is what refresh
     * sends to the task as the allocation basis.
     */
    private HBButtonGroupForRadioButton allocateColumn = new HBButtonGroupForRadioButton();

    /**
     * With a null user the dialog is built but not wired. No date callbacks, no database handle,
     * no combo items and no initial refresh.
     */
    public DialogReportByCompany(HBUser user, DateTime start, DateTime end, Double budget) {
        super(user);
        this.budget = budget;
        setBudgetLabel();
        buildGUI();
        if(user != null) {
            setupGUI(start, end, Constants.PRODUCT_TYPE_ID_CIGARX);
            // The ratio button stays in the group with id 4, but once setup has run the user can
            // no longer see or click it.
            rdProfitToPurchaseRatio.setVisible(false);
        }
    }

    /**
     * Opens a number prompt seeded with the current budget; a null result (nothing entered) leaves
     * budget, label and table unchanged.
     */
    private void setBudget() {
        DialogDoubleInput d = new DialogDoubleInput(user, "Budget Amount?", budget, null, 0.0, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);

        Double b = d.getInputtedDouble();
        if(b != null) {
            budget = b;
            setBudgetLabel();
            // Passes false because the date range did not change, only the amount being allocated.
            refresh(false);
        }
    }

    /**
     * For example, a null budget becomes 30000.0 and the label reads "Budget: " followed by that
     * amount in the configured currency format.
     */
    private void setBudgetLabel() {
        if(budget == null) {
            budget = 30000.0;
        }
        lblBudget.setHorizontalAlignment(SwingConstants.RIGHT);
        lblBudget.setText("Budget: " + Constants.CURRENCY.format(budget));
    }

    /**
     * A null start defaults to twelve months before now and a null end defaults to now, so the
     * default range is the last year.
     */
    private void setupGUI(DateTime start, DateTime end, Integer productTypeFilter) {

        // DATE COMPONENT
        panelDateComponentStart.setCallback(this);
        panelDateComponentEnd.setCallback(this);
        DateTime now = new DateTime();
        if(start == null) {
            panelDateComponentStart.setDate(now.minusMonths(12));
        } else {
            panelDateComponentStart.setDate(start);
        }
        if(end == null) {
            panelDateComponentEnd.setDate(now);
        } else {
            panelDateComponentEnd.setDate(end);
        }
        // The database handle is only set here, so include and exclude actions depend on setupGUI
        // having run.
        db = SmokeUtils.getDB();

        // These ids must match what the budget task expects from getSelectedButtonId.
        rdItemsSold.setId(0);
        rdCost.setId(1);
        rdRetail.setId(2);
        rdProfit.setId(3);
        rdProfitToPurchaseRatio.setId(4);
        allocateColumn.add(rdItemsSold);
        allocateColumn.add(rdCost);
        allocateColumn.add(rdRetail);
        allocateColumn.add(rdProfit);
        allocateColumn.add(rdProfitToPurchaseRatio);
        // Profit (id 3) is the default allocation basis.
        allocateColumn.setSelectedButton(rdProfit);
        // Any change of basis triggers a full refresh with dateChanged set to true.
        allocateColumn.addActionListenerToAll(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh(true);
            }
        });

        // The "all product types" entry goes first, followed by the active types. The listener is
        // attached only after the items are added and the filter is selected, so filling the box
        // never reaches refresh.
        cboProductType.addItem(ProductType.getAllProductTypeObject());
        for(ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
            cboProductType.addItem(pt);
        }
        cboProductType.setSelectedHBObjectId(productTypeFilter);

        cboProductType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh(true);
            }
        });

        // This is the single initial load; later loads come only from the listeners and callbacks
        // set up above.
        refresh(false);

    }

    /**
     * Uses absolute positioning throughout. cboProductType is only created here, so setupGUI and
     * refresh must not run before this method.
     */
    private void buildGUI() {

        setTitle("Trade Show Analytic Order Builder");
        setBounds(10, 10, 1902, 1000);
        contentPanel.setLayout(null);
    setContentPane(contentPanel);

        HBButton okButton = new HBButton("Close");
        okButton.setBounds(1671, 899, 193, 42);
        contentPanel.add(okButton);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                close();
            }
        });

        panelDateComponentStart = new PanelDateComponent("Start", (DateTime)null, true, true, false);
        
        panelDateComponentEnd = new PanelDateComponent("End", (DateTime)null, true, true, true);
        panelDateComponentStart.setBounds(21, 11, 221, 55);
        contentPanel.add(panelDateComponentStart);
        panelDateComponentEnd.setBounds(252, 11, 221, 55);
        contentPanel.add(panelDateComponentEnd);
        
        JScrollPane spCompany = new JScrollPane();
        // The table metadata takes this dialog as its callback and uses the analytic column set of
        // ItemSalesForCompany.
        HBTableMetaData data = ItemSalesForCompany.getMetaData(user, this, ItemSalesForCompany.MDI_ANALYTIC);
        tableCompanySales = new HBTable(data);
        spCompany.setViewportView(tableCompanySales);
        spCompany.setBounds(21, 77, 1843, 811);
        contentPanel.add(spCompany);
        
        HBButton btnCompanyIncludeAll = new HBButton("Reset to Include All Companies");
        btnCompanyIncludeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                includeAllCompanies();
            }
        });
        btnCompanyIncludeAll.setBounds(21, 899, 386, 39);
        contentPanel.add(btnCompanyIncludeAll);
        
        HBButton btnCompanyExcludeSelected = new HBButton("Exclude Selected Companies");
        btnCompanyExcludeSelected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                excludeSelectedCompanies();
            }
        });
        btnCompanyExcludeSelected.setBounds(1549, 21, 311, 45);
        contentPanel.add(btnCompanyExcludeSelected);
        
        HBButton btnCompanyIncludeAll_1 = new HBButton("View Company to Brand Links");
        btnCompanyIncludeAll_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewCompany();
            }
        });
        btnCompanyIncludeAll_1.setBounds(649, 898, 325, 39);
        contentPanel.add(btnCompanyIncludeAll_1);
        
        lblBudget.setFontSize(25);
        lblBudget.setBounds(1109, 24, 281, 42);
        contentPanel.add(lblBudget);
        
        HBButton btnCompanyIncludeAll_1_1 = new HBButton("Set Budget");
        btnCompanyIncludeAll_1_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBudget();
            }
        });
        btnCompanyIncludeAll_1_1.setBounds(1400, 21, 139, 45);
        contentPanel.add(btnCompanyIncludeAll_1_1);
        
        HBButton okButton_1 = new HBButton("Create Analytic Orders");
        okButton_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                createAnalyticOrders();
            }
        });
        okButton_1.setBounds(1234, 899, 427, 42);
        contentPanel.add(okButton_1);

        HBPanel panel = new HBPanel("Allocate Budget Based on...", true);
        panel.setBounds(483, 11, 330, 55);
        contentPanel.add(panel);
        panel.setLayout(null);

        rdItemsSold.setBounds(6, 25, 95, 23);
        panel.add(rdItemsSold);
        rdCost.setBounds(114, 25, 59, 23);
        panel.add(rdCost);
        rdProfit.setBounds(254, 25, 67, 23);
        panel.add(rdProfit);
        rdRetail.setBounds(175, 25, 67, 23);
        panel.add(rdRetail);
        
        HBPanel panel_1 = new HBPanel("Product Type Filter", true);
        panel_1.setLayout(null);
        panel_1.setBounds(966, 11, 193, 55);
        contentPanel.add(panel_1);

        cboProductType = new HBComboBox<>("Product Type");
        
        cboProductType.setBounds(10, 19, 170, 25);
        panel_1.add(cboProductType);
        cboProductType.setFont(new Font("Tahoma", Font.PLAIN, 14));

        // Unlike the other four radio buttons, this one sits directly on the content panel rather
        // than inside the allocation panel.
        rdProfitToPurchaseRatio.setBounds(819, 12, 140, 23);
        contentPanel.add(rdProfitToPurchaseRatio);

    }

    /**
     * Builds one map entry per table row, keyed by company. If two rows share a company, the later
     * row's allocated budget replaces the earlier one.
     */
    protected void createAnalyticOrders() {
        HashMap<Company, Double> allocations = new HashMap<>();
        for(HBObject hbo : tableCompanySales.getObjects()) {
            ItemSalesForCompany isc = (ItemSalesForCompany)hbo;
            allocations.put(isc.getCompany(), isc.getAllocatedBudget());
        }
        DialogInventoryPurchaseOrderViewerAutomaticAnalytics d = new DialogInventoryPurchaseOrderViewerAutomaticAnalytics(user, null, allocations);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Does nothing without a selection. Otherwise it opens the brand links for just the selected
     * company, wrapped in a one-element set.
     */
    protected void viewCompany() {
        ItemSalesForCompany isc = getSelectedCompany();
        if(isc != null) {
            LinkedHashSet<Company> companies = new LinkedHashSet<>();
            companies.add(isc.getCompany());
            DialogBrandsForCompany d = new DialogBrandsForCompany(user, companies, false, false);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        }
    }

    /**
     * Returns null when no row is selected, and callers must check for it.
     */
    private ItemSalesForCompany getSelectedCompany() {
        ItemSalesForCompany isc = null;
        HBObject hbo = tableCompanySales.getSelectedObject();
        if(hbo != null) {
            isc = (ItemSalesForCompany)hbo;
        }
        return isc;
    }

    /**
     * The table events are not used by this dialog.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
        // do nothing
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        // do nothing
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
        // do nothing
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        // do nothing
    }

    /**
     * Both date panels share this callback, and the id is ignored, so either date change reloads
     * with dateChanged true.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        refresh(true);
    }

    /**
     * After confirmation, sets includeTradeShow to 1 on every company row with a positive id, then
     * reloads with dateChanged true.
     */
    protected void includeAllCompanies() {
        if(Utils.getUserResponseYesTrueOrNoFalse(this, "Include All?", "Are you sure you want to reset and include all companies?")) {
            String query = "update company set includeTradeShow = 1 where id > 0";
            db.executeUpdateOrDelete(query, null, null);
            refresh(true);
        }
    }
    
    /**
     * Runs one update per selected id, binding that id as the single parameter. An empty or null
     * selection does nothing, without asking the user.
     */
    protected void excludeSelectedCompanies() {
        LinkedList<Integer> ids = tableCompanySales.getSelectedObjectIds();
        if(ids != null && ids.size() > 0) {
            if(Utils.getUserResponseYesTrueOrNoFalse(this, "Exclude?", "Are you sure you want to exclude these " + ids.size() + " companies?")) {
                String query = "update company set includeTradeShow = 0 where id = ?";
                for(Integer id : ids) {
                    db.executeUpdateOrDelete(query, id, null);
                }
                refresh(false);
            }

        }
    }

    /**
     * Cache shared across refresh calls: the current values go into each task, and the task's
     * results replace them afterwards.
     */
    LinkedList<ItemSalesWithBrandAndCompany> itemSalesWithBrandAndCompany = null;
    HashMap<Integer, ItemSalesForCompany> companyMap = new HashMap<>();
    ItemSalesForCompany total = null;

    /**
     * Requires a selected product type in the combo box, since its id is read without a null
     * check. The dateChanged flag is passed through to the task unchanged.
     */
    private void refresh(boolean dateChanged) {

        ProductType pt = cboProductType.getSelectedObject();
        Integer productTypeFilter = pt.getId();

        DateTime start = panelDateComponentStart.getDateTime();
        DateTime end = panelDateComponentEnd.getDateTime();

        TaskAnalyticAssignBudgets t = new TaskAnalyticAssignBudgets(dateChanged, start, end, itemSalesWithBrandAndCompany, companyMap, total, productTypeFilter,
                                                                    tableCompanySales, allocateColumn.getSelectedButtonId(), budget);
        DialogProgressBar d = new DialogProgressBar(user, t);
        d.setLocationRelativeTo(this);
        d.setVisible(true);

        // The task's results are read right after the progress dialog's setVisible call returns.
        itemSalesWithBrandAndCompany = t.getItemSalesWithBrandAndCompany();
        companyMap = t.getCompanyMap();
        total = t.getTotal();

        Utils.setWaitCursor(this);

        Utils.setDefaultCursor(this);
    }
}
