/*
 * Shows a Swing dialog where the user picks whether net taxable sales reporting uses actual
 * collected tax or calculated tax, and saves that choice as a property. The constructor first
 * builds the fixed-position layout. Only when a user is given does it group the two radio buttons,
 * preselect the stored choice (actual when the property is missing) and attach the listener that
 * writes each change back. The other buttons open the simple transaction view for the current
 * month, an explanation text, or the tax rules.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTax;

import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;

public class DialogSalesTaxReportingSetupSimpleView extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -5842467995771565172L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblCopySalesTaxNote = new HBLabel();
	private HBRadioButton rdReportingActual = new HBRadioButton("Use Actual Collected Tax For Reporting");
	private HBRadioButton rdReportingCalculated = new HBRadioButton("Use Calculated Tax for Reporting");
	private HBButtonGroupForRadioButton groupReporting = new HBButtonGroupForRadioButton();

	public DialogSalesTaxReportingSetupSimpleView(HBUser user) {
		super(user);
		buildGUI();
		// With a null user the radio buttons stay ungrouped, unselected and without a listener, so
		// clicking them never changes the property.
		if (user != null)
			setupGUI();
	}

	private void setupGUI() {
		// This default is set before the stored value is applied below.
		rdReportingActual.setSelected(true);

		// button ids match BooleanUtils.toInteger: 1 = actual, 0 = calculated
		rdReportingCalculated.setId(0);
		rdReportingActual.setId(1);
		groupReporting.add(rdReportingActual);
		groupReporting.add(rdReportingCalculated);
		boolean useActual = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS");
		// The mapping works like this: a stored true gives 1, which selects the actual button, and
		// false gives 0, which selects the calculated button.
		int select = BooleanUtils.toInteger(useActual);
		groupReporting.setSelectedButtonId(select, true);
		// The listener is attached only after the initial selection, so loading the stored value
		// does not write it straight back.
		groupReporting.addActionListenerToAll(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				netTaxableSalesReportingChanged();
			}
		});
	}

	private void netTaxableSalesReportingChanged() {
		// Stores the selected button id, 1 for actual or 0 for calculated, using the same mapping
		// that setupGUI reads with BooleanUtils.toInteger.
		SMoKEProperties.setValue("PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS", groupReporting.getSelectedButtonId());
	}

	private void buildGUI() {
		
		// The content panel uses a null layout, so every child below needs explicit bounds inside
		// this 693 by 366 window.
		setBounds(1, 1, 693, 366);
		
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(374, 240, 278, 62);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					close();

				}

			});
			okButton.setActionCommand("OK");
		}

		lblCopySalesTaxNote.setBounds(15, 852, 617, 55);
		contentPanel.add(lblCopySalesTaxNote);
		lblCopySalesTaxNote.setVerticalAlignment(SwingConstants.BOTTOM);
		lblCopySalesTaxNote.setHorizontalAlignment(SwingConstants.CENTER);
		lblCopySalesTaxNote.setFontSize(15);

		// This titled panel also uses a null layout, so the radio buttons and buttons added to it
		// are placed relative to the panel, not the dialog.
		HBPanel panelSalesTaxCollected_1_1 = new HBPanel("Net Taxable Sales Reporting", true, true);
		panelSalesTaxCollected_1_1.setLayout(null);
		panelSalesTaxCollected_1_1.setBounds(25, 26, 627, 203);
		contentPanel.add(panelSalesTaxCollected_1_1);
		rdReportingActual.setBounds(21, 20, 291, 23);
		panelSalesTaxCollected_1_1.add(rdReportingActual);
		rdReportingCalculated.setBounds(21, 44, 265, 23);
		panelSalesTaxCollected_1_1.add(rdReportingCalculated);
		
		// The button is created with the text "Close", but its visible text is replaced a few
		// lines below.
		HBButton btnViewSimpleView = new HBButton("Close");
		btnViewSimpleView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSimpleView();
			}
		});
		btnViewSimpleView.setText("View Simple View");
		btnViewSimpleView.setActionCommand("OK");
		btnViewSimpleView.setBounds(367, 20, 239, 35);
		panelSalesTaxCollected_1_1.add(btnViewSimpleView);
		
				// Opens a read-only text dialog that explains the difference between the two
				// reporting options.
				HBButton btnViewSimpleView_1 = new HBButton("What is ACTUAL COLLECTED vs CALCULATED?");
				btnViewSimpleView_1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showExplanantion();
					}
				});
				btnViewSimpleView_1.setBounds(21, 67, 585, 49);
				panelSalesTaxCollected_1_1.add(btnViewSimpleView_1);
				
						// The leading html tag lets the long note wrap within the label's
						// 585-pixel width instead of running off on one line.
						HBLabel lblCashDepositsNote_1 = new HBLabel(
								"<html>NOTE: Any user that is NOT an Admin User will see the Simple View for Sales Tax. Your selection of ACTUAL COLLECTED vs CALCULATED Net Taxable Numbers are the numbers displayed in the Simple View.");
				
						lblCashDepositsNote_1.setVerticalAlignment(SwingConstants.TOP);
						lblCashDepositsNote_1.setHorizontalAlignment(SwingConstants.LEFT);
						lblCashDepositsNote_1.setFontSize(18);
						lblCashDepositsNote_1.setFontColor(new Color(229, 218, 61));
						lblCashDepositsNote_1.setBounds(21, 123, 585, 69);
						panelSalesTaxCollected_1_1.add(lblCashDepositsNote_1);
		
		HBButton button_1 = new HBButton("View<br>Tax Rules");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewTaxRules();
			}
		});
		button_1.setBounds(28, 240, 329, 62);
		contentPanel.add(button_1);

	}
	protected void viewTaxRules() {
		SalesTax.viewTaxRules(user);

	}
	protected void showExplanantion() {
		// The explanation text comes from SalesTax, and the dialog is centred over this one before
		// it is shown.
		DialogTextInput d2 = new DialogTextInput(user, "Sales Tax - ACTUAL COLLECTED TAX versus CALCULATED TAX Explanation", "Sales Tax<br>ACTUAL COLLECTED TAX versus CALCULATED TAX Explanation", SalesTax.getExplanationActualCollectedTaxVersusCalculatedTax(), false, false, false, null);
		d2.setLocationRelativeTo(this);
		d2.setVisible(true);
	}
	private void viewSimpleView () {
		// The simple view always opens on the current month, whichever option is selected.
		DialogTransactionLineItemsSimple d = new DialogTransactionLineItemsSimple(user, Month.getCurrentMonth());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


}
