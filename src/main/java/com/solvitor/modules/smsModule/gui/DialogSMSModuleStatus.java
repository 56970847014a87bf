/*
 * Shows a status dialog with three rows (store/module, sending messages, sending campaigns), each
 * made of a read-only text field, a button and a message label. buildGUI places every component at
 * a fixed position and wires the listeners. When a user is given, setupGUI then fills each row
 * from the SMSButtonVariables that SMSReady supplies. Each row's button calls its own handler, and
 * each handler at present only shows an information message. The Close button closes the dialog.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSButtonVariables;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class DialogSMSModuleStatus extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 2760303828599323871L;

	/**
	 * Opens the dialog on its own, using the user that SystemAccess returns, so the layout can be
	 * viewed outside the application.
	 */
	public static void main( String...args ) {
		DialogSMSModuleStatus d = new DialogSMSModuleStatus(SystemAccess.getKosta());
		d.setVisible(true);
	}
	
	/**
	 * The three row buttons and three labels below start with fixed placeholder text. setupGUI
	 * replaces that text only when the constructor receives a non-null user.
	 */
	private HBButton btnClose = new HBButton("Close");
	
	private HBButton btnModuleStatus = new HBButton("Status");
	private HBButton btnSendingMessages = new HBButton("Status");
	private HBButton btnSendingCampaigns = new HBButton("Status");
	
	/**
	 * These fields are display-only. buildGUI disables them and makes them non-editable, so only
	 * setupGUI writes to them.
	 */
	private HBTextField txtModuleStatus = new HBTextField("Module Status",false,(Integer) null,(Integer) null,false,false);
	private HBTextField txtSendingMessages = new HBTextField("Sending Messages Status",false,(Integer) null,(Integer) null,false,false);
	private HBTextField txtSendingCampaigns = new HBTextField("Sending Campaigns Status",false,(Integer) null,(Integer) null,false,false);
	
	private HBLabel lblModuleStatus = new HBLabel(true,true,"SMS Module<br>Initialized");
	private HBLabel lblSendingMessages = new HBLabel(true,true,"SMS Module<br>Initialized");
	private HBLabel lblSendingCampaigns = new HBLabel(true,true,"SMS Module<br>Initialized");
	
	public DialogSMSModuleStatus(HBUser user) {
		super(user);
		this.buildGUI();
		// With a null user the rows keep their placeholder captions, "Status" and "SMS
		// Module<br>Initialized", because setupGUI is skipped.
		if (user != null) {
			this.setupGUI();
		}
	}
	
	private void setupGUI() {
		// All three rows follow the same five steps: button caption, button colour, action
		// command, active-state text in the field, and the explanatory message in the label.
		SMSButtonVariables module = SMSReady.getModuleStatusButtonVariables();
		btnModuleStatus.setText(module.getButtonText());
		btnModuleStatus.setPrimaryColor(module.getButtonColorOn());
		// The action command is stored on the button, but the listeners added in buildGUI call
		// fixed methods and do not read it.
		btnModuleStatus.setActionCommand(module.getButtonActionCommand());
		// SMSReady.convert turns the row's isActive boolean into the text the field displays.
		txtModuleStatus.setText(SMSReady.convert(module.isActive()));
		lblModuleStatus.setText(true,module.getMessage());
		
		SMSButtonVariables sendingMessages = SMSReady.getSendingMessagesButtonVariables();
		btnSendingMessages.setText(sendingMessages.getButtonText());
		btnSendingMessages.setPrimaryColor(sendingMessages.getButtonColorOn());
		btnSendingMessages.setActionCommand(sendingMessages.getButtonActionCommand());
		txtSendingMessages.setText(SMSReady.convert(sendingMessages.isActive()));
		lblSendingMessages.setText(true,sendingMessages.getMessage());
		
		SMSButtonVariables sendingCampaigns = SMSReady.getSendingCampaignsButtonVariables();
		btnSendingCampaigns.setText(sendingCampaigns.getButtonText());
		btnSendingCampaigns.setPrimaryColor(sendingCampaigns.getButtonColorOn());
		btnSendingCampaigns.setActionCommand(sendingCampaigns.getButtonActionCommand());
		txtSendingCampaigns.setText(SMSReady.convert(sendingCampaigns.isActive()));
		lblSendingCampaigns.setText(true,sendingCampaigns.getMessage());
	}
	
	private void buildGUI() {
		this.setTitle("SMS Status");
		// The content pane uses a null layout, so every component added below must be given
		// explicit bounds or it will not appear sized correctly.
		this.setBounds(0, 0, 1656, 561);
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		this.setContentPane(contentPane);

		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// The Close button runs from x=22 across 1595 pixels to x=1617. That is the same right
		// edge as the header and the message labels.
		btnClose.setBounds(22, 417, 1595, 81);
		contentPane.add(btnClose);
		
		HBLabel lblStoreName_1 = new HBLabel(true,"<center>SMS MODULE STATUS");
		lblStoreName_1.setFontSize(50);
		lblStoreName_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblStoreName_1.setBounds(33, 11, 1584, 101);
		contentPane.add(lblStoreName_1);
		
		// Rows sit at y=123, 221 and 319, each 87 pixels high with an 11-pixel gap
		// (123+87+11=221). Changing one row's y means shifting every component in that row.
		HBLabel lblSubAccountLabel_1_2 = new HBLabel(true,true,"Store<br>Status");
		lblSubAccountLabel_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSubAccountLabel_1_2.setBounds(22, 123, 108, 87);
		contentPane.add(lblSubAccountLabel_1_2);
		
		// Each row has four columns: caption at x=22 (108 wide), text field at x=140 (196 wide),
		// button at x=346 (269 wide), and message label at x=625 (992 wide, ending at 1617).
		txtModuleStatus.setHorizontalAlignment(SwingConstants.CENTER);
		txtModuleStatus.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtModuleStatus.setEnabled(false);
		txtModuleStatus.setEditable(false);
		txtModuleStatus.setBounds(140, 123, 196, 87);
		contentPane.add(txtModuleStatus);
		
		txtSendingMessages.setHorizontalAlignment(SwingConstants.CENTER);
		txtSendingMessages.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtSendingMessages.setEnabled(false);
		txtSendingMessages.setEditable(false);
		txtSendingMessages.setBounds(140, 221, 196, 87);
		contentPane.add(txtSendingMessages);
		
		txtSendingCampaigns.setHorizontalAlignment(SwingConstants.CENTER);
		txtSendingCampaigns.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtSendingCampaigns.setEnabled(false);
		txtSendingCampaigns.setEditable(false);
		txtSendingCampaigns.setBounds(140, 319, 196, 87);
		contentPane.add(txtSendingCampaigns);
		
		HBLabel lblSubAccountLabel_1_2_1 = new HBLabel(true,true,"Sending<br>Messages");
		lblSubAccountLabel_1_2_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSubAccountLabel_1_2_1.setBounds(22, 221, 108, 87);
		contentPane.add(lblSubAccountLabel_1_2_1);
		
		HBLabel lblSubAccountLabel_1_2_2 = new HBLabel(true,true,"Sending<br>Campaigns");
		lblSubAccountLabel_1_2_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSubAccountLabel_1_2_2.setBounds(22, 319, 108, 87);
		contentPane.add(lblSubAccountLabel_1_2_2);
		
		btnModuleStatus.setBounds(346, 123, 269, 87);
		contentPane.add(btnModuleStatus);
		
		btnSendingMessages.setBounds(346, 221, 269, 87);
		contentPane.add(btnSendingMessages);
		
		btnSendingCampaigns.setBounds(346, 319, 269, 87);
		contentPane.add(btnSendingCampaigns);
		
		lblModuleStatus.setBounds(625, 123, 992, 87);
		contentPane.add(lblModuleStatus);
		
		lblSendingMessages.setBounds(625, 221, 992, 87);
		contentPane.add(lblSendingMessages);
		
		lblSendingCampaigns.setBounds(625, 319, 992, 87);
		contentPane.add(lblSendingCampaigns);
		
		// Each row's button has a dedicated handler method, so replacing a handler changes the
		// behaviour of that row only.
		btnSendingCampaigns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendingCampaigns();
			}
		});

		btnSendingMessages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendingMessages();
			}
		});

		btnModuleStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				storeStatus();
			}
		});

		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// The header colour is set after all components are added. It affects only the title
		// label.
		lblStoreName_1.setFontColorToRed();
	}

	/**
	 * Shows only a "Coming Soon..." information message and changes no state. The other two row
	 * handlers below behave the same way.
	 */
	protected void sendingCampaigns() {
		Utils.showMessageInformation("Coming Soon...");
	}

	protected void sendingMessages() {
		Utils.showMessageInformation("Coming Soon...");
	}

	protected void storeStatus() {
		Utils.showMessageInformation("Coming Soon...");
	}
}
