/*
 * Lets a user set the quantity on hand for one item at a time, choosing it by scanned or typed
 * barcode or through a find dialog. The constructor lays out a fixed-size screen and then asks for
 * a reason, which is kept in input and passed to every inventory record and adjustment dialog
 * opened from here. All selection goes through setItem, which either fills the labels and enables
 * the QOH field and buttons, or clears everything and returns focus to the search box. Items
 * already flagged as inventory complete are handed to DialogInventoryManagementQuickAdjustment
 * instead of being edited here. Applying a new QOH writes an Inventory header, flags the item
 * complete and records an InventoryEntry with the old value, new value and difference.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogQuickAddNewItems;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogInventoryManagementQuick extends SMoKEDialogWithEscape
{
    private static final long serialVersionUID = 2914434655418216734L;
    
    /**
     * Reason text collected once in the constructor; it is embedded in the Inventory reason in
     * applyInventory and passed to the adjustment dialog in setItem.
     */
    private String input = null;
    
    /**
     * Item currently shown; null means nothing is selected and the edit controls are disabled.
     */
    private HBItem item = null;
    private JTextField txtSearch;
    private final HBPanel contentPanel = new HBPanel(new Object());
    private HBButton btnAdjustSelectedItemQOH = new HBButton("Adjust QOH Using Calculator");
    private HBButton btnViewItem = new HBButton("View Item Details");
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    private HBButton btnApply = new HBButton("Apply");
    private HBLabel lblItemName = new HBLabel();
    private HBLabel lblBrandName = new HBLabel();
    private JTextField txtNewQOH;
    private HBLabel lblQOH = new HBLabel();
    /**
     * Hidden by setItem(null) and only shown again when a selected item has a master SKU.
     */
    private HBLabel lblMasterSku = new HBLabel(true, "<center>Master Sku<br>0 Items");
    
    public DialogInventoryManagementQuick(HBUser user)
    {
        // Builds the components before anything else, because setupGUI and setItem write to fields
        // that buildGUI assigns.
        super(user);
        buildGUI();
        // With a null user the focus listeners and initial reset are skipped and no reason is
        // requested.
        if (user != null)
        {
            setupGUI();
            // Prompts again each time the response is null, so the constructor does not return
            // until some reason text has been entered.
            while (input == null)
            {
                input = Utils.getUserResponseText(this, "What is your reason for doing these adjustments?", "");
            }
        }
    }

    private void buildGUI()
    {
        setTitle("Quick Inventory");
        contentPanel.setLayout(null);
        
        setContentPane(contentPanel);
        // Uses absolute positions with a null layout, so every bound below is tied to this 1900 by
        // 1000 window size.
        setBounds(1, 1, 1900, 1000);
        
        lblItemName.setFontSize(100);
        lblItemName.setHorizontalAlignment(SwingConstants.CENTER);
        lblItemName.setBounds(21, 280, 1851, 143);
        contentPanel.add(lblItemName);
        
        lblBrandName.setFontSize(100);
        lblBrandName.setHorizontalAlignment(SwingConstants.CENTER);
        lblBrandName.setBounds(21, 126, 1851, 143);
        contentPanel.add(lblBrandName);
        
        txtSearch = new JTextField()
        {
            @Override
            public void addNotify()
            {
                // Requests focus as soon as the field joins a displayable hierarchy, so it has
                // focus when the dialog opens.
                super.addNotify();
                requestFocus();
            }
        };
        txtSearch.setFont(new Font("Consolas", Font.PLAIN, 40));
        txtSearch.setBounds(462, 20, 316, 66);
        contentPanel.add(txtSearch);
        txtSearch.setColumns(10);
        txtSearch.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Enter in the search box searches the upper-cased text exactly as typed.
                    String search = txtSearch.getText().toUpperCase();
                    search(search);
                }
            });
        txtSearch.addKeyListener(
            new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent arg0)
                {
                    String search = txtSearch.getText().toUpperCase();
                    // Also searches on any key release once the upper-cased text ends in "[CR]";
                    // the suffix stays in the text passed to search.
                    if (search.endsWith("[CR]"))
                    {
                        search(search);
                    }
                }
            });
        
        HBButton btnSearchBarcode = new HBButton("Search Barcode");
        btnSearchBarcode.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    // Passing null makes search read and upper-case the search box itself.
                    search(null);
                }
            });
        btnSearchBarcode.setBounds(788, 21, 316, 66);
        contentPanel.add(btnSearchBarcode);
        
        HBButton btnFindItem = new HBButton("Find Item");
        btnFindItem.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    findItem();
                }
            });
        btnFindItem.setBounds(1114, 22, 316, 66);
        contentPanel.add(btnFindItem);
        
        
        btnViewItem.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    viewItem();
                }
            });
        btnViewItem.setBounds(21, 434, 922, 78);
        contentPanel.add(btnViewItem);
        btnViewItem.setEnabled(false);
        
        
        btnAdjustSelectedItemQOH.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    adjustSelectedItemQOH();
                }
            });
        btnAdjustSelectedItemQOH.setBounds(953, 434, 915, 78);
        contentPanel.add(btnAdjustSelectedItemQOH);
        btnAdjustSelectedItemQOH.setEnabled(false);
        
        HBLabel label = new HBLabel("Current QOH");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFontSize(30);
        label.setBounds(21, 534, 923, 55);
        contentPanel.add(label);
        
        HBLabel label2 = new HBLabel("New QOH");
        label2.setHorizontalAlignment(SwingConstants.CENTER);
        label2.setFontSize(30);
        // This label sits at a different x and width than the 918-wide field below it, unlike the
        // symmetric Current QOH label.
        label2.setBounds(1319, 534, 192, 55);
        contentPanel.add(label2);
        
        lblQOH.setHorizontalAlignment(SwingConstants.CENTER);
        lblQOH.setFontSize(300);
        lblQOH.setBounds(21, 587, 922, 275);
        contentPanel.add(lblQOH);
        
        txtNewQOH = new JTextField() {
            @Override
            public void addNotify(){
                super.addNotify();
                requestFocus();
            }
        };
        txtNewQOH.setHorizontalAlignment(SwingConstants.CENTER);
        txtNewQOH.setFont(new Font("Tahoma", Font.PLAIN, 300));
        txtNewQOH.setColumns(10);
        txtNewQOH.setBounds(954, 587, 918, 275);
        // Enter in the new QOH field applies it, the same as pressing Apply.
        txtNewQOH.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    applyInventory();
                }
            });

        contentPanel.add(txtNewQOH);
        
        btnApply.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    applyInventory();
                }
            });
        btnApply.setBounds(953, 873, 915, 76);
        contentPanel.add(btnApply);
        

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    close();
                }
            });
        btnCancel.setBounds(21, 873, 922, 76);
        contentPanel.add(btnCancel);
        
        lblMasterSku.setHorizontalAlignment(SwingConstants.CENTER);
        lblMasterSku.setFontSize(22);
        lblMasterSku.setBounds(1717, 523, 155, 66);
        contentPanel.add(lblMasterSku);
        
        HBButton btnFindItem_1 = new HBButton("Quick Add");
        btnFindItem_1.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    quickAdd();
                }
            });
        btnFindItem_1.setBounds(1552, 20, 316, 66);
        contentPanel.add(btnFindItem_1);
        
    }
    
    /**
     * Opens the quick add dialog for the current user; the selected item and the labels are not
     * changed afterwards.
     */
    protected void quickAdd()
    {
        DialogQuickAddNewItems d = new DialogQuickAddNewItems(user, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Brand of the last item shown for editing, passed to DialogFindItem; it stays null until an
     * item is shown.
     */
    private Integer lastBrand = null;
    protected void findItem()
    {
        // The chosen item is read after setVisible returns and passed to setItem, so a null result
        // resets the screen.
        DialogFindItem dialog = new DialogFindItem(user, 2, lastBrand, 0);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        setItem(dialog.getItem());
    }

    private void setupGUI()
    {
        // Both fields select their whole contents when they gain focus, so a new scan or number
        // replaces the old text.
        Utils.highlightContentsWhenGainingFocusListener(txtSearch);
        Utils.highlightContentsWhenGainingFocusListener(txtNewQOH);
        
        // Starts in the empty state with edit controls disabled and hidden.
        setItem(null);
    }
    

    /**
     * Clears the current item first, so a failed lookup leaves an empty screen instead of the
     * previous item.
     */
    protected void search(String searchText)
    {
        try
        {
            setItem(null);

            if (searchText == null)
            {
                searchText = txtSearch.getText().toUpperCase();
            }

            // A NumberFormatException from the lookup or linking is caught below and reported as a
            // non-barcode search.
            ItemSku is = BarcodeFactory.itemSkuGetFromBarcode(searchText);        

            if (is == null)
            {
                is = BarcodeFactory.linkBarcodeToItemSku(this, user, searchText);
            }
            if (is != null)
            {     

                HBItem itemFromId = db.itemGetFromId(is.getItemId());
                String e = "";
                // Builds a warning for each inactive combination of SKU and item; when both are
                // active e stays empty and nothing is shown.
                if (itemFromId != null)
                {
                    if (!is.isActive() && !itemFromId.isActive())
                    {
                        e = itemFromId.getName() + "<br>" + is.getPackagingTypeWithQuantity() + "<br><br>This is not active in your inventory.";
                    }
                    else if (!is.isActive())
                    {
                        e = itemFromId.getName() + " is active,<br>but the Item Sku " + is.getPackagingTypeWithQuantity() + "is not active.";
                    }
                    else if ( !itemFromId.isActive())
                    {
                        e = itemFromId.getName() + " is not active,<br>but the Item Sku " + is.getPackagingTypeWithQuantity() + "is active.<br>This should never occur.";
                    }
                }
                if( e.length() > 0)
                {
                    Utils.showMessageWarning(this, e);
                }

                // The item is selected even after an inactivity warning; the warning only informs.
                setItem(itemFromId);

                if(itemFromId == null)
                {
                    JOptionPane.showMessageDialog(this, "Could not find an item with this barcode.");
                }
            }
            else
            {
                JOptionPane.showMessageDialog(this, "Could not find an item with this barcode.");
            }
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog(this, "Must only search for barcodes");
        }
    }

    /**
     * Central state switch: null resets every control, and a non-null item is either shown for
     * editing or sent to the adjustment dialog.
     */
    private void setItem(HBItem item)
    {
        this.item = item;

        if(item == null)
        {
            txtSearch.setText("");
            lblBrandName.setText("Scan a barcode");
            lblItemName.setText("");
            lblQOH.setText("");
            txtNewQOH.setText("");
            txtNewQOH.setVisible(false);
            btnViewItem.setEnabled(false);
            btnAdjustSelectedItemQOH.setEnabled(false);
            btnApply.setEnabled(false);

            // Returns focus to the search box so the next scan goes there.
            txtSearch.grabFocus();
            lblMasterSku.setVisible(false);
        }
        else
        {
            ItemSku is = item.getMasterSku();
            // When the item has no master SKU the label is left as it was.
            if(is != null)
            {
                lblMasterSku.setVisible(true);
                lblMasterSku.setText(true, "<center>Master Sku<br>" + is.getItemsPerSku() + " Items");
            }
                        
            // Items already counted are not edited here; the adjustment dialog opens instead and
            // the screen is reset afterwards.
            if(item.isInventoryComplete())
            {
                DialogInventoryManagementQuickAdjustment d = new DialogInventoryManagementQuickAdjustment( user, item, input );
                d.setLocationRelativeTo(this);
                d.setVisible(true);
                setItem(null);
            }
            else
            {
                lastBrand = item.getBrandId();
                // Looks the brand up in the cached brand map by the item's brand id.
                lblBrandName.setText(SMoKEMetaData.getBrands().get(item.getBrandId()).getName());
                lblItemName.setText(item.getName());
                lblQOH.setText(String.valueOf(item.getQOH()));
                txtNewQOH.setVisible(true);
                // Pre-fills the new QOH with the current QOH, so pressing Apply unchanged records
                // a difference of zero.
                txtNewQOH.setText(String.valueOf(item.getQOH()));
                txtNewQOH.grabFocus();
                btnViewItem.setEnabled(true);
                btnAdjustSelectedItemQOH.setEnabled(true);
                btnApply.setEnabled(true);
            }
        }
    }

    private void xxx()
    {
    }
    
    /**
     * Does nothing without a selected item, although the button is only enabled while one is
     * shown.
     */
    protected void adjustSelectedItemQOH()
    {
        if(item != null)
        {
            // Builds the per-SKU inventory numbers for the selected item, which the calculator
            // dialog edits.
            HBItemInventoryNumbers inv = HBItem.getInventoryObject( item );

            try
            {
                DialogItemSkuInventory d = new DialogItemSkuInventory(user, inv, true);
                d.setLocationRelativeTo(this);
                d.setVisible(true);

                // Only an update that returns a non-null QOH leads to a log line and a reset;
                // otherwise the item stays shown as it was.
                if(d.isUpdated())
                {
                    HBItemInventoryNumbers inventoryEntry = d.getItemSkuForInventory();
                    if(inventoryEntry != null)
                    {
                        Integer newQOH = inventoryEntry.getQOHUpdated();
                        if(newQOH != null)
                        {
                            txtNewQOH.setText(String.valueOf(newQOH));
                            LOGGER.info("Inventory updated for " + item.getItemName());
                            setItem(null);
                        }
                    }

                }
            }
            catch (ExceptionSmokeBasic e)
            {
                // Errors from the calculator dialog are shown to the user, and the current item
                // stays selected.
                Utils.showMessageError(e);
            }
        }
    }

    protected void viewItem()
    {
        try
        {
            // Opens details for the selected item's id; an ExceptionUser is only printed to the
            // stack trace.
            DialogItemDetails d = new DialogItemDetails(user, true, item.getItemId());
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        }
        catch (ExceptionUser e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Records the typed QOH for the selected item; the old value comes from the item object, not
     * from the label.
     */
    protected void applyInventory()
    {
        int qoh = item.getQOH();
        try
        {
            // Parsing happens before any database write, so bad input such as "9.5" only shows a
            // message and writes nothing.
            int newQOH = Integer.parseInt(txtNewQOH.getText().trim());
            // Example: an item at 12 with field text " 9 " gives newQOH 9 and diff -3.
            int diff = newQOH - qoh;

            Inventory inventory = new Inventory(user.getId(), "[QUICK ADJUST 1 - BATCH REASON - " + input );
            // The header is saved first because its id is needed for the entry below; each apply
            // saves a new header.
            inventory.updateOrInsert(db);
            
            // Flagging the item complete means a later scan of it opens the adjustment dialog
            // instead of this editor.
            db.itemSetInventoryComplete(item.getItemId());
            
            InventoryEntry ie = new InventoryEntry(null, item.getId(), inventory.getId(), qoh, newQOH, diff);
            ie.updateOrInsert(SmokeUtils.getDB());
            
            LOGGER.info("Inventory updated for " + item.getItemName());
            // Resets the screen for the next scan once the entry is saved.
            setItem(null);
        }
        catch (NumberFormatException e)
        {
            JOptionPane.showMessageDialog(this, "QOH must be a number with no decimals");
        }
    }
}
