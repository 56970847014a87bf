/*
 * Builds the invoice items billed for this module. It loads the station configurations for one
 * store, then compares each station's type text with the notes of every invoice item in the
 * support plan. Each match looks up the invoice item by id, appends the station type and
 * description to its customer description, and adds it with the plan item's quantity. Every step
 * is logged at info level.
 */
package com.solvitor.modules.moduleSolvitorBAE;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItemAndCount;
import com.solvitor.modules.ModuleBaseBilling;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.StationConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

//----------------------------------------------------------------------------------------

public class SolvitorBAEModuleBilling extends ModuleBaseBilling
{
  private static final Logger LOGGER = LogManager.getLogger();

  public SolvitorBAEModuleBilling()
  {
    super(SolvitorBAEModule.MODULE_SOLVITOR_BAE);
  }

//--------------------------------------------------------------------------------------

  @SuppressWarnings("boxing")
  @Override
  public LinkedList<InvoiceItemAndCount> getInvoiceItems(Integer storeId, HBSupportPlan supportPlan, DateTime start, DateTime end)
  {
    LinkedList<InvoiceItemAndCount> items = new LinkedList<InvoiceItemAndCount>();

    LOGGER.info("CHECKING ACTIVE STATIONS FOR BILLING");

    // -------------------------------------------------------------------------------------------------------------------------

    LinkedHashMap<Integer, Store> stores = new LinkedHashMap<Integer, Store>();
    // A single-entry map pairing the given storeId with the store that SmokeUtils.getStore()
    // returns.
    stores.put(storeId, SmokeUtils.getStore());

    LinkedList<StationConfig> stations = SmokeUtils.getDatabaseGlobal().stationConfigGet(stores, null, true, null, true);

    // -------------------------------------------------------------------------------------------------------------------------

    LOGGER.info("Station Types For Module: ");

    // Lists the plan's items before matching, so the log shows which station type texts can match.
    for( HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems() )
    {
      LOGGER.info("[" + hbspii.getId() + "] -> " + hbspii.getNotes());
    }

    LOGGER.info("Checking Stations...");

    for( StationConfig sc : stations )
    {
      LOGGER.info("Checking Station -> [" + sc.getId() + "] " + sc.getStationTypeText() + " -> " + sc.getDescription());

      // The inner loop runs over every plan item, so a station matching several plan items adds
      // several entries. Two stations of the same type matching one item with quantity 1 give two
      // entries, each with count 1.
      for( HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems() )
      {
        // An exact, case-sensitive comparison. A station whose type text is null would throw here.
        if( sc.getStationTypeText().equals(hbspii.getNotes()) )
        {
          LOGGER.info("  MATCH FOUND -> [" + sc.getId() + "] " + sc.getStationTypeText() + " -> " + sc.getDescription() + " -> MATCHES: " + hbspii.getNotes());

          // Each match does its own lookup and appends the station text to the item that lookup
          // returns.
          InvoiceItem invoiceItem = SmokeUtils.getDatabaseGlobal().invoiceItemGetById(hbspii.getInvoiceItemId());
          invoiceItem.appendToCustomerDescription(sc.getStationTypeText() + " [" + sc.getDescription() + "]");

          LOGGER.info(invoiceItem.getCustomerDescription());

          // The count comes from the plan item's quantity, not from how many stations matched.
          items.add(new InvoiceItemAndCount(invoiceItem, hbspii.getItemQuantity()));
        }
      }
    }

    LOGGER.info("Invoice Items:");

    for( InvoiceItemAndCount iic : items )
    {
      LOGGER.info("  Invoice Item Created -> " + iic.getInvoiceItem().getItemName() + " -> " + iic.getCount() + " @ " + iic.getInvoiceItem().getCostPerItem());
    }

    // The list is empty when no station type matches any plan item's notes.
    return items;
  }
}
