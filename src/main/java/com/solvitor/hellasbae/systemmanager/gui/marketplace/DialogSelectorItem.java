/*
 * Lets the user pick an invoice item from a searchable table, then asks in follow-up input dialogs
 * for any missing cost or retail price and offers to change the description. The constructor
 * builds the widgets and then fills the table. Each value the search field reports through its
 * callback reruns the query with the field's text. Choosing a row, by the Select button or a
 * double click, runs select, which stores the row in item and hides the dialog. The caller reads
 * the choice from getItem once the dialog is no longer shown.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogSelectorItem extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField
{
	private static final long serialVersionUID = 821883268181877482L;

	private InvoiceItem item = null;

	/**
	 * Callback id that lets valueUpdated recognise events from the search field; only its equality
	 * with the id given to setCallback matters.
	 */
	private static final int SEARCH_TEXTBOX = "SEARCH_TEXTBOX".hashCode();

	/**
	 * Database access fetched once when the dialog is built and reused by every reload.
	 */
	private DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();

	private HBPanel contentPane;
	private HBTable tableItems;
	private HBButton btnSelect = new HBButton("Select");
	private HBTextField textField;

	public DialogSelectorItem(HBUser user)
	{
		super(user);

		// buildGUI must run before load, because load reads tableItems and textField, which only
		// buildGUI creates.
		buildGUI();

		setupGUI();

		load();
	}

	private void setupGUI()
	{

	}

	private void buildGUI()
	{
		setTitle("Available Items");

		setBounds(0, 0, 630, 837);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(22, 735, 285, 50);
		contentPane.add(btnCancel);

		btnCancel.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 52, 580, 672);
		contentPane.add(scrollPane);

		// Columns come from the basic item metadata, and this dialog is passed as the table
		// callback so that double clicks reach doSomethingWhenTableIsDoubleClicked.
		tableItems = new HBTable(InvoiceItem.getMetaData(user, this, InvoiceItem.MDI_BASIC));
		scrollPane.setViewportView(tableItems);

		btnSelect.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				select();
			}
		});
		btnSelect.setBounds(317, 735, 285, 50);
		contentPane.add(btnSelect);

		HBLabel lblSearch = new HBLabel("Search:");
		lblSearch.setBounds(22, 11, 109, 20);
		contentPane.add(lblSearch);

		// The field neither requires a value nor shows or throws errors, so an empty or partial
		// search still reaches valueUpdated under SEARCH_TEXTBOX and reloads the table.
		textField = new HBTextField(1, true);
		textField.setRequireValue(false);
		textField.setShowMessageBox(false);
		textField.setThrowError(false);
		textField.setCallback(SEARCH_TEXTBOX, this);
		textField.setBounds(136, 11, 466, 30);
		contentPane.add(textField);
		textField.setColumns(10);

		Utils.setDefaultButton(btnSelect);
	}

	/**
	 * item is assigned before any prompt, so it is returned even when a prompt yields nothing; the
	 * misc values are applied only when cost and retail are both known and the description is
	 * non-empty. Example: the stored cost is 4.0, retail is null, and the retail prompt returns
	 * null, so setMiscValues is skipped but getItem still gives the row.
	 */
	protected void select()
	{
		HBObject hbo = tableItems.getSelectedObject();

		if (hbo != null)
		{
			item = (InvoiceItem) hbo;

			Double cost = item.getCostPerItem();
			Double retail = item.getPricePerItem();
			String description = item.getCustomerDescription();

			if (cost == null)
			{
				// The prompt starts empty and accepts values from -1E06 to 1E06; a null result is
				// treated as no answer.
				DialogDoubleInput dCost = new DialogDoubleInput(user, "How much is the cost?", null, Double.valueOf(-1E06), Double.valueOf(1E06));
				dCost.setLocationRelativeTo(this);
				dCost.setVisible(true);

				cost = dCost.getInputtedDouble();
			}

			// Without a cost, retail and description are not asked for, and the check below then
			// skips the update.
			if (cost == null)
			{
				// no update
			} else
			{
				if (retail == null)
				{
					DialogDoubleInput dRetail = new DialogDoubleInput(user, "How much is the retail?", null, Double.valueOf(-1E06), Double.valueOf(1E06));
					dRetail.setLocationRelativeTo(this);
					dRetail.setVisible(true);

					retail = dRetail.getInputtedDouble();
				}

				// The description is offered for editing even when cost and retail were already
				// set; answering no keeps the current text.
				if (Utils.getUserResponseYesTrueOrNoFalse(this, "Update Description?", "Do you want to adjust the description?<br><br>Current: " + description))
				{
					DialogTextInput dDesc = new DialogTextInput(user, "Description", "What is this for?", description, true);
					dDesc.setLocationRelativeTo(this);
					dDesc.setVisible(true);

					description = dDesc.getText();
				}
			}

			if (cost != null && retail != null && description != null && description.length() > 0)
			{
				item.setMiscValues(cost, retail, description);
			}

			// The dialog is only hidden, and item keeps the chosen row for getItem.
			this.setVisible(false);
		} else
		{
			JOptionPane.showMessageDialog(this, "Must select an item.");
		}
	}

	/**
	 * Rebuilds the table from the database using the search field's text, then selects the first
	 * row so a row is highlighted without a click. A query failure is only printed, and the table
	 * stays cleared.
	 */
	private void load()
	{
		try
		{
			tableItems.clear();

			for (InvoiceItem ili : dbSM.invoiceItemGet(textField.validateString(), null))
				tableItems.addRow(ili);

			tableItems.selectFirstRow();
		} catch (ExceptionSaveProblem e)
		{
			e.printStackTrace();
		}
	}

	public InvoiceItem getItem()
	{
		return item;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	/**
	 * A double click acts the same as the Select button.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		select();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}

	/**
	 * Only events from the search field cause a reload; newValue and inputValid are ignored, and
	 * load reads the text from the field again.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid)
	{
		if (id == SEARCH_TEXTBOX)
		{
			load();
		}
	}
}
