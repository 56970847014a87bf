/*
 * Collects a bulk discount for a purchase order: whether it applies to the selected rows or to the
 * whole order, whether it is a percentage or a dollar amount split across items, and the amount
 * itself. Every radio change and every edit of the amount field re-runs validation against a
 * maximum that depends on the chosen mode, which keeps amount current. OK closes only when the
 * amount passes a visible check, while Cancel clears amount to null through close. The caller
 * reads getAmount and the four apply getters after the dialog closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

public class DialogInventoryPurchaseOrderEditorDiscounter extends SMoKEDialogWithEscape implements CallbackHBTextField{

	private static final long serialVersionUID = 3560834339022546413L;
	/**
	 * Callback id for the amount field, matched in valueUpdated.
	 */
	private static final int TXT_AMOUNT = "TXT_AMOUNT".hashCode();
	private HBPanel contentPane = new HBPanel(new Object());
	private HBRadioButton rdXSelectedItems = new HBRadioButton("X Selected Items");
	private HBRadioButton rdEntirePurchaseOrder = new HBRadioButton("Entire Purchase Order");
	private HBRadioButton rdbtnDollarAmountSplit = new HBRadioButton("Dollar amount split equally across items");
	private HBRadioButton rdbtnPercentage = new HBRadioButton("Percentage");
	private HBLabel lblDollar = new HBLabel("Apply discount as a");
	private HBLabel lblPercentage = new HBLabel("Apply discount as a");
	private HBLabel lblDiscountAmount = new HBLabel("");
	private HBTextField txtAmount = new HBTextField("Amount",0.00,1.00,true, false, true);
	/**
	 * Dollar-mode maxima: the selected rows' total and the whole order's total, as passed by the
	 * caller.
	 */
	private double selectedTotal = 0;
	private double poTotal = 0.0;
	/**
	 * Null until a validation succeeds and again after close(); in percentage mode it holds a
	 * fraction, not the typed number.
	 */
	private Double amount = null;
	
	public DialogInventoryPurchaseOrderEditorDiscounter(HBUser user, int rowCount, double selectedTotal, double poTotal) {
		super(user);
		setTitle("Bulk Discount Tool");
		this.poTotal = poTotal;
		this.selectedTotal = selectedTotal;
		setBounds(10, 10, 375, 422);
		getContentPane().setLayout(new BorderLayout());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBLabel lblApplyDiscountTo = new HBLabel("Apply discount to");
		lblApplyDiscountTo.setBounds(24, 17, 299, 20);
		contentPane.add(lblApplyDiscountTo);
		
		rdXSelectedItems.setBounds(34, 45, 185, 23);
		contentPane.add(rdXSelectedItems);
		
		rdEntirePurchaseOrder.setBounds(34, 71, 185, 23);
		contentPane.add(rdEntirePurchaseOrder);
		
		rdbtnPercentage.setBounds(34, 135, 185, 23);
		contentPane.add(rdbtnPercentage);
		
		rdbtnDollarAmountSplit.setBounds(34, 161, 305, 23);
		contentPane.add(rdbtnDollarAmountSplit);
		
		HBLabel lblApplyDiscountAs = new HBLabel("Apply discount as a");
		lblApplyDiscountAs.setBounds(24, 107, 299, 20);
		contentPane.add(lblApplyDiscountAs);
		
		txtAmount.setCallback(TXT_AMOUNT, this);
		txtAmount.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtAmount.setBounds(67, 215, 171, 59);
		contentPane.add(txtAmount);
		
		lblDiscountAmount.setBounds(24, 191, 299, 20);
		contentPane.add(lblDiscountAmount);
		
		lblDollar.setFont(new Font("Consolas", Font.PLAIN, 40));
		lblDollar.setText("$");
		lblDollar.setBounds(34, 213, 31, 59);
		contentPane.add(lblDollar);
		
		lblPercentage.setText("%");
		lblPercentage.setFont(new Font("Consolas", Font.PLAIN, 40));
		lblPercentage.setBounds(248, 215, 39, 59);
		contentPane.add(lblPercentage);
		
		ButtonGroup entryGroup = new ButtonGroup();
		entryGroup.add(rdEntirePurchaseOrder);
		entryGroup.add(rdXSelectedItems);
		
		ButtonGroup discountTypeGroup = new ButtonGroup();
		discountTypeGroup.add(rdbtnPercentage);
		discountTypeGroup.add(rdbtnDollarAmountSplit);
		
		rdEntirePurchaseOrder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateLabels(false);
			}
		});

		rdXSelectedItems.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateLabels(false);
			}
		});
		
		

		rdbtnPercentage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateLabels(false);
			}
		});

		rdbtnDollarAmountSplit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateLabels(false);
			}
		});
		
		rdbtnPercentage.setSelected(true);
		rdXSelectedItems.setSelected(true);
		// The caption shows the caller's row count, e.g. 4 gives "4 Selected Items".
		rdXSelectedItems.setText(rowCount  + " Selected Items");
		
		Utils.highlightContentsWhenGainingFocusListener(txtAmount);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(29, 285, 150, 75);
		contentPane.add(btnCancel);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okClicked();
			}
		});
		btnOk.setBounds(188, 285, 150, 75);
		contentPane.add(btnOk);
		// With no rows selected, the scope defaults to the entire order instead of zero items.
		if(rowCount == 0) {
			rdEntirePurchaseOrder.setSelected(true);
		}
		// The initial pass sets symbol visibility and the maximum caption without showing a
		// message.
		updateLabels(false);
		txtAmount.setForeground(Color.BLACK);
		txtAmount.setBackground(Color.WHITE);
		Utils.setFocusForWindowOnOpen(this,txtAmount);
		txtAmount.requestFocus();
	}

	@Override
    protected void close(){
    	amount = null;
    	super.close();
    }
	/**
	 * Validates with a message box. On failure the dialog stays open; on success super.close()
	 * bypasses the override, so amount is kept.
	 */
	protected void okClicked(){
		if(validateAmount(true)){
			super.close();
		}
	}

	
	public Double getAmount() {
		return amount;
	}
	
	public boolean applyAsPercentage() {
			return rdbtnPercentage.isSelected();
	}

	public boolean applyAsDollar() {
		return rdbtnDollarAmountSplit.isSelected();
	}

	public boolean applyToEntirePO() {
		return rdEntirePurchaseOrder.isSelected();
	}

	public boolean applyToSelectedItems() {
		return rdXSelectedItems.isSelected();
	}
	
	/**
	 * Shows % or $ beside the field for the chosen type and rewrites the caption with the current
	 * maximum. Percentage mode passes max/100 to the percentage formatter, so the cap of 100 is
	 * formatted from 1.0; dollar mode formats the total as currency.
	 */
	protected void updateLabels(boolean showMessageBox) {
		lblPercentage.setVisible(rdbtnPercentage.isSelected());
		lblDollar.setVisible(rdbtnDollarAmountSplit.isSelected());
		double max = getMax();
		String maxString = "Discount amount:  (Max value=";
		if(rdbtnPercentage.isSelected()) {
			maxString += Constants.PERCENTAGE.format(max/100.0) + ")";
		}else {
			maxString += Constants.CURRENCY.format(max) + ")";
		}
		lblDiscountAmount.setText(maxString);
		validateAmount(showMessageBox);
	}

	/**
	 * Applies the current maximum to the field, then validates. A rejected value raises
	 * ExceptionSaveProblem and returns false, leaving amount at its previous value because the
	 * assignment never runs.
	 */
	private boolean validateAmount(boolean showMessageBox) {
		double max = getMax();
		try {
			txtAmount.setMaxDouble(max);
			txtAmount.setShowMessageBox(showMessageBox);
			amount = txtAmount.validateDouble();
			// Percentage input becomes a fraction rounded by Utils.round to 6 places, e.g. 12.5
			// becomes 0.125.
			if(applyAsPercentage()) {
				//decimal
				amount = Utils.round((amount/100.0),6);
			}
			return true;
		} catch (ExceptionSaveProblem e) {
			return false;
		}
	}

	/**
	 * Percentage mode caps at 100. Dollar mode caps at the order total or the selected total,
	 * depending on scope; e.g. a selected total of 250.00 allows at most 250.00.
	 */
	private double getMax() {
		double max = 0;
		if(rdbtnDollarAmountSplit.isSelected()) {
			if(rdEntirePurchaseOrder.isSelected()) {
				max = poTotal; 
			}else if(rdXSelectedItems.isSelected()){
				max = selectedTotal;
			}
		}else {
			max = 100.00;
		}
		return max;
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		// Each accepted edit of the amount field re-validates silently, so getAmount reflects the
		// latest valid entry.
		if(id == TXT_AMOUNT) {
			validateAmount(false);
		}
	}
}
