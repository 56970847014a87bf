/*
 * Recomputes commission for transactions and hands it out to the staff on shift. Each
 * recalculation deletes the stored commission rows for a transaction's line items, sums totals
 * from the rules, saves them, and then splits each saved result among the shifts open at the
 * transaction's time. The date-range and single-id entry points then rewrite each affected shift's
 * commission in payroll, while calculateCommissionForTransaction stops before that and returns the
 * totals. Rules are read once when the calculator is built, so an existing instance does not see
 * later rule changes.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class CommissionCalculator {
    private static final Logger LOGGER = LogManager.getLogger();
    private DatabaseAccessLocal db = SmokeUtils.getDB();

    /**
     * Initialised from db, so db must stay declared above it; field initialisers run in textual
     * order.
     */
    private ArrayList<Commission> comms = db.getCommissions(true);

    public static void main(String... args) {
        CommissionCalculator cc = new CommissionCalculator();
        DateTime start = new DateTime(2021, 11, 26, 0, 0, 0);
        DateTime end = start;
        cc.recalculateCommissionForTransaction(108527);
    }

    /**
     * Payroll is not touched here, so shift totals keep their old values until updatePayroll runs
     * for that time.
     */
    public CommTotals calculateCommissionForTransaction(int transactionId) {
        TaskGetTransactions task = new TaskGetTransactions(0, transactionId);
        Transaction t = task.getTransactionById();
        CommTotals ct = recalculateCommTotalsForTransaction(t);

        LOGGER.info("  Calculating Commission For Transaction Complete");
        return ct;
    }

    public void recalculateCommissionForDateRange(DateTime start, DateTime end) {
        TaskGetTransactions task = new TaskGetTransactions(0, start, end);
        LinkedHashMap<Integer, Transaction> transactions = task.getTransactions();

        for (Transaction t : transactions.values()) {
            recalculateCommTotalsForTransaction(t);
        }
        // Runs only after every transaction in the range is recalculated, so each shift total is
        // read from the new entries.
        updatePayroll(start, end);
    }

    /**
     * For each shift the query returns, asks the database for that user's commission between
     * clock-in and clock-out and writes it onto the shift row.
     */
    private void updatePayroll(DateTime start, DateTime end) {
        //reassign all commission on this day to payroll...
        LinkedList<EmployeeHours> employeeHoursList = SmokeUtils.getDB().getEmployeeHoursForDate(start, end, null);


        for (EmployeeHours employeeHours : employeeHoursList) {
            double commissionForShift = SmokeUtils.getDB().commissionGetForShift(employeeHours.getUserId(), employeeHours.getClockIn(), employeeHours.getClockOut());
            employeeHours.setCommission(commissionForShift);
            employeeHours.updateOrInsert(SmokeUtils.getDB());
        }
    }

    public void recalculateCommissionForTransaction(int transactionId) {
        TaskGetTransactions task = new TaskGetTransactions(0, transactionId);
        Transaction t = task.getTransactionById();
        recalculateCommTotalsForTransaction(t);
        if (t != null) {
            // Skipped when the transaction was not found; the same instant is passed as start and
            // end.
            updatePayroll(t.getTimestamp(), t.getTimestamp());
        }
    }

    /**
     * Even for a missing transaction the totals are returned and save is still called on them,
     * with nothing deleted or computed.
     */
    public CommTotals recalculateCommTotalsForTransaction(Transaction t) {
        CommTotals commissionTotals = new CommTotals();
        if (t != null) {
            for (TransactionItem tli : t.getItems()) {
                // Entries are deleted before results because the subquery reaches entries through
                // their result rows; removing results first would leave those entries unreachable.
                db.executeUpdateOrDelete("delete from commissionentry where commissionResultId in (select id from commissionResult where transactionLineItemId = " + tli.getId() + ")");
                db.executeUpdateOrDelete("delete from commissionresult where transactionLineItemId = " + tli.getId());
            }

            // Only CommissionAmount rules add to the totals; a CommissionPercent rule falls into
            // the empty branch and other subclasses are passed over.
            for (Commission comm : comms) {
                if (comm instanceof CommissionAmount) {
                    CommTotals ctForRule = comm.getCommTotals(t);
                    commissionTotals.add(ctForRule);
                } else if (comm instanceof CommissionPercent) {
                }
            }
            LOGGER.info("");
            LOGGER.info("  Total Commision = " + commissionTotals.getTotalCommission());
        } else {
            LOGGER.info("Transaction Not Found!");
        }
        LOGGER.info("  Saving Commission");
        commissionTotals.save();
        LOGGER.info("  Assigning Commission Results");
        // Runs after save, so the result id each entry copies is read once the results are stored.
        for (CommissionResult cr : commissionTotals.getCommissionResults().values()) {
            assignCommission(cr, t);
        }
        LOGGER.info("  Done with Commission");

        return commissionTotals;
    }

    /**
     * Writes CommissionEntry rows for one result; zero or negative commission writes nothing.
     */
    private void assignCommission(CommissionResult commissionResult, Transaction t) {
        LOGGER.trace("assignCommission - enter");
        HashSet<Integer> empsToExcludeFromCommission = new HashSet<>();
        Collection<HBUser> allUsers = SMoKEMetaData.getUsers();

        for (HBUser u : allUsers) {
            // Equivalent to inactive or flagged by excludeFromCreditCardTips, so the tip flag also
            // governs commission.
            if (!u.isActive() || (u.isActive() && u.excludeFromCreditCardTips())) {
                empsToExcludeFromCommission.add(u.getId());
            }
        }

        double commission = commissionResult.getCommission();
        if (commission > 0) {
            LinkedList<EmployeeHours> hours = db.getEmployeeHoursForDateTime(t.getTimestamp(), null);

            if (hours.size() == 0) {
                LOGGER.error("Failed to assign commissions on Tran #" + t.getId() + " | Tip: " + Constants.CURRENCY.format(commission) + "\n");
            } else if (hours.size() == 1) {
                EmployeeHours eh = hours.get(0);
                LOGGER.info("COMMISSION -> [id = " + eh.getId() + "] [emp id = " + eh.getUserId() + " [clockin = " + eh.getClockIn() + "] [clockOut = " + eh.getClockOut());
                CommissionEntry ce = new CommissionEntry(null, commissionResult.getId(), eh.getUserId(), commission);
                ce.updateOrInsert(db);
            }
            //several clocks: split the commission evenly
            else {
                HashSet<EmployeeHours> ehToTipOut = new HashSet<>();

                for (EmployeeHours h : hours) {
                    if (!empsToExcludeFromCommission.contains(h.getUserId())) {
                        LOGGER.info("COMMISSION -> [id = " + h.getId() + "] [emp id = " + h.getUserId() + " [clockin = " + h.getClockIn() + "] [clockOut = " + h.getClockOut());
                        //add them to tip out list
                        ehToTipOut.add(h);
                    } else {
                        LOGGER.info("NO COMMISSION -> [id = " + h.getId() + "] [emp id = " + h.getUserId() + " [clockin = " + h.getClockIn() + "] [clockOut = " + h.getClockOut());
                    }
                }

                // Example: 10.00 over three shifts with one excluded gives 10.00 / 2 = 5.00 each.
                // Rounding each share can make shares sum to slightly more or less than the total.
                // If every shift is excluded, the loop writes no entries.
                double commissionPerPerson = Utils.round(commission / ehToTipOut.size());
                for (EmployeeHours eh : ehToTipOut) {
                    CommissionEntry ce = new CommissionEntry(null, commissionResult.getId(), eh.getUserId(), commissionPerPerson);
                    ce.updateOrInsert(db);
                }
            }
        }
    }
}
