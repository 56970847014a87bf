/*
 * Gathers the items of every given brand from the database, sorts them by their natural order, and
 * then walks them. When productTypeId is non-null, items of any other product type are skipped; a
 * null id lets every item through. setDisplay runs once for each remaining item, and the grid
 * panel is then placed in the scroll viewport.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class PanelForGUI_GroupByProductTypeThenSubTypeThenButtonsForItems_Type_2 extends PanelForGUITypeSuperClass {
	private static final long serialVersionUID = -3022015262022609744L;
	private HBPanel panel = new HBPanel(new GridLayout(0, 4, 0, 0),0);
	
	public PanelForGUI_GroupByProductTypeThenSubTypeThenButtonsForItems_Type_2(
			CallbackMainFunctions callback, 
			int dow,
			LinkedList<Brand> brands,
			Integer productTypeId) {
		super();

		ArrayList<HBItem> items = new ArrayList<>();
		for(Brand brand : brands) {
			// The true flag is passed to each brand's item lookup, and only the map's values are
			// kept.
			for (HBItem b : brand.getItems(SmokeUtils.getDB(), true).values()) {
				items.add(b);
			}
		}
		
		// Sorting uses HBItem's own compareTo, so the order depends on how HBItem defines it.
		Collections.sort(items);
		
		for(HBItem item : items) {
			if (productTypeId != null) {
				// The comparison uses equals, so an item whose product type id is null would throw
				// here.
				if (!item.getProductTypeId().equals(productTypeId)) {
					continue;
				}
			}
				
			super.setDisplay();
		}
		
		getVerticalScrollBar().setUnitIncrement(16);
		getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		setViewportView(this.panel);
		this.panel.setBounds(1, 1, 500, 500);
	}
}
