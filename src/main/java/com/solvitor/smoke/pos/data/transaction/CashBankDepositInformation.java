/*
 * Holds the precomputed cash deposit figures for one period: the deposits made, their total, the
 * cash to deposit, cash refunds and the cash still needing deposit. All values come through the
 * constructor and are only read afterwards. The interval and frequency getters delegate to the
 * stored IntervalForPeriod.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.LinkedHashMap;

public class CashBankDepositInformation {

    private IntervalForPeriod intervalForPeriod = null;
    /**
     * Deposits are kept in insertion order. The constructor keeps the map it is given rather than
     * making its own.
     */
    private LinkedHashMap<Integer, CashHandlingEntry> deposits = new LinkedHashMap<Integer, CashHandlingEntry>();
    private double totalDeposits = -1;
    private double cashToDeposit = -1;
    private double cashRefunds = -1;
    private double cashNeedingDeposited = -1;

    public CashBankDepositInformation(IntervalForPeriod intervalForPeriod, LinkedHashMap<Integer, CashHandlingEntry> deposits, double totalDeposits, double cashToDeposit, double cashRefunds, double cashNeedingDeposited) {
        this.intervalForPeriod = intervalForPeriod;
        this.deposits = deposits;
        this.totalDeposits = totalDeposits;
        this.cashToDeposit = cashToDeposit;
        this.cashRefunds = cashRefunds;
        this.cashNeedingDeposited = cashNeedingDeposited;
    }

    public IntervalForPeriod getIntervalForPeriod() {
        return intervalForPeriod;
    }

    /**
     * Throws NullPointerException when the object was built with a null period. The same holds for
     * getFrequency and getDepositString.
     */
    public HBInterval getActualInterval() {
        return intervalForPeriod.getInterval();
    }

    public int getFrequency() {
        return intervalForPeriod.getFrequency();
    }

    public LinkedHashMap<Integer, CashHandlingEntry> getDeposits() {
        return deposits;
    }

    public double getTotalDeposits() {
        return totalDeposits;
    }

    public double getCashToDeposit() {
        return cashToDeposit;
    }

    public double getCashNeedingDeposited() {
        return cashNeedingDeposited;
    }

    public double getCashRefunds() {
        return cashRefunds;
    }

    /**
     * The text returned comes from IntervalForPeriod.getDisplay for the stored period.
     */
    public String getDepositString() {

        int frequency = 2;
        String depositString = null;
        if (frequency == 1) {
            depositString = getIntervalForPeriod().getQuarter().getQuarterSalesString();
        } else if (frequency == 2) {
            depositString = Month.getDescriptionForMonth(getIntervalForPeriod().getMonth());
            depositString = getIntervalForPeriod().getDisplay();
        }

        return depositString;
    }

}
