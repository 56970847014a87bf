/*
 * Runs the shutdown steps in a fixed order. First it disconnects the cash drawer, then it shuts
 * down the thread container, passing this task for progress. Last it stops the heartbeat thread
 * and clears the station's heartbeat in the database. Any exception after the drawer step jumps to
 * the outer catch, which skips the remaining steps, and setComplete always runs.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.threads.ThreadContainer;
import com.solvitor.smoke.pos.data.threads.ThreadHeartbeat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskShuttingDown extends TaskForProgressBar {

    private static final Logger LOGGER = LogManager.getLogger();

    private ThreadHeartbeat threadHeartbeat = null;
    private ThreadContainer threadContainer = null;

    public TaskShuttingDown(ThreadContainer threadContainer, ThreadHeartbeat threadHeartbeat) {

        super("Shutting down " + SMoKEMetaData.getSystemName(), "Thanks for your support! -Dana");

        this.threadContainer = threadContainer;
        this.threadHeartbeat = threadHeartbeat;

    }

    @Override
    public Void doInBackground() {

        try {


            // If disconnecting the drawer throws, the error is printed and the rest of the
            // shutdown steps still run.
            try {
                SmokeUtils.disconnectCashDrawer();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Unlike the drawer step, an exception here goes to the outer catch, so the heartbeat
            // thread is not stopped and the database heartbeat is not cleared.
            this.threadContainer.shutdown(this);


            super.setMinorTaskDescription("Thanks for your support! -Dana");

            LOGGER.info("STOPPING HEARTBEAT THREAD");
            // The station's heartbeat is set to null in both branches; a missing heartbeat thread
            // only skips the stop call.
            if (this.threadHeartbeat != null) {
                this.threadHeartbeat.stop();

                // Set as null one last time, since it won't be there anytime soon!
                SmokeUtils.getDB().updateStationHeartbeat(SmokeUtils.getStation().getId(), null);
            } else {
                SmokeUtils.getDB().updateStationHeartbeat(SmokeUtils.getStation().getId(), null);
            }



        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setComplete();

        return null;
    }



}
