package com.solvitor.smoke.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class produces a record of the results of running a command line command.
 * The return code determines success or failure, and then the standard out and
 * standard error of the command are stored in lists.
 *
 */
public class CommandLineResults {
	
	private static final Logger LOGGER = LogManager.getLogger();

	private boolean success = false;
	private LinkedList<String> stdOut = new LinkedList<String>();
	private LinkedList<String> stdErr = new LinkedList<String>();

	/**
	 * @param success 
	 * 	  	  Whether we got the desired return code from the command
	 * @param stdOutBR
	 *        BufferedReader that contains text of standard out of the command
	 * @param stdErrBR
	 *        BufferedReader that contains text of standard error of the command
	 */
	public CommandLineResults(boolean success, BufferedReader stdOutBR, BufferedReader stdErrBR) {
		// Standard out is read to the end before standard error.
		this.success = success;
		if (stdOutBR != null) {
			try {
				String s = null;
				while ((s = stdOutBR.readLine()) != null) {
					stdOut.add(s);
				}
			} catch (IOException e) {
				e.printStackTrace();				
			}
		}
		if (stdErrBR != null) {
			try {
				String s = null;
				LOGGER.info("Here is the standard error of the command (if any):\n");
				while ((s = stdErrBR.readLine()) != null) {
					stdErr.add(s);
				}
			} catch (IOException e) {
				e.printStackTrace();				
			}			
		}
	}

	public boolean isSuccess() { return success; }
	/**
	 * These return the stored lists themselves, so changes made by callers change this record.
	 */
	public LinkedList<String> getStdOut() { return stdOut; }
	public LinkedList<String> getStdErr() { return stdErr; }
	
}
