/*
 * Contract for module billing: list the invoice items for a store's support plan over a date
 * range, show the fees as text, and give the initial, monthly and annual totals.
 */
package com.solvitor.modules;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItemAndCount;

import java.util.LinkedList;

import org.joda.time.DateTime;

public abstract class ModuleBaseClass
{
    public abstract LinkedList<InvoiceItemAndCount> getInvoiceItems(Integer storeId, HBSupportPlan supportPlan, DateTime start, DateTime end);

    public abstract String getModuleFees();
    
    protected abstract Double getInitial();
    protected abstract Double getMonthly();
    protected abstract Double getAnnual();
}
