/*
 * A dialog for editing four automatic SMS campaigns: anniversary, significant-other birthday,
 * Father's Day and Mother's Day. Each campaign has an active checkbox, a message area, a
 * send-as-MMS checkbox, a character-count label and a label showing how many customers carry the
 * data the campaign needs. The constructor lays out the widgets first. When a user is given, it
 * then queries those customer counts, fills three maps keyed by the campaign titles, and loads the
 * current settings from SMSCampaignAutoTool. Key releases and the initial load refresh the count
 * labels through updateLabel. Closing copies every field back into a new SMSCampaignAutoTool
 * through its setters.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.SMSCampaignAutoTool;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * @ClassName: DialogRewardsProgramAnniversarySignificantOther
 * @Description: SMS Campaign thats customers are signed up for
 */
public class DialogRewardsProgramAnniversarySignificantOther extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = -7528642333081707326L;
	
	/**
	 * These four titles serve both as panel captions in buildGUI and as keys into the three maps,
	 * so renaming one changes both at once.
	 */
	private final static String MESSAGE_ANNIVERSARY = "Anniversary Reminder Message";
	private final static String MESSAGE_SIGNIFICANT_OTHER = "Significant Other Birthday Reminder Message";
	private final static String MESSAGE_FATHERS_DAY = "Father's Day Message";
	private final static String MESSAGE_MOTHERS_DAY = "Mother's Day Message";
	
	/**
	 * Each MMS checkbox is also reached by key through mapCheckboxes and handed to
	 * SMSModule.updateComponents along with its message area.
	 */
	private HBCheckBox cbSendAsMMSAnniversary = new HBCheckBox("Send as MMS");
	private HBCheckBox cbSendAsMMSFathersDay = new HBCheckBox("Send as MMS");
	private HBCheckBox cbSendAsMMSMothersDay = new HBCheckBox("Send as MMS");
	private HBCheckBox cbSendAsMMSSignificantOther = new HBCheckBox("Send as MMS");
	
	/**
	 * The content panel uses a null layout, so every child below is placed by absolute bounds and
	 * nothing resizes with the window.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBCheckBox cbActiveAnniversary = new HBCheckBox("Send Reminder Messages");
	private HBCheckBox cbActiveBirthdaySignificantOther = new HBCheckBox("Send Reminder Messages");
	private JTextArea txtSignificantOtherBirthdayMessage = new JTextArea();
	private JTextArea txtAnniversaryMessage = new JTextArea();
	/**
	 * The count labels start with SMSModule's blank segment string and keep it until updateLabel
	 * first runs for their campaign.
	 */
	private HBLabel lblCharCountAnniversary = new HBLabel(SMSModule.getSegmentStringBlank());
	private HBLabel lblCharCountSignificantOtherBirthday = new HBLabel(SMSModule.getSegmentStringBlank());

	private HBCheckBox cbActiveFathersDay = new HBCheckBox("Send Father's Day Messages");
	private JTextArea txtMessageFathersDay = new JTextArea();

	private HBLabel lblCharCountFathersDay = new HBLabel(SMSModule.getSegmentStringBlank());
	private HBCheckBox cbActiveMothersDay = new HBCheckBox("Send Mother's Day Messages");
	private JTextArea txtMessageMothersDay= new JTextArea();
	private HBLabel lblCharCountMothersDay = new HBLabel(SMSModule.getSegmentStringBlank());
	
	/**
	 * This placeholder HTML stays on screen when the dialog is built without a user, because only
	 * setupGUI replaces it with real counts.
	 */
	private HBLabel lblAccountCountFathersDay = new HBLabel(true, "Line 1<br>Line 2<br>Line 3");
	private HBLabel lblAccountCountMothersDay = new HBLabel(true, "Line 1<br>Line 2<br>Line 3");
	private HBLabel lblAccountCountSignificantOtherBirthday = new HBLabel(true,"Line 1<br>Line 2<br>Line 3");
	private HBLabel lblAccountCountAnniversary = new HBLabel(true,"Line 1<br>Line 2<br>Line 3");
	
	/**
	 * The three maps are filled only in setupGUI, so they stay empty when there is no user; close
	 * relies on that emptiness.
	 */
	private HashMap<String, HBCheckBox> mapCheckboxes = new HashMap<String, HBCheckBox>();
	private HashMap<String, JTextArea> mapTextBoxes = new HashMap<String, JTextArea>();
	private HashMap<String, HBLabel> mapLabelsCharCount = new HashMap<String, HBLabel>();

	/**
	 * Launch the dialog.
	 * @param user 
	 */
	public DialogRewardsProgramAnniversarySignificantOther(HBUser user)
	{
		super(user);
		// buildGUI runs before the user check, so the full layout exists even when the user is
		// null.
		buildGUI();
		
		if(user != null)
		{
			// setupGUI must come before load, because load calls updateLabel, which reads the maps
			// that setupGUI fills.
			setupGUI();
			load(null);
		}
	}
	
	/**
	 * @Name: setupGUI
	 * @Description: Sets up the gui.
	 */	
	private void setupGUI()
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		// Each query returns a single integer from getIntegerResult. For example, with 200 active
		// accounts and 35 anniversary rows, the anniversary label begins "Only 35 of the 200
		// customers have an Anniversary."
		int countTotal = db.getIntegerResult("select count(*) as c from account where isactive = 1");
		int countFather = db.getIntegerResult("select count(*) as c from account where isFather = 1");
		int countMother = db.getIntegerResult("select count(*) as c from account where isMother = 1");
		// The important-date name is passed as a bind parameter rather than written into the SQL
		// text.
		int countAnniversaries = db.getIntegerResult("select count(*) as c from accountimportantdate where name = ?", AccountImportantDate.D_ANNIVERSARY);
		int countSignificantOtherBirthdays = db.getIntegerResult("select count(*) as c from accountimportantdate where name = ?", AccountImportantDate.D_BIRTHDAY_SIGNIFICANT_OTHER);
		
		lblAccountCountAnniversary.setText(true, "<b>Only " + countAnniversaries + " of the " + countTotal + " customers have an Anniversary.</b><br>" + "Recommend turning on the Customer Data Module so you can collect this information and be able to send them an automated text message reminder. In addition, we want to send their family the Wish List to increase revenue on this holiday.");
		lblAccountCountSignificantOtherBirthday.setText(true,"<b>Only " + countSignificantOtherBirthdays + " of the " + countTotal + " customers have a Significant Other Birthday.</b><br>" + "Recommend turning on the Customer Data Module so you can collect this information and be able to send them an automated text message reminder.");
		lblAccountCountFathersDay.setText(true, "<b>Only " + countFather + " of the " + countTotal + " customers are tagged as being a Father.</b><br>" + "Recommend turning on the Customer Data Module so you can collect this information and be able to send them an automated text message. In addition, we want to send their family the Wish List to increase revenue on this holiday.");
		lblAccountCountMothersDay.setText(true, "<b>Only " + countMother + " of the " + countTotal + " customers are tagged as being a Mother.</b><br>" + "Recommend turning on the Customer Data Module so you can collect this information and be able to send them an automated text message. In addition, we want to send their family the Wish List to increase revenue on this holiday.");
		
		// All four customer-count labels get the same yellow font, so they stand out from the
		// black count labels above them.
		lblAccountCountAnniversary.setFontColorToYellow();
		lblAccountCountSignificantOtherBirthday.setFontColorToYellow();
		lblAccountCountFathersDay.setFontColorToYellow();
		lblAccountCountMothersDay.setFontColorToYellow();
		
		// updateLabel looks up all three maps with a single key, so each campaign title has to be
		// put into every one of them.
		mapCheckboxes.put(MESSAGE_ANNIVERSARY, cbSendAsMMSAnniversary);
		mapCheckboxes.put(MESSAGE_SIGNIFICANT_OTHER, cbSendAsMMSSignificantOther);
		mapCheckboxes.put(MESSAGE_MOTHERS_DAY, cbSendAsMMSMothersDay);
		mapCheckboxes.put(MESSAGE_FATHERS_DAY, cbSendAsMMSFathersDay);

		mapTextBoxes.put(MESSAGE_ANNIVERSARY, txtAnniversaryMessage);
		mapTextBoxes.put(MESSAGE_SIGNIFICANT_OTHER, txtSignificantOtherBirthdayMessage);
		mapTextBoxes.put(MESSAGE_MOTHERS_DAY, txtMessageMothersDay);
		mapTextBoxes.put(MESSAGE_FATHERS_DAY, txtMessageFathersDay);
		
		mapLabelsCharCount.put(MESSAGE_ANNIVERSARY, lblCharCountAnniversary);
		mapLabelsCharCount.put(MESSAGE_SIGNIFICANT_OTHER, lblCharCountSignificantOtherBirthday);
		mapLabelsCharCount.put(MESSAGE_MOTHERS_DAY, lblCharCountMothersDay);
		mapLabelsCharCount.put(MESSAGE_FATHERS_DAY, lblCharCountFathersDay);
	}

	/**
	 * @Name: buildGUI
	 * @Description: Builds out the gui.
	 */	
	private void buildGUI() {
		setTitle("Automatic SMS Campaigns");
		// The window is a fixed 1027 by 841. Its four 481 by 293 panels sit in a two-by-two grid
		// at x 20 and 511 and y 120 and 424, with the Close button below them at y 728.
		setBounds(1, 1, 1027, 841);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(20, 728, 969, 54);
		contentPanel.add(btnCancel);
		// The Close button calls the overridden close, so pressing it runs the same copy-back of
		// settings as any other close that goes through that method.
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogRewardsProgramAnniversarySignificantOther.this.close();
			}
		});
		
		HBLabel label = new HBLabel(true, "<center>Automatic SMS Campaign<br>Module");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFontSize(40);
		label.setBounds(10, 11, 979, 98);
		contentPanel.add(label);
		
		HBPanel panel = new HBPanel(MESSAGE_ANNIVERSARY, true, false);
		panel.setBounds(20, 120, 481, 293);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		cbActiveAnniversary.setBounds(17, 21, 179, 23);
		panel.add(cbActiveAnniversary);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(17, 44, 448, 114);
		panel.add(scrollPane);
		
		// keyReleased fires after the key has changed the text, so updateLabel sees the new
		// contents. An ExceptionSaveProblem is only printed, and typing carries on.
		txtAnniversaryMessage.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try {
						updateLabel(MESSAGE_ANNIVERSARY);
				} catch (ExceptionSaveProblem ex) {
					ex.printStackTrace();
				}
			}
		});
		// Word wrap keeps long messages inside the 448-pixel-wide scroll pane instead of scrolling
		// sideways; the monospaced 20-point font matches the other three areas.
		txtAnniversaryMessage.setLineWrap(true);
		txtAnniversaryMessage.setWrapStyleWord(true);
		txtAnniversaryMessage.setFont(new Font("Monospaced", Font.PLAIN, 20));
		scrollPane.setViewportView(txtAnniversaryMessage);
		
		lblCharCountAnniversary.setBounds(17, 158, 435, 34);
		panel.add(lblCharCountAnniversary);
		
		
		lblAccountCountAnniversary.setBounds(17, 190, 448, 92);
		panel.add(lblAccountCountAnniversary);
		
		cbSendAsMMSAnniversary.setBounds(362, 21, 103, 21);
		panel.add(cbSendAsMMSAnniversary);
		
		// This panel repeats the anniversary layout with the same inner bounds, shifted right to x
		// 511.
		HBPanel panel_1 = new HBPanel(MESSAGE_SIGNIFICANT_OTHER, true, false);
		panel_1.setBounds(511, 120, 481, 293);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		cbActiveBirthdaySignificantOther.setBounds(17, 21, 179, 23);
		panel_1.add(cbActiveBirthdaySignificantOther);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(17, 44, 448, 114);
		panel_1.add(scrollPane_1);
		
		txtSignificantOtherBirthdayMessage.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try {
						updateLabel(MESSAGE_SIGNIFICANT_OTHER);
				} catch (ExceptionSaveProblem ex) {
					ex.printStackTrace();
				}
			}
		});
		txtSignificantOtherBirthdayMessage.setWrapStyleWord(true);
		txtSignificantOtherBirthdayMessage.setLineWrap(true);
		txtSignificantOtherBirthdayMessage.setFont(new Font("Monospaced", Font.PLAIN, 20));
		scrollPane_1.setViewportView(txtSignificantOtherBirthdayMessage);
		
		
		lblCharCountSignificantOtherBirthday.setBounds(17, 158, 435, 34);
		panel_1.add(lblCharCountSignificantOtherBirthday);
		
		
		lblAccountCountSignificantOtherBirthday.setBounds(17, 190, 448, 92);
		panel_1.add(lblAccountCountSignificantOtherBirthday);
		
		cbSendAsMMSSignificantOther.setBounds(362, 23, 103, 21);
		panel_1.add(cbSendAsMMSSignificantOther);
		
		// The Father's Day panel repeats the same inner layout; its key listener is added near the
		// end of buildGUI, after both holiday panels exist.
		HBPanel pFathersDay = new HBPanel(MESSAGE_FATHERS_DAY, true, false);
		pFathersDay.setLayout(null);
		pFathersDay.setBounds(20, 424, 481, 293);
		contentPanel.add(pFathersDay);
		
		cbActiveFathersDay.setBounds(17, 21, 213, 23);
		pFathersDay.add(cbActiveFathersDay);
		
		JScrollPane scrollPane_1_1 = new JScrollPane();
		scrollPane_1_1.setBounds(17, 44, 448, 114);
		pFathersDay.add(scrollPane_1_1);
		
		txtMessageFathersDay.setWrapStyleWord(true);
		txtMessageFathersDay.setLineWrap(true);
		txtMessageFathersDay.setFont(new Font("Monospaced", Font.PLAIN, 20));
		scrollPane_1_1.setViewportView(txtMessageFathersDay);
		
		
		lblCharCountFathersDay.setBounds(17, 158, 435, 34);
		pFathersDay.add(lblCharCountFathersDay);
		
		
		lblAccountCountFathersDay.setBounds(17, 190, 448, 92);
		pFathersDay.add(lblAccountCountFathersDay);

		cbSendAsMMSFathersDay.setBounds(362, 23, 103, 21);
		pFathersDay.add(cbSendAsMMSFathersDay);
		
		HBPanel pMothersDay = new HBPanel(MESSAGE_MOTHERS_DAY, true, false);
		pMothersDay.setLayout(null);
		pMothersDay.setBounds(511, 424, 481, 293);
		contentPanel.add(pMothersDay);
		
		cbActiveMothersDay.setBounds(17, 21, 207, 23);
		pMothersDay.add(cbActiveMothersDay);
		
		JScrollPane scrollPane_1_2 = new JScrollPane();
		scrollPane_1_2.setBounds(17, 44, 448, 114);
		pMothersDay.add(scrollPane_1_2);
		
		txtMessageMothersDay.setWrapStyleWord(true);
		txtMessageMothersDay.setLineWrap(true);
		txtMessageMothersDay.setFont(new Font("Monospaced", Font.PLAIN, 20));
		scrollPane_1_2.setViewportView(txtMessageMothersDay);
		
		
		lblCharCountMothersDay.setBounds(17, 158, 435, 34);
		pMothersDay.add(lblCharCountMothersDay);

		
		lblAccountCountMothersDay.setBounds(17, 190, 448, 92);
		pMothersDay.add(lblAccountCountMothersDay);

		cbSendAsMMSMothersDay.setBounds(361, 21, 103, 21);
		pMothersDay.add(cbSendAsMMSMothersDay);
				
		// These two listeners are registered after their panels are built, unlike the first two.
		// They run only on key events, so this ordering has no effect at construction time.
		txtMessageMothersDay.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try {
						updateLabel(MESSAGE_MOTHERS_DAY);
				} catch (ExceptionSaveProblem ex) {
					ex.printStackTrace();
				}
			}
		});
		txtMessageFathersDay.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try {
						updateLabel(MESSAGE_FATHERS_DAY);
				} catch (ExceptionSaveProblem ex) {
					ex.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * @Name: load
	 * @Description: loads the tool
	 */
	private void load(Integer idToSelect) {
		// A freshly constructed tool is the source of every value shown, so the dialog shows
		// whatever the tool reports at the moment it opens.
		SMSCampaignAutoTool campaignTool = new SMSCampaignAutoTool();
		
		// The active flags, the message texts and the MMS flags are set in three groups, one group
		// per kind of widget, each covering all four campaigns.
		cbActiveAnniversary.setSelected(campaignTool.isActiveAnniversary());
		cbActiveBirthdaySignificantOther.setSelected(campaignTool.isActiveSignificantOtherBirthday());
		cbActiveFathersDay.setSelected(campaignTool.isActiveFathersDay());
		cbActiveMothersDay.setSelected(campaignTool.isActiveMothersDay());
		
		txtAnniversaryMessage.setText(campaignTool.getMessageAnniversary());
		txtSignificantOtherBirthdayMessage.setText(campaignTool.getMessageSignificantOtherBirthday());
		txtMessageFathersDay.setText(campaignTool.getMessageFathersDay());
		txtMessageMothersDay.setText(campaignTool.getMessageMothersDay());

		cbSendAsMMSAnniversary.setSelected(campaignTool.isSendAsMMSAnniversary());
		cbSendAsMMSSignificantOther.setSelected(campaignTool.isSendAsMMSSignificantOtherBirthday());
		cbSendAsMMSFathersDay.setSelected(campaignTool.isSendAsMMSFathersDay());
		cbSendAsMMSMothersDay.setSelected(campaignTool.isSendAsMMSMothersDay());
		
		// setText does not fire key events, so the labels are refreshed here by hand to match the
		// loaded text instead of the blank starting string.
		try {
			updateLabel(MESSAGE_ANNIVERSARY);
			updateLabel(MESSAGE_SIGNIFICANT_OTHER);
			updateLabel(MESSAGE_FATHERS_DAY);
			updateLabel(MESSAGE_MOTHERS_DAY);
		} catch (ExceptionSaveProblem e) {}
	}

	/**
	 * @Name: updateLabel
	 * @Description: Updates the text area and character count label of the given message
	 */
	protected void updateLabel(String fieldName) throws ExceptionSaveProblem {
		// A key missing from the maps yields null here, so fieldName must be one of the four
		// campaign titles registered in setupGUI.
		JTextArea textArea = mapTextBoxes.get(fieldName);
		HBLabel label = mapLabelsCharCount.get(fieldName);
		
		// The background is reset to red on every call, before SMSModule.updateComponents acts on
		// the same text area, label and MMS checkbox.
		textArea.setBackground(Constants.RED);
		SMSModule.updateComponents(textArea, label, null, mapCheckboxes.get(fieldName), null, 0);
	}
	
	/**
	 * @Name: close
	 * @Description: Passes the current settings to the campaign tool and closes the dialog.
	 */
	@Override
	protected void close() {

		// With no user setupGUI and load never ran, so there are no settings to pass on.
		if(mapTextBoxes.isEmpty())
		{
			super.close();
			return;
		}

		// A fresh tool receives the edited values; the messages are read through mapTextBoxes and
		// the checkboxes through their fields.
		SMSCampaignAutoTool campaignTool = new SMSCampaignAutoTool();
		
		// The text is taken exactly as typed, with no trimming, so empty or whitespace-only
		// messages are passed on unchanged.
		String messageAnniversary = mapTextBoxes.get(MESSAGE_ANNIVERSARY).getText();
		String messageSignificantOtherBirthday = mapTextBoxes.get(MESSAGE_SIGNIFICANT_OTHER).getText();		
		String messageFathersDay= mapTextBoxes.get(MESSAGE_FATHERS_DAY).getText();
		String messageMothersDay = mapTextBoxes.get(MESSAGE_MOTHERS_DAY).getText();
		
		campaignTool.setMessageAnniversary(messageAnniversary);
		campaignTool.setMessageSignificantOtherBirthday(messageSignificantOtherBirthday);
		campaignTool.setMessageFathersDay(messageFathersDay);
		campaignTool.setMessageMothersDay(messageMothersDay);
		
		// The active flags come from the four Send Reminder and Send Messages checkboxes,
		// independent of whether their message text is empty.
		campaignTool.setActiveAnniversary(cbActiveAnniversary.isSelected());
		campaignTool.setActiveSignificantOtherBirthday(cbActiveBirthdaySignificantOther.isSelected());
		campaignTool.setActiveFathersDay(cbActiveFathersDay.isSelected());
		campaignTool.setActiveMothersDay(cbActiveMothersDay.isSelected());
		
		campaignTool.setSendMMSAnniversary(cbSendAsMMSAnniversary.isSelected());
		campaignTool.setSendMMSSignificantOtherBirthday(cbSendAsMMSSignificantOther.isSelected());
		campaignTool.setSendMMSFathersDay(cbSendAsMMSFathersDay.isSelected());
		campaignTool.setSendMMSMothersDay(cbSendAsMMSMothersDay.isSelected());
		
		// The base close runs only after all twelve setters, so every setting has been handed to
		// the tool before the dialog goes away.
		super.close();
	}	
}
