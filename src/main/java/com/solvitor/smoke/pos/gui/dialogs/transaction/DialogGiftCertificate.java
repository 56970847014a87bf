/*
 * Shows an existing gift card in fixed-position panels: ID, initial and current value, purchase
 * and expiration dates, linked account, active flag, notes, and a table of the transactions that
 * used the card. The constructor builds the layout with buildGUI and then calls setGiftCard.
 * setGiftCard makes most fields read-only and fills them from the card, plus database lookups for
 * the account and the purchases. Only the expiration date (for admins), the active flag and the
 * notes can still change. OK writes those three back into the same GiftCard object that the caller
 * passed in and closes; Cancel closes without writing.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.TransactionSimple;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAddNote;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.NumberFormatter;

import org.joda.time.DateTime;

public class DialogGiftCertificate extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -2784190724739185286L;
	/**
	 * Filled in setGiftCard from the card's account ID, replaced by findAccount and nulled by
	 * clearAccount.
	 */
	private HBAccount account = null;
	private HBPanel contentPane;
	/**
	 * The caller's own instance; buildGC changes it in place.
	 */
	private GiftCard giftCard = null;
	private JFormattedTextField txtInitial;
	private JFormattedTextField txtCurrent;
	private HBLabel lblCurrent = new HBLabel("Current");
	private JTextField txtAccount;
	private JTextField txtID;
	private HBButton btnHelp = new HBButton("?");
	private HBButton btnApplyToAccount = new HBButton("<html>\r\n<center>\r\nAttach\r\n<br>\r\nAccount\r\n</html>");
	private HBButton btnC = new HBButton("X");
	private JTextArea txtNotes = new JTextArea();
	private HBCheckBox chckbxActive = new HBCheckBox("Active");
	/**
	 * Both date panels start at the current time until setGiftCard loads the card's dates.
	 */
	private PanelDateComponent panelDatePurchase = new PanelDateComponent("Purchase Date", new DateTime(), true, true, false, true);
	private PanelDateComponent panelDateExpiration = new PanelDateComponent("Expiration Date", new DateTime(), true, true, true, true);
	private HBTable tableTransactions;

	public DialogGiftCertificate(HBUser user, GiftCard giftCardToEdit) {
		super(user);
		this.giftCard = giftCardToEdit;
		buildGUI();
		setGiftCard(this.giftCard);
	}

	private void buildGUI() {
		setTitle("Gift Card Details");
		setBounds(100, 100, 501, 737);
		contentPane = new HBPanel(new Object());

		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(147, 622, 159, 63);
		contentPane.add(btnCancel);

		HBPanel panelValue = new HBPanel("Value", true, true);
		panelValue.setLayout(null);
		panelValue.setBounds(257, 151, 218, 146);
		contentPane.add(panelValue);

		HBLabel lblInitial = new HBLabel("Initial");
		lblInitial.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInitial.setBounds(14, 22, 44, 16);
		panelValue.add(lblInitial);

		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		format.setMaximumFractionDigits(2);
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setMinimum(0.00);
		formatter.setMaximum(10000000.00);
		formatter.setAllowsInvalid(false);

		lblCurrent.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrent.setBounds(0, 84, 58, 16);
		panelValue.add(lblCurrent);

		txtInitial = new JFormattedTextField(formatter);
		txtInitial.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtInitial.setHorizontalAlignment(SwingConstants.CENTER);
		txtInitial.setColumns(10);
		txtInitial.setBounds(68, 22, 140, 50);
		txtInitial.setValue(0.00);
		panelValue.add(txtInitial);
		txtInitial.addFocusListener(new SelectAllTextFocusAdapter(txtInitial));

		txtCurrent = new JFormattedTextField(formatter);
		txtCurrent.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtCurrent.setHorizontalAlignment(SwingConstants.CENTER);
		txtCurrent.setColumns(10);
		txtCurrent.setBounds(68, 84, 140, 50);
		txtCurrent.setValue(0.00);
		panelValue.add(txtCurrent);
		// The current value is never editable by the user.
		txtCurrent.setEditable(false);

		HBPanel panelAccount = new HBPanel("Account", true, true);
		panelAccount.setLayout(null);
		panelAccount.setBounds(23, 151, 217, 146);
		contentPane.add(panelAccount);

		txtAccount = new JTextField();
		txtAccount.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtAccount.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccount.setEditable(false);
		txtAccount.setColumns(10);
		txtAccount.setBounds(12, 24, 193, 50);
		panelAccount.add(txtAccount);

		btnApplyToAccount.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnApplyToAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findAccount();
			}
		});
		btnApplyToAccount.setBounds(12, 84, 131, 50);
		panelAccount.add(btnApplyToAccount);

		btnC.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearAccount();
			}
		});
		btnC.setBounds(153, 84, 52, 50);
		panelAccount.add(btnC);

		HBPanel panelId = new HBPanel("Gift Card ID", true, true);
		panelId.setBounds(23, 11, 450, 63);
		contentPane.add(panelId);
		panelId.setLayout(null);

		txtID = new JTextField();
		txtID.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// Normalises the ID text after every key release, so scanned or typed input is cleaned as
		// it arrives.
		txtID.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				updateTypedInId();
			}
		});
		txtID.setBounds(51, 23, 348, 28);
		panelId.add(txtID);

		HBLabel lblId = new HBLabel("ID");
		lblId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblId.setBounds(12, 27, 29, 16);
		panelId.add(lblId);
		btnHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHelp();
			}
		});
		btnHelp.setFontSize(18);
		btnHelp.setBorderWidth(2);
		btnHelp.setBounds(409, 23, 29, 28);
		panelId.add(btnHelp);

		HBButton btnOk = new HBButton("OK");

		btnOk.setBounds(316, 622, 159, 63);
		contentPane.add(btnOk);

		panelDatePurchase.setBounds(24, 85, 223, 55);
		contentPane.add(panelDatePurchase);

		panelDateExpiration.setBounds(257, 85, 218, 55);
		// The expiration date is allowed to be in the future.
		panelDateExpiration.setAllowFutureDateTimes();
		contentPane.add(panelDateExpiration);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		chckbxActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				activeChanged();
			}
		});
		// Starts checked; setGiftCard then overwrites it with the card's own flag.
		chckbxActive.setSelected(true);
		chckbxActive.setFont(new Font("Tahoma", Font.PLAIN, 19));
		chckbxActive.setBounds(23, 622, 75, 36);
		contentPane.add(chckbxActive);

		HBPanel panelNotes = new HBPanel("Notes", true, true);
		panelNotes.setLayout(null);
		panelNotes.setBounds(23, 465, 452, 146);
		contentPane.add(panelNotes);

		HBButton btnAddNote = new HBButton("+");
		btnAddNote.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNote();
			}
		});
		btnAddNote.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnAddNote.setBounds(384, 21, 52, 50);
		panelNotes.add(btnAddNote);

		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(15, 21, 359, 112);
		panelNotes.add(scrollPaneNotes);

		// Users cannot type notes here directly; text is only added by addNote or activeChanged,
		// which append to it.
		txtNotes.setEditable(false);
		txtNotes.setBackground(UIManager.getColor("CheckBox.light"));
		scrollPaneNotes.setViewportView(txtNotes);
		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);
		txtNotes.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 12));

		HBPanel panelTransactions = new HBPanel("Notes", true, true);
		panelTransactions.setLayout(null);
		panelTransactions.setBounds(23, 308, 452, 146);
		contentPane.add(panelTransactions);

		JScrollPane scrollPaneTransactions = new JScrollPane();
		scrollPaneTransactions.setBounds(15, 21, 421, 112);
		panelTransactions.add(scrollPaneTransactions);

		// Builds the columns from TransactionSimple's metadata and registers this dialog as the
		// table callback.
		HBTableMetaData data = TransactionSimple.getMetaData(this.user, this, TransactionSimple.MDI_BASIC_ID_FIRST);
		this.tableTransactions = new HBTable(data);

		scrollPaneTransactions.setViewportView(tableTransactions);
	}

	/**
	 * Runs after the checkbox has already toggled, so isSelected is the new state. If the user
	 * answers No or gives no reason, the toggle is undone by inverting it again; on Yes with a
	 * reason, a formatted note recording the change is appended.
	 */
	protected void activeChanged() {
		String action = "";
		if (chckbxActive.isSelected()) {
			action = "active";
		} else {
			action = "inactive";
		}

		int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to change this gift card to be " + action + "?", "Change?", JOptionPane.YES_NO_OPTION);

		if (answer == JOptionPane.YES_OPTION) {
			// aqcuire and store reason
			try {

				// Returns null when the user presses Cancel.
				String reason = JOptionPane.showInputDialog(this, "What is the reason?");

				if (reason == null) // user pushed cancel
				{
					throw new ExceptionSaveProblem("No reason provided.");
				}

				// Trimming makes a whitespace-only answer count as no reason.
				reason = reason.trim();
				if (reason.length() <= 0) {
					throw new ExceptionSaveProblem("No reason provided.");
				}

				// attach note
				String note = DialogAddNote.formatNote(user, "GC set to '" + action + "'\nReason: " + reason);
				// Appends after a blank line; for example, notes "A" become "A", an empty line,
				// then the new note.
				txtNotes.setText(txtNotes.getText() + "\n\n" + note);
			}
			catch (ExceptionSaveProblem ex) { // couldn't get a reason from the user
				JOptionPane.showMessageDialog(this, ex.getMessage());
				this.chckbxActive.setSelected(!this.chckbxActive.isSelected());
			}
		} else // user abandoned, so revert
		{
			this.chckbxActive.setSelected(!this.chckbxActive.isSelected());
		}
	}

	private void addNote() {
		DialogAddNote d = new DialogAddNote(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// A null note means the note dialog was abandoned, so nothing is appended.
		String note = d.getNotes();

		if (note != null) {
			txtNotes.setText(txtNotes.getText() + "\n\n" + note);
		}
	}

	protected void updateTypedInId() {
		// Upper-cases the ID and removes any literal "[CR]" text; for example, "ab12[cr]" becomes
		// "AB12[CR]" and then "AB12".
		txtID.setText(txtID.getText().toUpperCase().replace("[CR]", ""));
	}

	protected void initialChanged() {
		double initialValue = (Double) txtInitial.getValue();
		LOGGER.info(String.valueOf(initialValue));
		txtCurrent.setValue(initialValue);
	}

	private void showHelp() {
		JOptionPane.showMessageDialog(this, "<html>Scan your barcode into this box.<br><br>If you don't use barcoded gift cards, <br>then an ID will be generated for you<br>at the completion of the sale.</html>");

	}

	private void clearAccount() {
		account = null;
		txtAccount.setText("");
	}

	private void findAccount() {

		// A null result means no account was chosen, so the current link is kept.
		HBAccount selected = MiscFunctions.accountFinderSelect(this.user);

		if (selected != null) {
			this.account = selected;
			txtAccount.setText(account.toString());
		}

	}

	/**
	 * The card must not be null. ID, values, purchase date and account controls are locked and the
	 * help button is hidden; only admin users may edit the expiration date. If the card's account
	 * ID finds no account, the account field stays empty.
	 */
	private void setGiftCard(GiftCard gc) {
		txtID.setEditable(false);
		txtInitial.setEditable(false);
		txtCurrent.setEditable(false);
		panelDatePurchase.setEnabled(false);
		if (SystemAccess.userIsAdminUser(this.user)) {
			panelDateExpiration.setEnabled(true);
		} else {
			panelDateExpiration.setEnabled(false);
		}
		txtAccount.setEditable(false);
		btnApplyToAccount.setEnabled(false);
		btnC.setEnabled(false);
		btnHelp.setVisible(false);

		txtID.setText(gc.getGiftCardId());
		txtInitial.setValue(gc.getInitialValue());
		txtCurrent.setValue(gc.getCurrentValue());
		panelDatePurchase.setDate(gc.getPurchaseDate());
		panelDateExpiration.setDate(gc.getExpirationDate());
		if (gc.getAccountId() != null) {
			HBAccount foundAccount = SmokeUtils.getDB().getAccountWithDetails(gc.getAccountId());
			if (foundAccount != null) {
				this.account = foundAccount;
				txtAccount.setText(account.toString());
			}
		}

		chckbxActive.setSelected(gc.isActive());

		txtNotes.setText(gc.getNotes());

		// Clears the table before refilling it, so calling this again does not duplicate the
		// purchase rows.
		tableTransactions.clear();
		LinkedList<TransactionSimple> transactions = SmokeUtils.getDB().giftCardGetPurchases(gc.getGiftCardId());
		for (TransactionSimple t : transactions) {
			tableTransactions.addRow(t);
		}
	}

	/**
	 * Any ExceptionSaveProblem from buildGC is shown to the user, and the dialog stays open.
	 */
	private void okSelected() {
		try {
			buildGC();
		}
		catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Writes only the expiration date, the active flag and the trimmed notes into the card; the
	 * other fields are left as they are. It then closes the dialog.
	 */
	private void buildGC() throws ExceptionSaveProblem {

		this.giftCard.setExpirationDate(panelDateExpiration.getDateTime());
		this.giftCard.setActive(chckbxActive.isSelected());
		this.giftCard.setNotes(txtNotes.getText().trim());
		close();
	}

	/**
	 * Returns the instance passed to the constructor whether OK or Cancel was used; after Cancel
	 * its fields are unchanged.
	 */
	public GiftCard getGiftCard() {
		return this.giftCard;
	}

	/**
	 * The table callbacks are empty, so selecting, clicking or dragging rows has no effect.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable t, ListSelectionEvent e, HBObject hbo, HBObject hbcell) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable t, MouseEvent evt, HBObject hbo) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable t, MouseEvent evt, HBObject hbo) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable t) {
	}
}
