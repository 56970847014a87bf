/*
 * Holds the display state of an SMS-module status button: an HTML label, a status message, an
 * action number, on and off colors, an active flag and a blink phase. Each state method, such as
 * noInternet or setModuleActive, overwrites the label and message together and usually the action.
 * Because setButtonAction also sets visibility, the last state method called decides whether the
 * button shows. getButtonColorForBlinking picks the on or off color according to setOn and setOff.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.smoke.pos.common.Constants;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SMSButtonVariables {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Until a state method runs, the button is visible with no action, has empty text and message,
	 * shows red when on and white when off, and is not active.
	 */
	private boolean visible = true;
	private Integer buttonAction = null;
	private String buttonText = "";
	private String message = "";
	private Color buttonColorOn = Constants.RED;
	private Color buttonColorOff = Color.WHITE;
	private boolean active = false;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getButtonActionCommand() {
		if (buttonAction != null) {
			return String.valueOf(buttonAction);
		} else {
			return null;
		}
	}

	public void setButtonAction(Integer buttonAction) {
		this.buttonAction = buttonAction;
		// Visibility follows the action: a null action hides the button, and any number shows it.
		this.visible = (this.buttonAction != null);
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		// The text is wrapped in centered HTML so that the "<br>" inside the state labels breaks
		// lines; pass bare text, or the wrapper is nested.
		this.buttonText = "<html><center>" + buttonText + "</html>";
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Color getButtonColorOn() {
		return buttonColorOn;
	}

	public void setButtonColorOn(Color buttonColorOn) {
		this.buttonColorOn = buttonColorOn;
	}

	public Color getButtonColorOff() {
		return buttonColorOff;
	}

	public void setButtonColorOff(Color buttonColorOff) {
		this.buttonColorOff = buttonColorOff;
	}

	public void setMessagesActive() {
		this.message = "Messages are active.";
		this.setButtonText("SMS Module<br>Sending Messages Active");
		this.buttonColorOn = Constants.GREEN;
		this.setButtonAction(8);
		// active is set only here, in setCampaignsActive and in setModuleActive; no method in this
		// class sets it back to false.
		this.active = true;
	}

	public void setCampaignsActive() {
		this.message = "Campaigns are active.";
		this.setButtonText("SMS Module<br>Sending Campaigns Active");
		this.buttonColorOn = Constants.GREEN;
		// No action is set here, so the previous action number is kept while the button is forced
		// visible.
		this.visible = true;
		this.active = true;
	}

	public void setModuleActive() {
		this.message = "SMS Module is active.";
		this.setButtonText("SMS Module<br>Active");
		this.buttonColorOn = Constants.GREEN;
		this.setButtonAction(10);
		this.active = true;
	}

	public void setNeedsRegistered() {
		this.setNeedsRegistered(null);
	}

	public void setNeedsRegistered(String message) {
		this.setButtonText("SMS Module<br>Registration Not Complete");
		this.setButtonAction(4);
		// A null message falls back to the default registration text.
		if (message != null) {
			this.message = message;
		} else {
			this.message = "SMS Module is unavailable. Registration Not Complete.";
		}
	}

	public void setServerMaintenance(String message) {
		this.message = message;
		this.buttonColorOn = Constants.ORANGE;
		this.setButtonText("SMS Module<br>Time for a Campaign?");
		this.setButtonAction(10);
	}

	public void setUnableToRetrieveStore() {
		this.message = "SMS Module unable to retrieve your store. Contact Support. ERR-CR-13";
		this.setButtonText("SMS Module<br>Failure. Contact Support!");
		this.setButtonAction(1);
	}

	public void setNeedsAccessKey() {
		this.message = "SMS Module is needs Access Key. Contact Support. ERR-KEY-65";
		this.setButtonText("SMS Module<br>Locked. Contact Support!");
		this.setButtonAction(3);
	}

	public void noAccessToGlobalDB() {
		this.message = "SMS Module is unavailable due lack of connection to GlobalDB.";
		this.setButtonText("SMS Module<br>No Access GDB");
		this.setButtonAction(7);
	}

	public void industryUnavailable() {
		this.message = "SMS Module is unavailable for your Industry.<br><br>We are working on this for ALL Industries.<br><br>Contact Support for more information.";
		this.setButtonText("SMS Module<br>DISABLED");
		this.setButtonAction(6);
	}

	public void noInternet() {
		this.message = "SMS Module is unavailable due to no internet.";
		this.setButtonText("SMS Module<br>No Internet");
		this.setButtonAction(5);
	}

	public boolean isActive() {
		return active;
	}

	public void setGlobalParams() {
		this.setButtonText(PropertiesRestAPI.getGlobalProperty("SMS_GLOBAL_BUTTON_TEXT", null));
		// Only the label and the on color change; the message, action and visibility stay as they
		// were.
		this.buttonColorOn = Constants.PURPLE;
	}

	public void needsLegacyNotification() {
		this.setButtonText("NEEDS LEGACY<br>NOTIFICATION");
		this.setButtonAction(9);
		this.buttonColorOn = Constants.GREEN;
	}

	private boolean on = true;

	public void setOff() {
		this.on = false;
	}

	public void setOn() {
		this.on = true;
	}

	public Color getButtonColorForBlinking() {
		// Alternating setOn and setOff between calls makes the button flash between buttonColorOn
		// and buttonColorOff.
		if (on) {
			return buttonColorOn;
		} else {
			return buttonColorOff;
		}
	}

	public void log() {
	}

}
