/*
 * Computes a modulo-10 check digit whose weighting depends on the string's length: alternate
 * digits are tripled and summed, and the check digit is the gap up to the next multiple of ten.
 */
package com.solvitor.smoke.barcodes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckDigitCalculator {
	
	private static final Logger LOGGER = LogManager.getLogger();

	public static int getDigit(long value) {
		String barcodeString = String.valueOf(value);
		return getDigit(barcodeString);
	}
	
	public static int getDigit(String barcodeString) {
		// A 10-digit string gets a leading zero so it takes the 11-digit path; other lengths
		// outside 11 to 13 give -1.
		if (barcodeString.length() == 10) {
			barcodeString = "0" + barcodeString;
		}
		if (barcodeString.length() == 11) {
			return getCheckDigitGTIN13(barcodeString);
		} else if (barcodeString.length() == 12) {
			return getCheckDigitGTIN12(barcodeString);
		} else if (barcodeString.length() == 13) {
			return getCheckDigitGTIN13(barcodeString);
		}
		return -1;
	}
	
	public static int getCheckDigitGTIN12(String barcode) {
		int check = -1;
		char[] chars = barcode.toCharArray();
		int sum = 0;
		int digit;
		for (int i = 0; i < chars.length; i++) {
			digit = Integer.parseInt(String.valueOf(chars[i]));
			if (i%2 != 0) {
				digit*=3;
			}
			sum+=digit;
		}
		// Example: a sum of 57 rounds up to 60, giving 3; a sum of 60 stays 60, giving 0.
		int ten = nextIncrementOfTen(sum);
		check = ten - sum;
		return check;
	}

	public static int getCheckDigitGTIN13(String barcode) {
		int check = -1;
		char[] chars = barcode.toCharArray();
		int sum = 0;
		int digit;
		for (int i = 0; i < chars.length; i++) {
			digit = Integer.parseInt(String.valueOf(chars[i]));
			// Triples the first character and every second one after it, while the 12-digit method
			// triples the others.
			if (i%2 == 0) {
				digit*=3;
			}
			sum+=digit;
		}
		int ten = nextIncrementOfTen(sum);
		check = ten - sum;
		return check;
	}

	private static int nextIncrementOfTen(int i) {
		if (i%10 == 0) return i;
		for (int j = 1; j < 11; j++) {
			i++;
			if (i%10 == 0) return i;
		}
		return 0;
	}

}
