package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.LinkedList;

/**
 * Looks up the cell provider for every account that lacks one and records whether the bulk lookup
 * finished.
 */
public class TaskForProgressBarSMSUpdateCellProviders extends TaskForProgressBar {

	public TaskForProgressBarSMSUpdateCellProviders() {
		super("Upgrading Legacy Customers");
	}

	@Override
	public Void doInBackground() {

		try {

			if (SMSReady.checkModuleRefresh()) {

				DatabaseAccessLocal db = new DatabaseAccessLocal("Getting Cell Providers");

				// Percentage stays hidden unless there are accounts to process.
				setShowPercentage(false);

				LinkedList<Integer> accountsNeedingCheckedForCellProvider = SMSModule.cellProvidersGetAccountIdsWithout(db);

				if (accountsNeedingCheckedForCellProvider.size() > 0) {

					setShowPercentage(true);

					setTotalToProcess(accountsNeedingCheckedForCellProvider.size());
					int count = 0;

					for (Integer i : accountsNeedingCheckedForCellProvider) {

						HBAccount a = db.accountGetById(i);

						if (a != null) {
							// count is passed before being incremented, so the first account
							// reports 0 processed.
							setAmountProcessed(a.getName(), true, count++);

							a.updatePhoneNumberProvider(db, -1);
						}

					}

					// Queried again after the loop; the bulk update counts as complete only if no
					// account is still missing a provider.
					accountsNeedingCheckedForCellProvider = SMSModule.cellProvidersGetAccountIdsWithout(db);
					boolean bulkUpdateCompleted = accountsNeedingCheckedForCellProvider.size() == 0;

					SmsStoreStatus sss = SMSModule.getSMSStoreStatus(false);

					if (sss != null) {
						sss.bulkCellProviderLookupComplete(bulkUpdateCompleted);
						// Reloaded after the update so later reads see the stored flag.
						sss = SMSModule.getSMSStoreStatus(true);
					}

					SMoKEProperties.setValue("PROPERTY_CELL_PHONE_PROVIDERS_BULK_UPDATE_COMPLETED", Boolean.valueOf(bulkUpdateCompleted));

				} else if (accountsNeedingCheckedForCellProvider.size() == 0) {

					SMoKEProperties.setValue("PROPERTY_CELL_PHONE_PROVIDERS_BULK_UPDATE_COMPLETED", Boolean.valueOf(true));

				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setProgressBarValue(100);

		return null;
	}

}
