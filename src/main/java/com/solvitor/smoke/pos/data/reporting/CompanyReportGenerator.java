/*
 * Builds one HTML report per selected company as a background progress-bar task, and can also
 * build a report comparing the companies. doInBackground creates a timestamped folder and writes a
 * text summary of the chosen options. It then walks company, brand, item and transaction in nested
 * loops, filling a BrandReport for each brand and a CompanyReport for each company, and
 * writeReport saves each company's report. The sort, QOH and first-sales-year settings are copied
 * into static fields before any report is built, so those statics hold the values of the latest
 * run. Each loop level checks the canceled flag, and setComplete runs whether the work finishes,
 * is canceled or throws.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class CompanyReportGenerator extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();
	public static final int SORT_NAME = 0;
	public static final int SORT_QOH = 1;
	public static final int SORT_QUANTITY_SOLD = 2;
	public static final int SORT_RETAIL = 3;
	public static final int SORT_PROFIT = 4;
	public static final int SORT_PROFIT_PERCENTAGE = 5;
	/**
	 * These static fields are shared by every instance and overwritten at the start of each run,
	 * so their starting values apply only until the first run sets them.
	 */
	public static int HOW_TO_SORT = SORT_NAME;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	public static int FIRST_YEAR_OF_SALES = 2013;
	public static boolean INCLUDE_QOH = false;
	/** Timestamp of the current run, used as the report folder name suffix. */
	public static String REPORT_FOLDER_PATH = null;
	public File file = null;
	private LinkedList<Company> companies = new LinkedList<Company>();
	private DateTime start = null;
	private DateTime end = null;
	private boolean includeQOH = true;
	private boolean activeOnly = true;
	private int howToSort = SORT_NAME;
	private boolean includeAllCompanyReport = false;
	
	/**
	 * These arguments replace every instance default above. start and end must be non-null because
	 * doInBackground formats both before any loop runs.
	 */
	public CompanyReportGenerator(LinkedList<Company> companies, DateTime start, DateTime end, boolean includeQOH,
			boolean activeOnly, int howToSort, boolean includeAllCompanyReport) {
		super("Generating Company Reports");
		this.companies = companies;
		this.start = start;
		this.end = end;
		this.includeQOH = includeQOH;
		this.activeOnly = activeOnly;
		this.howToSort = howToSort;
		this.includeAllCompanyReport = includeAllCompanyReport;
	}
	
	@Override
	public Void doInBackground() {
		try {
			// Chooses the singular wording for exactly one company and the plural for any other
			// count, including zero.
			if (companies.size() == 1) {
				super.setMajorTaskDescription("Generating 1 Company Report");
			} else
				super.setMajorTaskDescription("Generating " + companies.size() + " Company Reports");
			
			// Formatting the current time to the second gives each run its own folder under
			// ./data/reports/company, and the same stamp stays readable through the static field.
			REPORT_FOLDER_PATH = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(new DateTime()
					.getMillis());
			String path = "./data/reports/company/COMPANY-" + REPORT_FOLDER_PATH;
			this.file = new File(path);
			this.file.mkdirs();
			Utils.navigateToAFolderInFileSystem(this.file.getAbsolutePath());
			File readMeFile = new File(file.getAbsolutePath() + "/_REPORT_INFORMATION.txt");
			StringBuffer sb = new StringBuffer();
			sb.append("Producing reports for companies.\r\n\r\n");
			sb.append("Start Date = " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(start.getMillis())
					+ "\r\n");
			sb.append("End Date = " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(end.getMillis())
					+ "\r\n");
			sb.append("Company Comparison Report = " + includeAllCompanyReport + "\r\n");
			sb.append("Include QOH = " + includeQOH + "\r\n");
			sb.append("Active Items Only = " + activeOnly + "\r\n");
			// The sort method is written as its integer code from the SORT_ constants, e.g. 2 for
			// quantity sold.
			sb.append("Sort Method = " + howToSort + "\r\n\r\n");
			sb.append("If a report does not print for a Company, then there \r\n");
			sb.append("are no POs or sales data available for their items.\r\n\r\n");
			sb.append("Company List:\r\n");
			for (Company c : companies) {
				sb.append(c.getName() + "\r\n");
			}
			Utils.writeString(readMeFile, sb.toString());
			
			// Set before any CompanyReport is created, so code that reads these statics during the
			// loop sees this run's options.
			CompanyReportGenerator.HOW_TO_SORT = howToSort;
			FIRST_YEAR_OF_SALES = db.getFirstYearOfSales();
			CompanyReportGenerator.INCLUDE_QOH = includeQOH;
			HashSet<CompanyReport> companyReports = new HashSet<CompanyReport>();
			// cCount is increased inside the log call, so it only advances for companies processed
			// while the task is not canceled.
			int cCount = 1;
			// Process each company.
			for (Company c : companies) {
				// A cancel skips the remaining companies. A company already in progress is still
				// added and written with whatever brands and items it had collected.
				if (!this.canceled) {
					super.setMajorTaskDescription("Generating Company Reports - " + c.getName() + " [" + cCount + "/"
							+ companies.size() + "]");
					CompanyReport cr = new CompanyReport(c, start, end);
					double totalCost = 0;
					double totalRetail = 0;
					int numberOfItemsSold = 0;
					LOGGER.info("[" + cCount++ + "/" + companies.size() + "] Processing company -> " + c.getName()
							+ " [id=" + c.getId() + "]");
					HashSet<Integer> brands = db.getBrandsForCompany(c.getId());
					// A null brand set means no brand reports, but the empty company report is
					// still added and written below.
					if (brands != null) {
						LOGGER.info("   " + brands.size() + " brands");
						int bCount = 1;
						for (Integer brandId : brands) {
							if (!this.canceled) {
								Brand b = SMoKEMetaData.getBrands().get(brandId);
								// Brand ids missing from the cached metadata are logged and
								// skipped, but they still advance bCount.
								if (b == null) {
									LOGGER.info("Brand not located for company. Company = " + c.getName() + "["
											+ c.getId() + "] | Brand ID=" + brandId);
								} else {
									BrandReport br = new BrandReport(brandId, b.getName());
									super.setMinorTaskDescription(b.getName() + " [" + bCount + "/" + brands.size()
											+ "] [LOADING ITEMS...]");
									LOGGER.info("   " + bCount + "/" + brands.size() + " -> " + b.getName() + " [id="
											+ b.getId() + "]");
									LinkedHashMap<Integer, HBItem> items = db.itemsLoad(null, brandId, activeOnly,
											null, null, false);
									LOGGER.info("      " + items.size() + " items");
									int count = 1;
									for (HBItem item : items.values()) {
										if (!this.canceled) {
											super.setMinorTaskDescription(b.getName() + " [" + bCount + "/"
													+ brands.size() + "] [" + count + "/" + items.size() + " Items]");
											LOGGER.info("      " + count++ + "/" + items.size() + " -> "
													+ item.getItemName() + " [ID:" + item.getId() + "]");
											// The average cost is looked up once per item from its
											// current QOH and applied to every transaction of that
											// item in the range.
											double averageCost = SmokeUtils.getAverageCostForItem(item.getItemId(),
													item.getQOH(), null, false).getAverageCost();
											LOGGER.info(averageCost);
											LinkedList<Transaction> transactions = db.loadTransactionsForItemSku(null,
													start, end, null, item.getItemId(), false);
											Integer brandLine = db
													.getIntegerResult(
															"SELECT brandlineid FROM cigar where id = ?",
															item.getItemId());
											// Items with no sales in the range are still passed to
											// the brand report with zero quantity and zero retail.
											if (transactions.size() > 0) {
												for (Transaction t : transactions) {
													// Only the first line item of each loaded
													// transaction is read. getFirst throws on a
													// transaction with no items, and that exception ends
													// the whole run through the catch below.
													TransactionItem ti = t.getItems().getFirst();
													br.addItem(b.getName(), b.getId(), brandLine, item,
															ti.getQuantity(), ti.getTotal(), averageCost);
													numberOfItemsSold += ti.getQuantity();
													totalCost += Utils.round(ti.getQuantity() * averageCost);
													totalRetail += ti.getTotal();
												}
											} else {
												br.addItem(b.getName(), b.getId(), brandLine, item, 0, 0, averageCost);
											}
										}
									}
									cr.addBrandReport(br);
								}
								bCount++;
							}
						}
						
					} else
						LOGGER.info("   .NO BRANDS LISTED FOR THIS COMPANY.");
					
					companyReports.add(cr);
					
					// The returned map is keyed by CompanyReport constants, and writeReport uses
					// only the company entry.
					this.writeReport(cr.getCompanyName(),cr.getReport(true, true, true, true, true, true));
					LOGGER.info("NEXT COMPANY.");
				}
			} // NEXT COMPANY
			

			if (!this.canceled) {
				// Print overall report
				if (includeAllCompanyReport) {
					LOGGER.info("PRODUCING COMPANY COMPARISON REPORT.");
					CompanyReportForStore sr = new CompanyReportForStore(start, end);
					// companyReports is a HashSet, so reports reach the comparison report in no
					// guaranteed order rather than in company list order.
					for (CompanyReport cr : companyReports) {
						sr.addCompanyReport(cr);
					}
					sr.writeReport();
				} else {
					LOGGER.info("COMPANY COMPARISON REPORT NOT SELECTED.");
				}
				LOGGER.info("**** REPORTS COMPLETE ****");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// setComplete sits outside the try, so the progress task is finished even after an
		// exception or a cancel.
		this.setComplete();
		return null;
	}
	
	/**
	 * Writes the company entry of the report map to <companyName>.html in this run's folder, and
	 * writes nothing when that entry is null. It relies on the file field set earlier in
	 * doInBackground, which is its only caller.
	 */
	private void writeReport(String companyName, HashMap<Integer, String> report) {
		String companyReport = report.get(CompanyReport.REPORT_COMPANY);
		if (companyReport != null) {
			File companyFile = new File(this.file.getAbsolutePath() + "/" + companyName + ".html");
					
			LOGGER.info("  " + companyName + " Report Location -> " + companyFile.getAbsolutePath());
			Utils.writeString(companyFile, companyReport);
		}
	}
}
