/*
 * Downloads the brand index and each brand's result pages to local HTML files and works out how
 * many pages a brand has. fetchBrandPages drives the per-brand download: it clears the brand's
 * folder, saves page 1 through downloadBrandPage, reads the page count from that page with
 * getLastPage and then fetches the remaining pages. Brands whose count cannot be used are appended
 * to text lists under ScraperConstants.FILE_ROOT for manual follow-up. The class also offers
 * helpers to tidy brand and cigar names and to split a URL query into a map.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
    
    private static final String LAST_PAGE_LINK  = "Last >>";
    private static final String LAST = "Jump to page:";
    private static final String DELETE_ALL_COOKIES = "(Delete all cookies set by this site)";

    /**
     * Page count 65 is fixed in the loop; each page is saved as its number plus .html, while the
     * first-page-only mode writes brands.html. A failed page is printed and the loop goes on to
     * the next one.
     */
    public static void fetchBrandListPages(boolean onlyNeedFirstPage) {
        File parentFile = new File(ScraperConstants.BRAND_LIST_FOLDER);
        parentFile.mkdirs();
        if (onlyNeedFirstPage) {
            try {
                Document doc = URLUtils.getDocumentFromURL(ScraperConstants.URL_ROOT + 1);
                Utils.writeString(new File(parentFile, "brands.html"), doc.html());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 1; i <= 65; i++) {
                try {
                    Document doc = URLUtils.getDocumentFromURL(ScraperConstants.URL_ROOT + i);
                    Utils.writeString(new File(parentFile, i + ".html"), doc.html());
                    LOGGER.info(i + "/65 retrieved");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same logic as Parser.parseBrandsList: all attribute values of the children of the
     * cigar_brand element, duplicates dropped.
     */
    public static HashSet<String> parseBrandsList(String html) {
        Document doc = URLUtils.getDocumentFromHTML(html);
        HashSet<String> brands = new HashSet<String>();

        Elements elements = doc.getAllElements();
        Element elRoot = elements.get(0);
        Elements elManfListTable = elRoot.getElementsByAttributeValue("name", "cigar_brand");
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
     * Returns a new sorted list and leaves the argument unchanged. Empty names and the fixed
     * ignore entries are dropped, and the LinkedHashSet removes duplicates before the
     * case-sensitive natural sort.
     */
    public static ArrayList<String> cleanBrands(ArrayList<String> brandsList) {
        LinkedHashSet<String> brandsToIgnore = new LinkedHashSet<>();
        brandsToIgnore.add("Hookah");
        brandsToIgnore.add("Studio Tabac (See Oliva/ Studio Tabac)");
        brandsToIgnore.add("Nub (See Oliva/ Studio Tabac)");
        brandsToIgnore.add("Gilberto Oliva (See Oliva/ Studio Tabac)");
        brandsToIgnore.add("Cain (See Oliva/ Studio Tabac)");

        LinkedHashSet<String> brands = new LinkedHashSet<>();
        for (String brand : brandsList) {
            if (brand.length() > 0) {
                if (!brandsToIgnore.contains(brand)) {
                    brands.add(brand);
                }
            }
        }
        brandsList = new ArrayList<String>();
        for (String brand : brands) {
            brandsList.add(brand);
        }
        Collections.sort(brandsList);
        return brandsList;

    }

    public void cleanCigarNamesX() {

    }
    
    /**
     * Matches the brand plus a space case-insensitively, then strips brand.length() + 1
     * characters, so brand Oliva turns OLIVA Serie V into Serie V. Returns whether the name was
     * changed.
     */
    public static boolean removeBrandNameFromCigarName(String brand, MasterItem c) {
        if (c.getName().toLowerCase().startsWith(brand.toLowerCase() + " ")) {
            String cName = c.getName();
            cName = cName.substring(brand.length() + 1);
            c.setName(cName);
            return true;
        }
        return false;
    }

    /**
     * Brands without a master brand are skipped and not counted. The return value is true once any
     * brand reaches a page count of one or more; it is never reset, so later failures do not clear
     * it.
     */
    public static boolean fetchBrandPages(LinkedHashMap<Integer, BrandInfo> masterBrands) {
        boolean success = false;
        int count = 1;
        // At 0 every brand is processed, since count starts at 1; a higher value skips brands
        // whose position is below it.
        int numberToStartWith = 0;
        for (BrandInfo bi : masterBrands.values()) {
            if (bi.getMasterBrand() != null) {
                if (count >= numberToStartWith) {
                    int lastPage = 0;
                    File folder = bi.getDownloadFolder();
                    folder.mkdirs();
                    // Emptying the folder first keeps earlier timestamped downloads from mixing
                    // with the new ones.
                    for (File file : folder.listFiles()) {
                        file.delete();
                    }
                    LOGGER.info(folder.getAbsolutePath());
                    lastPage = downloadBrandPage(bi, folder, 1);
                    // A count of 0 comes from an empty page-number string in getLastPage and sends
                    // the brand to the big-brands list; -1 comes from a failed download and sends
                    // it to the error list.
                    if (lastPage == 1) {
                        success = true;
                    } else if (lastPage > 1) {
                        // The counts returned for pages 2 onward are ignored.
                        for (int i = 2; i <= lastPage; i++) {
                            downloadBrandPage(bi, folder, i);
                        }
                        success = true;
                    } else if (lastPage == 0) {
                        LOGGER.info("Brand has too many pages. Please manually add the number of pages to the "+ ScraperConstants.FILE_ROOT + "bigBrands.txt file. Brand = " + bi.getMasterBrand().getBrandName());
                        updateBigBrandsList(bi.getMasterBrand().getBrandName());
                    } else if (lastPage == -1) {
                        LOGGER.info("Not sure what happened with this brand, but it needs reprocessed. Brand = " + bi.getMasterBrand().getBrandName());
                        updateErrorBrandsList(bi.getMasterBrand().getBrandName());
                    }
                }
                LOGGER.info((count++) + "/" + masterBrands.size() + " retrieved");
            }
        }
        return success;
    }

    public static void updateBigBrandsList(String brand) {
        // The ,x suffix marks where a page count is to be typed in by hand, as the log message in
        // fetchBrandPages asks.
        updateList(brand + ",x", ScraperConstants.FILENAME_BIG_BRANDS);
    }

    public static void updateErrorBrandsList(String brand) {
        updateList(brand, ScraperConstants.FILENAME_ERROR_BRANDS);
    }

    /**
     * Loads the whole file, appends one line and writes every line back, so the file grows by one
     * entry per call, duplicates included.
     */
    public static void updateList(String brand, String filename) {
        ArrayList<String> list = Utils.loadFileToArray(filename);
        list.add(brand);
        Utils.writeCollection(filename, list);
    }


    /**
     * Estimates the page count from the "Jump to page:" text, counting two characters per page,
     * e.g. "1 2 3 4" has length 7 and gives 4. Estimates above nine use the "Last >>" link
     * instead.
     */
    public static int getLastPage(Document doc) {
        int lastPage = 1;
        String body = doc.body().text();
        if (body.contains(LAST)) {
            int sIndex = body.indexOf(LAST);
            int eIndex = body.indexOf(DELETE_ALL_COOKIES);
            // Takes the text after the label and its following space up to the character before
            // the cookie notice. If the notice is absent, eIndex is -1 and substring throws.
            String lastPageString = body.substring(sIndex + LAST.length() + 1, eIndex - 1);
            lastPage = (lastPageString.length() + 1) / 2;
            // Two-digit page numbers take three characters each, so past nine the two-character
            // estimate no longer holds.
            if (lastPage > 9) {
              return    getLastPageForLargeBrands(doc);
            }
        }
        return lastPage;
    }

    /**
     * Scans every link and reads the page parameter of each one whose text is exactly Last >>, so
     * the last such link wins; with none, 1 is returned.
     */
    public static int getLastPageForLargeBrands(Document doc) {
        int lastPage = 1;
        try {
            Elements links = doc.select("a[href]");

        for ( Element link : links) {
          if (link.text().equals(LAST_PAGE_LINK)) {
              String linkURL = "http://http://cigargeeks.com" + link.attr("href");
              Map <String, String> params = splitQuery(new URL(linkURL));
              String pageNumberString = params.get("page");
              // A link without a page parameter passes null to parseInt, whose
              // NumberFormatException is not caught here.
              lastPage =  Integer.parseInt(pageNumberString);
          }
        }
    } catch (IOException e) {
        e.printStackTrace();
    }
        return lastPage;
    }


/**
 * Splits the query at each & and each pair at its first =, then URL-decodes both sides, so
 * cigar_brand=A%20B&page=3 gives cigar_brand mapped to A B and page to 3. A later duplicate key
 * overwrites the earlier value, and a pair without = makes substring throw.
 */
public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
    String query = url.getQuery();
    String[] pairs = query.split("&");
    for (String pair : pairs) {
        int idx = pair.indexOf("=");
        String pairIDX = pair.substring(0, idx);
        String pairIDXplus1 = pair.substring(idx + 1);
        LOGGER.info("pairIDX  = " + pairIDX);
        LOGGER.info("pairIDXplus1  = " + pairIDXplus1);
        query_pairs.put(URLDecoder.decode(pairIDX, "UTF-8"), URLDecoder.decode(pairIDXplus1, "UTF-8"));
    }
    return query_pairs;
}

    /**
     * Returns the page count read from the fetched page, or -1 when the download throws
     * IOException, which fetchBrandPages treats as a brand to reprocess.
     */
    public static final int downloadBrandPage(BrandInfo brandInfo, File folder, int pageNumber) {
        String pageURL = brandInfo.getUrl() + "&page=" +  pageNumber;
        try {
            Document doc = URLUtils.getDocumentFromURL2(pageURL);
            LOGGER.info("Retrieving Page " + pageNumber + " for " + brandInfo.getLookupName() + "...  URL= " + pageURL );
            // The current time in milliseconds in the name keeps files from separate downloads of
            // the same page from overwriting each other.
            Utils.writeString(new File(folder.getAbsolutePath() + "/" + brandInfo.getFileName() + "_" + System.currentTimeMillis() + "_" + pageNumber + ".html"), doc.html());
            return getLastPage(doc);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

}
