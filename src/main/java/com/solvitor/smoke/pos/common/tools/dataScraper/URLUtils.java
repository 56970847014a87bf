/*
 * Wraps Jsoup so the scraper can get a parsed Document from a string, a local file or a URL.
 * getDocumentFromURL lets Jsoup fetch the page, while getDocumentFromURL2 reads the raw stream
 * through java.net.URL and parses the joined text with getDocumentFromHTML.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import com.solvitor.smoke.pos.common.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class URLUtils {

    public static final String BASE_URL_BRAND = "http://cigargeeks.com/cigardb/default.asp?action=srchrslt&cigar_brand=";
    
    
    
    public static String loadHTMLFromFile(String filename) throws IOException {
        File file = new File(filename);
        return loadHTMLFromFile(file);
    }
    
    /**
     * Parses the file as UTF-8 and returns Jsoup's re-serialised markup, so the text may differ
     * from the raw file contents.
     */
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
     * Reads the URL line by line with the platform default charset. A malformed URL or a read
     * error is printed and thrown to the caller.
     */
    public static Document getDocumentFromURL2(String urlString) throws IOException { 
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            is = url.openStream();  // throws an IOException
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
              
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so Utils.NEWLINE is added back to keep the
                // lines apart.
                sb.append(line + Utils.NEWLINE);
            }
           
        } catch (MalformedURLException mue) {
             mue.printStackTrace();
             throw mue;
        } catch (IOException ioe) {
             ioe.printStackTrace();
             throw ioe;
        } finally {
            // The stream is closed whether reading succeeded or was rethrown; an error while
            // closing is ignored so it cannot replace the original exception.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }
        }
        return getDocumentFromHTML(sb.toString());
    }
}
