/*
 * Lets the user create or edit a single safe transaction through a fixed-layout dialog with date,
 * type, amount, tag, notes and two employee fields. The constructor builds the widgets and then
 * hands the transaction to initialize, which fills them. The Set and Clear buttons change the
 * payroll and recording employee ids through getUser and the two setter methods. save reads every
 * field, validates it, writes it into the transaction, and stores the transaction through the
 * shared database access. It then broadcasts a text summary and the new bank total before closing.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.transaction.SafeTransaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.joda.time.DateTime;

public class DialogSafeTransactionEdit extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -2467448850318424898L;

	private HBPanel contentPane = new HBPanel(new Object());

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * The transaction being edited. It is null for a new entry until save creates one, and save
	 * later reuses the same object.
	 */
	private SafeTransaction safeTransaction = null;

	/**
	 * Employee ids chosen in the dialog, or null when unset. save reads both, and the text fields
	 * only show them.
	 */
	private Integer payrollUserId = null;
	private Integer recordingUserId = null;

	/**
	 * The item index is stored as the transaction type, so the order of the items added in
	 * initialize must match the type codes that SafeTransaction uses.
	 */
	private JComboBox<String> cboType = new JComboBox<String>();
	private HBButton btnSave = new HBButton("Save");
	private JTextField txtAmount;

	private JTextArea txtNotes = new JTextArea();

	/**
	 * Defaults to the current date and time, so a new transaction is dated when the dialog opens
	 * unless the user changes it.
	 */
	private PanelDateComponent panelDateComponent = new PanelDateComponent("Date/Time", new DateTime(), true, false, false);
	private HBPanel panel_1;
	private JTextField txtPayrollEmployee = new JTextField();
	private JTextField txtRecordingEmployee = new JTextField();
	private HBPanel panelPayrollEmployee = new HBPanel("Payroll Employee", true);
	private JTextField txtTag;

	/**
	 * A null transaction opens an empty editor and leaves the title without a transaction number.
	 */
	public DialogSafeTransactionEdit(final HBUser user, final SafeTransaction safeTransaction) {
		super(user);

		String id = "";
		if (safeTransaction != null) {
			id = " - Transaction #" + safeTransaction.getId();
		}

		this.setTitle("Safe Transaction Editor" + id);

		this.setBounds(100, 100, 381, 814);
		this.setContentPane(this.contentPane);
		// The null layout means every component below is placed by its absolute setBounds
		// coordinates inside the 381 by 814 window.
		this.contentPane.setLayout(null);

		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSafeTransactionEdit.this.close();
			}

		});
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setBounds(17, 688, 165, 73);
		this.contentPane.add(cancelButton);
		cancelButton.setActionCommand("Cancel");
		this.btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSafeTransactionEdit.this.save();
			}
		});
		this.btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.btnSave.setBounds(195, 687, 165, 73);
		this.contentPane.add(this.btnSave);

		this.panelDateComponent.setBounds(17, 11, 343, 60);
		this.contentPane.add(this.panelDateComponent);

		HBPanel panel = new HBPanel("Notes", true);
		panel.setBounds(17, 347, 343, 130);
		this.contentPane.add(panel);
		panel.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 22, 320, 97);
		panel.add(scrollPane);
		this.txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 13));

		scrollPane.setViewportView(this.txtNotes);
		this.txtNotes.setLineWrap(true);
		this.txtNotes.setWrapStyleWord(true);

		this.panel_1 = new HBPanel("Type", true);
		this.panel_1.setLayout(null);
		this.panel_1.setBounds(19, 82, 340, 79);
		this.contentPane.add(this.panel_1);

		HBPanel panel_2 = new HBPanel("Amount", true);
		panel_2.setBounds(19, 167, 340, 79);
		this.contentPane.add(panel_2);
		panel_2.setLayout(null);

		// Requests focus as soon as the field becomes displayable, so the cursor starts in the
		// amount box.
		this.txtAmount = new JTextField() {
			private static final long serialVersionUID = -7680266890811737938L;

			@Override
			public void addNotify() {
				super.addNotify();
				this.requestFocus();
			}
		};
		this.txtAmount.setBounds(10, 22, 318, 47);
		panel_2.add(this.txtAmount);
		this.txtAmount.setFont(new Font("Tahoma", Font.PLAIN, 30));
		this.txtAmount.setColumns(10);
		this.panelPayrollEmployee.setLayout(null);
		this.panelPayrollEmployee.setBounds(17, 488, 340, 89);
		this.contentPane.add(this.panelPayrollEmployee);

		this.txtPayrollEmployee.setEditable(false);
		this.txtPayrollEmployee.setFont(new Font("Tahoma", Font.PLAIN, 17));
		this.txtPayrollEmployee.setColumns(10);
		this.txtPayrollEmployee.setBounds(10, 22, 320, 24);
		this.panelPayrollEmployee.add(this.txtPayrollEmployee);

		HBButton btnSetPayroll = new HBButton("Set");
		btnSetPayroll.setFontSize(18);
		btnSetPayroll.setBorderWidth(2);
		btnSetPayroll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSafeTransactionEdit.this.payrollEmployeeSelect();
			}

		});
		btnSetPayroll.setBounds(241, 56, 89, 23);
		this.panelPayrollEmployee.add(btnSetPayroll);

		HBButton button_1 = new HBButton("Clear");
		button_1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSafeTransactionEdit.this.payrollEmployeeSet(null);
			}

		});
		button_1.setFontSize(18);
		button_1.setBorderWidth(2);
		button_1.setBounds(142, 56, 89, 23);
		this.panelPayrollEmployee.add(button_1);

		HBPanel panel_3 = new HBPanel("Recording Employee", true);
		panel_3.setLayout(null);
		panel_3.setBounds(17, 588, 340, 89);
		this.contentPane.add(panel_3);

		this.txtRecordingEmployee.setEditable(false);
		this.txtRecordingEmployee.setFont(new Font("Tahoma", Font.PLAIN, 17));
		this.txtRecordingEmployee.setColumns(10);
		this.txtRecordingEmployee.setBounds(10, 22, 320, 24);
		panel_3.add(this.txtRecordingEmployee);

		HBButton btnSetReccordingEmployee = new HBButton("Set");
		btnSetReccordingEmployee.setFontSize(18);
		btnSetReccordingEmployee.setBorderWidth(2);
		btnSetReccordingEmployee.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSafeTransactionEdit.this.recordingEmployeeSelect();
			}
		});
		btnSetReccordingEmployee.setBounds(241, 56, 89, 23);
		panel_3.add(btnSetReccordingEmployee);

		HBButton button = new HBButton("Clear");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSafeTransactionEdit.this.recordingEmployeeSet(null);
			}

		});
		button.setFontSize(18);
		button.setBorderWidth(2);
		button.setBounds(142, 57, 89, 23);
		panel_3.add(button);

		HBPanel panel_4 = new HBPanel("Tag", true);
		panel_4.setLayout(null);
		panel_4.setBounds(17, 257, 340, 79);
		this.contentPane.add(panel_4);

		this.txtTag = new JTextField();
		this.txtTag.setFont(new Font("Tahoma", Font.PLAIN, 30));
		this.txtTag.setColumns(10);
		this.txtTag.setBounds(10, 22, 318, 47);
		panel_4.add(this.txtTag);

		// Selecting the whole amount on focus lets a typed value replace the old one.
		Utils.highlightContentsWhenGainingFocusListener(this.txtAmount);

		this.txtAmount.requestFocusInWindow();

		// Runs last because it adds the type combo to panel_1 and fills fields that must already
		// exist.
		this.initialize(safeTransaction);
	}

	/**
	 * A null user clears both the stored id and the shown name. This is what the Clear buttons and
	 * a failed selection rely on.
	 */
	protected void payrollEmployeeSet(final HBUser userForPayroll) {
		if (userForPayroll == null) {
			this.payrollUserId = null;
			this.txtPayrollEmployee.setText("");
		} else {
			this.payrollUserId = userForPayroll.getId();
			this.txtPayrollEmployee.setText(userForPayroll.toString());
		}
	}

	/**
	 * Preselects the current payroll employee in the picker. Whatever getUser returns, including
	 * null, replaces the current value.
	 */
	protected void payrollEmployeeSelect() {
		final HBUser userForPayroll = this.getUser(this.payrollUserId);

		this.payrollEmployeeSet(userForPayroll);
	}

	protected void recordingEmployeeSet(final HBUser userRecording) {
		if (userRecording == null) {
			this.recordingUserId = null;
			this.txtRecordingEmployee.setText("");
		} else {
			this.recordingUserId = userRecording.getId();
			this.txtRecordingEmployee.setText(userRecording.toString());
		}
	}

	/**
	 * Works the same way as payrollEmployeeSelect, but for the recording employee. For example,
	 * closing the picker with nothing chosen clears the field.
	 */
	protected void recordingEmployeeSelect() {
		final HBUser userRecording = this.getUser(this.recordingUserId);

		this.recordingEmployeeSet(userRecording);
	}

	/**
	 * Shows the employee picker and returns the single chosen user. It returns null after showing
	 * a message when zero or several users are chosen.
	 */
	private HBUser getUser(final Integer userId) {
		HBUser userToReturn = null;

		LinkedHashSet<HBUser> users = new LinkedHashSet<HBUser>();

		// Only an existing id is preloaded, so a new transaction opens the picker with no
		// preselection.
		if (null != userId) {
			users.add(SMoKEMetaData.getUserById(userId));
		}

		final DialogSelectEmployeeList d = new DialogSelectEmployeeList(user, null, false, "Who would you like to select?", users,

				new LinkedHashMap<String, HBUserGlobal>());
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// The selection is read right after setVisible returns, so the result depends on the
		// picker having finished by then.
		LinkedHashSet<HBUser> usersSelected = d.getUsersLocal();

		if (usersSelected.size() > 1) {
			JOptionPane.showMessageDialog(this, "May only select one user.");
		} else if (usersSelected.size() == 0) {
			JOptionPane.showMessageDialog(this, "No user set.");
		} else {
			userToReturn = usersSelected.iterator().next();
		}

		return userToReturn;
	}

	/**
	 * Fills the type list and, for an existing transaction, copies each stored value into its
	 * widget and the two employee ids into the fields that save reads.
	 */
	private void initialize(final SafeTransaction safeTransaction) {
		this.cboType.setFont(new Font("Tahoma", Font.PLAIN, 30));
		this.cboType.setBounds(10, 21, 317, 47);
		this.panel_1.add(this.cboType);

		this.cboType.addItem("Deposit to Safe");
		this.cboType.addItem("Withdraw from Safe");
		this.cboType.addItem("Expense");
		this.cboType.addItem("Payroll");

		// The listener is attached after the four items are added, so filling the list does not
		// call typeChanged.
		this.cboType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSafeTransactionEdit.this.typeChanged();
			}
		});

		this.safeTransaction = safeTransaction;

		if (safeTransaction != null) {
			this.panelDateComponent.setDate(safeTransaction.getDate());

			// Uses the stored type directly as the combo index, which relies on the item order
			// above.
			this.cboType.setSelectedIndex(safeTransaction.getType());
			this.txtAmount.setText(String.valueOf(safeTransaction.getAmount()));
			this.txtTag.setText(safeTransaction.getTag());

			// A bank deposit keeps its tag but cannot have it edited here.
			if (safeTransaction.isBankDeposit()) {
				this.txtTag.setEditable(false);
			}

			this.txtNotes.setText(safeTransaction.getNotes());

			if (null != safeTransaction.getPayrollUserId()) {
				this.txtPayrollEmployee.setText(SMoKEMetaData.getUserById(safeTransaction.getPayrollUserId()).toString());

			}

			// Unlike the payroll id, the recording id is looked up without a null check.
			this.txtRecordingEmployee.setText(SMoKEMetaData.getUserById(safeTransaction.getRecordingUserId()).toString());

			this.recordingUserId = safeTransaction.getRecordingUserId();
			this.payrollUserId = safeTransaction.getPayrollUserId();
		}
	}

	/**
	 * The payroll panel is shown only for index 3, Payroll, which is also the only type for which
	 * save requires and writes a payroll employee.
	 */
	protected void typeChanged() {
		this.panelPayrollEmployee.setVisible(this.cboType.getSelectedIndex() == 3);
	}

	/**
	 * Any ExceptionSaveProblem stops the save, shows its message and leaves the dialog open so the
	 * user can correct the input. Field values copied into the transaction before the failing
	 * check stay in that object.
	 */
	protected void save() {
		try {
			final DateTime date = this.panelDateComponent.getDateTime();

			// The visible label of the type doubles as the description and as the type text in the
			// broadcast summary.
			final String description = this.cboType.getSelectedItem().toString();

			final String typeString = this.cboType.getSelectedItem().toString();
			// 0 if deposit
			// 1 if withdrawal
			final int type = this.cboType.getSelectedIndex();

			double amount = 0;

			try {
				amount = Double.parseDouble(this.txtAmount.getText());
			} catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Must input a valid number with no dollar sign.");
			}

			// The sign comes from the type, not from the input. For example, "-25" gives +25 for
			// Deposit to Safe (index 0) and -25 for Withdraw, Expense or Payroll.
			amount = Math.abs(amount);

			if (type != 0) {
				amount *= -1;
			}

			final String notes = this.txtNotes.getText();
			// A tag that is blank after trimming is stored as null, so it is left out of the
			// summary below.
			String tag = this.txtTag.getText().trim();

			if (tag.length() == 0) {
				tag = null;
			}

			// A new transaction object is created only on the first save attempt, so a retry after
			// a validation message updates the same object.
			if (null == this.safeTransaction) {
				this.safeTransaction = new SafeTransaction();
			}

			this.safeTransaction.setDate(date);
			this.safeTransaction.setDescription(description);
			this.safeTransaction.setType(type);
			this.safeTransaction.setAmount(amount);
			this.safeTransaction.setTag(tag);
			this.safeTransaction.setNotes(notes);

			// This check comes after the setters, so a missing recording employee is reported only
			// once the amount has parsed.
			if (null == this.recordingUserId) {
				throw new ExceptionSaveProblem("Must select a recording employee.");
			}

			this.safeTransaction.setRecordingUserId(this.recordingUserId);

			// Only payroll transactions get the payroll id written. For other types the
			// transaction's payroll id is not touched here.
			if (type == 3) {
				if (this.payrollUserId == null) {
					throw new ExceptionSaveProblem("Must set the payroll employee.");
				}

				this.safeTransaction.setPayrollUserId(this.payrollUserId);
			}

			// The transaction is persisted before the confirmation and the broadcasts, so those
			// run only after the update or insert returns without an exception.
			this.safeTransaction.updateOrInsert(this.db);

			JOptionPane.showMessageDialog(this, "Amount recorded.");

			// Builds a multi-line text summary of what was recorded. Tag and notes lines appear
			// only when they are present.
			String s = "Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(date.getMillis());

			s += "\nStation: " + SmokeUtils.getStation().getStationName();

			s += "\nType: " + typeString;
			s += "\nAmount: " + Constants.CURRENCY.format(amount);

			if (tag != null) {
				s += "\nTag: " + tag;

			}

			if (notes != null && notes.length() > 0) {
				s += "\nNotes: " + notes;

			}
			s += "\nEmp ID: " + SMoKEMetaData.getUserById(this.recordingUserId).toString();

			SmokeUtils.sendMessageToUsersAsText("safe_transaction", "Safe Transaction", s);

			// The bank total is read from the database after the write, so the broadcast balance
			// includes this transaction.
			SmokeUtils.sendMessageToUsersAsText("safe_balance", "", String.valueOf(this.db.getBankTotal()));

			// The dialog closes only on the successful path. A validation failure jumps to the
			// catch and keeps it open.
			super.close();
		} catch (final ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Returns the edited or newly created transaction. It is still null if a new transaction was
	 * never saved or the save failed before the object was created.
	 */
	public SafeTransaction getSafeTransaction() {
		return this.safeTransaction;
	}
}
