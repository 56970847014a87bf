/*
 * Shows a small form for a consumable item's name, desired quantity and unit type, prefilled from
 * an existing item when one is given. OK validates the three fields and, only if all pass, builds
 * a new ConsumableNonInventoryItem from them and hides the dialog. Cancel just hides it. The
 * caller reads the result through getItem once the dialog is hidden, so cancelling returns
 * whatever item was passed in, including null.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.ConsumableNonInventoryItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogConsumablesAddNewItem extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -6709344881803063269L;
	private JPanel contentPane;
	private HBTextField txtName;
    private HBTextField txtUnitType;
    private HBTextField txtQuantityDesired;
    /**
     * Starts as the item passed to the constructor and is replaced only by a successful OK; it is
     * never edited in place.
     */
    private ConsumableNonInventoryItem consumableItem = null;

	/**
	 * Create the dialog.
	 */
	public DialogConsumablesAddNewItem(HBUser user, ConsumableNonInventoryItem consumableItem) {
		super(user);
		this.consumableItem = consumableItem;
		setTitle("Item");
		setBounds(100, 100, 360, 238);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(37, 103, 142, 75);
		contentPane.add(btnCancel);
		
		txtName = new HBTextField("Name", 1, true);
		txtName.setRequireValue(true);
		txtName.setShowMessageBox(false);
		txtName.setBounds(75, 13, 256, 22);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		JLabel lblItem = new JLabel("Item:");
		lblItem.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItem.setBounds(7, 16, 56, 16);
		contentPane.add(lblItem);
		
		JLabel lblQuantity = new JLabel("Quantity:");
		lblQuantity.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQuantity.setBounds(7, 45, 56, 16);
		contentPane.add(lblQuantity);
		
		JLabel lblNewLabel = new JLabel("Unit Type:");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(7, 74, 59, 16);
		contentPane.add(lblNewLabel);
		
		txtUnitType = new HBTextField("Unit Type", 1, true);
		txtUnitType.setRequireValue(true);
		txtUnitType.setShowMessageBox(false);
		txtUnitType.setColumns(10);
		txtUnitType.setBounds(75, 71, 116, 22);
		contentPane.add(txtUnitType);
		
		// The quantity must be present and not below 0. With the message box turned off on each
		// field, createItem shows the thrown exception's message itself.
		txtQuantityDesired = new HBTextField("Quantity Desired", 3, true);
		txtQuantityDesired.setMinDouble(0d);
		txtQuantityDesired.setShowMessageBox(false);
		txtQuantityDesired.setRequireValue(true);
		txtQuantityDesired.setColumns(10);
		txtQuantityDesired.setBounds(75, 42, 45, 22);
		contentPane.add(txtQuantityDesired);
		
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				createItem();
			}
		});
		btnOk.setBounds(189, 103, 142, 75);
		contentPane.add(btnOk);
		
		// Runs after all three fields exist, since loadItem writes into each of them.
		loadItem();
	}
	
	/**
	 * Validates quantity, then name, then unit type. The first one that throws
	 * ExceptionSaveProblem stops the rest, its message is shown, and the dialog stays open with
	 * consumableItem unchanged. Only when all three pass is a fresh item built, so editing an item
	 * also returns a new object.
	 */
	protected void createItem() {
		try {
			Double q = txtQuantityDesired.validateDouble();
			String name = txtName.validateString();
			String unitType = this.txtUnitType.validateString();
			consumableItem = new ConsumableNonInventoryItem(name, q, unitType);
			this.close();
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	private void loadItem() {
		if(null != consumableItem) {
			this.txtName.setText(consumableItem.getName());
			this.txtQuantityDesired.setText(String.valueOf(consumableItem.getQuantityDesired()));
			this.txtUnitType.setText(consumableItem.getUnitType());
		}
	}
	public ConsumableNonInventoryItem getItem() {
		return consumableItem;
	}
	@Override
	protected void close() {
		setVisible(false);
	}
    
}
