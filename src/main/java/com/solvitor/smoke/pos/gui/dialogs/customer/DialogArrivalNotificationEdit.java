/*
 * Edits a customer account's arrival-notification flag and notes. The constructor calls buildGUI()
 * for the buttons, notes area and name label, then setupGUI() for the checkbox, title and size,
 * and copies the account's values into the controls. OK writes the controls back to the account
 * and persists it, and Cancel discards the account reference. Both only hide the dialog, so the
 * caller reads the outcome from getAccount().
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogArrivalNotificationEdit extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -1972407047491328060L;
	private static final Logger LOGGER = LogManager.getLogger();
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblName;
	private HBAccount account = null;
	/**
	 * Obtained when the dialog is constructed and used by every save from this dialog.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBCheckBox chckbxNotifyOnArrival = new HBCheckBox("Notify On Arrival");
	private JTextArea txtNotificationNotes = new JTextArea();
	
	/**
	 * Create the dialog.
	 */
	public DialogArrivalNotificationEdit(final HBUser user, final HBAccount account) {
		super(user);
		this.account = account;
		buildGUI();
		setupGUI();
	}
	
	private void buildGUI(){
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		HBButton okButton = new HBButton("OK");
		okButton.setBounds(200, 382, 176, 42);
		contentPanel.add(okButton);
		okButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAccount();
			}
		});
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);
		
		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.setBounds(200, 435, 176, 42);
		contentPanel.add(cancelButton);
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		cancelButton.setActionCommand("Cancel");
		
		// init fonts
		txtNotificationNotes.setWrapStyleWord(true);
		txtNotificationNotes.setLineWrap(true);
		txtNotificationNotes.setFont(new Font("Monospaced", Font.PLAIN, 15));
		
		lblName = new HBLabel();
		lblName.setBounds(74, 63, 276, 27);
		contentPanel.add(lblName);
		lblName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		HBLabel label_3 = new HBLabel("Notification Notes");
		label_3.setBounds(48, 162, 134, 17);
		contentPanel.add(label_3);
		label_3.setHorizontalAlignment(SwingConstants.LEFT);
	}

	private void setupGUI() {
		
		chckbxNotifyOnArrival.setBounds(43, 136, 226, 27);
		contentPanel.add(chckbxNotifyOnArrival);
		chckbxNotifyOnArrival.setSelected(false);
		// Disabled, so the user cannot change the flag here, and saveAccount() writes back the
		// value loaded from the account.
		chckbxNotifyOnArrival.setEnabled(false);
		
		JScrollPane scrollPane_4 = new JScrollPane();
		scrollPane_4.setBounds(48, 180, 312, 162);
		contentPanel.add(scrollPane_4);
		
		scrollPane_4.setViewportView(txtNotificationNotes);
		String title = "New Account";
		// The title shows "New Account" when no account is given, otherwise the account's name
		// with its id, e.g. "Jane Doe [AID:42]".
		if(account!=null)
			title = account.toString()+" [AID:"+account.getId()+"]";
		setTitle(title);
		setBounds(0, 0, 410, 543);
		
		if (null != account) {
			setAccount(account);
		}
	}
	
	protected void exit() {
		// Clearing the reference makes getAccount() return null after Cancel, while after OK it
		// returns the updated account.
		account = null;
		this.setVisible(false);
	}

	private void setAccount(HBAccount a) {
		
		lblName.setText(a.toString());
		
		// Runs only from setupGUI() when an account is present, after both controls exist.
		chckbxNotifyOnArrival.setSelected(a.notifyOnArrival());
		txtNotificationNotes.setText(a.getNotifyOnArrivalNotes());
	}

	private void saveAccount() {
		if(account !=null){
			boolean notifyOnArrival = chckbxNotifyOnArrival.isSelected();
			// Surrounding whitespace is trimmed, so notes made only of blanks are stored as "".
			String notifyOnArrivalNotes = txtNotificationNotes.getText().trim();
			
			account.setNotifyOnArrival(notifyOnArrival);
			
			account.setNotifyOnArrivalNotes(notifyOnArrivalNotes);
			account.updateOrInsert(db);
		}
		
		// Hides even with no account, so OK then behaves like closing without saving.
		this.setVisible(false);
	}

	public HBAccount getAccount(){
		return this.account;
	}

}
