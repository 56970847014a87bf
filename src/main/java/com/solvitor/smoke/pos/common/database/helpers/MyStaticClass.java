/*
 * Keeps process-wide static state: a string map built on its first lookup, and an int whose getter
 * turns 0 into 1.
 */
package com.solvitor.smoke.pos.common.database.helpers;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MyStaticClass {
	
	private final static Logger LOGGER = LogManager.getLogger();
	
	private static int myStaticMember;
	
    // Prevent the instantiation of this class by other classes
    private MyStaticClass() {
    	myStaticMember = 1;
    }
    
    private static LinkedHashMap<String,String> map = null;
    
    private static void init() {
    	map = new LinkedHashMap<String,String>();
    	map.put("A", "1");
    }
    /**
     * Builds the map on the first call. It holds only key "A", so any other key gives null.
     */
    public static String get(final String key) {
    	if (null == map) {
    		LOGGER.info("Init map...");
    		init();
    	}
    	LOGGER.info("VALUE RETURNED");
        return map.get(key);
    }
    
    public static void setMyStaticMember(final int val) {
    	myStaticMember = val;
    }
    /**
     * A stored 0 is replaced by 1 and kept. This includes the field's default before any set.
     */
    public static int getMyStaticMember() {
    	if (myStaticMember==0) {
    		LOGGER.info("ADJUSTING");
    		myStaticMember = 1;
    	}
    	return myStaticMember;
    }
    
    /**
     * Squares the raw field without the getter's adjustment. Before any set or get it gives 0;
     * after setMyStaticMember(3) it gives 9.
     */
    public static int squareMyStaticMember() {
    	return myStaticMember*myStaticMember;
    }
}
