/*
 * Lists every account that has items on hold, one row per entry, and lets the user open an
 * unpaid-items viewer for a chosen account. The list is loaded once, from the local database, at
 * construction. The View Account button starts disabled and follows the table selection through
 * the table callback. view() serves both the button and a double-click on a row, and it looks up
 * the account by the id stored in the selected row.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountWithItemsOnHold;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAccountItems  extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	/**
	 * Obtained at field initialisation, so it is ready before setupGUI and refresh run in the
	 * constructor.
	 */
	private DatabaseAccessLocal db=SmokeUtils.getDB();	
	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	private HBTable tableEntries;
	private HBLabel label = new HBLabel("Accounts with Items on Hold");
	private HBButton btnViewAccount = new HBButton("View<br>Account");

	
	/**
	 * Create the dialog.
	 * @wbp.parser.constructor
	 */
	public  DialogAccountItems(HBUser user) {
		
		
		super(user);
		
		setupGUI();
		
		// The only load in this class. The table is not refreshed again while the dialog stays
		// open.
		refresh(null);
	}
	
	private void setupGUI()
	{
		setTitle("Account Items");

		setBounds(1, 1, 1700, 1000);
		setContentPane(contentPanel );
		contentPanel.setLayout(null);
	
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFontSize(50);
		label.setBounds(25, 23, 1437, 66);
		contentPanel.add(label);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(1474, 830, 195, 119);
		contentPanel.add(btnCancel);
		
		{

			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
		}
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 100, 1437, 849);
		contentPanel.add(scrollPane);
		
		HBTableMetaData data=AccountWithItemsOnHold.getMetaData(user,this,AccountWithItemsOnHold.MDI_BASIC);
		tableEntries=new HBTable(data);
		scrollPane.setViewportView(tableEntries);
		
		btnViewAccount.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				
				view();
				
			}
		});
		btnViewAccount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewAccount.setBounds(1474, 100, 195, 119);
		contentPanel.add(btnViewAccount);
		// Enabled only once the table reports a non-null selection in
		// doSomethingWhenTableIsSelected.
		btnViewAccount.setEnabled(false);
		
	}
	
	protected void view() {
	
		int row=tableEntries.getSelectedRow();
		
		// JTable returns -1 when no row is selected, so this branch covers an empty selection.
		if(row<0)
		{
			JOptionPane.showMessageDialog(this,"Must select a row.");
		}
		else
		{
			// The row index from the table is used directly to fetch its object. The stored
			// account id is then used to load the full account for the viewer.
			AccountWithItemsOnHold item=(AccountWithItemsOnHold)tableEntries.getObject(row);
			HBAccount account=db.accountGetById(item.getAccountId());
			DialogAccountUnpaidItemsViewer viewer=new DialogAccountUnpaidItemsViewer(user,account,false,null);
			viewer.setLocationRelativeTo(this);
			viewer.setVisible(true);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Disables the button again when the selection is cleared.
		btnViewAccount.setEnabled(selectedObject!=null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click goes through the same row check and viewer as the button.
		view();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	private void refresh(ArrayList<String> types) {
		// The wait cursor is shown for the whole database read and reset only after every entry
		// has been added.
		Utils.setWaitCursor(this);
		//Clear
		tableEntries.clear();
		
		// Each entry returned becomes one row, in the order the database gives them.
		LinkedList<AccountWithItemsOnHold> entries= db.getAccountsWithItemsOnHold();
		
		for(AccountWithItemsOnHold e:entries)
		{
			tableEntries.addRow(e);
		}
		
		Utils.setDefaultCursor(this);	
		
	}

	
}
