/*
 * Modal Swing dialog that collects one payment, either toward a transaction or from a wholesale
 * account. The constructor stores its context and registers access ids. buildGUI then creates the
 * fixed-position components, initGUI loads the amounts, account, comp allowance, drawer type and
 * processor state, and setupGUI binds each payment button to its payment type id in a button
 * group. Clicking a type runs buttonPressed, which applies discounts, fees and rounding through
 * the callbacks and then checks that type's limits. OK runs getPaymentDetails, which validates the
 * amounts, builds one Payment subtype, stores it and hides the dialog. The caller then reads
 * getPayment, getOpenDrawerParams, getAccount and getTransactionNumbers; a null payment means no
 * payment was made.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeGiftCard;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogAccountCreditCardsOnFile;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogPaymentMethodCharge;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaCreditCardDeviceSelector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountHold;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountUnpaidItemsViewer;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;
import com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.TransactionRounding;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.NumberFormatter;

import org.joda.time.DateTime;

/**
 * The dialog implements CallbackHBTextField so that txtManualAmount can report each edit back
 * through valueUpdated, which filters on MANUAL_AMOUNT.
 */
public class DialogAddPayment extends SMoKEDialogWithEscape implements CallbackHBTextField {
    private static final long serialVersionUID = 8728584383284484927L;

    /**
     * Both flags start false and are set in initGUI from the processor connection state. Any
     * updateCardOnFileButtons call made before that point, such as the one inside
     * setupDisplayForAccounts, leaves the credit buttons disabled. The later call in initGUI then
     * applies the real values.
     */
    boolean CREDIT_ALLOWED_CNP = false;
    boolean CREDIT_ALLOWED_RETAIL = false;

    /**
     * Callback id passed to txtManualAmount.setCallback and compared again in valueUpdated. It
     * only has to be the same value at both places.
     */
    private static final int MANUAL_AMOUNT = "MANUAL_AMOUNT".hashCode();

    /**
     * Trace id used by every insertLog call. When it is null, insertLogStatic writes nothing, so
     * payment logging is off for dialogs opened without a trace, such as the wholesale
     * constructor.
     */
    private Integer traceId = null;
    /**
     * Built only for cash and comp payments, and only when the payment is not wholesale. Otherwise
     * it stays null and the caller gets null from getOpenDrawerParams.
     */
    private OpenDrawerParams openDrawerParams = null;
    private final HBPanel contentPanel = new HBPanel(new Object());
    /**
     * Result of the dialog. It stays null until getPaymentDetails builds a payment, and cancel
     * sets it back to null, so the caller treats null as "no payment".
     */
    private Payment payment = null;

    /**
     * Employee comp allowance left today, computed in initGUI as the user's comp limit minus
     * today's recorded comps minus comps already paid on this transaction. For example, a limit of
     * 50 with 20 used today and 10 on this transaction leaves 20. It caps the employee comp
     * payment in getPaymentDetails.
     */
    private double remainingCompsForDay = 0;

    /**
     * Read-only display of this payment's amount. Every setValue here passes a double, so the
     * (Double) casts on getValue elsewhere hold. Storing a value of another numeric type would
     * make those casts fail.
     */
    private JFormattedTextField txtPaymentAmount;
    /**
     * Read-only display of the amount due. For wholesale payments it is overwritten with the
     * payment amount on each edit, because there is no preset due to compare against.
     */
    private JFormattedTextField txtAmountDue;

    /**
     * Disabled in buildGUI until a payment type is clicked. getPaymentDetails disables it while it
     * builds the payment and re-enables it when no payment results.
     */
    private HBButton okButton = new HBButton("OK");
    /**
     * Customer account for this payment. It can be replaced by the account finder, by rounding, or
     * cleared by accountClear. The caller can read it back through getAccount.
     */
    private HBAccount account = null;
    private WholesaleAccount wholesaleAccount = null;
    /**
     * When true, the virtual gift card and account hold options are disabled and the negative
     * virtual gift card balance checks are skipped.
     */
    private boolean accountIncrease = false;
    /**
     * Card-on-file details shown through Tab.showCardOnFileMessage when the dialog opens, and
     * again when any type other than retail credit is chosen.
     */
    private String name = null;
    private String cardFiledUnder = null;
    private String card = null;

    private final HBButton btn1dollar = new HBButton("$1");
    /**
     * Enabled only while the payment field's text has no decimal point. The check is re-run after
     * each keypad or dollar button press.
     */
    private final HBButton btnDecimal = new HBButton(".");

    /**
     * Each payment type button below is added to the group bg in setupGUI under its payment type
     * id. getPaymentDetails picks the payment kind by checking isSwitched in this order: cash,
     * virtual gift card, account hold, retail credit, card-not-present credit, CNP card on file,
     * retail card on file, gift card, employee comp, store comp, other.
     */
    private HBButton btnGiftCard = new HBButton("<html><center>GIFT CARD</html>");
    private HBButton btnCash = new HBButton("<html><center>CASH</html>");
    private HBButton btnCreditRetail = new HBButton("<html><center>CREDIT/DEBIT<br>RETAIL</html>");
    private HBButton btnCreditCNP = new HBButton("<html><center>CREDIT/DEBIT<br>CARD NOT PRESENT</html>");
    private HBButton btnAccountHold = new HBButton("ACCOUNT");
    private HBButton btnVirtualGiftCard = new HBButton("<html><center>VIRTUAL<br>GIFT CARD</html>");
    private HBButton btnCompEmployee = new HBButton("COMPLIMENTARY");
    private HBButton btnOtherPayment = new HBButton("<html><center>SWIPE SIMPLE<br>CHECK<br>PAYPAL/VENMO/CASH APP<br>OTHER</html>");
    private HBButton btnCompStore = new HBButton("<html><center>STORE<BR>COMPLIMENTARY</html>");
    /**
     * The two card-on-file buttons are enabled by updateCardOnFileButtons only when the processor
     * is connected, the user has the matching access, and loadCardsOnFile found a stored payment
     * method.
     */
    private HBButton btnCardOnFileRetail = new HBButton("Card on File<br>[Retail]");
    private HBButton btnCardOnFileCNP = new HBButton("Card on File<br>[Card Not Present]");
    private HBPanel panelSelectPaymentType = new HBPanel("Select Payment Type");
    /**
     * The customer control buttons (change, view unpaid items, clear) are hidden for wholesale
     * payments in setupDisplayForAccounts, and also by setToCashCreditGiftCertificateOnly.
     */
    private HBButton btnAccountApply = new HBButton("<html><center>Change<br>Customer</html>");
    private HBButton btnViewItemsOnAccount = new HBButton("<html><center>View Items<br>On<br>Account</html>");
    private HBButton btnAccountClear = new HBButton("<html><center>Clear<br>Customer</html>");
    /**
     * False until the first keypad or dollar button press. The first press replaces the preset
     * amount, and later presses append or add to it. For example, with 12.34 due, pressing $5
     * shows 5.00 and pressing $5 again shows 10.00.
     */
    private boolean buttonTouched = false;
    /**
     * Both callbacks are null when the dialog is opened through the wholesale constructor. The
     * account, discount, comp and rounding steps check for null before using them.
     */
    private CallbackMainFunctions callbackMain = null;
    private CallbackAddItemToTransaction callbackAddItemToTransaction = null;

    /**
     * Split count field. Each inserted character recomputes the payment as the amount due divided
     * by this count, in splitCalcuation.
     */
    private JFormattedTextField txtSplitHowManyWays;
    private JPanel panelSplit = new JPanel();
    private HBButton btnSplitPaymentCalculator = new HBButton("Split Payment Calculator");
    /**
     * Typed payment amount. Its edits reach valueUpdated and then manualAmountInputted, which
     * copies a valid value into txtPaymentAmount.
     */
    private HBTextField txtManualAmount;
    private HBLabel lblAccount = new HBLabel(true, false, "<center>Account<br>Not Applied.");
    private HBLabel lblAccountOnHold = new HBLabel(true, false, "");
    /**
     * Split display labels. They read "due/" on the left and "=share" on the right of the split
     * count field, and initGUI sets both to the full amount due.
     */
    private HBLabel lblBalanceToSplit = new HBLabel("/");
    private HBLabel lblBalanceSplitAmount = new HBLabel("=");

    /**
     * Passed to the button group, so a click on any grouped payment button runs buttonPressed
     * after the group records which button is switched.
     */
    private ActionListener listenerPaymentTypeClicked = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            buttonPressed();
        }
    };
    private HBButtonGroupForHBButtonNew bg = new HBButtonGroupForHBButtonNew(listenerPaymentTypeClicked, null, false);

    /**
     * Show the number buttons to put the amount that was entered by user or provided.
     * Show list of payment options to select from also.
     * Show account information if available.
     * if no account, button to go find customer or set one up if not.
     *
     * @param user
     * @param wholesaleAccount
     * @param amountDue
     */
    public DialogAddPayment(HBUser user, WholesaleAccount wholesaleAccount, double amountDue) {
        // Wholesale entry point, with no callbacks, customer account, card-on-file details or
        // trace id. setupDisplayForAccounts hides the customer controls because wholesaleAccount
        // is set.
        this(null, null, user, null, wholesaleAccount, amountDue,
                false, null, null, null, null);
    }

    /**
     * Show the number buttons to put the amount that was entered by user or provided.
     * Show list of payment options to select from also.
     * Show account information if available.
     * if no account, button to go find customer or set one up if not.
     *
     * @param callbackMain
     * @param callback
     * @param user
     * @param account
     * @param amountDue
     * @param accountIncrease
     * @param name
     * @param cardFiledUnder
     * @param card
     * @param traceId
     */
    public DialogAddPayment(CallbackMainFunctions callbackMain, CallbackAddItemToTransaction callback, HBUser user,
                            HBAccount account,
                            double amountDue, boolean accountIncrease,
                            String name, String cardFiledUnder, String card,
                            Integer traceId) {
        // Retail entry point, with no wholesale account, so setupDisplayForAccounts goes through
        // accountSet. That may open the account finder when account is null.
        this(callbackMain, callback, user, account, null, amountDue,
                accountIncrease, name, cardFiledUnder, card, traceId);
    }

    /**
     * Show the number buttons to put the amount that was entered by user or provided.
     * Show list of payment options to select from also.
     * Show account information if available.
     * if no account, button to go find customer or set one up if not.
     *
     * @param callbackAddItemToTransaction
     * @param user
     * @param amountDue
     */
    public DialogAddPayment(CallbackMainFunctions callbackMain, CallbackAddItemToTransaction callbackAddItemToTransaction, HBUser user,
                            HBAccount account,
                            WholesaleAccount wholesaleAccount, double amountDue,
                            boolean accountIncrease,
                            String name, String cardFiledUnder, String card,
                            Integer traceId) {
        super(user);
        // Fields are assigned before buildGUI and initGUI because those methods read them, for
        // example callbackMain, account, wholesaleAccount, name and card.
        this.callbackAddItemToTransaction = callbackAddItemToTransaction;
        this.callbackMain = callbackMain;
        this.account = account;
        this.wholesaleAccount = wholesaleAccount;
        this.accountIncrease = accountIncrease;
        this.name = name;
        this.cardFiledUnder = cardFiledUnder;
        this.card = card;
        this.traceId = traceId;

        // The card device selector dialog's access id is registered only when a card-present
        // processor account exists and its type check passes.
        CreditCardAccount cca = Processor.getCardPresentAccount();
        if (cca != null) {
            if (cca.isPaya())
                super.addAccesses(SystemAccess.getAccessFunctionId(DialogPayaCreditCardDeviceSelector.class));
        }

        // These ids match the ones checked later through SystemAccess.allowed and
        // SystemAccess.getUser: the other-payment dialog, employee comp (14), store comp (15),
        // account hold override (17), credit minimum override (18), negative balance override (20)
        // and the card-not-present and card-on-file options.
        super.addAccesses(SystemAccess.getAccessFunctionId(DialogAddPaymentOther.class));
        super.addAccesses(14);

        super.addAccesses(AC.AC_TRANSACTION_PAYMENT_OPTION_CREDIT_CNP);
        super.addAccesses(AC.AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_CNP);
        super.addAccesses(AC.AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_RETAIL);

        super.addAccesses(14);
        super.addAccesses(15);
        super.addAccesses(17);
        super.addAccesses(18);
        super.addAccesses(20);

        // Order matters. buildGUI creates txtAmountDue, txtPaymentAmount and the labels that
        // initGUI fills. setupGUI runs last because it adds btnCreditRetail to the group only if
        // the button is visible at that point.
        buildGUI();
        initGUI(amountDue);
        setupGUI();
    }

    /**
     * Binds each payment button to the id looked up by payment type name in SMoKEMetaData.
     * buttonPressed and fKeyPressed use the same names, so a name here must match the metadata
     * names exactly.
     */
    private void setupGUI() {
        try {
            HashMap<String, Integer> map = SMoKEMetaData.getPaymentTypeIDs();
            bg.add(map.get("Credit Card On File [CNP]"), btnCardOnFileCNP);
            bg.add(map.get("Credit Card On File [Retail]"), btnCardOnFileRetail);
            bg.add(map.get("Account Hold"), btnAccountHold);
            bg.add(map.get("Gift Card"), btnGiftCard);
            bg.add(map.get("Virtual Gift Card"), btnVirtualGiftCard);
            bg.add(map.get("Cash"), btnCash);
            bg.add(map.get("Credit Card [CNP]"), btnCreditCNP);
            bg.add(map.get("Other"), btnOtherPayment);
            bg.add(map.get("Comp Employee"), btnCompEmployee);
            bg.add(map.get("Comp Store"), btnCompStore);
            if (btnCreditRetail.isVisible()) {
                bg.add(map.get("Credit Card [Retail]"), btnCreditRetail);
            }
        } catch (ExceptionSmokeBasic e1) {
            // A metadata lookup failure is shown to the user and the remaining buttons stay out of
            // the group, so clicking them does not reach buttonPressed through the group.
            JOptionPane.showMessageDialog(this, e1);
        }
    }

    /**
     * Fills the dialog's starting values. Amount due and payment amount start equal, which
     * setPaymentAmount later relies on to tell whether the payment was changed by hand.
     */
    private void initGUI(double amountDue) {
        boolean internetConnected = SmokeUtils.isConnectedToInternet();
        txtAmountDue.setValue(amountDue);
        txtPaymentAmount.setValue(amountDue);
        lblBalanceToSplit.setFontSize(22);
        lblBalanceToSplit.setText(Constants.CURRENCY.format(amountDue) + "/");
        lblBalanceSplitAmount.setFontSize(22);
        lblBalanceSplitAmount.setText("=" + Constants.CURRENCY.format(amountDue));

        // Store comp, other payment and employee comp buttons are shown only when the user has the
        // matching access.
        btnCompStore.setVisible(SystemAccess.allowed(15, user).isTrue());
        btnOtherPayment.setVisible(SystemAccess.allowed(
                SystemAccess.getAccessFunctionId(DialogAddPaymentOther.class),
                user).isTrue());
        btnCompEmployee.setVisible(SystemAccess.allowed(14, user).isTrue());

        // Gift card payment is disabled when the main callback reports a gift card already on the
        // transaction.
        if (callbackMain != null) {
            btnGiftCard.setEnabled(!(callbackMain.isGiftCardOnTransaction()));
        }

        // For a retail payment this runs accountSet, which can open the account finder and apply
        // account discounts before the comp and drawer setup below.
        setupDisplayForAccounts(internetConnected);

        // The comp allowance is computed only for users with comp access. For other users
        // remainingCompsForDay stays 0, so the employee comp button is disabled below.
        if (null != user) {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            double totalUsedCompsForDay = 0;
            boolean userIsAllowedComps = SystemAccess.allowed(14, user).isTrue();
            if (userIsAllowedComps) {
                totalUsedCompsForDay = db.getCompsForDay(user, SmokeUtils.getDayForReporting());
                remainingCompsForDay = user.getCompLimit() - totalUsedCompsForDay;
                if (callbackMain != null) remainingCompsForDay -= callbackMain.getPaymentsOnTransactionComp();

            }
            // The button shows the remaining allowance in the default locale's currency format.
            // For example, with 20 remaining it ends in [$20.00] for a US locale.
            btnCompEmployee.setText("<html><center>EMPLOYEE<br>COMPLIMENTARY<br>USER " + user.getEmpId() +
                    "<br>[" + NumberFormat.getCurrencyInstance().format(remainingCompsForDay) + "]</html>");
            if (remainingCompsForDay <= 0) {
                LOGGER.info("remainingCompsForDay <= 0 soooooo disabling button");
                btnCompEmployee.setEnabled(false);
            }
        }

        // Drawer type 0 means no drawer at this station and disables cash. Type 1 labels cash as
        // using the main station's drawer. Any other type keeps the existing label with cash
        // enabled. This overwrites the plain CASH label set for wholesale in
        // setupDisplayForAccounts.
        if (SmokeUtils.getCashDrawerType() == 0) {
            /* don't use drawer at all */
            btnCash.setText("<html><center>CASH<br>NO DRAWER<BR>@ THIS STATION</html>");
        } else if (SmokeUtils.getCashDrawerType() == 1) {
            btnCash.setText("<html><center>CASH<br>USE DRAWER<BR>@ MAIN STATION</html>");
        }
        btnCash.setEnabled(SmokeUtils.getCashDrawerType() != 0);

        // Processor connectivity for the card-present and card-not-present accounts. These decide
        // whether the credit and card-on-file buttons can be enabled.
        CREDIT_ALLOWED_RETAIL = Processor.isConnected(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, false);
        CREDIT_ALLOWED_CNP = Processor.isConnected(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT, false);

        // Reuses the card-on-file flags that accountSet or accountClear already loaded. This is
        // the first call that sees the processor flags set just above.
        updateCardOnFileButtons(false);

        // When the caller passed card-on-file details, they are shown once as the dialog opens.
        if (name != null || card != null) {
            Tab.showCardOnFileMessage(this, name, card, cardFiledUnder, false);
        }

        // OK is made the default button, so Enter activates it when it is enabled.
        Utils.setDefaultButton(okButton);

    }

    /**
     * Cache of whether the current customer has a stored card on each processor account. Null
     * means not loaded yet. After loadCardsOnFile neither is null, which lets
     * updateCardOnFileButtons unbox them.
     */
    private Boolean onFileCNP = null;
    private Boolean onFileRetail = null;

    /**
     * Recomputes the four credit buttons from the processor flags, user access and the
     * card-on-file cache, reloading the cache when asked or when it is not loaded. For example,
     * with CNP connected, CNP access granted but no stored CNP card, CNP credit is enabled and CNP
     * card on file is disabled.
     */
    private void updateCardOnFileButtons(boolean resetCardOnFile) {

        boolean cnpUserHasAccess = false;
        boolean cardOnFileCNPUserHasAccess = false;
        // A reload is forced whenever the customer changes, because the stored cards belong to the
        // customer.
        if (resetCardOnFile || onFileRetail == null || onFileCNP == null) {
            loadCardsOnFile();
        }
        // Without a CNP connection both CNP flags stay false, so both CNP buttons are disabled
        // whatever the user's access.
        if (CREDIT_ALLOWED_CNP) {
            cnpUserHasAccess = SystemAccess.allowed(AC.AC_TRANSACTION_PAYMENT_OPTION_CREDIT_CNP, user).isTrue();
            cardOnFileCNPUserHasAccess = SystemAccess.allowed(AC.AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_CNP, user).isTrue();
            if (cardOnFileCNPUserHasAccess) {
                cardOnFileCNPUserHasAccess = onFileCNP;
            }
        }

        // The && only unboxes onFileRetail when the access check passes; it has already been
        // loaded above.
        final boolean cardOnFileRetailUserHasAccess = (SystemAccess.allowed(AC.AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_RETAIL, user).isTrue() &&
                onFileRetail);

        // Retail credit depends only on the processor connection. Card on file retail also needs
        // the access and a stored card.
        btnCreditRetail.setEnabled(CREDIT_ALLOWED_RETAIL);
        btnCardOnFileRetail.setEnabled((CREDIT_ALLOWED_RETAIL && cardOnFileRetailUserHasAccess));
        btnCreditCNP.setEnabled((cnpUserHasAccess));
        btnCardOnFileCNP.setEnabled((cardOnFileCNPUserHasAccess));
    }

    /**
     * Sets the two card-on-file flags for the current wholesale or customer account. Both start
     * false, so being offline or having no account leaves both false.
     */
    private void loadCardsOnFile() {
        onFileCNP = false;
        onFileRetail = false;
        if (SmokeUtils.isConnectedToInternet()) {
            Integer type = null;
            Integer id = null;
            // A wholesale account takes precedence over a customer account and is looked up as
            // type 1, a customer account as type 0.
            if (wholesaleAccount != null) {
                type = 1;
                id = wholesaleAccount.getId();
            } else if (account != null) {
                type = 0;
                id = account.getId();
            }
            if (type != null) {
                if (id != null) {
                    ArrayList<CreditCardAccountCustomer> ccacs =
                            SmokeUtils.getDB().creditCardAccountCustomerGet(type, id, null, null);
                    // Each customer record on an active processor account is checked for stored
                    // payment methods. A non-empty list sets the flag of the matching card-present
                    // or card-not-present account.
                    for (CreditCardAccountCustomer ccac : ccacs) {
                        if (Processor.isCreditCardAccountActive(ccac.getCreditCardAccountId())) {
                            try {
                                List<CCPPaymentMethod> paymentMethods =
                                        Processor.customerPaymentMethodsGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
                                int count = paymentMethods.size();
                                if (count > 0) {
                                    if (ccac.getCreditCardAccountId().equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT))
                                        onFileRetail = true;
                                    else if (ccac.getCreditCardAccountId().equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT))
                                        onFileCNP = true;
                                }
                            } catch (Exception e) {
                                // A failure for one record is printed and the loop moves on to the
                                // next record, so that record's flag keeps its earlier value.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wholesale payments show the wholesale account and hide every customer-only control. Retail
     * payments go through accountSet, which may also prompt for a customer.
     */
    private void setupDisplayForAccounts(boolean internetConnected) {
        if (wholesaleAccount != null) {
            lblAccount.setText(true, false,
                    "<center>" + wholesaleAccount.toString() + "<br>[" + wholesaleAccount.getId() + "]");
            // Resets the cash label for wholesale. initGUI later replaces it when the drawer type
            // is 0 or 1.
            btnCash.setText("CASH");
            btnAccountHold.setVisible(false);
            btnVirtualGiftCard.setVisible(false);
            btnAccountApply.setVisible(false);
            btnAccountClear.setVisible(false);
            btnViewItemsOnAccount.setVisible(false);
        } else {
            accountSet();/* might have been set before starting this window */
        }
        updateCardOnFileButtons(false);
    }

    /**
     * True for wholesale payments. In that case amount edits are mirrored into the amount due and
     * no drawer parameters are built.
     */
    private boolean gatheringWholesalePayment() {
        return wholesaleAccount != null;
    }

    /**
     * Shows the account's unpaid on-hold items minus those already pulled into this transaction.
     * For example, 5 items worth 80.00 on hold with 2 items worth 30.00 already on the transaction
     * shows about 50.00 and 3 items.
     */
    private void updateUnpaidButton() {
        if (account != null) {
            // Accounts with an id of 0 or below skip the lookup, which leaves the button as it
            // was.
            if (account.getId() > 0) {
                double onHoldTotal = SmokeUtils.getOnHoldForAccountTotal(account.getId());
                int onHoldQuantity = SmokeUtils.getOnHoldForAccountItemCount(account.getId());

                // Without the add-item callback nothing is subtracted, so the full on-hold totals
                // are shown.
                int unpaidItemCountAlreadyOnTransaction = 0;
                double unpaidTotalAlreadyOnTransaction = 0;
                if (callbackAddItemToTransaction != null) {
                    TransactionNumbers tnAlreadyOnTransaction = callbackAddItemToTransaction.getAccountItemsAlreadyOnTransactionTransactionNumbers();
                    unpaidItemCountAlreadyOnTransaction = tnAlreadyOnTransaction.getQuantity();
                    unpaidTotalAlreadyOnTransaction = tnAlreadyOnTransaction.getTotal();
                }

                // The total is rounded after the subtraction, and only a count of exactly 0
                // disables the button.
                final int unpaidItemCount = onHoldQuantity - unpaidItemCountAlreadyOnTransaction;
                final double unpaidTotal = Utils.round(onHoldTotal - unpaidTotalAlreadyOnTransaction);

                if (unpaidItemCount == 0) {
                    btnViewItemsOnAccount.setEnabled(false);
                    btnViewItemsOnAccount.setText("<html><center>No<br>Unpaid Items</html>");
                } else {
                    btnViewItemsOnAccount.setEnabled(true);
                    bg.clearSwitchAndSetError(btnViewItemsOnAccount);
                    btnViewItemsOnAccount.setText("<html><center>Unpaid Items<br>~"
                            + Constants.CURRENCY.format(unpaidTotal) + "<br>"
                            + unpaidItemCount + " Items</html>");
                }
            }
        } else {
            btnViewItemsOnAccount.setEnabled(false);
            btnViewItemsOnAccount.setText("<html><center>No Customer<br>Selected</html>");
        }

    }

    /**
     * Latest transaction totals returned by a callback (discounts, rounding, added items).
     * insertLog attaches its total, and the caller reads it through getTransactionNumbers. It
     * stays null until some callback returns numbers.
     */
    private TransactionNumbers transactionNumbers = null;

    public TransactionNumbers getTransactionNumbers() {
        return transactionNumbers;
    }

    /**
     * Applies the current customer to the dialog, first asking for one through the finder when
     * none is set. A null result from the finder falls through to accountClear.
     */
    private void accountSet() {
        if (account == null) {
            HBAccount selectedAccount = MiscFunctions.accountFinderSelect(user);
            account = selectedAccount;
        }

        if (null != account) {

            btnAccountClear.setEnabled(true);

            // Refreshes the unpaid-items button for the new account before the discounts change
            // the amounts.
            updateUnpaidButton();

            /* see what account discounts apply if there are any */
            if (null != callbackMain) {
                // Account discounts are applied only before any payment exists. applyAccount also
                // refuses account changes once payments exist.
                if (callbackMain.getPaymentCount() == 0) {
                    if (callbackMain.checkToSeeIfAccountHasDiscountsOnItems(account)) {
                        transactionNumbers = callbackMain.applyAccountDiscountsFromPaymentWindow(account);

                        // The payment is updated first, because setPaymentAmount compares the
                        // payment with the current due before the new due is set.
                        setPaymentAmount(transactionNumbers.getAmountDue());
                        txtAmountDue.setValue(transactionNumbers.getAmountDue());
                    }
                }
            }

            // The displayed balance subtracts virtual gift card payments already on this
            // transaction. For example, a balance of 40 with 15 already used shows 25.
            double virtualGiftCardBalance = account.getVirtualGiftCardBalance();
            if (callbackMain != null) {
                virtualGiftCardBalance -= callbackMain.getPaymentsOnTransactionVirtualGiftCard();
            }
            btnVirtualGiftCard.setText("<html><center>VIRTUAL<BR>GIFT CARD<BR>"
                    + account.getAccountId()
                    + "<br>" + Constants.CURRENCY.format(virtualGiftCardBalance)
                    + "</html>");

            lblAccount.setText(true, false,
                    "<center>" + account.toString() + "<br>[" + account.getAccountId() + "]"
            );

            // Wait cursor while the on-hold total is read. It is reset before any message dialog
            // below opens.
            Utils.setWaitCursor(this);
            double remainingAmountOnHold = 0;

            if (account.getId() > 0) {
                remainingAmountOnHold = SmokeUtils.getOnHoldForAccountTotal(account.getId());
            }
            // Items already on this transaction are subtracted from the on-hold amount, matching
            // the unpaid-items button.
            if (callbackAddItemToTransaction != null) {
                TransactionNumbers tnAlreadyOnTransaction = callbackAddItemToTransaction.getAccountItemsAlreadyOnTransactionTransactionNumbers();
                remainingAmountOnHold = Utils.round(remainingAmountOnHold - tnAlreadyOnTransaction.getTotal());
            }
            Utils.setDefaultCursor(this);

            // For example, a limit of 100.00 with 30.00 on hold shows an available 70.00. A
            // negative available value means the account is already over its limit.
            double accountOnHoldLimit = account.getAccountOnHoldLimit();
            String accountOnHold = "Account on Hold Limit: " + Constants.CURRENCY.format(accountOnHoldLimit);
            String accountOnHoldCurrentBalance = "Account on Hold Balance: " + Constants.CURRENCY.format(remainingAmountOnHold);
            String accountOnHoldRemainingBalance = "Account on Hold Available: " + Constants.CURRENCY.format(accountOnHoldLimit - remainingAmountOnHold);
            lblAccountOnHold.setText(true, false,
                    accountOnHold + "<br>" + accountOnHoldCurrentBalance + "<br>" + accountOnHoldRemainingBalance);

            btnAccountApply.setText("<html><center>Change<br>Customer</html>");
            // Placing items on the account has to be the only payment, so it is disabled once any
            // payment exists.
            if (null != callbackMain && callbackMain.getPaymentCount() > 0) {
                btnAccountHold.setText("<html><center>ACCOUNT PAYMENT<BR>UNAVAILABLE!<br>CANNOT BE COMBINED<br>WITH OTHER PAYMENTS</html>");
                btnAccountHold.setEnabled(false);
            } else {
                // An account increase cannot be paid with the account's own virtual gift card or
                // put on hold. Employee comp follows the comp access instead.
                if (accountIncrease) {
                    btnVirtualGiftCard.setEnabled(false);
                    btnAccountHold.setEnabled(false);
                    btnCompEmployee.setEnabled(SystemAccess.allowed(14, user).isTrue());
                } else {
                    btnVirtualGiftCard.setEnabled(true);
                    btnAccountHold.setEnabled(true);
                }
            }

            // With a negative virtual gift card balance the user is warned and the base dialog's
            // close is called. payment is still null, so the caller sees no payment.
            if (!accountIncrease) {
                if (virtualGiftCardBalance < 0) {
                    btnVirtualGiftCard.setEnabled(false);

                    JOptionPane.showMessageDialog(this,
                            "<html>Please notify " + account.getFirstName() + " that they have a balance due of "
                                    + Constants.CURRENCY.format(virtualGiftCardBalance) + "."
                                    + "<br><br>Virtual Gift Cards can no longer be negative. Must be settled prior to doing a new transaction."
                                    + "<br><br>Must cancel this transaction and add enough to their Virual Gift Card to clear the balance first!"
                                    + "<br><br>You can start a tab to save the existing transaction."
                                    + "</html>");
                    super.close();
                }
            }

            // When account items were pulled into this transaction, account hold is disabled, so
            // those items cannot be put back on the account in the same sale.
            if (callbackAddItemToTransaction != null) {
                if (callbackAddItemToTransaction.transactionContainsAccountItems()) {
                    /* account items exist on this transaction... can only do one form of payment. */
                    btnAccountHold.setEnabled(false);
                }
                // The unpaid reminder is shown only when the add-item callback exists and a
                // positive on-hold amount remains.
                if (remainingAmountOnHold > 0) {
                    JOptionPane.showMessageDialog(this,
                            "<html>" + account.getFirstName() + " has " + Constants.CURRENCY.format(remainingAmountOnHold)
                                    + " of items unpaid on their account."
                                    + "<br><br>Please notify " + account.getFirstName() + " of this balance!"
                                    + "<br><br>If you don't notify them and someone else does in a future transaction, it seems odd to the customer."
                                    + "<br><br>" + account.getFirstName() + "'s credit limit is " + Constants.CURRENCY.format(account.getAccountOnHoldLimit()) + "."
                    );
                }
            }

            // This runs last, so the account's availability flag overrides the enablement set
            // above, except that an account increase still cannot use it.
            btnVirtualGiftCard.setEnabled(!accountIncrease && account.isVirtualGiftCardAvailable());

        } else {
            accountClear();
        }
        // The stored cards depend on the customer, so the card-on-file cache is reloaded.
        updateCardOnFileButtons(true);
    }

    /**
     * Removes the customer and resets every control that depended on it. The main callback is then
     * asked to recompute discounts with a null account.
     */
    protected void accountClear() {
        account = null;
        btnAccountHold.setEnabled(false);
        btnVirtualGiftCard.setEnabled(false);
        btnVirtualGiftCard.setText("<html><center>VIRTUAL<BR>GIFT CARD</html>");

        lblAccount.setText(true, false,
                "<center>Account<br>Not Applied.");
        // Uses the plain setText overload to empty the on-hold label.
        lblAccountOnHold.setText("");

        btnAccountApply.setText("<html><center>Set<br>Customer</html>");

        btnAccountClear.setEnabled(false);

        updateUnpaidButton();

        // The payment is updated before the due, for the same reason as in accountSet.
        if (null != callbackMain) {

            transactionNumbers = callbackMain.applyAccountDiscountsFromPaymentWindow(null);

            setPaymentAmount(transactionNumbers.getAmountDue());
            txtAmountDue.setValue(transactionNumbers.getAmountDue());
        }
        updateCardOnFileButtons(true);
    }

    /**
     * Changes the customer, but only before any payment exists, and asks for confirmation only
     * when a customer is already set.
     */
    protected void applyAccount() {

        if (callbackMain != null && callbackMain.getPaymentCount() > 0) {
            JOptionPane.showMessageDialog(this, "Cannot adjust account once a payment has been added.");
        } else {
            // fb starts at 0, which equals JOptionPane.YES_OPTION. With no current account it goes
            // straight to clearing and setting without a prompt.
            int fb = 0;
            if (account != null) {
                fb = JOptionPane.showConfirmDialog(this,
                        "<html>" + account.toString() + " is already set for this transaction."
                                + "<br><br>This will reset all of the discounts and apply any for the new account."
                                + "<br><br>Are you sure you want to clear this account from the transaction?"
                                + "</html>", "Change account?", JOptionPane.YES_NO_OPTION);
            }
            // Clearing first removes the old account's discounts, then accountSet opens the finder
            // because account is now null.
            if (fb == JOptionPane.YES_OPTION) {
                accountClear();
                accountSet();
            }
        }
    }

    /**
     * Keyboard shortcuts: F2 selects cash, F3 retail credit, F12 changes the customer and Escape
     * cancels. The payment keys set the group's switched id and then follow the same path as a
     * click.
     */
    protected void fKeyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_F3) {
            bg.setSwitchedButtonId(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
            buttonPressed();
        } else if (ke.getKeyCode() == KeyEvent.VK_F2) {
            bg.setSwitchedButtonId(SMoKEMetaData.getPaymentTypeIDs().get("Cash"));
            buttonPressed();
        } else if (ke.getKeyCode() == KeyEvent.VK_F12) {
            applyAccount();
        } else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancel();
        }
    }

    /**
     * Splits the amount due evenly by the typed count. For example, 90.00 due split 3 ways sets
     * the payment to 30.00 and the label to =$30.00. Text that does not parse as an integer is
     * ignored and leaves the payment as it was.
     */
    protected void splitCalcuation() {
        try {
            int splitHowManyWays = Integer.parseInt(txtSplitHowManyWays.getText());
            double amountDue = (Double) txtAmountDue.getValue();
            // The share is not rounded here. The payment field's formatter displays at most two
            // decimals.
            final double splitAmount = amountDue / splitHowManyWays;
            txtPaymentAmount.setValue(splitAmount);
            lblBalanceSplitAmount.setText("=" + Constants.CURRENCY.format(splitAmount));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Abandons the dialog. Any rounding item and payment discount or fee already added to the
     * transaction are removed before hiding, so the caller gets a null payment and an unadjusted
     * transaction.
     */
    protected void cancel() {
        insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Payment Canceled");
        payment = null;

        // Passing null asks only for removal, without applying anything for a new payment type.
        handleVirtualGiftCardRoundingAndPaymentDiscountOrFee(null);
        setVisible(false);
    }

    /**
     * Copies a valid typed amount into the payment field, and for wholesale into the due as well.
     */
    protected void manualAmountInputted() {
        try {
            Double d = txtManualAmount.validateDouble();
            if (d != null) {
                txtPaymentAmount.setValue(d);
                if (gatheringWholesalePayment()) {
                    txtAmountDue.setValue(d);
                }
                // amountInputted records that the amount came from the user. This stops rounding
                // and setPaymentAmount from overwriting it, and satisfies the cash-amount
                // requirement.
                amountInputted = true;
            } else {
                amountInputted = false;
            }
        } catch (ExceptionSaveProblem ex) {
            amountInputted = false;
        }
    }

    /**
     * Handles a payment type selection: it logs the type, checks the virtual gift card balance,
     * applies the type's discount, fee and rounding, then runs the type's limit checks, which may
     * clear the selection or lower the amount.
     */
    protected void buttonPressed() {
        /* what button was clicked? */
        Integer buttonId = bg.getSwitchedButtonId();
        // The payment type name comes from the group's switched id. That name drives the switch
        // below and the discount and fee lookup.
        String paymentType = SMoKEMetaData.getPaymentTypes().get(buttonId);
        insertLog(traceId, TraceLog.CODE_PAYMENT_SELECTED, user.getId(), paymentType);

        okButton.setEnabled(true);
        // The amount is read before the discount, fee and rounding step below changes the payment
        // field, so the credit minimum and account hold checks use this earlier value.
        final double amount = (Double) txtPaymentAmount.getValue();

        double virtualGiftCardBalance = 0;
        if (account != null) {
            virtualGiftCardBalance = account.getVirtualGiftCardBalance(false);
        }

        boolean proceedToPayment = true;

        // For normal sales a negative virtual gift card balance blocks payment unless an admin or
        // developer gets override approval.
        if (!accountIncrease) {
            if (virtualGiftCardBalance < 0) {

                proceedToPayment = false;

                JOptionPane.showMessageDialog(this,
                        "<html>Please notify " + account.getFirstName() + " that the have a balance due of "
                                + Constants.CURRENCY.format(virtualGiftCardBalance) + "."
                                + "<br><br>Virtual Gift Cards can no long have a negative balance."
                                + "<br><br>Account must be settled prior to doing a new transaction."
                                + "<br><br>Must cancel this transaction and add money to the Virtual Gift Card to get it to a $0.00 balance first!"
                                + "<br><br>You can start a tab to save the existing transaction."
                                + "</html>");
                // The override counts when SystemAccess.getUser for access 20 returns a user.
                if (SystemAccess.userIsAdminOrDev(user)) {
                    int override = JOptionPane.showConfirmDialog(this, "Access Override?", "Override?", JOptionPane.YES_NO_OPTION);
                    if (override == JOptionPane.YES_OPTION) {
                        HBUser u = SystemAccess.getUser(20);
                        if (u != null) {
                            proceedToPayment = true;
                        }
                    }
                }

                // Without an override, OK is disabled and the base dialog's close is called,
                // leaving payment null.
                okButton.setEnabled(proceedToPayment);
                if (!proceedToPayment) super.close();
            }
        }

        if (proceedToPayment) {

            // Retail credit is excluded from the card-on-file reminder.
            if (!paymentType.equals("Credit Card [Retail]")) {
                Tab.showCardOnFileMessage(this, name, card, cardFiledUnder, true);
            }

            // Applying the type's discount, fee and rounding first means the checks below see the
            // adjusted amount in the payment field.
            handleVirtualGiftCardRoundingAndPaymentDiscountOrFee(paymentType);

            // The four credit types fall through to one shared minimum check.
            switch (paymentType) {
                case "Credit Card On File [Retail]":

                case "Credit Card On File [CNP]":

                case "Credit Card [Retail]":

                case "Credit Card [CNP]":

                    try {
                        // The minimum comes from the minimum_credit_card_amount property, with
                        // 0.00 passed as the fallback. For example, with a 5.00 minimum, 3.50
                        // prompts for an override and a declined or failed override clears the
                        // credit button.
                        double min = SMoKEProperties.getDoubleValueSpecifyValueIfMissing("minimum_credit_card_amount", 0.00);
                        if (amount < min) {
                            String message = "Sorry, we have a " + Constants.CURRENCY.format(min) + " minimum for credit card transactions."
                                    + "<br><br>" +
                                    "Access Override?";
                            // Below the minimum, the button of the chosen credit type is cleared
                            // if the override fails.
                            checkOrOverride(18, bg.getSwitchedButton(), message);
                        }
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(this, "Must input a valid number with no letters or symbols.");
                    }

                    break;

                case "Virtual Gift Card":
                    Utils.setWaitCursor(this);
                    Utils.setDefaultCursor(this);

                    // A negative balance clears this selection. An amount above the balance is
                    // lowered to the balance, for example 40.00 requested against 25.00 available
                    // becomes 25.00.
                    if (virtualGiftCardBalance < 0) {
                        JOptionPane.showMessageDialog(this, "Account Credit is negative. Payment is due.");
                        bg.clearSwitchAndSetError(btnVirtualGiftCard);
                    } else if (amount > virtualGiftCardBalance) {
                        JOptionPane.showMessageDialog(this, "Your payment is too large. There is only "
                                + Constants.CURRENCY.format(virtualGiftCardBalance) + " available on this account.");
                        txtPaymentAmount.setValue(virtualGiftCardBalance);
                    }
                    break;

                // Account hold must be the only payment on the transaction and must respect the
                // account's on-hold limit, or be overridden.
                case "Account Hold":
                    boolean allowAccountHold = true;
                    if (callbackMain != null) {
                        Utils.setWaitCursor(this);
                        int paymentCount = callbackMain.getPaymentCount();
                        Utils.setDefaultCursor(this);
                        if (paymentCount > 0) {
                            JOptionPane.showMessageDialog(this, "<html>There are already payments on this transaction.<br><br>Only the entire transaction can be placed on an account.</html>");
                            bg.clearSwitchAndSetError(btnAccountHold);
                            /* multiple payments cannot be combined with account */
                            allowAccountHold = false;
                        }
                    }

                    if (allowAccountHold) {
                        Utils.setWaitCursor(this);
                        // This total comes straight from the on-hold lookup, without subtracting
                        // items already pulled into this transaction as accountSet does.
                        final double amountOnHold = SmokeUtils.getOnHoldForAccountTotal(account.getId());
                        Utils.setDefaultCursor(this);
                        // Already over the limit: only an access-17 override keeps the selection,
                        // otherwise the account hold button is cleared.
                        if (amountOnHold > account.getAccountOnHoldLimit()) {
                            /* exceeding credit limit, cannot do account transaction */

                            String message = account.toString() + " has an 'Account on Hold Limit' of " + Constants.CURRENCY.format(account.getAccountOnHoldLimit()) + " on hold."
                                    + "<br><br>Customer has exceeded thier limit and has " + Constants.CURRENCY.format(amountOnHold) + " on hold.";
                            checkOrOverride(17, btnAccountHold, message);
                        } else if (amount + amountOnHold > account.getAccountOnHoldLimit()) {
                            /* account will exceed credit limit, offer to fill up credit limit on account hold then another payment for the rest */

                            double amountAllowed = account.getAccountOnHoldLimit();
                            // Room left under the limit. For example, a 100.00 limit with 70.00 on
                            // hold and 50.00 requested allows 30.00.
                            amountAllowed -= amountOnHold;
                            amountAllowed = Utils.round(amountAllowed);

                            String message = "Transaction will put account over the max allowed to be on hold, which is "
                                    + Constants.CURRENCY.format(account.getAccountOnHoldLimit()) + "."
                                    + "<br><br>Can only put " + Constants.CURRENCY.format(amountAllowed) + " on hold."
                                    + "<br><br>Option 1: Override and put full amount on account.<br>Option 2: " + "Max out account on hold limit and add a second payment for remaining balance.";
                            // The two choices are to override and keep the full amount, or to
                            // lower the payment to the room left and pay the rest separately.
                            ArrayList<String> buttons = new ArrayList<String>();
                            buttons.add("Access Override");
                            buttons.add("Max out Account on Hold Limit");
                            // Option index 1, maxing out the limit, is passed as the default
                            // choice.
                            int override = Utils.getUserResponseCustom(this, "Override?", message, buttons, 1); /* go with the recommended */
                            // Choosing override keeps the full amount only if the user has access
                            // 17 or another user approves. Otherwise the amount falls back to the
                            // allowed value.
                            if (override == 0) {
                                boolean proceedMaxOutAccountOnHoldLimit = false;
                                int accessFunctionId = 17;
                                HBAccess hba = SystemAccess.allowed(accessFunctionId, user);
                                if (hba.isTrue()) proceedMaxOutAccountOnHoldLimit = true;
                                if (!proceedMaxOutAccountOnHoldLimit) {
                                    /* no default access for access override, must determine lowest access need and use it */
                                    HBUser u = SystemAccess.getUser(accessFunctionId);
                                    if (u != null) proceedMaxOutAccountOnHoldLimit = true;
                                }
                                if (proceedMaxOutAccountOnHoldLimit) {
                                    /* user wants to put this entire amount on this account */
                                } else {
                                    /* user doesn't have access to override */
                                    txtPaymentAmount.setValue(amountAllowed);
                                }
                            } else {
                                // Maxing out lowers this payment to the room left, and the rest of
                                // the due is left for a second payment.
                                txtPaymentAmount.setValue(amountAllowed);
                                /* maxing out account on hold limit */
                            }

                        }
                    }
                    break;

                default:
                    break;
            }


        }
        // Focus returns to the typed amount field after each selection, so the amount can be typed
        // next.
        txtManualAmount.requestFocus();
    }

    /**
     * Asks for an override of access accessFunctionId and clears the given button through the
     * group when it is declined or not approved. It returns nothing, so callers rely on the
     * cleared selection.
     */
    private void checkOrOverride(int accessFunctionId, final HBButton button, String message) {
        ArrayList<String> buttons = new ArrayList<String>();
        buttons.add("Access Override");
        buttons.add("Cancel");
        int override = Utils.getUserResponseCustom(this, "Override?", message,
                buttons, 1);
        // Override is approved when the current user has the access, or failing that when
        // SystemAccess.getUser returns a user for it.
        if (override == 0) {
            boolean proceed = false;
            HBAccess hba = SystemAccess.allowed(accessFunctionId, user);
            if (hba.isTrue()) proceed = true;
            if (!proceed) {
                /* no default access for access override, must determine lowest access need and use it */
                HBUser u = SystemAccess.getUser(accessFunctionId);
                if (u != null) proceed = true;
            }
            if (!proceed) bg.clearSwitchAndSetError(button);
        } else {
            bg.clearSwitchAndSetError(button);
        }
    }

    /**
     * Adds a coin or bill value to the payment, or replaces the preset amount on the first press.
     */
    protected void dollarButtonPushed(double amount) {
        // Later presses parse the current payment text and add to it, rounded to two decimals. For
        // example, 5.00 plus a quarter gives 5.25. Text that fails to parse counts as 0.
        if (buttonTouched) {
            insertLog(traceId, TraceLog.CODE_PAYMENT_CURRENCY_CLICKED, user.getId(), Constants.CURRENCY.format(amount));
            double d = 0;
            try {
                d = Utils.convertCurrencyToDouble(txtPaymentAmount.getText());
            } catch (ExceptionSmokeBasic basic) {
            }
            txtPaymentAmount.setValue(Utils.round(d + amount, 2));

            txtManualAmount.requestFocus();
        } else {
            // The first press replaces the preset amount, for example the amount due, with the
            // button's value.
            txtPaymentAmount.setValue(amount);
            buttonTouched = true;
        }
        if (gatheringWholesalePayment()) {
            txtAmountDue.setValue(txtPaymentAmount.getValue());
        }
        // After any change the decimal button is re-enabled only if the payment text has no
        // decimal point.
        btnDecimal.setEnabled(!txtPaymentAmount.getText().contains("."));
        amountInputted = true;
    }

    /**
     * Keypad input: C resets the payment to 0.0 and empties the typed amount. Any other command is
     * appended to the payment field's current text and the result is parsed as a double, except on
     * the first press, which replaces the preset amount.
     */
    protected void addNumber(ActionEvent e) {
        if (e.getActionCommand().equals("C")) {
            txtPaymentAmount.setValue(0.0);
            txtManualAmount.setText("");
            txtManualAmount.requestFocus();
            buttonTouched = true;
        } else {
            if (buttonTouched) {
                txtPaymentAmount.setValue(Double.parseDouble(txtPaymentAmount.getText() + e.getActionCommand()));

            } else {
                txtPaymentAmount.setValue(Double.parseDouble(e.getActionCommand()));
                buttonTouched = true;
            }
        }
        // Wholesale payments mirror the keyed amount into the amount due.
        if (gatheringWholesalePayment()) {
            txtAmountDue.setValue(txtPaymentAmount.getValue());
        }
        btnDecimal.setEnabled(!txtPaymentAmount.getText().contains("."));
        amountInputted = true;
    }

    /**
     * True once the user supplies an amount by keypad, dollar buttons or a valid typed value. It
     * is reset by an invalid typed value. The cash check, setPaymentAmount and the rounding step
     * all read it.
     */
    private boolean amountInputted = false;

    /**
     * Validates the two amounts and the selected type, then builds the matching Payment. On
     * success it stores the payment and hides the modal dialog. Validation failures are raised as
     * ExceptionSaveProblem and shown by the catch at the end.
     */
    private void getPaymentDetails() {
        try {
            LOGGER.info("Processing Payment...");
            double amountDue = 0;
            double paymentAmount = 0;

            // Both amounts are parsed from the fields' displayed text rather than their values,
            // and a parse failure becomes a single user message.
            try {
                amountDue = Utils.convertCurrencyToDouble(txtAmountDue.getText());
                paymentAmount = Utils.convertCurrencyToDouble(txtPaymentAmount.getText());

                LOGGER.info("Amount Due = " + amountDue);
                LOGGER.info("Payment Amount = " + paymentAmount);

                insertLog(traceId, TraceLog.CODE_PAYMENT_AMOUNT_DUE, user.getId(), "Amount Due: " + Constants.CURRENCY.format(amountDue));
                insertLog(traceId, TraceLog.CODE_PAYMENT_AMOUNT, user.getId(), "Payment Amount: " + Constants.CURRENCY.format(paymentAmount));

            } catch (ExceptionSmokeBasic ex) {
                throw new ExceptionSaveProblem("Must input a valid number with no letters or symbols.");
            }

            // Zero in either amount is rejected before the type-specific checks.
            if (amountDue == 0)
                throw new ExceptionSaveProblem("Amount due must be a valid number with no letters or symbols. Decimals are accepted.");

            if (paymentAmount == 0)
                throw new ExceptionSaveProblem("Payment amount must be a valid number with no letters or symbols. Decimals are accepted.");

            // When the user's setting requires it, cash needs an amount the user actually entered,
            // not the preset due.
            if (btnCash.isSwitched() && user.isRequireCashAmountToBeProvided() && !amountInputted) {
                throw new ExceptionSaveProblem("Please input the amount of cash given to you.");
            }
            if (amountDue == 0 && gatheringWholesalePayment())
                throw new ExceptionSaveProblem("Payment amount must greater than $0.00.");
            // Only cash may exceed the due, because the surplus becomes change. Any other type
            // must be at or below the due.
            if (!btnCash.isSwitched() && (paymentAmount > amountDue))
                throw new ExceptionSaveProblem("Payment amount must be less than the amount due.");

            // Account hold must cover exactly the due, for example 42.10 due needs a 42.10
            // payment.
            if (btnAccountHold.isSwitched() && paymentAmount != amountDue)
                throw new ExceptionSaveProblem("When putting items on an account, it must be the only payment form."
                        + "<br><br>Payment amount must be " + Constants.CURRENCY.format(amountDue));

            LOGGER.info("Proceed to build payment allowed.");
            // OK stays disabled while the dialogs below are open. The end of the method re-enables
            // it if no payment was built.
            okButton.setEnabled(false);
            Payment p = null;

            // The customer's id is passed to the credit processor; it is null for no customer.
            Integer accountId = null;
            if (null != account) accountId = account.getId();
            LOGGER.info("Account for Payment = " + accountId);

            if (btnCash.isSwitched()) {
                LOGGER.trace("Cash Selected");

                // Change is payment minus due. For example, 20.00 given on 17.50 due gives 2.50
                // change and records a 17.50 payment. Giving 10.00 instead gives a negative
                // result, which becomes 0 change and a 10.00 partial payment.
                double change = Utils.round(paymentAmount - amountDue);
                insertLog(traceId, TraceLog.CODE_PAYMENT_CASH_TOTAL_GIVEN, user.getId(), "Cash Received: " + Constants.CURRENCY.format(paymentAmount));

                /* cash drawer logic and is change positive */
                LOGGER.trace("Change = " + change);
                if (change > 0) {
                    /* over paid!! */

                    paymentAmount = amountDue;
                    LOGGER.trace("Adjusting Payment Amount to Amount Due. New Payment Amount= " + paymentAmount);
                    insertLog(traceId, TraceLog.CODE_PAYMENT_AMOUNT, user.getId(), "New Payment Amount: " + Constants.CURRENCY.format(paymentAmount));

                } else if (change < 0) {
                    /* under paid */
                    change = 0;
                }
                insertLog(traceId, TraceLog.CODE_PAYMENT_CASH_CHANGE_EXPECTED, user.getId(), "Change  : " + Constants.CURRENCY.format(change));
                // Drawer parameters carry the recorded payment and the change for the caller. They
                // are not built for wholesale payments.
                if (!gatheringWholesalePayment()) {
                    openDrawerParams = new OpenDrawerParams(
                            user, "Cash Transaction", paymentAmount, change, false);
                }

                LOGGER.trace("Building cash payment object.");

                p = new PaymentCash(null, null, user.getId(), paymentAmount);

                LOGGER.trace("Cash payment object is built.");
                int count = 0;
                // Trace-level dump of the cash payment's completed-transaction view fields.
                for (Object o : p.getV(PaymentCash.MDI_VIEW_COMPLETED_TRANSACTION)) {
                    LOGGER.trace("Vector Item " + count++ + " = " + o);
                }

            } else if (btnVirtualGiftCard.isSwitched()) {
                // Virtual gift card payments charge the current customer, which the enabled state
                // of the button already requires.
                p = new PaymentAccountCredit(null, null, user.getId(), SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"), paymentAmount, account.getId(), account.getAccountId());

                insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Virtual Gift Card Payment - " + account.toString() + " [" + account.getPhoneNumber() + "]");
            } else if (btnAccountHold.isSwitched()) {
                // Account hold payments carry both the account's numeric id and its account id.
                p = new PaymentAccountHold(null, user.getId(), paymentAmount,
                        account.getId(),
                        account.getAccountId());
                insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Account Hold - " + account.toString() + " [" + account.getPhoneNumber() + "]");
            } else if (btnCreditRetail.isSwitched()) {
                // Processor errors are shown to the user. p stays null, so OK is re-enabled and
                // the dialog stays open.
                try {
                    p = createCreditDebitPayment(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, accountId, paymentAmount);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            } else if (btnCreditCNP.isSwitched()) {
                try {
                    p = createCreditDebitPayment(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT, accountId, paymentAmount);

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            } else if (btnCardOnFileCNP.isSwitched()) {
                try {
                    p = createCardOnFilePayment(account, wholesaleAccount, paymentAmount, Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            } else if (btnCardOnFileRetail.isSwitched()) {
                try {
                    p = createCardOnFilePayment(account, wholesaleAccount, paymentAmount, Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            } else if (btnGiftCard.isSwitched()) {
                // Opens the gift card swipe dialog with the requested amount and reads back the
                // selected card, which is null when none was selected.
                DialogSwipeGiftCard d = new DialogSwipeGiftCard(user, paymentAmount, account, false);
                d.setLocationRelativeTo(this);
                d.setVisible(true);
                GiftCard giftCard = d.getGiftCard();
                if (null != giftCard) {
                    // The payment is capped at the card's current value. For example, 20.00
                    // requested on a card worth 15.00 records 15.00.
                    if (paymentAmount > giftCard.getCurrentValue()) {
                        paymentAmount = giftCard.getCurrentValue();
                    }
                    p = new PaymentGiftCertificate(null, null, user.getId(),
                            giftCard.getGiftCardId(), paymentAmount);

                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Gift Card - " + giftCard.getGiftCardId() + " [" + giftCard.getId() + "]");

                } else {
                    JOptionPane.showMessageDialog(this, "No Gift Card selected.");
                    bg.clearSwitch(btnGiftCard);
                }

            } else if (btnCompEmployee.isSwitched()) {
                // The employee comp is capped at the remaining daily allowance and needs a reason.
                // A cancelled or empty reason clears the selection.
                insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Employee Comp Remaining Balance For Day: " + remainingCompsForDay);
                /* remainingCompsForDay already accounts for comps added earlier on this transaction */

                if (paymentAmount > remainingCompsForDay) {
                    // For example, 30.00 requested with 20.00 remaining records a 20.00 comp.
                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Employee Comp Balance Exceeds Payment Amount");
                    paymentAmount = remainingCompsForDay;
                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "New Payment Amount: " + Constants.CURRENCY.format(paymentAmount));
                }

                DialogKeyboard input = new DialogKeyboard(user, "Why is this comped?", null);
                input.setVisible(true);
                String feedback = input.getInputtedString();

                // A null reason means the keyboard dialog was cancelled. An empty string means it
                // was submitted blank, which also shows a message.
                if (feedback == null) {
                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Employee Comp Canceled. No reason provided.");
                    bg.clearSwitch(btnCompEmployee);
                } else if (feedback.length() == 0) {
                    JOptionPane.showMessageDialog(this, "Must provide a reason.");
                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Employee Comp Canceled. No reason provided.");
                    bg.clearSwitch(btnCompEmployee);
                } else {
                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Employee Comp Reason: " + feedback);
                    // Comps build drawer parameters with no change amount, except for wholesale.
                    if (!gatheringWholesalePayment()) {
                        openDrawerParams = new OpenDrawerParams(
                                user, "Employee Comp", paymentAmount, null, false);
                    }

                    p = new PaymentComplimentary(null, null, user.getId(),
                            SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee"),
                            paymentAmount, feedback);
                }
            } else if (btnCompStore.isSwitched()) {

                // Store comps have no daily cap here but still need a reason.
                DialogKeyboard input = new DialogKeyboard(user, "Why is this comped?", null);
                input.setVisible(true);
                String feedback = input.getInputtedString();

                if (feedback == null) {
                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Store Comp Canceled. No reason provided.");
                    bg.clearSwitch(btnCompStore);
                } else if (feedback.length() == 0) {
                    JOptionPane.showMessageDialog(this, "Must provide a reason.");
                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Store Comp Canceled. No reason provided.");
                    bg.clearSwitch(btnCompStore);
                } else {
                    if (!gatheringWholesalePayment()) {

                        openDrawerParams = new OpenDrawerParams(
                                user, "Store Comp", paymentAmount, null, false);
                    }

                    insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Store Comp Reason: " + feedback);
                    p = new PaymentComplimentary(null, null, user.getId(),
                            SMoKEMetaData.getPaymentTypeIDs().get("Comp Store"),
                            paymentAmount, feedback);
                }

            } else if (btnOtherPayment.isSwitched()) {

                // The chooser's index is mapped to the payment type name used for the id lookup.
                // Closing the chooser returns an index that matches no branch, so the name stays
                // "Other".
                String[] buttons = {"Swipe Simple", "Check", "Paypal", "Venmo", "Cash App", "Other"};
                int rc = JOptionPane.showOptionDialog(this, "What is the payment type?", "Choose one...",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);

                String paymentType = "Other";
                if (rc == 0) {
                    paymentType = "Swipe Simple";
                } else if (rc == 1) {
                    paymentType = "Check";
                } else if (rc == 2) {
                    paymentType = "PayPal";
                } else if (rc == 3) {
                    paymentType = "Venmo";
                } else if (rc == 4) {
                    paymentType = "Cash App";
                } else if (rc == 5) {
                    paymentType = "Other";
                }

                insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Other: " + paymentType);

                // The name must exist in the payment type metadata, because the looked-up id is
                // unboxed to an int.
                int paymentTypeInt = SMoKEMetaData.getPaymentTypeIDs().get(paymentType);

                DialogAddPaymentOther d = new DialogAddPaymentOther(user, paymentTypeInt);
                d.setLocationRelativeTo(this);
                d.setVisible(true);

                // A null date from the details dialog means it was cancelled, so the selection is
                // cleared and no payment is built.
                DateTime dateTime = d.getDateTime();
                if (dateTime != null) {
                    String refNum = d.getRefNum();
                    String notes = d.getNotes();
                    p = new PaymentOther(null, null, user.getId(),
                            SMoKEMetaData.getPaymentTypeIDs().get(paymentType),
                            paymentAmount,
                            dateTime, refNum, notes);
                } else {
                    JOptionPane.showMessageDialog(this, "Payment canceled. Must be provided.");
                    bg.clearSwitch(btnOtherPayment);
                }
            } else {
                JOptionPane.showMessageDialog(this, "No Payment Selected.");
            }

            // Storing the payment and hiding the modal dialog returns control to the caller, which
            // then reads getPayment.
            if (null != p) {
                LOGGER.trace("Setting Payment = " + p);
                setPayment(p);
                LOGGER.trace("Closing Payment Window");
                insertLog(traceId, TraceLog.CODE_PAYMENT_DETAILS, user.getId(), "Payment Accepted: " + p.toString());
                setVisible(false);
            } else {
                // No payment was built, so OK is re-enabled for another attempt.
                okButton.setEnabled(true);
            }

        } catch (ExceptionSaveProblem ex) {
            // Validation messages from any check above are shown through the shared error display.
            Utils.showMessageError(ex);
        }
    }

    /**
     * Charges a stored card for the wholesale or customer account on the given processor account.
     * It returns the charge dialog's payment, or null when no record, no method or no charge
     * results.
     */
    private Payment createCardOnFilePayment(HBAccount account, WholesaleAccount wholesaleAccount, double paymentAmount, Integer creditCardAccountId) {
        Payment p = null;
        Integer type = null;
        Integer id = null;
        // A wholesale account takes precedence (type 1) over a customer account (type 0), the same
        // rule as in loadCardsOnFile.
        if (wholesaleAccount != null) {
            type = 1;
            id = wholesaleAccount.getId();
        } else if (account != null) {
            type = 0;
            id = account.getId();
        }

        CreditCardAccountCustomer ccac =
                SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(type
                        , id, null, creditCardAccountId);
        // With no customer record on this processor account, the user is sent to the cards-on-file
        // dialog, and the lookup is repeated once afterwards.
        if (ccac == null) {
            JOptionPane.showMessageDialog(this, "<html>No payment methods on file for customer.<br><br>Please add one to proceed.");
            DialogAccountCreditCardsOnFile d = new DialogAccountCreditCardsOnFile(user, account, null);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            ccac =
                    SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(type
                            , id, null, creditCardAccountId);
        }

        if (ccac != null) {

            try {
                // An empty method list also opens the cards-on-file dialog. The list is fetched
                // again either way before deciding whether to open the charge dialog.
                List<CCPPaymentMethod> paymentMethods =
                        Processor.customerPaymentMethodsGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
                int count = paymentMethods.size();
                if (count == 0) {
                    JOptionPane.showMessageDialog(this, "<html>No payment methods on file for customer.<br><br>Please add one to proceed.");
                    DialogAccountCreditCardsOnFile d = new DialogAccountCreditCardsOnFile(user, account, null);
                    d.setLocationRelativeTo(this);
                    d.setVisible(true);
                }
                paymentMethods =
                        Processor.customerPaymentMethodsGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
                count = paymentMethods.size();
                // The charge dialog does the charge and hands back the payment, which is null if
                // it did not produce one.
                if (count > 0) {
                    DialogPaymentMethodCharge d = new DialogPaymentMethodCharge(user, account, wholesaleAccount, paymentAmount,
                            creditCardAccountId);
                    d.setLocationRelativeTo(this);
                    d.setVisible(true);
                    p = d.getPayment();
                }

            } catch (Exception e) {
                // Processor errors are printed and the method returns null, which keeps the dialog
                // open.
                e.printStackTrace();
            }
        } else {
            JOptionPane.showMessageDialog(this, "Unable to charge a credit card on file for this customer.");
        }
        return p;
    }

    /**
     * Logs one trace entry with the latest transaction total attached, or a null total before any
     * callback has returned numbers.
     */
    public void insertLog(
            Integer traceId, int code, int employeeId, String details) {
        Double transactionTotal = null;
        if (transactionNumbers != null) {
            transactionTotal = transactionNumbers.getTotal();
        }
        insertLogStatic(traceId, code, employeeId, transactionTotal, details);
    }

    /**
     * Static form used without a dialog instance. It writes only when a trace id is present.
     */
    public static void insertLogStatic(
            Integer traceId, int code, int employeeId, Double transactionTotal,
            String details) {
        if (traceId != null) {
            Trace.insertLog(traceId, code, employeeId, transactionTotal, details);
        }
    }

    /**
     * Generated once per dialog instance and passed to every Processor.process call made from it,
     * so repeated credit attempts in one dialog share the same id.
     */
    String transactionApiId = Utils.getNewTransactionApiId();

    /**
     * Builds a credit or debit payment, either through the processor when online, or offline by
     * recording the last four digits of a charge made on another device.
     */
    private Payment createCreditDebitPayment(
            Integer creditCardAccountId, Integer accountId,
            double amount)
            throws ExceptionProcessing {
        Payment p = null;

        if (SMoKEMetaData.useInternalCreditCardProcessing()) {
            // Online processing passes the user, processor account, customer id, amount and this
            // dialog's transaction id to Processor.process, which returns the payment or throws.
            if (SmokeUtils.isConnectedToInternet()) {
                boolean proceed = true;
                if (proceed) {
                    p = Processor.process(
                            user, creditCardAccountId, accountId, amount, transactionApiId);
                }
            } else {
                // When offline, the user is asked whether the card was processed on another
                // connected device. Declining shows an error and returns null.
                boolean proceedWithExternalCreditCardProcessing = Utils.getUserResponseYesTrueOrNoFalse(
                        this, "Process On Phone?",
                        "System is Offline!"
                                + "<br><br>You can go to https://merchant-portal.example on your phone"
                                + "<br>or another connected device to process the payment."
                                + "<br><br>Do you want to continue by processing on a connected device?"
                );
                if (proceedWithExternalCreditCardProcessing) {
                    /* only records the last four of a payment already processed elsewhere */
                    DialogIntegerInput d = new DialogIntegerInput(
                            user,
                            "What are the last four of the credit card?\r\n\r\nThis does not process a charge, it ONLY records what you already processed.",
                            4, 0, 9999, null);
                    // The last-four entry is recorded against the card-present processor account,
                    // whichever account id was passed in.
                    d.setLocationRelativeTo(this);
                    d.setVisible(true);
                    String creditCardLastFour = d.getNumberAsString();
                    // A null entry means the input dialog was cancelled, which shows an error and
                    // returns null.
                    if (creditCardLastFour != null) {
                        p = PaymentCreditRetail.createLastFourPayment(user, amount,
                                Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, creditCardLastFour);
                    } else {
                        Utils.showMessageError("Last Four is Required!");
                    }
                } else {
                    Utils.showMessageError("Not Processed!");
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "NEEDS IMPLEMENTED.");
        }
        return p;
    }

    /**
     * Null after cancel, close or failure. Otherwise it holds the payment built by
     * getPaymentDetails.
     */
    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public HBAccount getAccount() {
        return account;
    }

    /**
     * Creates and places every component with absolute bounds on a null layout, and wires their
     * listeners.
     */
    private void buildGUI() {

        setTitle("Add payment method...");
        // Modal, so setVisible(true) in the caller blocks until setVisible(false) is called here
        // on accept or cancel.
        setModal(true);
        setBounds(100, 100, 956, 955);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        contentPanel.setLayout(null);

        // US currency format with two fraction digits, limited to 0 through 10,000,000, for the
        // payment field.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setMinimum(0.0);
        formatter.setMaximum(10000000.00);
        formatter.setAllowsInvalid(false);
        formatter.setOverwriteMode(true);

        panelSelectPaymentType.setBounds(29, 355, 477, 443);
        contentPanel.add(panelSelectPaymentType);
        panelSelectPaymentType.setLayout(null);

        HBPanel panelAccountInformation = new HBPanel("Account Information");
        panelAccountInformation.setBounds(29, 28, 477, 320);
        contentPanel.add(panelAccountInformation);
        panelAccountInformation.setLayout(null);
        lblAccount.setVerticalAlignment(SwingConstants.TOP);
        lblAccount.setFontSize(16);
        lblAccount.setForeground(Color.WHITE);
        lblAccount.setHorizontalAlignment(SwingConstants.CENTER);
        lblAccount.setBounds(5, 24, 352, 40);
        panelAccountInformation.add(lblAccount);

        lblAccountOnHold.setFontSize(16);
        lblAccountOnHold.setForeground(Color.WHITE);
        lblAccountOnHold.setHorizontalAlignment(SwingConstants.CENTER);
        lblAccountOnHold.setBounds(15, 64, 342, 67);
        panelAccountInformation.add(lblAccountOnHold);

        btnAccountApply.setBounds(367, 24, 88, 46);
        panelAccountInformation.add(btnAccountApply);
        btnAccountApply.setFont(new Font("Tahoma", Font.PLAIN, 12));

        // Clearing the customer removes its discounts and resets the amounts through accountClear.
        btnAccountClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accountClear();
            }
        });
        btnAccountClear.setFont(new Font("Tahoma", Font.PLAIN, 12));
        btnAccountClear.setBounds(367, 75, 88, 46);
        panelAccountInformation.add(btnAccountClear);

        btnViewItemsOnAccount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewAccountUnpaidItems();
            }
        });
        btnViewItemsOnAccount.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnViewItemsOnAccount.setBounds(189, 132, 168, 67);
        panelAccountInformation.add(btnViewItemsOnAccount);
        btnAccountHold.setText("<html><center>Place Items<br>On Account</html>");

        btnAccountHold.setBounds(20, 132, 159, 67);
        panelAccountInformation.add(btnAccountHold);
        btnAccountHold.setFont(new Font("Tahoma", Font.PLAIN, 14));

        btnCardOnFileRetail.setFontSize(14);
        btnCardOnFileRetail.setBounds(20, 210, 159, 92);
        panelAccountInformation.add(btnCardOnFileRetail);

        btnCardOnFileCNP.setBounds(189, 210, 168, 92);
        panelAccountInformation.add(btnCardOnFileCNP);
        btnCardOnFileCNP.setFontSize(14);

        // The change or set customer button goes through applyAccount, which blocks changes once
        // payments exist.
        btnAccountApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyAccount();
            }
        });
        btnCash.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnCash.setBounds(20, 28, 213, 92);
        panelSelectPaymentType.add(btnCash);

        btnCreditRetail.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnCreditRetail.setBounds(20, 131, 213, 92);
        panelSelectPaymentType.add(btnCreditRetail);

        btnCreditCNP.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnCreditCNP.setBounds(243, 131, 213, 92);
        panelSelectPaymentType.add(btnCreditCNP);

        btnGiftCard.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnGiftCard.setBounds(20, 234, 213, 92);
        panelSelectPaymentType.add(btnGiftCard);

        btnCompEmployee.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnCompEmployee.setBounds(20, 337, 213, 92);
        panelSelectPaymentType.add(btnCompEmployee);

        btnOtherPayment.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnOtherPayment.setBounds(243, 28, 213, 92);
        panelSelectPaymentType.add(btnOtherPayment);

        btnCompStore.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnCompStore.setBounds(243, 337, 213, 92);
        panelSelectPaymentType.add(btnCompStore);

        btnVirtualGiftCard.setFont(new Font("Tahoma", Font.PLAIN, 14));
        btnVirtualGiftCard.setBounds(243, 234, 213, 92);
        panelSelectPaymentType.add(btnVirtualGiftCard);
        /* the change cash drawer button is built but not added to any panel */
        JButton btnChangeCashDrawer = new JButton("Change Cash Drawer");
        btnChangeCashDrawer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadStation();
            }
        });
        btnChangeCashDrawer.setBounds(281, 363, 172, 58);

        // Integer formatter with the same 0 to 10,000,000 range, used for the split count field.
        NumberFormat formatInteger = NumberFormat.getIntegerInstance();
        formatInteger.setMaximumFractionDigits(0);
        NumberFormatter formatterInteger = new NumberFormatter(formatInteger);
        formatterInteger.setMinimum(0.0);
        formatterInteger.setMaximum(10000000.00);
        formatterInteger.setAllowsInvalid(false);
        formatterInteger.setOverwriteMode(true);

        HBPanel panelPaymentInformation = new HBPanel("Payment Information");
        panelPaymentInformation.setBounds(527, 28, 400, 320);
        contentPanel.add(panelPaymentInformation);
        panelPaymentInformation.setLayout(null);

        JLabel label1 = new JLabel("Amount Due");
        label1.setForeground(Color.WHITE);
        label1.setBounds(25, 38, 352, 29);
        panelPaymentInformation.add(label1);
        label1.setFont(new Font("Tahoma", Font.PLAIN, 24));
        label1.setHorizontalAlignment(SwingConstants.CENTER);

        // The amount due field uses the shared currency format and is not editable, so only code
        // sets its value.
        txtAmountDue = new JFormattedTextField(Constants.CURRENCY);
        txtAmountDue.setBackground(Constants.COLOR_CONTROL_SHADOW);
        txtAmountDue.setBounds(25, 78, 352, 71);
        panelPaymentInformation.add(txtAmountDue);
        txtAmountDue.setEditable(false);
        txtAmountDue.setColumns(10);
        txtAmountDue.setFont(new Font("Tahoma", Font.PLAIN, 42));
        txtAmountDue.setHorizontalAlignment(SwingConstants.CENTER);

        JLabel label2 = new JLabel("Payment Amount");
        label2.setForeground(Color.WHITE);
        label2.setBounds(25, 172, 352, 29);
        panelPaymentInformation.add(label2);
        label2.setFont(new Font("Tahoma", Font.PLAIN, 24));
        label2.setHorizontalAlignment(SwingConstants.CENTER);

        txtPaymentAmount = new JFormattedTextField(formatter);
        txtPaymentAmount.setBackground(SystemColor.controlShadow);
        txtPaymentAmount.setBounds(25, 212, 352, 71);
        panelPaymentInformation.add(txtPaymentAmount);
        txtPaymentAmount.setEditable(false);
        txtPaymentAmount.setFont(new Font("Tahoma", Font.PLAIN, 42));
        // Pressing Enter in the payment field submits the same way as OK.
        txtPaymentAmount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getPaymentDetails();
            }
        });
        txtPaymentAmount.setHorizontalAlignment(SwingConstants.CENTER);
        // Selects all text on focus, so any new input replaces the field's content.
        txtPaymentAmount.addFocusListener(new SelectAllTextFocusAdapter(txtPaymentAmount));

        // Panel for the digit keypad. Its buttons send their digit as the action command to
        // addNumber.
        HBPanel panelNumberButtons = new HBPanel();
        panelNumberButtons.setBounds(1109, 326, 286, 320);
        contentPanel.add(panelNumberButtons);
        panelNumberButtons.setLayout(null);

        HBButton button_0 = new HBButton(false, "0");
        button_0.setBounds(103, 242, 83, 66);

        panelNumberButtons.add(button_0);
        button_0.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_0.setActionCommand("0");

        HBButton button_1 = new HBButton(false, "1");
        button_1.setBounds(10, 11, 83, 66);
        panelNumberButtons.add(button_1);
        button_1.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_1.setActionCommand("1");

        HBButton button_2 = new HBButton(false, "2");
        button_2.setBounds(103, 12, 83, 66);
        panelNumberButtons.add(button_2);
        button_2.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_2.setActionCommand("2");

        HBButton button_3 = new HBButton(false, "3");
        button_3.setBounds(196, 12, 83, 66);
        panelNumberButtons.add(button_3);
        button_3.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_3.setActionCommand("3");

        HBButton button_4 = new HBButton(false, "4");
        button_4.setBounds(10, 88, 83, 66);
        panelNumberButtons.add(button_4);
        button_4.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_4.setActionCommand("4");

        HBButton button_5 = new HBButton(false, "5");
        button_5.setBounds(103, 89, 83, 66);
        panelNumberButtons.add(button_5);
        button_5.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_5.setActionCommand("5");

        HBButton button_6 = new HBButton(false, "6");
        button_6.setBounds(196, 88, 83, 66);
        panelNumberButtons.add(button_6);
        button_6.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_6.setActionCommand("6");

        HBButton button_7 = new HBButton(false, "7");
        button_7.setBounds(10, 165, 83, 66);
        panelNumberButtons.add(button_7);
        button_7.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_7.setActionCommand("7");

        HBButton button_8 = new HBButton(false, "8");
        button_8.setBounds(103, 165, 83, 66);
        panelNumberButtons.add(button_8);
        button_8.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_8.setActionCommand("8");

        HBButton button_9 = new HBButton(false, "9");
        button_9.setBounds(196, 165, 83, 66);
        panelNumberButtons.add(button_9);
        button_9.setFont(new Font("Tahoma", Font.PLAIN, 26));
        button_9.setActionCommand("9");

        // The decimal key also goes through addNumber and appends "." to the payment text.
        btnDecimal.setBounds(10, 242, 83, 66);
        panelNumberButtons.add(btnDecimal);
        btnDecimal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        btnDecimal.setFont(new Font("Tahoma", Font.PLAIN, 26));

        btnDecimal.setActionCommand(".");
        btnDecimal.setEnabled(!txtPaymentAmount.getText().contains("."));

        HBPanel panelSelectPaymentAmount = new HBPanel("Select Payment Amount");
        panelSelectPaymentAmount.setBounds(527, 355, 400, 443);
        contentPanel.add(panelSelectPaymentAmount);
        panelSelectPaymentAmount.setLayout(null);

        // The typed amount field requests focus in addNotify, so it is focused once the dialog is
        // displayed.
        txtManualAmount =
                new HBTextField("Payment Amount", Double.valueOf(0.0), null, user.isRequireCashAmountToBeProvided(), false, true) {
                    private static final long serialVersionUID = -6042774290607084416L;

                    @Override
                    public void addNotify() {
                        super.addNotify();
                        requestFocus();
                    }
                };

        txtManualAmount.setBounds(208, 32, 174, 30);
        // Registers this dialog as the field's callback under MANUAL_AMOUNT, so valid edits reach
        // manualAmountInputted.
        txtManualAmount.setCallback(MANUAL_AMOUNT, this);/* put the amount in the payment field (right side) */
        btnSplitPaymentCalculator.setBounds(113, 384, 269, 41);
        panelSelectPaymentAmount.add(btnSplitPaymentCalculator);
        btnSplitPaymentCalculator.setFont(new Font("Tahoma", Font.PLAIN, 18));
        // The split panel uses the same bounds as this button, so showing the panel and hiding the
        // button swaps one for the other.
        btnSplitPaymentCalculator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panelSplit.setVisible(true);
                btnSplitPaymentCalculator.setVisible(false);
                /* show the split payment panel */
            }
        });
        panelSelectPaymentAmount.add(txtManualAmount);
        txtManualAmount.setHorizontalAlignment(SwingConstants.CENTER);
        txtManualAmount.setFont(new Font("Tahoma", Font.PLAIN, 24));
        txtManualAmount.setColumns(10);
        txtManualAmount.requestFocus();
        Utils.highlightContentsWhenGainingFocusListener(txtManualAmount);

        JLabel lblTypeAmountReceived = new JLabel("Type Amount Received:");
        lblTypeAmountReceived.setFont(new Font("Tahoma", Font.PLAIN, 15));
        lblTypeAmountReceived.setForeground(Color.WHITE);
        lblTypeAmountReceived.setBounds(10, 32, 188, 29);
        panelSelectPaymentAmount.add(lblTypeAmountReceived);
        lblTypeAmountReceived.setHorizontalAlignment(SwingConstants.RIGHT);

        // The dollar buttons add their value through dollarButtonPushed, so repeated presses total
        // up the cash received.
        btn1dollar.setBounds(20, 72, 176, 92);
        panelSelectPaymentAmount.add(btn1dollar);
        btn1dollar.setFont(new Font("Tahoma", Font.PLAIN, 69));

        HBButton btn5dollar = new HBButton("$5");
        btn5dollar.setBounds(208, 72, 174, 92);
        panelSelectPaymentAmount.add(btn5dollar);
        btn5dollar.setFont(new Font("Tahoma", Font.PLAIN, 69));

        HBButton btn10dollar = new HBButton("$10");
        btn10dollar.setBounds(20, 175, 176, 92);
        panelSelectPaymentAmount.add(btn10dollar);
        btn10dollar.setFont(new Font("Tahoma", Font.PLAIN, 69));

        HBButton btn20dollar = new HBButton("$20");
        btn20dollar.setBounds(208, 175, 174, 92);
        panelSelectPaymentAmount.add(btn20dollar);
        btn20dollar.setFont(new Font("Tahoma", Font.PLAIN, 69));

        HBButton button100dollar = new HBButton("$100");
        button100dollar.setBounds(20, 278, 362, 41);
        panelSelectPaymentAmount.add(button100dollar);
        button100dollar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(100);
            }
        });
        button100dollar.setFont(new Font("Tahoma", Font.PLAIN, 26));

        // Clear sends the action command "C", which addNumber treats as reset.
        HBButton btnClear = new HBButton("Clear");
        btnClear.setBounds(20, 384, 83, 41);
        panelSelectPaymentAmount.add(btnClear);
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        btnClear.setFont(new Font("Tahoma", Font.PLAIN, 26));
        btnClear.setActionCommand("C");

        // The coin buttons add their value through dollarButtonPushed. Their action commands are
        // not read by these listeners.
        HBButton btnQuarter = new HBButton("25\u00A2");
        btnQuarter.setBounds(20, 332, 83, 41);
        panelSelectPaymentAmount.add(btnQuarter);
        btnQuarter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(0.25);
            }
        });
        btnQuarter.setFont(new Font("Tahoma", Font.PLAIN, 26));

        HBButton btnDime = new HBButton("10\u00A2");
        btnDime.setBounds(115, 332, 83, 41);
        panelSelectPaymentAmount.add(btnDime);
        btnDime.setFont(new Font("Tahoma", Font.PLAIN, 26));
        btnDime.setActionCommand("C");

        HBButton btnNickle = new HBButton("5\u00A2");
        btnNickle.setBounds(208, 332, 83, 41);
        panelSelectPaymentAmount.add(btnNickle);
        btnNickle.setFont(new Font("Tahoma", Font.PLAIN, 26));
        btnNickle.setActionCommand("C");

        HBButton btnPenny = new HBButton("1\u00A2");
        btnPenny.setBounds(299, 332, 83, 41);
        panelSelectPaymentAmount.add(btnPenny);
        btnPenny.setFont(new Font("Tahoma", Font.PLAIN, 26));
        btnPenny.setActionCommand("C");
        btnPenny.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(.01);
            }
        });
        panelSplit.setBounds(113, 384, 269, 41);
        panelSelectPaymentAmount.add(panelSplit);
        panelSplit.setBackground(SystemColor.controlHighlight);
        panelSplit.setLayout(null);

        lblBalanceToSplit.setFont(new Font("Tahoma", Font.PLAIN, 14));
        lblBalanceToSplit.setBounds(0, 0, 113, 41);
        panelSplit.add(lblBalanceToSplit);
        lblBalanceToSplit.setHorizontalAlignment(SwingConstants.RIGHT);

        lblBalanceSplitAmount.setFont(new Font("Tahoma", Font.PLAIN, 14));
        lblBalanceSplitAmount.setBounds(160, 0, 109, 41);
        panelSplit.add(lblBalanceSplitAmount);
        lblBalanceSplitAmount.setHorizontalAlignment(SwingConstants.LEFT);

        // The split count starts at 1, so the share shown before any edit equals the full due.
        txtSplitHowManyWays = new JFormattedTextField(formatterInteger);
        txtSplitHowManyWays.setHorizontalAlignment(SwingConstants.CENTER);
        txtSplitHowManyWays.setFont(new Font("Tahoma", Font.PLAIN, 22));
        txtSplitHowManyWays.setValue(1);
        // Only insertions recompute the split. Deleting characters leaves the last share in place
        // until a digit is typed.
        txtSplitHowManyWays.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent event) {
            }

            @Override
            public void removeUpdate(DocumentEvent event) {
            }

            // Selecting all after each insert, deferred until the document update finishes, makes
            // the next typed digit replace the whole count.
            @Override
            public void insertUpdate(DocumentEvent event) {
                splitCalcuation();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        txtSplitHowManyWays.selectAll();
                    }
                });
            }
        });
        // Selection is deferred with invokeLater so it runs after the focus change completes.
        txtSplitHowManyWays.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        txtSplitHowManyWays.selectAll();
                    }
                });
            }
        });
        txtSplitHowManyWays.setBounds(117, 6, 33, 30);
        panelSplit.add(txtSplitHowManyWays);
        txtSplitHowManyWays.setColumns(10);

        // The split panel starts hidden behind the split calculator button.
        panelSplit.setVisible(false);

        btnNickle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(.05);
            }
        });
        btnDime.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(.10);
            }
        });
        btn20dollar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(20);
            }
        });
        btn10dollar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(10);
            }
        });
        btn5dollar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(5);
            }
        });
        btn1dollar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dollarButtonPushed(1);
            }
        });
        button_9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });
        button_0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNumber(e);
            }
        });

        // Cancel removes rounding, discounts and fees and leaves payment null.
        HBButton cancelButton = new HBButton("Cancel");
        cancelButton.setBounds(29, 809, 478, 89);
        contentPanel.add(cancelButton);
        cancelButton.setFont(HBLNFSettings.FONT_24);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        cancelButton.setActionCommand("Cancel");

        // OK runs getPaymentDetails. It stays disabled until a payment type is chosen.
        okButton.setBounds(527, 809, 400, 89);
        contentPanel.add(okButton);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getPaymentDetails();
            }
        });
        okButton.setEnabled(false);
        okButton.setActionCommand("OK");
        okButton.setFont(HBLNFSettings.FONT_24);

        // This background replaces the one set when the split panel was created.
        panelSplit.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);

    }


    /**
     * Opens the station setup dialog for the current station. It is wired only to the drawer
     * button built in buildGUI.
     */
    protected void loadStation() {
        DialogSetupStation d = new DialogSetupStation(user, SmokeUtils.getStation());
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Lets the user pick unpaid on-hold items to add to this transaction, passing the ids already
     * on it so the viewer can exclude them. The amounts are then reset to the new due.
     */
    protected void viewAccountUnpaidItems() {
        DialogAccountUnpaidItemsViewer d = new DialogAccountUnpaidItemsViewer(user, account, true, callbackAddItemToTransaction.getAccountItemsAlreadyOnTransactionIds());
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        LinkedList<TransactionItem> items = d.getSelectedItems();
        if (items != null) {
            if (items.size() > 0) {

                if (callbackAddItemToTransaction == null) {
                    JOptionPane.showMessageDialog(this, "Items can only be added when you are in a transaction.");
                } else {
                    // The message counts total quantity, not item lines. For example, two lines
                    // with quantities 2 and 3 report 5 items.
                    int count = 0;
                    for (TransactionItem item : items) {
                        count += item.getQuantity();
                    }
                    JOptionPane.showMessageDialog(this, "Adding " + count + " items to the existing transaction.");
                    // The callback returns the updated totals. Both the due and the payment are
                    // reset to the new due, which discards any split or typed amount.
                    transactionNumbers = callbackAddItemToTransaction.addItemsToTransaction(user, items);
                    double amountDue = transactionNumbers.getAmountDue();
                    txtAmountDue.setValue(amountDue);
                    txtPaymentAmount.setValue(amountDue);
                    updateUnpaidButton();
                }
            }
        }

    }

    /**
     * Non-null only after a cash or comp payment that is not wholesale.
     */
    public OpenDrawerParams getOpenDrawerParams() {
        return openDrawerParams;
    }

    /**
     * Hides the customer controls, account hold, other payment and both comp buttons. Meant to be
     * called after construction. The hidden buttons stay in the payment group.
     */
    public void setToCashCreditGiftCertificateOnly() {
        btnAccountApply.setVisible(false);
        btnAccountClear.setVisible(false);
        btnViewItemsOnAccount.setVisible(false);
        btnAccountHold.setVisible(false);

        btnOtherPayment.setVisible(false);
        btnCompEmployee.setVisible(false);
        btnCompStore.setVisible(false);
        /* only show cash, credit and gift certificate here */

    }

    /**
     * Only edits from the typed amount field, identified by MANUAL_AMOUNT, are handled.
     */
    @Override
    public void valueUpdated(int id, Object newValue, boolean inputValid) {
        if (id == MANUAL_AMOUNT) {
            manualAmountInputted();
        }
    }


    /**
     * Puts the virtual gift card item for rounding on the transaction.
     *
     * @param user
     * @param account
     * @param paymentAmount
     * @param amountDue
     * @param cashSelected
     * @param creditSelected
     * @return
     * @throws ExceptionSaveProblem
     */
    public TransactionNumbers virtualGiftCardForRoundingAdd(
            HBUser user,
            HBAccount account,
            double paymentAmount, double amountDue, boolean cashSelected, boolean creditSelected)
            throws ExceptionSaveProblem {
        // Adds a rounding item to the transaction for cash or retail credit payments when rounding
        // is allowed, the due has cents, and the payment is within one dollar of the due. It
        // returns the new totals, or null when nothing was added.
        TransactionNumbers tn = null;
        // Read as a boolean from the round_change_allow property. With it off, this method always
        // returns null.
        boolean roundChangeAllowed = SMoKEProperties.getBooleanValueFalseIfMissing("round_change_allow");

        double originalPaymentAmount = paymentAmount;
        // The cents part of the due comes from Utils.getDecimalInDouble. A remaining balance below
        // 1 includes overpayment, where the result is negative.
        double dueInDecimals = Utils.getDecimalInDouble(amountDue);
        double remainingBalance = Utils.round(amountDue - paymentAmount);

        /* rounding only applies when the payment covers the amount due to within one dollar */

        if (remainingBalance < 1 && dueInDecimals > 0 && (cashSelected || creditSelected) && roundChangeAllowed) {

            Double paymentAmountForRounding = null;
            // Cash rounds with the cash payment type's preferences, and anything else with retail
            // credit's.
            String paymentTypeString = "Credit Card [Retail]";
            if (cashSelected) {
                paymentAmountForRounding = paymentAmount;
                paymentTypeString = "Cash";
            }

            int paymentTypeForRounding = SMoKEMetaData.getPaymentTypeIDs().get(paymentTypeString);

            boolean roundingRequired = TransactionRounding.isRoundingRequired(paymentTypeString, amountDue);
            boolean roundingAvailable = TransactionRounding.isRoundingAvailable(account, amountDue);

            // Rounding proceeds when the type requires it or when the account allows it.
            if (roundingRequired || roundingAvailable) {
                HBAccount charityAccount = TransactionRounding.getCharityAccount();
                // Without a customer, the user is asked to attach one or donate to the charity
                // account. Choosing to attach clears the selection, opens the account finder and
                // aborts by throwing with a null message.
                if (account == null) {
                    String[] buttons = {"Attach an account", "Donate to " + charityAccount.getFirstName()};
                    Integer defaultButton = 0;
                    int fb = Utils.getUserResponseCustom(this, "Find an account?",
                            "Transaction is going to have change, and we<br>round all transactions up to avoid change." + "<br><br>Attach an account or donate to charity?",
                            buttons,
                            defaultButton
                    );
                    if (fb == defaultButton && account == null) {

                        bg.clearAllSwitched();
                        accountSet();
                        /* leave without showing a message */
                        throw new ExceptionSaveProblem(null);
                    }
                }

                // Returns the account that receives the rounding amount, or null when no option
                // was chosen. A null result aborts only when rounding is required.
                HBAccount accountForRounding = TransactionRounding.getRoundingSettings(user, paymentTypeForRounding, account);

                if (accountForRounding == null) {
                    if (roundingRequired) {
                        bg.clearAllSwitched();
                        throw new ExceptionSaveProblem("Rounding is required. Must select an option.");
                    }
                } else {
                    /* don't need this if charity account */
                    if (TransactionRounding.isCustomerAccountAndNotCharity(accountForRounding)) {
                        // A real customer chosen for rounding becomes the dialog's account, and
                        // accountSet refreshes the account display and discounts.
                        this.account = accountForRounding;
                        accountSet();
                    }

                    int virtualGiftCardAccountId = accountForRounding.getId();

                    // The add-on amount comes from the account's round-to preference for this
                    // payment type and the due. Null means there is nothing to add.
                    Double virtualGiftCardAmount =
                            TransactionRounding.getAddOnAmount(
                                    accountForRounding.getRoundingPreferenceRoundToAmount(paymentTypeForRounding),
                                    amountDue);

                    // The rounding item is added only when there is an add-on amount and an
                    // add-item callback.
                    if (virtualGiftCardAmount != null && callbackAddItemToTransaction != null) {

                        tn = callbackAddItemToTransaction.virtualGiftCardForRoundingAddItem(
                                user, virtualGiftCardAmount,
                                virtualGiftCardAccountId);

                        amountDue = tn.getAmountDue();
                        paymentAmount = tn.getAmountDue();

                    }

                }

            }

        }
        return tn;
    }

    /**
     * Removes any rounding item and discount or fee; when a payment type is given,
     * applies that type's discount or fee and rounding, then adjusts the amounts shown.
     *
     * @param paymentType payment type name, or null to only remove
     */
    private void handleVirtualGiftCardRoundingAndPaymentDiscountOrFee(String paymentType) {
        // Null payment type: only remove any rounding item and payment discount or fee. Otherwise
        // remove the old rounding, apply the new type's discount or fee, then try rounding for
        // cash or retail credit.
        if (paymentType == null) {

            if (callbackAddItemToTransaction != null) {
                callbackAddItemToTransaction.virtualGiftCardForRoundingRemove(user);
            }

            if (callbackMain != null) {
                callbackMain.discountOrFeeRemove(user);
            }

        } else {

            // Removing an old rounding item can change the due. When totals come back, the due
            // and, if not hand-edited, the payment follow them.
            if (callbackAddItemToTransaction != null) {
                final TransactionNumbers tn =
                        callbackAddItemToTransaction.virtualGiftCardForRoundingRemove(user);
                if (tn != null) {
                    transactionNumbers = tn;
                    txtAmountDue.setValue(transactionNumbers.getAmountDue());
                    setPaymentAmount(transactionNumbers.getAmountDue());
                }
            }


            // The discount or fee is looked up by the payment type's id, and the returned totals
            // update the due and payment in the same way.
            if (callbackMain != null) {
                final TransactionNumbers tn = callbackMain.discountOrFeeApply(
                        user, SMoKEMetaData.getPaymentTypeIDs().get(paymentType));
                if (tn != null) {
                    transactionNumbers = tn;
                    txtAmountDue.setValue(transactionNumbers.getAmountDue());
                    setPaymentAmount(transactionNumbers.getAmountDue());
                }
            }

            /* cash or retail credit may put the rounding difference on a virtual gift card */
            if (callbackAddItemToTransaction != null) {


                TransactionNumbers tn = null;
                // Rounding is tried only for cash or retail credit while the amount has not been
                // typed by the user. Failures, including the attach-an-account abort, are printed
                // and treated as no rounding.
                if ((paymentType.equals("Cash") || paymentType.equals("Credit Card [Retail]")) && !amountInputted) {
                    try {
                        tn = virtualGiftCardForRoundingAdd(user, account,
                                (Double) txtPaymentAmount.getValue(),
                                (Double) txtAmountDue.getValue(),
                                btnCash.isSwitched(),
                                btnCreditRetail.isSwitched());
                    } catch (ExceptionSaveProblem e) {
                        e.printStackTrace();
                    }
                }
                // Here the payment is updated before the due, matching the rule in
                // setPaymentAmount.
                if (tn != null) {
                    transactionNumbers = tn;
                    setPaymentAmount(transactionNumbers.getAmountDue());
                    txtAmountDue.setValue(transactionNumbers.getAmountDue());
                } else {
                    /* reset back to amount due */
                    if (!amountInputted) {

                        // Without rounding, an amount the user did not type is reset to the
                        // current due.
                        double amountDue = (Double) txtAmountDue.getValue();
                        txtPaymentAmount.setValue(amountDue);
                    }
                }
            }
        }
    }

    /**
     * Moves the payment to a new due only while it still tracks the old one. For example, with
     * 20.00 due and 20.00 payment, a new due of 18.00 sets the payment to 18.00. A 10.00 split
     * payment, or any amount the user typed, is kept.
     */
    private void setPaymentAmount(double amountDue) {
        double currentAmountDue = (Double) txtAmountDue.getValue();
        double currentPaymentAmount = (Double) txtPaymentAmount.getValue();
        // The comparison uses the old due, so callers must update the payment before changing
        // txtAmountDue.
        if (!amountInputted && currentAmountDue == currentPaymentAmount)
            txtPaymentAmount.setValue(amountDue);
    }
}
