/*
 * Shows a 1700-pixel-wide borderless window with a two-line description and a 0–100 progress bar
 * while a task runs in the background, and hides itself when progress reaches exactly 100 or
 * Cancel finishes. The constructor hands itself to the task as its ProgressBarInterface and parent
 * window, lays out fixed-position components, then calls start, which registers for property
 * events and executes the task. Each "progress" event moves the bar and rereads the task's major
 * and minor descriptions, and the task can also call updateDisplay and setComplete directly. A
 * hidden double-click target can play a video, which is stopped when the dialog completes or is
 * cancelled.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogYouTubeViewerActual;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Create and show a dialog window with a progress bar and the task's descriptions
 */
public class DialogProgressBar extends SMoKEDialog implements
		PropertyChangeListener, ProgressBarInterface {

	private final static Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 2226410401226614199L;
	private HBPanel contentPane = new HBPanel(new Object());

	private JProgressBar progressBar;
	private TaskForProgressBar task;
	private JLabel lblline = new JLabel();
	/**
	 * Set only when the hidden label is double-clicked and the access check returns a user; null
	 * means no video is playing.
	 */
	private DialogYouTubeViewerActual youTube = null;
	/**
	 * The flag belongs to each instance, so every dialog tracks its own completion.
	 */
	private boolean isComplete = false;
	/**
	 * With Cancel at y 324 and 50 high, its bottom is at 374, so it fits inside the 390 height and
	 * lies below the 323 height used when no button is shown.
	 */
	private static final int heightWithoutCancel = 323;
	private static final int heightWithCancel = 390;
	private final static Color fontColor = Color.WHITE;
	private final static Color bgColor = HBLNFSettings.SYSTEM_COLOR_PRIMARY;

	private final static Color pbgColor = fontColor;
    private final static Color pfgColor = HBLNFSettings.SYSTEM_COLOR_BASE;

	public DialogProgressBar(HBUser user, TaskForProgressBar task)
	{
		// The task itself decides whether Cancel appears.
		this(user, task, task.showCancel());
	}

	/**
	 * Create the application.
	 */
	public DialogProgressBar(HBUser user, TaskForProgressBar task, boolean showCancel)
	{
		super(user);
		contentPane.setBackground(bgColor);
		int heightToUse = heightWithoutCancel;
		if (showCancel)
		{
			heightToUse = heightWithCancel;
		}
		
		super.setNoMenuBar();
		this.task = task;
		// Gives the task a handle for pushing description refreshes and completion back to this
		// dialog.
		task.setInterface(this);
		task.setParentWindow(this);  // Sets the parent window so we can turn on and off waiting cursor
		this.setType(Type.UTILITY);
		this.setUndecorated(true);
		this.setContentPane(contentPane);
		contentPane.setLayout(null);
		setBounds(0, 0, 1700, heightToUse);

		progressBar = new JProgressBar(0, 100);
		progressBar.setBackground(pbgColor);
		progressBar.setForeground(pfgColor);
		progressBar.setFont(new Font("Tahoma", Font.BOLD, 46));
		progressBar.setBounds(22, 239, 1652, 62);
		contentPane.add(progressBar);
		// Percentage text is drawn on the bar only when the task asks for it.
		progressBar.setStringPainted(task.getShowPercentage());
		// Fills the description label before the first progress event arrives.
		updateDisplay();

		JLabel label = new JLabel("");
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {
					showYouTubeVideo();
				}
			}
		});
		// The label has no text, so it is an invisible 70x23 click target near the top edge, and
		// only a double-click starts the video.
		label.setBounds(1270, 0, 70, 23);
		contentPane.add(label);

		lblline.setBounds(25, 25, 1649, 203);
		lblline.setForeground(fontColor);
		contentPane.add(lblline);
		lblline.setHorizontalAlignment(SwingConstants.CENTER);
		lblline.setFont(new Font("Tahoma", Font.BOLD, 46));
		
		if (showCancel)
		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					stopTask();
				}
			});
			btnCancel.setBounds(667, 324, 365, 50);
			btnCancel.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
			contentPane.add(btnCancel);
		}

		// Start the task to perform long calculations for the progress bar off to the side.
		this.start();
	}
	
	/**
	 * Stop the task prematurely (presses Cancel button)
	 */
	protected void stopTask() {
		// Cancels the task, then polls its completion once a second, so this method returns only
		// after the task reports it has finished; only then is the dialog marked complete and
		// hidden.
		Utils.setWaitCursor(this);
		task.cancel();
		if (youTube != null) {
			youTube.stopYoutube();
		}
		while (!task.isComplete())
		{
			try
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		isComplete = true;
		Utils.setDefaultCursor(this);
		this.setVisible(false);
	}

	/**
	 * Invoked when task's progress property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			progressBar.setIndeterminate(false);
			// The value is read on the 0–100 scale set in the constructor, so 40 fills 40% of the
			// bar.
			progressBar.setValue(progress);
			updateDisplay();
			// Only an exact 100 closes the dialog; setComplete marks completion but leaves the
			// dialog shown.
			if (progress == 100) {
				
				isComplete = true;
				if (youTube != null) {
					youTube.stopYoutube();
					youTube = null;
				}
				this.setVisible(false);

			}

		}
	}

	/**
	 * Play a random youtube video
	 */
	protected void showYouTubeVideo() {
		// The video starts only if the access check returns a user, and it runs on a new thread
		// rather than the caller's.
		HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogYouTubeViewerActual.class);
		if (u != null) {
			youTube = new DialogYouTubeViewerActual(user, SMoKEMetaData
					.getRandomYoutubeVideo());
			new Thread(youTube).start();
		}
	}

	public void start() {
		LOGGER.debug("Progress Bar - Starting Task");
		// The bar spins until the first progress event switches it to determinate mode.
		progressBar.setIndeterminate(true);

		// Registering before execute means events fired as soon as the task starts still reach
		// this dialog.
		task.addPropertyChangeListener(this);
		task.execute();
		LOGGER.debug("Progress Bar - Task Started");

	}

	@Override
	public void updateDisplay() {
		if (null != task) {
			// HTML lets the label center the major description over the minor one on two lines.
			String s = "<html><center>" + task.getMajorTaskDescription()
					+ "<br>" + task.getMinorTaskDescription() + "</html>";
			lblline.setText(s);
		}
		else {
			lblline.setText("...");
		}
	}

	public static void createAndShowGUI(HBUser user, final TaskForProgressBar task)
	{
		// Put up the generic progress bar dialog
		DialogProgressBar p = new DialogProgressBar(user, task);		
		// Forces the 390 height even when the task hides Cancel.
		p.setBounds(0, 0, 1700, 390);
	}

	public boolean isComplete() {
		return isComplete;
	}

	@Override
	public void setComplete() {
		isComplete = true;
	}

	@Override
	public double getPercentComplete() {
		// Returns the bar's fraction from 0.0 to 1.0, not a percentage: a value of 40 on the 0–100
		// range gives 0.4.
		return progressBar.getPercentComplete();
	}

}
