/*
 * Reads a gift card number that is typed or scanned into a text area, and closes once it is
 * submitted. Submission happens through OK, or on a key release when the text ends with the
 * literal "[CR]" marker. Both paths run ok, which trims the text, strips that marker and keeps the
 * rest as the card id, or null if nothing is left.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.modules.moduleGrammarSpellCheck.gui.DialogGrammarSpellCheckModuleStatus;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogGiftCardInput extends SMoKEDialogWithEscape {

	private static final long	serialVersionUID	= -7095379042868483612L;

	/**
	 * Card id stored by ok; it stays null until ok runs with some non-blank text.
	 */
	private String text = null;
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private  JScrollPane scrollPane = new JScrollPane();
	private JTextArea textField;
	private HBLabel lblQuestion = new HBLabel(true, "<center>Scan the barcode on the Gift Card");
	private HBButton okButton = new HBButton("OK");
	/**
	 * Create the dialog
	 */
	public DialogGiftCardInput(HBUser user) {
		super(user);
		buildGUI();
		if (user != null) {
			setupGUI();
		}
	}

	private void setupGUI() {
	}

	private void buildGUI() {
		setTitle("Manual Gift Card Input");
		setBounds(100, 100, 342, 246);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		okButton.setFontSize(24);
		okButton.setBounds(21, 110, 280, 70);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		getRootPane().setDefaultButton(okButton);
		lblQuestion.setVerticalAlignment(SwingConstants.TOP);
		lblQuestion.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuestion.setFontSize(18);
		lblQuestion.setBounds(21, 22, 280, 22);
		contentPanel.add(lblQuestion);

		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(21, 51, 280, 48);
		contentPanel.add(scrollPane);

		// Asks for focus as soon as the area joins a displayed window, so scanner input lands here
		// without a click.
		textField = new JTextArea() {
			private static final long serialVersionUID = -1264918371895502218L;

			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				makeGrammarSpellCheckButtonRed();
			}
		});
		textField.setFont(new Font("Courier New", Font.PLAIN, 18));
		textField.setWrapStyleWord(true);
		textField.setLineWrap(true);
		scrollPane.setViewportView(textField);
	}

	protected void makeGrammarSpellCheckButtonRed() {
		// A scanner ends its input with "[CR]", which submits the dialog
		if (textField.getText().endsWith("[CR]")) {
			ok();
		} 
	}

	protected void viewStatus() {
		DialogGrammarSpellCheckModuleStatus d = new DialogGrammarSpellCheckModuleStatus(super.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void ok() {
		// Trimming comes first, so trailing spaces after the marker don't stop it from being
		// stripped: " 1234[CR] " becomes "1234", and "[CR]" alone leaves an empty string and a
		// null id.
		String s = textField.getText().trim();
		if (s.endsWith("[CR]")) {
			s = Utils.stringRemoveCharactersFromEnd(s, 4);
		}
		if (s.length() > 0) {
			this.text = s;
		} else {
			this.text = null;
		}
		// The id is set before closing, so a caller reading getGiftCardId after the dialog closes
		// sees it.
		super.close();
	}
	
	public String getGiftCardId() {
		// Blank ids also map to null, so callers only need to check for null.
		if (text != null && text.trim().length() == 0) {
			return null;
		} else {
			return this.text;
		}
	}
	
}
