/*
 * Shows one saved drawer-closing record in a dialog whose fields cannot be edited, including bill
 * and coin counts, cash and credit reconciliation, cash moved to the safe, notes and sales tags.
 * The constructor stores the record and builds a fixed-position Swing layout. It then fills every
 * field from the record and from database queries for starting cash, refunds and manual drawer
 * transactions, and computes net cash from these. A tag panel compares the day's sales with its
 * day-of-week average and highlights the notice when sales fall outside a ten percent band. The
 * "?" buttons open follow-up views of the matching opening record or of sales per station.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackEventAdded;
import com.solvitor.smoke.pos.data.callbacks.CallbackUser;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.transaction.SalesByStation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.PanelReportEventOccurrance;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogShowHBObject;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The user passed to the superclass is the inherited user field that the button handlers and the
 * sub-dialogs reuse. Both callback interfaces are implemented with empty bodies at the end of the
 * class.
 */
public class DialogDrawerCloseViewer extends SMoKEDialogWithEscape implements CallbackUser, CallbackEventAdded
{
	private static final long serialVersionUID = 2914434655418216734L;

	/**
	 * Field initializers run before the constructor body, so this list is taken from the station
	 * this program runs on at the moment the dialog is created, not from the record. It is null
	 * when that station has no cash drawer association, and viewSalesByStation checks for that.
	 * The same list scopes the refund, manual-transaction and tag-report queries in init and
	 * initTagPanel.
	 */
	private ArrayList<Integer> stationIds = SmokeUtils.getStation().getStationIdsAssociatedWithThisCashDrawer();;
	/**
	 * One database handle is shared by the opening-record lookup, the per-station sales query and
	 * every value that init loads.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * buildGUI gives this panel a null layout, so each child appears only after its own setBounds
	 * call; a child without bounds has zero size and does not show.
	 */
	private final HBPanel contentPanel = new HBPanel();
	private HBLabel lblEmployeeId = new HBLabel();
	private HBLabel lblDate = new HBLabel();

	/**
	 * The bill fields show the record's per-denomination values as text; init fills them, and
	 * buildGUI only styles them.
	 */
	private JTextField txt1;
	private JTextField txt5;
	private JTextField txt10;
	private JTextField txt20;
	private JTextField txtLarge;
	private JTextField txtQuartersLoose;
	private JTextField txtQuartersRolled;
	/**
	 * The credit fields fall into two columns. The expected (POS) column sits at x 115 and the
	 * processed (settlement) column at x 234, with rows for sales, tips, refunds and totals.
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
	private JTextField txtBank1;
	private JTextField txtBank5;
	private JTextField txtBank10;
	private JTextField txtBank20;
	private JTextField txtBankLarge;
	private JTextField txtBankChange;
	private JTextField txtClosingCashMovingToBank;
	/**
	 * The notes area is built at field initialization so that buildGUI can style it and init can
	 * fill it; the user cannot change it because nothing reads it back.
	 */
	private JTextArea txtNotes = new JTextArea();
	/**
	 * Stays null until buildGUI creates it, so initTagPanel must run after buildGUI.
	 */
	private PanelReportEventOccurrance panelEventOccurrance = null;
	
	private JTextField txtNickelsLoose;
	private JTextField txtDimesLoose;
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
	 * These four labels get their text here, and buildGUI places them in the Cash Sales panel.
	 * lbl2 ("Cash @ Close") sits above lbl1 ("Cash @ Open") on screen.
	 */
	private HBLabel lbl1 = new HBLabel("Cash @ Open");
	private HBLabel lbl2 = new HBLabel("Cash @ Close");
	private HBLabel lbl3 = new HBLabel("Net Cash Received");
	private HBLabel lbl4 = new HBLabel("Cash Sales");
	/**
	 * buildGUI replaces this text before the dialog is shown, and initTagPanel may replace it a
	 * second time, so this initial text never appears.
	 */
	private HBLabel lblTagNotification = new HBLabel("<html><center>BE SURE TO SEPARATE THIS MONEY AND WRAP THE<br>RECEIPT PAPER THAT PRINTS OUT AROUND IT</html>");
	
	/**
	 * The record being viewed. It must be non-null, because init and viewCashAtOpen read it
	 * without a check.
	 */
	private DrawerOpenCloseInformation doci = null;
	/**
	 * Show the cash that should move to the safe (set to net cash in init) and the difference from
	 * what moved.
	 */
	private JTextField txtClosingCashMovingToBankNeeded;
	private JTextField txtClosingCashMovingToBankDiff;

	/**
	 * The viewer only displays a record, so the constructor loads nothing from user input and
	 * saves nothing.
	 */
	public DialogDrawerCloseViewer(HBUser user, DrawerOpenCloseInformation doci)
	{
		super(user);
		this.doci = doci;
		// buildGUI must come first because init writes into components that buildGUI creates.
		// Reversing the order would dereference null text fields and the null
		// panelEventOccurrance.
		buildGUI();
		init();
	}

	private void buildGUI()
	{
		setTitle("Closing Drawer");
		// Fixed size and position; every child below uses absolute pixel bounds inside this frame.
		setBounds(1, 1, 1732, 887);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		// The Close button calls the inherited close(); its "Cancel" action command is set but
		// nothing shown here reads it.
		HBButton cancelButton = new HBButton("Close");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		cancelButton.setBounds(1480, 756, 228, 84);
		cancelButton.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");

		// One border instance is shared by all the red hint labels; a Swing Border can be set on
		// several components at once.
		Border border = BorderFactory.createLineBorder(Constants.RED, 1);
		
		lblEmployeeId.setBounds(10, 0, 849, 46);
		lblEmployeeId.setFont(HBLNFSettings.FONT_24);
		contentPanel.add(lblEmployeeId);

		HBPanel pCreditSales = new HBPanel("Credit Card Sales");
		pCreditSales.setBounds(303, 456, 357, 289);
		contentPanel.add(pCreditSales);
		pCreditSales.setLayout(null);

		// Despite its variable name, this label reads "Tips:" and lines up with the tips row at y
		// 90–94.
		HBLabel lblPosDatabase = new HBLabel("Tips:");
		lblPosDatabase.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPosDatabase.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblPosDatabase.setBounds(12, 94, 93, 30);
		pCreditSales.add(lblPosDatabase);

		// The placeholder "00000.00" is overwritten by init before the dialog becomes visible.
		txtClosingCreditPOSSales = new JTextField();
		txtClosingCreditPOSSales.setEditable(false);
		txtClosingCreditPOSSales.setText("00000.00");
		txtClosingCreditPOSSales.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSSales.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSSales.setColumns(10);
		txtClosingCreditPOSSales.setBounds(115, 53, 110, 30);
		pCreditSales.add(txtClosingCreditPOSSales);

		HBLabel lblCreditDifference = new HBLabel("Difference:");
		lblCreditDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCreditDifference.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblCreditDifference.setBounds(12, 205, 93, 30);
		pCreditSales.add(lblCreditDifference);

		// The difference field spans both columns (width 229) because it holds one value from the
		// record rather than a per-column figure.
		txtClosingCreditDifference = new JTextField();
		txtClosingCreditDifference.setEditable(false);
		txtClosingCreditDifference.setHorizontalAlignment(SwingConstants.CENTER);
		txtClosingCreditDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditDifference.setColumns(10);
		txtClosingCreditDifference.setBounds(115, 205, 229, 30);
		pCreditSales.add(txtClosingCreditDifference);

		// Column heading "Processed" over the settlement column; the "Expected" heading added
		// later sits over the POS column at x 115.
		HBLabel lblCreditTips = new HBLabel("Processed");
		lblCreditTips.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreditTips.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblCreditTips.setBounds(234, 24, 110, 30);
		pCreditSales.add(lblCreditTips);

		txtClosingCreditSettlementReportTips = new JTextField();
		txtClosingCreditSettlementReportTips.setEditable(false);
		txtClosingCreditSettlementReportTips.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditSettlementReportTips.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditSettlementReportTips.setColumns(10);
		txtClosingCreditSettlementReportTips.setBounds(234, 90, 110, 30);
		pCreditSales.add(txtClosingCreditSettlementReportTips);

		// The Cash Sales rows run top to bottom: cash at close (y 25), cash at open (65), net
		// received (105), sales (151), manual transactions (191), refunds (232), net cash (273)
		// and difference (322).
		HBPanel pCashSales = new HBPanel("Cash Sales");
		pCashSales.setBounds(10, 456, 283, 369);
		contentPanel.add(pCashSales);
		pCashSales.setLayout(null);

		lbl1.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl1.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lbl1.setBounds(43, 65, 104, 30);
		pCashSales.add(lbl1);

		txtStartingCash = new JTextField();
		txtStartingCash.setEditable(false);
		txtStartingCash.setText("00000.00");
		txtStartingCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtStartingCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtStartingCash.setColumns(10);
		txtStartingCash.setBounds(157, 65, 110, 30);
		pCashSales.add(txtStartingCash);

		lbl2.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl2.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lbl2.setBounds(12, 25, 133, 30);
		pCashSales.add(lbl2);

		txtEndingCash = new JTextField();
		txtEndingCash.setEditable(false);
		txtEndingCash.setText("00000.00");
		txtEndingCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtEndingCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtEndingCash.setColumns(10);
		txtEndingCash.setBounds(157, 25, 110, 30);
		pCashSales.add(txtEndingCash);

		lbl3.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl3.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lbl3.setBounds(12, 105, 133, 30);
		pCashSales.add(lbl3);

		txtCashReceived = new JTextField();
		txtCashReceived.setEditable(false);
		txtCashReceived.setText("00000.00");
		txtCashReceived.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashReceived.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashReceived.setColumns(10);
		txtCashReceived.setBounds(157, 105, 110, 30);
		pCashSales.add(txtCashReceived);

		// The safe panel repeats the drawer's denomination columns at the same x positions (15,
		// 141, 267, 393, 519), followed by a change column at 645 and the totals column at 835.
		HBPanel pMovingCashToSafe = new HBPanel("Moving Cash To Safe", false, true);
		pMovingCashToSafe.setBounds(674, 43, 1034, 231);
		contentPanel.add(pMovingCashToSafe);
		pMovingCashToSafe.setLayout(null);

		HBLabel lblBankOne = new HBLabel("1");
		lblBankOne.setHorizontalAlignment(SwingConstants.CENTER);
		lblBankOne.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBankOne.setBounds(15, 23, 116, 29);
		pMovingCashToSafe.add(lblBankOne);

		// The bank fields show what the record says went to the safe, per denomination; init fills
		// them from the record's b-prefixed getters.
		txtBank1 = new JTextField();
		txtBank1.setEditable(false);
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
		txtBank5.setEditable(false);
		txtBank5.setHorizontalAlignment(SwingConstants.CENTER);
		txtBank5.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBank5.setColumns(10);
		txtBank5.setBounds(141, 56, 116, 73);
		pMovingCashToSafe.add(txtBank5);

		HBLabel lblBankFive = new HBLabel("5");
		lblBankFive.setHorizontalAlignment(SwingConstants.CENTER);
		lblBankFive.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBankFive.setBounds(141, 23, 116, 29);
		pMovingCashToSafe.add(lblBankFive);

		HBLabel lblBankTen = new HBLabel("10");
		lblBankTen.setHorizontalAlignment(SwingConstants.CENTER);
		lblBankTen.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBankTen.setBounds(267, 23, 116, 29);
		pMovingCashToSafe.add(lblBankTen);

		txtBank10 = new JTextField();
		txtBank10.setEditable(false);
		txtBank10.setHorizontalAlignment(SwingConstants.CENTER);
		txtBank10.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBank10.setColumns(10);
		txtBank10.setBounds(267, 56, 116, 73);
		pMovingCashToSafe.add(txtBank10);

		txtBank20 = new JTextField();
		txtBank20.setEditable(false);
		txtBank20.setHorizontalAlignment(SwingConstants.CENTER);
		txtBank20.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBank20.setColumns(10);
		txtBank20.setBounds(393, 56, 116, 73);
		pMovingCashToSafe.add(txtBank20);

		HBLabel lblBankTwenty = new HBLabel("20");
		lblBankTwenty.setHorizontalAlignment(SwingConstants.CENTER);
		lblBankTwenty.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBankTwenty.setBounds(393, 23, 116, 29);
		pMovingCashToSafe.add(lblBankTwenty);

		HBLabel lblBankLargeTitle = new HBLabel("Large Bills");
		lblBankLargeTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblBankLargeTitle.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBankLargeTitle.setBounds(519, 23, 116, 29);
		pMovingCashToSafe.add(lblBankLargeTitle);

		txtBankLarge = new JTextField();
		txtBankLarge.setEditable(false);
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

		// The total-moved field sits between "Need To Move" (y 54) and "Difference" (y 134) in the
		// same right-hand column.
		txtClosingCashMovingToBank = new JTextField();
		txtClosingCashMovingToBank.setEditable(false);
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
		// This setText replaces the text passed to the constructor on the previous line, so only
		// this wording is displayed.
		lblWhenMovingCash.setText("<html><center>BE SURE TO PLACE THIS MONEY SEPARATE FROM THE DRAWER MONEY <br>AND WRAP THE RECEIPT PAPER THAT PRINTS OUT AROUND IT</html>");
		lblWhenMovingCash.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblWhenMovingCash.setHorizontalAlignment(SwingConstants.CENTER);
		lblWhenMovingCash.setBounds(15, 172, 746, 48);
		pMovingCashToSafe.add(lblWhenMovingCash);
		
		// Although it is created among the safe-panel components, this row is added to the Cash
		// Sales panel at y 191.
		HBLabel lblManualTrans = new HBLabel("Manual Trans");
		lblManualTrans.setHorizontalAlignment(SwingConstants.RIGHT);
		lblManualTrans.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblManualTrans.setBounds(41, 191, 104, 30);
		pCashSales.add(lblManualTrans);
		
		txtCashManualTransactions = new JTextField();
		txtCashManualTransactions.setEditable(false);
		txtCashManualTransactions.setText("00000.00");
		txtCashManualTransactions.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashManualTransactions.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashManualTransactions.setColumns(10);
		txtCashManualTransactions.setBounds(157, 191, 110, 30);
		pCashSales.add(txtCashManualTransactions);
		
		// Row label "Sales" for the credit panel's first row, at y 53.
		HBLabel lblSettlement = new HBLabel("Sales");
		lblSettlement.setBounds(47, 53, 60, 30);
		pCreditSales.add(lblSettlement);
		lblSettlement.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSettlement.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		// The settlement sales field is filled with "---" by init, because the record holds only a
		// settlement total.
		txtClosingCreditSettlementReportSales = new JTextField();
		txtClosingCreditSettlementReportSales.setEditable(false);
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
		
		
		// Credit refunds in the expected column. init shows the raw query result here without
		// negating it, unlike the cash refunds.
		txtClosingCreditPOSRefunds = new JTextField();
		txtClosingCreditPOSRefunds.setEditable(false);
		txtClosingCreditPOSRefunds.setText("00000.00");
		txtClosingCreditPOSRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSRefunds.setColumns(10);
		txtClosingCreditPOSRefunds.setBounds(115, 127, 110, 30);
		pCreditSales.add(txtClosingCreditPOSRefunds);
		
		HBLabel lblCreditRefunds = new HBLabel("Refunds");
		lblCreditRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCreditRefunds.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblCreditRefunds.setBounds(12, 131, 93, 30);
		pCreditSales.add(lblCreditRefunds);
		
		// Cash refunds row; init shows the negated refund total here.
		HBLabel lblRefunds = new HBLabel("Refunds");
		lblRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRefunds.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblRefunds.setBounds(51, 232, 94, 30);
		pCashSales.add(lblRefunds);
		
		txtCashRefunds = new JTextField();
		txtCashRefunds.setEditable(false);
		txtCashRefunds.setText("00000.00");
		txtCashRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashRefunds.setColumns(10);
		txtCashRefunds.setBounds(157, 232, 110, 30);
		pCashSales.add(txtCashRefunds);
		lbl4.setBounds(51, 151, 94, 30);
		pCashSales.add(lbl4);
		lbl4.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl4.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		// POS cash sales as stored in the record; netCash in init starts from this value.
		txtCashPOSSales = new JTextField();
		txtCashPOSSales.setEditable(false);
		txtCashPOSSales.setBounds(157, 151, 110, 30);
		pCashSales.add(txtCashPOSSales);
		txtCashPOSSales.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashPOSSales.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashPOSSales.setColumns(10);
		
		// Net cash shows the value computed in init, not a stored field of the record.
		txtCashNet = new JTextField();
		txtCashNet.setEditable(false);
		txtCashNet.setBounds(157, 273, 110, 30);
		pCashSales.add(txtCashNet);
		txtCashNet.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashNet.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashNet.setColumns(10);
		
		HBLabel lblDifference = new HBLabel("Difference");
		lblDifference.setBounds(12, 322, 133, 30);
		pCashSales.add(lblDifference);
		lblDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDifference.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		// This field is disabled rather than just made non-editable, so the look and feel renders
		// it greyed out, unlike the other fields.
		txtCashDifference = new JTextField();
		txtCashDifference.setBounds(157, 322, 110, 30);
		pCashSales.add(txtCashDifference);
		txtCashDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCashDifference.setEnabled(false);
		txtCashDifference.setColumns(10);
		
		// Each "?" button sits at x 12 on the row it explains, with a border width of 1.
		HBButton btnCashSalesByStation = new HBButton("?");
		btnCashSalesByStation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The payment type ID is found by its display name, so "Cash" must be a key of the
				// metadata map for the int parameter to receive a value.
				viewSalesByStation(SMoKEMetaData.getPaymentTypeIDs().get("Cash"));
			}
		});
		btnCashSalesByStation.setBorderWidth(1);
		btnCashSalesByStation.setBounds(12, 151, 30, 30);
		pCashSales.add(btnCashSalesByStation);
		
		// This button only shows an information message; it opens no transaction list.
		HBButton btnViewManualTransactions = new HBButton("?");
		btnViewManualTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		
		// Shows a fixed explanation of how net cash is made up.
		HBButton btnHelpNetCash = new HBButton("?");
		btnHelpNetCash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				helpNetCash();
			}
		});
		btnHelpNetCash.setBorderWidth(1);
		btnHelpNetCash.setBounds(12, 273, 30, 30);
		pCashSales.add(btnHelpNetCash);
		
		// A row of underscores in a 50-point font, cut to a 13-pixel-high box, draws a horizontal
		// rule under the cash-received row.
		HBLabel lblLineCashSales = new HBLabel("__________");
		lblLineCashSales.setVerticalAlignment(SwingConstants.BOTTOM);
		lblLineCashSales.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblLineCashSales.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLineCashSales.setFont(new Font("Tahoma", Font.PLAIN, 50));
		lblLineCashSales.setBounds(6, 136, 270, 13);
		pCashSales.add(lblLineCashSales);
		
		// A second rule above the difference row, in a teal color instead of the primary system
		// color.
		HBLabel lblLineCashDiff = new HBLabel("__________");
		lblLineCashDiff.setVerticalAlignment(SwingConstants.BOTTOM);
		lblLineCashDiff.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLineCashDiff.setFontColor(new Color(0, 142, 142));
		lblLineCashDiff.setFont(new Font("Tahoma", Font.PLAIN, 50));
		lblLineCashDiff.setBounds(6, 305, 270, 13);
		pCashSales.add(lblLineCashDiff);
		
		// Opens the opening record for the same sales date through viewCashAtOpen.
		HBButton btnCashAtOpen = new HBButton("?");
		btnCashAtOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewCashAtOpen();
			}
		});
		btnCashAtOpen.setBorderWidth(1);
		btnCashAtOpen.setBounds(12, 65, 30, 30);
		pCashSales.add(btnCashAtOpen);
		
		// Disabled like txtCashDifference; init overwrites its placeholder with "---".
		txtClosingCreditSettlementReportRefunds = new JTextField();
		txtClosingCreditSettlementReportRefunds.setText("00000.00");
		txtClosingCreditSettlementReportRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditSettlementReportRefunds.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditSettlementReportRefunds.setEnabled(false);
		txtClosingCreditSettlementReportRefunds.setColumns(10);
		txtClosingCreditSettlementReportRefunds.setBounds(234, 127, 110, 30);
		pCreditSales.add(txtClosingCreditSettlementReportRefunds);
		
		txtClosingCreditPOSTotal = new JTextField();
		txtClosingCreditPOSTotal.setEditable(false);
		txtClosingCreditPOSTotal.setText("00000.00");
		txtClosingCreditPOSTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSTotal.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSTotal.setColumns(10);
		txtClosingCreditPOSTotal.setBounds(115, 164, 110, 30);
		pCreditSales.add(txtClosingCreditPOSTotal);
		
		txtClosingCreditSettlementReportTotal = new JTextField();
		txtClosingCreditSettlementReportTotal.setEditable(false);
		txtClosingCreditSettlementReportTotal.setText("00000.00");
		txtClosingCreditSettlementReportTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditSettlementReportTotal.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditSettlementReportTotal.setColumns(10);
		txtClosingCreditSettlementReportTotal.setBounds(234, 164, 110, 30);
		pCreditSales.add(txtClosingCreditSettlementReportTotal);
		
		HBLabel lblTotals = new HBLabel("Totals");
		lblTotals.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotals.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblTotals.setBounds(12, 168, 93, 30);
		pCreditSales.add(lblTotals);
		
		txtClosingCreditPOSTips = new JTextField();
		txtClosingCreditPOSTips.setEditable(false);
		txtClosingCreditPOSTips.setText("00000.00");
		txtClosingCreditPOSTips.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCreditPOSTips.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtClosingCreditPOSTips.setColumns(10);
		txtClosingCreditPOSTips.setBounds(115, 90, 110, 30);
		pCreditSales.add(txtClosingCreditPOSTips);
		
		// Uses the same payment-type name that init passes to the credit refund query, so both
		// views cover one payment type.
		HBButton btnCreditSalesByStation = new HBButton("?");
		btnCreditSalesByStation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSalesByStation(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
			}
		});
		btnCreditSalesByStation.setBorderWidth(1);
		btnCreditSalesByStation.setBounds(12, 53, 30, 30);
		pCreditSales.add(btnCreditSalesByStation);

		// The drawer panel shows bills on the row at y 64 and coins on the rows at y 226 (loose)
		// and y 312 (rolls). The columns are at x 15, 141, 267, 393 and 519.
		HBPanel pCashInDrawer = new HBPanel("Cash In Drawer");
		pCashInDrawer.setBounds(10, 43, 650, 402);
		contentPanel.add(pCashInDrawer);
		pCashInDrawer.setLayout(null);

		HBLabel label1 = new HBLabel("1");
		label1.setBounds(15, 24, 116, 29);
		pCashInDrawer.add(label1);
		label1.setHorizontalAlignment(SwingConstants.CENTER);
		label1.setFont(HBLNFSettings.FONT_24);

		txt1 = new JTextField();
		txt1.setEditable(false);
		txt1.setBounds(15, 64, 116, 73);
		pCashInDrawer.add(txt1);
		txt1.setColumns(10);
		txt1.setHorizontalAlignment(SwingConstants.CENTER);
		txt1.setFont(new Font("Tahoma", Font.PLAIN, 50));

		txt5 = new JTextField();
		txt5.setEditable(false);
		txt5.setBounds(141, 64, 116, 73);
		pCashInDrawer.add(txt5);
		txt5.setColumns(10);
		txt5.setHorizontalAlignment(SwingConstants.CENTER);
		txt5.setFont(new Font("Tahoma", Font.PLAIN, 50));

		HBLabel label5 = new HBLabel("5");
		label5.setBounds(141, 24, 116, 29);
		pCashInDrawer.add(label5);
		label5.setHorizontalAlignment(SwingConstants.CENTER);
		label5.setFont(new Font("Tahoma", Font.PLAIN, 24));

		txt10 = new JTextField();
		txt10.setEditable(false);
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
		txt20.setEditable(false);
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
		txtLarge.setEditable(false);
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

		// Quarters take the x 141 column in the coin rows, below the 5 bill; the x 15 column holds
		// the "Loose" and "Rolls" row labels and their hints.
		txtQuartersLoose = new JTextField();
		txtQuartersLoose.setEditable(false);
		txtQuartersLoose.setBounds(141, 226, 116, 73);
		pCashInDrawer.add(txtQuartersLoose);
		txtQuartersLoose.setColumns(10);
		txtQuartersLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtQuartersLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));

		txtQuartersRolled = new JTextField();
		txtQuartersRolled.setEditable(false);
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

		// The notes panel stacks the tag notice, the tag panel, the note explanation and the
		// scrolling notes area, top to bottom.
		HBPanel pNotes = new HBPanel("Notes");
		pNotes.setBounds(674, 285, 1034, 460);
		contentPanel.add(pNotes);
		pNotes.setLayout(null);
		
		lblTagNotification.setBounds(14, 21, 1006, 21);
		pNotes.add(lblTagNotification);
		lblTagNotification.setVerticalAlignment(SwingConstants.TOP);
		// This is the default notice. initTagPanel replaces it only when the day's sales fall
		// outside the ten percent band around the day-of-week average.
		lblTagNotification.setText("Tag a day with specifics things that you think impacted the sales numbers.");
		lblTagNotification.setHorizontalAlignment(SwingConstants.CENTER);
		lblTagNotification.setFontSize(16);
		lblTagNotification.setFontBold();
		
		// The scroll pane has fixed bounds and the text area wraps at word boundaries, so long
		// notes scroll vertically instead of widening.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(14, 267, 1006, 180);
		pNotes.add(scrollPane);
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		scrollPane.setViewportView(txtNotes);
		
		// The tag panel receives this dialog and the user. Its value is set later in initTagPanel,
		// after init has loaded the record.
		panelEventOccurrance = new PanelReportEventOccurrance(this, user, "drawer_close_tag_");
		panelEventOccurrance.setBounds(119, 34, 795, 196);
		pNotes.add(panelEventOccurrance);
		
		HBLabel lblNotesAreFor = new HBLabel("<html><center>Notes are for the Manager to read on issues with the drawer. Please use the box above to document reasons for good/bad sales numbers.</html>");
		// This setText replaces the constructor text, so only this explanation is displayed.
		lblNotesAreFor.setText("<html><center>The notes below are to document issues with closing the drawer. <br>Use the tags above to document reasons for abnormal, whether good or bad, sales numbers.</html>");
		lblNotesAreFor.setVerticalAlignment(SwingConstants.TOP);
		lblNotesAreFor.setHorizontalAlignment(SwingConstants.CENTER);
		lblNotesAreFor.setForeground(new Color(0, 0, 128));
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
		txtNickelsLoose.setEditable(false);
		txtNickelsLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtNickelsLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtNickelsLoose.setColumns(10);
		txtNickelsLoose.setBounds(393, 226, 116, 73);
		pCashInDrawer.add(txtNickelsLoose);
		
		HBLabel lblNickels = new HBLabel("Nickels");
		lblNickels.setHorizontalAlignment(SwingConstants.CENTER);
		lblNickels.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblNickels.setBounds(393, 191, 116, 29);
		pCashInDrawer.add(lblNickels);
		
		txtNickelsRolled = new JTextField();
		txtNickelsRolled.setEditable(false);
		txtNickelsRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtNickelsRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtNickelsRolled.setColumns(10);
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
		
		// The "0" preset is overwritten by init with the record's loose penny value.
		txtPenniesLoose = new JTextField();
		txtPenniesLoose.setEditable(false);
		txtPenniesLoose.setText("0");
		txtPenniesLoose.setBounds(519, 226, 116, 73);
		pCashInDrawer.add(txtPenniesLoose);
		txtPenniesLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtPenniesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtPenniesLoose.setColumns(10);
		
		txtPenniesRolled = new JTextField();
		txtPenniesRolled.setEditable(false);
		txtPenniesRolled.setBounds(519, 312, 116, 73);
		pCashInDrawer.add(txtPenniesRolled);
		txtPenniesRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtPenniesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtPenniesRolled.setColumns(10);
		
		txtDimesLoose = new JTextField();
		txtDimesLoose.setEditable(false);
		txtDimesLoose.setBounds(267, 226, 116, 73);
		pCashInDrawer.add(txtDimesLoose);
		txtDimesLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtDimesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtDimesLoose.setColumns(10);
		
		txtDimesRolled = new JTextField();
		txtDimesRolled.setEditable(false);
		txtDimesRolled.setBounds(267, 312, 116, 73);
		pCashInDrawer.add(txtDimesRolled);
		txtDimesRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtDimesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtDimesRolled.setColumns(10);
		
		HBLabel lblDimes = new HBLabel("Dimes");
		lblDimes.setBounds(267, 191, 116, 29);
		pCashInDrawer.add(lblDimes);
		lblDimes.setHorizontalAlignment(SwingConstants.CENTER);
		lblDimes.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		// The "Need To Move" label lines up with txtClosingCashMovingToBankNeeded at y 54.
		HBLabel lblNeedToMove = new HBLabel("<html><P ALIGN=\"right\">Need<br>To Move</html>");
		lblNeedToMove.setVerticalAlignment(SwingConstants.TOP);
		lblNeedToMove.setFontSize(12);
		lblNeedToMove.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNeedToMove.setBounds(772, 54, 57, 29);
		pMovingCashToSafe.add(lblNeedToMove);
		
		txtClosingCashMovingToBankNeeded = new JTextField();
		txtClosingCashMovingToBankNeeded.setEditable(false);
		txtClosingCashMovingToBankNeeded.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCashMovingToBankNeeded.setFont(new Font("Consolas", Font.PLAIN, 28));
		txtClosingCashMovingToBankNeeded.setColumns(10);
		txtClosingCashMovingToBankNeeded.setBounds(835, 54, 178, 37);
		pMovingCashToSafe.add(txtClosingCashMovingToBankNeeded);
		
		// The difference field's text is white; init sets it to "0.0".
		txtClosingCashMovingToBankDiff = new JTextField();
		txtClosingCashMovingToBankDiff.setEditable(false);
		txtClosingCashMovingToBankDiff.setHorizontalAlignment(SwingConstants.RIGHT);
		txtClosingCashMovingToBankDiff.setFont(new Font("Consolas", Font.PLAIN, 28));
		txtClosingCashMovingToBankDiff.setColumns(10);
		txtClosingCashMovingToBankDiff.setBounds(835, 134, 178, 37);
		txtClosingCashMovingToBankDiff.setForeground(Color.WHITE);
		pMovingCashToSafe.add(txtClosingCashMovingToBankDiff);
		
		HBLabel lblTotalDifference = new HBLabel("Total");
		lblTotalDifference.setText("Difference");
		lblTotalDifference.setVerticalAlignment(SwingConstants.TOP);
		lblTotalDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalDifference.setFontSize(12);
		lblTotalDifference.setBounds(772, 133, 57, 29);
		pMovingCashToSafe.add(lblTotalDifference);
		
		// Change moved to the safe is a single summed value, as the hint label below it says, not
		// a count per coin.
		txtBankChange = new JTextField();
		txtBankChange.setEditable(false);
		txtBankChange.setHorizontalAlignment(SwingConstants.CENTER);
		txtBankChange.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtBankChange.setColumns(10);
		txtBankChange.setBounds(645, 54, 116, 73);
		pMovingCashToSafe.add(txtBankChange);
		
		HBLabel lblChange = new HBLabel("Change");
		lblChange.setHorizontalAlignment(SwingConstants.CENTER);
		lblChange.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblChange.setBounds(645, 23, 116, 29);
		pMovingCashToSafe.add(lblChange);
		
		HBLabel lblChangeSum = new HBLabel("<html><center>This is a sum of<br>all the change</html>");
		lblChangeSum.setHorizontalAlignment(SwingConstants.CENTER);
		lblChangeSum.setForeground(new Color(181, 29, 34));
		lblChangeSum.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblChangeSum.setBounds(645, 133, 116, 37);
		lblChangeSum.setBorder(border);
		pMovingCashToSafe.add(lblChangeSum);
		
		// The label uses a br tag to break its text onto two lines.
		HBButton btnOpendrawer = new HBButton("Open<br>Drawer");
		btnOpendrawer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Physically opens the drawer and passes a fixed reason text with the user. The
				// record shown in the dialog is not changed.
				SmokeUtils.openDrawer(new OpenDrawerParams(user, "Closing Drawer for Day - Physically reopen drawer", null, null, true));
			}
		});
		btnOpendrawer.setBounds(1187, 756, 283, 85);
		contentPanel.add(btnOpendrawer);
		
		// The date label is right-aligned on the same top row as the employee label; init fills
		// both.
		lblDate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDate.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblDate.setBounds(983, 0, 725, 46);
		contentPanel.add(lblDate);
	}

	/**
	 * Looks up the opening record for the closing record's date of sales on this station.
	 */
	protected void viewCashAtOpen() {
		// The local doci shadows the field and holds the opening record. The station ID comes from
		// the machine running this dialog, and the date comes from the closing record.
		DrawerOpenCloseInformation doci = db.drawerOpenCloseInformationGet(SmokeUtils.getStationDatabaseId(), this.doci.getDateOfSales(), 0);
		// When no opening record exists, the message formats the closing record's date with the
		// same full-date format that init uses for the date label.
		if(doci != null)
		{
			DialogDrawerOpenViewer d = new DialogDrawerOpenViewer(user, doci);
			// Positioned over this dialog so the opening view appears on top of the closing view.
			d.setLocationRelativeTo(DialogDrawerCloseViewer.this);
			d.setVisible(true);
		}
		else
			JOptionPane.showMessageDialog(DialogDrawerCloseViewer.this, "Could not find the details of the drawer opening for "+Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(this.doci.getDateOfSales().getMillis())+"!");
	}

	protected void helpNetCash() {
		// Fixed help text. The computation it describes is the netCash line in init.
		JOptionPane.showMessageDialog(DialogDrawerCloseViewer.this, "<html>This field represents the total of the cash transactions put into the system less the refunds and drawer transactions.</html>");
	}

	protected void drawerTransactionsSelected() {
		// Shown in place of a list of manual transactions; no data is loaded.
		JOptionPane.showMessageDialog(DialogDrawerCloseViewer.this, "<html>This is currently not functional.<br> <br> This total is all of the manual drawer transactions<br>that were processed since opening the drawer.</html>");
	}

	/**
	 * Builds a table with one row per drawer-associated station and a final total row. For
	 * example, with stations [3, 7], main station 7 and sales of 100.0 and 40.0, the rows are 7:
	 * 40.0, then 3: 100.0, then Total: 140.0.
	 */
	protected void viewSalesByStation(int paymentType)
	{
		LinkedList<HBObject> salesByStation = new LinkedList<HBObject>();
		
		// A null list means the current station has no drawer association, so no query runs. An
		// empty list still opens the table, with only the zero total row.
		if(stationIds == null)
			JOptionPane.showMessageDialog(DialogDrawerCloseViewer.this, "No cash drawer associated with this machine.");
		else
		{
			// The wait cursor covers the loop of database calls and is reset before the result
			// dialog opens.
			Utils.setWaitCursor(DialogDrawerCloseViewer.this);
			int storeId = SmokeUtils.getStoreId();
			int mainStationId = SmokeUtils.getStationIdMain();
			double total = 0;
			for(Integer stationId: stationIds)
			{
				// getSalesForDay takes a list of station IDs, so each station is queried on its
				// own through a one-element list to get its separate figure.
				ArrayList<Integer> stationIdToGetSalesFor = new ArrayList<Integer>();
				stationIdToGetSalesFor.add(stationId);
				double cash = db.getSalesForDay(doci.getDateOfSales(), paymentType, storeId, stationIdToGetSalesFor);
				total += cash;
				// Each station is loaded by its database ID so the table can show its details next
				// to the amount.
				Station station = db.stationGetByDatabaseId(stationId);
				SalesByStation sbs = new SalesByStation(station, cash);
				// stationId is an Integer, and equals compares it by value with the autoboxed int.
				if(stationId.equals(mainStationId)) // the main station goes first in the list
					salesByStation.addFirst(sbs);
				else
					salesByStation.add(sbs);
			}
			
			// The total row uses a Station built with the name "Total" and is appended after the
			// loop, so it always comes last, even after the main station was moved to the front.
			SalesByStation totalSBS = new SalesByStation(new Station(null, null, null, "Total", -1, null, false, null, null, 0, 0, null, null, null, null, null, null), total);
			salesByStation.add(totalSBS);
			
			// Turns the numeric payment type back into its name for the title, for example "Cash
			// Sales by Station".
			String paymentTypeString = SMoKEMetaData.getPaymentTypes().get(paymentType);
			String title = paymentTypeString + " Sales by Station";
			
			Utils.setDefaultCursor(DialogDrawerCloseViewer.this);
			
			DialogShowHBObject d = new DialogShowHBObject(user, title, salesByStation);
			// The table columns come from SalesByStation's basic metadata, bound to the new
			// dialog.
			HBTableMetaData data = SalesByStation.getMetaData(user, d, SalesByStation.MDI_BASIC);
			d.setTableData(data);
			d.setLocationRelativeTo(DialogDrawerCloseViewer.this);
			d.setVisible(true);
		}
	}

	private void init()
	{
		// The employee is shown by the toString of the user found in metadata for the record's
		// employee ID.
		lblEmployeeId.setText(SMoKEMetaData.getUserById(doci.getEmployeeId()).toString());
		lblDate.setText("Date: " +Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(doci.getDateOfSales().getMillis()) + " Closing");
		
		// The bill and coin values are shown with String.valueOf, so they appear in the getter's
		// natural Java text form without currency formatting.
		txt1.setText(String.valueOf(doci.getC1()));
		txt5.setText(String.valueOf(doci.getC5()));
		txt10.setText(String.valueOf(doci.getC10()));
		txt20.setText(String.valueOf(doci.getC20()));
		txtLarge.setText(String.valueOf(doci.getLarge()));
		txtQuartersLoose.setText(String.valueOf(doci.getQuartersLoose()));
		txtQuartersRolled.setText(String.valueOf(doci.getQuartersRolled()));
		txtClosingCreditPOSSales.setText(String.valueOf(doci.getClosingCreditPOS()));
		txtClosingCreditDifference.setText(String.valueOf(doci.getClosingCreditDifference()));
		
		// Starting cash is not read from this record. It is queried for this machine's station
		// database ID and the record's sales date.
		txtStartingCash.setText(String.valueOf(db.getStartingCashForDay(SmokeUtils.getStationDatabaseId(), doci.getDateOfSales())));
		txtEndingCash.setText(String.valueOf(doci.getClosingCashTotal()));
		
		
		
		// Net cash received at close is read directly from the record.
		txtCashReceived.setText(String.valueOf(doci.getClosingActualCashSales()));
		txtCashPOSSales.setText(String.valueOf(doci.getClosingCashPOS()));
		
		// Manual drawer transactions for the record's date, summed over the drawer-associated
		// station list.
		double manualTransactions = db.getDrawerTransactionsSinceOpening(doci.getDateOfSales(), SmokeUtils.getStoreId(), stationIds);
		
		txtCashManualTransactions.setText(String.valueOf(manualTransactions));
		
		// Cash refunds are queried with the same date as both start and end of the range, which
		// limits them to the single sales day.
		double cashRefunds = db.getRefundsForDay(doci.getDateOfSales(), doci.getDateOfSales(), "Cash", SmokeUtils.getStoreId(), stationIds);
		// Negated for display and for the net: a query result of 20.0 is shown as -20.0.
		cashRefunds = -1.0 * cashRefunds;
		txtCashRefunds.setText(String.valueOf(cashRefunds));
		// For example, with POS cash of 500.0, refunds shown as -20.0 and manual transactions of
		// -50.0, the net is 430.0, rounded by Utils.round.
		double netCash = Utils.round(doci.getClosingCashPOS()+cashRefunds+manualTransactions);
		txtCashNet.setText(String.valueOf(netCash));
		// The cash difference is taken from the record, not recomputed from the fields above.
		txtCashDifference.setText(String.valueOf(doci.getClosingCashDifference()));
		txtBank1.setText(String.valueOf(doci.getB1()));
		txtBank5.setText(String.valueOf(doci.getB5()));
		txtBank10.setText(String.valueOf(doci.getB10()));
		txtBank20.setText(String.valueOf(doci.getB20()));
		txtBankLarge.setText(String.valueOf(doci.getbLarge()));
		txtBankChange.setText(String.valueOf(doci.getbChange()));
		txtClosingCashMovingToBank.setText(String.valueOf(doci.getClosingCashMovingToBank()));
		// String.valueOf turns a null note into the literal text "null".
		txtNotes.setText(String.valueOf(doci.getNotes()));
		
		txtNickelsLoose.setText(String.valueOf(doci.getNickelsLoose()));
		txtDimesLoose.setText(String.valueOf(doci.getDimesLoose()));
		txtPenniesLoose.setText(String.valueOf(doci.getPenniesLoose()));
		txtPenniesRolled.setText(String.valueOf(doci.getPenniesRolled()));
		txtNickelsRolled.setText(String.valueOf(doci.getNickelsRolled()));
		txtDimesRolled.setText(String.valueOf(doci.getDimesRolled()));
		
		// Credit refunds are queried for the record's date of sales.
		double creditRefunds = db.getRefundsForDay(doci.getDateOfSales(), doci.getDateOfSales(), "Credit Card [Retail]", SmokeUtils.getStoreId(), stationIds);
		// Shown as the query returns it, with no sign flip, unlike cashRefunds above.
		txtClosingCreditPOSRefunds.setText(String.valueOf(creditRefunds));
		// The POS credit total shows the same record value as the POS credit sales field.
		txtClosingCreditPOSTotal.setText(String.valueOf(doci.getClosingCreditPOS()));
		// The record holds no separate settlement sales, refunds or tips, so those three fields
		// show "---" and only the settlement total has a value.
		txtClosingCreditSettlementReportSales.setText("---");
		txtClosingCreditSettlementReportRefunds.setText("---");
		txtClosingCreditSettlementReportTips.setText("---");
		txtClosingCreditSettlementReportTotal.setText(String.valueOf(doci.getClosingCreditSettlementReport()));
		// Credit tips come from the record and fill the expected column's tips row.
		txtClosingCreditPOSTips.setText(String.valueOf(doci.getClosingCreditCardTips()));
		// The amount needed in the safe is the net cash computed above, so both fields always show
		// the same value.
		txtClosingCashMovingToBankNeeded.setText(String.valueOf(netCash));
		txtClosingCashMovingToBankDiff.setText("0.0");
		
		// Runs last because it replaces the tag notice that buildGUI set, and it needs the panel
		// and the station list.
		initTagPanel();
	}

	private void initTagPanel() 
	{
		// The periodic report covers the record's sales date and the drawer-associated stations,
		// which are the same scope as the refund queries.
		StoreReportPeriodic tr = new StoreReportPeriodic(doci.getDateOfSales(), stationIds);
		panelEventOccurrance.setValue(tr);
		// The panel computes the day-of-week average after receiving the report through setValue,
		// so setValue must be called first.
		double dowAverage = panelEventOccurrance.getAverageForDOW();
		// The ratio of the day's sales to the average. For example, 1200.0 against an average of
		// 1000.0 gives 1.2.
		double percentOfAverage = tr.getTotalSales() / dowAverage;
		// Strictly above 1.10 shows the higher-than-average notice in green. A ratio of exactly
		// 1.10 or exactly 0.9 leaves the default notice in place.
		if(percentOfAverage > 1.10d)
		{
			// Names the weekday from the report's reporting day and highlights the panel's add
			// button, prompting for a tag.
			lblTagNotification.setText("Today is over 10% higher than the average for " + Utils.getDayOfWeekString(tr.getDayForReporting().getDayOfWeek()) + ". Please provide a tag.");
			lblTagNotification.setFontColor(Constants.GREEN);
			panelEventOccurrance.setAddButtonToRed();
		}
		else if(percentOfAverage < 0.9)
		{
			// Strictly below 0.9, for example 850.0 against 1000.0 (ratio 0.85), shows the lower
			// notice in red and highlights the add button in the same way.
			lblTagNotification.setText("Today is over 10% lower than the average for " + Utils.getDayOfWeekString(tr.getDayForReporting().getDayOfWeek()) + ". Please provide a tag.");
			lblTagNotification.setFontColor(Color.RED);
			panelEventOccurrance.setAddButtonToRed();
		}
		
	}

	/**
	 * Empty, so tags added through the panel leave the rest of this dialog unchanged.
	 */
	@Override
	public void eventAdded(EventOccurrence eo)
	{
	}

	/**
	 * Empty as well; removing a tag does not reset the notice set in initTagPanel.
	 */
	@Override
	public void eventRemoved(EventOccurrence eo)
	{
	}
}
