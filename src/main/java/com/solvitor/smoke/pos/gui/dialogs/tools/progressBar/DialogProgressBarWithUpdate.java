/*
 * Shows a modal, borderless dialog with the task's major description above a percentage progress
 * bar, and starts the task from its constructor. Progress events move the bar and refresh the
 * description; at exactly 100 the dialog records completion, restores the default cursor and hides
 * itself. It shows no minor description and has no Cancel button.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogProgressBarWithUpdate extends SMoKEDialog implements
PropertyChangeListener
{
	private final static Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 2226410401226614199L;
	private JProgressBar progressBar;
	private TaskForProgressBar task;
	private JLabel label = new JLabel();
	/**
	 * Static, so one flag is shared by all instances; once any dialog sees 100 it reads true for
	 * every later one too.
	 */
	private static boolean isComplete = false;
	
	/**
	 * Create the application.
	 */
	public DialogProgressBarWithUpdate(HBUser user, TaskForProgressBar task ) 
	{
		super(user);
		this.task = task;
		this.setType(Type.UTILITY);
		this.setUndecorated(true);
		// Because the dialog is modal, a caller that shows it waits until the 100% event hides it.
		this.setModal(true);

		JPanel panel = new JPanel();
		setContentPane(panel);
		panel.setBorder(new LineBorder(new Color(0, 0, 0), 5, true));
		panel.setLayout(null);

		label.setBounds(14, 10, 923, 56);
		panel.add(label);
		if (null != task)
		{
			label.setText(task.getMajorTaskDescription());
		}
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.BOLD, 46));

		progressBar = new JProgressBar(0, 100);
		progressBar.setBounds(10, 77, 927, 100);
		progressBar.setStringPainted(true);
		panel.add(progressBar);

		// start() runs inside the constructor; it only starts the task, which runs in the background.
		this.start();
	}
	

	public void start()
	{
		// The wait cursor stays on until the 100% event restores it.
		Utils.setWaitCursor(this);
		
		if (null != task)
		{
			// The listener goes on before execute() so no early progress event is missed.
			task.addPropertyChangeListener(this);
			task.execute();
		}
	}
	
	
	/**
	 * Invoked when task's progress property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		
		if ("progress" == evt.getPropertyName()) 
		{
			int progress = (Integer) evt.getNewValue();
			progressBar.setIndeterminate(false);
			progressBar.setValue(progress);
			if (null != task)
			{
				label.setText(task.getMajorTaskDescription());
			}

			LOGGER.info("X");
			// Only an exact 100 ends the dialog; with a null task no listener is added, so no
			// event ever hides it.
			if (progress == 100)
			{
				isComplete = true;
				Utils.setDefaultCursor(this);
				this.setVisible(false);
				
			}
		}
	}	
	

	public boolean isComplete()
	{
		return isComplete;
	}
}
