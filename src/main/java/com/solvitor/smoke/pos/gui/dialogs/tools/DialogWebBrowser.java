/*
 * Opens a URL in an embedded native web browser shown in its own modal JDialog, separate from this
 * dialog. The constructor records the URL, title, size and placement, then starts a thread running
 * run, which opens the native interface, queues creation of the browser window on the Swing event
 * thread and starts the native event pump if it is not yet running. The fields browserThread,
 * frame and webBrowser are shared between that thread, the event thread and the window listener.
 * Closing the window or calling stopYoutube hides the browser window, clears these fields and
 * closes the native interface.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DialogWebBrowser extends SMoKEDialogWithEscape implements Runnable {

	private static final long serialVersionUID = 8642019336732241671L;

	private String url = null;
	private String title = "Enjoy yourself today.";
	private int width = 600;
	private int height = 800;
	private Component parentWindow = null;
	private boolean offsetToParent = false;

	/**
	 * This Thread is never started; it is handed to invokeLater as a Runnable, and the object
	 * serves as the name source and as the marker that a browser window is open.
	 */
	private Thread browserThread = null;
	private JDialog frame = null;
	private JWebBrowser webBrowser = new JWebBrowser();

	/**
	 * @param parentWindow   is the window to position the browser relative to.
	 * @param offsetToParent places the browser to the right of the parent window.
	 * @param user
	 * @param title          is the title of the window.
	 * @param url            is the url to open.
	 * @param width          is the width of the window.
	 * @param height         is the height of the window.
	 */
	public DialogWebBrowser(final Component parentWindow, final boolean offsetToParent, final HBUser user, final String title, final String url, final int width, final int height) {
		super(user);

		this.title = title;
		this.url = url;
		// Size of this dialog itself; the browser window uses width and height instead.
		setBounds(1, 1, 195, 341);
		this.width = width;
		this.height = height;
		this.parentWindow = parentWindow;
		this.offsetToParent = offsetToParent;

		new Thread(this).start();
	}

	private JPanel getBrowserPanel(final String urlToShow) {
		final JPanel webBrowserPanel = new JPanel(new BorderLayout());
		webBrowserPanel.add(webBrowser, BorderLayout.CENTER);
		webBrowser.setBarsVisible(false);
		webBrowser.navigate(urlToShow);
		webBrowserPanel.setBounds(1, 1, width, height);
		webBrowser.setBounds(1, 1, width, height);
		return webBrowserPanel;
	}

	@Override
	public void run() {
		String threadName = String.valueOf(System.currentTimeMillis());
		// Keeps five digits of the current time after dropping the last three: a time string
		// ending in 12345678 yields Browser-12345.
		threadName = "Browser-" + threadName.substring(threadName.length() - 8, threadName.length() - 3);

		// browserThread is still null on the first run from the constructor, so this teardown only
		// happens if run executes again on the same instance.
		if (browserThread != null) {
			LOGGER.trace(browserThread.getName() + " - Stopping previous thread.");
			browserThread.interrupt();
			browserThread = null;
			webBrowser = null;
			NativeInterface.close();
		}

		LOGGER.trace(threadName + " - Opening native interface.");
		NativeInterface.open();
		LOGGER.trace(threadName + " - Creating new thread.");

		browserThread = new Thread(new Runnable() {

			@Override
			public void run() {
				frame = new JDialog();
				frame.setTitle(title);
				frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				frame.getContentPane().add(getBrowserPanel(url), BorderLayout.CENTER);
				frame.setSize(width, height);
				// Platform placement is the fallback; with a parent the window is centred on it,
				// and with offsetToParent it moves to 30 pixels past the parent's right edge at
				// the same y, so a parent at x 100 and width 800 puts it at x 930.
				frame.setLocationByPlatform(true);
				if (parentWindow != null) {
					frame.setLocationRelativeTo(parentWindow);
					if (offsetToParent) {
						frame.setLocation(parentWindow.getX() + parentWindow.getWidth() + 30, frame.getY());
					}
				}

				frame.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(final ComponentEvent componentEvent) {
						resized(frame);
					}
				});

				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(final WindowEvent event) {
						if (browserThread != null) {
							final String name = browserThread.getName();
							LOGGER.trace(name + " interrupting...");
							browserThread.interrupt();
							LOGGER.trace(name + " interrupted...");
							LOGGER.trace(name + " closing native interface...");
							NativeInterface.close();
							frame.setVisible(false);
							webBrowser = null;
							browserThread = null;
							LOGGER.trace(name + " completely stopped and native interface closed!");
						} else {
							NativeInterface.close();
							frame.setVisible(false);
							webBrowser = null;
						}
					}
				});

				// Being modal, setVisible blocks inside this event-thread task until the window is
				// hidden.
				frame.setModal(true);
				frame.setVisible(true);

			}
		});

		browserThread.setName(threadName);
		LOGGER.trace(threadName + " - Invoking...");
		SwingUtilities.invokeLater(browserThread);

		// The check keeps the event pump from being started a second time when run executes again.
		if (!NativeInterface.isEventPumpRunning()) {
			NativeInterface.runEventPump();
		}
	}

	/**
	 * Logs the browser window's size at info level on every resize.
	 */
	protected static void resized(final JDialog frame) {
		LOGGER.info("WIDTH = " + frame.getWidth() + " | HEIGHT = " + frame.getHeight());
	}

	@Override
	protected void close() {
		stopYoutube();
	}

	/**
	 * Stops the browser thread, hides the browser window and closes the native interface.
	 */
	public void stopYoutube() {
		// The null check makes repeated calls do nothing and ends the recursion, since close at
		// the end calls back here after browserThread has been cleared.
		if (browserThread != null) {
			String name = browserThread.getName();
			LOGGER.trace(name + " interrupting...");
			browserThread.interrupt();
			LOGGER.trace(name + " interrupted...");
			browserThread = null;
			frame.setVisible(false);
			webBrowser = null;
			LOGGER.trace(name + " closing native interface...");
			NativeInterface.close();
			LOGGER.trace(name + " completely stopped and native interface closed!");
			close();
		}
	}

}
