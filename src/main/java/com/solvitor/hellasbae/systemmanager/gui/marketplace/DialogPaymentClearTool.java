/*
 * Lists payments awaiting clearing in a multi-select table and lets the user open one in an edit
 * dialog to set its cleared date. The constructor builds the layout, and only with a non-null user
 * does it fetch the global database handle and fill the table. With a null user the table stays
 * empty and dbSM stays null. Both the button and a double-click on a row go through
 * setClearedDate, which writes the edited payment back into the selected row. The dialog serves as
 * the table's own callback, and of those callbacks only double-click acts.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBPayment;
import com.solvitor.hellasbae.systemmanager.gui.DialogPaymentEdit;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogPaymentClearTool extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 7123804555238541698L;

	/**
	 * Assigned only in the constructor when a user is present; load depends on it being set first.
	 */
	private DatabaseAccessGlobal dbSM = null;
	private HBPanel contentPane;

	private HBTable tableInvoicesPayments;

	/**
	 * Create the dialog.
	 */
	public DialogPaymentClearTool(HBUser user)
	{
		super(user);
		buildGUI();
		if (user != null)
		{
			dbSM = SmokeUtils.getDatabaseGlobal();
			load();
		}
	}

	private void buildGUI()
	{
		setTitle("Payment Clearing Tool");
		
		setBounds(1, 1, 1057, 876);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(521, 758, 491, 50);
		contentPane.add(btnCancel);
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		JScrollPane spTableInvoices = new JScrollPane();
		spTableInvoices.setBounds(23, 70, 989, 677);
		contentPane.add(spTableInvoices);
		
		// Passing this dialog as the callback is what routes double-clicks to
		// doSomethingWhenTableIsDoubleClicked. Multi-select is enabled, yet setClearedDate works
		// on a single selected object.
		HBTableMetaData metaDataPayments = HBPayment.getMetaData(user, this, HBPayment.MDI_UNCLEARED_PAYMENTS);
		metaDataPayments.setSelectionModeMultiple();
		tableInvoicesPayments = new HBTable(metaDataPayments);
		spTableInvoices.setViewportView(tableInvoicesPayments);
		
		HBLabel lblPaymentsNeedingCleared = new HBLabel("TORO Payments Needing Cleared");
		lblPaymentsNeedingCleared.setBounds(23, 24, 1001, 50);
		contentPane.add(lblPaymentsNeedingCleared);
		
		HBButton btnSetClearedDate = new HBButton("Set Cleared Date");
		btnSetClearedDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setClearedDate();
			}
		});
		btnSetClearedDate.setBounds(23, 758, 488, 50);
		contentPane.add(btnSetClearedDate);
	}

	protected void setClearedDate()
	{
		HBObject hbo = tableInvoicesPayments.getSelectedObject();
		// With no row selected the user gets an error and no edit dialog is created.
		if (hbo == null)
		{
			Utils.showMessageError("Must select a row.");
		}
		else
		{
			HBPayment selectedPayment = (HBPayment)hbo;
			DialogPaymentEdit dialog = new DialogPaymentEdit(user, selectedPayment);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			HBPayment payment = dialog.getPayment();
			// A null result from the edit dialog leaves the row untouched. Otherwise only the
			// selected row is replaced in place and no reload from the database happens here, so
			// the list reflects the edit without being re-queried.
			if (payment != null)
			{
				tableInvoicesPayments.updateSelectedRow(payment);
			}
		}
	}

	/**
	 * Set for the whole of load so that a nested call made while the table is being filled returns
	 * without clearing it again.
	 */
	private boolean loading = false;
	private void load()
	{
		if (loading == false)
		{
			loading = true;

			// Clearing first means repeated loads replace the rows instead of appending
			// duplicates.
			tableInvoicesPayments.clear();
			LinkedList<HBPayment> payments = dbSM.hbPaymentGet(null, null, null, null, true, false);
			for (HBPayment payment : payments)
			{
				tableInvoicesPayments.addRow(payment);
			}
			// Rows are added in the order the query returns them, and the first is then selected
			// so the button works without a manual click.
			tableInvoicesPayments.selectFirstRow();

			loading = false;
		}
	}

	/**
	 * Selection, single-click and drag-and-drop events are deliberately left empty here; only the
	 * double-click handler below does anything.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}


	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// A double-click behaves exactly like pressing Set Cleared Date on the selected row.
		setClearedDate();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		
	}
}
