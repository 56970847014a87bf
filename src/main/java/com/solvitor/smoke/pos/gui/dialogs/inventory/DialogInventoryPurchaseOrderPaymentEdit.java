/*
 * Lets the user create or edit one vendor payment: the company, an optional linked purchase or
 * return order, payment type, date, amount, reference number and notes. The constructor builds the
 * absolutely positioned form, then load copies the CompanyPayment into the widgets, and only after
 * that are the change listeners attached. Each later widget change writes to the shared
 * companyPayment field and adds an entry through updateLog. Save reads the form again, checks it,
 * builds a new CompanyPayment and writes it to the database through DatabaseAccessLocal. Picking
 * or clearing an order refreshes a small table with the order's total, its payments so far and
 * what remains.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.CompanyPayment;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Registers itself as the date panel's callback in buildGUI, so date edits reach the payment
 * through datesWereChanged.
 */
public class DialogInventoryPurchaseOrderPaymentEdit extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange {

    private static final long serialVersionUID = 998576190405698290L;

    /**
     * Logger
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Panel
     */
    private HBPanel contentPane = new HBPanel(new Object());

    /**
     * DB
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();

    /**
     * Company Payment, can be new or pre-existing.
     */
    private CompanyPayment companyPayment = null;
    private HBLabel lblCompanyName;
    private HBLabel lblId;
    /**
     * Shows the linked order as an order type label plus the order id, or a "None set" text when
     * no order is linked.
     */
    private HBLabel lblOrderIdHere = new HBLabel();
    /**
     * Index 0 always holds the no-company placeholder, so save treats any index of 0 or less as no
     * company chosen.
     */
    private JComboBox<Company> cboCompany = new JComboBox<Company>();
    private JTextPane txtNotes;
    /**
     * Holds payment type names; they are turned back into ids through
     * SMoKEMetaData.getPaymentTypeIDs wherever an id is needed.
     */
    private JComboBox<String> cboPaymentType = new JComboBox<String>();
    private PanelDateComponent panelDateComponent = new PanelDateComponent("", null, false, true, false);
    private JTextField txtAmount;
    private JTextField txtReferenceNumber;
    private HBLabel lblUser = new HBLabel();
    /**
     * Read-only; updateLog shows only the newest message here, while load shows the payment's
     * whole stored log.
     */
    private JTextPane txtLog = new JTextPane();
    /**
     * A two-column summary of the linked order that updatePaymentTable fills and hides or shows.
     */
    private JTable table;

    /**
     * Constructor
     */
    public DialogInventoryPurchaseOrderPaymentEdit(HBUser user, CompanyPayment companyPayment) {
        // The superclass keeps the user, which updateLog and load later read as user.
        super(user);
        // May be null for a new payment; load then creates an empty CompanyPayment.
        this.companyPayment = companyPayment;
        /**
         * Build the GUI.
         */
        buildGUI();

        /**
         * Setup the GUI.
         */
        setupGUI();
    }

    /**
     * Loads data, adds listeners.
     */
    private void setupGUI() {
        // Must run before load so that a payment dated in the future can still be shown and
        // edited.
        panelDateComponent.setAllowFutureDateTimes();
        load();
        // Listeners go on only after load has set the combo boxes, so loading the data does not
        // fire companyChanged or paymentTypeChanged and add false log entries.
        addListeners();
    }

    /**
     * Creates the GUI.
     */
    private void buildGUI() {
        setTitle("Vendor Payment");
        setBounds(100, 100, 837, 865);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // A null layout places every component by the absolute setBounds values below, so moving a
        // field means changing its coordinates by hand.
        contentPane.setLayout(null);
        {
            JScrollPane scrollPaneSticks = new JScrollPane();
            scrollPaneSticks.setBounds(225, 431, 591, 155);
            contentPane.add(scrollPaneSticks);
            txtNotes = new JTextPane();
            txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 12));
            scrollPaneSticks.setViewportView(txtNotes);
        }

        lblCompanyName = new HBLabel();
        lblCompanyName.setText("Company:");
        lblCompanyName.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCompanyName.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblCompanyName.setBounds(58, 51, 157, 41);
        contentPane.add(lblCompanyName);

        lblId = new HBLabel();
        lblId.setText("ID Here");
        lblId.setHorizontalAlignment(SwingConstants.LEFT);
        lblId.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblId.setBounds(225, 11, 397, 41);
        contentPane.add(lblId);
        cboCompany.setFont(new Font("Tahoma", Font.PLAIN, 28));
        // The combo box is empty at this point; adding the placeholder next makes it the selected
        // item, so it starts at index 0.
        cboCompany.setSelectedIndex(-1);
        cboCompany.setBounds(225, 51, 591, 41);
        contentPane.add(cboCompany);
        cboCompany.addItem(Company.getNoCompanySelectedObject());
        for (Company c : db.getCompaniesOnlyActive()) {
            cboCompany.addItem(c);
        }

        HBLabel lblId_1 = new HBLabel();
        lblId_1.setText("ID:");
        lblId_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblId_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblId_1.setBounds(58, 11, 157, 41);
        contentPane.add(lblId_1);

        HBLabel lblOrderLabel = new HBLabel();
        lblOrderLabel.setText("Order:");
        lblOrderLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblOrderLabel.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblOrderLabel.setBounds(58, 103, 157, 41);
        contentPane.add(lblOrderLabel);

        lblOrderIdHere.setText("Order ID Here");
        lblOrderIdHere.setHorizontalAlignment(SwingConstants.LEFT);
        lblOrderIdHere.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblOrderIdHere.setBounds(225, 103, 203, 41);
        contentPane.add(lblOrderIdHere);

        HBButton btnSelectPo = new HBButton("Select PO");
        btnSelectPo.setBounds(438, 103, 184, 41);
        contentPane.add(btnSelectPo);

        HBButton btnClearPo = new HBButton("Clear PO");
        btnClearPo.setBounds(632, 103, 184, 41);
        contentPane.add(btnClearPo);

        // Entries appear in the iteration order of the map's values.
        for (String pt : SMoKEMetaData.getPaymentTypes().values()) {
            cboPaymentType.addItem(pt);
        }
        cboPaymentType.setFont(new Font("Tahoma", Font.PLAIN, 28));
        cboPaymentType.setBounds(225, 155, 591, 41);
        contentPane.add(cboPaymentType);

        HBLabel lblPaymentType = new HBLabel();
        lblPaymentType.setText("Payment Type:");
        lblPaymentType.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPaymentType.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblPaymentType.setBounds(12, 155, 203, 41);
        contentPane.add(lblPaymentType);

        panelDateComponent.setBounds(225, 207, 223, 63);
        panelDateComponent.setCallback(this);
        contentPane.add(panelDateComponent);

        HBLabel lblDate = new HBLabel();
        lblDate.setText("Date:");
        lblDate.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDate.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblDate.setBounds(12, 215, 203, 41);
        contentPane.add(lblDate);

        HBLabel lblAmount = new HBLabel();
        lblAmount.setText("Amount:");
        lblAmount.setHorizontalAlignment(SwingConstants.RIGHT);
        lblAmount.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblAmount.setBounds(12, 275, 203, 41);
        contentPane.add(lblAmount);

        txtAmount = new JTextField();
        txtAmount.setFont(new Font("Tahoma", Font.PLAIN, 28));
        txtAmount.setBounds(225, 275, 213, 48);
        contentPane.add(txtAmount);
        txtAmount.setColumns(10);

        HBLabel lblReference = new HBLabel();
        lblReference.setText("Reference #:");
        lblReference.setHorizontalAlignment(SwingConstants.RIGHT);
        lblReference.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblReference.setBounds(12, 334, 203, 41);
        contentPane.add(lblReference);

        txtReferenceNumber = new JTextField();
        // The reference number is logged on focus loss, not on each keystroke; setting its text in
        // load fires no focus event.
        txtReferenceNumber.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refNumChanged();
            }
        });
        txtReferenceNumber.setFont(new Font("Tahoma", Font.PLAIN, 28));
        txtReferenceNumber.setColumns(10);
        txtReferenceNumber.setBounds(225, 334, 435, 41);
        contentPane.add(txtReferenceNumber);

        HBLabel lblUserLabel = new HBLabel();
        lblUserLabel.setText("User:");
        lblUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblUserLabel.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblUserLabel.setBounds(12, 386, 203, 41);
        contentPane.add(lblUserLabel);

        lblUser.setText("User Here");
        lblUser.setHorizontalAlignment(SwingConstants.LEFT);
        lblUser.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblUser.setBounds(225, 386, 573, 41);
        contentPane.add(lblUser);

        HBLabel lblLog = new HBLabel();
        lblLog.setText("Log:");
        lblLog.setHorizontalAlignment(SwingConstants.RIGHT);
        lblLog.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblLog.setBounds(12, 604, 203, 41);
        contentPane.add(lblLog);

        HBLabel lblNotes = new HBLabel();
        lblNotes.setText("Notes:");
        lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNotes.setFont(new Font("Tahoma", Font.PLAIN, 28));
        lblNotes.setBounds(12, 438, 203, 41);
        contentPane.add(lblNotes);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(225, 604, 591, 155);
        contentPane.add(scrollPane);
        txtLog.setFont(new Font("Tahoma", Font.PLAIN, 12));
        txtLog.setEditable(false);
        scrollPane.setViewportView(txtLog);

        HBButton btnSave = new HBButton("Save");
        // Save validates and writes; on a validation problem the dialog stays open and shows the
        // message.
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        btnSave.setBounds(632, 770, 185, 52);
        contentPane.add(btnSave);

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        btnCancel.setBounds(437, 770, 185, 52);
        contentPane.add(btnCancel);

        // Placed beside the amount field with fixed bounds and no scroll pane, so it shows only
        // rows, never column headers.
        table = new JTable();
        table.setBounds(447, 275, 142, 48);
        contentPane.add(table);

        btnSelectPo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                poSet();
            }
        });

        btnClearPo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                poClear();
            }
        });
    }

    /**
     * Saves changes.
     */
    protected void save() {
        try {
            // Checks run in order company, payment type, amount, date; the first failure throws
            // and ends the save.
            int companyId = -1;

            // Index 0 is the placeholder and -1 means nothing chosen; both are refused.
            if (cboCompany.getSelectedIndex() <= 0) {
                throw new ExceptionSaveProblem("Must select a company.");
            }

            companyId = cboCompany.getItemAt(cboCompany.getSelectedIndex()).getId();

            int paymentType = -1;
            if (cboPaymentType.getSelectedIndex() < 0) {
                throw new ExceptionSaveProblem("Must select a payment type.");
            }
            String ptString = cboPaymentType.getItemAt(cboPaymentType.getSelectedIndex());
            // The name-to-id lookup is unboxed into an int here.
            paymentType = SMoKEMetaData.getPaymentTypeIDs().get(ptString);
            double amount = 0;
            // Plain numbers only: "12.50" becomes 12.5, while "$12.50" or "12,50" fails and shows
            // the message below.
            try {
                amount = Double.parseDouble(txtAmount.getText().trim());
            } catch (NumberFormatException e) {
                throw new ExceptionSaveProblem("Amount is not a valid dollar amount. Input amount with no symbols.");
            }
            DateTime dateTime = panelDateComponent.getDateTime();
            if (dateTime == null) {
                throw new ExceptionSaveProblem("Must set a date.");
            }

            // Order type and id stay null when no order is linked; otherwise they are copied from
            // the current payment's order pair.
            Integer orderType = null;
            Integer orderId = null;
            if (companyPayment.getOrder().getValue() != null) {
                orderType = (Integer) companyPayment.getOrder().getKey();
                orderId = (Integer) companyPayment.getOrder().getValue();
            }

            // Company, payment type, date, amount, reference and notes come straight from the
            // widgets, so values saved here win over those the listeners set; id, order, user id
            // and log are carried over from the current object.
            companyPayment = new CompanyPayment(companyPayment.getId(), // ID
                    companyId, // COMPANYID
                    orderType, //TYPE
                    orderId, // Order ID
                    paymentType, // payment type
                    dateTime, // date time
                    amount,
                    txtReferenceNumber.getText(), // ref num
                    txtNotes.getText(), // notes
                    companyPayment.getUserId(), // user id
                    companyPayment.getLog());

            // The method's name says it updates or inserts; its returned id is stored so a new
            // payment keeps the id it was given.
            int id = db.companyPaymentUpdateOrInsert(companyPayment);
            companyPayment.setId(id);
            this.setVisible(false);
        } catch (ExceptionSaveProblem ex) {
            // The dialog stays visible so the user can fix the field and save again.
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Runs on each focus loss of the reference field and logs even when the text did not change,
     * e.g. a null old value with "A12" logs "Reference number initialized to A12".
     */
    protected void refNumChanged() {
        String rOld = companyPayment.getReferenceNumber();
        String s = "";
        if (rOld == null) {
            s = "Reference number initialized to ";
        } else {
            s = "Reference number changed from " + rOld + " to ";
        }
        String r = txtReferenceNumber.getText().trim();
        updateLog(s + r);
        companyPayment.setReferenceNumber(r);
    }

    /**
     * The entry goes onto the payment together with the current user, and the log pane is replaced
     * with just this message.
     */
    private void updateLog(String log) {
        companyPayment.updateLog(user, log);
        txtLog.setText(log);
    }

    /**
     * The background is reset first so a field marked red by an earlier bad value clears once a
     * valid number is entered.
     */
    protected void amountChanged() {
        txtAmount.setBackground(Color.WHITE);
        String s = txtAmount.getText().trim();
        try {
            double d = Double.parseDouble(s);
            // Both values go through the shared currency format, e.g. 10.0 to 12.5 logs the two
            // amounts in that format.
            updateLog("Amount changed from " + Constants.CURRENCY.format(companyPayment.getAmount()) + " to  " + Constants.CURRENCY.format(d));
            companyPayment.setAmount(d);
        } catch (NumberFormatException ex) {
            // On a bad value the stored amount is left as it was and the field turns red.
            updateLog("Amount not updated. Invalid value: " + s);
            txtAmount.setBackground(Color.RED);
        }
    }

    /**
     * getPaymentTypes maps id to name and getPaymentTypeIDs maps name to id, so the old name is
     * found from the stored id and the new id from the chosen name.
     */
    protected void paymentTypeChanged() {
        String old = SMoKEMetaData.getPaymentTypes().get(companyPayment.getPaymentType());
        String newPayment = cboPaymentType.getItemAt(cboPaymentType.getSelectedIndex());
        int np = SMoKEMetaData.getPaymentTypeIDs().get(newPayment);
        companyPayment.setPaymentType(np);
        updateLog("Payment Type changed from '" + old + "' to '" + newPayment + "'.");
    }

    /**
     * Sets both parts of the order pair to null, which makes updatePaymentTable hide the summary.
     */
    protected void poClear() {
        lblOrderIdHere.setText("None set.");
        companyPayment.setOrder(null, null);
        updatePaymentTable();
        updateLog("Order cleared.");
    }

    /**
     * Shows the table only when an order with a type key is linked; otherwise hides it and fills
     * it with empty values.
     */
    private void updatePaymentTable() {
        if (companyPayment.getOrder() != null && companyPayment.getOrder().getKey() != null) {
            table.setVisible(true);
            // Both queries use the linked order id; the payment sum reads only rows already in the
            // database, so this payment's unsaved amount is not counted.
            Double po = db.getDoubleResult("select total from purchaseorder where id = ?", companyPayment.getOrder().getValue());
            Double paymentTotal = db.getDoubleResult("select sum(amount) from companypayment where orderid = ?", companyPayment.getOrder().getValue());
            // A missing order or no payments gives null, treated as 0 so the subtraction below
            // works.
            if (po == null) {
                po = 0D;
            }
            if (paymentTotal == null) {
                paymentTotal = 0D;
            }
            // Example: a total of 500 and payments of 200 show Remaining as 300, each in the
            // currency format.
            table.setModel(new DefaultTableModel(
                    new Object[][]{
                            {"PO Total", Constants.CURRENCY.format(po)},
                            {"Payments", Constants.CURRENCY.format(paymentTotal),},
                            {"Remaining", Constants.CURRENCY.format(po - paymentTotal)}
                    },
                    new String[]{
                            "New column", "New column"
                    }
            ));
        } else {
            table.setVisible(false);
            table.setModel(new DefaultTableModel(
                    new Object[][]{
                            {"PO Total", null},
                            {"Payments", null},
                            {"Remaining", null}
                    },
                    new String[]{
                            "New column", "New column"
                    }
            ));
        }
    }

    /**
     * Dialog to select Purchase Orders or Return Orders at the same company
     */
    protected void poSet() {
        HashSet<String> types = new HashSet<>();
        types.add("RECEIVED");
        types = null;
        // A date is needed because the order search window is built around it.
        if (panelDateComponent.getDateTime() == null) {
            JOptionPane.showMessageDialog(this, "Must set a date.");
            return;
        }
        // Orders are searched at the company now in the combo box, from 30 days before to 30 days
        // after the payment date.
        DialogInventoryPurchaseOrderViewer d = new DialogInventoryPurchaseOrderViewer(user, getCompanyFromComboBox(), types, true, panelDateComponent.getDateTime().minusDays(30), panelDateComponent.getDateTime().plusDays(30));
        d.setLocationRelativeTo(this);
        d.setVisible(true);

        // The choice is read right after setVisible returns; a null result leaves the current
        // order link unchanged.
        OrderSuperClass o = d.getSelectedPurchaseOrder();
        if (o != null) {
            lblOrderIdHere.setText(o.toString());
            // Type 0 marks a purchase order and 1 a return; load uses this key as an index into
            // Constants.ORDER_TYPES to build the label.
            int type = 0;
            if (o instanceof Return) {
                type = 1;
            }
            companyPayment.setOrder(type, o.getId());
            updatePaymentTable();
            updateLog("Order for payment set to " + o.toString());
        }
    }

    /**
     * Adds listeners.
     */
    private void addListeners() {
        // Fires on every selection change from now on, including a change back to the placeholder.
        cboCompany.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                companyChanged();
            }
        });

        cboPaymentType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paymentTypeChanged();
            }
        });

        txtAmount.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                amountChanged();
            }
        });
    }

    /**
     * Company changed.
     */
    protected void companyChanged() {
        // Logs the change as an initialization when the stored company id finds no company in the
        // database.
        String s = "";
        Company old = db.getCompany(companyPayment.getCompanyId());
        if (old == null) {
            s = "Company initialized to ";
        } else {
            s = "Company changed from '" + old.getName() + "' to ";
        }
        Company newCompany = getCompanyFromComboBox();
        // The placeholder's id is stored as well when it is chosen; save still refuses index 0.
        companyPayment.setCompanyId(newCompany.getId());
        updateLog(s + "'" + newCompany.getName() + "'.");
    }

    private Company getCompanyFromComboBox() {
        return cboCompany.getItemAt(cboCompany.getSelectedIndex());
    }

    /**
     * Load the data into the GUI.
     */
    private void load() {
        // A new payment gets the current user and a default payment type named "Credit Card
        // [Retail]", and each step is logged.
        if (companyPayment == null) {
            companyPayment = new CompanyPayment();
            updateLog("Company Payment Created.");
            companyPayment.setUserId(user.getId());
            updateLog("User set: " + user.toString());
            companyPayment.setPaymentType(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
        }

        if (companyPayment.getId() != null) {
            lblId.setText(String.valueOf(companyPayment.getId()));
        } else {
            lblId.setText("NOT SAVED YET!");
        }

        // Falls back to index 0, the placeholder, when no listed company matches the stored id,
        // such as an inactive company that was left out of the list.
        int companyIndex = 0;
        for (int c = 0; c < cboCompany.getItemCount(); c++) {
            Company company = cboCompany.getItemAt(c);
            if (company.getId().equals(companyPayment.getCompanyId())) {
                companyIndex = c;
                break;
            }
        }
        cboCompany.setSelectedIndex(companyIndex);

        // The order type key picks the label prefix and the order id follows it.
        if (companyPayment.getOrder().getValue() != null) {
            String label = Constants.ORDER_TYPES[companyPayment.getOrder().getKeyAsInteger()];
            lblOrderIdHere.setText(label + companyPayment.getOrder().getValue());
        } else {
            lblOrderIdHere.setText("None Set.");
        }
        updatePaymentTable();

        // Compares the id of each listed name with the stored id and falls back to the first entry
        // when none matches.
        int paymentIndex = 0;
        for (int p = 0; p < cboPaymentType.getItemCount(); p++) {
            String paymentType = cboPaymentType.getItemAt(p);
            int paymentTypeInt = SMoKEMetaData.getPaymentTypeIDs().get(paymentType);
            if (paymentTypeInt == companyPayment.getPaymentType()) {
                paymentIndex = p;
                break;
            }
        }
        cboPaymentType.setSelectedIndex(paymentIndex);

        if (companyPayment.getDateTime() == null) {
            panelDateComponent.setDate(null);
        } else {
            panelDateComponent.setDate(companyPayment.getDateTime());
        }

        // Shows the stored double as text, e.g. 12.5 appears as "12.5", in the same form save
        // parses.
        txtAmount.setText(String.valueOf(companyPayment.getAmount()));

        txtReferenceNumber.setText(companyPayment.getReferenceNumber());
        txtNotes.setText(companyPayment.getNotes());

        // Looks up the user by the stored id rather than using the current user, so an edited
        // payment still shows who made it.
        lblUser.setText(SMoKEMetaData.getUserById(companyPayment.getUserId()).toString());

        // Replaces the single messages written above with the payment's full stored log.
        txtLog.setText(companyPayment.getLog());
    }

    protected void toggleButtons() {

    }

    /**
     * Implemented for callback of the date panel.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        // Reads the value back from the panel rather than using the id and newDateTime parameters.
        if (panelDateComponent.getDateTime() == null) {
            updateLog("Date cleared.");
            companyPayment.setDateTime(null);
        } else {
            companyPayment.setDateTime(panelDateComponent.getDateTime());
            updateLog("Date Changed from " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(companyPayment.getDateTime().getMillis()) + " to " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(panelDateComponent.getDateTime().getMillis()));
        }
    }

    /**
     * close the window without changes.
     */
    @Override
    protected void close() {
        // The entry is added to the payment before the field is set to null, so the dialog no
        // longer holds the edited payment after closing.
        updateLog("Closed without saving.");
        companyPayment = null;
        super.close();
    }

}
