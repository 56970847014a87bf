/*
 * Computes a barcode check digit from a string or a long of digits. getDigit chooses by length: 10
 * characters get a leading zero, 11 and 13 go to getCheckDigitGTIN13, 12 goes to
 * getCheckDigitGTIN12, and any other length yields -1. Both methods sum the digits, tripling every
 * other one, and subtract the sum from the next multiple of ten. A non-digit character throws
 * NumberFormatException.
 */
package com.solvitor.smoke.pos.common.barcodes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckDigitCalculator {

	private final static Logger LOGGER = LogManager.getLogger();
	
    /**
     * String.valueOf drops leading zeros, so a 12-digit code that starts with 0 arrives as 11
     * characters and takes the 11-character path.
     */
    public static int getDigit(long barcode)  {
        String barcodeString = String.valueOf(barcode);        
        return getDigit(barcodeString);
    }
    
	
    public static int getDigit(String barcodeString)  {
    	
    	//Pad a 10-digit code with a leading zero
    	if (barcodeString.length()==10)
    		barcodeString = "0" + barcodeString;
    	
        if (barcodeString.length() == 11) {
            return getCheckDigitGTIN13(barcodeString);
        }
        
        if (barcodeString.length() == 12) {
            return getCheckDigitGTIN12(barcodeString);
        }        
        else if (barcodeString.length() == 13) {
        	return getCheckDigitGTIN13(barcodeString);
        } 
        else {            
            return -1;
        }
    }    
		
	public static int getCheckDigitGTIN12(String barcode) {
		int checkDigit = -1;
		char[] c = barcode.toCharArray();
		int sum = 0;
		for (int i=0; i < c.length; i++) {
			int digit = Integer.parseInt(String.valueOf(c[i]));
			if (i%2 != 0) {
				digit *= 3;
			}
			sum += digit;
		}
		
		int incrementOfTen = nextIncrementOfTen(sum);
			
		checkDigit = incrementOfTen - sum;
		
		
		return checkDigit;
	}	
	
	public static int getCheckDigitGTIN13(String barcode) {
		int checkDigit = -1;
		char[] c = barcode.toCharArray();
		int sum = 0;
		for (int i=0; i < c.length; i++) {
			int digit = Integer.parseInt(String.valueOf(c[i]));
			// Example: "03600029145" gives 0+3+18+0+0+0+6+9+3+4+15 = 58, which rounds up to 60, so
			// the result is 2.
			if (i%2 == 0) {
				digit *= 3;
			}
			sum += digit;
		}
		
		int incrementOfTen = nextIncrementOfTen(sum);
			
		checkDigit = incrementOfTen - sum;
		
		
		return checkDigit;
	}	

	private static int nextIncrementOfTen(int amount) {
		if (amount%10==0) return amount;
		for (int i=1; i < 11; i++) {
			amount++;
			if (amount%10==0) return amount;
		}
		return 0;
	}
   
	
}
