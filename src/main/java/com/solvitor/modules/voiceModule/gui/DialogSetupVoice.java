/*
 * Shows and manages the voice-calling account setup in a Swing dialog, with read-only fields for
 * account name, SID, auth token, service SID, phone number and reply URL. The constructor lays out
 * the widgets, then for a non-null user hides developer-only controls and calls load, which
 * initialises TW_VoiceModule, fetches the account and service, and paints the fields green when
 * both exist or red when either is missing. Button handlers open helper dialogs (number purchase,
 * call forwarding) or create a sub-account, and then call load or loadVoiceNumber again so the
 * fields show the module's new state.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.twilio.rest.api.v2010.Account;
import com.twilio.rest.messaging.v1.Service;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * The dialog keeps no voice data of its own; every value it shows comes from the static
 * TW_VoiceModule after init has run.
 */
public class DialogSetupVoice extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -7355436830142367470L;

	public static final String urlAPIAccount = "https://www.twilio.com/docs/iam/api/account";
	public static final String urlAPISubAccount = "https://www.twilio.com/docs/iam/api/subaccounts";
	public static final String urlAPIServices = "https://www.twilio.com/docs/sms/services";
	
	private HBPanel contentPane;
	private HBButton btnCreateSubAccount = new HBButton("Create<br>Voice Account");
	private HBButton btnUnlock = new HBButton("Unlock");
	private HBButton btnPurchaseNumber = new HBButton("Purchase Voice Number");
	private HBButton btnLaunchVoiceURL = new HBButton("Launch");

	/**
	 * These fields start read-only; only unlock can make the SID, token and service fields
	 * editable, and only for developers.
	 */
	private HBTextField txtAccountSID = new HBTextField("", false, null, null, false, false);
	private HBTextField txtAuthToken = new HBTextField("", false, null, null, false, false);
	private HBTextField txtAccountName = new HBTextField("", false, null, null, false, false);
	private HBTextField txtService = new HBTextField("", false, null, null, false, false);
	private HBTextField txtVoiceNumber = new HBTextField("", false, null, null, false, false);
	/**
	 * The casts pick the Integer overload of the HBTextField constructor, because a bare null
	 * would match more than one signature.
	 */
	private HBTextField txtVoiceURL = new HBTextField("", false, (Integer) null, (Integer) null, false, false);

	/**
	 * Create the dialog.
	 * 
	 * @throws ExceptionSolvitorBAEModuleOutage
	 */
	public DialogSetupVoice(HBUser user) throws ExceptionSolvitorBAEModuleOutage {
		
		// The order matters: the widgets must exist before setupGUI and load touch them, and an
		// outage thrown by load leaves this constructor, so the dialog is never returned.
		super(user);
		
		buildGUI();
		
		// A null user gets only the empty layout, because setupGUI and load both call access
		// checks that take the user.
		if (user != null) {
			setupGUI();
			load();
		}
		
	}

	private void buildGUI() {
		
		setTitle("Voice Module Setup");
		setBounds(100, 100, 749, 452);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout every component needs its own setBounds, or it is added with zero
		// size and is never seen.
		contentPane.setLayout(null);

		btnCreateSubAccount.setBorderWidth(2);
		btnCreateSubAccount.setFontSize(14);
		btnCreateSubAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createSubAccount();
			}
		});

		btnCreateSubAccount.setBounds(460, 94, 254, 133);
		contentPane.add(btnCreateSubAccount);

		HBLabel label = new HBLabel("Account Auth Token");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(25, 166, 131, 25);
		contentPane.add(label);

		HBLabel label_1 = new HBLabel("Account SID");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(25, 130, 131, 25);
		contentPane.add(label_1);

		txtAccountSID.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccountSID.setFont(new Font("Consolas", Font.PLAIN, 14));
		txtAccountSID.setEditable(false);
		txtAccountSID.setBounds(166, 130, 284, 25);
		contentPane.add(txtAccountSID);
		txtAccountSID.setColumns(10);

		txtAuthToken.setHorizontalAlignment(SwingConstants.CENTER);
		txtAuthToken.setFont(new Font("Consolas", Font.PLAIN, 14));
		txtAuthToken.setEditable(false);
		txtAuthToken.setColumns(10);
		txtAuthToken.setBounds(166, 166, 284, 25);
		contentPane.add(txtAuthToken);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(460, 316, 254, 68);
		contentPane.add(btnClose);

		HBLabel label_2 = new HBLabel("Account Name");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(25, 94, 131, 25);
		contentPane.add(label_2);

		txtAccountName.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccountName.setFont(new Font("Consolas", Font.PLAIN, 14));
		txtAccountName.setEditable(false);
		txtAccountName.setColumns(10);
		txtAccountName.setBounds(166, 94, 284, 25);
		contentPane.add(txtAccountName);

		btnUnlock.setFontSize(18);
		btnUnlock.setBorderWidth(2);
		btnUnlock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				unlock();
			}
		});
		btnUnlock.setBounds(25, 317, 168, 68);
		contentPane.add(btnUnlock);

		HBLabel label_3 = new HBLabel(true, true, "Voice Service");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(10, 202, 146, 25);
		contentPane.add(label_3);

		btnPurchaseNumber.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buyANumber();
			}
		});
		btnPurchaseNumber.setFontSize(14);
		btnPurchaseNumber.setBorderWidth(2);
		btnPurchaseNumber.setBounds(460, 238, 254, 25);
		contentPane.add(btnPurchaseNumber);

		txtVoiceNumber.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtVoiceNumber.setHorizontalAlignment(SwingConstants.CENTER);
		txtVoiceNumber.setEditable(false);
		txtVoiceNumber.setBounds(166, 238, 284, 25);
		contentPane.add(txtVoiceNumber);

		txtService.setHorizontalAlignment(SwingConstants.CENTER);
		txtService.setFont(new Font("Consolas", Font.PLAIN, 14));
		txtService.setEditable(false);
		txtService.setColumns(10);
		txtService.setBounds(166, 202, 284, 25);
		contentPane.add(txtService);

		HBLabel label_3_1 = new HBLabel(true, true, "Voice Number");
		label_3_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3_1.setBounds(10, 238, 146, 25);
		contentPane.add(label_3_1);

		HBButton button = new HBButton("Call<br>Forwarding");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callForwarding();
			}
		});
		button.setBounds(203, 317, 247, 68);
		contentPane.add(button);

		HBLabel label_2_1 = new HBLabel("Voice Module");
		label_2_1.setFontSize(45);
		label_2_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_2_1.setBounds(25, 21, 689, 68);
		contentPane.add(label_2_1);

		txtVoiceURL.setHorizontalAlignment(SwingConstants.CENTER);
		txtVoiceURL.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtVoiceURL.setEditable(false);
		txtVoiceURL.setBounds(166, 274, 470, 25);
		contentPane.add(txtVoiceURL);

		HBLabel label_3_1_1 = new HBLabel(true, true, "Voice URL Reply");
		label_3_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3_1_1.setBounds(10, 274, 146, 25);
		contentPane.add(label_3_1_1);

		btnLaunchVoiceURL.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				launchVoiceURL();
			}
		});
		btnLaunchVoiceURL.setFontSize(14);
		btnLaunchVoiceURL.setBorderWidth(2);
		btnLaunchVoiceURL.setBounds(646, 274, 68, 25);
		contentPane.add(btnLaunchVoiceURL);

	}

	protected void launchVoiceURL() {

		// This button is hidden when load finds no voice URL, so the placeholder text in the field
		// is never launched from here.
		Utils.launchWebsite(this, txtVoiceURL.getText());
		
	}

	protected void callForwarding() {
		
		// The 1 is autoboxed to an Integer for equals, so this compares values and not references.
		if (SmokeUtils.getStoreId().equals(1)) {
		
			// only store 1 gets the beta call forwarding dialog
			
			DialogVoiceModuleCallForwarding d = new DialogVoiceModuleCallForwarding(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
		}
		else {
			JOptionPane.showMessageDialog(this, "<html>Feature is currently in beta.<br><br>Contact " + SMoKEMetaData.getSystemName()+" Support if you are interested.</html>" );
		}
	}

	protected void buyANumber() {

		DialogVoiceModulePhoneNumbers d = new DialogVoiceModulePhoneNumbers(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// After the purchase dialog the module's number list is reloaded before the field is
		// refreshed, so loadVoiceNumber reads the new number rather than a cached one.
		TW_VoiceModule.reloadNumbers();

		loadVoiceNumber();
	}

	private void setupGUI() {

		// Only developers can see the sub-account button; for anyone else it stays hidden even
		// after unlock enables it.
		boolean show = SystemAccess.userIsDev(user);

		btnCreateSubAccount.setVisible(show);

	}

	protected void unlock() {

		boolean enable = SystemAccess.userIsDev(user);

		// A non-developer sees the message and the method still goes on, so enable is false: the
		// fields are set read-only and the create button is disabled.
		if (!enable) {
			JOptionPane.showMessageDialog(this, "Sorry, you don't have access to this function.");
		}

		txtAccountSID.setEditable(enable);
		txtAuthToken.setEditable(enable);
		txtService.setEditable(enable);

		btnCreateSubAccount.setEnabled(enable);
	}

	private void load() throws ExceptionSolvitorBAEModuleOutage {

		// The wait cursor is reset only at the end of this method, so an outage rethrown from init
		// leaves it in place.
		Utils.setWaitCursor(this);

		Account a = null;
		Service s = null;

		try {
			TW_VoiceModule.init(user);
		} catch (ExceptionSolvitorBAEModuleOutage e1) {
			// For a developer the outage is swallowed, so the dialog still opens and the account
			// and service lookups below run on a module that failed to initialise.
			if (!SystemAccess.userIsDev(user)) {
				// non-developers get the outage passed on
				throw e1;
			}
		}

		// Each lookup fails on its own and leaves its variable null, and that null decides the red
		// state below.
		try {
			a = TW_VoiceModule.getAccount();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			s = TW_VoiceModule.serviceGet();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// White text is set on every field, so it stays readable on both the red and green
		// backgrounds.
		txtAccountName.setForeground(Color.WHITE);
		txtAccountSID.setForeground(Color.WHITE);
		txtAuthToken.setForeground(Color.WHITE);
		txtService.setForeground(Color.WHITE);
		txtVoiceNumber.setForeground(Color.WHITE);
		txtVoiceURL.setForeground(Color.WHITE);

		// Red is the default, so a missing account or service leaves the four account fields blank
		// on red.
		Color c = Constants.RED;

		if (a != null && s != null) {

			c = Constants.GREEN;

			txtAccountName.setText(a.getFriendlyName());
			txtAccountSID.setText(a.getSid());
			txtAuthToken.setText(TW_VoiceModule.getAuthToken());
			txtService.setObject(s.getSid());

			String voiceURL = TW_VoiceModule.getVoiceURL();

			// A null URL hides the launch button and shows a placeholder, so an empty URL is never
			// opened.
			if (voiceURL!=null) {
				txtVoiceURL.setObject(voiceURL);
			}
			else {
				btnLaunchVoiceURL.setVisible(false);
				txtVoiceURL.setObject("NOT UPDATED YET.");
			}

			loadVoiceNumber();

			// Once both account and service exist, creating and purchasing are both turned off,
			// even if loadVoiceNumber found no number and left the number field red.
			btnCreateSubAccount.setEnabled(false);
			btnPurchaseNumber.setEnabled(false);
		}

		// The voice number and URL fields are not coloured here; loadVoiceNumber colours the
		// number field on its own.
		txtAccountName.setBackground(c);
		txtAccountSID.setBackground(c);
		txtAuthToken.setBackground(c);
		txtService.setBackground(c);

		Utils.setDefaultCursor(this);

	}

	private void loadVoiceNumber() {

		// The field stays red and purchase stays enabled unless getNumber returns non-null; an
		// outage leaves pnString null, so the field is cleared.
		Color c = Constants.RED;
		String pnString = null;

		try {
			// get phone number
			pnString = Utils.getLastXCharsOfLongAsString(TW_VoiceModule.getNumber(), 10);

			pnString = Utils.formatPhoneNumber(pnString);

			if (TW_VoiceModule.getNumber() != null) {
				c = Constants.GREEN;

				btnPurchaseNumber.setEnabled(false);
			}

		} catch (ExceptionSolvitorBAEModuleOutage e) {
			e.printStackTrace();
		}

		txtVoiceNumber.setObject(pnString);
		txtVoiceNumber.setBackground(c);

	}

	private void createSubAccount() {

		try {

			LOGGER.info("https://repo.example/resources/-/blob/master/access/twilio.dat");

			String masterSid = JOptionPane.showInputDialog(this, "MASTER SID?");
			String masterAuthToken = JOptionPane.showInputDialog(this, "MASTER AUTH TOKEN?");

			// Cancelling either prompt returns null and ends the method before any cursor change
			// or account call.
			if (null == masterSid || null == masterAuthToken)
				return;

			String subAccountName = JOptionPane.showInputDialog(this, "What is the name for this Account?");

			Account subaccount = null;

			Utils.setWaitCursor(this);

			// A cancelled name prompt skips creation and the reload, but the wait cursor set just
			// above is still reset below.
			if (subAccountName != null) {

				String messageServiceSid = null;

				subaccount = TW_VoiceModule.subAccountCreate(masterSid, masterAuthToken, subAccountName);

				// The service is created only after the sub-account exists, and its SID is handed
				// to the module as the new message service, so the load below can find it.
				if (subaccount != null) {
					Service s = TW_VoiceModule.serviceCreate("VOICE - " + subAccountName);

					messageServiceSid = s.getSid();
					TW_VoiceModule.setNewMessageService(messageServiceSid);

				}

				// The reload runs even when no sub-account came back, so the fields repaint with
				// whatever the module now holds.
				load();

			}

			Utils.setDefaultCursor(this);

		} catch (ExceptionSmokeBasic e) {
			// Basic errors are shown to the user, while module outages are reported through
			// ModuleFactory with a fixed location string instead.
			JOptionPane.showMessageDialog(this, e.getMessage());
		} catch (ExceptionSolvitorBAEModuleOutage e) {
			ModuleFactory.reportOutage(e, "DialogSMSSetup:createSubAccount()");
		}

	}

}
