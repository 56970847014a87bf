/*
 * Collects a reference number, a date and optional notes for a payment that is neither card nor
 * cash. The payment type decides the label for the reference field and whether that field may be
 * left empty: the Check and PayPal ids from SMoKEMetaData require it. save() stores the values and
 * hides the dialog. cancel() clears them and closes. Callers read the getters once the dialog is
 * no longer shown, and null values mean the user cancelled.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * use for checks or other non credit card or cash payments. 
 * ref num, date, and maybe notes.
 *
 */
public class DialogAddPaymentOther extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 7364779064637150976L;

	// lbls
	private HBLabel lblRefNum = new HBLabel("<html><P ALIGN=\"right\">Reference<br>Number");

	/**
	 * Starts on the current date and time.
	 */
	private PanelDateComponent panelDateComponent = new PanelDateComponent(null, new DateTime(), true, false, false);

	/**
	 * -1 until the constructor stores the real payment type id. It is compared against the Check
	 * and PayPal ids for labels and validation.
	 */
	private int paymentType = -1;

	// data return
	private DateTime dateTime = null;
	/**
	 * These stay null until save() runs. A save that fails validation has already assigned them,
	 * but the dialog stays open.
	 */
	private String refNum = null;
	private String notes = null;

	// content
	private final HBPanel contentPane = new HBPanel(new Object());
	private JTextField txtRefNum;
	private JTextArea txtNotes = new JTextArea();

	/**
	 * Create the dialog.
	 */
	public DialogAddPaymentOther(HBUser user, int paymentType) {
		super(user);
		this.paymentType = paymentType;
		setTitle("Payment Details");
		setBounds(100, 100, 495, 480);

		// The panel fills the centre of a BorderLayout, while its own children use absolute pixel
		// bounds.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPane, BorderLayout.CENTER);
		contentPane.setLayout(null);

		txtRefNum = new JTextField();
		txtRefNum.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 30));
		txtRefNum.setBounds(129, 21, 337, 49);
		contentPane.add(txtRefNum);
		txtRefNum.setColumns(10);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnCancel.setBounds(131, 379, 164, 49);
		contentPane.add(btnCancel);

		lblRefNum.setVerticalAlignment(SwingConstants.TOP);
		lblRefNum.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRefNum.setBounds(20, 21, 93, 49);
		contentPane.add(lblRefNum);

		HBButton btnSelect = new HBButton("OK");
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSelect.setBounds(302, 379, 164, 49);
		contentPane.add(btnSelect);

		// date
		panelDateComponent.setBounds(126, 81, 351, 55);
		contentPane.add(panelDateComponent);

		HBLabel lblDate = new HBLabel("Date");
		lblDate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDate.setBounds(20, 86, 93, 14);
		contentPane.add(lblDate);

		// notes
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(129, 147, 337, 221);
		contentPane.add(scrollPane);

		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);
		scrollPane.setViewportView(txtNotes);

		HBLabel lblNotes = new HBLabel("Notes");
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(20, 151, 93, 14);
		contentPane.add(lblNotes);

		// Relabels the reference field by payment type. The else branch repeats the default text
		// given where lblRefNum is declared.
		if (paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Check").intValue()) {
			lblRefNum.setText("<html><P ALIGN=\"right\">Check<br>Number");
		}
		else if (paymentType == SMoKEMetaData.getPaymentTypeIDs().get("PayPal").intValue()) {
			lblRefNum.setText("<html><P ALIGN=\"right\">Transaction<br>ID");
		}
		else {
			lblRefNum.setText("<html><P ALIGN=\"right\">Reference<br>Number");
		}
	}

	/**
	 * Reads the date, reference and notes, then checks the reference. For example, a Check with a
	 * blank reference shows "Must provide a check number." and stays open, while another type with
	 * a blank reference is accepted with refNum set to an empty string.
	 */
	private void save() {
		try {
			dateTime = panelDateComponent.getDateTime();

			refNum = txtRefNum.getText().trim();
			notes = txtNotes.getText().trim();

			// An empty reference is rejected only for Check and PayPal. Every other type may save
			// with no reference.
			if (refNum.length() == 0) {
				if (paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Check").intValue()) {
					throw new ExceptionSaveProblem("Must provide a check number.");
				}
				else if (paymentType == SMoKEMetaData.getPaymentTypeIDs().get("PayPal").intValue()) {
					throw new ExceptionSaveProblem("Must provide the Transaction ID from PayPal.");
				}
			}
			// The dialog is hidden rather than closed, which keeps the stored values for the
			// getters. cancel() instead goes through close() after clearing them.
			this.setVisible(false);
		}
		catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Clears every returned value so the caller can tell a cancel from a save.
	 */
	protected void cancel() {
		this.dateTime = null;
		this.refNum = null;
		this.notes = null;
		super.close();
	}

	// getters
	public DateTime getDateTime() {
		return dateTime;
	}

	public String getRefNum() {
		return refNum;
	}

	public String getNotes() {
		return notes;
	}
}
