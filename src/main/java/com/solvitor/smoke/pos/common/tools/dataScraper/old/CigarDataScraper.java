package com.solvitor.smoke.pos.common.tools.dataScraper.old;

/**
 * Holds no members.
 */
public class CigarDataScraper {
	
}
