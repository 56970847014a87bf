/*
 * Carries an issue report as JSON through Jackson. Each field is bound to the property named in
 * its @JsonProperty, the properties are written in the listed order, and null fields are left out
 * of the output. Only the id has a getter, and toString shows only the id.
 */
package com.solvitor.toroAPI.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;

/**
 * An issue report as the API serves it (the columns of issueReports).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
"id",
"type",
"datetime",
"subject",
"content",
"priority",
"status",
"hoursToComplete",
"tags",
"module",
"releaseId",
"releaseSubject",
"releaseNotes",
"releaseOrder",
"dueDate",
"accessFunctionId",
"accessFunctionName",
"autoCloseDate"
})
public class IssueReportAPI {

// Every field is a boxed type or a reference, so an unset value stays null and is omitted under
// NON_NULL rather than written as 0 or false.
@JsonProperty("id")
private Integer id;
@JsonProperty("type")
private Integer type;
// The three date fields are java.sql.Timestamp values.
@JsonProperty("datetime")
private Timestamp datetime;
@JsonProperty("subject")
private String subject;
@JsonProperty("content")
private String content;
@JsonProperty("priority")
private Integer priority;
@JsonProperty("status")
private Integer status;
@JsonProperty("hoursToComplete")
private Double hoursToComplete;
@JsonProperty("tags")
private String tags;
@JsonProperty("module")
private String module;
// The release fields are filled only for reports tied to a release, and like the others they are
// omitted while null.
@JsonProperty("releaseId")
private Integer releaseId;
@JsonProperty("releaseSubject")
private String releaseSubject;
@JsonProperty("releaseNotes")
private String releaseNotes;
@JsonProperty("releaseOrder")
private Integer releaseOrder;
@JsonProperty("dueDate")
private Timestamp dueDate;
@JsonProperty("accessFunctionId")
private Integer accessFunctionId;
@JsonProperty("accessFunctionName")
private String accessFunctionName;
@JsonProperty("autoCloseDate")
private Timestamp autoCloseDate;

public Integer getId() {
return id;
}

@Override
public String toString() {
return "IssueReportAPI [id=" + id + "]";
}
}
