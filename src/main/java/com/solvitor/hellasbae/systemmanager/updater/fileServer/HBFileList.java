/*
 * Collects remote entry names split into folders and files, in insertion order and with duplicates
 * kept; the SFTP listing fills it.
 */
package com.solvitor.hellasbae.systemmanager.updater.fileServer;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Class for holding a simple file/folder file list.
 */
public class HBFileList {

	private LinkedList<String> folders = new LinkedList<>();
	private LinkedList<String> files = new LinkedList<>();

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Returns the backing list itself, so changes made through it alter this object.
	 */
	public LinkedList<String> getFolders() {
		return folders;
	}

	public void addFolder(String folder) {
		folders.add(folder);
	}

	public LinkedList<String> getFiles() {
		return files;
	}

	public void addFile(String file) {
		files.add(file);
	}

	/**
	 * Logs a count header and then one line per name for each selected group; with both flags
	 * false nothing is logged.
	 */
	public void print(boolean printFolders, boolean printFiles) {
		if (printFolders) {
			LOGGER.info("FOLDERS [" + folders.size() + "]");
			for (String folder : folders) {
				LOGGER.info(folder);
			}
		}
		if (printFiles) {
			LOGGER.info("FILES [" + files.size() + "]");
			for (String file : files) {
				LOGGER.info(file);
			}
		}
	}

}
