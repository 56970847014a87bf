/*
 * Shows, for one credit card account and one sales day, how the POS transactions compare with the
 * processor's batch, in three tables. The first table lists every entry the comparison task
 * returns, the second lists POS transactions missing from the batch, and the third lists processor
 * transactions missing from the POS. The constructor lays out the components with buildGUI and
 * then, only for a non-null user, sets the date and runs load. load runs the comparison task
 * behind a progress dialog, refills all three tables, and sets each panel's title and its red or
 * green colour. The date buttons, the date panel callback and a status change in the detail dialog
 * all call load again.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardTransactionCompareObject;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogCreditCardPaymentCompareToolDeclines extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange
{
	private static final long serialVersionUID = 5213990310679815555L;
	
	/**
	 * Stays null when the constructor gets a null user, and load dereferences it, so load must
	 * only run once a user was given.
	 */
	private CreditCardAccount creditCardAccount = null;
	/**
	 * Static and rewritten by every constructor that gets a non-null user. pTransactionsBoth reads
	 * it in its field initializer, before the constructor body runs, so only load's retitle is
	 * sure to show the current system name.
	 */
	private static String LABEL_TEXT = "Transactions in POS and Processor Batch";
	
	private HBPanel contentPane;
	private HBTable tableTransactionsInBoth;
	private HBTable tableTransactionsMissingInHB;
	private HBTable tableTransactionsMissingInBatch;
	
	private HBButton btnViewDetails = new HBButton("View<br>Transaction<br>Details");
	private JScrollPane spBoth = new JScrollPane();
	
	/**
	 * The placeholder text is replaced by the account in load.
	 */
	private HBLabel lblCreditCardAccount = new HBLabel("sample titley");
	
	private HBPanel pTransactionsBoth = new HBPanel(LABEL_TEXT); 
	private HBPanel pMissingInSolvitorBAE = new HBPanel("Processor Batch Transactions Missing in POS");
	private HBPanel pMissingInBatch = new HBPanel("POS Transactions Missing in Processor Batch");

	/**
	 * Starts with no date; the constructor sets the reporting day before the first load reads it.
	 */
	private PanelDateComponent datePanel = new PanelDateComponent("", (DateTime) null, true, true, false);
	/**
	 * The previous and next buttons shift the date by one day and are shown only to dev users.
	 */
	private HBButton btnPrevious = new HBButton("<", 2, false, false);
	private HBButton btnNext = new HBButton(">", 2, false, false);

	/**
	 * With a null user, only the layout is built: no account lookup, red panel colours, date,
	 * callback or load.
	 */
	public DialogCreditCardPaymentCompareToolDeclines(HBUser user, Integer creditCardAccountId)
	{
		super(user);
		
		if(user!=null)
		{
			LABEL_TEXT = "Transactions in "+SMoKEMetaData.getSystemName()+" and Processor Batch";
			this.creditCardAccount = Processor.getCreditCardAccountById(creditCardAccountId);
		}		
		
		// Must come before load, because buildGUI creates the three tables that load clears and
		// fills.
		buildGUI();
		
		if(user!=null)
		{
			setupGUI();
			
			// The date is set before the callback is registered, so a notification from this
			// setDate cannot trigger a second load.
			datePanel.setDate(SmokeUtils.getDayForReporting());
			datePanel.setCallback(this);
			boolean dev = SystemAccess.userIsDev(user);
			datePanel.setVisible(dev);
			btnPrevious.setVisible(dev);
			btnNext.setVisible(dev);
			
			// Null means there is no transaction to reselect, so the first row of the both table
			// gets selected.
			load(null);
		}
	}
	
	private void setupGUI()
	{
		pMissingInSolvitorBAE.setColorToRed(true);
		pMissingInBatch.setColorToRed(true);
	}

	/**
	 * hbTransactionIdToSelect is a POS transaction id whose row in the both table is reselected
	 * after the reload; null selects the first row.
	 */
	private void load(Integer hbTransactionIdToSelect)
	{
		// Clears every table first so rows from a previous date or load are not mixed with the new
		// results.
		tableTransactionsInBoth.clear();
		tableTransactionsMissingInBatch.clear();
		tableTransactionsMissingInHB.clear();
		
		lblCreditCardAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreditCardAccount.setObjectInLabel(creditCardAccount, true);
		DateTime dayOfSales = datePanel.getDateTime(); 
		
		LOGGER.info("LOADING -> "+dayOfSales);
		// The task results are read right after setVisible(true) returns, so this order expects
		// the progress dialog to have finished the task by then.
		TaskGettingBuildingComparisonOfCreditCardTransactionToBatch task = new TaskGettingBuildingComparisonOfCreditCardTransactionToBatch(creditCardAccount.getId(),dayOfSales);
		DialogProgressBar pbd2 = new DialogProgressBar(user, task);
		pbd2.setLocationRelativeTo(this);
		pbd2.setVisible(true);
		
		String title = "Credit Card Payment Validation Tool | BATCHES:";
		// With no batch totals the title simply ends at "BATCHES:".
		if(task.getBatchTotals()!=null)		
			title+= task.getBatchTotals().getAllBatchKeysAsString();
		this.setTitle(title);
		
		
		// index follows the iteration order of task.getTransactions().values(), the same order the
		// rows are added in, so it equals the row position. For example, a match on the third
		// value selects row 2.
		int index = 0;
		Integer indexToSelect = null;
		double totalBoth = 0;
		double totalMissingInBatch = 0;
		double totalMissingInHB = 0;
		
		for(CreditCardTransactionCompareObject cct : task.getTransactions().values())
		{
			tableTransactionsInBoth.addRow(cct);
			// Sums the POS-side amount of each row, not the processor amount.
			totalBoth+=cct.getHbAmountTotal();
		
			// If several entries share the id, the last one wins.
			if(hbTransactionIdToSelect!=null&&cct.getHbTransactionId().equals(hbTransactionIdToSelect))
			{
				indexToSelect = index;
			}
			
			index++;
		}

		if(indexToSelect!=null)
		{
			Utils.selectRow(tableTransactionsInBoth,indexToSelect);
		}
		else
		{
			tableTransactionsInBoth.selectFirstRow();
		}
		
		// For example, 12 rows and 2 unmatched give "... | 12 Transactions | 2 Transactions with
		// Discrepancies | " followed by the POS total in Constants.CURRENCY format.
		pTransactionsBoth.setTitle(LABEL_TEXT+" | "+tableTransactionsInBoth.getRowCount() +" Transactions | "+task.getUnmatchedTransactionCount()+" Transactions with Discrepancies | "+Constants.CURRENCY.format(totalBoth));
		
		
		// Any discrepancy turns the panel red; zero turns it green.
		if(task.getUnmatchedTransactionCount()>0)
		{
			pTransactionsBoth.setColorToRed(true);
		}
		else
		{
			pTransactionsBoth.setColorToGreen(true);
		}
		
		
		// These rows exist only on the POS side, so their total uses the POS amount.
		for(CreditCardTransactionCompareObject cct : task.getTransactionsMissingInBatch(true).values())
		{
			tableTransactionsMissingInBatch.addRow(cct);
			totalMissingInBatch+=cct.getHbAmountTotal();
		}

		// Processor-only entries come as CCPCreditCardTransactionObject and are wrapped so they
		// fit a compare-object table. The total uses the processor amount, since there is no POS
		// side.
		for(CCPCreditCardTransactionObject cct : task.getTransactionsMissingInSolvitorBAE().values())
		{
			CreditCardTransactionCompareObject cctco = new CreditCardTransactionCompareObject(cct);
			tableTransactionsMissingInHB.addRow(cctco);
			totalMissingInHB+=cctco.getProcessorAmountTotal();
		}

		LOGGER.info("tableTransactionsInBoth.getRowCount()="+tableTransactionsInBoth.getRowCount());
		LOGGER.info("tableTransactionsMissingInBatch.getRowCount()="+tableTransactionsMissingInBatch.getRowCount());
		LOGGER.info("tableTransactionsMissingInHB.getRowCount()="+tableTransactionsMissingInHB.getRowCount());
		
		pMissingInSolvitorBAE.setTitle(tableTransactionsMissingInHB.getRowCount()+" Processor Transactions Missing in "+SMoKEMetaData.getSystemName()+" | "+Constants.CURRENCY.format(totalMissingInHB));
		pMissingInBatch.setTitle(tableTransactionsMissingInBatch.getRowCount()+" "+SMoKEMetaData.getSystemName()+" Transactions Missing in Processor Batch | "+Constants.CURRENCY.format(totalMissingInBatch));
		
		// Each of the two missing panels goes red when it has any row and green when it is empty.
		if(tableTransactionsMissingInHB.getRowCount()>0)
		{
			pMissingInSolvitorBAE.setColorToRed(true);
		}
		else
		{
			pMissingInSolvitorBAE.setColorToGreen(true);
		}

		if(tableTransactionsMissingInBatch.getRowCount()>0)
		{
			pMissingInBatch.setColorToRed(true);
		}
		else
		{
			pMissingInBatch.setColorToGreen(true);
		}
	}
	
	/**
	 * Uses a null layout with fixed pixel bounds for a 1900 by 1000 window, so moving a component
	 * means editing its setBounds numbers. The missing-in-batch panel sits at y 522, above the
	 * missing-in-POS panel at y 724.
	 */
	private void buildGUI()
	{
		this.setTitle("Credit Card Declines");
		setBounds(1, 1, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		pTransactionsBoth.setBounds(24, 58, 1845, 460);
		contentPane.add(pTransactionsBoth);
		pTransactionsBoth.setLayout(null);
		
		// Transactions in HB and Batch
		tableTransactionsInBoth = new HBTable(CreditCardTransactionCompareObject.getMetaData(user, this, CreditCardTransactionCompareObject.MDI_BASIC_BOTH));
		spBoth.setBounds(20, 28, 1663, 413);
		pTransactionsBoth.add(spBoth);
		spBoth.setViewportView(tableTransactionsInBoth);
		
		btnViewDetails.setBounds(1693, 28, 129, 79);
		pTransactionsBoth.add(btnViewDetails);
		btnViewDetails.setFontSize(14);
		btnViewDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPayment(tableTransactionsInBoth);
			}
		});
		
		// Date Navigation
		btnPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				adjustDate(-1);
			}
		});
		
		btnPrevious.setBounds(251, 11, 46, 44);
		contentPane.add(btnPrevious);
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				adjustDate(1);
			}
		});
		btnNext.setBounds(304, 10, 46, 46);
		contentPane.add(btnNext);
		datePanel.setBounds(24, 11, 221, 61);
		contentPane.add(datePanel);
		
		
		// Close button
		btnClose.setBounds(24, 923, 1845, 37);
		contentPane.add(btnClose);
		lblCreditCardAccount.setFontSize(30);
		lblCreditCardAccount.setBounds(344, 11, 1291, 36);
		contentPane.add(lblCreditCardAccount);

		// Transactions missing in HB
		pMissingInSolvitorBAE.setLayout(null);
		pMissingInSolvitorBAE.setBounds(554, 724, 1315, 196);
		contentPane.add(pMissingInSolvitorBAE);
		
		JScrollPane spBoth_1 = new JScrollPane();
		spBoth_1.setBounds(20, 28, 1131, 150);
		pMissingInSolvitorBAE.add(spBoth_1);
		tableTransactionsMissingInHB = new HBTable(CreditCardTransactionCompareObject.getMetaData(user, this, CreditCardTransactionCompareObject.MDI_BASIC_MISSING_IN_SOLVITOR_BAE));
		spBoth_1.setViewportView(tableTransactionsMissingInHB);
		
		HBButton btnViewBatchTransaction = new HBButton("View<br>Transaction<br>Details");
		btnViewBatchTransaction.setBounds(1161, 28, 129, 70);
		pMissingInSolvitorBAE.add(btnViewBatchTransaction);
		btnViewBatchTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPayment(tableTransactionsMissingInHB);
			}
		});
		btnViewBatchTransaction.setFontSize(14);
		
		// This copy button exists only on the missing-in-POS panel, and it copies the processor
		// transaction key of the selected row.
		HBButton btnViewDetails_2_1 = new HBButton("Copy<br>Transaction<br>Key");
		btnViewDetails_2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyTransactionKey(tableTransactionsMissingInHB);
			}
		});
		btnViewDetails_2_1.setFontSize(14);
		btnViewDetails_2_1.setBounds(1161, 109, 129, 69);
		pMissingInSolvitorBAE.add(btnViewDetails_2_1);
		
		// Transactions missing in Batch
		pMissingInBatch.setLayout(null);
		pMissingInBatch.setBounds(554, 522, 1315, 196);
		contentPane.add(pMissingInBatch);
		
		JScrollPane spBoth_1_1 = new JScrollPane();
		spBoth_1_1.setBounds(20, 28, 1131, 150);
		pMissingInBatch.add(spBoth_1_1);
		tableTransactionsMissingInBatch = new HBTable(CreditCardTransactionCompareObject.getMetaData(user, this, CreditCardTransactionCompareObject.MDI_BASIC_MISSING_IN_BATCH));
		spBoth_1_1.setViewportView(tableTransactionsMissingInBatch);
		
		HBButton btnViewDetails_1 = new HBButton("View<br>Transaction<br>Details");
		btnViewDetails_1.setBounds(1161, 28, 129, 79);
		pMissingInBatch.add(btnViewDetails_1);
		btnViewDetails_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPayment(tableTransactionsMissingInBatch);
			}
		});
		btnViewDetails_1.setFontSize(14);
	}
	

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent listSelectionEvent, HBObject selectedObject, HBObject selectedObjectCell){}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObjectClickedOn){}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObjectDoubleClickedOn)
	{
		// A table whose metadata index equals CCPBatchStatus.MDI_BASIC ignores double clicks; any
		// other table opens the details of its selected row.
		if(table.getMetaDataIndex()!=CCPBatchStatus.MDI_BASIC)
			viewPayment(table);
	}
	
	private void copyTransactionKey(HBTable table)
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo!=null)
		{	
			// The cast holds for the tables in this dialog, because load adds only
			// CreditCardTransactionCompareObject rows.
			CreditCardTransactionCompareObject cctco = (CreditCardTransactionCompareObject) hbo;
			Utils.putStringOnClipboard(cctco.getProcessorTranKey());			
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * Opens the detail dialog for the selected row and checks didStatusChange right after
	 * setVisible returns. On a change, it reloads with the same POS transaction id so the both
	 * table reselects that row, then recurses on the given table. This repeats until a viewing
	 * ends without a status change.
	 */
	private void viewPayment(HBTable table)
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo!=null)
		{	
			CreditCardTransactionCompareObject cctco = (CreditCardTransactionCompareObject) hbo;
			DialogCreditCardPaymentCompareToolForTransaction d = new DialogCreditCardPaymentCompareToolForTransaction(user, cctco);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			if(d.didStatusChange())
			{
				load(cctco.getHbTransactionId());
				viewPayment(table);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * A negative amount subtracts its absolute value in days and any other value adds it; zero
	 * leaves the date unchanged but still reloads. For example, -1 from the 10th gives the 9th.
	 */
	protected void adjustDate(int amount)
	{
		DateTime date = datePanel.getDateTime();
		if(amount<0)
		{
			date = date.minusDays(Math.abs(amount));
		}
		else
		{
			date = date.plusDays(amount);
		}
		
		datePanel.setDate(date);
		
		load(null);
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table){}

	@Override
	public void datesWereChanged(int id, DateTime newDate)
	{
		load(null);
	}
}
