package com.solvitor.smoke.pos.common.barcodes;

import static com.solvitor.smoke.pos.common.barcodes.FirstHalfMapping.A;
import static com.solvitor.smoke.pos.common.barcodes.FirstHalfMapping.B;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns a 13-digit EAN-13 code into a string of keyboard characters framed by '*', with '#'
 * between the two halves.
 */
public class Bar {
         
	private static final Logger LOGGER = LogManager.getLogger();

	private static HashMap<Integer, BI> map = null;
	private static HashMap<Integer, FirstHalfMapping> resultMapping = null;

	
	/**
	 * Fills both lookup tables on first use; getEAN13 calls it while either map is still null.
	 */
	private static void init() {
		LOGGER.info("Initializing Barcode Algorithm...");
		map = new HashMap<Integer, BI>();
		resultMapping = new HashMap<Integer, FirstHalfMapping>();
		
		BI bi1 = new BI(1, "1", "a", "q");
		BI bi2 = new BI(2, "2", "s", "w");
		BI bi3 = new BI(3, "3", "d", "e");
		BI bi4 = new BI(4, "4", "f", "r");
		BI bi5 = new BI(5, "5", "g", "t");
		BI bi6 = new BI(6, "6", "h", "y");
		BI bi7 = new BI(7, "7", "j", "u");
		BI bi8 = new BI(8, "8", "k", "i");
		BI bi9 = new BI(9, "9", "l", "o");
		BI bi0 = new BI(0, "0", ";", "p");  //Not sure about this semi colon one.  May not work... fix later
				
		map.put(bi1.getNumber(), bi1);
		map.put(bi2.getNumber(), bi2);
		map.put(bi3.getNumber(), bi3);
		map.put(bi4.getNumber(), bi4);
		map.put(bi5.getNumber(), bi5);
		map.put(bi6.getNumber(), bi6);
		map.put(bi7.getNumber(), bi7);
		map.put(bi8.getNumber(), bi8);
		map.put(bi9.getNumber(), bi9);
		map.put(bi0.getNumber(), bi0);
		
		// Each row gives, for the first digit of the code, which table (A = 0, B = 1) each of
		// digits 2 to 7 uses.
		FirstHalfMapping fhm1 = new FirstHalfMapping(1, A, A, B, A, B, B);
		FirstHalfMapping fhm2 = new FirstHalfMapping(2, A, A, B, B, A, B);
		FirstHalfMapping fhm3 = new FirstHalfMapping(3, A, A, B, B, B, A);
		FirstHalfMapping fhm4 = new FirstHalfMapping(4, A, B, A, A, B, B);
		FirstHalfMapping fhm5 = new FirstHalfMapping(5, A, B, B, A, A, B);
		FirstHalfMapping fhm6 = new FirstHalfMapping(6, A, B, B, B, A, A);
		FirstHalfMapping fhm7 = new FirstHalfMapping(7, A, B, A, B, A, B);
		FirstHalfMapping fhm8 = new FirstHalfMapping(8, A, B, A, B, B, A);
		FirstHalfMapping fhm9 = new FirstHalfMapping(9, A, B, B, A, B, A);
		FirstHalfMapping fhm0 = new FirstHalfMapping(0, A, A, A, A, A, A);
		
		resultMapping.put(1, fhm1);
		resultMapping.put(2, fhm2);
		resultMapping.put(3, fhm3);
		resultMapping.put(4, fhm4);
		resultMapping.put(5, fhm5);
		resultMapping.put(6, fhm6);
		resultMapping.put(7, fhm7);
		resultMapping.put(8, fhm8);
		resultMapping.put(9, fhm9);
		resultMapping.put(0, fhm0);
		
		
		
	}
	

	/**
	 * Returns null unless the input is exactly 13 characters; a non-digit character throws
	 * NumberFormatException from parseInt.
	 */
	public static String getEAN13(String barcode) {
		if (map==null || resultMapping==null) init();
		if (barcode==null || barcode.length()!=13) return  null;
		StringBuffer barcodeResult = new StringBuffer("*");
		
		//First get the first digit as we need to decide depending on the first digit which
		//table (A, B, or C) to use, depending on which character in BI we look at.
		String firstChar = String.valueOf(barcode.charAt(0));
		// The first digit is never written out itself; it only selects the A/B pattern for the
		// first half.
		FirstHalfMapping fhm = resultMapping.get(Integer.parseInt(firstChar));
		int tableToUse;

		//Encode the next 6 characters (starting after the 1st character)
		for (int i = 1; i <= 6; i++) {
			String s = String.valueOf(barcode.charAt(i));			
			// Positions 1 to 6 match the keys 1 to 6 that FirstHalfMapping stores.
			tableToUse = fhm.getTableToUse(i);			
			//Get BI from the map
			BI bi = map.get(Integer.parseInt(s));
			//Get encrypted character
			String encryptedChar = bi.getChar(tableToUse);
			barcodeResult.append(encryptedChar);
		}		
		// Separator between the left half (digits 2 to 7) and the right half (digits 8 to 13).
		barcodeResult.append("#");
		
		// The right half always uses the third string (index 2) of each BI, whatever the first
		// digit was.
		for (int i = 7; i < barcode.length(); i++) {
			String s = String.valueOf(barcode.charAt(i));			
			//Get BI from the map
			BI bi = map.get(Integer.parseInt(s));
			//Get encrypted character
			String encryptedChar = bi.getChar(2);
			barcodeResult.append(encryptedChar);
		}
		
		
		
		barcodeResult.append("*");		
		
		return barcodeResult.toString();
	}


	
	
}
