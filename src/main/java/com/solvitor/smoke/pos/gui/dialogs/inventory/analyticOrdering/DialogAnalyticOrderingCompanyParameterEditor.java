/*
 * Edits one set of company analytic ordering parameters in a dialog and hands the result back
 * through getCompanyAnalyticParameters. The constructor builds the widgets. When a user is given,
 * it then passes the parameters to the core panel and counts other order modes that reference the
 * same parameter id. If that count is above zero it warns the user and enables a button that lists
 * those modes. Save writes the panel's parameters to the database and closes with them still
 * readable, while Cancel clears them first, so a null result means nothing was saved.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderModeCompanySpecific;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderModeWithImpactedGroup;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogShowHBObject;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.event.ListSelectionEvent;

public class DialogAnalyticOrderingCompanyParameterEditor extends SMoKEDialogWithEscape implements CallbackHBTable {			
	
	private static final long serialVersionUID = -3985208021717938941L;
	
	private CompanyAnalyticParameters params = null;
	private Integer modeId = null;
	private Integer modeCompanySpecificId = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private PanelCompanyAnalyticParametersCore panelGroup;
	private HBButton btnViewImpacted = new HBButton("View Impacted Parameters");

	public DialogAnalyticOrderingCompanyParameterEditor(HBUser user, CompanyAnalyticParameters params) {
		this(user,null,null,params);
	}
	/**
	 * modeId and modeCompanySpecificId identify the mode being edited so that it is left out of
	 * the impacted list; the two-argument constructor passes null for both, which excludes
	 * nothing. buildGUI must run before loadMode because it creates panelGroup.
	 */
	public DialogAnalyticOrderingCompanyParameterEditor(HBUser user, Integer modeId, Integer modeCompanySpecificId, CompanyAnalyticParameters params) {
		super(user);
		this.modeId=modeId;
		this.modeCompanySpecificId=modeCompanySpecificId;
		this.params=params;
		buildGUI();
		if (user!=null) {
			setupGUI();
			loadMode();
		}
	}
	
	private void setupGUI() {
	}
	
	
	/**
	 * Cached result of getImpactedModesAll, filled on the first call and never reset afterwards.
	 */
	LinkedList<HBObject> impactedModes=null;
	
	private void loadMode() {

		panelGroup.setParams(params);
		// The count leaves out the mode being edited; when it is zero the button is disabled and
		// no message is shown.
		int impactedCount=getImpactedModesAll().size();
		if (impactedCount>0) {
			btnViewImpacted.setEnabled(true);
			Utils.showMessageInformation("There are " + impactedCount + " other modes referencing these parameters.<br><br>Changes you make here will impact them.<br><br>Click the button in the window to view impacted modes.");
		} 
		else {
			btnViewImpacted.setEnabled(false);
		}
		btnViewImpacted.setBackgroundGreen();
	}
	
	/**
	 * Lists the cached impacted modes in a separate dialog and passes this dialog as the table
	 * callback, whose handlers here are empty.
	 */
	protected void viewImpactedOrderingParams() {

		LinkedList<HBObject> impactedModes= getImpactedModesAll();

		DialogShowHBObject d=new DialogShowHBObject(user,"Impacted Ordering Modes", impactedModes);
		
		d.setTableData(CompanyAnalyticOrderModeWithImpactedGroup.getMetaData(user,this,CompanyAnalyticOrderModeWithImpactedGroup.MDI_BASIC));
		
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Builds the list once from two database queries keyed by the id of params, one for general
	 * order modes and one for company-specific ones, and wraps each result with that id. The first
	 * loop skips modeId and the second skips modeCompanySpecificId; for example, if modes 3, 5 and
	 * 7 use these parameters and modeId is 5, the list holds 3 and 7. If params is null, the list
	 * stays empty.
	 */
	private LinkedList<HBObject> getImpactedModesAll() {
		if (impactedModes==null) {
			impactedModes=new LinkedList<>();
			if (params!=null) {
				LinkedHashMap<Integer, CompanyAnalyticOrderMode> impactedModesGeneral = SmokeUtils.getDB().companyAnaltyicOrderModeGetAllUsingParameterId(params.getId());
				for (CompanyAnalyticOrderMode caom:impactedModesGeneral.values()) {
					if (modeId!=null && caom.getId().equals(modeId)) continue; // don't add current item
					CompanyAnalyticOrderModeWithImpactedGroup caomwig= new CompanyAnalyticOrderModeWithImpactedGroup(caom,params.getId());
					impactedModes.add(caomwig);
				}
				LinkedHashMap<Integer, CompanyAnalyticOrderModeCompanySpecific> impactedModesCompanySpecific = SmokeUtils.getDB().companyAnalyticOrderModeCompanySpecificGetAllUsingParameterId(params.getId());
				// Company-specific entries are read as CompanyAnalyticOrderMode, which compiles
				// only because their type is assignable to it.
				for (CompanyAnalyticOrderMode caom:impactedModesCompanySpecific.values()) {
					if (modeCompanySpecificId!=null && caom.getId().equals(modeCompanySpecificId)) continue; // don't add current item
					CompanyAnalyticOrderModeWithImpactedGroup caomwig= new CompanyAnalyticOrderModeWithImpactedGroup(caom,params.getId());
					impactedModes.add(caomwig);
				}
			}
		}
		return impactedModes;
	}

	private void buildGUI() {
		setTitle("Company Analytic Ordering Parameters Editor");
		// A null layout means every child is placed by the absolute setBounds calls below.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		setBounds(100, 100, 1075, 302);
		
		HBButton btnsaveCompanyparametersForfuture = new HBButton("Save");
		btnsaveCompanyparametersForfuture.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnsaveCompanyparametersForfuture.setBounds(809, 184, 227, 48);
		contentPanel.add(btnsaveCompanyparametersForfuture);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(572, 184, 227, 48);
		contentPanel.add(btnCancel);
		
		// The panel is created empty here, and loadMode fills it later through setParams.
		panelGroup = new PanelCompanyAnalyticParametersCore(user,null);
		panelGroup.setBounds(22, 21, 1014, 152);
		contentPanel.add(panelGroup);
		
		
		btnViewImpacted.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewImpactedOrderingParams();
			}
		});
		btnViewImpacted.setBounds(32, 184, 361, 48);
		contentPanel.add(btnViewImpacted);
	}

	
	/**
	 * Clearing params before closing makes getCompanyAnalyticParameters return null, which the
	 * callers read as a cancel.
	 */
	public void close() {
		params=null;
		super.close();
	}

	/**
	 * The dialog closes only after a successful write, so params keeps the saved result. If the
	 * panel yields null, the dialog stays open; if updateOrInsert throws ExceptionSaveProblem, the
	 * error is shown and the dialog also stays open.
	 */
	public void save() {
		try {
			params=panelGroup.getCompanyAnalyticParameters();
			if (params!=null) {
				params.updateOrInsert(SmokeUtils.getDB());
				super.close();
			}
		} catch (ExceptionSaveProblem e) {			
			Utils.showMessageError(e);
		}
	}

	public CompanyAnalyticParameters getCompanyAnalyticParameters() {
		return params;
	}


	/**
	 * These table events from the impacted-modes list are ignored, since the bodies are empty.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) { }
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
}
