/*
 * Shows the account's saved round-to choice as a green row, using the saved amount as the
 * increment and the caller's text as the side label.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.oldway;

public class PanelAddPaymentRoundUpApplyToVirtualGiftCardAccountPreferences extends PanelAddPaymentRoundUpApplyToVirtualGiftCard {
	
	private static final long serialVersionUID = 6124121406415937946L;

	public PanelAddPaymentRoundUpApplyToVirtualGiftCardAccountPreferences(int accountIncrement) {
		super(accountIncrement);
		this.lblRoundTo.setFontColorToGreen();
		this.lblPlus.setFontColorToGreen();
		this.lblAddOn.setFontColorToGreen();
		this.lblEquals.setFontColorToGreen();
		this.lblRoundUp.setFontColorToGreen();
		this.btnSelect.setBackgroundGreen();
		this.lblRoundTo.setText(true, true, "Account<br>User<br>Preference");
	}

	public void setup(CallbackButtonClicked callback, int accountIncrement, double baseTransactionAmount, String labelText, String buttonText) {
		super.setup(callback, accountIncrement, baseTransactionAmount, buttonText);
		// Set after super.setup, because that call rewrites the label to the Round to Next text.
		this.lblRoundTo.setText(true, labelText);
	}

}
