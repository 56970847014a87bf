package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.smoke.pos.ScreenAnswers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/**
 * Test support: a stand-in for the person at the station, who answers the modal windows the
 * screens open once they have settled (ScreenAnswers.keepAnswering): it notes each message and
 * answers "No" to questions, types the PIN into a PIN pad, works a window the test scripted, and
 * closes any other window, noting its name; and runs a screen's own methods the way its buttons do.
 */
final class StationUser {

	/**
	 * The PIN typed into any empty PIN pad.
	 */
	static final String PIN = "4721";
	private static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Weak keys, so a window left open is not kept alive by this set once it is gone; synchronized
	 * because the answering thread reads it while tests add to it.
	 */
	private static final Set<Window> LEFT_OPEN = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Window, Boolean>()));
	private static final Map<Class<?>, Consumer<JDialog>> SCRIPTED = new ConcurrentHashMap<Class<?>, Consumer<JDialog>>();

	private StationUser() {
	}

	/** Starts answering, on a daemon thread of its own. */
	static void start() {
		// A window passed to leaveOpen is skipped on every later pass, so a station's own window
		// is never answered or closed.
		ScreenAnswers.keepAnswering("answers modal windows", w -> w instanceof JDialog && !LEFT_OPEN.contains(w), w -> answer((JDialog) w));
	}

	/** A window the person works with and leaves open (a station's own window). */
	static void leaveOpen(Window w) {
		LEFT_OPEN.add(w);
	}

	/** The next window of that type is worked by the step given (on the event thread) instead. */
	static void work(Class<? extends JDialog> type, Consumer<JDialog> step) {
		// One step per window type; a second call for the same type before such a window shows
		// replaces the first step.
		SCRIPTED.put(type, step);
	}

	/**
	 * The modal windows shown since the last call: messages by their text (line breaks as "\n",
	 * without the other HTML), other windows by name.
	 */
	static List<String> taken() {
		synchronized (SHOWN) {
			List<String> list = new ArrayList<String>();
			for (String s : SHOWN) {
				// "<br>" is turned into "\n" before the other tags are stripped, or the breaks
				// would go with them: "<html>Paid<br>$5</html>" becomes "Paid\n$5".
				list.add(s.replace("<br>", "\n").replaceAll("<[^>]*>", ""));
			}
			SHOWN.clear();
			return list;
		}
	}

	private static void answer(JDialog d) {
		JOptionPane pane = find(d, JOptionPane.class);
		JPasswordField pad = find(d, JPasswordField.class);
		// Removed, so a scripted step is used for one window only; it wins over the message and
		// PIN pad handling below.
		Consumer<JDialog> step = SCRIPTED.remove(d.getClass());
		if (step != null) {
			SHOWN.add(d.getClass().getSimpleName());
			step.accept(d);
		}
		else if (pane != null) {
			SHOWN.add(String.valueOf(pane.getMessage()));
			// A plain message (OK only) gets OK; any other option type is answered "No".
			pane.setValue(pane.getOptionType() == JOptionPane.DEFAULT_OPTION ? JOptionPane.OK_OPTION : JOptionPane.NO_OPTION);
		}
		else if (pad != null) {
			// Only an empty pad is filled, so a pad seen again on a later pass is not typed into
			// twice.
			if (pad.getPassword().length == 0) {
				SHOWN.add(d.getClass().getSimpleName());
				pad.setText(PIN);
				// setText fires no key events, so each key listener is handed a key release
				// itself, as if a key had been pressed.
				for (KeyListener k : pad.getKeyListeners()) {
					k.keyReleased(new KeyEvent(pad, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, '1'));
				}
			}
		}
		else {
			SHOWN.add(d.getClass().getSimpleName());
			d.setVisible(false);
		}
	}

	/**
	 * Depth first in component order; the first match wins, and null is returned when none is
	 * found.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only the class's own fields, so the search walks up; a field in a
		// subclass hides one of the same name higher up.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void type(Object screen, String field, String text) throws Exception {
		((JTextComponent) field(screen, field)).setText(text);
	}

	/** Runs a screen's own method (a button's action) on this thread, as a modal caller would. */
	static Object call(Object o, String name, Object... args) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Matched by name and argument count only, with argument types not checked; the
				// first declared match, lowest class first, is invoked.
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					// An exception thrown by the method comes out wrapped in an
					// InvocationTargetException.
					return m.invoke(o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
