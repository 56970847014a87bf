/*
 * Declares a class body that contains nothing.
 */
package com.solvitor.smoke.dataScraperOLD;

public class Fetcher {

}
