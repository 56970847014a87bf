package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.data.SMSCampaign;
import com.solvitor.modules.smsModule.data.SMSCampaignMessage;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Background task that queues one SMS per campaign message and builds an HTML summary for the
 * progress dialog.
 */
public class TaskForProgressBarSMSCampaignSender extends TaskForProgressBar {

	private static final Logger LOGGER = LogManager.getLogger();

	private SMSCampaign campaign = null;
	private String result = null;
	private LinkedList<Long> errorResults = new LinkedList<>();

	public TaskForProgressBarSMSCampaignSender(SMSCampaign campaign) {
		super("Sending Text Messages...");
		this.campaign = campaign;
	}

	@Override
	public Void doInBackground() {

		try {
			DatabaseAccessLocal dbL = new DatabaseAccessLocal("Sending Campaign");

			if (SMSModule.legacyNotificationCampaign_isAllowed()) {

				SmokeUtils.forceThreadSMSSenderToSendAgain();

				// Saved before the loop so the campaign has an id for the campaign tag built
				// below.
				campaign.updateOrInsert(dbL);
				
				SMSModule.cellProvidersEnsureAllAccountsAreCompleteNoDialog(dbL);

				if (SMSModule.cellProvidersGetAccountIdsWithout(dbL).size() == 0) {
				}

				int current = 0;
				int successCount = 0;
				int previouslySentCount = 0;
				int errCount = 0;

				LinkedList<SMSCampaignMessage> smsCampaignMessages = campaign.campaignMessagesGet();
				int total = smsCampaignMessages.size();
				
				String tag = SmsSent.createCampaignTagForCampaignId(campaign.getId());

				for (SMSCampaignMessage smsCampaignMessage : smsCampaignMessages) {

					current++;
					LOGGER.info("Messages Sent -> " + current + "/" + total);

					setMinorTaskDescription(current + "/" + total);
					setProgressBarValue(current, total);

					// A message that already has a message id counts as previously sent and is
					// skipped, so rerunning the loop does not queue it twice.
					if (smsCampaignMessage.getMessageId() == null) {

						String formattedMessage = getFormattedMessage(campaign.getMessage(), smsCampaignMessage);

						SmsSent sms = new SmsSent(smsCampaignMessage.getPhoneNumber(), formattedMessage, tag, smsCampaignMessage.sendAsMMS());
						
						boolean success = SMSModule.queueSms(sms);

						if (success) {
							successCount++;
						} else {
							// Failed phone numbers are kept in order for the caller through
							// getErrorResults.
							errorResults.add(smsCampaignMessage.getPhoneNumber());
							errCount++;
						}

					} else {
						previouslySentCount++;
					}

				}

				result = "<html>Text Message Campaign Complete!<br><br>Sent to " + successCount + " accounts!";

				if (errCount > 0) {
					result += "<br><br>Failed to send to " + errCount + " accounts.";

				}

				result += "<br><br>Leaving campaign available on screen. However clicking send again will resend to everyone in your list.</html>";

				// The campaign timestamp is only updated after every message has been attempted.
				campaign.setDateTime(new DateTime());
				campaign.updateOrInsert(dbL);

				LOGGER.info("Text Message Campaign Complete!");
				LOGGER.info("Success = " + successCount);
				LOGGER.info("Sent Previously= " + previouslySentCount);
				LOGGER.info("Failed = " + errCount);
				
				SmsStoreStatus sss = SmokeUtils.getStore().getSMSStoreStatus(true);

				// Marks the store status as sending with the full total and zero progress, then
				// clears allowedSendingCampaign for this store.
				sss.setCampaignCurrentlySending(true, total, 0);
				sss.updateOrInsert(SmokeUtils.getDatabaseGlobal());
				
				Store store = SmokeUtils.getStore();
				
				SmokeUtils.getDatabaseGlobal().executeUpdateOrDelete("update smsStoreStatus set allowedSendingCampaign = 0 where storeId = " + store.getId());
				
			}

		} catch (Exception ex) {
			// Any exception ends the task early with result still null; the progress bar is still
			// set to 100 below.
			ex.printStackTrace();
		}

		setProgressBarValue(100);

		return null;
	}

	public static String getFormattedMessage(String message, SMSCampaignMessage smsCampaignMessage) {

		SMSAccount smsAccount = smsCampaignMessage.getSmsAccount();

		String firstName = smsAccount.getFirstName();
		String lastName = smsAccount.getLastName();

		return getFormattedMessage(message, firstName, lastName);
	}

	/**
	 * Replaces both the upper-case and lower-case placeholder forms. Names are inserted as plain
	 * text, and a missing name is inserted as an empty string.
	 */
	public static String getFormattedMessage(String message, String firstName, String lastName) {

		firstName = firstName == null ? "" : firstName;
		lastName = lastName == null ? "" : lastName;
		return message.replace("<FIRST_NAME>", firstName).replace("<LAST_NAME>", lastName).replace("<FIRST_NAME>".toLowerCase(), firstName).replace("<LAST_NAME>".toLowerCase(), lastName);
	}

	public String getResult() {
		return result;
	}

	public LinkedList<Long> getErrorResults() {
		return errorResults;
	}

}
