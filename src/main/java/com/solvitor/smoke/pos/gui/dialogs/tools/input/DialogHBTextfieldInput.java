/*
 * Asks the user one question above a large text field and keeps the validated answer for the
 * caller to read. The constructor lays out the buttons and label first, then creates the text
 * field with the requested type and limits. OK runs the field's validation, stores the result and
 * the raw text, and closes. Cancel clears the stored result instead, so every getter returns null.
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

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogHBTextfieldInput extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 6715413116912058969L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField textField;
	private HBLabel lblQuestion = new HBLabel();
	private Object object = null;
	private String inputtedString = null;

	/**
	 * Convenience constructor: type 1, validation listener on, no message box, value not required,
	 * no numeric or length limits, and an editable field.
	 */
	public DialogHBTextfieldInput(HBUser user, String title, String question, Object object) {
		this(user, title, object, 1, true, false,
				false, null, null, null, null, null, question, true);
	}

	/**
	 * Create the dialog.
	 */
	public DialogHBTextfieldInput(HBUser user, String title, Object object, int type,
			boolean addValidationListener, boolean showMessageBox,
			boolean requireValue, Integer min, Integer max,
			Double minDouble, Double maxDouble, Integer requiredLengthAsString,
			String question, boolean editable) {
		super(user);
		// setupGUI adds the text field to the panel that buildGUI has already switched to absolute
		// positioning, so the field's bounds take effect.
		buildGUI();
		setupGUI(title, object, type, addValidationListener, showMessageBox,
				requireValue, min, max, minDouble, maxDouble,
				requiredLengthAsString, question, editable);
	}

	private void setupGUI(String title, Object object, int type,
			boolean addValidationListener, boolean showMessageBox,
			boolean requireValue, Integer min, Integer max, Double minDouble,
			Double maxDouble, Integer requiredLengthAsString, String question,
			boolean editable) {
		setTitle(title);
		textField = new HBTextField(object, title, type, addValidationListener,
				showMessageBox, requireValue) {

			private static final long serialVersionUID = 8496984975080747465L;

			@Override
			public void addNotify() {
				super.addNotify();
				// take the focus as soon as the field is displayed
				requestFocus();
			}

		};
		// Limits are passed through as given, including the nulls from the short constructor.
		textField.setMin(min);
		textField.setMax(max);
		textField.setMinDouble(minDouble);
		textField.setMaxDouble(maxDouble);
		textField.setRequiredLengthAsString(requiredLengthAsString);
		textField.setBounds(20, 77, 721, 55);
		textField.setFont(new Font("Tahoma", Font.PLAIN, 30));
		Utils.setFocusForWindowOnOpen(this, textField);
		textField.setEditable(editable);
		contentPanel.add(textField);

		lblQuestion.setText(null, question);
	}

	private void buildGUI() {
		setBounds(100, 100, 774, 274);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		{
			HBButton okButton = new HBButton("OK");
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.setBounds(621, 143, 120, 73);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			});
			okButton.setActionCommand("OK");
			// Making OK the default button lets Enter trigger ok() and its validation.
			getRootPane().setDefaultButton(okButton);
		}
		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			cancelButton.setFont(HBLNFSettings.FONT_24);
			cancelButton.setBounds(491, 143, 120, 73);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Cancel");
		}
		
		lblQuestion.setFontSize(18);
		lblQuestion.setBounds(20, 11, 721, 66);
		contentPanel.add(lblQuestion);
	}

	/**
	 * If validation fails, the message is shown and the dialog stays open with object unchanged.
	 * Calling super.close() skips this class's close(), so the validated value is kept.
	 */
	protected void ok() {
		try {
			object = textField.validateField();
			inputtedString = textField.getText();
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			return;
		}
		super.close();
	}

	public Object getObject() {
		return object;
	}
	
	/**
	 * Returns the typed text rather than converting object, and only when validation produced a
	 * non-null object, so a cancelled dialog gives null.
	 */
	public String getObjectAsString() {
		if (object != null) {
			return inputtedString;
		} else {
			return null;
		}
	}
	
	public Integer getObjectAsInteger() {
		// The instanceof test also rejects null, and a value of any other type gives null as well.
		if (object != null && object instanceof Integer) {
			return (Integer)object;
		} else {
			return null;
		}
	}
	
	public Double getObjectAsDouble() {
		if (object != null && object instanceof Double) {
			return (Double)object;
		} else {
			return null;
		}
	}
	
	@Override
	protected void close() {
		object = null;
		super.close();
	}
}
