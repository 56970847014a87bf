/*
 * Holds a logger and a no-argument constructor that only sets a local string.
 */
package com.solvitor.smoke.pos.common.tools;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GraphQLProcessor {

	private static final Logger LOGGER = LogManager.getLogger();
	
	
	public GraphQLProcessor(){
		String s = "close";
		
	}
	
}
