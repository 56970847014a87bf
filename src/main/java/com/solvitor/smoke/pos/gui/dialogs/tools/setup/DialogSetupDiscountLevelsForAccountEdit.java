/*
 * Fills a product type list, a unit type list and a percent field, preset from the discount being
 * edited, or to 0 for a new one. Save checks the input and either builds a new ProductTypeDiscount
 * or writes the values into the one passed in. It then hides the dialog so the caller can read the
 * result. Cancel leaves the passed discount untouched, since nothing is written before Save.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Edits one product type discount of a discount level: the product type, whether it applies per
 * item or per master sku, and the whole percent off. A null discount starts a new one. The caller
 * reads getPTD(), which is null when the dialog was cancelled.
 */
public class DialogSetupDiscountLevelsForAccountEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -4981360052313519457L;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private JComboBox<ProductType> cboProductType = new JComboBox<ProductType>();
	/**
	 * The position in this list is the stored unit type: the index is read and written as is, so
	 * the order of UNIT_TYPES is the order of the codes.
	 */
	private JComboBox<String> cboUnitType = new JComboBox<String>(ProductTypeDiscount.UNIT_TYPES);
	private JTextField txtDiscount = new JTextField();

	private ProductTypeDiscount ptdToEdit = null;
	private ProductTypeDiscount ptd = null;

	public DialogSetupDiscountLevelsForAccountEdit(HBUser user, ProductTypeDiscount ptdToEdit) {
		super(user);
		this.ptdToEdit = ptdToEdit;

		setTitle("Discount");
		setBounds(100, 100, 470, 330);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		Font font = new Font("Tahoma", Font.PLAIN, 18);

		HBLabel lblProductType = new HBLabel("Product Type");
		lblProductType.setBounds(20, 20, 140, 35);
		contentPanel.add(lblProductType);
		// Product types appear in the order of the map's values. The first one added stays
		// selected unless the edited discount picks another.
		for (ProductType pt : ProductType.getProductTypes(true).values()) {
			cboProductType.addItem(pt);
		}
		cboProductType.setFont(font);
		cboProductType.setBounds(170, 20, 270, 35);
		contentPanel.add(cboProductType);

		HBLabel lblUnitType = new HBLabel("Unit Type");
		lblUnitType.setBounds(20, 70, 140, 35);
		contentPanel.add(lblUnitType);
		cboUnitType.setFont(font);
		cboUnitType.setBounds(170, 70, 270, 35);
		contentPanel.add(cboUnitType);

		HBLabel lblDiscount = new HBLabel("Discount %");
		lblDiscount.setBounds(20, 120, 140, 35);
		contentPanel.add(lblDiscount);
		txtDiscount.setFont(font);
		txtDiscount.setBounds(170, 120, 270, 35);
		contentPanel.add(txtDiscount);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(20, 190, 205, 70);
		contentPanel.add(btnCancel);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(235, 190, 205, 70);
		contentPanel.add(btnSave);

		if (ptdToEdit != null) {
			for (int i = 0; i < cboProductType.getItemCount(); i++) {
				// Matched by id, not by object; a discount without a product type, or with one not
				// in the list, leaves the first entry selected.
				if (ptdToEdit.getProductType() != null && cboProductType.getItemAt(i).getId().equals(ptdToEdit.getProductType().getId())) {
					cboProductType.setSelectedIndex(i);
				}
			}
			// The stored unit type must be an index of UNIT_TYPES, since setSelectedIndex rejects
			// any other value.
			cboUnitType.setSelectedIndex(ptdToEdit.getUnitType());
			txtDiscount.setText(String.valueOf(ptdToEdit.getDiscount()));
		} else {
			txtDiscount.setText("0");
		}
	}

	/**
	 * The discount must be a whole number from 0 to 100; otherwise the dialog stays open.
	 */
	protected void save() {
		ProductType pt = (ProductType) cboProductType.getSelectedItem();
		if (pt == null) {
			JOptionPane.showMessageDialog(this, "Must select a product type.");
			return;
		}
		int discount;
		try {
			// The trimmed text must parse as an int: " 15 " passes, while "12.5" or an empty field
			// shows the message and keeps the dialog open.
			discount = Integer.parseInt(txtDiscount.getText().trim());
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Discount must be a whole number.");
			return;
		}
		// Both ends are allowed, so 0 and 100 are valid.
		if (discount < 0 || discount > 100) {
			JOptionPane.showMessageDialog(this, "Discount must be from 0 to 100.");
			return;
		}

		if (ptdToEdit == null) {
			ptd = new ProductTypeDiscount(null, pt, cboUnitType.getSelectedIndex(), discount);
		} else {
			// The passed object is changed in place, so the caller's own reference sees the new
			// values as well.
			ptdToEdit.setProductType(pt);
			ptdToEdit.setUnitType(cboUnitType.getSelectedIndex());
			ptdToEdit.setDiscount(discount);
			ptd = ptdToEdit;
		}
		setVisible(false);
	}

	/**
	 * The discount as saved, or null when the dialog was cancelled.
	 */
	public ProductTypeDiscount getPTD() {
		return ptd;
	}
}
