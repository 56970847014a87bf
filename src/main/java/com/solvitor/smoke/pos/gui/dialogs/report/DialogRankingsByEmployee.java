/*
 * Shows a ranking table of items for a chosen period next to the period before it, with one column
 * per chosen employee giving how many of each item that employee sold, plus a small summary table
 * per employee. The constructor picks the current annual period and an employee set, builds the
 * columns with initTable and then calls reload. reload queries rankings and per-user sales, gives
 * each item a position and a sales group in both periods, sorts, filters by the group checkboxes
 * and fills both tables. Every filter control, the interval button and the employee button end in
 * reload; changing employees rebuilds the columns first, since each employee owns a column. The
 * fields period and previousPeriod are shared state that setInterval sets together and that
 * initTable, reload and loadTransactions read.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.ComparingTableCellsRendererForSalesEstimates;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.reporting.ItemRanking;
import com.solvitor.smoke.pos.data.reporting.ItemRankingComparator;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingForItem;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingForItemComparator;
import com.solvitor.smoke.pos.data.reporting.UserSales;
import com.solvitor.smoke.pos.data.reporting.UserSalesByGroups;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogPeriodSelector;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionsForItem;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogRankingsByEmployee extends SMoKEDialogWithEscape {

    private final static Logger LOGGER = LogManager.getLogger();


    private static final long serialVersionUID = 2914434655418216734L;
    /**
     * Employees shown as table columns; the linked set keeps insertion order, so column order
     * matches the order the users were added and the order reload fills each row.
     */
    private LinkedHashSet<HBUser> users = new LinkedHashSet<>();
    /**
     * Set at the end of initTable; until then setInterval only stores the periods and leaves the
     * headers for initTable to build.
     */
    private boolean tableBuilt = false;
    private final HBPanel contentPanel = new HBPanel(new Object());
    /**
     * Group checkboxes 1 to 4 choose which sales groups keep a row in the table; group 4 is the
     * group reload gives to items with no units sold.
     */
    private HBCheckBox cb1 = new HBCheckBox("Group 1");
    private HBCheckBox cb2 = new HBCheckBox("Group 2");
    private HBCheckBox cb3 = new HBCheckBox("Group 3");
    private HBCheckBox cb4 = new HBCheckBox("Group 4");

    /**
     * Column classes for the ranking table, rebuilt in initTable so its length always equals the
     * column count: four fixed columns plus one per user.
     */
    private Class<?>[] classes = new Class[0];
    private final HBButton btnSetInterval = new HBButton("Set Interval");
    private JComboBox<Company> cboCompany = new JComboBox<>();
    private JComboBox<ProductType> cboProductType = new JComboBox<>();
    protected JScrollPane spInventoryAddNewCigar = new JScrollPane();
    protected JTable table;
    private ComparingTableCellsRendererForSalesEstimates modelComparer;
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    private HBLabel lblInterval = new HBLabel("Interval");
    /**
     * Current period being ranked; previousPeriod is the one it is compared against. setInterval
     * only ever assigns both together.
     */
    private PeriodRankingEntry period = null;
    private PeriodRankingEntry previousPeriod = null;
    private final JScrollPane scrollPane = new JScrollPane();
    private JTable tableEmps;
    private final HBButton btnAdjustEmployees = new HBButton("<html><center>Adjust<br>Employees</html>");
    private final HBButton btnExportTable = new HBButton("Export Table");
    /**
     * The selected index (0 number sold, 1 profit, 2 profit %) is passed straight to the
     * comparators as the sort method, so the item order in loadCompaniesAndProductType must match
     * what those comparators expect.
     */
    private final JComboBox<String> cboSortBy = new JComboBox<>();

    /**
     * Create the dialog.
     */
    public DialogRankingsByEmployee(HBUser user) {
        this(user, null);
    }

    /**
     * A null users set falls back to the employees clocked in today.
     */
    public DialogRankingsByEmployee(HBUser user, LinkedHashSet<HBUser> users) {

        super(user);
        setTitle("Sales Rankings");
        contentPanel.setLayout(null);
        setContentPane(contentPanel);
        this.setBounds(0, 0, 1700, 900);

        cboCompany = new JComboBox<>();
        cboCompany.setBounds(17, 36, 411, 51);
        contentPanel.add(cboCompany);

        // The default interval is the current annual period; setInterval also looks up its
        // previous period, and without one both period fields stay null and reload does nothing.
        PeriodRankingEntry pre = db.periodRankingEntryGetCurrentForType("ANNUALLY");
        setInterval(pre);

        if (users == null) {
            this.users = SmokeUtils.getEmployeesClockedInToday();
        } else {
            this.users = users;
        }

        // initTable must run after setInterval and after users are set, because the period headers
        // and one column per user are built from them.
        initTable();

        HashMap<Integer, HashMap<Integer, Integer>> userItems = new HashMap<>();

        // The ranking table sits in this scroll pane; initTable puts the table into it each time
        // the model is rebuilt.
        spInventoryAddNewCigar.setBounds(17, 179, 1656, 601);

        contentPanel.add(spInventoryAddNewCigar);
        btnSetInterval.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                getInterval();
            }


        });
        btnSetInterval.setBounds(560, 22, 223, 65);

        contentPanel.add(btnSetInterval);
        lblInterval.setBounds(793, 22, 178, 65);

        contentPanel.add(lblInterval);

        scrollPane.setBounds(1041, 22, 447, 146);
        contentPanel.add(scrollPane);

        tableEmps = new JTable();
        // Summary table filled at the end of reload with one row per employee who sold at least
        // one listed item.
        tableEmps.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Employee", "Group 1", "Group 2", "Group 3", "Total"}));
        scrollPane.setViewportView(tableEmps);
        cb1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reload();
            }
        });
        cb2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reload();
            }
        });
        cb3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reload();
            }
        });

        cb4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reload();
            }
        });
        // Groups 1 to 3 start checked and group 4 unchecked, so at first an item with no sales in
        // both periods is hidden.
        cb1.setSelected(true);
        cb1.setBounds(434, 22, 97, 23);

        contentPanel.add(cb1);
        cb2.setSelected(true);
        cb2.setBounds(434, 43, 97, 23);

        contentPanel.add(cb2);
        cb3.setSelected(true);
        cb3.setBounds(434, 64, 97, 23);

        contentPanel.add(cb3);
        cb4.setBounds(434, 87, 97, 23);

        contentPanel.add(cb4);
        btnAdjustEmployees.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                adjustEmployees();
            }
        });


        btnAdjustEmployees.setBounds(1498, 22, 175, 146);

        contentPanel.add(btnAdjustEmployees);
        btnExportTable.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                exportTable();
            }
        });

        btnExportTable.setBounds(1380, 791, 293, 57);

        contentPanel.add(btnExportTable);
        cboProductType.setBounds(17, 112, 411, 51);

        contentPanel.add(cboProductType);

        cboSortBy.setBounds(560, 98, 411, 65);
        contentPanel.add(cboSortBy);

        HBLabel lblCompany = new HBLabel("Company");
        lblCompany.setBounds(17, 11, 175, 23);
        contentPanel.add(lblCompany);

        HBLabel lblProductType = new HBLabel("Product Type");
        lblProductType.setBounds(17, 87, 175, 23);
        contentPanel.add(lblProductType);
        // The combo boxes are filled before their listeners are added, so filling and selecting
        // index 0 cannot trigger reload before the rest of the dialog is set up.
        loadCompaniesAndProductType();
        cboCompany.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                reload();
            }
        });
        cboProductType.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                reload();
            }
        });

        cboSortBy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                reload();
            }
        });

        // A double click on a row opens that item's transactions across both periods.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    loadTransactions(e);
                }
            }
        });

        // First fill of both tables once every control exists.
        reload();
    }

    /**
     * Reads the item id from model column 0 of the selected row, loads the item, and shows its
     * transactions in a dialog; a null id or an unknown item does nothing.
     */
    protected void loadTransactions(MouseEvent e) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        Integer itemId = (Integer) model.getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 0);
        if (itemId != null) {
            HBItem item = SmokeUtils.getDB().itemGetFromId(itemId);
            if (item != null) {
                // The date range runs from the start of the previous period to the end of the
                // current one, so both compared periods are covered.
                DialogTransactionsForItem d = new DialogTransactionsForItem(user, previousPeriod.getStart(), period.getEnd(), null, item);
                d.setLocationRelativeTo(this);
                d.setVisible(true);
            }
        }
    }

    /**
     * Builds a CSV from the ranking table and opens it. Columns 2 and 3 hold PeriodRankingForItem
     * objects, so each expands into five fields: ranking, sales group, quantity sold, profit and
     * profit percent. Every other column is one field. Each line ends with a trailing comma before
     * CRLF.
     */
    protected void exportTable() {

        StringBuffer sb = new StringBuffer();
        // Write the headers

        DefaultTableModel model = (DefaultTableModel) table.getModel();
        TableColumnModel columnModel = table.getColumnModel();
        for (int t = 0; t < columnModel.getColumnCount(); t++) {
            // Get plain text from HTML if needed
            String colName = Utils.getPlainTextFromHTML(columnModel.getColumn(t).getHeaderValue().toString());
            // Header labels for the five fields of a period column are the plain-text period name
            // plus a suffix, e.g. a period named P gives "P Ranking", "P Sales Group" and so on.
            if (t == 2 || t == 3) { // Period columns expand into one header per ranking value
                sb.append(colName);
                sb.append(" Ranking,");
                sb.append(colName);
                sb.append(" Sales Group,");
                sb.append(colName);
                sb.append(" Quantity Sold,");
                sb.append(colName);
                sb.append(" Profit $,");
                sb.append(colName);
                sb.append(" Profit %,");

            } else {
                sb.append(colName);
                sb.append(",");
            }
        }
        sb.append("\r\n");
        // Cell values are taken as a snapshot of the model, row by row in model order.
        Object[][] data = getTableData(table);

        for (int row = 0; row < model.getRowCount(); row++) {

            for (int col = 0; col < columnModel.getColumnCount(); col++) {
                Object cell = data[row][col];

                if (col == 2 || col == 3) {
                    // An item missing from a period still gets five empty fields so later columns
                    // stay aligned with their headers.
                    if (cell == null) {
                        sb.append(",");
                        sb.append(",");
                        sb.append(",");
                        sb.append(",");
                        sb.append(",");
                    } else if (cell instanceof PeriodRankingForItem) {
                        PeriodRankingForItem prfi = (PeriodRankingForItem) cell;

                        sb.append(prfi.getPosition());
                        sb.append(",");
                        sb.append(prfi.getGroupId());
                        sb.append(",");
                        sb.append(prfi.getNumberSold());
                        sb.append(",");
                        sb.append(prfi.getProfit());
                        sb.append(",");
                        sb.append(prfi.getProfitPercentage());
                        sb.append(",");
                    }
                } else {
                    if (cell == null) {
                        sb.append(",");
                    } else {
                        sb.append(cell);
                        sb.append(",");
                    }
                }

            }
            sb.append("\r\n");

        }

        // Write this table to a CSV file and open it with the system default program.
        File f = new File("./data/reports/reportRankingsByUser_" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(System.currentTimeMillis()) + ".csv");
        Utils.writeString(f, sb.toString());
        Utils.openAFileWithSystemDefaultProgram(f);

    }

    /**
     * Returns data model of a JTable
     */
    public Object[][] getTableData(JTable table) {
        DefaultTableModel dtm = (DefaultTableModel) table.getModel();
        int nRow = dtm.getRowCount(), nCol = dtm.getColumnCount();
        Object[][] tableData = new Object[nRow][nCol];
        for (int i = 0; i < nRow; i++) for (int j = 0; j < nCol; j++) tableData[i][j] = dtm.getValueAt(i, j);
        return tableData;
    }

    /**
     * Opens the employee picker seeded with the current users, takes its user set, then rebuilds
     * the table since the per-user columns change, and reloads.
     */
    protected void adjustEmployees() {
        DialogSelectEmployeeList d = new DialogSelectEmployeeList(this.user, null, false, "Who would you like to display?", users, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        users = d.getUsersLocal();
        initTable();
        reload();

    }

    /**
     * Opens the period picker; a null result leaves the current interval as it is.
     */
    protected void getInterval() {
        DialogPeriodSelector dps = new DialogPeriodSelector(this.user);
        dps.setLocationRelativeTo(this);
        dps.setVisible(true);
        // Update the interval on the screen
        PeriodRankingEntry pre = dps.getPeriod();
        if (pre != null)
            setInterval(pre);
    }

    /**
     * Looks up the previous period of the same type; only if one exists are both period fields
     * replaced and the label updated, otherwise a message is shown and nothing changes.
     */
    private void setInterval(PeriodRankingEntry pre) {
        PeriodRankingEntry previousPeriodTemp = db.periodRankingEntryGetPreviousPeriodForPassedInPeriodForType(pre, pre.getType());
        if (null != previousPeriodTemp) {
            lblInterval.setText("<html><center>Evaluating sales of " + pre.toString() + "<br>against previous period.</html>");

            period = pre;
            previousPeriod = previousPeriodTemp;
            if (tableBuilt) {
                LOGGER.info("Setting header to " + period.toString());
                // Header values for columns 3 and 2 are set to the period objects themselves,
                // which the header shows through toString.
                table.getTableHeader().getColumnModel().getColumn(3).setHeaderValue(period);
                LOGGER.info("Setting header to " + previousPeriod.toString());
                table.getTableHeader().getColumnModel().getColumn(2).setHeaderValue(previousPeriod);
                repaint();
                reload();
            }
        } else {
            JOptionPane.showMessageDialog(this, "This period could not be selected because there is no previous period to compare it to.");
        }
    }

    /**
     * Selects the first company whose name equals the given text; a company with a null name is
     * logged and skipped.
     */
    private void setComboBox(String item) {
        for (int i = 0; i < cboCompany.getItemCount(); i++) {
            Company c = cboCompany.getItemAt(i);
            try {
                if (!c.getName().equals(item))
                    continue;

                cboCompany.setSelectedIndex(i);
                return;
            } catch (NullPointerException ex) {
                LOGGER.info(i + "   " + c);
            }
        }
    }


    /**
     * The all-companies entry is added first at index 0; reload maps its id -1 to a null company.
     */
    private void loadCompaniesAndProductType() {
        cboCompany.addItem(Company.getAllCompanyObject());
        for (Company c : db.getCompaniesOnlyActive()) {
            cboCompany.addItem(c);
        }
        cboCompany.setSelectedIndex(0);

        for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
            cboProductType.addItem(pt);
        }
        cboProductType.setSelectedIndex(0);

        cboSortBy.addItem("Sort By Number Sold");
        cboSortBy.addItem("Sort By Profit");
        cboSortBy.addItem("Sort By Profit %");
        cboSortBy.setSelectedIndex(0);
    }

    /**
     * Builds the column list and a matching column-class array, then puts a fresh read-only model
     * on the table. Columns are Item Id, Item Name, previous period, current period, then one per
     * user headed by employee id, first name and last name.
     */
    private void initTable() {
        LinkedList<String> columns = new LinkedList<>();
        columns.add("<html><center>&nbsp;<br>&nbsp;<br>&nbsp;<br>Item<br>Id<br>&nbsp;</html>");
        columns.add("<html><center>&nbsp;<br>&nbsp;<br>&nbsp;<br>Item<br>Name<br>&nbsp;</html>");
        columns.add("<html><center>" + previousPeriod + "</html>");
        columns.add("<html><center>" + period + "</html>");
        for (HBUser u : users) {
            columns.add("<html><center>" + u.getEmpId() + "<br><br>" + u.getFirstName() + "<br>" + u.getLastName() + "</html>");
        }

        // The table is made once and only its model is replaced, so the double-click listener
        // added in the constructor stays on the table shown.
        if (table == null)
            table = new JTable();

        // Monospaced font for the table
        table.setFont(new Font("Courier New", Font.PLAIN, 13));


        String[] columnNamesArray = new String[columns.size()];
        classes = new Class[columns.size()];
        int count = 0;
        // Order here must follow the column list above: id, name, previous period, current period,
        // then an Integer column per user.
        classes[count++] = ItemRanking.class;
        classes[count++] = String.class;
        classes[count++] = PeriodRankingForItem.class;
        classes[count++] = PeriodRankingForItem.class;

        for (HBUser u : users) {
            classes[count++] = Integer.class;
        }

        int index = 0;
        for (String c : columns)
            columnNamesArray[index++] = c;

        // The anonymous model captures the classes array at creation, so a later rebuild replaces
        // both together.
        table.setModel(new DefaultTableModel(new Object[][]{}, columnNamesArray) {

            private static final long serialVersionUID = -2101097290275161678L;
            Class[] columnTypes = classes;


            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell can be edited; the table is view-only and double clicks are free for
                // opening transactions.
                return false;
            }
        });

        // Debugging
        for (int i = 0; i < table.getColumnCount(); i++) {
            LOGGER.info(table.getColumnName(i) + "  " + table.getColumnClass(i));
        }

        // end of debugging


        table.getColumnModel().getColumn(0).setPreferredWidth(0);
        table.getColumnModel().getColumn(1).setPreferredWidth(1000);
        table.getColumnModel().getColumn(2).setPreferredWidth(350);
        table.getColumnModel().getColumn(3).setPreferredWidth(350);
        table.updateUI();

        // Put this table in the JSPane
        spInventoryAddNewCigar.setViewportView(table);
        table.setName("tableInventoryAddNewCigar");
        // From here on setInterval updates the headers of the existing columns directly.
        tableBuilt = true;
    }

    /**
     * Rebuilds both tables from the database using the chosen company, product type, sort order,
     * periods, users and group checkboxes.
     */
    protected void reload() {
        // nothing to rank until an interval with a previous period to compare it to is set
        if (period == null || previousPeriod == null)
            return;

        DefaultTableModel model = (DefaultTableModel) table.getModel();
        model.setRowCount(0);
        // If we have selected the "All Companies" pull from the database
        // where the company ID is null.
        Company company = (Company) cboCompany.getSelectedItem();


        // Company id -1 is the all-companies entry, passed to the query as a null company.
        if (company.getId().equals(-1))
            company = null;

        LinkedHashMap<Integer, PeriodRankingEntry> periods = new LinkedHashMap<>();
        // Keyed by period id with the previous period inserted first, so the query gets both
        // period ids.
        periods.put(previousPeriod.getId(), previousPeriod);

        periods.put(period.getId(), period);
        LOGGER.info(previousPeriod);
        LOGGER.info(period);

        ProductType pt = (ProductType) cboProductType.getSelectedItem();
        int sortMethod = cboSortBy.getSelectedIndex();
        LOGGER.info("SORTING BY: " + cboSortBy.getSelectedItem());
        LinkedHashMap<Integer, ItemRanking> rankings = db.salesPositionGet(periods.keySet(), company, pt.getId());

        LinkedList<Integer> userFilter = new LinkedList<>();

        for (HBUser u : users) {
            userFilter.add(u.getId());
        }

        // Employee sales come only from the current period's interval; the per-user columns never
        // show previous-period quantities.
        HashMap<Integer, UserSales> salesForUser = db.getSalesForUsersForInterval(userFilter, period.getInterval());

        HashMap<Integer, UserSalesByGroups> salesForUserByGroups = new HashMap<>();

        HashSet<Integer> groupsToShow = new HashSet<>();
        if (cb1.isSelected())
            groupsToShow.add(1);
        if (cb2.isSelected())
            groupsToShow.add(2);
        if (cb3.isSelected())
            groupsToShow.add(3);
        if (cb4.isSelected())
            groupsToShow.add(4);

        // Position and group are assigned the same way for each period: sort by the chosen
        // measure, count items with sales, then split by position into thirds.
        int count = 1;

        LOGGER.info("Setting position and group for previous period");
        ArrayList<PeriodRankingForItem> previous = new ArrayList<>();
        for (ItemRanking ir : rankings.values()) {
            PeriodRankingForItem prfi = ir.getPeriodRankingForItem(previousPeriod);
            if (prfi != null) {
                previous.add(prfi);
            }
        }

        // Sort the list
        Collections.sort(previous, new PeriodRankingForItemComparator(sortMethod));
        count = 1;
        int totalWithSales = 0;
        for (PeriodRankingForItem prfi : previous) {
            if (prfi.getNumberSold() > 0)
                totalWithSales++;
        }
        // Group bounds come from the count of items that sold. Example: 10 items with sales give
        // bounds 3.3 and 6.6, so positions 1 to 3 are group 1, 4 to 6 group 2, and 7 onward group
        // 3.
        double group1 = totalWithSales * 0.33;
        double group2 = totalWithSales * 0.66;
        for (PeriodRankingForItem prfi : previous) {
            // Set the group
            int group = -1;
            if (count <= group1)
                group = 1;
            else if (count <= group2)
                group = 2;
            else
                group = 3;

            // Any item with zero sold goes to group 4 whatever its position, though it still takes
            // up a position number.
            if (prfi.getNumberSold() == 0)
                group = 4;

            prfi.setPositionAndGroup(count++, group);
        }

        LOGGER.info("Setting position and group for current period");
        ArrayList<PeriodRankingForItem> current = new ArrayList<>();
        for (ItemRanking ir : rankings.values()) {
            PeriodRankingForItem prfi = ir.getPeriodRankingForItem(period);
            if (prfi != null) {
                current.add(prfi);
            }
        }

        // Sort the list
        Collections.sort(current, new PeriodRankingForItemComparator(sortMethod));

        // The current period is ranked on its own, so an item's position and group can differ
        // between the two period columns.
        count = 1;
        totalWithSales = 0;
        for (PeriodRankingForItem prfi : current) {
            if (prfi.getNumberSold() > 0)
                totalWithSales++;
        }
        group1 = totalWithSales * 0.33;
        group2 = totalWithSales * 0.66;

        for (PeriodRankingForItem prfi : current) {
            // Set the group
            int group = -1;
            if (count <= group1)
                group = 1;
            else if (count <= group2)
                group = 2;
            else
                group = 3;

            if (prfi.getNumberSold() == 0)
                group = 4;

            prfi.setPositionAndGroup(count++, group);
        }

        ArrayList<ItemRanking> rankingsSorted = new ArrayList<>();

        rankingsSorted.addAll(rankings.values());

        // For annual periods the rows stay in the order the rankings query returned and a message
        // is shown on every reload; for other types rows follow the sort method on the current
        // period.
        if (!period.getType().equals("ANNUALLY"))
            Collections.sort(rankingsSorted, new ItemRankingComparator(sortMethod, period));
        else
            JOptionPane.showMessageDialog(this, "Cannot sort on annual numbers. Export table and sort within Excel.");


        for (ItemRanking ir : rankingsSorted) {
            Vector<Object> v = new Vector<>();
            // Row layout must follow initTable's columns: id, name, previous ranking, current
            // ranking, then one quantity per user in users order.
            v.add(ir.getItemId());
            v.add(ir.getDisplayString());

            PeriodRankingForItem prfiPrevious = ir.getPeriodRankingForItem(previousPeriod);
            v.add(prfiPrevious);

            PeriodRankingForItem prfiCurrent = ir.getPeriodRankingForItem(period);
            v.add(prfiCurrent);

            for (HBUser u : users) {
                UserSales us = salesForUser.get(u.getId());
                // A user with no sales record, or no entry for this item, gets 0 in the cell but
                // adds nothing to the group totals.
                if (us != null) {
                    Integer sales = us.getQuantitySold(ir.getItemId());
                    if (sales == null) {
                        v.add(0);
                    } else {
                        v.add(sales);
                        // Add it to the correct group if available
                        UserSalesByGroups usbg = salesForUserByGroups.get(u.getId());
                        if (null == usbg) {
                            usbg = new UserSalesByGroups(u.getId());
                        }

                        if (prfiCurrent != null) {
                            usbg.addSale(prfiCurrent.getGroupId(), sales);
                        } else {
                            // An item with no current-period ranking has no group, so the sale
                            // appears in the cell but not in the totals.
                            LOGGER.info("COULD NOT ADD SALES [" + sales + "]" + ir.getDisplayString());
                        }
                        salesForUserByGroups.put(u.getId(), usbg);
                    }
                } else {
                    v.add(0);
                }
            }

            boolean add = false;
            // Check to see if we need to add it based upon whether or not a relevant combo was checked.
            if (prfiCurrent != null && groupsToShow.contains(prfiCurrent.getGroupId())) {
                add = true;
            } else if (prfiPrevious != null && groupsToShow.contains(prfiPrevious.getGroupId())) {
                add = true;
            }

            if (add)
                model.addRow(v);
            else
                LOGGER.info("NO SALES FOR " + ir.getDisplayString());

        }

        // Summary rows are added in users order, and only for users who had at least one sale
        // counted above.
        DefaultTableModel modelEmps = (DefaultTableModel) tableEmps.getModel();
        modelEmps.setRowCount(0);
        for (HBUser u : users) {
            UserSalesByGroups usbg = salesForUserByGroups.get(u.getId());
            if (null != usbg)
                modelEmps.addRow(usbg.getV());
        }
    }

}
