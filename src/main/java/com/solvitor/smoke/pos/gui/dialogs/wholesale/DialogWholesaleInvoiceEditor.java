/*
 * Provides a Swing editor for one wholesale invoice, whose lines are OrderDetails rows held in an
 * HBTable. Lines come from barcode scans, item searches, or fixed shipping, discount and tax
 * items. Buttons change quantities and prices, and updateTotal recomputes the total label after
 * each change. The constructor must run buildGUI before setupGUI and load, and load always leaves
 * wi non-null for the handlers that use it. The fields wi, wa and tableDetails are shared by every
 * handler, updateInvoiceEditable decides which controls are enabled, and saveInvoice writes the
 * invoice and then rewrites all of its detail rows from the table.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountPricing;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountPricingFactory;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditorDiscounter;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDiscount;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable so that a table selection change calls toggleButtons and a
 * double-click calls viewItem.
 */
public class DialogWholesaleInvoiceEditor extends SMoKEDialogWithEscape implements CallbackHBTable {
    private static final long serialVersionUID = 5643471893494914926L;
    /**
     * The content pane uses a null layout, so every child component is placed in absolute pixels
     * with setBounds in buildGUI.
     */
    private HBPanel contentPane = new HBPanel(new Object());
    /**
     * Fetched once when the dialog is built; it is used for item lookups, for loading the account
     * and detail rows, and by every save.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    private HBTable tableDetails;
    /**
     * Null when the dialog is opened for a new invoice, until load creates one; statusChanged,
     * adjustMarkup and saveInvoice dereference it.
     */
    private WholesaleInvoice wi = null;
    /**
     * While this is null, Save stays disabled and Set Account stays enabled (see
     * updateInvoiceEditable).
     */
    private WholesaleAccount wa = null;
    private JComboBox<String> cboStatus = new JComboBox<String>();

    /**
     * Read from the property "wholesale_quantity_to_add" and kept at 0 when that property is
     * missing; with a value of 1, adding a single-item sku uses the master sku's items-per-sku
     * count as its quantity.
     */
    private Integer QUANTITY_TO_ADD = 0;
    /**
     * Read from the property "wholesale_adding_item" and kept at 0 when missing; with a value of
     * 1, addItem and changeToADifferentItemSku swap the chosen sku for the item's transaction sku.
     */
    private Integer ITEM_SKU_TO_ADD = 0;
    /**
     * Starts with the first payment type; setAccount later shows the account's type, using the
     * account's payment type as an index into the same array.
     */
    private HBLabel lblAccountPaymentType =new HBLabel(WholesaleAccount.ACCOUNT_PAYMENT_TYPES[0]);
    private JTextField txtBarcode;
    private HBLabel lblSku;
    private HBButton btnAddShipping;
    private HBLabel lblTotal;
    private JTextPane txtNotes = new JTextPane();
    private HBLabel lblWA;
    private HBButton btnAdjustPrice;
    private HBLabel lblWholesleAccount = new HBLabel("No Wholesale Account!");
    private HBButton btnSetAccount = new HBButton("Set Account");
    private PanelDateComponent panelDateOrdered = new PanelDateComponent("Ordered Date", null, true, false, false);
    private PanelDateComponent panelDateInvoice = new PanelDateComponent("Invoice Date", null, true, false, false);
    /**
     * The brand id of the most recently added sku, passed to DialogFindItem on the next search; it
     * is -1 until an item is added.
     */
    private int lastBrand = -1;
    private HBPanel panelInvoiceInformation;
    private HBPanel panelAddItems = new HBPanel("Add Items To Purchase Order", true);
    private HBButton btnEmailOrPrint = new HBButton("Email / Print");
    private HBButton btnSave = new HBButton("Save");
    private HBPanel panelTableActions;
    private HBLabel lblInvoiceNumber;
    private HBLabel lblInvoiceId;
    private HBButton btnIncrease = new HBButton("Increase Quantity");
    private HBButton btnAdjustMarkup = new HBButton("Apply<br>Discount/Markup");
    private HBButton btnDecrease = new HBButton("Decrease Quantity");
    private HBButton btnRemove = new HBButton("Remove");
    private HBButton btnChangeToADifferentSku = new HBButton("<html><center>Change to A<br>Different Item SKU</html>");
    private HBButton btnUnlockInvoice = new HBButton("Unlock Invoice");
    /**
     * Set by load from SMoKEMetaData; whether it is null decides if the table uses a column set
     * with or without FET.
     */
    private Double FET = null;


    /**
     * Opens a new invoice for a known account.
     */
    public DialogWholesaleInvoiceEditor(HBUser user, WholesaleAccount wa) {
        this(user, null, wa);
    }

    /**
     * Opens an existing invoice; its account is loaded from the database in loadInvoice.
     */
    public DialogWholesaleInvoiceEditor(HBUser user, WholesaleInvoice wi) {
        this(user, wi, null);
    }
    
    /**
     * buildGUI always runs, so the layout exists even with a null user, but setupGUI and load run
     * only with a user because they read the user's access and id. The unlock access code is
     * registered before any of them.
     */
    public DialogWholesaleInvoiceEditor(HBUser user, WholesaleInvoice wi, WholesaleAccount wa) {
        super(user);
        this.addAccesses(AC.AC_WHOLESALE_INVOICE_UNLOCK_VERIFIED);
        this.wi = wi;
        this.wa = wa;
        buildGUI();
        if (user != null) {
            setupGUI();
            load();
        }
    }

    /**
     * Picks the table's column set and then fills the dialog. A pending invoice, or no invoice and
     * no account, gets columns with QOH; an existing non-pending invoice, or a new invoice for a
     * known account, gets columns without QOH. Each of these has an FET variant that is used when
     * FET is non-null, and the table is then rebuilt with the chosen metadata.
     */
    private void load() {
        FET = SMoKEMetaData.getFET();
        int mdi = OrderDetails.MDI_BASIC;
        if (null != wi) {
            if (wi.getStatus().equals("PENDING")) {
                if (FET != null) {
                    mdi = OrderDetails.MDI_BASIC_WITH_QOH_AND_FET;
                } else {
                    mdi = OrderDetails.MDI_BASIC_WITH_QOH;
                }
            } else {
                if (FET != null) {
                    mdi = OrderDetails.MDI_BASIC_WITH_FET;
                } else {
                    mdi = OrderDetails.MDI_BASIC;
                }
            }
        }else if (null != wa) {
            if (FET != null) {
                mdi = OrderDetails.MDI_BASIC_WITH_FET;
            } else {
                mdi = OrderDetails.MDI_BASIC;
            }
        }else {
            if (FET != null) {
                mdi = OrderDetails.MDI_BASIC_WITH_QOH_AND_FET;
            } else {
                mdi = OrderDetails.MDI_BASIC_WITH_QOH;
            }
        }
        tableDetails.rebuild(OrderDetails.getTableMetaData(user, this, mdi));
        
        // Fills the dialog from the invoice or the account; with neither, the account label and
        // the Set Account button are turned red to prompt a choice.
        if (null != wi) {
            if (wi.getStatus().equals("PENDING")) {
                if (FET != null) {
                    mdi = OrderDetails.MDI_BASIC_WITH_QOH_AND_FET;
                } else {
                    mdi = OrderDetails.MDI_BASIC_WITH_QOH;
                }
            }
            loadInvoice();
        }else if (null != wa) {
            setAccount(wa);
            if (FET != null) {
                mdi = OrderDetails.MDI_BASIC_WITH_FET;
            } else {
                mdi = OrderDetails.MDI_BASIC;
            }
        }else {
            lblWholesleAccount.setFontColorToRed();
            btnSetAccount.setBackgroundRed();
            if (FET != null) {
                mdi = OrderDetails.MDI_BASIC_WITH_QOH_AND_FET;
            } else {
                mdi = OrderDetails.MDI_BASIC_WITH_QOH;
            }
        }
        // This runs while wi can still be null, so a new invoice for a known account hits the "wa
        // set, wi null" branch and opens fully editable.
        updateInvoiceEditable();
        // Creating the invoice only after the editability check keeps that branch reachable, and
        // it also guarantees a non-null wi for every later handler.
        if (null == wi) {
            wi = new WholesaleInvoice(user.getId());
        }
    }

    /**
     * Loads the two add-item properties; a missing property leaves its value at 0, which turns off
     * the master-sku quantity behaviour in addItem.
     */
    private void setupGUI() {
        lblAccountPaymentType.setFontColorToYellow();
        try {
            ITEM_SKU_TO_ADD = SMoKEProperties.getIntegerValue("wholesale_adding_item");
        } catch (ExceptionPropertyMissing e) {
        }
        try {
            QUANTITY_TO_ADD = SMoKEProperties.getIntegerValue("wholesale_quantity_to_add");
        } catch (ExceptionPropertyMissing e) {
        }
        cboStatus.removeAllItems();
        for (String status : PurchaseOrder.STATUS_INVOICE_ARRAY) {
            cboStatus.addItem(status);
        }
        // The listener is attached only after the items are added, so filling the combo box cannot
        // reach statusChanged, which needs wi.
        cboStatus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                statusChanged();
            }
        });

        // The unlock button is enabled only for users who hold the unlock-verified access;
        // updateInvoiceEditable controls only whether it is visible.
        HBAccess aUnlockVerified = SystemAccess.allowed(AC.AC_WHOLESALE_INVOICE_UNLOCK_VERIFIED, user);
        btnUnlockInvoice.setEnabled(aUnlockVerified.isTrue());
    }

    /**
     * Writes the chosen status into wi, re-reads both dates from the invoice after the status is
     * set, and then recomputes which controls are enabled.
     */
    protected void statusChanged() {
        wi.setStatus(cboStatus.getItemAt(cboStatus.getSelectedIndex()));
        panelDateInvoice.setDate(wi.getInvoiceDate());
        panelDateOrdered.setDate(wi.getOrderedDate());
        updateInvoiceEditable();
    }

    /**
     * Lays out the fixed 1900 by 1000 window and wires every button to its handler. The table is
     * created here with the basic column set and drag and drop enabled; load later rebuilds it
     * with the column set that matches the invoice.
     */
    private void buildGUI() {
        setBounds(10, 10, 1900, 1000);
        this.getContentPane().setLayout(new BorderLayout());
        setContentPane(contentPane);
        contentPane.setLayout(null);

        lblWA = new HBLabel("Wholesale Account");
        lblWA.setFontSize(20);
        lblWA.setBounds(20, 17, 184, 25);
        contentPane.add(lblWA);

        panelAddItems.setBounds(1554, 121, 319, 261);
        contentPane.add(panelAddItems);
        panelAddItems.setLayout(null);

        txtBarcode = new JTextField();
        txtBarcode.setBounds(10, 41, 144, 44);
        panelAddItems.add(txtBarcode);
        // An ActionListener on a JTextField fires on Enter, so a scanner that ends its input with
        // Enter adds the item directly.
        txtBarcode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addItemFromBarcode();
            }
        });
        // Every key release checks the field for a literal "[CR]" suffix (see skuScanned).
        txtBarcode.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent arg0) {
                skuScanned();
            }
        });
        txtBarcode.setColumns(10);

        lblSku = new HBLabel("Click in box & scan barcode...");
        lblSku.setBounds(10, 25, 185, 14);
        panelAddItems.add(lblSku);

        HBButton btnAddItem = new HBButton("Add Item");
        btnAddItem.setBorderWidth(2);
        btnAddItem.setFontSize(16);
        btnAddItem.setBounds(10, 96, 144, 44);
        panelAddItems.add(btnAddItem);

        HBButton btnAddItemAsNewLine = new HBButton("<html><center>Add Item<br>As New Line</html>");
        btnAddItemAsNewLine.setBorderWidth(2);
        btnAddItemAsNewLine.setFontSize(16);
        btnAddItemAsNewLine.setBounds(164, 96, 144, 44);
        panelAddItems.add(btnAddItemAsNewLine);
        btnAddItemAsNewLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findCigar(true);
            }
        });

        btnAddShipping = new HBButton("Add Shipping");
        btnAddShipping.setBorderWidth(2);
        btnAddShipping.setFontSize(16);
        btnAddShipping.setBounds(10, 151, 144, 44);
        panelAddItems.add(btnAddShipping);

        HBButton btnAddDiscount = new HBButton("Add Discount<br>As Line Item");
        btnAddDiscount.setBorderWidth(2);
        btnAddDiscount.setFontSize(16);
        btnAddDiscount.setBounds(10, 206, 144, 44);
        panelAddItems.add(btnAddDiscount);
        btnAddDiscount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addDiscount();
            }
        });

        HBButton btnAddTax = new HBButton("Add Tax");
        btnAddTax.setBorderWidth(2);
        btnAddTax.setFontSize(16);
        btnAddTax.setBounds(164, 151, 144, 44);
        panelAddItems.add(btnAddTax);
        btnAddTax.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                addTax();
            }
        });

        HBButton btnAddDiscountToSelectedItems = new HBButton("Add Discount<br>To Selected Items");
        btnAddDiscountToSelectedItems.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addDiscountToSelectedItems();
            }
        });
        btnAddDiscountToSelectedItems.setBorderWidth(2);
        btnAddDiscountToSelectedItems.setFontSize(16);
        btnAddDiscountToSelectedItems.setBounds(164, 206, 144, 44);
        panelAddItems.add(btnAddDiscountToSelectedItems);

        HBButton btnSortOrder = new HBButton("Sort Order");
        btnSortOrder.setBorderWidth(2);
        btnSortOrder.setFontSize(16);
        btnSortOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sortAll();
            }
        });
        btnSortOrder.setBounds(164, 41, 144, 44);
        panelAddItems.add(btnSortOrder);

        panelInvoiceInformation = new HBPanel("Invoice Information", true);
        panelInvoiceInformation.setLayout(null);
        panelInvoiceInformation.setBounds(519, 17, 1354, 93);
        contentPane.add(panelInvoiceInformation);

        HBLabel lblCompanyInvoiceId = new HBLabel("Invoice Status");
        lblCompanyInvoiceId.setFontSize(20);
        lblCompanyInvoiceId.setHorizontalAlignment(SwingConstants.LEFT);
        lblCompanyInvoiceId.setVerticalAlignment(SwingConstants.TOP);
        lblCompanyInvoiceId.setBounds(10, 11, 193, 27);
        panelInvoiceInformation.add(lblCompanyInvoiceId);

        lblInvoiceNumber = new HBLabel("INV-???");
        lblInvoiceNumber.setFontSize(20);
        lblInvoiceNumber.setHorizontalAlignment(SwingConstants.CENTER);
        lblInvoiceNumber.setBounds(1151, 53, 193, 27);
        panelInvoiceInformation.add(lblInvoiceNumber);

        lblInvoiceId = new HBLabel("Invoice ID");
        lblInvoiceId.setFontSize(20);
        lblInvoiceId.setVerticalAlignment(SwingConstants.TOP);
        lblInvoiceId.setHorizontalAlignment(SwingConstants.CENTER);
        lblInvoiceId.setBounds(1151, 22, 193, 27);
        panelInvoiceInformation.add(lblInvoiceId);

        panelDateOrdered.setBounds(393, 23, 348, 57);
        panelInvoiceInformation.add(panelDateOrdered);

        panelTableActions = new HBPanel("Table Actions", true);
        panelTableActions.setBounds(1554, 393, 319, 315);
        contentPane.add(panelTableActions);
        panelTableActions.setLayout(null);

        btnIncrease.setBorderWidth(2);
        btnIncrease.setFontSize(16);
        btnIncrease.setBounds(10, 21, 144, 38);
        panelTableActions.add(btnIncrease);
        btnIncrease.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                increase();
            }
        });

        btnDecrease.setBorderWidth(2);
        btnDecrease.setFontSize(16);
        btnDecrease.setBounds(10, 118, 144, 38);
        panelTableActions.add(btnDecrease);
        btnDecrease.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                decrease();
            }
        });

        btnRemove.setBorderWidth(2);
        btnRemove.setFontSize(16);
        btnRemove.setBounds(10, 167, 144, 62);
        panelTableActions.add(btnRemove);
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                remove();
            }
        });

        btnAdjustPrice = new HBButton("Adjust<br>Original Cost");
        btnAdjustPrice.setBorderWidth(2);
        btnAdjustPrice.setFontSize(16);
        btnAdjustPrice.setBounds(164, 21, 144, 62);
        panelTableActions.add(btnAdjustPrice);
        btnAdjustPrice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adjustPrice();
            }
        });

        btnAdjustMarkup.setBorderWidth(2);
        btnAdjustMarkup.setFontSize(16);
        btnAdjustMarkup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adjustMarkup();
            }
        });
        btnAdjustMarkup.setBounds(164, 94, 144, 62);
        panelTableActions.add(btnAdjustMarkup);

        btnChangeToADifferentSku.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeToADifferentItemSku();
            }
        });
        btnChangeToADifferentSku.setBorderWidth(2);
        btnChangeToADifferentSku.setFontSize(16);
        // Starts disabled; toggleButtons enables it only when exactly one row is selected.
        btnChangeToADifferentSku.setEnabled(false);
        btnChangeToADifferentSku.setBounds(10, 242, 144, 62);
        panelTableActions.add(btnChangeToADifferentSku);
        
        HBButton btnSetUnitPrice = new HBButton("Set<br>Unit Price");
        btnSetUnitPrice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                setUnitPrice();
            }
        });
        btnSetUnitPrice.setBorderWidth(2);
        btnSetUnitPrice.setFontSize(16);
        btnSetUnitPrice.setBounds(164, 167, 144, 62);
        panelTableActions.add(btnSetUnitPrice);
        
        HBButton btnInputQuantity = new HBButton("Input Quantity");
        btnInputQuantity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quantityInput();
            }
        });
        btnInputQuantity.setBorderWidth(2);
        btnInputQuantity.setFontSize(16);
        btnInputQuantity.setBounds(10, 70, 144, 38);
        panelTableActions.add(btnInputQuantity);

        btnAddShipping.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addShipping();
            }
        });

        btnAddItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findCigar(false);
            }
        });

        txtBarcode.requestFocusInWindow();

        cboStatus.setBounds(10, 40, 373, 36);
        panelInvoiceInformation.add(cboStatus);

        panelDateInvoice.setBounds(751, 22, 348, 57);
        panelInvoiceInformation.add(panelDateInvoice);

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.setFontSize(16);
        btnCancel.setBounds(1427, 876, 218, 73);
        contentPane.add(btnCancel);
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        btnEmailOrPrint.setFontSize(16);
        btnEmailOrPrint.setBounds(1554, 719, 319, 40);
        contentPane.add(btnEmailOrPrint);
        btnEmailOrPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendInvoice();
            }
        });

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(20, 121, 1524, 701);

        // This is only the initial column set; load replaces it through tableDetails.rebuild.
        HBTableMetaData data = OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BASIC);
        data.setDragAndDropEnabled(true);
        tableDetails = new HBTable(data);
        tableDetails.setFillsViewportHeight(true);
        scrollPane.setViewportView(tableDetails);
        // Makes the vertical scrollbar 50 pixels wide.
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
        contentPane.add(scrollPane);

        HBPanel panelNotes = new HBPanel("Notes", true);
        panelNotes.setBounds(20, 831, 1149, 118);
        contentPane.add(panelNotes);
        panelNotes.setLayout(null);

        JScrollPane scrollPaneNotes = new JScrollPane();
        scrollPaneNotes.setBounds(10, 23, 1129, 84);
        panelNotes.add(scrollPaneNotes);
        scrollPaneNotes.setViewportView(txtNotes);
        txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 16));

        HBPanel panelTotal = new HBPanel("Total", true);
        panelTotal.setLayout(null);
        panelTotal.setBounds(1179, 831, 238, 118);
        contentPane.add(panelTotal);

        lblTotal = new HBLabel("$0.00");
        lblTotal.setBounds(10, 38, 219, 55);
        panelTotal.add(lblTotal);
        lblTotal.setFontSize(40);
        lblTotal.setHorizontalAlignment(SwingConstants.CENTER);

        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveInvoice(true);
            }
        });
        btnSave.setFontSize(16);
        btnSave.setBounds(1655, 876, 218, 73);
        contentPane.add(btnSave);

        lblWholesleAccount.setVerticalAlignment(SwingConstants.TOP);
        lblWholesleAccount.setHorizontalAlignment(SwingConstants.LEFT);
        lblWholesleAccount.setFontSize(35);
        lblWholesleAccount.setBounds(20, 48, 948, 53);
        contentPane.add(lblWholesleAccount);

        btnSetAccount.setBorderWidth(2);
        btnSetAccount.setFontSize(12);
        btnSetAccount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                selectAccount();
            }
        });
        btnSetAccount.setBounds(210, 17, 123, 25);
        contentPane.add(btnSetAccount);

        btnUnlockInvoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                unlockInvoice();
            }
        });
        btnUnlockInvoice.setFontSize(12);
        btnUnlockInvoice.setBorderWidth(2);
        btnUnlockInvoice.setBounds(419, 17, 90, 25);
        contentPane.add(btnUnlockInvoice);

        HBButton btnViewSpecialPricing = new HBButton("View Special Pricing");
        
        btnViewSpecialPricing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewSpecialPricing();
            }
        });
        btnViewSpecialPricing.setFontSize(12);
        btnViewSpecialPricing.setBorderWidth(2);
        btnViewSpecialPricing.setBounds(20, 93, 123, 25);
        contentPane.add(btnViewSpecialPricing);
        
        lblAccountPaymentType.setFontSize(20);
        lblAccountPaymentType.setBounds(153, 93, 356, 25);
        contentPane.add(lblAccountPaymentType);
    }

    /**
     * Shows the special pricing defined for the account currently held in wa.
     */
    protected void viewSpecialPricing() {
        DialogWholesaleAccountPricing d = new DialogWholesaleAccountPricing(user, wa);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Sums the totals of the product lines (item id 0 or above) among the selected rows and across
     * the whole table, and counts the selected non-product lines. The discounter dialog gets the
     * number of selected rows and both totals. A dollar amount is split across lines in proportion
     * to each line's total and then spread per unit; a percentage is applied to each product line
     * as a negative percentage adjustment.
     */
    protected void addDiscountToSelectedItems() {
        int[] rows = tableDetails.getSelectedRows();
        int rowsThatAreShippingDiscountOrTax = 0;
        double selectedTotal = 0.0;
        LinkedList<HBObject> selectedObjects = tableDetails.getSelectedObjects();
        for (HBObject hbo : selectedObjects) {
            OrderDetails od = (OrderDetails) hbo;
            if (od.getItemId() >= 0) {
                selectedTotal += od.getTotalAmount();
            } else {
                rowsThatAreShippingDiscountOrTax++;
            }
        }
        double poTotal = 0.0;
        LinkedList<HBObject> allObjects = tableDetails.getObjects();
        for (HBObject hbo : allObjects) {
            OrderDetails od = (OrderDetails) hbo;
            if (od.getItemId() >= 0) {
                poTotal += od.getTotalAmount();
            }
        }

        // This is only a warning: processing continues, and the non-product rows are skipped later
        // by the item id check.
        if (rowsThatAreShippingDiscountOrTax > 0) {
            JOptionPane.showMessageDialog(this, "Shipping, Tax and Discount line items cannot be discounted using this feature.");
        }

        DialogInventoryPurchaseOrderEditorDiscounter d = new DialogInventoryPurchaseOrderEditorDiscounter(user, rows.length, selectedTotal, poTotal);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        Double amount = d.getAmount();
        if (amount != null) {
            DialogTextInput dReason = new DialogTextInput(user, "Adjustment Reason", "Why is there an adjustment?", "");
            dReason.setLocationRelativeTo(this);
            dReason.setVisible(true);
            String adjustmentReason = dReason.getText();

            // A cancelled reason dialog is stored as an empty reason instead of null.
            if (adjustmentReason == null) {
                adjustmentReason = "";
            }
            // For the whole invoice, the selection is replaced by every row index, so the loops
            // below cover every line.
            if (d.applyToEntirePO()) {
                ArrayList<Integer> allIndices = new ArrayList<>();
                for (int i = 0; i < tableDetails.getRowCount(); i++) {
                    allIndices.add(i);
                }
                rows = Utils.convertIntegerCollectionToPrimitiveArray(allIndices);
            }
            if (d.applyAsDollar()) {
                // The base for the split is the whole-invoice product total or the selected
                // product total, so the shares of the lines add up to the entered amount.
                double amountToUseToSplitEvenly = 0.0;
                if (d.applyToEntirePO()) {
                    amountToUseToSplitEvenly = poTotal;
                } else if (d.applyToSelectedItems()) {
                    amountToUseToSplitEvenly = selectedTotal;
                }
                for (int i = 0; i < rows.length; i++) {
                    HBObject hbo = tableDetails.getObject(rows[i]);
                    OrderDetails od = (OrderDetails) hbo;
                    if (od.getItemId() >= 0) {
                        // share of the dollar discount for this line, spread over its quantity
                        double discountAmountRatio = od.getTotalAmount() / amountToUseToSplitEvenly;
                        // Example: amount 10, with selected lines totalling 60 and 40; the first
                        // line's ratio is 0.6, which gives a discount of -6.00.
                        double discountDollars = -1.0* Utils.round(discountAmountRatio * amount);
                        // Turned into a per-unit figure: -6.00 over 3 units is -2.00. Because each
                        // step rounds, a 10.00 share over 3 units becomes -3.33 per unit, or -9.99
                        // for the line.
                        discountDollars = (Utils.round(discountDollars / od.getQuantity()));
                        od.adjust("$", discountDollars, null, adjustmentReason);
                        tableDetails.updateRow(rows[i], od);
                    }
                }
            } else if (d.applyAsPercentage()) {
                for (int i = 0; i < rows.length; i++) {
                    HBObject hbo = tableDetails.getObject(rows[i]);
                    OrderDetails od = (OrderDetails) hbo;
                    if (od.getItemId() >= 0) {
                        // The percentage is negated, so entering 5 applies -5 percent to each
                        // product line.
                        od.adjust("%", null, -1.0* amount, adjustmentReason);
                        tableDetails.updateRow(rows[i], od);
                    }
                }
            }

            // The total is recomputed once, after every line has been adjusted.
            updateTotal();
        }
    }

    /**
     * Re-enables the editing panels without changing the invoice status, so the next call to
     * updateInvoiceEditable locks them again if the invoice is still not editable.
     */
    protected void unlockInvoice() {
        int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to unlock this invoice?", "Unlock Invoice?", JOptionPane.YES_NO_OPTION);
        if (fb == JOptionPane.YES_OPTION) {
            panelAddItems.setEnabled(true);
            panelTableActions.setEnabled(true);
            panelInvoiceInformation.setEnabled(true);
            btnSetAccount.setEnabled(true);
            btnUnlockInvoice.setVisible(false);
        }
    }

    /**
     * Checks for zero-cost lines first, then saves without closing the dialog, so the invoice has
     * a stored id before send is called; a cancelled check or a refused save means nothing is
     * sent.
     */
    protected void sendInvoice() {
        if (checkCosts()) {
            boolean saved = saveInvoice(false);
            if (saved) {
                wi.send(user);
            }
        }
    }

    /**
     * Copies every row into a list, sorts it with Utils.sortArrayListOrLinkedList, and then
     * refills the table in that order. The rows are added back with addRow, not addOrderDetails,
     * so their QOH colouring is not recomputed.
     */
    private void sortAll() {
        ArrayList<OrderDetails> listBoxes = new ArrayList<OrderDetails>();
        for (int row = 0; row < tableDetails.getRowCount(); row++) {
            OrderDetails od = (OrderDetails) tableDetails.getObject(row);
            listBoxes.add(od);
        }
        LinkedList<OrderDetails> sortedList = Utils.sortArrayListOrLinkedList(listBoxes);
        tableDetails.clear();
        for (OrderDetails od : sortedList) {
            tableDetails.addRow(od);
        }
        Utils.selectLastRow(tableDetails);
    }

    /**
     * The account dialog opens on the current account; a null result, such as when it is closed
     * without a choice, leaves the account unchanged.
     */
    protected void selectAccount() {
        DialogWholesaleAccountManagement d = new DialogWholesaleAccountManagement(user, wa, true, false);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        WholesaleAccount waSelected = d.getWholesaleAccount();
        if (waSelected != null) {
            setAccount(waSelected);
        }
    }

    /**
     * With an account, stores it, puts it in the label (where saveInvoice reads it back), removes
     * the red warning styling and shows the payment type. With null, only the payment type text is
     * cleared and wa keeps its value. Editability is recomputed in both cases.
     */
    private void setAccount(WholesaleAccount wholesaleAccount) {
        if (wholesaleAccount != null) {
            wa = wholesaleAccount;
            lblWholesleAccount.setObjectInLabel(wa, true);
            lblWholesleAccount.setFontColorToDefault();
            btnSetAccount.setBackgroundToDefault();
            lblAccountPaymentType.setText(WholesaleAccount.ACCOUNT_PAYMENT_TYPES[wa.getAccountPaymentType()]);
        }else {
            lblAccountPaymentType.setText("");
        }
        updateInvoiceEditable();
    }

    /**
     * Locks everything first and then unlocks. Everything opens for an editable invoice, or for an
     * account with no invoice yet; a locked invoice with an account only shows the unlock button.
     * Without an account, Set Account is always enabled and Save is disabled.
     */
    private void updateInvoiceEditable() {
        panelAddItems.setEnabled(false);
        panelTableActions.setEnabled(false);
        panelInvoiceInformation.setEnabled(false);
        btnUnlockInvoice.setVisible(false);
        btnSetAccount.setEnabled(false);
        btnSave.setEnabled(wa != null);
        if ((wi != null && wi.isEditable()) || (wa != null && wi == null)) {
            panelAddItems.setEnabled(true);
            panelTableActions.setEnabled(true);
            panelInvoiceInformation.setEnabled(true);
            btnSetAccount.setEnabled(true);
        } else if (wa != null) {
            btnUnlockInvoice.setVisible(true);
        }
        if (wa == null) {
            btnSetAccount.setEnabled(true);
        }
    }

    /**
     * Fills the controls from wi: invoice number, account looked up by the invoice's account id,
     * status, dates, notes and stored total. It then loads the detail lines, either from the
     * invoice or from the database, adds them to the table, and recomputes the total from the
     * rows.
     */
    private void loadInvoice() {
        if (wi.getId() != null) {
            lblInvoiceNumber.setText("INV-" + wi.getId());
        }

        wa = db.getWholesaleAccount(wi.getWholesaleAccountId());

        int indexToSelect = 0;
        // Finds the invoice's status in the combo list; if it is not found, the first entry (index
        // 0) is selected.
        for (int i = 0; i < PurchaseOrder.STATUS_INVOICE_ARRAY.length; i++) {
            if (PurchaseOrder.STATUS_INVOICE_ARRAY[i].equals(wi.getStatus())) {
                indexToSelect = i;
                break;
            }
        }
        cboStatus.setSelectedIndex(indexToSelect);

        DateTime dateI = wi.getDateToUseForCalculatingInventory();
        // The ordered date panel keeps its current value when the invoice gives no date.
        if (null != dateI) {
            panelDateOrdered.setDate(dateI);
        }
        panelDateInvoice.setDate(wi.getInvoiceDate());

        txtNotes.setText(wi.getNotes());

        // Shows the stored total at first; updateTotal below replaces it with the sum of the
        // loaded rows.
        lblTotal.setText(Constants.CURRENCY.format(wi.getTotal()));

        setAccount(wa);

        Collection<OrderDetails> ods = wi.getInvoiceDetails();
        if (null == ods) {
            try {
                // Uses the same 2 that addItem passes as the type when it creates invoice lines.
                ods = db.orderDetailsGetForParentId(2, wi.getId());
            } catch (ExceptionSmokeBasic e) {
                // On failure the error is shown and the table stays empty, but loading carries on.
                Utils.showMessageError("COULD NOT LOAD INVOICE DETAILS!<br>" + e.getMessage());
            }
        }
        if (null != ods) {
            for (OrderDetails od : ods) {
                addOrderDetails(od);
            }
        }
        
        updateTotal();

        if (wi.getStatus().equals("VERIFIED")) {
            panelInvoiceInformation.setEnabled(false);
            btnSetAccount.setEnabled(false);
        }

        updateInvoiceEditable();
    }

    /**
     * Marks the line red when its QOH cannot cover it before the row is added, then selects the
     * new last row.
     */
    private void addOrderDetails(OrderDetails od) {
        od.setToRedIfQOHIsNotFullfillable();
        tableDetails.addRow(od);
        Utils.selectLastRow(tableDetails);
    }

    /**
     * Collects every product line whose adjusted cost is 0 or less (shipping, discount and tax
     * lines are skipped) and asks whether they are meant to be free. It returns true when there
     * are none or when the user picks Yes (index 0); No (1) or closing the dialog (-1) returns
     * false.
     */
    private boolean checkCosts() {
        String freeItems = "";
        for (int row = 0; row < tableDetails.getRowCount(); row++) {
            OrderDetails od = (OrderDetails) tableDetails.getObject(row);
            int id = od.getItemId();
            // shipping, discount and tax lines are skipped
            if (id!=-103 && id!=-102 && id!=-101 && od.getCostAdjusted() <= 0.0) {
                freeItems += od.getItemName() + " [" + od.getQuantity() + " boxes]<br>";
            }
        }

        int send = 0;
        if (freeItems.length() > 0) {
            send = JOptionPane.showConfirmDialog(this, "<html>There are items on this invoice that have no cost.<br><br>Are these items supposed to be free?<br><br>" + freeItems + "</html>", "Free items?", JOptionPane.YES_NO_OPTION);
        }
        return (send == 0);
    }

    protected void adjustPrice() {
        HBObject hbo = tableDetails.getSelectedObject();
        if (hbo == null) {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        } else {
            OrderDetails od = (OrderDetails) hbo;
            // The prompt is pre-filled with the adjusted cost, but the value entered replaces the
            // original cost, and only on this line.
            String costBoxString = JOptionPane.showInputDialog(this, "<html>What is the adjusted price for this Item Sku?<br><br>Note: This does not update the Item Sku in the system. It only updates it for this invoice.</html>", od.getCostAdjusted());
            if (costBoxString != null) {
                // The entered cost is rounded before it is stored, for example 12.345 becomes the
                // rounded two-decimal value.
                double costSku = Utils.round(Double.parseDouble(costBoxString));
                od.setCostOriginal(costSku);
                tableDetails.updateSelectedRow(od);
            }
            // Recomputes the total even when the prompt was cancelled.
            updateTotal();
        }
    }
    
    /**
     * Turns a target unit cost into a dollar adjustment from the original cost: an original of
     * 12.50 and a target of 15.00 give a +2.50 "$" adjustment. The reason records which user set
     * it.
     */
    protected void setUnitPrice() {
        HBObject hbo = tableDetails.getSelectedObject();
        if (hbo == null) {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        } else {
            OrderDetails od = (OrderDetails) hbo;
            DialogDoubleInput d = new DialogDoubleInput(user, "What's the new unit cost?", 0.0, null);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            Double costAdjusted = d.getInputtedDouble();
            if (null != costAdjusted) {
                Double costOriginal = od.getCostOriginal();
                Double adjustmentDollars = Utils.round(costAdjusted-costOriginal);
                String discountType = "$";
                od.adjust(discountType, adjustmentDollars, null, "New unit cost set by " + user.getName());
                tableDetails.updateSelectedRow(od);
                updateTotal();
            }
        }
    }

    /**
     * Applies a discount or markup from DialogDiscount to the one selected line. The line's
     * existing adjustment reason is kept when there is one; otherwise the reason names the
     * invoice's company or account.
     */
    protected void adjustMarkup() {
        HBObject hbo = tableDetails.getSelectedObject();
        if (hbo == null) {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        } else {
            OrderDetails od = (OrderDetails) hbo;

            String defaultReason = od.getAdjustmentReason();
            if (defaultReason == null) {
                defaultReason = "Pricing for " + wi.getCompanyOrWholesaleAccount().getName();
            }

            DialogDiscount d = new DialogDiscount(user, null, true, true, false, defaultReason);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
           
            Double discount = d.getDiscountAmount();
            String discountType = d.getDiscountType();
            if (discount != null) {
                // The same value is passed as both dollars and percent, and the discount type
                // decides which one applies.
                od.adjust(discountType, discount, discount, defaultReason);
                tableDetails.updateSelectedRow(od);
                updateTotal();
            }
        }
    }

    /**
     * Gives every selected line the same entered quantity and warns about QOH for each line's
     * item. The same rows are selected again and the total is recomputed; a cancelled dialog
     * changes nothing.
     */
    protected void quantityInput(){
        int[] rows = tableDetails.getSelectedRows();
        if(rows.length>0){
            DialogIntegerInput d = new DialogIntegerInput(user, "How Many?", 1, null, null);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            Integer i = d.getInputtedInteger();
            if(i!=null){
                for(int row:rows){
                    OrderDetails od = getOrderDetails(row);
                    od.setQuantity(i);
                    tableDetails.updateRow(row, od);
                    // Passing null makes checkQOH fetch a fresh QOH for the item.
                    checkQOH(od.getItemId(), null);
                }
                Utils.selectRows(tableDetails, rows);
                updateTotal();
            }
        }else{
            JOptionPane.showMessageDialog(this, "Select a row.");
        }
    }
    
    /**
     * Calls increase on each selected line, checks QOH for each, selects the same rows again and
     * recomputes the total once.
     */
    protected void increase() {
        int[] rows = tableDetails.getSelectedRows();
        if (rows.length > 0) {
            for (int row : rows) {
                OrderDetails od = getOrderDetails(row);
                od.increase();
                tableDetails.updateRow(row, od);
                checkQOH(od.getItemId(), null);
            }
            Utils.selectRows(tableDetails, rows);
            updateTotal();
        } else {
            JOptionPane.showMessageDialog(this, "Select a row.");
        }
    }

    /**
     * Same as increase, but calls decrease on each selected line.
     */
    protected void decrease() {
        int[] rows = tableDetails.getSelectedRows();
        if (rows.length > 0) {
            for (int row : rows) {
                OrderDetails od = getOrderDetails(row);
                od.decrease();
                tableDetails.updateRow(row, od);
                checkQOH(od.getItemId(), null);
            }
            Utils.selectRows(tableDetails, rows);
            updateTotal();
        } else {
            JOptionPane.showMessageDialog(this, "Select a row.");
        }
    }

    /**
     * Every row object in this table is an OrderDetails, so the cast holds for any valid row
     * index.
     */
    private OrderDetails getOrderDetails(int row) {
        return (OrderDetails) tableDetails.getObject(row);
    }

    /**
     * Removes all selected rows and recomputes the total; with nothing selected it only
     * recomputes.
     */
    protected void remove() {
        tableDetails.removeRowsSelected();
        updateTotal();
    }

    /**
     * Trims and upper-cases the field. When it ends with "[CR]", the marker is removed and the
     * item is added: "0123[cr]" becomes "0123". The field then holds the upper-cased text.
     */
    protected void skuScanned() {
        String txt = txtBarcode.getText().trim().toUpperCase();
        if (txt.endsWith("[CR]")) {
            txtBarcode.setText(txt.replace("[CR]", ""));
            addItemFromBarcode();
        }
    }

    /**
     * Resolves the field's text to a sku. An unknown barcode or a NumberFormatException both show
     * the same message with the input. The field is cleared and refocused either way, ready for
     * the next scan.
     */
    protected void addItemFromBarcode() {
        String barcodeString = txtBarcode.getText().trim();
        try {
            ItemSku itemSku = BarcodeFactory.itemSkuGetFromBarcode(barcodeString);
            if (itemSku != null) {
                addItem(itemSku, false);
            } else {
                JOptionPane.showMessageDialog(this, "Couldn't find item with that barcode. Try another barcode on the box or add manually.\n\nInput SKU = " + barcodeString);
            }
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Couldn't find item with that barcode. Try another barcode on the box or add manually.\n\nInput SKU = " + barcodeString);
        }
        txtBarcode.setText("");
        txtBarcode.requestFocusInWindow();
    }

    /**
     * Adds a sku to the table. Unless a new line is forced, it first looks for a line with the
     * same item and sku and increases that line. Otherwise it prices the sku with the account's
     * pricing rules and creates a new line. In both cases it then records the brand, recomputes
     * the total and checks QOH using the QOH read at the start.
     */
    private void addItem(ItemSku itemSku, boolean addAsNewLineItem) {
        HBItem item = db.itemGetFromId(itemSku.getItemId());
        int qoh = 0;
        if (item != null) {
            qoh = item.getQOH();
        }
        boolean quantityIncreased = false;
        if (!addAsNewLineItem) {
            int itemsInMasterSku = 1;
            // With ITEM_SKU_TO_ADD at 1, the item's transaction sku is used instead, and the
            // master sku's items-per-sku count is remembered for the quantity.
            if (ITEM_SKU_TO_ADD == 1 && item != null) {
                ItemSku tempItemSku = item.getTransactionSku(true);
                if (tempItemSku != null) {
                    itemsInMasterSku = item.getMasterSku().getItemsPerSku();
                    itemSku = tempItemSku;
                }
            }

            for (int row = 0; row < tableDetails.getRowCount(); row++) {
                OrderDetails od = getOrderDetails(row);
                // Only the first matching line is increased, because of the break below.
                if (od.getItemId().equals(itemSku.getItemId()) && od.getItemSkuId().equals(itemSku.getId())) {
                    int quantity = 1;
                    // Example: the master sku holds 20 per box and the transaction sku holds 1;
                    // with QUANTITY_TO_ADD at 1, a scan adds 20 to the line instead of 1.
                    if (itemSku.getItemsPerSku() == 1 && QUANTITY_TO_ADD == 1) {
                        quantity = itemsInMasterSku;
                    }

                    od.increase(quantity);
                    tableDetails.updateRow(row, od);
                    Utils.selectRow(tableDetails, row);
                    quantityIncreased = true;
                    break;
                }
            }
        }
        LOGGER.info("quantityIncreased="+quantityIncreased);
        if (!quantityIncreased) {
            // Repeats the transaction-sku swap for the new-line path, because that path also runs
            // when no matching line was found in the merge loop.
            int type = 2;
            int quantity = 1;
            if (ITEM_SKU_TO_ADD == 1 && item != null) {
                ItemSku tempItemSku = item.getTransactionSku(true);
                if (tempItemSku != null) {
                    int itemsInMasterSku = item.getMasterSku().getItemsPerSku();
                    itemSku = tempItemSku;
                    if (itemSku.getItemsPerSku() == 1 && QUANTITY_TO_ADD == 1) {
                        quantity = itemsInMasterSku;
                    }
                }
            }

            // Asks WholesaleAccountPricingFactory for the account's pricing for this sku; the
            // dollar adjustment is worked out from the sku's cost.
            WholesaleAccountPricing wap = WholesaleAccountPricingFactory.getPricing(db, wa, itemSku);
            String adjustmentType = WholesaleAccountPricingFactory.getAdjustmentType(wap);
            Double adjustmentPercentage = WholesaleAccountPricingFactory.getAdjustmentPercentage(wap);
            Double adjustmentDollars = WholesaleAccountPricingFactory.getAdjustmentDollars(wap, itemSku.getCost());
            String adjustmentReason = WholesaleAccountPricingFactory.getAdjustmentReason(wap);

            // Stays null for an invoice that has not been saved yet; saveInvoice sets the parent
            // id on every line.
            Integer parentId = null;
            if (wi != null) {
                parentId = wi.getId();
            }

            OrderDetails od = OrderDetails.create(type, quantity, itemSku, adjustmentType, adjustmentDollars, adjustmentPercentage, adjustmentReason, parentId, db);

            addOrderDetails(od);
        }

        lastBrand = itemSku.getBrandId(db);

        updateTotal();
        // Uses the QOH read before the line was added, so the check compares against stock as
        // loaded at that point.
        checkQOH(item.getId(), qoh);
    }

    /**
     * Adds up getTotalItems over every line of the item and warns when the sum exceeds QOH.
     * Example: lines with 20 and 5 items against a QOH of 24 give 25, which is over 24, so the
     * warning is shown. A null qoh is looked up fresh.
     */
    private void checkQOH(Integer itemId, Integer qoh) {
        if (null == qoh) {
            qoh = new QOH(itemId, null).getQOH();
        }

        int totalOnOrder = 0;
        for (int row = 0; row < tableDetails.getRowCount(); row++) {
            OrderDetails od = (OrderDetails) tableDetails.getObject(row);
            int id = od.getItemId();
            // id is a primitive int, so comparing it with the Integer itemId unboxes itemId and
            // compares the numbers, not the references.
            if (id == itemId) {
                totalOnOrder += od.getTotalItems();
            }
        }
        if (totalOnOrder > qoh) {
            JOptionPane.showMessageDialog(this, "<html>You now have a total of " + totalOnOrder + " and the QOH is " + qoh + ".<br><br>You may not have that many in stock.", "Insufficient QOH Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Sums getTotalAmount over every row, including shipping, tax and the negative discount lines,
     * and shows the result with Constants.CURRENCY. saveInvoice parses this label back, so the
     * format used here must stay readable by Utils.convertCurrencyToDouble.
     */
    private void updateTotal() {
        double total = 0.0;
        int boxQuantity = 0;
        for (int row = 0; row < tableDetails.getRowCount(); row++) {
            OrderDetails od = getOrderDetails(row);
            total += od.getTotalAmount();
            // shipping, discount and tax lines are not counted as boxes
            if(od.getItemId()!=-103 && od.getItemId()!=-102 && od.getItemId()!=-101){
                boxQuantity += od.getQuantity();
            }
        }
        lblTotal.setText(Constants.CURRENCY.format(total));
    }

    /**
     * Adds a shipping line using item -103. When that item has no master sku, the user picks a
     * sku. The entered amount becomes the line's cost. A cancelled prompt does nothing, and text
     * that is not a number shows a message.
     */
    private void addShipping() {
        String shipping = JOptionPane.showInputDialog(this, "How much was shipping?");
        if(shipping!=null){
            try{
                double amount = Double.parseDouble(shipping);
                HBItem item = db.itemGetFromId(-103);
                ItemSku itemSku = item.getMasterSku();
                if(itemSku==null){
                    DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
                    dISS.setLocationRelativeTo(this);
                    dISS.setVisible(true);
                    itemSku=dISS.getSelectedItemSku();
                }
                if(itemSku!=null){
                    itemSku.setItemName(item.getName(), item.getNameShort());
                    OrderDetails od = OrderDetails.create(2, itemSku, null, db);
                    od.setCostForShippingDiscountOrTax(amount);
                    // Added with addRow instead of addOrderDetails, so no QOH colouring is applied
                    // to this line.
                    tableDetails.addRow(od);
                    Utils.selectLastRow(tableDetails);
                    updateTotal();
                }
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(this, "Must input a valid number...");
            }
        }
    }

    /**
     * Adds a discount line using item -102; it follows the same steps as addShipping but stores
     * the amount negated.
     */
    private void addDiscount() {
        String discount = JOptionPane.showInputDialog(this, "How much was discount?");
        if(discount!=null){
            try{
                double amount = Double.parseDouble(discount);
                HBItem item = db.itemGetFromId(-102);
                ItemSku itemSku = item.getMasterSku();
                if(itemSku==null){
                    DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
                    dISS.setLocationRelativeTo(this);
                    dISS.setVisible(true);
                    itemSku=dISS.getSelectedItemSku();
                }
                if(itemSku!=null){
                    itemSku.setItemName(item.getName(), item.getNameShort());
                    OrderDetails od = OrderDetails.create(2, itemSku, null, db);
                    // Entering 15 stores -15, which lowers the total by 15; entering -15 would
                    // raise it.
                    od.setCostForShippingDiscountOrTax(-1.0*amount);
                    tableDetails.addRow(od);
                    Utils.selectLastRow(tableDetails);
                    updateTotal();
                }
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(this, "Must input a valid number...");
            }
        }
    }
    
    /**
     * Adds a tax line using item -101; it follows the same steps as addShipping and stores the
     * amount as entered.
     */
    private void addTax() {
        String tax = JOptionPane.showInputDialog(this, "How much was tax?");
        if(tax!=null){
            try{
                double amount = Double.parseDouble(tax);
                HBItem item = db.itemGetFromId(-101);
                ItemSku itemSku = item.getMasterSku();
                if(itemSku==null){
                    DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
                    dISS.setLocationRelativeTo(this);
                    dISS.setVisible(true);
                    itemSku=dISS.getSelectedItemSku();
                }
                if(itemSku!=null){
                    itemSku.setItemName(item.getName(), item.getNameShort());
                    OrderDetails od = OrderDetails.create(2, itemSku, null, db);
                    od.setCostForShippingDiscountOrTax(amount);
                    tableDetails.addRow(od);
                    Utils.selectLastRow(tableDetails);
                    updateTotal();
                }
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(this, "Must input a valid number...");
            }
        }
    }

    /**
     * Swaps the one selected line for a different sku of the same item; the current sku is
     * excluded from the picker. The replacement is a newly created, newly priced line with
     * quantity 1, or the master count in the case below, and a null parent id, so the old quantity
     * and adjustments are not carried over.
     */
    protected void changeToADifferentItemSku() {
        int[] rows = tableDetails.getSelectedRows();
        if(rows.length!=1){
            JOptionPane.showMessageDialog(this, "<html>Can only adjust one item at a time.<br><br>Select a single row.</html>");
        }else{
            int row = rows[0];
            OrderDetails od = getOrderDetails(row);
            HBItem item = db.itemGetFromId(od.getItemId());
            int itemSkuIdNotToAdd = od.getItemSkuId();
            DialogItemSkuSelector d = new DialogItemSkuSelector(user, item, false, false, itemSkuIdNotToAdd, null);
            d.setLocationRelativeTo(this);
            d.setVisible(true);

            ItemSku newItemSku = d.getSelectedItemSku();
            if(newItemSku!=null){
                newItemSku.setItemName(item.getName(), item.getNameShort());

                WholesaleAccountPricing wap = WholesaleAccountPricingFactory.getPricing(db, wa, newItemSku);
                String adjustmentType = WholesaleAccountPricingFactory.getAdjustmentType(wap);
                Double adjustmentPercentage = WholesaleAccountPricingFactory.getAdjustmentPercentage(wap);
                Double adjustmentDollars = WholesaleAccountPricingFactory.getAdjustmentDollars(wap, newItemSku.getCost());
                String adjustmentReason = WholesaleAccountPricingFactory.getAdjustmentReason(wap);

                int quantity = 1;
                if (ITEM_SKU_TO_ADD == 1 && item != null) {
                    ItemSku tempItemSku = item.getTransactionSku(true);
                    // The transaction-sku quantity rule applies only when the picked sku is the
                    // transaction sku itself; the boxed equals compares the ids by value.
                    if (tempItemSku != null && Integer.valueOf(tempItemSku.getId()).equals(newItemSku.getId())) {
                        int itemsInMasterSku = item.getMasterSku().getItemsPerSku();
                        newItemSku = tempItemSku;
                        if (newItemSku.getItemsPerSku() == 1 && QUANTITY_TO_ADD == 1) {
                            quantity = itemsInMasterSku;
                        }
                    }
                }

                od = OrderDetails.create(2, quantity, newItemSku, adjustmentType, adjustmentDollars, adjustmentPercentage, adjustmentReason, null, db);

                tableDetails.updateRow(row, od);
                Utils.selectRows(tableDetails, rows);
                updateTotal();
            }
        }
    }

    /**
     * Adds each item chosen in the search dialog through addItem, starting the search with the
     * last brand used. When an item has no master sku, the user picks a sku for it. Null entries
     * and cancelled sku picks are skipped, and focus goes back to the barcode field.
     */
    protected void findCigar(boolean addAsNewLineItem) {
        DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 0);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        LinkedList<HBItem> items = dialog.getItems();
        for (HBItem item : items) {
            if (null != item) {
                ItemSku itemSku = item.getMasterSku();
                if (itemSku == null) {
                    DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
                    dISS.setLocationRelativeTo(this);
                    dISS.setVisible(true);
                    itemSku = dISS.getSelectedItemSku();
                }
                if (itemSku != null) {
                    itemSku.setItemName(item.getName(), item.getNameShort());
                    addItem(itemSku, addAsNewLineItem);
                }
            }
        }
        updateTotal();
        txtBarcode.requestFocusInWindow();
    }

    /**
     * When the account has markup warnings on and the status is INVOICED, it warns about lines
     * with no markup first. It then copies the dates, notes, account and parsed total into wi,
     * saves it, and rewrites its detail lines from the table. It returns false only when the user
     * cancels at the markup warning.
     */
    private boolean saveInvoice(boolean closeWindow) {
        String status = cboStatus.getItemAt(cboStatus.getSelectedIndex());
        // wa is non-null here, because Save is enabled only when wa is set.
        if (wa.isMarkupWarning() && status.equals("INVOICED")) {
            int count = 0;
            for (HBObject hbo : tableDetails.getObjects()) {
                OrderDetails od = (OrderDetails) hbo;
                if (od.getItemId() > 0) {// can't check fees
                    // A line counts when either its dollar or its percentage adjustment is exactly
                    // zero.
                    if ((od.getAdjustDollars() != null && od.getAdjustDollars() == 0.0) || (od.getAdjustmentPercentage() != null && od.getAdjustmentPercentage() == 0.0)) {
                        count++;
                    }
                }
            }
            if (count > 0) {
                String[] buttons = { "Continue", "Cancel", "No warnings for this Account" };
                String message = "Warning: " + count + " Item(s) on this Invoice do not have a markup.";
                // The button indexes are 0 for Continue, 1 for Cancel and 2 for turning warnings
                // off; turning them off is saved to the account right away and the save continues.
                int fb = Utils.getUserResponseCustom(this, "No markup warning!", message, buttons, 0);
                if (fb == 1) {
                    // cancel
                    return false;
                } else if (fb == 2) {
                    // no warnings for this account
                    wa.setMarkupWarning(false);
                    wa.updateOrInsert(db);
                }
            }
        }

        DateTime datetime = panelDateOrdered.getDateTime();
        // The ordered date is overwritten only when the panel has one; the invoice date is copied
        // even when it is null.
        if (null != datetime) {
            wi.setOrderedDate(datetime);
        }
        wi.setInvoicedDate(panelDateInvoice.getDateTime());
        // This local shadows the field: the account id saved comes from the object held in the
        // label, which setAccount keeps the same as wa.
        WholesaleAccount wa = (WholesaleAccount) lblWholesleAccount.getObjectInLabel();
        wi.setNotes(txtNotes.getText());
        
        try {
            wi.setTotal(1000000.00);// placeholder total, kept if the label can't be parsed
            // Parses the text that updateTotal wrote, for example "$1,234.50" gives 1234.5.
            double amount = Utils.convertCurrencyToDouble(lblTotal.getText());
            wi.setTotal(amount);
        } catch (ExceptionSmokeBasic e) {
            Utils.showMessageError(e);
        }

        wi.setWholesaleAccountId(wa.getId());
        wi.setStatus(status);

        HBResults hbr = wi.updateOrInsert(db);

        LinkedList<OrderDetails> orderDetails = new LinkedList<OrderDetails>();
        // A newly inserted invoice gets its id here, and each line is then linked to that id
        // before it is written.
        if (hbr.isNew()) {
            for (HBObject hbo : tableDetails.getObjects()) {
                OrderDetails od = (OrderDetails) hbo;
                od.setParentId(wi.getId());
                od.updateOrInsert(db);
                orderDetails.add(od);
            }
        }else {
            // For an existing invoice, all of its stored lines are deleted first, so the stored
            // lines always match the table and removed rows disappear.
            db.deleteOrderDetailsForInvoice(wi.getId());
            for (HBObject hbo : tableDetails.getObjects()) {
                OrderDetails od = (OrderDetails) hbo;
                // The id is cleared after the old rows are deleted, so no line keeps the id of a
                // deleted record.
                od.setId(null);
                od.setParentId(wi.getId());
                od.updateOrInsert(db);
                orderDetails.add(od);
            }
        }

        wi.setOrderDetails(orderDetails);

        // Calls the online store sync for every line's item id after the save, with a note that
        // names the invoice.
        for (HBObject hbo : tableDetails.getObjects()) {
            OrderDetails od = (OrderDetails) hbo;
            SmokeUtils.onlineStoreItemSync(null, od.getItemId(), 9, "Invoice #+ " + wi.getId() + " saved");
        }

        JOptionPane.showMessageDialog(this, "<html>INV-" + wi.getId() + " saved with a status of "+wi.getStatus()+".");

        // Sending saves with false, so the dialog stays open for wi.send.
        if(closeWindow) {
            setVisible(false);
        }
        return true;
    }

    /**
     * Opens item details for the selected line on a double-click; an ExceptionUser from the dialog
     * is shown as a message.
     */
    protected void viewItem() {
        int row = tableDetails.getSelectedRow();
        if (row >= 0) {
            OrderDetails od = getOrderDetails(row);
            try {
                DialogItemDetails d = new DialogItemDetails(user, true, od.getItemId());
                d.setLocationRelativeTo(this);
                d.setVisible(true);
            } catch (ExceptionUser e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
        }
    }

    /**
     * Remove, Increase and Decrease need at least one selected row; Adjust Original Cost and
     * Change SKU need exactly one.
     */
    protected void toggleButtons() {
        int[] rows = tableDetails.getSelectedRows();
        btnRemove.setEnabled(rows.length>0);
        btnIncrease.setEnabled(rows.length>0);
        btnDecrease.setEnabled(rows.length>0);
        
        btnAdjustPrice.setEnabled(rows.length==1);
        btnChangeToADifferentSku.setEnabled(rows.length==1);
    }

    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
        toggleButtons();
    }

    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        viewItem();
    }

    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        
    }

    /**
     * No follow-up is needed after a drag, because saveInvoice reads the lines in the table's
     * current order.
     */
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
        
    }

}
