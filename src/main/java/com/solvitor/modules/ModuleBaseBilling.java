/*
 * Billing logic for one module. It turns a support plan's invoice items into invoice lines for a
 * period and sums up the module's fees as HTML text. getInvoiceItems goes through one plan's
 * items. It skips one-time items already billed to the current store and keeps only items for
 * which InvoiceItemAndCount returns a value for the period. Fee totals and display text are worked
 * out lazily by load() the first time getModuleFees or any of the total getters is called, then
 * cached in fields. A non-null display marks them as loaded, so later changes to the plans are not
 * picked up by the same instance.
 */
package com.solvitor.modules;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItemAndCount;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ModuleBaseBilling extends ModuleBaseClass
{
    protected static final Logger LOGGER = LogManager.getLogger();
    private static final String MODULE_FEE = "Module Fee";
    private Integer moduleId = null;
    private Double initial = null;
    private Double monthly = null;
    private Double annual = null;
    private String display = null;

    
    public ModuleBaseBilling(Integer moduleId)
    {   this.moduleId = moduleId;
    }

    @Override
    public LinkedList<InvoiceItemAndCount> getInvoiceItems(Integer storeId, HBSupportPlan supportPlan, DateTime start, DateTime end)
    {   LinkedList<InvoiceItemAndCount> iics = new LinkedList<>();
        // The already-billed check uses the store id from SmokeUtils, not the storeId argument.
        for ( HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems() )
        {   LOGGER.info(hbspii.getNotes() );
            boolean add = true;
            // billing frequency 0: one-time initial fee, billed only once per store
            if ( supportPlan.getBillingFrequency().equals(0) )
            {   HBLineItem hbli = SmokeUtils.getDatabaseGlobal().hbLineItemGetForStore(hbspii.getItemId(), SmokeUtils.getStoreId());
                // Any existing line item for this item and store counts as already billed, so a
                // one-time fee is never invoiced a second time.
                if ( hbli != null )
                {   add = false;
                    LOGGER.info(hbli.getDescription() + " Already Billed to Store");
                }
            }
            if ( add )
            {   InvoiceItemAndCount iiac = InvoiceItemAndCount.get(start, end, hbspii);
                // A null result means nothing to bill for this item in the start to end window, so
                // the item is left out.
                if ( iiac != null )
                {   iics.add(iiac);
                }
            }
        }
        return iics;
    }
    
    public String getModuleFees()
    {   load();
        return display;
    }
        
    private void load()
    {   if ( display == null )
        {   String s = "";
            // Totals are reset to zero before summing, so an empty plan list gives three zero fees
            // rather than null.
            initial = 0.0;
            monthly = 0.0;
            annual = 0.0;
            // Each plan's billing frequency picks the bucket. Frequency 0 adds every item's price
            // to initial. Frequencies 1 and 2 add the price to monthly or annual only when the
            // usage unit is "Module Fee"; any other unit becomes a "Per <unit>" line. Plans with
            // any other frequency are ignored. For example, a monthly item with unit "Call" priced
            // 0.5 adds "Per Call: $0.5<br>".
            LinkedList<HBSupportPlan> plans  = SmokeUtils.getDatabaseGlobal().hbSupportPlanForModule(moduleId);
            for (HBSupportPlan supportPlan : plans )
            {   for( HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems() )
                {   InvoiceItem ii = hbspii.getInvoiceItem();
                    // billing frequency: 0 = initial, 1 = monthly, 2 = annual
                    if ( supportPlan.getBillingFrequency().equals(0) )
                    {   initial += ii.getPricePerItem();
                    }
                    else if ( supportPlan.getBillingFrequency().equals(1) )
                    {   if ( ii.getUsageUnit().equals(MODULE_FEE) )
                        {   monthly += ii.getPricePerItem();
                        }
                        else
                        {   s += "Per " + ii.getUsageUnit() + ": $" + ii.getPricePerItem() + "<br>";
                        }
                    }
                    else if ( supportPlan.getBillingFrequency().equals(2) )
                    {   if ( ii.getUsageUnit().equals(MODULE_FEE) )
                        {   annual += ii.getPricePerItem();
                        }
                        else
                        {   s += "Per " + ii.getUsageUnit() + ": " + Constants.CURRENCY.format(ii.getPricePerItem()) + "<br>";
                        }
                    }
                }
            }
            // The three totals always come first, even when they are zero, followed by any
            // per-unit lines. Each line ends with <br>.
            display = "";
            display += "Initial Fee: " + Constants.CURRENCY.format(initial) + "<br>";
            display += "Monthly Fee: " + Constants.CURRENCY.format(monthly) + "<br>";
            display += "Annual Fee: " + Constants.CURRENCY.format(annual) + "<br>";
            display += s;
        }
    }

    public Integer getModuleId()
    {   return moduleId;
    }

    public Double getInitial()
    {   load();
        return initial;
    }

    public Double getMonthly()
    {   load();
        return monthly;
    }

    public Double getAnnual()
    {   load();
        return annual;
    }
}
