/*
 * Handlers an HBTable owner implements for selection changes, single and double clicks, and
 * completed drag-and-drop. Selection passes the event, the selected object and the first object;
 * clicks pass the mouse event and the clicked object.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;

import java.awt.event.MouseEvent;

import javax.swing.event.ListSelectionEvent;

public interface CallbackHBTable {
	
	void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject object, HBObject firstObject);
	
	void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent e, HBObject object);
	
	void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent e, HBObject object);
	
	void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table);

	

	
}
