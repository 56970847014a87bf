/*
 * Builds a printable review card for an item note by filling a ReceiptBand with a fixed series of
 * lines. The list holds the store logo, the item's brand and name with cigar details, the reviewer
 * and rating, and the note text wrapped at 44 characters. A review prompt with a 1 to 10 scale
 * follows, then the customer's contact details when an account is given, a wrapped promotional
 * message and the store's Instagram handle. The implicit superclass constructor leaves the band
 * unnamed, with no item and active, and setLines installs the finished list.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemNotes;

import java.util.LinkedList;

public class ReceiptBandItemNote extends ReceiptBand {

	public static final int VECTOR_RECEIPT_BAND = ReceiptBandItemNote.class.hashCode();

	public ReceiptBandItemNote(ItemNotes itemNote,HBAccount account){

		HBItem ITEM = null;
		// When the note has no item id, or the lookup finds nothing, every item-based section
		// below is skipped, including the item id in the contact block.
		if (itemNote.getItemId() != null) {
			ITEM = SmokeUtils.getDB().itemGetFromId(itemNote.getItemId());
		}

		LinkedList<ReceiptBandLine> lines = new LinkedList<>();

		lines.add(ReceiptBandLine.getStoreLogo());
		lines.add(ReceiptBandLine.getBlankLine());

		if (ITEM != null) {

			// Brand and item name use alignment 0, which ReceiptBandLine centres on the
			// 44-character line.
			lines.add(new ReceiptBandLine(((Brand) SMoKEMetaData.getBrands().get(ITEM.getBrandId())).getName(),Integer.valueOf(0)));
			lines.add(new ReceiptBandLine(ITEM.getName(),Integer.valueOf(0)));

			lines.add(ReceiptBandLine.getBlankLine());
			lines.add(ReceiptBandLine.getBlankLine());
			if (ITEM.getProductType() == Constants.PRODUCT_TYPE_CIGAR) {

				String s = "";
				// Parts are joined onto one line, for example length 6 and ring gauge 52 give
				// "Length: 6    Ring Gauge: 52"; the line is added only if at least one value
				// exists.
				if (ITEM.getLength()    != null) {
					s += "Length: "+ITEM.getLength()+"    ";
				}
				if (ITEM.getRingGauge() != null) {
					s += "Ring Gauge: "+ITEM.getRingGauge();
				}

				if (s.length() > 0) {
					lines.add(new ReceiptBandLine(s,Integer.valueOf(2)));
				}

				s = "";
				// A strength or body code of 1 is left off the card, as is a null one.
				if (ITEM.getStrength() != null && ITEM.getStrength() != 1) {
					s += "Strength: "+((CigarStrength) SMoKEMetaData.getStrengths().get(ITEM.getStrength())).getValue()+"    ";
				}
				if (ITEM.getBody() != null && ITEM.getBody() != 1) {
					s += "Body: "+((CigarBody) SMoKEMetaData.getBodies().get(ITEM.getBody())).getValue();
				}
				if (s.length() > 0) {
					lines.add(new ReceiptBandLine(s,Integer.valueOf(2)));
				}
			}
		}

		//reviewer
		if (itemNote.getAuthor() != null) {
			lines.add(ReceiptBandLine.getBlankLine());
			lines.add(ReceiptBandLine.getBlankLine());
			lines.add(new ReceiptBandLine("Reviewer:"+itemNote.getAuthor(),Integer.valueOf(0)));
			if (itemNote.getRating() != null) {
				lines.add(new ReceiptBandLine("RATING: "+itemNote.getRating(),Integer.valueOf(0)));
			}
		}

		lines.add(ReceiptBandLine.getBlankLine());

		// Note text is wrapped to 44-character pieces; each piece becomes its own line with the
		// default alignment.
		LinkedList<String> textSplit = Utils.splitText(44,itemNote.getNotes(),2);
		for (String t : textSplit) {
			lines.add(new ReceiptBandLine(t));
		}

		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getBlankLine());

		lines.add(new ReceiptBandLine("Please give us a review of this item!",Integer.valueOf(0)));
		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getBlankLine());

		lines.add(new ReceiptBandLine("1  2  3  4  5  6  7  8  9  10",Integer.valueOf(0)));
		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(new ReceiptBandLine("You can also write any notes you want on the back.",Integer.valueOf(0)));
		lines.add(ReceiptBandLine.getBlankLine());

		//add contact info
		if (account != null) {
			if (ITEM != null) {
				lines.add(new ReceiptBandLine("Item Id: "+ITEM.getId()));
			}
			lines.add(new ReceiptBandLine("Name: "+account.getFirstName()+" "+account.getLastName()));
			lines.add(new ReceiptBandLine("Phone: "+account.getPhoneNumber()));
		}

		String p = "Please review this cigar and let us know so we can record it for you! Also please tag us so we can feature your pictures!";

		LinkedList<String> pSplit = Utils.splitText(44,p,0);
		for (String t : pSplit) {
			lines.add(new ReceiptBandLine(t));
		}

		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getInstagramHandle());

		super.setLines(lines);
	}

}
