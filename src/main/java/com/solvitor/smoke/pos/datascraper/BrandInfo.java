/*
 * Builds, for one brand lookup name, a percent-escaped search URL, a local file name and the
 * matching Brand record. The String constructor escapes the name, maps it through BrandLookup,
 * then searches brands by the mapped name. Exactly one match is used, several matches are logged
 * and raise ExceptionSmokeBasic, and none creates and stores a new Brand. The Brand constructor
 * only wraps an existing record and leaves url and fileName null.
 */
package com.solvitor.smoke.pos.datascraper;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.item.Brand;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BrandInfo {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	
	private String lookupName = null;
	
	private String url = null;

	private String fileName = null;

	private Brand brand = null;
	
	
	
	public BrandInfo(String lookupName) throws URISyntaxException, ExceptionSmokeBasic {
		this.lookupName = lookupName;
		
		// The escaped name is used for both the URL and the file name, so "A&B Cigars" becomes
		// "A%26B+Cigars" in each.
		String cleanedName = cleanName(lookupName);

		
		url = buildURLforBrand(cleanedName);
		
		fileName = Utils.cleanFilename(cleanedName);
		
		
		// The raw, unescaped name is looked up, because BrandLookup keys are plain names.
		String linkedLookupName = BrandLookup.getBrandToUse(lookupName);
		System.out.println("");
		LinkedList<Brand> brands = SmokeUtils.searchBrandByLookupName(linkedLookupName);
		// if only one, then okay
		if (brands.size() == 1) {
			brand = brands.get(0);
		} else if (brands.size() > 1) {
			LOGGER.error(brands.size() + " brands located for '" + linkedLookupName + "'");
			for(Brand b : brands) {
				LOGGER.error("  "+b.getId()+" - " + b.getName());
			}
			throw new ExceptionSmokeBasic("XOXOXOXOXOXOXOXOXOXOXOXO");
		} else {
			brand = new Brand(null, null, lookupName, null, null, null, false, lookupName);
			brand.updateOrInsert(SmokeUtils.getDB());
		}
		if (brand != null) {
			// The brand id is prefixed to the file name, so brand id 12 with a cleaned name N
			// gives "12-N".
			fileName = brand.getId() + "-" + fileName;
		}
	}

	
	
	
	private String cleanName(String brand) {
		
		brand = brand.replaceAll(" ",  "+"); // http://cigargeeks.com/cigardb/default.asp?action=srchrslt&cigar_brand=Los+Muertos
		
		// "%" is escaped before the other characters, so the "%" in "%26" and the others is not
		// escaped a second time.
		brand = brand.replaceAll("%",  "%25");
		brand = brand.replaceAll("&",  "%26");
		brand = brand.replaceAll("/",  "%2F");
		brand = brand.replaceAll("`", "%60");
		brand = brand.replaceAll("\t", "%09");
		
		return brand;
	}


	/**
	 * The URI constructor rejects illegal characters with URISyntaxException, and toASCIIString
	 * percent-encodes any non-ASCII characters.
	 */
	public static String buildURLforBrand(String brand) throws URISyntaxException {

		URI uri = new URI("http://cigargeeks.com/cigardb/default.asp?action=srchrslt&cigar_brand=" + brand);
		return uri.toASCIIString();
	}

	
	public BrandInfo(Brand brand) {
		this.lookupName = brand.getLookupName();
		this.brand = brand;
	}


	/**
	 * @return the lookupName
	 */
	public String getLookupName() {
		return lookupName;
	}


	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}


	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}


	/**
	 * @return the brand
	 */
	public Brand getBrand() {
		return brand;
	}


	public String getKey() {
		return lookupName;
	}
}
