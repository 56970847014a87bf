package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.transaction.RefundItem;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemTax;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A single line item as printed on a receipt.
 */
public class ReceiptItem {
	
	/** This is the receipt item that will be used. */
	private TransactionItem item = null;
	
	/** The name of the item. */
	private String name = null;
	
	/** The item retail price. */
	private double itemRetail = 0D;
	
	/** The quantity desired. */
	private int quantity = 0;
	
	/** The line total. */
	private double total = 0D;
	
	/**  How the pricing adjusted itself, if at all. */
	private String receiptNotes = null;
	
	/** Marks if this item has a serial number (for display purposes). */
	private boolean hasSerialNumber = false;
	
	/** The taxes. */
	private LinkedHashMap<Integer, TransactionLineItemTax> taxes = new LinkedHashMap<Integer, TransactionLineItemTax>();
	
	/**
	 * Instantiates a new receipt item.
	 * 
	 * @param item
	 *            the item
	 */
	public ReceiptItem(TransactionItem item) {
		
		this.item = item;

		name = item.getItemName();
		itemRetail = item.getItemRetail();
		quantity = item.getItemSkuQuantity();
		total = item.getTotal();
		taxes = item.getSalesTax(null);
		
		// Discounts are stored as negative dollars; only a value below zero with type "$" or "%"
		// gets a note, and a null type fails here.
		if (item.getDiscountDollars() < 0D) {
			if (item.getDiscountType().equals("$")) {
				receiptNotes = "Orig " + Constants.CURRENCY.format(item.getItemRetail()) + " - " + Constants.CURRENCY.format(Math.abs(item.getDiscountDollars())) + " Discount";
			} else if (item.getDiscountType().equals("%")) {
				receiptNotes = "Orig " + Constants.CURRENCY.format(item.getItemRetail()) + " - " + Constants.PERCENTAGE.format(item.getDiscountPercentage()) + " Discount";
			}
		}
		
		// Item ids -1 and -2 take their note from the item itself, replacing any discount note.
		if (item.getItemId() == -1 || item.getItemId() == -2) {
			receiptNotes = item.getNotes();
		}
		
		if (item instanceof RefundItem) {
			if (item.getId() != null) {
				// receiptNotes may still be null here, which string concatenation renders as
				// "null" after the id.
				receiptNotes = "TLI= " + item.getId() + receiptNotes;
			}
		}
		
		if (item.getSerializedItem() != null) {
			hasSerialNumber = true;
		}
	}
	
	/**
	 * Gets the name of the item.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the serialNumber of this item.
	 * 
	 * @return the serialNumber, or null if the item is not serialized
	 */
	public String getSerialNumber() {
		if (item.getSerializedItem() != null) {
			return  "  SN: " + item.getSerializedItem().getSerialNumber();
		} else {
			return null;
		}
	}
	
	/**
	 * Gets the taxes.
	 * 
	 * @return the taxes
	 */
	public LinkedHashMap<Integer, TransactionLineItemTax> getTaxes() {
		return taxes;
	}
	
	/**
	 * Gets the notes to be printed if any.
	 * 
	 * @return the discount notes
	 */
	public String getNotes() {
		return receiptNotes;
	}

	@Override
	public String toString() {
		return "ReceiptItem [item=" + item + ", name=" + name + ", itemRetail=" + itemRetail + ", quantity=" + quantity
				+ ", total=" + total + ", discountNotes=" + receiptNotes + "]";
	}
	
	/**
	 * Gets the item ID.
	 * 
	 * @return the item ID
	 */
	public int getItemId() {
		return item.getItemId();
	}

	/**
	 * Gets the item sku ID.
	 * 
	 * @return the item sku ID
	 */
	public int getItemSkuId() {
		return item.getItemSkuId();
	}

	/**
	 * Gets the brand.
	 * 
	 * @return the brand
	 */
	public String getBrand() {
		return Utils.stringShorten(item.getBrandName(), ReceiptMainClass.ITEM_NAME_LENGTH);
	}

	/**
	 * Gets the line1.
	 * 
	 * @param addBrandIfRoom
	 *            add the brand name if there is room?
	 * @return the line1
	 */
	private String getLine1(boolean addBrandIfRoom) {
		String line = getName();
		line = Utils.stringShorten(line, 37);
		// The name is capped at 37 so the brand always has room: 44 - 37 - 3 for " | " leaves at
		// least 4 characters, e.g. a 30-character name leaves 11 for the brand.
		if  (addBrandIfRoom == true && line.length() < 44) {
			int remainingChars = 44 - line.length() - 3;
			if (remainingChars > 0) {
				String brand = Utils.stringShorten(getBrand(), remainingChars);
				line = brand + " | " + line;
			}
		}
		return line;
	}
	
	/**
	 * Gets the line2.
	 * 
	 * @param showPrice the show price
	 * @return the line2
	 */
	private String getLine2(boolean showPrice) {
		
		StringBuffer sb = new StringBuffer();

		if (showPrice == true) {
			sb.append(Utils.padLeft(ReceiptMainClass.ITEM_NAME_LENGTH, " " + item.getPackagingTypeWithQuantity() + " -> "));
			sb.append(Utils.padLeft(3, String.valueOf(quantity)));
			sb.append(" @ ");
			// The unit price is derived from the line total, e.g. 25.00 over 4 gives 6.25; a
			// quantity of zero divides a double by zero and prints infinity or NaN.
			sb.append(Utils.padLeft(8, Constants.CURRENCY.format(total / quantity)));
			sb.append(" = ");
			sb.append(Utils.padLeft(9, Constants.CURRENCY.format(total)));
		} else {
			sb.append(Utils.padLeft(4, String.valueOf(quantity)));
			sb.append(" -> " + item.getPackagingTypeWithQuantity());
		}
		return sb.toString();
	}
	
	/**
	 * Gets the line3.
	 * 
	 * @return the line3
	 */
	private String getLine3() {
		return "    " + getItemId() + "|" + getItemSkuId();
	}

	/**
	 * Gets the line4.
	 * 
	 * @return the line4
	 */
	private ArrayList<InventoryLocationForItemSku> getLine4() {
		return item.getLocation(1);
	}

	/**
	 * Gets the lines.
	 * 
	 * @param showPrice
	 *            show the price next to the items?
	 * @param showLocation
	 *            show the inventory locations of the item?
	 * @return the lines
	 */
	public ArrayList<String> getLines(boolean showPrice, boolean showLocation) {
		ArrayList<String> lines = new ArrayList<String>();
		
		if (item.getItemId() != -100 && item.getItemId() != -109) { // -100 and -109 are printed as a single line with the total
			lines.add(getLine1(true));
			lines.add(getLine2(showPrice));
		} else {
			// The name is padded to 32 characters, followed by 3 for " = " and 9 for the amount,
			// filling the 44-column line.
			lines.add(Utils.padRight(32, getLine1(false)) + " = " + Utils.padLeft(9, Constants.CURRENCY.format(total)));
		}
		
		if (showLocation) {
			ArrayList<InventoryLocationForItemSku> line4 = getLine4();
			// A null location list is skipped; each location prints on its own indented line.
			if (line4 != null) {
				for (InventoryLocationForItemSku location : line4) {
					lines.add("        " + location.getInventoryLocation());
				}
			}
		}
		return lines;
	}

	/**
	 * Checks for serial number.
	 *
	 * @return true if it has a serial number
	 */
	public boolean hasSerialNumber() {
		return hasSerialNumber;
	}
}
