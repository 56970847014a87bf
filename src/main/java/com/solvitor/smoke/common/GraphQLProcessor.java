/*
 * Declares a class with a logger and a constructor that only assigns a local string; it keeps no
 * state.
 */
package com.solvitor.smoke.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GraphQLProcessor {
    
    private static final Logger LOGGER = LogManager.getLogger();
    
    public GraphQLProcessor(){
        String s = "close";
    }
    
}
