/*
 * Interface through which progress text, with or without a subtask, reaches a splash display.
 */
package com.solvitor.smoke.pos.gui.callbacks;

public interface CallbackSplash {

  void setTask(String main, String sub);

  void setTask(String task);

}
