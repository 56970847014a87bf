/*
 * Imports an inventory count sheet in two passes and collects a reason for the adjustments before
 * the dialog is used. First the user locates a file and enters 1-based column numbers, and
 * inventoryLoad runs a TaskImportInventorySheet that splits the rows into complete and incomplete
 * InventoryEntry lists. Then inventoryImport runs a second TaskImportInventorySheet with only the
 * complete list, a chosen date and the reason. The two lists and entriesAvailable are shared
 * state: setFile resets the lists, inventoryLoad replaces all three with the task's results, and
 * inventoryImport empties them. The View and Import buttons are enabled to match the list sizes.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskImportInventorySheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogInventoryManagementImport extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 2817875691336235041L;
	
	/**
	 * Reason for the adjustments, passed to the import task; the constructor's loop leaves it
	 * non-null and non-empty.
	 */
	private String input = null;
	private HBLabel lblFile = new HBLabel("Click Locate File");
	private HBLabel lblIncompleteEntries = new HBLabel("Incomplete Entries");
	private HBLabel lblTotalEntries = new HBLabel("Total Entries");
	private HBLabel lblCompleteEntries = new HBLabel("Complete Entries");
	/**
	 * These lists are replaced with new instances rather than cleared whenever the state is reset
	 * or reloaded.
	 */
	private ArrayList<InventoryEntry> irsComplete = new ArrayList<InventoryEntry>();
	private ArrayList<InventoryEntry> irsIncomplete = new ArrayList<InventoryEntry>();
	private HBButton btnViewEntriesIncomplete = new HBButton("View");
	private HBButton btnViewEntriesComplete = new HBButton("View");
	private final HBButton btnImport = new HBButton("Import Inventory To System");
	private final HBButton btnClose = new HBButton("Close");
	/**
	 * Set from the load task's result and reset after import or when a new file is chosen; while
	 * true, close asks before hiding the dialog.
	 */
	private boolean entriesAvailable = false;
	private HBTextField txtColItemId = new HBTextField("Item Id Column", Integer.valueOf(1), null, true, false, true);
	private HBTextField txtColumnQOHExpected = new HBTextField("QOH Expected Column", Integer.valueOf(1), null, false, false, true);
	private HBTextField txtColumnQOH = new HBTextField("QOH Column", Integer.valueOf(1), null, true, false, true);
	/**
	 * Create the dialog.
	 * @param user 
	 */
	public DialogInventoryManagementImport(HBUser user) {
		super(user);
		buildGUI();
		// Starting with setFile(null) puts the dialog into the no-file state, with an empty label
		// object and empty lists, so inventoryLoad reports "Locate file to import!" until a file
		// is picked.
		File f = null;
		setFile(f);
		// Default columns shown to the user are 1 for the item id and 9 for QOH, which
		// inventoryLoad turns into indexes 0 and 8.
		txtColItemId.setObject(Integer.valueOf(1));
		txtColumnQOH.setObject(Integer.valueOf(9));
		// keep asking until a non-empty reason is given
		while(input == null) {
			// The suggested reason text combines the user and the current time in the
			// human-readable format.
			input = Utils.getUserResponseText(this, "What is your reason for doing these adjustments?", ("Inventory Import by "+user.toString()+" on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(Long.valueOf(System.currentTimeMillis()))));
			if(input != null && input.length() == 0) {
				input = null;
			}
		}
	}

	private void buildGUI() {
		setTitle("Import Inventory Sheet");
		setBounds(100, 100, 861, 489);
		// The panel has no layout manager, so every component below is placed by absolute
		// setBounds coordinates inside the 861 by 489 window.
		HBPanel panel = new HBPanel(new Object());
		panel.setLayout(null);
		setContentPane(panel);
		HBButton btnNewButton = new HBButton("Locate File...");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadFile();
			}
		});
		btnNewButton.setBounds(618, 23, 207, 46);
		panel.add(btnNewButton);
		lblTotalEntries.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTotalEntries.setFontSize(18);
		lblTotalEntries.setBounds(25, 250, 298, 28);
		panel.add(lblTotalEntries);
		lblIncompleteEntries.setHorizontalAlignment(SwingConstants.TRAILING);
		lblIncompleteEntries.setFontSize(18);
		lblIncompleteEntries.setBounds(25, 289, 298, 28);
		panel.add(lblIncompleteEntries);
		lblCompleteEntries.setHorizontalAlignment(SwingConstants.TRAILING);
		lblCompleteEntries.setFontSize(18);
		lblCompleteEntries.setBounds(25, 328, 298, 28);
		panel.add(lblCompleteEntries);
		btnViewEntriesIncomplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewEntries("Incomplete", irsIncomplete);
			}
		});
		btnViewEntriesIncomplete.setBounds(333, 289, 87, 29);
		panel.add(btnViewEntriesIncomplete);
		btnImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				inventoryImport();
			}
		});
		btnImport.setBounds(430, 369, 395, 57);
		panel.add(btnImport);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(25, 369, 395, 57);
		panel.add(btnClose);
		// Import and the view buttons start disabled until entries are loaded.
		btnImport.setEnabled(false);
		btnViewEntriesIncomplete.setEnabled(false);
		HBLabel lblColumForItem = new HBLabel("Total Entries");
		lblColumForItem.setHorizontalAlignment(SwingConstants.TRAILING);
		lblColumForItem.setText("Column for Item Id");
		lblColumForItem.setFontSize(18);
		lblColumForItem.setBounds(25, 91, 298, 28);
		panel.add(lblColumForItem);
		HBLabel lblColumnForTotal = new HBLabel("Total Entries");
		lblColumnForTotal.setHorizontalAlignment(SwingConstants.TRAILING);
		lblColumnForTotal.setText("Column for Total QOH in Singles");
		lblColumnForTotal.setFontSize(18);
		lblColumnForTotal.setBounds(25, 171, 298, 28);
		panel.add(lblColumnForTotal);
		txtColItemId.setHorizontalAlignment(SwingConstants.CENTER);
		txtColItemId.setBounds(333, 91, 87, 28);
		panel.add(txtColItemId);
		txtColItemId.setColumns(10);
		txtColumnQOH.setHorizontalAlignment(SwingConstants.CENTER);
		txtColumnQOH.setColumns(10);
		txtColumnQOH.setBounds(333, 171, 87, 28);
		panel.add(txtColumnQOH);
		lblFile.setFontSize(18);
		lblFile.setBounds(25, 23, 581, 28);
		panel.add(lblFile);
		HBButton btnNewButton_1 = new HBButton("Reload Inventory File");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				inventoryLoad();
			}
		});
		btnNewButton_1.setBounds(25, 210, 395, 35);
		panel.add(btnNewButton_1);
		txtColumnQOHExpected.setHorizontalAlignment(SwingConstants.CENTER);
		txtColumnQOHExpected.setColumns(10);
		txtColumnQOHExpected.setBounds(333, 130, 87, 28);
		panel.add(txtColumnQOHExpected);
		HBLabel lblColumnForExpected = new HBLabel("Total Entries");
		lblColumnForExpected.setText("Column for Expected QOH in Singles");
		lblColumnForExpected.setHorizontalAlignment(SwingConstants.TRAILING);
		lblColumnForExpected.setFontSize(18);
		lblColumnForExpected.setBounds(25, 130, 298, 28);
		panel.add(lblColumnForExpected);
		btnViewEntriesComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewEntries("Complete", irsComplete);
			}
		});
		btnViewEntriesComplete.setEnabled(false);
		btnViewEntriesComplete.setBounds(333, 328, 87, 29);
		panel.add(btnViewEntriesComplete);
	}
	
	@Override
	protected void close() {
		// Only a YES answer hides the dialog; NO or closing the prompt leaves it open with its
		// entries intact.
		if(entriesAvailable) {
			int fb = JOptionPane.showConfirmDialog(this, "<html>You have entries that are complete, but not imported.<br><br>Are you sure you want to close?</html>", "Are you sure you want to close?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				setVisible(false);
			}
		} else {
			setVisible(false);
		}
	}

	/**
	 * Shows either list with the same viewer dialog; type is the heading text passed to it.
	 */
	protected void viewEntries(String type, ArrayList<InventoryEntry> entries) {
		DialogInventoryManagementViewIncompleteEntries d = new DialogInventoryManagementViewIncompleteEntries(user, type, entries);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	protected void loadFile() {
		// The chooser starts in ./data/inventory, relative to the working directory, and filters
		// for csv and text files. Any null result goes through setFile's reset branch.
		File f = Utils.fileChooseSelectFile(this, "Locate the inventory file...", "./data/inventory", Utils.buildFilter("Inventory Files", "csv", "text"));
		setFile(f);
	}
	
	/**
	 * A non-null file drops any loaded entries and keeps Import disabled until inventoryLoad
	 * fills the lists from that file.
	 */
	private void setFile(File f) {
		if(null != f) {
			lblFile.setObjectInLabel(f, false);
			lblFile.setText("File: "+f.getAbsolutePath());
			irsComplete = new ArrayList<InventoryEntry>();
			irsIncomplete = new ArrayList<InventoryEntry>();
			entriesAvailable = false;
			btnViewEntriesIncomplete.setEnabled(false);
			btnViewEntriesComplete.setEnabled(false);
			btnImport.setEnabled(false);
		} else {
			irsComplete = new ArrayList<InventoryEntry>();
			irsIncomplete = new ArrayList<InventoryEntry>();
			lblFile.setObjectInLabel(null, false);
			lblFile.setText("Click Locate File");
			// The lists were just replaced with empty ones, so both View buttons always end up
			// disabled here.
			btnViewEntriesIncomplete.setEnabled(irsIncomplete.size() > 0);
			btnViewEntriesComplete.setEnabled(irsComplete.size() > 0);
			btnImport.setEnabled(false);
		}
	}
	
	/**
	 * Loads the selected inventory sheet and sorts its entries into complete and incomplete ones.
	 */
	public void inventoryLoad() {
		// The selected file is kept as the label's attached object, so the label is the only
		// holder of the current file.
		Object o = lblFile.getObjectInLabel();
		if(o == null) {
			Utils.showMessageError("Locate file to import!");
		} else {
			File f = (File)o;
			if(!f.exists()) {
				Utils.showMessageError("Cannot find file at location...<br><br>"+f.getAbsolutePath());
			} else {
				try {
					// Any validation failure throws ExceptionSaveProblem, which the catch below
					// shows as an error; no list or label is changed then.
					Integer colItemId = txtColItemId.validateInteger();
					Integer colQOHExpected = txtColumnQOHExpected.validateInteger();
					Integer colQOH = txtColumnQOH.validateInteger();
					// columns are entered 1-based, the task expects 0-based indexes
					if(colItemId != null) {
						colItemId = colItemId - 1;
					}
					if(colQOHExpected != null) {
						colQOHExpected = colQOHExpected - 1;
					}
					if(colQOH != null) {
						colQOH = colQOH - 1;
					}
					boolean proceed = true;
					// An empty expected-QOH column is allowed only if the user agrees to continue;
					// answering no leaves the previous entries and buttons as they were.
					if(colQOHExpected == null) {
						proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Proceed?", "Not having the expected QOH in a column, will cause the import to move slower.<br><br>Do you have this column, if so, input the column number.<br><br>Do you want to continue without it?");
					}
					if(proceed) {
						// This constructor takes the file and 0-based indexes and only reads and
						// sorts rows, while the four-argument constructor in inventoryImport does
						// the import.
						TaskImportInventorySheet t = new TaskImportInventorySheet(f, colItemId, colQOHExpected, colQOH);
						DialogProgressBar d = new DialogProgressBar(user, t);
						d.setLocationRelativeTo(this);
						d.setVisible(true);
						// The results are read as soon as setVisible returns, so the progress
						// dialog must have finished the task by then.
						irsComplete = t.getIrsComplete();
						irsIncomplete = t.getIrsIncomplete();
						entriesAvailable = t.isEntriesAvailable();
						lblTotalEntries.setText("Total Entries: "+t.getTotalEntryCount());
						lblIncompleteEntries.setText("Incomplete Entries: "+irsIncomplete.size());
						lblCompleteEntries.setText("Complete Entries: "+irsComplete.size());
						btnViewEntriesIncomplete.setEnabled(irsIncomplete.size() > 0);
						btnViewEntriesComplete.setEnabled(irsComplete.size() > 0);
						// Import needs at least one complete entry; incomplete entries are only
						// reported and viewed, never imported.
						btnImport.setEnabled(irsComplete.size() > 0);
					}
				} catch (ExceptionSaveProblem e) {
					Utils.showMessageError(e);
				}
			}
		}
	}

	public void inventoryImport() {
		// With no incomplete entries the import goes ahead without a prompt, otherwise the user
		// must confirm.
		boolean proceed = irsIncomplete.size() == 0;
		if(irsIncomplete.size() > 0) {
			int fb = JOptionPane.showConfirmDialog(this, "<html>You have entries that are incomplete.<br><br>Are you sure you want to import?</html>", "Are you sure you want to import?", JOptionPane.YES_NO_OPTION);
			proceed = fb == JOptionPane.YES_OPTION;
		}
		if(proceed) {
			// The date picker starts at the current time; the chosen value is null-checked below.
			DialogSelectDateTime d = new DialogSelectDateTime(user, "Inventory Date & Time Import Time", DateTime.now(), true, false, false, false, false, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			DateTime date = d.getDateTime();
			// This confirmation is asked even when no date was chosen; the import still requires
			// both a non-null date and YES.
			int fb2 = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to import this inventory?</html>", "Are you sure?", JOptionPane.YES_NO_OPTION);
			if(date != null && fb2 == JOptionPane.YES_OPTION) {
				// A third confirmation shows the chosen date and the number of complete entries,
				// for example 120 entries, before anything is written.
				int fb3 = JOptionPane.showConfirmDialog(this, "<html>Is this date correct?<br><br>Date: "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(Long.valueOf(date.getMillis()))+"<br><br>If yes, then you will be importing "+irsComplete.size()+" entries. Please be patient.<br><br>You will receive a confirmation when complete.</html>", "Date correct?",
						JOptionPane.YES_NO_OPTION);
				if(fb3 == JOptionPane.YES_OPTION) {
					// Only the complete entries are passed, together with the user, the chosen
					// date and the reason gathered in the constructor.
					TaskImportInventorySheet t = new TaskImportInventorySheet(user, irsComplete, date, input);
					DialogProgressBar d2 = new DialogProgressBar(user, t);
					d2.setLocationRelativeTo(this);
					d2.setVisible(true);
					// After the task the state is emptied and the dialog is hidden directly with
					// setVisible, bypassing close and its confirmation.
					entriesAvailable = false;
					irsComplete = new ArrayList<InventoryEntry>();
					irsIncomplete = new ArrayList<InventoryEntry>();
					Utils.showMessageInformation("Importing complete!");
					btnImport.setEnabled(false);
					btnViewEntriesIncomplete.setEnabled(false);
					setVisible(false);
				}
			}
		}
	}
    
}
