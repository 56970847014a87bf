/*
 * Dialog for creating or editing one credit card statement: the statement's own dates, revenue,
 * fees and transaction count, shown beside the system's revenue and transaction count for the same
 * record. The constructor lays out the components and then loads them from the given statement. If
 * no statement is given, it picks a credit card account, asking the user when there is more than
 * one, and creates a new statement. Editing revenue or fees recomputes the fee percentage, and
 * picking a statement date offers to fill start and end with that month. Save validates, writes
 * and hides the dialog; Close clears the statement, so getCreditCardStatement afterwards tells a
 * caller which button was used.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardStatement;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogCreditCardStatementEdit extends SMoKEDialogWithEscape implements
		CallbackRefreshAfterDateChange, CallbackHBTextField{
	private static final long serialVersionUID = -3352006173054681305L;
	/**
	 * Statement being edited. A null passed to the constructor means a new one is created in
	 * setupGUI. close() sets it back to null.
	 */
	private CreditCardStatement creditCardStatement = null;
	
	/**
	 * Uses an absolute layout (setLayout(null) in buildGUI), so every child is placed only by its
	 * setBounds call.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblRecordingEmployee = new HBLabel("");
	private HBLabel lblRecordingDate = new HBLabel("");
	/**
	 * Read-only. The loaded revenue is kept as the label's object so save can read it back with
	 * getObjectInLabelAsDouble instead of parsing the formatted text.
	 */
	private HBLabel lblSolvitorBAERevenue = new HBLabel("");
	private HBLabel lblSolvitorBAETransactionCount = new HBLabel("");
	
	private HBTextField txtStatementTransactionCount = new HBTextField(null, "Statement Transaction Count", 2, true, false, false);
	/**
	 * Holds the fee percentage as its object. It is loaded in setupGUI, recomputed in valueUpdated
	 * and read back in save.
	 */
	private HBLabel lblStatementFeePercentage = new HBLabel("");

	private HBTextField txtStatementFees = new HBTextField(null, "Statement Fees", 3, true, false, true);
	private HBTextField txtStatementRevenue = new HBTextField(null, "Statement Revenue", 3, true, false, true);
	
	private PanelDateComponent dateStart = new PanelDateComponent(1, (DateTime) null, true, true, false);
	private PanelDateComponent dateEnd = new PanelDateComponent(2, (DateTime) null, true, true, true);
	/**
	 * setupGUI re-tags this panel with id -1, and datesWereChanged reacts only to that id.
	 */
	private PanelDateComponent dateStatement = new PanelDateComponent("Statement Date", (DateTime) null, true, true, true);
	
	/**
	 * Callback ids for the fee and revenue fields. valueUpdated does not branch on them, because
	 * either change recomputes from both fields.
	 */
	private final static int ID_FEES = 1;
	private final static int ID_REVENUE = 2;
	
	
	/**
	 * buildGUI must run first so that every component exists and is placed before setupGUI fills
	 * it. For a new statement, setupGUI may block on a modal account chooser.
	 */
	public DialogCreditCardStatementEdit(final HBUser user, final CreditCardStatement creditCardStatement){
		super(user);
		this.creditCardStatement = creditCardStatement;
		
		buildGUI();
		setupGUI();
	}

	/**
	 * Loads the statement's values into the components and registers the date callbacks.
	 */
	private void setupGUI() {
		lblSolvitorBAERevenue.setFormatter(0);
		lblStatementFeePercentage.setFormatter(4);
		
		if(creditCardStatement == null){
			CreditCardAccount ccaToUse = null;
			
			LinkedHashMap<Integer, CreditCardAccount> accounts = Processor.getCreditCardAccounts();
			
			// A single account is used without asking.
			if(accounts.size() == 1){
				ccaToUse = accounts.values().iterator().next();
			}else{
				// showOptionDialog returns the index of the pressed button, so this map turns that
				// index back into an account id. For example, accounts with ids 7 and 12 give
				// buttons[1] as the name for 12, so rc 1 gives map.get(1) = 12 and then
				// accounts.get(12).
				HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	
				String[] buttons = new String[accounts.size()];
				int i = 0;
				for(CreditCardAccount cca : accounts.values()){
					map.put(i, cca.getId());
					buttons[i++] = cca.getName();
				}
				
				int rc = -1;
				// Closing the chooser window returns -1 (JOptionPane.CLOSED_OPTION), so the
				// chooser is shown again until an account button is pressed.
				while(rc == -1){
					rc = JOptionPane.showOptionDialog(
							SmokeUtils.getActiveWindow(),
							"Select a Credit Card Account for this statement...",
							"Choose an account",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.INFORMATION_MESSAGE,
							null, buttons, buttons[0]);
				}
				
				ccaToUse = accounts.get(map.get(rc));
			}
			
			creditCardStatement = new CreditCardStatement(ccaToUse.getId(), user.getId());
		}
		
		
		// Always shows the current user's name, even when an existing statement is opened.
		lblRecordingEmployee.setText(user.getName());
		lblRecordingDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(creditCardStatement.getDateRecorded().getMillis()));
		if(creditCardStatement.getHbRevenue() != null){
			lblSolvitorBAERevenue.setText(Constants.CURRENCY.format(creditCardStatement.getHbRevenue()));
		}
		// The object is stored even when it is null, so save writes back exactly what was loaded.
		lblSolvitorBAERevenue.setObjectInLabel(creditCardStatement.getHbRevenue(), false);
		
		if(creditCardStatement.getHbTransactionCount() != null){
			lblSolvitorBAETransactionCount.setText(creditCardStatement.getHbTransactionCount().toString());
		}
		lblSolvitorBAETransactionCount.setObjectInLabel(creditCardStatement.getHbTransactionCount(), false);
		
		txtStatementRevenue.setObject(creditCardStatement.getStatementRevenue());
		txtStatementFees.setObject(creditCardStatement.getStatementFees());
		// The stored percentage is shown as loaded, not recomputed from revenue and fees.
		lblStatementFeePercentage.setObjectInLabel(creditCardStatement.getStatementFeePercentage(), true);
		// Only the text is set. save parses it again with validateInteger.
		if(creditCardStatement.getStatementTransactionCount() != null){
			txtStatementTransactionCount.setText(creditCardStatement.getStatementTransactionCount().toString());
		}
		
		if(creditCardStatement.getDateStatement() != null){
			dateStatement.setDate(creditCardStatement.getDateStart());
		}else{
			dateStatement.setDate(null);
		}
		
		if(creditCardStatement.getDateStatement() != null){
			dateStatement.setDate(creditCardStatement.getDateStart());
		}else{
			dateStatement.setDate(null);
		}
		
		if(creditCardStatement.getDateStatement() != null){
			dateStatement.setDate(creditCardStatement.getDateStatement());
		}else{
			dateStatement.setDate(null);
		}
		
		if(creditCardStatement.getDateStart() != null){
			dateStart.setDate(creditCardStatement.getDateStart());
		}else{
			dateStart.setDate(null);
		}
		
		if(creditCardStatement.getDateEnd() != null){
			dateEnd.setDate(creditCardStatement.getDateEnd());
		}else{
			dateEnd.setDate(null);
		}
		
		// Callbacks are attached only after every date is loaded, so loading dates cannot reach
		// datesWereChanged and raise its prompt.
		dateStatement.setCallback(this);
		dateStart.setCallback(this);
		dateEnd.setCallback(this);
		// -1 marks the statement date panel in datesWereChanged
		dateStatement.setIdForDatePanel(-1);
	}

	/**
	 * Places components in pixel coordinates. Captions sit right-aligned at x 15, values sit
	 * left-aligned at x 452, the three date panels share the row at y 245, and Close and Save sit
	 * side by side at the bottom.
	 */
	private void buildGUI() {
		setTitle("Credit Card Statement");
		setBounds(100, 100, 859, 675);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		
		// Despite its variable name, this is the Close button. close() discards the statement
		// without saving.
		final HBButton okButton = new HBButton("Close");
		okButton.setBounds(25, 521, 397, 99);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		okButton.setActionCommand("OK");
		
		final HBLabel lblNameLabel = new HBLabel("Recording Employee:");
		lblNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameLabel.setFontSize(32);
		lblNameLabel.setBounds(15, 21, 427, 39);
		contentPanel.add(lblNameLabel);

		lblRecordingEmployee.setHorizontalAlignment(SwingConstants.LEFT);
		lblRecordingEmployee.setFontSize(32);
		lblRecordingEmployee.setBounds(452, 21, 384, 39);
		contentPanel.add(lblRecordingEmployee);

		final HBLabel lblRecordingDateLabel = new HBLabel("Recording Date:");
		lblRecordingDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRecordingDateLabel.setFontSize(32);
		lblRecordingDateLabel.setBounds(15, 71, 427, 39);
		contentPanel.add(lblRecordingDateLabel);


		lblRecordingDate.setHorizontalAlignment(SwingConstants.LEFT);
		lblRecordingDate.setFontSize(32);
		lblRecordingDate.setBounds(452, 71, 384, 39);
		contentPanel.add(lblRecordingDate);
		
		lblSolvitorBAERevenue.setHorizontalAlignment(SwingConstants.LEFT);
		lblSolvitorBAERevenue.setFontSize(32);
		lblSolvitorBAERevenue.setBounds(452, 121, 414, 39);
		contentPanel.add(lblSolvitorBAERevenue);
				
		final HBLabel lblRevenueLabel = new HBLabel(SMoKEMetaData.getSystemName() + " Revenue:");
		lblRevenueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRevenueLabel.setFontSize(32);
		lblRevenueLabel.setBounds(15, 121, 427, 39);
		contentPanel.add(lblRevenueLabel);
		
		final HBLabel lblTransactionCountLabel = new HBLabel(SMoKEMetaData.getSystemName() + " Transaction Count:");
		lblTransactionCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransactionCountLabel.setFontSize(32);
		lblTransactionCountLabel.setBounds(15, 171, 427, 39);
		contentPanel.add(lblTransactionCountLabel);
		
		lblSolvitorBAETransactionCount.setHorizontalAlignment(SwingConstants.LEFT);
		lblSolvitorBAETransactionCount.setFontSize(32);
		lblSolvitorBAETransactionCount.setBounds(452, 171, 414, 39);
		contentPanel.add(lblSolvitorBAETransactionCount);
		
		txtStatementTransactionCount.setHorizontalAlignment(SwingConstants.LEFT);
		txtStatementTransactionCount.setBounds(452, 471, 377, 39);
		contentPanel.add(txtStatementTransactionCount);
		
		final HBLabel lblStatementTransactionCountLabel = new HBLabel(SMoKEMetaData.getSystemName() + " Transaction Count:");
		lblStatementTransactionCountLabel.setText("Statement Transaction Count:");
		lblStatementTransactionCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementTransactionCountLabel.setFontSize(32);
		lblStatementTransactionCountLabel.setBounds(15, 471, 427, 39);
		contentPanel.add(lblStatementTransactionCountLabel);
		
		final HBLabel lblStatementFeeLabel = new HBLabel(SMoKEMetaData.getSystemName() + " Revenue:");
		lblStatementFeeLabel.setText("Statement Fee %:");
		lblStatementFeeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementFeeLabel.setFontSize(32);
		lblStatementFeeLabel.setBounds(15, 421, 427, 39);
		contentPanel.add(lblStatementFeeLabel);
		
		lblStatementFeePercentage.setHorizontalAlignment(SwingConstants.LEFT);
		lblStatementFeePercentage.setFontSize(32);
		lblStatementFeePercentage.setBounds(452, 421, 377, 39);
		contentPanel.add(lblStatementFeePercentage);

		
		txtStatementFees.setHorizontalAlignment(SwingConstants.LEFT);
		txtStatementFees.setBounds(452, 371, 377, 39);
		contentPanel.add(txtStatementFees);
		
		final HBLabel lblStatementFeesLabel = new HBLabel("Recording Date:");
		lblStatementFeesLabel.setText("Statement Fees:");
		lblStatementFeesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementFeesLabel.setFontSize(32);
		lblStatementFeesLabel.setBounds(15, 371, 427, 39);
		contentPanel.add(lblStatementFeesLabel);
		
		final HBLabel lblStatementRevenueLabel = new HBLabel("Recording Employee:");
		lblStatementRevenueLabel.setText("Statement Revenue:");
		lblStatementRevenueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementRevenueLabel.setFontSize(32);
		lblStatementRevenueLabel.setBounds(15, 321, 427, 39);
		contentPanel.add(lblStatementRevenueLabel);

		txtStatementRevenue.setHorizontalAlignment(SwingConstants.LEFT);
		txtStatementRevenue.setBounds(452, 321, 377, 39);
		contentPanel.add(txtStatementRevenue);

		
		dateStart.setBounds(386, 245, 220, 55);
		contentPanel.add(dateStart);
		dateEnd.setBounds(616, 245, 220, 55);
		contentPanel.add(dateEnd);
		dateStatement.setBounds(156, 245, 220, 55);
		contentPanel.add(dateStatement);

		final HBButton button = new HBButton("Save");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		button.setActionCommand("OK");
		button.setBounds(432, 521, 397, 99);
		contentPanel.add(button);

		// Registered last, once both fields exist, so each edit to either field calls
		// valueUpdated.
		txtStatementFees.setCallback(ID_FEES, this);
		txtStatementRevenue.setCallback(ID_REVENUE, this);
	}

	/**
	 * Checks run in a fixed order, and only the first failure is reported. The dialog then stays
	 * open with the user's input.
	 */
	protected void save() {
		try{
			DateTime statementDate = dateStatement.getDateTime();
			if(statementDate == null){
				throw new ExceptionSaveProblem("Must select a date for the statement.");
			}
			
			// A date equal to the current instant passes, because only isAfter is rejected.
			if(statementDate.isAfter(new DateTime())){
				throw new ExceptionSaveProblem("Statement Date is in the future");
			}
			
			DateTime start = dateStart.getDateTime();
			DateTime end = dateEnd.getDateTime();
			
			if(start == null){
				throw new ExceptionSaveProblem("Must select a start date for the statement.");
			}
			
			if(start.isAfter(new DateTime())){
				throw new ExceptionSaveProblem("Start date is in the future");
			}
			
			if(end == null){
				throw new ExceptionSaveProblem("Must select a end date for the statement.");
			}
			
			if(end.isAfter(new DateTime())){
				throw new ExceptionSaveProblem("End date is in the future");
			}
			
			// The dates are written into the statement before the numeric fields are validated. A
			// failure below therefore leaves them changed in memory, although nothing is stored.
			creditCardStatement.setDateStatement(statementDate);
			creditCardStatement.setDateStart(start);
			creditCardStatement.setDateEnd(end);
			
			// validateDouble and validateInteger signal bad input with ExceptionSaveProblem, which
			// the catch below turns into a message.
			creditCardStatement.setStatementRevenue(txtStatementRevenue.validateDouble());
			creditCardStatement.setStatementTransactionCount(txtStatementTransactionCount.validateInteger());
			creditCardStatement.setStatementFees(txtStatementFees.validateDouble());
			
			// The percentage comes from the label, meaning the last value valueUpdated computed or
			// the value that was loaded.
			Double percentage = lblStatementFeePercentage.getObjectInLabelAsDouble();
			creditCardStatement.setStatementFeePercentage(percentage);

			// The system revenue and transaction count are written back unchanged from what
			// setupGUI loaded.
			Double hbRevenue = lblSolvitorBAERevenue.getObjectInLabelAsDouble();
			creditCardStatement.setHbRevenue(hbRevenue);
			Integer hbTransactionCount = lblSolvitorBAETransactionCount.getObjectInLabelAsInteger();
			creditCardStatement.setHbTransactionCount(hbTransactionCount);
			
			
			// After storing, the dialog is only hidden, not closed, so creditCardStatement stays
			// set for getCreditCardStatement.
			creditCardStatement.updateOrInsert(SmokeUtils.getDB());
			
			setVisible(false);
		}catch(ExceptionSaveProblem e){
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Returns null after Close and the stored statement after a successful Save. A caller uses
	 * this to tell the two outcomes apart.
	 */
	public CreditCardStatement getCreditCardStatement(){
		return creditCardStatement;
	}
	
	/**
	 * True only while datesWereChanged itself sets the start and end panels.
	 */
	boolean dateBeingProgrammaticallyChanged = false;
	
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		if(newDateTime != null){
			if(id == -1){
				DateTime start = Utils.getFirstDateOfMonth(newDateTime);
				DateTime end = Utils.getLastDayOfMonth(newDateTime, true);
				
				String s = "<html>Do you want the start and end dates set for you automatically?<br><br>Start: " + 
						Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(start.getMillis()) +
						"<br>End: " + 
						Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(end.getMillis());
				int fb = JOptionPane.showConfirmDialog(this, s,
						"Adjust?", JOptionPane.YES_NO_OPTION);
				
				if(fb == JOptionPane.YES_OPTION){
					// The flag brackets the two setDate calls, because those calls can notify this
					// dialog again through the start and end callbacks.
					dateBeingProgrammaticallyChanged = true;
					dateStart.setDate(start);
					dateEnd.setDate(end);
					dateBeingProgrammaticallyChanged = false;
				}
			}
		}
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		try{
			Double rev = txtStatementRevenue.validateDouble();
			Double fees = txtStatementFees.validateDouble();
			
			Double feePercentage = fees/rev;
			
			lblStatementFeePercentage.setObjectInLabel(feePercentage, true);
		}catch(ExceptionSaveProblem e){
			lblStatementFeePercentage.setText("");
			lblStatementFeePercentage.setObjectInLabel(null, true);
		}
	}
	
	@Override
	protected void close() {
		creditCardStatement = null;
		super.close();
	}
}
