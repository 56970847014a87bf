/*
 * Decides whether the internet is reachable and publishes the answer through static state that
 * every instance shares. run reads the configured check method, storing method 3 when the property
 * is missing, and loops until a result is set or the running flag is cleared. The two live checks
 * record their start and end times in the same static fields, which getTimeRunning reads.
 * updateMethod saves a new method and resets the cached result to null, so the next run checks
 * again. Other callers can use the static checks directly, for instance against the configured
 * website address.
 */
package com.solvitor.smoke.pos.gui.threads;

import com.solvitor.Utils;
import com.solvitor.modules.onlineStoreModule.common.WebsiteSettings;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadCheckInternet implements Runnable {
	/**
	 * running is cleared by stop or interrupt and ends the loop in run; stopped is true except
	 * while run is inside its loop.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	private AtomicBoolean stopped = new AtomicBoolean(true);
	private static final int CHECK_ALWAYS_PASS=0;
	private static final int CHECK_WORK_OFFLINE=1;
	private static final int CHECK_VIA_DOWNLOAD=2;
	private static final int CHECK_VIA_OBTAINING_CONNECTION=3;
	public static final String[] CHECK_METHOD = {"DON'T CHECK - ASSUME INTERNET IS FINE","WORK OFFLINE","CHECK VIA DOWNLOAD","CHECK VIA OBTAINING CONNECTION"};
	private static final Logger LOGGER = LogManager.getLogger();
	public static String NAME = "CHECK INTERNET CONNECTION";
	/**
	 * Tri-state result: null means not yet decided, and run keeps checking while it stays null;
	 * being static, one result is seen by all instances until updateMethod clears it.
	 */
	private static Boolean available=null;
	private static float speed=0;
	private static boolean started=false;
	private static boolean done=false;
	/**
	 * Timing fields shared by both live checks; end stays null until a check finishes, so
	 * getTimeRunning measures against the current time until then.
	 */
	private static long start = System.currentTimeMillis();
	private static Long end = null;
	
	public void stop(){
		running.set(false);
	}
	
	public void interrupt(){
		running.set(false);
	}
	
	boolean isRunning(){
		return running.get();
	}
	
	boolean isStopped(){
		return stopped.get();
	}
	
	public void run() {
		// Index into CHECK_METHOD; 3 is the default and is written back to the properties when
		// none is stored, as getMethod also does.
		int checkMethod=3;
		try
		{
			checkMethod=SMoKEProperties.getIntegerValue("internet_connection_check_method");
		} catch (ExceptionPropertyMissing epm){
			SMoKEProperties.setValue("internet_connection_check_method", checkMethod);
		}		
		LOGGER.info("METHOD TO CHECK -> "+CHECK_METHOD[checkMethod]);
		running.set(true);
	    stopped.set(false);
	    // Each of the four methods sets a non-null result, so one pass of the loop settles
	    // available.
	    while(running.get() && available == null){
			if(checkMethod==CHECK_ALWAYS_PASS){
				available=true;
			} else 	if(checkMethod==CHECK_WORK_OFFLINE){
				available=false;
			} else 	if(checkMethod==CHECK_VIA_DOWNLOAD){
				available=checkConnectionViaDownload();
			} else  if(checkMethod==CHECK_VIA_OBTAINING_CONNECTION){
				available=checkConnectionViaObtainingConnection(null);
			} 
	    		    	
	    }
	    stopped.set(true);
	}
	
	/**
	 * An index past the end is clamped to the last entry, so the download check's getURL(3)
	 * returns the same address as getURL(2).
	 */
	private static String getURL(int i){
		String urlCraigslist="https://philadelphia.craigslist.org";
		String urlCraigslistSystemStatus="https://www.craigslist.org/about/help/system-status";
		String urlGoogle="http://www.google.com";
		String[] URLS = {urlCraigslist,urlCraigslistSystemStatus,urlGoogle};
		if(i>=URLS.length){
			i=URLS.length-1;
		}
		String urlAddress = URLS[i];
		return urlAddress;
	}
	
	public static boolean isSolvitorBAEECommSiteUp(){
		boolean b=false;
		b=checkConnectionViaObtainingConnection(WebsiteSettings.getWebsiteAddress(true));
		return b;
	}
	
	/**
	 * Success means only that a connection to the address could be opened; no content is read. A
	 * null address falls back to getURL(2), and both failure types are logged alike and yield
	 * false.
	 */
	public static boolean checkConnectionViaObtainingConnection(String urlAddress){
		boolean success=false;
		start = System.currentTimeMillis();
		if(urlAddress==null){
			urlAddress = getURL(2);
		}
		LOGGER.info("Retrieving URL ["+urlAddress+"]");
        URL url;
        try {
            url = new URL(urlAddress);
            URLConnection connection = url.openConnection();
            connection.connect();
            success=true;
            LOGGER.info("Internet is connected");
        } catch (MalformedURLException e) {
        	LOGGER.error("Internet is not connected");
        } catch (IOException e) {
        	LOGGER.error("Internet is not connected");
        }
        end = System.currentTimeMillis();
        LOGGER.info("URL Retrieved Success -> "+success+" ["+urlAddress+"]");
		return success;
	}
	
	public static boolean checkConnectionViaDownload(){
		boolean success=false;
		LOGGER.info("Retrieving URL");
		start = System.currentTimeMillis();
		String urlAddress = getURL(3);
		String result = Utils.getStringFromURL(urlAddress);        
        end = System.currentTimeMillis();
        if(result==null){
        	LOGGER.info("URL Retrieved Failed");
        } else {
        	LOGGER.info("URL Retrieved Successfully");
        	// Speed is 8 divided by the elapsed seconds: a download taking 2000 ms gives 8 / 2 =
        	// 4, logged as MB per second.
        	float millis=getTimeRunning();
    		float seconds=millis/1000;
    		speed=8/seconds;
    		LOGGER.info("INTERNET SPEED: "+speed+" MB/SECOND");
        }
        success=result!=null;
		return success;
	}
	
	/**
	 * Returns the milliseconds from start to end as a float, or from start to now when no check
	 * has finished yet.
	 */
	public static float getTimeRunning(){
		Long endToUse=end;
		if(endToUse==null){
			endToUse=System.currentTimeMillis();
		}
		long diff = endToUse - start;
		return diff;
	}
	
	public float getSpeed(){
		return speed;
	}
	
	public boolean isDone(){
		return done;
	}
	
	public Boolean isAvailable(){
		return available;
	}
	
	public boolean isStarted(){
		return started;
	}
	
	public static int getMethod(){
		int method=3;
		try
		{
			method=SMoKEProperties.getIntegerValue("internet_connection_check_method");
		} catch (ExceptionPropertyMissing e){
			SMoKEProperties.setValue("internet_connection_check_method", method);
		}
		return method;
	}
	
	/**
	 * Clearing the cached result makes the next run perform a fresh check with the new method.
	 */
	public static void updateMethod(int newMethod){
		SMoKEProperties.setValue("internet_connection_check_method", newMethod);
		available=null;
		SmokeUtils.resetInternetCheckingClock();
	}
	
}
