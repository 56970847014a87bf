/*
 * Reconciles one credit card account's POS transactions with the processor's batch data for a
 * single day of sales, shown in a Swing dialog. The constructor picks the account, asking the user
 * when both a card-present and a card-not-present account exist, then builds a fixed-position
 * layout and calls load. load runs a comparison task behind a progress dialog and fills four
 * tables: the main comparison, POS rows missing from the batch, processor rows missing from the
 * POS, and the day's batches. Table callbacks send batch selections to loadBatch and transaction
 * double-clicks to viewPayment. Date changes and the previous/next buttons trigger a full reload.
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
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogCreditCardPaymentCompareTool extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
    private static final long serialVersionUID = 4573691227561655301L;
    
    private CreditCardAccount creditCardAccount = null;
    
    /**
     * Static, so the constructor's reassignment changes it for every instance. The field
     * initializer of pTransactionsBoth reads it before the constructor body runs, so that panel
     * only shows the system name once load rewrites its title.
     */
    private static String LABEL_TEXT = "Transactions in POS and Processor Batch"; 

    private HBPanel contentPane;
    
    private HBTable tableTransactionsInBoth;
    private HBTable tableTransactionsMissingInHB;
    private HBTable tableTransactionsMissingInBatch;
    private HBTable tableBatches;
    
    /**
     * A single detail button serves the comparison table. Its handler and the double-click
     * callback both go through viewPayment.
     */
    private HBButton btnViewDetails = new HBButton("View<br>Transaction<br>Details");

    private JScrollPane spBoth = new JScrollPane();

    private HBLabel lblCreditCardAccount = new HBLabel("sample titley" );
    
    /**
     * The two "missing" panels below are set red in setupGUI. load then recolors each one from its
     * own row count and row states.
     */
    private HBPanel pTransactionsBoth = new HBPanel(LABEL_TEXT);
    private HBPanel pMissingInSolvitorBAE = new HBPanel("Processor Batch Transactions Missing in POS");
    private HBPanel pMissingInBatch = new HBPanel("POS Transactions Missing in Processor Batch");
    
    
    /**
     * Batch detail labels, filled by loadBatch from whichever batch row is selected and left empty
     * until then.
     */
    private HBLabel lblStatus = new HBLabel("");
    private HBLabel lblOpened = new HBLabel("");
    private HBLabel lblScheduled = new HBLabel("");
    private HBLabel lblTransactionCount = new HBLabel("");
    private HBLabel lblTransactionTotal = new HBLabel("");
    
    /**
     * Holds the day of sales that load reads. Its callback is this dialog, which reloads through
     * datesWereChanged.
     */
    private PanelDateComponent datePanel = new PanelDateComponent("", (DateTime) null, true, true, false );

    /**
     * Previous/next shift the day by one through adjustDate. They are shown only to dev users,
     * which is set in the constructor.
     */
    private HBButton btnPrevious = new HBButton("<", 2, false, false);
    private HBButton btnNext = new HBButton(">", 2, false, false);
    
    private HBButton btnViewDeclines = new HBButton("View Declined Transactions");



    /**
     * Create the dialog.
     */
    public DialogCreditCardPaymentCompareTool( HBUser user, final Integer creditCardAccountId) {
        super(user);
        
        // A mutable copy, because the parameter is final and may need to be resolved from the
        // configured accounts.
        Integer newCreditCardAccountId = creditCardAccountId;
        
        // With a null user, no account is resolved and no data is loaded. Only buildGUI runs.
        if ( user != null ) {
            if ( newCreditCardAccountId == null ) {
                CreditCardAccount ccaRetail = Processor.getCardPresentAccount();
                CreditCardAccount ccaCNP = Processor.getCardNotPresentAccount();
                
                // With no card-not-present account, the card-present account is used without
                // prompting.
                if ( ccaCNP == null ) {
                    newCreditCardAccountId = ccaRetail.getId();
                } else {
                    // Keeps prompting until a choice comes back. A null response, such as a
                    // dismissed prompt, simply shows the question again.
                    while ( newCreditCardAccountId == null ) {
                        LinkedHashMap<String, HBObject> buttons = new LinkedHashMap<String, HBObject>();
                        // Buttons are keyed by account name. If both accounts share a name, the
                        // second put replaces the first and only one choice is offered.
                        buttons.put(ccaRetail.getName(), ccaRetail);
                        buttons.put(ccaCNP.getName(), ccaCNP);
                        
                        HBObject cca = Utils.getUserResponseCustom(this, "Which Credit Card Account?", "Which Credit Card Account?", buttons, 0 );
                        
                        if ( cca != null ) {
                            newCreditCardAccountId = cca.getId();
                        }
                    }
                }
            }
            
            // Set before load so the main panel title names the running system rather than the
            // generic POS text.
            LABEL_TEXT = "Transactions in " + SMoKEMetaData.getSystemName() + " and Processor Batch";
            
            creditCardAccount = Processor.getCreditCardAccountById(newCreditCardAccountId);
        }
        
        // Must precede load, because load clears and fills tables that are created only in
        // buildGUI.
        buildGUI();

        if ( user != null ) {
            setupGUI();

            // The callback is attached after the initial setDate, so setting the starting day
            // cannot reach datesWereChanged. The explicit load(null) below performs the first
            // load.
            datePanel.setDate( SmokeUtils.getDayForReporting() );
            datePanel.setCallback(this);
            
            // Manual date navigation is a dev-only feature; other users always see the reporting
            // day.
            boolean dev = SystemAccess.userIsDev(user);
            datePanel.setVisible(dev);
            btnPrevious.setVisible(dev);
            btnNext.setVisible(dev);
            
            load(null);
        }
    }
    
    private void setupGUI() {
        pMissingInSolvitorBAE.setColorToRed(true);
        pMissingInBatch.setColorToRed(true);
    }
    
    /**
     * Rebuilds every table from scratch. A non-null hbTransactionIdToSelect reselects that POS
     * transaction in the comparison table afterwards, so the user keeps their place after a status
     * change.
     */
    private void load(Integer hbTransactionIdToSelect) {
        // Clearing first makes a reload replace rows instead of appending to the previous day's
        // rows.
        tableTransactionsInBoth.clear();
        tableTransactionsMissingInBatch.clear();
        tableTransactionsMissingInHB.clear();
        tableBatches.clear();
        
        
        
        lblCreditCardAccount.setHorizontalAlignment(SwingConstants.CENTER);
        lblCreditCardAccount.setObjectInLabel(creditCardAccount, true);
        
        DateTime dayOfSales = datePanel.getDateTime();
        
        LOGGER.info("LOADING -> " + dayOfSales);
        
        // The task compares the account's transactions for dayOfSales. Its results are read right
        // after the progress dialog's setVisible returns, so this order relies on that call
        // returning only once the task has finished.
        TaskGettingBuildingComparisonOfCreditCardTransactionToBatch task = new TaskGettingBuildingComparisonOfCreditCardTransactionToBatch(creditCardAccount.getId(), dayOfSales);
        DialogProgressBar pbd2 = new DialogProgressBar(user, task);
        pbd2.setLocationRelativeTo(this);
        pbd2.setVisible(true);
        
        // The batch keys are appended only when the task produced batch totals; otherwise the
        // title ends at "BATCHES:".
        String title = "Credit Card Payment Validation Tool" + " | BATCHES:";
        if ( task.getBatchTotals() != null ) {
            title += task.getBatchTotals().getAllBatchKeysAsString();
        }
        setTitle(title);
        
        // index tracks each row's position as rows are added. If several rows carry the requested
        // id, the last one wins. For example, ids 10, 11, 12 with target 11 give indexToSelect 1.
        int index = 0;
        Integer indexToSelect = null;
        
        double totalBoth = 0;
        double totalMissingInBatch = 0;
        double totalMissingInHB = 0;
                
        for ( CreditCardTransactionCompareObject cct : task.getTransactions().values() ) {
            tableTransactionsInBoth.addRow(cct);
            totalBoth += cct.getHbAmountTotal();
            
            if ( hbTransactionIdToSelect != null ) {
                if ( cct.getHbTransactionId().equals( hbTransactionIdToSelect ) ) {
                    indexToSelect = index;
                }
            }
            index++;
        }
        // Falls back to the first row when no id was requested or none matched.
        if ( indexToSelect != null ) {
            Utils.selectRow(tableTransactionsInBoth, indexToSelect);
        } else {
            tableTransactionsInBoth.selectFirstRow();
        }
        
        // Produces a title such as "… | 3 Transactions | 1 Transactions with Discrepancies |
        // <total>". The total sums the POS-side amounts of every comparison row, and any
        // discrepancy turns the panel red.
        pTransactionsBoth.setTitle(LABEL_TEXT + " | " + tableTransactionsInBoth.getRowCount() + " Transactions | " + task.getUnmatchedTransactionCount() + " Transactions with Discrepancies | " + Constants.CURRENCY.format(totalBoth) );
        if ( task.getUnmatchedTransactionCount() > 0 ) {
            pTransactionsBoth.setColorToRed(true);
        } else {
            pTransactionsBoth.setColorToGreen(true);
        }
        
        // The total here uses the POS-side amount, since these rows exist only in the POS.
        for ( CreditCardTransactionCompareObject cct : task.getTransactionsMissingInBatch(true).values() ) {
            tableTransactionsMissingInBatch.addRow(cct);
            totalMissingInBatch += cct.getHbAmountTotal();
        }
        
        // Processor-only transactions are wrapped in compare objects so they fit the same table
        // metadata. Their total therefore uses the processor-side amount.
        for ( CCPCreditCardTransactionObject cct : task.getTransactionsMissingInSolvitorBAE().values() ) {
            CreditCardTransactionCompareObject cctco = new CreditCardTransactionCompareObject(cct);
            tableTransactionsMissingInHB.addRow( cctco );
            totalMissingInHB += cctco.getProcessorAmountTotal(); 
        }
        
        LOGGER.info("tableTransactionsInBoth.getRowCount()=" + tableTransactionsInBoth.getRowCount());
        LOGGER.info("tableTransactionsMissingInBatch.getRowCount()=" + tableTransactionsMissingInBatch.getRowCount());
        LOGGER.info("tableTransactionsMissingInHB.getRowCount()=" + tableTransactionsMissingInHB.getRowCount());
        
        pMissingInSolvitorBAE.setTitle(tableTransactionsMissingInHB.getRowCount() + " Processor Transactions Missing in " + SMoKEMetaData.getSystemName() + " | " + Constants.CURRENCY.format(totalMissingInHB));
        pMissingInBatch.setTitle(tableTransactionsMissingInBatch.getRowCount() + " " + SMoKEMetaData.getSystemName() + " Transactions Missing in Processor Batch | " + Constants.CURRENCY.format(totalMissingInBatch));

        // Starts green and turns red only when some row is not grayed. For example, two rows that
        // are both grayed leave the panel green despite a row count of two.
        pMissingInSolvitorBAE.setColorToGreen(true);
        if ( tableTransactionsMissingInHB.getRowCount() > 0 ) {
            for ( HBObject hbo : tableTransactionsMissingInHB.getObjects() ) {
                CreditCardTransactionCompareObject cctco = (CreditCardTransactionCompareObject) hbo;
                
                if ( !cctco.makeBackgroundGray() ) {
                    pMissingInSolvitorBAE.setColorToRed(true);
                }
            }
        }
        
        // Any POS transaction missing from the batch turns this panel red; there is no graying
        // exemption here, unlike the processor-side panel.
        if ( tableTransactionsMissingInBatch.getRowCount() > 0 ) {
            pMissingInBatch.setColorToRed(true);
        } else {
            pMissingInBatch.setColorToGreen(true);
        }
        
        // Null batch statuses are skipped so that only real batches become rows.
        if ( task.getBatchTotals() != null ) {
            for ( CCPBatchStatus bs : task.getBatchTotals().getBatchStatus().values() ) {
                if ( bs != null ) {
                    tableBatches.addRow(bs);
                }
            }
        }
        Utils.selectFirstRow( tableBatches );
        
    }

    
    /**
     * Uses absolute positioning (null layouts) with fixed pixel bounds, so resizing or moving a
     * component means editing its setBounds numbers.
     */
    private void buildGUI() {
        setTitle("Credit Card Payment Validation Tool");
        setBounds(1, 1, 1900, 1000);
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        contentPane.setLayout(null);
        
        
        
        HBButton btnClose = new HBButton("Close");
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        
        
        pTransactionsBoth.setBounds(24, 58, 1845, 460);
        contentPane.add(pTransactionsBoth);
        pTransactionsBoth.setLayout(null);
        

        
        // Every table gets this dialog as its callback. The metadata index passed here is what the
        // callbacks later compare to tell the tables apart.
        tableTransactionsInBoth = new HBTable(CreditCardTransactionCompareObject.getMetaData(  user, this, CreditCardTransactionCompareObject.MDI_BASIC_BOTH  ) ); 
        
        
        spBoth.setBounds(20, 28, 1663, 413);
        pTransactionsBoth.add(spBoth);
        spBoth.setViewportView(tableTransactionsInBoth);
        
        
        btnViewDetails.setBounds(1693, 28, 129, 79);
        pTransactionsBoth.add(btnViewDetails);
        
        btnViewDetails.setFontSize(14);
       
        btnViewDetails.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewPayment( tableTransactionsInBoth );
            }
        });
                
        // Both date buttons go through adjustDate, which also reloads.
        btnPrevious.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                adjustDate(-1);
            }
        });
        btnPrevious.setBounds(251, 11, 46, 44);
        contentPane.add(btnPrevious);
        
        btnNext.addActionListener(new ActionListener() {
            @Override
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
        pMissingInSolvitorBAE.setBounds(554, 724, 1315, 196);
        contentPane.add(pMissingInSolvitorBAE);
        
        JScrollPane spBoth_1 = new JScrollPane();
        spBoth_1.setBounds(20, 28, 1131, 150);
        pMissingInSolvitorBAE.add(spBoth_1);
        
        // This table's rows come from processor data only, which is why the copy-key button below
        // is placed on this panel.
        tableTransactionsMissingInHB = new HBTable(CreditCardTransactionCompareObject.getMetaData(user, this, CreditCardTransactionCompareObject.MDI_BASIC_MISSING_IN_SOLVITOR_BAE));
        
        
        spBoth_1.setViewportView(tableTransactionsMissingInHB);
        
        HBButton btnViewBatchTransaction = new HBButton("View<br>Transaction<br>Details");
        btnViewBatchTransaction.setBounds(1161, 28, 129, 70);
        pMissingInSolvitorBAE.add(btnViewBatchTransaction);
        btnViewBatchTransaction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                viewPayment( tableTransactionsMissingInHB );
            }
        });
        btnViewBatchTransaction.setFontSize(14);
        
        // Copies the processor transaction key of the selected processor-only row to the
        // clipboard.
        HBButton btnViewDetails_2_1 = new HBButton("Copy<br>Transaction<br>Key");
        btnViewDetails_2_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyTransactionKey( tableTransactionsMissingInHB );
            }
        });
        btnViewDetails_2_1.setFontSize(14);
        btnViewDetails_2_1.setBounds(1161, 109, 129, 69);
        pMissingInSolvitorBAE.add(btnViewDetails_2_1);
        
        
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
            @Override
            public void actionPerformed(ActionEvent arg0) {
                viewPayment( tableTransactionsMissingInBatch );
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
        
        // The callbacks treat any table whose metadata index equals CCPBatchStatus.MDI_BASIC as
        // the batch table. The compare-object indices used above must therefore differ from it.
        tableBatches = new HBTable(CCPBatchStatus.getMetaData(user, this, CCPBatchStatus.MDI_BASIC)); 
        spBoth_1_1_1.setViewportView(tableBatches);
        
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
        
        
        btnViewDeclines.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewDeclines();            
            }
        });
        btnViewDeclines.setFontSize(18);
        
        // The declines view is offered only to dev users.
        btnViewDeclines.setVisible(user.isDev());
        
        btnViewDeclines.setBounds(1445, 11, 424, 44);
        contentPane.add(btnViewDeclines);
    }
    
    
    /**
     * Opens the declined-transactions dialog for the same account. No reload follows it.
     */
    protected void viewDeclines() {
        DialogCreditCardPaymentCompareToolDeclines d = new DialogCreditCardPaymentCompareToolDeclines(user, creditCardAccount.getId() );
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        
        
    }

    /**
     * Only selections in the batch table do anything. Selection changes in the transaction tables
     * are ignored.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
            HBObject selectedCellObject) {
        if ( table.getMetaDataIndex() == CCPBatchStatus.MDI_BASIC ) {
            loadBatch();
        }
    }
    
    /**
     * Copies the selected batch's fields into the detail labels.
     */
    private void loadBatch() {        
        HBObject hbo = tableBatches.getSelectedObject();
        if ( hbo != null ) {
            CCPBatchStatus bs = (CCPBatchStatus) hbo;
            // String.valueOf renders a null opened timestamp as "null". A null scheduled time, by
            // contrast, blanks its label below.
            lblOpened.setText( String.valueOf(bs.getOpened()) );
            lblStatus.setText( bs.getStatus().toUpperCase() );
            
            if ( bs.getScheduled() != null ) {
                lblScheduled.setText( String.valueOf(bs.getScheduled()) );
            } else {
                lblScheduled.setText("");
            }
            
            lblTransactionCount.setText( String.valueOf(bs.getTotalCount()) );
            
            // A null total is shown as a zero currency amount rather than left blank.
            Double total = bs.getTotalAmount();
            if ( total == null ) {
                total = 0.0;
            }
            lblTransactionTotal.setText( Constants.CURRENCY.format( total ) );
            
        } else {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        
    }

    /**
     * Double-clicking any transaction table opens its detail dialog. Double-clicks on the batch
     * table are ignored.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        if ( table.getMetaDataIndex() != CCPBatchStatus.MDI_BASIC ) {
            viewPayment( table );
        }
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
        
    }

    private void copyTransactionKey( HBTable table ) {
        HBObject hbo = table.getSelectedObject();
        if ( hbo != null ) {
            CreditCardTransactionCompareObject cctco = (CreditCardTransactionCompareObject) hbo;
            Utils.putStringOnClipboard(cctco.getProcessorTranKey());
        } else {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
    }
    
    /**
     * Opens the detail dialog for the selected row. When the dialog reports a status change, load
     * rebuilds all tables and reselects that POS transaction in the comparison table. The method
     * then calls itself, so the detail view reopens, and this repeats until a pass ends with no
     * status change.
     */
    private void viewPayment(HBTable table) {
        HBObject hbo = table.getSelectedObject();
        if ( hbo != null ) {
            CreditCardTransactionCompareObject cctco = (CreditCardTransactionCompareObject) hbo;
            DialogCreditCardPaymentCompareToolForTransaction d = new DialogCreditCardPaymentCompareToolForTransaction(user, cctco);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            if ( d.didStatusChange() ) {
                load(cctco.getHbTransactionId());
                
                viewPayment(table);
                
            }
        } else {
            JOptionPane.showMessageDialog(this, "Must select a row.");
        }
        
    }
    
    /**
     * Shifts the shown day by amount days and reloads with no row to reselect. For example, -1
     * goes through minusDays(1) and 1 through plusDays(1). An amount of 0 keeps the same day but
     * still reloads.
     */
    protected void adjustDate( int amount ) {
        DateTime date = datePanel.getDateTime();
        if ( amount < 0 ) {
            date = date.minusDays( Math.abs( amount) );
        } else {
            date = date.plusDays( amount );
        }
        datePanel.setDate(date);
        load(null);
    }


    /**
     * Any change from the date panel reloads everything. No row is reselected, so the first
     * comparison row is chosen.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        load(null);
    }
}
