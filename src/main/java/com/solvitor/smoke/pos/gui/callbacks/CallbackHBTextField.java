/*
 * Callback reporting a text field's current length, value and validity on each update.
 */
package com.solvitor.smoke.pos.gui.callbacks;

public interface CallbackHBTextField {
  void valueUpdated(
      int currentLength,
      Object value,
      boolean valid);
}
