/*
 * Holds one date's credit card sales and tip totals and turns them into a table row. The row holds
 * the object itself, shown through toString as the full date, followed by sales and tips already
 * formatted as currency strings.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;

import java.sql.Timestamp;
import java.util.Vector;

import org.joda.time.DateTime;

public class CreditCardReceipts {

    private DateTime date = null;
    private double sales = -1;
    private double tips = -1;

    public CreditCardReceipts(DateTime date, double sales, double tips) {
        this.date = date;
        this.sales = sales;
        this.tips = tips;
    }

    public Vector<Object> getVector() {
        Vector<Object> v = new Vector<Object>();
        v.add(this);
        v.add(Constants.CURRENCY.format(sales));
        v.add(Constants.CURRENCY.format(tips));
        return v;
    }

    @Override
    public String toString() {
        return Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis());
    }

    public Timestamp getDate() {
        return new Timestamp(date.getMillis());
    }
}
