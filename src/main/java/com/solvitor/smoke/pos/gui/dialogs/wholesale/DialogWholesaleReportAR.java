/*
 * Lists wholesale accounts in a table that load refills from the database each time the search
 * text, the Active Only box or the representative combo changes. Rows with id -1 are left out, and
 * the balances of the remaining rows are summed and logged. The + button opens an editor on a new
 * account and appends it to the table once it has been saved. The * button and a double-click open
 * the selected account, either in the editor or, for id -1, in the pricing dialog. buildGUI always
 * runs, but the table, the representative list and the first load exist only when the dialog is
 * given a non-null user.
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

/**
 * The Class DialogWholesaleReportAR.
 *
 *
 */
public class DialogWholesaleReportAR extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1852943172201296167L;
	
	/** The db. */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/** The table. */
	private HBTable table;
	
	/** The btn edit. */
	private HBButton btnEdit = new HBButton("*");
	
	/** The btn add. */
	private HBButton btnAdd = new HBButton("+");
	
	/** The chckbx active only. */
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	
	/** The txt search. */
	private JTextField txtSearch;
	
	/** The lbl wholesale accounts. */
	private HBLabel lblWholesaleAccounts = new HBLabel("Wholesale Accounts");
	
	/** The cbo representative filter. */
	private JComboBox<HBUserBase> cboRepresentativeFilter = new JComboBox<HBUserBase>();
	
	/** The btn select. */
	private HBButton btnSelect = new HBButton("Select");
	
	/** The lbl parent. */
	private final HBLabel lblParent = new HBLabel("Accounts with this background color are Parent Accounts");
	
	/** The lbl sub. */
	private final HBLabel lblSub = new HBLabel("Accounts with this background color are Sub Accounts");
	/**
	 * Created when the field is initialised so buildGUI can place it before setupGUI puts the
	 * table inside it.
	 */
	private JScrollPane scrollPane_3 = new JScrollPane();

	/**
	 * Instantiates a new dialog wholesale report AR.
	 *
	 * @param user the user
	 */
	public DialogWholesaleReportAR(HBUser user) {
		super(user);
		
		buildGUI();
		// With a null user the table is never created, so load, which clears the table first, is
		// skipped together with setupGUI.
		if(user != null) {
			setupGUI();
			load();
		}
	}
	
	/**
	 * Setup GUI.
	 */
	private void setupGUI() {
		table = new HBTable(WholesaleAccount.getTableMetaData(user, this, WholesaleAccount.MDI_WHOLESALE_REPORT_ACCOUNT_AR));
		scrollPane_3.setViewportView(table);
			
		cboRepresentativeFilter.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// The all-users entry is added first, so it sits at index 0 and is selected by default;
		// load treats its null id as no representative filter.
		cboRepresentativeFilter.addItem(HBUserGlobal.getAllUser());
		LinkedHashMap<Integer, HBUser> usersForStore = SmokeUtils.getDB().usersGetAll(true);
		for (HBUser u:usersForStore.values()) {
			// Users whose first name is "PANIC" are left out of the representative choices.
			if(!u.getFirstName().equals("PANIC")){
				cboRepresentativeFilter.addItem(u);
			}
		}
		// The listener is attached only after the items are added, so filling the combo does not
		// set off loads while it is being built.
		cboRepresentativeFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				load();
			}
		});
	}
	
	/**
	 * Builds the GUI.
	 */
	private void buildGUI() {
		setTitle("Wholesale Account Report");
		setBounds(100, 100, 1467, 850);
		
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1324, 712, 104, 56);
		contentPanel.add(btnClose);
		
		lblWholesaleAccounts.setFontSize(15);
		lblWholesaleAccounts.setBounds(23, 120, 306, 16);
		contentPanel.add(lblWholesaleAccounts);
		scrollPane_3.setBounds(23, 141, 1291, 627);
		
		contentPanel.add(scrollPane_3);
		
		btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnAdd.setBounds(1324, 143, 104, 104);
		contentPanel.add(btnAdd);
		
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wholesaleAccountEdit();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// Stays disabled until the selection callback reports a selected row.
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1324, 258, 104, 104);
		contentPanel.add(btnEdit);
		
		chckbxActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		chckbxActiveOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		chckbxActiveOnly.setBounds(1149, 120, 165, 23);
		contentPanel.add(chckbxActiveOnly);
		// Setting the box from code fires no ActionEvent, so the Active Only default applies at
		// the first load without triggering a load here.
		chckbxActiveOnly.setSelected(true);
		
		HBLabel label = new HBLabel("Search");
		label.setFontSize(15);
		label.setBounds(23, 21, 49, 16);
		contentPanel.add(label);
		
		txtSearch = new JTextField();
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Every key release reloads from the database, including keys such as arrows that leave
		// the text unchanged.
		txtSearch.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent event) {
				load();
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
		
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(1324, 645, 104, 56);
		contentPanel.add(btnSelect);
		lblParent.setBounds(23, 770, 360, 40);
		// These two labels act as a legend, using the same colours that mark parent and sub
		// accounts.
		lblParent.setFontColor(WholesaleAccount.ACCOUNT_TYPE_PARENT_COLOR);
		contentPanel.add(lblParent);
		lblSub.setBounds(412, 770, 344, 40);
		lblSub.setFontColor(WholesaleAccount.ACCOUNT_TYPE_SUB_COLOR);
		contentPanel.add(lblSub);
		
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				wholesaleAccountAdd();
			}
		});
	}
	
	/**
	 * Gets the selected wholesale account.
	 *
	 * @return the selected wholesale account
	 */
	private WholesaleAccount getSelectedWholesaleAccount() {
		WholesaleAccount wa = null;
		HBObject hbo = table.getSelectedObject();
		if(hbo!=null) {
			// The cast assumes that every row in this table holds a WholesaleAccount, which is
			// true of all rows added by load and wholesaleAccountAdd.
			wa = (WholesaleAccount)hbo;
		}
		return wa;
	}

	/**
	 * Wholesale account edit.
	 */
	protected void wholesaleAccountEdit() {
		WholesaleAccount wa = getSelectedWholesaleAccount();
		if(wa!=null) {
			// An account with id -1 opens the pricing dialog instead of the editor, and nothing
			// from that dialog is written back to the table.
			if(wa.getId().equals(-1)) {
				//Open the account pricing editor
				DialogWholesaleAccountPricing d = new DialogWholesaleAccountPricing(user, wa);	
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} else {
				DialogWholesaleAccountEditor d = new DialogWholesaleAccountEditor(user, wa, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				// The editor's account is read as soon as setVisible returns; a null result leaves
				// the selected row as it was.
				wa = d.getWholesaleAccount();
				if(null!=wa) {
					table.updateSelectedRow(wa);
				}		
			}
		}
	}
	
	/**
	 * Wholesale account add.
	 */
	protected void wholesaleAccountAdd() {
		// The editor starts from a blank account, which only gets an id once it is saved.
		DialogWholesaleAccountEditor d = new DialogWholesaleAccountEditor(user, new WholesaleAccount(), true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		WholesaleAccount wa = d.getWholesaleAccount();
		// An editor that ended without a save (closed, not Cancelled) still holds its new
		// account, which has no id yet: only a saved account joins the list.
		if(wa!=null && wa.getId()!=null) {
			table.addRow(wa);
			table.selectLastRow();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape#close()
	 */
	protected void close() {
		// Only delegates to the superclass close.
		super.close();
	}
	
	/**
	 * Load.
	 */
	private void load() {	
		// Clearing first keeps a reload from appending duplicate rows.
		table.clear();
		
		String search = txtSearch.getText();
		if(search.length()==0) {
			// An empty search box is passed to the database as null rather than as an empty
			// string.
			search = null;
		}
		
		HBUserBase userFilter = cboRepresentativeFilter.getItemAt(cboRepresentativeFilter.getSelectedIndex());
		Integer userIdFilter = null;
		// The all-users entry has a null id, so selecting it passes a null representative id; any
		// other user passes that user's id.
		if(userFilter.getId()!=null) {
			userIdFilter = userFilter.getId();
		}
		
		LinkedHashMap<Integer, WholesaleAccount> was = db.getWholesaleAccounts(chckbxActiveOnly.isSelected(), search, userIdFilter, null, null);
		// Always 0, so after each load the first row is selected.
		int select = 0;
		double balance = 0.00;
		for(WholesaleAccount w:was.values()) {
			// Accounts with id -1 are kept out of both the table and the balance total.
			if(w.getId() != -1) {
				table.addRow(w);
				balance = balance + w.getBalance();
			}
		}
		// For example, balances of 120.50 and 30.25 sum to 150.75, which is rounded and then only
		// logged; no label shows it.
		balance = Utils.round(balance);
		LOGGER.info("CALCULATED BALANCE = " + balance);

		// The count is taken from the rows actually added, so it excludes any id -1 accounts.
		lblWholesaleAccounts.setText(table.getRowCount()+" Wholesale Accounts");
		
		Utils.selectRow(table, select);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Edit is enabled only while a row is selected.
		btnEdit.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click on a row behaves the same as pressing the * button.
		if(selectedObject!=null) {
			wholesaleAccountEdit();
		}
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenDragAndDropIsCompletedOnTable(com.solvitor.smoke.pos.data.components.HBTable)
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Drag-and-drop on this table does nothing.
		return;
	}
	
	
}
