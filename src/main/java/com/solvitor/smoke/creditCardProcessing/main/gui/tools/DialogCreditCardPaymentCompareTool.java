/*
 * Compares, for one credit card account and one day of sales, the transactions recorded in the
 * system against the processor's batches, and shows them in three transaction tables plus a table
 * of batches. The constructor builds the widgets, sets the date and calls load. load clears every
 * table, runs a comparison task under a progress dialog, then fills the tables, totals, titles and
 * red or green panel colors from the task's results. Table callbacks send batch-table selections
 * to loadBatch and transaction-table double clicks to viewPayment, which reloads after an unvoid.
 * The date buttons and the date panel callback all end in load(null).
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.tools;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardTransactionCompareObject;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements the table and date callbacks so the tables and datePanel can call back into this
 * dialog; the callback methods tell the tables apart by table.getId().
 */
public class DialogCreditCardPaymentCompareTool extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = 4573691227561655301L;

	/**
	 * Resolved once in the constructor and never replaced; load calls getId on it, so the id given
	 * to the constructor must resolve to an account.
	 */
	private CreditCardAccount creditCardAccount = null;

	/**
	 * Base title of the matched-transactions panel; load appends the row count, discrepancy count
	 * and total to it on every reload.
	 */
	private static final String LABEL_TEXT = "Transactions in " + SMoKEMetaData.getSystemName() + " and Processor Batch";

	private HBPanel contentPane;

	/**
	 * All four tables are created in buildGUI, so buildGUI must run before setupGUI or load
	 * touches them.
	 */
	private HBTable tableTransactionsInBoth;
	private HBTable tableTransactionsMissingInHB;
	private HBTable tableTransactionsMissingInBatch;
	private HBTable tableBatches;
	
	private HBButton btnViewDetails = new HBButton("View<br>Transaction<br>Details");
	private JScrollPane spBoth = new JScrollPane();
	
	private HBLabel lblCreditCardAccount = new HBLabel("sample titley");
	
	private HBPanel pTransactionsBoth = new HBPanel(LABEL_TEXT);
	
	/**
	 * This starting title is replaced in load by the count and total of processor transactions
	 * that are absent from the system.
	 */
	private HBPanel pMissingInSolvitorBAE = new HBPanel("Transactions in " + SMoKEMetaData.getSystemName() + " and Processor Batch");
	private HBPanel pMissingInBatch = new HBPanel(SMoKEMetaData.getSystemName() + "  Transactions Missing in Processor Batch");

	private HBLabel lblStatus = new HBLabel("");
	private HBLabel lblOpened = new HBLabel("");
	private HBLabel lblScheduled = new HBLabel("");
	private HBLabel lblTransactionCount = new HBLabel("");
	private HBLabel lblTransactionTotal = new HBLabel("");
	/**
	 * Created with no date; the constructor sets the reporting day before the first load, because
	 * load and adjustDate both read getDateTime.
	 */
	private PanelDateComponent datePanel = new PanelDateComponent("", (DateTime) null, true, true, false);
	
	/**
	 * The previous and next buttons are shown only to developer users, like the date panel.
	 */
	private HBButton btnPrevious = new HBButton("<", SwingConstants.LEFT, false, false);
	private HBButton btnNext = new HBButton(">", SwingConstants.LEFT, false, false);
	
	/**
	 * Standalone launcher: opens the dialog for the card-present account as a user taken from
	 * SystemAccess.
	 */
	public static void main(String... args){
		
		Processor.getCardPresentAccount();
		HBUser u = SystemAccess.getKosta();
		DialogCreditCardPaymentCompareTool d = new DialogCreditCardPaymentCompareTool(u, Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
		d.setVisible(true);
	}


	/**
	 * Order matters: buildGUI creates the tables and panels that setupGUI and load use, and the
	 * date must be set before load reads it.
	 */
	public DialogCreditCardPaymentCompareTool(HBUser user, Integer creditCardAccountId) {
		super(user);
		
		this.creditCardAccount = Processor.getCreditCardAccountById(creditCardAccountId);

		buildGUI();
		setupGUI();
		
		datePanel.setDate(SmokeUtils.getDayForReporting());
		datePanel.setCallback(this);

		// Only developers may move to other days; everyone else sees only the reporting day chosen
		// above.
		boolean dev = SystemAccess.userIsDev(user);
		datePanel.setVisible(dev);
		btnPrevious.setVisible(dev);
		btnNext.setVisible(dev);
		
		load(null);
	}

	/**
	 * Starts both discrepancy panels red; load then recolors each one from its row count.
	 */
	private void setupGUI() {
		pMissingInSolvitorBAE.setColorToRed(true);
		pMissingInBatch.setColorToRed(true);		
	}
	

	/**
	 * hbTransactionIdToSelect picks the matched-table row to select after the reload; null or an
	 * id that is not found selects the first row instead.
	 */
	private void load(Integer hbTransactionIdToSelect) {
		// Every table is cleared first, so a reload replaces rows rather than appending
		// duplicates.
		tableTransactionsInBoth.clear();
		tableTransactionsMissingInBatch.clear();
		tableTransactionsMissingInHB.clear();
		
		tableBatches.clear();
		
		lblCreditCardAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreditCardAccount.setObjectInLabel(creditCardAccount, true);
		DateTime dayOfSales = datePanel.getDateTime();

		LOGGER.info("LOADING -> "+dayOfSales);

		// A new task is built on every load for the account id and the day currently shown in
		// datePanel.
		TaskGettingBuildingComparisonOfCreditCardTransactionToBatch task = new TaskGettingBuildingComparisonOfCreditCardTransactionToBatch(creditCardAccount.getId(), dayOfSales);

		// The task's results are read as soon as setVisible returns on the progress dialog.
		DialogProgressBar pbd2 = new DialogProgressBar(user, task);
		pbd2.setLocationRelativeTo(this);
		pbd2.setVisible(true);

		// When the task gives no batch totals, the title ends with "BATCHES:" and nothing after
		// it.
		String title = "Credit Card Payment Validation Tool | BATCHES:";
		if(task.getBatchTotals() != null) {
			title += task.getBatchTotals().getAllBatchKeysAsString();
		}
		setTitle(title);

		// index follows insertion order of the map values, so it matches the table row. If several
		// rows carried the same transaction id, the last one would win. totalBoth sums the
		// system-side amounts.
		int index = 0;
		Integer indexToSelect = null;
		double totalBoth = 0; double totalMissingInBatch = 0; double totalMissingInHB = 0;
		for(CreditCardTransactionCompareObject cct : task.getTransactions().values()){
			tableTransactionsInBoth.addRow(cct);
			totalBoth += cct.getHbAmountTotal();
			if(hbTransactionIdToSelect != null && cct.getHbTransactionId().equals(hbTransactionIdToSelect)){
				indexToSelect = index;
			}
			index++;
		}
		if(indexToSelect != null){
			Utils.selectRow(tableTransactionsInBoth, indexToSelect);
		}
		else{
			tableTransactionsInBoth.selectFirstRow();
		}
		// For example, 12 rows, 2 discrepancies and a total of 350.5 give "... | 12 Transactions |
		// 2 Transactions with Discrepancies | " followed by 350.5 in Constants.CURRENCY format.
		pTransactionsBoth.setTitle(LABEL_TEXT
				+ " | " + tableTransactionsInBoth.getRowCount() + " Transactions"
				+ " | " + task.getUnmatchedTransactionCount() + " Transactions with Discrepancies"
				+ " | " + Constants.CURRENCY.format(Double.valueOf(totalBoth)));
		
		// Red if the task reports any unmatched transaction, green only when the count is zero.
		if(task.getUnmatchedTransactionCount() > 0){
			pTransactionsBoth.setColorToRed(true);
		}
		else{
			pTransactionsBoth.setColorToGreen(true);
		}

		// System transactions with no batch match are summed by their system-side amount.
		for(CreditCardTransactionCompareObject cct : task.getTransactionsMissingInBatch().values()){
			tableTransactionsMissingInBatch.addRow(cct);
			totalMissingInBatch += cct.getHbAmountTotal();
		}

		// Processor-only transactions are wrapped in compare objects so they fit the same table
		// model, and they are summed by processor amount because they have no system side.
		for(CCPCreditCardTransactionObject cct : task.getTransactionsMissingInSolvitorBAE().values()){
			CreditCardTransactionCompareObject cctco = new CreditCardTransactionCompareObject(cct);
			tableTransactionsMissingInHB.addRow(cctco);
			totalMissingInHB += cctco.getProcessorAmountTotal();
		}
		
		LOGGER.info("tableTransactionsInBoth.getRowCount()="+tableTransactionsInBoth.getRowCount());
		LOGGER.info("tableTransactionsMissingInBatch.getRowCount()="+tableTransactionsMissingInBatch.getRowCount());
		LOGGER.info("tableTransactionsMissingInHB.getRowCount()="+tableTransactionsMissingInHB.getRowCount());
		
		pMissingInSolvitorBAE.setTitle(tableTransactionsMissingInHB.getRowCount()
				+ " Processor Transactions Missing in " + SMoKEMetaData.getSystemName()
				+ " | " + Constants.CURRENCY.format(Double.valueOf(totalMissingInHB)));
		pMissingInBatch.setTitle(
				tableTransactionsMissingInBatch.getRowCount()
				+ " " + SMoKEMetaData.getSystemName() + " Transactions Missing in Processor Batch"
				+ " | " + Constants.CURRENCY.format(Double.valueOf(totalMissingInBatch)));
		
		// Each discrepancy panel turns green only when its table is empty.
		if(tableTransactionsMissingInHB.getRowCount() > 0){
			pMissingInSolvitorBAE.setColorToRed(true);
		}
		else{
			pMissingInSolvitorBAE.setColorToGreen(true);
		}
		
		if(tableTransactionsMissingInBatch.getRowCount() > 0){
			pMissingInBatch.setColorToRed(true);
		}
		else{
			pMissingInBatch.setColorToGreen(true);
		}

		// Null batch entries are skipped; with no batch totals the batch table stays empty.
		if(task.getBatchTotals() != null) {
			for(CCPBatchStatus bs : task.getBatchTotals().getBatchStatus().values()) {
				if(bs != null) {
					tableBatches.addRow(bs);
				}
			}
		}
		Utils.selectFirstRow(tableBatches);
	}

	/**
	 * Uses absolute positioning throughout: the content pane and each panel have a null layout, so
	 * every component is placed only by its setBounds call.
	 */
	private void buildGUI() {
		setTitle("Credit Card Payment Validation Tool");
		setBounds(1, 1, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes through the escape-aware superclass rather than dispose directly.
				DialogCreditCardPaymentCompareTool.this.close();
			}
		});
		
		pTransactionsBoth.setBounds(24, 58, 1845, 460);
		contentPane.add(pTransactionsBoth);
		pTransactionsBoth.setLayout(null);
		
		// Each table gets metadata built from the user, this dialog and a view id; the view ids
		// are what the callback methods compare against.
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
		
		// Previous and next shift the shown day by one and reload through adjustDate.
		btnPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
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
		btnClose.setBounds(24, 923, 1845, 37);
		
		contentPane.add(btnClose);
		
		lblCreditCardAccount.setFontSize(30);
		lblCreditCardAccount.setBounds(344, 11, 1291, 36);
		contentPane.add(lblCreditCardAccount);
		
		pMissingInSolvitorBAE.setLayout(null);
		// Sits under the missing-in-batch panel (y 522 to 718), and both sit to the right of the
		// batches panel, which ends at x 544.
		pMissingInSolvitorBAE.setBounds(554, 724, 1315, 196);
		contentPane.add(pMissingInSolvitorBAE);
		
		JScrollPane spBoth_1 = new JScrollPane();
		spBoth_1.setBounds(20, 28, 1131, 150);
		pMissingInSolvitorBAE.add(spBoth_1);
		
		tableTransactionsMissingInHB = new HBTable(CreditCardTransactionCompareObject.getMetaData(user, this, CreditCardTransactionCompareObject.MDI_BASIC_MISSING_IN_SOLVITOR_BAE));
		spBoth_1.setViewportView(tableTransactionsMissingInHB);
		
		HBButton btnViewDetails_2 = new HBButton("View<br>Transaction<br>Details");
		btnViewDetails_2.setBounds(1161, 28, 129, 79);
		pMissingInSolvitorBAE.add(btnViewDetails_2);
		btnViewDetails_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewPayment(tableTransactionsMissingInHB);
			}
		});
		btnViewDetails_2.setFontSize(14);
		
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
			public void actionPerformed(ActionEvent arg0) {
				viewPayment(tableTransactionsMissingInBatch);
			}
		});
		btnViewDetails_1.setFontSize(14);
		
		HBPanel pBatches = new HBPanel("Processor Batches for Day of Sales");
		pBatches.setLayout(null);
		pBatches.setBounds(24, 522, 520, 398);
		contentPane.add(pBatches);
		
		JScrollPane spBoth_1_1_1 = new JScrollPane();
		spBoth_1_1_1.setBounds(20, 28, 477, 145);
		pBatches.add(spBoth_1_1_1);
		
		// The batch table's id is CCPBatchStatus.MDI_BASIC, which is how the selection and
		// double-click callbacks recognise it.
		tableBatches = new HBTable(CCPBatchStatus.getMetaData(user, this, CCPBatchStatus.MDI_BASIC));
		spBoth_1_1_1.setViewportView(tableBatches);
		
		// Captions sit on the left at x 20, and the value labels at x 130 beside them are filled
		// by loadBatch.
		HBLabel lblNewLabel = new HBLabel(true, true, "Status:");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(20, 180, 100, 23);
		pBatches.add(lblNewLabel);
		lblStatus.setBounds(130, 180, 367, 23);
		pBatches.add(lblStatus);
		lblOpened.setBounds(130, 214, 367, 34);
		pBatches.add(lblOpened);
		HBLabel lblOpened_1 = new HBLabel(true, true, "Batch Opened<br>Timestamp:");
		lblOpened_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOpened_1.setBounds(20, 214, 100, 34);
		pBatches.add(lblOpened_1);
		lblScheduled.setBounds(130, 259, 367, 34);
		pBatches.add(lblScheduled);
		
		HBLabel lblNewLabel_2_1 = new HBLabel(true, true, "Scheduled<br>Batch Close:");
		lblNewLabel_2_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_2_1.setBounds(20, 259, 100, 34);
		pBatches.add(lblNewLabel_2_1);
		lblTransactionCount.setBounds(130, 304, 367, 23);
		pBatches.add(lblTransactionCount);
		HBLabel lblNewLabel_2_2 = new HBLabel(true, true, "Count:");
		lblNewLabel_2_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_2_2.setBounds(20, 304, 100, 23);
		pBatches.add(lblNewLabel_2_2);
		lblTransactionTotal.setBounds(130, 338, 367, 23);
		pBatches.add(lblTransactionTotal);
		HBLabel lblNewLabel_2_3 = new HBLabel(true, true, "Total:");
		lblNewLabel_2_3.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_2_3.setBounds(20, 338, 100, 23);
		pBatches.add(lblNewLabel_2_3);
		
	}

	/**
	 * Only selection changes in the batch table do anything; selection changes in the transaction
	 * tables are ignored here.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, final HBObject selectedObject, HBObject selectedCellObject) {
		if(table.getId() == CCPBatchStatus.MDI_BASIC) {
			loadBatch();
		}		
	}

	/**
	 * Copies the selected batch's details into the labels and upper-cases the status and scheduled
	 * text. With no selection, it shows a message and leaves the labels as they are.
	 */
	private void loadBatch() {
		HBObject hbo = tableBatches.getSelectedObject();
		if(hbo != null) {
			CCPBatchStatus bs = (CCPBatchStatus) hbo;
			lblOpened.setText(bs.getOpened());
			lblStatus.setText(bs.getStatus().toUpperCase());
			if(bs.getScheduled() != null) {
				lblScheduled.setText(bs.getScheduled().toUpperCase());
			}
			else {
				// Cleared explicitly so a scheduled time from the batch shown before does not
				// linger.
				lblScheduled.setText("");
			}
			lblTransactionCount.setText(String.valueOf(bs.getTotalCount()));
			lblTransactionTotal.setText(Constants.CURRENCY.format(bs.getTotalAmount()));
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Required by CallbackHBTable; single clicks are not handled.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * A double click opens details for any of the three transaction tables; double clicks on the
	 * batch table do nothing.
	 */
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, final HBObject selectedObject) {
		if(table.getId() != CCPBatchStatus.MDI_BASIC) {
			viewPayment(table);
		}		
	}


	/**
	 * The table must hold CreditCardTransactionCompareObject rows, because the selection is cast
	 * to that type. The detail dialog's unvoid state is checked after setVisible returns. Because
	 * of the recursive call below, the details keep reopening for as long as each dialog reports
	 * an unvoid.
	 */
	private void viewPayment(HBTable table) {
		HBObject hbo = table.getSelectedObject();
		if(hbo != null){
			CreditCardTransactionCompareObject cctco = (CreditCardTransactionCompareObject) hbo;
			DialogCreditCardPaymentCompareToolForTransaction d = new DialogCreditCardPaymentCompareToolForTransaction(user, cctco);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// after an unvoid, reload with the same transaction selected and show it again
			if(d.isUnvoided()){
				load(cctco.getHbTransactionId());
				viewPayment(table);
			}
		}
		else{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Required by CallbackHBTable; drag and drop needs no action here.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	/**
	 * A negative amount moves back by its absolute value and any other value moves forward. For
	 * example, -1 from the 10th gives the 9th. An amount of 0 keeps the date but still reloads.
	 */
	protected void adjustDate(int amount){
		DateTime date = datePanel.getDateTime();
		if(amount < 0){
			date = date.minusDays(Math.abs(amount));	
		}
		else{
			date = date.plusDays(amount);
		}
		datePanel.setDate(date);
		load(null);
	}

	/**
	 * The id and newDateTime are ignored, since load reads the date straight from datePanel.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		load(null);
	}
}
