/*
 * Counts lines and files in a source tree and records the totals in a semicolon-separated file,
 * one row per date, then writes a summary file. The constructor picks the root and runs the whole
 * count, so creating an instance starts everything. countSourceCode writes the dated row first and
 * then calls buildLOCSummary, which rereads that file, so the summary always includes the newest
 * row.
 */
package com.solvitor.smoke.pos.common.tools;

import com.google.common.collect.Iterables;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LOC {

	private static final Logger LOGGER = LogManager.getLogger();

	public static void main(String[] args) {
		new LOC();
	}

	private File fLOC = new File("C:\\SolvitorBAEcode\\SolvitorBAE_LOC.csv");
	private File fLOCSummary = new File("C:\\SolvitorBAEcode\\SolvitorBAE_LOC_Summary.csv");

	private File root = null;
	public LOC() {
		root = new File("C:\\HellasBAEcode\\src\\main\\java");
		Integer stationId = SmokeUtils.getStationId();
		// A station id of -2 switches to the second root path.
		if(stationId != null && stationId.intValue() == -2) {
			root = new File("C:\\HellasBAE_code\\src\\main\\java");
		}
		countSourceCode();
	}

	/**
	 * Rows are keyed by the text before the first semicolon. The header has no semicolon, so it is
	 * keyed by itself and stays first. Rerunning on the same date replaces that date's row in
	 * place, because a LinkedHashMap keeps a key's original position when it is put again.
	 */
	private void countSourceCode() {
		if (!fLOC.exists()) {
			Utils.writeString(fLOC.getAbsolutePath(), "DATE,LOC,CLASS_COUNT");
		}
		ArrayList<String> contents = Utils.loadFileToArray(fLOC);
		LinkedHashMap<String,String> map = new LinkedHashMap<>();
		for (String s : contents) {
			String[] split = s.split(";");
			String date = split[0];
			map.put(date, s);
		}

		if (root.exists()) {
			int loc = 0;
			// Summing countLines over the root's children gives the same total as calling
			// countLines on the root.
			for (File f : root.listFiles()) {
				loc += countLines(f);
			}
			int fileCount = countFiles(root);
			LOGGER.info("LOC = " + loc);
			LOGGER.info("CLASS COUNT = " + fileCount);

			String date = Constants.TIME_FORMAT_FULL_DATE.format(System.currentTimeMillis());
			String s = date + ";" + loc + ";" + fileCount;
			map.put(date, s);
			Utils.writeCollection(fLOC.getAbsolutePath(), map.values());
			LOGGER.info("FILE UPDATED: " + fLOC.getAbsolutePath());
			buildLOCSummary();
		} else {
			System.err.println("COULD NOT FIND SOURCE CODE.");
		}
	}

	/**
	 * Groups rows by their first seven characters and keeps, for each group, the row whose day
	 * number from index 8 onward is smallest. A day that fails to parse leaves the group's earlier
	 * choice. The last row in the file then replaces its group's choice, so the newest group shows
	 * its latest row. The summary is written without a header.
	 */
	private void buildLOCSummary() {
		if (!fLOC.exists()) {
			Utils.writeString(fLOC.getAbsolutePath(), "DATE,LOC,CLASS_COUNT");
		}
		ArrayList<String> contents = Utils.loadFileToArray(fLOC);
		// Drops the header line, which is the first line of the file.
		contents.remove(0);
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		LinkedHashMap<String,String> mapSummary = new LinkedHashMap<>();
		for (String s : contents) {
			String[] split = s.split(";");
			String date = split[0];
			map.put(date, s);
		}

		for (Map.Entry<String, String> e : map.entrySet()) {
			String date = e.getKey();
			String key = date.substring(0, 7);
			String day = date.substring(8);
			String lowestDate = mapSummary.get(key);
			if (lowestDate == null) {
				mapSummary.put(key, date);
			} else {
				try {
					Integer lowestDay = Integer.parseInt(lowestDate.substring(8));
					Integer compareDay = Integer.parseInt(day);
					if (compareDay.intValue() < lowestDay.intValue()) {
						mapSummary.put(key, date);
					}
				} catch (NumberFormatException ex) {
				}
			}
		}
		// overwrite final day
		String date = Iterables.getLast(map.keySet());
		// Replaces the choice for the last row's group with that row's own date.
		String key = date.substring(0, 7);
		mapSummary.put(key, date);

		// get final entries
		LinkedList<String> lowestDays = new LinkedList<>();
		for (Map.Entry<String, String> e : mapSummary.entrySet()) {
			String s = map.get(e.getValue());
			lowestDays.add(s);
		}
		Utils.writeCollection(fLOCSummary.getAbsolutePath(), lowestDays);
	}

	/**
	 * Counts every line of every file, blank lines included. A file that cannot be read adds zero
	 * after its stack trace is printed.
	 */
	private int countLines(File fileOrDir) {
		int count = 0;
		if (fileOrDir.isFile()) {
			try {
				count += count(fileOrDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			for (File f : fileOrDir.listFiles()) {
				count += countLines(f);
			}
		}
		return count;
	}

	/**
	 * Counts every regular file, whatever its extension.
	 */
	private int countFiles(File fileOrDir) {
		int count = 0;
		if (fileOrDir.isFile()) {
			count++;
		} else {
			for (File f : fileOrDir.listFiles()) {
				count += countFiles(f);
			}
		}
		return count;
	}

	private int count(File f) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(f.getAbsolutePath()));
		int lines = 0;
		while (reader.readLine() != null) {
			lines++;
		}
		reader.close();
		return lines;
	}
}
