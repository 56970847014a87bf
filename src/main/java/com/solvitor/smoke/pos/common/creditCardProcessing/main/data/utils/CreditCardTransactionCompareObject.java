/*
 * Pairs a card transaction recorded locally with the processor's record of it, decides whether the
 * two agree, and supplies one table row in one of three column layouts. A row is built from local
 * data, either explicit fields or a wholesale payment, and then gets processor data through
 * setProcessorDetails; a row can also be built from processor data alone. getMetaData and getV
 * must be called with the same layout index: the first column holds the object itself, shown
 * through toString as a timestamp, and the other values follow the column order. isMatched,
 * statusAreGood, makeBackgroundGray and isUnvoidable read state set by the constructors and
 * setProcessorDetails, and the last three also look up the account through Processor by
 * creditCardAccountId.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Compare Processor Transactions and HB Transactions!
 *
 */
public class CreditCardTransactionCompareObject extends HBObject implements Comparable<CreditCardTransactionCompareObject> {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Class.hashCode is the identity hash, so these three layout indices are the class hash plus
     * 0, 1 and 2: they differ from each other but hold only within one JVM run, and getV and
     * getMetaData compare against them to pick a column set.
     */
    public static final int MDI_BASIC_BOTH = CreditCardTransactionCompareObject.class.hashCode();
    public static final int MDI_BASIC_MISSING_IN_SOLVITOR_BAE = CreditCardTransactionCompareObject.class.hashCode() + 1;
    public static final int MDI_BASIC_MISSING_IN_BATCH = CreditCardTransactionCompareObject.class.hashCode() + 2;

    /**
     * Compared with the processor status in statusAreGood when the gateway id is 0, and swapped
     * for the two-line HTML form in getProcessorStatusFormatted.
     */
    private static final String STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT = "Authorized (Pending Settlement)";
    private static final String STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT_FORMATTED = "<html>Authorized<br>(Pending Settlement)</html>";

    private Integer creditCardAccountId = null;

    private DateTime hbDateTime = null;
    private Integer hbTransactionId = null;
    private Integer hbPaymentId = null;

    private String hbTranKey = null;
    private String hbBatchKey = null;
    private String hbAuthCode = null;
    private String hbStatus = null;
    private Double hbAmountSubtotal = null;
    private Double hbTipAmount = null;
    private Double hbTotal = null;

    private String processorTranKey = null;
    private String processorBatchKey = null;
    private String processorAuthCode = null;
    private String processorStatus = null;
    private Double processorAmountSubtotal = null;
    private Double processorAmountTip = null;
    private Double processorAmountTotal = null;
    private String processorCustomerKey = null;

    /**
     * hbAmount and hbTipAmount are unboxed to compute hbTotal, so both must be non-null; for
     * example 20.00 and 3.50 give a total of 23.50.
     */
    public CreditCardTransactionCompareObject(Integer creditCardAccountId, DateTime hbDateTime, Integer hbTransactionId,
            Integer hbPaymentId, String hbTranKey, String hbBatchKey, String hbAuthCode, String hbStatus,
            Double hbAmount, Double hbTipAmount) {
        super();
        this.creditCardAccountId = creditCardAccountId;
        this.hbDateTime = hbDateTime;
        this.hbTransactionId = hbTransactionId;
        this.hbPaymentId = hbPaymentId;
        this.hbTranKey = hbTranKey;
        this.hbBatchKey = hbBatchKey;
        this.hbAuthCode = hbAuthCode;
        this.hbStatus = hbStatus;
        this.hbAmountSubtotal = hbAmount;
        this.hbTipAmount = hbTipAmount;
        this.hbTotal = this.hbAmountSubtotal + this.hbTipAmount;
    }

    public Integer getCreditCardAccountId() {
        return this.creditCardAccountId;
    }

    /**
     * Set only by the wholesale constructor; it adds the "WHOLESALE-" prefix to the id column and
     * makes isMatched skip the auth code comparison.
     */
    private boolean isWholesale = false;

    /**
     * The payment id fills both the transaction id and the payment id, and the status is fixed to
     * "Sale" so that statusAreGood can apply its gateway rules.
     */
    public CreditCardTransactionCompareObject(WholesalePayment wp) {
        super();
        this.creditCardAccountId = wp.getCreditCardAccountId();
        this.isWholesale = true;
        this.hbDateTime = wp.getDate();
        this.hbTransactionId = wp.getId();
        this.hbPaymentId = wp.getId();
        this.hbTranKey = wp.getTranKey();
        this.hbBatchKey = wp.getBatchKey();
        this.hbStatus = "Sale";
        // The stored amount has its sign flipped, so -45.00 becomes a subtotal and total of 45.00
        // with no tip.
        this.hbAmountSubtotal = wp.getAmount() * -1.0;
        this.hbTipAmount = 0.0;
        this.hbTotal = this.hbAmountSubtotal + this.hbTipAmount;

        String authCode = null;
        String notes = wp.getNotes();

        // The notes must be non-null; spaces and closing brackets are removed before splitting on
        // "[". For example, "[AC- 123ABC] [ProcessorTransactionID: 9]" becomes "[AC-123ABC[RN-9",
        // which splits into "", "AC-123ABC" and "RN-9", giving the auth code "123ABC".
        notes = notes.replaceAll(" ", "");
        notes = notes.replaceAll("ProcessorTransactionID:", "RN-");
        notes = notes.replaceAll("\\]", "");
        String[] s = notes.split("\\[");
        for (String ss : s) {
            LOGGER.info(ss);
            // If several segments start with "AC-", the last one wins; if none does, hbAuthCode
            // stays null, and wholesale matching does not need it.
            if (ss.startsWith("AC-")) {
                authCode = ss.substring(3);
            }
        }
        this.hbAuthCode = authCode;
    }

    /**
     * Processor-only row: all HB fields stay null, so isMatched is false and the row fits the
     * "missing in SolvitorBAE" layout.
     */
    public CreditCardTransactionCompareObject(CCPCreditCardTransactionObject ccto) {
        super();
        setProcessorDetails(ccto);
    }

    /**
     * A null argument changes nothing. Call this before the first isMatched, because that result
     * is cached; this also replaces the account id and takes the timestamp from the processor.
     */
    public void setProcessorDetails(CCPCreditCardTransactionObject ccto) {
        if (ccto != null) {
            this.creditCardAccountId = ccto.getCreditCardAccountId();
            // Copying the processor date into hbDateTime gives processor-only rows a value for
            // toString and compareTo.
            this.hbDateTime = ccto.getDate();
            this.processorTranKey = ccto.getTranKey();
            this.processorBatchKey = ccto.getBatchKey();
            this.processorAuthCode = ccto.getAuthCode();
            this.processorStatus = ccto.getStatus();
            this.processorAmountTotal = ccto.getAmountWithTip();
            this.processorAmountSubtotal = ccto.getAmount();
            this.processorAmountTip = ccto.getTip();
            this.processorCustomerKey = ccto.getCustomerKey();
        }
    }

    /**
     * The first element is always the object itself, matching the object column that getMetaData
     * adds first; the values after it follow that layout's column order, and an unknown index
     * yields just the object.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex) {

        Vector<Object> v = new Vector<Object>();
        v.add(this);

        if (metaDataIndex == MDI_BASIC_BOTH) {
            if (this.isWholesale) {
                // The prefix keeps wholesale payment ids apart from regular transaction ids in the
                // same column; for example, payment 7 shows as "WHOLESALE-7".
                v.add("WHOLESALE-" + this.hbTransactionId);
            } else {
                v.add(this.hbTransactionId);
            }
            v.add(this.processorBatchKey);
            v.add(this.hbTranKey);
            v.add(this.hbAuthCode);
            v.add(this.hbTotal);
            v.add(this.hbStatus);
            v.add(this.processorStatus);
            // Building this row calls isMatched, so the match result is computed and cached here
            // if it has not been already.
            v.add(new HBBoolean(this.isMatched()));
        } else if (metaDataIndex == MDI_BASIC_MISSING_IN_SOLVITOR_BAE) {
            v.add(this.processorBatchKey);
            v.add(this.processorTranKey);
            v.add(this.processorAuthCode);
            v.add(this.processorAmountTotal);
            v.add(this.processorStatus);
        } else if (metaDataIndex == MDI_BASIC_MISSING_IN_BATCH) {
            if (this.isWholesale) {
                v.add("WHOLESALE-" + this.hbTransactionId);
            } else {
                v.add(this.hbTransactionId);
            }
            v.add(this.hbBatchKey);
            v.add(this.hbTranKey);
            v.add(this.hbTotal);
            v.add(this.hbStatus);
        }
        return v;
    }

    /**
     * Stays null until isMatched first runs; getMatched returns this raw value, so it can still be
     * null.
     */
    private Boolean matched = null;

    /**
     * The result is computed once and cached, so later changes from setProcessorDetails are not
     * reflected. Totals and tran keys must be equal and non-null. Non-wholesale rows also need
     * equal auth codes, and both statuses must pass statusAreGood. Totals are compared after
     * rounding to whole cents.
     */
    public Boolean isMatched() {
        if (this.matched == null) {
            // hbTransactionId is unboxed here only when non-null, as it is null on processor-only
            // rows.
            if (this.hbTransactionId != null && this.hbTransactionId == 26) {
                LOGGER.info("");
            }

            boolean m = false;
            // Rounding both totals to whole cents absorbs floating-point noise: 23.499999 and
            // 23.50 both round to 2350, so they count as equal.
            if (this.hbTotal != null && this.processorAmountTotal != null
                    && Math.round(this.hbTotal * 100) == Math.round(this.processorAmountTotal * 100)) {
                if (this.hbTranKey != null && this.processorTranKey != null && this.hbTranKey.equals(this.processorTranKey)) {
                    // Wholesale rows skip the auth code check because their code comes from
                    // parsing the notes and may be absent.
                    if (this.isWholesale) {
                        if (this.hbStatus != null && this.processorStatus != null) {
                            if (statusAreGood()) {
                                m = true;
                            }
                        }

                    } else {
                        if (this.hbAuthCode != null && this.processorAuthCode != null && this.hbAuthCode.equals(this.processorAuthCode)) {
                            if (this.hbStatus != null && this.processorStatus != null) {
                                if (statusAreGood()) {
                                    m = true;
                                }
                            }
                        }
                    }
                }
            }
            this.matched = m;
        }
        return matched;
    }

    @Override
    public String toString() {
        // hbDateTime must be non-null; this string is what the object column shows.
        return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(this.hbDateTime.getMillis());
    }

    /**
     * Builds the columns in the same order that getV fills values for the same index, and returns
     * null for any other index.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tObject = new HBTableColumn("<html><center>Transaction<br>Timestamp</html>",
                CreditCardTransactionCompareObject.class, null, 2, 180);
        HBTableColumn tHBTransId = new HBTableColumn("<html><center>SolvitorBAE<br>Trans Id</html>", String.class, null, 0, 100);
        HBTableColumn tTranKey = new HBTableColumn("<html><center>Processor<br>Tran Key</html>", String.class, null, 0, 150);
        HBTableColumn tBatchKey = new HBTableColumn("<html><center>Processor<br>Batch Key</html>", String.class, null, 0, 150);
        HBTableColumn tAuthCode = new HBTableColumn("<html><center>Processor<br>Auth Code</html>", String.class, null, 0, 80);
        HBTableColumn tAmount = new HBTableColumn("<html><center>Amount</html>", Double.class, 0, 4, 100);

        HBTableColumn tHBStatus = new HBTableColumn("<html><center>HellasBAE<br>Status</html>", String.class, null, 0, 300);
        HBTableColumn tProcessStatus = new HBTableColumn("<html><center>Processor<br>Status</html>", String.class, null, 0, 300);
        HBTableColumn tMatched = new HBTableColumn("<html><center>Matched</html>", HBBoolean.class, null, 0, 50);

        // Marks the timestamp column as the one holding the row object, which getV puts first.
        tObject.setAsObjectColumn();

        data.addColumn(tObject);

        if (metaDataIndex == MDI_BASIC_BOTH) {
            data.addColumn(tHBTransId);
            data.addColumn(tBatchKey);
            data.addColumn(tTranKey);
            data.addColumn(tAuthCode);
            data.addColumn(tAmount);
            data.addColumn(tHBStatus);
            data.addColumn(tProcessStatus);
            data.addColumn(tMatched);
        } else if (metaDataIndex == MDI_BASIC_MISSING_IN_SOLVITOR_BAE) {
            data.addColumn(tBatchKey);
            data.addColumn(tTranKey);
            data.addColumn(tAuthCode);
            data.addColumn(tAmount);
            data.addColumn(tProcessStatus);
        } else if (metaDataIndex == MDI_BASIC_MISSING_IN_BATCH) {
            data.addColumn(tHBTransId);
            data.addColumn(tBatchKey);
            data.addColumn(tTranKey);
            data.addColumn(tAmount);
            data.addColumn(tHBStatus);
        } else {
            // A null result means the index is unknown, so callers must check before using it.
            data = null;
        }

        if (data != null) {
            data.setFontSize(16);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        return data;

    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC_BOTH;
    }

    /**
     * Orders rows by hbDateTime, earliest first, so both rows need a timestamp.
     */
    @Override
    public int compareTo(CreditCardTransactionCompareObject o) {
        return this.hbDateTime.compareTo(o.hbDateTime);
    }

    public DateTime getHbDateTime() {
        return hbDateTime;
    }

    public Integer getHbTransactionId() {
        return hbTransactionId;
    }

    public Integer getHbPaymentId() {
        return hbPaymentId;
    }

    public String getHbAuthCode() {
        return hbAuthCode;
    }

    public String getHbStatus() {
        return hbStatus;
    }

    /**
     * Returns the amount before tip.
     */
    public Double getHbAmountSubtotal() {
        return hbAmountSubtotal;
    }

    public Double getHbAmountTip() {
        return hbTipAmount;
    }

    public Double getHbAmountTotal() {
        return hbTotal;
    }

    public String getProcessorAuthCode() {
        return processorAuthCode;
    }

    public String getProcessorStatus() {
        return processorStatus;
    }

    public Double getProcessorAmountTotal() {
        return processorAmountTotal;
    }

    /**
     * Returns the cached value without computing it, so this is null until isMatched has run.
     */
    public Boolean getMatched() {
        return matched;
    }

    public String getHbTranKey() {
        return hbTranKey;
    }

    public String getProcessorTranKey() {
        return processorTranKey;
    }

    /**
     * Equal statuses pass at once. Otherwise a local "Sale" passes only when the gateway id is 1
     * and the processor status equals the gateway constants' string for code "101", or when the
     * gateway id is 0 and the processor status is "Settled" or the pending-settlement text; any
     * other gateway id fails.
     */
    public boolean statusAreGood() {
        boolean statusMatched = false;
        if (this.hbStatus != null && this.processorStatus != null) {
            statusMatched = this.hbStatus.equals(this.processorStatus);
            if (!statusMatched)// status mismatch
            {
                // The account is looked up only when the statuses differ, and the boxed gateway id
                // is compared with equals.
                CreditCardAccount cca = Processor.getCreditCardAccountById(this.creditCardAccountId);
                if (cca.getGatewayId().equals(1)) {
                    statusMatched = this.hbStatus.equals("Sale")
                            && this.processorStatus.equals(PayaConstants.getStatusString("101"));
                } else if (cca.getGatewayId().equals(0)) {
                    statusMatched = this.hbStatus.equals("Sale")
                            && (this.processorStatus.equals("Settled") || this.processorStatus.equals(STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT));
                }
            }
        }
        return statusMatched;
    }

    /**
     * Only the pending-settlement text is replaced, by its two-line HTML form; any other status,
     * including null, is returned unchanged.
     */
    public String getProcessorStatusFormatted() {
        String status = getProcessorStatus();
        if (status != null && status.equals(STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT)) {
            status = STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT_FORMATTED;
        }
        return status;
    }

    public Double getProcessorAmountSubtotal() {
        return this.processorAmountSubtotal;
    }

    public Double getProcessorAmountTip() {
        return this.processorAmountTip;
    }

    public String getHBBatchKey() {
        return this.hbBatchKey;
    }

    public String getProcessorCustomerKey() {
        return processorCustomerKey;
    }

    /**
     * Caches the gray decision after the first makeBackgroundGray call.
     */
    Boolean backgroundGray = null;

    /**
     * Only rows whose account returns true from isPaya() can turn gray, and then only if the
     * processor status is "Voided"; all other rows get false, and the result is cached.
     */
    @Override
    public boolean makeBackgroundGray() {
        if (backgroundGray == null && Processor.getCreditCardAccountById(this.creditCardAccountId).isPaya()) {
            backgroundGray = statusIsVoided();
        }

        if (backgroundGray == null) {
            backgroundGray = false;
        }
        return backgroundGray;
    }

    /**
     * True only when the processor status is "Voided" and the account's isUSAePay() returns true;
     * the account is looked up only in that case.
     */
    public boolean isUnvoidable() {
        boolean unvoidable = false;
        if (statusIsVoided()) {
            unvoidable = Processor.getCreditCardAccountById(this.creditCardAccountId).isUSAePay();
        }
        return unvoidable;
    }

    /**
     * The complement of statusIsVoided, so rows with no processor status count as voidable.
     */
    public boolean isVoidable() {
        return statusIsVoided() ? false : true;
    }

    /**
     * The comparison is exact and case-sensitive, and a null processor status counts as not
     * voided.
     */
    public boolean statusIsVoided() {
        return this.getProcessorStatus() != null && this.getProcessorStatus().equals("Voided");
    }

}
