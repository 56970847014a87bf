/*
 * Runs the end-of-day drawer close as a Swing dialog. Staff key in counts of the bills and coins
 * left in the drawer and of the cash moved to the safe. The dialog reconciles these counts with
 * cash sales, refunds and manual drawer transactions recorded since the last opening, and compares
 * POS card sales with processor batch totals. One DrawerOpenCloseInformation record holds the
 * counts and derived figures: each count field reports changes through valueUpdated, which
 * re-reads the fields, lets the record recalculate, saves it and shows whether the close is ready.
 * Pressing OK checks completeness and the tag rule, saves the record, then deposits safe cash,
 * calculates tips, closes the card batch and prints slips.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardContactLoader;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardPaymentCompareTool;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.TaskGettingBatchTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.TaskGettingBuildingComparisonOfCreditCardTransactionToBatch;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackEventAdded;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.callbacks.CallbackUser;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBDouble;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.transaction.ManuallyKeyedBirthdayData;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.gui.dialogs.report.PanelReportEventOccurrance;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.joda.time.DateTime;

public class DialogDrawerClose extends SMoKEDialogWithEscape implements CallbackUser, CallbackEventAdded, CallbackHBTextField {




	private static final long serialVersionUID = 2914434655418216734L;

	/**
	 * Development entry point. It forces the main-station flag, loads card-present and
	 * card-not-present batch totals through progress-bar tasks, then opens the dialog for a fixed
	 * user from SystemAccess. Each total is read right after its progress dialog returns from
	 * setVisible.
	 */
	public static void main(String... args) {
		ConstantsForDevelopment.ACT_LIKE_MAIN_STATION = true;
		HBUser u = SystemAccess.getKosta();

		CCPCreditCardAccountTotals ccpCreditCardAccountTotals = null;
		HashSet<String> batchKeys = new HashSet<>();
		// The same empty batchKeys set is handed to both tasks, so anything the first task puts
		// into it is visible to the second.
		TaskGettingBatchTotals t = new TaskGettingBatchTotals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT , batchKeys, null);
		DialogProgressBar pbd = new DialogProgressBar(u, t);
		pbd.setVisible(true);
		ccpCreditCardAccountTotals = t.getCCPCreditCardAccountTotals();

		CCPCreditCardAccountTotals ccpCreditCardAccountTotalsCNP = null;
		TaskGettingBatchTotals tCNP = new TaskGettingBatchTotals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT, batchKeys, null);
		DialogProgressBar pbd2 = new DialogProgressBar(u, tCNP);
		pbd2.setVisible(true);
		ccpCreditCardAccountTotalsCNP = tCNP.getCCPCreditCardAccountTotals();
		
		// The retail totals passed here can be replaced later on a main station by
		// updateCreditDifference. The card-not-present totals stay as given for the dialog's
		// lifetime.
		DialogDrawerClose d = new DialogDrawerClose(u, ccpCreditCardAccountTotals, ccpCreditCardAccountTotalsCNP);
		d.setVisible(true);
	}

	/**
	 * Rows built by logAndUpdateDOCI, one per recalculation. They are sent to LOGGER by writeLogs
	 * only when the user cancels or a save completes.
	 */
	private LinkedList<String> logs = new LinkedList<String>();
	/**
	 * Station ids that share this cash drawer, filled by init. A null value means no drawer is
	 * associated, which viewSalesByStation checks before listing cash sales.
	 */
	private ArrayList<Integer> stationIds = null;
	/**
	 * Guards logAndUpdateDOCI. Until init sets it as its last step, each recalculation request,
	 * including field callbacks fired while values are being loaded, returns false without
	 * touching the record.
	 */
	private boolean initialized = false;
	/**
	 * The record for this close, created in init with the user, store, station and POS cash sales.
	 * Counts, derived totals and override flags live here, and it is saved on each recalculation
	 * and again on OK.
	 */
	private DrawerOpenCloseInformation doci = null;
	/**
	 * Set by initTagPanel when sales fall outside the configured range on a main station. save
	 * refuses to finish while it is true and the tag panel holds no events.
	 */
	private boolean tagRequired = false;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton okButton;

	private HBButton btnHelpCashDifference = new HBButton("?");

	/**
	 * On a main station, updateCreditDifference overwrites this with the totals from its
	 * comparison task. printCloseBatch prints whatever is held here at save time.
	 */
	private CCPCreditCardAccountTotals batchTotalsRetail = null;
	private CCPCreditCardAccountTotals batchTotalsCNP = null;

	private DatabaseAccessLocal db = null;
	/**
	 * Becomes true only after a save has run all post-close steps; read through getCompleted.
	 */
	boolean completed = false;

	private HBTextField txt1;
	private HBTextField txt5;
	private HBTextField txt10;
	private HBTextField txt20;
	private HBTextField txtLarge;
	private HBTextField txtQuartersLoose;
	private HBTextField txtQuartersRolled;
	private HBTextField txtNickelsLoose;
	private HBTextField txtDimesLoose;
	private HBTextField txtPenniesLoose;
	private HBTextField txtPenniesRolled;
	private HBTextField txtNickelsRolled;
	private HBTextField txtDimesRolled;
	private HBTextField txtBank1;
	private HBTextField txtBank5;
	private HBTextField txtBank10;
	private HBTextField txtBank20;
	private HBTextField txtBankLarge;
	private HBTextField txtBankChange;
	private HBTextField txtClosingCreditDifference;
	private HBTextField txtClosingCreditCardTips;
	private HBTextField txtStartingCash;
	private HBTextField txtClosingCashTotal;
	private HBTextField txtClosingActualCashSales;
	private HBTextField txtClosingCashPOS;
	private HBTextField txtCashNet;
	private HBTextField txtClosingCashDifference;
	private JTextArea txtNotes = new JTextArea();
	private PanelReportEventOccurrance panelEventOccurrance = null;
	private HBButton btnSettings = new HBButton("Settings");
	private HBLabel lblTagNotificationTagRequired = new HBLabel("");

	private HBLabel lbl1 = new HBLabel("Cash @ Open");
	private HBLabel lbl2 = new HBLabel("Cash @ Close");
	private HBLabel lbl3 = new HBLabel("Net Cash Received");
	private HBLabel lbl4 = new HBLabel("Cash Sales");
	private HBTextField txtCashManualTransactions;
	private HBTextField txtCashRefunds;

	private HBTextField txtClosingCreditPOSRefunds;
	private HBTextField txtClosingCreditSettlementReportRefunds;

	private HBTextField txtClosingCreditPOSRetail;
	private HBTextField txtClosingCreditTotalPOS;
	private HBTextField txtClosingCreditSettlementReportRetail;
	private HBTextField txtClosingCreditTotalProcessor;
	private HBTextField txtClosingCreditPOSTips;
	private HBTextField txtClosingCreditPOSCNP;
	private HBTextField txtClosingCreditSettlementReportCNP;
	private HBLabel lblTagNotification = new HBLabel("<html><center>BE SURE TO SEPARATE THIS MONEY AND WRAP THE<br>RECEIPT PAPER THAT PRINTS OUT AROUND IT</html>");
	private HBTextField txtClosingCashMovingToBank;
	private HBTextField txtClosingCashMovingToBankAmountStillNeeded;
	private HBTextField txtClosingCashMovingToBankDifference;
	private HBTextField txtClosingOnlineSales;
	private HBPanel pCreditSales = new HBPanel("Credit Card Sales");
	private HBButton btnBatchAnalysis = new HBButton("Credit Card Batch Analysis Tool");
	private HBLabel lblError = new HBLabel("");
	private HBLabel lblNewToMove = new HBLabel(true, true, "Need<br>To Move");
	private HBLabel lblDifference = new HBLabel("Difference");
	private HBButton btnAllowBankDifference = new HBButton("Allow Difference");

	private HBLabel lblSalesToro = new HBLabel("StoreSystem");
	private HBLabel lblSalesProcessor = new HBLabel(true, "Paya Connect");
	private HBButton btnViewSalesCreditToro = new HBButton("View Sales<br>Toro");
	private HBButton btnViewSalesCreditProcessor = new HBButton("View Sales<br>Paya");
	/**
	 * Set true when the rounded POS and processor credit totals differ. It is reset at the start
	 * of each main-station comparison.
	 */
	private boolean creditDifference = false;

	/**
	 * Layout and field defaults must come before init, which writes into the fields they create.
	 * Listener wiring comes before init, so the counts start reporting changes once data is
	 * loaded. The credit column labels and view buttons take the system and account-type names
	 * only after init.
	 */
	public DialogDrawerClose(HBUser user, CCPCreditCardAccountTotals batchTotalsRetail, CCPCreditCardAccountTotals batchTotalsCNP) {
		super(user);
		this.batchTotalsRetail = batchTotalsRetail;
		this.batchTotalsCNP = batchTotalsCNP;
		buildGUI();
		setupGUI();
		if(user != null) {
			btnSettings.setButtonTypeSettings();
			// With an icon, the settings button is moved up and shrunk to a 50 by 50 square.
			// Otherwise the bounds set in buildGUI apply.
			if(btnSettings.hasIcon()) {
				btnSettings.setBounds(931, 34, 50, 50);
			}
			setupListeners();
			init();

			lblSalesToro.setText(SMoKEMetaData.getSystemName());
			lblSalesProcessor.setText(Processor.getCardPresentAccountType());
			btnViewSalesCreditToro.setText(SMoKEMetaData.getSystemName() + " Sales");
			btnViewSalesCreditProcessor.setText(Processor.getCardPresentAccountType() + " Sales");
		}
		txtClosingCashDifference.turnOnColorLogging();
		// Opening focus goes to the $1 bills count, the first field in the drawer grid.
		Utils.setFocusForWindowOnOpen(this, txt1);
		Utils.requestFocus(txt1);

		// A text-less button at the bottom edge. After a yes/no confirmation it toggles whether
		// online card sales count toward card-not-present sales, and refreshes the credit
		// comparison.
		HBButton btnNewButton = new HBButton("");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadCreditWithOnlineSalesTowardsCNP();
			}
		});
		btnNewButton.setBounds(1078, 915, 23, 23);
		contentPanel.add(btnNewButton);
	}

	/**
	 * The computed fields start at 0.0 with formatter 0 and are made read-only, so only the counts
	 * and notes accept typing at first. This runs after buildGUI, which creates these fields, and
	 * before init writes the real values. The settlement and tip fields are unlocked later by
	 * updateCreditDifference when card processing is not internal.
	 */
	private void setupGUI(){
		txtStartingCash.setFormatter(0);
		txtStartingCash.setObject(0.0);
		txtStartingCash.setEditable(false);

		txtClosingCashTotal.setFormatter(0);
		txtClosingCashTotal.setObject(0.0);
		txtClosingCashTotal.setEditable(false);

		txtClosingActualCashSales.setFormatter(0);
		txtClosingActualCashSales.setObject(0.0);
		txtClosingActualCashSales.setEditable(false);

		txtClosingCashPOS.setFormatter(0);
		txtClosingCashPOS.setObject(0.0);
		txtClosingCashPOS.setEditable(false);


		txtClosingCashMovingToBankDifference.setFormatter(0);
		txtClosingCashMovingToBankDifference.setObject(0.0);
		txtClosingCashMovingToBankDifference.setEditable(false);


		txtClosingCashMovingToBank.setFormatter(0);
		txtClosingCashMovingToBank.setObject(0.0);
		txtClosingCashMovingToBank.setEditable(false);

		txtCashNet.setFormatter(0);
		txtCashNet.setObject(0.0);
		txtCashNet.setEditable(false);

		txtClosingCashDifference.setFormatter(0);
		txtClosingCashDifference.setObject(0.0);
		txtClosingCashDifference.setEditable(false);

		txtClosingCreditCardTips.setFormatter(0);
		txtClosingCreditCardTips.setObject(0.0);
		txtClosingCreditCardTips.setEditable(false);

		txtClosingCreditTotalProcessor.setFormatter(0);
		txtClosingCreditTotalProcessor.setObject(0.0);
		txtClosingCreditTotalProcessor.setEditable(false);

		txtClosingOnlineSales.setFormatter(0);
		txtClosingOnlineSales.setObject(0.0);
		txtClosingOnlineSales.setEditable(false);

		txtClosingCashMovingToBankAmountStillNeeded.setFormatter(0);
		txtClosingCashMovingToBankAmountStillNeeded.setObject(0.0);
		txtClosingCashMovingToBankAmountStillNeeded.setEditable(false);

		txtCashRefunds.setFormatter(0);
		txtCashRefunds.setObject(0.0);
		txtCashRefunds.setEditable(false);

		txtClosingCreditPOSRefunds.setFormatter(0);
		txtClosingCreditPOSRefunds.setObject(0.0);
		txtClosingCreditPOSRefunds.setEditable(false);

		txtCashManualTransactions.setFormatter(0);
		txtCashManualTransactions.setObject(0.0);
		txtCashManualTransactions.setEditable(false);

		txtClosingCreditDifference.setFormatter(0);
		txtClosingCreditDifference.setObject(0.0);

		btnBatchAnalysis.setBackgroundGreen();

		txtClosingCreditDifference.setEditable(false);

		txtClosingCreditTotalPOS.setFormatter(0);
		txtClosingCreditTotalPOS.setObject(0.0);
		txtClosingCreditTotalPOS.setEditable(false);

		txtClosingCreditPOSTips.setFormatter(0);
		txtClosingCreditPOSTips.setObject(0.0);
		txtClosingCreditPOSTips.setEditable(false);

		txtClosingCreditSettlementReportRefunds.setFormatter(0);
		txtClosingCreditSettlementReportRefunds.setObject(0.0);
		txtClosingCreditSettlementReportRefunds.setEditable(false);


		txtClosingCreditPOSRetail.setFormatter(0);
		txtClosingCreditPOSRetail.setObject(0.0);
		txtClosingCreditPOSRetail.setEditable(false);

		txtClosingCreditSettlementReportRetail.setFormatter(0);
		txtClosingCreditSettlementReportRetail.setObject(0.0);
		txtClosingCreditSettlementReportRetail.setEditable(false);

		txtClosingCreditPOSCNP.setFormatter(0);
		txtClosingCreditPOSCNP.setObject(0.0);
		txtClosingCreditPOSCNP.setEditable(false);

		txtClosingCreditSettlementReportCNP.setFormatter(0);
		txtClosingCreditSettlementReportCNP.setObject(0.0);
		txtClosingCreditSettlementReportCNP.setEditable(false);


	}
	/**
	 * Places components with absolute bounds on a null layout. The count fields are created at the
	 * top because the panels below reference them; the computed fields are created inside their
	 * panel blocks. This must run before setupGUI, which dereferences those fields.
	 */
	private void buildGUI(){
		setTitle("Closing Drawer");

		setBounds(1, 1, 1852, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		// The drawer and bank bill counts are created with an integer 0 and read back through
		// validateInteger. The bank change field below is the exception.
		txt1 = new HBTextField("$1 Bills", 0, null, true, false, true);
		txt5 = new HBTextField("$5 Bills", 0, null, true, false, true);
		txt10 = new HBTextField("$10 Bills", 0, null, true, false, true);
		txt20 = new HBTextField("$20 Bills", 0, null, true, false, true);
		txtLarge = new HBTextField("Large Bills", 0, null, true, false, true);
		txtQuartersLoose = new HBTextField("Loose Quarters", 0, null, true, false, true);
		txtQuartersRolled = new HBTextField("Rolled Quarters", 0, null, true, false, true);
		txtDimesLoose = new HBTextField("Loose Dimes", 0, null, true, false, true);
		txtDimesRolled = new HBTextField("Rolled Dimes", 0, null, true, false, true);
		txtNickelsLoose = new HBTextField("Loose Nickels", 0, null, true, false, true);
		txtNickelsRolled = new HBTextField("Rolled Nickels", 0, null, true, false, true);
		txtPenniesLoose = new HBTextField("Loose Pennies", 0, null, true, false, true);
		txtPenniesRolled = new HBTextField("Rolled Pennies", 0, null, true, false, true);
		txtBank1 = new HBTextField("Move to Bank $1 Bills", 0, null, true, false, true);
		txtBank5 = new HBTextField("Move to Bank $5 Bills", 0, null, true, false, true);
		txtBank10 = new HBTextField("Move to Bank $10 Bills", 0, null, true, false, true);
		txtBank20 = new HBTextField("Move to Bank $20 Bills", 0, null, true, false, true);
		txtBankLarge = new HBTextField("Move to Bank Large Bills", 0, null, true, false, true);
		// Loose change moved to the safe is entered as a dollar sum (0.0, read through
		// getValueDouble), not as a count, matching the note shown beside it.
		txtBankChange = new HBTextField("Move to Bank Loose Change", 0.0, null, true, false, true);

		lblError.setFontSize(16);
		lblError.setHorizontalAlignment(SwingConstants.CENTER);
		lblError.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblError.setBounds(22, 886, 755, 64);
		contentPanel.add(lblError);

		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exit();
				}
			});
			cancelButton.setBounds(1349, 768, 228, 170);
			contentPanel.add(cancelButton);

			cancelButton.setActionCommand("Cancel");
		}

		Border border = BorderFactory.createLineBorder(Constants.RED, 1);

		{ //header
			HBLabel lblEmployeeId = new HBLabel("Employee: " + user.toString());
			lblEmployeeId.setBounds(22, 11, 849, 46);
			lblEmployeeId.setFont(HBLNFSettings.FONT_24);
			contentPanel.add(lblEmployeeId);
		}

		{ //credit panel

			
			pCreditSales.setBounds(346, 467, 425, 379);
			contentPanel.add(pCreditSales);
			pCreditSales.setLayout(null);

			{
				HBLabel lblPosDatabase = new HBLabel("Tips:");
				lblPosDatabase.setHorizontalAlignment(SwingConstants.RIGHT);
				lblPosDatabase.setFont(new Font("Tahoma", Font.PLAIN, 16));
				lblPosDatabase.setBounds(12, 137, 93, 30);
				pCreditSales.add(lblPosDatabase);
			}


			{ 
				txtClosingCreditPOSRetail = new HBTextField("Retail - Credit Card Sales in POS", Double.valueOf(0.0), null, true, false, true);
				txtClosingCreditPOSCNP = new HBTextField("CNP - Credit Card Sales in POS", Double.valueOf(0.0), null, true, false, true);
				txtClosingCreditPOSRetail.setHorizontalAlignment(SwingConstants.RIGHT);
				txtClosingCreditPOSRetail.setFont(new Font("Tahoma", Font.PLAIN, 24));
				txtClosingCreditPOSRetail.setBounds(115, 53, 141, 30);
				pCreditSales.add(txtClosingCreditPOSRetail);
			}

			{
				HBLabel lblDifferenceCredit = new HBLabel("Difference:");
				lblDifferenceCredit.setHorizontalAlignment(SwingConstants.RIGHT);
				lblDifferenceCredit.setFont(new Font("Tahoma", Font.PLAIN, 16));
				lblDifferenceCredit.setBounds(12, 248, 93, 30);
				pCreditSales.add(lblDifferenceCredit);
			}

			{
				// Created with a null integer value. setupGUI replaces it with 0.0 and a formatter
				// before any data is shown.
				txtClosingCreditDifference = new HBTextField("Credit Card Sales Difference", (Integer) null, null, true, false, true);
				txtClosingCreditDifference.setHorizontalAlignment(SwingConstants.CENTER);
				txtClosingCreditDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
				txtClosingCreditDifference.setBounds(115, 248, 292, 30);
				pCreditSales.add(txtClosingCreditDifference);
				
				
			}

			{
				txtClosingCreditCardTips = new HBTextField("Credit Card Processor Reported Tips", Double.valueOf(0.0), null, true, false, true);
				txtClosingCreditCardTips.setHorizontalAlignment(SwingConstants.RIGHT);
				txtClosingCreditCardTips.setFont(new Font("Tahoma", Font.PLAIN, 24));
				txtClosingCreditCardTips.setBounds(266, 133, 141, 30);
				pCreditSales.add(txtClosingCreditCardTips);
			}
		}

		HBPanel pCashSales = new HBPanel("Cash Sales");
		{//cash panel
			pCashSales.setBounds(22, 467, 314, 417);
			contentPanel.add(pCashSales);
			pCashSales.setLayout(null);

			{
				HBLabel lblCashLineTop = new HBLabel("__________");
				lblCashLineTop.setText("_______________");
				lblCashLineTop.setVerticalAlignment(SwingConstants.BOTTOM);
				lblCashLineTop.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				lblCashLineTop.setHorizontalAlignment(SwingConstants.LEFT);
				lblCashLineTop.setFont(new Font("Consolas", Font.PLAIN, 37));
				lblCashLineTop.setBounds(6, 137, 365, 13);
				pCashSales.add(lblCashLineTop);
			}

			

			{
				lbl1.setHorizontalAlignment(SwingConstants.RIGHT);
				lbl1.setFont(new Font("Tahoma", Font.PLAIN, 16));
				lbl1.setBounds(43, 24, 104, 30);
				pCashSales.add(lbl1);
			}

			{
				txtStartingCash = new HBTextField("Cash at Start of Day", Double.valueOf(0.0), null, true, false, true);
				txtStartingCash.setHorizontalAlignment(SwingConstants.RIGHT);
				txtStartingCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
				txtStartingCash.setBounds(157, 24, 141, 30);
				pCashSales.add(txtStartingCash);
			}

			{
				lbl2.setHorizontalAlignment(SwingConstants.RIGHT);
				lbl2.setFont(new Font("Tahoma", Font.PLAIN, 16));
				lbl2.setBounds(12, 106, 133, 30);
				pCashSales.add(lbl2);
			}

			{
				txtClosingCashTotal = new HBTextField("Cash at End of Day", Double.valueOf(0.0), null, true, false, true);
				txtClosingCashTotal.setHorizontalAlignment(SwingConstants.RIGHT);
				txtClosingCashTotal.setFont(new Font("Tahoma", Font.PLAIN, 24));
				txtClosingCashTotal.setBounds(157, 106, 141, 30);
				pCashSales.add(txtClosingCashTotal);
			}

			{
				lbl3.setHorizontalAlignment(SwingConstants.RIGHT);
				lbl3.setFont(new Font("Tahoma", Font.PLAIN, 16));
				lbl3.setBounds(12, 65, 133, 30);
				pCashSales.add(lbl3);
			}

			{
				txtClosingActualCashSales = new HBTextField("Cash In Drawer", (Integer) null, null, true, false, true);
				txtClosingActualCashSales.setHorizontalAlignment(SwingConstants.RIGHT);
				txtClosingActualCashSales.setFont(new Font("Tahoma", Font.PLAIN, 24));
				txtClosingActualCashSales.setBounds(157, 65, 141, 30);
				pCashSales.add(txtClosingActualCashSales);
			}


		}

		HBPanel pMovingCashToSafe = new HBPanel("Moving Cash To Safe", false, true);
		{ //moving cash to safe panel
			pMovingCashToSafe.setBounds(781, 54, 1034, 231);
			contentPanel.add(pMovingCashToSafe);
			pMovingCashToSafe.setLayout(null);
			{
				HBLabel lblBank1Header = new HBLabel("1");
				lblBank1Header.setHorizontalAlignment(SwingConstants.CENTER);
				lblBank1Header.setFont(new Font("Tahoma", Font.PLAIN, 24));
				lblBank1Header.setBounds(15, 23, 116, 29);
				pMovingCashToSafe.add(lblBank1Header);
			}


			{
				txtBank1.setHorizontalAlignment(SwingConstants.CENTER);
				txtBank1.setFont(new Font("Tahoma", Font.PLAIN, 50));
				txtBank1.setColumns(10);
				txtBank1.setBounds(15, 54, 116, 73);
				pMovingCashToSafe.add(txtBank1);
			}

			HBLabel lblBank1 = new HBLabel("<html><center>These boxes should hold the actual count of each bill, not the total.<br>The total is automatically calculated.</html>");
			lblBank1.setHorizontalAlignment(SwingConstants.CENTER);
			lblBank1.setForeground(Constants.RED);
			lblBank1.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblBank1.setBounds(15, 133, 494, 37);
			pMovingCashToSafe.add(lblBank1);

			{
				txtBank5.setHorizontalAlignment(SwingConstants.CENTER);
				txtBank5.setFont(new Font("Tahoma", Font.PLAIN, 50));
				txtBank5.setColumns(10);
				txtBank5.setBounds(141, 54, 116, 73);
				pMovingCashToSafe.add(txtBank5);
			}

			{
				HBLabel lblBank5Header = new HBLabel("5");
				lblBank5Header.setHorizontalAlignment(SwingConstants.CENTER);
				lblBank5Header.setFont(new Font("Tahoma", Font.PLAIN, 24));
				lblBank5Header.setBounds(141, 23, 116, 29);
				pMovingCashToSafe.add(lblBank5Header);
			}

			{
				HBLabel lblBank10Header = new HBLabel("10");
				lblBank10Header.setHorizontalAlignment(SwingConstants.CENTER);
				lblBank10Header.setFont(new Font("Tahoma", Font.PLAIN, 24));
				lblBank10Header.setBounds(267, 23, 116, 29);
				pMovingCashToSafe.add(lblBank10Header);
			}

			{
				txtBank10.setHorizontalAlignment(SwingConstants.CENTER);
				txtBank10.setFont(new Font("Tahoma", Font.PLAIN, 50));
				txtBank10.setColumns(10);
				txtBank10.setBounds(267, 54, 116, 73);
				pMovingCashToSafe.add(txtBank10);
			}

			{
				txtBank20.setHorizontalAlignment(SwingConstants.CENTER);
				txtBank20.setFont(new Font("Tahoma", Font.PLAIN, 50));
				txtBank20.setColumns(10);
				txtBank20.setBounds(393, 54, 116, 73);
				pMovingCashToSafe.add(txtBank20);
			}

			{
				HBLabel lblBank20Header = new HBLabel("20");
				lblBank20Header.setHorizontalAlignment(SwingConstants.CENTER);
				lblBank20Header.setFont(new Font("Tahoma", Font.PLAIN, 24));
				lblBank20Header.setBounds(393, 23, 116, 29);
				pMovingCashToSafe.add(lblBank20Header);
			}

			{
				HBLabel lblBankLargeHeader = new HBLabel("Large Bills");
				lblBankLargeHeader.setHorizontalAlignment(SwingConstants.CENTER);
				lblBankLargeHeader.setFont(new Font("Tahoma", Font.PLAIN, 24));
				lblBankLargeHeader.setBounds(519, 23, 116, 29);
				pMovingCashToSafe.add(lblBankLargeHeader);
			}

			{
				txtBankLarge.setHorizontalAlignment(SwingConstants.CENTER);
				txtBankLarge.setFont(new Font("Tahoma", Font.PLAIN, 50));
				txtBankLarge.setColumns(10);
				txtBankLarge.setBounds(519, 54, 116, 73);
				pMovingCashToSafe.add(txtBankLarge);
			}

			HBLabel lblBank2 = new HBLabel("<html><center>This is a sum of<br>all large bills</html>");
			lblBank2.setHorizontalAlignment(SwingConstants.CENTER);
			lblBank2.setForeground(Constants.RED);
			lblBank2.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblBank2.setBounds(519, 133, 116, 37);
			pMovingCashToSafe.add(lblBank2);

			{
				HBLabel lblBankTotalMoved = new HBLabel("<html><P ALIGN=\"right\">Total<br>Moved</html>");
				lblBankTotalMoved.setVerticalAlignment(SwingConstants.TOP);
				lblBankTotalMoved.setFontSize(12);
				lblBankTotalMoved.setHorizontalAlignment(SwingConstants.RIGHT);
				lblBankTotalMoved.setBounds(771, 94, 57, 29);
				pMovingCashToSafe.add(lblBankTotalMoved);
			}

			lblBank1.setBorder(border);
			lblBank2.setBorder(border);

			{
				HBLabel lblWhenMovingCash = new HBLabel("<html><center>BE SURE TO SEPARATE THIS MONEY AND WRAP THE<br>RECEIPT PAPER THAT PRINTS OUT AROUND IT</html>");
				lblWhenMovingCash.setText("<html><center>BE SURE TO PLACE THIS MONEY SEPARATE FROM THE DRAWER MONEY <br>AND WRAP THE RECEIPT PAPER THAT PRINTS OUT AROUND IT</html>");
				lblWhenMovingCash.setFont(new Font("Tahoma", Font.BOLD, 18));
				lblWhenMovingCash.setHorizontalAlignment(HBLabel.CENTER);
				lblWhenMovingCash.setBounds(15, 172, 746, 48);
				pMovingCashToSafe.add(lblWhenMovingCash);
			}

		}

		{
			HBLabel lblManualTrans = new HBLabel("Manual Trans");
			lblManualTrans.setHorizontalAlignment(SwingConstants.RIGHT);
			lblManualTrans.setFont(new Font("Tahoma", Font.PLAIN, 16));
			lblManualTrans.setBounds(41, 191, 104, 30);
			pCashSales.add(lblManualTrans);
		}

		{


			txtCashManualTransactions = new HBTextField("Manual Cash Transactions", Double.valueOf(0.0), null, true, false, true);
			txtCashManualTransactions.setHorizontalAlignment(SwingConstants.RIGHT);
			txtCashManualTransactions.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtCashManualTransactions.setBounds(157, 191, 141, 30);
			pCashSales.add(txtCashManualTransactions);
		}

		{
			HBLabel lblRetailSales = new HBLabel(true, "Retail<br>Sales");
			lblRetailSales.setBounds(52, 48, 60, 40);
			pCreditSales.add(lblRetailSales);
			lblRetailSales.setHorizontalAlignment(SwingConstants.RIGHT);
			lblRetailSales.setFont(new Font("Tahoma", Font.PLAIN, 16));
		}
		txtClosingCreditSettlementReportRetail = new HBTextField("Retail - Credit Card Sales - Processor Settlement Report", Double.valueOf(0.0), null, true, false, true);
		txtClosingCreditSettlementReportRetail.setFont(new Font("Tahoma", Font.PLAIN, 24));

		txtClosingCreditSettlementReportCNP = new HBTextField("CNP - Credit Card Sales - Processor Settlement Report", Double.valueOf(0.0), null, true, false, true);
		txtClosingCreditSettlementReportCNP.setFont(new Font("Tahoma", Font.PLAIN, 24));

		txtClosingCreditSettlementReportRetail.setBounds(266, 53, 141, 30);
		pCreditSales.add(txtClosingCreditSettlementReportRetail);
		txtClosingCreditSettlementReportRetail.setHorizontalAlignment(SwingConstants.RIGHT);


		lblSalesToro.setFontSize(20);
		lblSalesToro.setHorizontalAlignment(SwingConstants.CENTER);

		lblSalesToro.setBounds(115, 24, 141, 30);
		pCreditSales.add(lblSalesToro);


		{
			txtClosingCreditPOSRefunds = new HBTextField("Credit Card POS Refunds", Double.valueOf(0.0), null, true, false, true);
			txtClosingCreditPOSRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCreditPOSRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtClosingCreditPOSRefunds.setBounds(115, 170, 141, 30);
			pCreditSales.add(txtClosingCreditPOSRefunds);
		}

		{
			HBLabel lblCreditRefunds = new HBLabel("Refunds");
			lblCreditRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
			lblCreditRefunds.setFont(new Font("Tahoma", Font.PLAIN, 16));
			lblCreditRefunds.setBounds(12, 174, 93, 30);
			pCreditSales.add(lblCreditRefunds);
		}

		// Each key release in the retail settlement field reruns the whole credit comparison. This
		// only matters while the field is editable, which updateCreditDifference allows when card
		// processing is not internal. On a main station each rerun also runs the batch comparison
		// task with its progress dialog.
		txtClosingCreditSettlementReportRetail.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateCreditDifference();
			}
		});

		{
			okButton = new HBButton("OK");
			okButton.setBounds(1587, 768, 228, 170);
			contentPanel.add(okButton);
			okButton.setFont(HBLNFSettings.FONT_BUTTONS);

			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// OK goes through save, which asks for confirmation before anything is
					// written.
					save();
				}
			});
			okButton.setActionCommand("OK");
		}

		{
			HBLabel lblRefunds = new HBLabel("Refunds");
			lblRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
			lblRefunds.setFont(new Font("Tahoma", Font.PLAIN, 16));
			lblRefunds.setBounds(51, 232, 94, 30);
			pCashSales.add(lblRefunds);
		}

		{
			txtCashRefunds = new HBTextField("Cash Refunds", Double.valueOf(0.0), null, true, false, true);
			txtCashRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
			txtCashRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtCashRefunds.setBounds(157, 232, 141, 30);
			pCashSales.add(txtCashRefunds);
		}

		lbl4.setBounds(51, 151, 94, 30);
		pCashSales.add(lbl4);
		lbl4.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl4.setFont(new Font("Tahoma", Font.PLAIN, 16));

		{
			txtClosingCashPOS = new HBTextField("Cash POS Sales", Double.valueOf(0.0), null, true, false, true);
			txtClosingCashPOS.setBounds(157, 151, 141, 30);
			pCashSales.add(txtClosingCashPOS);
			txtClosingCashPOS.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCashPOS.setFont(new Font("Tahoma", Font.PLAIN, 24));
		}

		txtCashNet = new HBTextField("Net Cash", Double.valueOf(0.0), null, true, false, true);
		txtCashNet.setBounds(157, 273, 141, 30);
		pCashSales.add(txtCashNet);
		txtCashNet.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashNet.setFont(new Font("Tahoma", Font.PLAIN, 24));

		HBLabel lblDifferenceCash = new HBLabel("Difference");
		lblDifferenceCash.setBounds(51, 322, 94, 30);
		pCashSales.add(lblDifferenceCash);
		lblDifferenceCash.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDifferenceCash.setFont(new Font("Tahoma", Font.PLAIN, 16));


		{
			// Starts with a null double. setupGUI sets 0.0, and the constructor turns on color
			// logging for this field.
			txtClosingCashDifference = new HBTextField("Cash Difference", (Double) null, null, true, false, true);
			txtClosingCashDifference.setBounds(157, 322, 141, 30);
			pCashSales.add(txtClosingCashDifference);
			txtClosingCashDifference.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCashDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		}

		{
			HBButton btnCashSalesByStation = new HBButton("?");
			btnCashSalesByStation.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Looks up the cash payment type id by name and lists those transactions since
					// the last opening. viewSalesByStation refuses when no drawer stations are
					// known.
					viewSalesByStation(SMoKEMetaData.getPaymentTypeIDs().get("Cash"));
				}
			});
			btnCashSalesByStation.setBorderWidth(1);
			btnCashSalesByStation.setBounds(12, 151, 30, 30);
			pCashSales.add(btnCashSalesByStation);
		}

		{
			HBButton btnViewManualTransactions = new HBButton("?");
			btnViewManualTransactions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					drawerTransactionsSelected();
				}
			});
			btnViewManualTransactions.setBorderWidth(1);
			btnViewManualTransactions.setBounds(12, 191, 30, 30);
			pCashSales.add(btnViewManualTransactions);
		}


		HBLabel lblNetCashCaption = new HBLabel("Net Cash");
		lblNetCashCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNetCashCaption.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblNetCashCaption.setBounds(51, 273, 94, 30);
		pCashSales.add(lblNetCashCaption);

		HBButton btnHelpNetCash = new HBButton("?");
		btnHelpNetCash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				helpNetCash();
			}
		});
		btnHelpNetCash.setBorderWidth(1);
		btnHelpNetCash.setBounds(12, 273, 30, 30);
		pCashSales.add(btnHelpNetCash);

		HBButton btnCashAtOpenHelp = new HBButton("?");
		btnCashAtOpenHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewCashAtOpen();
			}
		});
		btnCashAtOpenHelp.setBorderWidth(1);
		btnCashAtOpenHelp.setBounds(12, 24, 30, 30);
		pCashSales.add(btnCashAtOpenHelp);



		btnHelpCashDifference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				helpCashDifferenceTolerances();
			}
		});
		btnHelpCashDifference.setBorderWidth(1);
		btnHelpCashDifference.setBounds(12, 322, 30, 30);
		pCashSales.add(btnHelpCashDifference);


		HBLabel lblCashLineBottom = new HBLabel("__________");
		lblCashLineBottom.setVerticalAlignment(SwingConstants.BOTTOM);
		lblCashLineBottom.setText("_______________");
		lblCashLineBottom.setHorizontalAlignment(SwingConstants.LEFT);
		lblCashLineBottom.setFontColor(new Color(0, 128, 128));
		lblCashLineBottom.setFont(new Font("Consolas", Font.PLAIN, 37));
		lblCashLineBottom.setBounds(6, 303, 365, 13);
		pCashSales.add(lblCashLineBottom);


		{
			HBButton btnAllowCashDifference = new HBButton("Allow Difference");
			btnAllowCashDifference.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					allowCashDifference();
				}
			});
			btnAllowCashDifference.setBounds(157, 363, 141, 37);
			pCashSales.add(btnAllowCashDifference);
			btnAllowCashDifference.setFontSize(12);

		}
		{
			txtClosingCreditSettlementReportRefunds = new HBTextField("Credit Card Sales - Processor Settlement Refunds", Double.valueOf(0.0), null, true, false, true);
			txtClosingCreditSettlementReportRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCreditSettlementReportRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtClosingCreditSettlementReportRefunds.setBounds(266, 170, 141, 30);
			pCreditSales.add(txtClosingCreditSettlementReportRefunds);
		}

		{ //credit calculatiosn col 1
			txtClosingCreditTotalPOS = new HBTextField("Credit Card Sales - POS Total", Double.valueOf(0.0), null, true, false, true);
			txtClosingCreditTotalPOS.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCreditTotalPOS.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtClosingCreditTotalPOS.setBounds(115, 207, 141, 30);
			pCreditSales.add(txtClosingCreditTotalPOS);
		}
		{
			txtClosingCreditTotalProcessor = new HBTextField("Credit Card Sales - Processor Total", Double.valueOf(0.0), null, true, false, true);
			txtClosingCreditTotalProcessor.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCreditTotalProcessor.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtClosingCreditTotalProcessor.setBounds(266, 207, 141, 30);
			pCreditSales.add(txtClosingCreditTotalProcessor);
		}
		{
			HBLabel lblTotals = new HBLabel("Totals");
			lblTotals.setHorizontalAlignment(SwingConstants.RIGHT);
			lblTotals.setFont(new Font("Tahoma", Font.PLAIN, 16));
			lblTotals.setBounds(12, 211, 93, 30);
			pCreditSales.add(lblTotals);
		}


		txtClosingCreditPOSTips = new HBTextField("Credit Card - POS Tips", Double.valueOf(0.0), null, true, false, true);
		txtClosingCreditPOSTips.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSTips.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSTips.setBounds(115, 133, 141, 30);
		pCreditSales.add(txtClosingCreditPOSTips);



		HBButton btnRetailSalesHelp = new HBButton("?");
		btnRetailSalesHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSalesByStation(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
			}
		});
		btnRetailSalesHelp.setBorderWidth(1);
		btnRetailSalesHelp.setBounds(12, 53, 30, 30);
		pCreditSales.add(btnRetailSalesHelp);


		{
			btnBatchAnalysis.setFontSize(16);
			btnBatchAnalysis.setBorderWidth(2);
			btnBatchAnalysis.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					analyzeBatch();
				}
			});
			btnBatchAnalysis.setBounds(115, 336, 292, 32);
			pCreditSales.add(btnBatchAnalysis);
		}

		{
			btnViewSalesCreditToro.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewSalesToro();
				}
			});
			btnViewSalesCreditToro.setFontSize(16);
			btnViewSalesCreditToro.setBorderWidth(2);
			btnViewSalesCreditToro.setBounds(115, 289, 141, 44);
			pCreditSales.add(btnViewSalesCreditToro);

		}

		{
			btnViewSalesCreditProcessor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewSalesProcessor();
				}
			});
			btnViewSalesCreditProcessor.setFontSize(16);
			btnViewSalesCreditProcessor.setBorderWidth(2);
			btnViewSalesCreditProcessor.setBounds(266, 289, 141, 44);
			pCreditSales.add(btnViewSalesCreditProcessor);
		}

		lblSalesProcessor.setFontSize(20);
		lblSalesProcessor.setHorizontalAlignment(SwingConstants.CENTER);

		lblSalesProcessor.setBounds(266, 24, 141, 30);
		pCreditSales.add(lblSalesProcessor);


		{
			HBLabel lblCnpSales = new HBLabel(true, "CNP<br>Sales");
			lblCnpSales.setHorizontalAlignment(SwingConstants.RIGHT);
			lblCnpSales.setFont(new Font("Tahoma", Font.PLAIN, 16));
			lblCnpSales.setBounds(52, 86, 60, 40);
			pCreditSales.add(lblCnpSales);


		}

		{
			HBButton btnCnpSalesHelp = new HBButton("?");
			btnCnpSalesHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewSalesByStation(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [CNP]"));
				}
			});
			btnCnpSalesHelp.setBorderWidth(1);
			btnCnpSalesHelp.setBounds(12, 91, 30, 30);
			pCreditSales.add(btnCnpSalesHelp);

		}

		{
			txtClosingCreditPOSCNP.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCreditPOSCNP.setFormatter(0);
			txtClosingCreditPOSCNP.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtClosingCreditPOSCNP.setEditable(false);
			txtClosingCreditPOSCNP.setBounds(115, 91, 141, 30);
			pCreditSales.add(txtClosingCreditPOSCNP);
		}

		{
			txtClosingCreditSettlementReportCNP.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCreditSettlementReportCNP.setFormatter(0);
			txtClosingCreditSettlementReportCNP.setEditable(false);
			txtClosingCreditSettlementReportCNP.setBounds(266, 91, 141, 30);
			pCreditSales.add(txtClosingCreditSettlementReportCNP);
		}

		HBPanel pCashInDrawer = new HBPanel("Cash In Drawer");
		{ //cash in drawer panel
			pCashInDrawer.setBounds(22, 54, 749, 402);
			contentPanel.add(pCashInDrawer);
			pCashInDrawer.setLayout(null);

			{
				HBLabel label1 = new HBLabel("1");
				label1.setBounds(15, 24, 135, 29);
				pCashInDrawer.add(label1);
				label1.setHorizontalAlignment(SwingConstants.CENTER);
				label1.setFont(HBLNFSettings.FONT_24);
			}

			{

				txt1.setBounds(15, 64, 135, 73);
				pCashInDrawer.add(txt1);
				txt1.setHorizontalAlignment(SwingConstants.CENTER);
				txt1.setFont(new Font("Tahoma", Font.PLAIN, 50));
			}

			{
				txt5.setBounds(160, 64, 135, 73);
				pCashInDrawer.add(txt5);
				txt5.setHorizontalAlignment(SwingConstants.CENTER);
				txt5.setFont(new Font("Tahoma", Font.PLAIN, 50));
			}
			{
				HBLabel label5 = new HBLabel("5");
				label5.setBounds(160, 24, 135, 29);
				pCashInDrawer.add(label5);
				label5.setHorizontalAlignment(SwingConstants.CENTER);
				label5.setFont(new Font("Tahoma", Font.PLAIN, 24));
			}
			{

				txt10.setBounds(305, 64, 135, 73);
				pCashInDrawer.add(txt10);
				txt10.setColumns(10);
				txt10.setHorizontalAlignment(SwingConstants.CENTER);
				txt10.setFont(new Font("Tahoma", Font.PLAIN, 50));
			}
			{
				HBLabel lbl10 = new HBLabel("10");
				lbl10.setBounds(305, 24, 135, 29);
				pCashInDrawer.add(lbl10);
				lbl10.setHorizontalAlignment(SwingConstants.CENTER);
				lbl10.setFont(new Font("Tahoma", Font.PLAIN, 24));
			}
			{

				txt20.setBounds(450, 64, 135, 73);
				pCashInDrawer.add(txt20);
				txt20.setColumns(10);
				txt20.setHorizontalAlignment(SwingConstants.CENTER);
				txt20.setFont(new Font("Tahoma", Font.PLAIN, 50));
			}
			{
				HBLabel lbl20 = new HBLabel("20");
				lbl20.setBounds(450, 24, 135, 29);
				pCashInDrawer.add(lbl20);
				lbl20.setHorizontalAlignment(SwingConstants.CENTER);
				lbl20.setFont(new Font("Tahoma", Font.PLAIN, 24));
			}
			{

				txtLarge.setBounds(595, 64, 135, 73);
				pCashInDrawer.add(txtLarge);
				txtLarge.setColumns(10);
				txtLarge.setHorizontalAlignment(SwingConstants.CENTER);
				txtLarge.setFont(new Font("Tahoma", Font.PLAIN, 50));
			}
			{
				HBLabel lblLarge = new HBLabel("Large Bills");
				lblLarge.setBounds(595, 24, 135, 29);
				pCashInDrawer.add(lblLarge);
				lblLarge.setHorizontalAlignment(SwingConstants.CENTER);
				lblLarge.setFont(new Font("Tahoma", Font.PLAIN, 24));
			}

			{
				HBLabel lblthisIsA = new HBLabel("<html><center>This is a sum of<br>all large bills</html>");
				lblthisIsA.setBounds(595, 141, 135, 37);
				pCashInDrawer.add(lblthisIsA);

				lblthisIsA.setBorder(border);
				lblthisIsA.setFont(new Font("Tahoma", Font.BOLD, 11));
				lblthisIsA.setForeground(Constants.RED);
				lblthisIsA.setHorizontalAlignment(HBLabel.CENTER);
			}

			{
				HBLabel lbltheseBoxesShould = new HBLabel("<html><center>These boxes should hold the actual count of each bill, not the total.<br>The total is automatically calculated.</html>");
				lbltheseBoxesShould.setBounds(15, 141, 570, 37);
				pCashInDrawer.add(lbltheseBoxesShould);
				lbltheseBoxesShould.setBorder(border);
				lbltheseBoxesShould.setFont(new Font("Tahoma", Font.BOLD, 11));
				lbltheseBoxesShould.setForeground(Constants.RED);
				lbltheseBoxesShould.setHorizontalAlignment(HBLabel.CENTER);
			}

			{
				HBLabel lblLooseQuarters = new HBLabel("Quarters");
				lblLooseQuarters.setBounds(160, 189, 135, 29);
				pCashInDrawer.add(lblLooseQuarters);
				lblLooseQuarters.setHorizontalAlignment(SwingConstants.CENTER);
				lblLooseQuarters.setFont(new Font("Tahoma", Font.PLAIN, 24));
			}
			{

				txtQuartersLoose.setBounds(160, 224, 135, 73);
				pCashInDrawer.add(txtQuartersLoose);
				txtQuartersLoose.setColumns(10);
				txtQuartersLoose.setHorizontalAlignment(SwingConstants.CENTER);
				txtQuartersLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
			}
			{

				txtQuartersRolled.setBounds(160, 310, 135, 73);
				pCashInDrawer.add(txtQuartersRolled);
				txtQuartersRolled.setColumns(10);
				txtQuartersRolled.setHorizontalAlignment(SwingConstants.CENTER);
				txtQuartersRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
			}

			{
				HBLabel lblrolledQuartersinThe = new HBLabel("<html><center>Number of rolls<br>in the drawer</html>");
				lblrolledQuartersinThe.setBounds(34, 346, 116, 37);
				pCashInDrawer.add(lblrolledQuartersinThe);
				lblrolledQuartersinThe.setBorder(border);
				lblrolledQuartersinThe.setHorizontalAlignment(HBLabel.CENTER);
				lblrolledQuartersinThe.setForeground(Constants.RED);
				lblrolledQuartersinThe.setFont(new Font("Tahoma", Font.BOLD, 11));
			}
		}

		{ //tag panels
			HBPanel pNotes = new HBPanel("Notes");
			pNotes.setBounds(781, 296, 1034, 460);
			contentPanel.add(pNotes);
			pNotes.setLayout(null);

			{
				lblTagNotification.setBounds(14, 21, 1006, 20);
				pNotes.add(lblTagNotification);
				lblTagNotification.setVerticalAlignment(SwingConstants.TOP);
				lblTagNotification.setText("Tag a day with specifics things that you think impacted the sales numbers.");
				lblTagNotification.setHorizontalAlignment(SwingConstants.CENTER);
				lblTagNotification.setFontSize(16);
				lblTagNotification.setFontBold();
			}

			{
				JScrollPane scrollPane = new JScrollPane();
				scrollPane.setBounds(14, 305, 1006, 142);
				pNotes.add(scrollPane);

				txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 20));
				txtNotes.setLineWrap(true);
				txtNotes.setWrapStyleWord(true);

				scrollPane.setViewportView(txtNotes);
			}

			// The tag panel is built with this dialog as its first argument and a property prefix.
			// initTagPanel later feeds it the periodic report and reads its day-of-week average,
			// and save reads its event count.
			panelEventOccurrance = new PanelReportEventOccurrance(this, user, "drawer_close_tag_");
			panelEventOccurrance.setBounds(126, 63, 795, 196);
			pNotes.add(panelEventOccurrance);

			{
				HBLabel lblNotesAreFor = new HBLabel("<html><center>The notes below are to document issues with closing the drawer. <br>Use the tags above to document reasons for abnormal, whether good or bad, sales numbers.</html>");
				lblNotesAreFor.setVerticalAlignment(SwingConstants.TOP);
				lblNotesAreFor.setHorizontalAlignment(SwingConstants.CENTER);
				lblNotesAreFor.setFont(new Font("Tahoma", Font.PLAIN, 14));
				lblNotesAreFor.setBounds(14, 270, 1006, 34);
				pNotes.add(lblNotesAreFor);
			}


			{
				btnSettings.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						settings();
					}
				});

				btnSettings.setFontSize(12);
				btnSettings.setBounds(931, 63, 80, 50);
				pNotes.add(btnSettings);
			}

			lblTagNotificationTagRequired.setVerticalAlignment(SwingConstants.CENTER);
			lblTagNotificationTagRequired.setHorizontalAlignment(HBLabel.CENTER);
			lblTagNotificationTagRequired.setFontSize(16);
			lblTagNotificationTagRequired.setBounds(14, 42, 1006, 20);
			pNotes.add(lblTagNotificationTagRequired);


		}

		{
			HBLabel lblLoose = new HBLabel("Loose");
			lblLoose.setHorizontalAlignment(SwingConstants.RIGHT);
			lblLoose.setFont(new Font("Tahoma", Font.PLAIN, 27));
			lblLoose.setBounds(34, 224, 116, 30);
			pCashInDrawer.add(lblLoose);
		}
		{
			HBLabel lblRolls = new HBLabel("Rolls");
			lblRolls.setHorizontalAlignment(SwingConstants.RIGHT);
			lblRolls.setFont(new Font("Tahoma", Font.PLAIN, 27));
			lblRolls.setBounds(34, 310, 116, 30);
			pCashInDrawer.add(lblRolls);
		}

		{

			txtNickelsLoose.setHorizontalAlignment(SwingConstants.CENTER);
			txtNickelsLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
			txtNickelsLoose.setBounds(450, 224, 135, 73);
			pCashInDrawer.add(txtNickelsLoose);
		}
		{
			HBLabel lblNickels = new HBLabel("Nickels");
			lblNickels.setHorizontalAlignment(SwingConstants.CENTER);
			lblNickels.setFont(new Font("Tahoma", Font.PLAIN, 24));
			lblNickels.setBounds(450, 189, 135, 29);
			pCashInDrawer.add(lblNickels);
		}

		{

			txtNickelsRolled.setHorizontalAlignment(SwingConstants.CENTER);
			txtNickelsRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
			txtNickelsRolled.setBounds(450, 310, 135, 73);
			pCashInDrawer.add(txtNickelsRolled);
		}

		{
			HBLabel lblquantityOfCoin = new HBLabel("<html><center>Quantity of coins\r\n<br>in the drawer</html>");
			lblquantityOfCoin.setHorizontalAlignment(SwingConstants.CENTER);
			lblquantityOfCoin.setForeground(Constants.RED);
			lblquantityOfCoin.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblquantityOfCoin.setBounds(34, 260, 116, 37);
			lblquantityOfCoin.setBorder(border);
			pCashInDrawer.add(lblquantityOfCoin);
		}
		{
			HBLabel lblPennies = new HBLabel("Pennies");
			lblPennies.setBounds(595, 189, 135, 29);
			pCashInDrawer.add(lblPennies);
			lblPennies.setHorizontalAlignment(SwingConstants.CENTER);
			lblPennies.setFont(new Font("Tahoma", Font.PLAIN, 24));
		}
		{

			txtPenniesLoose.setBounds(595, 224, 135, 73);
			pCashInDrawer.add(txtPenniesLoose);
			txtPenniesLoose.setHorizontalAlignment(SwingConstants.CENTER);
			txtPenniesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		}
		{

			txtPenniesRolled.setBounds(595, 310, 135, 73);
			pCashInDrawer.add(txtPenniesRolled);
			txtPenniesRolled.setHorizontalAlignment(SwingConstants.CENTER);
			txtPenniesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		}

		{

			txtDimesLoose.setBounds(305, 224, 135, 73);
			pCashInDrawer.add(txtDimesLoose);
			txtDimesLoose.setHorizontalAlignment(SwingConstants.CENTER);
			txtDimesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		}

		{

			txtDimesRolled.setBounds(305, 310, 135, 73);
			pCashInDrawer.add(txtDimesRolled);
			txtDimesRolled.setHorizontalAlignment(SwingConstants.CENTER);
			txtDimesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		}
		{
			HBLabel lblDimes = new HBLabel("Dimes");
			lblDimes.setBounds(305, 189, 135, 29);
			pCashInDrawer.add(lblDimes);
			lblDimes.setHorizontalAlignment(SwingConstants.CENTER);
			lblDimes.setFont(new Font("Tahoma", Font.PLAIN, 24));
		}

		{
			lblNewToMove.setVerticalAlignment(SwingConstants.TOP);
			lblNewToMove.setFontSize(12);
			lblNewToMove.setHorizontalAlignment(SwingConstants.RIGHT);
			lblNewToMove.setBounds(771, 54, 57, 29);
			pMovingCashToSafe.add(lblNewToMove);
		}
		{

			txtClosingCashMovingToBank = new HBTextField("Move to Bank Amount Needed", Double.valueOf(0.0), null,  true, false, true);
			txtClosingCashMovingToBank.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCashMovingToBank.setFont(new Font("Consolas", Font.PLAIN, 28));
			txtClosingCashMovingToBank.setBounds(834, 94, 178, 37);
			pMovingCashToSafe.add(txtClosingCashMovingToBank);
		}
		{

			txtClosingCashMovingToBankAmountStillNeeded = new HBTextField("Move to Bank Amount Needed", Double.valueOf(0.0), null, true, false, true);
			txtClosingCashMovingToBankAmountStillNeeded.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCashMovingToBankAmountStillNeeded.setFont(new Font("Consolas", Font.PLAIN, 28));
			txtClosingCashMovingToBankAmountStillNeeded.setBounds(834, 54, 178, 37);
			pMovingCashToSafe.add(txtClosingCashMovingToBankAmountStillNeeded);
		}
		{

			txtClosingCashMovingToBankDifference = new HBTextField("Move to Bank Amount Difference", (Double) null, null, true, false, true);
			txtClosingCashMovingToBankDifference.setHorizontalAlignment(SwingConstants.RIGHT);
			txtClosingCashMovingToBankDifference.setFont(new Font("Consolas", Font.PLAIN, 28));
			txtClosingCashMovingToBankDifference.setBounds(834, 134, 178, 37);
			pMovingCashToSafe.add(txtClosingCashMovingToBankDifference);
		}
		{
			lblDifference.setVerticalAlignment(SwingConstants.TOP);
			lblDifference.setHorizontalAlignment(SwingConstants.RIGHT);
			lblDifference.setFontSize(12);
			lblDifference.setBounds(771, 133, 57, 29);
			pMovingCashToSafe.add(lblDifference);
		}
		{

			btnAllowBankDifference.setFontSize(12);
			btnAllowBankDifference.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					allowDifferenceMoveToSafe();
				}
			});
			btnAllowBankDifference.setActionCommand("Cancel");
			btnAllowBankDifference.setBounds(834, 175, 178, 37);
			pMovingCashToSafe.add(btnAllowBankDifference);
		}
		{

			txtBankChange.setHorizontalAlignment(SwingConstants.CENTER);
			txtBankChange.setFont(new Font("Tahoma", Font.PLAIN, 50));
			txtBankChange.setBounds(645, 54, 116, 73);
			pMovingCashToSafe.add(txtBankChange);
		}
		{
			HBLabel lblChange = new HBLabel("Change");
			lblChange.setHorizontalAlignment(SwingConstants.CENTER);
			lblChange.setFont(new Font("Tahoma", Font.PLAIN, 24));
			lblChange.setBounds(645, 23, 116, 29);
			pMovingCashToSafe.add(lblChange);
		}
		{
			HBLabel lblBankChangeNote = new HBLabel("<html><center>This is a sum of<br>all the change</html>");
			lblBankChangeNote.setHorizontalAlignment(SwingConstants.CENTER);
			lblBankChangeNote.setForeground(new Color(181, 29, 34));
			lblBankChangeNote.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblBankChangeNote.setBounds(645, 133, 116, 37);
			lblBankChangeNote.setBorder(border);
			pMovingCashToSafe.add(lblBankChangeNote);
		}

		// Enter triggers OK, which still asks for confirmation in save.
		getRootPane().setDefaultButton(okButton);

		{
			HBButton btnOpendrawer = new HBButton("Open<br>Drawer");
			btnOpendrawer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Opens the physical drawer through SmokeUtils with a reason text; nothing in
					// the record changes.
					SmokeUtils.openDrawer(new OpenDrawerParams(user, "Closing Drawer for Day - Physically reopen drawer", null, null, true));
				}
			});
			btnOpendrawer.setBounds(1111, 767, 228, 171);
			contentPanel.add(btnOpendrawer);
		}


		{
			HBPanel pSalesOnline = new HBPanel("Online Sales");
			pSalesOnline.setLayout(null);
			pSalesOnline.setBounds(781, 768, 320, 116);
			contentPanel.add(pSalesOnline);
			{

				txtClosingOnlineSales = new HBTextField("Online Sales", Double.valueOf(0.0), null, true, false, true);
				txtClosingOnlineSales.setHorizontalAlignment(SwingConstants.CENTER);
				txtClosingOnlineSales.setFormatter(0);
				txtClosingOnlineSales.setFont(new Font("Tahoma", Font.PLAIN, 24));
				txtClosingOnlineSales.setEditable(false);
				txtClosingOnlineSales.setBounds(156, 22, 148, 30);
				pSalesOnline.add(txtClosingOnlineSales);
			}
			{
				HBLabel lblOnlineSales = new HBLabel(true, "Online Sales");
				lblOnlineSales.setHorizontalAlignment(SwingConstants.RIGHT);
				lblOnlineSales.setFont(new Font("Tahoma", Font.PLAIN, 16));
				lblOnlineSales.setBounds(45, 24, 101, 30);
				pSalesOnline.add(lblOnlineSales);
			}
			{
				HBButton btnOnlineSales = new HBButton("?");
				btnOnlineSales.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						viewSalesByStation(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Online]"));
					}
				});
				btnOnlineSales.setBorderWidth(1);
				btnOnlineSales.setBounds(12, 24, 30, 30);
				pSalesOnline.add(btnOnlineSales);
			}

			HBLabel lblOnlineSalesNote = new HBLabel(true, "Note: Online Sales are not validated at closing of the drawer. These run through a different gateway. Feel free to login and confirm these funds match.");
			lblOnlineSalesNote.setFontColorToYellow();
			lblOnlineSalesNote.setHorizontalAlignment(SwingConstants.RIGHT);
			lblOnlineSalesNote.setFont(new Font("Tahoma", Font.PLAIN, 12));
			lblOnlineSalesNote.setBounds(12, 59, 298, 46);
			pSalesOnline.add(lblOnlineSalesNote);

		}
	}
	/**
	 * Takes the card-present account's gateway id, turns it into a web address through
	 * CreditCardContactLoader and opens it in the browser. It then reruns updateCreditDifference
	 * so the comparison is refreshed after the page opens.
	 */
	protected void viewSalesProcessor() {
		CreditCardAccount cca = Processor.getCardPresentAccount() ;
		
		CreditCardContactLoader cccl = new CreditCardContactLoader();
		String url = cccl.getURL(cca.getGatewayId());

		Utils.launchWebsite(this, url);
		updateCreditDifference();
	}

	/**
	 * Lists retail and card-not-present card transactions from the start of the last opening's day
	 * up to now, then refreshes the credit comparison.
	 */
	protected void viewSalesToro() {
		// lastOpenDateTime is set by init; getStartOfDayForDate widens it to the start of that day
		// so the list covers the whole reporting day.
		HBInterval hbInterval = new HBInterval(Utils.getStartOfDayForDate(lastOpenDateTime), new DateTime());
		ArrayList<String> paymentTypesToSelect = new ArrayList<>();
		paymentTypesToSelect.add("Credit Card [Retail]");
		paymentTypesToSelect.add("Credit Card [CNP]");

		DialogTransactions d = new DialogTransactions(user, hbInterval.getStart(), hbInterval.getEnd(), paymentTypesToSelect);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		updateCreditDifference();
	}

	/**
	 * The tolerance view needs calculated cash figures. While the record has no actual cash sales
	 * yet, a hint is shown instead.
	 */
	protected void helpCashDifferenceTolerances() {
		Double d = doci.getClosingActualCashSales();
		if(d == null) {
			Utils.showMessageInformation("Add a quantity of ANY amount ANY of the fields above.<br><br>Once the calcualations begin, you can check back here.");
		} else {
			DrawerOpenCloseInformation.viewCashDifferenceTolerances(doci);
		}

	}

	/**
	 * Admin-only: after the access check passes, it stores whether a tag is required and, when it
	 * is, asks for the upper and lower thresholds. Each threshold is saved only when a value was
	 * entered, so cancelling a prompt keeps the stored one. initTagPanel then reruns so the new
	 * rules apply to the current day.
	 */
	protected void settings() {
		if(SystemAccess.checkAndProcessFailure(AC.AC_DRAWER_CLOSE_REQUIRE_TAG, user)) {
			boolean requireTag = Utils.getUserResponseYesTrueOrNoFalse(this, "Require Tag?", "Do you want to require a tag for days that are outside of your average?");
			SMoKEProperties.setValue("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG", requireTag);
			if(requireTag) {
				// Thresholds are compared directly with the fractional change computed in
				// initTagPanel, so 0.10 means ten percent up. The prompt opens with the stored
				// value, or null when none is stored.
				DialogDoubleInput d = new DialogDoubleInput(user, "When sales are up this %, force user to apply a tag...", SMoKEProperties.getDoubleValueNullIfMissing("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG_POSITIVE_AMOUNT"), 1, 0.0, null);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				if(d.getInputtedDouble() != null) {
					SMoKEProperties.setValue("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG_POSITIVE_AMOUNT", d.getInputtedDouble());
				}
			}
			if(requireTag) {
				// The lower threshold is tested as percentIncrease below it, so it acts as a
				// negative fraction such as -0.10 for ten percent down.
				DialogDoubleInput d = new DialogDoubleInput(user, "When sales are down this %, force user to apply a tag...", SMoKEProperties.getDoubleValueNullIfMissing("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG_NEGATIVE_AMOUNT"), 1, null, 0.0);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				if(d.getInputtedDouble() != null) {
					SMoKEProperties.setValue("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG_NEGATIVE_AMOUNT", d.getInputtedDouble());
				}
			}
			initTagPanel();
		}
	}

	/**
	 * Opens the batch comparison tool, passing null as its second argument, then refreshes the
	 * credit comparison so the panel reflects anything changed there.
	 */
	protected void analyzeBatch() {
		DialogCreditCardPaymentCompareTool d = new DialogCreditCardPaymentCompareTool(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		updateCreditDifference();
	}

	/**
	 * Shows the last drawer opening recorded for this station before now, warning first when that
	 * opening is older than 18 hours. With no opening found, it warns with today's reporting date.
	 * The local doci shadows the dialog's record and is used only here.
	 */
	protected void viewCashAtOpen() {
		DateTime now = DateTime.now();
		DrawerOpenCloseInformation doci = db.getLastOpeningDrawerOpenCloseInformationLastBeforeThisDate(now, SmokeUtils.getStationDatabaseId());
		if(doci != null) {
			DateTime hours18Ago = now.minusHours(18);
			LOGGER.info("doci.getTimestamp() = " + doci.getTimestamp());
			LOGGER.info("hours18Ago = " + hours18Ago);
			// Example: an opening at 06:00 viewed at 14:00 the next day is 32 hours old, which is
			// before now minus 18 hours, so the warning shows before the viewer.
			if(doci.getTimestamp().isBefore(hours18Ago)) {
				Utils.showMessageWarning(this, "WARNING: This might not be the correct opening.<br><br>This is the last recorded opening of the drawer though and occurred over 18 hours ago.<br><br>"
						+ "This opening was performed at " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(doci.getTimestamp().getMillis()));
			}

			DialogDrawerOpenViewer d = new DialogDrawerOpenViewer(this.user, doci);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			Utils.showMessageWarning(this, "Could not find the details of the drawer opening for " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(SmokeUtils.getDayForReporting().getMillis()) + "!");
		}
	}

	protected void helpNetCash() {
		JOptionPane.showMessageDialog(this, "<html>This field represents the total of the cash transactions put into the system less the refunds and drawer transactions.</html>");

	}

	protected void drawerTransactionsSelected() {
		JOptionPane.showMessageDialog(this, "<html>This is currently not functional.<br> <br> This total is all of the manual drawer transactions<br>that were processed since opening the drawer.</html>");
	}

	/**
	 * paymentType is an id from SMoKEMetaData.getPaymentTypeIDs. Its name both guards the cash
	 * case and selects the type in the transaction list. The list starts at the last opening's
	 * reporting day and is given null as its end.
	 */
	protected void viewSalesByStation(int paymentType) {
		DateTime lastOpen = getLastOpeningDateTime();
		// Only the cash type is refused when stationIds is null; card types are listed regardless.
		if(stationIds == null && SMoKEMetaData.getPaymentTypes().get(paymentType).equals("Cash")) {
			JOptionPane.showMessageDialog(this, "No cash drawer associated with this machine.");
		} else {
			Utils.setWaitCursor(this);
			ArrayList<String> paymentTypesToSelect = new ArrayList<>();
			paymentTypesToSelect.add(SMoKEMetaData.getPaymentTypes().get(paymentType));
			DialogTransactions d = new DialogTransactions(user, lastOpen, null, paymentTypesToSelect);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Starts from now and, if this station has an opening recorded before now, uses that opening's
	 * timestamp instead. Either way the result goes through getDayForReporting, so callers get the
	 * reporting day rather than the raw time.
	 */
	private DateTime getLastOpeningDateTime() {
		DateTime lastOpen = DateTime.now();
		DrawerOpenCloseInformation doci = db.getLastOpeningDrawerOpenCloseInformationLastBeforeThisDate(lastOpen, SmokeUtils.getStationDatabaseId());
		if(doci != null) {
			lastOpen = doci.getTimestamp();
		}
		return SmokeUtils.getDayForReporting(lastOpen);
	}

	/**
	 * After a yes answer, a user fetched from SystemAccess.getUser with a fixed code must be
	 * non-null before the record is marked as allowing the cash difference. The field's minimum is
	 * then cleared and it is recolored from the record. log reruns the readiness check so the
	 * status line updates.
	 */
	protected void allowCashDifference() {
		int override = Utils.getUserResponseYesOrNo(SmokeUtils.getActiveWindow(), "Admin Override?", "Allow cash difference?");
		if(override == JOptionPane.YES_OPTION) {
			HBUser userForOverride = SystemAccess.getUser(83);
			if(userForOverride != null) {

				doci.adminAllowedCashDifference();
				txtClosingCashDifference.setMinDouble(null);
				txtClosingCashDifference.setBackground(doci.getClosingCashDifferenceBackground());
				log();
			}

		}



	}

	/**
	 * Same pattern for the safe amount: a confirmed override with a non-null user from
	 * SystemAccess.getUser marks the record as allowing an inexact amount. The difference field
	 * loses its minimum and turns green, and log rechecks readiness. updateBankTotal keeps the
	 * field green afterward because it checks the same record flag.
	 */
	private void allowDifferenceMoveToSafe() {
		int override = Utils.getUserResponseYesOrNo(SmokeUtils.getActiveWindow(), "Admin Override?", "Don't force exact cash sales to bank?");
		if(override == JOptionPane.YES_OPTION) {
			HBUser u = SystemAccess.getUser(16);
			if(u != null) {

				doci.allowUnexactAmountToBeMovedToSafe();
				txtClosingCashMovingToBankDifference.setMinDouble(null);
				txtClosingCashMovingToBankDifference.setBackground(Constants.GREEN);
				log();	            	
			}
		}
	}

	/**
	 * Only the 19 count fields (13 drawer, 6 bank) report to valueUpdated, so editing the notes
	 * does not trigger a recalculation. Notes are picked up on the next count change or at save.
	 */
	private void setupListeners() {
		txt1.setCallback(this);
		txt5.setCallback(this);
		txt10.setCallback(this);
		txt20.setCallback(this);
		txtLarge.setCallback(this);

		txtPenniesLoose.setCallback(this);
		txtNickelsLoose.setCallback(this);
		txtDimesLoose.setCallback(this);
		txtQuartersLoose.setCallback(this);
		txtPenniesRolled.setCallback(this);
		txtNickelsRolled.setCallback(this);
		txtDimesRolled.setCallback(this);
		txtQuartersRolled.setCallback(this);

		txtBank1.setCallback(this);
		txtBank5.setCallback(this);
		txtBank10.setCallback(this);
		txtBank20.setCallback(this);
		txtBankLarge.setCallback(this);
		txtBankChange.setCallback(this);

		// Selecting all text on focus lets a typed count replace the old one rather than being
		// appended to it.
		txt1.addFocusListener(new SelectAllTextFocusAdapter(txt1));
		txt5.addFocusListener(new SelectAllTextFocusAdapter(txt5));
		txt10.addFocusListener(new SelectAllTextFocusAdapter(txt10));
		txt20.addFocusListener(new SelectAllTextFocusAdapter(txt20));
		txtLarge.addFocusListener(new SelectAllTextFocusAdapter(txtLarge));
		txtQuartersLoose.addFocusListener(new SelectAllTextFocusAdapter(txtQuartersLoose));
		txtQuartersRolled.addFocusListener(new SelectAllTextFocusAdapter(txtQuartersRolled));
		txtNickelsLoose.addFocusListener(new SelectAllTextFocusAdapter(txtNickelsLoose));
		txtDimesLoose.addFocusListener(new SelectAllTextFocusAdapter(txtDimesLoose));
		txtPenniesLoose.addFocusListener(new SelectAllTextFocusAdapter(txtPenniesLoose));
		txtPenniesRolled.addFocusListener(new SelectAllTextFocusAdapter(txtPenniesRolled));
		txtNickelsRolled.addFocusListener(new SelectAllTextFocusAdapter(txtNickelsRolled));
		txtDimesRolled.addFocusListener(new SelectAllTextFocusAdapter(txtDimesRolled));
		txtBank1.addFocusListener(new SelectAllTextFocusAdapter(txtBank1));
		txtBank5.addFocusListener(new SelectAllTextFocusAdapter(txtBank5));
		txtBank10.addFocusListener(new SelectAllTextFocusAdapter(txtBank10));
		txtBank20.addFocusListener(new SelectAllTextFocusAdapter(txtBank20));
		txtBankLarge.addFocusListener(new SelectAllTextFocusAdapter(txtBankLarge));
		txtBankChange.addFocusListener(new SelectAllTextFocusAdapter(txtBankChange));
	}

	/**
	 * When the forcing property is false or holds no value, the needed amount is zero and an
	 * inexact amount is allowed, and the needed and difference widgets are hidden. When it is
	 * true, the net cash becomes the amount that must be moved. A missing property is thrown to
	 * the caller (a fresh store holds it).
	 */
	private void initMovingToBankAmount() throws ExceptionPropertyMissing {
		//unless the property holds true, the amount moved to the safe is not forced
		boolean closingDrawerForceCashSales = false;



		// The property is read as a Boolean; a null result keeps the false default.
		Boolean whatToDoWhenClosingDrawerValueFromProps = SMoKEProperties.getBooleanValue("cash_drawer_force_cash_sales_to_safe");	
		if(whatToDoWhenClosingDrawerValueFromProps != null) { //value exists
			closingDrawerForceCashSales = (boolean)whatToDoWhenClosingDrawerValueFromProps;
		}

		// When forcing is on, the amount still needed equals the net cash read from txtCashNet. If
		// that field does not validate, the stack trace is printed and 0.0 is used. init fills
		// txtCashNet before calling this, so the day's net cash is the amount that must be moved.
		if(closingDrawerForceCashSales) {
			double closingCashPOS = 0.0;
			try {
				closingCashPOS = txtCashNet.validateDouble();
			} catch (ExceptionSaveProblem e) {
				e.printStackTrace();
			}
			txtClosingCashMovingToBankAmountStillNeeded.setObject(closingCashPOS);
		} else {
			txtClosingCashMovingToBankAmountStillNeeded.setObject(0.0);
			// Without forcing, the record is told up front that any amount may go to the safe, and
			// the moved total is shown green.
			doci.allowUnexactAmountToBeMovedToSafe();
			txtClosingCashMovingToBank.setBackground(Constants.GREEN);
		}

		// The needed amount, the difference, their labels and the override button are shown only
		// when forcing is on.
		txtClosingCashMovingToBankAmountStillNeeded.setVisible(closingDrawerForceCashSales);
		txtClosingCashMovingToBankDifference.setVisible(closingDrawerForceCashSales);
		lblNewToMove.setVisible(closingDrawerForceCashSales);
		lblDifference.setVisible(closingDrawerForceCashSales);
		btnAllowBankDifference.setVisible(closingDrawerForceCashSales);
		// Recomputes the moved total and the difference right away, so the fields match the chosen
		// mode before any count is entered.
		updateBankTotal();
	}

	/**
	 * Decides whether a tag is required by comparing today's total sales with the tag panel's
	 * day-of-week average, and writes the notice texts. tagRequired is reset first, so rerunning
	 * from settings can clear an earlier requirement.
	 */
	private void initTagPanel() {
		tagRequired = false;
		// A missing property means a tag is required.
		boolean requireTag = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG");
		double forceTagNegativeAmount = -0.10;
		double forceTagPositiveAmount = 0.10;

		// Missing threshold properties leave the defaults of minus and plus ten percent.
		try { forceTagNegativeAmount = SMoKEProperties.getDoubleValue("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG_NEGATIVE_AMOUNT"); } catch (ExceptionPropertyMissing e) { }
		try { forceTagPositiveAmount = SMoKEProperties.getDoubleValue("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG_POSITIVE_AMOUNT"); } catch (ExceptionPropertyMissing e) { }

		StoreReportPeriodic tr = new StoreReportPeriodic();
		panelEventOccurrance.setValue(tr);

		double dowAverage = panelEventOccurrance .getAverageForDOW();
		double todaySales = tr.getTotalSales();
		// This is the fractional change from the average: sales of 1150.00 against an average of
		// 1000.00 give 0.15, above the 0.10 default, so a tag is required. An average of 0.0 gives
		// infinity for positive sales, which requires a tag. With zero sales it gives NaN, which
		// passes neither test and falls through to the exact-average text.
		double percentIncrease = (todaySales - dowAverage) / dowAverage;

		if(requireTag) {
			if(percentIncrease > forceTagPositiveAmount) {
				panelEventOccurrance.setAddButtonToGreen();
				tagRequired = true;
			} else if(percentIncrease < forceTagNegativeAmount) {
				panelEventOccurrance.setAddButtonToGreen();
				tagRequired = true;
			}
		}

		// Only the main station shows the required-tag notice and keeps tagRequired. Other
		// stations clear it, so save does not ask them for a tag.
		if(isMainStation) {


			lblTagNotificationTagRequired.setVisible(requireTag);
			lblTagNotificationTagRequired.setFontColorToYellow();
			if(requireTag) {
				lblTagNotificationTagRequired.setText(true, "<center>TAG IS REQUIRED WHEN DAY HAS A " + Constants.PERCENTAGE.format(forceTagNegativeAmount)  + " DECREASE OR A " + Constants.PERCENTAGE.format(forceTagPositiveAmount) + " INCREASE IN SALES OVER THE AVERAGE.");
			}

		} else {
			tagRequired = false;
		}

		// The notice below is written for any nonzero change, whether or not a tag is required. It
		// is green for an increase or the exact average, and red for a decrease.
		if(percentIncrease > 0) {
			lblTagNotification.setText(true, "<center>Today's sales had a " + Constants.PERCENTAGE.format(percentIncrease) + " increase compared to the average " + Utils.getDayOfWeekString(tr.getDayForReporting().getDayOfWeek()) + ". Please provide a tag.");
			lblTagNotification.setFontColor(Constants.GREEN);
		} else if(percentIncrease < 0.0) {
			lblTagNotification.setText(true, "<center>Today's sales had a " + Constants.PERCENTAGE.format(Utils.convertToAbsoluteValue(percentIncrease)) + " decrease compared to the average " + Utils.getDayOfWeekString(tr.getDayForReporting().getDayOfWeek()) + ". Please provide a tag.");
			lblTagNotification.setFontColor(Color.RED);
		} else {
			lblTagNotification.setText(true, "<center>Today's sales are the exact average for " + Utils.getDayOfWeekString(tr.getDayForReporting().getDayOfWeek()) + ".");
			lblTagNotification.setFontColor(Constants.GREEN);
		}
	}

	/**
	 * After confirmation, cancelling writes the collected log rows and hides the dialog. The
	 * record keeps whatever the last recalculation saved, and completed stays false.
	 */
	protected void exit(){
		int input = JOptionPane.showConfirmDialog(this, "Do you really want to cancel?", "Finished?", JOptionPane.YES_NO_OPTION);
		if (input == JOptionPane.YES_OPTION) {
			writeLogs();
			setVisible(false);
		}
	}

	/**
	 * On confirmation it recalculates once more, then asks the record whether the close is
	 * complete for the current net cash. A complete record is blocked when a tag is required but
	 * none was added; otherwise it is saved as a non-log entry. The post-close steps run once the
	 * record has a database id. Any ExceptionSaveProblem resets the cursor and shows its message,
	 * leaving the dialog open.
	 */
	protected void save(){
		int input = JOptionPane.showConfirmDialog(this, "Are you really done?", "Finished?", JOptionPane.YES_NO_OPTION);
		if (input == JOptionPane.YES_OPTION) {
			try{
				// Called with false, but logAndUpdateDOCI switches to rethrowing before its
				// completeness check, so a failure there still lands in the catch below.
				logAndUpdateDOCI(false);


				if(doci.isComplete(this.getCashNet(), true)) {
					// The add button turns red to point the user to the tag panel before the error
					// is shown.
					if(tagRequired && panelEventOccurrance.getEventCount() == 0) {
						panelEventOccurrance.setAddButtonToRed();
						throw new ExceptionSaveProblem("Must provide a tag for the day since sales are outside of the average.");
					}

					// Saves made during recalculation carry the log-entry flag set in init.
					// Clearing it before this save sets this one apart from those.
					doci.setLogEntry(false);
					doci.updateOrInsert(db);


				}

				if(doci.getId() != null) {
					// Cash moved to the safe is deposited under the user's id before tips and the
					// batch are processed.
					if(doci.getClosingCashMovingToBank() > 0.0) {
						SmokeUtils.depositCash(user.getId(), doci.getClosingCashMovingToBank());
					}

					// The steps that follow run in this order: tips for the sales date, call
					// forwarding update, card batch close, safe slip, low-cash check, after-close
					// notification. Only then is the dialog marked completed and closed.
					SmokeUtils.calculateTipsForDate(this, doci.getDateOfSales(), null);
					SmokeUtils.updateCallForwardingDrawerClosed();
					// closeCreditCardBatch receives the POS cash sales and the processor
					// settlement total, and prints the cash figure on the batch slip.
					closeCreditCardBatch(doci.getClosingCashPOS(), doci.getClosingCreditSettlementReport());

					if(doci.getClosingCashMovingToBank() > 0.0) {
						printSafeCashSlip(doci.getClosingCashMovingToBank());
						Utils.showMessageInformation("You inputted that you were moving " + Constants.CURRENCY.format(doci.getClosingCashMovingToBank()) + " to the bank.\n\nCheck the receipt printer for a piece of paper to wrap around this money.\n\nThank you!");
					}
					sendLowCashMessages(doci.getDateOfSales());
					// When card processing is external, staff are told to mark the paper
					// settlement with their employee id.
					if(!SMoKEMetaData.useInternalCreditCardProcessing()) {
						Utils.showMessageInformation("Write 'C-" + user.getEmpId() + "' on credit card settlement and place in cash drawer.");
					}
					SmokeUtils.popupNotificationForDrawerOpenAndClose(Notification.TYPE_AFTER_CLOSE);
					completed = true;




					writeLogs();
					super.close();
					Utils.setDefaultCursor(this);
				}
			} catch (ExceptionSaveProblem ex) {
				Utils.setDefaultCursor(this);
				Utils.showMessageError(ex);
			}
		}
	}

	/**
	 * Sends the rows gathered by logAndUpdateDOCI to LOGGER in order; called on cancel and after a
	 * completed save.
	 */
	private void writeLogs() {
		for(String s : logs) {
			LOGGER.info(s);
		}
	}


	/**
	 * Unless the property is set false (a missing one counts as true), builds one line for each
	 * denomination whose closing count is under its configured threshold. The list is then shown
	 * and sent as a text message with the station name and date. Denominations without a threshold
	 * property add nothing.
	 */
	private void sendLowCashMessages(DateTime date) {
		boolean sendNotifications = SMoKEProperties.getBooleanValueTrueIfMissing("cash_drawer_notify_management_when_thresholds_are_exceeded");
		if(sendNotifications) {
			String lowOnCashTextMessage = "";
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_rolls_pennies", "Penny Rolls", doci.getPenniesRolled());
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_rolls_nickels", "Nickel Rolls", doci.getNickelsRolled());
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_rolls_dimes", "Dime Rolls", doci.getDimesRolled());
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_rolls_quarters", "Quarter Rolls", doci.getQuartersRolled());
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_1s", "1s", doci.getC1());
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_5s", "5s", doci.getC5());
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_10s", "10s", doci.getC10());
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_20s", "20s", doci.getC20());
			lowOnCashTextMessage += checkForNotification("cash_drawer_notify_quantity_large", "Large Bills", doci.getLarge());
			// An empty string means no configured count fell below its threshold, so nothing is
			// shown or sent.
			if(lowOnCashTextMessage.length() > 0) {
				lowOnCashTextMessage = "Contact manager for cash for the drawer.\n\n" + lowOnCashTextMessage;
				JOptionPane.showMessageDialog(this, lowOnCashTextMessage);
				SmokeUtils.sendMessageToUsersAsText("cash_drawer_low", "CASH DRAWER LOW.", "CASH DRAWER LOW" + "\nStation: " + SmokeUtils.getStation().getStationName() + "\nDate: " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(date.getMillis()) + "\n" + lowOnCashTextMessage);
			}
		}
	}

	/**
	 * Runs only on a main station; the batch work runs only when processing is internal and the
	 * settlement total is above zero. The batch is closed here only if the card-present account is
	 * flagged for closing at drawer close; otherwise the processor closes it on its schedule. The
	 * slip prints either way, and a batch-close failure is shown as a message without stopping the
	 * save.
	 */
	private void closeCreditCardBatch(double closingCashPOS, double closingCreditSettlementReport) throws ExceptionSaveProblem {
		if(isMainStation) {
			JOptionPane.showMessageDialog(this, "Closing drawer and credit card batch. This may take several minutes. Do not close anything.");
			if(SMoKEMetaData.useInternalCreditCardProcessing() && closingCreditSettlementReport >  0.0) {
				Utils.setWaitCursor(this);
				
				CreditCardAccount ccaPresent = Processor.getCardPresentAccount();

				if(ccaPresent != null) {
					LOGGER.info(ccaPresent.getId() + " - " + ccaPresent.getName() + " -> CLOSE BATCH VIA " + SMoKEMetaData.getSystemName() + " = " + ccaPresent.isCloseBatchAtDrawerClose());
				}

				if(ccaPresent != null && ccaPresent.isCloseBatchAtDrawerClose()) {
					try {
						Processor.closeBatch(user, ccaPresent.getId(), true);
					} catch (ExceptionSmokeBasic e) {
						JOptionPane.showMessageDialog(this, e.getMessage());				
					}
				} else {			    
					LOGGER.info("Letting Processor Close the Batch at the Scheduled Time");
				}


				printCloseBatch(user, this.batchTotalsRetail, closingCashPOS);
				Utils.setDefaultCursor(this);
			}
		}
	}

	/**
	 * Returns "Name = count/threshold" plus a newline when the count is below the integer
	 * threshold property, else an empty string. Example: 2 penny rolls against a threshold of 5
	 * give "Penny Rolls = 2/5". A missing or null property returns an empty string.
	 */
	private String checkForNotification(String propertyName, String currencyName, int amount) {
		String result = "";

		try {
			Integer notificationThreshold = SMoKEProperties.getIntegerValue(propertyName);
			if(null != notificationThreshold && amount < notificationThreshold) {
				result = result + currencyName + " = " + amount + "/" + notificationThreshold + "\n";
			}
		} catch (ExceptionPropertyMissing e) { }

		return result;
	}

	/**
	 * Prints the safe-deposit slip: title, user, reporting date and amount, then blank lines and
	 * END. A missing printer is handled by the exception's own handle method instead of failing
	 * the save.
	 */
	private void printSafeCashSlip(double amount) {
		POSPrinterObject po = new POSPrinterObject();
		po.addLine(0, "SAFE DEPOSIT OF CASH");
		po.addBlankLine();
		po.addLine(0, user.toString());
		po.addBlankLine();
		po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(SmokeUtils.getDayForReporting().getMillis()));
		po.addLine(0, Constants.CURRENCY.format(amount));
		// The 25 blank lines lengthen the paper, which the on-screen note asks staff to wrap
		// around the moved cash.
		for(int i = 0; i < 25; i++) {
			po.addBlankLine();
		}
		po.addLine(0, "END");
		try {
			ReceiptPrinter.printX(po);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}

	/**
	 * Prints the batch summary slip in sections: batch sales and tips, cash sales, cash and credit
	 * tips, wholesale payments, comp and gift card payments, and manually keyed birthday rows.
	 * Each section that loads data has its own try, so a failure there prints a stack trace and
	 * the rest of the slip still prints.
	 */
	private void printCloseBatch(HBUser user, CCPCreditCardAccountTotals batchTotals, double cashSales) {
		POSPrinterObject po = new POSPrinterObject();
		po.addLine(0, "Closing Batch");
		po.addLine(0, SmokeUtils.getStore().getName());

		po.addBlankLine();
		po.addLine(0, "EMPLOYEE = " + user.toString());
		po.addLine(0, "DATE = " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(System.currentTimeMillis()));


		try {

			po.addBlankLine();
			po.addBlankLine();

			if(batchTotals != null) {
				po.addLine(1, "Credit Sales = " + Constants.CURRENCY.format(batchTotals.getSales()));
				// The tips line appears when tips are accepted or any batch tips exist. The batch
				// total adds tips to sales: 900.00 in sales and 60.00 in tips print 960.00.
				if(AutomaticTipCalculator.doesAcceptTips() || batchTotals.getTips() > 0.0) {
					po.addLine(1, "Credit Tips = " + Constants.CURRENCY.format(batchTotals.getTips()));
				}
				po.addLine(1, "Batch Total = " + Constants.CURRENCY.format(batchTotals.getTips() + batchTotals.getSales()));	
			} else {
				po.addLine(1, "Unable to located Batch.");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		po.addLine(1, "Cash Sales = " + Constants.CURRENCY.format(cashSales));

		po.addBlankLine();

		// Credit tips come from the batch totals, 0.0 when none were loaded. Cash tips come from
		// the database for the reporting day, and the total line adds the two.
		double tipsCash = db.getCashTipsForDate(SmokeUtils.getDayForReporting());
		double tipsCredit = batchTotals != null ? batchTotals.getTips() : 0.0; 
		po.addLine(1, "Cash Tips = "  + Constants.CURRENCY.format(tipsCash));
		po.addLine(1, "Credit Tips = " + Constants.CURRENCY.format(tipsCredit));
		po.addLine(1, "Total Tips = " + Constants.CURRENCY.format(tipsCash + tipsCredit));



		try {

			po.addBlankLine();
			po.addBlankLine();

			// Transactions for the reporting day are loaded filtered to these three payment types.
			// Each transaction's payments are then looked up by type id and cast to the
			// type-specific class to read the employee id.
			ArrayList<Integer> paymentsToInclude = new ArrayList<>();
			paymentsToInclude.add(SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee"));
			paymentsToInclude.add(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"));
			paymentsToInclude.add(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"));

			TaskGetTransactions taskGetTransactions = new TaskGetTransactions("Loading Transactions", null, null, null, null, SmokeUtils.getDayForReporting(), SmokeUtils.getDayForReporting(), null, null, 0, paymentsToInclude, null, null, null, null, true, false, false);
			DialogProgressBar progressBarGetTransactions = new DialogProgressBar(user, taskGetTransactions, true);
			progressBarGetTransactions.setLocationRelativeTo(this);
			progressBarGetTransactions.setVisible(true);

			LinkedHashMap<Integer, Transaction> transactionsToReportOnReceipt = taskGetTransactions.getTransactions();

			LinkedList<String> compPaymentsEmployeeList = new LinkedList<>();
			LinkedList<String> virtualGiftCardPaymentsList = new LinkedList<>();
			LinkedList<String> giftCardPaymentsList = new LinkedList<>();
			for(Transaction t : transactionsToReportOnReceipt.values()) {
				LinkedList<Payment> compsEmployee = t.getPayments().get(SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee"));
				LinkedList<Payment> virtualGiftCardPayments = t.getPayments().get(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"));
				LinkedList<Payment> giftCardPayments = t.getPayments().get(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"));
				if(null != compsEmployee) {
					for(Payment c : compsEmployee) {
						compPaymentsEmployeeList.add("E=" + ((PaymentComplimentary) c).getUserId() + " - " + c.getAmount());
					}
				}
				if(null != virtualGiftCardPayments) {
					for(Payment c : virtualGiftCardPayments) {
						// The account is fetched once per virtual gift card payment, from the
						// transaction's account id.
						HBAccount a = db.accountGetById(t.getAccountIdInteger());
						virtualGiftCardPaymentsList.add("E=" + ((PaymentAccountCredit) c).getUserId() + " | A=" + a.getDisplayString(true) + " - " + c.getAmount());	
					}
				}
				if(null != giftCardPayments) {
					for(Payment c : giftCardPayments) {
						giftCardPaymentsList.add("E=" + ((PaymentGiftCertificate) c).getUserId() + " - " + c.getAmount());	
					}
				}
			}

			HBInterval i = SmokeUtils.getDayForReportingInterval();

			// Wholesale payments for the reporting interval are listed with two display lines
			// each, and their running total is printed after them.
			LinkedList<WholesalePayment> wholesalePayments = db.wholesaleAccountGetPayments(null,  i.getStart(), i.getEnd(), null, null, false);
			double totalWholesalePayments = 0.0;
			po.addLine(0, "WHOLESALE PAYMENTS [" + wholesalePayments.size() + "]");
			for(WholesalePayment wp : wholesalePayments) {
				po.addLine(2, wp.getDisplayString1());
				po.addLine(1, wp.getDisplayString2());
				totalWholesalePayments = totalWholesalePayments + wp.getAmount();
			}
			po.addLine(1, Constants.CURRENCY.format(totalWholesalePayments));

			po.addBlankLine();

			po.addLine(0, "COMPS [" + compPaymentsEmployeeList.size() + "]");
			for(String s : compPaymentsEmployeeList) {
				po.addLine(1, s);
			}
			po.addBlankLine();
			po.addLine(0, "VIRTUAL GIFT CARDS [" + virtualGiftCardPaymentsList.size() + "]");
			for(String s : virtualGiftCardPaymentsList) {
				po.addLine(1, s);
			}
			po.addBlankLine();
			po.addLine(0, " GIFT CARDS [" + giftCardPaymentsList.size() + "]");
			for(String s : giftCardPaymentsList) {
				po.addLine(1, s);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			po.addBlankLine();
			ArrayList<String> types = new ArrayList<>();
			types.add("Manually Keyed");

			ArrayList<ManuallyKeyedBirthdayData> manuallyKeyed = SmokeUtils.getDB().getManuallyKeyedBirthdayTransactions(SmokeUtils.getDayForReporting(), SmokeUtils.getDayForReporting(), types, null);
			po.addLine(0, "Manually Keyed Birthdays [" + manuallyKeyed.size() + "]");
			// Starting at -1 forces a header before the first row. After that, a name header is
			// printed whenever the row's user id changes, so one user's rows share a header only
			// when they arrive together.
			int currentUser = -1;
			for(ManuallyKeyedBirthdayData d : manuallyKeyed) {
				if(d.getUserId() != currentUser) {
					po.addBlankLine();
					po.addLine(2, SMoKEMetaData.getUserById(d.getUserId()).getName());
					currentUser = d.getUserId();
				}
				po.addLine(1, d.getStringForBatchReceipt());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		po.addBlankLine();
		po.addLine(0, "END OF REPORT");
		po.addLine(0, "ATTACH TO THE CREDIT");
		po.addLine(0, "RECEIPTS FOR THE DAY");

		try {
			ReceiptPrinter.printX(po);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}

	/**
	 * Tells the caller whether save ran to the end; cancelling leaves it false.
	 */
	public boolean getCompleted() {
		return completed;
	}

	/**
	 * Has the record recompute its bank total, then shows the moved amount and its difference from
	 * the amount still needed. The field is green when the record allows an inexact amount or the
	 * difference is exactly 0.0, and red otherwise.
	 */
	private void updateBankTotal() {
		doci.calculateClosingBankTotal();
		// If the needed field does not validate, the difference is computed against 1000000
		// instead.
		double closingCashMovingToBankAmountStillNeeded = 1000000;
		try {
			closingCashMovingToBankAmountStillNeeded = txtClosingCashMovingToBankAmountStillNeeded.validateDouble();
		} catch (ExceptionSmokeBasic basic) {

		}
		double closingCashMovingToBankDifference = doci.getClosingCashMovingToBankDifference(closingCashMovingToBankAmountStillNeeded);
		txtClosingCashMovingToBank.setObject(doci.getClosingCashMovingToBank());
		txtClosingCashMovingToBankDifference.setObject(closingCashMovingToBankDifference);

		if(doci.isAllowUnexactAmountToBeMovedToSafe()) {
			txtClosingCashMovingToBankDifference.setBackground(Constants.GREEN);
		} else {
			if(closingCashMovingToBankDifference == 0.0) {
				txtClosingCashMovingToBankDifference.setBackground(Constants.GREEN);
			} else {
				txtClosingCashMovingToBankDifference.setBackground(Constants.RED);
			}
		}
	}

	/**
	 * Runs a recalculation and turns its outcome into the status line. It shows success text when
	 * complete, red text when not, and the exception's message (double breaks collapsed to one)
	 * when the completeness check throws.
	 */
	private void log(){
		try{
			if(logAndUpdateDOCI(false)) {
				lblError.setColorSchemeSuccess();
				lblError.setText(true, "<center>Ready to Complete!");
			} else {
				lblError.setFontColorToRed();
				lblError.setText(true, "<center>Not Ready to Complete!");
			}
		} catch (ExceptionSaveProblem ex) {
			lblError.setFontColorToRed();
			lblError.setText(true, "<center>" + ex.getMessageWithOutHTML().replaceAll("<br><br>", "<br>"));
		}
	}

	/**
	 * Reads the count fields and computed cash fields into the record, recalculates cash and bank
	 * figures, appends a padded row to the log, saves the record and asks whether it is complete
	 * for the current net cash. It returns false without doing anything before init finishes. With
	 * throwException false, field validation failures are swallowed and those values stay null.
	 * The flag is then forced true, so a failed completeness check is rethrown after being saved
	 * into the record's log.
	 */
	private boolean logAndUpdateDOCI(boolean throwException) throws ExceptionSaveProblem{
		boolean success = false;
		if(initialized) {
			try{
				// The message from a previous failed check is cleared, so only the current
				// failure, if any, is stored.
				doci.setLog(null);

				Integer c1 = getValueInteger(throwException, txt1);
				Integer c5 = getValueInteger(throwException, txt5);
				Integer c10 = getValueInteger(throwException, txt10);
				Integer c20 = getValueInteger(throwException, txt20);
				Integer cLarge = getValueInteger(throwException, txtLarge);
				Integer cQuartersLoose = getValueInteger(throwException, txtQuartersLoose);
				Integer cQuartersRolled = getValueInteger(throwException, txtQuartersRolled);
				Integer cDimesLoose = getValueInteger(throwException, txtDimesLoose);
				Integer cDimesRolled = getValueInteger(throwException, txtDimesRolled);
				Integer cNickelsLoose = getValueInteger(throwException, txtNickelsLoose);
				Integer cNickelsRolled = getValueInteger(throwException, txtNickelsRolled);
				Integer cPenniesLoose = getValueInteger(throwException, txtPenniesLoose);
				Integer cPenniesRolled = getValueInteger(throwException, txtPenniesRolled);


				doci.setC1(c1);
				doci.setC5(c5);
				doci.setC10(c10);
				doci.setC20(c20);
				doci.setcLarge(cLarge);
				doci.setPenniesLoose(cPenniesLoose);
				doci.setPenniesRolled(cPenniesRolled);
				doci.setNickelsLoose(cNickelsLoose);
				doci.setNickelsRolled(cNickelsRolled);
				doci.setDimesLoose(cDimesLoose);
				doci.setDimesRolled(cDimesRolled);
				doci.setQuartersLoose(cQuartersLoose);
				doci.setQuartersRolled(cQuartersRolled);

				Integer b1 = getValueInteger(throwException, txtBank1);
				Integer b5 = getValueInteger(throwException, txtBank5);
				Integer b10 = getValueInteger(throwException, txtBank10);
				Integer b20 = getValueInteger(throwException, txtBank20);
				Integer bLarge = getValueInteger(throwException, txtBankLarge);
				Double bChange = getValueDouble(throwException, txtBankChange);

				doci.setB1(b1);
				doci.setB5(b5);
				doci.setB10(b10);
				doci.setB20(b20);
				doci.setbLarge(bLarge);
				doci.setbChange(bChange);

				// Each value is left-padded to 9 characters. The header row is built alongside and
				// logged, but only the value row is kept in logs.
				int l = 9;
				String s = "";
				String columns = "";
				columns += Utils.padLeft(l, "1");
				columns += Utils.padLeft(l, "5");
				columns += Utils.padLeft(l, "10");
				columns += Utils.padLeft(l, "20");
				columns += Utils.padLeft(l, "Large");
				columns += Utils.padLeft(l, "QL");
				columns += Utils.padLeft(l, "QR");
				columns += Utils.padLeft(l, "DL");
				columns += Utils.padLeft(l, "DR");
				columns += Utils.padLeft(l, "NL");
				columns += Utils.padLeft(l, "NR");
				columns += Utils.padLeft(l, "PL");
				columns += Utils.padLeft(l, "PR");
				columns += Utils.padLeft(l, "StartCash");
				columns += Utils.padLeft(l, "CashSales");
				columns += Utils.padLeft(l, "CashTotal");
				columns += Utils.padLeft(l, "CashPOS");
				columns += Utils.padLeft(l, "CashDifference");
				columns += Utils.padLeft(l, "b1");
				columns += Utils.padLeft(l, "b5");
				columns += Utils.padLeft(l, "b10");
				columns += Utils.padLeft(l, "b20");
				columns += Utils.padLeft(l, "bLarge");
				columns += Utils.padLeft(l, "bChange");
				columns += Utils.padLeft(l, "MTBExpected");
				columns += Utils.padLeft(l, "MTBTotalMoved");
				columns += Utils.padLeft(l, "MTBDifference");

				s += Utils.padLeft(l, c1);
				s += Utils.padLeft(l, c5);
				s += Utils.padLeft(l, c10);
				s += Utils.padLeft(l, c20);
				s += Utils.padLeft(l, cLarge);
				s += Utils.padLeft(l, cQuartersLoose);
				s += Utils.padLeft(l, cQuartersRolled);
				s += Utils.padLeft(l, cDimesLoose);
				s += Utils.padLeft(l, cDimesRolled);
				s += Utils.padLeft(l, cNickelsLoose);
				s += Utils.padLeft(l, cNickelsRolled);
				s += Utils.padLeft(l, cPenniesLoose);
				s += Utils.padLeft(l, cPenniesRolled);
				// Starting cash is appended before the recalculation and the derived cash figures
				// after it, so the row follows the header's column order.
				s += Utils.padLeft(l, getCashStarting());

				// Cash and bank figures must be recalculated before the computed fields are read
				// back, since these two calls write the values read below.
				updateCashDifference();
				updateBankTotal();

				double closingCashTotal = 0.0;
				double closingActualCashSales = 0.0;
				double closingCashPOS = 0.0;
				double closingCashDifference = 0.0;


				// A null computed value becomes 0.0 before it is stored in the record.
				Double cashTotal = getValueDouble(throwException, txtClosingCashTotal);
				if(cashTotal != null) {
					closingCashTotal = cashTotal;
				}
				Double actualCashSales = getValueDouble(throwException, txtClosingActualCashSales);
				if(actualCashSales != null) {
					closingActualCashSales = actualCashSales;
				}
				Double cashPOS = getValueDouble(throwException, txtClosingCashPOS);
				if(cashPOS != null) {
					closingCashPOS = cashPOS;
				}

				Double diffCash = getValueDouble(throwException, txtClosingCashDifference);

				if(diffCash != null) {
					closingCashDifference = diffCash;
				}

				double closingCashMovingToBankExpected = 0.0;
				double closingCashMovingToBankTotalMoved = 0.0;
				double closingCashMovingToBankDifference = 0.0;

				closingCashMovingToBankExpected = getValueDouble(throwException, (txtClosingCashMovingToBankAmountStillNeeded));
				closingCashMovingToBankTotalMoved= getValueDouble(throwException, (txtClosingCashMovingToBank));
				Double diffBank = getValueDouble(throwException, (txtClosingCashMovingToBankDifference));

				if(diffBank != null) {
					closingCashMovingToBankDifference = diffBank;
				}

				if(isMainStation) {

				}

				s += Utils.padLeft(l, closingActualCashSales);
				s += Utils.padLeft(l, closingCashTotal);
				s += Utils.padLeft(l, closingCashPOS);
				s += Utils.padLeft(l, closingCashDifference);
				s += Utils.padLeft(l, b1);
				s += Utils.padLeft(l, b5);
				s += Utils.padLeft(l, b10);
				s += Utils.padLeft(l, b20);
				s += Utils.padLeft(l, bLarge);
				s += Utils.padLeft(l, bChange);
				s += Utils.padLeft(l, closingCashMovingToBankExpected);
				s += Utils.padLeft(l, closingCashMovingToBankTotalMoved);
				s += Utils.padLeft(l, closingCashMovingToBankDifference);



				LOGGER.info(columns);
				LOGGER.info(s);
				logs.add(s);
				// Notes are taken from the text area here, so they reach the record on each
				// recalculation and at save.
				String notes = txtNotes.getText();
				doci.setNotes(notes);
				doci.setClosingCashTotal(closingCashTotal);
				doci.setClosingActualCashSales(closingActualCashSales);
				doci.setClosingCashDifference(closingCashDifference);
				// From here on, any ExceptionSaveProblem escapes to the caller, whatever was
				// passed in.
				throwException = true;


				doci.updateOrInsert(db);
				try{
					
					if(doci.isComplete(this.getCashNet(), false)) {
						success = true;
						LOGGER.info(s);
					}
				} catch (ExceptionSaveProblem ex) {
					// The failure message is saved into the record's log before rethrowing, so the
					// database keeps the reason the close was not ready.
					doci.setLog(ex.getMessageWithOutHTML());
					doci.updateOrInsert(db);
					throw ex;
				} 

			} catch (ExceptionSaveProblem ex) {
				if(throwException) {
					throw ex;
				}
			}
		}
		return success;
	}

	/**
	 * Logs the field's validation, then returns its integer. On failure it logs the text and the
	 * stored object, then rethrows or returns null.
	 */
	private Integer getValueInteger(boolean throwException, HBTextField txt) throws ExceptionSaveProblem {
		Integer i = null;
		try {
			txt.logValidation();
			i = txt.validateInteger();
		} catch (ExceptionSaveProblem ex) {
			LOGGER.info(txt.getFieldName() + " -> Value Failed: '" + txt.getText() + "'");
			LOGGER.info(txt.getFieldName() + " -> Object Failed: '" + txt.getObject() + "'");
			if(throwException) {
				throw ex;
			}
		}

		return i;
	}

	/**
	 * Returns null on a validation failure unless told to rethrow.
	 */
	private Double getValueDouble(boolean throwException, HBTextField txt) throws ExceptionSaveProblem {
		Double d = null;
		try {
			d = txt.validateDouble();
		} catch (ExceptionSaveProblem ex) {
			if(throwException) {
				throw ex;
			}
		}
		return d;
	}

	/**
	 * Starting cash, or 0.0 when the field does not validate.
	 */
	private double getCashStarting() {
		double closingCashStarting = 0.0;
		try {
			closingCashStarting = txtStartingCash.validateDouble();
		} catch (ExceptionSaveProblem e) {
		}
		return closingCashStarting;
	}

	/**
	 * Net cash, or 0.0 when the field does not validate. It feeds both the cash calculation and
	 * the completeness checks.
	 */
	private double getCashNet() {
		double cashNet = 0.0;
		try {
			cashNet = txtCashNet.validateDouble();
		} catch (ExceptionSaveProblem e) {
		}
		return cashNet;
	}	

	/**
	 * The record derives the closing total, actual cash sales and difference from starting and net
	 * cash plus the counts set just before, and the fields are refreshed from it.
	 */
	private void updateCashDifference() {
		doci.calculateClosingCashTotal(getCashStarting(), getCashNet());
		txtClosingCashTotal.setObject(doci.getClosingCashTotal());
		txtClosingActualCashSales.setObject(doci.getClosingActualCashSales());
		// The actual cash sales text takes the HBDouble warning color when it is below the POS
		// cash sales; the chosen color is logged by name.
		HBDouble d = new HBDouble(doci.getClosingActualCashSales());
		d.makeRedIfLessThanThis(doci.getClosingCashPOS());
		Color c = d.getBackgroundColor();
		LOGGER.info(doci.getClosingActualCashSales() + " -> " + Utils.getNameOfColor(c));
		txtClosingActualCashSales.setForeground(c);
		txtClosingCashDifference.setObject(doci.getClosingCashDifference());
		txtClosingCashDifference.setBackground(doci.getClosingCashDifferenceBackground());
	}

	/**
	 * Lets the caller read the record after the dialog closes. After a cancel it holds the state
	 * of the last recalculation.
	 */
	public DrawerOpenCloseInformation getClosingInformation() {
		return doci;
	}

	@Override
	public void eventAdded(EventOccurrence eo) {
	}

	@Override
	public void eventRemoved(EventOccurrence eo) {
	}

	/**
	 * False until init reads the station. It governs the credit panel, the tag requirement and the
	 * batch close.
	 */
	boolean isMainStation = false;
	/**
	 * Reporting day of the last opening, set in init and used as the start of the cash and credit
	 * sales queries.
	 */
	DateTime lastOpenDateTime = null;
	Integer storeId = null;
	/**
	 * Loads the data the calculations need, in an order that matters. Database, stations and last
	 * opening come first. Then starting cash, POS cash sales, manual transactions and refunds are
	 * combined into net cash. The record is created next, because the credit comparison, safe
	 * amount and tag panel all write into it. initialized is set last.
	 */
	private void init(){
		Utils.setWaitCursor(this);
		CreditCardAccount ccaCNP = Processor.getCardNotPresentAccount();
		// Online sales start out counted toward card-not-present sales when the card-not-present
		// account passes its gateway check; the text-less button toggles this later.
		if(ccaCNP != null && ccaCNP.isUSAePay()) {
			onlineSalesTowardsCNP = true;
		}
		db = SmokeUtils.getDB();
		stationIds = SmokeUtils.getStation().getStationIdsAssociatedWithThisCashDrawer();
		Station station = SmokeUtils.getStation();
		isMainStation = station.isMainStation();
		lastOpenDateTime = getLastOpeningDateTime();
		// In this development mode, cash queries cover the main station's drawer stations plus
		// this station, and the starting cash comes from the main station.
		if(ConstantsForDevelopment.ACT_LIKE_MAIN_STATION) {
			stationIds = SmokeUtils.getStationMain().getStationIdsAssociatedWithThisCashDrawer();
			stationIds.add(station.getId()); //only needed for development
		}
		storeId = SmokeUtils.getStoreId();

		int stationIdForCash = SmokeUtils.getStationDatabaseId();
		if(ConstantsForDevelopment.ACT_LIKE_MAIN_STATION) {
			stationIdForCash = SmokeUtils.getStationIdMain(); //use the main station cash
		} 
		
		double startingCashPOS = db.getStartingCashForToday(stationIdForCash);
		txtStartingCash.setObject(startingCashPOS);


		// POS cash sales since the last opening for the drawer's stations; the record is created
		// with this value.
		double closingCashPOS = db.getCashSalesForDay(lastOpenDateTime, storeId, stationIds);
		LOGGER.info("Cloing Cash Sales since " + lastOpenDateTime + " -> " + closingCashPOS);
		txtClosingCashPOS.setObject(closingCashPOS);

		double manualTransactions = db.getDrawerTransactionsSinceOpeningToday(SmokeUtils.getStoreId(), stationIds);
		txtCashManualTransactions.setObject(manualTransactions);
		double cashRefunds = db.getRefundsForToday("Cash", SmokeUtils.getStoreId(), stationIds);
		// Refunds are flipped to negative so they reduce net cash; the zero guard avoids showing
		// -0.0. Example: POS cash 500.00, refunds read as 25.00 and stored as -25.00, manual
		// 10.00, giving a net cash of 485.00.
		if(cashRefunds != 0.0) {
			cashRefunds = -1.0 * cashRefunds;
		}
		txtCashRefunds.setObject(cashRefunds);

		double netCash = Utils.round(closingCashPOS + cashRefunds + manualTransactions);
		txtCashNet.setObject(netCash);

		doci = new DrawerOpenCloseInformation(user.getId(), storeId, station.getId(), closingCashPOS);
		doci.setLogEntry(true);

		// Credit figures are loaded here first; later refreshes come from the view and analysis
		// buttons, the settlement field and the online toggle.
		updateCreditDifference();

		try {
			// A missing property here is shown to the user, and init continues.
			initMovingToBankAmount();
		} catch (ExceptionPropertyMissing e) {
			JOptionPane.showMessageDialog(this, e.getMessage());  
		}

		initTagPanel();

		try {
			logAndUpdateDOCI(false);
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
		initialized = true;
		Utils.setDefaultCursor(this);
	}

	boolean onlineSalesTowardsCNP = false;
	/**
	 * Asks before flipping the toggle in either direction and refreshes the credit comparison only
	 * on a yes. Counting online sales also needs the gateway check in updateCreditDifference, so
	 * turning the toggle on may change nothing.
	 */
	private void reloadCreditWithOnlineSalesTowardsCNP() {
		if(!onlineSalesTowardsCNP && Utils.getUserResponseYesTrueOrNoFalse(this, "?", "Are you sure you want to include Online Sales towards your CNP Sales?")) {
			onlineSalesTowardsCNP = true;
			updateCreditDifference();
		} else if(onlineSalesTowardsCNP && Utils.getUserResponseYesTrueOrNoFalse(this, "?", "Are you sure you want to exclude Online Sales from your CNP Sales?")) {
			onlineSalesTowardsCNP = false;
			updateCreditDifference();
		}
	}

	/**
	 * Builds both sides of the credit reconciliation. On a main station, a comparison task first
	 * reloads the retail batch totals. The POS side comes from database totals since the last
	 * opening. The processor side comes from batch totals when processing is internal, or from
	 * typed values otherwise. On a main station the totals are compared and the record gets the
	 * credit numbers; elsewhere the record gets zeros and the panel is hidden.
	 */
	protected void updateCreditDifference() {
		if(isMainStation) {
			// Falls back to the card-present account id when no retail totals were passed in.
			Integer creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
			if(batchTotalsRetail != null) {
				creditCardAccountId = this.batchTotalsRetail.getCreditCardAccountId();
			}
			
			TaskGettingBuildingComparisonOfCreditCardTransactionToBatch t = new TaskGettingBuildingComparisonOfCreditCardTransactionToBatch(creditCardAccountId, null);
			DialogProgressBar pbd2 = new DialogProgressBar(user, t);
			pbd2.setLocationRelativeTo(this);
			pbd2.setVisible(true);			 
			// The retail totals passed to the constructor are replaced here, so later reads use
			// the task's result.
			batchTotalsRetail = t.getBatchTotals();

			// The button is only forced red here; the comparison below recolors it green or red
			// from the totals.
			if(t.isThereAnIssue()) {
				btnBatchAnalysis.setBackgroundRed(); //only make it red if there is an issue, otherwise, keep it default which is green
			}
		}
		pCreditSales.setVisible(isMainStation);

		double CCA_RETAIL_SalesRetail = db.getCreditSalesForDay(lastOpenDateTime, storeId, null, "Credit Card [Retail]");
		double CCA_RETAIL_SalesRetailOnFile = db.getCreditSalesForDay(lastOpenDateTime, storeId, null, "Credit Card On File [Retail]");
		double CCA_RETAIL_SalesWholesale = db.wholesaleAccountGetPaymentsTotal(null, lastOpenDateTime, Utils.getEndOfDayForDate(lastOpenDateTime), SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
		// POS retail is retail plus card-on-file retail, less wholesale payments made by retail
		// card. Example: 1200.00 + 100.00 - 300.00 = 1000.00.
		double closingCreditPOS_Retail = CCA_RETAIL_SalesRetail + CCA_RETAIL_SalesRetailOnFile + (-1.0 * CCA_RETAIL_SalesWholesale);

		double CCA_CNP_SalesRetail = db.getCreditSalesForDay(lastOpenDateTime, storeId, null, "Credit Card [CNP]");
		CCA_CNP_SalesRetail = CCA_CNP_SalesRetail +db.getCreditSalesForDay(lastOpenDateTime, storeId, null, "Credit Card On File [CNP]");
		// Online sales join the card-not-present figure only when the toggle is on and the account
		// passes the gateway check. Wholesale card-not-present payments are subtracted afterward.
		if(onlineSalesTowardsCNP) {
			CreditCardAccount ccaCNP =Processor.getCardNotPresentAccount();
			if(ccaCNP != null && ccaCNP.isUSAePay()) {
				CCA_CNP_SalesRetail = CCA_CNP_SalesRetail + db.getCreditSalesForDay(lastOpenDateTime, storeId, null, "Credit Card [Online]");	
			}
		}
		double CCA_CNP_SalesWholesale = db.wholesaleAccountGetPaymentsTotal(null, lastOpenDateTime, Utils.getEndOfDayForDate(lastOpenDateTime), SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [CNP]"));
		double closingCreditPOS_CNP = CCA_CNP_SalesRetail + (-1.0 * CCA_CNP_SalesWholesale);


		double posCreditTips = db.loadTipTotalTransactions(new Date(SmokeUtils.getDayForReporting().getMillis()));
		double creditRefunds = db.getRefundsForToday("Credit Card [Retail]", SmokeUtils.getStoreId(), null);

		txtClosingCreditPOSRetail.setObject(closingCreditPOS_Retail);
		txtClosingCreditPOSCNP.setObject(closingCreditPOS_CNP); 
		txtClosingCreditPOSRefunds.setObject(creditRefunds);
		txtClosingCreditPOSTips.setObject(posCreditTips);
		
		double onlineSales = db.getCreditSalesForDay(lastOpenDateTime, storeId, null, "Credit Card [Online]");
		txtClosingOnlineSales.setObject(onlineSales);

		// With internal processing, the settlement fields are locked and filled from the batch
		// totals, and tips are copied into the record. Missing retail totals leave those fields as
		// they were and set the record's tips to 0.0, and missing card-not-present totals show
		// 0.0. Without internal processing, the fields open for typing and the record's tips stay
		// 0.0.
		if(SMoKEMetaData.useInternalCreditCardProcessing()) {
			txtClosingCreditSettlementReportRetail.setEditable(false);
			txtClosingCreditSettlementReportCNP.setEditable(false);
			txtClosingCreditSettlementReportRefunds.setEditable(false);
			txtClosingCreditCardTips.setEditable(false);
			if(batchTotalsRetail != null) {
				txtClosingCreditSettlementReportRetail.setObject(batchTotalsRetail.getSales());
				txtClosingCreditSettlementReportRefunds.setObject(batchTotalsRetail.getRefunds());

				txtClosingCreditCardTips.setObject(batchTotalsRetail.getTips()); 
				doci.setClosingCreditCardTips(batchTotalsRetail.getTips());
			} else {
				doci.setClosingCreditCardTips(0.0);
			}


			if(batchTotalsCNP != null) {		   
				txtClosingCreditSettlementReportCNP.setObject(batchTotalsCNP.getSales());            
			} else {
				txtClosingCreditSettlementReportCNP.setObject(0.0);
			}
		} else {
			txtClosingCreditSettlementReportRetail.setEditable(true);
			txtClosingCreditSettlementReportCNP.setEditable(true);
			txtClosingCreditSettlementReportRefunds.setEditable(true);
			txtClosingCreditCardTips.setEditable(true);
			doci.setClosingCreditCardTips(0.0);
		}

		txtClosingCreditTotalProcessor.setColorSchemeValid();

		if(isMainStation) {
			try {
				creditDifference = false;
				// The four processor values are read back from the fields. If any does not
				// validate, the processor total is marked as an error and the rest is skipped.
				double settlementSalesRetail = txtClosingCreditSettlementReportRetail.validateDouble();
				double settlementSalesCNP = txtClosingCreditSettlementReportCNP.validateDouble();
				double settlementRefunds = txtClosingCreditSettlementReportRefunds.validateDouble();
				double settlementTips = txtClosingCreditCardTips.validateDouble();

				
				if(settlementSalesRetail != closingCreditPOS_Retail) {
					txtClosingCreditSettlementReportRetail.setColorSchemeError();
					txtClosingCreditPOSRetail.setColorSchemeError();
				} else {
					txtClosingCreditSettlementReportRetail.setColorSchemeValid();
					txtClosingCreditPOSRetail.setColorSchemeValid();
				}
				
				if(settlementSalesCNP != closingCreditPOS_CNP) {
					txtClosingCreditSettlementReportCNP.setColorSchemeError();
					txtClosingCreditPOSCNP.setColorSchemeError();
				} else {
					txtClosingCreditSettlementReportCNP.setColorSchemeValid();
					txtClosingCreditPOSCNP.setColorSchemeValid();
				}


				// Both totals are retail plus card-not-present sales, minus refunds, plus tips,
				// then rounded. Example: POS 1000 + 200 - 50 + 80 = 1230 and processor 1000 + 200
				// - 50 + 75 = 1225 give a difference of 5.00, so the field turns red and the error
				// message shows.
				double creditPOSTotal = Utils.round(closingCreditPOS_Retail + closingCreditPOS_CNP - creditRefunds + posCreditTips);
				double closingCreditSettlementReport = Utils.round(settlementSalesRetail + settlementSalesCNP - settlementRefunds + settlementTips);

				LOGGER.info(" TORO POS CREDIT | SALES = " + closingCreditPOS_Retail + " | TIPS = " + posCreditTips + " | TOTAL = " + closingCreditPOS_Retail);
				LOGGER.info("PROCESSOR CREDIT | SALES = " + settlementSalesRetail + " | TIPS = " + settlementTips + " | TOTAL = " + closingCreditSettlementReport);

				txtClosingCreditTotalPOS.setObject(creditPOSTotal);
				txtClosingCreditTotalProcessor.setObject(closingCreditSettlementReport);

				LOGGER.info(txtClosingCreditTotalPOS.isEnabled());
				LOGGER.info(txtClosingCreditTotalPOS.isEditable());
				LOGGER.info(txtClosingCreditTotalProcessor.isEnabled());
				LOGGER.info(txtClosingCreditTotalProcessor.isEditable());
				LOGGER.info("");

				double closingCreditDifference = Utils.round(creditPOSTotal - closingCreditSettlementReport);

				txtClosingCreditDifference.setObject(closingCreditDifference);
				if(closingCreditDifference == 0.0) {
					txtClosingCreditDifference.setColorSchemeValid();
					txtClosingCreditDifference.setBackground(Constants.GREEN);

					btnBatchAnalysis.setBackgroundGreen();
				} else {
					txtClosingCreditDifference.setBackground(Constants.RED);
					btnBatchAnalysis.setBackgroundRed();
				}

				// The record keeps the POS retail figure, the processor total and the difference.
				doci.setCreditNumbers(closingCreditPOS_Retail, closingCreditSettlementReport, closingCreditDifference);

				if(closingCreditDifference != 0.0) {
					creditDifference = true;

					Utils.showMessageError("Credit card sales in " + SMoKEMetaData.getSystemName() + " do not match Credit Card Processor Batch.<br><br>On the next screen, check the 'Credit Card Batch Analysis Tool' to review differences.");
				}

			} catch (ExceptionSaveProblem e) {
				txtClosingCreditTotalProcessor.setColorSchemeError();
			}

		} else {
			//only for main station
			doci.setCreditNumbers(0.0, 0.0, 0.0);
		}
	}

	/**
	 * Called by each registered count field on change, whatever the validity flag, and reruns the
	 * full recalculation.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		log();
	}
}
