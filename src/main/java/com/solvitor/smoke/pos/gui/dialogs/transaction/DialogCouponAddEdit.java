/*
 * Edits one Coupon, or creates a new one, in a Swing dialog and writes it to the local database.
 * The constructor lays out the controls with absolute bounds in buildGUI. When a user is present,
 * it then fills the type combo, copies the coupon into the controls with loadCoupon, and runs the
 * enable and visibility handlers once so dependent fields match the loaded checkboxes. While
 * editing, checkbox and combo listeners keep those fields enabled or shown. Save runs okSelected,
 * which checks the controls, writes their values onto the same Coupon, calls updateOrInsert and
 * hides the dialog; the caller then reads the result with getCoupon.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.sql.Time;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable only with empty handlers, so the product type tables built with this
 * dialog as their callback cause no reaction. It implements CallbackHBTextField so txtAmount can
 * report edits through valueUpdated.
 */
@SuppressWarnings({"serial", "unused", "Duplicates"})
public class DialogCouponAddEdit extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {
    private static final long serialVersionUID = 8215874448237912382L;
    // Local database handle, fetched once when the dialog is created; loadCoupon uses it to look
    // up item details and okSelected passes it to updateOrInsert.
    private DatabaseAccessLocal db = SmokeUtils.getDB();

    // The coupon being edited. It is null for a new coupon until okSelected creates one; after a
    // save it is the same object that was passed in, now updated, and getCoupon hands it back.
    private Coupon coupon = null;
    // Brand id of the last item added through addItemToTable, passed to the next item finder; null
    // until an item has been added.
    private Integer lastBrand = null;
    private HBPanel contentPane;
    private JTextField txtDescription;
    private HBCheckBox chckbxIsActive = new HBCheckBox("Is Active");
    private JTextField txtCouponCode;
    private HBPanel panelCouponValue = new HBPanel("Coupon Value", true);
    private HBLabel lblType = new HBLabel("Type");
    // setupGUI adds ids 0 Percent, 1 Amount and 2 Discount On Item in that order, so the selected
    // index equals the selected id, which okSelected relies on when it stores getSelectedIndex.
    private HBComboBox<HBObjectString> cboDiscountType = new HBComboBox<>("Coupon Type");
    private HBLabel lblAmount = new HBLabel("Amount");
    // Its maximum is moved by discount type in updateAmountValue, loadCoupon and okSelected: 1.0
    // for the fraction types 0 and 2, none for type 1.
    private HBTextField txtAmount = new HBTextField("Discount amount", 0.01, 1.0, true, false, true);
    private HBLabel lblMaxAmount = new HBLabel("Max Amount");
    private HBTextField txtMaxAmount = new HBTextField("Discount maximum amount", 0.01, 1000000D, false, false, true);
    // Callback id that txtAmount reports to valueUpdated; only its agreement between setCallback
    // and the check in valueUpdated matters.
    private static final int TXT_AMOUNT = "TXT_AMOUNT".hashCode();
    private HBPanel panelUseCustomerRestrictions = new HBPanel("Use & Customer Restrictions", true);
    private JTextField txtPhoneNumber;
    private HBCheckBox chckbxRestrictToASinglePhoneNumber = new HBCheckBox("Restrict to a Single Phone Number");
    private HBCheckBox chckbxAllowMultipleUses = new HBCheckBox("Allow to be used multiple times");
    // Enabled only while multiple uses is ticked, through allowMultipleUsesSelected.
    private HBTextField txtUsesRemaining = new HBTextField("Maximum coupon uses", 1, null, false, false, true);
    private HBLabel lblMaxUses = new HBLabel("Remaining uses:");
    private HBCheckBox chckbxRequireMinimumTransaction = new HBCheckBox("Require Minimum Transaction Amount");
    private HBTextField txtMinimumTransactionAmount = new HBTextField("Minimum transaction amount", 0.01, null, true, false, true);
    private HBCheckBox chckbxRequirePhoneNumber = new HBCheckBox("Require Phone Number To Use Coupon");
    private HBCheckBox chckbxAllowToBeUsedWithOtherDiscounts = new HBCheckBox("Allow to be used with other discounts");
    private HBPanel panelDate = new HBPanel("Coupon Dates", true);
    private PanelDateComponent startDate = new PanelDateComponent(1, null, false, true, false);
    private PanelDateComponent endDate = new PanelDateComponent("Expiration", null, false, true, true);
    private HBCheckBox chckbxStartAllDay = new HBCheckBox("All Day");
    private JSpinner spinnerStartHour = new JSpinner();
    private JSpinner spinnerStartMinute = new JSpinner();
    private HBCheckBox chckbxEndAllDay = new HBCheckBox("All Day");
    private JSpinner spinnerEndMinute = new JSpinner();
    private JSpinner spinnerEndHour = new JSpinner();
    private HBCheckBox chckbxEveryDay = new HBCheckBox("Every Day");
    private HBCheckBox chckbxSunday = new HBCheckBox("Sunday");
    private HBCheckBox chckbxMonday = new HBCheckBox("Monday");
    private HBCheckBox chckbxTuesday = new HBCheckBox("Tuesday");
    private HBCheckBox chckbxWednesday = new HBCheckBox("Wednesday");
    private HBCheckBox chckbxThursday = new HBCheckBox("Thursday");
    private HBCheckBox chckbxFriday = new HBCheckBox("Friday");
    private HBCheckBox chckbxSaturday = new HBCheckBox("Saturday");
    // Maps the seven day names to their checkboxes. loadCoupon looks up stored day names here and
    // okSelected saves the keys of ticked boxes, so stored names must match these keys exactly.
    private HashMap<String, HBCheckBox> dowCheckboxes = new HashMap<>();
    private HBPanel panelTimes = new HBPanel("Usage Times", true);
    private HBPanel panelDaysOfWeek = new HBPanel("Days of Week", true);
    private HBPanel panelDetailsAndRules = new HBPanel("Details & Rules", true);
    // The two item tables are plain JTables whose rows hold item id, brand name and item name;
    // only column 0, the id, is saved.
    private JTable tableAllowedIds;
    private HBButton btnAddItemAllowed = new HBButton("+");
    private HBButton btnRemoveItemAllowed = new HBButton("-");
    private JTable tableRestrictedIds;
    private HBButton btnAddItemRestricted = new HBButton("+");
    private HBButton btnRemoveItemRestricted = new HBButton("-");
    // The two product type tables hold one ProductType object per row in column 0, and okSelected
    // reads its id back.
    private HBTable tableAllowedProductTypes;
    private HBButton btnAddProductTypeAllowed = new HBButton("+");
    private HBButton btnRemoveProductTypeAllowed = new HBButton("-");
    private HBTable tableRestrictedProductTypes;
    private HBButton btnAddProductTypeRestricted = new HBButton("+");
    private HBButton btnRemoveProductTypeRestricted = new HBButton("-");
    // Preview beside the amount field, which updateAmountValue sets to a currency value, a
    // percentage, or INVALID VALUE in red.
    private HBLabel lblAmountValue = new HBLabel("");
    private HBButton btnGenerateCouponCode = new HBButton("Generate");
    private HBTextField txtMaxUsesPerCustomer = new HBTextField("Maximum coupon uses per customer", 1, null, false, false, true);

    // Builds the layout in all cases but fills and synchronises it only for a non-null user;
    // without one the type combo stays empty and the coupon is not loaded. loadCoupon ticks
    // checkboxes with setSelected, which fires no ActionListener. The five handler calls after it
    // are therefore needed, or the linked fields would keep the enabled states set in buildGUI.
    public DialogCouponAddEdit(HBUser user, Coupon coupon) {
        super(user);

        // A null argument leaves the field null, so loadCoupon takes its new-coupon branch and
        // okSelected creates a fresh Coupon.
        if (null != coupon) this.coupon = coupon;
        buildGUI();
        if (user != null) {
            setupGUI();
            loadCoupon();

            restrictToASinglePhoneNumberSelected();
            allowMultipleUsesSelected();
            enableMaxUsesPerCustomer();
            requireMinimumTransactionSelected();
            typeChanged();
        }
    }

    // Lets both date panels take future dates and adds the three discount types with the ids 0, 1
    // and 2 that loadCoupon and the type checks compare against.
    private void setupGUI() {
        startDate.setAllowFutureDateTimes();
        endDate.setAllowFutureDateTimes();

        cboDiscountType.addItem(new HBObjectString(0, "Percent"));
        cboDiscountType.addItem(new HBObjectString(1, "Amount"));
        cboDiscountType.addItem(new HBObjectString(2, "Discount On Item"));
    }

    // Creates and places every control with absolute bounds and wires the listeners; no coupon
    // data is read here. For the all-day and Every Day checkboxes, the listener is added before
    // setSelected(true), so that call fires it and the spinners and day boxes start disabled.
    private void buildGUI() {
        setTitle("Coupon Editor");
        setBounds(1, 1, 1402, 902);

        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        contentPane.setLayout(null);

        HBButton btnOk = new HBButton("Save");
        btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Save runs okSelected, which hides the dialog only if every check and the
                // database write succeed.
                okSelected();
            }
        });
        btnOk.setBounds(1158, 704, 214, 70);
        contentPane.add(btnOk);

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel only hides the dialog; values typed into the controls are never copied
                // onto the coupon.
                close();
            }
        });
        btnCancel.setBounds(1158, 785, 214, 70);
        contentPane.add(btnCancel);

        HBLabel lblCouponDescription = new HBLabel("Coupon Name");
        lblCouponDescription.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCouponDescription.setFont(new Font("Tahoma", Font.BOLD, 13));
        lblCouponDescription.setBounds(20, 17, 106, 16);
        contentPane.add(lblCouponDescription);

        txtDescription = new JTextField();
        txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 20));
        txtDescription.setBounds(138, 17, 498, 38);
        contentPane.add(txtDescription);
        txtDescription.setColumns(10);
        
        chckbxIsActive.setBounds(638, 17, 95, 25);
        contentPane.add(chckbxIsActive);

        HBLabel lblCouponCode = new HBLabel("Coupon Code");
        lblCouponCode.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCouponCode.setFont(new Font("Tahoma", Font.BOLD, 13));
        lblCouponCode.setBounds(20, 66, 106, 16);
        contentPane.add(lblCouponCode);

        txtCouponCode = new JTextField();
        txtCouponCode.setFont(new Font("Tahoma", Font.PLAIN, 20));
        txtCouponCode.setText((String) null);
        txtCouponCode.setColumns(10);
        txtCouponCode.setBounds(138, 66, 385, 38);
        contentPane.add(txtCouponCode);

        txtAmount.setFont(new Font("Tahoma", Font.PLAIN, 12));
        // Registers this dialog to hear txtAmount edits under TXT_AMOUNT, so each change reaches
        // valueUpdated and refreshes the preview label.
        txtAmount.setCallback(TXT_AMOUNT, this);
        txtAmount.setBounds(100, 58, 117, 21);
        txtAmount.setColumns(10);

        panelCouponValue.setBounds(20, 115, 385, 123);
        contentPane.add(panelCouponValue);
        panelCouponValue.setLayout(null);

        // Changing the type shows or hides the maximum amount and re-checks the typed amount
        // against the new type's range.
        cboDiscountType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typeChanged();
            }
        });
        cboDiscountType.setFont(new Font("Tahoma", Font.PLAIN, 12));
        cboDiscountType.setBounds(100, 32, 117, 21);
        panelCouponValue.add(cboDiscountType);

        lblType.setHorizontalAlignment(SwingConstants.RIGHT);
        lblType.setBounds(53, 36, 37, 17);
        panelCouponValue.add(lblType);

        lblAmount.setHorizontalAlignment(SwingConstants.RIGHT);
        lblAmount.setBounds(22, 61, 68, 14);
        panelCouponValue.add(lblAmount);

        panelCouponValue.add(txtAmount);

        lblMaxAmount.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMaxAmount.setBounds(10, 89, 80, 14);
        panelCouponValue.add(lblMaxAmount);

        txtMaxAmount.setFont(new Font("Tahoma", Font.PLAIN, 12));
        txtMaxAmount.setColumns(10);
        txtMaxAmount.setBounds(100, 86, 117, 21);
        panelCouponValue.add(txtMaxAmount);

        lblAmountValue.setBounds(227, 58, 148, 21);
        panelCouponValue.add(lblAmountValue);

        txtUsesRemaining.setFont(new Font("Tahoma", Font.PLAIN, 12));
        txtUsesRemaining.setBounds(183, 39, 86, 20);
        txtUsesRemaining.setColumns(10);

        panelUseCustomerRestrictions.setBounds(20, 249, 385, 226);
        contentPane.add(panelUseCustomerRestrictions);
        panelUseCustomerRestrictions.setLayout(null);

        // The restriction checkboxes use ActionListeners, which run on user clicks but not on the
        // setSelected calls in loadCoupon; this is why the constructor calls the same handlers
        // directly.
        chckbxAllowMultipleUses.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                allowMultipleUsesSelected();
            }
        });
        chckbxAllowMultipleUses.setBounds(21, 20, 248, 18);
        panelUseCustomerRestrictions.add(chckbxAllowMultipleUses);
        panelUseCustomerRestrictions.add(txtUsesRemaining);

        lblMaxUses.setFont(new Font("Consolas", Font.PLAIN, 12));
        lblMaxUses.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMaxUses.setBounds(42, 41, 131, 18);
        panelUseCustomerRestrictions.add(lblMaxUses);

        chckbxRequirePhoneNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableMaxUsesPerCustomer();
            }
        });
        chckbxRequirePhoneNumber.setBounds(21, 62, 314, 23);
        panelUseCustomerRestrictions.add(chckbxRequirePhoneNumber);

        chckbxRestrictToASinglePhoneNumber.setBounds(21, 111, 257, 23);
        panelUseCustomerRestrictions.add(chckbxRestrictToASinglePhoneNumber);

        txtPhoneNumber = new JTextField();
        txtPhoneNumber.setBounds(285, 110, 82, 23);
        panelUseCustomerRestrictions.add(txtPhoneNumber);
        txtPhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 12));
        txtPhoneNumber.setColumns(10);

        chckbxRequireMinimumTransaction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                requireMinimumTransactionSelected();
            }
        });
        chckbxRequireMinimumTransaction.setBounds(21, 137, 268, 23);
        panelUseCustomerRestrictions.add(chckbxRequireMinimumTransaction);

        txtMinimumTransactionAmount.setFont(new Font("Tahoma", Font.PLAIN, 12));
        // Starts disabled, matching the unticked minimum checkbox;
        // requireMinimumTransactionSelected enables it when that box is ticked.
        txtMinimumTransactionAmount.setEnabled(false);
        txtMinimumTransactionAmount.setColumns(10);
        txtMinimumTransactionAmount.setBounds(295, 136, 60, 23);
        panelUseCustomerRestrictions.add(txtMinimumTransactionAmount);

        chckbxAllowToBeUsedWithOtherDiscounts.setBounds(21, 163, 296, 23);
        panelUseCustomerRestrictions.add(chckbxAllowToBeUsedWithOtherDiscounts);

        HBLabel lblMaxUsesPer = new HBLabel("Max uses per customer:");
        lblMaxUsesPer.setFont(new Font("Consolas", Font.PLAIN, 12));
        lblMaxUsesPer.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMaxUsesPer.setBounds(31, 87, 142, 17);
        panelUseCustomerRestrictions.add(lblMaxUsesPer);

        txtMaxUsesPerCustomer.setFont(new Font("Tahoma", Font.PLAIN, 12));
        txtMaxUsesPerCustomer.setEnabled(false);
        txtMaxUsesPerCustomer.setColumns(10);
        txtMaxUsesPerCustomer.setBounds(183, 86, 86, 20);
        panelUseCustomerRestrictions.add(txtMaxUsesPerCustomer);

        // Help button placed beside the remaining uses field; it opens help1.
        HBButton button = new HBButton("?");
        button.setFontName("HBButton");
        button.setFontSize(14);
        button.setBorderWidth(2);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                help1();
            }
        });
        button.setBounds(275, 39, 30, 20);
        panelUseCustomerRestrictions.add(button);

        // Help button beside the uses per customer field; it opens help2.
        HBButton button_1 = new HBButton("?");
        button_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                help2();
            }
        });
        button_1.setFontSize(14);
        button_1.setFontName("HBButton");
        button_1.setBorderWidth(2);
        button_1.setBounds(275, 87, 30, 20);
        panelUseCustomerRestrictions.add(button_1);

        // Help button beside the other discounts checkbox; it opens help3.
        HBButton button_2 = new HBButton("?");
        button_2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                help3();
            }
        });
        button_2.setFontSize(14);
        button_2.setFontName("HBButton");
        button_2.setBorderWidth(2);
        button_2.setBounds(317, 163, 30, 20);
        panelUseCustomerRestrictions.add(button_2);

        chckbxRestrictToASinglePhoneNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                restrictToASinglePhoneNumberSelected();
            }
        });

        panelDate.setBounds(415, 115, 489, 360);
        contentPane.add(panelDate);
        panelDate.setLayout(null);

        startDate.setBounds(20, 24, 220, 59);
        panelDate.add(startDate);

        endDate.setBounds(250, 24, 223, 59);
        panelDate.add(endDate);

        // Default range for a new coupon is today to 30 days later. loadCoupon replaces each end
        // only when the coupon has a non-null date for it.
        DateTime start = new DateTime();
        DateTime end = start.plusDays(30);
        startDate.setDate(start);
        endDate.setDate(end);

        panelDetailsAndRules.setBounds(20, 489, 1128, 366);
        contentPane.add(panelDetailsAndRules);
        panelDetailsAndRules.setLayout(null);

        JScrollPane scrollPaneAllowedIds = new JScrollPane();
        scrollPaneAllowedIds.setBounds(16, 43, 588, 135);
        panelDetailsAndRules.add(scrollPaneAllowedIds);

        tableAllowedIds = new JTable();
        tableAllowedIds.setFont(new Font("Tahoma", Font.PLAIN, 12));
        tableAllowedIds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Read-only model, so rows change only through the plus and minus buttons. Column 0 is
        // typed Integer, which lets okSelected cast each id straight back to Integer.
        tableAllowedIds.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                        "Id", "Brand", "Name"
                }
        ) {
            private static final long serialVersionUID = 1296135822652050686L;
            Class[] columnTypes = new Class[]{
                    Integer.class, String.class, String.class
            };

            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        tableAllowedIds.getColumnModel().getColumn(0).setPreferredWidth(50);
        tableAllowedIds.getColumnModel().getColumn(1).setPreferredWidth(200);
        tableAllowedIds.getColumnModel().getColumn(2).setPreferredWidth(200);
        tableAllowedIds.setFillsViewportHeight(true);
        scrollPaneAllowedIds.setViewportView(tableAllowedIds);

        HBLabel lblItemsToBuy = new HBLabel("Items to apply discount");
        lblItemsToBuy.setFont(new Font("Tahoma", Font.BOLD, 13));
        lblItemsToBuy.setBounds(16, 23, 166, 16);
        panelDetailsAndRules.add(lblItemsToBuy);

        btnAddItemAllowed.setFont(new Font("Tahoma", Font.PLAIN, 35));
        // The plus and minus buttons of each table share addItemToTable, addProductType and
        // removeRow, differing only in the table they pass.
        btnAddItemAllowed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addItemToTable(tableAllowedIds);
            }
        });
        btnAddItemAllowed.setBounds(614, 43, 62, 62);
        panelDetailsAndRules.add(btnAddItemAllowed);

        btnRemoveItemAllowed.setFont(new Font("Tahoma", Font.PLAIN, 35));
        btnRemoveItemAllowed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeRow(tableAllowedIds);
            }
        });
        btnRemoveItemAllowed.setBounds(614, 116, 62, 62);
        panelDetailsAndRules.add(btnRemoveItemAllowed);

        HBLabel lblItemsToDiscount = new HBLabel("Items to restrict from discount");
        lblItemsToDiscount.setFont(new Font("Tahoma", Font.BOLD, 13));
        lblItemsToDiscount.setBounds(16, 194, 275, 16);
        panelDetailsAndRules.add(lblItemsToDiscount);

        JScrollPane scrollPaneRestrictedIds = new JScrollPane();
        scrollPaneRestrictedIds.setBounds(16, 215, 588, 135);
        panelDetailsAndRules.add(scrollPaneRestrictedIds);

        tableRestrictedIds = new JTable();
        tableRestrictedIds.setFont(new Font("Tahoma", Font.PLAIN, 12));
        tableRestrictedIds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableRestrictedIds.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                        "Id", "Brand", "Name"
                }
        ) {
            private static final long serialVersionUID = 1296135822652050686L;
            Class[] columnTypes = new Class[]{
                    Integer.class, String.class, String.class
            };

            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        tableRestrictedIds.getColumnModel().getColumn(0).setPreferredWidth(50);
        tableRestrictedIds.getColumnModel().getColumn(1).setPreferredWidth(200);
        tableRestrictedIds.getColumnModel().getColumn(2).setPreferredWidth(200);
        tableRestrictedIds.setFillsViewportHeight(true);
        scrollPaneRestrictedIds.setViewportView(tableRestrictedIds);

        btnAddItemRestricted.setFont(new Font("Tahoma", Font.PLAIN, 35));
        btnAddItemRestricted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addItemToTable(tableRestrictedIds);
            }
        });
        btnAddItemRestricted.setBounds(614, 215, 62, 62);
        panelDetailsAndRules.add(btnAddItemRestricted);

        btnRemoveItemRestricted.setFont(new Font("Tahoma", Font.PLAIN, 35));
        btnRemoveItemRestricted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeRow(tableRestrictedIds);
            }
        });
        btnRemoveItemRestricted.setBounds(614, 288, 62, 62);
        panelDetailsAndRules.add(btnRemoveItemRestricted);

        HBLabel lblProductTypesTo = new HBLabel("Product Types to apply discount");
        lblProductTypesTo.setFont(new Font("Tahoma", Font.BOLD, 13));
        lblProductTypesTo.setBounds(708, 23, 354, 16);
        panelDetailsAndRules.add(lblProductTypesTo);

        JScrollPane scrollPaneAllowedProductTypes = new JScrollPane();
        scrollPaneAllowedProductTypes.setBounds(708, 43, 326, 135);
        panelDetailsAndRules.add(scrollPaneAllowedProductTypes);

        // Both product type tables get name-only metadata and report their events to this dialog,
        // whose table callbacks are empty.
        tableAllowedProductTypes = new HBTable(ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY));
        scrollPaneAllowedProductTypes.setViewportView(tableAllowedProductTypes);

        btnAddProductTypeAllowed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addProductType(tableAllowedProductTypes);
            }
        });
        btnAddProductTypeAllowed.setFont(new Font("Tahoma", Font.PLAIN, 35));
        btnAddProductTypeAllowed.setBounds(1044, 43, 62, 62);
        panelDetailsAndRules.add(btnAddProductTypeAllowed);

        btnRemoveProductTypeAllowed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeRow(tableAllowedProductTypes);
            }
        });
        btnRemoveProductTypeAllowed.setFont(new Font("Tahoma", Font.PLAIN, 35));
        btnRemoveProductTypeAllowed.setBounds(1044, 116, 62, 62);
        panelDetailsAndRules.add(btnRemoveProductTypeAllowed);

        btnAddProductTypeRestricted.setFont(new Font("Tahoma", Font.PLAIN, 35));
        btnAddProductTypeRestricted.setBounds(1044, 215, 62, 62);
        panelDetailsAndRules.add(btnAddProductTypeRestricted);

        btnRemoveProductTypeRestricted.setFont(new Font("Tahoma", Font.PLAIN, 35));
        btnRemoveProductTypeRestricted.setBounds(1044, 288, 62, 62);
        panelDetailsAndRules.add(btnRemoveProductTypeRestricted);

        JScrollPane scrollPaneRestrictedProductTypes = new JScrollPane();
        scrollPaneRestrictedProductTypes.setBounds(708, 215, 326, 135);
        panelDetailsAndRules.add(scrollPaneRestrictedProductTypes);

        tableRestrictedProductTypes = new HBTable(ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY));
        btnRemoveProductTypeRestricted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeRow(tableRestrictedProductTypes);
            }
        });
        btnAddProductTypeRestricted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addProductType(tableRestrictedProductTypes);
            }
        });
        scrollPaneRestrictedProductTypes.setViewportView(tableRestrictedProductTypes);

        HBLabel lblProductTypesTo_1 = new HBLabel("Product Types to restrict discount");
        lblProductTypesTo_1.setFont(new Font("Tahoma", Font.BOLD, 13));
        lblProductTypesTo_1.setBounds(708, 194, 354, 16);
        panelDetailsAndRules.add(lblProductTypesTo_1);
        // Runs while Every Day is still unticked, so it places the seven day boxes on
        // panelDaysOfWeek and leaves them enabled and ticked; the setSelected(true) further down
        // then disables and clears them.
        checkboxEverydayClicked();

        panelTimes.setBounds(22, 86, 446, 135);
        panelDate.add(panelTimes);
        panelTimes.setLayout(null);

        HBLabel lblStartTime = new HBLabel("Start Time");
        lblStartTime.setHorizontalAlignment(SwingConstants.CENTER);
        lblStartTime.setBounds(10, 26, 199, 19);
        panelTimes.add(lblStartTime);
        lblStartTime.setFont(new Font("Tahoma", Font.BOLD, 13));

        chckbxStartAllDay.setBounds(20, 49, 75, 21);
        panelTimes.add(chckbxStartAllDay);
        chckbxStartAllDay.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent arg0) {
                checkboxStartAllDayClicked();
            }
        });
        // Set after the listener is added so the item event fires checkboxStartAllDayClicked; a
        // new coupon therefore starts with no start time.
        chckbxStartAllDay.setSelected(true);

        spinnerStartHour.setBounds(101, 48, 43, 22);
        panelTimes.add(spinnerStartHour);
        spinnerStartHour.setFont(new Font("Tahoma", Font.PLAIN, 12));
        // Hours run 0 to 23 and minutes 0 to 59. The spinner text fields are made read-only below,
        // so values change only through the arrows, which stay within these bounds.
        spinnerStartHour.setModel(new SpinnerNumberModel(0, 0, 23, 1));
        spinnerStartHour.setEnabled(false);

        spinnerStartMinute.setBounds(149, 48, 43, 22);
        panelTimes.add(spinnerStartMinute);
        spinnerStartMinute.setFont(new Font("Tahoma", Font.PLAIN, 12));
        spinnerStartMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        spinnerStartMinute.setEnabled(false);
        ((DefaultEditor) spinnerStartMinute.getEditor()).getTextField().setEditable(false);

        HBLabel lblEndTime = new HBLabel("End Time");
        lblEndTime.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEndTime.setBounds(303, 26, 67, 19);
        panelTimes.add(lblEndTime);
        lblEndTime.setFont(new Font("Tahoma", Font.BOLD, 13));

        chckbxEndAllDay.setBounds(252, 52, 75, 19);
        panelTimes.add(chckbxEndAllDay);
        // Mirrors the start time block: ticking All Day disables the end spinners, and the
        // setSelected(true) below fires this listener.
        chckbxEndAllDay.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent arg0) {
                checkboxEndAllDayClicked();
            }
        });
        chckbxEndAllDay.setSelected(true);

        spinnerEndHour.setBounds(333, 49, 43, 22);
        panelTimes.add(spinnerEndHour);
        spinnerEndHour.setFont(new Font("Tahoma", Font.PLAIN, 12));
        spinnerEndHour.setModel(new SpinnerNumberModel(0, 0, 23, 1));
        spinnerEndHour.setEnabled(false);

        spinnerEndMinute.setBounds(381, 49, 43, 22);
        panelTimes.add(spinnerEndMinute);
        spinnerEndMinute.setFont(new Font("Tahoma", Font.PLAIN, 12));
        spinnerEndMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        spinnerEndMinute.setEnabled(false);
        ((DefaultEditor) spinnerEndMinute.getEditor()).getTextField().setEditable(false);
        ((DefaultEditor) spinnerEndHour.getEditor()).getTextField().setEditable(false);
        ((DefaultEditor) spinnerStartHour.getEditor()).getTextField().setEditable(false);

        panelDaysOfWeek.setBounds(22, 232, 446, 109);
        panelDate.add(panelDaysOfWeek);
        panelDaysOfWeek.setLayout(null);

        chckbxEveryDay.setBounds(173, 23, 96, 23);
        panelDaysOfWeek.add(chckbxEveryDay);
        chckbxEveryDay.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent arg0) {
                checkboxEverydayClicked();
            }
        });
        // Ticking it fires checkboxEverydayClicked, which disables and clears the seven day boxes,
        // so a new coupon applies on every day.
        chckbxEveryDay.setSelected(true);

        dowCheckboxes.put("Sunday", chckbxSunday);
        dowCheckboxes.put("Monday", chckbxMonday);
        dowCheckboxes.put("Tuesday", chckbxTuesday);
        dowCheckboxes.put("Wednesday", chckbxWednesday);
        dowCheckboxes.put("Thursday", chckbxThursday);
        dowCheckboxes.put("Friday", chckbxFriday);
        dowCheckboxes.put("Saturday", chckbxSaturday);

        btnGenerateCouponCode.setBorderWidth(2);
        btnGenerateCouponCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generateCouponCode();
            }
        });
        btnGenerateCouponCode.setBounds(533, 66, 217, 38);
        contentPane.add(btnGenerateCouponCode);
    }

    // Explains the other discounts checkbox in a message box.
    protected void help3() {
        JOptionPane.showMessageDialog(this, "<html>This will restrict the items from having other discounts<br>that the coupon will be applied to.<br><br>Other items on the transaction that the coupon does not<br>apply to will be able to still have discounts.</html>");
    }

    // Explains the remaining uses field in a message box.
    protected void help1() {
        JOptionPane.showMessageDialog(this, "<html>This allows you to restrict the number of uses of a coupon.<br><br>In addition, you can set the number of times this coupon can be used.<br><br>Leaving this field blank allows for unlimited uses.</html>");
    }

    // Explains the phone number requirement and the per-customer limit in a message box.
    protected void help2() {
        JOptionPane.showMessageDialog(this, "<html>This requires the customer to provide their number to use the coupon.<br><br>In addition, you can set the number of times this coupon can be used per customer.<br><br>Leaving this field blank allows for unlimited uses.</html>");
    }

    // Replaces whatever is in the code field with a value from SmokeUtils; the user can still edit
    // it before saving.
    protected void generateCouponCode() {
        String code = SmokeUtils.generateCouponCodeRandomLetters(null);
        txtCouponCode.setText(code);
    }

    // Recomputes the preview from the raw amount text and sets txtAmount's maximum to match the
    // type. Type 1 has no upper bound; anything under 0.01 is invalid, and other values are shown
    // as currency. Types 0 and 2 take a fraction from 0 to 1, so 0.15 shows as Utils.round(15.0)
    // followed by a percent sign, while 1.5 is marked invalid. Blank or non-numeric text throws
    // NumberFormatException and is also shown as invalid.
    protected void updateAmountValue() {
        // Reset to black first so an earlier red error does not stay once the value becomes valid.
        lblAmountValue.setForeground(Color.BLACK);
        try {
            double value = Double.parseDouble(txtAmount.getText().trim());

            // Amount type: the value is a fixed sum, so any upper limit is removed.
            if (cboDiscountType.getSelectedHBObjectId() == 1) {
                txtAmount.setMaxDouble(null);
                if (value < 0.01) {
                    lblAmountValue.setText("INVALID VALUE");
                    lblAmountValue.setForeground(Color.RED);
                } else {
                    lblAmountValue.setText(Constants.CURRENCY.format(value));
                }
            } else if (cboDiscountType.getSelectedHBObjectId() == 0 || cboDiscountType.getSelectedHBObjectId() == 2) {
                txtAmount.setMaxDouble(1.0);
                if (value < 0.00 || value > 1.00) {
                    lblAmountValue.setText("INVALID VALUE");
                    lblAmountValue.setForeground(Color.RED);
                } else {
                    lblAmountValue.setText(Utils.round(value * 100) + "%");
                }
            }
        } catch (NumberFormatException ex) {
            lblAmountValue.setText("INVALID VALUE");
            lblAmountValue.setForeground(Color.RED);
        }
    }

    // Ids 0 and 2 are fraction based, so only they show a maximum amount; for type 1 the field and
    // its label are hidden. The hidden field keeps its text, but okSelected stores a null maximum
    // for type 1.
    protected void typeChanged() {
        boolean percent = (cboDiscountType.getSelectedHBObjectId() == 0 || cboDiscountType.getSelectedHBObjectId() == 2);
        txtMaxAmount.setVisible(percent);
        lblMaxAmount.setVisible(percent);
        updateAmountValue();
    }

    // This handler and the three after it each copy one checkbox's state onto the enabled state of
    // its field; a disabled field keeps its text.
    protected void requireMinimumTransactionSelected() {
        txtMinimumTransactionAmount.setEnabled(chckbxRequireMinimumTransaction.isSelected());
    }

    protected void allowMultipleUsesSelected() {
        txtUsesRemaining.setEnabled(chckbxAllowMultipleUses.isSelected());
    }

    protected void enableMaxUsesPerCustomer() {
        txtMaxUsesPerCustomer.setEnabled(chckbxRequirePhoneNumber.isSelected());
    }

    protected void restrictToASinglePhoneNumberSelected() {
        txtPhoneNumber.setEnabled(chckbxRestrictToASinglePhoneNumber.isSelected());
    }

    // Removes the selected row from any table whose model is a DefaultTableModel, which covers
    // both the item JTables and the product type HBTables.
    @SuppressWarnings("rawtypes")
    protected void removeRow(JTable table) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        // getSelectedRow returns -1 when nothing is selected, and the user is asked to pick a row
        // instead.
        int row = table.getSelectedRow();
        if (row >= 0) {
            model.removeRow(row);
        } else {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }

    // Opens the item finder with the last used brand and appends one row per returned item. The
    // list is read right after setVisible returns, so rows are added only if the finder blocks
    // until it closes. A null list adds nothing. Repeated items are not checked here; okSelected
    // collapses repeated ids when it saves.
    protected void addItemToTable(JTable table) {
        DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 1);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
        LinkedList<HBItem> items = dialog.getItems();
        if (null != items) {
            for (HBItem item : items) {
                // Updated for each item, so after a multi-item pick the next search starts with
                // the brand of the last item in the list.
                lastBrand = item.getBrandId();
                DefaultTableModel model = (DefaultTableModel) table.getModel();
                Vector<Object> row = new Vector<>();
                row.add(item.getId());
                // Column 1 holds the brand name, looked up by brand id in
                // SMoKEMetaData.getBrands().
                row.add(SMoKEMetaData.getBrands().get(item.getBrandId()));
                row.add(item.getName());
                model.addRow(row);
            }
        }
    }

    // Opens the product type multi-selector centred on this dialog and adds each chosen
    // ProductType as a row. A null or empty result adds nothing, and repeated types are collapsed
    // only when okSelected saves.
    protected void addProductType(HBTable table) {
        DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        List<ProductType> pts = d.getProductTypes();
        if (null != pts && pts.size() > 0) {
            for (ProductType pt : pts) {
                table.addRow(pt);
            }
        }
    }

    // Sets each of the seven day boxes to the opposite of Every Day. Ticking Every Day disables
    // and clears them; unticking it enables all seven and ticks them, so the user starts from a
    // full week and removes days. Each box is also added to panelDaysOfWeek again; Swing first
    // removes a component from its current parent, so this moves it rather than duplicating it.
    protected void checkboxEverydayClicked() {
        chckbxSunday.setBounds(21, 49, 72, 23);
        panelDaysOfWeek.add(chckbxSunday);
        chckbxSunday.setEnabled(!chckbxEveryDay.isSelected());
        chckbxSunday.setSelected(!chckbxEveryDay.isSelected());

        chckbxMonday.setBounds(126, 49, 72, 23);
        panelDaysOfWeek.add(chckbxMonday);
        chckbxMonday.setSelected(!chckbxEveryDay.isSelected());
        chckbxMonday.setEnabled(!chckbxEveryDay.isSelected());

        chckbxTuesday.setBounds(233, 49, 75, 23);
        panelDaysOfWeek.add(chckbxTuesday);
        chckbxTuesday.setSelected(!chckbxEveryDay.isSelected());
        chckbxTuesday.setEnabled(!chckbxEveryDay.isSelected());

        chckbxWednesday.setBounds(340, 49, 83, 23);
        panelDaysOfWeek.add(chckbxWednesday);
        chckbxWednesday.setSelected(!chckbxEveryDay.isSelected());
        chckbxWednesday.setEnabled(!chckbxEveryDay.isSelected());

        chckbxThursday.setBounds(21, 75, 83, 23);
        panelDaysOfWeek.add(chckbxThursday);
        chckbxThursday.setSelected(!chckbxEveryDay.isSelected());
        chckbxThursday.setEnabled(!chckbxEveryDay.isSelected());

        chckbxFriday.setBounds(126, 75, 83, 23);
        panelDaysOfWeek.add(chckbxFriday);
        chckbxFriday.setSelected(!chckbxEveryDay.isSelected());
        chckbxFriday.setEnabled(!chckbxEveryDay.isSelected());

        chckbxSaturday.setBounds(233, 75, 89, 23);
        panelDaysOfWeek.add(chckbxSaturday);
        chckbxSaturday.setSelected(!chckbxEveryDay.isSelected());
        chckbxSaturday.setEnabled(!chckbxEveryDay.isSelected());
    }

    // A ticked All Day means no time limit, so the spinners are disabled; okSelected then ignores
    // their values and stores null.
    protected void checkboxStartAllDayClicked() {
        spinnerStartHour.setEnabled(!chckbxStartAllDay.isSelected());
        spinnerStartMinute.setEnabled(!chckbxStartAllDay.isSelected());
    }

    protected void checkboxEndAllDayClicked() {
        spinnerEndHour.setEnabled(!chckbxEndAllDay.isSelected());
        spinnerEndMinute.setEnabled(!chckbxEndAllDay.isSelected());
    }

    // Only hides the dialog, so the caller can still read getCoupon after Save or Cancel.
    @Override
    protected void close() {
        this.setVisible(false);
    }

    // Copies the coupon into the controls; with no coupon it only ticks Is Active and keeps the
    // defaults from buildGUI. Dependent text fields are filled even when their checkbox stays
    // unticked. The constructor's later handler calls then set which fields are enabled.
    @SuppressWarnings("unchecked")
    private void loadCoupon() {
        if (coupon != null) {
            txtDescription.setText(coupon.getDescription());
            txtCouponCode.setText(coupon.getCode());
            chckbxIsActive.setSelected(coupon.isActive());

            int discountType = coupon.getDiscountType();
            // The amount field's maximum is chosen before the amount is placed in it: 1.0 for
            // types 0 and 2, none for type 1.
            cboDiscountType.setSelectedHBObjectId(discountType);

            boolean percent = (cboDiscountType.getSelectedHBObjectId() == 0 || cboDiscountType.getSelectedHBObjectId() == 2);
            if (percent) {
                txtAmount.setMaxDouble(1.0);
            } else if (coupon.getDiscountType() == 1) {
                txtAmount.setMaxDouble(null);
            }

            if (coupon.getDiscount() != null) txtAmount.setObject(coupon.getDiscount());
            if (coupon.getDiscountMaximum() != null) txtMaxAmount.setText(String.valueOf(coupon.getDiscountMaximum()));
            Integer uses = coupon.getUsesRemaining();
            // Multiple uses is ticked for unlimited (null) or more than one use. For example, null
            // or 5 ticks it while 1 or 0 leaves it unticked, and any non-null count such as 5 is
            // written into the field.
            chckbxAllowMultipleUses.setSelected(uses == null || uses > 1);
            if (uses != null) txtUsesRemaining.setText(String.valueOf(uses));
            chckbxRequirePhoneNumber.setSelected(coupon.requiresPhoneNumberToBeUsed());
            // The per-customer limit is shown only when a phone number is required and a limit is
            // stored.
            if (chckbxRequirePhoneNumber.isSelected() && coupon.getMaxUsesPerPhoneNumber() != null)
                txtMaxUsesPerCustomer.setText(String.valueOf(coupon.getMaxUsesPerPhoneNumber()));
            chckbxRestrictToASinglePhoneNumber.setSelected(coupon.getPhoneNumber() != null);
            if (coupon.getPhoneNumber() != null) txtPhoneNumber.setText(String.valueOf(coupon.getPhoneNumber()));
            // The checkbox needs a positive stored amount, but any non-null amount, including 0,
            // is written into the field.
            chckbxRequireMinimumTransaction.setSelected(coupon.getRequiredTransactionAmount() != null && coupon.getRequiredTransactionAmount() > 0);
            if (coupon.getRequiredTransactionAmount() != null)
                txtMinimumTransactionAmount.setText(String.valueOf(coupon.getRequiredTransactionAmount()));

            chckbxAllowToBeUsedWithOtherDiscounts.setSelected(coupon.allowOtherDiscounts());

            DateTime start = coupon.getStartDate();
            DateTime end = coupon.getExpirationDateX();
            if (null != start) startDate.setDate(start);
            if (null != end) endDate.setDate(end);

            // All Day is ticked exactly when the coupon has no time of that kind; a change fires
            // the item listener, which keeps the spinners' enabled state in step.
            chckbxStartAllDay.setSelected(null == coupon.getStartTime());
            chckbxEndAllDay.setSelected(null == coupon.getEndTime());

            if (null != coupon.getStartTime()) {
                // Time.getHours and getMinutes give the time of day within the 0 to 23 and 0 to 59
                // ranges the spinners accept.
                spinnerStartHour.setValue(coupon.getStartTime().getHours());
                spinnerStartMinute.setValue(coupon.getStartTime().getMinutes());
            }
            if (null != coupon.getEndTime()) {
                spinnerEndHour.setValue(coupon.getEndTime().getHours());
                spinnerEndMinute.setValue(coupon.getEndTime().getMinutes());
            }

            // The order here matters. Unticking Every Day fires checkboxEverydayClicked, which
            // ticks all seven days; the loop then clears them and the next block ticks only the
            // stored days. For stored Monday and Friday, all seven are ticked, then cleared, then
            // Monday and Friday are ticked again.
            chckbxEveryDay.setSelected(null == coupon.getAllowedDayOfWeek());
            for (HBCheckBox chkBox : dowCheckboxes.values()) {
                chkBox.setSelected(false);
            }
            if (null != coupon.getAllowedDayOfWeek()) {
                for (String dow : coupon.getAllowedDayOfWeek()) {
                    // get returns null for any name that is not one of the seven map keys, so
                    // stored day names must match them exactly.
                    HBCheckBox chkbox = dowCheckboxes.get(dow);
                    chkbox.setSelected(true);
                }
            }

            // Each table is emptied before it is filled so it shows only this coupon's ids. Brand
            // and name for each id come from db.itemGetFromId.
            DefaultTableModel model1 = (DefaultTableModel) tableAllowedIds.getModel();
            model1.setRowCount(0);
            for (Integer i : coupon.getAllowedItemIds()) {
                HBItem item = db.itemGetFromId(i);
                Vector<Object> row = new Vector<>();
                row.add(i);
                row.add(SMoKEMetaData.getBrands().get(item.getBrandId()));
                row.add(item.getName());
                model1.addRow(row);
            }

            DefaultTableModel model2 = (DefaultTableModel) tableRestrictedIds.getModel();
            model2.setRowCount(0);
            for (Integer i : coupon.getRestrictedItemIds()) {
                HBItem item = db.itemGetFromId(i);
                Vector<Object> row = new Vector<>();
                row.add(i);
                row.add(SMoKEMetaData.getBrands().get(item.getBrandId()));
                row.add(item.getName());
                model2.addRow(row);
            }

            // Ids that ProductType.getProductTypeFromId cannot resolve are skipped; they are not
            // shown, so a later save leaves them out of the coupon.
            DefaultTableModel model3 = tableAllowedProductTypes.getModel();
            model3.setRowCount(0);
            for (Integer i : coupon.getAllowedProductType()) {
                Vector<Object> row = new Vector<>();
                ProductType pt = ProductType.getProductTypeFromId(i);
                if (pt != null) {
                    row.add(pt);
                    model3.addRow(row);
                }
            }

            DefaultTableModel model4 = tableRestrictedProductTypes.getModel();
            model4.setRowCount(0);
            for (Integer i : coupon.getRestrictedProductType()) {
                Vector<Object> row = new Vector<>();
                ProductType pt = ProductType.getProductTypeFromId(i);
                if (pt != null) {
                    row.add(pt);
                    model4.addRow(row);
                }
            }
        } else {
            // A new coupon starts out active.
            chckbxIsActive.setSelected(true);
        }
    }

    // Checks the controls and copies them onto coupon in a fixed order, saves it, then hides the
    // dialog. Any failed check throws an Exception whose message is shown while the dialog stays
    // open. Setters run as it goes, so values set before a failed check stay on the coupon object.
    private void okSelected() {
        try {
            // A coupon created here stays in the field even if a later check fails, so a second
            // attempt reuses it.
            if (null == coupon) coupon = new Coupon();

            String desc = txtDescription.getText().trim();
            // The name is trimmed first, so a name of only spaces is rejected.
            if (desc.length() <= 0) throw new Exception("Coupon must have a description.");
            coupon.setDescription(desc);

            String code = txtCouponCode.getText().trim();
            if (code.length() <= 0) throw new Exception("Coupon must have a code.");
            coupon.setCode(code);

            coupon.setActive(chckbxIsActive.isSelected());

            // Stores the combo index as the type; it equals the id because of the order in which
            // setupGUI adds the items.
            coupon.setDiscountType(cboDiscountType.getSelectedIndex());
            // Fraction types store both the amount and its maximum; type 1 stores only the amount
            // and clears any maximum.
            if (coupon.getDiscountType() == 0 || coupon.getDiscountType() == 2) {
                Double discount = txtAmount.validateDouble();
                coupon.setDiscount(discount);
                txtAmount.setMaxDouble(1.0);
                Double maxDiscount = txtMaxAmount.validateDouble();
                coupon.setDiscountMaximum(maxDiscount);
            } else if (coupon.getDiscountType() == 1) {
                txtAmount.setMaxDouble(null);
                Double discount = txtAmount.validateDouble();
                coupon.setDiscount(discount);
                coupon.setDiscountMaximum(null);
            }

            // With multiple uses off, an unlimited or multi-use count becomes a single use. A count
            // of 0 or 1 is kept as it is.
            if (chckbxAllowMultipleUses.isSelected()) {
                // With multiple uses ticked, the validated field value replaces the stored count.
                Integer maxUses = txtUsesRemaining.validateInteger();
                coupon.setUsesRemaining(maxUses);
            } else if (coupon.getUsesRemaining() == null || coupon.getUsesRemaining() > 1) {
                coupon.setUsesRemaining(1);
            }

            // The per-customer limit is validated and stored whether or not a phone number is
            // required.
            coupon.setRequirePhoneNumberToUse(chckbxRequirePhoneNumber.isSelected());
            Integer usesPerCustomer = txtMaxUsesPerCustomer.validateInteger();
            coupon.setMaxUsesPerPhoneNumber(usesPerCustomer);

            String pn = txtPhoneNumber.getText().trim();
            // Checks run in order: empty, fewer than 10 characters, then not a number. For
            // example, 5551234567 is stored as a long, and 555-123-4567 passes the length check
            // but fails parsing. Only a lower length bound is checked, and Long.parseLong drops
            // leading zeros, so 0123456789 is stored as 123456789.
            if (chckbxRestrictToASinglePhoneNumber.isSelected()) {
                if (pn.length() == 0) throw new Exception("If restricting to a single phone number, then one must be provided.");
                if (pn.length() < 10) throw new Exception("Phone number must be 10 digits with no symbols.");
                // The parse failure is rethrown as a plain Exception so the outer catch shows a
                // readable message.
                try {
                    coupon.setPhoneNumber(Long.parseLong(pn));
                } catch (NumberFormatException ex) {
                    throw new Exception("Phone number must be a valid 10 digit number with no symbols");
                }
            } else {
                coupon.setPhoneNumber(null);
            }

            // A ticked minimum stores the validated field value; unticked clears the requirement
            // to null.
            if (chckbxRequireMinimumTransaction.isSelected()) {
                double minTransaction = txtMinimumTransactionAmount.validateDouble();
                coupon.setRequiredTransactionAmount(minTransaction);
            } else {
                coupon.setRequiredTransactionAmount(null);
            }

            // All Day stores null. Otherwise the spinner hour and minute are placed on 1 January
            // of the current year, formatted, and parsed back with Time.valueOf, which accepts
            // only hh:mm:ss text. Only the time of day is kept, so hour 14 and minute 5 become
            // 14:05:00.
            if (chckbxStartAllDay.isSelected()) {
                coupon.setStartTime(null);
            } else {
                coupon.setStartTime(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime(new DateTime().getYear(), 1, 1, (Integer) spinnerStartHour.getValue(), (Integer) spinnerStartMinute.getValue(), 0).getMillis())));
            }

            if (chckbxEndAllDay.isSelected()) {
                coupon.setEndTime(null);
            } else {
                coupon.setEndTime(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime(new DateTime().getYear(), 1, 1, (Integer) spinnerEndHour.getValue(), (Integer) spinnerEndMinute.getValue(), 0).getMillis())));
            }

            // The start moves to the start of its day and the expiration to the end of its day, so
            // both chosen days count in full.
            DateTime start = startDate.getDateTime();
            DateTime end = endDate.getDateTime();
            start = Utils.getStartOfDayForDate(start);
            end = Utils.getEndOfDayForDate(end);
            coupon.setStartDate(start);
            coupon.setExpirationDate(end);

            // Null means every day. Otherwise the ticked day names are collected in HashMap
            // iteration order, which need not follow the week. With Every Day unticked and no box
            // ticked, the set is empty rather than null.
            LinkedHashSet<String> dow = null;
            if (!chckbxEveryDay.isSelected()) {
                dow = new LinkedHashSet<>();
                for (Map.Entry<String, HBCheckBox> e : dowCheckboxes.entrySet()) {
                    if (e.getValue().isSelected()) {
                        dow.add(e.getKey());
                    }
                }
            }

            coupon.setAllowedDayOfWeek(dow);

            // Ids come from column 0 of each row. The LinkedHashSet drops repeats and keeps
            // first-seen order, so rows 12, 40, 12 are saved as 12, 40.
            LinkedHashSet<Integer> allowedIds = new LinkedHashSet<>();
            DefaultTableModel model1 = (DefaultTableModel) tableAllowedIds.getModel();
            for (int i = 0; i < model1.getRowCount(); i++) {
                Integer itemId = (Integer) model1.getValueAt(i, 0);
                allowedIds.add(itemId);
            }
            coupon.setAllowedItemIds(allowedIds);

            LinkedHashSet<Integer> restrictedIds = new LinkedHashSet<>();
            DefaultTableModel model2 = (DefaultTableModel) tableRestrictedIds.getModel();
            for (int i = 0; i < model2.getRowCount(); i++) {
                Integer itemId = (Integer) model2.getValueAt(i, 0);
                restrictedIds.add(itemId);
            }
            coupon.setRestrictedItemIds(restrictedIds);

            // Product type rows hold ProductType objects, and only their ids are saved, again
            // without repeats.
            LinkedHashSet<Integer> allowedProductTypes = new LinkedHashSet<>();
            DefaultTableModel model3 = tableAllowedProductTypes.getModel();
            for (int i = 0; i < model3.getRowCount(); i++) {
                ProductType pt = (ProductType) model3.getValueAt(i, 0);
                allowedProductTypes.add(pt.getId());
            }
            coupon.setAllowedProductType(allowedProductTypes);

            LinkedHashSet<Integer> restrictedProductTypes = new LinkedHashSet<>();
            DefaultTableModel model4 = tableRestrictedProductTypes.getModel();
            for (int i = 0; i < model4.getRowCount(); i++) {
                ProductType pt = (ProductType) model4.getValueAt(i, 0);
                restrictedProductTypes.add(pt.getId());
            }
            coupon.setRestrictedProductType(restrictedProductTypes);

            coupon.setAllowOtherDiscounts(chckbxAllowToBeUsedWithOtherDiscounts.isSelected());

            // Writes the coupon through the local database; if this throws, the message is shown
            // and the dialog stays open.
            coupon.updateOrInsert(db);

            // Reached only after every check and the write have passed.
            close();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    // Returns the edited or newly created coupon. After Cancel it is the coupon that was passed
    // in, or null for a new one unless a failed save had already created it.
    public Coupon getCoupon() {
        return coupon;
    }

    // Table callbacks required by CallbackHBTable; the product type tables need no reaction, so
    // this handler and the three after it do nothing.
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

    // Called when a registered text field changes. Only txtAmount's id refreshes the preview, and
    // inputValid is not used because updateAmountValue parses the text itself.
    @Override
    public void valueUpdated(int id, Object newValue, boolean inputValid) {
        if (id == TXT_AMOUNT) {
            updateAmountValue();
        }
    }
}
