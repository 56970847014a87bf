package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.Window;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support for screens that open another modal screen and wait for it (an editor opened from
 * a list screen): the opening action runs on a thread of its own, the test waits for the modal
 * screen to show, fills it in and finishes it as a user would.
 */
public final class SubScreens {

	private SubScreens() {
	}

	/** Starts the action that opens a modal screen; join the thread once the screen is finished. */
	public static Thread start(Runnable action) {
		Thread t = new Thread(action);
		// A daemon thread, so a screen that never closes cannot keep the test JVM from exiting.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Waits for the action started by start() to end (its screen finished), however long a slow
	 * machine takes; fails only if it hangs (ScreenAnswers.PATIENCE_MS).
	 */
	public static void finish(Thread action) throws InterruptedException {
		// The join is bounded; if the thread is still alive afterwards, the action hung.
		action.join(ScreenAnswers.PATIENCE_MS);
		if (action.isAlive()) {
			throw new IllegalStateException("the action did not finish");
		}
	}

	/** An action that calls the screen's own method without arguments, as its button does. */
	public static Runnable call(Object screen, String method) {
		return () -> {
			try {
				// Only a no-argument method declared on the screen's own class is found, not an
				// inherited one. setAccessible allows a private one.
				Method m = screen.getClass().getDeclaredMethod(method);
				m.setAccessible(true);
				m.invoke(screen);
			} catch (Exception e) {
				// The checked reflection failures are wrapped, because a Runnable cannot throw
				// them.
				throw new RuntimeException(e);
			}
		};
	}

	/** The showing window of that type, once it is up and settled (ScreenAnswers.settle()). */
	public static <T extends Window> T await(Class<T> type) throws Exception {
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (System.currentTimeMillis() < until) {
			for (Window w : Window.getWindows()) {
				// Window.getWindows() also lists windows that are not showing, so only a showing
				// one counts. The first match wins.
				if (type.isInstance(w) && w.isShowing()) {
					ScreenAnswers.settle();
					return type.cast(w);
				}
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException(type.getSimpleName() + " did not show");
	}

	/**
	 * Runs the action, which asks for a line of text (JOptionPane.showInputDialog), types the text
	 * given and presses OK; waits for the action to finish.
	 */
	public static void answerInput(Runnable action, String text) throws Exception {
		Thread t = start(action);
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		// Stops early if the action ends without asking, and then fails.
		while (System.currentTimeMillis() < until && t.isAlive()) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<JOptionPane> panes = Screens.find(((JDialog) w).getContentPane(), JOptionPane.class);
					// getWantsInput() tells the text question apart from a plain message box.
					if (!panes.isEmpty() && panes.get(0).getWantsInput()) {
						JOptionPane pane = panes.get(0);
						ScreenAnswers.settle();
						// The input is set before the value because setting the value closes the
						// box, and showInputDialog returns the input value then.
						SwingUtilities.invokeAndWait(() -> {
							pane.setInputValue(text);
							pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
						});
						finish(t);
						return;
					}
				}
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("no question for a text came up");
	}

	/** Waits for a message box or question to show, answers it and returns its text. */
	public static String answerShowing(int option) throws Exception {
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (System.currentTimeMillis() < until) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<JOptionPane> panes = Screens.find(((JDialog) w).getContentPane(), JOptionPane.class);
					if (!panes.isEmpty()) {
						JOptionPane pane = panes.get(0);
						// The message is read before answering, while the pane is still up.
						String message = String.valueOf(pane.getMessage());
						ScreenAnswers.settle();
						SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(option)));
						return message;
					}
				}
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("no message box came up");
	}

	/** Runs the step on the event thread (where a user's click would run it) and returns its result. */
	public static <T> T onEventThread(Callable<T> step) throws Exception {
		// Arrays let the lambda pass back its result and failure. invokeAndWait makes them visible
		// here once it returns.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = step.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			// The step's exception is rethrown on the caller's thread, as the step threw it.
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}
}
