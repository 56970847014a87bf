/*
 * Wraps the processor's transaction reply under the JSON key "transaction" and hands it on as the
 * application's CCPTransaction. Jackson builds it through the no-argument constructor and
 * setTransaction, and keeps undeclared keys in additionalProperties. getCCPTransaction then
 * delegates the conversion to the inner TransactionForResponse, passing the caller's credit-card
 * account id through unchanged.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "transaction"
})
public class PayaTransactionResponse {

    @JsonProperty("transaction")
    private TransactionForResponse transaction;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    public PayaTransactionResponse(){

    }

    public PayaTransactionResponse(TransactionForResponse transaction) {
        this.transaction = transaction;
    }

    @JsonProperty("transaction")
    public TransactionForResponse getTransaction() {
        return transaction;
    }

    @JsonProperty("transaction")
    public void setTransaction(TransactionForResponse transaction) {
        this.transaction = transaction;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Returns null instead of failing when the reply carried no transaction object, so callers
    // must check the result before using it.
    public CCPTransaction getCCPTransaction(Integer creditCardAccountId) {
        CCPTransaction t = null;
        if (transaction != null)
            t = transaction.getCCPTransaction(creditCardAccountId);
        return t;
    }
}
