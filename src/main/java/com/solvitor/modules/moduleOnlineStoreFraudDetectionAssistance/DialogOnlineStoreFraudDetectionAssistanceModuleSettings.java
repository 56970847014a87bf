/*
 * A settings dialog for the fraud detection checks: it shows each check whose index is not 0 in a
 * table, lets the user change the selected check's weight as a whole percentage, and keeps a label
 * with the total weight. Both the table and the total read the shared check list from
 * OnlineStoreFraudDetectionAssistanceModule, and each edit is written back to that list at once.
 * Save and Close go through updateWeights and close the dialog only when the total rounds to
 * exactly 1.0. The constructor must call buildGUI before setupGUI, because setupGUI fills the
 * table that buildGUI creates.
 */
package com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogOnlineStoreFraudDetectionAssistanceModuleSettings extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 7073729169595887172L;

	private static final String MESSAGE = "Sum of all the weights must be equal to 100%.";

	private HBPanel contentPane = new HBPanel(new Object());
	private HBTable tableAutomaticSyncSettings;

	private HBButton btnEditWeight = new HBButton("*");
	private HBLabel lblWeight = new HBLabel("");

	private HBButton btnSave = new HBButton("Save");

	/**
	 * Set after any accepted weight edit; a successful close() clears it, but save() closes
	 * through super.close() and leaves it set.
	 */
	private boolean modified = false;
	
	/**
	 * 
	 * Dialog for editing the weights of the fraud detection checks.
	 * 
	 */
	public DialogOnlineStoreFraudDetectionAssistanceModuleSettings(HBUser user) {
		super(user);

		buildGUI();
		setupGUI();

		try {
			// Fills the total label when the dialog opens; an off total only colours the label and
			// disables Save here.
			updateWeights(false);

		} catch (ExceptionSaveProblem e) {

		}
	}

	/**
	 * Sums the weights of every check with a nonzero index, the same filter setupGUI uses, so the
	 * total matches the table rows. For example, 0.25 + 0.25 + 0.5 gives "Total Weight" of 1.0,
	 * the default colour and Save enabled. 0.3 three times gives 0.9, which turns the label
	 * yellow, appends MESSAGE, disables Save and throws with the label text.
	 */
	private void updateWeights(boolean throwError) throws ExceptionSaveProblem {

		// Save is re-enabled first, so fixing an earlier bad total makes it usable again.
		btnSave.setEnabled(true);

		boolean error = false;
		double weight = 0.0;

		for (OnlineStoreFraudDetectionAssistanceCheck check : OnlineStoreFraudDetectionAssistanceModule.getChecks()) {
			if (check.getCheck() != 0) {
				weight += check.getWeight();
			}
		}

		// The displayed total is formatted before rounding, so the label shows the raw sum.
		String warning = "Total Weight = " + Constants.PERCENTAGE.format(weight);

		// Only the value rounded with Utils.round goes into the exact comparison with 1.00.
		weight = Utils.round(weight);

		if (weight != 1.00) {
			warning += "<br>" + MESSAGE;
			lblWeight.setFontColorToYellow();
			error = true;
		} else {
			lblWeight.setFontColorToDefault();
		}

		lblWeight.setText(true, warning);

		if (error) {
			btnSave.setEnabled(false);
			throw new ExceptionSaveProblem(lblWeight.getText());
		}
	}

	private void setupGUI() {
		double totalWeight = 0.0;
		// Clearing first lets this rebuild the table without duplicating rows.
		tableAutomaticSyncSettings.clear();
		for (OnlineStoreFraudDetectionAssistanceCheck check : OnlineStoreFraudDetectionAssistanceModule.getChecks()) {
			if (check.getCheck() != 0) {
				tableAutomaticSyncSettings.addRow(check);
				totalWeight += check.getWeight();
			}
		}

		LOGGER.info("TOTAL WEIGHT LOADED -> " + totalWeight);
	}

	private void buildGUI() {

		setTitle("Online Store Fraud Detection Assistance Module");
		setBounds(1, 1, 627, 603);

		setContentPane(contentPane);
		// A null layout means every component is placed by its own setBounds call.
		contentPane.setLayout(null);

		btnSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(424, 473, 163, 65);
		contentPane.add(btnSave);

		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(25, 24, 487, 438);
		contentPane.add(scrollPane_3);

		// Passing this as the callback routes the table's selection and click events to the
		// doSomethingWhen... methods below.
		tableAutomaticSyncSettings = new HBTable(OnlineStoreFraudDetectionAssistanceCheck.getMetaData(user, this, OnlineStoreFraudDetectionAssistanceCheck.MDI_BASIC));
		scrollPane_3.setViewportView(tableAutomaticSyncSettings);
		btnEditWeight.setVerticalAlignment(SwingConstants.BOTTOM);
		btnEditWeight.setBounds(522, 24, 65, 47);
		contentPane.add(btnEditWeight);
		btnEditWeight.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				editWeights();
			}
		});
		btnEditWeight.setFontSize(28);
		// Stays disabled until doSomethingWhenTableIsSelected sees a selected row.
		btnEditWeight.setEnabled(false);
		btnEditWeight.setBorderWidth(2);
		lblWeight.setBounds(25, 473, 216, 65);
		contentPane.add(lblWeight);
		
		HBButton btnSave_1 = new HBButton("Close");
		btnSave_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Goes through the overridden close(), so Close is also blocked while the total is
				// not 100%.
				close();
			}
		});
		btnSave_1.setEnabled(true);
		btnSave_1.setBounds(251, 473, 163, 65);
		contentPane.add(btnSave_1);
	}

	/**
	 * Reached from the edit button and from a double-click on a row.
	 */
	protected void editWeights() {
		HBObject hbo = tableAutomaticSyncSettings.getSelectedObject();

		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			OnlineStoreFraudDetectionAssistanceCheck check = (OnlineStoreFraudDetectionAssistanceCheck) hbo;

			// Turns the stored fraction into a whole percentage for the prompt; for example, 0.35
			// becomes 35.
			int currentValue = (int) Math.round(check.getWeight()*100);

			DialogIntegerInput weightInput = new DialogIntegerInput(user,
					"What is the new weight?",
					0,
					100,
					currentValue);
			weightInput.setLocationRelativeTo(this);
			weightInput.setVisible(true);

			// When this returns null, nothing below runs and the weight stays as it was.
			Integer newIntVal = weightInput.getInputtedInteger();

			if (newIntVal != null) {
				// Turns the entered percentage back into a fraction; for example, 35 becomes 0.35.
				double newValue = Utils.round((newIntVal/100.0));
				

				// The check object, its table row and the module's stored weight are all updated
				// before the total is checked again.
				check.setWeight(newValue);
				tableAutomaticSyncSettings.updateSelectedRow(check);
				modified = true;

				OnlineStoreFraudDetectionAssistanceModule.updateCheckWeight(check, newValue);

				try {
					// Only refreshes the label and Save; an off total does not undo the edit.
					updateWeights(true);
				} catch (ExceptionSaveProblem e) {

				}
			}
		}
	}

	/**
	 * Closes only when the total is valid; otherwise an error is shown and the dialog stays open.
	 */
	@Override
	protected void close() {
		try {
			updateWeights(true);
			modified = false;
			super.close();
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError("Must get total of weights to 100%");
		}
	}
	
	public boolean isModified() {
		return modified;
	}

	protected void save() {		
		try {
			updateWeights(true);
			// The new weights take effect only after a restart of every running instance.
			JOptionPane.showMessageDialog(this, "All " + SMoKEMetaData.getSystemName() + " instances running on this computer and others must be restarted to pickup this change.");
			super.close();
		} catch (ExceptionSaveProblem e) {

		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Acts only on events from tables built with MDI_BASIC metadata, which is this dialog's
		// table.
		if (table.getMetaDataIndex() == OnlineStoreFraudDetectionAssistanceCheck.MDI_BASIC) {
			btnEditWeight.setEnabled(selectedObject != null);
		}

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == OnlineStoreFraudDetectionAssistanceCheck.MDI_BASIC) {
			editWeights();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
