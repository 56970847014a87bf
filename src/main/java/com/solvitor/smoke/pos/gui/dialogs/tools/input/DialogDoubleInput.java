/*
 * Collects one decimal number through an on-screen keypad in an undecorated dialog. Digit buttons
 * and the decimal-point button extend the text in txtInput. After each press, checkInput(false)
 * revalidates the text through the field's validateDouble, storing the result in number or showing
 * an error. OK runs the same check with closing enabled, so the dialog hides only when validation
 * succeeds, while Cancel clears number before closing. Callers show the dialog and then read
 * getInputtedDouble or getDoubleAsString, where null follows a Cancel.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

public class DialogDoubleInput extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 3567334654251600354L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtInput;
	private HBButton btnDecimal = new HBButton(".");
	private HBButton btnOk = new HBButton("OK");
	private Integer requiredLengthAsAString = null;
	private Double minDoubleValue = null;
	private Double maxDoubleValue = null;
	/**
	 * Last value that passed validation: null until the first successful check and reset to null
	 * by close, while a failed check leaves it unchanged.
	 */
	private Double number = null;

	/**
	 * Create the dialog.
	 */
	public DialogDoubleInput(HBUser user, String question) {
		// No default, no length rule and no bounds, so whatever the field's validateDouble accepts
		// is taken.
		this(user, question, null, null, null, null);
	}

	public DialogDoubleInput(HBUser user, String question,
			Double minDoubleValue, Double maxDoubleValue) {
		// Range-limited variant; the bounds are passed on to the text field built in the main
		// constructor.
		this(user, question, null, null, minDoubleValue, maxDoubleValue);
	}

	public DialogDoubleInput(HBUser user, String question,
			Integer requiredLengthAsAString, Double minDoubleValue,
			Double maxDoubleValue) {
		this(user, question, null, requiredLengthAsAString, minDoubleValue,
				maxDoubleValue);

	}

	/**
	 * Create the dialog.
	 */
	public DialogDoubleInput(HBUser user, String question, Double defaultValue,
			Integer requiredLengthAsAString, Double minDoubleValue,
			Double maxDoubleValue) {
		// Every other constructor delegates here. The keypad is laid out absolutely: 77-pixel
		// buttons sit in columns at x 21, 108 and 195 and in rows at y 127, 215, 303 and 391, so
		// the last row holds the decimal point, 0 and Clear.
		super(user);
		super.setNoMenuBar();
		this.setUndecorated(true);
		this.requiredLengthAsAString = requiredLengthAsAString;
		this.minDoubleValue = minDoubleValue;
		this.maxDoubleValue = maxDoubleValue;
		setBounds(100, 100, 298, 647);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		HBButton btn1 = new HBButton(false, "1");
		btn1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// append takes the digit from the event's action command, so this one method
				// serves every digit button.
				append(e);
			}
		});
		btn1.setBounds(21, 127, 77, 77);
		contentPanel.add(btn1);

		HBButton btn2 = new HBButton(false, "2");
		btn2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn2.setBounds(108, 127, 77, 77);
		contentPanel.add(btn2);

		HBButton btn3 = new HBButton(false, "3");
		btn3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn3.setBounds(195, 127, 77, 77);
		contentPanel.add(btn3);

		HBButton btn4 = new HBButton(false, "4");
		btn4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn4.setBounds(21, 215, 77, 77);
		contentPanel.add(btn4);

		HBButton btn5 = new HBButton(false, "5");
		btn5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn5.setBounds(108, 215, 77, 77);
		contentPanel.add(btn5);

		HBButton btn6 = new HBButton(false, "6");
		btn6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn6.setBounds(195, 215, 77, 77);
		contentPanel.add(btn6);

		HBButton btn7 = new HBButton(false, "7");
		btn7.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn7.setBounds(21, 303, 77, 77);
		contentPanel.add(btn7);

		HBButton btn8 = new HBButton(false, "8");
		btn8.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn8.setBounds(108, 303, 77, 77);
		contentPanel.add(btn8);

		HBButton btn9 = new HBButton(false, "9");
		btn9.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn9.setBounds(195, 303, 77, 77);
		contentPanel.add(btn9);

		HBButton btn0 = new HBButton(false, "0");
		btn0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn0.setBounds(108, 391, 77, 77);
		contentPanel.add(btn0);
		{
			btnOk.setFont(HBLNFSettings.FONT_24);
			btnOk.setBounds(22, 524, 120, 73);
			contentPanel.add(btnOk);
			btnOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Validates and, on success, hides the dialog so the caller can read the
					// number.
					checkInput(true);
				}
			});
			btnOk.setActionCommand("OK");
		}
		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// close discards any number validated while typing, so a cancel reads as null.
					close();
				}
			});
			cancelButton.setFont(HBLNFSettings.FONT_24);
			cancelButton.setBounds(152, 524, 120, 73);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Cancel");
		}
		{
			HBButton btnClear = new HBButton("Clear");
			btnClear.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clearing also re-enables the decimal button, which addDecimal disables once
					// a point is present.
					txtInput.setText(null);
					btnDecimal.setEnabled(true);
				}
			});
			btnClear.setFont(new Font("Tahoma", Font.PLAIN, 16));
			btnClear.setBounds(195, 391, 77, 77);
			contentPanel.add(btnClear);
		}

		JTextArea txtQuestion = new JTextArea(question);
		txtQuestion.setEditable(false);
		txtQuestion.setWrapStyleWord(true);
		txtQuestion.setLineWrap(true);
		txtQuestion.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtQuestion.setBounds(21, 21, 251, 94);
		txtQuestion.setBackground(contentPanel.getBackground());
		txtQuestion.setForeground(HBLabel.DEFAULT_FONT_COLOR);
		contentPanel.add(txtQuestion);
		{
			btnDecimal.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnDecimal.setBounds(21, 391, 77, 77);
			contentPanel.add(btnDecimal);
			btnDecimal.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addDecimal();
				}
			});
		}

		btn1.setFont(HBLNFSettings.FONT_30);
		btn2.setFont(HBLNFSettings.FONT_30);
		btn3.setFont(HBLNFSettings.FONT_30);
		btn4.setFont(HBLNFSettings.FONT_30);
		btn5.setFont(HBLNFSettings.FONT_30);
		btn6.setFont(HBLNFSettings.FONT_30);
		btn7.setFont(HBLNFSettings.FONT_30);
		btn8.setFont(HBLNFSettings.FONT_30);
		btn9.setFont(HBLNFSettings.FONT_30);
		btn0.setFont(HBLNFSettings.FONT_30);
		btnDecimal.setFont(HBLNFSettings.FONT_30);
		// The min and max bounds are handed to the field, and checkInput relies on its
		// validateDouble.
		txtInput = new HBTextField("Number", minDoubleValue, maxDoubleValue,
				true, false, true);
		txtInput.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtInput.setBounds(74, 479, 146, 34);
		contentPanel.add(txtInput);
		{
			if (null != defaultValue) {
				// Pre-fill the field with the default value
				txtInput.setObject(defaultValue);
			}
		}
		Utils.highlightContentsWhenGainingFocusListener(txtInput);
		txtInput.requestFocusInWindow();
		Utils.setDefaultButton(btnOk);
	}

	/**
	 * With close false this is the per-keystroke check: a failure shows an error message and keeps
	 * the previous number. With close true, a successful parse also hides the dialog.
	 */
	protected void checkInput(boolean close) {
		try {
			this.number = txtInput.validateDouble();
			if (close) {
				this.setVisible(false);
			}
			Utils.setDefaultButton(btnOk);
		} catch (ExceptionSaveProblem e1) {
			Utils.showMessageError(e1);
		}
	}

	protected void append(ActionEvent e) {
		// Appends the pressed digit to the current text, e.g. "1.5" plus "2" becomes "1.52", then
		// revalidates at once so an invalid entry is reported on the press that made it.
		txtInput.setObject(txtInput.getText() + e.getActionCommand());
		checkInput(false);
		txtInput.requestFocusInWindow();
	}

	protected void addDecimal() {
		String val = txtInput.getText();
		// Only one point is allowed; a second press does nothing, and the button stays disabled
		// until Clear.
		if (!val.contains(".")) {
			txtInput.setText(txtInput.getText() + ".");
			btnDecimal.setEnabled(false);
			checkInput(false);
			txtInput.requestFocusInWindow();
		}
	}

	@Override
	protected void close() {
		this.number = null;
		super.close();
	}

	public Double getInputtedDouble() {
		return this.number;
	}

	public String getDoubleAsString() {
		// Negative values are reported as null, like a missing one: 12.5 gives "12.5", -3.0 gives
		// null and 0.0 gives "0.0".
		if (this.number == null || this.number < 0) {
			return null;
		} else {
			return String.valueOf(this.number);
		}
	}

}
