package com.solvitor.smoke.pos;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support for actions that put up one message box or question after another, or that open a
 * screen of their own and wait for it: the action runs on a thread of its own while the test
 * answers each box the way a user would, or works the screen that opened, so that the test never
 * waits on a modal dialog. An exception of the action fails the call.
 */
public final class ScreenAnswers {

	private ScreenAnswers() {
	}

	/**
	 * Runs the action, answers the boxes it shows in turn with the options given (OK_OPTION for
	 * the boxes past the last option) and returns the texts the boxes showed.
	 */
	public static List<String> answerAll(Runnable action, int... options) throws Exception {
		return run(action, options, null, null);
	}

	/**
	 * Runs the action, waits for a screen of the type given to show and works it with the user
	 * given (on the event thread); message boxes shown meanwhile are answered with OK. Returns the
	 * texts of those boxes when the action has finished.
	 */
	public static <T extends Window> List<String> whenShown(Runnable action, Class<T> screen, Consumer<T> user) throws Exception {
		return run(action, new int[0], screen, user);
	}

	/**
	 * Waits until a dialog that has just come up is settled: a dialog resets its option pane's
	 * value when the event of its showing is handled, so an answer given before that is lost.
	 */
	public static void settle() throws InterruptedException {
		Thread.sleep(200);
	}

	private static <T extends Window> List<String> run(Runnable action, int[] options, Class<T> screen, Consumer<T> user) throws Exception {
		List<String> shown = new ArrayList<String>();
		Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		Throwable[] failure = new Throwable[1];
		Thread t = new Thread(action, "test-action");
		t.setDaemon(true);
		t.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		t.start();
		long until = System.currentTimeMillis() + 30000;
		while (t.isAlive()) {
			if (System.currentTimeMillis() > until) {
				throw new IllegalStateException("the action did not finish; boxes shown: " + shown);
			}
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) {
					continue;
				}
				if (screen != null && screen.isInstance(w) && handled.add(w)) {
					SwingUtilities.invokeLater(() -> user.accept(screen.cast(w)));
				}
				for (JOptionPane pane : find(w, JOptionPane.class)) {
					if (handled.add(pane)) {
						shown.add(String.valueOf(pane.getMessage()));
						int option = shown.size() <= options.length ? options[shown.size() - 1] : JOptionPane.OK_OPTION;
						settle();
						SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(option)));
					}
				}
			}
			Thread.sleep(50);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("the action failed; boxes shown: " + shown, failure[0]);
		}
		return shown;
	}

	/** The components of that type inside the container. */
	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
