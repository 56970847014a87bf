/*
 * Declares an empty class in the scraper archives package, with no members.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper.archives;

public class Fetcher {

}
