/*
 * Holds the layaway module's numeric id and gets its display name through ModuleFactory. A lazily
 * run static check records whether the module may be used. The flag starts false and is set from
 * ModuleFactory only when an internet connection is reported. Because the flag is no longer null
 * after the first run, an offline first check leaves it false for every later call.
 */
package com.solvitor.modules.moduleLayaway;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class LayawayModule {

    private final static Logger LOGGER = LogManager.getLogger();
    
    public static final int MODULE_LAYAWAY = 22;
    
    /**
     * Stays null until init has run once, then holds true or false; init uses the null state to
     * skip later runs.
     */
    private static Boolean paidBackups = null;

    //TODO: THIS IS NOT HOOKED UP TO THE CODE YET
    /**
     * Whether sales tax on a layaway is paid upfront.
     */
    private boolean salesTaxUpfront = true;  
    
    /**
     * Initialize the layaway variables and such
     */
    private static void init() {
        if ( paidBackups == null ) 
        {
            paidBackups = false;
            
            //Check for internet (this must be checked)
            if(SmokeUtils.isConnectedToInternet()) 
            {
                // Only reached when online: ModuleFactory decides from the module id, and its
                // answer becomes the stored flag.
                paidBackups = ModuleFactory.allowModuleToBeUsed(MODULE_LAYAWAY);
                if ( paidBackups )
                {
                    DateTime dt = null;
                    // The 22 passed here equals MODULE_LAYAWAY; the null branch below covers a
                    // store with no invoice found.
                    HBInvoice invoice = SmokeUtils.getDatabaseGlobal().invoiceGetLastForStore(SmokeUtils.getStoreId(), 22);
                    if ( invoice == null ) 
                    {
                        dt = new DateTime(2019,3,1,0,0,0);
                        
                        //Grab the first day of sales
                        DateTime firstDate = SmokeUtils.getFirstDayOfSales(false);
                        if(firstDate == null) {
                            firstDate = new DateTime();
                        } 
                        
                        if(firstDate.isAfter(dt)) {
                            dt = firstDate;
                        }
                                               
                        dt = Utils.getFirstDateOfMonth(dt);
                         
                    } else 
                    {
                        DateTime endingDateOfLastInvoice = invoice.getEndDateTime();
                        endingDateOfLastInvoice = Utils.getEndOfDayForDate(endingDateOfLastInvoice);
                        if ( !endingDateOfLastInvoice.isAfter( new DateTime() )) {
                            endingDateOfLastInvoice = endingDateOfLastInvoice.plusDays(1);
                            
                            dt = Utils.getFirstDateOfMonth(endingDateOfLastInvoice);

                        } 
                    }
                }
            }
        }
    }






    /**
     * @return the name of the layaway module
     */
    public static String getModuleName()
    {
        // Looks up the name by MODULE_LAYAWAY, so it is whatever ModuleFactory maps to id 22.
        return ModuleFactory.getModuleName(LayawayModule.MODULE_LAYAWAY);
    }




}
