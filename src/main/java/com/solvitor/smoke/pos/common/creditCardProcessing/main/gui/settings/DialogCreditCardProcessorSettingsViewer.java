/*
 * Lists the credit card accounts of one account type in a table and lets the user pick one, add
 * one or edit one. The constructor builds the components, checks the active-only filter and sets
 * the title, then calls load, which fills the table from the database and restores a highlighted
 * row. Add and Edit open DialogCreditCardProcessorSettingsEditor and put its result into the
 * table; double-clicking a row also edits. Select stores the chosen active account for
 * getCreditCardAccount and Cancel clears it, so callers read null unless a selection succeeded.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCreditCardProcessorSettingsViewer extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 2881904879459114217L;

	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Result read by getCreditCardAccount; set only by select and reset to null by close.
	 */
	private CreditCardAccount cca = null;

	/**
	 * Used as an index into the account type names for the title and as the filter for the
	 * database query, so it must be a valid, non-null index.
	 */
	private Integer creditCardAccountType = null;

	private HBCheckBox chckbxOnlyShowActive = new HBCheckBox("Only Show Active");
	private HBTable table;
	private HBButton btnDeviceEdit = new HBButton("*");
	private HBButton btnDeviceAdd = new HBButton("+");
	private HBLabel lblTitle = new HBLabel("Credit Card Accounts ");

	/**
	 * Create the dialog.
	 */
	public DialogCreditCardProcessorSettingsViewer(HBUser user, Integer creditCardAccountType, Integer ccaIdToHighlight)
	{
		super(user);
		this.creditCardAccountType = creditCardAccountType;

		// buildGUI must run first because load fills the table it creates; setupGUI runs before
		// load so the first query already sees the active-only box checked.
		buildGUI();
		setupGUI();
		load(ccaIdToHighlight);
	}

	private void setupGUI()
	{
		chckbxOnlyShowActive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Passing null makes load keep the row selected now, so toggling the filter keeps
				// the user's place when that account is still listed.
				load(null);
			}
		});
		chckbxOnlyShowActive.setSelected(true);

		this.setTitle("Credit Card Account Selector");
		this.lblTitle.setText(CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[creditCardAccountType] + " - Credit Card Accounts");
	}

	private void buildGUI()
	{
		this.setTitle("Credit Card Account Selector");
		this.setBounds(1, 1, 1086, 658);
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 101, 950, 422);
		contentPanel.add(scrollPane);

		this.table = new HBTable(CreditCardAccount.getMetaData(user, this, CreditCardAccount.MDI_BASIC));
		scrollPane.setViewportView(this.table);

		this.btnDeviceAdd.setBounds(982, 101, 71, 71);
		contentPanel.add(this.btnDeviceAdd);
		this.btnDeviceAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				creditCardDeviceNew();
			}
		});
		this.btnDeviceAdd.setFontSize(40);
		this.btnDeviceAdd.setBorderWidth(2);

		this.btnDeviceEdit.setBounds(982, 179, 71, 71);
		contentPanel.add(this.btnDeviceEdit);
		this.btnDeviceEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				creditCardDeviceEdit();
			}
		});
		this.btnDeviceEdit.setFontSize(50);
		this.btnDeviceEdit.setBorderWidth(2);
		this.chckbxOnlyShowActive.setBounds(22, 72, 143, 22);
		contentPanel.add(this.chckbxOnlyShowActive);

		HBButton btnSelect = new HBButton("Select");
		btnSelect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				select();
			}
		});
		btnSelect.setFontSize(40);
		btnSelect.setBorderWidth(2);
		btnSelect.setBounds(805, 534, 248, 71);
		contentPanel.add(btnSelect);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				close();
			}
		});
		btnCancel.setFontSize(40);
		btnCancel.setBorderWidth(2);
		btnCancel.setBounds(547, 534, 248, 71);
		contentPanel.add(btnCancel);

		this.lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblTitle.setFontSize(50);
		this.lblTitle.setBounds(25, 22, 947, 54);
		contentPanel.add(this.lblTitle);

	}

	protected void creditCardDeviceEdit()
	{
		// This local shadows the field, so editing never changes the account that Select returns.
		CreditCardAccount cca = this.getSelectedCreditCardAccount();
		if (cca == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			DialogCreditCardProcessorSettingsEditor d = new DialogCreditCardProcessorSettingsEditor(user, cca);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The editor's result is read once setVisible returns; null leaves the row as it was,
			// otherwise the selected row is replaced with the edited account.
			cca = d.getCreditCardAccount();
			if (cca != null) table.updateSelectedRow(cca);
		}
	}

	protected void creditCardDeviceNew()
	{
		Integer gatewayId = null;
		// Only results 0, 1 and 2 end the loop; closing the option dialog returns -1, so the
		// question repeats until a gateway is picked.
		while (gatewayId == null)
		{
			/*
			 * Ask user which gateway they are using
			 */
			int rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), "Which gateway are you using?", "Gateway?", -1, JOptionPane.INFORMATION_MESSAGE, null, CreditCardProcessingConstants.GATEWAYS, CreditCardProcessingConstants.GATEWAYS[0]);
			if (rc == 0)
				gatewayId = 0;
			else
				if (rc == 1)
					gatewayId = 1;
				else
					if (rc == 2) gatewayId = 2;
		}

		// A null from createNew skips the editor entirely, and a null from the editor adds no row.
		CreditCardAccount ccaNew = CreditCardAccount.createNew(this.creditCardAccountType, gatewayId);
		if (ccaNew != null)
		{
			DialogCreditCardProcessorSettingsEditor d = new DialogCreditCardProcessorSettingsEditor(user, ccaNew);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ccaNew = d.getCreditCardAccount();
			if (ccaNew != null) table.addRow(ccaNew);
		}
	}

	public void load(Integer ccaIdToHighlight)
	{
		// The checkbox decides whether inactive accounts are fetched; the map's insertion order
		// becomes the row order below.
		LinkedHashMap<Integer, CreditCardAccount> ccas = SmokeUtils.getDB().creditCardAccountGetAll(null, this.creditCardAccountType, chckbxOnlyShowActive.isSelected());

		// The current selection must be read before table.clear() removes it; an id passed in by
		// the caller takes precedence.
		if (ccaIdToHighlight == null)
		{
			CreditCardAccount cca = this.getSelectedCreditCardAccount();
			if (cca != null) ccaIdToHighlight = cca.getId();
		}

		Integer indexToSelect = null;
		int i = 0;
		this.table.clear();
		// i is the row index of each added account. With accounts 5, 8 and 12 and a highlight of
		// 8, indexToSelect becomes 1; if the id is absent it stays null and null is passed to
		// selectRow.
		for (CreditCardAccount cca : ccas.values())
		{
			this.table.addRow(cca);
			if ((ccaIdToHighlight != null) && (cca.getId().equals(ccaIdToHighlight))) indexToSelect = i;
			i++;
		}
		Utils.selectRow(this.table, indexToSelect);
	}

	private CreditCardAccount getSelectedCreditCardAccount()
	{
		CreditCardAccount selected = null;
		HBObject hbo = this.table.getSelectedObject();
		// Rows come from load, creditCardDeviceNew and creditCardDeviceEdit, each of which adds
		// CreditCardAccount objects, so the cast matches them.
		if (hbo != null) selected = (CreditCardAccount) hbo;
		return selected;
	}

	protected void select()
	{
		try
		{
			// Both checks throw ExceptionSaveProblem so one catch shows either message and keeps
			// the dialog open; the field keeps the rejected account until Cancel resets it.
			this.cca = getSelectedCreditCardAccount();
			if (this.cca == null)
			{
				throw new ExceptionSaveProblem("Must select a Credit Card Account.");
			}
			else
				if (!this.cca.isActive()) throw new ExceptionSaveProblem("Credit Card Account must be active to be selected.");

			// Calling super.close() skips the override below, which would null the account just
			// chosen.
			super.close();

		}
		catch (ExceptionSaveProblem e)
		{
			Utils.showMessageError(e);
		}
	}

	@Override
	protected void close()
	{
		// Clearing first makes Cancel, and any other call to close, report no selection to the
		// caller.
		this.cca = null;
		super.close();
	}

	public CreditCardAccount getCreditCardAccount()
	{
		return this.cca;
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
		// Edits the table's current selection rather than selectedObject, and shows "Must select a
		// row." when nothing is selected.
		this.creditCardDeviceEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

}
