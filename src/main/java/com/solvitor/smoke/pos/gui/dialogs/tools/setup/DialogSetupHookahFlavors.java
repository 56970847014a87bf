/*
 * Lets staff maintain two lists side by side: regular hookah flavors, each tied to an inventory
 * item, and house blends built from up to four flavors with percentages. Each list has a table, a
 * "Show Active Only" filter that reloads it from the database, and add, edit and remove buttons.
 * House blends also have a toggle for the active flag. Each action works on the table's selected
 * row and writes to the database right away, then adds, updates or removes that one row instead of
 * reloading. Save therefore only hides the window.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahFlavor;
import com.solvitor.smoke.pos.data.item.HookahFlavorHouse;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogHookahSelection;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupHookahFlavors extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 6678058491023393914L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Remembers the brand id of the last item picked while adding a flavor, so each later item
	 * finder opens on that brand. It starts as null.
	 */
	private Integer lastBrand = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table = null;
	private HBTable tableHouseBlends;
	private HBCheckBox cbShowActiveOnlyHookahFlavorsHouse = new HBCheckBox("Show Active Only");
	private HBCheckBox cbShowActiveOnlyHookahFlavors = new HBCheckBox("Show Active Only");

	/**
	 * The filters are set to active-only in setupGUI before the first load, so both tables open
	 * showing active entries only.
	 */
	public DialogSetupHookahFlavors(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		loadHookahFlavors();
		loadHookahFlavorsHouse();
	}

	/**
	 * setSelected does not fire an ActionEvent, so checking the boxes here triggers no load; the
	 * constructor loads both tables itself. From then on each user toggle clears and refills only
	 * its own table.
	 */
	private void setupGUI() {
		cbShowActiveOnlyHookahFlavors.setSelected(true);
		cbShowActiveOnlyHookahFlavorsHouse.setSelected(true);
		cbShowActiveOnlyHookahFlavors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadHookahFlavors();
			}
		});
		cbShowActiveOnlyHookahFlavorsHouse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadHookahFlavorsHouse();
			}
		});
	}

	/**
	 * Both panels use null layouts with absolute bounds, and their buttons sit at the same offsets
	 * inside each panel.
	 */
	private void buildGUI() {
		setTitle("Hookah Flavors Setup");
		setBounds(100, 100, 1632, 763);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(1476, 646, 130, 64);
		contentPanel.add(btnSave);

		HBPanel panel_2 = new HBPanel("Hookah Flavors", true);
		panel_2.setBounds(10, 11, 793, 624);
		contentPanel.add(panel_2);
		panel_2.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 45, 703, 568);
		panel_2.add(scrollPane);

		// The table gets this dialog as its callback, but the callback methods below do nothing,
		// so rows react to buttons only.
		table = new HBTable(HookahFlavor.getMetaData(user, this, HookahFlavor.MDI_BASIC));
		scrollPane.setViewportView(table);

		HBButton btnAddFlavor = new HBButton("+");
		btnAddFlavor.setFontSize(45);
		btnAddFlavor.setBounds(723, 45, 60, 60);
		panel_2.add(btnAddFlavor);

		HBButton btnEditFlavor = new HBButton("*");
		btnEditFlavor.setFontSize(45);
		btnEditFlavor.setBounds(723, 116, 60, 60);
		panel_2.add(btnEditFlavor);

		HBButton btnRemoveFlavor = new HBButton("-");
		btnRemoveFlavor.setFontSize(45);
		btnRemoveFlavor.setBounds(723, 192, 60, 60);
		panel_2.add(btnRemoveFlavor);

		cbShowActiveOnlyHookahFlavors.setBounds(10, 15, 213, 23);
		panel_2.add(cbShowActiveOnlyHookahFlavors);

		HBPanel panel = new HBPanel("House Blend Hookah Flavors", true);
		panel.setLayout(null);
		panel.setBounds(813, 11, 793, 624);
		contentPanel.add(panel);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 45, 703, 568);
		panel.add(scrollPane_1);

		tableHouseBlends = new HBTable(HookahFlavorHouse.getMetaData(user, this, HookahFlavorHouse.MDI_BASIC));
		scrollPane_1.setViewportView(tableHouseBlends);

		HBButton btncreatehouseblend = new HBButton("+");
		btncreatehouseblend.setFontSize(45);
		btncreatehouseblend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addFlavorHouse();
			}
		});
		btncreatehouseblend.setBounds(723, 45, 60, 60);
		panel.add(btncreatehouseblend);

		HBButton btnedithouseblend = new HBButton("*");
		btnedithouseblend.setFontSize(45);
		btnedithouseblend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editHouseFlavor();
			}
		});
		btnedithouseblend.setBounds(723, 116, 60, 60);
		panel.add(btnedithouseblend);

		HBButton btnremovehouseblend = new HBButton("-");
		btnremovehouseblend.setFontSize(45);
		btnremovehouseblend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeHookahFlavorHouse();
			}
		});
		btnremovehouseblend.setBounds(723, 192, 60, 60);
		panel.add(btnremovehouseblend);

		HBButton btntoggleActivehouseblend = new HBButton("<center>Toggle<br>Active");
		btntoggleActivehouseblend.setFontSize(12);
		btntoggleActivehouseblend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleActiveOnHouseBlend();
			}
		});
		btntoggleActivehouseblend.setBounds(723, 267, 60, 60);
		panel.add(btntoggleActivehouseblend);

		cbShowActiveOnlyHookahFlavorsHouse.setBounds(10, 15, 213, 23);
		panel.add(cbShowActiveOnlyHookahFlavorsHouse);
		btnRemoveFlavor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeHookahFlavor();
			}
		});
		btnEditFlavor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editHookahFlavor();
			}
		});
		btnAddFlavor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addFlavor();
			}
		});
	}

	/**
	 * Flips the active state of the selected blend, writes it to the database and refreshes its
	 * row.
	 */
	protected void toggleActiveOnHouseBlend() {
		// The row is updated in place, not filtered. A blend switched to inactive while "Show
		// Active Only" is on stays listed until that table is reloaded.
		HookahFlavorHouse hfh = getSelectedHouseBlend();
		if (hfh != null) {
			hfh.setActive(!hfh.isActive());
			hfh.updateOrInsert(db);
			tableHouseBlends.updateSelectedRow(hfh);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Cancelling the name prompt abandons the whole edit, while an empty name is accepted.
	 * Whatever the blend's brand was, it is set to "House". The selection dialog opens preset with
	 * this blend.
	 */
	protected void editHouseFlavor() {
		HookahFlavorHouse hfh = getSelectedHouseBlend();
		if (hfh != null) {
			String input = JOptionPane.showInputDialog(this, "What is the name for this flavor?", hfh.getFlavor());
			if (input != null) {
				hfh.setFlavor(input);
				hfh.setBrand("House");
				DialogHookahSelection d = new DialogHookahSelection(user, user, hfh);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				HookahStatus hs = d.getHookahStatus();
				// If the selection dialog returns no status, the old blend recipe is kept, but the
				// new name and brand are still saved below.
				if (hs != null) {
					hfh.updateBlend(hs);
				}
				hfh.updateOrInsert(db);
				tableHouseBlends.updateSelectedRow(hfh);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Returns null when no row is selected. The cast relies on the row being a HookahFlavorHouse.
	 */
	private HookahFlavorHouse getSelectedHouseBlend() {
		HookahFlavorHouse hfh = null;
		HBObject hbo = tableHouseBlends.getSelectedObject();
		if (hbo != null) {
			hfh = (HookahFlavorHouse) hbo;
		}
		return hfh;
	}

	private HookahFlavor getSelectedFlavor() {
		HookahFlavor hf = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			hf = (HookahFlavor) hbo;
		}
		return hf;
	}

	/**
	 * The row is removed from the table only after the database delete has been called.
	 */
	protected void removeHookahFlavorHouse() {
		HookahFlavorHouse hfh = getSelectedHouseBlend();
		if (hfh != null) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete '" + hfh.getFlavor() + "'?", "Delete Flavor?", JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the box, leaves both the database and
			// the table as they are.
			if (fb == JOptionPane.YES_OPTION) {
				hfh.delete(db);
				tableHouseBlends.removeSelectedRow();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}

	}

	/**
	 * Two steps, both of which must finish: a name prompt, then the blend selection dialog.
	 * Cancelling either one creates nothing.
	 */
	protected void addFlavorHouse() {
		String input = JOptionPane.showInputDialog(this, "What is the name for this flavor?");
		if (input != null) {
			DialogHookahSelection d = new DialogHookahSelection(user, user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			HookahStatus hs = d.getHookahStatus();
			if (hs != null) {
				// The new blend has a null id, brand "House", the typed name and active set to
				// true. It also takes the four flavor and percentage pairs, the ice-in-base flag
				// and the notes from the chosen status.
				HookahFlavorHouse hfh = new HookahFlavorHouse(null, "House", input, null, true, hs.getFlavor1(), hs.getFlavor1Percentage(), hs.getFlavor2(), hs.getFlavor2Percentage(), hs.getFlavor3(), hs.getFlavor3Percentage(), hs.getFlavor4(), hs.getFlavor4Percentage(), hs.isIceInBase(), hs.getHookahNotes());
				hfh.updateOrInsert(db);
				// The row is appended at the end, whatever the filter or the load order.
				tableHouseBlends.addRow(hfh);
			}
		}
	}

	protected void removeHookahFlavor() {
		HookahFlavor hfh = getSelectedFlavor();
		if (hfh != null) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete '" + hfh.getFlavor() + "'?", "Delete Flavor?", JOptionPane.YES_NO_OPTION);
			// The flavor is deleted from the database before its row is removed, and only on Yes.
			if (fb == JOptionPane.YES_OPTION) {
				hfh.delete(db);
				table.removeSelectedRow();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Opens the edit dialog modally on the selected flavor. A null result means Cancel, in which
	 * case nothing is saved and the row is not refreshed.
	 */
	protected void editHookahFlavor() {
		HookahFlavor hf = getSelectedFlavor();
		if (hf != null) {
			DialogSetupHookahEditFlavor d = new DialogSetupHookahEditFlavor(user, hf);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			HookahFlavor hfUpdated = d.getHookahFlavor();
			if(hfUpdated != null){
				hfUpdated.updateOrInsert(db);
				table.updateSelectedRow(hfUpdated);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}

	}

	/**
	 * Adding takes two finder passes: first the item the flavor represents, then an optional
	 * upcharge item. Cancelling the first pass adds nothing.
	 */
	protected void addFlavor() {
		DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem c = d.getItem();
		if (c != null) {
			// For example, picking an item of brand 7 opens the upcharge finder on brand 7. If the
			// upcharge item is brand 9, lastBrand ends as 9 for the next add.
			lastBrand = c.getBrandId();
			JOptionPane.showMessageDialog(this, "<html>Create or select an item to use as the upcharge for this item.<br><br>If there is not one, then just cancel or hit escape.</html>");
			DialogFindItem d2 = new DialogFindItem(user, 1, lastBrand, 1);
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			HBItem upchargeItem = d2.getItem();
			// A cancelled upcharge pick means no upcharge (null), which the edit dialog and the
			// hookah selection read as none.
			Integer upchargeItemId = null;
			if(upchargeItem != null){
				lastBrand = upchargeItem.getBrandId();
				upchargeItemId = upchargeItem.getId(); 
			}
			// The brand name is looked up by the item's brand id in the shared brands map, so that
			// id must be present there. The new flavor starts active.
			HookahFlavor hf = new HookahFlavor(null, c.getId(), SMoKEMetaData.getBrands().get(c.getBrandId()).getName(), c.getName(), "", true,upchargeItemId);
			hf.updateOrInsert(db);
			table.addRow(hf);
		}
	}

	/**
	 * Selecting, clicking or double-clicking a row does nothing by itself; every action goes
	 * through the side buttons.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject clickedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject clickedObject) {

	}

	/**
	 * Nothing is left to write here, because every add, edit, remove and toggle was saved as it
	 * happened.
	 */
	protected void save() {
		setVisible(false);
	}

	/**
	 * The table is cleared first so that a reload after a filter toggle does not duplicate rows.
	 * When the checkbox is ticked, only active flavors are requested. Rows follow the iteration
	 * order of the returned LinkedHashSet.
	 */
	private void loadHookahFlavors() {
		table.clear();
		LinkedHashSet<HookahFlavor> flavors = db.getHookahFlavors(cbShowActiveOnlyHookahFlavors.isSelected());
		for (HookahFlavor flavor : flavors) {
			table.addRow(flavor);
		}
	}

	private void loadHookahFlavorsHouse() {
		tableHouseBlends.clear();
		// Loads house blends the same way, filtered by their own checkbox, and keeps the order of
		// the returned list.
		LinkedList<HookahFlavor> houseFlavors = db.getHookahFlavorsHouse(cbShowActiveOnlyHookahFlavorsHouse.isSelected());
		for (HookahFlavor flavor : houseFlavors) {
			tableHouseBlends.addRow(flavor);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
