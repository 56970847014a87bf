/*
 * Builds an inventory history report as a background progress-bar task and then emails or prints
 * it. It takes the given inventory records and collects their entries, filtered by tag membership
 * and by the sign of each entry's difference. It can then merge entries per item, reorder them by
 * name and total their estimated value adjustments. Finally it renders an HTML table into an
 * email. Every stage checks the shared `stop` flag, and progress is measured against three times
 * the row count, raised by the entry count when estimated value is shown.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.joda.time.DateTime;

public class TaskInventoryHistoryExport extends TaskForProgressBar { 

	public TaskInventoryHistoryExport(HBUser user, LinkedList<HBObject> rows, DateTime start, DateTime end, Integer itemId,
			boolean includeIncrease, boolean includeDecrease, boolean includeNoChange,
			boolean consolidateEntries, boolean showEstimatedValue, boolean ifConsolidatedIgnoreNetZeroChanges, int sort, 
			LinkedHashMap<Integer, TagLink> tagFilter) {
		super("Inventory History Report");
		super.turnoffDoneChime();
		super.setLogTaskUpdates(true);
		super.setMinorTaskDescription("Initializing...");
		super.setShowPercentage(true);
		
		db = SmokeUtils.getDB();
		this.user = user;
		this.rows = rows;
		this.start = start;
		this.end = end;
		this.itemId = itemId;
		this.includeIncrease = includeIncrease;
		this.includeDecrease = includeDecrease;
		this.includeNoChange = includeNoChange;
		this.consolidateEntries = consolidateEntries;
		this.showEstimatedValue = showEstimatedValue;
		this.ifConsolidatedIgnoreNetZeroChanges = ifConsolidatedIgnoreNetZeroChanges;
		this.sort = sort;
		this.tagFilter = tagFilter;
		
		// An empty tag filter is turned into null, so later code treats "no tags selected" the
		// same as "no filter" and skips tag lookups entirely.
		if (this.tagFilter != null) {
			if (this.tagFilter.size() == 0) {
				this.tagFilter = null;
			}
		}
	}
		
	@Override
	public Void doInBackground() {
		int i = 1;
		setProgressBarValue(i++);
		try {
			LinkedHashMap<Integer, InventoryEntry> entriesForTable = new LinkedHashMap<>();
			
			// Stays null without a filter; otherwise it becomes the union of the ids returned by
			// `tagGetIds` for every tag in the filter, and those ids are later matched against
			// inventory entry ids.
			HashSet<Integer> tagLinks = null;
			if (tagFilter != null) {				
				LOGGER.info(tagFilter);
				tagLinks = new HashSet<>();	
					
				for (TagLink tl : tagFilter.values()) {
					tagLinks.addAll(db.tagGetIds(tl.getTagId()));
					LOGGER.info(tagLinks.size());
				}					
			}	
			LOGGER.info(tagLinks);
			
			int total = rows.size();
			// Progress denominator: with 10 rows this is 30, so the load loop alone can reach at
			// most a third of the bar.
			int overallTotal = total * 3;
			int overallCount = 0;
			if (!stop) {
				setMinorTaskDescription("Loading Inventory Entries...");
				for (HBObject hboInventory : rows) {
					setMinorTaskDescription("Evaluating Inventory Record #" + hboInventory.getId());
					setProgressBarValueKeepUnder100(overallCount++, overallTotal);
					// Every row is assumed to be an `Inventory`; a row of any other type throws
					// here, the outer catch prints it, and no report is produced.
					Inventory inventoryFromTable = (Inventory) hboInventory;
					HashMap<Integer, InventoryEntry> entriesFromInventoryUsingItemIdAsKey = inventoryFromTable.getEntriesUsingItemIdAsKey();
					
					// Pulling Entries...Depending on Tag Link or not
					HashMap<Integer, InventoryEntry> entries = new LinkedHashMap<>();
					// When the inventory carries no in-memory entry map, entries come from the
					// database with the item id and tag ids passed through; otherwise the
					// in-memory map is filtered here against the tag ids.
					if (entriesFromInventoryUsingItemIdAsKey == null) {
						entries = db.getInventoryEntries(inventoryFromTable.getId(), itemId, tagLinks);		
					} else {
						boolean add = false;
						boolean checkTags = tagLinks != null && tagLinks.size() > 0;
																			
						for (Map.Entry<Integer, InventoryEntry> ie : entriesFromInventoryUsingItemIdAsKey.entrySet()) {
							Integer ieId = ie.getValue().getId();
							// An entry is kept when there is no usable tag set, or when its entry
							// id is in the set; with tag ids {5, 9}, entry 9 is kept and entry 7
							// is dropped.
							add = (checkTags && tagLinks.contains(ieId)) || !checkTags;
							
							LOGGER.info("Inventory Entry #" + ieId + " -> " + add);
							if (add) {
								entries.put(ie.getKey(), ie.getValue());
							}
						}
					}						
			
					for (InventoryEntry ie : entries.values()) {
						// Each entry is stamped with its parent inventory's datetime, which is the
						// timestamp the report shows and sorts by.
						ie.setTimestamp(inventoryFromTable.getDatetime());
						// Entries are routed by the sign of their difference, so a difference of
						// -3 is kept only when decreases are included. They are keyed by entry id,
						// so an entry id seen twice keeps the later inventory's entry.
						if (ie.getDifference() < 0 && includeDecrease) {
							entriesForTable.put(ie.getId(), ie);
						} else if (ie.getDifference() == 0 && includeNoChange) {
							entriesForTable.put(ie.getId(), ie);
						} else if (ie.getDifference() > 0 && includeIncrease) {
							entriesForTable.put(ie.getId(), ie);
						}					
					}		
				}
				
				setMinorTaskDescription(entriesForTable.size() + " Inventory Entries Loaded...");
			}
			
			if (!stop && consolidateEntries) {
				setMinorTaskDescription("Consolidating Inventory Entries...");
				// The merged map is keyed by item id rather than entry id. The first entry of an
				// item seeds a new `InventoryEntry` built from it, and each later entry for that
				// item is merged in with `consolidate`.
				LinkedHashMap<Integer, InventoryEntry> combinedEntriesForTable = new LinkedHashMap<>();
				for (InventoryEntry ie : entriesForTable.values()) {
					InventoryEntry cie = combinedEntriesForTable.get(ie.getItemId());
															
					if (cie == null) {
						cie = new InventoryEntry(ie);
					} else {
						cie.consolidate(ie);
					}
					
					combinedEntriesForTable.put(ie.getItemId(), cie);
					
				}
								
				entriesForTable = combinedEntriesForTable;
				setMinorTaskDescription("Inventory Entries Consolidated...");
			}
				
			if (!stop && sort == SORT_BY_NAME) {
				setMinorTaskDescription("Sorting Inventory Entries...");
				
				// Prepare Table Hash Map
				LinkedHashMap<String, InventoryEntry> nameSortedEntriesForTable = new LinkedHashMap<>();
				// Entries are rekeyed by comparable name so `sortByKey` can order them. Two
				// entries with the same comparable name collapse here, and only the last one
				// reaches the report.
				for (InventoryEntry ie : entriesForTable.values()) {
					nameSortedEntriesForTable.put(ie.getComparableName(), ie);
				}
				
				// Sort Map
				nameSortedEntriesForTable = Utils.sortByKey(nameSortedEntriesForTable);
				
				// Set Original Table Hash Map = Sorted
				entriesForTable = new LinkedHashMap<>();
				// The map is rebuilt keyed by entry id, and its insertion order carries the name
				// ordering into the table loop.
				for (InventoryEntry ie : nameSortedEntriesForTable.values()) {
					entriesForTable.put(ie.getId(), ie);
				}
				
				setMinorTaskDescription("Inventory Entries Sorted...");
			}
			
			setMinorTaskDescription("Building Report Title...");
							
			String combined = "";
			if (consolidateEntries) {
				combined = "<br>Inventory Entries for period are consolidated into a single entry.";
			}
						
			// Any sort value other than `SORT_BY_NAME` leaves entries in load order: inventory
			// rows in list order, entries in map order.
			String sorted = "<br>Sorted by: Timestamp of Entry";
			if (sort == SORT_BY_NAME) {
				sorted = "<br>Sorted by: Brand Name, then Item Name";
			}
			
			String zeroEntries = "";
			if (ifConsolidatedIgnoreNetZeroChanges) {
				zeroEntries = "<br>Hiding entries where difference is zero.";
			}
												
			String dateString = "<br>" + Utils.formatDate(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE, start) + " - " + Utils.formatDate(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE, end);
						
			
			// The column layout depends on two flags: consolidated rows use the consolidated
			// layouts, and each layout has a variant with a value column when estimated value is
			// shown.
			int mdi = InventoryEntry.MDI_BASIC_FOR_HISTORY;
			if (consolidateEntries) {
				if (showEstimatedValue) {
					mdi = InventoryEntry.MDI_BASIC_FOR_HISTORY_CONSOLIDATED_WITH_VALUE;
				} else {
					mdi = InventoryEntry.MDI_BASIC_FOR_HISTORY_CONSOLIDATED;
				}
			} else {
				if (showEstimatedValue) {
					mdi = InventoryEntry.MDI_BASIC_FOR_HISTORY_WITH_VALUE;
				} else {
					mdi = InventoryEntry.MDI_BASIC_FOR_HISTORY;
				}
			}
			
			// Column metadata is built for this user from the chosen layout.
			HBTableMetaData data = InventoryEntry.getMetaData(user, null, mdi);

			int count = 0;
			
			String value = "";
			if (!stop && showEstimatedValue) {
				setMinorTaskDescription("Gathering Estimated Value...");
				
				// Zero adjustments add to neither side total. For adjustments of -4, 0 and 10, the
				// negative total is -4, the positive total is 10 and the net is 6.
				double totalEstimatedValuePositive = 0, totalEstimatedValueNegative = 0, totalEstimatedValueNet = 0;
				// From here `total` is the entry count, used in both counters below. The same
				// count is added to the progress denominator so the value and table loops share
				// the bar.
				total = entriesForTable.values().size();	
				overallTotal += total;
				for (InventoryEntry ie : entriesForTable.values()) {		
					setProgressBarValueKeepUnder100(overallCount++, overallTotal);
					setMinorTaskDescription("Gathering & Calculating " + count++ + "/" + total);   
					
					if (count == 355) {
						LOGGER.info("");
					}
										
					if (stop) { break; }
					double d = ie.getEstimatedValueAdjustment();
					
					if (d < 0) {
						totalEstimatedValueNegative += d;						
					} else if (d > 0) {
						totalEstimatedValuePositive += d;
					}
					
					totalEstimatedValueNet += d;
				} 
				

				value = "<br><br>Total Estimated Value for Positive Adjustments: " + Constants.CURRENCY.format(totalEstimatedValuePositive) + "<br><br>Total Estimated Value for Negative Adjustments: " + Constants.CURRENCY.format(totalEstimatedValueNegative) + "<br><br>Total Estimated Value Net: " + Constants.CURRENCY.format(totalEstimatedValueNet);
			}
			
			// Construct HTML Easy Table
			HTMLEmail e = new HTMLEmail();
			if (!stop) {
				setMinorTaskDescription("Saving Report...");        	        
				// The title stacks the date range, sort note, consolidation note, zero-change note
				// and value totals as HTML line breaks above the table.
				String title = "Inventory Entries" + dateString + sorted + combined + zeroEntries + value;
				HTMLTable table = new HTMLTable(title, data, true, true);					
				count = 0;		
				
				for (InventoryEntry ie : entriesForTable.values()) {
					
					setProgressBarValueKeepUnder100(overallCount++, overallTotal);
					setMinorTaskDescription("Consolidating & Evaluating " + count++ + "/" + total);
										
					 if (stop) { break; }
					 
					 // When this flag is set, zero-difference entries are left out of the table
					 // whether or not entries were consolidated. The value totals above still
					 // include them, though they add nothing.
					 if (ifConsolidatedIgnoreNetZeroChanges) {
						 if (ie.getDifference() != 0) {
							 table.addObject(ie);	
						 }
					 } else {
						 table.addObject(ie);
					 }
				}
				
				e.addTable(table);
				
				// The disclaimer is added only when the value column and totals appear.
				if (showEstimatedValue) {
					e.addLineBold(ESTIMATED_VALUE_NOTE);
				}
				
				e.addBlankLine();
				e.addLineBold("Prepared by " + SMoKEMetaData.getSystemName() + " @ " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(System.currentTimeMillis()));
			}	
										
			// The bar is completed before output, so a stopped task also shows complete but sends
			// nothing.
			setProgressBarComplete();
			
			if (!stop) {
				Utils.emailOrPrint(user, getParentWindow(), "Inventory Entries", e);
			}													
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		setComplete();
		return null;
	}

	public String toString() { 
		return "TASK - Inventory History Export Report"; 
	}
	
	/************************
	 * *** CONSTANTS 
	 ************************/
	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_TIMESTAMP = 1;
	public static final String ESTIMATED_VALUE_NOTE = "The estimated value is based on the set cost of this item as of today.<br>This does not take into account any deals you might have gotten<br>and more of just an estimated value. Not recommended to make<br>business decisions on this unless you truly understand this number.<br>Contact support for questions.";
	
	/************************
	 * *** VARIABLES 
	 ************************/
	private DatabaseAccessLocal db = null;
	private HBUser user = null;
	private LinkedList<HBObject> rows = new LinkedList<>();
	private DateTime start = null, end = null;
	private Integer itemId = null;
	/**
	 * Defaults only matter for fields the constructor leaves unset; it assigns every one of them.
	 */
	private boolean includeIncrease = false, includeDecrease = false, includeNoChange = false, consolidateEntries = false, showEstimatedValue = false, ifConsolidatedIgnoreNetZeroChanges = true;
	private int sort = SORT_BY_NAME;
	private LinkedHashMap<Integer, TagLink> tagFilter = null;
}
