/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvitor.smoke.pos.common.barcodes;

public class BarcodeGenerator {
	
}
