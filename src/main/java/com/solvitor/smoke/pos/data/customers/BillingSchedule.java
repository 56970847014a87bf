/*
 * Holds one recurring billing schedule, with a customer id, amount, frequency, description and
 * next date, all fixed at construction. toString renders it as a three-line HTML summary.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;

public class BillingSchedule {

    private Integer usaEpayCustomerId = null;
    private double amount = 0;
    private String frequency = null;
    private String description = null;
    private String nextDate = null;

    public BillingSchedule(Integer usaEpayCustomerId, double amount, String frequency, String description, String nextDate) {
        this.usaEpayCustomerId = usaEpayCustomerId;
        this.amount = amount;
        this.frequency = frequency;
        this.description = description;
        this.nextDate = nextDate;
    }

    public Integer getUsaEpayCustomerId() {
        return usaEpayCustomerId;
    }

    public double getAmount() {
        return amount;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getDescription() {
        return description;
    }

    public String getNextDate() {
        return nextDate;
    }

    /**
     * Formats the amount with Constants.CURRENCY. The customer id and the description are not
     * shown, and a null frequency or date prints as "null".
     */
    public String toString(){
        return "<html>" + Constants.CURRENCY.format(amount)  + "<br>" + frequency + "<br>Next Date: " + nextDate + "</html>";
    }
}
