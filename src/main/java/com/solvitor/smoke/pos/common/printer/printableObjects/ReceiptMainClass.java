/*
 * Builds the text lines of a printed sale, refund or account receipt. A caller constructs it with
 * the totals, adds items and payments, and may set gift, serial-number or single-payment options
 * before calling getPrinterArrayList. That method prints the header and the items, with
 * non-gratuity items first. As it goes, processReceiptItem sums tax per tax id into a shared map,
 * which then feeds the tax lines, and the method finishes with totals, payments, the tip section,
 * signature, account and gift card details and the footer. Station, store, metadata, properties
 * and gift card balances are read at print time, not when the receipt is built.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemTax;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Holds one receipt's totals, items and payments; getPrinterArrayList should run only after every
 * addItem and addPayment call, because it reads the lists as they are then.
 */
public class ReceiptMainClass implements SMoKEPrintableObject {

	public static int				ITEM_NAME_LENGTH				= 18;

	/**
	 * Labels indexed by the PRINT_TYPE_ constants below, so
	 * PRINT_TYPE_STRINGS[PRINT_TYPE_NEVER_PRINT] is "Never Print".
	 */
	public static final String[]	PRINT_TYPE_STRINGS				= { "Always Print", "Only Print When Bank Requests", "Never Print" };

	public static final int			PRINT_TYPE_ALWAYS_PRINT				= 0;
	public static final int			PRINT_TYPE_ONLY_WHEN_BANK_REQUESTS	= 1;
	public static final int			PRINT_TYPE_NEVER_PRINT				= 2;

	/**
	 * TRANSACTION and REFUND each print an ID header line; TRANSACTION_ACCOUNT prints no ID, swaps
	 * the payments block for an account block and suppresses the tip section.
	 */
	public static int				RECEIPT_TYPE_TRANSACTION			= 0;
	public static int				RECEIPT_TYPE_REFUND					= 1;
	public static int				RECEIPT_TYPE_TRANSACTION_ACCOUNT	= 2;

	private DateTime				dateTime							= new DateTime();
	/**
	 * Stays -1 until the constructor runs; setIdForReceipt can change it later.
	 */
	private int						idForReceipt						= -1;
	private int						receiptType							= -1;

	private LinkedList<ReceiptItem>	items								= new LinkedList<ReceiptItem>();
	private LinkedList<Payment>		payments							= new LinkedList<Payment>();
	/**
	 * Index into payments; null prints every payment, a number prints only that one and must be
	 * within range because LinkedList.get throws otherwise.
	 */
	private Integer					paymentToPrint						= null;

	/**
	 * These -1 values are all overwritten by the constructor.
	 */
	private double					discount							= -1;
	private double					tax									= -1;
	private double					roundUpAmount						= 0;
	private double					total								= -1;
	private double					totalWithoutDiscount				= -1;

	private HBUser					user								= null;
	private HBAccount account							= null;

	/**
	 * When tip is null a single Total line is printed; otherwise Item Total, Tip and totalWithTip
	 * are printed.
	 */
	private Double					tip									= 0d;
	private Double					totalWithTip						= 0d;

	/**
	 * When true, a signature block is printed (unless this is a gift receipt) and the store footer
	 * is left off; when false, the footer is appended.
	 */
	private boolean					printSignatureLine					= false;
	private boolean					isGiftReceipt						= false;
	private boolean					printSerialNumber					= false;

	/**
	 * Set by addItem when an item with id -100 or -109 is added; it switches on the automatic
	 * gratuity wording in the tip section.
	 */
	private boolean					gratuityIncluded					= false;

	/**
	 * Only exposed through its accessor; the print path decides on serial lines from
	 * printSerialNumber instead.
	 */
	private boolean					containsAtleastOneSerialNumber		= false;

	/**
	 * ts must be non-null because its time is read straight away, and user must be non-null before
	 * printing because the header reads its employee id and name.
	 */
	public ReceiptMainClass(int receiptType, Timestamp ts, int idForReceipt, HBUser user, double discount, double tax, double roundUpAmount, double total, HBAccount tb, Double tip, Double totalWithTip, boolean printSignatureLine) {
		this.receiptType = receiptType;
		this.dateTime = new DateTime(ts.getTime());
		this.idForReceipt = idForReceipt;
		this.user = user;
		// the register keeps discounts as negative amounts; the receipt shows them as savings
		this.discount = Math.abs(discount);
		this.tax = tax;
		this.roundUpAmount = roundUpAmount;
		this.total = total;
		// Adds the discount back onto the total, e.g. total 45.00 with discount 5.00 gives 50.00;
		// suggested tips are calculated from this value, not from total.
		this.totalWithoutDiscount = Utils.round(total + this.discount);
		this.account = tb;
		this.tip = tip;
		this.totalWithTip = totalWithTip;
		this.printSignatureLine = printSignatureLine;
	}

	public int getReceiptType() {
		return this.receiptType;
	}

	public void setReceiptType(int receiptType) {
		this.receiptType = receiptType;
	}

	/**
	 * One-way switch: prices, tax and total lines, payments, the tip section and the signature
	 * block are hidden, while savings and account details still print.
	 */
	public void setGiftReceipt() {
		this.isGiftReceipt = true;
	}

	protected void setIdForReceipt(int idForReceipt) {
		this.idForReceipt = idForReceipt;
	}

	public void setPrintSerialNumbers() {
		this.printSerialNumber = true;
	}

	/**
	 * Assembles the whole receipt top to bottom into a new list each call, reading station,
	 * metadata, properties and the gift card database as it goes.
	 */
	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();

		lines.add(SMoKEPrintableObject.textCenter(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(this.dateTime.getMillis())));

		// The station and its store are looked up when printing, so the store and station ids are
		// those of the printing register.
		Station station = SmokeUtils.getStation();

		lines.add(SMoKEPrintableObject.textCenter("Store: " + station.getStore().getId() + " Station: " + station.getStationId()));

		if (this.receiptType == RECEIPT_TYPE_TRANSACTION) {
			lines.add(SMoKEPrintableObject.textCenter("Transaction ID: " + this.idForReceipt));
		} else if (this.receiptType == RECEIPT_TYPE_REFUND) {
			lines.add(SMoKEPrintableObject.textCenter("Refund ID: " + this.idForReceipt));
		}

		if (this.isGiftReceipt) {
			lines.add(SMoKEPrintableObject.textCenter("GIFT RECEIPT"));
		}

		lines.add(SMoKEPrintableObject.textCenter("Team Member: " + this.user.getEmpId() + " - " + this.user.getFirstName()));

		lines.add("");

		if (this.account != null) {
			// Only the last four digits of the guest's phone number are printed.
			lines.add(SMoKEPrintableObject.textCenter("Guest: " + this.account.getName() + " [" + Utils.getLastXCharsOfLongAsString(this.account.getPhoneNumber(), 4) + "]"));
			lines.add("");
		}

		// Keyed by tax id; processReceiptItem adds every item's tax here, so each entry is the
		// total for one tax type, printed in HashMap order rather than item order.
		HashMap<Integer, Double> taxMap = new HashMap<Integer, Double>();
		ArrayList<ReceiptItem> gratuity = new ArrayList<ReceiptItem>();

		// Gratuity items (ids -100 and -109) are printed after all other items
		for (ReceiptItem ri : items) {
			if (ri.getItemId() == -100 || ri.getItemId() == -109) {
				gratuity.add(ri);
			} else {
				// Prices are passed as hidden on gift receipts, but taxes are still summed.
				processReceiptItem(!this.isGiftReceipt, this.printSerialNumber, lines, taxMap, ri);
			}
		}

		for (ReceiptItem ri : gratuity) {
			processReceiptItem(!this.isGiftReceipt, this.printSerialNumber, lines, taxMap, ri);
		}

		lines.add("");

		if (!this.isGiftReceipt) {
			for (Map.Entry<Integer, Double> e : taxMap.entrySet()) {
				// Every tax id on an item must exist in the sales tax metadata map, since its
				// receipt name is read without a null check.
				SalesTax st = SMoKEMetaData.getSalesTaxMap().get(e.getKey());

				lines.add(SMoKEPrintableObject.textRight(st.getReceiptName() + " = " + Utils.padLeft(9, Constants.CURRENCY.format(e.getValue()))));
			}

			// A Total Tax line appears only with two or more tax types, and it shows the tax
			// passed to the constructor, not the sum of the map.
			if (taxMap.size() > 1) {
				lines.add(SMoKEPrintableObject.textRight("Total Tax = " + Utils.padLeft(9, Constants.CURRENCY.format(this.tax))));
			}

			if (this.tip != null) {
				lines.add(SMoKEPrintableObject.textRight("Item Total = " + Utils.padLeft(9, Constants.CURRENCY.format(this.total))));
				lines.add(SMoKEPrintableObject.textRight("Tip = " + Utils.padLeft(9, Constants.CURRENCY.format(this.tip))));
				lines.add(SMoKEPrintableObject.textRight("Total = " + Utils.padLeft(9, Constants.CURRENCY.format(this.totalWithTip))));
			} else {
				lines.add(SMoKEPrintableObject.textRight("Total = " + Utils.padLeft(9, Constants.CURRENCY.format(this.total))));
			}
		}

		// discount was stored as an absolute value, so any non-zero discount prints a savings
		// block, including on gift receipts.
		if (this.discount > 0) {
			lines.add(" ");
			lines.add(SMoKEPrintableObject.textCenter("Total Savings"));
			lines.add(SMoKEPrintableObject.textCenter(Constants.CURRENCY.format(this.discount)));
		}

		// Gift card ids from printed gift certificate payments, used later to print their
		// remaining balances.
		LinkedList<String> giftCertificatesOnTransaction = new LinkedList<String>();

		// An account receipt requires a non-null account, because its name, id and phone are
		// printed without a check.
		if (this.receiptType == ReceiptMainClass.RECEIPT_TYPE_TRANSACTION_ACCOUNT) {
			lines.add("");
			lines.add("");

			lines.add(SMoKEPrintableObject.textCenter("Items Applied to Account"));
			lines.add(SMoKEPrintableObject.textCenter(this.account.toString()));

			lines.add(SMoKEPrintableObject.textCenter(this.account.getAccountId() + " | " + this.account.getPhoneNumber()));
		} else if (!this.isGiftReceipt && this.payments.size() > 0) {
			lines.add("");
			lines.add("");

			lines.add(SMoKEPrintableObject.textCenter("Payments"));

			// Each payment prints its type name from metadata; credit payments add reference
			// number and last four, and gift certificates add their own payment string.
			if (this.paymentToPrint == null) {
				for (Payment p : this.payments) {
					String paymentString = SMoKEMetaData.getPaymentTypes().get(p.getPaymentType());

					if (p instanceof PaymentCreditRetail) {
						PaymentCreditRetail pcd = (PaymentCreditRetail) p;

						paymentString += " [refNum=" + pcd.getRefNum() + "]";
						paymentString += " [" + pcd.getCreditCardLastFour() + "]";
					} else if (p instanceof PaymentGiftCertificate) {
						PaymentGiftCertificate pgc = (PaymentGiftCertificate) p;

						paymentString += pgc.getPaymentString();

						giftCertificatesOnTransaction.add(pgc.getGiftCardId());
					}

					lines.add(SMoKEPrintableObject.textRight(paymentString + Utils.padLeft(9, Constants.CURRENCY.format(p.getAmount()))));
				}
			} else {
				// Only the selected payment is printed, so only its gift card balance, if any, is
				// listed later.
				Payment p = this.payments.get(this.paymentToPrint);

				String paymentString = SMoKEMetaData.getPaymentTypes().get(p.getPaymentType());

				if (p instanceof PaymentCreditRetail) {
					PaymentCreditRetail pcd = (PaymentCreditRetail) p;

					paymentString += " [refNum=" + pcd.getRefNum() + "]";
					paymentString += " [" + pcd.getCreditCardLastFour() + "]";
				} else if (p instanceof PaymentGiftCertificate) {
					PaymentGiftCertificate pgc = (PaymentGiftCertificate) p;

					paymentString += pgc.getPaymentString();

					giftCertificatesOnTransaction.add(pgc.getGiftCardId());
				}

				lines.add(SMoKEPrintableObject.textRight(paymentString + Utils.padLeft(9, Constants.CURRENCY.format(p.getAmount()))));
			}
		}

		lines.add("");

		// The tip section needs the tips setting on, a non-gift receipt and a type other than
		// account.
		if (!this.isGiftReceipt && AutomaticTipCalculator.doesAcceptTips() && this.receiptType != ReceiptMainClass.RECEIPT_TYPE_TRANSACTION_ACCOUNT) {
			// Suggested tips are computed from the pre-discount total but added to the discounted
			// total.
			lines.addAll(getTipSection(this.discount, this.total, this.totalWithoutDiscount, this.gratuityIncluded));
		}

		if (this.printSignatureLine) {
			if (!this.isGiftReceipt) {
				lines.add("");
				lines.add("");
				lines.add("");
				lines.add(SMoKEPrintableObject.textCenter("__________________________________________"));
				lines.add(SMoKEPrintableObject.textCenter("Signature"));
				lines.add("");
			}

		} else {
			lines.add("");
		}

		if (this.account != null) {
			lines.add(SMoKEPrintableObject.textCenter("Thank you for your support " + this.account.getFirstName() + "!"));
			// Negative values keep the dollar sign after the minus, so -12.5 prints as -$12.50.
			DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");
			lines.add(SMoKEPrintableObject.textCenter("Rewards Points = " + this.account.getRewardsDisplayBasic()));
			lines.add(SMoKEPrintableObject.textCenter("Virtual Gift Card Balance = " + format.format(this.account.getVirtualGiftCardBalance())));
			
			// The on-hold total is fetched per account at print time and printed only when
			// non-zero.
			final double accountOnHoldBalance = SmokeUtils.getOnHoldForAccountTotal(this.account.getId());
			if (accountOnHoldBalance != 0) {
				lines.add(SMoKEPrintableObject.textCenter("On Hold Balance = " + format.format(accountOnHoldBalance)));
			}
			
			lines.add("");
		}

		if (giftCertificatesOnTransaction.size() > 0) {
			lines.add("");
			lines.add(SMoKEPrintableObject.textCenter("GIFT CARD REMAINING BALANCE"));
			for (String s : giftCertificatesOnTransaction) {
				// A card the database does not return is printed with its raw id and ERROR instead
				// of a balance.
				GiftCard gc = SmokeUtils.getDB().giftCardsGetById(s, false);
				final String id = gc != null ? gc.getCleanId() : s;
				if (gc != null) {
					lines.add(SMoKEPrintableObject.textCenter(id + " -> " + Constants.CURRENCY.format(gc.getCurrentValue())));
				} else {
					lines.add(SMoKEPrintableObject.textCenter(id + " -> ERROR"));
				}
			}
		}

		if (!this.printSignatureLine) {
			lines.addAll(getBottomOfReceipt());
		}

		return lines;
	}

	/**
	 * Appends an item's own lines, then its notes and optional serial number, then adds each of
	 * its tax amounts into taxMap; for example, two items each carrying 0.40 under tax id 3 leave
	 * taxMap holding 3 = 0.80.
	 */
	public static void processReceiptItem(boolean showPrices, boolean printSerialNumber, LinkedList<String> lines, HashMap<Integer, Double> taxMap, ReceiptItem ri) {
		lines.addAll(ri.getLines(showPrices, false));

		if (null != ri.getNotes()) {
			String notes = "  " + ri.getNotes();
			// Notes of 44 or more characters, counting the two leading spaces, are passed to
			// Utils.stringShorten with a limit of 41.
			if (notes.length() >= 44) {
				notes = Utils.stringShorten(notes, 41);
			}

			lines.add(notes);
		}

		if (printSerialNumber) {
			String sn = ri.getSerialNumber();
			if (sn != null) {
				lines.add(sn);
			}

		}

		// Missing entries start at zero, so the first tax of a given id creates its entry.
		for (TransactionLineItemTax tax : ri.getTaxes().values()) {
			Double amountForSalesTaxType = taxMap.get(tax.getTaxId());
			if (amountForSalesTaxType == null) {
				amountForSalesTaxType = 0d;
			}

			amountForSalesTaxType = amountForSalesTaxType + tax.getTaxAmount();

			taxMap.put(tax.getTaxId(), amountForSalesTaxType);
		}
	}

	/**
	 * Each of the five receipt properties is read in its own try block, so any one that fails to
	 * load stays null and only its part is skipped; with any suggested tip set it prints a tip
	 * table, otherwise blank Tip and Total lines.
	 */
	public static ArrayList<String> getTipSection(Double discount, double total, double totalWithoutDiscount, boolean gratuityIncluded) {
		// Column widths for the percent, tip amount and total columns of the table, 26 characters
		// in all.
		int col1 = 6;
		int col2 = 10;
		int col3 = 10;

		ArrayList<String> lines = new ArrayList<String>();

		String tipLine1 = null;
		String tipLine2 = null;

		Integer suggestedTip1 = null;
		Integer suggestedTip2 = null;
		Integer suggestedTip3 = null;

		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_tip_line_note_1");
			tipLine1 = sp.getStringValueEmptyStringIfNull();
		} catch (Exception e) {
			// Nothing
		}

		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_tip_line_note_2");
			tipLine2 = sp.getStringValueEmptyStringIfNull();
		} catch (Exception e) {
			// Nothing
		}

		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_1");
			suggestedTip1 = sp.getIntegerValue();
		} catch (Exception e) {
			// Nothing
		}
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_2");
			suggestedTip2 = sp.getIntegerValue();
		} catch (Exception e) {
			// Nothing
		}
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("receipt_suggested_tip_3");
			suggestedTip3 = sp.getIntegerValue();
		} catch (Exception e) {
			// Nothing
		}

		// One configured percentage is enough to print the table; unset percentages add no row.
		boolean loadingSuggestedTips = (suggestedTip1 != null || suggestedTip2 != null || suggestedTip3 != null);

		if (gratuityIncluded) {
			if (AutomaticTipCalculator.getAutomaticTipAmountAsInteger() != null) {
				lines.add(SMoKEPrintableObject.textCenter("Automatic " + AutomaticTipCalculator.getAutomaticTipAmountAsInteger() + "% Gratuity Applied."));
			}

			lines.add(SMoKEPrintableObject.textCenter("If your service was amazing, then please"));
			lines.add(SMoKEPrintableObject.textCenter("feel free to add an additional amount below!"));
		}

		if (loadingSuggestedTips) {
			// Only the wording depends on discount; the amounts always use totalWithoutDiscount.
			if (discount > 0) {
				lines.add(SMoKEPrintableObject.textCenter("Tips calculated on pre-discount total."));
				lines.add("");
			} else {
				lines.add(SMoKEPrintableObject.textCenter("Tips calculated on transaction total."));
				lines.add("");
			}
		}

		if (tipLine1 != null) {
			lines.add(SMoKEPrintableObject.textCenter(tipLine1));
		}

		if (tipLine2 != null) {
			lines.add(SMoKEPrintableObject.textCenter(tipLine2));
		}

		lines.add("");

		if (loadingSuggestedTips) {
			lines.add(SMoKEPrintableObject.textCenter("Please just CIRCLE one!"));

			lines.add(SMoKEPrintableObject.textCenter(Utils.centerText(col1, "Tip %") + Utils.padLeft(col2, "Tip $") + Utils.padLeft(col3, "Total")));

			// The rounding method is read each time, so tip rounding follows the current price
			// rounding setting.
			boolean roundToQuarters = SmokeUtils.getItemPriceRoundingMethod().equals("ROUND_UP_TO_QUARTER");

			lines.addAll(calculateAndAppendTip(roundToQuarters, suggestedTip1, total, totalWithoutDiscount, col1, col2, col3));
			lines.addAll(calculateAndAppendTip(roundToQuarters, suggestedTip2, total, totalWithoutDiscount, col1, col2, col3));
			lines.addAll(calculateAndAppendTip(roundToQuarters, suggestedTip3, total, totalWithoutDiscount, col1, col2, col3));

			lines.add("");

			lines.add(SMoKEPrintableObject.textCenter("OTHER   _________ _________"));
		} else {
			lines.add("");
			lines.add(SMoKEPrintableObject.textRight("Tip = " + Utils.padLeft(9, "_________")));
			lines.add("");
			lines.add(SMoKEPrintableObject.textRight("Total = " + Utils.padLeft(9, "_________")));

			lines.add("");
			lines.add("");
		}

		return lines;
	}

	/**
	 * Returns an empty list for a null percentage, otherwise a blank line and one row; for
	 * example, 18% with totalWithoutDiscount 50.00 and transactionTotal 45.00 gives a tip of 9.00
	 * and a total column of 54.00.
	 */
	public static ArrayList<String> calculateAndAppendTip(boolean roundToQuarters, Integer tipAmount, double transactionTotal, double totalWithoutDiscount, int col1, int col2, int col3) {
		ArrayList<String> lines = new ArrayList<String>();

		if (tipAmount != null) {
			lines.add("");

			// Dividing by 100.0 keeps the fraction, whereas integer division would turn 18 / 100
			// into 0.
			double tipAmountDouble = tipAmount.intValue() / 100.0d;

			double tip = Utils.round(totalWithoutDiscount * tipAmountDouble);

			LOGGER.info(tipAmount + "% of $" + totalWithoutDiscount + " = $" + tip);

			// When rounding to quarters, the rounded tip is used for both the tip and the total
			// columns.
			if (roundToQuarters) {
				tip = Utils.roundUpToQuarter(tip);
			}

			lines.add(SMoKEPrintableObject.textCenter(Utils.centerText(col1, tipAmount + "%") + Utils.padLeft(col2, Constants.CURRENCY.format(tip)) + Utils.padLeft(col3, Constants.CURRENCY.format(tip + transactionTotal))));
		}

		return lines;
	}

	public void setPrintSignatureLine(boolean printSignatureLine) {
		this.printSignatureLine = printSignatureLine;
	}

	/**
	 * Besides appending, records whether the receipt has a gratuity item or any serial number, so
	 * these flags reflect every item added so far.
	 */
	public void addItem(ReceiptItem receiptItem) {
		this.items.add(receiptItem);

		if (receiptItem.getItemId() == -100 || receiptItem.getItemId() == -109) {
			this.gratuityIncluded = true;
		}

		if (receiptItem.hasSerialNumber()) {
			this.containsAtleastOneSerialNumber = true;
		}
	}

	/**
	 * Payments keep their order of addition, which is what the index given to setPaymentToPrint
	 * refers to.
	 */
	public void addPayment(Payment payment) {
		this.payments.add(payment);

		LOGGER.trace("PAYMENT ADDED TO RECEIPT FOR PRINTING -> " + payment + " [" + this.payments.size() + " total]");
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
		return this.dateTime;
	}

	public int getIdForReceipt() {
		return this.idForReceipt;
	}

	public HBUser getUser() {
		return this.user;
	}

	public double getDiscount() {
		return this.discount;
	}

	public double getTotal() {
		return this.total;
	}

	public HBAccount getAccount() {
		return this.account;
	}

	/**
	 * Call only after the payments are added: a non-null index is looked up straight away for the
	 * trace log, and an out-of-range index throws.
	 */
	public void setPaymentToPrint(Integer paymentToPrint) {
		this.paymentToPrint = paymentToPrint;

		LOGGER.trace("SETTING PAYMENT INDEX TO PRINT -> " + paymentToPrint);

		if (this.payments == null) {
			LOGGER.trace("PAYMENTS ARE NULL!");
		} else {
			LOGGER.trace("PAYMENT COUNT -> " + this.payments.size());
			
			if (paymentToPrint != null) {
				LOGGER.trace("PAYMENT TO PRINT -> " + this.payments.get(paymentToPrint));
			}
		}
	}

	/**
	 * Returns null unless a payment is selected and it is a retail credit payment.
	 */
	public String getLastFour() {
		String lastFour = null;
		
		if (this.paymentToPrint != null && this.payments != null) {
			Payment p = this.payments.get(this.paymentToPrint);

			if (p instanceof PaymentCreditRetail) {
				PaymentCreditRetail pcd = (PaymentCreditRetail) p;
				lastFour = pcd.getCreditCardLastFour();
			}
		}

		return lastFour;
	}
	
	/**
	 * The index must be non-null and within range of the payments added.
	 */
	public Payment getPayment(Integer paymentToPrint) {
		Payment p = null;
		
		if (this.payments != null) {
			p = this.payments.get(paymentToPrint);
		}
		
		return p;
	}

	public boolean isGratuityIncluded() {
		return this.gratuityIncluded;
	}

	/**
	 * Each optional metadata block (extra note, store hours, return policy) is printed only when
	 * present, after a blank line, followed by store address, phone, website and social lines.
	 */
	public static LinkedList<String> getBottomOfReceipt() {
		LinkedList<String> lines = new LinkedList<String>();

		LinkedList<String> extraNote = SMoKEMetaData.getReceiptExtraNote();
		if (extraNote != null) {
			lines.add("");
			for (String s : extraNote) {
				lines.add(SMoKEPrintableObject.textCenter(s));
			}
		}

		LinkedList<String> storeHours = SMoKEMetaData.getReceiptStoreHours();
		if (storeHours != null) {
			lines.add("");
			for (String s : storeHours) {
				lines.add(SMoKEPrintableObject.textCenter(s));
			}
		}

		LinkedList<String> returnPolicy = SMoKEMetaData.getReceiptReturnPolicy();
		if (returnPolicy != null) {
			lines.add("");
			for (String s : returnPolicy) {
				lines.add(SMoKEPrintableObject.textCenter(s));
			}
		}

		lines.add("");

		Store store = SmokeUtils.getStore();

		lines.add(SMoKEPrintableObject.textCenter(store.getFullAddress()));

		if (store.getStorePhoneNumber() != null) {
			lines.add(SMoKEPrintableObject.textCenter(Utils.formatPhoneNumber(store.getStorePhoneNumber())));
		}

		if (store.getWebsite() != null) {
			lines.add(SMoKEPrintableObject.textCenter(store.getWebsite()));
		}

		// The social media lines are printed only when an Instagram handle is set.
		if (store.getInstagram() != null) {
			lines.add(SMoKEPrintableObject.textCenter("@" + store.getInstagram()));
			lines.add(SMoKEPrintableObject.textCenter("Twitter|Instagram|Facebook"));
			lines.add(SMoKEPrintableObject.textCenter("Follow us for exclusive specials!"));
		}

		lines.add("");

		return lines;
	}

	public boolean containsAtleastOneSerialNumber() {
		return this.containsAtleastOneSerialNumber;
	}
}
