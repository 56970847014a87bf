/*
 * Turns the rounding row into a Current Transaction Total row that shows only the base amount and
 * a Don't Round Up button with id 0, hidden when rounding is enforced.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.oldway;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.components.HBLabel;

public class PanelAddPaymentRoundUpApplyToVirtualGiftCardNoRounding extends PanelAddPaymentRoundUpApplyToVirtualGiftCard {
	private static final long serialVersionUID = 6124121406415937946L;

	public PanelAddPaymentRoundUpApplyToVirtualGiftCardNoRounding() {
		super(0);
		this.lblRoundTo.setText("Current Transaction Total");
		this.lblRoundTo.setVerticalAlignment(HBLabel.TOP);
		this.lblRoundTo.setHorizontalAlignment(HBLabel.CENTER);
		this.lblRoundTo.setLocation(10, 17);
		this.lblRoundTo.setSize(350, 39);
		this.lblRoundTo.setFontSize(30);
		this.lblPlus.setVisible(false);
		this.lblAddOn.setVisible(false);
		this.lblEquals.setVisible(false);
		// process reads a 0.0 add-on as no gift card item.
		this.btnSelect.setObjectInButton(0.0);
		this.btnSelect.setText("Don't Round Up");
	}
	public void setup(CallbackButtonClicked callback, double baseTransactionAmount, boolean enforceRounding) {
		// super.setup recomputes the stored add-on with increment 0 and writes a currency caption,
		// so the caption and the total label are set again afterwards.
		super.setup(callback, 0, baseTransactionAmount, "Don't Round Up");
		this.btnSelect.setText("Don't Round Up");
		// Hiding the button leaves the cashier only the rounding rows to choose from.
		this.btnSelect.setVisible(!enforceRounding);
		this.lblRoundUp.setText(Constants.CURRENCY.format(baseTransactionAmount));
	}

}
