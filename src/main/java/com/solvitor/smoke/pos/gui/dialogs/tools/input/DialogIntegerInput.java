/*
 * Shows an undecorated on-screen keypad dialog that collects a whole number from touch input.
 * Every constructor passes its arguments to the seven-argument one. That constructor places ten
 * digit buttons, Clear, OK and Cancel at fixed pixel positions and sets up an HBTextField with the
 * limits and the default value. Digit presses go to append, OK runs validateAndClose and Cancel
 * runs close. After the dialog hides, the caller reads getInputtedInteger or the string getters,
 * where null means nothing was accepted or the dialog was cancelled.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * The only result state is number. validateAndClose sets it, and the overridden close clears it.
 */
public class DialogIntegerInput extends SMoKEDialogWithEscape{
	private static final long serialVersionUID = 3567334654251600354L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtInput;
	/**
	 * Stays null until OK passes validation and is reset to null by close, so a null result stands
	 * for a cancel as well as no input.
	 */
	private Integer number = null;
	
	public DialogIntegerInput(HBUser user, String question, Integer minIntegerValue, Integer maxIntegerValue, Integer defaultInteger){
		this(user, null, question, null, minIntegerValue, maxIntegerValue, defaultInteger);
	}
	
	public DialogIntegerInput(HBUser user, String title, String question, Integer minIntegerValue, Integer maxIntegerValue){
		this(user, null, question, null, minIntegerValue, maxIntegerValue, null);
	}
	
	/**
	 * Passes 0 as the minimum and null as the maximum, the default and the required length.
	 */
	public DialogIntegerInput(HBUser user, String question){
		this(user, null, question, null, 0, null, null);
	}
	
	public DialogIntegerInput(HBUser user, String question, Integer requiredLengthAsString, Integer minIntegerValue, Integer maxIntegerValue, Integer defaultIntegerValue){
		this(user, null, question, requiredLengthAsString, minIntegerValue, maxIntegerValue, defaultIntegerValue);
	}
	
	/**
	 * questionX must not be null, because replaceAll is called on it. fieldName falls back to
	 * "Value" when null. The field name, min, max and requiredLengthAsString are handed to the
	 * text field, whose validateInteger applies them when OK is pressed.
	 */
	public DialogIntegerInput(HBUser user, String fieldName, String questionX, Integer requiredLengthAsString, Integer minIntegerValue, Integer maxIntegerValue, Integer defaultIntegerValue) {
		super(user);
		super.setNoMenuBar();
		setUndecorated(true);
		setBounds(100, 100, 301, 705);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component below is placed by setBounds in absolute pixels
		// inside the fixed 301x705 window.
		contentPanel.setLayout(null);
		
		// The keypad grid starts at x 21 and steps 87 pixels across (77 wide plus a 10 gap) and 88
		// down. append adds the event's action command, so each digit button must report its own
		// digit, here "1", as its command.
		HBButton btn1 = new HBButton(false, "1");
		btn1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn1.setBounds(21, 184, 77, 77);
		contentPanel.add(btn1);
		
		HBButton btn2 = new HBButton(false, "2");
		btn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn2.setBounds(108, 184, 77, 77);
		contentPanel.add(btn2);
		
		HBButton btn3 = new HBButton(false, "3");
		btn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn3.setBounds(195, 184, 77, 77);
		contentPanel.add(btn3);
		
		HBButton btn4 = new HBButton(false, "4");
		btn4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn4.setBounds(21, 272, 77, 77);
		contentPanel.add(btn4);
		
		HBButton btn5 = new HBButton(false, "5");
		btn5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn5.setBounds(108, 272, 77, 77);
		contentPanel.add(btn5);
		
		HBButton btn6 = new HBButton(false, "6");
		btn6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn6.setBounds(195, 272, 77, 77);
		contentPanel.add(btn6);
		
		HBButton btn7 = new HBButton(false, "7");
		btn7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn7.setBounds(21, 360, 77, 77);
		contentPanel.add(btn7);
		
		HBButton btn8 = new HBButton(false, "8");
		btn8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn8.setBounds(108, 360, 77, 77);
		contentPanel.add(btn8);
		
		HBButton btn9 = new HBButton(false, "9");
		btn9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		btn9.setBounds(195, 360, 77, 77);
		contentPanel.add(btn9);
		
		HBButton btn0 = new HBButton(false, "0");
		btn0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(e);
			}
		});
		// Zero sits in the middle of the bottom row, at x 108, with Clear to its right at x 195.
		btn0.setBounds(108, 448, 77, 77);
		contentPanel.add(btn0);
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
		
			HBButton okButton = new HBButton("OK");
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.setBounds(22, 581, 120, 73);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					validateAndClose(true);
				}
			});
			okButton.setActionCommand("OK");
			// Enter fires OK through the root pane's default button and runs the same validation
			// as a click.
			getRootPane().setDefaultButton(okButton);
		
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Uses the overridden close, so the held number is cleared before the dialog
					// hides.
					close();
				}
			});
			cancelButton.setFont(HBLNFSettings.FONT_24);
			cancelButton.setBounds(152, 581, 120, 73);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Cancel");
		
		HBButton btnClear = new HBButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clear only empties the field. The held number changes only on OK or Cancel.
				txtInput.setObject(null);
			}
		});
		btnClear.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnClear.setBounds(195, 448, 77, 77);
		contentPanel.add(btnClear);
		
		// Each <br> in the question becomes a CR LF pair, so HTML-style breaks show as real lines
		// in the plain text area.
		JTextArea txtQuestion = new JTextArea(questionX.replaceAll("<br>", "\r\n"));
		txtQuestion.setEditable(false);
		txtQuestion.setWrapStyleWord(true);
		txtQuestion.setLineWrap(true);
		txtQuestion.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtQuestion.setBounds(10, 11, 275, 162);
		txtQuestion.setBackground(contentPanel.getBackground());
		txtQuestion.setForeground(HBLabel.DEFAULT_FONT_COLOR);
		contentPanel.add(txtQuestion);
		
		if (fieldName == null)
			fieldName = "Value";
		txtInput = new HBTextField(defaultIntegerValue, fieldName, 2, true);
		txtInput.setShowMessageBox(false);
		txtInput.setMin(minIntegerValue); 
		txtInput.setMax(maxIntegerValue);
		txtInput.setRequiredLengthAsString(requiredLengthAsString);
		txtInput.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtInput.setBounds(74, 536, 146, 34);
		contentPanel.add(txtInput);
		
		txtInput.addFocusListener(new SelectAllTextFocusAdapter(txtInput));
		// Puts focus in the field so a physical keyboard and Enter work as soon as the dialog
		// opens.
		txtInput.requestFocusInWindow();
		
		Utils.setDefaultButton(okButton);
	}
	
	/**
	 * Joins the pressed digit onto the current text, so "12" plus button "3" gives "123". Focus
	 * then goes back to the field, because clicking the button took it away. No range or length
	 * check happens here. Limits are enforced only when OK validates.
	 */
	protected void append(ActionEvent e) {
		txtInput.setObject(txtInput.getText()+e.getActionCommand());
		txtInput.requestFocusInWindow();
	}

	/**
	 * Clears the result before delegating, so a cancelled dialog reports null even if an earlier
	 * OK had stored a number.
	 */
	@Override
	protected void close(){
		number = null;
		super.close();
	}
	
	/**
	 * On success, stores the parsed value and hides the dialog when close is true. Hiding with
	 * setVisible(false) bypasses close, so the value survives for the getters. If validateInteger
	 * throws ExceptionSaveProblem, the assignment does not happen: number keeps its previous
	 * value, the message is shown, and the dialog stays open.
	 */
	protected void validateAndClose(boolean close){
		try{
			number = txtInput.validateInteger();
			if (close)
				setVisible(false);
		} catch (ExceptionSaveProblem e){
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	public Integer getInputtedInteger(){
		return number;
	}
	
	/**
	 * Returns null when there is no value or the value is negative. So -5 gives null and 42 gives
	 * "42".
	 */
	public String getNumberAsString(){
		return (number != null && number >= 0) ? String.valueOf(number) : null;
	}
	
	/**
	 * Returns null in the same cases as getNumberAsString. Otherwise it formats number to the
	 * given length through Utils.padLeftInt.
	 */
	public String getNumberAsStringOfSpecifiedLengthPaddedWithZeros(int length){
		String s = getNumberAsString();
		if (s!=null)
			s = Utils.padLeftInt(number, length);
		return s;
	}
}
