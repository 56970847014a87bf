/*
 * Lets the user create or edit one company pricing rule: a wholesale company, an adjustment level
 * type, the id of the product type, brand, item or item sku it targets, an adjustment type and an
 * amount. The constructors build the widgets, fill the combo boxes, load or create the rule, and
 * only then attach listeners. The chosen target id is held inside btnIndicator rather than in the
 * text field, which only shows its description. On save the fields are checked in turn, copied
 * into the rule and written to the database. On cancel the rule is set to null, so
 * getCompanyPricing returns null.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyPricing;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogCompanyPricingEdit extends SMoKEDialogWithEscape {



	/**
	 * The rule being edited. It is always replaced in loadCompanyPricing: either the passed-in
	 * rule or a new empty one. Save writes to it in place. Cancel sets it to null.
	 */
	private CompanyPricing cp = null;
	private HBTextField txtAdjustmentAmount;
	private JTextField txtIndicator;
	/**
	 * Holds the indicator types plus a trailing "No Selection" entry. Its last index therefore
	 * means nothing chosen, and several methods check for that index.
	 */
	private JComboBox<String> cboIndicatorType = new JComboBox<String>(); 
	private JComboBox<Company> cboCompany = new JComboBox<Company>();
	private HBButton btnSave;
	private HBLabel lblName = new HBLabel(true, true, "Wholesale<br>Account");
	private HBLabel lblPricingLevelType = new HBLabel(true, true, "Adjustment<br>Level<br>Type");
	private HBLabel lblPerformAdjustment = new HBLabel(true, true, "Perform<br>Adjustment<br>on this...");
	private HBLabel lblAdjustmentType = new HBLabel(true, true, "Adjustment<br>Type");
	private HBLabel lblAdjustmentAmount = new HBLabel(true, true, "Adjustment<br>Amount");
	private JComboBox<String> cboAdjustmentType = new JComboBox<String>();
	/**
	 * Opens the picker for the current level type. It stores the chosen Integer id as its button
	 * object, which save and updateIndicator read back.
	 */
	private HBButton btnIndicator = new HBButton("Set");
	/**
	 * Constructor for new company pricing
	 */
	public DialogCompanyPricingEdit(final HBUser user, final Company c) {
		this(user, c, null);
	}


	/**
	 * Constructor for edit company pricing.
	 */
	public DialogCompanyPricingEdit(final HBUser user, final CompanyPricing cp) {
		this(user, null, cp);
	}


	/**
	 * Create the dialog.
	 */
	private DialogCompanyPricingEdit(final HBUser user, final Company c, final CompanyPricing cp) {
		super(user);
		buildGUI();
		setupGUI();
		// Runs before addListeners, so selecting the loaded values does not fire setIndicatorType.
		// That listener would otherwise clear the loaded indicator id.
		loadCompanyPricing(c, cp);
		// Attached last, so only user changes after loading reach these handlers.
		addListeners();
	}


	private void addListeners() {
		cboIndicatorType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setIndicatorType();
			}
		});

		cboAdjustmentType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateAdjustmentAmountValidation();
			}
		});

		btnIndicator.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setIndicator();
			}
		});
		
	}


	/**
	 * Build the GUI.
	 */
	private void buildGUI() {
		setTitle("Company Pricing Information");
		setBounds(100, 100, 977, 452);
		final HBPanel contentPanel = new HBPanel(new Object()); {
			contentPanel.setLayout(null);
			setContentPane(contentPanel);
			// Buttons
			final HBButton btnClose = new HBButton("Cancel"); {
				btnClose.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						close();
					}
				});
				btnClose.setBounds(133, 305, 285, 83);
				contentPanel.add(btnClose);
			}
			{
				lblName.setHorizontalAlignment(SwingConstants.RIGHT);
			}
			lblName.setBounds(10, 23, 104, 44);
			contentPanel.add(lblName);
			lblPricingLevelType.setHorizontalAlignment(SwingConstants.RIGHT);
			lblPricingLevelType.setBounds(20, 73, 94, 51);
			contentPanel.add(lblPricingLevelType);
			lblPerformAdjustment.setHorizontalAlignment(SwingConstants.RIGHT);
			lblPerformAdjustment.setBounds(10, 135, 104, 51);
			contentPanel.add(lblPerformAdjustment);
			lblAdjustmentType.setVerticalAlignment(SwingConstants.TOP);
			lblAdjustmentType.setHorizontalAlignment(SwingConstants.RIGHT);
			lblAdjustmentType.setBounds(41, 190, 73, 51);
			contentPanel.add(lblAdjustmentType);
			lblAdjustmentAmount.setVerticalAlignment(SwingConstants.TOP);
			lblAdjustmentAmount.setHorizontalAlignment(SwingConstants.RIGHT);

			lblAdjustmentAmount.setBounds(41, 245, 73, 44);
			contentPanel.add(lblAdjustmentAmount);
			txtAdjustmentAmount = new HBTextField("Adjustment Amount", 3, true);
			txtAdjustmentAmount.setShowMessageBox(false);
			txtAdjustmentAmount.setRequireValue(true);
			txtAdjustmentAmount.setFont(new Font("Tahoma", Font.PLAIN, 30));
			txtAdjustmentAmount.setColumns(10);
			txtAdjustmentAmount.setBounds(133, 245, 167, 44);
			contentPanel.add(txtAdjustmentAmount);
			btnSave = new HBButton("Save");
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					save();
				}
			});
			btnSave.setBounds(428, 305, 307, 83);
			contentPanel.add(btnSave);
			cboCompany.setBounds(133, 22, 602, 47);
			contentPanel.add(cboCompany);
			txtIndicator = new JTextField();
			txtIndicator.setFont(new Font("Tahoma", Font.PLAIN, 30));
			txtIndicator.setColumns(10);
			txtIndicator.setBounds(133, 135, 604, 44);
			contentPanel.add(txtIndicator);
			cboIndicatorType.setBounds(133, 80, 332, 44);
			contentPanel.add(cboIndicatorType);
			cboAdjustmentType.setBounds(133, 190, 332, 44);
			contentPanel.add(cboAdjustmentType);
			btnIndicator.setBounds(747, 135, 203, 44);
			contentPanel.add(btnIndicator);
		}
	}


	/**
	 * Checks company, level type, target id, adjustment type and amount in that order; the first
	 * failure is shown in a message box and the dialog stays open. On success it copies the values
	 * into cp, calls updateOrInsert and hides the dialog with cp still set.
	 */
	protected void save() {
		try{
			final int companyIndex = cboCompany.getSelectedIndex();
			final int indicatorType = cboIndicatorType.getSelectedIndex();
			Integer indicatorId = null;
			if(btnIndicator.getObjectInButton() != null) {
				indicatorId = (Integer) btnIndicator.getObjectInButton();
			}
			final int adjustmentType = cboAdjustmentType.getSelectedIndex();
			if(companyIndex < 0){
				throw new ExceptionSaveProblem("Must select a Company.");
			}
			// Index -1 or the trailing "No Selection" entry both count as no choice.
			if(indicatorType < 0 || indicatorType == cboIndicatorType.getItemCount()-1){
				throw new ExceptionSaveProblem("Must select a Adjustment Level Type.");
			}

			if(indicatorId == null){
				throw new ExceptionSaveProblem("Must select what you cnt to do the adjustment on.");
			}


			if(adjustmentType < 0 || adjustmentType == cboAdjustmentType.getItemCount()-1){
				throw new ExceptionSaveProblem("Must select an Adjustment Type.");
			}
			// Checks the text against the range set by updateAdjustmentAmountValidation. A failure
			// here is caught by the handler below, like the other checks.
			final Double adjustmentAmount = txtAdjustmentAmount.validateDouble();

			cp.setCompany(cboCompany.getItemAt(cboCompany.getSelectedIndex())); 
			cp.setIndicatorType(indicatorType);
			cp.setIndicatorId(indicatorId);
			cp.setAdjustmentType(adjustmentType);
			cp.setAdjustmentAmount(adjustmentAmount);

			cp.updateOrInsert(SmokeUtils.getDB());
			// Calls super.close() and not this class's close(), which would null cp and make
			// getCompanyPricing return null after a save.
			super.close();
		}catch(final ExceptionSaveProblem e){
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Opens the picker that matches the selected level type. Index 0 is product type, 1 is brand,
	 * 3 is item and 4 is item then sku. Cancelling the product type, brand or item picker clears
	 * the stored id. Index 2 only shows a message and keeps the current id.
	 */
	protected void setIndicator() {
		final int indicatorType = cboIndicatorType.getSelectedIndex();
		if(indicatorType >= 0 && indicatorType != cboIndicatorType.getItemCount()-1){
			if(indicatorType == 0){
				final DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				final ProductType pt = d.getProductType();
				if(pt == null){
					btnIndicator.setObjectInButton(null);
				}else{
					btnIndicator.setObjectInButton(pt.getId());
				}
			}else if(indicatorType == 1){
				final DialogBrandSelect d = new DialogBrandSelect(user, null, null, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				final Brand b= d.getSelectedBrand();
				if(b == null){
					btnIndicator.setObjectInButton(null);
				}else{
					btnIndicator.setObjectInButton(b.getId());
				} 
			}else if(indicatorType == 2){
				JOptionPane.showMessageDialog(this, "Unable to set brand line adjustments. Contact Support if this is something you need.");
			}else if(indicatorType == 3){
				final DialogFindItem d = new DialogFindItem(user, 1, null, null, cboCompany.getItemAt(cboCompany.getSelectedIndex()), 0); 
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				final HBItem i = d.getItem();
				if(i == null){
					btnIndicator.setObjectInButton(null);
				}else{
					btnIndicator.setObjectInButton(i.getId());
				} 
			}else if(indicatorType == 4){
				//Item Sku
				final DialogFindItem d = new DialogFindItem(user, 1, null, null, cboCompany.getItemAt(cboCompany.getSelectedIndex()), 0); 
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				final HBItem i = d.getItem();
				// If no item is chosen, the sku step is skipped and the previous id is kept. Only
				// cancelling the sku selector clears it.
				if(i != null){
					final DialogItemSkuSelector d2 = new DialogItemSkuSelector(user, i, false, false, null, "Select the Item Sku");
					d2.setLocationRelativeTo(this);
					d2.setVisible(true);
					final ItemSku is = d2.getSelectedItemSku();
					if(is == null){
						btnIndicator.setObjectInButton(null);
					}else{
						btnIndicator.setObjectInButton(is.getId());
					}
				} 
			}
		}else{
			JOptionPane.showMessageDialog(this, "Must select an pricing level type before setting the item.");
		}
		// Runs in every branch, including the error message, so the text field always matches the
		// stored id.
		updateIndicator();
	}


	/**
	 * Turns the level type index and the stored id into display text through
	 * CompanyPricing.getIndicatorText. A null id is passed as is.
	 */
	private void updateIndicator() {
		Integer indicatorId = null;
		if(btnIndicator.getObjectInButton() != null){
			indicatorId = (Integer) btnIndicator.getObjectInButton();
		}
		txtIndicator.setText(CompanyPricing.getIndicatorText(cboIndicatorType.getSelectedIndex(), indicatorId));
	}


	private void setupGUI() {
		//Up top cannot add items to the indicator instead use the cboIndicatorType
		txtIndicator.setEnabled(false);
		//Company
		cboCompany.addItem(Company.getAllCompanyObject());
		for(final Company c : SmokeUtils.getDB().getCompanies(true, false)){
			cboCompany.addItem(c);
		}
		//Adjustment
		for(final String s : CompanyPricing.ADJUSTMENT_TYPES){
			cboAdjustmentType.addItem(s);
		}

		//Adjustment level type
		for(final String s : CompanyPricing.INDICATOR_TYPES){
			cboIndicatorType.addItem(s);
		}
		// Added after the real entries, so those keep indices 0..n-1. These indices are saved
		// directly as the indicator and adjustment types.
		cboIndicatorType.addItem("No Selection");
		cboAdjustmentType.addItem("No Selection");
		// Starts both combos on "No Selection". Listeners are not attached yet, so this does not
		// run the handlers.
		cboIndicatorType.setSelectedIndex(cboIndicatorType.getItemCount()-1);
		cboAdjustmentType.setSelectedIndex(cboAdjustmentType.getItemCount()-1);

	}


	/**
	 * Close the dialog without saving.
	 */
	@Override
	protected void close() {
		// Dropping cp tells the caller that nothing was saved.
		cp = null;
		this.setVisible(false);
	}


	/**
	 * With an existing rule, it selects the matching company and puts the stored type indices, id
	 * and amount into the widgets. Otherwise it creates an empty rule and preselects the given
	 * company, if any. The loops have no break, so the last matching combo entry wins. With no
	 * match, index 0 is selected.
	 */
	private void loadCompanyPricing(final Company cToSelect, final CompanyPricing cpToLoad) {
		if(cpToLoad != null){
			cp = cpToLoad;
			Integer indexToSelect = 0;
			for(int i = 0; i < cboCompany.getItemCount(); i++){
				final Company c = cboCompany.getItemAt(i);
				if(c.getId().equals(cp.getCompanyId())){
					indexToSelect=i;
				}
			}
			cboCompany.setSelectedIndex(indexToSelect);
			cboIndicatorType.setSelectedIndex(cp.getIndicatorType());
			btnIndicator.setObjectInButton(cp.getIndicatorId());
			// Called by hand here, and updateAdjustmentAmountValidation below as well, because the
			// combo listeners are not attached yet.
			updateIndicator();
			cboAdjustmentType.setSelectedIndex(cp.getAdjustmentType());
			txtAdjustmentAmount.setObject(cp.getAdjustmentAmount());
			updateAdjustmentAmountValidation();
		}else{
			cp = new CompanyPricing(null, null, 
					null, 
					null, 
					null, 
					null);
			txtIndicator.setText("UNKNOWN");
			int indexToSelect = 0;
			if(cToSelect != null){
				for(int i = 0; i < cboCompany.getItemCount(); i++){
					final Company cInComboBox = cboCompany.getItemAt(i);
					if(cInComboBox.getId().equals(cToSelect.getId())){
						indexToSelect=i;
					}
				}
			}
			cboCompany.setSelectedIndex(indexToSelect);
		}
	}

	/**
	 * Clears the stored target id only when the user picks a real level type that differs from the
	 * rule's saved type, or when the rule has none. For example, a rule saved with type 1 keeps
	 * its id if the user reselects 1, but loses it on a switch to 0. Picking "No Selection" leaves
	 * the id alone.
	 */
	protected void setIndicatorType() {
		final int indicatorType = cboIndicatorType.getSelectedIndex();
		if(indicatorType > -1 && indicatorType < cboIndicatorType.getItemCount()-1){
			if(cp.getIndicatorType() == null || indicatorType != cp.getIndicatorType().intValue()){
				//Changed
				btnIndicator.setObjectInButton(null);
				updateIndicator();
			}
		}
		
	}


	/**
	 * Sets the amount range for the chosen adjustment type and re-enables the field. If no type is
	 * chosen, it disables the field and shows a placeholder text instead.
	 */
	private void updateAdjustmentAmountValidation() {
		final int adjustmentType = cboAdjustmentType.getSelectedIndex();
		final String setType = "Set Type...";
		if(adjustmentType > -1 && adjustmentType < cboAdjustmentType.getItemCount()-1){
			// Adjustment type index 2 is limited to -1..10. Every other real type allows
			// -1,000,000..1,000,000.
			if(adjustmentType == 2){
				txtAdjustmentAmount.setMinDouble(new Double(-1));
				txtAdjustmentAmount.setMaxDouble(new Double(10.0));
			}else{
				txtAdjustmentAmount.setMinDouble(new Double(-1000000.00));
				txtAdjustmentAmount.setMaxDouble(new Double(1000000.00));
			}
			try{
				txtAdjustmentAmount.validateField();
			}catch(final ExceptionSaveProblem problem){
				//does not matter here because we will only show the error when they click save.
			}
			// Writes the type into cp right away, before save. This makes the saved type differ
			// from the one loaded even if the user cancels later.
			cp.setAdjustmentType(adjustmentType);
			// Removes the placeholder only if it is still there, so an amount the user typed is
			// kept.
			if(txtAdjustmentAmount.getText().equals(setType)){
				txtAdjustmentAmount.setText("");
			}
			txtAdjustmentAmount.setEnabled(true);
		}else{
			txtAdjustmentAmount.setText(setType);
			txtAdjustmentAmount.setEnabled(false);
		}
	}


	/**
	 * 
	 * @return the company pricing
	 */
	public CompanyPricing getCompanyPricing() {
		// Returns null after cancel, and the saved or loaded rule otherwise.
		return cp;
	}
}
