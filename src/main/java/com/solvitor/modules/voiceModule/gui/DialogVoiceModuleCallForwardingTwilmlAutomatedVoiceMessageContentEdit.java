/*
 * Edits one content item of an automated voice message, which is either spoken text or a pause in
 * seconds. The combo box index is used directly as the item's type: 0 for text and 1 for pause, so
 * TYPES must list the types in that order. Save checks the input, writes the type and content into
 * the same object the dialog was given, and closes. Cancel goes through the overridden close,
 * which sets the result to null. Callers read getTwimlAutomatedVoiceMessageContent after the
 * dialog closes.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessageContent;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -7690473411010113825L;
	
	private TwimlAutomatedVoiceMessageContent tavmc=null;
	
	private HBPanel contentPane;
	private JScrollPane spText = new JScrollPane();
	private HBTextField txtPause;
	private JTextArea txtText = new JTextArea();
	private JComboBox<String> cboType = new JComboBox<String>();
	
	public DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit(HBUser user, TwimlAutomatedVoiceMessageContent tavmc)
	{
		super(user);
		
		this.tavmc = tavmc;
		// With no content given, a blank object is created so that load and ok always have
		// something to read and write.
		if (this.tavmc == null)
			this.tavmc = new TwimlAutomatedVoiceMessageContent(null, null, 0, "", null);
		
		buildGUI();
		setupGUI();
		// setupGUI must fill the combo box before load calls setSelectedIndex on it.
		load();
	}



	private void setupGUI() {
		// The position of each string in TYPES becomes the stored type value.
		for(String s : TwimlAutomatedVoiceMessageContent.TYPES)
		{
			cboType.addItem(s);
		}		
	}
	
	private void load() {
		// type 1 = pause, type 0 = text
		if (tavmc.getType()==1)
		{
			try
			{
				// Pause content is stored as a number string, for example "5". Content that cannot
				// be parsed leaves the pause field empty instead of failing.
				Integer pause = Integer.parseInt(tavmc.getContent());
				txtPause.setObject(pause);
			} catch (NumberFormatException nfe)
			{
				
			}
		} else if (tavmc.getType()==0)
		{
			txtText.setText(tavmc.getContent());
		}
			
		cboType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboType.setSelectedIndex(tavmc.getType());
		// This is called directly so that field visibility matches the loaded type.
		typeChanged();
	}
	
	private void buildGUI()
	{
		this.setTitle("Automated Voice Message Content");
		this.setBounds(100, 100, 620, 265);
		contentPane = new HBPanel(new Object());
		this.setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {close();}
		});
		btnClose.setBounds(374, 170, 106, 48);
		contentPane.add(btnClose);
		
		HBButton btnOk = new HBButton("Save");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {ok();}
		});
		btnOk.setBounds(490, 170, 106, 48);
		contentPane.add(btnOk);
		
		
		
		
		lblPause1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPause1.setFontSize(22);
		lblPause1.setBounds(10, 66, 106, 27);
		contentPane.add(lblPause1);
		
		lblText.setText("Text");
		lblText.setHorizontalAlignment(SwingConstants.RIGHT);
		lblText.setFontSize(22);
		lblText.setBounds(29, 66, 87, 27);
		contentPane.add(lblText);
		
		txtPause = new HBTextField(null, "Seconds to Pause", 2, true, false, true);
		txtPause.setBounds(126, 67, 54, 27);
		contentPane.add(txtPause);
		txtPause.setColumns(10);
		
		// The text area sits over the same spot as the pause field; typeChanged shows only one of
		// them at a time.
		spText.setBounds(126, 66, 470, 93);
		contentPane.add(spText);
		
		txtText.setLineWrap(true);
		txtText.setWrapStyleWord(true);
		spText.setViewportView(txtText);
		
		cboType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {typeChanged();}
		});
		cboType.setBounds(126, 29, 171, 27);
		contentPane.add(cboType);
		
		HBLabel lblType = new HBLabel("Name");
		lblType.setText("Type");
		lblType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblType.setFontSize(22);
		lblType.setBounds(45, 28, 71, 27);
		contentPane.add(lblType);
		
		
		lblPause2.setText("Seconds");
		lblPause2.setHorizontalAlignment(SwingConstants.LEFT);
		lblPause2.setFontSize(22);
		lblPause2.setBounds(186, 66, 87, 27);
		contentPane.add(lblPause2);		
	}
	
	/**
	 * Field initializers run before the constructor body, so buildGUI can use these labels even
	 * though they are declared below it.
	 */
	HBLabel lblPause2 = new HBLabel("Pause for");
	HBLabel lblText = new HBLabel("Description");
	HBLabel lblPause1 = new HBLabel("Pause for");

	protected void typeChanged() {
		int type = cboType.getSelectedIndex();
		
		// Switching to pause makes the seconds field required and clears any typed text. The
		// validateInteger result is ignored here, and ok validates again.
		if (type==1)
		{
			lblPause1.setVisible(true);
			lblPause2.setVisible(true);
			txtPause.setVisible(true);
			txtPause.setRequireValue(true);
			try {txtPause.validateInteger();} catch (ExceptionSaveProblem ex) {}
			lblText.setVisible(false);
			txtText.setVisible(false);
			spText.setVisible(false);
			txtText.setText("");
		} else if (type==0)
		{
			lblText.setVisible(true);
			txtText.setVisible(true);
			spText.setVisible(true);
			lblPause1.setVisible(false);
			lblPause2.setVisible(false);
			txtPause.setVisible(false);
			txtPause.setRequireValue(false);
			// Switching to text empties the pause field, so input for the other type is discarded.
			txtPause.setObject(null);
		}
	}

	protected void ok()
	{
		try
		{
			String content = null;
			int type = cboType.getSelectedIndex();
			
			
			if (type==1)
			{
				// Any ExceptionSaveProblem thrown here is caught below and shown to the user. A
				// valid entry such as 30 becomes the content "30".
				Integer seconds = txtPause.validateInteger();
				content = seconds.toString();
				
			} else if (type==0)
			{
				content = txtText.getText().trim();
				// The text is trimmed first, so input made only of spaces counts as empty.
				if (content.length()==0)
					throw new ExceptionSaveProblem("Must input some text.");
				
			}

			// For any index other than 0 or 1, content stays null but is still written.
			tavmc.setType(type);
			tavmc.setContent(content);
							
			// super.close bypasses the overridden close, so the edited object stays available as
			// the result.
			super.close();			
		} catch (ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
			// The dialog stays open so the user can correct the input.
			return;
		}
	}
	
	@Override
	public void close() 
	{
		// Setting the result to null is how a cancelled dialog tells callers that nothing was
		// saved.
		tavmc = null;        
		super.close();
	}

	/**
	 * After Save this returns the object that was passed in, or the new one if none was given,
	 * with its new values. After Cancel it returns null.
	 */
	public TwimlAutomatedVoiceMessageContent getTwimlAutomatedVoiceMessageContent() {
		return tavmc;
	}
}
