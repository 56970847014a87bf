/*
 * Loads a CSV of barcode rows into a table of BarcodeImport objects and then attaches each barcode
 * to the item given for its row. loadCSV fills the table and enables Process only when no barcode
 * appears twice in the file. process asks one question, whether barcodes already on other items
 * may be moved, and passes that answer to every row's process call. Selecting a row calls back
 * into this dialog, which enables the unlock button when that row's barcode sits on another item.
 * unlockAndApplyToThisItem shows that item and, if confirmed, reprocesses that single row with
 * moving allowed; the coloured labels are a legend of row states.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.BarcodeImport;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogBarcodeImportTool extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 3292910426870025686L;
	/**
	 * Null layout: every child is placed with absolute setBounds coordinates.
	 */
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * One database handle, shared by the bulk process and the single-row unlock.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBButton btnProcess = new HBButton("Process");
	private HBLabel lblFile = new HBLabel("CSV Import File: No File Selected.");
	private HBTable table;
	private HBButton btnUnlockAndApply = new HBButton("Unlock from Old Item<br>& Put On This Item");

	public DialogBarcodeImportTool(HBUser user) {
		super(user);
		buildGUI();
	}

	private void buildGUI() {
		setTitle("Barcode Import Tool");
		setBounds(1, 1, 1448, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(22, 76, 1398, 723);
		contentPanel.add(scrollPane_3);
		// Passing this as the callback routes table selection events to
		// doSomethingWhenTableIsSelected, which only reacts while the table uses MDI_BASIC.
		table = new HBTable(BarcodeImport.getMetaData(user, this, BarcodeImport.MDI_BASIC));
		scrollPane_3.setViewportView(table);

		btnProcess.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnProcess.setBounds(948, 810, 330, 136);
		contentPanel.add(btnProcess);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1288, 810, 132, 136);
		contentPanel.add(btnClose);

		

		lblFile.setBounds(22, 12, 1398, 24);
		contentPanel.add(lblFile);

		HBButton btnLoad = new HBButton("Load CSV File");		
		btnLoad.setBorderWidth(2);
		btnLoad.setFontSize(15);
		btnLoad.setBounds(22, 36, 201, 29);
		contentPanel.add(btnLoad);
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadCSV();
			}
		});

		btnProcess.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				process();
			}
		});
		// Starts disabled; only a duplicate-free load in loadCSV enables it.
		btnProcess.setEnabled(false);

		HBLabel lblUnprocessed = new HBLabel("Not Processed yet");
		lblUnprocessed.setBounds(20, 810, 297, 24);
		contentPanel.add(lblUnprocessed);

		HBLabel lblAllGood = new HBLabel("Already Attached to Correct Item");
		lblAllGood.setBounds(20, 860, 297, 24);
		contentPanel.add(lblAllGood);

		HBLabel lblErrorInParsing = new HBLabel("Error in Parsing Data");
		lblErrorInParsing.setBounds(20, 910, 297, 24);
		contentPanel.add(lblErrorInParsing);

		HBLabel lblNewlyAdded = new HBLabel("Newly attached to Item. If you click 'Process' again, it will turn brighter green to show it is confirmed.");
		lblNewlyAdded.setBounds(20, 835, 640, 24);
		contentPanel.add(lblNewlyAdded);

		HBLabel lblAlreadyOnItem = new HBLabel("Barcode Used on Another Item");
		lblAlreadyOnItem.setBounds(20, 885, 297, 24);
		contentPanel.add(lblAlreadyOnItem);

		HBLabel lblNoBarcodeGiven = new HBLabel("No Barcode Provided");
		lblNoBarcodeGiven.setBounds(20, 935, 297, 24);
		contentPanel.add(lblNoBarcodeGiven);

		lblAllGood.setFontColor(Constants.GREEN);
		lblErrorInParsing.setFontColor(Constants.RED);
		lblNewlyAdded.setFontColor(Constants.GREEN_LIGHT);
		lblAlreadyOnItem.setFontColor(Constants.YELLOW);
		lblNoBarcodeGiven.setFontColor(new Color(49, 142, 196));
		lblUnprocessed.setFontColor(Color.WHITE);
		
		
		btnUnlockAndApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unlockAndApplyToThisItem();
			}
		});
		btnUnlockAndApply.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// Stays disabled until a selected row reports its barcode is on another item.
		btnUnlockAndApply.setEnabled(false);
		btnUnlockAndApply.setBounds(641, 810, 297, 136);
		contentPanel.add(btnUnlockAndApply);

	}

	/**
	 * Looks up the sku that currently holds the selected row's barcode and that sku's item, builds
	 * an HTML warning from them, and on YES runs the row's process with moving allowed. With no
	 * selected row it only asks the user to select one.
	 */
	protected void unlockAndApplyToThisItem() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			BarcodeImport bi = (BarcodeImport) hbo;
			try {
				int fb = 1;
				String s = "";
				// Each failed lookup throws ExceptionSaveProblem, which the catch below turns into
				// a message box, so nothing is processed.
				if (bi.getBarcode() == null) {
					throw new ExceptionSaveProblem("NO BARCODE AVAILABLE");
				}
				s += "<br>Barcode: " + bi.getBarcode() + "<br>";
				
				ItemSku is = BarcodeFactory.itemSkuGetFromBarcodex(bi.getBarcode());
				if (is == null) {
					throw new ExceptionSaveProblem("COULD NOT LOAD ITEM SKU");
				}
				s += "Item Sku: " + is.getPackagingTypeWithQuantity() + "<br>";
				
				
				
				HBItem item = db.itemGetFromId(is.getItemId());
				if (item == null) {
					throw new ExceptionSaveProblem("COULD NOT LOAD ITEM");
				}				
				s += "Item Id: " + item.getId() + "<br>";
				s += "Name: " + item.getName() + "<br>";				
				// The header is prepended only after the detail lines are built, so the message
				// reads header first.
				s = "<html>The following item is already using this barcode..." + s;
				// / SETUP A WARNING
				s += "<br>Do you want to remove it from this item and<br>apply to the item specified in your import file?";
				fb = JOptionPane.showConfirmDialog(this, s, "?", JOptionPane.YES_NO_OPTION);

				if (fb == JOptionPane.YES_OPTION) {
					bi.process(db, user.getId(), true);
				}
			} catch (ExceptionSaveProblem ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}else {
			JOptionPane.showMessageDialog(this, "Select a row.");
		}

	}

	protected void loadCSV() {
		// Falls back to the current directory when the fixed start folder does not exist.
		String startPath = "C:\\Users\\operator\\Desktop\\delete me";
		if (!new File(startPath).exists()) {
			startPath = ".";
		}
		File f = Utils.fileChooseSelectFile(this, "CSV Barcode Import File", startPath, Utils.buildFilter("CSV Barcode Import File", "csv"));

		// A cancelled chooser returns null and leaves the current table and label untouched.
		if (f != null && f.exists()) {
			// Cleared first so a second file replaces the rows of the first rather than appending.
			table.clear();
			// duplicateBarcodes collects rows per repeated barcode; barcodeMap holds the latest
			// row seen for each barcode.
			HashMap<Long, ArrayList<BarcodeImport>> duplicateBarcodes = new HashMap<Long, ArrayList<BarcodeImport>>();
			HashMap<Long, BarcodeImport> barcodeMap = new HashMap<Long, BarcodeImport>();
			// ///////// LOAD THE INFO
			ArrayList<String> rows = Utils.loadFileToArray(f);
			// remove first line which is header
			if (!rows.isEmpty()) {
				// The header line is dropped; an empty file gives zero rows, no duplicates, and
				// Process enabled with 0 rows.
				rows.remove(0);
			}
			for (String row : rows) {
				BarcodeImport bi = new BarcodeImport(row);
				if (bi.getBarcode() != null && bi.getBarcode() .equals(636655667956L) ) {
					LOGGER.info("");
				}

				// if it exists in map, it is a duplicate barcode
				if (bi.getBarcode() != null && barcodeMap.containsKey(bi.getBarcode())) {
					ArrayList<BarcodeImport> listOfDupes = duplicateBarcodes.get(bi.getBarcode());
					if (listOfDupes == null) {
						listOfDupes = new ArrayList<BarcodeImport>();
					}
					listOfDupes.add(bi);

					listOfDupes.add(barcodeMap.get(bi.getBarcode()));
					duplicateBarcodes.put(bi.getBarcode(), listOfDupes);
				}
				// put overwrites, so a third row with 123 finds B here, not A.
				barcodeMap.put(bi.getBarcode(), bi);

				// Rows are added even when duplicated; the duplicate branch below clears them all.
				table.addRow(bi);
			}
			// ///////// CHECK FOR DUPLICATE BARCODES
			// nope, no duplicates
			if (duplicateBarcodes.size() == 0) {
				// Only a duplicate-free file shows its path and row count and unlocks Process.
				lblFile.setText("CSV Import File: " + f.getAbsolutePath() + " [" + table.getRowCount() + " ROWS IN IMPORT FILE]");
				btnProcess.setEnabled(true);
			} else {
				// there are some duplicates...
				table.clear();
				// Any duplicate rejects the whole file: table, label and Process button return to
				// their empty state.
				lblFile.setText("CSV Import File: No File Selected.");
				btnProcess.setEnabled(false);
				// build a message
				String message = "<html>The following barcode(s) are duplicated in your import file:<br>";
				for (Map.Entry<Long, ArrayList<BarcodeImport>> e : duplicateBarcodes.entrySet()) {
					message += e.getKey() + "<br>";
					for (BarcodeImport bi : e.getValue()) {
						message += "&nbsp;&nbsp;&nbsp;" + bi.getBrandName() + " - " + bi.getItemName() + "<br>";
					}
				}
				message += "<br><br>Please correct these. A barcode can only be on one item.";
				JOptionPane.showMessageDialog(this, message);
			}

		}
	}

	
	/**
	 * One confirmation covers all rows: YES lets each row move a barcode off another item, NO
	 * still processes every row but without moving.
	 */
	protected void process() {
		LOGGER.info("PROCESSING " + table.getRowCount() + " ROWS");
		String s = "<html>If a barcode exists on another item, do you want to remove<br>it and apply it to the item you have specified?";
		int fb = JOptionPane.showConfirmDialog(this, s, "?", JOptionPane.YES_NO_OPTION);
		
		//CHECK FOR PROBLEMS AND UPDATE LABELS
		for (HBObject hbo : table.getObjects()) {
			BarcodeImport bi = (BarcodeImport) hbo;
			bi.process(db, user.getId(), fb == JOptionPane.YES_OPTION);
		}
		// Repaints the table so the states set by each row's process show up.
		table.updateUI();
		JOptionPane.showMessageDialog(this, "Processing Complete.");
	}

	/**
	 * Re-evaluated on every selection, so the unlock button follows whichever row is selected.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
		if (table.getMetaDataIndex() == BarcodeImport.MDI_BASIC) {
			BarcodeImport bi = (BarcodeImport) selectedObject;			
			btnUnlockAndApply.setEnabled(   bi.barcodeIsOnAnotherItem()  );
		}
		
		

	}
	/**
	 * Double click, drag and drop and single click do nothing here; they only fill out
	 * CallbackHBTable.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

		

	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

		

	}

}
