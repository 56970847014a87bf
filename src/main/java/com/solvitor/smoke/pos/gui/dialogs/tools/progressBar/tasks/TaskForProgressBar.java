/*
 * Base SwingWorker for tasks shown by a progress-bar dialog. It stores a major and a minor
 * description, and each setter calls ProgressBarInterface.updateDisplay once an interface has been
 * attached through setInterface. Progress goes through SwingWorker.setProgress capped at 100, and
 * reaching 100 sets the complete flag. The default background work sleeps 10 seconds. done() beeps
 * unless turnoffDoneChime was called first. cancel() and stop() only set flags.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.ProgressBarInterface;

import java.awt.Toolkit;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskForProgressBar extends SwingWorker<Void, Void> implements TaskCallback {
	protected static final Logger LOGGER = LogManager.getLogger();

	private SMoKEDialog parentWindow = null;
	/**
	 * Shown until a constructor or setter replaces it.
	 */
	private String majorTask = "Please Wait............................................................................";
	private String minorTask = "";
	protected ProgressBarInterface progressBarInterface = null;
	protected boolean stop = false;
	protected boolean canceled = false;
	protected boolean complete = false;
	private boolean showPercentage = false;
	private boolean playChime = true;
	private boolean showCancel = false;

	public TaskForProgressBar(String majorTaskDescription, String minorTaskDescription) {
		majorTask = majorTaskDescription;
		minorTask = minorTaskDescription;
	}

	public TaskForProgressBar(String majorTaskDescription) {
		majorTask = majorTaskDescription;
	}

	@Override
	public Void doInBackground() {
		try {
			LOGGER.info("Sleeping for 10 seconds...");
			Thread.sleep(10000);
			LOGGER.info("Ok! Fine...I am done sleeping!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		complete = true;
		return null;
	}

	@Override
	public void done() {
		// done() runs on the Swing event thread after doInBackground returns, so the beep marks
		// the end of the task.
		if (playChime)
			Toolkit.getDefaultToolkit().beep();
	}

	public void turnoffDoneChime() {
		this.playChime = false;
	}

	public String getMajorTaskDescription() {
		return majorTask;
	}

	public String getMinorTaskDescription() {
		return minorTask;
	}

	/**
	 * When false, the description setters update the display without writing to the log.
	 */
	private boolean logTaskUpdates = true;

	public void setLogTaskUpdates(boolean logTaskUpdates) {
		this.logTaskUpdates = logTaskUpdates;
		if (logTaskUpdates)
			LOGGER.info("LOGGING TURNED ON");
	}

	@Override
	public void setMajorTaskDescription(String majorTask) {
		this.majorTask = majorTask;
		if (this.logTaskUpdates)
			LOGGER.info(this.majorTask);
		if (progressBarInterface != null)
			progressBarInterface.updateDisplay();
	}

	@Override
	public void setMinorTaskDescription(String minorTask) {
		this.minorTask = minorTask;
		if (this.logTaskUpdates)
			LOGGER.info(Constants.PERCENTAGE.format(getProgressPercentage()) + " " + this.majorTask + " -> "
					+ this.minorTask);
		if (progressBarInterface != null)
			progressBarInterface.updateDisplay();
	}

	@Override
	public void setMajorAndMinorTaskDescription(String majorTask, String minorTask) {
		if (this.logTaskUpdates) {
			LOGGER.info(this.majorTask);
			LOGGER.info(this.majorTask + " -> " + this.minorTask);
		}
		this.majorTask = majorTask;
		this.minorTask = minorTask;
		if (progressBarInterface != null)
			progressBarInterface.updateDisplay();
	}

	public boolean getShowPercentage() {
		return showPercentage;
	}

	public void setShowPercentage(boolean showPercentage) {
		this.showPercentage = showPercentage;
	}

	protected void sleep(long milliseconds, String message) {
		try {
			majorTask = message;
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void setInterface(ProgressBarInterface progressBarInterface) {
		this.progressBarInterface = progressBarInterface;
	}

	/**
	 * Sets both flags and does not interrupt the worker. stop() sets only stop, so wasCanceled
	 * tells the two apart.
	 */
	public void cancel() {
		canceled = true;
		stop = true;
	}

	public boolean wasCanceled() {
		return canceled;
	}

	public boolean isComplete() {
		return complete;
	}

	public void stop() {
		stop = true;
	}

	public void setComplete() {
		setProgressBarValue(100);
	}

	@Override
	public void setProgressBarValue(int progress) {
		// SwingWorker.setProgress rejects values above 100, so larger values are capped first. The
		// complete flag is set only once 100 is reached.
		if (progress >= 100)
			progress = 100;
		setProgress(progress);
		if (progress >= 100) {
			complete = true;
		}
	}

	@Override
	public void setProgressBarComplete() {
		this.setProgressBarValue(100);
	}

	@Override
	public void setProgressBarValue(int current, int total) {
		int p = calculateProgress(current, total, false);
		this.setProgressBarValue(p);
	}

	@Override
	public void setProgressBarValueKeepUnder100(int current, int total) {
		int p = calculateProgress(current, total, true);
		this.setProgressBarValue(p);
	}

	private int calculateProgress(int current, int total, boolean keepUnder100) {
		// Integer truncation: 3 of 200 gives 1.5, which becomes 1. A result below 1, including 0
		// of anything, is raised to 1. With keepUnder100, 200 of 200 is held at 99 until
		// setComplete. A zero total gives NaN or infinity, which ends up as 1 or as the 100 cap.
		int progress = (int) (((double) current / (double) total) * 100);

		if (progress < 1)
			progress = 1;
		else if (keepUnder100) {
			if (progress > 99)
				progress = 99;
		}
		return progress;

	}

	@Override
	public SMoKEDialog getParentWindow() {
		return parentWindow;
	}

	public void setParentWindow(SMoKEDialog parentWindow) {
		this.parentWindow = parentWindow;
	}

	/**
	 * Defaults to 100, so counts passed before setTotalToProcess read as percentages.
	 */
	private int totalToProcess = 100;

	public void setAmountProcessed(String prefix, boolean includeProgressInMinorTaskDescription, int count) {
		String minor = prefix;
		if (minor == null)
			minor = "";

		// The count is raised by one before display. For example, count 4 with a total of 10 shows
		// "prefix 5/10" and sets progress to 50.
		count++;
		if (includeProgressInMinorTaskDescription)
			minor = minor + " " + count + "/" + totalToProcess;
		this.setMinorTaskDescription(minor);
		setProgressBarValueKeepUnder100(count, totalToProcess);
	}

	public void setAmountProcessed(int count) {
		setAmountProcessed("", true, count);
	}

	public void setTotalToProcess(int totalToProcess) {
		this.totalToProcess = totalToProcess;
	}

	public double getProgressPercentage() {
		// Turns progress from 0 to 100 into a fraction from 0.0 to 1.0 for the PERCENTAGE format.
		return this.getProgress() / 100.0;
	}

	public boolean showCancel() {
		return showCancel;
	}
}
