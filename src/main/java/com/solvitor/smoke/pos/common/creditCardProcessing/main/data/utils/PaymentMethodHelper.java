/*
 * Wraps one stored payment method so it can be listed and picked in a single-selection table.
 * getTableMetaData and getV share a layout index: the developer layout puts the payment method key
 * first, and both layouts then show the object, the card number and the expiration. The object
 * column is rendered through toString, which shows only the card type until
 * switchToStringToCardNumber is called. Expiry is worked out from the MMYY string once and then
 * cached.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Holds a stored payment method so client applications can display and select it.
 *
 */
public class PaymentMethodHelper extends HBObject {

    /**
     * Both layout indices are the class identity hash plus 0 and 1, so they hold only within one
     * JVM run.
     */
    public static final int MDI_BASIC = PaymentMethodHelper.class.hashCode();
    public static final int MDI_BASIC_DEV_MODE = PaymentMethodHelper.class.hashCode() + 1;

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    private Integer creditCardAccountId = null;
    private String creditCardAccountCustomerKey = null;
    private String paymentMethodKey = null;
    private String cardNumber = null;
    private String expiration = null;
    private String cardType = null;
    private boolean isDefault = false;

    public PaymentMethodHelper(Integer creditCardAccountId, String creditCardAccountCustomerKey, String paymentMethodKey, String cardNumber,
            String expiration, String cardType, boolean isDefault) {
        super(null);
        this.creditCardAccountId = creditCardAccountId;
        this.creditCardAccountCustomerKey = creditCardAccountCustomerKey;
        this.paymentMethodKey = paymentMethodKey;
        this.cardNumber = cardNumber;
        this.expiration = expiration;
        this.cardType = cardType;
        this.isDefault = isDefault;
    }

    @Override
    public String toString() {
        // The detailed form prints cardNumber as it is stored in the "Last Four" slot, for example
        // "<type> [Last Four: 1234] [Exp. Date: 0930] *", where the star marks the default method;
        // the short form gives "null" for a null type.
        if (showCardNumberInToString) {

            String s = this.cardType + " [Last Four: " + this.cardNumber + "] [" + this.getExpirationString() + "]";
            if (this.isDefault) {
                s += " *";
            }
            return s;
        } else {
            return String.valueOf(this.cardType);
        }
    }

    public String getExpirationString() {
        if (this.isExpired()) {
            return "EXPIRED!";
        }
        return "Exp. Date: " + this.expiration;

    }

    /**
     * Stays null until isExpired first runs; after that it is never recomputed, so passing a month
     * end while the object exists does not change it.
     */
    private Boolean expired = null;

    private boolean isExpired() {

        if (expired == null) {
            // Starts as expired, so a null date, one not exactly four characters long, or
            // non-numeric text all count as expired.
            expired = true;

            // expiration is MMYY
            if (this.expiration != null && this.expiration.length() == 4) {
                String month = this.expiration.substring(0, 2);
                String year = this.expiration.substring(2, 4);
                // Two-digit years are read as 20xx: "0930" becomes the first day of September
                // 2030.
                year = "20" + year;

                try {
                    DateTime expirationDate = new DateTime(Integer.parseInt(year), Integer.parseInt(month), 1, 0, 0, 0);
                    // The card stays valid while the end-of-month date from
                    // Utils.getLastDayOfMonth is still after the current time.
                    expirationDate = Utils.getLastDayOfMonth(expirationDate, true);
                    if (expirationDate.isAfter(new DateTime())) {
                        expired = false;
                    }
                } catch (NumberFormatException e) {
                    expired = true;
                }

            }

        }
        return expired;
    }

    public String getCustomerKey() {
        return this.creditCardAccountCustomerKey;
    }

    public Integer getCreditCardAccountId() {
        return this.creditCardAccountId;
    }

    public String getPaymentMethodKey() {
        return this.paymentMethodKey;
    }

    public void setCreditCardAccountId(Integer creditCardAccountId) {
        this.creditCardAccountId = creditCardAccountId;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    /**
     * Takes the last four characters through Utils, unlike the detailed toString, which shows the
     * whole stored number.
     */
    public String getLastFour() {
        return Utils.getLastXCharsOfString(this.cardNumber, 4);
    }

    public String getExpiration() {
        return this.expiration;
    }

    public String getCardType() {
        return this.cardType;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();

        // The developer layout puts the key before the object, matching the extra first column in
        // getTableMetaData.
        if (metaDataIndex == MDI_BASIC_DEV_MODE) {
            v.addElement(this.paymentMethodKey);
        }

        v.addElement(this);
        v.addElement(this.cardNumber);
        v.addElement(this.expiration);
        return v;
    }

    /**
     * Any index other than the developer one gets the basic three columns; this method never
     * returns null.
     */
    public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn t0 = new HBTableColumn("<html><center>Payment<br>Method<br>Key</html>", String.class, null, 0, 240);
        HBTableColumn t1 = new HBTableColumn("<html><center>Card<br>Type</html>", PaymentMethodHelper.class, null, 0, 150);
        HBTableColumn t2 = new HBTableColumn("<html><center>Card<br>Number</html>", String.class, null, 0, 50);
        HBTableColumn t3 = new HBTableColumn("<html><center>Expiration<br>Date</html>", String.class, null, 0, 150);

        t1.setAsObjectColumn();

        if (metaDataIndex == MDI_BASIC_DEV_MODE) {
            data.addColumn(t0);
        }

        data.addColumn(t1);

        data.addColumn(t2);
        data.addColumn(t3);

        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        data.setFontSize(20);
        return data;

    }

    /**
     * A one-way switch: once set there is no way back to the type-only toString.
     */
    private boolean showCardNumberInToString = false;

    public void switchToStringToCardNumber() {
        this.showCardNumberInToString = true;
    }

}
