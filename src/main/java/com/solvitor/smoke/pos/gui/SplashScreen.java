/*
 * Shows a borderless, screen-centred startup window with a large heading and two status lines, and
 * lets other code report progress into it. The constructor builds the layout and starts a
 * ThreadSplash on its own thread, handing it the two status labels. It then makes the window
 * visible. Every task setter forwards its text to that ThreadSplash instead of touching the
 * labels, so all of them depend on the thread object created in the constructor. setComplete stops
 * that thread and hides the window.
 */
package com.solvitor.smoke.pos.gui;

import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.pos.gui.callbacks.CallbackSplash;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLNFSettings;
import com.solvitor.smoke.pos.gui.threads.ThreadSplash;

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
   * Starting texts of the two status lines; both labels are given to ThreadSplash in the
   * constructor.
   */
  private JLabel lblTask = new JLabel("Today is whatever you want it to be.");
  private JLabel lblSubTask = new JLabel("Make it perfect.");

  /**
   * Receives every task update; it is set once in the constructor, and each setter below relies on
   * it.
   */
  private ThreadSplash thread = null;

  private JLabel lblMain = new JLabel("Hello!");


  public SplashScreen() {
    this(false);
  }

  /**
   * When setTitle is true the heading shows the system name instead of "Hello!". This works this
   * early because field initialisers have already created lblMain.
   */
  public SplashScreen(final boolean setTitle) {
    if (setTitle) {
      this.setTitle();
    }

    this.thread = new ThreadSplash(this.lblTask, this.lblSubTask);

    final Thread messagingThread = new Thread(this.thread);
    messagingThread.setName("SPLASH-THREAD");
    messagingThread.start();

    // open in center of screen
    int width = 710;
    int height = 148;
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // The position is centred for a 710 by 148 box, e.g. on a 1920 by 1080 screen x = 605 and y =
    // 466, and the window is then sized 704 by 176.
    int x = (dim.width - width) / 2;
    int y = (dim.height - height) / 2;
    this.setBounds(x, y, 704, 176);
    // With null layouts each component is placed only by its own setBounds call.
    this.getContentPane().setLayout(null);

    // add the panel
    JPanel panel = new JPanel();
    panel.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
    panel.setBorder(new LineBorder(HBLNFSettings.SYSTEM_COLOR_PRIMARY, 10));
    panel.setBounds(0, 0, 704, 176);
    this.getContentPane().add(panel);
    panel.setLayout(null);

    this.lblMain.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
    this.lblMain.setBounds(10, 7, 679, 105);
    panel.add(this.lblMain);
    this.lblMain.setHorizontalAlignment(SwingConstants.CENTER);
    // The path is relative to the working directory; if loading fails the heading keeps its
    // default font and the window still opens.
    File hbFontFile = new File("./data/font/GATWICK_BOLD.OTF");
    try {
      float size = 99f;
      Font hbFont = Font.createFont(Font.TRUETYPE_FONT, hbFontFile).deriveFont(size);
      this.lblMain.setFont(hbFont);
    } catch (FontFormatException e) {
      e.printStackTrace();
    } catch (IOException e) {
      LOGGER.error(SMoKEMetaData.getSystemName() + " Font File Not Found: " + hbFontFile.getAbsolutePath());
    }

    this.lblTask.setVerticalAlignment(SwingConstants.TOP);
    this.lblTask.setForeground(Color.WHITE);
    this.lblTask.setBounds(10, 114, 679, 24);
    panel.add(this.lblTask);
    this.lblTask.setFont(new Font("Tahoma", Font.PLAIN, 16));
    this.lblTask.setHorizontalAlignment(SwingConstants.CENTER);

    this.lblSubTask.setVerticalAlignment(SwingConstants.TOP);
    this.lblSubTask.setHorizontalAlignment(SwingConstants.CENTER);
    this.lblSubTask.setForeground(Color.WHITE);
    this.lblSubTask.setFont(new Font("Tahoma", Font.PLAIN, 16));
    this.lblSubTask.setBounds(10, 135, 679, 24);
    panel.add(this.lblSubTask);

    // Shown at the end of construction, so callers need no separate call to display it.
    this.setVisible(true);
  }

  /**
   * Terminates the JVM at once with status 0.
   */
  public void showSplashAndExit() {
    System.exit(0);
  }

  public void setMainTask(final String task) {
    this.setTask(task, "");
  }

  /**
   * Null or empty parts are skipped and the rest joined with no separator, e.g. i "3 of " and max
   * "10" give "3 of 10", while i null and max "10" give "10".
   */
  public void setTaskAndSubTask(final String str, final String i, final String max) {
    String subTask = "";
    if (i != null && i.length() > 0) {
      subTask = i;
    }
    if (max != null && max.length() > 0) {
      subTask = subTask + max;
    }
    this.setTask(str, subTask);
  }

  @Override
  public void setTask(String main, String sub) {
    if (main == null) {
      main = "";
    }

    if (sub == null) {
      sub = "";
    }

    this.thread.setTask(main, sub);
  }

  /**
   * The value is passed as given, so null is not replaced here.
   */
  public void setSubTask(String sub) {
    this.thread.setSubTask(sub);
  }

  /**
   * Stops the thread before hiding; the window is hidden, not disposed.
   */
  public void setComplete() {
    this.thread.stop();
    this.setVisible(false);
  }

  @Override
  public void setTask(final String task) {
    // Sends null as the subtask, unlike the two-argument form, which replaces null with an empty
    // string.
    this.thread.setTask(task, null);
  }

  public void setTitle() {
    this.lblMain.setText(SMoKEMetaData.getSystemName());
  }

  public String getSubTask(){
    return this.thread.getSubTask();
  }
}
