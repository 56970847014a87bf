package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

/**
 * A processor's result text with an error text beside it; "Approved" is the only result that
 * counts as approved.
 */
public class ResultAndError {

    public static final String APPROVED = "Approved";

    private String result = null;
    private String error = null;

    public ResultAndError(String result, String error) {
        this.result = result;
        this.error = error;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * The match is exact and case-sensitive. A null result, "approved" or "Approved " all count as
     * not approved, whatever error holds.
     */
    public boolean isApproved() {
        return APPROVED.equals(this.result);
    }

    @Override
    public String toString() {
        return "ResultAndError [result=" + this.result + " | error=" + this.error + "]";
    }
}
