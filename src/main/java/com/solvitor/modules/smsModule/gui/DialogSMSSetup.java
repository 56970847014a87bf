/*
 * Offers SMS setup actions: editing the welcome message, editing a menu option for the MENU or
 * ADMIN menu, opening the campaign registry, and sending a legacy notification. The constructor
 * builds the buttons first. Only when a user is present does it call load and then enable the
 * legacy button, which happens only if the campaign has not been sent and is allowed. Construction
 * can throw ExceptionSolvitorBAEModuleOutage, which load declares.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class DialogSMSSetup extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 855581134827775954L;
	private HBPanel contentPane;
	/**
	 * Kept as a field so the constructor can enable or disable it after the legacy checks.
	 */
	private HBButton btnSendLegacyNotification = new HBButton("Send Legacy Notification");
	
	public DialogSMSSetup(HBUser user) throws ExceptionSolvitorBAEModuleOutage {
		super(user);
		this.buildGUI();
		if (user != null) {
			this.load();
			boolean legacySent = SMSModule.legacyNotificationCampaign_hasBeenSent();
			boolean legacyAllowed = SMSModule.legacyNotificationCampaign_isAllowed();
			// The button is enabled only when both checks agree: not yet sent and currently
			// allowed. With a null user it keeps its default enabled state.
			btnSendLegacyNotification.setEnabled(!legacySent && legacyAllowed);
		}
	}

	private void buildGUI() {
		this.setTitle("SMS Module Setup");
		this.setBounds(100, 100, 587, 460);
		contentPane = new HBPanel(new Object());
		this.setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(25, 312, 518, 80);
		contentPane.add(btnClose);
		
		HBButton button_2 = new HBButton("Setup<br>Welcome Message");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupWelcomeMessage();
			}
		});
		button_2.setBounds(289, 29, 254, 80);
		contentPane.add(button_2);
		
		HBButton btnCampaigns_1 = new HBButton("SMS Campaign<br>Registry");
		btnCampaigns_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Delegates to MiscFunctions with this dialog's user, so the registry opens under
				// the same user.
				MiscFunctions.smsCampaignRegistry(user);
			}
		});
		btnCampaigns_1.setBounds(25, 174, 254, 80);
		contentPane.add(btnCampaigns_1);
		
		btnSendLegacyNotification.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clicking sends the legacy notification for this user. The enabled state set in
				// the constructor is the only guard on this button.
				SMSReady.notifyLegacyCustomers(user);
			}
		});

		btnSendLegacyNotification.setBounds(289, 174, 254, 80);
		contentPane.add(btnSendLegacyNotification);
    
    HBButton button_2_1 = new HBButton("Setup<br>Menu Option");
    button_2_1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setupMenuOption();
        }
    });
  button_2_1.setBounds(25, 29, 254, 80);
    contentPane.add(button_2_1);
	}
	protected void setupMenuOption() {
            ArrayList<String> menus = new ArrayList<>();
            menus.add("MENU");
            menus.add("ADMIN");
            // The returned index selects from menus, so index 0 is "MENU" and 1 is "ADMIN". The
            // last argument is passed as 0.
            int selection = Utils.getUserResponseCustom(this,
                    "?",
                "Which menu do you want to update?",
                menus,
                0);
            try {
                // A returned index outside 0 to 1 makes get throw. The empty catch then leaves the
                // dialog without opening an editor.
                String menu = menus.get(selection);
                if(menu!=null){
                DialogSMSSetupMenuOption d = new DialogSMSSetupMenuOption(user, menu);
                d.setLocationRelativeTo(this);
                d.setVisible(true);
                }
            } catch (Exception e) {
            }

            
        }
	/**
	 * Opens the welcome message editor, positioned over this dialog, for the same user.
	 */
	protected void setupWelcomeMessage() {
		DialogSMSWelcomeMessageEditor d = new DialogSMSWelcomeMessageEditor(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Switches to the wait cursor and straight back to the default. Its declared outage exception
	 * is why the constructor declares it too.
	 */
	private void load() throws ExceptionSolvitorBAEModuleOutage {
		Utils.setWaitCursor(this);
		Utils.setDefaultCursor(this);
	}
}
