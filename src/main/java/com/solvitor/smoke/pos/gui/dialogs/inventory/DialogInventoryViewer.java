/*
 * Shows the entries of a single inventory record in a table and lets the user change an entry's
 * counted quantity, delete chosen entries or the whole record, tag chosen or all entries, move the
 * record's timestamp, and open an item's details. The constructor always lays out fixed-position
 * components, but it disables the row buttons and fills the dialog through load only when a user
 * is given. load redraws the three header labels and the table from the inventory's entry map, and
 * most editing actions write to the database and then call load again. The table's selection
 * callback decides which row buttons are enabled. deleteInventory closes the dialog with the
 * inventory field null and the deleted flag set, so callers read isDeleted and getInventory after
 * it closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Dialog that shows Inventory Entries from the passed in inventory.
 * Allows users to edit/delete records as well.
 * 
 */
public class DialogInventoryViewer extends SMoKEDialogWithEscape implements CallbackHBTable {
    
    private static final long serialVersionUID = 1665456464219403082L;
    
    /**
     * Becomes true only in deleteInventory, after the record has been deleted from the database.
     */
    private boolean deleted = false;
    /**
     * The record being shown; load and every action read it, and it is set to null once the record
     * is deleted.
     */
    private Inventory inventory = null;
    /**
     * Fetched once when the dialog is built and used for entry and inventory writes;
     * tagInventoryEntry gets its own handle from SmokeUtils instead.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    
    /**
     * The content panel uses a null layout, so every component below is placed by absolute bounds.
     */
    private HBPanel contentPanel = new HBPanel(new Object());
    private HBTable tableInventoryEntries;
    private HBLabel lblInventoryEntries = new HBLabel();
    /**
     * The modify, delete and view buttons are fields because setupGUI and the selection callback
     * toggle their enabled state after the layout is built.
     */
    private HBButton btnInventoryEntryModify = new HBButton("*");
    private HBButton btnInventoryEntryDelete = new HBButton("-");
    private HBButton btnItemView = new HBButton("View<br>Item");
    /**
     * These three header labels get placeholder text in buildGUI and are replaced with real values
     * on each load.
     */
    private HBLabel lblInventoryDate = new HBLabel();
    private HBLabel lblInventoryEmployee = new HBLabel();
    private HBLabel lblInventoryId = new HBLabel();
    

    /**
     * Returns null after the record has been deleted through this dialog.
     */
    public Inventory getInventory() {
        return inventory;
    }
    
    public boolean isDeleted() {
        return deleted;
    }
    
    /**
     * Constructor.
     * 
     * @param user The user logged into POS
     * @param inventory The inventory we are viewing
     */
    public DialogInventoryViewer(HBUser user, Inventory inventory) {
        // buildGUI always runs; setupGUI and load run only when user is non-null, so with a null
        // user the table stays empty and the labels keep their placeholder text.
        super(user);
        this.inventory = inventory;
        setTitle("Inventory Viewer");
        buildGUI();
        if(user != null) {
            setupGUI();
            load();
        }
    }
    
    /**
     * Builds out UI components.
     */
    private void buildGUI() {
        // The dialog uses a fixed size, and every bound below assumes this size.
        setBounds(1, 1, 1456, 974);
        contentPanel.setLayout(null);
        setContentPane(contentPanel);


        JScrollPane scrollPaneIE = new JScrollPane();
        scrollPaneIE.setBounds(23, 170, 1205, 644);
        contentPanel.add(scrollPaneIE);


        // ##################### Create Table #####################
        HBTableMetaData data = InventoryEntry.getMetaData(user, this, InventoryEntry.MDI_BASIC_FOR_HISTORY);
        // Multiple selection is needed because deleteInventoryEntry and tag act on every
        // highlighted row through getSelectedObjects.
        data.setSelectionModeMultiple(); // Lets user select multiple entries
        // The metadata was built with this dialog as its callback, so selection events on the
        // table reach doSomethingWhenTableIsSelected.
        tableInventoryEntries = new HBTable(data);
        scrollPaneIE.setViewportView(tableInventoryEntries);

        HBButton btnClose = new HBButton("Close");
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnClose.setBounds(1238, 825, 176, 84);
        contentPanel.add(btnClose);
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                close();
            }
        });
        btnClose.setActionCommand("OK");
        // Pressing Enter in the dialog triggers Close.
        getRootPane().setDefaultButton(btnClose);
        
        HBButton btndeleteinventory = new HBButton("Delete All Entries");
        btndeleteinventory.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btndeleteinventory.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent arg0) {
                deleteInventory();
            }
        });
        btndeleteinventory.setBounds(23, 825, 195, 84);
        contentPanel.add(btndeleteinventory);
        
        HBButton btnchangeinventorytimestamp = new HBButton("Adjust Timestamp");
        btnchangeinventorytimestamp.setFont(new Font("Tahoma", Font.PLAIN, 16));
        btnchangeinventorytimestamp.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent arg0) {
                changeInventoryTimeStamp();
                
            }
        });
        btnchangeinventorytimestamp.setBounds(1238, 92, 176, 39);
        contentPanel.add(btnchangeinventorytimestamp);
        
        
        btnInventoryEntryDelete.setFont(new Font("Tahoma", Font.PLAIN, 54));
        btnInventoryEntryDelete.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent arg0) {
                deleteInventoryEntry();
            }
        });
        btnInventoryEntryDelete.setBounds(1331, 170, 83, 83);
        contentPanel.add(btnInventoryEntryDelete);
        
        
        
        btnInventoryEntryModify.setVerticalAlignment(SwingConstants.BOTTOM);
        btnInventoryEntryModify.setFont(new Font("Tahoma", Font.PLAIN, 54));
        btnInventoryEntryModify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                modifyInventoryEntry();
            }
        });
        btnInventoryEntryModify.setBounds(1238, 170, 83, 83);
        contentPanel.add(btnInventoryEntryModify);
        
        
        
        btnItemView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewItem();
            }
        });
        btnItemView.setBounds(1238, 264, 176, 84);
        contentPanel.add(btnItemView);
        
        
        
        lblInventoryEntries.setText("Inventory Entries:");
        lblInventoryEntries.setHorizontalAlignment(SwingConstants.LEFT);
        lblInventoryEntries.setFont(new Font("Tahoma", Font.PLAIN, 22));
        lblInventoryEntries.setBounds(23, 136, 1215, 27);
        contentPanel.add(lblInventoryEntries);
        
        HBButton btnchangeinventorytimestamp_1_1 = new HBButton("Tag Selected<br>Inventory Entries");
        btnchangeinventorytimestamp_1_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
        // This button runs tag(), which works on the highlighted rows, while the button below runs
        // tagInventory on every entry.
        btnchangeinventorytimestamp_1_1.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                tag();
                
            }
        });
        btnchangeinventorytimestamp_1_1.setBounds(1033, 825, 195, 84);
        contentPanel.add(btnchangeinventorytimestamp_1_1);
        
        HBButton btnTagInventory = new HBButton("Tag<br>All<br>Entries");
        btnTagInventory.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                tagInventory();
                
            }
        });
        btnTagInventory.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnTagInventory.setBounds(828, 825, 195, 86);
        contentPanel.add(btnTagInventory);
        
        lblInventoryId.setText("Inventory Record");
        lblInventoryId.setHorizontalAlignment(SwingConstants.CENTER);
        lblInventoryId.setFont(new Font("Tahoma", Font.PLAIN, 22));
        lblInventoryId.setBounds(23, 22, 1215, 27);
        contentPanel.add(lblInventoryId);
        
        lblInventoryEmployee.setText("Inventory Record");
        lblInventoryEmployee.setHorizontalAlignment(SwingConstants.CENTER);
        lblInventoryEmployee.setFont(new Font("Tahoma", Font.PLAIN, 22));
        lblInventoryEmployee.setBounds(23, 60, 1215, 27);
        contentPanel.add(lblInventoryEmployee);
        
        lblInventoryDate.setText("Inventory Record");
        lblInventoryDate.setHorizontalAlignment(SwingConstants.CENTER);
        lblInventoryDate.setFont(new Font("Tahoma", Font.PLAIN, 22));
        lblInventoryDate.setBounds(23, 98, 1215, 27);
        contentPanel.add(lblInventoryDate);
    }
    
    
    /**
     * Sets up components of UI.
     */
    private void setupGUI() {
        // The row buttons start disabled until the selection callback enables them based on how
        // many rows are highlighted.
        btnInventoryEntryModify.setEnabled(false);
        btnInventoryEntryDelete.setEnabled(false);
        btnItemView.setEnabled(false);
    }
    
    
    /**
     * When the user clicks 'View Item' button.
     */
    protected void viewItem() {
        
        // getSelectedRow returns -1 when nothing is selected, and the else branch covers that
        // case.
        if(tableInventoryEntries.getSelectedRow() > -1) {
            
            InventoryEntry ie = (InventoryEntry)tableInventoryEntries.getSelectedObject();
            
            try {
                // If the details dialog throws ExceptionUser while being built, only the stack
                // trace is printed and no dialog appears.
                DialogItemDetails d = new DialogItemDetails(user, true, ie.getItemId());
                d.setLocationRelativeTo(this);
                d.setVisible(true);
                
            } catch(ExceptionUser e) {
                
                // TODO: Need to handle this exception better
                e.printStackTrace();
            }
        } else {
            
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }

    
    /**
     * When user wants to modify an Inventory Entry.
     */
    protected void modifyInventoryEntry() {
        if(tableInventoryEntries.getSelectedRow() > -1) {
            InventoryEntry ie = (InventoryEntry)tableInventoryEntries.getSelectedObject();
            // The prompt is prefilled with the current actual count; if the user cancels, input is
            // null and parseInt throws, which ends in the same error message as non-numeric text.
            String input = JOptionPane.showInputDialog(this, "What is the correct quantity for '" + ie.getItemName() + "'?", String.valueOf(ie.getActualItemCount()));
            try {
                int actualSticks = Integer.parseInt(input);
                if(actualSticks < 0) {
                    JOptionPane.showMessageDialog(this, "Must input a valid positive number.");
                } else {
                    int originalItems = ie.getOriginalQOH();
                    // The difference is measured against the quantity on hand recorded originally;
                    // for example, an original of 12 and an entry of 9 give a difference of -3.
                    int difference = actualSticks - originalItems;
                    ie.setActualSticks(actualSticks);
                    ie.setDifference(difference);
                    // The entry is tied to this record's id before updateOrInsert, so the saved
                    // row belongs to the inventory being viewed.
                    ie.setInventoryId(inventory.getId());
                    ie.updateOrInsert(db);
                    tableInventoryEntries.updateSelectedRow(ie);
                }
            } catch(NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Must input a valid positive number.");
            }
            // load runs after valid, invalid and cancelled input alike, so the table is always
            // redrawn from the inventory's entry map.
            load();
        } else
            JOptionPane.showMessageDialog(this, "Must select an inventory entry.");
    }
    
    
    
    /**
     * Delete the inventory along with all its entries.
     */
    protected void deleteInventory() {
        
        // The entry map is loaded from the database only if the inventory has none cached, and it
        // is stored back so the count in the prompt matches the entries.
        HashMap<Integer,InventoryEntry> entries = inventory.getEntriesUsingItemIdAsKey();
        if(entries == null) {
            entries = db.getInventoryEntries(inventory.getId(), null);
            inventory.setEntriesUsingItemIdAsKey(entries);
        }
        
        String message = "<html>This inventory has " + entries.size() + " entries.<br><br>";
        message += "Are you sure you want to delete it?</html>";
        int fb = JOptionPane.showConfirmDialog(this, message, "Are you sure?", JOptionPane.YES_NO_OPTION);

        if(fb == JOptionPane.YES_OPTION) {
            // After the delete, the field is set to null and the flag is raised; load is not
            // called again because it would dereference the null inventory.
            inventory.delete(db);
            inventory = null;
            deleted = true;
            super.close();
        }
    }
    
    
    /**
     * When user wants to delete an inventory entry.
     */
    protected void deleteInventoryEntry() {
        
        // Every highlighted row is deleted, and the confirmation reports how many, for example
        // "delete 3 Inventory Entries".
        LinkedList<com.solvitor.smoke.pos.data.components.HBObject> hbos = tableInventoryEntries.getSelectedObjects();

        if(hbos.size() > 0) {
            if(Utils.getUserResponseYesTrueOrNoFalse(this, "Delete?", "Are you sure you want to delete " + hbos.size() + " Inventory Entries?")) {
    
                for(HBObject hbo : hbos) {
                    InventoryEntry ie = (InventoryEntry)hbo;
                    ie.delete(db);
                    // The inventory's cached entry map is cleared after each deletion, so it does
                    // not hold the deleted entries when load reads it next.
                    inventory.setEntriesUsingItemIdAsKey(null);
                }
                
                load();
            }
        } else
            JOptionPane.showMessageDialog(this, "Must select an inventory entry.");
    }
    
    
    
    
    /**
     * When user wants to tag a proper subset of the Inventory.
     */
    protected void tag() {
        
        LinkedList<com.solvitor.smoke.pos.data.components.HBObject> hbos = tableInventoryEntries.getSelectedObjects();
        int totalEntryCount = tableInventoryEntries.getRowCount();
        
        // When nothing is highlighted but rows exist, the user is offered all rows; answering No
        // leaves hbos empty, so the final block does nothing.
        if(hbos.size() == 0 && totalEntryCount > 0) {
            
            String q = "There are no specific entries highlighted.<br><br>";
            
            if(totalEntryCount == 1)
                q = "Do you want to tag the 1 entry for this inventory record?";
            else
                q = "Do you want to tag all " + totalEntryCount + " entries for this inventory record?<br><br>If not, click NO and highlight the ones you want to tag.";
            
            if(Utils.getUserResponseYesTrueOrNoFalse(this, "Tag All?", q)) {
                hbos = tableInventoryEntries.getObjects();
            }
        }
        
        // load always selects the first row, so a single selection at row 0 may just be that
        // default; for example, with 7 rows the user picks between tagging the one entry (0) and
        // tagging all 7 (1), where 1 is preselected.
        if(totalEntryCount > 1 && hbos.size() == 1 && tableInventoryEntries.getSelectedRow() == 0) {
            
            String q = "We noticed only the first row was selected.<br><br>What do you prefer to happen?";
            String[] buttons = {"Tag just the one entry selected", "Tag all " + totalEntryCount + " entries for this Inventory Record."};
            int fb = Utils.getUserResponseCustom(this, "What to tag?", q, buttons, 1);
            if(fb == 1) {
                hbos = tableInventoryEntries.getObjects();
            }
        }
        if(hbos.size() > 0) {
            // The tag is read right after setVisible returns; a null tag means none was chosen and
            // nothing is changed.
            DialogTagSelector d = new DialogTagSelector(user, 5);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            
            Tag t = d.getTag();
            if(t != null) {
                
                // A failed entry does not stop the loop; failures are counted and reported
                // together in a single warning afterwards.
                int failed = 0;
                for(HBObject hbo: hbos) {
                    
                    InventoryEntry ie = (InventoryEntry)hbo;
                    boolean success = tagInventoryEntry(t, ie);
                        if(!success)
                        failed++;
                }
                
                if(failed > 0) {
                    Utils.showMessageWarning(this, failed + " Inventory Entries did not get this tag.<br><br>This is typically because those Inventory Entries are already tagged with '" + t.getTag() + "'.");
                }
                load();
            }
        }
    }


    
    
    /**
     * When user wants to tag all InventoryEntries for this Inventory.
     */
    protected void tagInventory() {
        
        // This tags every entry in the inventory's map whatever is highlighted, and the count in
        // the prompt comes from the same map.
        HashMap<Integer,InventoryEntry> entries = inventory.getEntriesUsingItemIdAsKey();
        int entryCount = entries.size();
        String message = "Do you want to tag all " + entryCount + " of these Inventory Entries?";
        boolean proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Tag?", message);
        if(proceed) {
            DialogTagSelector d = new DialogTagSelector(user, 5);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            
            Tag t = d.getTag();
            if(t != null) {
                
                int failed = 0;
                for(InventoryEntry ie : entries.values()) {
                    boolean success = tagInventoryEntry(t, ie);
                    if(!success)
                        failed++;
                }
                
                if(failed > 0) {
                    Utils.showMessageWarning(this, failed + " Inventory Entries did not get this tag.<br><br>This is typically because those Inventory Entries are already tagged with '" + t.getTag() + "'.");
                }
                load();
            }
        }
    }
    
    
    /**
     * Method to tag an individual InventoryEntry.
     * Note: this is a 2nd level method and SHOULD NOT BE CALLED directly.
     * 
     * @return True if successful, false if not.
     */
    private boolean tagInventoryEntry(Tag t, InventoryEntry ie) {
        
        boolean success = false;
        // Builds a link from the entry id to the tag's id and text, with null as its first
        // argument, then saves it through a fresh database handle.
        TagLink tl = new TagLink(null, ie.getId(), t.getId(), t.getTag());
        HBResults hbr = tl.updateOrInsert(SmokeUtils.getDB());
        // Success requires a non-null result that reports success; only then is the link added to
        // the entry in memory, so memory follows what was stored.
        success = null != hbr && hbr.successful();
        if(success) {
            ie.addTag(tl);
        }
        return success;
    }


    /**
     * Changes the timestamp of an Inventory.
     */
    protected void changeInventoryTimeStamp() {
        
        // This uses the same lazy load of the entry map as deleteInventory, so the counts in the
        // message are known.
        HashMap<Integer,InventoryEntry> entries = inventory.getEntriesUsingItemIdAsKey();
        if(entries == null) {
            entries = db.getInventoryEntries(inventory.getId(), null);
            inventory.setEntriesUsingItemIdAsKey(entries);
        }
        
        // The wording follows the count: 1 entry gives "1 entry" and "this item", while 3 give "3
        // entries" and "all 3 items".
        String entry = "entries";
        String item = "all " + entries.size() + " items";
        if(entries.size() == 1) {
            entry = "entry";
            item = "this item";
        }
        
        String message = "<html>This inventory has " + entries.size() + " " + entry + ".<br><br>";
        message += "Changing a timestamp will impact the inventory of " + item + ".<br><br>Are you sure you want to change the timestamp?";
        int fb = JOptionPane.showConfirmDialog(this, message, "Are you sure?", JOptionPane.YES_NO_OPTION);

        if(fb != JOptionPane.YES_OPTION)
            return; // User canceled
        

        // The picker opens at the record's current date and time.
        DialogSelectDateTime d = new DialogSelectDateTime(user, inventory.getDatetime(), false, true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        
        DateTime dt = d.getDateTime();
        
        // A null result means the picker was cancelled; otherwise only the inventory record's
        // datetime is saved, and load refreshes the header labels.
        if(null != dt) {
            inventory.setDatetime(dt);
            inventory.updateOrInsert(db);
            load();
        }
    }
    
    
    @Override
    protected void close() {
        // This override only hands off to the parent close.
        super.close();
    }
    
    /**
     * Loads the dialog.
     */
    protected void load() {
        
        // The wait cursor covers the whole rebuild and is reset at the end of this method.
        Utils.setWaitCursor(this);
        
        lblInventoryId.setText("Inventory Record #" + inventory.getId());
        // The Joda DateTime is passed to the shared full-date formatter as epoch milliseconds.
        lblInventoryDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(inventory.getDatetime().getMillis()));
        // The employee label comes from looking up the record's employee id in the shared
        // metadata.
        lblInventoryEmployee.setText(SMoKEMetaData.getUserById(inventory.getEmpId()).toString());

        // The table is cleared first so that repeated load calls replace the rows instead of
        // adding duplicates; the rows come in the map's iteration order.
        tableInventoryEntries.clear();
        HashMap<Integer,InventoryEntry> entries = inventory.getEntriesUsingItemIdAsKey();
        for(InventoryEntry ie : entries.values()) {
            tableInventoryEntries.addRow(ie);
        }
        
        lblInventoryEntries.setText(inventory.getEntriesUsingItemIdAsKey().size() + " Inventory Entries");
        
        // Selecting the first row here is the default selection that tag() checks for at row 0.
        tableInventoryEntries.selectFirstRow();
                        
        Utils.setDefaultCursor(this);
    }

    
    /*  ---------------------------------------------------------------------------------------------------
        Table callback methods
        ---------------------------------------------------------------------------------------------------    */
    
    @Override public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject hbObject, HBObject cellObject) {
        
        // Modify and View Item need exactly one highlighted row, while delete needs at least one;
        // for example, with 3 rows highlighted only delete is enabled.
        int selectedEntryCount = tableInventoryEntries.getSelectedRowCount();
        boolean oneSelected = selectedEntryCount == 1;
        
        btnInventoryEntryModify.setEnabled(oneSelected);
        btnInventoryEntryDelete.setEnabled(selectedEntryCount > 0);
        btnItemView.setEnabled(oneSelected);
    }

    /**
     * The double-click, drag-and-drop and single-click callbacks are required by the interface but
     * do nothing here.
     */
    @Override public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent e, HBObject hbObject) { }
    @Override public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
    @Override public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent e, HBObject hbObject) { }
}
