/*
 * Shows inventory records between two chosen dates, optionally narrowed to one item, and lists the
 * entries of the record selected in the left-hand table. The constructor fills in default dates,
 * buildGUI lays out the components, and setupGUI calls setItem, which runs search. search reloads
 * the record list through updateInventoryHistory and reselects the record that was selected
 * before; that selection reaches inventorySelected through the table callback, which fills the
 * entries table and the notes panel. The dataLoaded flag ignores selection changes while search
 * rebuilds the list. The inventory field holds the record on display: saveText writes notes to it,
 * Close clears it, and Select Inventory only hides the dialog, so getInventory still returns the
 * record.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.CallbackNotes;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelNotes;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements three callbacks: table events from both tables, date changes from both date panels,
 * and note saves from the notes panel.
 */
public class DialogInventoryHistory extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange, CallbackNotes
{
	private static final long serialVersionUID = 6677016178847164984L;
	
	private HBItem item = null;
	private Inventory inventory = null;
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableInventory, tableInventoryEntries;
	private PanelDateComponent dateStart = new PanelDateComponent(1, null, true, true, false);
	private PanelDateComponent dateEnd = new PanelDateComponent(2, null, true, true, true);

	private HBButton btnSelectInventory = new HBButton("<html><center>Select<br>Inventory</html>");

	private HBLabel lblBrand = new HBLabel("Brand");

	private HBLabel lblItem = new HBLabel("Item");

	private HBLabel lblInventoryEntries = new HBLabel();

	/**
	 * False while search rebuilds the record list, so inventorySelected ignores selection events
	 * during the reload. It is set true just before the final reselection, so that selection does
	 * load its entries.
	 */
	private boolean dataLoaded = false;

	private String company = null;
	private int companyInvoiceId = -1;

	private int id = -1;
	private String type = null;
	
	private DateTime date = null;
	private String brand = null;
	private String cigar = null;
	private int itemsPerUnit = -1;
	private int quantity = -1;

	private int widthJustTransaction = 798;

	private PanelNotes panelNotes2 = null;
	
	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * buildGUI must run before setupGUI, because setupGUI's call to setItem searches into tables
	 * that buildGUI creates.
	 */
	public DialogInventoryHistory(HBUser user, DateTime start, DateTime end, HBItem item, boolean allowSelection)
	{
		super(user);
		
		this.item = item;
		setTitle("Inventory History");

		// With no end date given, the end defaults to the day used for reporting.
		if (end == null) {
			end = SmokeUtils.getDayForReporting();
		}
		// With no start date given, the start defaults to January 1 at 00:00 of the end date's
		// year, so the list covers the year to date.
		if (start == null) {
			start = new DateTime(end.getYear(),1, 1, 0, 0);
		}

		buildGUI();
		setupGUI(start, end, allowSelection);
	}

	private void buildGUI() {

		setBounds(1,1,1900,1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child must have its own setBounds call; all positions are
		// fixed pixels inside the 1900 by 1000 window.
		contentPanel.setLayout(null);

		HBPanel panelDate= new HBPanel(2);
		panelDate.setBounds(10, 11, 1864, 182);
		contentPanel.add(panelDate);
		panelDate.setLayout(null);

		HBButton btnSelectItem = new HBButton("<html><center>Select Item</html>");
		btnSelectItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseItem();
			}
		});

		btnSelectItem.setBounds(1587, 19, 260, 41);
		panelDate.add(btnSelectItem);

		HBButton btnFindCigarById = new HBButton("<html><center>Find Item by ID</html>");
		btnFindCigarById.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				findCigarById();
			}
		});
		btnFindCigarById.setBounds(1587, 71, 260, 41);
		panelDate.add(btnFindCigarById);

		HBButton btnClearItem = new HBButton("<html><center>Clear Item</html>");
		btnClearItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setItem(null);
			}
		});
		btnClearItem.setBounds(1587, 125, 260, 41);
		panelDate.add(btnClearItem);

		lblBrand.setFontSize(35);
		lblBrand.setBounds(501, 43, 1092, 55);
		panelDate.add(lblBrand);
		lblBrand.setHorizontalAlignment(SwingConstants.CENTER);

		lblItem.setFontSize(35);
		lblItem.setBounds(501, 95, 1092, 55);
		panelDate.add(lblItem);
		lblItem.setHorizontalAlignment(SwingConstants.CENTER);

		dateStart.setBackground(Color.DARK_GRAY);
		dateStart.setBounds(10, 10, 226, 55);
		panelDate.add(dateStart);
		
		dateEnd.setBounds(10, 76, 226, 55);
		panelDate.add(dateEnd);
		dateEnd.setBackground(Color.DARK_GRAY);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 196, 523, 587);
		contentPanel.add(scrollPane);

		// The metadata index MDI_BASIC lets doSomethingWhenTableIsSelected tell this table's
		// events apart from the entries table's events, because both tables report to this dialog.
		HBTableMetaData inventoryData = Inventory.getMetaData(user, this, Inventory.MDI_BASIC);
		inventoryData.setSelectionModeMultiple();
		tableInventory = new HBTable(inventoryData);
		scrollPane.setViewportView(tableInventory);

		JScrollPane scrollPaneIE = new JScrollPane();
		scrollPaneIE.setBounds(543, 226, 1176, 557);
		contentPanel.add(scrollPaneIE);

		HBTableMetaData data = InventoryEntry.getMetaData(user, this, InventoryEntry.MDI_BASIC_FOR_HISTORY);
		data.setSelectionModeMultiple();
		tableInventoryEntries = new HBTable(data);
		scrollPaneIE.setViewportView(tableInventoryEntries);

		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnClose.setBounds(1729, 875, 145, 71);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setActionCommand("OK");
		// Pressing Enter triggers Close, which clears inventory, so a caller reading getInventory
		// afterwards gets null.
		getRootPane().setDefaultButton(btnClose);

		// Hidden unless the dialog was opened with allowSelection; it hides the dialog and keeps
		// the selected record available through getInventory.
		btnSelectInventory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectInventory();
			}
		});
		btnSelectInventory.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSelectInventory.setActionCommand("OK");
		btnSelectInventory.setBounds(1729, 794, 145, 70);
		contentPanel.add(btnSelectInventory);

		lblInventoryEntries.setText("Inventory Entries:");
		lblInventoryEntries.setHorizontalAlignment(SwingConstants.LEFT);
		lblInventoryEntries.setFont(new Font("Tahoma", Font.PLAIN, 22));
		lblInventoryEntries.setBounds(543, 196, 1186, 27);
		contentPanel.add(lblInventoryEntries);

		HBButton btnExportEntries = new HBButton("Export Entries");
		btnExportEntries.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnExportEntries.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportEntries();
			}
		});
		btnExportEntries.setBounds(1019, 790, 145, 156);
		contentPanel.add(btnExportEntries);
		

		HBButton btnTagInventory = new HBButton("Tag<br>Inventory");
		btnTagInventory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagInventory();
			}
		});
		btnTagInventory.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnTagInventory.setBounds(543, 790, 145, 156);
		contentPanel.add(btnTagInventory);
		
		HBButton btnEditInventoryRecord = new HBButton("Edit<br>Inventory<br>Record");
		btnEditInventoryRecord.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				inventoryEdit();
			}
		});
		btnEditInventoryRecord.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnEditInventoryRecord.setBounds(1729, 226, 145, 132);
		contentPanel.add(btnEditInventoryRecord);
		
	// The notes panel calls saveText on this dialog whenever the user saves notes.
	panelNotes2 = new PanelNotes(this, user, "Inventory Notes");
	panelNotes2.setBounds(10, 794, 523, 152);
	contentPanel.add(panelNotes2);
	}

	protected void exportEntries() {
		DateTime start = dateStart.getDateTime();
		DateTime end = dateEnd.getDateTime();
		
		// Passes the record table itself and the current item id, which is null when no item is
		// chosen, together with the shown date range.
		DialogInventoryHistoryExport d = new DialogInventoryHistoryExport(user, tableInventory, start, end, getItemId());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	private void setupGUI(DateTime start, DateTime end, boolean allowSelection) {
		btnSelectInventory.setVisible(allowSelection);
		dateStart.setDate(start);
		dateEnd.setDate(end);
		setItem(item);
			// The date callbacks are registered only after the initial dates are set, so those
			// setDate calls cannot reach datesWereChanged from here; setItem performs the first
			// search.
			dateStart.setCallback(this);
			dateEnd.setCallback(this);
	}

	/**
	 * Opens the viewer for the one selected record. If the viewer returns a record, that row is
	 * replaced and its entries reloaded. If the record was deleted, the list is searched again and
	 * the same row position is selected.
	 */
	protected void inventoryEdit() {
		HBObject hbo = tableInventory.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageError("Must select an inventory.");
		} else {
			Inventory i = (Inventory) hbo;
			DialogInventoryViewer d = new DialogInventoryViewer(user, i);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			i = d.getInventory();
			if (i != null) {
				tableInventory.updateSelectedRow(i);
				inventorySelected();
			} else if (d.isDeleted()) {
				// Cleared so that a later notes save cannot write to the deleted record.
				inventory = null;
				int row = tableInventory.getSelectedRow();
				search();
				tableInventory.selectRow(row);
			}
		}
	}

	/**
	 * First counts the entries that would be tagged, for the confirmation message, then tags them.
	 * With an item chosen, each selected record adds at most one entry, its entry for that item.
	 * Without an item, every entry counts. For example, three records of 10, 12 and 8 entries give
	 * 30.
	 */
	protected void tagInventory() {
		LinkedList<HBObject> hbos = tableInventory.getSelectedObjects();
		if (hbos.size() == 0) {
			Utils.showMessageError("Highlight rows in the table on the left that you want to tag.");
		} else {
			int entryCount = 0;
			Integer itemId = getItemId();
			for (HBObject hbo : hbos) {
				Inventory inventory = (Inventory)hbo;
				HashMap<Integer, InventoryEntry> entries = inventory.getEntriesUsingItemIdAsKey();
				if (itemId != null) {
					InventoryEntry ie = entries.get(itemId);
					if (ie != null) {
						entryCount++;
					}
				} else {
					entryCount += entries.size();
				}
			}
			
			String message = "You have " + hbos.size() + " Inventories selected."
					+ "<br><br>Within those Inventories, there are " + entryCount + " Inventory Entries."
					+ "<br><br>Do you want to tag all " + entryCount + " of these Inventory Entries?";
			boolean proceed = Utils.getUserResponseYesTrueOrNoFalse(this, "Tag?", message);
			if (proceed) {
				DialogTagSelector d = new DialogTagSelector(user, 5);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				Tag t = d.getTag();
				if (t != null) {
					int failed = 0;
					for (HBObject hbo : hbos) {
						Inventory inventory = (Inventory)hbo;
						HashMap<Integer, InventoryEntry> entries = inventory.getEntriesUsingItemIdAsKey();
						if (itemId != null) {
							InventoryEntry ie = entries.get(itemId);
							if (ie != null) {
								boolean success = tagInventoryEntry(t, ie);
								if (!success) {
									failed++;
								}
							}
						} else {
							for (InventoryEntry ie : entries.values()) {
								boolean success = tagInventoryEntry(t, ie);
								if (!success) {
									failed++;
								}
							}
						}
					}
					// Each failed entry is counted once, and the total is shown with the tag text.
					if (failed > 0) {
						Utils.showMessageWarning(this, failed + " Inventory Entries did not get this tag."
								+ "<br><br>This is typically because those Inventory Entries are already tagged with '" + t.getTag() + "'.");
					}
					// Reloads the selected record's entries so the new tags show in the entries
					// table.
					inventorySelected();
				}
			}
		}
	}

	/**
	 * Builds a link from the entry id and the tag's id and text, then saves it with
	 * updateOrInsert. A null or unsuccessful result counts as a failure. Only a saved link is
	 * added to the in-memory entry.
	 */
	private boolean tagInventoryEntry(Tag t, InventoryEntry ie) {
		boolean success = false;
		TagLink tl = new TagLink(null, ie.getId(), t.getId(), t.getTag());
		HBResults hbr = tl.updateOrInsert(SmokeUtils.getDB());
		success = null != hbr && hbr.successful();
		if (success) {
			ie.addTag(tl);
		}
		return success;
	}

	/**
	 * Null means no item filter. The database query, the export dialog, tagging and the entries
	 * table all treat null as "all items".
	 */
	private Integer getItemId() {
		Integer itemId = null;
		if (item != null) {
			itemId = item.getItemId();
		}
		return itemId;
	}

	/**
	 * Hides the dialog without clearing inventory, so the caller can read the chosen record.
	 */
	protected void selectInventory() {
		setVisible(false);
	}

	@Override
	protected void close() {
		// Cleared before closing so getInventory reports that nothing was chosen.
		inventory = null;
		super.close();
	}

	/**
	 * Does nothing while dataLoaded is false. Otherwise it empties the entries table first, so no
	 * selection leaves it empty. It then shows either the entry for the chosen item or all entries
	 * of the selected record.
	 */
	protected void inventorySelected() {
		if (dataLoaded) {
			Utils.setWaitCursor(this);
			tableInventoryEntries.clear();
			
			inventory = (Inventory)tableInventory.getSelectedObject();
			if (inventory == null) {
				Utils.setDefaultCursor(this);
				return;
			}
			
			panelNotes2.setNotes(inventory.getNotes());
			
			HashMap<Integer, InventoryEntry> entries = inventory.getEntriesUsingItemIdAsKey();
			Integer itemId = getItemId();
			if (itemId != null) {
				tableInventoryEntries.addRow(entries.get(itemId));
			} else {
				for (InventoryEntry ie : entries.values()) {
					tableInventoryEntries.addRow(ie);
				}
			}
			// The count is the record's total number of entries, even when only the chosen item's
			// row is listed. A record of 40 entries reads "40 Inventory Entries" above a single
			// row.
			lblInventoryEntries.setText(inventory.getEntriesUsingItemIdAsKey().size() + " Inventory Entries for Inventory ID#" + inventory.getId() + " on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(inventory.getDatetime().getMillis()));
			tableInventoryEntries.selectFirstRow();
			Utils.setDefaultCursor(this);
		}
	}

	/** Asks the user for an item id and selects that item if it exists. */
	protected void findCigarById() {
		// A null input means the user cancelled, so nothing changes. The input is trimmed before
		// parsing, and text that is not a number shows an error instead.
		String input = JOptionPane.showInputDialog(this , "What is the Item Id?");
		if (input != null) {
			try {
				HBItem item = db.itemGetFromId(Integer.parseInt(input.trim()));
				if (item != null) {
					setItem(item);
				} else {
					JOptionPane.showMessageDialog(this , "No item was located.");
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this , "ID must be a number");
			}
		}
	}
			
	/**
	 * Brand the item finder opens on. It is seeded from the current item the first time and
	 * updated by setItem. Clearing the item keeps it.
	 */
	Integer lastBrandId = null;
	protected void chooseItem() {
		if ((lastBrandId == null) && (item != null)) {
			lastBrandId = item.getBrandId();
		}
		DialogFindItem dialog = new DialogFindItem(user, 1, lastBrandId, 0);
		dialog.setDefaultCloseOperation(DialogFindItem.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);  // launch and wait for answer

		HBItem item = dialog.getItem();

		if (item != null) {
			setItem(item);
		} else {
			// A cancelled finder also returns no item, so it shows this same message.
			JOptionPane.showMessageDialog(this , "No item was located.");
		}
	}

	/**
	 * Updates the brand and item labels and the title, or blanks them for null. It then always
	 * reruns search, so choosing or clearing an item reloads the record list under the new filter.
	 */
	private void setItem(HBItem item) {
		this.item = item;
		if (null != item) {
			lblBrand.setText(SMoKEMetaData.getBrands().get(item.getBrandId()).getName());
			lblItem.setText(item.getItemName());
			setTitle ("Inventory History - " + item.getItemName() + " [id=" + getItemId() + "]");
			lastBrandId = item.getBrandId();
		} else {
			lblBrand.setText("");
			lblItem.setText("");
			setTitle ("Inventory History");
		}
		search();
	}
	
	/**
	 * Fills the record table from the database for the date range and item filter, and returns the
	 * row of the record whose id matches inventoryIdToSelect. It returns 0 when that id is null or
	 * absent. A matching record in the fourth row returns 3.
	 */
	private int updateInventoryHistory(DateTime start, DateTime end, Integer inventoryIdToSelect) {
		Utils.setWaitCursor(this);

		tableInventory.clear();
		tableInventoryEntries.clear();
		
		int indexToSelect = 0;

		int count = 0;
		LinkedList<Inventory> inventories = db.getInventory(start, end, getItemId());
		for (Inventory i : inventories) {
			tableInventory.addRow(i);
			// Ids are compared with equals because they are Integer objects, where == would
			// compare identities.
			if ((inventoryIdToSelect != null) && (i.getId().equals(inventoryIdToSelect))) {
				indexToSelect = count;
			}	
			count++;
		}
		Utils.setDefaultCursor(this);
		return indexToSelect;
	}

	/**
	 * Remembers the selected record's id before the reload, because clearing the table loses the
	 * selection.
	 */
	private void search() {
		dataLoaded = false;
		DateTime start = dateStart.getDateTime();
		DateTime end = dateEnd.getDateTime();

		HBObject hbo = tableInventory.getSelectedObject();
		Inventory inventoryToSelect = null;
		Integer inventoryIdToSelect = null;
		if (hbo != null) {
			inventoryToSelect  = (Inventory) hbo;
			inventoryIdToSelect = inventoryToSelect.getId();
		}
		int indexToSelect;
		
		indexToSelect = updateInventoryHistory(start, end, inventoryIdToSelect);

		// No record is on display until the reselection below fires inventorySelected again.
		inventory = null;
		dataLoaded = true;
		Utils.selectRow(tableInventory, indexToSelect);	
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Only the record table drives any action; a selection in the entries table changes
		// nothing here.
		if (table.getMetaDataIndex() == Inventory.MDI_BASIC) {
			inventorySelected();
		} else if (table.getMetaDataIndex() == InventoryEntry.MDI_BASIC_FOR_HISTORY) {
		}
		
		int selectedEntryCount = tableInventoryEntries.getSelectedRowCount();
		boolean oneSelected = selectedEntryCount == 1;
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double click on either table opens the editor for the selected record in the left-hand
		// table.
		inventoryEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,  java.awt.event.MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Either date panel changing reruns search with both current dates and keeps the selected
		// record if it is still in range.
		search();
	}

	/** Call-back from the notes panel */
	@Override
	public void saveText(String text) {
		// Notes are saved only while a record is on display. They are written to that record and
		// stored at once with updateOrInsert.
		if (inventory != null) {
			inventory.setNotes(text);
			inventory.updateOrInsert(db);
		}
	}
}
