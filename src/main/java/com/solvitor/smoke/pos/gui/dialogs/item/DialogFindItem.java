/*
 * A search dialog wraps a PanelFindItemUpdated and hands the chosen item, or items, back to the
 * code that opened it. A selection arrives in one of two ways: the OK/Select button reads the
 * panel's current selection, or the panel calls itemSelected directly. Both store the result in
 * item and items and then hide the dialog, so the caller reads getItem or getItems once it is
 * hidden. Cancel and close set item to null. View Item opens the item's details and writes the
 * returned item back into the panel's table.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackItemSelected;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBViewedItemResults;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class DialogFindItem extends SMoKEDialogWithEscape implements CallbackItemSelected {

	public static void main(String... args) {
		MiscFunctions.findItem(SystemAccess.getKosta(),null);
	}

	private static final long serialVersionUID = 2914434655418216734L;
	/**
	 * Passed unchanged to the panel; a value of 1 also relabels the OK button to "Select".
	 */
	private int whatToDoOnSelection = -1;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private PanelFindItemUpdated panel = null;
	private HBButton btnOkSelect = new HBButton("OK");
	private HBItem item = null;
	/**
	 * Starts empty and is replaced on each selection.
	 */
	private LinkedList<HBItem> items = new LinkedList<HBItem>();
	private final HBButton btnViewItem = new HBButton("<html><center>View<br>Item</html>");
	
	public DialogFindItem(HBUser user, int aWhatToDoOnSelection, Integer defaultBrand, String searchTerms, int sku) {
		this(user,aWhatToDoOnSelection,defaultBrand,searchTerms,null,sku);
	}
	
	public DialogFindItem(HBUser user, int aWhatToDoOnSelection, Integer defaultBrand, int sku) {
		this(user,aWhatToDoOnSelection,defaultBrand,null,null,sku);
	}

	/**
	 * buildGUI must run before setupGUI because setupGUI relabels the button that buildGUI places;
	 * setupGUI runs only when a user is given.
	 */
	public DialogFindItem(HBUser user,int aWhatToDoOnSelection, Integer defaultBrand, String searchTerms,Company company, int sku) {
		super(user);
		
		whatToDoOnSelection = aWhatToDoOnSelection;
		buildGUI(searchTerms,defaultBrand,company,sku);
		
		if(user!=null) {
			setupGUI();			
		}
	}
	
	/**
	 * Registers two preference keys and four access entries with the base dialog.
	 */
	private void setupGUI() {	
		super.addPreference("item_finder_what_to_load");
		super.addPreference("item_finder_default_cost_and_qoh_selected");
		super.addAccesses(AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU);
		super.addAccesses(AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU);
		super.addAccesses(80);
		super.addAccesses(94);
	
		
		if(1==whatToDoOnSelection) {
			btnOkSelect.setText("Select");
		}
	}

	private void buildGUI(String searchTerms,Integer defaultBrand,Company company,int sku) {
		
		setTitle("Find Item");
		setBounds(100, 100, 1647, 776);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout, so every child below is placed by its absolute setBounds values.
		contentPanel.setLayout(null);

		this.panel = new PanelFindItemUpdated(this,user,defaultBrand,searchTerms,company,whatToDoOnSelection,sku);
		panel.setBounds(10, 10, 1410, 718);
		contentPanel.add(panel);
		{
			HBPanel buttonPanel = new HBPanel(0);
			buttonPanel.setBounds(1420, 10, 207, 718);
			contentPanel.add(buttonPanel);
			buttonPanel.setLayout(null);
			
			btnViewItem.setBounds(10, 164, 191, 142);
			buttonPanel.add(btnViewItem);
			btnViewItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					viewItem();
				}
			});
			btnViewItem.setFont(new Font("Tahoma", Font.PLAIN, 25));
			btnOkSelect.setBounds(10, 453, 191, 127);
			buttonPanel.add(btnOkSelect);
			btnOkSelect.setFont(HBLNFSettings.FONT_BUTTONS);
			btnOkSelect.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectItem();
				}
			});
			btnOkSelect.setActionCommand("OK");
			// Pressing Enter anywhere in the dialog fires the OK/Select button.
			getRootPane().setDefaultButton(btnOkSelect);
			getRootPane().setDefaultButton(btnOkSelect);
			{
				HBButton btnCancel = new HBButton("Cancel");
				btnCancel.setBounds(10, 591, 191, 127);
				buttonPanel.add(btnCancel);
				btnCancel.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogFindItem.this.close();
					}
				});
				btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
				btnCancel.setActionCommand("OK");
			}
		}
	}	

	/**
	 * Re-reads the panel's selection into item, so a later getItem sees the item that was viewed.
	 */
	protected void viewItem() {				
		item = panel.getSelectedItem();
		
		if(item!=null) {	
			HBViewedItemResults viewedItemResults = MainFunctionsTS.viewItemDetails(user, this, item.getId());
			
			if(viewedItemResults!=null) {
				
				HBItem viewedItem = viewedItemResults.getItemViewed();
				
				if(null != viewedItem) {
					// Ids are compared with equals. The same id updates the row in place; a
					// different item is inserted at the selected row's index and that index is
					// reselected, so with row 3 selected the returned item lands at row 3 and row
					// 3 stays selected.
					if(viewedItem.getId().equals(item.getId())) {
						panel.tableItems.updateSelectedRow(viewedItem);
					} else {
						int row = panel.tableItems.getSelectedRow();
						panel.tableItems.insertRow(row, viewedItem);
						Utils.selectRow(panel.tableItems, row);
					}
				
					if(viewedItemResults.isNewBrandActivated()) {
						
						// With the active-only filter on, the brand list is reloaded first so that
						// selectBrand can find the newly activated brand.
						if(panel.chkActiveBrandsOnly.isSelected()) {
							panel.loadBrands("VIEW ITEM FROM DIALOG", null);
						}
						
						panel.selectBrand("VIEW ITEM FROM DIALOG", viewedItem.getBrandId(), viewedItem.getId());
					}
					
				}	
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select an item.");
		}
	}

	public HBItem getItem() {
		return item;
	}
	
	public LinkedList<HBItem> getItems() {
		return items;
	}
	
	/**
	 * Reads the panel's live search text rather than a stored copy.
	 */
	public String getSearchTerms() {
		return panel.getSearchText();
	}

	/**
	 * Hides instead of disposing, so the caller can still read item and items after the dialog
	 * closes.
	 */
	protected void selectItem() {
		item = panel.getSelectedItem();
		items = panel.getSelectedItems();
		setVisible(false);
	}

	@Override
	public void itemSelected(HBItem item) {
		this.item = item;
		items = new LinkedList<HBItem>();
		items.add(item);
		setVisible(false);
		
	}

	@Override
	protected void close() {
		item = null;
		setVisible(false);
	}

	public Integer getSelectedBrandId() {
		return panel.getSelectedBrandId();
	}
}
