package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.ScreenAnswers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support for driving screens built non-visible: their input fields (the text a user would
 * type), the components they hold, and the message or question a screen puts up at the end of an
 * action, which is answered the way a user would so that the test never waits on it.
 */
public final class Screens {

	private Screens() {
	}

	/** The screen's own field of that name (a text field, combo box, table ...). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object screen, String name) throws Exception {
		Class<?> c = screen.getClass();
		// Superclasses are searched as well, so fields declared on a parent dialog are found;
		// NoSuchFieldException is thrown only after the whole chain has been tried.
		while (c != null) {
			try {
				Field f = c.getDeclaredField(name);
				// The screens' fields are private, so access has to be forced.
				f.setAccessible(true);
				return (T) f.get(screen);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The components of that type inside the container, in layout order. */
	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			// A match is added before its own children are searched, which keeps the order
			// depth-first in layout order.
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Runs the action (which ends in a message box or a question) on a thread of its own, waits
	 * for the box, answers it with the option given (JOptionPane.OK_OPTION for a message) and
	 * returns the text it showed; null when no box came up.
	 */
	public static String answer(Runnable action, int option) throws Exception {
		Thread t = new Thread(action);
		// A daemon thread cannot keep the JVM alive if the action never returns.
		t.setDaemon(true);
		t.start();
		// Windows are polled every 20 ms until PATIENCE_MS has passed.
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (System.currentTimeMillis() < until) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<JOptionPane> panes = find(((JDialog) w).getContentPane(), JOptionPane.class);
					if (!panes.isEmpty()) {
						JOptionPane pane = panes.get(0);
						// The message is read before answering, because setting the value closes
						// the box.
						String message = String.valueOf(pane.getMessage());
						ScreenAnswers.settle();
						// Setting the value on the event thread closes the box and lets the
						// action's thread continue.
						SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(option)));
						t.join(ScreenAnswers.PATIENCE_MS);
						if (t.isAlive()) {
							throw new IllegalStateException("the screen did not finish after its box: " + message);
						}
						return message;
					}
				}
			}
			// Checked after the windows are scanned, so a box that came up just before the action
			// ended is still found.
			if (!t.isAlive()) {
				return null;
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("the screen did not finish");
	}
}
