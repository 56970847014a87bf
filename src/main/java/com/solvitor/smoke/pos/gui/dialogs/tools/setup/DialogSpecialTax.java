/*
 * Swing dialog that creates or edits one special tax. The constructor runs buildGUI, then
 * setupGUI, then load, and that order matters: setupGUI configures tables and fields that buildGUI
 * creates, and load selects combo indexes that only exist once setupGUI has installed the models.
 * The user splits product types between two tables with arrow buttons, which the table-selection
 * callback enables, while the tax amount field calls back into valueUpdated to refresh a formatted
 * preview. Saving validates the inputs, builds a fresh SpecialTax, writes it to the database and
 * hides the dialog, so the caller reads the result through getSpecialTax.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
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
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogSpecialTax extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {

	private static final long serialVersionUID = 4173360213448043213L;
	
	/**
	 * Returns the tax passed to the constructor, or the newly built one after a successful save.
	 * After Cancel it returns null, because close() clears the field.
	 */
	public SpecialTax getSpecialTax() {
		return specialTax;
	}

	/**
	 * Null means a new tax is being created. load and saveSpecialTax branch on this, and a save
	 * reuses its id.
	 */
	private SpecialTax			specialTax		= null;
	
	private HBButton btnSave = new HBButton("Save");
	private HBTextField			txtDescription;
	private HBTextField			txtTaxAmount;

	/**
	 * Preview of the entered amount, shown as a percentage or as currency, or as a range hint when
	 * validation fails. valueUpdated rewrites it.
	 */
	private HBLabel				lblTaxAmountValidated = new HBLabel("0%");
	private HBLabel				lblTaxAmountLabel = new HBLabel(true, true, "Percentage");

	private JComboBox<String>	cboFrequency				= new JComboBox<String>();

	private JTextArea			txtNotes = new JTextArea();
	private HBCheckBox			cbActive = new HBCheckBox("Active");
	private JComboBox<String>	cboTaxType	= new JComboBox<String>();
	private JComboBox<String>	cboApplyToType	= new JComboBox<String>();

	private HBPanel				panelApplyAsPercentage	= new HBPanel("Apply as Percentage Settings");
	private HBLabel				lblMaximumLabel				= new HBLabel(true, true, "Maximum");
	private HBTextField			txtItemValueMaximum					= new HBTextField(null, "Dollar Value Maximum", 3, true, false, false);

	private HBTextField			txtItemValueMinimum					= new HBTextField(null, "Dollar Value Minimum", 3, true, false, false);
	private HBLabel				lblMinimumLabel				= new HBLabel(true, true, "Minimum ");
	private HBTextField			txtTaxCap					= new HBTextField(null, "Tax Cap", 3, true, false, false);
	
	/**
	 * Holds the restricted product types. getProductTypes reads only this table to build the id
	 * set that is saved. The other table is just the remaining types, shown for display.
	 */
	private HBTable				tableProductTypesNOTGettingTax;
	private HBTable				tableProductTypesGettingTax;

	/**
	 * "-->" moves rows from the left (taxed) table to the right (not taxed) table, and the other
	 * button moves them back. setupGUI starts both disabled.
	 */
	private HBButton			btnProductTypeMoveTo_NOT_GETTING_TAX			= new HBButton("-->");
	private HBButton			btnProductTypeMoveTo_GETTING_TAX			= new HBButton("&lt;--");

	private HBLabel				lblProductTypesGettingTaxed				= new HBLabel(true, "Tax is applied to these Product Types");
	private HBLabel				lblProductTypesNOTGettingTaxed				= new HBLabel(true, "Tax is NOT applied to these Product Types");
	/**
	 * The start date defaults to a fixed timestamp and the end date to none. load overwrites both
	 * when editing an existing tax.
	 */
	private PanelDateComponent	panelDateComponentStart			= new PanelDateComponent("Tax Active Start Date & Time", new DateTime(2013,1,1,0,0,0), true, false, false);
	private PanelDateComponent	panelDateComponentEnd			= new PanelDateComponent("Tax Active End Date & Time", null, true, false, true);

	
	/**
	 * Components must exist before they are configured, and configured before values are loaded,
	 * hence the call order below.
	 */
	public DialogSpecialTax(final HBUser user, SpecialTax specialTax) {
		super(user);
		
		this.specialTax = specialTax;
		buildGUI();
		setupGUI();
		load();
	}

	/**
	 * Fills the form from specialTax, or applies defaults for a new tax, then places every product
	 * type in one of the two tables. The stored frequency, type and apply-to values are used
	 * directly as combo indexes, so the model arrays must keep the same order as those stored
	 * numbers.
	 */
	private void load() {
		if (null != specialTax) {
			txtDescription.setText(specialTax.getName());
			
			txtTaxAmount.setObject(specialTax.getAmount());
			
			cboFrequency.setSelectedIndex(specialTax.getFrequency());

			cboTaxType.setSelectedIndex(specialTax.getType());
			cboApplyToType.setSelectedIndex(specialTax.getApplyToType());
			// Refreshes the minimum and maximum labels to match the loaded apply-to index.
			applyToTypeChanged();			
			txtItemValueMinimum.setObject(specialTax.getItemAmountMin());
			txtItemValueMaximum.setObject(specialTax.getItemAmountMax());
			txtTaxCap.setObject(specialTax.getCapAmount());
			
			cbActive.setSelected(specialTax.isActive());
			
			txtNotes.setText(specialTax.getNotes());
			
			panelDateComponentStart.setDate(specialTax.getStartDate());
			panelDateComponentEnd.setDate(specialTax.getEndDate());

			// Both tables are cleared first so that restricted ids, looked up by id, land only in
			// the NOT table.
			tableProductTypesNOTGettingTax.clear();
			tableProductTypesGettingTax.clear();
			for (Integer ptId : specialTax.getProductTypesRestricted()) {
				tableProductTypesNOTGettingTax.addRow(ProductType.getProductTypeFromId(ptId));
			}
			
			// The flag is constant, so when editing an existing tax the calculation fields and
			// start date are always locked. Name, active flag, end date, notes and product types
			// stay editable.
			boolean salesTaxAppliedOnTransaction = true;
			if (salesTaxAppliedOnTransaction) {
				cboFrequency.setEnabled(false);
				cboTaxType.setEnabled(false);
				txtTaxAmount.setEnabled(false);
				cboApplyToType.setEnabled(false);

				txtItemValueMinimum.setEnabled(false);
				txtItemValueMaximum.setEnabled(false);
				
				txtTaxCap.setEnabled(false);
				panelDateComponentStart.setEnabled(false);
			}
		} else {
			// Defaults for a new tax are frequency index 2, type index 1 (percentage), apply-to
			// index 1 (retail), and active.
			cboFrequency.setSelectedIndex(2);
			cboTaxType.setSelectedIndex(1); // percentage
			cboApplyToType.setSelectedIndex(1); // retail
			cbActive.setSelected(true);
		}
		
		// Every product type not already restricted goes into a table. For a new tax, the system
		// non-taxable type starts in the NOT table and all others start taxed. For an existing
		// tax, every type that was not restricted counts as taxed.
		for (ProductType pt : ProductType.getProductTypes(true).values()) {
			if (tableProductTypesNOTGettingTax.getObjectWithId(pt.getId()) == null) {
				if (specialTax == null) {
					if (pt.getId().intValue() == Constants.PRODUCT_TYPE_SYSTEM_NON_TAXABLE) {
						tableProductTypesNOTGettingTax.addRow(pt);
					} else {
						tableProductTypesGettingTax.addRow(pt);
					}
				} else {
					tableProductTypesGettingTax.addRow(pt);
				}
			}
		}
		// Puts the row counts into both table captions.
		updateLabels();
	}

	/**
	 * Keys 0 and 1 tell the two tables apart in doSomethingWhenTableIsSelected. Index 0 of each
	 * combo model is treated as "nothing chosen": save rejects 0 for type and frequency, and for
	 * apply-to when the type is percentage.
	 */
	private void setupGUI() {
		tableProductTypesNOTGettingTax.setUniqueKeyForTable(0);
		tableProductTypesGettingTax.setUniqueKeyForTable(1);
		
		cboFrequency.setModel(new DefaultComboBoxModel<String>(Constants.FREQUENCY_ARRAY));
		cboTaxType.setModel(new DefaultComboBoxModel<String>(SalesTax.TYPE_ARRAY));
		cboApplyToType.setModel(new DefaultComboBoxModel<String>(SalesTax.APPLY_TO_TYPE_ARRAY));
		
		// Each edit of the amount field calls valueUpdated, which redraws the preview label.
		txtTaxAmount.setCallback(this);
		txtTaxAmount.setRequireValue(true);
		txtTaxAmount.setShowMessageBox(false);
		
		txtDescription.setShowMessageBox(false);
		
		// The optional range and cap fields share a floor of .01.
		txtItemValueMinimum.setMinDouble(.01);
		txtItemValueMaximum.setMinDouble(.01);
		txtTaxCap.setMinDouble(.01);
		
		// The buttons stay disabled until a selection in a table enables the matching one.
		btnProductTypeMoveTo_GETTING_TAX.setEnabled(false);
		btnProductTypeMoveTo_NOT_GETTING_TAX.setEnabled(false);
	}

	/**
	 * Builds every component with a null layout, so each bounds value is an absolute pixel
	 * position. The taxed table sits on the left and the NOT table on the right, matching the
	 * arrow directions. txtDescription, txtTaxAmount and both tables are created here, so nothing
	 * may use them before this runs.
	 */
	private void buildGUI() {
		this.setTitle("Special Tax");
		
		setBounds(1, 1, 828, 878);
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		panelDateComponentStart.setBounds(105, 550, 347, 55);
		contentPane.add(panelDateComponentStart);

		panelDateComponentEnd.setBounds(449, 550, 347, 55);
		contentPane.add(panelDateComponentEnd);
		
		HBButton btnClose = new HBButton("Cancel");
		// Cancel goes through close(), which discards the tax so the caller sees null.
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(585, 749, 200, 60);
		contentPane.add(btnClose);
		
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(375, 749, 200, 60);
		contentPane.add(btnSave);
		
		txtDescription = new HBTextField(null, "Tax Name", 1, true);
		txtDescription.setRequireValue(true);
		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtDescription.setBounds(105, 24, 680, 32);
		contentPane.add(txtDescription);
		txtDescription.setColumns(10);
		
		HBLabel lblStoreName = new HBLabel("<html><P ALIGN=\"right\">Description\r\n</html>");
		lblStoreName.setVerticalAlignment(SwingConstants.TOP);
		lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreName.setBounds(20, 27, 74, 33);
		contentPane.add(lblStoreName);
		
		cboFrequency.setBounds(449, 67, 336, 33);
		contentPane.add(cboFrequency);
		cboFrequency.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		cboTaxType.setBounds(105, 67, 249, 32);
		contentPane.add(cboTaxType);
		cboTaxType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		// Changing the tax type swaps the allowed range of the amount field and refreshes the
		// preview.
		cboTaxType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				taxTypeChanged();
			}
		});
		
		HBLabel lblReportingFrequency = new HBLabel(true, true, "Reporting<br>Frequency");
		lblReportingFrequency.setVerticalAlignment(SwingConstants.TOP);
		lblReportingFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReportingFrequency.setBounds(364, 67, 74, 40);
		contentPane.add(lblReportingFrequency);
		
		JScrollPane scrollPaneNotGettingTax = new JScrollPane();
		scrollPaneNotGettingTax.setBounds(525, 329, 260, 180);
		contentPane.add(scrollPaneNotGettingTax);

		// Both tables use the same name-only product type metadata with this dialog as callback,
		// which routes their selections to doSomethingWhenTableIsSelected. Multiple selection lets
		// one click move several rows.
		HBTableMetaData dNOTGettingTax = ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY);
		dNOTGettingTax.setSelectionModeMultiple();
		tableProductTypesNOTGettingTax = new HBTable(dNOTGettingTax);
		scrollPaneNotGettingTax.setViewportView(tableProductTypesNOTGettingTax);
		
		JScrollPane scrollPaneGettingTax = new JScrollPane();
		scrollPaneGettingTax.setBounds(107, 329, 262, 180);
		contentPane.add(scrollPaneGettingTax);

		HBTableMetaData dGettingTax = ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY);
		dGettingTax.setSelectionModeMultiple();
		tableProductTypesGettingTax = new HBTable(dGettingTax);
		scrollPaneGettingTax.setViewportView(tableProductTypesGettingTax);
		
		cbActive.setBounds(104, 516, 97, 23);
		contentPane.add(cbActive);
		
		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(105, 616, 680, 122);
		contentPane.add(scrollPaneNotes);
		
		scrollPaneNotes.setViewportView(txtNotes);
		
		HBLabel lblNotes = new HBLabel(true, true, "Notes");
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(20, 617, 74, 33);
		contentPane.add(lblNotes);
		
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSpecialTax();
			}
		});
		
		HBLabel lblTaxType = new HBLabel(true, true, "Tax<br>Type");
		lblTaxType.setVerticalAlignment(SwingConstants.TOP);
		lblTaxType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTaxType.setBounds(20, 69, 74, 35);
		contentPane.add(lblTaxType);
		
		panelApplyAsPercentage.setBounds(105, 110, 680, 182);
		contentPane.add(panelApplyAsPercentage);
		panelApplyAsPercentage.setLayout(null);
		
		lblTaxAmountLabel.setBounds(22, 31, 74, 33);
		panelApplyAsPercentage.add(lblTaxAmountLabel);
		lblTaxAmountLabel.setVerticalAlignment(SwingConstants.TOP);
		lblTaxAmountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtTaxAmount = new HBTextField(null, "Tax Amount", 3, true);
		txtTaxAmount.setBounds(106, 31, 101, 33);
		panelApplyAsPercentage.add(txtTaxAmount);
		// Starts with a number so the field is not empty before any type is chosen.
		txtTaxAmount.setObject("0.0");
		txtTaxAmount.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtTaxAmount.setColumns(10);
		
		lblTaxAmountValidated.setBounds(217, 31, 211, 33);
		panelApplyAsPercentage.add(lblTaxAmountValidated);
		lblTaxAmountValidated.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		HBLabel lblCalculateBasedOn = new HBLabel(true, true, "Calculate<br>Based on");
		lblCalculateBasedOn.setBounds(426, 31, 74, 33);
		panelApplyAsPercentage.add(lblCalculateBasedOn);
		lblCalculateBasedOn.setVerticalAlignment(SwingConstants.TOP);
		lblCalculateBasedOn.setHorizontalAlignment(SwingConstants.RIGHT);		
		
		txtItemValueMinimum.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtItemValueMinimum.setColumns(10);
		txtItemValueMinimum.setBounds(106, 75, 101, 33);
		panelApplyAsPercentage.add(txtItemValueMinimum);

		lblMinimumLabel.setVerticalAlignment(SwingConstants.TOP);
		lblMinimumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMinimumLabel.setBounds(22, 75, 74, 33);
		panelApplyAsPercentage.add(lblMinimumLabel);
		
		txtTaxCap.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtTaxCap.setColumns(10);
		txtTaxCap.setBounds(510, 75, 101, 33);
		panelApplyAsPercentage.add(txtTaxCap);
		
		HBLabel lblTaxCap = new HBLabel(true, true, "Tax Cap");
		lblTaxCap.setVerticalAlignment(SwingConstants.TOP);
		lblTaxCap.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTaxCap.setBounds(426, 75, 74, 33);
		panelApplyAsPercentage.add(lblTaxCap);
		
		txtItemValueMaximum.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtItemValueMaximum.setColumns(10);
		txtItemValueMaximum.setBounds(106, 119, 101, 33);
		panelApplyAsPercentage.add(txtItemValueMaximum);

		lblMaximumLabel.setVerticalAlignment(SwingConstants.TOP);
		lblMaximumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMaximumLabel.setBounds(22, 119, 74, 33);
		panelApplyAsPercentage.add(lblMaximumLabel);
		
		cboApplyToType.setBounds(509, 31, 148, 33);
		panelApplyAsPercentage.add(cboApplyToType);

		cboApplyToType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		btnProductTypeMoveTo_NOT_GETTING_TAX.setBounds(379, 329, 136, 86);
		contentPane.add(btnProductTypeMoveTo_NOT_GETTING_TAX);
		
		btnProductTypeMoveTo_GETTING_TAX.setBounds(379, 423, 136, 86);
		contentPane.add(btnProductTypeMoveTo_GETTING_TAX);
		
		lblProductTypesGettingTaxed.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypesGettingTaxed.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductTypesGettingTaxed.setBounds(93, 304, 287, 23);
		contentPane.add(lblProductTypesGettingTaxed);
		
		lblProductTypesNOTGettingTaxed.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypesNOTGettingTaxed.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductTypesNOTGettingTaxed.setBounds(512, 304, 287, 23);
		contentPane.add(lblProductTypesNOTGettingTaxed);
		
		// Keeps the minimum and maximum captions in step with the chosen retail or wholesale
		// basis.
		cboApplyToType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyToTypeChanged();
			}
		});
		
		btnProductTypeMoveTo_NOT_GETTING_TAX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				productTypeMoveTo_NOT_GETTING_TAX();
			}
		});
		btnProductTypeMoveTo_GETTING_TAX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				productTypeMoveTo_GETTING_TAX();
			}
		});
	}

	/**
	 * Index 1 labels the range fields as retail, index 2 as wholesale, and index 0 as a prompt.
	 * Any other index, for example -1 when nothing is selected, shows error text and a message
	 * box.
	 */
	protected void applyToTypeChanged() {
		int index = cboApplyToType.getSelectedIndex();
		if (index == 1) {
			lblMinimumLabel.setText("Minimum<br>Retail");
			lblMaximumLabel.setText("Maximum<br>Retail");
		} else if (index == 2) {
			lblMinimumLabel.setText("Minimum<br>Wholesale");
			lblMaximumLabel.setText("Maximum<br>Wholesale");
		} else if (index == 0) {
			lblMinimumLabel.setText("Select Calculate<br>Based On Field");
			lblMaximumLabel.setText("Select Apply<br>To Field");
		} else {
			lblMinimumLabel.setText("ERROR<BR>51921");
			lblMaximumLabel.setText("ERROR<BR>51921");
			JOptionPane.showMessageDialog(this, "ERROR 51921 - Contact " + SMoKEMetaData.getSystemName() + " Support!");
		}	
	}

	/**
	 * Collects the ids in the NOT table. The set removes duplicate ids, and an empty table yields
	 * an empty set, meaning no type is restricted.
	 */
	private HashSet<Integer> getProductTypes() {
		HashSet<Integer>	pts						= new HashSet<Integer>();
		
		for (HBObject hbo : tableProductTypesNOTGettingTax.getObjects()) {
			ProductType productType = (ProductType) hbo;
			pts.add(productType.getId());
		}

		return pts;
	}

	/**
	 * Unchecking Active first asks for confirmation, and No returns without saving. Each check
	 * below throws ExceptionSaveProblem at the first failure; the catch shows its message, the
	 * dialog stays open and specialTax is left unchanged. validateString and validateDouble throw
	 * the same exception for bad input.
	 */
	protected void saveSpecialTax() {
		try {
			int fb = JOptionPane.YES_OPTION;
			if (!cbActive.isSelected()) {
				fb = JOptionPane.showConfirmDialog(this, "Are you sure you want this tax set to inactive?", "Inactive?", JOptionPane.YES_NO_OPTION);
			}

			if (fb == JOptionPane.YES_OPTION) {
				Double							tax						= null;
				int								fbProceed				= 0;

				boolean active = cbActive.isSelected();
				String name = txtDescription.validateString();	
			
				int taxTypeIndex = cboTaxType.getSelectedIndex();
				if (taxTypeIndex == 0) {
					throw new ExceptionSaveProblem("Must select a tax type.");
				}

				// The amount is the only numeric value whose null result is rejected.
				tax = txtTaxAmount.validateDouble(); // amount can be null
				if (tax == null) {
					throw new ExceptionSaveProblem("Must input a tax amount.");
				}
				
				int frequency = cboFrequency.getSelectedIndex();
				if (frequency == 0) throw new ExceptionSaveProblem("Must select a frequency.");
				
				int applyToType = cboApplyToType.getSelectedIndex();
				// The retail or wholesale basis is required only for percentage taxes, so a
				// fixed-amount tax (index 2) may keep apply-to index 0.
				if (taxTypeIndex == 1 && applyToType == 0) {
					throw new ExceptionSaveProblem("Must select a if you are applying to wholesale or retail.");
				}
				
				HashSet<Integer>	productTypesRestricted	= getProductTypes();
				
				// now dates
				DateTime			startDate				= panelDateComponentStart.getDateTime();
				DateTime			endDate					= panelDateComponentEnd.getDateTime();
				
				// Id of the loaded tax, or null when this dialog creates a new one.
				Integer id = null;
				if (specialTax != null) {
					id = specialTax.getId();
				}

				// an inactive tax needs an end date
				if (active == false && endDate == null) {
					throw new ExceptionSaveProblem("Must select an end date for the tax since you are deactivating it.");
				}
				
				// An active tax may not keep an end date. The user must agree to drop it;
				// answering No aborts the save with a message.
				if (active == true && endDate != null) {
					fbProceed =  JOptionPane.showConfirmDialog(this,  "<html>This tax is set to active but has an end date.<br><br>" +
							                                          "The system will be removing the end date since it is still active.<br><br>" +
							                                          "If you need this to have an end date, then please contact Support.<br><br>Is this okay?", "Removing End Date", JOptionPane.YES_NO_OPTION);
					if (fbProceed != JOptionPane.YES_OPTION) {
						throw new ExceptionSaveProblem("Can not save until you fix the active or end date parameters.");
					} else {
						endDate = null;
					}
				}

				// The minimum, maximum and cap values are passed on as returned, without the null
				// check used for the amount.
				Double itemAmountMin = txtItemValueMinimum.validateDouble();
				Double itemAmountMax = txtItemValueMaximum.validateDouble();
				Double capAmount = txtTaxCap.validateDouble();
				
				// The newly built object replaces the field before it is written, and hiding
				// rather than closing keeps it for getSpecialTax.
				specialTax = new SpecialTax(id, name, frequency, taxTypeIndex, tax, applyToType, itemAmountMin, itemAmountMax, capAmount, productTypesRestricted, startDate, endDate, active, txtNotes.getText());
		        specialTax.updateOrInsert(SmokeUtils.getDB());
		        
		        setVisible(false);
			}
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Run after load and after every move attempt, so the counts always match the table rows.
	 */
	private void updateLabels() {
		lblProductTypesGettingTaxed.setText("Tax is applied to these " + tableProductTypesGettingTax.getRowCount() + " Product Types");
		lblProductTypesNOTGettingTaxed.setText("Tax is NOT applied to these " + tableProductTypesNOTGettingTax.getRowCount() + " Product Types");
	}

	/**
	 * Moves the selected NOT-table rows into the taxed table. If any selected type has a gray
	 * background and the user is not a dev, nothing moves. The selection list is captured before
	 * removeSelectedRows, so the same objects are re-added on the other side. Labels refresh even
	 * when the move is declined.
	 */
	private void productTypeMoveTo_GETTING_TAX() {
		boolean enabled = true;
		LinkedList<HBObject> hbos = tableProductTypesNOTGettingTax.getSelectedObjects();
		for (HBObject hbo : hbos) {
			ProductType pt = (ProductType)hbo;
			if (pt.makeBackgroundGray() && !user.isDev()) {
				enabled = false;
			}
		}
		if (enabled) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to move these " + hbos.size() + " Product Types to receiving this tax?", "Move Product Type?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				tableProductTypesNOTGettingTax.removeSelectedRows();
				for (HBObject hbo : hbos) {
					tableProductTypesGettingTax.addRow(hbo);
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Cannot move system product type.<br><br>These are noted with a gray background.");
		}
		updateLabels();
	}

	/**
	 * Mirror of productTypeMoveTo_GETTING_TAX. It moves selected rows from the taxed table into
	 * the NOT table, with the same gray-background and dev rule.
	 */
	protected void productTypeMoveTo_NOT_GETTING_TAX() {
		boolean enabled = true;
		LinkedList<HBObject> hbos = tableProductTypesGettingTax.getSelectedObjects();
		for (HBObject hbo : hbos) {
			ProductType pt = (ProductType)hbo;
			if (pt.makeBackgroundGray() && !user.isDev()) {
				enabled = false;
			}
		}
		if (enabled) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to move these " + hbos.size() + " Product Types to not receiving this tax?", "Move Product Type?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				tableProductTypesGettingTax.removeSelectedRows();
				for (HBObject hbo : hbos) {
					tableProductTypesNOTGettingTax.addRow(hbo);
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Cannot move system product type.<br><br>These are noted with a gray background.");
		}
		updateLabels();
	}
	
	/**
	 * Clearing the field first makes getSpecialTax return null after Cancel.
	 */
	@Override
	protected void close() {
		this.specialTax = null;
		super.close();
	}
	
	/**
	 * Enables the button that moves rows out of the table just selected: key 0 (NOT table) enables
	 * the move-to-taxed button, and key 1 enables the move-to-NOT button. A selection containing
	 * any gray system type disables it for non-dev users.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		boolean enabled = true;
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		for (HBObject hbo : hbos) {
			ProductType pt = (ProductType)hbo;
			if (pt.makeBackgroundGray() && !user.isDev()) {
				enabled = false;
			}
		}
		if (table.getUniqueKeyForTable() == 0) {
			btnProductTypeMoveTo_GETTING_TAX.setEnabled(enabled);
		} else if (table.getUniqueKeyForTable() == 1) {
			btnProductTypeMoveTo_NOT_GETTING_TAX.setEnabled(enabled);			
		}
	}

	/**
	 * Required by CallbackHBTable; clicks have no effect here.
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


	/**
	 * The amount is stored as a fraction. taxTypeChanged bounds it to .0001 through 1.0, which the
	 * hint shows as .01% through 100% (.0001 × 100 = .01).
	 */
	protected void percentageChanged() {
		String s = "";
		try {
			Double val = txtTaxAmount.validateDouble();
			s = SpecialTax.formatPercentage(val);
			
		} catch (ExceptionSaveProblem ex) {
			s+= "Minimum = .01%<br>Maximum = 100%";
		}
		lblTaxAmountValidated.setText(true, s);			
	}

	/**
	 * The .01 floor set in taxTypeChanged for fixed amounts matches the $.01 hint.
	 */
	protected void amountChanged() {
		String s = "";
		try {
			Double val = txtTaxAmount.validateDouble();
			s += Constants.CURRENCY.format(val);
		} catch (ExceptionSaveProblem ex) {
			s+= "Minimum = $.01";
		}
		lblTaxAmountValidated.setText(true, s);			
	}

	/**
	 * Called by the amount field callback and by taxTypeChanged with placeholder arguments, which
	 * this method ignores. The font colour is reset first so that a red warning from type 0 does
	 * not linger. Any index other than 0, 1 or 2 leaves the label text unchanged.
	 */
	@Override
	public void valueUpdated(int id, Object object, boolean inputValid) {
		int taxTypeIndex = cboTaxType.getSelectedIndex();
		lblTaxAmountValidated.setFontColorToDefault();
		
		if (taxTypeIndex == 0) {
			lblTaxAmountValidated.setText("SELECT TYPE");
			lblTaxAmountValidated.setFontColorToRed();
		} else if (taxTypeIndex == 1) {
			percentageChanged();
		} else if (taxTypeIndex == 2) {
			amountChanged();
		}
	}

	/**
	 * Sets the amount range for the chosen type: a fraction up to 1.0 for percentage, or at least
	 * .01 with no maximum for a dollar amount. Index 0 keeps the previous range. The preview is
	 * then recomputed, so a value that fits the old range but not the new one shows the hint at
	 * once.
	 */
	protected void taxTypeChanged() {
		int taxTypeIndex = cboTaxType.getSelectedIndex();
		if (taxTypeIndex != 0) {
			if (taxTypeIndex == 1) {
				txtTaxAmount.setMinDouble(.0001);
				txtTaxAmount.setMaxDouble(1.0);
				lblTaxAmountLabel.setText("Percentage");
			} else if (taxTypeIndex == 2) {
				txtTaxAmount.setMinDouble(.01);
				txtTaxAmount.setMaxDouble(null);
				lblTaxAmountLabel.setText("$ Amount");
			}	
		}
		valueUpdated(-1, null, true);
	}
}
