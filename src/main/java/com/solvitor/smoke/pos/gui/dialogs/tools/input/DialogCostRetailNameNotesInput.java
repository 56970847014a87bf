/*
 * Collects retail, cost, a name extension and notes for a named item. The constructor keeps the
 * given item name and lays out the fields. setupGUI runs only when a user is supplied: it titles
 * the dialog with that name, pre-fills retail, and registers this dialog as the retail field's
 * callback, so each valid retail entry rewrites the cost field through valueUpdated. OK runs
 * complete, which reads all four fields, appends any extension to the name and hides the dialog so
 * the getters can be read. Cancel runs close, which nulls every result.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogCostRetailNameNotesInput extends SMoKEDialogWithEscape
		implements CallbackHBTextField {

	private static final long serialVersionUID = 3567334654251600354L;
	private final HBPanel contentPanel = new HBPanel(new Object());

	private HBButton btnOk = new HBButton("OK");
	private HBButton btnCancel = new HBButton("Cancel");

	private HBTextField txtRetail = new HBTextField("Item Retail", 3, true, true);
	private HBTextField txtCost = new HBTextField("Item Cost", 3, true, true);
	private HBTextField txtItemName = new HBTextField("Item Name", 1, true, false);
	private HBTextField txtItemNotes = new HBTextField("Item Notes", 1, true, false);

	/**
	 * These hold the results read by the getters; complete fills them and close clears them.
	 */
	private Double itemCost = null;
	private Double retail = null;
	/**
	 * Starts as the item name passed in; complete appends any name extension to it.
	 */
	private String name = null;
	private String notes = null;
	private final HBLabel lblTitle = new HBLabel("Provide information for this item");
	private final HBLabel lblCost = new HBLabel("Cost");
	private final HBLabel lblNameExtension = new HBLabel(true, true, "Name<br>Extension");
	private final HBLabel lblNotes = new HBLabel("Notes");
	private final HBLabel lblItemRetail = new HBLabel("Retail");

	/**
	 * Create the dialog.
	 */
	public DialogCostRetailNameNotesInput(HBUser user, String itemName, Double defaultRetail) {
		super(user);
		name = itemName;
		buildGUI();
		// Without a user, the title, default retail, cost callback, default button and initial
		// focus are all left unset.
		if (user != null) {
			setupGUI(defaultRetail);
		}
	}

	private void setupGUI(Double defaultRetail) {
		lblTitle.setText(null, "Provide information for the '" + name + "' item");
		// Only the retail field gets this callback. Edits to cost do not feed back, so a
		// hand-entered cost survives until retail changes again.
		txtRetail.setCallback(this);
		txtRetail.setObject(defaultRetail);
		Utils.setDefaultButton(btnOk);
		Utils.setFocusForWindowOnOpen(this, txtRetail);
	}

	private void buildGUI() {
		setBounds(1, 1, 1010, 441);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnOk.setFont(HBLNFSettings.FONT_24);
		btnOk.setBounds(849, 300, 120, 73);
		contentPanel.add(btnOk);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					complete();
				} catch (ExceptionSaveProblem e1) {
					JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e1.getMessage());
				}
			}
		});
		btnOk.setActionCommand("OK");

		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(HBLNFSettings.FONT_24);
		btnCancel.setBounds(719, 300, 120, 73);
		contentPanel.add(btnCancel);
		btnCancel.setActionCommand("Cancel");

		txtCost.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtCost.setBounds(113, 126, 146, 47);
		contentPanel.add(txtCost);

		txtRetail.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtRetail.setBounds(113, 68, 146, 47);
		contentPanel.add(txtRetail);

		txtItemName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtItemName.setBounds(113, 184, 856, 47);
		contentPanel.add(txtItemName);

		txtItemNotes.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtItemNotes.setBounds(113, 242, 856, 47);
		contentPanel.add(txtItemNotes);

		txtCost.setMinDouble(-1E06);
		txtCost.setMaxDouble(1E06);

		txtRetail.setMinDouble(-1E06);
		txtRetail.setMaxDouble(1E06);

		txtItemName.setRequiredLengthAsString(4);

		lblTitle.setFontSize(30);
		lblTitle.setBounds(24, 11, 945, 52);
		contentPanel.add(lblTitle);

		lblCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCost.setFontSize(30);
		lblCost.setBounds(28, 132, 75, 34);
		contentPanel.add(lblCost);

		lblNameExtension.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameExtension.setFontSize(20);
		lblNameExtension.setBounds(10, 184, 93, 53);
		contentPanel.add(lblNameExtension);

		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setFontSize(30);
		lblNotes.setBounds(10, 248, 93, 34);
		contentPanel.add(lblNotes);

		lblItemRetail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemRetail.setFontSize(30);
		lblItemRetail.setBounds(28, 74, 75, 34);
		contentPanel.add(lblItemRetail);

		HBLabel lblNewLabel = new HBLabel(true, "NOTE: Cost is defaulted to be half of what the retail value that is provided. If you know the actual cost, feel free to provide it. ");
		lblNewLabel.setFontSize(20);
		lblNewLabel.setFontColorToYellow();
		lblNewLabel.setBounds(269, 126, 569, 47);
		contentPanel.add(lblNewLabel);
	}

	@Override
	protected void close() {
		itemCost = null;
		retail = null;
		// name is nulled too, so after a cancel getName returns null rather than the original item
		// name.
		name = null;
		notes = null;
		super.close();
	}

	protected void complete() throws ExceptionSaveProblem {
		itemCost = txtCost.validateDouble();
		retail = txtRetail.validateDouble();

		String nameExtension = txtItemName.validateString();

		// Example: item name Widget with extension Blue gives Widget - Blue; a null or empty
		// extension leaves the name unchanged.
		if (nameExtension != null && nameExtension.length() > 0) {
			name += " - " + nameExtension;
		}
		notes = txtItemNotes.validateString();
		// The dialog is hidden rather than closed, so the results stay available to the caller.
		setVisible(false);
	}

	public Double getCostForItem() {
		return itemCost;
	}

	public Double getRetail() {
		return retail;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getNotes() {
		return notes;
	}

	// Default the cost to half of a valid retail value
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (inputValid) {
			// The cast relies on the retail field reporting Double values. id is not checked
			// because only txtRetail uses this callback.
			Double retail = (Double) newValue;
			// Example: a retail of 10.0 gives a cost of 5.0, which then passes through Utils.round
			// before being written to the cost field. Invalid input leaves the cost field as it
			// was.
			Double cost = retail / 2d;
			cost = Utils.round(cost);
			txtCost.setObject(cost);
		}
	}

}
