/*
 * Swing dialog for editing one Residual record. The constructor lays out the components, wires
 * callbacks, then copies the record's values into them, creating a new Residual when none is
 * passed. Editing Processed or Total Residual triggers valueUpdated, which derives My Residual and
 * the percentage. The Set button opens an account selector restricted by whatever setFilters
 * stored beforehand. Save validates and writes the record and only hides the dialog, so
 * getResidual still returns it, while Close nulls the field first, so afterwards getResidual
 * returns null.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.storeStats.Residual;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualAccount;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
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
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogResidualEdit extends SMoKEDialogWithEscape
		implements CallbackHBTextField, CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = 2197450525683181390L;

	/**
	 * The record being edited; load replaces null with a fresh Residual, and close resets it to
	 * null.
	 */
	private Residual residual = null;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblResidualPercentage = new HBLabel("");
	private HBTextField txtAccountType = new HBTextField(null, "Account Type",
			1, true, false, true);
	private HBTextField txtProcessor = new HBTextField(null, "Processor",
			1, true, false, true);
	private HBTextField txtStore = new HBTextField(null, "Store",
			1, true, false, true);
	private HBTextField txtTotalResidual = new HBTextField(null,
			"Residual", 3, true, false, true);
	private HBTextField txtMyResidual = new HBTextField(null,
			"My Residual", 3, true, false, true);
	private HBTextField txtProcessed = new HBTextField(null, "Processed",
			3, true, false, true);
	private PanelDateComponent dateStatement = new PanelDateComponent(
			"Date", null, true, true, false);

	/**
	 * Callback ids for the two input fields; valueUpdated ignores the id, so either field triggers
	 * the same recalculation.
	 */
	private static final int ID_FEES = 1;
	private static final int ID_REVENUE = 2;

	/**
	 * Create the dialog.
	 */
	public DialogResidualEdit(HBUser user, Residual residual) {
		// Components must exist before setupGUI wires them and before load writes values into
		// them, hence this order.
		super(user);
		this.residual = residual;
		buildGUI();
		setupGUI();
		load();
	}

	/**
	 * The percentage label shows the stored value here; it is only recomputed once an input field
	 * reports a change.
	 */
	private void load() {
		if (residual == null)
			residual = new Residual();
		txtProcessed.setObject(residual.getProcessed());
		txtTotalResidual.setObject(residual.getTotalResidual());
		txtMyResidual.setObject(residual.getMyResidual());
		loadResidualAccount();
		lblResidualPercentage.setObjectInLabel(residual.getPercentage(), true);
		// The date is set explicitly even when null, so the date component is cleared rather than
		// left with a previous value.
		if (residual.getDatetime() != null)
			dateStatement.setDate(residual.getDatetime());
		else
			dateStatement.setDate(null);
		
	}
	
	/**
	 * The processor and account type ids index the constant name arrays directly, so they must lie
	 * within those arrays' bounds. With no account, the three fields keep whatever text they had.
	 */
	private void loadResidualAccount(){
		ResidualAccount account = residual.getResidualAccount();
		if (account != null){
			txtStore.setObject(account.getStore());
			txtProcessor
					.setObject(CreditCardProcessingConstants.GATEWAYS[account
							.getProcessorId()]);
			txtAccountType
					.setObject(CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[account
							.getAccountTypeId()]);
		}
	}

	private void setupGUI() {
		txtTotalResidual.setCallback(ID_FEES, this);
		txtProcessed.setCallback(ID_REVENUE, this);

		// formatter 4 shows the value as a percentage
		lblResidualPercentage.setFormatter(4);

		txtStore.setEditable(false);
		txtProcessor.setEditable(false);
		txtAccountType.setEditable(false);
		// My Residual is read-only because valueUpdated computes it from Total Residual.
		txtMyResidual.setEditable(false);

		dateStatement.setCallback(this);
	}

	/**
	 * Any failed check, including a field that validateDouble rejects, shows the message and keeps
	 * the dialog open. The values are copied into the residual before the account check, so if
	 * that check fails the object in memory already holds the new values even though nothing was
	 * written.
	 */
	protected void save() {
		try {
			DateTime statementDate = dateStatement.getDateTime();
			if (statementDate == null)
				throw new ExceptionSaveProblem(
						"Must select a date for the statement.");
			// Because datesWereChanged moves every picked date to the last day of its month, a
			// date picked in the current month can land after now and be rejected here.
			if (statementDate.isAfter(new DateTime()))
				throw new ExceptionSaveProblem(
						"Statement Date is in the future");
			residual.setDatetime(statementDate);
			residual.setProcessed(txtProcessed.validateDouble());
			residual.setTotalResidual(txtTotalResidual.validateDouble());
			residual.setMyResidual(txtMyResidual.validateDouble());
			Double percentage = lblResidualPercentage
					.getObjectInLabelAsDouble();
			residual.setPercentage(percentage);
			
			if (residual.getAccountId() == null)
				throw new ExceptionSaveProblem("Must select a Store Credit Card Account");

			// After a successful write the dialog is hidden with setVisible instead of close, so
			// residual stays set for getResidual.
			residual.updateOrInsert(SmokeUtils.getDatabaseGlobal());

			setVisible(false);
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * The content panel uses a null layout, so each setBounds call fixes a component's pixel
	 * position. The input rows are stacked 50 pixels apart, from Store at y 85 to Residual % at y
	 * 385.
	 */
	private void buildGUI() {
		setTitle("Residual Editor");
		setBounds(100, 100, 710, 563);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		{
			// Despite the variable name, this button closes the dialog without saving.
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(25, 435, 243, 67);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					close();

				}
			});
			okButton.setActionCommand("OK");
		}

		HBLabel lblStatementFeeLabel = new HBLabel("Residual %:");
		lblStatementFeeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementFeeLabel.setBounds(15, 385, 119, 39);
		contentPanel.add(lblStatementFeeLabel);

		lblResidualPercentage.setHorizontalAlignment(SwingConstants.LEFT);
		lblResidualPercentage.setFontSize(32);
		lblResidualPercentage.setBounds(144, 385, 377, 39);
		contentPanel.add(lblResidualPercentage);

		txtTotalResidual.setHorizontalAlignment(SwingConstants.LEFT);
		
		txtTotalResidual.setBounds(144, 285, 377, 39);
		contentPanel.add(txtTotalResidual);

		HBLabel lblStatementFeesLabel = new HBLabel("Total Residual:");
		lblStatementFeesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementFeesLabel.setBounds(15, 285, 119, 39);
		contentPanel.add(lblStatementFeesLabel);

		HBLabel lblStatementRevenueLabel = new HBLabel("Processed:");
		lblStatementRevenueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementRevenueLabel.setBounds(15, 235, 119, 39);
		contentPanel.add(lblStatementRevenueLabel);
		
				txtProcessed.setHorizontalAlignment(SwingConstants.LEFT);
				txtProcessed.setBounds(144, 235, 377, 39);
				contentPanel.add(txtProcessed);
				dateStatement.setBounds(25, 25, 220, 55);
				contentPanel.add(dateStatement);
		
			{
				HBButton button = new HBButton("Save");
				button.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						save();
					}
				});
				button.setActionCommand("OK");
				button.setBounds(278, 435, 243, 67);
				contentPanel.add(button);
			}
			
			HBLabel lblStatementRevenueLabel_1 = new HBLabel("Store:");
			lblStatementRevenueLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
			lblStatementRevenueLabel_1.setBounds(25, 85, 109, 39);
			contentPanel.add(lblStatementRevenueLabel_1);
					
							txtStore.setHorizontalAlignment(SwingConstants.LEFT);
							txtStore.setBounds(144, 85, 377, 39);
							contentPanel.add(txtStore);
							
							HBLabel lblStatementRevenueLabel_1_1 = new HBLabel("Processor:");
							lblStatementRevenueLabel_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
							lblStatementRevenueLabel_1_1.setBounds(25, 135, 109, 39);
							contentPanel.add(lblStatementRevenueLabel_1_1);
							
									
											txtProcessor.setBounds(144, 135, 377, 39);
											contentPanel.add(txtProcessor);
											txtAccountType.setBounds(144, 185, 377, 39);
											
											contentPanel.add(txtAccountType);
											
											HBLabel lblStatementRevenueLabel_1_1_1 = new HBLabel(
													"Account Type:");
											lblStatementRevenueLabel_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
											lblStatementRevenueLabel_1_1_1.setBounds(25, 185, 109, 39);
											contentPanel.add(
													lblStatementRevenueLabel_1_1_1);
											
											// Opens the account selector through setStore.
											HBButton okButton_1 = new HBButton("Set");
											okButton_1.addActionListener(new ActionListener() {
												public void actionPerformed(ActionEvent e) {
													setStore();
												}
											});
											okButton_1.setActionCommand("OK");
											okButton_1.setBounds(531, 85, 139, 39);
											contentPanel.add(okButton_1);
											
											HBLabel lblStatementFeesLabel_1 = new HBLabel("My Residual:");
											lblStatementFeesLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
											lblStatementFeesLabel_1.setBounds(15, 335, 119, 39);
											contentPanel.add(lblStatementFeesLabel_1);
											
											
													txtMyResidual.setHorizontalAlignment(SwingConstants.LEFT);
													txtMyResidual.setBounds(144, 335, 377, 39);
													contentPanel.add(txtMyResidual);
	}
	
	/**
	 * These stay null unless setFilters is called, and they are passed unchanged to the account
	 * selector.
	 */
	private Integer processorFilter = null;
	private Integer accountTypeFilter = null;
	private ArrayList<Integer> storeIdFilter = null;
	
	/**
	 * Only affects later clicks on Set, so it must be called before the user picks an account.
	 */
	public void setFilters (Integer processorFilter, Integer accountTypeFilter, ArrayList<Integer> storeIdFilter){
		this.processorFilter = processorFilter;
		this.accountTypeFilter = accountTypeFilter;
		this.storeIdFilter = storeIdFilter;
	}
	
	/**
	 * The account is read as soon as setVisible returns. A null result, meaning nothing was
	 * picked, leaves the current account and its fields unchanged.
	 */
	protected void setStore() {
		DialogResidualAccountSelector d = new DialogResidualAccountSelector(user, true, processorFilter, accountTypeFilter, storeIdFilter);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ResidualAccount account = d.getResidualAccount();
		if (account != null) {
			residual.setResidualAccount(account);
			loadResidualAccount();
		}
	}

	public Residual getResidual() {
		return residual;
	}
	
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		try {
			Double processed = txtProcessed.validateDouble();
			Double totalResidual = txtTotalResidual.validateDouble();
			Double myResidual = Utils.round(totalResidual / 2);
			txtMyResidual.setObject(myResidual);
			
			Double residualPercentage = myResidual / processed;
			if (Utils.isValidDouble(residualPercentage))
				lblResidualPercentage.setObjectInLabel(residualPercentage, true);
			else	
				lblResidualPercentage.setObjectInLabel(0d, true);
		} catch (ExceptionSaveProblem e) {
			// If either field fails validation, the percentage is blanked, while My Residual keeps
			// its last computed value.
			lblResidualPercentage.setText("");
			lblResidualPercentage.setObjectInLabel(null, true);
		}
	}
	
	@Override
	protected void close() {
		// Cleared before closing so that getResidual returns null after Close.
		residual = null;
		super.close();
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Every picked date is snapped to the last day of its month; picking the 10th, for
		// example, stores that month's final day.
		newDateTime = Utils.getLastDayOfMonth(newDateTime, true);
		dateStatement.setDate(newDateTime);
	}

}
