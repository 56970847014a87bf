/*
 * Lets the user pick one access level from a combo box filled with the system's configured levels,
 * where the -1 level is listed only for the system owner. OK stores the chosen level and hides the
 * dialog, while Cancel clears it; callers read getSelectedAccessLevel afterwards, where null means
 * no level was chosen.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class DialogAccessLevelSelector extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -3765131454344273255L;
	/**
	 * Stays null until ok succeeds and is reset to null by cancel.
	 */
	private AccessLevel selectedAccessLevel=null;

	private HBPanel contentPane;
	private JComboBox<AccessLevel> comboBox = new JComboBox<>();
	private HBButton btnNewButton;
	private HBLabel lblNewLabel;
	
	/**
	 * Create the dialog.
	 */
	public DialogAccessLevelSelector(HBUser user) {
		super(user);
		setTitle("Select an Access Level");
		setBounds(100, 100, 755, 214);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		btnNewButton = new HBButton("OK");
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		btnNewButton.setBounds(489, 110, 242, 54);
		contentPane.add(btnNewButton);
		
		
		comboBox.setFont(new Font("Tahoma", Font.PLAIN, 30));
		comboBox.setBounds(20, 45, 711, 54);
		contentPane.add(comboBox);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnCancel.setBounds(237, 110, 242, 54);
		contentPane.add(btnCancel);
		
		lblNewLabel = new HBLabel("Select an Access Level?");
		lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblNewLabel.setBounds(20, 11, 711, 34);
		contentPane.add(lblNewLabel);
		
		// Items keep the iteration order of the map's values; every level other than -1 is offered
		// to any user.
		for(AccessLevel al:SystemAccess.getAccessLevels().values()) {
			if(-1==al.getId()) {
				//the -1 level is only offered to the system owner
				if(SystemAccess.getOwner().getId().equals(user.getId())) comboBox.addItem(al);
			}else {
				comboBox.addItem(al);
			}
		}
		
		// Preselects the first level so OK works without touching the combo box; with no levels
		// the index stays -1 and ok refuses.
		if(comboBox.getItemCount()>0) {
			comboBox.setSelectedIndex(0);
		}
	}

	protected void cancel() {
		selectedAccessLevel=null;
		setVisible(false);
	}

	protected void ok() {
		
		// An index below 0 means nothing is selected, for example when the list is empty; the
		// dialog stays open after the message.
		if(comboBox.getSelectedIndex()<0) {
			JOptionPane.showMessageDialog(this,"Must select an access level.");
		}else {
			selectedAccessLevel=(AccessLevel) comboBox.getSelectedItem();			
			setVisible(false);
		}
	}
	
	public AccessLevel getSelectedAccessLevel() {
		return selectedAccessLevel;
	}
}
