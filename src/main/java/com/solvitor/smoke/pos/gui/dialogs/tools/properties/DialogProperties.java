/*
 * Shows every property group from SMoKEProperties as its own PanelSmokePropertyGroup, stacked one
 * per row in a scrolling panel. Closing the window asks whether to save. Yes saves all properties
 * and disposes the dialog, No disposes it without saving, and Cancel leaves it open. The static
 * getGroups builds a fixed set of sample groups and does not affect what the dialog shows.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.properties;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.properties.SMoKEPropertyGroup;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This is the DialogProperties to select the properties to set up...
 */
public class DialogProperties extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -8624655245430454018L;

	public DialogProperties(HBUser user) {
		super(user);

		this.setTitle("System Properties");

		setBounds(100, 100, 1380, 889);

		// The single weighted cell lets the scroll pane fill the whole dialog.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 561, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 843, 0 };
		gbl_contentPanel.rowHeights = new int[] { 477, 50, 0 };
		gbl_contentPanel.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_contentPanel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };

		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		getContentPane().add(scrollPane, gbc_scrollPane);

		JPanel panel = new JPanel();
		scrollPane.setViewportView(panel);
		panel.setLayout(new GridBagLayout());
		// The wide scrollbar and 16-pixel unit increment make touch dragging and wheel scrolling
		// easier.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);

		// One constraints object is reused for every group and only gridy changes. GridBagLayout
		// copies the constraints when each component is added, so reusing it is allowed.
		GridBagConstraints gbc_pgPanel = new GridBagConstraints();
		gbc_pgPanel.weighty = 0;
		gbc_pgPanel.weightx = 1;
		gbc_pgPanel.anchor = GridBagConstraints.NORTHWEST;
		gbc_pgPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_pgPanel.insets = new Insets(5, 5, 5, 5);
		gbc_pgPanel.gridx = 0;

		int row = 0;
		Collection<SMoKEPropertyGroup> groups = SMoKEProperties.getPropertyGroups();
		// Rows follow the iteration order of getPropertyGroups.
		for (SMoKEPropertyGroup group : groups) {
			PanelSmokePropertyGroup p = new PanelSmokePropertyGroup(this, group);
			gbc_pgPanel.gridy = row++;
			panel.add(p, gbc_pgPanel);
		}

		// Routes every window close through the save prompt.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				save();
			}
		});

	}

	protected void save() {
		int fb = JOptionPane.showConfirmDialog(this, "Do you want to save your changes?", "Save?",
				JOptionPane.YES_NO_CANCEL_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			SMoKEProperties.saveAll();
		}
		// Cancel, or dismissing the prompt, matches neither option, so dispose is not called.
		if (fb == JOptionPane.YES_OPTION || fb == JOptionPane.NO_OPTION) {
			this.dispose();
		}

	}

	/**
	 * Builds ten groups, "Group 1" to "Group 10", sharing one notes text. Each property is active
	 * with value "val" and display order 0. Entries are keyed by group name in insertion order.
	 */
	public static LinkedHashMap<String, SMoKEPropertyGroup> getGroups() {
		LinkedHashMap<String, SMoKEPropertyGroup> groups = new LinkedHashMap<String, SMoKEPropertyGroup>();

		String notes = "This is a description for a property group. You can put tons and tons of words in here. I don't understand why there is so much space underneath it though. Probably because I hate GridBagLayout and can't figure it out completely. What the fuck.";

		int pmax = 0;
		for (int i = 1; i <= 10; i++) {
			SMoKEPropertyGroup g1 = new SMoKEPropertyGroup("Group " + i, notes, 0, true);

			// Property counts: group 2 gets 1, group 3 gets 3, group 4 gets 4, and every other
			// group gets 15.
			if (i == 2)
				pmax = 1;
			else if (i == 3)
				pmax = 3;
			else if (i == 4)
				pmax = 4;
			else
				pmax = 15;

			for (int p = 1; p <= pmax; p++) {
				g1.addProperties(new SMoKEProperty(g1.getName(), p + " prop", "val",
						"notefsdafdsaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaas",
						0, true));
			}
			groups.put(g1.getName(), g1);
		}

		return groups;
	}

}
