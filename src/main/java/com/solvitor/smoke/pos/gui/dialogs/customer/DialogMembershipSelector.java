/*
 * Lets the user pick one active account level from a combo box. Levels whose IDs the caller lists
 * are left out, and ID 1 is left out as well. OK stores the chosen level and hides the dialog, and
 * Cancel clears it and hides the dialog. The caller reads the result afterwards through
 * getSelectedDiscountLevel, where null means no level was confirmed.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class DialogMembershipSelector extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -6642842890308742453L;
	/**
	 * Stays null unless OK is pressed while an item is selected.
	 */
	private AccountLevel selectedDiscountLevel = null;

	private HBPanel contentPane;
	private HBComboBox<AccountLevel> cbo = new HBComboBox<AccountLevel>("Discount Level");
	private HBButton btnNewButton;
	private HBLabel lblNewLabel;

	public DialogMembershipSelector(final HBUser user, final LinkedList<Integer> discountLevelsToNotAdd)
	{
		super(user);

		buildGUI();
		// With a null user the combo is never filled, so OK can only show the must-select message.
		// ID 1 is added to the caller's own list, so the caller sees that entry after
		// construction.
		if (user != null) {
			discountLevelsToNotAdd.add(1);
			setupGUI(discountLevelsToNotAdd);
		}
	}

	private void setupGUI(final LinkedList<Integer> discountLevelsToNotAdd)
	{
		for (final AccountLevel m : AccountLevels.getActiveAccountLevels().values()) {
			LOGGER.info("Loading " + m.getName() + " -> " + m.getId());
			// A null exclusion list adds every active level.
			if (discountLevelsToNotAdd != null) {
				if (!discountLevelsToNotAdd.contains(m.getId())) {
					this.cbo.addItem(m);
				}
			} else {
				this.cbo.addItem(m);
			}
		}
	}

	private void buildGUI()
	{
		setTitle("Select a Discount Level");
		setBounds(100, 100, 755, 214);
		this.contentPane = new HBPanel(new Object());
		setContentPane(this.contentPane);
		this.contentPane.setLayout(null);

		this.btnNewButton = new HBButton("OK");
		this.btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		this.btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		this.btnNewButton.setBounds(489, 110, 242, 54);
		this.contentPane.add(this.btnNewButton);
		this.cbo.setFont(new Font("Tahoma", Font.PLAIN, 30));
		this.cbo.setBounds(20, 45, 711, 54);
		this.contentPane.add(this.cbo);

		final HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnCancel.setBounds(237, 110, 242, 54);
		this.contentPane.add(btnCancel);

		this.lblNewLabel = new HBLabel("Select an Access Level?");
		this.lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		this.lblNewLabel.setBounds(20, 11, 711, 34);
		this.contentPane.add(this.lblNewLabel);
	}

	/**
	 * The reset stops a level confirmed during an earlier showing from being returned after a
	 * cancel.
	 */
	protected void cancel()
	{
		this.selectedDiscountLevel = null;
		setVisible(false);
	}

	protected void ok()
	{
		// An index below 0 means the combo is empty or nothing is selected.
		if (this.cbo.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "Must select a membership.");
		} else {
			this.selectedDiscountLevel = this.cbo.getSelectedObject();
			setVisible(false);
		}
	}

	public AccountLevel getSelectedDiscountLevel()
	{
		return this.selectedDiscountLevel;
	}
}
