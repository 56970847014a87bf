/*
 * Finds an unused numeric barcode by walking a counter, building a candidate from "4" plus the
 * padded counter, appending a check digit from CheckDigitCalculator, and testing the result
 * against the database and an optional exclusion set.
 */
package com.solvitor.smoke.barcodes;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;

import java.awt.Component;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BarcodeGenerator {
	
	/**
	 * Shared across calls, so each search resumes at the last candidate tried rather than at 1;
	 * because it is left at the returned value, the next call re-tests that value first.
	 */
	private static long point = 1;
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static Long generateBarcode(Component component, int itemSkuIdToIgnore, HashSet<Long> barcodesToNotUse) {

		int choice = 0;
		
		if (choice == 0) {
			DatabaseAccessLocal db = SmokeUtils.getDB();
			// Enumerate candidates from the last position until a free barcode is found
			for (long l = point; l <= 99999999999L; l++) {
				point = l;
				String ll = String.valueOf(l);
				String barcode = "4" + Utils.padLeft(11, ll, "0");
				int digit = CheckDigitCalculator.getDigit(barcode);
				long fullb = Long.parseLong(barcode + digit);
				boolean exists = db.doesBarcodeExist(fullb, itemSkuIdToIgnore);
				// With a null exclusion set only the database lookup decides.
				if (!exists && barcodesToNotUse != null) {
					exists = barcodesToNotUse.contains(fullb);
				}
				if (!exists) {
					return fullb;
				}
			}
			// Reached only when every counter value up to the loop bound is taken.
			return null;
		}
		return null;
		
	}
	

}
