/*
 * Asks for a tip on a known transaction amount, entered either in dollars (button id 0) or as a
 * percentage (id 1, the default). Every key release and every type switch calls
 * validateInput(true). That call parses the field, stores tipAmount and rewrites the label with
 * the equivalent figure in the other unit. OK calls validateInput(false), which also hides the
 * dialog when a value is present. The number-pad button opens DialogDoubleInput and feeds its
 * result back into the field, and Cancel clears tipAmount so getGratuity returns null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

public class DialogGratuity extends SMoKEDialogWithEscape {

   private static final long serialVersionUID = -2652007023717088980L;
   /**
    * Base for converting between dollars and percentage in validateInput.
    */
   private double transactionAmount = 0.0;
   /**
    * Rewritten on every successful parse; a failed parse throws before the assignment and leaves
    * the previous value.
    */
   private Double tipAmount = null;
   private HBPanel contentPanel = new HBPanel(new Object());
   private HBLabel lblGratuity = new HBLabel();
   private HBTextField txtDiscountAmount = null;
   private HBButton okButton = new HBButton("OK");
	private HBButton btnDollars1 = new HBButton("Dollars");
	private HBButton btnPercentage1 = new HBButton("Percentage");

   /**
    * Create the dialog.
    */

   public DialogGratuity(HBUser user, double transactionAmount) {
        // buildGUI has to run before setupGUI, which uses the text field and buttons it creates.
        super(user);
		this.transactionAmount = transactionAmount;
        buildGUI();
        setupGUI();
        Utils.requestFocus(txtDiscountAmount);
        Utils.setFocusForWindowOnOpen(this, txtDiscountAmount);
   }

   private void buildGUI() {
		setTitle("Gratuity");
        setBounds(100, 100, 773, 399);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
      {
			// The focus request in addNotify puts the cursor in the amount field as soon as the
			// dialog appears.
			txtDiscountAmount = new HBTextField(null, "Gratuity Amount", 3, true,
					false, true) {
				private static final long serialVersionUID = 2033783184893548120L;

	         @Override
	         public void addNotify() {
	            super.addNotify();
	            requestFocus();
	         }
	      };
         txtDiscountAmount.setFont(new Font("Tahoma", Font.PLAIN, 65));
         txtDiscountAmount.setHorizontalAlignment(SwingConstants.CENTER);
         txtDiscountAmount.setBounds(234, 22, 238, 88);
         contentPanel.add(txtDiscountAmount);
      }

      okButton.setFont(HBLNFSettings.FONT_24);
      okButton.setBounds(380, 181, 347, 150);
      contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
				validateInput(false);
         }
      });
      okButton.setActionCommand("OK");
      getRootPane().setDefaultButton(okButton);

      HBButton cancelButton = new HBButton("Cancel");
      cancelButton.setFont(HBLNFSettings.FONT_24);
      cancelButton.setBounds(23, 181, 347, 150);
      contentPanel.add(cancelButton);
      cancelButton.setActionCommand("Cancel");
      cancelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            close();
         }
      });
		HBButton btnClear0 = new HBButton("Clear");
		btnClear0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				txtDiscountAmount.setText("");
			}
		});
		btnClear0.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnClear0.setBounds(194, 3150, 150, 150);
		contentPanel.add(btnClear0);

		HBLabel lblDiscountAmount = new HBLabel(true,
				"How much is the gratuity?");
        lblDiscountAmount.setFontSize(28);
        lblDiscountAmount.setBounds(23, 24, 203, 86);
        contentPanel.add(lblDiscountAmount);

		lblGratuity.setHorizontalAlignment(SwingConstants.CENTER);
        lblGratuity.setFontSize(18);
        lblGratuity.setBounds(23, 118, 704, 52);
		contentPanel.add(lblGratuity);

      HBButton button = new HBButton();
		button.setButtonTypeNumberPad();
      button.addActionListener(new ActionListener() {
         @Override
	         public void actionPerformed(ActionEvent arg0) {
	            numberPad();
	         }
	      });
      button.setFontSize(20);
      button.setBounds(639, 22, 88, 88);
      contentPanel.add(button);

      txtDiscountAmount.highlightContentsWhenGainingFocusListener();
      Utils.setDefaultButton(okButton);
		btnDollars1.setBounds(482, 22, 150, 42);
		contentPanel.add(btnDollars1);

		btnPercentage1.setBounds(482, 68, 150, 42);
		contentPanel.add(btnPercentage1);

	}

	/**
	 * Declared before bg because field initializers run in text order; bg is given this listener
	 * when it is built.
	 */
	private ActionListener typeSelectedListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			typeSelected(((HBButton) arg0.getSource()).getButtonId());
		}
	};

	private HBButtonGroupForHBButtonNew bg = new HBButtonGroupForHBButtonNew(
			typeSelectedListener, Constants.RED, true);

   private void setupGUI() {
		txtDiscountAmount.setMinDouble(new Double(0));
		try {
			// Ids 0 and 1 are the values that validateInput, getGratuityType and
			// getGratuityTypeSymbol later read back from the group.
			bg.add(new Integer(0), btnDollars1);
			bg.add(new Integer(1), btnPercentage1);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
		// Percentage is preselected.
		bg.setSwitchedButtonId(new Integer(1));
		txtDiscountAmount.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				validateInput(true);
			}
		});
		// Fills the label once, before any input.
		validateInput(true);
	}

	protected void typeSelected(int discountType) {
		// The argument isn't needed, since validateInput reads the selection from bg.
		validateInput(true);
	}

   protected void numberPad() {
      Double currentValue = null;
      try {
			// An invalid or empty field just means the keypad opens without a default.
			currentValue = txtDiscountAmount.validateDouble();
      } catch (ExceptionSaveProblem problem) {
      }
		DialogDoubleInput d = new DialogDoubleInput(super.user,
				"How much of a discount?", currentValue, null, null, null);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
      Double amount = d.getInputtedDouble();
      // A null result means the keypad was cancelled and the field is left as it was; otherwise
      // validateInput recomputes tipAmount from the new text.
      if (amount != null) {
			tipAmount = amount;
			txtDiscountAmount.setText(String.valueOf(tipAmount));
			validateInput(true);
      }
   }

   @Override
   public void close() {
		tipAmount = null;
      super.close();
   }

	/**
	 * The label starts green and turns yellow on a parse failure; error messages pop up only when
	 * OK triggered the check.
	 */
	private void validateInput(boolean onlyUpdateLabels) {
      lblGratuity.setFontColorToGreen();
		int discountType = bg.getSwitchedButtonId().intValue();
		try {
			tipAmount = txtDiscountAmount.validateDouble();
			if (discountType == 1) {
				lblGratuity.setText("Please input a percentage amount...");
				if (tipAmount != null) {
					// Percentage example: typing 15 on an 80.00 transaction stores
					// Utils.round(0.15) as tipAmount and shows Utils.round(80.00 * 0.15) as the
					// dollar figure.
					tipAmount = Utils.round(tipAmount / 100.0);
					double tipDollars = Utils.round(transactionAmount
							* tipAmount);
					lblGratuity.setText(
							true,
							"<center>" + Constants.PERCENTAGE.format(tipAmount)
									+ " Gratuity, which is "
									+ Constants.CURRENCY.format(tipDollars)
									+ " tip on a "
									+ Constants.CURRENCY
											.format(transactionAmount));
				}
			} else if (discountType == 0) {
				lblGratuity.setText("Please input a dollar amount...");
				if (tipAmount != null) {
					// Dollar example: 12 on 80.00 gives Utils.round(0.15). With a transaction
					// amount of 0 the division yields infinity, or NaN for a zero tip, before
					// rounding.
					double tipPercentage = Utils.round(tipAmount / transactionAmount);
					lblGratuity.setText(
							true,
							"<center>" + Constants.CURRENCY.format(tipAmount)
									+ " Gratuity, which is "
									+ Constants.PERCENTAGE.format(tipPercentage)
									+ " tip on a "
									+ Constants.CURRENCY
											.format(transactionAmount));
				}
         }
			Utils.requestFocus(txtDiscountAmount);
			// Only OK closes, and only with a value; if validation yields null, the dialog stays
			// open.
			if (!onlyUpdateLabels && (tipAmount != null)) {
            this.setVisible(false);
         }
		} catch (ExceptionSaveProblem ex) {
         lblGratuity.setFontColorToYellow();
			// Restores the prompt for the current mode, since the label may still show an earlier
			// result.
			if (discountType == 1) {
				lblGratuity.setText("Please input a percentage amount...");
			} else if (discountType == 0) {
				lblGratuity.setText("Please input a dollar amount...");
         }
         if (!onlyUpdateLabels) {
            Utils.showMessageError(ex);
				Utils.requestFocus(txtDiscountAmount);
         }
      }
   }

	/**
	 * @return the gratuity, or null when cancelled or nothing valid was
	 *         entered; in percentage mode this is a fraction
	 */
	public Double getGratuity() {
		return tipAmount;
   }

	public String getGratuityTypeSymbol() {
		// Indexes Constants.AMOUNT_TYPE by the selected id, 0 for dollars or 1 for percentage.
		return Constants.AMOUNT_TYPE[bg.getSwitchedButtonId()];
	}

	public int getGratuityType() {
		return bg.getSwitchedButtonId();
	}

}
