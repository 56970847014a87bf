/*
 * Scrapes a cigar catalogue site. It saves brand-list pages to local files, pulls brand names out
 * of the element named "cigar_brand", and filters and sorts those names. It then downloads each
 * brand's result pages into a folder for that brand. The page count comes from the first
 * downloaded page through getLastPage, which falls back to the page parameter of the "Last >>"
 * link when its estimate passes nine, and the remaining pages are then fetched in order. Brands
 * that cannot be paged automatically are appended to list files through updateList.
 */
package com.solvitor.smoke.pos.datascraper;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class ScraperUtils {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Link text whose href carries the final page number; read only by getLastPageForLargeBrands.
	 */
	private static final String LAST_PAGE_LINK = "Last >>";
	/**
	 * Body text before the page-number list; getLastPage reads everything from here up to
	 * DELETE_ALL_COOKIES.
	 */
	private static final String LAST = "Jump to page:";
	private static final String DELETE_ALL_COOKIES = "(Delete all cookies set by this site)";

	/**
	 * Downloads the brand list pages from the source site into the local brand list folder.
	 * When onlyNeedFirstPage is true, only the first page is retrieved; otherwise pages 1 to 65 are retrieved.
	 * @param onlyNeedFirstPage
	 */
	public static void fetchBrandListPages(boolean onlyNeedFirstPage ) {
		File parentFile = new File("C:/smoke-pos-cigar-files/brandList");
		parentFile.mkdirs();
		if (onlyNeedFirstPage) {
			try {
				Document doc = URLUtils.getDocumentFromURL("http://cigargeeks.com/cigardb/Default.asp?action=&page=1");
				Utils.writeString(new File(parentFile, "brands.html"), doc.html());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			for (int i=1; i<=65; i++) {
				try {
					Document doc = URLUtils.getDocumentFromURL("http://cigargeeks.com/cigardb/Default.asp?action=&page="+i);
					Utils.writeString(new File(parentFile, i + ".html"), doc.html());
					LOGGER.info(i+"/65 retrieved");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Collects every attribute value of each child element under the first element whose name
	 * attribute is "cigar_brand", so more than one value per child can be added. Duplicates
	 * collapse in the set, and a page without that element makes get(0) throw.
	 */
	public static HashSet<String> parseBrandsList(String html) {
		Document doc = URLUtils.getDocumentFromHTML(html);
		HashSet<String> brands = new HashSet<String>();
		
		Elements elements = doc.getAllElements();
		// The first element of getAllElements is the document root, so the search below covers the
		// whole page.
		Element elRoot = elements.get(0);
		// cigar_brand
		Elements elManfListTable = elRoot.getElementsByAttributeValue("name", "cigar_brand");
		Element elManfListTableMainElement = elManfListTable.get(0);
		
		// Text and comment nodes are skipped; only element children contribute attribute values.
		for(Node nodeEvent : elManfListTableMainElement.childNodes()) {
		    if (nodeEvent instanceof Element) {
		        Element brand = (Element) nodeEvent;
		        for(Attribute attribute : brand.attributes()) {
		        	brands.add(attribute.getValue());
		        }
		    }
		}
		return brands;
	}

	/**
	 * Returns a new list, so the caller's list is not changed. Empty names and the fixed ignore
	 * entries are dropped, and duplicates are removed keeping the first occurrence. The rest is
	 * sorted in case-sensitive String order; for example ["B", "", "a", "B", "Hookah"] becomes
	 * ["B", "a"].
	 */
	public static ArrayList<String> cleanBrands(ArrayList<String> brandsList) {
		LinkedHashSet<String> brandsToIgnore = new LinkedHashSet<String>();
		brandsToIgnore.add("Hookah");
		brandsToIgnore.add("Studio Tabac (See Oliva/ Studio Tabac)");
		brandsToIgnore.add("Nub (See Oliva/ Studio Tabac)");
		brandsToIgnore.add("Gilberto Oliva (See Oliva/ Studio Tabac)");
		brandsToIgnore.add("Cain (See Oliva/ Studio Tabac)");
		
		
		LinkedHashSet<String> brands = new LinkedHashSet<String>();
		for (String brand : brandsList) {
			if ((brand.length() > 0) && (!brandsToIgnore.contains(brand))) {
				brands.add(brand);
			}
		}
		
		brandsList = new ArrayList<String>();
		for (String brand : brands) {
			brandsList.add(brand);
		}
		Collections.sort(brandsList);
		return brandsList;
	}
	
	/**
	 * Removes the brand name from the begining of the cigar name.
	 * 
	 */
	public void cleanCigarNames() {
		// Loads every brand, then that brand's items, and writes back only the items whose names
		// actually changed.
		DatabaseAccessLocal db = SmokeUtils.getDB();
		HashMap<Integer, Brand> brands = db.brandsGet(false);
		for (Map.Entry<Integer, Brand> entry : brands.entrySet()) {
			LinkedHashMap<Integer, HBItem> cigars = db.itemsLoad(null, entry.getKey(), false, null, null, false);
			String brand = entry.getValue().getName();
			for (HBItem cigar : cigars.values()) {
				boolean newName = removeBrandNameFromCigarName(brand, cigar);
				if (newName) {					
					cigar.updateOrInsert(db);
				}
			}
		}
	}

	/**
	 * Matches the brand case-insensitively and requires a following space, then cuts brand length
	 * + 1 characters. For example "Cohiba" turns "COHIBA Robusto" into "Robusto", while a name
	 * equal to the brand alone is left unchanged and false is returned.
	 */
	public static boolean removeBrandNameFromCigarName(String brand, HBItem c) {
		if (c.getName().toLowerCase().startsWith(brand.toLowerCase()+" ")) {
			String cName = c.getName();
			cName = cName.substring(brand.length()+1); // remove the brand name from the start of the cigar name.
			c.setName(cName);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Each BrandInfo is added before any download, so it is returned even when its pages fail. The
	 * progress count advances only for non-empty names, but the total logged is brands.size()
	 * including empty ones.
	 */
	public static LinkedList<BrandInfo> fetchBrandPages(ArrayList<String> brands) {
		LinkedList<BrandInfo> brandInfos = new LinkedList<BrandInfo>();
		int count = 1;
		for (String brand : brands) {
			if (brand.length() > 0) {
				int lastPage = 0;
				try {
					BrandInfo bi = new BrandInfo(brand);
					brandInfos.add(bi);
					File folder = new File("C:/smoke-pos-cigar-files//brands/" + bi.getFileName()+"/");
					folder.mkdirs();
					// Old files are deleted first, because page files carry a timestamp in their
					// names and would otherwise pile up beside the new ones.
					for (File file : folder.listFiles()) {
						file.delete();
					}
					LOGGER.info(folder.getAbsolutePath());
					
					lastPage = downloadBrandPage(bi, folder, 1);
					
					// A result of 1 means the single page is already saved; the results of the
					// later page downloads are ignored.
					if (lastPage > 1) {
						for (int i=2; i<=lastPage; i++) {
							downloadBrandPage(bi, folder, i);
						}
					} else if (lastPage == 0) {
						// not auto retrievable
						LOGGER.info("Brand has too many pages. Please manually add the number of pages to the C:/smoke-pos-cigar-files/bigBrands.txt file. Brand = " + brand);
						updateBigBrandsList(brand);
					} else if (lastPage == -1) {
						// error, could try again
						LOGGER.info("Not sure what happened with this brand, but it needs reprocessed. Brand = " + brand);
						updateErrorBrandsList(brand);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ExceptionSmokeBasic e) {
					e.printStackTrace();
				}

				LOGGER.info((count++)+"/"+brands.size()+" retrieved");
			}
		}
		return brandInfos;
	}

	public static void updateBigBrandsList(String brand) {
		updateList(brand+",x", "C:/smoke-pos-cigar-files/brandListbigBrands.txt");
	}
	public static void updateErrorBrandsList(String brand) {
		updateList(brand, "C:/smoke-pos-cigar-files/brandListerrBrands.txt");
	}
	
	/**
	 * Reads the whole file, appends one line and rewrites it, with no duplicate check, so a brand
	 * reported twice is listed twice.
	 */
	public static void updateList(String brand, String filename) {
		ArrayList<String> list = Utils.loadFileToArray(filename);
		list.add(brand);
		Utils.writeCollection(filename, list);
	}
	
	/**
	 * The count is guessed from the text between "Jump to page:" and the cookie text, at about two
	 * characters per page. For "1 2 3 4" that is (7 + 1) / 2 = 4 pages. If the cookie text is missing,
	 * the substring throws.
	 */
	public static int getLastPage(Document doc) {
		int lastPage = 1;
		String body = doc.body().text();
		
		if(body.contains(LAST)) {
			int sIndex = body.indexOf(LAST);
			int eIndex = body.indexOf(DELETE_ALL_COOKIES);
			// Skips the character after the marker and the one before the cookie text, leaving
			// only the page list.
			String lastPageString = body.substring(sIndex+LAST.length()+1, eIndex-1);
			lastPage = (lastPageString.length()+1)/2;
			// The length estimate assumes single-digit page numbers, so past nine the page count
			// is read from the link instead.
			if (lastPage > 9) {
				// could be 0 or multiple digits.
				return getLastPageForLargeBrands(doc);
			}
		}
		return lastPage;
	}
	
	/**
	 * Scans every link and keeps the page parameter of the last one whose text is "Last >>". If no
	 * such link exists it returns 1, and URL or decoding errors are printed and also give 1.
	 */
	public static int getLastPageForLargeBrands(Document doc) {
		int lastPage = 1;
		
		try {
			Elements links = doc.select("a[href]");  
			
			for (Element link : links) {
				if (link.text().equals(LAST_PAGE_LINK)) {
					String linkURL = "http://http://cigargeeks.com"+link.attr("href");
					Map<String, String> params = splitQuery(new URL(linkURL));
				    String pageNumberString = params.get("page");
				    lastPage = Integer.parseInt(pageNumberString);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return lastPage;
	}
	
	/**
	 * Splits the query on "&" and each pair at its first "=", decoding both sides as UTF-8;
	 * "action=x&page=12" gives {action=x, page=12}. A later repeat of a key overwrites the value
	 * but keeps the key's first position, and a pair without "=" throws
	 * StringIndexOutOfBoundsException.
	 */
	public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    String query = url.getQuery();
	    String[] pairs = query.split("&");
	    for (String pair : pairs) {
	        int idx = pair.indexOf("=");
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }
	    return query_pairs;
	}

	/**
	 * Fetches the brand URL with "&page=N" appended and saves it as fileName_<millis>_N.html. It
	 * returns getLastPage of that page, or -1 when the fetch fails.
	 */
	public static final int downloadBrandPage(BrandInfo brandInfo, File folder, int pageNumber) {
		String pageURL = brandInfo.getUrl()+"&page="+pageNumber;
		
		try {
			Document doc = URLUtils.getDocumentFromURL2(pageURL);
			LOGGER.info("Retrieving Page "+pageNumber+" for "+brandInfo.getLookupName()+"...  URL= "+pageURL);
			
			Utils.writeString(new File(folder.getAbsolutePath()+"/"+brandInfo.getFileName()+"_"+System.currentTimeMillis()+"_"+pageNumber+".html"), doc.html());
			
			return getLastPage(doc);
		} catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		}
	}
}
