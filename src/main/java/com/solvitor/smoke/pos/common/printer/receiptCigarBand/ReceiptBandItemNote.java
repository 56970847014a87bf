/*
 * Builds a fixed printed card for an item note: store logo, the item's brand and name, cigar size
 * and flavor details, the reviewer and rating, the wrapped note text, a 1 to 10 review scale, the
 * customer's details when an account is given, a closing request and the social media handle. All
 * the work happens in the constructor. It assembles a list of ReceiptBandLine objects and hands it
 * to setLines, so the card prints like any other band, while its name and item id stay null.
 */
package com.solvitor.smoke.pos.common.printer.receiptCigarBand;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemNotes;

import java.util.LinkedList;

public class ReceiptBandItemNote extends ReceiptBand {

	public ReceiptBandItemNote(ItemNotes itemNote, HBAccount account) {

		// Stays null when the note has no item id, which drops the brand, name, cigar detail and
		// Item Id lines.
		HBItem ITEM = null;

		if (itemNote.getItemId() != null) {
			ITEM = SmokeUtils.getDB().itemGetFromId(itemNote.getItemId());
		}

		LinkedList<ReceiptBandLine> lines = new LinkedList<>();

		lines.add(ReceiptBandLine.getStoreLogo());
		lines.add(ReceiptBandLine.getBlankLine());

		if (ITEM != null) {

			// The brand name comes from the metadata brand map, looked up by the item's brand id.
			lines.add(new ReceiptBandLine(SMoKEMetaData.getBrands().get(ITEM.getBrandId()).getName(), 0));

			lines.add(new ReceiptBandLine(ITEM.getName(), 0));

			lines.add(ReceiptBandLine.getBlankLine());

			lines.add(ReceiptBandLine.getBlankLine());

			if (ITEM.isCigar()) { // Length: 6 1/2" Ring Gauge: 54

				String s = "";

				if (ITEM.getLength() != null) {
					// Length and ring gauge share one line; if only the ring gauge is set, the
					// line holds just that part, and if neither is set no line is added.
					s += "Length: " + ITEM.getLength() + "    ";
				}
				if (ITEM.getRingGauge() != null) {
					s += "Ring Gauge: " + ITEM.getRingGauge();
				}

				if (s.length() > 0) {
					lines.add(new ReceiptBandLine(s, 2));
				}

				String s2 = "";

				if (ITEM.getStrength() != null) {
					// A strength or body of 1 is left off; other values are printed as their
					// metadata text.
					if (ITEM.getStrength() != 1) {
						s2 += "Strength: "
								+ SMoKEMetaData.getStrengths().get(ITEM.getStrength()).getValue()
								+ "    ";
					}
				}
				if (ITEM.getBody() != null) {
					if (ITEM.getBody() != 1) {
						s2 += "Body: " + SMoKEMetaData.getBodies().get(ITEM.getBody()).getValue();
					}
				}

				if (s2.length() > 0) {
					lines.add(new ReceiptBandLine(s2, 2));
				}

			}
		}

		// Reviewer and rating lines appear only when the note has an author, so a rating without
		// an author is not printed.
		if (itemNote.getAuthor() != null) {
			lines.add(ReceiptBandLine.getBlankLine());
			lines.add(ReceiptBandLine.getBlankLine());

			lines.add(new ReceiptBandLine("Reviewer:" + itemNote.getAuthor(), 0));
			if (itemNote.getRating() != null) {
				lines.add(new ReceiptBandLine("RATING: " + itemNote.getRating(), 0));
			}
		}

		lines.add(ReceiptBandLine.getBlankLine());

		// Notes are wrapped to the 44-column receipt width, and each wrapped piece becomes its own
		// band line.
		LinkedList<String> textSplit = Utils.splitText(44, itemNote.getNotes(), 2);

		for (String t : textSplit) {
			lines.add(new ReceiptBandLine(t));
		}

		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getBlankLine());

		lines.add(new ReceiptBandLine("Please give us a review of this item!", 0));
		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getBlankLine());

		lines.add(new ReceiptBandLine("1  2  3  4  5  6  7  8  9  10", 0));

		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getBlankLine());

		lines.add(new ReceiptBandLine("You can also write any notes you want on the back.", 0));
		lines.add(ReceiptBandLine.getBlankLine());

		// Customer name and phone are only printed when an account is given; the item id also
		// needs the item.
		if (account != null) {
			if (ITEM != null) {
				lines.add(new ReceiptBandLine("Item Id: " + ITEM.getId()));
			}
			lines.add(new ReceiptBandLine("Name: " + account.getFirstName() + " " + account.getLastName()));
			lines.add(new ReceiptBandLine("Phone: " + account.getPhoneNumber()));
		}

		String p = "Please review this cigar and let us know so we can record it for you! Also please tag us so we can feature your pictures!";
		LinkedList<String> pSplit = Utils.splitText(44, p, 0);

		for (String t : pSplit) {
			lines.add(new ReceiptBandLine(t));
		}

		lines.add(ReceiptBandLine.getBlankLine());
		lines.add(ReceiptBandLine.getInstagramHandle());

		// setLines numbers these lines from 1 in the order they were added, which becomes the
		// print order.
		super.setLines(lines);
	}

	public static final int VECTOR_RECEIPT_BAND = ReceiptBandItemNote.class.hashCode();
}
