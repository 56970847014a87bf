/*
 * Progress-bar task that holds an SmsStoreStatus and, when run, marks itself complete at once
 * without doing any other work.
 */
package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

public class TaskForProgressBarSMSCampaignAvailable extends TaskForProgressBar {

    private SmsStoreStatus sss = null;

    public TaskForProgressBarSMSCampaignAvailable(final SmsStoreStatus sss) {
        super("Checking for SMS Campaign Availability");
        this.sss = sss;
    }

    @Override
    public Void doInBackground() {
        super.setComplete();
        return null;
    }

    @Override
    public boolean getShowPercentage() {
        return true;
    }
}
