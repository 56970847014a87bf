/*
 * Plays a YouTube video in an embedded native browser inside a modal dialog. run() first tears
 * down any earlier viewer and opens the NativeInterface. It then queues a Runnable on the Swing
 * event thread that builds the dialog around the browser panel, and starts the native event pump
 * if it is not already running. The fields t, frame and webBrowser are shared by run(), the
 * window-closing listener and stopYoutube(), and a non-null t marks a viewer as open. Closing the
 * window or calling stopYoutube() hides the dialog, clears these fields and closes the
 * NativeInterface.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogYouTubeViewerActual extends SMoKEDialogWithEscape implements Runnable {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final long serialVersionUID = 1811472235616712760L;

    /**
     * Static, so every instance shares it, and run() loads the id passed to the most recently
     * constructed dialog.
     */
    private static String videoId = null;

    private Thread t = null;
    private JDialog frame = null;

    private JWebBrowser webBrowser = new JWebBrowser();


    public DialogYouTubeViewerActual(HBUser user, String videoId) {
        super(user);

        DialogYouTubeViewerActual.videoId = videoId;
    }

    private JPanel getBrowserPanel(String videoId) {
        JPanel webBrowserPanel = new JPanel(new BorderLayout());
        webBrowserPanel.add(webBrowser, BorderLayout.CENTER);
        webBrowser.setBarsVisible(false);
        // The embed parameters autoplay the video, loop it and start it one second in.
        webBrowser.navigate("https://www.youtube.com/embed/" + videoId + "?start=1&autoplay=1&loop=1");

        return webBrowserPanel;
    }

    @Override
    public void run() {
        String threadName = String.valueOf(System.currentTimeMillis());
        // Keeps the five digits just above the milliseconds, so 1234567890123 becomes
        // "YouTube-67890"; the millis string needs at least eight digits.
        threadName = "YouTube-" + threadName.substring(threadName.length() - 8, threadName.length() - 3);

        // A viewer left by an earlier run() is torn down and the NativeInterface closed before it
        // is opened again below.
        if (t != null) {
            LOGGER.trace(t.getName() + " - Stopping previous thread.");
            t.interrupt();
            t = null;

            webBrowser = null;

            NativeInterface.close();
        }

        LOGGER.trace(threadName + " - Opening native interface.");
        NativeInterface.open();

        LOGGER.trace(threadName + " - Creating new thread.");
        // This Thread is not started in the shown code; invokeLater runs its run() on the Swing
        // event thread, and t otherwise serves as a name and as the open-viewer marker.
        t = new Thread(new Runnable() {
            public void run() {
                frame = new JDialog();
                frame.setTitle("Enjoy yourself today.");

                frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                frame.getContentPane().add(getBrowserPanel(videoId), BorderLayout.CENTER);

                frame.setSize(800, 600);
                frame.setLocationByPlatform(true);

                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent event) {
                        // Once t has been cleared by stopYoutube() or an earlier close, this block
                        // does nothing.
                        if (t != null) {
                            String name = t.getName();
                            
                            LOGGER.trace(name + " interrupting...");
                            t.interrupt();
                            LOGGER.trace(name + " interrupted...");

                            LOGGER.trace(name + " closing native interface...");
                            NativeInterface.close();
                            frame.setVisible(false);
                            webBrowser = null;
                            t = null;

                            LOGGER.trace(name + " completely stopped and native interface closed!");
                        }
                    }
                });

                // Modal, so setVisible(true) does not return until the dialog is hidden or closed.
                frame.setModal(true);
                frame.setVisible(true);
            }
        });
        t.setName(threadName);
        LOGGER.trace(threadName + " - Invoking...");
        SwingUtilities.invokeLater(t);

        if (!NativeInterface.isEventPumpRunning()) {
            NativeInterface.runEventPump();
        }
    }


    @Override
    protected void close() {
        stopYoutube();
    }

    /**
     * Does nothing when no viewer is open, so a second call has no effect; the dialog is hidden
     * here rather than disposed.
     */
    public void stopYoutube() {
        if (t != null) {
            String name = t.getName();

            LOGGER.trace(name + " interrupting...");
            t.interrupt();
            LOGGER.trace(name + " interrupted...");

            t = null;
            frame.setVisible(false);
            webBrowser = null;

            LOGGER.trace(name + " closing native interface...");
            NativeInterface.close();
            LOGGER.trace(name + " completely stopped and native interface closed!");
        }
    }
}
