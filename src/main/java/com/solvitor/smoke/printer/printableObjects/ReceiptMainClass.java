/*
 * Builds the plain-text lines of a 44-column sale, refund or account receipt. A caller constructs
 * it with the totals, adds items with addItem and payments with addPayment, may call the setters,
 * and then calls getPrinterArrayList, which reads those lists at that moment. Printing follows a
 * fixed order: header, items with per-tax-id sums, totals, savings, payments or the account block,
 * tip section, signature, account balances, gift card balances and the store footer. The
 * gift-receipt, signature and payment-index flags decide which of these blocks appear, and the
 * static helpers build the tip and footer blocks from store settings.
 */
package com.solvitor.smoke.printer.printableObjects;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SMoKEProperty;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.misc.Station;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemTax;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.joda.time.DateTime;

public class ReceiptMainClass implements SMoKEPrintableObject {
	
	public static int ITEM_NAME_LENGTH = 18;
	
	/**
	 * Indexed by the PRINT_TYPE_ values below, so the order of these labels must stay matched to
	 * 0, 1 and 2.
	 */
	public static final String[] PRINT_TYPE_STRINGS = {
			"Always Print","Only Print When Bank Requests","Never Print"
	};
	public static final int PRINT_TYPE_ALWAYS_PRINT = 0;
	public static final int PRINT_TYPE_ONLY_WHEN_BANK_REQUESTS = 1;
	public static final int PRINT_TYPE_NEVER_PRINT = 2;
	
	
	/**
	 * getPrinterArrayList checks these: transaction and refund each choose the ID line in the
	 * header, while the account type prints no ID, replaces the payment list with the account
	 * block and drops the tip section.
	 */
	public static int RECEIPT_TYPE_TRANSACTION = 0;
	public static int RECEIPT_TYPE_REFUND = 1;
	public static int RECEIPT_TYPE_TRANSACTION_ACCOUNT = 2;
	
	private DateTime dateTime = new DateTime();
	private int idForReceipt = -1;
	private int receiptType = -1;
	
	private LinkedList<ReceiptItem> items = new LinkedList<ReceiptItem>();
	private LinkedList<Payment> payments = new LinkedList<Payment>();
	
	/**
	 * Null prints every payment; otherwise it is the zero-based index into payments of the single
	 * payment to print.
	 */
	private Integer paymentToPrint = null;
	
	private double discount = -1;
	private double tax = -1;
	private double roundUpAmount = 0;
	private double total = -1;
	private double totalWithoutDiscount = -1;
	
	private HBUser user = null;
	private HBAccount account = null;
	
	private Double tip = 0.0;
	private Double totalWithTip = 0.0;
	
	private boolean printSignatureLine = false;
	private boolean isGiftReceipt = false;
	
	private boolean printSerialNumber = false;
	
	private boolean gratuityIncluded = false;
	
	private boolean containsAtleastOneSerialNumber = false;
	
	/**
	 * totalWithoutDiscount is rebuilt as total plus discount, so a total of 45.00 with a discount
	 * of 5.00 gives 50.00, the base later used for suggested tips. The timestamp must not be null
	 * because getTime is called on it. A null tip later switches the totals block to a single
	 * Total line.
	 */
	public ReceiptMainClass(int receiptType, Timestamp timestamp, int idForReceipt, HBUser user, double discount, double tax, double roundUpAmount, double total, HBAccount account, Double tip, Double totalWithTip, boolean printSignatureLine) {
		this.receiptType = receiptType;
		dateTime = new DateTime(timestamp.getTime());
		this.idForReceipt = idForReceipt;
		this.user = user;
		this.discount = discount;
		this.tax = tax;
		this.roundUpAmount = roundUpAmount;
		this.total = total;
		this.totalWithoutDiscount = Utils.round(total+discount);
		this.account = account;
		this.tip = tip;
		this.totalWithTip = totalWithTip;
		this.printSignatureLine = printSignatureLine;
	}
	
	public void setReceiptType(int receiptType) {
		this.receiptType = receiptType;
	}
	
	public void setGiftReceipt() {
		this.isGiftReceipt = true;
	}

	protected void setIdForReceipt(int idForReceipt) {
		this.idForReceipt = idForReceipt;
	}
	
	public void setPrintSerialNumbers() {
		this.printSerialNumber = true;
	}

	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();
		
		lines.add(Utils.centerText(44, Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(dateTime.getMillis())));
		Station station = SmokeUtils.getStation();
		lines.add(Utils.centerText(44, "Store: "+station.getStore().getId()+" Station: "+station.getStationId()));
		
		// Account receipts match neither branch and get no ID line.
		if(receiptType == RECEIPT_TYPE_TRANSACTION) {
			lines.add(Utils.centerText(44, "Transaction ID: "+idForReceipt));
		}else if(receiptType==RECEIPT_TYPE_REFUND) {
			lines.add(Utils.centerText(44, "Refund ID: "+idForReceipt));
		}
		
		if(isGiftReceipt) {
			lines.add(Utils.centerText(44, "GIFT RECEIPT"));
		}
		
		// user must be non-null here because getEmpId is called on it.
		lines.add(Utils.centerText(44, "Team Member: "+user.getEmpId()+" - "+user.getFirstName()));
		lines.add("");
		
		
		
		// Sums tax amounts per tax id across all items. processReceiptItem fills it, and it is
		// printed after the items.
		HashMap<Integer,Double> taxMap = new HashMap<Integer,Double>();
		
		// Gratuity items (ids -100 and -109) are printed after all other items
		ArrayList<ReceiptItem> gratuity = new ArrayList<ReceiptItem>();
		for(ReceiptItem ri : items) {
			if(ri.getItemId() != -100 && ri.getItemId() != -109) {
				// The first argument is false on gift receipts. processReceiptItem passes it to
				// ReceiptItem.getLines as its showPrices flag.
				processReceiptItem(isGiftReceipt == false, printSerialNumber, lines, taxMap, ri);
			}else {
				gratuity.add(ri);
			}
		}
		
		for(ReceiptItem ri_gratuity : gratuity) {
			processReceiptItem(isGiftReceipt == false, printSerialNumber, lines, taxMap, ri_gratuity);
		}
		
				
		lines.add("");
		
		if(isGiftReceipt == false) {
			// HashMap iteration has no fixed order, so the per-tax lines need not follow item
			// order. Each tax id must exist in the sales tax map, or st is null and getReceiptName
			// throws.
			for(Map.Entry<Integer,Double> e : taxMap.entrySet()) {
				SalesTax st = (SalesTax) SMoKEMetaData.getSalesTaxMap().get(e.getKey());
				lines.add(Utils.padLeft(44, st.getReceiptName()+" = "+Utils.padLeft(9, Constants.CURRENCY.format(e.getValue()))));
			}
			
			// The combined line is added only when two or more distinct tax ids were seen. With
			// one tax id, only that id's own line appears.
			if(taxMap.size() > 1) {
				lines.add(Utils.padLeft(44, "Total Tax = "+Utils.padLeft(9, Constants.CURRENCY.format(tax))));
			}
			
			
			// With a tip, the item total, the tip and totalWithTip are printed exactly as passed
			// to the constructor. No sum is computed here.
			if(tip != null) {
				lines.add(Utils.padLeft(44, "Item Total = "+Utils.padLeft(9,Constants.CURRENCY.format(total))));
				
				lines.add(Utils.padLeft(44, "Tip = "+Utils.padLeft(9,Constants.CURRENCY.format(tip))));
				lines.add(Utils.padLeft(44, "Total = "+Utils.padLeft(9, Constants.CURRENCY.format(totalWithTip))));
			}else {
				lines.add(Utils.padLeft(44, "Total = "+Utils.padLeft(9, Constants.CURRENCY.format(total))));
			}
		}
		
		
			
		// The savings block depends only on a positive discount, so it also appears on gift
		// receipts.
		if(discount > 0) {
			lines.add(" ");
			lines.add(Utils.centerText(44,"Total Savings"));
			lines.add(Utils.centerText(44,Constants.CURRENCY.format(discount)));
		}
		
		
		// Collects the gift card ids of gift certificate payments so their remaining balances can
		// be listed near the end of the receipt.
		LinkedList<String> giftCertificatesOnTransaction = new LinkedList<String>();
		// account must be non-null for this receipt type, since its fields are read directly.
		if(receiptType == RECEIPT_TYPE_TRANSACTION_ACCOUNT) {
			lines.add("");
			lines.add("");
			lines.add(Utils.centerText(44, "Items Applied to Account"));
			lines.add(Utils.centerText(44, account.toString()));
			lines.add(Utils.centerText(44, account.getAccountId()+" | "+account.getPhoneNumber()));
		}else {
			if(isGiftReceipt == false && payments.size() > 0) {
				lines.add("");
				lines.add("");
				lines.add(Utils.centerText(44, "Payments"));
				// Both branches format a payment the same way: the payment type label, then the
				// reference number and last four for card payments or the certificate's own
				// string, then the amount right-aligned in 9 columns.
				if(paymentToPrint == null) {
					for(Payment p : payments) {
						String paymentString = (String) SMoKEMetaData.getPaymentTypes().get(p.getPaymentType());
						if(p instanceof PaymentCreditDebit) {
							PaymentCreditDebit pcd = (PaymentCreditDebit) p;
							paymentString += " [refNum="+pcd.getRefNum()+"]";
							paymentString += " ["+pcd.getCreditCardLastFour()+"]";
						}else if(p instanceof PaymentGiftCertificate) {
							PaymentGiftCertificate pgc = (PaymentGiftCertificate) p;
							paymentString += pgc.getPaymentString();
							giftCertificatesOnTransaction.add(pgc.getGiftCardId());
						}
						lines.add(Utils.padLeft(44, paymentString+Utils.padLeft(9, Constants.CURRENCY.format(p.getAmount()))));
					}
				}else {
					// LinkedList.get throws IndexOutOfBoundsException if paymentToPrint is not a
					// valid index into payments.
					Payment p = payments.get(paymentToPrint);
					String paymentString = (String) SMoKEMetaData.getPaymentTypes().get(p.getPaymentType());
					if(p instanceof PaymentCreditDebit) {
						PaymentCreditDebit pcd = (PaymentCreditDebit) p;
						paymentString += " [refNum="+pcd.getRefNum()+"]";
						paymentString += " ["+pcd.getCreditCardLastFour()+"]";
					}else if(p instanceof PaymentGiftCertificate) {
						PaymentGiftCertificate pgc = (PaymentGiftCertificate) p;
						paymentString += pgc.getPaymentString();
						giftCertificatesOnTransaction.add(pgc.getGiftCardId());
					}
					lines.add(Utils.padLeft(44, paymentString+Utils.padLeft(9, Constants.CURRENCY.format(p.getAmount()))));
				}
			}
		}
		
		lines.add("");
		
		// The tip section is skipped for gift receipts, for account receipts, and when
		// AutomaticTipCalculator reports that tips are not accepted.
		if(isGiftReceipt == false && AutomaticTipCalculator.doesAcceptTips() && receiptType != RECEIPT_TYPE_TRANSACTION_ACCOUNT) {
			lines.addAll(getTipSection(discount, total, totalWithoutDiscount, gratuityIncluded));
		}
		
		
		// A gift receipt with this flag set gets neither the signature block nor the single blank
		// line of the else branch.
		if(printSignatureLine == true) {
			if(isGiftReceipt == false) {
				lines.add("");
				lines.add("");
				lines.add("");
				lines.add(Utils.centerText(44,"__________________________________________"));
				lines.add(Utils.centerText(44,"Signature"));
				lines.add("");
			}
		}else {
			lines.add("");
		}
		
		
		if(account != null) {
			lines.add(Utils.centerText(44, "Thank you for your support "+account.getFirstName()+"!"));
			// The explicit negative subpattern puts the minus sign before the dollar sign, so
			// -12.5 prints as -$12.50.
			DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");
			lines.add(Utils.centerText(44,"Virtual Gift Card Balance = "+format.format(account.getVirtualGiftCardBalance())));
			// Fetched at print time, and its line appears only when the amount is non-zero.
			double accountOnHoldBalance = SmokeUtils.getAmountOnHoldForAccount(account.getId());
			if(accountOnHoldBalance != 0) {
				lines.add(Utils.centerText(44,"On Hold Balance = "+format.format(accountOnHoldBalance)));
			}
			lines.add("");
		}
		
		if(giftCertificatesOnTransaction.size() > 0) {
			lines.add("");
			lines.add(Utils.centerText(44, "GIFT CARD REMAINING BALANCE"));
			for(String s : giftCertificatesOnTransaction) {
				// Balances are looked up at print time. A card that is not found prints its raw id
				// followed by ERROR instead of an amount.
				GiftCard gc = SmokeUtils.getDB().giftCardsGetById(s, false);
				String id = gc != null ? gc.getCleanId() : s;
				if(gc != null) {
					lines.add(Utils.centerText(44, id+" -> "+Constants.CURRENCY.format(gc.getCurrentValue())));
				}else {
					lines.add(Utils.centerText(44, id+" -> ERROR"));
				}
			}
		}
		
		// The store footer goes only on copies without a signature line, so a signed copy ends
		// after the balances.
		if(printSignatureLine == false) {
			lines.addAll(getBottomOfReceipt());
		}
	
		return lines;
	}
	
	/**
	 * Appends one item's lines, an optional indented note and an optional serial number, then adds
	 * each of the item's tax amounts into taxMap under its tax id. For example, two items carrying
	 * 0.40 and 0.60 under tax id 3 leave taxMap holding 3 -> 1.00.
	 */
	public static void processReceiptItem(boolean showPrices, boolean printSerialNumber, LinkedList<String> lines, HashMap<Integer,Double> taxMap, ReceiptItem ri) {
		lines.addAll(ri.getLines(showPrices, false));
		if(null != ri.getNotes()) {
			String notes = "  "+ri.getNotes();
			// The note includes a two-space indent. Any note of 44 or more characters including
			// that indent is cut to its first 41, so a 50-character note prints as 41.
			if(notes.length() >= 44) {
				notes = notes.substring(0, 41);
			}
			
			lines.add(notes);
		}
		
		// A serial line is printed only after setPrintSerialNumbers was called and only when the
		// item returns a non-null serial number.
		if(printSerialNumber) {
			String sn = ri.getSerialNumber();
			if(sn != null) {
				lines.add(sn);
			}
		}
		for(TransactionLineItemTax tax : ri.getTaxes()) {
			Double amountForSalesTaxType = taxMap.get(tax.getTaxId());
			if(amountForSalesTaxType == null) {
				amountForSalesTaxType = 0.0;
			}
			amountForSalesTaxType+=tax.getTaxAmount();
			taxMap.put(tax.getTaxId(), amountForSalesTaxType);
		}
	}
	
	/**
	 * Builds the tip block from store settings: two free-text lines and up to three suggested
	 * percentages. If any percentage is set, it prints a table of tip and total rows with a blank
	 * OTHER row; otherwise it prints blank Tip and Total fields. gratuityIncluded adds an
	 * automatic gratuity notice at the top.
	 */
	public static ArrayList<String> getTipSection(Double discount, double total, double totalWithoutDiscount, boolean gratuityIncluded){
    	final int col1 = 6;
    	final int col2 = 10;
    	final int col3 = 10;
    	ArrayList<String> lines = new ArrayList<String>();
    	
    	String tipLine1=null, tipLine2=null;
    	Integer suggestedTip1=null, suggestedTip2=null, suggestedTip3=null;
		
    	// Each setting is read in its own try block, so a missing or failing one leaves only that
    	// value null and the others still load.
    	try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_tip_line_note_1");
			tipLine1 = sp.getStringValueEmptyStringIfNull();
		} catch (Exception e2) {
		}
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_tip_line_note_2");
			tipLine2 = sp.getStringValueEmptyStringIfNull();
		} catch (Exception e1) {
		}
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_1");
			suggestedTip1 = sp.getIntegerValue();
		} catch (Exception e1) {
		}
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_2");
			suggestedTip2 = sp.getIntegerValue();
		} catch (Exception e1) {
		}
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_3");
			suggestedTip3 = sp.getIntegerValue();
		} catch (Exception e1) {
		}
		
		// One configured percentage is enough to switch to the table layout.
		boolean loadingSuggestedTips = suggestedTip1 != null || suggestedTip2 != null || suggestedTip3 != null;
		
		
		if(gratuityIncluded) {
			lines.add(Utils.centerText(44, "Automatic "+AutomaticTipCalculator.getAutomaticTipAmountAsInteger()+"% Gratuity Applied."));
			lines.add(Utils.centerText(44, "If your service was amazing, then please"));
			lines.add(Utils.centerText(44, "feel free to add an additional amount below!"));
		}
		
		if(loadingSuggestedTips) {
			// discount only chooses the wording here; the tip amounts always use
			// totalWithoutDiscount.
			if(discount > 0) {
	    		lines.add(Utils.centerText(44, "Tips calculated on pre-discount total."));
	    		lines.add("");
	    	}else {
	    		lines.add(Utils.centerText(44, "Tips calculated on transaction total."));
	    		lines.add("");
	    	}
		}
		
		if(tipLine1 != null) {
			lines.add(Utils.centerText(44, tipLine1));
		}
		
		if(tipLine2 != null) {
			lines.add(Utils.centerText(44, tipLine2));
		}
		
		lines.add("");
		
		if(loadingSuggestedTips) {
			lines.add(Utils.centerText(44, "Please just CIRCLE one!"));
			
			// The header uses the same 6, 10 and 10 column widths as each tip row, and the
			// 26-character row is then centered in 44 columns, so the headings line up over the
			// amounts.
			lines.add(Utils.centerText(44, 
					Utils.centerText(col1, "Tip %")+
					Utils.padLeft(col2, "Tip $")+
					Utils.padLeft(col3, "Total")));
			
			// Tips go through SmokeUtils.roundToQuarter only when the store's item price rounding
			// method equals ROUND_UP_TO_QUARTER.
			boolean roundToQuarters = SmokeUtils.getItemPriceRoundingMethod().equals("ROUND_UP_TO_QUARTER");
			
			// Each call returns no lines when its percentage is null, so unset suggestions are
			// skipped.
			lines.addAll(ReceiptMainClass.calculateAndAppendTip(roundToQuarters, suggestedTip1, total, totalWithoutDiscount, col1, col2, col3));
	    	lines.addAll(ReceiptMainClass.calculateAndAppendTip(roundToQuarters, suggestedTip2, total, totalWithoutDiscount, col1, col2, col3));
	    	lines.addAll(ReceiptMainClass.calculateAndAppendTip(roundToQuarters, suggestedTip3, total, totalWithoutDiscount, col1, col2, col3));
	    	
	    	lines.add("");
	    	lines.add(Utils.centerText(44, "OTHER   _________ _________"));
		}else {
			lines.add("");
			lines.add(Utils.padLeft(44, "Tip = "+Utils.padLeft(9,"_________")));
			lines.add("");
			lines.add(Utils.padLeft(44, "Total = "+Utils.padLeft(9, "_________")));
			lines.add("");
			lines.add("");
		}
		return lines;
	}
	
	/**
	 * Returns a blank line plus one table row for a percentage, or nothing when tipAmount is null.
	 * The tip is taken from the pre-discount total, while the Total column adds it to the
	 * discounted total. For example, 20% with totalWithoutDiscount 50.00 and transactionTotal
	 * 45.00 gives Tip 10.00 and Total 55.00.
	 */
	public static ArrayList<String> calculateAndAppendTip(boolean roundToQuarters, Integer tipAmount, double transactionTotal, double totalWithoutDiscount, int col1, int col2, int col3){
		ArrayList<String> lines = new ArrayList<String>();
		if(tipAmount != null) {
			lines.add("");
			double tipAmountDouble = (double)tipAmount.intValue()/(double)100;
			// Utils.round is applied first, and any quarter rounding is applied to that result.
			double tip = Utils.round(totalWithoutDiscount * tipAmountDouble);
			
			if(roundToQuarters) {
				tip = SmokeUtils.roundToQuarter(tip);
			}
			lines.add(Utils.centerText(44, 
					Utils.centerText(col1, tipAmount+"%")+
					Utils.padLeft(col2, Constants.CURRENCY.format(tip))+
					Utils.padLeft(col3, Constants.CURRENCY.format(tip+transactionTotal))));
		}
		return lines;
	}
	
	public void setPrintSignatureLine(boolean printSignatureLine) {
		this.printSignatureLine = printSignatureLine;
	}

	/**
	 * Sets the gratuity flag when an item with id -100 or -109 is added, and the serial flag when
	 * an item reports a serial number. Neither flag is ever cleared.
	 */
	public void addItem(ReceiptItem receiptItem) {
		items.add(receiptItem);
		if(receiptItem.getItemId() == -100 || receiptItem.getItemId() == -109) {
			gratuityIncluded = true;
		}
		if(receiptItem.hasSerialNumber()) {
			containsAtleastOneSerialNumber = true;
		}
	}
	
	public void addPayment(Payment payment) {
		this.payments.add(payment);
		LOGGER.trace("PAYMENT ADDED TO RECEIPT FOR PRINTING -> "+payment+" ["+payments.size()+" total]");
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
		return true;
	}
	
	public DateTime getDateTime() {
		return dateTime;
	}

	public int getIdForReceipt() {
		return idForReceipt;
	}

	public HBUser getUser() {
		return user;
	}

	public double getDiscount() {
		return discount;
	}

	public double getTotal() {
		return total;
	}

	public HBAccount getAccount() {
		return account;
	}
	
	/**
	 * A non-null index outside payments already throws IndexOutOfBoundsException in the trace
	 * call, because its argument is built before logging.
	 */
	public void setPaymentToPrint(Integer paymentToPrint) {
		this.paymentToPrint = paymentToPrint;
		LOGGER.trace("SETTING PAYMENT INDEX TO PRINT -> "+paymentToPrint);
		if(this.payments == null) {
			LOGGER.trace("PAYMENTS ARE NULL!");
		}else {
			LOGGER.trace("PAYMENT COUNT -> "+payments.size());
			if(paymentToPrint != null) {
				LOGGER.trace("PAYMENT TO PRINT -> "+payments.get(paymentToPrint));
			}
		}
	}

	/**
	 * Returns the card's last four only when a payment index is set and that payment is a card
	 * payment; otherwise it returns null.
	 */
	public String getLastFour() {
		String lastFour = null;
		if(paymentToPrint != null && payments != null) {
			Payment p = payments.get(paymentToPrint);
			if(p instanceof PaymentCreditDebit) {
				PaymentCreditDebit pcd = (PaymentCreditDebit) p;
				lastFour = pcd.getCreditCardLastFour();
			}
		}
		return lastFour;
	}

	/**
	 * Looks up a payment by index, as setPaymentToPrint does, so the argument must be a valid
	 * index into payments.
	 */
	public Payment getPayment(Integer paymentToPrint) {
		Payment p = null;
		if(payments != null) {
			p = payments.get(paymentToPrint);
		}
		
		return p;
	}

	public boolean isGratuityIncluded() {
		return gratuityIncluded;
	}
	
	/**
	 * Builds the footer from the extra note, store hours and return policy in metadata. Each block
	 * is preceded by a blank line and skipped when null. The store address, website and social
	 * handle follow, and the three social lines appear only when an Instagram handle is set.
	 */
	public static LinkedList<String> getBottomOfReceipt(){
		LinkedList<String> lines = new LinkedList<String>();
		
		LinkedList<String> extraNote = SMoKEMetaData.getReceiptExtraNote();
		if(extraNote != null) {
			lines.add("");
			for(String s : extraNote) {
				lines.add(Utils.centerText(44, s));
			}
		}
		
		LinkedList<String> storeHours = SMoKEMetaData.getReceiptStoreHours();
		if(storeHours != null) {
			lines.add("");
			for(String s : storeHours) {
				lines.add(Utils.centerText(44, s));
			}
		}
		
		LinkedList<String> returnPolicy = SMoKEMetaData.getReceiptReturnPolicy();
		if(returnPolicy != null) {
			lines.add("");
			for(String s : returnPolicy) {
				lines.add(Utils.centerText(44, s));
			}
		}
		
		
		lines.add("");
				
		Store store = SmokeUtils.getStore();
		lines.add(Utils.centerText(44, store.getFullAddress()));
		if(store.getWebsite() != null) {
			lines.add(Utils.centerText(44, store.getWebsite()));
		}
		if(store.getInstagram() != null) {
			lines.add(Utils.centerText(44, "@"+store.getInstagram()));
			lines.add(Utils.centerText(44, "Twitter|Instagram|Facebook"));
			lines.add(Utils.centerText(44, "Follow us for exclusive specials!"));
		}
		lines.add("");
		
		return lines;
	}

	/**
	 * True once any added item reported a serial number, whether or not serial numbers are
	 * printed.
	 */
	public boolean containsAtleastOneSerialNumber() {
		return containsAtleastOneSerialNumber;
	}
	
}
