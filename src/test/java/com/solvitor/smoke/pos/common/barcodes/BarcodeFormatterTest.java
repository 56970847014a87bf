package com.solvitor.smoke.pos.common.barcodes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A scanned or typed code made a number: short codes padded behind a 4, 11-digit codes given
 * their check digit, and a code that is not a number gives 0.
 */
public class BarcodeFormatterTest {

	@Test
	void elevenCharacterCodeWithALetterGivesZero() {
		assertEquals(36000291452L, BarcodeFormatter.formatBarcode("03600029145"));
		assertEquals(0L, BarcodeFormatter.formatBarcode("0360002914A"));
	}
}
