/*
 * Every half second copies the stored task and subtask strings into the two labels until stop() is
 * called. The setters only store strings, so a label shows a change up to about 500 ms later.
 */
package com.solvitor.smoke.pos.gui.threads;

import javax.swing.JLabel;

public class ThreadSplash implements Runnable {

	private JLabel lblTask = null;
	private JLabel lblSubTask = null;
	private String messageTask = "Starting........";
	private String messageSubTask = "";

	private boolean run = true;

	public ThreadSplash(JLabel lblTask, JLabel lblSubTask) {
		this.lblTask = lblTask;
		this.lblSubTask = lblSubTask;
	}

	@Override
	public void run() {
		while (run) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			lblTask.setText(messageTask);
			lblSubTask.setText(messageSubTask);
		}
	}

	public void setTask(String task, String subTask) {
		this.messageTask = task;
		setSubTask(subTask);
	}

	public void setSubTask(String subTask) {
		// A null subtask is stored as an empty string, so the label is blanked rather than given
		// null.
		if (subTask == null) {
			messageSubTask = "";
		} else {
			messageSubTask = subTask;
		}
	}

	public String getTask() {
		return messageTask;
	}

	public String getSubTask() {
		return messageSubTask;
	}

	public void stop() {
		run = false;
	}

}
