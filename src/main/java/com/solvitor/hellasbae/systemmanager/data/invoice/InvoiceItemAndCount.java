/*
 * Pairs an invoice item with a quantity and an optional date-range note, and works out that
 * quantity for a support-plan item over a billing period. Usage-priced items take their count from
 * completed module calls or web-store order counts. All others keep the plan's quantity, and a
 * count of zero or less produces no entry.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.modules.ModuleStatusResult;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;

import org.joda.time.DateTime;

public class InvoiceItemAndCount
{
	private InvoiceItem invoiceItem = null;
	private Integer count = null;
	private String notes = null;

	public InvoiceItemAndCount(InvoiceItem invoiceItem, Integer count)
	{
		this(invoiceItem, count, null, null);
	}

	public InvoiceItemAndCount(InvoiceItem invoiceItem, Integer count, DateTime start, DateTime end)
	{
        this.invoiceItem = invoiceItem;
		this.count = count;

		// Notes become "start - end", only one date when only one bound is given, or stay null
		// when neither is.
		if(start != null)
			notes = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(start.getMillis());
		
		if(end != null)
		{
			if(notes == null)
				notes = "";
			else
				notes += " - ";

			notes += Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(end.getMillis());
		}
	}

	public String getNotes() { return notes; }

	public InvoiceItem getInvoiceItem() { return invoiceItem; }
	public Integer getCount() { return count; }

	public static InvoiceItemAndCount get(DateTime start, DateTime end, HBSupportPlanInvoiceItem hbspii)
	{
		int quantity = hbspii.getItemQuantity();
		InvoiceItem ii = hbspii.getInvoiceItem();

		// usage-based items take their quantity from the period's activity instead of the plan
		if(ii.getId().equals(57))
		{
			quantity = ModuleStatusResult.getCallsCompleted("removebackgroundcall", start, end, true);
		}
		else if(ii.getId().equals(55) || ii.getId().equals(56))
		{
			quantity = SmokeUtils.getDB().wooCommerceOrderGetCount(start, end);
		}
		else if(ii.getId().equals(59))
		{
			quantity = ModuleStatusResult.getCallsCompleted("woocommerceitemsync", start, end, true);
		}
		else if(ii.getId().equals(58))
		{
			quantity = ModuleStatusResult.getCallsCompleted("grammarspellcheckcall", start, end, true);
		}

		// Callers must skip a null result. The entry is built with the two-argument constructor,
		// so it carries no date note.
		if(quantity > 0)
			return new InvoiceItemAndCount(ii, quantity);
		else
			return null;
	}

	public String toString()
	{
		return count + " @ " + invoiceItem.toString() + " [II Id: " + invoiceItem.getId() + "]";
	}
}
