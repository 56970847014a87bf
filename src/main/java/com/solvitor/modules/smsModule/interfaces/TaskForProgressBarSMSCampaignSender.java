/*
 * Sends a saved SMS campaign on a background progress-bar task and then reports how it went.
 * doInBackground saves the campaign and walks its messages in order, moving the bar as it goes.
 * Each message without a message SID gets its name tags filled in and is sent through SMSCoPilot.
 * A success stores the returned SID on that message and saves it, and a failed result is kept in
 * errorResults. Once the loop ends, an HTML summary is built into result and the campaign is saved
 * again with the current time. Callers read getResult and getErrorResults after the task has run.
 */
package com.solvitor.modules.smsModule.interfaces;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.smsModule.dataObjects.SMSAccount;
import com.solvitor.modules.smsModule.dataObjects.SMSCampaign;
import com.solvitor.modules.smsModule.dataObjects.SMSCampaignMessage;
import com.solvitor.modules.smsModule.dataObjects.SMSMessage;
import com.solvitor.modules.smsModule.dataObjects.SMSMessageService;
import com.solvitor.modules.smsModule.dataObjects.SMSResult;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class TaskForProgressBarSMSCampaignSender extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();
	
	private SMSCoPilot smsCoPilot = new SMSCoPilot();
	
	private SMSCampaign campaign = null;
	
	/**
	 * HTML summary for the finished run; it stays null if the module check fails or no message
	 * service matches the campaign's type.
	 */
	private String result = null;
	
	/**
	 * Holds only failed results that came back non-null, so errCount can be larger than this list
	 * when sendSMS returns null.
	 */
	private LinkedList<SMSResult> errorResults = new LinkedList<>();

	public TaskForProgressBarSMSCampaignSender(SMSCampaign campaign) {
		super("Sending Text Messages...");
		this.campaign = campaign;
	}

	@Override
	public Void doInBackground() {
		DatabaseAccessLocal db = new DatabaseAccessLocal("Sending Campaign");
		
		// When this check fails, nothing is sent, result stays null and the bar is not set to 100.
		if ( ModuleFactory.allowModuleToBeUsed(2) ) {
			SMSMessageService messageService = SMSModule.getMessageServiceByType(campaign.getMessageServiceType());
			if ( messageService == null ) {
				LOGGER.error("Could not locate Message Service. Type = " + campaign.getMessageServiceType());
			} else {
				// The campaign is written once before any message goes out and again after the
				// loop, with its completion time.
				campaign.updateOrInsert(db);
				
				int current = 0;
				int successCount = 0;
				int previouslySentCount = 0;
				int errCount = 0;
				
				LinkedList<SMSCampaignMessage> smsCampaignMessages = campaign.getCampaignMessages();
				int total = smsCampaignMessages.size();
				for ( SMSCampaignMessage smsCampaignMessage : smsCampaignMessages ) {
					current++;
					LOGGER.info("Messages Sent -> " + current + "/" + total);
					
					// Progress is set before the send, so while the third of ten messages is in
					// flight the bar shows 3/10.
					this.setMinorTaskDescription(current + "/" + total);
					this.setProgressBarValue(current, total);
					
					// A non-null SID marks a message already sent, for example by an earlier run
					// of this task. Such a message is skipped and counted as previously sent,
					// which is why only successful sends store their SID.
					if ( smsCampaignMessage.getMessageSID() == null ) {
						String formattedMessage = getFormattedMessage(campaign.getMessage(), smsCampaignMessage);
						
						// This local SMSResult shadows the String field of the same name; the
						// field is only assigned after the loop.
						SMSResult result = smsCoPilot.sendSMS(new SMSMessage(
								smsCampaignMessage.getPhoneNumber()
								, formattedMessage
								, messageService.getMessageServiceType()));
						
						if ( result != null ) {
							if ( result.isSuccess() ) {
								smsCampaignMessage.setMessageSID(result.getMessageSID());
								smsCampaignMessage.updateOrInsert(db);
								successCount++;
							} else {
								errorResults.add(result);
								errCount++;
							}
						} else {
							errCount++;
						}
					} else {
						previouslySentCount++;
					}
				}
				
				// For example, 8 successes and 2 failures give "Sent to 8 accounts!" followed by
				// "Failed to send to 2 accounts.". Messages skipped as previously sent appear only
				// in the log.
				result = "<html>Text Message Campaign Complete!<br><br>Sent to " + successCount + " accounts!";
				
				if ( errCount > 0 ) {
					result += "<br><br>Failed to send to " + errCount + " accounts.";
				}
				
				result += "<br><br>Leaving campaign available on screen. However clicking send again will resend to everyone in your list.</html>";
				
				campaign.setDateTime(new DateTime());
				campaign.updateOrInsert(db);
				
				LOGGER.info("Text Message Campaign Complete!");
				LOGGER.info("Success = " + successCount);
				LOGGER.info("Sent Previously= " + previouslySentCount);
				LOGGER.info("Failed = " + errCount);
				
				this.setProgressBarValue(100);
			}
		}
		return null;
	}
	
	/**
	 * Takes the names from the message's SMSAccount and passes them to the other overload, which
	 * turns null names into empty text.
	 */
	public static String getFormattedMessage(String message, SMSCampaignMessage smsCampaignMessage) {
		SMSAccount smsAccount = smsCampaignMessage.getSmsAccount();
		
		String firstName = smsAccount.getFirstName();
		String lastName = smsAccount.getLastName();
		
		return getFormattedMessage(message, firstName, lastName);
	}
	
	/**
	 * Tags are replaced literally, so a '$' or '\' in a name is kept as written. A null name is
	 * replaced with an empty string. Both upper and lower case tags
	 * are replaced, for example "<first_name>" as well as "<FIRST_NAME>".
	 */
	public static String getFormattedMessage(String message, String firstName, String lastName) {
		if ( firstName == null ) firstName = "";
		if ( lastName == null ) lastName = "";
		// Only the all-upper and all-lower tag forms match, so "<First_Name>" is left in place.
		// For example, "Hi <first_name>" with firstName "Ann" becomes "Hi Ann".
		String formattedMessage = message
				.replace("<FIRST_NAME>", firstName)
				.replace("<LAST_NAME>", lastName)
				.replace("<FIRST_NAME>".toLowerCase(), firstName)
				.replace("<LAST_NAME>".toLowerCase(), lastName);
		return formattedMessage;
	}

	public String getResult() {
		return result;
	}

	public LinkedList<SMSResult> getErrorResults() {
		return errorResults;
	}
}
