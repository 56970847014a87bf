/*
 * Builds the panel for one property group: a box titled with the group's name, its notes in a
 * read-only wrapping text area, an Edit Group button, an Add New Property button and a stack of
 * PanelSmokeProperty rows, one per property. The rows are created once in the constructor, in the
 * iteration order of getProperties().values(). Both buttons open editor dialogs with the user from
 * callbackUser and read their result once setVisible returns. setPropertyGroup stores the group
 * and refreshes the title and notes, both at construction and after Edit Group.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.properties;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.properties.SMoKEPropertyGroup;
import com.solvitor.smoke.pos.data.callbacks.CallbackUser;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class PanelSmokePropertyGroup extends JPanel {
	private static final long serialVersionUID = 913489241971696431L;
	/**
	 * Set only by setPropertyGroup, at the end of the constructor; the button handlers read it, so
	 * they rely on that call having run.
	 */
	private SMoKEPropertyGroup propGroup = null;
	private JTextArea txtNotes = new JTextArea();
	private CallbackUser callbackUser = null;
	
	public PanelSmokePropertyGroup(CallbackUser callbackUser, SMoKEPropertyGroup propertyGroup)
	{
		this.callbackUser = callbackUser;
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 holds the notes and the property rows and takes all spare width (weight 1.0);
		// column 1 holds the two buttons.
		gridBagLayout.columnWidths = new int[] {1133, 0, 0};
		gridBagLayout.rowHeights = new int[] {20, 32, 0};
		gridBagLayout.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		this.setLayout(gridBagLayout);
		// Placeholder border with an empty title; setPropertyGroup swaps in one carrying the group
		// name.
		this.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		txtNotes.setLineWrap(true);
		txtNotes.setEditable(false);
		GridBagConstraints gbc_textArea = new GridBagConstraints();
		gbc_textArea.fill = GridBagConstraints.HORIZONTAL;
		gbc_textArea.anchor = GridBagConstraints.NORTHWEST;
		gbc_textArea.insets = new Insets(5, 5, 5, 5);
		gbc_textArea.gridx = 0;
		gbc_textArea.gridy = 0;
		this.add(txtNotes, gbc_textArea);
		JButton btnNewButton = new JButton("Edit Group");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edit();
			}
		});
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.anchor = GridBagConstraints.NORTH;
		gbc_btnNewButton.insets = new Insets(5, 5, 5, 0);
		gbc_btnNewButton.gridx = 1;
		gbc_btnNewButton.gridy = 0;
		this.add(btnNewButton, gbc_btnNewButton);
		JPanel panelForProperties = new JPanel();
		GridBagConstraints gbc_panelForProperties = new GridBagConstraints();
		gbc_panelForProperties.insets = new Insets(0, 0, 0, 5);
		gbc_panelForProperties.fill = GridBagConstraints.BOTH;
		gbc_panelForProperties.anchor = GridBagConstraints.NORTHWEST;
		gbc_panelForProperties.weighty = 1.0;
		gbc_panelForProperties.weightx = 1.0;
		gbc_panelForProperties.gridx = 0;
		gbc_panelForProperties.gridy = 1;
		this.add(panelForProperties, gbc_panelForProperties);
		GridBagLayout gbl_panelForProperties = new GridBagLayout();
		gbl_panelForProperties.columnWidths = new int[]{0, 0};
		gbl_panelForProperties.rowHeights = new int[]{0, 0};
		gbl_panelForProperties.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelForProperties.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelForProperties.setLayout(gbl_panelForProperties);
		
		JButton btnaddNewproperty = new JButton("Add New Property");
		btnaddNewproperty.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNewProperty();
			}
		});
		GridBagConstraints gbc_btnaddNewproperty = new GridBagConstraints();
		gbc_btnaddNewproperty.anchor = GridBagConstraints.NORTH;
		gbc_btnaddNewproperty.gridx = 1;
		gbc_btnaddNewproperty.gridy = 1;
		this.add(btnaddNewproperty, gbc_btnaddNewproperty);
		
		// One constraints object serves every row; reusing it works because GridBagLayout keeps
		// its own copy at each add, so only gridy has to change per row.
		GridBagConstraints gbc_panelProperty = new GridBagConstraints();
		gbc_panelProperty.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelProperty.anchor = GridBagConstraints.NORTHWEST;
		gbc_panelProperty.gridx = 0;
		gbc_panelProperty.insets = new Insets(0, 5, 5, 5);
		// Row counter: the first property goes in row 0, the second in row 1, and so on, stacking
		// the rows top to bottom.
		int y = 0;
		// Iterates the constructor argument because the propGroup field is not set until
		// setPropertyGroup below.
		for(SMoKEProperty p : propertyGroup.getProperties().values())
		{
			PanelSmokeProperty panelPropery = new PanelSmokeProperty(this.callbackUser, propertyGroup, p);
			gbc_panelProperty.gridy = y++;
			panelForProperties.add(panelPropery, gbc_panelProperty);
		}
		
		setPropertyGroup(propertyGroup);
	}

	protected void addNewProperty()
	{
		// A null property is passed, so the editor starts with no existing property to change.
		DialogPropertyEditor d = new DialogPropertyEditor(callbackUser.getUserForDialog(), propGroup.getName(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		SMoKEProperty prop = d.getProperty();
		// A null result leaves the group and the stored properties unchanged; otherwise the
		// property is added to the group in memory first, then written through
		// updateOrInsertProperty.
		if(prop != null)
		{
			propGroup.addProperties(prop);
			SMoKEProperties.updateOrInsertProperty(prop, false);
		}
	}

	protected void setPropertyGroup(SMoKEPropertyGroup propertyGroup)
	{
		this.propGroup = propertyGroup;
		// A new TitledBorder replaces the old one on each call, so the cast on the next line
		// always sees a TitledBorder.
		this.setBorder(new TitledBorder(null, propGroup.getName(), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		((TitledBorder)this.getBorder()).setTitleFont(new Font("Arial", Font.BOLD, 18));
		this.txtNotes.setText(propertyGroup.getNotes());
	}
	
	protected void edit()
	{
		DialogPropertyGroupEditor d = new DialogPropertyGroupEditor(callbackUser.getUserForDialog(), propGroup);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The group the dialog hands back becomes propGroup, and its name and notes replace the
		// shown title and text.
		setPropertyGroup(d.getPropertyGroup());
	}
}
