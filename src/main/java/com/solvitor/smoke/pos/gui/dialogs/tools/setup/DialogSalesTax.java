/*
 * Shows a Swing dialog that creates a new sales tax or edits the one passed in, then writes the
 * result to the database. The constructor always builds the absolute-positioned layout. Only when
 * a user is given does it fill the combo models, set validation limits, create the three tables
 * and load values, in that order. Product types are split between a taxed table and a not-taxed
 * table, and only the not-taxed ids are saved, as the restricted set. save checks the widgets,
 * builds a fresh SalesTax from them and stores it, while close clears the field so that
 * getSalesTax returns null after Cancel.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/*
 * Dialog for adding a new Sales Tax or editing an existing one.
 */

public class DialogSalesTax extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -624636838706752918L;
	/**
	 * These match the unique keys given to the not-taxed (0) and taxed (1) product type tables in
	 * buildTables, although that method and the selection callback use the literals directly.
	 */
	public static final int NOT_GETTING_TAX = 0;
	public static final int GETTING_TAX = 1;
	/**
	 * The tax being edited, or null while creating one. Each successful save replaces it with a
	 * newly built instance, and close sets it back to null.
	 */
	private SalesTax salesTax = null;
	
	private HBButton btnSave = new HBButton("Save");
	
	private HBTextField txtDescription;
	/**
	 * Created here rather than in buildGUI. setupGUI makes it required and caps it at 15
	 * characters.
	 */
	private HBTextField txtReceiptName = new HBTextField(null,"Sales Tax Receipt Name",1,true);
	private HBTextField txtAmount;
	/**
	 * Shows the formatted form of txtAmount, or an invalid marker, and is refreshed by the
	 * document listener on each edit.
	 */
	private HBLabel lblAmountValidated = new HBLabel("$0.00");
	private HBTextField txtPercentage;
	/**
	 * Shows the formatted form of txtPercentage, refreshed on each edit by its document listener.
	 */
	private HBLabel lblPercentageValidated = new HBLabel("0%");
	
	/**
	 * Its model is set in setupGUI, and save rejects index 0.
	 */
	private JComboBox<String> cboFrequency = new JComboBox<String>();
	/**
	 * The three tables are created only in buildTables, so they stay null when the dialog is built
	 * without a user.
	 */
	private HBTable tableProductTypesNOTGettingTax;
	private HBTable tableProductTypesGettingTax;
	private HBTable tableCompoundTaxOn;
	/**
	 * Index 1 means percentage and index 2 means amount. save rejects index 0, and taxTypeChanged
	 * uses the same indexes to choose the visible panel.
	 */
	private JComboBox<String> cboTaxType = new JComboBox<String>();
	/**
	 * setupGUI places this combo inside the percentage panel, so it is only visible for percentage
	 * taxes. save rejects index 0 only in that case.
	 */
	private JComboBox<String> cboApplyToType = new JComboBox<String>();
	/**
	 * This panel and panelApplyAsAmount are placed at the same origin, and taxTypeChanged shows at
	 * most one of them.
	 */
	private HBPanel panelApplyAsPercentage = new HBPanel("Apply as Percentage Settings");
	private HBPanel panelApplyAsAmount = new HBPanel("Apply as Amount Settings");
	private HBCheckBox chckbxActive = new HBCheckBox("Active");
	private HBCheckBox chckbxIncludeInSalesTaxCalculations = new HBCheckBox("Include in Sales Tax Calculations");
	/**
	 * Each move button is named for its destination table. Both start disabled and are enabled by
	 * the table selection callback.
	 */
	private HBButton btnProductTypeMoveTo_NOT_GETTING_TAX = new HBButton("-->");
	private HBButton btnProductTypeMoveTo_GETTING_TAX = new HBButton("&lt;--");
	private HBLabel lblProductTypesGettingTaxed = new HBLabel(true,"Tax is applied to these Product Types");
	private HBLabel lblProductTypesNOTGettingTaxed = new HBLabel(true,"Tax is NOT applied to these Product Types");
	private JTextArea txtNotes = new JTextArea();
	/**
	 * Defaults to a fixed start moment set here, which load overwrites for an existing tax.
	 */
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Tax Active Start Date & Time",new DateTime(2013,1,1,0,0,0), true, false, false);
	/**
	 * Starts with no date. save requires one when the tax is inactive and offers to clear it when
	 * the tax is active.
	 */
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("Tax Active End Date & Time",null, true, false, true);
	private HBPanel contentPane;
	private JScrollPane spProductTypesGettingTax = new JScrollPane();
	private JScrollPane spProductTypesNOTGettingTax = new JScrollPane();
	private JScrollPane spCompoundingTaxes = new JScrollPane();
	private HBCheckBox cbIncludeInCustomerPricing = new HBCheckBox("When doing price check or printing labels, include this tax for the amount to display/tell a customer.");

	public SalesTax getSalesTax() {
		return salesTax;
	}
	
	/**
	 * setupGUI and load both touch text fields created in buildGUI, so buildGUI must run first.
	 * load selects combo indexes and adds table rows, so it must follow setupGUI and buildTables.
	 * A null user leaves the tables uncreated and load uncalled.
	 */
	public DialogSalesTax(HBUser user, SalesTax salesTax) {
		super(user);
		this.salesTax = salesTax;
		buildGUI();
		if (user != null){
			setupGUI();
			buildTables();
			this.load();
		}
	}
	
	/**
	 * Passing this dialog as the callback sends row selections to doSomethingWhenTableIsSelected.
	 * Keys 0 and 1 let that method tell the two product tables apart, while the compound table
	 * gets no key and is matched by reference instead.
	 */
	private void buildTables(){
		HBTableMetaData dNOTGettingTax = ProductType.getMetaData(user,this,ProductType.MDI_NAME_ONLY);
		dNOTGettingTax.setSelectionModeMultiple();
		tableProductTypesNOTGettingTax = new HBTable(dNOTGettingTax);
		spProductTypesNOTGettingTax.setViewportView(tableProductTypesNOTGettingTax);
		
		HBTableMetaData dGettingTax = ProductType.getMetaData(user,this,ProductType.MDI_NAME_ONLY);
		dGettingTax.setSelectionModeMultiple();
		tableProductTypesGettingTax = new HBTable(dGettingTax);
		spProductTypesGettingTax.setViewportView(tableProductTypesGettingTax);
		
		HBTableMetaData dCompoundTaxOn = SalesTax.getMetaData(user,this,SalesTax.MDI_NAME_ONLY);
		tableCompoundTaxOn = new HBTable(dCompoundTaxOn);
		spCompoundingTaxes.setViewportView(tableCompoundTaxOn);
		
		tableProductTypesNOTGettingTax.setUniqueKeyForTable(0);
		tableProductTypesGettingTax.setUniqueKeyForTable(1);
	}
	
	/**
	 * For an existing tax, copies every field into the widgets and fills the not-taxed and
	 * compound tables from its stored ids. For a new tax, sets defaults. Either way, every
	 * remaining product type then goes to one of the two tables.
	 */
	private void load(){
		if (null != salesTax){
			txtDescription.setText(salesTax.getName());
			txtReceiptName.setText(salesTax.getReceiptName());
			// A single stored tax value serves as either a percentage or an amount, so it goes
			// into both fields, and the tax type decides which one is shown and saved.
			txtPercentage.setText(String.valueOf(salesTax.getTax()));
			txtAmount.setText(String.valueOf(salesTax.getTax()));
			cboFrequency.setSelectedIndex(salesTax.getFrequency());
			// setSelectedIndex fires the combo's action listener, so taxTypeChanged runs here and
			// shows the panel that matches the stored type.
			cboTaxType.setSelectedIndex(salesTax.getTaxType());
			cboApplyToType.setSelectedIndex(salesTax.getApplyToType());
			chckbxActive.setSelected(salesTax.isActive());
			chckbxIncludeInSalesTaxCalculations.setSelected(salesTax.isIncludeInSalesTaxCalculations());
			txtNotes.setText(salesTax.getNotes());
			panelDateComponentStart.setDate(salesTax.getStartDate());
			panelDateComponentEnd.setDate(salesTax.getEndDate());
			cbIncludeInCustomerPricing.setSelected(salesTax.isIncludeInCustomerPricing());
			
			// Both tables are cleared first so that a repeated load does not duplicate rows.
			tableProductTypesNOTGettingTax.clear();
			tableProductTypesGettingTax.clear();
			// The restricted ids are the product types this tax is not applied to.
			for (Integer ptId : salesTax.getProductTypesRestricted()){
				tableProductTypesNOTGettingTax.addRow(ProductType.getProductTypeFromId(ptId));
			}
			tableCompoundTaxOn.clear();
			// Each compound id is looked up in the shared sales tax map to get the object shown in
			// the row.
			for (Integer stId : salesTax.getCompoundTaxOn()){
				tableCompoundTaxOn.addRow((HBObject)SMoKEMetaData.getSalesTaxMap().get(stId));
			}
			
			boolean salesTaxAppliedOnTransaction = SmokeUtils.getDB().doesRowExist("transactionlineitemtax","taxId",salesTax.getId());
			if (salesTaxAppliedOnTransaction){
				// The sales Tax has been applied to a transaction, so we can no longer allow them to change these fields
				cboFrequency.setEnabled(false);
				txtPercentage.setEnabled(false);
				txtAmount.setEnabled(false);
				cboTaxType.setEnabled(false);
				cboApplyToType.setEnabled(false);
				panelDateComponentStart.setEnabled(false);
			}
		} else {
			// Defaults for a new tax: frequency index 2, percentage type, apply-to index 1, and
			// active and counted in sales tax calculations.
			cboFrequency.setSelectedIndex(2);
			cboTaxType.setSelectedIndex(1);
			cboApplyToType.setSelectedIndex(1);
			chckbxActive.setSelected(true);
			chckbxIncludeInSalesTaxCalculations.setSelected(true);
		}
		
		// Add every product type not already on the NOT getting taxed table to the taxed table
		for (ProductType pt : ProductType.getProductTypes(true).values()){
			// The empty branch skips a type that is already in the not-taxed table, so no type
			// lands in both tables. For an existing tax, every other type counts as taxed.
			if (tableProductTypesNOTGettingTax.getObjectWithId(pt.getId()) != null){
			} else if (salesTax == null){
				// Everything by default (except the Non-Taxable product type) will go to the "Products are Taxed table"
				// If we are creating a sales tax, we want the default to be taxable, so if its a NEW sales tax, put that sucker in the taxable list
				if (pt.getId() == Constants.PRODUCT_TYPE_SYSTEM_NON_TAXABLE){
					tableProductTypesNOTGettingTax.addRow(pt);
				} else {
					tableProductTypesGettingTax.addRow(pt);
				}
			} else {
				tableProductTypesGettingTax.addRow(pt);
			}
		}
		// Runs last so the headers show the row counts after both tables are filled.
		updateLabels();
	}
	
	/**
	 * Fills the combo models from the shared arrays, adds the apply-to combo to the percentage
	 * panel, and sets the numeric limits that validateDouble enforces at save time.
	 */
	private void setupGUI(){
		cboFrequency.setModel(new DefaultComboBoxModel<String>(Constants.FREQUENCY_ARRAY));
		cboTaxType.setModel(new DefaultComboBoxModel<String>(SalesTax.TYPE_ARRAY));
		cboApplyToType.setBounds(397, 31, 260, 33);
		panelApplyAsPercentage.add(cboApplyToType);
		cboApplyToType.setModel(new DefaultComboBoxModel<String>(SalesTax.APPLY_TO_TYPE_ARRAY));
		
		// An amount must be at least 0.01, and a percentage must lie between 0.0001 and 1.0000, so
		// a value such as 5 is outside the percentage range.
		txtAmount.setMinDouble(0.01);
		txtPercentage.setMinDouble(0.0001);
		txtPercentage.setMaxDouble(1.0000);
		
		txtAmount.setShowMessageBox(false);
		txtPercentage.setShowMessageBox(false);
		txtDescription.setShowMessageBox(false);
		txtReceiptName.setShowMessageBox(false);
		
		txtReceiptName.setRequireValue(true);
		txtReceiptName.setMax(15);
		
		// Nothing is selected yet, so both move buttons start disabled until the selection
		// callback enables one.
		btnProductTypeMoveTo_GETTING_TAX.setEnabled(false);
		btnProductTypeMoveTo_NOT_GETTING_TAX.setEnabled(false);
	}
	
	/**
	 * Uses a null layout with fixed bounds for every component and wires all the listeners. Save
	 * calls save(true), the tax type combo calls taxTypeChanged, and each edit of the amount or
	 * percentage text re-renders its validation label.
	 */
	private void buildGUI() {
		setTitle("Sales Tax");
		setBounds(1, 1,816,1000);
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// close also clears salesTax, so a caller reading getSalesTax after Cancel gets
				// null.
				DialogSalesTax.this.close();
			}});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(368, 878, 200, 60);
		contentPane.add(btnClose);
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(576, 878, 200, 60);
		contentPane.add(btnSave);
		
		txtDescription = new HBTextField(null,"Sales Tax Name",1,true);
		txtDescription.setRequireValue(true);
		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtDescription.setBounds(96, 13, 680, 32);
		contentPane.add(txtDescription);
		txtDescription.setColumns(10);
		
		HBLabel lblStoreName = new HBLabel ("<html><P ALIGN=\"right\">Description\r\n</html>");
		lblStoreName.setVerticalAlignment(SwingConstants.TOP);
		lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreName.setBounds(11, 16, 74, 33);
		contentPane.add(lblStoreName);
		cboFrequency.setBounds(527, 103, 249, 33);
		contentPane.add(cboFrequency);
		
		HBLabel lblReportingFrequency = new HBLabel ("<html><P ALIGN=\"right\">\r\nReporting\r\n<br>\r\nFrequency\r\n</html>");
		lblReportingFrequency.setVerticalAlignment(SwingConstants.TOP);
		lblReportingFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReportingFrequency.setBounds(442, 105, 74, 35);
		contentPane.add(lblReportingFrequency);
		
		spProductTypesNOTGettingTax.setBounds(514, 264, 262, 180);
		contentPane.add(spProductTypesNOTGettingTax);
		spProductTypesGettingTax.setBounds(96, 264, 262, 180);
		contentPane.add(spProductTypesGettingTax);
		lblProductTypesNOTGettingTaxed.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypesNOTGettingTaxed.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductTypesNOTGettingTaxed.setBounds(503, 239, 287, 23);
		
		contentPane.add(lblProductTypesNOTGettingTaxed);
		
		btnProductTypeMoveTo_NOT_GETTING_TAX.setBounds(368, 264, 136, 86);
		contentPane.add(btnProductTypeMoveTo_NOT_GETTING_TAX);
		btnProductTypeMoveTo_GETTING_TAX.setBounds(368, 358, 136, 86);
		contentPane.add(btnProductTypeMoveTo_GETTING_TAX);
		
		HBLabel label = new HBLabel (true,true,"Tax<br>Type");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(11, 103, 74, 35);
		contentPane.add(label);
		cboTaxType.setBounds(96, 101, 249, 33);
		contentPane.add(cboTaxType);
		// The percentage panel is 680 wide and the amount panel 363 wide, both starting at
		// (96,145). They are kept from overlapping by showing only one.
		panelApplyAsPercentage.setBounds(96, 145, 680, 83);
		contentPane.add(panelApplyAsPercentage);
		panelApplyAsPercentage.setLayout(null);
		
		HBLabel lblPercentage = new HBLabel (true,true,"Percentage");
		lblPercentage.setBounds(22, 31, 74, 33);
		panelApplyAsPercentage.add(lblPercentage);
		
		lblPercentage.setVerticalAlignment(SwingConstants.TOP);
		lblPercentage.setHorizontalAlignment(SwingConstants.RIGHT);
		txtPercentage = new HBTextField(null,"Tax Percentage",3,true);
		txtPercentage.setBounds(106, 31, 101, 33);
		panelApplyAsPercentage.add(txtPercentage);
		txtPercentage.setText("0.0");
		txtPercentage.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtPercentage.setColumns(10);
		lblPercentageValidated.setBounds(217, 31, 136, 33);
		panelApplyAsPercentage.add(lblPercentageValidated);
		lblPercentageValidated.setFont(new Font("Tahoma", Font.PLAIN, 20));
		HBLabel label2 = new HBLabel (true,true,"Calculate<br>Based on");
		label2.setBounds(315, 31, 74, 33);
		panelApplyAsPercentage.add(label2);
		label2.setVerticalAlignment(SwingConstants.TOP);
		label2.setHorizontalAlignment(SwingConstants.RIGHT);
		
		cboApplyToType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		panelApplyAsAmount.setBounds(96, 145, 363, 83);
		contentPane.add(panelApplyAsAmount);
		panelApplyAsAmount.setLayout(null);
		HBLabel label_1 = new HBLabel (true,true,"Amount");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(22, 31, 74, 33);
		panelApplyAsAmount.add(label_1);
		
		txtAmount = new HBTextField(null,"Tax Amount",3,true);
		txtAmount.setText("0.0");
		txtAmount.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAmount.setColumns(10);
		txtAmount.setBounds(106, 31, 101, 33);
		panelApplyAsAmount.add(txtAmount);
		lblAmountValidated.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblAmountValidated.setBounds(219, 31, 110, 33);
		panelApplyAsAmount.add(lblAmountValidated);
		// Passing true hides the dialog after a successful save. taxAdd passes false to keep it
		// open.
		btnSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DialogSalesTax.this.save(true);
			}});
		chckbxActive.setBounds(96, 484, 97, 23);
		contentPane.add(chckbxActive);
		
		chckbxIncludeInSalesTaxCalculations.setBounds(96, 458, 262, 23);
		contentPane.add(chckbxIncludeInSalesTaxCalculations);
		cboTaxType.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DialogSalesTax.this.taxTypeChanged();
			}});
		cboFrequency.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboTaxType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(96, 745, 680, 122);
		contentPane.add(scrollPane_1);
		
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		scrollPane_1.setViewportView(txtNotes);
		
		HBLabel label_2 = new HBLabel (true,true,"Notes");
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(11, 746, 74, 33);
		contentPane.add(label_2);
		
		HBLabel label_3 = new HBLabel (true,true,"Receipt<br>Name");
		label_3.setVerticalAlignment(SwingConstants.TOP);
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(11, 59, 74, 33);
		contentPane.add(label_3);
		txtReceiptName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtReceiptName.setColumns(10);
		txtReceiptName.setBounds(96, 56, 680, 32);
		contentPane.add(txtReceiptName);
		panelDateComponentStart.setBounds(96, 508, 347, 55);
		contentPane.add(panelDateComponentStart);
		panelDateComponentEnd.setBounds(442, 508, 347, 55);
		contentPane.add(panelDateComponentEnd);
		lblProductTypesGettingTaxed.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypesGettingTaxed.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductTypesGettingTaxed.setBounds(82, 239, 287, 23);
		contentPane.add(lblProductTypesGettingTaxed);
		
		HBLabel lblProductTypesGettingTaxed_1 = new HBLabel(true,"Compounding Tax - Include these taxes in this calculation");
		lblProductTypesGettingTaxed_1.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypesGettingTaxed_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblProductTypesGettingTaxed_1.setBounds(96, 574, 392, 23);
		contentPane.add(lblProductTypesGettingTaxed_1);
		spCompoundingTaxes.setBounds(96, 599, 320, 134);
		contentPane.add(spCompoundingTaxes);
		
		HBLabel lblProductTypesGettingTaxed_1_1 = new HBLabel(true,"Note: If the tax you are wanting to add isn't an option, it because the order of the taxes matter. You can't add a tax that appears lower in the calculation order. Taxes are calculated in the order they appear. Go to the previous screen and drag and drop them to arrange them in the order that makes sense for your process.");
		lblProductTypesGettingTaxed_1_1.setFontColorToYellow();
		lblProductTypesGettingTaxed_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypesGettingTaxed_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblProductTypesGettingTaxed_1_1.setBounds(527, 574, 248, 160);
		contentPane.add(lblProductTypesGettingTaxed_1_1);
		
		HBButton btnTaxAdd = new HBButton(8);
		btnTaxAdd.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				DialogSalesTax.this.taxAdd();
			}});
		btnTaxAdd.setBounds(427, 599, 61, 60);
		contentPane.add(btnTaxAdd);
		
		HBButton btnTaxRemove = new HBButton(10);
		btnTaxRemove.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				DialogSalesTax.this.taxRemove();
			}});
		btnTaxRemove.setBounds(426, 674, 61, 60);
		contentPane.add(btnTaxRemove);
		cbIncludeInCustomerPricing.setVerticalAlignment(SwingConstants.TOP);
		cbIncludeInCustomerPricing.setBounds(368, 458, 408, 49);
		contentPane.add(cbIncludeInCustomerPricing);
		// Every document change, including removals, re-runs the formatter, so the label never
		// lags behind the text.
		txtPercentage.getDocument().addDocumentListener(new DocumentListener(){
			@Override
			public void changedUpdate(DocumentEvent e) {
				DialogSalesTax.this.percentageChanged(lblPercentageValidated,txtPercentage);
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				DialogSalesTax.this.percentageChanged(lblPercentageValidated,txtPercentage);
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				DialogSalesTax.this.percentageChanged(lblPercentageValidated,txtPercentage);
			}});
		txtAmount.getDocument().addDocumentListener(new DocumentListener(){
			@Override
			public void changedUpdate(DocumentEvent e) {
				DialogSalesTax.this.amountChanged(lblAmountValidated,txtAmount);
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				DialogSalesTax.this.amountChanged(lblAmountValidated,txtAmount);
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				DialogSalesTax.this.amountChanged(lblAmountValidated,txtAmount);
			}});
		btnProductTypeMoveTo_NOT_GETTING_TAX.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DialogSalesTax.this.productTypeMoveTo_NOT_GETTING_TAX();
			}});
		
		btnProductTypeMoveTo_GETTING_TAX.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				DialogSalesTax.this.productTypeMoveTo_GETTING_TAX();
			}});
	}
	
	/**
	 * Removes the selected compound taxes both from the tax object in memory and from the table.
	 * save later rebuilds the compound list from the remaining table rows.
	 */
	protected void taxRemove(){
		LinkedList<HBObject> hbos = tableCompoundTaxOn.getSelectedObjects();
		// With no selection, only an error is shown and nothing is removed.
		if (hbos == null || hbos.size() <=0){
			Utils.showMessageError("Must select a row to remove.");
		} else {
			for(HBObject hbo : hbos){
				SalesTax st = (SalesTax)hbo;
				salesTax.compoundedTaxOnRemove(st.getId());
			}
			tableCompoundTaxOn.removeSelectedRows();
		}
	}

	/**
	 * A new tax is first saved without closing the dialog, so the selector receives a stored tax.
	 * If that save fails validation, salesTax stays null and the selector never opens.
	 */
	protected void taxAdd(){
		if (salesTax == null){
			save(false);
		}
		if (salesTax != null){
			DialogSalesTaxSelector d = new DialogSalesTaxSelector(user,salesTax);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The selection is read after setVisible returns. A null result means nothing was
			// chosen and nothing is added.
			SalesTax salesTaxSelected = d.getSelectedSalesTax();
			if (salesTaxSelected != null){
				salesTax.compoundedTaxOnAdd(salesTaxSelected);
				tableCompoundTaxOn.addRow(salesTaxSelected);
			}
		}
	}

	/**
	 * Index 1 shows the percentage panel and makes only the percentage field required. Index 2
	 * does the same for the amount. Index 0 hides both panels and requires neither.
	 */
	protected void taxTypeChanged() {
		int index=cboTaxType.getSelectedIndex();
		this.panelApplyAsAmount.setVisible(index==2);
		this.panelApplyAsPercentage.setVisible(index==1);
		this.txtAmount.setRequireValue(index==2);
		this.txtPercentage.setRequireValue(index==1);
	}

	/**
	 * Parses the field as a double and shows it through SpecialTax.formatPercentage. Any text that
	 * does not parse, including an empty field or "abc", shows "[INVALID %]" instead.
	 */
	protected void percentageChanged(HBLabel label,JTextField txtField){
		String s = "";
		try {
			double val=Double.parseDouble(txtField.getText());
			s = SpecialTax.formatPercentage(val);
		} catch (NumberFormatException ex){
			s = s+"[INVALID %]";
		}
		label.setText(s);
	}
	
	/**
	 * Same as percentageChanged, but formats with the shared currency formatter. Text that does
	 * not parse, such as "1.2.3", shows "[INVALID $]".
	 */
	protected void amountChanged(HBLabel label,JTextField txtField){
		String s = "";
		try {
			double val=Double.parseDouble(txtField.getText());
			s = s+Constants.CURRENCY.format(val);
		} catch (NumberFormatException ex){
			s = s+"[INVALID $]";
		}
		label.setText(s);
	}
	
	/**
	 * Puts the live row counts into the headers, so 12 taxed rows read "Tax is applied to these 12
	 * Product Types".
	 */
	private void updateLabels(){
		this.lblProductTypesGettingTaxed.setText("Tax is applied to these "+tableProductTypesGettingTax.getRowCount()+" Product Types");
		this.lblProductTypesNOTGettingTaxed.setText("Tax is NOT applied to these "+tableProductTypesNOTGettingTax.getRowCount()+" Product Types");
	}
	
	/**
	 * Moves the selected not-taxed rows into the taxed table after a confirmation. If any selected
	 * type has a gray background and the user is not a dev, the whole move is refused. The counts
	 * are refreshed even when the user answers No.
	 */
	private void productTypeMoveTo_GETTING_TAX(){
		boolean enabled = true;
		LinkedList<HBObject> hbos = this.tableProductTypesNOTGettingTax.getSelectedObjects();
		for (HBObject hbo : hbos)
		{
			ProductType pt = (ProductType) hbo;
			if (pt.makeBackgroundGray() && !user.isDev()){
				enabled = false;
			}
		}
		if(enabled)
		{
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to move these "+hbos.size()+" Product Types to receiving this tax?", "Move Product Type?",JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION)
			{
				// The selected objects were captured before the rows are removed, so the same
				// objects are then added to the other table.
				tableProductTypesNOTGettingTax.removeSelectedRows();
				for (HBObject hbo : hbos)
				{
					tableProductTypesGettingTax.addRow(hbo);
				}
			}
		} 
		else 
		{
			JOptionPane.showMessageDialog(this, "<html>Cannot move system product type.<br><br>These are noted with a gray background.");
		}
		updateLabels();
	}
	
	/**
	 * Mirror of productTypeMoveTo_GETTING_TAX, moving selected taxed rows into the not-taxed table
	 * under the same gray-background and dev rule.
	 */
	protected void productTypeMoveTo_NOT_GETTING_TAX(){
		boolean enabled = true;
		LinkedList<HBObject> hbos = this.tableProductTypesGettingTax.getSelectedObjects();
		for (HBObject hbo : hbos)
		{
			ProductType pt = (ProductType)hbo;
			if (pt.makeBackgroundGray() && !user.isDev())
			{
				enabled = false;
			}
		}
		if(enabled)
		{
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to move these "+hbos.size()+" Product Types to not receiving this tax?", "Move Product Type?",JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION)
			{
				tableProductTypesGettingTax.removeSelectedRows();
				for (HBObject hbo : hbos)
				{
					tableProductTypesNOTGettingTax.addRow(hbo);
				}
			}
		} 
		else 
		{
			JOptionPane.showMessageDialog(this, "<html>Cannot move system product type.<br><br>These are noted with a gray background.");
		}
		updateLabels();
	}
	
	/**
	 * Collects the ids from the not-taxed table only. These become the restricted set, while the
	 * taxed table is never saved. The linked set keeps table order and drops repeated ids.
	 */
	private LinkedHashSet<Integer> getProductTypes(){
		LinkedHashSet<Integer> pts = new LinkedHashSet<Integer>();
		for(HBObject hbo : tableProductTypesNOTGettingTax.getObjects()){
			ProductType productType = (ProductType)hbo;
			pts.add(productType.getId());
		}
		return pts;
	}
	
	/**
	 * Collects the compound tax ids in table order, with any repeated id kept once.
	 */
	private LinkedHashSet<Integer> getCompoundTaxOn(){
		LinkedHashSet<Integer> sts = new LinkedHashSet<Integer>();
		for(HBObject hbo : tableCompoundTaxOn.getObjects()){
			SalesTax st = (SalesTax)hbo;
			sts.add(st.getId());
		}
		return sts;
	}
	
	/**
	 * Validates the widgets in a fixed order, and the first problem found is shown as a message.
	 * It then builds a new SalesTax carrying the existing id and calculation order, or null and
	 * the next order for a new tax, and writes it. Answering No to the inactive prompt returns
	 * without saving or any message.
	 */
	protected void save(boolean closeWindow) {
		try {
			int fb = JOptionPane.YES_OPTION;
			if (!this.chckbxActive.isSelected()){
				fb = JOptionPane.showConfirmDialog(this, "Are you sure you want this tax set to inactive?", "Inactive?",JOptionPane.YES_NO_OPTION);
			}
			if (fb == JOptionPane.YES_OPTION){
				String name = txtDescription.validateString();
				String receiptName = txtReceiptName.validateString();
				Double tax = null;
				// Tax type 0 is rejected. Type 1 reads the percentage field and type 2 the amount
				// field, so only the visible field's value is ever saved.
				if (cboTaxType.getSelectedIndex() == 0){
					throw new ExceptionSaveProblem("Must select a tax type.");
				} else if (cboTaxType.getSelectedIndex() == 1){
					tax = txtPercentage.validateDouble();
				} else if (cboTaxType.getSelectedIndex() == 2) {
					tax = txtAmount.validateDouble();
				}
				if (tax == null){
					throw new ExceptionSaveProblem("Must input a tax amount.");
				}
				int frequency = cboFrequency.getSelectedIndex();
				if (frequency == 0){
					throw new ExceptionSaveProblem("Must select a frequency.");
				}
				int applyToType = cboApplyToType.getSelectedIndex();
				// The apply-to choice is checked only for percentage taxes, because for amount
				// taxes it sits in a hidden panel.
				if (cboTaxType.getSelectedIndex() == 1 && applyToType == 0){
					throw new ExceptionSaveProblem("Must select a if you are applying to wholesale or retail.");
				}
				LinkedHashSet<Integer> productTypesRestricted = this.getProductTypes();
				LinkedHashSet<Integer> compoundTaxOn = this.getCompoundTaxOn();
				Integer id = null;
				// The placeholder 999 is always replaced. An existing tax keeps its order, and a
				// new one takes the highest stored order plus one, so it sorts last.
				Integer calculationOrder = 999;
				if (salesTax != null){
					id = salesTax.getId();
					calculationOrder = salesTax.getCalculationOrder();
				} else {
					calculationOrder = SmokeUtils.getDB().getIntegerResult("select max(calculationOrder)+1 from salestax");
				}
				String notes = txtNotes.getText();
				boolean active = chckbxActive.isSelected();
				boolean includeInCustomerPricing = cbIncludeInCustomerPricing.isSelected();
				DateTime startDate = panelDateComponentStart.getDateTime();
				DateTime endDate = panelDateComponentEnd.getDateTime();
				// For example, an unchecked Active box with a blank end date stops the save here.
				if (!active && endDate==null){
					throw new ExceptionSaveProblem("Must select an end date for the tax since you are deactivating it.");
				}
				// An active tax may not keep an end date. Answering Yes drops it, and answering No
				// aborts the save.
				if (active && endDate!=null){
					int fbProceed = JOptionPane.showConfirmDialog(this, "<html>This tax is set to active but has an end date.<br><br>The system will be removing the end date since it is still active.<br><br>If you need this to have an end date, then please contact Support.<br><br>Is this okay?", "Removing End Date",JOptionPane.YES_NO_OPTION);
					if (fbProceed == JOptionPane.YES_OPTION){
						endDate = null;
					} else {
						throw new ExceptionSaveProblem("Can not save until you fix the active or end date parameters.");
					}
				}
				
				// A fresh object replaces the edited one, so edits made elsewhere to the old
				// instance, such as compound changes, are carried only through the table contents.
				salesTax = new SalesTax(id,tax,cboTaxType.getSelectedIndex(),name,receiptName,frequency,productTypesRestricted,applyToType,chckbxIncludeInSalesTaxCalculations.isSelected(),startDate,endDate,active,notes,compoundTaxOn,calculationOrder,includeInCustomerPricing);
				salesTax.updateOrInsert(SmokeUtils.getDB());
				if (closeWindow){
					this.setVisible(false);
				}
			}
		} catch (ExceptionSaveProblem ex){
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	/**
	 * Clearing the field before closing lets callers tell a cancelled dialog from a saved one
	 * through getSalesTax.
	 */
	@Override protected void close(){
		salesTax = null;
		super.close();
	}

	/**
	 * Ignores the compound table. For a product table, the button that moves rows out of that
	 * table is enabled unless any selected type has a gray background and the user is not a dev.
	 * Key 0 is the not-taxed table and key 1 the taxed one.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table == tableCompoundTaxOn){
			return;
		}
		boolean enabled = true;
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		for (HBObject hbo : hbos){
			ProductType pt = (ProductType)hbo;
			if (pt.makeBackgroundGray() && !user.isDev()){
				enabled = false;
			}
		}
		if (table.getUniqueKeyForTable() == 0){
			btnProductTypeMoveTo_GETTING_TAX.setEnabled(enabled);
		} else if (table.getUniqueKeyForTable() == 1){
			btnProductTypeMoveTo_NOT_GETTING_TAX.setEnabled(enabled);
			
		}
	}

	/**
	 * Single clicks need no handling, because moves are driven by selection and the buttons.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}


	/**
	 * Double clicks do nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Drag and drop does nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
