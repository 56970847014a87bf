/*
 * Shows the caller's refund payments that still have a positive amount in a table and lets the
 * user pick one. OK stores the selected row's object and hides the dialog. Cancel, or the close()
 * override, clears the choice and hides it. The caller reads getRefundPayment() after the dialog
 * is hidden, and null means nothing was chosen. The table callbacks do nothing, so the selection
 * is read only when OK is pressed.
 */
package com.solvitor.modules.moduleLayaway.gui.guiFromRefunds;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.RefundPayment;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogLayawayPaymentsSelectPaymentFromList extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 9200491670224177055L;
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Replaced by the caller's map in the constructor. Only its values are used here, and the keys
	 * are ignored.
	 */
	private HashMap<String, RefundPayment> paymentsAvailable = new HashMap<>();
	
	private double amountNeeded = 0.00;
	private double amountRemaining = 0.00;
	
	private HBPanel contentPane;
	private HBButton btnOk = new HBButton("OK");
	private final JScrollPane scrollPane = new JScrollPane();
	private final HBTable table;
	/**
	 * Set only by okSelected and reset to null by close(), so it holds a value only after a
	 * confirmed selection.
	 */
	private RefundPayment payment = null;

	/**
	 * Create the dialog.
	 */
	public DialogLayawayPaymentsSelectPaymentFromList(HBUser user, HashMap<String, RefundPayment> paymentsAvailable) {
		super(user);
		this.paymentsAvailable = paymentsAvailable;
		
		setTitle("Add Refund Payment");
		setBounds(100, 100, 666, 400);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setBounds(470, 283, 171, 70);
		contentPane.add(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(289, 283, 171, 70);
		contentPane.add(btnCancel);
		scrollPane.setBounds(22, 21, 619, 251);
		
		contentPane.add(scrollPane);
		// The table's columns come from RefundPayment's basic metadata, and this dialog is passed
		// in as its callback receiver.
		table = new HBTable(RefundPayment.getMetaData(user, this, RefundPayment.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		// only list payments that still have an amount
		for (RefundPayment rp : paymentsAvailable.values()) {
			// A payment of 0.00 or less is left out, so the user can only choose from payments
			// that still have money on them.
			if (rp.getPaymentAmount() > 0) {
				table.addRow(rp);
			}
		}
	}
	
	private void okSelected() {
		// A row of -1 means nothing is selected. In that case the user gets a message and the
		// dialog stays open.
		int row = table.getSelectedRow();
		if (row > -1) {
			payment = (RefundPayment) table.getSelectedObject();
			// The dialog is hidden rather than disposed, so the caller can still call
			// getRefundPayment().
			setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape#close()
	 */
	@Override
	public void close() {
		// Clearing the field first means the caller sees null after Cancel or escape, even if a
		// row had been chosen earlier.
		payment = null;
		setVisible(false);
	}
	
	/**
	 * Returns null before OK, after a cancel, or when the dialog was closed without a selection.
	 */
	public RefundPayment getRefundPayment() {
		return payment;
	}
	
	// CALLBACKS
	@Override public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject objectSelected, HBObject cellObjectSelected) { }
	/**
	 * These callbacks are left empty, so clicking or double-clicking a row does not choose it.
	 * Only OK does.
	 */
	@Override public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject objectSelected) { }
	@Override public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
	@Override public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject objectSelected) { }

}
