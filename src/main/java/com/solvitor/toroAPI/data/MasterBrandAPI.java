/*
 * Carries a brand of the master catalogue as JSON through Jackson. The eleven fields are bound by
 * their @JsonProperty names, written in the listed order, and omitted when null. Outside that
 * binding, only the id is readable, through its getter and toString.
 */
package com.solvitor.toroAPI.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;

/**
 * A brand of the master catalogue as the API serves it (the columns of the master brand table).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
"id",
"brandName",
"lastUpdated",
"notes",
"contactFirstName",
"contactLastName",
"contactPhone",
"email",
"website",
"available",
"lookupName"
})
public class MasterBrandAPI {

@JsonProperty("id")
private Integer id;
@JsonProperty("brandName")
private String brandName;
@JsonProperty("lastUpdated")
private Timestamp lastUpdated;
@JsonProperty("notes")
private String notes;
@JsonProperty("contactFirstName")
private String contactFirstName;
@JsonProperty("contactLastName")
private String contactLastName;
@JsonProperty("contactPhone")
private String contactPhone;
@JsonProperty("email")
private String email;
@JsonProperty("website")
private String website;
// available is a Boolean, so a brand whose availability is unset has no available property in the
// output at all.
@JsonProperty("available")
private Boolean available;
// lookupName is a separate property from brandName, and each is written under its own name.
@JsonProperty("lookupName")
private String lookupName;

public Integer getId() {
return id;
}

@Override
public String toString() {
return "MasterBrandAPI [id=" + id + "]";
}
}
