/*
 * Shows the sales taxes that may be compounded with a given tax and lets the user pick one. When
 * built with a user, it reloads tax metadata and lists each tax from the database that the given
 * tax accepts for compounding. Select, or a double-click, stores the highlighted tax and closes
 * the dialog, while Cancel closes without storing anything. Callers read the result from
 * getSelectedSalesTax after the dialog closes and get null when nothing was picked.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogSalesTaxSelector extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = -7741189038889212490L;

	/**
	 * Must be non-null whenever a user is given, because load calls isAvailableForCompounding on
	 * it for each candidate tax.
	 */
	private SalesTax salesTax = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JScrollPane spSalesTax = new JScrollPane();

	private HBTable tableSalesTax = null;
	private HBButton btnSave;

	public DialogSalesTaxSelector(HBUser user, SalesTax salesTax)
	{
		super(user);
		this.salesTax = salesTax;
		buildGUI();
		if(user != null)
		{
			buildTables();
			load();
		}
	}

	private void load()
	{
		SMoKEMetaData.reloadTaxes();
		// The table is cleared before refilling, so a repeated load does not stack rows.
		tableSalesTax.clear();
		LinkedHashMap<Integer, SalesTax> salesTaxes = SmokeUtils.getDB().salesTaxGet(true, null);
		for(SalesTax st : salesTaxes.values())
			if(salesTax.isAvailableForCompounding(st))
				tableSalesTax.addRow(st);
	}

	private void buildTables()
	{
		HBTableMetaData d = SalesTax.getMetaData(user, this, SalesTax.MDI_NAME_ONLY);
		tableSalesTax = new HBTable(d);
		spSalesTax.setViewportView(tableSalesTax);
	}

	private void buildGUI()
	{
		this.setTitle("Sales Tax Selector");
		setBounds(1, 1, 383, 374);
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		{
			btnSave = new HBButton("Select");
			btnSave.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					select();
				}
			});
			btnSave.setActionCommand("OK");
			btnSave.setBounds(190, 239, 156, 74);
			contentPanel.add(btnSave);
		}
		{
			HBButton okButton = new HBButton("Cancel");
			okButton.setBounds(21, 239, 159, 74);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					close();
				}
			});
			okButton.setActionCommand("OK");
			// Cancel is the default button, so pressing Enter closes the dialog without a
			// selection.
			getRootPane().setDefaultButton(okButton);
		}
		spSalesTax.setBounds(21, 55, 325, 173);
		contentPanel.add(spSalesTax);

		HBLabel lblNewLabel = new HBLabel("Sales Tax to Compound");
		lblNewLabel.setFontSize(30);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(21, 11, 325, 33);
		contentPanel.add(lblNewLabel);
	}

	/**
	 * Stays null until select finds a highlighted row. A Select with no row highlighted leaves it
	 * null and still closes the dialog.
	 */
	private SalesTax selection = null;

	public SalesTax getSelectedSalesTax()
	{
		return selection;
	}

	protected void select()
	{
		HBObject hbo = tableSalesTax.getSelectedObject();
		if(hbo != null)
			selection = (SalesTax)hbo;
		close();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// A double-click behaves exactly like the Select button.
		select();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable hbTable)
	{
	}
}
