/*
 * Holds the website property names for fonts, colours and pages, and the number of text paragraphs
 * per page. Page-scoped names are built from a page number and, where needed, an index.
 */
package com.solvitor.smoke.pos.gui.dialogs.website;

public class WebConstants {
	// Property names for font and color properties.
	public static final String PROP_FONT_HEADER = "font_header";
	public static final String PROP_FONT_SUBTITLE = "font_subtitle";
	public static final String PROP_FONT_BODY = "font_body";
	
	public static final String PROP_COLOR_PRIMARY = "color_primary";
	public static final String PROP_COLOR_SECONDARY = "color_secondary";
	public static final String PROP_COLOR_ACCENT = "color_accent";
	public static final String PROP_COLOR_BACKGROUND = "color_background";
	
	// Define the number of paragraphs each page should have.
	private static final int TEXT_COUNT_PAGE_1 = 4;
	private static final int TEXT_COUNT_PAGE_2 = 4;
	private static final int TEXT_COUNT_PAGE_3 = 4;
	private static final int TEXT_COUNT_PAGE_4 = 2;
	private static final int TEXT_COUNT_PAGE_5 = 2;
	private static final int TEXT_COUNT_PAGE_6 = 2;
	private static final int TEXT_COUNT_PAGE_7 = 2;
	
	/**
	 * Index 0 is padding so that page numbers 1 to 7 index directly; getPageTextCount(4) returns
	 * 2, page 0 returns 0, and a number above 7 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] TEXT_COUNTS_FOR_PAGES = {0, TEXT_COUNT_PAGE_1, TEXT_COUNT_PAGE_2, TEXT_COUNT_PAGE_3, TEXT_COUNT_PAGE_4, TEXT_COUNT_PAGE_5, TEXT_COUNT_PAGE_6, TEXT_COUNT_PAGE_7};

	public static int getPageTextCount(int pageNumber) {
		return TEXT_COUNTS_FOR_PAGES[pageNumber];
	}

	/**
	 * For example, page 2 and index 3 give "text_page_2_3".
	 */
	public static String getPageTextPropertyName(int pageNumber, int index) {
		return "text_page_" + pageNumber + "_" + index;
	}
	
	public static String getPageImagePropertyName(int pageNumber, int index) {
		return "image_page_" + pageNumber + "_" + index;
	}

	/**
	 * For example, page 1 gives "page_1_title", the key the editor's page buttons read their
	 * titles from.
	 */
	public static String getTitlePropertyName(int pageNumber) {
		return "page_" + pageNumber + "_title";
	}
}
