/*
 * A Swing dialog for building, saving and completing a stock transfer, which moves quantities from
 * one or more source item skus into one target item sku. The constructor lays out every component
 * at fixed positions, wires each button to a handler and finishes by calling loadTransfer. Every
 * handler works on the one shared Transfer object. Handlers that change the set of rows call
 * loadTransfer to rebuild the display, and the others call updateStatsAndDisplay to refresh
 * statistics and highlights. saveTransfer writes the transfer through the local database and then
 * either closes the dialog or reloads it. Once a transfer is complete, loadTransfer disables every
 * editing button until an admin or dev user reopens it.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBViewedItemResults;
import com.solvitor.smoke.pos.data.item.ItemIdItemSkuIdNameCostRetailQOH;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.Transfer;
import com.solvitor.smoke.pos.data.transaction.TransferItemTemplate;
import com.solvitor.smoke.pos.data.transaction.TransferStatistics;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements CallbackHBTable because both tables are built with this dialog as their callback. Of
 * the four callbacks, only the double-click handler does anything.
 */
public class DialogTransferEditor extends SMoKEDialogWithEscape implements CallbackHBTable
{
    private static final long serialVersionUID=8215874448237912382L;
    private static final Logger LOGGER=LogManager.getLogger();
    /**
     * These values select a branch in addItem. ADD_ITEM_BOTTOM_THIRD makes the chosen sku the
     * transfer's target, and ADD_ITEM_NOT_SOLD_SINCE_X_DAYS adds it as a source row. Other values
     * only update lastBrandId there.
     */
    public static final int ADD_ITEM_BOTTOM_THIRD=0;
    public static final int ADD_ITEM_NOT_SOLD_SINCE_X_DAYS=1;
    public static final int ADD_ITEM_NOT_SOLD_SINCE_SPECIFIC_DATE=2;
    public static final int ADD_ITEM_MANUALLY=3;
    /**
     * The titles follow the numbering of the first three ADD_ITEM constants, so title index 0
     * matches ADD_ITEM_BOTTOM_THIRD, index 1 matches ADD_ITEM_NOT_SOLD_SINCE_X_DAYS, and so on.
     */
    public static final String[] ADD_ITEM_TITLE_ARRAY={"Items in bottom 1/3 of sales","Items not sold since X days","Items not sold since specific date"};
    /**
     * This connection is fetched once when the dialog is built. It is used to save the transfer
     * and to read an item or item sku by id.
     */
    private DatabaseAccessLocal db=SmokeUtils.getDB();
    /**
     * Stays -1 until the user picks something. It is passed to the item search dialogs so that the
     * next search starts from the brand last used. It is updated only when a search actually
     * returns items.
     */
    private int lastBrandId=-1;
    /**
     * This is the caller's own object, not a copy, and every edit goes straight into it. Cancel
     * therefore closes without saving but does not undo edits already made to this object. If null
     * is passed in, loadTransfer replaces it with a new Transfer, so the handlers can assume it is
     * non-null.
     */
    private Transfer transfer=null;
    private HBPanel contentPanel;
    private HBTable tableItemsFrom;
    private HBLabel lblDate=new HBLabel("Date: ");
    /**
     * The placeholder texts on these labels are overwritten by loadTransfer and
     * updateStatsAndDisplay before the dialog is shown.
     */
    private HBLabel lblTransferId=new HBLabel("888");
    private HBLabel lblEmployee=new HBLabel("Employee");
    private HBLabel lblStatus=new HBLabel("");
    private HBLabel lblToItemName=new HBLabel("item name");
    private HBLabel lblToItemSkuId=new HBLabel("item sku id");
    private HBLabel lblToItemId=new HBLabel("item id");
    private HBLabel lblToBrandName=new HBLabel("brand name");
    private HBLabel lblProfitChange=new HBLabel("00.0%");
    private HBLabel lblTransferCount=new HBLabel("1");
    private HBButton btnDeleteTransfer=new HBButton("<html><center>Delete<br>Transfer</html>");
    private HBButton btnReopenTransfer=new HBButton("<html><center>Reopen<br>Transfer</html>");
    /**
     * Every control that can change the transfer is collected here so that loadTransfer can enable
     * or disable them all together from the completion flag. The reopen and delete buttons are
     * left out on purpose, so they keep their own enabled state.
     */
    private ArrayList<HBButton> buttonsToAdjustTransfer=new ArrayList<HBButton>();
    private JTextField txtName;
    private HBButton btnSetToItem=new HBButton("Set Item Sku");
    private HBButton btnEditToItemSku=new HBButton("Edit Item Sku");
    /**
     * This button is painted red by updateStatsAndDisplay whenever the source table has no rows,
     * and also by completeTransfer when the source quantity is zero.
     */
    private HBButton btnAddItemsToFromTable=new HBButton("Find Item Skus to Transfer to a new Item Sku");
    /**
     * Shows two rows, the source statistics followed by the target statistics, and is rebuilt on
     * every refresh.
     */
    private HBTable tableStats;
    /**
     * Create the dialog.
     */
    public DialogTransferEditor(HBUser user,Transfer transfer)
    {
        // The superclass keeps the user, which the handlers later read as this.user for access
        // checks and child dialogs.
        super(user);
        LOGGER.info("Transfer User: "+user);
        LOGGER.info("Transfer #: "+transfer);
        this.transfer=transfer;
        this.setTitle("View Transfer");
        this.setBounds(0,0,1900,684);
        this.contentPanel=new HBPanel(new Object());
        this.setContentPane(this.contentPanel);
        // A null layout means every component added below must be given explicit bounds, or it
        // will not appear.
        this.contentPanel.setLayout(null);
        HBButton btnClose=new HBButton("Cancel");
        btnClose.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Closes without saving. Any edits already pushed into the transfer object stay in
                // it.
                DialogTransferEditor.this.close();
            }
        });
        btnClose.setBounds(1262,553,195,75);
        this.contentPanel.add(btnClose);
        this.lblDate.setBounds(272,51,185,25);
        this.contentPanel.add(this.lblDate);
        this.lblTransferId.setBounds(107,11,74,25);
        this.contentPanel.add(this.lblTransferId);
        HBLabel lblTransactionId=new HBLabel("Transfer ID:");
        lblTransactionId.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTransactionId.setBounds(22,11,74,25);
        this.contentPanel.add(lblTransactionId);
        HBLabel lblDateLabel=new HBLabel("Date:");
        lblDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDateLabel.setBounds(191,51,71,25);
        this.contentPanel.add(lblDateLabel);
        HBLabel lblEmployeeLabel=new HBLabel("Employee:");
        lblEmployeeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEmployeeLabel.setBounds(191,11,71,25);
        this.contentPanel.add(lblEmployeeLabel);
        HBLabel lblStatusLabel=new HBLabel("Status: ");
        lblStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStatusLabel.setBounds(35,51,61,25);
        this.contentPanel.add(lblStatusLabel);
        this.lblStatus.setText("Open");
        this.lblStatus.setBounds(107,51,116,25);
        this.contentPanel.add(this.lblStatus);
        // This replaces the HTML text given when the field was declared.
        this.btnDeleteTransfer.setText("Delete Transfer");
        this.btnDeleteTransfer.setBounds(1262,16,298,51);
        this.contentPanel.add(this.btnDeleteTransfer);
        this.lblEmployee.setBounds(272,11,237,25);
        this.contentPanel.add(this.lblEmployee);
        HBButton btnSaveAsDraft=new HBButton("Close");
        btnSaveAsDraft.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Saves with the same name and count checks as a full save, but does not mark the
                // transfer complete, and closes the dialog if the save succeeds.
                DialogTransferEditor.this.saveTransfer(true);
            }
        });
        // This replaces the label passed to the constructor, so the button reads "Save as Draft".
        btnSaveAsDraft.setText("Save as Draft");
        btnSaveAsDraft.setBounds(1467,554,195,75);
        this.contentPanel.add(btnSaveAsDraft);
        HBButton btnCompleteTransfer=new HBButton("<html><center>Complete<br>Transfer</html>");
        btnCompleteTransfer.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.completeTransfer();
            }
        });
        btnCompleteTransfer.setBounds(1673,553,195,75);
        this.contentPanel.add(btnCompleteTransfer);
        ItemIdItemSkuIdNameCostRetailQOH.getMetaData(user,this,ItemIdItemSkuIdNameCostRetailQOH.MDI_BASIC);
        HBLabel lblthisScreenAllows=new HBLabel("");
        lblthisScreenAllows.setVerticalAlignment(SwingConstants.TOP);
        lblthisScreenAllows.setText("<html>This tool allows you to transfer items from one sku to another.<br><br>\r\nExample 1: Sell an existing Item Sku as a new Item Sku. We will use this for aging certain products. If you want to put aside a certain product and sell it as some later point and track inventory separately. You would select the Item Sku you are removing inventory from, and then create a new Item Sku to move it into on the right.<br><br>\r\nExample 2: Creating kits and/or grab bags of items to clear out some inventory that isn't moving well, or create a limited edition pack. This would allow you to remove those items from inventory and then track them under a separate Item Sku. </html>");
        lblthisScreenAllows.setBounds(951,78,917,248);
        this.contentPanel.add(lblthisScreenAllows);
        lblthisScreenAllows.setFontSize(20);
        this.btnDeleteTransfer.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.deleteTransaction();
            }
        });
        this.btnReopenTransfer.setText("Reopen Transfer to Edit");
        this.btnReopenTransfer.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.reopenTransfer();
            }
        });
        this.btnReopenTransfer.setBounds(1570,16,298,51);
        this.contentPanel.add(this.btnReopenTransfer);
        // Only admin or dev users see the delete button at all.
        this.btnDeleteTransfer.setVisible(SystemAccess.userIsAdminOrDev(user));
        // Save and complete are registered as editing controls, so a completed transfer cannot be
        // saved or completed again until it is reopened.
        this.buttonsToAdjustTransfer.add(btnSaveAsDraft);
        this.buttonsToAdjustTransfer.add(btnCompleteTransfer);
        HBLabel lblName=new HBLabel("Name:");
        lblName.setHorizontalAlignment(SwingConstants.RIGHT);
        lblName.setBounds(447,15,61,16);
        this.contentPanel.add(lblName);
        this.txtName=new JTextField();
        this.txtName.setFont(new Font("Tahoma",Font.PLAIN,29));
        // Pushes the text into the transfer on every key release, so the transfer's name always
        // matches the field. The same call clears any red highlight left by a failed save.
        this.txtName.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                DialogTransferEditor.this.setTransferName();
            }
        });
        this.txtName.setBounds(516,16,729,50);
        this.contentPanel.add(this.txtName);
        this.txtName.setColumns(10);
        HBPanel panelFrom=new HBPanel("Item Skus to convert to the Item Sku below",true,true);
        panelFrom.setBounds(22,78,919,384);
        this.contentPanel.add(panelFrom);
        panelFrom.setLayout(null);
        JScrollPane scrollPaneFrom=new JScrollPane();
        scrollPaneFrom.setBounds(21,90,809,277);
        panelFrom.add(scrollPaneFrom);
        // Built with metadata index MDI_BASIC. The double-click handler uses that index to
        // recognise this table.
        this.tableItemsFrom=new HBTable(TransferItemTemplate.getMetaData(user,this,TransferItemTemplate.MDI_BASIC));
        this.tableItemsFrom.setFillsViewportHeight(true);
        scrollPaneFrom.setViewportView(this.tableItemsFrom);
        HBButton btnFromIncrease=new HBButton("+");
        btnFromIncrease.setBounds(840,163,61,61);
        panelFrom.add(btnFromIncrease);
        btnFromIncrease.setFontSize(28);
        btnFromIncrease.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.increaseItem();
            }
        });
        this.buttonsToAdjustTransfer.add(btnFromIncrease);
        HBButton btnFromDecrease=new HBButton("-");
        btnFromDecrease.setBounds(840,235,61,61);
        panelFrom.add(btnFromDecrease);
        btnFromDecrease.setFontSize(28);
        btnFromDecrease.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.decreaseItem();
            }
        });
        this.buttonsToAdjustTransfer.add(btnFromDecrease);
        HBButton btnFromAddItemsSpecificAmount=new HBButton("+?");
        btnFromAddItemsSpecificAmount.setBounds(840,90,61,61);
        panelFrom.add(btnFromAddItemsSpecificAmount);
        btnFromAddItemsSpecificAmount.setFontSize(28);
        btnFromAddItemsSpecificAmount.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.increaseItemSpecificAmount();
            }
        });
        this.buttonsToAdjustTransfer.add(btnFromAddItemsSpecificAmount);
        HBButton btnFromRemove=new HBButton("X");
        btnFromRemove.setBounds(840,307,61,61);
        panelFrom.add(btnFromRemove);
        btnFromRemove.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Passing the source table tells removeItem to drop the selected source row.
                DialogTransferEditor.this.removeItem(DialogTransferEditor.this.tableItemsFrom);
            }
        });
        btnFromRemove.setFontSize(28);
        this.buttonsToAdjustTransfer.add(btnFromRemove);
        this.btnAddItemsToFromTable.setBounds(21,25,809,54);
        panelFrom.add(this.btnAddItemsToFromTable);
        this.btnAddItemsToFromTable.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.addItemsToFromTable();
            }
        });
        this.buttonsToAdjustTransfer.add(this.btnAddItemsToFromTable);
        HBPanel panelStats=new HBPanel("Transfer Statistics",true,true);
        panelStats.setBounds(1262,330,606,132);
        this.contentPanel.add(panelStats);
        panelStats.setLayout(null);
        JScrollPane scrollPaneStats=new JScrollPane();
        scrollPaneStats.setBounds(20,47,567,67);
        panelStats.add(scrollPaneStats);
        this.tableStats=new HBTable(TransferStatistics.getMetaData(user,this,TransferStatistics.MDI_BASIC));
        scrollPaneStats.setViewportView(this.tableStats);
        this.lblProfitChange.setBounds(20,22,567,23);
        panelStats.add(this.lblProfitChange);
        this.lblProfitChange.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblProfitChange.setFontSize(16);
        HBPanel panelToItem=new HBPanel("Item Skus above will be converted to this Item Sku",true,true);
        panelToItem.setBounds(22,473,919,155);
        this.contentPanel.add(panelToItem);
        panelToItem.setLayout(null);
        HBLabel lblItemId=new HBLabel("Item ID:");
        lblItemId.setBounds(730,21,71,22);
        panelToItem.add(lblItemId);
        lblItemId.setFontSize(18);
        lblItemId.setHorizontalAlignment(SwingConstants.RIGHT);
        this.lblToItemId.setBounds(804,21,108,22);
        panelToItem.add(this.lblToItemId);
        this.lblToItemId.setFontSize(18);
        this.lblToBrandName.setBounds(74,21,604,22);
        panelToItem.add(this.lblToBrandName);
        this.lblToBrandName.setFontSize(18);
        this.lblToItemName.setBounds(74,43,604,22);
        panelToItem.add(this.lblToItemName);
        this.lblToItemName.setFontSize(18);
        HBLabel lblItem=new HBLabel("Item:");
        lblItem.setText("Name:");
        lblItem.setBounds(10,43,61,22);
        panelToItem.add(lblItem);
        lblItem.setFontSize(18);
        lblItem.setHorizontalAlignment(SwingConstants.RIGHT);
        HBLabel lblBrand=new HBLabel("Brand:");
        lblBrand.setBounds(10,21,61,22);
        panelToItem.add(lblBrand);
        lblBrand.setFontSize(18);
        lblBrand.setHorizontalAlignment(SwingConstants.RIGHT);
        HBButton btnToRemove=new HBButton("Clear Item");
        btnToRemove.setText("Clear Item Sku");
        btnToRemove.setBounds(404,76,182,61);
        panelToItem.add(btnToRemove);
        btnToRemove.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Passing null tells removeItem to clear the target item instead of removing a
                // table row.
                DialogTransferEditor.this.removeItem(null);
            }
        });
        this.buttonsToAdjustTransfer.add(btnToRemove);
        this.btnSetToItem.setBounds(20,76,182,61);
        panelToItem.add(this.btnSetToItem);
        this.btnSetToItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // ADD_ITEM_BOTTOM_THIRD is the branch in addItem that sets the chosen sku as the
                // transfer's target.
                DialogTransferEditor.this.addItem(ADD_ITEM_BOTTOM_THIRD);
            }
        });
        this.buttonsToAdjustTransfer.add(this.btnSetToItem);
        this.btnEditToItemSku.setBounds(212,76,182,61);
        panelToItem.add(this.btnEditToItemSku);
        this.btnEditToItemSku.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.editToItemSku();
            }
        });
        this.buttonsToAdjustTransfer.add(this.btnEditToItemSku);
        this.lblToItemSkuId.setFontSize(18);
        this.lblToItemSkuId.setBounds(804,43,108,22);
        panelToItem.add(this.lblToItemSkuId);
        HBLabel lblItemSkuIdLabel=new HBLabel("Item Sku ID:");
        lblItemSkuIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblItemSkuIdLabel.setFontSize(18);
        lblItemSkuIdLabel.setBounds(686,43,115,22);
        panelToItem.add(lblItemSkuIdLabel);
        HBPanel panelTransferCount=new HBPanel("Transfer Quantity?",true,true);
        panelTransferCount.setBounds(951,330,299,132);
        this.contentPanel.add(panelTransferCount);
        panelTransferCount.setLayout(null);
        HBButton btnTransferCountAdd=new HBButton("+");
        this.buttonsToAdjustTransfer.add(btnTransferCountAdd);
        btnTransferCountAdd.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A step of +1 or -1. transferCountAdjust refuses a result of exactly zero.
                DialogTransferEditor.this.transferCountAdjust(+1);
            }
        });
        btnTransferCountAdd.setFontSize(28);
        btnTransferCountAdd.setBounds(106,62,86,61);
        panelTransferCount.add(btnTransferCountAdd);
        HBButton btnTransferCountSubtract=new HBButton("-");
        this.buttonsToAdjustTransfer.add(btnTransferCountSubtract);
        btnTransferCountSubtract.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.transferCountAdjust(-1);
            }
        });
        btnTransferCountSubtract.setFontSize(28);
        btnTransferCountSubtract.setBounds(202,62,86,61);
        panelTransferCount.add(btnTransferCountSubtract);
        this.lblTransferCount.setVerticalAlignment(SwingConstants.BOTTOM);
        this.lblTransferCount.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblTransferCount.setFontSize(40);
        this.lblTransferCount.setBounds(10,19,278,42);
        panelTransferCount.add(this.lblTransferCount);
        HBButton btnTransferCountAddSpecific=new HBButton("+?");
        btnTransferCountAddSpecific.setBounds(10,62,86,61);
        panelTransferCount.add(btnTransferCountAddSpecific);
        this.buttonsToAdjustTransfer.add(btnTransferCountAddSpecific);
        btnTransferCountAddSpecific.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogTransferEditor.this.transferCountAdjustSpecificAmount();
            }
        });
        btnTransferCountAddSpecific.setFontSize(28);
        // Must come last, because it fills in labels, tables and button states that are all
        // created above.
        loadTransfer();
    }
    /**
     * Called on each key release. It resets the field's red background from a failed save and
     * stores the current text, which may be empty, as the transfer name.
     */
    protected void setTransferName()
    {
        this.txtName.setBackground(Color.WHITE);
        this.transfer.setName(this.txtName.getText());
    }
    /**
     * Asks for a set of source skus through the how-to-add dialog and reads the result once
     * setVisible returns. A null list means nothing was chosen, and then lastBrandId is left
     * alone. Each new sku is added to both the table and the transfer so the two stay in step.
     * Skus already present are skipped and reported together. For example, choosing skus A and B
     * when A is already listed adds only B and names A's item in one message.
     */
    protected void addItemsToFromTable()
    {
        DialogTransferEditorAddItemSkuHowToAdd d=new DialogTransferEditorAddItemSkuHowToAdd(this.user,this.lastBrandId);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        LinkedList<TransferItemTemplate> items=d.getItems();
        if(items != null)
        {
            this.lastBrandId=d.getLastBrandId();
            LinkedList<String> itemsAlreadyInTable=new LinkedList<String>();
            for(TransferItemTemplate item : items)
            {
                boolean alreadyInTable=this.transfer.doesFromItemSkuExist(item.getItemSkuId());
                if(alreadyInTable)
                    itemsAlreadyInTable.add(item.getItemName());
                else
                {
                    this.tableItemsFrom.addRow(item);
                    this.transfer.addFromItem(item);
                }
            }
            // The message lists item names, so two different skus of the same item would show the
            // same name twice.
            if(itemsAlreadyInTable.size() > 0)
            {
                StringBuffer sb=new StringBuffer();
                sb.append("<html>The following items are already in the table below:<br>");
                for(String s : itemsAlreadyInTable)
                    sb.append(s+"<br>");
                JOptionPane.showMessageDialog(this,sb.toString());
            }
        }
    }
    /**
     * Runs the checks in order, and the first one that fails marks its field or button red and
     * shows its message. The checks are: a non-blank name, a non-zero total source quantity, a
     * target item, a target quantity of at least 1, a non-zero target retail, and a transfer count
     * of at least 1. Only when all pass is the completion flag set before saving, so the save
     * persists the completed state and closes the dialog.
     */
    protected void completeTransfer()
    {
        try
        {
            this.txtName.setBackground(Color.WHITE);
            if(this.transfer.getName() == null)
            {
                this.txtName.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a name for the transfer.");
            }
            else if(this.transfer.getName().trim().length() == 0)
            {
                this.txtName.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a name for the transfer.");
            }
            else if(Math.abs(this.transfer.getFromStats().getQuantity()) < 1)
            {
                this.btnAddItemsToFromTable.setBackgroundRed();
                throw new ExceptionSaveProblem("Must have a minimum quantity of 1 items that you are moving out of inventory.");
            }
            else if(this.transfer.getToItem() == null)
            {
                this.btnSetToItem.setBackgroundRed();
                throw new ExceptionSaveProblem("Must set an item to move these items into inventory.");
            }
            else if(this.transfer.getToItem().getItemQuantity() < 1)
                throw new ExceptionSaveProblem("Must have a minimum quantity of 1 items that you are moving into inventory.");
            else if(this.transfer.getToItem().getItemRetail() == 0)
            {
                this.btnEditToItemSku.setBackgroundRed();
                throw new ExceptionSaveProblem("The item you are converting to must have a retail value greater than zero.");
            }
            else if(this.transfer.getTransferCount() < 1)
                throw new ExceptionSaveProblem("Must at least transfer 1 time..");
            // The flag is set before saveTransfer runs. That is safe to rely on because the name
            // and count checks saveTransfer repeats have just passed here.
            this.transfer.setComplete(true);
            saveTransfer(true);
        }
        catch(ExceptionSaveProblem ex)
        {
            JOptionPane.showMessageDialog(this,ex.getMessage());
        }
    }
    /**
     * Clears the completion flag and saves without closing. The reload that follows re-enables the
     * editing buttons and makes the name editable again.
     */
    protected void reopenTransfer()
    {
        if(SystemAccess.userIsAdminOrDev(this.user))
        {
            this.transfer.setComplete(false);
            saveTransfer(false);
        }
        else
            JOptionPane.showMessageDialog(this,"Only Admin Users can use this function. Please have them reopen it for you.");
    }
    /**
     * Checks only the name and the transfer count, so a draft can be saved with no source rows and
     * no target. The id returned by transferUpdateOrInsert is stored on the transfer, so
     * loadTransfer can then show it instead of "Not saved yet.". With closeWindow false, the
     * dialog is rebuilt from the saved transfer.
     */
    protected void saveTransfer(boolean closeWindow)
    {
        try
        {
            this.txtName.setBackground(Color.WHITE);
            if(this.transfer.getName() == null)
            {
                this.txtName.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a name for the transfer.");
            }
            else if(this.transfer.getName().trim().length() == 0)
            {
                this.txtName.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a name for the transfer.");
            }
            else if(this.transfer.getTransferCount() < 1)
                throw new ExceptionSaveProblem("Must at least transfer 1 time..");
            int transferId=this.db.transferUpdateOrInsert(this.transfer);
            this.transfer.setId(transferId);
            if(closeWindow)
                close();
            else
                loadTransfer();
        }
        catch(ExceptionSaveProblem ex)
        {
            JOptionPane.showMessageDialog(this,ex.getMessage());
        }
    }
    /**
     * A null table means clearing the target item. Otherwise the selected row is removed from both
     * the table and the transfer. Statistics are refreshed in every case, including after the
     * "Must select" message.
     */
    protected void removeItem(HBTable table)
    {
        if(table == null)
            this.transfer.removeToItem();
        else
        {
            TransferItemTemplate ti=(TransferItemTemplate)table.getSelectedObject();
            if(ti == null)
                JOptionPane.showMessageDialog(this,"Must select an item.");
            else
            {
                table.removeRowsSelected();
                this.transfer.removeFromItem(ti);
            }
        }
        updateStatsAndDisplay();
    }
    /**
     * A null result means the input was dismissed, and the count is left unchanged. Any integer
     * returned is stored as given. The label is then read back from the transfer rather than from
     * the input.
     */
    protected void transferCountAdjustSpecificAmount()
    {
        DialogIntegerInput dInput=new DialogIntegerInput(this.user,"How many times do you want to do this transfer?");
        dInput.setLocationRelativeTo(this);
        dInput.setVisible(true);
        Integer transferCount=dInput.getInputtedInteger();
        if(transferCount != null)
        {
            this.transfer.setTransferCount(transferCount);
            this.lblTransferCount.setText(String.valueOf(this.transfer.getTransferCount()));
        }
    }
    /**
     * Only a result of exactly zero is refused. For example, a count of 1 with -1 gives 0 and
     * shows the message, while 3 with +1 stores 4.
     */
    protected void transferCountAdjust(int amountUpOrDown)
    {
        int transferCount=this.transfer.getTransferCount();
        transferCount+=amountUpOrDown;
        if(transferCount == 0)
            JOptionPane.showMessageDialog(this,"Must at least complete 1 transfer.");
        else
        {
            this.transfer.setTransferCount(transferCount);
            this.lblTransferCount.setText(String.valueOf(this.transfer.getTransferCount()));
        }
    }
    /**
     * Loads the item from the database only to show its items-per-box figure in the prompt. The
     * entered number replaces the row's quantity rather than adding to it. The row object is both
     * the table's selection and the one passed to the transfer, so both see the new value.
     */
    protected void increaseItemSpecificAmount()
    {
        TransferItemTemplate ti=(TransferItemTemplate)this.tableItemsFrom.getSelectedObject();
        if(ti == null)
            JOptionPane.showMessageDialog(this,"Must select an item.");
        else
        {
            HBItem itemFromDB=this.db.itemGetFromId(ti.getItemId());
            int itemsPerBox=itemFromDB.getMasterSku().getItemsPerSku();
            DialogIntegerInput dInput=new DialogIntegerInput(this.user,"What do you want to be the new quantity? There are "+itemsPerBox+" in a box.");
            dInput.setLocationRelativeTo(this);
            dInput.setVisible(true);
            Integer itemQuantity=dInput.getInputtedInteger();
            if(itemQuantity != null)
            {
                ti.setItemQuantity(itemQuantity);
                // The same call used for brand-new rows is used here to hand the changed row back
                // to the transfer.
                this.transfer.addFromItem(ti);
                this.tableItemsFrom.updateSelectedRow(ti);
                updateStatsAndDisplay();
            }
        }
    }
    /**
     * A row whose quantity is 1 or -1 cannot be lowered. Any other row, such as one at 2, is
     * stepped down through decreaseQuantity, then written back to the transfer and refreshed in
     * the table.
     */
    protected void decreaseItem()
    {
        TransferItemTemplate ti=(TransferItemTemplate)this.tableItemsFrom.getSelectedObject();
        if(ti == null)
            JOptionPane.showMessageDialog(this,"Must select an item.");
        else if(Math.abs(ti.getItemQuantity()) == 1)
            JOptionPane.showMessageDialog(this,"Can't reduce to less than one.");
        else
        {
            ti.decreaseQuantity();
            this.transfer.addFromItem(ti);
            this.tableItemsFrom.updateSelectedRow(ti);
            updateStatsAndDisplay();
        }
    }
    /**
     * Steps the selected row up through increaseQuantity, hands it back to the transfer and
     * redraws only that row before refreshing the statistics.
     */
    protected void increaseItem()
    {
        TransferItemTemplate ti=(TransferItemTemplate)this.tableItemsFrom.getSelectedObject();
        if(ti == null)
            JOptionPane.showMessageDialog(this,"Must select an item.");
        else
        {
            ti.increaseQuantity();
            this.transfer.addFromItem(ti);
            this.tableItemsFrom.updateSelectedRow(ti);
            updateStatsAndDisplay();
        }
    }
    /**
     * Runs two dialogs in turn: an item search that starts from the last brand, then a sku picker
     * for the chosen item. Cancelling either one ends the method without changes. The new template
     * takes its brand name from the cached brand list and its per-item cost and retail from the
     * item's master sku. It also carries the transfer id, which is null for a transfer that has
     * not been saved.
     */
    private void addItem(int typeOfTransferItem)
    {
        DialogFindItem d=new DialogFindItem(this.user,1,Integer.valueOf(this.lastBrandId),1);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        HBItem item=d.getItem();
        if(item != null)
        {
            DialogItemSkuSelector dIS=new DialogItemSkuSelector(this.user,item,false);
            dIS.setLocationRelativeTo(this);
            dIS.setVisible(true);
            ItemSku itemSku=dIS.getSelectedItemSku();
            if(itemSku != null)
            {
                this.lastBrandId=item.getBrandId();
                boolean alreadyInTable=false;
                if(typeOfTransferItem == ADD_ITEM_BOTTOM_THIRD)
                {
                    // Quantity 1 is used for the target. setToItem replaces any earlier target,
                    // and loadTransfer redraws everything.
                    TransferItemTemplate ti=new TransferItemTemplate(SMoKEMetaData.getBrands().get(item.getBrandId()).getName(),item.getName(),itemSku.getPackagingTypeWithQuantity(),null,item.getId(),itemSku.getItemSkuId(),item.getMasterSku().getCostPerItem(),item.getMasterSku().getRetailPerItem(),1,typeOfTransferItem,this.transfer.getId());
                    this.transfer.setToItem(ti);
                    loadTransfer();
                }
                else if(typeOfTransferItem == ADD_ITEM_NOT_SOLD_SINCE_X_DAYS)
                {
                    // Duplicates are detected by item sku id, so another sku of the same item is
                    // still allowed.
                    alreadyInTable=this.transfer.doesFromItemSkuExist(itemSku.getItemSkuId());
                    if(alreadyInTable)
                        JOptionPane.showMessageDialog(this,"This item is already on the list!");
                    else
                    {
                        int qoh=item.getQOH();
                        int itemsPerBox=item.getMasterSku().getItemsPerSku();
                        // The prompt shows the quantity on hand and the box size as guidance only.
                        // The entered number is not checked against either.
                        DialogIntegerInput dInput=new DialogIntegerInput(this.user,"Your inventory is showing a QOH of "+qoh+". How many would you like to transfer? There are "+itemsPerBox+" in a box.");
                        dInput.setLocationRelativeTo(this);
                        dInput.setVisible(true);
                        Integer itemQuantity=dInput.getInputtedInteger();
                        if(itemQuantity != null)
                        {
                            TransferItemTemplate ti=new TransferItemTemplate(SMoKEMetaData.getBrands().get(item.getBrandId()).getName(),item.getName(),itemSku.getPackagingTypeWithQuantity(),null,item.getId(),itemSku.getItemSkuId(),item.getMasterSku().getCostPerItem(),item.getMasterSku().getRetailPerItem(),itemQuantity,typeOfTransferItem,this.transfer.getId());
                            this.transfer.addFromItem(ti);
                            loadTransfer();
                        }
                    }
                }
            }
        }
    }
    /**
     * Rebuilds the whole display from the transfer, so it is called after any change that adds,
     * replaces or removes rows.
     */
    private void loadTransfer()
    {
        if(this.transfer == null)
            this.transfer=new Transfer(this.user);
        this.lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(Long.valueOf(this.transfer.getDateTime().getMillis())));
        if(this.transfer.getId() != null)
            this.lblTransferId.setText(String.valueOf(this.transfer.getId()));
        else
            this.lblTransferId.setText("Not saved yet.");
        this.lblEmployee.setText(this.transfer.getUser().toString());
        if(this.transfer.isComplete())
        {
            this.lblStatus.setText("COMPLETE");
            this.lblStatus.setFontColor(Constants.GREEN);
        }
        else
            this.lblStatus.setText("DRAFT");
        // The table is cleared and refilled from the transfer's map of source items keyed by sku,
        // so the rows follow that map's order rather than the order of insertion in the table.
        this.tableItemsFrom.clear();
        for(TransferItemTemplate ti : this.transfer.getFromItemsByItemSku().values())
            this.tableItemsFrom.addRow(ti);
        this.txtName.setText(this.transfer.getName());
        this.lblTransferCount.setText(String.valueOf(this.transfer.getTransferCount()));
        updateStatsAndDisplay();
        // Reopen is enabled only for a completed transfer, and every editing control only for an
        // incomplete one, so the two states never allow both at once.
        this.btnReopenTransfer.setEnabled(this.transfer.isComplete());
        for(HBButton b : this.buttonsToAdjustTransfer)
            b.setEnabled(!this.transfer.isComplete());
        this.txtName.setEditable(!this.transfer.isComplete());
    }
    /**
     * Recomputes the statistics rows and the profit-change label from the transfer. It fills the
     * target labels, or "Not yet set.", and repaints the red hints. Those hints mirror checks in
     * completeTransfer: no target, a target retail of zero, and an empty source table.
     */
    private void updateStatsAndDisplay()
    {
        TransferStatistics toStats=this.transfer.getToStats();
        TransferStatistics fromStats=this.transfer.getFromStats();
        this.tableStats.clear();
        // The profit change comes from the transfer and is formatted as a percentage, for example
        // 0.125 would display as a percentage of about 12.5.
        this.lblProfitChange.setText("Profit Change: "+Constants.PERCENTAGE.format(Double.valueOf(this.transfer.getProfitChange())));
        this.tableStats.addRow(fromStats);
        this.tableStats.addRow(toStats);
        if(this.transfer.getToItem() != null)
        {
            this.lblToItemId.setText(String.valueOf(this.transfer.getToItem().getItemId()));
            this.lblToItemSkuId.setText(String.valueOf(this.transfer.getToItem().getItemSkuId()));
            this.lblToItemName.setText(this.transfer.getToItem().getItemName()+" - "+this.transfer.getToItem().getPackagingTypeWithQuantity());
            this.lblToBrandName.setText(this.transfer.getToItem().getBrandName());
        }
        else
        {
            this.lblToItemId.setText("Not yet set.");
            this.lblToItemSkuId.setText("Not yet set.");
            this.lblToItemName.setText("Not yet set.");
            this.lblToBrandName.setText("Not yet set.");
        }
        if(this.transfer.getToItem() == null)
            this.btnSetToItem.setBackgroundRed();
        else
        {
            this.btnSetToItem.setBackgroundToDefault();
            // The retail highlight can only be judged once a target exists, so it is nested under
            // the non-null branch.
            if(this.transfer.getToItem().getItemRetail() == 0)
                this.btnEditToItemSku.setBackgroundRed();
            else
                this.btnEditToItemSku.setBackgroundToDefault();
        }
        if(this.tableItemsFrom.getRowCount() == 0)
            this.btnAddItemsToFromTable.setBackgroundRed();
        else
            this.btnAddItemsToFromTable.setBackgroundToDefault();
    }
    private void deleteTransaction()
    {
        JOptionPane.showMessageDialog(this,"Not available yet. Notify support if you need this functionality.");
    }
    protected void editToItemSku()
    {
        // nothing to edit until a target item sku has been set
        if(this.transfer.getToItem() == null)
        {
            JOptionPane.showMessageDialog(this,"Must set an item to move these items into inventory.");
            return;
        }
        // Opens the item details view for the current target. If an item comes back from it, the
        // target is rebuilt from freshly read sku data and the item's current cost and retail.
        // This lets an edit to the retail clear the zero-retail highlight. The rebuilt target
        // always has quantity 1.
        HBViewedItemResults itemResults=MainFunctionsTS.viewItemDetails(this.user,this,this.transfer.getToItem().getItemId(),this.transfer.getToItem().getItemSkuId());
        if(itemResults != null)
        {
            HBItem item=itemResults.getItemViewed();
            if(item != null)
            {
                ItemSku itemSku=this.db.itemSkuGetFromId(this.transfer.getToItem().getItemSkuId());
                TransferItemTemplate ti=new TransferItemTemplate(SMoKEMetaData.getBrands().get(item.getBrandId()).getName(),item.getName(),itemSku.getPackagingTypeWithQuantity(),null,item.getId(),itemSku.getItemSkuId(),item.getMasterSku().getCostPerItem(),item.getMasterSku().getRetailPerItem(),1,ADD_ITEM_BOTTOM_THIRD,this.transfer.getId());
                this.transfer.setToItem(ti);
                updateStatsAndDisplay();
            }
        }
    }
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event,HBObject selectedObject,HBObject selectedCellObject)
    {}
    /**
     * Acts only when the table's metadata index equals TransferItemTemplate.MDI_BASIC, the index
     * the source table was built with. It then opens the item details for the double-clicked row.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject)
    {
        if(table.getMetaDataIndex() == TransferItemTemplate.MDI_BASIC)
        {
            TransferItemTemplate ti=(TransferItemTemplate)table.getSelectedObject();
            table.viewItemDetails(ti.getItemId());
        }
    }
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject)
    {}
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {}
}
