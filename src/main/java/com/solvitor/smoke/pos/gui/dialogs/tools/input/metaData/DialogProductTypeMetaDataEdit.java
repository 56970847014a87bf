/*
 * Shows a form for one product type meta data record and writes the edited values back into it.
 * The constructor lays out fixed-position components and fills the data type combo from
 * ProductTypeMetaData.TYPES. It fills the product type combo with the all-product-types entry at
 * index 0, then each product type, and then loads the record into the fields. System records lock
 * name and description, and both system and used records swap the data type and product type
 * combos for read-only text fields in the same place. Save copies the allowed fields back, stores
 * the record and closes; getProductTypeMetaData then returns that record, or null after Close.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input.metaData;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogProductTypeMetaDataEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 1063562865948179301L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The record being edited. load creates a blank one when the caller passes null, and close
	 * resets it to null so a cancelled dialog returns null from getProductTypeMetaData.
	 */
	private ProductTypeMetaData productTypeMetaData = null;

	private HBPanel contentPane;
	private HBButton btnClose;
	private HBLabel lblUserPreferences = new HBLabel(true, "Product Type Meta Data Details");
	private HBButton btnSave = new HBButton("Save");
	private final HBLabel lblName = new HBLabel("Name");
	private final HBLabel lblDescription = new HBLabel("Description");
	private final HBLabel lblTypeOfData = new HBLabel("Type of Data");
	private final HBLabel lblProductType = new HBLabel("Product Type");
	private final HBLabel lblDisplayOrder = new HBLabel("Display Order");
	/**
	 * Active flag for the record; it sits on the same row as the Active label built at the end of
	 * buildGUI.
	 */
	private final HBCheckBox chckbxNewCheckBox = new HBCheckBox("");
	private JTextArea txtDescription = new JTextArea();
	private JComboBox<ProductType> cboProductType = new JComboBox<ProductType>();
	private JComboBox<String> cboDataType = new JComboBox<String>();
	private HBTextField txtName;
	private HBTextField txtSortOrder;
	private final HBTextField txtProductType = new HBTextField(null, "", 1, true,
			false, true);
	private final HBTextField txtDataType = new HBTextField(null, "", 1, true,
			false, true);

	public DialogProductTypeMetaDataEdit(HBUser user, ProductTypeMetaData productTypeMetaData) {
		super(user);

		this.productTypeMetaData = productTypeMetaData;

		// Order matters here: buildGUI creates txtName and txtSortOrder, which load writes to, and
		// setupGUI must fill both combos before load selects an index in them.
		buildGUI();
		setupGUI();

		load();
	}

	private void setupGUI() {
		// setup data types
		for (String s : ProductTypeMetaData.TYPES) {
			// Items are added in TYPES order, so a combo index equals the data type number stored
			// on the record; save and load both rely on this.
			cboDataType.addItem(s);
		}

		// setup product types
		cboProductType.addItem(ProductType.getAllProductTypeObject());
		// The all-product-types entry added just before sits at index 0; load uses it as the
		// fallback selection and skips it when matching ids.
		for (ProductType pt : ProductType.getProductTypes(true).values()) {
			cboProductType.addItem(pt);
		}
	}

	private void buildGUI() {
		setTitle("Product Type Meta Data");
		setBounds(0, 0, 1024, 632);

		this.contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every component is placed by the absolute setBounds calls that
		// follow.
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(20, 470, 231, 108);
		contentPane.add(btnClose);

		lblUserPreferences.setHorizontalAlignment(SwingConstants.CENTER);
		lblUserPreferences.setFontSize(20);

		lblUserPreferences.setBounds(20, 11, 733, 34);
		contentPane.add(lblUserPreferences);

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(264, 470, 231, 108);
		contentPane.add(btnSave);
		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(20, 103, 90, 23);

		contentPane.add(lblName);
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(20, 159, 90, 34);

		contentPane.add(lblDescription);
		lblTypeOfData.setVerticalAlignment(SwingConstants.TOP);
		lblTypeOfData.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTypeOfData.setBounds(20, 235, 90, 34);

		contentPane.add(lblTypeOfData);
		lblProductType.setVerticalAlignment(SwingConstants.TOP);
		lblProductType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductType.setBounds(20, 47, 90, 23);

		contentPane.add(lblProductType);
		lblDisplayOrder.setVerticalAlignment(SwingConstants.TOP);
		lblDisplayOrder.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDisplayOrder.setBounds(20, 291, 90, 23);

		contentPane.add(lblDisplayOrder);
		chckbxNewCheckBox.setBounds(120, 351, 25, 23);

		contentPane.add(chckbxNewCheckBox);
		txtName = new HBTextField(null, "Meta Data Name", 1, true, false, true);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtName.setBounds(120, 103, 633, 45);
		contentPane.add(txtName);
		txtName.setColumns(10);

		txtSortOrder = new HBTextField("Sort Order", 0, null, false, false, false);
		txtSortOrder.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtSortOrder.setColumns(10);
		txtSortOrder.setBounds(120, 291, 156, 53);

		contentPane.add(txtSortOrder);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(118, 159, 635, 69);
		contentPane.add(scrollPane);

		txtDescription.setWrapStyleWord(true);
		txtDescription.setFont(new Font("Monospaced", Font.PLAIN, 13));
		txtDescription.setLineWrap(true);
		scrollPane.setViewportView(txtDescription);

		cboDataType.setBounds(120, 235, 779, 45);
		contentPane.add(cboDataType);

		cboProductType.setBounds(120, 47, 633, 45);
		contentPane.add(cboProductType);

		txtProductType.setEditable(false);
		txtProductType.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtProductType.setColumns(10);
		txtProductType.setBounds(120, 47, 633, 45);
		contentPane.add(txtProductType);

		txtDataType.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtDataType.setEditable(false);
		txtDataType.setColumns(10);
		txtDataType.setBounds(120, 235, 633, 45);

		contentPane.add(txtDataType);

		HBLabel lblDisplayOrder_1 = new HBLabel("Active");
		lblDisplayOrder_1.setVerticalAlignment(SwingConstants.TOP);
		lblDisplayOrder_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDisplayOrder_1.setBounds(20, 351, 90, 23);

		contentPane.add(lblDisplayOrder_1);
	}

	protected void save() {

		try {

			// Any ExceptionSaveProblem raised inside this try is shown in a message box and the
			// dialog stays open, with nothing stored.
			String name = txtName.validateString();
			String description = txtDescription.getText();

			boolean used = productTypeMetaData.hasBeenUsed();
			boolean system = productTypeMetaData.isSystem();

			// don't allow system save

			if (system == false) {
				// System records keep their name, description, types and active flag; only the
				// sort order below is applied to them.
				productTypeMetaData.setName(name);
				productTypeMetaData.setDescription(description);

				if (used == false) {
					// Data type and product type stay fixed once the record has been used,
					// matching the read-only text fields load shows in that case.
					productTypeMetaData.setDataType(cboDataType.getSelectedIndex());

					ProductType pt = cboProductType.getItemAt(cboProductType.getSelectedIndex());

					// If index 0 is selected, the id of the all-product-types object is what gets
					// stored.
					productTypeMetaData.setProductTypeId(pt.getId());
				}

				productTypeMetaData.setActive(chckbxNewCheckBox.isSelected());
			}

			Integer sortOrder = txtSortOrder.validateInteger();
			productTypeMetaData.setSortOrder(sortOrder);

			productTypeMetaData.updateOrInsert(SmokeUtils.getDB());
			// super.close bypasses this class's close override, so productTypeMetaData stays set
			// and the caller can read the saved record.
			super.close();
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}

	}

	public ProductTypeMetaData getProductTypeMetaData() {
		return productTypeMetaData;
	}

	private void load() {
		if (productTypeMetaData != null) {

			txtName.setText(productTypeMetaData.getName());
			txtDescription.setText(productTypeMetaData.getDescription());
			cboDataType.setSelectedIndex(productTypeMetaData.getDataType());
			// getDataType indexes TYPES directly, so it must lie between 0 and TYPES.length - 1.
			txtDataType.setText(ProductTypeMetaData.TYPES[productTypeMetaData.getDataType()]);

			int select = 0;
			if (productTypeMetaData.getProductTypeId() != null) {
				// The loop starts at 1 to skip the all-product-types entry. If no id matches,
				// select stays 0 and that entry is shown.
				for (int i = 1; i < cboProductType.getItemCount(); i++) {
					ProductType ptInCombo = cboProductType.getItemAt(i);
					if (ptInCombo.getId().equals(productTypeMetaData.getProductTypeId())) {
						select = i;
					}
				}
				txtProductType
						.setText(ProductType.getProductTypeFromId(productTypeMetaData.getProductTypeId()).getName());
			} else {
				// A null product type id is displayed as the all-product-types entry.
				txtProductType.setText(ProductType.getAllProductTypeObject().getName());
			}
			cboProductType.setSelectedIndex(select);

			txtSortOrder.setObject(productTypeMetaData.getSortOrder());

			chckbxNewCheckBox.setSelected(productTypeMetaData.getActive());

		} else {

			// A new record starts blank, and the flags read below then decide which inputs are
			// editable.
			this.productTypeMetaData = new ProductTypeMetaData(null, null, null, null, null, null, true);

		}

		// For a system record both read-only text fields are shown. Otherwise hasBeenUsed decides:
		// used true shows the text fields and hides both combos, and false does the reverse.
		boolean system = productTypeMetaData.isSystem();
		txtName.setEditable(!system);
		txtDescription.setEditable(!system);

		if (system) {
			txtDataType.setVisible(true);
			cboDataType.setVisible(false);

			txtProductType.setVisible(true);
			cboProductType.setVisible(false);
		} else {
			boolean used = productTypeMetaData.hasBeenUsed();
			txtDataType.setVisible(used);
			cboDataType.setVisible(!used);

			txtProductType.setVisible(used);
			cboProductType.setVisible(!used);
		}

	}

	@Override
	protected void close() {

		// Clearing the record lets the caller tell Close apart from a save, which leaves the
		// record set.
		this.productTypeMetaData = null;
		super.close();
	}
}
