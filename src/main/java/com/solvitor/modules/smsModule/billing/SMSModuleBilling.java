/*
 * Turns an SMS module support plan into the invoice lines for a billing period. getInvoiceItems
 * dispatches on the plan id. The monthly plan bills one subscriber-tier item chosen by the
 * opted-in count, plus the plan's other items. The usage plan bills inbound and outbound SMS and
 * MMS counts read from the global database. The setup and registration plans bill each item once
 * per store, and any other plan bills each of its items with quantity one.
 */
package com.solvitor.modules.smsModule.billing;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItemAndCount;
import com.solvitor.modules.ModuleBaseBilling;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class SMSModuleBilling extends ModuleBaseBilling {

	// Support plans billed by this module
	public static final int HB_SUPPORT_PLAN_TCR_STORE_REGISTRATION = 55;
	public static final int HB_SUPPORT_PLAN_SMS_MODULE_SETUP = 56;
	public static final int HB_SUPPORT_PLAN_SMS_MODULE = 57;
	public static final int HB_SUPPORT_PLAN_SMS_MODULE_USAGE = 58;

	/**
	 * Ids of the plan's tiered subscriber items; at most one of them is billed per period, picked
	 * by the opted-in subscriber count.
	 */
	private static final int HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0000_0149 = 109;
	private static final int HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0150_0499 = 110;
	private static final int HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0500_0749 = 111;
	private static final int HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0750_1499 = 112;
	private static final int HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_1500_2999 = 113;
	private static final int HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_3000_5999 = 114;
	private static final int HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_6000_9999 = 115;
	private static final int HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_10000_PLUS = 116;

	/**
	 * Invoice item ids matched against each plan item's invoice item to decide which counter
	 * supplies its quantity.
	 */
	private static final int INVOICE_ITEM_SMS_INBOUND = 104;
	private static final int INVOICE_ITEM_SMS_OUTBOUND = 105;
	private static final int INVOICE_ITEM_MMS_INBOUND = 106;
	private static final int INVOICE_ITEM_MMS_OUTBOUND = 107;
	private static final int INVOICE_ITEM_CELL_PROVIDER_LOOKUPS = 108;

	public SMSModuleBilling()
	{
		super(28);
	}

	@Override
	public LinkedList<InvoiceItemAndCount> getInvoiceItems(Integer storeId, HBSupportPlan supportPlan, DateTime start, DateTime end)
	{
		LinkedList<InvoiceItemAndCount> iics = new LinkedList<InvoiceItemAndCount>();

		HBInterval interval = new HBInterval(start, end);

		if (supportPlan.getId().equals(HB_SUPPORT_PLAN_SMS_MODULE))
		{
			// Opted-in subscriber count that selects the tier below.
			int count = SMSModule.getOptedInCount(false);
			// Indexed by plan item id; insertion order keeps the plan's own item order for the
			// lines added later, and a repeated id keeps only the last item.
			LinkedHashMap<Integer,HBSupportPlanInvoiceItem> items = new LinkedHashMap<Integer,HBSupportPlanInvoiceItem>();

			for (HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems())
			{
				items.put(hbspii.getId(), hbspii);
			}

			HBSupportPlanInvoiceItem hbspii = null;

			// Upper bounds are exclusive: a count of 620 fails the checks against 150 and 500 and
			// takes the 500-749 item, while exactly 750 moves to the next tier. A tier missing
			// from the plan leaves hbspii null.
			if (count < 150) hbspii = items.get(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0000_0149);
			else if (count < 500) hbspii = items.get(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0150_0499);
			else if (count < 750) hbspii = items.get(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0500_0749);
			else if (count < 1500) hbspii = items.get(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0750_1499);
			else if (count < 3000) hbspii = items.get(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_1500_2999);
			else if (count < 6000) hbspii = items.get(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_3000_5999);
			else if (count < 10000) hbspii = items.get(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_6000_9999);
			else  hbspii = items.get(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_10000_PLUS);

			// Every tier item is removed whether or not it was chosen, so the loop below neither
			// bills the chosen tier twice nor bills the unchosen tiers.
			items.remove(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0000_0149);
			items.remove(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0150_0499);
			items.remove(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0500_0749);
			items.remove(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_0750_1499);
			items.remove(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_1500_2999);
			items.remove(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_3000_5999);
			items.remove(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_6000_9999);
			items.remove(HB_SUPPORT_PLAN_SMS_MODULE_SUBSCRIBER_10000_PLUS);


			// Adds the chosen tier with quantity one; nothing is added when the plan has no item
			// for that tier.
			if (hbspii != null)
			{
				InvoiceItem ii = hbspii.getInvoiceItem();
				iics.add(new InvoiceItemAndCount(ii, 1));
			}

			for (HBSupportPlanInvoiceItem hbspii2 : items.values())
			{
				InvoiceItem ii = hbspii2.getInvoiceItem();
				Integer iiQuantity = hbspii2.getItemQuantity();
				DateTime startForII = start;
				DateTime endForII = end;

				// Items flagged for the previous month cover the whole month before start: a start
				// on the first of March steps back one day into February, so the range becomes the
				// first to the last day of February.
				if (hbspii2.isPreviousMonth())
				{
					startForII = Utils.getFirstDateOfMonth(start.minusDays(1));
					endForII = Utils.getLastDayOfMonth(startForII, true);
				}

				// Cell provider lookups are billed by the number counted in the database for the
				// item's range instead of by the plan quantity.
				if (ii.getId().equals(INVOICE_ITEM_CELL_PROVIDER_LOOKUPS))
				{
					LOGGER.info("LOOKUPS -> "+Constants.TIME_FORMAT_FULL_DATE.format(startForII.getMillis())+" - "+Constants.TIME_FORMAT_FULL_DATE.format(endForII.getMillis()));

					// For one fixed December the count begins at an earlier fixed start rather
					// than at the range start.
					if (startForII.getMonthOfYear() == 12 && startForII.getYear() == 2023)
					{
						iiQuantity = SmokeUtils.getDB().cellProviderGetCount(new DateTime(2023,6,1,0,0,0), endForII);
					}
					else
					{
						iiQuantity = SmokeUtils.getDB().cellProviderGetCount(startForII, endForII);
					}
				}

				// A missing quantity, whether from the plan or from the lookup count, defaults to
				// one.
				if (iiQuantity == null)	iiQuantity = 1;
				iics.add(new InvoiceItemAndCount(ii, iiQuantity, startForII, endForII));
			}
		}
		else if (supportPlan.getId().equals(HB_SUPPORT_PLAN_SMS_MODULE_USAGE))
		{
			// Usage is counted for the calendar month of start; end is not used in this branch.
			DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
			int year = start.getYear();
			int month = start.getMonthOfYear();

			// All four counts are fetched up front so each matching plan item just picks its
			// number. The numeric argument separates the SMS counts from the MMS counts, and the
			// string gives the direction.
			int smsIn = dbG.smsNeedingBilled(year, month, storeId,1,"INBOUND");
			int smsOut = dbG.smsNeedingBilled(year, month, storeId,1,"OUTBOUND");
			int mmsIn = dbG.smsNeedingBilled(year, month, storeId,2,"INBOUND");
			int mmsOut = dbG.smsNeedingBilled(year, month, storeId,2,"OUTBOUND");

			for (HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems())
			{
				InvoiceItem ii = hbspii.getInvoiceItem();

				// Plan items whose invoice item matches none of the four usage ids add no line in
				// this branch.
				if (ii.getId().equals(INVOICE_ITEM_SMS_INBOUND))
				{
					iics.add(new InvoiceItemAndCount(ii,smsIn));
				}
				else if (ii.getId().equals(INVOICE_ITEM_SMS_OUTBOUND))
				{
					iics.add(new InvoiceItemAndCount(ii,smsOut));
				}
				else if (ii.getId().equals(INVOICE_ITEM_MMS_INBOUND))
				{
					iics.add(new InvoiceItemAndCount(ii,mmsIn));
				}
				else if (ii.getId().equals(INVOICE_ITEM_MMS_OUTBOUND))
				{
					iics.add(new InvoiceItemAndCount(ii,mmsOut));
				}
			}
		}
		else if (supportPlan.getId().equals(HB_SUPPORT_PLAN_SMS_MODULE_SETUP) || supportPlan.getId().equals(HB_SUPPORT_PLAN_TCR_STORE_REGISTRATION))
		{
			// one-time items are billed only if the store has no line item for them yet
			for (HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems())
			{
				InvoiceItem ii = hbspii.getInvoiceItem();
				// Looks up an existing line item for this plan item and the store from
				// SmokeUtils.getStoreId(); a null result means it has not been billed yet.
				HBLineItem hbli = SmokeUtils.getDatabaseGlobal().hbLineItemGetForStore(hbspii.getItemId(), SmokeUtils.getStoreId());

				if (hbli == null)
				{
					iics.add(new InvoiceItemAndCount(ii,1));
				}
			}
		}
		else
		{
			// Plans without a rule of their own bill each of their items once.
			for (HBSupportPlanInvoiceItem hbspii : supportPlan.getInvoiceItems())
			{
				InvoiceItem ii = hbspii.getInvoiceItem();
				iics.add(new InvoiceItemAndCount(ii,1));
			}
		}

		return iics;
	}

}
