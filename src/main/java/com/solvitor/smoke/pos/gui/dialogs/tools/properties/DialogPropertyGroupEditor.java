/*
 * Edits the name, notes and display order of an existing property group; the constructor needs a
 * non-null group because it reads the name at once. The original name is kept so the database
 * update can find the stored group even after a rename. OK copies the fields into the same group
 * object, parses the display order, saves through updatePropertyGroup and closes. Cancel closes
 * without saving, and getPropertyGroup returns the object that was passed in.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.properties;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEPropertyGroup;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * This is the dialog for editing a PropertyGroup.
 */
public class DialogPropertyGroupEditor extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 9070608123497812356L;

	private final JPanel contentPanel = new JPanel();
	private SMoKEPropertyGroup propGroup = null;
	/**
	 * Captured before any edit and used as the lookup key in updatePropertyGroup.
	 */
	private String originalPropGroupName = null;
	private JTextField txtDisplayOrder;
	private JTextArea txtNotes = new JTextArea();
	private JTextField txtName;

	public DialogPropertyGroupEditor(HBUser user, SMoKEPropertyGroup propertyGroup) {
		super(user);
		this.propGroup = propertyGroup;
		this.originalPropGroupName = propertyGroup.getName();

		this.setTitle("Edit Property Group");

		setBounds(100, 100, 722, 359);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A null layout, so every component below keeps fixed pixel bounds.
		contentPanel.setLayout(null);
		{
			JButton okButton = new JButton("OK");
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.setBounds(437, 224, 120, 73);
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

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setBounds(568, 224, 120, 73);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");

		JLabel lblNameLabel = new JLabel("Name");
		lblNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameLabel.setBounds(12, 13, 56, 16);
		contentPanel.add(lblNameLabel);

		JLabel lblValue = new JLabel("Notes");
		lblValue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblValue.setBounds(10, 42, 56, 16);
		contentPanel.add(lblValue);

		txtNotes.setLineWrap(true);
		// Placeholder text that is replaced with the group's notes further down.
		txtNotes.setText("value");
		txtNotes.setBounds(74, 43, 614, 168);
		contentPanel.add(txtNotes);

		JLabel lblDisplayOrder = new JLabel("<html>Display<br>Order</html>\r\n");
		lblDisplayOrder.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDisplayOrder.setBounds(12, 224, 56, 32);
		contentPanel.add(lblDisplayOrder);

		// Pre-filled with the current order, so OK works unchanged.
		txtDisplayOrder = new JTextField(String.valueOf(propGroup.getDisplayOrder()));
		txtDisplayOrder.setBounds(74, 224, 116, 22);
		contentPanel.add(txtDisplayOrder);
		txtDisplayOrder.setColumns(10);

		{
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});

		}
		txtNotes.setText(propGroup.getNotes());

		txtName = new JTextField(propGroup.getName());
		txtName.setBounds(74, 10, 614, 22);
		contentPanel.add(txtName);
		txtName.setColumns(10);

	}

	private void validateInput() {
		// Name and notes are set on the shared group before parsing, so a caller holding the group
		// sees them even if the save fails.
		propGroup.setName(txtName.getText());
		propGroup.setNotes(txtNotes.getText());

		try {
			// Blank, decimal or space-padded text throws and goes to the error message.
			int displayOrder = Integer.parseInt(txtDisplayOrder.getText());
			propGroup.setDisplayOrder(displayOrder);

			// update database
			DatabaseAccessLocal db = SmokeUtils.getDB();
			// The old name locates the stored group; the new name travels in propGroup.
			db.updatePropertyGroup(originalPropGroupName, propGroup);

			// Closes only after the update call returns.
			this.close();
		} catch (NumberFormatException ex) {
			// The dialog stays open so the user can correct the number.
			JOptionPane.showMessageDialog(this, "Display order must be a valid integer.");
		}

	}

	/**
	 * The same instance given to the constructor, with any edits applied.
	 */
	public SMoKEPropertyGroup getPropertyGroup() {
		return propGroup;
	}
}
