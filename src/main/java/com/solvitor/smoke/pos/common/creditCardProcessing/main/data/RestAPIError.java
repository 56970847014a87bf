package com.solvitor.smoke.pos.common.creditCardProcessing.main.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Error body returned by a processor's REST API when a call fails. USAePay sends it as is; Paya
 * errors are converted into it by CreditCardProcessorPaya.parseError.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "error",
    "errorcode"
})
public class RestAPIError {

    @JsonProperty("error")
    private String error;
    // Integer rather than int, so an absent code stays null, is left out on write and adds no
    // "Error Code" line.
    @JsonProperty("errorcode")
    private Integer errorcode;

    public RestAPIError() {
    }

    @JsonProperty("error")
    public String getError() {
        return error;
    }

    @JsonProperty("error")
    public void setError(String error) {
        this.error = error;
    }

    @JsonProperty("errorcode")
    public Integer getErrorcode() {
        return errorcode;
    }

    @JsonProperty("errorcode")
    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    // Callers throw this text with HTML wrapping turned off, so the message is wrapped here; Paya
    // messages carry "<br>" separators.
    @Override
    public String toString() {
        // Example: error "Declined" with errorcode 12 gives "<html>Declined<br><br>Error Code:
        // 12</html>". With both null the result is "<html>Unknown Error</html>".
        String e = "<html>";
        if (error != null) {
            e += error;
        } else {
            e += "Unknown Error";
        }
        if (errorcode != null) {
            e += "<br><br>Error Code: " + errorcode;
        }
        e += "</html>";
        return e;
    }
}
