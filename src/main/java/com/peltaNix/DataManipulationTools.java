package com.peltaNix;

import com.solvitor.smoke.pos.common.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class is used for quick one-off items like merging files to get needed
 * data from different sources. Purpose is to build required output files.
 */
public class DataManipulationTools {

	/**
	 * Merges a customer export with a loyalty points export, keyed by phone number, and writes one
	 * CSV row per account.
	 */
	public static void mergeTwoFiles() {
		File f = new File("C:\\Users\\Dev User\\Desktop\\delete me\\shopa\\shopacustomers-20230731-190354.csv");
		LinkedList<String[]> lines = Utils.loadCSV(f, 20);
		// Drops the header row.
		lines.remove(0);
		HashMap<String, AccountForManipulation> map = new HashMap<>();
		for (String[] line : lines) {
			AccountForManipulation a = new AccountForManipulation(line);
			// Short rows give a null phone number, so they all share the null key and only the
			// last is kept.
			map.put(a.getPn(), a);
		}
		/* Process the other file. */
		File f1 = new File("C:\\Users\\Dev User\\Desktop\\delete me\\shopa\\loyalty-points-export (6).csv");
		LinkedList<String[]> linesLoyalty = Utils.loadCSV(f1, 20);
		linesLoyalty.remove(0);
		for (String[] line : linesLoyalty) {
			// Loyalty phone numbers are used as keys without cleaning, so they match only when
			// already in the 10-digit form.
			String pn = line[0];
			String lp = line[1];
			if (pn != null) {
				AccountForManipulation a = map.get(pn);
				if (a == null)
					a = new AccountForManipulation(pn);
				a.setPoints(lp);
				map.put(pn, a);
			}
		}
		for (AccountForManipulation a : map.values())
			System.out.println(a.getPn() + " - " + a.getPoints());
		LinkedList<String> rows = new LinkedList<>();
		for (AccountForManipulation a : map.values())
			rows.add(a.getCSV());
		Utils.writeCollection("C:\\Users\\Dev User\\Desktop\\delete me\\shopa\\shopa_output.csv", rows);
	}
}
