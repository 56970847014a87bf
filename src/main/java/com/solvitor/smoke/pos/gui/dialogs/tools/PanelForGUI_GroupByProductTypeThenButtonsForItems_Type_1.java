/*
 * Builds a scrollable four-column grid of item buttons for one product type. The constructor posts
 * progress text to the splash screen, then asks the splash screen's database for the item data of
 * that product type across the given brand ids. It turns each record into a button through
 * HBItem.buildButton and adds the buttons in the order the query returned. Finally it logs the
 * last splash message.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBButtonItem;
import com.solvitor.smoke.pos.data.components.HBButtonItemData;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class PanelForGUI_GroupByProductTypeThenButtonsForItems_Type_1 extends PanelForGUITypeSuperClass {

	private static final long serialVersionUID = -1429726936752362154L;
	private HBPanel panel = new HBPanel(new GridLayout(0, 4, 0, 0),0);
	
	public PanelForGUI_GroupByProductTypeThenButtonsForItems_Type_1(
			SplashScreen splash,
			CallbackMainFunctions callback, 
			int dow,
			LinkedHashMap<Integer, Brand> brands,
			ProductType productType) {
		super();
		this.panel.setBorder(null);
		
		// The brand count is the number of keys in the map, and the same keys are sent as the
		// brand ids for the query.
		splash.setSubTask(brands.size() + " brands have items with of product type " + productType.getName());
		splash.setSubTask("Loading '" + productType.getName() + "' items for " + brands.size() + " brands");
		
		// One query covers every brand at once; the product type id and the brand key set select
		// the rows.
		LinkedList<HBButtonItemData> itemDatas = splash.getDb().itemDataGet(productType.getId(), brands.keySet());
		splash.setSubTask("Loaded " + itemDatas.size() + " '" + productType.getName() + "' items for " + brands.size() + " brands");
	
		for(HBButtonItemData itemD : itemDatas) {
			// The callback is passed into each button, so clicks on items go to the main
			// functions.
			HBButtonItem button = HBItem.buildButton(callback, itemD);
			
			HBPanel panelButton = new HBPanel(0);
			panelButton.add(button);
				
			this.panel.add(panelButton);
			super.setDisplay();
		}
		
		getVerticalScrollBar().setUnitIncrement(16);
		getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		setViewportView(this.panel);
		this.panel.setBounds(1, 1, 500, 500);

		splash.setSubTask("Panel for '" + productType.getName() + "' is built!");
		// Logs the "is built" message just set, read back from the splash screen.
		LOGGER.info(splash.getSubTask());
	}
}
