package com.solvitor.smoke.pos;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Test support for actions that put up one message box or question after another, or that open a
 * screen of their own and wait for it: the action runs on a thread of its own while the test
 * answers each box the way a user would, or works the screen that opened, so that the test never
 * waits on a modal dialog. An exception of the action fails the call.
 *
 * A box or screen is answered only once it has settled (see settle()), never after a fixed time,
 * so that a slow machine changes how long a test takes, not what it does.
 */
public final class ScreenAnswers {

	/**
	 * How long an action or a screen may take before a test gives up on it: a guard against a hang
	 * only, long enough for a loaded two-core machine (surefire ends a class that outlives its fork
	 * timeout anyway).
	 */
	public static final long PATIENCE_MS = 300000;

	private ScreenAnswers() {
	}

	/**
	 * Runs the action, answers the boxes it shows in turn with the options given (OK_OPTION for
	 * the boxes past the last option) and returns the texts the boxes showed.
	 */
	public static List<String> answerAll(Runnable action, int... options) throws Exception {
		// No screen is waited for, only boxes.
		return run(action, options, null, null);
	}

	/**
	 * Runs the action, waits for a screen of the type given to show and works it with the user
	 * given (on the event thread); message boxes shown meanwhile are answered with OK. Returns the
	 * texts of those boxes when the action has finished.
	 */
	public static <T extends Window> List<String> whenShown(Runnable action, Class<T> screen, Consumer<T> user) throws Exception {
		// With no options given, every box is answered with OK.
		return run(action, new int[0], screen, user);
	}

	/**
	 * Runs the action on the event thread and waits for it, as a menu item or a button runs it: a
	 * screen that the program opens from a menu is built there, so that its show and the work it
	 * hands to the event thread never run side by side. Within answerAll and whenShown, the boxes
	 * and screens it shows are answered as from any other thread.
	 */
	public static void onEventThread(Runnable action) {
		try {
			SwingUtilities.invokeAndWait(action);
		} catch (InvocationTargetException e) {
			// The action's own RuntimeException reaches the test unwrapped; a checked one is
			// wrapped.
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits until the windows that are up have settled, as a person sees them before answering:
	 * every show has run to its end (a modal show on a thread other than the event thread waits in
	 * its own event loop) and the events of the showing have been handled on the event thread. An
	 * answer given earlier can be lost (JOptionPane resets its value when the event of its showing
	 * is handled), and a modal window hidden before its show reached its event loop leaves the
	 * thread that showed it waiting for good. Call it from a thread other than the event thread.
	 */
	public static void settle() throws InterruptedException {
		if (SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("settle() waits for the event thread; call it from another thread");
		}
		long until = System.currentTimeMillis() + PATIENCE_MS;
		// Polls every 10 ms, up to PATIENCE_MS.
		while (!showsFinished()) {
			if (System.currentTimeMillis() > until) {
				throw new IllegalStateException("a window's show did not finish");
			}
			Thread.sleep(10);
		}
		// The events of a showing are queued before its show ends, or, for a window shown on the
		// event thread, before that thread takes the next event: the first pass through the event
		// queue gets behind them, the second one runs once they have been handled.
		passEventQueue();
		passEventQueue();
	}

	/**
	 * Keeps answering, on a daemon thread of its own (interrupt it to stop), the windows the test
	 * matches: each time one comes up, it is handed to the handler on the event thread once it has
	 * settled. A window still up after its answer is handed over again, as a person comes back to
	 * it, once it waits for the person again: when the answer led through other windows (a
	 * payment refused by the terminal), or when the work the window runs (its SwingWorker) has
	 * ended and been shown (a terminal's decline). Otherwise it is left to close itself.
	 */
	public static Thread keepAnswering(String name, Predicate<Window> which, Consumer<Window> handler) {
		// by identity: the program's own hashCode does work of its own (SMoKEDialog's looks up and
		// records access ids, and fails on a dialog still being built)
		Set<Window> answered = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>()));
		// Windows answered whose SwingWorkers are still running; each is handed over again once
		// they have all ended.
		Set<Window> working = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>()));
		// Counts handovers of all windows; a change while a handler runs means its answer brought
		// up another window.
		AtomicInteger handedOver = new AtomicInteger();
		// A window that is hidden or closed is forgotten, so it is answered afresh if it is shown
		// again.
		AWTEventListener hidden = e -> {
			if (e.getSource() instanceof Window && (e.getID() == ComponentEvent.COMPONENT_HIDDEN || e.getID() == WindowEvent.WINDOW_CLOSED)) {
				answered.remove(e.getSource());
				working.remove(e.getSource());
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(hidden, AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
		Thread t = new Thread(() -> {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					Thread.sleep(20);
					// The list is copied because the event thread changes the set while this
					// thread walks it.
					for (Window w : new ArrayList<Window>(working)) {
						// A window whose worker fields have all gone null counts as done, since
						// allMatch over nothing is true.
						if (workers(w).stream().allMatch(worker -> worker.getState() == SwingWorker.StateValue.DONE)) {
							// The ended workers' done() runs first, so the window is handed back
							// showing their result.
							showWorkersDone();
							settle();
							working.remove(w);
							if (w.isShowing()) {
								answered.remove(w);
							}
						}
					}
					// the newest window first: a box comes up over the screen that opened it
					Window next = null;
					for (Window w : Window.getWindows()) {
						// The last match is kept, taking the order of getWindows() as the order
						// the windows were opened.
						if (isUp(w) && which.test(w) && !answered.contains(w)) {
							next = w;
						}
					}
					if (next == null) {
						continue;
					}
					Window w = next;
					// The window is marked before settle(), so the next pass does not pick it
					// again.
					answered.add(w);
					handedOver.incrementAndGet();
					settle();
					SwingUtilities.invokeLater(() -> {
						// a box that came up over it since (a background thread's, shown in its
						// event loop) is answered first, as a person must: hidden under it, its
						// destroyed window stayed in X11's chain of the windows both block, and the
						// next of them to be unblocked threw ("Window must not be zero")
						if (newerBoxUp(w, which)) {
							answered.remove(w);
							return;
						}
						int before = handedOver.get();
						// A window that closed while settling is not handed to the handler.
						if (w.isShowing()) {
							handler.accept(w);
						}
						if (w.isShowing()) {
							if (handedOver.get() != before) {
								answered.remove(w);
							} else if (!workers(w).isEmpty()) {
								working.add(w);
							}
						}
					});
				}
			} catch (InterruptedException e) {
				// stopped
			} finally {
				// The listener lives only as long as this thread.
				Toolkit.getDefaultToolkit().removeAWTEventListener(hidden);
			}
		}, name);
		// A daemon thread, so one that is never interrupted does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** True when a modal window the test matches, opened after this one, is up. */
	private static boolean newerBoxUp(Window w, Predicate<Window> which) {
		boolean newer = false;
		for (Window x : Window.getWindows()) {
			// Only a modal dialog blocks w; the windows listed after w count as opened after it.
			if (newer && x instanceof Dialog && ((Dialog) x).isModal() && isUp(x) && which.test(x)) {
				return true;
			}
			newer |= x == w;
		}
		return false;
	}

	/** The SwingWorkers a window holds in its own fields (the work it shows the progress of). */
	private static List<SwingWorker<?, ?>> workers(Window w) {
		List<SwingWorker<?, ?>> found = new ArrayList<SwingWorker<?, ?>>();
		// Walks up to the first java.* class, so only the program's own classes are searched.
		// Static fields are skipped because they belong to no single window.
		for (Class<?> c = w.getClass(); !c.getName().startsWith("java"); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (SwingWorker.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
					try {
						f.setAccessible(true);
						// A field still null, with no work started, is skipped.
						if (f.get(w) != null) {
							found.add((SwingWorker<?, ?>) f.get(w));
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return found;
	}

	/**
	 * Waits until what the SwingWorkers that have ended handed to the event thread (their done()
	 * and last progress) has run: SwingWorker hands these over in order, so a worker of our own,
	 * ended after them, has its done() run after theirs.
	 */
	private static void showWorkersDone() throws InterruptedException {
		CountDownLatch shown = new CountDownLatch(1);
		// An empty worker of our own; its done() is queued behind those of the workers that ended
		// before it.
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				return null;
			}

			@Override
			protected void done() {
				shown.countDown();
			}
		}.execute();
		if (!shown.await(PATIENCE_MS, TimeUnit.MILLISECONDS)) {
			throw new IllegalStateException("the event thread did not run a SwingWorker's done()");
		}
	}

	private static <T extends Window> List<String> run(Runnable action, int[] options, Class<T> screen, Consumer<T> user) throws Exception {
		List<String> shown = new ArrayList<String>();
		Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		// Written by the action thread's handler and read only after isAlive() has turned false,
		// which makes the write visible here.
		Throwable[] failure = new Throwable[1];
		Thread t = new Thread(action, "test-action");
		t.setDaemon(true);
		t.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		t.start();
		long until = System.currentTimeMillis() + PATIENCE_MS;
		while (t.isAlive()) {
			if (System.currentTimeMillis() > until) {
				throw new IllegalStateException("the action did not finish; boxes shown: " + shown);
			}
			for (Window w : Window.getWindows()) {
				if (!isUp(w)) {
					continue;
				}
				if (screen != null && screen.isInstance(w) && !handled.contains(w)) {
					settle();
					// A screen is handed to the user once; if it was hidden while settling, it
					// stays eligible for its next show.
					if (w.isShowing() && handled.add(w)) {
						SwingUtilities.invokeLater(() -> user.accept(screen.cast(w)));
					}
				}
				for (JOptionPane pane : find(w, JOptionPane.class)) {
					if (!handled.contains(pane)) {
						settle();
						if (!w.isShowing()) {
							continue;
						}
						handled.add(pane);
						shown.add(String.valueOf(pane.getMessage()));
						// With options {YES, NO}, the first box gets YES, the second NO, and the
						// third and later get OK; shown.size() is the 1-based number of this box.
						int option = shown.size() <= options.length ? options[shown.size() - 1] : JOptionPane.OK_OPTION;
						// The value is set and handled before the next box is looked for.
						SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(option)));
					}
				}
			}
			Thread.sleep(20);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("the action failed; boxes shown: " + shown, failure[0]);
		}
		return shown;
	}

	/**
	 * True once the window has been shown. A window that another thread is still building is in
	 * Window.getWindows() before Window's constructor marks it hidden (a Component starts out
	 * visible), and this thread may not see that mark yet: taken for a window that is up, it was
	 * handed over before its show (and not again after it), and a login prompt being built ended
	 * the clerk (SMoKEDialog.hashCode failed on it), so that no dialog was answered any more. It
	 * has no peer until it is packed or shown, and that is set after the mark. (Not read under
	 * the tree lock: the event thread may hold it while it serves a modal dialog, one a table's
	 * painting put up.)
	 */
	private static boolean isUp(Window w) {
		return w.isDisplayable() && w.isShowing();
	}

	/**
	 * True when no thread other than the event thread is part-way through showing a window: each
	 * one inside a show waits in the event loop of a modal dialog (Dialog.show ->
	 * WaitDispatchSupport.enter -> Object.wait), where hiding the dialog ends its show.
	 */
	private static boolean showsFinished() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// The event thread is skipped: it shows windows by dispatching events itself, not by
			// waiting in a show.
			if (e.getKey().getClass().getName().equals("java.awt.EventDispatchThread")) {
				continue;
			}
			StackTraceElement[] stack = e.getValue();
			for (int i = 0; i < stack.length; i++) {
				String c = stack[i].getClassName();
				if ((c.equals("java.awt.Dialog") || c.equals("java.awt.Window")) && stack[i].getMethodName().equals("show")) {
					// A show counts as finished only if the thread is in Object.wait and
					// WaitDispatchSupport lies between that wait and the show.
					boolean waiting = stack[0].getClassName().equals("java.lang.Object") && stack[0].getMethodName().equals("wait");
					boolean inLoop = false;
					for (int j = 0; j < i; j++) {
						inLoop |= stack[j].getClassName().equals("java.awt.WaitDispatchSupport");
					}
					if (!waiting || !inLoop) {
						return false;
					}
					// Only the innermost show of each thread is checked.
					break;
				}
			}
		}
		return true;
	}

	private static void passEventQueue() throws InterruptedException {
		try {
			// The empty task returns once everything queued before it has been handled.
			SwingUtilities.invokeAndWait(() -> {
			});
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The components of that type inside the container. */
	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first; the container itself is never included.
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
