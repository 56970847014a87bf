/*
 * Lets the user pick a log4j level from a combo box and stores it as the "logging" property. The
 * constructor lays out the widgets and then calls load(). load() preselects the stored level, or
 * stores ERROR through save(null) when the property is missing. Save goes through
 * getValueAndSave(), which parses the chosen name into a Level and hands it to save(). save()
 * writes the property, calls SmokeUtils.updateLogging() and hides the dialog, while Cancel only
 * calls close().
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSetupLogging extends SMoKEDialogWithEscape {
	private final static Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 8066533870217547307L;
	private final JPanel contentPanel = new JPanel();
	private JComboBox<String> cboLogging = new JComboBox<String>();
	private JButton btnSave;

	public DialogSetupLogging(HBUser user) {
		super(user);
		setTitle("Logging");
		setBounds(100, 100, 407, 173);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(108, 60, 136, 74);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		btnSave = new JButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getValueAndSave();
			}
		});
		btnSave.setActionCommand("OK");
		btnSave.setBounds(254, 60, 136, 74);
		contentPanel.add(btnSave);

		cboLogging.setBounds(108, 11, 282, 38);
		contentPanel.add(cboLogging);
		cboLogging.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// The entries match log4j level names, so the property text that save() writes with
		// Level.name() can select its entry directly in load().
		cboLogging.setModel(new DefaultComboBoxModel<String>(new String[] { "ALL", "DEBUG", "INFO", "WARN", "ERROR",
				"TRACE", "FATAL", Level.OFF.name() }));

		JLabel lblLoggingLevel = new JLabel("Logging Level:");
		lblLoggingLevel.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblLoggingLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLoggingLevel.setBounds(10, 11, 88, 20);
		contentPanel.add(lblLoggingLevel);

		load();
	}

	/**
	 * For example, choosing "WARN" passes that string to SmokeUtils.parseLevel, and the Level it
	 * returns goes to save(), which stores that Level's name.
	 */
	protected void getValueAndSave() {
		String logging = (String) cboLogging.getSelectedItem();
		Level level = SmokeUtils.parseLevel(logging);
		save(level);
	}

	private void load() {
		try {
			SMoKEProperty p = SMoKEProperties.getProperty("logging");
			String logging = p.getValue();
			// If the stored text matches no entry, this non-editable combo keeps its current
			// selection, which is the model's first entry, ALL.
			cboLogging.setSelectedItem(logging);
			LOGGER.fatal(cboLogging.getSelectedItem());
		} catch (ExceptionPropertyMissing ex) {
			save(null);
		}
	}

	protected void save(Level level) {
		// A null level, which load() passes when no property exists yet, falls back to ERROR, so
		// the property is written with a real level name.
		if (level == null) {
			level = Level.ERROR;
		}
		SMoKEProperties.setValue("logging", level.name());
		SmokeUtils.updateLogging();
		setVisible(false);
	}

}
