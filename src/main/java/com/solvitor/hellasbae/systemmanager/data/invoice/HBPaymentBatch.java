/*
 * Holds one settled payment batch row of the hbPaymentBatch table and imports such batches from a
 * plain-text settlement report. processSettledBatchOutline reads the report line by line. A "Batch
 * Reference" line starts a batch, card or check lines start entries, and the lines after them fill
 * the current entry. An entry is saved when the next entry or batch begins. Once a new batch is
 * finished, match links its entries to existing payments by store mapping and equal amount; it may
 * ask the user and create payments. The entry map and the unmapped count are loaded lazily and
 * cached on each instance.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBDateTime;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HBPaymentBatch extends HBObjectDB {
	/**
	 * Row layout keys for getV: MDI_BASIC comes from the class hash code and
	 * MDI_BASIC_TO_STRING_ONLY is that value plus one, so the two always differ.
	 */
	public static final int MDI_BASIC = HBPaymentBatch.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = HBPaymentBatch.class.hashCode() + 1;
	
	/**
	 * Card surcharge rate; getAmountWithoutCCFees divides a credit batch amount by 1.03, so 103.00
	 * becomes 100.00.
	 */
	public static final double CC_FEE = 0.03;
	
	private String reference = null;
	private DateTime dateSettled = null;
	private Double amount = null;
	/**
	 * Index into BATCH_TYPES: 0 is credit, 1 is check; getV, log and getBatchTypeString unbox it,
	 * so a null or other value makes them throw.
	 */
	private Integer batchType = null;
	private Integer transCount = null;
	private DateTime dateCleared = null;
	private Double amountCleared = null;
	
	private static final Integer BATCH_TYPE_VIRTUAL_CREDIT = 0;
	private static final Integer BATCH_TYPE_VIRTUAL_CHECK = 1;
	private static final String[] BATCH_TYPES = { "CREDIT" , "CHECK"};
	
	/**
	 * Parses the date part of a batch reference line: month/day/year, then 12-hour time with an
	 * AM/PM marker.
	 */
	private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss aa");
	
	/**
	 * Builds a batch from getReferenceFromLine output, with the reference as key and the
	 * settlement DateTime as value. It saves at once, with no id yet; the import then builds
	 * entries with batch.getId().
	 */
	public HBPaymentBatch(DatabaseAccessGlobal dbSM, KeyValuePair kvp) {
		super(null );
		reference = (String) kvp.getKey();
		dateSettled = (DateTime) kvp.getValue();
		
		updateOrInsert(dbSM);
	}
	
	/**
	 * Plain field copy used by createFromResultSet; it makes no database calls.
	 */
	public HBPaymentBatch(Integer hbPaymentBatchId, String reference, DateTime dateSettled, Double amount, Integer batchType, Integer transCount, DateTime dateCleared, Double amountCleared) {
		super(hbPaymentBatchId);
		this.reference = reference;
		this.dateSettled = dateSettled;
		this.amount = amount;
		this.batchType = batchType;
		this.transCount = transCount;
		this.dateCleared = dateCleared;
		this.amountCleared = amountCleared;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, reference);
			Utils.psSetParamAsTimestamp(ps, i++, dateSettled);
			Utils.psSetParam(ps, i++, amount);
			Utils.psSetParam(ps, i++, batchType);
			Utils.psSetParam(ps, i++, transCount);
			Utils.psSetParamAsTimestamp(ps, i++, dateCleared);
			Utils.psSetParam(ps, i++, amountCleared);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("hbPaymentBatch");
		qb.addColumn("reference");
		qb.addColumn("dateSettled");
		qb.addColumn("amount");
		qb.addColumn("batchType");
		qb.addColumn("transCount");
		qb.addColumn("dateCleared");
		qb.addColumn("amountCleared");
		qb.addWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Eight values in the same order as the eight columns from getMetaData, starting with the
		// batch itself for the hidden object column.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(dateSettled);
			v.addElement(BATCH_TYPES[batchType]);
			v.addElement(reference);
			v.addElement(transCount);
			// The first call queries the database; later calls reuse the cached count until match
			// resets it.
			int unmapped = getUnmappedCount();
			v.addElement(new HBBoolean(Boolean.valueOf(unmapped > 0),Integer.valueOf(unmapped), true));
			v.addElement(amount);
			// A cleared-date cell whose extra arguments carry the text "NOT CLEARED" and a red
			// color.
			v.addElement(new HBDateTime(dateCleared,Integer.valueOf(67),"NOT CLEARED",Constants.RED));
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	
	/**
	 * Cached result of getUnmappedCount; match sets it back to null whenever it links an entry or
	 * creates a payment, so the next read queries again.
	 */
	private Integer unmapped = null;
	
	public int getUnmappedCount() {
		if (unmapped == null) {
			unmapped = SmokeUtils.getDatabaseGlobal().hbPaymentBatchEntryCount(id,true);
		}
		return unmapped;
	}
	
	@Override
	public String toString() {
		// The id alone is the display text, which is what the hidden object column and
		// MDI_BASIC_TO_STRING_ONLY rows show.
		return String.valueOf(id);
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		// The first column holds the batch object and is hidden; the column order must match the
		// values added in getV.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>",HBPaymentBatch.class,null,Integer.valueOf(0),Integer.valueOf(50));
		HBTableColumn tc1 = new HBTableColumn("<html><center>Date<br>Settled</html>",DateTime.class,Integer.valueOf(72),Integer.valueOf(0),Integer.valueOf(100));
		HBTableColumn tc2 = new HBTableColumn("<html><center>Batch<br>Type</html>",String.class,null,Integer.valueOf(0),Integer.valueOf(50));
		HBTableColumn tc3 = new HBTableColumn("<html><center>Batch<br>Reference</html>",String.class,null,Integer.valueOf(0),Integer.valueOf(50));
		HBTableColumn tc4 = new HBTableColumn("<html><center>Transaction<br>Count</html>",Integer.class,null,Integer.valueOf(0),Integer.valueOf(50));
		HBTableColumn tc5 = new HBTableColumn("<html><center>Transactions<br>Needing Mapped</html>",HBBoolean.class,null,Integer.valueOf(0),Integer.valueOf(50));
		HBTableColumn tc6 = new HBTableColumn("<html><center>Batch<br>Amount</html>",Double.class,Integer.valueOf(0),Integer.valueOf(4),Integer.valueOf(50));
		HBTableColumn tc7 = new HBTableColumn("<html><center>Date<br>Cleared</html>",HBDateTime.class,null,Integer.valueOf(0),Integer.valueOf(100));
		tc0.setAsObjectColumn();
		tc0.setHidden();
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		data.setSortable();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	public static HBPaymentBatch createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String reference = Utils.resultSetGetString(rs,"reference");
		DateTime dateSettled = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateSettled");
		Double amount = Utils.resultSetGetDouble(rs, "amount");
		Integer batchType = Utils.resultSetGetInteger(rs, "batchType");
		Integer transCount = Utils.resultSetGetInteger(rs, "transCount");
		DateTime dateCleared = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateCleared");
		Double amountCleared = Utils.resultSetGetDouble(rs, "amountCleared");
		return new HBPaymentBatch(id, reference, dateSettled, amount, batchType, transCount, dateCleared, amountCleared);
	}
	
	
	public static final String LINE_BATCH_REFERENCE = "Batch Reference: ";
	public static final String LINE_CHECK = "Check \t";
	public static final String LINE_VISA = "Visa";
	public static final String LINE_MASTER_CARD = "MasterCard";
	public static final String LINE_AMEX = "American Express";
	public static final String LINE_DISCOVER = "Discover";
	public static final String LINE_EMAIL = "Email: ";
	public static final String LINE_ORDER_NUMBER = "Order Number: ";
	public static final String LINE_TRANSACTION_COUNT_AND_TOTAL = " transactions for a net volume of ";
	
	public static final String LINE_IGNORE_1 = "Transaction\tCustomer Information\tAmount";
	
	public static final String LINE_APPROVED = "APPROVED";
	public static final String LINE_ACCEPTED = "ACCEPTED";
	public static final String LINE_DECLINED = "DECLINED";
	
	/**
	 * For "Batch Reference: ABC Date: <time>" it returns (ABC, parsed time). Any line without the
	 * prefix gives null. A prefixed line lacking " Date: " throws ArrayIndexOutOfBoundsException,
	 * and a bad time throws from Joda's parser.
	 */
	public static KeyValuePair getReferenceFromLine(String line) {
		KeyValuePair batch = null;
		String reference = null;
		DateTime dateTime = null;
		if (line.startsWith(LINE_BATCH_REFERENCE)) {
			String[] split = line.split(" Date: ");
			reference = split[0].replaceAll(LINE_BATCH_REFERENCE, "");
			dateTime = DateTime.parse(split[1], formatter);
			if (batch == null) {
				batch = new KeyValuePair(reference, dateTime);
			}
		}
		return batch;
	}
	
	public String getReference() {
		return reference;
	}
	
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	
	public void setCredit() {
		batchType = BATCH_TYPE_VIRTUAL_CREDIT;
	}
	
	public void setVirtualCheck() {
		batchType = BATCH_TYPE_VIRTUAL_CHECK;
	}
	
	public boolean isCredit() {
		return batchType == BATCH_TYPE_VIRTUAL_CREDIT;
	}
	
	public boolean isVirtualCheck() {
		return batchType == BATCH_TYPE_VIRTUAL_CHECK;
	}
	
	public void setTransCount(Integer transCount) {
		this.transCount = transCount;
	}
	
	/**
	 * Stamps every payment linked to this batch's entries with the cleared date and saves each
	 * one. Entries whose payment id finds no payment are skipped. Then it stores the cleared date
	 * and amount on the batch and saves it.
	 */
	public void setDateCleared(DateTime dateCleared, Double amountCleared) throws ExceptionSaveProblem {
		DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();
		for (HBPaymentBatchEntry e : getEntries().values()) {
			Integer hbPaymentId = e.getHbPaymentId();
			HBPayment p = dbSM.hbPaymentGetById(hbPaymentId);
			if (p != null) {
				p.setClearedDate(dateCleared);
				p.updateOrInsert(dbSM);
			}
		}
		this.dateCleared = dateCleared;
		this.amountCleared = amountCleared;
		updateOrInsert(dbSM);
	}
	
	@Override
	public void log() {
		LOGGER.info("BATCH -> ID -> " + id);
		LOGGER.info("BATCH -> reference -> " + reference);
		LOGGER.info("BATCH -> dateSettled -> " + dateSettled);
		LOGGER.info("BATCH -> amount -> " + amount);
		LOGGER.info("BATCH -> batchType -> " + BATCH_TYPES[batchType]);
		LOGGER.info("BATCH -> transCount -> " + transCount);
		LOGGER.info("BATCH -> dateCleared -> " + dateCleared);
	}
	
	/**
	 * Loads a fixed local text file and runs the import on it when it loads; the returned summary
	 * is dropped.
	 */
	public static void process() {
		DatabaseAccessGlobal dbSystemManager = SmokeUtils.getDatabaseGlobal();
		File f = new File("C:\\Users\\jdoe\\Desktop\\delete me\\batches.txt");
		String s = Utils.loadFileToString(f); 
		if (s != null) {
			processSettledBatchOutline(dbSystemManager, s);
		}
	}
	
	/**
	 * Parses a settled batch report, creating batches and entries that were not imported yet,
	 * and returns an HTML summary of the import.
	 */
	public static String processSettledBatchOutline(DatabaseAccessGlobal dbG, String s) {
		StringBuffer sb = new StringBuffer();
		
		DateTime dateTime = new DateTime().minusMonths(1);
		dateTime = null;
		// Known batches keyed by reference; a reference found here marks a report batch as already
		// imported, and each finished new batch is added.
		LinkedHashMap<String, HBPaymentBatch> batches = dbG.hbPaymentBatchGetAll(dateTime, null, false);
		int batchCountAtStart = batches.size();
		ArrayList<String> lines = Utils.convertStringToArrayList(s);
		HBPaymentBatch batch = null;
		HBPaymentBatchEntry batchEntry = null;
		int batchesImportedAlready = 0;
		int batchesInInput = 0;
		int batchesNew = 0;
		double total = 0;
		// Loop state: batch is the new batch being built, or null when the current report batch
		// already exists, in which case all its lines are skipped below.
		for (String line : lines) {
			line = line.strip();
			
			if (!line.startsWith(LINE_IGNORE_1)) {
				if (line.startsWith(LINE_BATCH_REFERENCE)) {
					batchesInInput++;
					KeyValuePair kvp = HBPaymentBatch.getReferenceFromLine(line);
					
					// Finishing the previous new batch: flush its pending entry, save the batch,
					// match entries if any are unmapped, then record it by reference.
					if (batch != null) {
						if (batchEntry != null) {
							// saveAndExtract yields the entry amount as key and HTML text as
							// value; the amount goes into the summary total.
							KeyValuePair kvpBE = batchEntry.saveAndExtract(dbG);
							Double dBE = kvpBE.getKeyAsDouble();
							String sBE = kvpBE.getValueAsString();
							sb.append(sBE);
							total += dBE;
							batchEntry = null;
						}
						batch.updateOrInsert(dbG);
						if (batch.getUnmappedCount() > 0) {
							batch.match(dbG, true);
						}
						batch.log();
						
						batches.put(batch.getReference(), batch);
					}
					
					// An existing reference sets batch to null, so the following lines are ignored
					// until the next reference line.
					batch = batches.get(kvp.getKey());
					if (batch == null) {
						batch = new HBPaymentBatch(dbG, kvp);
						batchesNew++;
						sb.append("NEW BATCH RECEIVED: " + batch.getReference() + "<br>");
					} else {
						batch = null;
						batchesImportedAlready++;
					}
				}
			}
			
			if (batch != null) {
				// Each check or card line flushes the pending entry and starts a new one, named by
				// the line with the prefix removed. The line kind sets the batch type, so the last
				// entry decides it.
				if (line.startsWith(LINE_CHECK)) {
					if (batchEntry != null) {
						KeyValuePair kvpBE = batchEntry.saveAndExtract(dbG);
						Double dBE = kvpBE.getKeyAsDouble();
						String sBE = kvpBE.getValueAsString();
						sb.append(sBE);
						total += dBE;
					}
					String name = line.replaceAll(LINE_CHECK, "");
					batchEntry = new HBPaymentBatchEntry(batch.getDateSettled(), name, batch.getId());
					batch.setVirtualCheck();
					
					
				} else if (line.startsWith(LINE_DISCOVER)) {
					if (batchEntry != null) {
						KeyValuePair kvpBE = batchEntry.saveAndExtract(dbG);
						Double dBE = kvpBE.getKeyAsDouble();
						String sBE = kvpBE.getValueAsString();
						sb.append(sBE);
						total += dBE;
					}
					String name = line.replaceAll(LINE_DISCOVER, "");
					batchEntry = new HBPaymentBatchEntry(batch.getDateSettled(), name, batch.getId());
					batch.setCredit();
					
				} else if (line.startsWith(LINE_VISA)) {
					if (batchEntry != null) {
						KeyValuePair kvpBE = batchEntry.saveAndExtract(dbG);
						Double dBE = kvpBE.getKeyAsDouble();
						String sBE = kvpBE.getValueAsString();
						sb.append(sBE);
						total += dBE;
					}
					String name = line.replaceAll(LINE_VISA, "");
					batchEntry = new HBPaymentBatchEntry(batch.getDateSettled(), name, batch.getId());
					batch.setCredit();
					
				} else if (line.startsWith(LINE_MASTER_CARD)) {
					if (batchEntry != null) {
						KeyValuePair kvpBE = batchEntry.saveAndExtract(dbG);
						Double dBE = kvpBE.getKeyAsDouble();
						String sBE = kvpBE.getValueAsString();
						sb.append(sBE);
						total += dBE;
					}
					String name = line.replaceAll(LINE_MASTER_CARD, "");
					batchEntry = new HBPaymentBatchEntry(batch.getDateSettled(), name, batch.getId());
					batch.setCredit();
					
				} else if (line.startsWith(LINE_AMEX)) {
					if (batchEntry != null) {
						KeyValuePair kvpBE = batchEntry.saveAndExtract(dbG);
						Double dBE = kvpBE.getKeyAsDouble();
						String sBE = kvpBE.getValueAsString();
						sb.append(sBE);
						total += dBE;
					}
					String name = line.replaceAll(LINE_AMEX, "");
					batchEntry = new HBPaymentBatchEntry(batch.getDateSettled(), name, batch.getId());
					batch.setCredit();
					
				} else if (line.startsWith(LINE_ORDER_NUMBER)) {
					// Order number, email and status lines fill the current entry, so an entry
					// line must come first in the batch or batchEntry is null.
					String orderNumber = line.replaceAll(LINE_ORDER_NUMBER, "");
					batchEntry.setOrderNumber(orderNumber);
					
				} else if (line.startsWith(LINE_EMAIL)) {
					String emailType = line.replaceAll(LINE_EMAIL, "");
					// Expected shape is "Email: address TYPE"; the second token equal to
					// HBPaymentBatchEntry.TYPES[1] gives type 1 and anything else gives 0. With no
					// space after the address, index 1 does not exist and this throws.
					String[] splitEmailType = emailType.split(" ");
					batchEntry.setEmail(splitEmailType[0].strip());
					if ( HBPaymentBatchEntry.TYPES[1].equals(splitEmailType[1].strip()) ) {
						batchEntry.setType(1);
					} else {
						batchEntry.setType(0);
					}
				} else if ( line.startsWith(LINE_ACCEPTED) || line.startsWith(LINE_APPROVED) ) {
					String status = line;
					batchEntry.setStatus(status);
					
				} else if (line.contains(LINE_TRANSACTION_COUNT_AND_TOTAL)) {
					String[] splitTransactionCountAndTotal = line.split(LINE_TRANSACTION_COUNT_AND_TOTAL);
					batch.setTransCount(Integer.parseInt(splitTransactionCountAndTotal[0]));
					batch.setAmount(Double.parseDouble(splitTransactionCountAndTotal[1]));
					
				} else if (line.length() > 0 && !line.contains(" ")) {
					batchEntry.setAmount(batch.isCredit(),Double.parseDouble(line));
				} else {
					// Other lines, including the header row and the batch reference line itself,
					// end up here and are only logged.
					LOGGER.error("    UNKNOWN: '" + line + "'");
				}
			}
		} if (batch != null) {
			batch.updateOrInsert(dbG);
		}
		if (batchEntry != null) {
			KeyValuePair kvpBE = batchEntry.saveAndExtract(dbG);
			Double dBE = kvpBE.getKeyAsDouble();
			String sBE = kvpBE.getValueAsString();
			sb.append(sBE);
			total += dBE;
		}
		if (batch != null) {
			if (batch.getUnmappedCount() > 0) {
				batch.match(dbG, true);
			}
			batch.log();
			batch.updateOrInsert(dbG);
			
			batches.put(batch.getReference(), batch);
		}
		LOGGER.info(String.valueOf(batchCountAtStart) + " BATCHES LOADED");
		LOGGER.info(String.valueOf(batches.size()) + " BATCHES TOTAL NOW");
		// The summary gives counts of batches in the input, already imported and new, then the
		// formatted total, then each saved entry's HTML.
		return batchesInInput + " Inputted<br>" + batchesImportedAlready + " Already Imported<br>" + batchesNew + " Newly Created<br>" + Constants.CURRENCY.format(total) + " Received<br><br>" + sb.toString();
	}
	
	public DateTime getDateSettled() {
		return dateSettled;
	}
	
	public DateTime getDateCleared() {
		return dateCleared;
	}
	
	public Double getAmount() {
		return amount;
	}
	
	public Integer getBatchType() {
		return batchType;
	}
	
	public String getBatchTypeString() {
		return BATCH_TYPES[batchType];
	}
	
	public Integer getTransCount() {
		return transCount;
	}
	
	/**
	 * Loaded by batch id on first use and not reloaded afterwards, so entries saved later are not
	 * seen by this instance.
	 */
	private LinkedHashMap<Integer,HBPaymentBatchEntry> entries = null;
	
	public LinkedHashMap<Integer,HBPaymentBatchEntry> getEntries() {
		if (entries == null) {
			entries = SmokeUtils.getDatabaseGlobal().hbPaymentBatchEntryGetAll(id, false);
		}
		return entries;
	}
	
	public static HashMap<String,ArrayList<Integer>> getStoreMappings() {
		return SmokeUtils.getDatabaseGlobal().hbPaymentBatchStoreMappings();
	}
	
	/**
	 * Names and emails with no store mapping, collected by the most recent match call.
	 */
	private StringBuffer sb = new StringBuffer();
	
	public String getMatchingErrors() {
		return sb.toString();
	}
	
	/**
	 * Links each entry to a payment and returns the number of links plus created payments. Stores
	 * come from saved mappings by uppercase name, then by email. Failing that, a store found by
	 * email or name is offered to the user, and when confirmed, both mappings are saved. An
	 * unlinked entry is compared with each store's payments in the date window by equal total. If
	 * it is still unlinked and creation is allowed, one store gets a new payment directly; several
	 * stores make the user pick.
	 */
	public int match(DatabaseAccessGlobal dbSystemManager, boolean createPaymentIfItDoesntExist) {
		sb = new StringBuffer();
		int count = 0;
		
		// The window runs from 10 days before settlement to 20 days after it: start is settled
		// minus 10, end is start plus 30.
		DateTime start = dateSettled.minusDays(10);
		DateTime end = start.plusDays(30);

		// Payment type 2 is used for credit batches and 7 for all others.
		Integer paymentType = 7;
		if (isCredit()) {
			paymentType = 2;
		}
		
		for (HBPaymentBatchEntry e : getEntries().values()) {
			
			ArrayList<Integer> storeIds = getStoreMappings().get(e.getName().toUpperCase());
			
			if (storeIds == null) {
				storeIds = getStoreMappings().get(e.getEmail().toUpperCase());
			}
			
			if (storeIds == null) {
				Integer storeId = dbSystemManager.getStoreIdByEmail(e.getEmail());
				if (storeId == null) {
					storeId = dbSystemManager.getStoreIdByName(e.getName());
				}
				if (storeId != null) {
					String message = "Name: " + e.getName() + "<br>";
					message += "Email: " + e.getEmail() + "<br>";
					message += "<br>";
					message += "Store Found: " + dbSystemManager.storeGetById(storeId);
					message += "<br><br>Is this a good mapping?";
					if (Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "?", message)) {
						storeIds = new ArrayList<Integer>();
						storeIds.add(storeId);
					
						StoreMappings smName = new StoreMappings(null, e.getName().toUpperCase(), storeId);
						StoreMappings smEmail = new StoreMappings(null, e.getEmail().toUpperCase(), storeId);
						smName.updateOrInsert(dbSystemManager);
						smEmail.updateOrInsert(dbSystemManager);
					}
				}
			}
			
			if (storeIds == null) {
				sb.append(e.getName().toUpperCase() + "\r\n");
				sb.append(e.getEmail().toUpperCase() + "\r\n");
				LOGGER.info("No Store Ids mapped to " + e.getName().toUpperCase() + " or " + e.getEmail().toUpperCase());
			} else {
				if (e.getHbPaymentId() == null) {
					for (Integer storeId : storeIds) {
						LinkedList<HBPayment> payments = dbSystemManager.hbPaymentGet(null, storeId, start, end, false, true);
						for (HBPayment payment : payments) {
							// Exact Double equality: 100.00 equals 100.0 but not 100.001. Every
							// equal payment is linked in turn, the last one stays, and each link
							// adds to count.
							if (payment.getTotal().equals(e.getAmount())) {
								e.setHbPaymentId(payment.getId());
								e.updateOrInsert(dbSystemManager);
								unmapped = null;
								count++;
							}
						}
					}
				}
				if (e.getHbPaymentId() == null && createPaymentIfItDoesntExist) {
					if (storeIds.size() == 1) {
						e.createPayment(dbSystemManager, storeIds.get(0),paymentType,e.getStatus());
						unmapped = null;
						count++;
					} else {
						// The prompt lists each candidate store with its last invoice and balance;
						// a cancelled choice creates nothing and adds nothing to count.
						String q = "Which store is this " + Constants.CURRENCY.format(e.getPaymentAmount()) + " payment for?<br><br>";
						q += "Order Number: " + e.getOrderNumber() + "<br><br>";
						
						LinkedHashMap<String,HBObject> buttons = new LinkedHashMap<String,HBObject>();
						for (Integer storeId : storeIds) {
							Store s = dbSystemManager.storeGetById(storeId);
							HBStore hbs = new HBStore(s);
							q += s.getName() + " -> Last Invoice: #";
							HBInvoice inv = dbSystemManager.invoiceGetLastForStore(s.getId(),null);
							q += inv.getId() + " " + Constants.CURRENCY.format(inv.getTotal()) + "| Balance: " + Constants.CURRENCY.format(hbs.getTotalDue()) + "<br>";
							buttons.put(s.getName(), s);
						}
						HBObject hboSelected = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "Best guess?", q, buttons, Integer.valueOf(0));
						if (hboSelected != null) {
							e.createPayment(dbSystemManager,hboSelected.getId(),paymentType,e.getStatus());
							unmapped = null;
							count++;
						}
						
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Unboxes amount, so a null amount throws; credit batches divide out the 3% fee, e.g. 206.00
	 * becomes 200.00.
	 */
	public double getAmountWithoutCCFees() {
		double amountWithoutCCFees = getAmount();
		if (isCredit()) {
			amountWithoutCCFees /= (1 + CC_FEE);
		}
		return amountWithoutCCFees;
	}
	
	/**
	 * For credit batches it shows the net amount, the fee rate and the gross; check batches show
	 * the amount alone.
	 */
	public String getAmountString() {
		double amount = getAmount();
		if (isCredit()) {
			double amountWithoutCCFees = getAmountWithoutCCFees();
			return Constants.CURRENCY.format(amountWithoutCCFees) + " * " + Constants.PERCENTAGE.format(CC_FEE) + " = " + Constants.CURRENCY.format(amount);
		} else {
			return Constants.CURRENCY.format(amount);
		}
	}

	public Double getAmountCleared() {
		return amountCleared;
	}

	/**
	 * Subtracts a declined amount from the batch amount and from the cleared amount where each is
	 * set, treating null as zero, then saves; e.g. 500 less 50 gives 450.
	 */
	public void adjustForDecline(DatabaseAccessGlobal dbG, Double amount) {
		if (amount == null) {
			amount = Double.valueOf(0.0);
		}
		if (this.amount != null) {
			this.amount -= amount;
		}
		
		if (amountCleared != null) {
			amountCleared -= amount;
		}
		
		updateOrInsert(dbG);
	}
}
