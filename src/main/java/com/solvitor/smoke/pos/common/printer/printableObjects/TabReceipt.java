/*
 * Holds the data of an open tab and turns it into the 44-column text lines that a receipt printer
 * prints. The constructor fixes the header values and totals, and addItem then collects the items.
 * getPrinterArrayList builds the lines in a set order: header, tab and trace ids, tab information,
 * items with gratuity items held to the end, discount, per-tax and total lines, an optional tip
 * section, account balances and the shared receipt footer. Item layout and per-tax totals come
 * from ReceiptMainClass.processReceiptItem, which is given the same tax map for every item. The
 * printable-object flags report an open tab, not a tip receipt, and a printed store logo.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Simple class to store information about a transaction for printing purposes
 */
public class TabReceipt implements SMoKEPrintableObject {
	private DateTime dateTime = new DateTime();
	private HBUser user = null;
	private ArrayList<ReceiptItem> items = new ArrayList<>();
	private double discount = 0;
	private double tax = 0;
	private double roundUpAmount = 0;
	private double total = 0;
	private HBAccount account = null;
	private String tabName = null;
	private String tabLocation = null;
	private String tabCard = null;
	private Integer tabId = null;
	private Integer traceId = null;
	/**
	 * Starts at -1 only until the constructor, which always overwrites it; it is passed to the tip
	 * section as the pre-discount amount.
	 */
	private double totalWithoutDiscount = -1;
	private boolean printSerialNumber = false;
	/**
	 * Set by addItem when any added item has a serial number; it does not depend on
	 * printSerialNumber and is only read through containsAtleastOneSerialNumber().
	 */
	private boolean containsAtleastOneSerialNumber = false;

	public TabReceipt(Timestamp dateTime, HBUser user, double discount, double tax, double roundUpAmount,
			double total, HBAccount account, String tabName, String tabLocation, String tabCard, Integer tabId,
			Integer traceId) {
		// Only the instant is kept from the timestamp; a null timestamp throws here.
		this.dateTime = new DateTime(dateTime.getTime());
		this.user = user;
		// the register keeps discounts as negative amounts; the receipt shows them as savings
		this.discount = Math.abs(discount);
		this.tax = tax;
		this.roundUpAmount = roundUpAmount;
		this.total = total;
		// Adds the now positive discount back to the total and rounds with Utils.round, e.g. total
		// 45.00 with discount -5.00 gives 50.00.
		this.totalWithoutDiscount = Utils.round(total + this.discount);
		this.account = account;
		this.tabName = tabName;
		this.tabLocation = tabLocation;
		this.tabCard = tabCard;
		this.tabId = tabId;
		this.traceId = traceId;
	}

	/**
	 * Makes the receipt items print their serial numbers.
	 */
	public void setPrintSerialNumbers() {
		// The flag is only read when getPrinterArrayList runs, so this must be called before the
		// lines are built; nothing turns it back off.
		this.printSerialNumber = true;
	}

	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<>();

		lines.add(
				Utils.centerText(44, Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(this.dateTime.getMillis())));

		if (this.user != null) {
			lines.add(Utils.centerText(44, "Team Member: " + this.user.getEmpId() + " - " + this.user.getFirstName()));
		}
		
		
		lines.add("");
		
		String tabAndTrace = "";
		
		// Tab and trace ids share one centered line; with both null an empty centered line is
		// still added.
		if (this.tabId != null) {
			tabAndTrace = tabAndTrace + " | Tab ID: " + this.tabId + " | ";
		}
		
		
		if (this.traceId != null) {
			tabAndTrace = tabAndTrace + " | Trace ID: " + this.traceId + " | ";
		}
		
		lines.add(Utils.centerText(44, tabAndTrace));
		
		lines.add("");
		
		// The tab card is only printed inside this block, so a card with neither location nor name
		// set is left off.
		if (null != this.tabLocation || null != this.tabName) {
			lines.add(Utils.centerText(44, "Tab Information"));
			if (null != this.tabLocation) {
				lines.add(Utils.centerText(44, this.tabLocation));
			}
			if (null != this.tabName) {
				lines.add(Utils.centerText(44, this.tabName));
			}
			
			if (null != this.tabCard) {
				lines.add(Utils.centerText(44, this.tabCard));
			}
		}
		
		lines.add("");

		// Filled by processReceiptItem with tax id to tax amount; it is new on each call, so
		// building the lines twice does not double the sums.
		HashMap<Integer, Double> taxMap = new HashMap<>();
		ArrayList<ReceiptItem> gratuity = new ArrayList<>();
		for (ReceiptItem ri : items) {
			if (ri.getItemId() == -100 || ri.getItemId() == -109) { // gratuity items are printed last
				gratuity.add(ri);
				continue;
			}

			ReceiptMainClass.processReceiptItem(true, printSerialNumber, lines, taxMap, ri);
		}

		// Gratuity items keep their relative order and still add to the same tax map.
		for (ReceiptItem riGratuity : gratuity) {
			ReceiptMainClass.processReceiptItem(true, printSerialNumber, lines, taxMap, riGratuity);
		}

		lines.add("");

		// The constructor stores the discount as a non-negative value, so a zero discount prints
		// no line.
		if (discount > 0) {
			lines.add(Utils.padLeft(44, "Discount = " + Utils.padLeft(9, Constants.CURRENCY.format(discount))));
		}

		// HashMap order is not fixed, so the per-tax lines may come out in any order; each tax id
		// is looked up in the sales tax metadata for its receipt name.
		for (Map.Entry<Integer, Double> e : taxMap.entrySet()) {
			SalesTax st = SMoKEMetaData.getSalesTaxMap().get(e.getKey());
			lines.add(Utils.padLeft(44,
					st.getReceiptName() + " = " + Utils.padLeft(9, Constants.CURRENCY.format(e.getValue()))));
		}

		// Total Tax prints the tax given to the constructor, not the sum of the per-tax lines
		// above.
		lines.add(Utils.padLeft(44, "Total Tax = " + Utils.padLeft(9, Constants.CURRENCY.format(tax))));

		lines.add(Utils.padLeft(44, "Total = " + Utils.padLeft(9, Constants.CURRENCY.format(total))));

		lines.add("");

		if (AutomaticTipCalculator.doesAcceptTips()) {
			// The last argument tells the tip section whether any gratuity item was found.
			lines.addAll(ReceiptMainClass.getTipSection(discount, total, this.totalWithoutDiscount, !gratuity.isEmpty()));
		}

		if (account != null) {
			lines.add(Utils.centerText(44, "Thank you for your support " + account.getFirstName() + "!"));
			// Negative amounts print with a leading minus, e.g. -$1,234.50, rather than in
			// parentheses.
			DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");
			lines.add(Utils.centerText(44,
					"Virtual Gift Card Balance = " + format.format(account.getVirtualGiftCardBalance())));

			// Queried by account id each time the lines are built; a zero balance prints no line.
			double accountOnHoldBalance = SmokeUtils.getOnHoldForAccountTotal(account.getId());

			if (accountOnHoldBalance != 0) {
				lines.add(Utils.centerText(44, "On Hold Balance = " + format.format(accountOnHoldBalance)));
			}

			lines.add("");
		}

		lines.addAll(ReceiptMainClass.getBottomOfReceipt());

		return lines;
	}

	public void addItem(ReceiptItem receiptItem) {
		items.add(receiptItem);

		// The serial-number flag only ever goes from false to true.
		if (receiptItem.hasSerialNumber()) {
			containsAtleastOneSerialNumber = true;
		}
	}

	@Override
	public boolean isOpenTab() {
		return true;
	}

	@Override
	public boolean isTipReceipt() {
		return false;
	}

	@Override
	public boolean printStoreLogo() {
		return true;
	}

	@Override
	public String toString() {
		// Debug text only; the tab fields, ids and round-up amount are not included.
		String s = "";
		s += "  dateTime=" + dateTime + "\n";
		s += "  user=" + user + "\n";
		s += "  Items" + "\n";
		for (ReceiptItem ti : items) {
			s += ti.toString();
		}
		s += "  discount=" + discount + "\n";
		s += "  tax=" + tax + "\n";
		s += "  total=" + total + "," + "\n";
		s += "  account=" + account;
		return s;
	}

	public boolean containsAtleastOneSerialNumber() {
		return this.containsAtleastOneSerialNumber;
	}

}
