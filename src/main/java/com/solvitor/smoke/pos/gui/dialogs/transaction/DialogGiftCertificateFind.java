/*
 * Lets the user find gift cards, either by a partial card id or through accounts whose phone
 * number contains the typed text, and pick one. Key releases, the zero-balance checkbox, an
 * account chosen in the finder and the load-all button all go through search(). search() picks a
 * loader by the combo box index. Both loaders pass the current checkbox and radio-button filters
 * to db.giftCardsGet and hand the list to updateTable. updateTable rebuilds the table and the
 * total label and clears any earlier pick. OK or a double-click stores the chosen row in giftCard
 * and hides the dialog, and export reads the table together with the total kept in the label.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogGiftCertificateFind extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 8215874448237912382L;

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBPanel contentPane;
	private JTextField textField;
	private HBTable tableGiftCards;
	private JComboBox<String> comboBox = new JComboBox<String>();

	/**
	 * The dialog's result; every table refresh resets it to null, and only okSelected sets it.
	 */
	private GiftCard giftCard = null;

	private HBCheckBox chckbxIgnoreZeroBalance = new HBCheckBox("Ignore zero balance");

	private HBCheckBox chckbxIgnoreExpired = new HBCheckBox("Ignore expired");

	/**
	 * Besides its text, the label holds the numeric total as its label object, which export reads
	 * back as a Double.
	 */
	private HBLabel lblTotal = new HBLabel("Unspent Gift Card Total: $0.00");

	/**
	 * The three radio buttons form one filter: All passes false for both the active-only and
	 * inactive-only flags. Changing them does not rerun the search; the new choice applies on the
	 * next search.
	 */
	private HBRadioButton rdbtnActiveOnly = new HBRadioButton("Active Only");

	private HBRadioButton rdbtnInactiveOnly = new HBRadioButton("Inactive Only");

	private HBRadioButton rdbtnAll = new HBRadioButton("All");

	public DialogGiftCertificateFind(HBUser user, HBAccount account) {
		super(user);
		setTitle("Gift Card Lookup Tool");
		setBounds(1, 1, 1900, 1000);
		contentPane = new HBPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		// The order of these entries matters: search() maps index 0 to the id lookup and 1 to the
		// phone lookup, and findAccount and loadAllGCs select them by index.
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[] {
				"Gift Card Id", "Phone Number" }));
		comboBox.setBounds(10, 12, 342, 70);
		comboBox.setFont(HBLNFSettings.FONT_COMBOBOX);
		contentPane.add(comboBox);

		textField = new JTextField();
		// Every key release runs a database query with the current text, including keys that do
		// not change it.
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				search();
			}
		});
		textField.setFont(new Font("Tahoma", Font.PLAIN, 35));
		textField.setBounds(362, 12, 684, 70);
		contentPane.add(textField);
		textField.setColumns(10);

		HBButton btnSearch = new HBButton("Find Account");
		btnSearch.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findAccount();
			}
		});
		btnSearch.setBounds(1062, 11, 226, 70);
		contentPane.add(btnSearch);

		HBButton btnOk = new HBButton("OK");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setBounds(1411, 890, 226, 70);
		contentPane.add(btnOk);

		HBButton btnCancel = new HBButton("Cancel");

		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setBounds(1647, 890, 226, 70);
		contentPane.add(btnCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 131, 1863, 748);
		contentPane.add(scrollPane);

		// Passing this as the callback routes table double-clicks to
		// doSomethingWhenTableIsDoubleClicked, which confirms the row.
		tableGiftCards = new HBTable(GiftCard.getMetaData(user, this, GiftCard.MDI_BASIC));
		scrollPane.setViewportView(tableGiftCards);

		// Enter triggers the account finder, not the text search; the text search already runs as
		// the user types.
		getRootPane().setDefaultButton(btnSearch);

		// Only this checkbox reruns the search at once; toggling the expired checkbox takes effect
		// on the next search.
		chckbxIgnoreZeroBalance.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				search();
			}
		});
		chckbxIgnoreZeroBalance.setBounds(142, 93, 164, 23);
		contentPane.add(chckbxIgnoreZeroBalance);

		lblTotal.setFont(new Font("Tahoma", Font.PLAIN, 30));
		lblTotal.setBounds(10, 899, 629, 57);
		contentPane.add(lblTotal);
		chckbxIgnoreExpired.setBounds(6, 93, 132, 23);
		contentPane.add(chckbxIgnoreExpired);

		HBPanel panel = new HBPanel();
		panel.setBorder(new LineBorder(new Color(0, 0, 0), 2));
		panel.setBounds(322, 88, 395, 32);
		contentPane.add(panel);
		panel.setLayout(null);
		rdbtnActiveOnly.setBounds(6, 5, 109, 23);
		panel.add(rdbtnActiveOnly);
		rdbtnInactiveOnly.setBounds(132, 5, 131, 23);
		panel.add(rdbtnInactiveOnly);
		rdbtnAll.setBounds(277, 5, 60, 23);
		panel.add(rdbtnAll);
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnActiveOnly);
		bg.add(rdbtnInactiveOnly);
		bg.add(rdbtnAll);
		rdbtnAll.setSelected(true);

		HBButton button = new HBButton("Load All Gift Cards");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				loadAllGCs();
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 35));
		button.setBounds(1531, 12, 342, 70);
		contentPane.add(button);

		HBButton btnOk_1 = new HBButton("Export");
		btnOk_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		btnOk_1.setBounds(649, 890, 226, 70);
		contentPane.add(btnOk_1);
		
		// An account given at construction loads its cards straight away, looked up by that
		// account's id.
		if (null != account) {
			// Cards for a given account are loaded with the filter controls in their state at
			// construction.
			updateTable(db.giftCardsGet("select * from giftcertificate where accountId = ?", account.getId(), chckbxIgnoreZeroBalance.isSelected(), chckbxIgnoreExpired.isSelected(), rdbtnActiveOnly.isSelected(), rdbtnInactiveOnly.isSelected()));
		}
	}

	protected void export() {
		// Export needs at least one row; an empty table only shows a message.
		if (tableGiftCards.getRowCount() > 0) {
			HTMLEmail email = new HTMLEmail();
			
			email.addLine("Unspent Gift Cards", 0, true, null, null);
			email.addLine("Report", 0, true, null, null);
			email.addLineBreak();
			email.addLineBreak();
			
			email.addLine("Generated by " + user.toString() + " on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(System.currentTimeMillis()));
			email.addLineBreak();
			email.addLineBreak();
			
			// The cast relies on updateTable having stored a Double in the label, which is always
			// the case once the table has rows.
			email.addLine("Unspent Total: " + Constants.CURRENCY.format(((Double) this.lblTotal.getObjectInLabel()).doubleValue()));
			email.addLineBreak();
			email.addLineBreak();
			
			email.addTable(tableGiftCards);

			Utils.emailOrPrint(user, this, "Unspent Gift Cards", "Unspent Gift Cards", email.getEmailContent(), null, 0, null);
		} else {
			JOptionPane.showMessageDialog(DialogGiftCertificateFind.this, "No Gift Cards Loaded.");
		}
	}

	protected void loadAllGCs() {
		textField.setText("");
		// An empty text with the id mode forced means the id pattern is built from an empty
		// string.
		comboBox.setSelectedIndex(0);
		search();
	}

	protected void findAccount() {
		HBAccount selectedAccount = MiscFunctions.accountFinderSelect(user);
		if (selectedAccount != null) {
			// The phone match is a substring match, so other accounts whose numbers contain this
			// one are listed too.
			textField.setText(String.valueOf(selectedAccount.getPhoneNumber()));
			comboBox.setSelectedIndex(1);
			search();
		}
	}

	protected void search() {
		// Any index other than 0 or 1 does nothing.
		switch (comboBox.getSelectedIndex()) {
		case 0:
			loadGCId();
			break;
		case 1:
			loadGCforAccount();
			break;
		}
	}

	private void loadGCId() {
		String search = textField.getText();
		// Matches any id containing the text, so "12" lists both 1200 and 3124. The four flags
		// follow the order used throughout: zero balance, expired, active only, inactive only.
		LinkedList<GiftCard> giftCards = db.giftCardsGet("select * from giftcertificate where id like concat('%', ? '%')", search, chckbxIgnoreZeroBalance.isSelected(), chckbxIgnoreExpired.isSelected(), rdbtnActiveOnly.isSelected(), rdbtnInactiveOnly.isSelected());
		updateTable(giftCards);
	}

	private void loadGCforAccount() {
		String search = textField.getText();
		loadGCforAccount(search);
	}
	
	private void loadGCforAccount(String phoneNumber) {
		// Null or fewer than four characters leave the table as it was. For example, "555" does
		// nothing and "5551" runs the query.
		if ((null != phoneNumber) && (phoneNumber.length() >= 4)) {
			// Accounts come back ordered by last name and then first name, so their cards are
			// appended in that order.
			LinkedHashMap<Integer, HBAccount> accounts = db.getAccounts("select * from account where phoneNumber like concat('%', ? '%')", new String[] {phoneNumber}, new ArrayList<String>(), QueryConstants.ACCOUNTS_ORDER_BY_LAST_NAME_THEN_FIRST_NAME);
			
			LinkedList<GiftCard> giftCards = new LinkedList<GiftCard>();
			
			// This runs one gift-card query per matched account.
			for (HBAccount account : accounts.values()) {
				LinkedList<GiftCard> giftCardsForAccount = db.giftCardsGet("select * from giftcertificate where accountId = ?", account.getId(), chckbxIgnoreZeroBalance.isSelected(), chckbxIgnoreExpired.isSelected(), rdbtnActiveOnly.isSelected(), rdbtnInactiveOnly.isSelected());
				giftCards.addAll(giftCardsForAccount);
			}
			updateTable(giftCards);
		}
	}

	private void updateTable(LinkedList<GiftCard> giftCards) {
		// A refresh invalidates any earlier pick, because the old row may no longer be shown.
		giftCard = null;
		double total = 0.0;
		tableGiftCards.clear();
		LOGGER.info(giftCards.size() + " gift cards located.");

		for (GiftCard gc : giftCards) {
			tableGiftCards.addRow(gc);
			// The total sums the current value of the listed cards only. For example, 25.00 +
			// 10.50 gives $35.50.
			total += gc.getCurrentValue();
		}

		this.lblTotal.setObjectInLabel(total, false, "Unspent Gift Card Total: " + Constants.CURRENCY.format(total));

	}

	public GiftCard getSelectedGiftCard() {
		return giftCard;
	}

	private void okSelected() {
		HBObject hbo = tableGiftCards.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(DialogGiftCertificateFind.this, "Please select an gift card.",
					"No gift card is selected.", JOptionPane.PLAIN_MESSAGE);
		} else {
			giftCard = (GiftCard) hbo;
			// Hides the dialog and leaves giftCard set for the caller to read through
			// getSelectedGiftCard().
			setVisible(false);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * A double-click behaves like OK, including the warning when no row is selected.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		okSelected();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
