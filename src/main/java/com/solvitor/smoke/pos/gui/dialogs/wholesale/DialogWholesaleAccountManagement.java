/*
 * Lists wholesale accounts, filtered by active status, search text and sales rep, either to manage
 * them or to pick one. With useToSelect, the Select button and a double-click choose the
 * highlighted account, and the caller reads it through getWholesaleAccount; otherwise the add and
 * edit buttons open the account editor. The field wa holds both the account to highlight on the
 * next load and the dialog's result: close clears it, while select closes through the superclass
 * so the choice survives. Every filter change calls load, which rebuilds the table from the
 * database and reselects the highlighted account by its row position.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserBase;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogWholesaleAccountManagement extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 1852943172201296167L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnAdd = new HBButton("+");
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	/**
	 * This is the account to highlight on reload and, once the dialog is closed, its result.
	 */
	private WholesaleAccount wa = null;
	private boolean useToSelect = false;
	/**
	 * When true, an all-accounts row (id -1) is offered at the top whenever no search text is
	 * entered.
	 */
	private boolean allowAllAccountsToBeSelected = false;
	private JTextField txtSearch;
	private HBLabel lblWholesaleAccounts = new HBLabel("Wholesale Accounts");
	private JComboBox<HBUserBase> cboRepresentativeFilter = new JComboBox<>();
	private HBButton btnSelect = new HBButton("Select");
	private final HBLabel lblParent = new HBLabel("Accounts with this background color are Parent Accounts");
	private final HBLabel lblSub = new HBLabel("Accounts with this background color are Sub Accounts");

	/**
	 * Returns null when the dialog was closed or cancelled; after Select, it returns the account
	 * that was selected.
	 */
	public WholesaleAccount getWholesaleAccount()
	{
		return wa;
	}

	public DialogWholesaleAccountManagement(HBUser user, WholesaleAccount wa, boolean useToSelect, boolean allowAllAccountsToBeSelected)
	{
		super(user);
		this.wa = wa;
		this.useToSelect = useToSelect;
		this.allowAllAccountsToBeSelected = allowAllAccountsToBeSelected;
		//WARNING: This must go first
		buildGUI();
		//WARNING: This must go second		
		setupGUI();	
		//WARNING: This must go last		
		load(wa);			
	}
	
	private void setupGUI()
	{
		cboRepresentativeFilter.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboRepresentativeFilter.addItem(HBUserGlobal.getAllUser());
		LinkedHashMap<Integer, HBUser> usersForStore = SmokeUtils.getDB().usersGetAll(true);
		for (HBUser u: usersForStore.values())
		{
			// Users whose first name is PANIC are left out of the rep filter.
			if (!u.getFirstName().equals("PANIC"))
			{
				cboRepresentativeFilter.addItem(u);
			}
		}
		// The listener is attached after the list is filled; from then on, each change of rep
		// reloads with no highlighted account.
		cboRepresentativeFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				load(null);
			}
		});
		
		// Select mode shows only Select, and management mode shows only Add and Edit.
		btnSelect.setVisible(useToSelect);
		btnAdd.setVisible(!useToSelect);
		btnEdit.setVisible(!useToSelect);
	}
	
	private void buildGUI()
	{
		String caption = "Close";
		if (useToSelect)
		{
			setTitle("Select a Wholesale Account");
			// In select mode the close button reads Cancel, since closing returns no account.
			caption = "Cancel";
		}
		else
		{
			setTitle("Wholesale Account Management");			
		}
		setBounds(100, 100, 1467, 850);
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);			
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton(caption);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1324, 712, 104, 56);
		contentPanel.add(btnClose);
		
		lblWholesaleAccounts.setFontSize(15);
		lblWholesaleAccounts.setBounds(23, 120, 306, 16);
		contentPanel.add(lblWholesaleAccounts);
		
		JScrollPane spTable = new JScrollPane();
		spTable.setBounds(23, 141, 1291, 627);
		contentPanel.add(spTable);
		
		table = new HBTable(WholesaleAccount.getTableMetaData(user, this, WholesaleAccount.MDI_WHOLESALE_INVOICE));
		spTable.setViewportView(table);
		
		btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnAdd.setBounds(1324, 143, 104, 104);
		contentPanel.add(btnAdd);
		
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				wholesaleAccountEdit();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// Edit starts disabled and is turned on by doSomethingWhenTableIsSelected once a row is
		// selected.
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1324, 258, 104, 104);
		contentPanel.add(btnEdit);
		
		chckbxActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				activeClicked();
			}
		});
		chckbxActiveOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		chckbxActiveOnly.setBounds(1149, 120, 165, 23);
		contentPanel.add(chckbxActiveOnly);
		// The box is checked before the first load, so the dialog opens showing active accounts
		// only.
		chckbxActiveOnly.setSelected(true);
		
		HBLabel label = new HBLabel("Search");
		label.setFontSize(15);
		label.setBounds(23, 21, 49, 16);
		contentPanel.add(label);

		txtSearch = new JTextField();
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Every key release reloads with no highlighted account, so typing moves the
				// selection back to the first row.
				load(null);
			}
		});
		txtSearch.setBounds(76, 21, 571, 40);
		contentPanel.add(txtSearch);
		txtSearch.setColumns(10);
		
		HBLabel lblRepFilter = new HBLabel(true, true, "Rep<br>Filter");
		lblRepFilter.setFontSize(15);
		lblRepFilter.setBounds(23, 67, 49, 40);
		contentPanel.add(lblRepFilter);
		
		cboRepresentativeFilter.setBounds(76, 67, 571, 40);
		contentPanel.add(cboRepresentativeFilter);
		
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				select();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(1324, 645, 104, 56);
		contentPanel.add(btnSelect);
		
		lblParent.setBounds(23, 770, 360, 40);
		lblParent.setFontColor(WholesaleAccount.ACCOUNT_TYPE_PARENT_COLOR);
		contentPanel.add(lblParent);
		lblSub.setBounds(412, 770, 344, 40);
		lblSub.setFontColor(WholesaleAccount.ACCOUNT_TYPE_SUB_COLOR);
		contentPanel.add(lblSub);
		
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				wholesaleAccountAdd();
			}
		});	
	}
	
	protected void select()
	{
		wa = getSelectedWholesaleAccount();		
		// Calls the superclass close because this class's close clears wa, which would drop the
		// choice.
		super.close();
	}

	protected void activeClicked()
	{
		// Reloads with the current highlight, so toggling the box keeps the same account selected
		// if it is still listed.
		load(wa);
	}

	private WholesaleAccount getSelectedWholesaleAccount()
	{
		WholesaleAccount wa = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null)
		{
			wa = (WholesaleAccount)hbo;
		}
		return wa;
	}

	protected void wholesaleAccountEdit()
	{
		WholesaleAccount wa = getSelectedWholesaleAccount();
		
		if (wa != null)
		{
			// id -1 is the "all wholesale accounts" entry
			if (wa.getId().equals(-1))
			{
				// The all-accounts entry opens the pricing dialog instead, and no row is updated
				// afterwards.
				DialogWholesaleAccountPricing d = new DialogWholesaleAccountPricing(user, wa);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
			else
			{
				DialogWholesaleAccountEditor d = new DialogWholesaleAccountEditor(user, wa, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				wa = d.getWholesaleAccount();
				if (null != wa)
				{
					// The edited account replaces its row in place and becomes the highlight for
					// the next load.
					table.updateSelectedRow(wa);
					this.wa = wa;	//so we can auto select it
				}
			}
		}
	}
	
	protected void wholesaleAccountAdd()
	{
		DialogWholesaleAccountEditor d = new DialogWholesaleAccountEditor(user, new WholesaleAccount(), true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		WholesaleAccount wa = d.getWholesaleAccount();
		// An editor that ended without a save (closed, not Cancelled, after a refused save) still
		// holds its new account, which has no id yet: only a saved account joins the list.
		if (wa != null && wa.getId() != null)
		{
			// The new row is appended at the end rather than in database order until the next
			// load.
			table.addRow(wa);
			table.selectLastRow();
			this.wa = wa;
		}
	}

	@Override
	protected void close()
	{
		// Clearing wa makes a closed or cancelled dialog return null from getWholesaleAccount.
		wa = null;
		super.close();
	}
	
	/**
	 * Rebuilds the table from the database using the current filters, then selects the row of the
	 * given account, or the first row when the account is null or not listed.
	 */
	private void load(WholesaleAccount wa)
	{	
		this.wa = wa;
		
		table.clear();
		
		String search = txtSearch.getText();
		// The text is not trimmed, so even a run of spaces counts as a search and hides the
		// all-accounts row.
		if (search.length() == 0)
		{
			search = null;
		}
		
		HBUserBase userFilter = cboRepresentativeFilter.getItemAt(cboRepresentativeFilter.getSelectedIndex());
		Integer userIdFilter = null;
		// A rep entry with a null id passes no rep filter to the query.
		if (userFilter.getId() != null)
		{
			userIdFilter = userFilter.getId();
		}
		
		LinkedHashMap<Integer, WholesaleAccount> was = db.getWholesaleAccounts(chckbxActiveOnly.isSelected(), search, userIdFilter, null, null);

		// select and i count rows as they are added, so the highlight can be found by position.
		// For example, with the all-accounts row first and accounts 5, 8 and 9 after it,
		// highlighting account 8 gives select 2.
		int select = 0;
		int i = 0;
		WholesaleAccount allWholesaleAccountsObject = WholesaleAccount.getAllWholesaleAccountsObject();
		if (search == null && allowAllAccountsToBeSelected)
		{
			table.addRow(allWholesaleAccountsObject);
			if ((null != wa) && wa.getId().equals(-1))
			{
				select = i;
			}
			i++;
		}
		double balance = 0.00;
		for (WholesaleAccount w: was.values())
		{
			// Database rows with id -1 are skipped, so the all-accounts entry appears at most
			// once.
			if (w.getId().intValue() != -1)
			{
				table.addRow(w);
				// The balance is summed only to be logged next to the all-accounts object's
				// balance; it is not shown.
				balance += w.getBalance();
				if ((null != wa) && wa.getId().equals(w.getId()))
				{
					select = i;
				}
				i++;
			}
		}	
		
		balance = Utils.round(balance);
		LOGGER.info("ALL WHOLESALE OBJECT BALANCE = " + allWholesaleAccountsObject.getBalance());
		LOGGER.info("CALCULATED BALANCE = " + balance);
		// The count includes the all-accounts row when it is shown.
		lblWholesaleAccounts.setText(table.getRowCount() + " Wholesale Accounts");
		
		Utils.selectRow(table, select);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		btnEdit.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// In select mode a double-click chooses the selected row and closes the dialog.
		if (useToSelect)
		{
			select();
		}
		else
		{
			if (selectedObject != null)
			{
				// Sets the highlight before editing, so the edited account can be reselected.
				wa = (WholesaleAccount)selectedObject;
				wholesaleAccountEdit();
			}
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}
}
