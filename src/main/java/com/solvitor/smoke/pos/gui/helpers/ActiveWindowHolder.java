/*
 * Tracks the application's active AWT window by listening to every window event through the
 * default toolkit. An activation stores that window and a deactivation clears it, so
 * getActiveWindow returns null between one window losing focus and the next one gaining it.
 */
package com.solvitor.smoke.pos.gui.helpers;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

public class ActiveWindowHolder {
    private Window _current = null;

    public ActiveWindowHolder() {
        // The listener is registered once per instance and is never removed, so each holder keeps
        // receiving window events for the life of the toolkit.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {

            @Override
            public void eventDispatched(AWTEvent e) {

                ActiveWindowHolder.this.eventDispatched(e);
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }
    public Window getActiveWindow(){
    	return _current;
    }

    private void eventDispatched(AWTEvent e) {
        switch (e.getID()) {
            case WindowEvent.WINDOW_ACTIVATED:
                _current = ((WindowEvent) e).getWindow();
                break;
            case WindowEvent.WINDOW_DEACTIVATED:
                _current = null;
                break;
        }
    }
}
