package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSalesRecommendationRow;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;

/**
 * The Class ReceiptAnalyticSellingAssistant, just a basic print out of the Analytic Selling Assistant matrix.
 * 
 * If a recommendation is null, this quietly says we don't have any data (yet); if the data can't be read at all,
 * a "not available" notice is printed instead.
 */
public class ReceiptAnalyticSellingAssistant implements SMoKEPrintableObject {
	
	/** The user which is printing. */
	@SuppressWarnings("unused")
	private HBUser user = null;
	
	/** The issStrengthLow . */
	private ItemSkuSalesRecommendationRow issStrengthLow = null;
	
	/** The issStrengthMid . */
	private ItemSkuSalesRecommendationRow issStrengthMid = null;
	
	/** The issStrengthHigh. */
	private ItemSkuSalesRecommendationRow issStrengthHigh = null;

	/**
	 * Instantiates a new receipt analytic selling assistant and prints it.
	 * 
	 * @param user
	 *            the HBUser which is printing this.
	 * @param issStrengthLow
	 *            the recommendation row for mild strength
	 * @param issStrengthMid
	 *            the recommendation row for medium strength
	 * @param issStrengthHigh
	 *            the recommendation row for full strength
	 */
	public ReceiptAnalyticSellingAssistant(HBUser user, ItemSkuSalesRecommendationRow issStrengthLow, 
			ItemSkuSalesRecommendationRow issStrengthMid, ItemSkuSalesRecommendationRow issStrengthHigh) {
		this.user = user;
		this.issStrengthLow = issStrengthLow;
		this.issStrengthMid = issStrengthMid;
		this.issStrengthHigh = issStrengthHigh;

		// Printing happens inside the constructor, so the fields must be set before this call;
		// getPrinterArrayList reads them while the constructor is still running.
		try {
			ReceiptPrinter.printX(this);
		} catch (ExceptionPrinterMissing e) {
			// A missing printer is handled here and not rethrown, so construction always completes
			// even when nothing printed.
			e.handle();
		}
	}

	@Override
	public LinkedList<String> getPrinterArrayList() {
		
		LinkedList<String> lines = new LinkedList<String>(); 

		// Any exception in this block, including a null recommendation row, swaps the whole
		// receipt for the notice below; no partial matrix is ever printed.
		try {
			AnalyticSellingMode sellingMode = SmokeUtils.getAnalyticModeSelling();
			
			String title = sellingMode.getTitle();
			lines.add(Utils.centerText(44, title));

			String compiledOn = sellingMode.getCompiledOn();
			lines.add(Utils.centerText(44, compiledOn));

			lines.add("");
			lines.add("============================================");
			
			lines.add(Utils.centerText(44, "Low Retail"));
			lines.add(Utils.centerText(44, "----------"));
			// Each retail section prints the same three strengths in the order mild, medium, full,
			// taking the matching getter from each row.
			lines.addAll(getPrintableLines("Mild Strength", issStrengthLow.getIssRetailLow()));
			lines.addAll(getPrintableLines("Medium Strength", issStrengthMid.getIssRetailLow()));
			lines.addAll(getPrintableLines("Full Strength", issStrengthHigh.getIssRetailLow()));

			lines.add("");
			lines.add("============================================");
			
			lines.add(Utils.centerText(44, "Mid Retail"));
			lines.add(Utils.centerText(44, "----------"));
			lines.addAll(getPrintableLines("Mild Strength", issStrengthLow.getIssRetailMid()));
			lines.addAll(getPrintableLines("Medium Strength", issStrengthMid.getIssRetailMid()));
			lines.addAll(getPrintableLines("Full Strength", issStrengthHigh.getIssRetailMid()));

			lines.add("");
			lines.add("============================================");

			lines.add(Utils.centerText(44, "High Retail"));
			lines.add(Utils.centerText(44, "-----------"));
			lines.addAll(getPrintableLines("Mild Strength", issStrengthLow.getIssRetailHigh()));
			lines.addAll(getPrintableLines("Medium Strength", issStrengthMid.getIssRetailHigh()));
			lines.addAll(getPrintableLines("Full Strength", issStrengthHigh.getIssRetailHigh()));
		} catch (Exception ex) {
			// The list is replaced rather than cleared, so lines added before the failure never
			// reach the notice.
			lines = new LinkedList<String>();
			lines.add(Utils.centerText(44, "Selling Assistant is not Available yet."));
			lines.add(Utils.centerText(44, " "));
			lines.add(Utils.centerText(44, "If you get this error for more than"));
			lines.add(Utils.centerText(44, "3 days, the contact Support on WhatsApp!"));
		}

		return lines;
	}

	/**
	 * Gets the printable lines.
	 * 
	 * @param title
	 *            the section title
	 * @param itemSkuSales
	 *            the sales to print, may be null
	 * @return the printable lines
	 */
	private LinkedList<String> getPrintableLines(String title, ItemSkuSales itemSkuSales){
		
		LinkedList<String> lines = new LinkedList<String>();
		
		lines.add(Utils.centerText(44, title));
		// A null ItemSkuSales prints the title with a placeholder line; only a null row, not a
		// null cell, triggers the outer notice.
		if (itemSkuSales != null) {
			lines.addAll(itemSkuSales.getLines());
		} else {
			lines.add(Utils.centerText(44, "NONE AVAILABLE YET."));
		}
		// The trailing blank line separates each strength block from the next.
		lines.add("");
		return lines;
	}

	@Override
	public boolean isOpenTab() {
		return false;
	}

	@Override
	public boolean isTipReceipt() {
		return false;
	}

	@Override
	public boolean printStoreLogo() {
		return false;
	}

	@Override
	public String toString() {
		return "Analytic Selling Assistant Receipt";
	}
}
