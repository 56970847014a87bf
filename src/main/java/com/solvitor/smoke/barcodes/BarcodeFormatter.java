package com.solvitor.smoke.barcodes;

public class BarcodeFormatter {
	
	/**
	 * Formats the input string to add zeros based on whether we have a 5-digit product id (assumed to be the PLU),
	 * and based on the final length of the barcode
	 */
	public static long formatBarcode(String barcodeStr) {
		// A 0 default means an input that is not a number at all comes back as 0.
		Long barcode = new Long(0);
		try {
			barcode = Long.parseLong(barcodeStr);
			// Only numbers below 999999 with 1 to 5 characters are padded to 11 digits starting
			// with 4. For example, "123" becomes "40000000123". A 6-character value is left as it
			// is.
			if (barcode < 999999L) {
				int l = barcodeStr.length();
				if (l == 5) {
					barcodeStr = "400000" + barcodeStr;
				} else if (l == 4) {
					barcodeStr = "4000000" + barcodeStr;
				} else if (l == 3) {
					barcodeStr = "40000000" + barcodeStr;
				} else if (l == 2) {
					barcodeStr = "400000000" + barcodeStr;
				} else if (l == 1) {
					barcodeStr = "4000000000" + barcodeStr;
				}
			}
		} catch (NumberFormatException e) {}
		
		int l = barcodeStr.length();
		// Only an 11-digit result gets a check digit. For example, "40000000123" becomes
		// 400000001234. Longer codes are parsed unchanged.
		if (l == 11) {
			barcodeStr += CheckDigitCalculator.getDigit(barcodeStr);
		}
		try {
			barcode = Long.parseLong(barcodeStr);
		} catch (NumberFormatException e) {}
		return barcode;
	}
}
