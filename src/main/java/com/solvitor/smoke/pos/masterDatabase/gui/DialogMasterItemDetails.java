/*
 * Shows one MasterItem in a dialog, lets the user edit it, and writes the changes to the global
 * database. The constructor always runs buildGUI, which places every component by absolute bounds
 * and wires the buttons. Only with a non-null user does it go on to buildTables, setupGUI and
 * loadItemDetails, and that order matters: the tables and the filled combo boxes must exist before
 * loadItemDetails puts the item's values into them. On Save, saveItem calls updateItem to copy the
 * fields back into the shared item field and then calls updateOrInsert. Cancel runs close, which
 * clears that field.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCountry;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterMetaData;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Passes itself as the CallbackHBTable to each country table's metadata in buildTables, so table
 * events from all four tables come back to the doSomething methods at the end of the class.
 */
public class DialogMasterItemDetails extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField
{
    private static final long		serialVersionUID		= -773201235011696980L;
    /**
     * The item being edited, which loadItemDetails reads and updateItem writes into. close() sets
     * it to null, but a successful save closes through super.close(), so getMasterItem returns the
     * saved item after Save and null after Cancel.
     */
    private MasterItem				item					= null;
    
    private HBPanel					contentPane;
    /**
     * Holds length, ring gauge, strength, body and the four country lists, below the item details
     * panel.
     */
    private HBPanel					panelProductTypeDetails	= new HBPanel("Item Meta Data", true, true);
    /**
     * Takes Double values from 0 to 1000, in the same constructor form as the barcode fields.
     */
    private HBTextField				txtLength				= new HBTextField("Length", Double.valueOf(0), Double.valueOf(1000), false, false, true);
    /**
     * Takes Integer values from 0 to 200.
     */
    private HBTextField				txtRingGauge			= new HBTextField("Ring Gauge", Integer.valueOf(0), Integer.valueOf(200), false, false, true);
    private HBButton				btnChangeBrand			= new HBButton("Change", 2);
    private JComboBox<CigarStrength>	cboStrength;
    private JComboBox<CigarBody>	cboBody;
    private HBTextField				txtName;
    /**
     * Takes Double values from 0.01 up, with no upper bound, and is written back only when edited
     * (see updateItem).
     */
    private HBTextField				txtBoxCost				= new HBTextField("Box Cost", Double.valueOf(.01), null, true, false, true);
    /**
     * Takes Integer values from 1 up, with no upper bound, and is written back only when edited.
     */
    private HBTextField				txtItemsPerBox			= new HBTextField("Items Per Box", Integer.valueOf(1), null, true, false, true);
    /**
     * Both barcode fields take Long values starting at 1, with no upper bound; an edited barcode
     * that is not one stops the save instead of clearing the item's barcode.
     */
    private HBTextField				txtBoxBarcode			= new HBTextField("Box Barcode", Long.valueOf(1), null, false, false, true);
    private HBTextField				txtSingleBarcode		= new HBTextField("Single Barcode", Long.valueOf(1), null, false, false, true);
    /**
     * The four country tables share one shape (Country MDI_BASIC metadata) and are created in
     * buildTables, not here, so they stay null when the constructor gets a null user.
     */
    private HBTable					tableCountry;
    private HBTable					tableWrapper;
    private HBTable					tableFiller;
    private HBTable					tableBinder;
    private HBButton				btnCancel;
    private HBButton				btnSave					= new HBButton("Save");
    private HBLabel					lblReceiptName			= new HBLabel("");
    private JTextField				txtCompanySku			= new JTextField();
    /**
     * Read-only, so the brand reaches and leaves the dialog only through MasterBrand: setBrand
     * writes it with setToTextBox and getBrandId reads it back with validate.
     */
    private JTextField				txtBrand;
    private HBButton btnAddCountry;
    private HBButton btnRemoveCountry;
    /**
     * The scroll panes are created at field initialization so buildGUI can place them before
     * buildTables exists to put a table inside each one.
     */
    private JScrollPane spBinder = new JScrollPane();
    private JScrollPane spFiller = new JScrollPane();
    private JScrollPane spWrapper = new JScrollPane();
    private JScrollPane spCountry = new JScrollPane();
    private HBButton btnRemoveBinder;
    private HBButton btnAddBinder;
    private HBButton btnAddFiller;
    private HBButton btnRemoveFiller;
    private HBButton btnAddWrapper;
    private HBButton btnRemoveWrapper;
    
    /**
     * With a null user only the layout is built. No tables are created, the combos stay empty and
     * no item data is loaded.
     */
    public DialogMasterItemDetails(HBUser user, MasterItem item)
    {
        super(user);
        this.item = item;
        
        // Layout comes first because buildTables fills scroll panes that buildGUI has already
        // placed, and loadItemDetails needs the combos that setupGUI fills.
        buildGUI();
        if (user != null)
        {
            buildTables();
            setupGUI();
            loadItemDetails();
            setupListeners();
        }

        Utils.setDefaultCursor(this);
    }
    
    private void buildTables()
    {
        // Each table gets its own metadata instance, built with this dialog as the callback, so
        // the four lists are independent even though they hold the same Country type.
        tableCountry = new HBTable(Country.getMetaData(user, this, Country.MDI_BASIC));
        spCountry.setViewportView(tableCountry);

        tableWrapper = new HBTable(Country.getMetaData(user, this, Country.MDI_BASIC));
        spWrapper.setViewportView(tableWrapper);

        tableBinder = new HBTable(Country.getMetaData(user, this, Country.MDI_BASIC));
        spBinder.setViewportView(tableBinder);

        tableFiller = new HBTable(Country.getMetaData(user, this, Country.MDI_BASIC));
        spFiller.setViewportView(tableFiller);
    }
    
    /**
     * The content pane and both panels use a null layout, so each component sits at fixed pixel
     * bounds. Moving or resizing one means checking its neighbours by hand, since nothing reflows.
     */
    private void buildGUI()
    {
        setBounds(1, 1, 715, 1000);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        contentPane.setLayout(null);
        
        HBPanel pDetails = new HBPanel("Item Details", true, true);
        pDetails.setBounds(15, 14, 662, 296);
        contentPane.add(pDetails);
        pDetails.setLayout(null);
        
        HBLabel lblName = new HBLabel(true, true, "Full<br>Name");
        lblName.setVerticalAlignment(SwingConstants.TOP);
        lblName.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblName.setBounds(10, 50, 36, 25);
        pDetails.add(lblName);
        lblName.setHorizontalAlignment(HBLabel.RIGHT);
        
        HBLabel lblBrand = new HBLabel("Brand");
        lblBrand.setVerticalAlignment(SwingConstants.TOP);
        lblBrand.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblBrand.setBounds(10, 20, 36, 25);
        pDetails.add(lblBrand);
        lblBrand.setHorizontalAlignment(HBLabel.RIGHT);
        
        txtName = new HBTextField(null, "Item Name", 1, true, false, true);
        txtName.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtName.setBounds(52, 50, 598, 25);
        pDetails.add(txtName);
        txtName.setColumns(10);
        
        lblReceiptName.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblReceiptName.setHorizontalAlignment(SwingConstants.LEFT);
        lblReceiptName.setBounds(302, 80, 234, 25);
        pDetails.add(lblReceiptName);
        
        txtBrand = new JTextField();
        txtBrand.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtBrand.setEditable(false);
        txtBrand.setColumns(10);
        txtBrand.setBounds(52, 20, 240, 25);
        pDetails.add(txtBrand);
        
        btnChangeBrand.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnChangeBrand.setBackground(SystemColor.activeCaption);
        // The brand cannot be edited in txtBrand itself, so this button is the only path offered
        // for changing it.
        btnChangeBrand.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                changeBrand();
            }
        });
        btnChangeBrand.setBounds(302, 20, 85, 25);
        pDetails.add(btnChangeBrand);
        
        HBLabel lblBoxCost = new HBLabel(true, true, "Short<br>Name");
        lblBoxCost.setVerticalAlignment(SwingConstants.TOP);
        lblBoxCost.setHorizontalAlignment(SwingConstants.RIGHT);
        lblBoxCost.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblBoxCost.setBounds(10, 149, 36, 25);
        pDetails.add(lblBoxCost);
        
        txtBoxCost.setFont(new Font("Consolas", Font.PLAIN, 14));
        txtBoxCost.setColumns(18);
        txtBoxCost.setBounds(52, 149, 240, 25);
        pDetails.add(txtBoxCost);
        
        HBLabel lblItemsPerBox = new HBLabel(true, true, "Short<br>Name");
        lblItemsPerBox.setVerticalAlignment(SwingConstants.TOP);
        lblItemsPerBox.setHorizontalAlignment(SwingConstants.RIGHT);
        lblItemsPerBox.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblItemsPerBox.setBounds(10, 185, 36, 25);
        pDetails.add(lblItemsPerBox);
        
        txtItemsPerBox.setFont(new Font("Consolas", Font.PLAIN, 14));
        txtItemsPerBox.setColumns(18);
        txtItemsPerBox.setBounds(52, 185, 240, 25);
        pDetails.add(txtItemsPerBox);
        
        HBLabel lblBoxBarcode = new HBLabel(true, true, "Short<br>Name");
        lblBoxBarcode.setVerticalAlignment(SwingConstants.TOP);
        lblBoxBarcode.setHorizontalAlignment(SwingConstants.RIGHT);
        lblBoxBarcode.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblBoxBarcode.setBounds(10, 221, 36, 25);
        pDetails.add(lblBoxBarcode);
        
        txtBoxBarcode.setFont(new Font("Consolas", Font.PLAIN, 14));
        txtBoxBarcode.setColumns(18);
        txtBoxBarcode.setBounds(52, 221, 240, 25);
        pDetails.add(txtBoxBarcode);
        
        HBLabel lblSingleBarcode = new HBLabel(true, true, "Short<br>Name");
        lblSingleBarcode.setVerticalAlignment(SwingConstants.TOP);
        lblSingleBarcode.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSingleBarcode.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblSingleBarcode.setBounds(10, 257, 36, 25);
        pDetails.add(lblSingleBarcode);
        
        txtSingleBarcode.setFont(new Font("Consolas", Font.PLAIN, 14));
        txtSingleBarcode.setColumns(18);
        txtSingleBarcode.setBounds(52, 257, 240, 25);
        pDetails.add(txtSingleBarcode);

        btnSave.setFont(new Font("Tahoma", Font.PLAIN, 29));
        // Passing true makes a successful save close the dialog. A failed save leaves it open with
        // the user's input in place.
        btnSave.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                saveItem(true);
            }
        });
        
        btnSave.setBounds(313, 714, 177, 81);
        contentPane.add(btnSave);
        Utils.setDefaultButton(btnSave);
        
        btnCancel = new HBButton("Cancel");
        btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 29));
        // Cancel goes through close(), so the item reference is dropped and getMasterItem returns
        // null afterwards.
        btnCancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                close();
            }
        });
        btnCancel.setBounds(500, 714, 177, 81);
        contentPane.add(btnCancel);
        
        panelProductTypeDetails.setLayout(null);
        panelProductTypeDetails.setBounds(15, 319, 662, 384);
        contentPane.add(panelProductTypeDetails);
        
        HBLabel lblLength = new HBLabel("Length");
        lblLength.setVerticalAlignment(SwingConstants.TOP);
        lblLength.setBounds(21, 26, 46, 14);
        panelProductTypeDetails.add(lblLength);
        lblLength.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblLength.setHorizontalAlignment(HBLabel.RIGHT);

        txtLength.setBounds(77, 26, 93, 25);
        panelProductTypeDetails.add(txtLength);
        txtLength.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtLength.setColumns(10);
        txtLength.addFocusListener(new SelectAllTextFocusAdapter(txtLength));

        txtRingGauge.setBounds(233, 26, 93, 25);
        panelProductTypeDetails.add(txtRingGauge);
        txtRingGauge.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtRingGauge.setColumns(10);
        txtRingGauge.addFocusListener(new SelectAllTextFocusAdapter(txtRingGauge));
        
        HBLabel lblRingGauge = new HBLabel(true, true, "Ring<br>Gauge");
        lblRingGauge.setVerticalAlignment(SwingConstants.TOP);
        lblRingGauge.setBounds(173, 26, 46, 32);
        panelProductTypeDetails.add(lblRingGauge);
        lblRingGauge.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblRingGauge.setHorizontalAlignment(HBLabel.RIGHT);
        
        cboBody = new JComboBox<>();
        cboBody.setBounds(77, 100, 249, 25);
        panelProductTypeDetails.add(cboBody);
        cboBody.setFont(new Font("Tahoma", Font.PLAIN, 14));
        
        HBLabel lblShape = new HBLabel("Shape");
        lblShape.setVerticalAlignment(SwingConstants.TOP);
        lblShape.setBounds(339, 100, 46, 14);
        panelProductTypeDetails.add(lblShape);
        lblShape.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblShape.setHorizontalAlignment(HBLabel.RIGHT);
        
        HBLabel lblBody = new HBLabel("Body");
        lblBody.setVerticalAlignment(SwingConstants.TOP);
        lblBody.setBounds(21, 100, 46, 14);
        panelProductTypeDetails.add(lblBody);
        lblBody.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblBody.setHorizontalAlignment(HBLabel.RIGHT);
        
        HBLabel lblCountry = new HBLabel("Country");
        lblCountry.setBounds(17, 138, 60, 14);
        panelProductTypeDetails.add(lblCountry);
        lblCountry.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblCountry.setHorizontalAlignment(HBLabel.LEFT);
        
        HBLabel lblWrapper = new HBLabel("Wrapper");
        lblWrapper.setBounds(339, 138, 61, 14);
        panelProductTypeDetails.add(lblWrapper);
        lblWrapper.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblWrapper.setHorizontalAlignment(HBLabel.LEFT);
        
        HBLabel lblBinder = new HBLabel("Binder");
        lblBinder.setBounds(17, 260, 46, 14);
        panelProductTypeDetails.add(lblBinder);
        lblBinder.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblBinder.setHorizontalAlignment(HBLabel.LEFT);
        
        HBLabel lblFiller = new HBLabel("Filler");
        lblFiller.setBounds(339, 260, 64, 14);
        panelProductTypeDetails.add(lblFiller);
        lblFiller.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblFiller.setHorizontalAlignment(HBLabel.LEFT);
        
        btnAddCountry = new HBButton("+");
        btnAddCountry.setBounds(270, 154, 56, 46);
        panelProductTypeDetails.add(btnAddCountry);
        // Each table has its own add and remove pair. The type string is used only in the
        // duplicate message, so one country may appear in several tables but only once in any
        // single table.
        btnAddCountry.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		addCountry("Origin", tableCountry);
        	}
        });
        btnAddCountry.setFont(new Font("Tahoma", Font.BOLD, 26));
        
        btnRemoveCountry = new HBButton("-");
        btnRemoveCountry.setBounds(270, 203, 56, 46);
        panelProductTypeDetails.add(btnRemoveCountry);
        btnRemoveCountry.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		removeCountry(tableCountry);
        	}
        });
        btnRemoveCountry.setFont(new Font("Tahoma", Font.BOLD, 26));
        // The four lists sit in a 2x2 grid: origin and wrapper in the top row at y 154, binder and
        // filler in the bottom row at y 275, each with its buttons to the right.
        spCountry.setBounds(17, 154, 243, 95);
        
        panelProductTypeDetails.add(spCountry);
        spWrapper.setBounds(336, 154, 243, 95);
        
        panelProductTypeDetails.add(spWrapper);
        spFiller.setBounds(336, 275, 243, 95);
        
        panelProductTypeDetails.add(spFiller);
        spBinder.setBounds(17, 275, 243, 95);
        
        panelProductTypeDetails.add(spBinder);
        
        btnRemoveBinder = new HBButton("-");
        btnRemoveBinder.setBounds(270, 324, 56, 46);
        panelProductTypeDetails.add(btnRemoveBinder);
        btnRemoveBinder.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		removeCountry(tableBinder);
        	}
        });
        btnRemoveBinder.setFont(new Font("Tahoma", Font.BOLD, 26));
        
        btnAddBinder = new HBButton("+");
        btnAddBinder.setBounds(270, 275, 56, 46);
        panelProductTypeDetails.add(btnAddBinder);
        btnAddBinder.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		addCountry("Binder", tableBinder);
        	}
        });
        btnAddBinder.setFont(new Font("Tahoma", Font.BOLD, 26));
        
        btnAddFiller = new HBButton("+");
        btnAddFiller.setBounds(588, 275, 56, 46);
        panelProductTypeDetails.add(btnAddFiller);
        btnAddFiller.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		addCountry("Filler", tableFiller);
        	}
        });
        btnAddFiller.setFont(new Font("Tahoma", Font.BOLD, 26));
        
        btnRemoveFiller = new HBButton("-");
        btnRemoveFiller.setBounds(589, 324, 56, 46);
        panelProductTypeDetails.add(btnRemoveFiller);
        btnRemoveFiller.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		removeCountry(tableFiller);
        	}
        });
        btnRemoveFiller.setFont(new Font("Tahoma", Font.BOLD, 26));
        
        btnAddWrapper = new HBButton("+");
        btnAddWrapper.setBounds(588, 154, 56, 46);
        panelProductTypeDetails.add(btnAddWrapper);
        btnAddWrapper.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		addCountry("Wrapper", tableWrapper);
        	}
        });
        btnAddWrapper.setFont(new Font("Tahoma", Font.BOLD, 26));
        
        btnRemoveWrapper = new HBButton("-");
        btnRemoveWrapper.setBounds(588, 203, 56, 46);
        panelProductTypeDetails.add(btnRemoveWrapper);
        btnRemoveWrapper.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		removeCountry(tableWrapper);
        	}
        });
        btnRemoveWrapper.setFont(new Font("Tahoma", Font.BOLD, 26));
        
        HBLabel lblStrength = new HBLabel("Strength");
        lblStrength.setVerticalAlignment(SwingConstants.TOP);
        lblStrength.setBounds(7, 62, 61, 14);
        panelProductTypeDetails.add(lblStrength);
        lblStrength.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblStrength.setHorizontalAlignment(HBLabel.RIGHT);
        
        cboStrength = new JComboBox<>();
        cboStrength.setBounds(77, 62, 249, 25);
        panelProductTypeDetails.add(cboStrength);
        cboStrength.setFont(new Font("Tahoma", Font.PLAIN, 14));
    }
    
    private Integer getBrandId() throws ExceptionSaveProblem
    {
        // Any ExceptionSaveProblem from MasterBrand.validate is not caught here. It passes through
        // updateItem to the catch in saveItem, which shows it.
        return MasterBrand.validate(txtBrand);
    }
    
    /**
     * Errors from setToTextBox are shown to the user rather than rethrown, so loadItemDetails
     * carries on filling the other fields when the brand cannot be shown.
     */
    private void setBrand(MasterBrand b)
    {
        Integer brandId = null;
        try
        {
            brandId = MasterBrand.setToTextBox(txtBrand, b);
        } catch (ExceptionSaveProblem e)
        {
            Utils.showMessageError(e);
        }
    }
    
    private void setupGUI()
    {
        // Entries are added in the iteration order of the values() collections from SMoKEMetaData.
        // Whatever comes first becomes index 0, which loadItemDetails selects for items with no
        // strength or body and which updateItem treats as "unchanged".
        Collection<CigarStrength> strengths = SMoKEMetaData.getStrengths().values();
        for (CigarStrength strength : strengths)
        {
            cboStrength.addItem(strength);
        }
        Collection<CigarBody> bodies = SMoKEMetaData.getBodies().values();
        for (CigarBody body : bodies)
        {
            cboBody.addItem(body);
        }
    }
    
    private void setupListeners()
    {
    }
    
    /**
     * Only hides the dialog. Unlike close(), it leaves the item field set.
     */
    protected void closeImmediately()
    {
        setVisible(false);
    }
    
    protected void removeCountry(HBTable table)
    {
        // getSelectedRow gives -1 when nothing is selected, which shows the message instead of
        // removing a row.
        int row = table.getSelectedRow();
        if (row < 0)
            JOptionPane.showMessageDialog(this, "Must select a row.");
        else 
            table.removeSelectedRow();
    }

    protected void addCountry(String type, HBTable table)
    {
        // The chosen country is read with getCountry() right after setVisible returns, and a null
        // result means nothing was picked, so the table is left as it was.
        DialogCountry d = new DialogCountry(user, true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        Country c = d.getCountry();
        if (c != null)
        {
            boolean exists = false;
            // Duplicates are matched by Country id with equals, not by object identity. For
            // example, if the table holds ids 5 and 7 and the user picks 7, the message is shown
            // and no row is added.
            for (int i = 0; i < table.getRowCount(); i++)
            {
                Country country = (Country) table.getObject(i);
                if (country.getId().equals(c.getId()))
                    exists = true;
            }
            if (exists)
                JOptionPane.showMessageDialog(this, "Country already exists as a " + type + " for this item.");
            else
                table.addRow(c);
        }
    }
    
    @Override
    protected void close()
    {
        // item is cleared before the window closes, so a caller reading getMasterItem after Cancel
        // or Escape gets null.
        boolean closeWindow = true;
        
        item = null;
        if (closeWindow)
            super.close();
    }
    
    protected void changeBrand()
    {
        Utils.showMessageError("Not ready yet! ERR-B5326");
    }
    
    protected boolean saveItem(boolean closeWhenDone)
    {
        // Delegates with a null view argument.
        return saveItem(closeWhenDone, null);
    }
    
    protected boolean saveItem(boolean closeWhenDone, String itemSkuViewToLoad)
    {
        boolean saved = false;
        try
        {
            // Any ExceptionSaveProblem from updateItem skips the database write entirely, and the
            // catch below shows its message.
            if (updateItem())
            {
                boolean success = false;
                // A non-null result from updateOrInsert against the global database counts as a
                // successful write.
                success = (null != item.updateOrInsert(SmokeUtils.getDatabaseGlobal()));
                
                if (success)
                {
                    saved = true;
                    if (closeWhenDone)
                        super.close();
                }
                else
                    JOptionPane.showMessageDialog(this, "Item failed to save.",
                                                  "Item Not Saved!",
                                                  JOptionPane.ERROR_MESSAGE);
            }
            else
                JOptionPane.showMessageDialog(this, "Item failed to save.",
                                              "Item Not Saved!",
                                              JOptionPane.ERROR_MESSAGE);
        } catch (ExceptionSaveProblem e)
        {
            // Save problems are shown and the method returns false, leaving the dialog open for
            // correction.
            Utils.showMessageError(e);
        }
        return saved;
    }
    
    /**
     * Copies the field values into the item and returns true; every failure arrives as
     * ExceptionSaveProblem. Steps run in order and stop at the first failure. A valid name may
     * already be set on the item when a later brand, box cost, items per box, barcode, length or
     * ring gauge check throws.
     */
    private boolean updateItem() throws ExceptionSaveProblem
    {
        // Resets the red marking from any earlier failed attempt before validating again.
        txtName.setBackground(Color.WHITE);
        txtBrand.setBackground(Color.WHITE);
        
        String name = txtName.validateString();
        // When validateString gives null, the item keeps its current name and the other steps
        // still run.
        if (name != null)
        {
            // For example, "Corona, Box" turns the field red and stops the save before the brand
            // or any later value is touched.
            if (name.contains(";") || name.contains(","))
            {
                txtName.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Names cannot have a semicolon or comma.");
            } else
                item.setName(name);
        }
        
        Integer brandId = getBrandId();
        item.setBrandId(brandId);
        
        // Box cost, items per box and the barcodes go back only when their text was changed, so a
        // required field the item has no value for still saves as long as it is left alone.
        if (edited(txtBoxCost, item.getItemCost()))
            item.setItemCost(txtBoxCost.validateDouble());
        if (edited(txtItemsPerBox, item.getItemsPerSku()))
            item.setItemsPerSku(txtItemsPerBox.validateInteger());
        if (edited(txtBoxBarcode, item.getManfBarcode()))
            item.setManfBarcode(txtBoxBarcode.validateLong());
        if (edited(txtSingleBarcode, item.getManfBarcodeSingle()))
            item.setManfBarcodeSingle(txtSingleBarcode.validateLong());
        
        // Length and ring gauge are validated and written on every save, whether or not their text
        // changed.
        Double length = txtLength.validateDouble();
        item.setLength(length);
        
        item.setRingGauge(txtRingGauge.validateInteger());
        
        // Strength and body go back only when another entry was chosen, so an item without them
        // does not take on the first entry that loadItemDetails shows.
        CigarStrength strength = (CigarStrength) cboStrength.getSelectedItem();
        // For example, if the item has no strength and index 0 is still selected, nothing is
        // written. Picking index 2 writes that strength. An item that already has a strength takes
        // any other selection, including index 0. Because the combo never holds null, a stored
        // strength can be changed but not cleared here.
        if (strength != null && !strength.equals(item.getStrength()) && (item.getStrength() != null || cboStrength.getSelectedIndex() != 0))
            item.setMetaDataInteger(MasterMetaData.STRENGTH, strength.getId(), true);
        CigarBody body = (CigarBody) cboBody.getSelectedItem();
        // Follows the same rule as strength, applied to the body combo and BODY metadata.
        if (body != null && !body.equals(item.getBody()) && (item.getBody() != null || cboBody.getSelectedIndex() != 0))
            item.setMetaDataInteger(MasterMetaData.BODY, body.getId(), true);
        
        // The four country tables replace the item's origin, wrapper, binder and filler entries,
        // and updateOrInsert writes them with the rest of its metadata.
        HBTable[] countryTables = { tableCountry, tableWrapper, tableBinder, tableFiller };
        // Removing through the values() view drops every entry whose id lies in the inclusive
        // range from COUNTRY_ORIGIN to COUNTRY_FILLER. Rows the user removed are therefore gone
        // even when a table ends up empty.
        item.getMetaData().values().removeIf(md -> md.getMetaDataId() >= MasterMetaData.COUNTRY_ORIGIN && md.getMetaDataId() <= MasterMetaData.COUNTRY_FILLER);
        for (int t = 0; t < countryTables.length; t++)
            item.setMetaDataInteger(MasterMetaData.COUNTRY_ORIGIN + t, getCountries(countryTables[t]), false);
        
        return true;
    }
    
    /**
     * True when the field no longer shows the text that loadItemDetails gave it for this value.
     */
    private static boolean edited(HBTextField field, Object loaded)
    {
        // Compares against the value's toString(), or "" for null, so it relies on setObject
        // having shown that same text. For example, loaded null with the field left empty counts
        // as not edited, and loaded 24 with "25" typed counts as edited.
        return !field.getText().equals(loaded == null ? "" : loaded.toString());
    }
    
	private LinkedList<Integer> getCountries(HBTable table)
    {
    	// Ids are collected in table row order, and an empty table gives an empty list.
    	LinkedList<Integer> countries = new LinkedList<>();
        for (int i = 0; i < table.getRowCount(); i++)
        {
            Country country = (Country) table.getObject(i);
            countries.add(country.getId());
        }
		return countries;
	}

	protected void loadItemDetails()
    {
        // Needs item non-null and, as the constructor arranges, tables already built and combos
        // already filled.
        LOGGER.info("Loading Item - " + item.getName() + " [" + item.getId() + "]");
        setTitle("Master Item Details - " + item.getName() + " [" + item.getId() + "]");
        txtName.setText(item.getName());
        setBrand(item.getMasterBrand());
        // These setObject calls produce the text that edited() later compares against to decide
        // whether updateItem writes the value back.
        txtBoxBarcode.setObject(item.getManfBarcode());
        txtSingleBarcode.setObject(item.getManfBarcodeSingle());
        txtItemsPerBox.setObject(item.getItemsPerSku());
        txtBoxCost.setObject(item.getItemCost());
        
        txtLength.setObject(item.getLength());
        txtRingGauge.setObject(item.getRingGauge());
        
        CigarStrength cStrength = item.getStrength();
        // With no stored strength, index 0 is shown, and updateItem then leaves the item without
        // one unless the user picks another entry. On an empty combo, JComboBox throws
        // IllegalArgumentException for index 0, so setupGUI must have added entries first.
        if (cStrength != null)
            cboStrength.setSelectedItem(cStrength);
        else
            cboStrength.setSelectedIndex(0);
        
        CigarBody cBody = item.getBody();
        // Follows the same rule as strength, for body.
        if (cBody != null)
            cboBody.setSelectedItem(cBody);
        else
            cboBody.setSelectedIndex(0);
        
        // Each table is cleared before rows are added, so calling loadItemDetails again shows the
        // item's countries once rather than appending them again.
        tableCountry.clear();
        for (Country c : item.getCountryOrigin()) 
        	tableCountry.addRow(c);
        
        tableWrapper.clear();
        for (Country c : item.getCountryWrapper()) 
        	tableWrapper.addRow(c);
        
        tableBinder.clear();
        for (Country c : item.getCountryBinder())
        	tableBinder.addRow(c);
        
        tableFiller.clear();
        for (Country c : item.getCountryFiller())
        	tableFiller.addRow(c);
    }
    
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
    {
        
    }
    
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
        
    }
    
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
        
    }
    
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
        
    }
    
    @Override
    public void valueUpdated(int id, Object newValue, boolean inputValid)
    {
        
    }
    
    /**
     * Returns the edited item after Save, or null after close() has run.
     */
    public MasterItem getMasterItem()
    {
        return item;
    }
}
