/*
 * Swing dialog that edits one analytic ordering mode. It edits the name, the three group
 * percentages, the SKU ranking choice, the minimum purchase order amount and three per-group
 * parameter panels. It can edit these for the all-company defaults or for a company-specific
 * override picked in the company combo box. The constructor builds the fixed layout and, when a
 * user is given, wires the text-field callbacks, loads the mode into the controls and validates
 * the group totals. Choosing a company reloads the controls for that company, and the loading flag
 * stops this reload while items are added or removed in code. Name edits and parameter panel
 * changes call save(false), which writes the company-specific record or the mode's own defaults
 * and then persists the mode.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderModeCompanySpecific;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Acts as the callback for its own text fields and for the three parameter panels, so all field
 * edits and panel changes come back through valueUpdated and panelUpdated.
 */
public class DialogAnalyticOrderingOrderModeEditor extends SMoKEDialogWithEscape implements CallbackOrderingParametersUpdated,CallbackHBTextField{

	private static final long serialVersionUID = -3985208021717938941L;

	/**
	 * Replaced by a blank mode in loadMode when none is passed in, and set back to null by
	 * close(), so getCompanyAnalyticOrderMode returns null after Cancel.
	 */
	private CompanyAnalyticOrderMode mode = null;
	
	/**
	 * True only while combo items are added or removed in code, so companySelected does not reload
	 * the panels in the middle of that change.
	 */
	private boolean loading = false;
	 
	private HBPanel contentPanel = new HBPanel(new Object());
	private JComboBox<String> cboSkuRankingToUse = new JComboBox<>();
	private HBTextField txtName = new HBTextField("Mode Name",true,3,null,false,true);
	private HBTextField txtMinAmountToCreatePurchaseOrder = new HBTextField("Minimum Amount to Create Purchase Order", 0d,null,true,false,true);
	
	/**
	 * Entry 0 is always the all-company object, which getSelectedCompanyId maps to null; later
	 * entries are companies that have specific rules.
	 */
	private JComboBox<Company> cboCompanies = new JComboBox<>();
	
	private HBButton btnCompanySpecificsAdd = new HBButton("Add<br>Company Specific Rules");
	private HBButton btnCompanySpecificsRemove = new HBButton("Remove<br>Company Specific Rules");
	private HBButton btnSave = new HBButton("Save");
	
	/**
	 * Created in buildGUI, so they are null until the constructor has run it.
	 */
	private PanelCompanyAnalyticParameters panelGroup1 = null;
	private PanelCompanyAnalyticParameters panelGroup2 = null;
	private PanelCompanyAnalyticParameters panelGroup3 = null;
	/**
	 * Assigned only in buildGUI, so setupGUI, which registers callbacks on them, must run after
	 * buildGUI.
	 */
	private HBTextField txtGroup3;
	private HBTextField txtGroup2;
	private HBTextField txtGroup1;
	private HBLabel lblGroupTotal = new HBLabel("The 3 boxes to the left must total 100.");
	private HBPanel panel;
	/**
	 * buildGUI always runs; setupGUI, loadMode and the total check run only when a user is given,
	 * so with a null user the controls stay empty.
	 */
	public DialogAnalyticOrderingOrderModeEditor(HBUser user, CompanyAnalyticOrderMode mode) {
		super(user);
		this.mode = mode;
		buildGUI();
		if (user != null) {
			setupGUI();
			loadMode();
			// On invalid percentages the label has already been painted red with the hint, so the
			// exception is only printed here.
			try {
				updateTotalLabel();
			} catch (ExceptionSaveProblem e) {
				e.printStackTrace();
			}
		}
	}

	private void setupGUI() {
		cboSkuRankingToUse.addItem("Overall");
		cboSkuRankingToUse.addItem("Product Type");
		txtMinAmountToCreatePurchaseOrder.setFontSize(35);
		// Each field's hashCode is its callback id, and valueUpdated compares the incoming id
		// against these hashCodes to tell which field changed. The minimum amount field has no
		// branch there, so its edits are only read on save.
		txtMinAmountToCreatePurchaseOrder.setCallback(txtMinAmountToCreatePurchaseOrder.hashCode(), this);
		txtName.setCallback(txtName.hashCode(), this);
		txtGroup1.setCallback(txtGroup1.hashCode(), this);
		txtGroup2.setCallback(txtGroup2.hashCode(), this);
		txtGroup3.setCallback(txtGroup3.hashCode(), this);
	}

	/**
	 * Expects an item to be selected. It returns null for the all-company entry (id -1), and every
	 * caller treats null as the defaults.
	 */
	private Integer getSelectedCompanyId() {
		Company c = (Company) cboCompanies.getSelectedItem();
		Integer companyId = c.getId();
		if (companyId != null && companyId.equals(-1))
			companyId = null;
		return companyId;
	}
	/**
	 * Pulls the minimum amount and the three parameter objects for the selected company id (null
	 * means defaults) from the mode and hands them to the group panels. It shows Remove only for a
	 * company-specific entry.
	 */
	private void loadCompany() {
		Integer companyId = getSelectedCompanyId();
		btnCompanySpecificsRemove.setVisible(companyId != null);
		txtMinAmountToCreatePurchaseOrder.setObject(mode.getMinAmountToCreatePurchaseOrder(companyId));
		CompanyAnalyticParameters group1 = mode.getCompanyAnalyticParametersObject(companyId, 1);
		CompanyAnalyticParameters group2 = mode.getCompanyAnalyticParametersObject(companyId, 2);
		CompanyAnalyticParameters group3 = mode.getCompanyAnalyticParametersObject(companyId, 3);
		Company c = (Company) cboCompanies.getSelectedItem();
		panelGroup1.setParams(c, group1);
		panelGroup2.setParams(c, group2);
		panelGroup3.setParams(c, group3);
		panelGroup1.setEnabled(false);
		panelGroup2.setEnabled(false);
		panelGroup3.setEnabled(false);
	}
	private void loadMode() {
		// A new, unsaved mode with a null id, so companySpecificRulesSet saves it before adding
		// company rules.
		if (mode == null)
			mode = new CompanyAnalyticOrderMode(null, "", false, 1000d, -1, -2, -3, -1, true, 20, 60, 20);
		// Always true after the line above.
		if (mode != null) {
			txtName.setText(mode.getName());
			txtGroup1.setObject(mode.getGroup1());
			txtGroup2.setObject(mode.getGroup2());
			txtGroup3.setObject(mode.getGroup3());
			// The mapping is false to 0 ("Overall") and true to 1 ("Product Type"). This relies on
			// the item order added in setupGUI, and save reverses it with toBoolean.
			cboSkuRankingToUse.setSelectedIndex(BooleanUtils.toInteger(mode.isProductTypeRanking()));
			cboCompanies.removeAllItems();
			// The all-company entry is added first so it is entry 0 and selected when loadCompany
			// runs below.
			cboCompanies.addItem(Company.getAllCompanyObject());
			for (Company c:mode.getCompaniesWithSpecifics().values()) {
				cboCompanies.addItem(c);
			}
			loadCompany();
		}
		// One editability check gates every control, and loadMode is its only caller.
		boolean editable = mode.isEditable(user);
		txtName.setEditable(editable);
		cboCompanies.setEnabled(editable);
		cboSkuRankingToUse.setEnabled(editable);
		txtMinAmountToCreatePurchaseOrder.setEditable(editable);
		// Set again here because loadCompany sets this visibility without checking editability.
		btnCompanySpecificsRemove.setVisible(editable && getSelectedCompanyId() != null);
		btnCompanySpecificsAdd.setVisible(editable);
		panelGroup1.setEditable(editable);
		panelGroup2.setEditable(editable);
		panelGroup3.setEditable(editable);
		btnSave.setEnabled(editable);
	}
	
	/**
	 * The layout manager is null, so every component is placed only by its setBounds call.
	 */
	private void buildGUI() {
		setBounds(100, 100, 1395, 1000);
		setTitle("Company Analytic Ordering Mode Editor");
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passing true closes the dialog only after a successful save; on failure the
				// error is shown and the dialog stays open.
				save(true);
			}
		});
		btnSave.setBounds(1190, 890, 171, 48);
		contentPanel.add(btnSave);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(1009, 890, 171, 48);
		contentPanel.add(btnCancel);

		txtName.setBounds(164, 20, 1026, 55);
		contentPanel.add(txtName);
		txtName.setFontSize(35);
		
		HBLabel lblReorderUsingAverages_1 = new HBLabel();
		lblReorderUsingAverages_1.setBounds(19, 31, 135, 37);
		contentPanel.add(lblReorderUsingAverages_1);
		lblReorderUsingAverages_1.setText("Name:");
		lblReorderUsingAverages_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReorderUsingAverages_1.setFontSize(30);
		
		
		HBLabel lblTopThird_1 = new HBLabel(true,true,"Must need this dollar amount of items to produce Automatic Analytic Order:");
		lblTopThird_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblTopThird_1.setFontSize(18);
		lblTopThird_1.setBounds(785, 152, 229, 71);
		contentPanel.add(lblTopThird_1);
		

		txtMinAmountToCreatePurchaseOrder.setHorizontalAlignment(SwingConstants.CENTER);
		txtMinAmountToCreatePurchaseOrder.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtMinAmountToCreatePurchaseOrder.setBounds(1024, 152, 166, 71);
		contentPanel.add(txtMinAmountToCreatePurchaseOrder);

		cboCompanies.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				companySelected();
			}
		});
		cboCompanies.setFont(new Font("Tahoma", Font.PLAIN, 35));
		cboCompanies.setBounds(164, 86, 1026, 55);
		contentPanel.add(cboCompanies);
		
		HBLabel lblReorderUsingAverages_1_1 = new HBLabel();
		lblReorderUsingAverages_1_1.setText("Company:");
		lblReorderUsingAverages_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReorderUsingAverages_1_1.setFontSize(30);
		lblReorderUsingAverages_1_1.setBounds(19, 97, 135, 37);
		contentPanel.add(lblReorderUsingAverages_1_1);
		
		// Each panel gets this dialog and its group number, so its changes reach panelUpdated and
		// its default lookups reach isDefaultForAllCompany and getAllCompanyDefault.
		panelGroup1 = new PanelCompanyAnalyticParameters(user, this,1,33);
		panelGroup1.setBounds(19, 311, 1342, 182);
		contentPanel.add(panelGroup1);
		
		panelGroup2 = new PanelCompanyAnalyticParameters(user, this,2,33);
		panelGroup2.setBounds(19, 504, 1342, 182);
		contentPanel.add(panelGroup2);
		
		panelGroup3 = new PanelCompanyAnalyticParameters(user, this,3,33);
		panelGroup3.setBounds(19, 697, 1342, 182);
		contentPanel.add(panelGroup3);
	
		btnCompanySpecificsAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				companySpecificRulesSet();
			}
		});
		btnCompanySpecificsAdd.setBounds(1200, 20, 161, 55);
		contentPanel.add(btnCompanySpecificsAdd);
		btnCompanySpecificsRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				companySpecificRulesRemove();
			}
		});
		
		btnCompanySpecificsRemove.setBounds(1200, 86, 161, 55);
		contentPanel.add(btnCompanySpecificsRemove);
		
		 panel = new HBPanel("Ranking Parameters",true,true);
		panel.setBounds(19, 152, 753, 133);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		HBLabel label = new HBLabel();
		label.setBounds(10, 21, 450, 28);
		panel.add(label);
		label.setText("Use Overall Sku Ranking or Product Type Sku Ranking?");
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setFontSize(18);
		
		cboSkuRankingToUse.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCompanySpecificsAdd.setSmallButton();
		btnCompanySpecificsRemove.setSmallButton();
		cboSkuRankingToUse.setBounds(459, 22, 276, 28);
		panel.add(cboSkuRankingToUse);
		
		HBLabel lblNewLabel = new HBLabel("Group 1");
		lblNewLabel.setBounds(10, 51, 66, 21);
		panel.add(lblNewLabel);
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtGroup1 = new HBTextField("Group 1 %",1,98,true,false,true);
		txtGroup1.setFontSize(18);
		txtGroup1.setBounds(87, 51, 56, 21);
		panel.add(txtGroup1);
		txtGroup1.setColumns(10);
		
		HBLabel lblNewLabel_1 = new HBLabel("Group 2");
		lblNewLabel_1.setBounds(10, 76, 66, 21);
		panel.add(lblNewLabel_1);
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtGroup2 = new HBTextField("Group 2 %",1,98,true,false,true);
		txtGroup2.setFontSize(18);
		txtGroup2.setBounds(87, 76, 56, 21);
		panel.add(txtGroup2);
		txtGroup2.setColumns(10);
		
		HBLabel lblNewLabel_2 = new HBLabel("Group 3");
		lblNewLabel_2.setBounds(10, 101, 66, 21);
		panel.add(lblNewLabel_2);
		lblNewLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtGroup3 = new HBTextField("Group 3 %",1,98,true,false,true);
		txtGroup3.setFontSize(18);
		txtGroup3.setBounds(87, 101, 56, 21);
		panel.add(txtGroup3);
		txtGroup3.setColumns(10);
		
		lblGroupTotal.setBounds(153, 51, 582, 71);
		panel.add(lblGroupTotal);
		lblGroupTotal.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Skipped while loading is set, so changes to the combo made in code do not reload mid-change.
	 */
	protected void companySelected() {
		if (!loading)
			loadCompany();
	}

	/**
	 * The company id is read before the entry is removed, because afterwards the selection has
	 * moved. Removal runs with loading set, and selecting entry 0 afterwards reloads the defaults.
	 */
	protected void companySpecificRulesRemove() {
		loading = true;
		Integer companyId = getSelectedCompanyId();
		cboCompanies.removeItemAt(cboCompanies.getSelectedIndex());
		mode.removeModeCompanySpecific(companyId);
		loading = false;
		cboCompanies.setSelectedIndex(0);
	}

	/**
	 * An unsaved mode is saved first without closing, so it has an id before a company-specific
	 * record is attached.
	 */
	protected void companySpecificRulesSet() {
		if (mode.getId() == null)
			save(false);
		DialogCompanyManagement d = new DialogCompanyManagement(user,null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Read after setVisible returns; a null company means nothing was chosen and the mode is
		// left unchanged.
		Company c = d.getCompany();
		if (c != null) {
			mode.addNewCompanySpecific(c);
			// The item is added with loading set, then selecting the last index fires
			// companySelected normally, which loads the new company's values.
			loading = true;
			cboCompanies.addItem(c);
			loading = false;
			cboCompanies.setSelectedIndex(cboCompanies.getItemCount()-1);
		}
	}

	@Override
	public void close() {
		// Clears the mode so callers reading getCompanyAnalyticOrderMode see null after Cancel;
		// save closes through super.close and keeps the mode.
		mode = null;
		super.close();
	}
	
	/**
	 * Any validation failure raises ExceptionSaveProblem, which skips all later writes and shows
	 * the message.
	 */
	public void save(boolean closeWindow) {
		try {
			String name = txtName.validateString();
			mode.setName(name);
			CompanyAnalyticParameters params1 = panelGroup1.getParams();
			CompanyAnalyticParameters params2 = panelGroup2.getParams();
			CompanyAnalyticParameters params3 = panelGroup3.getParams();
			Integer companyId = getSelectedCompanyId();
			// Company branch: a panel's parameters that match the all-company default for its
			// group are stored as null, so the company inherits the default. Group percentages are
			// only written in the defaults branch.
			if (companyId != null) {
				CompanyAnalyticOrderModeCompanySpecific caomCompanySpecific = mode.getModeCompanySpecific(companyId);
				caomCompanySpecific.setMinAmountToCreatePurchaseOrder(txtMinAmountToCreatePurchaseOrder.validateDouble());
				if (mode.isDefaultForAllCompany(1, params1.getId()))
					params1 = null;
				if (mode.isDefaultForAllCompany(2, params2.getId()))
					params2 = null;
				if (mode.isDefaultForAllCompany(3, params3.getId()))
					params3 = null;
				caomCompanySpecific.setCompanyAnalyticParametersObject(1, params1);
				caomCompanySpecific.setCompanyAnalyticParametersObject(2, params2);
				caomCompanySpecific.setCompanyAnalyticParametersObject(3, params3);
				caomCompanySpecific.setProductTypeRanking(BooleanUtils.toBoolean(cboSkuRankingToUse.getSelectedIndex()));
				// The company-specific record is persisted here, and the mode itself is persisted
				// again after the branch.
				caomCompanySpecific.updateOrInsert(SmokeUtils.getDB());
			} else {
				mode.setMinAmountToCreatePurchaseOrder(txtMinAmountToCreatePurchaseOrder.validateDouble());
				// The defaults branch requires all three groups; the company branch allows nulls
				// because it falls back to these.
				if (params1 == null)
					throw new ExceptionSaveProblem("Must set the ordering params for Group 1.");
				mode.setCompanyAnalyticParametersObject(1, params1);
				if (params2 == null)
					throw new ExceptionSaveProblem("Must set the ordering params for Group 2.");
				mode.setCompanyAnalyticParametersObject(2, params2);
				if (params3 == null)
					throw new ExceptionSaveProblem("Must set the ordering params for Group 3.");
				mode.setCompanyAnalyticParametersObject(3, params3);
				mode.setProductTypeRanking(BooleanUtils.toBoolean(cboSkuRankingToUse.getSelectedIndex()));
				mode.setGroup1(txtGroup1.validateInteger());
				mode.setGroup2(txtGroup2.validateInteger());
				mode.setGroup3(txtGroup3.validateInteger());
				// Throws when the three percentages do not total 100, so the mode is not persisted
				// with an invalid split.
				updateTotalLabel();
			}
			mode.updateOrInsert(SmokeUtils.getDB());
			// super.close is called directly so this class's close does not null the mode after a
			// successful save.
			if (closeWindow)
				super.close();
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}

	public CompanyAnalyticOrderMode getCompanyAnalyticOrderMode() {
		return mode;
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (id == txtName.hashCode()) {
			try {
				txtName.validateString();
				save(false);
			} catch (ExceptionSaveProblem problem) {}
		}else if (id == txtGroup1.hashCode() || id == txtGroup2.hashCode() || id == txtGroup3.hashCode()) {
			try {
				updateTotalLabel();
			} catch (ExceptionSaveProblem problem) {
				//do nothing
			}
		}
	}

	/**
	 * s is set to a hint before each validation, so on failure the label shows the hint for the
	 * first field that failed. With 20/60/20, t becomes 100-20+1=81, so Group 1 is 81-100. middle
	 * is 81-60=21, so Group 2 is 21-80. t becomes 21, and bottom is 21-20=1, so Group 3 is 1-20.
	 */
	private void updateTotalLabel() throws ExceptionSaveProblem {
		String s = "";
		Integer g1 = null;
		Integer g2 = null;
		Integer g3 = null;
		try {
			s = "Group 1 needs a valid number 1 to 98.<br>What is the top percentage of items that you would say are Group 1?<br>Most industries use the 80/20 rule, which means for Group 1,<br>that is your top 20% of items in your store.";
			g1 = txtGroup1.validateInteger();
			s = "Group 2 needs a valid number 1 to 98.<br>What is the middle percentage of items that you would say are Group 2?<br>Most industries use the 80/20 rule, which means for Group 2,<br>that is your middle 60% of items in your store.";
			g2 = txtGroup2.validateInteger();
			s = "Group 3 needs a valid number 1 to 98.<br>What is the bottom percentage of items that you would say are Group 3?<br>Most industries use the 80/20 rule, which means for Group 3,<br>that is your middle 20% of items in your store.";
			g3 = txtGroup3.validateInteger();
			int total = g1 + g2 + g3;
			if (total != 100) {
				s = "The sum of these three numbers must be 100.<br>Most industries use the 80/20 rule, which means for Group 1 & Group 3 are 20%,<br>and Group 3 is the middle 60%.";
				throw new ExceptionSaveProblem(s);
			}
			int t = 100;
			t = t - g1 + 1;
			s = "Group 1 is the top " + g1 + "%, which is from " + t + "-100%<br>";
			int middle = t - (g2);
			s += "Group 2 is the middle " + g2 + "%, which is from " + middle + "-" + ((t - 1)) + "%<br>";
			t -= g2;
			int bottom = t - g3;
			s += "Group 3 is the bottom " + g3 + "%, which is from " + bottom + "-" + ((t - 1)) + "%<br>";
			t -= g3;
			s += "Total is " + (t + 100) + "%";
		} catch (ExceptionSaveProblem e) {
			lblGroupTotal.setFontColorToRed();
			lblGroupTotal.setText(true,s);
			// Rethrown so save stops before persisting; the label keeps the red hint.
			throw new ExceptionSaveProblem(s);
		}
		lblGroupTotal.setFontColorToGreen();
		lblGroupTotal.setText(true,s);
		// The panels get new percentages only when all three values are valid and total 100.
		panelGroup1.setPercentage(g1);
		panelGroup2.setPercentage(g2);
		panelGroup3.setPercentage(g3);
	}

	@Override
	public boolean isDefaultForAllCompany(int reorderGroup,Integer paramId) {
		return mode.isDefaultForAllCompany(reorderGroup,paramId);
	}

	@Override
	public CompanyAnalyticParameters getAllCompanyDefault(int reorderGroup) {
		// A null company id selects the all-company default parameters for that group.
		return mode.getCompanyAnalyticParametersObject(null, reorderGroup);
	}

	@Override
	public void panelUpdated(Integer reorderGroup, CompanyAnalyticParameters cap) {
		if (reorderGroup == 1) {
			panelGroup1.updateParamsIfMatched(cap);
			panelGroup2.updateParamsIfMatched(cap);
			panelGroup3.updateParamsIfMatched(cap);
		}else if (reorderGroup == 2) {
			panelGroup2.updateParamsIfMatched(cap);
			panelGroup1.updateParamsIfMatched(cap);
			panelGroup3.updateParamsIfMatched(cap);
		}else if (reorderGroup == 3) {
			panelGroup3.updateParamsIfMatched(cap);
			panelGroup1.updateParamsIfMatched(cap);
			panelGroup2.updateParamsIfMatched(cap);
		}
		save(false);
	}

	@Override
	public Integer getModeCompanySpecficId() {
		Integer modeCompanySpecificId = null;
		Integer companyId = getSelectedCompanyId();
		if (companyId != null) {
			CompanyAnalyticOrderModeCompanySpecific modeCompanySpecific = mode.getModeCompanySpecific(companyId);
			if (modeCompanySpecific != null)
				modeCompanySpecificId = modeCompanySpecific.getId();
		}
		return modeCompanySpecificId;
	}

	@Override
	public Integer getModeId() {
		return mode.getId();
	}
	

}
