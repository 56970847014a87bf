/*
 * A Swing dialog that shows one online store order with its items, addresses, notes, ID
 * verification and fraud risk, and lets staff change its online and store statuses and save them
 * locally and to the online store. Construction builds fixed-position widgets, fills the status
 * combos from the database, loads the order into them and then attaches risk-check listeners. A
 * shared syncing flag, raised by load and syncOrder and lowered at the end of
 * reloadRiskAssessment, stops the combo listeners from adding notes or warnings while the dialog
 * sets the combos itself. Saving checks the status pair and risk acceptance before changing the
 * order, sends a changed online status through WooCommerceAPI, can delete a linked transaction for
 * a closed order, and then persists the order.
 */
package com.solvitor.modules.onlineStoreModule.gui.orders;

import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.OnlineStoreFraudDetectionAssistanceModule;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.WooCommerceOrderRiskAssessment;
import com.solvitor.modules.onlineStoreModule.common.OnlineStoreUtils;
import com.solvitor.modules.onlineStoreModule.common.WC_Constants;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceShippingMethod;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceStoreStatus;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.OrderImporter;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IdVerification;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogIdentificationVerification;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogIdentificationVerificationManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog to view and edit an online store order.
 */
public class DialogOnlineStoreOrderEditor extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long	serialVersionUID	= 4846225847083337892L;
	
	// Passed in
	private WooCommerceOrder wooCommerceOrder = null;
	
	// GUI
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	private HBLabel lblOrderId = new HBLabel("Order Id");
	private HBLabel lblDateCreated = new HBLabel("Date Created");
	/**
	 * Holds the uppercased entries of WC_Constants.STATUS in the same order, so the selected index
	 * is the order's online status value and is also the index used to send the status name back
	 * to the site.
	 */
	private JComboBox<String> cboOnlineStoreStatus = new JComboBox<>();
	/**
	 * Holds store status objects in the map's iteration order. A selection is made by an object's
	 * display order, while saving stores the selected object's id.
	 */
	private JComboBox<WooCommerceStoreStatus> cboStoreStatusObject = new JComboBox<>();
	private HBLabel lblAcount = new HBLabel("Account");
	private JTextArea txtCustomerNotes = new JTextArea();
	private JTextArea txtStoreNotes = new JTextArea();
	private HBLabel lblShippingMethod = new HBLabel("Shipping Method");
	private HBLabel lblShippingAddress = new HBLabel("Shipping Address");
	private HBLabel lblShippingAddressLabel = new HBLabel("Shipping Address:");
	private HBButton btnCopyShippingAddress = new HBButton("Copy<br>Address<br>to<br>Clipboard");
	private HBLabel lblBillingAddress = new HBLabel("Billing Address");
	private HBLabel lblBillingMethod = new HBLabel("Billing Method");
	private HBLabel lblTransactionId = new HBLabel("Transaction Id");
	private HBLabel lblTax = new HBLabel("Tax");
	private HBLabel lblTotal = new HBLabel("Total");
	/**
	 * Shows the linked transaction id, or a not-complete message when the order has none.
	 */
	private HBLabel lblSolvitorBAETransactionId = new HBLabel("");
	private HBButton btnViewTransaction = new HBButton("View Transaction");
	private HBButton btnTransactionRecreate = new HBButton("Recreate Transaction");
	private HBButton btnTransactionDelete = new HBButton("Delete Transaction");
	private HBLabel lblIdVerificationLabel = new HBLabel("ID Verification");
	private HBLabel lblIdVerification = new HBLabel("NEEDS VERIFIED!");
	private HBButton btnVerifyId = new HBButton("Verify ID");
	private HBButton btnRiskRecalcuate = new HBButton("Recalculate");
	/**
	 * Built in buildGUI with this dialog as its callback, so it exists before loadItems runs.
	 */
	private HBTable table;
	private HBButton btnSyncOrder = new HBButton("Sync Online Store Order");
	private HBPanel panelFraud = new HBPanel("Fraud Detection Assistance Module", true, true);

	private static final String CHARGE_SALES_TAX_WARNING_LINE_1 = "WARNING: This order was not charged Sales Tax due to their Billing Address being out of state. ";
	private static final String CHARGE_SALES_TAX_WARNING_LINE_2 = "However, it is a Local Pickup. Recommend to call customer and do this transaction again in ";
	private static final String CHARGE_SALES_TAX_WARNING_LINE_3 = "TORO/SolvitorBAE and refund Online Store transaction.";
	/**
	 * Joins the three lines with html breaks for the message box that load shows; the display text
	 * below runs the same lines together for the label.
	 */
	private static final String CHARGE_SALES_TAX_WARNING_MESSAGE_BOX = 
			CHARGE_SALES_TAX_WARNING_LINE_1 + "<br><br>" + 
			CHARGE_SALES_TAX_WARNING_LINE_2 + "<br>" +
			CHARGE_SALES_TAX_WARNING_LINE_3;
	private static final String CHARGE_SALES_TAX_WARNING_DISPLAY = 
			CHARGE_SALES_TAX_WARNING_LINE_1 + 
			CHARGE_SALES_TAX_WARNING_LINE_2 + 
			CHARGE_SALES_TAX_WARNING_LINE_3;
	private HBLabel lblWarningLabel = new HBLabel(true, CHARGE_SALES_TAX_WARNING_DISPLAY);

	private HBLabel lblRiskRating = new HBLabel("Risk Rating: ");
	private HBLabel lblRiskRatingAcceptance = new HBLabel(true, "Risk Accepted by: ??");
	/**
	 * panelShippingInformation and panelShippingInformationBlocked share the same bounds inside
	 * panelShipping. Load shows the blocked one and hides the other for a UT or SD address whose
	 * shipping type is not 1.
	 */
	private HBPanel panelShippingInformation = new HBPanel();
	private HBPanel panelShippingInformationBlocked = new HBPanel();
	/**
	 * Created in buildGUI rather than here, so setupGUI, which adds the blocked panel to it, has
	 * to run after buildGUI.
	 */
	private HBPanel panelShipping;
	/**
	 * Hidden by load when the order has no customer notes, and turned green when it has some.
	 */
	private HBPanel panelCustomerNotes = new HBPanel("Customer Notes", true, true);

	/**
	 * Create the dialog.
	 */
	public DialogOnlineStoreOrderEditor(HBUser user, WooCommerceOrder order) 
	
	{
		super(user);
		this.wooCommerceOrder = order;
		// The order of steps matters: buildGUI creates the table and panelShipping that setupGUI
		// and load use, setupGUI fills the combos that load selects from, and addListeners comes
		// last so its risk checks are attached only after load has set the combos. With a null
		// user only the empty layout is built.
		buildGUI();
		if (user != null)
		{
			if (user != null)
			{
				setupGUI();
				load();
				addListeners();
			}
		}
	}

	private void addListeners() 
	{
		// Each combo gets this second listener on top of the note-adding one from setupGUI. Both
		// are skipped while syncing is raised.
		cboStoreStatusObject.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				checkRiskCleared();
			}
		});
		
		cboOnlineStoreStatus.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				checkRiskCleared();				
			}
		});
	}

	private void load() 
	{
		// Raised for the whole load so the combo listeners ignore the selections made below;
		// reloadRiskAssessment, called last, lowers it again.
		syncing = true;
		if (wooCommerceOrder != null)
		{
			setTitle("Online Store Order #" + wooCommerceOrder.getWooCommerceId() + 
					" [HBID:" + wooCommerceOrder.getId() + "]");
		}
		
		lblOrderId.setObjectInLabel(wooCommerceOrder.getWooCommerceId(), true);
		lblDateCreated.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(
				wooCommerceOrder.getDateCreated().getMillis()));
		lblAcount.setObjectInLabel(wooCommerceOrder.getAccount(), true);
		// The online status is used directly as a combo index; for example, status 3 selects the
		// fourth entry of WC_Constants.STATUS.
		cboOnlineStoreStatus.setSelectedIndex(wooCommerceOrder.getStatusWoo());
		selectStoreStatus(wooCommerceOrder.getStatusStore());
		txtCustomerNotes.setEditable(false);
		txtCustomerNotes.setText(wooCommerceOrder.getCustomerNotes());
		if (wooCommerceOrder.getCustomerNotes() != null && wooCommerceOrder.getCustomerNotes().length() > 0)
		{
			panelCustomerNotes.setColorToGreen(true);
		}
		else
		{
			panelCustomerNotes.setVisible(false);
		}
		txtStoreNotes.setEditable(false);
		txtStoreNotes.setText(wooCommerceOrder.getStoreNotes());
		// Addresses and the shipping method are looked up from the ids on the order each time;
		// nothing is cached between calls.
		Address addressShipping = SmokeUtils.getDB().addressGetById(wooCommerceOrder.getShippingId());
		lblBillingAddress.setObjectInLabel(SmokeUtils.getDB().addressGetById(wooCommerceOrder.getBillingId().intValue()).getDisplay(), true);
		lblBillingMethod.setObjectInLabel(OnlineStoreUtils.getPaymentPretty(wooCommerceOrder.getPaymentMethod()), true);
		lblTransactionId.setObjectInLabel(wooCommerceOrder.getPaymentTransactionId(), true);
		lblTotal.setObjectInLabel(Constants.CURRENCY.format(wooCommerceOrder.getTotal()), true);
		lblTax.setObjectInLabel(Constants.CURRENCY.format(wooCommerceOrder.getTotalTax()), true);
		WooCommerceShippingMethod wcsh = OnlineStoreUtils.getShippingMethod(wooCommerceOrder.getShippingMethod());
		
		// Determine if the shipping details should be shown.
		boolean showShipping = true;
		WooCommerceShippingMethod shippingMethod = OnlineStoreUtils.getShippingMethod(wooCommerceOrder.getShippingMethod());
		// Shipping type 1 hides the address and the copy button. For any other type, a UT or SD
		// address also hides them, swaps in the blocked warning panel and shows a message.
		if (shippingMethod.getType().intValue() == 1)
		{
			showShipping = false;
		}
		else if (addressShipping.getState().equals("UT") || addressShipping.getState().equals("SD"))
		{
			showShipping = false;
			panelShippingInformationBlocked.setVisible(true);
			panelShippingInformation.setVisible(false);
			
			JOptionPane.showMessageDialog(this, "DO NOT SHIP TO UTAH OR SOUTH DAKOTA.");
		}
				
		lblShippingMethod.setText(wcsh.getDisplayText());
		btnCopyShippingAddress.setVisible(showShipping);
		lblShippingAddressLabel.setVisible(showShipping);
		lblShippingAddress.setObjectInLabel(addressShipping.getDisplay(), true);
		lblShippingAddress.setVisible(showShipping);
		
		// The sales tax warning needs all three conditions: shipping type 1, a shipping state
		// different from the store's state, and a total tax of exactly 0.0. For example, a type 1
		// order with an out-of-state address and 0.00 tax shows both the label and the html
		// message box.
		if (wcsh.getType().equals(1) && 
			!addressShipping.getState().equals(SmokeUtils.getStore().getState()) &&
			wooCommerceOrder.getTotalTax().doubleValue() == 0.0)
		{
			lblWarningLabel.setVisible(true);
			JOptionPane.showMessageDialog(this, "<html>" + CHARGE_SALES_TAX_WARNING_MESSAGE_BOX + "</html>");
		}
		else
		{
			lblWarningLabel.setVisible(false);
		}
		
		// A linked transaction makes the view button visible; without one the button is hidden.
		if (wooCommerceOrder.getTransactionId() != null)
		{
			lblSolvitorBAETransactionId.setText(String.valueOf(wooCommerceOrder.getTransactionId()));
			btnViewTransaction.setVisible(true);
		}
		else
		{
			lblSolvitorBAETransactionId.setText("Transaction Not Complete Yet");
			btnViewTransaction.setVisible(false);
		}
		loadItems();
		// Store status 5 with online status 3 is the completed pair that saveOrder enforces. Each
		// combo is disabled once it shows its completed value.
		if (wooCommerceOrder.getStatusStore().intValue() == 5)
		{
			cboStoreStatusObject.setEnabled(false);
		}
		if (wooCommerceOrder.getStatusWoo().intValue() == 3)
		{
			cboOnlineStoreStatus.setEnabled(false);
		}
		
		// ID Verification
		if (wooCommerceOrder.getAccount() != null)
		{
			updateIDVerification(null);
		}
		else
		{
			lblIdVerificationLabel.setVisible(false);
			lblIdVerification.setVisible(false);
			btnVerifyId.setVisible(false);
		}
		
		
		// Runs last because it lowers the syncing flag raised at the start of load.
		reloadRiskAssessment();
	}

	private void reloadRiskAssessment() 
	{
		WooCommerceOrderRiskAssessment risk = wooCommerceOrder.getRiskAssessment(user, null);
		double riskLevel = risk.getTotalRisk();
		
		// Check UT or SD State
		Address addressShipping = SmokeUtils.getDB().addressGetById(wooCommerceOrder.getShippingId());
		WooCommerceShippingMethod wcsh = OnlineStoreUtils.getShippingMethod(wooCommerceOrder.getShippingMethod());
		// For a shipped order going to UT or SD, the displayed rating is forced to 1.0 whatever
		// the assessment's total is, and the color is picked for that level. The assessment object
		// itself is not changed here.
		if (wcsh.getType().intValue() != 1 &&
				(addressShipping.getState().equals("UT") || addressShipping.getState().equals("SD")))
		{
			riskLevel = 1.0;
		}
		
		lblRiskRating.setHorizontalAlignment(SwingConstants.CENTER);
		lblRiskRating.setText("Risk Rating: " + Constants.PERCENTAGE.format(riskLevel));
		// One color drives the panel accent and both labels, so they always match the shown
		// rating.
		Color riskColor = OnlineStoreFraudDetectionAssistanceModule.getRiskColor(riskLevel);
		panelFraud.setAccentColor(riskColor);
		lblRiskRating.setFontColor(riskColor);
		lblRiskRatingAcceptance.setFontColor(riskColor);
		Integer userIdCleared = risk.getUserIdCleared();
		
		// The acceptance line appears only once a user has cleared the risk, and it names that
		// user.
		if (userIdCleared == null)
		{
			lblRiskRatingAcceptance.setVisible(false);
		}
		else
		{
			lblRiskRatingAcceptance.setText(true, "Accepted by: " + SMoKEMetaData.getUserName(userIdCleared));
			lblRiskRatingAcceptance.setVisible(true);				
		}
		// This ends the suppression started in load and syncOrder, so every caller of this method
		// also re-enables the combo listeners.
		syncing = false;
	}

	private void selectStoreStatus(Integer statusStore) 
	{
		// The combo was filled from this map's values in iteration order, so this relies on each
		// status's display order being its zero-based position in that iteration.
		LinkedHashMap<Integer, WooCommerceStoreStatus> storeStatuses = SmokeUtils.getDB().wooCommerceStoreStatusGet();
		WooCommerceStoreStatus storeStatus = storeStatuses.get(statusStore);
		cboStoreStatusObject.setSelectedIndex(storeStatus.getDisplayOrder());
	}

	protected void viewVerifications() 
	{
		DialogIdentificationVerificationManagement d = new DialogIdentificationVerificationManagement(user, wooCommerceOrder.getAccount());
		d.setLocationRelativeTo(this);
		d.setVisible(true);	
	}

	protected void verifyId() 
	{
		// An existing record is looked up first. If there is none, a new one for the account is
		// stored before the dialog opens, so the dialog edits a saved record.
		Integer accountId = wooCommerceOrder.getAccountId();
		IdVerification idv = SmokeUtils.getDB().idVerificationGet(null, accountId, null, true, false);
		if (idv == null)
		{
			idv = new IdVerification(accountId);
			idv.updateOrInsert(SmokeUtils.getDB());
		}
		DialogIdentificationVerification d = new DialogIdentificationVerification(user, idv);
		d.setLocationRelativeTo(this);
		d.setVisible(true);		
		// After the dialog the record is read again with different flags. If it is found, its
		// confirmation number and id go into the store notes; if not, updateIDVerification queries
		// once more.
		idv = SmokeUtils.getDB().idVerificationGet(null, accountId, null, false, true); // Reload
		if (idv != null)
		{
			appendStoreNote("ID Verified. [Confirmation #: " + idv.getConfirmationNumber() + "] [ID: " + idv.getId() + "]");
		}
		updateIDVerification(idv);
	}
	
	private void updateIDVerification(IdVerification idv)
	{
		if (idv == null)
		{
			// With no record passed in, the account's record is queried with the same flags used
			// after verification.
			idv = SmokeUtils.getDB().idVerificationGet(null, wooCommerceOrder.getAccountId(), null, false, true);
		}
		// A missing record, or one expiring before the value from Utils.getEndOfDayForToday,
		// counts as unverified and is shown in red. Otherwise the label shows green text such as
		// "VERIFIED! [IDV-<confirmation number>]".
		if (idv == null || idv.getDateExpiration().isBefore(Utils.getEndOfDayForToday()))
		{
			lblIdVerification.setText("NEEDS VERIFIED!");
			lblIdVerification.setFontColorToRed();
		}
		else
		{
			lblIdVerification.setText("VERIFIED! [IDV-" + idv.getConfirmationNumber() + "]");
			lblIdVerification.setFontColorToGreen();				
		}
	}

	private void loadItems() 
	{
		// The table is cleared first so a reload after a sync, create or delete does not duplicate
		// rows. Items are fetched by the order's internal id, not its online store id.
		table.clear();
		LinkedList<TransactionItem> items = SmokeUtils.getDB().onlineStoreItemsGet(wooCommerceOrder.getId());
		for (TransactionItem item: items)
		{
			table.addRow(item);
		}
	}

	private void setupGUI() 
	{
		// setupGUI holds the parts that need the user or the database: the print button, the combo
		// contents, permission-based visibility and the status listeners.
		HBButton btnPrintPackingList = new HBButton();
		btnPrintPackingList.setButtonTypePrintPackingList();
		btnPrintPackingList.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				printPackList();
			}
		});
		btnPrintPackingList.setBounds(1289, 871, 78, 78);
		contentPanel.add(btnPrintPackingList);
		
		// The order in which entries are added matters, because load and saveOrder read combo
		// positions as status numbers.
		for (String s: WC_Constants.STATUS)
		{
			cboOnlineStoreStatus.addItem(s.toUpperCase());
		}
		for (WooCommerceStoreStatus s: SmokeUtils.getDB().wooCommerceStoreStatusGet().values())
		{
			cboStoreStatusObject.addItem(s);
		}
		
		// Only developers see transaction recreate, transaction delete and risk recalculation;
		// admins or developers see order sync.
		btnTransactionRecreate.setVisible(SystemAccess.userIsDev(user));
		btnTransactionDelete.setVisible(SystemAccess.userIsDev(user));
		btnSyncOrder.setVisible(SystemAccess.userIsAdminOrDev(user));
		btnRiskRecalcuate.setVisible(SystemAccess.userIsDev(user));
		
		// Same bounds as panelShippingInformation, so the two panels overlap and load decides
		// which one is visible.
		panelShippingInformationBlocked.setBounds(10, 22, 480, 149);
		panelShipping.add(panelShippingInformationBlocked);
		
		panelShippingInformationBlocked.setVisible(false);
		
		// These listeners record each status change as a store note, and they do nothing while
		// syncing is raised.
		cboOnlineStoreStatus.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				statusChangedOnline();
			}
		});
		
		cboStoreStatusObject.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				statusChangedStore();
			}
		});
		
		// The customer notes warning waits until the window has opened, so it appears once the
		// dialog is on screen.
		this.addWindowListener(new WindowAdapter() 
		{
			@Override
			public void windowOpened(WindowEvent e) 
			{
				showCustomerNotes();
			}
		});
	}

	protected void showCustomerNotes() 
	{
		if (wooCommerceOrder.getCustomerNotes() != null && wooCommerceOrder.getCustomerNotes().length() > 0)
		{
			Utils.showMessageWarning(this, "Customer Notes Provided!", "The Customer has provided notes about this order!<br><br>View in top right corner.");
		}
	}
	
	/**
	 * Shared guard. While it is true, the status listeners and checkRiskCleared skip their work.
	 * It is raised by load, syncOrder and checkRiskCleared, and lowered by reloadRiskAssessment
	 * and checkRiskCleared.
	 */
	boolean syncing = false;
	
	protected void statusChangedStore() 
	{
		if(!syncing)
		{
			// The note records the selected status object's toString, which is the text shown in
			// the combo.
			String status = cboStoreStatusObject.getSelectedItem().toString();
			appendStoreNote("Store status changed to '" + status + "'.");
		}
	}

	protected void statusChangedOnline() 
	{
		if(!syncing)
		{
			String status = cboOnlineStoreStatus.getSelectedItem().toString();
			appendStoreNote("Online Store status changed to '" + status + "'.");
		}
	}

	private void appendStoreNote(String note) 
	{
		// The order keeps the notes along with the user who added them; the read-only text area
		// only mirrors them, so it is reset from the order after each append.
		wooCommerceOrder.appendNote(user, note);
		txtStoreNotes.setText(wooCommerceOrder.getStoreNotes());
	}

	/**
	 * Create the GUI.
	 */
	private void buildGUI()
	{
		// Absolute layout with fixed pixel bounds on a 1900 by 1000 window, so moving one control
		// means adjusting its neighbors by hand.
		setBounds(1, 1, 1900, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		HBButton okButton = new HBButton("Close");
		okButton.setBounds(1377, 871, 245, 78);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Close goes through the overridden close, which drops the order without saving.
				close();
			}
		});
		okButton.setFont(new Font("Tahoma", Font.PLAIN, 35));
		okButton.setActionCommand("OK");
		lblOrderId.setBounds(151, 19, 63, 24);
		
		contentPanel.add(lblOrderId);
		lblDateCreated.setBounds(151, 54, 225, 24);
		
		contentPanel.add(lblDateCreated);
		
		HBLabel lblNewLabel_1 = new HBLabel("Order Id:");
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1.setBounds(24, 19, 117, 24);
		contentPanel.add(lblNewLabel_1);
		
		HBLabel lblDateCreated_1 = new HBLabel("Order Date:");
		lblDateCreated_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDateCreated_1.setBounds(24, 54, 117, 24);
		contentPanel.add(lblDateCreated_1);
		
		HBLabel lblNewLabel_1_1 = new HBLabel("Online Store Status");
		lblNewLabel_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1_1.setBounds(552, 19, 117, 24);
		contentPanel.add(lblNewLabel_1_1);
		
		HBLabel lblNewLabel_1_1_1 = new HBLabel("Store Status");
		lblNewLabel_1_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1_1_1.setBounds(552, 66, 117, 24);
		contentPanel.add(lblNewLabel_1_1_1);
		cboOnlineStoreStatus.setBounds(679, 19, 487, 36);
		
		contentPanel.add(cboOnlineStoreStatus);
		cboStoreStatusObject.setBounds(679, 66, 487, 36);
		
		contentPanel.add(cboStoreStatusObject);
		
		HBLabel lblNewLabel_2 = new HBLabel("Account:");
		lblNewLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_2.setBounds(22, 89, 119, 24);
		contentPanel.add(lblNewLabel_2);
		lblAcount.setHorizontalAlignment(SwingConstants.LEFT);
		lblAcount.setBounds(151, 89, 391, 24);
		
		contentPanel.add(lblAcount);
		// The right column stacks panels at x 1377: customer notes, store notes, billing, shipping
		// and transaction details.
		panelCustomerNotes.setBounds(1377, 23, 500, 182);
		contentPanel.add(panelCustomerNotes);
		panelCustomerNotes.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 21, 480, 150);
		panelCustomerNotes.add(scrollPane);
		
		txtCustomerNotes.setWrapStyleWord(true);
		txtCustomerNotes.setLineWrap(true);
		txtCustomerNotes.setFont(new Font(txtCustomerNotes.getFont().getName(), Font.BOLD, 16));
		txtCustomerNotes.setForeground(Constants.GREEN);
		scrollPane.setViewportView(txtCustomerNotes);
		HBPanel panel_1 = new HBPanel("Store Notes", true, true);
		panel_1.setBounds(1377, 216, 500, 182);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		JScrollPane scrollPane_1 = new JScrollPane();
		// This scroll pane is narrower than the customer notes one to leave room for the add
		// button on its right.
		scrollPane_1.setBounds(10, 21, 432, 150);
		panel_1.add(scrollPane_1);
		
		txtStoreNotes.setWrapStyleWord(true);
		txtStoreNotes.setLineWrap(true);
		scrollPane_1.setViewportView(txtStoreNotes);
		HBButton btnAddStoreNote = new HBButton("+");
		btnAddStoreNote.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				addStoreNote();
			}
		});
		btnAddStoreNote.setBounds(449, 21, 41, 41);
		panel_1.add(btnAddStoreNote);
		
		panelShipping = new HBPanel("Shipping Details", true, true);
		panelShipping.setLayout(null);
		panelShipping.setBounds(1377, 602, 500, 182);
		contentPanel.add(panelShipping);
		
		lblShippingAddressLabel.setVerticalAlignment(SwingConstants.TOP);
		lblShippingAddressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShippingAddress.setVerticalAlignment(SwingConstants.TOP);
		
		btnCopyShippingAddress.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				copyShippingAddressToClipboard();
			}
		});
		panelShippingInformationBlocked.setBorderWidth(0);
		panelShippingInformationBlocked.setLayout(null);
		
		// The blocked warning fills the same area the shipping details would use.
		HBLabel lblShippingBlockedWarning = new HBLabel(true, "WARNING:<br>DO NOT SHIP THIS ORDER!<br>Tobacco is not allowed to be shipped to South Dakota or Utah.");
		lblShippingBlockedWarning.setVerticalAlignment(SwingConstants.TOP);
		lblShippingBlockedWarning.setFontColorToRed();
		lblShippingBlockedWarning.setFontSize(30);
		lblShippingBlockedWarning.setBounds(10, 0, 460, 149);
		panelShippingInformationBlocked.add(lblShippingBlockedWarning);
		btnCopyShippingAddress.setFontSize(12);
		btnCopyShippingAddress.setBorderWidth(2);
		panelShippingInformation.setBorderWidth(0);
		panelShippingInformation.setBounds(10, 22, 480, 149);
		
		panelShipping.add(panelShippingInformation);
		panelShippingInformation.setLayout(null);
		HBPanel panelBilling = new HBPanel("Billing Details", true, true);
		
		panelBilling.setLayout(null);
		panelBilling.setBounds(1377, 409, 500, 182);
		contentPanel.add(panelBilling);
		HBLabel lblBillingMethodLabel = new HBLabel("Billing Method:");
		lblBillingMethodLabel.setBounds(10, 22, 130, 24);
		panelBilling.add(lblBillingMethodLabel);
		
		lblBillingMethodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBillingMethod.setBounds(150, 22, 250, 24);
		
		panelBilling.add(lblBillingMethod);
		lblTransactionId.setBounds(150, 51, 250, 24);
		
		panelBilling.add(lblTransactionId);
		HBLabel lblTransactionIdLabel = new HBLabel("Transaction Id:");
		lblTransactionIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransactionIdLabel.setBounds(10, 51, 130, 24);
		panelBilling.add(lblTransactionIdLabel);
		HBLabel lblBillingAddressLabel = new HBLabel("Billing Address:");
		lblBillingAddressLabel.setVerticalAlignment(SwingConstants.TOP);
		lblBillingAddressLabel.setBounds(10, 86, 130, 24);
		panelBilling.add(lblBillingAddressLabel);
		lblBillingAddressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBillingAddress.setVerticalAlignment(SwingConstants.TOP);
		lblBillingAddress.setBounds(150, 86, 250, 85);
		
		panelBilling.add(lblBillingAddress);
		HBLabel lblTaxLabel = new HBLabel("Tax:");
		lblTaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTaxLabel.setBounds(1093, 19, 130, 24);
		contentPanel.add(lblTaxLabel);
		lblTax.setBounds(1233, 19, 134, 24);
		
		contentPanel.add(lblTax);
		HBLabel lblTotalLabel = new HBLabel("Total:");
		lblTotalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalLabel.setBounds(1093, 54, 130, 24);
		
		contentPanel.add(lblTotalLabel);
		lblTotal.setBounds(1233, 54, 134, 24);
		
		contentPanel.add(lblTotal);
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(24, 144, 1341, 640);
		contentPanel.add(scrollPane_2);
		// The table uses the line-item-with-brand layout and takes this dialog as its callback,
		// whose handlers are empty.
		table = new HBTable(TransactionItem.getMetaData(
				user, 
				this, 
				TransactionItem.MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_NO_DATE));
		scrollPane_2.setViewportView(table);
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Save asks for risk acceptance where it is needed and closes the dialog on
				// success.
				saveOrder(true, true);
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnSave.setActionCommand("OK");
		btnSave.setBounds(1632, 871, 245, 78);
		contentPanel.add(btnSave);
		
		btnSyncOrder.setFontSize(18);
		btnSyncOrder.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				syncOrder();
			}
		});
		btnSyncOrder.setBounds(737, 888, 265, 59);
		contentPanel.add(btnSyncOrder);
		
		HBPanel panelShipping_1 = new HBPanel("Transaction Details", true, true);
		panelShipping_1.setBounds(1377, 788, 500, 59);
		contentPanel.add(panelShipping_1);
		panelShipping_1.setLayout(null);
		HBLabel lblShippingMethodLabel_1 = new HBLabel("Transaction Id:");
		lblShippingMethodLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShippingMethodLabel_1.setBounds(10, 22, 130, 24);
		panelShipping_1.add(lblShippingMethodLabel_1);
		btnViewTransaction.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				viewTransaction();
			}
		});
		btnViewTransaction.setBorderWidth(2);
		btnViewTransaction.setFontSize(18);
		btnViewTransaction.setBounds(245, 22, 245, 28);
		panelShipping_1.add(btnViewTransaction);
		
		lblSolvitorBAETransactionId.setBounds(150, 22, 340, 24);
		panelShipping_1.add(lblSolvitorBAETransactionId);
		// Despite its field name, this button sends an SMS to the order's account.
		HBButton btnViewTransaction_1 = new HBButton("Send SMS");
		btnViewTransaction_1.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				sendSMS();				
			}
		});
		btnViewTransaction_1.setFontSize(18);
		btnViewTransaction_1.setBorderWidth(2);
		btnViewTransaction_1.setBounds(185, 111, 151, 28);
		contentPanel.add(btnViewTransaction_1);
		HBButton btnViewAccount = new HBButton("View Account");
		btnViewAccount.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				viewAccount();				
			}
		});
		btnViewAccount.setFontSize(18);
		btnViewAccount.setBorderWidth(2);
		btnViewAccount.setBounds(24, 111, 151, 28);
		contentPanel.add(btnViewAccount);
		btnTransactionRecreate.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				createTransaction();
			}
		});
		btnTransactionRecreate.setFontSize(12);
		btnTransactionRecreate.setBorderWidth(2);
		btnTransactionRecreate.setBounds(1222, 795, 145, 22);
		contentPanel.add(btnTransactionRecreate);
		btnTransactionDelete.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				deleteTransaction();
			}
		});
		
		btnTransactionDelete.setFontSize(12);
		btnTransactionDelete.setBorderWidth(2);
		btnTransactionDelete.setBounds(1222, 825, 145, 22);
		contentPanel.add(btnTransactionDelete);
		
		lblIdVerificationLabel.setVerticalAlignment(SwingConstants.TOP);
		lblIdVerificationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIdVerificationLabel.setBounds(552, 111, 117, 24);
		contentPanel.add(lblIdVerificationLabel);
		
		lblIdVerification.setFontSize(25);
		lblIdVerification.setVerticalAlignment(SwingConstants.TOP);
		lblIdVerification.setHorizontalAlignment(SwingConstants.LEFT);
		lblIdVerification.setBounds(679, 109, 279, 30);
		contentPanel.add(lblIdVerification);
		
		btnVerifyId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				verifyId();
			}
		});
		btnVerifyId.setFontSize(18);
		btnVerifyId.setBorderWidth(2);
		btnVerifyId.setBounds(968, 111, 198, 28);
		contentPanel.add(btnVerifyId);
		// The fraud panel at bottom left holds the rating, the acceptance line, the view button
		// and the recalculate button.
		panelFraud.setLayout(null);
		panelFraud.setBounds(24, 795, 510, 154);
		contentPanel.add(panelFraud);

		
		lblRiskRating.setVerticalAlignment(SwingConstants.BOTTOM);
		lblRiskRating.setBounds(20, 21, 344, 28);
		lblRiskRating.setFontSize(30);
		panelFraud.add(lblRiskRating);

		
		HBButton btnRiskView = new HBButton("View Risk");
		btnRiskView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewRisk();
			}
		});
		btnRiskView.setBounds(20, 86, 468, 45);
		panelFraud.add(btnRiskView);
		btnRiskRecalcuate.setBorderWidth(2);
		btnRiskRecalcuate.setFontSize(12);
		btnRiskRecalcuate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				riskRecalculate();
			}
		});
		btnRiskRecalcuate.setBounds(374, 21, 114, 28);
		panelFraud.add(btnRiskRecalcuate);
		lblWarningLabel.setVerticalAlignment(SwingConstants.TOP);
		lblWarningLabel.setBounds(737, 795, 475, 68);
		
		lblWarningLabel.setFontColorToYellow();
		contentPanel.add(lblWarningLabel);
		lblRiskRating.setFontName("Courier New");
		lblRiskRatingAcceptance.setFontSize(16);
		lblRiskRatingAcceptance.setHorizontalAlignment(SwingConstants.CENTER);
		lblRiskRatingAcceptance.setFontName("Courier New");
		lblRiskRatingAcceptance.setBounds(20, 54, 468, 28);
		panelFraud.add(lblRiskRatingAcceptance);
		lblRiskRating.setFontBold();
		lblShippingMethod.setBounds(150, 0, 250, 24);
		
		panelShippingInformation.add(lblShippingMethod);
		lblShippingAddress.setBounds(150, 35, 250, 114);
		
		panelShippingInformation.add(lblShippingAddress);
		lblShippingAddressLabel.setBounds(10, 35, 130, 24);
		
		panelShippingInformation.add(lblShippingAddressLabel);
		HBLabel lblShippingMethodLabel = new HBLabel("Shipping Method:");
		lblShippingMethodLabel.setBounds(10, 0, 130, 24);
		
		panelShippingInformation.add(lblShippingMethodLabel);
		lblShippingMethodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		btnCopyShippingAddress.setBounds(34, 67, 106, 82);
		
		panelShippingInformation.add(btnCopyShippingAddress);
		
		HBButton btnVerifyId_2 = new HBButton("View Verifications");
		btnVerifyId_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewVerifications();
			}
		});
		btnVerifyId_2.setFontSize(18);
		btnVerifyId_2.setBorderWidth(2);
		btnVerifyId_2.setBounds(1176, 111, 191, 28);
		contentPanel.add(btnVerifyId_2);
	}

	protected void checkRiskCleared() 
	{
		// The flag is raised while the warning is shown and lowered afterwards. While a load or
		// sync already has the flag raised, nothing is checked and the flag is left as it is.
		if (syncing)
		{
			return;
		}
		syncing = true;
		// Uses the same status values and the same check as saveOrder, so the user is warned at
		// selection time about a save that would be refused. Unlike saveOrder, it runs even when
		// the selection equals the stored status.
		int orderStatusWooNew = cboOnlineStoreStatus.getSelectedIndex();
		WooCommerceStoreStatus orderStatusStoreNewObject = cboStoreStatusObject.getItemAt(cboStoreStatusObject.getSelectedIndex());
		int orderStatusStoreNew = orderStatusStoreNewObject.getId();
		if (checkForRiskAcceptance(orderStatusWooNew, orderStatusStoreNew))
		{
			Utils.showMessageWarning(this, 
					"This status change will require the Risk Assessment to be accepted prior to saving.<br><br>" +
					"Click 'View Risk' in the bottom left to view and accept.");
		}
			
		syncing = false;
	}

	protected void addStoreNote() 
	{
		DialogTextInput d = new DialogTextInput(user, "Store Note", "Store Note for Order #" + wooCommerceOrder.getWooCommerceId(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String txt = d.getText();
		// Only non-null text is appended; the text area is refreshed either way.
		if (txt != null)
		{
			wooCommerceOrder.appendNote(user, txt);
		}
		txtStoreNotes.setText(wooCommerceOrder.getStoreNotes());
	}

	protected void riskRecalculate() 
	{
		// Recalculates on the order, then redraws the rating from the new assessment.
		wooCommerceOrder.recalculateRisk(user);
		reloadRiskAssessment();
	}

	protected void viewRisk() 
	{
		DialogOnlineStoreOrderFraudDetermination d = new DialogOnlineStoreOrderFraudDetermination(user, wooCommerceOrder);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		WooCommerceOrderRiskAssessment risk = d.getRiskAssessment();
		// Only a non-null assessment from the dialog replaces the order's assessment and redraws
		// the rating.
		if (risk != null)
		{
			wooCommerceOrder.setRiskAssessment(risk);
			reloadRiskAssessment();
		}
		
	}

	protected void copyShippingAddressToClipboard() 
	{
		Address addressShipping = SmokeUtils.getDB().addressGetById(wooCommerceOrder.getShippingId());
		Utils.putStringOnClipboard(addressShipping.getClipboard());		
	}

	protected void deleteTransaction() 
	{
		Integer transactionId = wooCommerceOrder.getTransactionId();
		if (transactionId != null)
		{
			// Deletes the linked transaction with a second argument of 0, clears the link and
			// persists the order, then reloads the display before recording the deletion as a
			// note.
			SmokeUtils.getDB().deleteTransaction(transactionId, 0);
			wooCommerceOrder.setTransactionId(null);
			wooCommerceOrder.updateOrInsert(SmokeUtils.getDB());
			load();
			appendStoreNote(SMoKEMetaData.getSystemName() + " Transaction Deleted.");
		}
	}

	protected void createTransaction() 
	{
		try 
		{
			// If creation fails, its message is shown and the display is not reloaded.
			wooCommerceOrder.createTransaction();
			load();
			appendStoreNote(SMoKEMetaData.getSystemName() + " Transaction Created.");
		} 
		catch (ExceptionSaveProblem e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	protected void viewAccount() 
	{
		HBAccount account = SmokeUtils.getDB().accountGetById(wooCommerceOrder.getAccountId());
		DialogAccountInformation d = new DialogAccountInformation(user, account);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
	}

	protected void printPackList() 
	{
		wooCommerceOrder.print(user);		
	}

	protected void sendSMS()
	{
		// Without access, checkAndProcessFailure handles the refusal and no dialog opens.
		if (SystemAccess.checkAndProcessFailure(SystemAccess.getAccessFunctionId(DialogSMSMessageWithCustomer.class), user))
		{
			HBAccount account = SmokeUtils.getDB().accountGetById(wooCommerceOrder.getAccountId());
			DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(user, account);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);
		}
	}

	protected void viewTransaction() 
	{
		// Reached only through the view button, which load hides when the order has no
		// transaction.
		Transaction t = SmokeUtils.getTransactionById(wooCommerceOrder.getTransactionId());
		DialogTransactionViewer d = new DialogTransactionViewer(user, t);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void syncOrder() 
	{
		// The flag stays raised through the reload so the combos being reset do not add notes. The
		// save here neither closes the window nor requires risk acceptance.
		syncing = true;
		Utils.setWaitCursor(this);
		if (saveOrder(false, false))
		{
			WooCommerceAPI woo = new WooCommerceAPI(wooCommerceOrder.getECommSiteId());
			DatabaseAccessLocal db = SmokeUtils.getDB();
			OrderImporter.resyncOrder(db, woo, wooCommerceOrder, user);
			// The order is re-read by its online store id, and that fresh copy replaces the field
			// before the display is reloaded.
			wooCommerceOrder = db.wooCommerceOrderGet(wooCommerceOrder.getWooCommerceId());
			load();
			Utils.setDefaultCursor(this);
			syncing = false;
			Utils.showMessageInformation("Online Order #" + wooCommerceOrder.getWooCommerceId() + " Synced!");
		}
	}
	protected boolean saveOrder(boolean closeWindow, boolean requireRiskAcceptanceIfNecessary) 
	{
		// Stays false unless the order was persisted, and it is the value syncOrder checks before
		// resyncing.
		boolean saved = false;
		Utils.setWaitCursor(this);
		try 
		{
			int orderStatusWooCurrent = wooCommerceOrder.getStatusWoo();
			int orderStatusWooNew = cboOnlineStoreStatus.getSelectedIndex();
			int orderStatusStoreCurrent = wooCommerceOrder.getStatusStore();
			WooCommerceStoreStatus orderStatusStoreNewObject = cboStoreStatusObject.getItemAt(cboStoreStatusObject.getSelectedIndex());
			int orderStatusStoreNew = orderStatusStoreNewObject.getId();
			boolean orderStatusWooChanged = orderStatusWooCurrent != orderStatusWooNew;
			boolean orderStatusStoreChanged = orderStatusStoreCurrent != orderStatusStoreNew;

			// Risk acceptance is checked only when requested and when a status differs from the
			// stored one, so an unchanged save passes this step.
			if (requireRiskAcceptanceIfNecessary && (orderStatusStoreChanged || orderStatusWooChanged))
			{
				boolean requireRiskAcceptance = checkForRiskAcceptance(orderStatusWooNew, orderStatusStoreNew);
				if (requireRiskAcceptance)
				{
					throw new ExceptionSaveProblem("You cannot set this status until you accept the risk involved."
									+ "<br><br>Click 'View Risk' in bottom left to view and accept risk.");					
				}
			}
						
			// Ensure that if the store status changes to completed that the online has also been marked, and vice versa.
			if (orderStatusStoreNew == 5 && orderStatusWooNew != 3)
			{
				throw new ExceptionSaveProblem("If Store status is set to 'COMPLETED', then the Online Store status much be set to 'COMPLETED' also.");
			}
			
			if (orderStatusStoreNew != 5 && orderStatusWooNew == 3)
			{
				throw new ExceptionSaveProblem("If Online Store status is set to 'COMPLETED', then the Store status much be set to 'COMPLETED' also.");
			}
			
			WooCommerceAPI woo = new WooCommerceAPI(wooCommerceOrder.getECommSiteId(), false, false);

			// An order without a modification date must be synced before it can be marked as completed.
			if (orderStatusStoreNew == 5 && 
					orderStatusWooNew == 3 &&
					wooCommerceOrder.getDateModified() == null)
			{
				throw new ExceptionSaveProblem("The order was adjusted on the website and not in sync with your system.<br><br>Must sync prior to marking as complete.");
			}
			
			// Only a changed online status is sent to the site, as the name at that index of
			// WC_Constants.STATUS. A failed update shows a message, and the rest of the save still
			// runs.
			if (orderStatusWooChanged)
			{
				wooCommerceOrder.setStatusWoo(orderStatusWooNew);
				boolean updated = woo.orderUpdateStatus(wooCommerceOrder.getWooCommerceId(), WC_Constants.STATUS[wooCommerceOrder.getStatusWoo()]);
				if (!updated)
				{
					JOptionPane.showMessageDialog(this, "Oops. The internet failed us."
							+ "<br><br>Slight issue updating the online status of this order.<br><br>Please try again.");
				}
			}
			
			// Remove transaction if has one, and is now "Closed".
			if (wooCommerceOrder.getTransactionId() != null && 6 == orderStatusStoreNew)
			{
				// The default cursor is restored while the yes/no question waits for the user,
				// then the wait cursor comes back.
				Utils.setDefaultCursor(this);
				int fb = JOptionPane.showConfirmDialog(this, 
						"<html>This Online Store Order was set to CLOSED.<br><br>" +
						"It also has a transaction in " + SMoKEMetaData.getSystemName() + " associated with it.<br><br>Do you want to delete that transaction?", 
						"Delete " + SMoKEMetaData.getSystemName() + " Transaction?", 
						JOptionPane.YES_NO_OPTION);
				Utils.setWaitCursor(this);

				if (fb == JOptionPane.YES_OPTION)
				{
					Integer transactionId = wooCommerceOrder.getTransactionId();
					Transaction t = SmokeUtils.getTransactionById(transactionId);
					// Before the transaction is deleted, each of its items is passed to
					// onlineStoreItemSync with the value 3 and a note naming the order.
					for (TransactionItem ti: t.getItems())
					{
						SmokeUtils.onlineStoreItemSync(
								null, 
								ti.getItemId(), 
								Integer.valueOf(3), 
								"Transaction Deleted for Closed Online Store Order #" + wooCommerceOrder.getWooCommerceId());
					}
					SmokeUtils.getDB().deleteTransaction(transactionId, 0);
					wooCommerceOrder.setTransactionId(null);
				}
			}
			// The store status and any cleared transaction link are persisted together here, after
			// every check has passed.
			wooCommerceOrder.setStatusStore(orderStatusStoreNew);
			wooCommerceOrder.updateOrInsert(SmokeUtils.getDB());
			Utils.setDefaultCursor(this);
			saved = true;
			if (closeWindow)
			{
				// super.close is called directly, so the order reference is not cleared on
				// save-and-close.
				super.close();
			}
		} 
		catch (ExceptionSaveProblem ex) 
		{
			// Each check this method throws comes before the first setter on the order, so a
			// refused save leaves the order as it was loaded.
			Utils.setDefaultCursor(this);
			Utils.showMessageError(ex);
		}
		return saved;
	}

	private boolean checkForRiskAcceptance(int orderStatusWoo, int orderStatusStore) 
	{
		// For example, store 2 with online 1 returns false without loading the assessment. Store 4
		// requires acceptance unless a user has cleared the risk or the module says the total risk
		// does not need it.
		boolean requireAcceptance = false;
		
		// Only these store statuses, or a completed online status, need the risk to be accepted.
		if (orderStatusStore == 5 ||
				orderStatusStore == 7 ||
				orderStatusStore == 3 ||
				orderStatusStore == 4 ||
				orderStatusWoo == 3)
		{
			WooCommerceOrderRiskAssessment risk = wooCommerceOrder.getRiskAssessment(user, null);
			if (risk.getUserIdCleared() == null && OnlineStoreFraudDetectionAssistanceModule.requireRiskAcceptance(risk.getTotalRisk()))
			{
				requireAcceptance = true;
			}
		}
		return requireAcceptance;
	}
	
	@Override
	protected void close()
	{
		// Drops the order reference before closing.
		wooCommerceOrder = null;
		super.close();
	}

	/**
	 * All table callbacks are empty, so selecting, clicking or dropping items in the table does
	 * nothing here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{
	}

	public WooCommerceOrder getWooCommerceOrder() {
		return wooCommerceOrder;
	}

	public void setWooCommerceOrder(WooCommerceOrder wooCommerceOrder) {
		// Replaces only the field; the widgets keep showing the previous order until load runs
		// again.
		this.wooCommerceOrder = wooCommerceOrder;
	}
}
