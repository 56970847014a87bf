/*
 * Callback for HBTable events: selection changes, single and double clicks, and completed drag and
 * drop.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

import java.awt.event.MouseEvent;

import javax.swing.event.ListSelectionEvent;

public interface CallbackHBTable {
  /**
   * Receives both the newly selected object and the one selected before, so a handler can compare
   * them.
   */
  void doSomethingWhenTableIsSelected(
      HBTable table,
      ListSelectionEvent e,
      HBObject selectedObject,
      HBObject priorObject);

  void doSomethingWhenTableIsSingleClicked(
      HBTable table,
      MouseEvent e,
      HBObject selectedObject);

  void doSomethingWhenTableIsDoubleClicked(
      HBTable table,
      MouseEvent e,
      HBObject selectedObject);

  void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table);
}
