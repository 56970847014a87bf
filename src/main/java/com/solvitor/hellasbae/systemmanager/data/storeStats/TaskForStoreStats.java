/*
 * Runs as a progress-bar task that evaluates each definition returned by the global database
 * against the local store database and saves one StoreStats row per definition, keyed by a hash of
 * the store name. Definitions 15 and 16 are not queried; they are counted as opted-in SMS
 * accounts, saved as stats and also written as global properties for the store. Any exception ends
 * the work, is printed, and the bar is still set to 100.
 */
package com.solvitor.hellasbae.systemmanager.data.storeStats;

import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.LinkedHashMap;

public class TaskForStoreStats extends TaskForProgressBar
{
	/**
	 * Saved as the sId of every stat, so stats are grouped by store name rather than store id, and
	 * a renamed store writes under a new sId.
	 */
	int hash = SmokeUtils.getStore().getName().hashCode();

	public TaskForStoreStats()
	{
		super("Processing Store Stats");
	}

	public static void main(String... s)
	{
		TaskForStoreStats t = new TaskForStoreStats();
		t.run();
	}

	@Override
	public Void doInBackground()
	{
		try {
			DatabaseAccessGlobal dbGlobal = SmokeUtils.getDatabaseGlobal();
			DatabaseAccessLocal dbLocal = SmokeUtils.getDB();
			LinkedHashMap<Integer, StoreStatDefinition> storeStatDefinitions = dbGlobal.storeStatDefinitionsGet(true);

			for (StoreStatDefinition ssd : storeStatDefinitions.values()) {
				this.recordStat(ssd, dbLocal, dbGlobal);
			}

			this.recordConsentedAccounts(storeStatDefinitions, dbGlobal);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.setProgressBarValue(100);
		return null;
	}

	private void recordConsentedAccounts(LinkedHashMap<Integer, StoreStatDefinition> storeStatDefinitions, final DatabaseAccessGlobal dbGlobal)
	{
        LOGGER.info("Recording consented accounts");
		final StoreStatDefinition ssd = storeStatDefinitions.get(15);
		if (ssd != null)
		{
			final int i = process(ssd);
			dbGlobal.setProperty("SMS_CONSENTED_ACCOUNTS", i, SmokeUtils.getStoreId());
		}

        LOGGER.info("Recording consented accounts [T-Mobile]");
        StoreStatDefinition ssdTM = storeStatDefinitions.get(16);
        if (ssdTM != null)
        {
            final int i = process(ssdTM);
            dbGlobal.setProperty("SMS_CONSENTED_ACCOUNTS_TMOBILE", i, SmokeUtils.getStoreId());
        }
	}

	private void recordStat(StoreStatDefinition ssd, final DatabaseAccessLocal dbLocal, final DatabaseAccessGlobal dbSM)
	{
		Integer i = null;
		// Return type 4 stores the integer result and 8 truncates the double result, so 12.9
		// becomes 12; any other return type or a null result leaves i null. Definitions without a
		// query go through process, which yields 0 except for ids 15 and 16.
		if (ssd.isQuery() && (!ssd.getId().equals(15)) && !ssd.getId().equals(16))
		{
			if (ssd.getReturnType() == 4)
			{
				i = dbLocal.getIntegerResult(ssd.getSqlQuery(), null, null);
			}
			else if (ssd.getReturnType() == 8)
			{
				Double d = dbLocal.getDoubleResult(ssd.getSqlQuery(), null);
				if (d != null) {
					i = d.intValue();
				}
			}
		}
		else
		{
			i = this.process(ssd);
		}

		StoreStats ss = new StoreStats(ssd.getId(), i, this.hash);
		ss.updateOrInsert(dbSM);
	}

	private int process(StoreStatDefinition ssd)
	{
		int i = 0;
		if (ssd.getId().equals(15))
		{
			LinkedHashMap<Long, SMSAccount>  accounts = SmokeUtils.getDB().getOptedInAccounts();
			i = accounts.size();
		}
		else if (ssd.getId().equals(16))
        {
			LinkedHashMap<Long, SMSAccount>  accounts = SmokeUtils.getDB().getOptedInAccounts(true);
			i = accounts.size();
        }
		return i;
	}

}
