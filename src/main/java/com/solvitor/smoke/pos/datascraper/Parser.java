/*
 * Extracts data from saved listing pages using jsoup. parseBrandsList collects the attribute
 * values of the children of the element named cigar_brand. The two table parsers read the rows of
 * the table with class bbstable, keep rows of exactly nine cells whose first cell is not the
 * header text, and take the cigar id from the query of the link in the first cell.
 * parseCigarTableForBrand also builds an HBItem per row, resolving countries, color and strength
 * to ids through SMoKEMetaData. A table of one row is treated as empty, and the brand is appended
 * to CigarCreator's error list.
 */
package com.solvitor.smoke.pos.datascraper;

import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.HBItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class Parser {

	private static final Logger LOGGER = LogManager.getLogger();

	

	private static final String keyBrand = "Brand:";
	private static final String keyName = "Cigar Name:";
	
	private static final String keyLength = "Length:";
	private static final String keyRingGauge = "Ring Gauge:";
	
	private static final String keyCountryManufactured = "Country Manufactured:";	
	private static final String keyFiller = "Filler:";
	private static final String keyBinder = "Binder:";
	private static final String keyWrapper = "Wrapper:";

	private static final String keyColor = "Color:";
	private static final String keyStrength = "Strength:";
	private static final String keyShape = "Shape:";
	
	private static final String keyRating = "Average Member Rating:";
	private static final String keyNotes = "Notes:";
	
	
	public static HashSet<String> parseBrandsList(String html) {
		
		Document doc = URLUtils.getDocumentFromHTML(html);

		HashSet<String> brands = new HashSet<String>();
		
		Elements elements = doc.getAllElements(); 
		// Element 0 of getAllElements is the document root itself, so the search below covers the
		// whole page.
		Element elRoot = elements.get(0);
		Elements elManfListTable = elRoot.getElementsByAttributeValue("name", "cigar_brand");
		
		
		// If no element is named cigar_brand, get(0) throws IndexOutOfBoundsException.
		Element elManfListTableMainElement = elManfListTable.get(0);
		
		for (Node nodeEvent : elManfListTableMainElement.childNodes()) {
			
			if (nodeEvent instanceof Element) {
				Element brand = (Element)nodeEvent;

				// Every attribute value of every child element is added, not just one attribute,
				// so any extra attribute's value also lands in the set.
				for (Attribute a : brand.attributes()) {
					brands.add(a.getValue());
				}
			}
		}	
		return brands;
	}
	
	
	
	/**
	 * The result is keyed by lookupId, so rows whose first cell is empty all share key 0 and the
	 * last such row wins.
	 */
	public static HashMap<Integer, HBItem> parseCigarTableForBrand(int brandId, String brand, String html) {
		
		HashMap<Integer, HBItem> cigars = new HashMap<Integer, HBItem>();
		
		Document doc = URLUtils.getDocumentFromHTML(html);
		
		Elements table = doc.getElementsByClass("bbstable");
		
		Elements rows = table.select("tr");
		
		// A single row is the header alone, so the brand has no cigars.
		if (rows.size() == 1) {
			// no entries...
			
			System.err.println("BRAND: " + brand + " - NO CIGARS");
			CigarCreator.updateErrorBrandsList(brand);
		} else {
		
			
			for(Element row : rows) {
		
				Elements c = row.select("td");

				// Columns are 0 link and name, 1 length, 2 ring gauge, 3 country, 4 filler, 5
				// wrapper, 6 color and 7 strength. Cell 8 is not read.
				if ((c.size() == 9) && (!c.get(0).text().equals("Cigar"))) { // ignore headers

					String name = null;
					int lookupId = 0;
					double length = 0.00;
					int ringGauge = 0;
					
					LinkedList<Integer> country = new LinkedList<Integer>();
					LinkedList<Integer> filler = new LinkedList<Integer>();
					LinkedList<Integer> binder = new LinkedList<Integer>();
					LinkedList<Integer> wrapper = new LinkedList<Integer>();

					String color = null;
					String strength = null;

					String shape = null;
					
					double rating = 0.00;
					
					// Cigar
					if (c.get(0).hasText()) {
						Element elName = c.get(0);
						name = elName.text();
						
						// The first child of the cell must be the link. Its relative href is given
						// the base address so that URL can parse it.
						Element elLink = elName.child(0);
						
						String link = elLink.attr("href");
						link = "http://cigargeeks.com/cigardb/" + link;
						try {
							URL url = new URL(link);
							String query = url.getQuery();
							
							query = query.replace("action=showcig&cigar_id=", "");
							// With query "action=showcig&cigar_id=1234&x=1", the replace leaves
							// "1234&x=1" and the substring gives 1234. If no "&" remains, indexOf
							// returns -1 and substring throws.
							lookupId = Integer.parseInt(query.substring(0, query.indexOf("&")));
							
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} 
					}
					
					
					// Length
					if (c.get(1).hasText()) {
						// Non-numeric text throws NumberFormatException, which is not caught here
						// and so ends the parse of the whole page.
						length = Double.parseDouble(c.get(1).text());
					}

					
					// Ring Gauge
					if (c.get(2).hasText()) {
						ringGauge = Integer.parseInt(c.get(2).text());
					}

					
					// Country
					if (c.get(3).hasText()) {
						// Several countries are separated by "/", so "A/B" yields two ids in that
						// order.
						String[] x = c.get(3).text().split("/");
						for(int i=0; i<x.length; i++) {
							country.add(SMoKEMetaData.getCountryId(x[i]));
						}
					}
					
					
					// Filler
					if (c.get(4).hasText()) {
						String[] x = c.get(4).text().split("/");
						for(int i=0; i<x.length; i++) {
							filler.add(SMoKEMetaData.getCountryId(x[i]));
						}
					}
					
					
					// Wrapper
					if (c.get(5).hasText()) {
						String[] x = c.get(5).text().split("/");
						for(int i=0; i<x.length; i++) {
							wrapper.add(SMoKEMetaData.getCountryId(x[i]));
						}
					}
					
					// Color
					if (c.get(6).hasText()) {
						color = c.get(6).text();
					}
					
					// Strength
					if (c.get(7).hasText()) {
						strength = c.get(7).text();
					}
					
					
					// 0 is kept when the cell is empty or the value is not found in the metadata.
					int colorId = 0;
					int strengthId = 0;
					
					if (null != color) {
						// The match is on the exact cell text, so any difference in case or
						// spelling logs the value and leaves the id at 0.
						CigarColor c2 = (CigarColor) SMoKEMetaData.getColorsString().get(color);
						if (c2 != null) {
							colorId = c2.getId();
						} else {
							LOGGER.info("Couldn't find color in database. Color=" + color);
						}
						
					}
					
					if (null != strength) {
						CigarStrength s2 = (CigarStrength) SMoKEMetaData.getStrengthsString().get(strength);
						if (s2 != null) {
							strengthId = s2.getId();
						} else {
							LOGGER.info("Couldn't find strength in database. Strength=" + strength);
						}
					}
					
					
					
					HBItem cigar = new HBItem(true, lookupId,  brandId, name, length, ringGauge, country, filler, null, wrapper, colorId, strengthId, SmokeUtils.createReceiptName(name), null);
					
					// A later row with the same lookupId replaces the earlier one.
					cigars.put(lookupId, cigar);
				}
			}
		}

		return cigars;
	}
	
	
	/**
	 * Applies the same row rules as parseCigarTableForBrand but returns only the ids, in row
	 * order, with duplicates kept.
	 */
	public static ArrayList<Integer> parseCigarListForCigarIds(String brand, String html) {
	
		
		ArrayList<Integer> cigarIds = new ArrayList<Integer>();
		
		Document doc = URLUtils.getDocumentFromHTML(html);
		
		Elements table = doc.getElementsByClass("bbstable");
		
		Elements rows = table.select("tr");
		
		if (rows.size() == 1) {
			// no entries...
			
			System.err.println("BRAND: " + brand + " - NO CIGARS");
			CigarCreator.updateErrorBrandsList(brand);
		} else {
		
			
			for(Element row : rows) {
		
				Elements c = row.select("td");

				if ((c.size() == 9) && (!c.get(0).text().equals("Cigar"))) { // ignore headers

					int id = 0;
					
					// Cigar
					if (c.get(0).hasText()) {
						Element elName = c.get(0);
						
						Element elLink = elName.child(0);
						
						String link = elLink.attr("href");
						link = "http://cigargeeks.com/cigardb/" + link;
						try {
							URL url = new URL(link);
							String query = url.getQuery();
							
							query = query.replace("action=showcig&cigar_id=", "");
							id = Integer.parseInt(query.substring(0, query.indexOf("&")));
							
							// An id is added only when the link parses. A MalformedURLException
							// skips the row.
							cigarIds.add(id);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} 
					}					
				}
			}
		}	
		return cigarIds;	
	}
}
