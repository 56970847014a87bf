/*
 * Edits the SMS welcome message and whether it is sent as MMS; both values are kept as properties.
 * The constructor builds the layout and loads the stored values only when a user is given. Each
 * key release in the text area and each click on the MMS box calls updateSMSInformation. That
 * method hands the text plus the welcome suffix to SMSModule.updateComponents, along with the
 * length label, Save button and MMS box, so they reflect the message as it will actually be sent.
 * Saving writes both properties and tells the user a restart is needed.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogSMSWelcomeMessageEditor extends SMoKEDialogWithEscape
{

    private static final long serialVersionUID = 5643471893494914926L;
    private HBPanel contentPane;

    private JTextArea txtMessage = new JTextArea();
    /**
     * Starts with SMSModule's blank segment text until the first update replaces it.
     */
    private HBLabel lblSMSLength = new HBLabel(SMSModule.getSegmentStringBlank());
    private HBCheckBox cbSendAsMMS = new HBCheckBox("Send as MMS");

    private HBButton btnSave = new HBButton("Save");

    public DialogSMSWelcomeMessageEditor(HBUser user)
    {
        super(user);
        buildGUI();
        // With a null user the dialog is still built, but the text area stays empty and the length
        // label keeps its starting text.
        if (user != null) {
            load();
        }
    }

    private void buildGUI()
    {
        setTitle("Setup Welcome Message");
        setBounds(0, 0, 961, 730);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        contentPane.setLayout(null);

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.setBounds(466, 561, 227, 119);
        contentPane.add(btnCancel);

        btnCancel.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });

        JScrollPane spNewMessage = new JScrollPane();
        spNewMessage.setBounds(28, 108, 902, 246);
        contentPane.add(spNewMessage);

        txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 36));
        txtMessage.setLineWrap(true);
        txtMessage.setWrapStyleWord(true);
        // keyReleased fires after the text area has applied the key, so getText already includes
        // the change being counted.
        txtMessage.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                updateSMSInformation();
            }
        });
        spNewMessage.setViewportView(txtMessage);

        lblSMSLength.setBounds(28, 78, 657, 30);
        contentPane.add(lblSMSLength);
        lblSMSLength.setFont(new Font("Tahoma", Font.BOLD, 20));
        lblSMSLength.setHorizontalAlignment(SwingConstants.LEFT);

        btnSave.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                saveAndClose();
            }
        });
        btnSave.setBounds(703, 561, 227, 119);
        contentPane.add(btnSave);

        // Shows the same welcome suffix that updateSMSInformation appends before counting, trimmed
        // here for display.
        HBLabel lblNote = new HBLabel(true, "Note: '" + SMSModule.getMessageSuffixWelcome().trim()
                + "' will be appended to the end of your welcome message.");
        lblNote.setFontSize(23);
        lblNote.setVerticalAlignment(SwingConstants.NORTH);
        lblNote.setHorizontalAlignment(SwingConstants.LEFT);
        lblNote.setBounds(28, 360, 902, 30);
        lblNote.setFontColor(Constants.YELLOW);
        contentPane.add(lblNote);

        HBLabel lblTitle = new HBLabel("SMS Welcome Message");
        lblTitle.setFontSize(55);
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setBounds(28, 11, 902, 70);
        contentPane.add(lblTitle);

        cbSendAsMMS.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateSMSInformation();
            }
        });
        cbSendAsMMS.setBounds(827, 88, 103, 21);
        contentPane.add(cbSendAsMMS);
    }

    /**
     * The dialog is hidden only after save returns normally. An ExceptionSaveProblem leaves it
     * open with the text intact and shows the exception's message.
     */
    protected void saveAndClose() {
        try
        {
            save();
            JOptionPane.showMessageDialog(this, "Restart " + SMoKEMetaData.getSystemName()
                    + " to use this new Welcome Message");
            setVisible(false);
        }
        catch (ExceptionSaveProblem e)
        {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    private void load()
    {
        String storeName = SmokeUtils.getStore().getName();
        // Store names longer than 80 characters are cut with Utils.stringShorten to 78 before the
        // default greeting is built. A 100-character name is passed to stringShorten with 78; a
        // 60-character name is used unchanged.
        if (storeName.length() > 80) {
            storeName = Utils.stringShorten(storeName, 78);
        }
        String welcomeMessage = "Hi! Welcome to the " + storeName + " Loyalty Rewards Program!";

        // A stored property overrides the default. If the property is missing, the default built
        // above is logged and stays in the text area.
        try {
            SMoKEProperty property = SMoKEProperties.getProperty("sms_welcome_message");
            if (property != null) {
                welcomeMessage = property.getStringValue();
            }
        }
        catch (ExceptionPropertyMissing e) {
            LOGGER.error("Could not find 'sms_welcome_message' property.");
            LOGGER.error("Using default welcome message.");
            LOGGER.error(welcomeMessage);
        }

        // A missing MMS property counts as false, so the box starts unchecked.
        cbSendAsMMS.setSelected(SMoKEProperties.getBooleanValueFalseIfMissing("sms_welcome_message_send_as_mms"));
        txtMessage.setText(welcomeMessage);
        // Needed because setText fires no key event, so the length label would otherwise not match
        // the loaded text.
        updateSMSInformation();
    }

    /**
     * Reads the existing property or, when it is missing, creates one in the SMS Module group. Its
     * value is then overwritten with the text area contents before updateOrInsertProperty stores
     * it, so the generic default passed to the constructor is never what gets saved. The MMS flag
     * is written as a separate property afterwards.
     */
    protected void save() throws ExceptionSaveProblem {
        String welcomeMessage = txtMessage.getText();
        SMoKEProperty property = null;
        try {
            property = SMoKEProperties.getProperty("sms_welcome_message");
        }
        catch (ExceptionPropertyMissing e) {
            property = new SMoKEProperty("SMS Module","sms_welcome_message", "Hi! Welcome to the our Loyalty Rewards Program!", "The welcome message for the SMS Module.", 2, true);
        }
        property.setValue(welcomeMessage);
        SMoKEProperties.updateOrInsertProperty(property,true);
        SMoKEProperties.setValue("sms_welcome_message_send_as_mms", cbSendAsMMS.isSelected());
    }

    protected void updateSMSInformation()
    {
        // The suffix is appended so that the count and the controls cover the full text that will
        // be sent, not just what the user typed.
        SMSModule.updateComponents(txtMessage.getText() + SMSModule.getMessageSuffixWelcome(), lblSMSLength, btnSave, cbSendAsMMS, null, 0);
    }
}
