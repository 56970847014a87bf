/*
 * Background task run by a progress-bar dialog that loads the transaction line items of one
 * interval into a table and totals them. It first recalculates and saves tax on taxed transactions
 * that have comp payments, then collects the ids of tax-exempt and fully comped transactions and
 * passes them, with the load mode and sales tax, to the database loader, which receives this task
 * itself. Every row then in the table is added to the overall stats and to one SalesTaxCalculation
 * per configured sales tax. When a taxes table is given, it receives one row per calculation and a
 * final total row, and getStats returns the overall totals.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTax;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SalesTaxCalculation;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionStats;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.HashSet;
import java.util.LinkedList;

import org.joda.time.Interval;

//This is the task that is fed into the progress bar
public class TaskSalesTaxLoaderTaskForProgressBarV5  extends TaskForProgressBar {

	private boolean outputData = false;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * These values index LOAD_STRING, so the two must stay in the same order.
	 */
	public static final int LOAD_EVERYTHING = 0;
	public static final int LOAD_GIFT_CARDS = 1;
	public static final int LOAD_OOS = 2;
	public static final int LOAD_COMPED = 3;
	public static final int LOAD_ALL_WITHOUT_SALES_TAX = 4;
	
	public static final String LOAD_STRING[] = {"Everything but Gift Cards", "Gift Cards", "Out of State Shipments", "Comped Items", "Net Sales Non-Taxable"};
	
	private int whatToLoad = LOAD_EVERYTHING;
	private SalesTax salesTax = null;
	private Interval interval = null;
	
	private HBTable table = null;
	private HBTable tableTaxes = null;
	private boolean simple = false;
	
	/**
	 * Static, and replaced with new sets on each run of doInBackground.
	 */
	private static HashSet<Integer> IDS_OOS = new HashSet<Integer>();
	private static HashSet<Integer> IDS_FULLY_COMPED = new HashSet<Integer>();
	
	/**
	 * Receives every loaded row; callers read it through getStats once the task has finished.
	 */
	private TransactionStats tStatsAll = new TransactionStats(TransactionStats.ALL);
	
	/**
	 * Constructor for a single load mode; tableTaxes stays null, so no tax table is posted.
	 * LOAD_ALL_WITHOUT_SALES_TAX needs a non-null salesTax, because its name goes into the
	 * description.
	 */
	public TaskSalesTaxLoaderTaskForProgressBarV5(SalesTax salesTax, int whatToLoad, Interval interval, HBTable table) {
		super("Loading Sales Tax...", "Initializing....");
		
		this.salesTax = salesTax;
		this.whatToLoad = whatToLoad;
		this.interval = interval;
		this.table = table;
		
		super.setLogTaskUpdates(false);
		
		//Describe what is being loaded
		if (whatToLoad == LOAD_GIFT_CARDS){
			setMajorTaskDescription("Loading Virtual Gift Cards & Physical Gift Cards");
		}else if (whatToLoad == LOAD_OOS){
			setMajorTaskDescription("Loading Tax Exempt Transactions");
		}else if (whatToLoad == LOAD_COMPED){
			setMajorTaskDescription("Loading Fully Comped Transactions");
		}else if (whatToLoad == LOAD_ALL_WITHOUT_SALES_TAX){
			setMajorTaskDescription("Loading Tax-Exempt Line Items for " + salesTax.getName());
		}
	}

	/**
	 * Constructor that also posts tax rows; salesTax stays null and the mode stays
	 * LOAD_EVERYTHING.
	 */
	public TaskSalesTaxLoaderTaskForProgressBarV5(Interval interval, HBTable table, HBTable tableTaxes, boolean simple) {
		super("Loading Sales Tax...", "Initializing....");
		
		this.interval = interval;
		this.table = table;
		this.tableTaxes = tableTaxes;
		this.simple = simple;
		super.setLogTaskUpdates(false);
	}

	@SuppressWarnings("unused")
	@Override
	public Void doInBackground() { 
		
		// Any exception is shown to the user, and setComplete still runs afterwards so the
		// progress dialog can end.
		try{
			super.setMinorTaskDescription("Gathering Sales Numbers For Period...");
			
			// The comp tax recalculation runs before the load, so the line items read below
			// reflect the saved results.
			fixSalesTaxForComps();
			
			IDS_OOS = db.getIds("select id from transaction where taxExemptId is not null and dateTime >= ? and dateTime <= ?", interval.getStart(), interval.getEnd());
			
			// Keeps only transactions whose payments of methods 99 and 100 add up exactly to the
			// total: a total of 20 paid 12 plus 8 is kept, 12 alone is not.
			String q = "select transactionId, sum(amount) as compTotal, total from transactionPayment, transaction where transactionid = transaction.id and transaction.dateTime >= ? and transaction.dateTime <= ? and (paymentMethod =99 or paymentmethod = 100)  group by transactionId having total = sum(amount)";
			
			IDS_FULLY_COMPED = db.getIds(q, interval.getStart(), interval.getEnd());
			
			
			if (tableTaxes != null){
				tableTaxes.clear();
			}
			
			
			LOGGER.info(interval.getStart());
			LOGGER.info(interval.getEnd());
			db.transactionItemsLoad(this, interval.getStart(), interval.getEnd(), salesTax, whatToLoad, IDS_OOS, IDS_FULLY_COMPED);
			
			
			setMinorTaskDescription("Gathering Taxes from Transaction Items");
			
			// Progress runs over the rows the loader has placed in the table.
			setTotalToProcess(table.getRowCount());
			int i = 0;
			LinkedList<SalesTaxCalculation> calcs = new LinkedList<SalesTaxCalculation>();
			
			// One calculation per sales tax in the metadata map; each one sees every item.
			for (SalesTax st: SMoKEMetaData.getSalesTaxMap().values()){
				calcs.add(new SalesTaxCalculation(st));
			}
			
			//Add every loaded item to the stats and to each tax calculation
			for (HBObject hbo: table.getObjects()){
				i++;
				TransactionItem ti = (TransactionItem)hbo;
				tStatsAll.addTransactionItem(ti);
				for (SalesTaxCalculation stc: calcs){
					stc.addTransactionItem(ti);
				}
				setAmountProcessed("Transaction Item", true, i);
			}
			
			//Post table with all the values
			if (tableTaxes != null){
				SalesTaxCalculation stcTotal = new SalesTaxCalculation();
				for (SalesTaxCalculation stc: calcs){
					// In simple mode only calculations flagged for inclusion get a row; otherwise
					// all of them are listed.
					if (simple){
						if (stc.isIncludeInSalesTaxCalculations()){
							tableTaxes.addRow(stc);
						}
					}else{
						tableTaxes.addRow(stc);						
					}

				}
				
				//Sum the retail sales taxes into the total row
				for (SalesTaxCalculation stc: calcs){
					if (simple){
						if (stc.isIncludeInSalesTaxCalculations()){
							if (stc.appliesToRetail()){
								stcTotal.addSalesTax(stc);
							}
						}
					}else{
						if (stc.appliesToRetail()){
							stcTotal.addSalesTax(stc);
						}						
					}
				}
				// The total row is always appended last.
				tableTaxes.addRow(stcTotal);
			}
			super.setMinorTaskDescription("Sales Tax Loaded...");
		}catch(Exception ex){
			ex.printStackTrace();
			Utils.showMessageError(ex);
		}
		setComplete();
		return null;
	}
	
	private void fixSalesTaxForComps(){
		super.setMinorTaskDescription("Gathering Transactions...");
		//First fix transactionlineitem table on product type ids
		SmokeUtils.getDB().executeUpdateOrDelete("update transactionlineitem set producttypeid = (select producttype from cigar where id = transactionlineitem.itemid) where producttypeid is null");
		
		// A null interval skips the comp recalculation.
		if (null != interval){
			String q1 = "select transactionid from "
					+ " paymentcomp, "
					+ " transactionpayment "
					+ " where transactionPaymentId = transactionpayment.id "
					+ " and transactionId in (select id from transaction where tax > 0 and dateTime >= ? "
					+ "and dateTime <= ?)";
			
			HashSet<Integer> idsComp = db.getIds(q1, interval.getStart(), interval.getEnd());
			
			
			String q2 = "select transactionid from "
					+ " paymentcompstore, "
					+ " transactionpayment "
					+ " where transactionPaymentId = transactionpayment.id "
					+ " and transactionId in (select id from transaction where tax > 0 and dateTime >= ? "
					+ "and dateTime <= ?)";
			
			HashSet<Integer> idsCompStore = db.getIds(q2, interval.getStart(), interval.getEnd());
			
			// Each comped transaction is reloaded and has its tax recalculated and saved; one that
			// cannot be loaded shows an error, and the loop continues.
			for (Integer i: idsComp){
				Transaction t = SmokeUtils.getTransactionById(i); 
				if (t == null){
					Utils.showMessageError("Unable to load " + i + ". Contact Support. ERR-STR-124 REF-" + interval.getStart() + "-" +interval.getEnd());
				}else{
					t.recalculateTaxAndSave();					
				}
			}
			for (Integer i: idsCompStore){
				Transaction t = SmokeUtils.getTransactionById(i); 
				if (t == null){
					Utils.showMessageError("Unable to load " + i + ". Contact Support. ERR-STR-124 REF-" + interval.getStart() + "-" +interval.getEnd());
				}else{
					t.recalculateTaxAndSave();					
				}
			}
			
		}
	}

	@Override
	public boolean getShowPercentage() {
		return true;
	}

	/**
	 * Let the loader, which receives this task, clear and fill the table it was given.
	 */
	public void clearTable(){
		this.table.clear();
	}

	@SuppressWarnings("unused")
	public void addToTable(TransactionItem ti){
		this.table.addRow(ti);
	}

	public TransactionStats getStats(){
		return this.tStatsAll;
	}
}
