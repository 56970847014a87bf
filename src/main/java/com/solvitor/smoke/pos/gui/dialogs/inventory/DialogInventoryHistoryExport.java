/*
 * Shows an options dialog for exporting inventory history between two timestamps, optionally for a
 * single item, and then starts the export with a progress dialog. The constructor stores its
 * inputs, lays out every component with absolute bounds, then wires the radio groups, sets default
 * selections and fills in the header text. One shared listener on the sort and consolidation
 * groups keeps the timestamp warning and the zero-entries panel in step with those two choices. On
 * save, every selection and the tag filter are read, logged and passed, together with the table's
 * rows, to a TaskInventoryHistoryExport that runs inside a DialogProgressBar.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBCheckboxGroup;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskInventoryHistoryExport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable so it can be handed to table code as a callback, but every callback
 * body below is empty.
 */
public class DialogInventoryHistoryExport extends SMoKEDialogWithEscape implements CallbackHBTable
{
    
    private static final long serialVersionUID = -2646151801610873832L;
    
    /**
     * Root container with a null layout, so every child is placed through setBounds and the dialog
     * does no automatic resizing.
     */
    private final HBPanel contentPanel = new HBPanel(new Object());
    
    /**
     * Source rows for the export; save passes tableData.getObjects() to the task, so this must be
     * non-null by the time save runs.
     */
    private HBTable       tableData = null;
    /**
     * Range bounds shown in the header and passed to the task; setupGUI calls getMillis on both,
     * so a null start or end fails while the dialog is being built.
     */
    private DateTime      start     = null;
    private DateTime      end       = null;
    /**
     * Optional item filter; when null, the header shows only the date range and the task receives
     * null.
     */
    private Integer       itemId    = null;
    private HBLabel       lblName   = new HBLabel("Export Entries showing the...");
    
    private HBCheckBox cbInventoryDecreased                 = new HBCheckBox("Inventory was Decreased");
    private HBCheckBox cbInventoryIncreased                 = new HBCheckBox("Inventory was Increased");
    private HBCheckBox cbInventoryNoChange                  = new HBCheckBox("Inventory was not Changed");
    private HBRadioButton rdConsolidateNo                   = new HBRadioButton("Leave all individual entries for Item");
    private HBRadioButton rdConsolidateYes                  = new HBRadioButton("Consolidate all entries for an item into one entry");
    /**
     * Constructed already selected, but setupGUI later makes rdSortName the default in groupSort.
     */
    private HBRadioButton rdSortTimestamp                   = new HBRadioButton(true,"Inventory Entry Timestamp");
    private HBRadioButton rdSortName                        = new HBRadioButton("Item Name");
    private HBRadioButton rdHideEstimatedValue              = new HBRadioButton("Hide Estimated Value");
    private HBRadioButton rdShowEstimatedValue              = new HBRadioButton("Show Estimated Value");
    private HBRadioButton rdHideZeroEntries                 = new HBRadioButton("Hide Estimated Value");
    private HBRadioButton rdShowZeroEntries                 = new HBRadioButton("Show Estimated Value");
    private HBCheckboxGroup groupChange                     = new HBCheckboxGroup();
    private HBButtonGroupForRadioButton groupConsolidate    = new HBButtonGroupForRadioButton();
    private HBButtonGroupForRadioButton groupSort           = new HBButtonGroupForRadioButton();
    private HBButtonGroupForRadioButton groupEstimatedValue = new HBButtonGroupForRadioButton();
    private HBButtonGroupForRadioButton groupZeroEntries    = new HBButtonGroupForRadioButton();
    /**
     * Shown only while consolidation and timestamp sorting are both selected, as decided in
     * timestampAndConsolidatedClicked.
     */
    private HBLabel lblTimestampSortWithConsolidatedWarning = new HBLabel(true,"Results may seem odd if you combine consolidation with timestamp ordering. We use the earliest timestamp on that item when sorting.");
    
    private HBPanel panelExport = new HBPanel("What Entries to Export?",true,false);
    private HBPanel panelConsolidated = new HBPanel("Consolidation",true,false);
    private HBPanel panelEstimatedValue  = new HBPanel("Estimated Value",true,false);
    private HBPanel panelZeroEntries = new HBPanel("Zero Entries",true,false);
    /**
     * Placeholder text that setupGUI overwrites with the real date range and item name.
     */
    private HBLabel lblDetails = new HBLabel(true,"<center>05-25-2021 01:34:21 AM - 05-25-2022 01:34:21 AM<br>ZEUS Rboajgy");
    
    /**
     * Shared by every button in the sort and consolidation groups, so any change to either choice
     * re-evaluates the warning and the zero-entries panel.
     */
    private ActionListener al = new ActionListener(){
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            timestampAndConsolidatedClicked();
        }
        
    };
    
    /**
     * Created in buildGUI rather than here because its constructor needs user, which exists only
     * after super(user) has run.
     */
    private PanelTag panelTag              = null;
    
    /**
     * The order matters: buildGUI must create panelTag and place the components before setupGUI
     * groups and selects them, and the final call syncs the warning with the defaults. With
     * consolidation on and sort by name, the warning starts hidden.
     */
    public DialogInventoryHistoryExport(HBUser user, HBTable tableData, DateTime start, DateTime end, Integer itemId){
        super(user);
        
        this.tableData = tableData;
        this.start     = start;
        this.end       = end;
        this.itemId    = itemId;
        
        buildGUI();
        setupGUI();
        
        timestampAndConsolidatedClicked();
        
    }
    
    /**
     * Radio buttons only become mutually exclusive once they are added to their group, so the
     * default selections must come after the add calls.
     */
    private void setupGUI(){
        
        groupChange.add(cbInventoryIncreased);
        groupChange.add(cbInventoryDecreased);
        groupChange.add(cbInventoryNoChange);
        groupSort.add(rdSortName);
        groupSort.add(rdSortTimestamp);
        groupConsolidate.add(rdConsolidateNo);
        groupConsolidate.add(rdConsolidateYes);
        groupEstimatedValue.add(rdShowEstimatedValue);
        groupEstimatedValue.add(rdHideEstimatedValue);
        groupZeroEntries.add(rdHideZeroEntries);
        groupZeroEntries.add(rdShowZeroEntries);
        
        // Default filter exports increases and decreases but leaves out unchanged entries.
        cbInventoryIncreased.setSelected(true);
        cbInventoryDecreased.setSelected(true);
        groupSort.setSelectedButton(rdSortName);
        groupConsolidate.setSelectedButton(rdConsolidateYes);
        groupEstimatedValue.setSelectedButton(rdShowEstimatedValue);
        groupZeroEntries.setSelectedButton(rdHideZeroEntries);
        
        // Only these two groups get the listener; changing the estimated-value or zero-entry
        // choice has no effect on the warning.
        groupSort.addActionListenerToAll(al);
        groupConsolidate.addActionListenerToAll(al);
        
        // Builds the HTML header, for example "<center>[start] - [end]", and appends "<br>" plus
        // the item name looked up in the database only when itemId is set.
        String s = "<center>"+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(start.getMillis())+" - "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(end.getMillis());
        if(itemId!=null){
            s=s+"<br>"+SmokeUtils.getDB().getItemName(itemId, false);
        }
        lblDetails.setText(true, s);
        lblDetails.setFontColorToSolvitorBAEPrimary();
        
    }
    
    /**
     * Coordinates assume the fixed 1001 by 787 dialog size, so resizing any panel means moving its
     * neighbours by hand.
     */
    private void buildGUI(){
        
        setTitle("Inventory History Report Export");
        setBounds(100, 100, 1001, 787);
        contentPanel.setLayout(null);
        setContentPane(contentPanel);
        
        HBButton btnSave        = new HBButton("Save");
        btnSave.setFontSize(24);
        btnSave.setBounds(497, 647, 467, 73);
        contentPanel.add(btnSave);
        btnSave.addActionListener(new ActionListener() {
            
            @Override public void actionPerformed(ActionEvent e) { save(); }
            
        });
        // Makes Enter trigger save from anywhere in the dialog.
        getRootPane().setDefaultButton(btnSave);
        
        HBButton btnCancel        = new HBButton("Cancel");
        btnCancel.setFontSize(24);
        btnCancel.setBounds(21, 647, 466, 73);
        contentPanel.add(btnCancel);
        btnCancel.addActionListener(new ActionListener() {
            
            @Override public void actionPerformed(ActionEvent e) { close(); }
            
        });
        
        lblTimestampSortWithConsolidatedWarning.setHorizontalAlignment(SwingConstants.CENTER);
        lblTimestampSortWithConsolidatedWarning.setFontColorToYellow();
        lblTimestampSortWithConsolidatedWarning.setBounds(21, 602, 943, 34);
        contentPanel.add(lblTimestampSortWithConsolidatedWarning);
        panelExport.setBounds(21, 141, 459, 130);
        
        contentPanel.add(panelExport);
        panelExport.setLayout(null);
        lblName.setBounds(22,26,198,22);
        
        panelExport.add(lblName);
        
        
        panelEstimatedValue.setLayout(null);
        panelEstimatedValue.setBounds(21, 273, 459, 175);
        contentPanel.add(panelEstimatedValue);
        HBLabel lblName_1_2 = new HBLabel(true,"The estimated value is based on the set cost of this item as of today.<br>This does not take into account any deals you might have gotten<br>and more of just an estimated value. Not recommended to make<br>business decisions on this unless you truly understand this number.<br>Contact support for questions.");
        
        lblName_1_2.setBounds(22,26,423,85);
        panelEstimatedValue.add(lblName_1_2);
        rdShowEstimatedValue.setBounds(44,118,285,23);
        
        
        panelEstimatedValue.add(rdShowEstimatedValue);
        rdHideEstimatedValue.setBounds(44,144,201,23);
        
        panelEstimatedValue.add(rdHideEstimatedValue);
        
        panelZeroEntries.setBounds(505, 273, 459, 175);
        
        contentPanel.add(panelZeroEntries);
        panelZeroEntries.setLayout(null);
        HBLabel lblName_1_2_1 = new HBLabel(true,"When consolidating entries, it is a possibility that you could have a positive entry at one point in the time period and negative entry at another point for the same item. It is rare, but there is also a possibility that when all of the entries are combines, the result is zero. What do you want to do with those zero entries?");
        
        lblName_1_2_1.setBounds(22,26,415,86);
        panelZeroEntries.add(lblName_1_2_1);
        rdShowZeroEntries.setBounds(44,119,285,23);
        
        panelZeroEntries.add(rdShowZeroEntries);
        // The zero-entry radios get their final captions here, replacing the text given when the
        // fields were initialised.
        rdShowZeroEntries.setText("Show Zero Entries");
        rdHideZeroEntries.setBounds(44,145,201,23);
        
        panelZeroEntries.add(rdHideZeroEntries);
        rdHideZeroEntries.setText("Hide Zero Entries");
        rdSortTimestamp.setVerticalAlignment(SwingConstants.TOP);
        rdSortTimestamp.setBounds(292,76,137,40);
        
        
        panelExport.add(rdSortTimestamp);
        panelConsolidated.setBounds(505, 141, 459, 130);
        
        contentPanel.add(panelConsolidated);
        panelConsolidated.setLayout(null);
        HBLabel lblName_1 = new HBLabel(true,"If there are multiple inventory entries for an item, would you like them consolidated as one overall entry per item?");
        
        lblName_1.setBounds(22,26,395,34);
        panelConsolidated.add(lblName_1);
        rdConsolidateNo.setBounds(43,68,285,23);
        
        panelConsolidated.add(rdConsolidateNo);
        rdConsolidateYes.setBounds(43,94,375,23);
        
        panelConsolidated.add(rdConsolidateYes);
        HBLabel lblName_2 = new HBLabel("Inventory History Report");
        lblName_2.setHorizontalAlignment(SwingConstants.CENTER);
        lblName_2.setFontSize(40);
        lblName_2.setBounds(21, 11, 943, 49);
        contentPanel.add(lblName_2);
        
        lblDetails.setHorizontalAlignment(SwingConstants.CENTER);
        lblDetails.setFontSize(25);
        lblDetails.setBounds(21, 63, 943, 73);
        contentPanel.add(lblDetails);
        cbInventoryIncreased.setBounds(42,54,190,20);
        
        panelExport.add(cbInventoryIncreased);
        cbInventoryDecreased.setBounds(42,77,190,20);
        
        panelExport.add(cbInventoryDecreased);
        cbInventoryNoChange.setBounds(42,100,212,20);
        
        panelExport.add(cbInventoryNoChange);
        HBLabel lblName_1_1 = new HBLabel(true,"and sort by...");
        lblName_1_1.setBounds(282,26,113,22);
        
        panelExport.add(lblName_1_1);
        rdSortName.setBounds(292,55,94,23);
        panelExport.add(rdSortName);
        
        // The tag panel only collects a filter that save reads through getTags.
        panelTag = new PanelTag(user,5,false);
        panelTag.doNotUpdateDatabase();
        panelTag.setBounds(21, 459, 321, 111);
        contentPanel.add(panelTag);
        
    }

    /**
     * Runs once from the constructor and then on every sort or consolidation click. Example:
     * consolidate yes with timestamp sort shows the warning; consolidate no with timestamp sort
     * hides it and disables the zero-entries panel.
     */
    protected void timestampAndConsolidatedClicked()
    {
        lblTimestampSortWithConsolidatedWarning.setVisible(rdConsolidateYes.isSelected() && rdSortTimestamp.isSelected());
        
        panelZeroEntries.setEnabled(rdConsolidateYes.isSelected());
    }

    /**
     * Reads the current selections without validating them, so exporting with all three change
     * checkboxes cleared still goes ahead. The dialog stays open after the progress dialog is
     * shown.
     */
    protected void save()
    {
        
        boolean includeIncrease = cbInventoryIncreased.isSelected();
        boolean includeDecrease = cbInventoryDecreased.isSelected();
        boolean includeNoChange = cbInventoryNoChange.isSelected();
        boolean consolidateEntries = groupConsolidate.getSelectedButtonId()==rdConsolidateYes.getId();
        boolean showEstimatedValue = groupEstimatedValue.getSelectedButtonId()==rdShowEstimatedValue.getId();
        // Computed whether or not consolidation is chosen, so the task receives the zero-entry
        // choice even when consolidateEntries is false.
        boolean ifConsolidatedIgnoreNetZeroChanges = groupZeroEntries.getSelectedButtonId() == rdHideZeroEntries.getId();
        
        LinkedHashMap<Integer,TagLink> tagFilter = panelTag.getTags();
        
        // Defaults to timestamp order and switches to 0 only when the name radio is selected; the
        // task relies on this 0/1 encoding.
        int sort = 1;
        
        //0 = by name
        //1 = by timestamp
        if(rdSortName.isSelected()){
            sort = 0;
        }
        
        // Logs every argument passed to the task, including the full row list from the table.
        LOGGER.info("user = "+user);
        LOGGER.info("tableData.getObjects() = "+tableData.getObjects());
        LOGGER.info("start = "+start);
        LOGGER.info("end = "+end);
        LOGGER.info("itemId = "+itemId);
        LOGGER.info("includeIncrease = "+includeIncrease);
        LOGGER.info("includeDecrease = "+includeDecrease);
        LOGGER.info("includeNoChange = "+includeNoChange);
        LOGGER.info("consolidateEntries = "+consolidateEntries);
        LOGGER.info("showEstimatedValue = "+showEstimatedValue);
        LOGGER.info("ifConsolidatedIgnoreNetZeroChanges = "+ifConsolidatedIgnoreNetZeroChanges);
        LOGGER.info("sort = "+sort);
        LOGGER.info("tagFilter = "+tagFilter);
        
        TaskInventoryHistoryExport task = new TaskInventoryHistoryExport(user,tableData.getObjects(),start,end,itemId,includeIncrease,includeDecrease,includeNoChange,consolidateEntries,showEstimatedValue,ifConsolidatedIgnoreNetZeroChanges,sort,tagFilter);
        
        // The progress dialog is centred over this dialog before it is shown.
        DialogProgressBar d = new DialogProgressBar(user,task,true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }
    
    /**
     * Adds nothing beyond the inherited close; the Cancel button calls it.
     */
    @Override
    protected void close(){
        super.close();
    }

    /**
     * Table selection, clicks and drag-and-drop are deliberately ignored by this dialog.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table,
            ListSelectionEvent event, HBObject selectedObject,
            HBObject selectedCellObject){}

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table,
            MouseEvent mouseEvent, HBObject selectedObject){}

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table){}

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table,
            MouseEvent mouseEvent, HBObject selectedObject){}
    
    
}
