/*
 * Runs a modal first-run setup dialog with a column of step buttons: store, station, admin user,
 * owner, tax, printer, Mailchimp, message sessions and credit cards. Each button has a status
 * label beside it that starts red and turns green when its step reports something set. The
 * constructor lays out the components with absolute bounds, wires each button to a protected step
 * method, and ends with check(), which reads the current store, station, owner and admin users
 * from shared configuration and refreshes the labels. The station button stays disabled until a
 * store exists, and the Mailchimp and message-session buttons stay disabled until an admin user
 * exists. Close only hides the dialog, because each step saves its own settings.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import com.ecwid.mailchimp.MailChimpException;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.mailchimp.MailChimp;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStation;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStore;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupCashDrawerAndCreditCardAndReceipts;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMailChimpLists;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupPricingAndTax;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupPrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * The setup wizard for the Smoke system.
 *
 */

public class DialogSetupWizard extends SMoKEDialogWithEscape {

    private static final long serialVersionUID = 696712028377434395L;
    private HBButton btnClose = new HBButton("Close");
    /**
     * Filled by check() from SmokeUtils or by setStoreInformation(); a non-null value is what
     * enables the station button.
     */
    private Store store = null;
    /**
     * Holds the station to edit; setStationInformation() passes it to the station dialog and
     * replaces it with whatever that dialog returns.
     */
    private Station station = null;
    /**
     * Colour for completed steps; incomplete steps use Color.RED.
     */
    private Color GREEN = new Color(34, 139, 34);
    private final HBButton btnSetStationInformation = new HBButton("Set Station Information");
    private final HBLabel lblNoStoreSet = new HBLabel("No store set.");
    private final HBLabel lblNoStationSet = new HBLabel("No station set.");
    private final HBButton btnSetupTaxInformation = new HBButton("Setup Tax Information");
    private final HBButton btnSetupPrinter = new HBButton("Setup Printer");
    private final HBLabel lblTaxInformationNotSet = new HBLabel("Tax Information not set.");
    private final HBLabel lblPrinterNotSet = new HBLabel("Printer not set.");
    private final HBButton btnSetupAdminUser = new HBButton("Add a Admin User");
    private final HBLabel lblNoAdminUser = new HBLabel("No Admin User set.");
    /**
     * Enabled only once check() finds admin users or setAdminUser() adds one, as the label text
     * tells the operator.
     */
    private final HBButton btnSetupMailchimp = new HBButton("Setup Mailchimp (Set Admin User first.)");
    private final HBLabel lblMailchimpNotSetup = new HBLabel("Mailchimp not setup.");
    private final HBButton btnSetupCommEmails = new HBButton("Setup Message Session (Set Admin User first.)");
    private final HBLabel lblCommEmailsNotSetup = new HBLabel("Comm emails not setup.");
    private final HBLabel lblCreditCardsNot = new HBLabel("Credit cards not setup.");
    private HBButton btnSetOwner = new HBButton("Set Owner");
    private HBLabel lblOwner = new HBLabel("No owner set.");

    /**
     * get the store
     */
    public Store getStore() {
        return store;
    }

    /**
     * Create the dialog.
     */
    public DialogSetupWizard(HBUser user, Store store) {
        super(user);
        setTitle("SolvitorBAE Setup Wizard");
        HBPanel contentPane = new HBPanel(new Object());
        // With no layout manager every component is placed by setBounds, so buttons sit about 73
        // pixels apart (21, 94, 167, ...). Each label's y is the button's y plus 22 so it sits
        // centred beside the 60-pixel-high button, for example 21 + 22 = 43.
        contentPane.setLayout(null);
        setContentPane(contentPane);
        // Being modal, setVisible(true) blocks the caller, for example main(), until Close hides
        // the dialog.
        setModal(true);
        setBounds(100, 100, 1334, 808);
        this.btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
        this.btnClose.setBounds(25, 696, 1282, 60);
        contentPane.add(this.btnClose);

        HBButton btnSetStoreInformation = new HBButton("Set Store Information");
        btnSetStoreInformation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                setStoreInformation();
            }
        });
        btnSetStoreInformation.setBounds(25, 21, 633, 60);
        contentPane.add(btnSetStoreInformation);

        this.btnSetStationInformation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                setStationInformation();
            }
        });
        // Stays disabled until a store is known, since a station is configured after its store.
        this.btnSetStationInformation.setEnabled(false);
        this.btnSetStationInformation.setBounds(25, 94, 633, 60);
        contentPane.add(this.btnSetStationInformation);
        this.lblNoStoreSet.setBounds(668, 43, 639, 16);
        contentPane.add(this.lblNoStoreSet);
        this.lblNoStationSet.setBounds(668, 116, 639, 16);
        contentPane.add(this.lblNoStationSet);

        this.btnSetupTaxInformation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setTaxInformation();
            }
        });
        this.btnSetupTaxInformation.setBounds(25, 313, 633, 60);
        contentPane.add(this.btnSetupTaxInformation);
        this.btnSetupPrinter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setupPrinter();
            }
        });
        this.btnSetupPrinter.setBounds(25, 386, 633, 60);
        contentPane.add(this.btnSetupPrinter);
        this.lblTaxInformationNotSet.setBounds(668, 335, 639, 16);
        contentPane.add(this.lblTaxInformationNotSet);
        this.lblPrinterNotSet.setBounds(668, 408, 639, 16);
        contentPane.add(this.lblPrinterNotSet);
        // Close runs save(), which only hides the dialog; nothing is written here because each
        // step persists its own settings.
        this.btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        this.lblNoStoreSet.setFontColor(Color.RED);
        this.lblNoStationSet.setFontColor(Color.RED);
        this.lblTaxInformationNotSet.setFontColor(Color.RED);
        this.lblPrinterNotSet.setFontColor(Color.RED);
        this.btnSetupAdminUser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setAdminUser();
            }
        });
        this.btnSetupAdminUser.setBounds(25, 167, 633, 60);
        contentPane.add(this.btnSetupAdminUser);
        this.lblNoAdminUser.setFontColor(Color.RED);
        this.lblNoAdminUser.setBounds(668, 189, 639, 16);
        contentPane.add(this.lblNoAdminUser);
        // This button and the message-session button depend on an admin user, so both start
        // disabled.
        this.btnSetupMailchimp.setEnabled(false);
        this.btnSetupMailchimp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setupMailchimp();
            }
        });
        this.btnSetupMailchimp.setBounds(25, 459, 633, 60);
        contentPane.add(this.btnSetupMailchimp);
        this.lblMailchimpNotSetup.setFontColor(Color.RED);
        this.lblMailchimpNotSetup.setBounds(668, 481, 639, 16);
        contentPane.add(this.lblMailchimpNotSetup);
        this.btnSetupCommEmails.setEnabled(false);
        this.btnSetupCommEmails.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setupCommEmails();
            }
        });
        this.btnSetupCommEmails.setBounds(25, 532, 633, 60);
        contentPane.add(this.btnSetupCommEmails);
        this.lblCommEmailsNotSetup.setFontColor(Color.RED);
        this.lblCommEmailsNotSetup.setBounds(668, 554, 639, 16);
        contentPane.add(this.lblCommEmailsNotSetup);

        HBButton btnSetupCreditCards = new HBButton("Setup Credit Cards");
        btnSetupCreditCards.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                setupCreditCards();
            }
        });
        btnSetupCreditCards.setBounds(25, 605, 633, 60);
        contentPane.add(btnSetupCreditCards);
        this.lblCreditCardsNot.setFontColor(Color.RED);
        this.lblCreditCardsNot.setBounds(668, 627, 639, 16);
        contentPane.add(this.lblCreditCardsNot);

        this.btnSetOwner.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setOwner();
            }
        });
        this.btnSetOwner.setBounds(25, 242, 633, 60);
        contentPane.add(this.btnSetOwner);
        this.lblOwner.setFontColor(Color.RED);
        this.lblOwner.setBounds(668, 264, 639, 16);
        contentPane.add(this.lblOwner);
        // Runs last so every label and button exists before check() overwrites the default red
        // texts with the current configuration.
        check();
    }

    /**
     * set up credit cards
     */
    protected void setupCreditCards() {
        // The label turns green only when the dialog's getSuccess() is true. A cancelled or failed
        // run leaves the label as it was and never resets it to red.
        DialogSetupCashDrawerAndCreditCardAndReceipts d = new DialogSetupCashDrawerAndCreditCardAndReceipts(this.user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        if (d.getSuccess()) {
            this.lblCreditCardsNot.setText("Credit cards setup.");
            this.lblCreditCardsNot.setFontColor(this.GREEN);
        }
    }

    /**
     * set up message sessions
     */
    protected void setupCommEmails() {
        // MiscFunctions.setupMessageSessions reports success as a boolean, and only true changes
        // the label.
        boolean success = MiscFunctions.setupMessageSessions(this, this.user);
        if (success) {
            this.lblCommEmailsNotSetup.setText("Communication emails setup.");
            this.lblCommEmailsNotSetup.setFontColor(this.GREEN);
        }
    }

    /**
     * Refresh the status labels from the current configuration
     */
    private void check() {
        // Each call reads the store and station again from SmokeUtils, but a null result leaves
        // the existing label text and colour unchanged.
        this.store = SmokeUtils.getStore();
        if (this.store != null) {
            this.lblNoStoreSet.setText(this.store.getName());
            this.lblNoStoreSet.setFontColor(this.GREEN);
            this.btnSetStationInformation.setEnabled(true);
        }
        this.station = SmokeUtils.getStation();
        if (this.station != null) {
            this.lblNoStationSet.setText(this.station.getStationName());
            this.lblNoStationSet.setFontColor(this.GREEN);
        }
        // Unlike the store and station, the owner label is set in both branches, so a removed
        // owner turns the label red again.
        HBUser owner = SystemAccess.getOwner();
        if (owner == null) {
            this.lblOwner.setText("Owner not set.");
            this.lblOwner.setFontColor(Color.RED);
        } else {
            this.lblOwner.setText("Owner set to " + owner.toString());
            this.lblOwner.setFontColor(this.GREEN);
        }
        LinkedHashMap<Integer, HBUser> adminUsers = SystemAccess.getAdminUsers();
        // Treats a null map and an empty map alike. With at least one admin it enables both
        // dependent buttons and tests Mailchimp.
        if ((adminUsers != null) && (adminUsers.size() > 0)) {
            this.lblNoAdminUser.setText("# of Admin Users Set = " + adminUsers.size());
            this.lblNoAdminUser.setFontColor(this.GREEN);
            this.btnSetupMailchimp.setEnabled(true);
            this.btnSetupCommEmails.setEnabled(true);
            // A false result leaves the Mailchimp label unchanged. Any of the three caught
            // exceptions puts the exception's message into the label in red.
            try {
                // Only the first admin user is used as the Mailchimp test address.
                boolean success = MailChimp.test(MailChimp.getMasterList(), adminUsers.values().iterator().next().getEmail());
                if (success) {
                    this.lblMailchimpNotSetup.setText("Mailchimp setup complete");
                    this.lblMailchimpNotSetup.setFontColor(this.GREEN);
                }
            } catch (IOException | MailChimpException | ExceptionSmokeBasic e) {
                this.lblMailchimpNotSetup.setText(e.getMessage());
                this.lblMailchimpNotSetup.setFontColor(Color.RED);
            }
        }
    }

    /**
     * Opens the wizard on its own, using the SolvitorBAE system user cast to HBUser and the
     * current store.
     */
    public static void main(String... args) {
        DialogSetupWizard d = new DialogSetupWizard((HBUser) SystemAccess.getSolvitorBAEUser(), SmokeUtils.getStore());
        d.setVisible(true);
    }

    /**
     * No status label is updated after this dialog; the Mailchimp label changes only when check()
     * runs its test again.
     */
    protected void setupMailchimp() {
        DialogSetupMailChimpLists d = new DialogSetupMailChimpLists(this.user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Lets the operator pick an account and stores the id of that account's user in the
     * owner_user_id property. For example, user id 42 is saved as the string "42". If the property
     * is missing, the exception is printed and a new property is built in the Miscellaneous
     * category. check() runs even when no account or user was found, which refreshes every label
     * and repeats the Mailchimp test.
     */
    protected void setOwner() {
        HBAccount a = MiscFunctions.accountFinderSelect(user);
        if (a != null) {
            HBUser u = SmokeUtils.getDB().getUserForAccount(a);
            if (u != null) {
                SMoKEProperty spOwner = null;
                try {
                    spOwner = SMoKEProperties.getProperty("owner_user_id");
                } catch (ExceptionPropertyMissing e) {
                    e.printStackTrace();
                }
                if (spOwner == null) {
                    spOwner = new SMoKEProperty("Miscellaneous", "owner_user_id", String.valueOf(u.getId()),
                            "Owner User Id - Used for license agreements", 0, true);
                }
                // Needed for an existing property, which still holds the previous owner's id; the
                // new value is then written by updateOrInsertProperty.
                spOwner.setValue(String.valueOf(u.getId()));
                SMoKEProperties.updateOrInsertProperty(spOwner, true);
            }
        }
        check();
    }

    /**
     * First looks for an existing user behind the chosen account. If the account has none, it
     * opens DialogAccountInformation with the flag true and takes the user that dialog returns.
     * When neither path yields a user, nothing is saved and the buttons stay as they were.
     */
    protected void setAdminUser() {
        HBUser adminUser = null;
        HBAccount a = MiscFunctions.accountFinderSelect(user);
        if (a != null) {
            HBUser userForAccount = SmokeUtils.getDB().getUserForAccount(a);
            if (userForAccount != null) {
                adminUser = userForAccount;
            }
        }
        if ((a != null) && (adminUser == null)) {
            DialogAccountInformation d2 = new DialogAccountInformation(this.user, a, true);
            d2.setLocationRelativeTo(this);
            d2.setVisible(true);
            HBUser userForAccount = d2.getUserForAccount();
            if (null != userForAccount) {
                adminUser = userForAccount;
            }
        }
        if (adminUser != null) {
            this.lblNoAdminUser.setText("Admin User: " + adminUser.toString());
            this.lblNoAdminUser.setFontColor(this.GREEN);
            // The access level must be set before updateOrInsert so the saved row carries it.
            // reloadAdminUsers must follow the save so SystemAccess.getAdminUsers(), which check()
            // reads, includes this user.
            adminUser.setAccessLevel(-1);
            adminUser.updateOrInsert(SmokeUtils.getDB());
            SystemAccess.reloadAdminUsers();
            this.btnSetupMailchimp.setEnabled(true);
            this.btnSetupCommEmails.setEnabled(true);
        }
    }

    /**
     * The printer label turns green whenever the dialog closes, whatever happened inside it, which
     * is why its text warns that setup may be incomplete.
     */
    protected void setupPrinter() {
        DialogSetupPrinter d = new DialogSetupPrinter(this.user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        this.lblPrinterNotSet.setText("Printer Information Accessed. (may not be fully complete.)");
        this.lblPrinterNotSet.setFontColor(this.GREEN);
        SMoKEMetaData.reload();
    }

    /**
     * Same pattern as setupPrinter: the label turns green unconditionally and SMoKEMetaData is
     * reloaded after the dialog closes.
     */
    protected void setTaxInformation() {
        DialogSetupPricingAndTax d = new DialogSetupPricingAndTax(this.user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        this.lblTaxInformationNotSet.setText("Tax Information Accessed. (may not be fully complete.)");
        this.lblTaxInformationNotSet.setFontColor(this.GREEN);
        SMoKEMetaData.reload();
    }

    protected void setStationInformation() {
        // Falls back to the configured station when none is held, for example after an earlier run
        // of this method set the field to null.
        if (this.station == null) {
            this.station = SmokeUtils.getStation();
        }
        DialogSetupStation d = new DialogSetupStation(this.user, this.station);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // The field takes the dialog's result even when it is null. The label, and the
        // SMoKEMetaData reload, are updated only for a non-null station.
        this.station = d.getStation();
        if (this.station != null) {
            this.lblNoStationSet.setText(this.station.getStationName());
            this.lblNoStationSet.setFontColor(this.GREEN);
            SMoKEMetaData.reload();
        }
    }

    protected void setStoreInformation() {
        // The store dialog is always opened with null rather than the current store field.
        DialogSetupStore d = new DialogSetupStore(this.user, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // A null result clears the field, but the label and the enabled station button keep their
        // earlier state.
        this.store = d.getStore();
        if (this.store != null) {
            this.lblNoStoreSet.setText(this.store.getName());
            this.lblNoStoreSet.setFontColor(this.GREEN);
            this.btnSetStationInformation.setEnabled(true);
            SMoKEMetaData.reload();
        }
    }

    /**
     * Only hides the dialog without disposing it. Because it is modal, this returns control to the
     * code that called setVisible(true).
     */
    protected void save() {
        setVisible(false);
    }
}
