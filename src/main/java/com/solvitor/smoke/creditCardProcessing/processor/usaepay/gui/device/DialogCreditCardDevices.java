/*
 * Lets a user pick one credit card device for an account from a table, with the device passed in
 * preselected. Select stores the chosen row and hides the dialog, while Cancel clears the result
 * and hides it. Callers read getCreditCardDevice afterwards, and null there means nothing was
 * chosen.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.device;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogCreditCardDevices extends SMoKEDialogWithEscape implements CallbackHBTable
{
    private static final long serialVersionUID = 432522456808552398L;
    private Integer creditCardAccountId = null;
    /**
     * Holds the current device on entry and the chosen one after Select; close() sets it to null.
     */
    private CreditCardDevice creditCardDevice = null;
    private HBPanel contentPane;
    private HBTable table;
    /**
     * Created during field initialization, so doSomethingWhenTableIsSelected can toggle it once
     * table events arrive.
     */
    private HBButton btnSelect = new HBButton("Select");

    public DialogCreditCardDevices(HBUser user, Integer creditCardAccountId, CreditCardDevice ccd)
    {
        super(user);
        // buildGUI must run first because loadCreditCardDevices clears and fills the table it
        // creates. The fields must be assigned before loading because the query and the
        // preselection read them.
        buildGUI();
        this.creditCardAccountId = creditCardAccountId;
        this.creditCardDevice = ccd;
        loadCreditCardDevices();
    }

    private void loadCreditCardDevices()
    {
        table.clear();
        Integer rowToSelect = null;
        int i = 0;
        LinkedList<CreditCardDevice> creditCardDevices = SmokeUtils.getDB().creditCardDevicesGet(creditCardAccountId, true, null);
        for (CreditCardDevice ccd : creditCardDevices)
        {
            table.addRow(ccd);
            // The current device must be non-null whenever the list has rows, because its id is
            // compared on each row. If several rows match, the last one wins; for example, ids 4,
            // 7 and 9 with current id 7 give rowToSelect 1.
            if (ccd.getId().equals(creditCardDevice.getId()))
            {
                rowToSelect = i;
            }
            i++;
        }
        // When no row matches, no row is selected.
        if (rowToSelect != null)
        {
            Utils.selectRow(table, rowToSelect);
        }
    }

    private void buildGUI()
    {
        setTitle("Credit Card Devices");
        setBounds(100, 100, 938, 438);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        contentPane.setLayout(null);

        HBButton btnClose = new HBButton("Cancel");
        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });

        btnClose.setBounds(687, 329, 106, 56);
        contentPane.add(btnClose);

        btnSelect.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                select();
            }
        });

        btnSelect.setBounds(803, 329, 106, 56);
        contentPane.add(btnSelect);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(24, 27, 885, 291);
        contentPane.add(scrollPane);

        // Passing this as the callback routes the table's selection and mouse events to the
        // methods below.
        table = new HBTable(CreditCardDevice.getMetaData(user, this, CreditCardDevice.MDI_BASIC));
        scrollPane.setViewportView(table);
    }

    protected void select()
    {
        // Null means no row is selected; the cast relies on loadCreditCardDevices filling the
        // table only with CreditCardDevice rows.
        HBObject hbo = table.getSelectedObject();
        if (hbo != null)
        {
            creditCardDevice = (CreditCardDevice) hbo;
            setVisible(false);
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Must select a device.");
        }
    }

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
    {
        // Select is enabled only while a row is selected.
        btnSelect.setEnabled(selectedObject != null);
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
    }

    public CreditCardDevice getCreditCardDevice()
    {
        return creditCardDevice;
    }

    /**
     * Overrides the base close so Cancel leaves a null result, letting the caller tell a cancel
     * from a selection.
     */
    @Override
    protected void close()
    {
        creditCardDevice = null;
        setVisible(false);
    }
}
