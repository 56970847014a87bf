/*
 * Checks, starts and stops a Windows program by its image name, using tasklist and taskkill
 * commands run through Utils. An instance comes either from an id that indexes the built-in path
 * and executable arrays, where LIVECHAT is 0, or from an explicit folder and file name. start with
 * onlyIfNotRunning first calls isRunning without logging. It launches the program only when no
 * running process matches and the file exists.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalProgram{
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final int LIVECHAT = 0;
	
	private String path = null;
	private String executable = null;
	
	private String[] paths = new String[]{"C:\\Program Files\\LiveChat\\"};
	private String[] executables = new String[]{"livechat.exe"};
	
	
	/**
	 * An id outside the arrays throws ArrayIndexOutOfBoundsException.
	 */
	public ExternalProgram(int programId){
		path = paths[programId];
		executable = executables[programId];
	}
	
	public ExternalProgram(String path, String executable){
		this.path = path;
		this.executable = executable;
	}
	
	public boolean isRunning(boolean output){
		boolean running=false;
		// Two filters narrow the listing to processes with this image name whose status is
		// Running.
		String command = "tasklist /FI \"ImageName eq "+executable+"\" /FI \"Status eq Running\"";
		System.out.println(command);
		CommandLineResults results = Utils.executeCommandLineAndWait(command);
        if(output){
        	if(results.getStdErr().size()>0){
        		LOGGER.error("ERR LOGS");
        		for(String s:results.getStdErr()){LOGGER.error(s);}
        	}
        }
        if(results.getStdOut().size()>0){
        	if(output){
        		LOGGER.info("OUTPUT");
        	}
        	for(String s:results.getStdOut()){
        		if(output){
        			LOGGER.info(s);
        		}
        		// Header and message lines do not begin with the image name, but a process row
        		// does; the comparison ignores case.
        		if(s.toLowerCase().startsWith(executable.toLowerCase())){
        			running=true;
        		}
        	}
        	if(output){
	        	LOGGER.info("COMMAND CALL SUCCESS = "+results.isSuccess());
	        	LOGGER.info("PROCESS RUNNING = "+running);
        	}
        }
        return running;
	}
	
	public void kill(){
		String command = "taskkill /F /IM "+executable;
		Utils.executeCommandLineNonBatch(command);
	}
	
	public void start(boolean onlyIfNotRunning) {
		boolean start = true;
		if(onlyIfNotRunning){
			boolean running = isRunning(false);
			if(running){
				LOGGER.info(executable+" is already running. Not starting another!");
				start = false;
			}
		}
		if(start){
            // Quoted so that a folder containing spaces stays a single command token.
            String s = "\""+path+File.separator+executable+"\"";
            File f = new File(path+File.separator+executable);
			if(f.exists()){
				Utils.executeCommandLineNonBatch(s);
			}else{
				LOGGER.info("Executable not found. Path: "+f.getAbsolutePath());
			}
		}
	}
}
