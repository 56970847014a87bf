/*
 * Declares an empty class with no fields or methods.
 */
package com.solvitor.smoke.dataScraper.old;

public class CigarDataScraper {

}
