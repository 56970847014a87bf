/*
 * Shows the accounts that receive the panic alert and lets the user add or remove them, writing
 * the result back when the dialog closes. The constructor builds the window first and then, given
 * a user, calls load, which wraps each account from SystemAccess.getPanicContacts() in an
 * AccountConsent row of the shared HBTable. Adding and removing change only that table. Adding can
 * first send the chosen account a notice through SystemAccess.sendPanicAlert. The row ids become
 * the stored list again in close.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountConsent;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

	/**
	 * The dialog is also the table's callback, passed to the metadata in buildGUI. All four
	 * callback methods are empty, so selecting, clicking or dragging rows has no extra effect.
	 */
	public class DialogSetupPanicContacts extends SMoKEDialogWithEscape implements CallbackHBTable {

		private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane;
	private HBTable table;

	/**
	 * The placeholder text is replaced by updateLabel, which only load calls, after every stored
	 * contact has been added.
	 */
	private HBLabel lblCustomerList=new HBLabel("Accounts (0)");
	public DialogSetupPanicContacts(HBUser user) {
		super(user);
		buildGUI();
		// Without a user the table stays empty, so closing leaves the stored contact list as it is.
		if(user!=null)
			load();
	}
	/**
	 * The order of the rows follows the iteration order of the contacts map's values. An empty map
	 * gives an empty table and a count of 0.
	 */
	private void load(){
		Collection<HBAccount> accs=SystemAccess.getPanicContacts().values();
		for (HBAccount a:accs){
			AccountConsent ac=new AccountConsent(a);
			table.addRow(ac);
		}
		
		updateLabel();
	}
	
	/**
	 * The count is read from the table at call time, so it reflects whatever rows exist at that
	 * moment.
	 */
	private void updateLabel(){
		lblCustomerList.setText("Accounts Receiving Alert ("+table.getRowCount()+")");
	}
	
	private void buildGUI(){
		setTitle("Panic Alert Contacts");
		setBounds(0, 0, 1276, 909);
		contentPane = new HBPanel(new Object());		
		setContentPane(contentPane);
		// The null layout means every component below is placed by its absolute setBounds values.
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1093, 781, 142, 70);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		JScrollPane spTable = new JScrollPane();
		spTable.setBounds(23, 102, 1062, 676);
		contentPane.add(spTable);
		// Passes this dialog as the callback and the panic-alert-contact constant to choose the
		// table's metadata. `user` is the field set by the superclass constructor.
		HBTableMetaData data=AccountConsent.getMetaData(user, this, AccountConsent.MDI_PANIC_ALERT_CONTACT);
		data.setSetAutoCreateRowSorter(true);
		table = new HBTable(data);
		spTable.setViewportView(table);	
		// The vertical scroll bar is widened to 50 pixels. The height of Integer.MAX_VALUE leaves
		// the scroll pane free to stretch it.
		spTable.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		
		lblCustomerList.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblCustomerList.setBounds(23, 72, 289, 30);
		contentPane.add(lblCustomerList);
		
		// btnAddAccount is the final field whose initializer runs after super(user) returns and
		// before buildGUI is called, so it already exists here.
		btnAddAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAccounts();
			}
		});
		btnAddAccount.setBounds(1095, 103, 140, 121);
		contentPane.add(btnAddAccount);
		
		HBLabel lblCustomerList_1 = new HBLabel(true,"<center>Accounts Receiving Panic Alert");
		lblCustomerList_1.setFontSize(29);
		lblCustomerList_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblCustomerList_1.setBounds(23, 11, 874, 61);
		contentPane.add(lblCustomerList_1);
		
		HBLabel lblCustomerList_2 = new HBLabel(true,"Accounts must be OPTED IN and have a phone number, or they will NOT receive the SMS Alert. If they don't have an email, then they won't get the email.");
		lblCustomerList_2.setFontSize(29);
		lblCustomerList_2.setFontColorToYellow();
		lblCustomerList_2.setBounds(23, 781, 1062, 70);
		contentPane.add(lblCustomerList_2);
		
		// Despite its name, this button triggers removeSelectedAccounts.
		HBButton btnAddAccount_1 = new HBButton("<html><center>Remove<br>Selected<br>Accounts</html>");		
		btnAddAccount_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelectedAccounts();
			}
		});
		
		btnAddAccount_1.setBounds(1093, 235, 140, 121);
		contentPane.add(btnAddAccount_1);
		
		
	}
	
	/**
	 * The prompt shows how many rows are selected. A yes drops them from the table only; the
	 * stored list changes when close saves the remaining ids.
	 */
	protected void removeSelectedAccounts(){
		boolean b=Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?", "Are you sure you want to remove the "+table.getSelectedRowCount()+" selected contacts from the PANIC ALERT?");
		if(b){
			table.removeSelectedRows();
		}
	}
	
	@Override
	protected void close(){
		// With a user, every close path, the Close button included, saves the ids of the rows still
		// in the table as the new contact list, so removals and additions take effect here.
		if(user!=null)
			SystemAccess.setPanicContacts(table.getIdsFromObjects());
		super.close();
	}
	
	/**
	 * A null result from the account finder is treated as no choice and changes nothing. Otherwise
	 * the row is added whether or not the user agrees to the notice. When they agree, the notice
	 * is sent before the row appears.
	 */
	protected void addAccounts(){		
			HBAccount a = MiscFunctions.accountFinderSelect	(user);
			if(a!=null){
				AccountConsent ac=new AccountConsent(a);
				boolean b=Utils.getUserResponseYesTrueOrNoFalse(this, "Notify Panic Contact?", "Do you want to send this person a message notifying them that they are on your list of Panic Contacts?");
				if(b){
					// sendPanicAlert takes a list, so the single chosen account is wrapped in a
					// one-element list, passed together with true.
					ArrayList<HBAccount> account=new ArrayList<HBAccount>();
					account.add(a);
					SystemAccess.sendPanicAlert(account, true);					
				}
				table.addRow(ac);
			}
	}
	
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(
			HBTable table) {
		
	}

	private final HBButton btnAddAccount = new HBButton("<html><center>Add<br>Account</html>");
}
