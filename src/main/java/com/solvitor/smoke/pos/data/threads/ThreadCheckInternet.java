/*
 * Decides once whether internet access is available and keeps the answer in a static field shared
 * by all instances and by the getters. run reads the check method number from the properties and
 * applies that method. Each branch sets a non-null result, so the loop ends after one pass unless
 * stop or interrupt cleared running first. The static helpers test an address by opening a
 * connection or by downloading text, and they write start and end times into static fields that
 * getTimeRunning reads.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadCheckInternet implements Runnable
{
	private AtomicBoolean running = new AtomicBoolean(false);
	private AtomicBoolean stopped = new AtomicBoolean(true);

	//FIXME Would be great if this could be done via enums
	
	private static final int CHECK_ALWAYS_PASS = 0;

	private static final int CHECK_WORK_OFFLINE = 1;
	
	private static final int CHECK_VIA_DOWNLOAD = 2;
	private static final int CHECK_VIA_OBTAINING_CONNECTION = 3;
	
	/**
	 * Display names indexed by the CHECK_ constants, used when the chosen method is logged.
	 */
	public static final String[] CHECK_METHOD = 
		{
			"DON'T CHECK - ASSUME INTERNET IS FINE",
			"WORK OFFLINE",
			"CHECK VIA DOWNLOAD",
			"CHECK VIA OBTAINING CONNECTION",
		};
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static String NAME = "CHECK INTERNET CONNECTION";
	
	private static Boolean available = null;
	private static float speed = 0.0f;
	private static boolean started = false;
	private static boolean done = false;
	
	private static long start = System.currentTimeMillis();
	private static Long end = null;
	
	@Override
	public void run()
	{
		// The default 3 is CHECK_VIA_OBTAINING_CONNECTION, and it is written back when the
		// property is missing, so later reads find it.
		int checkMethod = 3;
		
		try
		{
			checkMethod = SMoKEProperties.getIntegerValue("internet_connection_check_method");
		}
		catch(ExceptionPropertyMissing e)
		{
			SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(checkMethod));
		}

		LOGGER.info("METHOD TO CHECK -> " + CHECK_METHOD[checkMethod]);

		this.running.set(true);
		this.stopped.set(false);
		
		// available is static, so once any instance sets it, later runs skip the loop entirely.
		while (this.running.get() && ThreadCheckInternet.available == null)
		{
			if(checkMethod == CHECK_ALWAYS_PASS)
			{
				ThreadCheckInternet.available = true;
			}
			else if(checkMethod == CHECK_WORK_OFFLINE)
			{
				ThreadCheckInternet.available = false;
			}
			else if(checkMethod == CHECK_VIA_DOWNLOAD)
			{
				ThreadCheckInternet.available = ThreadCheckInternet.checkConnectionViaDownload();
			}
			else if(checkMethod == CHECK_VIA_OBTAINING_CONNECTION)
			{
				ThreadCheckInternet.available = ThreadCheckInternet.checkConnectionViaObtainingConnection(null);
			}
		}
		
		this.stopped.set(true);
	}

	/**
	 * An index past the end is clamped to the last entry; for example, 3 with three entries
	 * becomes 2.
	 */
	private static String getURL(int i)
	{
		String urlCraigslist = "https://philadelphia.craigslist.org";
		String urlCraigslistSystemStatus = "https://www.craigslist.org/about/help/system-status";
		String urlGoogle = "http://www.google.com";
		String[] URLS = {urlCraigslist, urlCraigslistSystemStatus, urlGoogle};
		
		if (i >= URLS.length)
		{
			i = URLS.length - 1;
		}

		return URLS[i];
	}
	
	/**
	 * Returns false without any network access when the site is not configured.
	 */
	public static boolean isECommSiteUp(Integer eCommSiteId)
	{
		boolean b = false;
		
		ECommSite eCommSite = ECommSiteFactory.getECommSiteById(eCommSiteId);
		
		if (eCommSite.isConfigured())
		{
			String address = eCommSite.getWebsiteAddress(true);

			b = checkConnectionViaObtainingConnection(address);
		}

		return b;
	}

	public static boolean isApiAvailable(String baseUrl)
	{
		return checkConnectionViaObtainingConnection(baseUrl); // for now simple as possible testing of api main page
	}

	/**
	 * Counts as success when connect() returns without an exception; no content is read. A null
	 * address falls back to getURL(2). The shared start and end fields are overwritten, so
	 * getTimeRunning then reports this call.
	 */
	public static boolean checkConnectionViaObtainingConnection(String urlAddress)
	{
		boolean success = false;
		
		ThreadCheckInternet.start = System.currentTimeMillis();

		if (urlAddress == null)
		{
			urlAddress = getURL(2);
		}

		LOGGER.info("Retrieving URL [" + urlAddress + "]");
		
		try
		{
			final URL url = new URL(urlAddress);
			
			final URLConnection connection = url.openConnection();
			connection.connect();
			success = true;

			LOGGER.info("Internet is connected");
		}
		catch(MalformedURLException e)
		{
			LOGGER.error("Internet is not connected");
		}
		catch(IOException e)
		{
			LOGGER.error("Internet is not connected");
		}
		
		ThreadCheckInternet.end = System.currentTimeMillis();
		
		LOGGER.info("URL Retrieved Success -> " + success + " [" + urlAddress + "]");
		
		return success;
	}
	
	public static boolean checkConnectionViaDownload()
	{
		boolean success = false;
		
		LOGGER.info("Retrieving URL");
		
		ThreadCheckInternet.start = System.currentTimeMillis();
		
		// getURL clamps 3 to 2, so this uses the same address as a null address in
		// checkConnectionViaObtainingConnection.
		final String urlAddress = getURL(3);
		
		final String result = Utils.getStringFromURL(urlAddress);
		
		ThreadCheckInternet.end = System.currentTimeMillis();

		if(result == null)
		{
			LOGGER.info("URL Retrieved Failed");
		}
		else
		{
			LOGGER.info("URL Retrieved Successfully");
			
			// Elapsed milliseconds are turned into seconds, and speed is 8 divided by those
			// seconds; for example, 2,000 ms gives 2.0 and a speed of 4.0.
			final float millis = ThreadCheckInternet.getTimeRunning();
			final float seconds = millis / 1_000f;
			
			ThreadCheckInternet.speed = 8f / seconds;
			
			LOGGER.info("INTERNET SPEED: " + ThreadCheckInternet.speed + " MB/SECOND");
		}
		
		success = result != null;
		
		return success;
	}
	
	/**
	 * Returns end minus start in milliseconds. While end is still null it uses the current time,
	 * so the value keeps growing during the first check. start is also set when the class loads.
	 */
	public static float getTimeRunning()
	{
		Long endToUse = end;
		
		if (endToUse == null)
		{
			endToUse = System.currentTimeMillis();
		}
		
		long diff = endToUse - ThreadCheckInternet.start;
		
		return diff;
	}
	
	/**
	 * Only clears running, so a check already in progress finishes and the loop exits before its
	 * next pass. interrupt does the same.
	 */
	public void stop()
	{
		this.running.set(false);
	}
	
	public void interrupt()
	{
		this.running.set(false);
	}
	
	boolean isRunning()
	{
		return this.running.get();
	}

	boolean isStopped()
	{
		return this.stopped.get();
	}

	public float getSpeed()
	{
		return speed;
	}
	
	public boolean isDone()
	{
		return done;
	}
	
	public Boolean isAvailable()
	{
		return available;
	}
	
	public boolean isStarted()
	{
		return started;
	}
	
	/**
	 * Uses the same default of 3 as run and saves it when the property is missing.
	 */
	public static int getMethod()
	{
		int method = 3;
		
		try
		{
			method = SMoKEProperties.getIntegerValue("internet_connection_check_method");
		}
		catch(ExceptionPropertyMissing e)
		{
			SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(method));
		}
		
		return method;
	}
	
	/**
	 * Changes only the stored method; an available value already set stays as it is.
	 */
	public static void updateMethod(int newMethod)
	{
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(newMethod));
		SmokeUtils.resetInternetCheckingClock();
	}
}
