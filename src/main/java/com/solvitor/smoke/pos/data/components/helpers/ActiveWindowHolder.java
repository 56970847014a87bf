/*
 * Tracks the active window by listening to window events across the whole application;
 * getActiveWindow returns the last activated window, or null after any deactivation.
 */
package com.solvitor.smoke.pos.data.components.helpers;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

public class ActiveWindowHolder {

	private Window _current=null;
	
	public Window getActiveWindow() {
		return _current;
	}

	public ActiveWindowHolder() {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e) {
				ActiveWindowHolder.this.eventDispatched(e);
			}
		},AWTEvent.WINDOW_EVENT_MASK);
	}
	
	private void eventDispatched(AWTEvent e) {
		switch(e.getID()) {
		case WindowEvent.WINDOW_ACTIVATED:
			_current=((WindowEvent)e).getWindow();
			
			break;
			
		case WindowEvent.WINDOW_DEACTIVATED:
			
			// Deactivation clears the field, so the holder reports null until another window of
			// this application is activated.
			_current=null;
			
			break;
		}
	}
}
