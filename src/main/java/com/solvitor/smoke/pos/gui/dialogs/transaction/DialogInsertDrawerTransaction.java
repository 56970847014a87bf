/*
 * Records a cash drawer movement: the user picks a date, one of three transaction types, an amount
 * and notes. Save builds a DrawerTransaction and passes it to updateOrInsert with the local
 * database handle, then broadcasts a text summary that includes the bank total. The type combo
 * drives a red hint label, while completeDrawerTransaction maps the same three strings to numeric
 * codes and forces the amount's sign. The strings in initialize, updateLabel and
 * completeDrawerTransaction must therefore stay identical. A bad amount surfaces as an
 * ExceptionSaveProblem and keeps the dialog open.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.transaction.DrawerTransaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogInsertDrawerTransaction extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane = new HBPanel(new Object());
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private JComboBox<String> cboType = new JComboBox<String>();
	private HBButton btnCashPaid = new HBButton("Save");
 	private JTextField txtAmount;
	private JTextArea txtNotes = new JTextArea();
	private HBPanel panel;
	private HBLabel lblThisIsWhere = new HBLabel("<html>line 1<br>line 2</html>");
	private PanelDateComponent panelDateComponent = new PanelDateComponent(
			"Date", new DateTime(), true, false, false);
	
	public DialogInsertDrawerTransaction(HBUser user) {
		super(user);
		setTitle("Insert Drawer Transaction");
		// The layout is null, so every component below is placed by absolute pixel bounds and will
		// not reflow if the dialog is resized.
		setBounds(100, 100, 372, 748);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setBounds(15, 629, 163, 73);
		contentPane.add(cancelButton);
		cancelButton.setActionCommand("Cancel");
		
		// This Save button only triggers completeDrawerTransaction; closing happens there, after a
		// successful save.
		btnCashPaid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				completeDrawerTransaction();
			}
		});
		btnCashPaid.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnCashPaid.setBounds(188, 628, 163, 73);
		contentPane.add(btnCashPaid);
		
		panelDateComponent.setBounds(10, 11, 341, 60);
		contentPane.add(panelDateComponent);
		
		panel = new HBPanel("Transaction Type", true, false);
		panel.setBounds(15, 82, 336, 113);
		contentPane.add(panel);
		panel.setLayout(null);
		
		HBPanel panelAmount = new HBPanel("Amount", true, false);
		panelAmount.setLayout(null);
		panelAmount.setBounds(15, 206, 336, 83);
		contentPane.add(panelAmount);
		
		txtAmount = new JTextField();
		txtAmount.setBounds(10, 25, 316, 47);
		panelAmount.add(txtAmount);
		txtAmount.setColumns(10);
		
		HBPanel panelNotes = new HBPanel("Notes", true, false);
		panelNotes.setLayout(null);
		panelNotes.setBounds(15, 300, 336, 322);
		contentPane.add(panelNotes);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 22, 314, 289);
		panelNotes.add(scrollPane);
		scrollPane.setViewportView(txtNotes);
		
		cboType.setBounds(10, 25, 316, 47);
		panel.add(cboType);
		
		lblThisIsWhere.setForeground(Color.RED);
		lblThisIsWhere.setHorizontalAlignment(SwingConstants.CENTER);
		lblThisIsWhere.setBounds(10, 73, 316, 38);
		panel.add(lblThisIsWhere);
		// This runs after the label and combo are added, so the first hint text is shown as soon
		// as the dialog is built.
		initialize();
	}

	private void initialize() {
		
		cboType.addItem("Expense");
		cboType.addItem("Remove Cash From Drawer");
		cboType.addItem("Add Cash To Drawer");

		// Refresh the hint text whenever the type changes.
		cboType.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateLabel();
			}
		});
		// setSelectedIndex fires an action event even though "Expense" is already selected by the
		// first addItem. That runs updateLabel and replaces the placeholder label text.
		cboType.setSelectedIndex(0);
	}
	
	protected void updateLabel() {
		// The selected item is never null here, because the items are added before the listener is
		// attached.
		String typeString = cboType.getSelectedItem().toString();

		// An unmatched string leaves the label unchanged.
		if(typeString.equals("Remove Cash From Drawer")) {
			lblThisIsWhere.setText("<html>Use this when removing<br>money from the drawer.</html>");
		}
		else if(typeString.equals("Expense")) {
			lblThisIsWhere.setText("<html>Use this when removing money from<br>the drawer for a specific expense.</html>");			
		}
		else if(typeString.equals("Add Cash To Drawer")) {
			lblThisIsWhere.setText("<html>Use this when adding<br>money to the drawer.</html>");			
		}		
	}

	protected void completeDrawerTransaction() {
		try {
			DateTime date = panelDateComponent.getDateTime();
			String typeString = cboType.getSelectedItem().toString();

			// ensure valid amount
			double amount = 0;
			// parseDouble tolerates surrounding whitespace but rejects symbols. For example, "$5"
			// throws and becomes the user-facing message below, while " 5 " parses to 5.0.
			try {
				amount = Double.parseDouble(txtAmount.getText());
			} catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Must input a valid number with no dollar sign.");
			}

			// The codes are 1 for removal, 2 for expense and 0 for adding. The -1 value survives
			// only if the selected string matches none of the three.
			int type = -1;
			if(typeString.equals("Remove Cash From Drawer")) {
				type = 1;
				// The sign is normalised whatever the user typed. Entering 20 or -20 for a removal
				// or expense both store -20, and both store +20 for an addition, while 0 stays 0.
				if (amount > 0d) {
					amount *= -1d;
				}
			}
			else if(typeString.equals("Expense")) {
				type = 2;
				if (amount > 0d) {
					amount *= -1d;
				}
			}
			//Deposit
			else if(typeString.equals("Add Cash To Drawer")) {
				type = 0;
				if (amount < 0d) {
					amount *= -1d;
				}
			}

			String notes = txtNotes.getText();

			// The stored type label is the combo text itself, alongside the numeric code and the
			// signed amount.
			DrawerTransaction dt = new DrawerTransaction(null, date, type, typeString, amount, notes, user.getId(), SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId());
			dt.updateOrInsert(db);

			// The confirmation appears before the bank total is read and the broadcast is sent.
			JOptionPane.showMessageDialog(this, "Amount recorded.");
			double total = db.getBankTotal();
			// The amount is the signed value, so removals read as negative currency. The total is
			// concatenated as a raw double, not currency-formatted.
			SmokeUtils.sendMessageToUsersAsText("drawer_transaction",
					"Drawer Transaction",
					"Date: " + date +
					"\nType: " + typeString +
					"\nAmount: " + Constants.CURRENCY.format(amount) +
					"\nNotes: " + notes +
					"\nEmp ID: " + user.getId() +
					"\nTotal: " + total);
			super.close();
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
}
