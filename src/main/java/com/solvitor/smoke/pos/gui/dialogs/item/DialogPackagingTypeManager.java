/*
 * Lists packaging types in a table, lets the user create, edit and reorder them, and, in selection
 * mode, pick one to hand back. Rows come from ItemSkuPackagingType's map after its counts are
 * reloaded, filtered by the Show Active Only checkbox, which starts checked. New and edit open
 * DialogPackagingTypeEditor, and the table reloads only when the editor returns a type. Row order
 * is saved as displayOrder whenever a drag finishes or a new type is added, and the chosen type
 * stays null unless Select succeeds.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogPackagingTypeManager
        extends SMoKEDialogWithEscape
     implements CallbackHBTable
{

    private static final long        serialVersionUID                                   = 1311926238860460258L;
    /**
     * Set only by select, so after Close a caller reads null.
     */
    private ItemSkuPackagingType     itemSkuPackagingType                               = null;
    /**
     * When true the Select button is shown, letting the dialog act as a picker, as the editor uses
     * it during reassignment.
     */
    private boolean                  useForSelection                                   = false;
    private HBPanel                    contentPanel                                      = new HBPanel(new Object());
    private HBTable                    tableItemSkuPackagingType                         ;
    private HBButton                   btnEdit                                           ;
    private HBButton                   btnSelect                                         = new HBButton("Select");
    private HBCheckBox                 chckbxShowActiveOnly                              = new HBCheckBox("Show Active Only");

    public DialogPackagingTypeManager(HBUser user)
    {
        this(user, false);
    }

    /**
     * With a null user, buildGUI still runs but setupGUI and load are skipped, so the table starts
     * empty and the Select button's visibility is left as built.
     */
    public DialogPackagingTypeManager(HBUser user, boolean useForSelection)
    {
        super(user);

        this.useForSelection = useForSelection;

        buildGUI();

        if (user != null)
        {
            setupGUI();

            load();
        }
    }

    private void setupGUI()
    {
        btnSelect.setVisible(useForSelection);
    }

    private void buildGUI()
    {
        setTitle("Item Sku Packaging Type Manager");

        setBounds(100, 100, 705, 862);

        setContentPane(contentPanel);
        contentPanel.setLayout(null);

        HBButton btnCancel = new HBButton("Close");
        btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnCancel.setBounds(521, 730, 140, 65);
        contentPanel.add(btnCancel);
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(25, 54, 486, 741);
        contentPanel.add(scrollPane);

        // Drag and drop lets rows be reordered; the new order is saved by
        // doSomethingWhenDragAndDropIsCompletedOnTable.
        HBTableMetaData data = ItemSkuPackagingType.getMetaData(user, this, ItemSkuPackagingType.MDI_BASIC);
        data.setDragAndDropEnabled(true);

        tableItemSkuPackagingType = new HBTable(data);

        scrollPane.setViewportView(tableItemSkuPackagingType);

        btnEdit = new HBButton("*");
        btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 36));
        btnEdit.setBounds(596, 54, 65, 65);
        contentPanel.add(btnEdit);
        btnEdit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                editItemSkuPackagingType();
            }
        });

        HBButton btnNew = new HBButton("+");
        btnNew.setFont(new Font("Tahoma", Font.PLAIN, 36));
        btnNew.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                newItemSkuPackagingType();
            }
        });
        btnNew.setBounds(521, 54, 65, 65);
        contentPanel.add(btnNew);

        // Starts checked, so inactive types stay hidden until the user unchecks it; each toggle
        // reloads the table.
        chckbxShowActiveOnly.setSelected(true);
        chckbxShowActiveOnly.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                load();
            }
        });
        chckbxShowActiveOnly.setBounds(22, 24, 137, 23);
        contentPanel.add(chckbxShowActiveOnly);

        btnSelect.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                select();
            }
        });
        btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnSelect.setBounds(521, 654, 140, 65);
        contentPanel.add(btnSelect);

        HBLabel lblNewLabel = new HBLabel(true, "Note: Drag & Drop to change the order they will appear in other areas of the system.");
        lblNewLabel.setBounds(219, 11, 292, 41);
        lblNewLabel.setFontColorToYellow();
        contentPanel.add(lblNewLabel);
    }

    /**
     * Requires a selected row, which is stored before closing so getItemSkuPackagingType returns
     * it.
     */
    protected void select()
    {
        HBObject hbo = tableItemSkuPackagingType.getSelectedObject();

        if (hbo == null)
        {
            Utils.showMessageError("Must select a row.");
        }
        else
        {
            itemSkuPackagingType = (ItemSkuPackagingType) hbo;

            super.close();
        }
    }

    protected void newItemSkuPackagingType()
    {
        // A blank type is passed in, so the editor starts with an empty form.
        DialogPackagingTypeEditor d = new DialogPackagingTypeEditor(user, new ItemSkuPackagingType());
        d.setLocationRelativeTo(this);
        d.setVisible(true);

        ItemSkuPackagingType ptUpdated = d.getItemSkuPackagingType();

        if (ptUpdated != null)
        {
            // The new type goes to the top and the order is saved at once. Example: with rows A
            // and B at orders 0 and 1, inserting N gives N 0, A 1, B 2.
            tableItemSkuPackagingType.insertRow(0, ptUpdated);
            doSomethingWhenDragAndDropIsCompletedOnTable(tableItemSkuPackagingType);

            // Reloaded from the type map afterwards, then the new type is selected again by its
            // id.
            load();
            tableItemSkuPackagingType.selectObjectWithId(ptUpdated);
        }
    }

    protected void editItemSkuPackagingType()
    {
        HBObject hbo = tableItemSkuPackagingType.getSelectedObject();

        if (hbo == null)
        {
            Utils.showMessageError("Must select a row.");
        }
        else
        {
            ItemSkuPackagingType pt = (ItemSkuPackagingType) hbo;

            // System types are refused here before any editor opens.
            if (pt.isSystemType())
            {
                Utils.showMessageInformation("System Packaging Types are not editable.");
            }
            else
            {
                DialogPackagingTypeEditor d = new DialogPackagingTypeEditor(user, pt);
                d.setLocationRelativeTo(this);
                d.setVisible(true);

                ItemSkuPackagingType ptUpdated = d.getItemSkuPackagingType();

                // Null means the editor was cancelled, so the table is left as it is.
                if (ptUpdated != null)
                {
                    load();
                    tableItemSkuPackagingType.selectObjectWithId(ptUpdated);
                }
            }
        }
    }

    /**
     * Counts are reloaded first so the rows show current sku usage. A type is added when the
     * filter is off, or when it is on and the type is active.
     */
    private void load()
    {
        ItemSkuPackagingType.reloadCounts();
        tableItemSkuPackagingType.clear();

        for (ItemSkuPackagingType pt : ItemSkuPackagingType.getPackagingTypes().values())
        {
            if (!chckbxShowActiveOnly.isSelected() || (chckbxShowActiveOnly.isSelected() && pt.isActive()))
            {
                tableItemSkuPackagingType.addRow(pt);
            }
        }
    }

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
    {
        editItemSkuPackagingType();
    }

    /**
     * Writes each row's position as its displayOrder, starting at 0, with one update per row. Then
     * every inactive row that meets the id condition is set to rowCount + 1, after all listed
     * rows. With 4 rows listed that value is 5. When the filter is off this also applies to
     * inactive rows that were just numbered.
     */
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
        DatabaseAccessLocal db = SmokeUtils.getDB();

        int i = 0;
        for (HBObject hbo : table.getObjects())
        {
            ItemSkuPackagingType type = (ItemSkuPackagingType) hbo;
            type.setDisplayOrder(i++);
            type.updateOrInsert(db);
        }

        db.executeUpdateOrDelete("update itemskupackagingtype set displayOrder = " + (table.getRowCount() + 1) + " where active = 0 and id > -100");

    }

    public ItemSkuPackagingType getItemSkuPackagingType()
    {
        return itemSkuPackagingType;
    }
}
