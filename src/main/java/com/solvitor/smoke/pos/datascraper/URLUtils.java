package com.solvitor.smoke.pos.datascraper;

import com.solvitor.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Loads HTML into jsoup Documents from files, strings or URLs.
 */
public class URLUtils {

	public static final String BASE_URL_BRAND = "http://cigargeeks.com/cigardb/default.asp?action=srchrslt&cigar_brand=";
	
	public static String loadHTMLFromFile(String filename) throws IOException {
		File file = new File(filename);
		return loadHTMLFromFile(file);
	}
	
	public static String loadHTMLFromFile(File file) throws IOException {
		Document doc = Jsoup.parse(file, "UTF-8");
		return doc.html();
	}
	
	public static Document getDocumentFromHTML(String html) {
		return Jsoup.parse(html);
	}
	
	public static Document getDocumentFromURL(String url) throws IOException {
		return Jsoup.connect(url).get();
	}

	
    /**
     * Reads with the platform default charset and appends a newline after each line. A malformed
     * URL or a read error is thrown to the caller as an IOException.
     */
    public static Document getDocumentFromURL2(String urlString) throws IOException {
        URL url;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            url = new URL(urlString);
            is = url.openStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line+Utils.NEWLINE);
            }
        } catch (MalformedURLException mue) {
             mue.printStackTrace();
             throw mue;
        } catch (IOException ioe) {
             ioe.printStackTrace();
             throw ioe;
        } finally {
            try {
                // Close errors are ignored so that the content already read is still parsed.
                if (is != null) is.close();
            } catch (IOException ioe) {
            	
            }
        }
        return getDocumentFromHTML(sb.toString());
    }

	
}
