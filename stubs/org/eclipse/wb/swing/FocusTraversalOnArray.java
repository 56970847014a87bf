// Stand-in for the GUI designer's FocusTraversalOnArray helper (org.eclipse.wb.swing), which no
// registry serves: a focus traversal policy that moves through the given components in the
// order of the array, skipping those that cannot take the focus, and wrapping at both ends.
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public class FocusTraversalOnArray extends FocusTraversalPolicy {

	private final Component[] components;

	public FocusTraversalOnArray(Component[] components) {
		this.components = components.clone();
	}

	/**
	 * A component takes part while it is shown, enabled and focusable.
	 */
	private static boolean accepts(Component component) {
		return component != null && component.isShowing() && component.isEnabled() && component.isFocusable();
	}

	private int indexOf(Component component) {
		for (int i = 0; i < components.length; i++) {
			if (components[i] == component) {
				return i;
			}
		}
		// A component outside the array may sit inside one of the listed containers.
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Container && ((Container) components[i]).isAncestorOf(component)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Walks from index start in the given direction (1 or -1), wrapping around once, and returns
	 * the first component that accepts the focus, or null when none does.
	 */
	private Component walk(int start, int step) {
		int n = components.length;
		for (int i = 0; i < n; i++) {
			Component c = components[Math.floorMod(start + step * i, n)];
			if (accepts(c)) {
				return c;
			}
		}
		return null;
	}

	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent) {
		if (components.length == 0) {
			return null;
		}
		int index = indexOf(aComponent);
		return walk(index < 0 ? 0 : index + 1, 1);
	}

	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent) {
		if (components.length == 0) {
			return null;
		}
		int index = indexOf(aComponent);
		return walk(index < 0 ? components.length - 1 : index - 1, -1);
	}

	@Override
	public Component getFirstComponent(Container aContainer) {
		return components.length == 0 ? null : walk(0, 1);
	}

	@Override
	public Component getLastComponent(Container aContainer) {
		return components.length == 0 ? null : walk(components.length - 1, -1);
	}

	@Override
	public Component getDefaultComponent(Container aContainer) {
		return getFirstComponent(aContainer);
	}
}
