/*
 * Turns downloaded HTML from the cigar database into data the scraper needs: brand names from the
 * brand selector, and cigar lookup ids or stored master items from a brand's search-result table.
 * Both table parsers follow the same path: parse with URLUtils, take the rows of the bbstable
 * table, skip header and malformed rows, and rebuild each row's link as an absolute URL to pull
 * the numeric cigar id from its query. Brands whose table holds a single row are reported through
 * CigarCreator as error brands. Colour, strength and country names are resolved against the
 * in-memory SMoKEMetaData tables, and existing items come from the database handle passed in.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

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

	private final static String keyBrand = "Brand:";
	private final static String keyName = "Cigar Name:";
	private final static String keyLength = "Length:";
	private final static String keyRingGauge = "Ring Gauge:";
	private final static String keyCountryManufactured = "Country Manufactured:";
	private final static String keyFiller = "Filler:";
	private final static String keyBinder = "Binder:";
	private final static String keyWrapper = "Wrapper:";
	private final static String keyColor = "Color:";
	private final static String keyStrength = "Strength:";
	private final static String keyShape = "Shape:";
	private final static String keyRating = "Average Member Rating:";
	private final static String keyNotes = "Notes:";

	/**
	 * Adds every attribute value of each element child of the first element whose name attribute
	 * is cigar_brand, so all attributes count, not only one per child. Text nodes between children
	 * are skipped, and the set drops duplicates and keeps no order. If the page has no such
	 * element, get(0) throws IndexOutOfBoundsException.
	 */
	public static HashSet<String> parseBrandsList(String html) {
		Document doc = URLUtils.getDocumentFromHTML(html);
		HashSet<String> brands = new HashSet<String>();

		Elements elements = doc.getAllElements();
		Element elRoot = elements.get(0);
		Elements elManfListTable = elRoot.getElementsByAttributeValue("name",
				"cigar_brand");
		Element elManfListTableMainElement = elManfListTable.get(0);
		for (Node nodeEvent : elManfListTableMainElement.childNodes()) {
			if (nodeEvent instanceof Element) {
				Element brand = (Element) nodeEvent;
				for (Attribute attribute : brand.attributes()) {
					brands.add(attribute.getValue());
				}
			}
		}
		return brands;
	}

	/**
	 * Only rows with exactly nine cells whose first cell is not the header text Cigar are parsed.
	 * Each row is built into an HBItem, but only its lookup id is used: the item stored under that
	 * id is fetched and, if found, added keyed by its own id, so rows for cigars not yet in the
	 * database are dropped and repeated rows collapse into one entry.
	 */
	public static HashMap<Integer, MasterItem> getMasterItemsFromHTML(DatabaseAccessGlobal dbSupport, MasterBrand masterBrand, String html) throws ExceptionSmokeBasic {
		HashMap<Integer, MasterItem> cigars = new HashMap<Integer, MasterItem>();
		Document doc = URLUtils.getDocumentFromHTML(html);
		Elements table = doc.getElementsByClass("bbstable");
		Elements rows = table.select("tr");
		if (rows.size() == 1) {
			System.err.println("BRAND: " + masterBrand.getBrandName() + " - NO CIGARS");
            CigarCreator.updateErrorBrandsList(masterBrand.getBrandName());
		} else {
			for (Element row : rows) {
				Elements cells = row.select("td");
				if (cells.size() == 9 && !cells.get(0).text().equals("Cigar")) {
					String name = null;
					int lookupId = 0;
					double length = 0;
					int ringGauge = 0;
					LinkedList<Integer> country = new LinkedList<>();
					LinkedList<Integer> filler = new LinkedList<>();
					LinkedList<Integer> binder = new LinkedList<>();
					LinkedList<Integer> wrapper = new LinkedList<>();
					String color = null;
					String strength = null;
					String shape = null;
					double rating = 0;
					// The href is relative, so the base path is prefixed before URL can split off
					// the query. For a query of action=showcig&cigar_id=123&x=1, removing the
					// prefix leaves 123&x=1, the index of the next & is 3, and Utils.stringShorten
					// cuts there before parsing.
					if (cells.get(0).hasText()) {
						Element elName = cells.get(0);
						name = elName.text();
						Element elLink = elName.child(0);
						String link = elLink.attr("href");
						link = "http://cigargeeks.com/cigardb/" + link;
						try {
							URL url = new URL(link);
							String query = url.getQuery();
							query = query.replace("action=showcig&cigar_id=", "");
							int index = query.indexOf("&");
							// A non-numeric id throws NumberFormatException out of the method,
							// since only MalformedURLException is caught; a caught one leaves
							// lookupId at 0.
							lookupId = Integer.parseInt(Utils.stringShorten(query,index));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
					// Empty cells keep the zero defaults; a non-numeric length or gauge throws
					// NumberFormatException and ends the whole page.
					if (cells.get(1).hasText()) length = Double.parseDouble(cells.get(1).text());
					if (cells.get(2).hasText()) ringGauge = Integer.parseInt(cells.get(2).text());
					// Each slash-separated country name becomes one id, in order, so
					// Nicaragua/Honduras gives a two-element list.
					if (cells.get(3).hasText()) {
						String[] parts = cells.get(3).text().split("/");
						for (int i = 0; i < parts.length; i++) {
							country.add(SMoKEMetaData.getCountryId(parts[i]));
						}
					}
					if (cells.get(4).hasText()) {
						String[] parts = cells.get(4).text().split("/");
						for (int i = 0; i < parts.length; i++) {
							filler.add(SMoKEMetaData.getCountryId(parts[i]));
						}
					}
                    // The sixth cell fills the wrapper list; the binder list is passed to HBItem
                    // as null, and the ninth cell is not read.
                    if (cells.get(5).hasText()) {
                        String[] parts = cells.get(5).text().split("/");
                        for (int i = 0; i < parts.length; i++) {
                            wrapper.add(SMoKEMetaData.getCountryId(parts[i]));
                        }
                     }
					if (cells.get(6).hasText()) color = cells.get(6).text();
					if (cells.get(7).hasText()) strength = cells.get(7).text();

					int colorId = 0;
					int strengthId = 0;
					// Colour and strength are matched by their exact display text; an unknown
					// value is logged and its id stays 0.
					if (null != color) {
						CigarColor cigarColor = SMoKEMetaData.getColorsString().get(color);
						if (cigarColor != null) {
							colorId = cigarColor.getId();
						} else {
							LOGGER.info("Couldn't find color in database. Color=" + color);
						}
					}
					if (null != strength) {
						CigarStrength cigarStrength = SMoKEMetaData.getStrengthsString().get(strength);
						if (cigarStrength != null) {
							strengthId = cigarStrength.getId();
						} else {
							LOGGER.info("Couldn't find strength in database. Strength=" + strength);
						}
					}
                    HBItem cigar = new HBItem(true, lookupId, 1, name, length, ringGauge, country, filler, null, wrapper, colorId, strengthId, SmokeUtils.createReceiptName(name));
					MasterItem masterItem = dbSupport.masterItemGetByLookupId(cigar.getLookupId()); 
					if (masterItem != null) {
					    cigars.put(masterItem.getId(), masterItem);
					}
				}
			}
		}
		return cigars;
	}
	
	/**
	 * Uses the same row filter and id extraction as getMasterItemsFromHTML but needs no database.
	 * The list keeps page order and any duplicates, and a row whose link cannot be parsed adds
	 * nothing.
	 */
	public static ArrayList<Integer> parseCigarListForCigarIds(String brand, String html) {
		ArrayList<Integer> cigarIds = new ArrayList<Integer>();
		Document doc = URLUtils.getDocumentFromHTML(html);
		Elements table = doc.getElementsByClass("bbstable");
		Elements rows = table.select("tr");
		if (rows.size() == 1) {
			System.err.println("BRAND: " + brand + " - NO CIGARS");
            CigarCreator.updateErrorBrandsList(brand);
		} else {
			for (Element row : rows) {
				Elements cells = row.select("td");
				if (cells.size() == 9 && !cells.get(0).text().equals("Cigar")) {
					int id = 0;
					if (cells.get(0).hasText()) {
						Element elName = cells.get(0);
						Element elLink = elName.child(0);
						String link = elLink.attr("href");
						link = "http://cigargeeks.com/cigardb/" + link;
						try {
							URL url = new URL(link);
							String query = url.getQuery();
							query = query.replace("action=showcig&cigar_id=", "");
							int index = query.indexOf("&");
							id = Integer.parseInt(Utils.stringShorten(query,index));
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
