/*
 * Shows one property of a group as a single bordered row: a right-aligned "name = " label, then
 * the value label, a Delete button and an Edit button. Edit opens DialogPropertyEditor on the
 * current property and shows whatever property the dialog hands back once setVisible returns.
 * Delete asks for confirmation, removes the property from its in-memory group, then passes it to
 * SMoKEProperties.deleteProperty. setProperty is the one place that stores prop and refreshes both
 * labels, and both the constructor and editProperty go through it.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.properties;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.properties.SMoKEPropertyGroup;
import com.solvitor.smoke.pos.data.callbacks.CallbackUser;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class PanelSmokeProperty extends JPanel {
	private static final long serialVersionUID = -1253298429845531544L;
	/**
	 * Supplies the user passed to each editor dialog this row opens.
	 */
	private CallbackUser callbackUser = null;
	private JLabel lblName = new JLabel();
	private JLabel lblValue = new JLabel();
	SMoKEProperty prop = null;
	SMoKEPropertyGroup propGroup = null;
	private final JButton btnDelete = new JButton("Delete");
	
	public PanelSmokeProperty(CallbackUser callbackUser, SMoKEPropertyGroup propGroup, SMoKEProperty prop)
	{
		this.callbackUser = callbackUser;
		this.propGroup = propGroup;
		this.setBorder(new LineBorder(new Color(0, 0, 0)));
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Fixed widths for the four cells in order: name, value, Delete, Edit; the trailing 0 and
		// Double.MIN_VALUE entries close the width and weight arrays.
		gridBagLayout.columnWidths = new int[] {318, 547, 65, 45, 0};
		gridBagLayout.rowHeights = new int[] {25, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		this.setLayout(gridBagLayout);
		
		JButton btnNewButton = new JButton("Edit");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editProperty();
			}
		});
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 13));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.weighty = 0.4;
		gbc_lblName.weightx = 0.4;
		gbc_lblName.insets = new Insets(0, 0, 0, 5);
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		this.add(lblName, gbc_lblName);
		lblValue.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 13));
		lblValue.setHorizontalAlignment(SwingConstants.LEFT);
		
		GridBagConstraints gbc_lblValue = new GridBagConstraints();
		gbc_lblValue.anchor = GridBagConstraints.WEST;
		gbc_lblValue.weighty = 0.4;
		gbc_lblValue.weightx = 0.4;
		gbc_lblValue.insets = new Insets(0, 0, 0, 5);
		gbc_lblValue.gridx = 1;
		gbc_lblValue.gridy = 0;
		this.add(lblValue, gbc_lblValue);
		GridBagConstraints gbc_btnDelete = new GridBagConstraints();
		gbc_btnDelete.fill = GridBagConstraints.BOTH;
		gbc_btnDelete.anchor = GridBagConstraints.NORTHWEST;
		gbc_btnDelete.insets = new Insets(0, 0, 0, 5);
		gbc_btnDelete.gridx = 2;
		gbc_btnDelete.gridy = 0;
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteProp();
			}
		});
		this.add(btnDelete, gbc_btnDelete);
		
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.anchor = GridBagConstraints.NORTHWEST;
		gbc_btnNewButton.weighty = 0.2;
		gbc_btnNewButton.weightx = 0.2;
		gbc_btnNewButton.fill = GridBagConstraints.BOTH;
		gbc_btnNewButton.gridx = 3;
		gbc_btnNewButton.gridy = 0;
		this.add(btnNewButton, gbc_btnNewButton);
		// Runs last so both labels already exist; prop must not be null because setProperty reads
		// its name and value straight away.
		setProperty(prop);
	}

	protected void deleteProp()
	{
		// Only an explicit Yes deletes; No or closing the dialog returns a different code and
		// leaves the property untouched.
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this property?", "Delete Property?", JOptionPane.YES_NO_OPTION);
		if(fb == JOptionPane.YES_OPTION)
		{
			// The group's in-memory collection is updated before the stored property is deleted.
			propGroup.removeProperty(prop);
			SMoKEProperties.deleteProperty(prop, false);
		}
	}
	
	protected void editProperty()
	{
		// The group name is passed along with the property being edited, and the result is read
		// back as soon as setVisible returns.
		DialogPropertyEditor d = new DialogPropertyEditor(callbackUser.getUserForDialog(), propGroup.getName(), prop);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		setProperty(d.getProperty());
	}

	private void setProperty(SMoKEProperty property)
	{
		// The field is replaced first because the labels below and both button handlers read prop,
		// not the parameter.
		this.prop = property;
		lblName.setText(prop.getName() + " = ");
		lblValue.setText(prop.getValueDisplayable());
		prop.getValueDisplayable();
	}
}
