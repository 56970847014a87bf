/*
 * Shows a window for browsing modules and their support plans and, when opened for selection,
 * hands a chosen module or set of plans back to the caller. loadModules fills the left list from
 * the global database, filtered by the search box and the active-only box. Selecting a module runs
 * load, which fills the support plan and child module tables. Selecting plans runs
 * loadSupportPlan, which shows one plan's details and invoice items, or a count when several are
 * chosen. Table events arrive through the callback interface and are routed by each table's
 * metadata index; the select buttons store the result in m and sps and close the dialog.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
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
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSolvitorBAEModuleSelector extends SMoKEDialogWithEscape implements CallbackHBTable{

	private static final long			serialVersionUID					= 4082653081982050887L;
	private static final Logger 		LOGGER =LogManager.getLogger();
	/**
	 * Fetched once when the dialog is created and used by load and loadSupportPlan; loadModules
	 * asks SmokeUtils for the global database again instead of using this field.
	 */
	private DatabaseAccessGlobal  		dbSM =SmokeUtils.getDatabaseGlobal();
	
	private HBPanel contentPane;
	private HBPanel panel=new HBPanel("");
	private HBPanel panelSupportPlan=new HBPanel("");
	private HBLabel lblMultiplePlansSelected=new HBLabel(true, true,"");
	private HBTable tableModules;
	private HBTable tableSubModules;
	private HBCheckBox chckbxActiveOnly=new HBCheckBox("Active Only");
	private JTextField txtStoreSearch;
	private HBLabel lblBillingFrequency=new HBLabel(true, true,"Support<br>Plans");
	private HBLabel lblWhenToCreate=new HBLabel(true, true,"Support<br>Plans");
	private HBLabel lblActive=new HBLabel(true, true,"Support<br>Plans");
	private JTextArea txtDescription =new JTextArea();
	private HBButton btnSelectSupportPlan=new HBButton("Select<br>Support Plan");
	private HBButton btnSelectModule=new HBButton("Select<br>Module");
	
	/**
	 * buildGUI always runs, but filling the module list, the first load and the select buttons'
	 * visibility happen only for a non-null user. useToSelect true shows the two buttons that
	 * return a result; false leaves the dialog for viewing and editing plans.
	 */
	public DialogSolvitorBAEModuleSelector(HBUser user, boolean useToSelect) {
		super(user);
		
		buildGUI();
		
		if (user!=null) {
			setupGUI();

			// Runs after loadModules, so if the filter left exactly one module and it was
			// selected, its plans and child modules show at once; otherwise the detail panel stays
			// hidden.
			load();
			
			btnSelectSupportPlan.setVisible(useToSelect);
			btnSelectModule.setVisible(useToSelect);
		}
	}
	
	private void setupGUI() {
		panel.setVisible(false);

		loadModules();
	}

	/**
	 * Uses absolute positioning throughout. All field initializers run before the constructor
	 * body, so lblModuleCount, declared lower down, already exists here. The tables must be
	 * created here before setupGUI calls loadModules.
	 */
	private void buildGUI() {
		setTitle("SolvitorBAE Store Management - Modules and Support Plans");
		setBounds(1, 1, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1717, 899, 155, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 100, 211, 644);
		contentPane.add(scrollPane);
		
		// Passes this dialog as the table callback, so row selections come back through
		// doSomethingWhenTableIsSelected.
		tableModules=new HBTable(com.solvitor.modules.Module.getMetaData(user, this, com.solvitor.modules.Module.MDI_BASIC));
		scrollPane.setViewportView(tableModules);
		
		txtStoreSearch = new JTextField();
		// Reloads on every key release, including keys that leave the text unchanged, and each
		// reload queries the database.
		txtStoreSearch.addKeyListener(new KeyAdapter() {
		    @Override
		    public void keyReleased(KeyEvent event) {
		        loadModules();
		    }
		});
		txtStoreSearch.setBounds(22, 19, 211, 42);
		contentPane.add(txtStoreSearch);
		txtStoreSearch.setColumns(10);
		
		chckbxActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				loadModules();
			}
		});
		// Setting the state in code fires no action event, so this does not trigger loadModules;
		// the list is first filled in setupGUI.
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.setBounds(22, 70, 103, 23);
		contentPane.add(chckbxActiveOnly);
		
		lblModuleCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblModuleCount.setBounds(131, 72, 102, 17);
		contentPane.add(lblModuleCount);

		// Holds everything for the selected module and stays hidden until load finds a selected
		// module.
		panel.setBounds(243, 19, 1429, 896);
		contentPane.add(panel);
		panel.setLayout(null);
		
		HBLabel label = new HBLabel(true,true,"SolvitorBAE<br>Support<br>Plan");
		label.setBounds(10, 29, 85, 50);
		panel.add(label);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(108, 29, 346, 517);
		panel.add(scrollPane_1);
		
		HBTableMetaData hbtmd=HBSupportPlan.getMetaData(user, this, HBSupportPlan.MDI_BASIC);
		// Multiple selection lets loadSupportPlan report a count and lets selectSupportPlan return
		// several plans at once.
		hbtmd.setSelectionModeMultiple();
		tableSupportPlans=new HBTable(hbtmd);
		scrollPane_1.setViewportView(tableSupportPlans);
		
		panelSupportPlan.setBounds(637, 31, 758, 467);
		panel.add(panelSupportPlan);
		panelSupportPlan.setLayout(null);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(135, 271, 613, 185);
		panelSupportPlan.add(scrollPane_2);
		
		tableSupportPlanInvoiceItems=new HBTable(HBSupportPlanInvoiceItem.getMetaData(user, this, HBSupportPlanInvoiceItem.MDI_BASIC));
		scrollPane_2.setViewportView(tableSupportPlanInvoiceItems);

		// The label shows two double-quote characters as a placeholder until loadSupportPlan
		// writes the plan's value.
		lblBillingFrequency.setText("\"\"");
		lblBillingFrequency.setHorizontalAlignment(SwingConstants.LEFT);
		lblBillingFrequency.setBounds(135, 158, 273, 24);
		panelSupportPlan.add(lblBillingFrequency);
		
		lblWhenToCreate.setText("\"\"");
		lblWhenToCreate.setHorizontalAlignment(SwingConstants.LEFT);
		lblWhenToCreate.setBounds(135, 193, 326, 42);
		panelSupportPlan.add(lblWhenToCreate);
		
		lblActive.setText("\"\"");
		lblActive.setHorizontalAlignment(SwingConstants.LEFT);
		lblActive.setBounds(135, 236, 68, 24);
		panelSupportPlan.add(lblActive);
		
		HBLabel lblDescription_1 = new HBLabel(true,true,"Support<br>Plans");
		lblDescription_1.setText("Description");
		lblDescription_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription_1.setBounds(23, 23, 68, 17);
		panelSupportPlan.add(lblDescription_1);
		
		HBLabel lblBillingFrequency_1 = new HBLabel(true,true,"Support<br>Plans");
		lblBillingFrequency_1.setText("Billing Frequency");
		lblBillingFrequency_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBillingFrequency_1.setBounds(10, 158, 115, 24);
		panelSupportPlan.add(lblBillingFrequency_1);
		
		HBLabel lblWhenToCreate_1 = new HBLabel(true,true,"Support<br>Plans");
		lblWhenToCreate_1.setText("When To Create Invoice");
		lblWhenToCreate_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWhenToCreate_1.setBounds(23, 193, 102, 42);
		panelSupportPlan.add(lblWhenToCreate_1);
		
		HBLabel lblActive_1 = new HBLabel(true,true,"Support<br>Plans");
		lblActive_1.setText("Active");
		lblActive_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive_1.setBounds(57, 236, 68, 24);
		panelSupportPlan.add(lblActive_1);
		
		HBLabel lblActive_1_1 = new HBLabel(true,true,"Support<br>Plans");
		lblActive_1_1.setText("Items");
		lblActive_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive_1_1.setBounds(57, 271, 68, 24);
		panelSupportPlan.add(lblActive_1_1);
		
		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(135, 23, 613, 130);
		panelSupportPlan.add(scrollPane_3);
		
		// Read-only display that wraps at word boundaries, so long plan descriptions scroll
		// vertically only.
		txtDescription.setEditable(false);
		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		scrollPane_3.setViewportView(txtDescription);
		
		btnSelectSupportPlan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				selectSupportPlan();
			}
		});
		btnSelectSupportPlan.setBounds(897, 798, 237, 75);
		panel.add(btnSelectSupportPlan);
		
		btnSelectModule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				selectModule();
			}
		});
		btnSelectModule.setBounds(650, 798, 237, 75);
		panel.add(btnSelectModule);
		
		HBLabel label_1 = new HBLabel(true,true,"SolvitorBAE<br>Child<br>Modules");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(10, 557, 85, 50);
		panel.add(label_1);
		
		JScrollPane scrollPane_4 = new JScrollPane();
		scrollPane_4.setBounds(108, 557, 483, 316);
		panel.add(scrollPane_4);
		
		tableSubModules=new HBTable(com.solvitor.modules.Module.getMetaData(user, this, com.solvitor.modules.Module.MDI_BASIC_SUB_MODULES));
		scrollPane_4.setViewportView(tableSubModules);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				supportPlanAdd();
			}
		});
		btnAdd.setBounds(464, 29, 55, 55);
		panel.add(btnAdd);
		
		HBButton btnEdit = new HBButton("*");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				supportPlanEdit();
			}
		});
		btnEdit.setBounds(464, 95, 55, 55);
		panel.add(btnEdit);
		lblMultiplePlansSelected.setBounds(637, 509, 758, 50);
		panel.add(lblMultiplePlansSelected);
	}
	
	/**
	 * Opens the edit dialog with no plan for the selected module, which may be null, and reads
	 * getSupportPlan after setVisible returns. A null result leaves the table unchanged. A new
	 * plan is appended to the table without reloading from the database.
	 */
	protected void supportPlanAdd() {
		DialogSolvitorBAESupportPlanEdit d=new DialogSolvitorBAESupportPlanEdit(user, getSelectedModule(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBSupportPlan spNew =d.getSupportPlan();
		if (spNew!=null) {
			tableSupportPlans.addRow(spNew);
		}
	}
	
	/**
	 * Passes the first selected plan, or null if none is selected. A non-null result replaces the
	 * selected row in place.
	 */
	protected void supportPlanEdit() {
		DialogSolvitorBAESupportPlanEdit d=new DialogSolvitorBAESupportPlanEdit(user, getSelectedModule(), getSelectedSupportPlan());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBSupportPlan spUpdate =d.getSupportPlan();
		if (spUpdate!=null) {
			tableSupportPlans.updateSelectedRow(spUpdate);
		}
	}
	/**
	 * Result of the dialog, read by the caller through getModule and getSupportPlans after it
	 * closes; both stay null if the user only presses Close.
	 */
	com.solvitor.modules.Module m=null;
	LinkedList<HBSupportPlan> sps=null; 
	/**
	 * Stores whatever module row is selected, possibly null. It sets sps to null so the caller can
	 * tell a module choice from a plan choice.
	 */
	protected void selectModule() {
		m=(com.solvitor.modules.Module) tableModules.getSelectedObject();
		sps=null;
		close();
	}

	/**
	 * Builds a new list from every selected plan row in table order. With no plan rows selected
	 * the list is empty rather than null.
	 */
	protected void selectSupportPlan() {
		m=(com.solvitor.modules.Module) tableModules.getSelectedObject();
		sps=new LinkedList<HBSupportPlan>();
		LinkedList<HBObject> hbos=tableSupportPlans.getSelectedObjects();
		for (HBObject hbo :hbos) {
			sps.add((HBSupportPlan) hbo);
		}
		close();
	}

	public com.solvitor.modules.Module getModule() {
		return m;
	}

	/**
	 * Null means no plan selection was made; a list, possibly empty, means the select support plan
	 * button was used.
	 */
	public LinkedList<HBSupportPlan> getSupportPlans() {
		return sps;
	}
	
	private HBLabel lblModuleCount=new HBLabel(true, true,"0 Modules");
	private HBTable tableSupportPlans;
	private HBTable tableSupportPlanInvoiceItems;
	
	/**
	 * Returns null when no module row is selected; callers such as load rely on this to hide the
	 * detail panel.
	 */
	private com.solvitor.modules.Module getSelectedModule() {
		com.solvitor.modules.Module hbModule=null;
		HBObject hbo=tableModules.getSelectedObject();
		if (hbo!=null) {
			hbModule=(com.solvitor.modules.Module) hbo;
		}
		return hbModule;
	}
	
	private HBSupportPlan getSelectedSupportPlan() {
		HBSupportPlan hbSupportPlan=null;
		HBObject hbo=tableSupportPlans.getSelectedObject();
		if (hbo!=null) {
			hbSupportPlan=(HBSupportPlan) hbo;
		}
		return hbSupportPlan;
	}
	
	/**
	 * A leading "#" followed by an integer switches to lookup by id: "#42" gives id 42 and a null
	 * search. "#abc" fails to parse, so the whole text "#abc" is searched as text and id stays
	 * null.
	 */
	protected void loadModules() {
		String search = txtStoreSearch.getText().trim();
		Integer id = null;
		if (search.startsWith("#")) {
			String s = search.substring(1);
			try {
				id = Integer.parseInt(s);
				search = null;
			} catch (NumberFormatException nfe) {

			}
		}

		// Null means no filtering; the active check happens here in memory, not in the database
		// query.
		Boolean activeOnly = null;
		if (chckbxActiveOnly.isSelected()) {
			activeOnly = true;
		}
		// Rows are added in the HashMap's iteration order, which need not follow id or name.
		HashMap<Integer, com.solvitor.modules.Module> modules = SmokeUtils.getDatabaseGlobal().getModules(search, id);
		tableModules.clear();
		for (com.solvitor.modules.Module module : modules.values()) {
			if (activeOnly == null || module.isActive()) {
				tableModules.addRow(module);
			}
		}
		// Only a single match is auto-selected, so typing an exact "#id" opens that module's
		// details without a click.
		if (tableModules.getRowCount() == 1) {
			Utils.selectFirstRow(tableModules);
		}
		
		lblModuleCount.setText(true, true, tableModules.getRowCount()+" Modules");
	}
	
	// Load module selected
	private void load() {
		
		// Hides the panel first so that with no selected module, for example after the list is
		// cleared, stale details are not left on screen.
		LOGGER.debug("Loading Selected Module");
		
		panel.setVisible(false);
		com.solvitor.modules.Module hbModule = getSelectedModule();
		if (hbModule != null) {
			Utils.setWaitCursor(this);
			panel.setVisible(true);
			// Plan details stay hidden and items cleared until a plan is picked, since the
			// previous module's plan selection no longer applies.
			panelSupportPlan.setVisible(false);
			tableSupportPlanInvoiceItems.clear();
			tableSubModules.clear();
			LOGGER.debug("Module Loaded: " + hbModule.getModuleDisplayName());
			panel.setTitle(hbModule.getModuleDisplayName());
			
			tableSupportPlans.clear();
			// Plans come from the database by module id, while child modules come from the module
			// object already in memory.
			LinkedList<HBSupportPlan> hbSupportPlans =dbSM.hbSupportPlanForModule(hbModule.getId());
			for (HBSupportPlan hbSupportPlan :hbSupportPlans) {
				tableSupportPlans.addRow(hbSupportPlan);
			}
			
			for (com.solvitor.modules.Module subModule : hbModule.getSubModules().values()) {
				tableSubModules.addRow(subModule);
			}
			Utils.setDefaultCursor(this);
		}
	}

	/**
	 * Hides the details and clears the items first so each selection change starts empty. Exactly
	 * one selected plan shows its fields and invoice items; any other count shows the count label.
	 * A null selection list shows a prompt dialog instead.
	 */
	private void loadSupportPlan() {
		panelSupportPlan.setVisible(false);
		tableSupportPlanInvoiceItems.clear();

	   	LinkedList<HBObject> hbos=tableSupportPlans.getSelectedObjects();
  
	   	
	  	if (hbos!=null) {
	  		if (hbos.size()==1) {
	  			panelSupportPlan.setVisible(true);
	  			lblMultiplePlansSelected.setVisible(false);
	  			
	  			HBSupportPlan sp=(HBSupportPlan) hbos.get(0);
	  			panelSupportPlan.setTitle("Support Plan - " + sp.getName());
	   			
	  			lblBillingFrequency.setText(sp.getBillingFrequencyDisplay());
	  			lblWhenToCreate.setText(sp.getWhenToCreateInvoiceDisplay());
	  			lblActive.setText(String.valueOf(sp.isActive()));
	  			txtDescription.setText(sp.getDescription());
	  		
	  			LinkedList<HBSupportPlanInvoiceItem> iis=dbSM.hbSupportPlanInvoiceItemsGet(sp.getId());
		   		
		   		LOGGER.info("SUPPORT PLAN -> [" + sp.getId() + "] " + sp.getName());
		   		
		   		for (HBSupportPlanInvoiceItem ii :iis) {
		   			tableSupportPlanInvoiceItems.addRow(ii);
		   			LOGGER.info("SUPPORT PLAN INVOICE ITEM -> [" + ii.getId() + "] " + ii.toString());
		   		}
	  		} else {
	  			panelSupportPlan.setVisible(false);
	  			lblMultiplePlansSelected.setVisible(true);
	  			// With three plans selected this reads "3 Plans Selected."; an empty selection
	  			// list reads "0 Plans Selected.".
	  			lblMultiplePlansSelected.setText(true, hbos.size()+" Plans Selected.");
	  		}
	 	} else {
	  		 JOptionPane.showMessageDialog(this, "Select a Support Plan");
	 	}
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Tables are told apart by metadata index, checked in this order; a table whose index
		// matches neither constant, such as the child module table with its own index, triggers
		// nothing.
		if (table.getMetaDataIndex()==com.solvitor.modules.Module.MDI_BASIC) {
			LOGGER.debug("MODULE SELECTED");
			load();
			LOGGER.debug("MODULE FULLY LOADED");
		}  else if (table.getMetaDataIndex()==HBSupportPlan.MDI_BASIC) {
			loadSupportPlan();
		} 
	}

	/**
	 * Required by the callback interface; clicks need no handling here because selection changes
	 * drive all loading.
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
