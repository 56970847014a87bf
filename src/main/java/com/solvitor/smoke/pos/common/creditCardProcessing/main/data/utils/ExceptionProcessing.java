/*
 * A checked exception that carries the processor's result and error strings along with an HTML
 * message built from them.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

/**
 * A simple "container" exception.
 *
 */
public class ExceptionProcessing extends Exception {

    private static final long serialVersionUID = -3970801867976413563L;

    private String message = "";
    private String result = "";
    private String error = "";

    public ExceptionProcessing(String result, String error) {
        super();

        // Null parts are left out of the message, so result "DECLINED" with a null error gives
        // "<html>Processing Failed!<br><br>Result = DECLINED"; the getters return the arguments as
        // passed, even null.
        this.message = "<html>Processing Failed!";

        if (result != null) {
            this.message += "<br><br>Result = " + result;
        }

        if (error != null) {
            this.message += "<br>Error = " + error;
        }

        this.result = result;
        this.error = error;
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
