/*
 * Keeps the key=value lines of a properties file in a static map that preserves file order,
 * loading it on first read and rewriting the whole file on each change. load turns each line into
 * a map entry, and it stores lines without '=' under marked keys so they are written back where
 * they were. write and writeOnlyToFile stamp lastSavedDate and print the map in order; write also
 * copies each real property into SMoKEProperties and saves it. setProperty expects the map to be
 * loaded already, since only getProperty loads it on demand.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.gui.SplashScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DatabaseProperties{
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Marker appended to keys of lines with no '=' so comments and blank lines survive a
	 * rewrite; any key containing it is written back as its bare value.
	 */
	private static final String BLANKLINE = "1234!@#$1234!@#$";
	/**
	 * Null until load runs; each load replaces it with a new map rather than clearing it, and
	 * insertion order is what lets a rewrite reproduce the line layout.
	 */
	private static LinkedHashMap<String, String> MAP = null;
	
	/**
	 * Relative path, resolved against the working directory; getLocation reports the resolved
	 * form, and load and isPropertiesFileSet check it for null.
	 */
	private static String PROPERTIES_FILE = "./data/hb.properties";
	private static final String PROPERTIES_FILE_DEV = "c:/posapp/data/hb.properties";
	
	public static void setProperty(String key, String value) {
        setProperty(key,value,false);
    }
	
	/**writeOnlyToFile allows properties to only be written to the file instead of saved into SMoKEProperties.
	 * */
    public static void setProperty(String key, String value, boolean writeOnlyToFile) {
        // An existing key keeps its place in the file; a new key is appended and so is written as
        // the last line.
        MAP.put(key, value);
        if(writeOnlyToFile){
            writeOnlyToFile();
        }else{
            write();
        }
    }
    
    
    public static String getProperty(String key) {
        // Lazy first load, so reading works without an explicit load call.
        if(MAP == null){
            load(null);
        }
        return MAP.get(key);
    }
    
    public static void load(SplashScreen splash) {
        LOGGER.info("");
        LOGGER.info("");
        LOGGER.info("");
        LOGGER.info("");
        LOGGER.info("New instance started.");
        
        if(null == PROPERTIES_FILE){
            LOGGER.info("Properties file to access the database is not set.");
            LOGGER.info("Try adding this line of code to your main method:");
            LOGGER.info("DatabaseProperties.setPropertiesFile(Constants.PROPERTIES_FILE);");
        }else{
            File propsFile = new File(PROPERTIES_FILE);
            if(propsFile.exists()){
                LOGGER.info("Loading props...");
                LOGGER.info(propsFile.getAbsolutePath());
                ArrayList<String> lines = Utils.loadFileToArray(propsFile);
                MAP = new LinkedHashMap<>();
                int count = 0;
                for(String s:lines){
                    // Split at the first '=' only, so a value may itself contain '=' or be
                    // empty; a line with no '=' is kept only as raw text, not as a property.
                    String[] split = s.split("\\=", 2);
                    if(split.length == 2){
                        MAP.put(split[0].trim(), split[1].trim());
                    }else{
                        // The counter keeps repeated raw lines distinct: two blank lines become
                        // keys ""+marker+"0" and ""+marker+"1", so the second does not overwrite
                        // the first.
                        MAP.put(split[0].trim()+BLANKLINE+(count++),split[0].trim());
                    }
                }
            }else{
                LOGGER.error("UNABLE TO LOCATE PROPERTIES FILE!");
                LOGGER.error("CONTACT SUPPORT!");
                LOGGER.error(propsFile.getAbsolutePath());
                // Exits the JVM with status -1 instead of continuing with no map.
                System.exit(-1);
            }
        }
    }
    
    public static void write() {
        try {
            PrintWriter writer = new PrintWriter(PROPERTIES_FILE);
            
            // Stamped after the file is opened, so a failed open leaves the stamp unchanged; a
            // file without this key gets it as its last line.
            MAP.put("lastSavedDate",Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
            
            for (Map.Entry<String, String> e : MAP.entrySet()) {
                if(e.getKey().contains(BLANKLINE)){
                    writer.println(e.getValue());
                }else{
                    writer.println(e.getKey() + "=" + e.getValue());
                    // Add properties to SMoKEProperties.
                    SMoKEProperties.setValue(e.getKey(), e.getValue());
                }
            }
            writer.close();
            // Called once, after the file is closed and every property has been copied across.
            SMoKEProperties.saveAll();
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, nothing is written, but the map still holds the value
            // setProperty put.
            LOGGER.info(new File(PROPERTIES_FILE).getAbsolutePath());
            e.printStackTrace();
        }
    }
    
    /**
     * Same rewrite as write, but it leaves SMoKEProperties untouched.
     */
    public static void writeOnlyToFile() {
        try {
            PrintWriter writer = new PrintWriter(PROPERTIES_FILE);
            
            MAP.put("lastSavedDate",Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
            
            for (Map.Entry<String, String> e : MAP.entrySet()) {
                if(e.getKey().contains(BLANKLINE)){
                    writer.println(e.getValue());
                }else{
                    writer.println(e.getKey() + "=" + e.getValue());
                }
            }
            writer.close();
        } catch (FileNotFoundException e) {
            LOGGER.info(new File(PROPERTIES_FILE).getAbsolutePath());
            e.printStackTrace();
        }
    }
    
    /**
     * Rereads the file, discarding any map changes that were never written.
     */
    public static void reload(){
        load(null);
    }
    
    public static String getLocation(){
        return new File(PROPERTIES_FILE).getAbsolutePath();
    }
    
    public static boolean isPropertiesFileSet(){
        return PROPERTIES_FILE != null;
    }
}
