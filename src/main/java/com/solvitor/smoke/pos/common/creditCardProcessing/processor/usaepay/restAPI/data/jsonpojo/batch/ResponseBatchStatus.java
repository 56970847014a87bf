/*
 * Jackson data holder for one batch. The identity and state fields type, key, batchrefnum,
 * sequence, opened, status and scheduled are kept as strings. The totals come in amount and count
 * pairs for all transactions, sales, voids and refunds. Amounts map to Double and counts to
 * Integer, so a key missing from the JSON gives null rather than zero, and NON_NULL omits it when
 * the object is written.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.batch;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A batch with its totals, as the batches endpoint returns it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "key",
    "batchrefnum",
    "sequence",
    "opened",
    "status",
    "scheduled",
    "total_amount",
    "total_count",
    "sales_amount",
    "sales_count",
    "voids_amount",
    "voids_count",
    "refunds_amount",
    "refunds_count"
})
public class ResponseBatchStatus {

    @JsonProperty("type")
    private String type;
    @JsonProperty("key")
    private String key;
    // Kept as a string, so the reference number passes on exactly as sent, including any leading
    // zeros.
    @JsonProperty("batchrefnum")
    private String batchrefnum;
    @JsonProperty("sequence")
    private String sequence;
    // Kept as raw text with no parsing, so any comparison or ordering by this value must parse it
    // first.
    @JsonProperty("opened")
    private String opened;
    // A plain string, so checks against expected status values must match the exact text and case
    // the JSON uses.
    @JsonProperty("status")
    private String status;
    @JsonProperty("scheduled")
    private String scheduled;
    // A boxed Double, so a missing total_amount stays null; unboxing it into a double throws
    // NullPointerException.
    @JsonProperty("total_amount")
    private Double totalAmount;
    // Integer rather than int for the same reason: a missing count is null, not 0.
    @JsonProperty("total_count")
    private Integer totalCount;
    // Binary floating point: adding amounts can give results such as 0.1 + 0.2 =
    // 0.30000000000000004, so round to cents before showing or comparing sums.
    @JsonProperty("sales_amount")
    private Double salesAmount;
    @JsonProperty("sales_count")
    private Integer salesCount;
    @JsonProperty("voids_amount")
    private Double voidsAmount;
    @JsonProperty("voids_count")
    private Integer voidsCount;
    @JsonProperty("refunds_amount")
    private Double refundsAmount;
    @JsonProperty("refunds_count")
    private Integer refundsCount;

    // Jackson builds the empty object with this constructor and then fills only the keys present
    // in the JSON.
    public ResponseBatchStatus() {
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("batchrefnum")
    public String getBatchrefnum() {
        return batchrefnum;
    }

    @JsonProperty("batchrefnum")
    public void setBatchrefnum(String batchrefnum) {
        this.batchrefnum = batchrefnum;
    }

    @JsonProperty("sequence")
    public String getSequence() {
        return sequence;
    }

    @JsonProperty("sequence")
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    @JsonProperty("opened")
    public String getOpened() {
        return opened;
    }

    @JsonProperty("opened")
    public void setOpened(String opened) {
        this.opened = opened;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("scheduled")
    public String getScheduled() {
        return scheduled;
    }

    @JsonProperty("scheduled")
    public void setScheduled(String scheduled) {
        this.scheduled = scheduled;
    }

    // Returns null when the JSON had no total_amount; the same holds for every other amount and
    // count getter here.
    @JsonProperty("total_amount")
    public Double getTotalAmount() {
        return totalAmount;
    }

    @JsonProperty("total_amount")
    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @JsonProperty("total_count")
    public Integer getTotalCount() {
        return totalCount;
    }

    @JsonProperty("total_count")
    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    @JsonProperty("sales_amount")
    public Double getSalesAmount() {
        return salesAmount;
    }

    @JsonProperty("sales_amount")
    public void setSalesAmount(Double salesAmount) {
        this.salesAmount = salesAmount;
    }

    @JsonProperty("sales_count")
    public Integer getSalesCount() {
        return salesCount;
    }

    @JsonProperty("sales_count")
    public void setSalesCount(Integer salesCount) {
        this.salesCount = salesCount;
    }

    @JsonProperty("voids_amount")
    public Double getVoidsAmount() {
        return voidsAmount;
    }

    @JsonProperty("voids_amount")
    public void setVoidsAmount(Double voidsAmount) {
        this.voidsAmount = voidsAmount;
    }

    @JsonProperty("voids_count")
    public Integer getVoidsCount() {
        return voidsCount;
    }

    @JsonProperty("voids_count")
    public void setVoidsCount(Integer voidsCount) {
        this.voidsCount = voidsCount;
    }

    @JsonProperty("refunds_amount")
    public Double getRefundsAmount() {
        return refundsAmount;
    }

    @JsonProperty("refunds_amount")
    public void setRefundsAmount(Double refundsAmount) {
        this.refundsAmount = refundsAmount;
    }

    @JsonProperty("refunds_count")
    public Integer getRefundsCount() {
        return refundsCount;
    }

    @JsonProperty("refunds_count")
    public void setRefundsCount(Integer refundsCount) {
        this.refundsCount = refundsCount;
    }
}
