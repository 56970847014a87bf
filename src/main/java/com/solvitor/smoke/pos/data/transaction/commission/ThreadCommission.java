package com.solvitor.smoke.pos.data.transaction.commission;

import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Background worker that works through queued transaction ids one at a time with a single lazily
 * built calculator.
 */
public class ThreadCommission implements ThreadSolvitorBAEInterface {
    public static final String NAME = "thread_commission_calculator";

    /**
     * Ids are added from callers while run polls the queue on this thread, so a concurrent queue
     * is used.
     */
    private Queue<Integer> transactionIds = new ConcurrentLinkedQueue<>();

    private boolean doThangs = true;
    private boolean complete = false;

    private static final int INIT_SLEEP_TIME = 500;
    private int sleepTime = INIT_SLEEP_TIME;

    private CommissionCalculator commissionCalculatorX = null;

    @Override
    public void run() {
        // Keeps going after stop until the queue is empty, so queued ids are still processed
        // before complete is set.
        while (doThangs || transactionIds.size() > 0) {

            // always wait for a small amount of time.
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            trigger();
        }
        complete = true;
    }

    /**
     * Built on first use, so the commission rules are loaded once and held for the life of the
     * thread.
     */
    private CommissionCalculator getCommissionCalculator() {
        if (commissionCalculatorX == null) {
            commissionCalculatorX = new CommissionCalculator();
        }
        return commissionCalculatorX;
    }

    /**
     * Always returns false, whatever was processed.
     */
    @Override
    public boolean trigger() {
        boolean success = false;
        while (!transactionIds.isEmpty()) {
            Integer transactionId = transactionIds.poll();
            if (transactionId != null) {
                getCommissionCalculator().calculateCommissionForTransaction(transactionId);
            }
        }
        return success;
    }

    public void addTransactionId(Integer transactionId) {
        // A null id is left out: trigger skips it anyway and the concurrent queue refuses it.
        if (transactionId != null) {
            transactionIds.add(transactionId);
        }
    }

    /**
     * Cutting the sleep to 1 ms makes the remaining queue drain quickly after a stop.
     */
    @Override
    public void stop() {
        sleepTime = 1;
        doThangs = false;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean stillDoingThangs() {
        return doThangs;
    }

    @Override
    public String getThreadName() {
        return NAME;
    }
}
