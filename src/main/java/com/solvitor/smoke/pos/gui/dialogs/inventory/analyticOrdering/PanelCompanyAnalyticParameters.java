/*
 * A panel that shows one reorder group's analytic ordering parameters for a company. The group
 * number and its share-of-sales label sit on the left, a PanelCompanyAnalyticParametersCore
 * holding the parameter fields sits in the middle, and action buttons sit on the right. The
 * buttons either fetch the all-company default through the callback or open a viewer or editor
 * dialog. Any non-null result is applied through setParams and reported back with
 * callback.panelUpdated. setParams then picks the border colour, the title and whether the default
 * button shows, depending on whether the company or the parameter set is the all-company default.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class PanelCompanyAnalyticParameters extends HBPanel {

	private static final long serialVersionUID = 846788320419085746L;

	private HBUser user = null;
	private Integer reorderGroup = null;
	private Company company = null;
	private CallbackOrderingParametersUpdated callback = null;
	/**
	 * Stays null until setParams is called; buildGUI runs before that, so the core panel is always
	 * constructed with null parameters.
	 */
	private CompanyAnalyticParameters params = null;

	private HBPanel panelDesiredOnly = new HBPanel(0);
	private HBLabel lblSideLabel_1 = new HBLabel("GROUP");
	private HBLabel lblGroupNumber = new HBLabel();
	private HBLabel lblGroupBottom = new HBLabel("");

	public PanelCompanyAnalyticParameters(HBUser user, CallbackOrderingParametersUpdated callback, Integer reorderGroup, Integer percentage){
		// The title is built with the non-default flag, before any parameters are known; setParams
		// rebuilds it once the default status is decided.
		super( buildTitle(reorderGroup,percentage,false),true,true);
		this.user = user;
		this.callback = callback;
		this.reorderGroup = reorderGroup;
		this.percentage = percentage;
		buildGUI();
		// setupGUI runs only when a user is supplied; without one, the side labels keep their
		// initial texts.
		if(user!=null){
			setupGUI(reorderGroup);
		}
	}

	/**
	 * Example: group 2 with 33 gives "Group 2 (Middle 33% of Sales) Analytic Order Parameters". A
	 * null group gives "Analytic Ordering Parameters", and the flag appends the DEFAULT suffix in
	 * both cases.
	 */
	private static String buildTitle(Integer reorderGroup, Integer percentage, boolean isDefaultForAllCompanies){
		String s = "";
		if(reorderGroup != null){
			s = "Group " + reorderGroup;
			s += " (";
			s += getThirdOfSales(reorderGroup,percentage,false);
			s+= ") ";
			s += "Analytic Order Parameters";
		} else {
			s = "Analytic Ordering Parameters";
		}
		if(isDefaultForAllCompanies){
			s += " [DEFAULT FOR ALL COMPANIES]";
		}
		return s;
	}

	private void setupGUI(Integer reorderGroup){
		if(reorderGroup != null){
			lblGroupNumber.setText(String.valueOf(reorderGroup));
			lblGroupBottom.setText(true, false,"<center>"+ getThirdOfSales(reorderGroup,percentage,true));
		} else {
			lblSideLabel_1.setVisible(false);
			lblGroupNumber.setVisible(false);
			lblGroupBottom.setVisible(false);
		}
		btnUseAllCompanyDefault.setFontSize(18);
	}

	private void buildGUI(){
		this.setLayout(null);
		this.setBounds(100, 100, 1344, 182);

		// params is still null here, so the core panel starts in its empty state until setParams
		// pushes a parameter set into it.
		panelCore = new PanelCompanyAnalyticParametersCore(user,params);
		panelCore.setBounds(139, 20, 1020, 151);
		add(panelCore);

		lblGroupNumber.setVerticalTextPosition(SwingConstants.TOP);
		lblGroupNumber.setHorizontalAlignment(SwingConstants.CENTER);
		lblGroupNumber.setFontSize(100);
		lblGroupNumber.setBounds(10, 27, 110, 84);
		add(lblGroupNumber);

		Box verticalBox_2_1 = Box.createVerticalBox();
		verticalBox_2_1.setBorder(new LineBorder(Color.WHITE));
		verticalBox_2_1.setBounds(127, 9, 2, 170);
		add(verticalBox_2_1);

		lblSideLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblSideLabel_1.setFontSize(18);
		lblSideLabel_1.setBounds(10, 11, 110, 22);
		add(lblSideLabel_1);

		lblGroupBottom.setHorizontalAlignment(SwingConstants.CENTER);
		lblGroupBottom.setFontSize(18);
		lblGroupBottom.setBounds(10, 118, 110, 53);
		add(lblGroupBottom);

		panelDesiredOnly.setBounds(695, 122, 44, 53);
		add(panelDesiredOnly);

		Box verticalBox_2_1_1 = Box.createVerticalBox();
		verticalBox_2_1_1.setBorder(new LineBorder(Color.WHITE));
		verticalBox_2_1_1.setBounds(1169, 9, 2, 170);
		add(verticalBox_2_1_1);

		btnUseAllCompanyDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useAllCompanyDefault();
			}
		});
		btnUseAllCompanyDefault.setBounds(1185, 80, 140, 85);
		add(btnUseAllCompanyDefault);

		btnParamsEdit.setVerticalAlignment(SwingConstants.TOP);
		btnParamsEdit.setFontSize(30);
		btnParamsEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paramsEdit();
			}
		});
		btnParamsEdit.setBounds(1185, 26, 65, 43);
		add(btnParamsEdit);

		btnParamsSetNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paramsNew();
			}
		});
		btnParamsSetNew.setFontSize(30);
		btnParamsSetNew.setBounds(1260, 26, 65, 43);
		add(btnParamsSetNew);
	}

	protected void useAllCompanyDefault(){
		// The callback supplies the all-company default for this group; a null answer changes
		// nothing.
		CompanyAnalyticParameters cap = callback.getAllCompanyDefault(reorderGroup);
		setCompanyAnalyticParameters(cap);
	}

	protected void paramsNew(){
		// The viewer is seeded with the current parameters and the company last passed to
		// setParams. Its result is read as soon as setVisible returns, and a null result is
		// ignored.
		CompanyAnalyticParameters capCurrent = getCompanyAnalyticParameters();
		DialogAnalyticOrderingCompanyParameterViewer d =
				new DialogAnalyticOrderingCompanyParameterViewer(user,company,capCurrent);
		d.setLocationRelativeTo(this.getParent());
		d.setVisible(true);
		CompanyAnalyticParameters cap = d.getCompanyAnalyticParameters();
		setCompanyAnalyticParameters(cap);
	}
	protected void paramsEdit() {
		CompanyAnalyticParameters capCurrent = getCompanyAnalyticParameters();
		// Same flow as paramsNew, but the editor also receives the mode ids that the callback
		// reports.
		DialogAnalyticOrderingCompanyParameterEditor d =
				new DialogAnalyticOrderingCompanyParameterEditor(user,callback.getModeId(),callback.getModeCompanySpecficId(),capCurrent);
		d.setLocationRelativeTo(this.getParent());
		d.setVisible(true);
		CompanyAnalyticParameters cap = d.getCompanyAnalyticParameters();
		setCompanyAnalyticParameters(cap);
	}
	private void setCompanyAnalyticParameters(CompanyAnalyticParameters cap){
		// Null results, such as from a dismissed dialog, leave both the panel and the callback
		// untouched. Only this path notifies panelUpdated; setParams on its own does not.
		if(cap != null){
			this.setParams(company,cap);
			callback.panelUpdated(reorderGroup,cap);
		}
	}
	// Getter/Setter - Company Specific
	public void setParams(Company company, CompanyAnalyticParameters params){
		// Pushes the set into the core panel first, then decides the styling: yellow border and
		// default title for the default company or the default set, green otherwise.
		this.company = company;
		this.params = params;
		panelCore.setParams(params);
		// A company id of -1 marks the all-company default itself, so the button offering to
		// switch to that default is hidden.
		if(company!=null && company.getId().equals(-1)){
			setBorderColor(Constants.YELLOW);
			btnUseAllCompanyDefault.setVisible(false);
			this.setTitle(buildTitle(reorderGroup, percentage, true));
		} else if (callback.isDefaultForAllCompany(reorderGroup,params.getId())){
			setBorderColor(Constants.YELLOW);
			this.setTitle(buildTitle(reorderGroup, percentage, true));
			btnUseAllCompanyDefault.setVisible(false);
		} else {
			setBorderColor(Constants.GREEN);
			this.setTitle(buildTitle(reorderGroup, percentage, false));
			btnUseAllCompanyDefault.setVisible(true);
		}
	}
	public CompanyAnalyticParameters getParams()
			throws ExceptionSaveProblem {
		return params;
	}
	/**
	 * Does not call the core panel's save, so it returns the object last given to setParams rather
	 * than re-reading the fields.
	 */
	public CompanyAnalyticParameters getCompanyAnalyticParameters(){
		return params;
	}

	private HBButton btnUseAllCompanyDefault = new HBButton("Use<br>'All Company'<br>Default");
	private HBButton btnParamsEdit = new HBButton("*");
	private HBButton btnParamsSetNew = new HBButton("+");

	// Panel Core
	private PanelCompanyAnalyticParametersCore panelCore = null;

	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		// The core panel is not a child of any container whose enabling cascades here, so the flag
		// is forwarded explicitly.
		panelCore.setEnabled(enabled);
	}

	public void updateParamsIfMatched(CompanyAnalyticParameters cap) {
		// Re-applies a changed set only when both ids are non-null and equal, keeping the current
		// company. Because setParams does not notify the callback, this cannot loop back into
		// panelUpdated.
		if(cap!=null && params!=null){
			if(cap.getId()!=null && params.getId()!=null && params.getId().equals(cap.getId())){
				setParams(company,cap);
			}
		}
	}

	/**
	 * Only the three action buttons are toggled; the core panel's own enabled state is left as it
	 * is.
	 */
	public void setEditable(boolean editable) {
		btnParamsEdit.setEnabled(editable);
		btnParamsSetNew.setEnabled(editable);
		btnUseAllCompanyDefault.setEnabled(editable);
	}

	private Integer percentage = null;
	public void setPercentage(Integer percentage) {
		this.percentage = percentage;
		// The title is rebuilt with the default flag set, and the bottom label uses the two-line
		// form.
		this.setTitle(buildTitle(reorderGroup, percentage, true));
		lblGroupBottom.setText(true, false, "<center>"+ getThirdOfSales(reorderGroup,percentage,true));
	}

	/**
	 * Example: group 1 with 33 and twoLines true gives "Top 33%<br>of Sales"; with twoLines false
	 * it gives "Top 33% of Sales". Groups other than 1 to 3 get no prefix.
	 */
	private static String getThirdOfSales(int reorderGroup, Integer percentage, boolean twoLines){
		String s = "";
		if(reorderGroup == 1){
			s+= "Top " + percentage + "%";
		} else if(reorderGroup == 2){
			s+= "Middle " + percentage+ "%";
		} else if(reorderGroup == 3){
			s+= "Bottom " + percentage+ "%";
		}
		if(twoLines){
			s+="<br>";
		} else {
			s+=" ";
		}
		s+= "of Sales";
		return s;
	}

}
