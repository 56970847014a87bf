/*
 * Shows one recorded sale in a dialog and lets a user correct it afterwards: account, tax-exempt
 * details, sales employee, item sku, payment method, card reference data, notes and tags, plus
 * voiding or deleting it. The constructor lays out fixed-position components first. When a user is
 * given, it then builds the item and payment tables and the permission-dependent controls, ending
 * in loadTrans, which fills every label and table from the current Transaction. Handlers write to
 * the database directly and then either patch the selected table row or reload the transaction and
 * call loadTrans again. Flags record what changed so the caller can read them after the dialog
 * closes; in refund mode the caller instead reads the line items picked with the refund button.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSCampaignMessagePurchase;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionCannotIncreaseQuantity;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableTransactionItem;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionVoided;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTaxExemptOrganizationForTransaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.CallbackNotes;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelNotes;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Acts as the callback target for both tables and for the notes panel, so row selection, double
 * clicks, sales-employee changes, tax viewing and note saving all come back into this class.
 */
public class DialogTransactionViewer extends SMoKEDialogWithEscape implements CallbackJTableTransactionItem, CallbackNotes {
	private static final long 		serialVersionUID = 8215874448237912382L;
	/**
	 * One database handle taken at construction and shared by every handler below.
	 */
	private DatabaseAccessLocal     db               = SmokeUtils.getDB();
	/**
	 * Count of returned units across all line items; loadTrans resets and recomputes it on every
	 * load, and viewReturns only reports it.
	 */
	private int                     returnCount      = 0;
	/**
	 * Filled only by setSelectedItems in refund mode and handed back to the caller through
	 * getSelectedItems.
	 */
	private LinkedList<TransactionItem> itemsSelected = new LinkedList<TransactionItem>();
	/**
	 * The transaction being shown; handlers that reload from the database replace this reference,
	 * so later actions and getTransaction see the reloaded object.
	 */
	private Transaction trans = null;
	private HBPanel contentPanel;
	/**
	 * These scroll panes are created here and placed in buildGUI, while buildTables fills their
	 * viewports later; scrollPane_1 holds the payments table and scrollPane holds the items table.
	 */
	JScrollPane scrollPane_1 = new JScrollPane();
	JScrollPane scrollPane = new JScrollPane();
	private HBTableTransactionItem tableItems;
	private HBLabel lblDate = new HBLabel("Date: ");
	private HBLabel lblTransactionId = new HBLabel("Transaction ID:");
	private HBLabel lblStatus = new HBLabel("");
	private HBLabel lblAccount = new HBLabel("Not Assigned");
	private HBLabel lblEmployee = new HBLabel("Employee");
	private HBLabel lblRetail = new HBLabel("$0.00");
	private HBLabel lblDiscount = new HBLabel("$0.00");
	private HBLabel lblTax = new HBLabel("$0.00");
	private HBLabel lblCost = new HBLabel("$0.00");
	private HBLabel lblProfit = new HBLabel("$0.00");
	private HBLabel lblProfitLabel = new HBLabel("Profit:");
	private HBLabel lblCostLabel = new HBLabel("Cost:");
	
	private HBLabel lblSubtotal = new HBLabel("$0.00");
	private HBLabel lblTips = new HBLabel("$0.00");
	private HBLabel lblRoundUpAmount = new HBLabel("$0.00");
	private HBLabel lblTotal = new HBLabel("$0.00");
	
	
	
	private HBTable tablePayments;
	private HBButton btnViewRewards = new HBButton("View<br>Rewards");
	private HBButton btnChangeSalesEmployee = new HBButton("Change<br>Sales Employee");
	private HBButton btnChangeItemSku = new HBButton("Change<br>Item");
	private HBButton btnTransactionDelete = new HBButton("Delete<br>Transaction");
	private HBButton btnVoid = new HBButton("Void");
	private HBPanel panelVoidDetails;
	private JTextArea txtVoidReason = new JTextArea();
	private HBLabel lblReason = new HBLabel("Reason:");
	private HBLabel lblVoidEmployee = new HBLabel("0");
	private HBLabel lblVoidDate = new HBLabel("1969-12-31 7:00 PM");
	private HBButton btnViewReturns = new HBButton("View<br>Returns");
	/**
	 * Result flags the caller reads after the dialog closes; each is set only when the matching
	 * change actually reached the database, and none is ever reset.
	 */
	private boolean transactionWasVoided = false;
	private boolean transactionPaymentsChanged = false;
	private boolean accountChanged = false;
	private boolean transactionDeleted = false;
	private boolean commissionRecalculated = false;
	/**
	 * Exactly one of these two button panels is shown, as chosen by the refund argument in
	 * setupGUI.
	 */
	private HBPanel panelButtonsRefundMode = new HBPanel(0);
	private HBPanel panelButtons = new HBPanel(0);
	private HBButton btnAddRefNum = new HBButton("Add<br>Transaction ID");
	private HBButton btnChangeLast4 = new HBButton("Change<br>Last 4");
	private HBButton btnChangePaymentType = new HBButton("Change<br>Payment Type");
	private HBButton btnEditTaxExemptInformation = new HBButton("Edit Tax<br>Exempt Info");
	private HBLabel lblTaxExempt = new HBLabel("None Currently Set");
	private HBButton btnViewAccount = new HBButton("View", 2);
	private HBButton btnSendSMS = new HBButton("SMS", 2);
	private HBButton btnTag = new HBButton("Tag", 2);
	private HBButton btnSetAccount = new HBButton("Change", 2);
	private HBButton btnRemoveAccount = new HBButton("Clear", 2);
	private HBButton btnViewInBatch = new HBButton("View in<br>Batch");
	private HBCheckBox cbShowCommission = new HBCheckBox("Show Commissions");
	/**
	 * Not constructed here but inside buildGUI, so setupGUI must run after buildGUI or the
	 * packing-list call there would hit null.
	 */
	private HBButton btnPrintPackingList;
	private HBButton btnPrintReceipt = new HBButton("Print<br>Receipt");
	/**
	 * Notes editor whose saves come back through saveText; loadTrans pushes the transaction's
	 * notes into it.
	 */
	private PanelNotes panelNotes2 = null;

	/**
	 * Create the dialog.
	 */
	public DialogTransactionViewer(HBUser user, Transaction trans) {
		// Opens in normal, non-refund mode.
		this(user, trans, false);
	}
	public DialogTransactionViewer(HBUser user, Transaction trans, boolean refund) {
		// With a null user only the layout is built: no tables exist and loadTrans never runs, so
		// the labels keep their placeholder text.
		super(user);
		this.trans = trans;
		buildGUI();
		if (user != null) {
			buildTables();
			setupGUI(refund);
		}
	}

	/**
	 * Both tables get this dialog as callback and use different metadata indexes;
	 * doSomethingWhenTableIsSelected uses those indexes to tell the two tables apart.
	 */
	private void buildTables(){
		tableItems = new HBTableTransactionItem(TransactionItem.getMetaData(user, this, TransactionItem.MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE));
		scrollPane.setViewportView(tableItems);
		tablePayments = new HBTable(Payment.getMetaData(user, this, Payment.MDI_VIEW_COMPLETED_TRANSACTION));
		scrollPane_1.setViewportView(tablePayments);  
	}
	/**
	 * Applies per-user permissions and the refund or normal mode to the already-built layout, then
	 * loads the data.
	 */
	private void setupGUI(boolean refund) {
		String gatewayName = "";
		// If there is no card-present account, the gateway name stays empty and the button reads
		// "Add  Transaction ID".
		CreditCardAccount cca = Processor.getCardPresentAccount();
		if(cca!=null){
			gatewayName = cca.getGatewayName();
		}
		btnAddRefNum.setText("Add " + gatewayName + "<br>Transaction ID", true);
		// Cost and profit figures and their labels are shown only to users allowed by this access
		// check; the values are still set in loadTrans either way.
		boolean showCostProfit = SystemAccess.allowed(AC.AC_TRANSACTION_VIEW_COST_AND_PROFIT, user).isTrue();
		lblCost.setVisible(showCostProfit);
		lblProfit.setVisible(showCostProfit);
		lblProfitLabel.setVisible(showCostProfit);
		lblCostLabel.setVisible(showCostProfit);
		// In refund mode only the "Add Selected To Refund" panel is shown, so none of the editing
		// buttons or the tax-exempt button can be reached.
		if(refund){
			panelButtons.setVisible(false);
			btnEditTaxExemptInformation.setVisible(false);
			panelButtonsRefundMode.setVisible(true);
		}else{
			panelButtons.setVisible(true);
			btnEditTaxExemptInformation.setVisible(true);
			panelButtonsRefundMode.setVisible(false);
		}
		// Delete visibility depends solely on this user check, independent of refund mode.
		btnTransactionDelete.setVisible(SmokeUtils.allowTransactionDelete(user));
		btnPrintPackingList.setButtonTypePrintPackingList();
		btnPrintReceipt.setButtonTypePrintReceipt();
		// Must run last, after the tables exist and the button panels are configured, because
		// loadTrans fills both tables and toggles several of those buttons again.
		loadTrans();
	}
	/**
	 * Lays out every component at absolute coordinates on a 1737 by 820 window and wires each
	 * button to its handler; it reads no data except the transaction id for logging.
	 */
	private void buildGUI() {
		LOGGER.info("Transaction Viewer User: " + user);
		// The transaction must be non-null even when the user is null, because it is read here
		// before any check.
		LOGGER.info("Transaction Viewer Transaction: " + trans.getTransactionId());
		setTitle("View Transaction");
		setBounds(10, 10, 1737, 820);
		contentPanel = new HBPanel(new Object());
		setContentPane(contentPanel);
		// A null layout means every setBounds below is the final position; moving one component
		// means adjusting its neighbours by hand.
		contentPanel.setLayout(null);
		HBButton btnOk = new HBButton("Close");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		// Main action buttons sit in a two-column grid inside this panel: x 0 and x 179, each 169
		// wide and 49 tall.
		panelButtons.setBounds(1356, 115, 354, 601);
		contentPanel.add(panelButtons);
		panelButtons.setLayout(null);
		
		btnViewRewards.setFontSize(14);
		btnViewRewards.setText("<html><center>View Rewards</html>");
		btnViewRewards.setBounds(179, 71, 169, 49);
		panelButtons.add(btnViewRewards);
		
		btnViewRewards.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewRewards();
			}
		});
		
		btnPrintReceipt.setFontSize(14);
		
		btnPrintReceipt.setBounds(179, 131, 169, 49);
		panelButtons.add(btnPrintReceipt);
		
		btnChangeSalesEmployee.setFontSize(14);
		btnChangeSalesEmployee.setBounds(0, 71, 169, 49);
		panelButtons.add(btnChangeSalesEmployee);
			
		HBButton btnviewtrace = new HBButton("View<br>Logs");
		btnviewtrace.setFontSize(14);
		btnviewtrace.setBounds(179, 311, 169, 49);
		panelButtons.add(btnviewtrace);
		
		btnviewtrace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewTrace();
			}
		});
		
		HBButton btnPrintGiftReceipt = new HBButton("Print<br>Gift Receipt");
		btnPrintGiftReceipt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reprintReceipt(true);
			}
		});
		btnPrintGiftReceipt.setFontSize(14);
		btnPrintGiftReceipt.setBounds(179, 251, 169, 49);
		panelButtons.add(btnPrintGiftReceipt);
			
		btnVoid.setBounds(179, 2, 169, 49);
		panelButtons.add(btnVoid);
		btnVoid.setFontSize(14);
			
		btnViewReturns.setBounds(0, 2, 169, 49);
		panelButtons.add(btnViewReturns);
		btnViewReturns.setFontSize(14);
		btnViewReturns.setText("View Returns");
		btnChangePaymentType.setBounds(0, 484, 169, 49);
		
		panelButtons.add(btnChangePaymentType);
		btnChangePaymentType.setFontSize(14);
		btnAddRefNum.setBounds(0, 544, 169, 49);
		
		panelButtons.add(btnAddRefNum);
		btnAddRefNum.setFontSize(14);
		btnChangeLast4.setBounds(179, 544, 169, 49);
		
		panelButtons.add(btnChangeLast4);
		btnChangeLast4.setFontSize(14);
		btnTransactionDelete.setBounds(179, 404, 169, 49);
		
		panelButtons.add(btnTransactionDelete);
		btnTransactionDelete.setFontSize(14);
		
		btnChangeItemSku.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeItemSku();
			}
		});
		btnChangeItemSku.setFontSize(14);
		btnChangeItemSku.setBounds(0, 191, 169, 49);
		
		panelButtons.add(btnChangeItemSku);
		btnViewInBatch.setFontSize(14);
		
		btnViewInBatch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewInBatch();
			}
		});
		btnViewInBatch.setBounds(179, 484, 169, 49);
		panelButtons.add(btnViewInBatch);
		
		// Despite its name, this button opens the commission viewer.
		HBButton btnViewRewards_1 = new HBButton("View<br>Commissions");
		btnViewRewards_1.setFontSize(14);
		
		btnViewRewards_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewCommissions();
			}
		});
		btnViewRewards_1.setBounds(0, 251, 169, 49);
		panelButtons.add(btnViewRewards_1);
		
		// Despite its name, this button sends the receipt by email.
		HBButton btnPrintReceipt_1 = new HBButton("Email<br>Receipt");
		
		btnPrintReceipt_1.setFontSize(14);
		
		btnPrintReceipt_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emailReceipt();
			}
		});
		btnPrintReceipt_1.setBounds(0, 131, 169, 49);
		
		panelButtons.add(btnPrintReceipt_1);
		btnPrintPackingList = new HBButton("Print<br>Packing List");
		btnPrintPackingList.setFontSize(14);
		btnPrintPackingList.setBounds(179, 191, 169, 49);
		panelButtons.add(btnPrintPackingList);
		
		btnPrintPackingList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				packingListPrint();
			}
		});
		
		btnTransactionDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				deleteTransaction();
			}
		});
		
		btnAddRefNum.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addRefNum();
			}
		});
		// The reference-number and last-four buttons start hidden; the payment-table selection
		// handler decides whether to show them for the selected payment.
		btnAddRefNum.setVisible(false);
		btnChangeLast4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				changeLast4();
			}
		});
		btnChangeLast4.setVisible(false);
		btnChangePaymentType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				changePaymentType();
			}
		});
		btnViewReturns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewReturns();
			}
		});
		btnVoid.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				voidTransaction();
			}
		});
		btnChangeSalesEmployee.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				changeSalesPerson();
			}
		});
		btnPrintReceipt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reprintReceipt(false);
			}
		});
		btnOk.setBounds(1356, 720, 351, 49);
		contentPanel.add(btnOk);
		scrollPane.setBounds(31, 194, 1321, 385);
		contentPanel.add(scrollPane);
		lblDate.setVerticalAlignment(SwingConstants.TOP);
		lblDate.setBounds(89, 20, 186, 16);
		contentPanel.add(lblDate);
		lblTransactionId.setVerticalAlignment(SwingConstants.TOP);
		lblTransactionId.setBounds(89, 43, 186, 18);
		contentPanel.add(lblTransactionId);
		lblAccount.setVerticalAlignment(SwingConstants.TOP);
		lblAccount.setBounds(414, 43, 256, 18);
		contentPanel.add(lblAccount);
		lblEmployee.setVerticalAlignment(SwingConstants.TOP);
		lblEmployee.setBounds(414, 20, 256, 18);
		contentPanel.add(lblEmployee);
		
		HBLabel lblItems = new HBLabel("Items");
		lblItems.setBounds(21, 167, 56, 16);
		contentPanel.add(lblItems);
		scrollPane_1.setBounds(21, 600, 1321, 169);
		contentPanel.add(scrollPane_1);
		
		HBLabel lblPayment = new HBLabel("Payments");
		lblPayment.setBounds(21, 583, 140, 16);
		contentPanel.add(lblPayment);
		
		HBLabel lblTransactionId_1 = new HBLabel("Trans ID:");
		lblTransactionId_1.setVerticalAlignment(SwingConstants.TOP);
		lblTransactionId_1.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTransactionId_1.setBounds(18, 43, 61, 18);
		contentPanel.add(lblTransactionId_1);
		
		HBLabel lblDate_1 = new HBLabel("Date:");
		lblDate_1.setVerticalAlignment(SwingConstants.TOP);
		lblDate_1.setHorizontalAlignment(SwingConstants.TRAILING);
		lblDate_1.setBounds(18, 20, 61, 16);
		contentPanel.add(lblDate_1);
		
		HBLabel lblEmployee_1 = new HBLabel("Employee:");
		lblEmployee_1.setVerticalAlignment(SwingConstants.TOP);
		lblEmployee_1.setHorizontalAlignment(SwingConstants.TRAILING);
		lblEmployee_1.setBounds(331, 20, 71, 18);
		contentPanel.add(lblEmployee_1);
		
		HBLabel lblAccount_1 = new HBLabel("Account:");
		lblAccount_1.setVerticalAlignment(SwingConstants.TOP);
		lblAccount_1.setHorizontalAlignment(SwingConstants.TRAILING);
		lblAccount_1.setBounds(331, 43, 71, 18);
		contentPanel.add(lblAccount_1);
		
		
		lblTax.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTax.setBounds(1271, 106, 71, 16);
		contentPanel.add(lblTax);
		
		lblSubtotal.setHorizontalAlignment(SwingConstants.TRAILING);
		lblSubtotal.setBounds(1271, 85, 71, 16);
		contentPanel.add(lblSubtotal);
		
		lblTips.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTips.setBounds(1271, 168, 71, 16);
		contentPanel.add(lblTips);
		
		HBLabel lblTax_1 = new HBLabel("Sales Tax:");
		lblTax_1.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTax_1.setBounds(1213, 106, 68, 16);
		contentPanel.add(lblTax_1);
		
		HBLabel lblSubtotalLabel = new HBLabel("Subtotal:");
		lblSubtotalLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lblSubtotalLabel.setBounds(1213, 85, 68, 16);
		contentPanel.add(lblSubtotalLabel);
		
		HBLabel lblTips_1 = new HBLabel("Tips:");
		lblTips_1.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTips_1.setBounds(1213, 168, 68, 16);
		contentPanel.add(lblTips_1);
		
		HBLabel lblDiscount2 = new HBLabel("Discount:");
		lblDiscount2.setHorizontalAlignment(SwingConstants.TRAILING);
		lblDiscount2.setBounds(1213, 64, 68, 16);
		contentPanel.add(lblDiscount2);
		
		lblDiscount.setHorizontalAlignment(SwingConstants.TRAILING);
		lblDiscount.setBounds(1271, 64, 71, 16);
		contentPanel.add(lblDiscount);
		
		HBLabel lblStatusLabel = new HBLabel("Status: ");
		lblStatusLabel.setVerticalAlignment(SwingConstants.TOP);
		lblStatusLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lblStatusLabel.setBounds(21, 64, 61, 18);
		contentPanel.add(lblStatusLabel);
		lblStatus.setVerticalAlignment(SwingConstants.TOP);
		lblStatus.setBounds(92, 64, 264, 18);
		contentPanel.add(lblStatus);
		
		// Shown by loadTrans only when the transaction is a TransactionVoided, holding its void
		// date, employee and reason.
		panelVoidDetails = new HBPanel("Void Details", true);
		panelVoidDetails.setBounds(21, 90, 649, 73);
		contentPanel.add(panelVoidDetails);
		panelVoidDetails.setLayout(null);
		
		HBLabel label = new HBLabel("Date:");
		label.setHorizontalAlignment(SwingConstants.TRAILING);
		label.setBounds(10, 25, 61, 16);
		panelVoidDetails.add(label);
		lblVoidDate.setBounds(81, 25, 148, 16);
		
		panelVoidDetails.add(lblVoidDate);
		
		HBLabel lblEmployeeId = new HBLabel("Emp ID: ");
		lblEmployeeId.setHorizontalAlignment(SwingConstants.TRAILING);
		lblEmployeeId.setBounds(10, 42, 61, 16);
		panelVoidDetails.add(lblEmployeeId);
		lblVoidEmployee.setBounds(81, 42, 186, 16);
		
		panelVoidDetails.add(lblVoidEmployee);
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(297, 25, 342, 37);
		panelVoidDetails.add(scrollPane_2);
		txtVoidReason.setBackground(SystemColor.control);
		txtVoidReason.setEditable(false);
		txtVoidReason.setWrapStyleWord(true);
		scrollPane_2.setViewportView(txtVoidReason);
		lblReason.setBounds(233, 25, 61, 16);
		panelVoidDetails.add(lblReason);
		lblReason.setHorizontalAlignment(SwingConstants.TRAILING);
		
		panelButtonsRefundMode.setLayout(null);
		panelButtonsRefundMode.setBounds(1332, 187, 193, 317);
		contentPanel.add(panelButtonsRefundMode);
		
		// Refund mode's only action: collects the selected line items and closes the dialog.
		HBButton btnaddselectedtoRefund = new HBButton("Add<br>Selected<br>To Refund");
		btnaddselectedtoRefund.setFontSize(14);
		btnaddselectedtoRefund.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setSelectedItems();
			}
		});
		btnaddselectedtoRefund.setBounds(24, 0, 169, 85);
		panelButtonsRefundMode.add(btnaddselectedtoRefund);
		
		btnEditTaxExemptInformation.setFontSize(14);
		btnEditTaxExemptInformation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				taxExemptInformationEdit();
			}
		});
		btnEditTaxExemptInformation.setBounds(1356, 45, 169, 49);
		contentPanel.add(btnEditTaxExemptInformation);
		
		lblTaxExempt.setHorizontalAlignment(SwingConstants.CENTER);
		lblTaxExempt.setBounds(1356, 26, 169, 16);
		contentPanel.add(lblTaxExempt);
		
		HBLabel lblTaxExempt_1 = new HBLabel("Tax Exempt");
		lblTaxExempt_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblTaxExempt_1.setBounds(1356, 11, 169, 16);
		contentPanel.add(lblTaxExempt_1);
		
		
		btnSetAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountSet();
			}
		});
		btnSetAccount.setFontSize(12);
		btnSetAccount.setBounds(414, 64, 253, 23);
		contentPanel.add(btnSetAccount);
		
		
		btnViewAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountView();
			}
		});
		btnViewAccount.setFontSize(12);
		// View, Change and Clear share the row at y 64; adjustAccountButtons shrinks and moves
		// Change between View (x 414 to 495) and Clear (x 591 to 667) when an account is set, or
		// widens it over all three when none is.
		btnViewAccount.setBounds(414, 64, 81, 23);
		contentPanel.add(btnViewAccount);
		
		
		btnRemoveAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountRemove();
			}
		});
		btnRemoveAccount.setFontSize(12);
		btnRemoveAccount.setBounds(591, 64, 76, 23);
		contentPanel.add(btnRemoveAccount);
		
		HBLabel label_1 = new HBLabel("Total:");
		label_1.setHorizontalAlignment(SwingConstants.TRAILING);
		label_1.setBounds(1213, 148, 68, 16);
		contentPanel.add(label_1);
		
		lblRoundUpAmount.setHorizontalAlignment(SwingConstants.TRAILING);
		lblRoundUpAmount.setBounds(1271, 127, 71, 16);
		contentPanel.add(lblRoundUpAmount);
		
		lblTotal.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTotal.setBounds(1271, 148, 71, 16);
		contentPanel.add(lblTotal);
		
		HBLabel lblRoundUpLabel = new HBLabel("Round Up:");
		lblRoundUpLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lblRoundUpLabel.setBounds(1213, 127, 68, 16);
		contentPanel.add(lblRoundUpLabel);
		// The label defaults to "Round Up" and is replaced by the configured name when the
		// property exists; a missing property only prints a message.
		String transactionAdjustmentReceiptName = "Round Up";
		try {
			transactionAdjustmentReceiptName = SMoKEProperties.getProperty("transaction_adjustment_receipt_name").getValue();
		} catch (ExceptionPropertyMissing e) {
			System.err.println(e.getMessage());
		}
		lblRoundUpLabel.setText(true,true, transactionAdjustmentReceiptName+":");
		
		btnSendSMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendSMS();
			}
		});
		btnSendSMS.setFontSize(12);
		btnSendSMS.setBounds(366, 64, 36, 23);
		contentPanel.add(btnSendSMS);
		
		btnTag.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tag();
			}
		});
		btnTag.setFontSize(12);
		btnTag.setBounds(366, 97, 36, 23);
		contentPanel.add(btnTag);
		
		
		lblCost.setHorizontalAlignment(SwingConstants.TRAILING);
		
		lblCost.setBounds(1593, 24, 105, 16);
		contentPanel.add(lblCost);
		lblProfit.setHorizontalAlignment(SwingConstants.TRAILING);
		lblProfit.setBounds(1593, 45, 105, 16);
		contentPanel.add(lblProfit);
		lblProfitLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		
		lblProfitLabel.setBounds(1534, 45, 58, 16);
		contentPanel.add(lblProfitLabel);
		lblCostLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		
		lblCostLabel.setBounds(1536, 24, 56, 16);
		contentPanel.add(lblCostLabel);
		
		HBLabel lblDiscount2_1 = new HBLabel("Total Retail:");
		lblDiscount2_1.setHorizontalAlignment(SwingConstants.TRAILING);
		lblDiscount2_1.setBounds(1208, 43, 72, 16);
		contentPanel.add(lblDiscount2_1);
		
		lblRetail.setText("$0.00");
		lblRetail.setHorizontalAlignment(SwingConstants.TRAILING);
		lblRetail.setBounds(1271, 43, 71, 16);
		contentPanel.add(lblRetail);
		
		// Toggling the checkbox rebuilds the item table with or without commission columns.
		cbShowCommission.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCommissions();
			}
		});
		cbShowCommission.setBounds(1554, 63, 147, 23);
		contentPanel.add(cbShowCommission);
		
		// The notes panel receives this dialog as its callback so edits are saved through
		// saveText.
		panelNotes2 = new PanelNotes(this, user, "Transaction Notes");
		panelNotes2.setLayout(null);
		panelNotes2.setBounds(680, 11, 523, 152);
		contentPanel.add(panelNotes2);
	}
	
	/**
	 * Adds tags to the customer account linked to the transaction, not to the transaction itself;
	 * tags the account already has are passed to the selector.
	 */
	protected void tag() {
		HBAccount a = db.accountGetById(trans.getAccountIdInteger());
		if(a!=null){
			DialogTagSelector d = new DialogTagSelector(user, true, 1, a.getTags());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			List<Tag> tags = d.getTags();
			if(tags!=null){
				// Inserts or updates one TagLink per chosen tag; a null list from the selector,
				// such as on cancel, writes nothing.
				for(Tag t : tags){
					TagLink tl = new TagLink(null, a.getId(), t.getId(), t.getTag());
					tl.updateOrInsert(SmokeUtils.getDB());
				}
			}
		}else{
			// Shown both when the transaction has no account and when the lookup finds none.
			JOptionPane.showConfirmDialog(this, "Could not find the account with this transaction. Contact Support. Error-AC168-B");
		}
	}
	
	protected void emailReceipt() {
		SmokeUtils.emailTransaction(user,trans);
	}
	
	/**
	 * If the commission dialog recalculated, its transaction replaces ours and the whole view is
	 * reloaded so the new figures show; the flag lets the caller know too.
	 */
	protected void viewCommissions() {
		DialogTransactionCommissionViewer d = new DialogTransactionCommissionViewer(user, trans);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if(d.commissionRecalculated()){
			trans = d.getTransaction();
			loadTrans();
			commissionRecalculated = true;
		}
	}
	
	/**
	 * Picks the item metadata by checkbox state, rebuilds the table's columns and re-adds every
	 * line item of the current transaction.
	 */
	protected void showCommissions(){
		int mdi = TransactionItem.MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE;
		if(cbShowCommission.isSelected()){
			mdi = TransactionItem.MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE_AND_COMMISSION;
		}
		tableItems.rebuild(TransactionItem.getMetaData(user, this, mdi));
		for(TransactionItem ti : trans.getItems()){
			ti.getDateTime();
			tableItems.addRow(ti);
		}
	}
	
	/**
	 * With no payment selected, gathers the processor keys of every card payment and opens them
	 * together; with one selected, opens only that payment.
	 */
	protected void viewInBatch() {
		ArrayList<String> keys = new ArrayList<String>();
		Integer creditCardAccountId=null;
		HBObject hbo = tablePayments.getSelectedObject();
		if(hbo == null){
			for(HBObject row : tablePayments.getObjects()){
				if(row instanceof PaymentCreditRetail){
					PaymentCreditRetail pcd = (PaymentCreditRetail) row;
					if(pcd.getTranKey()!=null){
						keys.add(pcd.getTranKey());
					}
					// Each card payment overwrites this, so the processor view uses the account id
					// of the last card payment in table order, and null when there are none.
					creditCardAccountId = pcd.getCreditCardAccountId();
				}
			}
			Processor.viewTransactionsWithProcessor(creditCardAccountId, keys);
		}else{
			// A selected payment without a processor key only gets a message telling the user to
			// search the gateway by hand; the wording depends on the card-present account type.
			Payment p = (Payment) hbo;
			if(p instanceof PaymentCreditRetail){
				PaymentCreditRetail pcd = (PaymentCreditRetail) p;
				if(pcd.getTranKey()!=null){
					keys.add(pcd.getTranKey());
					creditCardAccountId = pcd.getCreditCardAccountId();
					Processor.viewTransactionsWithProcessor(creditCardAccountId, keys);
				}else if(Processor.getCardPresentAccount().isPaya()){
					JOptionPane.showMessageDialog(this, "<html>Transaction does not have a Paya Transaction Id associated with it.<br><br>feel free to login https://merchant-portal.example yourself and search for<br>the transaction using the last four of the number or account name.");
				}else{
					JOptionPane.showMessageDialog(this, "<html>Transaction does not have a USAePay Tran Key associated with it.<br><br>feel free to login www.secure.usaepay.com yourself and search for<br>the transaction using the last four of the number or account name.");
				}
			}else{
				JOptionPane.showMessageDialog(this, "Can only view credit card payments online.");
			}
		}
	}
	
	/**
	 * Builds a purchase message from the transaction and opens an SMS dialog with the linked
	 * account, but only when that account has opted in.
	 */
	protected void sendSMS(){
		HBAccount a = db.accountGetById(trans.getAccountIdInteger());
		if(a!=null){
			if(!a.isOptedIn()){
				JOptionPane.showMessageDialog(this, a.getFirstName() + " is not OPTED IN yet!");
			}else{
				SMSCampaignMessagePurchase smsPurchase = new SMSCampaignMessagePurchase(user, a, trans);
				DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(user, a, smsPurchase.getMessage());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}else{
			JOptionPane.showConfirmDialog(this, "Could not find the account with this transaction. Contact Support. Error-AC168");
		}
	}
	
	/**
	 * Edits the stored last four digits of a selected card payment, but only when the payment has
	 * neither a reference number nor a processor key, meaning it was entered by hand.
	 */
	protected void changeLast4() {
		HBObject hbo = tablePayments.getSelectedObject();
		if(hbo!=null){
			Payment p = (Payment) hbo;
			if(p instanceof PaymentCreditRetail){
				PaymentCreditRetail pcd = (PaymentCreditRetail) p;
				if(pcd.getRefNum().longValue()==0 && pcd.getTranKey()==null){
					// Asks SystemAccess for an authorising user with this code; a null result
					// means no authorisation and ends with "Access Denied.".
					HBUser u = SystemAccess.getUser(12);
					if(u!=null){
						DialogIntegerInput d = new DialogIntegerInput(user, "What are the last four of this credit card?", 4, 0, 9999, null);
						d.setLocationRelativeTo(this);
						d.setVisible(true);
						// Input is limited to 0 through 9999 and returned as a four-character
						// string; a null result, such as on cancel, changes nothing.
						String last4 = d.getNumberAsStringOfSpecifiedLengthPaddedWithZeros(4);
						if(last4!=null){
							int fb = JOptionPane.showConfirmDialog(this, "<html>You inputted '"+last4+"'.<br><br>Is this correct?</html>", "Correct?", JOptionPane.YES_NO_OPTION);
							if(fb==JOptionPane.YES_OPTION){
								pcd = db.updateLast4(pcd, last4);
								// The table row is refreshed only if the returned payment actually
								// carries the new digits, so a failed update leaves the old value
								// on screen.
								if(pcd.getCreditCardLastFour().equals(last4)){
									tablePayments.updateSelectedRow(pcd);
								}
							}
						}
					}else{
						JOptionPane.showMessageDialog(this, "Access Denied.");
					}
				}
			}
		}
	}
	
	/**
	 * Replaces the item and sku of the selected line item: pick an item, pick its default or
	 * another sku, pick how many skus, confirm if the total unit count changes, then save the row.
	 */
	protected void changeItemSku(){
		TransactionItem ti = tableItems.getSelectedItem();
		if(ti!=null){
			DialogFindItem d = new DialogFindItem(user, 1, null, 1);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			HBItem item = d.getItem();
			if(item!=null){
				// Offers the item's default transaction sku first; the dialog below can swap it
				// for another or cancel.
				ItemSku is = item.getTransactionSku(true);
				String message =  "<html>Default Item Sku to use in a transaction: <br>Items/Sku: "+is.getItemsPerSku()+"<br>Retail: "+Constants.CURRENCY.format(is.getRetail())+"<br><br>Do you want to use this one or select a different Item Sku for this item?";
				String[] buttons = new String[3];
				buttons[0] = "Use Default Item Sku";
				buttons[1] = "Choose an Item Sku";
				buttons[2] = "Cancel";
				// Button index 0 keeps the default, 1 opens the sku selector and 2 cancels;
				// closing the window returns JOptionPane.CLOSED_OPTION (-1), which also keeps the
				// default sku and continues.
				int rc = JOptionPane.showOptionDialog(this, message, "Use default?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
				if(rc==1){
					DialogItemSkuSelector d2 = new DialogItemSkuSelector(user,item);
					d2.setLocationRelativeTo(this);
					d2.setVisible(true);
					is = d2.getSelectedItemSku();
				}else if(rc==2){
					is = null;
				}
				if(is!=null){
					int origQuantity = ti.getQuantity();
					// The prompt starts from the line's current sku count.
					DialogIntegerInput d3 = new DialogIntegerInput(user, "How many of this Item Sku?", 1, null, ti.getItemSkuQuantity());
					d3.setLocationRelativeTo(this);
					d3.setVisible(true);
					Integer i = d3.getInputtedInteger();
					if(i!=null){
						// Total units are skus times units per sku; for example 3 skus of 12 gives
						// 36, and if the line held 24 units the confirmation below is shown.
						int newQuantity = i*is.getItemsPerSku();
						// Starts at 0, the value of JOptionPane.YES_OPTION, so when the unit total
						// is unchanged the change is saved without asking.
						int process=0;;
						if(newQuantity!=origQuantity){
							String m = "<html>Original Line Item"
									+ "<br>Items/Sku: "+ti.getItemSkuItemsPerSku()
									+ "<br>Quantity of Item Skus: "+ti.getItemSkuQuantity()
									+ "<br>Total Items: "+ti.getQuantity()
									+ "<br><br>New Line Item"
									+ "<br>Items/Sku: "+is.getItemsPerSku()
									+ "<br>Quantity of Item Skus: "+i
									+ "<br>Total Items: "+newQuantity
									+ "<br><br>Are you sure this is correct?";
							process = JOptionPane.showConfirmDialog(this, m, "Are you sure?", JOptionPane.YES_NO_OPTION);
						}
						if(process == JOptionPane.YES_OPTION){
							ti.setItemSku(is);
							try {
								ti.setItemSkuQuantity(i, false);
								ti.setItemName(item.getNameShort());
								ti.setBrandId(item.getBrandId());
								// A status of 1 selects the second line-item table, the same
								// status voidTransaction sets; changeSalesPerson and
								// deleteTransaction pick their table the same way.
								int tableIndex = 0;
								if(trans.getStatus()==1){
									tableIndex = 1;
								}
								db.transactionLineItemUpdate(ti, tableIndex);
								tableItems.updateSelectedRow(ti);
							} catch (ExceptionCannotIncreaseQuantity e) {
								e.printStackTrace();
								JOptionPane.showMessageDialog(this, e.getMessage());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Opens the account viewer for the linked account, or just reports that none is linked.
	 */
	protected void accountView(){
		if(trans.getAccountIdInteger()==null){
			JOptionPane.showMessageDialog(this, "No account associated with this transaction.");
		}else{
			HBAccount a = db.accountGetById(trans.getAccountIdInteger());
			MiscFunctions.accountFinderView(user, a);
		}
	}
	
	/**
	 * Confirmation is asked only when replacing an existing account; with no account, fb stays YES
	 * and the finder opens directly.
	 */
	protected void accountSet(){
		int fb = JOptionPane.YES_OPTION;
		if(trans.getAccountIdInteger()!=null){
			fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to change this account?", "Are you sure?", JOptionPane.YES_NO_OPTION);
		}
		if(fb==JOptionPane.YES_OPTION){
			HBAccount a = MiscFunctions.accountFinderSelect(user);
			if(a!=null){
				trans.setAccount(a);
				accountChanged = true;
				// Writes the new account id straight into the transaction row; cancelling the
				// finder returns null and changes nothing.
				db.executeUpdateOrDelete("update transaction set accountid = "+a.getId()+" where id = "+trans.getTransactionId());
				lblAccount.setText(a.getDisplayString(true));
				adjustAccountButtons();
			}
		}
	}
	
	/**
	 * Clears the account link in the database and in memory, then collapses the account buttons
	 * back to "Set Account".
	 */
	protected void accountRemove(){
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this account?", "Are you sure?", JOptionPane.YES_NO_OPTION);
		if(fb==JOptionPane.YES_OPTION){
			db.executeUpdateOrDelete("update transaction set accountid = null where id = "+trans.getTransactionId());
			lblAccount.setText("");
			accountChanged = true;
			trans.setAccount(null);
			adjustAccountButtons();
		}
	}
	
	/**
	 * Loads the current tax-exempt details (possibly none), lets the dialog edit or clear them,
	 * and keeps the label, the transaction and the database in step.
	 */
	protected void taxExemptInformationEdit() {
		TaxExemptTransactionDetails tetd = db.taxExemptTransactionDetailsGetForId(trans.getTaxExemptId());
		DialogTaxExemptOrganizationForTransaction d = new DialogTaxExemptOrganizationForTransaction(user, tetd, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Clearing deletes the old details record if any and nulls the id on the transaction row.
		if(d.wasCleared()){
			lblTaxExempt.setText("None Currently Set");
			lblTaxExempt.setForeground(Color.BLACK);
			if(tetd!=null){
				tetd.delete(db);
			}
			trans.setTaxExemptId(null);
			db.updateTransactionSetTaxExemptId(trans.getTransactionId(),null);
		}else{
			// An edit is stored as a new record: the old one is deleted, the new one inserted, and
			// its id written to the transaction; a null result with no clear changes nothing.
			TaxExemptTransactionDetails tetdNew = d.getTaxExemptTransactionDetails();
			if(tetdNew!=null){
				lblTaxExempt.setText(tetdNew.toString());
				lblTaxExempt.setForeground(Color.RED);
				if(tetd!=null){
					tetd.delete(db);
				}
				Integer newId = tetdNew.updateOrInsert(db).getId();
				trans.setTaxExemptId(newId);
				db.updateTransactionSetTaxExemptId(trans.getTransactionId(),newId);
			}
		}
	}
	
	/**
	 * Changes a selected payment to another method of the same amount; card payments must also be
	 * voided at the processor, other types only need one confirmation.
	 */
	protected void changePaymentType() {
		HBObject hbo = tablePayments.getSelectedObject();
		if(hbo!=null){
			Payment p = (Payment) hbo;
			boolean success = false;
			if(p instanceof PaymentCreditRetail){
				PaymentCreditRetail pcd = (PaymentCreditRetail) p;
				int creditCardAccountId = pcd.getCreditCardAccountId();
				// Without a processor reference id, the processor cannot be queried, so the change
				// is refused until one is added.
				if(pcd.getReferenceId()==null){
					JOptionPane.showMessageDialog(this, "Must add the Transaction ID from " + Processor.getCardPresentAccount().getGatewayName() + "prior to being able to change this payment.");
				}else
				if(!Processor.isConnected(creditCardAccountId, false)){
					JOptionPane.showMessageDialog(this, "This terminal is not setup for Credit Card Processing.");
				}else{
					// A null lookup result copies the reference id to the clipboard so it can be
					// pasted into a search elsewhere.
					CCPCreditCardTransactionObject ccto = Processor.getTransaction(creditCardAccountId, pcd.getReferenceId());
					if(ccto == null){
						Utils.putStringOnClipboard(pcd.getReferenceId());
						Utils.showMessageError("Transaction could not be found!<br><br>Transaction Reference Id: "+pcd.getReferenceId()+"<br>Credit Card Account: "+Processor.getCreditCardAccounts().get(creditCardAccountId).getName()+"<br><br>Transaction Reference Id was copied to your clipboard.");
					}else if(ccto.getStatusCode().equals("S")){
						JOptionPane.showMessageDialog(this, "This credit card transaction was already settled. It cannot be changed.\n\nPlease complete a refund to return the money to their card.");
					}else if( Utils.getUserResponseYesTrueOrNoFalse(this, "Void?", "Credit card payment will be voided.\n\nAre you sure you want to void the charge of "+Constants.CURRENCY.format(pcd.getAmount())+" on the card ending in "+pcd.getCreditCardLastFour()+"?") &&
							  Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?","Are you sure?<br><br>This cannot be undone.")		) {
						// Both confirmations must be answered yes; the database swap runs first
						// and the processor void second, so a failed void leaves the new payment
						// recorded while the card stays charged, as the message says.
						success = changePayment(p);
						if(success){
							try{
								boolean voidSuccess = Processor.voidTransaction(creditCardAccountId, pcd.getTranKey());
								if(!voidSuccess){
									throw new ExceptionSmokeBasic("Transaction Void Failed! ERR-VOID-3251");
								}else{
									JOptionPane.showMessageDialog(this, "Transaction was successfully voided.");
								}
							}catch(ExceptionSmokeBasic e){
								JOptionPane.showMessageDialog(this, e.getMessage() +"\n\nThis should not have happened!\n\nContact Support!\n\nPayment was updated in the database with the new form,\nbut the void failed on the backend.\n\nThis means they will still be charged.");
							}
							// Reloads the transaction from the database so the payment list
							// matches the new rows; when every payment is now complimentary, tax
							// is recalculated and saved before redisplay.
							trans = SmokeUtils.getTransactionById(trans.getTransactionId());
							if(trans.allPaymentsAreComps()){
								trans = Transaction.recalculateTaxAndSave(trans);
							}
							loadTrans();
						}
					}
				}
			}else{
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to change this payment type?", "Change Payment?", JOptionPane.YES_NO_OPTION);
				if(fb==JOptionPane.YES_OPTION){
					success = changePayment(p);
					if(success){
						trans = SmokeUtils.getTransactionById(trans.getTransactionId());
						if(trans.allPaymentsAreComps()){
							trans = Transaction.recalculateTaxAndSave(trans);
						}
						loadTrans();
					}
				}
			}
		}else{
			JOptionPane.showMessageDialog(this, "Select a payment to change.");
		}
	}

	/**
	 * Opens the add-payment dialog for the old amount and, if the new payment matches it exactly,
	 * replaces the old payment row, logs the change to the transaction's trace and writes the
	 * type-specific detail rows; returns true only after all of that.
	 */
	private boolean changePayment(Payment p) {
		boolean success = false;
		// The existing trace id, or null, is passed to the payment dialog and to the log so the
		// change is recorded against the same trace.
		Trace trace = db.getTraceForTransaction(trans.getTransactionId());
		Integer traceId = null;
		if(trace!=null){
			traceId = trace.getId();
		}
		DialogAddPayment d = new DialogAddPayment(null, null, user, db.accountGetById(trans.getAccountIdInteger()), p.getAmount(), false, null, null, null, traceId);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Payment newPayment = d.getPayment();
		if(newPayment!=null){
			// Amounts are compared as exact doubles, so the new payment must carry precisely the
			// same value; for example 19.99 against 20.00 is refused.
			if(newPayment.getAmount()!=p.getAmount()){
				JOptionPane.showMessageDialog(this, "Your new payment must be for the exact same amount.\n\nYou can only change the method of payment.");
			}else{
				// The old payment row is deleted before the new one is inserted, and the new
				// payment is tied to this transaction id before saving.
				db.deleteTransactionPayment(p.getId());
				newPayment.setTransactionId(trans.getTransactionId());
				newPayment.updateOrInsert(db);
				String details = newPayment.toString();
				if(newPayment instanceof PaymentComplimentary){
					PaymentComplimentary pc = (PaymentComplimentary)newPayment;
					details+=pc.getNotes();
				}
				// Logs the old and new methods with the amount; the returned id replaces traceId
				// in case a new trace was started.
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_CHANGING_TRANSACTION_PAYMENT, user.getId(), "Changing "+p.toString()+" to "+newPayment.toString()+" - "+Constants.CURRENCY.format(newPayment.getAmount()), trans.getTotal(), details);
				if(newPayment instanceof PaymentComplimentary){
					PaymentComplimentary comp = (PaymentComplimentary) newPayment;
					// A complimentary payment also records its approving user and notes, and that
					// amount is taken off that user's comp allowance.
					db.insertPaymentComp(newPayment.getId(), comp.getUserId(), comp.getNotes(), newPayment.getPaymentType());
					db.decreaseComp(newPayment.getAmount(), comp.getUserId());
				}else if(newPayment instanceof PaymentCredit){
					PaymentCredit pcd = (PaymentCredit) newPayment;
					// Card payments default to the card-present account and switch to
					// card-not-present for CNP payments; the processor is then told which
					// transaction owns the charge, and failure there only shows a message.
					int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
					if(pcd instanceof PaymentCreditCNP){
						creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
					}
					db.insertPaymentCreditDebit(pcd);
					try {
						Processor.setTransactionId(creditCardAccountId, pcd.getTranKey(), trans.getId());
					} catch (ExceptionSmokeBasic e) {
						JOptionPane.showMessageDialog(this, e.getMessage());
					}
				}else if(newPayment instanceof PaymentAccountCredit){
					PaymentAccountCredit pa = (PaymentAccountCredit) newPayment;
					db.insertPaymentAccount(newPayment.getId(), pa.getAccountId());
				}else if(newPayment instanceof PaymentGiftCertificate){
					PaymentGiftCertificate pgc = (PaymentGiftCertificate) newPayment;
					db.insertPaymentGiftCertificate(newPayment.getId(), pgc.getGiftCardId());
				}else if(newPayment instanceof PaymentOther){
					PaymentOther pp = (PaymentOther) newPayment;
					db.insertPaymentOther(newPayment.getId(), pp);
				}
				JOptionPane.showMessageDialog(this, "Payment changed!");
				transactionPaymentsChanged = true;
				success = true;
				// Uses whatever drawer parameters the payment dialog produced.
				SmokeUtils.openDrawer(d.getOpenDrawerParams());
			}
		}else{
			JOptionPane.showMessageDialog(this, "No payment change was made.");
		}
		return success;
	}

	/**
	 * Attaches processor details to a hand-entered card payment: asks for the gateway key, looks
	 * it up, and stores batch key, key, auth code and reference number only when amount and last
	 * four both match.
	 */
	protected void addRefNum(){
		HBObject hbo = tablePayments.getSelectedObject();
		if(hbo!=null){
			Payment p = (Payment) hbo;
			if(p instanceof PaymentCreditRetail){
				int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
				if(p instanceof PaymentCreditCNP){
					creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
				}
				if(!Processor.isConnected(creditCardAccountId, false)){
					JOptionPane.showMessageDialog(this, "This terminal is not setup for Credit Card Processing.");
				}else{
					// A cancelled input returns null and ends the action.
					String tranKey = JOptionPane.showInputDialog("What is the Transaction ID/Key from " + Processor.getCardPresentAccount().getGatewayName() + "?");
					if(tranKey!=null){
						try{
							CCPCreditCardTransactionObject ccto = Processor.getTransaction(creditCardAccountId, tranKey);
							if(null == ccto){
								JOptionPane.showMessageDialog(this, "Could not find a transaction on " + Processor.getCardPresentAccount().getGatewayName() + " with this Transaction ID!\n\n"+Processor.getCardPresentAccount().getGatewayName()+" Transaction Key: "+tranKey);
							}else{
								PaymentCreditRetail pcd = (PaymentCreditRetail) p;
								// Both the amount and the last four must match exactly; otherwise
								// both sides are shown, including tips, so the user can compare
								// them.
								if(ccto.getAmount() == pcd.getAmount() &&
								   ccto.getLastFour().equals(pcd.getCreditCardLastFour())
								   ){
									pcd = db.updateCreditCardProcessorDetails(creditCardAccountId,pcd, trans.getTransactionId(), ccto.getBatchKey(), ccto.getTranKey(), ccto.getAuthCode(), ccto.getRefNum());
									// The row is refreshed only if the stored payment now has a
									// key or a positive reference number, meaning the update took
									// effect.
									if(pcd.getTranKey()!=null || (pcd.getRefNum()!=null	?	pcd.getRefNum()>0:false)){
										tablePayments.updateSelectedRow(pcd);
									}
								}else{
									JOptionPane.showMessageDialog(this, "Transactions do not appear to match.\n\n" + Processor.getCardPresentAccount().getGatewayName() + ": "+tranKey+" | Amount: "+Constants.CURRENCY.format(ccto.getAmount())+" | Tip: "+Constants.CURRENCY.format(ccto.getTip())+" | Last Four: "+ccto.getLastFour()
											+"\n"+SMoKEMetaData.getSystemName()+" ID: "+trans.getTransactionId()+" | Amount: "+Constants.CURRENCY.format(pcd.getAmount())+" | Tip: "+Constants.CURRENCY.format(pcd.getTipAmount())+" | Last Four: "+pcd.getCreditCardLastFour());
								}
							}
						}catch(NumberFormatException ex){
							// Reached when the lookup rejects the entered key as a number.
							JOptionPane.showMessageDialog(this, "Must enter a valid number.");
						}
					}
				}
			}
		}
	}

	/**
	 * Only reports returnCount as computed by the last loadTrans.
	 */
	protected void viewReturns(){
		JOptionPane.showMessageDialog(this, "<html>"+returnCount + " items on this transaction have been returned.<br><br>Functionality to view the returns is not available yet.<br><br>Thanks, " + SMoKEMetaData.getSystemName() + "</html>");
	}
	
	/**
	 * Refund mode: appends every selected line item, in selection order, to itemsSelected and
	 * closes; selecting nothing closes with an empty list.
	 */
	protected void setSelectedItems(){
		int[] rows = tableItems.getSelectedRows();
		for(int r : rows){
			TransactionItem ti = (TransactionItem) tableItems.getObject(r);
			itemsSelected.add(ti);
		}
		// Calls the superclass close directly, bypassing any close override in this class.
		super.close();
	}
	
	/**
	 * Shows the trace for this transaction, or a message when none exists.
	 */
	protected void viewTrace(){
		Trace trace = db.getTraceForTransaction(trans.getTransactionId());
		if(trace!=null){
			DialogViewTraceDetails d = new DialogViewTraceDetails(user, trace);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}else{
			JOptionPane.showMessageDialog(this, "No trace information is available.");
		}
	}
	
	protected void viewRewards(){
		DialogRewardsViewer d = new DialogRewardsViewer(user,trans.getTransactionId());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Voiding needs a yes, an authorising user, reference ids on every retail card payment, a
	 * passing gift-certificate check and a reason; with internal card processing every card
	 * payment is then voided at the processor, and the local void is recorded only if all of those
	 * succeeded.
	 */
	protected void voidTransaction(){
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to void this transaction?", "Void?", JOptionPane.YES_NO_OPTION);
		if(fb == JOptionPane.YES_OPTION){
			// The authorising user returned here is the one recorded as voiding employee; null
			// means no authorisation.
			HBUser u = SystemAccess.getUser(44);
			if(u!=null){
				// A non-null result lists the card payments lacking reference ids and stops the
				// void before anything is sent to the processor.
				String result = checkForProcessorReferenceNumbers();
				if(result!=null){
					JOptionPane.showMessageDialog(this, result);
				}else if(SmokeUtils.checkGiftCertificates(trans)){
					DialogTextInput d = new DialogTextInput(user, "Void Reason", "What is the reason for this void? ", null);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					String reason = d.getText();
					if(reason!=null){
						try{
							boolean allPaymentsVoidedOnBackend = true;
							// Card payments are voided at the processor only when internal
							// processing is on; otherwise allPaymentsVoidedOnBackend stays true
							// and only the local record is voided.
							if(SMoKEMetaData.useInternalCreditCardProcessing()){
								LinkedList<Payment> payments  = trans.getCreditCardPayments();
								if(payments!=null ? payments.size()>0 : false){
									for(Payment p : payments){
										if(p instanceof PaymentCredit){
											PaymentCredit pcd = (PaymentCredit) p;
											// A payment without a reference id cannot be voided
											// remotely, so it blocks the local void; the account
											// id is chosen only to name the right gateway in the
											// message.
											if(pcd.getReferenceId() == null){
												allPaymentsVoidedOnBackend = false;
												int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
												if(pcd instanceof PaymentCreditCNP){
													creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
												}
												JOptionPane.showMessageDialog(this, "<html>Credit card payment could not be voided due to<br>not having the "+Processor.getCreditCardAccountById(creditCardAccountId).getGatewayName()+" Reference Number/Transaction ID. This typically<br>means that the credit card was processed on the website<br>and only the last four of the number were inputted.<br><br>Please click on that payment and input the reference number<br>for the payment to be able to void it out. This can be found<br>by logging into the "+Processor.getCreditCardAccountById(creditCardAccountId).getGatewayName()+" website and searching by the last<br>four that you provided.</html>");
											}else{
												int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
												if(pcd instanceof PaymentCreditCNP){
													creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
												}
												// A terminal not connected to the processor also
												// blocks the local void, as does any void call that
												// returns false.
												if(!Processor.isConnected(creditCardAccountId, false)){
													allPaymentsVoidedOnBackend = false;
													JOptionPane.showMessageDialog(this, "This terminal is not setup for Credit Card Processing.");
												}else{
													boolean success = Processor.voidTransaction(creditCardAccountId, pcd.getTranKey());
													if(!success){
														allPaymentsVoidedOnBackend = false;
													}
												}
											}
										}
									}
								}
							}
							// Only when every card payment was voided remotely does the
							// transaction get status 1, the void record with the current time and
							// reason, and the red status label.
							if(allPaymentsVoidedOnBackend){
								trans.setStatus(1);
								// Earlier processor voids are not undone if a later step throws;
								// the catch below only shows the message.
								db.voidTransaction(trans, u.getId(), new Timestamp(System.currentTimeMillis()), reason);
								lblStatus.setText(Transaction.getStatusString(trans.getStatus()));
								lblStatus.setFontColorToRed();
								transactionWasVoided = true;
								Utils.showMessageInformation("Transaction Voided!");
							}else{
								Utils.showMessageError("Failed to void a credit card payment on the transaction.");
							}
						}catch(Exception e){
							Utils.showMessageError(e.getMessage());
						}
					}else{
						Utils.showMessageError("Must provide a reason.");
					}
				}
			}else{
				JOptionPane.showMessageDialog(this, "Manager Access Required");
			}
		}
	}
	

	/**
	 * 
	 * @return null if no problems found, a message of payments with blank 
	 * reference numbers if there are any found.
	 */
	private String checkForProcessorReferenceNumbers(){
		// Builds one line per retail card payment missing a reference id, such as two lines for
		// two such payments, then wraps them in the explanation; an empty result becomes null.
		String message = "";
		if(SMoKEMetaData.useInternalCreditCardProcessing()){
			// Only the payment list stored under the "Credit Card [Retail]" type id is checked; a
			// missing list is treated as empty.
			LinkedList<Payment> payments = trans.getPayments().get(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
			if(payments!=null ? payments.size()>0 : false){
				for(Payment p : payments){
					if(p instanceof PaymentCreditRetail){
						PaymentCreditRetail pcd = (PaymentCreditRetail) p;
						if(pcd.getReferenceId() == null){
							message +="<br>Last four: " + pcd.getCreditCardLastFour() + " - " + Constants.CURRENCY.format(pcd.getAmount());
						}
					}
				}
			}
		}
		if(message.length()>0){
			message = "<html>Credit card payment could not be voided due to<br>not having the " + Processor.getCardPresentAccount().getGatewayName() + " Transaction Id/Reference Number. This typically<br>means that the credit card was processed on the website<br>and only the last four of the number were inputted.<br><br>Please click on that payment and input the reference number<br>for the payment to be able to void it out. This can be found<br>by logging into the " + Processor.getCardPresentAccount().getGatewayName() + " website and searching by the last<br>four that you provided.<br><br>Payments needing information:"+message+"</html>";
		}else{
			message = null;
		}
		return message;
	}
	
	@Override
	public void changeSalesPerson() {
		// Status 1 selects the second line-item table; the transaction timestamp is passed as both
		// ends of the range for the item table's change.
		int tableIndex = 0;
		if(trans.getStatus()==1){
			tableIndex = 1;
		}
		tableItems.changeSalesEmp(this, trans.getTimestamp(), trans.getTimestamp(),tableIndex,user);
	}
	
	/**
	 * A missing printer is handled by the exception itself rather than failing the dialog.
	 */
	protected void reprintReceipt(boolean giftReceipt) {
		try {
			SmokeUtils.reprintReceiptX(trans,giftReceipt);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}
	
	/**
	 * With an account, View, Clear and Change are shown side by side, and SMS only if the
	 * messaging module is ready; without one, only a wide "Set Account" button remains.
	 */
	private void adjustAccountButtons() {
		if(trans.getAccountIdInteger()!=null){
			btnViewAccount.setVisible(true);
			btnRemoveAccount.setVisible(true);
			btnSendSMS.setVisible(SMSReady.checkModuleMessageSending());
			btnSetAccount.setText("Change");
			btnSetAccount.setBounds(505, 64, 76, 23);
		}else{
			btnViewAccount.setVisible(false);
			btnRemoveAccount.setVisible(false);
			btnSendSMS.setVisible(false);
			btnSetAccount.setText("Set Account");
			btnSetAccount.setBounds(414, 64, 253, 23);
		}
	}
	
	/**
	 * Refreshes every label, both tables, the void panel and button states from the current trans;
	 * called on open and after any change that reloads the transaction.
	 */
	private void loadTrans(){
		lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(trans.getTimestamp().getMillis()));
		lblTransactionId.setText(String.valueOf(trans.getTransactionId()));
		lblStatus.setText(Transaction.getStatusString(trans.getStatus()));
		// With no account the label is left unchanged, so after an account is removed it keeps the
		// blank text set by accountRemove.
		HBAccount a = db.accountGetById(trans.getAccountIdInteger());
		if(a!=null){
			lblAccount.setText(a.getDisplayString(true));
		}
		adjustAccountButtons();
		lblEmployee.setText(SMoKEMetaData.getUserName(trans.getEmployeeId()));
		panelNotes2.setNotes(trans.getNotes());
		// Status 0 is shown green; any other status turns red and hides the payment-type change
		// button, which is never shown again while the dialog is open.
		if(trans.getStatus() == 0){
			lblStatus.setForeground(Constants.GREEN);
		}else{
			lblStatus.setForeground(Constants.RED);
			btnChangePaymentType.setVisible(false);
		}
		
		lblCost.setText(Constants.CURRENCY.format(trans.getCost()));
		lblProfit.setText(Constants.CURRENCY.format(trans.getProfit()));
		// Retail is subtotal minus discount, e.g. a 50.00 subtotal with a 5.00 discount shows
		// 45.00.
		lblRetail.setText(Constants.CURRENCY.format(trans.getSubtotal()-trans.getDiscount()));
		lblDiscount.setText(Constants.CURRENCY.format(trans.getDiscount()));
		lblSubtotal.setText(Constants.CURRENCY.format(trans.getSubtotal()));
		lblTax.setText(Constants.CURRENCY.format(trans.getTax()));
		lblRoundUpAmount.setText(Constants.CURRENCY.format(trans.getRoundUpAmount()));
		lblTotal.setText(Constants.CURRENCY.format(trans.getTotal()));
		tableItems.clear();
		// Reset before the loop so reloading does not double-count; each line item adds its own
		// returned units.
		returnCount = 0;
		for(TransactionItem ti : trans.getItems()){
			ti.getDateTime();
			tableItems.addRow(ti);
			returnCount+= db.getReturnsForLineItem(ti.getId());
		}
		// Tips are summed only from retail card payments, e.g. card tips of 2.00 and 3.50 show
		// 5.50; other payment types add nothing.
		double tips = 0;
		tablePayments.clear();
		for(LinkedList<Payment> paymentForPaymentType : trans.getPayments().values()){
			for(Payment payment : paymentForPaymentType){
				tablePayments.addRow(payment);
				if(payment instanceof PaymentCreditRetail){
					PaymentCreditRetail pcd = (PaymentCreditRetail) payment;
					tips+=pcd.getTipAmount();				
				}
			}
		}
		// Hidden before selecting the first payment; the payment selection handler then decides
		// their visibility for that payment.
		btnAddRefNum.setVisible(false);
		btnChangeLast4.setVisible(false);
		if(tablePayments.getRowCount()>0){
			Utils.selectFirstRow(tablePayments);
		}
		lblTips.setText(Constants.CURRENCY.format(tips));
		// Only a TransactionVoided carries void details; once voided, the Void button is hidden.
		if(trans instanceof TransactionVoided){
			TransactionVoided tv = (TransactionVoided)trans;
			panelVoidDetails.setVisible(true);
			lblVoidDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(tv.getVoidDate().getMillis()));
			lblVoidEmployee.setText(SMoKEMetaData.getUserName(tv.getVoidEmployeeId()));
			txtVoidReason.setText(tv.getVoidReason());
			btnVoid.setVisible(false);
		}else{
			panelVoidDetails.setVisible(false);
		}
		// Voiding is disabled unless the transaction's business day equals the current reporting
		// day in year, month and day, so a sale from the previous day cannot be voided here.
		DateTime dt = SmokeUtils.getDayForReporting();
		DateTime transDate = trans.getDayOfBusiness();
		if(	transDate.getYear()!=dt.getYear() ||
			transDate.getMonthOfYear() != dt.getMonthOfYear()  ||
			transDate.getDayOfMonth() != dt.getDayOfMonth()){
			btnVoid.setEnabled(false);
		}
		// Any returned units append a warning to the status text and enable the returns button.
		if(returnCount>0){
			lblStatus.setText(lblStatus.getText() + " [SOME ITEMS RETURNED!]");
			btnViewReturns.setEnabled(true);
		}else{
			btnViewReturns.setEnabled(false);
		}
		// The tax-exempt label is only set when details exist; when none exist it keeps its
		// previous text.
		TaxExemptTransactionDetails tetd = db.taxExemptTransactionDetailsGetForId(trans.getTaxExemptId());
		if(tetd!=null){
			lblTaxExempt.setText(tetd.toString());
			lblTaxExempt.setForeground(Color.RED);
		}
		Utils.selectFirstRow(tableItems);
	}

	/**
	 * Empty unless the refund button was used; the caller reads it after the dialog closes.
	 */
	public LinkedList<TransactionItem> getSelectedItems() {
		return itemsSelected;
	}

	

	public boolean transactionWasVoided() {
		return transactionWasVoided;
	}
	
	public boolean transactionPaymentsChanged(){
		return transactionPaymentsChanged;
	}
	
	public boolean accountChanged(){
		return accountChanged;
	}
	
	public boolean commissionRecalculated(){
		return commissionRecalculated;
	}
	/**
	 * Runs the gift-certificate check, confirms, deletes from the table matching the status, sets
	 * the flag and closes the dialog.
	 */
	private void deleteTransaction() {
		if(SmokeUtils.checkGiftCertificates(trans)){
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete Transaction #"+trans.getTransactionId()+"?", "Delete?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION){
				// Status 1 selects the second table, the same mapping changeItemSku and
				// changeSalesPerson use.
				int tableIndex = 0;
				if(trans.getStatus()==1){
					tableIndex = 1;
				}
				db.deleteTransaction(trans.getTransactionId(),tableIndex);
				transactionDeleted = true;
				JOptionPane.showMessageDialog(this, "Transaction #" + trans.getTransactionId() + " Deleted!");
				close();
			}
		}
	}

	public boolean transactionDeleted() {
		return transactionDeleted;
	}

	/**
	 * Returns the current reference, which may be a reloaded copy after payment or commission
	 * changes.
	 */
	public Transaction getTransaction() {
		return trans;
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject selectedObject, HBObject selectedCellObject) {
		// The two tables are told apart by metadata index; item selection enables the employee and
		// sku buttons only when at least one row is selected.
		if(table.getMetaDataIndex()==TransactionItem.MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE){
			btnChangeSalesEmployee.setEnabled(table.getSelectedRows().length>0);
			btnChangeItemSku.setEnabled(table.getSelectedRows().length>0);
		}else if(table.getMetaDataIndex() == Payment.MDI_VIEW_COMPLETED_TRANSACTION){
			// Starts from everything disabled or hidden and re-enables per selection, so
			// deselecting a payment leaves all three unavailable.
			btnChangePaymentType.setEnabled(false);
			btnAddRefNum.setVisible(false);
			btnChangeLast4.setVisible(false);
			if(selectedObject!=null){
				// Changing the payment type depends on this access check for the current user.
				HBAccess a = SystemAccess.allowed(27, user);
				btnChangePaymentType.setEnabled(a.isTrue());
				if(SMoKEMetaData.useInternalCreditCardProcessing()){
					Payment p = (Payment) selectedObject;
					if(p instanceof PaymentCreditRetail){
						PaymentCreditRetail pcd = (PaymentCreditRetail) p;
						// Reference-number and last-four buttons appear only for retail card
						// payments with a reference number of zero or less, and only under
						// internal card processing.
						btnAddRefNum.setVisible(pcd.getRefNum()<=0);
						btnChangeLast4.setVisible(pcd.getRefNum()<=0);
					}
				}
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent evt, HBObject selectedObject) {
		// Double-clicking a line item opens that item's details; payment rows do nothing.
		if(table.getMetaDataIndex()==TransactionItem.MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE){
			table.viewItemDetails(selectedObject.getItemId());
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,MouseEvent evt, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	@Override
	public void viewTaxOnItem() {
		// Opens the tax breakdown for the currently selected line item.
		TransactionItem item = tableItems.getSelectedItem();
		DialogViewTaxOnItem d = new DialogViewTaxOnItem(user,item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	public void packingListPrint(){
		// Prints only when the access check passes; a failed check is handled inside that call.
		if(SystemAccess.checkAndProcessFailure(40, user)){
			trans.packingListPrint(user);
		}
	}

	@Override
	public void saveText(String text) {
		// Called by the notes panel; writes the text to the transaction row without changing the
		// in-memory transaction.
		db.transactionUpdateWithNotes(trans.getTransactionId(), text);
	}
	
}
