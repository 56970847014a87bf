/*
 * Runs a background loop that downloads online store orders through WooCommerceAPI, hands them to
 * OrderImporter and reports progress and counts through the CallbackOnlineStoreSyncTool. The
 * constructor checks module registration. run() then checks the store configuration, imports the
 * whole order list once, and wakes every 1.5 seconds to call trigger() once the current time
 * passes nextTimeToCheck. trigger() fetches status-1 orders, counts ids it has not seen before and
 * pushes nextTimeToCheck forward. stop() ends the loop, pause() and go() make trigger() skip
 * downloads during a resync, and triggerOnlineStoreOrderDownloads() forces an immediate check.
 */
package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.instagramModule.data.StillDoingThangsThreadCallback;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_Order;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadOnlineStoreOrderDownloader implements ThreadSolvitorBAEInterface, StillDoingThangsThreadCallback {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Static and public, so every instance shares it; the constructor appends the site id to it.
     */
    public static String THREAD_UNIQUE_NAME = "Thread - Online Store Sync Tool - Order Downloader";
    private CallbackOnlineStoreSyncTool callback = null;
    private Integer eCommSiteId = null;
    private WooCommerceAPI woo = null;
    /**
     * Loop flag: cleared by stop(), by a failed registration check and by an unconfigured store,
     * and reported through stillDoingThangs().
     */
    private boolean doThangs = true;

    private boolean complete = false;

    public ThreadOnlineStoreOrderDownloader(Integer eCommSiteId, CallbackOnlineStoreSyncTool callback) {
        this.eCommSiteId = eCommSiteId;
        this.callback = callback;
        THREAD_UNIQUE_NAME = THREAD_UNIQUE_NAME + " - E-Comm Site Id: " + eCommSiteId;

        boolean registered = ModuleFactory.allowModuleToBeUsed(10);
        if(registered) {
            LOGGER.info(ModuleFactory.getModuleName(10) + " MODULE IS REGISTERED FOR THIS STORE");
        } else {
            LOGGER.info(ModuleFactory.getModuleName(10) + " MODULE IS NOT REGISTERED FOR THIS STORE");
            // Reports zero orders and no sync times so the callback shows that the module is not
            // registered.
            callback.updateOrderSyncingInformation("Online Store Sync is not registered to your store.", 0, null, null);
            doThangs = false;
        }
    }
    /**
     * Set at construction, so the first loop pass in run() is already past it and checks at once.
     */
    private DateTime nextTimeToCheck = new DateTime();
    private void update(String status) {
        callback.updateOrderSyncingStatus(status);
    }
    private void updateOrderSyncingInformation(String status, int newOrders, DateTime nextSync, DateTime lastCompletedSync) {
        callback.updateOrderSyncingInformation(status, newOrders, nextSync, lastCompletedSync);
    }
    @Override
    public void run() {
        update("Connecting to your Online Store...");

        woo = new WooCommerceAPI(eCommSiteId);

        // Overwrites doThangs with the configuration result, so only a configured store reaches
        // the loop.
        doThangs = woo.isConfigured();
        if(!doThangs) {
            LOGGER.info(ModuleFactory.getModuleName(10) + " MODULE IS NOT CONFIGURED FOR THIS STORE");
            update("Could not connect to your Online Store.");
        }
        if(doThangs) {
            update("<center>Beginning Sync...<br>This may take several minutes...");

            // Before polling starts, one bulk import runs; the call passes null and the callback
            // where trigger() passes status 1, and its count and completion time are reported.
            HashMap<Long,WC_Order> allOrders = woo.ordersGet(null, callback);
            update("<center>Syncing All Orders...<br>Almost there!");
            int imported = OrderImporter.importOrders(woo, allOrders);
            updateOrderSyncingInformation(imported + " Orders Synced.", imported, null,  new DateTime());
            LOGGER.info(THREAD_UNIQUE_NAME + " STARTED");
            while(doThangs == true) {
                boolean showLogging = false;
                // Read on every pass, so logging can be switched on or off while the loop runs; a
                // missing property leaves it off.
                try { showLogging = SMoKEProperties.getBooleanValue("order_integration_order_show_logging"); } catch (ExceptionPropertyMissing ignore) { }
                DateTime now = new DateTime();
                if(now.isAfter(nextTimeToCheck)) {
                    if(showLogging) LOGGER.info("CHECKING FOR NEW ORDERS");
                    trigger();
                } else {
                    if(showLogging) LOGGER.info("NOT CHECKING FOR NEW ORDERS QUITE YET. WILL AGAIN AT " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(nextTimeToCheck.getMillis()));
                }
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LOGGER.info(THREAD_UNIQUE_NAME + " STOPPED");
        }
        // Runs whether or not the sync loop ran: stores the time one minute before now, in millis,
        // then sets complete so isComplete() reports true.
        org.joda.time.DateTime dt = new org.joda.time.DateTime().minusMinutes(1);
        SMoKEProperties.setValue("ONLINE_STORE_SYNC_LAST_ORDER", dt.getMillis());
        complete = true;
    }
    public void triggerOnlineStoreOrderDownloads() {
        nextTimeToCheck = new DateTime();
    }
    @Override
    public void stop() {
        this.doThangs = false;
    }
    @Override
    public boolean stillDoingThangs() {
        return doThangs;
    }
    @Override
    public boolean isComplete() {
        return complete;
    }

    /**
     * Ids of every order trigger() has downloaded so far; nothing shown here removes them.
     */
    HashSet<Long> newOrdersGlobal = new HashSet<>();
    @Override
    public boolean trigger() {
        if(doThangs) {
            // While paused for a resync, nextTimeToCheck is not advanced, so the loop calls
            // trigger() again on each 1.5-second pass until go() is called.
            if(resyncingOrder == true) {
                update("Resyncing an order...");
            } else {
                boolean showLogging = false;
                try { showLogging = SMoKEProperties.getBooleanValue("order_integration_order_show_logging"); } catch (ExceptionPropertyMissing ignore) { }
                update("Downloading new orders...");
                // status 1: orders with online store status "processing"
                HashMap<Long,WC_Order> orders = woo.ordersGet(1);
                if(showLogging) LOGGER.info("RETRIEVED ORDERS WITH ONLINE STORE STATUS PROCESSING -> " + orders.size());
                OrderImporter.importOrders(woo, orders);
                // Counted before the ids are added: seen {5,6} and fetched {6,7,8} gives 2 new
                // orders, and seen becomes {5,6,7,8}.
                int newOrders = 0;
                for(WC_Order wco : orders.values()) {
                    if (!newOrdersGlobal.contains(wco.getId())){
                        newOrders++;
                        if(showLogging) LOGGER.info("NEW ORDER RETRIEVED -> ORDER #" + wco.getId());
                    }
                }
                for(WC_Order wco : orders.values()) newOrdersGlobal.add(wco.getId());
                updateNextTimeToCheck();
                updateOrderSyncingInformation(newOrders + " New Orders Downloaded.", newOrders, nextTimeToCheck, new DateTime());
                if(showLogging) LOGGER.info("NEXT TIME TO CHECK FOR ORDERS -> " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(nextTimeToCheck.getMillis()));
            }
        }
        return true;
    }
    public void updateNextTimeToCheck() {
        // The delay is in seconds and defaults to 1 when the property is missing.
        Integer howOften = 1;
        try { howOften = SMoKEProperties.getIntegerValue("order_integration_order_check_delay"); } catch (ExceptionPropertyMissing ignore) { }
        DateTime dt = new DateTime().plusSeconds(howOften);
        // Keeps the later time, so a check time already set further ahead is never moved earlier.
        if(dt.isAfter(nextTimeToCheck)) { nextTimeToCheck = dt; }
    }
    @Override
    public String getThreadName() {
        return THREAD_UNIQUE_NAME;
    }

    private boolean resyncingOrder = false;
    public void pause() {
        resyncingOrder = true;
    }
    public void go() {
        resyncingOrder = false;
    }

}
