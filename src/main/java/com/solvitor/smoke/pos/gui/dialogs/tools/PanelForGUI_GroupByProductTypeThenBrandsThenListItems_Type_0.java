/*
 * Builds a scrollable four-column grid with one square button per brand of a product type,
 * reporting progress to the splash screen as each brand loads. Each button carries its brand id
 * and the product type id packed into its action command, e.g. "12,3". A click parses that text
 * back into two integers and passes them through brandButtonClicked to the main callback.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.callbacks.CallbackSplash;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.data.item.ProductType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.ImageIcon;

public class PanelForGUI_GroupByProductTypeThenBrandsThenListItems_Type_0 extends PanelForGUITypeSuperClass {
	private static final long serialVersionUID = -4575939578837435575L;
	private CallbackMainFunctions callback = null;
	/**
	 * GridLayout with zero rows and four columns fills rows left to right and adds rows as needed,
	 * so nine brands make three rows.
	 */
	private HBPanel panel = new HBPanel(new GridLayout(0, 4, 0, 0),0);
	public PanelForGUI_GroupByProductTypeThenBrandsThenListItems_Type_0(ProductType productType, CallbackSplash splashCallback,
			CallbackMainFunctions callback, 
			int dow,
			LinkedHashMap<Integer, Brand> brandsForProductTypeWithActiveAndSellableItems, Integer productTypeId,
			HashMap<Integer, HBWebImage> brandImages) {
		super();
		this.panel.setBorder(null);
		this.callback = callback;
		//set icon and command list
		
		for (Brand brand : brandsForProductTypeWithActiveAndSellableItems.values()) {
			splashCallback.setTask(productType.getName() + " - Loading " + brand.getName() + " ...");
			// Each space becomes a line break so every word of the name sits on its own line, e.g.
			// "Blue Moon" becomes "Blue<br>Moon"; the html wrapper lets the button render these
			// breaks.
			String cleanBrandName = "<html><center>" + brand.getName().replace(" ", "<br>") + "</html>";
			// The image is requested at 165, matching the 165 by 165 button size set below.
			ImageIcon icon = brand.getBrandImage(brandImages.get(brand.getId()), 165);
		    HBButton button = new HBButton(cleanBrandName, icon);
		    button.setAsSecondary();
		    button.setAccentColor(Color.WHITE);
			button.setName(brand.getName());
			// Only a brand with an id gets the "brandId,productTypeId" command that the listener
			// splits on the comma.
			if (brand.getId() != null) {
				button.setActionCommand(brand.getId() + "," + productTypeId);
			} else {
				button.setActionCommand(null);
			}
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both ids are read back from the event's command text rather than from the
					// loop variables.
					String ac = e.getActionCommand();
					Integer brandId = null;
					Integer productTypeId = null;
					if (ac != null) {
						String[] s = ac.split(",");
						brandId = Integer.parseInt(s[0]);
						productTypeId = Integer.parseInt(s[1]);
					}

					brandButtonClicked(brandId, productTypeId);	
				}
			});
			button.setMaximumSize(new Dimension(165, 165));
			button.setPreferredSize(new Dimension(165, 165));
			button.setFontSize(18);
		
			HBPanel panelButton = new HBPanel(0);
			panelButton.add(button);
				
			panel.add(panelButton);
			// Called after each brand is added, not only once at the end.
			super.setDisplay();
		}

		// Sixteen pixels per scroll step; the fifty-pixel-wide bar is sized for touch use.
		getVerticalScrollBar().setUnitIncrement(16);
		getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		setViewportView(panel);
		panel.setBounds(1, 1, 500, 500);	
		splashCallback.setTask(productType.getName() + " - Menu Constructed!");
	}

	/**
	 * Forwards the ids parsed from the clicked button to the main callback.
	 */
	protected void brandButtonClicked(Integer brandId, Integer productTypeId) {
		this.callback.brandButtonClicked(brandId, productTypeId);
	}
	
	
	
}
