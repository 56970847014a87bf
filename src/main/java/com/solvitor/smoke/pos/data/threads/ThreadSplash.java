package com.solvitor.smoke.pos.data.threads;

import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Refreshes two splash labels every 100 ms from the latest task and subtask text until stopped.
 */
public class ThreadSplash implements Runnable
{

	private static final Logger LOGGER = LogManager.getLogger();

	private JLabel lblTask	 = null;
	private JLabel lblSubTask = null;
	private String messageTask	   = "Starting........";
	private String messageSubTask = "";
	private boolean run = true;


	/**
	 * Pass in the labels that you want updated with the current task and subtask.
	 * @param lblTask
	 * @param lblSubTask
	 */
	public ThreadSplash(JLabel lblTask, JLabel lblSubTask)
	{
		this.lblTask = lblTask;
		this.lblSubTask = lblSubTask;
	}


	@Override
	public void run()
	{
		while (run)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// Labels are set from this thread, so new text shows up within about 100 ms of setTask
			// or setSubTask.
			lblTask.setText(messageTask);
			lblSubTask.setText(messageSubTask);
		}
	}


	/**
	 * Change the task that the user sees.
	 * When the task is updated, the subtask is also updated. If the subtask is not passed in, or if it is null,
	 * then the subtask is set to empty string.
	 * @param task
	 * @param subTask
	 */
	public void setTask(String task, String subTask)
	{
		LOGGER.info("TASK: " + task);
		this.messageTask = task;
		setSubTask(subTask);
	}


	public void setSubTask(String subTask)
	{
		// Null becomes empty text so the label is cleared rather than showing stale text.
		if (subTask == null)
		{
			messageSubTask = "";
		}
		else
		{
			messageSubTask = subTask;

			if (subTask.equals("Loading 'System Taxable' items for 1 brands"))
			{
				LOGGER.info("SUBTASK: " + subTask);
			}

			LOGGER.info("SUBTASK: " + subTask);

		}
	}


	public String getTask()
	{
		return messageTask;
	}


	public String getSubTask()
	{
		return messageSubTask;
	}


	public void stop()
	{
		run = false;
	}
}
