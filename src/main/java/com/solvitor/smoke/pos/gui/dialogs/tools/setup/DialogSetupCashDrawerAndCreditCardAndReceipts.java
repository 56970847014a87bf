/*
 * Shows one settings window for cash drawer closing rules, drawer denomination thresholds,
 * accepted card types, a credit card minimum and payment discounts or service fees. The
 * constructor always lays out the components with absolute bounds. When a user is given, it also
 * wires the field callback, builds the discounts table, fills the fields from SMoKEProperties and
 * SMoKEMetaData in load, and fills the table. Field values are written back only when save runs.
 * Discounts and fees are changed through their own edit dialog and the remove handler, separately
 * from save, and the table is rebuilt after each change. A save that completes hides the window,
 * and getSuccess then reports true to the caller.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings.DialogCreditCardProcessorSettings;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardContactInformation;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.transaction.payment.TransactionPaymentDiscountOrFee;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddCreditCardDescriptions;

import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Implements CallbackHBTextField so the credit card minimum field can report edits, and
 * CallbackHBTable so the discounts table can report events. Only valueUpdated and the double-click
 * handler do any work.
 */
public class DialogSetupCashDrawerAndCreditCardAndReceipts extends SMoKEDialogWithEscape implements CallbackHBTextField, CallbackHBTable 
{
	private static final long serialVersionUID = -1341867324973571170L;

	private HBButton btnSave = new HBButton("Save");
	/**
	 * Becomes true only at the end of a save that throws no ExceptionSaveProblem, so closing
	 * through Cancel leaves it false.
	 */
	private boolean success = false;

	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Both radio buttons are grouped and then hidden in setupGUI. load still selects one from the
	 * stored processing mode, and save reads that choice only to decide whether to reload the
	 * processor.
	 */
	private HBRadioButton rdbtnUseStandAlone = new HBRadioButton("Use Stand Alone Terminal Processing");
	private HBRadioButton rdbtnUseInternalUSAePay = new HBRadioButton("Use Internal USA ePay Credit Card Processing");
	
	/**
	 * The remove and edit buttons are fields, while the add button is a local in buildGUI; all
	 * three are placed in the discounts panel.
	 */
	private HBButton btnPaymentDiscountServiceFeeRemove = new HBButton(7);
	private HBButton btnPaymentDiscountServiceFeeEdit = new HBButton(6);

	/**
	 * The four card checkboxes are filled from the acceptable card types map and saved as the
	 * accept_* properties. They sit in panelCardTypes, which only dev users see, and setupGUI
	 * hides them when internal credit card processing is on.
	 */
	private HBCheckBox chckbxAcceptDiscover = new HBCheckBox("Discover");
	private HBCheckBox chckbxAcceptAmericanExpressDinersClub = new HBCheckBox("American Express");
	private HBCheckBox chckbxAcceptMastercard = new HBCheckBox("Mastercard");
	private HBCheckBox chckbxAcceptVisa = new HBCheckBox("Visa");
	private final HBPanel panel_1 = new HBPanel("Credit Card Setup");
	private final HBPanel panel_2 = new HBPanel("Cash Drawer Setup");
	/**
	 * Starts empty; setupTables puts the discounts table into it once that table exists.
	 */
	private JScrollPane spPaymentDiscountsAndServiceFees = new JScrollPane();	
	private HBPanel panelPaymentDiscountsAndServiceFees = new HBPanel
		(
			"Payment Discount & Payment Service Fees",
			true,
			true
		);
	
	/**
	 * Stays null until setupTables runs, and the constructor calls setupTables only for a non-null
	 * user. loadDiscountsAndFees and the edit and remove handlers all dereference this field.
	 */
	private HBTable tablePaymentDiscountsAndServiceFees = null;
	/**
	 * Mirrors the cash_drawer_force_cash_sales_to_safe property. It is read in load and written as
	 * "true" or "false" in save.
	 */
	private HBCheckBox chckbxAtDrawerClosing = new HBCheckBox("<html>At drawer closing, force all cash sales for day to safe.");
	private final HBLabel lblWhenCashDrawer = new HBLabel(true, "When cash drawer has a difference, the maximum");
	private final HBPanel panel_3 = new HBPanel("Drawer Closing",true, true);
	private final HBPanel panel_4 = new HBPanel("Cash Drawer Threshold Notifications", true, true);
	/**
	 * This checkbox decides whether the nine lower threshold fields are editable, and whether save
	 * writes their text or blanks their keys.
	 */
	private final HBCheckBox chckbxNotifyManagementWhenQuantitiesFallBelowThresholds = new HBCheckBox("<html>Notify management when quantities left in drawer fall below these thresholds</html>");
	private final HBLabel lblquarterrolls = new HBLabel("<html><center>Quarter<br>Rolls</html>");
	private final HBLabel lblpennyrolls = new HBLabel("<html><center>Penny<br>Rolls</html>");
	private final HBLabel lblnickelrolls = new HBLabel("<html><center>Nickel<br>Rolls</html>");
	private final HBLabel lbldimerolls = new HBLabel("<html><center>Dime<br>Rolls</html>");
	/**
	 * Captions for the lower threshold row. buildGUI creates separate local copies of the same
	 * captions for the upper row.
	 */
	private final HBLabel lbls = new HBLabel("1s");
	private final HBLabel lbls_1 = new HBLabel("5s");
	private final HBLabel lbls_2 = new HBLabel("10s");
	private final HBLabel lbls_3 = new HBLabel("20s");
	private final HBLabel lbls_4 = new HBLabel("Large");
	/**
	 * The nine lower fields hold the management thresholds stored under the
	 * cash_drawer_notify_quantity_* keys that have no _user suffix. They are plain text fields, so
	 * save stores whatever text they contain without validation.
	 */
	private final JTextField txtNotificationRollsPenny = new JTextField();
	private final JTextField txtNotificationRollsNickel = new JTextField();
	private final JTextField txtNotificationRollsDime = new JTextField();
	private final JTextField txtNotificationRollsQuarter = new JTextField();
	private final JTextField txtNotification1s = new JTextField();
	private final JTextField txtNotification5s = new JTextField();
	private final JTextField txtNotification10s = new JTextField();
	private final JTextField txtNotification20s = new JTextField();
	private final JTextField txtNotificationLarge = new JTextField();
	private final HBLabel lblBankAccountNumber = new HBLabel("<html>Bank account number for deposit slip.<br>Recommend just putting last four digits.</html>");
	/**
	 * Free text saved under cash_drawer_bank_slip_account_number. Nothing is checked or trimmed
	 * before it is stored.
	 */
	private final JTextField txtBankAccountNumber = new JTextField();
	private HBPanel panelCardTypes;
	
	/**
	 * Takes a whole-number percentage whose min and max arguments are 0 and 100. save validates it
	 * with validateInteger and writes it to cash_drawer_maximum_difference_percentage.
	 */
	private HBTextField txtMaximumDifferenceAllowedPercentage = new HBTextField
	(
		"Max Percentage Difference",
		0,
		100,
		true,
		false,
		true
	);

	/**
	 * With a minimum of 0d and a null maximum, the dollar amount has no upper bound. It is read
	 * and written as a Double under cash_drawer_maximum_difference_dollars, and load shows zero
	 * when that property is missing.
	 */
	private HBTextField txtMaximumDifferenceAllowedDollarsX = new HBTextField
	(
		"Max Percentage Difference",
		0d,
		null,
		true,
		false,
		true
	);
	
	private final HBLabel lblWhicheverIs = new HBLabel(". Whichever is less.");
	/**
	 * Opens the processor settings dialog only for admin or dev users; other users get a message
	 * instead.
	 */
	private HBButton btnCreditCardAdvancedSettings = new HBButton("Advanced Credit Card Settings");
	
	/**
	 * These upper threshold fields are created inside buildGUI rather than here, so they are null
	 * until buildGUI has run; the constructor calls buildGUI first for that reason. Their values
	 * go to keys ending in _user and are written on every save, whatever the notify checkbox
	 * shows.
	 */
	private JTextField txtNotificationRollsPennyUser;
	private JTextField txtNotificationRollsNickelUser;
	private JTextField txtNotificationRollsDimeUser;
	private JTextField txtNotificationRollsQuarterUser;
	private JTextField txtNotification1sUser;
	private JTextField txtNotification5sUser;
	private JTextField txtNotification10sUser;
	private JTextField txtNotification20sUser;
	private JTextField txtNotificationLargeUser;
	/**
	 * An empty or invalid entry means no minimum is applied. setupGUI registers this dialog as its
	 * callback, so every edit reruns updateLabels.
	 */
	private HBTextField txtCreditCardMinimum = new HBTextField
	(
		"Credit Card Minimum",
		0, // min
		null, // max
		false,
		false,
		true
	);
	
	/**
	 * Status text under the minimum field, set only by updateLabels: green when a minimum is
	 * active, red when none is.
	 */
	private HBLabel lblCreditCardMinimum = new HBLabel();

	/**
	 * buildGUI runs for any user value, so the layout always exists. All data work needs a user,
	 * so with null the fields stay empty and the table is never created. setupTables must come
	 * before loadDiscountsAndFees, because the latter clears the table the former builds.
	 */
	public DialogSetupCashDrawerAndCreditCardAndReceipts(HBUser user )
	{
		super( user );
		buildGUI();

		if (user != null)
		{
			setupGUI();
			setupTables();
			load();
			loadDiscountsAndFees();

			// buildGUI adds the discounts panel unconditionally. Here it is hidden unless
			// SystemAccess reports payment discounts or fees as available.
			panelPaymentDiscountsAndServiceFees.setVisible
			(
				SystemAccess.isPaymentDiscountOrFeeAvailable()
			);
		}
	}

	/**
	 * Builds the table from TransactionPaymentDiscountOrFee's basic metadata and passes this
	 * dialog, a CallbackHBTable, as the callback argument so table events can reach the overrides
	 * at the end. It then shows the table in the scroll pane that buildGUI placed.
	 */
	private void setupTables() 
	{
		tablePaymentDiscountsAndServiceFees = new HBTable
		(
			TransactionPaymentDiscountOrFee.getMetaData
			(
				user, 
				this, 
				TransactionPaymentDiscountOrFee.MDI_BASIC
			)			
		);
	
		spPaymentDiscountsAndServiceFees.setViewportView
		(
			tablePaymentDiscountsAndServiceFees
		);
	
	}

	private void setupGUI()
	{
		// The callback id is the hashCode of the property key. updateLabels tests against the same
		// expression, so the two must stay in step or the label will stop updating.
		txtCreditCardMinimum.setCallback("minimum_credit_card_amount".hashCode(), this);

		// The group keeps at most one of the two hidden radio buttons selected, which lets save
		// read the internal processing choice from a single button.
		rdbtnUseStandAlone.setVisible( false );
		rdbtnUseInternalUSAePay.setVisible( false );
		ButtonGroup bgCredit = new ButtonGroup();
		btnCreditCardAdvancedSettings.setBackground(SystemColor.controlDkShadow);

		bgCredit.add( rdbtnUseStandAlone );
		bgCredit.add( rdbtnUseInternalUSAePay );

		// adjustCreditEnabled is also called at the end of load and from both radio listeners, so
		// any logic added there runs at every one of these points.
		adjustCreditEnabled();

		// When internal processing is on, the card checkboxes are hidden but keep the state load
		// gave them, and save still writes all four accept_* values.
		chckbxAcceptAmericanExpressDinersClub.setVisible(! SMoKEMetaData.useInternalCreditCardProcessing());
		chckbxAcceptDiscover.setVisible(! SMoKEMetaData.useInternalCreditCardProcessing());
		chckbxAcceptVisa.setVisible(! SMoKEMetaData.useInternalCreditCardProcessing());
		chckbxAcceptMastercard.setVisible(! SMoKEMetaData.useInternalCreditCardProcessing());
	}

	/**
	 * Every panel uses a null layout with hard-coded bounds, so moving or resizing a component
	 * means editing its setBounds numbers. panel_2 on the left holds drawer settings, panel_1 on
	 * the right holds credit card settings, and the save, cancel and bank account controls sit
	 * directly on the content pane.
	 */
	private void buildGUI() 
	{
		setTitle("Cash Drawer & Credit Card Management");
		setBounds(100, 100, 968, 798);
		setContentPane(contentPanel);

		contentPanel.setLayout(null);
		btnSave.setBounds(722, 646, 209, 91);
		contentPanel.add(btnSave);
		
		// Saving does not close the window directly; save hides it only after every write has
		// succeeded.
		btnSave.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					save();
				}
			}
		);
		
		
		panel_1.setBounds(396, 11, 535, 543);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		
		
		// The General Settings panel holds the credit card minimum field together with the status
		// label that updateLabels keeps current.
		HBPanel panel = new HBPanel("General Settings",true, true);
		panel.setBounds(20, 188, 494, 64);
		panel_1.add(panel);
		panel.setLayout(null);
		
		HBLabel lblCreditCardMinimumLabel = new HBLabel(true, true, "Credit Card<br>Minimum");
		lblCreditCardMinimumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCreditCardMinimumLabel.setBounds(10, 22, 69, 31);
		panel.add(lblCreditCardMinimumLabel);
		
		txtCreditCardMinimum.setHorizontalAlignment(SwingConstants.CENTER);
		txtCreditCardMinimum.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtCreditCardMinimum.setBounds(89, 22, 104, 33);
		panel.add(txtCreditCardMinimum);
		
		lblCreditCardMinimum.setHorizontalAlignment(SwingConstants.LEFT);
		lblCreditCardMinimum.setBounds(203, 22, 281, 31);
		panel.add(lblCreditCardMinimum);
		panel_2.setBounds(21, 11, 365, 594);
		contentPanel.add(panel_2);
		panel_2.setLayout(null);
		
		// Visibility is decided from user here, so the user must already be set by super(user);
		// the constructor's order guarantees this.
		panelCardTypes = new HBPanel("Card Types To Accept",true, true);
		panelCardTypes.setBounds(20, 97, 494, 84);
		panel_1.add(panelCardTypes);
		panelCardTypes.setLayout(null);
		
		panelCardTypes.setVisible(SystemAccess.userIsDev(user));
		
		// panel_3 lays out a sentence made of several labels, with the percentage and dollar
		// fields placed inline between them.
		panel_3.setBounds(16, 28, 334, 151);
		panel_2.add(panel_3);
		panel_3.setLayout(null);
		
		lblWhicheverIs.setFont(new Font("Consolas", Font.PLAIN, 12));
		lblWhicheverIs.setBounds(201, 117, 114, 20);
		panel_3.add(lblWhicheverIs);
		txtMaximumDifferenceAllowedDollarsX.setBounds(146, 117, 53, 20);
		panel_3.add(txtMaximumDifferenceAllowedDollarsX);
		txtMaximumDifferenceAllowedDollarsX.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblCashSalesWith = new HBLabel("with a maximum of $");
		lblCashSalesWith.setFont(new Font("Consolas", Font.PLAIN, 12));
		lblCashSalesWith.setBounds(29, 117, 120, 20);
		panel_3.add(lblCashSalesWith);
		lblWhenCashDrawer.setFont(new Font("Consolas", Font.PLAIN, 12));
		lblWhenCashDrawer.setBounds(29, 73, 280, 20);
		panel_3.add(lblWhenCashDrawer);
		txtMaximumDifferenceAllowedPercentage.setBounds(146, 94, 53, 20);
		panel_3.add(txtMaximumDifferenceAllowedPercentage);
		txtMaximumDifferenceAllowedPercentage.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblOfCash = new HBLabel("% of cash sales,");
		lblOfCash.setFont(new Font("Consolas", Font.PLAIN, 12));
		lblOfCash.setBounds(209, 93, 100, 20);
		panel_3.add(lblOfCash);
		
		HBLabel lblWhenCashDrawer_1 = new HBLabel("allowed difference is ");
		lblWhenCashDrawer_1.setFont(new Font("Consolas", Font.PLAIN, 12));
		lblWhenCashDrawer_1.setBounds(29, 93, 120, 20);
		panel_3.add(lblWhenCashDrawer_1);
		// panel_4 stacks two threshold groups: the upper _user group, then the notify checkbox,
		// then the lower management group.
		panel_4.setBounds(16, 190, 334, 387);
		panel_2.add(panel_4);
		panel_4.setLayout(null);
		
		// The lower group places coin roll captions at y 265 with fields at y 299, and bill
		// captions at y 328 with fields at y 353. The columns sit at x 40, 98, 156 and 214, and x
		// 272 is used only for Large because there are four coin rolls but five bill fields.
		lblquarterrolls.setVerticalAlignment(SwingConstants.BOTTOM);
		lblquarterrolls.setHorizontalAlignment(SwingConstants.CENTER);
		lblquarterrolls.setBounds(214, 265, 48, 34);
		panel_4.add(lblquarterrolls);
		lblpennyrolls.setVerticalAlignment(SwingConstants.BOTTOM);
		lblpennyrolls.setHorizontalAlignment(SwingConstants.CENTER);
		lblpennyrolls.setBounds(40, 265, 48, 34);
		
		panel_4.add(lblpennyrolls);
		lblnickelrolls.setVerticalAlignment(SwingConstants.BOTTOM);
		lblnickelrolls.setHorizontalAlignment(SwingConstants.CENTER);
		lblnickelrolls.setBounds(98, 265, 48, 34);
		
		panel_4.add(lblnickelrolls);
		lbldimerolls.setVerticalAlignment(SwingConstants.BOTTOM);
		lbldimerolls.setHorizontalAlignment(SwingConstants.CENTER);
		lbldimerolls.setBounds(156, 265, 48, 34);
		
		panel_4.add(lbldimerolls);
		txtNotificationRollsPenny.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationRollsPenny.setBounds(40, 299, 48, 23);
		txtNotificationRollsPenny.setColumns(10);
		panel_4.add(txtNotificationRollsPenny);
		txtNotificationRollsNickel.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationRollsNickel.setColumns(10);
		txtNotificationRollsNickel.setBounds(98, 299, 48, 23);
		panel_4.add(txtNotificationRollsNickel);
		txtNotificationRollsDime.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationRollsDime.setColumns(10);
		txtNotificationRollsDime.setBounds(156, 299, 48, 23);
		panel_4.add(txtNotificationRollsDime);
		txtNotificationRollsQuarter.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationRollsQuarter.setColumns(10);
		txtNotificationRollsQuarter.setBounds(214, 299, 48, 23);
		panel_4.add(txtNotificationRollsQuarter);
		txtNotification1s.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotification1s.setColumns(10);
		txtNotification1s.setBounds(40, 353, 48, 23);
		panel_4.add(txtNotification1s);
		txtNotification5s.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotification5s.setColumns(10);
		txtNotification5s.setBounds(98, 353, 48, 23);
		panel_4.add(txtNotification5s);
		txtNotification10s.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotification10s.setColumns(10);
		txtNotification10s.setBounds(156, 353, 48, 23);
		panel_4.add(txtNotification10s);
		txtNotification20s.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotification20s.setColumns(10);
		txtNotification20s.setBounds(214, 353, 48, 23);
		panel_4.add(txtNotification20s);
		lbls_3.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_3.setHorizontalAlignment(SwingConstants.CENTER);
		lbls_3.setBounds(214, 328, 48, 25);
		panel_4.add(lbls_3);
		lbls.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls.setHorizontalAlignment(SwingConstants.CENTER);
		lbls.setBounds(40, 328, 48, 25);
		panel_4.add(lbls);
		lbls_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_1.setHorizontalAlignment(SwingConstants.CENTER);
		lbls_1.setBounds(98, 328, 48, 25);
		panel_4.add(lbls_1);
		lbls_2.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_2.setHorizontalAlignment(SwingConstants.CENTER);
		lbls_2.setBounds(156, 328, 48, 25);
		panel_4.add(lbls_2);
		lbls_4.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_4.setHorizontalAlignment(SwingConstants.CENTER);
		lbls_4.setBounds(272, 328, 48, 25);
		panel_4.add(lbls_4);
		txtNotificationLarge.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationLarge.setColumns(10);
		txtNotificationLarge.setBounds(272, 353, 48, 23);
		panel_4.add(txtNotificationLarge);
		chckbxNotifyManagementWhenQuantitiesFallBelowThresholds.setVerticalAlignment(SwingConstants.TOP);
		chckbxNotifyManagementWhenQuantitiesFallBelowThresholds.setBounds(19, 224, 299, 34);
		panel_4.add(chckbxNotifyManagementWhenQuantitiesFallBelowThresholds);
		
		// The upper group repeats the same captions as locals, at y 90 and 153, with its fields at
		// y 124 and 178 in the same columns as the lower group.
		HBLabel lblquarterrolls_1 = new HBLabel("<html><center>Quarter<br>Rolls</html>");
		lblquarterrolls_1.setBounds(214, 90, 48, 34);
		panel_4.add(lblquarterrolls_1);
		lblquarterrolls_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lblquarterrolls_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lblpennyrolls_1 = new HBLabel("<html><center>Penny<br>Rolls</html>");
		lblpennyrolls_1.setBounds(40, 90, 48, 34);
		panel_4.add(lblpennyrolls_1);
		lblpennyrolls_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lblpennyrolls_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lblnickelrolls_1 = new HBLabel("<html><center>Nickel<br>Rolls</html>");
		lblnickelrolls_1.setBounds(98, 90, 48, 34);
		panel_4.add(lblnickelrolls_1);
		lblnickelrolls_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lblnickelrolls_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lbldimerolls_1 = new HBLabel("<html><center>Dime<br>Rolls</html>");
		lbldimerolls_1.setBounds(156, 90, 48, 34);
		panel_4.add(lbldimerolls_1);
		lbldimerolls_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lbldimerolls_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Each upper field is created here before it is positioned, which is why these fields
		// cannot be used before buildGUI runs.
		txtNotificationRollsPennyUser = new JTextField();
		txtNotificationRollsPennyUser.setBounds(40, 124, 48, 23);
		panel_4.add(txtNotificationRollsPennyUser);
		txtNotificationRollsPennyUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationRollsPennyUser.setColumns(10);
		
		txtNotificationRollsNickelUser = new JTextField();
		txtNotificationRollsNickelUser.setBounds(98, 124, 48, 23);
		panel_4.add(txtNotificationRollsNickelUser);
		txtNotificationRollsNickelUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationRollsNickelUser.setColumns(10);
		
		txtNotificationRollsDimeUser = new JTextField();
		txtNotificationRollsDimeUser.setBounds(156, 124, 48, 23);
		panel_4.add(txtNotificationRollsDimeUser);
		txtNotificationRollsDimeUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationRollsDimeUser.setColumns(10);
		
		txtNotificationRollsQuarterUser = new JTextField();
		txtNotificationRollsQuarterUser.setBounds(214, 124, 48, 23);
		panel_4.add(txtNotificationRollsQuarterUser);
		txtNotificationRollsQuarterUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationRollsQuarterUser.setColumns(10);
		
		txtNotification1sUser = new JTextField();
		txtNotification1sUser.setBounds(40, 178, 48, 23);
		panel_4.add(txtNotification1sUser);
		txtNotification1sUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotification1sUser.setColumns(10);
		
		txtNotification5sUser = new JTextField();
		txtNotification5sUser.setBounds(98, 178, 48, 23);
		panel_4.add(txtNotification5sUser);
		txtNotification5sUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotification5sUser.setColumns(10);
		
		txtNotification10sUser = new JTextField();
		txtNotification10sUser.setBounds(156, 178, 48, 23);
		panel_4.add(txtNotification10sUser);
		txtNotification10sUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotification10sUser.setColumns(10);
		
		txtNotification20sUser = new JTextField();
		txtNotification20sUser.setBounds(214, 178, 48, 23);
		panel_4.add(txtNotification20sUser);
		txtNotification20sUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotification20sUser.setColumns(10);
		
		HBLabel lbls_3_1 = new HBLabel("20s");
		lbls_3_1.setBounds(214, 153, 48, 25);
		panel_4.add(lbls_3_1);
		lbls_3_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_3_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lbls_5 = new HBLabel("1s");
		lbls_5.setBounds(40, 153, 48, 25);
		panel_4.add(lbls_5);
		lbls_5.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_5.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lbls_1_1 = new HBLabel("5s");
		lbls_1_1.setBounds(98, 153, 48, 25);
		panel_4.add(lbls_1_1);
		lbls_1_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lbls_2_1 = new HBLabel("10s");
		lbls_2_1.setBounds(156, 153, 48, 25);
		panel_4.add(lbls_2_1);
		lbls_2_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_2_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lbls_4_1 = new HBLabel("Large");
		lbls_4_1.setBounds(272, 153, 48, 25);
		panel_4.add(lbls_4_1);
		lbls_4_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lbls_4_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		txtNotificationLargeUser = new JTextField();
		txtNotificationLargeUser.setBounds(272, 178, 48, 23);
		panel_4.add(txtNotificationLargeUser);
		txtNotificationLargeUser.setHorizontalAlignment(SwingConstants.CENTER);
		txtNotificationLargeUser.setColumns(10);
		
		HBLabel lblBankAccountNumber_1 = new HBLabel(true, "Employee will be notified to swap money from your drawer with the petty cash to get to the amounts specified below");
		lblBankAccountNumber_1.setVerticalAlignment(SwingConstants.TOP);
		lblBankAccountNumber_1.setBounds(19, 27, 299, 52);
		panel_4.add(lblBankAccountNumber_1);
		// Every click re-applies editability from the checkbox's new state; load calls the same
		// method once so the fields start in step with the loaded value.
		chckbxNotifyManagementWhenQuantitiesFallBelowThresholds.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					notifyManagementWhenQuantitiesFallBelowThresholdsSelected();
				}
			}
		);
	
		// Cancel calls close without saving, so success stays false and no property is written.
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					close(); 
				}
			}
		);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnCancel.setBounds(508, 646, 204, 91);

		contentPanel.add(btnCancel);
		chckbxAcceptAmericanExpressDinersClub.setBounds(252, 22, 138, 25);
		
		panelCardTypes.add(chckbxAcceptAmericanExpressDinersClub);
		chckbxAcceptMastercard.setBounds(252, 52, 138, 25);
		
		panelCardTypes.add(chckbxAcceptMastercard);
		chckbxAcceptVisa.setBounds(392, 52, 85, 25);
		
		panelCardTypes.add(chckbxAcceptVisa);
		chckbxAcceptDiscover.setBounds(392, 22, 85, 25);
		
		panelCardTypes.add(chckbxAcceptDiscover);
		
		// Opens the dialog that sets up credit card descriptions used for tabs. It lives in
		// panelCardTypes, so only dev users can reach it.
		HBButton btnNewButton = new HBButton("Setup Credit Card Buttons<br>Used When Creating a Tab");
		btnNewButton.setBounds(10, 22, 236, 51);
		
		panelCardTypes.add(btnNewButton);
		
		btnNewButton.setFontSize(16);
		btnNewButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					setupTabCreditCards();
				}
			}
		);
		
		btnCreditCardAdvancedSettings.setBounds(20, 457, 494, 64);
		panel_1.add(btnCreditCardAdvancedSettings);
		
		HBButton btnViewCreditCardContactInformation = new HBButton("View Credit Card Contact Information");
		btnViewCreditCardContactInformation.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					viewCreditCardContactInformation();

				}
			}
		);

		btnViewCreditCardContactInformation.setBounds(20, 36, 494, 50);
		panel_1.add(btnViewCreditCardContactInformation);
		
		// Inside the discounts panel the table is on the left, the add, edit and remove buttons
		// are stacked beside it, and the warning text fills the right side.
		panelPaymentDiscountsAndServiceFees.setLayout(null);
		panelPaymentDiscountsAndServiceFees.setBounds(20, 263, 494, 183);
		panel_1.add(panelPaymentDiscountsAndServiceFees);
		
		spPaymentDiscountsAndServiceFees.setBounds(10, 26, 207, 146);
		panelPaymentDiscountsAndServiceFees.add(spPaymentDiscountsAndServiceFees);
		
		// The add button needs no table selection, so unlike edit and remove it is never
		// referenced after layout and stays a local.
		HBButton btnPaymentDiscountServiceFeeAdd = new HBButton(5);
		btnPaymentDiscountServiceFeeAdd.addActionListener
		(
			new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					paymentDiscountServiceFeeAdd();
				}
			}
		);
		
		btnPaymentDiscountServiceFeeAdd.setBounds(227, 26, 42, 37);
		panelPaymentDiscountsAndServiceFees.add(btnPaymentDiscountServiceFeeAdd);
		
		btnPaymentDiscountServiceFeeRemove.addActionListener
		(
			new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					paymentDiscountServiceFeeRemove();
				}
			}
		);
		
		btnPaymentDiscountServiceFeeRemove.setBounds(227, 118, 42, 37);
		panelPaymentDiscountsAndServiceFees.add(btnPaymentDiscountServiceFeeRemove);
		
		btnPaymentDiscountServiceFeeEdit.addActionListener
		(
			new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					paymentDiscountServiceFeeEdit();
				}
			}
		);
		
		btnPaymentDiscountServiceFeeEdit.setVerticalAlignment(SwingConstants.TOP);
		btnPaymentDiscountServiceFeeEdit.setBounds(227, 74, 42, 37);
		panelPaymentDiscountsAndServiceFees.add(btnPaymentDiscountServiceFeeEdit);
		
		
		
		// The warning text is drawn in yellow and shown beside the discounts table whenever the
		// panel is visible.
		HBLabel lblBankAccountNumber_2 = new HBLabel(true, "WARNING: Adding a 'Service Fee' for credit card payments is illegal in some state. Providing a discount for cash payments is legal in most states. Both of these options require VERY specific signage and practices. It is your responsibility to research, understand and abide by the law. Example Company assumes no responsiblity for usage of these practices.");
		lblBankAccountNumber_2.setFontSize(11);
		lblBankAccountNumber_2.setVerticalAlignment(SwingConstants.TOP);
		lblBankAccountNumber_2.setBounds(277, 26, 207, 146);
		panelPaymentDiscountsAndServiceFees.add(lblBankAccountNumber_2);
		
		lblBankAccountNumber_2.setFontColorToYellow();
		lblBankAccountNumber.setBounds(406, 565, 253, 40);
		
		contentPanel.add(lblBankAccountNumber);
		lblBankAccountNumber.setVerticalAlignment(SwingConstants.TOP);
		txtBankAccountNumber.setBounds(669, 565, 244, 40);
		
		contentPanel.add(txtBankAccountNumber);
		txtBankAccountNumber.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtBankAccountNumber.setColumns(10);
		// The radio buttons are placed and given listeners here, even though setupGUI later hides
		// them; their only effect is through adjustCreditEnabled and the processor reload in save.
		rdbtnUseStandAlone.setBounds(21, 612, 277, 25);
		
		contentPanel.add(rdbtnUseStandAlone);
		rdbtnUseStandAlone.addActionListener
		(
			new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					adjustCreditEnabled();
				}
			}
		);
		
		rdbtnUseInternalUSAePay.setBounds(21, 639, 341, 25);
		
		contentPanel.add(rdbtnUseInternalUSAePay);
		
		rdbtnUseInternalUSAePay.addActionListener
		(
			new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent arg0) 
				{
					adjustCreditEnabled();
				}
			}
		);
		
		btnCreditCardAdvancedSettings.addActionListener
		(
			new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					advancedCreditCardProcessorSettings();
				}	
			}
		);
		
		chckbxAtDrawerClosing.setVerticalAlignment(SwingConstants.TOP);
		chckbxAtDrawerClosing.setBounds(10, 20, 305, 32);
		
		panel_3.add(chckbxAtDrawerClosing);
	}

	/**
	 * Edits the selected row in its own dialog. The result is read once setVisible returns, and a
	 * null result leaves the table as it is.
	 */
	protected void paymentDiscountServiceFeeEdit()
	{
		
		HBObject hbo = tablePaymentDiscountsAndServiceFees.getSelectedObject();
		
		if (hbo == null)
		{
			Utils.showMessageError("Must select a row."); 
		}
		else
		{
			// The table is filled only by loadDiscountsAndFees with
			// TransactionPaymentDiscountOrFee objects, so this cast holds for any row it added.
			TransactionPaymentDiscountOrFee t = (TransactionPaymentDiscountOrFee) hbo;
			
			DialogTransactionPaymentDiscountOrFeeEdit d = new DialogTransactionPaymentDiscountOrFeeEdit(user, t);
			d.setLocationRelativeTo(this);
			d.setVisible( true );
			
			TransactionPaymentDiscountOrFee tpdf = d.getTransactionPaymentDiscountOrFee();
			
			// A non-null result means a record came back from the edit dialog, so the table is
			// rebuilt from the stored records rather than patched in place.
			if (tpdf != null)
			{
				loadDiscountsAndFees();
			}
		}
	}

	/**
	 * Passes null in place of an existing record to open the same edit dialog for a new entry, and
	 * rebuilds the table only when the dialog returns a record.
	 */
	protected void paymentDiscountServiceFeeAdd()
	{
		DialogTransactionPaymentDiscountOrFeeEdit d = new DialogTransactionPaymentDiscountOrFeeEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible( true );
		
		TransactionPaymentDiscountOrFee tpdf = d.getTransactionPaymentDiscountOrFee();
		
		if (tpdf != null)
		{
			loadDiscountsAndFees();
		}
	}

	/**
	 * Requires a selected row and a yes answer. The confirmation message includes the record's
	 * display text so the user can see which entry will be removed.
	 */
	private void paymentDiscountServiceFeeRemove() 
	{
		HBObject hbo = tablePaymentDiscountsAndServiceFees.getSelectedObject();
		
		if (hbo == null)
		{
			Utils.showMessageError("Must select a row."); 
		}
		else
		{
			TransactionPaymentDiscountOrFee t = (TransactionPaymentDiscountOrFee) hbo;
			
			if 
			(
				Utils.getUserResponseYesTrueOrNoFalse
				(
					this, 
					"Remove?",
					"Are you sure you want to remove this?<br><br>" + t.getDisplay()
				)
			)
			{
				// The record is marked inactive and written back with updateOrInsert rather than
				// deleted, so it stays in the database; the table is then rebuilt.
				t.setActive(false);
				t.updateOrInsert(SmokeUtils.getDB());
				loadDiscountsAndFees();
			}
		}
	}

	/**
	 * Empties the table and adds every value from getDiscountsOrFees(true). Because the values
	 * come from a HashMap, row order follows the map's iteration order, not id or insertion order.
	 */
	private void loadDiscountsAndFees()
	{
		tablePaymentDiscountsAndServiceFees.clear();
		HashMap<Integer,TransactionPaymentDiscountOrFee> tpdfs = TransactionPaymentDiscountOrFee.getDiscountsOrFees(true);
		
		for (TransactionPaymentDiscountOrFee tpdf : tpdfs.values())
		{
			tablePaymentDiscountsAndServiceFees.addRow(tpdf);
		}
	}

	/**
	 * Opens the contact information dialog for the current user; nothing is read back from it.
	 */
	protected void viewCreditCardContactInformation()
	{
		DialogCreditCardContactInformation d = new DialogCreditCardContactInformation(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupTabCreditCards() 
	{
		DialogAddCreditCardDescriptions d = new DialogAddCreditCardDescriptions(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Non-admin, non-dev users get a message instead of the dialog, and nothing else changes.
	 */
	protected void advancedCreditCardProcessorSettings()
	{
		if (SystemAccess.userIsAdminOrDev(user))
		{
			DialogCreditCardProcessorSettings d = new DialogCreditCardProcessorSettings(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else
		{
			JOptionPane.showMessageDialog( this, "Only Admin Users and Support can access this window." );
		}
	}

	/**
	 * Only the nine lower fields follow the checkbox; the upper _user fields are never switched
	 * off here.
	 */
	protected void notifyManagementWhenQuantitiesFallBelowThresholdsSelected()
	{
		boolean editable = chckbxNotifyManagementWhenQuantitiesFallBelowThresholds.isSelected();
		
		txtNotificationRollsPenny.setEditable(editable);
		txtNotificationRollsNickel.setEditable(editable);
		txtNotificationRollsDime.setEditable(editable);
		txtNotificationRollsQuarter.setEditable(editable);
		txtNotification1s.setEditable(editable);
		txtNotification5s.setEditable(editable);
		txtNotification10s.setEditable(editable);
		txtNotification20s.setEditable(editable);
		txtNotificationRollsPenny.setEditable(editable);
		txtNotificationLarge.setEditable(editable);
	}

	/**
	 * Protected and currently empty; setupGUI, load and both radio listeners call it.
	 */
	protected void adjustCreditEnabled() 
	{
		// intentionally empty
	}

	/**
	 * Fills every control from stored values. It ends by syncing field editability and the minimum
	 * label, because those depend on values set earlier in the method.
	 */
	private void load()
	{
		txtCreditCardMinimum.setObject
		(
			SMoKEProperties.getIntegerValueNullIfMissing("minimum_credit_card_amount")
		);
		
		// Each checkbox is ticked when its key is present in the acceptable card types map; a
		// missing key leaves it unticked.
		chckbxAcceptAmericanExpressDinersClub.setSelected( SMoKEMetaData.getAcceptableCardTypes().get("3") != null );
		
		// Mastercard is ticked when either key "5" or key "2" is present; for example, a map
		// holding only "2" still ticks it.
		chckbxAcceptMastercard.setSelected
		(
			SMoKEMetaData.getAcceptableCardTypes().get("5") != null || SMoKEMetaData.getAcceptableCardTypes().get("2") != null
		);
		
		chckbxAcceptVisa.setSelected( SMoKEMetaData.getAcceptableCardTypes().get("4") != null );
		chckbxAcceptDiscover.setSelected( SMoKEMetaData.getAcceptableCardTypes().get("6") != null );

		if (SMoKEMetaData.useInternalCreditCardProcessing())
		{
			rdbtnUseInternalUSAePay.setSelected( true );
		}
		else
		{
			rdbtnUseStandAlone.setSelected( true );
		}
		
		try 
		{
			// The checkbox is cleared first so a missing property (whose exception is swallowed),
			// a null value or false all leave it unticked; only a stored true ticks it.
			chckbxAtDrawerClosing.setSelected(false);
			Boolean force = SMoKEProperties.getBooleanValue("cash_drawer_force_cash_sales_to_safe");

			if (force != null && force)
			{
				chckbxAtDrawerClosing.setSelected(true);
			}
		}
		catch (ExceptionPropertyMissing missing) {}
			
		// The percentage is read through DrawerOpenCloseInformation, while save writes it straight
		// to the cash_drawer_maximum_difference_percentage property.
		txtMaximumDifferenceAllowedPercentage.setObject
		(
			DrawerOpenCloseInformation.getClosingCashDifferencePercent()
		);
		
		txtMaximumDifferenceAllowedDollarsX.setObject
		(
			SMoKEProperties.getDoubleValueZeroIfMissing
			(
				"cash_drawer_maximum_difference_dollars"
			)
		);
		
		// A missing property counts as true, so a store that has never saved this setting shows
		// the checkbox ticked with empty thresholds.
		Boolean sendNotifications = SMoKEProperties.getBooleanValueTrueIfMissing
		(
			"cash_drawer_notify_management_when_thresholds_are_exceeded"
		);
		
		// When notifications are off, the lower threshold fields are not filled and the checkbox
		// is not changed here, which matches save blanking those keys when the box is unticked.
		if 
		(
			null != sendNotifications 
			&& sendNotifications
		)
		{
			chckbxNotifyManagementWhenQuantitiesFallBelowThresholds.setSelected(sendNotifications);
			
			txtNotificationRollsPenny.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_rolls_pennies"
				)
			);
			
			txtNotificationRollsNickel.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_rolls_nickels"
				)
			);
			
			txtNotificationRollsDime.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_rolls_dimes"
				)
			);
			
			txtNotificationRollsQuarter.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_rolls_quarters"				
				)
			);
			
			txtNotification1s.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_1s"
				)
			);
			
			txtNotification5s.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_5s"
				)
			);
			
			txtNotification10s.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_10s"
				)
			);
			
			txtNotification20s.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_20s"
				)
			);
			
			txtNotificationLarge.setText
			(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
				(
					"cash_drawer_notify_quantity_large"
				)
			);
		}
			
		// The upper _user thresholds and the bank account number load regardless of the
		// notification setting.
		txtNotificationRollsPennyUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_rolls_pennies_user"
			)
		);
		
		txtNotificationRollsNickelUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_rolls_nickels_user"
			)
		);
		
		txtNotificationRollsDimeUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_rolls_dimes_user"
			)
		);
		
		txtNotificationRollsQuarterUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_rolls_quarters_user"				
			)
		);
		
		txtNotification1sUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_1s_user"
			)
		);
		
		txtNotification5sUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_5s_user"
			)
		);
		
		txtNotification10sUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_10s_user"
			)
		);
		
		txtNotification20sUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_20s_user"
			)
		);
		
		txtNotificationLargeUser.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_notify_quantity_large_user"
			)
		);
		
		txtBankAccountNumber.setText
		(
			SMoKEProperties.getStringValueEmptyStringIfNullOrMissing
			(
				"cash_drawer_bank_slip_account_number"
			)
		);
		
		// These calls must come last: editability reads the checkbox set above, and updateLabels
		// validates the minimum already placed in its field.
		adjustCreditEnabled();
		notifyManagementWhenQuantitiesFallBelowThresholdsSelected();
		updateLabels("minimum_credit_card_amount".hashCode());
	}
			
	/**
	 * Writes each property in turn. The first ExceptionSaveProblem skips all later writes and the
	 * reload steps, leaving the window open.
	 */
	protected void save()
	{
		Utils.setWaitCursor(this);
		
		try 
		{
			// The checkbox states are boxed so toString yields "true" or "false" for the accept_*
			// writes below.
			Boolean acceptAmex = chckbxAcceptAmericanExpressDinersClub.isSelected(); // accept_amex_diners_club
			Boolean acceptDiscover = chckbxAcceptDiscover.isSelected(); // accept_discover
			Boolean acceptMastercard = chckbxAcceptMastercard.isSelected(); // accept_mastercard
			Boolean acceptVisa = chckbxAcceptVisa.isSelected(); // accept_visa
			// The radio buttons are hidden in setupGUI, so usaepay_internal_processing is kept as
			// stored and not written here; this only decides the processor reload below.
			Boolean useInternalProcessing = rdbtnUseInternalUSAePay.isSelected(); // usaepay_internal_processing
			Boolean forceCashSalesToSafe = chckbxAtDrawerClosing.isSelected();
				
			// validateInteger turns the field into an Integer for storage; updateLabels treats a
			// null from this same call as no minimum.
			SMoKEProperties.setValue
			(
				"minimum_credit_card_amount", 
				txtCreditCardMinimum.validateInteger()
			);

			SMoKEProperties.setValue("accept_amex_diners_club", acceptAmex.toString()); 
			SMoKEProperties.setValue("accept_discover", acceptDiscover.toString());
			SMoKEProperties.setValue("accept_mastercard", acceptMastercard.toString());
			SMoKEProperties.setValue("accept_visa", acceptVisa.toString());
			SMoKEProperties.setValue
			(
				"cash_drawer_force_cash_sales_to_safe", 
				BooleanUtils.toStringTrueFalse(forceCashSalesToSafe)
			);

			Integer maxDifferenceAllowedPercentage = txtMaximumDifferenceAllowedPercentage.validateInteger();			
			SMoKEProperties.setValue
			(
				"cash_drawer_maximum_difference_percentage", 
				maxDifferenceAllowedPercentage
			);
				
			Double maxDiffDollars = txtMaximumDifferenceAllowedDollarsX.validateDouble(); 
			SMoKEProperties.setValue
			(
				"cash_drawer_maximum_difference_dollars", 
				maxDiffDollars
			);
				
			// The notify flag is written first, then either the nine lower thresholds or blanks
			// for them, so load later finds the two consistent.
			boolean sendNotifications = chckbxNotifyManagementWhenQuantitiesFallBelowThresholds.isSelected();
			
			SMoKEProperties.setValue
			(
				"cash_drawer_notify_management_when_thresholds_are_exceeded", 
				BooleanUtils.toStringTrueFalse(sendNotifications)
			);

			if (sendNotifications)
			{
				SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_pennies", txtNotificationRollsPenny.getText());
				SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_nickels", txtNotificationRollsNickel.getText());
				SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_dimes", txtNotificationRollsDime.getText());
				SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_quarters", txtNotificationRollsQuarter.getText());
				SMoKEProperties.setValue("cash_drawer_notify_quantity_1s", txtNotification1s.getText());
				SMoKEProperties.setValue("cash_drawer_notify_quantity_5s", txtNotification5s.getText());
				SMoKEProperties.setValue("cash_drawer_notify_quantity_10s", txtNotification10s.getText());
				SMoKEProperties.setValue("cash_drawer_notify_quantity_20s", txtNotification20s.getText());
				SMoKEProperties.setValue("cash_drawer_notify_quantity_large", txtNotificationLarge.getText());
			}
			else
			{
				// Blanking the keys means that re-enabling notifications starts from empty lower
				// fields rather than from old values.
				SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_pennies", "");
				SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_nickels", "");
				SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_dimes", "");
				SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_quarters", "");
				SMoKEProperties.setValue("cash_drawer_notify_quantity_1s", "");
				SMoKEProperties.setValue("cash_drawer_notify_quantity_5s", "");
				SMoKEProperties.setValue("cash_drawer_notify_quantity_10s", "");
				SMoKEProperties.setValue("cash_drawer_notify_quantity_20s", "");
				SMoKEProperties.setValue("cash_drawer_notify_quantity_large", "");
			}
			
			// The _user thresholds are written on every save, whatever the notify checkbox shows.
			SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_pennies_user", txtNotificationRollsPennyUser.getText());
			SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_nickels_user", txtNotificationRollsNickelUser.getText());
			SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_dimes_user", txtNotificationRollsDimeUser.getText());
			SMoKEProperties.setValue("cash_drawer_notify_quantity_rolls_quarters_user", txtNotificationRollsQuarterUser.getText());
			SMoKEProperties.setValue("cash_drawer_notify_quantity_1s_user", txtNotification1sUser.getText());
			SMoKEProperties.setValue("cash_drawer_notify_quantity_5s_user", txtNotification5sUser.getText());
			SMoKEProperties.setValue("cash_drawer_notify_quantity_10s_user", txtNotification10sUser.getText());
			SMoKEProperties.setValue("cash_drawer_notify_quantity_20s_user", txtNotification20sUser.getText());
			SMoKEProperties.setValue("cash_drawer_notify_quantity_large_user", txtNotificationLargeUser.getText());
			SMoKEProperties.setValue("cash_drawer_bank_slip_account_number", txtBankAccountNumber.getText());
				
			// The processor is reloaded only when the hidden internal processing button is
			// selected; SMoKEMetaData is refreshed on every save that gets this far.
			if (useInternalProcessing)
			{
				Processor.reload();
			}

			SMoKEMetaData.reload();
			success = true;
			
			Utils.setDefaultCursor(this);
			// The window is hidden rather than closed, so the caller can still call getSuccess
			// once it is dismissed.
			setVisible(false);
		}
		catch (ExceptionSaveProblem ex) 
		{
			// Keys written before the failure are not rolled back by this method. success stays
			// false, the cursor is restored and the error is shown.
			Utils.setDefaultCursor(this);
			Utils.showMessageError(ex); 
		}	
	}

	/**
	 * Returns true only after a save has finished all of its writes and reloads; Cancel or a
	 * failed save leaves it false.
	 */
	public boolean getSuccess() 
	{
		return success ;
	}

	/**
	 * Recomputes the minimum's status label when the id matches the minimum field's callback id;
	 * any other id is ignored.
	 */
	private void updateLabels(int id) 
	{		
		if (id == "minimum_credit_card_amount".hashCode())
		{
			try 
			{
				Integer i = txtCreditCardMinimum.validateInteger();
				
				// A null value, meaning an empty field, is thrown as an ExceptionSaveProblem so
				// that it shares the red branch with input that fails validation.
				if (i == null)
				{
					throw new ExceptionSaveProblem("");
				}
				else
				{
					// For example, an entry of 5 turns the label green and shows "Credit Card
					// Minimum Active" above the currency-formatted 5.
					lblCreditCardMinimum.setFontColorToGreen();
					lblCreditCardMinimum.setText
					(
						true,
						"Credit Card Minimum Active<br>" + Constants.CURRENCY.format(i)
					);
				}
			}
			catch (ExceptionSaveProblem e) 
			{
				// Reached for both empty and invalid input, so either case tells the user that no
				// minimum is applied.
				lblCreditCardMinimum.setFontColorToRed();
				lblCreditCardMinimum.setText
				(
					true,
					"No Credit Card Minimum Applied"
				);
			}
		}		
	}

	/**
	 * Ignores newValue and inputValid; updateLabels re-validates the field itself, so the label
	 * always reflects the field's current text.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) 
	{
		updateLabels(id);
	}

	/**
	 * Selecting a row needs no reaction, because the edit and remove buttons read the selection
	 * when they are clicked.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) 
	{
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) 
	{
	}

	/**
	 * A double-click opens the same edit flow as the edit button, including the must-select check
	 * and the table reload.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		paymentDiscountServiceFeeEdit(); // same action as the edit button
	}

	/**
	 * Dragging rows has no effect on stored records, so nothing is saved here.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{
		// nothing here
	}
}
