/*
 * Groups transaction error lines from a text file by message and logs each message with its count
 * and the transaction ids under it. Each non-blank line is cut after ")] ", split at the text
 * following "T# ", and the trailing part is parsed as an integer id.
 */
package com.peltaNix;

import com.solvitor.smoke.pos.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateTransactions {
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static void main(String[] args) {
		new UpdateTransactions();
	}
	
	public UpdateTransactions() {
		ArrayList<String> lines = Utils.loadFileToArray("c:/hellasbae/data/badtransactions.txt");
		HashMap<String, ArrayList<Integer>> map = new HashMap<>(); 
		for(String line : lines) {
			if(line.trim().length() > 0) {
				// If ")] " is absent, indexOf gives -1, so the cut starts at index 2 rather than
				// failing.
				String error = line.substring(line.indexOf(")] ")+3, line.length());
				int splitIndex = error.indexOf("T# ")+3;
				String errorMessage = Utils.stringShorten(error, splitIndex);
				ArrayList<Integer> ids = map.get(errorMessage);
				if(ids == null) {
					ids = new ArrayList<>();
				}
				// The id is everything after "T# "; non-numeric text throws NumberFormatException
				// and ends the run.
				ids.add(Integer.valueOf(error.substring(splitIndex)));
				map.put(errorMessage, ids);
			}
		}
		
		// Iteration order follows the HashMap, so the order of groups in the log is not defined.
		for(Map.Entry<String, ArrayList<Integer>> e : map.entrySet()) {
			LOGGER.info(e.getKey() + " - " + e.getValue().size());
			for(Integer id : e.getValue()) {
				LOGGER.info(id);
			}
		}
	}
}
