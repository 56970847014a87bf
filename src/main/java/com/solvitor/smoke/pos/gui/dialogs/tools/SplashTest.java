/*
 * Manual check of SplashScreen: the constructor shows a splash and changes its task text three
 * times at three-second intervals on the calling thread. It then hides the splash, blocking for
 * about twelve seconds in all.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

public class SplashTest {
	public SplashTest() {
		SplashScreen d = new SplashScreen();
		
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		d.setTask("testing123");
		
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		d.setTask("testing456");
		
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		d.setTask("testing789");
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		d.setComplete();
		
		
	}

}
