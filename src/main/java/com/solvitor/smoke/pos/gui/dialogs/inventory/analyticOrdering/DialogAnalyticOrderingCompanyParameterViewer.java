/*
 * Shows the company analytic ordering parameter sets returned by the database in a table and lets
 * the user pick one, or add, edit or copy one through the editor dialog. The constructor builds
 * the widgets, disables the row-dependent buttons and loads the table, reselecting the parameters
 * passed in. Select or a double-click keeps the chosen row and closes the dialog. Close clears
 * that choice and the company to null. Add, edit and copy each open the editor, read its result
 * when it returns, and change the table only if that result is not null.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAnalyticOrderingCompanyParameterViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -5618598645974809603L;

	private CompanyAnalyticParameters companyAnalyticParameters = null;

	private Company company = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtIntervalDays = null;
	private HBTable tableCompanyAnalyticOrderParams;
	private HBButton btnParamRemove = new HBButton("-");
	private HBButton btnParamEdit = new HBButton("*");
	
	
	/**
	 * capCurrent only decides which row is selected on the first load. buildGUI must run before
	 * loadParams because it creates the table.
	 */
	public DialogAnalyticOrderingCompanyParameterViewer(HBUser user, Company company, CompanyAnalyticParameters capCurrent) {
		
		super(user);
		this.company=company;
		this.companyAnalyticParameters=capCurrent;
		buildGUI();
		setup();
		loadParams();
	}

	/**
	 * Remove and edit stay disabled until a row is selected, and doSomethingWhenTableIsSelected
	 * turns them on and off.
	 */
	private void setup() {
		btnParamRemove.setEnabled(false);
		btnParamEdit.setEnabled(false);
	}
	
	/**
	 * Reloads the table while keeping the selection: it reads the selected row's id before
	 * clearing, or uses the current parameters' id if nothing is selected, then reselects the row
	 * with that id. On the first load nothing is selected yet, so capCurrent decides, and if
	 * capCurrent is also null, a null id is passed to selectObjectWithId.
	 */
	private void loadParams() {
			
		Integer id = tableCompanyAnalyticOrderParams.getSelectedObjectId();		
		if (id==null && this.companyAnalyticParameters!=null) id=this.companyAnalyticParameters.getId();		
		tableCompanyAnalyticOrderParams.clear();
		
		DatabaseAccessLocal db=SmokeUtils.getDB();
		// The query is called with a null argument, and each returned entry becomes a row in the
		// map's order.
		LinkedHashMap<Integer, CompanyAnalyticParameters> params=db.companyAnalyticParametersGet(null);
		for (CompanyAnalyticParameters param : params.values()) {
			tableCompanyAnalyticOrderParams.addRow(param);
		}
		tableCompanyAnalyticOrderParams.selectObjectWithId(id);
	}

	/**
	 * Returns the selected row cast to CompanyAnalyticParameters, or null if no row is selected;
	 * the error message is shown first only when displayErrorIfNull is true.
	 */
	private CompanyAnalyticParameters getSelectedParameter(boolean displayErrorIfNull) {
		CompanyAnalyticParameters params=null;
		HBObject hbo=tableCompanyAnalyticOrderParams.getSelectedObject();
		if (hbo==null) {
			if (displayErrorIfNull) 
				Utils.showMessageError("Must select a Analytic Ordering Parameter.");
		} 
		else {
			params=(CompanyAnalyticParameters)hbo;
		}
		return params;
		
	}
	private void buildGUI() {
		setTitle("Company Analytic Ordering Parameters Viewer");
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		setBounds(100, 100, 1900, 907);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(1332, 797, 211, 48);
		contentPanel.add(btnCancel);

		HBButton btnSelect = new HBButton("Select");
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				select();
			}
		});
		btnSelect.setBounds(1553, 797, 211, 48);
		contentPanel.add(btnSelect);

		txtIntervalDays = new HBTextField("Interval Days", 1, null);
		txtIntervalDays.setText("120");
		txtIntervalDays.setHorizontalAlignment(SwingConstants.CENTER);
		txtIntervalDays.setColumns(10);
		txtIntervalDays.setFontSize(30);

		JScrollPane spParams = new JScrollPane();
		spParams.setBounds(20, 52, 1744, 734);
		contentPanel.add(spParams);

		// Passing this as the callback sends the table's selection and click events to the
		// doSomethingWhen methods below.
		tableCompanyAnalyticOrderParams =new HBTable(CompanyAnalyticParameters.getMetaData(user,this,CompanyAnalyticParameters.MDI_BASIC));
		
		spParams.setViewportView(tableCompanyAnalyticOrderParams);
		
		HBLabel lblTitle = new HBLabel("Company Analytic Ordering Parameters");
		lblTitle.setFontSize(25);
		lblTitle.setBounds(20, 11, 628, 43);
		contentPanel.add(lblTitle);

		HBButton btnParamAdd = new HBButton("+");
		btnParamAdd.setBounds(1785, 52, 69, 69);
		contentPanel.add(btnParamAdd);
		

		
		btnParamEdit.setBounds(1785, 132, 69, 69);
		contentPanel.add(btnParamEdit);
		
		
		btnParamRemove.setBounds(1785, 212, 69, 69);
		contentPanel.add(btnParamRemove);
		
		
		// The copy button is never disabled, so with no selection paramsDuplicate shows the
		// selection error instead.
		HBButton btnParamAdd_1 = new HBButton("Make<br>Copy");
		btnParamAdd_1.setFontSize(16);
		btnParamAdd_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paramsDuplicate();
			}
		});
		btnParamAdd_1.setBounds(1785, 418, 69, 69);
		contentPanel.add(btnParamAdd_1);
		
		btnParamAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paramsAdd();
			}
		});

		btnParamRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paramsRemove();
			}
		});

		btnParamEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paramsEdit();
			}
		});
	}

	
	/**
	 * Calls super.close rather than close so that the chosen parameters stay available to the
	 * caller; with no selection it shows an error and the dialog stays open.
	 */
	protected void select() {
		this.companyAnalyticParameters=getSelectedParameter(true);
		if (this.companyAnalyticParameters!=null) {
			super.close();
		}
	}

	protected void paramsRemove() {

		CompanyAnalyticParameters param=getSelectedParameter(true);
		if (param!=null) {
		
			Utils.showMessageError("NOT QUITE YET...");
		}
	}
	
	/**
	 * Reads the editor's result right after setVisible returns, so this relies on the editor
	 * blocking until it is closed. A null result, as after Cancel, leaves the row unchanged;
	 * otherwise the saved parameters replace the selected row.
	 */
	protected void paramsEdit() {

		CompanyAnalyticParameters param=getSelectedParameter(true);
		if (param!=null) {
	
			DialogAnalyticOrderingCompanyParameterEditor d = new DialogAnalyticOrderingCompanyParameterEditor(user,param);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			param=d.getCompanyAnalyticParameters();
			if (param!=null) {
				tableCompanyAnalyticOrderParams.updateSelectedRow(param);
			}
		}
	}

	protected void paramsAdd() {

		// The editor receives null parameters, so it finds no impacted modes; a saved result is
		// added as a new row without reloading the table.
		DialogAnalyticOrderingCompanyParameterEditor d = new DialogAnalyticOrderingCompanyParameterEditor(user,null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		CompanyAnalyticParameters param=d.getCompanyAnalyticParameters();
		if (param!=null) {
			tableCompanyAnalyticOrderParams.addRow(param);
		}
	}
	
	
	protected void paramsDuplicate() {

		CompanyAnalyticParameters param=getSelectedParameter(true);
		if (param!=null) {
				
			// The editor receives what makeCopy returns rather than the selected row, and a saved
			// result is added as a new row.
			param=param.makeCopy();

			DialogAnalyticOrderingCompanyParameterEditor d = new DialogAnalyticOrderingCompanyParameterEditor(user,param);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			param=d.getCompanyAnalyticParameters();
			if (param!=null) {
				tableCompanyAnalyticOrderParams.addRow(param);
			}
		}
	}

	/**
	 * Clearing both fields makes getCompany and getCompanyAnalyticParameters return null after the
	 * dialog is closed this way.
	 */
	public void close() {
		company=null;
		companyAnalyticParameters=null;
		super.close();
	}




	public Company getCompany() {
		return company;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,	HBObject selectedObject, HBObject selectedCellObject) {
		// Comparing metadata indexes limits this to events from the parameters table; a null
		// selection disables remove and edit again.
		if (table.getMetaDataIndex()==tableCompanyAnalyticOrderParams.getMetaDataIndex()) {
			btnParamRemove.setEnabled(selectedObject!=null);
			btnParamEdit.setEnabled(selectedObject!=null);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click works the same as the Select button.
		select();
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	public CompanyAnalyticParameters getCompanyAnalyticParameters() {
		return companyAnalyticParameters;
	}
}
