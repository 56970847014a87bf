/*
 * Offers three brand-wide online store actions from a dialog: hide every item, show every item, or
 * resync every active item. Each action opens a brand picker, asks for yes/no confirmation, then
 * walks the selected brands collecting item ids and calls the per-item online store sync for each
 * id. The two visibility actions first write the display setting for the brands' items, limited to
 * the site passed to the constructor. A wait cursor covers the work and a summary message follows.
 */
package com.solvitor.modules.onlineStoreModule.gui;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class DialogOnlineStoreBatchUpdates extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 1634786456542368523L;

	/**
	 * Site whose id limits the visibility update; assigned once in the constructor.
	 */
	private ECommSite eCommSite = null;
	private HBPanel contentPane = new HBPanel(new Object());

	public DialogOnlineStoreBatchUpdates(HBUser user, ECommSite eCommSite)
	{
		super(user);
		this.eCommSite = eCommSite;
		
		// Builds the components first; setupGUI runs after them.
		buildGUI();
		setupGUI();
	}
	

	private void setupGUI()
	{
		
	}
	
	private void buildGUI()
	{
		this.setTitle("Online Store Batch Updates");
		this.setBounds(1, 1, 439, 448);
		
		this.setContentPane(contentPane);
		// With a null layout, every component added below needs its own setBounds call to appear.
		contentPane.setLayout(null);
	
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		btnClose.setBounds(23, 311, 374, 65);
		contentPane.add(btnClose);
		
		HBButton btnSync_2 = new HBButton("Set All Items in Brand<br>to Hidden");
		btnSync_2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setAllItemsInBrandToHidden();
			}
		});
		btnSync_2.setBounds(23, 24, 374, 65);
		contentPane.add(btnSync_2);
		
		HBButton btnSync_2_1 = new HBButton("Set All Items in Brand<br>to Visible");
		btnSync_2_1.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setAllItemsInBrandToVisible();
			}
		});
		btnSync_2_1.setBounds(23, 100, 374, 65);
		contentPane.add(btnSync_2_1);
		
		HBButton btnSync_2_1_1 = new HBButton("Sync All Active Items for Brand");
		btnSync_2_1_1.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				syncEntireBrand();
			}
		});
		btnSync_2_1_1.setBounds(23, 176, 374, 65);
		contentPane.add(btnSync_2_1_1);
	}

	
	protected void setAllItemsInBrandToVisible()
	{
		changeItemsVisibility(true);
	}
	
	protected void setAllItemsInBrandToHidden()
	{
		changeItemsVisibility(false);
	}
	
	/**
	 * Shared by both visibility actions; the flag picks both the word used in prompts and logs and
	 * the value written.
	 */
	private void changeItemsVisibility(boolean visible)
	{
		DialogBrandSelect d = new DialogBrandSelect(user, null, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		LinkedList<Brand> brands = d.getSelectedBrands();
		
		// A null or empty selection means nothing was picked, so the method returns without
		// prompting or changing data.
		if (brands != null && brands.size() > 0)
		{
			// Get confirmation
			String s = "hidden";
			// Display setting stored for the online store: 1 = visible, 2 = hidden
			int visibility = 2;
			if (visible)
			{
				s = "visible";
				visibility = 1;
			}
			
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to set all the items for the selected " + brands.size() + " brand(s) to " + s + "?", "Change Visibility?",JOptionPane.YES_NO_OPTION);

			// Any answer other than Yes, including closing the prompt, leaves the data untouched.
			if (fb == JOptionPane.YES_OPTION)
			{
				Utils.setWaitCursor(this);
				
				// The subquery takes every item of the brand, active or not, and the site id
				// confines the change to this store's records.
				String query = "update woocommerceiteminformation set onlineStoreConfigurationDisplay = ? where itemId in (select id from cigar where brandId = ?) and eCommSiteId = " + eCommSite.getId();
				
				ArrayList<Integer> itemIds = new ArrayList<>();
				
				for (Brand b : brands)
				{
					// One update per brand, binding visibility to the first placeholder and the
					// brand id to the second.
					SmokeUtils.getDB().executeUpdateOrDelete(query, visibility, b.getId());
					
					// Item ids are fetched after the update so each can then be pushed to the
					// store.
					ArrayList<Integer> itemsForBrand = SmokeUtils.getDB().getItemIdsForBrandForOnlineStore(b.getId());

					LOGGER.info("Setting " + itemsForBrand.size() + " Items for " + b.getName() + " to " + s);

					itemIds.addAll(itemsForBrand);
				}
				
				LOGGER.info("Setting " + itemIds.size() + " Item(s) for " + brands.size() + "Brand(s) to " + s);
				
				// Runs on the Swing event thread, so the dialog stays unresponsive until every
				// sync returns. For example, two brands with 5 and 3 items give 8 sync calls here.
				for (Integer itemId : itemIds)
				{
					LOGGER.info("  Setting Item Id " + itemId + " to " + s);
					SmokeUtils.onlineStoreItemSync(null, itemId, 7, "Batch Update for Brand to " + s);
				}

				LOGGER.info("COMPLETED! Set " + itemIds.size() + " Item(s) for " + brands.size() + " Brand(s) to " + s);
				Utils.setDefaultCursor(this);
				
				// With the example above this reports "8 Item(s) for 2 Brand(s)".
				JOptionPane.showMessageDialog(this,itemIds.size() + " Item(s) for " + brands.size() + " Brand(s) to " + s + " in Online Store.");
			}
		}
	}
	
	/**
	 * Unlike the visibility actions, writes nothing to the database itself; it only syncs the
	 * brands' active items.
	 */
	protected void syncEntireBrand()
	{		
		DialogBrandSelect d = new DialogBrandSelect(user, null, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		LinkedList<Brand> brands = d.getSelectedBrands();
		
		if (brands != null && brands.size() > 0)
		{
			// Get confirmation
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to sync all the items for the selected " + brands.size() + " brand(s)?", "Sync Items?",JOptionPane.YES_NO_OPTION);

			if (fb == JOptionPane.YES_OPTION)
			{
				Utils.setWaitCursor(this);
				
				ArrayList<Integer> itemIds = new ArrayList<>();
				
				for (Brand b : brands)
				{
					// Only items flagged active are included; inactive items of the brand are
					// skipped.
					HashSet<Integer> itemsForBrand = SmokeUtils.getDB().getIds("select id from cigar where active = 1 and brandId = " + b.getId());
					
					LOGGER.info("Syncing " + itemsForBrand.size() + " Items for " + b.getName());

					// The per-brand set holds each id once, and the combined list keeps the ids
					// grouped brand by brand in selection order.
					itemIds.addAll(itemsForBrand);					
				}
				
				LOGGER.info("Syncing " + itemIds.size() + " Item(s) for " + brands.size() + "Brand(s)");
				
				for (Integer itemId : itemIds)
				{
					LOGGER.info("  Syncing Item Id " + itemId);
					SmokeUtils.onlineStoreItemSync(null, itemId, 7, "Batch Sync for Brand");
				}
				
				LOGGER.info("COMPLETED! Syncing " + itemIds.size() + " Item(s) for " + brands.size() + " Brand(s)");
				Utils.setDefaultCursor(this);
				
				JOptionPane.showMessageDialog(this,itemIds.size() + " Item(s) for " + brands.size() + " Brand(s) are being synced with Online Store.");
			}
		}
	}
}
