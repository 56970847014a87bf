/*
 * Holds the module id 23 for forced store selection and a lazily computed flag for whether the
 * module may be used. init() runs its body only while paidModule is null. When the store is online
 * and the module is allowed, init() looks up the store's last invoice for this module and works
 * out a billing start date: with no invoice, the first day of the month of the later of a fixed
 * earliest date and the first day of sales; with an invoice that has ended, the day after its end.
 */
package com.solvitor.modules.onlineStoreForceStoreSelectionModule;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class OnlineStoreForceStoreSelectionModule {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final int MODULE_ONLINE_STORE_FORCE_STORE_SELECTION = 23;

	/**
	 * Null means not yet computed; init() sets it to false first, so when offline it stays false
	 * and the work is not repeated.
	 */
	private static Boolean paidModule = null;

	private static void init() {
		if (paidModule == null) {
			paidModule = false;

			if (SmokeUtils.isConnectedToInternet()) {
				paidModule = ModuleFactory.allowModuleToBeUsed(MODULE_ONLINE_STORE_FORCE_STORE_SELECTION);

				if (paidModule) {
					HBInvoice invoice = SmokeUtils.getDatabaseGlobal().invoiceGetLastForStore(SmokeUtils.getStoreId(), MODULE_ONLINE_STORE_FORCE_STORE_SELECTION);

					if (invoice == null) {
						DateTime dt = new DateTime(2019, 3, 1, 0, 0, 0);
						DateTime firstDate = SmokeUtils.getFirstDayOfSales(false);

						if (firstDate == null) {
							// With no recorded sales, the current time is used, so billing starts
							// in the current month.
							firstDate = new DateTime();
						}

						if (firstDate.isAfter(dt)) {
							dt = firstDate;
						}

						// Snaps to the month's first day; for example, a first sale mid-month
						// starts billing on the 1st of that month.
						dt = Utils.getFirstDateOfMonth(dt);
					} else {
						DateTime endingDateOfLastInvoice = invoice.getEndDateTime();
						endingDateOfLastInvoice = Utils.getEndOfDayForDate(endingDateOfLastInvoice);

						// Only an invoice whose last day has fully passed moves the start to the
						// following day.
						if (!endingDateOfLastInvoice.isAfter(new DateTime())) {

							endingDateOfLastInvoice = endingDateOfLastInvoice.plusDays(1);

							DateTime beginingOfInvoice = Utils.getFirstDateOfMonth(endingDateOfLastInvoice);

						}
					}
				}
			}
		}
	}

	public static void main(String... args) {
		LOGGER.info(getModuleName());
	}

	public static String getModuleName() {
		return ModuleFactory.getModuleName(MODULE_ONLINE_STORE_FORCE_STORE_SELECTION);
	}

}
