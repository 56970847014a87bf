/*
 * Checks, starts and stops a Windows program by its executable name, running tasklist and taskkill
 * through Utils and reading the results as CommandLineResults. When asked to avoid a second
 * instance, start calls isRunning first.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.Utils;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalProgram {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final int LIVECHAT = 0;

	private String path = null;
	private String executable = null;

	/**
	 * These are parallel arrays indexed by a program id such as LIVECHAT. An id outside them makes
	 * the constructor throw ArrayIndexOutOfBoundsException.
	 */
	private String[] paths = new String[]{ "C:\\Program Files\\LiveChat\\" };
	private String[] executables = new String[]{ "livechat.exe" };

	/**
	 * 
	 * @param programId
	 */
	public ExternalProgram( int programId ){
		path = paths[programId];
		executable = executables[programId];
	}

	/**
	 * 
	 * @param path
	 * @param executable
	 */
	public ExternalProgram( String path, String executable ){
		this.path = path;
		this.executable = executable;
	}

	/**
	 * 
	 * @param output
	 */
	public boolean isRunning( boolean output ){
		boolean running = false;
		// Filters the task list by image name and Running status. The program counts as running
		// when any output line begins with the executable name, ignoring case.
		String command3 = "tasklist /FI \"ImageName eq "+executable+"\" /FI \"Status eq Running\"";
		LOGGER.info( command3 );
		CommandLineResults clr = Utils.executeCommandLineAndWait(command3);
		if( output && clr.getStdErr().size() > 0 ){
			LOGGER.error( "ERR LOGS" );
			for( String s : clr.getStdErr() ){
				LOGGER.error( s );
			}
		}
		if( clr.getStdOut().size() > 0 ){
			if( output ) LOGGER.info( "OUTPUT" );
			for( String s : clr.getStdOut() ){
				if( output ) LOGGER.info( s );
				if( s.toLowerCase().startsWith( executable.toLowerCase() ) ){
					running = true;
				}
			}
			if( output ) LOGGER.info( "COMMAND CALL SUCCESS = " + clr.isSuccess() );
			if( output ) LOGGER.info( "PROCESS RUNNING = " + running );
		}

		return running;
	}

	public void kill(){
		// /F forces termination and /IM matches by image name, so every process with that
		// executable name is ended.
		String command = "taskkill /F /IM "+executable;
		Utils.executeCommandLineNonBatch( command );
	}

	/**
	 * @param onlyIfNotRunning
	 */
	public void start( boolean onlyIfNotRunning ){
		boolean start = true;
		if( onlyIfNotRunning ){
			boolean running = isRunning( false );
			if( running ){
				LOGGER.info( executable + " is already running. Not starting another!" );
				start = false;
			}
		}

		if( start ){
			// The quotes keep a path with spaces, such as the Program Files default, as one
			// command token. The unquoted File is used only to check that the executable exists.
			String s = "\""+path + File.separator + executable+"\"";
			File f = new File( path + File.separator + executable );
			if( f.exists() ){
				Utils.executeCommandLineNonBatch( s );
			}
			else {
				LOGGER.info( "Executable not found. Path: " + f.getAbsolutePath() );
			}
		}

	}

}
