package com.solvitor.smoke.pos.common.barcodes;

/**
 * Normalises a scanned or typed code to a number, padding short codes and adding a check digit to
 * 11-digit ones.
 */
public class BarcodeFormatter {

	public static long formatBarcode(String barcodeStr) {
		Long barcode = new Long(0);
		try {
			barcode = Long.parseLong(barcodeStr);
			
			// Codes of 1 to 5 digits are padded to 11 digits behind a leading 4, e.g. "123"
			// becomes "40000000123", which then gets a check digit below.
			if (barcode < 999999) {  
				int l = barcodeStr.length();
				if (l==5)
					barcodeStr = "400000" + barcodeStr;
				else if (l==4)
					barcodeStr = "4000000" + barcodeStr;
				else if (l==3)
					barcodeStr = "40000000" + barcodeStr;
				else if (l==2)
					barcodeStr = "400000000" + barcodeStr;
					else if (l==1)
						barcodeStr = "4000000000" + barcodeStr;
			}
			
		} catch (NumberFormatException nfe) {
		} 
		
		
		// Runs even when the first parse failed, so a non-numeric string still gets here and the
		// method returns 0; an 11-character one fails already in the check digit.
		try {
			int l = barcodeStr.length();
			if (l == 11) {
				barcodeStr = barcodeStr + CheckDigitCalculator.getDigit(barcodeStr);
			}
			
			barcode = Long.parseLong(barcodeStr);
		} catch (NumberFormatException nfe) {
		} 
		
		return barcode;		
	}
	
	
	
}
