/*
 * Main menu for SMS campaigns: three ways to start a new campaign, a list of past campaigns, and
 * Close. The constructor builds the button grid, then checks whether the store can send SMS
 * messages and whether campaign sending is currently available, showing an error or a warning when
 * it cannot. The buttons stay on the dialog in either case. Each button hands off to MiscFunctions
 * or to another dialog and passes the current user, so campaign creation itself happens outside
 * this class.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.SwingConstants;

public class DialogSMSCampaignMain extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 1241287612878522592L;

	private HBPanel contentPane;

	/**
	 * Opens the menu directly from the command line with a fixed user taken from SystemAccess.
	 */
	public static void main(String... args) {
		DialogSMSCampaignMain d = new DialogSMSCampaignMain(SystemAccess.getKosta());
		d.setVisible(true);
	}

	private HBLabel lblTitle = new HBLabel("SMS Campaigns");
	private HBButton btnClose = new HBButton("Close");
	private HBButton btnNewCampaignBlankSlate = new HBButton("New Campaign<br>Blank Slate");
	private HBButton btnNewCampaignFindSpecific = new HBButton("New Campaign<br>Find Specific Accounts");
	private HBButton btnNewCampaignAllOptedIn = new HBButton("New Campaign<br>All Opted In Customers");
	private HBButton btnViewPreviousCampaigns = new HBButton("View Previous<br>Campaigns");
	/**
	 * Added to the panel by the constructor and kept hidden there.
	 */
	private HBLabel lblCampaignIsSending = new HBLabel("A campaign is currently being sent out by another store."
			+ " Check back in 15 minutes and see if the campaign service is available.");

	public DialogSMSCampaignMain(HBUser user) {
		super(user);

		buildGUI();
		setupGUI();

		boolean enable = false;
		// The campaign availability check runs only when basic message sending passed, so at most
		// one message box appears.
		if(!SMSReady.checkModuleMessageSending()) {
			Utils.showMessageError("SMS is not ready for your store yet.");
			enable = false;
		} else {
			if(!SMSReady.checkModuleMessageSendingCampaignsRefresh()) {
				Utils.showMessageWarning(this, SMSModule.getCampaignScheduleMessage());
				enable = false;
			}
		}

		// Added after all buttons, hidden, at the same bounds as the first row of buttons.
		lblCampaignIsSending.setVisible(false);
		lblCampaignIsSending.setBounds(22, 125, 902, 148);
		contentPane.add(lblCampaignIsSending);
	}

	private void buildGUI() {
		setTitle("SMS Campaign Center");
		setBounds(0, 0, 967, 493);
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(60);
		lblTitle.setBounds(22, 24, 987, 94);
		contentPane.add(lblTitle);


		// BUTTON - ALL OPTED IN ACCOUNTS
		btnNewCampaignAllOptedIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				campaignNewAllOptedInAccounts();
			}
		});
		// The first row holds three 294-pixel buttons at x 22, 326 and 630 with 10-pixel gaps; the
		// second row, at y 284, uses only the left and right slots.
		btnNewCampaignAllOptedIn.setBounds(326, 125, 294, 148);
		contentPane.add(btnNewCampaignAllOptedIn);


		// BUTTON - VIEW PREVIOUS CAMPAIGNS
		btnViewPreviousCampaigns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				campaignViewPrevious();
			}
		});
		btnViewPreviousCampaigns.setBounds(22, 284, 294, 148);
		contentPane.add(btnViewPreviousCampaigns);




		// BUTTON - NEW CAMPAIGN WITH ACCOUNT SEARCH
		btnNewCampaignFindSpecific.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				campaignNewFindAccounts();
			}
		});
		btnNewCampaignFindSpecific.setBounds(22, 125, 294, 148);
		contentPane.add(btnNewCampaignFindSpecific);




		// BUTTON - NEW CAMPAIGN WITH BLANK SLATE
		btnNewCampaignBlankSlate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				campaignNewBlankSlate();
			}
		});
		btnNewCampaignBlankSlate.setBounds(630, 125, 294, 148);
		contentPane.add(btnNewCampaignBlankSlate);



		// BUTTON - CLOSE
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(630, 284, 294, 148);
		contentPane.add(btnClose);
	}

	/**
	 * Starts a campaign with null for the name, the third argument and the account collection,
	 * leaving everything to the campaign loader.
	 */
	protected void campaignNewBlankSlate() {
		MiscFunctions.loadCampaign(user, null, null, null);
	}

	/**
	 * Names the campaign with the current date, formatted by
	 * TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES, followed by " - All Opted In Customers". It
	 * then passes every opted-in account from the database, in the map's insertion order, as the
	 * recipients.
	 */
	protected void campaignNewAllOptedInAccounts() {
		String name = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(System.currentTimeMillis())+" - All Opted In Customers";
		LinkedHashMap<Long,SMSAccount> accounts = SmokeUtils.getDB().getOptedInAccounts();
		MiscFunctions.loadCampaign(user, name, null, accounts.values());
	}

	/**
	 * Kept between clicks: the object returned by accountsQueryTool replaces this field, so the
	 * next search starts from the previous criteria.
	 */
	private AccountQueryToolSearchAccountsParams params = new AccountQueryToolSearchAccountsParams();
	protected void campaignNewFindAccounts() {
		// Set again before every call, because the field now holds whatever the previous
		// accountsQueryTool call returned.
		params.setOnlyAllowConsentedAccounts(true);
		params =  MiscFunctions.accountsQueryTool(user, params);
	}

    /**
     * Opens the campaign list centred over this menu; the menu stays open behind it.
     */
    protected void campaignViewPrevious() {
		DialogSMSCampaigns d = new DialogSMSCampaigns(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	
    
	// |-----------------------------------------------------------------------------|
	// |--------------------------------           ----------------------------------|
	// |-------------------------------- Set Up GUI ----------------------------------|
	// |--------------------------------           ----------------------------------|
	// |-----------------------------------------------------------------------------|


	private void setupGUI() {
	}


}
