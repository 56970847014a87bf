/*
 * Shows the fraud risk assessment of one online store order and lets staff act on it. The
 * constructor assigns the order, then buildGUI places every component by absolute bounds, setupGUI
 * hides the developer-only button and load fills the labels. load reads a fresh assessment from
 * the order into a field that every other method uses: nine checks become rows of title, risk and
 * notes labels colored by risk, plus an overall rating and a cleared or not-cleared panel. The IP
 * search and weight editing run load again, while clearing risk and adding notes change the
 * assessment and refresh only the parts they touch.
 */
package com.solvitor.modules.onlineStoreModule.gui.orders;

import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.DialogOnlineStoreFraudDetectionAssistanceModuleSettings;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.OnlineStoreFraudDetectionAssistanceModule;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.WooCommerceOrderRiskAssessment;
import com.solvitor.modules.onlineStoreModule.common.OnlineStoreUtils;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Dialog for one WooCommerceOrder. The same row labels are written again on every load, so the
 * dialog can be refreshed in place instead of rebuilt.
 */
public class DialogOnlineStoreOrderFraudDetermination extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 3127841693476950424L;

	/**
	 * Set once by the constructor before buildGUI, which reads it for the title. Every lookup and
	 * action later in the dialog goes through this order.
	 */
	private WooCommerceOrder wooCommerceOrder = null;
	/**
	 * Replaced on each load call with the order's current assessment. Row values, notes, cleared
	 * state and accumulated notes are all read from here.
	 */
	private WooCommerceOrderRiskAssessment wooCommerceOrderRiskAssessment = null;

	/**
	 * Root panel with a null layout, so each child added to it needs explicit bounds.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblOrderId = new HBLabel("Order Id");
	private HBLabel lblDateCreated = new HBLabel("Date Created");
	private HBLabel lblAcount = new HBLabel("Account");
	private JTextArea txtStoreNotes = new JTextArea();
	private HBLabel lblShippingAddress = new HBLabel("Shipping Address");
	private HBLabel lblShippingAddressLabel = new HBLabel("Shipping Address:");
	private HBLabel lblBillingAddress = new HBLabel("Billing Address");
	private HBLabel lblTotal = new HBLabel("Total");
	private HBLabel lblIdVerificationLabel = new HBLabel("ID Verification:");
	private HBPanel panelFraud = new HBPanel("Fraud Detection Assistance Module", true, true);
	private HBLabel lblNotesAVSResult = new HBLabel("");
	private HBLabel lblNotesAddressMatch = new HBLabel("");
	private HBLabel lblNotesNameMatch = new HBLabel("");
	private HBLabel lblNotesShippingMethod = new HBLabel("Shipping Method");
	private HBLabel lblNotesOrderCount = new HBLabel("");
	private HBLabel lblNotesIdVerification = new HBLabel("NEEDS VERIFIED!");
	private HBLabel lblNotesItemInTransaction = new HBLabel("");
	private HBLabel lblNotesRiskCustomerIPAddress = new HBLabel("");
	private HBLabel lblRiskShippingMethod = new HBLabel("");
	private HBLabel lblRiskIdVerification = new HBLabel("");
	private HBLabel lblRiskNameMatch = new HBLabel("");
	private HBLabel lblRiskAddressMatch = new HBLabel("");
	private HBLabel lblRiskAVSResult = new HBLabel("");
	private HBLabel lblRiskOrderCount = new HBLabel("");
	private HBLabel lblRiskItemInTransaction = new HBLabel("");
	private HBLabel lblRiskCustomerIPAddress = new HBLabel("");
	private HBLabel lblCustomerIPAddress = new HBLabel("Customer IP Address:");
	private HBLabel lblItemInTransactionLabel = new HBLabel("Items in Transaction:");
	private HBLabel lblOrderCountLabel = new HBLabel("Order Count:");
	private HBLabel lblShippingMethodLabel = new HBLabel("Shipping Method:");
	private HBLabel lblBillingAddressLabel = new HBLabel("Billing Address:");
	private HBLabel lblAVSResultLabel = new HBLabel("AVS Result:");
	private HBLabel lblAddressMatchLabel = new HBLabel(true, true, "Billing/Shipping Address Match:");
	private HBLabel lblNameMatchLabel = new HBLabel("Name Match:");
	private HBButton btnCheckIPLocation = new HBButton("Search<br>IP Location");
	/**
	 * The 100% shown here is only a starting text; load overwrites it with the calculated overall
	 * risk and recolors it.
	 */
	private HBLabel lblRiskRating = new HBLabel(true, "<center>Overall<br>Risk Rating<br>" + Constants.PERCENTAGE.format(1.0));
	private HBButton btnAddNotes = new HBButton("+");
	private JTextArea txtClearedNotes = new JTextArea();
	/**
	 * Sample text that setupClearedDisplay replaces once the assessment has a clearing user;
	 * otherwise the enclosing panel is hidden.
	 */
	private HBLabel lblCleared = new HBLabel("Cleared by [AB0001] Sample User on 12-31-1969 07:00:00 PM");
	/**
	 * Shares exact bounds with panelRiskCleared; setupClearedDisplay makes just one of the two
	 * visible at a time.
	 */
	private HBButton btnRiskAccepted = new HBButton("Mark as<br>Risk Accepted");
	private HBPanel panelRiskCleared = new HBPanel("Cleared Notes", true, true);
	private HBLabel lblWooCommerceAntiFraudScore = new HBLabel(true, true, "WooCommerce Anti-Fraud Score:");
	private HBLabel lblRiskWooCommerceAntiFraudScore = new HBLabel("");
	private HBLabel lblNotesWooCommerceAntiFraudScore = new HBLabel("");

	/**
	 * Create the dialog.
	 * 
	 * @param user
	 * @param wooCommerceOrder
	 */
	public DialogOnlineStoreOrderFraudDetermination(HBUser user, WooCommerceOrder wooCommerceOrder) {
		// The order must be stored before buildGUI because the title uses its ids. load runs last
		// because it writes into components that buildGUI has created.
		super(user);
		this.wooCommerceOrder = wooCommerceOrder;
		buildGUI();
		setupGUI();
		load();
	}

	/**
	 * Re-reads the assessment and repaints the whole dialog. It runs from the constructor, after
	 * an IP lookup and after a recalculation, so each run also repeats the risk warning popup when
	 * one applies.
	 */
	private void load() {
		wooCommerceOrderRiskAssessment = wooCommerceOrder.getRiskAssessment(user, null);
		lblOrderId.setObjectInLabel(wooCommerceOrder.getWooCommerceId(), true);
		// The creation date is passed to the formatter as epoch milliseconds.
		lblDateCreated.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(wooCommerceOrder.getDateCreated().getMillis()));
		lblAcount.setObjectInLabel(wooCommerceOrder.getAccount(), true);
		txtStoreNotes.setText(wooCommerceOrder.getStoreNotes());
		OnlineStoreUtils.getShippingMethod(wooCommerceOrder.getShippingMethod());
		// Both addresses are looked up in the database by the ids stored on the order, and
		// getDisplay is called directly on each result.
		Address addressShipping = SmokeUtils.getDB().addressGetById(wooCommerceOrder.getShippingId());
		lblBillingAddress.setObjectInLabel(SmokeUtils.getDB().addressGetById(wooCommerceOrder.getBillingId()).getDisplay(), true);
		lblTotal.setObjectInLabel(Constants.CURRENCY.format(wooCommerceOrder.getTotal()), true);
		lblShippingAddress.setObjectInLabel(addressShipping.getDisplay(), true);

		// Check ids 1 to 9 each feed one row of three labels, so a new check needs its own labels,
		// a layout row in buildGUI and a call here with its id.
		setValues(lblAVSResultLabel, lblRiskAVSResult, lblNotesAVSResult, 1);
		setValues(lblAddressMatchLabel, lblRiskAddressMatch, lblNotesAddressMatch, 2);
		setValues(lblNameMatchLabel, lblRiskNameMatch, lblNotesNameMatch, 3);
		setValues(lblIdVerificationLabel, lblRiskIdVerification, lblNotesIdVerification, 4);
		setValues(lblShippingMethodLabel, lblRiskShippingMethod, lblNotesShippingMethod, 5);
		setValues(lblOrderCountLabel, lblRiskOrderCount, lblNotesOrderCount, 6);
		setValues(lblItemInTransactionLabel, lblRiskItemInTransaction, lblNotesItemInTransaction, 7);
		setValues(lblCustomerIPAddress, lblRiskCustomerIPAddress, lblNotesRiskCustomerIPAddress, 8);
		setValues(lblWooCommerceAntiFraudScore, lblRiskWooCommerceAntiFraudScore, lblNotesWooCommerceAntiFraudScore, 9);

		// One overall figure drives three displays: the rating text, its font color and the accent
		// color of the fraud panel, so they always agree.
		double riskLevel = OnlineStoreFraudDetectionAssistanceModule.calculatedTotalRisk(wooCommerceOrderRiskAssessment);
		lblRiskRating.setText(true, "<center>Overall<br>Risk Rating<br>" + Constants.PERCENTAGE.format(riskLevel));
		lblRiskRating.setFontColor(OnlineStoreFraudDetectionAssistanceModule.getRiskColor(riskLevel));
		panelFraud.setAccentColor(OnlineStoreFraudDetectionAssistanceModule.getRiskColor(riskLevel));
		setupClearedDisplay();
		// Runs after the store notes were set from the order above and replaces them with the
		// assessment's accumulated notes; addStoreNote uses the same method to refresh.
		setNotes();

		// A null message means the risk level needs no warning, so no popup is shown.
		String message = OnlineStoreFraudDetectionAssistanceModule.getWarningMessage(riskLevel);
		if (message != null) {
			Utils.showMessageWarning(this, message);
		}
	}

	/**
	 * Fills one check row: the same tooltip on all three labels, the raw risk as text, the notes,
	 * and one color computed from the weighted risk so the row reads as a unit.
	 */
	private void setValues(HBLabel lblTitle, HBLabel lblRisk, HBLabel lblNotes, int checkId) {
		if (checkId == 9) {
			LOGGER.info(Integer.valueOf(9));
		}
		// The risk may be null when a check has no result.
		Double risk = wooCommerceOrderRiskAssessment.getRiskAssessment(checkId);
		String tooltip = wooCommerceOrderRiskAssessment.getToolTip(checkId);
		lblTitle.setToolTipText(tooltip);
		lblRisk.setToolTipText(tooltip);
		lblNotes.setToolTipText(tooltip);
		// String.valueOf on a null Double gives the text "null", which is why the null case is
		// replaced with "Unknown" right after.
		String riskString = String.valueOf(risk);
		if (risk == null) {
			riskString = "Unknown";
		}
		lblRisk.setText(true, riskString);

		lblNotes.setText(true, wooCommerceOrderRiskAssessment.getRiskNotes(checkId));
		// The risk label is handed to format along with the check id, and the weighted value it
		// returns, not the raw risk, picks the row color.
		Double weightedRisk = OnlineStoreFraudDetectionAssistanceModule.format(lblRisk, risk, checkId);
		Color riskColor = OnlineStoreFraudDetectionAssistanceModule.getRiskColor(weightedRisk);
		lblTitle.setFontColor(riskColor);
		lblRisk.setFontColor(riskColor);
		lblNotes.setFontColor(riskColor);
	}

	/**
	 * Runs once at construction, after the layout exists and before load.
	 */
	private void setupGUI() {
		// The IP location button is shown only when the user passes the developer check; its
		// action otherwise cannot be reached from the dialog.
		btnCheckIPLocation.setVisible(SystemAccess.userIsDev(user));
		// The notes area is read-only, so notes change only through the add-note button and its
		// input dialog.
		txtStoreNotes.setEditable(false);
	}

	/**
	 * Fetches the account fresh from the database by the order's account id instead of using the
	 * account object load showed in the label.
	 */
	protected void viewAccount() {
		HBAccount account = SmokeUtils.getDB().accountGetById(wooCommerceOrder.getAccountId());
		DialogAccountInformation d = new DialogAccountInformation(user, account);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
	}

	protected void sendSMS() {
		// The SMS dialog opens only when the access check for that dialog's function id passes for
		// the current user; otherwise nothing more happens here.
		if (SystemAccess.checkAndProcessFailure(SystemAccess.getAccessFunctionId(DialogSMSMessageWithCustomer.class), user)) {
			HBAccount account = SmokeUtils.getDB().accountGetById(wooCommerceOrder.getAccountId());
			DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(user, account);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);
		}
	}

	/**
	 * Only delegates to the parent close; the Close button's listener calls this.
	 */
	@Override
	protected void close() {
		super.close();
	}

	/**
	 * Asks the assessment to refresh IP data for the customer IP on this order, keyed by the
	 * internal order id.
	 */
	protected void searchForIpLocation() {
		String ip = wooCommerceOrder.getCustomerIpAddress();
		try {
			wooCommerceOrderRiskAssessment.updateIpAddressInformation(wooCommerceOrder.getId(), ip);
		} catch (ExceptionSmokeBasic e) {
			// A failure is reported in a message box, and load still runs below, so the dialog
			// redraws with whatever the assessment holds either way.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		load();
	}

	/**
	 * Returns the assessment from the latest load, or from the last refresh triggered by an
	 * action.
	 */
	public WooCommerceOrderRiskAssessment getRiskAssessment() {
		return wooCommerceOrderRiskAssessment;
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI() {
		// The title carries both the store's order number and the internal HBID, so the two id
		// systems can be matched.
		setTitle("Risk Assessment for Online Store Order #" + wooCommerceOrder.getWooCommerceId() + " [HBID:" + wooCommerceOrder.getId() + "]");
		setBounds(1, 1, 1569, 848);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout nothing resizes with the window; every component below depends on its
		// hard-coded bounds and the fixed size set above.
		contentPanel.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(1289, 697, 245, 92);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		btnClose.setFontSize(30);
		lblOrderId.setBounds(151, 19, 63, 24);
		contentPanel.add(lblOrderId);
		lblDateCreated.setBounds(151, 54, 225, 24);
		contentPanel.add(lblDateCreated);

		HBLabel lblOrderIdCaption = new HBLabel("Order Id:");
		lblOrderIdCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOrderIdCaption.setBounds(24, 19, 117, 24);
		contentPanel.add(lblOrderIdCaption);

		HBLabel lblOrderDateCaption = new HBLabel("Order Date:");
		lblOrderDateCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOrderDateCaption.setBounds(24, 54, 117, 24);
		contentPanel.add(lblOrderDateCaption);

		HBLabel lblAccountCaption = new HBLabel("Account:");
		lblAccountCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccountCaption.setBounds(416, 19, 119, 24);
		contentPanel.add(lblAccountCaption);
		lblAcount.setHorizontalAlignment(SwingConstants.LEFT);
		lblAcount.setBounds(545, 19, 391, 24);
		contentPanel.add(lblAcount);
		// Store notes panel with its own null layout; the scroll pane and the + button are placed
		// inside it.
		HBPanel panelStoreNotes = new HBPanel("Store Notes", true, true);
		panelStoreNotes.setBounds(1034, 124, 500, 178);
		contentPanel.add(panelStoreNotes);
		panelStoreNotes.setLayout(null);

		JScrollPane scrollPaneStoreNotes = new JScrollPane();
		scrollPaneStoreNotes.setBounds(10, 21, 437, 146);
		panelStoreNotes.add(scrollPaneStoreNotes);
		txtStoreNotes.setWrapStyleWord(true);
		txtStoreNotes.setLineWrap(true);
		scrollPaneStoreNotes.setViewportView(txtStoreNotes);

		btnAddNotes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				addStoreNote();
			}
		});
		btnAddNotes.setBounds(457, 23, 32, 32);
		panelStoreNotes.add(btnAddNotes);
		lblShippingAddressLabel.setVerticalAlignment(SwingConstants.TOP);
		lblShippingAddressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShippingAddress.setVerticalAlignment(SwingConstants.TOP);

		HBLabel lblTotalLabel = new HBLabel("Total:");
		lblTotalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalLabel.setBounds(10, 89, 130, 24);
		contentPanel.add(lblTotalLabel);
		lblTotal.setBounds(150, 89, 134, 24);
		contentPanel.add(lblTotal);

		HBButton btnSendSMS = new HBButton("Send SMS");
		btnSendSMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendSMS();
			}
		});
		btnSendSMS.setFontSize(18);
		btnSendSMS.setBorderWidth(2);
		btnSendSMS.setBounds(949, 15, 151, 28);
		contentPanel.add(btnSendSMS);

		HBButton btnViewAccount = new HBButton("View Account");
		btnViewAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				viewAccount();
			}
		});
		btnViewAccount.setFontSize(18);
		btnViewAccount.setBorderWidth(2);
		btnViewAccount.setBounds(788, 15, 151, 28);
		contentPanel.add(btnViewAccount);
		lblIdVerificationLabel.setVerticalAlignment(SwingConstants.TOP);
		lblIdVerificationLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// Rows inside the fraud panel share three columns: right-aligned titles ending at x 180,
		// risk values at x 184 and notes at x 427. Each row sits at its own y, from 22 down to
		// 405.
		panelFraud.setLayout(null);
		panelFraud.setBounds(38, 124, 986, 665);
		contentPanel.add(panelFraud);
		lblAVSResultLabel.setFontName("Courier New");
		lblAVSResultLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAVSResultLabel.setBounds(70, 22, 110, 24);

		panelFraud.add(lblAVSResultLabel);
		lblNotesAVSResult.setBounds(427, 22, 527, 24);

		panelFraud.add(lblNotesAVSResult);
		lblNotesAddressMatch.setBounds(427, 51, 250, 24);

		panelFraud.add(lblNotesAddressMatch);
		lblAddressMatchLabel.setFontName("Courier New");
		lblAddressMatchLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddressMatchLabel.setBounds(10, 51, 170, 38);

		panelFraud.add(lblAddressMatchLabel);
		lblNameMatchLabel.setFontName("Courier New");
		lblNameMatchLabel.setVerticalAlignment(SwingConstants.TOP);
		lblNameMatchLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameMatchLabel.setBounds(70, 100, 110, 24);

		panelFraud.add(lblNameMatchLabel);
		lblNotesNameMatch.setVerticalAlignment(SwingConstants.TOP);
		lblNotesNameMatch.setBounds(427, 100, 549, 69);

		panelFraud.add(lblNotesNameMatch);
		lblNotesAVSResult.setFontName("Courier New");
		lblNotesAddressMatch.setFontName("Courier New");
		lblNotesNameMatch.setFontName("Courier New");
		lblNotesIdVerification.setHorizontalAlignment(SwingConstants.LEFT);
		lblBillingAddressLabel.setBounds(405, 54, 130, 24);
		contentPanel.add(lblBillingAddressLabel);
		lblBillingAddressLabel.setVerticalAlignment(SwingConstants.TOP);
		lblBillingAddressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBillingAddress.setVerticalAlignment(SwingConstants.TOP);
		lblIdVerificationLabel.setBounds(36, 182, 144, 24);

		panelFraud.add(lblIdVerificationLabel);
		lblShippingMethodLabel.setFontName("Courier New");
		lblShippingMethodLabel.setBounds(20, 212, 160, 24);

		panelFraud.add(lblShippingMethodLabel);
		lblShippingMethodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotesShippingMethod.setFontName("Courier New");
		lblNotesShippingMethod.setBounds(427, 212, 527, 69);

		panelFraud.add(lblNotesShippingMethod);
		lblRiskIdVerification.setFontSize(14);
		lblRiskIdVerification.setFontName("Courier New");
		lblRiskIdVerification.setBounds(184, 182, 233, 24);

		panelFraud.add(lblRiskIdVerification);
		lblRiskShippingMethod.setFontSize(14);
		lblRiskShippingMethod.setFontName("Courier New");
		lblRiskShippingMethod.setBounds(184, 212, 233, 24);

		panelFraud.add(lblRiskShippingMethod);
		lblRiskNameMatch.setVerticalAlignment(SwingConstants.TOP);
		lblRiskNameMatch.setFontSize(14);
		lblRiskNameMatch.setFontName("Courier New");
		lblRiskNameMatch.setBounds(184, 100, 233, 24);

		panelFraud.add(lblRiskNameMatch);
		lblRiskAddressMatch.setFontSize(14);
		lblRiskAddressMatch.setFontName("Courier New");
		lblRiskAddressMatch.setBounds(184, 51, 233, 24);

		panelFraud.add(lblRiskAddressMatch);
		lblRiskAVSResult.setFontSize(14);
		lblRiskAVSResult.setFontName("Courier New");
		lblRiskAVSResult.setBounds(184, 22, 233, 24);

		panelFraud.add(lblRiskAVSResult);
		lblOrderCountLabel.setFontName("Courier New");
		lblOrderCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOrderCountLabel.setBounds(57, 286, 123, 24);

		panelFraud.add(lblOrderCountLabel);
		lblRiskOrderCount.setFontSize(14);
		lblRiskOrderCount.setFontName("Courier New");
		lblRiskOrderCount.setBounds(184, 286, 233, 24);

		panelFraud.add(lblRiskOrderCount);
		// The UNKNOWN placeholders here and on the rows below hold only until load runs setValues
		// and writes the real notes.
		lblNotesOrderCount.setText("UNKNOWN");
		lblNotesOrderCount.setFontName("Courier New");
		lblNotesOrderCount.setBounds(427, 286, 517, 24);

		panelFraud.add(lblNotesOrderCount);
		lblNotesItemInTransaction.setText("UNKNOWN");
		lblNotesItemInTransaction.setFontName("Courier New");
		lblNotesItemInTransaction.setBounds(427, 321, 527, 38);

		panelFraud.add(lblNotesItemInTransaction);
		lblItemInTransactionLabel.setFontName("Courier New");
		lblItemInTransactionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemInTransactionLabel.setBounds(10, 321, 170, 24);

		panelFraud.add(lblItemInTransactionLabel);
		lblRiskItemInTransaction.setFontSize(14);
		lblRiskItemInTransaction.setFontName("Courier New");
		lblRiskItemInTransaction.setBounds(184, 321, 233, 24);

		panelFraud.add(lblRiskItemInTransaction);
		lblCustomerIPAddress.setFontName("Courier New");
		lblCustomerIPAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCustomerIPAddress.setBounds(20, 356, 160, 24);

		panelFraud.add(lblCustomerIPAddress);
		lblRiskCustomerIPAddress.setFontSize(14);
		lblRiskCustomerIPAddress.setFontName("Courier New");
		lblRiskCustomerIPAddress.setBounds(184, 356, 233, 24);

		panelFraud.add(lblRiskCustomerIPAddress);
		lblNotesRiskCustomerIPAddress.setText("UNKNOWN");
		lblNotesRiskCustomerIPAddress.setFontName("Courier New");
		lblNotesRiskCustomerIPAddress.setBounds(427, 356, 511, 38);

		panelFraud.add(lblNotesRiskCustomerIPAddress);
		lblShippingAddressLabel.setBounds(788, 54, 130, 24);
		contentPanel.add(lblShippingAddressLabel);
		lblShippingAddress.setBounds(928, 54, 250, 71);
		contentPanel.add(lblShippingAddress);
		lblNotesIdVerification.setFontName("Courier New");
		lblNotesIdVerification.setBounds(427, 182, 279, 24);

		panelFraud.add(lblNotesIdVerification);

		// Its visibility is decided later by setupGUI, not here.
		btnCheckIPLocation.setBounds(1215, 15, 100, 46);
		contentPanel.add(btnCheckIPLocation);
		btnCheckIPLocation.setBorderWidth(2);
		btnCheckIPLocation.setFontSize(14);
		btnCheckIPLocation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				searchForIpLocation();
			}
		});
		lblRiskRating.setFontName("Courier New");
		lblRiskRating.setBounds(1034, 459, 500, 227);
		lblRiskRating.setHorizontalAlignment(SwingConstants.CENTER);
		lblRiskRating.setFontSize(45);
		lblIdVerificationLabel.setFontName("Courier New");
		contentPanel.add(lblRiskRating);
		// Cleared panel, at the same spot as btnRiskAccepted added next, so the cleared details
		// replace the button once risk is accepted.
		panelRiskCleared.setLayout(null);
		panelRiskCleared.setBounds(1034, 308, 500, 140);
		contentPanel.add(panelRiskCleared);

		JScrollPane scrollPaneClearedNotes = new JScrollPane();
		scrollPaneClearedNotes.setBounds(10, 44, 480, 87);
		panelRiskCleared.add(scrollPaneClearedNotes);
		txtClearedNotes.setEditable(false);
		txtClearedNotes.setWrapStyleWord(true);
		txtClearedNotes.setText((String) null);
		txtClearedNotes.setLineWrap(true);
		scrollPaneClearedNotes.setViewportView(txtClearedNotes);
		lblCleared.setHorizontalAlignment(SwingConstants.CENTER);
		lblCleared.setBounds(10, 18, 480, 24);
		panelRiskCleared.add(lblCleared);

		// Same rectangle as panelRiskCleared; adding both here keeps the layout fixed, and
		// setupClearedDisplay hides one of them.
		btnRiskAccepted.setBounds(1034, 308, 500, 140);
		contentPanel.add(btnRiskAccepted);

		btnRiskAccepted.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				clearRisk();
			}
		});
		btnRiskAccepted.setFont(new Font("Tahoma", Font.PLAIN, 35));
		lblCustomerIPAddress.setVerticalAlignment(SwingConstants.TOP);
		lblCustomerIPAddress.setFontBold();
		lblItemInTransactionLabel.setVerticalAlignment(SwingConstants.TOP);
		lblItemInTransactionLabel.setFontBold();
		lblOrderCountLabel.setVerticalAlignment(SwingConstants.TOP);
		lblOrderCountLabel.setFontBold();
		lblShippingMethodLabel.setVerticalAlignment(SwingConstants.TOP);
		lblShippingMethodLabel.setFontBold();
		lblBillingAddressLabel.setFontBold();
		lblAVSResultLabel.setVerticalAlignment(SwingConstants.TOP);
		lblAVSResultLabel.setFontBold();
		lblAddressMatchLabel.setVerticalAlignment(SwingConstants.TOP);
		lblAddressMatchLabel.setFontBold();
		lblNameMatchLabel.setFontBold();
		lblRiskRating.setFontBold();
		lblRiskShippingMethod.setVerticalAlignment(SwingConstants.TOP);
		lblRiskShippingMethod.setFontBold();
		lblRiskIdVerification.setVerticalAlignment(SwingConstants.TOP);
		lblRiskIdVerification.setFontBold();
		lblRiskNameMatch.setFontBold();
		lblRiskAddressMatch.setVerticalAlignment(SwingConstants.TOP);
		lblRiskAddressMatch.setFontBold();
		lblRiskAVSResult.setVerticalAlignment(SwingConstants.TOP);
		lblRiskAVSResult.setFontBold();
		lblRiskOrderCount.setVerticalAlignment(SwingConstants.TOP);
		lblRiskOrderCount.setFontBold();
		lblRiskItemInTransaction.setVerticalAlignment(SwingConstants.TOP);
		lblRiskItemInTransaction.setFontBold();
		lblRiskCustomerIPAddress.setVerticalAlignment(SwingConstants.TOP);

		// The WooCommerce score row is the last and tallest, with a notes area 249 pixels high
		// that fills the rest of the fraud panel.
		lblWooCommerceAntiFraudScore.setVerticalAlignment(SwingConstants.TOP);
		lblWooCommerceAntiFraudScore.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWooCommerceAntiFraudScore.setFontName("Courier New");
		lblWooCommerceAntiFraudScore.setBounds(20, 405, 160, 38);

		panelFraud.add(lblWooCommerceAntiFraudScore);
		lblRiskWooCommerceAntiFraudScore.setVerticalAlignment(SwingConstants.TOP);
		lblRiskWooCommerceAntiFraudScore.setFontSize(14);
		lblRiskWooCommerceAntiFraudScore.setFontName("Courier New");
		lblRiskWooCommerceAntiFraudScore.setBounds(184, 405, 233, 38);

		panelFraud.add(lblRiskWooCommerceAntiFraudScore);
		lblNotesWooCommerceAntiFraudScore.setVerticalAlignment(SwingConstants.TOP);
		lblNotesWooCommerceAntiFraudScore.setText("UNKNOWN");
		lblNotesWooCommerceAntiFraudScore.setFontName("Courier New");
		lblNotesWooCommerceAntiFraudScore.setBounds(427, 405, 511, 249);

		panelFraud.add(lblNotesWooCommerceAntiFraudScore);
		lblRiskCustomerIPAddress.setFontBold();
		lblBillingAddress.setBounds(545, 54, 250, 71);
		contentPanel.add(lblBillingAddress);
		lblNotesIdVerification.setVerticalAlignment(SwingConstants.TOP);
		lblNotesOrderCount.setVerticalAlignment(SwingConstants.TOP);
		lblNotesItemInTransaction.setVerticalAlignment(SwingConstants.TOP);
		lblNotesShippingMethod.setVerticalAlignment(SwingConstants.TOP);
		lblNotesAVSResult.setVerticalAlignment(SwingConstants.TOP);
		lblNotesAddressMatch.setVerticalAlignment(SwingConstants.TOP);
		lblNotesRiskCustomerIPAddress.setVerticalAlignment(SwingConstants.TOP);
		
		// Opens the check weight settings; changed weights lead to a full risk recalculation for
		// this order.
		HBButton btnEditWeights = new HBButton("Edit<br>Check Weights");
		btnEditWeights.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editWeights();
			}
		});
		btnEditWeights.setFontSize(30);
		btnEditWeights.setBounds(1034, 697, 245, 92);
		contentPanel.add(btnEditWeights);
	}

	/**
	 * isModified is read right after setVisible returns, and only a modified result triggers
	 * recalculation, so closing the settings without changes leaves the shown assessment as is.
	 */
	protected void editWeights() {
		DialogOnlineStoreFraudDetectionAssistanceModuleSettings d = new DialogOnlineStoreFraudDetectionAssistanceModuleSettings(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		if (d.isModified()) {
			recalculate();
		}
	}
	
	/**
	 * Recalculates the order's risk with the current weights and then reloads so the new
	 * assessment replaces the field. The wait cursor is set before the recalculation and reset
	 * after load finishes.
	 */
	private void recalculate() {
		Utils.setWaitCursor(this);
		wooCommerceOrder.recalculateRisk(user);
		load();
		Utils.setDefaultCursor(this);
	}

	/**
	 * A null text from the input dialog is taken as cancel and leaves the assessment uncleared.
	 * Otherwise the current user's id and the reason are recorded on the assessment.
	 */
	protected void clearRisk() {
		DialogTextInput d = new DialogTextInput(user, "Risk Assessment Cleared Reason", "Risk Assessment Cleared Reason", null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String txt = d.getText();
		if (txt != null) {
			wooCommerceOrderRiskAssessment.setCleared(user.getId(), txt);
			// Only the cleared area is refreshed; the overall rating and the rows stay as they
			// were.
			setupClearedDisplay();
		}
	}

	/**
	 * A non-null clearing user id is the only test used: with one, the clearer's name, the
	 * clearing time and the reason are shown and the accept button is hidden; without one, the
	 * button is shown instead.
	 */
	private void setupClearedDisplay() {
		if (wooCommerceOrderRiskAssessment.getUserIdCleared() != null) {
			lblCleared.setText("Cleared by " + SMoKEMetaData.getUserById(wooCommerceOrderRiskAssessment.getUserIdCleared()) + " on "
					+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(wooCommerceOrderRiskAssessment.getDateCleared().getMillis()));
			txtClearedNotes.setText(wooCommerceOrderRiskAssessment.getNotesCleared());
			btnRiskAccepted.setVisible(false);
			panelRiskCleared.setVisible(true);
		} else {
			panelRiskCleared.setVisible(false);
			btnRiskAccepted.setVisible(true);
		}
	}

	/**
	 * Adds a note to the assessment under the current user; cancelling the input returns null and
	 * changes nothing.
	 */
	protected void addStoreNote() {
		DialogTextInput d = new DialogTextInput(user, "Risk Assessment Note", "Risk Assessment Note", null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String txt = d.getText();
		if (txt != null) {
			wooCommerceOrderRiskAssessment.appendNote(user, txt);
			setNotes();
		}
	}

	/**
	 * Shows the assessment's notes text in the read-only notes area; load and addStoreNote both
	 * call it.
	 */
	private void setNotes() {
		txtStoreNotes.setText(wooCommerceOrderRiskAssessment.getNotes());
	}
}
