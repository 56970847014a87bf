/*
 * Pushes each given item to the online store, one call per item, while advancing a progress bar.
 * The major description and the total both come from the list size. A failure on one item is
 * printed and the loop moves on; setComplete runs at the end.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.HBItemForSyncing;

import java.util.ArrayList;

public class TaskSyncItemsToOnlineStore extends TaskForProgressBar{

    private ArrayList<HBItemForSyncing> items = null;

    public TaskSyncItemsToOnlineStore(ArrayList<HBItemForSyncing> items) {
        super("Loading...", "");

        this.items = items;
    }

    @Override
    public Void doInBackground() {

        setProgressBarValue(1);

        //Begin!
        try {

            // Set the description of the large task we are working on
            setMajorTaskDescription("Syncing QOH for  " + this.items.size() + " Items to Online Store");
            // The list must not be null; size() would throw into the outer catch and no item would
            // be synced.
            setTotalToProcess(this.items.size());

            int counter = 0;

            for (HBItemForSyncing item : this.items) {

                // Cancelling does not break the loop; each remaining item is skipped in turn, and
                // setComplete still runs afterwards.
                if (!this.canceled) {
                    // Inform the progressbar how much we're done
                    setAmountProcessed("", true, counter++);

                    // Do the work!
                    try {
                        SmokeUtils.onlineStoreItemSync(item);
                    } catch (Exception itemEx) {
                        itemEx.printStackTrace();
                    }

                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setComplete();

        return null;
    }

    @Override
    public boolean getShowPercentage() {
        return true;
    }

}
