/*
 * Shows the punchcards loaded for a chosen date and, in a table, the per-customer punchcard
 * records for whichever of them are selected, optionally narrowed to one loyalty account. The
 * constructor builds the widgets, sets the date and calls updatePunchcards to fill the list. It
 * then calls search, which runs updatePunchcardEntries to query the records for the list selection
 * and the current account and fill the table. A date change in the date panel calls back
 * datesWereChanged, which reloads the list and searches again. The customer buttons change the
 * shared account field and re-run search, and the view button opens the selected row in a separate
 * viewer dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardForUser;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogPunchcards extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final long serialVersionUID = 6677016178847164984L;
    /**
     * Database access used both to load the punchcards for the date and to load their per-customer
     * records.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    private final HBPanel contentPanel = new HBPanel(new Object());
    private HBTable tablePunchcardItems;
    /**
     * Stays null until buildGUI creates it, so nothing may read the date before buildGUI has run.
     */
    private PanelDateComponent datePanel = null;
    /**
     * Customer filter for the table; null means every customer, which makes updatePunchcardEntries
     * ask for confirmation before loading.
     */
    private HBAccount account;
    private final HBPanel panelCustomer = new HBPanel("Filter by Customer", true);
    private HBPanel panelDateRange = new HBPanel("Filter by Punchcard", true);
    private JTextField txtLastFour;
    private JTextField txtCustomer;
    /**
     * Backs the punchcard list; viewPunchcard also searches it by id to find the full Punchcard
     * for a table row.
     */
    private DefaultListModel<Punchcard> modelPunchcards = new DefaultListModel<>();

    private JList<Punchcard> listPunchcards = new JList<>(modelPunchcards);

    /**
     * Create the dialog.
     * @param user
     * @param punchcard
     */
    public DialogPunchcards(HBUser user, Punchcard punchcard) {
        // Uses the reporting day and a single given punchcard, so updatePunchcards lists only that
        // punchcard instead of querying the date.
        this(user, SmokeUtils.getDayForReporting(), null, punchcard);
    }

    public DialogPunchcards(HBUser user, DateTime date) {
        this(user, date, null, null);
    }

    /**
     * Create the dialog.
     * @param user
     */
    public DialogPunchcards(HBUser user, HBAccount account) {
        // Starts on the reporting day with the table already filtered to the given account.
        this(user, SmokeUtils.getDayForReporting(), account, null);
    }

    /**
     * Create the dialog.
     * @param user
     * @param account
     */
    public DialogPunchcards(HBUser user, DateTime date, HBAccount account, Punchcard punchcard) {
        super(user);
        this.setTitle("Punchcard Viewer");

        this.account = account;

        // A null date falls back to the current moment.
        if (date == null) {
            date = new DateTime();
        }

        // Must run first because every step below uses the panels, list and table it creates.
        buildGUI();

        // Without a user nothing is loaded and the dialog opens with empty widgets.
        if (this.user != null) {

            this.datePanel.setDate(date);

            // Access check number 4 for this user decides whether the punchcard and date filters
            // are shown at all.
            HBAccess access = SystemAccess.allowed(4, this.user);
            this.panelDateRange.setVisible(access.isTrue());

            try {
                // When a punchcard is given, updatePunchcards already runs search once, so the
                // search call below runs a second time; the account field is already set at that
                // point, only its text is filled later.
                updatePunchcards(punchcard);

                if (null != this.account) {
                    this.txtCustomer.setText(this.account.toString());
                }
                this.search();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage());
                return;
            }

        }
    }

    private void buildGUI() {
        // Absolute layout throughout: every component is placed by fixed pixel bounds.
        this.setBounds(100, 100, 1530, 815);
        contentPanel.setLayout(null);
        setContentPane(contentPanel);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(20, 185, 1144, 578);
        contentPanel.add(scrollPane);

        // The table columns come from the record metadata, with this dialog registered as the
        // table callback.
        tablePunchcardItems = new HBTable(PunchcardForUser.getMetaData(this.user, this, PunchcardForUser.MDI_BASIC));
        scrollPane.setViewportView(tablePunchcardItems);

        HBPanel panelParameters = new HBPanel(0);
        panelParameters.setBounds(20, 18, 1491, 156);
        contentPanel.add(panelParameters);
        panelParameters.setLayout(null);

        HBButton btnRefresh = new HBButton("<html><center>Refresh<br>Punchcards</html>");
        btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 30));
        btnRefresh.setBounds(1156, 2, 331, 145);
        panelParameters.add(btnRefresh);
        panelCustomer.setBounds(679, 2, 467, 145);
        panelParameters.add(panelCustomer);
        panelCustomer.setLayout(null);

        txtCustomer = new JTextField();
        txtCustomer.setHorizontalAlignment(SwingConstants.CENTER);
        txtCustomer.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 20));
        // Read-only; it is filled only from the account set by the constructor or by
        // filterByPhone.
        txtCustomer.setEditable(false);
        txtCustomer.setColumns(10);
        txtCustomer.setBounds(12, 26, 444, 50);
        panelCustomer.add(txtCustomer);

        HBButton btnfilterByphoneNumber = new HBButton("<html><center>Filter by<br>Customer\r\n\r\n</html>");
        btnfilterByphoneNumber.setBorderWidth(2);
        btnfilterByphoneNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                filterByPhone();
            }
        });
        btnfilterByphoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 16));
        btnfilterByphoneNumber.setBounds(12, 87, 221, 50);
        panelCustomer.add(btnfilterByphoneNumber);

        HBButton btnclearphone = new HBButton("<html><center>Clear<br>Customer\r\n</html>");
        btnclearphone.setBorderWidth(2);
        btnclearphone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                clearPhone();
            }
        });
        btnclearphone.setFont(new Font("Tahoma", Font.PLAIN, 16));
        btnclearphone.setBounds(243, 87, 213, 50);
        panelCustomer.add(btnclearphone);

        HBLabel lblLastCc = new HBLabel("Last 4 CC");
        lblLastCc.setBounds(12, 148, 62, 16);
        panelCustomer.add(lblLastCc);

        txtLastFour = new JTextField();
        txtLastFour.setBounds(72, 145, 43, 22);
        panelCustomer.add(txtLastFour);
        txtLastFour.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 12));
        txtLastFour.setColumns(10);

        panelDateRange.setBounds(0, 0, 668, 145);
        panelParameters.add(panelDateRange);
        panelDateRange.setLayout(null);

        datePanel = new PanelDateComponent("Valid on this Date", null, true, false, false);
        datePanel.setBounds(10, 21, 341, 60);
        // Registers this dialog so a date change reaches datesWereChanged.
        datePanel.setCallback(this);
        panelDateRange.add(datePanel);

        JScrollPane scrollPane_1 = new JScrollPane();
        scrollPane_1.setBounds(360, 42, 298, 94);
        panelDateRange.add(scrollPane_1);
        // A JList allows multiple interval selection by default, which lets updatePunchcards
        // select every loaded punchcard at once.
        listPunchcards.setFont(new Font("Tahoma", Font.PLAIN, 12));
        scrollPane_1.setViewportView(listPunchcards);

        HBLabel lblSelectThePunchcard = new HBLabel("Select the punchcard you want to see below.");
        lblSelectThePunchcard.setBounds(360, 21, 298, 14);
        panelDateRange.add(lblSelectThePunchcard);

        HBButton cancelButton = new HBButton("Close");
        cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 30));
        cancelButton.setBounds(1174, 617, 338, 145);
        contentPanel.add(cancelButton);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                close();
            }
        });
        cancelButton.setActionCommand("Cancel");

        HBButton btnviewpunchcard = new HBButton("<html><center>View<br>Customer<br>Punchcard</html>");
        btnviewpunchcard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                viewPunchcard();
            }
        });
        btnviewpunchcard.setFont(new Font("Tahoma", Font.PLAIN, 30));
        btnviewpunchcard.setBounds(1174, 185, 331, 145);
        contentPanel.add(btnviewpunchcard);

        // Refresh re-queries the records for the current list selection and account without
        // reloading the punchcard list.
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                search();
            }
        });

    }

    /**
     * Opens the viewer for the selected row, pairing it with the list-model punchcard whose id
     * equals the row's punchcard id.
     */
    protected void viewPunchcard() {
        HBObject hbo = this.tablePunchcardItems.getSelectedObject();
        if (hbo != null) {
            PunchcardForUser punchCardForUser = (PunchcardForUser) hbo;
            Punchcard punchCard = null;

            // Linear search of the list model that stops at the first matching id.
            for (int i = 0; i < this.modelPunchcards.size(); i++) {
                punchCard = modelPunchcards.getElementAt(i);
                if (punchCard.getId().equals(punchCardForUser.getPunchCardId())) {
                    break;
                }
            }
            DialogPunchcardViewer d = new DialogPunchcardViewer(this.user, punchCard, punchCardForUser);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }

    /**
     * Dropping the account widens the next search to all customers, so that search asks for
     * confirmation first.
     */
    protected void clearPhone() {
        this.account = null;
        this.txtCustomer.setText("");
        search();
    }

    protected void filterByPhone() {
        // A null result leaves the current filter as it was and only shows a message.
        HBAccount found = MiscFunctions.accountFinderSelect(this.user);
        if (found != null) {
            this.account = found;
            this.txtCustomer.setText(this.account.toString());
            search();
        } else {
            JOptionPane.showMessageDialog(this, "Could not locate loyalty account.");
        }
    }

    /**
     * Loads the given punchcard, or otherwise the punchcards valid on the selected date.
     */
    private void updatePunchcards(Punchcard punchcard) throws Exception {
        // The list and table are cleared first, so a failed or empty load leaves both empty.
        this.modelPunchcards.clear();

        this.tablePunchcardItems.clear();

        ArrayList<Punchcard> pcs = new ArrayList<Punchcard>();

        if (null != punchcard) {
            pcs.add(punchcard);
        } else {
            // The same date is passed as both start and end of the range.
            pcs = this.db.punchcardsLoad(this.datePanel.getDateTime(), this.datePanel.getDateTime(), false);
        }

        for (Punchcard pc : pcs) {
            this.modelPunchcards.addElement(pc);
        }

        if (modelPunchcards.size() > 0) {
            // Selects every loaded punchcard, for example indices 0 to 2 when three were loaded,
            // so the search covers all of them.
            listPunchcards.setSelectionInterval(0, modelPunchcards.size() - 1);
            if (null != punchcard) {
                this.search();
            }
        } else {
            // Callers catch this and show its message; the search they would run afterwards is
            // skipped.
            throw new Exception("Could not find any punchcards that were valid on the selected date.");
        }
    }

    /**
     * Loads the punchcard entries of the selected punchcards into the table.
     */
    private void updatePunchcardEntries(DateTime date) {
        // Starts at 0, which equals JOptionPane.YES_OPTION, so with an account set the loading
        // goes ahead without a prompt.
        int feedback = 0;

        // Without a customer filter, confirm loading for all customers.
        if (this.account == null) {
            feedback = JOptionPane.showConfirmDialog(this, "Loading all punchcards for all customers on the selected date. Are you sure you want to do this? \n\n(It could take a while!)",
                    "Are you super duper sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }

        // Answering No, or closing the prompt, changes nothing and the table keeps its previous
        // rows.
        if (feedback == JOptionPane.YES_OPTION) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // A null account id is passed on to the query to mean no customer filter.
            Integer accountId = null;

            if (account != null) {
                accountId = account.getId();
            }

            LOGGER.info("Loading punchcards... [Date =" + Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()) + "] [Account=" + account + "]");

            List<Punchcard> punchcardsSelected = this.listPunchcards.getSelectedValuesList();
            
            if (punchcardsSelected.size() == 0) {
                JOptionPane.showMessageDialog(this, "Must select at least one punchcard.");
            } else {
                // Maps each selected punchcard by id so each loaded record can be linked to its
                // full Punchcard.
                HashMap<Integer, Punchcard> punchCardMap = new HashMap<Integer, Punchcard>();
                for (Punchcard pc : punchcardsSelected) {
                    punchCardMap.put(pc.getId(), pc);
                }
                
                Collection<PunchcardForUser> punchCards = this.db.loadPunchcardsForUsers(accountId, punchcardsSelected);

                this.tablePunchcardItems.clear();

                for (PunchcardForUser pcfu : punchCards) {
                    // A record whose punchcard id is not in the map gets null, since HashMap.get
                    // returns null for a missing key.
                    pcfu.setPunchCard(punchCardMap.get(pcfu.getPunchCardId()));
                    this.tablePunchcardItems.addRow(pcfu);
                }

                Utils.selectFirstRow(this.tablePunchcardItems);
            }

            // Reached on both the empty-selection path and the loaded path inside the confirmed
            // branch.
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Search for punchcard entries on the selected date.
     */
    private void search() {
        Utils.setWaitCursor(DialogPunchcards.this);
        DateTime date = this.datePanel.getDateTime();
        updatePunchcardEntries(date);
        // Two toggles on model column 5: from unsorted or from a descending sort on that column
        // they end descending, but from an ascending sort they end ascending.
        this.tablePunchcardItems.getRowSorter().toggleSortOrder(5);
        this.tablePunchcardItems.getRowSorter().toggleSortOrder(5);
        Utils.setDefaultCursor(DialogPunchcards.this);
    }

    /**
     * Selection and click events are ignored; the view button reads the table selection directly.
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

    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {

        try {
            // Passing null reloads the list for the new date, dropping any single punchcard given
            // to the constructor; unlike that case, updatePunchcards does not search here, so
            // search runs once.
            updatePunchcards(null);
            this.search();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }
}
