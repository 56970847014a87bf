/*
 * Shows one stored payroll hours record in a modal Swing dialog. The user can edit its clock
 * times, hourly rate and tips, unassign its payment type, delete it or message support about it.
 * The constructor lays out every component and ends with refreshEntry, which reloads the record by
 * id and repopulates all labels and fields. The actions that write (apply, datesWereChanged,
 * markPaymentUnassigned) save through updateOrInsert and then call refreshEntry, so the screen
 * shows the stored state after each save. The Apply button doubles as an unsaved-changes flag:
 * typing in the rate or tip fields enables it, a successful apply disables it, and close offers to
 * save while it is enabled.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessage;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageInternal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Implements the date-change callback so that both date panels can report edits back to this
 * dialog through datesWereChanged.
 */
public class DialogPayrollEditEntry extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = -6940306033530724507L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Holds the record being edited. refreshEntry replaces it with a fresh copy fetched by its id,
	 * so any unsaved changes made to this object are discarded by the next refresh.
	 */
	private EmployeeHours employeeHours = null;

	private final JPanel contentPanel = new JPanel();
	/**
	 * Taken once at construction; every load, save and delete in this dialog goes through this one
	 * connection object.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Both date panels start with no date. refreshEntry fills them, and the constructor registers
	 * this dialog as their callback only after building them.
	 */
	private PanelDateComponent panelDateClockIn = new PanelDateComponent("Clock In Time", (DateTime) null, false, false, false);
	private PanelDateComponent panelDateClockOut = new PanelDateComponent("Clock Out Time", (DateTime) null, false, false, false);

	private JLabel lblHours = new JLabel("");
	private JLabel lblEmployeeName = new JLabel("Employee Name");
	private JPanel panelAmountDue;
	private JTextField txtRate;
	private JTextField txtCashTips;
	private JTextField txtCreditTips;
	private JLabel lblClockInTimestamp = new JLabel("Clock In Timestamp: ");
	private JLabel lblClockOutTimestamp = new JLabel("Clock out Timestamp: ");
	private JButton btnNotesClockIn = new JButton("View Notes");
	private JButton btnNotesClockOut = new JButton("View Notes");
	private JButton btnApply = new JButton("Apply");

	private final JPanel panelPayment = new JPanel();

	private final JLabel lblType = new JLabel("Unpaid");

	private final JLabel lblDate = new JLabel("Unpaid");

	private final JLabel lblAmount = new JLabel("Unpaid");

	private final JLabel label = new JLabel("Paid By: ");

	private final JLabel label_1 = new JLabel("Amount:");

	private final JLabel label_2 = new JLabel("Date:");

	private final JLabel label_3 = new JLabel("Type:");
	private final JLabel lblHours_1 = new JLabel("Hours");
	private final JLabel lblX = new JLabel("X");
	private final JLabel lblRate = new JLabel("Rate");
	/**
	 * The placeholder text is shown only until refreshEntry writes the computed total at the end
	 * of the constructor.
	 */
	private final JLabel lblTotal = new JLabel("8,888.88");
	private final JLabel label_5 = new JLabel("=");
	private final JLabel lblEffectiveRateCalculation = new JLabel("");
	private final JLabel lblEffectiveRateAmount = new JLabel("");
	private final JLabel lblHourlyRate = new JLabel("Hourly Compensation");

	public DialogPayrollEditEntry(HBUser user, EmployeeHours employeeHours) {
		super(user);
		this.employeeHours = employeeHours;
		setTitle("Edit Hours");
		setModal(true);
		setBounds(100, 100, 1187, 557);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// The null layout means every component below is placed by setBounds with fixed pixel
		// coordinates, so moving or resizing one means adjusting its neighbours by hand.
		contentPanel.setLayout(null);
		{
			JButton btnClose = new JButton("Close");
			btnClose.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnClose.setBounds(849, 468, 321, 48);
			contentPanel.add(btnClose);
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			btnClose.setActionCommand("OK");
			// Making Close the default button routes the Enter key through close(), so the
			// unsaved-changes prompt still appears.
			getRootPane().setDefaultButton(btnClose);
		}

		JButton btnDeletePayroll = new JButton("Delete Payroll Entry");
		btnDeletePayroll.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnDeletePayroll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deletePayroll();
			}
		});
		btnDeletePayroll.setBounds(9, 468, 495, 48);
		contentPanel.add(btnDeletePayroll);

		panelAmountDue = new JPanel();
		panelAmountDue.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Amount Due", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelAmountDue.setBounds(514, 72, 656, 278);
		contentPanel.add(panelAmountDue);
		panelAmountDue.setLayout(null);

		lblHours.setFont(new Font("Tahoma", Font.PLAIN, 51));
		lblHours.setHorizontalAlignment(SwingConstants.CENTER);
		lblHours.setBounds(10, 40, 140, 55);
		panelAmountDue.add(lblHours);

		txtRate = new JTextField();
		txtRate.setHorizontalAlignment(SwingConstants.CENTER);
		txtRate.setBounds(196, 39, 160, 55);
		panelAmountDue.add(txtRate);
		// Any key release marks the form dirty, even an arrow key. refreshEntry's setText calls
		// fire no key events, so reloading does not re-enable Apply.
		txtRate.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				btnApply.setEnabled(true);
			}
		});
		txtRate.setFont(new Font("Tahoma", Font.PLAIN, 51));
		txtRate.setColumns(10);

		lblHours_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblHours_1.setBounds(10, 22, 140, 14);
		panelAmountDue.add(lblHours_1);

		lblX.setHorizontalAlignment(SwingConstants.CENTER);
		lblX.setFont(new Font("Tahoma", Font.PLAIN, 51));
		lblX.setBounds(152, 40, 49, 55);
		panelAmountDue.add(lblX);

		lblRate.setHorizontalAlignment(SwingConstants.CENTER);
		lblRate.setBounds(196, 22, 160, 14);
		panelAmountDue.add(lblRate);
		lblTotal.setHorizontalAlignment(SwingConstants.CENTER);

		lblTotal.setFont(new Font("Tahoma", Font.PLAIN, 51));
		lblTotal.setBounds(405, 40, 239, 55);
		panelAmountDue.add(lblTotal);

		label_5.setHorizontalAlignment(SwingConstants.CENTER);
		label_5.setFont(new Font("Tahoma", Font.PLAIN, 51));
		label_5.setBounds(358, 40, 49, 55);
		panelAmountDue.add(label_5);

		JPanel panel_1 = new JPanel();
		panel_1.setBounds(10, 97, 371, 94);
		panelAmountDue.add(panel_1);
		panel_1.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Tips", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setLayout(null);

		JLabel lblCashTips = new JLabel("Cash Tips:");
		lblCashTips.setHorizontalAlignment(SwingConstants.TRAILING);
		lblCashTips.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblCashTips.setBounds(10, 23, 70, 19);
		panel_1.add(lblCashTips);

		JLabel lblCreditTips = new JLabel("Credit Tips:");
		lblCreditTips.setHorizontalAlignment(SwingConstants.TRAILING);
		lblCreditTips.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblCreditTips.setBounds(10, 53, 70, 19);
		panel_1.add(lblCreditTips);

		txtCashTips = new JTextField();
		txtCashTips.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				btnApply.setEnabled(true);
			}
		});
		// This text is overwritten by refreshEntry with a plain number, for example "20.0", which
		// the Double.parseDouble call in apply can read. A value typed as "$20.00" would be
		// rejected there.
		txtCashTips.setText("$0.00");
		txtCashTips.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtCashTips.setBounds(89, 19, 95, 27);
		panel_1.add(txtCashTips);
		txtCashTips.setColumns(10);

		txtCreditTips = new JTextField();
		txtCreditTips.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				btnApply.setEnabled(true);
			}
		});
		txtCreditTips.setText("$0.00");
		txtCreditTips.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtCreditTips.setColumns(10);
		txtCreditTips.setBounds(89, 54, 95, 27);
		panel_1.add(txtCreditTips);
		btnApply.setBounds(392, 106, 252, 85);
		panelAmountDue.add(btnApply);

		btnApply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				apply();
			}
		});
		btnApply.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// Starts disabled and is enabled only by key releases in the three money fields, so a
		// freshly opened dialog closes without a save prompt.
		btnApply.setEnabled(false);
		lblEffectiveRateCalculation.setHorizontalAlignment(SwingConstants.CENTER);

		lblEffectiveRateCalculation.setBounds(10, 193, 634, 21);
		panelAmountDue.add(lblEffectiveRateCalculation);
		lblEffectiveRateAmount.setHorizontalAlignment(SwingConstants.CENTER);

		lblEffectiveRateAmount.setFont(new Font("Tahoma", Font.PLAIN, 51));
		lblEffectiveRateAmount.setBounds(10, 213, 634, 55);
		panelAmountDue.add(lblEffectiveRateAmount);
		lblHourlyRate.setHorizontalAlignment(SwingConstants.CENTER);

		lblHourlyRate.setBounds(405, 22, 239, 14);
		panelAmountDue.add(lblHourlyRate);

		JLabel lblpayrollEntriesCannot = new JLabel("<html><center>\r\nClick 'Message Support' below if there is a change\r\n<br>\r\nyou need made that you can't seem to make.</html>");
		lblpayrollEntriesCannot.setHorizontalAlignment(SwingConstants.CENTER);
		lblpayrollEntriesCannot.setForeground(new Color(204, 0, 0));
		lblpayrollEntriesCannot.setFont(new Font("Tahoma", Font.PLAIN, 19));
		lblpayrollEntriesCannot.setBounds(514, 361, 656, 75);
		contentPanel.add(lblpayrollEntriesCannot);

		JButton btnMessageSupport = new JButton("Message Support");
		btnMessageSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				messageSupport();
			}
		});
		btnMessageSupport.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnMessageSupport.setBounds(514, 468, 325, 48);
		contentPanel.add(btnMessageSupport);
		lblEmployeeName.setHorizontalAlignment(SwingConstants.CENTER);
		lblEmployeeName.setBounds(9, 11, 1089, 56);
		contentPanel.add(lblEmployeeName);
		lblEmployeeName.setFont(new Font("Tahoma", Font.PLAIN, 35));

		JPanel panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Clock Details", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_3.setBounds(10, 72, 494, 191);
		contentPanel.add(panel_3);
		panel_3.setLayout(null);

		panelDateClockIn.setBounds(10, 23, 341, 60);
		panel_3.add(panelDateClockIn);
		// Registering this dialog means any date edit in either panel immediately triggers
		// datesWereChanged, which saves without waiting for Apply.
		panelDateClockIn.setCallback(this);

		panelDateClockOut.setBounds(10, 110, 341, 58);
		panel_3.add(panelDateClockOut);
		panelDateClockOut.setCallback(this);
		lblClockInTimestamp.setBounds(20, 79, 331, 20);

		panel_3.add(lblClockInTimestamp);
		lblClockOutTimestamp.setBounds(20, 163, 331, 20);

		panel_3.add(lblClockOutTimestamp);

		btnNotesClockIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 0 selects the clock-in notes and 1 the clock-out notes in showNotes.
				showNotes(0);
			}
		});
		btnNotesClockIn.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnNotesClockIn.setBounds(361, 33, 123, 39);
		panel_3.add(btnNotesClockIn);

		btnNotesClockOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showNotes(1);
			}
		});
		btnNotesClockOut.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnNotesClockOut.setBounds(361, 120, 123, 39);
		panel_3.add(btnNotesClockOut);
		panelPayment.setLayout(null);

		panelPayment.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Payment", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelPayment.setBounds(10, 274, 494, 183);
		contentPanel.add(panelPayment);
		lblType.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblType.setBounds(79, 21, 191, 19);

		panelPayment.add(lblType);
		lblDate.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblDate.setBounds(79, 51, 191, 19);

		panelPayment.add(lblDate);
		lblAmount.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblAmount.setBounds(79, 81, 191, 19);

		panelPayment.add(lblAmount);
		label.setHorizontalAlignment(SwingConstants.TRAILING);

		label.setFont(new Font("Tahoma", Font.PLAIN, 14));
		label.setBounds(10, 111, 67, 19);
		panelPayment.add(label);
		label_1.setHorizontalAlignment(SwingConstants.TRAILING);
		label_1.setFont(new Font("Tahoma", Font.PLAIN, 14));
		label_1.setBounds(10, 81, 67, 19);

		panelPayment.add(label_1);
		label_2.setHorizontalAlignment(SwingConstants.TRAILING);
		label_2.setFont(new Font("Tahoma", Font.PLAIN, 14));
		label_2.setBounds(10, 51, 67, 19);

		panelPayment.add(label_2);
		label_3.setHorizontalAlignment(SwingConstants.TRAILING);

		label_3.setFont(new Font("Tahoma", Font.PLAIN, 14));
		label_3.setBounds(10, 21, 67, 19);
		panelPayment.add(label_3);

		JButton btnMarkUnpaid = new JButton("Unassign Payment Type");
		btnMarkUnpaid.setBounds(280, 14, 204, 33);
		panelPayment.add(btnMarkUnpaid);
		btnMarkUnpaid.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnMarkUnpaid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				markPaymentUnassigned();
			}
		});
		// Must run last, after every component it writes to exists. It also needs the
		// employeeHours passed in to carry a valid id, because it reloads by that id.
		refreshEntry();
	}

	/**
	 * Parses rate, cash tips and credit tips in that order. The first unparsable field throws
	 * ExceptionSaveProblem, which the outer catch shows as a message, so nothing is saved. For
	 * example "15" parses to 15.0, while "15/hr" gives "Rate must be a valid dollar amount."
	 */
	protected void apply() {
		try {
			double rate = 0;
			try {
				rate = Double.parseDouble(txtRate.getText());
			} catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Rate must be a valid dollar amount.");
			}
			// Setters applied before a later parse failure change only the in-memory object. The
			// next refreshEntry replaces that object from the database.
			employeeHours.setRate(rate);

			double cashTips = 0;
			try {
				cashTips = Double.parseDouble(txtCashTips.getText());
			} catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Cash tips must be a valid dollar amount.");
			}
			employeeHours.setCashTips(cashTips);

			double creditTips = 0;
			try {
				creditTips = Double.parseDouble(txtCreditTips.getText());
			} catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Credit tips must be a valid dollar amount.");
			}
			employeeHours.setCreditTips(creditTips);
			// Saving comes before the refresh so the reload reads back the new values. Apply is
			// disabled only on success, so after a failure close still prompts to save.
			employeeHours.updateOrInsert(db);
			refreshEntry();
			btnApply.setEnabled(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Values other than 0 or 1 leave notes as an empty string, which is shown as an empty message.
	 * A null from either getter produces "No notes." instead.
	 */
	protected void showNotes(int clockingInOut) {
		String notes = "";
		if (clockingInOut == 0) {
			notes = employeeHours.getNotesClockIn();
		} else if (clockingInOut == 1) {
			notes = employeeHours.getNotesClockOut();
		}

		if (notes == null) {
			JOptionPane.showMessageDialog(this, "No notes.");
		} else {
			JOptionPane.showMessageDialog(this, notes);
		}
	}

	protected void messageSupport() {
		// The subject line carries the entry id so support can identify the record, and support is
		// set as the sole recipient.
		DialogMessage d = new DialogMessage(user, null, null, "UPDATE PAYROLL ENTRY #" + employeeHours.getId());
		d.setRecipients(SMoKEMetaData.getSupportUser());
		d.setVisible(true);
		// The message is read after setVisible returns. A null result is reported as a failure and
		// nothing is sent.
		MessageInternal m = d.getMessage();
		if (null != m) {
			SmokeUtils.sendMessageInternal(m);
			JOptionPane.showMessageDialog(this, "Support notified successfully.");
		} else {
			JOptionPane.showMessageDialog(this, "Failed to notify Support.");
		}
	}

	/**
	 * Ignores both arguments and re-reads both panels, so an edit in either panel saves the
	 * current clock-in. The clock-out is written only when the record already has one. For a shift
	 * still clocked in, the hidden clock-out panel therefore never creates a clock-out.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		DateTime clockIn = panelDateClockIn.getDateTime();
		employeeHours.setClockIn(clockIn);
		employeeHours.updateOrInsert(db);

		if (employeeHours.getClockOut() != null) {
			DateTime clockOut = panelDateClockOut.getDateTime();
			employeeHours.setClockOut(clockOut);
			employeeHours.updateOrInsert(db);
		}
		refreshEntry();
	}

	public void refreshEntry() {
		// Reloading by id makes the database the source of truth. All the labels and fields below
		// are derived from this fresh copy.
		employeeHours = db.getEmployeeHoursById(employeeHours.getId());
		setTitle("Edit Entry #" + employeeHours.getId());
		lblEmployeeName.setText(SMoKEMetaData.getUserById(employeeHours.getUserId()).toString());

		// The timestamp labels show the recorded punch times, which stay separate from the
		// editable clock-in and clock-out values in the date panels.
		lblClockInTimestamp.setText("Clock In Timestamp: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(employeeHours.getClockInTimestamp()
				.getMillis()));
		panelDateClockIn.setDate(employeeHours.getClockIn());

		// A record without a clock-out is an open shift. Its pay and payment panels are hidden,
		// since hours and amounts are not final yet.
		if (employeeHours.getClockOut() == null) {
			panelAmountDue.setVisible(false);
			panelPayment.setVisible(false);

			panelDateClockOut.setVisible(false);
			btnNotesClockOut.setVisible(false);
			lblClockOutTimestamp.setText("Clock Out Timestamp: Still clocked in.");

		} else {
			lblClockOutTimestamp.setText("Clock Out Timestamp: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
					.format(employeeHours.getClockOutTimestamp().getMillis()));
			panelDateClockOut.setDate(employeeHours.getClockOut());

		}

		lblHours.setText(String.valueOf(employeeHours.getHours()));
		txtRate.setText(String.valueOf(employeeHours.getRateD()));
		// Hourly pay is rate times hours, rounded by Utils.round. For example, a rate of 15.0 over
		// 7.5 hours gives 112.5, shown through the CURRENCY format.
		double total = Utils.round(employeeHours.getRateD() * employeeHours.getHours());

		lblTotal.setText(Constants.CURRENCY.format(total));

		// Only a paid date counts as paid. An assigned payment type without a paid date leaves the
		// entry editable.
		boolean unpaid = employeeHours.getPaidDate() == null;
		String paidType = employeeHours.getPaidType();
		// The type label is built in stages. With a type, a check id of 42 and no paid date, it
		// reads "<type> - Check #42 [not paid, only assigned]". With no type it reads
		// "Unassigned".
		if (paidType != null) {
			lblType.setText(paidType);
			if (employeeHours.getCheckIdForPayment() != null) {
				lblType.setText(lblType.getText() + " - Check #" + employeeHours.getCheckIdForPayment());
			}
		} else {
			lblType.setText("Unassigned");
		}
		if (employeeHours.getPaidDate() != null) {
			lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(employeeHours.getPaidDate().getMillis()));
		} else {
			if (paidType != null) {
				lblType.setText(lblType.getText() + " [not paid, only assigned]");
			}
		}

		// When no paid amount exists, this label keeps whatever text it already had, initially
		// "Unpaid".
		if (employeeHours.getPaidAmountD() != null) {
			lblAmount.setText(Constants.CURRENCY.format(employeeHours.getPaidAmountD()));
		}

		// Adds total tips to hourly pay. For example, 112.50 pay plus 20 cash and 10 credit tips
		// gives 142.50, and the calculation label then shows "... = $142.50 / 7.5 hours".
		double totalMoney = total + employeeHours.getTotalTips();
		double newRate = totalMoney / employeeHours.getHours();
		lblEffectiveRateCalculation.setText(lblTotal.getText() + " [Hourly Comp.] + " + Constants.CURRENCY.format(employeeHours.getCashTipsD()) + " [Cash Tips] + " + Constants.CURRENCY
				.format(employeeHours.getCreditCardTipsD()) + " [Credit Tips] = " + Constants.CURRENCY.format(totalMoney) + " / " + employeeHours.getHours() + " hours");
		// Each notes button is enabled only when its notes are non-null and non-empty, so
		// showNotes is normally reached only when there is text to show.
		btnNotesClockIn.setEnabled(employeeHours.getNotesClockIn() != null && employeeHours.getNotesClockIn().length() > 0);
		btnNotesClockOut.setEnabled(employeeHours.getNotesClockOut() != null && employeeHours.getNotesClockOut().length() > 0);

		// The tip fields are filled after the calculation label, so they show the stored tips
		// rather than any unsaved edits.
		txtCashTips.setText(String.valueOf(employeeHours.getCashTipsD()));
		txtCreditTips.setText(String.valueOf(employeeHours.getCreditCardTipsD()));
		// A paid entry locks its dates, rate and tips. Delete, unassign and message support stay
		// enabled, and unassign has its own paid check.
		panelDateClockIn.setEnabled(unpaid);
		panelDateClockOut.setEnabled(unpaid);
		txtRate.setEnabled(unpaid);
		txtCashTips.setEnabled(unpaid);
		txtCreditTips.setEnabled(unpaid);

	}

	/**
	 * Deletes by id after a yes answer, then hides the dialog rather than refreshing, since a
	 * reload would find no record for that id.
	 */
	protected void deletePayroll() {
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this payroll entry?", "Delete payroll entry?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			db.payrollDelete(employeeHours.getId());
			setVisible(false);
		}
	}

	/**
	 * Unassigning is refused once a paid date exists. Otherwise setUnpaid clears the payment data,
	 * which is saved and then reloaded so the Payment panel shows "Unassigned".
	 */
	protected void markPaymentUnassigned() {
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to unassign payment type for this payroll?", "Mark payroll entry unpaid?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			boolean allow = true;
			if (employeeHours.getPaidDate() != null) {
				allow = false;
				JOptionPane.showMessageDialog(this, "A payment as already been made. Can't unassign.");
			}
			if (allow) {
				employeeHours.setUnpaid();
				employeeHours.updateOrInsert(db);
				refreshEntry();
			}
		}
	}

	@Override
	public void close() {
		// An enabled Apply button means unsaved typing. Answering yes runs apply, but super.close
		// runs in every case, even when apply reported a parse error.
		if (btnApply.isEnabled()) {
			int fb = JOptionPane.showConfirmDialog(this, "You have changes that are not applied. Do you want to save them?", "Save?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				apply();
			}
		}
		super.close();
	}
}
