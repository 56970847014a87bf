/*
 * Edits one packaging type's description and active flag, and lists the item skus that use it. The
 * constructor builds the widgets, then loads the type (or a new blank one when given null) into
 * the checkbox, text field and table. Unchecking Active while skus still use the type leads the
 * user to pick a replacement in DialogPackagingTypeManager, and those skus are moved in the
 * database at once, before any save. Save writes the type and hides the dialog with the type still
 * held, while Cancel clears it first, so a caller reading getItemSkuPackagingType after the dialog
 * closes gets null on cancel and the saved type otherwise.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogPackagingTypeEditor
        extends SMoKEDialogWithEscape
    implements CallbackHBTable
{

    /**
     * Database handle fetched once per dialog; used for the sku counts, the bulk reassignment, the
     * duplicate check and the save.
     */
    private DatabaseAccessLocal      db                                          = SmokeUtils.getDB();
    /**
     * The type being edited: set by the constructor, replaced with a new instance when null, and
     * nulled by close so callers can tell a cancel from a save.
     */
    private ItemSkuPackagingType     itemSkuPackagingType                        = null;

    private HBCheckBox                 cbActive                                              = new HBCheckBox("");
    private HBTextField                txtDescription;
    private HBButton                   btnSave;

    private HBLabel                    lblActive                                             = new HBLabel();
    private HBTable                    table;

    /**
     * Order matters: buildGUI must create the table and fields before loadItemSkuPackagingType
     * fills them.
     */
    public DialogPackagingTypeEditor(HBUser                user            ,
                                 ItemSkuPackagingType itemSkuPackagingType)
    {
        super(user);

        this.itemSkuPackagingType = itemSkuPackagingType;

        buildGUI();

        setupGUI();

        loadItemSkuPackagingType();
    }

    private void buildGUI()
    {
        setTitle("Packaging Type Editor");
        setBounds(0, 0, 841, 673);

        HBPanel contentPane = new HBPanel(new Object());
        contentPane.setLayout(null);
        setContentPane(contentPane);

        HBButton btnClose = new HBButton("Cancel");
        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        btnClose.setBounds(537, 504, 128, 105);
        contentPane.add(btnClose);

        HBLabel lblPT = new HBLabel(true, true, "Packaging Type");
        lblPT.setVerticalAlignment(SwingConstants.TOP);
        lblPT.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPT.setBounds(21, 59, 89, 44);
        contentPane.add(lblPT);

        txtDescription = new HBTextField(null, "Name", 1, true, false, true);
        txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtDescription.setColumns(10);
        txtDescription.setBounds(120, 59, 683, 44);
        contentPane.add(txtDescription);

        btnSave = new HBButton("Save");
        btnSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Passing true makes a successful save hide the dialog; on failure the dialog
                // stays open.
                saveItemSkuPackagingType(true);
            }
        });
        btnSave.setBounds(675, 504, 128, 105);
        contentPane.add(btnSave);

        HBLabel label_5 = new HBLabel(true, true, "Active");
        label_5.setVerticalAlignment(SwingConstants.TOP);
        label_5.setHorizontalAlignment(SwingConstants.RIGHT);
        label_5.setBounds(30, 22, 79, 36);
        contentPane.add(label_5);

        cbActive.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                activeClicked();
            }
        });
        cbActive.setBounds(120, 21, 25, 23);
        contentPane.add(cbActive);

        lblActive.setForeground(Color.RED);
        lblActive.setBounds(152, 15, 648, 36);
        contentPane.add(lblActive);

        HBPanel pOnlineStore = new HBPanel("Items Using This Packaging Type", true);
        pOnlineStore.setLayout(null);
        pOnlineStore.setBounds(31, 114, 772, 379);
        contentPane.add(pOnlineStore);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(10, 27, 752, 341);
        pOnlineStore.add(scrollPane);

        // Lists the item skus using this type. It is filled in loadItemSkuPackagingType and
        // emptied when those skus are reassigned. This dialog is the table's callback, and its
        // handlers do nothing.
        table = new HBTable(ItemSku.getMetaData(user, this, ItemSku.MDI_ITEM_SKU_NAME_PACKAGING));
        scrollPane.setViewportView(table);
    }

    /**
     * Runs after Swing has already toggled the box, so isSelected gives the new state. A refused
     * deactivation is undone at the end by checking the box again.
     */
    protected void activeClicked()
    {
        // This stays false only when the user unchecks Active while items still use the type and
        // then declines or cancels at either prompt. Checking the box, or unchecking it when no
        // item skus use the type, counts as success straight away.
        boolean deactivatedSuccessfully = false;
        // Counted afresh on each click: a type with no item skus is missing from the map.
        Integer itemSkuCount = db.packagingTypesGetCounts().get(itemSkuPackagingType.getId());

        // If they try and deactivate it, they must move the number of items first!
        if (!cbActive.isSelected() && itemSkuCount != null)
        {
            boolean proceed = Utils.getUserResponseYesTrueOrNoFalse(this            ,
                                                                    "Reassign?"     ,
                                                                    "To disable this Packaging Type, you must first move the<br>" + itemSkuCount + " Item Skus to another Packaging type." +
                                                                    "<br><br>Do you want to change the " + itemSkuCount + " Item Skus?"     );

            if (proceed)
            {
                // Opened in selection mode; its result is read once setVisible returns, and it is
                // null when the user closes it without selecting.
                DialogPackagingTypeManager d = new DialogPackagingTypeManager(user, true);
                d.setLocationRelativeTo(this);
                d.setVisible(true);

                ItemSkuPackagingType ispt = d.getItemSkuPackagingType();

                if (ispt != null)
                {
                    proceed = Utils.getUserResponseYesTrueOrNoFalse(this           ,
                                                                    "Reassign?"    ,
                                                                    "Are you sure you want to change " + itemSkuCount + " Item Skus?" +
                                                                    "<br><br>Current Value = " + itemSkuPackagingType.getDescription() +
                                                                    "<br>New Value = " + ispt.getDescription()                        );
                    if (proceed)
                    {
                        // Cleared because, after the update below, none of the listed skus use
                        // this type any more.
                        table.clear();

                        // Applied immediately, not on Save, so the skus stay moved even if this
                        // editor is then cancelled. Example: moving 12 skus from type 5 to type 8
                        // rewrites every itemSku row with packagingTypeId 5 and a positive id to
                        // hold 8.
                        db.executeUpdateOrDelete("update itemSku set packagingTypeId  = ? where packagingTypeId  = ? and id > 0",
                                                 ispt.getId(), itemSkuPackagingType.getId()                                                 );
                        deactivatedSuccessfully = true;
                    }
                }
            }
        }
        else
        {
            deactivatedSuccessfully = true;
        }

        if (!deactivatedSuccessfully)
        {
            // Restores the checked state so the type stays active.
            cbActive.setSelected(true);
        }
    }

    private void setupGUI()
    {
    }

    /**
     * Returns whether the type was written. Any ExceptionSaveProblem thrown inside the try,
     * including the duplicate-description one below, is shown in a message box, success stays
     * false, and the dialog stays open.
     */
    protected boolean saveItemSkuPackagingType(boolean closeWindow)
    {
        boolean success = false;

        try
        {
            String description = txtDescription.validateString();

            // The type's own id is passed along with the new description; a true result stops the
            // save before any field of the type is changed.
            boolean exists = db.doesRowExist("itemskupackagingtype", "description", description, itemSkuPackagingType.getId());

            if (exists)
            {
                throw new ExceptionSaveProblem("A Packaging Type with this description already exists." +
                                               "<br><br>It might be inactive.");
            }

            // Fields are copied onto the object only after the check passes, so a rejected save
            // leaves the in-memory type as it was.
            boolean active = cbActive.isSelected();
            itemSkuPackagingType.setActive(active);
            itemSkuPackagingType.setDescription(description);
            itemSkuPackagingType.updateOrInsert(db);

            success = true;

            if (closeWindow)
            {
                // Hidden rather than closed, so itemSkuPackagingType stays set for the caller.
                setVisible(false);
            }
        }
        catch (ExceptionSaveProblem ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }

        return success;
    }

    /**
     * The table is filled before the system-type check, so system types still list their skus;
     * they only lose the ability to change Active and the description.
     */
    private void loadItemSkuPackagingType()
    {
        if (itemSkuPackagingType == null)
        {
            itemSkuPackagingType = new ItemSkuPackagingType();
        }

        cbActive.setSelected(itemSkuPackagingType.isActive());
        txtDescription.setObject(itemSkuPackagingType.getDescription());

        boolean load = true;
        // Count comes from the type object, whereas activeClicked asks the database through
        // packagingTypesGetCounts.
        int itemSkuCount = itemSkuPackagingType.getItemSkuCount();

        // Above 50 skus the user must confirm before the table loads. If they decline, the table
        // stays empty. activeClicked still uses the sku count, so reassignment is still required.
        if (itemSkuCount > 50)
        {
            load = Utils.getUserResponseYesTrueOrNoFalse(this                      ,
                                                         itemSkuCount + " Item Skus",
                                                         "This packaging type has " + itemSkuCount + " item skus." +
                                                         "<br><br>Are you sure you want to load them all?" +
                                                         "<br><br>Note, this could take a while..."                 );
        }

        if (load)
        {
            table.addRows(true, itemSkuPackagingType.getItemSkus(db));
        }

        if (itemSkuPackagingType.isSystemType())
        {
            cbActive.setEnabled(false);
            txtDescription.setEditable(false);
        }
    }

    public ItemSkuPackagingType getItemSkuPackagingType()
    {
        return itemSkuPackagingType;
    }

    @Override
    public void close()
    {
        // Nulling before hiding tells callers the edit was cancelled; Save hides without this
        // step.
        itemSkuPackagingType = null;

        setVisible(false);
    }

    /**
     * Required by CallbackHBTable; selecting, clicking or dragging sku rows does nothing in this
     * dialog.
     */
    public void doSomethingWhenTableIsSelected(HBTable           table            ,
                                               ListSelectionEvent event            ,
                                               HBObject           selectedObject   ,
                                               HBObject           selectedCellObject)
    {}

    public void doSomethingWhenTableIsSingleClicked(HBTable       table         ,
                                                    MouseEvent mouseEvent    ,
                                                    HBObject     selectedObject)
    {}

    public void doSomethingWhenTableIsDoubleClicked(HBTable       table         ,
                                                    MouseEvent mouseEvent    ,
                                                    HBObject     selectedObject)
    {}

    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {}
}
