/*
 * Edits one Commission record. The constructor builds the controls at fixed positions, then
 * setupGUI adds the combo items and field limits, and then load copies the commission (or a
 * default new one) into the controls. Edits to the three value fields come back through
 * valueUpdated, which echoes each number in a formatted label beside it. Set opens a picker chosen
 * by the "Apply Commission To" index and keeps the picked id as the object of txtId. save
 * validates the input, copies it into the commission and writes it with updateOrInsert. Cancel
 * nulls the commission, so getCommission tells callers whether a save happened.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.transaction.commission.Commission;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogCommissionEdit extends SMoKEDialogWithEscape implements CallbackHBTextField {

	private static final long serialVersionUID = -9136754982381919581L;
	
	/**
	 * The record being edited. load replaces null with a default new commission, save fills it in,
	 * and close sets it back to null so getCommission can signal a cancel.
	 */
	private Commission commission = null;
	private HBCheckBox chckbxActive = new HBCheckBox("");
	private HBButton btnSave;
	private JComboBox<String> cboType = new JComboBox<String>();

	/**
	 * The three numeric inputs get a minimum of 0.00 in setupGUI, and the threshold field gets a
	 * maximum of 1.00. Their callback ids are the hash codes of their field-name strings, which
	 * valueUpdated matches to pick the label to refresh.
	 */
	private HBTextField txtValue = new HBTextField(null, "Commission", 3, true, false, true);
	private HBTextField txtValue2 = new HBTextField(null, "Discount Threshold", 3, true, false, true);
	private HBTextField txtValue3 = new HBTextField(null, "Over Discount Threshold Commission", 3, true, false, true);
	
	/**
	 * Formatted echoes of the three value fields, placed to their right. load fills them from the
	 * commission, and valueUpdated refreshes them on every edit.
	 */
	private HBLabel lblCommissionAmount = new HBLabel(true, true, ""); 
	private HBLabel lblDiscountThreshold = new HBLabel(true, true, "");
	private HBLabel lblDiscountThresholdCommission = new HBLabel(true, true, "");
	private JComboBox<String> cboIDType = new JComboBox<String>();
	/**
	 * Read-only display of the chosen filter's name. Its object holds the Integer id that save
	 * stores, so the text alone is never used as the id.
	 */
	private HBTextField txtId = new HBTextField(null, "Items to get Commission", 1, true, false, true);
	
	private PanelDateComponent dateStart = new PanelDateComponent(1, null, true, false, false);
	private PanelDateComponent dateEnd = new PanelDateComponent(2, null, true, false, false);
	
	/**
	 * The order of these calls matters. load selects indexes in both combo boxes, which only works
	 * after setupGUI has added their items, because JComboBox.setSelectedIndex rejects an index
	 * beyond the item count.
	 */
	public DialogCommissionEdit(HBUser user, Commission commission) {
		super(user);
		this.commission = commission;
		buildGUI();
		setupGUI();
		load();
	}

	//Create the dialog.
	private void buildGUI() {
		this.setTitle("Commission Editor");
		this.setBounds(0, 0, 554, 671);
		// With a null layout, every component below appears only where its setBounds places it.
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(189, 513, 128, 105);
		contentPane.add(btnClose);
		
		HBLabel lblCommissionType = new HBLabel(true, true, "Commission<br>Type");
		lblCommissionType.setVerticalAlignment(SwingConstants.TOP);
		lblCommissionType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCommissionType.setBounds(21, 51, 179, 44);
		contentPane.add(lblCommissionType);
		
		HBLabel lblAmount = new HBLabel(true, true, "Commission Amount");
		lblAmount.setVerticalAlignment(SwingConstants.TOP);
		lblAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAmount.setBounds(21, 106, 179, 44);
		contentPane.add(lblAmount);
		
		txtValue.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtValue.setColumns(10);
		txtValue.setBounds(210, 106, 107, 44);
		contentPane.add(txtValue);
		
		txtValue3.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtValue3.setColumns(10);
		txtValue3.setBounds(210, 214, 107, 44);
		contentPane.add(txtValue3);
		
		HBLabel lblDiscountGreaterThan = new HBLabel(true, "If the discount is greater than");
		lblDiscountGreaterThan.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDiscountGreaterThan.setBounds(10, 161, 190, 44);
		contentPane.add(lblDiscountGreaterThan);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(327, 513, 128, 105);
		contentPane.add(btnSave);
		
		txtValue2.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtValue2.setColumns(10);
		txtValue2.setBounds(210, 161, 107, 44);
		contentPane.add(txtValue2);
		
		cboType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustTextBoxRules();
			}
		});
		cboType.setFont(new Font("Tahoma", Font.PLAIN, 30));
		cboType.setBounds(210, 51, 197, 44);
		contentPane.add(cboType);
		
		HBLabel lblActive = new HBLabel(true, true, "Active");
		lblActive.setVerticalAlignment(SwingConstants.TOP);
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(30, 22, 170, 23);
		contentPane.add(lblActive);
		
		chckbxActive.setBounds(206, 21, 29, 23);
		contentPane.add(chckbxActive);
		
		HBLabel lblThenCommissionIs = new HBLabel(true, "then the commission is");
		lblThenCommissionIs.setVerticalAlignment(SwingConstants.TOP);
		lblThenCommissionIs.setHorizontalAlignment(SwingConstants.RIGHT);
		lblThenCommissionIs.setBounds(21, 214, 179, 44);
		contentPane.add(lblThenCommissionIs);
		
		lblCommissionAmount.setHorizontalAlignment(SwingConstants.LEFT);
		lblCommissionAmount.setBounds(327, 106, 190, 44);
		contentPane.add(lblCommissionAmount);
		
		lblDiscountThreshold.setHorizontalAlignment(SwingConstants.LEFT);
		lblDiscountThreshold.setBounds(327, 161, 190, 44);
		contentPane.add(lblDiscountThreshold);
		
		lblDiscountThresholdCommission.setHorizontalAlignment(SwingConstants.LEFT);
		lblDiscountThresholdCommission.setBounds(327, 214, 190, 44);
		contentPane.add(lblDiscountThresholdCommission);
		
		HBLabel lblApplyTo = new HBLabel(true, true, "Apply Commission To");
		lblApplyTo.setVerticalAlignment(SwingConstants.TOP);
		lblApplyTo.setHorizontalAlignment(SwingConstants.RIGHT);
		lblApplyTo.setBounds(21, 269, 179, 44);
		contentPane.add(lblApplyTo);
		
		// Changing what the commission applies to clears the chosen id, so an id picked under one
		// kind (for example a brand) is never saved under another. load sets this combo before it
		// fills txtId, so this clearing runs first.
		cboIDType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		cboIDType.setFont(new Font("Tahoma", Font.PLAIN, 30));
		cboIDType.setBounds(210, 269, 245, 44);
		contentPane.add(cboIDType);
		
		txtId.setBounds(21, 324, 434, 44);
		contentPane.add(txtId);
		
		HBButton btnSet = new HBButton("Set");
		btnSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setId();
			}
		});
		btnSet.setBounds(465, 324, 61, 44);
		contentPane.add(btnSet);
		
		dateStart.setBounds(21, 379, 347, 55);
		contentPane.add(dateStart);
		
		dateEnd.setBounds(21, 445, 347, 57);
		contentPane.add(dateEnd);
	}
	
	protected void typeChanged() {
		txtId.setObject(null);
		txtId.setText("");
	}

	protected void adjustTextBoxRules() {
		//Not used for only 1 Commission type.
	}

	private Integer lastBrand = null;
	/**
	 * Opens the picker that matches the cboIDType index: 0 for product type, 1 for brand, 3 for
	 * item, while 2 only shows an error. A picker that returns null leaves the earlier choice
	 * untouched. These index meanings must match the ID_TYPES order added in setupGUI and the
	 * branches in load.
	 */
	private void setId() {
		int idType = cboIDType.getSelectedIndex();
		if (idType == 0) {
			DialogProductTypeSelectorMultiple d = new  DialogProductTypeSelectorMultiple(user, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ProductType pt = d.getProductType();
			if (pt != null) {
				txtId.setObject(pt.getId());
				txtId.setText(pt.getName());
			}
		} else if (idType == 1) {
			DialogBrandSelect d = new DialogBrandSelect(user, null, null, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Brand b = d.getSelectedBrand();
			if (b != null) {
				txtId.setObject(b.getId());
				txtId.setText(b.getName());
			}
		} else if (idType == 2) {
			Utils.showMessageError("Not available quite yet! If you would like this, let Support know!");
		} else if (idType == 3) {
			DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 0);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			HBItem item = d.getItem();
			if (item != null) {
				txtId.setObject(item.getId());
				txtId.setText(item.getName());
			}
		}
	}
	
	/**
	 * "AMOUNT" is the only commission type offered, so load always ends up selecting index 0.
	 */
	private void setupGUI() {
		cboType.addItem("AMOUNT");
		txtValue.setMinDouble(0.00);
		txtValue2.setMinDouble(0.00);
		txtValue3.setMinDouble(0.00);
		// The discount threshold is limited to the range 0.00 to 1.00, while the other two values
		// only have a lower bound.
		txtValue2.setMaxDouble(1.00);
		// These callback ids must stay identical to the expressions compared in valueUpdated.
		// Otherwise no label is matched there.
		txtValue.setCallback("txtValue".hashCode(), this);
		txtValue2.setCallback("txtValue2".hashCode(), this);
		txtValue3.setCallback("txtValue3".hashCode(), this);
		lblCommissionAmount.setFormatter(0);
		lblDiscountThreshold.setFormatter(3);
		lblDiscountThresholdCommission.setFormatter(0);
		lblCommissionAmount.setFontSize(30);
		lblDiscountThreshold.setFontSize(30);
		lblDiscountThresholdCommission.setFontSize(30);
		// Each item's position becomes the stored id type: save keeps getSelectedIndex as the id
		// type, and load selects by that same number.
		for (String s: Commission.ID_TYPES) {
			cboIDType.addItem(s);
		}
		txtId.setEditable(false);
		dateStart.setAllowFutureDateTimes();
		dateEnd.setAllowFutureDateTimes();
	}
	
	/**
	 * Nothing is changed unless every check passes. Any ExceptionSaveProblem raised in the try
	 * block is shown as an error and the dialog stays open. If updateOrInsert fails, the
	 * commission object has already received the new values.
	 */
	private void save() {
		try {
			Double value = txtValue.validateDouble();
			Double value2 = txtValue2.validateDouble();
			Double value3 = txtValue3.validateDouble();
			String id = txtId.validateString();
			
			// A null id string means no filter has been chosen yet.
			if (id == null) {
				throw new ExceptionSaveProblem("Must set a product filter for this commission.");
			}
			String type = cboType.getSelectedItem().toString();
			// The id comes from the field's object, which setId or load set, not from its
			// displayed name.
			Integer idForCommission = (Integer) txtId.getObject();
			Integer idForCommissionType = cboIDType.getSelectedIndex(); 
			boolean active = chckbxActive.isSelected();
			DateTime start = dateStart.getDateTime();
			DateTime end = dateEnd.getDateTime();
			// Only an end strictly before the start is rejected, so equal start and end times
			// pass.
			if (end.isBefore(start)) {
				throw new ExceptionSaveProblem("Start Date must be before End Date.");
			}
			commission.setActive(active);
			commission.setIdForCommissionType(idForCommissionType);
			commission.setIdForCommission(idForCommission);
			commission.setType(type);
			commission.setValue(value);
			commission.setValue2(value2);
			commission.setValue3(value3);
			commission.setStart(start);
			commission.setEnd(end);
			
			commission.updateOrInsert(SmokeUtils.getDB());
			// Calls super.close rather than this.close so that commission stays non-null, and the
			// caller reads the saved record through getCommission.
			super.close();
			
		} catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(ex);
		}
	}
	
	private void load() {
		// Defaults for a new commission: active, id type 0, a null type (which selects index 0,
		// "AMOUNT"), and a one-year period starting now. For example, a start of noon today gives
		// an end of noon on the same day next year.
		if (commission == null) {
			Integer id = null;
			String type = null;
			Integer idForCommission = null;
			Integer idForCommissionType = 0;
			Double value = null;
			Double value2 = null;
			Double value3 = null;
			boolean active = true;
			DateTime start = new DateTime();
			DateTime end = start.plusYears(1);
			commission = new Commission(id, type, idForCommission, idForCommissionType, value, value2, value3, active, start, end);			
		}
		chckbxActive.setSelected(commission.isActive());
		// If no item equals the stored type, including a null type, index stays at 0.
		int index = 0;
		for (int i = 0; i < cboType.getItemCount(); i++) {
			String s = cboType.getItemAt(i);
			if (s.equals(commission.getType())) {
				index = i;
			}
		}
		cboType.setSelectedIndex(index);
		// The fields get the raw values, and the labels are filled directly from the commission so
		// they match before any edit.
		txtValue.setObject(commission.getValue());
		txtValue2.setObject(commission.getValue2());
		txtValue3.setObject(commission.getValue3());
		lblCommissionAmount.setObjectInLabel(commission.getValue(), true);
		lblDiscountThreshold.setObjectInLabel(commission.getValue2(), true);
		lblDiscountThresholdCommission.setObjectInLabel(commission.getValue3(), true);
		// The stored id type is used as a list position, so it must be below the number of
		// ID_TYPES items.
		cboIDType.setSelectedIndex(commission.getIdForCommissionType());
		txtId.setObject(null);
		// Turns the stored id back into a display name using the lookup for its kind. If the
		// referenced record is not found, the field's object is cleared so the old id is not kept.
		// For type 2 nothing is looked up and the object stays null.
		if (commission.getIdForCommission() != null) {
			if (commission.getIdForCommissionType() == 0) {
				ProductType pt = ProductType.getProductTypeFromId(commission.getIdForCommission());
				if (pt != null) {
					txtId.setObject(pt.getId());
					txtId.setText(pt.getName());
				} else {
					txtId.setObject(null);
				}
			} else if (commission.getIdForCommissionType() == 1) {
				Brand b = SMoKEMetaData.getBrands().get(commission.getIdForCommission());
				if (b != null) {
					txtId.setObject(b.getId());
					txtId.setText(b.getName());					
				} else {
					txtId.setObject(null);
				}
			} else if (commission.getIdForCommissionType() == 2) {
				//Not supported yet!
			} else if (commission.getIdForCommissionType() == 3) {
				HBItem item = SmokeUtils.getDB().itemGetFromId(commission.getIdForCommission());
				if (item != null) {
					txtId.setObject(item.getId());
					txtId.setText(item.getName());					
				} else {
					txtId.setObject(null);
				}
			}
		}
		dateStart.setDate(commission.getStart());
		dateEnd.setDate(commission.getEnd());
	}

	/**
	 * Returns the saved commission after Save, or null after Cancel, which is how the calling
	 * dialog decides whether to update its table.
	 */
	public Commission getCommission() {
		return commission;
	}

	@Override
	public void close() {
		commission = null;
		this.setVisible(false);
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		HBLabel lbl = null;
		if (id == "txtValue".hashCode()) {
			lbl = lblCommissionAmount;
		} else if (id == "txtValue2".hashCode()) {
			lbl = lblDiscountThreshold;
		} else if (id == "txtValue3".hashCode()) {
			lbl = lblDiscountThresholdCommission;
		}
		if (inputValid) {
			lbl.setColorSchemeValid();
			lbl.setObjectInLabel(newValue, true);
		} else {
			lbl.setColorSchemeError();
			lbl.setObjectInLabel(null, false, "ERROR!");
		}
	}
}
