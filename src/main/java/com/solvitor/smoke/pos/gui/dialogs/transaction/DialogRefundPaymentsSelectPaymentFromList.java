/*
 * Lists the refund payments passed in and lets the user pick one of them. The constructor fills
 * the table from the map's values and shows only payments with a positive amount. OK stores the
 * selected row's payment and hides the dialog, and Cancel clears it and hides the dialog.
 * Afterwards the caller reads the choice with getRefundPayment, where null means nothing was
 * chosen.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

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

@SuppressWarnings("ALL")
public class DialogRefundPaymentsSelectPaymentFromList extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 9200491670224177055L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * The constructor replaces this with the caller's map. Only its values are read, so the keys
	 * play no part in what is shown.
	 */
	private HashMap<String, RefundPayment> paymentsAvailable = new HashMap<>();
	@SuppressWarnings("unused")
	private double amountNeeded = 0.0;
	@SuppressWarnings("unused")
	private double amountRemaining = 0.0;
	private HBPanel contentPane;
	private HBButton btnOk = new HBButton("OK");
    private final JScrollPane scrollPane = new JScrollPane();
    private final HBTable table;
    /**
     * Stays null until OK is pressed with a row selected, and close resets it to null.
     */
    private RefundPayment payment = null;

	public DialogRefundPaymentsSelectPaymentFromList(HBUser user, HashMap<String, RefundPayment> paymentsAvailable) {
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
            public void actionPerformed(ActionEvent arg0) {
                close();
            }
        });
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(289, 283, 171, 70);
		contentPane.add(btnCancel);
		
		scrollPane.setBounds(22, 21, 619, 251);
		contentPane.add(scrollPane);
		
		// Passing this as the callback routes the table's events to the four handlers below.
		table = new HBTable(RefundPayment.getMetaData(user, this, RefundPayment.MDI_BASIC));
		scrollPane.setViewportView(table);

        // Rows follow HashMap iteration order, not the order the caller added payments. For
        // example, payments of 20.00 and 0.00 produce a single row.
        for (RefundPayment rp : this.paymentsAvailable.values()) {
          if (rp.getPaymentAmount() > 0.0) {
              table.addRow(rp);
          }
        }
    }

    private void okSelected() {
      int row = table.getSelectedRow();
      // A row index of -1 means no selection. In that case only a message is shown and the dialog
      // stays open.
      if (row > -1) {
          payment = (RefundPayment) table.getSelectedObject();
          setVisible(false);
      } else {
          JOptionPane.showMessageDialog(this, "Must select a row.");
      }
    }

    /**
     * Clearing payment first means a cancelled dialog reports no choice, even if OK had already
     * set one.
     */
    public void close() {
      payment = null;
      setVisible(false);
    }

    public RefundPayment getRefundPayment() {
      return payment;
    }

    /**
     * The four handlers do nothing, so selecting or clicking a row has no effect until OK is
     * pressed.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }
}
