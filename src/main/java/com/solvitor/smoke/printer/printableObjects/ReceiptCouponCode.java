/*
 * Builds printable coupon text for a customer account and a coupon. It asks for the store logo
 * header but no open-tab or tip header. The line list is built again on each call to
 * getPrinterArrayList, so changes to the account or coupon show up on the next print.
 */
package com.solvitor.smoke.printer.printableObjects;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;

import java.util.LinkedList;

public class ReceiptCouponCode implements SMoKEPrintableObject {

    public static int ITEM_NAME_LENGTH = 18;

    private HBAccount account = null;
    private Coupon coupon = null;

    public ReceiptCouponCode(HBAccount account, Coupon coupon) {
        this.account = account;
        this.coupon = coupon;
    }

    @Override
    public LinkedList<String> getPrinterArrayList() {
        LinkedList<String> result = new LinkedList<>();

        // The list always starts with a blank line; when both account and coupon are null, it is
        // the only line.
        result.add("");
        //print the customer
        if (account != null) {
            result.add(account.toString());
            result.add("");
        }

        if (coupon != null) {
            result.add("Coupon Code: " + coupon.getCode());
            result.add("");
            // The start and expiration instants are both formatted in the same full date-and-time
            // format and joined by " - ", giving "Coupon Valid: <start> - <end>".
            result.add((new StringBuilder()).append("Coupon Valid: ").append(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(coupon.getStartDate().getMillis())).
                    append(" - ").append(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(coupon.getExpirationDate().getMillis())).toString());
            result.add("");
        }

        return result;
    }

    @Override
    public boolean isOpenTab() {
        return false;
    }

    @Override
    public boolean isTipReceipt() {
        return false;
    }

    @Override
    public boolean printStoreLogo() {
        return true;
    }

}
