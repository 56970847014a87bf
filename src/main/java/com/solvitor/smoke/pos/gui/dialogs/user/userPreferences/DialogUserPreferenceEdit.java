/*
 * Edits the value of one user preference through a combo box of allowed values. The constructor
 * first builds the components, then fills the combo box from the factory defaults for the
 * preference's system name. It then shows the name and description and selects the current value.
 * Selection must run last because it searches the items already in the combo box. Save stores the
 * chosen value, first creating a user-owned preference when the preference has no user id. It then
 * adds the preference to the viewed user and hides the dialog, and getUserPreference returns the
 * stored object.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.userPreferences;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.UserPreferenceFactory;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogUserPreferenceEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 1063562865948179301L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Replaced in savePreference when a user-owned copy has to be created.
	 */
	private UserPreference userPreference = null;
	private HBPanel contentPane;
	private HBButton btnClose;
	private HBLabel lblPreferenceDescription = new HBLabel(true, "Preference Description:");
	private HBLabel lblUserPreferences = new HBLabel(true, "User Preference<br><Preference Name>");;
	private JComboBox<String> cboValue = new JComboBox<String>();
	private HBButton btnSave = new HBButton("Save");
	/**
	 * The user whose preference is being edited, which is separate from the user passed to super.
	 */
	private HBUser userViewing = null;
	/**
	 * Create the dialog.
	 */
	public DialogUserPreferenceEdit(HBUser user, HBUser userViewing, UserPreference userPreference) {
		super(user);
		this.userViewing = userViewing;
		this.userPreference = userPreference;
		buildGUI();
		setupGUI();
		loadPreference();
	}

	private void setupGUI() {
		// The factory entry's type decides which values are offered: 7 gives true/false, 1 gives
		// the listed possible values, and 2 gives an integer range. For any other type, or when
		// there is no factory entry, the combo box shows a message, is disabled, and Save is
		// hidden.
		UserPreference upFromFactory = UserPreferenceFactory.getPreference(userPreference.getSystemName());
		
		cboValue.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboValue.removeAllItems();
		if (upFromFactory != null) {
			if (upFromFactory.getType().equals(7)) {
				cboValue.addItem("true");
				cboValue.addItem("false");
			} else if (upFromFactory.getType().equals(1)) {
				for (String s : upFromFactory.getPossibleValues()) {
					cboValue.addItem(s);
				}
			} else if (upFromFactory.getType().equals(2)) {
				// possible values hold the minimum first, then the maximum
				LinkedHashSet<String> poss = upFromFactory.getPossibleValues();
				if (poss.size() == 2) {
					// Defaults apply when a bound fails to parse: min 0, max Integer.MAX_VALUE. A
					// bad max falls back to the minimum, so only that one value is offered.
					Integer min = 0, max = Integer.MAX_VALUE;
					// Counts position in the set: the first entry is parsed as the minimum, and
					// the continue skips the maximum parse for it. With exactly two entries, the
					// maximum branch runs once.
					int index = 1;
					for (String p : poss) {
						if (index == 1) {
							try {
								min = Integer.parseInt(p);
							} catch (NumberFormatException ex) {
								LOGGER.error("Unable to parse minimum value for User Preference. System Name:" + upFromFactory.getSystemName());
							}
							index++;
							continue;
						}
						try {
							max = Integer.parseInt(p);
						} catch (NumberFormatException ex) {
							max = min;
							LOGGER.error("Unable to parse minimum value for User Preference. System Name:" + upFromFactory.getSystemName());
						}
					}
					// The range is inclusive; min "5" and max "10" give six items, "5" to "10". If
					// min is greater than max, no items are added, and Save then asks the user to
					// select an item.
					for (int i = min; i <= max; i++) 
						cboValue.addItem(String.valueOf(i));
				} else {
					cboValue.addItem("CONTACT SUPPORT! ERR: UP-624");
					cboValue.setEnabled(false);		
					btnSave.setVisible(false);
				}
			} else {
				cboValue.addItem("CONTACT SUPPORT! ERR: UP-613");
				cboValue.setEnabled(false);		
				btnSave.setVisible(false);
			}
		} else {
			cboValue.addItem("DEFAULTS NOT FOUND");
			cboValue.setEnabled(false);		
			btnSave.setVisible(false);
		}
	}

	private void buildGUI() {
		setTitle("User Preferences");
		setBounds(0, 0, 524, 589);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(20, 430, 231, 108);
		contentPane.add(btnClose);
		JMenuItem menuToggle = new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
		menuToggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.info(((JMenuItem)e.getSource()).getX() + " " + ((JMenuItem)e.getSource()).getY());
			}
		});


		lblUserPreferences.setHorizontalAlignment(SwingConstants.CENTER);
		lblUserPreferences.setFontSize(20);
		lblUserPreferences.setVerticalAlignment(SwingConstants.TOP);
		lblUserPreferences.setBounds(20, 11, 473, 61);
		contentPane.add(lblUserPreferences);

		lblPreferenceDescription.setVerticalAlignment(SwingConstants.TOP);
		lblPreferenceDescription.setFontSize(20);
		lblPreferenceDescription.setBounds(20, 155, 473, 264);
		contentPane.add(lblPreferenceDescription);
		cboValue.setBounds(20, 83, 473, 61);
		contentPane.add(cboValue);

		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				savePreference();
			}
		});
		btnSave.setBounds(264, 430, 231, 108);
		contentPane.add(btnSave);
	}

	protected void savePreference() {
		// The index is -1 when nothing is selected, for example when the range produced no items.
		if (cboValue.getSelectedIndex() > -1) {
			// A null user id means the preference is not yet owned by a user. The factory builds
			// one for userViewing so the write goes to that user.
			if (userPreference.getUserId() == null) {
				userPreference = UserPreferenceFactory.createUserPreference(userPreference, userViewing);
			} 
			userPreference.setValue(cboValue.getItemAt(cboValue.getSelectedIndex()));
			userPreference.updateOrInsert(SmokeUtils.getDB());
			userViewing.addPreference(userPreference);
			// The dialog is hidden rather than closed, and the caller can still read the saved
			// preference through getUserPreference.
			this.setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "Select an item.");
		}
	}
	
	public UserPreference getUserPreference() {
		return userPreference;
	}

	private void loadPreference() {
		// The labels use HTML markup so the name and description appear on separate lines.
		lblUserPreferences.setText("<center>User Preference<br>" + userPreference.getName());
		lblPreferenceDescription.setText("Preference Description:<br>"+userPreference.getDescription());
		Integer indexToSelect = null;
		// Matches the stored value against each item by string equality, and the last match wins.
		// For example, value "3" among items "1" to "5" selects index 2. With no match, index 0 is
		// chosen if there are any items.
		for (int i = 0; i < cboValue.getItemCount(); i++) {
			if (cboValue.getItemAt(i).equals(userPreference.getValue()))
				indexToSelect = i;
		}
		if (indexToSelect != null)
			cboValue.setSelectedIndex(indexToSelect);
		else if (cboValue.getItemCount() > 0)
			cboValue.setSelectedIndex(0);
		LOGGER.info(Integer.valueOf(cboValue.getSelectedIndex()));
	}
}
