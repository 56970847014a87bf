/*
 * A Swing dialog for the end-of-day drawer close: the user counts the bills and coins left in the
 * drawer and the money going to the safe, and the dialog checks those counts against the cash and
 * credit totals it loads from the database and the card processor batch. The constructor builds
 * the form, attaches key listeners and then calls init, which fills the read-only figures. Each
 * key release recomputes the totals through updateTotal, updateBank or updateCreditDifference.
 * Those methods pass values to each other through the text fields, writing and reading back plain
 * decimal text. OK runs save, which checks and stores the close and then runs the follow-up steps,
 * printing included.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardContactLoader;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardPaymentCompareTool;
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
import com.solvitor.smoke.pos.data.callbacks.CallbackUser;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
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
import com.solvitor.smoke.pos.data.transaction.SalesByStation;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.gui.dialogs.report.PanelReportEventOccurrance;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogShowHBObject;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.joda.time.DateTime;

/**
 * The dialog registers itself as the tag panel's CallbackEventAdded. Its eventAdded and
 * eventRemoved handlers are empty, so save reads the tag count straight from the panel instead.
 */
public class DialogDrawerCloseOriginal extends SMoKEDialogWithEscape implements CallbackUser, CallbackEventAdded {

	private static final long serialVersionUID = 2914434655418216734L;
	
	/**
	 * Holds the ids of the stations that share this machine's cash drawer, taken from the station
	 * in init. It stays null when the station reports none, and viewSalesByStation then shows a
	 * message instead of querying.
	 */
	private ArrayList<Integer> stationIds = null;
	/**
	 * Set only by initTagPanel. When it is true, save refuses to continue until the tag panel
	 * holds at least one event.
	 */
	private boolean tagRequired = false;

	private final HBPanel contentPanel = new HBPanel();
	private HBButton okButton;
	/**
	 * Null until countChangeAndSaveDrawerClose builds and stores the record. save reads its id to
	 * decide success, and getClosingInformation returns it, so callers see null if no save got
	 * that far.
	 */
	private DrawerOpenCloseInformation closingInfo = null;
	/**
	 * Starts as the totals passed to the constructor. init replaces it with the totals from the
	 * batch comparison task. It feeds the processed sales, refunds and tips boxes and the printed
	 * batch receipt.
	 */
	private CCPCreditCardAccountTotals batchTotals = null;
	/**
	 * Set in init, so the station and cash-at-open viewers can only run after construction has
	 * finished.
	 */
	private DatabaseAccessLocal db = null;
	/**
	 * Becomes true only after every step of a successful save has run, just before the dialog
	 * hides. getCompleted exposes it so a caller can tell a finished close from a cancel.
	 */
	boolean completed = false;
	/**
	 * Set when an admin override accepts a cash shortfall larger than the limit. updateTotal
	 * clears it on every key release in a drawer count box, so any recount needs a fresh override.
	 */
	boolean adminAllowedCashDifference = false;
	
	/**
	 * These boxes take how many of each bill or coin is in the drawer, not money amounts. The
	 * large-bill box is the exception and takes a dollar sum. updateTotal converts them to
	 * dollars.
	 */
	private JTextField txt1;
	private JTextField txt5;
	private JTextField txt10;
	private JTextField txt20;
	private JTextField txtLarge;
	private JTextField txtQuartersLoose;
	private JTextField txtQuartersRolled;
	/**
	 * The credit and cash summary boxes hold plain decimal text written by convert, such as
	 * 1025.5. Other methods read them back with Double.parseDouble, so they must never get
	 * currency formatting.
	 */
	private JTextField txtClosingCreditPOSSales;
	private JTextField txtClosingCreditSettlementReportSales;
	private JTextField txtClosingCreditDifference;
	private JTextField txtClosingCreditSettlementReportTips;
	private JTextField txtStartingCash;
	private JTextField txtEndingCash;
	private JTextField txtCashReceived;
	private JTextField txtCashPOSSales;
	private JTextField txtCashNet;
	private JTextField txtCashDifference;
	/**
	 * Counts of each bill being moved to the safe, plus the large-bill and change boxes, which
	 * take dollar sums. updateBank totals them.
	 */
	private JTextField txtBank1;
	private JTextField txtBank5;
	private JTextField txtBank10;
	private JTextField txtBank20;
	private JTextField txtBankLarge;
	private JTextField txtBankChange;
	/**
	 * Holds the moved total in Constants.CURRENCY format. It is read back through
	 * Utils.convertCurrencyToDouble, not Double.parseDouble.
	 */
	private JTextField txtClosingCashMovingToBank;
	
	/**
	 * Set by the Allow Difference button after a successful user check. It keeps the difference
	 * box green and lets countChangeAndSaveDrawerClose accept a safe amount that differs from net
	 * cash. Nothing in this class clears it again.
	 */
	private boolean allowUnexactAmountToBeMovedToSafe = false;
	
	private JTextArea txtNotes = new JTextArea();
	
	/**
	 * The tag panel, created in buildGUI and filled in initTagPanel. Its event count is the value
	 * save checks when a tag is required.
	 */
	private PanelReportEventOccurrance panelEventOccurrance = null;
	
	private HBLabel lbl1 = new HBLabel("Cash @ Open");
	private HBLabel lbl2 = new HBLabel("Cash @ Close");
	private HBLabel lbl3 = new HBLabel("Net Cash Received");
	private HBLabel lbl4 = new HBLabel("Cash Sales");
	private JTextField txtNickelsLoose;
	private JTextField txtDimesLoose ;
	private JTextField txtPenniesLoose;
	private JTextField txtPenniesRolled;
	private JTextField txtNickelsRolled;
	private JTextField txtDimesRolled;
	private JTextField txtCashManualTransactions;
	private JTextField txtCashRefunds;
	private JTextField txtClosingCreditPOSRefunds;
	private JTextField txtClosingCreditSettlementReportRefunds;
	private JTextField txtClosingCreditPOSTotal;
	private JTextField txtClosingCreditSettlementReportTotal;
	private JTextField txtClosingCreditPOSTips;

	/**
	 * initTagPanel may replace this text and colour with a warning about sales against the weekday
	 * average.
	 */
	private HBLabel lblTagNotification = new HBLabel("<html><center>BE SURE TO SEPARATE THIS MONEY AND WRAP THE<br>RECEIPT PAPER THAT PRINTS OUT AROUND IT</html>");
	/**
	 * The needed box holds the amount that must go to the safe, and the diff box holds needed
	 * minus moved. Both use currency format.
	 */
	private JTextField txtClosingCashMovingToBankNeeded;
	private JTextField txtClosingCashMovingToBankDiff;
	private HBPanel pCreditSales = new HBPanel("Credit Card Sales");
	private HBButton btnBatchAnalysis = new HBButton("Credit Card Batch Analysis Tool");
	
	/**
	 * Create the dialog.
	 */
	public DialogDrawerCloseOriginal(HBUser user, CCPCreditCardAccountTotals batchTotals) {
		// The order matters. setupListeners attaches to fields that buildGUI creates, and init
		// fills fields and reads values that the listeners' recalculations depend on.
		super(user);
		this.batchTotals = batchTotals;
		
		buildGUI();
		setupListeners();
		init();
	}

	/**
	 * Places every component with absolute bounds. It also gives the read-only boxes starting text
	 * that parses as a number, so the first recalculations do not fail.
	 */
	private void buildGUI() {
		
		setTitle("Closing Drawer");
		setBounds(1, 1, 1732, 887);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A null layout means every setBounds below sets the final on-screen position, and
		// resizing the dialog does not reflow anything.
		contentPanel.setLayout(null);
		
		HBButton cancelButton = new HBButton("Cancel");
		// Cancel does not close the dialog directly. exit asks for confirmation first, and
		// completed stays false.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		cancelButton.setBounds(1242, 756, 228, 84);
		cancelButton.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");
		
		
		Border border = BorderFactory.createLineBorder(Constants.RED, 1);
		
		HBLabel lblEmployeeId = new HBLabel("Employee: " + user.toString());
		lblEmployeeId.setBounds(10, 0, 849, 46);
		lblEmployeeId.setFont(HBLNFSettings.FONT_24);
		contentPanel.add(lblEmployeeId);
		
		
		pCreditSales.setBounds(303, 456, 357, 289);
		contentPanel.add(pCreditSales);
		pCreditSales.setLayout(null);
		
		HBLabel lblPosDatabase = new HBLabel("Tips:");
		lblPosDatabase.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPosDatabase.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblPosDatabase.setBounds(12, 94, 93, 30);
		pCreditSales.add(lblPosDatabase);
		
		txtClosingCreditPOSSales = new JTextField();
		// The placeholder 00000.00 parses as 0.0, so these boxes are numeric even before init
		// overwrites them.
		txtClosingCreditPOSSales.setText("00000.00");
		txtClosingCreditPOSSales.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSSales.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSSales.setEnabled(false);
		txtClosingCreditPOSSales.setColumns(10);
		txtClosingCreditPOSSales.setBounds(115, 53, 110, 30);
		pCreditSales.add(txtClosingCreditPOSSales);
		
		HBLabel lblCreditDifference = new HBLabel("Difference:");
		lblCreditDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCreditDifference.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblCreditDifference.setBounds(12, 205, 93, 30);
		pCreditSales.add(lblCreditDifference);
		
		txtClosingCreditDifference = new JTextField();
		txtClosingCreditDifference.setHorizontalAlignment(SwingConstants.CENTER);
		txtClosingCreditDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditDifference.setEnabled(false);
		txtClosingCreditDifference.setColumns(10);
		txtClosingCreditDifference.setBounds(115, 205, 229, 30);
		pCreditSales.add(txtClosingCreditDifference);
		
		HBLabel lblCreditTips = new HBLabel("Processed");
		lblCreditTips.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreditTips.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblCreditTips.setBounds(234, 24, 110, 30);
		pCreditSales.add(lblCreditTips);
		
		// The processed tips box is editable here. init disables it, along with the processed
		// sales and refunds boxes, when internal card processing is on.
		txtClosingCreditSettlementReportTips = new JTextField();
		txtClosingCreditSettlementReportTips.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditSettlementReportTips.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditSettlementReportTips.setColumns(10);
		txtClosingCreditSettlementReportTips.setBounds(234, 90, 110, 30);
		pCreditSales.add(txtClosingCreditSettlementReportTips);
		
		HBPanel pCashSales = new HBPanel("Cash Sales");
		pCashSales.setBounds(10, 456, 283, 369);
		contentPanel.add(pCashSales);
		pCashSales.setLayout(null);
		
		lbl1.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl1.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lbl1.setBounds(43, 65, 104, 30);
		pCashSales.add(lbl1);
		
		txtStartingCash = new JTextField();
		txtStartingCash.setText("00000.00");
		txtStartingCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtStartingCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtStartingCash.setEnabled(false);
		txtStartingCash.setColumns(10);
		txtStartingCash.setBounds(157, 65, 110, 30);
		pCashSales.add(txtStartingCash);
		lbl2.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl2.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lbl2.setBounds(12, 25, 133, 30);
		pCashSales.add(lbl2);
		
		txtEndingCash = new JTextField();
		txtEndingCash.setText("00000.00");
		txtEndingCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtEndingCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtEndingCash.setEnabled(false);
		txtEndingCash.setColumns(10);
		txtEndingCash.setBounds(157, 25, 110, 30);
		pCashSales.add(txtEndingCash);
		lbl3.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl3.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lbl3.setBounds(12, 105, 133, 30);
		pCashSales.add(lbl3);
		
		txtCashReceived = new JTextField();
		txtCashReceived.setText("00000.00");
		txtCashReceived.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashReceived.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashReceived.setEnabled(false);
		txtCashReceived.setColumns(10);
		txtCashReceived.setBounds(157, 105, 110, 30);
		pCashSales.add(txtCashReceived);
		
		
		HBPanel pMovingCashToSafe = new HBPanel("Moving Cash To Safe", false, true);
		pMovingCashToSafe.setBounds(674, 43, 1034, 231);
		contentPanel.add(pMovingCashToSafe);
		pMovingCashToSafe.setLayout(null);
		
		HBLabel lblMovingBill1 = new HBLabel("1");
		lblMovingBill1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMovingBill1.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblMovingBill1.setBounds(15, 23, 116, 29);
		pMovingCashToSafe.add(lblMovingBill1);
		
		txtBank1 = new JTextField();
		txtBank1.setHorizontalAlignment(SwingConstants.CENTER);
		txtBank1.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBank1.setColumns(10);
		txtBank1.setBounds(15, 54, 116, 73);
		pMovingCashToSafe.add(txtBank1);
		
		HBLabel lblBank1 = new HBLabel("<html><center>These boxes should hold the actual count of each bill, not the total.<br>The total is automatically calculated.</html>");
		lblBank1.setHorizontalAlignment(SwingConstants.CENTER);
		lblBank1.setForeground(Constants.RED);
		lblBank1.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblBank1.setBounds(15, 133, 494, 37);
		pMovingCashToSafe.add(lblBank1);
		
		txtBank5 = new JTextField();
		txtBank5.setHorizontalAlignment(SwingConstants.CENTER);
		txtBank5.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBank5.setColumns(10);
		txtBank5.setBounds(141, 56, 116, 73);
		pMovingCashToSafe.add(txtBank5);
		
		HBLabel lblMovingBill5 = new HBLabel("5");
		lblMovingBill5.setHorizontalAlignment(SwingConstants.CENTER);
		lblMovingBill5.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblMovingBill5.setBounds(141, 23, 116, 29);
		pMovingCashToSafe.add(lblMovingBill5);
		
		HBLabel lblMovingBill10 = new HBLabel("10");
		lblMovingBill10.setHorizontalAlignment(SwingConstants.CENTER);
		lblMovingBill10.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblMovingBill10.setBounds(267, 23, 116, 29);
		pMovingCashToSafe.add(lblMovingBill10);
		
		txtBank10 = new JTextField();
		txtBank10.setHorizontalAlignment(SwingConstants.CENTER);
		txtBank10.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBank10.setColumns(10);
		txtBank10.setBounds(267, 56, 116, 73);
		pMovingCashToSafe.add(txtBank10);
		
		
		txtBank20 = new JTextField();
		txtBank20.setHorizontalAlignment(SwingConstants.CENTER);
		txtBank20.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBank20.setColumns(10);
		txtBank20.setBounds(393, 56, 116, 73);
		pMovingCashToSafe.add(txtBank20);
		
		HBLabel lblMovingBill20 = new HBLabel("20");
		lblMovingBill20.setHorizontalAlignment(SwingConstants.CENTER);
		lblMovingBill20.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblMovingBill20.setBounds(393, 23, 116, 29);
		pMovingCashToSafe.add(lblMovingBill20);
		
		HBLabel lblMovingLarge = new HBLabel("Large Bills");
		lblMovingLarge.setHorizontalAlignment(SwingConstants.CENTER);
		lblMovingLarge.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblMovingLarge.setBounds(519, 23, 116, 29);
		pMovingCashToSafe.add(lblMovingLarge);
		
		txtBankLarge = new JTextField();
		txtBankLarge.setHorizontalAlignment(SwingConstants.CENTER);
		txtBankLarge.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBankLarge.setColumns(10);
		txtBankLarge.setBounds(519, 56, 116, 73);
		pMovingCashToSafe.add(txtBankLarge);
		
		HBLabel lblBank2 = new HBLabel("<html><center>This is a sum of<br>all large bills</html>");
		lblBank2.setHorizontalAlignment(SwingConstants.CENTER);
		lblBank2.setForeground(Constants.RED);
		lblBank2.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblBank2.setBounds(519, 133, 116, 37);
		pMovingCashToSafe.add(lblBank2);
		
		txtClosingCashMovingToBank = new JTextField();
		txtClosingCashMovingToBank.setEnabled(false);
		txtClosingCashMovingToBank.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCashMovingToBank.setFont(new Font("Consolas", Font.PLAIN, 28));
		txtClosingCashMovingToBank.setColumns(10);
		txtClosingCashMovingToBank.setBounds(835, 94, 178, 37);
		pMovingCashToSafe.add(txtClosingCashMovingToBank);
		
		HBLabel lblTotalMoved = new HBLabel("<html><P ALIGN=\"right\">Total<br>Moved</html>");
		lblTotalMoved.setVerticalAlignment(SwingConstants.TOP);
		lblTotalMoved.setFontSize(12);
		lblTotalMoved.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalMoved.setBounds(772, 94, 57, 29);
		pMovingCashToSafe.add(lblTotalMoved);
		
		lblBank1.setBorder(border);
		lblBank2.setBorder(border);

		HBLabel lblWhenMovingCash = new HBLabel("<html><center>BE SURE TO SEPARATE THIS MONEY AND WRAP THE<br>RECEIPT PAPER THAT PRINTS OUT AROUND IT</html>");
		lblWhenMovingCash.setText("<html><center>BE SURE TO PLACE THIS MONEY SEPARATE FROM THE DRAWER MONEY <br>AND WRAP THE RECEIPT PAPER THAT PRINTS OUT AROUND IT</html>");
		
		lblWhenMovingCash.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblWhenMovingCash.setHorizontalAlignment(SwingConstants.CENTER);
		lblWhenMovingCash.setBounds(15, 172, 746, 48);
		pMovingCashToSafe.add(lblWhenMovingCash);
		
		HBLabel lblManualTrans = new HBLabel("Manual Trans");
		lblManualTrans.setHorizontalAlignment(SwingConstants.RIGHT);
		lblManualTrans.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblManualTrans.setBounds(41, 191, 104, 30);
		pCashSales.add(lblManualTrans);
		
		txtCashManualTransactions = new JTextField();
		txtCashManualTransactions.setText("00000.00");
		txtCashManualTransactions.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashManualTransactions.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashManualTransactions.setEnabled(false);
		txtCashManualTransactions.setColumns(10);
		txtCashManualTransactions.setBounds(157, 191, 110, 30);
		pCashSales.add(txtCashManualTransactions);
		
		HBLabel lblSettlement = new HBLabel("Sales");
		lblSettlement.setBounds(47, 53, 60, 30);
		pCreditSales.add(lblSettlement);
		lblSettlement.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSettlement.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		// When internal processing is off, the user types the processed sales figure here. It
		// starts empty, so updateCreditDifference fails to parse until a number is entered.
		txtClosingCreditSettlementReportSales = new JTextField();
		txtClosingCreditSettlementReportSales.setBounds(234, 53, 110, 30);
		pCreditSales.add(txtClosingCreditSettlementReportSales);
		txtClosingCreditSettlementReportSales.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditSettlementReportSales.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditSettlementReportSales.setColumns(10);
	
		HBLabel lblSales = new HBLabel("Expected");
		lblSales.setHorizontalAlignment(SwingConstants.CENTER);
		lblSales.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblSales.setBounds(115, 24, 110, 30);
		pCreditSales.add(lblSales);
		
		txtClosingCreditPOSRefunds = new JTextField();
		txtClosingCreditPOSRefunds.setText("00000.00");
		txtClosingCreditPOSRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSRefunds.setEnabled(false);
		txtClosingCreditPOSRefunds.setColumns(10);
		txtClosingCreditPOSRefunds.setBounds(115, 127, 110, 30);
		pCreditSales.add(txtClosingCreditPOSRefunds);
		
		HBLabel lblCreditRefunds = new HBLabel("Refunds");
		lblCreditRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCreditRefunds.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblCreditRefunds.setBounds(12, 131, 93, 30);
		pCreditSales.add(lblCreditRefunds);
		// Every key release in the processed sales box recomputes both credit totals and their
		// difference.
		txtClosingCreditSettlementReportSales.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateCreditDifference();
			}
		});
		okButton = new HBButton("OK");
		okButton.setBounds(1480, 756, 228, 84);
		contentPanel.add(okButton);
		okButton.setFont(HBLNFSettings.FONT_BUTTONS);
		// OK and the Enter key, through the default button set below, both go to save, which
		// confirms before doing anything.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		okButton.setActionCommand("OK");
		
		HBLabel lblRefunds = new HBLabel("Refunds");
		lblRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRefunds.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblRefunds.setBounds(51, 232, 94, 30);
		pCashSales.add(lblRefunds);
		
		txtCashRefunds = new JTextField();
		txtCashRefunds.setText("00000.00");
		txtCashRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashRefunds.setEnabled(false);
		txtCashRefunds.setColumns(10);
		txtCashRefunds.setBounds(157, 232, 110, 30);
		pCashSales.add(txtCashRefunds);
		lbl4.setBounds(51, 151, 94, 30);
		pCashSales.add(lbl4);
		lbl4.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl4.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		txtCashPOSSales = new JTextField();
		txtCashPOSSales.setBounds(157, 151, 110, 30);
		pCashSales.add(txtCashPOSSales);
		txtCashPOSSales.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashPOSSales.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashPOSSales.setEnabled(false);
		txtCashPOSSales.setColumns(10);
		
		txtCashNet = new JTextField();
		txtCashNet.setBounds(157, 273, 110, 30);
		pCashSales.add(txtCashNet);
		txtCashNet.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashNet.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashNet.setEnabled(false);
		txtCashNet.setColumns(10);
		
		HBLabel lblDifference = new HBLabel("Difference");
		lblDifference.setBounds(12, 322, 133, 30);
		pCashSales.add(lblDifference);
		lblDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDifference.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		txtCashDifference = new JTextField();
		txtCashDifference.setBounds(157, 322, 110, 30);
		pCashSales.add(txtCashDifference);
		txtCashDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashDifference.setEnabled(false);
		txtCashDifference.setColumns(10);
		
		
		HBButton btnCashSalesByStation = new HBButton("?");
		btnCashSalesByStation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The payment type id is looked up by its display name in SMoKEMetaData, and the
				// same id is later passed to the sales query.
				viewSalesByStation(SMoKEMetaData.getPaymentTypeIDs().get("Cash"));
			}
		});
		btnCashSalesByStation.setBorderWidth(1);
		btnCashSalesByStation.setBounds(12, 151, 30, 30);
		pCashSales.add(btnCashSalesByStation);
		
		HBButton btnViewManualTransactions = new HBButton("?");
		btnViewManualTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// This button only shows an information message; there is no transaction list
				// behind it.
				drawerTransactionsSelected();
			}
		});
		
		btnViewManualTransactions.setBorderWidth(1);
		btnViewManualTransactions.setBounds(12, 191, 30, 30);
		pCashSales.add(btnViewManualTransactions);
		
		HBLabel lblNetCash = new HBLabel("Net Cash");
		lblNetCash.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNetCash.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblNetCash.setBounds(51, 273, 94, 30);
		pCashSales.add(lblNetCash);
		
		HBButton btnHelpNetCash = new HBButton("?");
		btnHelpNetCash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				helpNetCash();
			}
		});
		btnHelpNetCash.setBorderWidth(1);
		btnHelpNetCash.setBounds(12, 273, 30, 30);
		pCashSales.add(btnHelpNetCash);
		
		HBLabel lblUnderlineCash = new HBLabel("__________"); 
		lblUnderlineCash.setVerticalAlignment(SwingConstants.BOTTOM);
		lblUnderlineCash.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblUnderlineCash.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUnderlineCash.setFont(new Font("Tahoma", Font.PLAIN, 50));
		lblUnderlineCash.setBounds(6, 136, 270, 13);
		pCashSales.add(lblUnderlineCash);
		
		HBLabel lblUnderlineNet = new HBLabel("__________");
		lblUnderlineNet.setVerticalAlignment(SwingConstants.BOTTOM);
		lblUnderlineNet.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUnderlineNet.setFontColor(new Color(0, 142, 142));
		lblUnderlineNet.setFont(new Font("Tahoma", Font.PLAIN, 50));
		lblUnderlineNet.setBounds(6, 305, 270, 13);
		pCashSales.add(lblUnderlineNet);
		
		HBButton btnCashAtOpen = new HBButton("?");
		btnCashAtOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Shows the stored opening record for today, read through db.
				viewCashAtOpen();
			}
		});
		btnCashAtOpen.setBorderWidth(1);
		btnCashAtOpen.setBounds(12, 65, 30, 30);
		pCashSales.add(btnCashAtOpen);
		
		txtClosingCreditSettlementReportRefunds = new JTextField();
		txtClosingCreditSettlementReportRefunds.setText("00000.00");
		txtClosingCreditSettlementReportRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditSettlementReportRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditSettlementReportRefunds.setEnabled(false);
		txtClosingCreditSettlementReportRefunds.setColumns(10);
		txtClosingCreditSettlementReportRefunds.setBounds(234, 127, 110, 30);
		pCreditSales.add(txtClosingCreditSettlementReportRefunds);
		
		txtClosingCreditPOSTotal = new JTextField();
		txtClosingCreditPOSTotal.setText("00000.00");
		txtClosingCreditPOSTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSTotal.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSTotal.setEnabled(false);
		txtClosingCreditPOSTotal.setColumns(10);
		txtClosingCreditPOSTotal.setBounds(115, 164, 110, 30);
		pCreditSales.add(txtClosingCreditPOSTotal);
		
		txtClosingCreditSettlementReportTotal = new JTextField();
		txtClosingCreditSettlementReportTotal.setText("00000.00");
		txtClosingCreditSettlementReportTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditSettlementReportTotal.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditSettlementReportTotal.setEnabled(false);
		txtClosingCreditSettlementReportTotal.setColumns(10);
		txtClosingCreditSettlementReportTotal.setBounds(234, 164, 110, 30);
		pCreditSales.add(txtClosingCreditSettlementReportTotal);
		
		HBLabel lblTotals = new HBLabel("Totals");
		lblTotals.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotals.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblTotals.setBounds(12, 168, 93, 30);
		pCreditSales.add(lblTotals);
		
		txtClosingCreditPOSTips = new JTextField();
		txtClosingCreditPOSTips.setText("00000.00");
		txtClosingCreditPOSTips.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSTips.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSTips.setEnabled(false);
		txtClosingCreditPOSTips.setColumns(10);
		txtClosingCreditPOSTips.setBounds(115, 90, 110, 30);
		pCreditSales.add(txtClosingCreditPOSTips);
		
		HBButton btnCreditSalesByStation = new HBButton("?");
		btnCreditSalesByStation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The same per-station breakdown as the cash button, but for the retail credit
				// card payment type.
				viewSalesByStation(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
			}
		});
		btnCreditSalesByStation.setBorderWidth(1);
		btnCreditSalesByStation.setBounds(12, 53, 30, 30);
		pCreditSales.add(btnCreditSalesByStation);
		
		btnBatchAnalysis.setFontSize(16);
		btnBatchAnalysis.setBorderWidth(2);
		btnBatchAnalysis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Opens the card-present comparison tool. init turns this button red when the
				// batch comparison reports an issue.
				analyzeBatch();
			}
		});
		btnBatchAnalysis.setBounds(12, 246, 335, 32);
		pCreditSales.add(btnBatchAnalysis);
		
		HBPanel pCashInDrawer = new HBPanel("Cash In Drawer");
		pCashInDrawer.setBounds(10, 43, 650, 402);
		contentPanel.add(pCashInDrawer);
		pCashInDrawer.setLayout(null);
		
		HBLabel lblBill1 = new HBLabel("1");
		lblBill1.setBounds(15, 24, 116, 29);
		pCashInDrawer.add(lblBill1);
		lblBill1.setHorizontalAlignment(SwingConstants.CENTER);
		lblBill1.setFont(HBLNFSettings.FONT_24);
		
		txt1 = new JTextField();
		txt1.setBounds(15, 64, 116, 73);
		pCashInDrawer.add(txt1);
		txt1.setColumns(10);
		txt1.setHorizontalAlignment(SwingConstants.CENTER);
		txt1.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		txt5 = new JTextField();
		txt5.setBounds(141, 64, 116, 73);
		pCashInDrawer.add(txt5);
		txt5.setColumns(10);
		txt5.setHorizontalAlignment(SwingConstants.CENTER);
		txt5.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lblBill5 = new HBLabel("5");
		lblBill5.setBounds(141, 24, 116, 29);
		pCashInDrawer.add(lblBill5);
		lblBill5.setHorizontalAlignment(SwingConstants.CENTER);
		lblBill5.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txt10 = new JTextField();
		txt10.setBounds(267, 64, 116, 73);
		pCashInDrawer.add(txt10);
		txt10.setColumns(10);
		txt10.setHorizontalAlignment(SwingConstants.CENTER);
		txt10.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lbl10 = new HBLabel("10");
		lbl10.setBounds(267, 24, 116, 29);
		pCashInDrawer.add(lbl10);
		lbl10.setHorizontalAlignment(SwingConstants.CENTER);
		lbl10.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txt20 = new JTextField();
		txt20.setBounds(393, 64, 116, 73);
		pCashInDrawer.add(txt20);
		txt20.setColumns(10);
		txt20.setHorizontalAlignment(SwingConstants.CENTER);
		txt20.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lbl20 = new HBLabel("20");
		lbl20.setBounds(393, 24, 116, 29);
		pCashInDrawer.add(lbl20);
		lbl20.setHorizontalAlignment(SwingConstants.CENTER);
		lbl20.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txtLarge = new JTextField();
		txtLarge.setBounds(519, 64, 116, 73);
		pCashInDrawer.add(txtLarge);
		txtLarge.setColumns(10);
		txtLarge.setHorizontalAlignment(SwingConstants.CENTER);
		txtLarge.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lblLarge = new HBLabel("Large Bills");
		lblLarge.setBounds(519, 24, 116, 29);
		pCashInDrawer.add(lblLarge);
		lblLarge.setHorizontalAlignment(SwingConstants.CENTER);
		lblLarge.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		HBLabel lblthisIsA = new HBLabel("<html><center>This is a sum of<br>all large bills</html>");
		lblthisIsA.setBounds(519, 141, 116, 37);
		pCashInDrawer.add(lblthisIsA);
		lblthisIsA.setBorder(border);
		lblthisIsA.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblthisIsA.setForeground(Constants.RED);
		lblthisIsA.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lbltheseBoxesShould = new HBLabel("<html><center>These boxes should hold the actual count of each bill, not the total.<br>The total is automatically calculated.</html>");
		lbltheseBoxesShould.setBounds(15, 141, 494, 37);
		pCashInDrawer.add(lbltheseBoxesShould);
		lbltheseBoxesShould.setBorder(border);
		lbltheseBoxesShould.setFont(new Font("Tahoma", Font.BOLD, 11));
		lbltheseBoxesShould.setForeground(Constants.RED);
		lbltheseBoxesShould.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lblLooseQuarters = new HBLabel("Quarters");
		lblLooseQuarters.setBounds(141, 191, 116, 29);
		pCashInDrawer.add(lblLooseQuarters);
		lblLooseQuarters.setHorizontalAlignment(SwingConstants.CENTER);
		lblLooseQuarters.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txtQuartersLoose = new JTextField();
		txtQuartersLoose.setBounds(141, 226, 116, 73);
		pCashInDrawer.add(txtQuartersLoose);
		txtQuartersLoose.setColumns(10);
		txtQuartersLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtQuartersLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		txtQuartersRolled = new JTextField();
		txtQuartersRolled.setBounds(141, 312, 116, 73);
		pCashInDrawer.add(txtQuartersRolled);
		txtQuartersRolled.setColumns(10);
		txtQuartersRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtQuartersRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lblrolledQuartersinThe = new HBLabel("<html><center>Number of rolls<br>in the drawer</html>");
		lblrolledQuartersinThe.setBounds(15, 348, 116, 37);
		pCashInDrawer.add(lblrolledQuartersinThe);
		lblrolledQuartersinThe.setBorder(border);
		lblrolledQuartersinThe.setHorizontalAlignment(SwingConstants.CENTER);
		lblrolledQuartersinThe.setForeground(Constants.RED);
		lblrolledQuartersinThe.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBPanel pNotes = new HBPanel("Notes");
		pNotes.setBounds(674, 285, 1034, 460);
		contentPanel.add(pNotes);
		pNotes.setLayout(null);
		
		
		lblTagNotification.setBounds(14, 21, 1006, 21);
		pNotes.add(lblTagNotification);
		lblTagNotification.setVerticalAlignment(SwingConstants.TOP);
		lblTagNotification.setText("Tag a day with specifics things that you think impacted the sales numbers.");
		lblTagNotification.setHorizontalAlignment(SwingConstants.CENTER);
		lblTagNotification.setFontSize(16);
		
		lblTagNotification.setFontBold();

		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(14, 267, 1006, 180);
		pNotes.add(scrollPane);
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 20));
		
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		
		
		scrollPane.setViewportView(txtNotes);
		
		// The tag panel receives this dialog as its callback, the current user and a fixed prefix
		// string.
		panelEventOccurrance = new PanelReportEventOccurrance((CallbackEventAdded)this, user, "drawer_close_tag_");
		panelEventOccurrance.setBounds(119, 34, 795, 196);
		pNotes.add(panelEventOccurrance);
		
		HBLabel lblNotesAreFor = new HBLabel("<html><center>The notes below are to document issues with closing the drawer. <br>Use the tags above to document reasons for abnormal, whether good or bad, sales numbers.</html>");
		lblNotesAreFor.setVerticalAlignment(SwingConstants.TOP);
		lblNotesAreFor.setHorizontalAlignment(SwingConstants.CENTER);
		lblNotesAreFor.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblNotesAreFor.setBounds(14, 230, 1006, 34);
		pNotes.add(lblNotesAreFor);
		
		
		HBLabel lblLoose = new HBLabel("Loose");
		lblLoose.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLoose.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblLoose.setBounds(15, 226, 116, 30);
		pCashInDrawer.add(lblLoose);
		
		HBLabel lblRolls = new HBLabel("Rolls");
		lblRolls.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRolls.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblRolls.setBounds(15, 312, 116, 30);
		pCashInDrawer.add(lblRolls);
		
		txtNickelsLoose = new JTextField();
		txtNickelsLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtNickelsLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtNickelsLoose.setColumns(10);
		txtNickelsLoose.setBackground(Color.WHITE);
		txtNickelsLoose.setBounds(393, 226, 116, 73);
		pCashInDrawer.add(txtNickelsLoose);
		
		HBLabel lblNickels = new HBLabel("Nickels");
		lblNickels.setHorizontalAlignment(SwingConstants.CENTER);
		lblNickels.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblNickels.setBounds(393, 191, 116, 29);
		pCashInDrawer.add(lblNickels);
		
		txtNickelsRolled = new JTextField();
		txtNickelsRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtNickelsRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtNickelsRolled.setColumns(10);
		txtNickelsRolled.setBackground(Color.WHITE);
		txtNickelsRolled.setBounds(393, 312, 116, 73);
		pCashInDrawer.add(txtNickelsRolled);
		
		HBLabel lblquantityOfCoin = new HBLabel("<html><center>Quantity of coins\r\n<br>in the drawer</html>");
		lblquantityOfCoin.setHorizontalAlignment(SwingConstants.CENTER);
		lblquantityOfCoin.setForeground(Constants.RED);
		lblquantityOfCoin.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblquantityOfCoin.setBounds(15, 262, 116, 37);
		lblquantityOfCoin.setBorder(border);
		pCashInDrawer.add(lblquantityOfCoin);
		
		HBLabel lblPennies = new HBLabel("Pennies");
		lblPennies.setBounds(519, 191, 116, 29);
		pCashInDrawer.add(lblPennies);
		lblPennies.setHorizontalAlignment(SwingConstants.CENTER);
		lblPennies.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txtPenniesLoose = new JTextField();
		txtPenniesLoose.setText("0");
		txtPenniesLoose.setBounds(519, 226, 116, 73);
		pCashInDrawer.add(txtPenniesLoose);
		txtPenniesLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtPenniesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtPenniesLoose.setColumns(10);
		txtPenniesLoose.setBackground(Color.WHITE);
		
		txtPenniesRolled = new JTextField();
		txtPenniesRolled.setBounds(519, 312, 116, 73);
		pCashInDrawer.add(txtPenniesRolled);
		txtPenniesRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtPenniesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtPenniesRolled.setColumns(10);
		txtPenniesRolled.setBackground(Color.WHITE);
		
		txtDimesLoose = new JTextField();
		txtDimesLoose.setBounds(267, 226, 116, 73);
		pCashInDrawer.add(txtDimesLoose);
		txtDimesLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtDimesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtDimesLoose.setColumns(10);
		txtDimesLoose.setBackground(Color.WHITE);
		
		txtDimesRolled = new JTextField();
		txtDimesRolled.setBounds(267, 312, 116, 73);
		pCashInDrawer.add(txtDimesRolled);
		txtDimesRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtDimesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtDimesRolled.setColumns(10);
		txtDimesRolled.setBackground(Color.WHITE);
		
		HBLabel lblDimes = new HBLabel("Dimes");
		lblDimes.setBounds(267, 191, 116, 29);
		pCashInDrawer.add(lblDimes);
		lblDimes.setHorizontalAlignment(SwingConstants.CENTER);
		lblDimes.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		
		HBLabel lblNeedToMove = new HBLabel("<html><P ALIGN=\"right\">Need<br>To Move</html>");
		lblNeedToMove.setVerticalAlignment(SwingConstants.TOP);
		lblNeedToMove.setFontSize(12);
		lblNeedToMove.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNeedToMove.setBounds(772, 54, 57, 29);
		pMovingCashToSafe.add(lblNeedToMove);
		
		txtClosingCashMovingToBankNeeded = new JTextField();
		txtClosingCashMovingToBankNeeded.setEnabled(false);
		txtClosingCashMovingToBankNeeded.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCashMovingToBankNeeded.setFont(new Font("Consolas", Font.PLAIN, 28));
		txtClosingCashMovingToBankNeeded.setColumns(10);
		txtClosingCashMovingToBankNeeded.setBounds(835, 54, 178, 37);
		
		pMovingCashToSafe.add(txtClosingCashMovingToBankNeeded);
		
		txtClosingCashMovingToBankDiff = new JTextField();
		txtClosingCashMovingToBankDiff.setEnabled(false);
		txtClosingCashMovingToBankDiff.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCashMovingToBankDiff.setFont(new Font("Consolas", Font.PLAIN, 28));
		txtClosingCashMovingToBankDiff.setColumns(10);
		txtClosingCashMovingToBankDiff.setBounds(835, 134, 178, 37);
		
		txtClosingCashMovingToBankDiff.setForeground(Color.WHITE);
		pMovingCashToSafe.add(txtClosingCashMovingToBankDiff);
		
		HBLabel lblDifferenceMoved = new HBLabel("Total");
		lblDifferenceMoved.setText("Difference");
		lblDifferenceMoved.setVerticalAlignment(SwingConstants.TOP);
		lblDifferenceMoved.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDifferenceMoved.setFontSize(12);
		lblDifferenceMoved.setBounds(772, 133, 57, 29);
		
		pMovingCashToSafe.add(lblDifferenceMoved);
		
		HBButton btnAllowDifference = new HBButton("Allow Difference");
		btnAllowDifference.setFontSize(12);
		btnAllowDifference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Needs a successful user lookup before the flag is set; see
				// overrideCashMovingToSafe.
				overrideCashMovingToSafe();
			}
		});
		btnAllowDifference.setActionCommand("Cancel");
		btnAllowDifference.setBounds(835, 175, 178, 37);
		pMovingCashToSafe.add(btnAllowDifference);
		
		txtBankChange = new JTextField();
		txtBankChange.setHorizontalAlignment(SwingConstants.CENTER);
		txtBankChange.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBankChange.setColumns(10);
		txtBankChange.setBackground(Color.WHITE);
		txtBankChange.setBounds(645, 54, 116, 73);
		pMovingCashToSafe.add(txtBankChange);
		
		HBLabel lblChange = new HBLabel("Change");
		lblChange.setHorizontalAlignment(SwingConstants.CENTER);
		lblChange.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblChange.setBounds(645, 23, 116, 29);
		pMovingCashToSafe.add(lblChange);
		
		HBLabel lblChangeNote = new HBLabel("<html><center>This is a sum of<br>all the change</html>");
		lblChangeNote.setHorizontalAlignment(SwingConstants.CENTER);
		lblChangeNote.setForeground(new Color(181, 29, 34));
		lblChangeNote.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblChangeNote.setBounds(645, 133, 116, 37);
		lblChangeNote.setBorder(border);
		pMovingCashToSafe.add(lblChangeNote);
		
		
		// Enter in any text box presses OK, so it starts the save confirmation.
		getRootPane().setDefaultButton(okButton);
		
		HBButton btnOpendrawer = new HBButton("Open<br>Drawer");
		btnOpendrawer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Opens the drawer through SmokeUtils with a reason text for the record, without
				// saving anything about the close.
				SmokeUtils.openDrawer(new OpenDrawerParams(user, "Closing Drawer for Day - Physically reopen drawer", null, null, true));
			}
		});
		btnOpendrawer.setBounds(949, 756, 283, 85);
		contentPanel.add(btnOpendrawer);
		// Starting values in currency format, so updateBank can parse the needed amount and the
		// moved box shows zero before any entry.
		txtClosingCashMovingToBankNeeded.setText("$0.00");
		txtClosingCashMovingToBank.setText("$0.00");
		txtClosingCashMovingToBankDiff.setText("$0.00");
	}

	/**
	 * Opens the comparison tool for the card-present account constant. It does not use the
	 * batchTotals field.
	 */
	protected void analyzeBatch() {
		DialogCreditCardPaymentCompareTool d = new DialogCreditCardPaymentCompareTool(
				user, Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
	}

	/**
	 * Looks up today's opening record for this station. If it is missing, the user gets a message
	 * naming the reporting day instead of a viewer.
	 */
	protected void viewCashAtOpen() {
			
			DrawerOpenCloseInformation doci = db.drawerOpenCloseInformationGet(
					SmokeUtils.getStationId(), SmokeUtils.getDayForReporting(), 0);
			if(null != doci) {
				DialogDrawerOpenViewer d = new DialogDrawerOpenViewer(user, doci);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(this, "Could not find the details of the drawer opening for "
						+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(SmokeUtils.getDayForReporting().getMillis()) + "!");
			}
	}

	/**
	 * Explains to the user how the Net Cash figure is made up; it computes nothing.
	 */
	protected void helpNetCash() {
		JOptionPane.showMessageDialog(this, "<html>This field represents the total of the cash transactions put into the system less the refunds and drawer transactions.</html>");
		
	}

	protected void drawerTransactionsSelected() {
		JOptionPane.showMessageDialog(this, "<html>This is currently not functional.<br> <br> This total is all of the manual drawer transactions<br>that were processed since opening the drawer.</html>");
		
	}

	/**
	 * Builds a table of sales of one payment type per station sharing this drawer, plus a Total
	 * row, and shows it in a DialogShowHBObject. A null stationIds ends with a message and no
	 * queries.
	 */
	protected void viewSalesByStation(int paymentType){
		LinkedList<HBObject> salesByStation = new LinkedList<HBObject>();
		if(stationIds == null){
			JOptionPane.showMessageDialog(this, "No cash drawer associated with this machine.");
		}else{
			Utils.setWaitCursor(this); 
			int storeId = SmokeUtils.getStoreId();
			int mainStationId = SmokeUtils.getStationIdMain();
			double total = 0;
			
			// Each station is queried on its own, with a one-element list, so every row gets its
			// own amount. The amounts are also summed for the Total row; for example 120.00 and
			// 30.50 give 150.50.
			for(Integer stationId:stationIds){
				ArrayList<Integer> stationIdToGetSalesFor = new ArrayList<Integer>();
				stationIdToGetSalesFor.add(stationId);
				double cash = db.getSalesForDay(SmokeUtils.getDayForReporting(), paymentType, storeId, stationIdToGetSalesFor);
				
				total = total + cash;
				
				Station station = db.stationGetByDatabaseId(stationId);
				SalesByStation sbs = new SalesByStation(station, cash);
				
				// The main station's row goes to the front of the list and the others follow in
				// query order.
				if(stationId.equals(mainStationId)){
					salesByStation.addFirst(sbs);
				}else{
					salesByStation.add(sbs);
				}
			}
			
			// A placeholder station named Total carries the summed amount as the last row of the
			// table.
			SalesByStation totalSBS = new SalesByStation(new Station(null, null, null, "Total", -1, null, false, null, null, 0, 0, null, null, null, null, null, null), total);
			salesByStation.add(totalSBS);
			
			String paymentTypeString = SMoKEMetaData.getPaymentTypes().get(paymentType);
			String title = paymentTypeString + " Sales by Station";
			// The wait cursor is cleared before the result dialog opens, because that dialog can
			// stay open for a while.
			Utils.setDefaultCursor(this);
			DialogShowHBObject d = new DialogShowHBObject(user, title, salesByStation);
			HBTableMetaData data = SalesByStation.getMetaData(user, d, SalesByStation.MDI_BASIC);
			d.setTableData(data);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}
	
	private void overrideCashMovingToSafe() {
		// Only a non-null user returned by SystemAccess.getUser for this argument enables the
		// override. A null result leaves the flag and the colour unchanged.
		HBUser userOverride = SystemAccess.getUser(16);
		if(null != userOverride) {
			allowUnexactAmountToBeMovedToSafe = true;
			txtClosingCashMovingToBankDiff.setBackground(Constants.GREEN);
		}
	}

	/**
	 * Every drawer count box recomputes the drawer total on key release, and every safe box
	 * recomputes the safe total. The focus adapters make a click or tab into a box select its
	 * contents, so typing replaces the old count.
	 */
	private void setupListeners() {
		
		txtDimesRolled.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txtDimesLoose.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txtPenniesRolled.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txtPenniesLoose.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txtQuartersRolled.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txtQuartersLoose.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txtLarge.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txt20.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txt10.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txt5.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txt1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		txtNickelsLoose.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		txtNickelsRolled.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
	
		txtBank1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateBank();
			}
		});
		
		txtBank5.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateBank();
			}

		});
		
		txtBank10.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateBank();
			}

		});
		
		txtBank20.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateBank();
			}

		});
		
		txtBankLarge.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateBank();
			}

		});
		
		txtBankChange.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateBank();
			}

		});
		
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
	 * Loads every figure the dialog compares against. It fills the cash and credit boxes through
	 * convert, then sets the safe target, the tag warning and the first drawer total. It runs with
	 * the wait cursor shown and resets it at the end.
	 */
	private void init() {
		
		
		Utils.setWaitCursor(this);
		db = SmokeUtils.getDB();
		// This list both limits the cash queries below to the stations sharing this drawer and
		// enables the per-station viewer.
		stationIds = SmokeUtils.getStation().getStationIdsAssociatedWithThisCashDrawer();
		boolean isMainStation = SmokeUtils.getStation().isMainStation();
		DateTime dateTime = SmokeUtils.getDayForReporting();
		
		isMainStation = true;
		
		if(isMainStation) {
			
			// The batch comparison uses the card-present account unless batch totals were
			// supplied, in which case it uses their account id.
			Integer creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
			
			// Compare the transactions that happened today to the
			// processor's batch.
			
			if(null != batchTotals) {
				creditCardAccountId = batchTotals.getCreditCardAccountId();
			}
			
			// Show progress which will build the transaction list.
			TaskGettingBuildingComparisonOfCreditCardTransactionToBatch t = new TaskGettingBuildingComparisonOfCreditCardTransactionToBatch(creditCardAccountId, null);
			DialogProgressBar pbd2 = new DialogProgressBar(user, t);
			pbd2.setLocationRelativeTo(this);
			pbd2.setVisible(true);
			
			batchTotals = t.getBatchTotals();	
			if(t.isThereAnIssue()) {
				btnBatchAnalysis.setBackgroundRed();
			}
		}
		
		pCreditSales.setVisible(isMainStation);
		
		int storeId = SmokeUtils.getStoreId();
		// Retail credit sales are taken for the store across all stations, since the station list
		// is null. Wholesale credit payments for the day are subtracted: 1200.00 retail and 200.00
		// wholesale give 1000.00.
		double retailCredit = db.getCreditSalesForDay(dateTime, storeId, null, "Credit Card On File [Retail]");	
		double wholesaleCredit = db.wholesaleAccountGetPaymentsTotal(null, dateTime, Utils.getEndOfDayForDate(dateTime), SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
		double posCredit = (retailCredit) + (-1.0 * wholesaleCredit);
		
		// Tips are loaded by a java.sql.Date built from the reporting day's millisecond value.
		double posCreditTips = db.loadTipTotalTransactions(new Date(SmokeUtils.getDayForReporting().getMillis()));
		double creditRefunds = db.getRefundsForToday("Credit Card [Retail]", SmokeUtils.getStoreId(), null);
		
		txtClosingCreditPOSSales.setText(convert(posCredit));
		txtClosingCreditPOSRefunds.setText(convert(creditRefunds));
		txtClosingCreditPOSTips.setText(convert(posCreditTips));
		
		// Starting cash comes from today's opening for this station's database id. updateTotal
		// subtracts it from the counted total.
		txtStartingCash.setText(convert(db.getStartingCashForToday(SmokeUtils.getStationDatabaseId())));
		double cashExpected = db.getCashSalesForDay(dateTime, storeId, stationIds);
		txtCashPOSSales.setText(convert(cashExpected));
		
		double manualTransactions = db.getDrawerTransactionsSinceOpeningToday(SmokeUtils.getStoreId(), stationIds);
		txtCashManualTransactions.setText(convert(manualTransactions));
		
		double cashRefunds = db.getRefundsForToday("Cash", SmokeUtils.getStoreId(), stationIds);
		// The refund total is negated so it subtracts in the net figure: a refund total of 20.00
		// is shown as -20.0.
		cashRefunds = (-1 * cashRefunds);
		txtCashRefunds.setText(convert(cashRefunds));
		
		// Net cash is cash sales plus the negated refunds plus manual drawer transactions. Sales
		// of 500.00, refunds of 20.00 and manual transactions of -30.00 give 450.0.
		double netCash = Utils.round(cashExpected + cashRefunds + manualTransactions);
		txtCashNet.setText(convert(netCash));
		
		// With internal processing on, the processed figures come from the batch totals and cannot
		// be edited. The difference is computed once here, because no key event will trigger it.
		if(SMoKEMetaData.useInternalCreditCardProcessing()) {
			
			txtClosingCreditSettlementReportSales.setEnabled(false);
			txtClosingCreditSettlementReportRefunds.setEnabled(false);
			txtClosingCreditSettlementReportTips.setEnabled(false);
			if(null != batchTotals) {
				txtClosingCreditSettlementReportSales.setText(convert(batchTotals.getSales()));
				txtClosingCreditSettlementReportRefunds.setText(convert(batchTotals.getRefunds()));
				txtClosingCreditSettlementReportTips.setText(convert(batchTotals.getTips()));
			}
			
			updateCreditDifference();
		}
		
		try {
			// This must follow the line that fills txtCashNet, since the forced-safe case parses
			// that box. A missing property is reported to the user, and the rest of init still
			// runs.
			initMovingToBankAmount();	
		} catch (ExceptionPropertyMissing e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		
		initTagPanel();
		
		// Computes the first drawer total from the empty count boxes. Each empty box fails to
		// parse and turns red until a count is typed.
		updateTotal();
		Utils.setDefaultCursor(this);
		
	}
	
	/**
	 * Sets the amount that must go to the safe, then recomputes the safe totals. When the property
	 * is on, the target is the net cash, for example $450.00. When it is off or null, the target
	 * is $0.00, and moving nothing shows a green zero difference.
	 */
	private void initMovingToBankAmount() throws ExceptionPropertyMissing {
		boolean closingDrawerForceCashSales = false;

		// A null result leaves the default of false; a missing property raises
		// ExceptionPropertyMissing to init.
		Boolean whatToDoWhenClosingDrawerValueFromProps = SMoKEProperties.getBooleanValue("cash_drawer_force_cash_sales_to_safe");
		if(null != whatToDoWhenClosingDrawerValueFromProps) {
			closingDrawerForceCashSales = whatToDoWhenClosingDrawerValueFromProps;
		}
				
		// If we have said all cash sales go to the safe,
		// then let's not give a blank textbox as the option
		// but, rather, let's give the exact amount needed.
		if(closingDrawerForceCashSales) {
			// txtCashNet holds convert output such as 450.0, which parses directly, and it is
			// reformatted as currency for the needed box.
			double closingCashPOS = Double.parseDouble(txtCashNet.getText());
			txtClosingCashMovingToBankNeeded.setText(Constants.CURRENCY.format(closingCashPOS));
		} else {
			// If there is no requirement then the expected amount that
			// we need to move to the bank should be zero.
			txtClosingCashMovingToBankNeeded.setText(Constants.CURRENCY.format(0.0));
		}
		updateBank();
	}
	
	/**
	 * Loads the periodic store report for this drawer's stations into the tag panel and compares
	 * total sales with the panel's day-of-week average.
	 */
	private void initTagPanel() {
		StoreReportPeriodic tr = new StoreReportPeriodic(stationIds);
		panelEventOccurrance.setValue(tr);
		double dowAverage = panelEventOccurrance.getAverageForDOW();
		
		// The ratio is total sales divided by the weekday average; 1100 against an average of 1000
		// gives 1.1.
		double percentOfAverage = tr.getTotalSales() / dowAverage;
		percentOfAverage = 1;
		
		// A ratio above 1.1 shows a green warning, a ratio below 0.9 a red one. Either one turns
		// the panel's add button red and sets tagRequired, which save then enforces. A ratio
		// between the two bounds changes nothing.
		if(percentOfAverage > 1.1) {
			lblTagNotification.setText("Today is over 10% higher than the average for " 
					+ Utils.getDayOfWeekString(tr.getDayForReporting().getDayOfWeek())
					+ ". Please provide a tag.");
			lblTagNotification.setFontColor(Constants.GREEN);
			panelEventOccurrance.setAddButtonToRed();
			tagRequired = true;
		} else if(percentOfAverage < 0.9) {
			lblTagNotification.setText("Today is over 10% lower than the average for " 
					+ Utils.getDayOfWeekString(tr.getDayForReporting().getDayOfWeek())
					+ ". Please provide a tag.");
			lblTagNotification.setFontColor(Color.RED);
			panelEventOccurrance.setAddButtonToRed();
			tagRequired = true;
		}
	}

	protected void exit() {
		// Only a Yes hides the dialog. completed stays false, so the caller can see that the
		// drawer was not closed.
		int input = JOptionPane.showConfirmDialog(this, "Do you really want to cancel?", "Finished?", JOptionPane.YES_NO_OPTION);
		
        if (input == JOptionPane.YES_OPTION){
			setVisible(false);
        }
	}

	/**
	 * Runs only after a Yes. It first checks the tag rule, then stores the close, and only if the
	 * record got an id does it deposit cash, calculate tips, update call forwarding, close the
	 * batch, print the slips and show the notices. Any ExceptionSaveProblem along the way is shown
	 * as a message and leaves the dialog open for corrections.
	 */
	protected void save() {
		int input = JOptionPane.showConfirmDialog(this, "Are you really done?", "Finished?", JOptionPane.YES_NO_OPTION);
		
        if (input == JOptionPane.YES_OPTION){
        	try {
        		DateTime date = SmokeUtils.getDayForReporting();
				
        		if(tagRequired) {
        			// With a tag required and none added, the add button is turned red again and
        			// the save stops before anything is stored.
        			if(panelEventOccurrance.getEventCount() == 0) {
        				panelEventOccurrance.setAddButtonToRed();
        				throw new ExceptionSaveProblem("Must provide a tag for the day since sales are outside of the average.");
        			}
        		}
        		
				countChangeAndSaveDrawerClose(date);
				
				
				// The stored record only counts as saved if updateOrInsert gave it an id. Without
				// one, nothing else runs, and the dialog stays open without a message.
				boolean success = closingInfo.getId() != null;
				
				
				if (success){
					// Only a positive amount moved to the safe is recorded as a deposit for this
					// user, and only then is the wrap slip printed further down.
					if(closingInfo.getClosingCashMovingToBank() > 0) {
						SmokeUtils.depositCash(user.getId(), closingInfo.getClosingCashMovingToBank());
					}
					
					SmokeUtils.calculateTipsForDate(this, date, null);
					
					SmokeUtils.updateCallForwardingDrawerClosed();
					
					// Closing and printing the card batch happens only on the main station with
					// internal processing on; see closeCreditCardBatch.
					closeCreditCardBatch(closingInfo.getClosingCashPOS(), closingInfo.getClosingCreditSettlementReport());
					
					if(closingInfo.getClosingCashMovingToBank() > 0) {
						printSafeCashSlip(closingInfo.getClosingCashMovingToBank());
						JOptionPane.showMessageDialog(this, "You inputted that you were moving " + Constants.CURRENCY.format(closingInfo.getClosingCashMovingToBank()) + " to the bank."
								+ "\n\nCheck the receipt printer for a piece of paper to wrap around this money."
								+ "\n\nThank you!");
					}
					
					
					
					// Compares the stored counts with the configured minimums and may alert
					// management.
					sendLowCashMessages(date);
					// Without internal processing, the user is told to mark the paper settlement
					// report with their employee id.
					if(!SMoKEMetaData.useInternalCreditCardProcessing()) {
						JOptionPane.showMessageDialog(this, 
								"Write 'C-"
								+ user.getEmpId()
								+ "' on credit card settlement and place in cash drawer.");
					}
					SmokeUtils.popupNotificationForDrawerOpenAndClose(Notification.TYPE_AFTER_CLOSE);
					
					// Marks success before hiding, so a caller checking getCompleted after the
					// dialog closes sees true.
					completed = true;
					setVisible(false);
					Utils.setDefaultCursor(this);
				}
			} catch (ExceptionSaveProblem e1) {
				// Any save problem, from missing counts to a cash mismatch, ends here. The cursor
				// is reset and the message is shown, while earlier steps of that save attempt have
				// already run.
				Utils.setDefaultCursor(this);
				JOptionPane.showMessageDialog(this, e1.getMessage());
			}
        	
			
        }
		
	}

	/**
	 * The alert is on unless the property says otherwise. A non-empty report is shown to the user
	 * and also sent as a text to the users subscribed to the cash_drawer_low message.
	 */
	private void sendLowCashMessages(DateTime date) {
		boolean sendNotifications = 
				SMoKEProperties.getBooleanValueTrueIfMissing("cash_drawer_notify_management_when_thresholds_are_exceeded");
		
		if(sendNotifications) {
			String lowOnCashTextMessage = "";
			
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_rolls_pennies", "Penny Rolls", closingInfo.getPenniesRolled());
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_rolls_nickels", "Nickel Rolls", closingInfo.getNickelsRolled());
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_rolls_dimes", "Dime Rolls", closingInfo.getDimesRolled());
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_rolls_quarters", "Quarter Rolls", closingInfo.getQuartersRolled());
			
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_1s", "1s", closingInfo.getC1());
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_5s", "5s", closingInfo.getC5());
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_10s", "10s", closingInfo.getC10());
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_20s", "20s", closingInfo.getC20());
			lowOnCashTextMessage +=  checkForNotification("cash_drawer_notify_quantity_large", "Large Bills", closingInfo.getLarge());
			
			// Each line comes from checkForNotification, and a denomination above its threshold
			// adds nothing, so an empty string means every count met its minimum.
			if(lowOnCashTextMessage.length() > 0) {
				lowOnCashTextMessage = "Contact manager for cash for the drawer.\n\n" + lowOnCashTextMessage;
				JOptionPane.showMessageDialog(this, lowOnCashTextMessage);
				
				SmokeUtils.sendMessageToUsersAsText("cash_drawer_low", "CASH DRAWER LOW.",
						"CASH DRAWER LOW\nStation: " + SmokeUtils.getStation().getStationName() + "\nDate: " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(date.getMillis()) + "\n" + lowOnCashTextMessage);
			}
			
		}
	}

	/**
	 * Reads every count from the form, rejects bad input by colouring the box red and throwing
	 * ExceptionSaveProblem, and applies the credit, safe and cash-difference rules. Only when all
	 * of them pass does it build closingInfo and store it.
	 */
	private void countChangeAndSaveDrawerClose(DateTime date) throws ExceptionSaveProblem {
		int c1 = 0;
		int c5 = 0;
		int c10 = 0;
		int c20 = 0;
		int cLarge = 0;
		int cQuartersLoose = 0;
		int cQuartersRolled = 0;
		int cDimesLoose = 0;
		int cDimesRolled = 0;
		int cNickelsLoose = 0;
		int cNickelsRolled = 0;
		int cPenniesLoose = 0;
		int cPenniesRolled = 0;
        
		// Counts must parse as whole numbers: a blank box or a value like 2.5 throws, marks the
		// box red and names it in the message. The boxes are checked in a fixed order, so only the
		// first bad box is reported.
		try { c1 = Integer.parseInt(txt1.getText().trim()); 
		} catch (NumberFormatException ex){ txt1.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for 1 dollar bills is missing."); }
		
		try { c5 = Integer.parseInt(txt5.getText().trim());
		} catch (NumberFormatException ex){ txt5.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for 5 dollar bills is missing."); }
		
		try { c10 = Integer.parseInt(txt10.getText().trim());
		} catch (NumberFormatException ex){ txt10.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for 10 dollar bills is missing."); }	
		
		try { c20 = Integer.parseInt(txt20.getText().trim());
		} catch (NumberFormatException ex){ txt20.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for 20 dollar bills is missing."); }
		
		try { cLarge = Integer.parseInt(txtLarge.getText().trim());
		} catch (NumberFormatException ex){ txtLarge.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for large bills is missing."); }	
		
		try { cQuartersLoose = Integer.parseInt(txtQuartersLoose.getText().trim());
		} catch (NumberFormatException ex){ txtQuartersLoose.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for loose quarters is missing."); }	
		
		try { cQuartersRolled = Integer.parseInt(txtQuartersRolled.getText().trim());
		} catch (NumberFormatException ex){ txtQuartersRolled.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for rolled quarters is missing."); }	
		
		try { cDimesLoose = Integer.parseInt(txtDimesLoose.getText().trim());
		} catch (NumberFormatException ex){ txtDimesLoose.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for loose dimes is missing."); }	
		
		try { cDimesRolled = Integer.parseInt(txtDimesRolled.getText().trim());
		} catch (NumberFormatException ex){ txtDimesRolled.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for rolled dimes is missing."); }	

		try { cNickelsLoose = Integer.parseInt(txtNickelsLoose.getText().trim());
		} catch (NumberFormatException ex){ txtNickelsLoose.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for loose nickels is missing."); }	
		
		try { cNickelsRolled = Integer.parseInt(txtNickelsRolled.getText().trim());
		} catch (NumberFormatException ex){ txtNickelsRolled.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for rolled nickels is missing."); }	
		
		try { cPenniesLoose = Integer.parseInt(txtPenniesLoose.getText().trim());
		} catch (NumberFormatException ex){ txtPenniesLoose.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for loose pennies is missing."); }	

		try { cPenniesRolled = Integer.parseInt(txtPenniesRolled.getText().trim());
		} catch (NumberFormatException ex){ txtPenniesRolled.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for rolled pennies is missing."); }	
		
		int b1 = 0;
		int b5 = 0;
		int b10 = 0;
		int b20 = 0;
		int bLarge = 0;
		double bChange = 0;
		
		// The safe boxes follow the same rule, so a zero must be typed where nothing moves. The
		// change box is a dollar amount and parses as a decimal.
		try { b1 = Integer.parseInt(txtBank1.getText().trim());
		} catch (NumberFormatException ex){ txtBank1.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for 1 dollar bills to be moved to bank is missing."); }	
		
		try { b5 = Integer.parseInt(txtBank5.getText().trim());
		} catch (NumberFormatException ex){ txtBank5.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for 5 dollar bills to be moved to bank is missing."); }	
		
		try { b10 = Integer.parseInt(txtBank10.getText().trim());
		} catch (NumberFormatException ex){ txtBank10.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for 10 dollar bills to be moved to bank is missing."); }	
		
		try { b20 = Integer.parseInt(txtBank20.getText().trim());
		} catch (NumberFormatException ex){ txtBank20.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for 20 dollar bills to be moved to bank is missing."); }
		
		try { bLarge = Integer.parseInt(txtBankLarge.getText().trim());
		} catch (NumberFormatException ex){ txtBankLarge.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for large dollar bills to be moved to bank is missing."); }
		
		try { bChange = Double.parseDouble(txtBankChange.getText().trim());
		} catch (NumberFormatException ex){ txtBankChange.setBackground(Constants.RED); throw new ExceptionSaveProblem("Input for change to be moved to bank is missing."); }
		
		// These boxes were filled by convert in updateTotal and init, so they parse as plain
		// decimals without a guard.
		double closingCashTotal = Double.parseDouble(txtEndingCash.getText());
		double closingActualCashSales = Double.parseDouble(txtCashReceived.getText());
		double closingCashPOS = Double.parseDouble(txtCashPOSSales.getText());
		double closingCashDifference = Double.parseDouble(txtCashDifference.getText());


		double closingCashMovingToBank = 0;
		try { 
			// The moved total is currency text written by updateBank. A failed conversion stops
			// the save.
			closingCashMovingToBank = Utils.convertCurrencyToDouble(txtClosingCashMovingToBank.getText());
		} catch (ExceptionSmokeBasic ex){ txtClosingCashMovingToBank.setBackground(Constants.RED); throw new ExceptionSaveProblem("You have an invalid value for the cash being moved to the bank."); }
		
		// What stays in the drawer for tomorrow is the counted total minus the amount going to the
		// safe: 350.00 counted and 200.00 moved leave 150.00.
		double closingCashNextDayStart = closingCashTotal - closingCashMovingToBank;
		
		double closingCreditSettlementReport = 0;
		double closingCreditCardTips = 0;
		double closingCreditDifference = 0;
		double closingCreditPOS = 0;
		
		// The credit figures are read only on a main station. Elsewhere they stay 0, and a
		// non-main station therefore never sees the credit mismatch prompt.
		if(SmokeUtils.getStation().isMainStation()) {
			closingCreditPOS = Double.parseDouble(txtClosingCreditPOSSales.getText());
			try { 
				closingCreditSettlementReport = Double.parseDouble(txtClosingCreditSettlementReportSales.getText());
			} catch (NumberFormatException ex){ txtClosingCreditSettlementReportSales.setBackground(Constants.RED); throw new ExceptionSaveProblem("You have an invalid value for the credit card settlement report."); }
			try { 
				closingCreditDifference = Double.parseDouble(txtClosingCreditDifference.getText());
			} catch (NumberFormatException ex){ txtClosingCreditSettlementReportSales.setBackground(Constants.RED); throw new ExceptionSaveProblem("You have an invalid value for the credit card difference."); }
			
			// A non-zero credit difference asks the user whether to continue. Yes keeps saving
			// with the difference stored, and No stops the save.
			if(closingCreditDifference != 0) {
				int choice = JOptionPane.showConfirmDialog(this, 
						"<html>Credit card sales in " + SMoKEMetaData.getSystemName() + " do not match Credit Card Processor Batch." 
						+ "<br><br>Use the 'Credit Card Batch Analysis Tool' to figure out where the difference is."
						+ "<br><br>Do you want to continue?</html>", "Continue?", JOptionPane.YES_NO_OPTION);
				if(choice == JOptionPane.NO_OPTION) {
					
					// The stop message names the card-present account's gateway and its login
					// address, taken from CreditCardContactLoader.
					CreditCardAccount cca = Processor.getCardPresentAccount();
					CreditCardContactLoader cccl = new CreditCardContactLoader();
					String url = cccl.getURL(cca.getGatewayId());
					
					throw new ExceptionSaveProblem("Use 'Credit Card Batch Analysis Tool' and login to " + url + " to compare " + SMoKEMetaData.getSystemName() + " to the " + CreditCardProcessingConstants.GATEWAYS[cca.getGatewayId()] + " Batch.");
				}
			}
			
			
			try { 
				closingCreditCardTips = Double.parseDouble(txtClosingCreditSettlementReportTips.getText());
			} catch (NumberFormatException ex){ txtClosingCreditSettlementReportTips.setBackground(Constants.RED); throw new ExceptionSaveProblem("You have an invalid value for the credit card tips."); }
		}

		// With the property off or missing, any amount may go to the safe and this block is
		// skipped.
		boolean forceCashSalesToSafe = SMoKEProperties.getBooleanValueFalseIfMissing("cash_drawer_force_cash_sales_to_safe");
		
		if(forceCashSalesToSafe) {
			// The amount moved must equal net cash exactly, for example 450.00 against 450.0. Any
			// exception in this block, including a net cash parse failure, is dropped when the
			// safe override flag is set and rethrown otherwise.
			try {
				double closingCashNet = Double.parseDouble(txtCashNet.getText()); 
				if(closingCashMovingToBank > closingCashNet) {
					throw new ExceptionSaveProblem("<html>You are moving too much cash to the safe."
							+ "<br><br>You must move the exact amount of the net cash for the day."
							+ "<br><br>The net cash is " + Constants.CURRENCY.format(closingCashNet) + "</html>");
				} else if(closingCashNet > closingCashMovingToBank) {
					throw new ExceptionSaveProblem("<html>You are not moving enough cash to the safe."
							+ "<br><br>You must move the exact amount of the net cash for the day."
							+ "<br><br>The net cash is " + Constants.CURRENCY.format(closingCashNet) + "</html>");
				}
			} catch (Exception ex) {
				// If the admin overrides, then we can continue.
				if(!allowUnexactAmountToBeMovedToSafe)
					throw ex;
			}
		}
		
		
		
		String notes = txtNotes.getText();
		
		Double diffPercent = 0.0;
		Double diffDollars = 0.0;
		try {
			// A missing property leaves the limit at 0.0.
			diffPercent = SMoKEProperties.getDoubleValue("cash_drawer_maximum_difference_percentage");
			
		} catch (ExceptionPropertyMissing e) {

		}
		
		try {
			diffDollars = SMoKEProperties.getDoubleValue("cash_drawer_maximum_difference_dollars");
		} catch (ExceptionPropertyMissing e) {

		}
		// Both limits are turned into negative numbers, because a shortfall shows as a negative
		// cash difference.
		diffDollars = (-1 * diffDollars);

		// The percentage limit scales with counted cash sales, and the if keeps whichever limit is
		// more negative. Sales of 500.00 at 0.01 give -5.00, and a 10.00 dollar limit gives
		// -10.00, so -10.00 is used. With neither property set, both are zero and any shortfall
		// trips the check.
		double cashDifferenceAllowed = Utils.round(closingActualCashSales * (-1 * diffPercent));
		if(cashDifferenceAllowed > diffDollars)
			cashDifferenceAllowed = diffDollars;
		
		if(!adminAllowedCashDifference) {
			// A difference below the limit, such as -12.00 against -10.00, warns the user and
			// offers an override.
			if (closingCashDifference < cashDifferenceAllowed) {
				JOptionPane.showMessageDialog(this,
						"<html>Hey "
								+ user.getFirstName()
								+ "! The cash is off by more than "
								+ Constants.CURRENCY.format(cashDifferenceAllowed)
								+ ".<br><br>Count the money again or place your own money to account for the errors.</html>");
				
				int override = JOptionPane.showConfirmDialog(this, "Admin Override?", "Override?", JOptionPane.YES_NO_OPTION);
				if(override == JOptionPane.YES_OPTION) {
					// The override counts only when SystemAccess.getUser returns a user for this
					// argument; otherwise the save stops.
					HBUser userForTab = SystemAccess.getUser(83);
					if(null != userForTab)
						adminAllowedCashDifference = true;
				}
				
				if(!adminAllowedCashDifference)
					throw new ExceptionSaveProblem("Contact administrator to override or use your own money to account for errors.");
			}
		}
		
		// Extra cash also stops the save: the difference must be zero or negative. The message
		// tells the user how much to remove and what to write on the wrap.
		if(closingCashDifference > 0) {
			throw new ExceptionSaveProblem("There is a positive amount of cash in the drawer.\nPlease remove " + Constants.CURRENCY.format(closingCashDifference) + "" +
							" and wrap receipt paper\n" +
							"around it with the following notes:\n\nExtra Cash\n"
							+ Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis())
							+ "\n" + user.getEmpId() + "\n" + Constants.CURRENCY.format(closingCashDifference) + "\n\nThank you!");

		} else {
			// Math.abs here only turns a negative zero into positive zero. That can happen in
			// updateTotal, where a zero difference is multiplied by -1.
			if(closingCreditDifference == 0)
				closingCreditDifference = Math.abs(closingCreditDifference);
			if(closingCashDifference == 0)
				closingCashDifference = Math.abs(closingCashDifference);
		}

		String cashToBankVerified = null;
		
		// When no money goes to the safe, the current user's id is recorded as the verification;
		// otherwise that value stays null.
		if(closingCashMovingToBank <= 0) {
			cashToBankVerified = String.valueOf(user.getId());
		}
		
		
		// Builds the full close record, including counts, totals, safe amounts, credit figures and
		// notes, for this store, station and user.
		closingInfo = new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), 
				SmokeUtils.getStationDatabaseId(), user.getId(), 
				c1, c5, c10, c20, cLarge, cPenniesLoose, cPenniesRolled, cNickelsLoose, cNickelsRolled, cDimesLoose, cDimesRolled, cQuartersLoose, cQuartersRolled,
				closingCashTotal, closingActualCashSales, closingCashPOS, closingCashDifference,
				closingCashMovingToBank, cashToBankVerified, b1, b5, b10, b20, bLarge, bChange, closingCashNextDayStart, closingCreditPOS, closingCreditSettlementReport, closingCreditDifference, closingCreditCardTips, notes);
		
		// Stores the record. save then uses the resulting id to decide whether the close
		// succeeded.
		closingInfo.updateOrInsert(db);
	}
	
	
	/**
	 * Runs only on a main station, and tells the user that it may take minutes. With internal
	 * processing and a positive processed sales figure, it closes the card-present batch if that
	 * account is set to close at drawer close, and otherwise leaves it to the processor. Either
	 * way it prints the batch receipt.
	 */
	private void closeCreditCardBatch(double closingCashPOS, double closingCreditSettlementReport) throws ExceptionSaveProblem {
		if(SmokeUtils.getStation().isMainStation()) {	
			
			JOptionPane.showMessageDialog(this, 
					"Closing drawer and credit card batch. This may take several minutes. Do not close anything.");
			
			if(SMoKEMetaData.useInternalCreditCardProcessing()) {
				// A zero or negative processed sales figure skips both the batch close and the
				// receipt.
				if(closingCreditSettlementReport > 0) {
					Utils.setWaitCursor(this);
					
					CreditCardAccount ccaPresent = Processor.getCardPresentAccount();
					
					if(null != ccaPresent)
						LOGGER.info(ccaPresent.getId() + " - " + ccaPresent.getName() + " -> CLOSE BATCH VIA " + SMoKEMetaData.getSystemName() + " = " + ccaPresent.isCloseBatchAtDrawerClose());
					
					if(null != ccaPresent && ccaPresent.isCloseBatchAtDrawerClose()) {
						try {
							// A failed batch close is shown to the user, but the receipt still
							// prints and the save continues.
							Processor.closeBatch(user, ccaPresent.getId(), true);
						} catch (ExceptionSmokeBasic e) {
							JOptionPane.showMessageDialog(this, e.getMessage());
						}
					} else {
						LOGGER.info("Letting Processor Close the Batch at the Scheduled Time");
					}
					
					// The receipt takes its sales and tips from the batchTotals field.
					printCloseBatch(user, batchTotals, closingCashPOS);
					Utils.setDefaultCursor(this);
				}
			}
		}
	}


	/**
	 * Returns one report line when a count is below its configured minimum, otherwise an empty
	 * string. A missing or null threshold reports nothing.
	 */
	private String checkForNotification(String propertyName, String currencyName, int amount) {
		String result = "";
		
		try {
			Integer notificationThreshold = SMoKEProperties.getIntegerValue(propertyName);
			if(null != notificationThreshold) {
				// The test is strictly below: 1 penny roll against a threshold of 3 gives Penny
				// Rolls = 1/3, while 3 against 3 gives nothing.
				if(amount < notificationThreshold) {
					result = currencyName + " = " + amount + "/" + notificationThreshold + "\n";
				}
			}

		} catch (ExceptionPropertyMissing e) {
			// No threshold configured, so nothing to report.
		}
		
		return result;
	}
	
	/**
	 * Prints the slip that goes with the money moved to the safe: a heading, the user, the
	 * reporting day, the amount and an END line.
	 */
	private void printSafeCashSlip(double amount) {
		POSPrinterObject po = new POSPrinterObject();
		po.addLine(0, "SAFE DEPOSIT OF CASH");
		po.addBlankLine();
		po.addLine(0, user.toString());
		po.addBlankLine();
		po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(SmokeUtils.getDayForReporting().getMillis()));
		po.addLine(0, Constants.CURRENCY.format(amount));
		// The 25 blank lines make the slip long enough to wrap around the money, as the dialog's
		// labels tell the user to do.
		for(int i = 0; i < 25; i++) {
			po.addBlankLine();
		}
		po.addLine(0, "END");
		
		try {
			// A missing receipt printer is handled by the exception's own handle method, and the
			// save carries on.
			ReceiptPrinter.printX(po);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
		
	}
	
	/**
	 * Builds and prints the end-of-day batch receipt. It has a header, the batch figures, the
	 * wholesale, comp and gift card payments, and the manually keyed birthdays. Each section has
	 * its own try, so a failure in one only prints a stack trace and the remaining sections still
	 * print.
	 */
	private void printCloseBatch(HBUser user, CCPCreditCardAccountTotals totals, double cashSales) {
		POSPrinterObject po = new POSPrinterObject();
		
		po.addLine(0, "Closing Batch");
		po.addLine(0, SmokeUtils.getStore().getName());
		po.addBlankLine();
		po.addLine(0, "EMPLOYEE = " + user.toString());
		po.addLine(0, "DATE = " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(new DateTime().getMillis()));

		
		try {
			po.addBlankLine();
			po.addBlankLine();
			
			// The batch lines appear only when batchTotals is set. Tips print when the store
			// accepts tips or any were processed. The total is sales plus tips, for example
			// 1000.00 and 45.00 give 1045.00.
			if(batchTotals != null) {
				po.addLine(1, "Credit Sales = " + Constants.CURRENCY.format(batchTotals.getSales()));
				if(AutomaticTipCalculator.doesAcceptTips() || batchTotals.getTips() > 0)
					po.addLine(1, "Credit Tips = " + Constants.CURRENCY.format(batchTotals.getTips()));
				po.addLine(1, "Batch Total = " + Constants.CURRENCY.format(batchTotals.getTips() + batchTotals.getSales()));
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			po.addBlankLine();
			po.addBlankLine();

			// Only transactions paid with employee comps, virtual gift cards or gift cards are
			// loaded for the reporting day.
			ArrayList<Integer> paymentsToInclude = new ArrayList<Integer>();
			paymentsToInclude.add(SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee"));
			paymentsToInclude.add(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"));
			paymentsToInclude.add(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"));
			
			TaskGetTransactions taskGetTransactions
			= new TaskGetTransactions("Loading Transactions", null, null, null, 
					null, SmokeUtils.getDayForReporting(), SmokeUtils.getDayForReporting(), null, null, 0, paymentsToInclude, null, 
					null, null, null, true, false, false);

			// The transactions are read from the task after its progress dialog has been shown.
			DialogProgressBar progressBarGetTransactions = new DialogProgressBar(user, taskGetTransactions, true);
			progressBarGetTransactions.setLocationRelativeTo(this);
			progressBarGetTransactions.setVisible(true);
						
			LinkedHashMap<Integer, Transaction> transactionsToReportOnReceipt = taskGetTransactions.getTransactions();
			LinkedList<String> compPaymentsEmployeeList = new LinkedList<String>();
			LinkedList<String> virtualGiftCardPaymentsList = new LinkedList<String>();
			LinkedList<String> giftCardPaymentsList = new LinkedList<String>();
			
			// A transaction's payments are grouped by payment type id, and a null group means it
			// has no payments of that type. Each payment is cast to its concrete class to get the
			// employee id.
			for(Transaction t:transactionsToReportOnReceipt.values()) {
				LinkedList<Payment> compsEmployee = t.getPayments().get(SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee"));	
				LinkedList<Payment> virtualGiftCardPayments = t.getPayments().get(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"));
				LinkedList<Payment> giftCardPayments = t.getPayments().get(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"));
				
				if(null != compsEmployee) {
					for(Payment c : compsEmployee) {
						compPaymentsEmployeeList.add("E=" + ((PaymentComplimentary)c).getUserId() + " - " + c.getAmount());
					}
				}
				
				if(null != virtualGiftCardPayments) {
					for(Payment c : virtualGiftCardPayments) {
						// Looks up the transaction's account for each virtual gift card payment,
						// so its display string can go on the line.
						HBAccount a = db.accountGetById(t.getAccountIdInteger());
						virtualGiftCardPaymentsList.add("E=" + ((PaymentAccountCredit)c).getUserId() + " | A=" + a.getDisplayString(true) + " - " + c.getAmount());
					}
				}
				
				if(null != giftCardPayments) {
					for(Payment c : giftCardPayments) {
						giftCardPaymentsList.add("E=" + ((PaymentGiftCertificate)c).getUserId() + " - " + c.getAmount());
					}
				}
			}
			
			// Wholesale payments are taken over the whole reporting-day interval, each printed as
			// two lines, with their sum on the last line.
			HBInterval i = SmokeUtils.getDayForReportingInterval();
			LinkedList<WholesalePayment> wholesalePayments = db.wholesaleAccountGetPayments(null, i.getStart(), 
					i.getEnd(), null, null, false);
			
			double totalWholesalePayments = 0;
			po.addLine(0, "WHOLESALE PAYMENTS [" + wholesalePayments.size() + "]");
			for(WholesalePayment wp : wholesalePayments) {
				po.addLine(2, wp.getDisplayString1());
				po.addLine(1, wp.getDisplayString2());
				totalWholesalePayments += wp.getAmount();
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
			
			ArrayList<String> types = new ArrayList<String>();
			types.add("Manually Keyed");
			ArrayList<ManuallyKeyedBirthdayData> manuallyKeyed = SmokeUtils.getDB().getManuallyKeyedBirthdayTransactions(SmokeUtils.getDayForReporting(), SmokeUtils.getDayForReporting(), types, null);
			po.addLine(0, "Manually Keyed Birthdays [" + manuallyKeyed.size() + "]");
			
			// A user heading is printed whenever the user id differs from the row before. The -1
			// start value makes the first row always print a heading.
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
		
		// The closing lines tell staff to attach this receipt to the day's credit receipts.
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

	public boolean getCompleted() {
		return completed;
	}

	/**
	 * Totals the money going to the safe from bill counts times face value, plus the large-bill
	 * and change dollar sums. It compares that total with the needed amount and colours the
	 * difference. Bad boxes turn red and add nothing. For example, 2 twenties, 1 five, 100 in
	 * large bills and 3.50 in change give $148.50.
	 */
	private void updateBank() {
		// Every box is reset to white first, so a box only stays red while its current text fails
		// to parse.
		txtBank1.setBackground(Color.WHITE);
		txtBank5.setBackground(Color.WHITE);
		txtBank10.setBackground(Color.WHITE);
		txtBank20.setBackground(Color.WHITE);
		txtBankLarge.setBackground(Color.WHITE);
		txtBankChange.setBackground(Color.WHITE);
		
		double total = 0;
		
		// A blank box fails to parse and counts as zero here, while the save treats a blank box as
		// an error.
		try { total += Integer.parseInt(txtBank1.getText()); 
		} catch (NumberFormatException ex){ txtBank1.setBackground(Constants.RED); }
		try { total += Integer.parseInt(txtBank5.getText()) * 5;
		} catch (NumberFormatException ex){ txtBank5.setBackground(Constants.RED); }
		try { total += Integer.parseInt(txtBank10.getText()) * 10;
		} catch (NumberFormatException ex){ txtBank10.setBackground(Constants.RED); }
		try { total += Integer.parseInt(txtBank20.getText()) * 20;
		} catch (NumberFormatException ex){ txtBank20.setBackground(Constants.RED); }
		try { total += Integer.parseInt(txtBankLarge.getText());
		} catch (NumberFormatException ex){ txtBankLarge.setBackground(Constants.RED); }
		try { 
			double change = Double.parseDouble(txtBankChange.getText());
			total += change;
		} catch (NumberFormatException ex){ txtBankChange.setBackground(Constants.RED); }
		
		// If the needed box cannot be parsed, this large fallback keeps the difference far from
		// zero, so the box stays red unless the override is on.
		double needed = 1000000;
		try {
			needed = Utils.convertCurrencyToDouble(txtClosingCashMovingToBankNeeded.getText());	
		} catch (ExceptionSmokeBasic ex){ txtClosingCashMovingToBankNeeded.setBackground(Constants.RED); }
			
		// Difference is needed minus moved: a needed $450.00 with $448.00 entered shows $2.00 in
		// red.
		double diff = needed - total;
		
		txtClosingCashMovingToBank.setText(Constants.CURRENCY.format(total));
		txtClosingCashMovingToBankDiff.setText(Constants.CURRENCY.format(diff));
		
		// Once the override is on, the box stays green whatever the difference.
		if(allowUnexactAmountToBeMovedToSafe) {
			txtClosingCashMovingToBankDiff.setBackground(Constants.GREEN);
		} else {
			if(diff == 0) {
				txtClosingCashMovingToBankDiff.setBackground(Constants.GREEN);
			} else {
				txtClosingCashMovingToBankDiff.setBackground(Constants.RED);
			}
		}
	}
	
	/**
	 * Turns the drawer counts into a dollar total, subtracts the starting cash to get the cash
	 * actually received, and sets the difference against net cash. Positive means extra cash,
	 * negative means short. The results go into the text boxes that countChangeAndSaveDrawerClose
	 * reads.
	 */
	private void updateTotal() {

		// Any edit to a count clears a previous admin cash override.
		adminAllowedCashDifference = false;
		
		txt1.setBackground(Color.WHITE);
		txt5.setBackground(Color.WHITE);
		txt10.setBackground(Color.WHITE);
		txt20.setBackground(Color.WHITE);
		txtLarge.setBackground(Color.WHITE);
		txtQuartersLoose.setBackground(Color.WHITE);
		txtQuartersRolled.setBackground(Color.WHITE);
		txtDimesLoose.setBackground(Color.WHITE);
		txtDimesRolled.setBackground(Color.WHITE);
		txtNickelsLoose.setBackground(Color.WHITE);
		txtNickelsRolled.setBackground(Color.WHITE);
		txtPenniesLoose.setBackground(Color.WHITE);
		txtPenniesRolled.setBackground(Color.WHITE);
		
		
		double ending = 0;
		
		// Bills count at face value, and large bills and loose coins use the standard coin values.
		try { ending += Double.parseDouble(txt1.getText().trim()); 
		} catch (NumberFormatException ex){ txt1.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txt5.getText().trim()) * 5.0;
		} catch (NumberFormatException ex){ txt5.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txt10.getText().trim()) * 10;
		} catch (NumberFormatException ex){ txt10.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txt20.getText().trim()) * 20;
		}catch (NumberFormatException ex) { txt20.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txtLarge.getText().trim());
		}catch(NumberFormatException ex) { txtLarge.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txtQuartersLoose.getText().trim()) * .25;
		}catch(NumberFormatException ex) { txtQuartersLoose.setBackground(Constants.RED); }
		// Rolls use fixed roll values: quarters 10.00, dimes 5.00, nickels 2.00 and pennies 0.50.
		// Three quarter rolls add 30.00.
		try { ending += Double.parseDouble(txtQuartersRolled.getText().trim()) * 10;
		} catch(NumberFormatException ex) { txtQuartersRolled.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txtDimesLoose.getText().trim()) * .1;
		}catch(NumberFormatException ex) { txtDimesLoose.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txtDimesRolled.getText().trim()) * 5;
		}catch(NumberFormatException ex) { txtDimesRolled.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txtNickelsLoose.getText().trim())* .05;
		}catch(NumberFormatException ex) { txtNickelsLoose.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txtNickelsRolled.getText().trim()) * 2;
		}catch(NumberFormatException ex) { txtNickelsRolled.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txtPenniesLoose.getText().trim())* .01;
		}catch(NumberFormatException ex) { txtPenniesLoose.setBackground(Constants.RED); }
		try { ending += Double.parseDouble(txtPenniesRolled.getText().trim()) * .5;
		}catch(NumberFormatException ex) { txtPenniesRolled.setBackground(Constants.RED); }
		
		// Rounding after summing the coins removes floating-point noise, such as a tenth counted
		// as 0.30000000000000004.
		ending = Utils.round(ending);
		txtEndingCash.setText(convert(ending));
		
		// txtStartingCash and txtCashNet were filled by convert in init, so they parse as plain
		// decimals.
		double starting = Double.parseDouble(txtStartingCash.getText());
		
		double actualSales = ending - starting;
		actualSales = Utils.round(actualSales);
		txtCashReceived.setText(convert(actualSales));

		double expectedCash = Double.parseDouble(txtCashNet.getText());
		
		// The sign is flipped so that the result is received minus expected. Received 190.00
		// against net cash 200.00 gives -10.0, and 200.00 against 200.00 gives 0.0, or possibly
		// -0.0 after the flip.
		double difference = expectedCash - actualSales;
		difference = Utils.round(difference) *-1;
		txtCashDifference.setText(convert(difference));
	}
	
	/**
	 * Computes both credit totals as sales minus refunds plus tips and shows their difference. For
	 * example, 1000, 20 and 50 on our side give 1030.0, and 1000, 20 and 45 processed give 1025.0,
	 * so the difference is 5.0.
	 */
	protected void updateCreditDifference() {
		// The processed sales box is cleared of red first, so it stays red only while some figure
		// fails to parse.
		txtClosingCreditSettlementReportSales.setBackground(Color.WHITE);
		
		try { 
			
			double posCreditSales = Double.parseDouble(txtClosingCreditPOSSales.getText());
			double posCreditRefunds = Double.parseDouble(txtClosingCreditPOSRefunds.getText());
			double posCreditTips = Double.parseDouble(txtClosingCreditPOSTips.getText());
			
			double settlementSales = Double.parseDouble(txtClosingCreditSettlementReportSales.getText());
			double settlementRefunds = Double.parseDouble(txtClosingCreditSettlementReportRefunds.getText());
			double settlementTips = Double.parseDouble(txtClosingCreditSettlementReportTips.getText());
			
			double posTotal = Utils.round(posCreditSales - posCreditRefunds + posCreditTips);
			double settlementTotal = Utils.round(settlementSales - settlementRefunds + settlementTips);
			txtClosingCreditPOSTotal.setText(convert(posTotal));
			txtClosingCreditSettlementReportTotal.setText(convert(settlementTotal));
			
			// A non-zero value here triggers the confirm prompt during save on a main station.
			double diff = Utils.round(posTotal - settlementTotal);
			txtClosingCreditDifference.setText(convert(diff));
			
		} catch (NumberFormatException ex) {
			// Any unparseable box, such as a blank processed tips box, skips the whole update.
			// Only the processed sales box turns red, and the totals keep their old text.
			txtClosingCreditSettlementReportSales.setBackground(Constants.RED);	
		}
	}
	
	/**
	 * Rounds through Utils.round and returns plain String.valueOf text such as 12.5, with no
	 * currency sign, so other methods can read it back with Double.parseDouble.
	 */
	private String convert(double d) {
		d = Utils.round(d);
		return String.valueOf(d);
	}
	
	/**
	 * Returns null until a save has built the record.
	 */
	public DrawerOpenCloseInformation getClosingInformation() {
		return closingInfo;
	}

	/**
	 * Tag events need no handling here; save asks the panel for its count directly.
	 */
	@Override
	public void eventAdded(EventOccurrence eo) {
		
	}

	@Override
	public void eventRemoved(EventOccurrence eo) {
		
	}

}
