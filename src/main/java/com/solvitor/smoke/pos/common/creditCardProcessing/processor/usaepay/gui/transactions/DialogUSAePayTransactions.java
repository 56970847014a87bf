/*
 * Shows the card transaction history of one customer, either a wholesale account or a retail
 * account, on a credit card account chosen from a combo box. The constructor lays out absolutely
 * positioned components, fills the combo box, then loads the table. Each load clears the table and
 * looks up the customer's link record for the chosen account in the database. It then asks
 * Processor for that customer's history and adds one row per transaction. Selection changes in the
 * combo box run load again, and the table callbacks do nothing, so rows are for display only.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.transactions;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogUSAePayTransactions extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 1852943172201296167L;

	private static final Logger LOGGER = LogManager.getLogger();

	private HBTable table;

	/**
	 * When both accounts are given, load uses this one and ignores hbAccount; when neither is
	 * given, load finds no customer type and leaves the table empty.
	 */
	private WholesaleAccount wholesaleAccount = null;
	private HBAccount hbAccount = null;

	/**
	 * After each successful history fetch, load replaces its text with the transaction count, for
	 * example "12 Transactions".
	 */
	private HBLabel lblTransactions = new HBLabel("Transactions");

	private JComboBox<CreditCardAccount> cboCreditCardAccounts = new JComboBox<>();

	public DialogUSAePayTransactions(HBUser user, WholesaleAccount wholesaleAccount, HBAccount hbAccount)
	{
		super(user);

		this.wholesaleAccount = wholesaleAccount;
		this.hbAccount = hbAccount;

		// Order matters: buildGUI creates the table that load clears, and setupGUI fills the combo
		// box that load reads the account from.
		buildGUI();
		setupGUI();
		load();
	}

	private void setupGUI()
	{
		// Credit Card Accounts
		LinkedHashMap<Integer, CreditCardAccount> creditCardAccounts = Processor.getCreditCardAccounts();
		cboCreditCardAccounts.removeAllItems();
		int i = 0;
		// The loop keeps overwriting this, so the last card-not-present account wins: with
		// accounts A (present), B (not present), C (not present) it ends at 2, and with none it
		// stays 0.
		int indexToSelect = 0;
		for (CreditCardAccount cca : creditCardAccounts.values())
		{
			cboCreditCardAccounts.addItem(cca);
			if (cca.isCardNotPresentAccount())
			{
				indexToSelect = i;
			}
			i++;
		}
		// The listener is registered before the initial selection is set below, so setting that
		// selection can already run load once before the constructor's own call.
		cboCreditCardAccounts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				load();
			}
		});
		// Skipped when the map is empty, since index 0 is then out of range.
		if (cboCreditCardAccounts.getItemCount() > 0)
		{
			cboCreditCardAccounts.setSelectedIndex(indexToSelect);
		}
	}

	private void load()
	{
		table.clear();

		try
		{
			LOGGER.info("Retrieving customer payments...");

			// Customer type: 1 = wholesale account, 0 = retail account
			Integer customerType = null;
			Integer solvitorBAEId = null;
			Integer creditCardAccountId = null;
			if (this.wholesaleAccount != null)
			{
				customerType = 1;
				solvitorBAEId = this.wholesaleAccount.getId();
			}
			else if (this.hbAccount != null)
			{
				customerType = 0;
				solvitorBAEId = this.hbAccount.getId();
			}

			// With an empty combo box the selected index is -1, getItemAt returns null, and no
			// account id is set.
			CreditCardAccount cca = cboCreditCardAccounts.getItemAt(cboCreditCardAccounts.getSelectedIndex());
			if (cca != null)
			{
				creditCardAccountId = cca.getId();
			}

			// Without both a customer type and an account id the lookup is skipped and the table
			// stays cleared.
			if (customerType != null && creditCardAccountId != null)
			{
				CreditCardAccountCustomer ccac = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(customerType, solvitorBAEId, null, creditCardAccountId);
				if (ccac != null)
				{
					// The history is requested with the account id stored on the link record, not
					// the one read from the combo box.
					LinkedList<CCPCreditCardTransactionObject> cctos = Processor.customerHistoryGet(ccac.getCreditCardAccountId(), ccac);
					LOGGER.info("Customer " + ccac.getCreditCardCustomerKey() + " has " + cctos.size() + " payments");
					lblTransactions.setText(cctos.size() + " Transactions");
					for (CCPCreditCardTransactionObject ccto : cctos)
					{
						table.addRow(ccto);
					}
				}
			}

		}
		catch (Exception e)
		{
			// Any failure in the lookup or fetch is only shown as a message box, and rows already
			// added stay in the table.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	private void buildGUI()
	{
		this.setTitle("USA ePay Transactions");
		this.setBounds(100, 100, 1435, 791);

		HBPanel contentPanel = new HBPanel(new Object());
		// A null layout means every component below is placed by its setBounds values, and the
		// dialog size is fixed at 1435 by 791.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(23, 678, 1382, 60);
		contentPanel.add(btnClose);

		lblTransactions.setFontSize(15);
		lblTransactions.setBounds(23, 127, 306, 16);
		contentPanel.add(lblTransactions);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(23, 146, 1382, 521);
		contentPanel.add(scrollPane);

		// The metadata is given this dialog, which lets the table report selections and clicks to
		// the empty callback methods below.
		table = new HBTable(CCPCreditCardTransactionObject.getMetaData(this.user, this, CCPCreditCardTransactionObject.MDI_BASIC));
		scrollPane.setViewportView(table);

		HBLabel lblCreditCardAccount = new HBLabel("Credit Card Account");
		lblCreditCardAccount.setHorizontalAlignment(SwingConstants.LEFT);
		lblCreditCardAccount.setForeground(Color.WHITE);
		lblCreditCardAccount.setFontSize(20);
		lblCreditCardAccount.setBounds(23, 11, 600, 37);
		contentPanel.add(lblCreditCardAccount);

		cboCreditCardAccounts.setBounds(23, 43, 624, 65);
		contentPanel.add(cboCreditCardAccounts);
	}

	/**
	 * Left empty, so selecting a row has no effect.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	/**
	 * Also empty, so a completed drag and drop changes nothing here.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

}
