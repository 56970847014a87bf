/*
 * Edits a credit card device, or creates one when none is given, and hands it to updateOrInsert
 * with the database handle. The constructor builds the fields, fills the account combo box and
 * then copies the device's values into the fields. That order matters because load looks up the
 * device's account among the combo's items. Save checks the inputs, writes them back to the
 * device, stores it and hides the dialog, while Cancel clears the device and hides it. Callers
 * read getCreditCardDevice afterwards, and null there means the edit was cancelled.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.device;

import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBCheckBox;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogCreditCardDevicesEditor extends SMoKEDialogWithEscape
{

    private static final long serialVersionUID = -5460932345095062483L;
    /**
     * The device being edited; load replaces it with a new one when null, and close() sets it to
     * null.
     */
    private CreditCardDevice creditCardDevice = null;
    /**
     * When non-null, this is the only account offered and the account of a newly created device.
     * When null, every account from Processor.getCreditCardAccounts is offered.
     */
    private CreditCardAccount creditCardAccount = null;
    private HBPanel contentPane;
    private JTextField txtName;
    private JTextField txtDeviceKey;
    private JTextArea txtDescription = new JTextArea();
    private HBCheckBox chckbxActive = new HBCheckBox("");
    private JComboBox<CreditCardAccount> cboCreditCardAccount = new JComboBox<CreditCardAccount>();

    /**
     * Create the dialog.
     */
    public DialogCreditCardDevicesEditor(HBUser user, CreditCardDevice creditCardDevice, CreditCardAccount creditCardAccount)
    {
        super(user);
        this.creditCardDevice = creditCardDevice;
        this.creditCardAccount = creditCardAccount;
        buildGUI();
        setupGUI();
        load();
    }

    private void load()
    {
        if (creditCardDevice == null)
        {
            // A new device starts active with an empty name, key and description and belongs to
            // creditCardAccount. This line therefore needs a non-null account whenever no device
            // is given, and it runs outside the try below.
            creditCardDevice = new CreditCardDevice(null, "", "", "", creditCardAccount.getId(), true);
        }
        // Any exception while filling the fields is swallowed, so fields after the failing step
        // keep their previous contents.
        try
        {
            chckbxActive.setSelected(creditCardDevice.isActive());
            txtName.setText(creditCardDevice.getName());
            txtDeviceKey.setText(creditCardDevice.getDeviceKey());
            txtDescription.setText(creditCardDevice.getDescription());
            // Defaults to 0, so if the device's account is not in the list the first account is
            // selected.
            int index = 0;
            for (int i = 0; i < cboCreditCardAccount.getItemCount(); i++)
            {
                CreditCardAccount cca = cboCreditCardAccount.getItemAt(i);
                // Example: items with ids 3 and 5 and a device account id of 5 give index 1.
                if (cca.getId().equals(creditCardDevice.getCreditCardAccountId()))
                {
                    index = i;
                    break;
                }
            }
            // This test fails only when the combo is empty, where index 0 is out of range.
            if (index < cboCreditCardAccount.getItemCount())
            {
                cboCreditCardAccount.setSelectedIndex(index);
            }
        }
        catch (Exception e)
        {
        }
    }

    private void setupGUI()
    {
        cboCreditCardAccount.setFont(new Font("Tahoma", Font.PLAIN, 21));
        // Cleared first so the combo holds only the accounts added below.
        cboCreditCardAccount.removeAllItems();
        if (creditCardAccount == null)
        {
            // Items are added in the HashMap's iteration order of its values, not sorted.
            HashMap<Integer, CreditCardAccount> ccas = Processor.getCreditCardAccounts();
            for (CreditCardAccount cca : ccas.values())
            {
                cboCreditCardAccount.addItem(cca);
            }
        }
        else
        {
            cboCreditCardAccount.addItem(creditCardAccount);
        }
    }

    private void buildGUI()
    {
        setTitle("Credit Card Device Editor");
        setBounds(100, 100, 593, 463);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        // With a null layout, all children are positioned by the absolute bounds given below.
        contentPane.setLayout(null);

        HBButton btnClose = new HBButton("Cancel");
        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });

        btnClose.setBounds(342, 354, 106, 56);
        contentPane.add(btnClose);

        HBButton button = new HBButton("Save");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                save();
            }
        });
        button.setBounds(458, 354, 106, 56);
        contentPane.add(button);

        HBLabel label = new HBLabel("Name");
        label.setBounds(26, 90, 74, 33);
        contentPane.add(label);
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setHorizontalAlignment(SwingConstants.RIGHT);

        txtName = new JTextField();
        txtName.setBounds(111, 90, 453, 32);
        contentPane.add(txtName);
        txtName.setFont(new Font("Tahoma", Font.PLAIN, 21));
        txtName.setColumns(10);

        HBLabel label_1 = new HBLabel("Device Key");
        label_1.setBounds(27, 133, 74, 41);
        contentPane.add(label_1);
        label_1.setVerticalAlignment(SwingConstants.TOP);
        label_1.setHorizontalAlignment(SwingConstants.RIGHT);

        txtDeviceKey = new JTextField();
        txtDeviceKey.setBounds(111, 133, 453, 32);
        contentPane.add(txtDeviceKey);
        txtDeviceKey.setFont(new Font("Tahoma", Font.PLAIN, 21));
        txtDeviceKey.setColumns(10);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(111, 176, 453, 167);
        contentPane.add(scrollPane);

        scrollPane.setViewportView(txtDescription);

        HBLabel label_2 = new HBLabel("Description");
        label_2.setVerticalAlignment(SwingConstants.TOP);
        label_2.setHorizontalAlignment(SwingConstants.RIGHT);
        label_2.setBounds(26, 179, 74, 41);
        contentPane.add(label_2);

        chckbxActive.setBounds(107, 14, 97, 26);
        contentPane.add(chckbxActive);

        HBLabel label_3 = new HBLabel(true, true, "Credit Card Account");
        label_3.setVerticalAlignment(SwingConstants.TOP);
        label_3.setHorizontalAlignment(SwingConstants.RIGHT);
        label_3.setBounds(26, 46, 74, 33);
        contentPane.add(label_3);
        cboCreditCardAccount.setBounds(111, 46, 453, 33);

        contentPane.add(cboCreditCardAccount);

        HBLabel label_4 = new HBLabel("Active");
        label_4.setHorizontalAlignment(SwingConstants.RIGHT);
        label_4.setBounds(26, 13, 74, 26);
        contentPane.add(label_4);
    }

    protected void save()
    {
        try
        {
            // Each required field is checked by length only, so text made of spaces passes. A
            // failed check throws ExceptionSaveProblem, which the catch below shows as a message
            // while the dialog stays open.
            String name = txtName.getText();
            if (name.length() == 0)
            {
                throw new ExceptionSaveProblem("Must provide a name.");
            }
            String deviceKey = txtDeviceKey.getText();
            if (deviceKey.length() == 0)
            {
                throw new ExceptionSaveProblem("Must provide a device key.");
            }
            String description = txtDescription.getText();
            if (description.length() == 0)
            {
                throw new ExceptionSaveProblem("Must provide a description.");
            }
            creditCardDevice.setName(name);
            creditCardDevice.setDeviceKey(deviceKey);
            creditCardDevice.setDescription(description);
            creditCardDevice.setActive(chckbxActive.isSelected());
            // A selected index below zero means nothing is chosen in the combo box.
            if (cboCreditCardAccount.getSelectedIndex() < 0)
            {
                throw new ExceptionSaveProblem("Must select a credit card account.");
            }
            // The account at the selected index supplies the device's account id.
            CreditCardAccount cca = cboCreditCardAccount.getItemAt(cboCreditCardAccount.getSelectedIndex());
            creditCardDevice.setCreditCardAccountId(cca.getId());
            // Passes the device to updateOrInsert with SmokeUtils.getDB(); the dialog hides only
            // if this call returns normally.
            creditCardDevice.updateOrInsert(SmokeUtils.getDB());
            setVisible(false);
        }
        catch (ExceptionSaveProblem e)
        {
            // Only ExceptionSaveProblem is caught here, and its message is the text shown to the
            // user.
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    public CreditCardDevice getCreditCardDevice()
    {
        return creditCardDevice;
    }

    @Override
    protected void close()
    {
        // Clearing the device on Cancel lets callers tell a cancel from a save, since
        // getCreditCardDevice then returns null.
        creditCardDevice = null;
        setVisible(false);
    }
}
