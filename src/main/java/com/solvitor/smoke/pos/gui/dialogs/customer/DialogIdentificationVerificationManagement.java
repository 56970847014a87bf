/*
 * Lists ID verification records in a table, either for one account or across all accounts, with a
 * checkbox that asks for valid records only. Each change of filter or record ends in load, which
 * rebuilds the table layout, queries the database with the current account and checkbox state, and
 * re-selects the previously selected row by id. Add and edit open
 * DialogIdentificationVerification, while remove deletes the selected record after confirmation.
 * The account field is the shared state: selecting or clearing an account changes the labels, what
 * load fetches, and which account a new record belongs to.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IdVerification;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogIdentificationVerificationManagement extends SMoKEDialogWithEscape  implements CallbackHBTable{

	private static final long serialVersionUID = 4656687956283982252L;

	//Gui Elements
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	/**
	 * Starts selected in setupGUI, and each toggle afterwards triggers a reload.
	 */
	private HBCheckBox cbValidOnly = new HBCheckBox("Show Valid Only");


	//Data 
	private HBAccount account = null;

	private JTextField txtCustomer;
	private HBLabel lblAccount = new HBLabel("ID Verifications");


	//Constructor
    public DialogIdentificationVerificationManagement(HBUser user, HBAccount account) {
        super(user);
        this.account = account;
        buildGUI();
        setupGUI();
        load();
    }

    private void setupGUI() {
		cbValidOnly.setSelected(true);
		cbValidOnly.addActionListener (new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
		        load();
		    }
		});

		if(null != account){
			txtCustomer.setText(account.toString());
			lblAccount.setText(account.toString());
		}
		else{
			lblAccount.setText("<ALL ACCOUNTS>");
		}
		
	}

	private void buildGUI() {
        setTitle("Id Verification Management");
        setBounds(1, 1, 1426, 1000);
        setContentPane(contentPanel);
        contentPanel.setLayout(null);

        {
            HBButton btnCancel = new HBButton("Close");
            btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
            btnCancel.setBounds(1115, 895, 195, 54);
            contentPanel.add(btnCancel);
            btnCancel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    close();
                }
            });
        }
        {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setBounds(25, 145, 1285, 739);
            contentPanel.add(scrollPane);

            // Initial layout only; load rebuilds the table at once with the layout that matches
            // the account filter.
            HBTableMetaData data = IdVerification.getMetaData(user, this, IdVerification.MDI_BASIC);
            table = new HBTable(data);
            scrollPane.setViewportView(table);
        }
        {
            HBLabel label = new HBLabel("ID Verifications");
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setFontSize(40);
            label.setBounds(25, 17, 1285, 55);
            contentPanel.add(label);
        }
        {
            HBButton btnAdd = new HBButton("+");
            btnAdd.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    idvAdd();
                }
            });
            btnAdd.setBounds(1320, 145, 69, 69);
            contentPanel.add(btnAdd);
        }
        {
            HBButton btnEdit = new HBButton("*");
            btnEdit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    idvEdit();
                }
            });
            btnEdit.setBounds(1320, 225, 69, 69);
            contentPanel.add(btnEdit);
        }
        {
            HBButton btnRemove = new HBButton("-");
            btnRemove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    idvRemove();
                }
            });
            btnRemove.setBounds(1320, 305, 69, 69);
            contentPanel.add(btnRemove);
        }
        cbValidOnly.setBounds(25, 108, 143, 30);
        contentPanel.add(cbValidOnly);

        HBPanel panelCustomer = new HBPanel("Filter by Account", true);
        panelCustomer.setLayout(null);
        panelCustomer.setBounds(1066, 17, 244, 121);
        contentPanel.add(panelCustomer);

        {
            txtCustomer = new JTextField();
            txtCustomer.setHorizontalAlignment(SwingConstants.CENTER);
            txtCustomer.setFont(new Font("Consolas", Font.PLAIN, 16));
            txtCustomer.setEditable(false);
            txtCustomer.setColumns(10);
            txtCustomer.setBounds(12, 26, 221, 26);
            panelCustomer.add(txtCustomer);
        }

        {
            HBButton btnfilterByphoneNumber = new HBButton("Select<br>Account");
            btnfilterByphoneNumber.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    filterByPhone();
                }
            });
            btnfilterByphoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 16));
            btnfilterByphoneNumber.setBorderWidth(2);
            btnfilterByphoneNumber.setBounds(12, 63, 106, 45);
            panelCustomer.add(btnfilterByphoneNumber);
        }

        {
            HBButton btnclearphone = new HBButton("Clear<br>Account");
            btnclearphone.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    clearPhone();
                }
            });
            btnclearphone.setFont(new Font("Tahoma", Font.PLAIN, 16));
            btnclearphone.setBorderWidth(2);
            btnclearphone.setBounds(128, 63, 105, 45);
            panelCustomer.add(btnclearphone);
        }
        cbValidOnly.setHorizontalAlignment(SwingConstants.RIGHT);
        
        {
            lblAccount.setHorizontalAlignment(SwingConstants.CENTER);
            lblAccount.setFontSize(40);
            lblAccount.setBounds(25, 79, 1285, 55);
            contentPanel.add(lblAccount);
        }
    }

    /**
     * Works only on the selected row and asks for confirmation before deleting from the database,
     * then reloads the list.
     */
    protected void idvRemove() {
        HBObject hbo = table.getSelectedObject();
        if(null == hbo){
            Utils.showMessageError("Must select a row.");
        }
        else{
            IdVerification idVerification = (IdVerification)hbo;
            if (Utils.getUserResponseYesTrueOrNoFalse(this, "Delete ID Verification?", "Are you sure you want to delete this ID Verification?")){
                idVerification.delete(SmokeUtils.getDB());
                load();
            }
        }
    }

    /**
     * Edits the selected row's object in place. The dialog returns that same non-null object
     * whether it was saved or cancelled, so the list reloads after every edit.
     */
    protected void idvEdit() {
        HBObject hbo = table.getSelectedObject();
        if(null == hbo){
            Utils.showMessageError("Must select a row.");
        }
        else{
            IdVerification idVerification = (IdVerification)hbo;
            DialogIdentificationVerification d = new DialogIdentificationVerification(user, idVerification);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            idVerification = d.getIdVerification();
            if (null != idVerification){
                load();
            }
        }
    }

    /**
     * A new record needs an account. Without an account filter, the user is asked to pick one, and
     * nothing happens if none is picked. The new record is stored only if its dialog saves it.
     */
    protected void idvAdd() {
        Integer accountId = getAccountId();
        if (null != accountId){
            IdVerification idVerification = new IdVerification(accountId);
            DialogIdentificationVerification d = new DialogIdentificationVerification(user, idVerification);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            idVerification = d.getIdVerification();
            if (null != idVerification){
                load();
            }
        }
    }

    /**
     * With no filter set this prompts for an account through filterByPhone. On success, that call
     * also sets the filter and reloads, so adding from the all-accounts view narrows the list to
     * the chosen account. Returns null when the picker yields nothing.
     */
    private Integer getAccountId() {
        if(null == account) filterByPhone();
        Integer aId = null;
        if(null != account) aId = account.getId();
        return aId;
    }

	/**
	 * Drops the filter, so load switches to listing all accounts with the layout that includes the
	 * account.
	 */
	protected void clearPhone() {
		account = null;
		txtCustomer.setText("");
		lblAccount.setText("<ALL ACCOUNTS>");
		load();
	}

    /**
     * Uses the shared account picker. A null pick keeps the current filter unchanged and only
     * shows a message.
     */
    protected void filterByPhone() {
		HBAccount a = MiscFunctions.accountFinderSelect(this.user);
		if(null != a){
			account = a;
			txtCustomer.setText(account.toString());
			lblAccount.setText(account.toString());
			load();
		}
		else{
			JOptionPane.showMessageDialog(this, "Could not locate customer." );
		}

	}
    /**
     * None of the table callbacks do anything, so clicking or double-clicking a row only selects
     * it; records are changed through the buttons.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

    }
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

    }
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

    }
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

    }

    /**
     * The selected id is read before the rebuild so that the same record can be selected again
     * once the rows are replaced.
     */
    private void load() {

		Integer idToSelect = table.getSelectedObjectId();
		
		Integer accountId = null;
		if (null != account) accountId = account.getId();
		// The MDI_BASIC_WITH_ACCOUNT layout is used only when no account filter is set, that is,
		// when rows from several accounts may be listed.
		int mdi = IdVerification.MDI_BASIC;
		if(null == accountId) mdi = IdVerification.MDI_BASIC_WITH_ACCOUNT;

        table.rebuild(IdVerification.getMetaData(user, this, mdi));
        // accountId is null when no filter is set, and the checkbox state is passed as the
        // valid-only flag.
        LinkedHashMap<Integer, IdVerification> rbts = SmokeUtils.getDB().idVerificationGetAll(accountId, cbValidOnly.isSelected());
        table.addRows(true, rbts);
		table.selectObjectWithId(idToSelect);
    }

    /**
     * Adds nothing to the inherited close; it only delegates.
     */
    @Override
    protected void close() {
        super.close();
    }
}
