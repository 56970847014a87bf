/*
 * Jackson target for a response whose "accountvaults" key holds an array, each element bound to an
 * Accountvault. A missing key leaves the list null, and NON_NULL then leaves it out when the
 * object is written back.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.accountVault;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * List of the stored payment methods (account vaults) of a contact.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "accountvaults"
})
public class AccountVaultResponse {

    // Null, not empty, when the key is absent, so callers check before looping.
    @JsonProperty("accountvaults")
    private List<Accountvault> accountvaults;

    public AccountVaultResponse() {
    }

    @JsonProperty("accountvaults")
    public List<Accountvault> getAccountvaults() {
        return accountvaults;
    }

    @JsonProperty("accountvaults")
    public void setAccountvaults(List<Accountvault> accountvaults) {
        this.accountvaults = accountvaults;
    }
}
