/*
 * JAXB-bound body of a billing report status reply. Field access maps the two private fields
 * straight to the ReportStatus and Description child elements, and the accessors only read and
 * write them.
 */
package com.solvitor.modules.smsModule.data.api.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to a billing report status check: the report's current status and its description.
 */
@XmlRootElement(name = "BillingReportRetrievalResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingReportRetrievalResponse {

    /**
     * Null when the reply has no ReportStatus element.
     */
    @XmlElement(name = "ReportStatus")
    private String reportStatus;

    @XmlElement(name = "Description")
    private String description;

    public String getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
