/*
 * Fixed settings shared by the scraper: web address prefixes, local file and folder paths mostly
 * built from one root folder, a log folder, a source tag and a date display format. Every member
 * is static final, so callers read them directly.
 */
package com.solvitor.smoke.dataScraper.common;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScraperConstants {

	public static final boolean DEBUG = false;
	/**
	 * Ends with an open query parameter, so callers append a value to the prefix.
	 */
	public static final String URL_ROOT = "http://cigargeeks.com/cigardb/Default.asp?action=&page=";
	public static final String URL_CIGAR_ID_SEARCH = "http://cigargeeks.com/cigardb/default.asp?action=showcig&cigar_id=";
	public static final String FILE_ROOT = "C:/smoke-pos-cigar-files/";
	public static final String BRAND_LIST_FOLDER = FILE_ROOT + "brandList";
	public static final String DATA_PAGES_BRANDS = "C:/smoke-pos-cigar-files/" + "/brands/";
	public static final String FILENAME_BIG_BRANDS = FILE_ROOT + "brandListbigBrands.txt";
	public static final String FILENAME_ERROR_BRANDS = FILE_ROOT + "brandListerrBrands.txt";
	public static final String LOG_PATH = "./logs/";
	public static final String FILE_MISPELLED_BRANDS = "C:/smoke-pos-cigar-files/mispelledBrands.txt";
	public static final String CG = "CG";
	/**
	 * Month and day print joined with no separator after the year and dash, so month 03 and day 05
	 * become 0305, followed by 24-hour time.
	 */
	public static final DateTimeFormatter DATE_FORMATTER_DISPLAY = DateTimeFormat
			.forPattern("yyyy-MMdd HH:mm");
	public static final String CIGAR_IDS_SERIALIZED_FILE = FILE_ROOT + "cigarsIds.ser";
	public static final String CIGAR_SERIALIZED_FILE = FILE_ROOT + "cigars.ser";

}
