/*
 * Captures the outcome of a command-line call. The constructor drains the output and error readers
 * into line lists, which callers then read or log with print.
 */
package com.solvitor.smoke.pos.common.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandLineResults {

	private static final Logger LOGGER = LogManager.getLogger();
	
	private boolean success = false;
	private LinkedList<String> stdOut = new LinkedList<String>();
	private LinkedList<String> stdErr = new LinkedList<String>();
	
	
	
	/**
	 * Standard output is read to its end before standard error. A null reader leaves its list
	 * empty, and an IOException stops that stream but keeps the lines already read.
	 */
	public CommandLineResults( boolean success, BufferedReader stdOutBR, BufferedReader stdErrBR ){
		this.success = success;
		if( stdOutBR != null ){
			try {
				String s = null;
				while ((s = stdOutBR.readLine()) != null) {
					stdOut.add( s );
				}
			} catch (IOException e) { e.printStackTrace(); }
		}

		if( stdErrBR != null ){
			try {
				String s = null;
				while ((s = stdErrBR.readLine()) != null) {
					stdErr.add( s );
				}
			} catch (IOException e) { e.printStackTrace(); }
		}
	}



	/**
	 * @return the success
	 */
	public boolean isSuccess(){
		return success;
	}



	/**
	 * @return the stdOut
	 */
	public LinkedList<String> getStdOut(){
		// Returns the live list, so changes made by callers show in print and toString.
		return stdOut;
	}



	/**
	 * @return the stdErr
	 */
	public LinkedList<String> getStdErr(){
		return stdErr;
	}

	/**
	 * Output lines are logged at info level first, then error lines at error level.
	 */
	public void print(){
		if( stdOut.size() > 0 ){
			for( String s : stdOut ){
				LOGGER.info( s );
			}
		}
		if( stdErr.size() > 0 ){
			for( String s : stdErr ){
				LOGGER.error( s );
			}
		}
	}


	@Override
	public String toString() {
		return "CommandLineResults [success=" + success + ", stdOut=" + stdOut + ", stdErr=" + stdErr + "]";
	}
}
