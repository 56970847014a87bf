/*
 * Shows one SMS message, read-only, in a fixed-layout dialog. The constructor places every
 * component by absolute bounds, wires the buttons, and calls load once as its last step. load
 * copies the message's id, SID, send time, read flag, text and both numbers into labels. It then
 * uses the incoming flag to decide which side is the store and which side is a customer, looks
 * that customer up by phone number, and stores any match in that side's View Account button for
 * viewAccount to open. toggle swaps the held message for the one SMSModule returns after flipping
 * its read state.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;

public class DialogSMSViewer extends SMoKEDialogWithEscape
{

    private static final long serialVersionUID = 5643471893494914926L;
    private HBPanel contentPane;

    /**
     * Fetched once when the dialog is created; only getAccountForPhoneNumber uses it.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    /**
     * The message on display. toggle replaces it with the object SMSModule returns, so every later
     * read of the read flag goes through that new object.
     */
    private ToroSmsMessage sms = null;

    private HBLabel lblFromName = new HBLabel("");
    private HBLabel lblFromNumber = new HBLabel("");
    private JTextArea txtMessage = new JTextArea();
    private HBButton btnFromAccount = new HBButton("View Account");
    private HBPanel panelFrom = new HBPanel("From Details");
    private HBPanel panelTo = new HBPanel("To Details");
    private HBLabel lblToNumber = new HBLabel("");
    private HBLabel lblToName = new HBLabel("");
    private HBButton btnToAccount = new HBButton("View Account");
    private HBLabel lblDateSent = new HBLabel("");
    private HBLabel lblId = new HBLabel("");
    private HBLabel lblSid = new HBLabel("");
    private HBLabel lblRead = new HBLabel("");
    private HBButton btnToggle = new HBButton("Toggle");

    public DialogSMSViewer(HBUser user, ToroSmsMessage sms)
    {
        super(user);
        this.sms = sms;
        // The message is dereferenced here, so a null message fails before any component is built.
        LOGGER.info("Viewing SMS - " + sms.getMessageId());
        setTitle("SMS Viewer");
        setBounds(0, 0, 692, 664);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        // With a null layout each component sits exactly at its setBounds values, so moving or
        // resizing anything means editing those coordinates by hand.
        contentPane.setLayout(null);

        HBButton btnCancel = new HBButton("Close");
        btnCancel.setBounds(21, 526, 644, 83);
        contentPane.add(btnCancel);
        btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 24));

        btnCancel.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });

        JScrollPane spNewMessage = new JScrollPane();
        spNewMessage.setBounds(21, 319, 644, 196);
        contentPane.add(spNewMessage);

        txtMessage.setLineWrap(true);
        txtMessage.setWrapStyleWord(true);
        // Read-only because the dialog only displays the message, even though it reuses an
        // editable text area.
        txtMessage.setEditable(false);
        txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 18));
        spNewMessage.setViewportView(txtMessage);
        

        panelFrom.setBounds(22, 69, 644, 114);
        contentPane.add(panelFrom);
        panelFrom.setLayout(null);

        HBLabel lblFromNameTitle = new HBLabel("Name:");
        lblFromNameTitle.setBounds(38, 34, 84, 22);
        panelFrom.add(lblFromNameTitle);
        lblFromNameTitle.setHorizontalAlignment(SwingConstants.RIGHT);

        HBLabel lblFromNumberTitle = new HBLabel("Phone Number:");
        lblFromNumberTitle.setBounds(24, 67, 98, 22);
        panelFrom.add(lblFromNumberTitle);
        lblFromNumberTitle.setHorizontalAlignment(SwingConstants.RIGHT);

        lblFromNumber.setBounds(131, 67, 198, 22);
        panelFrom.add(lblFromNumber);
        lblFromNumber.setHorizontalAlignment(SwingConstants.LEFT);

        lblFromName.setBounds(131, 34, 275, 22);
        panelFrom.add(lblFromName);
        lblFromName.setHorizontalAlignment(SwingConstants.LEFT);
        btnFromAccount.setBounds(419, 34, 198, 55);
        panelFrom.add(btnFromAccount);

        btnFromAccount.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Both account buttons share viewAccount. The button passed in carries the account
                // that load stored in it.
                viewAccount(btnFromAccount);
            }
        });
        btnFromAccount.setFont(new Font("Tahoma", Font.PLAIN, 24));

        panelTo.setBounds(22, 194, 644, 114);
        contentPane.add(panelTo);
        panelTo.setLayout(null);

        HBLabel lblToNameTitle = new HBLabel("Name:");
        lblToNameTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        lblToNameTitle.setBounds(38, 34, 84, 22);
        panelTo.add(lblToNameTitle);

        HBLabel lblToNumberTitle = new HBLabel("Phone Number:");
        lblToNumberTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        lblToNumberTitle.setBounds(24, 67, 98, 22);
        panelTo.add(lblToNumberTitle);

        lblToNumber.setHorizontalAlignment(SwingConstants.LEFT);
        lblToNumber.setBounds(131, 67, 198, 22);
        panelTo.add(lblToNumber);

        lblToName.setHorizontalAlignment(SwingConstants.LEFT);
        lblToName.setBounds(131, 34, 275, 22);
        panelTo.add(lblToName);

        btnToAccount.setFont(new Font("Tahoma", Font.PLAIN, 24));
        btnToAccount.setBounds(419, 34, 198, 55);
        panelTo.add(btnToAccount);
        btnToAccount.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                viewAccount(btnToAccount);
            }
        });

        HBLabel lblDateSentTitle = new HBLabel("Date Sent:");
        lblDateSentTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDateSentTitle.setBounds(403, 11, 97, 22);
        contentPane.add(lblDateSentTitle);

        lblDateSent.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDateSent.setBounds(495, 11, 169, 22);
        contentPane.add(lblDateSent);

        HBLabel lblIdTitle = new HBLabel("Message ID:");
        lblIdTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        lblIdTitle.setBounds(21, 11, 97, 22);
        contentPane.add(lblIdTitle);

        lblId.setHorizontalAlignment(SwingConstants.LEFT);
        lblId.setBounds(128, 11, 198, 22);
        contentPane.add(lblId);

        HBLabel lblSidTitle = new HBLabel("Message SID:");
        lblSidTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSidTitle.setBounds(21, 44, 97, 22);
        contentPane.add(lblSidTitle);

        lblSid.setHorizontalAlignment(SwingConstants.LEFT);
        lblSid.setBounds(128, 44, 323, 22);
        contentPane.add(lblSid);

        HBLabel lblReadTitle = new HBLabel("Read:");
        lblReadTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        lblReadTitle.setBounds(403, 44, 97, 22);
        contentPane.add(lblReadTitle);

        lblRead.setHorizontalAlignment(SwingConstants.LEFT);
        lblRead.setBounds(505, 44, 37, 22);
        contentPane.add(lblRead);
        btnToggle.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                toggle();
            }
        });
        btnToggle.setFontSize(15);
        btnToggle.setBorderWidth(1);
        btnToggle.setBounds(548, 41, 115, 28);
        contentPane.add(btnToggle);
        // load must run last, because it writes into labels and sets button visibility on
        // components that must already exist and be added.
        load();
    }

    /**
     * Passes the negation of the current flag, so a read message is sent false and a second press
     * sends true again. The returned message replaces sms. Only the read label is refreshed; the
     * other labels keep what load wrote.
     */
    protected void toggle()
    {
       sms = SMSModule.messageSetReadOrUnread(sms, !sms.getRead());
       updateReadLabel();
    }

    /**
     * The account buttons are visible only after load stores a non-null account in them, so a
     * click casts a real account here. The account dialog opens centred over this one.
     */
    protected void viewAccount(HBButton button)
    {
        HBAccount account = (HBAccount) button.getObjectInButton();
        DialogAccountInformation dialog = new DialogAccountInformation(user, account);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Both account buttons start hidden with nothing stored, so at most one side ends up showing a
     * button. For an incoming message the To side shows the store name and the From number is
     * looked up; for an outgoing one the roles swap. A lookup that returns null leaves that side
     * named "Unknown" with its button hidden.
     */
    private void
            load()
    {
        lblId.setText(String.valueOf(sms.getId()));
        lblSid.setText(sms.getMessageId());
        // The send time comes from the message's millisecond timestamp, formatted with the shared
        // human-readable date-and-time pattern that includes seconds.
        lblDateSent.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(sms.getTimeMillis()));
        // Shares the read label code with toggle, so both always render the flag the same way.
        updateReadLabel();
        txtMessage.setText(sms.getText());
        lblToNumber.setText(String.valueOf(sms.getTo()));
        lblFromNumber.setText(String.valueOf(sms.getFrom()));

        btnFromAccount.setVisible(false);
        btnFromAccount.setObjectInButton(null);
        btnToAccount.setVisible(false);
        btnToAccount.setObjectInButton(null);

        if (sms.getIncoming())
        {
            lblToName.setText(SmokeUtils.getStore().getName());
            // Only the customer side is looked up; the store side never gets an account button.
            HBAccount account = getAccountForPhoneNumber(sms.getFrom());
            if (account != null) {
                lblFromName.setText(account.toString());
                btnFromAccount.setVisible(true);
                btnFromAccount.setObjectInButton(account);
            } else {
                lblFromName.setText("Unknown");
            }
        }
        else
        {
            lblFromName.setText(SmokeUtils.getStore().getName());
            HBAccount account = getAccountForPhoneNumber(sms.getTo());
            if (account != null) {
                lblToName.setText(account.toString());
                btnToAccount.setVisible(true);
                btnToAccount.setObjectInButton(account);
            } else {
                lblToName.setText("Unknown");
            }

        }

    }

    private void updateReadLabel() {
        // BooleanUtils renders true as "yes" and false as "no", which are upper-cased to YES or
        // NO.
        lblRead.setText(BooleanUtils.toStringYesNo(sms.getRead()).toUpperCase());
    }

    /**
     * Searches accounts whose phonenumber field matches the number as text. An account is returned
     * only when exactly one matches, so no match and several matches both give null. For example,
     * two accounts sharing one number give a list of size 2, so this returns null and load shows
     * "Unknown".
     */
    private HBAccount getAccountForPhoneNumber(Long number)
    {
        HBAccount account = null;
        LinkedList<HBAccount> results = db.getAccount("phonenumber", String.valueOf(number));
        if (results.size() > 0)
        {
            if (results.size() == 1)
            {
                account = results.get(0);
            }
        }
        return account;
    }
}
