/*
 * A Swing dialog lists the cash-to-safe entries that the database reports as unverified and lets
 * the user confirm each one, either through a yes/no prompt or through a separate counting dialog.
 * Both paths end in verify, which records the entry in this dialog, marks it verified in the
 * database, reloads the table and selects a nearby row again. The title shows the count and total
 * of entries verified in this session, and of the rows still listed. On close, if anything was
 * verified, it builds a slip of those entries and offers to print it.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * Verifies cash moving to the safe.
 */
public class DialogVerifyCashMovingToSafe extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;

	private final HBPanel contentPanel = new HBPanel(new Object());
	
	/**
	 * The database handle is taken once, when the dialog is built, and is used both to read the
	 * unverified list and to mark entries as verified.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/// GUI COMPONENTS
	private HBTable tableCash;		//Table of cash entries.

	/// VARIABLES
	private LinkedHashMap<Integer, CashHandlingEntry> verifiedEntries = new LinkedHashMap<Integer, CashHandlingEntry>();

	/**
	 * Create the dialog.
	 */
	public DialogVerifyCashMovingToSafe(HBUser user) {
		super(user);
		setTitle("Verify Safe Deposits");
		setBounds(100, 100, 1369, 674);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
				
		HBButton okButton = new HBButton("Close");
		okButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		okButton.setBounds(1177, 549, 159, 74);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 22, 1147, 601);
		contentPanel.add(scrollPane);
		
		// Passing this dialog as the callback routes table events, such as double clicks, to the
		// callback methods below.
		HBTableMetaData data = CashHandlingEntry.getMetaData(user, this, CashHandlingEntry.MDI_CASH_HANDLING_ENTRY_WITH_USER_AND_STATION);
		data.setFontSize(20);
		tableCash = new HBTable(data);
		scrollPane.setViewportView(tableCash);
		
		HBButton btnLoadCheck = new HBButton("Verify");
		btnLoadCheck.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnLoadCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				verifyQuick();
			}
		});
		btnLoadCheck.setBounds(1177, 22, 159, 116);
		contentPanel.add(btnLoadCheck);
		
		HBButton btnverifywithcalculator = new HBButton("<html><center>Verify<br>with<br>Calculator</html>");
		btnverifywithcalculator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				verifyWithCalculator();
			}
		});
		btnverifywithcalculator.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnverifywithcalculator.setBounds(1177, 149, 159, 116);
		contentPanel.add(btnverifywithcalculator);
		
		// The initial load must run after tableCash exists, because it fills the table and sets
		// the title from its rows.
		loadCashEntries();
	}
	
	/**
	 * User wants to use the calculator (for an accurate count).
	 */
	protected void verifyWithCalculator() {
		//Make sure a row is selected.
		int row = tableCash.getSelectedRow();
		// The row index is read before the counting dialog opens so that verify can select a row
		// at that position after the reload.
		HBObject hbo = tableCash.getSelectedObject();
		if(hbo != null) {
			CashHandlingEntry che = (CashHandlingEntry) hbo;
			//Get a calculator measurement.
			DialogVerifyCashMovingToSafeDetailedVerification d = 
					new DialogVerifyCashMovingToSafeDetailedVerification(user, che.getAmount());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The entry changes only when the counting dialog reports it verified. Cancelling
			// leaves the entry and the table as they were.
			if(d.isVerified()) verify(row, che); 
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}

	}

	protected void verifyQuick() {
		//Make sure a row is selected.
		int row = tableCash.getSelectedRow();
		HBObject hbo = tableCash.getSelectedObject();
		if(hbo != null) {
			CashHandlingEntry che = (CashHandlingEntry) hbo;

			// The prompt shows the amount formatted as currency. Only YES verifies; NO or closing
			// the prompt does nothing.
			int fb = JOptionPane.showConfirmDialog(this, 
					Constants.CURRENCY.format(che.getAmount()) + 
					"\n\nCorrect amount of cash is present?", "Verify?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				verify(row, che);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Sets the entry as being verified.
	 * @param row
	 * @param che
	 */
	private void verify(int row, CashHandlingEntry che) {
		// The map is keyed by entry id, so verifying the same id again replaces the earlier entry
		// instead of adding a duplicate. Insertion order sets the order of lines on the printed
		// slip.
		verifiedEntries.put(che.getId(), che);
		db.setCashToBankEntryAsVerified(user.getId(), che.getId());
		// The table is reloaded from the database after the update, so it shows the stored state
		// rather than a local removal.
		loadCashEntries();
		// Example: with 5 rows, verifying row 4 leaves 4 rows after the reload, so row 4 is out of
		// range and becomes 3. If the table is now empty, row 0 becomes -1 and no row is selected.
		if(row >= tableCash.getRowCount()) row--;
		if(row > -1) tableCash.setRowSelectionInterval(row, row);
		updateTitle();
	}
	
	/**
	 * Updates the dialog title.
	 */
	private void updateTitle() {
		// The unverified sum comes from the rows currently in the table. The verified sum comes
		// only from entries verified in this dialog.
		double verified = 0;		double unverified = 0;
		for(HBObject hbo : tableCash.getObjects()) {
			CashHandlingEntry che = (CashHandlingEntry) hbo;
			unverified += che.getAmount();
		}
		for(CashHandlingEntry che : verifiedEntries.values()) {
			verified += che.getAmount();
		}
		
		// Example: verifying two entries of 50 and 25 shows "2 VERIFIED =" followed by 75 in
		// currency format.
		setTitle("Verify Safe Deposits | " + verifiedEntries.size() + " VERIFIED = " +
				Constants.CURRENCY.format(verified) + " | " + 
				tableCash.getRowCount() + " UNVERIFIED = " + Constants.CURRENCY.format(unverified));
	}

	/**
	 * Loads up the cash entries that require verification.
	 */
	private void loadCashEntries() {
		LinkedList<CashHandlingEntry> cashEntries = db.getUnverifiedCashToSafeEntries();
		tableCash.clear();
		for(CashHandlingEntry cash : cashEntries) tableCash.addRow(cash);
		updateTitle();
	}
	
	@Override
	protected void close() {
		// The slip prompt runs before the parent close. Whatever the answer, the dialog then
		// closes, and a missing printer is handled inside printVerifiedSlip.
		printVerifiedSlip();
		super.close();
	}
	
	/**
	 * Prints out a verified slip.
	 */
	private void printVerifiedSlip() {
		// If nothing was verified in this session, no slip is built and no prompt appears.
		if(verifiedEntries.size() > 0) {
			POSPrinterObject po = new POSPrinterObject();
			po.addLine(0, "SAFE DEPOSIT - VERIFIED");
			po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(System.currentTimeMillis()));
			po.addLine(0, user.toString());
			po.addBlankLine();
			po.addLine(0, SmokeUtils.getStore().getName());
			try {
				String accountNumber = SMoKEProperties.getStringValue("cash_drawer_bank_slip_account_number"); 
				// A missing property throws and is ignored. A null value also leaves out the
				// account line.
				if(accountNumber != null) po.addLine(0, accountNumber);
			} catch (ExceptionPropertyMissing e) {
				//DO NOTHING EXCEPT PRINT WITHOUT THIS FIELD
			}
			
			po.addBlankLine();
			// The counter drops by one for each entry line so the slip stays roughly the same
			// length. Example: 3 entries leave 26 blank lines after the total; with 29 or more
			// entries the padding loop adds none.
			int blanks = 29; //The numbers of blank lines to print at the end of printing the numbers.
			double total = 0;
			for(CashHandlingEntry che : verifiedEntries.values()) {
				String s = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(che.getDate().getTime());
				s += " - ";
				// Entries with no user print the UNKNOWN-E placeholder instead of an employee id.
				if(che.getUser() != null) s += che.getUser().getEmpId();
				else s += "UNKNOWN-E";
				s += " - ";
				s += Constants.CURRENCY.format(che.getAmount());
				po.addLine(0, s);
				total += che.getAmount();
				blanks--;
			}
			po.addLine(0, "TOTAL: " + Constants.CURRENCY.format(total));
			for(int i = 0; i < blanks; i++) 
				po.addBlankLine();
			po.addLine(0, "END");
			
			int fb = JOptionPane.showConfirmDialog(this, "<html>You just verified " + verifiedEntries.size() + " deposits.<br>" +
					"<br>The total was " + Constants.CURRENCY.format(total) + ".<br><br>" +
					"Do you want to print a verification receipt to put around all of this cash?", "Print Verification Receipt?", JOptionPane.YES_NO_OPTION);
			// The slip is built before the question is asked, but it is printed only on YES.
			if(fb == JOptionPane.YES_OPTION) {
				try {
					ReceiptPrinter.printX(po);
				} catch (ExceptionPrinterMissing e) {
					// A missing printer is reported through the exception's own handler and does
					// not stop the dialog from closing.
					e.handle();
				}
			}
		}
		
	}

	/// TABLE CALLBACKS
	@Override public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject selectedObject,	HBObject selectedCellObject) {}
	@Override public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	/**
	 * A double click on a row starts the same calculator verification as the button, using the row
	 * that is selected.
	 */
	@Override public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		verifyWithCalculator();
	}
	@Override public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

}
