/*
 * Manual demonstration that opens a splash window, changes its task text three times at
 * three-second intervals, then completes it. Everything runs in the constructor on the caller's
 * thread, which is blocked for about twelve seconds.
 */
package com.solvitor.smoke.pos.gui;

public class SplashTest {

  public SplashTest() {
    SplashScreen splashScreen = new SplashScreen();

    try {
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    splashScreen.setTask("testing123");

    try {
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    splashScreen.setTask("testing456");

    try {
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    splashScreen.setTask("testing789");

    try {
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    splashScreen.setComplete();
  }

}
