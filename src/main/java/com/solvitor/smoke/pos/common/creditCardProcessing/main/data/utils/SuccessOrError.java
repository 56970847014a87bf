/*
 * A success flag with an error message; it starts as failed with a generic message naming the
 * system.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.pos.common.SMoKEMetaData;

/**
 * Basically just a boolean that can have a String with it (Error).
 *
 */
public class SuccessOrError {

    private boolean result = false;
    /**
     * The default message is built per instance from SMoKEMetaData.getSystemName().
     */
    private String error = "Unknown Error - REF-22XXX - Contact " + SMoKEMetaData.getSystemName() + ".";

    public String getError() {
        return this.error;
    }

    /**
     * Setting an error always marks failure; setResult(true) afterwards keeps the text, but
     * toString then hides it.
     */
    public void setError(String error) {
        this.error = error;
        this.result = false;
    }

    public boolean isSuccessful() {
        return this.result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        String s = "ResultAndError [result=" + this.result;
        if (!this.result) {
            s += " | error=" + this.error;
        }
        s += "]";
        return s;
    }
}
