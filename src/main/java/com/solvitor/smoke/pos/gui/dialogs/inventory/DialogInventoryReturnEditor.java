/*
 * Lets a user build, edit and move along a vendor return: a Return and its OrderDetails rows,
 * shown in an HBTable. The constructor calls addAccesses, then buildGUI to create and wire the
 * Swing components, then setupGUI to load the company list and the return and to set which
 * controls each status allows. Adding or adjusting rows edits the table in memory, and each edit
 * ends in updatePOStatistics, which recomputes the box count and total and writes the total into
 * the shared ret. saveReturn copies notes, date and company into ret, stores it, then deletes and
 * re-inserts every detail row in table order. The status moves from PENDING to RETURNED through
 * sendOrderReturn, which can also email the company's representatives, and from RETURNED to
 * VERIFIED; unverify takes a verified return back to RETURNED after an access check.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.SMOKEEmailReturn;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Serves as its own table callback, so selecting rows refreshes the button states and a
 * double-click opens item details. It is also the date panel's callback, so a date change is
 * copied into the return at once.
 */
public class DialogInventoryReturnEditor extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

    private static final long serialVersionUID = 5643471893494914926L;

    /**
     * Every child is placed with setBounds, because buildGUI sets a null layout on this panel.
     */
    private HBPanel contentPane = new HBPanel(new Object());
    /**
     * One database handle, taken when the dialog is built and used for every lookup, load and
     * save.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    private HBTable tableDetails;

    /**
     * The return being edited. setupGUI replaces null with a new Return, and every load, statistic
     * and save reads or writes this one object.
     */
    private Return ret = null;

    private JTextField txtBarcode;
    private HBLabel lblSku;
    private HBButton btnAddShipping;
    private HBLabel lblTotal2;
    private HBLabel lblTotal;
    private JTextPane txtNotes = new JTextPane();
    private JComboBox<Company> cboCompany = new JComboBox<>();
    private HBLabel lblCompany;
    /**
     * Placeholder text until updatePOStatistics writes the real count at the end of setupGUI.
     */
    private HBLabel lblBoxCount = new HBLabel("000");

    /**
     * Kept between searches and passed back into DialogFindItem, so the next search starts from
     * the last brand and terms. addItem also sets the brand, so barcode scans update it too.
     */
    private Integer lastBrand = null;
    private String lastSearchTerms = null;

    /**
     * Replaced by loadReturn with the user name and full date once the return has an order date.
     */
    private HBLabel lblOrderReturnedEmpId = new HBLabel(true, "<center>Order Not<br>Returned<br>Yet");

    private HBButton btnSave = new HBButton("Save");
    /**
     * The action commands of these three buttons are set in setupGUI and double as status strings
     * for saveReturn.
     */
    private HBButton btnReturnOrder = new HBButton("Return<br>Order");
    private HBButton btnMarkVerified = new HBButton("Mark<br>Verified");
    private HBButton btnMarkUnverified = new HBButton("Mark<br>Unverified");
    private HBPanel panelTableActions;
    private HBPanel pRETInformation;
    private HBPanel pStatus;
    private HBLabel lblStatus;
    private HBPanel pRETNumber;
    private HBLabel lblReturnNumber;
    private HBButton btnIncrease = new HBButton("Increase");
    private HBButton btnDecrease = new HBButton("Decrease");
    private HBButton btnRemove = new HBButton("Remove");
    private HBButton btnMoveUp = new HBButton("Move Up");
    private HBButton btnMoveDown = new HBButton("Move Down");
    private HBButton btnChangeToADifferentSku = new HBButton("Change to A<br>Different Item SKU");
    private PanelDateComponent panelDateComponent = new PanelDateComponent("Return Date:", null, true, false, false);
    private HBPanel panelAddItems = new HBPanel("Add Items To Purchase Order", true);

    private HBPanel panelOrderReturned = new HBPanel("Order Returned Information", true);
    /**
     * Added to the table's menu only when the return is not VERIFIED, so verified returns offer no
     * quantity edit.
     */
    private JMenuItem setQuantity = new JMenuItem("Adjust Quantity");

    /**
     * The order of calls matters: setupGUI reads tableDetails, lblStatus and panelTableActions,
     * which only exist after buildGUI has run.
     */
    public DialogInventoryReturnEditor(HBUser user, Return ret) {
        super(user);
        this.ret = ret;
        addAccesses();
        buildGUI();
        setupGUI();
    }

    private void addAccesses() {
        // Only registers the unverify access code with the dialog base; the actual check happens
        // in unverify when the button is pressed.
        addAccesses(AC.AC_ORDER_RETURN_VIEW_UNVERIFY);
    }

    private void setupGUI() {
        panelDateComponent.useExactSeconds();
        // Only active companies are listed. If a saved return's company is inactive, the search in
        // loadReturn finds no match and the first company stays selected.
        for (Company company : db.getCompaniesOnlyActive()) {
            cboCompany.addItem(company);
        }
        // A store without an active company has none to select; saveReturn then asks for one.
        if (cboCompany.getItemCount() > 0) {
            cboCompany.setSelectedIndex(0);
        }

        // The Verified button passes its command straight to saveReturn as the new status, and
        // unverify reads this button's command the same way.
        btnMarkUnverified.setActionCommand("RETURNED");
        btnMarkVerified.setActionCommand("VERIFIED");
        btnReturnOrder.setActionCommand("ORDERED");

        // The Verified and Unverified buttons share the same bounds, so in each branch below at
        // most one of them is shown.
        btnMarkUnverified.setVisible(false); // default

        if (null == ret) {
            ret = new Return();
        }
        if (null != ret) {
            // existing or freshly created return
            loadReturn();
            btnSave.setVisible(true);
            // Any status not named here keeps the buildGUI defaults: every action button is
            // visible except Unverified.
            if (ret.getStatus().equals("PENDING")) {
                btnReturnOrder.setVisible(true);
                btnMarkVerified.setVisible(false);
            } else if (ret.getStatus().equals("RETURNED")) {
                btnReturnOrder.setVisible(false);
                btnMarkVerified.setVisible(true);
            } else if (ret.getStatus().equals("VERIFIED")) {
                // A verified return becomes read-only. Adding, table actions, notes, company and
                // Save are all turned off, and only Unverify is left.
                panelAddItems.setVisible(false);
                panelTableActions.setVisible(false);
                txtNotes.setEnabled(false);
                cboCompany.setEnabled(false);
                // disable all
                btnSave.setVisible(false);
                btnReturnOrder.setVisible(false);
                btnMarkVerified.setVisible(false);
                btnMarkUnverified.setVisible(true);
            }
        } else {
            // new return, aka... should never be reached.
            ret = new Return();
            ret.setStatus("PENDING");
            lblStatus.setText(ret.getStatus());
            panelOrderReturned.setVisible(false);
            btnReturnOrder.setVisible(false);
            btnMarkVerified.setVisible(false);
        }

        // The same status test controls whether the Adjust Quantity menu item is added.
        if (!ret.getStatus().equals("VERIFIED")) {
            tableDetails.appendMenuItem(setQuantity);
        }

        // Runs with no rows selected, so the row action buttons start disabled.
        toggleButtons();

        // The listener is attached only after loadReturn and the initial setSelectedIndex. Those
        // selections fire action events, and attaching it earlier would call updateCompany during
        // loading.
        cboCompany.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateCompany();
            }
        });

        // Recomputes the totals from the loaded rows. This replaces the stored total that
        // loadReturn displayed and writes the recomputed value back into ret.
        updatePOStatistics();
    }

    private void buildGUI() {
        // A fixed 1900 by 1000 window, laid out absolutely.
        setBounds(10, 10, 1900, 1000);
        setContentPane(contentPane);
        contentPane.setLayout(null);

        // The table's columns and behaviour come from the OrderDetails metadata, with this dialog
        // as the callback for selection and clicks.
        HBTableMetaData data = OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BASIC);

        cboCompany.setBounds(21, 35, 450, 49);
        contentPane.add(cboCompany);

        lblCompany = new HBLabel("Company");
        lblCompany.setBounds(21, 18, 76, 14);
        contentPane.add(lblCompany);

        panelAddItems.setBounds(1438, 179, 435, 217);
        contentPane.add(panelAddItems);
        panelAddItems.setLayout(null);

        txtBarcode = new JTextField();
        txtBarcode.setBounds(10, 36, 202, 49);
        panelAddItems.add(txtBarcode);
        // A JTextField fires its action on Enter, so scanning a barcode that ends in Enter adds
        // the item straight away.
        txtBarcode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addItemFromBarcode();
            }
        });
        txtBarcode.setColumns(10);

        lblSku = new HBLabel("SKU");
        lblSku.setHorizontalAlignment(SwingConstants.CENTER);
        lblSku.setBounds(10, 22, 202, 14);
        panelAddItems.add(lblSku);

        HBButton btnNewButton = new HBButton("Add Item");
        btnNewButton.setBounds(10, 96, 202, 49);
        panelAddItems.add(btnNewButton);

        btnAddShipping = new HBButton("Add Shipping");
        btnAddShipping.setBounds(222, 36, 202, 49);
        panelAddItems.add(btnAddShipping);

        HBButton btnAddDiscount = new HBButton("Add Discount");
        btnAddDiscount.setBounds(222, 96, 202, 49);
        panelAddItems.add(btnAddDiscount);
        btnAddDiscount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addDiscount();
            }
        });

        HBButton btnAddTax = new HBButton("Add Tax");
        btnAddTax.setBounds(222, 156, 202, 49);
        panelAddItems.add(btnAddTax);
        btnAddTax.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addTax();
            }
        });

        HBButton btnaddItemasNew = new HBButton("Add Item<br>As New Line");
        btnaddItemasNew.setFontSize(14);
        btnaddItemasNew.setBounds(10, 156, 202, 49);
        panelAddItems.add(btnaddItemasNew);
        // Passing true makes addItem skip merging into an existing row, so the item always gets a
        // line of its own.
        btnaddItemasNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                findItem(true);
            }
        });

        panelTableActions = new HBPanel("Table Actions", true);
        panelTableActions.setBounds(1438, 440, 435, 202);
        contentPane.add(panelTableActions);
        panelTableActions.setLayout(null);

        btnDecrease.setBounds(10, 82, 202, 49);
        panelTableActions.add(btnDecrease);
        btnDecrease.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                decrease();
            }
        });

        btnRemove.setBounds(10, 142, 202, 49);
        panelTableActions.add(btnRemove);
        btnRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                remove();
            }
        });

        btnMoveUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveUp();
            }
        });
        btnMoveUp.setBounds(222, 22, 202, 49);
        panelTableActions.add(btnMoveUp);

        btnMoveDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveDown();
            }
        });
        btnMoveDown.setBounds(222, 82, 202, 49);
        panelTableActions.add(btnMoveDown);

        btnIncrease.setBounds(10, 22, 202, 49);
        panelTableActions.add(btnIncrease);

        btnChangeToADifferentSku.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeItemSku();
            }
        });
        btnChangeToADifferentSku.setFontSize(16);
        // Stays disabled until toggleButtons sees exactly one selected row.
        btnChangeToADifferentSku.setEnabled(false);
        btnChangeToADifferentSku.setBounds(222, 142, 202, 49);
        panelTableActions.add(btnChangeToADifferentSku);
        btnIncrease.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                increase();
            }
        });
        btnAddShipping.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addShipping();
            }
        });
        btnNewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                findItem(false);
            }
        });

        txtBarcode.requestFocusInWindow();

        HBButton btnCancel = new HBButton("Close");
        btnCancel.setFontSize(16);
        btnCancel.setBounds(1660, 910, 213, 39);
        contentPane.add(btnCancel);

        btnReturnOrder.setBounds(1438, 863, 212, 86);
        contentPane.add(btnReturnOrder);

        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        btnReturnOrder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendOrderReturn();
            }
        });

        btnMarkVerified.setBounds(1215, 863, 213, 86);
        // Sits at the same bounds as btnMarkUnverified below; setupGUI keeps only one of them
        // visible.
        contentPane.add(btnMarkVerified);
        btnMarkVerified.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action command here is "VERIFIED", set in setupGUI, so this becomes the new
                // status.
                saveReturn(e.getActionCommand(), false);
            }
        });

        btnMarkUnverified.setBounds(1215, 863, 213, 86);
        contentPane.add(btnMarkUnverified);
        btnMarkUnverified.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                unverify();
            }
        });

        pRETInformation = new HBPanel("Return Information", true);
        pRETInformation.setBounds(1438, 21, 435, 147);
        contentPane.add(pRETInformation);
        pRETInformation.setLayout(null);

        panelOrderReturned.setBounds(10, 63, 202, 73);
        pRETInformation.add(panelOrderReturned);
        panelOrderReturned.setLayout(null);

        lblOrderReturnedEmpId.setHorizontalAlignment(SwingConstants.CENTER);
        lblOrderReturnedEmpId.setBounds(10, 15, 182, 51);
        panelOrderReturned.add(lblOrderReturnedEmpId);

        pStatus = new HBPanel("Status", true);
        pStatus.setLayout(null);
        pStatus.setBounds(10, 21, 202, 41);
        pRETInformation.add(pStatus);

        lblStatus = new HBLabel("Pending");
        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
        lblStatus.setBounds(10, 11, 188, 27);
        pStatus.add(lblStatus);

        pRETNumber = new HBPanel("Return Number", true);
        pRETNumber.setLayout(null);
        pRETNumber.setBounds(222, 21, 202, 41);
        pRETInformation.add(pRETNumber);

        lblReturnNumber = new HBLabel("NOT ASSIGNED YET");
        lblReturnNumber.setHorizontalAlignment(SwingConstants.CENTER);
        lblReturnNumber.setBounds(10, 11, 183, 27);
        pRETNumber.add(lblReturnNumber);

        HBPanel pStats = new HBPanel("Return Statistics", true);
        pStats.setBounds(780, 863, 425, 86);
        contentPane.add(pStats);
        pStats.setLayout(null);

        lblBoxCount.setFontSize(22);

        lblBoxCount.setBounds(10, 38, 169, 37);
        pStats.add(lblBoxCount);
        lblBoxCount.setHorizontalAlignment(SwingConstants.CENTER);

        HBLabel lblBoxCount23 = new HBLabel("Item Sku Count");
        lblBoxCount23.setBounds(10, 22, 169, 14);
        pStats.add(lblBoxCount23);
        lblBoxCount23.setHorizontalAlignment(SwingConstants.CENTER);

        lblTotal2 = new HBLabel("Total");
        lblTotal2.setBounds(204, 22, 211, 14);
        pStats.add(lblTotal2);
        lblTotal2.setHorizontalAlignment(SwingConstants.CENTER);

        lblTotal = new HBLabel("00000.00");
        lblTotal.setFontSize(22);

        lblTotal.setBounds(204, 38, 211, 37);
        pStats.add(lblTotal);
        lblTotal.setHorizontalAlignment(SwingConstants.CENTER);

        HBPanel pNotes = new HBPanel("Notes", true);
        pNotes.setBounds(21, 863, 749, 90);
        contentPane.add(pNotes);
        pNotes.setLayout(null);

        JScrollPane spNotes = new JScrollPane();
        spNotes.setBounds(10, 21, 729, 60);
        pNotes.add(spNotes);
        spNotes.setViewportView(txtNotes);

        btnSave.setFontSize(16);
        btnSave.setBounds(1660, 863, 212, 39);
        contentPane.add(btnSave);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(21, 96, 1407, 756);
        contentPane.add(scrollPane);

        tableDetails = new HBTable(data);
        tableDetails.setFillsViewportHeight(true);
        scrollPane.setViewportView(tableDetails);

        panelDateComponent.setCallback(this);
        panelDateComponent.setBounds(481, 27, 347, 57);
        contentPane.add(panelDateComponent);

        // Widens the table's vertical scroll bar to 50 pixels.
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));

        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null status saves everything else and leaves the return's status as it is.
                saveReturn(null, false);
            }
        });

        setQuantity.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                adjustQuantity();
            }
        });

    }

    /**
     * Works only when the selected object is an OrderDetails, and offers the row's current
     * quantity in the input dialog. When the dialog gives back no integer, the row and the totals
     * stay unchanged.
     */
    protected void adjustQuantity() {
        HBObject selectedObject = tableDetails.getSelectedObject();
        if(selectedObject instanceof OrderDetails){
            OrderDetails od = (OrderDetails) selectedObject;
            DialogIntegerInput d = new DialogIntegerInput(user, "How many?", Integer.valueOf(1), null, od.getQuantity());
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            Integer newQuantity = d.getInputtedInteger();
            if (newQuantity != null) {
                od.setQuantity(newQuantity.intValue());
                tableDetails.updateSelectedRow(od);
                updatePOStatistics();
            }          
        }
    }

    /**
     * The access check runs first. Saving with "RETURNED" still goes through verifyRET and records
     * the current user as the one who returned the order. The unverify flag only changes the
     * confirmation text.
     */
    protected void unverify() {
        if (SystemAccess.checkAndProcessFailure(AC.AC_ORDER_RETURN_VIEW_UNVERIFY, user)) {
            saveReturn(btnMarkUnverified.getActionCommand(), true);
        }
    }

    /**
     * Replaces the single selected row with a detail for another SKU of the same item. The new
     * quantity is worked out so that at least as many single items as possible are covered, and
     * the user can round up by one.
     */
    protected void changeItemSku() {
        int[] rows = tableDetails.getSelectedRows();
        if (rows.length != 1) {
            Utils.showMessageWarning(this, "Can only adjust one item at a time.<br><br>Select a single row.");
        } else {
            int row = rows[0];
            OrderDetails od = getOrderDetails(row);
            HBItem item = db.itemGetFromId(od.getItemId());
            int itemSkuIdNotToAdd = od.getItemSkuId();
            DialogItemSkuSelector d = new DialogItemSkuSelector(user, item, true, false, itemSkuIdNotToAdd, null);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            ItemSku newItemSku = d.getSelectedItemSku();

            if (newItemSku != null) {

                // Item Sku selected, so adjust quantity based on the number of items per sku in
                // item sku.
                int orderAmount = od.getQuantity() * od.getItemsPerSku();
                double quantityOfNewItemSkuDouble = ((double) orderAmount) / newItemSku.getItemsPerSku();
                int quantityOfNewItemSku = (int) quantityOfNewItemSkuDouble;

                int orderAmountNew = quantityOfNewItemSku * newItemSku.getItemsPerSku();
                double diff = quantityOfNewItemSkuDouble - quantityOfNewItemSku;
                if (diff > 0) {
                    String m = "With the original Item Sku, " + orderAmount + " items were on order.<br><br>With "
                            + quantityOfNewItemSku + " of the new Item Sku, a total of " + orderAmountNew
                            + " items will be ordered.<br><br>You will be missing " + (orderAmount - orderAmountNew)
                            + " items.<br><br>" + "Do you want to order another of this Item Sku to cover "
                            + "your original Item Sku order?<br><br>There are " + newItemSku.getItemsPerSku()
                            + " items/sku in the new Item Sku.";
                    int fb = Utils.getUserResponseYesOrNo(this, "Add another?", m);
                    if (fb == JOptionPane.YES_OPTION) {
                        quantityOfNewItemSku++;
                    }
                }
                // Gives the new SKU the item's names, so the rebuilt row shows them.
                newItemSku.setItemName(item.getName(), item.getNameShort());
                // A fresh detail replaces the old one in the same table position. Only the
                // computed quantity is carried over to it.
                od = OrderDetails.create(1, newItemSku, null, db);
                od.setQuantity(quantityOfNewItemSku);
                tableDetails.updateRow(row, od);

                // Reselects the edited row so the row action buttons stay usable for it.
                Utils.selectRows(tableDetails, rows);
                updatePOStatistics();
            }
        }
    }

    /**
     * Called when the user picks another company; the choice goes into ret immediately. saveReturn
     * sets it again from the combo box in any case.
     */
    protected void updateCompany() {
        Company company = (Company) cboCompany.getSelectedItem();
        ret.setVendorCompanyWholesaleAccount(company);
    }

    /**
     * Remove, Increase and Decrease need at least one selected row. Changing the SKU and moving a
     * row need exactly one.
     */
    protected void toggleButtons() {
        int[] rows = tableDetails.getSelectedRows();
        btnRemove.setEnabled(rows.length > 0);
        btnIncrease.setEnabled(rows.length > 0);
        btnDecrease.setEnabled(rows.length > 0);
        btnChangeToADifferentSku.setEnabled(rows.length == 1);
        btnMoveUp.setEnabled(rows.length == 1);
        btnMoveDown.setEnabled(rows.length == 1);
    }

    /**
     * Row order matters because saveReturn saves the rows in table order and writes them out again
     * on every save.
     */
    protected void moveUp() {
        tableDetails.moveSelectedRowUp();
    }

    protected void moveDown() {
        tableDetails.moveSelectedRowDown();
    }

    private void loadReturn() {
        // A return with no id keeps the "NOT ASSIGNED YET" label.
        if (ret.getId() != null) {
            lblReturnNumber.setText("RET-" + ret.getId());
        }
        lblStatus.setText(ret.getStatus());

        // The order date is used as the return date. When it is set, the label shows who returned
        // the order and when.
        DateTime dateI = ret.getOrderDate();
        if (null != dateI) {
            panelDateComponent.setDate(dateI);
            lblOrderReturnedEmpId
                    .setText(true,
                            "<center>" + SMoKEMetaData.getUserName(ret.getOrderReturnedBy()) + "<br>"
                                    + Constants.TIME_FORMAT_FULL_DATE.format(dateI.getMillis()));
        }

        txtNotes.setText(ret.getNotes());
        // Only a first display; updatePOStatistics in setupGUI replaces it with a total computed
        // from the rows.
        lblTotal.setText(String.valueOf(ret.getTotal()));

        // Selects the company whose id matches the return's account id. With no match, the earlier
        // selection stays.
        for (int i = 0; i < cboCompany.getItemCount(); i++) {
            if (cboCompany.getItemAt(i).getId().equals(ret.getCompanyWholesaleAccountId())) {
                cboCompany.setSelectedIndex(i);
                break;
            }
        }

        // Details are read from the database only when ret has none attached yet. They are then
        // stored on ret so it holds the same list.
        LinkedList<OrderDetails> ods = ret.getOrderDetails();
        if (null == ods) {
            try {
                ods = db.orderDetailsGetForParentId(1, ret.getId());
                ret.setOrderDetails(ods);
            } catch (ExceptionSmokeBasic e) {
                Utils.showMessageError(e);
            }
        }

        for (OrderDetails od : ods) {
            // Type 1 is the detail type this dialog uses everywhere: when it creates rows, loads
            // them and saves them.
            od.setType(1);
            tableDetails.addRow(od);
        }
    }

    protected void sendOrderReturn() {
        // saveReturn returns -1 when the company check or verifyRET fails, and the return's id
        // otherwise, so only a completed save goes on to notify.
        int poNumber = saveReturn("RETURNED", false);
        if (poNumber > 0) {
            // added or updated return. Now
            // find representative for company
            Company company = (Company) cboCompany.getSelectedItem();
            LinkedHashMap<Integer, Representative> reps = db.getRepresentative(3,
                    company.getId());

            // With no representatives on file the user is only warned. The save has already
            // happened at this point.
            if (null != reps && reps.size() > 0) {
                String message = "Do you want to send an email to the following notifying about return?<br><br>";
                for (Representative rep : reps.values()) {
                    message += rep.getContactFullName() + " -> " + rep.getEmail() + "<br>";
                }
                int fb = Utils.getUserResponseYesOrNo(this, "Send Notification?", message);

                if (fb == JOptionPane.YES_OPTION) {
                    // The email is dated now, not with the return's order date.
                    SMOKEEmailReturn returnEmail = new SMOKEEmailReturn(poNumber, reps, new DateTime(), company);
                    HTMLTable htmlTable = getHTMLTableBoxes();
                    returnEmail.addTable(htmlTable);
                    returnEmail.addLineBreak();
                    returnEmail.addLineBreak();
                    returnEmail.addLine("Notes: " + ret.getNotes());
                    // The total and box count are sent as the label texts, that is as the
                    // formatted values last written by updatePOStatistics.
                    returnEmail.send(lblTotal.getText(), lblBoxCount.getText());
                }
            } else {
                Utils.showMessageWarning(this,
                        "No representative on file for " + company.getName()
                                + "<br><br>No email will be sent to the company.");
            }
        }
    }

    /**
     * Builds the emailed table: one row per line with a positive quantity, then a summary row.
     * Rows with zero or negative quantity are left out of both the rows and the sums.
     */
    private HTMLTable getHTMLTableBoxes() {
        int boxCount = 0;
        LinkedList<String> header = new LinkedList<>();
        header.add("Item");
        header.add("Box Cost");
        header.add("Boxes");
        header.add("Total");

        LinkedList<Integer> colWidths = new LinkedList<>();
        // Column widths are 55, 15, 15 and 15, which add up to 100, and the table is 800 wide.
        colWidths.add(55);
        colWidths.add(15);
        colWidths.add(15);
        colWidths.add(15);

        HTMLTable htmlTable = new HTMLTable(header, colWidths, 800);
        double total = 0;

        for (int row = 0; row < tableDetails.getRowCount(); row++) {
            OrderDetails od = (OrderDetails) tableDetails.getObject(row);
            if (od.getQuantity() > 0) {
                total += od.getTotalAmount();
                LinkedList<Object> tableRow = new LinkedList<>();
                tableRow.add(od.getItemName());
                tableRow.add(Constants.CURRENCY.format(od.getCostAdjusted()));
                tableRow.add(String.valueOf(od.getQuantity()));
                tableRow.add(Constants.CURRENCY.format(od.getTotalAmount()));
                htmlTable.addRow(tableRow);
                // Every row with a positive quantity adds to this count, including shipping,
                // discount and tax lines, which updatePOStatistics does not count.
                boxCount += od.getQuantity();
            }
        }
        LinkedList<Object> tableRow = new LinkedList<>();
        tableRow.add("Total");
        tableRow.add("");
        tableRow.add(String.valueOf(boxCount));
        tableRow.add(Constants.CURRENCY.format(total));
        htmlTable.addRow(tableRow);

        return htmlTable;
    }

    protected void increase() {
        // Each selected row changes by one step through OrderDetails.increase. The selection is
        // then restored so repeated presses keep acting on the same rows.
        int[] rows = tableDetails.getSelectedRows();
        for (int row : rows) {
            OrderDetails od = getOrderDetails(row);
            od.increase();
            tableDetails.updateRow(row, od);
        }
        Utils.selectRows(tableDetails, rows);
        updatePOStatistics();
    }

    protected void decrease() {
        // Mirrors increase, step by step, using OrderDetails.decrease.
        int[] rows = tableDetails.getSelectedRows();
        for (int row : rows) {
            OrderDetails od = getOrderDetails(row);
            od.decrease();
            tableDetails.updateRow(row, od);
        }
        Utils.selectRows(tableDetails, rows);
        updatePOStatistics();
    }

    protected void remove() {
        // Only the table changes; the database rows go only when the next save deletes and
        // re-inserts the details.
        tableDetails.removeRowsSelected();
        updatePOStatistics();
    }

    protected void addItemFromBarcode() {
        // The field is cleared and refocused whether or not the barcode matched, so the next scan
        // starts in an empty field.
        ItemSku itemSku = BarcodeFactory.itemSkuGetFromBarcode(txtBarcode.getText());
        if (itemSku != null) {
            addItem(itemSku, false);
        } else {
            JOptionPane.showMessageDialog(this,
                    "Couldn't find item with that barcode. Try another barcode on the box or add manually.\n\nInput SKU = "
                            + txtBarcode.getText());
        }
        txtBarcode.setText("");
        txtBarcode.requestFocusInWindow();
    }

    /**
     * Unless a new line is requested, the first row with the same item id that is not a backorder
     * has its quantity increased instead of adding a row. The match is on the item id, so scanning
     * a different SKU of an item already listed increases that existing row.
     */
    private void addItem(ItemSku itemSku, boolean addAsNewLineItem) {

        // see if it is already in the list. If so, just increase the quantity.
        boolean quantityIncreased = false;
        if (!addAsNewLineItem) {
            for (int row = 0; row < tableDetails.getRowCount(); row++) {
                OrderDetails od = getOrderDetails(row);
                if (!od.isBackorder() && od.getItemId() == itemSku.getItemId()) {
                    od.increase();
                    tableDetails.updateRow(row, od);
                    quantityIncreased = true;
                    break;
                }
            }
        }

        LOGGER.info("quantityIncreased=" + quantityIncreased);
        if (!quantityIncreased) {
            OrderDetails od = OrderDetails.create(1, itemSku, null, db);
            tableDetails.addRow(od);
        }

        // Remembers the added item's brand, so the next DialogFindItem opens on it.
        lastBrand = itemSku.getBrandId(db);
        updatePOStatistics();
    }

    /**
     * Example: 2 boxes at 10.00 plus a shipping line of quantity 1 at 5.00 give a total of 25.00
     * and a box count of 2. A discount entered as 3 adds a cost of -3, which lowers the total by 3
     * times its quantity.
     */
    private void updatePOStatistics() {
        double total = 0.0;
        int boxQuantity = 0;
        for (int i = 0; i < tableDetails.getRowCount(); i++) {
            OrderDetails od = (OrderDetails) tableDetails.getObject(i);
            int quantity = od.getQuantity();
            double cost = od.getCostAdjusted();
            total += quantity * cost;

            // shipping, discount and tax lines are not counted as boxes
            int id = od.getItemId();
            // These are the item ids that addShipping, addDiscount and addTax use for their lines.
            if (id != -103 && id != -102
                    && id != -101) {
                boxQuantity += quantity;
            }
        }
        lblBoxCount.setText(String.valueOf(boxQuantity));
        // The total only changes in memory here; it reaches the database on the next saveReturn.
        ret.setTotal(total);
        lblTotal.setText(Constants.CURRENCY.format(total));
    }

    private void addShipping() {
        // Cancelling the prompt returns null, and nothing happens. Text that does not parse as a
        // double shows an error instead of adding a line.
        String shipping = JOptionPane.showInputDialog(this, "How much was shipping?");
        if (shipping != null) {
            try {
                double amount = Double.parseDouble(shipping);
                HBItem item = db.itemGetFromId(-103);
                ItemSku itemSku = item.getMasterSku();
                // When the item has no master SKU the user picks one. Cancelling that picker
                // leaves itemSku null, and no line is added.
                if (itemSku == null) {
                    DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
                    dISS.setLocationRelativeTo(this);
                    dISS.setVisible(true);
                    itemSku = dISS.getSelectedItemSku();
                }
                if (itemSku != null) {
                    itemSku.setItemName(item.getName(), item.getNameShort());
                    OrderDetails od = OrderDetails.create(1, itemSku, null, db);
                    // The typed amount is used as the line's cost, as entered.
                    od.setCostForShippingDiscountOrTax(amount);
                    tableDetails.addRow(od);
                    updatePOStatistics();
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Must input a valid number...");
            }
        }
    }

    private void addDiscount() {
        String discount = JOptionPane.showInputDialog(this, "How much was discount?");
        if (discount != null) {
            try {
                double amount = Double.parseDouble(discount);
                HBItem item = db.itemGetFromId(-102);
                ItemSku itemSku = item.getMasterSku();
                if (itemSku == null) {
                    DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
                    dISS.setLocationRelativeTo(this);
                    dISS.setVisible(true);
                    itemSku = dISS.getSelectedItemSku();
                }
                if (itemSku != null) {
                    itemSku.setItemName(item.getName(), item.getNameShort());
                    OrderDetails od = OrderDetails.create(1, itemSku, null, db);
                    // The amount is negated, so entering 5 gives a cost of -5 and lowers the
                    // total.
                    od.setCostForShippingDiscountOrTax(-1 * amount);
                    tableDetails.addRow(od);
                    updatePOStatistics();
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Must input a valid number...");
            }
        }
    }

    private void addTax() {
        String tax = JOptionPane.showInputDialog(this, "How much was tax?");
        if (tax != null) {
            try {
                double amount = Double.parseDouble(tax);
                HBItem item = db.itemGetFromId(-101);
                ItemSku itemSku = item.getMasterSku();
                if (itemSku == null) {
                    DialogItemSkuSelector dISS = new DialogItemSkuSelector(user, item, true);
                    dISS.setLocationRelativeTo(this);
                    dISS.setVisible(true);
                    itemSku = dISS.getSelectedItemSku();
                }
                if (itemSku != null) {
                    itemSku.setItemName(item.getName(), item.getNameShort());
                    OrderDetails od = OrderDetails.create(1, itemSku, null, db);
                    // The tax amount is kept positive, the same way as shipping.
                    od.setCostForShippingDiscountOrTax(amount);
                    tableDetails.addRow(od);
                    updatePOStatistics();
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Must input a valid number...");
            }
        }
    }

    /**
     * Searches within the selected company, starting from the last brand and terms. Items without
     * a master SKU need a SKU picked before they can be added.
     */
    protected void findItem(boolean addAsNewLineItem) {
        Company company = (Company) cboCompany.getSelectedItem();
        DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, lastSearchTerms,
                company, 0);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
        HBItem item = dialog.getItem();
        // The search terms are kept even when no item was chosen, so cancelling still remembers
        // them.
        lastSearchTerms = dialog.getSearchTerms();
        if (null != item) {
            lastBrand = item.getBrandId();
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
        // Runs even when nothing was added, then returns focus to the barcode field for scanning.
        updatePOStatistics();
        txtBarcode.requestFocusInWindow();
    }

    /**
     * Persists the whole return and returns its id. A non-null newStatus is written first. Moving
     * to "RETURNED" must pass verifyRET and records the current user as the one who returned it;
     * on failure -1 is returned before anything is saved or the status is set, as it is without a
     * company. A null newStatus saves with the status unchanged. The dialog is hidden after every
     * completed save.
     */
    private int saveReturn(String newStatus, boolean unverify) {
        if (null == cboCompany.getSelectedItem()) {
            JOptionPane.showMessageDialog(this, "Please select a company first.");
            return -1;
        }
        if (null != newStatus) {
            if (newStatus.equals("RETURNED")) {
                if (!verifyRET()) {
                    return -1;
                }
                // Only a move to RETURNED records the returning user; other statuses leave it
                // alone.
                ret.setOrderReturnedBy(user.getId());
            }

            ret.setStatus(newStatus);
        }
        // Notes, date and company are taken from the controls on every save, so edits to them
        // reach ret only through saveReturn or, for the date, datesWereChanged.
        ret.setNotes(txtNotes.getText());
        DateTime datetime = panelDateComponent.getDateTime();
        ret.setOrderDate(datetime);

        ret.setVendorCompanyWholesaleAccount(cboCompany.getItemAt(cboCompany.getSelectedIndex()));
        // The return is stored first, so a new return has an id before any detail row points to it
        // as its parent.
        ret.updateOrInsert(db);
        // Deleting every stored detail and inserting the table's rows again keeps the database the
        // same as the table. Removed rows disappear and the saved order follows the table.
        db.deleteOrderDetailsForOrderReturn(ret.getId());
        for (int i = 0; i < tableDetails.getRowCount(); i++) {
            OrderDetails od = (OrderDetails) tableDetails.getObject(i);
            od.setId(null); // To force new details to be saved.
            od.setParentId(ret.getId());
            od.setType(1);
            od.updateOrInsert(db);
        }
        // The unverify flag only affects the text of the RETURNED message; the other statuses each
        // show a plain saved message.
        if (null != newStatus) {
            String s = "<br><br>RET-" + ret.getId() + " status is set to " + newStatus + ".";
            if (newStatus.equals("RETURNED")) {
                if (unverify) {
                    Utils.showMessageInformation("Unverified!" + s);
                } else {
                    Utils.showMessageInformation("Return Saved!" + s + "<br><br>Please ship items back to company.");

                }
            } else if (newStatus.equals("PENDING")) {
                JOptionPane.showMessageDialog(this, "Return Saved!" + s);
            } else if (newStatus.equals("VERIFIED")) {
                Utils.showMessageInformation("Return Saved!" + s);
            }
        } else {
            JOptionPane.showMessageDialog(this, "Order Return Saved! 'RET-" + ret.getId());
        }
        // Every completed save hides the dialog, so a user who wants to keep editing has to reopen
        // it.
        setVisible(false);
        // The id is unboxed to an int, which sendOrderReturn tests for being positive.
        return ret.getId();
    }

    /**
     * Both checks always run, so the user may see both prompts. The method returns false if the
     * user rejects the first company or if no order date is set.
     */
    private boolean verifyRET() {

        boolean allGood = true;

        // Index 0 is the first active company, which setupGUI selects by default. Confirming it
        // guards against saving with that default left by mistake.
        if (cboCompany.getSelectedIndex() == 0) {
            int fb = JOptionPane.showConfirmDialog(this,
                    "It appears as those the first company is selected. Is '"
                            + ((Company) cboCompany.getSelectedItem()).getName() + "' the correct company?",
                    "Company correct?", JOptionPane.YES_NO_OPTION);
            // The selected company is written into ret whatever the answer is.
            ret.setVendorCompanyWholesaleAccount((Company) cboCompany.getSelectedItem());
            if (fb == JOptionPane.NO_OPTION) {
                allGood = false;
            }
        }

        // The date is written into the return by datesWereChanged, and by an earlier saveReturn.
        if (null == ret.getOrderDate()) {
            JOptionPane.showMessageDialog(this, "You did not update the date for the return!");
            allGood = false;
        }

        return allGood;
    }

    /**
     * Every row added in this dialog is an OrderDetails, so the cast holds for any row index in
     * range.
     */
    private OrderDetails getOrderDetails(int row) {
        return (OrderDetails) tableDetails.getObject(row);
    }

    protected void viewItem() {
        // Opened by a double-click. With no selected row, getSelectedRow gives -1 and nothing
        // opens.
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

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
            HBObject selectedCellObject) {
        toggleButtons();
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        viewItem();
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

    }

    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        // Ignores both arguments and reads the panel's current date instead, so verifyRET sees a
        // date as soon as one is picked.
        DateTime datetime = panelDateComponent.getDateTime();
        ret.setOrderDate(datetime);
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

    }

}
