/*
 * Lists credit card receipts the database reports as unverified in a read-only single-selection
 * table and lets the user mark the selected one as verified. loadReceipts fills the table from the
 * database when the dialog opens and again after each verify attempt. verify reads the receipt
 * object from the first column of the selected row, asks for confirmation, records the
 * verification under the current user's employee id and the receipt date, and tells the user what
 * to write on the paper receipt.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.transaction.CreditCardReceipts;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class DialogVerifyCreditCardReceipts extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 6677016178847164984L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Database access is taken once when the dialog is built and shared by loadReceipts and
	 * verify.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private JTable tableChecks;
	
	/**
	 * Create the dialog.
	 */
	public DialogVerifyCreditCardReceipts(HBUser user) {
		super(user);
		setBounds(100, 100, 483, 652);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			JButton okButton = new JButton("Close");
			okButton.setBounds(298, 528, 159, 74);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			okButton.setActionCommand("OK");
			getRootPane().setDefaultButton(okButton);
		}
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 11, 278, 591);
		contentPanel.add(scrollPane);
		
		tableChecks = new JTable();
		tableChecks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Rows start empty and are filled by loadReceipts; column 0 must hold the
		// CreditCardReceipts object itself because verify casts that cell back to it.
		tableChecks.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
					"Date","Sales Total","Tips Total"
			}
		) {
			private static final long serialVersionUID = 6721213406391549892L;
			// No cell can be edited, so the table only serves for selection.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		scrollPane.setViewportView(tableChecks);
		
		JButton btnLoadCheck = new JButton("Verify");
		btnLoadCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				verify();
			}
		});
		btnLoadCheck.setBounds(307, 11, 150, 116);
		contentPanel.add(btnLoadCheck);
		
		loadReceipts();
	}

	/**
	 * Without a selected row nothing is written to the database.
	 */
	protected void verify() {
		int row = tableChecks.getSelectedRow();
		
		if(row < 0){
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else{
			DefaultTableModel modelChecks = (DefaultTableModel)tableChecks.getModel();
			
			// The row is taken from the model with the view index; with no sorting or filtering
			// set on the table, the two indexes match.
			CreditCardReceipts ccr = (CreditCardReceipts)modelChecks.getValueAt(row, 0);
			
			int fb = JOptionPane.showConfirmDialog(this, "Verify receipt?", "Verify?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION){
				// The receipt is identified by its date together with the inherited user's
				// employee id.
				db.setCreditCardReceiptAsVerified(user.getEmpId(),ccr.getDate());
				// The note repeats the same employee id that was stored, so the paper receipt and
				// the record match.
				JOptionPane.showMessageDialog(this, "Write 'V-"+user.getEmpId()+"' on receipt and file away.");
			}
			// Runs whether the user answered yes or no, so the list always reflects what the
			// database returns now.
			loadReceipts();
		}
	}

	/**
	 * Replaces the whole table contents with the database's current list on each call.
	 */
	private void loadReceipts(){
		LinkedList<CreditCardReceipts> receipts = db.getUnverifiedCreditCardReceipts();
		DefaultTableModel modelChecks = (DefaultTableModel)tableChecks.getModel();
		// setNumRows(0) is what clears the old rows; the receipts are then added back in the order
		// the database returns them.
		modelChecks.setNumRows(0);
		tableChecks.removeAll();
		for(CreditCardReceipts ccr:receipts){
			modelChecks.addRow(ccr.getVector());
		}
	}
}
