/*
 * Lets a user map the columns of a CSV file onto master item fields, preview the parsed rows in a
 * table, and then write those rows to the master database. The column indices live in the txtCol
 * text fields. setupGUI presets them, and parseData reads them, loads the file's lines, settles
 * whether the first line is a header, and hands everything to a TaskImportItemsMasterDatabase run
 * through a DialogProgressBar that fills the shared table. The Load button picks a file and parses
 * it, and Reparse Data parses the same path again with the current indices. The import button runs
 * a second task built from the table alone and reports its counters.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskImportItemsMasterDatabase;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Serves as its own table callback, so the HBTable created in buildTables reports selection,
 * clicks and drag-and-drop here; of these, only the double click does anything.
 */
public class DialogMasterDatabaseItemImporter extends SMoKEDialogWithEscape implements CallbackHBTable
  {
  private static final long serialVersionUID = -1977198035327205822L;

  /**
   * Opens the dialog on its own, outside the rest of the application, with the user returned by
   * SystemAccess.getKosta().
   */
  public static void main(String... args)
    {
    DialogMasterDatabaseItemImporter d = new DialogMasterDatabaseItemImporter(SystemAccess.getKosta());
    d.setVisible(true);
    }

  private HBButton btnSelect = new HBButton("Import Items to Master Database");
  private HBTextField txtImportFile;
  private HBTable table;
  private HBPanel contentPane;

  /**
   * Each txtCol field holds the CSV column index for one item property. parseData reads every one
   * of them with validateInteger each time it runs, so edits take effect on the next Load or
   * Reparse Data.
   */
  private HBTextField txtColBrand = new HBTextField("Column Index for Brand Name", 0, null, true, false, true);
  private HBTextField txtColItemPart1 = new HBTextField("Column Index for Item Name Part 1", 0, null, false, false, true);
  private HBTextField txtColItemPart2 = new HBTextField("Column Index for Item Name Part 2", 0, null, false, false, true);
  
  private HBTextField txtColMasterSkuCost = new HBTextField("Column Index for Master Sku Cost", 0, null, false, false, true);
  private HBTextField txtColMasterSkuItemsPerSku = new HBTextField("Column Index for Master Sku Items Per Sku", 0, null, false, false, true);
  private HBTextField txtColMasterSkuMarkup = new HBTextField("Column Index for Master Sku Markup", 0, null, false, false, true);
  private HBTextField txtColMasterSkuManfSku = new HBTextField("Column Index for Master Sku Manufacturer Sku", 0, null, false, false, true);
  private HBTextField txtColMasterSkuBarcode = new HBTextField("Column Index for Master Sku Barcode", 0, null, false, false, true);
  
  private HBTextField txtColTransactionSkuCost = new HBTextField("Column Index for Transaction Sku Cost", 0, null, false, false, true);
  private HBTextField txtColTransactionSkuItemsPerSku = new HBTextField("Column Index for Transaction Sku Items Per Sku", 0, null, false, false, true);
  private HBTextField txtColTransactionSkuMarkup = new HBTextField("Column Index for Transaction Sku Markup", 0, null, false, false, true);
  private HBTextField txtColTransactionSkuManfSku = new HBTextField("Column Index for Transaction Sku Manufacturer Sku", 0, null, false, false, true);
  private HBTextField txtColTransactionSkuBarcode = new HBTextField("Column Index for Transaction Sku Barcode", 0, null, false, false, true);
    
  /**
   * Fallback count passed to the parse task next to the Master Sku items-per-sku column; the
   * on-screen hint built in buildGUI says it is used when that column has no value in a row.
   */
  private HBTextField txtDefaultMasterSkuItemsPerSku = new HBTextField("Default for Master Sku Items Per Sku", 1, null, false, false, true);

  private HBTextField txtColLength = new HBTextField("Column Index for Length", 0, null, false, false, true);
  private HBTextField txtColRingGauge = new HBTextField("Column Index for Ring Gauge", 0, null, false, false, true);
  private HBTextField txtColWrapper = new HBTextField("Column Index for Wrapper", 0, null, false, false, true);
  private HBTextField txtColBinder = new HBTextField("Column Index for Binder", 0, null, false, false, true);
  private HBTextField txtColFiller = new HBTextField("Column Index for Filler", 0, null, false, false, true);
  
  private HBTextField txtColCountryOrigin = new HBTextField("Column Index for Country of Origin", 0, null, false, false, true);
  private HBTextField txtColBody = new HBTextField("Column Index for Body", 0, null, false, false, true);
  private HBTextField txtColStrength = new HBTextField("Column Index for Strength", 0, null, false, false, true);
  
  private JScrollPane spTable = new JScrollPane();
  private HBLabel lblTableResults = new HBLabel(true, true, "CSV Data File");
  
  /**
   * Three states: null asks the user on each parse, true drops the first line without asking, and
   * false keeps it without asking.
   */
  private Boolean ignoreFirstLine = null;
    
  /**
   * buildGUI always runs, but the table and the preset column indices are built only when a user
   * is given; the table's metadata is requested with that user.
   */
  public DialogMasterDatabaseItemImporter(HBUser user)
    {
    super(user);
    buildGUI();
    if (user != null)
      {
      buildTables();
      setupGUI();
      }
    }
  
  private void buildTables()
    {
    // Passing this as the callback routes the table's events to the doSomethingWhen methods below;
    // the metadata comes from MasterItem with its MDI_IMPORTING mode.
    table = new HBTable(MasterItem.getTableMetaData(user, this, MasterItem.MDI_IMPORTING));
  
    // spTable was already placed on the content pane by buildGUI, which the constructor runs
    // first, so setting the viewport here is enough to show the table.
    spTable.setViewportView(table);
    }
  
  private void setupGUI()
    {
    // i counts up from 1, so the first block fills columns 1 to 7 in order: Manf. Sku 1, Brand 2,
    // Item part 1 3, Length 4, Ring Gauge 5, Master Sku items per sku 6, Master Sku cost 7.
    int i=1;
    // Preset column layout
    // Leaving this null means parseData asks whether the first line is a header.
    ignoreFirstLine = null;
    txtColMasterSkuManfSku.setObject(i++);
    txtColBrand.setObject(i++);
    txtColItemPart1.setObject(i++);
    txtColLength.setObject(i++);
    txtColRingGauge.setObject(i++);
    txtColMasterSkuItemsPerSku.setObject(i++);
    txtColMasterSkuCost.setObject(i++);
    // Jumping to 10 leaves columns 8 and 9 unmapped. The second block then gives Master Sku
    // barcode 10, Transaction Sku barcode 11, Strength 12, Body 13, Country 14, Wrapper 15, Binder
    // 16 and Filler 17, while fields such as Item Part 2 and the markups keep their constructed
    // values.
    i=10;
    txtColMasterSkuBarcode.setObject(i++);
    txtColTransactionSkuBarcode.setObject(i++);
    txtColStrength.setObject(i++);
    txtColBody.setObject(i++);
    txtColCountryOrigin.setObject(i++);
    txtColWrapper.setObject(i++);
    txtColBinder.setObject(i++);
    txtColFiller.setObject(i++);
    // Parses at once only when the path field already holds text; with it empty, parsing waits for
    // Load or Reparse Data.
    if (txtImportFile.getText().length()>0)
      {
      parseData();
      }
    }
  
  private void buildGUI()
    {
    setTitle("Import Items to Master Database");    
    setBounds(1, 1, 1920, 921);
    
    contentPane = new HBPanel(new Object());
    // With a null layout nothing is sized automatically, so every component below needs its own
    // setBounds, or it stays at zero size and does not appear.
    contentPane.setLayout(null);        
    setContentPane(contentPane);    
    
    HBButton btnClose = new HBButton("Cancel");
    btnClose.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent e)
        {
        // Cancel only closes the dialog; importData is not run.
        close();
        }
      });
    btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnClose.setBounds(1166, 798, 230, 60);
    contentPane.add(btnClose);
    
    btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnSelect.setBounds(1406, 798, 468, 60);
    contentPane.add(btnSelect);
    
    // Holds the path that parseData opens; loadFile writes the chosen file's absolute path here.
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
    
    btnSelect.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent e)
        {
        // The import works from the rows already in the table, so a Load or Reparse Data must have
        // filled it first.
        importData();
        }
      });
    spTable.setBounds(27, 250, 1847, 537);        
    contentPane.add(spTable);
    
    HBButton btnClose_1 = new HBButton("Load");
    btnClose_1.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent e)
        {
        loadFile();
        }
      });
    // Load calls loadFile, which opens a file chooser and parses the chosen file at once.
    btnClose_1.setBorderWidth(2);
    btnClose_1.setFontSize(16);
    btnClose_1.setBounds(909, 71, 110, 32);
    contentPane.add(btnClose_1);
    
    // The Column Identifiers panel also uses a null layout, with coordinates relative to the
    // panel: Master Sku fields sit at x 203, Transaction Sku fields at x 361, and the Length, Ring
    // Gauge, Body and Strength fields at x 513, with Country, Wrapper, Binder and Filler at x 665.
    HBPanel panel = new HBPanel("Column Identifiers", true, true);
    panel.setBounds(1156, 11, 718, 223);
    contentPane.add(panel);
    panel.setLayout(null);
    
    HBLabel lblNewLabel = new HBLabel(true, true, "Brand");
    lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    lblNewLabel.setBounds(10, 45, 45, 23);
    panel.add(lblNewLabel);
    txtColBrand.setBounds(65, 45, 31, 23);
    panel.add(txtColBrand);
    txtColBrand.setColumns(10);
    
    HBLabel lblLastNameColumn = new HBLabel(true, true, "Item");
    lblLastNameColumn.setBounds(10, 79, 45, 23);
    panel.add(lblLastNameColumn);
    lblLastNameColumn.setHorizontalAlignment(SwingConstants.RIGHT);
    txtColItemPart1.setBounds(65, 79, 31, 23);
    panel.add(txtColItemPart1);
    txtColItemPart1.setColumns(10);
    
    HBLabel lblPhoneNumberColumn = new HBLabel(true, true, "Items in Sku");
    lblPhoneNumberColumn.setBounds(101, 45, 89, 23);
    panel.add(lblPhoneNumberColumn);
    lblPhoneNumberColumn.setHorizontalAlignment(SwingConstants.RIGHT);
    
    HBLabel lblEmailColumn = new HBLabel(true, true, "Cost");
    lblEmailColumn.setBounds(106, 79, 87, 23);
    panel.add(lblEmailColumn);
    lblEmailColumn.setHorizontalAlignment(SwingConstants.RIGHT);
    
    txtColMasterSkuCost.setBounds(203, 79, 31, 23);
    panel.add(txtColMasterSkuCost);
    txtColMasterSkuCost.setColumns(10);
    
    txtColMasterSkuItemsPerSku.setBounds(203, 45, 31, 23);
    panel.add(txtColMasterSkuItemsPerSku);
    txtColMasterSkuItemsPerSku.setColumns(10);
    
    // Reparse Data reruns the parse on the current path without reopening the file chooser.
    HBButton btnClose_1_1 = new HBButton("Reparse Data");
    btnClose_1_1.setBounds(416, 176, 283, 36);
    panel.add(btnClose_1_1);
    btnClose_1_1.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent e)
        {
        reprocess();
        }
      });
    btnClose_1_1.setFontSize(16);
    btnClose_1_1.setBorderWidth(2);
    
    HBLabel lblPhoneNumberColumn_1 = new HBLabel(true, "<center>Master Sku");
    lblPhoneNumberColumn_1.setFontColorToYellow();
    lblPhoneNumberColumn_1.setHorizontalAlignment(SwingConstants.CENTER);
    lblPhoneNumberColumn_1.setBounds(109, 20, 125, 23);
    panel.add(lblPhoneNumberColumn_1);
    
    HBLabel lblEmailColumn_1 = new HBLabel(true, true, "Markup");
    lblEmailColumn_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblEmailColumn_1.setBounds(106, 113, 87, 23);
    panel.add(lblEmailColumn_1);
    
    txtColMasterSkuMarkup.setColumns(10);
    txtColMasterSkuMarkup.setBounds(203, 113, 31, 23);
    panel.add(txtColMasterSkuMarkup);
    
    HBLabel lblMasterSkuManfSku = new HBLabel(true, true, "Manf. Sku");
    lblMasterSkuManfSku.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuManfSku.setBounds(106, 147, 87, 23);
    panel.add(lblMasterSkuManfSku);
    
    txtColMasterSkuManfSku.setColumns(10);
    txtColMasterSkuManfSku.setBounds(203, 147, 31, 23);
    panel.add(txtColMasterSkuManfSku);
    
    HBLabel lblMasterSkuBarcode = new HBLabel(true, true, "Barcode");
    lblMasterSkuBarcode.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuBarcode.setBounds(106, 181, 87, 23);
    panel.add(lblMasterSkuBarcode);
    
    txtColMasterSkuBarcode.setColumns(10);
    txtColMasterSkuBarcode.setBounds(203, 181, 31, 23);
    panel.add(txtColMasterSkuBarcode);
    
    HBLabel lblPhoneNumberColumn_2 = new HBLabel(true, true, "Items in Sku");
    lblPhoneNumberColumn_2.setHorizontalAlignment(SwingConstants.RIGHT);
    lblPhoneNumberColumn_2.setBounds(259, 45, 89, 23);
    panel.add(lblPhoneNumberColumn_2);
    
    HBLabel lblEmailColumn_2 = new HBLabel(true, true, "Cost");
    lblEmailColumn_2.setHorizontalAlignment(SwingConstants.RIGHT);
    lblEmailColumn_2.setBounds(264, 79, 87, 23);
    panel.add(lblEmailColumn_2);
    
    txtColTransactionSkuCost.setColumns(10);
    txtColTransactionSkuCost.setBounds(361, 79, 31, 23);
    panel.add(txtColTransactionSkuCost);
    
    txtColTransactionSkuItemsPerSku.setColumns(10);
    txtColTransactionSkuItemsPerSku.setBounds(361, 45, 31, 23);
    panel.add(txtColTransactionSkuItemsPerSku);
    
    HBLabel lblEmailColumn_1_1 = new HBLabel(true, true, "Markup");
    lblEmailColumn_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblEmailColumn_1_1.setBounds(264, 113, 87, 23);
    panel.add(lblEmailColumn_1_1);
    
    txtColTransactionSkuMarkup.setColumns(10);
    txtColTransactionSkuMarkup.setBounds(361, 113, 31, 23);
    panel.add(txtColTransactionSkuMarkup);
    
    HBLabel lblMasterSkuManfSku_1 = new HBLabel(true, true, "Manf. Sku");
    lblMasterSkuManfSku_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuManfSku_1.setBounds(264, 147, 87, 23);
    panel.add(lblMasterSkuManfSku_1);
    
    txtColTransactionSkuManfSku.setColumns(10);
    txtColTransactionSkuManfSku.setBounds(361, 147, 31, 23);
    panel.add(txtColTransactionSkuManfSku);
    
    HBLabel lblMasterSkuBarcode_1 = new HBLabel(true, true, "Barcode");
    lblMasterSkuBarcode_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuBarcode_1.setBounds(264, 181, 87, 23);
    panel.add(lblMasterSkuBarcode_1);
    
    txtColTransactionSkuBarcode.setColumns(10);
    txtColTransactionSkuBarcode.setBounds(361, 181, 31, 23);
    panel.add(txtColTransactionSkuBarcode);
    
    HBLabel lblPhoneNumberColumn_1_1 = new HBLabel(true, "<center>Transaction Sku");
    lblPhoneNumberColumn_1_1.setHorizontalAlignment(SwingConstants.CENTER);
    lblPhoneNumberColumn_1_1.setBounds(282, 20, 125, 23);
    panel.add(lblPhoneNumberColumn_1_1);
    
    HBLabel lblMasterSkuBarcode_1_1 = new HBLabel(true, true, "Length");
    lblMasterSkuBarcode_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuBarcode_1_1.setBounds(416, 45, 87, 23);
    panel.add(lblMasterSkuBarcode_1_1);
    
    txtColLength.setColumns(10);
    txtColLength.setBounds(513, 45, 31, 23);
    panel.add(txtColLength);
    
    HBLabel lblMasterSkuBarcode_1_1_1 = new HBLabel(true, true, "Ring Gauge");
    lblMasterSkuBarcode_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuBarcode_1_1_1.setBounds(416, 79, 87, 23);
    panel.add(lblMasterSkuBarcode_1_1_1);
    
    txtColRingGauge.setColumns(10);
    txtColRingGauge.setBounds(513, 79, 31, 23);
    panel.add(txtColRingGauge);
    
    // Several labels are created with a copied caption and renamed straight away with setText; the
    // setText value is what shows, here Wrapper.
    HBLabel lblEmailColumn_1_1_1 = new HBLabel(true, true, "Markup");

    lblEmailColumn_1_1_1.setText("Wrapper");
    lblEmailColumn_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblEmailColumn_1_1_1.setBounds(568, 79, 87, 23);
    panel.add(lblEmailColumn_1_1_1);
    
    txtColWrapper.setColumns(10);
    txtColWrapper.setBounds(665, 79, 31, 23);
    panel.add(txtColWrapper);
    
    txtColBinder.setColumns(10);
    txtColBinder.setBounds(665, 113, 31, 23);
    panel.add(txtColBinder);
    
    HBLabel lblMasterSkuManfSku_1_1 = new HBLabel(true, true, "Manf. Sku");

    lblMasterSkuManfSku_1_1.setText("Binder");
    lblMasterSkuManfSku_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuManfSku_1_1.setBounds(568, 113, 87, 23);
    panel.add(lblMasterSkuManfSku_1_1);
    
    HBLabel lblMasterSkuBarcode_1_2 = new HBLabel(true, true, "Barcode");
    
    lblMasterSkuBarcode_1_2.setText("Filler");
    lblMasterSkuBarcode_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuBarcode_1_2.setBounds(568, 147, 87, 23);
    panel.add(lblMasterSkuBarcode_1_2);
    
    txtColFiller.setColumns(10);
    txtColFiller.setBounds(665, 147, 31, 23);
    panel.add(txtColFiller);
    
    HBLabel lblEmailColumn_1_1_1_1 = new HBLabel(true, true, "Markup");

    lblEmailColumn_1_1_1_1.setText("Country of Origin");
    lblEmailColumn_1_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblEmailColumn_1_1_1_1.setBounds(554, 43, 101, 34);
    panel.add(lblEmailColumn_1_1_1_1);
    
    txtColCountryOrigin.setColumns(10);
    txtColCountryOrigin.setBounds(665, 48, 31, 23);
    panel.add(txtColCountryOrigin);
    
    HBLabel lblMasterSkuBarcode_1_1_2 = new HBLabel(true, true, "Length");

    lblMasterSkuBarcode_1_1_2.setText("Body");
    lblMasterSkuBarcode_1_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuBarcode_1_1_2.setBounds(416, 113, 87, 23);
    panel.add(lblMasterSkuBarcode_1_1_2);
    
    txtColStrength.setColumns(10);
    txtColStrength.setBounds(513, 147, 31, 23);
    panel.add(txtColStrength);
    
    HBLabel lblMasterSkuBarcode_1_1_1_1 = new HBLabel(true, true, "Ring Gauge");

    lblMasterSkuBarcode_1_1_1_1.setText("Strength");
    lblMasterSkuBarcode_1_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMasterSkuBarcode_1_1_1_1.setBounds(416, 147, 87, 23);
    panel.add(lblMasterSkuBarcode_1_1_1_1);
    
    txtColBody.setColumns(10);
    txtColBody.setBounds(513, 113, 31, 23);
    panel.add(txtColBody);
    
    HBLabel lblLastNameColumn_1 = new HBLabel(true, true, "Item<br>Part 2");
    lblLastNameColumn_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblLastNameColumn_1.setBounds(10, 113, 45, 23);
    panel.add(lblLastNameColumn_1);
    
    txtColItemPart2.setColumns(10);
    txtColItemPart2.setBounds(65, 113, 31, 23);
    panel.add(txtColItemPart2);
    
    // Explains txtDefaultMasterSkuItemsPerSku, which sits just to its right on the content pane
    // rather than inside the column panel.
    HBLabel lblPhoneNumberColumn_3 = new HBLabel(true, true, "If missing value in the Master Sku-Items in Sku column, then use this as the number of Items in Sku.");
    lblPhoneNumberColumn_3.setFontName("Consolas");
    lblPhoneNumberColumn_3.setFontSize(12);
    lblPhoneNumberColumn_3.setHorizontalAlignment(SwingConstants.RIGHT);
    lblPhoneNumberColumn_3.setBounds(26, 101, 365, 32);
    contentPane.add(lblPhoneNumberColumn_3);
    
    // Starts the fallback at one item per sku; parseData reads whatever the field holds when it
    // runs.
    txtDefaultMasterSkuItemsPerSku.setText("1");
    txtDefaultMasterSkuItemsPerSku.setColumns(10);
    txtDefaultMasterSkuItemsPerSku.setBounds(401, 97, 49, 36);
    contentPane.add(txtDefaultMasterSkuItemsPerSku);
    lblTableResults.setHorizontalAlignment(SwingConstants.LEFT);
    
    // Shows the file caption until a parse replaces it with the located-row count.
    lblTableResults.setBounds(27, 222, 423, 25);
    contentPane.add(lblTableResults);
    }
  
  /**
   * Selection and single clicks need no action here.
   */
  @Override
  public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
    {
    }
  
  @Override
  public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
    }
  
  /**
   * Double-clicking resolves the parsed row through getExistingItem and opens that existing item,
   * not the parsed one, in DialogMasterItemDetails.
   */
  @Override
  public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
    // Open the existing master item for the selected parsed row
    MasterItem miParsed = (MasterItem) table.getSelectedObject();
    MasterItem mi = miParsed.getExistingItem();
    DialogMasterItemDetails d = new DialogMasterItemDetails(user, mi);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
    }
  
  @Override
  public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
    }

  protected void loadFile()
    {
    // The map key is the filter's description and the value its extension, so the chooser offers
    // csv files.
    LinkedHashMap<String, String> fileExtMap = new LinkedHashMap<String, String>();
    fileExtMap.put("CSV Contacts File", "csv");
    File file = Utils.fileChooseSelectFile(this, "Import CSV Contact List...", ".", fileExtMap);
    // A null result leaves both the path field and the table as they were.
    if (file!=null)
      {
      // The path is stored before parsing because parseData reads the file named in this field,
      // not the File returned here.
      txtImportFile.setText(file.getAbsolutePath());
      parseData();
      }
    }

  private void parseData()
    {
    try
      {
      // All indices and the fallback are read before the file is opened, so if validateInteger
      // throws ExceptionSaveProblem, the catch below shows the error and no parse task runs.
      Integer cBrand = txtColBrand.validateInteger();
      Integer cItem = txtColItemPart1.validateInteger();
      Integer cItem2 = txtColItemPart2.validateInteger();

      Integer cMS_IPS = txtColMasterSkuItemsPerSku.validateInteger();
      Integer cMS_Cost = txtColMasterSkuCost.validateInteger();
      Integer cMS_Markup = txtColMasterSkuMarkup.validateInteger();
      Integer cMS_ManfSku = txtColMasterSkuManfSku.validateInteger();
      Integer cMS_Barcode = txtColMasterSkuBarcode.validateInteger();
      
      Integer cTS_Cost = txtColTransactionSkuCost.validateInteger();
      Integer cTS_IPS = txtColTransactionSkuItemsPerSku.validateInteger();
      Integer cTS_Markup = txtColTransactionSkuMarkup.validateInteger();
      Integer cTS_ManfSku = txtColTransactionSkuManfSku.validateInteger();
      Integer cTS_Barcode = txtColTransactionSkuBarcode.validateInteger();
      
      Integer cLength = txtColLength.validateInteger();
      Integer cRingGauge = txtColRingGauge.validateInteger();
      Integer cBody = txtColBody.validateInteger();
      Integer cStrength = txtColStrength.validateInteger();
      Integer cCountry = txtColCountryOrigin.validateInteger();
      Integer cWrapper = txtColWrapper.validateInteger();
      Integer cBinder = txtColBinder.validateInteger();
      Integer cFiller = txtColFiller.validateInteger();
           
      // Passed to the task right after the item name columns, ahead of the Master Sku columns it
      // backs up.
      Integer defaultItemsPerSku = txtDefaultMasterSkuItemsPerSku.validateInteger();
      
      File file = new File(txtImportFile.getText());
      if (file!=null && file.exists())
        {
        // The whole file is read into memory as a list of lines, and the first one is used for the
        // header question.
        ArrayList<String> fileLines = Utils.loadFileToArray(file);
        String firstLine = fileLines.get(0);
        // Shortens long first lines for the dialog only: a 150-character line shows as its first
        // 99 characters followed by "...", and a line of exactly 100 stays whole. fileLines keeps
        // the full line.
        if (firstLine.length()>100)
          {
          firstLine = firstLine.substring(0, 99)+"...";
          }
        // A non-null ignoreFirstLine decides the header question silently. Only null falls through
        // to asking the user.
        if (ignoreFirstLine!=null)
          {
          if (ignoreFirstLine)
            {
            fileLines.remove(0);
            }
          }
        else
          {
          // Only an explicit No removes the line. Yes, or closing the dialog, leaves it in, so it
          // is parsed as data.
          int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>Import the first line?<br><br>" + firstLine, "First Line Is Header?", JOptionPane.YES_NO_OPTION);
          if (fb == JOptionPane.NO_OPTION)
            {
            fileLines.remove(0);
            }
          }
        // The task receives the possibly shortened list of lines and every index, in this order.
        // The constructor takes them by position, so swapping two arguments would read the wrong
        // CSV column without any error.
        TaskImportItemsMasterDatabase task = new TaskImportItemsMasterDatabase(table, 
            fileLines, 
            cBrand,
            cItem,
            cItem2,
            defaultItemsPerSku,
            cMS_IPS,
            cMS_Cost,
            cMS_Markup,
            cMS_ManfSku,
            cMS_Barcode,
            cTS_Cost,
            cTS_IPS,
            cTS_Markup,
            cTS_ManfSku,
            cTS_Barcode,
            cLength,
            cRingGauge,
            cBody,
            cStrength,
            cCountry,
            cWrapper,
            cBinder,
            cFiller);
        // The progress dialog runs the task that fills the shared table with parsed MasterItem
        // rows.
        DialogProgressBar d = new DialogProgressBar(user, task, true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // The row count is read after the progress dialog's setVisible call returns; for example,
        // 250 parsed rows show as "250 Items Located".
        lblTableResults.setText(table.getRowCount()+" Items Located");
        }
      else
        {
        // A path with no file behind it only shows this message; the table keeps the rows from the
        // last parse.
        JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>" + file.getAbsolutePath());
        }
      }
    catch (ExceptionSaveProblem e)
      {
      Utils.showMessageError(e);
      }
    // Logged on every path, including a missing file or an index that fails validation.
    LOGGER.info("DONE IMPORTING!");
    }
  
  protected void reprocess()
    {
    // Uses the same path and the current field values, so changed indices or a changed fallback
    // apply to the same file.
    parseData();
    }
  
  protected void importData()
    {
    // This task is built from the table alone, so it imports whatever rows the last parse left
    // there.
    TaskImportItemsMasterDatabase task = new TaskImportItemsMasterDatabase(table);
    DialogProgressBar d = new DialogProgressBar(user, task);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
    // The counters are read after the progress dialog's setVisible call returns, in the same order
    // parseData uses for its row count.
    int itemsImported = task.getItemsImported();
    int itemsNew = task.getItemsNew();
    int itemsUpdated = task.getItemsUpdated();
    int itemsFailed = task.getItemsFailed();
    // The table rows are updated before the summary message appears.
    table.updateAllRows();

    // Each counter goes on its own line as NAME = value, in the order imported, new, updated,
    // failed.
    Utils.showMessageInformation(this, "IMPORTED = " + itemsImported + "<br>" +
        "NEW = " + itemsNew + "<br>" +
        "UPDATED = " + itemsUpdated + "<br>" + 
        "FAILED = " + itemsFailed + "<br>");
    }
  }
