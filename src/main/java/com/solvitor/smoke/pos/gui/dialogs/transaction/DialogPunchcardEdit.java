/*
 * A Swing dialog for managing punchcard promotions, laid out with absolute positions. The left
 * table holds the punchcards loaded for the filter date range. Selecting one reaches
 * doSomethingWhenTableIsSelected, which calls loadPunchcard to fill the name label, the active
 * button, the two punchcard date panels and the item table. Each button edit is written to the
 * database at once and then mirrored in the tables and in the in-memory Punchcard. Reprocessing
 * deletes a card's entries and rebuilds them from the transactions that fall within the card's
 * start and end dates.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardItem;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadItems;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogPunchcardEdit extends SMoKEDialogWithEscape implements
		CallbackRefreshAfterDateChange,CallbackHBTable {

	private static final Logger LOGGER = LogManager.getLogger();
	
	private static final long serialVersionUID = 6677016178847164984L;
	/**
	 * One database handle, fetched when the dialog is constructed and shared by every load, insert
	 * and delete below.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Brand id of the item last chosen in itemAdd, passed to DialogFindItem as its starting brand;
	 * it stays null until the first pick.
	 */
	private Integer lastBrand = null;

	/**
	 * The content panel uses a null layout, so every child below is placed only by its setBounds
	 * call.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Holds the PunchcardItem rows of the currently selected punchcard; loadPunchcard and
	 * updatePunchcards clear it.
	 */
	private HBTable table;
	
	/**
	 * The filter range that updatePunchcards passes to db.punchcardsLoad; a change reaches
	 * datesWereChanged.
	 */
	private PanelDateComponent dateFilterStart = new PanelDateComponent("Filter Start Date", null, true, false,false);
	private PanelDateComponent dateFilterEnd = new PanelDateComponent("Filter End Date", null, true, false,true);
	/**
	 * Shows the selected card's start and end; the panel ids set later (1 and 2) let
	 * datesWereChanged write edits back to the right field.
	 */
	private PanelDateComponent datePunchcardStart = new PanelDateComponent("Punchcard Start Date", (DateTime)null, true, false,false);
	private PanelDateComponent datePunchcardEnd = new PanelDateComponent("Punchcard End Date", (DateTime)null, true, false,false);
	
	private HBLabel lblPunchcardName = new HBLabel("Select a Punchcard");
	/**
	 * Its text follows the selected card's active flag through setActiveButtonText.
	 */
	private HBButton button_2 = new HBButton("Set Inactive"); // Used to say active/inactive
	/**
	 * One row per Punchcard; its current selection is what getSelectedPunchcard returns and what
	 * every button acts on.
	 */
	private HBTable tablePunchcardList = null;
	private final HBButton btnviewpunchcardprogress = new HBButton("<html><center>View<br>Punchcard<br>Progress\r\n</html>");
	
	public DialogPunchcardEdit(final HBUser u ) {
		// Uses the reporting day for both the start and the end date.
		this(u, SmokeUtils.getDayForReporting(), SmokeUtils.getDayForReporting());
	}
	
	/**
	 * Create the dialog.
	 */
	public DialogPunchcardEdit(final HBUser u, DateTime dateStart, DateTime dateEnd) {
		
		super(u);
		
		this.setTitle("Punchcard Editor");
		// Null dates are replaced with the current time.
		if(dateStart == null) {
			dateStart = new DateTime();
		} 
		if(dateEnd == null) {
			dateEnd = new DateTime();
		}
		
		this.setBounds(0, 0, 1361, 885);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(357, 279, 692, 560);
		contentPanel.add(scrollPane);
		
 		// Passing this as the callback routes the table's selection and click events to the
 		// CallbackHBTable methods at the end of the class.
 		table = new HBTable(PunchcardItem.getMetaData(u, this, PunchcardItem.MDI_BASIC));
		
		scrollPane.setViewportView(table);
		
		final HBButton cancelButton = new HBButton("Close");
		cancelButton.setBounds(1059, 734, 278, 105);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");
		
		HBButton btnReprocessPunchcard = new HBButton("<html><center>Reprocess\r\n<br>Punchcard</html>");
		btnReprocessPunchcard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reprocessPunchcard();
			}
		});
		btnReprocessPunchcard.setBounds(1059, 641, 278, 82);
		contentPanel.add(btnReprocessPunchcard);
		
		dateFilterStart.setBounds(10, 11, 348, 60);
		contentPanel.add(dateFilterStart);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(16, 176, 331, 663);
		contentPanel.add(scrollPane_1);
		
		// doSomethingWhenTableIsSelected compares a table's metadata index with
		// Punchcard.MDI_BASIC to decide whether to load a card.
		tablePunchcardList = new HBTable(Punchcard.getMetaData(u, this, Punchcard.MDI_BASIC));
		
		scrollPane_1.setViewportView(tablePunchcardList);
		
		dateFilterEnd.setBounds(10, 69, 348, 60);
		contentPanel.add(dateFilterEnd);
		btnviewpunchcardprogress.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPunchcardProgress();
			}
		});
		
		btnviewpunchcardprogress.setBounds(1059, 279, 278, 105);
		contentPanel.add(btnviewpunchcardprogress);
		
		HBButton btnadditem = new HBButton("Add Item");
		btnadditem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemAdd();
			}
		});
		btnadditem.setBounds(1059, 503, 278, 60);
		contentPanel.add(btnadditem);
		
		HBButton btnremoveitem = new HBButton("Remove Item");
		btnremoveitem.setBounds(1059, 574, 278, 56);
		contentPanel.add(btnremoveitem);
		btnremoveitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemRemove();
			}
		});
		
		HBButton btnNew = new HBButton("<html><center>Create New Punchcard</html>");
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				punchcardNew();
			}
		});
		btnNew.setBounds(357, 17, 980, 105);
		contentPanel.add(btnNew);

		HBLabel lblPunchcards = new HBLabel("All Punchcards");
		lblPunchcards.setHorizontalAlignment(SwingConstants.LEFT);
		lblPunchcards.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblPunchcards.setBounds(16, 140, 331, 33);
		contentPanel.add(lblPunchcards);
				
		datePunchcardEnd.setBounds(708, 214, 341, 60);
		contentPanel.add(datePunchcardEnd);
		
		datePunchcardStart.setBounds(354, 214, 341, 60);
		contentPanel.add(datePunchcardStart);
		
		lblPunchcardName.setFontSize(27);
		lblPunchcardName.setHorizontalAlignment(SwingConstants.CENTER);
		lblPunchcardName.setBounds(357, 176, 692, 37);
		contentPanel.add(lblPunchcardName);
		
		HBButton button_1 = new HBButton("Change Name");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeName();
			}
		});
		button_1.setBorderWidth(2);
		button_1.setBounds(1059, 176, 278, 37);
		contentPanel.add(button_1);
		
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setActive();
			}
		});
		button_2.setBorderWidth(2);
		button_2.setBounds(1059, 224, 278, 42);
		contentPanel.add(button_2);
		
		// The callbacks are registered only after all components exist, so no date event arrives
		// before the tables are built.
		dateFilterStart.setCallback(this);
		dateFilterEnd.setCallback(this);
		datePunchcardStart.setCallback(this);
		datePunchcardEnd.setCallback(this);
		
		// The filter panels get no id here, and datesWereChanged treats id 0 as a filter change.
		datePunchcardStart.setIdForDatePanel(1);
		datePunchcardEnd.setIdForDatePanel(2);
		
		// Future dates are allowed so that punchcards and filters can cover periods that have not
		// started yet.
		datePunchcardStart.setAllowFutureDateTimes();
		datePunchcardEnd.setAllowFutureDateTimes();
		dateFilterStart.setAllowFutureDateTimes();
		dateFilterEnd.setAllowFutureDateTimes();
		
		HBButton btnadditem_1 = new HBButton("Add All Items For Brand");
		btnadditem_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemAddAllForBrand();
			}
		});
		btnadditem_1.setBounds(1059, 433, 278, 60);
		contentPanel.add(btnadditem_1);

		// The initial load; an empty result throws, and the message is shown while the dialog
		// still opens with empty tables.
		try {
			updatePunchcards();
		} catch (final Exception e1) {
			JOptionPane.showMessageDialog(DialogPunchcardEdit.this,e1.getMessage());					
		}

	}
	
	/**
	 * Needs both an item row and a punchcard row selected, and does nothing otherwise. fb starts
	 * at 0, which equals JOptionPane.OK_OPTION and YES_OPTION, so an item with no entries is
	 * deleted without a prompt. An item with 4 entries is deleted only after Yes.
	 */
	protected void itemRemove() {
		HBObject hbo = table.getSelectedObject();
		if(hbo != null) {
			PunchcardItem pci = (PunchcardItem) hbo;
			hbo = tablePunchcardList.getSelectedObject();
			if(hbo != null) {
				Punchcard pc = (Punchcard) hbo;
				Integer count = db.punchcardEntryGetCount(pci);
				int fb = 0;
				if(count != null && count > 0) {
					fb = JOptionPane.showConfirmDialog(this, "<html>This punchcard item has " + count +" entries associated with it.<br><br>Deleting this item will remove all of the references to it for your customers.<br><br>Continue?");
				}
				if(fb == JOptionPane.OK_OPTION) {
					Utils.setWaitCursor(this);
					// Entries are deleted before the item row so that none is left pointing at the
					// removed item id.
					db.executeUpdateOrDelete("delete from promopunchcardentry where punchcarditemid = " + pci.getId());
					db.executeUpdateOrDelete("delete from promopunchcarditem where id = " + pci.getId());
					table.removeSelectedRow();
					// Keeps the in-memory card consistent with the database, so a later
					// loadPunchcard or reprocess no longer sees the item.
					pc.itemRemove(pci);
					Utils.setDefaultCursor(this);
				}
			}
		}
	}

	/**
	 * Asks for a name, a start and an end in turn; a cancel or an empty name at any step returns
	 * before anything is saved. The suggested end is three months after now.
	 */
	protected void punchcardNew() {
		
		String name = JOptionPane.showInputDialog(this, "What is the name for the punchcard?", "");
		if(name != null && name.length() > 0) {
			Punchcard pc;
			// GET START DATE
			DialogSelectDateTime dStart = new DialogSelectDateTime(user, "Punch Card Start Date?", new DateTime(), true, false);
			
			dStart.setAllowFutureDateTimes(true);
			
			dStart.setLocationRelativeTo(DialogPunchcardEdit.this);
			dStart.setVisible(true);
			DateTime start = dStart.getDateTime();
			if(start != null) {
				// GET END DATE
				DialogSelectDateTime dEnd = new DialogSelectDateTime(user, "Punch Card End Date?", new DateTime().plusMonths(3), true, false);
				dEnd.setLocationRelativeTo(DialogPunchcardEdit.this);
				
				dEnd.setAllowFutureDateTimes(true);
				
				dEnd.setVisible(true);
				
				DateTime end = dEnd.getDateTime();
				if(end != null) {
					// CREATE NEW PCARD
					pc = new Punchcard(name, start, end);
					// Saving first lets the database assign the card's id before the row is shown
					// and items can be attached to it.
					pc.updateOrInsert(db);
					tablePunchcardList.addRow(pc);
					// Selecting the new row makes it the card that the other buttons act on.
					Utils.selectLastRow(tablePunchcardList);
				}	
			}
		}
	}

	/**
	 * Flips the selected card's active flag, relabels the button, and persists the change.
	 */
	protected void setActive() {
		Punchcard pc = getSelectedPunchcard();
		pc.setActive(!pc.isActive());
		setActiveButtonText(pc);
		db.updateOrInsert(pc);
	}

	/**
	 * Cancel or an empty answer keeps the old name; otherwise the label and the database are both
	 * updated.
	 */
	protected void changeName() {
		Punchcard pc = getSelectedPunchcard();
		String name = JOptionPane.showInputDialog(this, "What is the new name for the punchcard?", pc.getName());
		if(name != null && name.length() > 0) {
			pc.setName(name);
			lblPunchcardName.setText(name);
			db.updateOrInsert(pc);
		}
	}

	/**
	 * Picks one item, then asks for its required quantity; cancelling either dialog adds nothing.
	 */
	protected void itemAdd() {
		Punchcard pc = getSelectedPunchcard();
		if(pc != null) {
			DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, null, 1);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
			HBItem c = dialog.getItem();
			
			if(null != c) {
				lastBrand = c.getBrandId();
				Integer promoPunchCardId = pc.getId();
				
				DialogIntegerInput d = new DialogIntegerInput(user, "How many are required?");
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				Integer q = d.getInputtedInteger();
				if(q != null) {
					addItemToPunchcard(pc,promoPunchCardId, c.getId(), q);
				}		
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");		
		}
	}
	
	/**
	 * Inserts the row first so the generated id can be set on the object before it enters the
	 * table and the card's item map, which is the id that itemRemove later deletes by.
	 */
	private void addItemToPunchcard(final Punchcard pc, final Integer promoPunchCardId, final Integer itemId, final Integer quantity) {
		PunchcardItem pci = new PunchcardItem(null, promoPunchCardId, PunchcardItem.ENTRY_TYPE_ITEM, itemId, quantity);
		int pciId = db.insertPunchcardItem(pci);
		pci.setId(pciId);
		table.addRow(pci);
		pc.itemAdd(pci);	
	}

	/**
	 * The quantity is asked once and applied to every item of every selected brand. For example,
	 * two brands with 5 and 3 items and a quantity of 4 add 8 punchcard items, each requiring 4.
	 */
	protected void itemAddAllForBrand() {
		Punchcard pc = getSelectedPunchcard();
		
		if(pc != null) {
			Integer promoPunchCardId = pc.getId();
			
			DialogIntegerInput d = new DialogIntegerInput(user, "How many are required of each?");
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			Integer q = d.getInputtedInteger();
			if(q != null) {
				DialogBrandSelect d2 = new DialogBrandSelect(user, null, null, true);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);
				LinkedList<Brand> brands = d2.getSelectedBrands();
				for(Brand b : brands) {
					// Loads every item of one brand, which is then read from task.getItems once
					// the progress dialog's setVisible returns.
					TaskLoadItems task = new TaskLoadItems(null, true, false, false, null, b.getId(), true, Boolean.valueOf(false), false, false, false, false, false, false);
					
					DialogProgressBar d3 = new DialogProgressBar(user,task);
					d3.setLocationRelativeTo(this);
					d3.setVisible(true);
					LinkedHashMap<Integer,HBItem> items = task.getItems();
					for(Integer itemId : items.keySet()) {
						addItemToPunchcard(pc, promoPunchCardId, itemId, q);
					}
				}
				
			}		
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");		
		}
	}
	
	/**
	 * Opens the progress view for the selected card, or warns when no card row is selected.
	 */
	protected void viewPunchcardProgress() {
		Punchcard pc = getSelectedPunchcard();
		
		if(pc != null) {
			DialogPunchcards d = new DialogPunchcards(user, pc);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");		
		}
	}
	
	/**
	 * Rebuilds all entries for the selected card. It first deletes every entry belonging to any of
	 * the card's items, then re-reads the transactions dated between the card's start and end, and
	 * inserts one entry per unit sold. Only lines on transactions that carry an account id produce
	 * entries.
	 */
	protected void reprocessPunchcard() {
		Punchcard pc = getSelectedPunchcard();
		if(pc != null) {
			Utils.setWaitCursor(this);
			if(null != pc) {
				// The subquery selects the ids of this card's items, so entries of other cards are
				// left untouched.
				db.executeUpdateOrDelete("delete from promopunchcardentry where punchcarditemid in (select id from promopunchcarditem where promopunchcardid = " + pc.getId() + ")");
				LOGGER.info(pc);
				for(PunchcardItem pci : pc.getItems().values()) {
					if(pci.getEntryType() == PunchcardItem.ENTRY_TYPE_ITEM) {
						final int itemId = pci.getEntryId();
						// Transactions are loaded per item id across the card's own date range,
						// not the filter range.
						LinkedList<Transaction> transactions = db.loadTransactionsForItemSku(null, pc.getStart(), pc.getEnd(),null, itemId,true);
						LOGGER.info(transactions.size() + " loaded for item #" + itemId);
						for(Transaction t : transactions) {
							for(TransactionItem ti : t.getItems()) {
								if(ti.getItemId() == itemId && t.getAccountIdInteger() != null) { // if we find a matching item id
									// get individual via bulk quantity
									double individually  = Utils.round(ti.getTotal() / (double)ti.getQuantity());
									// loop through punches to load
									for(int i = 0; i < ti.getQuantity(); i++) {
										// A line of quantity 3 inserts three entries with the same
										// account, transaction and per-unit amount.
										db.punchcardEntryInsert(pci.getId(), t.getAccountIdInteger(), t.getTransactionId(), ti.getItemId(), individually);
										LOGGER.info("Inserting punch hole for Account ID " + t.getAccountIdInteger());
									}
								}
							}
						}	
					} else if(pci.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND_LINE) {
						// A brand-line entry is expanded into its item ids, and each id is then
						// handled like a single-item entry.
						LinkedList<Integer> itemIds = db.getItemIdsForBrandLine(pci.getEntryId());

						for(Integer itemIdForBrandLineId : itemIds) {
							LinkedList<Transaction> transactions = db.loadTransactionsForItemSku(null, pc.getStart(), pc.getEnd(),null, itemIdForBrandLineId,true);
							LOGGER.info(transactions.size() + " loaded for item #" + itemIdForBrandLineId);
							for(Transaction t : transactions) {
								for(TransactionItem ti : t.getItems()) {
									if(Objects.equals(ti.getItemId(), itemIdForBrandLineId) && t.getAccountIdInteger() != null) { // if we find a matching item id
										// One entry is inserted per unit, as for single items.
										// Each entry carries a per-unit share of the line total.
										for(int i = 0; i < ti.getQuantity(); i++) {
											db.punchcardEntryInsert(pci.getId(), t.getAccountIdInteger(), t.getTransactionId(), ti.getItemId(), Utils.round(ti.getTotal() / (double)ti.getQuantity()));
											LOGGER.info("Inserting punch hole for Account ID " + t.getAccountIdInteger());
										}
									}
								}
							}	
						}
					}
				}
			}
			Utils.setDefaultCursor(this);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * Returns null when no punchcard row is selected.
	 */
	private Punchcard getSelectedPunchcard() {
		Punchcard pc = null;
		HBObject hbo = tablePunchcardList.getSelectedObject();
		if(null != hbo) {
			pc = (Punchcard)hbo;
		}
		return pc;
	}

	/**
	 * Copies the card's name, active state and dates into the editor panel, then replaces the item
	 * table with the card's items in the order of its item map.
	 */
	protected void loadPunchcard(final Punchcard pc) {
		Utils.setWaitCursor(this);
		lblPunchcardName.setText(pc.getName());
		setActiveButtonText(pc);
		datePunchcardStart.setDate(pc.getStart());
		datePunchcardEnd.setDate(pc.getEnd());
		table.clear();
		for(PunchcardItem pci : pc.getItems().values()) {
			table.addRow((HBObject)pci);
		}
		Utils.setDefaultCursor(this);
	}

	private void setActiveButtonText(final Punchcard pc) {
		if(pc.isActive()) {
			button_2.setText("Set Inactive");
		} else {
			button_2.setText("Set Active");
		}		
	}

	/**
	 * Clears both tables and reloads the cards that fall within the filter dates. It throws when
	 * none match, leaving both tables empty; otherwise it selects the first row, which loads that
	 * card.
	 */
	private void updatePunchcards() throws Exception {
		tablePunchcardList.clear();
		DefaultTableModel model = table.getModel();
		model.setRowCount(0);
		
		ArrayList<Punchcard> pcs = db.punchcardsLoad(dateFilterStart.getDateTime(), dateFilterEnd.getDateTime(), false);
		for(Punchcard pc : pcs) {
			tablePunchcardList.addRow((HBObject) pc);
		}
		if(tablePunchcardList.getRowCount() == 0){
			throw new Exception("Could not find any punchcards that were valid in the selected date range.");
		} else if(tablePunchcardList.getRowCount() > 0){
			Utils.selectFirstRow(tablePunchcardList);
		}
	}
	
	/**
	 * Sets the wait cursor and restores the default one straight away; neither date argument is
	 * read.
	 */
	private void updatePunchcards(DateTime dateStart , DateTime dateEnd) {
		// START WAIT CURSOR
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// SET THE CURSOR BACK
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Sets a wait cursor, calls the two-argument updatePunchcards, and toggles the item table's
	 * sort order on column 5 twice.
	 */
	private void search() {
		Utils.setWaitCursor(this);
		DateTime dateStart = dateFilterStart.getDateTime();
		DateTime dateEnd = dateFilterStart.getDateTime();
		updatePunchcards(dateStart,dateEnd);
		// With a DefaultRowSorter, a column that is not already the primary sort key turns
		// ascending on the first toggle and descending on the second.
		table.getRowSorter().toggleSortOrder(5);
		table.getRowSorter().toggleSortOrder(5);
		Utils.setDefaultCursor(this);
	}

	/**
	 * Any id other than 1 or 2 is handled as a change to the punchcard panels, and id 0 reloads
	 * the punchcard list from the filter dates.
	 */
	@Override
	public void datesWereChanged(final int id, final DateTime newDateTime) {
		if(id == 0) {
			try {
				updatePunchcards();
				search();
			}catch(final Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
			
			
		} else {
			// Edits to the punchcard panels apply to the currently selected card and are persisted
			// immediately.
			Punchcard pc = getSelectedPunchcard();
			if(id == 1){
				pc.setStart(newDateTime);
			} else if(id == 2){
				pc.setEnd(newDateTime);
			}
			pc.updateOrInsert(db);
		}
	}


	/**
	 * Required by CallbackHBTable; single clicks need no action here.
	 */
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	
	/**
	 * Required by CallbackHBTable; double clicks need no action here.
	 */
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	
	/**
	 * Only a selection in a table whose metadata index equals Punchcard.MDI_BASIC loads a card,
	 * and a null selection is ignored.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if(table.getMetaDataIndex() == Punchcard.MDI_BASIC) {
			if(null != selectedObject) {
				loadPunchcard((Punchcard) selectedObject);
			}
		}
	}

	
	/**
	 * Required by CallbackHBTable; drag and drop needs no action here.
	 */
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
