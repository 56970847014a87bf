/*
 * Shows an on-screen keyboard that collects one line of text for a question passed in by the
 * caller. The constructor lays out every component at fixed pixel positions and builds the key
 * rows through addRowOfButtonsToScreen. Each key sends its action command to appendLetter, which
 * rewrites the text field and copies it into input. OK stores the trimmed text, or null when it is
 * blank, while Cancel or any other close sets input to null, and getInputtedString returns that
 * field.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogKeyboard extends SMoKEDialogWithEscape{
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	private static final long serialVersionUID = 2382955944378350891L;
	
	/**
	 * Holds the current text, or null after a cancel or a blank OK.
	 */
	private String input = "";
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JFormattedTextField txtInput;
	private HBButton okButton;
	
	private HBLabel lblDescripter = new HBLabel("Payment Amount");
	private HBPanel panel = new HBPanel(0);
	/**
	 * appendLetter edits the field only once this is true, so key events fired during construction
	 * change nothing.
	 */
	private boolean loaded = false;
	private static final String BACKSPACE = "BACKSPACE";
	
	/**
	 * Create the dialog.
	 */
	public DialogKeyboard(HBUser user,String question,String defaultText) {
		super(user);
		super.setNoMenuBar();
		setUndecorated(true);
		lblDescripter.setText(question);
		setBounds(100, 100, 1243, 614);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		lblDescripter.setHorizontalAlignment(SwingConstants.CENTER);
		lblDescripter.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblDescripter.setBounds(20, 11, 958, 40);
		contentPanel.add(lblDescripter);
		
		txtInput = new JFormattedTextField();
		txtInput.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtInput.setHorizontalAlignment(SwingConstants.CENTER);
		txtInput.setBounds(211, 62, 558, 29);
		txtInput.addFocusListener(new SelectAllTextFocusAdapter(txtInput));
		contentPanel.add(txtInput);
		
		okButton = new HBButton("OK");
		okButton.setBounds(1039, 421, 177, 66);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		okButton.setActionCommand("OK");
		
		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogKeyboard.this.close();
			}
		});
		cancelButton.setBounds(1041, 498, 175, 66);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");
		
		panel.setBounds(10, 102, 1217, 396);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		HBButton btnSpace = new HBButton("Space");
		btnSpace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appendLetter(" ");
			}
		});
		btnSpace.setActionCommand(" ");
		btnSpace.setBounds(198, 498, 653, 66);
		contentPanel.add(btnSpace);
		
		// The '<' becomes the wide BACKSPACE key; every other character becomes a key that types
		// itself.
		String row1 = "1234567890<";
		String row2 = "QWERTYUIOP";
		String row3 = "ASDFGHJKL";
		String row4 = "_ZXCVBNM.";
		
		// Rows are 95 pixels apart (85-pixel keys plus a 10-pixel gap), giving y values of 10,
		// 105, 200 and 295.
		int yCoordinate = 10;
		addRowOfButtonsToScreen(row1, 10, yCoordinate);
		yCoordinate += 95;
		addRowOfButtonsToScreen(row2, 57, yCoordinate);
		yCoordinate += 95;
		addRowOfButtonsToScreen(row3, 95, yCoordinate);
		yCoordinate += 95;
		addRowOfButtonsToScreen(row4, 95, yCoordinate);
		
		// Seeds both the field and input, so pressing OK without typing returns the trimmed
		// default.
		if(defaultText!=null) {
			txtInput.setText(defaultText);
			LOGGER.info("Default Text = " + defaultText);
			input = defaultText;
		}
		
		Utils.setDefaultButton(okButton);
		
		loaded = true;
	}
	

	@Override
	protected void close() {
		// A null result marks a cancel; ok() calls super.close() directly so its value survives.
		this.input = null;
		super.close();
	}

	/**
	 * Adds one button per character and moves 95 pixels right each time, for example Q at 57, W at
	 * 152 and E at 247 in the second row.
	 */
	private void addRowOfButtonsToScreen(String row,int xCoordinate,int yCoordinate) {
		int x = xCoordinate;
		for(char l:row.toCharArray()) {
			String letter = String.valueOf(l);
			int width = 85;
			if(letter.equals("<")) {
				letter = BACKSPACE;
				width = 250;
			}
			// The label doubles as the action command, so the backspace key sends "BACKSPACE"
			// rather than "<".
			HBButton btn = new HBButton(false,String.valueOf(letter));
			btn.setActionCommand(String.valueOf(letter));
			btn.setFont(new Font("Tahoma", Font.BOLD, 36));
			btn.setBounds(x, yCoordinate, width, 85);
			btn.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	            	appendLetter(evt.getActionCommand());
	            }
	        });
			x+= 95;
			panel.add(btn);
		}
	}
	
	public void appendLetter(String l) {
		if(loaded) {
			// Reads the field first so that text typed on a physical keyboard is kept. A backspace
			// on empty text is ignored.
			input = txtInput.getText();
			if(l.equals(BACKSPACE)) {
				if(input.length() > 0) {
					txtInput.setText(Utils.stringRemoveLastCharacter(input));
				}
			}
			else {
				txtInput.setText(input + l);
			}
			input = txtInput.getText();
		}
		
		// Focus returns to the field after every key, even before loading has finished.
		txtInput.requestFocus();
	}
	
	public void ok() {
		// For example, "  " trims to "" and yields null, while " ab " yields "ab".
		String s = txtInput.getText().trim();
		if(s.length() > 0) {
			input = s;
		}
		else {
			input = null;
		}
		super.close();
	}
	
	public String getInputtedString() {
		return input;
	}

	
}
