package com.solvitor.modules.voiceModule.tools;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.StoreSupportPlan;
import com.solvitor.modules.ModuleBaseBilling;
import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;

/**
 * Billing of the voice module (module 26): the store's invoice items of its support plans.
 */
public class VoiceModuleBilling extends ModuleBaseBilling
{
	public VoiceModuleBilling()
	{
		// getModuleId below returns this id, so the support plans read for the invoice are those
		// of this module.
		super(TW_VoiceModule.MODULE_TW_CALL_FORWARDING);
	}

	/**
	 * The invoice the store's monthly voice plans come to for the current month so far, with
	 * the store's sales tax; it is not saved. Throws when the store's sales tax is not set up.
	 */
	public HBInvoice getUsageCurrentMonth() throws ExceptionSmokeBasic
	{
		// The tax flags are read before anything else, so a store without a state throws before
		// any invoice is built.
		boolean applySalesTaxPA = SmokeUtils.applySalesTaxPA();
		boolean applySalesTaxPhiladelphia = SmokeUtils.applySalesTaxPhiladelphia();

		Integer storeId = SmokeUtils.getStoreId();
		DateTime start = Utils.getFirstDateOfMonth(DateTime.now());
		// The invoice period runs from the first to the last day of the current month, whatever
		// day this is called on; the last day is also the due date.
		DateTime end = Utils.getLastDayOfMonth(start, true);

		HBInvoice invoice = new HBInvoice(null, storeId, HBInvoice.convertLocalDate(DateTime.now()), HBInvoice.convertLocalDate(start), HBInvoice.convertLocalDate(end), SMoKEMetaData.getSystemName() + " Voice Usage", HBInvoice.convertLocalDate(end), 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, null, null, null, null, null, null);

		for (HBSupportPlan supportPlan : SmokeUtils.getDatabaseGlobal().hbSupportPlanForModule(getModuleId()))
		{
			// Only the monthly plans (billing frequency 1) run up usage within a month.
			if (supportPlan.getBillingFrequency().equals(1))
			{
				// Each plan gets its own fresh map, so nothing carries over from one plan's items
				// to the next.
				invoice.appendLineItems(StoreSupportPlan.getHBInvoiceItemsForModule(storeId, getModuleId(), start, end, supportPlan, new LinkedHashMap<>(), applySalesTaxPA, applySalesTaxPhiladelphia));
			}
		}
		return invoice;
	}
}
