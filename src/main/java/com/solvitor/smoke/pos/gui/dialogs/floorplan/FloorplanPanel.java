/*
 * Common base for floor plan panels, letting DialogFloorplan hold any store's layout in one field.
 */
package com.solvitor.smoke.pos.gui.dialogs.floorplan;

import com.solvitor.smoke.pos.data.components.HBPanel;

public class FloorplanPanel extends HBPanel {

	private static final long serialVersionUID = 3324517297819277544L;

	public FloorplanPanel(boolean doNothing) {
		super(new Object());
	}
}
