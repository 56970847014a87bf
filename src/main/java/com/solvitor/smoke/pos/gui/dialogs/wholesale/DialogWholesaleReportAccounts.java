/*
 * Shows wholesale accounts in a table that reloads from the local database whenever the search
 * text, the active-only box or the rep filter changes. The constructor always builds the
 * fixed-position widgets first. Only when a user is given does it then create the table and fill
 * the rep filter, and only after that does it load, because load reads both. Each load clears the
 * table, queries with the current filters and asks for the first row to be selected; table
 * selection events enable the edit button. Editing or adding opens an editor dialog and puts the
 * account it returns into the table without a full reload.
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

public class DialogWholesaleReportAccounts extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 1852943172201296167L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBTable table;
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnAdd = new HBButton("+");
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	private JTextField txtSearch;
	private HBLabel lblWholesaleAccounts = new HBLabel("Wholesale Accounts");
	private JComboBox<HBUserBase> cboRepresentativeFilter = new JComboBox<HBUserBase>();
	private HBButton btnSelect = new HBButton("Select");
	private final HBLabel lblParent = new HBLabel("Accounts with this background color are Parent Accounts");
	private final HBLabel lblSub = new HBLabel("Accounts with this background color are Sub Accounts");
	private JScrollPane scrollPane_3 = new JScrollPane();

	/**
	 * With a null user only the widgets are built: the table is never created and nothing is
	 * loaded.
	 */
	public DialogWholesaleReportAccounts(HBUser user) {
		super(user);
		buildGUI();
		if (user != null) {
			setupGUI();
			load();
		}
	}

	private void setupGUI() {

		// Columns come from the WholesaleAccount metadata, and this dialog is passed in as the
		// callback so the selection and click methods below receive the table's events.
		table = new HBTable(WholesaleAccount.getTableMetaData(user, this, WholesaleAccount.MDI_WHOLESALE_REPORT_ACCOUNT));
		scrollPane_3.setViewportView(table);

		cboRepresentativeFilter.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// The all-users entry is added first so it is the default choice; load treats an entry
		// whose id is null as no rep filter.
		cboRepresentativeFilter.addItem(HBUserGlobal.getAllUser());
		LinkedHashMap<Integer, HBUser> usersForStore = SmokeUtils.getDB().usersGetAll(true);
		for (HBUser u : usersForStore.values()) {
			// Users whose first name is exactly "PANIC" are left out of the filter list.
			if (u.getFirstName().equals("PANIC") == false) {
				cboRepresentativeFilter.addItem(u);
			}
		}
		// The listener is attached only after the items are added, so filling the box triggers no
		// load.
		cboRepresentativeFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});

	}

	private void buildGUI() {
		setTitle("Wholesale Account Report");
		setBounds(100, 100, 1467, 850);
		HBPanel contentPanel = new HBPanel(new Object());
		// With a null layout every component sits at its setBounds coordinates, so resizing the
		// dialog does not reflow anything.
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
		// Stays disabled until doSomethingWhenTableIsSelected reports a selected row.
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
		// Active-only starts checked; setSelected does not fire the action listener, so no load
		// runs here.
		chckbxActiveOnly.setSelected(true);

		HBLabel label = new HBLabel("Search");
		label.setFontSize(15);
		label.setBounds(23, 21, 49, 16);
		contentPanel.add(label);

		txtSearch = new JTextField();
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Reloads on every key release, including keys that leave the text unchanged, such as
		// arrows.
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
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

		this.lblParent.setBounds(23, 770, 360, 40);
		this.lblParent.setFontColor(WholesaleAccount.ACCOUNT_TYPE_PARENT_COLOR);
		contentPanel.add(this.lblParent);

		this.lblSub.setBounds(412, 770, 344, 40);
		this.lblSub.setFontColor(WholesaleAccount.ACCOUNT_TYPE_SUB_COLOR);
		contentPanel.add(this.lblSub);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wholesaleAccountAdd();
			}
		});
	}

	private WholesaleAccount getSelectedWholesaleAccount() {
		WholesaleAccount wa = null;
		// Yields null when no row is selected; otherwise the row object is cast to
		// WholesaleAccount.
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			wa = (WholesaleAccount) hbo;
		}
		return wa;
	}

	protected void wholesaleAccountEdit() {

		WholesaleAccount wa = getSelectedWholesaleAccount();
		if (wa != null) {

			// An account with id -1 opens the pricing dialog instead of the editor; load itself
			// never adds such accounts to the table.
			if (wa.getId().equals(-1)) {
				DialogWholesaleAccountPricing d = new DialogWholesaleAccountPricing(user, wa);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} else {

				DialogWholesaleAccountEditor d = new DialogWholesaleAccountEditor(user, wa, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				// Once the editor returns, a non-null account replaces the selected row in place,
				// so the change shows without a reload; a null result leaves the row untouched.
				wa = d.getWholesaleAccount();
				if (null != wa) {
					table.updateSelectedRow(wa);
				}
			}
		}
	}

	protected void wholesaleAccountAdd() {

		DialogWholesaleAccountEditor d = new DialogWholesaleAccountEditor(user, new WholesaleAccount(), true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		WholesaleAccount wa = d.getWholesaleAccount();
		// An editor that ended without a save (closed, not Cancelled) still holds its new
		// account, which has no id yet: only a saved account joins the list.
		if (wa != null && wa.getId() != null) {
			table.addRow(wa);
			// The saved account is appended and selected even if it would not match the current
			// filters; the next load applies them again.
			table.selectLastRow();
		}
	}

	@Override
	protected void close() {
		super.close();
	}

	private void load() {
		table.clear();
		String search = txtSearch.getText();
		// Empty search text becomes null, so the query gets no search term.
		if (search.length() == 0) {
			search = null;
		}
		// The selected entry's id becomes the rep filter; the all-users entry at index 0 yields a
		// null id and therefore no filter.
		HBUserBase userFilter = cboRepresentativeFilter.getItemAt(cboRepresentativeFilter.getSelectedIndex());
		Integer userIdFilter = null;
		if (userFilter.getId() != null) {
			userIdFilter = userFilter.getId();
		}

		LinkedHashMap<Integer, WholesaleAccount> was = db.getWholesaleAccounts(chckbxActiveOnly.isSelected(), search, userIdFilter, null, null);
		int select = 0;
		double balance = 0;
		for (WholesaleAccount w : was.values()) {
			// Accounts with id -1 are neither shown nor added to the balance.
			if (w.getId() != -1) {
				table.addRow(w);
				balance += w.getBalance();
			}

		}
		// The total is only logged, not shown; for example, rows with balances 100.0 and -25.5 log
		// 74.5.
		balance = Utils.round(balance);
		LOGGER.info("CALCULATED BALANCE = " + balance);
		// The label counts the rows actually added: three accounts give "3 Wholesale Accounts".
		lblWholesaleAccounts.setText(table.getRowCount() + " Wholesale Accounts");
		// select is always 0, so each load asks for the first row to be selected.
		Utils.selectRow(table, select);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// The edit button is enabled exactly while a row is selected, and disabled again when the
		// selection clears.
		btnEdit.setEnabled(selectedObject != null);

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click on a row does the same as the edit button.
		if (selectedObject != null) {
			wholesaleAccountEdit();
		}

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
}
