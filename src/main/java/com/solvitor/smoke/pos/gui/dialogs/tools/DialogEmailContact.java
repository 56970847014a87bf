/*
 * Collects a first name, last name and email address, and builds an EmailContact from them once
 * the email passes Utils.validateEmail. OK runs done(), which either reports an invalid address
 * and keeps the window open, or stores the contact and hides the window. Cancel closes without
 * building a contact. Callers read the result through getEmailContact after the window goes away,
 * where null means no contact was made.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.messaging.EmailContact;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogEmailContact extends SMoKEDialogWithEscape {

    private static final long serialVersionUID = -2534836148951790672L;

    /**
     * Stays null unless done() accepted the email, so Cancel or closing the window leaves it null.
     */
    private EmailContact emailContact = null;

    private HBPanel contentPane = new HBPanel(new Object());

    private final HBButton btnOk = new HBButton("OK");

    private final HBButton btnCancel = new HBButton("Cancel");

    private JTextField txtFirstName;

    private JTextField txtLastName;

    private JTextField txtEmail;

    /**
     * Create the dialog.
     */
    public DialogEmailContact(HBUser user) {
        super(user);
        setTitle("Email Contact");
        setBounds(100, 100, 443, 237);

        setContentPane(contentPane);
        // With a null layout every field, label and button is placed only by its setBounds call.
        contentPane.setLayout(null);

        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                done();
            }
        });
        btnOk.setBounds(224, 107, 195, 84);
        contentPane.add(btnOk);

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                close();
            }
        });
        btnCancel.setBounds(15, 107, 199, 84);
        contentPane.add(btnCancel);

        HBLabel lblFirstName = new HBLabel("First Name");
        lblFirstName.setHorizontalAlignment(SwingConstants.RIGHT);
        lblFirstName.setBounds(10, 11, 73, 23);
        contentPane.add(lblFirstName);

        HBLabel lblLastName = new HBLabel("Last Name");
        lblLastName.setHorizontalAlignment(SwingConstants.RIGHT);
        lblLastName.setBounds(10, 45, 73, 22);
        contentPane.add(lblLastName);

        HBLabel lblEmail = new HBLabel("Email");
        lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEmail.setBounds(10, 78, 73, 22);
        contentPane.add(lblEmail);

        txtFirstName = new JTextField();
        txtFirstName.setBounds(93, 12, 326, 22);
        contentPane.add(txtFirstName);
        txtFirstName.setColumns(10);

        txtLastName = new JTextField();
        txtLastName.setColumns(10);
        txtLastName.setBounds(93, 45, 326, 22);
        contentPane.add(txtLastName);

        txtEmail = new JTextField();
        txtEmail.setColumns(10);
        txtEmail.setBounds(93, 77, 326, 22);
        contentPane.add(txtEmail);
    }

    public EmailContact getEmailContact() {
        return emailContact;
    }

    protected void done() {

        String email = txtEmail.getText().trim();
        if (!Utils.validateEmail(email)) {
            JOptionPane.showMessageDialog(this, "Email address is not valid.");
        } else {
            emailContact = new EmailContact(
                    txtFirstName.getText().trim(),
                    txtLastName.getText().trim(),
                    email);
            // Hides rather than closing, so emailContact stays readable by the caller.
            setVisible(false);
        }

    }
}
