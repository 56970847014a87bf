/*
 * Builds the SMS module's main menu window: a fixed-position set of buttons that open the inbox,
 * campaign, consent, failed-message, usage, settings and status dialogs, plus a status panel
 * showing the store number, opt-in counts and T-Mobile daily message counts. The constructor lays
 * out every component first. Then, only when a user is given, it fills the status labels and
 * enables the feature buttons if SMSReady reports that message sending is ready, and finally
 * checks the gray list. The inbox and campaign buttons, like the startup check, query the
 * gray-list count from the database and send the user to the consent dialog while that count is
 * not zero. Most buttons open a child dialog centred on this one and pass it the same user.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoicesAndSMSUsage;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleUnavailable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Extends SMoKEDialogWithEscape, whose constructor receives the user; the inherited user field is
 * handed to every child dialog opened here.
 */
public class DialogSMSMain extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 5643471893494914926L;

	private HBPanel contentPane;
	
	/**
	 * Feature buttons are kept as fields so updateStoreSMSNumbersStatisticsLabels can enable them
	 * once the readiness check passes; buildGUI gives each one its bounds and listener.
	 */
	private HBButton btnInbox = new HBButton("SMS Inbox By Customer");
	private HBButton btnCampaigns = new HBButton("SMS<br>Campaigns");
	private HBButton btnSMSConsents = new HBButton("View<br>SMS Consents");
	

	private HBButton btnSettings = new HBButton("Settings");
	private HBButton btnViewFailedSMS = new HBButton("View<br>Failed SMSs");
	private HBButton btnUsageStats = new HBButton("Current Usage Stats<br>& Past Invoices");
	private HBButton btnViewAllSMS = new HBButton("SMS Inbox By Date");
	
	/**
	 * Value labels start empty and are written only by updateStoreSMSNumbersStatisticsLabels, so
	 * they stay blank if the readiness check fails.
	 */
	private HBLabel lblStoreSmsNumbers = new HBLabel();
	
	private HBLabel lblOptedInCustomers = new HBLabel();
	
	/**
	 * The two carrier labels split the opted-in total: the Other figure is computed as total minus
	 * T-Mobile and is not queried on its own.
	 */
	private HBLabel lblOptedInCustomers_TMobile = new HBLabel();
	private HBLabel lblOptedInCustomers_Other = new HBLabel();

	
	/**
	 * Daily throttling labels; the per-day figure is a literal in the update method, while the
	 * sent and remaining counts come from SMSModule.
	 */
	private HBLabel lblTMobileMessagesPerDay = new HBLabel();
	private HBLabel lblTMobileMessagesSentToday = new HBLabel();
	private HBLabel lblTMobileMessagesRemaining = new HBLabel();
	
	/**
	 * With a null user only the layout is built: no labels are filled, the update method enables
	 * no buttons, and no gray-list query runs.
	 */
	public DialogSMSMain(HBUser user)
	{
		super(user);
		
		buildGUI();
		
		if(user != null)
		{
			//Note: buildGUI() MUST come before setupGUI()
			setupGUI();

			//check for gray listed numbers...they have to be dealt with
			checkGrayList();
		}
	}
	
	private void setupGUI()
	{
		updateStoreSMSNumbersStatisticsLabels();
	}

	/**
	 * Runs during construction, so the message and the consent dialog appear before this window is
	 * shown. It tests for a count above zero, while the button handlers test for exactly zero, so
	 * a negative count triggers nothing here but still blocks the inbox and campaigns.
	 */
	private void checkGrayList() 
	{
		int grayListCount = SmokeUtils.getDB().smsConsentGetGrayListCount();
		if(grayListCount > 0)
		{
			//tell the user about the gray listed messages
			JOptionPane.showMessageDialog(this,"<html>You have " + grayListCount + " messages on the gray list.<br><br>You must clear them first.</html>");
			
			//open the SMS consents display so they can be cleared
			viewSMSConsents();
		}
	}

	/**
	 * Uses absolute positioning with null layouts throughout. The Messages & Campaigns panel sits
	 * top-left, the SMS Consents and Invoices & Settings panels sit below it, the Information &
	 * Status column is on the right, and Close spans the bottom, so moving one component means
	 * adjusting its bounds by hand.
	 */
	private void buildGUI()
	{
		setTitle("SMS Module");
		setBounds(100, 100, 909, 681);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Starting at x 25 with width 846, it ends at 871, the same right edge as the status panel
		// (571 + 300).
		btnClose.setBounds(25, 536, 846, 80);
		contentPane.add(btnClose);
		
		HBPanel panel = new HBPanel("SMS Consents",true,true);
		panel.setBounds(25, 306, 263, 219);
		panel.setLayout(null);
		contentPane.add(panel);
		
		
		btnSMSConsents.setBounds(23, 29, 219, 79);
		panel.add(btnSMSConsents);
		
		
		btnViewFailedSMS.setBounds(23, 119, 219, 79);
		panel.add(btnViewFailedSMS);

		
		HBPanel panelInvoicesAndSettings = new HBPanel("Invoices & Settings",true,true);
		panelInvoicesAndSettings.setLayout(null);
		panelInvoicesAndSettings.setBounds(298, 306, 263, 219);
		contentPane.add(panelInvoicesAndSettings);
		
		
		btnUsageStats.setBounds(23, 29, 219, 79);
		panelInvoicesAndSettings.add(btnUsageStats);
		btnSettings.setBounds(23, 119, 219, 79);
		panelInvoicesAndSettings.add(btnSettings);
		
		HBPanel panelInformationStatus = new HBPanel("Information & Status",true,true);
		panelInformationStatus.setLayout(null);
		panelInformationStatus.setBounds(571, 76, 300, 449);
		contentPane.add(panelInformationStatus);
		
		HBLabel lblStoreSmsNumberTitle = new HBLabel("Store SMS Number:");
		lblStoreSmsNumberTitle.setBounds(31, 28, 138, 17);
		panelInformationStatus.add(lblStoreSmsNumberTitle);
		lblStoreSmsNumberTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblStoreSmsNumbers.setBounds(179, 28, 95, 17);
		panelInformationStatus.add(lblStoreSmsNumbers);
		lblStoreSmsNumbers.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblOptedInCustomersTitle = new HBLabel("Opted In Customers:");
		lblOptedInCustomersTitle.setBounds(31, 56, 138, 17);
		panelInformationStatus.add(lblOptedInCustomersTitle);
		lblOptedInCustomersTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblOptedInCustomers.setBounds(179, 56, 95, 17);
		panelInformationStatus.add(lblOptedInCustomers);
		lblOptedInCustomers.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		HBLabel lblOptedInTMobileTitle = new HBLabel("Opted In [T-Mobile]:");
		lblOptedInTMobileTitle.setBounds(31, 73, 138, 17);
		panelInformationStatus.add(lblOptedInTMobileTitle);
		lblOptedInTMobileTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblOptedInCustomers_TMobile.setBounds(179, 73, 95, 17);
		panelInformationStatus.add(lblOptedInCustomers_TMobile);
		
		
		lblOptedInCustomers_TMobile.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblOptedInOtherTitle = new HBLabel("Opted In [Other]:");
		lblOptedInOtherTitle.setBounds(31, 90, 138, 17);
		panelInformationStatus.add(lblOptedInOtherTitle);
		lblOptedInOtherTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblOptedInCustomers_Other.setBounds(179, 90, 95, 17);
		panelInformationStatus.add(lblOptedInCustomers_Other);
		lblOptedInCustomers_Other.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBButton btnSMSModuleStatus = new HBButton("SMS Module<br>Status");
		btnSMSModuleStatus.setBounds(23, 300, 254, 127);
		panelInformationStatus.add(btnSMSModuleStatus);
		
		// Nested inside the status panel, between the last opt-in row (which ends at y 107) and
		// the status button (which starts at y 300).
		HBPanel panelTMobileThrottling = new HBPanel("T-Mobile Throttling",true,false);
		panelTMobileThrottling.setBounds(23, 118, 254, 171);
		panelInformationStatus.add(panelTMobileThrottling);
		panelTMobileThrottling.setLayout(null);
		
		HBLabel lblAllottedMessagesPerDay = new HBLabel("Allotted Messages/Day:");
		lblAllottedMessagesPerDay.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAllottedMessagesPerDay.setBounds(10, 26, 143, 17);
		panelTMobileThrottling.add(lblAllottedMessagesPerDay);
		
		HBLabel lblMessagesSentToday = new HBLabel("Messages Sent Today:");
		lblMessagesSentToday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMessagesSentToday.setBounds(10, 46, 143, 17);
		panelTMobileThrottling.add(lblMessagesSentToday);
		
		HBLabel lblRemainingMessages = new HBLabel("Remaining Messages:");
		lblRemainingMessages.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRemainingMessages.setBounds(10, 66, 143, 17);
		panelTMobileThrottling.add(lblRemainingMessages);
		
		
		lblTMobileMessagesPerDay.setBounds(163, 26, 81, 17);
		panelTMobileThrottling.add(lblTMobileMessagesPerDay);
		lblTMobileMessagesPerDay.setHorizontalAlignment(SwingConstants.LEFT);
		
	
		lblTMobileMessagesSentToday.setBounds(163, 46, 81, 17);
		panelTMobileThrottling.add(lblTMobileMessagesSentToday);
		lblTMobileMessagesSentToday.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		lblTMobileMessagesRemaining.setHorizontalAlignment(SwingConstants.LEFT);
		lblTMobileMessagesRemaining.setBounds(163, 66, 81, 17);
		panelTMobileThrottling.add(lblTMobileMessagesRemaining);
		
		// Its 75-pixel height fills the throttling panel down to y 161 of 171.
		HBLabel lblTMobileNote = new HBLabel(true,"NOTE: T-Mobile throttles the number of messages allowed to be sent out each day. You can apply for a higher limit down the road as you see fit.");
		lblTMobileNote.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblTMobileNote.setFontColorToYellow();
		lblTMobileNote.setHorizontalAlignment(SwingConstants.LEFT);
		lblTMobileNote.setBounds(10, 86, 234, 75);
		panelTMobileThrottling.add(lblTMobileNote);
		
		btnSMSModuleStatus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				smsModuleStatus();
			}
		});
		
		HBPanel panelMessagesCampaigns = new HBPanel("Messages & Campaigns",true,true);
		panelMessagesCampaigns.setLayout(null);
		panelMessagesCampaigns.setBounds(25, 76, 536, 219);
		contentPane.add(panelMessagesCampaigns);
		
		
		btnInbox.setBounds(23, 29, 240, 79);
		panelMessagesCampaigns.add(btnInbox);
		
		btnViewAllSMS.setBounds(273, 29, 240, 79);
		panelMessagesCampaigns.add(btnViewAllSMS);
		btnViewAllSMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewAllSMS();
			}
		});
		
		// Disabled until the readiness check in updateStoreSMSNumbersStatisticsLabels passes; none
		// of the other feature buttons is disabled here.
		btnViewAllSMS.setEnabled(false);
		

		btnCampaigns.setBounds(23, 119, 490, 79);
		panelMessagesCampaigns.add(btnCampaigns);
		
		
		
		HBLabel lblSMSModuleTitle = new HBLabel("SMS Module");
		lblSMSModuleTitle.setFont(new Font("Tahoma", Font.PLAIN, 47));
		lblSMSModuleTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblSMSModuleTitle.setBounds(10, 11, 842, 67);
		contentPane.add(lblSMSModuleTitle);
		btnCampaigns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				campaignMain();
			}
		});
		btnInbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				checkTextMessages();
			}
		});
		
		
		
		

		btnSettings.setButtonTypeSettings();
		btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSettings();
			}
		});
		btnUsageStats.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewUsage();
			}
		});
		btnViewFailedSMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewFailedSMS();
			}
		});
		btnSMSConsents.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSMSConsents();
			}
		});
	}
	
	/**
	 * Opens the status dialog whatever the readiness state; this button is a local in buildGUI and
	 * is never disabled.
	 */
	protected void smsModuleStatus() 
	{
		DialogSMSModuleStatus d = new DialogSMSModuleStatus(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Reached only when btnViewAllSMS is enabled, which requires the readiness check to have
	 * passed; it shows a warning and opens no other dialog.
	 */
	protected void viewAllSMS() 
	{
		Utils.showMessageWarning(this, "Functionality is not complete for new SMS Module yet.<br><br>If this is important to you, please submit an Issue Report.<br><br>If enough people request, we will move up in the Release<br>Plans. Otherwise, check back later...");
	}

	/**
	 * Does nothing when SMSReady.checkModuleMessageSending() returns false, leaving the labels
	 * empty and the button states as buildGUI set them. Otherwise it fills in the store number
	 * (formatted, or a placeholder text when none is assigned), the opt-in counts and the T-Mobile
	 * counts, then enables the feature buttons. Called from setupGUI at construction and again
	 * after the settings dialog returns.
	 */
	private void updateStoreSMSNumbersStatisticsLabels()
	{
		if(SMSReady.checkModuleMessageSending())
		{	
			//get sms number
			if(SMSModule.hasPhoneNumber())
				lblStoreSmsNumbers.setText(Utils.formatPhoneNumber(SMSModule.getPhoneNumber()));
			else
				lblStoreSmsNumbers.setText("NO NUMBER YET.");
			
			//get opted in customers stats
			int optedInCount = SMSModule.getOptedInCount(false);
			// Both counts use the same false argument, and the Other label shows their difference;
			// for example, 120 opted in with 45 on T-Mobile shows 75 under Other.
			int optedInCountTMobile = SMSModule.getOptedInCountTMobile(false);
			
			lblOptedInCustomers.setText(String.valueOf(optedInCount));
			lblOptedInCustomers_TMobile.setText(String.valueOf(optedInCountTMobile));
			lblOptedInCustomers_Other.setText(String.valueOf(optedInCount-optedInCountTMobile));
				
			//get T-Mobile Limits
			int messagesTMobileSent = SMSModule.getTMobileMessageCountForToday();
			int messagesTMobileRemaining = SMSModule.getTMobileMessageRemainingForToday();
			// The allotted figure is the fixed value 1900 rather than a value read from SMSModule,
			// so it does not move with the sent and remaining counts.
			lblTMobileMessagesPerDay.setObjectInLabel(1900, true);
			lblTMobileMessagesSentToday.setObjectInLabel(messagesTMobileSent, true);
			lblTMobileMessagesRemaining.setObjectInLabel(messagesTMobileRemaining, true);
			
			btnInbox.setEnabled(true);
			btnCampaigns.setEnabled(true);
			btnSMSConsents.setEnabled(true);
			btnViewFailedSMS.setEnabled(true);
			
			// Enabled last. The settings and usage buttons are never touched here, so they do not
			// depend on the readiness check.
			btnViewAllSMS.setEnabled(true);
		}
	}
	
	/**
	 * The usage and invoice dialog comes from the system-manager package and gets the same user as
	 * the other child dialogs.
	 */
	protected void viewUsage() 
	{
		DialogInvoicesAndSMSUsage d = new DialogInvoicesAndSMSUsage(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewFailedSMS() 
	{
		DialogSMSFailedStatusMessages d = new DialogSMSFailedStatusMessages(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * If any step throws the module-outage exception, it is passed to ModuleFactory.reportOutage
	 * and the labels are not refreshed.
	 */
	protected void viewSettings()
	{
		try
		{
			// The label refresh after setVisible picks up changes made in the setup dialog only if
			// setVisible blocks until that dialog closes, as it does for a modal dialog.
			DialogSMSSetup d = new DialogSMSSetup(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			//make sure any changes to the sms records get shown in the information labels.
			updateStoreSMSNumbersStatisticsLabels();
		}
		catch(ExceptionSolvitorBAEModuleOutage ex)
		{
			// The string names the method where the outage was caught; keep it in step if the
			// method is renamed.
			ModuleFactory.reportOutage(ex, "DialogSMSMain.viewSettings()");
		}
	}

	protected void viewSMSConsents() 
	{
		// Passes a new, empty Integer list on every call, so no entries are handed over from this
		// window. Every gray-list path in this class ends here.
		DialogSMSConsent d = new DialogSMSConsent(user, new ArrayList<Integer>());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Gates campaigns on the gray list: a count of exactly zero opens the campaign dialog, and any
	 * other count shows that count and opens the consent dialog instead. The count is queried on
	 * every click, so entries cleared in the consent dialog unlock campaigns on the next click.
	 */
	protected void campaignMain() 
	{
		
		//check for gray listed numbers
		int grayListCount = SmokeUtils.getDB().smsConsentGetGrayListCount();
		if(grayListCount == 0)
		{
			//ok to do campaigns
			DialogSMSCampaignMain d = new DialogSMSCampaignMain(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else
		{
			//tell the user about the gray listed messages
			JOptionPane.showMessageDialog(this,"<html>You have " + grayListCount + " messages on the gray list.<br><br>You must clear them first.</html>");
			
			//open the SMS consents display so they can be cleared
			viewSMSConsents();
		}
	}
	
	/**
	 * Applies the same gray-list gate as campaignMain. If creating or showing the inbox dialog
	 * throws the module-unavailable exception, only the exception's message is shown and nothing
	 * else opens.
	 */
	private void checkTextMessages()
	{
		//check for gray listed numbers
		int grayListCount = SmokeUtils.getDB().smsConsentGetGrayListCount();
		if(grayListCount == 0)
		{
			try 
			{
				DialogSMSInbox d = new DialogSMSInbox(user);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} 
			catch (ExceptionSolvitorBAEModuleUnavailable e) 
			{
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
		else
		{
			//tell the user about the gray listed messages
			JOptionPane.showMessageDialog(this,"<html>You have " + grayListCount + " messages on the gray list.<br><br>You must clear them first.</html>");
			
			//open the SMS consents display so they can be cleared
			viewSMSConsents();
		}
	}
}
