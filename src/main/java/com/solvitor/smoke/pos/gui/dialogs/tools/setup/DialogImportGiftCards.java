/*
 * Builds a Swing dialog that reads a user-chosen CSV file into a table of GiftCardForImport rows
 * and then hands those rows to a background import task. Loading a file, or pressing the reparse
 * button, runs parseData. It reads the two column indexes from the text fields, asks whether to
 * keep the first line, builds one row per line and flags rows that share a gift card id. Importing
 * takes every row now in the table and runs TaskImportGiftCards inside a DialogProgressBar. It
 * then refreshes the table and reports how many rows were imported. The table, the file path field
 * and the duplicate label are the state these steps share.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.GiftCardForImport;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskImportGiftCards;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogImportGiftCards extends SMoKEDialogWithEscape implements CallbackHBTable
{
  private static final long serialVersionUID = 5108509114747977268L;
  private HBButton btnImport = new HBButton("Import Gift Cards");
  private HBTextField txtImportFile;
  private HBTable table;
  private HBPanel contentPane;
  /**
   * Hidden when the layout is built and again at the start of each parse; parseData shows it only
   * when two rows carry the same gift card id.
   */
  private HBLabel lblDuplicates = new HBLabel(true, "WARNING: Rows that are yellow have duplicate phone numbers with another row. They will not be imported. These must be corrected first, or they will not be imported. Rows that have red in the last two columns will not be imported due to missing important data.");
  /**
   * Holds the column index passed to GiftCardForImport as the gift card id position; setupGUI
   * presets it to 1 and parseData reads it with validateInteger.
   */
  private HBTextField txtColGiftCardId = new HBTextField("Column Index for First Name", 0, null, true, false, true);
  /**
   * Column index for the current value, preset to 2; when it is empty, parseData only shows a
   * warning and still parses.
   */
  private HBTextField txtColCurrentValue = new HBTextField("Column Index for Phone Number",0, null, false, false, true);
  private HBLabel lblPhoneNumberColumn;

  /**
   * Create the dialog.
   */
  public DialogImportGiftCards(HBUser user)
  {
    super(user);
    buildGUI();
    
    // With a null user the fields stay empty and nothing is parsed, so the dialog opens with an
    // empty table.
    if (user != null)
    {
      setupGUI();
    }
  }
  
  private void setupGUI()
  {
    // Preset path; it is only parsed here if the file exists on this machine.
    txtImportFile.setObject("C:\\Users\\Sample User\\Desktop\\delete me\\gc.csv");
    txtColGiftCardId.setObject(1);
    txtColCurrentValue.setObject(2);
    
    // Parsing happens right away when the preset file exists, so the table is filled before the
    // dialog is shown.
    if (txtImportFile.getText().length() > 0 && new File(txtImportFile.getText()).exists())
    {
      parseData();
    }
  }
  
  private void buildGUI()
  {
	  
	setTitle("Import Contacts");
    setBounds(1, 1, 1042, 921);

    // A null layout means every component below is placed only by its setBounds coordinates.
    contentPane = new HBPanel(new Object());
    contentPane.setLayout(null);
    setContentPane(contentPane);
    
    HBButton btnClose = new HBButton("Cancel");
    btnClose.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogImportGiftCards.this.close();
      }
    });
    btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnClose.setBounds(528, 800, 230, 60);
    contentPane.add(btnClose);
    btnImport.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnImport.setBounds(768, 800, 230, 60);
    contentPane.add(btnImport);
    
    txtImportFile = new HBTextField(null, "CSV Data File", 1, true);
    txtImportFile.setRequireValue(true);
    txtImportFile.setFont(new Font("Tahoma", Font.PLAIN, 30));
    txtImportFile.setBounds(130, 66, 449, 32);
    contentPane.add(txtImportFile);
    txtImportFile.setColumns(10);
    
    HBLabel lblStoreName = new HBLabel(true, true, "CSV Data File");
    
    lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);
    lblStoreName.setBounds(10, 66, 110, 32);
    contentPane.add(lblStoreName);
    btnImport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        importData();
      }
    });
    
    JScrollPane scrollPane_1 = new JScrollPane();
    scrollPane_1.setBounds(27, 165, 971, 624);
    contentPane.add(scrollPane_1);
    // Columns come from the MDI_BASIC metadata set, and this dialog is registered as the table's
    // callback.
    table = new HBTable(
        GiftCardForImport.getMetaData(user, this, GiftCardForImport.MDI_BASIC)
    );
    scrollPane_1.setViewportView(table);
    HBButton btnClose_1 = new HBButton("Load Data File");
    btnClose_1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        loadFile();
      }
    });
    btnClose_1.setBorderWidth(2);
    btnClose_1.setFontSize(16);
    btnClose_1.setBounds(589, 66, 110, 32);
    contentPane.add(btnClose_1);
    
    
    lblDuplicates.setFontColorToYellow();
    lblDuplicates.setBounds(27, 109, 672, 45);
    contentPane.add(lblDuplicates);
    
    lblDuplicates.setVerticalAlignment(SwingConstants.TOP);
    lblDuplicates.setFontSize(12);
    HBPanel panel = new HBPanel("Column Identifiers", true, true);
    panel.setBounds(709, 57, 289, 97);
    contentPane.add(panel);
    panel.setLayout(null);
    
    HBLabel lblNewLabel = new HBLabel(true, true, "Gift Card Id");
    lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    lblNewLabel.setBounds(10, 26, 82, 23);
    panel.add(lblNewLabel);
    
    txtColGiftCardId.setHorizontalAlignment(SwingConstants.CENTER);
    txtColGiftCardId.setBounds(102, 28, 31, 23);
    panel.add(txtColGiftCardId);
    txtColGiftCardId.setColumns(10);
    
    lblPhoneNumberColumn = new HBLabel(true, true, "Current Value");
    lblPhoneNumberColumn.setBounds(10, 60, 83, 23);
    panel.add(lblPhoneNumberColumn);
    lblPhoneNumberColumn.setHorizontalAlignment(SwingConstants.RIGHT);
    
    txtColCurrentValue.setHorizontalAlignment(SwingConstants.CENTER);
    txtColCurrentValue.setBounds(102, 60, 31, 23);
    panel.add(txtColCurrentValue);
    txtColCurrentValue.setColumns(10);
    
    HBButton btnClose_1_1 = new HBButton("Reparse<br>Data");
    btnClose_1_1.setBounds(143, 26, 130, 57);
    panel.add(btnClose_1_1);
    btnClose_1_1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        reprocess();
      }
    });
    btnClose_1_1.setFontSize(16);
    btnClose_1_1.setBorderWidth(2);
    
    HBLabel lblNewLabel_1 = new HBLabel(true, true, "Gift Card Importer");
    lblNewLabel_1.setFontSize(28);
    lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
    lblNewLabel_1.setBounds(27, 11, 971, 44);
    contentPane.add(lblNewLabel_1);
    lblDuplicates.setVisible(false);
  }

  /**
   * Re-runs parseData on the path already in the text field, so edited column indexes take effect;
   * the table is cleared and rebuilt.
   */
  protected void reprocess()
  {
    parseData();
  }

  protected void importData()
  {
    ArrayList<GiftCardForImport> giftCards = new ArrayList<GiftCardForImport>();
    DatabaseAccessLocal db = SmokeUtils.getDB();
     
    // Every row in the table is passed on, duplicate-flagged rows included; no filtering of yellow
    // or red rows happens in this method.
    for (HBObject hbo : table.getObjects())
    {
      GiftCardForImport cfi = (GiftCardForImport) hbo;
      giftCards.add(cfi);
    }
    
    String fileName = txtImportFile.getText();
    File f = new File(fileName);
    // Only the file name, not its full path, and the user's text form go into the source note,
    // each on its own CRLF-separated line.
    String source = "\r\nSource File: " + f.getName() + "\r\nUser: " + user.toString();
    
    TaskImportGiftCards t = new TaskImportGiftCards(db, source, giftCards);
    DialogProgressBar d = new DialogProgressBar(user, t);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
    
    // The count is read as soon as setVisible returns, so this relies on that call not returning
    // until the task is done. With 10 rows and 7 imported, the message reads "7 of 10" and "3
    // Failed".
    int imported = t.getImported();
    int failed = giftCards.size() - imported;
    
    // Redraws every row so any state the task changed on the row objects becomes visible.
    table.updateAllRows();
    
    Utils.showMessageWarning(this, imported + " of " + giftCards.size() + " Gift Cards were imported!<br><br>" + failed + " Failed to Import.");
  }

  /**
   * All four CallbackHBTable handlers are empty, so selecting, clicking, double-clicking or
   * dragging rows triggers nothing in this dialog.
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
    fileExtMap.put("CSV Contacts File", "csv");
    
    // The chooser starts in the working directory and filters to csv; a cancelled choice returns
    // null and leaves the path and table unchanged.
    File file = Utils.fileChooseSelectFile(this, "Import CSV Contact List...", ".", fileExtMap);
    if (file != null)
    {
      txtImportFile.setText(file.getAbsolutePath());
      parseData();
    }
  }

  private void parseData()
  {
    try
    {
      // The catch at the end shows any ExceptionSaveProblem thrown in this block as an error; both
      // indexes are read before the table is touched.
      Integer cGC = txtColGiftCardId.validateInteger();
      Integer cCV = txtColCurrentValue.validateInteger();
      
      if (cCV == null)
      {
        Utils.showMessageWarning(
            this, 
            "Just a heads up, no phone number index is setup!<br><br>" +
            "All imported contacts will get fake phone numbers with your store area code."
        );
      }
      
      lblDuplicates.setVisible(false);
      
      File file = new File(txtImportFile.getText());
      if (file != null && file.exists())
      {
        // Line number handed to each row; it starts at 2 when the header is dropped, so the first
        // data line is still numbered 2, as in the file.
        int i = 1;
        table.clear();
        
        ArrayList<String> fileLines = Utils.loadFileToArray(file);
        String firstLine = fileLines.get(0);
        // Only an explicit No drops the first line; Yes or closing the prompt keeps it as data.
        int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>Import the first line?<br><br>" + firstLine, "First Line Is Header?", JOptionPane.YES_NO_OPTION);
        if (fb == JOptionPane.NO_OPTION)
        {
          fileLines.remove(0);
          i = 2;
        }

        ArrayList<String> errors = new ArrayList<String>();
        // Maps each gift card id to the first row seen with it. A later row with the same id flags
        // both itself and that first row, so with three equal ids all three end up flagged. Rows
        // with a null id skip this check.
        HashMap<String, GiftCardForImport> map = new HashMap<String, GiftCardForImport>();
        LinkedList<GiftCardForImport> gcis = new LinkedList<GiftCardForImport>();
        for (String line : fileLines)
        {
          try
          {
            // The number is taken with i++ before the constructor runs, so a line that throws
            // still uses up its number and later rows keep their file line numbers.
            GiftCardForImport gci = new GiftCardForImport(i++, line, cGC, cCV);
            
            if (gci.getGiftCardId() != null)
            {
              GiftCardForImport cfiWithPhone = map.get(gci.getGiftCardId());
              if (cfiWithPhone != null)
              {
                cfiWithPhone.setGiftCardDuplicate();
                gci.setGiftCardDuplicate();
                lblDuplicates.setVisible(true);
              }
              else
              {
                map.put(gci.getGiftCardId(), gci);
              }
            }
            
            gcis.add(gci);
          }
          catch (ExceptionSmokeBasic e)
          {
            // Rejected lines never reach the table; their messages are only logged, after all rows
            // are added.
            errors.add(e.getMessage());
          }
        }
        
        // Rows are added only after the whole file is scanned, so a row flagged as a duplicate by
        // a later line already carries that flag when added.
        for (GiftCardForImport gci : gcis)
        {
          table.addRow(gci);
        }
        
        for (String error : errors)
        {
          LOGGER.error(error);
        }
      }
      else
      {
        // Shows the absolute path, which resolves a relative entry against the working directory.
        JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>" + file.getAbsolutePath());
      }
    }
    catch (ExceptionSaveProblem e)
    {
      Utils.showMessageError(e);
    }
  }
}
