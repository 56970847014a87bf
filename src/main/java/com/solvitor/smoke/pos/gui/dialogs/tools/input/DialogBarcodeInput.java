/*
 * Reads one barcode as a Long. check parses the text field when OK or Enter is pressed, or on any
 * key release once the text ends with the literal marker [CR]. validateAndClose stores the parsed
 * value and hides the dialog only when parsing succeeded, so getBarcode then returns it. A failed
 * parse shows an error and leaves the dialog open. Cancel goes through close, which nulls the
 * barcode.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DialogBarcodeInput extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -1470497307355451606L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtInput;
	/**
	 * Stays null until a parse succeeds, and close sets it back to null.
	 */
	private Long barcode = null;

	/**
	 * Create the dialog.
	 */
	public DialogBarcodeInput(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		Utils.highlightContentsWhenGainingFocusListener(txtInput);
		Utils.setFocusForWindowOnOpen(this, txtInput);
		txtInput.requestFocus();
	}

	private void buildGUI() {
		super.setNoMenuBar();
		setUndecorated(true);
		setBounds(100, 100, 296, 188);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		HBButton okButton = new HBButton("OK");
		okButton.setFont(HBLNFSettings.FONT_24);
		okButton.setBounds(152, 91, 120, 73);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateAndClose(true);
			}
		});
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);

		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setBounds(22, 91, 120, 73);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");

		JTextArea txtQuestion = new JTextArea("Scan your barcode...");
		txtQuestion.setEditable(false);
		txtQuestion.setWrapStyleWord(true);
		txtQuestion.setLineWrap(true);
		txtQuestion.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtQuestion.setBounds(22, 11, 250, 26);
		txtQuestion.setBackground(contentPanel.getBackground());
		txtQuestion.setForeground(HBLabel.DEFAULT_FONT_COLOR);
		contentPanel.add(txtQuestion);

		txtInput = new JTextField();
		txtInput.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtInput.setBounds(22, 46, 250, 34);
		contentPanel.add(txtInput);
		txtInput.addFocusListener(new SelectAllTextFocusAdapter(txtInput));

		// A key release tries to parse and close once the input ends with the literal "[CR]"
		// marker. Enter is handled by the default button.
		txtInput.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (txtInput.getText().strip().endsWith("[CR]")) {
					validateAndClose(true);
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		txtInput.requestFocusInWindow();

		Utils.setDefaultButton(okButton);
	}

	/**
	 * Returns the parsed barcode, or null after showing an error message when the text is not a
	 * valid long.
	 */
	protected Long check() {
		Long barcodeInput = null;

		String s = txtInput.getText();
		s = s.strip();
		// Remove any literal "[CR]" marker from the input
		if (s.endsWith("[CR]")) {
			// replace removes every occurrence, not just the trailing one: 12[CR]34[CR] becomes
			// 1234 and parses to 1234.
			s = s.replace("[CR]", "");
		}

		try {
			// Long.parseLong drops leading zeros, so 00123 comes back as 123. An empty string or
			// any non-digit text leaves barcodeInput null.
			barcodeInput = Long.parseLong(s);
		} catch (NumberFormatException e) {
		}

		if (barcodeInput == null) {
			Utils.showMessageError("Couldn't find this barcode in your store database.<br><br>Input: " + s);
		}

		return barcodeInput;
	}

	@Override
	protected void close() {
		// Nulled before closing, so a cancelled dialog reports no barcode.
		barcode = null;
		super.close();
	}

	/**
	 * With close false the parse result is only stored and the dialog stays visible.
	 */
	protected void validateAndClose(boolean close) {

		barcode = check();

		if (close) {
			if (barcode != null) {
				setVisible(false);
			}
		}

	}

	public Long getBarcode() {
		return barcode;
	}

}
