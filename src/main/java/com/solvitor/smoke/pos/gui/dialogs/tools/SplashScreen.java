/*
 * Shows an undecorated window centred on screen with a large title label and two smaller status
 * lines, and keeps it up while startup work runs. The constructor lays out the components, hands
 * the two status labels to a ThreadSplash run on its own thread, and makes the window visible at
 * once. Every task and sub-task update goes through that shared ThreadSplash object, never to the
 * labels directly. setComplete stops that thread and hides the window. A local database handle is
 * also kept, given by setDatabase or fetched lazily in getDb.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackSplash;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.threads.ThreadSplash;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SplashScreen extends JWindow implements CallbackSplash {

	private static final Logger LOGGER = LogManager.getLogger();
	
	private static final long serialVersionUID = 1811472235616712760L;

	/**
	 * Handed to the ThreadSplash at construction along with lblSubTask, so the thread shares these
	 * label objects.
	 */
	private JLabel lblTask = new JLabel("~~~ Today is whatever you want it to be. ~~~");

	private JLabel lblSubTask = new JLabel("~~~ Make it perfect. ~~~");

	private ThreadSplash thread = null;

	private JLabel lblMain = new JLabel("Hello!");
	
	private DatabaseAccessLocal db = null;

	/**
	 * Fetches the database on the first call and caches it. A handle given earlier through
	 * setDatabase is returned instead of fetching.
	 */
	public DatabaseAccessLocal getDb() {
		if (db == null) {
			db = SmokeUtils.getDB();
		}

		return db;
	}

	public SplashScreen() {

		this(false);
	}

	/**
	 * When setTitle is true the large label shows the system name in place of its greeting text.
	 */
	public SplashScreen(boolean setTitle) {
		if (setTitle) {
			setTitle();
		}

		// Every task method below delegates to this object, so it must exist before the
		// constructor returns.
		thread = new ThreadSplash(lblTask, lblSubTask);

		Thread messagingThread = new Thread(thread);
		messagingThread.setName("SPLASH-THREAD");
		messagingThread.start();

		// Get Screen Size
		int width = 710;
		int height = 148;

		// Centres the window; on a 1920x1080 screen x = (1920 - 710) / 2 = 605 and y = (1080 -
		// 148) / 2 = 466.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		int x = (screen.width - width) / 2;
		int y = (screen.height - height) / 2;

		setBounds(x, y, 704, 176);
		// With null layouts here and in the panel, every component is placed only by its explicit
		// bounds.
		getContentPane().setLayout(null);

		JPanel panel = new JPanel();
		panel.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		panel.setBorder(new LineBorder(HBLNFSettings.SYSTEM_COLOR_PRIMARY, 10));
		panel.setBounds(0, 0, 704, 176);
		getContentPane().add(panel);
		panel.setLayout(null);

		lblMain.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblMain.setBounds(10, 7, 679, 105);
		panel.add(lblMain);

		lblMain.setHorizontalAlignment(SwingConstants.CENTER);

		// If the font file cannot be read or parsed, the error is reported and the label keeps its
		// default font.
		File hbFontFile = ShareDriveFactory.getFont(HBLNFSettings.FONT_FILE_GATWICK);
		try {
			float size = 99;
			Font hbFont = Font.createFont(Font.TRUETYPE_FONT, hbFontFile).deriveFont(size);
			lblMain.setFont(hbFont);
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			LOGGER.error(SMoKEMetaData.getSystemName() + " Font File Not Found: " + hbFontFile.getAbsolutePath());
		}

		lblTask.setVerticalAlignment(SwingConstants.TOP);
		lblTask.setForeground(Color.WHITE);
		lblTask.setBounds(10, 114, 679, 24);
		panel.add(lblTask);
		lblTask.setFont(new Font("Tahoma", Font.PLAIN, 16));

		lblTask.setHorizontalAlignment(SwingConstants.CENTER);

		lblSubTask.setVerticalAlignment(SwingConstants.TOP);
		lblSubTask.setHorizontalAlignment(SwingConstants.CENTER);
		lblSubTask.setForeground(Color.WHITE);
		lblSubTask.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblSubTask.setBounds(10, 135, 679, 24);
		panel.add(lblSubTask);

		// Shows the window as soon as it is built, so callers need not call setVisible themselves.
		this.setVisible(true);

	}

	public void showSplashAndExit() {
		System.exit(0);
	}

	public void setMainTask(String task) {
		setTask(task, "");
	}

	/**
	 * Builds the sub-task line by appending the counter to the sub-task. For example, subTask
	 * "Items " and counter "3/10" give "Items 3/10". A null or empty part is left out, so both
	 * empty give "".
	 */
	public void setTaskAndSubTask(String task, String subTask, String counter) {
		String subTaskFull = "";
		if ((subTask != null) && (subTask.length() > 0)) {
			subTaskFull = subTask;
		}

		if ((counter != null) && (counter.length() > 0)) {
			subTaskFull += counter;
		}

		setTask(task, subTaskFull);
	}

	/**
	 * Replaces a null task or sub-task with an empty string before passing both to the thread.
	 */
	public void setTask(String task, String subTask) {
		if (task == null) {
			task = "";
		}

		if (subTask == null) {
			subTask = "";
		}

		thread.setTask(task, subTask);
	}

	public void setSubTask(String subTask) {
		thread.setSubTask(subTask);
	}

	/**
	 * Stops the update thread before hiding the window.
	 */
	public void setComplete() {
		thread.stop();
		
		setVisible(false);
	}

	/**
	 * Passes a null sub-task straight to the thread, unlike the two-argument setTask, which turns
	 * null into an empty string.
	 */
	public void setTask(String task) {
		thread.setTask(task, null);
	}

	public void setTitle() {
		lblMain.setText(SMoKEMetaData.getSystemName());
	}

	public String getSubTask() {
		return thread.getSubTask();
	}

	public String getMainTask() {
		return thread.getTask();
	}

	public void setDatabase(DatabaseAccessLocal dbLocal) {
		db = dbLocal;

	}
}
