/*
 * Copies chosen master database items into the store's local database. The items come either from
 * a table's selected rows or from a list. Before copying, the task counts how many already exist
 * locally and, if any do, asks the user whether those should be updated. Each item is then written
 * through its own download method with every overwrite flag on and with the local brand matched to
 * the given master brand. Any error text is appended for getErrors.
 */
package com.solvitor.smoke.pos.masterDatabase.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.util.LinkedList;

public class TaskMasterDatabaseBrowserDownloadToLocalDatabase extends TaskForProgressBar
{

	/**
	 * Counts items attempted, including those that returned an error text, and drives the progress
	 * bar.
	 */
	private int downloaded = 0;
	private boolean setDownloadedToActive = false;
	/**
	 * Stays true unless the user declines the update prompt in checkAlreadyDownloaded.
	 */
	private boolean updateExisting = true;

	private LinkedList<MasterItem> items = new LinkedList<>();
	private MasterBrand masterBrand = null;
	private boolean onlyShowCostDifferenceIfActiveLocally = false;

	private Integer userId = null;
	private String errors = "";

	public TaskMasterDatabaseBrowserDownloadToLocalDatabase(Integer userId, HBTable table, MasterBrand masterBrand,
			boolean onlyShowCostDifferenceIfActiveLocally)
	{
		super("Downloading from Master Database");

		LinkedList<MasterItem> selectedItems = new LinkedList<>();
		for (HBObject hbo : table.getSelectedObjects())
		{
			// Each selected row must be a MasterItem, or the cast throws during construction.
			MasterItem mi = (MasterItem) hbo;
			selectedItems.add(mi);
		}

		setup(userId, selectedItems, masterBrand, onlyShowCostDifferenceIfActiveLocally);
	}

	public TaskMasterDatabaseBrowserDownloadToLocalDatabase(Integer userId, LinkedList<MasterItem> items,
			MasterBrand masterBrand, boolean onlyShowCostDifferenceIfActiveLocally)
	{
		super("Downloading from Master Database");
		setup(userId, items, masterBrand, onlyShowCostDifferenceIfActiveLocally);
	}

	private void setup(Integer userId, LinkedList<MasterItem> items, MasterBrand masterBrand,
			boolean onlyShowCostDifferenceIfActiveLocally)
	{
		this.userId = userId;
		this.items = items;
		this.masterBrand = masterBrand;
		this.onlyShowCostDifferenceIfActiveLocally = onlyShowCostDifferenceIfActiveLocally;
		setShowPercentage(true);
		
		LOGGER.info("**************** CHECK 0");
	}

	private void checkAlreadyDownloaded()
	{
		LOGGER.info("**************** CHECK 1");
		int alreadyDownloaded = 0;
		int total = items.size();
		int checking = 0;
		for (MasterItem mi : items)
		{
			// The label shows the count before this item and the bar the count after it, over a
			// total of one more than the item count.
			setMinorTaskDescription((checking++) + "/" + total + " Items Validated");
			setProgressBarValue(checking, total + 1);

			if (mi.isItemAlreadyDownloaded(false)) alreadyDownloaded++;

			if (canceled) break;
		}
		LOGGER.info("**************** CHECK 2");

		if (!canceled && alreadyDownloaded > 0) updateExisting = Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils
				.getActiveWindow(), "Update Items", alreadyDownloaded
						+ " Items are already in your store's database."
						+ "<br><br>Do you want to update their names, pricing and barcodes?");
		// Downloaded items are never set active by this task.
		setDownloadedToActive = false;
	}

	@Override
	public Void doInBackground()
	{
		try
		{
			checkAlreadyDownloaded();

			if (!canceled)
			{
				LOGGER.info("**************** CHECK 3");
				try
				{
					DatabaseAccessLocal dbLocal = SmokeUtils.getDB();

					boolean overwriteItemsPerSku = true;
					boolean overwriteCost = true;
					boolean overwriteName = true;
					boolean overwriteMetaData = true;
					boolean addBarcodeBox = true;
					boolean addBarcodeSingle = true;
					boolean overwriteManfSku = true;

					// get the local brand matching the master brand.
					Brand brandFromMasterBrand = null;
					// Without a master brand, the items are downloaded with a null brand.
					if (masterBrand != null) brandFromMasterBrand = dbLocal.getBrand(masterBrand);

					// ensure each master item downloaded via the MasterItem object.
					int total = items.size();

					for (MasterItem mi : items)
					{
						if (canceled) break;

						setMinorTaskDescription(downloaded + "/" + total + " Items Downloaded");
						setProgressBarValue(downloaded, total);

						// convert master item to item, using existing brand, and save locally...
						String error = mi.downloadToStoreX(dbLocal, userId, brandFromMasterBrand, updateExisting,
								overwriteItemsPerSku,
								overwriteCost,
								overwriteName, overwriteMetaData,
								addBarcodeBox,
								addBarcodeSingle,
								overwriteManfSku, setDownloadedToActive, onlyShowCostDifferenceIfActiveLocally);

						downloaded++;
						// Error texts are joined with no separator, so each must carry its own
						// spacing.
						if (error != null) errors += error;
					}

				} catch (Exception ex)
				{
					// An exception here stops the remaining items but keeps the count of those
					// already done.
					ex.printStackTrace();
				}
			}
			
			LOGGER.info("DONE");
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Runs even after a failure, so the progress dialog finishes.
		setComplete();
		return null;
	}

	public int getDownloadedCount()
	{
		return downloaded;
	}

	public String getErrors()
	{
		// Returns null rather than an empty string when no item reported an error.
		if (errors.length() == 0) errors = null;
		return errors;
	}
}
