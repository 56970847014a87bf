/*
 * Edits one property of a named group, or creates a new one when the property passed in is null.
 * The constructor builds an absolutely positioned form and then loads the property into it. OK
 * creates the property if needed, copies in the value, active flag and display order, and writes
 * it through SMoKEProperties.updateOrInsertProperty. getProperty lets the caller read the result
 * after the dialog hides, and Cancel calls close without saving.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.properties;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This is the DialogPropertyEditor for each propery of a Property Group.
 */
public class DialogPropertyEditor extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 679434333712771609L;

	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Null means a new property; validateInput replaces it on the first OK.
	 */
	private SMoKEProperty prop = null;
	/**
	 * Used only when a new property is created.
	 */
	private String propGroupName = null;
	private JTextField txtDisplayOrder;
	private HBCheckBox chActive = new HBCheckBox("");
	private JTextArea txtNotes = new JTextArea();
	private JTextArea txtValue = new JTextArea();
	private JTextField txtName;

	public DialogPropertyEditor(HBUser user, String propGroupName, SMoKEProperty property) {
		super(user);

		this.propGroupName = propGroupName;
		this.prop = property;

		// The form must be built first, because loadProperty writes into those fields.
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		loadProperty(prop);
	}

	private void buildGUI() {
		this.setTitle("Edit Property");

		setBounds(1, 1, 722, 522);
		// With a null layout every component keeps the pixel bounds set below, so resizing does
		// not reflow the form.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		{
			HBButton okButton = new HBButton("OK");
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.setBounds(437, 391, 120, 73);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					validateInput();
				}
			});
			okButton.setActionCommand("OK");
			// Pressing Enter triggers OK.
			getRootPane().setDefaultButton(okButton);
		}

		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setBounds(568, 391, 120, 73);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");

		HBLabel lblNameLabel = new HBLabel("Name");
		lblNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameLabel.setBounds(12, 13, 56, 16);
		contentPanel.add(lblNameLabel);

		HBLabel lblValue = new HBLabel("Value");
		lblValue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblValue.setBounds(12, 42, 56, 16);
		contentPanel.add(lblValue);

		txtValue.setLineWrap(true);
		txtValue.setBounds(74, 43, 614, 160);
		contentPanel.add(txtValue);

		// Notes are read-only for existing properties; loadProperty makes them editable for a new
		// one.
		txtNotes.setEditable(false);
		txtNotes.setLineWrap(true);
		txtNotes.setBounds(74, 218, 614, 160);
		contentPanel.add(txtNotes);

		HBLabel lblNotes = new HBLabel("Notes");
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(12, 221, 56, 16);
		contentPanel.add(lblNotes);

		chActive.setBounds(75, 431, 25, 25);
		contentPanel.add(chActive);

		HBLabel lblDisplayOrder = new HBLabel("<html>Display<br>Order</html>\r\n");
		lblDisplayOrder.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDisplayOrder.setBounds(12, 391, 56, 32);
		contentPanel.add(lblDisplayOrder);

		txtDisplayOrder = new JTextField();
		txtDisplayOrder.setBounds(74, 391, 116, 22);
		contentPanel.add(txtDisplayOrder);
		txtDisplayOrder.setColumns(10);

		HBLabel lblActive = new HBLabel("Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(12, 433, 56, 16);
		contentPanel.add(lblActive);

		txtName = new JTextField();
		txtName.setBounds(74, 10, 614, 22);
		contentPanel.add(txtName);
		txtName.setColumns(10);

		{
			// Closing here leaves prop and the stored property untouched.
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});

		}

	}

	private void loadProperty(SMoKEProperty prop) {
		// existing prop
		if (null != prop) {
			txtName.setText(prop.getName());
			txtDisplayOrder.setText(String.valueOf(prop.getDisplayOrder()));
			txtNotes.setText(prop.getNotes());
			txtValue.setText(prop.getValue());
			chActive.setSelected(prop.isActive());
			// The name is read only when a property is created, so it is locked for an existing
			// one.
			txtName.setEnabled(false);

		}
		// new prop
		else {
			// The display order field starts empty, so the user must enter a number before OK
			// succeeds.
			txtNotes.setEditable(true);
			chActive.setSelected(true);
		}
	}

	/**
	 * Creates the property on first OK, then saves the value, the active flag and the display order.
	 */
	private void validateInput() {
		// add new property
		if (prop == null) {
			// The name is lowercased and its spaces become underscores, so "Max Discount" becomes
			// "max_discount". Because prop is now non-null, a later OK after a failed parse reuses
			// this object and ignores any further name edits.
			prop = new SMoKEProperty(propGroupName, txtName.getText().toLowerCase().replace(" ", "_"), null,
					txtNotes.getText(), -1, true);
		}

		// update property with value from text area and the Active checkbox
		prop.setValue(txtValue.getText());
		prop.setActive(chActive.isSelected());

		try {
			// Integer.parseInt rejects blanks, decimals and surrounding spaces, so values such as
			// "" or "2.5" take the error path.
			int displayOrder = Integer.parseInt(txtDisplayOrder.getText());
			prop.setDisplayOrder(displayOrder);

			// update database
			SMoKEProperties.updateOrInsertProperty(prop, true);

		} catch (NumberFormatException ex) {
			// Value and active changes already copied into prop stay on that object even though
			// nothing was saved.
			JOptionPane.showMessageDialog(this, "Display order must be a valid integer.");
			return;
		}
		// The dialog stays open after a parse error, so it hides only once the property is saved.
		this.setVisible(false);

	}

	/**
	 * Null if a new property was cancelled before OK; otherwise this is the edited object.
	 */
	public SMoKEProperty getProperty() {
		return prop;
	}
}
