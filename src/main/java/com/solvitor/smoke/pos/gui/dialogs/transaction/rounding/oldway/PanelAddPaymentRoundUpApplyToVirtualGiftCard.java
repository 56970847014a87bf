/*
 * Shows one rounding option as a row holding the add-on, the rounded total and a Select button
 * that reports its click to a CallbackButtonClicked. The constructor builds the row with a base
 * amount of 0.0, and setup must then supply the callback, increment, base amount and caption
 * before the row shows real values. load works out the rounded total with
 * Utils.getDoubleRoundedToNextIncrement, then stores the add-on in the button object and the
 * increment in the button id, which the owner reads back in process.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.oldway;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PanelAddPaymentRoundUpApplyToVirtualGiftCard extends HBPanel {

	private static final long serialVersionUID = 8356136706434300507L;

	/**
	 * Stays null until setup is called.
	 */
	private CallbackButtonClicked callback		= null;
	private int increment						= 0;
	private double baseTransactionAmount		= 0.0;

	protected HBButton btnSelect		= new HBButton("Select");
	/**
	 * Field initializers run before the constructor sets increment, so this text first reads 0;
	 * setupGUI and setup replace it.
	 */
	protected HBLabel lblRoundTo		= new HBLabel(true, true, "Round to<br>Next $" + this.increment);
	protected HBLabel lblPlus			= new HBLabel("+");
	protected HBLabel lblAddOn			= new HBLabel("$00.00");
	protected HBLabel lblEquals			= new HBLabel("=");
	protected HBLabel lblRoundUp		= new HBLabel("$00.00");

	public PanelAddPaymentRoundUpApplyToVirtualGiftCard(int increment) {
		super(2);
		this.increment = increment;

		buildGUI();
		setupGUI();
		// Fills the labels from a base amount of 0.0 until setup supplies the real one.
		load("");
	}

	protected void process(HBButton b) {
		callback.process(b);
	}

	private void setupGUI() {
		this.lblAddOn.setFormatter(0);
		this.lblRoundUp.setFormatter(0);
		this.lblRoundTo.setText(true, true, "Round to<br>Next $" + this.increment);
		this.btnSelect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the button itself so the callback can read its id and its stored add-on.
				process((HBButton)e.getSource());
			}

		});
		this.btnSelect.setButtonId(this.increment);
	}

	public void setup(CallbackButtonClicked callback, int increment, double baseTransactionAmount, String buttonText) {
		this.callback				= callback;
		this.increment 				= increment;
		this.baseTransactionAmount	= baseTransactionAmount;
		this.lblRoundTo.setText(true, true, "Round to<br>Next $" + this.increment);
		// The id is kept equal to the increment because the dialog saves it as the round-to
		// preference.
		this.btnSelect.setButtonId(this.increment);
		load(buttonText);
	}

	private void load(String buttonText) {
		// E.g. with increment 5 and base 23.40, if the rounded total comes back as 25.00, the
		// add-on is 1.60, shown as + 1.60 = 25.00 and stored in the button.
		double roundToIncrement = Utils.getDoubleRoundedToNextIncrement(this.increment, this.baseTransactionAmount);
		double addOnToIncrement = Utils.round(roundToIncrement - this.baseTransactionAmount);

		this.lblAddOn.setObjectInLabel(addOnToIncrement, true);
		this.lblRoundUp.setObjectInLabel(roundToIncrement, true);
		this.btnSelect.setObjectInButton(addOnToIncrement);
		
		// The caption is the add-on amount followed by the target text passed in by the dialog.
		this.btnSelect.setText(Constants.CURRENCY.format(addOnToIncrement) + buttonText, true);
	}

	private void buildGUI() {
		this.setBounds(1, 1, 775, 73);
		this.setLayout(null);

		this.lblRoundTo.setHorizontalAlignment(HBLabel.RIGHT);
		this.lblRoundTo.setBounds(10, 11, 93, 49);
		this.add(this.lblRoundTo);

		this.lblAddOn.setVerticalAlignment(HBLabel.TOP);
		this.lblAddOn.setHorizontalAlignment(HBLabel.RIGHT);
		this.lblAddOn.setFontSize(45);
		this.lblAddOn.setBounds(146, 5, 155, 54);
		this.add(this.lblAddOn);

		this.lblPlus.setVerticalAlignment(HBLabel.TOP);
		this.lblPlus.setHorizontalAlignment(HBLabel.CENTER);
		this.lblPlus.setFontSize(45);
		this.lblPlus.setBounds(113, 5, 41, 54);
		this.add(this.lblPlus);

		this.lblEquals.setVerticalAlignment(HBLabel.TOP);
		this.lblEquals.setHorizontalAlignment(HBLabel.CENTER);
		this.lblEquals.setFontSize(45);
		this.lblEquals.setBounds(311, 5, 41, 54);
		this.add(this.lblEquals);

		this.lblRoundUp.setVerticalAlignment(HBLabel.TOP);
		this.lblRoundUp.setHorizontalAlignment(HBLabel.RIGHT);
		this.lblRoundUp.setFontSize(45);
		this.lblRoundUp.setBounds(362, 5, 214, 65);
		this.add(this.lblRoundUp);

		this.btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 18));
		this.btnSelect.setBounds(598, 11, 164, 49);
		this.add(this.btnSelect);
	}
}
