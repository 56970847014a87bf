/*
 * Polls every configured e-commerce site for orders in the background and alerts staff to new and
 * waiting ones. run wraps each configured ECommSite in a WooCommerceAPI, then loops every 1.5
 * seconds and calls trigger once nextTimeToCheck has passed. trigger fetches each site's orders
 * and counts the ids not yet recorded in newOrdersGlobal. It then builds an HTML summary and moves
 * nextTimeToCheck forward by a configurable delay. The summary is shown as a dialog over the main
 * touch screen, or logged otherwise, at most once per 15 minutes unless new orders turned up; stop
 * clears doThangs, which ends the loop and sets complete.
 */
package com.solvitor.modules.onlineStoreModule.gui;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.instagramModule.data.StillDoingThangsThreadCallback;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_Order;
import com.solvitor.smoke.pos.aaaMainMethods.MainTouchScreen;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadOnlineStoreOrderNotification
implements
ThreadSolvitorBAEInterface,
StillDoingThangsThreadCallback
{
	private static final Logger LOGGER = LogManager.getLogger();

	public static String NAME = "THREAD - ONLINE STORE - ORDER POPUP NOTIFICATION";
	
	/**
	 * One client per configured site, filled once at the start of run; trigger walks this list on
	 * every check.
	 */
	private ArrayList<WooCommerceAPI> wooAPIs = new ArrayList<WooCommerceAPI>();

	/**
	 * Loop flag shared by run, trigger and stillDoingThangs; once stop clears it, the loop ends
	 * after the current sleep.
	 */
	private boolean doThangs = true;
	
	private boolean complete = false;
	private DateTime nextTimeToCheck = new DateTime();
	
	/**
	 * Time of the last alert; trigger compares it with a 15 minute window so a summary without new
	 * orders is not repeated on every check.
	 */
	private DateTime lastNotification = new DateTime();

	/**
	 * Maps a site id to every order id seen for that site; ids are only added, so an order counts
	 * as new only on the first check that returns it.
	 */
	private HashMap<Integer, HashSet<Long>> newOrdersGlobal = new LinkedHashMap<Integer, HashSet<Long>>();
	
	public ThreadOnlineStoreOrderNotification()
	{
		boolean registered = ModuleFactory.allowModuleToBeUsed(10);
		
		if(registered)
		{
			LOGGER.info(ModuleFactory.getModuleName(10) + " MODULE IS REGISTERED FOR THIS STORE");	
		}
		
		else
		{
			LOGGER.info(ModuleFactory.getModuleName(10) + " MODULE IS NOT REGISTERED FOR THIS STORE");

			doThangs = false;				
		}
	}

	@Override
	public void run() 
	{
		// Reset before scanning the sites and set again only if some site reports isConfigured, so
		// the loop below runs exactly when a configured site exists.
		doThangs = false;
		
		for(ECommSite eCommSite : ECommSiteFactory.getECommSitesAll().values())
		{
			if(eCommSite.isConfigured())
			{
				wooAPIs.add(new WooCommerceAPI(eCommSite));
				
				doThangs = true;
			}
		}		

		if(!doThangs)
		{
			LOGGER.info(ModuleFactory.getModuleName(10) + " MODULE IS NOT CONFIGURED FOR THIS STORE");	
		}

		if(doThangs)
		{
			LOGGER.info(NAME + " STARTED");
	
			while(doThangs)
			{
				boolean showLogging = false;

				try
				{
					showLogging = SMoKEProperties.getBooleanValue("order_integration_order_show_logging");
				}
				
				catch (ExceptionPropertyMissing e) {}
				
				DateTime now = new DateTime();
				
				if(now.isAfter(nextTimeToCheck))
				{
					if(showLogging)
					{
						LOGGER.info("CHECKING FOR NEW ORDERS");
					}
					
					trigger();
				}
				
				else if(showLogging)
				{
					LOGGER.info("NOT CHECKING FOR NEW ORDERS QUITE YET. WILL AGAIN AT " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(nextTimeToCheck.getMillis()));
				}
				
				try 
				{
					// The 1.5 second sleep bounds how late a scheduled or requested check starts;
					// an interrupt is printed and the loop carries on.
					Thread.sleep(1500);
				} 
				
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			
			LOGGER.info(NAME + " STOPPED");
		}

		complete = true;
	}

	//following "triggerOnlineStoreOrderDownloads()" will make the thread check for store orders now
	public void triggerOnlineStoreOrderDownloads()
	{
		nextTimeToCheck = new DateTime();
	}

	@Override
	public void stop()
	{
		doThangs = false;
	}
	
	@Override
	public boolean stillDoingThangs() 
	{
		return doThangs;
	}

	@Override
	public boolean isComplete() 
	{
		return complete;
	}

	@Override
	public boolean trigger()
	{
		if(doThangs)
		{
			boolean showLogging = false;
			
			try
			{
				showLogging = SMoKEProperties.getBooleanValue("order_integration_order_show_logging");
			}
			
			catch (ExceptionPropertyMissing e) {}

			DateTime now = new DateTime();

			String sAllSites = "";
			
			boolean newOrderExists = false;
			
			for(WooCommerceAPI wooApi : wooAPIs)
			{
				int newOrders = 0;

				HashMap<Long, WC_Order> orders = wooApi.ordersGet(1);

				if(showLogging)
				{
					LOGGER.info("RETRIEVED ORDERS WITH ONLINE STORE STATUS PROCESSING -> " + orders.size());
				}

				int ordersOnlineStoreStatusProcessing = orders.size();

				// A missing entry means the site has not been checked yet, so an empty set makes
				// every returned order count as new; the set is stored back below.
				HashSet<Long> newOrdersForSite = newOrdersGlobal.get(wooApi.getECommSiteId());
						
				if(newOrdersForSite == null)
				{
					newOrdersForSite = new HashSet<Long>();
				}

				{
					// Counting must run before the ids are added in the next loop, otherwise every
					// order would already be known and newOrders would stay zero.
					for(WC_Order wco : orders.values())
					{
						if(!newOrdersForSite.contains(wco.getId()))
						{
							//NEW ORDER
							newOrders++;
							
							if(showLogging)
							{
								LOGGER.info("NEW ORDER RETRIEVED -> ORDER #" + wco.getId());
							}
						}
					}
				}
					
				for(WC_Order wco : orders.values())
				{
					{
						newOrdersForSite.add(wco.getId());
					}
				}
				
				newOrdersGlobal.put(wooApi.getECommSiteId(), newOrdersForSite);
				
				String sForSite = "";
				
				if(newOrders > 0)
				{
					sForSite += newOrders + " New Online Orders!<br>";
					
					newOrderExists = true;
				}
				
				// The total line appears only when some returned orders were already known.
				// Example: a first check returning 3 orders gives only "3 New Online Orders!"; the
				// next, returning those 3 plus 1, gives 1 new and 4 total; a later one returning
				// the same 4 gives only the total line.
				if(ordersOnlineStoreStatusProcessing > 0 && newOrders != ordersOnlineStoreStatusProcessing)
				{
					sForSite += ordersOnlineStoreStatusProcessing + " Total Online Orders Need Attention!";
				}

				if(sForSite.length() > 0)
				{
					sAllSites += wooApi.getECommSite().getName() + "<br>" + sForSite + "<br><br>";
				}
			}
			
			if(sAllSites.length() > 0)
			{
				sAllSites = "<html>" + sAllSites + "</html>";
				
				// Shows at once when any site has new orders, otherwise only when more than 15
				// minutes have passed since the last alert.
				if(now.minusMinutes(15).isAfter(lastNotification) || newOrderExists)
				{
					lastNotification = new DateTime();
					
					Component c = SmokeUtils.getActiveWindow();
					
					// The dialog appears only while the main touch screen is the active window;
					// otherwise the summary goes to the log between banner lines.
					if(c instanceof MainTouchScreen)
					{
						JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), sAllSites);
					}
					
					else
					{
						LOGGER.info("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
						LOGGER.info("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
						LOGGER.info("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
						LOGGER.info(sAllSites);
						LOGGER.info("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
						LOGGER.info("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
						LOGGER.info("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
					}
				}
			}

			// Defaults to 15 seconds when the property is missing, counted from the end of this
			// check.
			Integer howOften = 15;
			
			try 
			{
				howOften = SMoKEProperties.getIntegerValue("order_integration_order_check_delay");
			} 
			
			catch (ExceptionPropertyMissing e1) {}

			nextTimeToCheck = new DateTime().plusSeconds(howOften);

			if(showLogging)
			{
				LOGGER.info("NEXT TIME TO CHECK FOR ORDERS -> " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(nextTimeToCheck.getMillis()));				
			}
		}
		
		return true;
	}

	@Override
	public String getThreadName()
	{
		return NAME;
	}

}
