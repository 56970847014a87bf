/*
 * Shows a dialog for managing, per store, which modules it has and which support plans cover them.
 * A searchable store list, filtered by an "Active Only" checkbox, drives a right-hand panel that
 * stays hidden until a store is selected. Selecting a store loads its modules and admin users, and
 * selecting a module loads that module's support plans for the store. Each table is built with
 * this dialog as its callback, and doSomethingWhenTableIsSelected routes selections by metadata
 * index. Adding runs a module selector and then start and end date pickers before writing through
 * dbGlobal.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBStore;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.StoreSupportPlan;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.ModuleForStore;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogSolvitorBAECustomerManagementModulesAndSupportPlans extends SMoKEDialogWithEscape implements
CallbackHBTable {


	private static final long serialVersionUID = 4082653081982050887L;
	private static final Logger LOGGER = LogManager.getLogger();

	private DatabaseAccessGlobal dbGlobal = SmokeUtils.getDatabaseGlobal();

	private HBPanel		contentPane;
	private HBPanel		panel = new HBPanel("");

	private HBCheckBox	chckbxActiveOnly = new HBCheckBox("Active Only");

	private JTextField	txtStoreSearch;
	private HBTable		tableStores;

	private HBTable		tableModulesForStore;
	private HBTable		tableModulesSupportPlans;
	private HBLabel		lblOrders = new HBLabel("SolvitorBAE Modules For Store");

	/**
	 * Create the dialog.
	 * @param user 
	 * @param storeIdToSelect 
	 */
	public DialogSolvitorBAECustomerManagementModulesAndSupportPlans(HBUser user, Integer storeIdToSelect) {
		// The order matters: buildGUI creates the tables and fields, setupGUI fills the store
		// list, and load only does work if a store is already selected, such as when loadStores
		// auto-selected a single result.
		super(user);
		buildGUI();
		setupGUI();
		load();

		// indexToSelect stays null when no row's id equals storeIdToSelect, so nothing is
		// selected; if several rows matched, the last one would win because the loop never breaks.
		Integer indexToSelect = null;
		int count = 0;
		for (HBObject hbo : tableStores.getObjects()) {
			if (hbo.getId().equals(storeIdToSelect)) {
				indexToSelect = count;
			}
			count++;
		}
		
		if (indexToSelect != null) {
			Utils.selectRow(tableStores, indexToSelect);
		}

	}

	private void setupGUI() {
		// The panel is hidden until load finds a selected store and makes it visible again.
		panel.setVisible(false);
		loadStores();
	}

	private void buildGUI() {
		setTitle("SolvitorBAE Store Management - Store Modules and Store Support Plans");
		// The content pane uses a null layout, so every component below is placed with fixed pixel
		// bounds sized for this 1900 by 1000 window.
		setBounds(1, 1, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1717, 899, 155, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 100, 211, 644);
		contentPane.add(scrollPane);

		// MDI_BASIC_NAME_ONLY is also the index doSomethingWhenTableIsSelected compares against to
		// recognise a selection in the store table.
		tableStores = new HBTable(HBStore.getMetaData(user, this, HBStore.MDI_BASIC_NAME_ONLY));
		scrollPane.setViewportView(tableStores);

		txtStoreSearch = new JTextField();
		// The store list is re-queried on every key release, so each keystroke runs a new search
		// with the trimmed text.
		txtStoreSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				loadStores();
			}
		});
		txtStoreSearch.setBounds(22, 19, 211, 42);
		contentPane.add(txtStoreSearch);
		txtStoreSearch.setColumns(10);

		chckbxActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				loadStores();
			}
		});
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.setBounds(22, 70, 103, 23);
		contentPane.add(chckbxActiveOnly);

		// lblStoreCount is declared further down, but field initialisers run before the
		// constructor body, so it is already created here.
		lblStoreCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreCount.setBounds(131, 72, 102, 17);
		contentPane.add(lblStoreCount);

		panel.setBounds(243, 19, 1629, 869);
		contentPane.add(panel);
		panel.setLayout(null);

		JScrollPane spTableOrders = new JScrollPane();
		spTableOrders.setBounds(20, 40, 463, 681);
		panel.add(spTableOrders);

		// Get meta data for table
		tableModulesForStore = new HBTable(ModuleForStore.getMetaData(user, this, ModuleForStore.MDI_BASIC));
		spTableOrders.setViewportView(tableModulesForStore);
		lblOrders.setBounds(20, 21, 213, 17);

		panel.add(lblOrders);
		lblOrders.setHorizontalAlignment(SwingConstants.LEFT);

		HBLabel label = new HBLabel("Module Support Plans");
		label.setBounds(566, 40, 213, 22);
		panel.add(label);
		label.setHorizontalAlignment(SwingConstants.LEFT);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(20, 732, 172, 120);
		panel.add(scrollPane_1);

		// The first column is renamed so this user table reads as a list of the store's admin
		// users.
		HBTableMetaData data = HBUserGlobal.getMetaData(user, this, HBUserGlobal.MDI_USER_CORE);
		data.setColumnName(0, "Admin Users");
		tableAdminUsers = new HBTable(data);

		scrollPane_1.setViewportView(tableAdminUsers);

		HBButton btnNewButton = new HBButton("Add Module or Support Plan");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addModuleOrSupportPlan();
			}
		});
		btnNewButton.setBounds(1265, 214, 341, 76);
		panel.add(btnNewButton);

		JScrollPane spTableOrders_1 = new JScrollPane();
		spTableOrders_1.setBounds(566, 64, 1040, 139);
		panel.add(spTableOrders_1);

		tableModulesSupportPlans = new HBTable(StoreSupportPlan.getMetaData(user, this, StoreSupportPlan.MDI_BASIC));
		spTableOrders_1.setViewportView(tableModulesSupportPlans);

		HBButton btnNewButton_2 = new HBButton("Remove Support Plan");
		btnNewButton_2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				removeSupportPlan();
			}
		});
		btnNewButton_2.setBounds(1265, 301, 341, 76);
		panel.add(btnNewButton_2);

		HBButton btnNewButton_2_1 = new HBButton("-");
		
		btnNewButton_2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeModule();
			}
		});
		btnNewButton_2_1.setFontSize(35);
		btnNewButton_2_1.setBounds(493, 40, 60, 60);
		panel.add(btnNewButton_2_1);

		HBButton btnNewButton_1 = new HBButton("Modules<br>&<br>Support<br>Plans");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewModulesAndSupportPlans();
			}
		});
		btnNewButton_1.setBounds(22, 753, 211, 196);
		contentPane.add(btnNewButton_1);

	}

	/**
	 * Opens the module selector with false; unlike addModuleOrSupportPlan, nothing is read back
	 * from it afterwards.
	 */
	protected void viewModulesAndSupportPlans() {
		DialogSolvitorBAEModuleSelector d = new DialogSolvitorBAEModuleSelector(user, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
	}

	/**
	 * A module is deleted only when a store and a module are selected, its support plans are gone,
	 * and the user confirms.
	 */
	protected void removeModule() {
		HBStore store = getSelectedStore();
		if (store != null) {
			HBObject hbo = tableModulesForStore.getSelectedObject();
			if (hbo == null) {
				JOptionPane.showMessageDialog(this, "Must select a module.");
			} else {
				// The support plan table holds only the plans of the currently selected module, as
				// filled by loadModuleSupportPlans, so any row here blocks the delete.
				int count = tableModulesSupportPlans.getRowCount();
				if (count > 0) {
					JOptionPane.showMessageDialog(this, "Must remove the support plans first.");
				} else {
					ModuleForStore mfs = (ModuleForStore) hbo;

			    	int fb = JOptionPane.showConfirmDialog(this, 
			    			"Are you sure you want to delete this module for the store?", 
			    			"Delete?", JOptionPane.YES_NO_OPTION);
			    	if (fb == JOptionPane.YES_OPTION) {
						boolean b = mfs.delete(dbGlobal);
						// The table row is removed only when delete reports success, so a failed
						// delete leaves the row on screen.
						if (b) {
							tableModulesForStore.removeSelectedRow();
						}
			    	}
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a store.");
		}
	}

	/**
	 * Deletes the selected support plan after confirmation and drops its row only if delete
	 * returns true.
	 */
	protected void removeSupportPlan() {
		HBStore store = getSelectedStore();
		if (store != null) {
			HBObject hbo = tableModulesSupportPlans.getSelectedObject();
			if (hbo == null) {
				JOptionPane.showMessageDialog(this, "Must select a support plan.");
			} else {
				StoreSupportPlan ssp = (StoreSupportPlan) hbo;
				int fb = JOptionPane.showConfirmDialog(this, 
		    			"Are you sure you want to delete this plan?", 
		    			"Delete?", JOptionPane.YES_NO_OPTION);
		    	if (fb == JOptionPane.YES_OPTION) {
					boolean b = ssp.delete(dbGlobal);
					if (b) {
						tableModulesSupportPlans.removeSelectedRow();
					}
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a store.");
		}
	}

	/**
	 * Runs a chain of dialogs: module selector, then start date, then end date. Cancelling any
	 * step, which gives back null, ends the method without writing anything.
	 */
	protected void addModuleOrSupportPlan() {

		HBStore store = getSelectedStore();
		
		if (store != null) {

			DialogSolvitorBAEModuleSelector d = new DialogSolvitorBAEModuleSelector(user, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			com.solvitor.modules.Module m = d.getModule();

			if (m != null) {

				String notes = "";
				
				Integer storeId = store.getId();

				// The start date picker opens with no preset value, given as null.
				DialogSelectDateTime dStartDate = new DialogSelectDateTime(user, null, true, false);
				dStartDate.setLocationRelativeTo(this);
				dStartDate.setVisible(true);
				dStartDate.setAllowFutureDateTimes(true);
				DateTime startDate = dStartDate.getDateTime();

				if (startDate != null) {

					// The end date defaults to ten years after the start; for example, a start of
					// 1 March gives a default end of 1 March ten years later.
					DialogSelectDateTime dEndDate = new DialogSelectDateTime(user, startDate.plusYears(10), true, false);
					dEndDate.setAllowFutureDateTimes(true);
					dEndDate.setLocationRelativeTo(this);
					dEndDate.setVisible(true);
					DateTime expirationDate = dEndDate.getDateTime();

					if (expirationDate != null) {

						Integer moduleId = m.getId();

						// Modules are read again from the database rather than from the table, so
						// the duplicate check reflects stored data.
						LinkedHashMap<Integer, ModuleForStore> modules = dbGlobal.getModulesForStore(storeId);

						// When the store already has this module, no new module row is written,
						// but the chosen support plans below are still added.
						if (!modules.containsKey(moduleId)) {
							// Add in the module
							ModuleForStore mfs = new ModuleForStore(
									null,
									4, 
									storeId,
									moduleId,
									startDate,
									expirationDate,
									notes,
									true);
							mfs.updateOrInsert(dbGlobal);

							tableModulesForStore.addRow(mfs);

						}

						// OK now need to add support plans
						LinkedList<HBSupportPlan> supportPlans = d.getSupportPlans();
						if (supportPlans != null) {
							for (HBSupportPlan sp : supportPlans) {
								Integer hbSupportPlanId = sp.getId();
						
								StoreSupportPlan ssp = new StoreSupportPlan(null, storeId, hbSupportPlanId, startDate, 
										expirationDate, notes);
								ssp.updateOrInsert(dbGlobal);
							}
						}
					}
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a store.");
		}
	}

	private HBLabel	lblStoreCount = new HBLabel(true, true, "0 Stores");
	private HBTable	tableAdminUsers;

	/**
	 * Returns null when no store row is selected; the cast holds because loadStores only adds
	 * HBStore rows.
	 */
	private HBStore getSelectedStore() {
		HBStore hbStore = null;
		HBObject hbo = tableStores.getSelectedObject();
		if (hbo != null) {
			hbStore = (HBStore) hbo;
		}
		return hbStore;
	}
	
	/**
	 * Returns null when no module row is selected; rows come from load and addModuleOrSupportPlan,
	 * which both add ModuleForStore objects.
	 */
	private ModuleForStore getSelectedModuleForStore() {
		ModuleForStore moduleForStore = null;
		HBObject hbo = tableModulesForStore.getSelectedObject();
		if (hbo != null) {
			moduleForStore = (ModuleForStore) hbo;
		}
		return moduleForStore;
	}

	protected void loadStores() {

		String search = txtStoreSearch.getText().trim();

		// When the box is unchecked, activeOnly is left null rather than false.
		Boolean activeOnly = null;
		if (chckbxActiveOnly.isSelected()) {
			activeOnly = true;
		}

		// The table is cleared before refilling so that repeated searches do not pile up rows.
		tableStores.clear();
		for (Store store : dbGlobal.storeGetAll(activeOnly, search).values()) {
			tableStores.addRow(new HBStore(store));
		}
		// Exactly one match is selected automatically, which fires the store selection and loads
		// that store.
		if (tableStores.getRowCount() == 1) {
			Utils.selectFirstRow(tableStores);
		}
		// The label shows the row count, for example "3 Stores" after three matches.
		lblStoreCount.setText(true, true, tableStores.getRowCount() + " Stores");

	}

	private void load() {
		LOGGER.debug("Loading Selected Store");

		// Hiding the panel first means it stays hidden when no store is selected.
		panel.setVisible(false);
		Integer storeId = null;
		HBStore hbStore = getSelectedStore();
		if (hbStore != null) {
			
			Utils.setWaitCursor(this);
			// Module data for the store is reloaded through ModuleFactory before the store's
			// modules are read below.
			ModuleFactory.reloadForSystemManagerONLY_NEVER_CALL_BUT_ONE_PLACE(hbStore.getId());

			panel.setVisible(true);
			storeId = hbStore.getStore().getId();
			LOGGER.debug("Store Loaded: " + hbStore.getStore().getName());
			panel.setTitle(hbStore.getName());

			LOGGER.debug("Loading Modules For Store");
			tableModulesForStore.clear();
			// The support plan table is only cleared here; it is filled per module by
			// loadModuleSupportPlans.
			tableModulesSupportPlans.clear();
			tableAdminUsers.clear();
			
			LinkedHashMap<Integer, ModuleForStore> modules = dbGlobal.getModulesForStore(storeId);
			for (ModuleForStore module : modules.values()) {
				tableModulesForStore.addRow(module);
			}
			// The module heading shows the count and system name, for example "5 <system name>
			// Modules For Store".
			lblOrders.setText(tableModulesForStore.getRowCount() + " " + SMoKEMetaData.getSystemName() + " Modules For Store");

			LOGGER.debug("Loading Support Plan For Store");

			for (HBUserGlobal ug : hbStore.getAdminUsers().values()) {
				tableAdminUsers.addRow(ug);
			}
			
			// Selecting the first module row lets the module table report a selection, which is
			// how that module's support plans get loaded.
			Utils.selectFirstRow(tableModulesForStore);
			// The default cursor is restored only in this branch, which is the same branch that
			// set the wait cursor.
			Utils.setDefaultCursor(this);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
		// Selections are told apart by the metadata index each table was built with: store
		// selections reload the whole panel, and module selections reload only the support plans.
		if (table.getMetaDataIndex() == HBStore.MDI_BASIC_NAME_ONLY) {
			LOGGER.debug("STORE SELECTED");
			load();
			
			LOGGER.debug("STORE FULLY LOADED");
		} else if (table.getMetaDataIndex() == ModuleForStore.MDI_BASIC) {
			loadModuleSupportPlans();
		}
	}

	private void loadModuleSupportPlans() {
		// Clearing first leaves the plan table empty whenever a store or a module is not selected.
		tableModulesSupportPlans.clear();
		HBStore hbStore = getSelectedStore();
		ModuleForStore moduleForStore = getSelectedModuleForStore();
		if (hbStore != null && moduleForStore != null) {
			Utils.setWaitCursor(this);
			Integer storeId = hbStore.getStore().getId();
			
			// Plans are looked up by both store id and module id, so only the selected module's
			// plans for this store are listed.
			ArrayList<StoreSupportPlan> ssps = dbGlobal.storeSupportPlansGetForStoreIdForModuleId(
					storeId, moduleForStore.getModuleId());
			
			for (StoreSupportPlan ssp : ssps) {
				tableModulesSupportPlans.addRow(ssp);
			}
			Utils.setDefaultCursor(this);
		}
		
	}

	/**
	 * The click and drag callbacks are part of CallbackHBTable and do nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
