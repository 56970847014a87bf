/*
 * Captures a tab name and an upper-case last-name initial from one of five sources: the text
 * field, an on-screen keyboard, an account lookup, a scanned ID barcode or a swiped credit card.
 * Each capture path writes name and lastNameInitial and then hides the dialog, after which the
 * caller reads getName, getLastNameInitialFromCreditCard and getAccount. Cancel leaves name null,
 * which marks the capture as abandoned, while OK takes whatever is in the text field. An account
 * passed to the constructor overrides the default text and relabels the account button.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeCreditCard;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogCaptureNameUpdated extends SMoKEDialogWithEscape {

    private static final long serialVersionUID = -138182078646917873L;

    /**
     * Null after Cancel or when nothing was ever set, otherwise the value from the last capture
     * path that ran.
     */
    private String name = null;

    /**
     * Upper-cased initial from breakDownNameAndGetLastInitial; close() does not reset it, so it
     * can outlive a cancelled name.
     */
    private String lastNameInitial = null;

    /**
     * Either the constructor's account or one picked through the finder; once set, setAccount
     * reuses it without asking again.
     */
    private HBAccount account = null;

    private HBButton btnOk = new HBButton("OK");

    private HBButton btnCancel = new HBButton("Cancel");

    private HBButton btnUseAccount = new HBButton("Find Account");

    private final HBPanel contentPanel = new HBPanel(new Object());

    private JTextField txtName;

    /**
     * Create the dialog.
     */
    public DialogCaptureNameUpdated(HBUser user, String defaultText, HBAccount account) {
        super(user);

        this.account = account;

        // buildGUI must run first because setupGUI writes into txtName, which buildGUI creates;
        // account is assigned earlier so setupGUI can see it.
        buildGUI();
        setupGUI(defaultText);
    }

    private void setupGUI(String defaultText) {
        // An account wins over the caller's text: any defaultText is discarded and replaced by the
        // account's display string.
        if (account != null) {
            defaultText = account.getDisplayString(true);
            btnUseAccount.setText("Use Account - " + account.getAccountId());
            btnUseAccount.setBackgroundGreen();
        }

        // Seeding name as well means the keyboard opens prefilled, and a path that hides without
        // capturing still leaves this text as the result.
        if (defaultText != null) {
            this.name = defaultText;
            this.txtName.setText(defaultText);
        }

        Utils.setDefaultButton(btnOk);
        Utils.highlightContentsWhenGainingFocusListener(txtName);

        Utils.setFocusForWindowOnOpen(this, txtName);
        Utils.requestFocus(txtName);
    }

    private void buildGUI() {
        setTitle("Input Name...");
        setBounds(100, 100, 963, 827);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // With a null layout every child is placed only by its setBounds call.
        contentPanel.setLayout(null);

        HBButton btnObtainViaCreditCard = new HBButton("Swipe Credit Card");
        btnObtainViaCreditCard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                creditCard();
            }
        });
        btnObtainViaCreditCard.setFont(new Font("Tahoma", Font.PLAIN, 30));

        btnObtainViaCreditCard.setBounds(26, 205, 441, 96);
        contentPanel.add(btnObtainViaCreditCard);

        HBButton btnStateId = new HBButton("Scan 2D Barcode on ID");
        btnStateId.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                id();
            }
        });
        btnStateId.setFont(new Font("Tahoma", Font.PLAIN, 30));
        btnStateId.setBounds(477, 205, 443, 96);
        contentPanel.add(btnStateId);

        HBButton btnManual = new HBButton("On Screen Keyboard");
        btnManual.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manual();
            }
        });
        btnManual.setFont(new Font("Tahoma", Font.PLAIN, 30));

        btnManual.setBounds(477, 312, 443, 96);
        contentPanel.add(btnManual);

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 54));

        btnCancel.setBounds(26, 591, 894, 161);
        contentPanel.add(btnCancel);

        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {

                save();
            }
        });
        btnOk.setFont(new Font("Tahoma", Font.PLAIN, 53));
        btnOk.setBounds(25, 419, 894, 161);
        contentPanel.add(btnOk);

        HBLabel lblWhatIsTheir = new HBLabel("What is the name for the tab? ");
        lblWhatIsTheir.setHorizontalAlignment(SwingConstants.CENTER);
        lblWhatIsTheir.setFont(new Font("Tahoma", Font.PLAIN, 61));
        lblWhatIsTheir.setBounds(26, 23, 894, 67);
        contentPanel.add(lblWhatIsTheir);

        btnUseAccount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                setAccount();
            }
        });
        btnUseAccount.setFont(new Font("Tahoma", Font.PLAIN, 30));
        btnUseAccount.setBounds(26, 312, 441, 96);
        contentPanel.add(btnUseAccount);

        txtName = new JTextField();
        txtName.setHorizontalAlignment(SwingConstants.CENTER);
        txtName.setFont(new Font("Tahoma", Font.PLAIN, 60));
        txtName.setBounds(26, 101, 894, 87);
        contentPanel.add(txtName);
        txtName.setColumns(10);
    }



    @Override
    protected void close() {
        this.name = null;
        super.close();
    }

    protected void save() {

        // Takes the field text as it is, so an empty field gives an empty name and a null initial.
        this.name = txtName.getText();

        this.lastNameInitial = breakDownNameAndGetLastInitial(name);

        // Calls super.close() rather than the overridden close(), which would null the name just
        // read.
        super.close();
    }

    protected void manual() {
        // The keyboard starts from the current name, which may be the default or the account text.
        DialogKeyboard keyboard = new DialogKeyboard(user, "What is the last name for this tab?", this.name);
        keyboard.setLocationRelativeTo(this);
        keyboard.setVisible(true);

        String results = keyboard.getInputtedString();
        // A null or empty keyboard result keeps the earlier name and initial, but the dialog is
        // hidden either way.
        if (null != results && results.length() > 0) {
            this.name = results;
            this.lastNameInitial = breakDownNameAndGetLastInitial(name);
        }
        setVisible(false);
    }

    protected void setAccount() {

        // The finder is asked only when no account is held; the local variable shadows the field,
        // and a null pick leaves the field unchanged.
        if (account == null) {

            HBAccount account = MiscFunctions.accountFinderSelect(user);
            if (account != null) {
                this.account = account;
            }
        }

        // If the finder returned nothing the dialog stays open; otherwise the account's display
        // string becomes the name.
        if (account != null) {
            this.name = account.getDisplayString(true);
            this.lastNameInitial = breakDownNameAndGetLastInitial(name);
            setVisible(false);
        }
    }

    protected void id() {
        DialogIDChecker d = new DialogIDChecker(user, null, "Capturing name from ID", "Reading Name...", true);

        d.setLocationRelativeTo(this);
        d.setVisible(true);

        IDScanResultAndAccount scan = d.getScanResultAndAccount();

        // Either the wrapper or its result may be null when the ID dialog ends without a read; the
        // name then stays as it was, but the dialog still hides.
        if (null != scan && scan.getResult() != null) {
            this.name = scan.getResult().getName();
            this.lastNameInitial = breakDownNameAndGetLastInitial(name);
        }
        setVisible(false);
    }

    protected void creditCard() {

        try {
            DialogSwipeCreditCard d = new DialogSwipeCreditCard(user, true);

            d.setLocationRelativeTo(this);
            d.setVisible(true);

            // Failures while reading the card input are only printed, so the dialog still hides
            // with the earlier name.
            try {
                CCPInput cci = d.getCreditCardInput();
                if (null != cci) {
                    this.name = cci.getNameReadable();

                    String nameFromCreditCard = cci.getNameReadable();
                    this.lastNameInitial = breakDownNameAndGetLastInitial(nameFromCreditCard);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            setVisible(false);
        } catch (ExceptionSaveProblem e) {
            JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
        }
    }

    /**
     * Uses the last space-separated word when it has more than one character, otherwise the whole
     * name, each reduced by Utils.stringShorten(..., 1); null or empty input returns null. "John
     * Smith" picks "Smith", while "John S" falls back to the whole name because "S" is a single
     * character.
     */
    private String breakDownNameAndGetLastInitial(String name) {
        String initial = null;
        if (name != null && name.length() > 0) {
            initial = Utils.stringShorten(name, 1);

            String[] parts = name.split(" ");
            // split drops trailing empty strings, so a name made only of spaces gives an empty
            // array, and this guard keeps the whole-name value.
            if (parts.length > 0) {
                String lastInit = parts[parts.length - 1];
                if (lastInit.length() > 1) {
                    initial = Utils.stringShorten(lastInit, 1);
                }
            }
        }

        if (initial != null) {
            initial = initial.toUpperCase();
        }

        return initial;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the initial from whichever capture path ran last, not only a card swipe.
     */
    public String getLastNameInitialFromCreditCard() {
        return this.lastNameInitial;
    }

    /**
     * Not cleared by Cancel, so it can be non-null even when getName returns null.
     */
    public HBAccount getAccount() {
        return account;
    }
}
