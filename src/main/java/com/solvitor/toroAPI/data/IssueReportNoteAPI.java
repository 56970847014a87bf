/*
 * Carries a note on an issue report as JSON through Jackson. Fields are bound by their
 * @JsonProperty names, written in the listed order, and omitted while null. Only the id is exposed
 * by a getter and by toString.
 */
package com.solvitor.toroAPI.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;

/**
 * A note on an issue report as the API serves it (the columns of issueReportNotes).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
"id",
"issueReportUserInformationId",
"datetime",
"note",
"readBySupport",
"userId",
"storeId",
"issueReportId"
})
public class IssueReportNoteAPI {

@JsonProperty("id")
private Integer id;
@JsonProperty("issueReportUserInformationId")
private Integer issueReportUserInformationId;
@JsonProperty("datetime")
private Timestamp datetime;
@JsonProperty("note")
private String note;
// readBySupport is a Boolean rather than a boolean, so an unknown value stays null and is left out
// of the JSON.
@JsonProperty("readBySupport")
private Boolean readBySupport;
@JsonProperty("userId")
private Integer userId;
@JsonProperty("storeId")
private Integer storeId;
// The note is linked to its report by issueReportId and to its user information row by
// issueReportUserInformationId.
@JsonProperty("issueReportId")
private Integer issueReportId;

public Integer getId() {
return id;
}

@Override
public String toString() {
return "IssueReportNoteAPI [id=" + id + "]";
}
}
