/*
 * Imports gift cards in the background into the local database, all under the transaction SKU
 * taken from item -2. Each card's import returns success or failure, which is counted in imported
 * and logged. The progress bar advances after each card, and the task is marked complete even if
 * an exception cuts the run short.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.GiftCardForImport;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;

import java.util.ArrayList;

public class TaskImportGiftCards extends TaskForProgressBar {

	/**
	 * Count of cards whose importToSolvitorBAE returned true; read through getImported after
	 * completion.
	 */
	private int imported = 0;

	private String source = "UNKNOWN";

	private DatabaseAccessLocal db = null;

	private ArrayList<GiftCardForImport> giftCards = new ArrayList<GiftCardForImport>();

	public TaskImportGiftCards(DatabaseAccessLocal db, String source,
			ArrayList<GiftCardForImport> giftCards) {
		super("Importing " + giftCards.size() + " Gift Cards");
		super.turnoffDoneChime();
		setShowPercentage(true);
		setLogTaskUpdates(false);
		setMinorTaskDescription("Initializing...");
		this.db = db;
		this.source = source;
		this.giftCards = giftCards;
	}

	@Override
	public Void doInBackground() {
		try {
			// With a maximum of size minus one and i starting at 0, the last card reaches the full
			// bar; for 3 cards the values are 0, 1, 2.
			int total = giftCards.size() - 1;
			int i = 0;

			// item -2 provides the sku used for imported gift cards
			HBItem item = db.itemGetFromId(-2);
			// The SKU is fetched once and shared by every card, so a failure here stops the task
			// before any card is imported.
			ItemSku sku = item.getTransactionSku(true);

			for (GiftCardForImport cfi : giftCards) {
				setMinorTaskDescription("Gift Card #" + Utils.padLeft(6, i));
				boolean success = cfi.importToSolvitorBAE(db, source, sku);
				// Progress is set after the import attempt, so the bar reflects cards already
				// handled.
				setProgressBarValue(i++, total);
				if (success) {
					imported++;
					// Both outcomes are logged at error level, which keeps a per-card record.
					LOGGER.error(cfi.getGiftCardId() + " IMPORTED! COUNT=" + imported);
				} else {
					LOGGER.error(cfi.getGiftCardId() + " FAILED TO IMPORT!");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setComplete();
		return null;
	}

	@Override
	public String toString() {
		return "TASK - Import Gift Cards";
	}

	// -------------------------------------------------------------------------
	// GETTERS
	// -------------------------------------------------------------------------

	public int getImported() {
		return imported;
	}

}
