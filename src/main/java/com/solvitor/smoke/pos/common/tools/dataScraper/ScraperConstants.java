/*
 * Holds the fixed site addresses, local file locations, formatter and debug flag shared by the
 * scraper classes, with every file path built on one root folder.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScraperConstants {
    public static final boolean DEBUG = false;
    
    /**
     * Ends with page= so callers append a page number, as fetchBrandListPages does with 1 to 65.
     */
    public static final String URL_ROOT = "http://cigargeeks.com/cigardb/Default.asp?action=&page=";
    public static final String URL_CIGAR_ID_SEARCH = "http://cigargeeks.com/cigardb/default.asp?action=showcig&cigar_id=";
    
    
    public static final String FILE_ROOT = "C:/smoke-pos-cigar-files/";
    
    public static final String BRAND_LIST_FOLDER = FILE_ROOT + "brandList";
    public static final String DATA_PAGES_BRANDS = FILE_ROOT + "/brands/";
    
    /**
     * Joined straight onto FILE_ROOT, so these list files sit in the root folder with a brandList
     * name prefix, not inside BRAND_LIST_FOLDER.
     */
    public static final String FILENAME_BIG_BRANDS = FILE_ROOT + "brandListbigBrands.txt";
    public static final String FILENAME_ERROR_BRANDS = FILE_ROOT + "brandListerrBrands.txt";
    
    public static final String LOG_PATH = "./logs/";
    
    public static final String FILE_MISPELLED_BRANDS  = FILE_ROOT + "mispelledBrands.txt";
    
    public static final String CG = "CG";
    
    
    public static final DateTimeFormatter DATE_FORMATTER_DISPLAY =  DateTimeFormat.forPattern("yyyy-MMdd HH:mm");
    public static final String CIGAR_IDS_SERIALIZED_FILE = FILE_ROOT + "cigarsIds.ser";
    public static final String CIGAR_SERIALIZED_FILE = FILE_ROOT + "cigars.ser";

}
