/*
 * Builds a dialog that shows the checklist items stored in the database and lets the user export
 * them to CSV. The user can then load an edited CSV back into the table and write the table to the
 * database. The constructor builds the layout, preselects the replace option, loads the stored
 * items and then shows instructions. Loading a file or pressing reparse runs parseData, which
 * replaces the table rows with one CheckListItem per CSV line. Importing either appends rows with
 * order numbers from 1000 or first deletes the stored items. It then saves every row with its id
 * cleared, numbering order again within each run of equal keys.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.misc.checklist.CheckListItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogImporterChecklist extends SMoKEDialogWithEscape implements CallbackHBTable
{
  private static final long serialVersionUID = -869031156808269531L;
  private HBButton btnImport = new HBButton("Import Checklist");
  private HBTextField txtImportFile;
  private HBTable table;
  private HBPanel contentPane;
  private HBRadioButton rdDontDeleteAndAppendAllItemsInThisTable = new HBRadioButton("Don't delete any existing Check List Items and just add these Check List Items to the proper days.");
  private HBRadioButton rdClearExistingFirstThenAddNewItems = new HBRadioButton("Delete existing checklist and make the Items below the new Check List. [WARNING: THIS CAN NOT BE UNDONE.]");
  /**
   * Groups the two radio buttons so only one mode can be selected; setupGUI gives them ids 0 and
   * 1.
   */
  private HBButtonGroupForRadioButton group = new HBButtonGroupForRadioButton();

  
  /**
   * Create the dialog.
   */
  public DialogImporterChecklist(HBUser user)
  {
    super(user);
    
    buildGUI();
    // Must run after buildGUI, because loading the current checklist fills the table that buildGUI
    // creates.
    setupGUI();
    
    String s = 
        "All of your Check List Items are about to be loaded to a table.<br><br>" +
        "Click the Export button at the bottom to export<br>" +
        "it to a CSV file that you can edit in Excel.<br><br>" +
        
        "Once you are done making your changes, come <br>" +
        "back this window and click the LOAD button to<br>" +
        "load your changes.<br><br>" +
        
        "Select the option for deleting or not deleting<br>" +
        "your existing list, and then click 'Import'.";
    
    // Shown after the table is already filled with the stored items, so the user sees them behind
    // the message.
    Utils.showMessageInformation(s);
  }
  
  private void setupGUI()
  {
    rdDontDeleteAndAppendAllItemsInThisTable.setId(0);
    rdClearExistingFirstThenAddNewItems.setId(1);
    group.add(rdDontDeleteAndAppendAllItemsInThisTable);
    group.add(rdClearExistingFirstThenAddNewItems);
    // Replacing the existing checklist is the preselected mode.
    group.setSelectedButton(rdClearExistingFirstThenAddNewItems);
    
    loadCurrentCheckList();
  }

  private void loadCurrentCheckList()
  {
    // The table is cleared and refilled in the order the database call returns the items.
    LinkedList<CheckListItem> items = SmokeUtils.getDB().getCheckListItems(null, null, false);
    table.clear();
    for (CheckListItem item : items)
    {
      table.addRow(item);
    }
  }

  private void buildGUI()
  {
	setTitle("Import Checklist");
    setBounds(1, 1, 1920, 921);

    contentPane = new HBPanel(new Object());
    contentPane.setLayout(null);
    setContentPane(contentPane);
    
    HBButton btnClose = new HBButton("Cancel");
    btnClose.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogImporterChecklist.this.close();
      }
    });
    btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnClose.setBounds(1404, 798, 230, 60);
    contentPane.add(btnClose);
    btnImport.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnImport.setBounds(1644, 798, 230, 60);
    contentPane.add(btnImport);
    
    txtImportFile = new HBTextField(null, "CSV Data File", 1, true);
    txtImportFile.setRequireValue(true);
    txtImportFile.setFont(new Font("Tahoma", Font.PLAIN, 30));
    txtImportFile.setBounds(130, 28, 889, 32);
    contentPane.add(txtImportFile);
    txtImportFile.setColumns(10);
    
    HBLabel lblStoreName = new HBLabel(true, true, "CSV Data File");
    lblStoreName.setVerticalAlignment(SwingConstants.TOP);
    
    lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);
    lblStoreName.setBounds(10, 27, 110, 33);
    contentPane.add(lblStoreName);
    btnImport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        importData();
      }
    });
    
    JScrollPane scrollPane_1 = new JScrollPane();
    scrollPane_1.setBounds(27, 127, 1847, 660);
    contentPane.add(scrollPane_1);
    table = new HBTable(
        CheckListItem.getMetaData(user, this, CheckListItem.MDI_SETUP)
    );
    scrollPane_1.setViewportView(table);
    HBButton btnClose_1 = new HBButton("Load");
    btnClose_1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        loadFile();
      }
    });
    btnClose_1.setBorderWidth(2);
    btnClose_1.setFontSize(16);
    btnClose_1.setBounds(1030, 28, 110, 32);
    contentPane.add(btnClose_1);
    
    HBButton btnClose_1_1 = new HBButton("Reparse<br>Data");
    btnClose_1_1.setBounds(1744, 17, 130, 57);
    contentPane.add(btnClose_1_1);
    btnClose_1_1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        reprocess();
      }
    });
    btnClose_1_1.setFontSize(16);
    btnClose_1_1.setBorderWidth(2);
    
    rdDontDeleteAndAppendAllItemsInThisTable.setBounds(27, 74, 762, 23);
    contentPane.add(rdDontDeleteAndAppendAllItemsInThisTable);
    
    rdClearExistingFirstThenAddNewItems.setBounds(27, 100, 762, 23);
    contentPane.add(rdClearExistingFirstThenAddNewItems);
    
    HBButton btnSelect_1 = new HBButton("Export Spreadsheet to Make Changes");
    btnSelect_1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        export();
      }
    });
    btnSelect_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnSelect_1.setBounds(27, 798, 851, 60);
    contentPane.add(btnSelect_1);
  }

  protected void export()
  {
    // Exports whatever the table holds now, whether stored items or rows parsed from a file.
    table.exportTableAsCSV();
  }

  protected void reprocess()
  {
    parseData();
  }

  protected void importData()
  {
    DatabaseAccessLocal db = SmokeUtils.getDB();
    boolean proceed = false;
    int startingIndex = 0;
    
    // If neither option is selected, proceed stays false and nothing is saved or deleted.
    if (rdDontDeleteAndAppendAllItemsInThisTable.isSelected())
    {
      proceed = Utils.getUserResponseYesTrueOrNoFalse(
          this, 
          "Append Check List Items?", 
          "Selecting this option will just append all the Check List Items below to the<br>existing DOW and Open/Close Check List you already have existing.<br><br>" +
          "Are you sure you want to do this?"
      );
      // Appended rows get order values counting up from 1000, for example 1000, 1001 and 1002 for
      // a key's first three rows.
      startingIndex = 1000;
    }
    else if (rdClearExistingFirstThenAddNewItems.isSelected())
    {
      proceed = Utils.getUserResponseYesTrueOrNoFalse(
          this, 
          "Reset Check List?", 
          "Selecting this option will delete ALL of your existing Check List<br>" +
          "Items and the Check List Items below will become your new Check List.<br><br>" +
          "Are you sure you want to do this?"
      );
      if (proceed)
      {
        // The delete runs only after the user confirms and before any row is saved; nothing here
        // restores the deleted items if a later save fails.
        db.executeUpdateOrDelete("delete from checklistitem where id > 0", true);
      }
    }
    
    if (proceed)
    {
      // Order restarts whenever a row's key differs from the previous row's, so it counts runs of
      // equal keys. In replace mode, keys A, A, B, A get orders 0, 1, 0, 0.
      int order = startingIndex;
      String key = "";
      
      for (HBObject hbo : table.getObjects())
      {
        CheckListItem cli = (CheckListItem) hbo;
        
        if (!key.equals(cli.getKey()))
        {
          // we have a new key, starting over.
          order = startingIndex;
          key = cli.getKey();
        }
        
        // The id is cleared before updateOrInsert, so rows that came from the database are not
        // saved under their old id.
        cli.setId(null);
        cli.setOrderInList(order++);
        
        cli.updateOrInsert(db);
      }
      
      // The count is the table's row count; every row in the table went through updateOrInsert
      // above.
      Utils.showMessageInformation(table.getRowCount() + " Check list items have been imported!");
      
      // The dialog is hidden only after a confirmed import; declining a prompt leaves it open with
      // the table unchanged.
      setVisible(false);
    }
  }

  /**
   * All four CallbackHBTable handlers are empty, so table selection, clicks and drag-and-drop do
   * nothing here.
   */
  public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
  {
  }

  public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
  {
  }

  public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
  {
  }
  
  public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
  {
  }

  protected void loadFile()
  {
    LinkedHashMap<String,String> fileExtMap = new LinkedHashMap<String,String>();
    fileExtMap.put("CSV Checklist File", "csv");
    
    // The chooser starts in the working directory; cancelling returns null and leaves the current
    // table as it is.
    File file = Utils.fileChooseSelectFile(this, "Import CSV Checklist...", ".", fileExtMap);
    if (file != null)
    {
      txtImportFile.setText(file.getAbsolutePath());
      parseData();
    }
  }
  
  private void parseData()
  {
    File file = new File(txtImportFile.getText());
    if (file != null && file.exists())
    {
      // The 1-based file line number given to each item; it starts at 2 when the header line is
      // dropped.
      int i = 1;
      // The table is cleared before reading, so a failed parse leaves it empty or holding only the
      // rows before the bad line.
      table.clear();
      try
      {
        ArrayList<String> fileLines = Utils.loadFileToArray(file);
        String firstLine = fileLines.get(0);
        int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>Import the first line?<br><br>" + firstLine, "First Line Is Header?", JOptionPane.YES_NO_OPTION);
        if (fb == JOptionPane.NO_OPTION)
        {
          fileLines.remove(0);
          i = 2;
        }

        for (String line : fileLines)
        {
          // A line that throws ExceptionSmokeBasic stops the whole loop and shows an error. Rows
          // added before it stay in the table, unlike the gift card parser, which skips only the
          // bad line.
          CheckListItem cli = new CheckListItem(line, i++);
          table.addRow(cli);
        }
      }
      catch (ExceptionSmokeBasic ex)
      {
        Utils.showMessageError(ex);
      }
    }
    else
    {
      // The message shows the absolute path, which resolves a relative entry against the working
      // directory.
      JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>" + file.getAbsolutePath());
    }
  }
}
